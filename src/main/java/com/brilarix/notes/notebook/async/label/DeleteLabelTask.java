/*
 * Removes one label from the database after first detaching it from every note that carries it,
 * then announces the deletion on the EventBus. doInBackground looks up the notes by the label's
 * name, rewrites each note's labels with an empty "added" list and a one-element "removed" list,
 * saves each note, and only then deletes the label itself. onPostExecute posts an UpdateLabelEvent
 * whose flag depends on refreshMenu.
 */
package com.brilarix.notes.notebook.async.label;

import android.os.AsyncTask;
import android.util.Pair;

import com.brilarix.notes.notebook.async.bus.UpdateLabelEvent;
import com.brilarix.notes.notebook.database.DbHelper;
import com.brilarix.notes.notebook.models.databean.Label;
import com.brilarix.notes.notebook.models.databean.Note;
import com.brilarix.notes.notebook.utils.LabelsHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Deletes selected label from the database
 */
public class DeleteLabelTask extends AsyncTask<Label, Void, Label> {

  /**
   * Chooses which flag the posted event carries: DELETE_REFRESH_MENU when true, DELETE when false.
   */
  public boolean refreshMenu;


    public DeleteLabelTask(boolean refreshMenu) {
        this.refreshMenu = refreshMenu;
    }


    @Override
  public Label doInBackground(Label... params) {
    // Only the first label is handled; any extra labels are ignored, and a call with no arguments
    // throws.
    Label label = params[0];

    // Remove the tag from every note
    List<Label> labelsAdded = new ArrayList<>();
    // The same one-element removal list is handed to LabelsHelper for every note in the loop.
    List<Label> labelsRemoved = new ArrayList<>();
    labelsRemoved.add(label);

    List<Note> notes = DbHelper.getInstance().getNotesByLabel(label.getName(), null, true);
    for(Note note : notes) {

      // Updates note's labels
      LabelsHelper.noteUpdateLabels(note, Pair.create(labelsAdded, labelsRemoved));

      DbHelper.getInstance().updateNote(note, false);
    }


    // Delete tag from the repository
    DbHelper.getInstance().deleteLabel(label);

    // The deleted label is passed on to onPostExecute, which wraps it in a single-element list for
    // the event.
    return label;
  }

  @Override
  public void onPostExecute(Label label) {
    super.onPostExecute(label);
      EventBus.getDefault().post(new UpdateLabelEvent((refreshMenu ? UpdateLabelEvent.LABEL_FLAG.DELETE_REFRESH_MENU : UpdateLabelEvent.LABEL_FLAG.DELETE), Collections.singletonList(label)));
   }
}
