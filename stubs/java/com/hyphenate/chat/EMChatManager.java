/*
 * Stand-in for the Hyphenate / EaseUI chat SDK (com.hyphenate), which no package registry serves.
 * A plain stand-in that lets the app's code run: it holds only the members the app calls.
 */
package com.hyphenate.chat;

/**
 * The chat manager. Hyphenate's cloud is not rebuilt, so no message ever arrives: nothing is unread.
 */
public class EMChatManager {

	public int getUnreadMessageCount() {
		return 0;
	}
}
