/*
 * Renders one reading page into a new bitmap from DrawParams, taking fonts, margins and colours
 * from the ReadStyleConfig singletons. drawPage paints the background, then hands off to drawCover
 * for a cover page or drawContent for a text page. drawContent draws the header and footer through
 * drawHeader, a wrapped chapter title on page "1", and then each pre-split line through
 * drawJustifiedText, stepping the baseline down per line. Several shared ReadStyleConfig paints
 * are changed in place, and drawTitle keeps its layout in a static field, so successive calls
 * share that state.
 */
package com.dorrezo.reader.service.draw;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dorrezo.reader.R;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.service.ReadStyleConfig;
import com.dorrezo.reader.service.separate.ChapterContent;
import com.dorrezo.reader.ui.read.ChapterCache;
import com.dorrezo.reader.utils.BitmapUtils;
import com.dorrezo.reader.utils.DensityUtils2;
import com.dorrezo.reader.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class PageRenderer {
    static {
        new Gson();
    }

    public static Bitmap drawPage(DrawParams params) {
        // RGB_565 stores no alpha, so the background must fill the whole bitmap before anything
        // else is drawn.
        Bitmap bitmap = Bitmap.createBitmap(params.width, params.height, Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(bitmap);
        if (ReadStyleConfig.getInstance().getStyleIndex() == 2) {
            Bitmap bgDrawable = null;
            BitmapFactory.Options bfoOptions = new BitmapFactory.Options();
            bfoOptions.outHeight = params.height;
            bfoOptions.outWidth = params.width;
            // In style 2 a texture resource is used instead of a flat colour; if decoding returns
            // null, the first entry of primaryColors is used as a solid fill.
            bgDrawable = BitmapFactory.decodeResource(App.getInstance().getApplicationContext().getResources(),
                    R.mipmap.bg_tian,
                    bfoOptions);

            if (null != bgDrawable) {
                RectF FF = new RectF(0, 0, params.width, params.height);
                // A null source rect with the full-size destination rect stretches the decoded
                // image to exactly width by height.
                canvas.drawBitmap(bgDrawable, (Rect) null, FF, null);
                if (bgDrawable != null && !bgDrawable.isRecycled()) {
                    // The pixels are already copied into the page bitmap, so the decoded texture
                    // can be recycled right away.
                    bgDrawable.recycle();
                    bgDrawable = null;
                }

            } else {
                canvas.drawColor(App.getInstance().getApplicationContext().getResources().getColor(ReadStyleConfig.getInstance().primaryColors[0]));
            }

        } else {
            canvas.drawColor(App.getInstance().getApplicationContext().getResources().getColor(ReadStyleConfig.getInstance().getPrimaryColor()));
        }

        // Cover wins when both are set; if neither is set the result is just the background.
        if (params.cover != null) {
            drawCover(canvas, params.cover);
        } else if (params.content != null) {
            drawContent(canvas, params);
        }
        return bitmap;
    }

    /**
     * Overwritten on every drawTitle call and read only inside it.
     */
    static StaticLayout layout;

    private static void drawJustifiedText(Canvas canvas, String text, float xStart, float y, String isJustified) {
        // Spreads the leftover content width evenly over the gaps between characters: with content
        // width 300, text width 280 and 11 characters, each gap gets 20 / 10 = 2 px extra.
        float spaceDivider = (ReadStyleConfig.LayoutMetrics.getInstance().getContentWidth()
                - ReadStyleConfig.PaintHolder.getInstance().getBodyPaint().measureText(text)) / (text.length() - 1);
        // 标记为 B 的行不拉伸字距
        if ("B".equals(isJustified)) {
            spaceDivider = 0f;
        }
        for (int i = 0; i < text.length(); i++) {
            // Each character's x is the natural width of everything before it plus i extra gaps,
            // so the last character ends flush at the content width.
            float widthPrefix = ReadStyleConfig.PaintHolder.getInstance().getBodyPaint().measureText(text.substring(0, i)) + i * spaceDivider;
            canvas.drawText(text.substring(i, i + 1), widthPrefix + xStart, y,
                    ReadStyleConfig.PaintHolder.getInstance().getBodyPaint());
            float bottom13 = y + Math.abs(ReadStyleConfig.PaintHolder.getInstance().getBodyPaint().descent());
            drawSpacer(bottom13, canvas, ReadStyleConfig.PaintHolder.getInstance().getBodyPaint());
        }
    }

    private static void drawFooter(String remark, float bottom, Canvas canvas, Paint paint) {
        // The outlined and filled rects are drawn before the text so the time and remark stay on
        // top of them.
        drawDivider(ReadStyleConfig.RectLayout.createMenuRect().top - ReadStyleConfig.MarginConfig.getInstance().getFooterHeight(), canvas, paint);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(ReadStyleConfig.RectLayout.createMenuRect(), paint);
        // The style is set back to FILL so the paint leaves this method filling, which the rect
        // and text calls below rely on.
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(ReadStyleConfig.RectLayout.createTitleRect(bottom), paint);
        canvas.drawRect(ReadStyleConfig.RectLayout.createDrawerRect(), paint);

        String curTime = TimeUtils.getCurrentTimeText();
        // Right-aligns the time: starting from the screen width it subtracts the left margin, the
        // right-menu space in dp, the text's own width and another 2 dp, giving the x where the
        // time starts.
        float timeY = ReadStyleConfig.LayoutMetrics.getInstance().getScreenWidth() - ReadStyleConfig.MarginConfig.getInstance().getMarginLeft() -
                DensityUtils2.dp2px(App.getInstance().getApplicationContext(), App.getInstance().getApplicationContext().getResources().getInteger(R.integer.flRightMenuSpace)) - paint.measureText(curTime)
                - DensityUtils2.dp2px(App.getInstance().getApplicationContext(), 2);
        int px = DensityUtils2.dp2px(App.getInstance().getApplicationContext(), App.getInstance().getApplicationContext().getResources().getInteger(R.integer.footHeight));
        // Centres the text band vertically in the footHeight strip below the menu rect's top;
        // adding |ascent| turns the band's top into a baseline. With a 40 px strip and a 20 px
        // text height the band starts 10 px down.
        float baseYTime = ReadStyleConfig.RectLayout.createMenuRect().top + (px - ReadStyleConfig.PaintHolder.getInstance().getHeaderTextHeight()) / 2.0F +
                Math.abs(paint.ascent());
        canvas.drawText(curTime, timeY, baseYTime, paint);

        drawSpacer(baseYTime + Math.abs(paint.descent()), canvas, paint);
        // The remark, which drawHeader passes in as the reading-progress string, shares the time's
        // baseline but starts at the left margin.
        canvas.drawText(remark, ReadStyleConfig.MarginConfig.getInstance().getMarginLeft(), baseYTime, paint);

    }

    private static void drawContent(Canvas canvas, DrawParams params) {

        DrawParams.Content feContent = params.content;
        String chapterTitle = feContent.title;
        String readPercent = feContent.progress;
        float power = feContent.batteryValue;
        float batteryPaddingX = ReadStyleConfig.MarginConfig.getInstance().getMarginLeft();
        // First header baseline: the bar height plus the header font's ascent, so the glyph tops
        // sit right under the bar.
        float baseLine = ReadStyleConfig.MarginConfig.getInstance().getBarHeight() + (int) Math.abs(ReadStyleConfig.PaintHolder.getInstance().getHeaderPaint().ascent());
        drawSpacer(baseLine, canvas, ReadStyleConfig.PaintHolder.getInstance().getHeaderPaint());
        // On page "1" the header shows a blank title, because the chapter title is drawn larger in
        // the body by drawTitle.
        float[] bps = drawHeader(TextUtils.equals("1", params.pageNum) ? " " : chapterTitle, batteryPaddingX, baseLine, power, readPercent, canvas, ReadStyleConfig.PaintHolder.getInstance().getHeaderPaint());

        float startX = bps[0];
        float bottom = bps[1];

        // drawTitle returns the y just past the title's underline and top gap, so body text starts
        // below the title; other pages keep the header's bottom.
        bottom = TextUtils.equals("1", params.pageNum) ? drawTitle(
                chapterTitle, startX, bottom + ReadStyleConfig.MarginConfig.getInstance().getIndentY(), canvas, ReadStyleConfig.PaintHolder.getInstance().getTipPaint(),
                ReadStyleConfig.PaintHolder.getInstance().getBackgroundPaint()) : bottom;
        // Converts the top of the text area into the first baseline by adding padding and the body
        // font's ascent.
        float y = bottom + ReadStyleConfig.MarginConfig.getInstance().getPaddingTop() + Math.abs(ReadStyleConfig.PaintHolder.getInstance().getBodyPaint().ascent());
        ChapterContent basic = params.content.separateInfo;
        if (basic == null)
            return;
        if (null == basic.getLines()) {
            return;
        }
        // Marks is read with the same index as lines, so it must hold at least as many entries as
        // lines or get(i) throws.
        for (int i = 0; i < basic.getLines().size(); i++) {
            String line = (String) basic.getLines().get(i);
            String isJust = (String) basic.getMarks().get(i);
            drawJustifiedText(canvas, line, startX, y, isJust);
            y += ReadStyleConfig.PaintHolder.getInstance().getBodyLineHeight();
            // A "B" line gets an extra half text height below it, so the next line starts lower
            // than the plain line-height step.
            if ("B".equals(isJust))
                y += ReadStyleConfig.LayoutMetrics.getInstance().getHalfTextHeight();
            drawDivider(y, canvas, ReadStyleConfig.PaintHolder.getInstance().getBodyPaint());
        }
    }

    private static void drawCover(Canvas canvas, DrawParams.Cover cover) {
        { //书的名字
            // This changes the shared battery paint's text size; the author and app-name blocks
            // below change it again, and it keeps the last size after this method.
            ReadStyleConfig.PaintHolder.getInstance().getBatteryPaint().setTextSize(ReadStyleConfig.getInstance().getSideMargin());
            Paint paint = new Paint(ReadStyleConfig.PaintHolder.getInstance().getBatteryPaint());
            paint.setStrokeWidth(DensityUtils2.dp2px(App.getInstance().getApplicationContext(), 0.2F));
            // A copy is used so the thin FILL_AND_STROKE outline thickening the title glyphs does
            // not spread to the shared paint.
            paint.setStyle(Paint.Style.FILL_AND_STROKE);

            int paddingTop = ReadStyleConfig.MarginConfig.getInstance().getQuarterHeight();
            float baseY = paddingTop;

            String str = cover.name;
            // The name wraps inside the screen width minus 80 dp on each side, which is narrower
            // than the content width used for centring.
            int widthLimit = ReadStyleConfig.LayoutMetrics.getInstance().getScreenWidth() - (DensityUtils2.dp2px(App.getInstance(), 80) * 2);
            int byteNum;
            int maxLineCount = 1;
            float itemH = ReadStyleConfig.PaintHolder.getInstance().getBodyLineHeight();
            List<String> array = new ArrayList<>();
            // Takes at most three lines, and any remaining text is dropped without an ellipsis.
            // For a name needing five lines: the first line is added and the count becomes 2, the
            // second makes it 3, and the third makes it 4, which ends the loop.
            while (!TextUtils.isEmpty(str)) {
                byteNum = paint.breakText(str, true, widthLimit, null);
                array.add(str.substring(0, byteNum));
                str = str.substring(byteNum);
                if (TextUtils.isEmpty(str)) {
                    break;
                }
                maxLineCount += 1;
                if (maxLineCount > 3) {
                    break;
                }
            }
            for (int position = 0; position < array.size(); position++) {
                int x = ReadStyleConfig.MarginConfig.getInstance().getMarginLeft() +
                        (ReadStyleConfig.LayoutMetrics.getInstance().getContentWidth() -
                        (int) paint.measureText(array.get(position))) / 2;
                // Baselines start at paddingTop and step by the body line height, and each line is
                // centred by halving the content width left over after the line's own width.
                canvas.drawText(array.get(position), x, (int) (itemH * position) + paddingTop, paint);
            }

            { // 作者名字
                ReadStyleConfig.PaintHolder.getInstance().getBatteryPaint().setTextSize(ReadStyleConfig.getInstance().getBottomMargin());
                int x = ReadStyleConfig.MarginConfig.getInstance().getMarginLeft() + (ReadStyleConfig.LayoutMetrics.getInstance().getContentWidth() - (int) ReadStyleConfig.PaintHolder.getInstance().getBatteryPaint().measureText(cover.author)) / 2;
                // Places the author below the last title line: the title baseline of line
                // array.size()-1, plus marginStart, plus the author font's ascent. An empty name
                // gives array.size()-1 = -1, which moves the author up one line height.
                int y = (int) (baseY + (itemH * (array.size() - 1) + ReadStyleConfig.MarginConfig.getInstance().getMarginStart()
                        + Math.abs(ReadStyleConfig.PaintHolder.getInstance().getBatteryPaint().ascent())));
                canvas.drawText(cover.author, x, y, ReadStyleConfig.PaintHolder.getInstance().getBatteryPaint());
            }

            { // app名字
                ReadStyleConfig.PaintHolder.getInstance().getBatteryPaint().setTextSize(ReadStyleConfig.getInstance().getTopMargin());
                int x = ReadStyleConfig.MarginConfig.getInstance().getMarginLeft() + (ReadStyleConfig.LayoutMetrics.getInstance().getContentWidth() - (int) ReadStyleConfig.PaintHolder.getInstance().getBatteryPaint().measureText(cover.appName)) / 2;
                int y = ReadStyleConfig.LayoutMetrics.getInstance().getViewHeight() -
                        ReadStyleConfig.MarginConfig.getInstance().getPaddingBottom();
                // The accent colour goes on a copy, so the shared battery paint keeps its own
                // colour for later pages.
                Paint p = new Paint(ReadStyleConfig.PaintHolder.getInstance().getBatteryPaint());
                p.setColor(App.getInstance().getApplicationContext().getResources().getColor(ReadStyleConfig.getInstance().getAccentColor()));
                canvas.drawText(cover.appName, x, y - DensityUtils2.dp2px(App.getInstance(), 10), p);
            }

            { // app图标
                // The icon follows the ChapterCache background style 0 to 3, and any other value
                // falls back to the red variant.
                int resDrawable = ChapterCache.getInstance().getBgStyle() == 0 ? R.drawable.ic_book_cover_tuhuangs :
                        ChapterCache.getInstance().getBgStyle() == 1 ? R.drawable.ic_book_cover_cheng :
                                ChapterCache.getInstance().getBgStyle() == 2 ? R.drawable.ic_book_cover_lv :
                                        ChapterCache.getInstance().getBgStyle() == 3 ? R.drawable.ic_book_cover_zhi : R.drawable.ic_book_cover_red;
                Bitmap bmp = BitmapUtils.readBitmap(App.getInstance().getApplicationContext(), resDrawable);
                int x = ReadStyleConfig.MarginConfig.getInstance().getMarginLeft() + (ReadStyleConfig.LayoutMetrics.getInstance().getContentWidth() - bmp.getWidth()) / 2;
                // The bottom edge sits above the header height and one tip-text height measured up
                // from the view's bottom.
                int y = ReadStyleConfig.LayoutMetrics.getInstance().getViewHeight() -
                        ReadStyleConfig.MarginConfig.getInstance().getHeaderHeight() -
                        (int) ReadStyleConfig.PaintHolder.getInstance().getTextHeight(ReadStyleConfig.PaintHolder.getInstance().getTipPaint())
                        - bmp.getHeight();
                canvas.drawBitmap(bmp, x, y, null);
            }

        }
    }

    private static void drawDivider(float y, Canvas canvas, Paint paint) {
    }

    private static void drawSpacer(float y, Canvas canvas, Paint paint) {
    }

    private static float drawTitle(String title, float startX, float startY, Canvas canvas, Paint paint, Paint bkgPait) {
        // Line breaks are measured with the bold text paint at the content width, but the glyphs
        // are drawn with the paint argument, so a difference in width between the two can shift
        // where lines end.
        layout = new StaticLayout(title, ReadStyleConfig.PaintHolder.getInstance().getBoldTextPaint(),
                ReadStyleConfig.LayoutMetrics.getInstance().getContentWidth(), Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
        int lineCount = layout.getLineCount();
        float y = startY + Math.abs(paint.ascent());
        for (int i = 0; i < lineCount; i++) {
            int lineStart = layout.getLineStart(i);
            int lineEnd = layout.getLineEnd(i);
            canvas.drawText(title.substring(lineStart, lineEnd), startX, y, paint);
            y += ReadStyleConfig.PaintHolder.getInstance().getTipTextHeight();
        }
        { // 下方的线
            // Puts the underline just below the last title line: startY plus one tip-text height
            // per line, minus the descent, plus titleBottom. With startY 100, height 30, 2 lines,
            // descent 6 and titleBottom 10 the line is at 164, and adding titleTop 12 returns 176.
            startY = startY + ReadStyleConfig.PaintHolder.getInstance().getTipTextHeight() * lineCount -
                    Math.abs(ReadStyleConfig.PaintHolder.getInstance().getTipPaint().descent())
                    + ReadStyleConfig.MarginConfig.getInstance().getTitleBottom();
            float startX2 = startX + ReadStyleConfig.LayoutMetrics.getInstance().getContentWidth();
            float y2 = startY;

            canvas.drawLine(startX, y2, startX2, startY, bkgPait);
            startY += ReadStyleConfig.MarginConfig.getInstance().getTitleTop();
        }
        return startY;
    }

    private static float[] drawEllipsizedLine(String text, float startX, float xStartWatermark, Canvas canvas, Paint paint) {
        // The width limit is the screen width minus both left margins minus the width of "...", so
        // that room is reserved even when the whole text fits.
        int endPos = paint.breakText(text, true, DensityUtils2.getScreenWidth(App.getInstance().getApplicationContext()) -
                ReadStyleConfig.MarginConfig.getInstance().getMarginLeft() * 2 - paint.measureText("..."), null);
        //达到width宽度所显示的字符数量
        String tStr = endPos != text.length() ? text.substring(0, endPos) + "..." : text;
        // The parameter xStartWatermark is used here as the baseline y, not as an x.
        canvas.drawText(tStr, startX, xStartWatermark, paint);

        float startY = xStartWatermark + Math.abs(paint.descent());
        drawSpacer(startY, canvas, paint);

        // Returns the unchanged x together with the y of the descent line plus indentX, which
        // drawContent uses as the top of the page body.
        startY = startY + ReadStyleConfig.MarginConfig.getInstance().getIndentX();
        drawSpacer(startY, canvas, paint);
        return new float[]{startX, startY};
    }

    // 绘制页眉标题，并在页脚绘制进度与时间
    public static float[] drawHeader(String title, float startX, float startY, float power, String bookInfo, Canvas canvas, Paint paint) {
        float[] bp = drawEllipsizedLine(title, startX, startY, canvas, paint);
        // The battery value is passed through as drawFooter's bottom argument, which positions the
        // title rect.
        drawFooter(bookInfo, power, canvas, ReadStyleConfig.PaintHolder.getInstance().getPageNumberPaint());
        return bp;
    }

}
