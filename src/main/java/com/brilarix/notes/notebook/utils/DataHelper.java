/*
 * Holds screen-to-screen selection state in static fields: a position-plus-notes snapshot for
 * multiple choice, the notes picked in multi-select mode, and the labels chosen for the new-note
 * page. Callers write through the setters and read through the getters. Nothing is synchronized,
 * and the fields are public, so any code can also replace them directly.
 */
package com.brilarix.notes.notebook.utils;

import com.brilarix.notes.notebook.models.databean.Label;
import com.brilarix.notes.notebook.models.databean.Note;

import java.util.Collections;
import java.util.List;

public class DataHelper {
    public static MultipleChoiceNote sMultipleChoiceNote = new MultipleChoiceNote(0, Collections.emptyList());
    public static List<Note> sMultipleSelectedNotes = Collections.emptyList();
    public static List<Label> sNewNotePageUseSelectedLabel = Collections.emptyList();

    /**
     * 多选笔记
     * @param multipleChoiceNote
     */
    public static void setMultipleChoiceNote(MultipleChoiceNote multipleChoiceNote) {
        // A null argument is swapped for an empty snapshot at position 0, so this setter never
        // stores null.
        DataHelper.sMultipleChoiceNote = multipleChoiceNote == null ? new MultipleChoiceNote(0, Collections.emptyList()) : multipleChoiceNote;
    }

    public static MultipleChoiceNote getMultipleChoiceNote() {
        return sMultipleChoiceNote;
    }



    /**
     * 已选择的笔记-多选模式
     */
    public static void setMultipleSelectedNotes(List<Note> notes) {
        sMultipleSelectedNotes = notes;
    }
    public static List<Note> getMultipleSelectedNotes() {
        return sMultipleSelectedNotes;
    }
    /**
     * Swaps in a new immutable empty list instead of clearing, so a list handed out earlier by the
     * getter keeps its notes.
     */
    public static void clearMultipleSelectedNotes() {
        sMultipleSelectedNotes = Collections.emptyList();
    }


    public static List<Label> getNewNotePageUseSelectedLabel() {
        return sNewNotePageUseSelectedLabel;
    }
    /**
     * Empties the current list in place. That list must support clear() whenever it holds labels,
     * and every holder of that same list object sees it emptied.
     */
    public static void clearNewNotePageUseSelectedLabel() {
        sNewNotePageUseSelectedLabel.clear();
    }

    public static void setNewNotePageUseSelectedLabel(List<Label> newNotePageUseSelectedLabel) {
        // A null argument is ignored and the previous labels stay.
        if (newNotePageUseSelectedLabel == null) return;
        // The previous list is cleared in place, so any caller still holding that list object sees
        // it emptied. The same list passed back is kept as it is.
        if (newNotePageUseSelectedLabel != sNewNotePageUseSelectedLabel) clearNewNotePageUseSelectedLabel();
        DataHelper.sNewNotePageUseSelectedLabel = newNotePageUseSelectedLabel;
    }



    public static class MultipleChoiceNote {
        public int position;
        public List<Note> noteList;

        public MultipleChoiceNote(int position, List<Note> noteList) {
            this.position = position;
            this.noteList = noteList;
        }

        public int getPosition() {
            return position;
        }

        public List<Note> getNoteList() {
            return noteList;
        }
    }



}
