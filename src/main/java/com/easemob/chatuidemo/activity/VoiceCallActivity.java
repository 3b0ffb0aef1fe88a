/*
 * Call screen that shows the "name" extra as the caller and falls back to the "username" extra
 * when no name was passed.
 */
package com.easemob.chatuidemo.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.easemob.chatuidemo.R;

/**
 * 来电页面：显示来电人的昵称，没有昵称时显示用户名
 */
public class VoiceCallActivity extends BaseActivity1 {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call);
		String name = getIntent().getStringExtra("name");
		((TextView) findViewById(R.id.tv_nick)).setText(name != null ? name : getIntent().getStringExtra("username"));
	}
}
