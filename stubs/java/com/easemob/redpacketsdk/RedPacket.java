/*
 * Stand-in for the Easemob RedPacket SDK (com.easemob.redpacketsdk), which no package registry
 * serves. A plain stand-in that lets the app's code run: it holds only the members the app calls.
 */
package com.easemob.redpacketsdk;

import android.content.Context;

/** The red-packet SDK's entry point; it only keeps what the app hands it. */
public class RedPacket {
	private static RedPacket instance;

	private Context context;
	private boolean debugMode;

	private RedPacket() {
	}

	public static synchronized RedPacket getInstance() {
		if (instance == null) {
			instance = new RedPacket();
		}
		return instance;
	}

	public void initContext(Context context) {
		this.context = context;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}
}
