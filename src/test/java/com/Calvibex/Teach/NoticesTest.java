/*
 * Robolectric tests of notices as the seeded teacher. They cover writing a notice, choosing
 * children and sending it, the inbox with delete, the messages tab fed by the polling calls, and
 * who has read a sent notice. They also cover card notices with photos, paged history, publishing
 * class news, the required fields, and refresh and teardown cases on empty lists. Each test logs
 * in first. Lists load in the background, so tests wait on their row counts, which leave out
 * footer views.
 */
package com.Calvibex.Teach;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.Calvibex.Teach.activitys.AttributeActivity2;
import com.Calvibex.Teach.activitys.CardNoticeActivityNew;
import com.Calvibex.Teach.activitys.DetailPublishInfo;
import com.Calvibex.Teach.activitys.MonthNoticeActivity;
import com.Calvibex.Teach.activitys.NoticeActivity;
import com.Calvibex.Teach.activitys.NoticeActivityNew;
import com.Calvibex.Teach.activitys.NoticeActivityNew2;
import com.Calvibex.Teach.activitys.NoticeItemActivity;
import com.Calvibex.Teach.activitys.PublishInfoActivity;
import com.Calvibex.Teach.activitys.SendNoticeActivity;
import com.Calvibex.Teach.activitys.SendNoticeTypeActivity;
import com.Calvibex.Teach.activitys.ShowImageActivity;
import com.Calvibex.Teach.activitys.TableActivity;
import com.Calvibex.Teach.fragments.SendBoxFragment;
import com.Calvibex.Teach.utils.PushUtil;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class NoticesTest extends AppTest {

	@Before
	public void loggedIn() {
		logIn("wangli");
	}

	/**
	 * Checks that the intent targets the expected screen before building it from that intent, so a
	 * wrong screen fails at this assertion.
	 */
	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The text of a view in row i of a list. */
	private static String row(ListView list, int i, int id) {
		// Passes no recycled view, so the adapter builds the row for position i.
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
	}

	/** Opens a list screen and waits until it shows count rows. */
	private static ListView listOf(Class<? extends Activity> type, int count) {
		ListView list = (ListView) Robolectric.buildActivity(type).setup().get().findViewById(R.id.noticelistview);
		waitFor(() -> rows(list) == count);
		return list;
	}

	private static int rows(ListView list) {
		// Footer views count in the adapter, so they are subtracted; a list with one footer and
		// ten notices gives 10.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	@Test
	public void noticeSentToChosenChildrenLandsInTheirInboxesAndTheSentBox() {
		// The main screen is built first so the classes the chooser lists are loaded.
		Robolectric.buildActivity(TableActivity.class).setup();
		waitFor(() -> app.getClasses() != null);
		PublishInfoActivity publish = Robolectric.buildActivity(PublishInfoActivity.class).setup().get();
		click(publish, R.id.notices);
		Intent toWrite = started();
		SendNoticeActivity write = open(SendNoticeActivity.class, toWrite);
		type(write, R.id.sendnotice_title, "家长会");
		type(write, R.id.sendnotice_content, "周六上午九点开家长会");
		click(write, R.id.done);
		Intent toChoose = started();
		SendNoticeTypeActivity choose = open(SendNoticeTypeActivity.class, toChoose);
		ExpandableListView classes = (ExpandableListView) choose.findViewById(R.id.sendnoticetype_classlist);
		classes.expandGroup(0);
		// After expanding group 0, flat position 0 is its header, so positions 1 and 2 pick its
		// first two children.
		classes.performItemClick(null, 1, 0);
		classes.performItemClick(null, 2, 0);
		click(choose, R.id.done);
		assertEquals("30001,30002", shadowOf(choose).getResultIntent().getStringExtra("idList"));

		// Results are handed back by hand, each screen's result going to the screen that started
		// it: first chooser to writer, then writer to publish screen.
		shadowOf(write).receiveResult(toChoose, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
		waitFor(write::isFinishing);
		shadowOf(publish).receiveResult(toWrite, shadowOf(write).getResultCode(), shadowOf(write).getResultIntent());
		assertEquals("发送成功", toast());
		for (String child : new String[] { "30001", "30002" }) {
			Map<String, String> n = server.find("notice", "rid", child, "nid", "2");
			// Each chosen child gets its own row; the content joins title and body with "|", and
			// the body gains the school tag in brackets.
			assertEquals("家长会|[阳光幼儿园]周六上午九点开家长会", n.get("scontent"));
		}
		// The child left unchosen gets nothing.
		assertNull(server.find("notice", "rid", "30003", "nid", "2"));

		ListView list = listOf(NoticeActivity.class, 2);
		assertEquals("通知：家长会", row(list, 0, R.id.notice_title));
		assertEquals("[阳光幼儿园]周六上午九点开家长会", row(list, 0, R.id.notice_content));
		// The new notice has not been read yet.
		assertEquals("阅读  0次", row(list, 0, R.id.notice_scan));
	}

	@Test
	public void inboxShowsReceivedNoticesNewestFirstAndOneIsDeleted() {
		ListView list = listOf(NoticeActivityNew.class, 2);
		assertEquals("消防演练", row(list, 0, R.id.notice_title));
		assertEquals("发布人  园务办公室", row(list, 0, R.id.notice_author));
		// Times show as two-digit year, month and day, a line break, then hours, minutes and
		// seconds.
		assertEquals("26-11-30\n16:20:00", row(list, 0, R.id.notice_time));

		// A long press asks for confirmation; idling the looper lets the delete and refresh
		// finish.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals(1, rows(list));
		assertEquals("开学通知", row(list, 0, R.id.notice_title));
	}

	@Test
	public void messagesTabShowsThePolledNoticesAndLeadsToTheInbox() {
		// what the background service polls every 30 seconds
		String synnum = app.getComid() + "|" + app.getPassword();
		// synnum is the company id and password joined with "|", and both polls share it.
		PushUtil.getNotices(app.getComid(), app.getUid(), app.getClassid(), new Handler(), app.db, app, synnum);
		PushUtil.getCardNotices(app.getComid(), app.getUid(), app.getClassid(), new Handler(), app.db, app, synnum);
		// Polling is done once the server shows notices 2 and 4 as read.
		waitFor(() -> "1".equals(server.find("notice", "id", "2").get("readflag")) && "1".equals(server.find("notice", "id", "4").get("readflag")));
		TableActivity t = Robolectric.buildActivity(TableActivity.class).setup().get();
		click(t, R.id.tab_chat);
		ListView helpers = (ListView) t.findViewById(R.id.chat_list);
		// Each helper row is checked as name, last message and unread count joined by spaces.
		assertEquals("通知助手 周三上午十点全园消防演练 1", row(helpers, 0, R.id.chatlits_name) + " " + row(helpers, 0, R.id.chatlist_lastinfo) + " "
				+ row(helpers, 0, R.id.chatlist_littlecurcle));
		assertEquals("接送助手 张小红 08:11 入园 2", row(helpers, 1, R.id.chatlits_name) + " " + row(helpers, 1, R.id.chatlist_lastinfo) + " "
				+ row(helpers, 1, R.id.chatlist_littlecurcle));
		helpers.performItemClick(null, 0, 0);
		ListView inbox = (ListView) open(NoticeActivityNew2.class, started()).findViewById(R.id.noticelistview);
		assertEquals(1, rows(inbox));
		assertEquals("消防演练", row(inbox, 0, R.id.notice_title));
	}

	@Test
	public void sentNoticeDetailShowsWhoHasReadIt() {
		FragmentActivity box = Robolectric.buildActivity(NoticeActivityNew2.class).setup().get();
		click(box, R.id.contact1);
		// The sent box is found among the activity's fragments after its tab is clicked; the copy
		// in sent keeps the lambda's capture effectively final.
		ListView list = null;
		for (Fragment f : box.getSupportFragmentManager().getFragments()) {
			if (f instanceof SendBoxFragment) {
				list = (ListView) f.getView().findViewById(R.id.noticelistview);
			}
		}
		ListView sent = list;
		waitFor(() -> rows(sent) == 1);
		sent.performItemClick(null, 0, 0);

		NoticeItemActivity item = open(NoticeItemActivity.class, started());
		TextView read = (TextView) item.findViewById(R.id.notice_read);
		TextView notRead = (TextView) item.findViewById(R.id.notice_notread);
		// The read and unread names fill in after a later request, so both texts must be
		// non-empty.
		waitFor(() -> read.length() > 0 && notRead.length() > 0);
		assertEquals("春游通知", ((TextView) item.findViewById(R.id.notice_title)).getText().toString());
		assertEquals("阅读  1次", ((TextView) item.findViewById(R.id.notice_scan)).getText().toString());
		assertEquals("已读（1人）：李小明", read.getText().toString());
		assertEquals("未读（1人）：张小红", notRead.getText().toString());
	}

	@Test
	public void cardNoticesShowTheirPictures() {
		ListView list = listOf(CardNoticeActivityNew.class, 2);
		assertEquals("张小红 08:11 入园", row(list, 0, R.id.notice_content));
		View first = list.getAdapter().getView(0, null, list);
		View photo = first.findViewById(R.id.photoo);
		assertEquals(View.VISIBLE, photo.getVisibility());
		photo.performClick();
		Intent show = started();
		assertEquals(ShowImageActivity.class.getName(), show.getComponent().getClassName());
		// Tapping the photo passes its URL as a one-element array.
		assertArrayEquals(new String[] { "http://images.school-service.example/card/4.jpg" }, show.getStringArrayExtra("photoUrl"));
	}

	@Test
	public void historyPagesThroughOlderNotices() {
		// Twelve older read notices with ids 110 to 121 are added for the teacher, giving 14 in
		// all.
		for (int i = 10; i < 22; i++) {
			server.insert("notice", "id", "1" + i, "nid", "", "sendid", "10001", "sendname", "园务办公室", "rid", "20001", "comid", "1001",
					"type", "3", "scontent", "旧通知" + i + "|内容", "imageurl", "", "sendtime", "2025-03-" + i + " 08:00:00", "readflag", "1");
		}
		FragmentActivity box = Robolectric.buildActivity(NoticeActivityNew2.class).setup().get();
		click(box, R.id.history);
		MonthNoticeActivity history = open(MonthNoticeActivity.class, started());
		assertEquals("历史通知", ((TextView) history.findViewById(R.id.monthnotice_textView)).getText().toString());
		ListView list = (ListView) history.findViewById(R.id.noticelistview);
		waitFor(() -> rows(list) == 10);
		assertEquals("消防演练", row(list, 0, R.id.notice_title));

		// First visible 5 plus 6 visible reaches the total of 11 (ten rows and the footer), so the
		// idle state loads the next page: the last four.
		history.onScroll(list, 5, 6, 11);
		history.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> rows(list) == 14);
		assertEquals("旧通知10", row(list, 13, R.id.notice_title));

		TextView footer = (TextView) history.findViewById(R.id.footer_text);
		// 9 plus 6 reaches the new total of 15; nothing is left, so the footer says so and the
		// count stays 14.
		history.onScroll(list, 9, 6, 15);
		history.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> "没有更多了".equals(footer.getText().toString()));
		assertEquals(14, rows(list));
	}

	@Test
	public void classNewsIsPublishedWithTheChosenAttributes() {
		PublishInfoActivity publish = Robolectric.buildActivity(PublishInfoActivity.class).setup().get();
		click(publish, R.id.classnews);
		AttributeActivity2 attributes = open(AttributeActivity2.class, started());
		TextView classes = (TextView) attributes.findViewById(R.id.classes);
		// The attribute screen fills in the class before options are chosen.
		waitFor(() -> "大一班".contentEquals(classes.getText()));
		click(attributes, R.id.popWindow);
		click(attributes, R.id.ll3);
		click(attributes, R.id.startNews);
		// Starting the news closes the attribute screen and opens the detail screen.
		assertTrue(attributes.isFinishing());

		DetailPublishInfo detail = open(DetailPublishInfo.class, started());
		type(detail, R.id.publish_title, "我们种的向日葵");
		type(detail, R.id.publish_content, "今天孩子们给向日葵浇了水");
		click(detail, R.id.done);
		waitFor(() -> "发布成功".equals(toast()));
		assertTrue(detail.isFinishing());
		Map<String, String> news = server.find("class_news", "title", "我们种的向日葵");
		// The saved row has the class, the showflag from the option chosen at ll3, the teacher id
		// and the body.
		assertEquals("301", news.get("classid"));
		assertEquals("2", news.get("showflag"));
		assertEquals("20001", news.get("teaid"));
		assertEquals("今天孩子们给向日葵浇了水", news.get("content"));
	}

	@Test
	public void aNoticeNeedsContentAndReceivers() {
		SendNoticeActivity write = Robolectric.buildActivity(SendNoticeActivity.class).setup().get();
		type(write, R.id.sendnotice_title, "家长会");
		click(write, R.id.done);
		assertEquals("内容不能为空", toast());
		// Missing content stops the send before any screen is started.
		assertNull(started());

		Robolectric.buildActivity(TableActivity.class).setup();
		waitFor(() -> app.getClasses() != null);
		SendNoticeTypeActivity choose = Robolectric.buildActivity(SendNoticeTypeActivity.class).setup().get();
		click(choose, R.id.done);
		assertEquals("还没选择要发送的人呀", toast());
		// With nobody chosen, the chooser stays open.
		assertFalse(choose.isFinishing());
	}

	@Test
	public void anItemNeedsTitleAndContent() {
		// Builds the detail screen's extras directly instead of going through the attribute
		// screen.
		Intent intent = new Intent(app, DetailPublishInfo.class).putExtra("types", 2).putExtra("comment", "1")
				.putExtra("showflag", "0").putExtra("classid", "301");
		DetailPublishInfo detail = Robolectric.buildActivity(DetailPublishInfo.class, intent).setup().get();
		click(detail, R.id.done);
		assertEquals("标题不能为空", toast());
		type(detail, R.id.publish_title, "我们种的向日葵");
		click(detail, R.id.done);
		assertEquals("内容不能为空", toast());
		// Neither refusal reaches the server.
		assertNull(server.find("class_news", "title", "我们种的向日葵"));
	}

	@Test
	public void refreshingAnEmptyHistoryEndsTheRefresh() throws Exception {
		// Removes every notice for user 20001 so the history is empty.
		server.rows("notice").removeIf(n -> "20001".equals(n.get("rid")));
		MonthNoticeActivity history = Robolectric.buildActivity(MonthNoticeActivity.class,
				new Intent(app, MonthNoticeActivity.class).putExtra("noticetype", 1)).setup().get();
		// The first load's dialog closes before the pull is faked.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		PtrFrameLayout ptr = (PtrFrameLayout) history.findViewById(R.id.notice_ptrlayout);
		// what a pull does (its animation never ends under the test looper): the frame refreshes and asks the screen
		Field status = PtrFrameLayout.class.getDeclaredField("mStatus");
		status.setAccessible(true);
		// Status and start time are set as a pull would leave them before the handler is asked.
		status.setByte(ptr, PtrFrameLayout.PTR_STATUS_LOADING);
		Field start = PtrFrameLayout.class.getDeclaredField("mLoadingStartTime");
		start.setAccessible(true);
		start.setLong(ptr, System.currentTimeMillis());
		Field handler = PtrFrameLayout.class.getDeclaredField("mPtrHandler");
		handler.setAccessible(true);
		((PtrHandler) handler.get(ptr)).onRefreshBegin(ptr);
		// Waits for the screen's loading dialog to close after the empty answer.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// the frame ends a refresh no sooner than its minimum loading time, counted on the looper's clock
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
		// The refresh must have ended even though no rows came back.
		assertFalse(ptr.isRefreshing());
	}

	@Test
	public void leavingAnEmptyInboxBeforeItLoadsDoesNotCrash() {
		server.rows("notice").removeIf(n -> "20001".equals(n.get("rid")));
		// the server answers only once the teacher has left the screen
		synchronized (server) {
			// Create, pause, stop and destroy all run while the lock is held.
			Robolectric.buildActivity(NoticeActivityNew2.class).setup().pause().stop().destroy();
		}
		long end = System.currentTimeMillis() + 1000;
		// A second of wall time lets the late reply reach the destroyed screen; the test passes if
		// nothing throws.
		waitFor(() -> System.currentTimeMillis() > end);
	}
}
