/*
 * Activity where the user enters a number and sends it to the server's "icfsdoset" endpoint with
 * status "open". onCreate reloads the auth token from the "settings" preferences into
 * GlobalVariable, then builds the handler and binds the confirm button. The confirm click runs a
 * worker thread that writes result, data and Message and then signals the UI-thread handler. Code
 * 0 shows the spinner, code 1 shows Message as an alert, and code 2 shows the server's reply and
 * closes the screen when its button is pressed.
 */
package com.alrarex.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class Icfs_set extends Activity
{	
	private ActivityCommonDeal deal;
	
	private GlobalVariable globalVar;
	private SharedPreferences settings;
	
	private Intent mIntent;
	private String mHelpStr;

	
	private JSONObject result;
	private JSONObject data;
	
	
	private Handler handler;
	private ProgressDialog pd;

	/**
	 * Set by the worker before it sends code 1 or 2. The handler shows it only when non-empty and
	 * then clears it.
	 */
	private String Message;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.icfs_set);

		mIntent = getIntent();
		mHelpStr = mIntent.getStringExtra("helpStr");
		
		deal = new ActivityCommonDeal(this);
		deal.SetHeaderText(getText(R.string.icfs_bar));
		
		TextView title =   (TextView)findViewById(R.id.textView_title);
		
		// The title text is followed by three bracketed parts; for example with texts T, a, b and
		// c it reads "T<a><b><c>".
		title.setText(getText(R.string.icfs_set_title)+"<"+getText(R.string.icfs_set_msg1)+"><"+getText(R.string.icfs_set_msg2)+"><"+getText(R.string.icfs_set_msg3)+">" );
		
		FooterView footerView = new FooterView(this, mHelpStr);
		footerView.checkFooterIsClick();
		
		
		globalVar = (GlobalVariable) getApplication();
		// Reloads the token from the "settings" preferences. If the key is absent it becomes null.
		settings = getSharedPreferences("settings", Activity.MODE_PRIVATE);
		globalVar.setAuthToken(settings.getString("auth_token", null));
		
		// The handler must exist before BindKey, because a click sends to it at once.
		HandlerRun();
		BindKey();
	}

	private void HandlerRun()
	{
		 
		
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if (!Thread.currentThread().isInterrupted() && !isFinishing())
				{
					switch (msg.what)
					{
						case 0:
							pd.show();
							break;
						case 1:
							pd.dismiss();
							if(!Message .equals("") ){
		            			Common.alert(Icfs_set.this, getResources().getString(R.string.alert_title), Message);
		            			Message ="";		            			
		            		}
							break;
							
						// Success reply. The title and body come from data's type and msg, and
						// Message only gates the dialog. The button finishes this activity.
						case 2:
							pd.dismiss();
							if(!Message .equals("") ){
								 
								 try
		        				{
		        					String retitle = data.getString("type");
		        					String remsg = data.getString("msg");
		        					
		        					 new   AlertDialog.Builder(Icfs_set.this).setTitle(retitle)
		        					 .setMessage(remsg) 
		        					 .setPositiveButton(getText(R.string.alert_cancel),  
		        								new DialogInterface.OnClickListener()
		        					 {  
		        						 public void onClick(DialogInterface dialog,   int which) 
		        						 {
		        							 Icfs_set.this.finish();
		        						} 
		        							  }).show(); 
		        				}
		        				catch (JSONException e)
		        				{
		        					e.printStackTrace();
		        				}  
		            			Message ="";
		            		}
							break;
							 
						default:
							break;
					}
				}
				super.handleMessage(msg);
			}
		};

		 

		// When onConfigurationChanged re-runs onCreate, the old spinner is dismissed before it is
		// replaced.
		if (pd != null) pd.dismiss();
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage(getResources().getString(R.string.alert_handle_content));
	}
	
	private void BindKey()
	{
		deal.MenuIsClick(this);
		deal.ExitIsClick(this, getText(R.string.alert_title), getText(R.string.confirm), getText(R.string.btn3), getText(R.string.icfs_alert_list_msg2));
		deal.BackIsClick(this);
		
		
		
		Button ivConfirm = (Button)findViewById(R.id.btn_confirm);
		
		ivConfirm.setOnClickListener(imageclick_confirm);
		 
	}
	
	
	
	/**
	 * Confirm button. The request runs on a worker thread so it stays off the UI thread.
	 */
	private OnClickListener imageclick_confirm = new OnClickListener()
	{
		public void onClick(View v)
		{
			
			Thread thread = new Thread()
			{ 
				public void run()
				{
					// The spinner is shown first, so the empty-number path also passes through
					// case 1, which dismisses it.
					handler.sendEmptyMessage(0);
					EditText  edit_mobile = (EditText) findViewById(R.id.editText_mobile);
					String callno = edit_mobile.getText().toString();
					
					// Empty input is rejected here without any request. Input made only of spaces
					// is not equal to "" and is sent as is.
					if (callno.equals(""))
					{
						Message = getResources().getString(R.string.icfs_alert_content) ;
						handler.sendEmptyMessage(1);	//show error message
					}
					else
					{ 
			     		try
						{
			     			 
		     					// Sends the typed number, status "open" and the token loaded in
		     					// onCreate. That token is null when the preference was never
		     					// stored.
		     					String[][] info = { {"number", callno},{"status", "open"},{"auth_token",  globalVar.getAuthToken() }};
		     					result = Common.getData(Common.getUrl("icfsdoset", globalVar.getGlobalLanguage()), info);
							    Log.v("debug",result.toString());
							    System.out.println(result.toString());
							
							if (!result.getString("Error").equals("0"))
							{
								Message = result.getString("Error");
								handler.sendEmptyMessage(1);	//show error message
								
							}
							else
							{   
								
									data = result.getJSONObject("data");
									// Only status "1" counts as success. Any other status shows
									// data's msg as an error.
									if (data.getString("status").equals("1"))  
	                				{ 
	                					Message = data.toString();
	                					handler.sendEmptyMessage(2);    
	                				}
									else 
	                				{	//show error message						
		            					Message = data.getString("msg");
										handler.sendEmptyMessage(1);	//show error message 
	                				}  
									 
							    	
							  
							}
						}  
						catch (JSONException e)
						{
							e.printStackTrace();
							Message = e.getMessage();
							handler.sendEmptyMessage(1);	//show error message
						}
					}
				}
			};
			//end thread declare
			thread.start();
		}
	};
	 

	/**
	 * On tablets onCreate re-runs with no saved state to rebuild the layout; elsewhere the screen
	 * is pinned to portrait.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		if (this.getResources().getBoolean(R.bool.isTablet)){
			onCreate(null);
		}else{
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		super.onConfigurationChanged(newConfig);
	}
}
