/*
 * Holds a list of chapter indexes as strings; the list is null, not empty, when its key is
 * missing.
 */
package com.dorrezo.reader.api.response;

import java.util.List;

public class AdChapterIndex {
    private List<String> chapterIndexArr;

    public List<String> getChapterIndexArr() {
        return chapterIndexArr;
    }

    public void setChapterIndexArr(List<String> chapterIndexArr) {
        this.chapterIndexArr = chapterIndexArr;
    }
}
