package com.easemob.chatuidemo.activity;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.View;

import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chatuidemo.DemoApplication;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity1 extends FragmentActivity {
	public SharedPreferences sp;
	public Editor edit;
	private GestureDetector mgd;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 添加Activity到堆栈
		((DemoApplication) getApplication()).addActivity(this);
		sp = getSharedPreferences("preferences", MODE_PRIVATE);
		edit = sp.edit();
	}
	
	protected void onResume() {
		super.onResume();
		HXSDKHelper.getInstance().getNotifier().reset();
		MobclickAgent.onResume(this);
	}
	
	protected void onStart() {
		super.onStart();
		MobclickAgent.onPause(this);
	}
	
	protected void onDestroy() {
		super.onDestroy();
		((DemoApplication) getApplication()).removeActivity(this);
	}
	public void back(View v) {
		this.finish();
	}
	
	protected int invort(String action) {
		return action.equals("getUserInfo") ? 1
				: action.equals("showImages") ? 2 : action
						.equals("threadView") ? 3 : action
						.equals("openPage") ? 4 : action
						.equals("uploadSelectedImages") ? 5 : action
						.equals("getVillageId") ? 6 : action
						.equals("backToLogin") ? 7 : action
						.equals("openFullPage") ? 8 : action
						.equals("closeFullPage") ? 9 : action
						.equals("backAndRefresh") ? 10 : action
						.equals("back") ? 11 : action.equals("selectPhoto") ? 13
						: action.equals("Yyq_Near") ? 14 : action
								.equals("Signature") ? 15 : action
								.equals("GetMapLonLat") ? 16 : action
								.equals("Navigation") ? 17 : action
								.equals("SeleceCity") ? 18 : action
								.equals("GoPage") ? 19 : action
								.equals("ShowMess") ? 20 : action
								.equals("AddPhone") ? 21 : action
								.equals("ShowMap") ? 22 : action
								.equals("Share") ? 23 : action
								.equals("UpdateSoftware") ? 24 : action
								.equals("Version") ? 25 : action
								.equals("Yyq_Bbs") ? 26 : action
								.equals("Weather") ? 27 : action
								.equals("Progress") ? 28 : action
								.equals("GetCity") ? 29 : 0;

	}
}
