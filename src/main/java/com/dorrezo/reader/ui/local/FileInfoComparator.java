/*
 * Orders FileInfo entries so directories come before files, and within each group sorts by
 * case-sensitive name.
 */
package com.dorrezo.reader.ui.local;

import java.util.Comparator;

public class FileInfoComparator implements Comparator<FileInfo> {
	public int compare(FileInfo a, FileInfo b) {
		if (a.IsDirectory) {
			if (!b. IsDirectory)
				return -1000;
		} else if (b. IsDirectory) {
			return 1000;
		}
		return a. Name.compareTo(b. Name);
	}
}
