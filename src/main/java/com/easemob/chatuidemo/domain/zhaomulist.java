package com.easemob.chatuidemo.domain;

import com.easemob.chatuidemo.db.ListItem;

import org.json.JSONException;
import org.json.JSONObject;

public class zhaomulist implements ListItem {

	/**
	 * @return the building_id
	 */
	public String getBuilding_id() {
		return building_id;
	}

	/**
	 * @param building_id
	 *            the building_id to set
	 */
	public void setBuilding_id(String building_id) {
		this.building_id = building_id;
	}

	/**
	 * @return the centid
	 */
	public String getCentid() {
		return centid;
	}

	/**
	 * @return the ta_name
	 */
	public String getTa_name() {
		return ta_name;
	}

	@Override
	public zhaomulist newObject() {
		return new zhaomulist();
	}

	@Override
	public void parseFromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject.has("name")) {
			ta_name = jsonObject.getString("name");
		}
		if (jsonObject.has("id")) {
			centid = jsonObject.getString("id");
		}
		if (jsonObject.has("building_id")) {
			building_id = jsonObject.getString("building_id");
		}
	}

	/**
	 * @param centid
	 *            the centid to set
	 */
	public void setCentid(String centid) {
		this.centid = centid;
	}

	/**
	 * @param ta_name
	 *            the ta_name to set
	 */
	public void setTa_name(String ta_name) {
		this.ta_name = ta_name;
	}

	public String centid, ta_name, building_id;

}
