/*
 * Handles a fired reminder broadcast. The intent carries the note as marshalled bytes under
 * "note", and only its id is used to reload the stored row from the database. When that note still
 * exists, a notification is shown and its alarm is cleared in the background. A deleted note
 * produces nothing.
 */
package com.brilarix.notes.notebook.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.brilarix.notes.notebook.async.notes.NoteUpdateTask;
import com.brilarix.notes.notebook.database.DbHelper;
import com.brilarix.notes.notebook.models.databean.Note;
import com.brilarix.notes.notebook.models.databean.base.BaseNote;
import com.brilarix.notes.notebook.utils.NotificationHelper;
import com.brilarix.notes.notebook.utils.ParcelableUtil;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("note")) {
            // Only the id of the unmarshalled snapshot is read, so the notification and the update
            // work on the note as currently stored rather than as it was when the alarm was set.
            BaseNote baseNote = ParcelableUtil.unmarshall(intent.getExtras().getByteArray("note"), Note.CREATOR);
            Note note = DbHelper.getInstance().getNote(baseNote.get_id());
            if (note != null){
                createNotification(context, note);
                updateNote(note);
            }
        }
    }

    public final void createNotification(Context context, Note note){
        NotificationHelper.createNotification(note);
    }

    public final void updateNote(Note note){
        // The alarm is reset to 0 on this object before the task starts, so the background update
        // saves the cleared value.
        note.setAlarm(0L);
        // THREAD_POOL_EXECUTOR runs the update in parallel instead of queuing it behind other
        // AsyncTasks on the default serial executor.
        new NoteUpdateTask(10).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, note);
    }
}
