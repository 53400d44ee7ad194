/*
 * Draws a round colour swatch: a filled background circle with a thin grey outline spanning the
 * view's width, plus a smaller inner dot in the chosen colour. Each setter updates a paint and
 * calls invalidate, so the next onDraw uses the new colour.
 */
package com.brilarix.notes.notebook.models.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.brilarix.notes.notebook.R;

public class SelectColorRoundView extends View {
    public Paint mStrokePaint;
    public Paint mBgPaint;
    public Paint mColorPaint;
    public int mColor;
    public int mBgColor;

    public SelectColorRoundView(Context context) {
        this(context, null);
    }

    public SelectColorRoundView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectColorRoundView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void init() {
        mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setColor(Color.parseColor("#cccccc"));
        // The stroke width comes from a dimension resource in pixels.
        mStrokePaint.setStrokeWidth(getResources().getDimension(R.dimen.height_line_color));

        //bg color;
        mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBgPaint.setStyle(Paint.Style.FILL);
        mBgPaint.setColor(getResources().getColor(R.color.white));
        mColorPaint = new Paint();
        mColorPaint.setStyle(Paint.Style.FILL);
        mColorPaint.setColor(Color.BLACK);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int height = getMeasuredHeight();
        int width = getMeasuredWidth();
        // Integer division runs first, so a width of 41 gives a radius of 20.0 and a centre x of
        // 20. The radius depends only on width, so on a view wider than it is tall the circle is
        // cut off at the top and bottom.
        float radius = width / 2;
        canvas.drawCircle(width / 2, height / 2, radius, mBgPaint);
        // The outline is drawn after the fill so it sits on top. Half its stroke width falls
        // outside the radius.
        canvas.drawCircle(width / 2, height / 2, radius, mStrokePaint);
        // A colour of 0 means no selection, so no dot is drawn. Otherwise the dot's radius is
        // width / 5, for example 8 for a width of 40.
        if (mColor != 0)
            canvas.drawCircle(width / 2, height / 2, width / 5, mColorPaint);
    }

    public void setColor(int color) {
        mColor = color;
        mColorPaint.setColor(color);
        invalidate();
    }

    public void setBgColor(int bgColor) {
        // mBgColor is only stored. Drawing reads mBgPaint.
        mBgColor = bgColor;
        mBgPaint.setColor(bgColor);
        invalidate();
    }
}
