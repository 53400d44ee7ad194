/*
 * Handles intent tasks around notes: matching an intent's action, building a per-note
 * PendingIntent for an activity, and starting an activity without failing when no app can handle
 * it.
 */
package com.brilarix.notes.notebook.utils;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.brilarix.notes.notebook.models.databean.Note;

public class IntentHelper {

    public static boolean checkAction(Intent intent, String action) {
        // A null intent gives false; action itself must not be null, since equals is called on it.
        return intent != null && action.equals(intent.getAction());
    }

    /**
     * Opens the given activity with the action and the note as extra "note". Each note gets its
     * own request code, so notifications for different notes keep their own note.
     */
    public static PendingIntent getNotePendingIntent(Context context, Class<?> target, String action, Note note) {
        Intent intent = new Intent(context, target);
        intent.setAction(action);
        intent.putExtra("note", note);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // request code, so the note passed last wins. FLAG_IMMUTABLE stops the receiver from
        // filling in the intent.
        return PendingIntent.getActivity(context, RemindHelper.getRequestCode(note), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Does nothing when no app can handle the intent.
     */
    public static void startActivity(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
