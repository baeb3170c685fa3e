/*
 * Shows a recharge screen with a shared header, footer and menu, exit and back handling, then
 * opens one of two follow-up screens. The help string from the launching intent is passed on to
 * whichever screen opens. The local button also sends the number saved under "callno" in the
 * private "settings" preferences.
 */
package com.alrarex.mobile;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

//充值
public class Recharge extends Activity{

	private Intent mIntent;
	private String mHelpStr;
	private ActivityCommonDeal deal;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.recharge);
		
		mIntent = getIntent();
		
		// Null when the launching intent has no such extra; it is forwarded as is.
		mHelpStr = mIntent.getStringExtra("helpStr");
		
		deal = new ActivityCommonDeal(this);
		
		deal.SetHeaderText(this.getText(R.string.recharge_bar));
		
		FooterView footer = new FooterView(this,mHelpStr);
		
		footer.checkFooterIsClick();
		
		// Must run after setContentView, because it looks up buttons by id in the inflated layout.
		BindKey();
	}

	private void BindKey() {
		deal.MenuIsClick(this);
		deal.ExitIsClick(this, getText(R.string.alert_title), getText(R.string.confirm), getText(R.string.btn3), getText(R.string.icfs_alert_list_msg2));
		deal.BackIsClick(this);
		
		Button btn_local = (Button)findViewById(R.id.btn_local);
		btn_local.setOnClickListener(this.btn_local);
		Button btn_other = (Button)findViewById(R.id.btn_other);
		btn_other.setOnClickListener(this.btn_other);
	}

	private View.OnClickListener btn_local = new View.OnClickListener() {
		public void onClick(View v) {
			SharedPreferences settings = getSharedPreferences("settings", Activity.MODE_PRIVATE);
			Intent i = new Intent(Recharge.this,Recharge_Moneys.class);
			// Null if "callno" was never saved.
			i.putExtra("mobile",settings.getString("callno",null));
			i.putExtra("helpStr",mHelpStr);
			startActivity(i);
		}
	};
	
	private View.OnClickListener btn_other = new View.OnClickListener() {
		public void onClick(View v) {
			Intent i = new Intent(Recharge.this,Recharge_Other_Mobile.class);
			i.putExtra("helpStr", mHelpStr);
			startActivity(i);
		}
	};
	
	@Override  
	public void onConfigurationChanged(Configuration newConfig) { 
	  if(getResources().getBoolean(R.bool.isTablet)){
		  // Re-runs the whole setup with no saved state, inflating the layout again and rebinding
		  // every listener for the new configuration.
		  onCreate(null);
	  }
	  else
	  {
		  this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	  }
	  super.onConfigurationChanged(newConfig);
	}
}
