/*
 * Stand-in for the TeamTalk-style IM SDK (com.brivazo.tt), which no package registry serves.
 * A plain stand-in that lets the app's code run: it holds only the members the app calls.
 */
package com.brivazo.tt.DB.sp;

import android.content.Context;
import android.content.SharedPreferences;

/** IM settings kept in SharedPreferences; init(Context) must run before get/set. */
public class SystemConfigSp {
	private static final String FILE_NAME = "SystemConfigSp";
	private static SystemConfigSp instance;

	private SharedPreferences sp;

	public enum SysCfgDimension {
		LOGINSERVER
	}

	private SystemConfigSp() {
	}

	public static synchronized SystemConfigSp instance() {
		if (instance == null) {
			instance = new SystemConfigSp();
		}
		return instance;
	}

	public void init(Context ctx) {
		sp = ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/** null when the value was never set. */
	public String getStrConfig(SysCfgDimension dimension) {
		return sp.getString(dimension.name(), null);
	}

	public void setStrConfig(SysCfgDimension dimension, String value) {
		sp.edit().putString(dimension.name(), value).commit();
	}
}
