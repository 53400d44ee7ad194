/*
 * Checks off the UI thread whether a label name exists, then posts the name and the answer as an
 * ExistTagEvent on the default EventBus.
 */
package com.brilarix.notes.notebook.async.tag;

import android.os.AsyncTask;

import com.brilarix.notes.notebook.async.bus.ExistTagEvent;
import com.brilarix.notes.notebook.database.DbHelper;

import de.greenrobot.event.EventBus;

public class ExistTagTask extends AsyncTask<String,Void,Boolean>{
    public String mTagName;

    @Override
    public Boolean doInBackground(String... params) {
        // A null argument array returns null without any lookup.
        if (params == null)
            return null;

        // Stored so onPostExecute can pair the answer with its name.
        mTagName = params[0];

        return DbHelper.getInstance().labelExist(mTagName);
    }

    @Override
    public void onPostExecute(Boolean exists){
        super.onPostExecute(exists);

        EventBus.getDefault().post(new ExistTagEvent(mTagName,exists));
    }
}
