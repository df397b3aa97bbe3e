/*
 * A background thread that reads from GroupTCPClient's selector while the network is up. It
 * decodes each readable chunk as UTF-8 and broadcasts it with action Const.CC under the extra
 * "response2". On each pass, run records on the application, through setOutService2, whether the
 * group client is disconnected, and sleeps Const.SOCKET_SLEEP_SECOND when it is. It then enters
 * readSocket, which blocks in select. Clearing the flag with setStart ends the loop only after
 * readSocket returns.
 */
package com.Calvibex.Teach.socket.thread;

import android.content.Intent;

import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.socket.CLog;
import com.Calvibex.Teach.socket.Const;
import com.Calvibex.Teach.socket.GroupTCPClient;
import com.Calvibex.Teach.socket.NetManager;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

public class GroupSocketInputThread extends Thread {
	private static String tag = "socket";

	/**
	 * Loop flag checked at the top of each pass of run.
	 */
	private boolean isStart = true;

	public void setStart(boolean isStart) {
		this.isStart = isStart;
	}

	@Override
	public void run() {

		while (isStart) {
			if (NetManager.instance().isNetworkConnected()) {
				CalviBexApp app = (CalviBexApp) CalviBexApp.s_context
						.getApplicationContext();

				if (!GroupTCPClient.instance().isConnect()) {
					CLog.e(tag,
							"TCPClient connet server is fail read thread sleep second"
									+ Const.SOCKET_SLEEP_SECOND);
					
					app.setOutService2(true);	
					try {
						sleep(Const.SOCKET_SLEEP_SECOND);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				} else {
					System.out.println("zzzzzzzzzinput...setoutservice=false");
					app.setOutService2(false);
				}

				readSocket();
			}
		}
	}

	public void readSocket() {
		Selector selector = GroupTCPClient.instance().getSelector();
		if (selector != null)
			try {
				// select blocks until a key is ready, and the loop ends once a select returns 0.
				while (selector.select() > 0) {
					for (SelectionKey sk : selector.selectedKeys()) {

						if (sk.isReadable()) {

							SocketChannel sc = null;
							try {
								sc = (SocketChannel) sk.channel();
							} catch (Exception e) {
								sk.cancel();
							}
							ByteBuffer buffer = ByteBuffer.allocate(1024);
							try {
								int n;
								// 消息比缓冲区长时放大缓冲区，读完已到的全部字节再解码
								while ((n = sc.read(buffer)) > 0 && !buffer.hasRemaining()) {
									buffer = ByteBuffer.allocate(buffer.capacity() * 2).put((ByteBuffer) buffer.flip());
								}
								if (n == -1) {
									// 服务器断开：关掉通道，不再空转
									sk.cancel();
									sc.close();
									continue;
								}
							} catch (IOException e) {
								e.printStackTrace();
								sk.cancel();
								try {
									sc.close();
								} catch (IOException e1) {
									e1.printStackTrace();
								}
								continue;
							}
							// Flip sets the limit to the bytes read and the position to 0, so the
							// decoder sees only the received data.
							buffer.flip();
							try {
								// A decoder from newDecoder reports malformed input as
								// CharacterCodingException instead of replacing it, so a chunk
								// with invalid bytes is dropped without a broadcast.
								String receivedString = Charset
										.forName("UTF-8").newDecoder()
										.decode(buffer).toString();

								CLog.e(tag, receivedString);

								Intent i = new Intent(Const.CC);
								i.putExtra("response2", receivedString);
								CalviBexApp.s_context.sendBroadcast(i);

							} catch (CharacterCodingException e) {
								e.printStackTrace();
							}
							buffer.clear();

							try {
								sk.interestOps(SelectionKey.OP_READ);
								selector.selectedKeys().remove(sk);
							} catch (CancelledKeyException e) {
								e.printStackTrace();
							}
						}

					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		catch (Exception e) {

		}
	}
}
