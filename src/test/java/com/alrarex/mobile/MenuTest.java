/*
 * Checks the Main menu after login: its six tiles, reuse of stored info on a second start, the
 * exit and back confirmations, the missing-token redirect, the balance dialogs and the roaming
 * toggle.
 */
package com.alrarex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.GridView;

import org.junit.Test;

public class MenuTest extends AppTestBase {
	@Test
	public void menuCachesInfoOpensTilesAndAsksBeforeLeaving() {
		Main main = login("91234567", "123456");
		assertEquals(6, ((GridView) main.findViewById(R.id.menuGrid)).getAdapter().getCount());
		// Clearing received before a second start shows that the info comes from stored settings:
		// tile 0 gets its help text and no info request is made.
		api.received.clear();
		Main again = start(Main.class, new Intent());
		clickItem(again, R.id.menuGrid, 0);
		assertEquals("使用說明：Password", shadowOf(again).getNextStartedActivity().getStringExtra("helpStr"));
		assertNull(api.received.get("info"));

		click(again, R.id.exit);
		press(dialog(R.string.alert_title), AlertDialog.BUTTON_POSITIVE);
		assertEquals(Home2.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		// Back is sent as a key press, which asks for the confirm message.
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(again.getString(R.string.confirm), message(dialog(R.string.alert_title)));
	}

	@Test
	public void menuWithoutTokenSendsTheUserToLogin() {
		Main main = start(Main.class, new Intent());
		AlertDialog alert = dialog(R.string.alert_title);
		assertEquals(main.getString(R.string.alert_authtoken_empty), message(alert));
		press(alert, AlertDialog.BUTTON_POSITIVE);
		assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void balanceTileShowsTheBalance() {
		Main main = login("91234567", "123456");
		clickItem(main, R.id.menuGrid, 1);
		assertEquals("號碼：91234567\n餘額：$100", message(dialog("餘額")));
	}

	@Test
	public void balanceOfAPlanOffersACall() {
		// This number's balance offers a call after OK; item 0 of the call list dials
		// tel:23456789.
		Main main = login("98765432", "654321");
		clickItem(main, R.id.menuGrid, 1);
		press(dialog("餘額"), AlertDialog.BUTTON_POSITIVE);
		shadowOf(dialog(R.string.makecall)).clickOnItem(0);
		assertEquals("tel:23456789", shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void roamingTileRegistersAndThenOffersToCancel() {
		Main main = login("91234567", "123456");
		clickItem(main, R.id.menuGrid, 5);
		AlertDialog offer = dialog("漫遊服務");
		// The first offer is to register; after it succeeds, the same tile offers to unregister,
		// as the positive button's label shows.
		assertEquals(main.getString(R.string.roaming_alert_register), offer.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		press(offer, AlertDialog.BUTTON_POSITIVE);
		AlertDialog done = dialog("漫遊服務");
		assertEquals("漫遊現已開通。", message(done));
		done.dismiss();
		clickItem(main, R.id.menuGrid, 5);
		assertEquals(main.getString(R.string.roaming_alert_unregister), dialog("漫遊服務").getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}
}
