/*
 * Application object that sets up the image loader and the chat helper at process start and
 * registers the incoming-call receiver. It also keeps state shared across screens: the open
 * screens that closeApplication finishes, the user id and string flags read by web pages.
 * getInstance() returns null until onCreate has run.
 */
package com.easemob.chatuidemo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.receiver.CallReceiver;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class DemoApplication extends Application {

	private static DemoApplication instance;
	/** 打开着的页面 */
	private List<Activity> activities = new ArrayList<Activity>();
	private String uid;
	/** "1"：网页可以再打开一个页面；打开后为 "0"，回到网页时复为 "1" */
	private String canOpenPage = "1";
	private String writep = "1";

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// Constructing the helper makes it the HXSDKHelper instance, so getUserName works from
		// this point on.
		new DemoHXSDKHelper().onInit(this);
		IntentFilter callFilter = new IntentFilter(EMChatManager.getInstance().getIncomingCallBroadcastAction());
		// The overload that takes receiver flags exists from API 26, so older versions use the
		// two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			registerReceiver(new CallReceiver(), callFilter, Context.RECEIVER_EXPORTED);
		} else {
			registerReceiver(new CallReceiver(), callFilter);
		}
	}

	public static DemoApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/** 关闭所有页面 */
	public void closeApplication() {
		// Loops over a copy so that removeActivity calls made while screens finish cannot change
		// the list during the loop.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getCanOpenPage() {
		return canOpenPage;
	}

	public void setCanOpenPage(String canOpenPage) {
		this.canOpenPage = canOpenPage;
	}

	public String getWritep() {
		return writep;
	}

	/** 当前登录的聊天用户名 */
	public String getUserName() {
		// Reads preferences on every call, so this returns an empty string right after logout.
		return HXSDKHelper.getInstance().getHXId();
	}
}
