/*
 * Holds the reading view's style state (theme index, font index, text size) in one process-wide
 * instance and turns it into Paint objects and layout measurements. Each create*Paint method picks
 * a color resource id from one of the parallel per-theme arrays at getStyleIndex(), resolves it
 * through the application resources, and builds a fresh Paint through PaintHolder.createPaint.
 * refreshPaints runs those factories, stores the results in the PaintHolder singleton and applies
 * the typeface from ChapterCache. PaintHolder's height getters read the stored paints, so their
 * values depend on refreshPaints having run. LayoutMetrics, MarginConfig and RectLayout recompute
 * screen regions from integer resources and screen size on every call, and LayoutMetrics mixes
 * those with PaintHolder text heights.
 */
package com.dorrezo.reader.service;

import com.dorrezo.reader.R;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.dorrezo.reader.app.App;
import com.dorrezo.reader.ui.read.ChapterCache;
import com.dorrezo.reader.utils.DensityUtils2;

/**
 * Eagerly created singleton. The three int fields start at 0 until their setters run, and the
 * setters only store values: colors and sizes reach the stored paints only when refreshPaints is
 * called again.
 */
public class ReadStyleConfig {
    private static ReadStyleConfig INSTANCE = new ReadStyleConfig();

    public static ReadStyleConfig getInstance() {
        return INSTANCE;
    }

    /**
     * The eight color arrays are parallel: entry N in each belongs to theme N+1, and all of them
     * have 10 entries. getStyleIndex checks its bounds against this array's length, so the arrays
     * must stay the same length.
     */
    public static int[] primaryColors = new int[]{
            R.color.read_theme1_bg,
            R.color.read_theme2_bg,
            R.color.read_theme3_bg,
            R.color.read_theme4_bg,
            R.color.read_theme5_bg,
            R.color.read_theme6_bg,
            R.color.read_theme7_bg,
            R.color.read_theme8_bg,
            R.color.read_theme9_bg,
            R.color.read_theme10_bg};

    public static int[] bodyColors = new int[]{
            R.color.read_theme1_text,
            R.color.read_theme2_text,
            R.color.read_theme3_text,
            R.color.read_theme4_text,
            R.color.read_theme5_text,
            R.color.read_theme6_text,
            R.color.read_theme7_text,
            R.color.read_theme8_text,
            R.color.read_theme9_text,
            R.color.read_theme10_text};

    public static int[] headerColors = new int[]{
            R.color.read_theme1_header,
            R.color.read_theme2_header,
            R.color.read_theme3_header,
            R.color.read_theme4_header,
            R.color.read_theme5_header,
            R.color.read_theme6_header,
            R.color.read_theme7_header,
            R.color.read_theme8_header,
            R.color.read_theme9_header,
            R.color.read_theme10_header};

    public static int[] tipColors = new int[]{
            R.color.read_theme1_tip,
            R.color.read_theme2_tip,
            R.color.read_theme3_tip,
            R.color.read_theme4_tip,
            R.color.read_theme5_tip,
            R.color.read_theme6_tip,
            R.color.read_theme7_tip,
            R.color.read_theme8_tip,
            R.color.read_theme9_tip,
            R.color.read_theme10_tip};

    /**
     * Lists the same read_themeN_text ids as bodyColors, so paints built from this array get the
     * same color as the body paint.
     */
    public static int[] backgroundColors = new int[]{
            R.color.read_theme1_text,
            R.color.read_theme2_text,
            R.color.read_theme3_text,
            R.color.read_theme4_text,
            R.color.read_theme5_text,
            R.color.read_theme6_text,
            R.color.read_theme7_text,
            R.color.read_theme8_text,
            R.color.read_theme9_text,
            R.color.read_theme10_text};

    public static int[] accentColors = new int[]{
            R.color.read_theme1_accent,
            R.color.read_theme2_accent,
            R.color.read_theme3_accent,
            R.color.read_theme4_accent,
            R.color.read_theme5_accent,
            R.color.read_theme6_accent,
            R.color.read_theme7_accent,
            R.color.read_theme8_accent,
            R.color.read_theme9_accent,
            R.color.read_theme10_accent};

    public static int[] borderColors = new int[]{
            R.color.read_theme1_line,
            R.color.read_theme2_line,
            R.color.read_theme3_line,
            R.color.read_theme4_line,
            R.color.read_theme5_line,
            R.color.read_theme6_line,
            R.color.read_theme7_line,
            R.color.read_theme8_line,
            R.color.read_theme9_line,
            R.color.read_theme10_line};

    /**
     * Holds the read_themeN_title ids and is used for both the title paint and the page-number
     * paint.
     */
    public static int[] pageNumberColors = new int[]{
            R.color.read_theme1_title,
            R.color.read_theme2_title,
            R.color.read_theme3_title,
            R.color.read_theme4_title,
            R.color.read_theme5_title,
            R.color.read_theme6_title,
            R.color.read_theme7_title,
            R.color.read_theme8_title,
            R.color.read_theme9_title,
            R.color.read_theme10_title};

    /**
     * Index into the color arrays. Values outside 0..9 are kept as stored, but getStyleIndex reads
     * them as 0.
     */
    private int styleIndex;
    /**
     * Passed to ChapterCache.loadTypeface by refreshPaints and setFontIndex.
     */
    private int fontIndex;
    /**
     * Text size in the unit passed to DensityUtils2.dpToPx. The body, tip, background, battery and
     * border paints use it as is, and the bold paints use it plus 6.
     */
    private int textSize;

    /**
     * Body color from bodyColors at the current style, sized from textSize. For example, style 2
     * selects read_theme3_text.
     */
    public Paint createBodyPaint() {
        int styleId = bodyColors[getStyleIndex()];
        int colorVal = App.getInstance().getApplicationContext().getResources().getColor(styleId);
        int paintSize = DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), getTextSize());
        return PaintHolder.getInstance().createPaint(colorVal, paintSize, false);
    }

    /**
     * Accent color with a fixed size of 40 before scaling, independent of textSize. refreshPaints
     * stores it as the body-bold paint.
     */
    public Paint createNumberPaint() {
        int styleId = accentColors[getStyleIndex()];
        int colorVal = App.getInstance().getApplicationContext().getResources().getColor(styleId);
        int paintSize = DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 40.0F);
        return PaintHolder.getInstance().createPaint(colorVal, paintSize, false);
    }

    /**
     * Takes its color from backgroundColors, which holds text color ids, at the body text size.
     * refreshPaints stores it in the battery slot, so it drives getBodyTextHeight.
     */
    public Paint createTipPaint() {
        int styleId = backgroundColors[getStyleIndex()];
        int colorVal = App.getInstance().getApplicationContext().getResources().getColor(styleId);
        int paintSize = DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), getTextSize());
        return PaintHolder.getInstance().createPaint(colorVal, paintSize, false);
    }

    /**
     * Uses the tip color and FILL style.
     */
    public Paint createBackgroundPaint() {
        int styleId = tipColors[getStyleIndex()];
        int colorVal = App.getInstance().getApplicationContext().getResources().getColor(styleId);
        int paintSize = DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), getTextSize());
        Paint paint = PaintHolder.getInstance().createPaint(colorVal, paintSize, false);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    /**
     * Header color at the body text size. refreshPaints stores it in the page-number slot.
     */
    public Paint createBatteryPaint() {
        int styleId = headerColors[getStyleIndex()];
        int colorVal = App.getInstance().getApplicationContext().getResources().getColor(styleId);
        int paintSize = DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), getTextSize());
        return PaintHolder.getInstance().createPaint(colorVal, paintSize, false);
    }

    public Paint createTitlePaint() {
        return createPageNumberPaint();
    }

    /**
     * Size comes from the read_page_number_text_size integer resource, not from textSize, so
     * changing the reader's text size does not resize this paint.
     */
    public Paint createPageNumberPaint() {
        int styleId = pageNumberColors[getStyleIndex()];
        int colorVal = App.getInstance().getApplicationContext().getResources().getColor(styleId);
        int paintSize = DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), App.getInstance().getApplicationContext().getResources().getInteger(R.integer.read_page_number_text_size));
        return PaintHolder.getInstance().createPaint(colorVal, paintSize, false);
    }

    /**
     * Sets only size and FILL style. No color or anti-aliasing is applied here, unlike the
     * createPaint-based factories.
     */
    public TextPaint createTextPaint() {
        int paintSize = DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), getTextSize());
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(paintSize);
        textPaint.setStyle(Paint.Style.FILL);
        return textPaint;
    }

    /**
     * Stroke-only paint, 0.5 (before dpToPx) wide, in the theme's line color. refreshPaints stores
     * it in the background slot.
     */
    public Paint createBorderPaint() {
        int styleId = borderColors[getStyleIndex()];
        int colorVal = App.getInstance().getApplicationContext().getResources().getColor(styleId);
        int paintSize = DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), getTextSize());
        Paint paint = PaintHolder.getInstance().createPaint(colorVal, paintSize, false);
        paint.setStrokeWidth(DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 0.5f));
        paint.setStyle(Paint.Style.STROKE);
        return paint;
    }

    /**
     * The size is textSize + 6 before scaling (textSize 18 gives 24). The thin stroke under
     * FILL_AND_STROKE thickens the glyph outlines while fakeBold stays false. refreshPaints stores
     * it as the tip paint.
     */
    public Paint createBoldPaint() {
        int styleId = backgroundColors[getStyleIndex()];
        int colorVal = App.getInstance().getApplicationContext().getResources().getColor(styleId);
        int paintSize = DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), getTextSize() + 6.0F);
        Paint paint = PaintHolder.getInstance().createPaint(colorVal, paintSize, false);
        paint.setStrokeWidth(DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 0.2f));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        return paint;
    }

    /**
     * Same enlarged size as createBoldPaint, but with a stroke of 1 (before dpToPx) and no color
     * set.
     */
    public TextPaint createBoldTextPaint() {
        int paintSize = DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), getTextSize() + 6.0F);
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(paintSize);
        textPaint.setStrokeWidth(DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 1F));
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        return textPaint;
    }

    /**
     * Returns the color resource id, not a resolved color value. Callers must resolve it through
     * Resources before drawing with it.
     */
    public int getAccentColor() {
        return accentColors[getStyleIndex()];
    }

    /**
     * Also a resource id, taken from primaryColors at the current style.
     */
    public int getPrimaryColor() {
        return primaryColors[getStyleIndex()];
    }

    /**
     * Process-wide store for the paints that refreshPaints builds. Every field is null until its
     * setter runs, so the height getters guard against null and return 0.
     */
    public static class PaintHolder {
        private static PaintHolder INSTANCE = new PaintHolder();

        private Paint bodyPaint;

        private Paint headerPaint;

        private Paint batteryPaint;

        private Paint titlePaint;

        private Paint pageNumberPaint;

        private TextPaint textPaint;

        private Paint backgroundPaint;

        private Paint tipPaint;

        private Paint bodyBoldPaint;

        private TextPaint boldTextPaint;

        private PaintHolder() {
        }

        public static PaintHolder getInstance() {
            return INSTANCE;
        }

        public void setBodyPaint(Paint bodyPaint) {
            this.bodyPaint = bodyPaint;
        }

        /**
         * Stores into batteryPaint even though the parameter is named bodyPaint. refreshPaints
         * passes the createTipPaint result here.
         */
        public void setBatteryPaint(Paint bodyPaint) {
            this.batteryPaint = bodyPaint;
        }

        public void setTitlePaint(Paint titlePaint) {
            this.titlePaint = titlePaint;
        }

        public void setPageNumberPaint(Paint pageNumber) {
            this.pageNumberPaint = pageNumber;
        }

        public void setHeaderPaint(Paint headerPaint) {
            this.headerPaint = headerPaint;
        }

        public void setTextPaint(TextPaint textPaint) {
            this.textPaint = textPaint;
        }

        public void resetBackgroundPaint(Paint backgroundPaint) {
        }

        public void setBackgroundPaint(Paint backgroundPaint) {
            this.backgroundPaint = backgroundPaint;
        }

        public void setTipPaint(Paint tipPaint) {
            this.tipPaint = tipPaint;
        }

        public void setBodyBoldPaint(Paint bodyPaint) {
            this.bodyBoldPaint = bodyPaint;
        }

        public void setBoldTextPaint(TextPaint textPaint) {
            this.boldTextPaint = textPaint;
        }

        /**
         * Builds a new Paint on every call, anti-aliased and left-aligned, so no two callers share
         * an instance.
         */
        public Paint createPaint(int color, int textSize, boolean fakeBold) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setFakeBoldText(fakeBold);
            paint.setColor(
                    color
            );
            paint.setTextSize(textSize);
            return paint;
        }

        /**
         * Measured from the battery-slot paint, not the body paint. Example: ascent -30 and
         * descent 8 give 38, times 1.2 = 45.6.
         */
        public float getBodyTextHeight() {
            if (getBatteryPaint() != null) {
                return 1.2f * getTextHeight(getBatteryPaint());
            } else {
                return 0f;
            }
        }

        /**
         * ascent() is negative above the baseline, so descent minus ascent is the full glyph
         * height, for example 8 - (-30) = 38. The abs keeps the result positive.
         */
        public float getTextHeight(Paint paint) {
            return Math.abs(paint.descent() - paint.ascent());
        }

        /**
         * The tip slot holds the createBoldPaint result, so this height follows textSize + 6
         * scaled by 1.2.
         */
        public float getTipTextHeight() {
            if (getTipPaint() != null) {
                return 1.2f * getTextHeight(getTipPaint());
            } else {
                return 0f;
            }
        }

        /**
         * Factor 1, so this is the raw header glyph height. The header slot holds a
         * page-number-style paint whose size comes from a resource.
         */
        public float getHeaderTextHeight() {
            if (getHeaderPaint() != null) {
                return 1.f * Math.abs(getHeaderPaint().descent() - getHeaderPaint().ascent());
            } else {
                return 0f;
            }
        }

        /**
         * Returns 0 before refreshPaints has stored a body paint.
         */
        public float getBodyLineHeight() {
            if (getBodyPaint() != null) {
                return getLineHeight(getBodyPaint());
            } else {
                return 0;
            }
        }

        /**
         * Example: a glyph height of 40 gives a line height of 60.
         */
        public float getLineHeight(Paint paint) {
            return getTextHeight(paint) * 1.5f;
        }

        public Paint getBodyBoldPaint() {
            return bodyBoldPaint;
        }

        public TextPaint getTextPaint() {
            return textPaint;
        }

        public TextPaint getBoldTextPaint() {
            return boldTextPaint;
        }

        public Paint getTipPaint() {
            return tipPaint;
        }

        public Paint getBatteryPaint() {
            return batteryPaint;
        }

        public Paint getTitlePaint() {
            return titlePaint;
        }

        public Paint getPageNumberPaint() {
            return pageNumberPaint;
        }

        public Paint getHeaderPaint() {
            return headerPaint;
        }

        public Paint getBodyPaint() {
            return bodyPaint;
        }

        public Paint getBackgroundPaint() {
            return backgroundPaint;
        }
    }

    /**
     * Stateless singleton. Every getter recomputes from the current screen size, resources and
     * PaintHolder paints.
     */
    public static class LayoutMetrics {
        private static LayoutMetrics instance = new LayoutMetrics();

        private LayoutMetrics() {
        }

        public static LayoutMetrics getInstance() {
            return instance;
        }

        public int getScreenWidth() {
            return DensityUtils2.getScreenWidth(App.getInstance().getApplicationContext());
        }

        public int getScreenHeight() {
            return DensityUtils2.getScreenHeight(App.getInstance().getApplicationContext());
        }

        /**
         * Equal to the full screen height, so MarginConfig.getQuarterHeight and getBottomOffset
         * both measure against the screen.
         */
        public int getViewHeight() {
            return getScreenHeight();
        }

        /**
         * Subtracts the read_padding_bottom value from both sides. Example: width 1080 and padding
         * 48 give 984.
         */
        public int getContentWidth() {
            int screenWidth = getScreenWidth();
            screenWidth -= MarginConfig.getInstance().getPaddingBottom() * 2;
            return screenWidth;
        }

        /**
         * Half the body glyph height plus one body line height. A glyph height of 40 gives 20 + 60
         * = 80, with the sum truncated to int.
         */
        public int getTextBaseline() {
            int bodyChapterTextHeight = (int) (getHalfTextHeight() + PaintHolder.getInstance().getBodyLineHeight());
            return bodyChapterTextHeight;
        }

        /**
         * Calls getTextHeight on the body paint without a null check, so refreshPaints must
         * already have stored one.
         */
        public int getHalfTextHeight() {
            int bodyTextHeight = (int) (0.5f * PaintHolder.getInstance().getTextHeight(PaintHolder.getInstance().getBodyPaint()));
            return bodyTextHeight;
        }

        /**
         * Space reserved below the text: from one footer height above the menu rect's top down to
         * the bottom of the view. Example: view 2000, menu top 1800, footer 100 give a start of
         * 1700 and an offset of 300.
         */
        public float getBottomOffset() {
            float bottom = RectLayout.createMenuRect().top;
            float tipHeight = MarginConfig.getInstance().getFooterHeight();
            float bottomStartPos = bottom - tipHeight;
            return getViewHeight() - bottomStartPos;
        }

        /**
         * Screen height minus the top block and the bottom offset. Example: 2000 - 150 - 300 =
         * 1550.
         */
        public float getAvailableHeight() {
            int screenHeight = getScreenHeight();
            float available = screenHeight
                    - getTotalTopHeight()
                    - getBottomOffset();
            return available;
        }

        /**
         * Sum of the bar height, the header glyph height (0 before refreshPaints) and the vertical
         * indent.
         */
        public float getTotalTopHeight() {
            float titleHeight = MarginConfig.getInstance().getBarHeight()
                    + PaintHolder.getInstance().getHeaderTextHeight()
                    + MarginConfig.getInstance().getIndentY();
            return titleHeight;
        }
    }

    /**
     * Stateless singleton. Each getter reads one integer resource on every call and passes it
     * through dpToPx, so resource overrides such as screen-size qualifiers apply without caching.
     */
    public static class MarginConfig {
        private static MarginConfig instance = new MarginConfig();

        public static MarginConfig getInstance() {
            return instance;
        }

        private MarginConfig() {
        }

        public int getHeaderHeight() {
            int HEIGHT = App.getInstance().getApplicationContext().getResources().getInteger(R.integer.read_header_height);
            return DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), HEIGHT);
        }

        public int getFooterHeight() {
            int HEIGHT = App.getInstance().getApplicationContext().getResources().getInteger(R.integer.read_footer_height);
            return DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), HEIGHT);
        }

        public int getMarginLeft() {
            int scrollMode = App.getInstance().getApplicationContext().getResources().getInteger(R.integer.read_margin_left);
            return DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), scrollMode);
        }

        public int getMarginRight() {
            int scrollMode = App.getInstance().getApplicationContext().getResources().getInteger(R.integer.read_margin_right);
            return DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), scrollMode);
        }

        public int getMarginStart() {
            int scrollMode = App.getInstance().getApplicationContext().getResources().getInteger(R.integer.read_margin_start);
            return DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), scrollMode);
        }

        /**
         * Integer division, so a view height of 2001 gives 500.
         */
        public int getQuarterHeight() {
            return LayoutMetrics.getInstance().getViewHeight() / 4;
        }

        public int getPaddingTop() {
            int scrollMode = App.getInstance().getApplicationContext().getResources().getInteger(R.integer.read_padding_top);
            return DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), scrollMode);
        }

        public int getPaddingBottom() {
            int scrollMode = App.getInstance().getApplicationContext().getResources().getInteger(R.integer.read_padding_bottom);
            return DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), scrollMode);
        }

        public int getTitleTop() {
            int scrollMode = App.getInstance().getApplicationContext().getResources().getInteger(R.integer.read_title_top);
            return DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), scrollMode);
        }

        public int getTitleBottom() {
            int scrollMode = App.getInstance().getApplicationContext().getResources().getInteger(R.integer.read_title_bottom);
            return DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), scrollMode);
        }

        public int getIndentX() {
            int scrollMode = App.getInstance().getApplicationContext().getResources().getInteger(R.integer.read_indent_x);
            return DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), scrollMode);
        }

        public int getIndentY() {
            int scrollMode = App.getInstance().getApplicationContext().getResources().getInteger(R.integer.read_indent_y);
            return DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), scrollMode);
        }

        public int getBarHeight() {
            int scrollMode = App.getInstance().getApplicationContext().getResources().getInteger(R.integer.read_bar_height);
            return DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), scrollMode);
        }
    }

    /**
     * Static helpers that return a new Rect per call and rebuild the menu rect each time they need
     * it.
     */
    public static class RectLayout {
        // Centers a rect inside the menu rect; its width is scaled by the given factor.
        public static Rect createTitleRect(float scale) {
            int WIDTH = App.getInstance().getApplicationContext().getResources().getInteger(R.integer.read_title_rect_width);
            WIDTH = DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), WIDTH);
            int HEIGHT = App.getInstance().getApplicationContext().getResources().getInteger(R.integer.read_title_rect_height);
            HEIGHT = DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), HEIGHT);
            // Example of the centering: a menu 300 wide with a title rect 200 wide gives
            // leftOffset 50. The scale then shrinks or stretches only the right edge, so the left
            // edge stays where it was centered for the unscaled width.
            int MENU_WIDTH = RectLayout.createMenuRect().right - RectLayout.createMenuRect().left;
            int MENU_HEIGHT = RectLayout.createMenuRect().bottom - RectLayout.createMenuRect().top;
            int leftOffset = (MENU_WIDTH - WIDTH) / 2;
            int topOffset = (MENU_HEIGHT - HEIGHT) / 2;
            Rect rect = new Rect();
            rect.left = createMenuRect().left + leftOffset;
            rect.top = createMenuRect().top + topOffset;
            rect.right = rect.left + (int) (WIDTH * scale);
            rect.bottom = rect.top + HEIGHT;
            return rect;
        }

        /**
         * Anchors the rect at the bottom-right. The left edge is one padding plus WIDTH in from
         * the screen's right edge. The top is one header height, HEIGHT and 1 (before dpToPx)
         * above the screen bottom. The bottom is pulled up by another 1, so the final height is
         * HEIGHT minus that amount.
         */
        public static Rect createMenuRect() {
            int WIDTH = App.getInstance().getApplicationContext().getResources().getInteger(R.integer.read_menu_rect_width);
            WIDTH = DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), WIDTH);
            int HEIGHT = App.getInstance().getApplicationContext().getResources().getInteger(R.integer.read_menu_rect_height);
            HEIGHT = DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), HEIGHT);
            Rect rect = new Rect();
            rect.left = LayoutMetrics.getInstance().getScreenWidth() - MarginConfig.getInstance().getPaddingBottom() - WIDTH;
            rect.top = LayoutMetrics.getInstance().getScreenHeight() - MarginConfig.getInstance().getHeaderHeight() - HEIGHT - DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 1.0F);
            rect.right = rect.left + WIDTH;
            rect.bottom = rect.top + HEIGHT - DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), 1.0F);
            return rect;
        }

        /**
         * Starts at the menu rect's right edge, and its top sits half of its own height below the
         * menu's top.
         */
        public static Rect createDrawerRect() {
            int WIDTH = App.getInstance().getApplicationContext().getResources().getInteger(R.integer.read_drawer_rect_width);
            WIDTH = DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), WIDTH);
            int HEIGHT = App.getInstance().getApplicationContext().getResources().getInteger(R.integer.read_drawer_rect_height);
            HEIGHT = DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), HEIGHT);
            Rect rect = new Rect();
            rect.left = RectLayout.createMenuRect().right;
            rect.top = RectLayout.createMenuRect().top + (HEIGHT / 2);
            rect.right = rect.left + WIDTH;
            rect.bottom = rect.top + HEIGHT;
            return rect;
        }
    }

    /**
     * Rebuilds every stored paint from the current style, text size and font. Several slots are
     * filled from differently named factories: header from the page-number paint, tip from the
     * bold paint, page number from the battery paint, background from the border paint, battery
     * from the tip paint, and body-bold from the number paint. The height getters and layout
     * values therefore follow those pairings.
     */
    public void refreshPaints() {
        Paint titlePaint = createTitlePaint();
        ReadStyleConfig.PaintHolder.getInstance().setTitlePaint(titlePaint);

        Paint headerPaint = createPageNumberPaint();
        ReadStyleConfig.PaintHolder.getInstance().setHeaderPaint(headerPaint);

        Paint tipPaint = createBoldPaint();
        ReadStyleConfig.PaintHolder.getInstance().setTipPaint(tipPaint);

        Paint bodyPaint = createBodyPaint();
        ReadStyleConfig.PaintHolder.getInstance().setBodyPaint(bodyPaint);

        TextPaint textPaint = createTextPaint();
        ReadStyleConfig.PaintHolder.getInstance().setTextPaint(textPaint);

        TextPaint boldTextPaint = createBoldTextPaint();
        ReadStyleConfig.PaintHolder.getInstance().setBoldTextPaint(boldTextPaint);

        Paint batteryPaint = createBatteryPaint();
        ReadStyleConfig.PaintHolder.getInstance().setPageNumberPaint(batteryPaint);

        Paint backgroundPaint = createBackgroundPaint();
        ReadStyleConfig.PaintHolder.getInstance().resetBackgroundPaint(backgroundPaint);

        Paint borderPaint = createBorderPaint();
        ReadStyleConfig.PaintHolder.getInstance().setBackgroundPaint(borderPaint);

        Paint tipChildPaint = createTipPaint();
        ReadStyleConfig.PaintHolder.getInstance().setBatteryPaint(tipChildPaint);

        Paint bodyChildPaint = createNumberPaint();
        ReadStyleConfig.PaintHolder.getInstance().setBodyBoldPaint(bodyChildPaint);

        // Runs after all setters because it dereferences the stored paints. Only the body,
        // battery, tip and page-number paints get the font; the title, header and TextPaint
        // instances keep their default typeface.
        Typeface typeface = ChapterCache.getInstance().loadTypeface(fontIndex);
        PaintHolder.getInstance().getBodyPaint().setTypeface(typeface);
        PaintHolder.getInstance().getBatteryPaint().setTypeface(typeface);
        PaintHolder.getInstance().getTipPaint().setTypeface(typeface);
        PaintHolder.getInstance().getPageNumberPaint().setTypeface(typeface);
    }

    // Falls back to the first style when the stored index is out of range.
    public int getStyleIndex() {
        if (styleIndex >= primaryColors.length || styleIndex < 0)
            return 0;
        return styleIndex;
    }

    /**
     * Stored without validation and without rebuilding paints; refreshPaints must run for the new
     * colors to appear.
     */
    public void setStyleIndex(int styleIndex) {
        this.styleIndex = styleIndex;
    }

    public int getFontIndex() {
        return fontIndex;
    }

    /**
     * Unlike refreshPaints, applies the typeface right away to whichever of the four font-bearing
     * paints already exist. A null slot is skipped, which allows a call before the first refresh.
     */
    public void setFontIndex(int fontIndex) {
        this.fontIndex = fontIndex;
        Typeface typeface = ChapterCache.getInstance().loadTypeface(fontIndex);
        if (PaintHolder.getInstance().getBodyPaint() != null)
            PaintHolder.getInstance().getBodyPaint().setTypeface(typeface);
        if (PaintHolder.getInstance().getPageNumberPaint() != null)
            PaintHolder.getInstance().getPageNumberPaint().setTypeface(typeface);
        if (PaintHolder.getInstance().getBatteryPaint() != null)
            PaintHolder.getInstance().getBatteryPaint().setTypeface(typeface);
        if (ReadStyleConfig.PaintHolder.getInstance().getTipPaint() != null)
            ReadStyleConfig.PaintHolder.getInstance().getTipPaint().setTypeface(typeface);
    }

    public int getTextSize() {
        return textSize;
    }

    /**
     * Only stores the value; paint sizes and every height derived from them change at the next
     * refreshPaints.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    /**
     * Read from the read_top_margin resource on each call and passed through dpToPx. The bottom
     * and side margins below work the same way.
     */
    public int getTopMargin() {
        int results = App.getInstance().getApplicationContext().getResources().getInteger(R.integer.read_top_margin);
        results = DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), results);
        return results;
    }

    public int getBottomMargin() {
        int results = App.getInstance().getApplicationContext().getResources().getInteger(R.integer.read_bottom_margin);
        results = DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), results);
        return results;
    }

    public int getSideMargin() {
        int results = App.getInstance().getApplicationContext().getResources().getInteger(R.integer.read_side_margin);
        results = DensityUtils2.dpToPx(App.getInstance().getApplicationContext(), results);
        return results;
    }
}
