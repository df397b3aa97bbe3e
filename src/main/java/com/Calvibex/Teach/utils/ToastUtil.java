/*
 * Shows a short, centered toast whose look comes from the toast_dialog layout; the resource-id
 * overload resolves its string and hands it to the text overload, which does all the work.
 */
package com.Calvibex.Teach.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Teach.R;

public class ToastUtil {

	/**
	 * this static method is used for quickly pop up a new toast in anywhere of
	 * activities
	 * 
	 * @param context
	 * @param text
	 */
	public static void showText(Context context, String text) {
		// Any failure while building or showing the toast, such as a layout without tv_message, is
		// swallowed, so callers never see an exception.
		try {
			Toast toast = new Toast(context);

			View layout = LayoutInflater.from(context).inflate(
					R.layout.toast_dialog, null);
			TextView tvMessage = (TextView) layout.findViewById(R.id.tv_message);

			tvMessage.setText(text);
			
			toast.setView(layout);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.show();
		} catch (Exception e) {
		}
	}

	/**
	 * this static method is used for quickly pop up a new toast in anywhere of
	 * activities
	 * 
	 * @param context
	 * @param textId
	 */
	public static void showText(Context context, int textId) {
		showText(context, context.getString(textId));
	}

}
