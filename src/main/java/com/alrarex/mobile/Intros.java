/*
 * Shows a titled list of entries parsed from a JSON array passed in the launching Intent, and
 * opens a detail screen for the tapped entry. onCreate reads the header title and the "activityTo"
 * mode, then HandleRun builds a main-thread Handler and a spinner dialog before startIntros posts
 * messages 0 and 2 from a background thread. Message 2 runs setListViewInfo on the main thread,
 * which parses the "data" extra into datalist, the array MyAdapter reads for its row count and row
 * titles. In "help" mode each row also shows an icon chosen by its position from intro_icon.
 */
package com.alrarex.mobile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;

public class Intros extends Activity {
	private Handler handler;
	private ProgressDialog pd;
	private Intent mIntent;
	private JSONArray datalist = new JSONArray();
	private String Message;
	private String mActivityTo;
	/**
	 * Icons are indexed by list position, so row n uses intro_icon[n]: row 0 gets soft and row 8
	 * gets roaming, and help data needs no more than these nine entries.
	 */
	private int[] intro_icon = { R.drawable.soft,R.drawable.login, R.drawable.lock, R.drawable.balance, R.drawable.fee, R.drawable.callback,R.drawable.world,R.drawable.transfer,R.drawable.roaming};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.header_intro);
		
		mIntent = getIntent();
		String dataHeader = mIntent.getStringExtra("title");
		
		ActivityCommonDeal deal = new ActivityCommonDeal(this);
		deal.BackIsClick(Intros.this);
		deal.SetHeaderText(dataHeader);
		
		// Read once here and compared in getView, where equals is called on it; only the exact
		// value "help" turns the icons on.
		mActivityTo = mIntent.getStringExtra("activityTo");
		
		HandleRun();
	}
	
	private void HandleRun() {
		// 设置Handler
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case 0:
						pd.show();
						break;
					case 1:
						pd.dismiss();
						if (!Message.equals("")) {
							Common.alert(Intros.this, getResources().getString(R.string.alert_title), Message);
							Message = "";
						}
						break;
					case 2:
						setListViewInfo();
						pd.dismiss();
						break;
					}
				}
				super.handleMessage(msg);
			}
		};
		// Dismisses a dialog left from an earlier run, since onConfigurationChanged calls onCreate
		// again on tablets.
		if (pd != null) pd.dismiss();
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage(getResources().getString(R.string.alert_handle_content));
		
		startIntros();
	}
	private void startIntros() {
		new Thread() {
			public void run() {
				// Both messages go in order onto the main thread's queue, so the spinner is shown
				// before the list is built and dismissed.
				handler.sendEmptyMessage(0);
				handler.sendEmptyMessage(2);
				
			}
		}.start();
	}
	private void setListViewInfo(){
		String dataString = mIntent.getStringExtra("data");
		
		try {
			// On a parse failure datalist keeps its previous value, initially an empty array, so
			// the list shows zero rows.
			datalist = new JSONArray(dataString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		ListView listView = (ListView) findViewById(R.id.listView1);
		MyAdapter adapter = new MyAdapter(this);
		
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//点击后进入Detail页面
				Intent intent = new Intent(Intros.this, IntroDetail.class);
				// If "url" is missing neither extra is added, and if only "title" is missing the
				// URL is still added; either way the detail screen is started.
				try {
					intent.putExtra("URL", datalist.getJSONObject(position).getString("url"));
					intent.putExtra("title", datalist.getJSONObject(position).getString("title"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				startActivity(intent);
			}
		});

	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Tablets rebuild the whole screen through onCreate with no saved state, while phones are
		// locked back to portrait.
		if(getResources().getBoolean(R.bool.isTablet)){
			
			onCreate(null);
		}
		else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
		}
		super.onConfigurationChanged(newConfig);
	}
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return datalist.length();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new row inflates the intro layout and caches its two views in a
			// ViewHolder tag, and a reused row reads them back.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.intro, null);
				holder.home_text = (TextView) convertView.findViewById(R.id.textView_name);
				holder.home_icon = (ImageView) convertView.findViewById(R.id.imageView_icon);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {
				
				if(mActivityTo.equals("help")){
					BitmapFactory.Options opt = new BitmapFactory.Options();

        /* 下面两个字段需要组合使用 */
					opt.inPreferredConfig = Bitmap.Config.RGB_565;
					opt.inInputShareable = true;
					opt.inPurgeable = true;
					
					InputStream is = getResources().openRawResource(intro_icon[position]);
					holder.home_icon.setVisibility(View.VISIBLE);
					holder.home_icon.setImageBitmap(BitmapFactory.decodeStream(is, null, opt));
					is.close();
				}
				else{
					
					// Without an icon the text gets a 5-pixel left inset, and GONE makes the icon
					// take no space.
					holder.home_text.setPadding(5, 0, 0, 0);
					holder.home_icon.setVisibility(View.GONE);
				}
				
				holder.home_text.setText(datalist.getJSONObject(position).getString("title"));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	public final class ViewHolder {
		public TextView home_text;

		public ImageView home_icon;
	}

}
