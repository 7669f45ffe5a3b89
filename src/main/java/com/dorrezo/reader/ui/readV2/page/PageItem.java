package com.dorrezo.reader.ui.readV2.page;

import java.util.List;

/**
 * A chapter's header page has chapterTitle "-1", and the page after the last chapter has isEndPage set.
 */
public class PageItem {
    public List<String> lines;
    public List<Float> letterSpacings;
    public List<String> titleLines;
    public List<String> lineTypes;
    public String chapterTitle;
    public int startOffset;
    public int endOffset;
    public int titleLineCount;
    public int index;

    public boolean isEndPage = false;
    public boolean isEmptyPage = false;
    public boolean interactive = false;
}
