/*
 * Holds the single TCP channel for group chat and the Selector it is registered with for reads.
 * initialize runs connect on a background thread, and the connecting flag stops a second call from
 * starting another attempt. sendMsg reconnects on demand and writes the whole message. The
 * Selector is created once and reused across reconnects.
 */
package com.Calvibex.Teach.socket;

import com.Calvibex.Teach.CalviBexApp;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

/**
 * 群聊 TCP 连接（CalviBexApp.SOCKET_SERVER:CalviBexApp.SOCKET_PORT2），非阻塞通道注册到 selector 读，
 * 由 GroupSocketInputThread 读取。initialize 在后台连接，不卡界面。
 */
public class GroupTCPClient {
	private static final String TAG = "socket";
	private static GroupTCPClient s_client;

	private Selector selector;
	private SocketChannel socketChannel;
	private boolean connecting;

	public static synchronized GroupTCPClient instance() {
		if (s_client == null) {
			s_client = new GroupTCPClient();
		}
		return s_client;
	}

	/** 在后台连接服务器（已连上或正在连时不做事） */
	public void initialize() {
		synchronized (this) {
			if (isConnect() || connecting) {
				return;
			}
			// Set inside the lock before the thread starts, so a call arriving in between sees it
			// and returns.
			connecting = true;
		}
		new Thread("group-connect") {
			@Override
			public void run() {
				connect();
			}
		}.start();
	}

	/** 连接并注册读事件，成功返回 true（在后台线程调用） */
	synchronized boolean connect() {
		if (isConnect()) {
			connecting = false;
			return true;
		}
		SocketChannel channel = null;
		try {
			if (selector == null) {
				selector = Selector.open();
			}
			channel = SocketChannel.open();
			// The connect blocks for up to Const.SOCKET_TIMOUT; only after it succeeds is the
			// channel made non-blocking, which register requires.
			channel.socket().connect(new InetSocketAddress(CalviBexApp.SOCKET_SERVER, CalviBexApp.SOCKET_PORT2), Const.SOCKET_TIMOUT);
			channel.configureBlocking(false);
			channel.register(selector, SelectionKey.OP_READ);
			socketChannel = channel;
			// 让读线程的 select 看到新通道
			selector.wakeup();
			return true;
		} catch (IOException e) {
			CLog.e(TAG, "group connect " + CalviBexApp.SOCKET_SERVER + ":" + CalviBexApp.SOCKET_PORT2 + " fail: " + e);
			if (channel != null) {
				try {
					channel.close();
				} catch (IOException e1) {
				}
			}
			return false;
		} finally {
			// Cleared on every path, including failure, so a later initialize can try again.
			connecting = false;
		}
	}

	public boolean isConnect() {
		// Reads the field once so all three checks apply to the same channel even if another
		// thread replaces it.
		SocketChannel channel = socketChannel;
		return channel != null && channel.isOpen() && channel.isConnected();
	}

	public Selector getSelector() {
		return selector;
	}

	/** 发送，没连上先连；失败返回 false */
	boolean sendMsg(byte[] msg) {
		if (!isConnect() && !connect()) {
			return false;
		}
		try {
			ByteBuffer buffer = ByteBuffer.wrap(msg);
			// A non-blocking write may send only part of the buffer, so it loops until every byte
			// is out.
			while (buffer.hasRemaining()) {
				socketChannel.write(buffer);
			}
			return true;
		} catch (IOException e) {
			CLog.e(TAG, "group send fail: " + e);
			try {
				// A closed channel makes isConnect false, so the next send reconnects.
				socketChannel.close();
			} catch (IOException e1) {
			}
			return false;
		}
	}
}
