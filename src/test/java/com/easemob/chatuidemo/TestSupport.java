package com.easemob.chatuidemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;


import java.net.URLEncoder;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import standin.ChatServerStandIn;
import standin.WebApiStandIn;

/** Shared steps of the tests: the stand-ins, the logged-in user, the page's side of the bridge. */
public final class TestSupport {

	private TestSupport() {
	}

	/** Starts (or resets) the web API and chat server stand-ins. */
	public static WebApiStandIn server() {
		ChatServerStandIn.reset();
		return WebApiStandIn.start();
	}

	public static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE);
	}

	/** A user logged in, with the given user info stored as the app stores it. */
	public static void login(String authcode, String imUsername, String data1) {
		prefs().edit().putString("authcode", authcode).putString("im_username", imUsername)
				.putString("data1", data1).commit();
	}

	/** Runs the main thread until the condition holds (background requests included), at most 10 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** The page's part: it calls the app through a bridge:// link. */
	public static void bridge(WebView webView, String action, String json) throws Exception {
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
				"bridge://" + action + "?" + URLEncoder.encode(json, "UTF-8"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** An ordinary link, here to another site, is followed; the page there gets no answer from the app. */
	public static void otherSiteGetsNoAnswer(WebView webView) throws Exception {
		String page = "http://other.example/bridge-help";
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, page);
		bridge(webView, "getUserInfo", "{\"requestId\":\"1\"}");
		assertEquals(page, lastUrl(webView));
	}

	public static String lastUrl(WebView webView) {
		return shadowOf(webView).getLastLoadedUrl();
	}

	public static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	public static WebView webView(Activity activity) {
		return (WebView) activity.findViewById(R.id.webview);
	}

}
