/*
 * Lays out a chapter's lines character by character into rectangles that line up with a reader
 * page, then lets the user select a span by tapping and dragging. layoutText builds per-line
 * bounds, drawn character rects and taller hit cells from ReadSettings and the cached typeface.
 * selectAt finds the tapped character, seeds the shared Selection and shows two handle popups and
 * an action menu. Dragging a handle maps the touch back to a character boundary, and
 * applySelection rebuilds selectedRects, which both onDraw and the magnifier paint. setBook must
 * run before selectAt so the content and layout lists exist.
 */
package com.dorrezo.reader.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorrezo.reader.R;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.event.EventHub;
import com.dorrezo.reader.event.Flag;
import com.dorrezo.reader.event.TypedText;
import com.dorrezo.reader.service.separate.ChapterContent;
import com.dorrezo.reader.ui.read.ChapterCache;
import com.dorrezo.reader.ui.readV2.settings.ReadSettings;
import com.dorrezo.reader.utils.DensityUtils2;
import com.dorrezo.reader.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectableView extends View {
    Paint titlePaint;
    Paint textPaint;

    /**
     * Only the value "1" matters to layoutText, where it reserves room for title rows above the
     * first body line.
     */
    public String layoutType;
    /**
     * Read from ReadSettings in layoutText and turned into a line-spacing fraction by
     * getCONTENT_INTERVAL.
     */
    int intervalLevel;
    /**
     * Read from ReadSettings in layoutText and turned into a margin in dp by
     * getDEFAULT_MARGIN_WIDTH.
     */
    int marginLevel;

    public int headerHeight;
    public int titleHeight;
    public int paddingTop;
    public int paddingBottom;
    public int titleTextSize;
    public int textSize;
    /**
     * Ascent-to-descent distance of textPaint; this is the height of every drawn character rect.
     */
    float textHeight;
    float halfTextHeight;
    public int titleGap;
    public float lineSpacing;
    public float paragraphSpacing;
    public int lineGap;
    public float titleSpacing;
    public int strokeGap;
    /**
     * Fraction of halfTextHeight by which line bounds and hit cells reach above and below the
     * drawn rect; with textHeight 40 px that is 20 * 0.4 = 8 px on each side.
     */
    float boundsScale = 0.4f;


    SelectableView self;
    Context context;
    /**
     * One shared instance, changed only through updateSelection and read by the handles, the
     * magnifier and the action menu.
     */
    private final Selection selection = new Selection();

    public SelectableView(Context context) {
        this(context, null);
    }

    public SelectableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private final  int handleColor;
    int handleSize = 20;
    /**
     * Full knob diameter in px, from handleSize dp; the handles draw a circle of half this as
     * radius.
     */
    private final int handleRadius;
    private final int menuGap;

    public SelectableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        screenWidth = DensityUtils2.getScreenWidth(context);
        screenHeight = DensityUtils2.getScreenHeight(context);
        highlightPaint = new Paint();
        highlightPaint.setAntiAlias(true);
        highlightPaint.setColor(context.getResources().getColor(R.color.color_f6e4bf));
        self = this;
        this.context = context;
        handleColor = context.getResources().getColor(R.color.color_3f3f3f);
        handleRadius = DensityUtils2.dpToPx(this.context,handleSize);
        menuGap = DensityUtils2.dpToPx(this.context,8);
        // Detaching from the window dismisses and drops every popup, so none stays on screen
        // anchored to a view that is gone.
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }
            @Override
            public void onViewDetachedFromWindow(View v) {
                releaseViews();
            }
        });
    }

    /**
     * startChar is inclusive and endChar exclusive, both counted within a line after its leading
     * indent is stripped; the points are view coordinates of the bottom-left of the first selected
     * character and the bottom-right of the last.
     */
    public static class Selection {
        public int startChar;
        public int endChar;
        public String text;
        public float[] startPoint;
        public float[] endPoint;
        public int startLine;
        public int endLine;
    }

    private SelectionHandle startHandle;
    private SelectionHandle endHandle;
    private ActionMenu actionMenu;
    /**
     * A small view shown inside its own PopupWindow; the start handle sits to the left of
     * startPoint and the end handle to the right of endPoint.
     */
    private class SelectionHandle extends View{
        private final Paint handlePaint;
        private final boolean isStartHandle;
        private final PopupWindow popup;
        private final int halfHandle = handleRadius / 2;
        /**
         * Starts as 10 and becomes 10 dp in px in the constructor; it pads the knob inside the
         * popup.
         */
        private int handleOffset = 10;

        private final int[] windowLocation = new int[2];


        private final int popupWidth;

        private final int popupHeight;

        public SelectionHandle(boolean type) {
            //把View当作弹窗显示 所以没有attrs
            super(context);
            isStartHandle = type;
            handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            handlePaint.setColor(handleColor);
            handleOffset = DensityUtils2.dpToPx(context,handleOffset);
            // With halfHandle 25 and handleOffset 25 the popup is 75 wide and 100 tall, leaving
            // room for the knob plus padding.
            popupWidth = halfHandle * 2 + handleOffset;
            popupHeight = halfHandle * 2 + handleOffset * 2;
            popup = new PopupWindow(this);
            // Clipping is off so a handle near a screen edge can extend past it instead of being
            // pushed inward.
            popup.setClippingEnabled(false);
            popup.setWidth(popupWidth);
            popup.setHeight(popupHeight);
            this.invalidate();
        }

        /**
         * Refreshes the host view's window position first, since scrolling or layout may have
         * moved it; the start popup is shifted left by its full width so its right edge meets the
         * selection start, and -1 sizes keep the current width and height.
         */
        private void updatePopupPosition() {
            SelectableView.this.getLocationInWindow(windowLocation);
            if (isStartHandle) {
                float[] start = selection.startPoint;
                popup.update((int)start[0] - popupWidth + getWindowX()
                        , (int)start[1] + getWindowY(), -1, -1);
            }
            else {
                float[] end = selection.endPoint;
                popup.update((int)end[0] + getWindowX(),
                        (int)end[1] + getWindowY()
                        ,-1,-1);
            }
        }

        public void dismissPopup() {
            popup.dismiss();
        }

        public int getWindowX() {
            return windowLocation[0];
        }

        public int getWindowY() {
            // Subtracting handleOffset lifts the popup so the knob's square corner, drawn
            // handleOffset below the popup top, lands exactly on the text bottom.
            return windowLocation[1] - handleOffset;
        }


        /**
         * Uses the same window-offset and left-shift rules as updatePopupPosition, but for the
         * first show of the popup.
         */
        public void showAt(int x, int y) {
            SelectableView.this.getLocationInWindow(windowLocation);
            int offsetX = (isStartHandle ? popupWidth : 0);
            popup.showAtLocation(SelectableView.this, Gravity.NO_GRAVITY,
                    x - offsetX + getWindowX(), y + getWindowY());
        }

        // 普通变量 用来记录当前选中的字符位置
        private int startCharIndex;

        /**
         * These snapshot the selection at ACTION_DOWN; dragTo checks against the snapshot, so the
         * opposite end stays fixed for the whole drag.
         */
        private int endCharIndex;

        private int startLine, endLine;
        private float dragOffsetX, dragOffsetY;

        /**
         * x and y arrive in raw screen terms; only the view's vertical window offset is removed
         * before hit testing, so x is used as given.
         */
        public void dragTo(float x, float y) {
            SelectableView.this.getLocationInWindow(windowLocation);
            y -= windowLocation[1];
            int lineIndex = findLineAt(x, y);
            // A point outside every line, or a line with no characters, leaves the selection and
            // handle unchanged.
            if(lineIndex == -1) return;
            int charIndex = locateCharBoundary(lineIndex, x, y);
            if(charIndex == -1) return;
            if(isStartHandle) {
                // 拖动起始柄逻辑
                if((charIndex >= endCharIndex && lineIndex == endLine) || lineIndex > endLine) {
                    return; // 禁止超过结束位置
                }
                magnifier.updatePopup((int)x, (int)y);
                // The handle anchors to the drawn rect, not the taller hit cell, so its corner
                // sits on the text baseline area.
                RectF charRect = self.charRects.get(lineIndex).get(charIndex);
                float[] startPoint = new float[]{charRect.left

                        ,(charRect.bottom)};
                updateSelection(lineIndex, -1, charIndex, -1, startPoint, null);
                updatePopupPosition();
                magnifier.moveTo((int)startPoint[0], (int)startPoint[1]);
            } else {
                // 拖动结束柄逻辑
                if((charIndex + 1 <= startCharIndex && lineIndex == startLine) || lineIndex < startLine) {
                    return; // 禁止超过开始位置
                }
                magnifier.updatePopup((int)x, (int)y);
                RectF endRectF = self.charRects.get(lineIndex).get(charIndex);
                float[] endPoint = new float[]{
                        endRectF.right,(endRectF.bottom)};
                updateSelection(-1, lineIndex, -1, charIndex + 1, null, endPoint);
                updatePopupPosition();
                magnifier.moveTo((int)endPoint[0], (int)endPoint[1]);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (isStartHandle) {
                canvas.drawRect(halfHandle + handleOffset, handleOffset,
                        halfHandle * 2 + handleOffset, halfHandle + handleOffset, handlePaint);
                canvas.drawCircle(halfHandle + handleOffset, halfHandle + handleOffset, halfHandle, handlePaint);
            }
            else {
                canvas.drawRect(0, handleOffset, halfHandle,
                        halfHandle + handleOffset, handlePaint);
                canvas.drawCircle(halfHandle, halfHandle + handleOffset, halfHandle, handlePaint);
            }
        }

        float touchDownX, touchDownY;

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (isStartHandle) {
                        magnifier.show2((int) selection.startPoint[0],(int)  selection.startPoint[1]);
                    }
                    else {
                        magnifier.show2((int)selection.endPoint[0], (int) selection.endPoint[1]);
                    }
                    startCharIndex = selection.startChar;
                    startLine = selection.startLine;
                    endCharIndex = selection.endChar;
                    endLine = selection.endLine;
                    // 计算初始坐标偏移
                    dragOffsetX = event.getRawX() - event.getX();
                    dragOffsetX = isStartHandle ? dragOffsetX + popupWidth + 1 : dragOffsetX - 1;
                    dragOffsetY = event.getRawY() - event.getY();
                    touchDownX = event.getRawX();
                    touchDownY = event.getRawY();
                    break;

                case MotionEvent.ACTION_MOVE:
                    actionMenu.dismiss();
                    float currentRawX = event.getRawX();
                    float currentRawY = event.getRawY();
                    // The probe point is the handle's tip at touch-down moved by the finger's
                    // travel since then.
                    float newX = currentRawX - touchDownX + dragOffsetX;
                    float newY = currentRawY - touchDownY + dragOffsetY;
                    dragTo(newX, newY);
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    actionMenu.showAtSelection();
                    magnifier.dismiss();
                    break;
            }
            return true;
        }

    }

    Paint highlightPaint;
    /**
     * These three lists run in parallel, one entry per laid-out line, and each line's entries in
     * charCells and charRects match one to one.
     */
    public List<RectF> lineBounds = new ArrayList<>();  // 行边界
    public List<List<RectF>> charCells = new ArrayList<>();  // 字符单元格
    public List<List<RectF>> charRects = new ArrayList<>();  // 字符实际区域
    /**
     * Lines and marks are paired by index; a mark of "B" ends a paragraph, which changes spacing
     * and text rebuilding.
     */
    ChapterContent separateInfo = null;
    // 布局参数
    public int marginWidthDp = 24;
    float marginWidth;
    public float contentInterval = 0.5f;
    float contentWidth;
    int screenWidth, screenHeight;
    /**
     * Page image the magnifier samples; it can be null or recycled, which turns the magnifier off.
     */
    Bitmap pageBitmap;
    // 核心布局逻辑
    private void layoutLine(String line, String lineType,float top, float bottom, float topOffset, float bottomOffset) {
        List<RectF> charLine = new ArrayList<>();
        List<RectF> charRect = new ArrayList<>();
        RectF lineRect = new RectF();


        float left = textStartX;
        float lineWidth = contentWidth;
        if ("B".equals(lineType)) {
            lineWidth = (int) textPaint.measureText(line);
        }

        // A leading double ideographic space is treated as indentation: the line starts further
        // right, loses that width and drops the two characters, so character indexes skip them
        // just as buildSelectedText does.
        if (line.startsWith("\u3000\u3000")) {
            //只在第一个点做偏移
            left += textPaint.measureText("\u3000\u3000");
            lineWidth -= textPaint.measureText("\u3000\u3000");
            line = line.substring(2);
        }
        lineRect.left = left;
        lineRect.top = topOffset;
        // The hit box reaches the right margin edge whatever the text width, so taps past a short
        // line still find it.
        lineRect.right = contentWidth + marginWidth;
        lineRect.bottom = bottomOffset;
        lineBounds.add(lineRect);
        float cursorX = left;

        // 动态字距计算

        // 计算实际可用空间
        float actualWidth = textPaint.measureText(line);

        // Example: width 1000, text 940, 31 characters gives 60 / 30 = 2 px per gap; a
        // one-character line divides by zero here, but its only character is also the last, whose
        // advance ignores the spacing.
        float letterSpacing =
                (lineWidth - actualWidth) / (line.length() - 1);
        if ("B".equals(lineType)) {
            letterSpacing = 0;
        }
        int len = line.length();
        for (int i = 0; i < len; ++i) {
            String ch = line.substring(i, i + 1);
            float charWidth = textPaint.measureText(ch);
            float actualAdvance;
            // The last character gets only its own width, so a justified line ends flush at
            // lineWidth.
            if (i == len - 1) {
                actualAdvance = charWidth;
                letterSpacing = 0;
            }
            else actualAdvance = charWidth + letterSpacing;

            // 记录字符实际区域
            charRect.add(new RectF(
                    cursorX,
                    top,
                    cursorX + actualAdvance,
                    bottom
                    ));

            // 记录字符点击区域（包含行间距）
            charLine.add(new RectF(
                    cursorX,
                    topOffset,
                    cursorX + actualAdvance,
                    bottomOffset
            ));

            cursorX += actualAdvance ;
        }

        charRects.add(charRect);
        charCells.add(charLine);
    }

    // 坐标查找逻辑

    public int findLineAt(float x, float y) {
        for (int i = 0; i < lineBounds.size(); ++i) {
            if (lineBounds.get(i).contains(x, y)) return i;
        }
        return -1;
    }

    // 点击处理逻辑
    public int findCharInLine(int lineIndex, float x, float y) {
        if (lineIndex < 0) return -1;

        List<RectF> chars = charCells.get(lineIndex);
        for (int i = 0; i < chars.size(); ++i) {
            if (chars.get(i).contains(x, y)) return i;
        }
        return 0;
    }

    /**
     * Counts cells whose right edge is at or left of x, ignoring y, and clamps to the last index:
     * with right edges 30, 60, 90, x 45 gives 1, x 10 gives 0 and x 200 gives 2; an empty line
     * gives -1.
     */
    public int findCharBoundaryInLine(int lineIndex, float x, float y) {
        if (lineIndex < 0) return -1;

        int finalIndex = 0;
        int tempIndex = 0;
        List<RectF> chars = charCells.get(lineIndex);
        for (int i = 0; i < chars.size(); ++i) {
            if (x < chars.get(i).right)
                break;

            ++tempIndex;
        }
        finalIndex = tempIndex;
        if (finalIndex >= chars.size()) {
            finalIndex = chars.size() - 1;
        }
        return finalIndex;
    }

    /**
     * The index returned is findCharInLine's result; the point is also logged.
     */
    public int locateChar(int lineIndex, float x, float y) {
        int charIndex = findCharInLine(lineIndex, x, y);
        Log.d("TAG", "x:" + x + ";y:" + y);
        if (lineIndex != -1 && !charCells.get(lineIndex).isEmpty()) {
            String line = separateInfo.getLines().get(lineIndex);
            String ch = line.substring(charIndex, charIndex + 1);
        }
        return charIndex;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isLayoutEmpty()) return;
        for (int i = 0; i < selectedRects.size(); ++i) {
            canvas.drawRect(selectedRects.get(i), highlightPaint);
        }
    }

    public int locateCharBoundary(int lineIndex, float x, float y) {
        int charIndex = findCharBoundaryInLine(lineIndex, x, y);
        if (charIndex != -1) {
            String line = separateInfo.getLines().get(lineIndex);
            String ch = line.substring(charIndex, charIndex + 1);
        }
        return charIndex;
    }

    float textStartX;

    /**
     * Maps levels 1 to 5 to 0.2, 0.4, 0.5, 0.8 and 1.0 of the text size as extra line spacing,
     * defaulting to 0.5, and stores the result in contentInterval as well as returning it.
     */
    public float getCONTENT_INTERVAL() {
        switch (intervalLevel) {
            case 1:
                contentInterval = 0.2f;
                break;
            case 2:
                contentInterval = 0.4f;
                break;
            case 3:
                contentInterval = 0.5f;
                break;
            case 4:
                contentInterval = 0.8f ;
                break;
            case 5:
                contentInterval =  1.0f;
                break;
            default:
                contentInterval =  0.5f;
                break;
        }
        return contentInterval;
    }
    /**
     * Maps levels 1 to 3 to 12, 24 and 44 dp, defaulting to 24, and stores the result in
     * marginWidthDp.
     */
    public int getDEFAULT_MARGIN_WIDTH() {
        switch (marginLevel) {
            case 1:
                marginWidthDp = 12;
                break;
            case 2:
                marginWidthDp = 24;
                break;
            case 3:
                marginWidthDp = 44;
                break;
            default:
                marginWidthDp = 24;
                break;
        }

        return marginWidthDp;
    }

    /**
     * Holds the mark of the line most recently laid out.
     */
    String lineType;

    /**
     * Rebuilds every layout list from scratch using current settings and separateInfo, which must
     * be non-null; each line is placed below the last by baseInterval, or by the larger pInterval
     * after a paragraph end.
     */
    public void layoutText() {
        clearLayout();
        intervalLevel = ReadSettings.getInstance().getLineType();
        marginLevel = ReadSettings.getInstance().getLayoutType();
        strokeGap = DensityUtils2.dpToPx(App.getInstance() , 12);
        titleTextSize = DensityUtils2.dpToPx(App.getInstance() , ReadSettings.getInstance().getTextSize() + 6);
        textSize = DensityUtils2.dpToPx(App.getInstance() , ReadSettings.getInstance().getTextSize());
        marginWidth = DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), getDEFAULT_MARGIN_WIDTH());
        lineGap = DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 14);
        contentWidth = screenWidth - marginWidth * 2;
        // 初始化画笔
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        titlePaint = new TextPaint();
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(titleTextSize);
        titlePaint.setStrokeWidth(DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 0.2f));

        titleSpacing = titleTextSize * 0.3f;
        lineSpacing = (textSize * getCONTENT_INTERVAL());
        paragraphSpacing = textSize * 0.5f;
        Typeface typeface = ChapterCache.getInstance().loadTypeface(ChapterCache.getInstance().getFontId());
        titlePaint.setTypeface(typeface);
        textPaint.setTypeface(typeface);

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Ascent is negative and descent positive, so the absolute difference is the full glyph
        // height.
        textHeight = Math.abs(fontMetrics.ascent- fontMetrics.descent);
        halfTextHeight = textHeight * 0.5f;
        textStartX = marginWidth;
        if (DeviceUtils.isTablet(App.getInstance().getApplicationContext())) {
            headerHeight = DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 28);
        } else {
            headerHeight = lineGap;
        }
        paddingBottom = DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 12);
        paddingTop  = DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 18);

        titleGap =  DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 20);
        titleHeight = DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 24);
        int titleHeadingSpace = DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 8);

        // The first line's top starts below the header, stroke gap and bottom padding.
        float baseYPos = headerHeight + strokeGap + paddingBottom;
        boolean isPicTxt = "1".equals(layoutType);
        // Title rows add one titleSpacing plus title size each; on the last one a title size is
        // swapped for titleGap plus titleHeight, so with 2 titles, size 60 and spacing 18 the
        // offset is 78 + 78 - 60 + titleGap + titleHeight.
        if (isPicTxt) {
            baseYPos += paddingTop + Math.abs(titlePaint.getFontMetrics().ascent);
            for (int i = 0; i < separateInfo.getCount(); i++) {
                baseYPos += titleSpacing + titlePaint.getTextSize();
                if(i == (separateInfo.getCount() - 1))
                    baseYPos = baseYPos - titleTextSize + titleGap + titleHeight;
            }
        }
        // Ordinary lines advance by text size plus line spacing; paragraph ends add half a text
        // size more.
        float baseInterval = textSize + (lineSpacing);
        float pInterval = paragraphSpacing + lineSpacing + textSize;

        for(int i = 0; i < separateInfo.getLines().size(); i++) {
            // dy is the bottom of the drawn rect, while the hit area is widened by halfTextHeight
            // times boundsScale on both sides.
            float dy = baseYPos + textHeight;
            lineType = separateInfo.getMarks().get(i);
            String line = separateInfo.getLines().get(i);

            layoutLine(line, lineType, baseYPos, dy, baseYPos - halfTextHeight * boundsScale, dy + halfTextHeight * boundsScale);
            if ("B".equals(separateInfo.getMarks().get(i))) {
                baseYPos += pInterval;
            }
            else {
                baseYPos += baseInterval;
            }
        }
    }

    /**
     * Any missing piece counts as empty, which stops onDraw from painting.
     */
    public boolean isLayoutEmpty() {
        return lineBounds.isEmpty() || charCells.isEmpty() || charRects.isEmpty() || separateInfo == null;
    }

    /**
     * Stores the page inputs and lays out at once, so the view is ready for selectAt when this
     * returns.
     */
    public void setBook(String url, String bookName, String layoutType, Bitmap imageBitmap,ChapterContent separateInfo) {
        Log.e("lalala", "separateInfo: " + new Gson().toJson(separateInfo));
        this.layoutType = layoutType;
        this.pageBitmap = imageBitmap;
        this.separateInfo = separateInfo;
        layoutText();
    }

    /**
     * Holds the same RectF objects found in charRects, not copies, and is shared by onDraw and the
     * magnifier.
     */
    List<RectF> selectedRects = new ArrayList<>();
    private void applySelection(Selection selection) {
        selectedRects.clear();
        int startLine = selection.startLine;
        int endLine = selection.endLine;
        int startChar = selection.startChar;
        int endChar = selection.endChar;

        if(startLine == endLine) {
            List<RectF> chars = charRects.get(startLine);
            selectedRects.addAll(chars.subList(startChar, endChar));
        } else {
            // 跨行选择
            for(int i = startLine; i <= endLine; ++i) {
                List<RectF> chars = charRects.get(i);
                if(i == startLine) {
                    selectedRects.addAll(chars.subList(startChar, chars.size()));
                } else if(i == endLine) {
                    selectedRects.addAll(chars.subList(0, endChar));
                } else {
                    selectedRects.addAll(chars);
                }
            }
        }
        postInvalidate();
    }

    /**
     * Posts Flag(true) before dismissing anything; the null checks are needed because the popups
     * are created lazily by selectAt and dropped by releaseViews.
     */
    private void dismissPopups() {
        EventHub.getInstance().postDefault(new Flag(true));
        if (startHandle != null)
            startHandle.dismissPopup();
        if(endHandle != null)
            this.endHandle.dismissPopup();
        if(actionMenu != null)
            actionMenu.dismiss();
    }

    /**
     * selectedRects is left as is; it may still hold rects from the previous layout until the next
     * clear.
     */
    private void clearLayout() {
        lineBounds.clear();
        charCells.clear();
        charRects.clear();
    }

    /**
     * Only text and the highlight are reset; line, char and point fields keep their last values,
     * which buildSelectedText relies on after dismissSelection.
     */
    public void clearSelection() {
        selection.text = null;
        clearHighlight();
    }

    /**
     * -1 or null leaves that field unchanged, so one handle's drag updates only its own end; the
     * highlight is rebuilt on every call.
     */
    private void updateSelection(int startLineIndex, int endLineIndex, int startCharIndex, int endCharIndex
            , float[] startPoint, float[] endPoint) {
        if (startLineIndex != -1) selection.startLine = startLineIndex;
        if (endLineIndex != -1) selection.endLine = endLineIndex;

        if (startCharIndex != -1) selection.startChar = startCharIndex;
        if (endCharIndex != -1) selection.endChar = endCharIndex;

        if (startPoint != null) selection.startPoint = startPoint;
        if (endPoint != null) selection.endPoint = endPoint;

        applySelection(selection);
    }

    private void showHandle(SelectionHandle handle) {
        float[] point = handle.isStartHandle ? selection.startPoint : selection.endPoint;
        handle.showAt((int)point[0], (int)point[1]);
    }

    /**
     * A handle view reports shown only while its popup is attached and visible.
     */
    public boolean isPopupShown() {
        return (startHandle != null && startHandle.isShown()) ||
                (endHandle != null && endHandle.isShown());
    }

    /**
     * Clears any earlier selection, lazily creates the popups, then selects the single character
     * under the tap; a tap on no line hides this view instead.
     */
    public void selectAt(int x, int y) {
        dismissPopups();
        clearSelection();
        if (startHandle == null) {
            startHandle = new SelectionHandle(true);
        }
        if (endHandle == null) {
            endHandle = new SelectionHandle(false);
        }

        if(magnifier == null) {
            magnifier = new Magnifier();

        }

        if(actionMenu == null) {
            actionMenu = new ActionMenu(context);
        }
        // The shader is rebuilt on each new selection so a replaced pageBitmap is picked up.
        magnifier.updateShader();
        float tapX = x, tapY = y;
        int lineIndex = findLineAt(tapX, tapY);
        if(lineIndex != -1 && !self.charRects.isEmpty()) {
            EventHub.getInstance().postDefault(new Flag(false));
        } else {
            self.setVisibility(GONE);
            dismissSelection();
            return;
        }
        int charIndex = locateChar(lineIndex, tapX, tapY);

        // An empty line stops here with no handles shown, after Flag(false) has already been
        // posted.
        if(self.charRects.get(lineIndex).isEmpty()) return;
        RectF charRectF = self.charRects.get(lineIndex).get(charIndex);
        float[] startX = new float[]{charRectF.left, charRectF.bottom};
        float[] endX = new float[]{charRectF.right, charRectF.bottom};
        // Start and end both cover the tapped character, giving a one-character span.
        updateSelection(lineIndex, lineIndex,
                charIndex, charIndex + 1, startX, endX);
        showHandle(startHandle);
        showHandle(endHandle);
        actionMenu.showAtSelection();
    }

    /**
     * A popup holding an oval drawable filled by a shader over pageBitmap; the shader matrix only
     * translates, so the page appears at its own scale around the focus point.
     */
    private class Magnifier extends View {
        Path clipPath;
        int focusX, focusY;

        private ShapeDrawable magnifierDrawable;

        private int radius =50;
        private final PopupWindow popup;

        private final Matrix shaderMatrix = new Matrix();

        public Magnifier() {
            super(context);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                setLayerType(LAYER_TYPE_SOFTWARE, null);
            }
            clipPath = new Path();
            Paint mPaint = new Paint();
            // radius starts as 50 and becomes 50 dp in px, and the popup is a square two radii
            // wide.
            radius = DensityUtils2.dpToPx(context, radius);
            offset =  DensityUtils2.dpToPx(context, offset);
            popup = new PopupWindow(this);
            popup.setClippingEnabled(false);
            popup.setWidth(radius * 2);
            popup.setHeight(radius * 2);
        }

        public void dismiss() {
            popup.dismiss();
        }

        /**
         * Places the popup with its left edge one radius left of the point and its top two radii
         * above it, clamping the top to 0.
         */
        public void show2(int x, int y) {
            moveTo(x, y);
            int sx = x - radius, sy = y - radius * 2;
            if (sx > screenWidth) sx = screenWidth - radius * 2;
            if (sy < 0) sy = 0;
            if (android.os.Build.VERSION.SDK_INT >= 21)
            {
                float pixel = 8;
                popup.setElevation(pixel);
            }
            popup.showAtLocation(self, Gravity.NO_GRAVITY, sx, sy);
        }


        /**
         * With no usable bitmap the drawable is set to null, which makes moveTo and onDraw do
         * nothing.
         */
        public void updateShader() {
            if (pageBitmap == null || pageBitmap.isRecycled()) {
                magnifierDrawable = null;
                return;
            }
            BitmapShader shader = new BitmapShader(pageBitmap,
                    Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            magnifierDrawable = new ShapeDrawable(new OvalShape());
            magnifierDrawable.getPaint().setShader(shader);
            magnifierDrawable.setBounds(0, 0, radius * 2, radius * 2);
        }

        /**
         * Records the focus point, offsets the shader by radius minus the point and places the
         * drawable bounds around the point; onDraw's canvas translation brings those bounds back
         * to the popup's 0 to 2r square.
         */
        public void moveTo(int x, int y) {
            this.focusX = x;
            this.focusY = y;
            if (magnifierDrawable == null) return;
            shaderMatrix.setTranslate(radius - x, radius - y);
            magnifierDrawable.getPaint().getShader().setLocalMatrix(shaderMatrix);
            magnifierDrawable.setBounds(
                    focusX - radius,
                    focusY - radius,
                    focusX + radius,
                    focusY + radius
            );
            invalidate();
        }

        // 弹窗与屏幕边缘的最小距离
        int offset = 24;
        /**
         * Keeps the popup inside the screen: with radius 150 and offset 72, x 100 gives newX -50,
         * clamped to 72; y 200 gives newY -100, which moves it to 272, below the finger.
         */
        public void updatePopup(int x,int y) {
            int newX = x - radius;
            int newY = y - radius * 2;
            if (newX > screenWidth - offset) newX = screenWidth - offset - radius * 2;
            else if(newX < offset) newX = offset;

            if (newY < offset) newY = y + offset;
            popup.update( newX, newY, -1, -1);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (magnifierDrawable == null) return;

            // 矩阵平移校正
            canvas.translate(-focusX + radius, -focusY + radius);

            // 圆形裁剪
            clipPath.reset();
            clipPath.addCircle(
                    focusX,
                    focusY,
                    radius,
                    Path.Direction.CCW
            );
            try {
                canvas.clipPath(clipPath, Region.Op.REPLACE);
            } catch (Exception e) {
            }

            // 绘制背景
            magnifierDrawable.draw(canvas);

            // 绘制选中高亮区域
            for (int i = 0; i < selectedRects.size(); i++) {
                canvas.drawRect(selectedRects.get(i), highlightPaint);
            }

        }
    }
    /**
     * Popup built from the text-chooser layout with copy, share and note rows, as wide as the
     * screen minus 24 dp per side and 60 dp tall.
     */
    private class ActionMenu {
        private final PopupWindow popup;
        private final int width;
        private final int height;
        /**
         * Night mode gets the dark text color and day mode the light one, each paired with its own
         * icons and background.
         */
        int lightTextColor = Color.parseColor("#cccccc");
        int darkTextColor = Color.parseColor("#151515");


        ImageView copyIcon;
        TextView copyLabel;

        ImageView searchIcon;
        TextView shareLabel;

        ImageView quoteIcon;
        TextView noteLabel;
        LinearLayout container;
        // 储存坐标的变量
        private final int[] location = new int[2];


        public ActionMenu(Context context) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_textchooser, null);
            view.measure(0, 0);
            width = screenWidth - DensityUtils2.dpToPx(SelectableView.this.context,24) * 2;
            height = DensityUtils2.dpToPx(SelectableView.this.context,60);
            // The last argument makes the popup not focusable.
            popup = new PopupWindow(view, width, height, false);
            popup.setClippingEnabled(false);
            container = view.findViewById(R.id.ll_container);
            quoteIcon = view.findViewById(R.id.iv_note);
            searchIcon = view.findViewById(R.id.iv_share);
            copyIcon = view.findViewById(R.id.iv_copy);
            noteLabel = view.findViewById(R.id.tv_note);
            shareLabel = view.findViewById(R.id.tv_share);
            copyLabel = view.findViewById(R.id.tv_copy);

            view.findViewById(R.id.ll_copy).setOnClickListener(this::onCopyClick);
            view.findViewById(R.id.ll_share).setOnClickListener(this::onShareClick);
            view.findViewById(R.id.ll_note).setOnClickListener(this::onNoteClick);
        }

        /**
         * Strips the same double ideographic space indent that layoutLine removed so char indexes
         * line up, and adds a newline after any line marked "B" except when the whole selection is
         * on one line.
         */
        private String buildSelectedText() {
            int startChar = selection.startChar, startLine = selection.startLine;
            int endChar = selection.endChar, endLine = selection.endLine;
            List<String> lineList = separateInfo.getLines();
            List<String> markList = separateInfo.getMarks();
            StringBuilder builder = new StringBuilder();
            for (int line = startLine; line <= endLine; line++) {
                String text = lineList.get(line);
                String mark = markList.get(line);
                if (text.startsWith("\u3000\u3000")) {
                    text = text.substring(2);
                }
                if (line == startLine && line == endLine) {
                    builder.append(text.substring(startChar, endChar));
                    break;
                } else if (line == startLine) {
                    builder.append(text.substring(startChar));
                } else if (line == endLine) {
                    builder.append(text.substring(0, endChar));
                } else {
                    builder.append(text);
                }
                if ("B".equals(mark)) {
                    builder.append("\n");
                }
            }
            return builder.toString();
        }

        /**
         * dismissSelection runs first but keeps the line and char indexes, so buildSelectedText
         * still sees the selection afterwards; the text is used both as clip label and content.
         */
        private void onCopyClick(View v) {
            dismissSelection();
            String selectedText = buildSelectedText();
            ClipboardManager clipboard =  (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(selectedText, selectedText);
            clipboard.setPrimaryClip(clip);
            // 显示复制成功提示
            Toast.makeText(App.getInstance().getApplicationContext(), "\u590d\u5236\u6210\u529f", Toast.LENGTH_SHORT).show();
            EventHub.getInstance().postDefault(TypedText.createTypeOne(selectedText));
            SelectableView.this.setVisibility(GONE);
        }

        /**
         * Same order as onCopyClick, posting the text as TypedText type two.
         */
        private void onNoteClick(View v) {
            dismissSelection();
            String selectedText = buildSelectedText();
            EventHub.getInstance().postDefault(TypedText.createTypeTwo(selectedText));
            SelectableView.this.setVisibility(GONE);
        }

        /**
         * Same order as onCopyClick, posting the text as TypedText type three.
         */
        private void onShareClick(View v) {
            dismissSelection();
            String selectedText = buildSelectedText();
            EventHub.getInstance().postDefault(TypedText.createTypeThree(selectedText));
            SelectableView.this.setVisibility(GONE);
        }

        public void dismiss() {
            popup.dismiss();
        }


        /**
         * Puts the menu 24 dp from the view's left in the window and above the start point by its
         * height, menuGap and one text height; if that falls above the top it moves below the end
         * point by four gaps, and if it runs off the bottom it is pinned relative to mid-screen.
         */
        public void showAtSelection() {
            // 根据主题动态设置颜色
            if (ReadSettings.getInstance().isNightMode()) {
                copyLabel.setTextColor(darkTextColor);
                shareLabel.setTextColor(darkTextColor);
                noteLabel.setTextColor(darkTextColor);
                copyIcon.setImageResource(R.drawable.selection_copy_night);
                searchIcon.setImageResource(R.drawable.selection_search_night);
                quoteIcon.setImageResource(R.drawable.selection_quote_night);
                container.setBackgroundResource(R.drawable.selection_bg_night);
            }
            else {
                copyLabel.setTextColor(lightTextColor);
                shareLabel.setTextColor(lightTextColor);
                noteLabel.setTextColor(lightTextColor);
                copyIcon.setImageResource(R.drawable.selection_copy_day);
                searchIcon.setImageResource(R.drawable.selection_search_day);
                quoteIcon.setImageResource(R.drawable.selection_quote_day);
                container.setBackgroundResource(R.drawable.selection_bg_day);
            }

            SelectableView.this.getLocationInWindow(location);
            float[] start = selection.startPoint;

            int x = DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 24) + location[0];
            int y = (int)((start[1] + location[1] - height - menuGap) - textHeight);

            if (x <= 0) x = menuGap;
            if (x + width > screenWidth) x = screenWidth - width - menuGap;
            if (y <= 0) y = (int)(selection.endPoint[1] + location[1] + (menuGap * 4));
            if (y + height > screenHeight) y = screenHeight / 2 + location[1] - height - menuGap;

            if (android.os.Build.VERSION.SDK_INT >= 21)
            {
                float pixel = 8;
                popup.setElevation(pixel);
            }
            popup.showAtLocation(self, Gravity.NO_GRAVITY, x, y);
        }

    }

    /**
     * Clears the highlight before dismissing, so onDraw has nothing left to paint once the popups
     * close.
     */
    public void dismissSelection() {
        clearSelection();
        dismissPopups();
    }



    public void clearHighlight() {
        selectedRects.clear();
        postInvalidate();
    }

    /**
     * Called on detach; nulling the popups makes the next selectAt create fresh ones.
     */
    public void releaseViews() {
        dismissSelection();
        magnifier = null;
        startHandle = null;
        endHandle = null;
        actionMenu = null;
    }

    /**
     * Created lazily in selectAt before any handle exists, which the handle touch code relies on.
     */
    Magnifier magnifier;
}
