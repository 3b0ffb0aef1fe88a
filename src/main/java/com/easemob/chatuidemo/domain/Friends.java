package com.easemob.chatuidemo.domain;

import com.easemob.chatuidemo.db.ListItem;

import org.json.JSONException;
import org.json.JSONObject;

public class Friends implements ListItem {

	/**
	 * @return the userid
	 */
	public String getUserid() {
		return userid;
	}

	/**
	 * @param userid
	 *            the userid to set
	 */
	public void setUserid(String userid) {
		this.userid = userid;
	}

	/**
	 * @return the avatar
	 */
	public String getAvatar() {
		return avatar;
	}

	/**
	 * @param avatar
	 *            the avatar to set
	 */
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	/**
	 * @return the wo_name
	 */
	public String getWo_name() {
		return wo_name;
	}

	/**
	 * @param wo_name
	 *            the wo_name to set
	 */
	public void setWo_name(String wo_name) {
		this.wo_name = wo_name;
	}

	/**
	 * @return the ta_name
	 */
	public String getTa_name() {
		return ta_name;
	}

	@Override
	public Friends newObject() {
		return new Friends();
	}

	@Override
	public void parseFromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject.has("nickname")) {
			ta_name = jsonObject.getString("nickname");
		}
		if (jsonObject.has("im_username")) {
			userid = jsonObject.getString("im_username");
		}
		if (jsonObject.has("avatar")) {
			avatar = jsonObject.getString("avatar");
		}

	}

	/**
	 * @param ta_name
	 *            the ta_name to set
	 */
	public void setTa_name(String ta_name) {
		this.ta_name = ta_name;
	}

	public String userid;
	public String avatar;
	public String wo_name;
	public String ta_name;

}
