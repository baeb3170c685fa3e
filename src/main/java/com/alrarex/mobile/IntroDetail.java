/*
 * Activity that shows a web page in a WebView, taking its address from the "URL" extra and its
 * heading from "title". Every load goes through loadurl, including links tapped inside the page,
 * and loadurl sends code 0 to show the spinner. The chrome client sends code 1 when progress
 * reaches 100 to hide it.
 */
package com.alrarex.mobile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public class IntroDetail extends Activity
{
	private Handler handler;
	private ProgressDialog pd;
	private WebView wv;
	private String URL;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.introdetail);
		
		Intent intent = getIntent();
		URL = intent.getStringExtra("URL");		
		String title = intent.getStringExtra("title");
		
		TextView textTitle = (TextView) findViewById(R.id.textView_name);
		textTitle.setText(title);
		
		wv = (WebView) findViewById(R.id.WebView);
		// init must run before loadurl, because it creates the handler and spinner that loadurl
		// uses.
		init();
		loadurl(wv, URL);
		
		ActivityCommonDeal deal = new ActivityCommonDeal(this);
		deal.BackIsClick(this);
	}

	public void init()
	{
		// handler
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if (!Thread.currentThread().isInterrupted())
				{
					switch (msg.what)
					{
						case 0:
							pd.show();
							break;
						case 1:
							// hide rather than dismiss keeps the dialog, so the next load's case 0
							// can show it again.
							pd.hide();
							break;
						default:
							break;
					}
				}
				super.handleMessage(msg);
			}
		};

		// The layout background shows through.
		wv.setBackgroundColor(Color.TRANSPARENT);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		wv.setWebViewClient(new WebViewClient()
		{
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				loadurl(view, url); 
				// Returning true means the app handles the link itself, so it loads here through
				// loadurl and gets a spinner.
				return true;
			}
		});

		wv.setWebChromeClient(new WebChromeClient()
		{
			public void onProgressChanged(WebView view, int progress)
			{
				if (progress == 100)
				{
					 
					handler.sendEmptyMessage(1);
				}
				super.onProgressChanged(view, progress);
			}
		});
		// pd
		if (pd != null) pd.dismiss();
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage(getResources().getString(R.string.alert_handle_content));
	}

	public void loadurl(final WebView view, final String url)
	{
		new Thread()
		{
			public void run()
			{
				// The message and the runnable below both go to the UI thread's queue in this
				// order, so the spinner shows before loading starts.
				handler.sendEmptyMessage(0); 
				// WebView takes calls on the UI thread only.
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						view.loadUrl(url);
					}
				});
			}
		}.start();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// On tablets onCreate re-runs with no saved state, which reloads the page; elsewhere the
		// screen is pinned to portrait.
		if (this.getResources().getBoolean(R.bool.isTablet)){
			onCreate(null);
		}else{
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		super.onConfigurationChanged(newConfig);
	}
}
