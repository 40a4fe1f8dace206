/*
 * ScrollView content for PullToRefreshLayout: down is allowed at scroll offset zero, and up only
 * while the flag is set and the view is scrolled to its bottom.
 */
package com.ralravia.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class PullableScrollView extends ScrollView implements Pullable {
	private boolean canPullUp = true;

	public PullableScrollView(Context context) {
		super(context);
	}

	public PullableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCanPullUp(boolean canPullUp) {
		this.canPullUp = canPullUp;
	}

	@Override
	public boolean canPullDown() {
		return getScrollY() <= 0;
	}

	@Override
	public boolean canPullUp() {
		if (!canPullUp)
			return false;
		if (getChildCount() == 0)
			return true;
		// With a 1500 px child in a 600 px view, the bottom is reached at scrollY 900.
		return getScrollY() >= getChildAt(0).getHeight() - getMeasuredHeight();
	}
}
