/*
 * Activity that shows the page named by the "url" extra in a WebView and answers calls the page
 * makes through bridge: links. The WebViewClient catches each navigation. When the current page
 * passes BaseActivity1.isOwnPage, handleBridgeUrl parses the link into an action name and
 * URL-encoded JSON, then either starts another activity or replies through bridgeCallback, which
 * runs a javascript: URL calling the page's bridgeCallbackFunc. actionCode, requestId and
 * requestJson keep the values of the last parsed call. The JSON must include requestId, which
 * replies pass back so the page can match them to its requests.
 */
package com.easemob.chatuidemo.activity;

import com.easemob.chatuidemo.R;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebView 页面基类，处理页面通过 bridge: 链接发起的调用
 */

public abstract class BaseFragment extends Activity {

	
	private WebView contentWebView = null;
	private int actionCode;
	private String requestId;
	//javascript调用java所传的参数内容
	private String requestJson;
	private SharedPreferences sp;
	private Editor edit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sendidea);
		sp = getSharedPreferences("preferences", MODE_PRIVATE);
		edit = sp.edit();
		// init must run before loadUrl because it finds the WebView and installs the client that
		// intercepts bridge links.
		init();
		contentWebView.loadUrl(getIntent().getStringExtra("url"));
	}
	
	
	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		contentWebView = (WebView) findViewById(R.id.webview);

		// JavaScript must be enabled both for the page to send bridge: links and for
		// bridgeCallback's javascript: URL to run.
		contentWebView.getSettings().setJavaScriptEnabled(true);  
		contentWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);  
		contentWebView.getSettings().setDomStorageEnabled(true);
		   
		contentWebView.clearCache(true); 
		contentWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);  
		contentWebView.getSettings().setDomStorageEnabled(true);  
		      
		String dir = this.getCacheDir().getAbsolutePath(); 
		contentWebView.getSettings().setAppCachePath(dir);  
		  
		String dir2 = this.getDir("database", Context.MODE_PRIVATE).getPath();  
		contentWebView.getSettings().setDatabasePath(dir2);  
		contentWebView.getSettings().setAllowFileAccess(true);  
		contentWebView.getSettings().setAppCacheEnabled(true);    
		contentWebView.clearCache(true); 

		contentWebView.setWebViewClient(new WebViewClient() {			

			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {

			}

			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// The check uses view.getUrl(), the page currently shown, not the link being
				// opened. A bridge link from any other page is not handled but still returns true
				// below, so it never navigates.
				if (BaseActivity1.isOwnPage(view.getUrl())) {
					handleBridgeUrl(url);
				}
				boolean isRedirect = false;
				// Any URL containing bridge: anywhere is consumed, but handleBridgeUrl only acts
				// when the URL starts with that prefix.
				if (!url.contains("bridge:")) {
					view.loadUrl(url);
				} else {
					isRedirect = true;
				}
				return isRedirect;
			}
		});
		contentWebView.setWebChromeClient(new MyWebChromeClient());
	}
	
	
 	final class MyWebChromeClient extends WebChromeClient {
		public void onProgressChanged(WebView view, int newProgress) {

			}
		}

 	/**
	 * 功能：处理HTML页面传递参数到Java中
	 * 
	 * @param url
	 *            传递参数的链接
	 */

	private void handleBridgeUrl(String url) {
		//拦截bridge:,然后进行分析
		if (url.startsWith("bridge:")) {
			//处理换行的问题
			String hUrl = url.replace("\n", "");
			//前缀，功能。
			String fun = hUrl.substring(9, hUrl.indexOf("?")).trim();
			//找到对应的方法
			actionCode = toActionCode(fun);
			//json处理过程
			String json = hUrl.substring(hUrl.indexOf("?") + 1, hUrl.length());
			try {
				requestJson = URLDecoder.decode(json, "UTF-8");
				JSONObject jsonObject = new JSONObject(requestJson);
				// getString throws JSONException when requestId is missing, so the catch below
				// skips the action entirely.
				requestId = jsonObject.getString("requestId");
				Intent i = new Intent();
				// Only codes 1 to 6 do anything; other recognized names and unknown ones (0) fall
				// through with no effect.
				switch (actionCode) {
				
				case 1:
					// Returns the user JSON stored under data1, which ChangeName rewrites after a
					// successful nickname change, or an empty string if nothing was saved.
					String user = sp.getString("data1", "");
					bridgeCallback("getUserInfo", requestId, user);
					break;
				
				case 2:
					// images must be an array of strings; index is passed on as a string extra.
					JSONArray images = jsonObject.getJSONArray("images");
					String src[] = new String[images.length()];
					for (int a = 0; a < images.length(); a++) {
						src[a] = (String) images.get(a);
					}
					String index1 = jsonObject.getString("index");
					i.setClass(BaseFragment.this, ShowPicture.class);
					Bundle bundle_path = new Bundle();
		    		bundle_path.putSerializable("DATA", src);
		    		i.putExtras(bundle_path);
					i.putExtra("index", index1);
					startActivity(i);
					break;
				
				case 3:

					// threadView opens SendIdea and openPage opens Category, each given the page's
					// url and id.
					String threadUrl = jsonObject.getString("url");
					String threadId = jsonObject.getString("id");
					i.setClass(BaseFragment.this, SendIdea.class);
					i.putExtra("url", threadUrl);
					i.putExtra("id", threadId);
					startActivity(i);
					break;
				
				case 4:
					String yy_url2 = jsonObject.getString("url");
					String id2 = jsonObject.getString("id");
					i.setClass(BaseFragment.this, Category.class);
					i.putExtra("url", yy_url2);
					i.putExtra("id", id2);
					startActivity(i);
					break;
				
				case 5:
					i.setClass(BaseFragment.this, PublishedActivity2.class);
					startActivity(i);
					break;
				
				case 6: // 小区id
					// The village id is always the constant 1, the same value ApplyFailed and
					// ChangeName send as village_id.
					bridgeCallback("getVillageId", requestId, "1");
					break;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Private mapping used by handleBridgeUrl: exact match, with 0 for unknown names.
	 */
	private int toActionCode(String action) {
		return 
				
				action.equals("getUserInfo") ? 1
						: action.equals("showImages") ? 2
								: action.equals("threadView") ? 3
										: action.equals("openPage") ? 4
												: action.equals("uploadSelectedImages") ? 5
														: action.equals("getVillageId") ? 6
																: action.equals("GetLocationService") ? 7
																		: action.equals("StartLocationService") ? 8
																				: action.equals("StopLocationService") ? 9
																						: action.equals("ScanningQRcode") ? 10
																								: action.equals("SqlLite") ? 11
																										: action.equals("Video") ? 13
																												: action.equals("Yyq_Near") ? 14
																														: action.equals("Signature") ? 15
																																: action.equals("GetMapLonLat") ? 16
																																		: action.equals("Navigation") ? 17
																																				: action.equals("SeleceCity") ? 18
																																						: action.equals("GoPage") ? 19
																																								: action.equals("ShowMess") ? 20
																																										: action.equals("AddPhone") ? 21
																																												: action.equals("ShowMap") ? 22
																																														: action.equals("Share") ? 23
																																																: action.equals("UpdateSoftware") ? 24
																																																		: action.equals("Version") ? 25
																																																				: action.equals("Yyq_Bbs") ? 26
																																																						: action.equals("Weather") ? 27
																																																								: action.equals("Progress") ? 28
																																																										: action.equals("GetCity") ? 29 : 0;

	}

	/**
	 * 功能：Java代码中调用javascript方法
	 * 
	 * @param funName
	 *            :java调用的方法名字
	 * @param requestId
	 *            :相对于平台方法返回的id
	 * @param resultJson
	 *            javascript中方法的参数
	 */

	public void bridgeCallback(String funName, String requestId,
			Object resultJson) {
		// For case 6 with requestId r1 this builds
		// javascript:bridgeCallbackFunc('getVillageId','r1','1'). resultJson is turned into text
		// first, so a null result becomes the word null.
		String jsLink = "javascript:bridgeCallbackFunc('" + escapeJs(funName) + "','"
				+ escapeJs(requestId) + "','" + escapeJs(String.valueOf(resultJson)) + "')";

		contentWebView.loadUrl(jsLink);

	}

	// 转义单引号和反斜杠，使参数不会跳出 javascript 字符串
	private static String escapeJs(String value) {
		// A null funName or requestId comes back as null and is concatenated as the text null.
		if (value == null) {
			return null;
		}
		// Backslashes are doubled before quotes are escaped. In the other order, the backslash
		// added before each quote would be doubled too, leaving the quote unescaped. For example,
		// it's becomes it\'s and a\b becomes a\\b.
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}

}
