/*
 * Turns a uri into a file system path: file and scheme-less uris give their path, content uris are
 * resolved through the app's own FileProvider configuration, and any other scheme gives null.
 */
package com.brilarix.notes.notebook.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.brilarix.notes.notebook.NoteApplication;

import java.io.File;
import java.lang.reflect.Method;

public class UriHelper {

    public static String getRealFilePath(Uri uri) {
        if ( null == uri ) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if ( scheme == null )
            data = uri.getPath();
        else if ( ContentResolver.SCHEME_FILE.equals( scheme ) ) {
            data = uri.getPath();
        } else if ( ContentResolver.SCHEME_CONTENT.equals( scheme ) ) {
            File file = getFileForUri(uri);
            if (file!=null) data=file.toString();

        }
        return data;
    }

    /**
     * Calls FileProvider's private getPathStrategy with this app's package name as authority, then
     * asks that strategy for the file. Any Throwable, such as a missing method or a uri the
     * strategy does not cover, yields null.
     */
    public static File getFileForUri(Uri uri){
        File result = null;
        try {
            // Resolves the file behind a FileProvider uri through reflection
            Method m = FileProvider.class.getDeclaredMethod("getPathStrategy", Context.class, String.class);
            m.setAccessible(true);
            Object pathStrategy = m.invoke(FileProvider.class, NoteApplication.getAppContext(),
                    NoteApplication.getAppContext().getPackageName());
            m = pathStrategy.getClass().getDeclaredMethod("getFileForUri", Uri.class);
            m.setAccessible(true);

            result = (File) m.invoke(pathStrategy, uri);
        }catch (Throwable ignored){}
        return result;
    }
}
