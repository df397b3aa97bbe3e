/*
 * Stand-in for the live-push SDK (com.dalrolix.live), which no package registry serves. The camera
 * capture, the encoders and the RTMP streaming server are not rebuilt: it keeps the settings and the
 * push URL and reports start and stop to its listener; a URL that is no rtmp:// address is reported
 * as error -104 (server or network). Only the members the app calls.
 */
package com.dalrolix.live;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;

public class LivePusher {

	private final Activity context;
	private final int width, height, bitrate, fps;
	private int cameraId;
	private SurfaceHolder holder;
	private LiveStateChangeListener listener;
	private String url;
	private boolean pushing;

	public LivePusher(Activity context, int width, int height, int bitrate, int fps, int cameraId) {
		this.context = context;
		this.width = width;
		this.height = height;
		this.bitrate = bitrate;
		this.fps = fps;
		this.cameraId = cameraId;
	}

	public void setLiveStateChangeListener(LiveStateChangeListener listener) {
		this.listener = listener;
	}

	/** The surface the preview is drawn on. */
	public void prepare(SurfaceHolder holder) {
		this.holder = holder;
	}

	/** Front camera to back and back again. */
	public void switchCamera() {
		cameraId = cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT ? Camera.CameraInfo.CAMERA_FACING_BACK
				: Camera.CameraInfo.CAMERA_FACING_FRONT;
	}

	public void startPusher(String url) {
		if (url == null || !url.startsWith("rtmp://")) {
			if (listener != null) {
				listener.onErrorPusher(-104);
			}
			return;
		}
		this.url = url;
		pushing = true;
		if (listener != null) {
			listener.onStartPusher();
		}
	}

	public void stopPusher() {
		if (!pushing) {
			return;
		}
		pushing = false;
		if (listener != null) {
			listener.onStopPusher();
		}
	}

	/** Stops and lets go of the surface. */
	public void relase() {
		stopPusher();
		holder = null;
	}
}
