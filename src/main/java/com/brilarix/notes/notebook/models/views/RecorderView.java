/*
 * Draws a white circle with a red rounded square in its centre, and while started makes the square
 * pulse. start posts itself to a Handler; run changes the square's alpha, redraws and posts itself
 * again every 30ms until stop clears continueFlag. stop leaves the square fully opaque.
 */
package com.brilarix.notes.notebook.models.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class RecorderView extends View implements Runnable{
    public Paint rectPaint;
    public Paint circlePaint;

    /**
     * The Handler is bound to the thread that creates the view, normally the UI thread, so run
     * executes there.
     */
    public Handler handler=new Handler();
    /**
     * run reschedules itself only while this is true, so stop ends the loop at the next tick.
     */
    public boolean continueFlag;
    public boolean fadingOut;
    public RecorderView(Context context) {
        this(context,null);
    }

    public RecorderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecorderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        circlePaint=new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(Color.WHITE);
        circlePaint.setStyle(Paint.Style.FILL);
        rectPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
        rectPaint.setColor(Color.RED);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centerX=getMeasuredWidth()/2;
        int centerY=getMeasuredHeight()/2;
        canvas.drawCircle(centerX,centerY,centerX,circlePaint);// 大圆
        // The square is a fixed 30px across, in pixels and not dp.
        canvas.drawRoundRect(new RectF(centerX-15,centerY-15,centerX+15,centerY+15),6,6,rectPaint);// 正方形
    }

    public void start() {
        continueFlag=true;
        // The first tick comes after 200ms; each later one comes 30ms after the one before.
        handler.postDelayed(this,200);
    }

    @Override
    public void run() {
        if (continueFlag){
            int value=rectPaint.getAlpha();
            // A new Paint starts at 255, so alpha steps 255, 245, ... 5, then back up 15 ... 255.
            // That is 25 steps of 30ms, about 750ms each way.
            if (value>=255){
                fadingOut=true;
            }else if (value<=5){
                fadingOut=false;
            }
            if (fadingOut){
                value=value-10;
            }else{
                value=value+10;
            }
            // Math.max keeps the alpha from going below 0.
            rectPaint.setAlpha(Math.max(value,0));
            postInvalidate();
            handler.postDelayed(this,30);
        }
    }

    public void stop() {
        continueFlag=false;
        // Stopping restores full opacity, so the square never freezes half-faded.
        rectPaint.setAlpha(255);
        invalidate();
    }
}
