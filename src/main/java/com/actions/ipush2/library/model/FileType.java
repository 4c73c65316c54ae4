/*
 * Seeds three app-private SharedPreferences files named image, audio and video, each holding
 * lowercase file extensions as keys, so a caller can sort a file by looking up its extension in
 * each file. writeFilterType opens all three files, fills each through its own editor, stores a
 * false "hasNewVersion" flag in each, and commits before moving on. The keys and values are fixed,
 * so calling it again rewrites the same content and leaves the files unchanged.
 */
package com.actions.ipush2.library.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class FileType {
	public static final String IMAGE_FILE_NAME = "image";
	public static final int IMAGE_FILE_INDEX = 1;

	public static final String AUDIO_FILE_NAME = "audio";
	public static final int AUDIO_FILE_INDEX = 2;

	public static final String VIDEO_FILE_NAME = "video";
	public static final int VIDEO_FILE_INDEX = 3;

	private static String TAG = "FileType";

	/**
	 * Key of the boolean flag stored alongside the extensions in each file; it shares the key
	 * space with them, so no extension may use this string.
	 */
	private static final String NEW_VERSION = "hasNewVersion";
	/**
	 * MODE_PRIVATE keeps the three preference files readable only by this app's user ID.
	 */
	public static final int FILE_MODE = Context.MODE_PRIVATE;

	/**
	 * Needs a non-null context; all disk writes happen on the calling thread because each editor
	 * uses commit rather than apply.
	 */
	public static void writeFilterType(Context context) {
		Log.e(TAG, "writeFilterType");
		SharedPreferences shareImage = context.getSharedPreferences(
				IMAGE_FILE_NAME, FILE_MODE);
		SharedPreferences shareAudio = context.getSharedPreferences(
				AUDIO_FILE_NAME, FILE_MODE);
		SharedPreferences shareVideo = context.getSharedPreferences(
				VIDEO_FILE_NAME, FILE_MODE);

		Log.e(TAG, " shareImage. NEW_VERSION");
		SharedPreferences.Editor dEditor = shareImage.edit();
		// A lookup by key returns non-null for each listed extension; the values mostly repeat the
		// key, but "cue" and "anm" store uppercase values, so comparing values differs from
		// testing keys.
		dEditor.putString("jpg", "jpg");
		dEditor.putString("gif", "gif");
		dEditor.putString("bmp", "bmp");
		dEditor.putString("jpeg", "jpeg");
		dEditor.putString("tiff", "tiff");
		dEditor.putString("tif", "tif");
		dEditor.putString("png", "png");
		dEditor.putString("dng", "dng");
		dEditor.putString("wbmp", "wbmp");
		dEditor.putString("jfif", "jfif");
		dEditor.putString("jpe", "jpe");
		dEditor.putBoolean(NEW_VERSION, false);
		// commit writes the image set to disk and returns only when that finishes, before the
		// audio editor starts.
		dEditor.commit();

		// 写入映射关系
		Log.e(TAG, " shareAudio. NEW_VERSION");
		SharedPreferences.Editor aEditor = shareAudio.edit();
		aEditor.putString("m3u", "m3u");
		aEditor.putString("cue", "CUE");
		aEditor.putString("pls", "pls");
		aEditor.putString("mp2", "mp2");
		aEditor.putString("mp3", "mp3");
		aEditor.putString("cdda", "cdda");
		aEditor.putString("wma", "wma");
		aEditor.putString("aac", "aac");
		aEditor.putString("m4a", "m4a");
		aEditor.putString("wav", "wav");
		aEditor.putString("aiff", "aiff");
		aEditor.putString("ogg", "ogg");
		aEditor.putString("flac", "flac");
		aEditor.putString("ra", "ra");
		aEditor.putString("mka", "mka");
		aEditor.putString("ec3", "ec3");
		aEditor.putString("ac3", "ac3");
		aEditor.putString("dts", "dts");
		aEditor.putString("mlp", "mlp");
		aEditor.putString("ape", "ape");
		aEditor.putString("oga", "oga");
		aEditor.putString("mid", "mid");
		aEditor.putString("midi", "midi");
		aEditor.putString("xmf", "xmf");
		aEditor.putString("rtttl", "rtttl");
		aEditor.putString("smf", "smf");
		aEditor.putString("imy", "imy");
		aEditor.putString("rtx", "rtx");
		aEditor.putString("ota", "ota");
		aEditor.putString("amr", "amr");
		aEditor.putString("awb", "awb");
		aEditor.putString("aea", "aea");
		aEditor.putString("apc", "apc");
		aEditor.putString("au", "au");
		aEditor.putString("daud", "daud");
		aEditor.putString("oma", "oma");
		aEditor.putString("eac3", "eac3");
		aEditor.putString("gsm", "gsm");
		aEditor.putString("truehd", "truehd");
		aEditor.putString("tta", "tta");
		aEditor.putString("mpc", "mpc");
		aEditor.putString("mpc8", "mpc8");
		aEditor.putString("aif", "aif");
		// "asf" is also written to the video file, so one extension can match both audio and
		// video.
		aEditor.putString("asf", "asf");
		aEditor.putBoolean(NEW_VERSION, false);
		aEditor.commit();

		// 写入映射关系
		Log.e(TAG, " shareVideo. NEW_VERSION");
		SharedPreferences.Editor vEditor = shareVideo.edit();
		vEditor.putString("avsts", "avsts");
		vEditor.putString("mts", "mts");
		vEditor.putString("m2t", "m2t");
		vEditor.putString("iso", "iso");
		vEditor.putString("m2ts", "m2ts");
		vEditor.putString("trp", "trp");
		vEditor.putString("tp", "tp");
		vEditor.putString("ps", "ps");
		vEditor.putString("avs", "avs");
		vEditor.putString("asm", "asm");
		vEditor.putString("swf", "swf");
		vEditor.putString("ogm", "ogm");
		vEditor.putString("flv", "flv");
		vEditor.putString("rmvb", "rmvb");
		vEditor.putString("rm", "rm");
		vEditor.putString("3gp", "3gp");
		vEditor.putString("m4v", "m4v");
		vEditor.putString("mp4", "mp4");
		vEditor.putString("mov", "mov");
		vEditor.putString("mkv", "mkv");
		vEditor.putString("ifo", "ifo");
		vEditor.putString("divx", "divx");
		vEditor.putString("ts", "ts");
		vEditor.putString("avi", "avi");
		vEditor.putString("dat", "dat");
		vEditor.putString("vob", "vob");
		vEditor.putString("mpg", "mpg");
		vEditor.putString("mpeg", "mpeg");
		vEditor.putString("asf", "asf");
		vEditor.putString("wmv", "wmv");
		vEditor.putString("3gpp", "3gpp");
		vEditor.putString("3g2", "3g2");
		vEditor.putString("3gpp2", "3gpp2");
		vEditor.putString("f4v", "f4v");
		vEditor.putString("m1v", "m1v");
		vEditor.putString("m2v", "m2v");
		vEditor.putString("m2p", "m2p");
		// A second put of "asf" in the same editor replaces the first with the same value, leaving
		// one entry.
		vEditor.putString("asf", "asf");
		vEditor.putString("dv", "dv");
		vEditor.putString("iff", "iff");
		vEditor.putString("mj2", "mj2");
		vEditor.putString("anm", "ANM");
		vEditor.putString("h261", "h261");
		vEditor.putString("h263", "h263");
		vEditor.putString("h264", "h264");
		vEditor.putString("yuv", "yuv");
		vEditor.putString("cif", "cif");
		vEditor.putString("qcif", "qcif");
		vEditor.putString("rgb", "rgb");
		vEditor.putString("vc1", "vc1");
		vEditor.putString("y4m", "y4m");
		vEditor.putBoolean(NEW_VERSION, false);
		vEditor.commit();

		String mp4 = context.getSharedPreferences(
				VIDEO_FILE_NAME, FILE_MODE).getString("mp4", null);
		if (null != mp4){
			String mimeType = "video/*";
			Log.e(TAG, "writeFilterType mimeType = " + mimeType);
		}
	}
}
