/*
 * Stand-in for the Hyphenate / EaseUI chat SDK (com.hyphenate), which no package registry serves.
 * A plain stand-in that lets the app's code run: it holds only the members the app calls.
 */
package com.hyphenate.chat;

/** Options handed to EMClient.init and EaseUI.init. */
public class EMOptions {
	private boolean acceptInvitationAlways = true;

	public void setAcceptInvitationAlways(boolean value) {
		acceptInvitationAlways = value;
	}
}
