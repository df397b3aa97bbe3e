/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no package registry serves.
 * A plain stand-in that lets the app's code run: it holds only the members the app calls.
 */
package com.iflytek.cloud;

/** Result codes of the speech SDK. */
public class ErrorCode {
	public static final int SUCCESS = 0;
}
