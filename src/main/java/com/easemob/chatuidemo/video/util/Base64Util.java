/*
 * Turns a bitmap into a Base64 string of its JPEG encoding at quality 80. The DEFAULT flag inserts
 * line breaks into the output.
 */
package com.easemob.chatuidemo.video.util;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 图片转 Base64 字符串
 */
public class Base64Util {
	public static String getBitmapStrBase64(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}
}
