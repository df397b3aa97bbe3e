/*
 * Stand-in for the TeamTalk-style IM SDK (com.brivazo.tt), which no package registry serves.
 * A plain stand-in that lets the app's code run: it holds only the members the app calls.
 */
package com.brivazo.tt.DB.sp;

import android.content.Context;
import android.content.SharedPreferences;

/** The last IM login (name and password), kept in SharedPreferences. */
public class LoginSp {
	private static final String FILE_NAME = "LoginSp";
	private static final String KEY_LOGIN_NAME = "loginName";
	private static final String KEY_PWD = "pwd";

	private SharedPreferences sp;

	public LoginSp(Context ctx) {
		sp = ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public void setLoginInfo(String loginName, String pwd) {
		sp.edit().putString(KEY_LOGIN_NAME, loginName).putString(KEY_PWD, pwd)
				.commit();
	}

	/** null until a login was stored. */
	public SpLoginIdentity getLoginIdentity() {
		String loginName = sp.getString(KEY_LOGIN_NAME, null);
		if (loginName == null) {
			return null;
		}
		return new SpLoginIdentity(loginName, sp.getString(KEY_PWD, null));
	}

	public static class SpLoginIdentity {
		private String loginName;
		private String pwd;

		public SpLoginIdentity(String loginName, String pwd) {
			this.loginName = loginName;
			this.pwd = pwd;
		}

		public String getLoginName() {
			return loginName;
		}

		public String getPwd() {
			return pwd;
		}
	}
}
