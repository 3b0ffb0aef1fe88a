/*
 * Robolectric tests of app-wide behaviour: the launcher screen's tabs, incoming-call broadcasts,
 * and going back to login. Each test prepares shared state through TestSupport and calls idle() on
 * the main looper so posted work runs before asserting. The call helper sends the incoming-call
 * broadcast and returns the screen it started, and shownCaller builds that screen to read the
 * caller name it displays.
 */
package com.easemob.chatuidemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.activity.LoginActivity1;
import com.easemob.chatuidemo.activity.PublishedActivity1;
import com.easemob.chatuidemo.activity.SettingActivity;
import com.easemob.chatuidemo.activity.VideoCallActivity;
import com.easemob.chatuidemo.activity.VoiceCallActivity;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

	@Before
	public void setUp() {
		TestSupport.server();
	}

	@Test
	public void launcherShowsEachTabsPage() throws Exception {
		// Starts whatever the package declares as its launcher rather than naming MainActivity, so
		// the launch entry is checked too.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity main = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class), launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup container = (ViewGroup) main.findViewById(R.id.fragment_container);
		// Expected address of each container child in tab order; these must not change when tabs
		// switch.
		String[] pages = { "file:///android_asset/error02.html",
				"http://server.example/App/html/thread_category.html", "http://app.example/App/html/user.html?" };
		// The last click goes back to the first tab, so switching back is covered too.
		int[] tabs = { R.id.tab_xiaoqu2, R.id.tab_xiaoqu3, R.id.tab_personal, R.id.tab_xiaoqu2 };
		for (int tab : tabs) {
			main.findViewById(tab).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// Maps the clicked tab to the index of the child that should be visible; every other
			// child must be hidden.
			int chosen = tab == R.id.tab_xiaoqu2 ? 0 : tab == R.id.tab_xiaoqu3 ? 1 : 2;
			for (int i = 0; i < pages.length; i++) {
				View page = container.getChildAt(i);
				assertEquals(pages[i], TestSupport.lastUrl((WebView) page.findViewById(R.id.webview)));
				assertEquals(i == chosen, page.getVisibility() == View.VISIBLE);
			}
		}
	}

	private static Intent call(String from, String type) {
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(EMChatManager.getInstance().getIncomingCallBroadcastAction())
						.putExtra("from", from).putExtra("type", type));
		shadowOf(Looper.getMainLooper()).idle();
		// The started intent, or null when the receiver started nothing.
		return TestSupport.nextStarted();
	}

	private static String shownCaller(Intent started, Class<? extends Activity> screen) {
		assertEquals(screen.getName(), started.getComponent().getClassName());
		Activity call = Robolectric.buildActivity(screen, started).setup().get();
		return ((TextView) call.findViewById(R.id.tv_nick)).getText().toString();
	}

	@Test
	public void incomingCallOpensCallScreenWithCallersNickname() {
		// The stored "data2" list gives lina a nickname, while wangwu is absent from it, so the
		// video screen falls back to the user name.
		TestSupport.login("authcode-zhangsan", "zhangsan", "{}");
		TestSupport.prefs().edit().putString("data2",
				"[{\"im_username\":\"lina\",\"nickname\":\"李娜\",\"avatar\":\"http://img.example/files/lina.png\"}]")
				.commit();
		assertEquals("李娜", shownCaller(call("lina", "voice"), VoiceCallActivity.class));
		assertEquals("wangwu", shownCaller(call("wangwu", "video"), VideoCallActivity.class));
	}

	@Test
	public void incomingCallWhileLoggedOutOpensNothing() {
		// Without a stored login, the broadcast must start no screen.
		assertNull(call("lina", "voice"));
	}

	@Test
	public void backToLoginEndsSessionAndClosesScreens() throws Exception {
		TestSupport.login("authcode-zhangsan", "zhangsan", "{}");
		// Sets the SDK's private loggedIn flag by reflection so the logout has a session to end.
		Field session = EMChatManager.class.getDeclaredField("loggedIn");
		session.setAccessible(true);
		session.setBoolean(EMChatManager.getInstance(), true);
		Activity other = Robolectric.buildActivity(SettingActivity.class).setup().get();
		Activity page = Robolectric.buildActivity(PublishedActivity1.class, new Intent().putExtra("id", "1"))
				.setup().get();
		// This single bridge call must end the session, clear the stored user and authcode, finish
		// both screens including the one not involved, and start the login screen.
		TestSupport.bridge(TestSupport.webView(page), "backToLogin", "{\"requestId\":\"7\"}");
		assertFalse(session.getBoolean(EMChatManager.getInstance()));
		assertFalse(HXSDKHelper.getInstance().isLogined());
		assertEquals("", TestSupport.prefs().getString("authcode", null));
		assertTrue(other.isFinishing() && page.isFinishing());
		assertEquals(LoginActivity1.class.getName(), TestSupport.nextStarted(page).getComponent().getClassName());
	}
}
