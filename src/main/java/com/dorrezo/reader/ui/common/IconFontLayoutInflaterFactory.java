/*
 * Replaces inflation of views whose tag is the fully qualified IconFontTextView name with a new
 * IconFontTextView that gets the icon typeface loaded from the app's assets. Every other tag goes
 * to the AppCompat delegate. The typeface is kept in a static field, so it is read from assets
 * once and shared by every instance and every inflated icon view.
 */
package com.dorrezo.reader.ui.common;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.LayoutInflaterFactory;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.dorrezo.reader.widget.IconFontTextView;

public class IconFontLayoutInflaterFactory implements LayoutInflaterFactory {

    private static Typeface iconTypeface;
    AppCompatDelegate delegate;

    public IconFontLayoutInflaterFactory(Context context, AppCompatDelegate delegate) {
        // Only the first factory built in the process pays for reading the font file; later
        // factories reuse the same Typeface whatever context they receive.
        if (iconTypeface == null) {
            iconTypeface = Typeface.createFromAsset(context.getAssets(), "iconfont/iconfont.ttf");
        }
        this.delegate = delegate;
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        View view = null;
        // Only the full class name matches, so the XML tag must be written with its package.
        if (TextUtils.equals(name, "com.dorrezo.reader.widget.IconFontTextView")) {
            view = new IconFontTextView(context, attrs);
        }

        if (view != null && view instanceof IconFontTextView) {
            ((IconFontTextView) view).setTypeface(iconTypeface);
        } else {
            // Handing back the delegate's result keeps AppCompat's own view creation for all other
            // tags.
            view = delegate.createView(parent, name, context, attrs);
        }

        return view;
    }
}
