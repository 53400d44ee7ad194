/*
 * Applies a tapped color item to a note in the background and reports the item's stored source
 * through the event bus. doInBackground makes sure the item is downloaded and rewrites the note
 * only when its current item differs. It then reads the source from the database, and
 * onPostExecute posts it with the tapped position.
 */
package com.brilarix.notes.notebook.async.color;

import android.os.AsyncTask;

import com.brilarix.notes.notebook.async.bus.SelectColorItemSourceEvent;
import com.brilarix.notes.notebook.database.DbHelper;
import com.brilarix.notes.notebook.models.databean.ColorItem;
import com.brilarix.notes.notebook.models.databean.ColorItemSource;
import com.brilarix.notes.notebook.models.databean.ColorTable;
import com.brilarix.notes.notebook.models.databean.Note;
import com.brilarix.notes.notebook.utils.ColorHelper;

import de.greenrobot.event.EventBus;

public class ColorItemCheckTask extends AsyncTask<Void, Void, ColorItemSource> {

    public Note note;

    public ColorTable colorTable;

    public ColorItem colorItem;

    public int clickPosition;

    /**
     * clickPosition is only carried into the posted event, so the receiver knows which entry was
     * tapped.
     */
    public ColorItemCheckTask(Note note, ColorTable colorTable, ColorItem colorItem, int clickPosition) {
        this.note = note;
        this.colorTable = colorTable;
        this.colorItem = colorItem;
        this.clickPosition = clickPosition;
    }

    @Override
    public ColorItemSource doInBackground(Void... voids) {
        // Missing input yields a null source, which onPostExecute still posts along with the
        // position.
        if (note == null || colorTable == null || colorItem == null) {
            return null;
        }
        if (!colorItem.isDownloaded()) {
            ColorItemSource colorItemSource = ColorHelper.downloadColorItemSource(colorItem);
            if (colorItemSource == null) {
                return null;
            }
        }
        // Items are compared by id, so re-tapping the note's current color skips the database
        // update.
        if (note.getColorItem() == null || note.getColorItem().getItemId() != colorItem.getItemId()) {
            note.setTabId(colorTable.getTabId());
            note.setColorItem(colorItem);
            ColorItemSource colorItemSource = DbHelper.getInstance().getColorItemSource(colorItem.getItemId());
            note.setColorItemSource(colorItemSource);
            DbHelper.getInstance().updateNote(note, true);
        }
        return DbHelper.getInstance().getColorItemSource(colorItem.getItemId());
    }

    @Override
    public void onPostExecute(ColorItemSource colorItemSource) {
        super.onPostExecute(colorItemSource);
        EventBus.getDefault().post(new SelectColorItemSourceEvent(colorItemSource, clickPosition));
    }
}
