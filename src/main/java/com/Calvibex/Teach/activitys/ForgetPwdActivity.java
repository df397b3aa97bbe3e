package com.Calvibex.Teach.activitys;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.R;
import com.Calvibex.Teach.customer.CircleImageView;
import com.Calvibex.Teach.utils.DisplayUtil;
import com.Calvibex.Teach.utils.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ForgetPwdActivity extends Activity implements View.OnClickListener {

	private Button mBtnGetCode;
	private EditText mEtPhone;
	private EditText mEtCode;
	private EditText mEtUserName;
	private SharedPreferences sp;
	private CircleImageView icon;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private String codeString;
	private CalviBexApp app;
	private static final String CheckUser = "http://app.school.example/Service.asmx/CheckUser";
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			if (msg.what==0) {
				mBtnGetCode.setEnabled(false);
				mBtnGetCode.setText("  还有"+msg.arg1+"秒");
			}
			if (msg.what==1) {
				mBtnGetCode.setText("");
				mBtnGetCode.setEnabled(true);
				mBtnGetCode.setText(R.string.get_check_num);
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_forgetpwd);
		sp = getSharedPreferences("config", MODE_PRIVATE);
		initView();
	}

	private void initView() {
		app=(CalviBexApp) getApplication();
		initImageLoader();
		mEtUserName = (EditText) findViewById(R.id.for_uname);
		mEtPhone = (EditText) findViewById(R.id.for_pnum);
		mEtCode = (EditText) findViewById(R.id.for_checkcode);
		mBtnGetCode = (Button) findViewById(R.id.get_checkcode);
		icon=(CircleImageView) findViewById(R.id.imageView1);
		ViewGroup.LayoutParams params = icon.getLayoutParams();
		DisplayMetrics displayMetrics=new DisplayMetrics();
		@SuppressWarnings("deprecation")
		Display display=getWindowManager().getDefaultDisplay();
		display.getMetrics(displayMetrics);
		params.width=DisplayUtil.dip2px(75,displayMetrics.density);
		params.height=DisplayUtil.dip2px(75,displayMetrics.density);
		icon.setLayoutParams(params);
		imageLoader.displayImage(app.getImageUrl(), icon, options);
		mBtnGetCode.setOnClickListener(this);
	}

	private void initImageLoader() {
		imageLoader=ImageLoader.getInstance();
		
		options=new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_default)
		.showImageForEmptyUri(R.drawable.touxiang)
		.showImageOnFail(R.drawable.ic_empty)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			writePreference();
			Intent intent=new Intent(ForgetPwdActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
			break;
		case R.id.get_checkcode:
			// 点击获取验证码
			//判断用户名和手机号是否为空
			if (TextUtils.isEmpty(mEtUserName.getText())||TextUtils.isEmpty(mEtPhone.getText())) {
				ToastUtil.showText(getApplicationContext(), "用户名和手机号不能为空");
				mEtCode.setEnabled(false);
			}else {
				mEtCode.setEnabled(true);
				requestCheckCode();
			}
			break;
		case R.id.btn_pass:
			// 点击跳至设置新密码页
			if (TextUtils.isEmpty(mEtCode.getText())) {
				Toast.makeText(getApplicationContext(), "验证码不能为空", Toast.LENGTH_SHORT).show();
			}else if (mEtCode.getText().toString().equals(codeString)) {
				startActivity(new Intent(ForgetPwdActivity.this, ToChangePwdActivity.class)
					.putExtra("loginid", mEtUserName.getText().toString().trim())
					.putExtra("mobile", mEtPhone.getText().toString().trim()));
			}else {
				mEtCode.setText("");
				Toast.makeText(getApplicationContext(), "验证码输入有误，请重新输入", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	private void requestCheckCode() {
		// 获取验证码
		if (TextUtils.isEmpty(mEtUserName.getText())||TextUtils.isEmpty(mEtPhone.getText())) {
			return;
		}
		String synnum = sp.getString("synnum", "");
		RequestParams params = new RequestParams();
		params.addBodyParameter("loginid", mEtUserName.getText().toString());
		params.addBodyParameter("mobile", mEtPhone.getText().toString());
		params.addBodyParameter("synnum", synnum);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, CheckUser, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String[] once = responseInfo.result.split(">");
						String[] third=once[once.length-1].split("<");
						String lastString=third[0];
						if (lastString.length()==1) {
							Toast.makeText(getApplicationContext(), "号码不匹配，无法发送验证码",Toast.LENGTH_SHORT).show();
						}else {
							ToastUtil.showText(getApplicationContext(), "验证码已发送，请等待查收");
							startTimer();
							int beginIndex = responseInfo.result.indexOf("/\">");
							int endIndex = responseInfo.result.indexOf("<", beginIndex);
							codeString = responseInfo.result.substring(beginIndex+3, endIndex);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getApplicationContext(), "发送失败，请检查网络",
								Toast.LENGTH_SHORT).show();
					}
				});

	}

	//倒计时60秒，结束后恢复获取验证码按钮
		private void startTimer() {
			new Thread() { // 子线程
				public void run() {
					for (int i = 60; i > 0; i--) {
						Message message=new Message();
						message.arg1=i;
						message.what=0;
						handler.sendMessage(message);
						try {//停止1秒
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					handler.sendEmptyMessage(1);
					super.run();
				}

			}.start();
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {//这个是返回监听事件
			if (keyCode==KeyEvent.KEYCODE_BACK) {
				writePreference();
				startActivity(new Intent(ForgetPwdActivity.this, LoginActivity.class));
				finish();
				overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
			}
			return super.onKeyDown(keyCode, event);
		}
		
		private void writePreference() {//取消自动登录标记
			SharedPreferences preferences = 
					getSharedPreferences("LoginActivity", MODE_APPEND);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("autoLoginSuccess", false);
			editor.commit();
		}
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			CalviBexApp app=(CalviBexApp) getApplication();
			app.removeActivity(ForgetPwdActivity.this);
		}
}
