/*
 * Contract for serializable list items: newObject supplies a fresh instance, and parseFromJson
 * fills it from a server JSON object.
 */
package com.easemob.chatuidemo.db;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public interface ListItem extends Serializable {

	/**
	 * 返回一个创建的对象
	 */
	public <T extends ListItem> T newObject();
	/**
	 * 从网络数据解析到对象
	 * @param object
	 * @throws JSONException
	 */
	public void parseFromJson(JSONObject object) throws JSONException;
}
