/*
 * Per-sentence record: lineId keys the highlight map; highlightedIndexes list page lines.
 */
package com.dorrezo.reader.speech.view;

import java.util.ArrayList;
import java.util.List;

public class SpeechLine {
    public  List<Integer> highlightedIndexes = new ArrayList<>();
    public int index;
    public int range;
    public String lineId;
}
