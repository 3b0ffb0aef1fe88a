// Stand-in for the chat SDK, written for this project's tests and start.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

import standin.ChatServerStandIn;

public class EMContactManager {
	private static final EMContactManager INSTANCE = new EMContactManager();

	public static EMContactManager getInstance() {
		return INSTANCE;
	}

	public List<String> getBlackListUsernames() {
		synchronized (ChatServerStandIn.blacklist) {
			return new ArrayList<String>(ChatServerStandIn.blacklist);
		}
	}

	/** Sends a friend request to toUsername through the chat server stand-in. */
	public void addContact(String toUsername, String reason) throws Exception {
		if (toUsername == null || toUsername.length() == 0) {
			throw new Exception("empty username");
		}
		ChatServerStandIn.invitations.add(new String[] { toUsername, reason });
	}
}
