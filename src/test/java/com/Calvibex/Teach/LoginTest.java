/*
 * Robolectric tests of signing in. They cover the welcome screen's delayed hand-off to login, and
 * a correct password opening the main screen and loading teachers, classes and leaders. They check
 * refusals for a wrong password, an empty user name, a saved wrong password and a failing IM
 * registration. They also check the SMS-code reset, which a changed mobile number on the server
 * blocks. Assertions look at toasts, started activities and rows in the test server.
 */
package com.Calvibex.Teach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.Calvibex.Teach.activitys.ForgetPwdActivity;
import com.Calvibex.Teach.activitys.LoginActivity;
import com.Calvibex.Teach.activitys.TableActivity;
import com.Calvibex.Teach.activitys.ToChangePwdActivity;
import com.Calvibex.Teach.activitys.WelcomeActivity;
import com.brivazo.tt.DB.sp.LoginSp;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends AppTest {

	/**
	 * Types the credentials and taps the login button; the screen is returned so its fields can be
	 * checked.
	 */
	private LoginActivity logIn(String user, String password) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.username, user);
		type(a, R.id.pwd, password);
		click(a, "登录");
		return a;
	}

	@Test
	public void launcherGoesOnToLogin() {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		// Nothing starts before the welcome delay; idling two seconds of looper time lets it fire.
		assertNull(started());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(LoginActivity.class.getName(), next());
	}

	@Test
	public void rightPasswordOpensTheMainScreenWithTeachersAndClasses() {
		logIn("wangli", "123456");
		assertEquals(TableActivity.class.getName(), next());
		assertEquals("20001", app.getUid());
		Robolectric.buildActivity(TableActivity.class).setup();
		waitFor(() -> app.getTeachers() != null && app.getClasses() != null && !app.LeaderDirectoriesDB.isEmpty());
		assertEquals(2, app.getTeachers().size());
		assertEquals("大一班", app.getClasses().get(0).getClassname());
		assertEquals(3, app.getClasses().get(0).getClassbaby().size());
		assertEquals(5, app.LeaderDirectoriesDB.size());
		// Login also registers the user on the IM side with the same password and keeps the
		// identity in LoginSp.
		assertEquals("123456", server.find("im_user", "user_name", "20001").get("password"));
		assertEquals("123456", new LoginSp(app).getLoginIdentity().getPwd());
	}

	@Test
	public void wrongPasswordIsRefused() {
		LoginActivity a = logIn("wangli", "000000");
		waitFor(() -> "密码错误,请重新输入".equals(toast()));
		// A refused password empties the password field.
		assertEquals("", ((android.widget.EditText) a.findViewById(R.id.pwd)).getText().toString());
		assertNull(started());
	}

	@Test
	public void aRefusedSavedPasswordOpensNoMainScreenThroughTheSavedImLogin() {
		// Saved credentials make the login screen try to sign in on its own during setup.
		new LoginSp(app).setLoginInfo("20001", "123456");
		app.getSharedPreferences("LoginActivity", Context.MODE_PRIVATE).edit().putString("username", "wangli")
				.putString("pwd", "000000").commit();
		Robolectric.buildActivity(LoginActivity.class).setup();
		waitFor(() -> "密码错误,请重新输入".equals(toast()));
		// One more second of looper time gives any delayed start the chance to appear before
		// asserting that none did.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(started());
	}

	@Test
	public void emptyUserNameIsRefused() {
		LoginActivity a = logIn("", "123456");
		assertEquals("用户名不能为空", toast());
		assertNull(started());
	}

	@Test
	public void forgottenPasswordIsReplacedByTheSmsCode() {
		ForgetPwdActivity f = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
		type(f, R.id.for_uname, "wangli");
		type(f, R.id.for_pnum, "13800000001");
		click(f, R.id.get_checkcode);
		waitFor(() -> "验证码已发送，请等待查收".equals(toast()));
		// The code is read from the server's sms_code table instead of a real SMS.
		type(f, R.id.for_checkcode, server.find("sms_code", "loginid", "wangli").get("code"));
		click(f, R.id.btn_pass);
		Intent next = started();
		assertEquals(ToChangePwdActivity.class.getName(), next.getComponent().getClassName());

		ToChangePwdActivity c = Robolectric.buildActivity(ToChangePwdActivity.class, next).setup().get();
		type(c, R.id.npwd, "888888");
		type(c, R.id.conpwd, "888888");
		// Changing the stored mobile makes the save fail; restoring it lets the same save succeed.
		server.find("user", "loginid", "wangli").put("mobile", "13800000009");
		click(c, R.id.btn_saveChange);
		waitFor(() -> "修改失败".equals(toast()));
		assertNull(started());
		server.find("user", "loginid", "wangli").put("mobile", "13800000001");
		click(c, R.id.btn_saveChange);
		waitFor(() -> "修改密码成功".equals(toast()));
		assertEquals(LoginActivity.class.getName(), next());
		assertEquals("888888", server.find("user", "loginid", "wangli").get("password"));

		LoginActivity a = logIn("wangli", "888888");
		assertEquals(TableActivity.class.getName(), next());
	}

	@Test
	public void aFailedImRegistrationEndsTheWaitWithAMessage() {
		// The registration endpoint throws, so the server fails that request.
		server.path("/login/teamtalk_regist", p -> {
			throw new IllegalStateException("IM server down");
		});
		logIn("wangli", "123456");
		waitFor(() -> "登录失败,请检查网络设置".equals(toast()));
		// The waiting dialog must be dismissed, not left spinning.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(started());
	}
}
