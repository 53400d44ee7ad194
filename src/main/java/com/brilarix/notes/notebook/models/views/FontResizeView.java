/*
 * Draws a font-size slider: a small "A" on the left, a large "A" on the right, a track with five
 * ticks between them, and a ring-shaped thumb. Each onDraw recomputes the thumb bounds mMinX and
 * mMaxX from the current width. onTouchEvent then moves the thumb within those bounds, and scroll
 * turns its position into a scale between 0.75 and 1.25 for the registered listener. Until the
 * first drag, mCircleX stays 0 and the thumb is placed from the listener's current scale.
 */
package com.brilarix.notes.notebook.models.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brilarix.notes.notebook.utils.DPUtils;

/**
 * 字体修改视图
 */

public class FontResizeView extends View {
    public Paint mPaint;
    public int mHorHeight;
    public int mLeftTextSize;
    public int mRightTextSize;

    public String mRightText;
    public String mLeftText;

    public FontScaleListener mFontScaleListener;
    public int m2Dp;
    public int m3Dp;
    public int m9Dp;
    public float mMaxX;
    public float mMinX;

    /**
     * Zero means "not dragged yet", so onDraw places the thumb from the listener's scale instead
     * of this value.
     */
    public float mCircleX=0.0f;

    /**
     * currentFontScale is read on every draw until the first drag; fontScaleChange is called once
     * per accepted move event.
     */
    public interface FontScaleListener{
        float currentFontScale();
        void fontScaleChange(float scale);
    }

    public FontResizeView(Context context) {
        this(context,null);
    }

    public FontResizeView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public FontResizeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void registerFontScale(FontScaleListener fontScaleListener){
        this.mFontScaleListener=fontScaleListener;

    }

    public final void init(){
        mHorHeight= DPUtils.dipToPx(2);
        mLeftTextSize=DPUtils.sp2px(12);
        mRightTextSize=DPUtils.sp2px(20);
        mRightText="A";
        mLeftText="A";
        m2Dp=DPUtils.dipToPx(2);
        m3Dp=DPUtils.dipToPx(3);
        m9Dp=DPUtils.dipToPx(9);
        mPaint=new Paint();
    }

    /**
     * The touch bounds used by onTouchEvent only exist after the first draw, because mMinX and
     * mMaxX are set here.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width=getMeasuredWidth();
        int height=getMeasuredHeight();

        mPaint.setColor(Color.parseColor("#999999"));
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(mLeftTextSize);
        float leftTextWidth=mPaint.measureText(mLeftText);
        // Putting the baseline half a text size below the middle roughly centres each glyph on the
        // track.
        canvas.drawText(mLeftText,0,height/2+mLeftTextSize/2,mPaint);
        mPaint.setTextSize(mRightTextSize);
        float rightTextWidth=mPaint.measureText(mRightText);
        canvas.drawText(mRightText,width-rightTextWidth,height/2+mRightTextSize/2,mPaint);
        mPaint.setStrokeWidth(mHorHeight);
        //画横线
        canvas.drawLine(leftTextWidth+m2Dp,height/2,width-rightTextWidth-m2Dp,height/2,mPaint);
        //画刻度
        float lineLength=width-leftTextWidth-rightTextWidth-2*m2Dp;
        // Five ticks mark four equal gaps; a 200px track gives ticks every 50px.
        float lineInterval=lineLength/4f;
        // The thumb centre is kept half the 9dp radius (integer division) inside each end of the
        // track.
        mMinX=leftTextWidth+m2Dp+m9Dp/2;
        mMaxX=width-rightTextWidth-m2Dp-m9Dp/2;
        canvas.drawLine(leftTextWidth+m2Dp,height/2-m3Dp,leftTextWidth+m2Dp,height/2+m3Dp,mPaint);
        for (int i=1;i<=3;i++){
            canvas.drawLine(leftTextWidth+m2Dp+i*lineInterval,height/2-m3Dp,leftTextWidth+m2Dp+i*lineInterval,height/2+m3Dp,mPaint);
        }
        canvas.drawLine(width-rightTextWidth-m2Dp,height/2-m3Dp,width-rightTextWidth-m2Dp,height/2+m3Dp,mPaint);

        // The 9dp grey filled circle is covered by a white one 2dp smaller, leaving a 2dp grey
        // ring.
        mPaint.setStrokeWidth(m2Dp);
        //画滑块外圈
        canvas.drawCircle((mCircleX==0f?getCurrentFontScaleX(mFontScaleListener.currentFontScale()):mCircleX),height/2,m9Dp,mPaint);
        //画滑块内圈
        mPaint.setColor(Color.parseColor("#ffffff"));
        canvas.drawCircle(mCircleX==0f?getCurrentFontScaleX(mFontScaleListener.currentFontScale()):mCircleX,height/2,m9Dp-m2Dp,mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_MOVE:
                float tmpX=event.getX();
                // A move outside the bounds is ignored rather than clamped, so the thumb stays
                // where it last was.
                if (tmpX>=mMinX&&tmpX<=mMaxX){
                    mCircleX=tmpX;
                    scroll(mCircleX);
                    invalidate();
                }
                break;
            default:
                break;
        }
        // Returning true for every event claims the gesture at ACTION_DOWN, which keeps the later
        // ACTION_MOVE events arriving here.
        return true;
    }

    /**
     * 根元设置值确定当期位置的所在的距离
     */
    public float getCurrentFontScaleX(float scale){
        // Maps a scale in 0.75..1.25 linearly onto mMinX..mMaxX, the inverse of scroll. With mMinX
        // 20 and mMaxX 220, scale 1.0 gives 20 + 0.25/(0.5/200) = 120, the midpoint.
        return mMinX+(scale-0.75f)/(0.5f/(mMaxX-mMinX));
    }

    public final void scroll(float x){
        // Inverse of getCurrentFontScaleX: x at mMinX gives 0.75 and x at mMaxX gives 1.25, so
        // each pixel adds 0.5/(mMaxX-mMinX).
        float scale=0.75f+(x-mMinX)*(0.5f/(mMaxX-mMinX));
        if (mFontScaleListener!=null)
            mFontScaleListener.fontScaleChange(scale);
    }

}
