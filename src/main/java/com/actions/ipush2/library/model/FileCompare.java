/*
 * Comparator for sorting ICommFile lists. Mode 0 orders entries by case-insensitive name, breaking
 * ties by path and then by NetFile id; any other mode returns 0 for every pair.
 */
package com.actions.ipush2.library.model;

import java.io.Serializable;
import java.util.Comparator;

public class FileCompare implements Comparator<ICommFile>, Serializable {

	private static final long serialVersionUID = 1L;
	private int sortMode = 0;

	public FileCompare(int mode) {
		this.sortMode = mode;
	}

	@Override
	public int compare(ICommFile object1, ICommFile object2) {
		return compareFile(object1, object2, sortMode);
	}

	private int compareFile(ICommFile data1, ICommFile data2, int mode) {
		int res = 0;
		switch (mode) {
		case 0:
			res = compareByName(data1, data2);
			break;

		}

		return res;
	}

	private int compareByName(ICommFile data1, ICommFile data2) {
		// Lowercasing makes "a.mp3" sort before "B.mp3", although plain compareTo would put
		// "B.mp3" first.
		String name1 = data1.getName().toLowerCase();
		String name2 = data2.getName().toLowerCase();
		int nameOrder = name1.compareTo(name2);
		// Equal names are ordered by path; a server's entries have none and go by their id.
		if (nameOrder == 0 && data1.getPath() != null && data2.getPath() != null) {
			return data1.getPath().compareTo(data2.getPath());
		}
		if (nameOrder == 0 && data1 instanceof NetFile && data2 instanceof NetFile) {
			return ((NetFile) data1).getFileId().compareTo(((NetFile) data2).getFileId());
		}
		// Only the sign of the name comparison is kept: a negative result gives -1 and any other
		// result gives 1.
		return (nameOrder != 0 && nameOrder < 0) ? (-1) : 1;
	}

}
