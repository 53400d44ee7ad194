/*
 * Callback through which a check-list item reports editor actions, edits to its new-line entry,
 * deletion, and changes to its checked state.
 */
package com.brilarix.notes.notebook.checklistview.interfaces;

import android.view.KeyEvent;

import com.brilarix.notes.notebook.checklistview.models.CheckListViewItem;

public interface CheckListEventListener {

    void onEditorActionPerformed(CheckListViewItem item, int actionId, KeyEvent event);

    void onNewLineItemEdited(CheckListViewItem item);

    void onLineDeleted(CheckListViewItem item);

    void onItemChecked(CheckListViewItem item, boolean isChecked);
}
