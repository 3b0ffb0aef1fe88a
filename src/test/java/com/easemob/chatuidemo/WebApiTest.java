/*
 * Tests the screens that post to the web API: nickname change, replies, the room chain
 * SelectFoward, SelectVilliage and SelectCenter, identity checks, applications, registration, the
 * new-friends list, the MyHttpUtils network check, form validation and server errors. Every test
 * starts with reset servers and zhangsan logged in with an empty data1. Screens are built one at a
 * time with start, and a chain is followed by building the next activity from each started intent.
 * Results are read from server.db(), from the data1 and "write" preferences, and from toasts;
 * click and pick idle the main looper after each action, and background requests are waited out
 * with waitFor.
 */
package com.easemob.chatuidemo;

import static com.easemob.chatuidemo.TestSupport.login;
import static com.easemob.chatuidemo.TestSupport.nextStarted;
import static com.easemob.chatuidemo.TestSupport.prefs;
import static com.easemob.chatuidemo.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chatuidemo.activity.*;
import com.easemob.chatuidemo.db.DbOpenHelper;
import com.easemob.chatuidemo.db.InviteMessgeDao;
import com.easemob.chatuidemo.domain.CitySelect;
import com.easemob.chatuidemo.domain.User;
import com.easemob.chatuidemo.photo.Item;
import com.easemob.chatuidemo.utils.MyHttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.WebApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class WebApiTest {

	/**
	 * A base64 PNG that album writes to disk as the picture picked from the album.
	 */
	private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==";
	/**
	 * Set in setUp from TestSupport.server(); its db() JSON shows what each request stored.
	 */
	private WebApiStandIn server;

	@Before
	public void setUp() {
		server = TestSupport.server();
		// An empty data1 means any field later read from it was written by the app during the
		// test.
		login("authcode-zhangsan", "zhangsan", "{}");
	}

	@Test
	public void changeNameStoresTheNewNickname() throws Exception {
		ChangeName screen = start(ChangeName.class, new Intent().putExtra("nickname", "张三"));
		type(screen, R.id.et_changename, "老张");
		click(screen, R.id.bt_save);
		waitFor(screen::isFinishing);
		assertEquals("修改成功", toast());
		assertEquals("老张", zhangsan().getString("nickname"));
		assertEquals("老张", data1().getString("nickname"));
		assertEquals("0", prefs().getString("write", ""));
	}

	@Test
	public void replyPostsTheCommentAndCloseIconCloses() throws Exception {
		// iv_finish posts the comment for thread "7", toasts "发表成功" and finishes; a second screen
		// shows that iv_delete just closes without posting.
		Reply reply = start(Reply.class, new Intent().putExtra("id", "7"));
		type(reply, R.id.et_text, "说得好");
		click(reply, R.id.iv_finish);
		waitFor(reply::isFinishing);
		assertEquals("发表成功", toast());
		JSONObject comment = server.db().getJSONArray("comments").getJSONObject(0);
		assertEquals("7", comment.getString("thread_id"));
		assertEquals("说得好", comment.getString("content"));
		Reply other = start(Reply.class, new Intent().putExtra("id", "7"));
		click(other, R.id.iv_delete);
		assertTrue(other.isFinishing());
	}

	@Test
	public void roomPickedThroughTheChainThenRightCardVerifies() throws Exception {
		TrueIdentifyActivity identify = start(TrueIdentifyActivity.class, null);
		click(identify, R.id.et_forward);
		ShadowActivity.IntentForResult toForward = shadowOf(identify).getNextStartedActivityForResult();
		SelectFoward forward = start(SelectFoward.class, toForward.intent);
		waitFor(() -> count(forward, R.id.stagging_list) == 2);
		pick(forward, R.id.stagging_list, 1);
		// Picking a staging opens the next step and leaves SelectFoward open, so it can be picked
		// from again.
		assertFalse(forward.isFinishing());
		SelectVilliage second = start(SelectVilliage.class, nextStarted(forward));
		waitFor(() -> count(second, R.id.lv) == 1);
		pick(second, R.id.lv, 0);
		assertEquals("3号楼", nextStarted(second).getStringExtra("house"));
		pick(forward, R.id.stagging_list, 0);
		SelectVilliage villiage = start(SelectVilliage.class, nextStarted(forward));
		waitFor(() -> count(villiage, R.id.lv) == 2);
		pick(villiage, R.id.lv, 0);
		Intent toCenter = nextStarted(villiage);
		assertEquals("1号楼", toCenter.getStringExtra("house"));
		assertEquals("101", toCenter.getStringExtra("houseID"));
		SelectCenter center = start(SelectCenter.class, toCenter);
		waitFor(() -> count(center, R.id.lv) == 2);
		pick(center, R.id.lv, 1);
		// Picking a room closes all three chain screens, and SelectFoward finishes with RESULT_OK.
		assertTrue(villiage.isFinishing() && center.isFinishing() && forward.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(forward).getResultCode());
		// The chain's result goes back to the identity screen as if it came from that screen's own
		// launch for a result.
		shadowOf(identify).receiveResult(toForward.intent, Activity.RESULT_OK, shadowOf(forward).getResultIntent());
		// The room label is the building and room text; note the two spaces after the building
		// name.
		assertEquals("1号楼  1单元102", ((TextView) identify.findViewById(R.id.et_forward)).getText().toString());
		assertEquals("请输入身份证号", ((TextView) identify.findViewById(R.id.et_shenfen)).getHint().toString());
		// With this room, this card number is accepted: success opens RenzhengSuccess, stores
		// room_id "1002" in data1 and sets "write" to "0".
		type(identify, R.id.et_shenfen, "11010119850215002X");
		click(identify, R.id.bt_sure);
		waitFor(identify::isFinishing);
		assertStarted(RenzhengSuccess.class, identify);
		assertEquals("1002", data1().getString("room_id"));
		assertEquals("0", prefs().getString("write", ""));
	}

	@Test
	public void roomChainShortcutsAndBack() throws Exception {
		server.db().put("stagings", new JSONArray());
		SelectFoward forward = start(SelectFoward.class, null);
		waitFor(() -> shadowOf(forward).peekNextStartedActivity() != null);
		SelectVilliage villiage = start(SelectVilliage.class, nextStarted(forward));
		waitFor(() -> count(villiage, R.id.lv) == 3);
		villiage.onBackPressed();
		assertTrue(villiage.isFinishing() && forward.isFinishing());

		SelectFoward forward2 = start(SelectFoward.class, null);
		// A building with no rooms makes SelectCenter finish at once and also finishes the open
		// SelectFoward with RESULT_OK and a CitySelect for that building.
		SelectCenter empty = start(SelectCenter.class, building("3号楼", "201"));
		waitFor(empty::isFinishing);
		assertTrue(forward2.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(forward2).getResultCode());
		assertEquals("3号楼", ((CitySelect) shadowOf(forward2).getResultIntent().getSerializableExtra("house")).getLou());

		SelectFoward forward3 = start(SelectFoward.class, null);
		SelectCenter center = start(SelectCenter.class, building("1号楼", "101"));
		// Back from SelectCenter also closes the SelectFoward behind it.
		center.onBackPressed();
		assertTrue(center.isFinishing() && forward3.isFinishing());
	}

	@Test
	public void applyFailedSendsTheApplication() throws Exception {
		ApplyFailed apply = applicationForm();
		album(apply, R.id.et_shenfen2);
		assertEquals("上传成功", ((TextView) apply.findViewById(R.id.et_shenfen2)).getText().toString());
		click(apply, R.id.bt_sure);
		waitFor(apply::isFinishing);
		assertStarted(ApplySuccess.class, apply);
		JSONObject application = server.db().getJSONArray("applications").getJSONObject(0);
		assertEquals("1001", application.getString("room_id"));
		assertEquals("110101198001010099", application.getString("card_no"));
		assertEquals("张三", application.getString("real_name"));
		// card_photo is stored as base64; decoding it back to a bitmap shows the album picture was
		// what got sent.
		byte[] photo = java.util.Base64.getDecoder().decode(application.getString("card_photo"));
		assertEquals(1, BitmapFactory.decodeByteArray(photo, 0, photo.length).getWidth());
	}

	@Test
	public void unreadableAnswersCloseTheProgressDialog() throws Exception {
		byte[] page = "<html>系统维护中</html>".getBytes("UTF-8");
		server.putFile("/Api/user/nickname/Do.ashx", page, "text/html");
		server.putFile("/Api/user/auth_apply/Do.ashx", page, "text/html");
		RegisterUserActivity register = start(RegisterUserActivity.class, null);
		avatarAndName(register);
		click(register, R.id.bt_upload);
		ProgressDialog registering = (ProgressDialog) ShadowDialog.getLatestDialog();
		waitFor(() -> !registering.isShowing());
		ApplyFailed apply = applicationForm();
		click(apply, R.id.bt_sure);
		ProgressDialog applying = (ProgressDialog) ShadowDialog.getLatestDialog();
		waitFor(() -> !applying.isShowing());
		assertFalse(register.isFinishing() || apply.isFinishing());
	}

	@Test
	public void registerPostsSexNicknameAvatarThenAsksForIdentity() throws Exception {
		prefs().edit().putString("authentication", "null").commit();
		RegisterUserActivity register = start(RegisterUserActivity.class, null);
		click(register, R.id.male);
		assertSex(register, R.drawable.icon_man, R.drawable.icon_woman1, "#6b749f", "#000000");
		click(register, R.id.female);
		// Each sex button swaps both backgrounds and label colours; female is chosen last, and the
		// server then stores sex "0".
		assertSex(register, R.drawable.icon_man1, R.drawable.icon_woman, "#000000", "#ff0000");
		avatarAndName(register);
		click(register, R.id.bt_upload);
		waitFor(register::isFinishing);
		assertStarted(TrueIdentifyActivity.class, register);
		assertEquals("小张", zhangsan().getString("nickname"));
		assertEquals("0", zhangsan().getString("sex"));
		assertEquals("小张", data1().getString("nickname"));
	}

	@Test
	public void newFriendsListedWithServerNicknames() throws Exception {
		SQLiteDatabase db = new DbOpenHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		for (String from : new String[] {"lina", "wangwu"}) {
			ContentValues row = new ContentValues();
			row.put(InviteMessgeDao.COLUMN_NAME_FROM, from);
			row.put(InviteMessgeDao.COLUMN_NAME_REASON, "加个好友");
			row.put(InviteMessgeDao.COLUMN_NAME_TIME, 1L);
			db.insert(InviteMessgeDao.TABLE_NAME, null, row);
		}
		User newFriends = ((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList().get("item_new_friends");
		newFriends.setUnreadMsgCount(2);
		NewFriendsMsgActivity screen = start(NewFriendsMsgActivity.class, null);
		assertEquals(0, newFriends.getUnreadMsgCount());
		ListView list = (ListView) screen.findViewById(R.id.list);
		waitFor(() -> count(screen, R.id.list) == 2);
		assertEquals("王五", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
		assertEquals("李娜", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
		// The app's HTTP goes through the proxy port named in system properties; port 1 makes
		// every request fail, so the list falls back to the raw usernames. The finally block
		// restores the port from "standin.port".
		System.setProperty("http.proxyPort", "1");
		try {
			NewFriendsMsgActivity offline = start(NewFriendsMsgActivity.class, null);
			waitFor(() -> count(offline, R.id.list) == 2);
			ListView names = (ListView) offline.findViewById(R.id.list);
			assertEquals("wangwu", ((TextView) names.getAdapter().getView(0, null, names)).getText().toString());
		} finally {
			System.setProperty("http.proxyPort", System.getProperty("standin.port"));
		}
	}

	@Test
	public void httpUtilsNeedsNetworkAndReachesTheGateway() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		AtomicReference<String> answer = new AtomicReference<String>();
		RequestCallBack<Object> callback = new RequestCallBack<Object>() {
			public void onSuccess(ResponseInfo<Object> info) {
				answer.set((String) info.result);
			}

			public void onFailure(HttpException error, String msg) {
				answer.set(msg);
			}
		};
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MyHttpUtils.getInstance().post(app, new ArrayList<NameValuePair>(), callback, "http://api.example/Api/user/auth");
		assertEquals("请先连接网络", toast());
		settle();
		assertNull(answer.get());

		MyHttpUtils.getInstance().postToYibao(app, new ArrayList<NameValuePair>(), callback);
		waitFor(() -> answer.get() != null);
		assertFalse(new JSONObject(answer.get()).getJSONObject("success").getBoolean("paid"));
	}

	@Test
	public void incompleteFormsAreRefusedBeforePosting() throws Exception {
		TrueIdentifyActivity identify = start(TrueIdentifyActivity.class, null);
		refused(identify, R.id.bt_sure, "请填写完整信息");
		ApplyFailed apply = start(ApplyFailed.class, null);
		type(apply, R.id.et_shenfen, "张三");
		refused(apply, R.id.bt_sure, "请填写完整信息");
		RegisterUserActivity register = start(RegisterUserActivity.class, null);
		refused(register, R.id.bt_upload, "请填写完整信息");
		type(register, R.id.et_nicheng, "小张");
		refused(register, R.id.bt_upload, "请选择您的头像");
		settle();
		assertNull(ShadowToast.getLatestToast());
		assertNull(nextStarted());
	}

	@Test
	public void serverErrorsAreShownAndTheScreenStays() throws Exception {
		ChangeName change = start(ChangeName.class, null);
		click(change, R.id.bt_save);
		waitFor(() -> "请填写昵称".equals(toast()));
		assertFalse(change.isFinishing());
		Reply reply = start(Reply.class, new Intent().putExtra("id", "7"));
		click(reply, R.id.iv_finish);
		waitFor(() -> "请填写内容".equals(toast()));
		assertFalse(reply.isFinishing());
		assertTrue(reply.findViewById(R.id.iv_finish).isEnabled());
		login("authcode-nobody", "nobody", "{}");
		RegisterUserActivity register = start(RegisterUserActivity.class, null);
		avatarAndName(register);
		click(register, R.id.bt_upload);
		waitFor(() -> "登录已失效，请重新登录".equals(toast()));
		assertFalse(register.isFinishing());
	}

	@Test
	public void wrongCardFailsAndVerifiedUserGoesHome() throws Exception {
		TrueIdentifyActivity identify = start(TrueIdentifyActivity.class, null);
		click(identify, R.id.et_forward);
		result(identify, house());
		type(identify, R.id.et_shenfen, "110101198001010099");
		click(identify, R.id.bt_sure);
		waitFor(identify::isFinishing);
		assertStarted(ApplyFailed.class, identify);
		prefs().edit().putString("authentication", "1").commit();
		RegisterUserActivity register = start(RegisterUserActivity.class, null);
		avatarAndName(register);
		click(register, R.id.bt_upload);
		waitFor(register::isFinishing);
		assertStarted(MainActivity.class, register);
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		// A null intent starts the activity with no extras.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void click(Activity activity, int id) {
		// Idling afterwards runs whatever the click posted to the main thread, before the caller
		// checks anything.
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/**
	 * Expects exactly this toast, then resets ShadowToast so later checks see only new toasts.
	 */
	private static void refused(Activity activity, int id, String toast) {
		click(activity, id);
		assertEquals(toast, toast());
		ShadowToast.reset();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Waits 300 ms for background requests, then delivers whatever they posted; used where the
	 * test checks that nothing happened.
	 */
	private static void settle() throws InterruptedException {
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns -1 until the list and its adapter exist, so waitFor keeps polling instead of failing
	 * on null.
	 */
	private static int count(Activity activity, int listId) {
		ListView list = (ListView) activity.findViewById(listId);
		return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	private static void pick(Activity activity, int listId, int position) {
		((ListView) activity.findViewById(listId)).performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertStarted(Class<?> type, Activity from) {
		assertEquals(type.getName(), nextStarted(from).getComponent().getClassName());
	}

	/**
	 * zhangsan is the first entry in the server's users array.
	 */
	private JSONObject zhangsan() throws Exception {
		return server.db().getJSONArray("users").getJSONObject(0);
	}

	/**
	 * Parses the stored data1; an empty value fails the JSON parse.
	 */
	private static JSONObject data1() throws Exception {
		return new JSONObject(prefs().getString("data1", ""));
	}

	/**
	 * Builds the extras SelectCenter reads: the building name as "house" and its id as "houseID".
	 */
	private static Intent building(String name, String id) {
		return new Intent().putExtra("house", name).putExtra("houseID", id);
	}

	/**
	 * A CitySelect for building "1号楼"; its centid "1001" is what the application posts as room_id.
	 */
	private static Intent house() {
		CitySelect house = new CitySelect();
		house.lou = "1号楼";
		house.qishu = "101";
		house.centid = "1001";
		return new Intent().putExtra("house", house);
	}

	private static void result(Activity activity, Intent data) {
		// Answers the activity's latest launch for a result with RESULT_OK and the given data.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
	}

	/**
	 * Clicking the view opens the photo dialog and item 1 starts the album; the PNG constant is
	 * written to the cache directory and returned as one Item with id 1.
	 */
	private static void album(Activity activity, int id) throws Exception {
		click(activity, id);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		Files.write(file.toPath(), java.util.Base64.getDecoder().decode(PNG));
		result(activity, new Intent().putParcelableArrayListExtra("fileNames", new ArrayList<Item>(Arrays.asList(new Item(1, file.getPath())))));
	}

	/** The application screen with room, name and ID card number filled in. */
	private static ApplyFailed applicationForm() {
		// Fills the room through the room button's for-result launch, then the name and the card
		// number; no card photo is set.
		ApplyFailed apply = start(ApplyFailed.class, null);
		click(apply, R.id.et_forward);
		result(apply, house());
		type(apply, R.id.et_shenfen, "张三");
		type(apply, R.id.et_shenfen1, "110101198001010099");
		return apply;
	}

	private static void avatarAndName(RegisterUserActivity register) throws Exception {
		album(register, R.id.iv_photo);
		type(register, R.id.et_nicheng, "小张");
	}

	private static void assertSex(Activity a, int maleBg, int femaleBg, String maleColor, String femaleColor) {
		// Checks the resource ids of the button backgrounds and the label text colours, for the
		// two sex buttons.
		assertEquals(maleBg, shadowOf(a.findViewById(R.id.male).getBackground()).getCreatedFromResId());
		assertEquals(femaleBg, shadowOf(a.findViewById(R.id.female).getBackground()).getCreatedFromResId());
		assertEquals(Color.parseColor(maleColor), ((TextView) a.findViewById(R.id.tv_male)).getCurrentTextColor());
		assertEquals(Color.parseColor(femaleColor), ((TextView) a.findViewById(R.id.tv_female)).getCurrentTextColor());
	}
}
