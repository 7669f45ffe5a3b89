/*
 * Serializable record for one scanned file or folder: name, size text, type, paths and counts,
 * plus the IsSelect and IsImport flags that the import screen toggles, and an icon chosen by
 * whether the entry is a directory.
 */
package com.dorrezo.reader.ui.local;

import com.dorrezo.reader.R;

import java.io.Serializable;

public class FileInfo implements Serializable {
    private static final long serialVersionUID = 6974290458075097988L;

    /**
     * Boxed Booleans default to false here, so the import screen can unbox them in conditions
     * without a null check.
     */
    public Boolean IsImport = false;

    public Boolean IsSelect = false;

    public boolean IsDirectory = false;

    public String Name;

    public String FileSize;

    public String Type;

    /**
     * Full path handed to the importer and hashed to find an existing shelf entry.
     */
    public String Path_Name;

    /**
     * file size
     */
    public long Size;

    /**
     * folder file count
     */
    public long FileCount = 0;

    public int FolderCount = 0;

    /**
     * Folder path; the import screen shows the first file's value as the group title.
     */
    public String Path;

    /**
     * Folders get the folder icon and every other entry the default book icon.
     */
    public int getIconResourceId() {
        if (this.IsDirectory)
            return R.mipmap.folder_introduction;
        else
            return R.mipmap.local_book_default;
    }
}
