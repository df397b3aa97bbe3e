/*
 * Horizontal strip of item views built from a LeaveActivity adapter. initDatas asks the adapter
 * for every view, puts them in one horizontal LinearLayout and wires each click to the listener
 * with that item's position. Calling initDatas again rebuilds the whole strip.
 */
package com.Calvibex.Teach;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.Calvibex.Teach.activitys.LeaveActivity;

/**
 * 横向滚动的一排条目（请假表上的班级）：initDatas 用适配器的 getView 建出每一项，点击时报告位置。
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

	/** 条目点击 */
	public interface MyOnItemClickListener {
		void onClick(View view, int pos);
	}

	private LinearLayout mContainer;
	private MyOnItemClickListener mOnItemClickListener;

	public MyHorizontalScrollView(Context context) {
		super(context);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 清空后按适配器重新建出全部条目 */
	public void initDatas(LeaveActivity.HorizontalScrollViewAdapter adapter) {
		// A HorizontalScrollView may hold only one direct child, so the container is created and
		// added once and reused on later calls.
		if (mContainer == null) {
			mContainer = new LinearLayout(getContext());
			mContainer.setOrientation(LinearLayout.HORIZONTAL);
			addView(mContainer);
		}
		mContainer.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int pos = i;
			// No convertView is passed, so the adapter is never offered a view to reuse.
			View view = adapter.getView(i, null, mContainer);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is read at click time, so it may be set before or after
					// initDatas.
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onClick(v, pos);
					}
				}
			});
			mContainer.addView(view);
		}
	}

	public void setOnItemClickListener(MyOnItemClickListener listener) {
		mOnItemClickListener = listener;
	}
}
