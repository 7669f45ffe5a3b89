/*
 * Finds local .txt books on storage, splits a chosen text file into numbered chapter files plus a
 * JSON chapter list, and registers the result as a book on the current user's shelf. scanDirectory
 * walks folders depth-first, collects FileInfo entries per parent folder in the static folderBooks
 * map, and reports progress through a Handler. importTxtBook reads the file, writes chapter text
 * through writeLines and the chapter list through writeString under StoragePaths.bookDir plus the
 * user id plus the MD5 of the path, then saves Book and BookShelf2 records. isBookImported
 * recomputes that same MD5, so a book's identity is its exact path string.
 */
package com.dorrezo.reader.ui.local;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dorrezo.reader.api.response.ChapterResponse;
import com.dorrezo.reader.db.Book;
import com.dorrezo.reader.db.BookShelf2;
import com.dorrezo.reader.utils.CharsetDetector;
import com.dorrezo.reader.utils.LongParseUtils;
import com.dorrezo.reader.utils.Md5Utils;
import com.dorrezo.reader.utils.StoragePaths;
import com.dorrezo.reader.utils.UserSessionUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocalBookScanner {
    /**
     * Shared by every scanner instance, keyed by a folder's full path, with that folder's matched
     * files as the value; nothing in this class clears it, so entries from earlier scans remain.
     */
    public static HashMap<String, ArrayList<FileInfo>> folderBooks = new HashMap<>();
    /**
     * Running counts for this instance, sent as arg2 in progress messages; they are not reset
     * between scans.
     */
    private int dirCount;
    private int txtCount;

    /**
     * Copies a file in 8 KB chunks, or a folder recursively; mkdir creates only the last level, so
     * the target's parent must already exist. Returns true whenever nothing throws, even if the
     * source is neither a file nor a folder and nothing was copied.
     */
    public static boolean copyFile(File scFile, File tVal) throws Exception {
        int read;
        byte[] buf;
        if (scFile.isFile()) {
            FileInputStream fi = new FileInputStream(scFile);
            FileOutputStream fo = new FileOutputStream(tVal);
            BufferedInputStream bfi = new BufferedInputStream(fi);
            BufferedOutputStream bfo = new BufferedOutputStream(fo);
            buf = new byte[8192];
            for (read = bfi.read(buf); read != -1; read = bfi.read(buf)) {
                bfo.write(buf, 0, read);
            }
            bfi.close();
            bfo.close();
        }
        if (scFile.isDirectory()) {
            File[] list = scFile.listFiles();
            tVal.mkdir();
            for (int i = 0; list != null && i < list.length; i++) {
                copyFile(list[i].getAbsoluteFile(), new File(tVal.getAbsoluteFile() + File.separator + list[i].getName()));
            }
        }
        return true;
    }

    /**
     * Errors from reading are printed and swallowed, and then no Book is saved; write failures
     * from writeLines or writeString propagate as RuntimeException. Importing the same path again
     * rewrites the same chapter files because the id is the MD5 of the path.
     */
    public static void importTxtBook(String txtPath) {
        List<String> chapterContentList = new ArrayList<>();
        File file = new File(txtPath);
        String bookName = getFileName(txtPath);
        String bookId = Md5Utils.getInstance().md5String(txtPath);
        BufferedReader bufferedReader = null;
        try {
            // Decodes with the charset that CharsetDetector reports for the file, so non-UTF-8
            // text is read correctly.
            bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file), CharsetDetector.detectCharset(txtPath).name()));
            File dir = new File(StoragePaths.bookDir + UserSessionUtils.getUserId());
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Chapter headings such as "第X章" at the start of a line
            Pattern chapterPattern = Pattern.compile("(^\\s*第)(.{1,9})[章节卷集部篇回](\\s*)(.*)");
            List<ChapterResponse> chapterResponseList = new ArrayList<>();
            // Placeholder; replaced by the size of the chapter list once parsing ends.
            int totalChapters = 1;
            // One past the index of the last recorded chapter, so the text being collected belongs
            // in file (currentChapter - 1).kz once any heading has been seen.
            int currentChapter = 1;
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                String trimmedLine = trimWhitespace(line);
                // String.trim does not remove the full-width space, so a line of only such spaces
                // is not skipped here; its trimmed form is empty, never matches, and it is kept as
                // body text.
                if (!line.trim().isEmpty()) {
                    Matcher matcher = chapterPattern.matcher(trimmedLine);
                    // A heading must match at the very start of the trimmed line and be at most 30
                    // characters, so body sentences that merely contain 第…章 do not split the book.
                    // The first heading always counts; a later one only when text has been
                    // collected since the last, so a heading right after another adds no entry.
                    if (matcher.find() && matcher.start() == 0 && trimmedLine.length() <= 30) {
                        if (!chapterContentList.isEmpty() || chapterResponseList.isEmpty()) {
                            ChapterResponse chapter = new ChapterResponse();
                            chapter.setTitle(trimmedLine);
                            chapter.setIndex(currentChapter);
                            chapterResponseList.add(chapter);
                            // Nothing is written on the first split, so text before the first
                            // heading goes into 1.kz with the first chapter. From then on, each
                            // heading writes the text collected so far to (currentChapter - 1).kz.
                            if (currentChapter != 1) {
                                writeLines(StoragePaths.bookDir + UserSessionUtils.getUserId() + "/" + bookId + "/" + (currentChapter - 1) + ".kz", chapterContentList);
                                chapterContentList.clear();
                            }
                            currentChapter++;
                        }
                    }
                    // Heading lines are kept out of the chapter text; a longer line is body text.
                    matcher = chapterPattern.matcher(trimmedLine);
                    if (!matcher.find() || matcher.start() != 0 || trimmedLine.length() > 30) {
                        chapterContentList.add(line);
                    }
                }
            }
            // Worked example: lines "Preface", "第1章 A", "x", "第2章 B", "y" give chapter 1 with 1.kz
            // = Preface and x, chapter 2 with 2.kz = y; here currentChapter ends at 3, so the
            // final write goes to 2.kz. With no headings, currentChapter stays 1 and everything
            // goes to 1.kz.
            if (chapterContentList.size() > 0) {
                if (currentChapter == 1) {
                    writeLines(StoragePaths.bookDir + UserSessionUtils.getUserId() + "/" + bookId + "/" + currentChapter + ".kz", chapterContentList);
                } else {
                    writeLines(StoragePaths.bookDir + UserSessionUtils.getUserId() + "/" + bookId + "/" + (currentChapter - 1) + ".kz", chapterContentList);
                }
            }
            String chapterListPath = StoragePaths.bookDir + UserSessionUtils.getUserId() + "/" + bookId + "/" + "ChaptersList.json";
            // With no headings found, one default entry with index 1 is added so the list points
            // at the 1.kz written above.
            if (chapterResponseList.size() == 0) {
                ChapterResponse chapter2 = new ChapterResponse();
                chapter2.setTitle("第一章");
                chapter2.setIndex(1);
                chapterResponseList.add(chapter2);
            }
            writeString(chapterListPath, new Gson().toJson(chapterResponseList), false);
            // The list can no longer be empty here, so totalChapters always becomes the list size.
            if (chapterResponseList.size() > 0) {
                totalChapters = chapterResponseList.size();
            }
            // Timestamps passed to Book.create are Unix seconds; the chapter count fills two
            // positions.
            Book book = Book.create(bookId, bookName, "未知作者", "", "本地书籍", "", "txt", 0L, 1L, 0L, 0L, 0L, LongParseUtils.parseIntToLong(totalChapters), LongParseUtils.parseIntToLong(totalChapters), 1L, System.currentTimeMillis() / 1000L, System.currentTimeMillis() / 1000L, "", "", 0L, "", "", "", System.currentTimeMillis() / 1000L, 1L, "", 0L, 0L, 0L);
            Book.save(book);
            // The shelf row ties the current user id, parsed to a long, to the MD5 book id that
            // isBookImported looks up.
            BookShelf2.insert(BookShelf2.create(LongParseUtils.parseStringToLong(UserSessionUtils.getUserId()), book.getBookId(), 0L, System.currentTimeMillis() / 1000L, System.currentTimeMillis() / 1000L, 2L));
            bufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Keeps the extension, for example "/sdcard/a/b.txt" gives "b.txt"; a path with no slash gets
     * the fixed default title.
     */
    private static String getFileName(String path) {
        int lastSlashIndex = path.lastIndexOf("/");
        return lastSlashIndex != -1 ? path.substring(lastSlashIndex + 1) : "未知书名";
    }

    /**
     * Reads the whole file with one read call into a buffer sized from file.length() cast to int.
     * If opening fails the result is null; if fewer bytes arrive, the error is printed and the
     * allocated buffer is still returned.
     */
    public static byte[] readFileBytes(File file) {
        byte[] buffer = null;
        BufferedInputStream bufferedInputStream = null;
        try {
            bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
            int fileSize = (int) file.length();
            buffer = new byte[fileSize];
            if (bufferedInputStream.read(buffer) != fileSize) {
                throw new IOException("Entire file not read");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return buffer;
    }

    /**
     * Below 1 MiB the size is shown in KB, otherwise in M, with at most two decimals: 2000 gives
     * "1.95KB", 1572864 gives "1.5M".
     */
    public static String formatFileSize(long j) {
        float temp = ((float) j) / 1048576.0f;
        DecimalFormat df = new DecimalFormat("###.##");
        if (temp < 1.0f) {
            return df.format(new Float(((float) j) / 1024.0f).doubleValue()) + "KB";
        }
        return df.format(new Float(temp).doubleValue()) + "M";
    }

    /**
     * Null or empty input is returned unchanged; with no separator the result is "". A file
     * directly under the root, such as "/x", also gives "" because the separator is at index 0.
     */
    public static String getParentPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        int lastSep = path.lastIndexOf(File.separator);
        return lastSep == -1 ? "" : path.substring(0, lastSep);
    }

    public static String getMimeType(String path) {
        String str = "*";
        String end = path.substring(path.lastIndexOf(".") + 1, path.length()).toLowerCase();
        if (end.equals("apk")) {
            return "application/vnd.android.package-archive";
        }
        return ((end.equals("mp4") || end.equals("avi") || end.equals("3gp") || end.equals("rmvb")) ? "video"
                : (end.equals("m4a") || end.equals("mp3") || end.equals("mid") || end.equals("xmf") || end.equals("ogg") || end.equals("wav")) ? "audio"
                : (end.equals("jpg") || end.equals("gif") || end.equals("png") || end.equals("jpeg") || end.equals("bmp")) ? "image"
                : (end.equals("txt") || end.equals("log")) ? "text" : str) + "/*";
    }

    public static String getSdcardPath() {
        // "mounted" is the value of Environment.MEDIA_MOUNTED; otherwise a fixed fallback path is
        // returned.
        if (Environment.getExternalStorageState().equals("mounted")) {
            return Environment.getExternalStorageDirectory().getPath();
        }
        return "/sdcard";
    }

    /**
     * Returns false when the path has no parent part, otherwise true if the parent already is a
     * folder or mkdirs creates it; the write helpers ignore this result.
     */
    public static boolean ensureParentDir(String path) {
        String parentPath = getParentPath(path);
        if (TextUtils.isEmpty(parentPath)) {
            return false;
        }
        File parentDir = new File(parentPath);
        return (parentDir.exists() && parentDir.isDirectory()) || parentDir.mkdirs();
    }

    /**
     * True when the shelf has at least one row for the current user and the MD5 of this exact
     * path, the same id importTxtBook derives.
     */
    public static boolean isBookImported(Context context, String txtPath) {
        String bookId = Md5Utils.getInstance().md5String(txtPath);
        List<BookShelf2> bookShelf2s = BookShelf2.findByBookAndUser(bookId, UserSessionUtils.getUserId());
        return bookShelf2s != null && !bookShelf2s.isEmpty();
    }

    public static String trimWhitespace(String str) {
        // Besides ordinary whitespace, strips the full-width ideographic space from both ends,
        // which String.trim leaves in place; null stays null.
        return str != null ? str.replaceAll("^[\\s　]*|[\\s　]*$", "") : str;
    }

    /**
     * Null or empty content returns false without touching the file; with append false the file is
     * truncated first. IO failures are rethrown unchecked.
     */
    public static boolean writeString(String filePath, String content, boolean append) {
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        FileWriter fr = null;
        try {
            ensureParentDir(filePath);
            fr = new FileWriter(filePath, append);
            fr.write(content);
            fr.close();
            return true;
        } catch (IOException e) {
            throw new RuntimeException("IOException occurred. ", e);
        } finally {
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                    throw new RuntimeException("IOException occurred. ", e);
                }
            }
        }
    }

    public static boolean writeLines(String filePath, List<String> lines) {
        return writeLinesAppend(filePath, lines, false);
    }

    /**
     * Joins lines with CRLF and adds no trailing line break, so with append true the first new
     * line continues the file's last existing line. A null or empty list returns false and creates
     * no file.
     */
    public static boolean writeLinesAppend(String filePath, List<String> lines, boolean append) {
        if (lines == null || lines.isEmpty()) {
            return false;
        }
        FileWriter fr = null;
        try {
            ensureParentDir(filePath);
            fr = new FileWriter(filePath, append);
            int i = 0;
            for (String line : lines) {
                int i2 = i + 1;
                if (i > 0) {
                    fr.write("\r\n");
                }
                fr.write(line);
                i = i2;
            }
            fr.close();
            return true;
        } catch (IOException e) {
            throw new RuntimeException("IOException occurred. ", e);
        } finally {
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                    throw new RuntimeException("IOException occurred. ", e);
                }
            }
        }
    }

    /**
     * Each call checks LocalFilesActivity.isFinishSearch only on entry, so once it is set, deeper
     * folders return at once while the current loop finishes. Subfolders are scanned as they are
     * met, so a child's folder message is sent before its parent's; a folder whose listing is null
     * sends nothing.
     */
    public void scanDirectory(File file, Handler handler, Context context) {
        if (!LocalFilesActivity.isFinishSearch) {
            File[] files = file.listFiles();
            if (files != null) {
                ArrayList<FileInfo> fileInfos = new ArrayList<>();
                for (File f : files) {
                    if (f.isDirectory()) {
                        scanDirectory(f, handler, context);
                    } else {
                        String dirPath = f.getParent();
                        try {
                            // The name need only contain ".txt" anywhere, so "a.txt.bak" passes;
                            // the "bookinfo" test already excludes names with "bookinfoall". Files
                            // of 1024 bytes or less are skipped.
                            if (f.getName().indexOf(".txt") > -1 && f.getName().indexOf("bookinfo") <= -1 && f.getName().indexOf("bookinfoall") <= -1 && f.length() > 1024) {
                                FileInfo fileInfo = new FileInfo();
                                FileInputStream sizeStream = new FileInputStream(f);
                                try {
                                    fileInfo.FileSize = formatFileSize(sizeStream.available());
                                } finally {
                                    sizeStream.close();
                                }
                                // split takes a regex in which the dot matches any character:
                                // "story.txt" gives "story", but "mytxtbook.txt" gives "m" because
                                // "ytxt" matches first.
                                fileInfo.Name = f.getName().split(".txt")[0];
                                fileInfo.Type = "txt";
                                // Path holds only the parent folder's name; Path_Name holds the
                                // full file path.
                                fileInfo.Path = new File(f.getParent()).getName();
                                fileInfo.IsSelect = Boolean.valueOf(false);
                                fileInfo.Path_Name = f.getPath();
                                if (isBookImported(context, f.getPath())) {
                                    fileInfo.IsImport = Boolean.valueOf(true);
                                } else {
                                    fileInfo.IsImport = Boolean.valueOf(false);
                                }
                                fileInfos.add(fileInfo);
                                // The same per-folder list object is stored on every match, so the
                                // map entry grows with it; folders without matches get no entry.
                                folderBooks.put(dirPath, fileInfos);
                                this.txtCount++;
                                Message msg = new Message();
                                // arg1 1 marks a found text file, with the running file count in
                                // arg2.
                                msg.arg1 = 1;
                                msg.arg2 = this.txtCount;
                                handler.sendMessage(msg);
                            } else {
                                f.getName().indexOf(".epub");
                            }
                        } catch (Exception e) {
                        }
                    }
                }
                this.dirCount++;
                Message msg2 = new Message();
                // arg1 0 marks a finished folder, with the running folder count in arg2 and the
                // shared map as obj.
                msg2.arg1 = 0;
                msg2.arg2 = this.dirCount;
                msg2.obj = folderBooks;
                handler.sendMessage(msg2);
            }
        }
    }
}
