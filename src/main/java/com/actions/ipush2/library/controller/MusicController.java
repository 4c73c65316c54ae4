/*
 * Extracts the embedded cover art of a local audio file as a Bitmap through
 * MediaMetadataRetriever. It returns null for a null path, for an SDK level of 9 or lower, for a
 * file with no picture, or when extraction throws.
 */
package com.actions.ipush2.library.controller;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.util.Log;

public class MusicController {
	public static Bitmap getLocalMusicPic(String filePath) {
		Bitmap bitmap = null;
		Log.i("MusicController.getLocalMusicPic", "welcome");
		try {
			if (filePath != null) {
				// Build.VERSION.SDK is a string, so it is parsed before being compared against 9.
				int sdkNum = Integer.parseInt(Build.VERSION.SDK);
				if (sdkNum > 9) {
					Log.i("MusicController.getLocalMusicPic", "sdkNum > 9");
					MediaMetadataRetriever mediaImg = new MediaMetadataRetriever();
					try {
						mediaImg.setDataSource(filePath);
						byte[] imgBytes = mediaImg.getEmbeddedPicture();
						if (imgBytes != null) {
							bitmap = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
						}
					} finally {
						// Released in finally so the retriever is freed even when setDataSource or
						// getEmbeddedPicture throws.
						mediaImg.release();
					}
				}
			}
			return bitmap;
		}catch (java.lang.Exception e) {
			Log.i("MusicController.getLocalMusicPic", "Exception");
			if (bitmap != null) {
				bitmap.recycle();//释放图片内存
				bitmap = null;
			}
		}catch (java.lang.OutOfMemoryError e) {
			Log.i("MusicController", "getLocalMusicPic is OutOfMemoryError");
			if (bitmap != null) {
				bitmap.recycle();//释放图片内存
				bitmap = null;
			}
		}
		return null;
	}
}
