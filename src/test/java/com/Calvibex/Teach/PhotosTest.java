/*
 * Exercises the class photo album screens under Robolectric against the test server and helpers
 * inherited from AppTest. It covers listing, paging and creating albums, picking and uploading
 * device pictures, and viewing, liking and commenting on a photo, including deleting comments.
 * Screens are chained: a test clicks in one activity, takes the Intent it started with started(),
 * and builds the next activity from that Intent, so real extras carry the data between screens.
 * The helpers read row texts through adapters, find popup views through the shadow window manager,
 * and wait on asynchronous loads with waitFor; results are checked in the server's tables.
 */
package com.Calvibex.Teach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.Calvibex.Teach.activitys.ClassPhotoCommentActivity;
import com.Calvibex.Teach.activitys.ClassPhotoListActivity;
import com.Calvibex.Teach.activitys.ClassPhotogalleryActivity1;
import com.Calvibex.Teach.activitys.ClassPhotos;
import com.Calvibex.Teach.activitys.CreateAlbumActivity;
import com.Calvibex.Teach.entrys.Photo;
import com.Calvibex.Teach.uploadpic.BucketPicActivity;
import com.Calvibex.Teach.uploadpic.ImageGridActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class PhotosTest extends AppTest {

	/** What LoginActivity.setApplication sets for the seeded teacher wangli (a leader, class 301). */
	/** Waits until the list or grid holds n rows. */
	private static void rows(AdapterView<?> list, int n) {
		// The adapter is checked for null first because it may not be attached yet. The count must
		// equal n exactly, so too many rows also keep the wait going.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == n);
	}

	/** The texts a row shows, joined by spaces. */
	private static String row(AdapterView<?> list, int i) {
		StringBuilder b = new StringBuilder();
		// Binds a fresh row view from the adapter, with no view to reuse, so the texts come from
		// the bound data even for a row that is not laid out on screen.
		texts(list.getAdapter().getView(i, null, list), b);
		// trim drops the space appended after the last text, so the texts "大一班·春游" and "2张" give
		// "大一班·春游 2张".
		return b.toString().trim();
	}

	/**
	 * Depth-first in child order: a visible TextView adds its text and a space, and a group is
	 * walked into. Only a TextView's own visibility is checked, so the texts inside a hidden group
	 * are still collected.
	 */
	private static void texts(View v, StringBuilder b) {
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			b.append(((TextView) v).getText()).append(' ');
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), b);
			}
		}
	}

	/** A view of a shown popup window. */
	private static View popup(int id) {
		// Popup windows add their own root views to the window manager, outside any activity's
		// hierarchy, so every root it holds is searched and the first root containing the id wins.
		ShadowWindowManagerImpl wm = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WINDOW_SERVICE));
		for (View root : wm.getViews()) {
			if (root.findViewById(id) != null) {
				return root.findViewById(id);
			}
		}
		throw new AssertionError("no popup shows view " + id);
	}

	/** The photos of the seeded album 春游 (id 401), opened as ClassPhotos opens it. */
	private ClassPhotoListActivity album() {
		// The extras carry the album id, title, uploader and photo count as strings, the same keys
		// that albumsAreListedAndOpen reads from the Intent ClassPhotos starts.
		Intent i = new Intent(app, ClassPhotoListActivity.class).putExtra("photoid", "401").putExtra("photoname", "春游")
				.putExtra("photoleader", "王丽").putExtra("photosize", "2");
		ClassPhotoListActivity a = Robolectric.buildActivity(ClassPhotoListActivity.class, i).setup().get();
		// The seeded album holds two photos, so the grid is ready once it shows two rows.
		rows((AdapterView<?>) a.findViewById(R.id.classphoto_gridview), 2);
		return a;
	}

	/** The viewer opened on the newest photo of 春游 (nid 502), its bars shown by a tap. */
	private ClassPhotogalleryActivity1 viewer() {
		((AdapterView<?>) album().findViewById(R.id.classphoto_gridview)).performItemClick(null, 0, 0);
		// The grid click only starts the viewer; the viewer activity is then built from that
		// captured Intent.
		Intent i = started();
		assertEquals(ClassPhotogalleryActivity1.class.getName(), i.getComponent().getClassName());
		ClassPhotogalleryActivity1 g = Robolectric.buildActivity(ClassPhotogalleryActivity1.class, i).setup().get();
		// Waits until the first image view is attached to a parent before tapping it.
		waitFor(() -> g.images.get(0).getParent() != null);
		// The tap on the image brings up the popup bars; the viewer is returned once the like
		// button in them is visible.
		g.images.get(0).performClick();
		waitFor(() -> popup(R.id.pop_zan).getVisibility() == View.VISIBLE);
		return g;
	}

	/** The class albums, as the home menu opens them: the two seeded ones. */
	private ClassPhotos albums() {
		// The teacher is logged in before the screen is built, so its first load runs for her
		// classes.
		logIn("wangli");
		ClassPhotos a = Robolectric.buildActivity(ClassPhotos.class).setup().get();
		rows((AdapterView<?>) a.findViewById(R.id.classphoto_listview), 2);
		return a;
	}

	/** Opens the class strip of the new-album screen once the teacher's classes are there, and taps 大一班. */
	private static void chooseClass(CreateAlbumActivity c) {
		ViewGroup classes = (ViewGroup) c.findViewById(R.id.horezontal_scroll);
		waitFor(() -> classes.getChildCount() > 0 && ((ViewGroup) classes.getChildAt(0)).getChildCount() == 1);
		click(c, R.id.et_classname);
		click(c, "大一班");
	}

	@Test
	public void albumsAreListedAndOpen() {
		// Row 1 is the album with id 401; clicking it must start the photo list with that id and
		// its count of 2.
		AdapterView<?> grid = (AdapterView<?>) albums().findViewById(R.id.classphoto_listview);
		assertEquals("小一班·六一儿童节 1张", row(grid, 0));
		assertEquals("大一班·春游 2张", row(grid, 1));
		grid.performItemClick(null, 1, 0);
		Intent i = started();
		assertEquals(ClassPhotoListActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("401", i.getStringExtra("photoid"));
		assertEquals("2", i.getStringExtra("photosize"));
	}

	@Test
	public void aRefreshThatKeepsTheAlbumsKeepsTheirPages() throws Exception {
		// Adds ten albums with ids 410 to 419 in class 301, giving twelve with the two seeded
		// ones: the first page shows 10 rows and the second adds the last 2.
		for (int i = 0; i < 10; i++) {
			server.insert("album", "id", "41" + i, "classid", "301", "comid", "1001", "title", "相册" + i, "addman", "王丽",
					"addtime", "2024-05-01 09:00:00");
		}
		logIn("wangli");
		// with a cached album the screen asks for the first page once (on resume), so no late answer resets the pages
		Photo cached = new Photo();
		// The cached album is saved in the local database before the screen is built, so it is
		// already there on the screen's first load.
		cached.setId("401");
		cached.setUid("20001");
		app.db.save(cached);
		ClassPhotos photos = Robolectric.buildActivity(ClassPhotos.class).setup().get();
		AdapterView<?> grid = (AdapterView<?>) photos.findViewById(R.id.classphoto_listview);
		rows(grid, 10);
		// The footer pull asks for the next page; idling the main looper for a second lets delayed
		// posts and the answer run.
		photos.onFooterRefresh(null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		rows(grid, 12);
		// no album is new: the pull keeps the list, so the next page is the third
		photos.onHeaderRefresh(null);
		photos.onFooterRefresh(null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// A third page would start past the twelve albums, so the screen shows its no-more toast
		// and the count stays 12.
		waitFor(() -> "没有更多了".equals(toast()));
		assertEquals(12, grid.getAdapter().getCount());
	}

	@Test
	public void anAlbumIsCreatedForAChosenClass() {
		ClassPhotos photos = albums();
		AdapterView<?> grid = (AdapterView<?>) photos.findViewById(R.id.classphoto_listview);
		// The top menu button opens a popup, and the create entry is found in that popup's window.
		click(photos, R.id.topmenubt);
		popup(R.id.create_album).performClick();
		Intent i = started();
		assertEquals(CreateAlbumActivity.class.getName(), i.getComponent().getClassName());

		CreateAlbumActivity c = Robolectric.buildActivity(CreateAlbumActivity.class, i).setup().get();
		// The uploader label is filled from the logged-in teacher.
		assertEquals("上传人：王丽", ((TextView) c.findViewById(R.id.tv_uploadname)).getText().toString());
		type(c, R.id.et_albumname, "秋游");
		chooseClass(c);
		assertEquals("大一班", ((TextView) c.findViewById(R.id.et_classname)).getText().toString());
		click(c, R.id.done);
		waitFor(() -> "相册创建成功".equals(toast()));
		// On success the new-album screen finishes itself.
		assertTrue(c.isFinishing());
		// The server row must carry the typed title, the chosen class 301 and the uploader's name.
		assertNotNull(server.find("album", "title", "秋游", "classid", "301", "addman", "王丽"));

		// Passing RESULT_OK back with the same Intent makes the album list reload; the new album
		// then appears first with 0 photos, for 3 rows in all.
		shadowOf(photos).receiveResult(i, Activity.RESULT_OK, null);
		rows(grid, 3);
		assertEquals("大一班·秋游 0张", row(grid, 0));
	}

	@Test
	public void anAlbumNeedsAClassAndAName() {
		logIn("wangli");
		// Built with no Intent extras; pressing done before a class is chosen gives the class
		// error first.
		CreateAlbumActivity c = Robolectric.buildActivity(CreateAlbumActivity.class).setup().get();
		type(c, R.id.et_albumname, "秋游");
		click(c, R.id.done);
		assertEquals("班级不能为空", toast());
		chooseClass(c);
		// A name of a single space is rejected the same way as an empty one.
		type(c, R.id.et_albumname, " ");
		click(c, R.id.done);
		assertEquals("相册名不能为空", toast());
		// Neither rejected attempt left an album on the server.
		assertNull(server.find("album", "title", "秋游"));
	}

	/** The device's pictures: two PNG files, listed by MediaStore in the folder "Camera". */
	public static class Pictures extends ContentProvider {
		/**
		 * Static so the test can fill it while Robolectric creates the provider instance itself;
		 * tests must clear it first because it outlives each test.
		 */
		static final List<File> FILES = new ArrayList<>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Columns follow the caller's projection. Any URI other than the external images URI
			// gets an empty cursor.
			MatrixCursor c = new MatrixCursor(projection);
			if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
				for (int i = 0; i < FILES.size(); i++) {
					List<Object> row = new ArrayList<>();
					for (String column : projection) {
						// DATA gets the file's path, the bucket name is "Camera", the bucket id is
						// "1", and any other column gets the 1-based row number as a string, so
						// the second file's other columns read "2".
						row.add(column.equals(MediaStore.Images.Media.DATA) ? FILES.get(i).getPath()
								: column.equals(MediaStore.Images.Media.BUCKET_DISPLAY_NAME) ? "Camera"
								: column.equals(MediaStore.Images.Media.BUCKET_ID) ? "1" : String.valueOf(i + 1));
					}
					c.addRow(row);
				}
			}
			return c;
		}

		@Override
		public boolean onCreate() {
			// Returns true so the provider counts as created.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes are not supported: insert returns null and delete and update report 0 rows.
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

	@Test
	public void pickedPicturesAreUploadedToTheAlbum() throws Exception {
		logIn("wangli");
		// Clears files left from an earlier test before adding this test's two.
		Pictures.FILES.clear();
		for (String name : new String[] { "IMG_1.png", "IMG_2.png" }) {
			File f = new File(app.getFilesDir(), name);
			// The source path is relative to the working directory, so the test needs to run from
			// the module root.
			Files.copy(new File("src/main/res/drawable/ic_default.png").toPath(), f.toPath());
			Pictures.FILES.add(f);
		}
		// a photo over 1 MB (compressed before the upload), on a device whose storage is mounted
		BufferedImage noise = new BufferedImage(800, 800, BufferedImage.TYPE_INT_RGB);
		// A fixed seed gives the same noise on each run. Random pixels barely compress, so the
		// 800×800 PNG (1,920,000 raw RGB bytes) stays over 1 MB, as the next assertion checks.
		Random random = new Random(1);
		for (int x = 0; x < 800; x++) {
			for (int y = 0; y < 800; y++) {
				noise.setRGB(x, y, random.nextInt());
			}
		}
		ImageIO.write(noise, "png", Pictures.FILES.get(0));
		assertTrue(Pictures.FILES.get(0).length() > 1024 * 1024);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers the provider under the "media" authority, which MediaStore URIs use, so the
		// picker's image query reaches Pictures.
		Robolectric.setupContentProvider(Pictures.class, "media");
		ClassPhotoListActivity list = album();

		click(list, R.id.photolist_upload);
		Intent toBuckets = started();
		BucketPicActivity buckets = Robolectric.buildActivity(BucketPicActivity.class, toBuckets).setup().get();
		AdapterView<?> folders = (AdapterView<?>) buckets.findViewById(R.id.gridview);
		// The folder row shows the bucket name and its picture count, 2.
		assertEquals("Camera 2", row(folders, 0));
		folders.performItemClick(null, 0, 0);
		Intent toGrid = started();
		ImageGridActivity pick = Robolectric.buildActivity(ImageGridActivity.class, toGrid).setup().get();
		AdapterView<?> pictures = (AdapterView<?>) pick.findViewById(R.id.gridview);
		// Clicking freshly bound item views toggles each picture's selection; the done button then
		// counts two.
		pictures.getAdapter().getView(0, null, pictures).performClick();
		pictures.getAdapter().getView(1, null, pictures).performClick();
		assertEquals("完成(2)", ((TextView) pick.findViewById(R.id.bt)).getText().toString());
		KeyEvent volume = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
		// A volume key is not consumed by the picker and does not close it.
		assertFalse(pick.onKeyDown(volume.getKeyCode(), volume));
		assertFalse(pick.isFinishing());

		// the network fails: the upload stops with a message
		String proxyPort = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		click(pick, R.id.bt);
		waitFor(() -> "上传失败".equals(toast()));
		System.setProperty("http.proxyPort", proxyPort);
		// After the failure the progress dialog is closed and the picker stays open, so done can
		// be pressed again.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(pick.isFinishing());

		click(pick, R.id.bt);
		// With the network restored the second attempt uploads both pictures and the picker
		// finishes.
		waitFor(pick::isFinishing);

		// Two seeded photos plus the two uploaded ones make four rows for album 401.
		assertEquals(4, server.where("album_photo", "photoid", "401").size());
		// The seeded photos have nids 501 and 502, so the uploads get 503 and 504; the order of
		// the uploads is not fixed, so either file name may be at 504.
		String url = server.find("album_photo", "photoid", "401", "nid", "504").get("photourl");
		assertTrue(url.endsWith("IMG_2.png") || url.endsWith("IMG_1.png"));
		// The uploaded file must be stored on the server under the path that starts at "/upload/"
		// in its URL.
		assertTrue(server.files.containsKey(url.substring(url.indexOf("/upload/"))));
		// Result code 5 passed back through the chain closes the folder screen and makes the photo
		// list reload to four photos.
		shadowOf(buckets).receiveResult(toGrid, 5, null);
		assertTrue(buckets.isFinishing());
		shadowOf(list).receiveResult(toBuckets, 5, null);
		rows((AdapterView<?>) list.findViewById(R.id.classphoto_gridview), 4);
	}

	@Test
	public void theViewerShowsTheTappedPhoto() {
		logIn("wangli");
		viewer();
		// The title bar counts from 1 over the two photos of the album.
		assertEquals("1/2", ((TextView) popup(R.id.poptv_title)).getText().toString());
		assertEquals("赞  ", ((TextView) popup(R.id.pop_zan)).getText().toString());
	}

	@Test
	public void aPhotoIsLikedAndUnliked() {
		logIn("wangli");
		viewer();
		popup(R.id.pop_zan).performClick();
		waitFor(() -> "赞成功".equals(toast()));
		// The like is stored with the photo's nid as id, type 2, and the teacher's uid 20001 as
		// both uid and zid.
		assertNotNull(server.find("zan", "id", "502", "type", "2", "uid", "20001", "zid", "20001"));
		popup(R.id.pop_zan).performClick();
		waitFor(() -> "取消赞成功".equals(toast()));
		// A second tap on the same button removes the like row again.
		assertNull(server.find("zan", "id", "502", "uid", "20001"));
	}

	@Test
	public void aCommentIsSentAndShownWithTheOthers() {
		logIn("wangli");
		ClassPhotogalleryActivity1 g = viewer();
		popup(R.id.pop_liuyan).performClick();
		// Sending before any text is typed only shows the empty-content toast.
		popup(R.id.popphoto_replay).performClick();
		assertEquals("发送内容不能为空", toast());
		((TextView) popup(R.id.popphoto_comment_edittext)).setText("拍得真好");
		popup(R.id.popphoto_replay).performClick();
		waitFor(() -> "评论成功".equals(toast()));
		assertNotNull(server.find("info_comment", "infoid", "502", "content", "拍得真好", "commentuid", "20001"));

		// Taps the image again and waits for the bars before opening the comment list from them.
		g.images.get(0).performClick();
		waitFor(() -> popup(R.id.pop_zan).getVisibility() == View.VISIBLE);
		popup(R.id.pop_num).performClick();
		Intent i = started();
		// The comment list is opened with the photo's nid, 502.
		assertEquals("502", i.getStringExtra("photoNid"));
		ClassPhotoCommentActivity c = Robolectric.buildActivity(ClassPhotoCommentActivity.class, i).setup().get();
		ListView comments = (ListView) c.findViewById(R.id.photo_comment_list);
		waitFor(() -> "评论：1".equals(((TextView) c.findViewById(R.id.tv_comment_num)).getText().toString()));
		assertEquals("王丽:拍得真好", row(comments, 0));
	}

	/** Swipes a row of the comment list to the left and taps its delete button. */
	private static void swipeAndDelete(ListView list, int position) {
		// getChildAt counts laid-out children, so position is a visible row, not an adapter
		// position.
		View row = list.getChildAt(position);
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Down near the right edge, a move to x 150 and an up at x 10 within 100 ms make a
		// leftward swipe across the row.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, list.getWidth() - 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y, 0));
		// The row's second child is its menu, which the swipe must have shown.
		ViewGroup menu = (ViewGroup) ((ViewGroup) list.getChildAt(position)).getChildAt(1);
		assertEquals(View.VISIBLE, menu.getVisibility());
		// performClick returns true only when a click listener handled the tap.
		assertTrue(menu.getChildAt(0).performClick());
	}

	@Test
	public void onlyOnesOwnCommentIsDeleted() {
		logIn("wangli");
		// Opens the comments of photo 501 directly, with the teacher's uid as zid.
		Intent i = new Intent(app, ClassPhotoCommentActivity.class).putExtra("currentPosition", 1).putExtra("photoNid", "501")
				.putExtra("zid", "20001").putExtra("photoUrl", "http://images.school-service.example/album/401/a.jpg");
		ClassPhotoCommentActivity c = Robolectric.buildActivity(ClassPhotoCommentActivity.class, i).setup().get();
		ListView comments = (ListView) c.findViewById(R.id.photo_comment_list);
		// Also waits for two laid-out rows, since swipeAndDelete reads rows with getChildAt.
		waitFor(() -> "评论：2".equals(((TextView) c.findViewById(R.id.tv_comment_num)).getText().toString()) && comments.getChildCount() >= 2);
		assertEquals("赵敏:孩子们玩得真开心", row(comments, 0));
		assertEquals("王丽:下次还去", row(comments, 1));

		// The first comment is by another user, so deleting it is refused with a toast.
		swipeAndDelete(comments, 0);
		assertEquals("无法删除", toast());
		swipeAndDelete(comments, 1);
		waitFor(() -> "删除评论成功".equals(toast()) && "评论：1".equals(((TextView) c.findViewById(R.id.tv_comment_num)).getText().toString()));
		// Only the teacher's own comment, 602, is removed; the other user's comment, 601, stays.
		assertNull(server.find("info_comment", "id", "602"));
		assertNotNull(server.find("info_comment", "id", "601"));
		assertEquals(1 + 1, comments.getAdapter().getCount());
	}

	@Test
	public void aCommentIsSentWhenTheBarsAreTappedAwayMeanwhile() {
		logIn("wangli");
		viewer();
		popup(R.id.pop_liuyan).performClick();
		((TextView) popup(R.id.popphoto_comment_edittext)).setText("拍得真好");
		popup(R.id.popphoto_replay).performClick();
		// Touches the bar's parent view while the comment is being sent; the comment must still be
		// stored.
		View bar = (View) popup(R.id.poptv_title).getParent();
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		waitFor(() -> "评论成功".equals(toast()));
		assertNotNull(server.find("info_comment", "infoid", "502", "content", "拍得真好", "commentuid", "20001"));
	}
}
