/*
 * Lets the user submit a recharge for a mobile number, authorised by a password. onCreate fills
 * the number from the launching intent, copies the saved auth token into the application-wide
 * GlobalVariable, builds the handler and progress dialog, and wires the confirm button. Confirm
 * starts a worker thread that reads both fields, posts them with the token to the "recharge" URL
 * through Common.getData, and leaves the outcome in the shared fields result, data and Message. It
 * then sends the handler a code: 0 shows the spinner, 1 hides it and alerts Message, and 2 hides
 * it and shows the server's reply dialog.
 */
package com.alrarex.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

public class Recharge_Moneys extends Activity {
	private ActivityCommonDeal deal;
	private Intent mIntent;
	private String mHelpStr, mMobile;
	private GlobalVariable globalVar;
	private SharedPreferences settings;
	private Handler handler;
	private JSONObject result, data;
	private ProgressDialog pd;
	/**
	 * Text handed from the worker thread to the handler; the handler only shows something when it
	 * is non-empty and resets it to "" afterwards.
	 */
	private String Message;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_moneys);
        
    	mIntent = this.getIntent();
    	mMobile = mIntent.getStringExtra("mobile");
        mHelpStr = mIntent.getStringExtra("helpStr");
        
    	this.deal = new ActivityCommonDeal(this);
    	deal.SetHeaderText(this.getText(R.string.recharge_bar));
        
		EditText edit_mobile = (EditText) this.findViewById(R.id.editText_mobile);
		edit_mobile.setText(mMobile);
        
    	globalVar = ((GlobalVariable) this.getApplication());
		settings = this.getSharedPreferences("settings", MODE_PRIVATE);
		// The token saved under "auth_token", or null when none is stored, is put on
		// GlobalVariable so the request thread can send it.
		globalVar.setAuthToken(settings.getString("auth_token", null));
        
        // Must run before BindKey, because the confirm thread uses both handler and pd as soon as
        // it starts.
        HandlerRun();
        
		FooterView footerView = new FooterView(this,mHelpStr);
		footerView.checkFooterIsClick();
		
        BindKey();
        
    }
    
    private void HandlerRun(){
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// Messages that arrive once the activity is finishing are dropped, so no dialog is
				// opened on a closing window.
				if (!Thread.currentThread().isInterrupted() && !isFinishing()) {
					switch (msg.what) {
					case 0:
						pd.show();
						break;
					case 1:
						pd.hide();
						
						// Code 1 covers three cases: a non-zero server error, a JSON parse failure
						// and empty input fields.
						if(!Message.equals("")){
							Common.alert(Recharge_Moneys.this,	getResources().getString(R.string.alert_title), Message);
							Message = "";
						}
						
						break;
					case 2:
						pd.hide();
						
						if(!Message.equals("")){
							
							try{
								// The dialog's title comes from "type" and its body from "msg" in
								// the saved "data" object; if either key is missing, the exception
								// is logged and no dialog appears.
								String retitle = data.getString("type");
								String remsg = data.getString("msg");
								
						        new AlertDialog.Builder(Recharge_Moneys.this)
						        .setTitle(retitle)
						        .setMessage(remsg)
						        .setPositiveButton(R.string.btn5, null)
						        .show();
				        
								
							}catch(JSONException e){
								e.printStackTrace();
							}
							
							Message = "";
						}
						
						break;
					}
				}
				super.handleMessage(msg);
			}
		};

		// onConfigurationChanged can re-run onCreate and so this method, so any earlier dialog is
		// dismissed before it is replaced.
		if (pd != null) pd.dismiss();
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage(getResources().getString(R.string.alert_handle_content));
    }
    
    private void  BindKey(){
		deal.MenuIsClick(this);
		deal.ExitIsClick(this, this.getText(R.string.alert_title), this.getText(R.string.confirm), this.getText(R.string.btn3),this.getText(R.string.icfs_alert_list_msg2));
		deal.BackIsClick(this);
		
    	Button ivConfirm = (Button) this.findViewById(R.id.imageView_confirm);
    	ivConfirm.setOnClickListener(imageclick_confirm);

}
	 private View.OnClickListener imageclick_confirm = new View.OnClickListener() {

	    	@Override
	    	public void onClick(View v) {
	    			new Thread() {
	    				@Override
	    				public void run() {

	    					// This thread is not the UI thread, so it asks the handler to show the
	    					// spinner instead of calling pd directly.
	    					handler.sendEmptyMessage(0);
	    					
	    					EditText edit_mobile = (EditText) Recharge_Moneys.this.findViewById(R.id.editText_mobile);
	    					String callno = edit_mobile.getText().toString();
	    					
	    					EditText edit_pwd = (EditText) Recharge_Moneys.this.findViewById(R.id.editText_pwd);
	    					String pwd = edit_pwd.getText().toString();
	    					
	    					// When either field is empty, no request is sent and a fixed resource
	    					// message goes out through code 1.
	    					if(!(callno.equals("")) && !(pwd.equals(""))){
	    						
	    						try{
	    							
	        						String[][] info = { {"recharge_mobile",callno},
	                							{"password",pwd},
	                							{"auth_token",globalVar.getAuthToken()}
	    			    					};
	    			    					
	                					result = Common.getData(Common.getUrl("recharge", globalVar.getGlobalLanguage()),info);
	                					Log.v("debug",result.toString());
	                					
	                					// "Error" equal to "0" means success; any other value
	                					// becomes the alert text itself, so "Error":"3" shows "3".
	                					if(result.getString("Error").equals("0")){
	                						data = result.getJSONObject("data");
	                						
	                						Message = data.toString();
	                						handler.sendEmptyMessage(2);
	                						
	                					}else{
	                						Message = result.getString("Error");
				    						handler.sendEmptyMessage(1);
	                					}
	    			
	    						}catch(JSONException e){
	    							e.printStackTrace();
	    							// A parse failure is shown as the exception message followed
	    							// by "---".
	    							Message = e.getMessage()+ "---";
	    							handler.sendEmptyMessage(1);
	    						}	
	    						
	    					}else{
	    						Message = getResources().getString(R.string.recharge_alert_content3);
	    						handler.sendEmptyMessage(1);
	    					}
	    					
	    				}
	    			}.start();
	    		
	    	}
	    };
	    
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// On tablets, onCreate re-runs to load the layout for the new orientation, which resets
		// the fields to the intent's values; phones are held in portrait instead.
		if (getResources().getBoolean(R.bool.isTablet)) {
			onCreate(null);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onConfigurationChanged(newConfig);
	}    
}
