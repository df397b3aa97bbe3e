/*
 * Coordinates group chat I/O: a reader thread started on demand and a single daemon writer thread
 * that sends through the shared GroupTCPClient. The writer executor has one thread, so queued
 * messages go out one at a time in submission order. Each result is reported to the caller's
 * Handler.
 */
package com.Calvibex.Teach.socket;

import android.os.Handler;
import android.os.Message;

import com.Calvibex.Teach.socket.thread.GroupSocketInputThread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 群聊收发：startThreads 启动读线程（GroupSocketInputThread，收到的文字广播 Const.CC）；
 * sendMsg 在写线程发送，成功回 what=1（obj 为发送的文字），失败回 what=0。
 */
public class GroupSocketThreadManager {
	private static final int FAIL = 0;
	private static final int SUCCESS = 1;
	private static GroupSocketThreadManager s_manager;

	private GroupSocketInputThread inputThread;
	private final ExecutorService writer = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "group-write");
			t.setDaemon(true);
			return t;
		}
	});

	public static synchronized GroupSocketThreadManager sharedInstance() {
		if (s_manager == null) {
			s_manager = new GroupSocketThreadManager();
		}
		return s_manager;
	}

	/** 启动读线程（只启动一次） */
	public synchronized void startThreads() {
		// A reader that has ended is replaced, so calling this again after the thread died
		// restarts reading.
		if (inputThread == null || !inputThread.isAlive()) {
			inputThread = new GroupSocketInputThread();
			inputThread.setDaemon(true);
			inputThread.start();
		}
	}

	public void sendMsg(final byte[] msg, final Handler handler) {
		writer.execute(new Runnable() {
			@Override
			public void run() {
				boolean ok = GroupTCPClient.instance().sendMsg(msg);
				if (handler != null) {
					Message m = handler.obtainMessage(ok ? SUCCESS : FAIL);
					if (ok) {
						// obj is rebuilt from the sent bytes with the platform default charset.
						m.obj = new String(msg);
					}
					m.sendToTarget();
				}
			}
		});
	}
}
