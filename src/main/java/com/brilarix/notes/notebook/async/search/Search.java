/*
 * Holds the search parameters shared by the search screens and the note query task. The integer
 * state, the source flag and the query text are kept in the app's shared preferences, while the
 * selected category and label are kept in static fields. getCategory and getLabel return null
 * unless the stored state is 3 or 4 respectively, so the state must be written along with the
 * object. getSearchContent returns the stored text only while the source flag is set, and the
 * empty string otherwise.
 */
package com.brilarix.notes.notebook.async.search;

import com.brilarix.notes.notebook.NoteApplication;
import com.brilarix.notes.notebook.models.databean.Category;
import com.brilarix.notes.notebook.models.databean.Label;
import com.brilarix.notes.notebook.models.databean.base.BaseCategory;

public class Search {
    public static void setCurrentSearchState(int state) {
        NoteApplication.getPrefs().edit().putInt("search_status", state).apply();
    }

    public static int getCurrentSearchState() {
        // Defaults to 0, the all-notes search, when no state has been stored.
        return NoteApplication.getPrefs().getInt("search_status", 0);
    }

    public static void setWhereSource() {
        NoteApplication.getPrefs().edit().putBoolean("search_where_source", true).apply();
    }

    public static boolean isWhereSource() {
        return NoteApplication.getPrefs().getBoolean("search_where_source", false);
    }

    public static void clearWhereSourceFlag() {
        // Removing the key instead of writing false lets isWhereSource fall back to its default of
        // false.
        NoteApplication.getPrefs().edit().remove("search_where_source").apply();
    }

    public static void saveSearchContent(String content) {
        NoteApplication.getPrefs().edit().putString("search_content", content).apply();
    }

    public static String getSearchContent() {
        String content = "";
        // Without the flag, text left over from an earlier search is ignored.
        if (Search.isWhereSource()) {
            content = NoteApplication.getPrefs().getString("search_content", "");
        }

        return content;
    }

    /**
     * Kept only in memory, unlike the preference-backed values, so it is lost when the process
     * ends.
     */
    public static Category category;

    // Only valid while searching by category (state 3)
    public static Category getCategory() {
        if (getCurrentSearchState() == 3) {
            return category;
        }

        return null;
    }

    public static Long getCategoryId() {
        BaseCategory category = getCategory();
        // Null both when no category was set and when the state is not 3.
        return category != null ? category.getId() : null;
    }

    public static void setCategory(Category category) {
        Search.category = category;
    }

    /**
     * Memory-only like category, and read through getLabel.
     */
    public static Label label;

    // Only valid while searching by label (state 4)
    public static Label getLabel() {
        if (getCurrentSearchState() == 4) {
            return label;
        }

        return null;
    }

    public static void setLabel(Label label) {
        Search.label = label;
    }
}
