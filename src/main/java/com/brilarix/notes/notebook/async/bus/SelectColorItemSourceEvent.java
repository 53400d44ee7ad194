/*
 * Bus event that reports a selected color item source together with the clicked list position, so
 * subscribers get both the item and its place.
 */
package com.brilarix.notes.notebook.async.bus;

import com.brilarix.notes.notebook.models.databean.ColorItemSource;

public class SelectColorItemSourceEvent {
    public ColorItemSource colorItemSource;

    /**
     * Stored exactly as the poster passed it; no range check is done here.
     */
    public int clickPosition;

    public SelectColorItemSourceEvent(ColorItemSource colorItemSource, int clickPosition) {
        this.colorItemSource = colorItemSource;
        this.clickPosition = clickPosition;
    }

    public ColorItemSource getColorItemSource() {
        return colorItemSource;
    }

    public int getClickPosition() {
        return clickPosition;
    }
}
