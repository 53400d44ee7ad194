/*
 * Runs the note query chosen by the stored search state in the background and posts the result on
 * the default EventBus as a SearchNoteTaskEvent. The text filter comes from
 * Search.getSearchContent, so it is empty unless the source flag was set. The flag is cleared once
 * results arrive, so the next run searches without text unless the flag is set again.
 */
package com.brilarix.notes.notebook.async.search;

import android.os.AsyncTask;

import com.brilarix.notes.notebook.async.search.bus.SearchNoteTaskEvent;
import com.brilarix.notes.notebook.database.DbHelper;
import com.brilarix.notes.notebook.models.databean.Label;
import com.brilarix.notes.notebook.models.databean.Note;
import com.brilarix.notes.notebook.models.databean.base.BaseCategory;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.List;

public class SearchNoteTask extends AsyncTask<Void, Void, List<Note>> {
    public SearchNoteTask() {
    }

    @Override
    public List<Note> doInBackground(Void... params) {
        List<Note> list;
        int currentSearchState = Search.getCurrentSearchState();
        // Unknown states, and category or label states with nothing selected, return this empty
        // list.
        list = Collections.emptyList();
        String content = Search.getSearchContent();

        // 0: all notes, 1: reminders, 2: checklists, 3: category, 4: label
        switch (currentSearchState) {
            case 0: {
                list = DbHelper.getInstance().getNotesBySearch(content);
                break;
            }
            case 1: {
                list = DbHelper.getInstance().getNotesWithReminder(true, content);
                break;
            }
            case 2: {
                list = DbHelper.getInstance().getChecklists(content);
                break;
            }
            case 3: {
                BaseCategory category = Search.getCategory();
                if (category != null) {
                    // getCategory is non-null only when the state is 3 and a category was stored.
                    list = DbHelper.getInstance().getNotesByCategory(category.getId(), content);
                }
                break;
            }
            case 4: {
                Label label = Search.getLabel();
                if (label != null) {
                    // Labels are matched by name rather than by id.
                    list = DbHelper.getInstance().getNotesByLabel(label.getName(), content, true);
                }
                break;
            }
        }

        return list;
    }

    @Override
    public void onPostExecute(List<Note> result) {
        super.onPostExecute(result);
        // Cleared only after the query has run, so the text applies to this one search.
        Search.clearWhereSourceFlag();
        // onPostExecute runs on the main thread, so the event is posted from there; subscribers
        // may receive an empty list.
        EventBus.getDefault().post(new SearchNoteTaskEvent(result));
    }
}
