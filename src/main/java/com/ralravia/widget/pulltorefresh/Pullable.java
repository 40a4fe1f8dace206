/*
 * Holds the two checks PullToRefreshLayout puts to its content before a drag may pull it. The
 * static helpers give AbsListView content the usual answer: an empty list counts as at either
 * edge; otherwise the first or last position must be visible with its item's edge within the
 * padding.
 */
package com.ralravia.widget.pulltorefresh;

import android.view.View;
import android.widget.AbsListView;

/**
 * 可下拉刷新、上拉加载的内容视图
 */
public interface Pullable {
	/** 内容已在顶部，可以下拉 */
	boolean canPullDown();

	/** 内容已到底部，可以上拉 */
	boolean canPullUp();

	/** 列表为空或第一项完整显示 */
	static boolean atTop(AbsListView list) {
		if (list.getCount() == 0)
			return true;
		if (list.getFirstVisiblePosition() != 0)
			return false;
		View first = list.getChildAt(0);
		return first == null || first.getTop() >= list.getPaddingTop();
	}

	/** 列表为空或最后一项完整显示 */
	static boolean atEnd(AbsListView list) {
		if (list.getCount() == 0)
			return true;
		if (list.getLastVisiblePosition() != list.getCount() - 1)
			return false;
		View last = list.getChildAt(list.getLastVisiblePosition() - list.getFirstVisiblePosition());
		return last != null && last.getBottom() <= list.getHeight() - list.getPaddingBottom();
	}
}
