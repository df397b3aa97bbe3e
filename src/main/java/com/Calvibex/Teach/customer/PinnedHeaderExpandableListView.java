/*
 * Expandable list that draws a pinned header view over its top. The listener supplies the header
 * view once when it is set, then fills it for the first visible group whenever layout or scrolling
 * changes. onMeasure sizes the header, refreshHeader positions and fills it, and dispatchDraw
 * paints it after the rows. The list registers itself as its own scroll listener, so a later
 * setOnScrollListener call would replace it and the header would stop following the scroll.
 */
package com.Calvibex.Teach.customer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

/**
 * 分组列表：滚动时把第一个可见分组的标题固定画在顶部，下一个分组的标题到达时把它顶上去。
 * 固定标题由 OnHeaderUpdateListener 提供并填写；不设监听时就是普通的 ExpandableListView。
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

	/** 提供固定标题，并按第一个可见分组填写它 */
	public interface OnHeaderUpdateListener {
		View getPinnedHeader();

		void updatePinnedHeader(View headerView, int firstVisibleGroupPos);
	}

	/**
	 * Header view and its measured size; width and height are reset to 0 when no header is set.
	 */
	private OnHeaderUpdateListener mHeaderUpdateListener;
	private View mHeaderView;
	private int mHeaderWidth;
	private int mHeaderHeight;

	public PinnedHeaderExpandableListView(Context context) {
		super(context);
		setOnScrollListener(this);
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnScrollListener(this);
	}

	public void setOnHeaderUpdateListener(OnHeaderUpdateListener listener) {
		mHeaderUpdateListener = listener;
		// getPinnedHeader is called once per listener change, and that same view is reused for
		// every group.
		mHeaderView = listener == null ? null : listener.getPinnedHeader();
		if (mHeaderView == null) {
			mHeaderWidth = mHeaderHeight = 0;
		}
		// Requests a relayout so onMeasure can size the new header before refreshHeader places it.
		requestLayout();
		refreshHeader();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// Measured with the list's own specs, so the header can be as wide as the list.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderWidth = mHeaderView.getMeasuredWidth();
			mHeaderHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		refreshHeader();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderView != null && getFirstVisibleGroup() >= 0) {
			// Drawn after the rows so it sits on top of them, at the position set by
			// refreshHeader.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	/** 第一个可见行所在的分组，没有时为 -1 */
	private int getFirstVisibleGroup() {
		return getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition()));
	}

	/** 填写固定标题，并在下一个分组标题顶上来时把它往上推 */
	private void refreshHeader() {
		int group = getFirstVisibleGroup();
		// mHeaderView is non-null only when a listener was set, so the listener call below cannot
		// hit a null listener.
		if (mHeaderView == null || group < 0) {
			return;
		}
		mHeaderUpdateListener.updatePinnedHeader(mHeaderView, group);
		int top = 0;
		View second = getChildAt(1);
		int nextGroup = getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition() + 1));
		// Push-up rule: when the second visible row starts the next group and its top is within
		// the header's height, the header moves up by the overlap. With a header height of 60 and
		// the next group's top at 45, top becomes -15.
		if (second != null && nextGroup == group + 1 && second.getTop() < mHeaderHeight) {
			top = second.getTop() - mHeaderHeight;
		}
		mHeaderView.layout(0, top, mHeaderWidth, top + mHeaderHeight);
		// Triggers a redraw so dispatchDraw paints the header at its new position.
		invalidate();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Skips the refresh while the list has no items.
		if (totalItemCount > 0) {
			refreshHeader();
		}
	}
}
