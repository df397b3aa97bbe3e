/*
 * Hides or shows the soft keyboard, either through the input method service for a view's window or
 * by setting an activity window's soft input mode.
 */
package com.Calvibex.Teach.utils.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public class SoftUtils {
	/**
	 * 隐藏软键盘
	 * @param v
	 * @param c
	 */
    public static void hideSoft(View v,Context c) { 
        InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE); 
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //隐藏键盘 
    }
    /**
     * 始终隐藏软键盘
     */
    public static void hideSoft(Activity c) { 
        // Changes the window's input mode so the keyboard stays hidden when the window takes
        // focus.
        c.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
    /**
     * 自动弹出
     */
    public static void showSoft(Context c){
    	InputMethodManager imm=(InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE); 
    	// This toggles rather than forces, so if the keyboard is already visible, this call hides
    	// it.
    	imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
