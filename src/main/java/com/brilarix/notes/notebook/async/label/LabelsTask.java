/*
 * Loads the labels list off the main thread through LabelsHelper, and onPostExecute posts it to
 * subscribers as a LabelEvent.
 */
package com.brilarix.notes.notebook.async.label;

import android.os.AsyncTask;

import com.brilarix.notes.notebook.async.bus.LabelEvent;
import com.brilarix.notes.notebook.models.databean.Label;
import com.brilarix.notes.notebook.utils.LabelsHelper;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Retrieves labels list
 */

public class LabelsTask extends AsyncTask<Void, Void, List<Label>> {

  @Override
  public List<Label> doInBackground(Void... params) {
    return LabelsHelper.getLabels();
  }


  @Override
  public void onPostExecute(List<Label> result) {
    super.onPostExecute(result);
    // The list is posted exactly as LabelsHelper returned it, with no filtering or copying here.
    EventBus.getDefault().post(new LabelEvent(result));
  }
}
