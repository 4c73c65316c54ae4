/*
 * Reads the picture embedded in an audio file and decodes it into a Bitmap. It returns null for a
 * null path, for an SDK level of 9 or below, or when any Exception or OutOfMemoryError occurs
 * while reading or decoding.
 */
package android.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

public class MusicController {
	public static Bitmap getLocalMusicPic(String filePath){
		Log.i("MusicController.getLocalMusicPic","welcome");
		Bitmap resultBit = null;
		boolean needFreed = false;
		if (filePath != null) {
			try {
				if (Integer.parseInt(Build.VERSION.SDK) > 9) {
					Log.i("MusicController.getLocalMusicPic","sdkNum > 9");
					MediaMetadataRetriever mediaImg = new MediaMetadataRetriever();
					try {
						mediaImg.setDataSource(filePath);
						byte[] imgData = mediaImg.getEmbeddedPicture();
						resultBit = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
					} finally {
						// Running release() in finally frees the retriever even when reading or
						// decoding throws.
						mediaImg.release();
					}
				}
			} catch (Exception e) {
				Log.i("MusicController.getLocalMusicPic","Exception");
				if (needFreed) {
					resultBit.recycle();
					resultBit = null;
				}
			} catch (OutOfMemoryError error) {
				Log.i("MusicController","getLocalMusicPic is OutOfMemoryError");
				if (needFreed) {
					resultBit.recycle();
					resultBit = null;
				}
			}
		}
		return resultBit;
	}
}
