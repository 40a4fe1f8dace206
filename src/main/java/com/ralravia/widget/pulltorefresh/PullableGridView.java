/*
 * GridView content for PullToRefreshLayout. Each direction is allowed only when its flag (true
 * until a setter changes it) is set and Pullable's list check finds the grid at that edge, so
 * either refresh or load-more can be switched off alone.
 */
package com.ralravia.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class PullableGridView extends GridView implements Pullable {
	private boolean canPullUp = true;
	private boolean canPullDown = true;

	public PullableGridView(Context context) {
		super(context);
	}

	public PullableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCanPullUp(boolean canPullUp) {
		this.canPullUp = canPullUp;
	}

	public void setCanPullDown(boolean canPullDown) {
		this.canPullDown = canPullDown;
	}

	@Override
	public boolean canPullDown() {
		return canPullDown && Pullable.atTop(this);
	}

	@Override
	public boolean canPullUp() {
		return canPullUp && Pullable.atEnd(this);
	}
}
