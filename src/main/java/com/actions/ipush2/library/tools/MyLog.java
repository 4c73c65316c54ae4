/*
 * Provides thin wrappers over android.util.Log that print only while the flag isWantLogPrint is
 * true, plus helpers that join a list into one debug line of "index=value;" pairs. i_galleryflow
 * is the one method that ignores the flag.
 */
package com.actions.ipush2.library.tools;

import android.util.Log;

import java.util.ArrayList;

public class MyLog {
	/**
	 * Package-private and not final, so code in this package can switch the gated logging off at
	 * runtime.
	 */
	static boolean isWantLogPrint = true;
	public static void i(String tag, String msg) {
		if (isWantLogPrint) {
			Log.i(tag, msg);
		}
	}
	public static void e(String tag, String msg) {
		if (isWantLogPrint) {
			Log.e(tag, msg);
		}
	}
	public static void d(String tag, String msg) {
		if (isWantLogPrint) {
			Log.d(tag, msg);
		}
	}
	public static void w(String tag, String msg) {
		if (isWantLogPrint) {
			Log.w(tag, msg);
		}
	}
	public static void v(String tag, String msg) {
		if (isWantLogPrint) {
			Log.v(tag, msg);
		}
	}
	// always logs, regardless of isWantLogPrint
	public static void i_galleryflow(String tag, String msg) {
		Log.i(tag, msg);
	}
	
	/**
	 * For the list [a, b] this prints "mPathList:0=a;1=b;" followed by a newline; this overload
	 * always uses the "mPathList" prefix.
	 */
	public static void log_stringlist(String tag, ArrayList<String> strlist){
		if (isWantLogPrint) {
			StringBuffer sb=new StringBuffer("mPathList:");
			for (int i = 0; i < strlist.size(); i++) {
				sb.append(i+"="+strlist.get(i)+";");
			}
			Log.d(tag, sb.toString()+"\n");
		}
	}
	public static void log_stringlist(String tag, ArrayList<String> strlist, String arraylistName){
		if (isWantLogPrint) {
			StringBuffer sb=new StringBuffer(arraylistName+":");
			for (int i = 0; i < strlist.size(); i++) {
				sb.append(i+"="+strlist.get(i)+";");
			}
			Log.d(tag, sb.toString()+"\n");
		}
	}
	
	/**
	 * Items are joined by string concatenation, so a null element prints as "null".
	 */
	public static void log_olist(String tag, ArrayList<Object> olist, String olistName){
		if (isWantLogPrint) {
			StringBuffer sb=new StringBuffer(olistName+":");
			for (int i = 0; i < olist.size(); i++) {
				sb.append(i+"="+olist.get(i)+";");
			}
			Log.d(tag, sb.toString()+"\n");
		}
	}
}
