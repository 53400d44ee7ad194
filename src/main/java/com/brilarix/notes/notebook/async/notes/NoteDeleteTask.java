/*
 * Deletes notes together with what belongs to them. Reminders are removed for all notes at once
 * first. Then, for each note, its attachment files are deleted from app-private external storage
 * before its database row. onPostExecute then posts NotesUpdatedEvent with code 3.
 */
package com.brilarix.notes.notebook.async.notes;

import android.os.AsyncTask;

import com.brilarix.notes.notebook.NoteApplication;
import com.brilarix.notes.notebook.async.bus.NotesUpdatedEvent;
import com.brilarix.notes.notebook.database.DbHelper;
import com.brilarix.notes.notebook.models.databean.Attachment;
import com.brilarix.notes.notebook.models.databean.Note;
import com.brilarix.notes.notebook.utils.RemindHelper;
import com.brilarix.notes.notebook.utils.StorageHelper;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Deletes selected note from the database
 */
public class NoteDeleteTask extends AsyncTask<Note, Void, List<Note>> {

	@Override
	public List<Note> doInBackground(Note... notes) {
		// With null or no notes, nothing is deleted and an empty list is returned, but
		// onPostExecute still posts the event.
		if (notes == null || notes.length == 0) {
			return Collections.emptyList();
		}
		
		// Reminder deletion and eventual notifications are removed
		RemindHelper.removeReminder(NoteApplication.getAppContext(), Arrays.asList(notes));

		// Removes files physically
		for (int i = 0; i < notes.length; i++) {
			for (Attachment attachment : notes[i].getAttachmentsList()) {
				// Each file is located by the last path segment of the attachment's URI.
				StorageHelper.deleteExternalStoragePrivateFile(NoteApplication.getAppContext(), attachment.getUri().getLastPathSegment());
			}

			// A note's row is deleted only after that note's files have been deleted.
			DbHelper.getInstance().deleteNote(notes[i]);
		}

		return Arrays.asList(notes);
	}


	@Override
	public void onPostExecute(List<Note> notes) {
		super.onPostExecute(notes);
		EventBus.getDefault().post(new NotesUpdatedEvent(3));
	
	}
}
