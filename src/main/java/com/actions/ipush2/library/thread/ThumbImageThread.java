/*
 * Runs a polling thread that turns queued image paths into thumbnail files and notifies a Handler
 * with message 88 in batches. Callers add ImageModle entries with setImageQueue, set the static
 * start flag, then start the thread. Every 500 ms it takes the oldest path, decodes it with
 * Common.getNativeImage, and writes it through Common.downloadThumbnail unless a thumbnail file
 * named after that path already exists. The thread stops itself through stopThread once the queue
 * is empty and no unreported count remains, or at once when no handler is set.
 */
package com.actions.ipush2.library.thread;

import android.os.Handler;
import android.util.Log;

import com.actions.ipush2.library.model.BitmapModle;
import com.actions.ipush2.library.model.FileUtil;
import com.actions.ipush2.library.model.ImageModle;
import com.actions.ipush2.library.tools.Common;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ThumbImageThread extends Thread {
	public static String TAG = "ThumbImageThread";
	public static boolean isImageThreadStart = false;
	private static ThumbImageThread imageThread = null;
	private List<ImageModle> imageList = Collections.synchronizedList(new ArrayList<ImageModle>());
	private List<ImageModle> photoList = Collections.synchronizedList(new ArrayList<ImageModle>());
	private Handler mHandler;
	private boolean isClear = false;
	/**
	 * Thumbnails written since the last message 88 was sent.
	 */
	private int mCount = 0;
	private ImageModle modle = null;
	private FileUtil.FileMode mMode;

	public void setHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	public void setFileType(FileUtil.FileMode mMode) {
		this.mMode = mMode;
	}

	public synchronized boolean isClear() {
		return isClear;
	}

	public static ThumbImageThread getInstance() {
		if(imageThread == null){
			imageThread = new ThumbImageThread();
		}
		return imageThread;
	}

	public synchronized void setImageQueue(ImageModle image) {
		if(image != null){
			isClear = false;
			imageList.add(image);
		}
	}

	public static synchronized boolean isImageThreadStart() {
		return isImageThreadStart;
	}

	public static synchronized void setImageThreadStart(boolean mImageThreadStart) {
		isImageThreadStart = mImageThreadStart;
	}

	public void run() {
		super.run();
		while (isImageThreadStart()) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			
			Log.d(TAG,"start");
			Log.d(TAG,"start");
			if (imageList.size() > 0) {	
				
				// A backlog over 30 is cut to its first eleven entries (indexes 0 to 10), keeping
				// the oldest; for example 35 queued leaves 11. The pass then ends without
				// processing anything.
				if(imageList.size() > 30){
					for(int i = imageList.size()-1; i > 10; i--){
						imageList.remove(i);
					}
					continue;
				}
					try {
						if (imageList.size() > 0 && imageList.get(0) != null) {// 这里必须这样判读，否则会出现数组越界的情况
							ImageModle imageModle = imageList.remove(0);
							String path = imageModle.getPath();	
							Long startTime = System.currentTimeMillis();
							BitmapModle bm = Common.getNativeImage(path,
									Common.window_width, Common.window_height,
									212);
							Log.d("time", "getImage = " + (System.currentTimeMillis() - startTime)); 
							Log.e(TAG, " path = " + path); 
							String suffix = ".png";
							// The file name is the path's hex string plus ".png", so the same path
							// always maps to the same file and the exists check skips repeats.
							String fileName = Common.toHexString(path)
									+suffix;
							if (!Common.stringIsEmpty(path)) {
								File downloadFile = new File(
										"/mnt/sdcard/DCIM/.thumbnail/" + fileName);
								if (!downloadFile.exists()) {
									Log.d(TAG,"download thumb start");
									Common.downloadThumbnail(path, fileName,
											mHandler, bm.getBitmap());
									mCount++;
								}
							}
						}
						// Checked after each item, so a notice goes out on the sixth new thumbnail
						// and the counter starts again.
						if (mCount > 5) {
							Log.e(TAG, "> 10 mHandler.sendEmptyMessage(1); = "
									+ mCount);
							mHandler.sendEmptyMessage(88);
							mCount = 0;	
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
			} else {
				// An empty queue first flushes any remaining count as one message 88; the next
				// empty poll finds zero and stops the thread.
				if (mHandler != null) {
					if (mCount > 0) {
						Log.e(TAG, "mHandler.sendEmptyMessage(1); = "
								+ mCount);
						mCount = 0;
						mHandler.sendEmptyMessage(88);		
						
					} else {
						stopThread();
					}
				} else {
					stopThread();
				}
			}
			
		}
	}

	/**
	 * Clears the flag and the singleton so getInstance builds a fresh object, since a finished
	 * Java Thread cannot be started again.
	 */
	public static void stopThread() {
		Log.e(TAG, "stop thread");
		isImageThreadStart = false;
		imageThread = null;
	}
	
}
