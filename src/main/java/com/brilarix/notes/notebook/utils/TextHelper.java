/*
 * Builds the short preview of a note's content: strips *n* markers, cuts to 300 characters with an
 * ellipsis, blanks locked notes and renders checklist marks as symbols through HTML.
 */
package com.brilarix.notes.notebook.utils;

import android.text.Html;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;

import com.brilarix.notes.notebook.models.databean.Note;

import java.util.regex.Pattern;

public class TextHelper {


    public static Spanned parseNoteContent(Note note) {
        String contentTrim = note.getContent().replaceAll(Pattern.quote("*n*"), "").trim();
        contentTrim = TextHelper.limit(contentTrim, 300, false, true);

        contentTrim = note.isLocked() ? "" : contentTrim;

        // For checklists, "[x] " and "[ ] " become check and empty square entities parsed by
        // Html.fromHtml; other notes keep the text as a plain span, so markup in it is not
        // interpreted.
        return note.isChecklist() && !TextUtils.isEmpty(contentTrim)
                ? Html.fromHtml(contentTrim.replace("[x] ", "&#x2713; ").replace("[ ] ", "&EmptySmallSquare; "))
                : new SpannedString(contentTrim);
    }


    /**
     * Cuts at defaultLimit characters, or, when newlines is true, at the first line separator if
     * it comes earlier; text no longer than the limit comes back unchanged. Example: 350
     * characters, limit 300, ellipsize on gives the first 300 plus "...", 303 in all.
     */
    public static String limit(String text, int defaultLimit, boolean newlines, boolean ellipsize) {
        boolean cutted;

        StringBuilder builder = new StringBuilder(text);

        // Cut at new lines
        int newlineIndex = builder.indexOf(System.getProperty("line.separator"));
        if (newlines && newlineIndex != -1 && newlineIndex < defaultLimit)
            defaultLimit = newlineIndex;
        else if (defaultLimit >= builder.length())
            defaultLimit = -1;

        cutted = (defaultLimit != -1);
        if (cutted) {
            builder.setLength(defaultLimit);

            // Add ellipsize
            if (ellipsize) builder.append("...");
        }

        return builder.toString();

    }
}
