/*
 * Main tabbed screen. Each of the four bottom tabs is backed by a fragment that is created on
 * first use and afterwards only hidden or shown. On start it registers a receiver for tab-bar
 * visibility, the new-dynamic marker and logout, stores an avatar size on the application object,
 * and sends background requests whose JSON results become lists on the application object for
 * other screens. Fragments hand in Handlers through dhandler, gethandler and chandler; the
 * activity messages them when a tab is re-tapped, when tabs switch, or when a detail screen
 * reports a change. A static instance exposes the live activity.
 */
package com.Calvibex.Teach.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;

import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.R;
import com.Calvibex.Teach.entrys.LeaderDirectoriesEntry;
import com.Calvibex.Teach.entrys.LeaderDirectoriesEntryDB;
import com.Calvibex.Teach.entrys.MultipleClassEntry;
import com.Calvibex.Teach.entrys.MultipleClassEntryCheck;
import com.Calvibex.Teach.entrys.Teacher;
import com.Calvibex.Teach.fragments.ChatContactFragment;
import com.Calvibex.Teach.fragments.ChildHappyFragment;
import com.Calvibex.Teach.fragments.DynamicFragment;
import com.Calvibex.Teach.fragments.Indext2Fragment;
import com.Calvibex.Teach.MyConstant;
import com.Calvibex.Teach.utils.DisplayUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面：底部四个标签（首页、消息、圈圈、孩子动态），启动时预先加载教师和班级通讯录、今天的考勤名单。
 */
public class TableActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this activity, so
	 * destroying an older instance does not wipe a newer one.
	 */
	private static TableActivity instance;
	/** 消息标签建的环信会话列表（EaseChatContactsFragmentMy） */
	public Fragment easeChatContactsFragmentMy;
	/** 底部标签栏 */
	public LinearLayout mLayoutTab;
	private View unreadLabel, dynamicNew;
	/**
	 * Tab view ids in tab order; an id's position in this array is the tab index used by
	 * fragments, current and createTab.
	 */
	private final int[] tabIds = { R.id.tab_index, R.id.tab_chat, R.id.tab_dynamic, R.id.tab_childhappy };
	/**
	 * Holds one lazily created fragment per tab index, kept for the activity's lifetime.
	 */
	private final Fragment[] fragments = new Fragment[tabIds.length];
	/**
	 * -1 means no tab has been shown yet, so the first showTab call has nothing to hide.
	 */
	private int current = -1;
	/**
	 * Handlers registered by fragments; each is null until registered, and every send checks for
	 * null first.
	 */
	private Handler dynamicHandler, dynamicPopHandler, childHappyHandler;

	/**
	 * Handles the four custom actions registered in onCreate; any other action does nothing.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("hidetopandbottom".equals(action)) {
				mLayoutTab.setVisibility(View.GONE);
			} else if ("showtopandbottom".equals(action)) {
				mLayoutTab.setVisibility(View.VISIBLE);
			} else if ("youhavenewdynamic".equals(action)) {
				dynamicNew.setVisibility(View.VISIBLE);
			} else if ("unlogin".equals(action)) {
				// A logout broadcast closes the main screen.
				finish();
			}
		}
	};

	public static TableActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_table);
		getActionBar().hide();
		mLayoutTab = (LinearLayout) findViewById(R.id.layout_tab);
		unreadLabel = findViewById(R.id.unread_msg_number);
		dynamicNew = findViewById(R.id.dynamic_new);
		// All four tabs share one listener; onClick works out the tab from the view id.
		for (int id : tabIds) {
			findViewById(id).setOnClickListener(this);
		}
		IntentFilter filter = new IntentFilter("hidetopandbottom");
		filter.addAction("showtopandbottom");
		filter.addAction("youhavenewdynamic");
		filter.addAction("unlogin");
		// Registered here and unregistered in onDestroy, so the two calls must stay paired.
		registerReceiver(receiver, filter);
		// 头像边长（聊天、动态详情里的头像用它，图片用两倍）
		((CalviBexApp) getApplication()).sethWidth(DisplayUtil.dip2px(40, getResources().getDisplayMetrics().density));
		// The first tab is shown before preload, so the UI appears while the requests are still
		// running.
		showTab(0);
		preload();
	}

	/** 预先加载园长通讯录、教师和班级，通讯录等页面直接使用 */
	private void preload() {
		CalviBexApp app = (CalviBexApp) getApplication();
		String synnum = app.getComid() + "|" + app.getPassword();
		// Plain Handler with no callback: the what=1 messages from loadfromnet arrive, but nothing
		// acts on them.
		Handler none = new Handler();
		// The five requests run in parallel with no ordering, and each stores its own result, so
		// screens reading the app lists may find them filled at different times.
		RequestParams leader = new RequestParams();
		leader.addBodyParameter("uid", app.getUid());
		leader.addBodyParameter("comid", app.getComid());
		leader.addBodyParameter("synnum", synnum);
		loadfromnet(app, leader, MyConstant.GetLeaderDirectories, "", none);
		RequestParams teacher = new RequestParams();
		teacher.addBodyParameter("comid", app.getComid());
		teacher.addBodyParameter("synnum", synnum);
		loadfromnet(app, teacher, MyConstant.GetTeacherByT, "", none);
		RequestParams student = new RequestParams();
		student.addBodyParameter("uid", app.getUid());
		student.addBodyParameter("comid", app.getComid());
		student.addBodyParameter("synnum", synnum);
		loadfromnet(app, student, MyConstant.GetClassBabyByTeacher, "", none);
		// 今天的入园（am）、离园（pm）名单，点名页面从 app 里读
		for (String type : new String[] { "am", "pm" }) {
			RequestParams check = new RequestParams();
			check.addBodyParameter("comid", app.getComid());
			check.addBodyParameter("uid", app.getUid());
			check.addBodyParameter("type", type);
			check.addBodyParameter("synnum", synnum);
			// type decides which of the two attendance lists this result is stored in.
			loadfromnet(app, check, MyConstant.GetBabyKaoQinByDay0917, type, none);
		}
	}

	/**
	 * 请求url，把结果存进app（园长通讯录、教师、班级、考勤名单），成功失败都给h发一次what=1；
	 * type 是考勤名单的类型 am/pm，其它请求传 ""
	 */
	public void loadfromnet(final CalviBexApp app, RequestParams params, final String url, final String type, final Handler h) {
		// The response body is treated as text with a JSON array somewhere inside it; the text
		// from the first "[" to the last "]" is what gets parsed.
		new HttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				if (result.indexOf("[") != -1) {
					// For example, a result of {"data":[{...},{...}]} yields [{...},{...}].
					String json = result.substring(result.indexOf("["), result.lastIndexOf("]") + 1);
					Gson gson = new Gson();
					// The endpoint is recognised by URL suffix, so the URL constants must end with
					// these exact names. For any other URL the brackets are still cut out, but
					// nothing is stored.
					if (url.endsWith("GetLeaderDirectories")) {
						List<LeaderDirectoriesEntry> list = gson.fromJson(json, new TypeToken<List<LeaderDirectoriesEntry>>() {}.getType());
						app.LeaderDirectories = list;
						// Cleared before refilling so repeated loads do not duplicate rows. It
						// gets one row per child, with the class id and name copied from the
						// parent class entry.
						app.LeaderDirectoriesDB.clear();
						for (LeaderDirectoriesEntry entry : list) {
							for (LeaderDirectoriesEntry.inner baby : entry.classbaby) {
								LeaderDirectoriesEntryDB row = new LeaderDirectoriesEntryDB();
								row.classid = entry.classid;
								row.classname = entry.classname;
								row.fmobile = baby.fmobile;
								row.uid = baby.uid;
								row.babyname = baby.babyname;
								row.imageurl = baby.imageurl;
								row.powerid = baby.powerid;
								row.sex = baby.sex;
								row.n_id = baby.n_id;
								row.jh = baby.jh;
								app.LeaderDirectoriesDB.add(row);
							}
						}
					} else if (url.endsWith("GetTeacherByT")) {
						ArrayList<Teacher> teachers = gson.fromJson(json, new TypeToken<ArrayList<Teacher>>() {}.getType());
						app.setTeachers(teachers);
					} else if (url.endsWith("GetClassBabyByTeacher")) {
						ArrayList<MultipleClassEntry> classes = gson.fromJson(json, new TypeToken<ArrayList<MultipleClassEntry>>() {}.getType());
						app.setClasses(classes);
					} else if (url.endsWith("GetBabyKaoQinByDay0917")) {
						ArrayList<MultipleClassEntryCheck> check = gson.fromJson(json, new TypeToken<ArrayList<MultipleClassEntryCheck>>() {}.getType());
						// Any type other than "pm", including "am", fills the first check list.
						if ("pm".equals(type)) {
							app.setCheckClasses2(check);
						} else {
							app.setCheckClasses(check);
						}
					}
				}
				// h is notified once the result is stored, and also when no array was found in the
				// body.
				h.sendEmptyMessage(1);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A failure leaves the earlier app data as it was and still notifies h.
				h.sendEmptyMessage(1);
			}
		});
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < tabIds.length; i++) {
			if (tabIds[i] == v.getId()) {
				// Only tabs 2 and 3 react to a re-tap, sending what=100 and what=200 to their
				// registered handlers; tabs 0 and 1 ignore it.
				if (i == current) {
					// 再点当前标签：刷新
					if (i == 2 && dynamicHandler != null) {
						dynamicHandler.sendEmptyMessage(100);
					} else if (i == 3 && childHappyHandler != null) {
						childHappyHandler.sendEmptyMessage(200);
					}
				} else {
					showTab(i);
				}
			}
		}
	}

	private void showTab(int index) {
		// While CalviBexApp.ispop is set, every tab switch first sends what=103 to the dynamic pop
		// handler.
		if (CalviBexApp.ispop && dynamicPopHandler != null) {
			dynamicPopHandler.sendEmptyMessage(103);
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Hiding and showing within one transaction keeps every created fragment alive, so each
		// tab keeps its state across switches.
		if (current >= 0 && fragments[current] != null) {
			ft.hide(fragments[current]);
		}
		if (fragments[index] == null) {
			fragments[index] = createTab(index);
			// createTab returns null only for an index outside 0..3; then nothing is added, but
			// current still moves to that index.
			if (fragments[index] != null) {
				ft.add(R.id.tab_content, fragments[index]);
			}
		} else {
			ft.show(fragments[index]);
		}
		ft.commit();
		for (int i = 0; i < tabIds.length; i++) {
			// The selected state drives the tab highlight, and only the tab at index is selected.
			findViewById(tabIds[i]).setSelected(i == index);
		}
		current = index;
	}

	/** 各标签的页面 */
	private Fragment createTab(int index) {
		switch (index) {
		case 0:
			return new Indext2Fragment();
		case 1:
			return new ChatContactFragment();
		case 2:
			return new DynamicFragment();
		case 3:
			return new ChildHappyFragment();
		default:
			return null;
		}
	}

	/** 刷新消息标签上的未读数 */
	public void updateUnreadLabel() {
		// Uses the unread message count reported by the chat SDK; only the badge's visibility
		// changes here, not any number text.
		int count = com.hyphenate.chat.EMClient.getInstance().chatManager().getUnreadMessageCount();
		unreadLabel.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
	}

	/** 圈圈刷新后隐藏“新动态”标记 */
	public void setvisibility() {
		dynamicNew.setVisibility(View.GONE);
	}

	/**
	 * Registers the dynamic tab's refresh handler, which receives what=100 on a re-tap or a
	 * changed detail result.
	 */
	public void dhandler(Handler handler) {
		dynamicHandler = handler;
	}

	/**
	 * Registers the handler that receives what=103 from showTab while ispop is set.
	 */
	public void gethandler(Handler handler) {
		dynamicPopHandler = handler;
	}

	/**
	 * Registers the child tab's refresh handler, which receives what=200 on a re-tap.
	 */
	public void chandler(Handler handler) {
		childHappyHandler = handler;
	}

	/** 动态详情（requestCode 1）有改动时回 5：像再点圈圈标签一样刷新 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == 5 && dynamicHandler != null) {
			dynamicHandler.sendEmptyMessage(100);
		}
	}

	@Override
	protected void onDestroy() {
		// Balances the single registerReceiver call made in onCreate.
		unregisterReceiver(receiver);
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
