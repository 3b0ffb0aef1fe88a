/*
 * Starts WebApiStandIn, finds the launcher activity through the package manager's launch intent,
 * builds it under Robolectric and prints its title and class name, followed by every visible
 * non-empty text and web page URL in its window, depth first.
 */
package com.easemob.chatuidemo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.WebApiStandIn;

/**
 * The README's start: Robolectric plays the device, the web API stand-in plays the server.
 * It opens the launcher activity and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Started before the activity is built, so any request the first screen makes has a
		// server.
		WebApiStandIn.start();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The class name comes from the manifest's launcher entry; asSubclass fails at once if it
		// is not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// Runs work posted during setup so the screen is complete before it is printed.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("== " + activity.getTitle() + " (" + launcher.getSimpleName() + ")");
		print(activity.getWindow().getDecorView());
	}

	/**
	 * An invisible view is skipped along with all its children. A WebView prints its last loaded
	 * URL, and a TextView (a Button too, as a subclass) prints non-empty text in brackets. Groups
	 * are walked in child order.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof WebView) {
			System.out.println("page: " + shadowOf((WebView) view).getLastLoadedUrl());
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("[" + ((TextView) view).getText() + "]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
