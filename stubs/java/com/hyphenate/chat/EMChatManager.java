/*
 * Stand-in for the Hyphenate / EaseUI chat SDK (com.hyphenate), which no package registry serves.
 * A plain stand-in that lets the app's code run: it holds only the members the app calls.
 */
package com.hyphenate.chat;

import java.util.Hashtable;
import java.util.Map;

/**
 * The chat manager: keeps the conversations by user name. Hyphenate's cloud is not rebuilt, so
 * no message arrives from it; only what is kept here is unread.
 */
public class EMChatManager {
	private final Map<String, EMConversation> conversations = new Hashtable<String, EMConversation>();

	public Map<String, EMConversation> getAllConversations() {
		return conversations;
	}

	/** The conversation with this user (or group), made when it does not exist yet. */
	public EMConversation getConversation(String username, EMConversation.EMConversationType type) {
		EMConversation c = conversations.get(username);
		if (c == null) {
			c = new EMConversation(username, type);
			conversations.put(username, c);
		}
		return c;
	}

	/** Drops the conversation; its messages go with it. */
	public boolean deleteConversation(String username, boolean deleteMessages) {
		// Ignores deleteMessages; Hyphenate keeps the stored messages when it is false.
		return conversations.remove(username) != null;
	}

	public int getUnreadMessageCount() {
		int n = 0;
		for (EMConversation c : conversations.values()) {
			n += c.getUnreadMsgCount();
		}
		return n;
	}
}
