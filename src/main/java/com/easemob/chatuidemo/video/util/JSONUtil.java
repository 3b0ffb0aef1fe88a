/*
 * Parses a JSON array into a list of typed items, using the given item as a factory for new ones.
 */
package com.easemob.chatuidemo.video.util;

import com.easemob.chatuidemo.db.ListItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {

	/** key 下数组的每个元素解析为一个 bean.newObject() */
	public static <T extends ListItem> List<T> getList(JSONObject object, String key, T bean) throws JSONException {
		List<T> list = new ArrayList<T>();
		JSONArray array = object.getJSONArray(key);
		for (int i = 0; i < array.length(); i++) {
			T item = bean.newObject();
			item.parseFromJson(array.getJSONObject(i));
			list.add(item);
		}
		return list;
	}
}
