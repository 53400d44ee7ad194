/*
 * Applies one label list to each note in a list, then signals completion on the EventBus. For each
 * note, LabelsHelper produces the updated note, that note is saved with true as updateNote's flag,
 * and the note-to-label links are written from the same label list. Once the loop ends,
 * onPostExecute posts an empty UpdateLabelsNotesEvent.
 */
package com.brilarix.notes.notebook.async.label;

import android.os.AsyncTask;

import com.brilarix.notes.notebook.async.bus.UpdateLabelsNotesEvent;
import com.brilarix.notes.notebook.database.DbHelper;
import com.brilarix.notes.notebook.models.databean.Label;
import com.brilarix.notes.notebook.models.databean.Note;
import com.brilarix.notes.notebook.utils.LabelsHelper;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Updates provided notes tags
 */

public class UpdateLabelsNotesTask extends AsyncTask<Void, Void, Boolean> {

	/**
	 * Both lists are kept by reference from the constructor, not copied, so the caller's lists are
	 * the ones read on the background thread.
	 */
	public List<Note> notes;
	public List<Label> labels;


	public UpdateLabelsNotesTask(List<Note> notes, List<Label> labels) {
		this.notes = notes;
		this.labels = labels;
	}


	@Override
	public Boolean doInBackground(Void... params) {
		// The size is read once before the loop.
		int notesCount = notes.size();
		for (int i = 0; i < notesCount; i++) {
			Note note = notes.get(i);

			// Updates note's tags
			Note updatedNote = LabelsHelper.updateLabels(note, labels, true);

			// Saves the note
			DbHelper.getInstance().updateNote(updatedNote, true);

			// Updates labels
			DbHelper.getInstance().updateNoteLabels(note, labels);
		}
		// There is no failure path, so the result is always true.
		return true;
	}


	@Override
	public void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		EventBus.getDefault().post(new UpdateLabelsNotesEvent());
	}
}
