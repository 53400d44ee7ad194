/*
 * Works out label changes for notes and writes them into note text. addOrRemoveLabelToNote and
 * mergeLabels compare labels by id to find what a new selection adds and removes. updateLabels
 * feeds that result to noteUpdateLabels, which edits a copied note's title and content, and stores
 * the lists as the copy's temporary add and remove labels. The restore helpers match labels by
 * name instead, and getPreselectedTagsArray turns a note's effective labels into positions in a
 * caller's label list.
 */
package com.brilarix.notes.notebook.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Pair;

import com.brilarix.notes.notebook.R;
import com.brilarix.notes.notebook.database.DbHelper;
import com.brilarix.notes.notebook.models.databean.Label;
import com.brilarix.notes.notebook.models.databean.Note;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class LabelsHelper {
    public static List<Label> getLabels() {
        return DbHelper.getInstance().getLabels();
    }

    public static Pair<List<Label>, List<Label>> addOrRemoveLabelToNote(Note note, List<Label> labels, boolean isNewNote) {
        List<Label> activeLabels;
        // For an existing note, the effective labels are its stored list plus its pending
        // additions minus its pending removals; a new note uses its list as is.
        if (isNewNote)
            activeLabels = note.getLabelsList();
        else
            activeLabels = mergeLabels(
                    note.getLabelsList(),
                    Pair.create(note.getAddLabelTemp(), note.getRemoveLabelTemp()));
        // Returns the selected labels not yet effective and the effective labels not selected,
        // matched by id. E.g. effective {1,2} and selected {2,3} give add {3} and remove {1}.
        List<Label> labelsAdd = new ArrayList<>(labels);
        List<Label> labelsRemove = new ArrayList<>();
        int labelRemovePosition, activeLabelsSize = activeLabels.size();
        boolean isNoteLabel;
        for (int i = 0; i < activeLabelsSize; i++) {
            Label noteLabel = activeLabels.get(i);
            labelRemovePosition = -1;

            isNoteLabel = false;
            for (int j = 0; j < labelsAdd.size(); j++) {//笔记已有的标签从待添加列表中移除
                Label viewModelLabel = labelsAdd.get(j);
                if (noteLabel.getId() == viewModelLabel.getId()) {
                    isNoteLabel = true;
                    labelRemovePosition = j;
                    break;
                }
            }

            if (!isNoteLabel) {
                labelsRemove.add(noteLabel);
            }

            // Taking the match out of labelsAdd leaves only new labels there. An id repeated in
            // activeLabels finds no match the second time and lands in labelsRemove.
            if (labelRemovePosition != -1) {
                labelsAdd.remove(labelRemovePosition);
            }
        }
        return Pair.create(labelsAdd, labelsRemove);
    }

    public static Pair<List<Label>, List<Label>> addOrRemoveLabelToRestore(List<Label> dbLabelList, List<Label> labelsAdd, List<Label> labelRemove) {
        // Neither input is changed. The first result is dbLabelList without names found in
        // labelRemove; the second is labelsAdd without names found in dbLabelList.
        // TextUtils.equals makes two null names match.
        List<Label> mergeFileLabelToDbLabelAndTemp = new ArrayList<>(dbLabelList);
        int labelsRemoveSize = labelRemove.size();
        Iterator<Label> dbIterator = mergeFileLabelToDbLabelAndTemp.iterator();
        while (dbIterator.hasNext()) {//删除dbLabelList中与labelRemove重复的标签
            Label dbLabel = dbIterator.next();
            for (int i = 0; i < labelsRemoveSize; i++) {
                Label fileLabel = labelRemove.get(i);
                if (TextUtils.equals(dbLabel.getName(), fileLabel.getName())) {
                    dbIterator.remove();
                    break;
                }
            }
        }

        List<Label> mergeDbLabelToFileLabelAndTemp = new ArrayList<>(labelsAdd);
        // Checks against the full dbLabelList, not the filtered copy above, so a name dropped from
        // the first result still drops out of the second.
        int dbLabelListSize = dbLabelList.size();
        Iterator<Label> fileIterator = mergeDbLabelToFileLabelAndTemp.iterator();
        while (fileIterator.hasNext()) {
            Label fileLabel = fileIterator.next();
            // 删除labelsAdd中与dbLabelList重复的标签
            for (int j = 0; j < dbLabelListSize; j++) {
                Label dbLabel = dbLabelList.get(j);
                if (TextUtils.equals(fileLabel.getName(), dbLabel.getName())) {
                    fileIterator.remove();
                    break;
                }
            }
        }

        return Pair.create(mergeFileLabelToDbLabelAndTemp, mergeDbLabelToFileLabelAndTemp);
    }

    public static List<Label> addNoteLabelByRestore(List<Label> dbLabelList, List<Label> labelRemove) {
        // Unlike the method above, this edits dbLabelList in place and returns that same list, so
        // the caller's list must support removal.
        Iterator<Label> iterator = dbLabelList.iterator();
        while (iterator.hasNext()) {
            Label dbLabel = iterator.next();

            for (int i = 0; i < labelRemove.size(); i++) {
                Label fileLabel = labelRemove.get(i);
                if (TextUtils.equals(dbLabel.getName(), fileLabel.getName())) {
                    //删除dbLabelList中与labelRemove重复的标签
                    iterator.remove();
                    break;
                }
            }
        }
        return dbLabelList;
    }

    public static List<Integer> getPreselectedTagsArray(List<Note> noteList, List<Label> labels) {
        // Indices from each note are appended in turn, so a label used by several notes appears
        // once per note.
        List<Integer> mainList = new ArrayList<>();
        for (Note note : noteList) {
            mainList.addAll(getPreselectedTagsArray(note, labels));
        }
        return mainList;
    }

    public static List<Integer> getPreselectedTagsArray(Note item, List<Label> labels) {
        List<Integer> preselectedLabels = new ArrayList<>();
        // A label whose id has no match in labels contributes nothing; a match adds the index that
        // indexOf reports for the matching element.
        List<Label> noteLabels = mergeLabels(item.getLabelsList(), Pair.create(item.getAddLabelTemp(), item.getRemoveLabelTemp()));
        for (Label noteLabel : noteLabels) {
            for (Label label : labels) {
                if (label.getId() == noteLabel.getId()) {
                    preselectedLabels.add(labels.indexOf(label));
                    break;
                }
            }
        }
        return preselectedLabels;
    }

    public static Note updateLabels(Note note, List<Label> labels, boolean isNewNote) {
        // A null note or labels returns the argument itself. Otherwise the diff is computed from
        // the original note but applied to the copy, and the copy's temporary lists are replaced
        // by this diff rather than added to.
        if (note == null || labels == null) return note;
        Note noteNew = new Note(note);
        Pair<List<Label>, List<Label>> labelAddAndRemove = LabelsHelper.addOrRemoveLabelToNote(note, labels, isNewNote);
        List<Label> labelsAdd = labelAddAndRemove.first;
        List<Label> labelsRemove = labelAddAndRemove.second;
        noteUpdateLabels(noteNew, labelAddAndRemove);
        noteNew.setAddLabelTemp(labelsAdd);
        noteNew.setRemoveLabelTemp(labelsRemove);
        return noteNew;
    }

    public static Note noteUpdateLabels(Note note, Pair<List<Label>, List<Label>> labelAddAndRemove) {
        List<Label> labelsAdd = labelAddAndRemove.first;
        List<Label> labelsRemove = labelAddAndRemove.second;
        String title = note.getTitle();
        String content = note.getContent();
        StringBuilder contentBuilder = new StringBuilder(content);
        // Every literal occurrence of each removed name is deleted from title and content,
        // wherever it appears, and both are trimmed after each removal.
        for (int i = 0; i < labelsRemove.size(); i++) {
            title = title.replaceAll(Pattern.quote(labelsRemove.get(i).getName()), "").trim();
            content = contentBuilder.toString().replaceAll(Pattern.quote(labelsRemove.get(i).getName()), "").trim();
            contentBuilder = new StringBuilder(content);
        }
        // Content is treated as segments joined by *n*, and added names go on new lines at the end
        // of the last segment: a*n*b with X added becomes a*n*b\nX*n*. split drops trailing empty
        // segments, so content already ending in *n* still ends with exactly one.
        List<String> contentList = Arrays.asList(contentBuilder.toString().split(Pattern.quote("*n*")));
        StringBuilder lastContentEnd = new StringBuilder();
        if (!contentList.isEmpty())
            lastContentEnd.append(contentList.get(contentList.size() - 1));
        for (int i = 0; i < labelsAdd.size(); i++) {
            lastContentEnd.append("\n");
            lastContentEnd.append(labelsAdd.get(i).getName());
        }
        note.setTitle(title);
        StringBuilder builder = new StringBuilder();

        for (int j = 0; j < contentList.size() - 1; j++) {
            builder.append(contentList.get(j)).append("*n*");
        }
        builder.append(lastContentEnd).append("*n*");
        note.setContent(builder.toString());
        return note;
    }

    public static List<Label> mergeLabels(List<Label> labels, Pair<List<Label>, List<Label>> labelsAddAndRemove) {
        // Pending additions are appended without removing duplicates, then each pending removal
        // deletes only the first label with its id. E.g. {1,2} plus {3} minus {1} gives {2,3}.
        // Null add or remove lists are skipped.
        List<Label> labelsMerged = new ArrayList<>(labels);
        List<Label> labelsAdd = labelsAddAndRemove.first;
        if (labelsAdd != null) {
            labelsMerged.addAll(labelsAdd);
        }

        List<Label> labelsRemove = labelsAddAndRemove.second;
        if (labelsRemove != null && !labelsRemove.isEmpty()) {
            int size = labelsRemove.size();
            for (int i = 0; i < size; i++) {
                Label labelRemove = labelsRemove.get(i);
                for (int j = 0; j < labelsMerged.size(); j++) {
                    if (labelRemove.getId() == labelsMerged.get(j).getId()) {
                        labelsMerged.remove(j);
                        break;
                    }
                }
            }
        }
        return labelsMerged;
    }

    public static void dialogDeleteLabel(Activity activity, Label label, DialogUtil.SystemDialogClick click) {
        // The confirmation text is added only when the label has active notes. With no negative or
        // day/night text, only the Delete button shows, and it reports through
        // click.neutralButton.
        String content = "'" + label.getName() + "'" + (label.getNoteActiveCount() > 0 ? (" " + activity.getString(R.string.delete_label_confirmation)) : "");
        DialogUtil.systemCustomDialog(activity,activity.getString(R.string.dialog_delete),
                content, activity.getString(R.string.delete), null, null, click);
    }
}
