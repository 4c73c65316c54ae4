/*
 * Sorts VideoFile objects by case-insensitive name when built with mode 0. Any other mode reports
 * every pair as equal, so a stable sort keeps the input order.
 */
package com.actions.ipush2.library.model;

import java.io.Serializable;
import java.util.Comparator;

public class VideoCompare implements Comparator<VideoFile>, Serializable {
	private static final long serialVersionUID = 1L;
	private int sortMode = 0;

	public VideoCompare(int sort) {
		this.sortMode = sort;
	}

	@Override
	public int compare(VideoFile object1, VideoFile object2) {
		return compareFile(object1, object2, sortMode);
	}

	/**
	 * 比较文件
	 * @param object1
	 * @param object2
	 * @param sort
	 * @return
	 */
	private int compareFile(VideoFile object1, VideoFile object2, int sort) {
		switch (sort) {
		case 0:
			return compareByName(object1, object2);
		default:
			return 0;
		}
	}

	/**
	 * 比较文件名
	 * @param object1
	 * @param object2
	 * @return
	 */
	private int compareByName(VideoFile object1, VideoFile object2) {
		String objectName1 = object1.getName().toLowerCase();
		String objectName2 = object2.getName().toLowerCase();
		// compareTo can return any signed difference, and this chain turns it into -1, 0 or 1. For
		// example, "Apple" against "banana" compares "apple" with "banana", which is negative, so
		// the result is -1.
		int result = objectName1.compareTo(objectName2);
		if ( result == 0) {
			return 0;
		} else if (result < 0) {
			return -1;
		} else {
			return 1;
		}
	}
}
