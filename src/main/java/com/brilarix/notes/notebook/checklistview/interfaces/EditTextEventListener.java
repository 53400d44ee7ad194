/*
 * Single-method callback for a delete press in an edit text.
 */
package com.brilarix.notes.notebook.checklistview.interfaces;

public interface EditTextEventListener {
    void onDeletePressed();

}
