/*
 * Splits chapter text into screen pages sized by the current read style, then builds per-paragraph
 * speech ranges and caches the result. run gathers chapter files, either one chapter or the
 * requested chapter followed by the rest of the book folder. It reads or decrypts each file, wraps
 * each paragraph with StaticLayout, and closes a page once the accumulated height no longer fits.
 * Each finished chapter goes into ChapterCache.bookCache and, unless cancel was called, is
 * announced with a PagingRecord event. The lines and marks fields are cleared and refilled for
 * every page.
 */
package com.dorrezo.reader.service.separate;

import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.event.EventDispatcher;
import com.dorrezo.reader.event.PagingRecord;
import com.dorrezo.reader.service.ReadStyleConfig;
import com.dorrezo.reader.speech.view.SpeechLine;
import com.dorrezo.reader.ui.read.ChapterCache;
import com.dorrezo.reader.ui.read.ChapterLayout;
import com.dorrezo.reader.utils.FileUtils;
import com.dorrezo.reader.utils.NumberUtils;
import com.dorrezo.reader.utils.StoragePaths;
import com.dorrezo.reader.utils.UserSessionUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChapterSplitTask implements Runnable {
    private String bookId, chapterId;
    private boolean wholeBook;
    private boolean cancelled = false;
    File bookDir;
    File[] bookFiles;
    File currentFile;
    StaticLayout layout;
    List<Integer> pageOffsets;
    float lineSpacing;
    float paragraphSpacing;
    float remainingHeight;
    float viewHeight;
    ArrayList<String> lines;
    ArrayList<String> marks;

    public ChapterSplitTask(String bookId, String chapId, boolean wholeBook) {
        this.bookId = bookId;
        this.chapterId = chapId;
        this.wholeBook = wholeBook;
        new Gson();
    }


    /**
     * Copies lines and marks because run clears and refills the same lists for the next page.
     * Without the copies, every page would end up showing the last page's lines.
     */
    private ChapterLayout.PageData buildChapter(String bookId, String chapterId, String count,
                                                ArrayList<String> lines, ArrayList<String> marks, int startIndex) {

        ArrayList<String> linesCopy = new ArrayList<String>();
        ArrayList<String> marksCopy = new ArrayList<String>();
        ChapterLayout.PageData pageData = new ChapterLayout.PageData();
        ChapterContent content = new ChapterContent();
        linesCopy.addAll(lines);
        marksCopy.addAll(marks);
        content.assignLines(linesCopy);
        content.assignMarks(marksCopy);
        content.setStartIndex(startIndex);
        pageData.content = content;
        return pageData;
    }

    /**
     * Posts the chapter id as title, the page count as summary and a copy of the cumulative
     * page-end offsets as ids. Nothing is posted once the task is cancelled.
     */
    private void saveChapter(boolean stop, String bookId, String chapIndex, String totalP, List<Integer> offsets) {
        if (stop)
            return;
        List<Integer> clonedOffsets = new ArrayList<>();
        clonedOffsets.addAll(offsets);
        PagingRecord chapterState = new PagingRecord();
        chapterState.title = chapIndex;
        chapterState.summary = totalP;
        chapterState.ids = clonedOffsets;
        EventDispatcher.getInstance().postDefault(chapterState);
    }

    // Hook for a chapter finished after cancellation; does nothing.
    private void onChapterDone(String bookId, String chapterId) {
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * Groups each page's lines into paragraphs for speech. A "B" mark ends a paragraph and yields
     * a SpeechLine: its lineId is a chapter-wide paragraph counter, highlightedIndexes holds the
     * paragraph's line positions on this page, and range and index are its start and end character
     * offsets within the paragraph. A paragraph cut by a page break gets one SpeechLine per page:
     * with 120 characters on page 1 and 80 on page 2, page 1 has range 0 and index 120, and page 2
     * has range 120 and index 200.
     */
    private ChapterLayout paginate(int totalP, List<ChapterLayout.PageData> pageDatas, ChapterLayout chapterLayout, String bookId, String chapIndex) {
        List<Integer> index = new ArrayList<>();
        HashMap<String, String> lineMap = new HashMap<>();
        StringBuffer builder = new StringBuffer();
        int pageIndex = 0;
        int length = 0;
        int indent = 0;
        for(int i=0;i<totalP;i++){
            ChapterContent content=pageDatas.get(i).content;
            List<String> paraLines = content.getLines();
            List<String>  paraMark=content.getMarks();
            index.clear();
            List<SpeechLine>  pageLines=new ArrayList<>();
            for(int z=0;z<paraLines.size();z++){
                String line =paraLines.get(z);
                // Drops the two-ideographic-space indent that run prepends, so offsets count only
                // paragraph text.
                if(line.startsWith("　　")){
                    line =line.substring(2);
                }
                if (TextUtils.isEmpty(line)){
                    continue;
                }
                builder.append(line);
                String lastFlag = paraMark.get(z);
                index.add(z);
                length+=line.length();
                if("B".equals(lastFlag)){
                    SpeechLine speechLine=new SpeechLine();
                    speechLine.lineId =String.valueOf(pageIndex);
                    for(int j=0;j<index.size();j++){
                        speechLine.highlightedIndexes.add(index.get(j));
                    }
                    speechLine.range=indent;
                    speechLine.index=length;
                    pageLines.add(speechLine);
                    // The builder is not reset at page ends, so the text stored under this id is
                    // the whole paragraph, even when it spans pages.
                    lineMap.put(String.valueOf(pageIndex), builder.toString());
                    builder=new StringBuffer();
                    pageIndex++;
                    index.clear();
                    length=0;
                    indent=0;
                }
            }
            // The paragraph is still open at the page end. length is kept and indent takes its
            // value, so the next page's part continues counting from here.
            if(length!=0){
                SpeechLine last=new SpeechLine();
                last.lineId =String.valueOf(pageIndex);
                for(int j=0;j<index.size();j++){
                    last.highlightedIndexes.add(index.get(j));
                }
                last.range=indent;
                last.index=length;
                pageLines.add(last);
                index.clear();
                indent=length;
            }
            chapterLayout.speechLines.add(pageLines);
        }
        chapterLayout.texts.putAll(lineMap);
        return chapterLayout;
    }


    @Override
    public void run() {
        List<String> resources = new ArrayList<>();
        BufferedReader bufferedReader = null;
        InputStream inputStream = null;
        try {
          
            // The requested chapter goes first, with id "0" read as chapter 1, followed by every
            // other plain file in listFiles order. The requested chapter's .kz and .zl files are
            // left out of that pass so it is not split twice.
            if(wholeBook) {
                bookDir=new File(StoragePaths.rootDir + UserSessionUtils.getUserId()+ File.separator + bookId);
                bookFiles=bookDir.listFiles();
                String currId=chapterId;
                if(!currId.equals("0")) {
                    resources.add(ChapterCache.getInstance().getChapterFilePath(bookId, chapterId));
                }else{
                    currId="1";
                    resources.add(ChapterCache.getInstance().getChapterFilePath(bookId,currId));
                }
                for(int i=0;bookFiles!=null&&i<bookFiles.length;i++){
                    if( !bookFiles[i].isFile()||bookFiles[i].getName().equals(currId+".kz")||bookFiles[i].getName().equals(currId+".zl")){
                        continue;
                    }
                    resources.add(bookFiles[i].getAbsolutePath());
                }


            }else{
                resources.add(ChapterCache.getInstance().getChapterFilePath(bookId, chapterId));
            }
             pageOffsets = new ArrayList<>();

            for (String resource : resources) {
                String str = null;
                currentFile = new File(resource);
                // Cancellation is checked before each file and again after each chapter, so a
                // cancel takes effect at a chapter boundary.
                if (cancelled) return;

                if(currentFile.getName().contains("ChaptersList.json")||
                        currentFile.getName().contains("OrderInfo.json"))continue;

                if (!currentFile.exists())
                    continue;
                // The chapter id comes from the file name, not the constructor argument, so each
                // file in a whole-book run is cached under its own id.
                chapterId = currentFile.getName().replace(".kz","");
                chapterId = chapterId.replace(".zl","");

                // Chapters that already have a book entry in ChapterCache are not split again.
                if(ChapterCache.getInstance().getBookEntry(chapterId)!=null)continue;

                if(resource.endsWith(".zl")){
                    str= ChapterCache.getInstance().decryptChapter(currentFile,bookId);
                }else{
                    str=FileUtils.readFileToString(currentFile);
                }

                lines = new ArrayList<String>();
                marks = new ArrayList<String>();
                inputStream= new FileInputStream(resource);
                // An unreadable chapter file is deleted and skipped
                try {
                    // If str is null, StringReader throws, and that file is deleted and skipped.
                    bufferedReader = new BufferedReader(new StringReader(str));
                }catch (Exception e){
                    File file=new File(resource);
                    file.delete();
                    continue;
                }

                pageOffsets.clear();
                Paint bodyPaint = ReadStyleConfig.PaintHolder.getInstance().getBodyPaint();
                if (bodyPaint == null) {
                    ReadStyleConfig.getInstance().refreshPaints();
                }
                float descent = ReadStyleConfig.PaintHolder.getInstance().getBodyPaint().descent();
                float absDescent = Math.abs(descent);
                // bottomHeight is slack subtracted from the used height before the fit test: the
                // body descent plus half a body text line.
                float bottomHeight = absDescent + 0.5F * ReadStyleConfig.PaintHolder.getInstance().getTextHeight(ReadStyleConfig.PaintHolder.getInstance().getBodyPaint());
                float viewHeight = ReadStyleConfig.LayoutMetrics.getInstance().getAvailableHeight();
                this.viewHeight = viewHeight;
                String title = ChapterCache.getInstance().getChapterTitle(NumberUtils.parseIndex(chapterId), App.chapterResponseList);
                layout = new StaticLayout(title, ReadStyleConfig.PaintHolder.getInstance().getBoldTextPaint(),
                        ReadStyleConfig.LayoutMetrics.getInstance().getContentWidth(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
                // The first page gives up the title area: the title-top margin, the title-bottom
                // margin counted twice, and the tip text height times the title's wrapped line
                // count, less the background paint's descent. Every later page gets the full
                // viewHeight.
                remainingHeight = viewHeight - ReadStyleConfig.MarginConfig.getInstance().getTitleBottom() - (ReadStyleConfig.PaintHolder.getInstance().getTipTextHeight() * layout.getLineCount()
                        - Math.abs(ReadStyleConfig.PaintHolder.getInstance().getBackgroundPaint().descent())) - ReadStyleConfig.MarginConfig.getInstance().getTitleBottom()
                        - ReadStyleConfig.MarginConfig.getInstance().getTitleTop();
                paragraphSpacing = ReadStyleConfig.LayoutMetrics.getInstance().getTextBaseline();
                lineSpacing = ReadStyleConfig.PaintHolder.getInstance().getBodyLineHeight();
                ChapterLayout chapterLayout = new ChapterLayout();


                String line;
                int pageLines = 0;
                int total = 1;
                int startOffset = 0;

                List<ChapterLayout.PageData> pageDatas = new ArrayList<>();
                float lineHeight = 0;
                float paraHeight = 0;
                while ((line = bufferedReader.readLine()) != null) {
                    // Strips leading and trailing whitespace and ideographic spaces, then prepends
                    // two ideographic spaces as the paragraph indent. Paragraphs left blank are
                    // skipped.
                    String trimmed = line.replaceAll("^[\\s　]*|[\\s　]*$", "");
                    line = "　　" + trimmed;
                    int lineCount;
                    if (TextUtils.isEmpty(trimmed.trim())) continue;  //空行不排版
                    layout = new StaticLayout(line, ReadStyleConfig.PaintHolder.getInstance().getTextPaint(), ReadStyleConfig.LayoutMetrics.getInstance().getContentWidth(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
                    lineCount = layout.getLineCount();
                    // Inner wrapped lines add lineSpacing, and only a paragraph's last line adds
                    // paragraphSpacing, so the paragraph gap is charged once per paragraph.
                    for (int i = 0; i < lineCount; i++) {
                        String currentLine = line.substring(layout.getLineStart(i), layout.getLineEnd(i));
                        if (i != lineCount - 1) {
                            lineHeight = lineHeight + lineSpacing;
                        } else {
                            paraHeight = paraHeight + paragraphSpacing;

                        }
                        // Worked case with remainingHeight 1000, bottomHeight 20, lineSpacing 50
                        // and paragraphSpacing 60: used heights of 950 and 60 give 990, which
                        // fits. One more inner line gives 1040, so the page closes before this
                        // line and the next page starts holding only this line's 50.
                        if (lineHeight + paraHeight - bottomHeight > remainingHeight) {
                            pageDatas.add(buildChapter(bookId, chapterId, String.valueOf(total), lines, marks, startOffset));
                            pageOffsets.add(startOffset);
                            total++;
                            startOffset = 0;
                            lines.clear();
                            marks.clear();
                            remainingHeight = viewHeight;
                            pageLines = 0;
                            if (i == lineCount - 1) {
                                paraHeight = paragraphSpacing;
                                lineHeight = 0f;
                            } else {
                                lineHeight = lineSpacing;
                                paraHeight = 0f;
                            }
                        }

                        // startOffset counts the characters on the page being filled, indents
                        // included. It is reset at each break and stored as that page's length.
                        startOffset = startOffset + currentLine.length();
                        // Marks a paragraph's last wrapped line "B" and every other line "A".
                        // paginate relies on these marks to find paragraph ends.
                        if (i == lineCount - 1) {
                            marks.add("B");
                        } else {
                            marks.add("A");
                        }
                        lines.add(currentLine);
                        pageLines++;

                    }
                }
                bufferedReader.close();
                inputStream.close();


                // pageLines is at least 1 after any break, so a chapter with any text always gets
                // this trailing page. total is raised only on breaks, so it then equals the page
                // count, while a chapter with no text keeps total at 1 and has no pages.
                if(pageLines!=0){
                    pageDatas.add(buildChapter(bookId, chapterId, String.valueOf(total), lines, marks, startOffset));
                    pageOffsets.add(startOffset);
                    lines.clear();
                    marks.clear();
                }

                chapterLayout.pages.addAll(pageDatas);
                chapterLayout.pageCount=total;
                List<Integer> offsets = new ArrayList<>();
                int progress = 0;
                // Turns per-page lengths into cumulative end offsets: lengths 300, 280 and 120
                // give 300, 580 and 700.
                for (Integer value : pageOffsets) {
                    progress += value;
                    offsets.add(progress);
                }
                chapterLayout.pageEnds.addAll(offsets);
                paginate(pageDatas.size(),pageDatas,chapterLayout,bookId,chapterId);
                // The layout is cached before the cancel check, so a chapter finished during
                // cancellation is still kept, just not announced.
                ChapterCache.getInstance().bookCache.put(chapterId,chapterLayout);


                saveChapter(cancelled, bookId, chapterId, String.valueOf(total), offsets);

                if (cancelled) {
                    onChapterDone(bookId, chapterId);
                    return;
                }

            }
        } catch ( Exception e ) {
            e.printStackTrace();

        } finally {
                // Closes the reader and stream of the last file opened, including after an
                // exception.
                try {
                    if (bufferedReader != null)
                        bufferedReader.close();
                    if (inputStream != null)
                        inputStream.close();
                } catch ( IOException e ) {
                    e.printStackTrace();
                }
        }
    }
}
