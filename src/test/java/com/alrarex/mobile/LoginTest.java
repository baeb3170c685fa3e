/*
 * Exercises the login screen: storing the remember and auto-login boxes, refusing bad input before
 * any request, showing a failed request's error, and leaving no progress dialog behind when a
 * tablet rotates mid-request. loginScreen waits for the help text from the API, so every test
 * starts after that first request has answered.
 */
package com.alrarex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends AppTestBase {
	private Login loginScreen() {
		Login login = next(clickHome(0), Login.class);
		waitFor(() -> text(login, R.id.textViewcontent).startsWith("請以手機號碼"));
		return login;
	}

	@Test
	public void loginStoresTheBoxesOpensMainAndLogsInByItselfLater() {
		Login login = loginScreen();
		type(login, R.id.editText1, "91234567");
		type(login, R.id.editText2, "123456");
		// Ticking auto-login also ticks remember, so the number, the password and both flags are
		// stored before the login.
		click(login, R.id.al);
		click(login, R.id.login);
		next(login, Main.class);
		assertNotNull(settings().getString("auth_token", null));
		assertTrue(settings().getBoolean("autologin", false));
		assertEquals("91234567", settings().getString("phonenum", null));
		assertEquals("登入成功", message(dialog(R.string.logins)));
		// auto login: the second and third starts log in by themselves
		for (int start = 2; start <= 3; start++) {
			// With autologin stored, Login goes on to Main with no typing, and each round checks
			// that the password is still kept.
			next(next(clickHome(0), Login.class), Main.class);
			assertEquals("123456", settings().getString("password", null));
		}
	}

	@Test
	public void refusesEmptyOrShortInputBeforeAnyRequestAndWrongPassword() {
		Login login = loginScreen();
		click(login, R.id.login);
		// An empty number and then a five-digit password are both refused by local alerts; no
		// dologin entry in received shows that neither reached the API.
		assertEquals(login.getString(R.string.userempty), message(dialog(R.string.alert_title)));
		dialog(R.string.alert_title).dismiss();
		type(login, R.id.editText1, "91234567");
		type(login, R.id.editText2, "12345");
		click(login, R.id.login);
		assertEquals(login.getString(R.string.pwdlen), message(dialog(R.string.alert_title)));
		assertNull(api.received.get("dologin"));
		// A six-digit wrong password does reach the API, and its refusal text is shown under its
		// own title.
		type(login, R.id.editText2, "000000");
		click(login, R.id.login);
		assertEquals("號碼或密碼錯誤。", message(dialog("登入失敗")));
	}

	@Test
	public void rememberAndAutoLoginBoxesAreStored() {
		Login login = loginScreen();
		type(login, R.id.editText1, "91234567");
		type(login, R.id.editText2, "123456");
		click(login, R.id.al);
		assertTrue(((CheckBox) login.findViewById(R.id.rp)).isChecked());
		assertTrue(settings().getBoolean("remeberpassword", false));
		assertEquals("123456", settings().getString("password", null));
		// Unticking remember also clears auto-login and drops the stored number.
		click(login, R.id.rp);
		assertFalse(((CheckBox) login.findViewById(R.id.al)).isChecked());
		assertFalse(settings().getBoolean("autologin", true));
		assertNull(settings().getString("phonenum", null));
	}

	@Test
	public void failedRequestShowsItsErrorText() {
		// With the server stopped, getData returns an Error object holding the ConnectException
		// text, shown in a dialog with an empty title, and the help text stays hidden.
		api.stop();
		Login login = start(Login.class, null);
		waitFor(() -> message(dialog("")).contains("ConnectException"));
		assertEquals(View.GONE, login.findViewById(R.id.textViewcontent).getVisibility());
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void tabletRotationWhileWaitingLeavesNoSpinnerBehind() throws Exception {
		// This socket accepts no request until later, so the first help request hangs and the
		// progress dialog is up when the screen rotates.
		try (ServerSocket slow = new ServerSocket(0)) {
			Common.baseUrl = "http://127.0.0.1:" + slow.getLocalPort() + "/";
			ActivityController<Login> controller = Robolectric.buildActivity(Login.class).setup();
			waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
			Dialog spinner = ShadowDialog.getLatestDialog();
			// The base address goes back to api before the rotation, so the rebuilt screen's own
			// help request succeeds.
			Common.baseUrl = "http://127.0.0.1:" + api.port() + "/";
			RuntimeEnvironment.setQualifiers("+land");
			controller.configurationChange();
			assertFalse(spinner.isShowing());
			// the first help request gets its answer only now
			try (Socket first = slow.accept()) {
				first.getInputStream().read(new byte[4096]);
				// The late reply reaches the old request only after the rebuild; its Error is
				// still shown, and the new screen's help text arrives too.
				first.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n{\"Error\":\"late\"}".getBytes());
			}
			assertEquals("late", message(dialog("")));
			waitFor(() -> text(controller.get(), R.id.textViewcontent).startsWith("請以手機號碼"));
		}
	}
}
