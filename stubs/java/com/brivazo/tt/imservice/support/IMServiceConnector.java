/*
 * Stand-in for the TeamTalk-style IM SDK (com.brivazo.tt), which no package registry serves.
 * A plain stand-in that lets the app's code run: it holds only the members the app calls.
 */
package com.brivazo.tt.imservice.support;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.brivazo.tt.imservice.service.IMService;

/** Binds a screen to IMService and tells it when the service is there. */
public abstract class IMServiceConnector {
	private IMService imService;
	private boolean bound;

	public abstract void onIMServiceConnected();

	public abstract void onServiceDisconnected();

	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			if (service instanceof IMService.IMServiceBinder) {
				imService = ((IMService.IMServiceBinder) service).getService();
			}
			onIMServiceConnected();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			imService = null;
			IMServiceConnector.this.onServiceDisconnected();
		}
	};

	public boolean connect(Context ctx) {
		Intent intent = new Intent(ctx, IMService.class);
		bound = ctx.bindService(intent, connection, Context.BIND_AUTO_CREATE);
		return bound;
	}

	public void disconnect(Context ctx) {
		if (bound) {
			ctx.unbindService(connection);
			bound = false;
		}
		imService = null;
	}

	/** null until the service is connected. */
	public IMService getIMService() {
		return imService;
	}
}
