/*
 * Extends the stored note fields of BaseNote with its category, colour theme, attachments and
 * labels. A note moves in three ways: through the copy constructor, through a Parcel and as backup
 * JSON through Gson. The editor can keep a copy made before editing and call isChanged against it
 * to decide whether there is anything to save. The Parcel constructor and writeToParcel must agree
 * field for field and in order. JSON keeps only the non-transient fields and maps Uri values
 * through URI_ADAPTER.
 */
package com.brilarix.notes.notebook.models.databean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.brilarix.notes.notebook.models.databean.base.BaseNote;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * A note with its category, colour theme, attachments and labels. The transient fields are the
 * editor's working state: they travel in a Parcel but not in the backup JSON.
 */
public class Note extends BaseNote implements Parcelable {
    public Category category;
    public long tabId;
    public ColorItem colorItem;
    public ColorItemSource colorItemSource;
    /**
     * Both lists start empty, so a new note never has null here, but a Parcel can bring back null
     * when null was written.
     */
    public List<Attachment> attachmentsList = new ArrayList<>();
    public List<Label> labelsList = new ArrayList<>();

    /** The attachments as stored before editing; those missing from attachmentsList are deleted on save. */
    public transient List<Attachment> attachmentsListOld = new ArrayList<>();
    public transient List<Label> addLabelTemp = new ArrayList<>();
    public transient List<Label> removeLabelTemp = new ArrayList<>();
    /** The labels picked in TagActivity; null when none were picked. */
    public transient List<Label> selectLabels;
    public transient boolean newNote;

    /** Attachment uris are written as their string form. */
    private static final TypeAdapter<Uri> URI_ADAPTER = new TypeAdapter<Uri>() {
        @Override
        public void write(JsonWriter out, Uri uri) throws IOException {
            // The wrapping nullSafe writes a null uri as JSON null and reads JSON null back as
            // null, so this method and read only see real values.
            out.value(uri.toString());
        }

        @Override
        public Uri read(JsonReader in) throws IOException {
            return Uri.parse(in.nextString());
        }
    }.nullSafe();

    public Note() {
    }

    /**
     * A copy with its own lists, so editing one copy leaves the other as it was.
     */
    public Note(Note note) {
        // The category and the two colour objects are shared with the source, not copied. The
        // lists are new, but they hold the same Attachment and Label objects, so changing an
        // element still shows in both copies.
        creation = note.creation;
        lastModification = note.lastModification;
        title = note.title;
        content = note.content;
        archived = note.archived;
        trashed = note.trashed;
        alarm = note.alarm;
        reminderFired = note.reminderFired;
        recurrenceRule = note.recurrenceRule;
        latitude = note.latitude;
        longitude = note.longitude;
        address = note.address;
        locked = note.locked;
        checklist = note.checklist;
        category = note.category;
        tabId = note.tabId;
        colorItem = note.colorItem;
        colorItemSource = note.colorItemSource;
        attachmentsList = new ArrayList<>(note.attachmentsList);
        labelsList = new ArrayList<>(note.labelsList);
        attachmentsListOld = new ArrayList<>(note.attachmentsListOld);
        addLabelTemp = new ArrayList<>(note.addLabelTemp);
        removeLabelTemp = new ArrayList<>(note.removeLabelTemp);
        // A null selection stays null instead of becoming an empty list.
        selectLabels = note.selectLabels == null ? null : new ArrayList<>(note.selectLabels);
        newNote = note.newNote;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public Note(Parcel in) {
        creation = (Long) in.readValue(Long.class.getClassLoader());
        lastModification = (Long) in.readValue(Long.class.getClassLoader());
        title = in.readString();
        content = in.readString();
        archived = in.readInt() == 1;
        trashed = in.readInt() == 1;
        alarm = in.readString();
        reminderFired = in.readInt() == 1;
        recurrenceRule = in.readString();
        latitude = (Double) in.readValue(Double.class.getClassLoader());
        longitude = (Double) in.readValue(Double.class.getClassLoader());
        address = in.readString();
        locked = in.readInt() == 1;
        checklist = in.readInt() == 1;
        // Nested parcelables need their class loader to be rebuilt, and a null written by
        // writeParcelable comes back as null.
        category = in.readParcelable(Category.class.getClassLoader());
        tabId = in.readLong();
        colorItem = in.readParcelable(ColorItem.class.getClassLoader());
        colorItemSource = in.readParcelable(ColorItemSource.class.getClassLoader());
        // Each list was written with writeTypedList, so it is rebuilt with the matching CREATOR;
        // selectLabels written as null comes back as null.
        attachmentsList = in.createTypedArrayList(Attachment.CREATOR);
        labelsList = in.createTypedArrayList(Label.CREATOR);
        attachmentsListOld = in.createTypedArrayList(Attachment.CREATOR);
        addLabelTemp = in.createTypedArrayList(Label.CREATOR);
        removeLabelTemp = in.createTypedArrayList(Label.CREATOR);
        selectLabels = in.createTypedArrayList(Label.CREATOR);
        newNote = in.readInt() == 1;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public long getTabId() {
        return tabId;
    }

    public void setTabId(long tabId) {
        this.tabId = tabId;
    }

    public ColorItem getColorItem() {
        return colorItem;
    }

    public void setColorItem(ColorItem colorItem) {
        this.colorItem = colorItem;
    }

    /**
     * 0 when the note has no colour item, as DbHelper stores it.
     */
    public long getColorItemId() {
        return colorItem != null ? colorItem.getItemId() : 0;
    }

    public ColorItemSource getColorItemSource() {
        return colorItemSource;
    }

    public void setColorItemSource(ColorItemSource colorItemSource) {
        this.colorItemSource = colorItemSource;
    }

    public List<Attachment> getAttachmentsList() {
        return attachmentsList;
    }

    public void setAttachmentsList(List<Attachment> attachmentsList) {
        this.attachmentsList = attachmentsList;
    }

    public void addAttachment(Attachment attachment) {
        attachmentsList.add(attachment);
    }

    public void removeAttachment(Attachment attachment) {
        attachmentsList.remove(attachment);
    }

    public List<Attachment> getAttachmentsListOld() {
        return attachmentsListOld;
    }

    public void setAttachmentsListOld(List<Attachment> attachmentsListOld) {
        this.attachmentsListOld = attachmentsListOld;
    }

    public List<Label> getLabelsList() {
        return labelsList;
    }

    public void setLabelsList(List<Label> labelsList) {
        this.labelsList = labelsList;
    }

    public List<Label> getAddLabelTemp() {
        return addLabelTemp;
    }

    public void setAddLabelTemp(List<Label> addLabelTemp) {
        this.addLabelTemp = addLabelTemp;
    }

    public List<Label> getRemoveLabelTemp() {
        return removeLabelTemp;
    }

    public void setRemoveLabelTemp(List<Label> removeLabelTemp) {
        this.removeLabelTemp = removeLabelTemp;
    }

    public List<Label> getSelectLabels() {
        return selectLabels;
    }

    public void setSelectLabels(List<Label> selectLabels) {
        this.selectLabels = selectLabels;
    }

    public boolean isNewNote() {
        return newNote;
    }

    public void setNewNote(boolean newNote) {
        this.newNote = newNote;
    }

    /**
     * True when there is no title, no text beyond the block separators and no attachment.
     */
    public boolean isEmpty() {
        // StringUtils.remove strips every "*n*", so content "*n**n*  " counts as blank. A null or
        // whitespace-only title or content is blank too.
        return StringUtils.isBlank(title) && StringUtils.isBlank(StringUtils.remove(content, "*n*"))
                && attachmentsList.isEmpty();
    }

    /**
     * Compares every stored value the editor can change, the archived, trashed and locked flags
     * included. Labels are saved on their own and the colour theme is saved when it is picked.
     */
    public boolean isChanged(Note old) {
        // The category is compared by id only, so a different Category object with the same id is
        // no change, and a null category on either side compares as a null id. Attachments compare
        // through List.equals, which depends on element order and on Attachment.equals.
        // reminderFired, checklist, tabId and the timestamps are not compared.
        return !Objects.equals(title, old.title) || !Objects.equals(content, old.content)
                || archived != old.archived || trashed != old.trashed || locked != old.locked
                || !Objects.equals(alarm, old.alarm) || !Objects.equals(recurrenceRule, old.recurrenceRule)
                || !Objects.equals(latitude, old.latitude) || !Objects.equals(longitude, old.longitude)
                || !Objects.equals(address, old.address)
                || !Objects.equals(category == null ? null : category.getId(), old.category == null ? null : old.category.getId())
                || !attachmentsList.equals(old.attachmentsList);
    }

    public String toJSON() {
        // A hierarchy adapter is needed because Uri is abstract and the values are instances of
        // its subclasses. Transient fields are left out, since Gson skips them by default.
        return new GsonBuilder().registerTypeHierarchyAdapter(Uri.class, URI_ADAPTER).create().toJson(this);
    }

    /**
     * Fills this note from JSON written by toJSON.
     */
    public void buildFromJson(String json) {
        // The instance creator hands Gson this note, so fromJson fills this object rather than a
        // new one, and its own result can be dropped. Fields absent from the JSON, and all
        // transient fields, keep their current values.
        Gson gson = new GsonBuilder().registerTypeHierarchyAdapter(Uri.class, URI_ADAPTER)
                .registerTypeAdapter(Note.class, (InstanceCreator<Note>) type -> this).create();
        gson.fromJson(json, Note.class);
    }

    public static final Creator<Note> CREATOR = new Creator<Note>() {
        @Override
        public Note createFromParcel(Parcel in) {
            return new Note(in);
        }

        @Override
        public Note[] newArray(int size) {
            return new Note[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Timestamps and coordinates use writeValue, which also records a null, and booleans are
     * written as 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(creation);
        dest.writeValue(lastModification);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeInt(archived ? 1 : 0);
        dest.writeInt(trashed ? 1 : 0);
        dest.writeString(alarm);
        dest.writeInt(reminderFired ? 1 : 0);
        dest.writeString(recurrenceRule);
        dest.writeValue(latitude);
        dest.writeValue(longitude);
        dest.writeString(address);
        dest.writeInt(locked ? 1 : 0);
        dest.writeInt(checklist ? 1 : 0);
        dest.writeParcelable(category, flags);
        dest.writeLong(tabId);
        dest.writeParcelable(colorItem, flags);
        dest.writeParcelable(colorItemSource, flags);
        dest.writeTypedList(attachmentsList);
        dest.writeTypedList(labelsList);
        dest.writeTypedList(attachmentsListOld);
        dest.writeTypedList(addLabelTemp);
        dest.writeTypedList(removeLabelTemp);
        // selectLabels may be null; writeTypedList records that, and the constructor reads it back
        // as null.
        dest.writeTypedList(selectLabels);
        dest.writeInt(newNote ? 1 : 0);
    }
}
