// Stand-in for the chat SDK, written for this project's tests and start.
package com.easemob.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

public class FileUtils {
	/** Opens the file in whatever app views its type. */
	public static void openFile(File f, Activity a) {
		String name = f.getName();
		int dot = name.lastIndexOf('.');
		String type = null;
		if (dot >= 0) {
			String ext = name.substring(dot + 1).toLowerCase();
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		}
		if (type == null) {
			type = "*/*";
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(f), type);
		a.startActivity(intent);
	}
}
