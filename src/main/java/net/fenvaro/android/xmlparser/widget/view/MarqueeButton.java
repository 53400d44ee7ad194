/*
 * A button forced to one line, with a marquee ellipsis that repeats without end, that reports
 * itself focused so the marquee keeps running.
 */
package net.fenvaro.android.xmlparser.widget.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A one-line button whose text scrolls when it is too long to fit.
 */
public class MarqueeButton extends AppCompatButton {
    public MarqueeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the scroll forever.
        setMarqueeRepeatLimit(-1);
    }

    /** A marquee runs only in a focused or selected view. */
    @Override
    public boolean isFocused() {
        return true;
    }
}
