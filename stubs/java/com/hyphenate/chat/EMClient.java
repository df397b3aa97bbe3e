/*
 * Stand-in for the Hyphenate / EaseUI chat SDK (com.hyphenate), which no package registry serves.
 * A plain stand-in that lets the app's code run: it holds only the members the app calls.
 */
package com.hyphenate.chat;

import android.content.Context;

/**
 * The chat client. Hyphenate's cloud is not rebuilt and the app never logs in to it, so there is
 * no current user.
 */
public class EMClient {
	private static EMClient instance;

	private Context context;
	private EMOptions options;
	private boolean debugMode;
	private final EMChatManager chatManager = new EMChatManager();

	private EMClient() {
	}

	public static synchronized EMClient getInstance() {
		if (instance == null) {
			instance = new EMClient();
		}
		return instance;
	}

	public void init(Context context, EMOptions options) {
		this.context = context;
		this.options = options;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	public EMChatManager chatManager() {
		return chatManager;
	}

	/** null: nobody is logged in. */
	public String getCurrentUser() {
		return null;
	}
}
