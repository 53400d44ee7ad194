/*
 * Stores a label by name, then reads it back by that name so subscribers receive a Label object
 * rather than the bare string, posting it with the NEW flag.
 */
package com.brilarix.notes.notebook.async.label;

import android.os.AsyncTask;

import com.brilarix.notes.notebook.async.bus.UpdateLabelEvent;
import com.brilarix.notes.notebook.database.DbHelper;
import com.brilarix.notes.notebook.models.databean.Label;

import de.greenrobot.event.EventBus;

import java.util.Collections;

/**
 * Stores a new label and notifies it
 */

public class NewLabelTask extends AsyncTask<String, Void, Label> {

  public String mLabelName;


  @Override
  public Label doInBackground(String... params) {
	  // Only the first string is used, and it is kept in the field.
	  mLabelName = params[0];
	  DbHelper.getInstance().updateLabel(mLabelName);
	  
	  // The result is whatever getLabelByName returns for the name just written.
	  return DbHelper.getInstance().getLabelByName(mLabelName);
  }


  @Override
  public void onPostExecute(Label result) {
    super.onPostExecute(result);
	  EventBus.getDefault().post(new UpdateLabelEvent(UpdateLabelEvent.LABEL_FLAG.NEW, Collections.singletonList(result)));
  }
}
