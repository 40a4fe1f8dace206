/*
 * Grid adapter that shows CourseVideo items with cover image, title, level name and add-time text.
 * It holds the caller's list by reference, so appending through addMoreData or addMoreDataAtHeader
 * changes that same list. getView recycles cells through a ViewHolder stored as the view tag.
 */
package com.ralravia.lingzi.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralravia.http.MySimpleImageLoadingListener;
import com.ralravia.lingzi.R;
import com.ralravia.lingzi.domain.CourseVideo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.List;

public class CourseGridAdapter extends BaseAdapter {
	private static final String TAG = "CourseGridAdapter";
	/**
	 * Held by reference, so any change made here or by the caller is seen by both; getCount needs
	 * it to be non-null.
	 */
	private List<CourseVideo> alls;
	private Context context;
	
	/**
	 * Shows the moren drawable on load failure or empty URI. RGB_565 uses 2 bytes per pixel
	 * instead of 4 for ARGB_8888.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageOnFail(R.drawable.moren) // 设置图片加载或解码过程中发生错误显示的图片
	.showImageForEmptyUri(R.drawable.moren) // 设置图片Uri为空或是错误的时候显示的图片
	.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
	.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
	.bitmapConfig(Bitmap.Config.RGB_565)
	.build();
	
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	public CourseGridAdapter(List<CourseVideo> alls, Context context) {
		super();
		this.context = context;
		this.alls = alls;
	}

	@Override
	public int getCount() {
		return alls.size();
	}

	@Override
	public Object getItem(int position) {
		return alls.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift when items are inserted at the head.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A recycled cell already carries its holder as tag, so no inflation or lookups are
		// needed.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_course_grid, null);
			holder = new ViewHolder();
			holder.ivcover = (ImageView) convertView.findViewById(R.id.ivcover);
			holder.tvtitle = (TextView) convertView.findViewById(R.id.tvtitle);
			holder.tvschool = (TextView) convertView.findViewById(R.id.tvschool);
			holder.tvtime = (TextView) convertView.findViewById(R.id.tvtime);
			convertView.setTag(holder);
		}
		CourseVideo res = alls.get(position);
		// A null cover sets the placeholder directly, so a recycled cell never keeps the previous
		// item's image.
		if(res.getCover_img()!=null){
			ImageLoader.getInstance().displayImage(res.getCover_img(),holder.ivcover, options, new MySimpleImageLoadingListener(R.drawable.moren,holder.ivcover));
		}else{
			holder.ivcover.setImageResource(R.drawable.moren);
		}
		holder.tvtitle.setText(res.getTitle());
		holder.tvschool.setText(res.getLevel_name());
		holder.tvtime.setText(res.getAddtime_str());
		return convertView;
	}

	private static class ViewHolder {
		TextView tvtime;
		TextView tvschool;
		TextView tvtitle;
		ImageView ivcover;
	}
	/**
	 * Appends and refreshes the grid; positions of existing items are unchanged.
	 */
	public void addMoreData(List<CourseVideo> moreDatas){
		alls.addAll(moreDatas);
		notifyDataSetChanged(); 
	}
	
	/**
	 * Inserting at index 0 moves every existing item down one position.
	 */
	public void addMoreDataAtHeader(CourseVideo data) {
		alls.add(0, data);
		notifyDataSetChanged();
	}
	
}
