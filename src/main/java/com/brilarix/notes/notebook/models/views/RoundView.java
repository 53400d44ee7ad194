/*
 * Draws a filled circle centred in the view, red by default. Its radius is half the width, so a
 * view shorter than it is wide clips the circle. setColor changes the colour and redraws.
 */
package com.brilarix.notes.notebook.models.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class RoundView extends View {
    public Paint mPaint;
    public RoundView(Context context) {
        this(context,null);

    }

    public RoundView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public RoundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void init(){
        mPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.parseColor("#ff0000"));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(getMeasuredWidth()/2,getMeasuredHeight()/2,getMeasuredWidth()/2,mPaint);
    }

    /**
     * The string is parsed as a decimal int, not as "#rrggbb"; for example, "-65536" is
     * 0xFFFF0000, opaque red.
     */
    public void setColor(String color){
        mPaint.setColor(Integer.parseInt(color));
        postInvalidate();
    }
}
