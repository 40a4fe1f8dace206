/*
 * Stacks a head view, the one child given in XML and a foot view, and shifts all three by the pull
 * offset so a drag reveals the head above or the foot below. dispatchTouchEvent takes over a
 * vertical drag only when the content, through Pullable, reports it is at that edge. pullMove
 * turns finger travel into offset and state, and release springs back or commits to refreshing or
 * loading and calls the listener. The listener's work must end with refreshFinish or
 * loadmoreFinish, whose result shows for RESULT_SHOW_TIME before hideResult returns to INIT.
 */
package com.ralravia.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralravia.lingzi.R;

/**
 * 下拉刷新、上拉加载的布局。XML 中只放一个子视图（实现 Pullable 的内容），
 * 头部（下拉刷新）和尾部（上拉加载）由本布局自己加在内容的上方和下方。
 */
public class PullToRefreshLayout extends ViewGroup {
	public static final int SUCCEED = 0;
	public static final int FAIL = 1;

	/**
	 * A new pull can start only in INIT; autoRefresh does nothing while REFRESHING or LOADING, and
	 * DONE lasts until hideResult runs.
	 */
	private static final int INIT = 0; // 初始状态
	private static final int RELEASE_TO_REFRESH = 1; // 释放刷新
	private static final int REFRESHING = 2; // 正在刷新
	private static final int RELEASE_TO_LOAD = 3; // 释放加载
	private static final int LOADING = 4; // 正在加载
	private static final int DONE = 5; // 刷新或加载完毕，显示结果

	private static final float RATIO = 2f; // 手指移动距离与视图移动距离之比
	private static final long RESULT_SHOW_TIME = 1000; // 结果显示时间

	private int state = INIT;
	private OnRefreshListener mListener;

	private View headView;
	private TextView headText;
	private View headProgress;
	private View footView;
	private TextView footText;
	private View footProgress;
	private View pullableView;

	private float pullDownY = 0; // 下拉距离（>=0）
	private float pullUpY = 0; // 上拉距离（<=0）
	private float downX, downY, lastY;
	private boolean pulling; // 本次手势是否已由本布局接管
	private boolean pullDown; // 本次拉动的方向：true 下拉，false 上拉
	private final int touchSlop;
	/**
	 * This threshold is used while head or foot has no measured height: 60 dp in pixels, which is
	 * 120 at density 2.
	 */
	private final float defaultDist;

	public PullToRefreshLayout(Context context) {
		this(context, null);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		defaultDist = 60 * context.getResources().getDisplayMetrics().density;
	}

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}

	private void initViews() {
		if (headView != null)
			return;
		// Runs once per layout; the content must be the only child given in XML, since head and
		// foot are added after it as children 1 and 2.
		pullableView = getChildAt(0);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		headView = inflater.inflate(R.layout.w_refresh_head, this, false);
		headText = (TextView) headView.findViewById(R.id.w_head_text);
		headProgress = headView.findViewById(R.id.w_head_progress);
		footView = inflater.inflate(R.layout.w_load_more, this, false);
		footText = (TextView) footView.findViewById(R.id.w_foot_text);
		footProgress = footView.findViewById(R.id.w_foot_progress);
		addView(headView);
		addView(footView);
	}

	/**
	 * Pulling past the head's own height arms a refresh; with a 150 px head the finger must travel
	 * 300 px.
	 */
	private float refreshDist() {
		return headView.getMeasuredHeight() > 0 ? headView.getMeasuredHeight() : defaultDist;
	}

	private float loadmoreDist() {
		return footView.getMeasuredHeight() > 0 ? footView.getMeasuredHeight() : defaultDist;
	}

	private void changeState(int to) {
		// Only INIT resets both texts and hides both spinners. DONE has no case, so the result
		// text set by the finish methods stays.
		state = to;
		switch (state) {
			case INIT:
				headText.setText("下拉刷新");
				headProgress.setVisibility(View.GONE);
				footText.setText("上拉加载更多");
				footProgress.setVisibility(View.GONE);
				break;
			case RELEASE_TO_REFRESH:
				headText.setText("释放立即刷新");
				break;
			case REFRESHING:
				headText.setText("正在刷新…");
				headProgress.setVisibility(View.VISIBLE);
				break;
			case RELEASE_TO_LOAD:
				footText.setText("释放立即加载");
				break;
			case LOADING:
				footText.setText("正在加载…");
				footProgress.setVisibility(View.VISIBLE);
				break;
		}
	}

	/**
	 * 进入刷新状态并立即回调 onRefresh
	 */
	public void autoRefresh() {
		initViews();
		if (state == REFRESHING || state == LOADING)
			return;
		// Drops a pending reset from an earlier result; passing through INIT first restores the
		// foot text and hides both spinners.
		removeCallbacks(hideResult);
		pullUpY = 0;
		pullDownY = refreshDist();
		changeState(INIT);
		changeState(REFRESHING);
		layoutChildren();
		if (mListener != null)
			mListener.onRefresh(this);
	}

	/**
	 * 刷新结束
	 *
	 * @param refreshResult 0 成功，1 失败
	 */
	public void refreshFinish(int refreshResult) {
		// Ignored unless a refresh is running. The state is set directly, not through changeState,
		// so the result text stays, and the head stays open until hideResult.
		if (state != REFRESHING)
			return;
		headProgress.setVisibility(View.GONE);
		headText.setText(refreshResult == SUCCEED ? "刷新成功" : "刷新失败");
		state = DONE;
		postDelayed(hideResult, RESULT_SHOW_TIME);
	}

	/**
	 * 加载结束
	 *
	 * @param refreshResult 0 成功，1 失败
	 */
	public void loadmoreFinish(int refreshResult) {
		if (state != LOADING)
			return;
		footProgress.setVisibility(View.GONE);
		footText.setText(refreshResult == SUCCEED ? "加载成功" : "加载失败");
		state = DONE;
		postDelayed(hideResult, RESULT_SHOW_TIME);
	}

	private final Runnable hideResult = new Runnable() {
		@Override
		public void run() {
			if (state != DONE)
				return;
			pullDownY = 0;
			pullUpY = 0;
			changeState(INIT);
			layoutChildren();
		}
	};

	private boolean canPullDown() {
		return pullableView instanceof Pullable && ((Pullable) pullableView).canPullDown();
	}

	private boolean canPullUp() {
		return pullableView instanceof Pullable && ((Pullable) pullableView).canPullUp();
	}

	/**
	 * Works at dispatch level, so it sees every event of the gesture even when the child consumes
	 * one. It returns true for all of them, so the layout keeps getting MOVE and UP.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (headView == null || pullableView == null)
			return super.dispatchTouchEvent(ev);
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				lastY = downY;
				pulling = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float y = ev.getY();
				float dy = y - lastY;
				lastY = y;
				// Only an idle layout starts a pull; while refreshing, loading or showing a
				// result, moves go to the child.
				if (!pulling && state == INIT) {
					float totalY = y - downY;
					// 竖直方向移动超过 touchSlop，且内容允许时开始拉动
					if (Math.abs(totalY) > touchSlop && Math.abs(totalY) > Math.abs(ev.getX() - downX)
							&& (totalY > 0 ? canPullDown() : canPullUp())) {
						pulling = true;
						pullDown = totalY > 0;
						// 取消子视图的点击和滚动
						MotionEvent cancel = MotionEvent.obtain(ev);
						cancel.setAction(MotionEvent.ACTION_CANCEL);
						super.dispatchTouchEvent(cancel);
						cancel.recycle();
						// The first step counts the whole travel since DOWN. Down at 100 and a
						// first qualifying move at 130, with a slop of 24, give 30 px, which is an
						// offset of 15.
						dy = totalY;
					}
				}
				if (pulling) {
					pullMove(dy);
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (pulling) {
					pulling = false;
					if (ev.getActionMasked() == MotionEvent.ACTION_CANCEL)
						changeState(INIT); // 手势被取消时只回弹
					release();
					return true;
				}
				break;
			default:
				if (pulling)
					return true;
				break;
		}
		super.dispatchTouchEvent(ev);
		return true;
	}

	/**
	 * Clamps the offset between zero and the layout height in the gesture's direction, with no
	 * bound before measuring. Pulling back past zero stops at zero, since the direction is fixed.
	 * The state becomes the release state at the threshold and falls back to INIT below it.
	 */
	private void pullMove(float dy) {
		float max = getMeasuredHeight() > 0 ? getMeasuredHeight() : Float.MAX_VALUE;
		if (pullDown)
			pullDownY = Math.min(max, Math.max(0, pullDownY + dy / RATIO));
		else
			pullUpY = Math.max(-max, Math.min(0, pullUpY + dy / RATIO));
		if (pullDownY > 0) {
			changeState(pullDownY >= refreshDist() ? RELEASE_TO_REFRESH : INIT);
		} else if (pullUpY < 0) {
			changeState(-pullUpY >= loadmoreDist() ? RELEASE_TO_LOAD : INIT);
		} else {
			changeState(INIT);
		}
		layoutChildren();
	}

	private void release() {
		if (state == RELEASE_TO_REFRESH) {
			// The offset parks at exactly the threshold, so the head stays fully open while the
			// listener's work runs.
			pullDownY = refreshDist();
			pullUpY = 0;
			changeState(REFRESHING);
			layoutChildren();
			if (mListener != null)
				mListener.onRefresh(this);
		} else if (state == RELEASE_TO_LOAD) {
			pullUpY = -loadmoreDist();
			pullDownY = 0;
			changeState(LOADING);
			layoutChildren();
			if (mListener != null)
				mListener.onLoadMore(this);
		} else {
			// 未超过距离，回弹
			pullDownY = 0;
			pullUpY = 0;
			changeState(INIT);
			layoutChildren();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The layout's own size comes from the content plus padding only, so head and foot lie
		// outside its bounds until pulled in.
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		int w = 0, h = 0;
		if (pullableView != null) {
			w = pullableView.getMeasuredWidth();
			h = pullableView.getMeasuredHeight();
		}
		setMeasuredDimension(resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutChildren();
	}

	private void layoutChildren() {
		if (headView == null || pullableView == null)
			return;
		int left = getPaddingLeft();
		// The head ends where the content starts, and the foot starts where the content ends. With
		// no padding, an offset of 90 and a 120 px head, the head spans -30 to 90.
		int top = getPaddingTop() + (int) (pullDownY + pullUpY);
		headView.layout(left, top - headView.getMeasuredHeight(), left + headView.getMeasuredWidth(), top);
		int bottom = top + pullableView.getMeasuredHeight();
		pullableView.layout(left, top, left + pullableView.getMeasuredWidth(), bottom);
		footView.layout(left, bottom, left + footView.getMeasuredWidth(), bottom + footView.getMeasuredHeight());
		invalidate();
	}
}
