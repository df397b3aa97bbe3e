/*
 * Robolectric tests of the main screen's child-happy tab, its detail and comment screens, and
 * posting through PublishedActivity. They run against the in-process Server, whose tables are
 * seeded with insert and checked with find. tab() logs in by filling the application fields, opens
 * TableActivity on the tab and waits for the three seeded posts. The tests check paying love beans
 * once, refusing posts that cost too much, type filtering, likes, comments, the ten-row comment
 * preview and that a new post shows up in the list.
 */
package com.Calvibex.Teach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.Calvibex.Teach.activitys.ChildHappyItemActivity;
import com.Calvibex.Teach.activitys.PingLunListActivity;
import com.Calvibex.Teach.activitys.TableActivity;
import com.Calvibex.Teach.sendspeech.PublishedActivity;
import com.Calvibex.Teach.uploadpic.Bimp;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import server.Server;

/**
 * The child-happy tab. Seeded, newest first: 王丽's 晨间律动 (903, 2 beans), 赵敏's 春天的种植角 (902, 60 beans)
 * and 折纸小能手 (901, 5 beans, liked by 王丽, 2 comments). 王丽 has 50 love beans.
 */
public class ChildHappyTest extends AppTest {

	/**
	 * Created by tab(); chooseType and the list checks read it, so they need tab() to have run
	 * first.
	 */
	private TableActivity main;

	/** Logged in as 王丽 (what LoginActivity.setApplication stores), the main screen's child-happy tab once it shows its posts. */
	private ListView tab() {
		// Sets the same application fields a login would. Uid 20001 is also the user whose bean
		// row beans() reads.
		app.setUid("20001");
		app.setUname("王丽");
		app.setComid("1001");
		app.setClassid("301");
		app.setPassword("k7f3a9c2");
		app.setUserflag(1);
		main = Robolectric.buildActivity(TableActivity.class).setup().get();
		click(main, R.id.tab_childhappy);
		ListView lv = (ListView) main.findViewById(R.id.content_view);
		// Three is the number of seeded posts, so this waits until the first load has finished.
		waitFor(() -> posts(lv) == 3);
		return lv;
	}

	/** Posts in the list (its footer left out). */
	private static int posts(ListView lv) {
		// The adapter's count includes the footer row, so the footer is subtracted. A list with no
		// adapter counts as 0.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getFooterViewsCount();
	}

	/** What a row of a list shows. */
	private static String row(ListView lv, int i) {
		// Collapses runs of whitespace so the whole row compares as a single-spaced string.
		return shown(lv.getAdapter().getView(i, null, lv)).replaceAll("\\s+", " ").trim();
	}

	/** Taps a post of the list. */
	private static void tap(ListView lv, int i) {
		// Builds a fresh row view and clicks it with the position passed as both position and id.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
	}

	/** Pays for 折纸小能手 from the list and opens the detail screen it starts. */
	private ChildHappyItemActivity detail() {
		// Row 2 is the oldest seeded post, 901, which costs 5 beans. The detail is built from the
		// intent the tap started, and the comment label ending with "人评论" shows it has loaded.
		tap(tab(), 2);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent open = started();
		assertEquals(ChildHappyItemActivity.class.getName(), open.getComponent().getClassName());
		ChildHappyItemActivity a = Robolectric.buildActivity(ChildHappyItemActivity.class, open).setup().get();
		waitFor(() -> text(a, R.id.tv_pinglun).endsWith("人评论"));
		return a;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private String beans() {
		return server.find("bean", "uid", "20001").get("beancount");
	}

	@Test
	public void browseTheSharedPosts() {
		ListView lv = tab();
		// Rows are newest first. Each shows author, price, title, types, like count and read
		// count.
		assertEquals("王丽 查看高清图需爱心豆:2个 晨间律动 音乐 体育 0 阅读 0", row(lv, 0));
		assertEquals("赵敏 查看高清图需爱心豆:5个 折纸小能手 手工 大班 1 阅读 3", row(lv, 2));
	}

	@Test
	public void filterByTypeThatAnEmptyChoiceKeeps() {
		ListView lv = tab();
		chooseType("手工", 1);
		assertEquals("手工", text(main, R.id.tv_search));
		waitFor(() -> posts(lv) == 1);
		assertEquals("赵敏 查看高清图需爱心豆:5个 折纸小能手 手工 大班 1 阅读 3", row(lv, 0));

		// ticking it and unticking it again (a new dialog shows no type ticked): refused, the next load still asks for 手工
		chooseType("手工", 2);
		assertEquals("类型不能为空", toast());
		server.insert("teacher_le", "id", "904", "title", "彩泥", "uid", "20002", "comid", "1001", "type", "手工", "imgurl", "a.jpg",
				"slimgurl", "sl_a.jpg", "lovebean", "1", "downcount", "0", "addtime", Server.now());
		click(main, R.id.tab_childhappy);
		waitFor(() -> posts(lv) != 1);
		assertEquals(2, posts(lv));
		assertEquals("手工", text(main, R.id.tv_search));
	}

	/** Taps this type in the type dialog so many times, then its 确定. */
	private void chooseType(String name, int taps) {
		click(main, R.id.tv_search);
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog d = ShadowDialog.getLatestDialog();
		GridView gv = (GridView) d.findViewById(R.id.gv);
		for (int i = 0; i < gv.getAdapter().getCount(); i++) {
			TextView type = (TextView) gv.getAdapter().getView(i, null, gv).findViewById(R.id.class_zu);
			// Only the cell whose text equals name is clicked, taps times.
			for (int t = 0; t < taps && type.getText().toString().equals(name); t++) {
				type.performClick();
			}
		}
		d.findViewById(R.id.shure).performClick();
	}

	@Test
	public void openAPostPayingItsLoveBeansOnce() {
		ChildHappyItemActivity a = detail();
		// 50 beans minus the post's 5 gives 45. A download row is recorded and the read count goes
		// from 3 to 4.
		assertEquals("45", beans());
		assertNotNull(server.find("teacher_le_down", "id", "901", "uid", "20001"));
		assertEquals("4", server.find("teacher_le", "id", "901").get("downcount"));
		assertEquals("折纸小能手 赵敏 1人喜欢, 2人评论", text(a, R.id.itemtitle) + " " + text(a, R.id.childhappytv) + " "
				+ text(a, R.id.tv_like) + " " + text(a, R.id.tv_pinglun));

		ListView lv = (ListView) main.findViewById(R.id.content_view);
		// Opening the same post again starts the detail without charging a second time.
		tap(lv, 2);
		assertEquals(ChildHappyItemActivity.class.getName(), next());
		assertEquals("45", beans());
	}

	@Test
	public void tooFewLoveBeansAreRefused() {
		// Row 1 costs 60 beans against a balance of 50. Nothing starts, and neither the balance
		// nor the download table changes.
		tap(tab(), 1);
		waitFor(() -> "您的爱心豆不足，无法观看高清图片".equals(toast()));
		assertNull(started());
		assertEquals("50", beans());
		assertNull(server.find("teacher_le_down", "id", "902"));
	}

	@Test
	public void likeAndUnlike() {
		ListView lv = tab();
		// Row 1 was not liked, so its count goes from 0 to 1 and a zan row of type 6 appears. Row
		// 2 was liked, so its count drops to 0 and the row is removed.
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.happylike).performClick();
		waitFor(() -> "点赞成功".equals(toast()) && row(lv, 1).contains("科学 1 阅读"));
		assertNotNull(server.find("zan", "id", "902", "type", "6", "uid", "20001"));

		lv.getAdapter().getView(2, null, lv).findViewById(R.id.happylike).performClick();
		waitFor(() -> "取消赞成功".equals(toast()) && row(lv, 2).contains("大班 0 阅读"));
		assertNull(server.find("zan", "id", "901", "type", "6"));
	}

	@Test
	public void commentOnAPost() {
		ChildHappyItemActivity a = detail();
		click(a, R.id.happycontent_send);
		assertEquals("评论不能为空", toast());

		type(a, R.id.happycontent_et, "色彩真漂亮");
		click(a, R.id.happycontent_send);
		waitFor(() -> text(a, R.id.tv_pinglun).equals("3人评论"));
		ListView comments = (ListView) a.findViewById(R.id.lv);
		assertEquals("王丽 色彩真漂亮", row(comments, 0));
		assertEquals("", text(a, R.id.happycontent_et));
		// babyid is stored as 20002, the uid of the post's author.
		assertEquals("20002", server.find("info_comment", "infoid", "901", "infotype", "TeacherLe", "content", "色彩真漂亮").get("babyid"));
	}

	@Test
	public void seeAllComments() {
		// These ten plus the two seeded comments make 12. The detail shows nine comments and a
		// "see more" row as its tenth entry.
		for (int i = 1; i <= 10; i++) {
			server.insert("info_comment", "id", String.valueOf(900 + i), "infoid", "901", "infotype", "TeacherLe", "comid", "1001",
					"content", "第" + i + "条评论", "commentuid", "20002", "commentuname", "赵敏");
		}
		ChildHappyItemActivity a = detail();
		assertEquals("12人评论", text(a, R.id.tv_pinglun));
		ListView comments = (ListView) a.findViewById(R.id.lv);
		assertEquals(10, comments.getAdapter().getCount());
		assertEquals("点击查看更多评论", row(comments, 9));
		tap(comments, 9);
		Intent more = started();
		assertEquals(PingLunListActivity.class.getName(), more.getComponent().getClassName());
		assertEquals("901", more.getStringExtra("typeid"));

		PingLunListActivity all = Robolectric.buildActivity(PingLunListActivity.class, more).setup().get();
		ListView lv = (ListView) all.findViewById(R.id.pinglunlv);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 12);
		// The full list is newest first: the last inserted comment (id 910) comes first and a
		// seeded comment comes last.
		assertEquals("赵敏 第10条评论", row(lv, 0));
		assertEquals("王丽 孩子们的手真巧", row(lv, 11));
	}

	@Test
	public void publishAPostThatThenShowsInTheList() throws Exception {
		ListView lv = tab();
		click(main, R.id.childhappybt);
		Intent publish = started();
		assertEquals("childhappy", publish.getStringExtra("where"));
		// a picture chosen in the album (ImageGridActivity leaves it in Bimp.drr)
		File picture = new File(app.getCacheDir(), "leaves.png");
		// A 4x4 PNG stands in for the album pick, placed straight into Bimp.drr.
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Bimp.drr.clear();
		Bimp.drr.add(picture.getPath());
		PublishedActivity p = Robolectric.buildActivity(PublishedActivity.class, publish).setup().get();
		click(p, R.id.done);
		assertEquals("标题不能为空", toast());

		type(p, R.id.et_content, "秋天的树叶画");
		click(p, R.id.tv_type);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
		// Ticking items 1 and 4 of the server's type list gives "绘画,自然".
		types.getListView().performItemClick(null, 1, 1);
		types.getListView().performItemClick(null, 4, 4);
		types.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> text(p, R.id.tv_type).equals("绘画,自然"));
		type(p, R.id.et_lovebean, "8");
		click(p, R.id.done);
		waitFor(() -> "发表成功".equals(toast()) && p.isFinishing());
		Map<String, String> stored = server.find("teacher_le", "title", "秋天的树叶画");
		assertEquals("20001 绘画,自然 8", stored.get("uid") + " " + stored.get("type") + " " + stored.get("lovebean"));
		// The stored imgurl must be an uploaded file on FILE_HOST. slimgurl must be a different
		// uploaded file, and it is the one the list shows.
		assertNotNull(server.files.get(stored.get("imgurl").substring(Server.FILE_HOST.length())));
		String slim = stored.get("slimgurl");
		assertNotEquals(stored.get("imgurl"), slim);
		assertNotNull(server.files.get(slim.substring(Server.FILE_HOST.length())));

		// tapping the tab again reloads the list
		click(main, R.id.tab_childhappy);
		waitFor(() -> posts(lv) == 4);
		assertEquals("王丽 查看高清图需爱心豆:8个 秋天的树叶画 绘画 自然 0 阅读 0", row(lv, 0));
		// the list shows the reduced picture only
		GridView pictures = (GridView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.childhappygv);
		assertEquals(slim, pictures.getAdapter().getItem(0));
	}

	@Test
	public void tappingTheListFooterOpensNoPost() {
		ListView lv = tab();
		// posts(lv) is the footer's position, since positions start at 0. Tapping it starts
		// nothing and leaves three posts.
		tap(lv, posts(lv));
		assertNull(started());
		assertEquals(3, posts(lv));
	}
}
