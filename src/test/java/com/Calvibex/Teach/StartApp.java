/*
 * Walks the app from launch to the main screen under Robolectric and prints the visible text of
 * each screen. The welcome screen runs for two simulated seconds and next() takes the screen it
 * starts. The login screen is then built, filled in and submitted. The main screen is printed only
 * after the app's teacher and class lists have loaded.
 */
package com.Calvibex.Teach;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.Calvibex.Teach.activitys.LoginActivity;
import com.Calvibex.Teach.activitys.TableActivity;
import com.Calvibex.Teach.activitys.WelcomeActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Not part of the test run: the README's start command. Opens the launcher, types the seeded teacher's
 * login into the login screen, presses the button and prints what each screen shows.
 */
public class StartApp extends AppTest {

	@Test
	public void start() {
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		show(welcome);
		// Moves the main looper's clock two seconds on, so work the welcome screen posted with a
		// delay runs now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		next();
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The system properties user.login and user.password override the seeded login.
		type(login, R.id.username, System.getProperty("user.login", "wangli"));
		type(login, R.id.pwd, System.getProperty("user.password", "123456"));
		show(login);
		click(login, "登录");
		next();
		Activity main = Robolectric.buildActivity(TableActivity.class).setup().get();
		waitFor(() -> app.getTeachers() != null && app.getClasses() != null);
		show(main);
	}

	private static void show(Activity a) {
		System.out.println("== " + a.getClass().getSimpleName());
		print(a.getWindow().getDecorView());
	}

	private static void print(View v) {
		// An invisible view returns before its children are visited, so its whole subtree is left
		// out.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String text = t.getText().toString();
			if (v instanceof EditText && text.isEmpty()) {
				// An empty field shows its hint in brackets instead.
				text = "[" + t.getHint() + "]";
			} else if (v instanceof EditText && t.getInputType() == (android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
				// Masks a plain password field, so "123456" prints as "******".
				text = text.replaceAll(".", "*");
			}
			if (!text.isEmpty()) {
				System.out.println("   " + text);
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
