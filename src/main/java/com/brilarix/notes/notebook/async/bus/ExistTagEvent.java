/*
 * Bus event answering a tag lookup with the tag name and whether it exists; getTagName turns a
 * null name into an empty string.
 */
package com.brilarix.notes.notebook.async.bus;

/**
 * Response of searching for a note tag
 */
public class ExistTagEvent {

    public final boolean mExist;
    public final String mTagName;

    public ExistTagEvent(String tag, boolean exist) {
        mTagName = tag;
        mExist = exist;
    }

    public boolean isExist() {
        return mExist;
    }

    public String getTagName() {
        return mTagName == null ? "" : mTagName;
    }
}
