/*
 * Stand-in for the Hyphenate / EaseUI chat SDK (com.hyphenate), which no package registry serves.
 * A plain stand-in that lets the app's code run: it holds only the members the app calls.
 */
package com.hyphenate.chat;

import java.util.HashMap;
import java.util.Map;

/** A chat message: its direction, whether it is unread, and its extra attributes. */
public class EMMessage {

	public enum Direct {
		SEND, RECEIVE
	}

	private final Direct direct;
	private final Map<String, Object> attributes = new HashMap<String, Object>();
	private boolean unread;

	public EMMessage(Direct direct) {
		this.direct = direct;
		this.unread = direct == Direct.RECEIVE;
	}

	public Direct direct() {
		return direct;
	}

	public boolean isUnread() {
		return unread;
	}

	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	public boolean getBooleanAttribute(String name, boolean defaultValue) {
		Object v = attributes.get(name);
		return v instanceof Boolean ? (Boolean) v : defaultValue;
	}

	public String getStringAttribute(String name, String defaultValue) {
		Object v = attributes.get(name);
		return v instanceof String ? (String) v : defaultValue;
	}
}
