/*
 * Saves each given note through DbHelper and posts a NotesUpdatedEvent carrying the caller's state
 * source code.
 */
package com.brilarix.notes.notebook.async.notes;

import android.os.AsyncTask;

import com.brilarix.notes.notebook.async.bus.NotesUpdatedEvent;
import com.brilarix.notes.notebook.database.DbHelper;
import com.brilarix.notes.notebook.models.databean.Note;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Updates received note
 */
public class NoteUpdateTask extends AsyncTask<Note, Void, List<Note>> {

	/**
	 * This one code both decides the last-modification flag and travels in the posted event.
	 */
	public int mStateSource;


	public NoteUpdateTask(int stateSource) {
		mStateSource = stateSource;
	}


	@Override
	public List<Note> doInBackground(Note... notes) {
		// With null or no notes, nothing is saved, but onPostExecute still posts the event.
		if (notes == null || notes.length == 0) {
			return Collections.emptyList();
		}

		// Only state sources 5 and 1 update the last modification
		boolean updateLastModification = mStateSource == 5
				|| mStateSource == 1;

		List<Note> updatedNotes = new ArrayList<>();
		for (Note note : notes) {
			// Collects the notes that updateNote returns rather than the inputs. Example: with
			// source 5 the flag is true, and with source 3 it is false.
			updatedNotes.add(DbHelper.getInstance().updateNote(note, updateLastModification));
		}
		return updatedNotes;
	}


	@Override
	public void onPostExecute(List<Note> notes) {
		super.onPostExecute(notes);
		EventBus.getDefault().post(new NotesUpdatedEvent(mStateSource));
	}
}
