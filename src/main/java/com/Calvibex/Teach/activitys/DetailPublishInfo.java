/*
 * Publish screen. The extras from the previous screen choose the type (1 to 4), which selects both
 * the page title and the endpoint. send checks that the title and content are not empty, then
 * posts them with the chosen attributes and the user's identity. It closes the screen when the
 * reply's flag is 1.
 */
package com.Calvibex.Teach.activitys;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.Calvibex.Teach.BaseActivity;
import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 编辑并发布内容（AttributeActivity2 选好属性后打开）：
 * types 1 园所新闻、2 班级新闻、3 教学内容、4 食谱；comment、showflag（可见范围），
 * 以及 typeID（类型 1、4）或 classid（类型 2、3）。老师写标题和内容，点发布按类型提交，
 * 发布后出现在园所新闻、班级新闻、教学内容或食谱列表里。
 */
public class DetailPublishInfo extends BaseActivity {

	/**
	 * Index 0 is empty so that types 1 to 4 index both arrays directly.
	 */
	private static final String[] TITLES = { "", "园所新闻", "班级新闻", "教学内容", "食谱" };
	private static final String[] URLS = { "", "http://api.example/LBBService.asmx/InsertComNew",
			"http://api.example/LBBService.asmx/InsertClassContent", "http://api.example/LBBService.asmx/InsertJXContent",
			"http://api.example/LBBService.asmx/InsertComBook" };
	private EditText title, content;
	private Bundle attrs;
	private CalviBexApp app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_publish);
		app = (CalviBexApp) getApplication();
		// The whole Bundle is kept because send reads all the attributes from it later.
		attrs = getIntent().getExtras();
		initView();
		titleView.setText(TITLES[attrs.getInt("types")]);
		title = (EditText) findViewById(R.id.publish_title);
		content = (EditText) findViewById(R.id.publish_content);
	}

	// 发布
	@Override
	public void send(View view) {
		// The title is checked before the content, and whitespace-only text counts as empty.
		if (TextUtils.isEmpty(title.getText().toString().trim())) {
			Toast.makeText(this, "标题不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(content.getText().toString().trim())) {
			Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// The dialog is dismissed in both callbacks.
		showProgressDialog("正在发布…");
		RequestParams params = new RequestParams();
		// Both typeID and classid are always sent; getString gives null for whichever one the
		// extras lack.
		params.addBodyParameter("typeID", attrs.getString("typeID"));
		params.addBodyParameter("classid", attrs.getString("classid"));
		params.addBodyParameter("comment", attrs.getString("comment"));
		params.addBodyParameter("showflag", attrs.getString("showflag"));
		params.addBodyParameter("title", title.getText().toString().trim());
		params.addBodyParameter("content", content.getText().toString().trim());
		params.addBodyParameter("uid", app.getUid());
		params.addBodyParameter("uname", app.getUname());
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
		new HttpUtils().send(HttpRequest.HttpMethod.POST, URLS[attrs.getInt("types")], params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissProgressDialog();
				// 第二个标签里的值：1 成功
				String result = responseInfo.result;
				// Text after the second '>'; for example, "<a><b>1</b>" leaves "1</b>".
				String flag = result.substring(result.indexOf(">", result.indexOf(">") + 1) + 1);
				// startsWith("1<") accepts exactly 1, so "10</b>" fails.
				if (flag.startsWith("1<")) {
					Toast.makeText(getApplicationContext(), "发布成功", Toast.LENGTH_SHORT).show();
					stopActivity();
				} else {
					Toast.makeText(getApplicationContext(), "发布失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dismissProgressDialog();
				Toast.makeText(getApplicationContext(), "发布失败，请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
