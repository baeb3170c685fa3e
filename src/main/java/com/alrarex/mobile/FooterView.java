package com.alrarex.mobile;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

/** The screen's footer: the help text, shown and hidden by a tap on its label. */
public class FooterView {
	private TextView help;
	private TextView content;

	public FooterView(Activity activity, String helpStr) {
		help = (TextView) activity.findViewById(R.id.textView_help);
		content = (TextView) activity.findViewById(R.id.textViewcontent);
		content.setText(helpStr);
	}

	public void checkFooterIsClick() {
		help.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				content.setVisibility(content.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
	}
}
