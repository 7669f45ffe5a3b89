/*
 * Custom view that draws bullet-comment (danmu) items and scrolls them right to left in a loop.
 * addDanmus and addDanmu inflate one item view per danmu, measure and lay it out off-screen, and
 * record its width in one of three row lists. A background thread started by startScrolling moves
 * scrollX left by 1px per step and sends a message to a main-thread Handler that invalidates the
 * view. onDraw then shifts the canvas by scrollX and draws only the row chosen by setRow. Only the
 * two-argument constructor runs init(), which sets up the inflater, handler, random source and
 * sizes that the other methods need.
 */
package com.dorrezo.reader.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrezo.reader.R;
import com.dorrezo.reader.api.response.DanmuResponse;
import com.dorrezo.reader.ui.bookDetail.viewController.comment.ColoredTextSpan;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DanmuView extends View {

    /**
     * Horizontal canvas shift in pixels. init() sets it to the screen width so content starts just
     * off the right edge, and the scroll thread then decrements it.
     */
    public float scrollX = 1;

    public DanmuView(Context context) {
        super(context);
    }

    public DanmuView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public DanmuView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //屏幕宽度
    public int screenWidth;
    /**
     * Starting x of each row before its first item: 40dp, 0 and 20dp after init(). The differences
     * stagger the three rows.
     */
    public int firstRowOffset;
    public int secondRowOffset;

    public int thirdRowOffset;
    //要绘制的高度
    public int rowHeight;
    /**
     * Largest total width of the three rows, used as the wrap threshold for scrolling.
     */
    public int contentWidth;
    int randomGap;
    public int itemHeight;
    /**
     * The 50px defaults only apply when init() does not run. init() replaces them with 15dp
     * spacing and a 10dp random-gap range.
     */
    public int itemSpacing = 50;
    public int gapRange = 50;

    public int measureHeightSpec;

    /**
     * Each row keeps three parallel lists (data, inflated view, horizontal advance) at matching
     * indexes, and rowNWidth is the sum of that row's advances.
     */
    public int row1Width = 0;
    List<DanmuResponse> row1Items = new ArrayList<>();
    List<View> row1Views = new ArrayList<>();
    List<Integer> row1Widths = new ArrayList<>();
    public int row2Width = 0;
    List<DanmuResponse> row2Items = new ArrayList<>();
    List<View> row2Views = new ArrayList<>();
    List<Integer> row2Widths = new ArrayList<>();
    public int row3Width = 0;
    List<DanmuResponse> row3Items = new ArrayList<>();
    List<View> row3Views = new ArrayList<>();
    List<Integer> row3Widths = new ArrayList<>();


    /**
     * Nothing resets it. After stop(), a later startScrolling thread exits at once.
     */
    boolean stopped = false;
    /**
     * Running x advance within the row being drawn, used to undo that row's translation before
     * moving down.
     */
    int drawOffset = 0;
    /**
     * Milliseconds slept between 1px scroll steps; a larger value means slower scrolling.
     */
    int scrollInterval = 3;

    /**
     * Which row (1, 2 or 3) this view draws. The initial -1, or any other value, draws nothing.
     */
    int row = -1;

    Context context;

    /**
     * Appends one item to the end of row 1 using the "mine" layout, no matter which row this view
     * draws. Only a view set to row 1 shows it. Unlike addDanmus, it does not skip danmu with
     * empty content.
     */
    public void addDanmu(DanmuResponse danmu) {
        // 第一行加一条弹幕
        View dialog_item = inflater.inflate(R.layout.cell_danmu_only_text_mine, null);
        row1Views.add(dialog_item);
        row1Items.add(danmu);
        TextView textView = ((TextView) dialog_item.findViewById(R.id.item_text));
        textView.setText(buildColoredText(textView, context, danmu.getNickName() + "，" + danmu.getContent()));

        if (!TextUtils.isEmpty(danmu.getPic())) {
            ((ImageView) dialog_item.findViewById(R.id.item_image)).setVisibility(VISIBLE);
            GlideImageUtils.loadImageFromUrl(danmu.getPic(), ((ImageView) dialog_item.findViewById(R.id.item_image)));
        } else {
            ((ImageView) dialog_item.findViewById(R.id.item_image)).setVisibility(GONE);
        }
        if (!TextUtils.isEmpty(danmu.getAvatarUrl())) {
            GlideImageUtils.loadImageWithTransform(context, danmu.getAvatarUrl(),
                    ((ImageView) dialog_item.findViewById(R.id.item_user_image)));
        }
        // 第一次写死的大小是itemHeight
        dialog_item.measure(0, MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));

        // For example, a 200px-wide item with 30px spacing (15dp at density 2) and a random gap of
        // 7 adds 237px to row1Width and to row1Widths.
        randomGap = random.nextInt(gapRange);
        row1Width += dialog_item.getMeasuredWidth() + itemSpacing + randomGap;
        // These views are never attached to a parent, so this manual layout gives them their
        // bounds; without it, draw() would render them at zero size.
        dialog_item.layout(0, 0, dialog_item.getMeasuredWidth(), dialog_item.getMeasuredHeight());
        row1Widths.add(dialog_item.getMeasuredWidth() + itemSpacing + randomGap);

        rowHeight = dialog_item.getMeasuredHeight() + gapRange;
        contentWidth = Math.max(Math.max(row1Width, row2Width), row3Width);
    }

    /**
     * Items go to rows by their original index mod 3, and skipped items still use up their index.
     * For example, with items 0 to 5 and item 3 empty, row 1 gets only item 0, row 2 gets 1 and 4,
     * and row 3 gets 2 and 5. Indexes past the cap are still iterated but ignored.
     */
    public void addDanmus(List<DanmuResponse> danmus) {
        for (int i = 0; i < danmus.size(); i++) {
            // at most 30 items, spread over the three rows
            if (i < 30) {
                DanmuResponse danmu = danmus.get(i);
                if (TextUtils.isEmpty(danmu.getContent())) continue;
                View dialog_item = inflater.inflate(R.layout.cell_danmu_only_text, null);
                switch ((i) % 3) {
                    case 0:
                        row1Views.add(dialog_item);
                        row1Items.add(danmu);
                        TextView textView = ((TextView) dialog_item.findViewById(R.id.item_text));
                        textView.setText(buildColoredText(textView, context, danmu.getNickName() + "，" + danmu.getContent()));
                        if (!TextUtils.isEmpty(danmu.getPic())) {
                            ((ImageView) dialog_item.findViewById(R.id.item_image)).setVisibility(VISIBLE);
                            GlideImageUtils.loadImageFromUrl(danmu.getPic(), ((ImageView) dialog_item.findViewById(R.id.item_image)));
                        } else {
                            ((ImageView) dialog_item.findViewById(R.id.item_image)).setVisibility(GONE);
                        }
                        if (!TextUtils.isEmpty(danmu.getAvatarUrl())) {
                            GlideImageUtils.loadImageWithTransform(context, danmu.getAvatarUrl(),
                                    ((ImageView) dialog_item.findViewById(R.id.item_user_image)));
                        }
                        // 第一次写死的大小是itemHeight
                        dialog_item.measure(0, measureHeightSpec = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));

                        randomGap = random.nextInt(gapRange);
                        row1Width += dialog_item.getMeasuredWidth() + itemSpacing + randomGap;
                        dialog_item.layout(0, 0, dialog_item.getMeasuredWidth(), dialog_item.getMeasuredHeight());
                        row1Widths.add(dialog_item.getMeasuredWidth() + itemSpacing + randomGap);

                        // rowHeight is overwritten by each item. The height spec is EXACTLY
                        // itemHeight, so it normally equals 28dp + 10dp, which is 76px at density
                        // 2.
                        rowHeight = dialog_item.getMeasuredHeight() + gapRange;
                        break;
                    case 1:
                        row2Views.add(dialog_item);
                        row2Items.add(danmu);
                        TextView textView2 = ((TextView) dialog_item.findViewById(R.id.item_text));
                        textView2.setText(buildColoredText(textView2, context, danmu.getNickName() + "，" + danmu.getContent()));
                        if (!TextUtils.isEmpty(danmu.getPic())) {
                            ((ImageView) dialog_item.findViewById(R.id.item_image)).setVisibility(VISIBLE);
                            GlideImageUtils.loadImageFromUrl(danmu.getPic(), ((ImageView) dialog_item.findViewById(R.id.item_image)));
                        } else {
                            ((ImageView) dialog_item.findViewById(R.id.item_image)).setVisibility(GONE);
                        }
                        if (!TextUtils.isEmpty(danmu.getAvatarUrl())) {
                            GlideImageUtils.loadImageWithTransform(context, danmu.getAvatarUrl(),
                                    ((ImageView) dialog_item.findViewById(R.id.item_user_image)));
                        }
                        // 第一次写死的大小是itemHeight
                        dialog_item.measure(0, measureHeightSpec = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));

                        randomGap = random.nextInt(gapRange);
                        row2Width += dialog_item.getMeasuredWidth() + itemSpacing + randomGap;
                        dialog_item.layout(0, 0, dialog_item.getMeasuredWidth(), dialog_item.getMeasuredHeight());
                        row2Widths.add(dialog_item.getMeasuredWidth() + itemSpacing + randomGap);

                        rowHeight = dialog_item.getMeasuredHeight() + gapRange;
                        break;
                    case 2:
                        row3Views.add(dialog_item);
                        row3Items.add(danmu);
                        TextView textView3 = ((TextView) dialog_item.findViewById(R.id.item_text));
                        textView3.setText(buildColoredText(textView3, context, danmu.getNickName() + "，" + danmu.getContent()));
                        if (!TextUtils.isEmpty(danmu.getPic())) {
                            ((ImageView) dialog_item.findViewById(R.id.item_image)).setVisibility(VISIBLE);
                            GlideImageUtils.loadImageFromUrl(danmu.getPic(), ((ImageView) dialog_item.findViewById(R.id.item_image)));
                        } else {
                            ((ImageView) dialog_item.findViewById(R.id.item_image)).setVisibility(GONE);
                        }
                        if (!TextUtils.isEmpty(danmu.getAvatarUrl())) {
                            GlideImageUtils.loadImageWithTransform(context, danmu.getAvatarUrl(),
                                    ((ImageView) dialog_item.findViewById(R.id.item_user_image)));
                        }
                        // 第一次写死的大小是itemHeight
                        dialog_item.measure(0, measureHeightSpec = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));

                        randomGap = random.nextInt(gapRange);
                        row3Width += dialog_item.getMeasuredWidth() + itemSpacing + randomGap;
                        dialog_item.layout(0, 0, dialog_item.getMeasuredWidth(), dialog_item.getMeasuredHeight());
                        row3Widths.add(dialog_item.getMeasuredWidth() + itemSpacing + randomGap);

                        rowHeight = dialog_item.getMeasuredHeight() + gapRange;
                        break;

                }
            }
        }

        // All three rows count toward the wrap length even though a view draws one row, so a
        // shorter row waits off-screen. For example, with row 1 at 1200px and row 2 at 900px, a
        // row-2 view restarts only when scrollX drops below -1200.
        contentWidth = Math.max(Math.max(row1Width, row2Width), row3Width);
    }

    public void setRow(int row) {
        this.row = row;
    }

    LayoutInflater inflater;

    /**
     * The Handler runs on the main looper because invalidate() must be called on the UI thread,
     * while the scroll thread only sends messages to it. Many messages per frame still lead to one
     * redraw.
     */
    public void init() {
        handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                invalidate();
            }
        };
        random = new Random();

        itemHeight = DensityUtils2.dip2px(context, 28);

        itemSpacing = DensityUtils2.dip2px(context, 15);
        gapRange = DensityUtils2.dip2px(context, 10);
        firstRowOffset = DensityUtils2.dip2px(context, 40);
        secondRowOffset = 0;
        thirdRowOffset = DensityUtils2.dip2px(context, 20);
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // 获取屏幕尺寸
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        scrollX = screenWidth = outMetrics.widthPixels;

        if (inflater == null) {
            inflater = LayoutInflater.from(context);
        }

    }

    Random random;

    /**
     * Each call starts another thread that also decrements scrollX, so two calls make the view
     * move about twice as fast. One pass from a screen width of 1080 to a contentWidth of 2000
     * takes 3081 steps, about 9.2 s at 3 ms per step, ignoring scheduling overhead.
     */
    public void startScrolling() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!stopped) {
                    scrollX = scrollX - 1f;
                    if (scrollX < -contentWidth) {
                        scrollX = screenWidth;
                    }
                    try {
                        Thread.sleep(scrollInterval);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handler.sendEmptyMessage(1);
                }
            }
        }).start();
    }

    Handler handler;

    /**
     * The thread finishes its current sleep and one more message before it exits, so a final
     * redraw can still happen.
     */
    public void stop() {
        stopped = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.translate(scrollX, 0);
        drawRows(canvas);
    }

    /**
     * Every row block applies its start offset, advances item by item, then translates by
     * -drawOffset and down by rowHeight, so the next row starts at the same scrolled x one row
     * lower. Rows this view does not draw still take their vertical slot: a row-3 view draws at y
     * = 2 × rowHeight, for example 152px when rowHeight is 76. Each item lands at scrollX +
     * rowOffset + the sum of the earlier advances.
     */
    private void drawRows(Canvas canvas) {
        drawOffset = firstRowOffset;
        canvas.translate(drawOffset, 0);
        if (row == 1) {
            for (int i = 0; i < row1Items.size(); i++) {
                row1Views.get(i).draw(canvas);
                canvas.translate(row1Widths.get(i), 0);
                drawOffset = drawOffset + row1Widths.get(i);
            }
        }
        canvas.translate(-drawOffset, rowHeight);

        drawOffset = secondRowOffset;
        canvas.translate(drawOffset, 0);
        if (row == 2) {
            for (int i = 0; i < row2Items.size(); i++) {
                row2Views.get(i).draw(canvas);
                canvas.translate(row2Widths.get(i), 0);
                drawOffset = drawOffset + row2Widths.get(i);
            }
        }
        canvas.translate(-drawOffset, rowHeight);
        drawOffset = thirdRowOffset;

        canvas.translate(drawOffset, 0);
        if (row == 3) {
            for (int i = 0; i < row3Items.size(); i++) {
                row3Views.get(i).draw(canvas);
                canvas.translate(row3Widths.get(i), 0);
                drawOffset = drawOffset + row3Widths.get(i);
            }
        }
        canvas.translate(-drawOffset, rowHeight);
    }

    TextPaint textPaint;
    /**
     * Matches [color=…]…[/color] markup and bare [..] tags. Color markup is covered by a
     * ColoredTextSpan holding the inner text and color, while bare tags stay as they are.
     * Markup with an unknown color or malformed brackets stays as plain text. textPaint is copied
     * once from the first TextView and reused afterwards.
     */
    private SpannableString buildColoredText(TextView textView, Context mContext, String msg) {
        SpannableString spannable = new SpannableString(msg);
        // The first alternative runs lazily from "[color=" to the first "[/color]", and the second
        // matches any other bracketed tag. The pattern is case-insensitive, but the startsWith
        // check below is case-sensitive, so "[COLOR=red]x[/color]" stays plain text.
        String regex = "\\[color=(.*?)\\[/color\\]|\\[.*?\\]";
        Matcher matcher = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(spannable);
        textView.getTextSize();
        while (matcher.find()) {
            String value = matcher.group();
            if (matcher.start() < 0) {
                continue;
            }
            int startIndex = matcher.start();
            int endIndex = startIndex + value.length();
            if (value.startsWith("[color=")) {
                if (!TextUtils.isEmpty(value)) {
                    try {
                    // For "[color=#FF0000]hi[/color]", the color part is "[color=#FF0000", which
                    // is stripped to "#FF0000". The text is the part between the first "]" and the
                    // next "[" after index 0, which is "hi".
                    String colorValue = value.substring(0, value.indexOf("]"));
                    colorValue = colorValue.replaceAll("\\[color=", "").replaceAll("]", "");
                    String text = value.substring(value.indexOf("]") + 1,
                            value.indexOf("[", 1));
                    if (textPaint == null) {
                        textPaint = new TextPaint(textView.getPaint());
                    }
                    ColoredTextSpan coloredTextSpan = new ColoredTextSpan(
                            text,
                            textPaint,
                            Color.parseColor(colorValue));
                    // The span covers the whole markup, including the tags, and ColoredTextSpan
                    // receives only the inner text and the color.
                    spannable.setSpan(coloredTextSpan, matcher.start(), endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
                        // Markup that cannot be parsed is left as plain text.
                    }
                }
            }
        }

        return spannable;
    }

    /**
     * For example, 2 ms per pixel gives at most about 500 px/s, and 3 ms gives about 333 px/s.
     */
    public void setSpeedTime(int i) {
        this.scrollInterval = i;
    }
}
