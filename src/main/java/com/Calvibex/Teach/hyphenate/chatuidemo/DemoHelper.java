/*
 * Initialises the Hyphenate client and EaseUI with one shared options object, then registers a
 * profile provider that turns a chat user name into a display name and avatar. Names are looked up
 * by uid in the app's in-memory teacher list first, then among the children of every class. The
 * singleton itself keeps no lookup state; each call reads the app's current lists.
 */
package com.Calvibex.Teach.hyphenate.chatuidemo;

import android.content.Context;
import android.text.TextUtils;

import com.Calvibex.Teach.CalviBexApp;
import com.Calvibex.Teach.entrys.Classmate;
import com.Calvibex.Teach.entrys.MultipleClassEntry;
import com.Calvibex.Teach.entrys.Teacher;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;

/**
 * 环信初始化，set up once from CalviBexApp.onCreate, the way CalviBexApp.initEaseChat_bak does.
 */
public class DemoHelper {

	private static DemoHelper instance = null;

	private DemoHelper() {
	}

	public synchronized static DemoHelper getInstance() {
		if (instance == null) {
			instance = new DemoHelper();
		}
		return instance;
	}

	public void init(Context context) {
		EMOptions options = new EMOptions();
		// 添加好友时需要验证
		options.setAcceptInvitationAlways(false);
		EMClient.getInstance().init(context, options);
		EMClient.getInstance().setDebugMode(true);
		// The profile provider is registered only here, so EaseUI cannot resolve names before init
		// has run.
		EaseUI.getInstance().init(context, options);

		EaseUI easeUi = EaseUI.getInstance();
		easeUi.setUserProfileProvider(new EaseUI.EaseUserProfileProvider() {

			@Override
			public EaseUser getUser(String username) {
				return getUserInfo(username);
			}
		});
	}

	/**
	 * Looks the user up by uid among the teachers, then the children of every class; the name
	 * falls back to the user name when neither list has it.
	 */
	private EaseUser getUserInfo(String username) {
		EaseUser user = new EaseUser(username);
		String name = "";
		String imageUrl = "";
		CalviBexApp app = CalviBexApp.getInstance();
		if (app.getTeachers() != null) {
			for (Teacher tea : app.getTeachers()) {
				if (username.equals(tea.getUid())) {
					name = tea.getTruename();
					imageUrl = tea.getImageurl();
					break;
				}
			}
		}
		// The class search runs whenever the teacher loop left name empty, which includes a
		// matched teacher whose truename is empty.
		if (TextUtils.isEmpty(name) && app.getClasses() != null) {
			for (MultipleClassEntry classes : app.getClasses()) {
				for (Classmate cla : classes.getClassbaby()) {
					if (username.equals(cla.getUid())) {
						name = cla.getBabyname();
						imageUrl = cla.getImageurl();
						break;
					}
				}
				// Leaves the outer loop once a child matched, since the inner break only exits the
				// current class.
				if (!TextUtils.isEmpty(name)) {
					break;
				}
			}
		}
		// For example, an unknown user "abc" gets the nickname "abc" and an empty avatar string.
		name = TextUtils.isEmpty(name) ? username : name;
		user.setNickname(name);
		user.setAvatar(imageUrl);
		return user;
	}

	/** 环信当前登录的用户名 */
	public String getCurrentUsernName() {
		return EMClient.getInstance().getCurrentUser();
	}
}
