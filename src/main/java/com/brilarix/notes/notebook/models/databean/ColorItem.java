/*
 * Holds one color entry of a color table: its thumbnail value, full value, download flag, sort
 * position and version. It can be sent through a Parcel. As an element of ColorTable's list it is
 * also written and read by Gson there, so its field names act as JSON keys.
 */
package com.brilarix.notes.notebook.models.databean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Description : 色值对象
 */
public class ColorItem implements Parcelable {

    /**
     * 颜色item的唯一id
     */
    public long itemId;
    /**
     * 所属table的tabId
     */
    public long tableId;
    /**
     * 在 前端界面 显示的 缩略色值
     */
    public String itemAbbImg;
    /**
     * 在笔记内容区 显示的 全色值
     */
    public String itemSource;
    /**
     * 是否已下载到本地 true = 1 false = 0
     */
    public boolean downloaded;
    /**
     * 显示顺序
     */
    public int sort;
    /**
     * 版本
     */
    public long version;

    /**
     * Gson can use this empty constructor when it builds items from JSON.
     */
    public ColorItem() {

    }

    /**
     * downloaded comes in as an int flag, and only 1 maps to true, so any other value, such as 2
     * or -1, reads as not downloaded.
     */
    public ColorItem(long itemId, long tableId, String itemAbbImg, String itemSource, int downloaded, int sort, long version) {
        this.itemId = itemId;
        this.tableId = tableId;
        this.itemAbbImg = itemAbbImg;
        this.itemSource = itemSource;
        this.downloaded = downloaded == 1;
        this.sort = sort;
        this.version = version;
    }

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public long getTableId() {
        return tableId;
    }

    public void setTableId(long tableId) {
        this.tableId = tableId;
    }

    public String getItemAbbImg() {
        return itemAbbImg;
    }

    public void setItemAbbImg(String itemAbbImg) {
        this.itemAbbImg = itemAbbImg;
    }

    public String getItemSource() {
        return itemSource;
    }

    public void setItemSource(String itemSource) {
        this.itemSource = itemSource;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    /**
     * This follows the same int-to-boolean rule as the constructor, which lets the Parcel
     * constructor pass readInt straight in.
     */
    public void setDownloaded(int downloaded) {
        this.downloaded = downloaded == 1;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    /**
     * Reads in the order writeToParcel writes: item id, table id, the two strings, the download
     * flag as an int, then sort and version.
     */
    public ColorItem(Parcel in) {
        setItemId(in.readLong());
        setTableId(in.readLong());
        setItemAbbImg(in.readString());
        setItemSource(in.readString());
        setDownloaded(in.readInt());
        setSort(in.readInt());
        setVersion(in.readLong());
    }

    public static final Creator<ColorItem> CREATOR = new Creator<ColorItem>() {
        @Override
        public ColorItem createFromParcel(Parcel in) {
            return new ColorItem(in);
        }

        @Override
        public ColorItem[] newArray(int size) {
            return new ColorItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getItemId());
        dest.writeLong(getTableId());
        dest.writeString(getItemAbbImg());
        dest.writeString(getItemSource());
        // The boolean goes out as 1 or 0 so that setDownloaded can turn it back.
        dest.writeInt(isDownloaded() ? 1 : 0);
        dest.writeInt(getSort());
        dest.writeLong(getVersion());
    }

    @Override
    public String toString() {
        return "ColorItem{" +
                "itemId=" + itemId +
                ", tableId=" + tableId +
                ", itemAbbImg='" + itemAbbImg + '\'' +
                ", itemSource='" + itemSource + '\'' +
                ", downloaded=" + downloaded +
                ", sort=" + sort +
                ", version=" + version +
                '}';
    }
}
