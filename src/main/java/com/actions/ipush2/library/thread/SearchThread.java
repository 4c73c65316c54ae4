package com.actions.ipush2.library.thread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.actions.ipush2.library.model.ICommFile;
import com.actions.ipush2.library.tools.Common;
import com.actions.ipush2.library.tools.SearchFileMethod;
import com.ixlavik.dlna.CtrlPt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The Class SearchThread for searching files in different method.
 */
public class SearchThread extends Thread {
	
	/** The Constant TAG. */
	private final static String TAG = "SearchThread";
	
	/** The Constant LENGTH. */
	private final int LENGTH = 10;
	
	/** The content. */
	private static Object content = null;
	
	/** The mode. */
	private static String mode;
	
	/** The is net. */
	private static Boolean isNet;
	
	/** The last opened content. */
	private static Object lastOpened = null;
	
	/** The handler. */
	private Handler mHandler;
	
	/** The detail map. */
	private HashMap<String, String> detailMap = null;// 详细信息
	
	/** The type. */
	private int type = -1;
	
	/** The search thread. */
	private SearchThread searchThread = null;

	/**
	 * Instantiates a new search thread.
	 *
	 * @param type the type
	 * @param handler the handler
	 */
	public SearchThread(int type, Handler handler) {
		this.type = type;
		this.mHandler = handler;
	}

	/**
	 * Gets the handler.
	 *
	 * @return the handler
	 */
	synchronized public Handler getmHandler() {
		return mHandler;
	}

	/**
	 * Sets the handler.
	 *
	 * @param mHandler the new handler
	 */
	synchronized public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	/**
	 * Gets the type.
	 *
	 * @return the type
	 */
	synchronized public int getType() {
		return type;
	}

	/**
	 * Sets the type.
	 *
	 * @param type the new type
	 */
	synchronized public void setType(int type) {
		this.type = type;
	}

	/**
	 * Sets the content.
	 *
	 * @param content the new content
	 */
	synchronized public void setContent(Object content) {
		SearchThread.content = content;
	}

	/**
	 * Sets the net.
	 *
	 * @param isNet the is net
	 */
	public void setNet(Boolean isNet) {
		SearchThread.isNet = isNet;
	}

	/**
	 * Sets the mode.
	 *
	 * @param mode the new mode
	 */
	synchronized public void setMode(String mode) {
		SearchThread.mode = mode;
	}

	/**
	 * Gets the mode.
	 *
	 * @return the mode
	 */
	synchronized public String getMode() {
		return SearchThread.mode;
	}

	/**
	 * Gets the content.
	 *
	 * @return the content
	 */
	synchronized public Object getContent() {
		return SearchThread.content;
	}

	/**
	 * Searching FilesThread runing for searching files by name,<br> getting detailed info, or opening the file.
	 * 
	 */
	public void run() {
		// The Looper is quit before Looper.loop() at the end, so the thread ends after its single
		// task.
		Looper.prepare();
		switch (getType()) {
		case 0: {
			if (!Common.stringIsEmpty((String) getContent())) {
				SearchFileMethod method = SearchFileMethod.getInstance();
				// The search state is reset before every find, so a stop flag set on an earlier
				// search does not end this one.
				method.setLayers(0);
				method.setStop(false);
				method.setDirNum(0);
				List<ICommFile> searchFileList = method.find(((String) getContent())
						.trim().toLowerCase());
				if (getmHandler() != null) {
					Message msg = mHandler.obtainMessage();
					Bundle bundle = new Bundle();
					bundle.putSerializable("searchFile",
							(Serializable) searchFileList);
					msg.setData(bundle);
					msg.what = 89;
					mHandler.sendMessage(msg);
				}
			}
			break;
		}
			case 105: {
				Log.i(TAG, "content=" + getContent());
				Log.i(TAG, "tmpContent=" + lastOpened);
				String toOpen = (String) getContent();
				// Type 105 opens a path only when it differs from the last one opened. Because
				// lastOpened is static, this holds across instances.
				if (!Common.stringIsEmpty(toOpen)
						&& !toOpen.equals(lastOpened)) {

					Log.i(TAG, "tmp_content=" + toOpen);
					lastOpened = toOpen;
					// setNet must be called before type 105. A null isNet throws when unboxed.
					if (isNet) {
						mode = "NET";
					} else {
						mode = "LOCAL";
					}
					
					int result = CtrlPt.openFileNativie(toOpen, getMode());
					Log.i(TAG, "modle=" + getMode());
					if (mHandler != null) {
						Message msg = mHandler.obtainMessage();
						msg.arg1 = result;
						// what echoes the request type, so the handler can tell 105 apart from the
						// detail types.
						msg.what = type;
						mHandler.sendMessage(msg);
					}
				}
				break;
			}
		case 102:
		case 103:
		case 110:
			if (!Common.stringIsEmpty((String) getContent())) {
				detailMap = getHashmap((String) getContent());

				if (getmHandler() != null) {
					Message msg = mHandler.obtainMessage();
					msg.obj = detailMap;
					msg.what = type;
					mHandler.sendMessage(msg);
				}
			}
			break;
		}
		Looper.myLooper().quit();
		Looper.loop();
	}

	/**
	 * Gets the hashmap.
	 *
	 * @param id the id
	 * @return the hashmap
	 */
	public HashMap<String, String> getHashmap(String id) {
		// Details are fetched for the static content, not the argument. The caller shown passes
		// that same value.
		String detailText = CtrlPt.getFileDetails((String) content);
		String[] lines = detailText.split("\n");
		if (lines != null && lines.length > 0) {
			ArrayList<String[]> list = new ArrayList<String[]>();

			Log.e(TAG, "temStr.length() = " + detailText.length());
			// Only the first 10 lines are read, and blank lines count toward that limit. Each line
			// is split at its first colon only, so "Title:A:B" gives key "Title" and value "A:B".
			for (int count = 0; count < lines.length && count < LENGTH; count++) {
				Log.e(TAG, "count = " + count);
				Log.e(TAG, "tmpStr[count] = " + lines[count]);
				if (!Common.stringIsEmpty(lines[count])) {

					String[] detail = lines[count].split(":", 2);

					list.add(detail);
				}
			}

			HashMap<String, String> map = new HashMap<String, String>();
			for (int i = 0; i < list.size(); i++) {
				String[] detail = list.get(i);
				// Lines without a colon yield a single element and are dropped.
				if (detail != null && detail.length >= 2) {
					Log.e(TAG, "detail[0] = " + detail[0]);
					Log.e(TAG, "detail[1] = " + detail[1]);
					// 有新相同的key时，会覆盖以前的值
					 map.put(detail[0], detail[1]);
				}
			}

			list.clear();
			return map;
		}
		return null;
	}
}
