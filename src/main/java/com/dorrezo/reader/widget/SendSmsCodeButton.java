/*
 * Text view that applies the color_text_black_148 colour to all but the last six characters of any
 * text set on it. It does this by wrapping the text in a SpannableString with a
 * ForegroundColorSpan before passing it on to TextView.
 */
package com.dorrezo.reader.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dorrezo.reader.R;

public class SendSmsCodeButton extends TextView {
    public SendSmsCodeButton(Context context) {
        super(context);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        SpannableString msp = new SpannableString(text);
        // The end index is length - 6, so text of 6 characters or fewer is left uncoloured. Example: 10 characters
        // colour indices 0 to 3.
        if (text.length() > 6) {
            // The colour is looked up from resources on every call rather than cached.
            msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_text_black_148)),
                    0, text.length() - 6,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The spanned copy, not the caller's text, is what TextView stores, with the buffer type
        // passed through unchanged.
        super.setText(msp, type);
    }

    public SendSmsCodeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SendSmsCodeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
