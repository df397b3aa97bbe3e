/*
 * Checks the news screens end to end: class news paging, item details with their comments, the
 * full comment list, deleting by long press, park news, teaching content and the empty state. The
 * texts helper reads what each list row would show by asking the adapter directly. Tests rely on
 * seeded server rows for class 301, including item 3 with one comment and two older class news
 * items.
 */
package com.Calvibex.Teach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.Calvibex.Teach.activitys.ClassNewsActivity;
import com.Calvibex.Teach.activitys.ClassNewsItemActivity;
import com.Calvibex.Teach.activitys.NewsPingLunListActivity;
import com.Calvibex.Teach.activitys.ParkNewsActivity;
import com.Calvibex.Teach.activitys.TeachPlanActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import server.Server;

public class NewsTest extends AppTest {

	/** The texts of one view id in each row a list shows (header and footer rows have none); none before it has an adapter. */
	static List<String> texts(ListView list, int id) {
		List<String> out = new ArrayList<>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// Each row is inflated fresh through the adapter with no recycled view, so the result
			// does not depend on which rows the ListView has laid out. Rows without the id, such
			// as the footer, are skipped because t is null.
			View row = list.getAdapter().getView(i, null, list);
			TextView t = row == null ? null : (TextView) row.findViewById(id);
			if (t != null) {
				out.add(t.getText().toString());
			}
		}
		return out;
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Logs in first, so the class news screen is built for that account.
	 */
	private ClassNewsActivity classNews(String loginid) {
		logIn(loginid);
		return Robolectric.buildActivity(ClassNewsActivity.class).setup().get();
	}

	/** A long press on the first row, then 确定 in the dialog. */
	private static void deleteFirstRow(ListView list) {
		// Calls the long-click listener directly at position 0 instead of sending touch events. It
		// then confirms the dialog this opens through its dialog_positive button.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
	}

	@Test
	public void classNewsComeFromTheServerPageByPage() {
		// Adds nine rows, ids 4 to 12, to the three seeded ones. Their lasttime days run from 05
		// to 13, so item 12 is the newest and heads the list. With twelve rows and a first page of
		// ten, the two oldest seeded items arrive only on the second page.
		for (int i = 4; i <= 12; i++) {
			server.insert("class_news", "id", "" + i, "classid", "301", "comid", "1001", "teaid", "20001",
					"title", "新闻" + i, "content", "内容" + i, "lasttime", String.format("2026-12-%02d 08:00:00", i + 1), "imgsrc", "");
		}
		ClassNewsActivity a = classNews("wangli");
		ListView list = a.findViewById(R.id.classnewslistview);
		waitFor(() -> texts(list, R.id.news_title).size() == 10);
		assertEquals("新闻12", texts(list, R.id.news_title).get(0));
		assertEquals("作者：王丽", texts(list, R.id.news_teachername).get(0));
		assertEquals(View.GONE, a.findViewById(R.id.classnews_pl).getVisibility());

		// scrolled to the bottom: the next page
		list.setSelection(list.getCount() - 1);
		// Idling lays out the new selection before the idle scroll state is delivered directly to
		// the activity, and that delivery is what requests the next page.
		shadowOf(Looper.getMainLooper()).idle();
		a.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> texts(list, R.id.news_title).size() == 12);
		assertEquals(List.of("家长开放日", "秋游通知"), texts(list, R.id.news_title).subList(10, 12));
	}

	@Test
	public void aClassNewsItemShowsWithItsCommentsAndTakesANewOne() {
		ClassNewsActivity a = classNews("wangli");
		ListView list = a.findViewById(R.id.classnewslistview);
		waitFor(() -> texts(list, R.id.news_title).size() == 3);
		// Position 0 is item 3, opened with where 0. The same item screen also serves teaching
		// content (where 1) and park news (where 2) in the tests below.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent item = started();
		assertEquals(ClassNewsItemActivity.class.getName(), item.getComponent().getClassName());
		assertEquals("3", item.getStringExtra("id"));
		assertEquals(0, item.getIntExtra("where", -1));

		ClassNewsItemActivity d = open(ClassNewsItemActivity.class, item);
		assertEquals("本月之星", ((TextView) d.findViewById(R.id.classnews_item_title)).getText().toString());
		assertEquals("作者：王丽", ((TextView) d.findViewById(R.id.classnews_item_author)).getText().toString());
		assertEquals("李小明小朋友获得本月“礼貌之星”。", ((TextView) d.findViewById(R.id.classnews_item_content)).getText().toString());
		ListView comments = d.findViewById(R.id.classnews_item_comments);
		waitFor(() -> texts(comments, R.id.classnews_comment_content).size() == 1);
		assertEquals("赵敏:恭喜小明！", texts(comments, R.id.classnews_comment_content).get(0));

		// An empty comment is refused with a toast before any request is made.
		click(d, R.id.classnews_item_send);
		assertEquals("评论不能为空", toast());
		type(d, R.id.classnews_item_edit, "谢谢老师");
		click(d, R.id.classnews_item_send);
		waitFor(() -> texts(comments, R.id.classnews_comment_content).size() == 2);
		assertEquals("评论成功", toast());
		// The new comment goes to the top, formatted as the sender's name, a colon and the text.
		// It is stored with infotype 0, infoid 3 and the logged-in uid, and the count label moves
		// to 2.
		assertEquals("王丽:谢谢老师", texts(comments, R.id.classnews_comment_content).get(0));
		assertEquals("谢谢老师", server.find("news_comment", "infotype", "0", "infoid", "3", "commentuid", "20001").get("content"));
		assertEquals("评论（2）", ((TextView) d.findViewById(R.id.classnews_item_commentnum)).getText().toString());
	}

	@Test
	public void manyCommentsOpenTheWholeList() {
		// Adds eleven comments, ids 2 to 12, to item 3, giving twelve with the seeded one. Their
		// times run from 10:12 to 10:22, so 评论12 is the newest. The item screen shows ten and a
		// 查看全部评论 footer, while the full list shows all twelve.
		for (int i = 2; i <= 12; i++) {
			server.insert("news_comment", "id", "" + i, "infotype", "0", "infoid", "3", "content", "评论" + i, "commentuid", "20002",
					"commentuname", "赵敏", "commentutype", "1", "commenttime", "2026-12-02 10:" + (10 + i) + ":00", "comid", "1001");
		}
		logIn("wangli");
		// Opens the item screen directly with the extras a list click would pass; content is empty
		// because only the comments are checked.
		Intent item = new Intent().putExtra("id", "3").putExtra("title", "本月之星").putExtra("content", "").putExtra("where", 0);
		ClassNewsItemActivity d = open(ClassNewsItemActivity.class, item);
		ListView comments = d.findViewById(R.id.classnews_item_comments);
		waitFor(() -> texts(comments, R.id.classnews_comment_content).size() == 10);
		// the footer row can't be selected: the last comment comes to the top, the footer below it
		comments.setSelection(comments.getCount() - 2);
		shadowOf(Looper.getMainLooper()).idle();
		click(d, "查看全部评论");
		// The full list is started asynchronously, so the test waits for a started intent before
		// taking it.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent all = started();
		assertEquals(NewsPingLunListActivity.class.getName(), all.getComponent().getClassName());
		NewsPingLunListActivity l = open(NewsPingLunListActivity.class, all);
		List<String> shown = texts(l.findViewById(R.id.pinglunlv), R.id.happy_tv);
		// All twelve comments show right after setup, newest first.
		assertEquals(12, shown.size());
		assertEquals("评论12", shown.get(0));
	}

	@Test
	public void aLongPressDeletesAClassNewsItem() {
		ClassNewsActivity a = classNews("wangli");
		ListView list = a.findViewById(R.id.classnewslistview);
		waitFor(() -> texts(list, R.id.news_title).size() == 3);
		deleteFirstRow(list);
		waitFor(() -> texts(list, R.id.news_title).size() == 2);
		assertEquals("删除成功", toast());
		// After the delete, find returns null for id 3, and the list keeps only the two older
		// items.
		assertNull(server.find("class_news", "id", "3"));
		assertEquals(List.of("家长开放日", "秋游通知"), texts(list, R.id.news_title));
	}

	@Test
	public void parkNewsShowTheKindergartensNews() {
		// Park news are read under a second account; clicking position 1 opens item id 1 with
		// where 2.
		logIn("zhaomin");
		ParkNewsActivity a = Robolectric.buildActivity(ParkNewsActivity.class).setup().get();
		ListView list = a.findViewById(R.id.classnewslistview);
		waitFor(() -> texts(list, R.id.news_title).size() == 2);
		assertEquals(List.of("元旦放假安排", "冬季作息调整"), texts(list, R.id.news_title));
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent item = started();
		assertEquals("1", item.getStringExtra("id"));
		assertEquals(2, item.getIntExtra("where", -1));
		ClassNewsItemActivity d = open(ClassNewsItemActivity.class, item);
		assertEquals("自12月起，下午离园时间调整为16:30。", ((TextView) d.findViewById(R.id.classnews_item_content)).getText().toString());
	}

	@Test
	public void teachingContentShowsAndOpens() {
		logIn("wangli");
		TeachPlanActivity a = Robolectric.buildActivity(TeachPlanActivity.class).setup().get();
		ListView list = a.findViewById(R.id.teachplanlistview);
		// a principal sees every class's content
		waitFor(() -> texts(list, R.id.plan_title).size() == 3);
		// The newest content comes first, and its add time is shown as a date only.
		assertEquals("学习七步洗手法。", texts(list, R.id.plan_content).get(0));
		assertEquals("2026-12-03", texts(list, R.id.plan_addtime).get(0));
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent item = started();
		assertEquals(1, item.getIntExtra("where", -1));
		ClassNewsItemActivity d = open(ClassNewsItemActivity.class, item);
		assertEquals("认识颜色", ((TextView) d.findViewById(R.id.classnews_item_title)).getText().toString());
		assertEquals("通过游戏认识红、黄、蓝三种颜色。", ((TextView) d.findViewById(R.id.classnews_item_content)).getText().toString());
	}

	@Test
	public void noClassNewsShowsTheNoMessagePicture() {
		ClassNewsActivity a = classNews("zhaomin");
		// An account with no class news hides the progress bar, shows the no-message view and
		// leaves the list empty.
		waitFor(() -> a.findViewById(R.id.classnews_tx).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.classnews_pb).getVisibility());
		assertEquals(0, texts(a.findViewById(R.id.classnewslistview), R.id.news_title).size());
	}

	@Test
	public void aDeleteTheServerRefusesIsReported() {
		ClassNewsActivity a = classNews("wangli");
		ListView list = a.findViewById(R.id.classnewslistview);
		waitFor(() -> texts(list, R.id.news_title).size() == 3);
		// Removing the row on the server makes the server refuse the delete. The screen then
		// reports 删除失败 and keeps the item.
		server.rows("class_news").removeIf(r -> r.get("id").equals("3"));
		deleteFirstRow(list);
		waitFor(() -> "删除失败".equals(toast()));
		assertTrue(texts(list, R.id.news_title).contains("本月之星"));
	}

	@Test
	public void aLongPressOnTheFooterRowOffersNoDelete() {
		ClassNewsActivity a = classNews("wangli");
		ListView list = a.findViewById(R.id.classnewslistview);
		waitFor(() -> texts(list, R.id.news_title).size() == 3);
		// getCount() - 1 is the footer position, passed with a null view. It must neither open a
		// dialog nor remove a row.
		list.getOnItemLongClickListener().onItemLongClick(list, null, list.getCount() - 1, 0);
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(3, texts(list, R.id.news_title).size());
	}
}
