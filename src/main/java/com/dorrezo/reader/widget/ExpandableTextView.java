/*
 * Draws a TextView's text by hand, line by line, stretching wrapped lines to the full width, and
 * adds a collapse/expand mode with an icon. onDraw computes the content width and hands off to
 * drawLines. drawLines walks the TextView's own Layout and sends each wrapped, non-final line to
 * drawJustifiedLine, while the last line and lines that end a paragraph are drawn left-aligned.
 * When collapsed and the third line is the last one, that line is cut short to leave room for the
 * expand icon. setExpanded switches between three lines with an end ellipsis and unlimited lines,
 * animating the layout height between the two measured heights.
 */
package com.dorrezo.reader.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.dorrezo.reader.R;
import com.dorrezo.reader.utils.DensityUtils2;

import java.util.regex.Pattern;

/*
简介文字展开收起的控件
 */
public class ExpandableTextView extends TextView {
    /**
     * drawLines reads this to decide whether the third line is trimmed for the expand icon, and
     * setExpanded is the only place that changes it; expandIconShown below is set to true by
     * drawLines when that trim happens.
     */
    private boolean expanded = false;
    //是否需要显示展开图标
    public boolean expandIconShown = false;
    //折叠时的高度
    int collapsedHeight;
    //绘制区域的宽度
    int viewWidth;
    // 展开字样图标
    Drawable expandDrawable;
    // 展开字样图标的size
    final int expandIconWidth = DensityUtils2.dp2px(getContext(), 14.0F);
    /**
     * The icon is square: its height reuses the 14dp width converted to pixels.
     */
    final int expandIconHeight = expandIconWidth;


    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // 绘制对齐的一行文字
    private void drawJustifiedLine(Canvas canvas, String line, float lineWidth, int left) {
        // Spreads the slack between viewWidth and the measured lineWidth across the gaps; x starts
        // at the left padding, and the parameter named left is passed to drawText as the baseline
        // y coordinate.
        float x = getPaddingLeft();
        // Text with any Latin letter is justified word by word at the spaces; other text, such as
        // pure Chinese, is justified character by character.
        if (containsLatin(line)) {
            String sp[] = line.split(" ");
            //添加空格绘制
            float w = viewWidth - lineWidth;
            // Slack per gap: viewWidth 1000, lineWidth 940 and four words give 60 / 3 = 20px after
            // each word, while a single word keeps the whole slack.
            if (sp.length > 1)
                w = (viewWidth - lineWidth) / (sp.length - 1);
            //单词绘制
            for (int i = 0; i < sp.length; ++i) {
                // The split removed the space, so it is put back before measuring and drawing.
                String s = sp[i] + " ";
                //根据Java的正则表达式判断，如果包含了中文，就从i<sp.length开始把拆分了再循环一次，把每个字符都添加（w/s.len）空格
                //因为判断包含中文，是单个字绘制的，所以拆开了判断添加空格
                if (sp.length == 1 || (containsChinese(s) && i < sp.length - 1)) {
                    // A lone word, or a non-final word containing Chinese, has its gap spread
                    // between its own characters instead: 20px over a 5-char piece (space
                    // included) gives 5px between characters.
                    float split = w;
                    if (s.length() > 1) {
                        split = w / (s.length() - 1);
                    }
                    for (int j = 0; j < s.length(); j++) {
                        String ch = String.valueOf(s.charAt(j));
                        float cw = StaticLayout.getDesiredWidth(ch, getPaint());
                        canvas.drawText(ch, x, left, getPaint());
                        x += cw + split;
                    }
                } else {
                    //正常，中间添加部分空格
                    float cw = StaticLayout.getDesiredWidth(s, getPaint());
                    canvas.drawText(s, x, left, getPaint());
                    x += cw + w;
                }
            }
        } else {
            // Slack is divided between characters: 10 chars with 45px of slack give 5px after each
            // character.
            float w = (viewWidth - lineWidth) / (line.length() - 1);
            for (int i = 0; i < line.length(); ++i) {
                String s = String.valueOf(line.charAt(i));
                float cw = StaticLayout.getDesiredWidth(s, getPaint());
                canvas.drawText(s, x, left, getPaint());
                x += cw + w;
            }
        }
    }

    //text绘制的核心方法，创建StaticLayout布局测算每行字模的位置
    private void drawLines(Canvas canvas) {
        // The paint is synced with the current text color and drawable state because the text is
        // drawn here instead of by super.onDraw.
        TextPaint paint = this.getPaint();
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        String text = getText().toString();

        int lineHeight = this.getLineHeight();
        // The first baseline sits one text size below the top padding, and each line then moves
        // down by getLineHeight.
        int left = (int) (getPaddingTop() + getTextSize());
        // Reuses the TextView's own layout, so the line breaks and line count follow its current
        // maxLines.
        Layout layout = getLayout();
        int lineCount = layout.getLineCount();

        for (int i = 0; i < lineCount; i++) {
            int lineStart = layout.getLineStart(i);
            int lineEnd = layout.getLineEnd(i);
            String line = text.substring(lineStart, lineEnd);
            float width = StaticLayout.getDesiredWidth(text, lineStart, lineEnd, this.getPaint());
            // Only lines that do not end in a newline can be justified; a line ending a paragraph
            // goes to the plain left-aligned draw below.
            if (endsWithoutNewline(line)) {
                if (i == layout.getLineCount() - 1) {
                    if (!expanded) {
                        // Trims only while collapsed and only when the last laid-out line is the
                        // third one, the case the three-line collapsed mode produces.
                        if (i == 2) {//限3行，符合最后一行
                            // Width left for text: viewWidth 1000 minus a 42px icon and a 210px
                            // reserve (14dp and 70dp at density 3) leaves 748px, and breakText
                            // then keeps only the characters that fit in 748px.
                            int w = viewWidth - (getExpandleDrawableWidth() + getExpandTextReserveWidth());
                            float len = getPaint().measureText(
                                    getText().toString(),
                                    getLayout().getLineStart(i),
                                    getLayout().getLineEnd(i)
                            );
                            if (len > w) {//中文需要多预留的宽度
                                int count = getPaint().breakText(line, false, w, null);
                                if (count > 0) {//减去多截取的字符
                                    line = line.substring(0, count);
                                }
                                expandIconShown = true;
                                getExpandleDrawable().draw(canvas);
                            }
                        }
                    }
                    canvas.drawText(line, getPaddingLeft(), left, paint);
                } else {//非最后一行,绘制对齐
                    drawJustifiedLine(canvas, line, width, left);
                }
            } else {//绘制文字（最后一行）
                canvas.drawText(line, getPaddingLeft(), left, paint);
            }
            left += lineHeight;
        }
    }

    // 展开字样需要预留的宽度
    private int getExpandTextReserveWidth() {
        return DensityUtils2.dp2px(getContext(), 70.0F);
    }

    private boolean containsLatin(String line) {
        // matches() needs the whole string to match, hence the leading and trailing .*; a single
        // ASCII letter is enough.
        return Pattern.compile(".*[a-zA-Z]+.*").matcher(line).matches();
    }

    private boolean containsChinese(String s) {
        // A single character in this range is enough for a match.
        return Pattern.compile(".*[\\u4e00-\\u9fa5]+.*").matcher(s).matches();

    }

    private boolean endsWithoutNewline(String line) {
        // An empty line returns false and so takes the plain drawing path.
        return line.length() != 0 && line.charAt(line.length() - 1) != '\n';
    }

    //需要绘制点击展开字样的控件布局
    private Drawable getExpandleDrawable() {
        // Loaded once, and its bounds are fixed at first use: right-aligned inside the right
        // padding, with the top at the start of the last line, from the measured width and line
        // count at that moment.
        if (expandDrawable == null) {
            expandDrawable = getContext().getResources().getDrawable(R.mipmap.detail_book_unfold_word);
            int right = getMeasuredWidth() - getPaddingRight() - expandIconWidth;
            int top = getPaddingTop() + (getLineCount() - 1) * getLineHeight();
            int bottom = top + expandIconHeight;
            expandDrawable.setBounds(right, top, right + expandIconWidth, bottom);
        }
        return expandDrawable;
    }

    //展开图标的宽度
    private int getExpandleDrawableWidth() {
        // Read from the bounds set at creation, so this equals expandIconWidth.
        return getExpandleDrawable().getBounds().right - getExpandleDrawable().getBounds().left;
    }

    //创建一个展开收缩的属性动画
    public static ValueAnimator createHeightAnimator(int start, int end, final View view, int duration) {
        // Each animated int is written into the view's layout params height, and the params are
        // reassigned to trigger a relayout; the view must already have layout params, and the
        // caller starts the returned animator.
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = value;
                view.setLayoutParams(layoutParams);
            }
        });
        animator.setDuration(duration);
        return animator;
    }

    public boolean isExpanded() {
        return expanded;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Empty text falls back to normal TextView drawing; otherwise drawLines alone draws the
        // text.
        if (TextUtils.isEmpty(getText().toString())) {
            super.onDraw(canvas);
        } else {
            //计算绘制区域宽度
            viewWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            drawLines(canvas);
        }
    }

    //展开收缩的时候，控件的高度会随之变化
    public void setExpanded(boolean expand) {
        this.expanded = expand;
        //把所有的文字都展开
        if (expand) {
            // Measuring at the current width with unbounded height before lifting the line limit
            // makes collapsedHeight the collapsed height; the collapse branch animates back to
            // this value, so it relies on an earlier expand.
            measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            collapsedHeight = getMeasuredHeight();//3行的高度。

            // Lifting the line limit and the ellipsis first lets the second measure report the
            // full text height.
            setMaxLines(Integer.MAX_VALUE);
            setEllipsize(null);

            //将宽度固定，高度wrap
            measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int height = getMeasuredHeight();
            createHeightAnimator(collapsedHeight, height, this, 200).start();
        } else {
            // Shrinks from the current height; maxLines and the ellipsis are restored only when
            // the animation ends, so the text stays whole while the view shrinks.
            ValueAnimator va = createHeightAnimator(getMeasuredHeight(), collapsedHeight, this, 200);
            va.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    setMaxLines(3);
                    setEllipsize(TextUtils.TruncateAt.END);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            va.start();
        }
        // Redraws so that drawLines re-evaluates the icon trim under the new state.
        invalidate();
    }
}
