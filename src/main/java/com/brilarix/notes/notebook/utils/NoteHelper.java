/*
 * Merges several notes into one and builds per-note statistics. mergeNotes walks the notes in
 * order and appends each one's text through appendContent, separated by a divider. It collects
 * attachments through addAttachments and labels through addNoteLabels, and keeps the lock state,
 * the first alarm and the first location. getNoteInfos gathers label names, word and character
 * counts from the CountFactory counter, attachment counts by MIME type, and formatted dates.
 */
package com.brilarix.notes.notebook.utils;

import com.brilarix.notes.notebook.NoteApplication;
import com.brilarix.notes.notebook.models.databean.Attachment;
import com.brilarix.notes.notebook.models.databean.Label;
import com.brilarix.notes.notebook.models.databean.Note;
import com.brilarix.notes.notebook.models.noteinfo.StatsSingleNote;
import com.brilarix.notes.notebook.utils.count.CountFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class NoteHelper {

    /**
     * selectedNotes must hold at least one note, since get(0) is read first. The title, archived
     * flag and category are taken from that first note only. With deeply set, attachments are
     * copied through StorageHelper instead of being shared.
     */
    public static Note mergeNotes(List<Note> selectedNotes, boolean deeply) {

        final ArrayList<Attachment> attachmentsList = new ArrayList<>();
        final ArrayList<Label> labels = new ArrayList<>();
        Note mergedNote = new Note();
        boolean mergedLock = false;
        boolean moveTitle = false;
        String mergedAlarm = null;
        String mergedRecurrenceRule = null;
        Double mergedLatitude = null;
        Double mergedLongitude = null;
        String mergedAddress = null;

        mergedNote.setTitle(selectedNotes.get(0).getTitle());
        mergedNote.setArchived(selectedNotes.get(0).isArchived());
        mergedNote.setCategory(selectedNotes.get(0).getCategory());

        final StringBuilder content = new StringBuilder();

        for (Note note : selectedNotes) {

            // moveTitle is false only for the first note, whose title already becomes the merged
            // title. Each later note has its title written into the body.
            appendContent(note, content, moveTitle);

            // Once any note is locked, the merged note stays locked.
            if (mergedLock || note.isLocked()) {
                mergedLock = true;
            } else {
                mergedLock = false;
            }

            final String alarm = note.getAlarm();
            if (!StringUtils.isEmpty(alarm)) {
                // Only the first non-empty alarm is kept, together with that same note's
                // recurrence rule. For example, notes with no alarm, alarm A and alarm B give A.
                if (mergedAlarm == null) {
                    mergedAlarm = alarm;
                    mergedRecurrenceRule = note.getRecurrenceRule();
                }
            }

            // defaultIfNull keeps the first non-null value seen. Latitude, longitude and address
            // are chosen independently of one another.
            mergedLatitude = ObjectUtils.defaultIfNull(mergedLatitude, note.getLatitude());
            mergedLongitude = ObjectUtils.defaultIfNull(mergedLongitude, note.getLongitude());
            mergedAddress = ObjectUtils.defaultIfNull(mergedAddress, note.getAddress());

            addAttachments(deeply, note, attachmentsList);
            addNoteLabels(note, labels);

            moveTitle = true;
        }
        // Every literal "*n*" marker is stripped from the joined text.
        mergedNote.setContent(content.toString().replaceAll(Pattern.quote("*n*"), ""));
        mergedNote.setLocked(mergedLock);
        mergedNote.setAlarm(mergedAlarm);
        mergedNote.setRecurrenceRule(mergedRecurrenceRule);
        mergedNote.setLatitude(mergedLatitude);
        mergedNote.setLongitude(mergedLongitude);
        mergedNote.setAddress(mergedAddress);
        mergedNote.setAttachmentsList(attachmentsList);
        // The same list instance is passed to both setters.
        mergedNote.setAddLabelTemp(labels);
        mergedNote.setSelectLabels(labels);

        return mergedNote;
    }

    /**
     * A divider is added only when text already exists and this note has a title or content, so
     * empty notes add none. Example: content "x", then a note titled "B" with content "y" and
     * moveTitle true gives "x", two line breaks, the dashes, two line breaks, "B", two line
     * breaks, "y".
     */
    public static StringBuilder appendContent(Note note, StringBuilder content, boolean moveTitle) {
        if (content.length() > 0) {
            if (!StringUtils.isEmpty(note.getTitle()) || !StringUtils.isEmpty(note.getContent())) {

                content.append(System.getProperty("line.separator"));
                content.append(System.getProperty("line.separator"));
                content.append("----------------------");
                content.append(System.getProperty("line.separator"));
                content.append(System.getProperty("line.separator"));
            }
        }
        if (moveTitle && !StringUtils.isEmpty(note.getTitle())) {
            content.append(note.getTitle());
        }
        if (!StringUtils.isEmpty(note.getTitle()) && !StringUtils.isEmpty(note.getContent())) {

            content.append(System.getProperty("line.separator"));
            content.append(System.getProperty("line.separator"));
        }
        if (!StringUtils.isEmpty(note.getContent())) {
            content.append(note.getContent());
        }
        return content;
    }

    public static void addAttachments(boolean deeply, Note note, ArrayList<Attachment> attachmentsList) {
        if (deeply) {
            List<Attachment> currentAttachments = note.getAttachmentsList();
            // A copy that comes back null is skipped, so the merged note can end up with fewer
            // attachments than its sources.
            for (Attachment attachment : currentAttachments) {
                Attachment copy = StorageHelper.createAttachmentFromAttachment(NoteApplication.getAppContext(), attachment);
                if (copy != null) {
                    attachmentsList.add(copy);
                }
            }
        } else {
            attachmentsList.addAll(note.getAttachmentsList());
        }

    }

    public static void addNoteLabels(Note note, List<Label> labels) {
        List<Label> currentLabels = note.getLabelsList();
        if (currentLabels != null) {
            // removeAll followed by addAll drops earlier equal labels and re-adds them at the end.
            // A label shared by several notes therefore appears once, in the position of its last
            // occurrence.
            labels.removeAll(currentLabels);
            labels.addAll(currentLabels);
        }
    }

    public static StatsSingleNote getNoteInfos(Note note) {
        StatsSingleNote singleNote = new StatsSingleNote();

        List<Label> labels = TagsHelper.getNoteLabels(note);
        StringBuilder labelsToken = new StringBuilder();
        for (Label label : labels) {
            // Each name is followed by ";", including the last, for example "work;home;".
            labelsToken.append(label.getName()).append(";");
        }
        singleNote.setTags(labelsToken.toString());

        int words = getWords(note);
        int chars = getChars(note);
        singleNote.setWords(words);
        singleNote.setChars(chars);

        String mimeType;
        int imagesCount = 0;
        int audioCount = 0;
        int sketchCount = 0;
        int videosCount = 0;
        int filesCount = 0;

        for (Attachment attachment : note.getAttachmentsList()) {
            mimeType = attachment.getMime_type();
            if ("image/jpeg".equals(mimeType)) {
                imagesCount++;
            } else if ("video/mp4".equals(mimeType)) {
                videosCount++;
            } else if ("audio/amr".equals(mimeType)) {
                audioCount++;
            } else if ("image/png".equals(mimeType)) {
                // PNG attachments are counted as sketches, while JPEG attachments count as images.
                sketchCount++;
            } else if ("file/*".equals(mimeType)) {
                filesCount++;
            }
        }
        singleNote.setImages(imagesCount);
        singleNote.setVideos(videosCount);
        singleNote.setAudioRecordings(audioCount);
        singleNote.setSketches(sketchCount);

        // The category is set only when the note has one.
        if (note.getCategory() != null) {
            singleNote.setCategory(note.getCategory());
        }
        singleNote.setLastUpdateTimeFormat(DateHelper.formatYearTime(note.getLastModification()));
        singleNote.setCreateTimeFormat(DateHelper.formatYearTime(note.getCreation()));

        return singleNote;
    }

    public static int getWords(Note note) {
        return CountFactory.getWordCounter().countWords(note);
    }

    public static int getChars(Note note) {
        return CountFactory.getWordCounter().countChars(note);
    }
}
