package com.brilarix.notes.notebook.async.notes;

import android.os.AsyncTask;

import com.brilarix.notes.notebook.NoteApplication;
import com.brilarix.notes.notebook.async.bus.NotesUpdatedEvent;
import com.brilarix.notes.notebook.database.DbHelper;
import com.brilarix.notes.notebook.models.databean.Attachment;
import com.brilarix.notes.notebook.models.databean.Note;
import com.brilarix.notes.notebook.richtext.RichTextEdit;
import com.brilarix.notes.notebook.richtext.utils.RichTextHelper;
import com.brilarix.notes.notebook.utils.StorageHelper;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Saves received note into the database
 */
public class NoteSaveTask extends AsyncTask<Note, Void, Note> {

	public RichTextEdit mRichTextEdit;
	public boolean mUpdateLastModification;


	public NoteSaveTask(RichTextEdit richTextEdit, boolean updateLastModification) {
		this.mRichTextEdit = richTextEdit;
		this.mUpdateLastModification = updateLastModification;
	}


	@Override
	public Note doInBackground(Note... params) {
		Note note = params[0];
		// The checklist flag comes from the editor content, before saving.
		note.setChecklist(RichTextHelper.hasCheckList(mRichTextEdit));
		
		// Removes all unchecked attachment from old note attachments list
		purgeRemovedAttachments(note);  
		
		// Saving actual note
		note = DbHelper.getInstance().updateNote(note, mUpdateLastModification);

		// If set the last modification option the modified data are stored into file and into database too
		if (mUpdateLastModification) {
			// Stores the selected labels
			if (note.getSelectLabels() != null) {
				DbHelper.getInstance().updateNoteLabels(note, note.getSelectLabels());
			}

			// Refresh file backup
			mRichTextEdit.saveToFile(note.get_id(), note.getContent());
		}

		return note;
	}


	/**
	 * Purge attachments deleted during the note editing
	 */
	public final void purgeRemovedAttachments(Note note) {
		
		// First check is done on attachments id
		List<Attachment> oldAttachments = note.getAttachmentsListOld();
		// Attachments with a null id are skipped. Only those with an id can match an old one.
		for (Attachment newAttachment : note.getAttachmentsList()) {
			if (newAttachment.getId() == null) continue; 
			// indexOf relies on Attachment.equals. With no equal instance, the old one with the
			// same id is used instead, so remove hits it.
			int position = oldAttachments.indexOf(newAttachment);
			if (position == -1) {
				newAttachment = getFixedAttachmentInstance(oldAttachments, newAttachment);
			}
			// With no match by equals or id, nothing is removed.
			oldAttachments.remove(newAttachment);
		}

		// Files of the remaining old attachments are deleted
		for (Attachment attachment : oldAttachments) {
			StorageHelper.deleteExternalStoragePrivateFile(NoteApplication.getAppContext(), attachment.getUri().getLastPathSegment());
		}
	}
	
	
	/**
	 * Returns the old attachment with the same id, or the given one if none matches
	 */
	public final Attachment getFixedAttachmentInstance(List<Attachment> oldAttachments, Attachment newAttachment) {
		for (Attachment oldAttachment : oldAttachments) {
			// Every old attachment must have a non-null id, or this throws.
			if (oldAttachment.getId().equals(newAttachment .getId())) {
				return oldAttachment;
			}
		}
		return newAttachment; 
	}
	

	@Override
	public void onPostExecute(Note note) {
		super.onPostExecute(note);
		// Event code 4 is posted for every save.
		EventBus.getDefault().post(new NotesUpdatedEvent(4));
	}
}
