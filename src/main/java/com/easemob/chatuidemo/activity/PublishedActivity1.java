/*
 * Shows a publishing web page for the category id passed in the intent. It handles "bridge:" calls
 * from that page the same way the other WebView screens do. onCreate runs init, which installs
 * settings and clients, before loading the page, so the first navigation already goes through the
 * bridge handler. handleBridgeUrl turns the action into a number with the inherited toActionCode
 * and switches on it. It answers the page through bridgeCallback, opens image, detail, category or
 * publish screens, or logs the user out. sp, edit and isOwnPage come from BaseActivity1.
 */
package com.easemob.chatuidemo.activity;

import com.easemob.chatuidemo.R;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.easemob.EMCallBack;
import com.easemob.chatuidemo.DemoApplication;
import com.easemob.chatuidemo.DemoHXSDKHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishedActivity1 extends BaseActivity1{

	private String requestJson;
	private WebView contentWebView = null;
	private String requestId;
	private int actionCode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publishe1);
		init();
		// getStringExtra returns null when "id" is absent, and string concatenation then sends
		// "cid=null".
		String id = getIntent().getStringExtra("id");
		contentWebView.loadUrl("http://app.example/App/html/publish_thread.html?cid=" + id );
	}
	private void init() {

		contentWebView = (WebView) findViewById(R.id.webview);
		contentWebView.getSettings().setJavaScriptEnabled(true);
		contentWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		contentWebView.getSettings().setDomStorageEnabled(true);
		String appCachePath = this.getCacheDir().getAbsolutePath();
		contentWebView.getSettings().setAppCachePath(appCachePath);
		String dir = this.getDir("database", Context.MODE_PRIVATE).getPath();
		contentWebView.getSettings().setDatabasePath(dir);
		contentWebView.getSettings().setAllowFileAccess(true);
		contentWebView.getSettings().setAppCacheEnabled(true);
		contentWebView.clearCache(true);
		contentWebView.getSettings()
				.setJavaScriptCanOpenWindowsAutomatically(true);
		contentWebView.setWebViewClient(new WebViewClient() {

					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						if (isOwnPage(view.getUrl())) {
							handleBridgeUrl(url);
						}
						if (!url.contains("bridge:")) {
							view.loadUrl(url);
							return false;
						}
						return true;
					}
					@Override
					public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
						
						// A failed "tel:" load opens the dialer and steps back. Any other load
						// error shows the bundled error page.
						if(failingUrl.startsWith("tel:")){
							Uri uri = Uri.parse(failingUrl);  
							Intent it = new Intent(Intent.ACTION_DIAL, uri);  
							startActivity(it);
							contentWebView.goBack();
						}else {
							contentWebView
							.loadUrl("file:///android_asset/error.html");
						}
						
						super.onReceivedError(view, errorCode, description,
								failingUrl);

					}

				});

		contentWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
			}
		});

	}
	
	
	private void handleBridgeUrl(String url) {
		String action = null;
		try {
		// Any URL containing "bridge" anywhere is parsed. The outer catch-all silently drops any
		// other exception, such as a URL with no "?".
		if (url.contains("bridge")) {
				url = url.replace("\n", "");
				// As in the other bridge handlers, the action name is taken from index 9 up to the
				// first "?".
				action = url.substring(9, url.indexOf("?")).trim();
				actionCode = toActionCode(action);
				String encodedJson = url.substring(url.indexOf("?") + 1, url.length());

				try {
					requestJson = URLDecoder.decode(encodedJson, "UTF-8");
					JSONObject js = new JSONObject(requestJson);
					requestId = js.getString("requestId");
					Intent intent = new Intent();
					switch (actionCode) {
					case 1:// 获取用户信息
						String user = sp.getString("data1","");
						bridgeCallback("getUserInfo", requestId,user);
						break;
					case 2:// 查看大图
						JSONArray j = js.getJSONArray("images");
						// The array is allocated before the branch but filled only in the non-GIF
						// path.
						String[] Url = new String[j.length()];
						// Only the first image is checked. If it is a GIF, just that one URL goes
						// to ShowGif and "index" is never read. An empty array makes get(0) throw
						// JSONException, which is logged.
						String ul =(String) j.get(0);
						if(ul.contains(".gif")){
							intent.setClass(this, ShowGif.class);
							intent.putExtra("url",ul);
							startActivity(intent);
							
						}else {
							for (int i = 0; i < j.length(); i++) {
								Url[i] = (String) j.get(i);

							}
							String index = js.getString("index");
							intent.setClass(this, ShowPicture.class);
							Bundle bundle_path = new Bundle();
							bundle_path.putSerializable("DATA", Url);
							intent.putExtras(bundle_path);
							intent.putExtra("index", index);
							startActivity(intent);
						}
						break;
					case 3:// 跳转到详细信息页
						String url1 = js.getString("url");
						String id = js.getString("id");
						intent.setClass(this, SendIdea.class);
						intent.putExtra("url", url1);
						intent.putExtra("id", id);
						startActivity(intent);
						break;
					case 4:// 页面跳转

						intent.setClass(this, Category2.class);
						String url2 = js.getString("url");
						// "id" is optional, and "type" is forwarded only when "id" is also
						// present.
						if(js.has("id")){
							String id1=js.getString("id");
							intent.putExtra("id", id1);
						}
						if (js.has("name")) {
							String name = js.getString("name");
							// The "miss" flag is added only when the name equals exactly the
							// literal checked here.
							if("详细资料".equals(name)){
								intent.putExtra("miss", "1");
							}
							intent.putExtra("name", name);
						}
						if(js.has("type")&&js.has("id")){
							String type=js.getString("type");
							intent.putExtra("type", type);
						}
						intent.putExtra("url", url2);

						startActivity(intent);
						break;
					case 5://发布页面
						intent.setClass(this, PublishedActivity2.class);
						// Opens the second publishing step with request code 1.
						startActivityForResult(intent, 1);
						break;
					case 6:
						bridgeCallback("getVillageId", requestId, "1");
						break;
					case 7://退出登陆
						//退出环信
						DemoHXSDKHelper.getInstance().logout(true,new EMCallBack() {
							  
				            @Override  
				            public void onSuccess() {
				                // The success work is posted with runOnUiThread, so activity and
				                // UI calls run on the main thread whatever thread the SDK calls
				                // back on.
				                runOnUiThread(new Runnable() {  
				                    public void run() {
				                    	finish();
				                    	// The saved authcode is replaced with an empty string and
				                    	// committed synchronously, before the app is closed and
				                    	// the login screen started.
				                    	edit.putString("authcode", "");
										edit.commit();
										DemoApplication.getInstance().closeApplication();
				 						Intent i = new Intent(PublishedActivity1.this, LoginActivity1.class);
				 						startActivity(i);
				                    }  
				                });  
				            }  
				            @Override  
				            public void onProgress(int progress, String status) {
				            }  
					            @Override  
					            public void onError(int code, String message) {  
					                // On a logout error nothing happens, so the user stays on this
					                // screen still logged in locally.
					                runOnUiThread(new Runnable() {
					                    public void run() {
					                    }
					                });
					            }
					        });
							break;
					case 8://查看图片
						String url8 = js.getString("url");
						Intent i = new Intent(this,ShowGif.class);
						i.putExtra("url", url8);
						startActivity(i);
						break;
					case 10://退出登录
						// Resets the app-level uid to "0" and closes this screen, without touching
						// the chat SDK session.
						DemoApplication.getInstance().setUid("0");
						finish();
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
		}catch(Exception e){
		}
	}
		
	
	
	/**
	 * Calls the page's bridgeCallbackFunc with the function name, request id and value, each
	 * passed as a quoted JS string.
	 */
	public void bridgeCallback(String functionName, String callbackId, Object value) {
		contentWebView.loadUrl("javascript:bridgeCallbackFunc("
				+ jsString(functionName) + "," + jsString(callbackId) + ","
				+ jsString(value) + ")");
	}

	private static String jsString(Object value) {
		// Converts null to "null" and escapes the text, so it can be embedded as a JS string
		// literal.
		return JSONObject.quote(String.valueOf(value));
	}

}
