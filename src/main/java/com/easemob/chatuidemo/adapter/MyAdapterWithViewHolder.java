/*
 * List adapter over zhaomulist items that renders each row as a plain padded TextView holding the
 * item's getTa_name text. setTypeList swaps in a whole new list and refreshes the view.
 */
package com.easemob.chatuidemo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.easemob.chatuidemo.domain.zhaomulist;

import java.util.ArrayList;
import java.util.List;

/**
 * 分期、楼栋、房间列表，每行显示名称
 */
public class MyAdapterWithViewHolder extends BaseAdapter {
	private Context context;
	private List<zhaomulist> typeList = new ArrayList<zhaomulist>();

	public MyAdapterWithViewHolder(Context context) {
		this.context = context;
	}

	public void setTypeList(List<zhaomulist> typeList) {
		// Keeps the caller's list object itself, so later changes to it appear after the next
		// refresh; passing null makes getCount throw.
		this.typeList = typeList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return typeList.size();
	}

	@Override
	public Object getItem(int position) {
		return typeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row only when it is a TextView; otherwise a new one is built.
		TextView name = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		name.setText(typeList.get(position).getTa_name());
		name.setPadding(24, 24, 24, 24);
		return name;
	}
}
