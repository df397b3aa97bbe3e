package com.Calvibex.Teach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.Calvibex.Teach.activitys.ChangePwdActivity;
import com.Calvibex.Teach.activitys.LoginActivity;
import com.Calvibex.Teach.activitys.SettingTextSizeActivity;
import com.Calvibex.Teach.activitys.TableActivity;
import com.Calvibex.Teach.activitys.WelcomeActivity;
import com.Calvibex.Teach.fragments.ContactsFragment;
import com.brivazo.tt.ui.activity.MessageActivity;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ChatTest extends AppTest {

	/** What LoginActivity.setApplication sets for the seeded teacher wangli. */
	private void loggedIn() {
		app.setUid("20001");
		app.setUname("王丽");
		app.setComid("1001");
		app.setPassword("k7f3a9c2");
		app.setClassid("301");
		app.setClassname("大一班");
		app.setSynnum("1001,k7f3a9c2");
		app.createDbUtil();
		app.getSharedPreferences("LoginActivity", 0).edit().putString("username", "wangli").commit();
	}

	/** The main screen with the contacts page on it, once the teachers and classes are loaded. */
	private ContactsFragment contacts() {
		loggedIn();
		TableActivity t = Robolectric.buildActivity(TableActivity.class).setup().get();
		waitFor(() -> app.getTeachers() != null && app.getClasses() != null);
		ContactsFragment f = new ContactsFragment();
		t.getSupportFragmentManager().beginTransaction().add(R.id.tab_content, f).commitNow();
		return f;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void directoryGroupsLeadersTeachersAndClassesAndSearchFindsAChild() {
		ContactsFragment f = contacts();
		ExpandableListView list = (ExpandableListView) f.getView().findViewById(R.id.contacts_expandablelistView);
		ExpandableListAdapter a = list.getExpandableListAdapter();
		assertEquals(3, a.getGroupCount());
		assertEquals("园长(1)", text(a.getGroupView(0, true, null, list), R.id.group_text));
		assertEquals("教师列表(1)", text(a.getGroupView(1, true, null, list), R.id.group_text));
		assertEquals("大一班(3)", text(a.getGroupView(2, true, null, list), R.id.group_text));
		View child = a.getChildView(2, 2, false, null, list);
		assertEquals("陈乐乐", text(child, R.id.child_name));
		assertEquals("139 0000 0003", text(child, R.id.tv_haoma));
		assertEquals(View.VISIBLE, child.findViewById(R.id.unlive).getVisibility());

		type(f.getActivity(), R.id.me_contacts_search, "小");
		ListView found = (ListView) f.getView().findViewById(R.id.searchResultlistview);
		assertEquals(2, found.getAdapter().getCount());
		assertEquals("李小明", text(found.getAdapter().getView(0, null, found), R.id.child_name));
	}

	@Test
	public void callingAContactDialsTheNumberAfterTheConfirmation() {
		ContactsFragment f = contacts();
		ExpandableListView list = (ExpandableListView) f.getView().findViewById(R.id.contacts_expandablelistView);
		View teacher = list.getExpandableListAdapter().getChildView(1, 0, false, null, list);
		assertTrue(teacher.findViewById(R.id.phonebutton).performClick());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("13800000002", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent call = started();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000002", call.getDataString());
	}

	@Test
	public void aRegisteredContactOpensTheImChatAndAnUnregisteredOneIsRefused() {
		ContactsFragment f = contacts();
		ExpandableListView list = (ExpandableListView) f.getView().findViewById(R.id.contacts_expandablelistView);
		f.onChildClick(list, null, 1, 0, 0);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent im = started();
		assertEquals(MessageActivity.class.getName(), im.getComponent().getClassName());
		assertEquals("赵敏", im.getStringExtra(MessageActivity.KEY_NAME));
		assertEquals(20002, im.getIntExtra(MessageActivity.KEY_PEER_ID, 0));

		f.onChildClick(list, null, 2, 0, 0);
		waitFor(() -> "该用户没有注册".equals(toast()));
		assertEquals(null, started());
	}

	@Test
	public void changedPasswordIsCheckedStoredAndThenLogsIn() {
		loggedIn();
		ChangePwdActivity c = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
		click(c, "保存");
		assertEquals("原密码不能为空", toast());
		type(c, R.id.orpwd, "000000");
		type(c, R.id.npwd, "777777");
		type(c, R.id.conpwd, "777777");
		click(c, "保存");
		waitFor(() -> "密码修改失败".equals(toast()));
		assertEquals("123456", server.find("user", "loginid", "wangli").get("password"));

		type(c, R.id.orpwd, "123456");
		click(c, "保存");
		waitFor(() -> "密码修改成功，请重新登陆".equals(toast()));
		Intent login = started();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("changeisShow", false));
		assertEquals("777777", server.find("user", "loginid", "wangli").get("password"));

		LoginActivity l = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		type(l, R.id.username, "wangli");
		type(l, R.id.pwd, "777777");
		click(l, "登录");
		assertEquals(TableActivity.class.getName(), next());
	}

	@Test
	public void chosenChatTextSizeIsKept() {
		SettingTextSizeActivity s = Robolectric.buildActivity(SettingTextSizeActivity.class).setup().get();
		assertTrue(((android.widget.RadioButton) s.findViewById(R.id.textsizenormal)).isChecked());
		s.findViewById(R.id.textsizeBig).performClick();
		assertEquals(20, app.getSharedPreferences("chatSetting", Context.MODE_PRIVATE).getInt("textsize", 0));
		s = Robolectric.buildActivity(SettingTextSizeActivity.class).setup().get();
		assertTrue(((android.widget.RadioButton) s.findViewById(R.id.textsizeBig)).isChecked());
	}

	@Test
	public void pushMessageBecomesANotificationThatOpensTheApp() {
		loggedIn();
		String payload = "[{\"sid\":\"20002\",\"st\":\"2024-05-03 10:00:00\",\"sn\":\"赵敏\",\"sc\":\"明天开会\",\"imgurl\":\"\",\"group\":\"2\",\"type\":\"text\"}]";
		app.sendBroadcast(new Intent("com.igexin.sdk.action.YOUR_GETUI_APP_ID").putExtra("action", 10001)
				.putExtra("payload", payload.getBytes(StandardCharsets.UTF_8)));
		waitFor(() -> !shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(WelcomeActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getIntExtra("touchuan", 0));
		assertTrue(new java.io.File(app.getFilesDir(), "outline.txt").exists());

		Robolectric.buildActivity(WelcomeActivity.class, open).setup();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertEquals(LoginActivity.class.getName(), next());
	}
}
