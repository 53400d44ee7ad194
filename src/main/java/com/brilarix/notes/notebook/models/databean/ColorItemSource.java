/*
 * Describes how one color item is applied to a note: its item id, two type codes, and the
 * background values for the list row and the note body. It converts to and from JSON with Gson,
 * using the field names as keys. It also moves through a Parcel in a fixed field order.
 */
package com.brilarix.notes.notebook.models.databean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * Description : 色值对象
 */
public class ColorItemSource implements Parcelable {


    public long itemId;//Color item id
    public int itemNoteType;//note type
    public int itemListType;//list type
    public String itemListBg;//note list bg color
    public String itemNoteBg;//note content bg color

    /**
     * Gson can use this constructor when parsing. Fields missing from the JSON then keep Java
     * defaults: 0 for the numbers and null for the strings.
     */
    public ColorItemSource() {
    }

    public ColorItemSource(long itemId, int itemNoteType, int itemListType, String itemListBg, String itemNoteBg) {
        this.itemId = itemId;
        this.itemNoteType = itemNoteType;
        this.itemListType = itemListType;
        this.itemListBg = itemListBg;
        this.itemNoteBg = itemNoteBg;
    }

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public int getItemNoteType() {
        return itemNoteType;
    }

    public void setItemNoteType(int itemNoteType) {
        this.itemNoteType = itemNoteType;
    }

    public int getItemListType() {
        return itemListType;
    }

    public void setItemListType(int itemListType) {
        this.itemListType = itemListType;
    }

    public String getItemListBg() {
        return itemListBg;
    }

    public void setItemListBg(String itemListBg) {
        this.itemListBg = itemListBg;
    }

    public String getItemNoteBg() {
        return itemNoteBg;
    }

    public void setItemNoteBg(String itemNoteBg) {
        this.itemNoteBg = itemNoteBg;
    }

    /**
     * The field order must mirror writeToParcel: id, note type, list type, list background, then
     * note background.
     */
    public ColorItemSource(Parcel in) {
        setItemId(in.readLong());
        setItemNoteType(in.readInt());
        setItemListType(in.readInt());
        setItemListBg(in.readString());
        setItemNoteBg(in.readString());
    }

    public static final Creator<ColorItemSource> CREATOR = new Creator<ColorItemSource>() {
        @Override
        public ColorItemSource createFromParcel(Parcel in) {
            return new ColorItemSource(in);
        }

        @Override
        public ColorItemSource[] newArray(int size) {
            return new ColorItemSource[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getItemId());
        dest.writeInt(getItemNoteType());
        dest.writeInt(getItemListType());
        dest.writeString(getItemListBg());
        dest.writeString(getItemNoteBg());
    }

    @Override
    public String toString() {
        return "ColorItemSource{" +
                "itemId=" + itemId +
                ", itemNoteType=" + itemNoteType +
                ", itemListType=" + itemListType +
                ", itemListBg='" + itemListBg + '\'' +
                ", itemNoteBg='" + itemNoteBg + '\'' +
                '}';
    }


    /**
     * Serializes the fields by name, for example {"itemId":3,"itemNoteType":0,...}. Gson leaves
     * out strings that are null by default.
     */
    public String toJSON() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Uses a new Gson on each call. Malformed JSON makes Gson throw JsonSyntaxException, and keys
     * it does not know are ignored.
     */
    public static ColorItemSource buildFromJson(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, ColorItemSource.class);
    }
}
