/*
 * Reads received friend requests from the new_friends_msgs table through DbOpenHelper, whose
 * create statement uses the column constants declared here. Each row becomes an InviteMessage with
 * sender, reason and time filled in; nickname and avatar stay unset.
 */
package com.easemob.chatuidemo.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.easemob.chatuidemo.domain.InviteMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 收到的好友申请
 */
public class InviteMessgeDao {
	public static final String TABLE_NAME = "new_friends_msgs";
	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_FROM = "username";
	public static final String COLUMN_NAME_REASON = "reason";
	public static final String COLUMN_NAME_TIME = "time";

	private DbOpenHelper dbHelper;

	public InviteMessgeDao(Context context) {
		dbHelper = new DbOpenHelper(context);
	}

	/** 所有收到的好友申请，新的在前 */
	public List<InviteMessage> getMessagesList() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<InviteMessage> msgs = new ArrayList<InviteMessage>();
		// Sorting by id descending puts the most recently inserted row first; an empty table
		// yields an empty list.
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, COLUMN_NAME_ID + " DESC");
		while (cursor.moveToNext()) {
			InviteMessage msg = new InviteMessage();
			// Column indexes are looked up by name for each row, and time is read as a long.
			msg.setFrom(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_FROM)));
			msg.setReason(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_REASON)));
			msg.setTime(cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_TIME)));
			msgs.add(msg);
		}
		cursor.close();
		return msgs;
	}
}
