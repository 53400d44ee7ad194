/*
 * Reads a local video's duration in milliseconds through MediaMetadataRetriever, using the
 * application context.
 */
package com.brilarix.notes.notebook.utils.date;

import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.brilarix.notes.notebook.NoteApplication;

public class MediaHelper {

    public static long getLocalVideoDuration(Uri videoUri) {
        int duration = 0;
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(NoteApplication.getAppContext(), videoUri);
            // Any failure is printed and leaves the result at 0. This includes absent duration
            // metadata, which makes parseInt throw.
            duration = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Release runs in every case so the retriever's native resources are freed, and
                // its own errors are ignored.
                mediaMetadataRetriever.release();
            } catch (Exception e) {
            }
        }
        return duration;
    }
}
