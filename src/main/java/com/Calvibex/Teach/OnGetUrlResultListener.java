/*
 * Callback passing a Boolean outcome, the ImageView concerned and its tag.
 */
package com.Calvibex.Teach;

import android.widget.ImageView;

public interface OnGetUrlResultListener {
	public void onGetListener(Boolean flag, ImageView v,String viewTag);
}
