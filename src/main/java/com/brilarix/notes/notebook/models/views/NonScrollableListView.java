/*
 * A ListView that can set its own height to the total height of all its rows. It then shows every
 * row without scrolling itself, for example when placed inside a scrolling parent.
 */
package com.brilarix.notes.notebook.models.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class NonScrollableListView extends ListView {

    public NonScrollableListView(Context context) {
        super(context);
    }

    public NonScrollableListView(Context context,
                                 AttributeSet attrs) {
        super(context, attrs);
    }

    public NonScrollableListView(Context context,
                                 AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Each row is built fresh from the adapter, with no recycled view, and measured unspecified so
     * it reports its natural height. The adapter must already be set, and the view must already
     * have layout params, because their height is overwritten. Call it again after the data
     * changes.
     */
    public void justifyListViewHeightBasedOnChildren () {
        ListAdapter adapter = this.getAdapter();

        // With no adapter, the current height is left unchanged.
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = adapter.getCount(); i < len; i++) { //listAdapter.getCount()返回数据项的数目
            View listItem = adapter.getView(i, null, this);
            listItem.measure(0, 0); //计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); //统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = this.getLayoutParams();

        // Dividers fall between rows, hence count - 1. For three 48px rows and a 1px divider: 144
        // + 2 = 146. An empty list has no divider.
        params.height = totalHeight
                + (this.getDividerHeight() * Math.max(adapter.getCount() - 1, 0));
        this.setLayoutParams(params);
        this.requestLayout();
    }

}
