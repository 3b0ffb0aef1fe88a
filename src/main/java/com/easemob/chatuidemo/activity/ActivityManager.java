/*
 * Static registry of open screens keyed by name. Putting a screen under a name that is already
 * used replaces the earlier one, and getActivity returns null for unknown or removed names.
 */
package com.easemob.chatuidemo.activity;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * 按名称保存打开着的页面，供后续页面关闭或回传结果
 */
public class ActivityManager {
	private static Map<String, Activity> activities = new HashMap<String, Activity>();

	public static void addActivity(Activity activity, String name) {
		activities.put(name, activity);
	}

	public static Activity getActivity(String name) {
		return activities.get(name);
	}

	public static void removeActivity(String name) {
		activities.remove(name);
	}
}
