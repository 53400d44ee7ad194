/*
 * Holds one rebuilt child as public fields with plain getters and setters: its
 * RichTextXml.rich_type, plus the text or the Attachment. Nothing ties the filled field to the
 * type, so a field stays null unless it is set.
 */
package com.brilarix.notes.notebook.richtext.databean;

import com.brilarix.notes.notebook.models.databean.Attachment;

/**
 * One editor child rebuilt from a RichTextXml entry: the text of an edit or checklist, or the
 * attachment it points at.
 */
public class RichTextItem {
    public RichTextXml.rich_type type;
    public String editText;
    public Attachment attachment;

    public RichTextXml.rich_type getType() {
        return type;
    }

    public void setType(RichTextXml.rich_type type) {
        this.type = type;
    }

    public String getEditText() {
        return editText;
    }

    public void setEditText(String editText) {
        this.editText = editText;
    }

    public Attachment getAttachment() {
        return attachment;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }
}
