/*
 * Label carries an id, a name, a timestamp, a visibility flag and four note counts as public
 * fields with getters and setters. It implements Parcelable, so Android can pass it inside a
 * Parcel. writeToParcel flattens the fields, and the framework rebuilds them through CREATOR and
 * the Parcel constructor. Both sides must keep the same field order and types.
 */
package com.brilarix.notes.notebook.models.databean;

import android.os.Parcel;
import android.os.Parcelable;

public class Label implements Parcelable {
  public long id;
  public String name;
  public long lastUpdate;
  public boolean navigationVisible;
  public int noteCount;
  public int noteArchivedCount;
  public int noteTrashCount;
  public int noteActiveCount;

  public Label(long id, String name, long lastUpdate,
               boolean navigationVisible, int noteCount,
               int noteArchivedCount, int noteTrashCount, int noteActiveCount) {
    this.id = id;
    this.name = name;
    this.lastUpdate = lastUpdate;
    this.navigationVisible = navigationVisible;
    this.noteCount = noteCount;
    this.noteArchivedCount = noteArchivedCount;
    this.noteTrashCount = noteTrashCount;
    this.noteActiveCount = noteActiveCount;
  }

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public long getLastUpdate() {
    return lastUpdate;
  }

  public void setLastUpdate(long lastUpdate) {
    this.lastUpdate = lastUpdate;
  }

  public boolean isNavigationVisible() {
    return navigationVisible;
  }

  public void setNavigationVisible(boolean navigationVisible) {
    this.navigationVisible = navigationVisible;
  }

  public int getNoteCount() {
    return noteCount;
  }

  public void setNoteCount(int noteCount) {
    this.noteCount = noteCount;
  }

  public int getNoteArchivedCount() {
    return noteArchivedCount;
  }

  public void setNoteArchivedCount(int noteArchivedCount) {
    this.noteArchivedCount = noteArchivedCount;
  }

  public int getNoteTrashCount() {
    return noteTrashCount;
  }

  public void setNoteTrashCount(int noteTrashCount) {
    this.noteTrashCount = noteTrashCount;
  }

  public int getNoteActiveCount() {
    return noteActiveCount;
  }

  public void setNoteActiveCount(int noteActiveCount) {
    this.noteActiveCount = noteActiveCount;
  }

  /**
   * Reads in exactly the order writeToParcel writes: long, string, long, int flag, then four ints.
   * If a field is added, removed or moved on only one side, every later value is read into the
   * wrong field.
   */
  public Label(Parcel in) {
    setId(in.readLong());
    setName(in.readString());
    setLastUpdate(in.readLong());
    // The boolean travels as an int, and any nonzero value reads as true, matching the 1 written
    // for true.
    setNavigationVisible(in.readInt() != 0);
    setNoteCount(in.readInt());
    setNoteArchivedCount(in.readInt());
    setNoteTrashCount(in.readInt());
    setNoteActiveCount(in.readInt());
  }

  @Override
  public int describeContents() {
    // Zero means the flattened contents hold no file descriptors that need special handling.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(getId());
    dest.writeString(getName());
    dest.writeLong(getLastUpdate());
    dest.writeInt(isNavigationVisible() ? 1 : 0);    //0 for false other 1
    dest.writeInt(getNoteCount());
    dest.writeInt(getNoteArchivedCount());
    dest.writeInt(getNoteTrashCount());
    dest.writeInt(getNoteActiveCount());
  }

  /**
   * Android finds this static CREATOR field by name to rebuild Labels from a Parcel. newArray
   * returns an array of the given size with every slot null.
   */
  public static final Creator<Label> CREATOR = new Creator<Label>() {
    @Override
    public Label createFromParcel(Parcel in) {
      return new Label(in);
    }

    @Override
    public Label[] newArray(int size) {
      return new Label[size];
    }
  };

  @Override
  public String toString() {
    // Only the id, name and visibility flag are printed; the timestamp and the four counts are
    // left out.
    return "Label{" +
      "id=" + id +
      ", name='" + name + '\'' +
      ", navigationVisible=" + navigationVisible +
      '}';
  }
}
