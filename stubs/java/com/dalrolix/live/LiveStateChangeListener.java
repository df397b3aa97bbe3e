/*
 * Stand-in for the live-push SDK (com.dalrolix.live), which no package registry serves.
 * What the pusher reports: an error code (-100 preview, -101 audio, -102 audio encoder,
 * -103 video encoder, -104 server or network), start and stop.
 */
package com.dalrolix.live;

public interface LiveStateChangeListener {

	void onErrorPusher(int code);

	void onStartPusher();

	void onStopPusher();
}
