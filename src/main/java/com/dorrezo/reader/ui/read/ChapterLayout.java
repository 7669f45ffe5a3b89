/*
 * Plain data holder for one laid-out chapter. Other code fills and reads its public fields.
 * Nothing here keeps pageCount equal to the size of pages or pageEnds.
 */
package com.dorrezo.reader.ui.read;

import com.dorrezo.reader.service.separate.ChapterContent;
import com.dorrezo.reader.speech.view.SpeechLine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChapterLayout {
    public static class PageData {
        public ChapterContent content;
    }

    // 每一页的内容
    public List<PageData> pages = new ArrayList<>();
    public List<Integer> pageEnds = new ArrayList<>();

    // 章节属性
    public HashMap<String, String> attributes = new HashMap<>();
    public List<List<SpeechLine>> speechLines = new ArrayList<>();
    // 朗读文本，按朗读段落 id 索引
    public HashMap<String, String> texts = new HashMap<>();
    public int pageCount;
}
