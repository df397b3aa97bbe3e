/*
 * Stand-in for the TeamTalk-style IM SDK (com.brivazo.tt), which no package registry serves.
 * A plain stand-in that lets the app's code run: it holds only the members the app calls.
 */
package com.brivazo.tt.imservice.event;

/** IM login results, posted on the EventBus. */
public enum LoginEvent {
	LOCAL_LOGIN_SUCCESS, LOGIN_OK, LOGIN_AUTH_FAILED, LOGIN_INNER_FAILED
}
