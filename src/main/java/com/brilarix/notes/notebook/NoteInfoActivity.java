/*
 * Shows statistics for one note in a window sized like a dialog. onCreate sets the window to 80%
 * of the screen width and reads the parcelable extra "note". If that extra is missing, the
 * activity closes itself. Otherwise initView binds each row, and bindNoteInfo fills the rows from
 * NoteHelper.getNoteInfos. A row keeps its layout-defined visibility until ItemViewHolder.setText
 * makes it visible. As a result, the time, tag, category and media rows appear only when they have
 * data, while the character and word rows are filled for every note. initView must run before
 * bindNoteInfo, because the holders are null until then.
 */
package com.brilarix.notes.notebook;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilarix.notes.notebook.models.databean.Category;
import com.brilarix.notes.notebook.models.databean.Note;
import com.brilarix.notes.notebook.models.noteinfo.StatsSingleNote;
import com.brilarix.notes.notebook.models.views.CategoryNoteView;
import com.brilarix.notes.notebook.utils.NoteHelper;

public class NoteInfoActivity extends BaseActivity {
    public ItemViewHolder mLastUpdateTimeLayout;
    public ItemViewHolder mCreateTimeLayout;
    public LinearLayout mCategoryLayout;
    public ItemViewHolder mLabelLayout;
    public ItemViewHolder mCharLayout;
    public ItemViewHolder mWordsLayout;
    public ItemViewHolder mPictureLayout;
    public ItemViewHolder mVideoLayout;
    public ItemViewHolder mVoiceLayout;
    public ItemViewHolder mHandPaintedLayout;

    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A tap outside the window finishes the activity, which fits its dialog-like presentation.
        setFinishOnTouchOutside(true);
        setContentView(R.layout.activity_note_info);

        // Show as a dialog-like window at 80% of the screen width
        DisplayMetrics dm = getResources().getDisplayMetrics();
        Window window = getWindow();
        // With the decor padding cleared, the content fills the width computed below exactly.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        // For example, a 1080 px wide screen gives 864 px; the cast truncates any fraction.
        lp.width = (int) (dm.widthPixels * 0.8);

        // Writing the attributes back applies the changed width to the window.
        window.setAttributes(lp);

        Intent intent = getIntent();
        Note note = intent.getParcelableExtra("note");
        if (note != null) {
            initView();
            bindNoteInfo(note);
        } else {
            // With no note there is nothing to bind, so the activity closes without calling
            // initView.
            onBackPressed();
        }
    }


    /**
     * Each ItemViewHolder finds its row, then the hint and value TextViews inside it, so
     * setContentView must already have run. The category row is a plain LinearLayout because it
     * holds a CategoryNoteView rather than a hint/value pair.
     */
    public final void initView() {
        mLastUpdateTimeLayout = new ItemViewHolder(R.id.note_info_last_update_time);
        mCreateTimeLayout = new ItemViewHolder(R.id.note_info_create_time);
        mCategoryLayout = findViewById(R.id.note_info_category);
        mLabelLayout = new ItemViewHolder(R.id.note_info_tag);
        mCharLayout = new ItemViewHolder(R.id.note_info_char);
        mWordsLayout = new ItemViewHolder(R.id.note_info_words);
        mPictureLayout = new ItemViewHolder(R.id.note_info_picture);
        mVideoLayout = new ItemViewHolder(R.id.note_info_video);
        mVoiceLayout = new ItemViewHolder(R.id.note_info_voice);
        mHandPaintedLayout = new ItemViewHolder(R.id.note_info_hand_painted);

    }

    public final void bindNoteInfo(Note note) {
        StatsSingleNote info = NoteHelper.getNoteInfos(note);

        String lastTime = info.getLastUpdateTimeFormat();
        if (!TextUtils.isEmpty(lastTime)){
            String last = getResources().getString(R.string.note_info_last_update_time);
            // replaceAll removes every colon from the label, so a label "Updated:" becomes
            // "Updated".
            mLastUpdateTimeLayout.mTvHint.setText(last.replaceAll(":", ""));
            mLastUpdateTimeLayout.setText(lastTime);
        }

        String createTime = info.getCreateTimeFormat();
        if (!TextUtils.isEmpty(createTime)){
            String create = getResources().getString(R.string.note_info_create_time);
            mCreateTimeLayout.mTvHint.setText(create.replaceAll(":", ""));
            mCreateTimeLayout.setText(createTime);
        }

        Category category = info.getCategory();
        if (category != null){
            // The category row has no holder, so it is made visible here directly instead of
            // through setText.
            mCategoryLayout.setVisibility(View.VISIBLE);
            CategoryNoteView categoryNoteView = mCategoryLayout.findViewById(R.id.category_note_view);
            categoryNoteView.registerCategory(category);
        }

        String tag = info.getTags();
        if (!TextUtils.isEmpty(tag)){
            mLabelLayout.mTvHint.setText(R.string.set_using_label);
            mLabelLayout.setText(tag);
        }

        // The character and word rows have no guard, so a count of zero still shows "0".
        int chars = info.getChars();
        mCharLayout.mTvHint.setText(R.string.note_info_chars);
        mCharLayout.setText(String.valueOf(chars));

        int words = info.getWords();
        mWordsLayout.mTvHint.setText(R.string.note_info_words);
        mWordsLayout.setText(String.valueOf(words));

        int pictures = info.getImages();
        // For each media count, zero skips setText, and the row keeps the visibility its layout
        // gives it.
        if (pictures != 0){
            mPictureLayout.mTvHint.setText(R.string.note_info_pictures);
            mPictureLayout.setText(String.valueOf(pictures));
        }

        int videos = info.getVideos();
        if (videos != 0){
            mVideoLayout.mTvHint.setText(R.string.note_info_videos);
            mVideoLayout.setText(String.valueOf(videos));
        }

        int recording = info.getAudioRecordings();
        if (recording != 0){
            mVoiceLayout.mTvHint.setText(R.string.note_info_audio_recordings);
            mVoiceLayout.setText(String.valueOf(recording));
        }

        int handDrawings = info.getSketches();
        if (handDrawings != 0){
            mHandPaintedLayout.mTvHint.setText(R.string.note_info_hand_drawings);
            mHandPaintedLayout.setText(String.valueOf(handDrawings));
        }
    }

    /**
     * An inner class, so that its constructor can call the activity's findViewById. Each instance
     * wraps one row made of a hint label and a value.
     */
    public class ItemViewHolder {
        public View itemRoot;
        public TextView mTvHint;
        public TextView mTvTxt;

        public ItemViewHolder(int viewId) {
            itemRoot = findViewById(viewId);
            mTvHint = itemRoot.findViewById(R.id.tv_item_hint);
            mTvTxt = itemRoot.findViewById(R.id.tv_item_txt);
        }

        public void setViewShow(){
            itemRoot.setVisibility(View.VISIBLE);
        }

        /**
         * Showing the row and setting the value together means any row that receives a value
         * becomes visible.
         */
        public void setText(String text){
            setViewShow();
            mTvTxt.setText(text);
        }
    }
}
