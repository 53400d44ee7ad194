/*
 * Picks a word counter from the default locale's language, which is read on every call, so a
 * language change takes effect for the next counter.
 */
package com.brilarix.notes.notebook.utils.count;

import java.util.Locale;

public class CountFactory {

    /**
     * Chinese and Japanese text has no spaces between words, so it is counted by ideogram.
     */
    public static WordCounter getWordCounter() {
        String language = Locale.getDefault().getLanguage();
        return "zh".equals(language) || "ja".equals(language) ? new IdeogramsWordCounter() : new DefaultWordCounter();
    }
}
