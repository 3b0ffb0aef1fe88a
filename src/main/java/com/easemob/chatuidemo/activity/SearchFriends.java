/*
 * Hosts a web page in a WebView and acts as the native side of a URL bridge. The page navigates to
 * bridge URLs, and the WebViewClient intercepts them. handleBridgeUrl turns the action name into a
 * code with toActionCode and decodes the JSON query. The switch then opens another screen, signs
 * out of chat, sends a friend request through addContact, or answers through bridgeCallback, which
 * runs a JavaScript function in the page. requestId, requestJson and actionCode hold the state of
 * the latest bridge call, and onResume re-arms the application-wide flag that lets one openPage
 * request start a new screen.
 */
package com.easemob.chatuidemo.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMContactManager;
import com.easemob.chatuidemo.DemoApplication;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chatuidemo.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFriends extends BaseActivity1 implements OnClickListener {
	private WebView contentWebView = null;
	private SharedPreferences sp;
	private SharedPreferences.Editor edit;
	/**
	 * Created anew on each addContact call; the background thread's UI callbacks dismiss that same
	 * instance.
	 */
	private ProgressDialog progressDialog = null; // 进度条
	/**
	 * Overwritten by each bridge call; requestId is echoed back to the page in bridgeCallback so
	 * the page can match a reply to its request.
	 */
	private String requestId, requestJson;
	private int actionCode;
	private ImageView imageView;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.searchfriends);
		sp = getSharedPreferences("preferences", MODE_PRIVATE);
		edit = sp.edit();
		init();
		contentWebView.loadUrl("http://server.example/App/html/im_search_friend.html");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-arms the flag that case 4 clears before opening a page, so only one openPage request
		// starts a screen until this activity is shown again.
		DemoApplication.getInstance().setCanOpenPage("1");
	}

	// 判断拦截到的是否是标识地址
	private void handleBridgeUrl(String url) {
		try {
			if (url.contains("bridge")) {
				url = url.replace("\n", "");
				String action = url.substring(9, url.indexOf("?")).trim();
				actionCode = toActionCode(action);
				String encodedJson = url.substring(url.indexOf("?") + 1, url.length());
				JSONObject js;
				try {
					// The query is percent-decoded as UTF-8 and must parse as a JSON object
					// holding requestId; otherwise a JSONException is printed and no action runs.
					requestJson = URLDecoder.decode(encodedJson, "UTF-8");
					js = new JSONObject(requestJson);
					requestId = js.getString("requestId");
					JSONArray j = null;
					Intent intent = new Intent();
					switch (actionCode) {
					case 1:// 获取用户信息
						String user = sp.getString("data1", "");
						bridgeCallback("getUserInfo", requestId, user);
						break;
					case 2:// 显示图片
						j = js.getJSONArray("images");
						String[] Url = new String[j.length()];
						// The first image decides the viewer: if it is a GIF only that one URL
						// goes to ShowGif, otherwise every entry is copied into the array for
						// ShowPicture together with the index. An empty images array makes get(0)
						// throw a JSONException, which is caught.
						String ul = (String) j.get(0);
						if (ul.contains(".gif")) {
							intent.setClass(SearchFriends.this, ShowGif.class);
							intent.putExtra("url", ul);
							startActivity(intent);
						} else {

							for (int i = 0; i < j.length(); i++) {
								Url[i] = (String) j.get(i);
							}
							String index = js.getString("index");
							intent.setClass(SearchFriends.this,
									ShowPicture.class);
							Bundle bundle_path = new Bundle();
							bundle_path.putSerializable("DATA", Url);
							intent.putExtras(bundle_path);
							intent.putExtra("index", index);
							startActivity(intent);
						}
						break;
					case 3:// 显示详情
						String url1 = js.getString("url");
						String id = js.getString("id");
						intent.setClass(SearchFriends.this, SendIdea.class);
						intent.putExtra("url", url1);
						intent.putExtra("id", id);
						startActivity(intent);
						break;
					case 4:// 打开新页面
						// The shared flag lets one page open at a time: it is set to "0" before
						// Category2 starts and only returns to "1" in onResume, so openPage calls
						// that arrive before this screen resumes are ignored.
						if (DemoApplication.getInstance().getCanOpenPage().equals("1")) {
							DemoApplication.getInstance().setCanOpenPage("0");
							intent.setClass(SearchFriends.this, Category2.class);
							String url2 = js.getString("url");// 网页地址
							if (js.has("id")) {
								String id1 = js.getString("id");
								intent.putExtra("id", id1);
							}
							if (js.has("name")) {
								// 标题
								String name = js.getString("name");
								// One particular title also adds the "miss" extra with value "1";
								// the name itself is passed in every case.
								if ("详细资料".equals(name)) {
									intent.putExtra("miss", "1");
								}
								intent.putExtra("name", name);
							}
							// type is forwarded only when an id is present too.
							if (js.has("type") && (js.has("id"))) {
								String type = js.getString("type");
								intent.putExtra("type", type);
							}
							intent.putExtra("url", url2);
							startActivity(intent);
						}
						break;
					case 5:// 选择图片上传
						intent.setClass(SearchFriends.this,
								PublishedActivity2.class);
						// Started for a result with request code 1.
						startActivityForResult(intent, 1);
						break;
					case 6:
						// Always answers the page with the village id "1".
						bridgeCallback("getVillageId", requestId, "1");
						break;
					// Signs out of chat. On success, back on the UI thread, it finishes this
					// screen, blanks the stored authcode, calls closeApplication and opens
					// LoginActivity1. On error nothing happens and the user stays here.
					case 7:
						/**
						 * 关闭环信
						 */
						DemoHXSDKHelper.getInstance().logout(true,
								new EMCallBack() {
									@Override
									public void onSuccess() {
										runOnUiThread(new Runnable() {

											public void run() {
												finish();
												// The blank authcode is what later requests read
												// from the same preferences file.
												edit.putString("authcode", "");
												edit.commit();
												DemoApplication.getInstance()
														.closeApplication();

												Intent i = new Intent(
														SearchFriends.this,
														LoginActivity1.class);
												startActivity(i);
											}
										});
									}

									@Override
									public void onProgress(int progress,
											String status) {
									}

									@Override
									public void onError(int code,
											String message) {
										runOnUiThread(new Runnable() {
											public void run() {
											}
										});
									}
								});

						break;
					case 8:// 加好友
						String im_username = js.getString("im_username");
						addContact(im_username);
						break;
					// Code 0 (an unknown name) and codes 9 to 29 from toActionCode have no branch
					// here and do nothing.
					default:
						break;
					}
				} catch (UnsupportedEncodingException e2) {
					e2.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e1) {

		}

	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	@SuppressLint("NewApi")
	private void init() {
		contentWebView = (WebView) findViewById(R.id.webview);
		contentWebView.getSettings().setJavaScriptEnabled(true);// 能够和js交互
		contentWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		contentWebView.getSettings().setDomStorageEnabled(true);
		// 设置应用程序缓存文件夹
		String appCachePath = getCacheDir().getAbsolutePath();
		contentWebView.getSettings().setAppCachePath(appCachePath);
		String dir = this.getDir("database", Context.MODE_PRIVATE).getPath();

		// 设置数据库路径
		contentWebView.getSettings().setDatabasePath(dir);
		contentWebView.getSettings().setAllowFileAccess(true);
		contentWebView.getSettings().setAppCacheEnabled(true);
		// 清除缓存
		contentWebView.clearCache(true);
		contentWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		contentWebView.setWebViewClient(new WebViewClient() {
			// 直接在当前webview中加载新url
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Bridge URLs are acted on only when isOwnPage accepts the page currently shown.
				// Any URL containing "bridge:" is still swallowed by returning true, so the
				// WebView never tries to load it. Other URLs load in this same WebView.
				if (isOwnPage(view.getUrl())) {
					handleBridgeUrl(url);
				}
				if (url.contains("bridge:")) {
					return true;
				} else
					view.loadUrl(url);
				return false;
			}

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// A tel: link fails to load in the WebView, so it is handed to the phone dialer
				// and the WebView steps back; any other load error replaces the page with the
				// bundled error page.
				if (failingUrl.startsWith("tel:")) {
					Uri uri = Uri.parse(failingUrl);
					Intent it = new Intent(Intent.ACTION_DIAL, uri);
					startActivity(it);
					contentWebView.goBack();
				} else {
					contentWebView.loadUrl("file:///android_asset/error.html");
				}
				super.onReceivedError(view, errorCode, description, failingUrl);

			}
		});
		contentWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view,
					int newProgress) {
			}
		});
	}

	// webview触发的各种事件
	protected int toActionCode(String action) {
		if (action.equals("getUserInfo"))
			return 1;
		if (action.equals("showImages"))
			return 2;
		if (action.equals("threadView"))
			return 3;
		if (action.equals("openPage"))
			return 4;
		if (action.equals("uploadSelectedImages"))
			return 5;
		if (action.equals("getVillageId"))
			return 6;
		if (action.equals("backToLogin"))
			return 7;
		if (action.equals("addFriend"))
			return 8;
		if (action.equals("StopLocationService"))
			return 9;
		if (action.equals("ScanningQRcode"))
			return 10;
		if (action.equals("SqlLite"))
			return 11;
		if (action.equals("Video"))
			return 13;
		if (action.equals("Yyq_Near"))
			return 14;
		if (action.equals("Signature"))
			return 15;
		if (action.equals("GetMapLonLat"))
			return 16;
		if (action.equals("Navigation"))
			return 17;
		if (action.equals("SeleceCity"))
			return 18;
		if (action.equals("GoPage"))
			return 19;
		if (action.equals("ShowMess"))
			return 20;
		if (action.equals("AddPhone"))
			return 21;
		if (action.equals("ShowMap"))
			return 22;
		if (action.equals("Share"))
			return 23;
		if (action.equals("UpdateSoftware"))
			return 24;
		if (action.equals("Version"))
			return 25;
		if (action.equals("Yyq_Bbs"))
			return 26;
		if (action.equals("Weather"))
			return 27;
		if (action.equals("Progress"))
			return 28;
		if (action.equals("GetCity"))
			return 29;
		return 0;
	}

	// 转义后作为js单引号字符串参数
	private static String escapeJs(Object value) {
		// Backslashes are doubled before quotes are escaped; in the other order, the backslash
		// added for each quote would be doubled as well. For example a'b\c becomes a\'b\\c, which
		// stays one single-quoted JS string literal.
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
	}

	// 调用js
	public void bridgeCallback(String functionName, String callbackId,
			Object value) {
		// Runs the page's bridgeCallbackFunc with the function name, the request id from the
		// bridge call and the value as three quoted strings; a non-string value goes through
		// String.valueOf first.
		this.contentWebView.loadUrl("javascript:bridgeCallbackFunc('"
				+ escapeJs(functionName) + "','" + escapeJs(callbackId) + "','"
				+ escapeJs(value) + "')");
	}

	public void onClick(View view) {
	}

	public void refreshPage() {
		contentWebView.loadUrl("javascript:callRefreshPage()");
	}

	public void updateUserInfo(Object userInfo) {
		contentWebView.loadUrl("javascript:updateUserInfo('" + escapeJs(userInfo) + "')");
	}

	/**
	 * 添加好友
	 */
	private void addContact(final String im_username) {
		// Three cases end without a request: the user's own name, an existing contact who is also
		// blacklisted, and any other existing contact. Each shows its message in the AlertDialog
		// activity.
		if (DemoApplication.getInstance().getUserName().equals(im_username)) {
			String str = getString(R.string.not_add_myself);
			startActivity(new Intent(this, AlertDialog.class).putExtra("msg",
					str));
			return;
		}

		if (((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList()
				.containsKey(im_username)) {
			// 提示已在好友列表中(在黑名单列表里)，无需添加
			if (EMContactManager.getInstance().getBlackListUsernames()
					.contains(im_username)) {
				startActivity(new Intent(this, AlertDialog.class).putExtra(
						"msg", "此用户已是你好友(被拉黑状态)，从黑名单列表中移出即可"));
				return;
			}
			String strin = getString(R.string.This_user_is_already_your_friend);
			startActivity(new Intent(this, AlertDialog.class).putExtra("msg",
					strin));
			return;
		}

		progressDialog = new ProgressDialog(this);
		String stri = getResources().getString(R.string.Is_sending_a_request);
		progressDialog.setMessage(stri);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		// The friend request is a blocking SDK call, so it runs on a new thread and reaches the
		// dialog and toasts only through runOnUiThread.
		new Thread(new Runnable() {
			public void run() {
				try {
					// 使用固定的申请理由
					String s = getResources().getString(
							R.string.Add_a_friend);
					EMContactManager.getInstance().addContact(im_username, s);
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							String s1 = getResources().getString(
									R.string.send_successful);
							Toast.makeText(getApplicationContext(), s1, Toast.LENGTH_LONG)
									.show();
						}
					});
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							String s2 = getResources().getString(
									R.string.Request_add_buddy_failure);
							Toast.makeText(getApplicationContext(),
									s2 + e.getMessage(), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}
}
