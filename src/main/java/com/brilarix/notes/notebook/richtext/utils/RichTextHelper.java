/*
 * Saves and restores the layout of a rich-text editor as a small XML file named after the note id
 * in the app's files directory. exportRichXml walks the editor's LinearLayout and writes one item
 * element per child view. Text and checklist views record the index of their text within the note
 * content split on "*n*", and other views record the id of the Attachment held in their tag.
 * bindRichXml reads that file back into RichTextXml entries in the same order, and hasCheckList
 * reports whether any checklist row is present. A note that was never exported has no file, and
 * binding it yields an empty list.
 */
package com.brilarix.notes.notebook.richtext.utils;

import android.util.Xml;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.brilarix.notes.notebook.NoteApplication;
import com.brilarix.notes.notebook.checklistview.models.CheckListView;
import com.brilarix.notes.notebook.models.databean.Attachment;
import com.brilarix.notes.notebook.richtext.RichTextEdit;
import com.brilarix.notes.notebook.richtext.databean.RichTextXml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class RichTextHelper {

    public static File exportRichXml(long noteId, String content, RichTextEdit richTextEdit) {
        // The file name is <noteId>.xml, which is the same name bindRichXml reads. The backup also
        // copies it as a plain file of the files directory.
        File xmlFile = new File(NoteApplication.getAppContext().getFilesDir(), noteId + ".xml");
        // The content is expected to hold the same segments the editor shows, joined by "*n*", so
        // each view's text can be found by exact match.
        List<String> texts = Arrays.asList(content.split(Pattern.quote("*n*")));
        try (FileOutputStream output = new FileOutputStream(xmlFile)) {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(output, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, "root");
            // The editor's first child is taken to be the LinearLayout that holds the text,
            // checklist and attachment views in display order.
            LinearLayout linearLayout = (LinearLayout) richTextEdit.getChildAt(0);
            int count = linearLayout.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = linearLayout.getChildAt(i);
                serializer.startTag(null, "item");
                if (child instanceof EditText) {
                    serializer.attribute(null, "type", "edit_text");
                    String editString = ((EditText) child).getText().toString();
                    // A lone text view always maps to segment 0. Otherwise the first equal segment
                    // is used: content "a*n*b" with views "a", image, "b" gives ids 0 and 1. Two
                    // views with identical text get the same id, and text that is not found gives
                    // -1.
                    int groupId = count == 1 ? 0 : texts.indexOf(editString);
                    serializer.attribute(null, "attribute_group_id", String.valueOf(groupId));
                } else if (child instanceof CheckListView) {
                    serializer.attribute(null, "type", "check_list");
                    String checkListString = ((CheckListView) child).getText();
                    // Uses the same lookup as text views, but without the single-child shortcut.
                    int groupId = texts.indexOf(checkListString);
                    serializer.attribute(null, "attribute_group_id", String.valueOf(groupId));
                } else {
                    Attachment attachment = (Attachment) child.getTag();
                    // A view without an Attachment tag still produces an item element, only with
                    // no type attribute.
                    if (attachment != null) {
                        serializer.attribute(null, "type", "attachment");
                        serializer.attribute(null, "attribute_attachment_id", String.valueOf(attachment.getId()));
                    }
                }
                serializer.endTag(null, "item");
            }
            serializer.endTag(null, "root");
            serializer.endDocument();
        } catch (IOException e) {
        }
        return xmlFile;
    }

    public static List<RichTextXml> bindRichXml(long noteId) {
        List<RichTextXml> richTextXmls = new ArrayList<>();
        File xmlFile = new File(NoteApplication.getAppContext().getFilesDir(), noteId + ".xml");
        // With no saved layout the list is empty, and ParseRichXmlTask then builds no items.
        if (!xmlFile.exists()) return richTextXmls;
        try (FileInputStream input = new FileInputStream(xmlFile)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(input, "UTF-8");
            int event = parser.getEventType();
            // Holds the entry opened by the latest item start tag until its end tag adds it, so
            // entries come out in file order.
            RichTextXml richTextXml = null;
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        if ("item".equalsIgnoreCase(parser.getName())) {
                            richTextXml = new RichTextXml();
                            String type = parser.getAttributeValue(null, "type");
                            if ("edit_text".equalsIgnoreCase(type)) {
                                richTextXml.setType(RichTextXml.rich_type.type_edit);
                                String value = parser.getAttributeValue(null, "attribute_group_id");
                                // A missing or non-numeric value makes parseInt throw
                                // NumberFormatException, which propagates because only IO and
                                // parser errors are caught.
                                richTextXml.setGroupId(Integer.parseInt(value));
                            } else if ("attachment".equalsIgnoreCase(type)) {
                                richTextXml.setType(RichTextXml.rich_type.type_attachment);
                                String value = parser.getAttributeValue(null, "attribute_attachment_id");
                                richTextXml.setAttachmentId(Long.parseLong(value));
                            } else if ("check_list".equalsIgnoreCase(type)) {
                                richTextXml.setType(RichTextXml.rich_type.type_checklist);
                                String value = parser.getAttributeValue(null, "attribute_group_id");
                                richTextXml.setGroupId(Integer.parseInt(value));
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("item".equalsIgnoreCase(parser.getName())) {
                            // The entry is added even when its type matched none of the three
                            // known values, in which case its type stays null.
                            richTextXmls.add(richTextXml);
                        }
                        break;
                }

                event = parser.next();
            }

        } catch (IOException | XmlPullParserException e) {

        }

        return richTextXmls;
    }

    /**
     * Returns true at the first CheckListView among the direct children of the layout; views
     * nested deeper are not examined.
     */
    public static boolean hasCheckList(RichTextEdit richTextEdit){
        LinearLayout linearLayout = (LinearLayout) richTextEdit.getChildAt(0);
        int count = linearLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = linearLayout.getChildAt(i);
            if (child instanceof CheckListView){
                return true;
            }
        }
        return false;
    }
}
