/*
 * Base screen that activities extend. onCreate builds a cancelable progress dialog, startActivity
 * and stopActivity add slide animations in opposite directions, and the Back key is routed to
 * stopActivity. The showProgressDialog variants show the dialog and then set its layout and text;
 * setProgressDialogSuccess swaps the spinner for a checkmark only while the dialog is up, and
 * onDestroy dismisses it. onCreate does not call initView, so it must be called after a content
 * view holding toptitle and done is set, or titleView and doneBt stay null.
 */
package com.Calvibex.Teach;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BaseActivity extends Activity
{

	protected Activity mContext = this;
	protected TextView titleView;
	protected Button doneBt;
	protected TextView footerTextView;
	private CatchExcep application;

	/**
	 * Distinct codes 1 to 9: the first five for picture requests and results, and CMODE_FIRST,
	 * CMODE_REFRESH and CMODE_LOADMORE for the mode passed to getDateFromNet.
	 */
	public static final int TAKE_PICTURE = 1,
	/** 读取图片 */
	SELECTPHOTOFROMABLUM = 2, SELECTPHOTOFROMABLUM_RESULTCODE = 3,
	// 上传图片请求
	UPLOADPHOTOFROMABLUM = 4, UPLOADPHOTOFROMABLUM_RESULTCODE = 5, CMODE_FIRST = 6,
	/** 刷新 */
	CMODE_REFRESH = 7,
	/** 加载更多 */
	CMODE_LOADMORE = 8,

	SCANPHOTO = 9;

	public static final String UPLOADPFOTO = "uploadphoto";
	public static final String PUBLISHSPEECH = "publishspeech";

	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		this.mContext = this;
		// Must run before any show, success or dismiss call, because those methods use mDialog
		// without a null check.
		initViews();

	}

	protected void initView()
	{
		titleView = (TextView) findViewById(R.id.toptitle);
		doneBt = (Button) findViewById(R.id.done);

	}

	// 返回键
	public void back(View view)
	{
		stopActivity();
	}

	/**
	 * Back closes the screen with the slide animation; every other key goes on to the default
	 * handling (volume and the like).
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{// 按返回键
		switch (event.getKeyCode())
		{
			case KeyEvent.KEYCODE_BACK :
				stopActivity();
				// Returning true consumes the key, so the default back handling does not also
				// finish the activity without the slide animation.
				return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 
	 * 结束Activity
	 */

	public void stopActivity()
	{// 关闭当前页面
		this.finish();
		// Called right after finish so closing uses left-in/right-out, the reverse of the
		// right-in/left-out slide in startActivity.
		overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);

	}

	// 提交
	public void send(View view)
	{

	}

	@Override
	public void startActivity(Intent intent)
	{
		super.startActivity(intent);

		overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
	}

	/**
	 * 
	 * 设置上拉加载更多
	 */
	public LinearLayout setfooterView()
	{
		LinearLayout footerLayout = new LinearLayout(this);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		footerLayout.setLayoutParams(params);
		footerLayout.setGravity(Gravity.CENTER);
		// Kept in a field so a list screen can show it later; it starts GONE, so the footer takes
		// no height until made visible.
		footerTextView = new TextView(this);
		footerTextView.setText("加载中。。。");
		footerTextView.setVisibility(View.GONE);
		footerTextView.setPadding(10, 10, 10, 10);
		footerTextView.setTextSize(16);
		footerLayout.addView(footerTextView);

		return footerLayout;
	}

	protected void print(String t, String str)
	{

	}

	// 获取网络数据
	protected void getDateFromNet(int cMode)
	{
	}

	protected void onDestroy()
	{
		super.onDestroy();
		// Dismissing here keeps a showing dialog from outliving the activity window it belongs to.
		dismissProgressDialog();

	}

	/** Progress Dialog **/
	protected ProgressDialog mDialog;

	private void initViews()
	{
		// Progress Dialog
		mDialog = new ProgressDialog(this, R.style.Dialog);
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(true);
	}

	public void showProgressDialog(int startTextResId)
	{
		// Any exception, such as show() failing on a window that is gone or tv_loading not being
		// found, is swallowed, and the caller gets no sign of it.
		try
		{
			mDialog.show();
			// The layout is set after show(), and tv_loading can only be found once this layout is
			// in place.
			mDialog.setContentView(R.layout.progress_bar_dialog);
			TextView tvLoading = (TextView) mDialog.findViewById(R.id.tv_loading);
			tvLoading.setText(startTextResId);
		} catch (Exception e)
		{
		}
	}

	/**
	 * Same as the int overload, but the text is set directly rather than looked up as a string
	 * resource.
	 */
	public void showProgressDialog(String startTextResId)
	{
		try
		{
			mDialog.show();
			mDialog.setContentView(R.layout.progress_bar_dialog);
			TextView tvLoading = (TextView) mDialog.findViewById(R.id.tv_loading);
			tvLoading.setText(startTextResId);
		} catch (Exception e)
		{
		}
	}

	public void setProgressDialogSuccess(int successTextResId)
	{

		// Does nothing when the dialog is not showing; it relies on showProgressDialog having set
		// progress_bar_dialog, the layout that holds these three views.
		if (mDialog.isShowing())
		{
			mDialog.findViewById(R.id.progress_bar).setVisibility(View.GONE);
			mDialog.findViewById(R.id.iv_checkmark).setVisibility(View.VISIBLE);
			TextView tvLoading = (TextView) mDialog.findViewById(R.id.tv_loading);
			tvLoading.setText(successTextResId);
		}
	}

	public void dismissProgressDialog()
	{
		if (mDialog.isShowing())
		{
			mDialog.dismiss();
		}
	}
}
