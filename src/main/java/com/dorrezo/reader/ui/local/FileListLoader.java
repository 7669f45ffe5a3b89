/*
 * Reads the direct entries of one directory into FileInfo records and sorts them with directories
 * first. If the directory cannot be listed, it shows a toast naming the path and returns null.
 */
package com.dorrezo.reader.ui.local;

import android.app.Activity;
import android.widget.Toast;

import com.dorrezo.reader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class FileListLoader {
	public static ArrayList<FileInfo> loadFileList(Activity activity, String directoryPath) {
		File directory = new File(directoryPath);
		File[] filesInDir = directory.listFiles();
		// listFiles returns null when the path is missing, is not a directory or cannot be read,
		// so callers must handle a null result.
		if (filesInDir == null) {
			Toast.makeText(activity, String.format(activity.getString(R.string.msg_cannot_open_dir), directoryPath), Toast.LENGTH_SHORT)
					.show();
			return null;
		}
		ArrayList<FileInfo> fileInfos = new ArrayList<FileInfo>();
		for (int i = 0; i < filesInDir.length; i++) {
			File file = filesInDir[i];
			FileInfo targetFileInfo = new FileInfo();
			targetFileInfo.Name  = file.getName();
			targetFileInfo.IsDirectory = file.isDirectory();
			targetFileInfo.Path = file.getPath();
			targetFileInfo.Size = file.length();
			fileInfos.add(targetFileInfo);
		}
		// The comparator puts directories ahead of files, so for example [b.txt, sub, a.txt]
		// becomes [sub, a.txt, b.txt].
		Collections.sort(fileInfos, new FileInfoComparator());
		return fileInfos;
	}
}
