/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no package registry serves.
 * A plain stand-in that lets the app's code run: it holds only the members the app calls.
 */
package com.iflytek.cloud;

/** Told when a recognizer or its dialog has been set up. */
public interface InitListener {
	void onInit(int code);
}
