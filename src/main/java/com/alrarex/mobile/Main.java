/*
 * Main menu screen shown after start-up or login, offering six functions through an icon grid. On
 * creation it reads the saved token and the cached help JSON from the "settings" preferences.
 * Without a token it sends the user to Login. With a token it builds the Handler and progress
 * dialog, fetches the help data on a worker thread if none is cached, and binds the exit button.
 * Worker threads for help, roaming query and roaming change write shared fields (title, Message,
 * result, data, mStatus, mDataMsg) and then post a numbered message. The Handler reads those
 * fields on the UI thread to show dialogs, so HandlerRun must run before any of those threads
 * start.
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* 开机 或登入 后显示的主页面
 * 通过GridView调用各项功能
 */
public class Main extends Activity {
	/**
	 * Indexed by grid position, in the same order as imageArray and titleArray; positions 1 and 5
	 * are handled directly in ItemClickListener, so only entries 0, 2, 3 and 4 are ever launched.
	 */
	private Class<?>[] apps = new Class[]{Lock.class,Balance.class,Recharge.class,Icfs.class,Transfer.class,Icfs.class};
	private ActivityCommonDeal deal;//退出提示类
	private ProgressDialog pd;
	private GlobalVariable globalVar;
	private SharedPreferences settings;
	/**
	 * Parsed response of the "info" call; data.help supplies per-item help text and data.balance
	 * the balance message, and handler case 4 writes it back to preferences.
	 */
	private JSONObject mDataMsg = null;//Help数组
	private Handler handler;
	/**
	 * title and Message carry an alert from worker threads, balance() and the handler to the
	 * dialog that shows it; cases 1 and 6 and MakeCall reset both to "" once shown.
	 */
	protected String title;
    protected String Message;
    /**
     * result, data and mStatus are filled by the roaming threads before they post code 5 or 6,
     * which read data and mStatus on the UI thread.
     */
    private JSONObject result;//接口结果集
	private String mStatus;//漫游状态
	private JSONObject data;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainactivity);
		// 生成动态数组，加入数据
        // 添加图片资源
        int[] imageArray=new int[]{
			R.drawable.lock, R.drawable.balance,R.drawable.fee,R.drawable.world,R.drawable.transfer, R.drawable.roaming
			};
        //添加文字描述
        String[] titleArray=new String[6];
        titleArray[0] = getResources().getString(R.string.app01);
        titleArray[1] = getResources().getString(R.string.app02);
        titleArray[2] = getResources().getString(R.string.app03);
        titleArray[3] = getResources().getString(R.string.app06);
        titleArray[4] = getResources().getString(R.string.app05);
        titleArray[5] = getResources().getString(R.string.app07);
        // 生成动态数组，并且转载数据
        ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
        // Both arrays have six entries, so item i pairs icon i with label i; the label resources
        // are taken in the order app01, app02, app03, app06, app05, app07.
        for (int i = 0; i < imageArray.length; i++)
        {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("ItemImage", imageArray[i]);//添加图像资源的ID
            map.put("ItemText", titleArray[i]);
            lstImageItem.add(map);
        }
		
       	GridView gridview = (GridView) findViewById(R.id.menuGrid);
       	// 生成适配器的ImageItem 与动态数组的元素相对应
        SimpleAdapter saImageItems = new SimpleAdapter(this,
            		lstImageItem,// 数据来源
            		R.layout.menuitem,
            		//动态数组与ImageItem对应的子项
            		new String[] {"ItemImage","ItemText"},
                    //ImageItem的 XML文件里面的一个ImageView,两个TextView ID
                    new int[] {R.id.ItemImage,R.id.ItemText});
        // 添加并且显示
        gridview.setAdapter(saImageItems);
        // 添加消息处理
        gridview.setOnItemClickListener(new ItemClickListener());
        // The application object is cast to GlobalVariable to share the token, language and
        // show-login flag with other activities.
        globalVar =(GlobalVariable)getApplication();
        //获取SharedPreferance参数
        settings = getSharedPreferences("settings", Activity.MODE_PRIVATE);
        //取出Token以供后面调用
        globalVar.setAuthToken(settings.getString("auth_token", null));
        // If the stored string fails to parse, mDataMsg stays null, so with a token present the
        // help is fetched again below.
        try {
        	if(settings.getString("mDataMsg", null)!=null)
        		mDataMsg = new JSONObject(settings.getString("mDataMsg", null));
		} catch (JSONException e) {
			e.printStackTrace();
		}
        // Created before the token check because the key handler and the exit button both rely on
        // it.
        deal=new ActivityCommonDeal(this);
        //判断Token是否为空
        if(globalVar.getAuthToken()==null){
        	//为空弹出提示
        	deal.alerttoAcitivty(this,Login.class, getResources().getString(R.string.alert_title), getResources().getString(R.string.alert_authtoken_empty), getText(R.string.alert_confirm),"");
        }else{
        	// Order matters: the handler and pd must exist before GetHelpMsg's thread posts code
        	// 0, and the exit button is bound only when a token exists.
        	HandlerRun();
        	//若Help为空
			if(mDataMsg==null)
    			GetHelpMsg();
        	BindKeys();
        }
        // Checked whether or not a token exists; loginSuccess clears the flag so the popup appears
        // once.
        if(globalVar.getShowLogin()){
        	//弹出登录成功后的对话框
        	loginSuccess();
        }
        
	}
	//登录成功
	private  void loginSuccess(){
		// Title and message both use R.string.logins; the positive button has no listener and
		// simply closes the dialog.
		final AlertDialog dialog = new AlertDialog.Builder(this)
		.setTitle(getResources().getString(R.string.logins))
		.setMessage(getResources().getString(R.string.logins))
		.setPositiveButton(R.string.btn5, null)
		.show();
		// After 3000 ms the timer dismisses the dialog, then cancels itself so its thread does not
		// stay alive.
		final Timer mTimer = new Timer();
		mTimer.schedule(new TimerTask(){  
		    @Override  
		    public void run() {
		    	//关闭按钮对话框
		        dialog.dismiss();  
		        mTimer.cancel();
		    }
		}, 3000); //3000ms后关闭
		//只显示一次
		globalVar.setShowLogin(false);
	}
	//定义Handler及线程  
	private void HandlerRun(){
		//定义handler对象处理事件先后
    	handler = new Handler(){
    		//重写消息处理事件
    		@Override
    		public void handleMessage(Message msg) {  
    			// Messages arriving while the activity is finishing are ignored, so no dialog is
    			// attached to a closing window.
    			if (!Thread.currentThread().isInterrupted() && !isFinishing()){
    				//根据消息的编号作不同处理
    				switch(msg.what){
    				case 0:
    					//显示进度对话框
    					pd.show();
    					break;
    				case 1:
    					//隐藏进度对话框
    					pd.dismiss();
    					// An empty Message means nothing to report, so case 1 then acts only as
    					// "hide spinner".
    					if(Message!=null && !Message.equals("")){
        					//提示异常
        					Common.alert(Main.this,title,Message);
        					//恢复默认值
        					title="";
        					Message="";
        				}
    					break;
    				case 2:
    					//关闭进度对话框
    					pd.dismiss();
    					finish();
    					break;
    				case 3:
    					pd.dismiss();
    					//弹出拨打提示框
    					MakeCall();
    					break;
					// Saving the fetched help means the next onCreate finds "mDataMsg" and skips
					// GetHelpMsg.
					case 4:
						pd.dismiss();
						//记录数据
			            SharedPreferences.Editor SE = settings.edit();
			    		//提交帮助数据
			            SE.putString("mDataMsg", mDataMsg.toString());
			    		SE.commit();
					   break;
    				case 5:
    					//隐藏进度对话框
    					pd.dismiss();
    					// Reads data and mStatus set by Roaming just before it posted code 5.
    					try {
        					//取出type参数
        					String retitle = data.getString("type");
        					//取出msg参数
        					String remsg = data.getString("msg");
        					System.out.println("mstatus:"+mStatus);
        					String strStatus;
        					CharSequence confirm;
        					//状态为1，开通漫游
        					if(mStatus.equals("1")){
        						strStatus="open";
        						confirm = getText(R.string.roaming_alert_register);
        					}else if(mStatus.equals("2")){
        						//状态为2，退租漫游
        						strStatus="close";
        						confirm = getText(R.string.roaming_alert_unregister);
        					}else{
        						//状态错误
        						strStatus = "close";
        						confirm = getText(R.string.roaming_alert_unregister);
        					}
        					//开通对话框
            				AlertDialog.Builder builder = new AlertDialog.Builder(Main.this);
            				builder.setTitle(retitle);
                	        builder.setMessage(remsg);
                	        // A final copy is needed because the anonymous listener below can only
                	        // capture final locals.
                	        final String s = strStatus;
                	        //保存按钮
                	        builder.setPositiveButton(confirm, new DialogInterface.OnClickListener(){
                	        	//点击保存后的动作
        						public void onClick(DialogInterface dialog, int whichButton) {
        							// Starts another worker thread, which reports its outcome
        							// through code 6 or 1.
        							setRoamingStatus(s);
        						}
        	        	    });
                	        //取消按钮
        					builder.setNegativeButton(getText(R.string.btn6), new DialogInterface.OnClickListener() {  
                            //取消按钮的监听事件  
    	    					public void onClick(DialogInterface dialoginterface, int i) {  
    	    					}  
            	            });
        					builder.show();
    					} catch (JSONException e) {
    						e.printStackTrace();
    					}
    					break;
    				case 6:
    					pd.dismiss();
    					if(!Message.equals("")){
        					//提示异常
        					Common.alert(Main.this,title,Message,R.string.btn1);
        					//恢复默认值
        					title="";
        					Message="";
        				}
					  break;
    				case 7:
    					//隐藏进度对话框
    					pd.dismiss();
    					
    					break;
    				}
    			}
   				super.handleMessage(msg);  
   			}
   	};
   	// Any earlier dialog is dismissed before being replaced, for example when onCreate runs again
   	// after a configuration change.
   	if (pd != null) pd.dismiss();
   	pd = new ProgressDialog(this);
	pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	//设置提示信息  
	pd.setMessage(getResources().getString(R.string.alert_handle_content));
	}
	//获取帮助信息
	private void GetHelpMsg(){
		// The network call runs off the UI thread; every outcome returns through the handler.
		new Thread() {
			@Override  
            public void run() {
				try {
					//提示开始
       				handler.sendEmptyMessage(0);
					//接口参数,登入后的token
					String[][]info = { 
			               { "auth_token", globalVar.getAuthToken() }
			           };
					//接口名自定义
			       mDataMsg = Common.getData(Common.getUrl("info",globalVar.getGlobalLanguage()), info);
			       //判断是否有错误
	       			if(mDataMsg.getString("Error").equals("0")||mDataMsg==null){
	       				//保存数据
	       				handler.sendEmptyMessage(4);
	       			}else{
	       				//弹出提示
	       				title = "";
	                    // With a non-"0" Error, the error text itself becomes the alert and the
	                    // title stays empty.
	                    Message = mDataMsg.getString("Error");
	                    //提示异常
	                    handler.sendEmptyMessage(1);
	       			}
				} catch (JSONException e) {
					// Message is not set here, so case 1 shows an alert only if an earlier Message
					// is still pending; otherwise it just hides the spinner.
					e.printStackTrace();
					//提示异常
					handler.sendEmptyMessage(1);
				}
			}
		}.start();
		
	}
	//处理拨打电话
	protected void MakeCall() {
		// Takes title and Message as dialog text, then clears them so a later case 1 does not show
		// them again.
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle(title);
		ad.setMessage( Message);
		//初始化默认值
		title="";
		Message="";
        ad.setPositiveButton(getResources().getString(R.string.makecall),new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int i) {
            	//选择拨打地区
            	final String[] areas  = new String[] {getResources().getString(R.string.hkcall),getResources().getString(R.string.mlcall)}; 
            	// num[i] is dialled for areas[i]; the list index "which" selects both.
            	final String[] num = new String[] {"23456789","12345"};
            	new AlertDialog.Builder(Main.this)
            			.setTitle( getResources().getString(R.string.makecall))
            			.setItems(areas, new DialogInterface.OnClickListener() {  
            				// ACTION_CALL dials immediately instead of opening the dialler, which
            				// Android allows only with the CALL_PHONE permission.
            				public void onClick(DialogInterface dialog, int which) {  
		                    	//拨打电话
		                    	startActivity(new Intent("android.intent.action.CALL",  
		                    			Uri.parse("tel:"+num[which])));
            				dialog.dismiss();
            				}  
            			})  
            			.show(); 
            }
        });
        ad.setNegativeButton(getResources().getString(R.string.ReTurn), new DialogInterface.OnClickListener() {  
        //取消按钮的监听事件  
		public void onClick(DialogInterface dialoginterface, int i) {  
		}  
        });
        ad.show();
	}
	
	/**
	 * Binds the on-screen exit button to the same confirmation as the Back key.
	 */
	private void BindKeys() {
		//返回按钮的监听
		Button BBack = (Button) findViewById(R.id.exit);
		//按钮监听
		BBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//执行退出提示
				deal.ConfirmExit(Main.this, getText(R.string.alert_title), getText(R.string.confirm), getText(R.string.btn3),getText(R.string.icfs_alert_list_msg2));
           		}
		});
		// Common.TouchDark is attached as the button's touch listener.
		BBack.setOnTouchListener(Common.TouchDark);
	
   }
	
	//重写该方法
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always opens the exit confirmation and reports the key as handled; other keys go to
		// the default handling.
		boolean ret = false;
		//实现返回键功能
		if(keyCode==KeyEvent.KEYCODE_BACK) {
			//退出提示
			deal.ConfirmExit(this, getText(R.string.alert_title), getText(R.string.confirm), getText(R.string.btn3),getText(R.string.icfs_alert_list_msg2));
			ret = true;
		}else{
			ret = super.onKeyDown(keyCode, event);
		}
		//返回false：可以进行层层终端事件接收，直到桌面空闲，也就是退出程序
		//返回true：证明用户手动捕获某个特定事件，程序不再进行继续中断，也就是不退出程序
		return ret;
	}
	//余额点击事件
	public void balance(){
		// Uses only the first entry of data.balance in the cached help; with status "1" the
		// message is shown directly, otherwise MakeCall offers a call. For example, "a<br />b"
		// becomes "a" and "b" on two lines.
		try {
			JSONObject JsonBalance = mDataMsg.getJSONObject("data");
			//取出数组
			JSONArray jsonArray = JsonBalance.getJSONArray("balance");
			JSONObject jsonBalance = jsonArray.getJSONObject(0);
			//如果状态为1
			if(jsonBalance.getString("status").equals("1")){
				//取出帮助
				title = jsonBalance.getString("type");
				Message = jsonBalance.getString("msg").replace("<br />", "\n");
				//提示余额
				Common.alert(this,title, Message,R.string.btn1);
			}else{
				//取出帮助
				title = jsonBalance.getString("type");
				Message = jsonBalance.getString("msg").replace("<br />", "\n");
				//拨打电话
				MakeCall();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
    //查询漫游状态
	private void Roaming(){
		// Queries roaming state: status "1" or "2" posts code 5 to ask the user, any other status
		// shows data.msg, and a non-"0" Error shows the error text.
		new Thread() {
			@Override  
            public void run() {
				//提示开始
				handler.sendEmptyMessage(0);
    	        try {
    	        	// Re-reads the application object on the worker thread before reading the
    	        	// token and language.
    	        	globalVar = (GlobalVariable) getApplication();
    		        //接口参数
    		        String[][] info = {  
    		            {"auth_token", globalVar.getAuthToken() } 
    		        };
    		        //接口名
    		        result = Common.getData(Common.getUrl("go_roaming",globalVar.getGlobalLanguage()),info);
    		        System.out.println(result.toString());
    		        //错误编号为0，说明有数据
    		        if(result.getString("Error").equals("0")){
    	            	//取出结果集
                        data = result.getJSONObject("data");
                        //取出状态
                        mStatus = data.getString("status");
                        //状态为1，显示Alert
                        if(mStatus.equals("1"))
                        	handler.sendEmptyMessage(5);
                        else if(mStatus.equals("2"))
                        	//状态为2，显示Alert
                        	handler.sendEmptyMessage(5);
                        else{
                        	//其他状态代表有错误，只显示错误信息
                   			Message = data.getString("msg");
                   			//提示异常
                   			handler.sendEmptyMessage(1);
                        }
    		        }else{
    		        	//取出错误信息
                        Message= result.getString("Error");
                        //提示异常
                        handler.sendEmptyMessage(1);
    		        }
    	        } catch (JSONException e) {
    				e.printStackTrace();
    				// The exception text becomes the alert that case 1 shows.
    				Message=e.getMessage();
    				//提示异常
                    handler.sendEmptyMessage(1);
    			}
	        }
		}.start();
	}
	/**
	 * Any value other than "open", including "close", takes the cancel branch, which also sends
	 * status=close.
	 */
	private void setRoamingStatus(final String strStatus){
		new Thread() {
			@Override  
            public void run() {
				//提示开始
				handler.sendEmptyMessage(0);
    	        try {
    	        	globalVar = (GlobalVariable) getApplication();
    	        	//判断漫游状态
    	        	if(strStatus.equals("open")){
    	        		//状态为开通
    	        		//接口参数
        		        String[][] info = {  
        		            {"auth_token", globalVar.getAuthToken() } 
        		        };
    	        		// Opening sends only the token to go_roaming_doadd.
    	        		result=Common.getData(Common.getUrl("go_roaming_doadd",globalVar.getGlobalLanguage()), info);
    	        	}else{
        				//退租状态，接口参数
        		        String[][] info = {{"status","close"},{"auth_token", globalVar.getAuthToken() } };
        		        //漫游退租接口
        		        result = Common.getData(Common.getUrl("go_roaming_docancel",globalVar.getGlobalLanguage()),info);
            		}
    		        System.out.println(result.toString());
    		        //判断错误信息是否为空
    		        if(result.getString("Error").equals("0")){
    	            	//取出结果集
                        data = result.getJSONObject("data");
                        // Both status branches do the same thing: show data.type and data.msg
                        // through code 6.
                        if(data.getString("status").equals("1")){
                        	//取出帮助
                			title = data.getString("type");
                			Message = data.getString("msg");
                   			handler.sendEmptyMessage(6);
                        }else{
                			//取出帮助
                			title = data.getString("type");
                			Message = data.getString("msg");
                   			handler.sendEmptyMessage(6);
                        }
    		        }else{
    		        	//错误则显示错误信息
    		        	Message= result.getString("Error");
                        handler.sendEmptyMessage(1);
    		        }
    	        } catch (JSONException e) {
    				e.printStackTrace();
    				Message=e.getMessage();
    				//提示异常
                    handler.sendEmptyMessage(1);
    			}
	        }
		}.start();
	}
    
	
	//定义显示对话框
	public void alertBoth(final Activity context,final String  status ,String title,String msg, CharSequence confirm, CharSequence cancel) {
		//初始化Builder
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The confirm button dismisses the dialog and runs setRoamingStatus with the given status.
		// The cancel button starts a new Main from the given context.
		builder.setTitle(title);
		builder.setMessage(msg);
		//保存按钮
		builder.setPositiveButton(confirm, new DialogInterface.OnClickListener(){
			//点击保存后的动作
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				System.out.println(status+"---");
				setRoamingStatus(status);
			}
		});
		//取消按钮
		builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {  
		//取消按钮的监听事件  
			public 	void onClick(DialogInterface dialoginterface, int i) {  
				//返回到首页
				Intent intent = new Intent(context,Main.class);
				context.startActivity(intent);
			}
		});
		builder.show();
	}
	/**
	 * Every grid click first looks up the help entry at the same index, so data.help must have
	 * more than "position" entries, or the click does nothing.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			String helpStr;
			try {
				helpStr = mDataMsg.getJSONObject("data").getJSONArray("help").getJSONObject(position).getString("context");
			} catch (JSONException e) {
				// 未拿到数据
				e.printStackTrace();
				// Without a help entry, even the balance and roaming items are not handled.
				return;
			}
			System.out.println(helpStr+"----------------------------------");
			// Position 1 shows the balance and 5 checks roaming; all others start apps[position]
			// with the help text as the "helpStr" extra.
			switch(position){
			case 1://余额查询
				balance();
				break;
			case 5://漫游管理
				Roaming();
				break;
			default://常用
		    	//用于切换Activity
		    	Intent ISwitch = new Intent(Main.this, apps[position]);
				ISwitch.putExtra("helpStr",helpStr);
		    	startActivity(ISwitch);
			}
		}
	 }
	//屏幕旋转时或打开手机键盘执行
	@Override  
	public void onConfigurationChanged(Configuration newConfig) {  
		// On tablets the layout is rebuilt by running onCreate again; on other devices the screen
		// is locked to portrait instead.
		if (getResources().getBoolean(R.bool.isTablet)) {
	         onCreate(null);
	    }else{
	    	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
	    }
		super.onConfigurationChanged(newConfig);  
	}  
}
