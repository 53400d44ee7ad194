/*
 * Reads every color table from the database on a worker thread. Back on the main thread it posts
 * the list, wrapped in a ColorTableEvent, to the default event bus for whatever subscriber renders
 * it.
 */
package com.brilarix.notes.notebook.async.color;

import android.os.AsyncTask;

import com.brilarix.notes.notebook.async.bus.ColorTableEvent;
import com.brilarix.notes.notebook.database.DbHelper;
import com.brilarix.notes.notebook.models.databean.ColorTable;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ColorLoadTask extends AsyncTask<Void, Void, List<ColorTable>> {

    @Override
    public List<ColorTable> doInBackground(Void... voids) {
        return DbHelper.getInstance().getAllColorTables();
    }

    @Override
    public void onPostExecute(List<ColorTable> colorTables) {
        super.onPostExecute(colorTables);
        EventBus.getDefault().post(new ColorTableEvent(colorTables));
    }
}
