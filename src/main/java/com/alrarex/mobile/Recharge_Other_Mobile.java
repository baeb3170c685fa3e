/*
 * Asks for a target mobile number twice. When both entries are non-empty and identical, it opens
 * Recharge_Moneys with that number and passes the help string through. Empty or mismatched entries
 * only raise an alert and the screen stays open.
 */
package com.alrarex.mobile;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class Recharge_Other_Mobile extends Activity {
	private ActivityCommonDeal deal;
	private Intent mIntent;
	/**
	 * Help text from the launching intent, used by this footer and forwarded so the next screen's
	 * footer shows the same help.
	 */
	private String mHelpStr;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_other_mobile);
        
    	mIntent = this.getIntent();
        mHelpStr = mIntent.getStringExtra("helpStr");
        
    	this.deal = new ActivityCommonDeal(this);
    	deal.SetHeaderText(this.getText(R.string.recharge_bar));
        
		FooterView footerView = new FooterView(this,mHelpStr);
		footerView.checkFooterIsClick();
		
        BindKey();
        
    }
    
    private void  BindKey(){
		deal.MenuIsClick(this);
		deal.ExitIsClick(this, this.getText(R.string.alert_title), this.getText(R.string.confirm), this.getText(R.string.btn3),this.getText(R.string.icfs_alert_list_msg2));
		deal.BackIsClick(this);
		
    	Button ivNext = (Button) this.findViewById(R.id.imageView_next);
    	ivNext.setOnClickListener(imageclick_next);

}
	 private View.OnClickListener imageclick_next = new View.OnClickListener() {

	    	@Override
	    	public void onClick(View v) {
	    			
					EditText edit_mobile = (EditText) Recharge_Other_Mobile.this.findViewById(R.id.editText_mobile);
					String mobile = edit_mobile.getText().toString();
					
					EditText edit_remobile = (EditText) Recharge_Other_Mobile.this.findViewById(R.id.editText_remobile);
					String remobile = edit_remobile.getText().toString();
					
					// The empty check comes first, so two blank fields get the "empty" alert and
					// never the mismatch alert.
					if(!(mobile.equals("")) && !(remobile.equals(""))){
						
						// An exact string comparison: "0912" and "912" count as different and
						// trigger the mismatch alert.
						if(mobile.equals(remobile)){
							Intent intent = new Intent(Recharge_Other_Mobile.this,Recharge_Moneys.class);
							intent.putExtra("mobile", mobile);
							intent.putExtra("helpStr", mHelpStr);
							// This screen is not finished, so going back from Recharge_Moneys
							// returns here with both fields still filled.
							startActivity(intent);
						}else{
							Common.alert(Recharge_Other_Mobile.this,	getResources().getString(R.string.alert_title), getResources().getString(R.string.recharge_alert_content2),R.string.btn6);
						}
							
					}else{
						Common.alert(Recharge_Other_Mobile.this,	getResources().getString(R.string.alert_title), getResources().getString(R.string.recharge_alert_content));
					}
					
	    		
	    	}
	    };
	    
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Tablets reload the layout through onCreate on rotation; phones are locked to portrait.
		if (getResources().getBoolean(R.bool.isTablet)) {
			onCreate(null);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onConfigurationChanged(newConfig);
	}    
}
