/*
 * Stand-in for the TeamTalk-style IM SDK (com.brivazo.tt), which no package registry serves.
 * A plain stand-in that lets the app's code run: it holds only the members the app calls.
 */
package com.brivazo.tt.imservice.event;

/** IM connection failures, posted on the EventBus. */
public enum SocketEvent {
	CONNECT_MSG_SERVER_FAILED, REQ_MSG_SERVER_ADDRS_FAILED
}
