/*
 * Asks the server whether enrollment is open for this company and shows the answer as text. The
 * request is sent once, from onCreate. The flag from the reply is also stored in the static
 * CalviBexApp.zhaostudent for other screens. On a network failure the same label shows an error
 * message instead.
 */
package com.Calvibex.Teach.activitys;

import android.os.Bundle;
import android.widget.TextView;

import com.Calvibex.Teach.BaseActivity;
import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.MyConstant;
import com.Calvibex.Teach.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 园所招生：向服务器确认本园招生是否开启（CheckEnroll），显示招生状态
 */
public class ZhaoStudentActivity extends BaseActivity {

	private TextView zhao_state;
	private CalviBexApp app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhao_student);
		app = (CalviBexApp) getApplication();
		zhao_state = (TextView) findViewById(R.id.zhao_state);
		showProgressDialog(R.string.loading);
		RequestParams params = new RequestParams();
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
		new HttpUtils().send(HttpRequest.HttpMethod.POST, MyConstant.CheckEnroll, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				dismissProgressDialog();
				zhao_state.setText("网络异常，请检查网络");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissProgressDialog();
				// Flag "1" means enrollment is open; any other value, including null, shows it as
				// not open.
				String flag = RepiarSubmitActivity.flag(responseInfo.result);
				// Stored before the text is set, and only on success; after a failure the static
				// keeps its earlier value.
				CalviBexApp.zhaostudent = flag;
				zhao_state.setText("1".equals(flag) ? "本园招生已开启" : "本园招生未开启");
			}
		});
	}
}
