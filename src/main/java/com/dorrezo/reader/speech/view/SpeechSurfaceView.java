/*
 * Draws a read-aloud highlight over a page on a SurfaceView: the page bitmap is painted first,
 * then the lines of the sentence being spoken are redrawn character by character over a highlight
 * rectangle. Before speech progress arrives, the caller supplies the renderer through
 * setPageLoader, the page image through setCurBitmap, and the page's speech lines through
 * loadSpeechLines. loadSpeechLines fills speechLineMap and the first/last line values.
 * updateSpeechPosition and notifySpeechEnd then compare incoming speech ids against those values
 * to redraw or to tell the SpeechListener that the page or chapter has finished. Line positions
 * are recomputed from the PageRenderer's margins, spacings and paints on every draw.
 */
package com.dorrezo.reader.speech.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.gson.Gson;
import com.dorrezo.reader.service.separate.ChapterContent;
import com.dorrezo.reader.ui.read.ChapterLayout;
import com.dorrezo.reader.ui.readV2.page.PageRenderer;
import com.dorrezo.reader.ui.readV2.settings.ReadSettings;
import com.dorrezo.reader.utils.NumberUtils;

import java.util.HashMap;
import java.util.List;

import app.chinese.ChineseConverter;

public class SpeechSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    protected final static Gson gson = new Gson();
    protected String TAG = this.getClass().getSimpleName().toLowerCase();
    /**
     * Supplies margins, text sizes and paints; every draw returns without highlighting while it is
     * null.
     */
    PageRenderer pageLoader;
    SpeechListener listener;

    SurfaceHolder holder;
    Bitmap currentBitmap;

    /**
     * Speech lines of the current page, picked in loadSpeechLines by 1-based page position.
     */
    List<SpeechLine> speechLines;
    /**
     * Maps each lineId to the page line indexes it covers; reset clears it, loadSpeechLines
     * refills it, and while it is empty updateSpeechPosition does nothing.
     */
    HashMap<String, List<Integer>> speechLineMap;
    /**
     * Key drawPage looks up in speechLineMap; reset sets it back to empty, and
     * updateSpeechPosition sets it.
     */
    public String currentSpeechId = "";
    /**
     * These four values come from the page's first and last speech lines; notifySpeechEnd uses the
     * last pair to decide that the page has been fully spoken.
     */
    public int firstSpeechLineIndex = 0;
    public int firstSpeechLineRange = 0;
    public int lastSpeechLineIndex = 0;
    public int lastSpeechLineRange = 0;
    // 2 runs the drawn text through ChineseConverter
    int readMode = 1;

    public SpeechSurfaceView(Context context) {
        super(context);
        speechLineMap = new HashMap<>();
        initView();
    }

    public SpeechSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        speechLineMap = new HashMap<>();
        initView();
    }

    private void initView() {
        holder = this.getHolder();
        // Registering the callback is what lets surfaceCreated reach the listener.
        holder.addCallback(this);
        setLongClickable(true);
        Paint subtitlePaint = new Paint();

        // A single tap on the view is passed to the listener as onSpeechMidClick.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onSpeechMidClick();
            }
        });
    }

    /**
     * Once the bitmap is recycled, both draw paths return early until setCurBitmap supplies a new
     * bitmap.
     */
    public void recycleBitmap(){
        if (currentBitmap != null && !currentBitmap.isRecycled()) currentBitmap.recycle();
    }

    /**
     * lockCanvas returns null while the surface is not available, so nothing is drawn before
     * surfaceCreated.
     */
    public void renderPage(ChapterLayout chapterLayout, int pagePosition) {
        //获得Canvas对象
        Canvas canvas = holder.lockCanvas(null);  //先锁定当前surfaceView的画布
        if (null == canvas) {
            return;
        }
        // The canvas is posted even when drawPage returns early, so the locked canvas is always
        // released.
        drawPage(canvas, chapterLayout, pagePosition);
        holder.unlockCanvasAndPost(canvas);//解锁画布，提交画布内容
    }

    Rect tempRect = new Rect();

    /**
     * currentPos is the 1-based page number and selects chapterLayout.pages.get(currentPos - 1).
     */
    private void drawPage(Canvas canvas, ChapterLayout chapterLayout, int currentPos) {

        if (chapterLayout == null) {
            return;
        }
        if (currentBitmap == null || currentBitmap.isRecycled()) return;
        if (canvas == null || pageLoader == null || chapterLayout == null || chapterLayout.pages == null) {
            return;
        }
        // Repainting the plain page bitmap first erases the previous sentence's highlight.
        canvas.drawBitmap(currentBitmap, 0, 0, null);

        // Top of the text area; page 1 also skips the header spacing and the body font's ascent.
        float startY = pageLoader.topMargin + pageLoader.statusTextSize + pageLoader.paddingSmall;
        if (currentPos == 1) {
            startY = startY + pageLoader.headerSpacing + Math.abs(pageLoader.bodyPaint.getFontMetrics().ascent);
        }

        float paragraphSpacing = pageLoader.lineSpacingPx;
        // height1 advances past a normal line; height2 advances past a "B" line, which gets
        // paragraphExtra on top.
        float height1 = pageLoader.chapterTextSize + paragraphSpacing;
        float height2 = pageLoader.paragraphExtra + paragraphSpacing + pageLoader.chapterTextSize;
        float fontMetricsInt = pageLoader.bodyPaint.getTextSize() + pageLoader.lineExtra;
        float height;

        // Positions beyond the page count are clamped to the last page.
        if (currentPos > chapterLayout.pages.size()) currentPos = chapterLayout.pages.size();
        ChapterContent chapterContent = chapterLayout.pages.get(currentPos - 1).content;

        // Skips one body-line height per counted entry and, on the last one, trades a body text
        // size for footer and chapter-end spacing. For example, with count 2, height 40, startY
        // 100, bodyTextSize 30, footer 10 and end 20: 100 → 140 → 180, then 180 - 30 + 10 + 20 =
        // 180.
        for (int i = 0; i < chapterContent.getCount(); i++) {
            height = fontMetricsInt;
            startY += height;
            if (i == chapterContent.getCount() - 1) {
                startY = (startY - pageLoader.bodyTextSize) + pageLoader.footerSpacing + pageLoader.chapterEndSpacing;
            }
        }

        for (int i = 0; i < chapterContent.getLines().size(); ++i) {
            if (i == 0) {
                // Adding the chapter font's ascent turns startY into the baseline of the first
                // line.
                startY += Math.abs(pageLoader.chapterPaint.getFontMetrics().ascent);
            }
            String line = chapterContent.getLines().get(i);

            // With no entry for the current id, only the page bitmap stays on the canvas.
            if(speechLineMap.get(String.valueOf(currentSpeechId)) ==null){
                return;
            }
            // i is boxed to Integer, so List.contains compares line numbers by value.
            boolean contains = speechLineMap.get(String.valueOf(currentSpeechId)).contains(i);
            if (contains) {
                drawSpacedText(canvas, line, pageLoader.horizontalMargin, startY,
                        chapterContent.getMarks().get(i), chapterContent.getHeights().get(i));
            }
            // Every line advances startY, highlighted or not, so later highlights land on the
            // right row.
            if ("B".equals(chapterContent.getMarks().get(i))) {
                startY = startY + height2;
            } else {
                startY = startY + height1;
            }

        }

    }

    /**
     * Draws each character separately so per-line letter spacing can be applied. Character i is
     * drawn at x plus the chapterPaint width of the text before it plus spacing * i. For example,
     * with x 20, a prefix width of 30 and spacing 2, the third character goes to 20 + 30 + 4 = 54.
     * "B" lines get no extra spacing.
     */
    private void drawSpacedText(Canvas canvas, String text, float x, float y, String lineStyle, float letterSpacing) {
        if (readMode == 2){
            text = ChineseConverter.convert(text, false);
        }
        // The background goes down before the glyphs so the text stays on top of it.
        drawLineBackground(canvas,text,x,y,lineStyle);
        float spacing;
        if ("B".equals(lineStyle)) {
            spacing = 0;
        } else {
            spacing = letterSpacing;
        }
        for (int i = 0; i < text.length(); ++i) {
            String tempText = text.substring(0, i);
            float textLength = pageLoader.chapterPaint.measureText(tempText);

            float needLen = textLength + spacing * i + x;
            canvas.drawText(text.substring(i, i + 1), needLen, y, pageLoader.titlePaint);
        }
    }

    /**
     * Computes the highlight rectangle in the shared tempRect, which every call overwrites. Its
     * width is the content width, or just the text width for "B" lines. Its top is the baseline
     * minus the chapter ascent, and its height is the title font's descent-to-ascent span.
     */
    private void drawLineBackground(Canvas canvas, String line, float x, float y, String lineStyle) {
        int needWidth = pageLoader.contentWidth;
        int needX = (int) x;
        if ("B".equals(lineStyle)) {
            needWidth = (int) pageLoader.chapterPaint.measureText(line);
        }
        // A leading pair of ideographic spaces is an indent, so the highlight starts after it and
        // shrinks by the same width.
        if (line.startsWith("　　")) {
            needX = (int) (needX + pageLoader.chapterPaint.measureText("　　"));
            needWidth = (int) (needWidth - pageLoader.chapterPaint.measureText("　　"));
        }
        tempRect.left = needX;
        tempRect.top = (int) (y - Math.abs(pageLoader.chapterPaint.ascent()));
        tempRect.right = tempRect.left + needWidth;
        tempRect.bottom = tempRect.top + (int) Math.abs(pageLoader.titlePaint.descent() - pageLoader.titlePaint.ascent());
        canvas.drawRect(tempRect, pageLoader.subtitlePaint);
    }

    /**
     * Must run before progress updates for a page: it clears the previous page's state, then loads
     * the page's speech lines and the first and last line values.
     */
    public void loadSpeechLines(ChapterLayout chapterLayout, int currentPos) {
        reset();
        // currentPos is 1-based, so page 1 reads speechLines.get(0).
        if(chapterLayout!=null && currentPos <=chapterLayout.speechLines.size() )speechLines = chapterLayout.speechLines.get(currentPos - 1);
        if (speechLines == null || speechLines.isEmpty()) return;
        // lineId must be a decimal string; Integer.parseInt throws on anything else.
        firstSpeechLineIndex = Integer.parseInt(speechLines.get(0).lineId);
        firstSpeechLineRange = speechLines.get(0).range;
        lastSpeechLineIndex = Integer.parseInt(speechLines.get(speechLines.size() - 1).lineId);
        lastSpeechLineRange = speechLines.get(speechLines.size() - 1).index;
        for (int i = 0; i < speechLines.size(); i++) {
            // If two speech lines share a lineId, the later one's indexes replace the earlier
            // ones.
            speechLineMap.put(speechLines.get(i).lineId, speechLines.get(i).highlightedIndexes);
        }
        // The Chinese mode setting is reread here, so a change takes effect at the next page load.
        setReadMode(ReadSettings.getInstance().getChineseMode());
    }
    public  int getFirstSpeechLineIndex(){
        return firstSpeechLineIndex;
    }
    public  int getFirstSpeechLineRange(){
        return firstSpeechLineRange;
    }

    public SpeechListener getListener() {
        return listener;
    }

    /**
     * Same layout walk as drawPage, but for an explicit speechId, and it rejects page positions
     * outside 1..pages.size() instead of clamping them.
     */
    public void drawSpeechLine(String speechId,ChapterLayout chapterLayout, int currentPos) {
        Canvas canvas = holder.lockCanvas(null);
        if (canvas == null) {
            return;
        }
        if (pageLoader == null || chapterLayout == null || currentBitmap == null ||
                currentBitmap.isRecycled() || chapterLayout.pages == null ||
                currentPos < 1 || currentPos > chapterLayout.pages.size()) {
            // A locked canvas must be posted back, so the canvas is unlocked before every early
            // return after lockCanvas.
            holder.unlockCanvasAndPost(canvas);
            return;
        }
        canvas.drawBitmap(currentBitmap, 0, 0, null);

        float startY = pageLoader.topMargin + pageLoader.statusTextSize + pageLoader.paddingSmall;
        if (currentPos == 1) {
            startY = startY + pageLoader.headerSpacing + Math.abs(pageLoader.bodyPaint.getFontMetrics().ascent);
        }

        float height = pageLoader.bodyPaint.getTextSize() + pageLoader.lineExtra;

        ChapterContent chapterContent = chapterLayout.pages.get(currentPos - 1).content;

        for (int i = 0; i < chapterContent.getCount(); i++) {
            startY += height;
            if (i == chapterContent.getCount() - 1) {
                startY = (startY - pageLoader.bodyTextSize) + pageLoader.footerSpacing + pageLoader.chapterEndSpacing;
            }
        }

        for (int i = 0; i < chapterContent.getLines().size(); ++i) {
            if (i == 0) {
                startY += Math.abs(pageLoader.chapterPaint.getFontMetrics().ascent);
            }
            String line = chapterContent.getLines().get(i);
            if(speechLineMap.get(String.valueOf(speechId)) ==null){
                // break rather than return, so the canvas is still posted below.
                break;
            }
            boolean contains = speechLineMap.get(String.valueOf(speechId)).contains(i);
            if (contains) {
                drawSpacedText(canvas, line, pageLoader.horizontalMargin, startY,
                        chapterContent.getMarks().get(i), chapterContent.getHeights().get(i));
            }
            if ("B".equals(chapterContent.getMarks().get(i))) {
                startY = startY + pageLoader.paragraphExtra + pageLoader.lineSpacingPx + pageLoader.chapterTextSize;
            } else {
                startY = startY + pageLoader.chapterTextSize + pageLoader.lineSpacingPx;
            }

        }
        holder.unlockCanvasAndPost(canvas);
    }

    public void reset(){
        speechLineMap.clear();
        currentSpeechId ="";
        lastSpeechLineRange=0;
        lastSpeechLineIndex = 0;
        firstSpeechLineIndex = 0;
    }

    /**
     * Redraws only when the id is new and does not lie past the page's last speech line. For
     * example, with lastSpeechLineIndex 12, id "13" is ignored, and "7" triggers renderPage once
     * until a different id arrives.
     */
    public void updateSpeechPosition(String speechId, ChapterLayout chapterLayout, int currentPos) {
        if(speechLineMap.isEmpty())return;
        if (NumberUtils.toInt(speechId) <= lastSpeechLineIndex) {
            if (!currentSpeechId.equals(speechId)) {
                currentSpeechId = speechId;
                renderPage(chapterLayout,currentPos);
            }
        }
    }
    /**
     * Called when a piece of speech ends. If it is the page's last line and range has reached
     * lastSpeechLineRange, the listener is told the page or chapter is done; anything else just
     * moves the highlight. For example, with last id 12 and range 40, ("12", 40) ends the page,
     * while ("12", 10) only redraws.
     */
    public void notifySpeechEnd(String speechId, int range, ChapterLayout chapterLayout, int currentPos) {
        if (null==chapterLayout)return;
        if (NumberUtils.toInt(speechId) == lastSpeechLineIndex &&
                range >= lastSpeechLineRange) {
            // currentPos is 1-based: endLine fires before the last page, endChapter on it.
            if (currentPos < chapterLayout.pageCount) {
                listener.endLine();
            } else {
                //判断最后一页，并发送消息
                listener.endChapter();
            }
        }else {
            updateSpeechPosition(speechId, chapterLayout, currentPos);
        }
    }
    public void setReadMode(int readMode) {
        this.readMode = readMode;
    }
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Lets the caller start drawing once the surface exists; canvas locks fail before this
        // point.
        if (listener != null) listener.surfaceCreated();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Stores the bitmap and paints it at once; if the surface is not ready, it is only stored and
     * used by the next render.
     */
    public void setCurBitmap(Bitmap bitmap) {
        currentBitmap = bitmap;
        Canvas canvas = holder.lockCanvas(null);
        if (canvas == null) {
            return;
        }
        canvas.drawBitmap(currentBitmap, 0, 0, null);
        holder.unlockCanvasAndPost(canvas);
    }

    public void setListener(SpeechListener listener) {
        this.listener = listener;
    }

    public void setPageLoader(PageRenderer pageLoader) {
        this.pageLoader = pageLoader;
    }
}
