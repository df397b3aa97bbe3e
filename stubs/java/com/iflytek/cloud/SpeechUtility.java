/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no package registry serves.
 * A plain stand-in that lets the app's code run: it holds only the members the app calls.
 */
package com.iflytek.cloud;

import android.content.Context;

/** The speech SDK's set-up: keeps the context and the "appid=..." parameters. */
public class SpeechUtility {
	private static SpeechUtility utility;

	private Context context;
	private String params;

	private SpeechUtility(Context context, String params) {
		this.context = context;
		this.params = params;
	}

	public static synchronized SpeechUtility createUtility(Context context,
			String params) {
		utility = new SpeechUtility(context, params);
		return utility;
	}
}
