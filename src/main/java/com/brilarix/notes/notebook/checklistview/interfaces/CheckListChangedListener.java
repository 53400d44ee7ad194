/*
 * Callback for check-list changes, including removal of every item from a CheckListView.
 */
package com.brilarix.notes.notebook.checklistview.interfaces;

import com.brilarix.notes.notebook.checklistview.models.CheckListView;

public interface CheckListChangedListener {
    void onCheckListChanged();

    void removeAllCheckList(CheckListView checkListView);

}
