package com.dorrezo.reader.ui.readV2.page;

import java.util.List;

/**
 * A chapter's header page has text "-1", and the page after the last chapter has isLastPage set.
 */
public class PageItem {
    public List<String> lines;
    public List<Float> offsets;
    public List<String> tags;
    public List<String> images;
    public String text;
    public int startOffset;
    public int endOffset;
    public int height;
    public int index;

    public boolean isLastPage = false;
    public boolean isEmptyPage = false;
}
