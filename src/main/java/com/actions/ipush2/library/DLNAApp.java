/*
 * Keeps a static handle to the running Application, set in onCreate and cleared by exitDlna, so
 * getInstance returns null before creation or after exit.
 */
package com.actions.ipush2.library;

import android.app.Application;
import android.util.Log;

/**
 * @Description: DLNA的全局Application
 */
public class DLNAApp extends Application {

	private static DLNAApp instance = null;

	// 获取单例模式的实例
	public static DLNAApp getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		Log.i("xy", "DLNAAppliction");
		instance = this;
		super.onCreate();
	}

	// 退出应用时清理实例
	public static void exitDlna() {
		instance = null;
	}
}
