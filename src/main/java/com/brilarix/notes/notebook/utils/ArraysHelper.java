/*
 * Finds and removes attachments in a list by comparing their ids with equals, not object identity,
 * so another instance with the same id matches. A null target matches the first null element
 * instead.
 */
package com.brilarix.notes.notebook.utils;

import com.brilarix.notes.notebook.models.databean.Attachment;

import java.util.List;

public class ArraysHelper {
    /**
     * Returns the index of the first element whose id equals the target's, or -1 for a null list
     * or when nothing matches.
     */
    public static int attachmentIndexOf(List<Attachment> arr, Attachment targ) {
        if (arr == null) {
            return -1;
        }
        int size = arr.size();
        int i = 0;
        if (targ == null) {
            while (i < size) {
                if (arr.get(i) == null)
                    return i;
                i++;
            }
        } else {
            while (i < size) {
                if (targ.getId().equals(arr.get(i).getId()))
                    return i;
                i++;
            }
        }
        return -1;
    }

    /**
     * Removes only the first match, changing the given list in place, and returns that same list.
     * A null list returns null, and no match returns the list unchanged. Returning right after the
     * removal avoids walking indexes that have shifted.
     */
    public static List<Attachment> attachmentRemove(List<Attachment> arr, Attachment targ) {
        if (arr == null) {
            return null;
        }
        int size = arr.size();
        int i = 0;
        if (targ == null) {
            while (i < size) {
                if (arr.get(i) == null) {
                    arr.remove(i);
                    return arr;
                }
                i++;
            }
        } else {
            while (i < size) {
                if (targ.getId().equals(arr.get(i).getId())) {
                    arr.remove(i);
                    return arr;
                }
                i++;
            }
        }
        return arr;
    }
}
