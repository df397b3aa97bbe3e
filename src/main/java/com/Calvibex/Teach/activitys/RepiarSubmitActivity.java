/*
 * Repair request form. onClick checks that the item and the description are filled in, and submit
 * posts all four fields with the user's identity. flag reads the server's single-value reply. A
 * reply of 1 closes the screen; anything else, including an unreadable reply, keeps the form open
 * with an error toast.
 */
package com.Calvibex.Teach.activitys;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.Calvibex.Teach.BaseActivity;
import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.MyConstant;
import com.Calvibex.Teach.R;
import com.Calvibex.Teach.utils.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 我要报修：填写报修物品、型号、地点和问题描述，提交（InsertBaoXiu）后回到报修列表（列表在onResume里重新加载）
 */
public class RepiarSubmitActivity extends BaseActivity implements View.OnClickListener {

	private EditText repiar_title; // 报修物品
	private EditText repiar_xinghao; // 型号
	private EditText repiar_dizhi; // 地点
	private EditText repiar_intro; // 问题描述
	private CalviBexApp app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repiar_submit);
		app = (CalviBexApp) getApplication();
		repiar_title = (EditText) findViewById(R.id.repiar_title);
		repiar_xinghao = (EditText) findViewById(R.id.repiar_xinghao);
		repiar_dizhi = (EditText) findViewById(R.id.repiar_dizhi);
		repiar_intro = (EditText) findViewById(R.id.repiar_intro);
		findViewById(R.id.repiar_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String title = repiar_title.getText().toString().trim();
		String intro = repiar_intro.getText().toString().trim();
		// Only the item and the description are required. The model and location may be blank and
		// are then sent as empty strings.
		if (TextUtils.isEmpty(title)) {
			ToastUtil.showText(this, "请填写报修物品");
		} else if (TextUtils.isEmpty(intro)) {
			ToastUtil.showText(this, "请填写问题描述");
		} else {
			submit(title, intro);
		}
	}

	/** 提交报修 */
	private void submit(String title, String intro) {
		// The dialog is dismissed in both callbacks before any toast.
		showProgressDialog(R.string.submitting);
		RequestParams params = new RequestParams();
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("uid", app.getUid());
		params.addBodyParameter("uname", app.getUname());
		params.addBodyParameter("title", title);
		params.addBodyParameter("xinghao", repiar_xinghao.getText().toString().trim());
		params.addBodyParameter("dizhi", repiar_dizhi.getText().toString().trim());
		params.addBodyParameter("bxintro", intro);
		params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
		new HttpUtils().send(HttpRequest.HttpMethod.POST, MyConstant.InsertBaoXiu, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				dismissProgressDialog();
				ToastUtil.showText(RepiarSubmitActivity.this, "网络异常，请检查网络");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissProgressDialog();
				if ("1".equals(flag(responseInfo.result))) {
					ToastUtil.showText(RepiarSubmitActivity.this, "提交成功");
					// The screen closes only on success, so after a failure the typed text stays
					// for another try.
					stopActivity();
				} else {
					ToastUtil.showText(RepiarSubmitActivity.this, "提交失败，请稍后重试");
				}
			}
		});
	}

	/** 返回结果：第二个 > 之后到下一个 < 之间的文字 */
	static String flag(String result) {
		try {
			// Example: "<a><b>1</b>" gives "1</b>" and then "1". If there is no second '>',
			// indexOf returns -1 and the whole string is kept.
			String s = result.substring(result.indexOf(">", result.indexOf(">") + 1) + 1);
			return s.substring(0, s.indexOf("<"));
		} catch (Exception e) {
			return "";
		}
	}
}
