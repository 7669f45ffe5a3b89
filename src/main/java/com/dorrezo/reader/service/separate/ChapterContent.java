/*
 * Holds one page's wrapped text lines and a parallel list of marks, one per line, read by the same
 * index. The set methods copy into lists this object owns, while the assign methods keep the
 * caller's list itself.
 */
package com.dorrezo.reader.service.separate;

import java.util.ArrayList;
import java.util.List;

public class ChapterContent {
    private int count;
    private  ArrayList<String> lines;
    private  ArrayList<String> marks;
    public List<Float> heights;
    /**
     * Reuses the existing list, so a caller holding the list from getHeights sees the new
     * contents. A null argument leaves the list empty because the exception from addAll is
     * swallowed.
     */
    public   void setHeights(List<Float> heights){
        if(this.heights==null) {
            this.heights = new ArrayList<Float>();
        }else{
            this.heights.clear();
        }
        try {
            this.heights.addAll(heights);
        }catch (Exception e){

        }
    }
    public   void setLines(List<String> lines){
        if(this.lines==null) {
            this.lines = new ArrayList<String>();
        }else{
            this.lines.clear();
        }
        try {
            this.lines.addAll(lines);
        }catch (Exception e){

        }
    }
    public   void setMarks(List<String> marks){
        if(this.marks==null) {
            this.marks = new ArrayList<String>();
        }else{
            this.marks.clear();
        }
        try {
            this.marks.addAll(marks);
        }catch (Exception e){

        }
    }

    public  List<Float> getHeights(){
        return this.heights;
    }
    public   ArrayList<String> getLines(){
        return   lines;
    }
    public   ArrayList<String> getMarks(){
        return marks;
    }

    public int getCount(){
        return count;
    }

    public void setStartIndex(int startIndex){

    }
    /**
     * Stores the passed list itself without copying, so later changes by the caller show up here.
     */
    public void assignLines(ArrayList<String> srcList){
        lines = srcList;
    }
    public void assignMarks(ArrayList<String> srcList){
        marks = srcList;
    }
    public void setCount(int count){
        this.count=count;
    }
}
