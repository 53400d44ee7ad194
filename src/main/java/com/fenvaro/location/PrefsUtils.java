/*
 * Stores and reads string and boolean values in the app's default SharedPreferences. Writes return
 * commit's result, or false when the context or key is null, or the value for strings; reads
 * return the default when the key is absent.
 */
package com.fenvaro.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Commonly used utils.
 */
public class PrefsUtils {
    public static boolean write(Context context, String key, String value) {
        if (context == null || key == null || value == null) {
            return false;
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(key, value);
        // commit writes synchronously on the calling thread and returns whether the write reached
        // storage.
        return editor.commit();
    }

    public static boolean write(Context context, String key, boolean value) {
        if (context == null || key == null) {
            return false;
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    /**
     * getString throws ClassCastException if the key holds a non-string value, for example one
     * saved by the boolean write.
     */
    public static String read(Context context, String key, String defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
    }

    public static boolean read(Context context, String key, boolean defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
    }
}
