/*
 * Adds spacing around each RecyclerView item. Items in the first spanCount positions get no top
 * offset. For example, with space 8 and spanCount 2, positions 0 and 1 get none, while position 2
 * gets a top offset of 8. Neighbouring items are 2 × space apart, since both sides add space.
 */
package com.brilarix.notes.notebook.models.views;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration{
    public int space ;
    public int spanCount;

    public SpaceItemDecoration(int space, int spanCount) {
        this.space = space;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (parent.getChildLayoutPosition(view) >= spanCount){
            outRect.top = space;
        }
        outRect.left = space;
        outRect.right = space;
        outRect.bottom = space;
    }
}
