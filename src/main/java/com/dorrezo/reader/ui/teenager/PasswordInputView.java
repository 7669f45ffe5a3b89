/*
 * Draws a numeric PIN entry as a row of digit slots backed by an EditText. Each text change copies
 * the field into password, redraws the slots from it, then forwards the change to any TextWatcher
 * set with setTextWatcher. setMaxLength both caps the field with a length filter and rebuilds one
 * slot per allowed digit, so the slot count and the accepted length match. The style setters loop
 * over the slots that exist at call time, so a later setMaxLength replaces them with freshly
 * inflated slots that lack that styling.
 */
package com.dorrezo.reader.ui.teenager;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrezo.reader.R;
import com.dorrezo.reader.utils.DensityUtils2;

public class PasswordInputView extends RelativeLayout {

    private EditText editText;
    private LinearLayout indicatorContainer;
    /**
     * Default PIN length of 4; change it through setMaxLength so the filter and the slots follow.
     */
    private int maxLength = 4;
    private String password = "";
    /**
     * Only applied by updateIndicatorSize, which the width and height setters call; slots are
     * first built with a fixed 32dp width.
     */
    private int indicatorWidth = 60; // 小横线宽度(dp)
    private int indicatorHeight = 1; // 小横线高度(dp)
    /**
     * Optional outside watcher; it receives onTextChanged and afterTextChanged but not
     * beforeTextChanged.
     */
    private TextWatcher textWatcher ;
    public interface PasswordCompleteListener {
    }

    public PasswordInputView(Context context) {
        this(context, null);
    }

    public PasswordInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PasswordInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * 构建指示器
     */
    private void buildIndicators() {
        // Old slots are removed first so repeated calls do not append extra ones.
        indicatorContainer.removeAllViews();

        for (int i = 0; i < maxLength; i++) {
            // 加载指示器布局
            View indicatorView = LayoutInflater.from(getContext()).inflate(
                    R.layout.item_password_indicator, indicatorContainer, false);

            // 设置布局参数
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    DensityUtils2.dp2px(getContext(), 32),
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            indicatorView.setLayoutParams(params);

            indicatorContainer.addView(indicatorView);
        }

        // Refilling right away keeps any digits already typed visible in the new slots.
        refreshIndicators();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // 加载布局
        LayoutInflater.from(getContext()).inflate(R.layout.view_password_input, this, true);
        indicatorContainer = findViewById(R.id.indicator_container);
        editText = findViewById(R.id.et_password);

        // 只允许输入数字
        editText.setKeyListener(new NumberKeyListener() {
            @Override
            protected char[] getAcceptedChars() {
                return "0123456789".toCharArray();
            }

            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_NUMBER;
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // password mirrors the field on every change, so getPassword never needs to read
                // the EditText.
                password = s.toString();
                refreshIndicators();

                if (textWatcher != null) {
                    textWatcher.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (textWatcher != null) {
                    textWatcher.afterTextChanged(s);
                }
            }
        });

        // 设置最大长度
        setMaxLength(maxLength);

        // 构建指示器
        buildIndicators();
    }

    /**
     * 显示键盘
     */
    private void showKeyboard() {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    /**
     * 更新指示器尺寸
     */
    private void updateIndicatorSize() {
        float density = getContext().getResources().getDisplayMetrics().density;

        for (int i = 0; i < indicatorContainer.getChildCount(); i++) {
            View indicator = indicatorContainer.getChildAt(i).findViewById(R.id.bottom_line_view);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) indicator.getLayoutParams();
            // Sizes are in dp scaled by screen density, e.g. width 60 at density 2.0 gives 120
            // pixels; the cast truncates, so height 1 at density 1.5 becomes 1 pixel.
            params.width = (int) (indicatorWidth * density);
            params.height = (int) (indicatorHeight * density);
            indicator.setLayoutParams(params);
        }
    }

    /**
     * 刷新指示器显示
     */
    private void refreshIndicators() {
        for (int i = 0; i < indicatorContainer.getChildCount(); i++) {
            View indicatorView = indicatorContainer.getChildAt(i);
            TextView numView = indicatorView.findViewById(R.id.tv_num);
            View line = indicatorView.findViewById(R.id.bottom_line_view);

            // For example, with length 4 and "73" typed, slots 0 and 1 show 7 and 3, and slots 2
            // and 3 are blanked.
            if (i < password.length()) {
                // 显示已输入的数字
                numView.setText(String.valueOf(password.charAt(i)));
            } else {
                numView.setText("");
            }
        }
    }

    /**
     * 清空输入
     */
    public void clearPassword() {
        // Setting empty text already fires the internal watcher, which resets password and
        // refreshes; the explicit reset repeats that afterwards.
        editText.setText("");
        password = "";
        refreshIndicators();
    }

    /**
     * 获取输入的密码
     */
    public String getPassword() {
        return password;
    }

    /**
     * 延迟请求焦点
     */
    public void requestFocusDelayed() {
        // Focus and the soft keyboard come 300 ms after the call, posted through the EditText's
        // message queue.
        editText.postDelayed(() -> showKeyboard(), 300);
    }

    /**
     * 是否显示圆角指示器
     */
    public void setIndicatorFillet(boolean is) {
        for (int i = 0; i < indicatorContainer.getChildCount(); i++) {
            View indicator = indicatorContainer.getChildAt(i).findViewById(R.id.bottom_line_view);
            // true gives each bottom line the circle background, false the shape background.
            if (is) {
                indicator.setBackgroundResource(R.drawable.bg_password_indicator_circle);
            } else {
                indicator.setBackgroundResource(R.drawable.bg_password_indicator_shape);
            }
        }
    }

    /**
     * 设置横线高度
     */
    public void setIndicatorHeight(int height) {
        this.indicatorHeight = height;
        updateIndicatorSize();
    }

    /**
     * 设置横线宽度
     */
    public void setIndicatorWidth(int width) {
        this.indicatorWidth = width;
        updateIndicatorSize();
    }

    public void setOnPasswordCompleteListener(PasswordCompleteListener listener) {
    }

    /**
     * 设置最大长度
     */
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;

        // 设置新的过滤器
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(maxLength);
        // Replaces any earlier filters on the field with this single length cap.
        editText.setFilters(filters);

        // 重建指示器
        buildIndicators();
    }


    /**
     * 设置文字颜色
     */
    public void setTextColor(int colorRes) {
        int color = getContext().getResources().getColor(colorRes);
        for (int i = 0; i < indicatorContainer.getChildCount(); i++) {
            TextView numView = (TextView) indicatorContainer.getChildAt(i).findViewById(R.id.tv_num);
            numView.setTextColor(color);
        }
    }

    /**
     * 设置文字大小（sp）
     */
    public void setTextSize(int sizeSp) {
        for (int i = 0; i < indicatorContainer.getChildCount(); i++) {
            TextView numView = (TextView) indicatorContainer.getChildAt(i).findViewById(R.id.tv_num);
            // The one-argument setTextSize reads the value as sp.
            numView.setTextSize(sizeSp);
        }
    }

    public void setTextWatcher(TextWatcher textWatcher) {

        this.textWatcher = textWatcher;
    }




}
