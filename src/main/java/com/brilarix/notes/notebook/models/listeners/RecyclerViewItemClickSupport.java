/*
 * Installs click and long-click handlers on every row as the row is attached, and routes them to
 * listeners given later through chained setters. The handlers read the listener fields at click
 * time, so listeners can be set or replaced after addTo without reattaching any row.
 */
package com.brilarix.notes.notebook.models.listeners;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Gives a RecyclerView item click and long-click callbacks by setting them on each row as it is
 * attached. The position is the row's adapter position at the time of the click.
 */
public class RecyclerViewItemClickSupport {
    private final RecyclerView mRecyclerView;
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    private RecyclerViewItemClickSupport(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        // Rows already attached when addTo runs get no handlers until they attach again. Any click
        // listeners a row set for itself are replaced here.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(v -> {
                    int position = mRecyclerView.getChildAdapterPosition(v);
                    // NO_POSITION is skipped, since such a row has no adapter position to report.
                    if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                        mOnItemClickListener.onItemClicked(mRecyclerView, position, v);
                    }
                });
                view.setOnLongClickListener(v -> {
                    int position = mRecyclerView.getChildAdapterPosition(v);
                    // Returns false, leaving the press unconsumed, when no long-click listener is
                    // set or the row has no position; otherwise the listener's own answer decides.
                    return mOnItemLongClickListener != null && position != RecyclerView.NO_POSITION
                            && mOnItemLongClickListener.onItemLongClicked(mRecyclerView, position, v);
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    public static RecyclerViewItemClickSupport addTo(RecyclerView view) {
        return new RecyclerViewItemClickSupport(view);
    }

    public RecyclerViewItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        return this;
    }

    public RecyclerViewItemClickSupport setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
        return this;
    }

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClicked(RecyclerView recyclerView, int position, View v);
    }
}
