/*
 * Bus event wrapping one Note, held by reference and returned as is by getNote.
 */
package com.brilarix.notes.notebook.async.bus;

import com.brilarix.notes.notebook.models.databean.Note;

public class NoteNotificationTaskEvent {
    public Note mNote;

    public NoteNotificationTaskEvent(Note note) {
        mNote = note;
    }

    public Note getNote() {
        return mNote;
    }

}
