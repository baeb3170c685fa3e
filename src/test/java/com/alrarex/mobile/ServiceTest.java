/*
 * Runs the service tiles from a fresh login against api: the password change, recharge for one's
 * own and another number, ICFS forwarding and SMS, the forwarding boxes, the shared header, footer
 * and buttons, and rotation on phone and tablet. Grid positions 0, 2, 3 and 4 open Lock, Recharge,
 * Icfs and Transfer.
 */
package com.alrarex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

public class ServiceTest extends AppTestBase {
	/**
	 * Logs in as 91234567 each time, so every test has a fresh token and a loaded grid before the
	 * click.
	 */
	private <T extends Activity> T tile(int position, Class<T> cls) {
		Main main = login("91234567", "123456");
		clickItem(main, R.id.menuGrid, position);
		return next(main, cls);
	}

	@Test
	public void changePasswordTakesEffectAtTheNextLogin() throws Exception {
		Lock lock = tile(0, Lock.class);
		type(lock, R.id.editText1, "123456");
		type(lock, R.id.editText2, "111111");
		type(lock, R.id.editText3, "111111");
		click(lock, R.id.confirm);
		assertEquals("密碼已更改。", message(dialog("更改密碼")));
		// A new login through getData with the new password returns status 1, showing that the API
		// now holds the change.
		JSONObject again = Common.getData(Common.getUrl("dologin", "tw"), new String[][] {{"callno", "91234567"}, {"password", "111111"}});
		assertEquals("1", again.getJSONObject("data").getString("status"));
	}

	@Test
	public void changePasswordRefusesEmptyShortAndWrongOldPasswords() {
		Lock lock = tile(0, Lock.class);
		click(lock, R.id.confirm);
		AlertDialog empty = dialog(R.string.alert_title);
		assertEquals(lock.getString(R.string.oldnewempty), message(empty));
		empty.dismiss();
		type(lock, R.id.editText1, "123456");
		// Four-digit new passwords are refused locally, and no changepwd entry in received shows
		// that no request went out.
		type(lock, R.id.editText2, "1111");
		type(lock, R.id.editText3, "1111");
		click(lock, R.id.confirm);
		assertEquals(lock.getString(R.string.oldnewlen), message(dialog(R.string.alert_title)));
		assertNull(api.received.get("changepwd"));
		// This six-digit old password is wrong for the number, so the API refuses it.
		type(lock, R.id.editText1, "654321");
		type(lock, R.id.editText2, "111111");
		type(lock, R.id.editText3, "111111");
		click(lock, R.id.confirm);
		assertEquals("舊密碼錯誤。", message(dialog("更改密碼")));
	}

	@Test
	public void rechargeOwnNumberAddsTheCardOnce() throws Exception {
		Recharge recharge = tile(2, Recharge.class);
		click(recharge, R.id.btn_local);
		Recharge_Moneys moneys = next(recharge, Recharge_Moneys.class);
		assertEquals("91234567", text(moneys, R.id.editText_mobile));
		// The first use of the card adds $50; the same card a second time is refused, and the info
		// then holds $150, the start of $100 plus one card.
		type(moneys, R.id.editText_pwd, "1111222233334444");
		click(moneys, R.id.imageView_confirm);
		AlertDialog done = dialog("充值");
		assertEquals("已充值 $50 → 91234567", message(done));
		done.dismiss();
		click(moneys, R.id.imageView_confirm);
		assertEquals("充值卡無效或已使用。", message(dialog("充值")));
		JSONObject info = Common.getData(Common.getUrl("info", "tw"), new String[][] {{"auth_token", settings().getString("auth_token", null)}});
		assertTrue(info.toString().contains("$150"));
	}

	@Test
	public void otherNumberMustBeTypedTwiceAlike() {
		Recharge recharge = tile(2, Recharge.class);
		click(recharge, R.id.btn_other);
		Recharge_Other_Mobile other = next(recharge, Recharge_Other_Mobile.class);
		type(other, R.id.editText_mobile, "98765432");
		// The two numbers differ in the last digit, so an alert shows and no screen starts; once
		// they match, the number is passed on as the mobile extra.
		type(other, R.id.editText_remobile, "98765431");
		click(other, R.id.imageView_next);
		assertEquals(other.getString(R.string.recharge_alert_content2), message(dialog(R.string.alert_title)));
		assertNull(shadowOf(other).getNextStartedActivity());
		type(other, R.id.editText_remobile, "98765432");
		click(other, R.id.imageView_next);
		assertEquals("98765432", next(other, Recharge_Moneys.class).getIntent().getStringExtra("mobile"));
	}

	@Test
	public void icfsSetsCancelsAndSwitchesTheSms() throws Exception {
		Icfs icfs = tile(3, Icfs.class);
		click(icfs, R.id.imageView_forward);
		Icfs_set set = next(icfs, Icfs_set.class);
		type(set, R.id.editText_mobile, "61112222");
		click(set, R.id.btn_confirm);
		// OK on the result closes the set screen.
		press(dialog("ICFS"), AlertDialog.BUTTON_POSITIVE);
		assertTrue(set.isFinishing());

		click(icfs, R.id.imageView_forward);
		// Item 1 of the forward list cancels, sending status close to icfsdoset.
		shadowOf(dialog(R.string.icfs_alert_list_title)).clickOnItem(1);
		AlertDialog cancelled = dialog("ICFS");
		assertEquals("close", api.received.get("icfsdoset").get("status"));
		press(cancelled, AlertDialog.BUTTON_POSITIVE);

		click(icfs, R.id.imageView_sms);
		AlertDialog offer = dialog("未接來電短訊");
		assertEquals(icfs.getString(R.string.alert_disable), offer.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// The SMS offer's positive button reads disable, so the SMS is on, and pressing it
		// switches it off.
		press(offer, AlertDialog.BUTTON_POSITIVE);
		assertEquals("短訊現已關閉。", message(dialog("未接來電短訊")));
	}

	@Test
	public void icfsLeftWhileItsRequestRunsShowsNothingLater() throws Exception {
		Icfs icfs = tile(3, Icfs.class);
		int shown = ShadowDialog.getShownDialogs().size();
		// The server stops and the screen is left before the request fails; an unchanged dialog
		// count shows that no late error dialog appears.
		api.stop();
		click(icfs, R.id.imageView_forward);
		click(icfs, R.id.imageView_back);
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void forwardingOpensAndClosesAnEntry() {
		Transfer transfer = tile(4, Transfer.class);
		click(transfer, R.id.checkBox1);
		// Ticking box 1 starts SetTransfer for a result; the test starts that screen itself and
		// hands its result back through receiveResult.
		IntentForResult started = shadowOf(transfer).getNextStartedActivityForResult();
		SetTransfer set = start(SetTransfer.class, started.intent);
		type(set, R.id.setnum, "62223333");
		click(set, R.id.button1);
		shadowOf(transfer).receiveResult(started.intent, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
		assertEquals("[所有來電] - 已轉駁至 62223333", message(dialog("來電轉駁")));
		Map<String, String> open = api.received.get("chooseSFurl");
		// Opening all-calls forwarding sends call_status open, all_link A, the number and an empty
		// busy_link, so the joined string ends in a space.
		assertEquals("open A 62223333 ", open.get("call_status") + " " + open.get("all_link") + " " + open.get("all_number") + " " + open.get("busy_link"));
		assertTrue(settings().getBoolean("set1", false));
		assertEquals(View.VISIBLE, transfer.findViewById(R.id.llat2).getVisibility());

		click(transfer, R.id.checkBox1);
		// Unticking asks first; after OK, the close request sends A with an empty number and busy
		// link, and set1 is cleared.
		press(dialog(R.string.alert_title), AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> "close".equals(api.received.get("chooseSFurl").get("call_status")));
		Map<String, String> close = api.received.get("chooseSFurl");
		assertEquals("A  ", close.get("all_link") + " " + close.get("all_number") + " " + close.get("busy_link"));
		assertFalse(settings().getBoolean("set1", true));
	}

	@Test
	public void forwardingNumberCannotBeEmpty() {
		Transfer transfer = tile(4, Transfer.class);
		((View) transfer.findViewById(R.id.checkBox2).getParent()).performClick();
		SetTransfer set = next(transfer, SetTransfer.class);
		assertEquals(transfer.getString(R.string.choose2), text(set, R.id.textView2));
		// An empty number is refused and the screen stays open.
		click(set, R.id.button1);
		assertEquals(set.getString(R.string.cantempty), message(dialog(R.string.alert_title)));
		assertFalse(set.isFinishing());
	}

	@Test
	public void sharedHeaderFooterAndButtons() {
		Recharge recharge = tile(2, Recharge.class);
		Intent intent = recharge.getIntent();
		assertEquals("充值", text(recharge, R.id.textView_header));
		View content = recharge.findViewById(R.id.textViewcontent);
		assertEquals("使用說明：Recharge", text(recharge, R.id.textViewcontent));
		click(recharge, R.id.textView_help);
		assertEquals(View.VISIBLE, content.getVisibility());
		click(recharge, R.id.textView_help);
		assertEquals(View.GONE, content.getVisibility());

		View back = recharge.findViewById(R.id.Button_back);
		// A plain colour background lets the filter added on press and cleared on release be read
		// back.
		back.setBackground(new ColorDrawable(Color.LTGRAY));
		back.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertTrue(back.getBackground().getColorFilter() != null);
		back.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		assertNull(back.getBackground().getColorFilter());
		// TouchDark returns false, so the down and up still make a click, which finishes the
		// screen; fresh copies from the same intent test menu and exit.
		waitFor(recharge::isFinishing);

		Recharge menu = start(Recharge.class, intent);
		click(menu, R.id.Button_menu);
		assertEquals(Main.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		Recharge exit = start(Recharge.class, intent);
		click(exit, R.id.Button_exit);
		press(dialog(R.string.alert_title), AlertDialog.BUTTON_POSITIVE);
		assertEquals(Home2.class.getName(), shadowOf(exit).getNextStartedActivity().getComponent().getClassName());
	}

	private SetTransfer rotated(String typed) {
		// Starts SetTransfer with a number, types into it, rotates to landscape and returns the
		// activity after the change.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetTransfer.class).putExtra("num", "61234567");
		ActivityController<SetTransfer> controller = Robolectric.buildActivity(SetTransfer.class, intent).setup();
		type(controller.get(), R.id.setnum, typed);
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		return controller.get();
	}

	@Test
	public void phoneHoldsPortrait() {
		SetTransfer set = rotated("69999999");
		// On a phone the screen keeps portrait and the typed number survives.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, set.getRequestedOrientation());
		assertEquals("69999999", text(set, R.id.setnum));
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void tabletRebuildsTheRotatedScreen() {
		// Under sw600dp the typed number still shows after the rotation.
		assertEquals("69999999", text(rotated("69999999"), R.id.setnum));
	}
}
