/*
 * Grid adapter for the user's own CourseVideo items, showing cover, title, level name and add-time
 * text. In DELETE_STATE each cell shows a checkbox, checked when the video's getId() is in
 * selectedIds. In any other state the checkbox is hidden. setState, setSelectedIds and setVideos
 * each refresh the grid; the list of videos is held by reference and changed in place.
 */
package com.ralravia.lingzi.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralravia.http.MySimpleImageLoadingListener;
import com.ralravia.lingzi.R;
import com.ralravia.lingzi.domain.CourseVideo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的课程
 *
 */
public class MyCourseGridAdapter extends BaseAdapter {
	private static final String TAG = "CourseGridAdapter";
	private List<CourseVideo> videos;
	private Context context;
	/**
	 * Mode values for state; with the two-argument constructor state stays 0, so no checkboxes
	 * show.
	 */
	private static final int VIEW_STATE = 0;
	private static final int DELETE_STATE = 1;
	private int state;
	/**
	 * Replaced by the caller's list in the four-argument constructor, after which adapter and
	 * caller share one selection list.
	 */
	private ArrayList<Integer> selectedIds = new ArrayList<Integer>();

	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnFail(R.drawable.moren) // 设置图片加载或解码过程中发生错误显示的图片
			.showImageForEmptyUri(R.drawable.moren) // 设置图片Uri为空或是错误的时候显示的图片
			.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
			.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public MyCourseGridAdapter(List<CourseVideo> videos, Context context) {
		super();
		this.context = context;
		this.videos = videos;
	}

	public MyCourseGridAdapter(Context context, ArrayList<CourseVideo> videos,
			int state, ArrayList<Integer> selectedIds) {
		super();
		this.context = context;
		this.videos = videos;
		this.state = state;
		this.selectedIds = selectedIds;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
		notifyDataSetChanged();
	}

	public ArrayList<Integer> getSelectedIds() {
		return selectedIds;
	}

	/**
	 * Clears and then copies, so passing the adapter's own list leaves it empty.
	 */
	public void setSelectedIds(ArrayList<Integer> selectedIds) {
		this.selectedIds.clear();
		this.selectedIds.addAll(selectedIds);
		notifyDataSetChanged();
	}

	public List<CourseVideo> getVideos() {
		return videos;
	}

	/**
	 * Changes the list given at construction in place instead of replacing it, so the caller sees
	 * the new contents.
	 */
	public void setVideos(ArrayList<CourseVideo> videos) {
		this.videos.clear();
		this.videos.addAll(videos);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return videos.size();
	}

	@Override
	public Object getItem(int position) {
		return videos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Recycled cells reuse the holder saved as tag; new cells inflate item_course_grid, which
		// must contain cb.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_course_grid, null);
			holder = new ViewHolder();
			holder.cb = (CheckBox) convertView.findViewById(R.id.cb);
			holder.ivcover = (ImageView) convertView.findViewById(R.id.ivcover);
			holder.tvtitle = (TextView) convertView.findViewById(R.id.tvtitle);
			holder.tvschool = (TextView) convertView
					.findViewById(R.id.tvschool);
			holder.tvtime = (TextView) convertView.findViewById(R.id.tvtime);
			convertView.setTag(holder);
		}
		CourseVideo res = videos.get(position);
		// A null cover sets the placeholder directly, so a reused cell does not keep an old image.
		if (res.getCover_img() != null) {
			ImageLoader.getInstance().displayImage(res.getCover_img(),
					holder.ivcover, options,
					new MySimpleImageLoadingListener(R.drawable.moren,
							holder.ivcover));
		} else {
			holder.ivcover.setImageResource(R.drawable.moren);
		}
		holder.tvtitle.setText(res.getTitle());
		holder.tvschool.setText(res.getLevel_name());
		holder.tvtime.setText(res.getAddtime_str());
		// Visibility and checked state are set on every bind, because recycled cells keep their
		// last state.
		if (state == DELETE_STATE) {
			holder.cb.setVisibility(View.VISIBLE);
			// Selection is keyed by getId(), so it stays with the video when rows are inserted or
			// appended.
			if (selectedIds.contains(res.getId()))
				holder.cb.setChecked(true);
			else
				holder.cb.setChecked(false);

		} else
			holder.cb.setVisibility(View.GONE);
		return convertView;
	}

	private static class ViewHolder {
		TextView tvtime;
		TextView tvschool;
		TextView tvtitle;
		ImageView ivcover;
		CheckBox cb;
	}

	public void addMoreData(List<CourseVideo> moreDatas) {
		videos.addAll(moreDatas);
		notifyDataSetChanged();
	}

	/**
	 * Inserting at index 0 moves every existing item down one position; selections still match
	 * because they use ids.
	 */
	public void addMoreDataAtHeader(CourseVideo data) {
		videos.add(0, data);
		notifyDataSetChanged();
	}

}
