/*
 * Shows a loading dialog with a spinner and one line of text, and returns it so the caller can
 * later pass it back to closeDialog.
 */
package com.Calvibex.Teach.utils.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.Calvibex.Teach.R;

/**
 * 加载中的小弹窗：转圈加一行提示文字。
 */
public class WeiboDialogUtils {

	/** 显示一个加载弹窗，返回它以便关闭 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		View v = View.inflate(context, R.layout.dialog_weibo_loading, null);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
		tipTextView.setText(msg);
		Dialog loadingDialog = new Dialog(context, R.style.Dialog);
		// The back key can cancel the dialog, but a touch outside it can't.
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setContentView(v);
		loadingDialog.show();
		return loadingDialog;
	}

	/** 关闭加载弹窗 */
	public static void closeDialog(Dialog mDialogUtils) {
		// The null and isShowing checks let callers close a dialog that was never made, or one
		// that was already closed.
		if (mDialogUtils != null && mDialogUtils.isShowing()) {
			mDialogUtils.dismiss();
		}
	}
}
