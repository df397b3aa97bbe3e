/*
 * VideoView whose measured size is simply what the parent allows, ignoring the video's own aspect
 * ratio.
 */
package com.Calvibex.Teach;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * 播放视频的VideoView：铺满父布局给的空间。
 */
public class MyVideo extends VideoView {

	public MyVideo(Context context) {
		super(context);
	}

	public MyVideo(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyVideo(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize returns the spec size for EXACTLY and AT_MOST, and 0 for UNSPECIFIED.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
	}
}
