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


    /**
     * Creates a Downloads entry placed at the Download directory plus relativePath, so
     * relativePath must begin with a separator. Returns the new entry's uri.
     */
    public static Uri insertDownloadPath(String backupFileName, String relativePath) {
        ContentResolver localContentResolver = NoteApplication.getAppContext().getContentResolver();
        ContentValues localContentValues = new ContentValues();
        localContentValues.put(MediaStore.Downloads.DISPLAY_NAME, backupFileName);
        localContentValues.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + relativePath);
        return localContentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, localContentValues);
    }

    /**
     * Copies the stream into the entry in 1024-byte chunks and closes both streams. Returns true
     * or throws.
     */
    public static boolean backupFile(Uri savedFileUri, InputStream input) throws IOException {
        boolean bl = false;
        ContentResolver localcr = NoteApplication.getAppContext().getContentResolver();
        // Both streams are closed when the copy ends, also when it throws.
        try (BufferedInputStream localBufferedInputStream = new BufferedInputStream(input);
             OutputStream localOutputStream = localcr.openOutputStream(savedFileUri);
             BufferedOutputStream localBufferedOutputStream = new BufferedOutputStream(localOutputStream)) {
            byte[] arrayOfByte = new byte[1024];
            int ii;
            while ((ii = localBufferedInputStream.read(arrayOfByte)) >= 0) {
                localBufferedOutputStream.write(arrayOfByte, 0, ii);
                localBufferedOutputStream.flush();
            }
        }
        bl = true;
        return bl;
    }
}
