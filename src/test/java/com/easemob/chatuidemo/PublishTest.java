package com.easemob.chatuidemo;

import static com.easemob.chatuidemo.TestSupport.bridge;
import static com.easemob.chatuidemo.TestSupport.lastUrl;
import static com.easemob.chatuidemo.TestSupport.nextStarted;
import static com.easemob.chatuidemo.TestSupport.otherSiteGetsNoAnswer;
import static com.easemob.chatuidemo.TestSupport.webView;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chatuidemo.activity.AlertDialog;
import com.easemob.chatuidemo.activity.Category2;
import com.easemob.chatuidemo.activity.PublishedActivity1;
import com.easemob.chatuidemo.activity.PublishedActivity2;
import com.easemob.chatuidemo.activity.SearchFriends;
import com.easemob.chatuidemo.activity.SendIdea;
import com.easemob.chatuidemo.activity.ShowGif;
import com.easemob.chatuidemo.activity.ShowPicture;
import com.easemob.chatuidemo.domain.User;
import com.easemob.chatuidemo.photo.Item;
import com.easemob.chatuidemo.photo.PhotoAlbumActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ChatServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class PublishTest {

	@Before
	public void setUp() {
		TestSupport.server();
		// The apostrophe in O'Neil is the character a single-quoted answer has to escape.
		TestSupport.login("authcode-zhangsan", "zhangsan", "{\"nick\":\"O'Neil\"}");
	}

	/**
	 * Takes the next started intent from the list and fails unless it targets the given screen;
	 * with nothing started, the getComponent call throws instead.
	 */
	private static Intent started(Activity a, Class<?> screen) {
		Intent i = nextStarted(a);
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	/**
	 * The expected callback URL with each of the three arguments wrapped in q; for example
	 * answer("'", "getVillageId", "8", "1") gives
	 * javascript:bridgeCallbackFunc('getVillageId','8','1').
	 */
	private static String answer(String q, String action, String id, String value) {
		return "javascript:bridgeCallbackFunc(" + q + action + q + "," + q + id + q + "," + q + value + q + ")";
	}

	/** The actions the three pages share; q is the answer's quote, user the quoted user info. */
	private static void sharedActions(Activity a, String q, String user) throws Exception {
		WebView w = webView(a);
		bridge(w, "getUserInfo", "{\"requestId\":\"7\"}");
		// getUserInfo answers with the stored data1 JSON, escaped for whichever quote the page
		// uses.
		assertEquals(answer(q, "getUserInfo", "7", user), lastUrl(w));
		bridge(w, "getVillageId", "{\"requestId\":\"8\"}");
		assertEquals(answer(q, "getVillageId", "8", "1"), lastUrl(w));
		// When the first image is a .gif, only ShowGif starts, with that first URL as "url".
		bridge(w, "showImages", "{\"requestId\":\"1\",\"images\":[\"http://img.example/a.gif\",\"http://img.example/b.jpg\"]}");
		assertEquals("http://img.example/a.gif", started(a, ShowGif.class).getStringExtra("url"));
		// With no .gif first, ShowPicture gets the whole array as "DATA" and the index as the
		// string "1".
		bridge(w, "showImages", "{\"requestId\":\"1\",\"images\":[\"http://img.example/b.jpg\",\"http://img.example/c.png\"],\"index\":\"1\"}");
		Intent pic = started(a, ShowPicture.class);
		assertArrayEquals(new String[] { "http://img.example/b.jpg", "http://img.example/c.png" },
				(String[]) pic.getSerializableExtra("DATA"));
		assertEquals("1", pic.getStringExtra("index"));
		bridge(w, "threadView", "{\"requestId\":\"2\",\"url\":\"http://app.example/t.html\",\"id\":\"5\"}");
		Intent thread = started(a, SendIdea.class);
		assertEquals("http://app.example/t.html", thread.getStringExtra("url"));
		assertEquals("5", thread.getStringExtra("id"));
		// openPage with a type passes url, id, name and type to Category2 and also adds "miss" set
		// to "1".
		bridge(w, "openPage", "{\"requestId\":\"3\",\"url\":\"http://app.example/u.html\",\"id\":\"6\",\"name\":\"详细资料\",\"type\":\"2\"}");
		Intent page = started(a, Category2.class);
		assertEquals("http://app.example/u.html", page.getStringExtra("url"));
		assertEquals("6", page.getStringExtra("id"));
		assertEquals("详细资料", page.getStringExtra("name"));
		assertEquals("2", page.getStringExtra("type"));
		assertEquals("1", page.getStringExtra("miss"));
		bridge(w, "uploadSelectedImages", "{\"requestId\":\"4\"}");
		// started takes the launch from the plain started list; the record in the for-result list
		// must carry request code 1.
		started(a, PublishedActivity2.class);
		assertEquals(1, shadowOf(a).getNextStartedActivityForResult().requestCode);
	}

	/** openPage with an id and no type still opens the page. */
	private static void openPageWithIdAlone(Activity a) throws Exception {
		bridge(webView(a), "openPage", "{\"requestId\":\"3\",\"url\":\"http://app.example/w.html\",\"id\":\"9\"}");
		assertEquals("9", started(a, Category2.class).getStringExtra("id"));
	}

	/**
	 * openFullPage opens ShowGif even for a .png URL. backAndRefresh finishes the activity, so
	 * these calls must be the last page actions on it.
	 */
	private static void openFullPageAndBackAndRefresh(Activity a) throws Exception {
		bridge(webView(a), "openFullPage", "{\"requestId\":\"5\",\"url\":\"http://img.example/big.png\"}");
		assertEquals("http://img.example/big.png", started(a, ShowGif.class).getStringExtra("url"));
		bridge(webView(a), "backAndRefresh", "{\"requestId\":\"6\"}");
		assertTrue(a.isFinishing());
	}

	@Test
	public void publishThreadPageAnswersItsActions() throws Exception {
		Activity a = Robolectric.buildActivity(PublishedActivity1.class,
				new Intent().putExtra("id", "42")).setup().get();
		// The id "42" extra becomes the cid parameter of the publish_thread page that the activity
		// loads.
		assertEquals("http://app.example/App/html/publish_thread.html?cid=42", lastUrl(webView(a)));
		// This page uses double quotes: the user info's own quotes are escaped with backslashes
		// and the apostrophe is left as it is.
		sharedActions(a, "\"", "{\\\"nick\\\":\\\"O'Neil\\\"}");
		openPageWithIdAlone(a);
		openFullPageAndBackAndRefresh(a);
		// After a link to another site is followed, a bridge call gets no answer, so the last URL
		// is still that site's page.
		otherSiteGetsNoAnswer(webView(a));
	}

	@Test
	public void publishPageAnswersItsActions() throws Exception {
		Activity a = Robolectric.buildActivity(PublishedActivity2.class).setup().get();
		// This page uses single quotes: the apostrophe is escaped as \' and the double quotes stay
		// unescaped.
		sharedActions(a, "'", "{\"nick\":\"O\\'Neil\"}");
		openPageWithIdAlone(a);
		openFullPageAndBackAndRefresh(a);
		otherSiteGetsNoAnswer(webView(a));
		// A fresh activity is needed because a was already finished by backAndRefresh.
		Activity b = Robolectric.buildActivity(PublishedActivity2.class).setup().get();
		bridge(webView(b), "back", "{\"requestId\":\"7\"}");
		assertTrue(b.isFinishing());
	}

	@Test
	public void selectPhotoFromAlbumAnswersWithTheImage() throws Exception {
		Activity a = Robolectric.buildActivity(PublishedActivity2.class).setup().get();
		bridge(webView(a), "selectPhoto", "{\"requestId\":\"9\"}");
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertArrayEquals(new CharSequence[] { "拍照", "从手机相册选择" }, dialog.getItems());
		dialog.clickOnItem(1);
		Intent album = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(PhotoAlbumActivity.class.getName(), album.getComponent().getClassName());

		File file = new File(a.getFilesDir(), "p.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ArrayList<Item> picked = new ArrayList<Item>();
		picked.add(new Item(1, file.getPath()));
		shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("fileNames", picked));
		String url = lastUrl(webView(a));
		String head = "javascript:bridgeCallbackFunc('selectPhoto','9','data:image/jpg;base64,";
		assertTrue(url, url.startsWith(head) && url.endsWith("')"));
		// The page gets the picture as JPEG in base64; a width of 40 shows the picked file was the
		// one encoded.
		byte[] jpeg = Base64.decode(url.substring(head.length(), url.length() - 2), Base64.DEFAULT);
		assertEquals(40, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
	}

	@Test
	public void backKeyStepsBackInThePageElseFinishes() {
		PublishedActivity2 a = Robolectric.buildActivity(PublishedActivity2.class).setup().get();
		shadowOf(webView(a)).setCanGoBack(true);
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(webView(a)).getGoBackInvocations());
		assertFalse(a.isFinishing());
		shadowOf(webView(a)).setCanGoBack(false);
		a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(a.isFinishing());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}

	@Test
	public void searchFriendsAnswersItsActionsAndOpensOnePageAtATime() throws Exception {
		ActivityController<SearchFriends> c = Robolectric.buildActivity(SearchFriends.class).setup();
		Activity a = c.get();
		assertEquals("http://server.example/App/html/im_search_friend.html", lastUrl(webView(a)));
		sharedActions(a, "'", "{\"nick\":\"O\\'Neil\"}");
		String other = "{\"requestId\":\"3\",\"url\":\"http://app.example/v.html\",\"name\":\"Other\",\"id\":\"9\"}";
		bridge(webView(a), "openPage", other);
		// sharedActions already opened a Category2 page, so this second openPage starts nothing.
		assertNull(nextStarted(a));
		// Pausing and resuming the activity allows openPage again.
		c.pause().resume();
		bridge(webView(a), "openPage", other);
		Intent page = started(a, Category2.class);
		assertEquals("http://app.example/v.html", page.getStringExtra("url"));
		assertEquals("Other", page.getStringExtra("name"));
		assertEquals("9", page.getStringExtra("id"));
		// This page's openPage passes neither "miss" nor "type".
		assertFalse(page.hasExtra("miss") || page.hasExtra("type"));
		otherSiteGetsNoAnswer(webView(a));
	}

	@Test
	public void addFriendRefusesSelfFriendsAndBlacklistedElseSendsRequest() throws Exception {
		Activity a = Robolectric.buildActivity(SearchFriends.class).setup().get();
		bridge(webView(a), "addFriend", "{\"requestId\":\"1\",\"im_username\":\"zhangsan\"}");
		Intent self = started(a, AlertDialog.class);
		assertEquals(a.getString(R.string.not_add_myself), self.getStringExtra("msg"));
		// The AlertDialog activity shows the "msg" extra in alert_message and finishes on btn_ok.
		Activity alert = Robolectric.buildActivity(AlertDialog.class, self).setup().get();
		assertEquals(self.getStringExtra("msg"), ((TextView) alert.findViewById(R.id.alert_message)).getText().toString());
		alert.findViewById(R.id.btn_ok).performClick();
		assertTrue(alert.isFinishing());

		((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList().put("lisi", new User("lisi"));
		bridge(webView(a), "addFriend", "{\"requestId\":\"2\",\"im_username\":\"lisi\"}");
		assertEquals(a.getString(R.string.This_user_is_already_your_friend),
				started(a, AlertDialog.class).getStringExtra("msg"));
		// lisi is still in the contact list here, so the blacklist message must win over the
		// already-a-friend message.
		ChatServerStandIn.blacklist.add("lisi");
		bridge(webView(a), "addFriend", "{\"requestId\":\"3\",\"im_username\":\"lisi\"}");
		assertTrue(started(a, AlertDialog.class).getStringExtra("msg").contains("拉黑"));
		assertTrue(ChatServerStandIn.invitations.isEmpty());

		bridge(webView(a), "addFriend", "{\"requestId\":\"4\",\"im_username\":\"wangwu\"}");
		String sent = a.getString(R.string.send_successful);
		// The invitation goes out in the background, so the test waits for the success toast;
		// ChatServerStandIn then holds exactly one invitation, recorded as the username followed
		// by the Add_a_friend string.
		TestSupport.waitFor(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
		assertArrayEquals(new String[] { "wangwu", a.getString(R.string.Add_a_friend) }, ChatServerStandIn.invitations.get(0));
		assertEquals(1, ChatServerStandIn.invitations.size());
	}
}
