/*
 * Hosts the "我" (me) tab as a WebView page and lets that page call native code through "bridge:"
 * URLs. onActivityCreated sets up preferences and the title bar before init configures the WebView
 * and loads the user page, so sp and edit exist before any bridge call or onResume uses them. When
 * the page is accepted by BaseActivity1.isOwnPage, its navigations are routed to handleBridgeUrl.
 * That method turns the action name into a number with toActionCode and either replies to the page
 * through bridgeCallback or starts another activity. onResume pushes cached user data back into
 * the page whenever the "write" flag has been set to "0".
 */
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我类
 *
 */
public  class PersonalCenterFragment extends Fragment implements OnClickListener{
	private WebView contentWebView = null;
	private ImageView titleBackIcon;
	private String requestId;
	private SharedPreferences sp;
	private SharedPreferences.Editor edit;
	private String requestJson;
	private ProgressDialog progressDialog = null;
	private TextView titleText;
	private int actionCode;
	@Override
	@SuppressLint("NewApi")
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// sp and edit are read later by handleBridgeUrl and onResume, so this must run before
		// either of them.
		sp = getActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE);
		edit = sp.edit();
		titleText=(TextView) getView().findViewById(R.id.tv);
		titleBackIcon=(ImageView) getView().findViewById(R.id.iv_back_biaoti);
		// The back arrow is hidden because this fragment is a top-level tab.
		titleBackIcon.setVisibility(View.GONE);
		titleText.setText("我");
		init();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_personalcenter, container,
				false);
	}

	@Override
	public void onClick(View view) {

	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.FROYO)
	private void init() {

		contentWebView = (WebView) getView().findViewById(R.id.webview);
		contentWebView.getSettings().setJavaScriptEnabled(true);
		contentWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		contentWebView.getSettings()
				.setJavaScriptCanOpenWindowsAutomatically(true);
		contentWebView.getSettings().setDomStorageEnabled(true);
		String appCachePath = getActivity().getCacheDir().getAbsolutePath();
		contentWebView.getSettings().setAppCachePath(appCachePath);
		String dir = getActivity()
				.getDir("database", Context.MODE_PRIVATE).getPath();
		contentWebView.getSettings().setDatabasePath(dir);
		contentWebView.getSettings().setAllowFileAccess(true);
		contentWebView.getSettings().setAppCacheEnabled(true);
		// Clears the cache, including disk files, every time the view is set up, so each launch
		// fetches the page fresh.
		contentWebView.clearCache(true);
		contentWebView.setHorizontalScrollBarEnabled(false);// 水平不显示
		contentWebView.setVerticalScrollBarEnabled(false); //垂直不显示
		contentWebView.setWebViewClient(new WebViewClient() {

					@Override
					public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {

						// A "tel:" link cannot load inside the WebView, so it opens the dialer
						// with that number and steps back. Any other failure shows the bundled
						// error page instead.
						if (failingUrl.startsWith("tel:")) {
							Uri uri = Uri.parse(failingUrl);
							Intent it = new Intent(Intent.ACTION_DIAL, uri);
							startActivity(it);
							contentWebView.goBack();
						} else {
							contentWebView
									.loadUrl("file:///android_asset/error01.html");
						}

						super.onReceivedError(view, errorCode, description,
								failingUrl);

					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						// The check uses the page currently shown (view.getUrl()), not the target
						// URL. Bridge calls are therefore acted on only from pages that isOwnPage
						// accepts.
						if (BaseActivity1.isOwnPage(view.getUrl())) {
							handleBridgeUrl(url);
						}
						// Ordinary URLs are loaded in this same WebView. Bridge URLs return true,
						// so the WebView itself does not try to navigate to them.
						if (!url.contains("bridge:")) {
							view.loadUrl(url);
							return false;
						}
						return true;
					}
				});

		contentWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
			}
		});

		contentWebView
				.loadUrl("http://app.example/App/html/user.html?");
	}
	/**
	 * Maps a bridge action name to a number with a case-sensitive exact match, returning 0 for any
	 * unknown name. No name maps to 12, and handleBridgeUrl here acts only on codes 1 to 7, so
	 * every other code reaches its default branch.
	 */
	private int toActionCode(String action){
		int i = 0;
		if(action.equals("getUserInfo")){
			i=1;
		}else if (action.equals("showImages")) {
			i=2;
		}else if (action.equals("threadView")) {
			i=3;
		}else if (action.equals("openPage")) {
			i=4;
		}else if (action.equals("setting")) {
			i=5;
		}else if (action.equals("setAvatar")) {
			i=6;
		}else if (action.equals("getVillageId")) {
			i=7;
		}else if (action.equals("StartLocationService")) {
			i=8;
		}else if (action.equals("StopLocationService")) {
			i=9;
		}else if (action.equals("ScanningQRcode")) {
			i=10;
		}else if (action.equals("SqlLite")) {
			i=11;
		}else if (action.equals("Video")) {
			i=13;
		}else if (action.equals("Yyq_Near")) {
			i=14;
		}else if (action.equals("Signature")) {
			i=15;
		}else if (action.equals("GetMapLonLat")) {
			i=16;
		}else if (action.equals("Navigation")) {
			i=17;
		}else if (action.equals("SeleceCity")) {
			i=18;
		}else if (action.equals("GoPage")) {
			i=19;
		}else if (action.equals("ShowMess")) {
			i=20;
		}else if (action.equals("AddPhone")) {
			i=21;
		}else if (action.equals("ShowMap")) {
			i=22;
		}else if (action.equals("Share")) {
			i=23;
		}else if (action.equals("UpdateSoftware")) {
			i=24;
		}else if (action.equals("Version")) {
			i=25;
		}else if (action.equals("Yyq_Bbs")) {
			i=26;
		}else if (action.equals("Weather")) {
			i=27;
		}else if (action.equals("Progress")) {
			i=28;
		}else if (action.equals("GetCity")) {
			i=29;
		}
		return i;
	}
	
	

	private void handleBridgeUrl(String url) {

		if (url.startsWith("bridge:")) {
			// Strips line breaks the page may embed before the URL is sliced.
			url = url.replace("\n", "");
			String action = url.substring(9, url.indexOf("?")).trim();
			actionCode = toActionCode(action);
			// Everything after the first "?" is URL-encoded JSON. It is decoded as UTF-8 before
			// parsing.
			String encodedJson = url.substring(url.indexOf("?") + 1, url.length());
			try {
				requestJson = URLDecoder.decode(encodedJson, "UTF-8");

				JSONObject js = new JSONObject(requestJson);
				// Every action needs a requestId. If it is missing, getString throws and the
				// action is skipped after the error is logged.
				requestId = js.getString("requestId");
				Intent intent = new Intent();
				switch (actionCode) {
				case 1:// 获取用户信息
					// Replies with the user JSON cached under "data1", or an empty string if
					// nothing has been cached.
					String user = sp.getString("data1","");
					bridgeCallback("getUserInfo", requestId,user);
					break;
				case 2:// 查看大图
					// Each element of "images" is cast to String, so a non-string entry throws
					// ClassCastException. The index is passed on as a string.
					JSONArray j = js.getJSONArray("images");
					String[] Url = new String[j.length()];
					for (int i = 0; i < j.length(); i++) {
						Url[i] = (String) j.get(i);

					}
					String index = js.getString("index");
					intent.setClass(this.getActivity(), ShowPicture.class);
					Bundle bundle_path = new Bundle();
					bundle_path.putSerializable("DATA", Url);
					intent.putExtras(bundle_path);
					intent.putExtra("index", index);
					startActivity(intent);
					break;
				case 3:// 跳转到发帖页
					String url1 = js.getString("url");
					String id = js.getString("id");
					intent.setClass(this.getActivity(), SendIdea.class);
					intent.putExtra("url", url1);
					intent.putExtra("id", id);
					startActivity(intent);
					break;
				case 4:// 页面跳转
					String url2 = js.getString("url");
					intent.setClass(this.getActivity(), Category.class);
					intent.putExtra("url", url2);
					if (js.has("name")) {
						String name = js.getString("name");
						intent.putExtra("name", name);
					}
					// Every page opened through openPage gets the extra "miss" set to "1".
					intent.putExtra("miss", "1");

					startActivity(intent);
					break;
				case 5://跳转至setting页
					 intent.setClass(this.getActivity(), SettingActivity.class);
					 startActivity(intent);
					 break;
				case 6://跳转至修改昵称页
					intent.setClass(this.getActivity(), ChangeName.class);
					startActivity(intent);
					break;
				case 7://返回村ID
					// The village id returned to the page is the fixed string "1".
					bridgeCallback("getVillageId", requestId, "1");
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
	 * Calls the page's bridgeCallbackFunc with three JavaScript string arguments. For example,
	 * ("getVillageId", "r7", "1") loads javascript:bridgeCallbackFunc("getVillageId","r7","1").
	 */
	public void bridgeCallback(String functionName, String callbackId, Object value) {
		contentWebView.loadUrl("javascript:bridgeCallbackFunc("
				+ jsString(functionName) + "," + jsString(callbackId) + ","
				+ jsString(value) + ")");
	}
	public void updateUserInfo(Object userInfo){
		// Pushes the user data into the page's updateUserInfo function as a single quoted string.
		contentWebView.loadUrl("javascript:updateUserInfo(" + jsString(userInfo) + ")"); 
	}

	private static String jsString(Object value) {
		// String.valueOf turns null into "null". JSONObject.quote then escapes quotes, backslashes
		// and control characters, so the value becomes a valid JS string literal.
		return JSONObject.quote(String.valueOf(value));
	}

	
	@Override
	public void onResume() {
		super.onResume();
		// The flag is set to "1" and committed before the data is pushed, so each change of
		// "write" to "0" causes exactly one update on the next resume.
		if(sp.getString("write", "").equals("0")){
			edit.putString("write", "1");
			edit.commit();
			String userData = sp.getString("data1", "");
			updateUserInfo(userData);
		}
	}
	
}
