package com.Calvibex.Teach;

import android.content.Context;
import android.util.AttributeSet;

import com.Calvibex.Teach.customer.HeightFixGridView;

/**
 * 孩子动态详情底部的图片格子：放在列表里，按内容撑开全部高度。
 */
public class GrapeGridview extends HeightFixGridView {

	public GrapeGridview(Context context) {
		super(context);
	}

	public GrapeGridview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
