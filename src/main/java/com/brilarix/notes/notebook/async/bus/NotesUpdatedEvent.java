/*
 * Bus event carrying an integer state source code; UpdateCategorySortTask posts it with the value
 * 2.
 */
package com.brilarix.notes.notebook.async.bus;

public class NotesUpdatedEvent {

    public int mStateSource;

    public NotesUpdatedEvent(int stateSource) {
        mStateSource = stateSource;
    }

    public int getStateSource() {
        return mStateSource;
    }

}
