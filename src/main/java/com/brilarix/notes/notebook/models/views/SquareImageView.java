/*
 * An image view whose measured height is forced to equal its measured width. Only the one-argument
 * constructor sets CENTER_CROP. Views inflated from XML keep the scale type given there or the
 * default.
 */
package com.brilarix.notes.notebook.models.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {
    public SquareImageView(Context context) {
        super(context);
        setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The parent's measurement runs first. Its width is then reused as the height, so a width
        // of 300 gives 300×300 whatever the height spec.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
