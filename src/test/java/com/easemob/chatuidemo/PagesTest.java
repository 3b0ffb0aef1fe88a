/*
 * Robolectric tests of the JavaScript bridge on each web screen. A page sends an action with
 * requestId 7, and the screen either answers by loading javascript:bridgeCallbackFunc(action,
 * requestId, data) into its WebView or starts another screen with the request's fields as extras.
 * Setup logs in zhangsan with DATA as the stored user info. js() decodes the last javascript call,
 * and the helpers answers, opens, showsImages and threadView bundle one request with its expected
 * result.
 */
package com.easemob.chatuidemo;

import static com.easemob.chatuidemo.TestSupport.bridge;
import static com.easemob.chatuidemo.TestSupport.lastUrl;
import static com.easemob.chatuidemo.TestSupport.nextStarted;
import static com.easemob.chatuidemo.TestSupport.otherSiteGetsNoAnswer;
import static com.easemob.chatuidemo.TestSupport.webView;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.easemob.chatuidemo.activity.BaseFragment;
import com.easemob.chatuidemo.activity.Category;
import com.easemob.chatuidemo.activity.Category2;
import com.easemob.chatuidemo.activity.ChangeName;
import com.easemob.chatuidemo.activity.MainActivity;
import com.easemob.chatuidemo.activity.PublishedActivity2;
import com.easemob.chatuidemo.activity.SendIdea;
import com.easemob.chatuidemo.activity.SettingActivity;
import com.easemob.chatuidemo.activity.ShowGif;
import com.easemob.chatuidemo.activity.ShowPicture;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {

	/**
	 * Holds an apostrophe and Chinese text, so the answer must survive quoting inside a
	 * javascript: URL.
	 */
	private static final String DATA = "{\"nickname\":\"Zhang's 张三\",\"im_username\":\"zhangsan\"}";
	/**
	 * Holds escaped double quotes, so pushed updates must be escaped as well.
	 */
	private static final String NEW = "{\"nickname\":\"Lao \\\"Zhang\\\"\",\"im_username\":\"zhangsan\"}";
	/**
	 * Written with single quotes that req() turns into double quotes, so no value here may contain
	 * an apostrophe.
	 */
	private static final String IMAGES = ",'images':['http://img.example/a.png','http://img.example/b.png'],'index':'1'";

	@Before
	public void setUp() {
		TestSupport.server();
		TestSupport.login("authcode-zhangsan", "zhangsan", DATA);
	}

	/** The page's request: requestId 7 and the given fields. */
	private static String req(String fields) {
		// For example, req(",'id':'12'") gives {"requestId":"7","id":"12"}.
		return ("{'requestId':'7'" + fields + "}").replace('\'', '"');
	}

	/** Decodes the arguments of the javascript call last loaded into the WebView. */
	private static JSONArray js(WebView w, String function) throws Exception {
		String url = lastUrl(w);
		String head = "javascript:" + function + "(";
		assertTrue(url, url.startsWith(head) && url.endsWith(")"));
		// Wraps the argument text in brackets so the JSON parser decodes the quoted arguments:
		// javascript:f("a","7") yields ["a","7"].
		return new JSONArray("[" + url.substring(head.length(), url.length() - 1) + "]");
	}

	private static void answers(WebView w, String action, String extra, String data) throws Exception {
		bridge(w, action, req(extra));
		// The callback must carry exactly three strings: the action, "7", and the data text, with
		// nothing else.
		assertEquals(new JSONArray().put(action).put("7").put(data).toString(), js(w, "bridgeCallbackFunc").toString());
	}

	private static Intent opens(Activity a, WebView w, String action, String extra, Class<?> screen) throws Exception {
		bridge(w, action, req(extra));
		// Takes the next intent this activity started and checks which screen it targets.
		Intent i = nextStarted(a);
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	private static void showsImages(Activity a, WebView w) throws Exception {
		Intent i = opens(a, w, "showImages", IMAGES, ShowPicture.class);
		// The image addresses arrive as a String array under "DATA", and the index stays the
		// string "1".
		assertArrayEquals(new String[] { "http://img.example/a.png", "http://img.example/b.png" },
				(String[]) i.getSerializableExtra("DATA"));
		assertEquals("1", i.getStringExtra("index"));
	}

	private static void threadView(Activity a, WebView w) throws Exception {
		Intent i = opens(a, w, "threadView", ",'url':'http://server.example/t.html','id':'12'", SendIdea.class);
		assertEquals("http://server.example/t.html", i.getStringExtra("url"));
		assertEquals("12", i.getStringExtra("id"));
	}

	/** The WebView of tab i (0 community, 1 topics, 2 me) of the main screen. */
	private static WebView tab(Activity main, int i) {
		// Relies on MainActivity adding the three tab fragments to the container in this order.
		return (WebView) ((ViewGroup) main.findViewById(R.id.fragment_container)).getChildAt(i)
				.findViewById(R.id.webview);
	}

	private static void comeBack(ActivityController<?> c) {
		// Pausing and resuming stands for returning to the screen; idle() lets any posted work
		// finish.
		c.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void personalCenterAnswersItsPage() throws Exception {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.findViewById(R.id.tab_personal).performClick();
		WebView w = tab(a, 2);
		assertEquals("http://app.example/App/html/user.html?", lastUrl(w));
		answers(w, "getUserInfo", "", DATA);
		showsImages(a, w);
		threadView(a, w);
		Intent i = opens(a, w, "openPage", ",'url':'http://server.example/p.html','name':'Notices'", Category.class);
		assertEquals("http://server.example/p.html", i.getStringExtra("url"));
		assertEquals("Notices", i.getStringExtra("name"));
		// Pages opened from the personal tab also carry "miss" set to "1".
		assertEquals("1", i.getStringExtra("miss"));
		opens(a, w, "setting", "", SettingActivity.class);
		opens(a, w, "setAvatar", "", ChangeName.class);
		answers(w, "getVillageId", "", "1");
		// Finally checks that a page from another site gets no answer.
		otherSiteGetsNoAnswer(w);
	}

	@Test
	public void communityTabLoadsItsPageAndAnswersUserInfo() throws Exception {
		WebView w = tab(Robolectric.buildActivity(MainActivity.class).setup().get(), 0);
		assertEquals("file:///android_asset/error02.html", lastUrl(w));
		answers(w, "getUserInfo", "", DATA);
		otherSiteGetsNoAnswer(w);
	}

	@Test
	public void changedUserInfoReachesEveryTabOnceOnComingBack() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		// Storing "write" as "0" with new "data1" before coming back must push updateUserInfo(NEW)
		// to each tab, and later getUserInfo answers must return NEW.
		TestSupport.prefs().edit().putString("write", "0").putString("data1", NEW).commit();
		comeBack(c);
		for (int t = 0; t < 3; t++) {
			assertEquals(NEW, js(tab(c.get(), t), "updateUserInfo").getString(0));
			answers(tab(c.get(), t), "getUserInfo", "", NEW);
		}
		// A second return with nothing changed pushes no update, so each tab's last call is still
		// the getUserInfo callback.
		comeBack(c);
		for (int t = 0; t < 3; t++) {
			assertEquals("getUserInfo", js(tab(c.get(), t), "bridgeCallbackFunc").getString(0));
		}
	}

	@Test
	public void topicsTabAnswersItsPage() throws Exception {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.findViewById(R.id.tab_xiaoqu3).performClick();
		WebView w = tab(a, 1);
		answers(w, "getUserInfo", "", DATA);
		Intent i = opens(a, w, "threadCategory", ",'url':'http://server.example/c.html','name':'Help','cid':'3'",
				Category.class);
		assertEquals("http://server.example/c.html", i.getStringExtra("url"));
		assertEquals("Help", i.getStringExtra("name"));
		assertEquals("3", i.getStringExtra("id"));
		i = opens(a, w, "openPage", ",'url':'http://server.example/p.html','name':'Notices'", Category.class);
		assertEquals("http://server.example/p.html", i.getStringExtra("url"));
		assertEquals("Notices", i.getStringExtra("name"));
		answers(w, "getVillageId", "", "1");
		showsImages(a, w);
		otherSiteGetsNoAnswer(w);
	}

	@Test
	public void topicsFullPageOpensOncePerVisit() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		WebView w = tab(c.get(), 1);
		// The first openFullPage starts ShowGif. A second request before coming back starts
		// nothing, and after coming back it works once more.
		String full = ",'url':'http://server.example/full.html'";
		assertEquals("http://server.example/full.html",
				opens(c.get(), w, "openFullPage", full, ShowGif.class).getStringExtra("url"));
		bridge(w, "openFullPage", req(full));
		assertNull(nextStarted(c.get()));
		comeBack(c);
		opens(c.get(), w, "openFullPage", full, ShowGif.class);
	}

	@Test
	public void webPagesLoadTheirUrlAndAnswer() throws Exception {
		// Category and Category2 are only checked for loading their "url" extra.
		for (Class<? extends BaseFragment> page : new Class[] { Category.class, Category2.class }) {
			Activity a = Robolectric.buildActivity(page, new Intent().putExtra("url", "http://server.example/x.html"))
					.setup().get();
			assertEquals("http://server.example/x.html", lastUrl(webView(a)));
		}
		Activity a = Robolectric.buildActivity(SendIdea.class,
				new Intent().putExtra("url", "http://server.example/t.html").putExtra("id", "12")).setup().get();
		WebView w = webView(a);
		assertEquals("http://server.example/t.html", lastUrl(w));
		answers(w, "getUserInfo", "", DATA);
		showsImages(a, w);
		threadView(a, w);
		Intent i = opens(a, w, "openPage", ",'url':'http://server.example/p.html','id':'5'", Category.class);
		assertEquals("http://server.example/p.html", i.getStringExtra("url"));
		assertEquals("5", i.getStringExtra("id"));
		// uploadSelectedImages opens the publishing screen.
		opens(a, w, "uploadSelectedImages", "", PublishedActivity2.class);
		answers(w, "getVillageId", "", "1");
		otherSiteGetsNoAnswer(w);
	}

	@Test
	public void fullPageShowsItsUrlAnswersAndClosesOnTap() throws Exception {
		Activity a = Robolectric.buildActivity(ShowGif.class,
				new Intent().putExtra("url", "http://server.example/full.html")).setup().get();
		WebView w = webView(a);
		assertEquals("http://server.example/full.html", lastUrl(w));
		answers(w, "getUserInfo", "", DATA);
		showsImages(a, w);
		threadView(a, w);
		assertEquals("http://server.example/p.html",
				opens(a, w, "openPage", ",'url':'http://server.example/p.html'", Category.class).getStringExtra("url"));
		opens(a, w, "setting", "", SettingActivity.class);
		opens(a, w, "setAvatar", "", ChangeName.class);
		answers(w, "getVillageId", "", "1");
		otherSiteGetsNoAnswer(w);
		// Tapping the full-page WebView must finish the screen.
		w.performClick();
		assertTrue(a.isFinishing());
	}
}
