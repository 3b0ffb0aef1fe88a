/*
 * Handles an incoming-call broadcast once the user is logged in. It looks up the caller's nickname
 * and avatar in a JSON friend list cached in shared preferences, then opens the video or voice
 * call screen. Name and avatar are reset on each broadcast, so a failed lookup leaves them null.
 */
package com.easemob.chatuidemo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chatuidemo.activity.VideoCallActivity;
import com.easemob.chatuidemo.activity.VoiceCallActivity;
import com.easemob.util.EMLog;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 电话广播接收者
 * 
 */
public class CallReceiver extends BroadcastReceiver {
	private SharedPreferences sp;
	private String name, avatar;

	@Override
	public void onReceive(Context context, Intent intent) {
		// When not logged in, the call is ignored and no screen opens.
		if (!DemoHXSDKHelper.getInstance().isLogined()) {
			return;
		}
		sp = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		String data = sp.getString("data2", "");
		String from = intent.getStringExtra("from");
		name = null;
		avatar = null;
		try {
			// Empty or malformed cached data throws here; the catch below leaves name and avatar
			// null.
			JSONArray friends = new JSONArray(data);
			for (int i = 0; i < friends.length(); i++) {
				// There is no break, so if several entries share the caller id, the last one wins.
				if (from.equals(friends.getJSONObject(i).getString("im_username"))) {
					name = friends.getJSONObject(i).getString("nickname");
					avatar = friends.getJSONObject(i).getString("avatar");
					
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String type = intent.getStringExtra("type");
		if ("video".equals(type)) { // 视频通话
			context.startActivity(new Intent(context, VideoCallActivity.class).putExtra("username", from)
					.putExtra("isComingCall", true)
					.putExtra("name", name)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

		} else { // 音频通话
			context.startActivity(new Intent(context, VoiceCallActivity.class).putExtra("username", from).putExtra("isComingCall", true).putExtra("bitmap", avatar).putExtra("name", name)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}

		EMLog.d("CallReceiver", "app received a incoming call");
	}
}
