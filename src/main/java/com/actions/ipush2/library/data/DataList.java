/*
 * Process-wide static state: synchronized lists of discovered DMS and DMR models plus default
 * device names. Single list calls are synchronized, but iterating either list requires holding its
 * lock manually.
 */
package com.actions.ipush2.library.data;

import com.actions.ipush2.library.model.DMRModel;
import com.actions.ipush2.library.model.DMSModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 数据集合
 */
public class DataList {
	
	/** 数字媒体设备集合 */
	public static List<DMSModel> DMSS = Collections.synchronizedList(new ArrayList<DMSModel>());
	
	/** 数字媒体渲染设备集合 */
	public static List<DMRModel> DMRS = Collections.synchronizedList(new ArrayList<DMRModel>());
	
	/**
	 * Public, static and non-final, so any code can rename these at runtime.
	 */
	public static String MY_DMS_NAME = "demo_user";
	
	public static String MY_DMR_NAME = "demo_user";
	
	public static String IPUSH_DMR_NAME = "iPush";
	
}
