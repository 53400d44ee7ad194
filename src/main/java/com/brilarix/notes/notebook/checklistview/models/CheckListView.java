/*
 * Holds one checklist as child rows, and every child is a CheckListViewItem. ChecklistManager
 * fills the package-private fields before it adds rows, since addItem copies the hint and the
 * focus listener into each new row. Each row reports its events back through
 * CheckListEventListener; the handlers here add, remove or reorder children and then call
 * notifyChanged. getText flattens the rows back into separator-joined lines, shaped by keepChecked
 * and showCheckMarks.
 */
package com.brilarix.notes.notebook.checklistview.models;

import android.content.Context;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.brilarix.notes.notebook.checklistview.interfaces.CheckListChangedListener;
import com.brilarix.notes.notebook.checklistview.interfaces.CheckListEventListener;
import com.brilarix.notes.notebook.checklistview.interfaces.Constants;

/**
 * A checklist block: a vertical list of CheckListViewItem rows. Enter adds an empty row below,
 * deleting an empty row removes it, and a dragged row takes the place of the row it is dropped
 * on. Once the last row is gone the owner is asked to put text in its place.
 */
public class CheckListView extends LinearLayout implements CheckListEventListener {
    /**
     * Both marks are four characters long, so one substring length strips either of them from a
     * line.
     */
    public static final String CHECKED_SYM = "[x] ";
    public static final String UNCHECKED_SYM = "[ ] ";
    CheckListChangedListener changedListener;
    OnFocusChangeListener itemFocusListener;
    String hint;
    /**
     * 0 removes a row once it is checked; 1 moves checked rows to the bottom.
     */
    int moveCheckedOnBottom;
    private boolean keepChecked = true;
    private boolean showCheckMarks = true;
    /**
     * Set on each row and its edit, so a dragged row dropped on another row takes that row's
     * place. Drags from elsewhere are left to the edits.
     */
    private final OnDragListener rowDragListener = (v, event) -> {
        if (!(event.getLocalState() instanceof CheckListViewItem)) {
            return false;
        }
        CheckListViewItem item = (CheckListViewItem) event.getLocalState();
        View row = v instanceof CheckListViewItem ? v : (View) v.getParent();
        // Only rows of this list move, and dropping a row on itself does nothing. True is still
        // returned for every event of a row drag, so this view keeps receiving them up to the
        // drop.
        if (event.getAction() == DragEvent.ACTION_DROP && item.getParent() == this && row != item) {
            // The target index is taken before the dragged row is removed. With rows A, B, C, D,
            // dropping A on C gives to = 2; after removal leaves B, C, D, A lands at 2 as B, C, A,
            // D, below the target. Dropping D on B gives A, D, B, C, above it.
            int to = indexOfChild(row);
            removeView(item);
            addView(item, to);
            notifyChanged();
        }
        return true;
    };

    public CheckListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    /**
     * An index of -1 appends. The drag listener goes on the edit as well as on the row because a
     * drop may land on either.
     */
    CheckListViewItem addItem(String text, boolean checked, int index) {
        CheckListViewItem item = new CheckListViewItem(getContext(), this, text, checked);
        item.getEditText().setHint(hint);
        item.getEditText().setOnFocusChangeListener(itemFocusListener);
        item.setOnDragListener(rowDragListener);
        item.getEditText().setOnDragListener(rowDragListener);
        addView(item, index, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return item;
    }

    /**
     * Whether getText keeps the checked rows.
     */
    public void keepChecked(boolean keepChecked) {
        this.keepChecked = keepChecked;
    }

    /**
     * Whether getText starts each line with "[x] " or "[ ] ".
     */
    public void showCheckMarks(boolean showCheckMarks) {
        this.showCheckMarks = showCheckMarks;
    }

    /**
     * The rows as lines joined by Constants.LINES_SEPARATOR.
     */
    public String getText() {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (int i = 0; i < getChildCount(); i++) {
            CheckListViewItem item = getChildAt(i);
            // The first flag puts a separator only between lines that are kept. Rows [x] milk and
            // [ ] eggs, with keepChecked off and check marks on, give "[ ] eggs"; no rows give an
            // empty string.
            if (item.isChecked() && !keepChecked) {
                continue;
            }
            if (!first) {
                sb.append(Constants.LINES_SEPARATOR);
            }
            first = false;
            if (showCheckMarks) {
                sb.append(item.isChecked() ? CHECKED_SYM : UNCHECKED_SYM);
            }
            sb.append(item.getText());
        }
        return sb.toString();
    }

    @Override
    public CheckListViewItem getChildAt(int index) {
        return (CheckListViewItem) super.getChildAt(index);
    }

    @Override
    public void removeViewAt(int index) {
        // Only removals through this method ask the owner to replace an emptied list. The moves in
        // the drag listener and in onItemChecked use removeView and then re-add the row, so they
        // never trigger it.
        super.removeViewAt(index);
        if (getChildCount() == 0 && changedListener != null) {
            changedListener.removeAllCheckList(this);
        }
    }

    /**
     * The last row, passing over checked rows unless includeChecked is set; null when none is
     * left.
     */
    public CheckListViewItem getLastCheckListViewItem(boolean includeChecked) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (includeChecked || !getChildAt(i).isChecked()) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private void notifyChanged() {
        if (changedListener != null) {
            changedListener.onCheckListChanged();
        }
    }

    @Override
    public void onEditorActionPerformed(CheckListViewItem item, int actionId, KeyEvent event) {
        // The new empty row goes right after the row where Enter was pressed and takes the focus.
        addItem("", false, indexOfChild(item) + 1).requestFocus();
        notifyChanged();
    }

    @Override
    public void onNewLineItemEdited(CheckListViewItem item) {
        notifyChanged();
    }

    /**
     * Removes the row and puts the cursor at the end of the row above it (or of the new first row).
     */
    @Override
    public void onLineDeleted(CheckListViewItem item) {
        int index = indexOfChild(item);
        removeViewAt(index);
        // Removing row 3 focuses row 2 with the cursor after its text; removing row 0 focuses the
        // new row 0. When the list is now empty, removeViewAt has already called
        // removeAllCheckList and there is nothing to focus.
        if (getChildCount() > 0) {
            CheckListViewItem focused = getChildAt(Math.max(index - 1, 0));
            focused.requestFocus();
            focused.getEditText().setSelection(focused.getText().length());
        }
        notifyChanged();
    }

    /**
     * When moveCheckedOnBottom is 0, a checked row is removed. When it is 1, a checked row moves to
     * the bottom and an unchecked row moves back above the first checked one.
     */
    @Override
    public void onItemChecked(CheckListViewItem item, boolean isChecked) {
        if (moveCheckedOnBottom == 0 && isChecked) {
            removeViewAt(indexOfChild(item));
        } else if (moveCheckedOnBottom == 1) {
            // The row is removed first so the count and the indices below exclude it. A checked
            // row goes to the end. An unchecked row goes before the first checked row, or to the
            // end if there is none. With rows A, B[x], C[x], unchecking C finds B first checked at
            // 1, giving A, C, B[x]. Any other setting leaves the order alone.
            removeView(item);
            int to = getChildCount();
            for (int i = 0; !isChecked && i < getChildCount(); i++) {
                if (getChildAt(i).isChecked()) {
                    to = i;
                    break;
                }
            }
            addView(item, to);
        }
        notifyChanged();
    }
}
