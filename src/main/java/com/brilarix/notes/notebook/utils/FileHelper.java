/*
 * Looks up a uri's display name or file path with one single-column provider query, and splits the
 * extension off a file name.
 */
package com.brilarix.notes.notebook.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

public class FileHelper {

    /**
     * The display name a content provider gives, otherwise the last path segment.
     */
    public static String getNameFromUri(Context context, Uri uri) {
        // Only content uris are queried. A file uri, or a provider that gives no row, falls back
        // to the last path segment, which can itself be null.
        String name = "content".equals(uri.getScheme()) ? query(context, uri, OpenableColumns.DISPLAY_NAME) : null;
        return name != null ? name : uri.getLastPathSegment();
    }

    /**
     * The file path behind the uri, or null when the provider gives none.
     */
    public static String getPath(Context context, Uri uri) {
        return "file".equals(uri.getScheme()) ? uri.getPath() : query(context, uri, MediaStore.MediaColumns.DATA);
    }

    /**
     * The extension with its leading dot, for example ".jpg"; empty when there is none.
     */
    public static String getFileExtension(String fileName) {
        // Uses the last dot, so "a.tar.gz" gives ".gz", and a null name gives the empty string.
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot);
    }

    private static String query(Context context, Uri uri, String column) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            // Only the first row is read. A null cursor, no rows, or a RuntimeException such as a
            // SecurityException or an unknown column all give null, and try-with-resources closes
            // the cursor on every path.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
