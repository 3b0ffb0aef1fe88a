/*
 * Confirmation screen whose one button opens MainActivity and closes this screen.
 */
package com.easemob.chatuidemo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.easemob.chatuidemo.R;

public class RenzhengSuccess extends BaseActivity1 implements View.OnClickListener{
	
private Button bt;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_renzhengsuccess);
		bt = (Button) findViewById(R.id.in);
		bt.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.in:
			Intent i = new Intent(RenzhengSuccess.this,MainActivity.class);
			startActivity(i);
			// Closing here stops the back button from returning to this confirmation.
			finish();
			break;
		default:
			break;
		}
	}

}
