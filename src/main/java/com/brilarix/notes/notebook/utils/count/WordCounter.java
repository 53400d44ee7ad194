package com.brilarix.notes.notebook.utils.count;

import com.brilarix.notes.notebook.models.databean.Note;

import java.util.regex.Pattern;

public interface WordCounter {

    /**
     * Turns the "*n*" block separators into line breaks and, for checklist notes, strips "[x] "
     * and "[ ] " markers. Pattern.quote keeps the brackets literal.
     */
    default String sanitizeTextForWordsAndCharsCount(Note note, String text) {
       text = text.replace("*n*", "\n");
       return note.isChecklist()
                ? text.replaceAll("(" + Pattern.quote("[x] ") + "|" +
                Pattern.quote("[ ] ") + ")", "")
                : text;
    }

    int countWords(Note note);

    int countChars(Note note);
}
