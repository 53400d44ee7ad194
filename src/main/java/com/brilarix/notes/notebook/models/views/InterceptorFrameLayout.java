/*
 * Reports every touch event that reaches onInterceptTouchEvent to an outside listener, then
 * returns the FrameLayout default, so watching never changes which view gets the gesture.
 */
package com.brilarix.notes.notebook.models.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.brilarix.notes.notebook.models.listeners.OnViewTouchedListener;

public class InterceptorFrameLayout extends FrameLayout {
    public OnViewTouchedListener mOnViewTouchedListener;

    public InterceptorFrameLayout(Context context) {
        super(context);
    }

    public InterceptorFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mOnViewTouchedListener!=null){
            mOnViewTouchedListener.onViewTouchOccurred(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setOnViewTouchedListener(OnViewTouchedListener l) {
        mOnViewTouchedListener = l;
    }
}
