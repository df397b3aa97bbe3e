/*
 * Stand-in for the TeamTalk-style IM SDK (com.brivazo.tt), which no package registry serves.
 * A plain stand-in that lets the app's code run: it holds only the members the app calls.
 */
package com.brivazo.tt.utils;

import android.content.Context;
import android.content.Intent;

import com.brivazo.tt.imservice.event.LoginEvent;
import com.brivazo.tt.imservice.event.SocketEvent;

/**
 * Error tips as string resource ids. The stand-in has no resources of its own, so both give
 * the framework string android.R.string.unknownName, which every app can resolve.
 */
public class IMUIHelper {

	public static int getLoginErrorTip(LoginEvent event) {
		return android.R.string.unknownName;
	}

	/** Opens the IM chat screen with a peer. */
	public static void openChatActivity(Context ctx, String sessionKey, int peerId, String name) {
		Intent intent = new Intent(ctx, com.brivazo.tt.ui.activity.MessageActivity.class);
		intent.putExtra(com.brivazo.tt.ui.activity.MessageActivity.KEY_SESSION_KEY, sessionKey);
		intent.putExtra(com.brivazo.tt.ui.activity.MessageActivity.KEY_PEER_ID, peerId);
		intent.putExtra(com.brivazo.tt.ui.activity.MessageActivity.KEY_NAME, name);
		ctx.startActivity(intent);
	}

	public static int getSocketErrorTip(SocketEvent event) {
		return android.R.string.unknownName;
	}
}
