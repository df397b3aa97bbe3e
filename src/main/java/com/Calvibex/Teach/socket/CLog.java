/*
 * Forwards a tag and message to Android's log at error level, with no filtering.
 */
package com.Calvibex.Teach.socket;

import android.util.Log;

/** socket 包用的日志 */
public class CLog {

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
