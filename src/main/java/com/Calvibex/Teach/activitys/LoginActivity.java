/*
 * Signs a teacher in against a school web service and then against an instant-messaging service,
 * and opens the main screen when the IM login succeeds. login() posts the credentials and digs a
 * JSON object out of the XML-wrapped reply. For a teacher account it stores the profile in the
 * application object, the SharedPreferences and a local table, registers the IM account and logs
 * in through the bound IMService. IM results come back as EventBus events. A side request chain
 * also pulls the kindergarten's user list into the IM user database.
 */
package com.Calvibex.Teach.activitys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.R;
import com.Calvibex.Teach.customer.CircleImageView;
import com.Calvibex.Teach.entrys.LoginInfo;
import com.Calvibex.Teach.entrys.UserList;
import com.Calvibex.Teach.hyphenate.chatuidemo.DemoHelper;
import com.Calvibex.Teach.services.BackgroundServices;
import com.Calvibex.Teach.utils.NetworkUtil;
import com.Calvibex.Teach.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.brivazo.tt.DB.DBInterface;
import com.brivazo.tt.DB.entity.UserEntity;
import com.brivazo.tt.DB.sp.LoginSp;
import com.brivazo.tt.DB.sp.SystemConfigSp;
import com.brivazo.tt.imservice.event.LoginEvent;
import com.brivazo.tt.imservice.event.SocketEvent;
import com.brivazo.tt.imservice.manager.IMLoginManager;
import com.brivazo.tt.imservice.service.IMService;
import com.brivazo.tt.imservice.support.IMServiceConnector;
import com.brivazo.tt.utils.IMUIHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class LoginActivity extends Activity{

	public static class Calculation {
		//休眠指定秒数
		public static void calculate(int sleepSeconds){ 
			try {
				// Seconds are multiplied by 1000 because Thread.sleep takes milliseconds; any
				// exception, including an interrupt, is swallowed so the call just returns early.
				Thread.sleep(sleepSeconds*1000);
			} catch (Exception e) {

			}
		}
	}

	private CircleImageView profile_image;

	private Context mContext = this;
	/**
	 * Filled only on a successful teacher login; onLoginSuccess refuses to open the main screen
	 * while it is empty.
	 */
	private String loginuid = "";

	/**
	 * Both flags come from intent extras; when either is true onResume clears the password and
	 * skips the automatic login.
	 */
	private Boolean isShow1 = false;
	private Boolean isShow2 = false;
	/**
	 * LOGIN is the handler code that runs login(); FORGET selects the forgot-password screen in
	 * openActivity.
	 */
	private static final int LOGIN = 0;
	private static final int FORGET = 1;

	private static final String LOGIN_TAG = "Login";

	private static final String checkLoginURL = "http://api.school-service.example/LBBService.asmx/CheckLoginTeacher0907";
	//用户注册的URL
	private static final String imRegisterURL = "http://im.chat-service.example/login/teamtalk_regist";

	private SharedPreferences preferences;
	private SharedPreferences sp;

	private EditText username, pwd;
	private String nowUsername, nowPwd;

	private boolean autoLogin;

	/**
	 * Runs on the main thread, so login() and its view access happen on the UI thread even when
	 * the message is sent from a worker thread. Code 1002 needs a non-null msg.obj, whose text is
	 * shown as a toast.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == LOGIN) {
				login();
			}else if(msg.what == 1002){
				dismissProgressDialog();
				Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
			}
		}
	};

	String UseridURL="http://im.chat-service.example/login/user_kindergarten_relationship";
	String UserListURL="http://im.chat-service.example/login/get_kindergarten_users";

	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	private IMService imService;

	/**加载页面效果的*/
	protected ProgressDialog mDialog;
	/**
	 * Set in onDestroy so a late showProgressDialog call does not show a dialog for a dead
	 * activity.
	 */
	private Boolean mIsDestroyed = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		intputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// The config store must be initialised before the login-server default below can be read
		// or written.
		SystemConfigSp.instance().init(getApplicationContext());

		//设置登录用的服务器地址
		if(TextUtils.isEmpty(SystemConfigSp.instance().getStrConfig(SystemConfigSp.SysCfgDimension.LOGINSERVER))){
			SystemConfigSp.instance().setStrConfig(SystemConfigSp.SysCfgDimension.LOGINSERVER, "http://203.0.113.10:8080/msg_server");
		}
		//绑定服务

		imServiceConnector.connect(LoginActivity.this);
		// Registration here is paired with unregister in onDestroy; IM login results arrive
		// through the onEventMainThread methods.
		EventBus.getDefault().register(this);//注册event

		// The layout must be set before init() looks up the username and password fields.
		setContentView(R.layout.login);
		getActionBar().hide();
		initViews();
		Intent intent = getIntent();
		isShow1 = intent.getBooleanExtra("isShow", false);
		isShow2 = intent.getBooleanExtra("changeisShow", false);
		initImageLoader();
		init();

		DemoHelper.getInstance().getCurrentUsernName();

	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onResume() {

		super.onResume();
		// Fields pre-filled by init() from saved preferences trigger an automatic login each time
		// the screen resumes with both values present.
		if (isShow1 || isShow2) {
			pwd.setText("");
		} else {
			nowUsername = username.getText().toString();
			nowPwd = pwd.getText().toString();
			if(!nowUsername.equals("") && !nowPwd.equals("")){
				showProgressDialog(R.string.login);
				/**
				 * 登录
				 */
				new Thread() {
					public void run() {
						// The worker thread only posts LOGIN, so login() itself still runs on the
						// main thread via mHandler.
						mHandler.sendEmptyMessage(LOGIN);
					}
				}.start();
			}

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saving happens on every pause, and finish() then ends this screen, so leaving it always
		// closes it.
		writePreference();
		finish();
	}

	/**
	 * "LoginActivity" preferences hold the last username and password; the "config" preferences
	 * hold the server-issued ids and token written after login.
	 */
	private void init() {
		preferences = getSharedPreferences("LoginActivity", MODE_PRIVATE);

		username = (EditText) findViewById(R.id.username);
		pwd = (EditText) findViewById(R.id.pwd);

		username.setText(preferences.getString("username", ""));
		pwd.setText(preferences.getString("pwd", ""));


		profile_image = (CircleImageView) findViewById(R.id.profile_image);
		sp = getSharedPreferences("config", MODE_PRIVATE);

		sp.getString("headUrl", "");
		sp.getString("headName", "");

	}

	private void initImageLoader() {
		// UNIVERSAL IMAGE LOADER SETUP
		imageLoader = ImageLoader.getInstance();
		// END - UNIVERSAL IMAGE LOADER SETUP

		// UNIVERSAL IMAGE LOADER SETUP
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default) // resource or drawable
				.showImageForEmptyUri(R.drawable.touxiang) // resource or drawable
				.showImageOnFail(R.drawable.touxiang) // resource or drawable
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}



	/**
	 * Click handler named from the layout; the manual path into the same login() used by
	 * auto-login.
	 */
	public void doLogin(View v) {
		login();
	}

	public void doForget(View v) {
		forgetPwd();
	}

	/**
	 * Reads the app's own version name, which is sent with the login request.
	 */
	private String getVersionName() throws Exception {
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(
				getPackageName(), 0);
		return packInfo.versionName;
	}

	/**
	 * Flow: validate input, save it, post it to the school service, then on a teacher account
	 * register and log in to IM. The dialog is dismissed on each failure branch shown, and success
	 * is reported later by a LoginEvent.
	 */
	private void login() {
		showProgressDialog(R.string.login);
		String un = username.getText().toString().trim();
		final String password = pwd.getText().toString().trim();

		// With no network the request is never sent; only the dialog is closed and a toast shown.
		if (!NetworkUtil.isConnect(this)) {
			dismissProgressDialog();
			ToastUtil.showText(mContext, R.string.network_disconnect);
		}else {
			if ("".equals(un)) {
				Toast.makeText(mContext, "用户名不能为空", Toast.LENGTH_SHORT).show();
			} else if ("".equals(password)) {
				Toast.makeText(mContext, "密码不能为空", Toast.LENGTH_SHORT).show();
			} else {
				// Credentials are saved before the request, so they are kept even if the server
				// rejects them.
				preferences.edit().putString("username", un).commit();
				preferences.edit().putString("pwd", password).commit();
				if (un != null && password != null) {
					try {
						String version = getVersionName();
						RequestParams params = new RequestParams();
						params.addBodyParameter("loginid", un);
						params.addBodyParameter("password", password);
						params.addBodyParameter("version", version);
						params.addBodyParameter("type", "Teacher");

						HttpUtils http = new HttpUtils();
						// The HTTP callbacks run after this method returns; all later steps happen
						// inside onSuccess.
						http.send(HttpRequest.HttpMethod.POST, checkLoginURL, params, new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								CalviBexApp.isFirstLogin = false;//已经进入过，则标记，不再显示
								String result = responseInfo.result;
								// A reply without any "[" is taken as a rejected password.
								if (result.indexOf("[") == -1) {
									pwd.setText("");
									dismissProgressDialog();
									Toast.makeText(getApplicationContext(), "密码错误,请重新输入", Toast.LENGTH_SHORT).show();
								} else {
									try {
										// Peels the reply in three layers. For example, given
										// <?xml ...?><string ...>{"d":[{"uid":"5"}]}</string>: n1
										// skips past the first tag, n2..n3 keep the text inside
										// <string>, n4..n5 keep "d":[{"uid":"5"}] inside the outer
										// braces, and n6..n7 keep {"uid":"5"} inside the square
										// brackets.
										int n1 = result.indexOf(">") + 1;
										String s1 = result.substring(n1);
										int n2 = s1.indexOf(">") + 1;
										int n3 = s1.lastIndexOf("<");
										String s2 = s1.substring(n2, n3);
										int n4 = s2.indexOf("{") + 1;
										int n5 = s2.lastIndexOf("}");
										String s3 = s2.substring(n4, n5);
										int n6 = s3.indexOf("[") + 1;
										int n7 = s3.lastIndexOf("]");
										String json = s3.substring(n6, n7);
										
										Gson gson = new Gson();
										
										LoginInfo loginInfo = gson.fromJson(json,
												LoginInfo.class);
										// Starts the user-list sync before the uid check below, so
										// it runs even when the uid is empty.
										relationship(loginInfo.getUid(), loginInfo.getComid(), loginInfo.getClassid());
										
										SharedPreferences.Editor editor = sp.edit();
										editor.putString("comid", loginInfo.getComid());
										editor.putString("tonken", loginInfo.getPassword());
										editor.putString("kindergarten_id", loginInfo.getComid());
										editor.commit();
										
										// The equals("") and isEmpty() checks test the same thing;
										// an empty uid means the account data is unusable.
										if (loginInfo.getUid().equals("")
												|| loginInfo.getUid()
														.isEmpty()) {
											dismissProgressDialog();
											Toast.makeText(
													getApplicationContext(),
													"账号信息错误！", Toast.LENGTH_SHORT).show();
										} else {
											
											// Only userflag "1" continues to IM; any other value
											// gets the teacher-only message.
											if (loginInfo.getUserflag().equals(
													"1")) {
												
												if (!(username.getText().equals(
														preferences.getString(
																"username", "")))) {
													loginuid = loginInfo.getUid();
													setApplication(loginInfo);
												}
												
												// The IM account uses the school uid as user name,
												// the typed password, and the display name plus its
												// pinyin form.
												imRegister(loginInfo.getUid(), password,  loginInfo.getUname(), ToPinyin(loginInfo.getUname()));
											} else {
												dismissProgressDialog();
												Toast.makeText(
														getApplicationContext(),
														"只有老师可以登录该版本",
														Toast.LENGTH_SHORT).show();
											}
										}
									} catch (Exception e) {
										
									}
									
								}
							}

							// Network or HTTP errors from the school service end the attempt here.
							@Override
							public void onFailure(HttpException error, String msg) {
								dismissProgressDialog();
								Toast.makeText(getApplicationContext(), "登录失败,请检查网络设置", Toast.LENGTH_SHORT).show();
							}

						});
					} catch (Exception e) {
						
					}
				}
			}
		}

	}

	/**
	 * Copies the parsed login into the application object, persists synnum, and stores the
	 * LoginInfo row once per uid.
	 */
	private void setApplication(LoginInfo loginInfo) {


		CalviBexApp lebaoApp = (CalviBexApp) getApplication();
		//初始化被封装成LoginInfo类的内容
		lebaoApp.setClassid(loginInfo.getClassid());
		lebaoApp.setComid(loginInfo.getComid());
		lebaoApp.setImageUrl(loginInfo.getImageurl());
		lebaoApp.setSex(loginInfo.getSex());
		lebaoApp.setUid(loginInfo.getUid());
		lebaoApp.setUname(loginInfo.getUname());
		lebaoApp.setClassname(loginInfo.getClassname());
		lebaoApp.setComName(loginInfo.getComName());
		// Reached only after login() checked userflag is "1", so this parse yields 1.
		lebaoApp.setUserflag(Integer.parseInt(loginInfo.getUserflag()));
		lebaoApp.setPopedom(loginInfo.getPopedom());
		lebaoApp.setPassword(loginInfo.getPassword());

		// synnum joins comid and password with a comma, for example "12,abc".
		String s = loginInfo.getComid() + "," + loginInfo.getPassword();
		lebaoApp.setSynnum(s);
		// 存储synnum
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("synnum", s);
		editor.commit();

		// The table helper must exist before lebaoApp.db is used below.
		lebaoApp.createDbUtil();//创建储存信息的表
		try {
			lebaoApp.db.createTableIfNotExist(LoginInfo.class);//创建表，首次创建才会生存该文件
			if (lebaoApp.db.findById(LoginInfo.class, loginInfo.getUid()) == null) {//如果内部没有登录账户的信息的话,插入Login表才又这个记录
				lebaoApp.db.save(loginInfo);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Only FORGET sets a target class; for any other value the intent has no component.
	 */
	private void openActivity(int i) {
		Intent intent = new Intent();

		switch (i) {

			case FORGET:
				intent.setClass(getApplicationContext(), ForgetPwdActivity.class);
				break;
			default:
				break;
		}
		startActivity(intent);
		overridePendingTransition(R.anim.base_slide_right_in,
				R.anim.base_slide_left_out);
	}

	private void forgetPwd() {
		openActivity(FORGET);
	}

	/**
	 * Saves the current field text, a mapping from the typed username to the app's uid, and the
	 * popedom value.
	 */
	private void writePreference() {
		preferences = getSharedPreferences("LoginActivity", Context.MODE_APPEND);
		CalviBexApp lebaoApp = (CalviBexApp) getApplication();
		SharedPreferences.Editor editor = preferences.edit();

		editor.putString("username", username.getText().toString());
		// The key here is the username text itself, so each username gets its own uid entry.
		editor.putString(username.getText().toString(), lebaoApp.getUid());
		editor.putString("pwd", pwd.getText().toString());
		editor.putString("popedom", lebaoApp.getPopedom());
		editor.commit();
	}



	/**
	 * Undoes the EventBus registration and service binding made in onCreate, and closes any open
	 * dialog.
	 */
	@Override
	protected void onDestroy() {
		mIsDestroyed = true;
		EventBus.getDefault().unregister(this);
		imServiceConnector.disconnect(LoginActivity.this);
		dismissProgressDialog();
		super.onDestroy();
	}

	/**
	 * Posts the current user's ids to the school service; both callbacks ignore the reply.
	 */
	private void getAndroid() {
		CalviBexApp lebaoApp = (CalviBexApp) getApplication();
		RequestParams params = new RequestParams();
		params.addBodyParameter("comid", lebaoApp.getComid());
		params.addBodyParameter("uid", lebaoApp.getUid());
		params.addBodyParameter("uname", lebaoApp.getUname());
		params.addBodyParameter("type", "Teacher");
		// Unlike setApplication, which uses a comma, this synnum joins comid and password with
		// "|".
		params.addBodyParameter("synnum", lebaoApp.getComid() + "|"
				+ lebaoApp.getPassword());

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://api.school-service.example/LBBService.asmx/GetAndroid", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

					}
				});
	}


	/**
	 * Creates the dialog that the show and dismiss helpers use, so this must run before any of
	 * them.
	 */
	private void initViews() {
		mDialog = new ProgressDialog(LoginActivity.this, R.style.Dialog);
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(true);
	}

	public void showProgressDialog(int startTextResId) {
		if (mIsDestroyed)
			return;
		// The dialog is shown first and its content then swapped for the custom layout, so
		// tv_loading only exists after setContentView.
		mDialog.show();
		mDialog.setContentView(R.layout.progress_bar_dialog);
		TextView tvLoading = (TextView) mDialog.findViewById(R.id.tv_loading);
		tvLoading.setText(startTextResId);
	}

	/**
	 * Replaces the spinner with a checkmark and success text, but only while the dialog is
	 * visible.
	 */
	public void setProgressDialogSuccess(int successTextResId) {
		if (mDialog.isShowing()) {
			mDialog.findViewById(R.id.progress_bar).setVisibility(View.GONE);
			mDialog.findViewById(R.id.iv_checkmark).setVisibility(View.VISIBLE);
			TextView tvLoading = (TextView) mDialog.findViewById(R.id.tv_loading);
			tvLoading.setText(successTextResId);
		}
	}

	/**
	 * Checks for null and visibility, so it can be called from any failure path, even one where
	 * the dialog is already closed.
	 */
	public void dismissProgressDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}


	/**
	 * 注册IM账号，注册成功后登录IM
	 * @param user_name
	 * @param password
	 * @param nick_name
	 * @param nick_name_pinyin
     */
	public void imRegister(final String user_name , String password , String nick_name , String nick_name_pinyin){
		// Registration success is not checked in the reply body; any HTTP success goes straight on
		// to the IM login.
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_name",user_name);
		params.addBodyParameter("password",password);
		params.addBodyParameter("nick_name",nick_name);
		params.addBodyParameter("nick_name_pinyin",nick_name_pinyin);

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, imRegisterURL, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				// The login outcome is delivered later as a LoginEvent, handled in
				// onEventMainThread.
				if(imService != null ){
					imService.getLoginManager().login( user_name,password);

				} else {
					dismissProgressDialog();
					Toast.makeText(getApplicationContext(), "登录失败,请检查网络设置", Toast.LENGTH_SHORT).show();
				}


			}

			@Override
			public void onFailure(HttpException e, String s) {
				dismissProgressDialog();
				Toast.makeText(getApplicationContext(), "登录失败,请检查网络设置", Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * Runs when the IM service binding completes. It keeps the service for imRegister and may
	 * resume a saved IM identity.
	 */
	private IMServiceConnector imServiceConnector = new IMServiceConnector() {
		@Override
		public void onIMServiceConnected() {
			Log.d(LOGIN_TAG, "login#onIMServiceConnected");
			imService = imServiceConnector.getIMService();
			try {
				if ( imService != null ){
					IMLoginManager loginManager = imService.getLoginManager();
					final LoginSp loginSp = imService.getLoginSp();
					if (loginManager != null&&loginSp!=null) {
						LoginSp.SpLoginIdentity loginIdentity = loginSp.getLoginIdentity();
						// A saved IM identity is reused only if it has a password and both login
						// fields are non-empty.
						if (loginIdentity != null&& !TextUtils.isEmpty(loginIdentity.getPwd())) {
							nowUsername = username.getText().toString();
							nowPwd = pwd.getText().toString();
							if(!nowUsername.equals("") && !nowPwd.equals("")){
								handleGotLoginIdentity(loginIdentity);
							}

						}
					}
				}
			} catch (Exception e) {
				Log.w(LOGIN_TAG, "loadIdentity failed");
			}
		}

		@Override
		public void onServiceDisconnected() {

		}
	};

	/**注册登录完成，处理登录*/
	private Handler uiHandler = new Handler();

	private void handleGotLoginIdentity(final LoginSp.SpLoginIdentity loginIdentity) {
		// The IM login with the saved identity is delayed by 500 ms on the main thread.
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (imService != null&&imService.getLoginManager()==null) {
					//TODO 开启失败
				}

				imService.getLoginManager().login(loginIdentity);
			}
		},500);
	}




	/**IMLogin相关回调*/
	public void onEventMainThread(LoginEvent event) {

		// Local and server IM success both lead to onLoginSuccess; auth and internal failures are
		// reported only while loginSuccess is false.
		switch (event) {
			case LOCAL_LOGIN_SUCCESS:
			case LOGIN_OK:
				onLoginSuccess();
				break;
			case LOGIN_AUTH_FAILED:
			case LOGIN_INNER_FAILED:
				if (!loginSuccess) {
					onLoginFailure(event);
				}
				break;
			default:
				break;
		}
	}


	public void onEventMainThread(SocketEvent  event) {
		switch (event) {
			case CONNECT_MSG_SERVER_FAILED:
			case REQ_MSG_SERVER_ADDRS_FAILED:
				// Socket or server-address failures show a toast unless login has already
				// succeeded.
				if (!loginSuccess) {
					onSocketFailure(event);
				}
				break;
			default:
				break;
		}
	}

	private boolean loginSuccess;
	private void onLoginSuccess() {
		if (TextUtils.isEmpty(loginuid)) {
			return;// 服务器尚未通过登录（如记住的IM身份先登录），不进入主页
		}
		Intent intent = new Intent();
		// loginsign is the current time in milliseconds followed by the uid, for example
		// 1700000000000 and uid "5" give "17000000000005".
		CalviBexApp.loginsign = System.currentTimeMillis()+ loginuid;
		// The background service is started before the main screen opens.
		startService(new Intent(this, BackgroundServices.class));

		intent.setClass(getApplicationContext(), TableActivity.class);
		startActivity(intent);
	}
	private InputMethodManager intputManager;

	/**
	 * IMUIHelper maps the event to a string resource for the toast.
	 */
	private void onLoginFailure(LoginEvent event) {
		dismissProgressDialog();
		Toast.makeText(mContext, getString(IMUIHelper.getLoginErrorTip(event)), Toast.LENGTH_SHORT).show();
	}

	private void onSocketFailure(SocketEvent event) {
		dismissProgressDialog();
		Toast.makeText(mContext, getString(IMUIHelper.getSocketErrorTip(event)), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * First step of the user sync: it registers the user's kindergarten and grade, and on success
	 * fetches the kindergarten's users. Failures are only logged.
	 */
	public void relationship(final String user_id,final String kindergarten_id,String grade_id){
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", user_id);
		params.addBodyParameter("kindergarten_id", kindergarten_id);
		params.addBodyParameter("grade_id", grade_id);
		
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,UseridURL,params,new RequestCallBack<String>(){

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				getUserList(kindergarten_id);
			}

			@Override
			public void onFailure(HttpException e, String s) {
				Log.d("哈哈",e.toString());
			}
			
			
		});
	}
	
	/**
	 * Fetches every user of the kindergarten, converts them to UserEntity and writes them in one
	 * batch.
	 */
	public void getUserList(String kindergarten_id){
		RequestParams params = new RequestParams();
		params.addBodyParameter("kindergarten_id", kindergarten_id);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,UserListURL,params,new RequestCallBack<String>(){

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
				
				String result=responseInfo.result;
				List<UserList> listPersonByGson = getListPersonByGson(result);
				List<UserEntity> UserList=new ArrayList<UserEntity>();
				// The id, department, status and both timestamps must be numeric strings, since
				// each goes through Integer.parseInt.
				for (int i = 0; i < listPersonByGson.size(); i++) {
					UserEntity userEntity=new UserEntity();
					// The same parsed id is used as both the entity id and the peer id.
					userEntity.setId((long) Integer.parseInt(listPersonByGson.get(i).getId()));
					userEntity.setPeerId(Integer.parseInt(listPersonByGson.get(i).getId()));
					userEntity.setGender(1);
					userEntity.setMainName(listPersonByGson.get(i).getNick());
					userEntity.setPinyinName("");
					userEntity.setRealName(listPersonByGson.get(i).getName());
					userEntity.setAvatar(listPersonByGson.get(i).getAvatar());
					userEntity.setPhone(listPersonByGson.get(i).getPhone());
					userEntity.setEmail(listPersonByGson.get(i).getEmail());
					userEntity.setDepartmentId(Integer.parseInt(listPersonByGson.get(i).getDepartId()));
					userEntity.setStatus(Integer.parseInt(listPersonByGson.get(i).getStatus()));
					userEntity.setCreated(Integer.parseInt(listPersonByGson.get(i).getCreated()));
					userEntity.setUpdated(Integer.parseInt(listPersonByGson.get(i).getUpdated()));
					UserList.add(userEntity);
				}
				// The whole converted list is written in one insert-or-update call.
				DBInterface.instance().batchInsertOrUpdateUser(UserList);
				
				
			}

			@Override
			public void onFailure(HttpException e, String s) {
				Log.d("哈哈",e.toString());			
			}
		});
	}


	public List<UserList>  getListPersonByGson(String jsonString){
		List<UserList> list=new ArrayList<UserList>();
		Gson gson=new Gson();
		//定义一个TypeToken子类的对象，调用对象的getType方法返回Type子类对象
		//调用gson对象的fromJson（）方法完成反序列化，注意第二个参数
		list=gson.fromJson(jsonString, new TypeToken<List<UserList>>(){}.getType());
		return list;
	}


	/**
	 * Builds the pinyin search form of a name. For example "Li明" becomes "Liming": ASCII letters
	 * are kept as they are, and each Chinese character becomes its first lowercase reading without
	 * tone.
	 */
	public static String ToPinyin(String str){
		String pinyinStr = "";
		char[] newChar = str.toCharArray();  //转为单个字符
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for (int i = 0; i < newChar.length; i++) {
			// Codes above 128 go to the pinyin lookup; everything else, including code 128 itself,
			// is copied unchanged.
			if (newChar[i] > 128) {
				try {
					String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(newChar[i], defaultFormat);
					//非汉字字符没有拼音，原样保留
					if (pinyins != null && pinyins.length > 0) {
						// Only the first reading is used for characters with several
						// pronunciations.
						pinyinStr += pinyins[0];
					} else {
						pinyinStr += newChar[i];
					}
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					// A format error drops that character and the loop continues.
					e.printStackTrace();
				}
			}else{
				pinyinStr += newChar[i];
			}
		}
		return pinyinStr;
	}

}
