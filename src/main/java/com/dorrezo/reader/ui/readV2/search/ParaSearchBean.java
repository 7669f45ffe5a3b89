/*
 * Holds one keyword search hit: a text string plus its chapter, paragraph, page and key positions,
 * with plain getters and setters. Lists of these are what searchChapter in the chapter page loader
 * returns.
 */
package com.dorrezo.reader.ui.readV2.search;

import java.io.Serializable;

/**
 * 搜索关键字Bean
 */
public class ParaSearchBean implements Serializable{

    /**
     * Every field is a String or an int, so Java serialization covers them with no custom
     * handling; an int that is never set stays 0.
     */
    private String lightText;
    private int searchKeyIndex;
    private int paraIndex;
    private int chapterIndex;
    private int pageNum;

    public int getChapterIndex() {
        return chapterIndex;
    }

    public int getPageNum() {
        return pageNum;
    }

    public String getLightText() {
        return lightText;
    }

    public int getParaIndex() {
        return paraIndex;
    }

    public int getSearchKeyIndex() {
        return searchKeyIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public void setLightText(String lightText) {
        this.lightText = lightText;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public void setParaIndex(int paraIndex) {
        this.paraIndex = paraIndex;
    }

    public void setSearchKeyIndex(int searchKeyIndex) {
        this.searchKeyIndex = searchKeyIndex;
    }

    @Override
    public String toString() {
        // Lists every field, for logging and debugging.
        return "ParaSearchBean{" +
                "lightText='" + lightText + '\'' +
                ", searchKeyIndex=" + searchKeyIndex +
                ", paraIndex=" + paraIndex +
                ", chapterIndex=" + chapterIndex +
                ", pageNum=" + pageNum +
                '}';
    }
}
