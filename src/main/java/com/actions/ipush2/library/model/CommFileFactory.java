/*
 * Builds an ICommFile for a path: LOCAL_FILE gives a JavaFile, NET_FILE a NetFile, and any other
 * dataType returns null.
 */
package com.actions.ipush2.library.model;

import android.util.Log;

public class CommFileFactory {

	public static final int LOCAL_FILE = 0;
	public static final int NET_FILE = 1;

	private static String TAG = "CommFileFactory";

	public static ICommFile createInstance(String path, int dataType) {
		ICommFile ic = null;

		switch (dataType) {

		case LOCAL_FILE:
			ic = new JavaFile(path);
			break;

		case NET_FILE:
			Log.e(TAG, "createInstance  NET_FILE = " + NET_FILE);
			ic = new NetFile(path);
			break;
		}

		return ic;
	}
}
