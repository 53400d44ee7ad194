/*
 * Bus event handing a list of labels to subscribers, stored by reference without copying.
 */
package com.brilarix.notes.notebook.async.bus;

import com.brilarix.notes.notebook.models.databean.Label;

import java.util.List;

public class LabelEvent {
    public List<Label> labels;

    public LabelEvent(List<Label> labels) {
        this.labels = labels;
    }

    public List<Label> getLabels() {
        return labels;
    }

}
