/*
 * Shows four numbered entries, each a checkbox paired with a stored number, and keeps them in step
 * with SharedPreferences and a server. onCreate restores the flags set1–set4 and the numbers
 * set1str–set4str. Ticking a box opens SetTransfer through setA–setD; its result arrives in
 * onActivityResult and is saved by dealresult. Unticking asks for confirmation and clears the
 * flag. Either path ends in chooseSF, which sends an open or close request on a worker thread and
 * reports back through codes sent to the handler, which owns the progress dialog and the alert
 * text in title and Message.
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class Transfer extends Activity {
	private GlobalVariable globalVar;

	private SharedPreferences settings;
	/**
	 * title and Message are written by the worker thread in chooseSF, then read and reset to "" by
	 * handler codes 1 and 4. An empty Message means no alert is shown.
	 */
	protected String chooseSFurl,title="",Message="";
	private Handler handler;
	private ProgressDialog pd;
	/**
	 * Index 1–4 pairs tvN and cbN with the preference keys setN and setNstr, and with the link
	 * letters A–D in chooseSF.
	 */
	private TextView tv1, tv2, tv3,tv4;
	private CheckBox cb1, cb2, cb3,cb4;
	private String mHelpStr;
	private Intent mIntent;
	private ActivityCommonDeal deal;
	protected EditText repwd;
	protected EditText npwd;
	protected EditText opwd;
	protected String infourl;


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.transfer);
		
		globalVar = ((GlobalVariable) getApplication());
		mIntent = this.getIntent();
		mHelpStr = mIntent.getStringExtra("helpStr");
		deal = new ActivityCommonDeal(this);

		FooterView footerView = new FooterView(this, mHelpStr);
		footerView.checkFooterIsClick();

		settings = getSharedPreferences("settings", Activity.MODE_PRIVATE);
		globalVar.setAuthToken(settings.getString("auth_token", null));


		// Message codes: 0 shows the spinner, 1 hides it and alerts if Message is set, 2 dismisses
		// it and finishes, 3 only hides it, and 4 hides it and alerts with the btn5 button.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// Messages that arrive after the activity has begun finishing are dropped, so no
				// dialog is shown on a closing window.
				if (!Thread.currentThread().isInterrupted() && !isFinishing()) {
					switch (msg.what) {
					case 0:
						pd.show();
						break;
					case 1:
						pd.hide();
						if (!Message.equals("")) {

							Common.alert(Transfer.this, title,
									Message);
							// Clearing here means the trailing code 1 that chooseSF always sends
							// afterwards only hides the spinner and does not repeat the alert.
							title=Message="";
						}
						break;
					case 2:
						pd.dismiss();
						finish();
						break;
					case 3:
						pd.hide();
						break;
					case 4:
						pd.hide();
						if (!Message.equals("")) {

							Common.alert(Transfer.this, title,
									Message,R.string.btn5);
							title=Message="";
						}
						break;
					}
				}
				super.handleMessage(msg);
			}
		};

		// pd is null on a normal start, but onConfigurationChanged calls onCreate again on
		// tablets, so the old dialog is dismissed before it is replaced.
		if (pd != null) pd.dismiss();
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage(getResources().getString(R.string.alert_handle_content));

		// The request URL is chosen by the global language.
		chooseSFurl=Common.getUrl("chooseSFurl", globalVar.getGlobalLanguage());

		settings = getSharedPreferences("settings", Activity.MODE_PRIVATE);


		cb1 = (CheckBox) findViewById(R.id.checkBox1);
		cb2 = (CheckBox) findViewById(R.id.checkBox2);
		cb3 = (CheckBox) findViewById(R.id.checkBox3);
		cb4 = (CheckBox) findViewById(R.id.checkBox4);

		tv1 = (TextView) findViewById(R.id.llat2);
		tv2 = (TextView) findViewById(R.id.llbt2);
		tv3 = (TextView) findViewById(R.id.llct2);
		tv4 = (TextView) findViewById(R.id.lldt2);

		// A missing number defaults to empty text. A view is made visible here only when its flag
		// is true; otherwise it keeps the visibility the layout gives it.
		tv1.setText(settings.getString("set1str", "") );
		tv2.setText(settings.getString("set2str", "") );
		tv3.setText(settings.getString("set3str", "") );
		tv4.setText(settings.getString("set4str", "") );

		if(settings.getBoolean("set1", false)) {
			cb1.setChecked(true);
			tv1.setVisibility(View.VISIBLE);
		}
		if(settings.getBoolean("set2", false)) {
			cb2.setChecked(true);
			tv2.setVisibility(View.VISIBLE);
		}
		if(settings.getBoolean("set3", false))	{
			cb3.setChecked(true);
			tv3.setVisibility(View.VISIBLE);
		}
		if(settings.getBoolean("set4", false))	{
			cb4.setChecked(true);
			tv4.setVisibility(View.VISIBLE);
		}

		BindKeys();

	}


	public void setA(View target) {
		// The request code equals the index, but onActivityResult switches on resultCode and reads
		// the index from the returned extras, so this code is not consulted.
		int SHOW_SUBACTIVITY = 1;
		Intent intent = new Intent(this, SetTransfer.class);
		Bundle b = new Bundle();
		b.putString("helpStr", mHelpStr);

		b.putInt("index", 1);

		// The number currently shown for this entry is passed under "num" along with its title.
		b.putString("num", tv1.getText().toString());
		b.putString("title", getString(R.string.choose1));

		intent.putExtras(b);

		startActivityForResult(intent, SHOW_SUBACTIVITY);

	}

	public void setB(View target) {
		int SHOW_SUBACTIVITY = 2;
		Intent intent = new Intent(this, SetTransfer.class);
		Bundle b = new Bundle();
		b.putString("helpStr", mHelpStr);

		b.putInt("index", 2);
		b.putString("num", tv2.getText().toString());
		b.putString("title", getString(R.string.choose2));

		intent.putExtras(b);

		startActivityForResult(intent, SHOW_SUBACTIVITY);

	}

	public void setC(View target) {
		int SHOW_SUBACTIVITY = 3;
		Intent intent = new Intent(this, SetTransfer.class);
		Bundle b = new Bundle();
		b.putString("helpStr", mHelpStr);

		b.putInt("index", 3);
		b.putString("num", tv3.getText().toString());
		b.putString("title", getString(R.string.choose3));

		intent.putExtras(b);

		startActivityForResult(intent, SHOW_SUBACTIVITY);

	}

	public void setD(View target) {
		int SHOW_SUBACTIVITY = 4;
		Intent intent = new Intent(this, SetTransfer.class);
		Bundle b = new Bundle();
		b.putString("helpStr", mHelpStr);

		b.putInt("index", 4);
		b.putString("num", tv4.getText().toString());
		b.putString("title", getString(R.string.choose4));

		intent.putExtras(b);

		startActivityForResult(intent, SHOW_SUBACTIVITY);

	}


	private void BindKeys() {
		// 离开当前页
		Button Bmain = (Button) findViewById(R.id.go2menu);
		Bmain.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pd.dismiss();
				finish();
			}
		});
		Bmain.setOnTouchListener(Common.TouchDark);

		Button Bexit = (Button) findViewById(R.id.exit);
		Bexit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				deal.ConfirmExit(Transfer.this,
						getText(R.string.alert_title),
						getText(R.string.confirm),
						getText(R.string.btn3),
						getText(R.string.icfs_alert_list_msg2));

			}
		});
		Bexit.setOnTouchListener(Common.TouchDark);

		// isChecked already reflects the state after the click, so false means the user is
		// unticking the box.
		cb1.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if(!cb1.isChecked()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(Transfer.this);
					builder.setTitle(R.string.alert_title);
					builder.setMessage(R.string.cancelchoose1);
					// On confirm the flag is cleared and hidden before the close request, code 4
					// (entry 1), is sent.
					builder.setPositiveButton(R.string.btn3, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							SharedPreferences.Editor editor = settings.edit();
							editor.putBoolean("set1", false);
							tv1.setVisibility(View.GONE);
							editor.commit();
							chooseSF(4);
						}
					});
					builder.setNegativeButton(R.string.btn6,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface, int i) {
							cb1.setChecked(true);
						}
					});
					builder.show();

				} else {
					setA(null);
				}
				// This runs immediately, without waiting for the dialog or SetTransfer, so the box
				// stays unticked until the negative button or dealresult ticks it again.
				cb1.setChecked(false);

			}
		});

		// Same flow as cb1, using set2, tv2 and close code 5.
		cb2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(!cb2.isChecked()) {

					AlertDialog.Builder builder = new AlertDialog.Builder(Transfer.this);
					builder.setTitle(R.string.alert_title);
					builder.setMessage(R.string.cancelchoose2);
					builder.setPositiveButton(R.string.btn3, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							SharedPreferences.Editor editor = settings.edit();
							editor.putBoolean("set2", false);
							tv2.setVisibility(View.GONE);
							editor.commit();
							chooseSF(5);
						}
					});
					builder.setNegativeButton(R.string.btn6,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface, int i) {
							cb2.setChecked(true);
						}
					});
					builder.show();
				} else {
					setB(null);
				}
				cb2.setChecked(false);
			}
		});

		// Same flow as cb1, using set3, tv3 and close code 6.
		cb3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(!cb3.isChecked()) {

					AlertDialog.Builder builder = new AlertDialog.Builder(Transfer.this);
					builder.setTitle(R.string.alert_title);
					builder.setMessage(R.string.cancelchoose3);
					builder.setPositiveButton(R.string.btn3, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							SharedPreferences.Editor editor = settings.edit();
							editor.putBoolean("set3", false);
							tv3.setVisibility(View.GONE);
							editor.commit();
							chooseSF(6);
						}
					});
					builder.setNegativeButton(R.string.btn6,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface, int i) {
							cb3.setChecked(true);
						}
					});
					builder.show();
				} else {
					setC(null);
				}
				cb3.setChecked(false);
			}
		});

		// Same flow as cb1, using set4, tv4 and close code 7.
		cb4.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if(!cb4.isChecked()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(Transfer.this);
					builder.setTitle(R.string.alert_title);
					builder.setMessage(R.string.cancelchoose4);
					builder.setPositiveButton(R.string.btn3, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							SharedPreferences.Editor editor = settings.edit();
							editor.putBoolean("set4", false);
							tv4.setVisibility(View.GONE);
							editor.commit();
							chooseSF(7);
						}
					});
					builder.setNegativeButton(R.string.btn6,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface, int i) {
							cb4.setChecked(true);
						}
					});
					builder.show();
				}  else{
					setD(null);
				}
				cb4.setChecked(false);
			}
		});
	}



	// i 0-3: open with the entry i selected; i 4-7: cancel entry i-4
	protected void chooseSF(final int i) {

		// The request runs off the main thread; every UI change goes back through handler
		// messages.
		new Thread() {
			public void run() {
				try {
					handler.sendEmptyMessage(0);
					JSONObject json;

					tv1 = (TextView) findViewById(R.id.llat2);
					tv2 = (TextView) findViewById(R.id.llbt2);
					tv3 = (TextView) findViewById(R.id.llct2);
					tv4 = (TextView) findViewById(R.id.lldt2);

					// pnums and msgs are indexed 0–3, so close codes 4–7 use i-4 to reach them.
					String[] pnums={tv1.getText().toString(),tv2.getText().toString(),tv3.getText().toString(),tv4.getText().toString()};
					String[] msgs={getString(R.string.choose1),getString(R.string.choose2),getString(R.string.choose3),getString(R.string.choose4)};


					String tv1F="",tv2F="",tv3F="",tv4F="";


					// For a close code only that entry's letter is set. For example, i=5 gives
					// only busy_link "B". For an open code each ticked box contributes its letter;
					// for example, i=0 with cb1 and cb3 ticked gives "A" and "C".
					if(i==4 || (cb1.isChecked()&&i!=5&&i!=6&&i!=7) ) {
						tv1F="A";
					}
					if(  i==5 || (cb2.isChecked()&&i!=4&&i!=6&&i!=7) ) {
						tv2F="B";
					}
					if( i==6 ||(cb3.isChecked()&&i!=5&&i!=4&&i!=7) ) {
						tv3F="C";
					}
					if(i==7 || (cb4.isChecked()&&i!=5&&i!=6&&i!=4) ) {
						tv4F="D";
					}
					String commond="open";
					if(i==4||i==5||i==6||i==7) commond="close";

					String all_number="";
					// All four numbers are sent on open and none on close, whichever entry
					// triggered the request.
					if(i!=4&&i!=5&&i!=6&&i!=7) {
						all_number=tv1.getText().toString();
					}
					String busy_number="";
					if(i!=4&&i!=5&&i!=6&&i!=7) {
						busy_number=tv2.getText().toString();
					}
					String noanswer_number="";
					if(i!=4&&i!=5&&i!=6&&i!=7) {
						noanswer_number=tv3.getText().toString();
					}
					String no_number="";
					if(i!=4&&i!=5&&i!=6&&i!=7) {
						no_number=tv4.getText().toString();
					}

					String[][] info={
							{"call_status",commond},
							{"auth_token", globalVar.getAuthToken()},
							{"all_link",tv1F},
							{"busy_link",tv2F},
							{"noanswer_link",tv3F},
							{"no_link",tv4F},
							{"all_number",all_number},
							{"busy_number",busy_number},
							{"noanswer_number",noanswer_number},
							{"no_number",no_number}
					};
					// Each key and value is printed to standard output, except that the auth_token
					// value is replaced.
					for (int i=0;i<info.length;i++){
						for (int j=0;j<info[i].length;j++){
							// the auth token is not written to the log
							if (j == 1 && "auth_token".equals(info[i][0])) {
								System.out.println("***   ");
							} else {
								System.out.println(info[i][j]+ "   ");
							}
						}
					}

					json = Common.getData(chooseSFurl,info);
					System.out.println(json.toString());
					// An Error value of "0" counts as success. Any other value is shown as the
					// alert text.
					if (json.getString("Error").equals("0")) {
						title = json.getJSONObject("data").getString("type");
						// Example: i=6 gives "[choose3 text] - cancelsuccess text", while i=2
						// gives "[choose3 text] - successto text" followed by the tv3 number.
						if(i>3) {
							Message ="["+msgs[i-4]+"] - "+getString(R.string.cancelsuccess);

						} else {

							Message ="["+msgs[i]+"] - "+getString(R.string.successto)+" "+pnums[i];
						}

						handler.sendEmptyMessage(4);
					}
					else {
						Message = json.getString("Error");
						handler.sendEmptyMessage(1);
					}




					// This is sent after either result code. The handler processes messages in
					// order, so by then Message has been cleared and this only hides the spinner.
					handler.sendEmptyMessage(1);

				} 
				catch (JSONException e) {
					// This covers a response without the Error, data or type keys; the spinner is
					// still hidden.
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				}}}.start();
	}

	/**
	 * Back dismisses the spinner before finishing and consumes the key, so the default back
	 * handling does not run.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			pd.dismiss();
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(resultCode){
		case RESULT_OK:
			Bundle b=data.getExtras(); //data为SetTransfer回传的Intent
			String ResultNum=b.getString("ResultNum");//ResultNum即为回传的值
			int index=b.getInt("index");
			// An empty number is treated as switching the entry off. The flag is cleared, then a
			// close request goes out for that entry.
			if(ResultNum.length()>0) {

				dealresult(index, ResultNum);

			} else {

				SharedPreferences.Editor editor = settings.edit();
				if(index==1){
					cb1.setChecked(false);
					editor.putBoolean("set1", false);
					tv1.setVisibility(View.GONE);
				}
				if(index==2){
					cb2.setChecked(false);
					editor.putBoolean("set2", false);
					tv2.setVisibility(View.GONE);
				}
				if(index==3){
					cb3.setChecked(false);
					editor.putBoolean("set3", false);
					tv3.setVisibility(View.GONE);
				}
				if(index==4){
					cb4.setChecked(false);
					editor.putBoolean("set4", false);
					tv4.setVisibility(View.GONE);
				}
				editor.commit();
				// index runs 1-4 and chooseSF expects 4-7 to cancel, so 3 is added.
				chooseSF(index+3);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Saves a returned number for entry index (1–4), ticks and shows it, then sends an open
	 * request. index-1 maps it to chooseSF's 0–3 range; for example, index 2 becomes chooseSF(1),
	 * which reports tv2's new number.
	 */
	private void dealresult(int index, String ResultNum) {
		SharedPreferences.Editor editor = settings.edit();
		switch(index){
		case 1:
			cb1.setChecked(true);
			tv1.setText(ResultNum);
			tv1.setVisibility(View.VISIBLE);
			editor.putBoolean("set1", true);
			editor.putString("set1str", ResultNum);

			break;
		case 2:
			cb2.setChecked(true);
			tv2.setText(ResultNum);
			tv2.setVisibility(View.VISIBLE);
			editor.putBoolean("set2", true);
			editor.putString("set2str", ResultNum);

			break;
		case 3:
			cb3.setChecked(true);
			tv3.setText(ResultNum);
			tv3.setVisibility(View.VISIBLE);
			editor.putBoolean("set3", true);
			editor.putString("set3str", ResultNum);

			break;
		case 4:
			cb4.setChecked(true);
			tv4.setText(ResultNum);
			tv4.setVisibility(View.VISIBLE);
			editor.putBoolean("set4", true);
			editor.putString("set4str", ResultNum);

			break;
		}

		// The preferences are committed before the request goes out, so the saved flag and number
		// do not depend on the server reply.
		editor.commit();
		chooseSF(index-1);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		// onConfigurationChanged only runs when the activity handles the change itself. Tablets
		// rebuild the layout and bindings by re-running onCreate, while other devices are forced
		// back to portrait.
		if(getResources().getBoolean(R.bool.isTablet))
		{
			onCreate(null);
		}
		else
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onConfigurationChanged(newConfig);
	}
}
