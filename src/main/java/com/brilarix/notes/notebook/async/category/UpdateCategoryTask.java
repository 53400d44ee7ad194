package com.brilarix.notes.notebook.async.category;

import android.os.AsyncTask;

import com.brilarix.notes.notebook.async.bus.NotesUpdatedEvent;
import com.brilarix.notes.notebook.async.bus.UpdateCategoryEvent;
import com.brilarix.notes.notebook.database.DbHelper;
import com.brilarix.notes.notebook.models.databean.Category;
import com.brilarix.notes.notebook.models.databean.Note;
import com.brilarix.notes.notebook.utils.DataHelper;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.List;

/**
 * Asynchronous task to add/delete/modify categories on database
 */
public class UpdateCategoryTask extends AsyncTask<Category, Void, Category> {

    public static enum CATEGORY_FLAG {
        UPDATE,//只更新
        REMOVE,
        ADD,//增加
        DELETE //删除
    }

    public CATEGORY_FLAG flag;
    /**
     * Stays 12 unless ADD creates a category (2) or DELETE runs (13). REMOVE, UPDATE and an ADD
     * with an existing name all keep 12.
     */
    public int mStateCode = 12;
    public Note mNewNote;
    /**
     * 100 means a single new note was set; any other value uses the current multiple selection.
     */
    public int mModel;

    public UpdateCategoryTask(CATEGORY_FLAG flag) {
        this.flag = flag;
    }

    public void setNewNoteModel(Note note) {
        // Check if new note
        if (note != null) {
            // I model the new note item selection
            mModel = 100;
            mNewNote = note;
        }
    }

    @Override
    public Category doInBackground(Category... params) {

        List<Note> data;
        if (mModel == 100) {
            // Single-element, unmodifiable list holding only the new note.
            data = Collections.singletonList(mNewNote);
        } else {
            data = DataHelper.getMultipleSelectedNotes();
        }

        // Only the first argument is used, so execute must be given at least one category.
        Category categoryItem = params[0];
        Category returnCategory = null;

        // Case it has been selected a category "uncategorized"
        if (flag == CATEGORY_FLAG.REMOVE) {
            // A null category clears the category of every selected note.
            updateSelectedNoteList(null, data);
            returnCategory = categoryItem;

            // Case it has been selected an existing category
        } else if (flag == CATEGORY_FLAG.UPDATE) {
            updateSelectedNoteList(categoryItem, data);
            returnCategory = categoryItem;

            // Case adding new category
        } else if (flag == CATEGORY_FLAG.ADD) {
            // The state code changes only when a category was actually inserted.
            boolean added = disposeAddCategory(categoryItem);
            if (added) {
                mStateCode = 2;
            }
            returnCategory = categoryItem;

            // Delete category
        } else if (flag == CATEGORY_FLAG.DELETE) {
            DbHelper.getInstance().deleteCategory(categoryItem);
            mStateCode = 13;
            returnCategory = categoryItem;
        }
        return returnCategory;
    }

    /**
     * Update selected note object with new category
     */
    public final void updateSelectedNoteList(Category category, List<Note> data) {

        // No notes selected: just save the category
        if (data == null || data.isEmpty()) {
            // With no notes to change, only the category itself is written.
            DbHelper.getInstance().updateCategory(category);
            return;
        }

        for (Note note : data) {
            // Assign new category
            note.setCategory(category);
            // A new note gets the category only in memory; it is not written to the database here.
            if (mModel != 100) {
                DbHelper.getInstance().updateNote(note, true);
            }
        }
    }

    public final boolean disposeAddCategory(Category category) {
        // Duplicates are judged by name only. An existing name leaves the database untouched and
        // returns false.
        boolean categoryExists = DbHelper.getInstance().getCategoryByName(category.getName()) != null;
        // Category doesn't exist so it will be added
        if (!categoryExists) {
            DbHelper.getInstance().updateCategory(category);
        }
        return !categoryExists;
    }

    @Override
    public void onPostExecute(Category category) {
        super.onPostExecute(category);

        // The status event is posted before the category event, so subscribers receive them in
        // that order. A refused ADD (existing name) posts no category event.
        EventBus.getDefault().post(new NotesUpdatedEvent(mStateCode));

        if (flag != CATEGORY_FLAG.ADD || mStateCode == 2)
            EventBus.getDefault().post(new UpdateCategoryEvent(flag, category));
    }

}
