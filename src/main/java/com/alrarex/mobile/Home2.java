/*
 * Runs the home screen: it reads the saved language from the "settings" preferences (default
 * "tw"), clears the stored session values, pushes the language into the app-wide GlobalVariable
 * and then checks connectivity. When online, HandleRun builds a UI-thread Handler and a progress
 * dialog, and startHome2 fetches the home JSON on a worker thread. The worker reports back by
 * posting SHOW_DIALOG, HIDE_DIALOG or SET_DATA_SOURCE. SET_DATA_SOURCE fills the ad banner, the
 * product and help lists and the four-row menu. The fields data, Message, productlist and helplist
 * are written by the worker and read on the UI thread, and the language button re-runs onCreate to
 * rebuild everything in the new language.
 */
package com.alrarex.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alrarex.view.MyGifView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Home2 extends Activity
{

	/**
	 * Parallel to home_item: index i gives the icon and label of menu row i, and getCount uses
	 * this array's length.
	 */
	private int[] home_icon 			= {
														R.drawable.home_login,
														R.drawable.home_product,
														R.drawable.home_help,
														R.drawable.home_phone
												};
	private int[] home_item	 			= {
														R.string.home2_item1,
														R.string.home2_item2,
														R.string.home2_item3,
														R.string.home2_item4
												};
	private ProgressDialog pd;
	/**
	 * Whole home response, written by the worker thread and read by setListViewInfo on the UI
	 * thread.
	 */
	private JSONObject data;
	private JSONObject ad_result;
	/**
	 * Start as empty arrays so the intro and help intents carry "[]" if parsing fails before these
	 * are replaced.
	 */
	private JSONArray productlist 	= new JSONArray();
	private JSONArray helplist 			= new JSONArray();
	private Bitmap bmp 							= null;
	private Intent mIntent;
	/**
	 * Text handed from the worker to the handler; HIDE_DIALOG shows it as an alert only when it is
	 * non-null and non-empty.
	 */
	private String Message;
	private String ad_alert_msg;
	private String ad_alert_title;
	private String mLanguage 				= "";
	/**
	 * Language the button switches to next, always the opposite of the current one ("en" or "tw").
	 */
	private String SelectLang;
	private Button ivLanuage;
	private PopupWindow pw;
	private MyGifView myGifView;
	private GlobalVariable globalVar;
	private SharedPreferences settings;
	/**
	 * Kept so the language toggle can call onCreate again with the same state.
	 */
	private Bundle bundle;
	
	private Handler handler;
	private static final int SHOW_DIALOG 				= 0x00;
	private static final int HIDE_DIALOG 				= 0x01;
	private static final int SET_DATA_SOURCE 		= 0x02;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Stored first so later re-runs of onCreate from the language button can pass it back in.
		bundle = savedInstanceState;
		super.onCreate(savedInstanceState);
	
		settings = getSharedPreferences("settings", Activity.MODE_PRIVATE);
		// Null when no language was ever saved; the check below then falls back to "tw".
		mLanguage = settings.getString("language",null);
		SharedPreferences.Editor editor = settings.edit();
		// Cleared on every onCreate, including the re-runs triggered by the language toggle.
		editor.putString("auth_token", null);
		editor.putString("mDataMsg", null);
		editor.commit();
		
		globalVar = (GlobalVariable) getApplication();
		if (mLanguage == null) 
		{
			mLanguage = "tw";
		}
		
		globalVar.setGlobalLanguage(mLanguage);
		globalVar.setDefaultLanguage();
		
		setContentView(R.layout.header_home2);
		// Only ever sets the tablet flag to true here; a false value leaves the global flag as it
		// was.
		boolean isTablet = getResources().getBoolean(R.bool.isTablet);
		if (isTablet)
		{
			globalVar.setIsTablet(true);
		}
		
		init();
	}


	private void init()
	{
		// Without a network, nothing is fetched or bound until onActivityResult finds one after
		// the settings screen.
		if (!NetWorkStatus())
		{
			NetWorkErrorDialog();
		} else {
			HandleRun();
			BindKey();
		}
	}
	
	private void HandleRun()
	{
		// Created on the UI thread, so handleMessage runs there and may touch views and the
		// dialog.
		handler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				if (!Thread.currentThread().isInterrupted())
				{
					switch (msg.what)
					{
					case SHOW_DIALOG:
						pd.show();
						break;
					case HIDE_DIALOG:
						pd.hide();
						// Message is cleared after it is shown, so a later HIDE_DIALOG does not
						// repeat the alert.
						if (Message != null && !Message.equals(""))
						{
							Common.alert(Home2.this, getResources().getString(R.string.alert_title), Message);
							Message = "";
						}
						break;
					case SET_DATA_SOURCE:
						setListViewInfo();
						pd.hide();
						break;
					}
				}
				super.handleMessage(msg);
			}

		};
		
		// Dismisses the dialog from an earlier run, because HandleRun is called again after a
		// language change or a return from settings.
		if (pd != null) pd.dismiss();
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage(getResources().getString(R.string.alert_handle_content));

		// Must come last: the worker sends SHOW_DIALOG at once, so handler and pd must already
		// exist.
		startHome2();
	}
	
	private void startHome2()
	{
		Thread th = new Thread()
		{
			public void run()
			{
				handler.sendEmptyMessage(SHOW_DIALOG);
				
				try
				{
					// A missing key in the reply makes getString throw JSONException, which is
					// handled by the catch below.
					data = Common.getData(Common.getUrl("home",globalVar.getGlobalLanguage()),null);
					Log.i("Home2",data.toString());
					// Success needs both Error "0" and status "1"; any other value shows the
					// timeout text instead.
					if (data.getString("Error").equals("0"))
					{
						if (data.getString("status").equals("1"))
						{
							// SET_DATA_SOURCE does not read Message; the list is built from the
							// data field.
							Message = data.toString();
							handler.sendEmptyMessage(SET_DATA_SOURCE);
						} else {
							Message = getResources().getString(R.string.timeout);
							handler.sendEmptyMessage(HIDE_DIALOG);
						}
					} else {
						Message = getResources().getString(R.string.timeout);
						handler.sendEmptyMessage(HIDE_DIALOG);
					}
				} catch (JSONException e2)
				{
					e2.printStackTrace();
					System.out.println(e2.getMessage());
					// An empty Message makes HIDE_DIALOG close the spinner without any alert.
					Message = "";
					handler.sendEmptyMessage(HIDE_DIALOG);
				}
			}
		};
		th.start();
	}
	
	@Override
	protected void onStop()
	{
		System.gc();
		super.onStop();
	}

	/**
	 * 設定 ListView 資訊
	 * 
	 */
	private void setListViewInfo()
	{
		
		try
		{
			// Expects the reply to be shaped as data.ad.{img, context}, data.productslist and
			// data.helplist.
			ad_result = data.getJSONObject("data").getJSONObject("ad");
			WebView image_ad = (WebView) findViewById(R.id.webView1);
            String imgurl = ad_result.getString("img");
            
            // An empty URL shows the bundled ad drawable as the WebView background.
            if(imgurl.equals("")) {
                image_ad.setBackgroundResource(R.drawable.ad);
            } else {
            	if (getResources().getBoolean(R.bool.isTablet))
            	{
            		// On tablets the bundled asset ad_x.gif is shown and imgurl is not used.
            		image_ad.loadDataWithBaseURL("file:///android_asset/", "<img width='100%' margin='0' padding='0' src='ad_x.gif' />", "text/html", "utf-8", null);
            	} else {
            		image_ad.loadUrl(imgurl);
            	}
            }
            ad_alert_msg = ad_result.getString("context");
            productlist  = data.getJSONObject("data").getJSONArray("productslist");
            helplist 		 = data.getJSONObject("data").getJSONArray("helplist");
            
            // 去除<H2>及<P>
            String[] lines = ad_alert_msg.split("\r\n");
            // The first CRLF line is the title and the second is the body, with their tags
            // removed. For example "<H2>Sale</H2>\r\n<P>Today</P>" gives the title "Sale" and the
            // message "Today". A single line leaves the message empty.
            ad_alert_title = lines[0].replace("<H2>", "");
            ad_alert_title = ad_alert_title.replace("</H2>", "");
            ad_alert_msg   = (lines.length > 1 ? lines[1] : "").replace("<P>", "");
            ad_alert_msg   = ad_alert_msg.replace("</P>", "");
            
            
		} catch (JSONException e1)
		{
			// The menu below is built even after a parse error, and the lists keep their earlier
			// values.
			System.out.println(e1.getMessage());
			e1.printStackTrace();
		}
		
		
		  ( (TextView) findViewById(R.id.Copyright)).setText(R.string.copyright);	

      ListView listView = (ListView) findViewById(R.id.listView1);
      MyAdapter adapter = new MyAdapter(this);
      listView.setAdapter(adapter);
      listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
      {
          public void onItemClick(AdapterView<?> parent, View view, int position, long id)
          {
              // Drops the bitmap reference before leaving the screen.
              if (bmp != null)
              {
                  System.gc();
                  bmp = null;
              }

              // Position matches the order of home_item and home_icon.
              switch (position)
              {
                case 0: // home2_login
                    mIntent = new Intent(Home2.this, Login.class);	                         
                    startActivity(mIntent);
                    break;
				case 1: // home2_intro
					mIntent = new Intent(Home2.this, Intros.class);
					mIntent.putExtra("title", getResources().getString(R.string.home2_intro_title));
					mIntent.putExtra("activityTo", "intro");
					mIntent.putExtra("data", productlist.toString());
					startActivity(mIntent);
					break;
				case 2: // home2_help
                    mIntent = new Intent(Home2.this, Intros.class);
                    mIntent.putExtra("title", getResources().getString(R.string.home2_help_title));
                    mIntent.putExtra("activityTo", "help");
                    mIntent.putExtra("data", helplist.toString());
		            startActivity(mIntent);
                    break;
                case 3: // hotline
                	final CharSequence[] items = {getString(R.string.hotlinehk),
												  								getString(R.string.hotlinegd)};
                	// Parallel to items: the tapped index picks the number to dial.
                	final String[] phones = {"55501234","55509876"};
                	
                	AlertDialog.Builder builder = new AlertDialog.Builder(Home2.this);
                	builder.setTitle(getString(R.string.hotlinemsg));
                  builder.setItems(items, new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int item) {
                      // ACTION_CALL dials at once without the dialer confirming, which needs the
                      // CALL_PHONE permission.
                      Intent myIntentDial = new Intent("android.intent.action.CALL",Uri.parse("tel:"+phones[item]));
                      startActivity(myIntentDial);
                  }
                  });
                  AlertDialog alert = builder.create();
                  alert.show();  
	              break;
                default:
                    mIntent = new Intent(Home2.this, Main.class);
                    startActivity(mIntent);
                    break;
              }

          }
      });
    }	
	
	/**
	 * Opens the ad alert on touch-down, whether the WebView or the GIF view was touched.
	 */
	private View.OnTouchListener touch_ad = new View.OnTouchListener() 
	{
	  public boolean onTouch(View v, MotionEvent event) 
	  { 
	    switch (event.getAction()) 
	    {
	  	  case MotionEvent.ACTION_DOWN:	    
	      Common.alert(Home2.this, ad_alert_title,ad_alert_msg); 
	      break;
      }
	    // Returning false lets the touched view go on handling the event.
	    return false;
	  }
	};
	
	/**
	 * 設定按鍵功能
	 * 
	 */	
	private void BindKey()
	{
	    TextView title_tx = (TextView) findViewById(R.id.textView_title);
	    title_tx.setText(getText(R.string.home2bar));
	                   
	    WebView image_ad = (WebView) findViewById(R.id.webView1);
	    // The WebView and the GIF view share one listener, so both open the same ad text.
	    image_ad.setOnTouchListener(touch_ad);
	    
	    myGifView = (MyGifView) findViewById(R.id.mygifview) ; 
	    myGifView.setOnTouchListener(touch_ad);
	                   
		ivLanuage = (Button) findViewById(R.id.Button_lang);
		ivLanuage.setOnClickListener(imageclick_lanuage);
	
		// The button offers the language that is not active now.
		if(globalVar.getGlobalLanguage().equals("en")) {
            SelectLang = "tw";
		} else {
            SelectLang = "en";	
		}
	} 
	

	private View.OnClickListener imageclick_lanuage = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			SharedPreferences.Editor editor = settings.edit();
            // Applies the language the button offered, then sets the offer to the other one.
            if(SelectLang.equals("en")) {
            	SelectLang = "tw";
    		    globalVar.setGlobalLanguage("en");
    		    globalVar.setDefaultLanguage();
                editor.putString("language", "en");
		    } else {
		    	SelectLang = "en";	
		    	globalVar.setGlobalLanguage("tw");
		    	globalVar.setDefaultLanguage();
    		    editor.putString("language", "tw");
		    }
            editor.commit();
            // Tears down and re-runs setup in place: onCreate reloads the saved language, resets
            // the layout and fetches the data again.
            onStop();
            onCreate(bundle);
		}
	};
	

	/**
	 * 顯示彈跳視窗
	 * @param context
	 * 				取得 context 資訊
	 * @param parent
	 * 				取得目前的 UI 位置
	 */
	public void showPopupWindow(Context context, View parent)
	{
		View vPopupWindow = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.selectlanuage, null, false);
		// A 250x300 pixel popup; the true flag makes it focusable, so it takes input until
		// dismissed.
		pw = new PopupWindow(vPopupWindow, 250, 300, true);
		
		WindowManager wm = (WindowManager)getSystemService( Context.WINDOW_SERVICE );
  	    int envWidth = wm.getDefaultDisplay().getWidth();
  	    int[] location = new int[2];
		parent.getLocationOnScreen(location);
		int  x = location[0];
		int  y = location[1];

		// x is the midpoint between the parent's left edge and the screen width, and y is 2.5
		// times the parent's top. For example, width 720, x 100 and y 80 give (720-100)/2+100 =
		// 410 and 80+80+40 = 200.
		pw.showAtLocation(parent, Gravity.NO_GRAVITY, (envWidth - x)/2 + x, y+y+y/2);

		SharedPreferences.Editor editor = settings.edit();
		TextView text_zh = (TextView) vPopupWindow.findViewById(R.id.textView_zh);
		text_zh.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				globalVar.setGlobalLanguage("tw");
				globalVar.setDefaultLanguage();
				editor.putString("language", "tw");
				editor.commit();
			    // init fetches and binds again without calling setContentView, so the layout
			    // already shown is reused.
			    init();
				pw.dismiss();
			}
		});
		
		TextView text_en = (TextView) vPopupWindow.findViewById(R.id.textView_en);
		text_en.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				globalVar.setGlobalLanguage("en");
				globalVar.setDefaultLanguage();
				editor.putString("language", "en");
				editor.commit();
				init();
				pw.dismiss();
			}
		});
		
	}


	/**
	 * 監控手機返回鍵事件
	 * 
	 */	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back starts the home launcher and then ends the whole process with System.exit, so the
		// event is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Intent startMain = new Intent(Intent.ACTION_MAIN);
			
			startMain.addCategory(Intent.CATEGORY_HOME);
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(startMain);
			System.exit(0);
			return true;
		}
		return super.onKeyDown(keyCode,event);
	}
	
	/**
	 * 確認網路狀態
	 * 
	 */	
	private boolean NetWorkStatus()
	{
		boolean netSataus = false;
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, and netSataus then stays
		// false.
		if (cwjManager.getActiveNetworkInfo() != null)
		{
			netSataus = cwjManager.getActiveNetworkInfo().isAvailable();
		}
		return netSataus;
	}

	/**
	 * 彈跳視窗警告網路不通
	 * 
	 */
	private void NetWorkErrorDialog()
	{
		AlertDialog.Builder b = new AlertDialog.Builder(this).setTitle(getText(R.string.network_title)).setMessage(getText(R.string.network_set));
		b.setPositiveButton(getText(R.string.yes), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				Intent mIntent = new Intent("/");
				// Targets the system wireless settings screen by explicit component name; on
				// return, onActivityResult checks the network again.
				ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
				mIntent.setComponent(comp);
				mIntent.setAction("android.intent.action.VIEW");
				startActivityForResult(mIntent, 0);
			}
		}).setNeutralButton(getText(R.string.no), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
				// Declining closes this activity, since the screen cannot load without a network.
				finish();
			}
		}).show();
	}

	/**
	 * 從網路設定畫面返回後重新確認網路狀態
	 * 
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Runs after any activity started for a result; here that is only the wireless settings
		// screen, with request code 0.
		if (!NetWorkStatus())
		{
			NetWorkErrorDialog();
		} else {
			System.gc();
			HandleRun();
			BindKey();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Serves a fixed four-row menu from the two arrays. getItem and getItemId return placeholders
	 * because the click handler uses only the position.
	 */
	public class MyAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;

		public MyAdapter(Context context)
		{
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount()
		{ 
			return home_icon.length; 
		} 

		public Object getItem(int position)
		{
			return null; 
		}

		public long getItemId(int position)
		{ 
			return 0; 
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// Inflates a row only when there is no recycled view; recycled rows get their holder
			// back from the tag.
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.home2, null);	
				holder.home_text = (TextView) convertView.findViewById(R.id.textView_name);
				holder.home_icon = (ImageView) convertView.findViewById(R.id.imageView_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.home_text.setText(getResources().getString(home_item[position]));
			holder.home_icon.setBackgroundResource(home_icon[position]);
			return convertView;
		}
	}

	/**
	 * Caches a row's views so getView skips findViewById on recycled rows.
	 */
	public final class ViewHolder
	{
		public TextView home_text;
		public ImageView home_icon;
	}
	

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
  	// Tablets rebuild the whole screen and fetch the data again with onCreate(null); phones are
  	// locked to portrait instead.
  	if (globalVar.getIsTablet())
  	{
  		onCreate(null);
  	} else {
  		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
  	}
  	super.onConfigurationChanged(newConfig);  
  }

}
