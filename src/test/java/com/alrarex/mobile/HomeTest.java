package com.alrarex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;

public class HomeTest extends AppTestBase {
	@Test
	public void homeShowsAdEntriesAndCopyright() {
		settings().edit().putString("auth_token", "old").commit();
		Home2 home = home();
		assertNull(settings().getString("auth_token", null));
		assertEquals(4, ((android.widget.ListView) home.findViewById(R.id.listView1)).getAdapter().getCount());
		assertEquals("版權所有 © 行動電訊", ((TextView) home.findViewById(R.id.Copyright)).getText().toString());
		home.findViewById(R.id.webView1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals("本月漫遊半價。", message(dialog("漫遊優惠")));
	}
}
