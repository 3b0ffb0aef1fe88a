/*
 * Lets a new user pick an avatar, enter a nickname and choose a sex, then posts them to the
 * server. Tapping the avatar opens a chooser. The camera option writes to a file whose path
 * createImageFile stores in mCurrentPhotoPath, and the album option opens PhotoAlbumActivity.
 * onActivityResult decodes whichever image comes back into myBitmap and shows it, and the upload
 * click reads that shared field. onCreate must run before any click, because it creates sp, edit
 * and progressload. After a successful post, a value stored in preferences decides which screen
 * opens next.
 */
package com.easemob.chatuidemo.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chatuidemo.R;
import com.easemob.chatuidemo.photo.Item;
import com.easemob.chatuidemo.photo.PhotoAlbumActivity;
import com.easemob.chatuidemo.utils.MyHttpUtils;
import com.easemob.chatuidemo.video.util.Base64Util;
import com.easemob.chatuidemo.video.util.CustomProgressDialog;
import com.easemob.chatuidemo.video.util.PictureUtil;
import com.easemob.chatuidemo.video.util.ToastUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterUserActivity extends BaseActivity1 implements
		OnClickListener {

	Button bt_upload;
	private ImageView iv_photo;
	private static final int PHOTO_SUCCESS = 1;
	/**
	 * The camera result is read from the file at mCurrentPhotoPath, not from the returned intent,
	 * because takePhoto passes an output file to the camera.
	 */
	private static final int CAMERA_SUCCESS = 200;
	/**
	 * Only the PHOTO_SUCCESS branch uses this, as the uncropped thumbnail taken from the result
	 * extras.
	 */
	private Bitmap bitmap = null;
	/**
	 * Holds the Base64 text of myBitmap with line breaks removed, as sent in the avatar field.
	 */
	private String sbitmap;
	private SharedPreferences sp;
	/**
	 * Editor from sp; the success path writes "data1" and "write" through it and commits.
	 */
	private Editor edit;
	private byte[] mContent;
	private EditText et_nicheng;
	private ImageView iv_back;
	private Button male, female;
	/**
	 * 1 means male and 0 means female, sent as the string "1" or "0"; starting at 1 makes male the
	 * default.
	 */
	public int sex = 1;
	private TextView tv_male, tv_female;

	/**
	 * Wires the back button and both sex buttons to onClick; onCreate calls it after
	 * setContentView so the views exist.
	 */
	private void init() {
		male = (Button) findViewById(R.id.male);
		female = (Button) findViewById(R.id.female);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_male = (TextView) findViewById(R.id.tv_male);
		tv_female = (TextView) findViewById(R.id.tv_female);
		male.setOnClickListener(this);
		female.setOnClickListener(this);
	}


	// 图片缩放方法
	private Bitmap resizeImage(Bitmap bitmap, int w, int h) {

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Each axis is scaled on its own, so aspect ratio is not kept: 960×480 to 480×480 gives
		// scales 0.5 and 1.0.
		float scaleWidth = (float) w / width;
		float scaleHeight = (float) h / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, true);

		return bitmap2;
	}

	/**
	 * The chosen avatar, replaced by every result branch and read by the upload click; null until
	 * an image is decoded.
	 */
	private Bitmap myBitmap;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed pickers leave myBitmap unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTO_SUCCESS:
				// 直接返回bitmap对象
				try {
					bitmap = (Bitmap) data.getExtras().get("data");
					int initWidth = bitmap.getWidth();
					int initHeight = bitmap.getHeight();
					Rect myRect;
					// Images within the 480×480 bounds are copied whole. Larger ones keep only the
					// region from (X, Y) to (Width, Height). For example, 640×480 gives
					// Rect(0,0,480,480), which drops the right 160 columns.
					if ((Width >= initWidth) && (Height >= initHeight)) {
						// 原来的图片大小比
						// 结果图片小，直接切，不缩放
						myRect = new Rect(X, Y, initWidth, initHeight);
					} else {
						// 结果图片小，原来比结果图片大，调用切
						myRect = new Rect(X, Y, Width, Height);
					}
					// Any exception is only logged, so the next line shows whatever myBitmap
					// already held.
					myBitmap = cropWithCanvas(bitmap, myRect);

				} catch (Exception e) {
					e.printStackTrace();
				}
				iv_photo.setImageBitmap(myBitmap);
				break;
			// Reads the file path from the "_data" column of the returned content URI.
			// inSampleSize 2 halves each side, so a 2000×1500 file decodes to 1000×750.
			case 2:
				try {
					ContentResolver resolver = getContentResolver();
					Uri originalUri = data.getData(); // 获得图片的uri
					Cursor cursor = resolver.query(originalUri, null, null,
							null,
							null);
					cursor.moveToFirst();
					String document_id = cursor.getString(cursor
							.getColumnIndex("_data")); // 读取内部存储路径地址
					BitmapFactory.Options options = new BitmapFactory.Options();// 解码配置对象
					options.inSampleSize = 2;
					
					// 根据路径读取出bitmap对象
					myBitmap = BitmapFactory.decodeFile(document_id, options);
					iv_photo.setImageBitmap(myBitmap);

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Album result: each selected item overwrites myBitmap, so only the last one in the
			// list becomes the avatar.
			case 22:
				if (data != null) {
					ArrayList<Item> tempFiles = data
							.getParcelableArrayListExtra("fileNames");
					Log.e("test", "被选中的照片" + tempFiles);
					if (tempFiles != null) {
						for (int i = 0; i < tempFiles.size(); i++) {
							Bitmap map = MediaStore.Images.Thumbnails.getThumbnail(
									this.getContentResolver(), tempFiles.get(i)
											.getPhotoID(), MediaStore.Images.Thumbnails.MICRO_KIND,
									null);

							String path = tempFiles.get(i).getPhotoPath(); // 拿到图片本地地址
							myBitmap = PictureUtil
									.getSmallBitmap(path);
							
							iv_photo.setImageBitmap(myBitmap);

						}
					}

				}
				break;
			case CAMERA_SUCCESS:
				// 通过路径取图片
				myBitmap = PictureUtil.getSmallBitmap(mCurrentPhotoPath);
				iv_photo.setImageBitmap(myBitmap);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Crop bounds used only by the PHOTO_SUCCESS branch: the top-left 480×480 region.
	 */
	private int Width = 480;
	private int Height = 480;
	private int X = 0;
	private int Y = 0;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.male:
			male.setBackgroundResource(R.drawable.icon_man);
			female.setBackgroundResource(R.drawable.icon_woman1);
			tv_male.setTextColor(Color.parseColor("#6b749f"));
			tv_female.setTextColor(Color.parseColor("#000000"));
			sex = 1;
			break;
		case R.id.female:
			male.setBackgroundResource(R.drawable.icon_man1);
			female.setBackgroundResource(R.drawable.icon_woman);
			tv_female.setTextColor(Color.parseColor("#ff0000"));
			tv_male.setTextColor(Color.parseColor("#000000"));
			sex = 0;
			break;
		case R.id.bt_upload:

			// The trimmed nickname must be non-empty; a whitespace-only name is rejected.
			if (TextUtils.isEmpty(et_nicheng.getText().toString().trim())
					|| sex == 3) {
				Toast.makeText(this, "请填写完整信息", Toast.LENGTH_SHORT).show();
			} else {

				// The dialog cannot be dismissed by the user, so every outcome path below
				// dismisses it.
				progressload.show();
				progressload.setCancelable(false);
				if (myBitmap != null) {
					// Newlines are stripped so the Base64 avatar travels as one unbroken field
					// value.
					sbitmap = Base64Util.getBitmapStrBase64(myBitmap).replace("\n","");
					// An empty string is sent when no authcode has been stored.
					String authcode = sp.getString("authcode", "");
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("authcode",
							authcode));
					nameValuePairs.add(new BasicNameValuePair("avatar",
							sbitmap));
					nameValuePairs.add(new BasicNameValuePair("nickname", et_nicheng
							.getText().toString().trim()));
					nameValuePairs.add(new BasicNameValuePair("sex",sex + ""));
					nameValuePairs.add(new BasicNameValuePair("village_id","1"));
					MyHttpUtils.getInstance().post(this, nameValuePairs,
							new RequestCallBack() {
								@Override
								public void onSuccess(ResponseInfo responseInfo) {
									String resultString = (String) responseInfo.result;
									try {
										JSONObject jsonObjResult = new JSONObject(
												resultString);
										progressload.dismiss();
										if (jsonObjResult.has("success")) {
											// null + "" is the string "null". Only that stored
											// text leads to TrueIdentifyActivity. A missing key
											// defaults to "", which goes to MainActivity.
											if (sp.getString(
													"authentication", "")
													.toString().trim()
													.equals(null + "")) {
												String data = jsonObjResult
														.getJSONObject(
																"success")
														.getString("data");
												// Stores the server's success.data under "data1" and
												// sets "write" to "0"; commit writes synchronously
												// before the next screen starts.
												edit.putString("data1",
														data);
												edit.putString("write", "0");
												edit.commit();
												Intent i = new Intent(
														RegisterUserActivity.this,
														TrueIdentifyActivity.class);
												startActivity(i);
												finish();
												// Returning here skips the error check below; the
												// MainActivity branch still falls through to it.
												return;
											} else {
												Intent i = new Intent(
														RegisterUserActivity.this,
														MainActivity.class);
												startActivity(i);
												finish();
											}

										}
										// The server's error message is shown and the screen stays
										// open for another attempt.
										if (jsonObjResult.has("error")) {
											String message = jsonObjResult
													.getJSONObject("error")
													.getString("message");
											ToastUtil.show(
													RegisterUserActivity.this,
													message);
											progressload.dismiss();

										}
									} catch (JSONException e) {
										e.printStackTrace();
										progressload.dismiss();
									}
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									progressload.dismiss();
								}
							}, "http://api.community.example/Api/user/nickname");
				} else {
					// No avatar chosen: the dialog just shown is dismissed again and nothing is
					// sent.
					ToastUtil.show(this, "请选择您的头像");
					progressload.dismiss();
				}

			}
			break;
		default:
			break;
		}
	}
	private CustomProgressDialog progressload;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registeruser);
		bt_upload = (Button) findViewById(R.id.bt_upload);
		bt_upload.setOnClickListener(this);
		iv_photo = (ImageView) findViewById(R.id.iv_photo);
		et_nicheng = (EditText) findViewById(R.id.et_nicheng);
		init();
		// Created once here and reused by every upload attempt.
		progressload = CustomProgressDialog.createDialog(this);
		iv_photo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addpic();
			}
		});
		// Same "preferences" file as other screens use, which is where authcode and authentication
		// are read from.
		sp = getSharedPreferences("preferences", MODE_PRIVATE);
		edit = sp.edit();
	}


	/**
	 * Item 0 starts the camera. Item 1 opens the album with extra "pic" = "1" and request code 22,
	 * which the album branch of onActivityResult handles.
	 */
	protected void addpic() {
		new AlertDialog.Builder(this)
				.setItems(new String[] { "拍照", "从手机相册选择" },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									takePhoto();
									break;
								case 1:
									Intent intent = new Intent();
									intent.setClass(RegisterUserActivity.this,
											PhotoAlbumActivity.class);
									intent.putExtra("pic", "1");
									startActivityForResult(intent, 22);

									break;
								default:
									break;
								}
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Output size equals myRect's size, so the region is copied at 1:1 scale into a new RGB_565
	 * bitmap (no alpha). A 480×480 rect yields a 480×480 bitmap.
	 */
	public static Bitmap cropWithCanvas(Bitmap source, Rect myRect) {
		Rect destRect = new Rect(0, 0, myRect.width(), myRect.height());
		// 截取完成后要显示的位置，我这儿是从0,0开始画
		Bitmap newBitmap = Bitmap.createBitmap(myRect.width(), myRect.height(),
				Bitmap.Config.RGB_565);

		Canvas canvas = new Canvas(newBitmap);

		// 利用Canvas的另外一个drawBitmap方法，将原图的一个区域画到新bitmap的区域上
		// 这样就间接完成了截取和缩放
		canvas.drawBitmap(source, myRect, destRect, null);
		return newBitmap;
	}

	/**
	 * 拍照
	 */
	private void takePhoto() {
		// The output file is created first so its path is known before the camera returns. If
		// createImageFile throws, the error is only logged and the camera is not started.
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			// Create the File where the photo should go

			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(createImageFile()));
			startActivityForResult(takePictureIntent, CAMERA_SUCCESS);
		} catch (IOException ex) {
			// Error occurred while creating the File
			ex.printStackTrace();
		}

	}

	private String mCurrentPhotoPath;

	/**
	 * Builds a path of the form sheqing_yyyyMMdd_HHmmss.png in the album directory without
	 * creating the file. Two photos in the same second get the same name. It also sets
	 * mCurrentPhotoPath, which the CAMERA_SUCCESS branch reads.
	 */
	@SuppressLint("SimpleDateFormat")
	private File createImageFile() throws IOException {
		// Create an image file name
		SimpleDateFormat timeStampFormat = new SimpleDateFormat(
				"yyyyMMdd_HHmmss");
		String timeStamp = timeStampFormat.format(new Date());
		String imageFileName = "sheqing_" + timeStamp + ".png";
		File image = new File(PictureUtil.getAlbumDir(), imageFileName);
		mCurrentPhotoPath = image.getAbsolutePath();
		return image;
	}

}
