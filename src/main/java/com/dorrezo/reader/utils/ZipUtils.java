package com.dorrezo.reader.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    /**
     * Unpacks the archive (a book's chapters, catalogue and order info, a speech pack) into destDir,
     * making it as needed. Returns false when the archive is missing or broken, or an entry would
     * land outside destDir.
     */
    public static boolean unzip(File zipFile, String destDir) {
        if (zipFile == null || !zipFile.isFile()) {
            return false;
        }
        File dest = new File(destDir);
        try {
            String destPath = dest.getCanonicalPath() + File.separator;
            ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile));
            boolean any = false; // a file that is no zip at all yields no entry
            try {
                ZipEntry entry;
                while ((entry = zin.getNextEntry()) != null) {
                    any = true;
                    File target = new File(dest, entry.getName());
                    if (!target.getCanonicalPath().startsWith(destPath)) {
                        return false;
                    }
                    if (entry.isDirectory()) {
                        target.mkdirs();
                        continue;
                    }
                    File parent = target.getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    OutputStream out = new FileOutputStream(target);
                    try {
                        FileUtils.copy(zin, out);
                    } finally {
                        out.close();
                    }
                }
            } finally {
                zin.close();
            }
            return any;
        } catch (IOException e) {
            return false;
        }
    }
}
