/*
 * Stores and reads single values in the private "music_share_date" SharedPreferences file. The
 * typed accessor is chosen from the simple class name of the value or default. Only String,
 * Integer, Boolean, Float and Long are handled. A key must be read with the same type it was
 * written with, since SharedPreferences throws ClassCastException otherwise.
 */
package net.fenvaro.android.xmlparser;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePareUtils {

    public static void setParam(Context context, String key, Object value) {
        // A null value throws NullPointerException here. Any other type, such as Double, matches
        // no branch, so nothing is written, yet apply still runs.
        String type = value.getClass().getSimpleName();
        SharedPreferences sharedPreferences = context.getSharedPreferences("music_share_date", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        if ("String".equals(type)) {
            editor.putString(key, (String) value);
        } else if ("Integer".equals(type)) {
            editor.putInt(key, (Integer) value);
        } else if ("Boolean".equals(type)) {
            editor.putBoolean(key, (Boolean) value);
        } else if ("Float".equals(type)) {
            editor.putFloat(key, (Float) value);
        } else if ("Long".equals(type)) {
            editor.putLong(key, (Long) value);
        }

        // apply updates the in-memory values at once, writes to disk asynchronously and reports no
        // result.
        editor.apply();
    }

    public static Object getParam(Context context, String key, Object defaultObject) {
        // A null default throws NullPointerException. An unsupported default type skips the lookup
        // and returns null.
        String type = defaultObject.getClass().getSimpleName();
        SharedPreferences sharedPreferences = context.getSharedPreferences("music_share_date", Context.MODE_PRIVATE);

        if ("String".equals(type)) {
            return sharedPreferences.getString(key, (String) defaultObject);
        } else if ("Integer".equals(type)) {
            // Results come back boxed as Object, so callers cast them, for example (Integer)
            // getParam(context, key, 0) for a key stored as an Integer.
            return sharedPreferences.getInt(key, (Integer) defaultObject);
        } else if ("Boolean".equals(type)) {
            return sharedPreferences.getBoolean(key, (Boolean) defaultObject);
        } else if ("Float".equals(type)) {
            return sharedPreferences.getFloat(key, (Float) defaultObject);
        } else if ("Long".equals(type)) {
            return sharedPreferences.getLong(key, (Long) defaultObject);
        }

        return null;
    }
}
