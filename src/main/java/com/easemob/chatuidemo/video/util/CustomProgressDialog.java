/*
 * Progress dialog that can only be made through createDialog, which sets the loading message; the
 * caller still has to show it.
 */
package com.easemob.chatuidemo.video.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载中进度框
 */
public class CustomProgressDialog extends ProgressDialog {

	private CustomProgressDialog(Context context) {
		super(context);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context);
		dialog.setMessage("加载中...");
		return dialog;
	}
}
