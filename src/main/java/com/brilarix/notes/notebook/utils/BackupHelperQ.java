/*
 * Writes a finished backup into the shared Downloads collection through MediaStore, as required on
 * API 29 and later. insertDownloadPath creates the entry and returns its Uri, and backupFile then
 * streams the file's bytes into that Uri, so the calls must run in that order.
 */
package com.brilarix.notes.notebook.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.brilarix.notes.notebook.NoteApplication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BackupHelperQ {


    public static Uri insertDownloadPath(String backupFileName, String relativePath) {
        ContentResolver contentResolver = NoteApplication.getAppContext().getContentResolver();
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Downloads.DISPLAY_NAME, backupFileName);
        // The relative path is the Downloads directory name followed by the caller's path, so
        // "/a/b" gives "Download/a/b".
        contentValues.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + relativePath);
        return contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
    }

    /**
     * Copies in 1 KB chunks until read returns -1. It returns true when the copy completes and
     * otherwise throws the IOException.
     */
    public static boolean backupFile(Uri savedFileUri, InputStream input) throws IOException {
        ContentResolver contentResolver = NoteApplication.getAppContext().getContentResolver();
        // Both streams are closed when the copy ends, also when it throws.
        try (BufferedInputStream bufferedInputStream = new BufferedInputStream(input);
             OutputStream outputStream = contentResolver.openOutputStream(savedFileUri);
             BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream)) {
            byte[] buffer = new byte[1024];
            int len;
            while ((len = bufferedInputStream.read(buffer)) >= 0) {
                bufferedOutputStream.write(buffer, 0, len);
                // Flushing after each chunk pushes data through to the provider stream as it goes;
                // closing the stream flushes the rest.
                bufferedOutputStream.flush();
            }
        }
        return true;
    }
}
