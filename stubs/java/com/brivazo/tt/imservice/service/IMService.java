/*
 * Stand-in for the TeamTalk-style IM SDK (com.brivazo.tt), which no package registry serves.
 * A plain stand-in that lets the app's code run: it holds only the members the app calls.
 */
package com.brivazo.tt.imservice.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.brivazo.tt.DB.sp.LoginSp;
import com.brivazo.tt.imservice.manager.IMLoginManager;

/** The IM service; IMServiceConnector binds to it and reaches it through IMServiceBinder. */
public class IMService extends Service {
	private IMServiceBinder binder = new IMServiceBinder();
	private LoginSp loginSp;
	private IMLoginManager loginManager;

	public class IMServiceBinder extends Binder {
		public IMService getService() {
			return IMService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		loginSp = new LoginSp(this);
		loginManager = new IMLoginManager(loginSp);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public IMLoginManager getLoginManager() {
		return loginManager;
	}

	public LoginSp getLoginSp() {
		return loginSp;
	}
}
