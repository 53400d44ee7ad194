/*
 * Pairs a tag's text with its count in public fields; only the text has a getter, and the
 * no-argument constructor leaves both null.
 */
package com.brilarix.notes.notebook.models.databean.base;

/**
 * A hashtag found in note text, with the number of notes carrying it.
 */
public class BaseTag {
    public String text;
    public Integer count;

    public BaseTag() {
    }

    public BaseTag(String text, Integer count) {
        this.text = text;
        this.count = count;
    }

    public String getText() {
        return text;
    }
}
