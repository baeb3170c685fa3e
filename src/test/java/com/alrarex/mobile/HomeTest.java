/*
 * Drives the home screen and the screens it opens against api: the ad, the entry list, the
 * language switch, the product and help pages, the hotline and the no-network path. home() waits
 * for the list's adapter, so data fetched off the main thread is in place before each check.
 */
package com.alrarex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HomeTest extends AppTestBase {
	@Test
	public void homeShowsAdEntriesAndCopyright() {
		// A token is stored first, so the next assertion shows that opening home clears it.
		settings().edit().putString("auth_token", "old").commit();
		Home2 home = home();
		assertNull(settings().getString("auth_token", null));
		// Positions 0 to 3 of these four entries open login, products, help and the hotline in the
		// tests below.
		assertEquals(4, ((ListView) home.findViewById(R.id.listView1)).getAdapter().getCount());
		assertEquals("版權所有 © 行動電訊", text(home, R.id.Copyright));
		home.findViewById(R.id.mygifview).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals("本月漫遊半價。", message(dialog("漫遊優惠")));
	}

	@Test
	public void adTextOnOneLineStillShowsTheScreenAndItsTitle() {
		// The ad dialog's title comes from the ad text's H2 heading; with nothing after the
		// heading, the dialog still opens and its message is empty.
		api.adContext = "<H2>Offer</H2>";
		Home2 home = home();
		home.findViewById(R.id.mygifview).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals("", message(dialog("Offer")));
	}

	@Test
	public void languageButtonRebuildsInEnglishAndPopupSwitchesBack() {
		Home2 home = home();
		click(home, R.id.Button_lang);
		assertEquals("en", settings().getString("language", null));
		assertEquals("Customer Services", text(home, R.id.textView_title));
		assertEquals("中文", text(home, R.id.Button_lang));
		ListView list = home.findViewById(R.id.listView1);
		waitFor(() -> list.getAdapter() != null);
		assertEquals("Copyright © Mobile carrier. All rights reserved.", text(home, R.id.Copyright));

		// The popup is opened directly and its Chinese entry pressed, which stores tw and brings
		// back the Chinese title.
		home.showPopupWindow(home, home.findViewById(R.id.Button_lang));
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.textView_zh).performClick();
		assertEquals("tw", settings().getString("language", null));
		assertEquals("客戶服務", text(home, R.id.textView_title));
	}

	@Test
	public void productRowOpensItsPage() {
		Intros intros = next(clickHome(1), Intros.class);
		assertEquals("產品介紹", text(intros, R.id.textView_header));
		clickItem(intros, R.id.listView1, 1);
		IntroDetail detail = next(intros, IntroDetail.class);
		assertEquals("Monthly plan", text(detail, R.id.textView_name));
		WebView page = detail.findViewById(R.id.WebView);
		// The page address is built from Common.baseUrl as this test set it, and the check waits
		// because the page loads later.
		waitFor(() -> (Common.baseUrl + "pages/product2.html").equals(shadowOf(page).getLastLoadedUrl()));
	}

	@Test
	public void helpRowsHaveIconsAndOpenTheirPage() {
		Intros intros = next(clickHome(2), Intros.class);
		assertEquals("使用說明", text(intros, R.id.textView_header));
		ListView list = intros.findViewById(R.id.listView1);
		waitFor(() -> list.getAdapter() != null);
		// The adapter builds row 5 directly so that its icon can be checked as shown and holding a
		// bitmap.
		View row = list.getAdapter().getView(5, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.imageView_icon).getVisibility());
		assertTrue(((android.widget.ImageView) row.findViewById(R.id.imageView_icon)).getDrawable() instanceof BitmapDrawable);
		clickItem(intros, R.id.listView1, 5);
		IntroDetail detail = next(intros, IntroDetail.class);
		assertEquals("Roaming", text(detail, R.id.textView_name));
	}

	@Test
	public void hotlineCallsTheChosenNumber() {
		Home2 home = clickHome(3);
		// Choosing item 1 of the hotline list starts a CALL intent with that number's tel URI.
		shadowOf(dialog(R.string.hotlinemsg)).clickOnItem(1);
		Intent call = shadowOf(home).getNextStartedActivity();
		assertEquals("android.intent.action.CALL", call.getAction());
		assertEquals("tel:55509876", call.getDataString());
	}

	@Test
	public void noNetworkOffersTheWirelessSettings() {
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// With no active network, home offers wireless settings, and no home entry in received
		// shows that no request went out.
		shadowOf(cm).setActiveNetworkInfo(null);
		Home2 home = start(Home2.class, null);
		press(dialog(R.string.network_title), AlertDialog.BUTTON_POSITIVE);
		assertEquals("com.android.settings.WirelessSettings", shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertNull(api.received.get("home"));
	}
}
