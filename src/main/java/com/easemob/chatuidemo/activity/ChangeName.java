/*
 * Lets the user change their nickname. The field is prefilled from the "nickname" extra, and the
 * save button posts authcode, the trimmed nickname and village_id 1. changeNicknameCallBack
 * handles the reply: on success it stores the returned user data under data1 and write as 0, then
 * closes the screen; an error reply or a network failure is shown as a toast.
 */
package com.easemob.chatuidemo.activity;

import com.easemob.chatuidemo.R;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.easemob.chatuidemo.DemoApplication;
import com.easemob.chatuidemo.utils.MyHttpUtils;
import com.easemob.chatuidemo.video.util.ToastUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeName extends BaseActivity1 implements OnClickListener{
	private Button bt_save,bt_cancle;
	/**
	 * These hide BaseActivity1's sp and edit and are set after init. That order works because they
	 * are first read when save is clicked.
	 */
	private SharedPreferences sp;
	private Editor edit;

	private EditText et_changename;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_name);
		init();
		sp = getSharedPreferences("preferences", MODE_PRIVATE);
		edit = sp.edit();
	}
	
	private void init() {
		String nickname = getIntent().getStringExtra("nickname");
		bt_save= (Button) findViewById(R.id.bt_save);
		et_changename = (EditText) findViewById(R.id.et_changename);
		et_changename.setText(nickname);
		bt_save.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_save:
			changeNickname();
			break;
		}

	}
	private void changeNickname() {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("authcode", sp.getString("authcode", "")));
			nameValuePairs.add(new BasicNameValuePair("nickname", et_changename.getText().toString().trim()));
			nameValuePairs.add(new BasicNameValuePair("village_id", "1"));
				MyHttpUtils.getInstance().post(this,
		nameValuePairs, changeNicknameCallBack, "http://api.example/Api/user/change_nickname");
			
	}

	private RequestCallBack<Object> changeNicknameCallBack = new RequestCallBack<Object>() {

		@Override
		public void onSuccess(ResponseInfo<Object> responseInfo) {
			// Runs for every HTTP success before the body is parsed, so the uid is set to 0 even
			// when the reply holds an error.
			DemoApplication.getInstance().setUid("0");
			String resultString = (String) responseInfo.result;
			
			JSONObject jsonObjResult;
			try {
				jsonObjResult = new JSONObject(resultString);
				// error is checked first, so a reply carrying both keys only shows the message.
				if (jsonObjResult.has("error")) {
					JSONObject mess = jsonObjResult
							.getJSONObject("error");
					ToastUtil.show(ChangeName.this, mess.getString("message"));
				}
				else if (jsonObjResult.has("success")) {
					JSONObject mess = jsonObjResult
							.getJSONObject("success");
					edit.putString("write", "0");
					edit.putString("data1", mess.getString("data"));
					// commit writes synchronously, so the new data1 that BaseFragment hands to
					// pages on getUserInfo is stored before the screen closes.
					edit.commit();
					ToastUtil.show(ChangeName.this, "修改成功");
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// msg comes from the HTTP layer. Nothing is retried, and the edited text stays in the
			// field.
			Toast.makeText(ChangeName.this, msg, Toast.LENGTH_SHORT).show();
		}
	};
}
