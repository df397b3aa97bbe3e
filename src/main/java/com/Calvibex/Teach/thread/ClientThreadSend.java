/*
 * Connects to a fixed host and port on its own thread, writes the constructor's message as one
 * line, closes the socket and then broadcasts an intent with action "success". Any exception ends
 * run without that broadcast.
 */
package com.Calvibex.Teach.thread;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class ClientThreadSend extends Thread {
	private String sendMessage;
	private Context c;
	
	@Override
	public void run() {
		try {
            Socket socket = new Socket();
            InetSocketAddress isa = new InetSocketAddress("203.0.113.27",3388);
            // connect gives up after 1000 ms with an IOException, whose stack trace is printed.
            socket.connect(isa,1000);
            PrintStream out = new PrintStream(socket.getOutputStream());
             //向服务器发送信息
            out.println(sendMessage);
            out.close();
            socket.close();
            // Reached only after the line was written and the socket closed.
            c.sendBroadcast(new Intent("success"));
        }catch( UnknownHostException e1 ){
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
		super.run();
	}
	
	public ClientThreadSend(String sendMessage,Context c) {
		super();
		this.sendMessage = sendMessage;
		this.c = c;
	}
}
