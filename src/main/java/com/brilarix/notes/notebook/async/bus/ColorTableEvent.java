/*
 * Bus event carrying a list of ColorTable entries to subscribers, stored by reference exactly as
 * given.
 */
package com.brilarix.notes.notebook.async.bus;

import com.brilarix.notes.notebook.models.databean.ColorTable;

import java.util.List;

public class ColorTableEvent {
    public List<ColorTable> colorTables;

    public ColorTableEvent(List<ColorTable> colorTables) {
        this.colorTables = colorTables;
    }

    public List<ColorTable> getColorTables() {
        return colorTables;
    }

}
