/*
 * Bus event carrying one note together with a del boolean, which subscribers read through isDel to
 * choose their handling.
 */
package com.brilarix.notes.notebook.async.bus;

import com.brilarix.notes.notebook.models.databean.Note;

public class NotesMergeEvent {

    public Note note;
    public boolean del;

    public NotesMergeEvent(Note note, boolean del) {
        this.note = note;
        this.del = del;
    }

    public Note getNote() {
        return note;
    }

    public boolean isDel() {
        return del;
    }
}
