/*
 * Bus event pairing a list of labels with a LABEL_FLAG of NEW, DELETE, DELETE_REFRESH_MENU or
 * UPDATE. The flag has no getter, so subscribers read the public field.
 */
package com.brilarix.notes.notebook.async.bus;

import com.brilarix.notes.notebook.models.databean.Label;

import java.util.List;

public class UpdateLabelEvent {
    public LABEL_FLAG labelFlag;
    public List<Label> labels;

    public UpdateLabelEvent(LABEL_FLAG labelFlag, List<Label> labels) {
        this.labelFlag = labelFlag;
        this.labels = labels;
    }

    public enum LABEL_FLAG {
        NEW, DELETE, DELETE_REFRESH_MENU, UPDATE
    }

    public List<Label> getLabels() {
        return labels;
    }
}
