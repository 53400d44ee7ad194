/*
 * Saves a new category order by writing descending lastUpdate values in list order and updating
 * all categories in one database call. It then posts a NotesUpdatedEvent with source 2 on the main
 * thread.
 */
package com.brilarix.notes.notebook.async.category;

import android.os.AsyncTask;

import com.brilarix.notes.notebook.async.bus.NotesUpdatedEvent;
import com.brilarix.notes.notebook.database.DbHelper;
import com.brilarix.notes.notebook.models.databean.Category;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class UpdateCategorySortTask extends AsyncTask<Void, Void, Boolean> {
    public List<Category> categories;

    public UpdateCategorySortTask(List<Category> categoryList) {
        // This is a shallow copy: the order is fixed at construction, but the Category objects
        // themselves are shared and get modified.
        categories = new ArrayList<>(categoryList);
    }

    @Override
    public Boolean doInBackground(Void... voids) {

        // Earlier positions get higher values so the list order is kept
        final int size = categories.size();
        for(int i = 0; i < size; i++){
            // With three categories they receive 3, 2 and 1.
            categories.get(i)
                    .setLastUpdate(size - i);
        }
        DbHelper.getInstance().updateCategorys(categories);
        return true;
    }

    @Override
    public void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        EventBus.getDefault().post(new NotesUpdatedEvent(2));
    }
}
