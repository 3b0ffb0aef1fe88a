/*
 * Shown when ApplyFailed's verification request succeeds. The bt_iden button is bound to this
 * activity as its click listener, and a click starts MainActivity while this activity itself never
 * calls finish().
 */
package com.easemob.chatuidemo.activity;

import com.easemob.chatuidemo.R;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

public class ApplySuccess extends BaseActivity1 implements OnClickListener{
private Button bt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_applysuccess);
		bt = (Button) findViewById(R.id.bt_iden);
		bt.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_iden:
			Intent i = new Intent(ApplySuccess.this, MainActivity.class);
			startActivity(i);
			break;
		}
	}
}
