/*
 * Holds one entry of a note's rich-text layout file: its kind, plus either the id of the
 * attachment it shows or the group id that picks a segment of the note's text. RichTextHelper
 * fills these while parsing, and ParseRichXmlTask turns them into display items.
 */
package com.brilarix.notes.notebook.richtext.databean;

public class RichTextXml {
    public rich_type type;
    /**
     * Set only for type_attachment entries, so it stays 0 for the other kinds.
     */
    public long attachmentId;
    /**
     * Index into the note content split on "*n*"; it is -1 when the text could not be matched at
     * export.
     */
    public int groupId;
    public enum rich_type{
        type_edit, type_attachment, type_checklist;
    }

    public RichTextXml() {
    }

    public rich_type getType() {
        return type;
    }

    public void setType(rich_type type) {
        this.type = type;
    }

    public long getAttachmentId() {
        return attachmentId;
    }

    public void setAttachmentId(long attachmentId) {
        this.attachmentId = attachmentId;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    @Override
    public String toString() {
        return "RichTextItem{" +
                "type=" + type +
                ", attachmentId=" + attachmentId +
                ", groupId=" + groupId +
                '}';
    }
}
