/*
 * Background worker for a download queue. setDownloadQueue, addDownloadQueue and
 * removeDownloadQueue change the queue and send message 1 to the handler. run loops while the
 * start flag is set; when the head entry has state 0 it marks it 1, renames waiting entries that
 * share its name, downloads through Common.DownloadFiles, and hands the result to solveDownResult.
 * solveDownResult moves the entry to the back with a final state and shows a toast, and message 87
 * signals a progress or state change. When the flag clears, the loop ends and the singleton
 * reference is reset.
 */
package com.actions.ipush2.library.thread;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.actions.ipush2.R;
import com.actions.ipush2.library.DLNAApp;
import com.actions.ipush2.library.model.DownLoadModle;
import com.actions.ipush2.library.tools.Common;
import com.actions.ipush2.library.tools.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GetDMS_DMRThread extends Thread {

	private String TAG = GetDMS_DMRThread.class.getSimpleName();

	private static GetDMS_DMRThread getDMSDMRThread = null;

	/**
	 * Must be set true before start(), or run exits at once.
	 */
	private boolean isGetDMS_DMRThreadStart = false;

	public static boolean isWait = false;
	public static final Object lock = new Object();

	private List<DownLoadModle> downloadQueue = Collections.synchronizedList(new ArrayList<DownLoadModle>());

	public synchronized boolean isGetDMS_DMRThreadStart() {
		return isGetDMS_DMRThreadStart;
	}

	public synchronized void setGetDMS_DMRThreadStart(boolean isGetDMS_DMRThreadStart) {
		this.isGetDMS_DMRThreadStart = isGetDMS_DMRThreadStart;
	}

	public static void release() {
		getDMSDMRThread = null;
	}

	public static GetDMS_DMRThread getDMS_DMRThread() {
		return getDMSDMRThread;
	}

	public static GetDMS_DMRThread getInStance(Context context) {
		if (null == getDMSDMRThread) {
			getDMSDMRThread = new GetDMS_DMRThread();
		}

		return getDMSDMRThread;
	}

	private Handler mHandler = null;

	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}

	public Handler getHandler() {
		return mHandler;
	}

	public synchronized List<DownLoadModle> getDownloadQueue() {
		return downloadQueue;
	}

	/**
	 * Inserts at index 0, so the new entry becomes the next head that run examines.
	 */
	public synchronized void setDownloadQueue(DownLoadModle downLoadModle) {
		if (null != downLoadModle) {
			downloadQueue.add(0, downLoadModle);

			if (null != mHandler) {
				mHandler.sendEmptyMessage(1);
			}
		}
	}

	public synchronized void removeDownloadQueue(DownLoadModle downLoadModle) {
		if (null != downLoadModle) {
			downloadQueue.remove(downLoadModle);

			if (null != mHandler) {
				mHandler.sendEmptyMessage(1);
			}
		}
	}

	/**
	 * position must be between 0 and the queue size, or List.add throws IndexOutOfBoundsException.
	 */
	public synchronized void addDownloadQueue(int position, DownLoadModle downLoadModle) {
		if (null != downLoadModle) {
			downloadQueue.add(position, downLoadModle);

			if (null != mHandler) {
				mHandler.sendEmptyMessage(1);
			}
		}
	}

	@Override
	public void run() {
		super.run();

		while (isGetDMS_DMRThreadStart()) {

			// Only the head is checked. New requests enter at the front and processed ones move to
			// the back, so a head in state 0 means work is waiting; otherwise the loop polls once
			// a second.
			if (getDownloadQueue().size() > 0 && getDownloadQueue().get(0).getState() == 0) {

				DownLoadModle downLoadModle = getDownloadQueue().get(0);

				downLoadModle.setState(1);

				if (null != mHandler) {
					mHandler.sendEmptyMessage(87);
				}

				if (null != downLoadModle) {

					int downResult = 0;

					String type = downLoadModle.getFileType();
					String url = downLoadModle.getUrl();
					// With a missing type or url, downResult stays 0. solveDownResult then takes
					// its default branch: the state stays 1, no toast text is chosen, and the
					// entry still moves to the back.
					if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(url)) {

						checkRename(downLoadModle);

						downResult = Common.DownloadFiles(downLoadModle);
					}

					solveDownResult(downResult, downLoadModle);
				}

			} else {

				try {
					Thread.sleep(1 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		getDMSDMRThread = null;
	}

	/**
	 * Result codes map as follows: 1 gives state 2 with a success toast; 2, 3 and 4 give state 3
	 * with a message for each; 5 gives state 4 with no message. Any result other than 7 puts the
	 * entry back at the end.
	 */
	private void solveDownResult(int downResult, DownLoadModle downLoadModle) {

		String toastContent = "";

		// Removing the entry before adding it again moves it behind every other entry, so the next
		// waiting entry can reach the head.
		removeDownloadQueue(downLoadModle);

		switch (downResult) {
		case 1:
			downLoadModle.setState(2);
			toastContent = DLNAApp.getInstance().getResources().getString(R.string.down_succ);
			break;
		case 2:
			downLoadModle.setState(3);
			toastContent = DLNAApp.getInstance().getResources().getString(R.string.down_fail_Insufficient_space);
			break;
		case 3:
			downLoadModle.setState(3);
			toastContent = DLNAApp.getInstance().getResources().getString(R.string.down_fail);
			break;
		case 4:
			downLoadModle.setState(3);
			toastContent = DLNAApp.getInstance().getResources().getString(R.string.connect_failed);
			break;
		case 5:
			downLoadModle.setState(4);
			break;
		default:
			break;
		}

		if (downResult != 7) {
			getDownloadQueue().add(getDownloadQueue().size(), downLoadModle);
		}

		Utils.showToast(toastContent);

		if (null != mHandler) {
			// Removing any pending 87 first keeps at most one in the handler's queue.
			mHandler.removeMessages(87);
			mHandler.sendEmptyMessage(87);
		}
	}

	/**
	 * Renames later queue entries (index 1 onward) still waiting (state 0) that share the head's
	 * file name, numbering them in queue order. For example, two extra "a.mp4" entries become
	 * "a.mp4(1)" and "a.mp4(2)". The head keeps its name; finished entries keep the name of the file
	 * they wrote.
	 */
	public void checkRename(DownLoadModle modle) {

		String targetName = modle.getFileName();

		Log.i("down", "fileName---------------------------->" + targetName);

		int copyNumber = 1;
		for (int i = 1; i < getDownloadQueue().size(); i++) {
			String name = getDownloadQueue().get(i).getFileName();

			if (targetName.equals(name) && getDownloadQueue().get(i).getState() == 0) {
				getDownloadQueue().get(i).setFileName(name + "(" + copyNumber + ")");
				copyNumber++;
			}
		}
	}
}
