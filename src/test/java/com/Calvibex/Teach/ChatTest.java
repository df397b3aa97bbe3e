/*
 * Robolectric tests of the teacher app's chat features against the test server from AppTest. They
 * cover the contacts directory and its search, calling a contact and opening IM chats, changing
 * the password, the chat text size, push messages turned into notifications, one-to-one and group
 * chat through a local socket relay, and paged chat history. The helpers log in the seeded teacher
 * and open the contacts page once data has loaded. They also fake a pull-to-refresh and act as a
 * second relay user over a plain socket, reading its replies until an expected marker appears.
 */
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
import com.Calvibex.Teach.activitys.ChatActivity;
import com.Calvibex.Teach.activitys.ChatHistoryActivity;
import com.Calvibex.Teach.activitys.GroupChatActivity1;
import com.Calvibex.Teach.activitys.GroupNoticeActivity;
import com.Calvibex.Teach.fragments.ChatContactFragment;
import com.Calvibex.Teach.fragments.ContactsFragment;
import com.Calvibex.Teach.socket.Const;
import com.Calvibex.Teach.socket.GroupTCPClient;
import com.brivazo.tt.ui.activity.MessageActivity;

import android.support.v4.app.Fragment;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ChatTest extends AppTest {

	/** What LoginActivity.setApplication sets for the seeded teacher wangli. */
	private void loggedIn() {
		logIn("wangli");
		app.getSharedPreferences("LoginActivity", 0).edit().putString("username", "wangli").commit();
	}

	/** The main screen's chat tab on its contacts page, once the teachers and classes are loaded. */
	private ContactsFragment contacts() {
		loggedIn();
		TableActivity t = Robolectric.buildActivity(TableActivity.class).setup().get();
		// Teachers and classes load in the background after setup, so the tabs are clicked only
		// once both are non-null.
		waitFor(() -> app.getTeachers() != null && app.getClasses() != null);
		click(t, R.id.tab_chat);
		click(t, R.id.contact1);
		// The chat tab is taken as the second fragment of the activity; the cast fails if the
		// fragment order changes.
		ChatContactFragment tab = (ChatContactFragment) t.getSupportFragmentManager().getFragments().get(1);
		for (Fragment f : tab.getChildFragmentManager().getFragments()) {
			if (f instanceof ContactsFragment && f.isVisible()) {
				return (ContactsFragment) f;
			}
		}
		throw new AssertionError("no contacts page");
	}

	/** What a pull on the list does: the refresh the screen set on it (the pull's own animation never ends under the test looper). */
	private static void pullDown(View ptr) throws Exception {
		// Reads the library's private handler field by reflection; a renamed field makes this
		// throw NoSuchFieldException.
		java.lang.reflect.Field f = PtrFrameLayout.class.getDeclaredField("mPtrHandler");
		f.setAccessible(true);
		((in.srain.cube.views.ptr.PtrHandler) f.get(ptr)).onRefreshBegin((PtrFrameLayout) ptr);
	}

	/** A second user of the relay (a plain socket): logs in on the chat port, or speaks first on the group port. */
	private static Socket peer(int port, String hello) throws Exception {
		Socket p = new Socket("127.0.0.1", port);
		// A ten-second read timeout makes a missing reply fail the test instead of hanging it.
		p.setSoTimeout(10000);
		p.getOutputStream().write(hello.getBytes(StandardCharsets.UTF_8));
		// Returns only after the relay acknowledges the hello with "send: ok".
		assertTrue(read(p, "send: ok").contains("send: ok"));
		return p;
	}

	/** Reads from the socket until the text contains what. */
	private static String read(Socket p, String what) throws Exception {
		StringBuilder got = new StringBuilder();
		byte[] buf = new byte[4096];
		// A reply can come in several reads, so chunks are appended until the marker appears; a
		// closed stream (n of -1) fails with the text gathered so far.
		while (!got.toString().contains(what)) {
			int n = p.getInputStream().read(buf);
			assertTrue("closed, got " + got, n > 0);
			got.append(new String(buf, 0, n, StandardCharsets.UTF_8));
		}
		return got.toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void directoryGroupsLeadersTeachersAndClassesAndSearchFindsAChild() {
		ContactsFragment f = contacts();
		ExpandableListView list = (ExpandableListView) f.getView().findViewById(R.id.contacts_expandablelistView);
		ExpandableListAdapter a = list.getExpandableListAdapter();
		// The groups are leaders, the teacher list and one group per class, each label ending in
		// its member count.
		assertEquals(3, a.getGroupCount());
		assertEquals("园长(1)", text(a.getGroupView(0, true, null, list), R.id.group_text));
		assertEquals("教师列表(1)", text(a.getGroupView(1, true, null, list), R.id.group_text));
		assertEquals("大一班(3)", text(a.getGroupView(2, true, null, list), R.id.group_text));
		// Child 2 of group 2 is the third child of the first class.
		View child = a.getChildView(2, 2, false, null, list);
		assertEquals("陈乐乐", text(child, R.id.child_name));
		assertEquals("139 0000 0003", text(child, R.id.tv_haoma));
		assertEquals(View.VISIBLE, child.findViewById(R.id.unlive).getVisibility());

		// Typing one character filters the directory into a separate result list; here two
		// children match.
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
		// performClick returns true only when a click listener is set on the phone button.
		assertTrue(teacher.findViewById(R.id.phonebutton).performClick());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("13800000002", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles the main looper so work posted by the confirmation runs before the started intent
		// is checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent call = started();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000002", call.getDataString());
	}

	@Test
	public void theOpenedContactsAreRegisteredInTheImAndTheirRowsOpenTheImChat() {
		ContactsFragment f = contacts();
		ExpandableListView list = (ExpandableListView) f.getView().findViewById(R.id.contacts_expandablelistView);
		// Calls the fragment's click handler directly for row 0 of the teacher group; the IM
		// screen gets the contact's name and numeric peer id.
		f.onChildClick(list, null, 1, 0, 0);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent im = started();
		assertEquals(MessageActivity.class.getName(), im.getComponent().getClassName());
		assertEquals("赵敏", im.getStringExtra(MessageActivity.KEY_NAME));
		assertEquals(20002, im.getIntExtra(MessageActivity.KEY_PEER_ID, 0));

		// Contacts are registered in the server's im_user table in the background, so the class
		// child with id 30001 is awaited before its row is clicked.
		waitFor(() -> server.find("im_user", "user_name", "30001") != null);
		assertEquals("李小明", server.find("im_user", "user_name", "30001").get("nick"));
		f.onChildClick(list, null, 2, 0, 0);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(30001, started().getIntExtra(MessageActivity.KEY_PEER_ID, 0));
	}

	@Test
	public void changedPasswordIsCheckedStoredAndThenLogsIn() {
		loggedIn();
		ChangePwdActivity c = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
		// Saving with no original password is refused before any request, so the toast is checked
		// at once.
		click(c, "保存");
		assertEquals("原密码不能为空", toast());
		type(c, R.id.orpwd, "000000");
		type(c, R.id.npwd, "777777");
		type(c, R.id.conpwd, "777777");
		click(c, "保存");
		waitFor(() -> "密码修改失败".equals(toast()));
		// A wrong original password leaves the stored password unchanged.
		assertEquals("123456", server.find("user", "loginid", "wangli").get("password"));

		type(c, R.id.orpwd, "123456");
		click(c, "保存");
		waitFor(() -> "密码修改成功，请重新登陆".equals(toast()));
		Intent login = started();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("changeisShow", false));
		assertEquals("777777", server.find("user", "loginid", "wangli").get("password"));

		// The returned intent is used to build the login screen, and the new password reaches the
		// main screen.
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
		// The big size is stored as 20 in the chatSetting preferences, and a fresh screen shows it
		// checked again.
		s.findViewById(R.id.textsizeBig).performClick();
		assertEquals(20, app.getSharedPreferences("chatSetting", Context.MODE_PRIVATE).getInt("textsize", 0));
		s = Robolectric.buildActivity(SettingTextSizeActivity.class).setup().get();
		assertTrue(((android.widget.RadioButton) s.findViewById(R.id.textsizeBig)).isChecked());
	}

	@Test
	public void pushMessageBecomesANotificationThatOpensTheApp() {
		loggedIn();
		String payload = "[{\"sid\":\"20002\",\"st\":\"2024-05-03 10:00:00\",\"sn\":\"赵敏\",\"sc\":\"明天开会\",\"imgurl\":\"\",\"group\":\"2\",\"type\":\"text\"}]";
		// Imitates a push delivery: action 10001 with the JSON payload as bytes, carrying one text
		// message from user 20002.
		app.sendBroadcast(new Intent("com.igexin.sdk.action.YOUR_GETUI_APP_ID").putExtra("action", 10001)
				.putExtra("payload", payload.getBytes(StandardCharsets.UTF_8)));
		waitFor(() -> !shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(WelcomeActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getIntExtra("touchuan", 0));
		// The received message is also written to outline.txt in the app's files directory.
		assertTrue(new java.io.File(app.getFilesDir(), "outline.txt").exists());

		Robolectric.buildActivity(WelcomeActivity.class, open).setup();
		// Two seconds of looper time let the welcome screen's delayed start run; it leads to the
		// login screen.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertEquals(LoginActivity.class.getName(), next());
	}

	@Test
	public void oneToOneChatGoesThroughTheRelayBothWays() throws Exception {
		loggedIn();
		// The peer logs in on the one-to-one chat port as user 20002 before the chat screen opens.
		Socket zhao = peer(Const.SOCKET_PORT, "sid:20002sn:赵敏rid:110rn:服务器c:logintoken:type:");
		ChatActivity c = Robolectric.buildActivity(ChatActivity.class,
				new Intent().putExtra("rid", "20002").putExtra("rn", "赵敏")).setup().get();
		type(c, R.id.chat_edit_edittext, "你好");
		click(c, R.id.chat_send);
		String got = read(zhao, "type:text");
		// The relay forwards the text with the sender's id, name and content fields, and the
		// server stores it in slms addressed to 20002.
		assertTrue(got, got.contains("sid:20001sn:王丽sc:你好st:"));
		assertEquals("20002", server.find("slms", "scontent", "你好").get("rid"));

		zhao.getOutputStream().write("sid:20002sn:赵敏rid:20001rn:王丽c:收到token:type:textcomid:1001".getBytes(StandardCharsets.UTF_8));
		ListView list = (ListView) c.findViewById(R.id.chat_contentlist);
		// The peer's reply appears as the second row, after the sent one.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("收到", text(list.getAdapter().getView(1, null, list), R.id.other_text));
		// The server row for the reply is expected to become delivered ("1").
		waitFor(() -> "1".equals(server.find("slms", "scontent", "收到").get("delivered")));
		// 500 copies of a three-byte character make 1500 UTF-8 bytes, more than one 1024-byte read
		// by SocketThreadManager's reader, so the row must still show the whole text.
		String longText = new String(new char[500]).replace('\0', '长');
		zhao.getOutputStream().write(("sid:20002sn:赵敏rid:20001rn:王丽c:" + longText + "token:type:textcomid:1001").getBytes(StandardCharsets.UTF_8));
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals(longText, text(list.getAdapter().getView(2, null, list), R.id.other_text));
		zhao.close();

		// The history button opens the paged history screen.
		click(c, R.id.history);
		assertEquals(ChatHistoryActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void chatHistoryPagesBackToTheOldestMessage() throws Exception {
		loggedIn();
		ChatHistoryActivity h = Robolectric.buildActivity(ChatHistoryActivity.class, new Intent().putExtra("rid", "20002")).setup().get();
		ListView list = (ListView) h.findViewById(R.id.chat_contentlist);
		// The first page holds the ten newest of twelve messages, oldest first; a pull loads the
		// two older ones, and a second pull finds none left.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
		assertEquals("第3条", text(list.getAdapter().getView(0, null, list), R.id.send_chat_text));
		assertEquals("第12条", text(list.getAdapter().getView(9, null, list), R.id.other_text));
		pullDown(h.findViewById(R.id.chat_refreshtextframelayout));
		waitFor(() -> list.getAdapter().getCount() == 12);
		assertEquals("第1条", text(list.getAdapter().getView(0, null, list), R.id.send_chat_text));
		pullDown(h.findViewById(R.id.chat_refreshtextframelayout));
		waitFor(() -> "没有更多数据了".equals(toast()));
	}

	@Test
	public void groupMessageReachesTheOtherMembersThroughTheRelay() throws Exception {
		loggedIn();
		GroupNoticeActivity g = Robolectric.buildActivity(GroupNoticeActivity.class).setup().get();
		ListView groups = (ListView) g.findViewById(R.id.list_group);
		waitFor(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 2);
		// The teacher group is the second of two groups and opens the group chat with q_id 2.
		assertEquals("教师群", text(groups.getAdapter().getView(1, null, groups), R.id.chatlits_name));
		groups.performItemClick(null, 1, 0);
		Intent open = started();
		assertEquals(GroupChatActivity1.class.getName(), open.getComponent().getClassName());
		assertEquals("2", open.getStringExtra("q_id"));

		Socket zhao = peer(CalviBexApp.SOCKET_PORT2, "sid:20002sn:赵敏c:大家好q_id:2type:textrandom:1");
		GroupChatActivity1 c = Robolectric.buildActivity(GroupChatActivity1.class, open).setup().get();
		// Sending waits until the group client reports a connection and isOutService2 is false.
		waitFor(() -> GroupTCPClient.instance().isConnect() && !app.isOutService2());
		type(c, R.id.chat_edit_edittext, "收到");
		click(c, R.id.chat_send);
		String got = read(zhao, "type:text");
		assertTrue(got, got.contains("sid:20001sn:王丽sc:收到st:") && got.contains("q_id:2"));
		// The server stores the group message with its q_id.
		assertEquals("2", server.find("group_msg", "content", "收到").get("q_id"));
		String longText = new String(new char[500]).replace('\0', '长');
		zhao.getOutputStream().write(("sid:20002sn:赵敏c:" + longText + "q_id:2type:textrandom:2").getBytes(StandardCharsets.UTF_8));
		// Group messages arrive as app broadcasts carrying response2; String.valueOf turns a
		// missing extra into "null" instead of throwing.
		waitFor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> String.valueOf(i.getStringExtra("response2")).contains("sc:" + longText + "st:")));
		zhao.close();
	}
}
