package com.alrarex.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.TextView;

import carrierapi.CarrierApiStub;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Starts the API stand-in for each test and drives the app's screens the way a user does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected CarrierApiStub api;

	@Before
	public void startApi() throws Exception {
		api = CarrierApiStub.start(0);
		Common.baseUrl = "http://127.0.0.1:" + api.port() + "/";
	}

	@After
	public void stopApi() {
		api.stop();
	}

	/** Runs the main looper until condition holds, as the worker threads answer. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for a showing dialog titled title (a string, or a string resource's id) and returns it. */
	protected static AlertDialog dialog(Object title) {
		String text = title instanceof Integer ? RuntimeEnvironment.getApplication().getString((Integer) title) : (String) title;
		AlertDialog[] found = new AlertDialog[1];
		waitFor(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d instanceof AlertDialog && d.isShowing() && text.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
					found[0] = (AlertDialog) d;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Presses a dialog's button (AlertDialog.BUTTON_POSITIVE ...) and lets its click run. */
	protected static void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String message(AlertDialog d) {
		return String.valueOf(shadowOf(d).getMessage());
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Waits for activity to start the next screen, checks its class and starts it. */
	protected static <T extends Activity> T next(Activity from, Class<T> cls) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		org.junit.Assert.assertEquals(cls.getName(), intent.getComponent().getClassName());
		return start(cls, intent);
	}

	protected static void clickItem(Activity activity, int listId, int position) {
		AdapterView<?> list = activity.findViewById(listId);
		waitFor(() -> list.getAdapter() != null);
		list.performItemClick(null, position, 0);
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	protected static SharedPreferences settings() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0);
	}

	/** The home screen with its data loaded. */
	protected static Home2 home() {
		Home2 home = start(Home2.class, null);
		AdapterView<?> list = home.findViewById(R.id.listView1);
		waitFor(() -> list.getAdapter() != null);
		return home;
	}

	/** Logs number in from the home screen and returns the Main menu with its info loaded. */
	protected Main login(String number, String password) {
		Login login = next(clickHome(0), Login.class);
		type(login, R.id.editText1, number);
		type(login, R.id.editText2, password);
		click(login, R.id.login);
		Main main = next(login, Main.class);
		waitFor(() -> settings().getString("mDataMsg", null) != null);
		return main;
	}

	protected static Home2 clickHome(int position) {
		Home2 home = home();
		clickItem(home, R.id.listView1, position);
		return home;
	}
}
