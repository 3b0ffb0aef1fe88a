/*
 * Shows the stored friend-invitation messages, adding each sender's nickname and avatar from a
 * server lookup when one succeeds. onCreate loads every message from InviteMessgeDao and, only if
 * there are any, getContact posts the senders' usernames with the saved authcode.
 * nicknamesCallBack then binds the list to NewFriendsMsgAdapter. onFailure binds it without names,
 * and onSuccess binds it after filling in names from the response. The msgs field is shared by the
 * request builder and both callback branches, so it must stay unchanged while the request is in
 * flight.
 */
package com.easemob.chatuidemo.activity;

import com.easemob.chatuidemo.R;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chatuidemo.adapter.NewFriendsMsgAdapter;
import com.easemob.chatuidemo.db.InviteMessgeDao;
import com.easemob.chatuidemo.domain.InviteMessage;
import com.easemob.chatuidemo.domain.User;
import com.easemob.chatuidemo.utils.MyHttpUtils;
import com.easemob.chatuidemo.video.util.ToastUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NewFriendsMsgActivity extends BaseActivity1{
	ArrayList<String> list = new ArrayList<String>();
	private ListView listView;
	private SharedPreferences sp;
	List<InviteMessage> msgs;
	private String nickname;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_friends_msg);
		sp = getSharedPreferences("preferences", MODE_PRIVATE);
		listView = (ListView) findViewById(R.id.list);
		// 获取从表中获取的所有数据(msgs)
		InviteMessgeDao dao = new InviteMessgeDao(this);
		msgs = dao.getMessagesList();
		// With no stored messages, no request is sent and no adapter is ever set, so the ListView
		// stays empty.
		if(msgs.size()!=0){
			getContact();
		}
		// 设置EMContact中未读信息的条数
		Map<String, User> contactList = ((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList();
		// Sets the unread count of the contact-map entry keyed "item_new_friends" to zero once
		// this screen opens.
		User user_new_friends = contactList.get("item_new_friends");
		user_new_friends.setUnreadMsgCount(0);	
	}

	@Override
	public void back(View view) {
		finish();
	}
	private void getContact() {
		//初始化参数列表
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// Falls back to an empty authcode when none has been saved.
		nameValuePairs.add(new BasicNameValuePair("authcode", sp.getString(
				"authcode", "")));
		
		// Adds one repeated "username[]" pair per message, so two invitations from the same sender
		// produce two identical pairs.
		for (int i = 0; i < msgs.size(); i++) {
			nameValuePairs.add(new BasicNameValuePair("username[]",msgs.get(i).getFrom()));
		}
		// The village id is sent as the fixed value "1".
		nameValuePairs.add(new BasicNameValuePair("village_id","1"));
		//调用接口
				MyHttpUtils.getInstance().post(this, nameValuePairs,
						nicknamesCallBack,
						"http://app.example/Api/im/get_user_info");
	}
	
	/**
	 * 返回面拿到好友的昵称
	 */
	private RequestCallBack<Object> nicknamesCallBack = new RequestCallBack<Object>() {
		// On a network failure the list is still shown, with the fields the messages already hold,
		// and the error text is toasted.
		@Override
		public void onFailure(HttpException error, String msg) {
			// 取不到昵称时仍列出申请（显示用户名）
			listView.setAdapter(new NewFriendsMsgAdapter(NewFriendsMsgActivity.this, 1, msgs));
			ToastUtil.show(NewFriendsMsgActivity.this, msg);
		}
		@Override
		public void onSuccess(ResponseInfo<Object> responseInfo) {
			// Assumes the HTTP helper delivers the body as text; the cast fails for any other
			// result type.
			String resultString = (String) responseInfo.result;
			JSONObject jsonObjResult;
			try {
				jsonObjResult = new JSONObject(resultString);
				// A response carrying "error" only toasts its message and sets no adapter.
				if (jsonObjResult.has("error")) {
					JSONObject mess = jsonObjResult
							.getJSONObject("error");
					ToastUtil.show(NewFriendsMsgActivity.this,
							mess.getString("message"));
				} else if (jsonObjResult.has("success")) {
					// success.data is an object keyed by username, e.g.
					// {"alice":{"nickname":"A","avatar":"a.png"}} gives the message from alice
					// nickname A and avatar a.png.
					JSONObject js = jsonObjResult
							.getJSONObject("success").getJSONObject("data");
					for (int i = 0; i < msgs.size(); i++) {
						// Senders absent from data keep their nickname and avatar unchanged.
						if(js.has(msgs.get(i).getFrom())){
							String name = js
									.getJSONObject(msgs.get(i).getFrom()).getString("nickname");
							String avatar = js.getJSONObject(msgs.get(i).getFrom()).getString("avatar");
							msgs.get(i).setNickname(name);
							msgs.get(i).setAvatar(avatar);
						}
					}
					// 设置adapter
					NewFriendsMsgAdapter adapter = new NewFriendsMsgAdapter(NewFriendsMsgActivity.this, 1, msgs);
					listView.setAdapter(adapter);
				}
			} catch (JSONException e) {
				// Malformed JSON is only logged, and the list is left without an adapter.
				e.printStackTrace();
			}
		}
	};
}
