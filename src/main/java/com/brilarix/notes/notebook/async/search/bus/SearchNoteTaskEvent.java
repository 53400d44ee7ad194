/*
 * Carries the list of notes produced by a note search, so subscribers receive them as one event
 * object.
 */
package com.brilarix.notes.notebook.async.search.bus;

import com.brilarix.notes.notebook.models.databean.Note;

import java.util.List;

public class SearchNoteTaskEvent {
    public List<Note> noteList;

    public SearchNoteTaskEvent(List<Note> noteList){
        this.noteList = noteList;
    }

    public List<Note> getNoteList(){
        return noteList;
    }
}
