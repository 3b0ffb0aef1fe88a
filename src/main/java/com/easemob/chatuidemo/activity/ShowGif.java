package com.easemob.chatuidemo.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.easemob.chatuidemo.DemoApplication;
import com.easemob.chatuidemo.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowGif extends BaseActivity1 implements OnClickListener {
	private WebView contentWebView = null;
	private RelativeLayout rootLayout;
	private ProgressDialog progressDialog = null;
	/**
	 * Set on each bridge call and kept for later replies; requestId stays null until a request
	 * whose JSON has a requestId arrives.
	 */
	private String requestJson;
	private int actionCode;
	private String requestId;
	private SharedPreferences sp;
	private Editor edit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_gif);
		// Private preferences file; case 1 of the bridge reads its "data1" string.
		sp=getSharedPreferences("preferences",
				Activity.MODE_PRIVATE);
		 edit=sp.edit();
		final String url = getIntent().getStringExtra("url");
		// init runs first so that JavaScript and the client that catches bridge URLs are set
		// before the page starts loading.
		init();
		contentWebView.loadUrl(url);
		contentWebView.setOnClickListener(this);
		rootLayout = (RelativeLayout) findViewById(R.id.ll);
		rootLayout.setOnClickListener(this);
	}
	
	/**
	 * 解析js中的方法名字
	 * 
	 * @param url
	 */
	private void dispatchBridgeCall(String url) {
		if (url.startsWith("bridge:")) {
			String bridgeUrl = url.replace("\n", "");
			String action = bridgeUrl.substring(9, bridgeUrl.indexOf("?")).trim();
			actionCode = toActionCode(action);
			String encodedJson = bridgeUrl.substring(bridgeUrl.indexOf("?") + 1, bridgeUrl.length());
			try {
				requestJson = URLDecoder.decode(encodedJson, "UTF-8");
				JSONObject js = new JSONObject(requestJson);
				// Every request must carry requestId; if it is missing, the JSONException is
				// caught and printed and no action runs.
				requestId = js.getString("requestId");
				Intent intent = new Intent();
				switch (actionCode) {
				case 6:// 修改头像
					intent.setClass(ShowGif.this, ChangeName.class);
					startActivity(intent);
					break;			
				case 7:// 获取行政村id
					bridgeCallback("getVillageId", requestId, "1");
					break;
				case 4:// 跳转到新页面
					String url1 = js.getString("url");
					intent.setClass(ShowGif.this, Category.class);
					intent.putExtra("url", url1);
					startActivity(intent);
					break;
				
				case 1:// 获取环信ID和昵称
					// Replies with the stored "data1" string, or an empty string when nothing is
					// stored.
					String d = sp.getString("data1", "");
					bridgeCallback("getUserInfo", requestId, d);

					break;
				case 5:// 跳设置页面
					intent.setClass(ShowGif.this, SettingActivity.class);
					startActivity(intent);
					break;
				case 2:// 显示大图片							
					// Copies the images array into a String[] for ShowPicture's "DATA" extra.
					// index is passed as a string, which ShowPicture parses with Integer.parseInt,
					// so it must hold a whole number.
					JSONArray j=js.getJSONArray("images");
					String[] Url=new String[j.length()];
					for (int i = 0; i < j.length(); i++) {
						Url[i]=(String)j.get(i);
					}
					
					String index = js.getString("index");
					intent.setClass(ShowGif.this, ShowPicture.class);
					Bundle bundle_path = new Bundle();  
					bundle_path.putSerializable("DATA", Url);  
					intent.putExtras(bundle_path); 
					intent.putExtra("index", index);
					startActivity(intent);
					break;
				case 3:// 去话题页面
					String url2 = js.getString("url");
					String id = js.getString("id");
					intent.setClass(ShowGif.this, SendIdea.class);
					intent.putExtra("url", url2);
					intent.putExtra("id", id);
					startActivity(intent);
				case 0:// 无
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

	

	/**
	 * 初始化webview
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.FROYO)
	private void init() {

		contentWebView=(WebView) findViewById(R.id.webview);
		contentWebView.getSettings().setJavaScriptEnabled(true);
		contentWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		contentWebView.getSettings().setDomStorageEnabled(true);  
		contentWebView.clearCache(true);
		contentWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		contentWebView.getSettings().setDomStorageEnabled(true);
		String cacheDirPath = getCacheDir().getAbsolutePath();
		contentWebView.getSettings().setAppCachePath(cacheDirPath);
		
		String databasePath = getDir("database",
				Context.MODE_PRIVATE).getPath();
		contentWebView.getSettings().setDatabasePath(databasePath);
		
		contentWebView.getSettings().setAllowFileAccess(true);
		contentWebView.getSettings().setAppCacheEnabled(true);
		contentWebView.clearCache(true);
		contentWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Bridge calls are dispatched only when isOwnPage accepts the URL of the page now
				// shown. Other URLs without "bridge:" load in this same WebView, while bridge URLs
				// return true so the WebView never navigates to them.
				if (isOwnPage(view.getUrl())) {
					dispatchBridgeCall(url);// 这里解析跳转
				}
				if (!url.contains("bridge:")) {
					view.loadUrl(url);
					return false;
				} else {
					return true;
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

			}

		});
		contentWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {

			}

		});

	}

	/**
	 * 判断js的标识
	 * 
	 * @param js
	 * @return
	 */
	protected int toActionCode(String js) {
		// Exact, case-sensitive name matches; unknown names give 0. Names map to 1–11 and 13–29,
		// but dispatchBridgeCall only acts on 1 to 7.
		int jsNum = 0;
		if (js.equals("getUserInfo")) {
			jsNum = 1;
		} else if (js.equals("showImages")) {
			jsNum = 2;
		} else if (js.equals("threadView")) {
			jsNum = 3;
		} else if (js.equals("openPage")) {
			jsNum = 4;
		} else if (js.equals("setting")) {
			jsNum = 5;
		} else if (js.equals("setAvatar")) {// 修改头像
			jsNum = 6;
		

		} else if (js.equals("getVillageId")) {// 获取行政村标识	

			jsNum = 7;
		} else if (js.equals("StartLocationService")) {// 打开gps

			jsNum = 8;
		} else if (js.equals("StopLocationService")) {// 关闭gps

			jsNum = 9;
		} else if (js.equals("ScanningQRcode")) {// 打开二维码识别器

			jsNum = 10;
		} else if (js.equals("SqlLite")) {// 数据库操作
			
			jsNum = 11;
		} else if (js.equals("Video")) {// 视频识别

			jsNum = 13;
		
			
		} else if (js.equals("Yyq_Near")) {// 获取本地百姓网

			jsNum = 14;
		} else if (js.equals("Signature")) {// 获取网站签名

			jsNum = 15;
		} else if (js.equals("GetMapLonLat")) {// 获取地图经纬度

			jsNum = 16;
		} else if (js.equals("Navigation")) {// 导航到

			jsNum = 17;
		} else if (js.equals("SeleceCity")) {// 获取城市列表

			jsNum = 18;
		} else if (js.equals("GoPage")) {// 导航到页面

			jsNum = 19;
		} else if (js.equals("ShowMess")) {// 弹出提示框

			jsNum = 20;
		} else if (js.equals("AddPhone")) {// 添加联系人

			jsNum = 21;
		} else if (js.equals("ShowMap")) {// 调用地图
			
			jsNum = 22;
		} else if (js.equals("Share")) {// 分享
				
			jsNum = 23;
		} else if (js.equals("UpdateSoftware")) {// 软更新
				
			jsNum = 24;
		}else if (js.equals("Version")) {// 获取版本号	
			
			jsNum = 25;
		}else if (js.equals("Yyq_Bbs")) {// 获取本地论坛		
			
			jsNum = 26;
		}else if (js.equals("Weather")) {// 获取天气	
			
			jsNum = 27;
		}else if (js.equals("Progress")) {// 设置进度条	
			
			jsNum = 28;
		}else if (js.equals("GetCity")) {
			
			jsNum = 29;
		}
		 
		return jsNum;
	}

	/**
	 * 和js交互
	 * 
	 * @param functionName
	 *            函数名
	 * @param requestId
	 *            唯一ID
	 * @param data
	 *            值
	 */
	public void bridgeCallback(String functionName, String requestId, Object data) {
		// Each argument is single-quoted and escaped by jsLiteral, so quotes or symbols in a value
		// cannot end the JavaScript string early.
		contentWebView.loadUrl("javascript:bridgeCallbackFunc('" + jsLiteral(functionName)
				+ "','" + jsLiteral(requestId) + "','" + jsLiteral(data) + "')");
	}

	/**
	 * 转义为js字符串内容
	 */
	private static String jsLiteral(Object value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				sb.append(String.format(Locale.US, "\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}


	
	@Override
	public void onResume() {
		super.onResume();
		// When getWritep() is "0" on returning here, the page gets a callback with an empty
		// function name and the last requestId. That requestId is the text null if no request has
		// arrived yet.
		if (DemoApplication.getInstance().getWritep().equals("0")) {
			bridgeCallback("", requestId, "");
		}
	}
	@Override
	public void onClick(View v) {
		finish();
	}
}
