/*
 * Loads a bitmap in the background from the path passed to execute, sized against maxWidth by
 * ImageDownUtil, and then sets it as the left or right compound drawable of the TextView on the
 * main thread.
 */
package com.Calvibex.Teach.thread;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.TextView;

import com.Calvibex.Teach.utils.ImageDownUtil;

public class AsyncLoadImage extends AsyncTask<String, Integer, Bitmap> {
	public static final int DRAWABLELEFT =65536;
	public static final int DRAWABRIGHT = 65537;
	TextView textView;
	int maxWidth;
	int drawableSide;
	public AsyncLoadImage(TextView textView,int maxWidth,int drawableSide) {
		this.textView = textView;
		this.maxWidth = maxWidth;
		this.drawableSide = drawableSide;
	}
	@Override
	protected Bitmap doInBackground(String... params) {
		String filePath = params[0];
		ImageDownUtil imageDownUtil = new ImageDownUtil();
		// Only the first parameter is read; a null result makes onPostExecute leave the TextView
		// unchanged.
		return imageDownUtil.getSuitableBitmap(filePath, maxWidth);
	}
	/**
	 * 注意：运行在主线程
	 */
	@SuppressWarnings("deprecation")
	protected void onPostExecute(Bitmap result) {
		BitmapDrawable bitmapDrawable = null;
		if(result!=null){
			bitmapDrawable = new BitmapDrawable(result);
			// drawableSide is compared with the two constants; any other value loads the image but
			// shows nothing.
			if(drawableSide == DRAWABLELEFT){
				textView.setCompoundDrawablesWithIntrinsicBounds(bitmapDrawable, null, null, null);
			}
			if(drawableSide == DRAWABRIGHT){
				textView.setCompoundDrawablesWithIntrinsicBounds(null,null,bitmapDrawable,null);
			}
		}
		super.onPostExecute(result);
	};

}
