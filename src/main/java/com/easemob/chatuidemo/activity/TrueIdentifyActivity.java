/*
 * Lets the user pick a building and unit, enter an ID card number and submit both with the stored
 * authcode, then opens a failure or success screen depending on the JSON reply. Tapping the
 * location field opens SelectFoward for a result, and onActivityResult fills the field and stores
 * buildingId and roomId for the later submit. On success the returned user_info is saved under
 * "data1", and "write" is set to "0", in the "preferences" file that the Xiaoqu fragments read
 * when they resume.
 */
package com.easemob.chatuidemo.activity;

import com.easemob.chatuidemo.R;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.chatuidemo.domain.CitySelect;
import com.easemob.chatuidemo.utils.MyHttpUtils;
import com.easemob.chatuidemo.video.util.ToastUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TrueIdentifyActivity extends BaseActivity1 implements View.OnClickListener {
	private EditText et_forward, et_center, et_villiage, et_shenfen;
	private TextView tv;
	/**
	 * Request code for the location picker, matched again in onActivityResult.
	 */
	private final int SELECT_FORWARD = 1;
	private SharedPreferences sp;
	private SharedPreferences.Editor edit;
	/**
	 * Set only by onActivityResult, so both stay null until a location has been picked.
	 */
	private String roomId, buildingId;
	private Button bt;
	InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_identify);
		// The same preferences file name is opened by the fragments, which is how the saved user
		// data reaches them.
		sp = this.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		edit = sp.edit();
		et_forward = (EditText) findViewById(R.id.et_forward);
		et_forward.clearFocus();
		et_shenfen = (EditText) findViewById(R.id.et_shenfen);
		bt = (Button) findViewById(R.id.bt_sure);
		bt.setOnClickListener(this);
		// A click on this field opens the picker instead of editing text by hand.
		et_forward.setOnClickListener(this);
		tv = (TextView) findViewById(R.id.tv);
		tv.setText("实名认证");
		imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick leaves the field and both ids as they were.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SELECT_FORWARD:
				// The "house" extra carries a CitySelect: the field shows Lou and Danyuan
				// separated by two spaces, Qishu becomes the building id and Centid the room id.
				CitySelect select = (CitySelect) data.getSerializableExtra("house");
				et_forward.setText(select.getLou() + "  " + select.getDanyuan());
				buildingId = select.getQishu();
				roomId = select.getCentid();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_sure:
			// Both fields must be non-blank after trimming, or a toast asks for complete input and
			// nothing is sent.
			if (!TextUtils.isEmpty(et_forward.getText().toString().trim()) && !TextUtils.isEmpty(et_shenfen.getText().toString().trim())) {
				ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
				// Falls back to an empty string when no authcode has been stored.
				parameters.add(new BasicNameValuePair("authcode", sp.getString("authcode", "")));
				parameters.add(new BasicNameValuePair("building_id", buildingId));
				parameters.add(new BasicNameValuePair("card_no", et_shenfen.getText().toString().trim()));
				parameters.add(new BasicNameValuePair("room_id", roomId));
				// The village id is always sent as "1".
				parameters.add(new BasicNameValuePair("village_id", "1"));
				MyHttpUtils.getInstance().post(TrueIdentifyActivity.this, parameters, new RequestCallBack() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ToastUtil.show(TrueIdentifyActivity.this, arg1);
					}

					@Override
					public void onSuccess(ResponseInfo responseInfo) {
						String result = (String) responseInfo.result;
						try {
							JSONObject jsonObjResult = new JSONObject(result);
							// The "error" and "success" keys are checked independently, so a reply
							// carrying both shows the toast and also navigates.
							if (jsonObjResult.has("error")) {
								JSONObject error = jsonObjResult.getJSONObject("error");
								String message = error.getString("message");
								ToastUtil.show(TrueIdentifyActivity.this, message);
							}
							if (jsonObjResult.has("success")) {
								JSONObject js = jsonObjResult.getJSONObject("success");
								// Only an exact match, after trimming, with the literal failure
								// text opens ApplyFailed; any other success message counts as
								// success.
								if (js.getString("message").trim().equals("认证失败")) {

									Intent i = new Intent(TrueIdentifyActivity.this, ApplyFailed.class);

									startActivity(i);
									finish();
								} else {
									// commit writes before the next screen opens, so the "write"
									// flag of "0" is already in place when the fragments resume.
									String data = js.getJSONObject("data").getString("user_info");
									edit.putString("write", "0");
									edit.putString("data1", data);
									edit.commit();
									Intent i = new Intent(TrueIdentifyActivity.this, RenzhengSuccess.class);

									startActivity(i);
									finish();
								}

							}
						} catch (JSONException e) {
							// A reply that is not valid JSON is only logged, and the user stays on
							// this screen.
							e.printStackTrace();
						}

					}
				}, "http://server.example/Api/user/auth");

			} else {
				ToastUtil.show(this, "请填写完整信息");
			}
			break;
		case R.id.et_forward:
			// Hides the keyboard before the picker opens, because tapping the field may have
			// raised it.
			imm.hideSoftInputFromWindow(et_forward.getWindowToken(), 0);
			Intent toForward = new Intent(TrueIdentifyActivity.this, SelectFoward.class);
			startActivityForResult(toForward, SELECT_FORWARD);
			break;
		default:
			break;
		}

	}

}
