/*
 * Counts the words and characters of a note for text whose words are separated by non-letters.
 * Both counts first pass the text through WordCounter's shared sanitizing step.
 */
package com.brilarix.notes.notebook.utils.count;

import com.brilarix.notes.notebook.models.databean.Note;

public class DefaultWordCounter implements WordCounter {

    @Override

    public int countWords(Note note) {
        int wordsCount = 0;

        // Title and content are scanned separately, so the last word of the title and the first
        // word of the content are never merged into one.
        String[] texts = {note.getTitle(), note.getContent()};

        for (int i = 0; i < texts.length; i++) {
            texts[i] = sanitizeTextForWordsAndCharsCount(note, texts[i]);
            int lastIndex = texts[i].length() - 1;
            boolean canCount = false;
            // A word is counted at the first non-letter that follows letters, or at the last
            // character when that is a letter. For "ab c", the space after "b" gives 1 and the
            // final "c" gives 2. Digits and punctuation end a word just as spaces do.
            for (int j = 0; j < texts[i].length(); j++) {
                if (Character.isLetter(texts[i].charAt(j)) && j != lastIndex) {
                    canCount = true;
                } else if (!Character.isLetter(texts[i].charAt(j)) && canCount) {
                    canCount = false;
                    wordsCount++;
                } else if (Character.isLetter(texts[i].charAt(j)) && j == lastIndex) {
                    wordsCount++;
                }
            }
        }
        return wordsCount;
    }

    @Override
    public int countChars(Note note) {
        String text = note.getTitle() + note.getContent();
        // Title and content are joined with no separator. Trim removes only leading and trailing
        // whitespace, so inner spaces and line breaks still count as characters.
        return sanitizeTextForWordsAndCharsCount(note, text).trim().length();
    }
}
