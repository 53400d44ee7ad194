/*
 * Reads all categories from the database off the main thread, then posts them in a
 * CategoryLoadTaskEvent from onPostExecute, so subscribers receive the list on the main thread.
 */
package com.brilarix.notes.notebook.async.category;

import android.os.AsyncTask;

import com.brilarix.notes.notebook.async.bus.CategoryLoadTaskEvent;
import com.brilarix.notes.notebook.database.DbHelper;
import com.brilarix.notes.notebook.models.databean.Category;

import de.greenrobot.event.EventBus;

import java.util.List;

public class CategoryLoadTask extends AsyncTask<Void, Void, List<Category>> {
    @Override
    public List<Category> doInBackground(Void... voids) {
        return DbHelper.getInstance().getCategories();
    }

    @Override
    public void onPostExecute(List<Category> categoryList) {
        super.onPostExecute(categoryList);
        // Posted unconditionally, whatever the returned list holds.
        EventBus.getDefault().post(new CategoryLoadTaskEvent(categoryList));
    }
}
