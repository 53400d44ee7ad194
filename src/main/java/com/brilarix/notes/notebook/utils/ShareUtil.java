/*
 * Builds send intents behind a chooser, one for sharing a store link and one for sharing notes. A
 * note is shared as its title, a line separator, then its content with "*n*" markers removed. The
 * number of attachments decides between ACTION_SEND and ACTION_SEND_MULTIPLE and sets the MIME
 * type.
 */
package com.brilarix.notes.notebook.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brilarix.notes.notebook.NoteApplication;
import com.brilarix.notes.notebook.R;
import com.brilarix.notes.notebook.models.databean.Attachment;
import com.brilarix.notes.notebook.models.databean.Note;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class ShareUtil {
//    分享应用
    public static void shareApp() {
        Intent shareNoteIntent = new Intent();
        shareNoteIntent.setAction(Intent.ACTION_SEND);
        shareNoteIntent.addCategory(Intent.CATEGORY_DEFAULT);
        shareNoteIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.fenvaro.note");
        shareNoteIntent.setType("text/plain");
        // NEW_TASK is needed because the chooser is started from the application context rather
        // than an Activity.
        NoteApplication.getAppContext().startActivity(Intent.createChooser(shareNoteIntent,
                NoteApplication.getAppContext().getString(R.string.share_dialog)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

//    分享多个便签
    public static void shareNote(Context context, List<Note> notes) {
        if (context == null || notes == null) {
            return;
        }

        // Each note opens its own chooser.
        for (Note note : notes) {
            shareNote(context, note);
        }
    }

//    分享单个便签

    public static void shareNote(Context context, Note note) {
        if (context == null || note == null) {
            return;
        }

        String title = note.getTitle();
        // Pattern.quote makes "*n*" match as literal text instead of a regex, so "a*n*b" becomes
        // "ab".
        String content = note.getContent().replaceAll(Pattern.quote("*n*"), "");
        String text = title + System.getProperty("line.separator") + content;
        Intent shareIntent = new Intent();
        if (note.getAttachmentsList().isEmpty()) {
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
        } else if (note.getAttachmentsList().size() == 1) {
            shareIntent.setAction(Intent.ACTION_SEND);
            Attachment attachment = note.getAttachmentsList().get(0);
            Uri attUri = FileProviderHelper.getShareableUri(attachment);
            // When no shareable Uri is returned, the intent has no stream, but the type below is
            // still the attachment's MIME type.
            if (attUri != null) {
                shareIntent.putExtra(Intent.EXTRA_STREAM, attUri);
            }

            shareIntent.setType(attachment.getMime_type());
        } else if (note.getAttachmentsList().size() > 1) {
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            ArrayList<Uri> uriArrayList = new ArrayList<>();
            Map<String, Boolean> mimeTypeMap = new HashMap<>();

            for (Attachment attachment : note.getAttachmentsList()) {
                Uri attUri = FileProviderHelper.getShareableUri(attachment);
                if (attUri != null) {
                    uriArrayList.add(attUri);
                }
                mimeTypeMap.put(attachment.getMime_type(), true);
            }

            if (mimeTypeMap.size() > 1) {
                shareIntent.setType("*/*");
            } else {
                // The map is never empty here, because this branch runs only with two or more
                // attachments.
                shareIntent.setType((String)mimeTypeMap.keySet().toArray()[0]);
            }

            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriArrayList);
        }

        // Subject and text are added in every case, so attachments are sent with the note text as
        // well.
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        // Unlike shareApp, no NEW_TASK flag is added; the chooser starts from the given context.
        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share_dialog)));
    }
}
