/*
 * Robolectric tests of the circle feed tab and the screens it opens: browsing, text and photo
 * posts, video recording, comments, likes, deletion, post details, reports, personal pages, the
 * profile and its QR code. The class hides AppTest's waitFor and adds an id-only click; both run
 * drain(), which steps the main looper while moving the fake clock, so scroll runnables that
 * repost themselves come to an end. A ContentProvider registered under the media store authority
 * lets the camera intents the app sends be answered: the test writes a file where EXTRA_OUTPUT
 * points and returns RESULT_OK. Checks compare the rows the feed adapters build with the rows and
 * files the local server stores.
 */
package com.Calvibex.Teach;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.Calvibex.Teach.activitys.BabyIndexItem;
import com.Calvibex.Teach.activitys.MeInformation;
import com.Calvibex.Teach.activitys.PersonalActivity;
import com.Calvibex.Teach.activitys.RQcodeActivity;
import com.Calvibex.Teach.activitys.RecordVideoActivity;
import com.Calvibex.Teach.activitys.ReportActivity;
import com.Calvibex.Teach.activitys.ReportNextActivity;
import com.Calvibex.Teach.activitys.RuleActivity;
import com.Calvibex.Teach.activitys.TableActivity;
import com.Calvibex.Teach.activitys.VideoRecorderActivity;
import com.Calvibex.Teach.fragments.DynamicFragment;
import com.Calvibex.Teach.sendspeech.PublishedActivity;
import com.Calvibex.Teach.uploadpic.Bimp;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import server.Server;

public class CircleTest extends AppTest {

	/**
	 * Runs the main looper until nothing is due (or 3000 tasks have run); its clock moves on 16 ms every
	 * 10 tasks, so that scrolls (runnables that post themselves until their time is up: the pull-to-refresh
	 * frame's, the list's smooth scroll) come to an end. AppTest's idle() would run them forever, as its
	 * clock stands still.
	 */
	static void drain() {
		ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
		// The 3000-task cap ends the loop even if something keeps posting. isIdle turns true once
		// no task is due at the current fake time.
		for (int i = 1; i <= 3000 && !looper.isIdle(); i++) {
			looper.runOneTask();
			// The clock moves one 16 ms frame every tenth task. A runnable that reposts itself at
			// once therefore uses up 16 ms per ten runs, so a 250 ms scroll ends after about 160
			// tasks.
			if (i % 10 == 0) {
				ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			}
		}
	}

	/**
	 * Calls in this class resolve to this waitFor rather than AppTest's. It keeps the same
	 * ten-second limit and 20 ms sleep, but each pass drains instead of idling.
	 */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			drain();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				// The sleep gives the server's worker threads real time to answer before the next
				// drain.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Calls with an int id pick this overload over AppTest's Object one. It asserts that a click
	 * listener handled the click, then drains.
	 */
	public static void click(Activity a, int id) {
		assertTrue(a.findViewById(id).performClick());
		drain();
	}

	/** The main screen on the circle tab, once the feed shows this many posts. */
	private TableActivity circle(String loginid, int posts) {
		// logIn comes first, so that the main screen built next reads this user. Clicking
		// tab_dynamic switches to the circle, and the wait covers the feed's load from the server.
		logIn(loginid);
		TableActivity t = Robolectric.buildActivity(TableActivity.class).setup().get();
		click(t, R.id.tab_dynamic);
		waitForPosts(t, posts);
		return t;
	}

	private static ExpandableListView feed(Activity a) {
		return a.findViewById(R.id.dynamiclistview);
	}

	private static void waitForPosts(Activity a, int posts) {
		// The adapter is null until the first answer arrives. Its group count is the number of
		// posts.
		waitFor(() -> feed(a).getExpandableListAdapter() != null && feed(a).getExpandableListAdapter().getGroupCount() == posts);
	}

	/** The row the feed shows for a post (newest first). */
	private static View post(Activity a, int group) {
		// Builds a fresh group row, expanded and with no convert view, so its texts reflect the
		// adapter's current data rather than what is laid out on screen.
		return feed(a).getExpandableListAdapter().getGroupView(group, true, null, feed(a));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The comment rows the feed shows under a post, one a line. */
	private static String comments(Activity a, int group) {
		StringBuilder b = new StringBuilder();
		// Each child of the group is one comment row, and each adds its text plus a newline. An
		// empty string therefore means the post has no comments.
		for (int c = 0; c < feed(a).getExpandableListAdapter().getChildrenCount(group); c++) {
			b.append(text(feed(a).getExpandableListAdapter().getChildView(group, c, false, null, feed(a)), R.id.dynamic_replay_content)).append('\n');
		}
		return b.toString();
	}

	private static void clickIn(View row, int id) {
		// Unlike click, this doesn't assert that a listener ran, so it also works on views such as
		// an invisible delete button.
		row.findViewById(id).performClick();
		drain();
	}

	/** Chooses an item of the circle's publish menu and opens the screen it starts. */
	private PublishedActivity publishMenu(TableActivity t, int item) {
		// topmenubt opens a popup. The item is found in the popup's content and clicked directly,
		// and open() then checks that PublishedActivity was started.
		click(t, R.id.topmenubt);
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(item).performClick();
		return open(PublishedActivity.class);
	}

	/**
	 * The device's media store, as far as a camera intent needs it: Android hands a file address in
	 * EXTRA_OUTPUT to the camera as the content address that "scan_file" gives for the file.
	 */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Index i in this list is the file whose content address ends in /i, which is how
		 * takePicture and the video test turn the address back into a path.
		 */
		static final List<String> files = new ArrayList<>();

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// The method name isn't checked, so every call is treated as a file scan. Its arg is
			// recorded as the path, and the answer is the media address plus the index; the first
			// call gets .../file/0.
			files.add(arg);
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/" + (files.size() - 1)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * Only call does any work. query, getType, insert, delete and update answer null or 0.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void mediaStore() {
		// Registered before each test under MediaStore.AUTHORITY, so that the app's media store
		// calls reach MediaProvider.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
	}

	/** The camera's part: a picture where the app asked for it, then RESULT_OK. Returns the picture's bytes. */
	private static byte[] takePicture(Activity a) throws Exception {
		Intent camera = started();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// EXTRA_OUTPUT holds the address MediaProvider gave, and its last segment is the index
		// into files.
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File file = new File(MediaProvider.files.get(Integer.parseInt(out.getLastPathSegment())));
		// A 40×30 JPEG is written at the path the app asked for, as the camera would write it.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
		// The result carries no data intent, so the app has to read the picture from the file it
		// named.
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		// Tests compare the bytes returned here with the file the server received.
		return Files.readAllBytes(file.toPath());
	}

	/** The activity the last click started, built with its intent. */
	private static <T extends Activity> T open(Class<T> type) {
		// Drains first so that the click's pending work has started the activity. The class-name
		// check catches a different screen being opened.
		drain();
		Intent intent = started();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void browseTheCircle() {
		// This login sees all three seeded posts.
		TableActivity t = circle("wangli", 3);
		// The bean count 50个 is awaited separately, since it may show after the feed has loaded.
		waitFor(() -> "50个".equals(((TextView) t.findViewById(R.id.tv_heartbinnum)).getText().toString()));
		assertEquals("下周一全园开展安全教育周活动", text(post(t, 0), R.id.dynamic_content));
		assertEquals("大一班的春游", text(post(t, 1), R.id.photo_title));
		View zhao = post(t, 2);
		assertEquals("赵敏", text(zhao, R.id.dynamic_un));
		assertEquals("(小一班)", text(zhao, R.id.dynamic_unclass));
		assertEquals("今天小一班的孩子们学会了折纸飞机", text(zhao, R.id.dynamic_content));
		assertEquals("已赞", text(zhao, R.id.dynamic_like));
		assertEquals("王丽", text(zhao, R.id.dynamic_like_people));
		assertEquals("王丽 : 孩子们真能干\n", comments(t, 2));
		// The circle fragment is second in the fragment manager's list, at index 1.
		DynamicFragment f = (DynamicFragment) t.getSupportFragmentManager().getFragments().get(1);
		// Reports a scroll showing items 0 to 5 of 6, then an idle scroll state, as when the user
		// reaches the end. The footer must then show 没有更多了, because the server has no further
		// page.
		f.onScroll(feed(t), 0, 6, 6);
		f.onScrollStateChanged(feed(t), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> "没有更多了".equals(text(t.getWindow().getDecorView(), R.id.footer_text)));
		click(t, R.id.linear_rule);
		assertEquals("爱心豆规则", text(open(RuleActivity.class).getWindow().getDecorView(), R.id.toptitle));
	}

	@Test
	public void aTeacherSeesHerClassOnly() {
		// The other teacher's login sees just the one post of her class.
		TableActivity t = circle("zhaomin", 1);
		assertEquals("今天小一班的孩子们学会了折纸飞机", text(post(t, 0), R.id.dynamic_content));
	}

	@Test
	public void publishATextPostAndAPhotoPost() throws Exception {
		TableActivity t = circle("wangli", 3);
		PublishedActivity text = publishMenu(t, R.id.dynamic_sendspeech);
		type(text, R.id.et_content, "明天带孩子们去公园");
		// For a text post, done sends the post. The stored diary row's BabyID is the current uid,
		// 20001.
		click(text, R.id.done);
		waitFor(() -> "发表成功".equals(toast()));
		assertTrue(text.isFinishing());
		Map<String, String> stored = server.find("diary", "Content", "明天带孩子们去公园");
		assertEquals("20001", stored.get("BabyID"));
		// The feed reloads to four posts, with the new one first.
		waitForPosts(t, 4);
		assertEquals("明天带孩子们去公园", text(post(t, 0), R.id.dynamic_content));

		PublishedActivity photo = publishMenu(t, R.id.dynamic_uploadphoto);
		AdapterView<?> grid = photo.findViewById(R.id.gv_photos);
		// Tapping grid position 0, then the first entry of the alert dialog's list, leads to a
		// camera intent, which takePicture answers.
		grid.performItemClick(null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		byte[] picture = takePicture(photo);
		assertEquals(2, grid.getAdapter().getCount());
		type(photo, R.id.et_content, "户外活动");
		// The toast is reset so that the wait below sees this post's toast and not the identical
		// one from the text post.
		ShadowToast.reset();
		click(photo, R.id.done);
		waitFor(() -> "发表成功".equals(toast()));
		stored = server.find("diary", "Title", "户外活动");
		assertEquals("BabyPhoto", stored.get("n_Type"));
		// The diary Content is a URL on Server.FILE_HOST. Stripping that prefix gives the key in
		// server.files, whose bytes must equal the picture.
		assertArrayEquals(picture, server.files.get(stored.get("Content").substring(Server.FILE_HOST.length())));
		waitForPosts(t, 5);
		assertEquals("户外活动", text(post(t, 0), R.id.photo_title));
		// A photo post shows its single_image_video view.
		assertEquals(View.VISIBLE, post(t, 0).findViewById(R.id.single_image_video).getVisibility());
	}

	@Test
	public void aRecordedVideoGoesToTheSendingScreen() throws Exception {
		TableActivity t = circle("wangli", 3);
		click(t, R.id.topmenubt);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.dynamic_uploadvideo).performClick();
		VideoRecorderActivity r = open(VideoRecorderActivity.class);
		// The recorder screen starts ACTION_VIDEO_CAPTURE straight away. The test writes a few
		// bytes to the file behind EXTRA_OUTPUT and answers RESULT_OK.
		Intent camera = started();
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.getAction());
		File file = new File(MediaProvider.files.get(Integer.parseInt(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment())));
		Files.write(file.toPath(), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
		shadowOf(r).receiveResult(camera, Activity.RESULT_OK, null);
		Intent send = started();
		assertEquals(RecordVideoActivity.class.getName(), send.getComponent().getClassName());
		// The path extra is the file behind the content address, and the recorder finishes once it
		// has handed the path on.
		assertEquals(file.getPath(), send.getStringExtra("path"));
		assertTrue(r.isFinishing());
	}

	@Test
	public void emptyPostsAreRefused() {
		logIn("wangli");
		// The where extra picks the mode: sendspech for text, uploadpic for photos.
		PublishedActivity text = Robolectric.buildActivity(PublishedActivity.class,
				new Intent(app, PublishedActivity.class).putExtra("where", "sendspech")).setup().get();
		click(text, R.id.done);
		assertEquals("发表内容不能为空", toast());
		// Bimp.drr is static, so it is cleared before the photo screen is built, leaving no
		// earlier picture to count.
		Bimp.drr.clear();
		PublishedActivity photo = Robolectric.buildActivity(PublishedActivity.class,
				new Intent(app, PublishedActivity.class).putExtra("where", "uploadpic")).setup().get();
		type(photo, R.id.et_content, "没有图片");
		click(photo, R.id.done);
		assertEquals("请选择要发表的图片", toast());
		// Neither refused post reached the server, which still holds only its three seeded diary
		// rows.
		assertEquals(3, server.rows("diary").size());
	}

	@Test
	public void commentOnAPost() {
		TableActivity t = circle("wangli", 3);
		// Group 2 is the oldest post, id 701. Its reply button opens the comment bar and hides the
		// tab bar.
		clickIn(post(t, 2), R.id.dynamic_reply);
		assertEquals(View.GONE, t.mLayoutTab.getVisibility());
		type(t, R.id.et_comment, "下次教大一班");
		click(t, R.id.btn_send);
		waitFor(() -> "评论成功".equals(toast()));
		// The tab bar only comes back after a delay, so the clock is moved 500 ms and the looper
		// drained before checking it.
		ShadowSystemClock.advanceBy(Duration.ofMillis(500));
		drain();
		assertEquals(View.VISIBLE, t.mLayoutTab.getVisibility());
		Map<String, String> stored = server.find("info_comment", "content", "下次教大一班");
		assertEquals("701", stored.get("infoid"));
		assertEquals("20001", stored.get("commentuid"));
		// The feed reloads, and the new comment is listed first under the post.
		waitFor(() -> comments(t, 2).startsWith("王丽 : 下次教大一班\n"));
	}

	@Test
	public void likeAndUnlike() {
		TableActivity t = circle("wangli", 3);
		// Post 0 is id 703. A like adds a zan row with type 1 and the user's uid, and a second tap
		// removes that row.
		clickIn(post(t, 0), R.id.dynamic_like);
		waitFor(() -> "已赞".equals(text(post(t, 0), R.id.dynamic_like)));
		assertEquals("王丽", text(post(t, 0), R.id.dynamic_like_people));
		assertNotNull(server.find("zan", "id", "703", "type", "1", "uid", "20001"));
		clickIn(post(t, 0), R.id.dynamic_like);
		waitFor(() -> "赞".equals(text(post(t, 0), R.id.dynamic_like)));
		assertNull(server.find("zan", "id", "703", "type", "1", "uid", "20001"));
	}

	@Test
	public void deleteOnesOwnPostOnly() {
		TableActivity t = circle("wangli", 3);
		View others = post(t, 2);
		// On another teacher's post the delete button is invisible, and clicking it anyway gives
		// 无法删除.
		assertEquals(View.INVISIBLE, others.findViewById(R.id.dynamic_delete).getVisibility());
		clickIn(others, R.id.dynamic_delete);
		assertEquals("无法删除", toast());

		// On one's own post a confirm dialog appears first. After confirming, diary row 703 is
		// gone and the feed drops to two posts.
		clickIn(post(t, 0), R.id.dynamic_delete);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
		waitFor(() -> "删除成功".equals(toast()));
		assertNull(server.find("diary", "ID", "703"));
		waitForPosts(t, 2);
	}

	/** Opens the detail of 赵敏's post from the circle, once its comments and replies are in. */
	private BabyIndexItem detail() {
		TableActivity t = circle("wangli", 3);
		// The content area opens BabyIndexItem. Its comment list counts 3 once loaded, and
		// comment() reads position + 1, which skips the list's first row.
		clickIn(post(t, 2), R.id.layout_content);
		BabyIndexItem d = open(BabyIndexItem.class);
		waitFor(() -> ((ListView) d.findViewById(R.id.baobaozhuye_comment)).getAdapter().getCount() == 3);
		return d;
	}

	private static String comment(BabyIndexItem d, int position) {
		ListView list = d.findViewById(R.id.baobaozhuye_comment);
		return text(list.getAdapter().getView(position + 1, null, list), R.id.baobaozhuye_comment_content);
	}

	@Test
	public void openAPostsDetail() {
		BabyIndexItem d = detail();
		assertEquals("赵敏", text(d.getWindow().getDecorView(), R.id.baobaozhuye_list_item_author));
		assertEquals("今天小一班的孩子们学会了折纸飞机", text(d.getWindow().getDecorView(), R.id.tv_content));
		// A comment shows as name:text, and a reply as name:回复name:text.
		assertEquals("王丽:孩子们真能干", comment(d, 0));
		assertEquals("赵敏:回复王丽:谢谢园长", comment(d, 1));
		// The current user already likes this post, so one tap unlikes it and hides the row of
		// likers.
		click(d, R.id.baobaozhuye_list_item_like);
		waitFor(() -> "赞".equals(text(d.getWindow().getDecorView(), R.id.baobaozhuye_list_item_like)));
		assertEquals(View.GONE, d.findViewById(R.id.baobaozhuye_list_item_like_people_layout).getVisibility());
	}

	@Test
	public void replyToACommentButNotToOneself() {
		BabyIndexItem d = detail();
		ListView list = d.findViewById(R.id.baobaozhuye_comment);
		// Item 1 is the first comment, the current user's own, so replying to it is refused.
		list.performItemClick(list, 1, 0);
		assertEquals("不能回复自己", toast());
		type(d, R.id.baobaozhuye_edit, "大家好");
		click(d, R.id.btn_send);
		waitFor(() -> "评论成功".equals(toast()) && list.getAdapter().getCount() == 4);
		// A plain comment is stored with an empty commentid.
		assertEquals("", server.find("info_comment", "content", "大家好").get("commentid"));
		// Item 2 is the other teacher's reply, comment 801. The hint names that person, and the
		// stored content carries the same 回复 prefix.
		list.performItemClick(list, 2, 0);
		assertEquals("回复赵敏:", ((TextView) d.findViewById(R.id.baobaozhuye_edit)).getHint().toString());
		type(d, R.id.baobaozhuye_edit, "不客气");
		click(d, R.id.btn_send);
		waitFor(() -> "回复成功".equals(toast()));
		Map<String, String> stored = server.find("info_comment", "content", "回复赵敏:不客气");
		assertEquals("801", stored.get("commentid"));
		// The list grows to 5, and the new reply is the third comment.
		waitFor(() -> list.getAdapter().getCount() == 5 && "王丽:回复赵敏:不客气".equals(comment(d, 2)));

		click(d, R.id.back);
		TableActivity t = TableActivity.getInstance();
		// back finishes the detail with a result. Feeding that result to the running main screen
		// makes its feed show the new comment first under the post.
		shadowOf(t).receiveResult(d.getIntent(), shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		waitFor(() -> comments(t, 2).startsWith("王丽 : 大家好\n"));
	}

	@Test
	public void reportAPostFromItsDetail() {
		BabyIndexItem d = detail();
		click(d, R.id.btn_report);
		// Confirming the alert opens ReportActivity. There the drawer is closed and reason a is
		// checked before next_step, and report_submit on the next screen stores a report row for
		// uid 20001.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ReportActivity r = open(ReportActivity.class);
		((SlidingDrawer) r.findViewById(R.id.drawer)).close();
		((RadioButton) r.findViewById(R.id.a)).setChecked(true);
		click(r, R.id.next_step);
		click(open(ReportNextActivity.class), R.id.report_submit);
		waitFor(() -> server.find("report", "uid", "20001") != null);
	}

	@Test
	public void openAPersonsPage() {
		TableActivity t = circle("wangli", 3);
		// The portrait opens the author's page, titled with the author's name. It lists her one
		// post, with 20 in the day field and its single comment.
		clickIn(post(t, 2), R.id.dynamic_portrite);
		PersonalActivity p = open(PersonalActivity.class);
		assertEquals("赵敏的主页", text(p.getWindow().getDecorView(), R.id.title));
		waitForPosts(p, 1);
		assertEquals("今天小一班的孩子们学会了折纸飞机", text(post(p, 0), R.id.dynamic_content));
		assertEquals("20", text(post(p, 0), R.id.day));
		assertEquals("王丽:孩子们真能干\n", comments(p, 0));
	}

	@Test
	public void aLeaderDeletesAnotherTeachersPostAndTheAuthorIsTold() {
		TableActivity t = circle("wangli", 3);
		clickIn(post(t, 2), R.id.dynamic_portrite);
		PersonalActivity p = open(PersonalActivity.class);
		waitForPosts(p, 1);
		clickIn(post(p, 0), R.id.dynamic_delete);
		// From another author's page, the delete dialog warns that the author will be told.
		// Confirming deletes diary 701 and stores a notice to uid 20002 that names the post's
		// publish time.
		assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString().contains("通知他的发布者"));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
		waitFor(() -> "删除成功".equals(toast()) && server.find("notice", "rid", "20002") != null);
		assertNull(server.find("diary", "ID", "701"));
		assertTrue(server.find("notice", "rid", "20002").get("scontent").contains("2024-05-20 10:00:00发表的动态内容不符合幼儿园规定"));

		// On one's own page, titled 我的主页, deleting post 703 sends no notice to oneself.
		clickIn(post(t, 0), R.id.dynamic_portrite);
		PersonalActivity mine = open(PersonalActivity.class);
		assertEquals("我的主页", text(mine.getWindow().getDecorView(), R.id.title));
		waitForPosts(mine, 2);
		clickIn(post(mine, 0), R.id.dynamic_delete);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
		waitFor(() -> server.find("diary", "ID", "703") == null);
		waitForPosts(mine, 1);
		assertNull(server.find("notice", "rid", "20001", "sendid", "20001"));
	}

	/** One's profile, opened from the portrait at the top of the circle. */
	private MeInformation profile() {
		TableActivity t = circle("wangli", 3);
		click(t, R.id.top_portrait);
		MeInformation m = open(MeInformation.class);
		// The profile screen fills in from a server answer, so the test waits for the user name.
		waitFor(() -> "王丽".equals(text(m.getWindow().getDecorView(), R.id.info_username)));
		return m;
	}

	@Test
	public void viewOnesProfileAndChangeTheAvatar() throws Exception {
		MeInformation m = profile();
		assertEquals("阳光幼儿园", text(m.getWindow().getDecorView(), R.id.info_schoolname));
		assertEquals("园长", text(m.getWindow().getDecorView(), R.id.info_classname));
		// The take-photo item of the portrait popup starts the camera. The uploaded URL is then
		// saved both in the server's user row and in the application's image URL.
		click(m, R.id.info_changeportrait);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.bottom_takephoto).performClick();
		byte[] picture = takePicture(m);
		waitFor(() -> "上传成功".equals(toast()));
		String url = server.find("user", "uid", "20001").get("imageurl");
		assertArrayEquals(picture, server.files.get(url.substring(Server.FILE_HOST.length())));
		assertEquals(url, app.getImageUrl());
	}

	@Test
	public void showOnesQrCode() throws Exception {
		MeInformation m = profile();
		click(m, R.id.rqcode);
		RQcodeActivity q = open(RQcodeActivity.class);
		assertEquals("王丽", text(q.getWindow().getDecorView(), R.id.username));
		assertEquals("阳光幼儿园 大一班", text(q.getWindow().getDecorView(), R.id.classname));
		// The drawn bitmap is decoded with ZXing. The payload is the uid, a bar, and the current
		// time to the hour in yyyyMMddHH form.
		Bitmap code = ((BitmapDrawable) ((ImageView) q.findViewById(R.id.rqcode)).getDrawable()).getBitmap();
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
		assertEquals("20001|" + new SimpleDateFormat("yyyyMMddHH").format(new Date()), read);
	}
}
