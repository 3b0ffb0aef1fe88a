/*
 * Last step of the address picker. Given a building name and id from SelectVilliage, it posts the
 * stored authcode, the building id and village id "1" to fetch that building's rooms, then lists
 * them. Picking a room, or getting an empty room list, fills a CitySelect and sets it as the
 * result of the SelectFoward activity found in ActivityManager. It then finishes SelectFoward and
 * this screen, so the caller of SelectFoward gets the whole selection at once. Back finishes both
 * screens without setting a result.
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
import com.easemob.chatuidemo.domain.CitySelect;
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
 * 选择房间
 */
public class SelectCenter extends BaseActivity1 {
	private Context context;
	private List<zhaomulist> mlist = new ArrayList<zhaomulist>();
	private ListView lv;
	private MyAdapterWithViewHolder roomAdapter;
	/**
	 * 接收楼栋数据
	 */
	private String house;
	private String id;
	/**
	 * Collects the selection: the building name is set in onCreate and the room fields on click.
	 */
	private CitySelect citySelect;
	private SharedPreferences sp;

	private void requestRooms() {
		ArrayList params = new ArrayList();
		params.add(new BasicNameValuePair("authcode", sp.getString("authcode",
				"")));
		params.add(new BasicNameValuePair("building_id", id));
		params.add(new BasicNameValuePair("village_id", "1"));
		MyHttpUtils.getInstance().post(this, params, new RequestCallBack() {

			public void onSuccess(ResponseInfo arg0) {
				String jsonString1 = (String) arg0.result;
				try {
					JSONObject jsonObject = new JSONObject(jsonString1);
					JSONObject jsonObject1 = jsonObject
							.getJSONObject("success");
					// The server's data is compared as text. An empty array means the building has
					// no rooms, so the selection returns with only the building name set.
					if (jsonObject1.getString("data").equals("[]")) {
						Intent data = new Intent();
						data.putExtra("house", citySelect);
						// Setting the result on SelectFoward, then finishing and unregistering it,
						// hands the CitySelect to whatever launched SelectFoward; this screen
						// finishes too.
						ActivityManager.getActivity("SelectFoward")
								.setResult(RESULT_OK, data);
						ActivityManager.getActivity("SelectFoward").finish();
						ActivityManager.removeActivity("SelectFoward");
						finish();
					} else {

						zhaomulist bean = new zhaomulist();
						mlist = JSONUtil.getList(jsonObject1, "data", bean);
						roomAdapter.setTypeList(mlist);
						lv.setAdapter(roomAdapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			public void onFailure(HttpException arg0, String arg1) {
				ToastUtil.show(SelectCenter.this, arg1);
			}
		}, "http://server.example/Api/village/get_room");
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectcenter);
		context = this;
		citySelect = new CitySelect();
		sp = getSharedPreferences("preferences", MODE_PRIVATE);
		lv = (ListView) findViewById(R.id.lv);
		roomAdapter = new MyAdapterWithViewHolder(context);
		// getExtras() must be non-null here; SelectVilliage always passes both house and houseID.
		house = getIntent().getExtras().getString("house");
		id = getIntent().getExtras().getString("houseID");
		requestRooms();
		citySelect.setLou(house);
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes mlist, the same list the adapter shows. The room's ta_name goes
				// to danyuan, its building_id to qishu and its centid to centid, while builid gets
				// the building name rather than an id.
				citySelect.setDanyuan(mlist.get(position).getTa_name());
				citySelect.setBuilid(house);
				citySelect.setQishu(mlist.get(position).getBuilding_id());
				citySelect.setCentid(mlist.get(position).getCentid());
				Intent data = new Intent();
				data.putExtra("house", citySelect);
				ActivityManager.getActivity("SelectFoward").setResult(RESULT_OK, data);
				ActivityManager.getActivity("SelectFoward").finish();
				ActivityManager.removeActivity("SelectFoward");
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Backing out ends the whole picker: SelectFoward finishes with no result set, so its
		// caller sees it as cancelled.
		ActivityManager.getActivity("SelectFoward").finish();
		ActivityManager.removeActivity("SelectFoward");
		finish();
		super.onBackPressed();
	}
}
