/*
 * Shows one forum post with its replies, and lets the user post a reply or delete one of their own
 * replies. The post's title, time and text come from the launching Intent in init.
 * startAccessInternet fetches the first page of replies into the shared bbsitem list and signals
 * the handler, which hides the progress view, shows the empty text when needed and attaches the
 * adapter. Replying and deleting work the same way: each HTTP callback posts a message code, and
 * handleMessage does the view work. The isoutline flag is set when a load fails and cleared when
 * one succeeds, and reply() checks it before opening the input box.
 */
package com.Calvibex.Teach.activitys;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.R;
import com.Calvibex.Teach.adapter.BBSAdapter;
import com.Calvibex.Teach.entrys.Comment;
import com.Calvibex.Teach.utils.SoftUtils;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;

public class BbsItemActivity extends Activity implements View.OnClickListener,
	SwipeMenuListView.OnMenuItemClickListener
{

	/**
	 * The adapter is built on this same list instance, so loads clear and refill it in place;
	 * assigning a new list would leave the adapter showing the old one.
	 */
	private ArrayList<Comment> bbsitem;// 评论数据
	private SwipeMenuListView bbsitemListView;// 评论Listview
	private TextView titleview;// 文章标题
	private TextView addtimeview;// 发布时间
	private TextView contentview;// 文章内容
	private String parentid;// 父Id
	private String title;// 主题
	private String addtime;// 添加时间
	private String content;// 文章内容
	/**
	 * Message codes posted by the HTTP callbacks; a code with no matching case in handleMessage
	 * falls to default and is ignored.
	 */
	private static final int LOADDOWN = 0;// 加载完毕
	private static final int SENDSUCCESS = 1;// 发送成功
	private static final int DELETESUCCESS = 2;// 删除成功
	private static final int OUTLINE = 3;// 无法加载
	private static final int DELETEFAIL = 4;// 删除失败
	private LinearLayout pbLayout;// 圆圈
	private TextView defaulttext;// 提示文本
	private CalviBexApp application;// 全局
	private static final String AnswerBBS = "http://app.example/LBBService.asmx/AnswerBBS";// 回复
	private static final String DeleteCommentInfo = "http://app.example/LBBService.asmx/deleteBBSbyId";// 删除
	private TextView topTitleView;// 头部标题
	private Button sendBt;// 发送按钮
	private EditText sendEdittext;// 发送文本内容
	private BBSAdapter adapter;
	/**
	 * Starts false, so the reply box can be opened before the first load has answered.
	 */
	private boolean isoutline;
	/**
	 * Runs handleMessage on the thread that created the activity, so the callbacks route all view
	 * changes through message codes.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg) {
			// 对消息进行分析
			switch (msg.what) {
				case LOADDOWN:
					isoutline = false;
					pbLayout.setVisibility(View.GONE);
					defaulttext.setVisibility(View.GONE);
					// An empty result, including a response with no array in it, shows the
					// no-comments text instead of the list.
					if (bbsitem.size() == 0) {
						defaulttext.setVisibility(View.VISIBLE);
						defaulttext.setText("暂无评论！");
					}
					// onResume sends the first request before it creates the adapter, so this
					// check skips attaching an adapter that doesn't exist yet.
					if (adapter != null && bbsitemListView != null) { //刷新列表
						bbsitemListView.setAdapter(adapter);
					}
					break;
				case SENDSUCCESS:// 发送成功
					// Reloads page one so the new reply appears, then clears and hides the input
					// and closes the keyboard.
					startAccessInternet();
					Toast.makeText(getApplication(), "回复成功", Toast.LENGTH_SHORT)
							.show();
					sendEdittext.setText("");
					sendBt.setVisibility(View.GONE);
					sendEdittext.setVisibility(View.GONE);
					SoftUtils.hideSoft(sendEdittext,
							getApplicationContext());
					break;
				case DELETESUCCESS:
					toast("删除成功");
					adapter.notifyDataSetChanged();
					break;
				case OUTLINE:
					// Only the text and flag change here; pbLayout is hidden only in the LOADDOWN
					// case.
					defaulttext.setText("无法获取评论，请检查网络");
					isoutline = true;
					break;
				case DELETEFAIL:
					toast("删除失败，请检查网络");
					adapter.notifyDataSetChanged();
					break;
				default:
					break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dynamic_bbs_list_item);
		getActionBar().hide();
		// init must run before onResume, which needs bbsitem, bbsitemListView and parentid to be
		// set.
		init();
	}

	@Override
	protected void onResume() {
		// Runs on every return to the activity, so the replies are fetched again each time it
		// resumes.
		startAccessInternet();
		// On the first resume the adapter is only created; LOADDOWN attaches it once data arrives.
		if (adapter == null) {
			adapter = new BBSAdapter(getApplicationContext(), bbsitem);
		} else {
			bbsitemListView.setAdapter(adapter);
		}
		// The swipe menu and its click listener are attached again on each resume.
		SwipeMenuCreator creator = createSwipeMenu();
		bbsitemListView.setMenuCreator(creator);
		bbsitemListView.setOnMenuItemClickListener(this);

		super.onResume();
	}

	private void init() {
		this.application = (CalviBexApp) getApplication();
		this.bbsitem = new ArrayList<Comment>();
		// Extras that are absent stay null, and the title, time and content views then show no
		// text.
		this.parentid = getIntent().getStringExtra("parentid");
		this.title = getIntent().getStringExtra("title");
		this.addtime = getIntent().getStringExtra("addtime");
		this.content = getIntent().getStringExtra("content");
		this.bbsitemListView = (SwipeMenuListView) findViewById(R.id.bbs_item_comment_list);
		this.titleview = (TextView) findViewById(R.id.bbs_item_title);
		this.addtimeview = (TextView) findViewById(R.id.bbs_item_addtime);
		this.contentview = (TextView) findViewById(R.id.bbs_item_content);
		this.pbLayout = (LinearLayout) findViewById(R.id.pb_layout);
		this.defaulttext = (TextView) findViewById(R.id.text);
		this.sendBt = (Button) findViewById(R.id.bbs_item_sendReplay);
		this.sendBt.setOnClickListener(this);
		this.sendEdittext = (EditText) findViewById(R.id.send_edittext);
		this.topTitleView = (TextView) findViewById(R.id.bbs_item_toptitle);
		titleview.setText(title);
		addtimeview.setText("发布时间：" + addtime);
		contentview.setText(content);
		topTitleView.setText(title);
	}

	private void startAccessInternet() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("parentid", parentid);
		// Always asks for page 1 with ten items, so at most the first ten replies are listed.
		params.addBodyParameter("num", "10");
		params.addBodyParameter("page", "1");
		// synnum joins the company id and password with a bar: comid 12 and password p give
		// "12|p".
		params.addBodyParameter("synnum", application.getComid()
				+ "|" + application.getPassword());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://app.example/LBBService.asmx/GetBBSReplyByParentID",
				params, new RequestCallBack<String>()
				{

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// Only the part from the first "[" to the last "]" is parsed: a body of
						// <string>[{"id":"1"}]</string> gives [{"id":"1"}]. With no "[" the list
						// is left as it was, but LOADDOWN is still sent.
						if (result.indexOf("[") != -1) {
							String json = result.substring(
									result.indexOf("["),
									result.lastIndexOf("]") + 1);
							Gson gson = new Gson();
							// 只取返回内容中的数组部分解析为评论列表
							Type type = new TypeToken<ArrayList<Comment>>()
							{
							}.getType();
							// Clearing first makes each reload replace the replies rather than
							// append to them.
							bbsitem.clear();
							bbsitem.addAll((Collection<? extends Comment>) gson.fromJson(
									json, type));
						}
						handler.sendEmptyMessage(LOADDOWN);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						handler.sendEmptyMessage(OUTLINE);
						print("访问网络失败");
					}
				});

	}

	private void print(String str) {
	}

	public void back(View v) {
		stopActivity();
	}

	/**
	 * 回复按钮
	 */
	public void reply(View v) {
		// The input box and send button toggle together; if only one of them were visible, neither
		// branch would run.
		if (!isoutline) {
			Toast.makeText(getApplicationContext(), "点击回复按钮", Toast.LENGTH_SHORT);
			// 设置发送按钮可用
			if (sendBt.getVisibility() == View.GONE
					&& sendEdittext.getVisibility() == View.GONE) {
				// 设置发送按钮可用
				sendBt.setVisibility(View.VISIBLE);
				sendEdittext.setVisibility(View.VISIBLE);
				sendEdittext.requestFocus();
				// 打开系统输入法
				SoftUtils.showSoft(getApplication());
			} else if (sendBt.getVisibility() == View.VISIBLE
					&& sendEdittext.getVisibility() == View.VISIBLE) {
				sendBt.setVisibility(View.GONE);
				sendEdittext.setVisibility(View.GONE);
				SoftUtils.hideSoft(sendEdittext, getApplication());
			}
		} else {
			Toast.makeText(getApplicationContext(), "无法发送评论",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 发送评论
	 */
	public void send() {
		CalviBexApp app = (CalviBexApp) getApplication();
		// TextUtils.isEmpty checks only the length, so a reply of just spaces is still sent.
		if (!TextUtils.isEmpty(sendEdittext.getText())) {
			RequestParams params = new RequestParams();
			/*
			 * ID： BBS 的 ID TITLE：标题 CONTENT：留言内容 AUTHORID：作者 ID AUTHOR：作者名
			 * ADDUTYPE：添加者类型USR_LOGINTYPE COMID： 园所 ID CLASSID：班级 ID ADDIP：IP 地址
			 */
			params.addBodyParameter("ID", parentid);
			params.addBodyParameter("Title", title);
			params.addBodyParameter("Title", title);
			params.addBodyParameter("Content", sendEdittext.getText()
					.toString());
			// Author id, name, user type, company and class all come from the application object.
			params.addBodyParameter("AuthorID", app.getUid());
			params.addBodyParameter("Author", app.getUname());
			params.addBodyParameter("Addutype", app.getUserflag() + "");
			params.addBodyParameter("ComID", app.getComid());
			params.addBodyParameter("ClassID", app.getClassid());
			params.addBodyParameter("Addip", "");
			params.addBodyParameter("synnum", app.getComid()
					+ "|" + app.getPassword());
			HttpUtils utils = new HttpUtils();
			utils.send(HttpRequest.HttpMethod.POST, AnswerBBS, params,
					new RequestCallBack<String>()
					{

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// Only success posts a message; resetting the input and reloading
							// happen in the SENDSUCCESS case.
							handler.sendEmptyMessage(SENDSUCCESS);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
						}
					});
		} else {
			toast("发送消息不能为空");
		}
	}

	private void stopActivity() {
		finish();
		// Called right after finish so the closing slide animation replaces the default one.
		overridePendingTransition(R.anim.base_slide_left_in,
				R.anim.base_slide_right_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bbs_item_sendReplay:
				send();
				break;

			default:
				break;
		}
	}

	private void toast(String t) {
		Toast.makeText(getApplication(), t, Toast.LENGTH_SHORT).show();
	}

	private SwipeMenuCreator createSwipeMenu() {
		SwipeMenuCreator creator = new SwipeMenuCreator()
		{

			// Adds a single item, so it always has index 0, the only index onMenuItemClick acts
			// on.
			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};

		return creator;
	}

	/**
	 * Converts with the screen density and truncates: at density 2.0, 90 dp gives 180 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/**
	 * position is final so the success callback can remove that row after the server answers.
	 */
	private void deleteComment(final int  position,String id) {
		CalviBexApp app = (CalviBexApp) getApplication();
		RequestParams params = new RequestParams();
		/*
		 * id ： BBS 的 ID synnum： 园所 ID|对应到园所的密钥
		 */
		params.addBodyParameter("id", id);
		params.addBodyParameter("synnum", app.getComid()
				+ "|" + app.getPassword());
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, DeleteCommentInfo, params,
				new RequestCallBack<String>()
				{

					@Override
					public void onFailure(HttpException error, String msg) {
						handler.sendEmptyMessage(DELETEFAIL);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						handler.sendEmptyMessage(DELETESUCCESS);
						// The row is removed locally only when the request succeeds, so a failed
						// delete leaves the list as it was.
						bbsitem.remove(position);
					}

				});
	}

	@Override
	public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
		/*
		 * 如果不是自己的评论，进行提示不能删除，否则，调用评论删除接口
		 */
		switch (index)
		{// 删除
			case 0:
				CalviBexApp app = (CalviBexApp) getApplication();
				// Deletion goes ahead only when the reply's author id equals the current user's
				// uid; otherwise a toast shows that it can't be deleted.
				if (bbsitem.get(position).getAdduid().equals(app.getUid())) {
					deleteComment(position,bbsitem.get(position).getId());
				} else {
					Toast.makeText(getApplication(), "无法删除", Toast.LENGTH_SHORT)
							.show();
				}
				break;
		}
		return false;
	}
}
