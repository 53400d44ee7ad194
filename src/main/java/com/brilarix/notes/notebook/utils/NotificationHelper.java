/*
 * Posts a notification for a note, creating the notification channel on first use. The title and
 * cleaned content are shown, and tapping opens MainActivity through a pending intent from
 * IntentHelper.
 */
package com.brilarix.notes.notebook.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.brilarix.notes.notebook.MainActivity;
import com.brilarix.notes.notebook.NoteApplication;
import com.brilarix.notes.notebook.R;
import com.brilarix.notes.notebook.models.databean.Note;

import java.util.regex.Pattern;

public class NotificationHelper {

    public static NotificationChannel sNotificationChannel = null;

    public static void createNotification(Note note) {
        // The channel is registered once per process. Below API 26 the field stays null, so each
        // call re-enters createNotificationChannel, which then does nothing.
        if (sNotificationChannel == null) {
            createNotificationChannel();
        }

        Context context = NoteApplication.getAppContext();

        NotificationManager manager = (NotificationManager) context.
                getSystemService(Context.NOTIFICATION_SERVICE);
        String title = note.getTitle();
        // The note's content must be non-null; "*n*" markers are removed before display.
        String body = note.getContent().replaceAll(Pattern.quote("*n*"), "");

        PendingIntent pendingIntent = IntentHelper.getNotePendingIntent(context, MainActivity.class, "action_notification_click", note);

        @SuppressWarnings("deprecation")
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "Fenvaro_Note")
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_logo_notification)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.ic_logo_notification))
                .setContentIntent(pendingIntent);

        Notification notification = builder.build();


        // Keyed by creation time as the tag with id 0, so posting again for the same note replaces
        // its earlier notification. getCreation must be non-null.
        manager.notify(String.valueOf(note.getCreation().longValue()), 0, notification);
    }

    public static void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Context context = NoteApplication.getAppContext();
            CharSequence name = context.getString(R.string.app_name);
            String description = context.getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // The channel id must match the id given to the builder, or notifications would target
            // a different channel.
            NotificationChannel channel = new NotificationChannel("Fenvaro_Note", name, importance);
            channel.setDescription(description);

            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this

            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
            // Cached only after registration succeeds, so that later calls skip creating the
            // channel again.
            sNotificationChannel = channel;
        }
    }
}
