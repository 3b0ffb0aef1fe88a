/*
 * Keeps the single chat helper that stores the logged-in chat user name in the private
 * "preferences" file and ends the chat session. onInit must run before getHXId, isLogined, logout
 * or the notifier are used, because they all read appContext. A user counts as logged in exactly
 * when the stored name is not empty, and logout removes that name.
 */
package com.easemob.applib.controller;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

/**
 * 聊天帮助类：保存登录的聊天用户，负责登出和通知
 */
public abstract class HXSDKHelper {

	/** 登录的聊天用户名在 "preferences" 中的键 */
	public static final String PREF_USERNAME = "im_username";

	/**
	 * Set by the constructor, so the most recently built helper is the one getInstance() returns;
	 * it stays null until some subclass is constructed.
	 */
	private static HXSDKHelper me;
	protected Context appContext;
	private HXNotifier notifier;

	public HXSDKHelper() {
		me = this;
	}

	public static HXSDKHelper getInstance() {
		return me;
	}

	public synchronized void onInit(Context context) {
		// The application context is kept rather than the caller's, so holding it here does not
		// tie the helper to one screen.
		appContext = context.getApplicationContext();
		notifier = new HXNotifier();
	}

	public HXNotifier getNotifier() {
		return notifier;
	}

	private SharedPreferences prefs() {
		return appContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
	}

	public String getHXId() {
		return prefs().getString(PREF_USERNAME, "");
	}

	public boolean isLogined() {
		return !TextUtils.isEmpty(getHXId());
	}

	/** 退出聊天：结束会话，忘记该用户 */
	public void logout(boolean unbindDeviceToken, EMCallBack callback) {
		EMChatManager.getInstance().logout();
		// commit() writes synchronously, so isLogined() already returns false when the callback
		// below runs.
		prefs().edit().remove(PREF_USERNAME).commit();
		if (callback != null) {
			callback.onSuccess();
		}
	}

	/** 应用的聊天通知 */
	public class HXNotifier {
		public void reset() {
			NotificationManager manager = (NotificationManager) appContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.cancelAll();
		}
	}
}
