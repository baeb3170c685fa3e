package com.alrarex.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/** The header's and back button's behaviour and the dialogs that the screens share. */
public class ActivityCommonDeal {
	private Activity activity;

	public ActivityCommonDeal(Activity activity) {
		this.activity = activity;
	}

	public void SetHeaderText(CharSequence text) {
		((TextView) activity.findViewById(R.id.textView_header)).setText(text);
	}

	/** The header's menu button returns to the Main menu, closing the screens above it. */
	public void MenuIsClick(final Activity activity) {
		Button menu = (Button) activity.findViewById(R.id.Button_menu);
		menu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(activity, Main.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(intent);
				activity.finish();
			}
		});
		menu.setOnTouchListener(Common.TouchDark);
	}

	public void ExitIsClick(final Activity activity, final CharSequence title, final CharSequence msg, final CharSequence ok, final CharSequence cancel) {
		Button exit = (Button) activity.findViewById(R.id.Button_exit);
		exit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ConfirmExit(activity, title, msg, ok, cancel);
			}
		});
		exit.setOnTouchListener(Common.TouchDark);
	}

	/** ok goes back to Home2 and closes the screen; cancel only closes the dialog. */
	public void ConfirmExit(final Activity activity, CharSequence title, CharSequence msg, CharSequence ok, CharSequence cancel) {
		alerttoAcitivty(activity, Home2.class, title, msg, ok, cancel);
	}

	public void BackIsClick(final Activity activity) {
		Button back = (Button) activity.findViewById(R.id.Button_back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activity.finish();
			}
		});
		back.setOnTouchListener(Common.TouchDark);
	}

	/** confirm opens cls and finishes the activity; an empty cancel adds no button. */
	public void alerttoAcitivty(final Activity activity, final Class<?> cls, CharSequence title, CharSequence msg, CharSequence confirm, CharSequence cancel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(msg)
				.setPositiveButton(confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(activity, cls));
						activity.finish();
					}
				});
		if (cancel.length() > 0) {
			builder.setNegativeButton(cancel, null);
		}
		builder.show();
	}
}
