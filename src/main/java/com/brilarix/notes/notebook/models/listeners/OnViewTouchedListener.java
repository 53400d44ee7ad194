/*
 * Declares one callback that receives a touch event as a MotionEvent.
 */
package com.brilarix.notes.notebook.models.listeners;

import android.view.MotionEvent;

public interface OnViewTouchedListener {
    void onViewTouchOccurred(MotionEvent ev);
}
