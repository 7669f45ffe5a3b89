/*
 * Radio button that gives every character of its text except the last two the textsize_13 size. It
 * wraps the text in a SpannableString with an AbsoluteSizeSpan before handing it to RadioButton.
 */
package com.dorrezo.reader.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorrezo.reader.R;

public class TimerRadioButton extends RadioButton {
    public TimerRadioButton(Context context) {
        super(context);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        SpannableString msp = new SpannableString(text);
        // The end index is length - 2, so text shorter than 2 characters is left as is. Example: 5 characters
        // resize indices 0 to 2.
        if (text.length() >= 2) {
            // The dimension is read as pixels on each call, and the one-argument AbsoluteSizeSpan
            // treats its size as pixels, so no unit conversion is needed.
            msp.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.textsize_13)),
                    0, text.length() - 2,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        super.setText(msp, type);
    }

    public TimerRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimerRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
