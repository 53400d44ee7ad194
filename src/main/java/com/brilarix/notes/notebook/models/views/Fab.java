/*
 * Keeps a menu's expanded flag and the visibility of its four item views in step. The expand
 * button and every item tap both flip the flag, and item taps then pass the tapped view's id to
 * the listener. showFab has no effect until setAllowed(true), while hideFab always collapses the
 * menu and hides it.
 */
package com.brilarix.notes.notebook.models.views;

import android.view.View;

import com.brilarix.notes.notebook.R;

/**
 * Drives the list screen's new-note menu: fab_expand_menu_button shows or hides the four item
 * buttons, and tapping an item closes the menu and reports the item's view id.
 */
public class Fab {
    private final View mFabView;
    private final View[] mItems;
    private boolean mAllowed;
    private boolean mExpanded;
    private OnFabItemClickedListener mListener;

    /**
     * The only caller passes false for the flag, and nothing in the code gives it a meaning, so it
     * is not used.
     */
    public Fab(View fabView, boolean flag) {
        mFabView = fabView;
        // All four ids must exist under fabView, or the loop below throws NullPointerException on
        // setOnClickListener.
        mItems = new View[]{fabView.findViewById(R.id.fab_camera), fabView.findViewById(R.id.fab_sketch),
                fabView.findViewById(R.id.fab_checklist), fabView.findViewById(R.id.fab_note)};
        fabView.findViewById(R.id.fab_expand_menu_button).setOnClickListener(v -> performToggle());
        for (View item : mItems) {
            item.setOnClickListener(v -> {
                // Toggling closes the menu here, because items can only be tapped while it is
                // expanded.
                performToggle();
                if (mListener != null) {
                    mListener.onFabItemClick(v.getId());
                }
            });
        }
    }

    /**
     * showFab shows the menu only once it is allowed.
     */
    public void setAllowed(boolean allowed) {
        mAllowed = allowed;
    }

    public void setOnFabItemClickedListener(OnFabItemClickedListener listener) {
        mListener = listener;
    }

    public void showFab() {
        if (mAllowed) {
            mFabView.setVisibility(View.VISIBLE);
        }
    }

    public void hideFab() {
        // Collapsing first means the next showFab opens with the items hidden.
        if (mExpanded) {
            performToggle();
        }
        mFabView.setVisibility(View.GONE);
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public void performToggle() {
        // Every item is set from the new flag rather than flipped on its own, so the items always
        // match mExpanded.
        mExpanded = !mExpanded;
        for (View item : mItems) {
            item.setVisibility(mExpanded ? View.VISIBLE : View.GONE);
        }
    }

    public interface OnFabItemClickedListener {
        void onFabItemClick(int viewId);
    }
}
