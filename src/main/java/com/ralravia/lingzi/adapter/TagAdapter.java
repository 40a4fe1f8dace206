/*
 * Supplies tag TextViews for a filter row and tracks one selected index. The selected tag gets
 * white text on blue, and every other tag gets dark text on light grey. Labels are copied on
 * construction and in setLabels, so later changes to the caller's list or array do not reach the
 * adapter.
 */
package com.ralravia.lingzi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralravia.lingzi.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 筛选标签（年级、课程、上传人）的适配器，选中的标签高亮显示
 */
public class TagAdapter extends BaseAdapter {
	private Context context;
	private List<String> labels;
	/**
	 * Index 0 is highlighted until setSelectPosition changes it.
	 */
	private int selectPosition = 0; // 默认选中第一个（“全部”）

	public TagAdapter(Context context, List<String> labels) {
		this.context = context;
		this.labels = new ArrayList<String>(labels);
	}

	/**
	 * Replaces the labels but keeps the current selectPosition.
	 */
	public void setLabels(String[] labels) {
		this.labels = new ArrayList<String>(Arrays.asList(labels));
	}

	/**
	 * Any index outside the labels highlights nothing, because getView never matches it.
	 */
	public void setSelectPosition(int position) {
		selectPosition = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return labels.size();
	}

	@Override
	public Object getItem(int position) {
		return labels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Assumes the root of w_item_tag is a TextView, both for recycled views and for new ones.
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = (TextView) LayoutInflater.from(context).inflate(R.layout.w_item_tag, parent, false);
		}
		tv.setText(labels.get(position));
		boolean selected = position == selectPosition;
		tv.setSelected(selected);
		tv.setTextColor(selected ? Color.WHITE : Color.parseColor("#333333"));
		tv.setBackgroundColor(selected ? Color.parseColor("#2A8BE8") : Color.parseColor("#EEEEEE"));
		return tv;
	}
}
