package com.actions.ipush2.library.util;

import java.io.File;
import java.util.Arrays;

public class FileUtil {

	/**
	 * Sorts the array in place.
	 */
	public static void sort(File[] files, FileComparator comparator) {
		Arrays.sort(files, comparator);
	}
}
