/*
 * Checks connectivity through NetworkUtil, stores the result in a shared static flag, and returns
 * that same value.
 */
package com.Calvibex.Teach.utils;

import android.content.Context;

import com.Calvibex.Teach.CalviBexApp;

/**
 * 检查网络，结果记在 CalviBexApp.isConnet（聊天发送前看它）
 */
public class ConnectedUtils {

	public static boolean checkConnection(Context context) {
		CalviBexApp.isConnet = NetworkUtil.isConnect(context);
		return CalviBexApp.isConnet;
	}
}
