/*
 * Image view that zooms with a two-finger pinch. It keeps the total scale between 1x and 4x and
 * scales the image matrix around the pinch point.
 */
package com.easemob.chatuidemo.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放的图片（1x..4x）
 */
public class ZoomImageView extends ImageView {
	private static final float MIN_SCALE = 1f;
	private static final float MAX_SCALE = 4f;

	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector detector;
	private float scale = 1f;

	public ZoomImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				// Clamps the total scale, then applies only the ratio to the old scale. For
				// example, at 3.5 with a gesture factor of 1.5, next is 4, so the matrix grows by
				// 4/3.5, about 1.14.
				float next = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * d.getScaleFactor()));
				float factor = next / scale;
				scale = next;
				matrix.postScale(factor, factor, d.getFocusX(), d.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		detector.onTouchEvent(event);
		// Always claims the touch so the detector keeps receiving the rest of the gesture.
		return true;
	}
}
