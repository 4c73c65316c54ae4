/*
 * Shared constants: the log tag, internal app directories built from MainActivity's package name,
 * thumbnail directories on shared storage, settings file names, and security policy codes.
 */
package com.actions.ipush2.library.data;

import com.actions.ipush2.MainActivity;

import java.io.File;

/**
 * iPush数据.
 */
public final class iPushData {

	/**
	 * Tag passed to Log calls that belong to the app as a whole.
	 */
	public final static String LOG_TAG = "iPush";

	/** APP内部根目录路径 */
	public final static String APPS_DIR_ROOT_PATH = "/data/data/" + MainActivity.class.getPackage().getName();

	/** APP内部图片目录路径 */
	public final static String APPS_DIR_PICS_PATH = APPS_DIR_ROOT_PATH + "/pics";

	/** APP内部配置目录路径 */
	public final static String APPS_DIR_CONFIG_PATH = APPS_DIR_ROOT_PATH + "/config";

	/** APP内部根目录. 一般是 /data/data/com.actions.ipush2 */
	public final static File APPS_DIR_ROOT = new File(APPS_DIR_ROOT_PATH);

	/** APP内部图片目录. 一般是/data/data/com.actions.ipush2/pics */
	public final static File APPS_DIR_PICS = new File(APPS_DIR_PICS_PATH);

	/** APP内部配置目录. 一般是/data/data/com.actions.ipush2/config */
	public final static File APPS_DIR_CONFIG = new File(APPS_DIR_CONFIG_PATH);
	
	/** 视频缩略图目录 */
	public final static File APPS_DIR_VIDEO_THUMBNAILS = new File("/sdcard/DCIM/.thumbnails/video");
	/** 图片缩略图目录 */
	public final static File APPS_DIR_IMAGE_THUMBNAILS = new File("/sdcard/DCIM/.thumbnails/image");
	/** 视频缩略图路径 */
	public final static String APPS_DIR_VIDEO_THUMBNAILS_PATH = "/sdcard/DCIM/.thumbnails/video";
	/** 图片缩略图路径 */
	public final static String APPS_DIR_IMAGE_THUMBNAILS_PATH = "/sdcard/DCIM/.thumbnails/image";
	
	/**
	 * 配置文件名
	 */
	public final static String CONFIG_NAME = "iPush.properties";
	/**
	 * File name defined alongside CONFIG_NAME; nothing in this class joins it to a directory.
	 */
	public final static String DEVICE_NAME = "device.json";
	
	/**
	 * Three policy codes, 0 through 2, compared as plain ints rather than as an enum, so stored
	 * values must stay within this range.
	 */
	public final static class securityPolicy{
		public final static int ACCEPT_ALL_DEVICE = 0;
		public final static int ACCEPT_RELIABLE_DEVICE = 1;
		public final static int ALWAYS_REQUEST = 2;
	}
}
