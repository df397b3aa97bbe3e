/*
 * Stand-in for the TeamTalk-style IM SDK (com.brivazo.tt), which no package registry serves.
 * A plain stand-in that lets the app's code run: it holds only the members the app calls.
 */
package com.brivazo.tt.imservice.manager;

import android.os.Handler;
import android.os.Looper;

import com.brivazo.tt.DB.sp.LoginSp;
import com.brivazo.tt.imservice.event.LoginEvent;

import de.greenrobot.event.EventBus;

/**
 * The IM servers are not rebuilt: a login stores the identity in LoginSp and posts
 * LoginEvent.LOGIN_OK on the default EventBus, from the main thread.
 */
public class IMLoginManager {
	private LoginSp loginSp;
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public IMLoginManager(LoginSp loginSp) {
		this.loginSp = loginSp;
	}

	public void login(String user, String pwd) {
		loginSp.setLoginInfo(user, pwd);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				EventBus.getDefault().post(LoginEvent.LOGIN_OK);
			}
		});
	}

	public void login(LoginSp.SpLoginIdentity identity) {
		login(identity.getLoginName(), identity.getPwd());
	}
}
