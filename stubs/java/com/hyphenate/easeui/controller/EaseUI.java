/*
 * Stand-in for the Hyphenate / EaseUI chat SDK (com.hyphenate), which no package registry serves.
 * A plain stand-in that lets the app's code run: it holds only the members the app calls.
 */
package com.hyphenate.easeui.controller;

import android.content.Context;

import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.domain.EaseUser;

/** EaseUI's entry point: keeps the options and the app's user profile provider. */
public class EaseUI {
	private static EaseUI instance;

	private Context appContext;
	private EMOptions options;
	private EaseUserProfileProvider userProvider;

	/** Gives EaseUI the name and avatar of a user. */
	public interface EaseUserProfileProvider {
		EaseUser getUser(String username);
	}

	private EaseUI() {
	}

	public static synchronized EaseUI getInstance() {
		if (instance == null) {
			instance = new EaseUI();
		}
		return instance;
	}

	public void init(Context context, EMOptions options) {
		appContext = context;
		this.options = options;
	}

	public void setUserProfileProvider(EaseUserProfileProvider userProvider) {
		this.userProvider = userProvider;
	}
}
