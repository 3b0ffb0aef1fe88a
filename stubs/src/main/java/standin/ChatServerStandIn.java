// Stand-in for the chat server's contact state (which can't be had), for this project's tests and start:
// the stand-in chat SDK's contact calls read and write it, and tests inspect or seed it.
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class ChatServerStandIn {

	/** Friend requests received: each {toUsername, reason}. */
	public static final List<String[]> invitations = Collections.synchronizedList(new ArrayList<String[]>());

	/** Usernames on the blacklist. */
	public static final Set<String> blacklist = Collections.synchronizedSet(new LinkedHashSet<String>());

	private ChatServerStandIn() {
	}

	public static synchronized void reset() {
		invitations.clear();
		blacklist.clear();
	}
}
