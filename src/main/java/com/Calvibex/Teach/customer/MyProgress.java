/*
 * Horizontal progress bar whose setProgress clamps values into 0..getMax(); with a max of 100, 130
 * becomes 100 and -5 becomes 0.
 */
package com.Calvibex.Teach.customer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 上传进度条（横向，0-100）。
 */
public class MyProgress extends ProgressBar {

	public MyProgress(Context context) {
		super(context, null, android.R.attr.progressBarStyleHorizontal);
	}

	public MyProgress(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(Math.max(0, Math.min(progress, getMax())));
	}
}
