package com.Calvibex.Teach;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brivazo.tt.imservice.service.IMService;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Server;

/**
 * Base of the app's tests: a fresh backend replacement on the proxy port for each test, the TCP chat
 * pointed at this machine, the IM service bound as Android would bind it, and helpers to type, click
 * and wait for the server's answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected Server server;
	protected CalviBexApp app;

	/** Runs in Robolectric's sandbox before the app is created: the app's TCP chat connects to this machine (the relay). */
	@BeforeClass
	public static void chatOnThisMachine() {
		// Both Const and CalviBexApp hold a host and a port, and the app's TCP chat must be
		// pointed at this machine through each of them.
		com.Calvibex.Teach.socket.Const.SOCKET_SERVER = "127.0.0.1";
		CalviBexApp.SOCKET_SERVER = "127.0.0.1";
		// the relay's ports (stubs/server Chat), -Dstub.chatPort / -Dstub.groupPort to move them
		com.Calvibex.Teach.socket.Const.SOCKET_PORT = Integer.getInteger("stub.chatPort", 3388);
		CalviBexApp.SOCKET_PORT2 = Integer.getInteger("stub.groupPort", 3588);
	}

	@Before
	public void startServer() throws Exception {
		// Throws NumberFormatException when the http.proxyPort system property is missing. The
		// server listens on the proxy port that the app's HTTP traffic goes through.
		server = Server.start(Integer.parseInt(System.getProperty("http.proxyPort")));
		app = (CalviBexApp) RuntimeEnvironment.getApplication();
		IMService im = Robolectric.setupService(IMService.class);
		// Hands this service's binder to Robolectric, so a bindService for IMService connects to
		// it as the platform would.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, IMService.class), im.onBind(new Intent()));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** What LoginActivity.setApplication sets for this login. */
	protected void logIn(String loginid) {
		Map<String, String> u = server.find("user", "loginid", loginid);
		String key = server.find("kindergarten", "comid", u.get("comid")).get("key");
		app.setUid(u.get("uid"));
		app.setUname(u.get("uname"));
		app.setComid(u.get("comid"));
		// The password field holds the kindergarten's key, not the user's login password.
		app.setPassword(key);
		app.setClassid(u.get("classid"));
		app.setClassname(server.find("class", "classid", u.get("classid")).get("classname"));
		app.setComName(server.find("kindergarten", "comid", u.get("comid")).get("ComName"));
		app.setPopedom(u.get("popedom"));
		app.setUserflag(Integer.parseInt(u.get("userflag")));
		app.setImageUrl(u.get("imageurl"));
		// Stored as "comid,key".
		app.setSynnum(u.get("comid") + "," + key);
		app.createDbUtil();
	}

	/** Runs the main looper until the condition holds (the server answers on worker threads). */
	public static void waitFor(BooleanSupplier condition) {
		// A 10-second deadline. Each round runs the main looper, so results posted by worker
		// threads are applied before the condition is checked.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// Checked after a failed test of the condition, so a condition that becomes true right
			// at the deadline still passes.
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Clicks the view with this id, or the first view that shows this text. */
	public static void click(Activity a, Object idOrText) {
		View v = idOrText instanceof Integer ? a.findViewById((Integer) idOrText) : find(a.getWindow().getDecorView(), (String) idOrText);
		// performClick returns false when the view has no click listener, so a click that does
		// nothing fails the test.
		assertTrue("no view " + idOrText, v != null && v.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View find(View v, String text) {
		// A depth-first search in which the first match in child order wins. Buttons are
		// TextViews, so their labels match too.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The texts of the visible text views in a view (a list row, say), each followed by a space. */
	public static String shown(View v) {
		// A view that is not VISIBLE adds nothing, and neither do its children. INVISIBLE and GONE
		// are treated alike.
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof TextView) {
			return ((TextView) v).getText() + " ";
		}
		StringBuilder b = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			b.append(shown(((ViewGroup) v).getChildAt(i)));
		}
		return b.toString();
	}

	/** The text of the latest toast (ToastUtil shows its text in a custom view). */
	public static String toast() {
		android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
		if (t == null) {
			return null;
		}
		String text = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
		// ToastUtil's toasts carry no plain text, so the text is read from tv_message in their
		// custom view.
		return text != null ? text : ((TextView) t.getView().findViewById(R.id.tv_message)).getText().toString();
	}

	/** Waits for the next activity the app starts and takes it off the list; null if none. */
	public static String next() {
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		// Fails through waitFor's assertion after 10 seconds if no activity is started.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
	}

	/** Takes the next started activity off the list, without waiting. */
	public static Intent started() {
		// Returns null when no activity has been started since the last one was taken.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
