/*
 * Signs the user in with a phone number and six-digit password through the "dologin" endpoint, and
 * keeps credentials and the auto-login choice in the "settings" preferences. onCreate builds a
 * main-thread Handler and a spinner, restores saved fields and checkbox states, resolves the help
 * and login URLs, starts dologin at once when auto-login is stored, then fetches help text through
 * GetHelpMsg and binds the buttons. Worker threads hand results back through the shared title,
 * Message, btn, AuthToken and help fields before posting a message code. A successful login stores
 * the token globally and in preferences, then opens Main.
 */
package com.alrarex.mobile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Activity {

	public RelativeLayout gridview;
	public RelativeLayout container;

	private Handler handler;
	private ProgressDialog pd;
	private EditText et1;
	private EditText et2;
	/**
	 * Set by the login thread only when the reply status is "1", and read by Handler case 2.
	 */
	protected String AuthToken;
	protected String Message = "";
	protected String title = "";
	protected int btn = 0;
	private boolean remeberpassword;
	private boolean autologin;
	private SharedPreferences settings;
	private GlobalVariable globalVar;
	private String geturl;
	private String loginurl;
	private CheckBox CBal;
	private CheckBox CBrp;
	/**
	 * Help text from the "login" endpoint, handed to FooterView once fetched; it stays "" until
	 * then.
	 */
	private String help = "";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		globalVar = (GlobalVariable)getApplication();
		
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// Codes: 0 shows the spinner, 1 alerts any pending Message and resets it, 2 saves
				// the token and opens Main, 3 builds the footer with the help text.
				if (!Thread.currentThread().isInterrupted() && !isFinishing()) {
					switch (msg.what) {
					case 0:
						pd.show();
						break;
					case 1:
						pd.hide();
						if (!Message.equals("")) {
							if (btn == 0) {
								Common.alert(Login.this, title, Message);
							} else {
								Common.alert(Login.this, title, Message, btn);
								btn = 0;
							}
							title = "";
							Message = "";
						}
						break;
					case 2:
						pd.dismiss();
						// The token goes to GlobalVariable and to the "auth_token" preference, the
						// key Lock reads back in its own onCreate.
						globalVar.setAuthToken(AuthToken);
						globalVar.setShowLogin(true);
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("auth_token", AuthToken);
						editor.commit();

						startActivity(new Intent(Login.this, Main.class));
						finish();

						break;
					case 3:
						pd.hide();
						FooterView footerView = new FooterView(Login.this, help);
						footerView.checkFooterIsClick();
					}
				}
				super.handleMessage(msg);
			}
		};
		if (pd != null) pd.dismiss();
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage(getResources().getString(R.string.alert_handle_content));

		settings = getSharedPreferences("settings", Activity.MODE_PRIVATE);
		
		remeberpassword = settings.getBoolean("remeberpassword", false);
		autologin = settings.getBoolean("autologin", false);

		CBal = (CheckBox) findViewById(R.id.al);
		CBrp = (CheckBox) findViewById(R.id.rp);
		
		et1 = (EditText) findViewById(R.id.editText1);
		et2 = (EditText) findViewById(R.id.editText2);

		// A null default leaves the field empty when nothing was remembered.
		et1.setText(settings.getString("phonenum", null));
		et2.setText(settings.getString("password", null));

		if (remeberpassword) {
			CBrp.setChecked(true);
		}

		geturl = Common.getUrl("login",globalVar.getGlobalLanguage());
		loginurl = Common.getUrl("dologin",globalVar.getGlobalLanguage());
		// Auto-login runs before the help request and before BindKeys, so these setChecked calls
		// do not trigger the listeners; both threads share the Handler and spinner.
		if (autologin) {
			CBal.setChecked(true);
			dologin();
		}
		
		GetHelpMsg();

		BindKeys();
	}
	
	private void GetHelpMsg() {

		new Thread() {
			public void run() {

				handler.sendEmptyMessage(0);
				try {
					// A null field list requests the help text without parameters.
					JSONObject data = Common.getData(geturl, null);
					System.out.println(data.toString());
					if (data.getString("Error").equals("0")) {
						help = data.getJSONObject("data").getString("help_msg");
						handler.sendEmptyMessage(3);
					} else {
						title = "";
						Message = data.getString("Error");
						handler.sendEmptyMessage(1);
					}
				} catch (JSONException e) {
					// On a parse failure Message keeps its current value, so case 1 only hides the
					// spinner when Message is "".
					handler.sendEmptyMessage(1);
					e.printStackTrace();
				}
			}
		}.start();
	}


	private void BindKeys() {
		
		Button BBack = (Button) findViewById(R.id.back);
		BBack.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				pd.dismiss();
				finish();
			}
		});
		BBack.setOnTouchListener(Common.TouchDark);

		Button BLogin = (Button) findViewById(R.id.login);
		BLogin.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				dologin();
			}
		});
		BLogin.setOnTouchListener(Common.TouchDark);
		
		// Checking remember-password saves the current field text right away; unchecking clears
		// the saved credentials and also unchecks auto-login, whose own listener then writes
		// autologin false.
		CBrp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SharedPreferences.Editor editor = settings.edit();
				if (isChecked) {
					editor.putBoolean("remeberpassword", true);
					editor.putString("phonenum", et1.getText().toString());
					editor.putString("password", et2.getText().toString());
				} else {
					editor.putBoolean("remeberpassword", false);
					CBal.setChecked(false);
					editor.putString("phonenum", null);
					editor.putString("password", null);
				}
				editor.commit();
			}
			
		});
		// Auto-login implies remember-password: checking it ticks CBrp, whose listener then saves
		// the fields.
		CBal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SharedPreferences.Editor editor = settings.edit();
				if (isChecked) {
					editor.putBoolean("autologin", true);
					CBrp.setChecked(true);
				} else {
					editor.putBoolean("autologin", false);
				}

				editor.commit();
				
			}
			
		});
	}

	/**
	 * Preferences are written on the main thread from the checkbox states before any validation,
	 * so the typed values are kept even if the login then fails; "callno" always records the phone
	 * field.
	 */
	protected void dologin() {
		SharedPreferences.Editor editor = settings.edit();
		if (CBrp.isChecked()) {
			editor.putBoolean("remeberpassword", true);
			editor.putString("phonenum", et1.getText().toString());
			editor.putString("password", et2.getText().toString());
		} else {
			editor.putBoolean("remeberpassword", false);
			editor.putString("phonenum", null);
			editor.putString("password", null);
		}
		if (CBal.isChecked()) {
			editor.putBoolean("autologin", true);
			// Auto-login forces remeberpassword true in the same commit, while the phone and
			// password keys follow CBrp alone.
			editor.putBoolean("remeberpassword", true);
		} else {
			editor.putBoolean("autologin", false);
		}
		editor.putString("callno", et1.getText().toString());

		editor.commit();
		new Thread() {
			public void run() {

				handler.sendEmptyMessage(0);
				// The generic alert title is the default; a rejected status replaces it with the
				// reply's "type".
				title = getResources().getString(R.string.alert_title);
				// 交易开始
				if (!et1.getText().toString().equals("")
						&& !et2.getText().toString().equals("")) {
					// Only the password length is checked, so "12345" gives the pwdlen alert; the
					// phone number is sent as typed.
					if(et2.getText().length()!=6){
						Message = getResources().getString(R.string.pwdlen);
						btn = R.string.btn1;
						handler.sendEmptyMessage(1);
					}
					else{
						try {
							String[][] info = { { "callno",
									et1.getText().toString() },
									{ "password", et2.getText().toString() } };
							JSONObject data = Common.getData(loginurl, info);

							// Server error codes and rejected statuses both show their alert with
							// button btn2.
							if (!data.getString("Error").equals("0")) {
								Message = data.getString("Error");
								btn = R.string.btn2;
								handler.sendEmptyMessage(1);
							} else {
								if (data.getJSONObject("data").getString("status")
										.equals("1")) {
									AuthToken = data.getJSONObject("data").getString(
											"auth_token");
									handler.sendEmptyMessage(2);

								} else {
									title = data.getJSONObject("data").getString(
											"type");
									Message = data.getJSONObject("data").getString(
											"msg");
									btn = R.string.btn2;
									handler.sendEmptyMessage(1);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Message = e.getMessage();
							handler.sendEmptyMessage(1);
						}
					}
				} else {
					Message = getResources().getString(R.string.userempty);
					btn = R.string.btn1;
					handler.sendEmptyMessage(1);
				}
			}
		}.start();
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Tablets rebuild the screen through onCreate, which re-reads preferences and may
		// auto-login again, while phones are locked to portrait.
		if(getResources().getBoolean(R.bool.isTablet)){
			
			onCreate(null);
		}
		else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
		}
		super.onConfigurationChanged(newConfig);
	}


}
