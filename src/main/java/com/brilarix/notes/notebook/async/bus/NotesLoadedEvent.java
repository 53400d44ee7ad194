/*
 * Bus event delivering a list of loaded notes to subscribers; the list reference is stored as
 * given.
 */
package com.brilarix.notes.notebook.async.bus;

import com.brilarix.notes.notebook.models.databean.Note;

import java.util.List;

public class NotesLoadedEvent {

    public List<Note> mNotes;

    public NotesLoadedEvent(List<Note> notes) {
        mNotes = notes;
    }

    public List<Note> getNotes() {
        return mNotes;
    }

}
