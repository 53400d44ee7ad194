/*
 * Schedules and cancels reminder alarms for notes. addRemind shows a date-time picker, then clears
 * existing reminders through removeReminder and schedules new ones through addReminder. For
 * multi-selection it also saves the notes with NoteUpdateTask. Each alarm is a broadcast to
 * AlarmReceiver keyed by getRequestCode, so cancelling rebuilds the same pending intent that
 * scheduling created.
 */
package com.brilarix.notes.notebook.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.brilarix.notes.notebook.async.notes.NoteUpdateTask;
import com.brilarix.notes.notebook.models.databean.Note;
import com.brilarix.notes.notebook.receiver.AlarmReceiver;
import com.brilarix.notes.notebook.utils.date.DateUtil;
import com.brilarix.notes.notebook.utils.date.RemindPicker;

import java.util.Calendar;
import java.util.List;

public class RemindHelper {

    /**
     * The type Note.
     */
    public enum note_type {
        NOTE_DETAIL,
        NOTE_MULTIPLE
    }

    public static void addRemind(final Context context, final List<Note> notes, final note_type type, ReminderCallback reminderCallback) {

        // Returns silently for a null or Application context and for a null or empty note list.
        if (context == null || context instanceof Application || notes == null || notes.isEmpty()) return;

        Calendar calendar = Calendar.getInstance();
        RemindPicker.showDateTimePicker(context, calendar, pickedCalendar -> {
            // The picker callback can fire after the activity is finishing or destroyed; nothing
            // is scheduled then.
            if (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) return;

            try {
                long reminderTime = pickedCalendar.getTimeInMillis();
                // A picked time that is not in the future is ignored without feedback.
                if (!DateUtil.isFuture(reminderTime)) return;

                // Removal must run first: removeReminder acts only on notes whose stored alarm is
                // in the future. Running it after addReminder would cancel the alarm just set.
                removeReminder(context, notes);
                addReminder(context, notes, reminderTime);
                if (reminderCallback != null) reminderCallback.addReminderCallback(reminderTime);

                if (type == note_type.NOTE_MULTIPLE) {
                    //set reminder with multiple selection
                    // Only multi-selection persists the notes here. In the detail case, saving is
                    // left to the caller.
                    new NoteUpdateTask(1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, notes.toArray(new Note[notes.size()]));
                }
            } catch (final Throwable ex) {}
        });
    }

    public static void addRemind(Context context, List<Note> notes, note_type type) {
        addRemind(context, notes, type, null);
    }

    /**
     * Add reminder.
     *
     * @param alarmTime the alarm time
     * @param notes     the note
     */
    public static void addReminder(Context context, List<Note> notes, long alarmTime) {

        if(!DateUtil.isFuture(alarmTime)) return;

        for (Note note : notes) {
            Intent intent = new Intent(context, AlarmReceiver.class);
            // The whole note is marshalled into the intent, so the receiver gets a snapshot taken
            // at scheduling time.
            intent.putExtra("note", ParcelableUtil.marshall(note));

            final Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(alarmTime);
            // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same request code,
            // so rescheduling also swaps in the new note extra.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, getRequestCode(note), intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // Wall-clock time that wakes the device at the exact moment. Without the exact-alarm
            // permission setExact throws, and an inexact alarm keeps the reminder instead.
            try {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
            } catch (SecurityException e) {
                alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
            }

            // Sets the alarm only on the in-memory note; persisting it is left to NoteUpdateTask
            // or the caller.
            updateNote(note, alarmTime);
        }
    }

    /**
     * Remove reminder.
     */
    public static void removeReminder(Context context, List<Note> notes) {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (Note note : notes) {

            // Notes without a future alarm are skipped and keep their stored alarm value.
            if(!DateUtil.isFuture(note.getAlarm()))
                continue;

            // Remove and cancel the pending alarm
            updateNote(note, 0);

            Intent intent = new Intent(context, AlarmReceiver.class);
            // Matches the scheduled intent without the extra, since pending intent matching
            // ignores extras and compares the component and request code.
            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, getRequestCode(note), intent, PendingIntent.FLAG_IMMUTABLE);
            alarmMgr.cancel(alarmIntent);
            alarmIntent.cancel();
        }

    }

    /**
     * Get request code.
     *
     * @return the request code
     */
    public static int getRequestCode(Note note) {
        // A creation time in milliseconds is narrowed to int, keeping its low 32 bits. A note
        // without a creation time gets the current time in seconds instead.
        return (int) (note.getCreation() != null ? note.getCreation() : Calendar.getInstance().getTimeInMillis() / 1000);
    }

    /**
     * Update note to reflect new reminder date.
     *
     */
    public static void updateNote(Note note, final long alarmTime) {
        // Removal passes 0 here.
        note.setAlarm(alarmTime);
    }

    public interface ReminderCallback {
        void addReminderCallback(long reminderTime);
    }
}
