/*
 * Sends a login message built from the app's user id and name once through the shared socket
 * manager, passing along the caller's handler.
 */
package com.Calvibex.Teach.socket.thread;

import android.content.Context;
import android.os.Handler;

import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.socket.NetManager;
import com.Calvibex.Teach.socket.SocketThreadManager;

public class LoginChat  {
	/**
	 * Static, so every instance shares it: only the first sendLogin call in the process sends, and
	 * nothing here resets it.
	 */
	private static  boolean isSend = false;
	private CalviBexApp app;
	private Handler handler;
	public LoginChat(Context c , Handler h) { 
		handler = h;
		NetManager.instance().init(c);
		SocketThreadManager.sharedInstance();
		app = (CalviBexApp) c.getApplicationContext();
	}

	public void sendLogin() {

		String login = "sid:" + app.getUid()+
                "sn:"+app.getUname() + 
                "rid:" + "110" + 
                "rn:" + "服务器" + 
                "c:login"   +                 
                "token:"  + 
                "type:";
		if(!isSend){
			isSend = true;
			SocketThreadManager.sharedInstance().sendMsg(login.getBytes(),handler);
		}
		
	}

}
