/*
 * Carries one category's values and makes them Parcelable, so a category can travel in an intent
 * or nested inside a Note's parcel. The Parcel constructor must read exactly what writeToParcel
 * writes, field by field and in the same order, so adding a field means changing both.
 */
package com.brilarix.notes.notebook.models.databean;

import android.os.Parcel;
import android.os.Parcelable;

import com.brilarix.notes.notebook.models.databean.base.BaseCategory;

/**
 * color is the decimal ARGB int as a string. count is the number of notes not in the trash, and
 * is only filled by DbHelper.getCategories.
 */
public class Category extends BaseCategory implements Parcelable {
    public String description;
    public String color;
    public int count;
    public long lastUpdate;
    public boolean navigationVisible;

    public Category() {
    }

    public Category(long id, String name, String description, String color, long lastUpdate, boolean navigationVisible) {
        // Categories made with this constructor carry a count of 0.
        this(id, name, description, color, 0, lastUpdate, navigationVisible);
    }

    public Category(long id, String name, String description, String color, int count, long lastUpdate, boolean navigationVisible) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.color = color;
        this.count = count;
        this.lastUpdate = lastUpdate;
        this.navigationVisible = navigationVisible;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public Category(Parcel in) {
        // The id is written with writeValue and read back through readValue as a Long.
        id = (Long) in.readValue(Long.class.getClassLoader());
        name = in.readString();
        description = in.readString();
        color = in.readString();
        count = in.readInt();
        lastUpdate = in.readLong();
        // Booleans travel as ints: 1 is true, and any other value reads back as false.
        navigationVisible = in.readInt() == 1;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getCount() {
        return count;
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

    /**
     * Used by readParcelable in Note's Parcel constructor to rebuild the nested category.
     */
    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(color);
        dest.writeInt(count);
        dest.writeLong(lastUpdate);
        dest.writeInt(navigationVisible ? 1 : 0);
    }
}
