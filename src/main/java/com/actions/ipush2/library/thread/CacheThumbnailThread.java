/*
 * Background worker that turns queued image paths into thumbnail files. Callers get the singleton,
 * queue ImageModle items with setImageQueue, start the thread and wake it. run waits on the shared
 * lock while lock[0] is 0, sleeps 300 ms, then takes the oldest path. It decodes that path with
 * Common.getNativeImage and writes the image through Common.downloadThumbnail under an MD5-based
 * .png name, unless that file already exists. Message 88 goes to the handler in batches, and the
 * class also fronts an LruCache of bitmaps passed to getInstance(LruCache).
 */
package com.actions.ipush2.library.thread;

import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.actions.ipush2.library.model.BitmapModle;
import com.actions.ipush2.library.model.FileUtil;
import com.actions.ipush2.library.model.ImageModle;
import com.actions.ipush2.library.tools.Common;
import com.actions.ipush2.library.tools.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CacheThumbnailThread extends Thread {

	public static String TAG = CacheThumbnailThread.class.getSimpleName();

	private static CacheThumbnailThread imageThread = null;
	public static boolean isImageThreadStart = false;

	private List<ImageModle> imageList = Collections.synchronizedList(new ArrayList<ImageModle>());
	private List<ImageModle> photoList = Collections.synchronizedList(new ArrayList<ImageModle>());

	private Handler mHandler;

	private FileUtil.FileMode mMode;

	private boolean isClear = false;

	private boolean isScrolling = false;

	private static LruCache<String, Bitmap> cache;

	private int mCount = 0;

	public void setHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	public void setFileType(FileUtil.FileMode mMode) {
		this.mMode = mMode;
	}

	public synchronized boolean isClear() {
		return isClear;
	}

	/**
	 * Only getInstance(LruCache) sets the cache and lock[0] = 1. If this version creates the
	 * instance first, the cache stays null and run waits until wakeUp; an LruCache passed later is
	 * ignored.
	 */
	public static CacheThumbnailThread getInstance() {

		if (null == imageThread) {
			imageThread = new CacheThumbnailThread();
			imageThread.setPriority(1);
		}

		return imageThread;
	}

	public synchronized void setImageQueue(ImageModle image) {
		if (null != image) {
			isClear = false;
			imageList.add(image);
		}
	}

	public synchronized static boolean isImageThreadStart() {
		return isImageThreadStart;
	}

	public synchronized static void setImageThreadStart(boolean mImageThreadStart) {
		CacheThumbnailThread.isImageThreadStart = mImageThreadStart;
	}

	private static byte[] lock = new byte[1];

	private ImageModle modle = null;

	@Override
	public void run() {
		super.run();

		while (true) {

			// lock[0] gates each pass: 0 makes run wait for the notify in wakeUp. pauseThread sets
			// 0, so the loop blocks at its next pass rather than in the middle of an item.
			synchronized (lock) {
				if (0 == lock[0]) {
					try {
						lock.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

			try {
				Thread.sleep(300);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			Log.i(TAG, "start");

			if (imageList.size() > 0) {

				// trim the queue when too many requests are pending
				if (imageList.size() > 20) {
					// Removes entries from the end down to index 11 and keeps the 11 oldest. For
					// example, 25 pending requests lose indices 24 to 11 and 11 remain; continue
					// then skips this pass's work.
					for (int i = imageList.size() - 1; i > 10; i--) {
						imageList.remove(i);
					}

					continue;
				}

				try {
					if (imageList.size() > 0 && null != imageList.get(0)) {

						ImageModle imageModle = imageList.remove(0);
						String path = imageModle.getPath();

						Long startTime = System.currentTimeMillis();
						BitmapModle bm = Common.getNativeImage(path, Common.window_width, Common.window_height,
								212);

						String suffix = ".png";

						String fileName = Utils.getMD5(path) + suffix;
						if (!Common.stringIsEmpty(path)) {

							File downloadFile = new File("/mnt/sdcard/DCIM/.thumbnail/" + fileName);

							if (!downloadFile.exists()) {

								// An item is counted only when its bitmap is handed to
								// downloadThumbnail or its file is already on disk.
								if (!bm.getBitmap().isRecycled()) {
									Common.downloadThumbnail(path, fileName, mHandler, bm.getBitmap());
									mCount += 1;
								}

							} else {
								mCount += 1;
							}
						}
					}

					// mCount batches notifications: the handler gets 88 after six counted items,
					// and again when the queue empties with items still uncounted.
					if (mCount > 5) {
						mHandler.sendEmptyMessage(88);
						mCount = 0;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				if (null != mHandler && mCount > 0) {
					mCount = 0;
					mHandler.sendEmptyMessage(88);
				} else {
					Log.e(TAG, "handler is null or no pictur to be thumb");
					// stopThread only clears the isImageThreadStart flag; the while(true) loop
					// keeps running and polls again after the next sleep.
					stopThread();
				}
			}
		}
	}

	public void stopThread() {
		isImageThreadStart = false;
	}

	public void pauseThread() {
		synchronized (lock) {
			lock[0] = 0;
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return cache.get(key);
	}

	/**
	 * Stores the bitmap only when the key is absent, so the first bitmap for a key is kept.
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (getBitmapFromMemCache(key) == null) {
			cache.put(key, bitmap);
		}
	}

	public static CacheThumbnailThread getInstance(LruCache<String, Bitmap> mMemoryCache) {
		if (null == imageThread) {
			imageThread = new CacheThumbnailThread();
			cache = mMemoryCache;
			lock[0] = 1;
		}
		return imageThread;
	}

	public void wakeUp() {
		synchronized (lock) {
			lock[0] = 1;
			lock.notify();
		}
	}
}
