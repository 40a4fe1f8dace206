/*
 * ListView content for PullToRefreshLayout: pulling down is allowed whenever the list is at its
 * top. Pulling up also needs the canPullUp flag, true until setCanPullUp changes it, so load-more
 * can be turned off alone.
 */
package com.ralravia.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PullableListView extends ListView implements Pullable {
	private boolean canPullUp = true;

	public PullableListView(Context context) {
		super(context);
	}

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCanPullUp(boolean canPullUp) {
		this.canPullUp = canPullUp;
	}

	@Override
	public boolean canPullDown() {
		return Pullable.atTop(this);
	}

	@Override
	public boolean canPullUp() {
		return canPullUp && Pullable.atEnd(this);
	}
}
