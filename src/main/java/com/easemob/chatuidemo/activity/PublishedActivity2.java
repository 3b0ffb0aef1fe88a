/*
 * Hosts a web page for publishing a thread and answers it through a URL bridge. The page navigates
 * to bridge URLs, the WebViewClient passes them to handleBridgeUrl, and that method reads an
 * action name and a URL-encoded JSON body, then either replies to the page or starts another
 * activity. Replies go back through bridgeCallback, which calls bridgeCallbackFunc in the page
 * with escaped arguments. The last parsed requestId is kept in a field and reused when a photo
 * arrives later in onActivityResult, so each photo reply is tagged with the most recent request.
 * Photos come from the camera, through the file path recorded by createImageFile, or from the
 * album picker, and are sent as base64 data URIs.
 */
package com.easemob.chatuidemo.activity;

import com.easemob.chatuidemo.R;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.easemob.EMCallBack;
import com.easemob.chatuidemo.DemoApplication;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chatuidemo.photo.Item;
import com.easemob.chatuidemo.photo.PhotoAlbumActivity;
import com.easemob.chatuidemo.video.util.Base64Util;
import com.easemob.chatuidemo.video.util.PictureUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishedActivity2 extends BaseActivity1 {

	public static final String TAG = "PublishedActivity2";

	ValueCallback<Uri> mUploadMessage;// 表单的数据信息
	private WebView mWebView;
	private String requestJson;
	private Handler handler;
	/**
	 * Set by each parsed bridge request and read again in onActivityResult, so a photo reply
	 * carries whichever request id was parsed last; it stays null until a request is parsed.
	 */
	private String requestId;
	private int actionCode;
	private final static int CAMERA_SUCCESS = 200;
	private final static int PHOTO_SUCCESS = 1;
	/**
	 * Written by createImageFile just before the camera starts; the camera writes the picture to
	 * this file, so the CAMERA_SUCCESS result reads the path back from here.
	 */
	private String mCurrentPhotoPath;
	private Bitmap myBitmap;
	private String sbitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publishe1);

		initView();

	}

	private void initView() {
		String id = getIntent().getStringExtra("id");
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.getSettings().setDomStorageEnabled(true);
		String appCachePath = getCacheDir().getAbsolutePath();
		mWebView.getSettings().setAppCachePath(appCachePath);
		// Web database storage goes into the app's private "database" directory.
		String dir = this.getDir("database", Context.MODE_PRIVATE).getPath();
		mWebView.getSettings().setDatabasePath(dir);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setAppCacheEnabled(true);
		// Passing true also clears cached files on disk, so the page and its resources are fetched
		// again each time this screen is created.
		mWebView.clearCache(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.setWebChromeClient(new MyWebChromeClient());
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The check uses the page already shown, view.getUrl(), and not the target url, so
				// bridge requests are acted on only while isOwnPage accepts the current page.
				if (isOwnPage(view.getUrl())) {
					handleBridgeUrl(url);
				}
				boolean result = false;

				// A URL containing bridge: is consumed and true is returned, so the WebView stays
				// on the page; any other URL is loaded into this same WebView and false is
				// returned.
				if (url.contains("bridge:")) {
					result = true;
				} else {
					view.loadUrl(url);
				}
				return result;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// A tel: link fails to load in a WebView, so it is handed to the dialer with
				// ACTION_DIAL, which opens the dialer without placing the call.
				if (failingUrl.startsWith("tel:")) {
					Uri uri = Uri.parse(failingUrl);
					Intent it = new Intent(Intent.ACTION_DIAL, uri);
					startActivity(it);
				}
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

		});
		mWebView.loadUrl("http://oc.example/App/html/publish_thread.html?cid="+id);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView history; with no history left, back closes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
			}
			return super.onKeyDown(keyCode, event);
		}
	}

	private void handleBridgeUrl(String url) {
		try {
			if (url.contains("bridge")) {

				url = url.replace("\n", "");
				String action = url.substring(9, url.indexOf("?")).trim();
				actionCode = toActionCode(action);
				// Everything after the first ? is the URL-encoded JSON body.
				String encodedJson = url.substring(url.indexOf("?") + 1, url.length());
				try {
					requestJson = URLDecoder.decode(encodedJson, "UTF-8");
					JSONObject js = new JSONObject(requestJson);
					// Every request must carry requestId; without it getString throws
					// JSONException, the trace is printed and no action runs.
					requestId = js.getString("requestId");
						Intent intent = new Intent();
						switch (actionCode) {
						case 1:// getUserInfo返回用户基本信息

							// Replies with the text stored under data1 in sp, or an empty string
							// if nothing is stored.
							String user = sp.getString("data1", "");
							bridgeCallback("getUserInfo", requestId, user);
							break;

						case 2:
							// The first image decides the viewer: a .gif opens only that one in
							// ShowGif, otherwise all URLs and the index go to ShowPicture. An
							// empty array makes get(0) throw JSONException.
							JSONArray j = js.getJSONArray("images");
							String[] Url = new String[j.length()];
							String ul = (String) j.get(0);
							if (ul.contains(".gif")) {
								intent.setClass(PublishedActivity2.this,
										ShowGif.class);
								intent.putExtra("url", ul);
								startActivity(intent);
							} else {
								for (int i = 0; i < j.length(); i++) {
									Url[i] = (String) j.get(i);
								}
								String index = js.getString("index");
								intent.setClass(PublishedActivity2.this,
										ShowPicture.class);
								Bundle bundle_path = new Bundle();
								bundle_path.putSerializable("DATA", Url);
								intent.putExtras(bundle_path);
								intent.putExtra("index", index);
								startActivity(intent);
							}
							break;
						case 3:
							String url1 = js.getString("url");
							String id = js.getString("id");
							intent.setClass(PublishedActivity2.this,
									SendIdea.class);
							intent.putExtra("url", url1);
							intent.putExtra("id", id);
							startActivity(intent);
							break;
						case 4: // 显示分类
							intent.setClass(PublishedActivity2.this,
									Category2.class);
							String url2 = js.getString("url");
							// id, name and type are optional, and type is passed only when id is
							// also present. The if without braces guards only the miss extra, so
							// name is always passed once present.
							if (js.has("id")) {
								String id1 = js.getString("id");
								intent.putExtra("id", id1);
							}
							if(js.has("name")){
							String name = js.getString("name");
							if ("详细资料".equals(name))
								intent.putExtra("miss", "1");
								intent.putExtra("name", name);}
							if (js.has("type") && js.has("id")) {
								String type = js.getString("type");
								intent.putExtra("type", type);
							}
							intent.putExtra("url", url2);
							startActivity(intent);
							break;
						case 5:
							intent.setClass(PublishedActivity2.this,
									PublishedActivity2.class);
							// Opens a new instance of this activity with request code 1, the same
							// value as PHOTO_SUCCESS. The new instance gets no id extra.
							startActivityForResult(intent, 1);
							break;
						case 6:
							// Always answers with the fixed value "1".
							bridgeCallback("getVillageId", requestId, "1");
							break;
						case 7://切换账号
							// Logs out of the chat SDK. On success the UI thread closes this
							// screen, clears the saved authcode, closes the application and opens
							// the login screen. An error only posts an empty runnable.
							DemoHXSDKHelper.getInstance().logout(true,
									new EMCallBack() {
										@Override
										public void onSuccess() {

											runOnUiThread(new Runnable() {
												public void run() {
													finish();
													edit.putString("authcode",
															"");
													edit.commit();
													DemoApplication
															.getInstance()
															.closeApplication();
													Intent i = new Intent(
															PublishedActivity2.this,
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
						case 8:
							String url8 = js.getString("url");
							// Opens the given URL in ShowGif without checking its type.
							Intent i = new Intent(this,
									ShowGif.class);
							i.putExtra("url", url8);
							startActivity(i);
							break;
						case 10:// 退出登录
							// Sets the uid to "0" and closes the screen without calling the chat
							// SDK logout.
							DemoApplication.getInstance().setUid("0");
							finish();
							break;
						case 11:// 返回上一页
							finish();
							break;
						case 13: // 发表图片
							// Only opens the chooser; the photo arrives later through
							// onActivityResult and is tagged with the requestId held at that time.
							addpic();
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
		} catch (Exception e) {
		}
	}

	/**
	 * Each argument is escaped and wrapped in single quotes. String.valueOf turns value into text,
	 * so a null value is sent as null.
	 */
	public void bridgeCallback(String method, String callbackId, Object value) {
		mWebView.loadUrl("javascript:bridgeCallbackFunc('" + escapeJs(method) + "','"
				+ escapeJs(callbackId) + "','" + escapeJs(value) + "')");
	}

	// Escapes a value for use inside a single-quoted JavaScript string
	private static String escapeJs(Object value) {
		// Backslashes are escaped first; otherwise the backslashes added for quotes would be
		// doubled again. Example: it's becomes it\'s.
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}

	protected void addpic() {
		// Item 0 starts the camera; item 1 opens the album with pic set to "1" and request code
		// 22. Cancel only dismisses the dialog.
		new AlertDialog.Builder(this).setItems(
				new String[] { "拍照", "从手机相册选择" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {

						switch (which) {
						case 0:
							// 拍照
							takePhoto();
							break;
						case 1:
							// 从相册选择
							Intent i = new Intent();
							i.setClass(PublishedActivity2.this,
									PhotoAlbumActivity.class);
							i.putExtra("pic", "1");
							startActivityForResult(i, 22);
							break;
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();// 显示
	}

	private void takePhoto() {
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			// EXTRA_OUTPUT tells the camera to write the full image to the file. If creating the
			// file throws IOException, the camera is not started.
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(createImageFile()));
			startActivityForResult(takePictureIntent, CAMERA_SUCCESS);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("SimpleDateFormat")
	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		// The timestamp has one-second resolution, so two photos taken in the same second get the
		// same name.
		String imageFileName = "sheqing_" + timeStamp + ".png";
		File image = new File(PictureUtil.getAlbumDir(), imageFileName);
		mCurrentPhotoPath = image.getAbsolutePath();
		return image;
	}

	private class MyWebChromeClient extends WebChromeClient {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; a cancelled camera or picker is ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTO_SUCCESS:
				try {
					Bundle extras = data.getExtras();
					Bitmap bitmap = (Bitmap) extras.get("data");

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case 2:
				try {

					// 照片的原始资源地址
					Uri originalUri = data.getData();
					// 使用ContentProvider通过URI获取原始图片
					Cursor cursor = getContentResolver().query(originalUri,
							null, null, null, null);
					cursor.moveToFirst();
					String imagePath = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.DATA));


				}

				catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case CAMERA_SUCCESS:// 拍照
				// 获取并且压缩 照相图片
				myBitmap = PictureUtil.getSmallBitmap(mCurrentPhotoPath);
				// Line breaks in the Base64 text are removed so the data URI stays one line inside
				// the JavaScript call.
				sbitmap = Base64Util.getBitmapStrBase64(myBitmap).replace("\n", "");
				this.bridgeCallback("selectPhoto", requestId, "data:image/jpg;base64,"
						+ sbitmap);
				break;
			case 22:
				if (data != null) {
					// The album returns its selection under fileNames, and each photo goes back in
					// its own callback with the same requestId.
					ArrayList<Item> list = data
							.getParcelableArrayListExtra("fileNames");
					Log.e("test", "被选中的照片" + list.toString());
					if (list != null) {
						for (int i = 0; i < list.size(); i++) {
							String path = list.get(i).getPhotoPath();
							
							Options opt = new Options();
							// The first decode is full size and gives the dimensions that choose
							// the sample size below.
							opt.inSampleSize = 1;
							myBitmap = BitmapFactory.decodeFile(path,
									opt);
							int height=myBitmap.getHeight();
							int width = myBitmap.getWidth();
							// The sample size follows the first branch that matches. Height 600
							// and width 800 match the first test and keep size 1. Height 800 and
							// width 1200 match the second and decode at 1/3, about 267x400. Height
							// 2000 and width 1800 decode at 1/8. Other sizes, such as 1200x1200,
							// keep the full-size decode.
							if((height > 300 && height < 700 )|| (width > 300 && width < 700)){
								Options opt1 = new Options();
								opt1.inSampleSize = 1;
								myBitmap = BitmapFactory.decodeFile(path,
										opt1);
								}
							else if((height >700 && height <1000 )|| (width >700 && width < 1000)){
								Options opt1 = new Options();
								opt1.inSampleSize = 3;
								myBitmap = BitmapFactory.decodeFile(path,
										opt1);
							}else if(height >1500 || width >1500 ){
								Options opt1 = new Options();
								opt1.inSampleSize = 8;
								myBitmap = BitmapFactory.decodeFile(path,
										opt1);
							}

							// Each photo is encoded and sent as soon as it is decoded, so the page
							// gets one selectPhoto callback per picture.
							sbitmap = Base64Util.getBitmapStrBase64(myBitmap).replace("\n", "");
							this.bridgeCallback("selectPhoto", requestId, "data:image/jpg;base64,"
									+ sbitmap);
						}
					}
				}
				break;
			}
		}
	}
}
