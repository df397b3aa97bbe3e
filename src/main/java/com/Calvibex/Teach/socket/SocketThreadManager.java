/*
 * Keeps one lazily opened TCP connection shared by the whole app. A single daemon writer thread
 * runs the first connect and then every send in submission order, so connect() never runs on two
 * threads at once. Each successful connect starts a daemon reader thread for that socket. When the
 * reader's stream ends or fails, close() clears the shared socket field, and the next send opens a
 * new connection. The socket field is read and written only under this object's lock.
 */
package com.Calvibex.Teach.socket;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.Calvibex.Teach.CalviBexApp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 单聊 TCP 连接（Const.SOCKET_SERVER:Const.SOCKET_PORT）。
 * 第一次使用时在后台连接；读线程把收到的每一段文字以广播 Const.BC（extra "response"）发出；
 * sendMsg 在写线程发送，成功回 what=1（obj 为发送的文字），失败回 what=0。
 * 连不上只记日志，下次 sendMsg 再连。
 */
public class SocketThreadManager {
	private static final String TAG = "socket";
	private static final int FAIL = 0;
	private static final int SUCCESS = 1;

	private static SocketThreadManager s_manager;

	/**
	 * Single thread, so queued connects and sends run one at a time in order; it is a daemon so it
	 * never keeps the process alive.
	 */
	private final ExecutorService writer = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "socket-write");
			t.setDaemon(true);
			return t;
		}
	});
	private Socket socket;

	public static synchronized SocketThreadManager sharedInstance() {
		if (s_manager == null) {
			s_manager = new SocketThreadManager();
		}
		return s_manager;
	}

	private SocketThreadManager() {
		writer.execute(new Runnable() {
			@Override
			public void run() {
				connect();
			}
		});
	}

	/** 发送消息，结果发给 handler（可为 null） */
	public void sendMsg(final byte[] msg, final Handler handler) {
		writer.execute(new Runnable() {
			@Override
			public void run() {
				boolean ok = false;
				Socket s = connect();
				if (s != null) {
					try {
						OutputStream out = s.getOutputStream();
						out.write(msg);
						out.flush();
						ok = true;
					} catch (IOException e) {
						CLog.e(TAG, "send fail: " + e);
						close(s);
					}
				}
				if (handler != null) {
					Message m = handler.obtainMessage(ok ? SUCCESS : FAIL);
					if (ok) {
						m.obj = new String(msg);
					}
					m.sendToTarget();
				}
			}
		});
	}

	/** 没连上就连，返回连接，连不上返回 null（只在写线程调用） */
	private Socket connect() {
		// Only the check and the store hold the lock, so the connect between them may block for
		// the whole timeout without stalling close() on the reader thread.
		synchronized (this) {
			if (socket != null) {
				return socket;
			}
		}
		Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(Const.SOCKET_SERVER, Const.SOCKET_PORT), Const.SOCKET_TIMOUT);
		} catch (IOException e) {
			CLog.e(TAG, "connect " + Const.SOCKET_SERVER + ":" + Const.SOCKET_PORT + " fail: " + e);
			try {
				s.close();
			} catch (IOException e1) {
			}
			return null;
		}
		synchronized (this) {
			socket = s;
		}
		startReader(s);
		return s;
	}

	private synchronized void close(Socket s) {
		if (s == null) {
			return;
		}
		// Clears the field only when it still holds s, so a reader closing an old socket leaves a
		// newer connection in place.
		if (socket == s) {
			socket = null;
		}
		try {
			s.close();
		} catch (IOException e) {
		}
	}

	/** 读线程：收到的每段文字都广播出去，断开后关闭连接 */
	private void startReader(final Socket s) {
		Thread reader = new Thread("socket-read") {
			@Override
			public void run() {
				byte[] buffer = new byte[1024];
				try {
					InputStream in = s.getInputStream();
					int n;
					while ((n = in.read(buffer)) != -1) {
						// 比缓冲区长的消息：把已到的字节读完再解码
						ByteArrayOutputStream got = new ByteArrayOutputStream();
						got.write(buffer, 0, n);
						// For example, 500 three-byte characters arrive as 1500 bytes: the first
						// read takes 1024, this loop appends the rest already available, and
						// decoding the whole avoids splitting a character.
						while (in.available() > 0 && (n = in.read(buffer)) > 0) {
							got.write(buffer, 0, n);
						}
						String response = got.toString("UTF-8");
						CLog.e(TAG, response);
						Intent i = new Intent(Const.BC);
						i.putExtra("response", response);
						if (CalviBexApp.s_context != null) {
							CalviBexApp.s_context.sendBroadcast(i);
						}
					}
				} catch (IOException e) {
					CLog.e(TAG, "read fail: " + e);
				}
				close(s);
			}
		};
		reader.setDaemon(true);
		reader.start();
	}
}
