/*
 * Reports whether an active network is connected, using the context given to init or, before that,
 * the app's static context.
 */
package com.Calvibex.Teach.socket;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.Calvibex.Teach.CalviBexApp;

/** 网络状态（单例），init 之前用 CalviBexApp.s_context */
public class NetManager {
	private static NetManager s_manager;
	private Context context;

	public static synchronized NetManager instance() {
		if (s_manager == null) {
			s_manager = new NetManager();
		}
		return s_manager;
	}

	public void init(Context context) {
		Context app = context.getApplicationContext();
		// Prefers the application context so a stored activity is not kept alive.
		this.context = app != null ? app : context;
	}

	/** 当前是否有可用网络 */
	public boolean isNetworkConnected() {
		Context c = context != null ? context : CalviBexApp.s_context;
		// With neither context set, or no connectivity service, it reports no network instead of
		// failing.
		if (c == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
