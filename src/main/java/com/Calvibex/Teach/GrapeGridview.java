/*
 * A grid view that adds nothing to HeightFixGridView; it only supplies the constructor used when
 * inflating from XML.
 */
package com.Calvibex.Teach;

import android.content.Context;
import android.util.AttributeSet;

import com.Calvibex.Teach.customer.HeightFixGridView;

/**
 * 童乐详情页脚里的头像九宫格：和HeightFixGridView一样不滚动、撑开全部高度。
 */
public class GrapeGridview extends HeightFixGridView {

	public GrapeGridview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
