/*
 * Horizontal class picker for CreateAlbumActivity. initDatas fills a single LinearLayout with one
 * adapter view per item and reports clicks by position through MyOnItemClickListener1. Only the
 * two-argument constructor used when inflating from XML exists.
 */
package com.Calvibex.Teach;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.Calvibex.Teach.activitys.CreateAlbumActivity;

/**
 * 横向滑动的班级选择条：initDatas 按适配器为每个班级生成一项，点击某项回调其位置。
 */
public class MyHorizontalScrollView1 extends HorizontalScrollView {

	/** 条目点击的回调接口 */
	public interface MyOnItemClickListener1 {
		void onClick(View view, int pos);
	}

	private LinearLayout mContainer;
	private MyOnItemClickListener1 mOnClickListener;

	public MyHorizontalScrollView1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemClickListener(MyOnItemClickListener1 listener) {
		this.mOnClickListener = listener;
	}

	/** 按适配器重新生成全部条目 */
	public void initDatas(CreateAlbumActivity.HorizontalScrollViewAdapter adapter) {
		if (mContainer == null) {
			// A LinearLayout child already declared in the layout is reused. Otherwise a new one
			// is added, and it stays horizontal by LinearLayout's default.
			if (getChildCount() > 0 && getChildAt(0) instanceof LinearLayout) {
				mContainer = (LinearLayout) getChildAt(0);
			} else {
				mContainer = new LinearLayout(getContext());
				addView(mContainer);
			}
		}
		mContainer.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each click reports the index captured here; for example, the third item reports 2.
			final int pos = i;
			View view = adapter.getView(i, null, mContainer);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnClickListener != null) {
						mOnClickListener.onClick(v, pos);
					}
				}
			});
			mContainer.addView(view);
		}
	}
}
