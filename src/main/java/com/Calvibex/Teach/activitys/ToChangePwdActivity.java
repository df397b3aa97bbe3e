/*
 * Lets a user who has already been identified by login id and mobile set a new password. The login
 * id and mobile come from the starting intent. The save button checks that both fields are filled
 * in and match, then posts the request. A reply flag of "1" moves on to the login screen.
 */
package com.Calvibex.Teach.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

public class ToChangePwdActivity extends Activity
{
	private CalviBexApp app;
	private EditText npwd;
	private EditText cpwd;
	private final String changepw="http://app.example/LBBService.asmx/UpdateUserByMobile";
	private String loginid;
	private String mobile;
	private String newpassword;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_fogetpwtochang);
		app = (CalviBexApp) getApplication();
		npwd = (EditText) findViewById(R.id.npwd);
		cpwd = (EditText) findViewById(R.id.conpwd);
		// Both values are read once from the starting intent and sent unchanged with the request.
		loginid=this.getIntent().getStringExtra("loginid");
		mobile=this.getIntent().getStringExtra("mobile");
	}
	
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.back:
				stopActivity();
				break;
			case R.id.btn_saveChange:
				// Empty fields are rejected before the comparison, so two empty fields never count
				// as a match.
				if (TextUtils.isEmpty(npwd.getText()) || TextUtils.isEmpty(cpwd.getText()))
				{
					Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT).show();
				} else
				{
					// The match is checked on the raw text, while the next step sends a trimmed
					// copy.
					if (!TextUtils.equals(npwd.getText(), cpwd.getText()))
					{
						Toast.makeText(getApplicationContext(), "两次输入不一样", Toast.LENGTH_SHORT).show();
					} else
					{
						newpassword=npwd.getText().toString().trim();
						changepwd();
					}
				}
				break;
		}
	}
	
	private void changepwd()
	{
		RequestParams params=new RequestParams();
		params.addBodyParameter("loginid", loginid);
		params.addBodyParameter("mobile", mobile);
		params.addBodyParameter("newpassword", newpassword);
		// Carries the company id and password from the application, joined by a pipe.
		params.addBodyParameter("synnum", app.getComid()+"|"+app.getPassword());
		HttpUtils utils=new HttpUtils();
		utils.send(HttpMethod.POST, changepw, params, new RequestCallBack<String>()
		{
			
			@Override
			public void onFailure(HttpException arg0, String arg1)
			{
				Toast.makeText(getApplicationContext(), "修改失败，请确认网络已连接", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(
					ResponseInfo<String> arg0)
			{
				// The reply is parsed by RepiarSubmitActivity.flag; any result other than "1" is
				// treated as a failure and leaves this screen open.
				if (!"1".equals(RepiarSubmitActivity.flag(arg0.result)))
				{
					Toast.makeText(getApplicationContext(), "修改失败", Toast.LENGTH_SHORT).show();
					return;
				}
				// On success the login screen is opened and this screen finishes.
				Intent intent = new Intent(ToChangePwdActivity.this,LoginActivity.class);
				startActivity(intent);
				
				Toast.makeText(getApplicationContext(), "修改密码成功", Toast.LENGTH_SHORT).show();
				finish();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back finishes with the slide animation and still passes the key to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			stopActivity();
		}

		return super.onKeyDown(keyCode, event);
	}

	private void stopActivity()
	{
		finish();
		overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
	}
}
