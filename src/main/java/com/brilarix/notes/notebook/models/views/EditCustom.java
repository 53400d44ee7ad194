/*
 * Text field with a clear button drawn as its right compound drawable; touching the button empties
 * the field. Text changes show the button whenever there is text, while a focus change shows it
 * only if the field is focused and has text. Every constructor calls init, so the drawable is
 * always set.
 */
package com.brilarix.notes.notebook.models.views;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

import com.brilarix.notes.notebook.R;
import com.brilarix.notes.notebook.utils.DPUtils;

public class EditCustom extends AppCompatEditText {
    public Drawable mClearDrawable;

    public EditCustom(Context context) {
        super(context);
        init();
    }

    public EditCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditCustom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void init() {
        int px = DPUtils.dipToPx(24f);

        // Index 2 is the right-hand drawable; one given in XML is kept, otherwise a fallback
        // delete icon is loaded.
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(
                    R.drawable.ic_delete_white_24dp);
        }
        // setCompoundDrawables uses the bounds already set on the drawable, so the icon is fixed
        // at 24dp square here.
        mClearDrawable.setBounds(0, 0, px, px);
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        boolean clear = text.length() > 0;
        changeClearView(clear);
    }

    @Override
    public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        boolean clear = focused && !TextUtils.isEmpty(getText().toString());
        changeClearView(clear);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The hit area is the strip between the right edge of the text area and the right
            // padding, which is the drawable's column; the vertical position is not checked. When
            // the icon is hidden, both bounds are equal and no touch clears the text.
            boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
                && (event.getX() < ((getWidth() - getPaddingRight())));
            if (touchable) {
                this.setText("");
            }
        }
        return super.onTouchEvent(event);
    }

    public final void changeClearView(boolean clear) {
       setCompoundDrawables(null, null, clear ? mClearDrawable : null, null);
    }
}
