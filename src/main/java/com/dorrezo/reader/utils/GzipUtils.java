/*
 * Compresses one file into a gzip copy beside it, streaming through FileUtils.copy, and can delete
 * the source afterwards.
 */
package com.dorrezo.reader.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtils {

    /** Compresses the file to "<path>.gzip" beside it; with deleteSource the original goes. */
    public static void gzipFile(File file, boolean deleteSource) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            OutputStream out = new GZIPOutputStream(new FileOutputStream(file.getPath() + ".gzip"));
            try {
                FileUtils.copy(in, out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        // Reached only when both streams closed without an exception, so a failed compression
        // keeps the source.
        if (deleteSource) {
            file.delete();
        }
    }
}
