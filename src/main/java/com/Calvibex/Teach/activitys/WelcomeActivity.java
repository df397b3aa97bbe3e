/*
 * Splash screen that waits DELAY milliseconds, then opens the login screen with a slide transition
 * and finishes itself so Back does not return to it.
 */
package com.Calvibex.Teach.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.Calvibex.Teach.R;

/**
 * 启动页：桌面图标和推送通知（extra touchuan）都从这里打开应用，稍候进入登录页。
 */
public class WelcomeActivity extends Activity {

	/**
	 * Splash duration in milliseconds (1.5 s).
	 */
	private static final int DELAY = 1500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		getActionBar().hide();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
				overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
				finish();
			}
		}, DELAY);
	}
}
