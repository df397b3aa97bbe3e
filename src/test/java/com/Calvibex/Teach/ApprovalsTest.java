/*
 * Robolectric tests of the work-approval screens against the local server's seeded rows. They
 * cover filing a leave request, the checks that refuse an incomplete one, listing and deleting
 * one's own requests, approving or rejecting a request that waits for the current user, and the
 * approved and management lists. Each test sets the user directly on the application, clicks an
 * item of the approvals menu, builds the list screen from the intent that click started, and then
 * builds the detail screen a row starts. Assertions check both the texts the views show and the
 * rows stored in the server's sqsp and sqsp_r tables.
 */
package com.Calvibex.Teach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.Calvibex.Teach.activitys.AproveManageActivity;
import com.Calvibex.Teach.activitys.AprovedActivity;
import com.Calvibex.Teach.activitys.VariousApplyActivity;
import com.Calvibex.Teach.activitys.WorkAproveActivity;

import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Work approvals. Seeded: 赵敏's 事假申请 (nid 1) waits for 王丽; 王丽's 出差申请 (nid 2) was approved by 赵敏.
 */
public class ApprovalsTest extends AppTest {

	/** Logged in as this teacher of kindergarten 1001 (what LoginActivity.setApplication stores). */
	private void as(String uid, String uname) {
		// Sets only uid, name, kindergarten and key, without AppTest.logIn's class, popedom or
		// database setup. Calling it again mid-test switches the user for the screens built
		// afterwards.
		app.setUid(uid);
		app.setUname(uname);
		app.setComid("1001");
		app.setPassword("k7f3a9c2");
	}

	/** The approvals menu, then the list its item opens, once the list holds this many rows. */
	private ListView menu(String item, int rows) {
		// The menu screen is built fresh on each call, and the item is clicked by its shown text.
		// The intent this records is taken off the list by started() and used to build the list
		// screen.
		click(Robolectric.buildActivity(AprovedActivity.class).setup().get(), item);
		Activity a = Robolectric.buildActivity(WorkAproveActivity.class, started()).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.lv_myaprove);
		// The null check covers the time before the first server answer sets an adapter, so a wait
		// for 0 rows waits for that answer, not just for an empty view.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows);
		return lv;
	}

	/** The texts a list row shows. */
	private static String row(ListView lv, int i) {
		// getView with no convert view inflates a fresh row, so the texts are what the adapter
		// gives for that position. trim drops the space that shown() adds after the last text.
		return shown(lv.getAdapter().getView(i, null, lv)).trim();
	}

	/** Taps a row of the list, then opens the detail it starts. */
	private static VariousApplyActivity open(ListView lv, int i) {
		// A freshly inflated row, with the position passed as both position and id, is enough to
		// fire the list's item listener. That listener starts the detail screen built on the next
		// line.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		return Robolectric.buildActivity(VariousApplyActivity.class, started()).setup().get();
	}

	/** Taps a drop-down field (once the departments have come) and picks the entry that shows this text. */
	private static void pick(Activity a, int field, String text) {
		// A one-element array lets the lambda hand the popup out, because a lambda can only
		// capture effectively final locals.
		PopupWindow[] p = new PopupWindow[1];
		// Each pass clicks the field again, because until the departments have come the latest
		// popup's content is not a ListView.
		waitFor(() -> {
			click(a, field);
			p[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return p[0].getContentView() instanceof ListView;
		});
		ListView lv = (ListView) p[0].getContentView();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			// Entries are matched on the tv_number text of a freshly inflated row, and the first
			// match is the one picked.
			if (text.equals(((TextView) v.findViewById(R.id.tv_number)).getText().toString())) {
				lv.performItemClick(v, i, i);
				return;
			}
		}
		// Reached only when no entry shows the text.
		fail("no entry " + text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void fileAnApplicationToTheChosenApprover() {
		as("20002", "赵敏");
		// what WorkAproveActivity (工作申请) sends for 事假申请
		Intent kind = new Intent(app, VariousApplyActivity.class).putExtra("type", 0).putExtra("title", 0);
		VariousApplyActivity a = Robolectric.buildActivity(VariousApplyActivity.class, kind).setup().get();
		assertEquals("事假申请", text(a, R.id.varioustitle));
		assertEquals("赵敏", text(a, R.id.aprove_name));
		// The department is picked before the approver, because the approver field refuses until a
		// department is chosen; the next test checks that refusal.
		pick(a, R.id.aprove_section, "园长室");
		pick(a, R.id.aprove_peaple, "王丽");
		click(a, R.id.ll_jstime);
		// An end date two days from today should make the screen show a span of 2天, and the same 2
		// is stored as tsnum.
		Calendar end = Calendar.getInstance();
		end.add(Calendar.DATE, 2);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar.MONTH is zero-based, as DatePicker.updateDate expects, so it is passed
		// unchanged.
		d.getDatePicker().updateDate(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DATE));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> text(a, R.id.aprove_alltime).equals("2天"));
		type(a, R.id.aprove_reason1, "孩子生病");
		click(a, "提交申请");
		// The submit answer comes from a worker thread, so the toast is awaited before checking
		// that the screen closed.
		waitFor(() -> "提交成功！".equals(toast()));
		assertTrue(a.isFinishing());

		// The stored request is found by its reason. Its nid then links it to the approver row in
		// sqsp_r, which is here for uid 20001.
		Map<String, String> filed = server.find("sqsp", "intro", "孩子生病");
		assertEquals("20002 事假申请 园长室 2 审批中", filed.get("uid") + " " + filed.get("title") + " "
				+ filed.get("classname") + " " + filed.get("tsnum") + " " + filed.get("status"));
		assertEquals("王丽", server.find("sqsp_r", "nid", filed.get("nid"), "r_uid", "20001").get("r_name"));
	}

	@Test
	public void anApplicationNeedsAReasonAndAnApprover() {
		as("20002", "赵敏");
		Intent kind = new Intent(app, VariousApplyActivity.class).putExtra("type", 0).putExtra("title", 1);
		VariousApplyActivity a = Robolectric.buildActivity(VariousApplyActivity.class, kind).setup().get();
		// The checks run in order, reason first and receiver second. Each toast is read right
		// after the click, with no wait for a server answer.
		click(a, "提交申请");
		assertEquals("请假事由不能为空", toast());
		type(a, R.id.aprove_reason1, "回老家");
		click(a, R.id.aprove_peaple);
		assertEquals("请先选择部门", toast());
		click(a, "提交申请");
		assertEquals("接收人不能为空", toast());
		// No request with this reason reached the server.
		assertNull(server.find("sqsp", "intro", "回老家"));
	}

	@Test
	public void listMyApplicationsAndDeleteOne() {
		as("20001", "王丽");
		ListView lv = menu("我的申请", 1);
		assertEquals("出差申请 区教育局培训 2026-12-10 16:30:00 已通过 删除", row(lv, 0));
		// The delete view of a freshly built row opens a confirm dialog, which is recognised by
		// its message.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_myapprove_delete).performClick();
		assertEquals("确定要删除这条申请吗？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
		// The test waits for both the toast and the emptied list. Then the request and its
		// approver rows must be gone from both tables.
		waitFor(() -> "删除成功！".equals(toast()) && lv.getAdapter().getCount() == 0);
		assertNull(server.find("sqsp", "nid", "2"));
		assertNull(server.find("sqsp_r", "nid", "2"));
	}

	@Test
	public void approveAnApplicationWaitingForMe() {
		as("20001", "王丽");
		ListView lv = menu("待我审批", 1);
		assertEquals("事假申请 家中有事 申请人：赵敏 2026-12-14 09:00:00 待我审批", row(lv, 0));
		VariousApplyActivity a = open(lv, 0);
		waitFor(() -> text(a, R.id.peapleframe2).equals("王丽"));
		assertEquals("待我审批 赵敏 园长室 1天 家中有事", text(a, R.id.varioustitle) + " " + text(a, R.id.aprove_name) + " "
				+ text(a, R.id.classframe2) + " " + text(a, R.id.aprove_alltime) + " " + text(a, R.id.aprove_reason2));
		// An empty opinion is refused before anything is sent.
		click(a, "提交审批");
		assertEquals("审批意见不能为空", toast());
		type(a, R.id.aprove_opinion1, "同意，注意休息");
		click(a, "提交审批");
		waitFor(() -> "审批成功！".equals(toast()) && a.isFinishing());
		// Approving stores stateid 2 and the opinion on approver row id 1, and sets the request's
		// status to 已通过.
		assertEquals("2 同意，注意休息", server.find("sqsp_r", "id", "1").get("stateid") + " " + server.find("sqsp_r", "id", "1").get("qs_intro"));
		assertEquals("已通过", server.find("sqsp", "nid", "1").get("status"));

		// Hands the detail's intent back to the list screen with result code 2. The list reloads,
		// and the approved request is no longer among those waiting.
		shadowOf((Activity) lv.getContext()).receiveResult(a.getIntent(), 2, null);
		waitFor(() -> lv.getAdapter().getCount() == 0);
	}

	@Test
	public void rejectAnApplicationAndTheApplicantSeesIt() {
		as("20001", "王丽");
		VariousApplyActivity a = open(menu("待我审批", 1), 0);
		type(a, R.id.aprove_opinion1, "人手不足");
		// 不通过 writes stateid 3 and the opinion to the same approver row.
		click(a, "不通过");
		waitFor(a::isFinishing);
		assertEquals("3 人手不足", server.find("sqsp_r", "id", "1").get("stateid") + " " + server.find("sqsp_r", "id", "1").get("qs_intro"));

		// After switching to the applicant, 我的申请 shows the request as 未通过.
		as("20002", "赵敏");
		assertTrue(row(menu("我的申请", 1), 0).endsWith("未通过 删除"));
	}

	@Test
	public void viewTheApprovedAndTheManagementLists() {
		as("20002", "赵敏");
		// The approved list of uid 20002 holds the travel request it approved.
		ListView done = menu("经我审批", 1);
		assertTrue(row(done, 0).startsWith("出差申请 区教育局培训 申请人：王丽"));
		VariousApplyActivity a = open(done, 0);
		// The opinion line shows the approver, a colon, then the opinion. It fills in after the
		// server answers.
		waitFor(() -> text(a, R.id.aprove_opinion2).equals("赵敏:同意"));
		assertEquals("经我审批 王丽 赵敏", text(a, R.id.varioustitle) + " " + text(a, R.id.aprove_name) + " " + text(a, R.id.peapleframe2));

		as("20001", "王丽");
		// The management list holds both seeded requests for uid 20001 but none for uid 20002, so
		// its contents depend on the user.
		ListView all = menu("审批管理", 2);
		assertTrue(row(all, 0).startsWith("出差申请") && row(all, 1).startsWith("事假申请 家中有事 申请人：赵敏"));
		as("20002", "赵敏");
		menu("审批管理", 0);
	}

	@Test
	public void theManagementPagesSwitch() {
		// Needs no login or server data. Tab clicks move the pager: 未审批 to page 1, 已审批 back to
		// page 0.
		AproveManageActivity m = Robolectric.buildActivity(AproveManageActivity.class).setup().get();
		click(m, "未审批");
		assertEquals(1, ((ViewPager) m.findViewById(R.id.vp)).getCurrentItem());
		click(m, "已审批");
		assertEquals(0, ((ViewPager) m.findViewById(R.id.vp)).getCurrentItem());
	}
}
