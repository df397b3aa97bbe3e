/*
 * Shows a sent notice passed as a Serializable extra. It then fires two independent requests that
 * list which children have read the notice and which have not. Each request writes only to its own
 * TextView, so they can finish in either order.
 */
package com.Calvibex.Teach.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.Calvibex.Teach.BaseActivity;
import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.MyConstant;
import com.Calvibex.Teach.R;
import com.Calvibex.Teach.entrys.Classmate;
import com.Calvibex.Teach.entrys.NoticeEntry;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

/**
 * 已发通知详情：extra notice（NoticeEntry），显示标题、内容、发布人、时间、阅读次数，
 * 再列出已读和未读的孩子（GetReadNotice / GetNotReadNotice）。
 */
public class NoticeItemActivity extends BaseActivity {

	private NoticeEntry notice;
	private CalviBexApp app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_item);
		app = (CalviBexApp) getApplication();
		// The notice must be in the extras, because every later line reads from it.
		notice = (NoticeEntry) getIntent().getSerializableExtra("notice");
		initView();
		titleView.setText("通知详情");
		doneBt.setVisibility(View.GONE);
		((TextView) findViewById(R.id.notice_title)).setText(notice.getTitle());
		((TextView) findViewById(R.id.notice_content)).setText(notice.getScontent());
		((TextView) findViewById(R.id.notice_author)).setText("发布人  " + notice.getSendname());
		((TextView) findViewById(R.id.notice_time)).setText(notice.getSendtime());
		((TextView) findViewById(R.id.notice_scan)).setText("阅读  " + notice.getLbbnum() + "次");
		// Both calls use the same notice id with a different endpoint and label.
		getNames(MyConstant.GetReadNotice, (TextView) findViewById(R.id.notice_read), "已读");
		getNames(MyConstant.GetNotReadNotice, (TextView) findViewById(R.id.notice_notread), "未读");
	}

	/** 取已读或未读的名单，显示成 "已读（2人）：名字、名字" */
	private void getNames(String url, final TextView view, final String label) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", notice.getId());
		params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
		new HttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				StringBuilder names = new StringBuilder();
				int count = 0;
				// A response without '[' is shown as zero people with no names.
				if (result.indexOf("[") != -1) {
					// The array arrives wrapped in other text, so it is cut from the first '[' to
					// the last ']'.
					String json = result.substring(result.indexOf("["), result.lastIndexOf("]") + 1);
					List<Classmate> list = new Gson().fromJson(json, new TypeToken<List<Classmate>>() {}.getType());
					for (Classmate c : list) {
						// Names are joined with "、"; for example, two babies A and B give
						// "已读（2人）：A、B".
						names.append(names.length() == 0 ? "" : "、").append(c.getBabyname());
					}
					count = list.size();
				}
				view.setText(label + "（" + count + "人）：" + names);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// On failure the label is kept and the count is replaced by a network message.
				view.setText(label + "：加载失败，请检查网络");
			}
		});
	}
}
