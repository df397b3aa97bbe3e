/*
 * Runs the app's service screens end to end under Robolectric against the test server held in
 * server. Each test logs a teacher in, builds a screen, acts on its views, waits for the
 * asynchronous load or toast, then checks both what the screen shows and the rows the server
 * holds. Helpers open common screens already loaded (repair list, questionnaire, redeem screen,
 * door screen), so each test starts from a known state. Back-office edits are sent as raw form
 * POSTs before a screen opens. The Bluetooth door is simulated by a GATT connection interceptor
 * that offers one service and records the bytes written to it.
 */
package com.Calvibex.Teach;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.Calvibex.Teach.activitys.AllergyActivity;
import com.Calvibex.Teach.activitys.FoodActivity2;
import com.Calvibex.Teach.activitys.JiFenChangeActivity;
import com.Calvibex.Teach.activitys.OpenActivity;
import com.Calvibex.Teach.activitys.RepiarActivity;
import com.Calvibex.Teach.activitys.RepiarSubmitActivity;
import com.Calvibex.Teach.activitys.ReportActivity;
import com.Calvibex.Teach.activitys.ReportNextActivity;
import com.Calvibex.Teach.activitys.SearchInfoDetailActivity;
import com.Calvibex.Teach.activitys.SearchInfoListActivity;
import com.Calvibex.Teach.activitys.ShopActivity;
import com.Calvibex.Teach.activitys.ZhaoStudentActivity;
import com.dalrolix.live.PushLiveActivity;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.Server;

public class ServicesTest extends AppTest {

	/** What LoginActivity.setApplication (and its "config" preferences) keeps for the teacher wangli. */
	private void logIn() {
		logIn("wangli");
		// Adds the kindergarten id and token to the "config" preferences on top of the base login;
		// commit() writes them before returning, so a screen built right after sees them. The same
		// pair, joined by a bar, is the synnum sent by post() below.
		app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("comid", "1001").putString("tonken", "k7f3a9c2").commit();
	}

	private static ListAdapter rows(Activity a, int listId) {
		// Returns null while the screen has not yet set an adapter, which is why several waits
		// check the adapter for null before calling getCount.
		return ((ListView) a.findViewById(listId)).getAdapter();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** A private field of a screen (state the screen does not show). */
	private static Object field(Object o, String name) {
		try {
			// getDeclaredField looks only at the object's own class, not its superclasses, so the
			// name must be declared on the screen class itself.
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			// Any lookup or access failure becomes an AssertionError, so the test fails instead of
			// having to declare a checked exception.
			throw new AssertionError(e);
		}
	}

	/** The back office's side of a call (no screen of this app makes it): one form POST to the server. */
	private static void post(String method, String form) throws Exception {
		// The method name is appended to the service path, so one helper reaches every back-office
		// endpoint.
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.school-app.example/LBBService.asmx/" + method).openConnection();
		// Enabling output turns the request into a POST; the form is written as UTF-8 so the
		// Chinese values reach the server intact.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		// Only a 200 answer is accepted; the body is never parsed, and closing the stream ends the
		// exchange before the test goes on.
		assertEquals(200, c.getResponseCode());
		c.getInputStream().close();
	}

	// ---------------------------------------------------------------- repairs

	private ActivityController<? extends Activity> repairList() {
		logIn();
		ActivityController<? extends Activity> list = Robolectric.buildActivity(RepiarActivity.class).setup();
		// The screen makes the list visible only once its data has arrived, so this wait marks the
		// end of the first load.
		waitFor(() -> list.get().findViewById(R.id.listview_repiar).getVisibility() == View.VISIBLE);
		return list;
	}

	private static View repairRow(Activity a, int i) {
		ListView list = (ListView) a.findViewById(R.id.listview_repiar);
		// Builds a fresh row with no recycled view, so the checks read the adapter's current data
		// rather than a stale view.
		return list.getAdapter().getView(i, null, list);
	}

	@Test
	public void repairsListTheKindergartensRequestsNewestFirst() {
		Activity a = repairList().get();
		// Two requests are seeded, and the newest one comes first.
		assertEquals(2, rows(a, R.id.listview_repiar).getCount());
		View first = repairRow(a, 0);
		assertEquals("赵敏", text(first, R.id.username));
		assertEquals("空调KFR-35GW", text(first, R.id.repiartitle));
		assertEquals("2026-11-02", text(first, R.id.tijiao_time));
		// The status image is checked by the drawable resource it was created from; an open
		// request shows the unfinished image.
		assertEquals(R.drawable.unfinish, shadowOf(((ImageView) first.findViewById(R.id.jiejue)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aRepairIsSubmittedWaiting() {
		logIn();
		RepiarSubmitActivity a = Robolectric.buildActivity(RepiarSubmitActivity.class).setup().get();
		type(a, R.id.repiar_title, "饮水机");
		type(a, R.id.repiar_dizhi, "大一班");
		type(a, R.id.repiar_intro, "不出热水");
		click(a, "提交");
		waitFor(() -> "提交成功".equals(toast()));
		assertTrue(a.isFinishing());
		Map<String, String> row = server.find("baoxiu", "title", "饮水机");
		// A new request starts with the waiting status text, and bxuid holds the logged-in
		// teacher's uid.
		assertEquals("已报修，等待解决", row.get("jindu"));
		assertEquals("20001", row.get("bxuid"));
		assertEquals("不出热水", row.get("bxintro"));
	}

	@Test
	public void aRepairNeedsItsItemAndDescription() {
		logIn();
		RepiarSubmitActivity a = Robolectric.buildActivity(RepiarSubmitActivity.class).setup().get();
		type(a, R.id.repiar_intro, "不出热水");
		// The item is checked before the description, so with both missing only the item message
		// would show.
		click(a, "提交");
		assertEquals("请填写报修物品", toast());
		type(a, R.id.repiar_title, "饮水机");
		type(a, R.id.repiar_intro, "");
		click(a, "提交");
		assertEquals("请填写问题描述", toast());
		// The count stays at the two seeded rows, so neither refused submission reached the
		// server.
		assertEquals(2, server.rows("baoxiu").size());
	}

	@Test
	public void aRepairsProgressAndDeletionShowInTheList() throws Exception {
		// as the office sends them; the list loads twice as it opens (onCreate, onResume), in either order
		post("UpdateBaoXiu", "id=1&jindu=已修好&synnum=1001|k7f3a9c2");
		// Row 2 is deleted and row 1 marked repaired, so the list should show a single finished
		// row.
		post("DelBaoXiu", "id=2&synnum=1001|k7f3a9c2");
		Activity a = repairList().get();
		// Waits for the count rather than visibility, because an earlier load could still show
		// both rows.
		waitFor(() -> rows(a, R.id.listview_repiar).getCount() == 1);
		View row = repairRow(a, 0);
		assertEquals(R.drawable.finish, shadowOf(((ImageView) row.findViewById(R.id.jiejue)).getDrawable()).getCreatedFromResId());
		// The finish time shows only the date part of Server.now(); for "2026-11-05 09:30:00",
		// split(" ")[0] gives "2026-11-05".
		assertEquals(Server.now().split(" ")[0], text(row, R.id.finish_time));
	}

	// ---------------------------------------------------------------- allergies, recipes

	@Test
	public void aClassesAllergiesAreShown() {
		logIn();
		AllergyActivity a = Robolectric.buildActivity(AllergyActivity.class).setup().get();
		waitFor(() -> rows(a, R.id.list_allery).getCount() == 2);
		// The title names the selected class, taken from the loaded allergy data.
		assertEquals("大一班过敏源", text(a.getWindow().getDecorView(), R.id.allergy_textView));
		// Position 1 is the second child of the class.
		View row = rows(a, R.id.list_allery).getView(1, null, null);
		assertEquals("张小红", text(row, R.id.child_name));
		assertEquals("过敏源：牛奶、芒果", text(row, R.id.tv_allery));
		// Clearing the table makes the reload below return nothing.
		server.rows("allergy").clear();
		click(a, R.id.allergy_class);
		((ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_park)).getChildAt(0).performClick();
		// An empty result is reported with a toast, not an empty list alone.
		waitFor(() -> "没有更多数据了".equals(toast()));
	}

	@Test
	public void aWeeklyRecipeIsShownEditedAndDeleted() {
		logIn();
		FoodActivity2 a = Robolectric.buildActivity(FoodActivity2.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.foodlistview);
		// Two recipe days plus one extra row; that extra row is still there after a delete (1 + 1
		// below).
		waitFor(() -> list.getAdapter().getCount() == 2 + 1);
		View day = list.getAdapter().getView(0, null, list);
		assertEquals("2026-11-03 星期二", text(day, R.id.date));

		day.findViewById(R.id.foodedit).performClick();
		View pop = shadowOf(app).getLatestPopupWindow().getContentView();
		type(pop, R.id.edit_lunch, "饺子");
		// Confirming the edit popup sends the change; lunch is stored in content2.
		pop.findViewById(R.id.posButton).performClick();
		waitFor(() -> "修改成功！".equals(toast()));
		assertEquals("饺子", server.find("recipe", "id", "2").get("content2"));

		day.findViewById(R.id.fooddelete).performClick();
		// Runs the queued main-thread work so the confirm dialog exists before the latest dialog
		// is fetched.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
		waitFor(() -> "删除成功！".equals(toast()));
		assertNull(server.find("recipe", "id", "2"));
		// The list shrinks at once after the delete, leaving one day and the extra row.
		assertEquals(1 + 1, list.getAdapter().getCount());
	}

	/**
	 * Sets text inside any root view, such as a popup's content view, which has no activity of its
	 * own.
	 */
	private static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	@Test
	public void aRecipeWithoutBreakfastIsNotSaved() {
		logIn();
		FoodActivity2 a = Robolectric.buildActivity(FoodActivity2.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.foodlistview);
		waitFor(() -> list.getAdapter().getCount() == 3);
		list.getAdapter().getView(0, null, list).findViewById(R.id.foodedit).performClick();
		View pop = shadowOf(app).getLatestPopupWindow().getContentView();
		type(pop, R.id.edit_breakfast, "");
		pop.findViewById(R.id.posButton).performClick();
		// An empty breakfast stops the save on the client, and the stored breakfast stays
		// unchanged.
		assertEquals("还没有填写内容哦!", toast());
		assertEquals("豆浆、包子", server.find("recipe", "id", "2").get("content"));
	}

	// ---------------------------------------------------------------- questionnaire, report, enrolment

	/** The questionnaire list, then the questionnaire the user taps. */
	private SearchInfoDetailActivity questionnaire() {
		logIn();
		SearchInfoListActivity l = Robolectric.buildActivity(SearchInfoListActivity.class).setup().get();
		ListView list = (ListView) l.findViewById(R.id.searchInfo_listview);
		waitFor(() -> list.getAdapter() != null);
		// The list row shows the title and date separated by a blank line.
		assertEquals("教师满意度调查\n\n2026-10-20", text(list.getAdapter().getView(0, null, list), R.id.info));
		// A null view is enough for the item click, which only needs the position.
		list.performItemClick(null, 0, 0);
		Intent next = started();
		assertEquals(SearchInfoDetailActivity.class.getName(), next.getComponent().getClassName());
		// Builds the detail screen from the intent the list started, so it receives the same
		// extras.
		SearchInfoDetailActivity a = Robolectric.buildActivity(SearchInfoDetailActivity.class, next).setup().get();
		// The submit button appears only once the questions have loaded.
		waitFor(() -> a.findViewById(R.id.post).getVisibility() == View.VISIBLE);
		return a;
	}

	private static void pick(Activity a, int question, int answer) {
		// The row is rebuilt from the adapter and never attached, so the checked answer has to be
		// recorded through the row's listener rather than kept in the view.
		ListView list = (ListView) a.findViewById(R.id.searchDetail_listview);
		((RadioButton) list.getAdapter().getView(question, null, list).findViewById(answer)).setChecked(true);
	}

	@Test
	public void aQuestionnaireIsAnswered() {
		SearchInfoDetailActivity a = questionnaire();
		assertEquals("教师满意度调查", text(a.getWindow().getDecorView(), R.id.searchDetailtitle));
		pick(a, 0, R.id.a);
		pick(a, 1, R.id.c);
		click(a, R.id.post);
		waitFor(() -> "提交成功！".equals(toast()));
		assertTrue(a.isFinishing());
		// Radio ids a and c are stored as the letters A and C for questions 11 and 12.
		assertEquals("A", server.find("wjdc_answer", "qid", "11", "uid", "20001").get("answer"));
		assertEquals("C", server.find("wjdc_answer", "qid", "12", "uid", "20001").get("answer"));
	}

	@Test
	public void aQuestionnaireNeedsEveryAnswerAndIsAnsweredOnce() {
		SearchInfoDetailActivity a = questionnaire();
		pick(a, 0, R.id.b);
		click(a, R.id.post);
		assertEquals("还有问题没有回答哦", toast());
		// With one question unanswered, nothing is stored.
		assertTrue(server.rows("wjdc_answer").isEmpty());

		// A stored answer from this user makes the server treat the questionnaire as already
		// answered.
		server.insert("wjdc_answer", "wid", "1", "uid", "20001", "qid", "11", "answer", "A");
		pick(a, 1, R.id.d);
		click(a, R.id.post);
		waitFor(() -> "不能重复提交问卷！".equals(toast()));
		// The refused second submission adds no rows, so only the inserted row remains.
		assertEquals(1, server.rows("wjdc_answer").size());
	}

	@Test
	public void aReportIsSent() {
		logIn();
		ReportActivity a = Robolectric.buildActivity(ReportActivity.class).setup().get();
		SlidingDrawer drawer = (SlidingDrawer) a.findViewById(R.id.drawer);
		// Advances the clock one second so the drawer finishes opening.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(drawer.isOpened());
		((RadioButton) a.findViewById(R.id.b)).setChecked(true);
		// Picking a reason closes the drawer; each check advances the clock by 100 ms so the
		// closing can finish.
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return !drawer.isOpened();
		});
		click(a, R.id.next_step);
		Intent next = started();
		// Radio button b carries this reason text to the next screen.
		assertEquals("广告骚扰", next.getStringExtra("reportreason"));

		ReportNextActivity n = Robolectric.buildActivity(ReportNextActivity.class, next).setup().get();
		type(n, R.id.report_content, "发广告");
		click(n, "提交");
		waitFor(() -> "举报成功，我们会尽快处理".equals(toast()));
		Map<String, String> row = server.find("report", "uid", "20001");
		assertEquals("广告骚扰", row.get("reason"));
		assertEquals("发广告", row.get("content"));
	}

	@Test
	public void aReportNeedsAReason() {
		logIn();
		ReportActivity a = Robolectric.buildActivity(ReportActivity.class).setup().get();
		((SlidingDrawer) a.findViewById(R.id.drawer)).close();
		click(a, R.id.next_step);
		assertEquals("您还没有选择举报原因", toast());
		// Because of the missing reason, no next screen is started.
		assertNull(started());
	}

	@Test
	public void enrolmentShowsWhetherItIsOpen() {
		logIn();
		ZhaoStudentActivity a = Robolectric.buildActivity(ZhaoStudentActivity.class).setup().get();
		waitFor(() -> "本园招生已开启".equals(text(a.getWindow().getDecorView(), R.id.zhao_state)));
		// Changes the stored enrolment flag directly; a newly built screen has to read it again.
		server.find("kindergarten", "comid", "1001").put("enroll", "0");
		ZhaoStudentActivity b = Robolectric.buildActivity(ZhaoStudentActivity.class).setup().get();
		waitFor(() -> "本园招生未开启".equals(text(b.getWindow().getDecorView(), R.id.zhao_state)));
	}

	// ---------------------------------------------------------------- love-bean shop

	/** The shop, then the redeem screen of one goods item (row, second of the row). */
	private JiFenChangeActivity redeem(int row, boolean second) {
		logIn();
		ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
		ListView list = (ListView) shop.findViewById(R.id.listview);
		// Waits for both the bean balance and the goods list. Position 0 is not a goods row, so
		// goods row r sits at 1 + r, and each goods row holds two items chosen by second.
		waitFor(() -> "50个".equals(text(shop.getWindow().getDecorView(), R.id.zannum)) && list.getAdapter() != null && list.getAdapter().getCount() == 1 + 2);
		list.getAdapter().getView(1 + row, null, list).findViewById(second ? R.id.jifen_change2 : R.id.jifen_change).performClick();
		Intent next = started();
		assertEquals(JiFenChangeActivity.class.getName(), next.getComponent().getClassName());
		JiFenChangeActivity a = Robolectric.buildActivity(JiFenChangeActivity.class, next).setup().get();
		// The redeem screen loads its own bean count; waiting for 50 keeps its local check from
		// running on a zero count.
		waitFor(() -> (Integer) field(a, "mBeanCount") == 50);
		type(a, R.id.change_name, "王丽");
		type(a, R.id.change_adress, "阳光幼儿园");
		type(a, R.id.change_call, "13800000001");
		return a;
	}

	@Test
	public void goodsAreRedeemedForBeans() {
		JiFenChangeActivity a = redeem(0, false);
		assertEquals("产品简介：儿童绘本", text(a.getWindow().getDecorView(), R.id.shoptext));
		click(a, R.id.change_submit);
		waitFor(() -> "兑换成功！".equals(toast()));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The balance drops from 50 to 20, so the first item costs 30 beans; the order row records
		// goods id 101.
		assertEquals("20", server.find("bean", "uid", "20001").get("beancount"));
		assertEquals("101", server.find("integral_order", "uid", "20001").get("cid"));
	}

	@Test
	public void aRedemptionTheServerRefusesIsNotShownAsDone() {
		JiFenChangeActivity a = redeem(0, false);
		// The server balance is lowered after the screen loaded 50, so the screen's own check
		// passes and only the server refuses.
		server.find("bean", "uid", "20001").put("beancount", "10");
		click(a, R.id.change_submit);
		waitFor(() -> "兑换失败！".equals(toast()));
		// A refused redemption keeps the screen open and creates no order.
		assertFalse(a.isFinishing());
		assertTrue(server.rows("integral_order").isEmpty());
	}

	@Test
	public void tooFewBeansAreRefused() {
		JiFenChangeActivity a = redeem(0, true);
		click(a, R.id.change_submit);
		// The second item costs more than 50 beans, so the screen refuses before any call and the
		// balance stays at 50.
		assertEquals("您的爱心豆不足，请充值！", toast());
		assertTrue(server.rows("integral_order").isEmpty());
		assertEquals("50", server.find("bean", "uid", "20001").get("beancount"));
	}

	// ---------------------------------------------------------------- door opener

	private static final UUID DOOR_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
	/**
	 * The service and characteristic ids the interceptor offers; the door screen has to find this
	 * pair to write its command.
	 */
	private static final UUID DOOR_COMMAND = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

	/** Bluetooth on, the door in range (it answers with one service holding its command characteristic), the screen with its rules loaded. */
	private BluetoothGatt[] doorInRange(OpenActivity[] screen) {
		logIn();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		BluetoothDevice door = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:01");
		// A one-element array lets the lambda store the connected GATT and hand it back to the
		// test.
		BluetoothGatt[] gatt = new BluetoothGatt[1];
		// The interceptor runs when the screen connects: it adds the service, reports the
		// connection for the door's address, and keeps the GATT.
		shadowOf(door).setGattConnectionInterceptor(g -> {
			BluetoothGattService service = new BluetoothGattService(DOOR_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
			service.addCharacteristic(new BluetoothGattCharacteristic(DOOR_COMMAND, BluetoothGattCharacteristic.PROPERTY_WRITE,
					BluetoothGattCharacteristic.PERMISSION_WRITE));
			shadowOf(g).addDiscoverableService(service);
			shadowOf(g).notifyConnection("AA:BB:CC:DD:EE:01");
			gatt[0] = g;
		});
		OpenActivity a = Robolectric.buildActivity(OpenActivity.class).setup().get();
		// Waits until the door rules are loaded and the door list has an adapter.
		waitFor(() -> !((List<?>) field(a, "mjLists")).isEmpty() && ((ListView) a.findViewById(R.id.gridview)).getAdapter() != null);
		screen[0] = a;
		return gatt;
	}

	@Test
	public void aDoorIsOpened() {
		OpenActivity[] a = new OpenActivity[1];
		BluetoothGatt[] gatt = doorInRange(a);
		ListView doors = (ListView) a[0].findViewById(R.id.gridview);
		assertEquals("幼儿园大门", text(doors.getAdapter().getView(0, null, doors), R.id.textview_name));
		doors.performItemClick(null, 0, 0);
		waitFor(() -> "门已打开".equals(toast()));
		// Checks the exact bytes last written to the command characteristic.
		assertArrayEquals(new byte[] { (byte) 0xA1, 0x01, 0x55, (byte) 0xAA }, shadowOf(gatt[0]).getLatestWrittenBytes());
	}

	@Test
	public void aDoorStaysShutOutsideItsHours() {
		// Replaces door 1's rule before the screen loads it, with one this screen refuses.
		server.find("door_rule", "mjid", "1").put("sd1", "2016,2017,1,12,1,31,1,7,00:00:00,23:59:59");
		OpenActivity[] a = new OpenActivity[1];
		BluetoothGatt[] gatt = doorInRange(a);
		click(a[0], R.id.open);
		waitFor(() -> "开门失败".equals(toast()));
		assertNotNull(gatt[0]);
		// The door did connect, but no command was written.
		assertNull(shadowOf(gatt[0]).getLatestWrittenBytes());
	}

	@Test
	public void withBluetoothOffTheDoorScreenAsksToSwitchItOn() {
		logIn();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		OpenActivity a = Robolectric.buildActivity(OpenActivity.class).setup().get();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("打开蓝牙", shadowOf((android.app.AlertDialog) d).getTitle().toString());
		// With Bluetooth off, a dialog asks to switch it on and the door layout stays hidden.
		assertEquals(View.GONE, a.findViewById(R.id.relativeLayout).getVisibility());
	}

	// ---------------------------------------------------------------- live broadcast

	@Test
	public void aLiveRoomIsOpened() {
		logIn();
		PushLiveActivity a = Robolectric.buildActivity(PushLiveActivity.class).setup().get();
		click(a, "开始直播");
		waitFor(() -> "停止直播".equals(text(a.getWindow().getDecorView(), R.id.button_first)));
		// Starting a broadcast creates the user's room with state "open" and relabels the button.
		assertEquals("open", server.find("seeding_room", "uid", "20001").get("state"));
	}

	@Test
	public void anUnknownUserGetsNoLiveRoom() {
		logIn();
		// A uid the server does not know makes it refuse the room.
		app.setUid("29999");
		PushLiveActivity a = Robolectric.buildActivity(PushLiveActivity.class).setup().get();
		click(a, "开始直播");
		waitFor(() -> "用户不存在".equals(toast()));
		// After the refusal the button keeps its start label and no room row exists.
		assertEquals("开始直播", text(a.getWindow().getDecorView(), R.id.button_first));
		assertTrue(server.rows("seeding_room").isEmpty());
	}

	@Test
	public void aDoorOpensWhenBluetoothIsSwitchedOnAfterTheScreenOpened() {
		logIn();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		ActivityController<OpenActivity> c = Robolectric.buildActivity(OpenActivity.class).setup();
		shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:01")).setGattConnectionInterceptor(g -> {
			BluetoothGattService service = new BluetoothGattService(DOOR_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
			service.addCharacteristic(new BluetoothGattCharacteristic(DOOR_COMMAND, BluetoothGattCharacteristic.PROPERTY_WRITE,
					BluetoothGattCharacteristic.PERMISSION_WRITE));
			shadowOf(g).addDiscoverableService(service);
			shadowOf(g).notifyConnection("AA:BB:CC:DD:EE:01");
		});
		// switched on in the settings, then back to the screen
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// Cycling the lifecycle stands for leaving to the settings and coming back, which makes
		// the screen check Bluetooth again.
		c.pause().stop().restart().resume();
		ListView doors = (ListView) c.get().findViewById(R.id.gridview);
		// The rules and door list load only after the return, so the wait comes after resume.
		waitFor(() -> !((List<?>) field(c.get(), "mjLists")).isEmpty() && doors.getAdapter() != null);
		doors.performItemClick(null, 0, 0);
		waitFor(() -> "门已打开".equals(toast()));
	}
}
