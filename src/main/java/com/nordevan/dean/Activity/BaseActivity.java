/*
 * Common base for the app's screens. Each instance registers itself with the application object,
 * hides the title bar and closes on the back key. On API levels above 19 it also resets the
 * resource configuration to defaults. Subclasses call super.onCreate before setContentView, which
 * the title-bar request needs. When the launching intent carries "net" set to "no", every resume
 * shows a dialog offering the wireless settings screen.
 */
package com.nordevan.dean.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.nordevan.dean.Application.MyApplication;

/**
 * 应用的所有Activity都基础于此处
 * <br>用于进行1.管理所有Activity
 *         2.保证所有Activity的显示风格均为无标题栏样式
 */
public class BaseActivity extends Activity {

	/*
	 * application「管理Activity逻辑」
	 */
	private MyApplication application;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before any content is set, because a later request
		// throws. That is why this runs ahead of each subclass's setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (application == null) {
			// 得到Application对象
			application = (MyApplication) getApplication();
		}

		// 将该Activity添加到栈中
		application.addActivity(this);
	}
	
	private AlertDialog.Builder dialogBuilder;
	private AlertDialog netDialog;

	@Override
	protected void onResume() {
		super.onResume();
		if("no".equals(getIntent().getStringExtra("net"))){
			// The dialog is built once per activity instance. Later resumes only re-show it when
			// it is not already visible, so repeated resumes never stack dialogs.
			if(dialogBuilder==null){
			dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setTitle("网络已断开，是否跳到设置界面！");
			// 使网络设置对话框置顶,设置Window
			dialogBuilder.create().getWindow()
					.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			dialogBuilder.setPositiveButton("是", new DialogInterface.OnClickListener() {
	
				@SuppressLint("InlinedApi") 
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// GINGERBREAD_MR1 is API 10, so the first branch covers API 11 and up. Older
					// systems reach the settings screen by explicit component name instead.
					Intent intent = null;
	                // 先判断手机系统的版本  如果API大于10 就是3.0+
	                if(android.os.Build.VERSION.SDK_INT>android.os.Build.VERSION_CODES.GINGERBREAD_MR1){
	                        intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
	                }else{
	                        intent = new Intent();
	                        intent.setClassName("com.android.settings","com.android.settings.WirelessSettings");
	                }
					startActivity(intent);
				}
	
			});
			dialogBuilder.setNegativeButton("否", new DialogInterface.OnClickListener() {
	
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			netDialog = dialogBuilder.create();
			netDialog.show();
			}else{
				if(!netDialog.isShowing()){
				netDialog.show();
				}
			}
		}
	}

	/**
	 ** 用于统一手机返回事件
	 **/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back always finishes the activity and consumes the event. Every other key goes to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public Resources getResources() {
		// 将资源配置重置为默认值
		Resources res = super.getResources();
		// This applies only above KITKAT (API 19). Each call overwrites the configuration of the
		// returned resources with defaults, such as a font scale of 1.
		if(android.os.Build.VERSION.SDK_INT>android.os.Build.VERSION_CODES.KITKAT){
		    Configuration config = new Configuration();
		    config.setToDefaults();
		    res.updateConfiguration(config,res.getDisplayMetrics() );
		}
		return res;
	    }
}
