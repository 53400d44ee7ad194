/*
 * Plain data holder for the statistics shown about one note: formatted creation and update times,
 * its category, its tags and counts of characters, words and inserted images, videos, recordings
 * and sketches. Each field is public and also has a getter and setter that only read or replace
 * it. Nothing is validated, so counts may be negative and any reference may stay null. toString
 * joins every field into a single line.
 */
package com.brilarix.notes.notebook.models.noteinfo;

import com.brilarix.notes.notebook.models.databean.Category;

/**
 * 笔记信息
 */
public class StatsSingleNote {
    //最新更新时间
    public String mLastUpdateTimeFormat;
    //创建时间
    public String mCreateTimeFormat;
    //笔记分类
    public Category mCategory;
    //笔记标签
    public String mTags;
    //笔记字母数
    public int mChars;
    //笔记单词数
    public int mWords;
    //插入图片数
    public int mImages;
    //插入视频数
    public int mVideos;
    //插入录音数
    public int mAudioRecordings;
    //插入手绘图形数量
    public int mSketches;

    public String getLastUpdateTimeFormat() {
        return mLastUpdateTimeFormat;
    }

    public void setLastUpdateTimeFormat(String mLastUpdateTimeFormat) {
        this.mLastUpdateTimeFormat = mLastUpdateTimeFormat;
    }

    public String getCreateTimeFormat() {
        return mCreateTimeFormat;
    }

    public void setCreateTimeFormat(String mCreateTimeFormat) {
        this.mCreateTimeFormat = mCreateTimeFormat;
    }

    public Category getCategory() {
        return mCategory;
    }

    public void setCategory(Category mCategory) {
        this.mCategory = mCategory;
    }

    /**
     * Tags are held as one string, and any joining or splitting of several tags is left to
     * callers.
     */
    public String getTags() {
        return mTags;
    }

    public void setTags(String mTags) {
        this.mTags = mTags;
    }

    /**
     * Counts start at 0 until a setter stores another value.
     */
    public int getChars() {
        return mChars;
    }

    public void setChars(int mChars) {
        this.mChars = mChars;
    }

    public int getWords() {
        return mWords;
    }

    public void setWords(int mWords) {
        this.mWords = mWords;
    }

    public int getImages() {
        return mImages;
    }

    public void setImages(int mImages) {
        this.mImages = mImages;
    }

    public int getVideos() {
        return mVideos;
    }

    public void setVideos(int mVideos) {
        this.mVideos = mVideos;
    }

    public int getAudioRecordings() {
        return mAudioRecordings;
    }

    public void setAudioRecordings(int mAudioRecordings) {
        this.mAudioRecordings = mAudioRecordings;
    }

    public int getSketches() {
        return mSketches;
    }

    public void setSketches(int mSketches) {
        this.mSketches = mSketches;
    }


    @Override
    public String toString() {
        // A null time prints as 'null' inside the quotes, and the category prints through its own
        // toString.
        return "StatsSingleNote{" +
                "mLastUpdateTimeFormat='" + mLastUpdateTimeFormat + '\'' +
                ", mCreateTimeFormat='" + mCreateTimeFormat + '\'' +
                ", mCategory=" + mCategory +
                ", mTags=" + mTags +
                ", mChars=" + mChars +
                ", mWords=" + mWords +
                ", mImages=" + mImages +
                ", mVideos=" + mVideos +
                ", mAudioRecordings=" + mAudioRecordings +
                ", mSketches=" + mSketches +
                '}';
    }
}
