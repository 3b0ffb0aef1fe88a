package com.easemob.chatuidemo.activity;

import com.easemob.chatuidemo.R;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.easemob.chatuidemo.DemoApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XiaoquFragment3 extends Fragment {
	private WebView contentWebView = null;
	private ProgressDialog progressDialog = null;
	private SharedPreferences sp;
	private SharedPreferences.Editor edit;
	/**
	 * Hold the most recent bridge request and are overwritten by each new one.
	 */
	private String requestId, requestJson;
	private int actionCode;

	/** 初始化 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.FROYO)
	private void init() {
		// init runs from onActivityCreated, after onCreateView, so getView already returns the
		// inflated layout.
		contentWebView = (WebView) getView().findViewById(R.id.webview);
		contentWebView.getSettings().setJavaScriptEnabled(true);
		contentWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		contentWebView.getSettings().setDomStorageEnabled(true);
		contentWebView.clearCache(true);

		contentWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		contentWebView.getSettings().setDomStorageEnabled(true);
		String appCachePath = getActivity().getCacheDir().getAbsolutePath();
		contentWebView.getSettings().setAppCachePath(appCachePath);

		String dir = getActivity().getDir("database", Context.MODE_PRIVATE).getPath();
		contentWebView.getSettings().setDatabasePath(dir);

		contentWebView.getSettings().setAllowFileAccess(true);
		contentWebView.getSettings().setAppCacheEnabled(true);
		contentWebView.clearCache(true);
		contentWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// A tel: link reaches this error handler because the WebView cannot load it, so it
				// opens the dialer with that number and steps back to the previous page.
				if (failingUrl.startsWith("tel:")) {
					Uri uri = Uri.parse(failingUrl);
					Intent it = new Intent(Intent.ACTION_DIAL, uri);
					startActivity(it);
					contentWebView.goBack();
				} else {
					// Any other load error shows the bundled error asset page.
					contentWebView.loadUrl("file:///android_asset/error.html");
				}
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Bridge requests are handled only when the current page passes isOwnPage; bridge
				// URLs then return true so they are never loaded, and other URLs are loaded in
				// this same view.
				if (BaseActivity1.isOwnPage(view.getUrl())) {
					handleBridgeUrl(url);
				}
				if (!url.contains("bridge:")) {
					view.loadUrl(url);
					return false;
				} else {
					return true;
				}
			}
		});
		contentWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
			}
		});
	}

	private void handleBridgeUrl(String url) {

		if (url.startsWith("bridge:")) {
			url = url.replace("\n", "");

			// A URL without "?" makes substring throw, and the catches below do not cover that.
			String methodName = url.substring("bridge://".length(), url.indexOf("?")).trim();
			actionCode = toActionCode(methodName);

			String encodedJson = url.substring(url.indexOf("?") + 1, url.length());
			try {
				requestJson = URLDecoder.decode(encodedJson, "UTF-8");
				JSONObject js = new JSONObject(requestJson);
				// A missing "requestId", or any other missing key read below, throws
				// JSONException; it is logged and no reply or screen follows.
				requestId = js.getString("requestId");
				// One Intent per request, filled in by the branches that open a screen.
				Intent intent = new Intent();
				switch (actionCode) {
				case 1:
					String user = sp.getString("data1", "");
					bridgeCallback("getUserInfo", requestId, user);
					break;
				case 2:
					// threadCategory needs "url", "cid" and "name", and passes the cid on as the
					// "id" extra.
					String url1 = js.getString("url");
					String id = js.getString("cid");
					String title = js.getString("name");
					intent.setClass(getActivity(), Category.class);
					intent.putExtra("url", url1);
					intent.putExtra("name", title);
					intent.putExtra("id", id);
					startActivity(intent);
					break;
				case 3:
					// openPage opens the same Category screen but sends no "id" extra.
					String url2 = js.getString("url");
					String title1 = js.getString("name");
					intent.setClass(getActivity(), Category.class);
					intent.putExtra("url", url2);
					intent.putExtra("name", title1);
					startActivity(intent);
					break;
				case 4:
					// The village id is always answered as "1".
					bridgeCallback("getVillageId", requestId, "1");
					break;
				case 5:
					JSONArray j = js.getJSONArray("images");
					String[] Url = new String[j.length()];
					for (int i = 0; i < j.length(); i++) {
						// The cast requires every entry in "images" to be a JSON string; any other
						// type throws ClassCastException, which the catches do not cover.
						Url[i] = (String) j.get(i);
					}
					String index = js.getString("index");
					intent.setClass(getActivity(), ShowPicture.class);
					Bundle bundle_path = new Bundle();
					// The URL array goes in under "DATA", and the start index is passed as a
					// string rather than a number.
					bundle_path.putSerializable("DATA", Url);
					intent.putExtras(bundle_path);
					intent.putExtra("index", index);
					startActivity(intent);
					break;
				case 6:
					// The flag is cleared before ShowGif starts, so further openFullPage requests
					// are ignored until onResume sets it back to "1" and only one ShowGif opens in
					// the meantime.
					if (DemoApplication.getInstance().getCanOpenPage().equals("1")) {
						DemoApplication.getInstance().setCanOpenPage("0");
						String url8 = js.getString("url");
						Intent i = new Intent(getActivity(), ShowGif.class);
						i.putExtra("url", url8);
						startActivity(i);
					}

					break;
				default:
					break;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}

	}

	private int toActionCode(String method) {
		// Unknown names map to 0; names above 6 get a code, but handleBridgeUrl does nothing with
		// it.
		int flag = 0;
		if (method.equals("getUserInfo")) {
			flag = 1;
		} else if (method.equals("threadCategory")) {
			flag = 2;
		} else if (method.equals("openPage")) {
			flag = 3;
		} else if (method.equals("getVillageId")) {
			flag = 4;
		} else if (method.equals("showImages")) {
			flag = 5;
		} else if (method.equals("openFullPage")) {
			flag = 6;
		} else if (method.equals("GetLocationService")) {
			// 获取经纬度
			flag = 7;
		} else if (method.equals("StartLocationService")) {
			// 开启定位服务
			flag = 8;
		} else if (method.equals("StopLocationService")) {
			// 暂停定位服务
			flag = 9;
		} else if (method.equals("ScanningQRcode")) {
			// 扫描二维码
			flag = 10;
		} else if (method.equals("SqlLite")) {
			// 本地查询
			flag = 11;
		} else if (method.equals("Video")) {
			flag = 13;
		} else if (method.equals("Yyq_Near")) {
			flag = 14;
		} else if (method.equals("Signature")) {
			// 手写签名
			flag = 15;
		} else if (method.equals("GetMapLonLat")) {
			// 获取精确的经纬度
			flag = 16;
		} else if (method.equals("Navigation")) {
			// 导航
			flag = 17;
		} else if (method.equals("SeleceCity")) {
			flag = 18;
		} else if (method.equals("GoPage")) {
			flag = 19;
		} else if (method.equals("ShowMess")) {
			flag = 20;
		} else if (method.equals("AddPhone")) {
			// 添加到通讯录
			flag = 21;
		} else if (method.equals("ShowMap")) {
			// 显示地图标记位置
			flag = 22;
		} else if (method.equals("Share")) {
			// 调用手机分享功能
			flag = 23;
		} else if (method.equals("UpdateSoftware")) {
			// APP更新通知
			flag = 24;
		} else if (method.equals("Version")) {
			// 获取版本号
			flag = 25;
		} else if (method.equals("Yyq_Bbs")) {
			flag = 26;
		} else if (method.equals("Weather")) {
			// 获取天气
			flag = 27;
		} else if (method.equals("Progress")) {
			// 显示加载进度
			flag = 28;
		} else if (method.equals("GetCity")) {
			flag = 29;
		}
		return flag;
	}

	/** 转义JavaScript单引号字符串中的特殊字符 */
	private static String escapeJs(Object value) {
		// Backslashes are escaped first so that the backslashes added for quotes and newlines are
		// not doubled: it's becomes it\'s.
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}

	public void bridgeCallback(String methodName, String requestId, Object data) {
		// Calls the page's global bridgeCallbackFunc with three single-quoted string arguments;
		// data goes through String.valueOf, so null arrives as "null".
		contentWebView.loadUrl("javascript:bridgeCallbackFunc('" + escapeJs(methodName) + "','" + escapeJs(requestId) + "','" + escapeJs(data) + "')");
	}

	@SuppressLint("NewApi")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The preferences must be opened before init and before the first onResume, because both
		// the bridge and the resume path read sp.
		sp = getActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE);
		edit = sp.edit();
		init();
		contentWebView.loadUrl("http://server.example/App/html/thread_category.html");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the view to the container
		// itself.
		return inflater.inflate(R.layout.fragment_xiaoqu3, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-arms the ShowGif guard each time the fragment comes back, including on return from
		// ShowGif.
		DemoApplication.getInstance().setCanOpenPage("1");
		// "write" is "0" right after TrueIdentifyActivity stores new user data; the flag is
		// changed to "1" on the editor before the data is pushed to the page.
		if (sp.getString("write", "").equals("0")) {
			edit.putString("write", "1");
			String data = sp.getString("data1", "");
			updateUserInfo(data);
		}
	}

	public void updateUserInfo(Object data) {
		// Calls the page's updateUserInfo with the escaped data as a single-quoted string.
		contentWebView.loadUrl("javascript:updateUserInfo('" + escapeJs(data) + "')");
	}

}
