/*
 * Array adapter for friend requests that shows each request's nickname, or the sender's user name
 * when the nickname is null, in a padded TextView.
 */
package com.easemob.chatuidemo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.easemob.chatuidemo.domain.InviteMessage;

import java.util.List;

/**
 * 好友申请列表，每行显示申请人的昵称
 */
public class NewFriendsMsgAdapter extends ArrayAdapter<InviteMessage> {

	public NewFriendsMsgAdapter(Context context, int textViewResourceId, List<InviteMessage> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The layout id passed to the constructor is not used here: rows are built as TextViews,
		// or reused when the recycled view is already one.
		TextView name = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
		InviteMessage msg = getItem(position);
		name.setText(msg.getNickname() != null ? msg.getNickname() : msg.getFrom());
		name.setPadding(24, 24, 24, 24);
		return name;
	}
}
