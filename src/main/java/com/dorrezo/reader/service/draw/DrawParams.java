/*
 * Serializable bundle of everything needed to render one page: bitmap size, book and page
 * identifiers, and either cover text or page-content data. PageRenderer draws the cover when cover
 * is non-null and falls back to content otherwise.
 */
package com.dorrezo.reader.service.draw;

import com.dorrezo.reader.service.separate.ChapterContent;

import java.io.Serializable;

public class DrawParams implements Serializable {
    public String bookId;
    public String chapIndex;
    /**
     * PageRenderer compares this to the string "1" to decide whether the chapter title goes in the
     * body instead of the header.
     */
    public String pageNum;
    public int width;
    public int height;
    public Cover cover;
    public Content content;

    public static class Cover implements Serializable {
        public String name;
        public String author;
        public String appName;
        public int icon;
    }

    public static class Content implements Serializable {
        public String title;
        public String progress;
        public float batteryValue;
        public int markRes;
        public String time;
        public ChapterContent separateInfo;//排版信息
    }
}
