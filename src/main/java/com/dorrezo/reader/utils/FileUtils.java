package com.dorrezo.reader.utils;

import android.os.StatFs;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import okhttp3.ResponseBody;

public class FileUtils {

    /** Makes the app's folders; called at start, before anything reads or writes them. */
    public static void createAppDirs() {
        for (String dir : StoragePaths.allDirs()) {
            createDirectory(dir);
        }
    }

    /** Makes the current user's folder under the books folder. */
    public static void createUserDirs() {
        createAppDirs();
        createDirectory(StoragePaths.BOOK_ROOT + UserSessionUtils.getUserId());
    }

    public static boolean createDirectory(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean fileExists(File file) {
        return file != null && file.exists();
    }

    /** The whole file as UTF-8 text; "" when it is missing or cannot be read. */
    public static String readFileToString(File file) {
        if (file == null || !file.isFile()) {
            return "";
        }
        try {
            InputStream in = new FileInputStream(file);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                copy(in, out);
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return "";
        }
    }

    /** Writes the text as UTF-8, making the parent folders first; returns whether it was written. */
    public static boolean writeStringToFile(File file, String content) {
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            OutputStream out = new FileOutputStream(file);
            try {
                out.write((content == null ? "" : content).getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static void copyFile(File src, File dest) throws IOException {
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dest);
            try {
                copy(in, out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /** Copies the folder's contents into destPath, replacing files of the same name. */
    public static void copyDirectory(File srcDir, String destPath) throws IOException {
        File dest = new File(destPath);
        if (!dest.isDirectory() && !dest.mkdirs()) {
            throw new IOException("cannot create " + destPath);
        }
        File[] files = srcDir.listFiles();
        if (files == null) {
            throw new IOException("cannot list " + srcDir);
        }
        for (File f : files) {
            if (f.isDirectory()) {
                copyDirectory(f, new File(dest, f.getName()).getPath());
            } else {
                copyFile(f, new File(dest, f.getName()));
            }
        }
    }

    /** Deletes what the folder holds, leaving the folder itself. */
    public static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                deleteDirectory(f);
            } else {
                f.delete();
            }
        }
    }

    /** Deletes the folder and all it holds; a plain file is deleted too. */
    public static void deleteDirectory(File dir) {
        if (dir == null || !dir.exists()) {
            return;
        }
        deleteContents(dir);
        dir.delete();
    }

    /** Sizes as shown on screen: "0B", "512B", "1.5KB", "2.25MB", "1GB". */
    public static String formatSize(long size) {
        if (size <= 0) {
            return "0B";
        }
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int unit = Math.min(units.length - 1, (int) (Math.log10(size) / Math.log10(1024)));
        return new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US)).format(size / Math.pow(1024, unit)) + units[unit];
    }

    /** Free space where the app keeps its books, formatted as by formatSize; "" if unknown. */
    public static String getAvailableSpace() {
        try {
            StatFs stat = new StatFs(StoragePaths.ROOT_PATH);
            return formatSize(stat.getAvailableBytes());
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /** Saves a downloaded body as dir/name; returns whether the whole body was written. */
    public boolean saveResponseBody(ResponseBody body, String dir, String name) {
        if (body == null) {
            return false;
        }
        File file = new File(dir, name);
        try {
            createDirectory(dir);
            InputStream in = new BufferedInputStream(body.byteStream());
            try {
                OutputStream out = new FileOutputStream(file);
                try {
                    copy(in, out);
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            return true;
        } catch (IOException e) {
            file.delete();
            return false;
        }
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
