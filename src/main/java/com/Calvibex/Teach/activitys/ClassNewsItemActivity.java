/*
 * Detail page for one item of the three kinds chosen by the where extra, which indexes both the
 * detail URL array and the title array. The intent's title, author, time and content are shown at
 * once. getDetail then replaces them and loads the first ten comments into a list below a header
 * view. Sending a comment posts it and reloads the page. The footer appears only when more
 * comments exist; tapping it fetches them all and passes them to NewsPingLunListActivity.
 */
package com.Calvibex.Teach.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Teach.BaseActivity;
import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.R;
import com.Calvibex.Teach.adapter.ClassNewsCommentAdapter;
import com.Calvibex.Teach.entrys.BBSComment;
import com.Calvibex.Teach.utils.Base64Util;
import com.Calvibex.Teach.utils.Timeutil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 班级新闻(where=0)、教学内容(where=1，内容是 Base64)、园区新闻(where=2)的详情：
 * 标题、作者、时间、内容，下面是评论，可以发评论，评论多时可看全部评论。
 */
public class ClassNewsItemActivity extends BaseActivity implements View.OnClickListener {

	// 详情（带评论）的地址，按 where 取
	private static final String[] GETDETAIL = {
			"http://app.school.example/LBBService.asmx/GetNewsById",
			"http://app.example/LBBService.asmx/GetJiaoxueById",
			"http://app2016.service.example/LBBService.asmx/GetComNewById" };
	/**
	 * Indexed by where, like GETDETAIL, so where must be 0, 1 or 2.
	 */
	private static final String[] TOPTITLE = { "班级新闻", "教学内容", "园区新闻" };
	// 提交评论
	private static final String InserComContent = "http://app.school.example/LBBService.asmx/InserComContent";

	private CalviBexApp app;
	private String id;
	private int where;
	private TextView title, author, time, content, commentnum;
	private EditText commentEdit;
	/**
	 * Backing list shared with the adapter; it is cleared and refilled in place so that the
	 * adapter sees the new rows.
	 */
	private ArrayList<BBSComment> comments = new ArrayList<BBSComment>();
	private ClassNewsCommentAdapter adapter;
	/**
	 * Total comment count from the server (plnum), which can exceed the number of comments loaded.
	 */
	private int commentCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_class_news_item);
		app = (CalviBexApp) getApplication();
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		where = intent.getIntExtra("where", 0);
		((TextView) findViewById(R.id.classnews_item_toptitle)).setText(TOPTITLE[where]);

		// The detail block is a non-selectable list header, so it scrolls together with the
		// comments.
		View head = View.inflate(this, R.layout.layout_class_news_item_head, null);
		title = (TextView) head.findViewById(R.id.classnews_item_title);
		author = (TextView) head.findViewById(R.id.classnews_item_author);
		time = (TextView) head.findViewById(R.id.classnews_item_time);
		content = (TextView) head.findViewById(R.id.classnews_item_content);
		commentnum = (TextView) head.findViewById(R.id.classnews_item_commentnum);
		ListView listView = (ListView) findViewById(R.id.classnews_item_comments);
		listView.addHeaderView(head, null, false);
		// 底部“查看全部评论”
		listView.addFooterView(setfooterView(), null, false);
		footerTextView.setText("查看全部评论");
		footerTextView.setOnClickListener(this);
		// The header and footer are added before setAdapter, which older Android versions require.
		adapter = new ClassNewsCommentAdapter(this, comments);
		listView.setAdapter(adapter);

		commentEdit = (EditText) findViewById(R.id.classnews_item_edit);
		findViewById(R.id.classnews_item_send).setOnClickListener(this);

		show(intent.getStringExtra("title"), intent.getStringExtra("teaname"),
				intent.getStringExtra("time"), intent.getStringExtra("content"));
		// The intent values are shown first so the page is filled before the request returns. A
		// failed or empty response leaves them in place.
		getDetail(10, false);
	}

	private void show(String t, String teaname, String lasttime, String c) {
		title.setText(t);
		author.setText("作者：" + teaname);
		time.setText(Timeutil.parseTime(lasttime));
		// Only teaching content (where 1) arrives Base64-encoded.
		if (where == 1) {
			c = Base64Util.decodeBase64(c);
		}
		// A null decode result or a missing extra becomes an empty string.
		content.setText(Html.fromHtml(c == null ? "" : c));
	}

	/**
	 * 取详情和前 num 条评论；all 为 true 时把评论交给全部评论页。
	 */
	private void getDetail(int num, final boolean all) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", id);
		// page is fixed at 1, so num alone decides how many comments come back.
		params.addBodyParameter("num", "" + num);
		params.addBodyParameter("page", "1");
		// synnum is the company id and the password joined with a vertical bar.
		params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
		new HttpUtils().send(HttpRequest.HttpMethod.POST, GETDETAIL[where], params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The JSON arrives wrapped in other text, so only the span from the first '{' to
				// the last '}' is parsed. If the Table array is empty, getJSONObject(0) throws and
				// the catch leaves the page unchanged.
				String result = responseInfo.result;
				try {
					// {"Table":[{详情…,"pinglun":[评论],"plnum":评论总数}]}，已删除的内容没有行
					JSONObject row = new JSONObject(result.substring(result.indexOf("{"), result.lastIndexOf("}") + 1))
							.getJSONArray("Table").getJSONObject(0);
					ArrayList<BBSComment> list = new Gson().fromJson(row.getJSONArray("pinglun").toString(),
							new TypeToken<ArrayList<BBSComment>>() {
							}.getType());
					if (all) {
						Intent intent = new Intent(ClassNewsItemActivity.this, NewsPingLunListActivity.class);
						// The whole list is sent as a Serializable extra named typeid, and this
						// page is not updated.
						intent.putExtra("typeid", list);
						startActivity(intent);
						return;
					}
					// For where 0 the body is read from the centent key; for the other kinds it is
					// read from content.
					show(row.optString("title"), row.optString("teaname"), row.optString("lasttime"),
							row.optString(where == 0 ? "centent" : "content"));
					commentCount = row.optInt("plnum");
					comments.clear();
					comments.addAll(list);
					commentnum.setText("评论（" + commentCount + "）");
					// Example: plnum 25 with 10 comments loaded shows the footer, and tapping it
					// calls getDetail(25, true).
					footerTextView.setVisibility(commentCount > comments.size() ? View.VISIBLE : View.GONE);
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(ClassNewsItemActivity.this, "无法获取评论，请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void sendComment(String text) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("infoid", id);
		// infotype carries the where value, which ties the comment to the same kind of item.
		params.addBodyParameter("infotype", "" + where);
		params.addBodyParameter("content", text);
		params.addBodyParameter("commenttime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		params.addBodyParameter("commentuid", app.getUid());
		params.addBodyParameter("commentuname", app.getUname());
		params.addBodyParameter("commentutype", app.getUserflag() + "");
		params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
		new HttpUtils().send(HttpRequest.HttpMethod.POST, InserComContent, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				// 第二个 '>' 后面是结果：1 成功
				result = result.substring(result.indexOf(">", result.indexOf(">") + 1) + 1);
				if (result.substring(0, result.indexOf("<")).equals("1")) {
					Toast.makeText(ClassNewsItemActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
					commentEdit.setText("");
					// On success the first ten comments are reloaded so the new one appears.
					getDetail(10, false);
				} else {
					Toast.makeText(ClassNewsItemActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(ClassNewsItemActivity.this, "评论失败，请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Any view other than the footer is treated as the send button.
		if (v == footerTextView) {
			getDetail(commentCount, true);
			return;
		}
		// Whitespace-only input counts as empty.
		String text = commentEdit.getText().toString().trim();
		if (text.isEmpty()) {
			Toast.makeText(this, "评论不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		sendComment(text);
	}
}
