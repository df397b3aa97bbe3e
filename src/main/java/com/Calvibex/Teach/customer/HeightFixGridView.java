/*
 * GridView for use inside a scrolling list. It measures its height with an AT_MOST spec of
 * Integer.MAX_VALUE >> 2, so it takes the full height of all its rows instead of scrolling.
 */
package com.Calvibex.Teach.customer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在列表里的GridView：不滚动，按内容撑开全部高度。
 */
public class HeightFixGridView extends GridView {

	public HeightFixGridView(Context context) {
		super(context);
	}

	public HeightFixGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HeightFixGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting right by 2 keeps the size within the size bits of a MeasureSpec, whose top two
		// bits hold the mode.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
