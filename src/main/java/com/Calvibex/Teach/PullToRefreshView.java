/*
 * Wraps an AdapterView in a vertical layout with a text header above it and a text footer below
 * it. All movement comes from changing the header's top margin, which shifts everything below it.
 * Interception hands a drag to this view only when the list is at its top (pull down) or its
 * bottom (pull up). onTouchEvent then moves the margin with damping and switches the text to a
 * release state. On release, the view either calls the listener and enters REFRESHING or snaps
 * back. The caller must call the matching refresh-complete method to collapse the view and allow
 * new pulls.
 */
package com.Calvibex.Teach;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的容器：包住一个 GridView/ListView，列表在顶部时下拉出现头部，
 * 在底部时上拉出现尾部，松手超过高度即回调监听，调用 on...RefreshComplete() 后收回。
 */
public class PullToRefreshView extends LinearLayout {

	/**
	 * Direction of the current drag; the initial value 0 equals PULL_UP.
	 */
	private static final int PULL_DOWN = 1, PULL_UP = 0;
	/**
	 * Header and footer each go IDLE, then PULLING or RELEASE while dragging, then REFRESHING,
	 * then back to IDLE on completion.
	 */
	private static final int IDLE = 0, PULLING = 1, RELEASE = 2, REFRESHING = 3;

	private TextView mHeaderView;
	private TextView mFooterView;
	/**
	 * Height of the header and footer: 50dp in pixels. For example, density 2 gives 100 px.
	 */
	private int mRefreshHeight;
	private AdapterView<?> mAdapterView;
	/**
	 * Raw screen Y of the last handled touch, used to compute each move delta.
	 */
	private int mLastMotionY;
	private int mPullState;
	private int mHeaderState = IDLE;
	private int mFooterState = IDLE;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		mRefreshHeight = (int) (50 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// If several AdapterView children exist, the last one wins.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AdapterView<?>) {
				mAdapterView = (AdapterView<?>) getChildAt(i);
			}
		}
		// 头部放在最前面，用负的上边距藏起来；尾部放在最后
		mHeaderView = createRefreshView("下拉刷新");
		LayoutParams header = new LayoutParams(LayoutParams.MATCH_PARENT, mRefreshHeight);
		// A negative margin equal to its height places the header just above the visible area.
		header.topMargin = -mRefreshHeight;
		addView(mHeaderView, 0, header);
		mFooterView = createRefreshView("上拉加载更多");
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mRefreshHeight));
	}

	private TextView createRefreshView(String text) {
		TextView view = new TextView(getContext());
		view.setGravity(Gravity.CENTER);
		view.setText(text);
		return view;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// Returning true takes the rest of the gesture from the list, so later moves arrive in
			// onTouchEvent.
			return isRefreshViewScroll(y - mLastMotionY);
		}
		return false;
	}

	/** 列表在顶部往下拉，或在底部往上拉时，由本控件接管滑动 */
	private boolean isRefreshViewScroll(int deltaY) {
		// No new pull starts while either side is refreshing, or when there is no list.
		if (mHeaderState == REFRESHING || mFooterState == REFRESHING || mAdapterView == null) {
			return false;
		}
		int count = mAdapterView.getChildCount();
		if (deltaY > 0) {
			View first = mAdapterView.getChildAt(0);
			// An empty list (no first child) also counts as being at the top.
			if (first == null || (mAdapterView.getFirstVisiblePosition() == 0 && first.getTop() >= 0)) {
				mPullState = PULL_DOWN;
				return true;
			}
		} else if (deltaY < 0) {
			// With no children, last is null, so an empty list cannot be pulled up.
			View last = mAdapterView.getChildAt(count - 1);
			if (last != null && mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
					&& last.getBottom() <= mAdapterView.getHeight()) {
				mPullState = PULL_UP;
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// The delta is measured from the previous move, so the margin accumulates step by
			// step.
			int topMargin = moveHeader(y - mLastMotionY);
			mLastMotionY = y;
			if (mPullState == PULL_DOWN) {
				// Example with a height of 100: from -100, 400 px of downward drag adds 120 and
				// reaches 20. That is at least 0, so releasing refreshes.
				mHeaderState = topMargin >= 0 ? RELEASE : PULLING;
				mHeaderView.setText(topMargin >= 0 ? "松开后刷新" : "下拉刷新");
			} else {
				// Pull up reaches RELEASE once the margin is at -2 × height or lower, meaning the
				// content has risen one full footer height. With a height of 100, that takes
				// roughly 334 px of upward drag.
				mFooterState = -topMargin >= 2 * mRefreshHeight ? RELEASE : PULLING;
				mFooterView.setText(mFooterState == RELEASE ? "松开后加载" : "上拉加载更多");
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Any other release, including a pull that never reached RELEASE, snaps the header
			// back and clears both states.
			if (mPullState == PULL_DOWN && mHeaderState == RELEASE) {
				headerRefreshing();
			} else if (mPullState == PULL_UP && mFooterState == RELEASE) {
				footerRefreshing();
			} else {
				setHeaderTopMargin(-mRefreshHeight);
				mHeaderState = IDLE;
				mFooterState = IDLE;
			}
			return true;
		}
		return super.onTouchEvent(e);
	}

	/** 移动头部上边距（阻尼 0.3），返回新的上边距 */
	private int moveHeader(int deltaY) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		// Only 30% of the finger movement is applied, and the cast truncates toward zero on each
		// step.
		int topMargin = (int) (params.topMargin + deltaY * 0.3f);
		if (mPullState == PULL_DOWN) {
			// While pulling down the margin never goes below its hidden value, and while pulling
			// up it never goes above it, so each direction moves only one way from rest.
			topMargin = Math.max(-mRefreshHeight, topMargin);
		} else {
			topMargin = Math.min(-mRefreshHeight, topMargin);
		}
		setHeaderTopMargin(topMargin);
		return topMargin;
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		mHeaderView.setLayoutParams(params);
	}

	private void headerRefreshing() {
		mHeaderState = REFRESHING;
		// A margin of 0 keeps the header fully visible while refreshing.
		setHeaderTopMargin(0);
		mHeaderView.setText("加载中...");
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		mFooterState = REFRESHING;
		// Shifting the content up by two heights (the hidden header plus one footer height) keeps
		// the footer in view during loading.
		setHeaderTopMargin(-2 * mRefreshHeight);
		mFooterView.setText("加载中...");
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	/** 下拉刷新结束，收起头部 */
	public void onHeaderRefreshComplete() {
		// Both complete methods reset the same header margin, because the footer's position also
		// depends on it.
		setHeaderTopMargin(-mRefreshHeight);
		mHeaderView.setText("下拉刷新");
		mHeaderState = IDLE;
	}

	/** 加载更多结束，收起尾部 */
	public void onFooterRefreshComplete() {
		setHeaderTopMargin(-mRefreshHeight);
		mFooterView.setText("上拉加载更多");
		mFooterState = IDLE;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
		mOnHeaderRefreshListener = headerRefreshListener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
		mOnFooterRefreshListener = footerRefreshListener;
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
