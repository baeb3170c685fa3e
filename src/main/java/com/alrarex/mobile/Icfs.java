/*
 * Activity that reads and changes settings held on a server, calling Common.getData on worker
 * threads and reporting back through one Handler on the UI thread. The forward button queries
 * "icfs" and, by the returned status, opens Icfs_set or a list of options. The SMS button queries
 * "icfsmisscall" and offers to switch that setting through alertBoth and setSmsStatus, and the
 * list's cancel item calls setCancelIcfsNumber. Each worker first sends code 0 to show the
 * spinner. It then writes its reply into the shared fields result, data and Message before sending
 * the code that picks the dialog the handler builds.
 */
package com.alrarex.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import org.json.JSONException;
import org.json.JSONObject;

public class Icfs extends Activity
{
	private ActivityCommonDeal deal;
	private GlobalVariable globalVar;

	/**
	 * Last parsed server reply and its "data" object. Worker threads write them, and the handler
	 * reads them on the UI thread to fill dialogs.
	 */
	private JSONObject result;
	private JSONObject data;
	
	private Intent mIntent;

	private String mHelpStr;
	/**
	 * Text handed from a worker to the handler. Every worker sets it before sending code 1, 4 or
	 * 5. Those cases show something only when it is non-empty and then reset it to "", so a stale
	 * text is never shown twice.
	 */
	private String Message;

	/**
	 * Kept so handler cases 4 and 6 can re-run onCreate with the same saved state to rebuild the
	 * screen.
	 */
	private Bundle bundle;
	private Handler handler;
	/**
	 * Spinner that code 0 shows and every other handled code dismisses.
	 */
	private ProgressDialog pd;
	

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		bundle = savedInstanceState;
		super.onCreate(savedInstanceState);

		setContentView(R.layout.icfs);

		mIntent = getIntent();
		// The helpStr extra feeds FooterView and is forwarded to Icfs_set whenever that screen is
		// opened.
		mHelpStr = mIntent.getStringExtra("helpStr");

		deal = new ActivityCommonDeal(this);
		deal.SetHeaderText(getText(R.string.icfs_bar));
		
		FooterView footerView = new FooterView(this, mHelpStr);
		footerView.checkFooterIsClick();

		// HandlerRun must come before BindKey, because any click starts a thread that sends to
		// handler at once.
		HandlerRun();
		BindKey();
	}

	private void HandlerRun()
	{
		// Created on the UI thread in onCreate, so handleMessage runs there and may build dialogs
		// and start activities. msg.what selects the action.
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// A screen that the user has left shows nothing more.
				if (!Thread.currentThread().isInterrupted() && !isFinishing())
				{
					switch (msg.what)
					{
						case 0:
							pd.show();
							break;
						// Error path. Message holds the server's Error value, data's msg or an
						// exception text.
						case 1:
							pd.dismiss();
							if(!Message .equals("") ){
		            			Common.alert(Icfs.this, getResources().getString(R.string.alert_title), Message);
		            			Message ="";
		            		}
							break;
						// Status "1" from the "icfs" query opens Icfs_set and passes helpStr
						// along.
						case 2:
							pd.dismiss();
							
							Intent intent = new Intent();
							intent.setClass(Icfs.this, Icfs_set.class);
							intent.putExtra("helpStr",mHelpStr);
							Icfs.this.startActivity(intent);
							
							Message = "";
							break; 
							
						// Status "2" from the "icfs" query offers the option list.
						case 3:
							pd.dismiss();
							alertList();
							break;
						// Reply to setSmsStatus or setCancelIcfsNumber. The dialog's title is
						// data's type and its body is data's msg. Message only gates the dialog.
						// Pressing OK re-runs onCreate so the screen is rebuilt.
						case 4:
							pd.dismiss();
							
							if(!Message .equals("") ){
								 
								 try
		        				{
		        					String retitle = data.getString("type");
		        					String remsg = data.getString("msg");
		        					
		        					 new   AlertDialog.Builder(Icfs.this).setTitle(retitle)
		        					 .setMessage(remsg) 
		        					 .setPositiveButton(getText(R.string.btn2),  
		        								new DialogInterface.OnClickListener()
		        					 {  
		        						 public void onClick(DialogInterface dialog,   int which) 
		        						 { 
		        							 onCreate(bundle);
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
				            
						// Reply to checkSmsStatus. Status "1" offers to switch to "close" with the
						// alert_disable button. Any other value offers "open" with
						// icfs_alert_invocation; for example status "2" gives "open". alertBoth's
						// confirm button then hands that status to setSmsStatus.
						case 5:
							pd.dismiss();
							
							if(!Message .equals("") ){
								
								 String strStatus="";
								 CharSequence strMsg ;
								
								 try
		        				{
		        					String retitle = data.getString("type");
		        					String remsg = data.getString("msg");
		        					
		        					if (data.getString("status").equals("1")){
		        						strStatus = "close";
		        						strMsg = getText(R.string.alert_disable);
		        						 
		        					}else if (data.getString("status").equals("2")){
		        						strStatus = "open";
		        						strMsg = getText(R.string.icfs_alert_invocation);
		        						 
		        					}else{
		        						strStatus = "open";
		        						strMsg = getText(R.string.icfs_alert_invocation);
		        					}
		        					 
		        					  
		        					 alertBoth(Icfs.this, strStatus,retitle,remsg,strMsg,getText(R.string.btn6));
		        					  
		        				}
		        				catch (JSONException e)
		        				{
		        					e.printStackTrace();
		        				}  
		            			Message ="";	
		            		}
							break;	
						case 6:
							pd.dismiss();
							onCreate(bundle);
							break;		
						default:
							break;
					}
				}
				super.handleMessage(msg);
			}
		};

		// When onCreate re-runs, the previous spinner is dismissed before a new one replaces it.
		if (pd != null) pd.dismiss();
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage(getResources().getString(R.string.alert_handle_content));
	}

	private void BindKey()
	{
		deal.MenuIsClick(this);
		// The four texts given to ExitIsClick are alert_title, confirm, btn3 and
		// icfs_alert_list_msg2.
		deal.ExitIsClick(this, getText(R.string.alert_title), getText(R.string.confirm), getText(R.string.btn3), getText(R.string.icfs_alert_list_msg2));
		
		Button ivBack = (Button)findViewById(R.id.imageView_back);
		Button ivForward = (Button)findViewById(R.id.imageView_forward);
		ivForward.setOnClickListener(imageclick_forward);
		
		Button ivSms = (Button)findViewById(R.id.imageView_sms);
		ivSms.setOnClickListener(imageclick_sms);
        
        // Back button closes this screen.
        ivBack.setOnClickListener( new OnClickListener()
        {  
            public void onClick(View v)
            {   
            	finish();
            }  
        });
	}

	/**
	 * Forward button. It fetches the current status from "icfs" on a worker thread so the request
	 * stays off the UI thread.
	 */
	private OnClickListener imageclick_forward = new OnClickListener()
	{
		public void onClick(View v)
		{
			Thread thread = new Thread()
			{ 
				public void run()
				{
					handler.sendEmptyMessage(0);
					try
					{
						globalVar = (GlobalVariable) getApplication();
						String[][] info = {{"auth_token",  globalVar.getAuthToken() }};
						// The request carries only the auth token. The reply must hold an "Error"
						// string, where "0" means success. A missing key throws JSONException,
						// which ends in case 1.
						result = Common.getData(Common.getUrl("icfs", globalVar.getGlobalLanguage()), info);
						System.out.println("1" + result.toString());
						if (!result.getString("Error").equals("0"))
						{
							Message = result.getString("Error");
							handler.sendEmptyMessage(1);	//show error message
						}
						else
						{   
							data = result.getJSONObject("data");
							// Routing by status: "1" sends code 2, "2" sends code 3, and anything
							// else shows data's msg through code 1.
							if (data.getString("status").equals("1"))  
               				{ 
               					handler.sendEmptyMessage(2); 
               				}
							else if (data.getString("status").equals("2")) 
							{   
								handler.sendEmptyMessage(3);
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
						// Parse failures are reported as an alert with the exception text.
						Message = e.getMessage();
						handler.sendEmptyMessage(1);	//show error message
					}
				}
			};
			//end thread declare
			thread.start();
		}
	};
	
	private OnClickListener imageclick_sms = new OnClickListener()
	{
		public void onClick(View v){
			checkSmsStatus();
		}
	};

	/**
	 * Queries "icfsmisscall". Both known statuses go to code 5, which reads data itself. Message
	 * is set to data's JSON text only so that case 5's non-empty check passes.
	 */
	private void  checkSmsStatus()  {
		Thread thread = new Thread()
		{
			public void run()
			{
				handler.sendEmptyMessage(0);
				try
				{
					globalVar = (GlobalVariable) getApplication();
					String[][] info = {{"auth_token",  globalVar.getAuthToken() }};
					result = Common.getData(Common.getUrl("icfsmisscall", globalVar.getGlobalLanguage()), info);
					System.out.println("2" + result.toString());
					if (!result.getString("Error").equals("0"))
					{
						Message = result.getString("Error");
						handler.sendEmptyMessage(1);	//show error message
					}
					else
					{   
						data = result.getJSONObject("data");
						if (data.getString("status").equals("1"))  
           				{ 
           					Message = data.toString();
           					handler.sendEmptyMessage(5); 
           				}
						else if (data.getString("status").equals("2")) 
						{   
							Message = data.toString();
	        				handler.sendEmptyMessage(5); 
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
		};
		//end thread declare
		thread.start(); 
	
	}


	/**
	 * Sends the chosen status to "icfsdomisscall": "open" when strStatus equals "open", otherwise
	 * "close". Status "1" and every other status both go to code 4, which shows data's type and
	 * msg.
	 */
	private void  setSmsStatus(final String strStatus)  {
		Thread thread = new Thread()
		{ 
			public void run()
			{
				handler.sendEmptyMessage(0);
				try
				{
					globalVar = (GlobalVariable) getApplication();
					if (strStatus.equals("open")) {
						String[][] info = {{"status", "open"},{"auth_token",  globalVar.getAuthToken() }};
						result = Common.getData(Common.getUrl("icfsdomisscall", globalVar.getGlobalLanguage()), info);
					}else {
						String[][] info = {{"status", "close"},{"auth_token",  globalVar.getAuthToken() }};
						result = Common.getData(Common.getUrl("icfsdomisscall", globalVar.getGlobalLanguage()), info);
					}
					System.out.println("3" + result.toString());
					if (!result.getString("Error").equals("0"))
					{
						Message = result.getString("Error");
						handler.sendEmptyMessage(1);	//show error message
					}
					else
					{   
						data = result.getJSONObject("data");
						if (data.getString("status").equals("1"))  
           				{ 
							Message = data.toString();
		        			handler.sendEmptyMessage(4); 
           				}
						else 
           				{		
	            			Message = data.getString("msg");
	            			handler.sendEmptyMessage(4); 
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
		};
		//end thread declare
		thread.start(); 
	
	}  

	/**
	 * Sends status "close" to "icfsdoset", the endpoint Icfs_set calls with "open". Data status
	 * "1" goes to code 4, and otherwise data's msg goes to code 1.
	 */
	private void  setCancelIcfsNumber()  {
		Thread thread = new Thread()
		{ 
			public void run()
			{
				handler.sendEmptyMessage(0);
				try
				{
					globalVar = (GlobalVariable) getApplication();
					String[][] info = {{"status", "close"},{"auth_token",  globalVar.getAuthToken() }};
					result = Common.getData(Common.getUrl("icfsdoset", globalVar.getGlobalLanguage()), info);
					System.out.println("4" + result.toString());
					if (!result.getString("Error").equals("0"))
					{
						Message = result.getString("Error");
						handler.sendEmptyMessage(1);	//show error message
					}
					else
					{   
						data = result.getJSONObject("data");
						if (data.getString("status").equals("1"))  
           				{ 
							Message = data.toString();
		        			handler.sendEmptyMessage(4); 
           				}
						else 
           				{		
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
		};
		//end thread declare
		thread.start(); 
	
	}  
 


	/**
	 * Single-choice list with nothing preselected (-1). Tapping any item acts at once and closes
	 * the list, so no OK button is needed.
	 */
	private void alertList() 
	{ 
		
		final String[] items = new String[] {
				getResources().getString(R.string.icfs_alert_list_msg1),   //首次點撥
				getResources().getString(R.string.icfs_alert_list_msg2),   //取消功能
				getResources().getString(R.string.icfs_alert_list_msg3),   //不進行首次點撥
				getResources().getString(R.string.icfs_alert_list_msg4) }; //查看設定
		
		 new AlertDialog.Builder(this) 
			.setTitle(getText(R.string.icfs_alert_list_title)) 
			.setIcon(android.R.drawable.ic_dialog_info) 
			.setSingleChoiceItems(items, -1,  
					new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which)
				{
						switch (which) 
						{
							case 0:		// 0 1st call service
								
									Intent intent = new Intent();
									intent.setClass(Icfs.this, Icfs_set.class);
									intent.putExtra("helpStr",mHelpStr);
									Icfs.this.startActivity(intent);
									dialog.dismiss();
									break;
							case 1:		// 1 cancel icfs service
									setCancelIcfsNumber();
									dialog.dismiss();
									break;
							case 2:		// 2 do not this time
								
									dialog.dismiss();
									break;
							case 3:		// 3 check sms status 
								    checkSmsStatus();
									dialog.dismiss();
									break;
							
						}
					}
			}) 
			.show(); 
		
		
		
	}
	 
	/**
	 * Two-button confirm dialog owned by context. The positive button closes it and starts
	 * setSmsStatus with the captured status. The negative button only closes it.
	 */
	public    void alertBoth(Activity context,final String status,String strHeader,String strMsg,CharSequence Msgok,CharSequence  CMsgCancel)   {     
        AlertDialog.Builder builder=   new   AlertDialog.Builder(context);   
        builder.setTitle(strHeader);    
        builder.setMessage(strMsg);   
        builder.setPositiveButton(Msgok,   new   DialogInterface.OnClickListener()  {  
 
							public void onClick(DialogInterface dialog,   int which) 
							{  
								dialog.dismiss(); 
								setSmsStatus(status);
							} 
							  }); 
	
	        builder.setNegativeButton(CMsgCancel,  new  DialogInterface.OnClickListener(){ 
								public   void  onClick(DialogInterface   dialoginterface,   int i)  { 
										dialoginterface.dismiss();   
								} 
					}); 
			
        builder.show(); 
	}

	/**
	 * On tablets the layout is rebuilt for the new configuration by re-running onCreate with no
	 * saved state. On other devices the screen is pinned to portrait instead.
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
