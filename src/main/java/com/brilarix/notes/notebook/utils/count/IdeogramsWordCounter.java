/*
 * Measures notes written in ideograms: each ideogram counts as one word and every other character
 * counts as half of one.
 */
package com.brilarix.notes.notebook.utils.count;

import com.brilarix.notes.notebook.models.databean.Note;

public class IdeogramsWordCounter implements WordCounter {

    @Override
    public int countWords(Note note) {
        String text = note.getTitle() + note.getContent();
        text = sanitizeTextForWordsAndCharsCount(note, text).trim();
        return getLength(text);
    }

    @Override
    public int countChars(Note note) {
        String text = note.getTitle() + note.getContent();
        // Unlike countWords, this does not strip checklist markers. Only the "*n*" separators
        // become line breaks before trimming.
        text = text.replace("*n*", "\n").trim();
        return text.length();
    }

    public int getLength(String s) {
        float length = 0;

        // Each UTF-16 unit is tested on its own. One ideogram plus one Latin letter sums to 1.5,
        // which Math.round turns into 2.
        for (int i = 0; i < s.length(); i++) {

            String characters = s.substring(i, i + 1);
            if (characters.matches("[\u4E00-\u9FA5]")) {
                length += 1;
            } else {
                length += 0.5;
            }
        }
        return Math.round(length);
    }
}
