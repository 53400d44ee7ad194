/*
 * A caller sets the options, calls convert on the block's EditText and puts the result in its
 * place with replaceViews. Converting the CheckListView later gives back that same EditText,
 * filled with the list's text. The hint and the move setting are copied into the list when it is
 * made, while keepChecked and showCheckMarks are applied when it is turned back. mCheckListView
 * and mFocusedItem track the latest list for getCheckedCount and getFocusedItemView.
 */
package com.brilarix.notes.notebook.checklistview.models;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.brilarix.notes.notebook.checklistview.exceptions.ViewNotSupportedException;
import com.brilarix.notes.notebook.checklistview.interfaces.CheckListChangedListener;
import com.brilarix.notes.notebook.checklistview.interfaces.Constants;

import java.util.regex.Pattern;

/**
 * Converts one editor block between its EditText and a CheckListView. The pair holds the editor's
 * focus listener and the block's original EditText: a row gaining focus is reported to the
 * listener as that EditText gaining focus, and converting back refills and returns that EditText.
 * The settings take effect on the next convert.
 */
public class ChecklistManager {
    private final Context mContext;
    private final Pair<View.OnFocusChangeListener, EditText> mPair;
    private CheckListChangedListener mChangedListener;
    private boolean mShowCheckMarks = true;
    private boolean mKeepChecked = true;
    private String mHint;
    private int mMoveCheckedOnBottom;
    /**
     * The list made by the latest convert of an EditText; null until then.
     */
    private CheckListView mCheckListView;
    /**
     * Set whenever a row's edit gains focus. It may be a removed row or one of an earlier list,
     * which getFocusedItemView checks.
     */
    private CheckListViewItem mFocusedItem;

    public ChecklistManager(Context context, Pair<View.OnFocusChangeListener, EditText> pair) {
        mContext = context;
        mPair = pair;
    }

    public void setCheckListChangedListener(CheckListChangedListener listener) {
        mChangedListener = listener;
    }

    /**
     * Checked rows of the checklist this manager made; 0 before it made one.
     */
    public int getCheckedCount() {
        int count = 0;
        // The null test sits in the loop condition, so without a list the loop never runs.
        for (int i = 0; mCheckListView != null && i < mCheckListView.getChildCount(); i++) {
            if (mCheckListView.getChildAt(i).isChecked()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Whether text made from the checklist starts each line with "[x] " or "[ ] ".
     */
    public void showCheckMarks(boolean showCheckMarks) {
        mShowCheckMarks = showCheckMarks;
    }

    /**
     * Hint shown in empty rows.
     */
    public void newEntryHint(String hint) {
        mHint = hint;
    }

    /**
     * Whether text made from the checklist keeps the checked rows.
     */
    public void keepChecked(boolean keepChecked) {
        mKeepChecked = keepChecked;
    }

    /**
     * Rows are deleted without an undo bar, so the container is not used.
     */
    public void undoBarContainerView(View view) {
    }

    /**
     * 0 removes a row once it is checked; 1 moves checked rows to the bottom.
     */
    public void moveCheckedOnBottom(int moveCheckedOnBottom) {
        mMoveCheckedOnBottom = moveCheckedOnBottom;
    }

    /**
     * An EditText becomes a CheckListView with a row per line ("[x] " marks a checked row, "[ ] "
     * an unchecked one); a CheckListView becomes the original EditText holding its text.
     */
    public View convert(View view) throws ViewNotSupportedException {
        if (view instanceof EditText) {
            mCheckListView = new CheckListView(mContext);
            // These are set before any row is added, because addItem copies the hint and the focus
            // listener into each row.
            mCheckListView.changedListener = mChangedListener;
            mCheckListView.hint = mHint;
            mCheckListView.moveCheckedOnBottom = mMoveCheckedOnBottom;
            mCheckListView.itemFocusListener = (v, hasFocus) -> {
                if (hasFocus) {
                    mFocusedItem = (CheckListViewItem) v.getParent();
                    // The editor sees the original EditText gain focus, so it treats the checklist
                    // as the same block; losing focus is not forwarded.
                    mPair.first.onFocusChange(mPair.second, true);
                }
            };
            String text = ((EditText) view).getText().toString();
            // The limit of -1 keeps trailing empty lines, so text ending in a separator gets an
            // empty last row and empty text gives one empty row. The separator is quoted so it is
            // matched literally. "[x] milk", "eggs" and "" become a checked milk row, an unchecked
            // eggs row and an empty row.
            for (String line : text.split(Pattern.quote(Constants.LINES_SEPARATOR), -1)) {
                boolean checked = line.startsWith(CheckListView.CHECKED_SYM);
                if (checked || line.startsWith(CheckListView.UNCHECKED_SYM)) {
                    // A mark without its trailing space is not stripped and stays in the row's
                    // text.
                    line = line.substring(CheckListView.CHECKED_SYM.length());
                }
                mCheckListView.addItem(line, checked, -1);
            }
            return mCheckListView;
        }
        if (view instanceof CheckListView) {
            CheckListView checkListView = (CheckListView) view;
            checkListView.keepChecked(mKeepChecked);
            checkListView.showCheckMarks(mShowCheckMarks);
            String text = checkListView.getText();
            mPair.second.setText(text);
            mPair.second.setSelection(text.length());
            return mPair.second;
        }
        throw new ViewNotSupportedException();
    }

    /**
     * Puts newView in oldView's place in its parent, with oldView's layout params.
     */
    public void replaceViews(View oldView, View newView) {
        ViewGroup parent = (ViewGroup) oldView.getParent();
        if (parent == null) {
            return;
        }
        // The index is taken before removal, so the new view takes the exact slot, and the old
        // view keeps its layout params after leaving the parent. Without a parent nothing is
        // swapped and newView stays detached.
        int index = parent.indexOfChild(oldView);
        parent.removeView(oldView);
        parent.addView(newView, index, oldView.getLayoutParams());
    }

    /**
     * The row that last had focus, or else the checklist's last row; null without rows.
     */
    public CheckListViewItem getFocusedItemView() {
        // The parent test drops a remembered row that was deleted or that belongs to an earlier
        // list, falling back to the last row, checked or not.
        if (mFocusedItem != null && mFocusedItem.getParent() == mCheckListView) {
            return mFocusedItem;
        }
        return mCheckListView == null ? null : mCheckListView.getLastCheckListViewItem(true);
    }
}
