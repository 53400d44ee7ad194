/*
 * Merges the given notes into one note through NoteHelper and, when deleteOriginals is set, then
 * deletes every source note. The merged note is posted as a NotesMergeEvent together with the
 * deleteOriginals flag.
 */
package com.brilarix.notes.notebook.async.notes;

import android.content.Context;
import android.os.AsyncTask;

import com.brilarix.notes.notebook.async.bus.NotesMergeEvent;
import com.brilarix.notes.notebook.database.DbHelper;
import com.brilarix.notes.notebook.models.databean.Note;
import com.brilarix.notes.notebook.utils.NoteHelper;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.List;

/**
 * Merges the selected notes into a single one
 */
public class NoteMergeTask extends AsyncTask<Note, Void, Note> {

	/**
	 * Decides whether the source notes are deleted, and is also carried in the event so
	 * subscribers know the outcome.
	 */
	public boolean deleteOriginals;


	public NoteMergeTask(Context ctx, boolean deleteOriginals) {
		this.deleteOriginals = deleteOriginals;
	}


	@Override
	public Note doInBackground(Note... notes) {
        // With null or no notes the result is null, so onPostExecute posts nothing.
        if (notes == null || notes.length == 0) return null;

        List<Note> selectedNotes = Arrays.asList(notes);
        // With deleteOriginals true, the originals are deleted only after the merged note is built from
        // them.
        Note mergedNote = NoteHelper.mergeNotes(selectedNotes, !deleteOriginals);

        // Old note deletions
        if (deleteOriginals) {
            int count = selectedNotes.size();
            for (int i = 0; i < count; i++) {
                DbHelper.getInstance().deleteNote(selectedNotes.get(i));
            }
		}

        return mergedNote;
    }


	@Override
	public void onPostExecute(Note mergedNote) {
        super.onPostExecute(mergedNote);

        // A null result means no merge happened, so no event is sent.
        if (mergedNote == null) return;

		EventBus.getDefault().post(new NotesMergeEvent(mergedNote, deleteOriginals));
	}
}
