/*
 * Finds hashtags in a note's text and computes a note's effective label list. retrieveTags counts
 * words starting with # across title and content, and getNoteLabels applies the note's pending
 * label additions and removals to its labels.
 */
package com.brilarix.notes.notebook.utils;

import com.brilarix.notes.notebook.models.databean.Label;
import com.brilarix.notes.notebook.models.databean.Note;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TagsHelper {


    public static HashMap<String, Integer> retrieveTags(Note note) {
        HashMap<String, Integer> tags = new HashMap<>();
        // Title and content are joined by a space and newlines turn into spaces, so words split
        // only on single spaces and punctuation stays in a tag: "#a x #a\n#b" gives {#a=2, #b=1},
        // while "#a," would count apart from "#a".
        String rawText = note.getTitle() + " " + note.getContent();
        rawText = rawText.replaceAll("\n", " ");
        rawText = rawText.trim();
        String[] textSplitted = rawText.split(" ");
        int tagCount;
        for (String currentTag : textSplitted) {
            if (currentTag.startsWith("#")) {
                tagCount = (tags.get(currentTag) == null) ? 0 : tags.get(currentTag);
                tags.put(currentTag, ++tagCount);
            }
        }
        return tags;
    }

    /**
     * Returns the note's labels with the pending additions and removals applied
     */
    public static List<Label> getNoteLabels(Note note) {
        List<Label> labels = new ArrayList<>();
        if (note == null) return labels;

        List<Label> noteLabels = note.getLabelsList();
        List<Label> addLabelTemp = note.getAddLabelTemp();
        List<Label> removeLabelTemp = note.getRemoveLabelTemp();
        // Additions are applied before removals, so a label that is both added and removed ends up
        // removed.
        noteLabels.addAll(addLabelTemp);
        int removeLabelTempSize = removeLabelTemp.size();
        for (int i = 0; i < removeLabelTempSize; i++) {
            Label label = removeLabelTemp.get(i);
            int noteLabelsSize = noteLabels.size();
            for (int j = 0; j < noteLabelsSize; j++) {
                Label noteLabel = noteLabels.get(j);
                // The break stops after the first match, so each removal entry deletes at most one
                // label with that id and the loop never runs past the shortened list.
                if (label.getId() == noteLabel.getId()) {
                    noteLabels.remove(j);
                    break;
                }
            }
        }
        return noteLabels;
    }

}
