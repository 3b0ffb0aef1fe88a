/*
 * Collects a real-name verification request (real name, ID card number, a building and room picked
 * in SelectFoward, and an optional ID photo) and posts it with the stored authcode. onClick routes
 * the three controls: the submit button validates and sends, the address field opens the picker,
 * and the photo button offers camera or album. onActivityResult receives every picker by request
 * code and fills myBitmap, buildingId and roomId, which the submit step later reads, so these
 * fields carry state from the pickers to the upload. A success reply opens ApplySuccess and
 * finishes this screen; an error reply shows the server's message.
 */
package com.easemob.chatuidemo.activity;

import com.easemob.chatuidemo.R;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Thumbnails;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chatuidemo.domain.CitySelect;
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

/**
 * 实名认证
 */
public class ApplyFailed extends BaseActivity1 implements OnClickListener {
	/**
	 * et_forward shows the chosen address and opens the picker when tapped, et_shenfen holds the
	 * real name and et_shenfen1 the ID number.
	 */
	private EditText et_forward, et_shenfen,et_shenfen1;
	/**
	 * et_shenfen2 is the photo button; its label reports whether the last image was loaded.
	 */
	private Button bt,et_shenfen2;
	private TextView tv;
	/**
	 * These hide the sp and edit fields of BaseActivity1; both are reassigned here from the same
	 * "preferences" file.
	 */
	private SharedPreferences sp;
	private Editor edit;
	private CustomProgressDialog progressload;
	InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_identify1);

		sp = getSharedPreferences("preferences", MODE_PRIVATE);
		edit = sp.edit();
		bt = (Button) findViewById(R.id.bt_sure);
		tv = (TextView) findViewById(R.id.tv);
		tv.setText("实名认证");
		bt.setOnClickListener(this);

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		et_forward = (EditText) findViewById(R.id.et_forward);
		et_shenfen = (EditText) findViewById(R.id.et_shenfen);
		et_shenfen1 = (EditText) findViewById(R.id.et_shenfen1);
		et_shenfen2 = (Button) findViewById(R.id.et_shenfen2);
		et_shenfen2.setOnClickListener(this);
		et_forward.setOnClickListener(this);
		progressload = CustomProgressDialog.createDialog(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_sure:
			// Submission needs the ID number, name and address text all non-blank after trimming;
			// the photo is optional, and buildingId and roomId are still null if the address
			// picker never returned a result.
			if(!TextUtils.isEmpty(et_shenfen1.getText().toString().trim())&&!TextUtils.isEmpty(et_shenfen.getText().toString().trim())&&!TextUtils.isEmpty(et_forward.getText().toString().trim())){
				progressload.show();
				// Made non-cancelable so the dialog stays up until onSuccess, onFailure or the
				// parse-error branch dismisses it.
				progressload.setCancelable(false);
				final String authCode = sp.getString("authcode", "");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("authcode", authCode));
				params.add(new BasicNameValuePair("building_id", buildingId));
				params.add(new BasicNameValuePair("card_no", et_shenfen1.getText().toString().trim()));
				params.add(new BasicNameValuePair("room_id", roomId));
				params.add(new BasicNameValuePair("village_id", "1"));
				params.add(new BasicNameValuePair("real_name", et_shenfen.getText().toString().trim()));
				if (myBitmap != null) {
					// The photo is sent as Base64 text with newlines stripped, so the field is one
					// unbroken string.
					params.add(new BasicNameValuePair("card_photo", Base64Util.getBitmapStrBase64(myBitmap).replace("\n", "")));
				}
				
				RequestCallBack callBack = new RequestCallBack() {

					@Override
					public void onSuccess(ResponseInfo responseInfo) {
						String resultString = (String) responseInfo.result;
						bt.setEnabled(true);
				
						JSONObject jsonObjResult;
						try {
							jsonObjResult = new JSONObject(resultString);
							progressload.dismiss();
							// The reply is expected to hold either a success or an error object;
							// only the success branch leaves this screen.
							if (jsonObjResult.has("success")) {
								JSONObject mess = jsonObjResult
										.getJSONObject("success");
								Intent i = new Intent(ApplyFailed.this,ApplySuccess.class);
								startActivity(i);
								finish();
							}
							if (jsonObjResult.has("error")) {
								JSONObject mess = jsonObjResult.getJSONObject("error");
								ToastUtil.show(ApplyFailed.this, mess.getString("message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							progressload.dismiss();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A transport failure only closes the progress dialog; the form keeps its
						// content for another attempt.
						progressload.dismiss();
					}
				};
				MyHttpUtils.getInstance().post(ApplyFailed.this, params, callBack,
						"http://api.example/Api/user/auth_apply");
			}else{
				Toast.makeText(ApplyFailed.this, "请填写完整信息", Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.et_forward:
			// The keyboard is hidden first because the address is chosen in SelectFoward, whose
			// result comes back under request code 1.
			imm.hideSoftInputFromWindow(et_forward.getWindowToken(), 0);
			Intent i = new Intent(ApplyFailed.this, SelectFoward.class);
			startActivityForResult(i, 1);
			break;

		case R.id.et_shenfen2:
			addpic();
			break;

		default:
			break;
		}

	}
	
	protected void addpic() {
		
		 // Item 0 launches the camera; item 1 opens PhotoAlbumActivity with request code 3. Each
		 // choice returns through a different case of onActivityResult.
		 new AlertDialog.Builder(this).setItems(new String[] {  "拍照",
				        "从手机相册选择" }, new android.content.DialogInterface.OnClickListener() {
				        	
				        public void onClick(DialogInterface dialog, int which) {
				          switch (which) {
				         
				            case 0:
				              takePhoto();
				              break;
				            case 1: 
				            	Intent intent= new Intent();
						   		intent.setClass(ApplyFailed.this, PhotoAlbumActivity.class);
						   		intent.putExtra("pic", "1");
						   		startActivityForResult(intent,3);
				          }
				        }
				      }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int which) {
				          dialog.dismiss();
				        }
				      }).show();
		
	}

	private String sbitmap;
	private Bitmap myBitmap;
	/**
	 * Only RESULT_OK results are handled, so a cancelled picker leaves myBitmap, buildingId and
	 * roomId as they were. Request codes: 0 camera, 1 address, 2 inline thumbnail, 3 album.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CAMERA_SUCCESS:
				// The camera wrote its image to mCurrentPhotoPath, so the bitmap is read back from
				// that file, not from the result intent.
				myBitmap = PictureUtil.getSmallBitmap(mCurrentPhotoPath);
				if(myBitmap!=null){
					et_shenfen2.setText("上传成功");
				}else{
					et_shenfen2.setText("上传失败");
				}
			break;
			case 1:
			// The picker returns a CitySelect. getLou and getDanyuan fill the visible text, while
			// getQishu and getCentid become the building_id and room_id sent on submit.
			CitySelect house = (CitySelect) data.getSerializableExtra("house");
			et_forward.setText(house.getLou() + "  " + house.getDanyuan());
			buildingId = house.getQishu();
			roomId = house.getCentid();
			break;
			case 2:
				try {
					bitmap = (Bitmap) data.getExtras().get("data");
					int initWidth = bitmap.getWidth();
					int initHeight = bitmap.getHeight();
					Rect src;
					// An image no larger than Width by Height is kept whole; otherwise the
					// top-left 480 by 480 block is taken. For example, 320x240 gives
					// Rect(0,0,320,240) and 640x480 gives Rect(0,0,480,480).
					if (Width >= initWidth && Height >= initHeight) {
						src = new Rect(X, Y, initWidth, initHeight);
					} else {
						src = new Rect(X, Y, Width, Height);
					}
					myBitmap = cropWithCanvas(bitmap,src);
					if(myBitmap!=null){
						et_shenfen2.setText("上传成功");
					}else{
						et_shenfen2.setText("上传失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			break;
			case 3:
				ArrayList<Item> tempFiles=new ArrayList<Item>();
				if (data != null) {
					tempFiles = data.getParcelableArrayListExtra("fileNames");
					Log.e("test", "被选中的照片"+tempFiles.toString());
					if(tempFiles!=null){
						// Every selected item overwrites myBitmap, so after the loop only the last
						// photo is kept for upload and the button label reflects that one.
						for (int i = 0; i < tempFiles.size(); i++) {
							Thumbnails.getThumbnail(getContentResolver(),tempFiles.get(i).getPhotoID(),Thumbnails.MICRO_KIND, null);
							String photoPath=tempFiles.get(i).getPhotoPath();
							myBitmap = PictureUtil.getSmallBitmap(photoPath);
							if(myBitmap!=null){
								et_shenfen2.setText("上传成功");
							}else{
								et_shenfen2.setText("上传失败");
							}
						}
					}
				
				}
			}
		}
	}
	
	/**
	 * Copies the given area of the source into a new RGB_565 bitmap.
	 * 
	 * @param source
	 * @param src
	 *            specifyed rectangle area of source
	 * @return the cropped bitmap
	 */
	public static Bitmap cropWithCanvas(Bitmap source, Rect src) {
		// dst starts at 0,0 with the size of src, so drawBitmap copies the region one to one
		// without scaling, and any alpha is lost in the 565 format. For src (0,0,480,480) the
		// result is a 480x480 bitmap.
		Rect dst = new Rect(0, 0, src.width(), src.height());

		Bitmap cropBitmap = Bitmap.createBitmap(src.width(), src.height(),
				Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(cropBitmap);
		canvas.drawBitmap(source, src, dst, null);

		return cropBitmap;
	}
	
	/**
	 * mCurrentPhotoPath links takePhoto to the CAMERA_SUCCESS result. Width, Height, X and Y bound
	 * the request-code-2 crop, and bitmap holds the uncropped thumbnail.
	 */
	private String mCurrentPhotoPath;
	private int Width = 480;
	private int Height = 480;
	private int X = 0;
	private int Y = 0;
	private Bitmap bitmap = null;
	
	/**
	 * Request code for the camera; it must differ from 1, 2 and 3, which the other pickers use in
	 * onActivityResult.
	 */
	private static final int CAMERA_SUCCESS = 0;


	
	private void takePhoto(){
			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// If the file cannot be created, the camera is not started and no result arrives for
			// this request.
			try {
				File photoFile = createImageFile();
				// With EXTRA_OUTPUT the camera saves the full image to this file instead of
				// returning it in the intent.
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
				startActivityForResult(takePictureIntent,CAMERA_SUCCESS);	
			} catch (IOException e) {
				e.printStackTrace();
			}
	}
	@SuppressLint("SimpleDateFormat")
	private File createImageFile() throws IOException {
		 // Names carry the time only to the second, so two photos taken within the same second get
		 // the same file name.
		 SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
		 String timeStamp = format.format(new Date());
		 String imageFileName = "sheqing_" + timeStamp+".png";
		 File image = new File(PictureUtil.getAlbumDir(),imageFileName);
		 // The path is stored before returning so onActivityResult can find the file once the
		 // camera finishes.
		 mCurrentPhotoPath = image.getAbsolutePath();	
			return image;
	}

	
	
	
	
	/**
	 * Set only by the address picker result; sent as building_id and room_id on submit.
	 */
	private String buildingId;
	private String roomId;
	
}
