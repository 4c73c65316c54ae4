/*
 * Runs a background loop that serves two queues: a batch queue whose images get a reflection
 * created one per pass, and a single-slot photo queue whose bitmap is loaded and posted to the
 * requester's Handler. Thumbnail lists and bitmap caches are shared through MediaPlaybackService;
 * the loop evicts and recycles their entries when clearing or when the thumbnail list passes 50.
 * Callers set the start flag to true before start(), feed the queues through the synchronized
 * setters, and stop the loop by setting the flag to false.
 */
package com.actions.ipush2.library.thread;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.actions.ipush2.library.model.BitmapModle;
import com.actions.ipush2.library.model.FileUtil;
import com.actions.ipush2.library.model.ImageModle;
import com.actions.ipush2.library.service.MediaPlaybackService;
import com.actions.ipush2.library.tools.Common;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 缩略图生成与图片加载线程
 */
public class ImageThread extends Thread {
	private String TAG = "ImageThread";
	/**
	 * Loop condition for run(); it starts false, so it must be set true before start() or run()
	 * returns at once.
	 */
	private boolean isImageThreadStart = false;
	private List<ImageModle> imageList = null;
	private List<ImageModle> photoList = null;
	private Handler mHandler;
	private FileUtil.FileMode mMode;
	private static ImageThread imageThread = null;
	/**
	 * While true, run() evicts one cached thumbnail per pass instead of creating reflections;
	 * setImageQueue turns it off again.
	 */
	private boolean isClear = false;
	/**
	 * Reflections created since the last message 88; reset by clearData, setIsClear and after each
	 * message.
	 */
	private int mCount = 0;

	public static ImageThread getInstance() {
		if (imageThread == null) {
			imageThread = new ImageThread();
		}
		return imageThread;
	}

	public static void release() {
		imageThread = null;
	}

	public ImageThread() {
		imageList = Collections.synchronizedList(new ArrayList<ImageModle>());
		photoList = Collections.synchronizedList(new ArrayList<ImageModle>());
	}

	public void setHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	public void setFileType(FileUtil.FileMode mode) {
		this.mMode = mode;
	}

	synchronized public boolean isImageThreadStart() {
		return isImageThreadStart;
	}

	synchronized public void setImageThreadStart(boolean isStart) {
		this.isImageThreadStart = isStart;
	}

	synchronized public void setImageQueue(ImageModle image) {
		if (image != null) {
			isClear = false;
			imageList.add(image);
		}
	}

	/**
	 * Holds at most one pending photo: a new request replaces any older one, so only the latest
	 * request is loaded.
	 */
	synchronized public void addPhotoQueue(ImageModle image) {
		if (image != null) {
			if (photoList.size() > 0) {
				photoList.clear();
			}
			photoList.add(0, image);
		}
	}

	synchronized public void clearData() {
		mCount = 0;
		imageList.clear();
	}

	synchronized public boolean isClear() {
		return isClear;
	}

	synchronized public void setIsClear(boolean flag) {
		mCount = 0;
		this.isClear = flag;
	}

	public void run() {
		super.run();
		Log.e(TAG, "isImageThreadStart() = " + isImageThreadStart());
		while (isImageThreadStart()) {
			boolean isNeedSleep = false;
			// Clear mode: each pass drops the first thumbnail entry, recycling its thumb-cache
			// bitmap and, if still reachable, its image-cache bitmap, then removes it from the
			// list; an empty list leaves nothing to do.
			if (isClear()) {
				int size = MediaPlaybackService.getInstance().getThumbImage()
						.size();
				if (size > 0) {

					Bitmap bitmap = MediaPlaybackService.getInstance()
							.removeThumbCache(
									MediaPlaybackService.getInstance()
											.getThumbImage().get(0).getPath());

					if (bitmap != null) {
						if (!bitmap.isRecycled()) {
							bitmap.recycle();
						}
					}

					WeakReference<Bitmap> weakBitmap = MediaPlaybackService
							.getInstance()
							.removeImageCache(
									MediaPlaybackService.getInstance()
											.getThumbImage().get(0).getPath());

					if (weakBitmap != null) {
						Bitmap imageBitmap = weakBitmap.get();
						if (imageBitmap != null) {
							if (!imageBitmap.isRecycled()) { // 判断是否已经回收过
								imageBitmap.recycle();
							}
						}
					}
					MediaPlaybackService.getInstance().removeThumbImage(0);
				}
			} else if (imageList.size() > 0) {
				Log.e(TAG, "imageList.size() = " + imageList.size());

				try {

					// The image cache is emptied and replaced with a fresh map on every pass that
					// has queued work.
					if (MediaPlaybackService.getInstance().getImageCache() != null) {
						MediaPlaybackService.getInstance().getImageCache()
								.clear();
						// 将数据清空
						MediaPlaybackService.getInstance().setImageCache(null);
						MediaPlaybackService.getInstance().setImageCache(
								new HashMap<String, WeakReference<Bitmap>>());
					}

					imageList = Common.sortFile(imageList);

					// A backlog over 30 is cut to its first 11 entries (indices 0 to 10) and
					// nothing is created this pass; for example, 40 queued leaves 11, which later
					// passes handle one at a time.
					if (imageList.size() > 30) { // 文件过多时只保留前面的部分
						for (int i = imageList.size() - 1; i > 10; i--) {
							imageList.remove(i);
						}
					} else {
						try {

							// Normal case: take the head, create its reflection with the current
							// mode and count it; an empty path is dropped without being counted.
							if (imageList.size() > 0
									&& imageList.get(0) != null) {
								ImageModle model = imageList.get(0);
								imageList.remove(0);
								final String path = model.getPath();
								Log.e(TAG, "imageList path = " + path);
								if (!Common.stringIsEmpty(path)) {
									FileUtil.createReflection(path, mMode);
									mCount++;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						Log.e(TAG, "Common.thumbImage.size() = "
								+ MediaPlaybackService.getInstance()
										.getThumbImage().size());

						// Bounds the thumbnail list: above 50 entries it is sorted and its first
						// entry evicted and recycled, one eviction per processed image.
						if (MediaPlaybackService.getInstance().getThumbImage()
								.size() > 50) {
							MediaPlaybackService
									.getInstance()
									.setThumbImage(
											Common.sortFile(MediaPlaybackService
													.getInstance()
													.getThumbImage()));

							String path = MediaPlaybackService.getInstance()
									.getThumbImage().get(0).getPath();
							Bitmap bitmap = MediaPlaybackService.getInstance()
									.removeThumbCache(path);
							if (bitmap != null) {
								if (!bitmap.isRecycled()) {
									bitmap.recycle();
								}
							}

							WeakReference<Bitmap> weakBitmap = MediaPlaybackService
									.getInstance()
									.removeImageCache(
											MediaPlaybackService.getInstance()
													.getThumbImage().get(0)
													.getPath());

							if (weakBitmap != null) {
								Bitmap imageBitmap = weakBitmap.get();
								if (imageBitmap != null) {
									if (!imageBitmap.isRecycled()) { // 判断是否已经回收过
										imageBitmap.recycle();
									}
								}
							}

							MediaPlaybackService.getInstance()
									.removeThumbImage(0);
						}
					}

					Log.e(TAG, "mCount = " + mCount);

					// Notifies in batches: the 11th reflection sends 88 and resets the count; for
					// example, 14 images give 88 after the 11th, and again for the last 3 once the
					// queue runs empty.
					if (mCount > 10) {
						Log.e(TAG, "mHandler.sendEmptyMessage(1); = " + mCount);
						mHandler.sendEmptyMessage(88);
						mCount = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Queue empty: flush any counted but unreported reflections with 88, and mark the
				// pass for the idle sleep.
				if (mHandler != null && mCount > 0) {
					Log.e(TAG, "mHandler.sendEmptyMessage(1); = " + mCount);
					mCount = 0;
					mHandler.sendEmptyMessage(88);
				}
				isNeedSleep = true;
			}

			if (photoList != null && photoList.size() > 0) {
				ImageModle modle = photoList.remove(0);
				Log.e(TAG, "before getImage getUrl() = " + modle.getPath());
				final String tmpUrl = modle.getPath();
				BitmapModle bitmapObj = null;
				// An empty path ends the loop itself, so the teardown after the loop runs.
				if (TextUtils.isEmpty(tmpUrl)) {
					break;
				}
				
				// http and https addresses go through Common.getImage; anything else is read as a
				// local file. Both are scaled to the window size.
				if (tmpUrl.startsWith("http://") || tmpUrl.startsWith("https://")) {

					bitmapObj = Common.getImage(tmpUrl, Common.window_width,
							Common.window_height, 211);
				} else {
					bitmapObj = Common.getNativeImage(tmpUrl, Common.window_width,
							Common.window_height, 211);
				}
				Bitmap bitmap = bitmapObj.getBitmap();
				if (bitmap != null) {
					// Success posts what 100 with the bitmap and its url in the data bundle; with
					// no handler to receive it, the bitmap is recycled at once.
					if (modle.getHandler() != null) {
						Message msg = modle.getHandler().obtainMessage();
						Bundle bundle = new Bundle();
						bundle.putParcelable("Bitmap", bitmap);
						bundle.putString("url", tmpUrl);
						msg.setData(bundle);
						msg.what = 100;
						Log.e(TAG, "before sendMessage");
						modle.getHandler().sendMessage(msg);
					} else {
						if (!bitmap.isRecycled()) {
							bitmap.recycle();
						}
					}
				} else {
					// Failure posts what -100 with the loader's reason in arg1, only when
					// Common.isContinue() allows it and a handler exists.
					if(Common.isContinue() && modle.getHandler() != null){
					Message msg = modle.getHandler().obtainMessage();
					msg.what = -100;
					msg.arg1 = bitmapObj.getReason();
					modle.getHandler().sendMessage(msg);}
				}

			} else if(isNeedSleep){	
				// Sleeps only on a pass with no batch work, no clearing and no photo, so queued
				// work is served without delay.
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		// On exit, the shared thumbnail cache and list are emptied and set to null in the service.
		if (MediaPlaybackService.getInstance().getThumbCache() != null) {
			MediaPlaybackService.getInstance().getThumbCache().clear();
			MediaPlaybackService.getInstance().setThumbCache(null);
		}
		if (MediaPlaybackService.getInstance().getThumbImage() != null) {
			MediaPlaybackService.getInstance().getThumbImage().clear();
			MediaPlaybackService.getInstance().setThumbImage(null);
		}

	}
}
