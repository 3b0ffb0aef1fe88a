/*
 * Chat helper subclass that lazily builds the contact map and makes sure it always holds the
 * placeholder entry for friend requests.
 */
package com.easemob.chatuidemo;

import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chatuidemo.domain.User;

import java.util.HashMap;
import java.util.Map;

public class DemoHXSDKHelper extends HXSDKHelper {

	/** "申请与通知" 条目的用户名 */
	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";

	private Map<String, User> contactList;

	/** 好友列表，总含 "申请与通知" 条目 */
	public synchronized Map<String, User> getContactList() {
		// Synchronized so that two first calls cannot each create a map. The placeholder is added
		// again even if a caller removed it.
		if (contactList == null) {
			contactList = new HashMap<String, User>();
		}
		if (!contactList.containsKey(NEW_FRIENDS_USERNAME)) {
			contactList.put(NEW_FRIENDS_USERNAME, new User(NEW_FRIENDS_USERNAME));
		}
		return contactList;
	}
}
