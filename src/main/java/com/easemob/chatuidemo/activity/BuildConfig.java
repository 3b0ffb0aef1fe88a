package com.easemob.chatuidemo.activity;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
