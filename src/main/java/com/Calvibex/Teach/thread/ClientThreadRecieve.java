/*
 * Opens a TCP connection to a fixed host and port on its own thread, reads lines until the server
 * closes the stream, and broadcasts the joined text as the "reMessage" extra of an intent with
 * action "ClientThreadRecieve". The constructor's Context is what run uses to send that broadcast.
 */
package com.Calvibex.Teach.thread;

import android.content.Context;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.UnknownHostException;

public class ClientThreadRecieve extends Thread {
	private BufferedReader bufferedReader = null;
	private Context c;
	private final static String TAG = ClientThreadRecieve.class.getSimpleName();
	String reMessage;

	@Override
	public void run() {
		// On a connection or read failure the stack trace is printed and nothing is broadcast.
		try {
			final Socket socket = new Socket("203.0.113.27", 3388);
			bufferedReader = new BufferedReader(new InputStreamReader(
					socket.getInputStream()));
			StringBuffer response = new StringBuffer();
			// readLine strips line terminators, so lines "ab" and "cd" arrive as "abcd"; the loop
			// ends only when the server closes the connection.
			while ((reMessage = bufferedReader.readLine()) != null) {
				response.append(reMessage);
			}
			Intent intent = new Intent();
			intent.setAction("ClientThreadRecieve");
			intent.putExtra("reMessage", response.toString());
			c.sendBroadcast(intent);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		super.run();
	}

	public ClientThreadRecieve(Context c) {
		super();
		this.c = c;
	}

}
