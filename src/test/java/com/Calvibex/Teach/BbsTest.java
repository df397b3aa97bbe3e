/*
 * Robolectric tests of the class forum: the topic list, posting a topic, the checks on an empty
 * one, opening a topic with its replies, and deleting through a row's swipe menu. forum() logs in
 * as wangli, builds the main screen so the application gets its teachers and classes, and then
 * waits for the two seeded topics. List texts are read through NewsTest.texts. After each change,
 * the server's bbs_post table is checked as well.
 */
package com.Calvibex.Teach;

import static com.Calvibex.Teach.NewsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.Calvibex.Teach.activitys.BBSSendActivity;
import com.Calvibex.Teach.activitys.BbsActivity;
import com.Calvibex.Teach.activitys.BbsItemActivity;
import com.Calvibex.Teach.activitys.TableActivity;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;

public class BbsTest extends AppTest {

	/** Logged in as wangli (class 301), the main screen has loaded the teachers and classes. */
	private BbsActivity forum() {
		logIn("wangli");
		// The main screen is built only so that it loads teachers and classes into the
		// application, and both are awaited before the forum opens.
		Robolectric.buildActivity(TableActivity.class).setup();
		waitFor(() -> app.getTeachers() != null && app.getClasses() != null);
		BbsActivity a = Robolectric.buildActivity(BbsActivity.class).setup().get();
		// Two topics are seeded for class 301, and the forum is returned only once both are
		// listed.
		waitFor(() -> texts(a.findViewById(R.id.bbs_listview), R.id.bbs_title).size() == 2);
		return a;
	}

	/**
	 * waitFor for while the pull-to-refresh header moves: its scroller posts itself until its time is up, so
	 * tasks run one at a time with the clock moving on a frame each.
	 */
	private static void waitWhileAnimating(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			// Only one task runs per pass, and the clock moves a frame first, so a scroller that
			// reposts itself sees its time run out.
			if (!shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).runOneTask();
			} else {
				// With nothing queued, the loop gives the server's worker threads time before
				// checking again.
				SystemClock.sleep(20);
			}
		}
	}

	/** Swipes a row of a swipe-menu list to the left and taps its menu's first item. */
	private static void swipeAndTapMenu(ListView list, int position) {
		// getChildAt counts only the rows laid out on screen, so the list position is shifted by
		// the first visible one.
		ViewGroup row = (ViewGroup) list.getChildAt(position - list.getFirstVisiblePosition());
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// A down at 90% of the width and an up at 10%, 100 ms apart and at the row's middle
		// height, make a leftward swipe with no move events. The row's menu must then be visible.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, list.getWidth() * 0.9f, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, list.getWidth() * 0.1f, y, 0));
		// The menu is taken to be the row's last child, and its first item is the one these tests
		// use to delete.
		View menu = row.getChildAt(row.getChildCount() - 1);
		assertEquals(View.VISIBLE, menu.getVisibility());
		((ViewGroup) menu).getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theClassTopicsShowNewestFirst() {
		BbsActivity a = forum();
		ListView list = a.findViewById(R.id.bbs_listview);
		// Newest first: the other teacher's later topic comes before the current user's.
		assertEquals(List.of("新年联欢节目", "孩子午睡问题"), texts(list, R.id.bbs_title));
		assertEquals(List.of("赵敏", "王丽"), texts(list, R.id.bbs_addname));
	}

	@Test
	public void aNewTopicIsPostedAndShowsFirst() {
		BbsActivity a = forum();
		click(a, R.id.bbs_send_speech);
		Intent send = started();
		assertEquals(BBSSendActivity.class.getName(), send.getComponent().getClassName());
		BBSSendActivity s = Robolectric.buildActivity(BBSSendActivity.class, send).setup().get();
		type(s, R.id.bbs_send_title, "运动会");
		type(s, R.id.bbs_send_content, "下周一开运动会。");
		click(s, "发布");
		waitFor(() -> s.isFinishing());
		assertEquals("发布主题成功", toast());
		// The topic is stored under class 301 and uid 20001.
		assertEquals("下周一开运动会。", server.find("bbs_post", "title", "运动会", "classid", "301", "adduid", "20001").get("content"));

		// Feeds the send screen's result code back to the forum. The forum then refreshes through
		// its pull-to-refresh header, which is why the wait below is one that moves the clock.
		shadowOf(a).receiveResult(send, shadowOf(s).getResultCode(), null);
		ListView list = a.findViewById(R.id.bbs_listview);
		waitWhileAnimating(() -> texts(list, R.id.bbs_title).size() == 3);
		assertEquals("运动会", texts(list, R.id.bbs_title).get(0));
	}

	@Test
	public void aTopicWithoutTitleOrContentIsRefused() {
		logIn("wangli");
		BBSSendActivity s = Robolectric.buildActivity(BBSSendActivity.class).setup().get();
		click(s, "发布");
		assertEquals("标题不能为空", toast());
		type(s, R.id.bbs_send_title, "运动会");
		click(s, "发布");
		assertEquals("内容并不能为空", toast());
		assertNull(server.find("bbs_post", "title", "运动会"));
	}

	@Test
	public void aTopicOpensWithItsRepliesAndTakesOne() {
		BbsActivity a = forum();
		ListView list = a.findViewById(R.id.bbs_listview);
		// Position 1 is the older topic, whose intent carries parentid 1.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent open = started();
		assertEquals("1", open.getStringExtra("parentid"));
		BbsItemActivity item = Robolectric.buildActivity(BbsItemActivity.class, open).setup().get();
		ListView replies = item.findViewById(R.id.bbs_item_comment_list);
		waitFor(() -> texts(replies, R.id.baobaozhuye_comment_content).size() == 1);
		assertEquals("睡前讲个故事会好一些。", texts(replies, R.id.baobaozhuye_comment_content).get(0));
		assertEquals("孩子在家午睡时间很短，大家有什么办法？", ((android.widget.TextView) item.findViewById(R.id.bbs_item_content)).getText().toString());

		// 回复 opens the input. The sent reply then appears second, under the current user's name.
		click(item, "回复");
		type(item, R.id.send_edittext, "我们试试。");
		click(item, R.id.bbs_item_sendReplay);
		waitFor(() -> texts(replies, R.id.baobaozhuye_comment_content).size() == 2);
		assertEquals("回复成功", toast());
		assertEquals(List.of("王丽", "我们试试。"), List.of(texts(replies, R.id.baobaozhuye_commenter).get(1),
				texts(replies, R.id.baobaozhuye_comment_content).get(1)));
		assertNotNull(server.find("bbs_post", "parentid", "1", "adduid", "20001", "content", "我们试试。"));
	}

	@Test
	public void onlyOnesOwnTopicCanBeDeleted() {
		BbsActivity a = forum();
		ListView list = a.findViewById(R.id.bbs_listview);
		// Row 0 is another teacher's topic, so it is refused with 无法删除 and server row id 3 stays.
		swipeAndTapMenu(list, 0);
		assertEquals("无法删除", toast());
		assertNotNull(server.find("bbs_post", "id", "3"));

		// Row 1 is one's own topic, id 1. Deleting it also removes its replies, the rows with
		// parentid 1.
		swipeAndTapMenu(list, 1);
		waitFor(() -> "删除主题成功".equals(toast()));
		assertEquals(List.of("新年联欢节目"), texts(list, R.id.bbs_title));
		assertNull(server.find("bbs_post", "id", "1"));
		assertNull(server.find("bbs_post", "parentid", "1"));
	}
}
