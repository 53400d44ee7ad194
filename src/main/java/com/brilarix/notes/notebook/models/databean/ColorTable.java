/*
 * Groups color items into a named table, with one name per language, a sort position, a version
 * and the list of ColorItem entries. The whole table, items included, can be turned into JSON with
 * Gson and rebuilt from it. It can also be sent through a Parcel, where the items follow the plain
 * fields as a list.
 */
package com.brilarix.notes.notebook.models.databean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Description : 色值对象
 */
public class ColorTable implements Parcelable {

    /**
     * 背景色值表唯一id
     */
    public long tabId;

    /**
     * 中文-表名
     */
    public String tabNameCN;
    /**
     * 英文-表名
     */
    public String tabNameEN;
    /**
     * 日文-表名
     */
    public String tabNameJA;
    /**
     * 韩文-表名
     */
    public String tabNameKO;
    /**
     * 显示顺序
     */
    public int sort;
    /**
     * 版本
     */
    public long version;

    /**
     * Starts as an empty list so the Parcel constructor has a list to read into. JSON without this
     * key also keeps it non-null, because Gson runs the no-argument constructor and its
     * initializers. The full constructor replaces it with the caller's list, which may be null.
     */
    public List<ColorItem> colorItems = new ArrayList<>();

    public ColorTable() {

    }

    public ColorTable(long tabId, String tabNameCN, String tabNameEN, String tabNameJA, String tabNameKO,
                      int sort, long version,
                      List<ColorItem> colorItems) {
        this.tabId = tabId;
        this.tabNameCN = tabNameCN;
        this.tabNameEN = tabNameEN;
        this.tabNameJA = tabNameJA;
        this.tabNameKO = tabNameKO;
        this.sort = sort;
        this.version = version;
        // Stores the caller's list itself, so later changes to that list show up in this table.
        this.colorItems = colorItems;
    }

    /**
     * The order must match writeToParcel, with the items read last.
     */
    public ColorTable(Parcel in) {
        setTabId(in.readLong());
        setTabNameCN(in.readString());
        setTabNameEN(in.readString());
        setTabNameJA(in.readString());
        setTabNameKO(in.readString());
        setSort(in.readInt());
        setVersion(in.readLong());
        // readList appends to the list made by the field initializer. The ColorItem class loader
        // lets each element be rebuilt from the class name written with it.
        in.readList(getColorItems(), ColorItem.class.getClassLoader());
    }

    public static final Creator<ColorTable> CREATOR = new Creator<ColorTable>() {
        @Override
        public ColorTable createFromParcel(Parcel in) {
            return new ColorTable(in);
        }

        @Override
        public ColorTable[] newArray(int size) {
            return new ColorTable[size];
        }
    };

    public long getTabId() {
        return tabId;
    }

    public void setTabId(long tabId) {
        this.tabId = tabId;
    }

    public String getTabNameCN() {
        return tabNameCN;
    }

    public void setTabNameCN(String tabNameCN) {
        this.tabNameCN = tabNameCN;
    }

    public String getTabNameEN() {
        return tabNameEN;
    }

    public void setTabNameEN(String tabNameEN) {
        this.tabNameEN = tabNameEN;
    }

    public String getTabNameJA() {
        return tabNameJA;
    }

    public void setTabNameJA(String tabNameJA) {
        this.tabNameJA = tabNameJA;
    }

    public String getTabNameKO() {
        return tabNameKO;
    }

    public void setTabNameKO(String tabNameKO) {
        this.tabNameKO = tabNameKO;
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
     * Returns the live list. There is no setter, so edits go through this reference.
     */
    public List<ColorItem> getColorItems() {
        return colorItems;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeLong(getTabId());
        dest.writeString(getTabNameCN());
        dest.writeString(getTabNameEN());
        dest.writeString(getTabNameJA());
        dest.writeString(getTabNameKO());
        dest.writeInt(getSort());
        dest.writeLong(getVersion());
        // writeList stores each ColorItem together with its class name, which readList needs in
        // order to rebuild it.
        dest.writeList(getColorItems());
    }

    @Override
    public String toString() {
        return "ColorTable{" +
                "tabId=" + tabId +
                ", tabNameCN='" + tabNameCN + '\'' +
                ", tabNameEN='" + tabNameEN + '\'' +
                ", tabNameJA='" + tabNameJA + '\'' +
                ", tabNameKO='" + tabNameKO + '\'' +
                ", sort=" + sort +
                ", version=" + version +
                ", colorItems=" + colorItems +
                '}';
    }

    /**
     * The nested items are written as a JSON array of objects keyed by ColorItem field names.
     */
    public String toJSON() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Parses the table and all nested items in one call. When the key is present, the list Gson
     * builds replaces the initial empty one.
     */
    public static ColorTable buildFromJson(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, ColorTable.class);
    }
}
