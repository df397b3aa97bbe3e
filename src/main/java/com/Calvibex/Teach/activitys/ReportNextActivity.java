/*
 * Second step of filing a report: shows the reason picked on the previous screen, accepts optional
 * extra text, and posts both to the InsertReport endpoint. onCreate reads the reason from the
 * intent and wires the submit button. onClick builds the request from the logged-in user's details
 * on the application object and reports the outcome in a toast. The screen closes only when the
 * server's flag is "1".
 */
package com.Calvibex.Teach.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
 * 举报第二步：显示上一步选的举报原因（reportreason），可补充说明，提交（InsertReport）
 */
public class ReportNextActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Reason from the "reportreason" extra; it is shown in the label and sent unchanged as the
	 * "reason" field.
	 */
	private String reportreason;
	private EditText report_content; // 补充说明
	private CalviBexApp app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_next);
		app = (CalviBexApp) getApplication();
		reportreason = getIntent().getStringExtra("reportreason");
		((TextView) findViewById(R.id.report_reason)).setText("举报原因：" + reportreason);
		report_content = (EditText) findViewById(R.id.report_content);
		findViewById(R.id.report_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each tap sends a new request, and both callbacks dismiss the progress dialog.
		showProgressDialog(R.string.submitting);
		RequestParams params = new RequestParams();
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("uid", app.getUid());
		params.addBodyParameter("uname", app.getUname());
		params.addBodyParameter("reason", reportreason);
		params.addBodyParameter("content", report_content.getText().toString().trim());
		// synnum joins the company id and password with "|", the same format the other requests
		// here use.
		params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
		new HttpUtils().send(HttpRequest.HttpMethod.POST, MyConstant.InsertReport, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				dismissProgressDialog();
				ToastUtil.showText(ReportNextActivity.this, "网络异常，请检查网络");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissProgressDialog();
				// Only a flag of "1" counts as success and closes the screen; any other value
				// keeps the form open so the user can submit again.
				if ("1".equals(RepiarSubmitActivity.flag(responseInfo.result))) {
					ToastUtil.showText(ReportNextActivity.this, "举报成功，我们会尽快处理");
					stopActivity();
				} else {
					ToastUtil.showText(ReportNextActivity.this, "举报失败，请稍后重试");
				}
			}
		});
	}
}
