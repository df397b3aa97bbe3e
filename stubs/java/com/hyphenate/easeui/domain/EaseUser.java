/*
 * Stand-in for the Hyphenate / EaseUI chat SDK (com.hyphenate), which no package registry serves.
 * A plain stand-in that lets the app's code run: it holds only the members the app calls.
 */
package com.hyphenate.easeui.domain;

/** A chat user as shown by EaseUI: user name, nickname and avatar URL. */
public class EaseUser {
	private String username;
	private String nickname;
	private String avatar;

	public EaseUser(String username) {
		this.username = username;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
