/*
 * Carries the rich-text items rebuilt by ParseRichXmlTask over the EventBus to a subscriber,
 * holding the list as given, in layout-file order.
 */
package com.brilarix.notes.notebook.richtext.event;

import com.brilarix.notes.notebook.richtext.databean.RichTextItem;

import java.util.List;

public class RichXmlEvent {
    public List<RichTextItem> richTextItems;

    public RichXmlEvent(List<RichTextItem> richTextItems) {
        this.richTextItems = richTextItems;
    }

    public List<RichTextItem> getRichTextItems() {
        return richTextItems;
    }
}
