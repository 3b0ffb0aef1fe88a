/*
 * Base activity for the app's screens. onCreate registers the instance with DemoApplication and
 * onDestroy removes it, and onCreate also opens the "preferences" file into sp and edit for
 * subclasses. onResume resets the chat notifier, and both resume and pause are reported to
 * MobclickAgent. Subclasses must call through these super methods so the registration stays
 * paired.
 */
package com.easemob.chatuidemo.activity;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.View;

import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chatuidemo.DemoApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;
import java.util.List;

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
	
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	protected void onDestroy() {
		super.onDestroy();
		((DemoApplication) getApplication()).removeActivity(this);
	}
	/** 社区自己的网页所在的站点 */
	private static final List<String> OWN_HOSTS = Arrays.asList("app.example", "oc.example", "server.example");

	/** 页面是否是本应用自己的（社区站点或 assets 中的页面）；只有这样的页面可以通过 bridge: 调用应用 */
	public static boolean isOwnPage(String pageUrl) {
		if (pageUrl == null) {
			return false;
		}
		Uri page = Uri.parse(pageUrl);
		return ("http".equals(page.getScheme()) || "https".equals(page.getScheme())) && OWN_HOSTS.contains(page.getHost())
				|| pageUrl.startsWith("file:///android_asset/");
	}

	public void back(View v) {
		this.finish();
	}
	
	/**
	 * Matches exact, case-sensitive names, returns 0 for anything unknown and never produces 12. A
	 * null action throws NullPointerException. The numbering differs from BaseFragment's own
	 * toActionCode from 7 on; for example, backToLogin is 7 here but GetLocationService is 7
	 * there.
	 */
	protected int toActionCode(String action) {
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
