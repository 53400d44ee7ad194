/*
 * Image view that always measures square: it takes its width from the parent's constraint and
 * forces the height to match.
 */
package com.brilarix.notes.notebook.models.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class ColorAbbImageView extends AppCompatImageView {
    public ColorAbbImageView(Context context) {
        super(context);
    }

    public ColorAbbImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorAbbImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize with 0 returns the spec's size for AT_MOST and EXACTLY, so the width
        // becomes the available space.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int childWidthSize = getMeasuredWidth();
        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(childWidthSize, View.MeasureSpec.EXACTLY);
        // Reusing the width spec for the height makes the final measure exactly width by width.
        heightMeasureSpec = widthMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
