/*
 * Exposes the native "dms" media server through static methods that start and stop it, add, remove
 * and list shared directory entries, and report its UUID, port and name.
 */
package com.ixlavik.server;

import android.util.Log;

public class DMS {
	static {
		// A failed load is logged and swallowed, so the class still loads, but each native method
		// then throws UnsatisfiedLinkError when called.
		try {
			// load the library
			System.loadLibrary("dms");
		} catch (UnsatisfiedLinkError e) {
			// log the exception
			Log.e("DMS", "UnsatisfiedLinkError:" + e.toString());
		}
	}

	public static native int start(String serviceNamq);

	public static native int stop();

	public static native int addSharedDirEntry(String entry);

	public static native int delSharedDirEntry(String entry);

	public static native String[] getSharedDirEntries();

	/** @return true if already started */
	public static native boolean isStart();

	public static native String getDeviceUUID();

	public static native int getServerPort();

	public static native String getServiceName();

	public static native int modifyName(String newName);
}
