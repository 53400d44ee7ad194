/*
 * Makes the drag shadow exactly the dragged view's current size.
 */
package com.brilarix.notes.notebook.checklistview.dragging;

import android.graphics.Point;
import android.view.View;

public class ChecklistViewDragShadowBuilder extends View.DragShadowBuilder{

    public ChecklistViewDragShadowBuilder(View view) {
        super(view);
    }

    @Override
    public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
        outShadowSize.set(getView().getWidth(),getView().getHeight());
        // The finger holds the shadow 10 px right and 20 px down from its top-left corner,
        // whatever the view's size.
        outShadowTouchPoint.set(10,20);
    }

}
