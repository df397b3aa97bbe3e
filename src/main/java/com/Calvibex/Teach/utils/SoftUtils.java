/*
 * Shows or hides the soft keyboard through static helpers: one asks the InputMethodManager to hide
 * input for a given view's window, one sets an activity window's soft input mode to always hidden,
 * and one toggles the keyboard.
 */
package com.Calvibex.Teach.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * @des 控制软键盘
 */
public class SoftUtils {
	/**
	 * 隐藏键盘
	 */
	public static void hideSoft(View view,Context context) {
		//隐藏软键盘
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The view's window token picks which window's input is hidden, and flag 0 adds no extra
		// conditions.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	/**
	 * 隐藏键盘(建议使用）
	 * @param activity
	 */
	public static void hideSoft(Activity activity) {
		// This only sets the window's soft input mode rather than hiding directly, so it applies
		// when the window receives focus.
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	/**
	 * 显示键盘
	 * @param context
	 */
	public static void showSoft(Context context) {
		((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
