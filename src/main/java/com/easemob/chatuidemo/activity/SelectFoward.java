/*
 * First step of the address picker. It registers itself in ActivityManager under "SelectFoward" so
 * the later steps can set its result and finish it, then fetches the stagings of village "1". An
 * empty list jumps straight to SelectVilliage without a staging id, and an error object shows its
 * message. Otherwise the list is shown, and tapping a staging opens SelectVilliage with that
 * staging's centid. This activity stays open underneath until SelectCenter or a back press
 * finishes it.
 */
package com.easemob.chatuidemo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.easemob.chatuidemo.R;
import com.easemob.chatuidemo.adapter.MyAdapterWithViewHolder;
import com.easemob.chatuidemo.domain.zhaomulist;
import com.easemob.chatuidemo.utils.MyHttpUtils;
import com.easemob.chatuidemo.video.util.JSONUtil;
import com.easemob.chatuidemo.video.util.ToastUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择分期
 */
public class SelectFoward extends BaseActivity1 {
	private Context context;
	private List<zhaomulist> mlist = new ArrayList<zhaomulist>();
	private ListView lv;
	private MyAdapterWithViewHolder stagingAdapter;

	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		sp = getSharedPreferences("preferences", MODE_PRIVATE);
		// This must happen before any later step runs, because SelectVilliage and SelectCenter
		// look this activity up by that name.
		ActivityManager.addActivity(this, "SelectFoward");
		requestStagings();
	}

	private void requestStagings() {
		ArrayList params = new ArrayList();
		params.add(new BasicNameValuePair("authcode", sp.getString(
				"authcode", "")));
		params.add(new BasicNameValuePair("village_id", "1"));
		MyHttpUtils.getInstance().post(SelectFoward.this, params,
				new RequestCallBack() {
					public void onFailure(HttpException error,
							String msg) {
						Toast.makeText(SelectFoward.this, msg, Toast.LENGTH_SHORT)
								.show();
					}

					public void onSuccess(ResponseInfo responseInfo) {
						String response = (String) responseInfo.result;
						try {
							JSONObject json = new JSONObject(response);
							// An empty data array means the village has no stagings, so building
							// selection starts without a staging id.
							if (json.has("success")
									&& json.getJSONObject("success")
											.getString("data").equals("[]")) {
								Intent i = new Intent(SelectFoward.this,
										SelectVilliage.class);
								startActivity(i);
							} else {
								if (json.has("error")) {
									String message = json.getJSONObject("error")
											.getString("message");
									ToastUtil.show(SelectFoward.this, message);
								} else {
									// The screen gets its layout only in this branch; the other
									// branches leave it without content.
									setContentView(R.layout.activity_main3);
									lv = (ListView) findViewById(R.id.stagging_list);
									stagingAdapter = new MyAdapterWithViewHolder(
											context);
									zhaomulist bean = new zhaomulist();
									// If the reply has neither success nor error, this
									// getJSONObject throws and the JSONException is only printed.
									mlist = JSONUtil.getList(json.getJSONObject("success"), "data", bean);
									stagingAdapter.setTypeList(mlist);
									lv.setAdapter(stagingAdapter);
									lv.setOnItemClickListener(new OnItemClickListener() {
										@Override
										public void onItemClick(
												AdapterView<?> arg0, View arg1,
												int arg2, long arg3) {
											Intent i = new Intent(
													SelectFoward.this,
													SelectVilliage.class);
											// The staging's centid becomes staging_id;
											// SelectFoward is not finished, so it stays
											// registered.
											i.putExtra("staging_id", mlist.get(arg2).getCentid());
											startActivity(i);
										}
									});
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, "http://server.example/Api/village/get_staging");
	}
}
