/*
 * Persists a new label order by writing a descending number into each label's lastUpdate in list
 * order. All labels are then stored with one updateLabels call, and the reordered list is posted
 * with the UPDATE flag.
 */
package com.brilarix.notes.notebook.async.label;

import android.os.AsyncTask;

import com.brilarix.notes.notebook.async.bus.UpdateLabelEvent;
import com.brilarix.notes.notebook.database.DbHelper;
import com.brilarix.notes.notebook.models.databean.Label;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Updates labels sortings in the provided tags list
 */

public class UpdateLabelsSortTask extends AsyncTask<Void, Void, List<Label>> {

  public List<Label> labelsList;


  public UpdateLabelsSortTask(List<Label> labelsList) {
    // The list itself is copied, but the Label objects in it are shared with the caller and are
    // changed by doInBackground.
    this.labelsList = new ArrayList<>(labelsList);
  }


  @Override
  public List<Label> doInBackground(Void... params) {
    int count = labelsList.size();
    for (int i = 0; i < count; i++) {
        Label label = labelsList.get(i);
        // Example: with three labels, positions 0, 1 and 2 get 3, 2 and 1, so the first label
        // holds the highest value and the last one holds 1.
        label.setLastUpdate(count - i);
    }
    DbHelper.getInstance().updateLabels(labelsList);
    return labelsList;
  }


  @Override
  public void onPostExecute(List<Label> result) {
    super.onPostExecute(result);
    EventBus.getDefault().post(new UpdateLabelEvent(UpdateLabelEvent.LABEL_FLAG.UPDATE, result));
  }
}
