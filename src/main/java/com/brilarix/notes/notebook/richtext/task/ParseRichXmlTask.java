/*
 * Rebuilds a note's rich-text layout off the main thread. It reads the layout entries saved for
 * the note's id and splits the note's content on the literal "*n*" marker. For each entry it
 * builds an item that holds either a text segment picked by group id or the attachment loaded by
 * id. The finished list is posted on the EventBus as a RichXmlEvent.
 */
package com.brilarix.notes.notebook.richtext.task;

import android.os.AsyncTask;

import com.brilarix.notes.notebook.database.DbHelper;
import com.brilarix.notes.notebook.models.databean.Attachment;
import com.brilarix.notes.notebook.models.databean.Note;
import com.brilarix.notes.notebook.richtext.databean.RichTextItem;
import com.brilarix.notes.notebook.richtext.databean.RichTextXml;
import com.brilarix.notes.notebook.richtext.event.RichXmlEvent;
import com.brilarix.notes.notebook.richtext.utils.RichTextHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class ParseRichXmlTask extends AsyncTask<Note, Void, List<RichTextItem>> {
    @Override
    public List<RichTextItem> doInBackground(Note... notes) {
        // Only the first note passed to execute is used; with no layout file this list is empty,
        // and so is the result.
        List<RichTextXml> richTextXmls = RichTextHelper.bindRichXml(notes[0].get_id());
        List<RichTextItem> richTextItems = new ArrayList<>();
        // Segments are addressed by position, so group id 2 on content "a*n*b*n*c" picks "c";
        // Pattern.quote makes the asterisks literal instead of regex operators.
        List<String> texts = Arrays.asList(notes[0].getContent().split(Pattern.quote("*n*")));
        for (RichTextXml xml : richTextXmls){
            RichTextItem item = new RichTextItem();
            item.setType(xml.getType());
            if (xml.getType() == RichTextXml.rich_type.type_edit){
                String editText = "";
                // A group id of -1 means the text was not found at export, so the editor gets an
                // empty string.
                if (xml.getGroupId() != -1 && texts.size() != 0){
                    editText = getGroupIdText(texts, xml.getGroupId());
                }
                item.setEditText(editText);
            }else if (xml.getType() == RichTextXml.rich_type.type_attachment){
                // Looks the attachment up by its id and uses the first row returned.
                String where = " WHERE attachment_id = " + xml.getAttachmentId();
                List<Attachment> list = DbHelper.getInstance().getAttachments(where);
                // An attachment no longer stored is left out of the rebuilt items.
                if (list.isEmpty()) continue;
                item.setAttachment(list.get(0));
            }else if(xml.getType() == RichTextXml.rich_type.type_checklist){
                String editText ="";
                // Checklist entries skip the empty-list check, and out-of-range ids still give ""
                // through getGroupIdText.
                if (xml.getGroupId() != -1 ){
                    editText = getGroupIdText(texts, xml.getGroupId());
                }
                item.setEditText(editText);
            }
            richTextItems.add(item);
        }

        return richTextItems;
    }

    /**
     * Returns "" instead of throwing when the id is past the last segment, e.g. id 3 with three
     * segments; callers filter out -1 before calling.
     */
    public static String getGroupIdText(List<String> texts,int groupId){
        if (groupId >= texts.size()) return "";
        return texts.get(groupId);
    }

    @Override
    public void onPostExecute(List<RichTextItem> richTextItems) {
        super.onPostExecute(richTextItems);
        // Runs on the main thread once the background work finishes, handing the whole list to
        // RichXmlEvent subscribers in one event.
        EventBus.getDefault().post(new RichXmlEvent(richTextItems));
    }
}
