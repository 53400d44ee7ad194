/*
 * Grid view that sets its height to fit every row rather than scrolling within a limited height.
 */
package com.brilarix.notes.notebook.models.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

public class ExpandableHeightGridView extends GridView {
    public ExpandableHeightGridView(Context context) {
        super(context);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MEASURED_SIZE_MASK with AT_MOST is the largest height a spec can carry, so GridView
        // measures the full height of all its rows.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                View.MEASURED_SIZE_MASK, MeasureSpec.AT_MOST));
        ViewGroup.LayoutParams params = getLayoutParams();
        // Storing the measured height in the layout params makes later layouts use it; the params
        // must already be set.
        params.height = getMeasuredHeight();
    }
}
