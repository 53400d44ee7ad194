/*
 * Unlocks every note returned by getNotesByLock, saving each one with false as updateNote's flag.
 * On success it clears the stored password and posts NotesUpdatedEvent with code 11.
 */
package com.brilarix.notes.notebook.async.notes;

import android.os.AsyncTask;

import com.brilarix.notes.notebook.async.bus.NotesUpdatedEvent;
import com.brilarix.notes.notebook.database.DbHelper;
import com.brilarix.notes.notebook.models.databean.Note;
import com.brilarix.notes.notebook.utils.LockHelper;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Remove password from all the locked notes
 */

public class NoteRemoveLockTask extends AsyncTask<Void, Void, Boolean> {

	@Override
	public Boolean doInBackground(Void... params) {
		try {
            List<Note> notes = DbHelper.getInstance().getNotesByLock();
            for (Note note : notes) {
				note.setLocked(false);
				DbHelper.getInstance().updateNote(note, false);
			}
		} catch (Throwable e) {
			return false;
		}
		return true;
	}


	@Override
	public void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result) {
			// The password is cleared only after every locked note has been saved unlocked.
			LockHelper.clearPassword();
			EventBus.getDefault().post(new NotesUpdatedEvent(11));
		}
	}
}
