/*
 * Reloads a note from the database by its id off the main thread, and posts the fresh copy as a
 * NoteNotificationTaskEvent.
 */
package com.brilarix.notes.notebook.async.notes;

import android.os.AsyncTask;

import com.brilarix.notes.notebook.async.bus.NoteNotificationTaskEvent;
import com.brilarix.notes.notebook.database.DbHelper;
import com.brilarix.notes.notebook.models.databean.Note;
import com.brilarix.notes.notebook.models.databean.base.BaseNote;

import de.greenrobot.event.EventBus;

/**
 * Reloads the received note from the database and posts it for notification
 */
public class NoteNotificationTask extends AsyncTask<Note, Void, Note> {

	@Override
	public Note doInBackground(Note... params) {
		// Only the id is needed, so the note is held as its BaseNote type.
		BaseNote baseNote = params[0];

		// A null input skips the database query and yields null.
		return baseNote != null ? DbHelper.getInstance().getNote(baseNote.get_id()) : null;
	}


	@Override
	public void onPostExecute(Note note) {
		super.onPostExecute(note);
		// Any null result, whether from a null input or from the lookup, suppresses the event.
		if (note != null) {
			EventBus.getDefault().post(new NoteNotificationTaskEvent(note));
		}
	}
}
