package com.actions.ipush2.library.model;

import android.graphics.Bitmap;

/**
 * A decoded image, or a null bitmap with the reason the load failed.
 */
public class BitmapModle {

	public static final int REASON_IO = 1;
	public static final int REASON_DECODE = 2;

	private Bitmap bitmap;
	private int reason;

	public BitmapModle(Bitmap bitmap, int reason) {
		this.bitmap = bitmap;
		this.reason = reason;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public int getReason() {
		return reason;
	}
}
