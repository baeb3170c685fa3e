/*
 * Edits one number for the activity that started it. It reads "num", "helpStr", "index" and
 * "title" from the launching intent's extras, shows the number for editing, and on confirm returns
 * RESULT_OK with "ResultNum" and the unchanged "index". The back button, the menu button and the
 * hardware back key all finish without setting a result, so the caller sees a cancel. Exit goes
 * through a confirmation dialog from ActivityCommonDeal.
 */
package com.alrarex.mobile;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class SetTransfer extends Activity {
	private ActivityCommonDeal deal;

	private String num;

	private EditText numText;

	/**
	 * Caller-supplied position, echoed back unchanged so the caller knows which entry the new
	 * number belongs to; it is 0 when the extra is absent.
	 */
	private int index;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settransfer);

		Intent i = this.getIntent();
		// The launching intent must carry extras; this bundle is dereferenced straight away.
		Bundle b = i.getExtras();
		num = b.getString("num");
		String helpStr = b.getString("helpStr");
		index = b.getInt("index");

		numText = (EditText) this.findViewById(R.id.setnum);
		numText.setText(num);

		TextView setTitle = (TextView) this.findViewById(R.id.textView2);
		setTitle.setText(b.getString("title"));

		this.deal = new ActivityCommonDeal(this);
		
		FooterView footerView = new FooterView(this, helpStr);
		footerView.checkFooterIsClick();

		BindKeys();
	}

	private void BindKeys() {

		Button BBack = (Button) findViewById(R.id.button2);
		BBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SetTransfer.this.finish();
			}
		});
		BBack.setOnTouchListener(Common.TouchDark);

		Button Bchoose = (Button) findViewById(R.id.button1);
		Bchoose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only an empty field is refused, so a value such as " " is returned as-is.
				if (numText.getText().toString().equals("")) {
					Common.alert(SetTransfer.this, getString(R.string.alert_title), getString(R.string.cantempty), R.string.btn6);
				} else {
					Intent i = new Intent();
					Bundle b = new Bundle();
					b.putString("ResultNum", numText.getText().toString());
					b.putInt("index", index);
					i.putExtras(b);
					// The result is set before finish() so the caller receives it.
					setResult(Activity.RESULT_OK, i);
					finish();
				}
			}
		});
		Bchoose.setOnTouchListener(Common.TouchDark);

		// Despite its id, this button only finishes this screen, exactly like the back button.
		Button Bmain = (Button) findViewById(R.id.go2menu);
		Bmain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 SetTransfer.this.finish();
			}
		});
		Bmain.setOnTouchListener(Common.TouchDark);

		Button Bexit = (Button) findViewById(R.id.exit);
		Bexit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deal.ConfirmExit(SetTransfer.this, SetTransfer.this.getText(R.string.alert_title), SetTransfer.this.getText(R.string.confirm), SetTransfer.this.getText(R.string.btn3), SetTransfer.this.getText(R.string.icfs_alert_list_msg2));
			}
		});
		Bexit.setOnTouchListener(Common.TouchDark);
	}



	// 退出键监听
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isClick;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is consumed here and returns no result; every other key goes to the default
			// handling.
			this.finish();
			isClick = true;
			break;
		default:
			isClick = super.onKeyDown(keyCode, event);
		}
		return isClick;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The typed number goes into the "num" extra first, so re-running onCreate reloads the
		// layout and refills the field with it.
		if (getResources().getBoolean(R.bool.isTablet)) {
			getIntent().putExtra("num", numText.getText().toString());
			onCreate(null);
		} else {
			// Phones are held in portrait, so the layout is not rebuilt and the typed text stays
			// in place.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onConfigurationChanged(newConfig);
	}
}
