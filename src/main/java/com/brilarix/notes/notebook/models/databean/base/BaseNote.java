package com.brilarix.notes.notebook.models.databean.base;

/**
 * The columns of a note row. The creation time is also the note's id.
 */
public class BaseNote {
    public Long creation;
    public Long lastModification;
    public String title;
    public String content = "";
    public boolean archived;
    public boolean trashed;
    /**
     * Decimal milliseconds; null when the note has no reminder.
     */
    public String alarm;
    public boolean reminderFired;
    public String recurrenceRule;
    public Double latitude;
    public Double longitude;
    public String address;
    public boolean locked;
    public boolean checklist;

    public Long get_id() {
        return creation;
    }

    public Long getCreation() {
        return creation;
    }

    public void setCreation(Long creation) {
        this.creation = creation;
    }

    public Long getLastModification() {
        return lastModification;
    }

    public void setLastModification(Long lastModification) {
        this.lastModification = lastModification;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public boolean isTrashed() {
        return trashed;
    }

    public void setTrashed(boolean trashed) {
        this.trashed = trashed;
    }

    public String getAlarm() {
        return alarm;
    }

    public void setAlarm(String alarm) {
        this.alarm = alarm;
    }

    /**
     * 0 means no reminder.
     */
    public void setAlarm(long alarm) {
        this.alarm = alarm == 0 ? null : String.valueOf(alarm);
    }

    public boolean isReminderFired() {
        return reminderFired;
    }

    public void setReminderFired(int reminderFired) {
        this.reminderFired = reminderFired == 1;
    }

    public String getRecurrenceRule() {
        return recurrenceRule;
    }

    public void setRecurrenceRule(String recurrenceRule) {
        this.recurrenceRule = recurrenceRule;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude == null ? null : Double.valueOf(latitude);
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude == null ? null : Double.valueOf(longitude);
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isChecklist() {
        return checklist;
    }

    public void setChecklist(boolean checklist) {
        this.checklist = checklist;
    }
}
