/*
 * Drives the roll call screens under Robolectric: ticking arrivals, departures and leaves for a
 * class and uploading them, the messages for an empty or failed upload, the class leave table's
 * months, and a child's monthly attendance rate. Each test first logs in and builds the main table
 * screen so the class lists are loaded, then opens the roll call and taps the class header to show
 * its children. Rows are found by their visible text among laid-out list children, and taps are
 * sent as touch events with the main looper advanced so posted work runs. Stored results are
 * checked in the test server's tables for today's date.
 */
package com.Calvibex.Teach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.Calvibex.Teach.activitys.AttendanceActivity;
import com.Calvibex.Teach.activitys.CheckRollActivity1;
import com.Calvibex.Teach.activitys.LeaveActivity;
import com.Calvibex.Teach.activitys.TableActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class RollCallTest extends AppTest {

	/**
	 * Formatted as yyyy-MM-dd, matching the date and starttime values the screens store and the
	 * queries below use.
	 */
	private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

	/** The seeded teacher wangli as LoginActivity.setApplication leaves her, then the main screen's loads. */
	private void logIn() {
		logIn("wangli");
		// The table screen is built only for its loads; the roll call needs both class lists on
		// the application to be set.
		Robolectric.buildActivity(TableActivity.class).setup();
		waitFor(() -> app.getCheckClasses() != null && app.getCheckClasses2() != null);
	}

	/** The roll call as the home menu opens it, the class opened by a tap on its header. */
	private CheckRollActivity1 openRollCall() {
		logIn();
		CheckRollActivity1 a = Robolectric.buildActivity(CheckRollActivity1.class).setup().get();
		waitFor(() -> a.findViewById(R.id.listview).getVisibility() == View.VISIBLE);
		// The header shows the class with its child count and 3 absent, as nobody has been ticked
		// yet.
		tap(list(a), "大一班(3)缺勤人数：3");
		return a;
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.listview);
	}

	/** The row of the list that shows this text. */
	private static View row(ListView lv, String text) {
		// Idles briefly so pending layout runs first; only laid-out children are searched, so a
		// row not on screen is not found.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (shows(lv.getChildAt(i), text)) {
				return lv.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** A finger's tap on the row, at its left edge (beside its boxes). */
	private static void tap(ListView lv, String text) {
		View row = row(lv, text);
		// Two pixels inside the left edge, away from the row's check boxes, so the tap goes to the
		// row itself.
		float x = row.getLeft() + 2, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// A 50 ms down and up make a tap; half a second of idling lets the click and anything it
		// posts run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private static boolean shows(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		// The instanceof test in the loop condition ends the loop at once for a view that is not a
		// group.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (shows(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** What the roll call's upload dialog says. */
	private static String uploadTip() {
		// Reads the message text view from the latest dialog's window.
		return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.customerdialog_tv);
	}

	@Test
	public void arrivalsOfTodayAreStored() {
		CheckRollActivity1 a = openRollCall();
		View row = row(list(a), "李小明");
		row.findViewById(R.id.checkroll_qiandao).performClick();
		// Ticking arrival replaces the row's time label with the arrival time.
		assertTrue(text(row, R.id.checkroll_time).startsWith("入园时间:"));
		click(a, R.id.done);
		waitFor(() -> "数据上传完成".equals(uploadTip()));
		// Exactly one attendance row is stored today: child 30001, type am, class 301.
		assertEquals(1, server.where("attendance", "date", today).size());
		assertNotNull(server.find("attendance", "bid", "30001", "date", today, "type", "am", "classid", "301"));
	}

	@Test
	public void departuresAreStored() {
		CheckRollActivity1 a = openRollCall();
		// Switching to departures redraws the list, so the class header is tapped again to show
		// the children.
		a.findViewById(R.id.rb_out).performClick();
		tap(list(a), "大一班(3)缺勤人数：3");
		View row = row(list(a), "张小红");
		// Before any tick the label says the child has not left.
		assertEquals("离园时间  未离园", text(row, R.id.checkroll_time));
		row.findViewById(R.id.checkroll_qiandao).performClick();
		assertTrue(text(row, R.id.checkroll_time).startsWith("离园时间:"));
		click(a, R.id.done);
		waitFor(() -> "数据上传完成".equals(uploadTip()));
		// A departure is stored with type pm.
		assertNotNull(server.find("attendance", "bid", "30002", "date", today, "type", "pm"));
		assertEquals(1, server.where("attendance", "date", today).size());
	}

	@Test
	public void aChildOnLeaveIsStoredWithTheReasonAndACancelledLeaveIsNot() {
		CheckRollActivity1 a = openRollCall();
		row(list(a), "李小明").findViewById(R.id.checkroll_qingjia).performClick();
		// Cancelling the reason dialog leaves this child without a leave; the last assertion
		// checks nothing was stored for 30001.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		View row = row(list(a), "陈乐乐");
		row.findViewById(R.id.checkroll_qingjia).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's custom view is the reason field.
		EditText reason = (EditText) shadowOf(d).getView();
		reason.setText("感冒");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		row = row(list(a), "陈乐乐");
		assertEquals("请假原因:感冒", text(row, R.id.checkroll_time));
		// Leave is ticked and arrival is not, so only a leave row is uploaded and no attendance
		// row.
		assertTrue(((CheckBox) row.findViewById(R.id.checkroll_qingjia)).isChecked());
		assertFalse(((CheckBox) row.findViewById(R.id.checkroll_qiandao)).isChecked());
		click(a, R.id.done);
		waitFor(() -> "数据上传完成".equals(uploadTip()));
		assertEquals("感冒", server.find("pupil_leave", "bid", "30003", "starttime", today).get("content"));
		assertTrue(server.where("attendance", "date", today).isEmpty());
		assertNull(server.find("pupil_leave", "bid", "30001", "starttime", today));
	}

	@Test
	public void nothingTickedOrNoNetworkIsSaid() {
		CheckRollActivity1 a = openRollCall();
		click(a, R.id.done);
		// With nothing ticked the dialog gives its message straight away, without a wait.
		assertEquals("没有上传数据或者已提交过数据", uploadTip());
		row(list(a), "李小明").findViewById(R.id.checkroll_qiandao).performClick();
		// With the server stopped the upload fails and the message names each child whose data was
		// not sent.
		server.stop();
		click(a, R.id.done);
		waitFor(() -> uploadTip().startsWith("上传失败"));
		assertEquals("上传失败的宝宝数据：李小明.请您检查网络后重新提交数据", uploadTip());
	}

	@Test
	public void theClassLeaveTableShowsAMonthAndMovesBetweenMonths() {
		Calendar c = Calendar.getInstance();
		int month = c.get(Calendar.MONTH) + 1;
		// The other month is the previous one, or the next one in January (1 gives 2).
		int other = month > 1 ? month - 1 : month + 1;
		String year = String.valueOf(c.get(Calendar.YEAR));
		server.insert("pupil_leave", "id", "10", "bid", "30001", "bname", "李小明", "classid", "301", "comid", "1001",
				"content", "看牙医", "starttime", today, "endtime", today, "addtime", today + " 08:00:00");
		server.insert("pupil_leave", "id", "11", "bid", "30002", "bname", "张小红", "classid", "301", "comid", "1001",
				"content", "外婆生日", "starttime", String.format("%s-%02d-15", year, other), "endtime", "", "addtime", "");

		CheckRollActivity1 roll = openRollCall();
		click(roll, R.id.leave);
		Intent next = started();
		assertEquals(LeaveActivity.class.getName(), next.getComponent().getClassName());
		LeaveActivity a = Robolectric.buildActivity(LeaveActivity.class, next).setup().get();
		waitFor(() -> shows(a.getWindow().getDecorView(), "李小明请假"));
		assertEquals("大一班请假表", text(a.getWindow().getDecorView(), R.id.class_name));
		assertEquals("大一班", text(a.getWindow().getDecorView(), R.id.class_zu));
		assertTrue(shows(a.getWindow().getDecorView(), "时间：" + today));
		assertTrue(shows(a.getWindow().getDecorView(), "看牙医"));

		// Uses monthForward when the other month is earlier and monthBack when it is later, to
		// reach that month.
		click(a, other < month ? R.id.monthForward : R.id.monthBack);
		String[] months = a.getResources().getStringArray(R.array.months);
		// The months array starts at January, so month number n is at index n − 1.
		assertEquals(months[other - 1], text(a.getWindow().getDecorView(), R.id.tv_month));
		waitFor(() -> shows(a.getWindow().getDecorView(), "张小红请假"));
		assertTrue(shows(a.getWindow().getDecorView(), "外婆生日"));
		assertFalse(shows(a.getWindow().getDecorView(), "李小明请假"));
	}

	@Test
	public void aTappedChildShowsHerMonthOfAttendance() {
		CheckRollActivity1 roll = openRollCall();
		tap(list(roll), "李小明");
		Intent next = started();
		assertEquals(AttendanceActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("30001", next.getStringExtra("id"));

		AttendanceActivity a = Robolectric.buildActivity(AttendanceActivity.class, next).setup().get();
		assertEquals("李小明的出勤表", text(a.getWindow().getDecorView(), R.id.toptitle));
		Spinner years = (Spinner) a.findViewById(R.id.yearspinner);
		// Selects the 2025 entry by its index in the year array.
		years.setSelection(Arrays.asList(a.getResources().getStringArray(R.array.year)).indexOf("2025年"));
		((Spinner) a.findViewById(R.id.monthspinner)).setSelection(10);
		click(a, R.id.attendance_query);
		// Index 10 of the month spinner is November, as the title checked next shows; the wait
		// ends once 3 attended days and a leave reason are shown.
		waitFor(() -> "3".equals(text(a.getWindow().getDecorView(), R.id.tattendance))
				&& shows(a.getWindow().getDecorView(), "发烧，在家休息"));
		assertEquals("李小明11出勤表", text(a.getWindow().getDecorView(), R.id.attendance_whoandwhenatttext));
		assertTrue(shows(a.getWindow().getDecorView(), "2025-11-06"));
		type(a, R.id.stattendance, "4");
		// With 4 days to attend and 3 attended the rate is 3 / 4 = 75%.
		assertEquals("75%", text(a.getWindow().getDecorView(), R.id.arate));
		// another month's query works the rate out again for its own days
		((Spinner) a.findViewById(R.id.monthspinner)).setSelection(9);
		click(a, R.id.attendance_query);
		// October has no attended days, so the rate becomes 0%.
		waitFor(() -> "0".equals(text(a.getWindow().getDecorView(), R.id.tattendance)));
		assertEquals("0%", text(a.getWindow().getDecorView(), R.id.arate));
		type(a, R.id.stattendance, "0");
		// With 0 days entered the rate is left blank.
		assertEquals("", text(a.getWindow().getDecorView(), R.id.arate));
	}

	@Test
	public void anArrivalTickedAndUntickedIsNotStored() {
		CheckRollActivity1 a = openRollCall();
		row(list(a), "李小明").findViewById(R.id.checkroll_qiandao).performClick();
		// A second click unticks the arrival, so only the other child's arrival is stored.
		row(list(a), "李小明").findViewById(R.id.checkroll_qiandao).performClick();
		row(list(a), "张小红").findViewById(R.id.checkroll_qiandao).performClick();
		click(a, R.id.done);
		waitFor(() -> "数据上传完成".equals(uploadTip()));
		assertNull(server.find("attendance", "bid", "30001", "date", today));
		assertEquals(1, server.where("attendance", "date", today).size());
	}

	@Test
	public void aDepartureTickedAndUntickedIsNotStored() {
		CheckRollActivity1 a = openRollCall();
		a.findViewById(R.id.rb_out).performClick();
		tap(list(a), "大一班(3)缺勤人数：3");
		row(list(a), "张小红").findViewById(R.id.checkroll_qiandao).performClick();
		// A second click unticks the departure, so only the other child's departure is stored.
		row(list(a), "张小红").findViewById(R.id.checkroll_qiandao).performClick();
		row(list(a), "李小明").findViewById(R.id.checkroll_qiandao).performClick();
		click(a, R.id.done);
		waitFor(() -> "数据上传完成".equals(uploadTip()));
		assertNull(server.find("attendance", "bid", "30002", "date", today));
		assertEquals(1, server.where("attendance", "date", today).size());
	}
}
