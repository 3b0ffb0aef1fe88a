/*
 * Plain holder for one friend request: sender name, reason, time as a long, and optional nickname
 * and avatar. Fields stay null or 0 until set, and the adapter shows the sender when the nickname
 * is null.
 */
package com.easemob.chatuidemo.domain;

/**
 * 收到的好友申请
 */
public class InviteMessage {
	private String from;
	private String reason;
	private long time;
	private String nickname;
	private String avatar;

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
