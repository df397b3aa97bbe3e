/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no package registry serves.
 * A plain stand-in that lets the app's code run: it holds only the members the app calls.
 */
package com.iflytek.cloud.ui;

import android.content.Context;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;

/**
 * The "speak now" dialog. iFlytek's cloud is not rebuilt: show() hears nothing and tells the
 * listener so, through onError.
 */
public class RecognizerDialog {
	private RecognizerDialogListener listener;

	public RecognizerDialog(Context context, InitListener initListener) {
		if (initListener != null) {
			initListener.onInit(ErrorCode.SUCCESS);
		}
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	public void show() {
		if (listener != null) {
			listener.onError(new SpeechError(10118, "您好像没有说话哦"));
		}
	}
}
