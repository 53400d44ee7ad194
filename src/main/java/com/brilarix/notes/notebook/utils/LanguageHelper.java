/*
 * Returns the locale of the context's current configuration through Locale.toString, with language
 * and country joined by an underscore.
 */
package com.brilarix.notes.notebook.utils;

import android.content.Context;

public class LanguageHelper {

    /**
     * The app's current locale, for example "en_US" or "ja_JP".
     */
    public static String getCurrentLocaleAsString(Context context) {
        return context.getResources().getConfiguration().locale.toString();
    }
}
