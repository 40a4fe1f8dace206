/*
 * Shows a list of CourseComment in the item_comment layout, reading the list it was given
 * directly, so additions to that list appear after notifyDataSetChanged. Rows are recycled through
 * a ViewHolder kept in each view's tag. Each getView rebinds all four fields, so a recycled row
 * never keeps the previous comment's text or failure marker.
 */
package com.ralravia.lingzi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralravia.lingzi.R;
import com.ralravia.lingzi.domain.CourseComment;

import java.util.List;

/**
 * 课程评论列表：评论人、时间、内容，发送失败的评论标出
 */
public class CourseCommentAdapter extends BaseAdapter {
	/**
	 * Shared with the caller, not copied.
	 */
	private List<CourseComment> comments;
	private Context context;

	public CourseCommentAdapter(Context context, List<CourseComment> comments) {
		super();
		this.context = context;
		this.comments = comments;
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, so it changes when a comment is inserted above.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A recycled row already carries its ViewHolder, which skips the four findViewById
		// lookups.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_comment, parent, false);
			holder = new ViewHolder();
			holder.tvname = (TextView) convertView.findViewById(R.id.p_tvname);
			holder.tvtime = (TextView) convertView.findViewById(R.id.p_tvtime);
			holder.tvbody = (TextView) convertView.findViewById(R.id.p_tvbody);
			holder.tvfail = (TextView) convertView.findViewById(R.id.p_tvfail);
			convertView.setTag(holder);
		}
		CourseComment comment = comments.get(position);
		holder.tvname.setText(comment.getUser_name());
		holder.tvtime.setText(comment.getAddtime_str());
		holder.tvbody.setText(comment.getBody());
		// Set in both directions on every bind; setting only VISIBLE would leave a recycled row's
		// label showing for a comment that posted.
		holder.tvfail.setVisibility(comment.isPostSuccess() ? View.GONE
				: View.VISIBLE);
		return convertView;
	}

	private static class ViewHolder {
		TextView tvname;
		TextView tvtime;
		TextView tvbody;
		TextView tvfail;
	}
}
