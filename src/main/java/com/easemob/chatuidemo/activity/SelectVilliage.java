/*
 * Second step of the address picker. It fetches the buildings of village "1" for the staging id
 * passed by SelectFoward and lists them. Tapping a building opens SelectCenter with the building's
 * ta_name as house and its centid as houseID, then finishes this screen, so backing out of
 * SelectCenter skips it. Pressing back here also finishes the registered SelectFoward.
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
 * 选择楼栋
 */
public class SelectVilliage extends BaseActivity1 {
	private Context context;
	private List<zhaomulist> mlist = new ArrayList<zhaomulist>();
	private ListView lv;
	private MyAdapterWithViewHolder buildingAdapter;

	private SharedPreferences sp;

	private void requestBuildings() {
		ArrayList params = new ArrayList();
		params.add(new BasicNameValuePair("authcode", sp.getString("authcode",
				"")));
		String staging = getIntent().getStringExtra("staging_id");
		// A missing staging_id extra, as when SelectFoward found no stagings, is sent as "0".
		params.add(new BasicNameValuePair("staging_id", staging == null ? "0" : staging));
		params.add(new BasicNameValuePair("village_id", "1"));
		MyHttpUtils.getInstance().post(this, params, new RequestCallBack() {

			public void onSuccess(ResponseInfo arg0) {
				String jsonString1 = (String) arg0.result;
				try {
					JSONObject jsonObject = new JSONObject(jsonString1);
					// Unlike in SelectCenter, an empty data array here just shows an empty list; a
					// reply without success throws, and the exception is only printed.
					JSONObject jsonObject1 = jsonObject
							.getJSONObject("success");
					zhaomulist bean = new zhaomulist();
					mlist = JSONUtil.getList(jsonObject1, "data", bean);
					buildingAdapter.setTypeList(mlist);
					lv.setAdapter(buildingAdapter);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			public void onFailure(HttpException arg0, String arg1) {
				ToastUtil.show(SelectVilliage.this, arg1);
			}
		}, "http://server.example/Api/village/get_building");
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectvilliage);
		context = this;
		sp = getSharedPreferences("preferences", MODE_PRIVATE);
		lv = (ListView) findViewById(R.id.lv);
		buildingAdapter = new MyAdapterWithViewHolder(context);
		requestBuildings();
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(SelectVilliage.this,
						SelectCenter.class);
				intent.putExtra("house", mlist.get(position).getTa_name());
				intent.putExtra("houseID", mlist.get(position).getCentid());
		        startActivity(intent);
		        // Finishing here removes this step from the back stack; SelectCenter returns the
		        // selection through SelectFoward instead.
		        finish();
			}
			
		});
	}

	@Override
	public void onBackPressed() {
		// Back closes the picker: SelectFoward is finished and unregistered with no result set,
		// then this screen closes.
		ActivityManager.getActivity("SelectFoward").finish();
		ActivityManager.removeActivity("SelectFoward");
		finish();
		super.onBackPressed();
	}
}
