// Stand-in for the chat SDK, written for this project's tests and start.
package com.easemob.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtils {
	/** Decodes the image at path, sampled down so it fits about width x height. */
	public static Bitmap decodeScaleImage(String path, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		if (width > 0 && height > 0) {
			while (opts.outWidth / (sample * 2) >= width || opts.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
