/*
 * Changes the user's six-digit password through the "changepwd" endpoint and shows the outcome in
 * dialogs. onCreate loads the saved auth token from the "settings" preferences into
 * GlobalVariable, builds a main-thread Handler and a spinner, resolves the endpoint URL, and
 * BindKeys wires the screen's buttons. changpwd runs on a background thread, checks the three
 * fields, calls Common.getData and passes results to the Handler through the shared title, Message
 * and btn fields.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

public class Lock extends Activity {
	protected EditText opwd;
	protected EditText npwd;
	protected EditText repwd;
	/**
	 * title, Message and btn are written by the worker thread before it posts a message, then read
	 * and reset by Handler case 1; btn 0 selects the alert without an explicit button resource.
	 */
	protected String title = "";
	protected String Message = "";
	protected int btn = 0;
	
	private GlobalVariable globalVar;
	private ProgressDialog pd;
	private Handler handler;
	private SharedPreferences settings;
	protected String infourl;
	protected String changepwdurl;
	private Intent mIntent;
	private String mHelpStr;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lock);

		globalVar = (GlobalVariable)getApplication();
		
		mIntent = getIntent();
		mHelpStr = mIntent.getStringExtra("helpStr");
		
		FooterView footerView = new FooterView(this, mHelpStr);
		footerView.checkFooterIsClick();

		settings = getSharedPreferences("settings", Activity.MODE_PRIVATE);
		// The token is null when none was saved; it is sent as the "auth_token" field of the
		// change request.
		globalVar.setAuthToken(settings.getString("auth_token", null));

		handler = new Handler() {
			public void handleMessage(Message msg) {
				// The isFinishing check drops messages that arrive after the screen began closing,
				// so no dialog is opened on a finishing activity.
				if (!Thread.currentThread().isInterrupted() && !isFinishing()) {
					switch (msg.what) {
					case 0:
						pd.show();
						break;
					case 1:
						// hide keeps the dialog for reuse by the next case 0, whereas case 2
						// dismisses it before finishing.
						pd.hide();
						if (!Message.equals("")) {
							if (btn == 0) {
								Common.alert(Lock.this, title, Message);
							} else {
								Common.alert(Lock.this, title, Message, btn);
								btn = 0;
							}
							title = "";
							Message = "";
						}
						break;
					case 2:
						pd.dismiss();
						finish();
						break;
					case 3:
						pd.hide();
						// The success path shows the server's title and message in a plain dialog
						// and leaves title and Message set.
						new AlertDialog.Builder(Lock.this).setTitle(title).setMessage(Message).setPositiveButton(R.string.btn1, null).show();
						break;
					}
				}
				super.handleMessage(msg);
			}
		};
		if (pd != null) pd.dismiss();
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage(getResources().getString(R.string.alert_handle_content));
		
		// Resolved once per onCreate using the current global language.
		changepwdurl = Common.getUrl("changepwd",globalVar.getGlobalLanguage());
		BindKeys();
	}

	private void BindKeys() {
		Button BBack = (Button) findViewById(R.id.back);
		BBack.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				pd.dismiss();
				System.gc();
				finish();
			}
		});
		BBack.setOnTouchListener(Common.TouchDark);

		Button Bconfirm = (Button) findViewById(R.id.confirm);
		Bconfirm.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				changpwd();
			}
		});
		Bconfirm.setOnTouchListener(Common.TouchDark);

		Button Bmain = (Button) findViewById(R.id.go2menu);
		Bmain.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				pd.dismiss();
				finish();
			}
		});
		Bmain.setOnTouchListener(Common.TouchDark);
	
		Button Bexit = (Button) findViewById(R.id.exit);
		Bexit.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				ConfirmExit();
			}
		});
		Bexit.setOnTouchListener(Common.TouchDark);
	}

	protected void changpwd() {
		new Thread() {
			public void run() {
				try {
					handler.sendEmptyMessage(0);

					// Views are looked up on the worker thread, but only their text is read here;
					// every dialog is opened by the Handler.
					opwd = (EditText) findViewById(R.id.editText1);
					npwd = (EditText) findViewById(R.id.editText2);
					repwd = (EditText) findViewById(R.id.editText3);
					// Empty fields are reported first; only when all three are filled does the
					// length rule apply, so "12345" in any field gives the oldnewlen alert with
					// button btn4.
					if (opwd.getText().toString().equals("") == false && npwd.getText().toString().equals("") == false && repwd.getText().toString().equals("") == false) {
						if(opwd.getText().length()!=6||npwd.getText().length()!=6||repwd.getText().length()!=6){
							title = getString(R.string.alert_title);
							Message = getString(R.string.oldnewlen);
							btn = R.string.btn4;
							handler.sendEmptyMessage(1);
						}
						else{
							// Request fields are the old password, the new password twice and the
							// stored token; the client does not compare the two new passwords.
							String[][] info={{"password",opwd.getText().toString()},{"newpassword",npwd.getText().toString()},{"newpassword2",repwd.getText().toString()},{"auth_token",globalVar.getAuthToken()}};
							JSONObject data = Common.getData(changepwdurl,info);
							System.out.println(data.toString());
							// An "Error" other than "0" becomes the alert text; title is not set
							// on this path, so it keeps its current value.
							if (!data.getString("Error").equals("0")) {
								Message = data.getString("Error");
								handler.sendEmptyMessage(1);
							} else {
								// Status "1" reports through case 3; any other status reports the
								// server's text through case 1 with button btn1.
								if(data.getJSONObject("data").getString("status").equals("1")){
									title = data.getJSONObject("data").getString("type");
									Message = data.getJSONObject("data").getString("msg");
									btn = R.string.btn1;
									handler.sendEmptyMessage(3);
								}
								else{
									title = data.getJSONObject("data").getString("type");
									Message = data.getJSONObject("data").getString("msg");
									btn = R.string.btn1;
									handler.sendEmptyMessage(1);
								}
							}
						}
					} else {
						title = getString(R.string.alert_title);
						Message = getString(R.string.oldnewempty);
						btn = R.string.btn4;
						handler.sendEmptyMessage(1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Message = e.getMessage();
					handler.sendEmptyMessage(1);
				}
			}
		}.start();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The Back key dismisses the spinner and closes the screen, and returning true stops the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 监控/拦截/屏蔽返回键
			pd.dismiss();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if(getResources().getBoolean(R.bool.isTablet)){
			
			onCreate(null);
		}
		else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
		}
		super.onConfigurationChanged(newConfig);
	}
	/**
	 * Confirming opens Home2 and finishes this screen; the cancel button only closes the dialog.
	 */
	public void ConfirmExit(){
		AlertDialog.Builder ad=new AlertDialog.Builder(Lock.this);
		ad.setTitle(getResources().getString(R.string.alert_title));
		ad.setMessage(getResources().getString(R.string.confirm));
		ad.setPositiveButton(getResources().getString(R.string.btn3), new DialogInterface.OnClickListener() {//退出按钮
			public void onClick(DialogInterface dialog, int i) {
				Intent intent = new Intent(Lock.this, Home2.class);
				startActivity(intent);
				finish();
			}
			
		});
		ad.setNegativeButton(getResources().getString(R.string.icfs_alert_list_msg2), new DialogInterface.OnClickListener() {//取消按钮
			
			public void onClick(DialogInterface dialog, int which) {
				//不结束Activity
			}
			
		});
		ad.show();//显示对话框
	}
}
