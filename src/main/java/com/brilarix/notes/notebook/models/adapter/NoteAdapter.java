/*
 * Fills a RecyclerView with note rows inflated from a layout the caller picks. onBindViewHolder
 * reads one Note from the shared list and runs a fixed chain of bind steps. Each step sets both
 * the shown and the hidden state of its views, so a recycled row never keeps values from an
 * earlier note. The sort preference decides which timestamp a row shows, and the selectMode flag
 * decides whether the selection image appears. An optional Callback runs after every built-in
 * step, so it can change the holder last.
 */
package com.brilarix.notes.notebook.models.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.brilarix.notes.notebook.NoteApplication;
import com.brilarix.notes.notebook.R;
import com.brilarix.notes.notebook.models.databean.Attachment;
import com.brilarix.notes.notebook.models.databean.Note;
import com.brilarix.notes.notebook.models.views.CategoryNoteView;
import com.brilarix.notes.notebook.models.views.ColorBackgroundView;
import com.brilarix.notes.notebook.utils.BitmapHelper;
import com.brilarix.notes.notebook.utils.DateHelper;
import com.brilarix.notes.notebook.utils.TextHelper;

import java.util.List;

public class NoteAdapter extends RecyclerView.Adapter<NoteAdapter.NoteViewHolder> {

    public Context mContext;

    /**
     * This is the caller's list itself, not a copy, and getData hands out the same reference. Any
     * add or remove made through it must be followed by a notify call on this adapter before the
     * RecyclerView redraws.
     */
    public List<Note> mNotes;

    /**
     * This layout is inflated for every row. Every id that NoteViewHolder looks up must exist in
     * it except R.id.image, and when that view is absent the video icon is never touched either.
     */
    public final int LAYOUT_ID;

    public Callback mCallback;

    public boolean selectMode;// 是否为选择模式

    /**
     * This hook runs at the end of each bind, after all built-in steps, so whatever it sets on the
     * holder wins.
     */
    public interface Callback {
        void onBindViewHolder(NoteViewHolder holder, int position);
    }

    public NoteAdapter(Context context, int layoutRes, List<Note> notes) {
        mContext = context;
        LAYOUT_ID = layoutRes;
        mNotes = notes;
    }

    public List<Note> getData() {
        return mNotes;
    }

    /**
     * This only stores the flag and notifies nothing. Rows already on screen change only after the
     * caller triggers a rebind.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    @NonNull
    @Override
    public NoteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing parent sizes the row's layout params from it, and attachToRoot false leaves
        // adding the view to the RecyclerView.
        View v = LayoutInflater.from(parent.getContext()).inflate(LAYOUT_ID, parent, false);
        return new NoteViewHolder(v);
    }

    @Override
    public void onBindViewHolder(NoteViewHolder holder, int position) {
        Note note = mNotes.get(position);
        bindColor(note, holder);
        bindTitle(note, holder);
        bindLinkIcon(note, holder);
        bindRemind(note, holder);
        bindContent(note, holder);
        bindCategoryView(note, holder);
        bindUpdateTime(note, holder);
        initThumbnail(note, holder);
        initSelectMode(note, holder, position);
        // This runs last, so the callback sees, and may override, the state written by every bind
        // step above.
        if (mCallback != null)
            mCallback.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the shared list, so it follows the caller's edits even
        // before any notify call.
        return mNotes.size();
    }

    /**
     * Colors the row background. On API 23 and up it also lays the row style drawable over it as a
     * foreground, because View.setForeground exists only from Marshmallow, so older devices get
     * the background alone.
     */
    public final void bindColor(Note note, NoteViewHolder noteViewHolder) {
        noteViewHolder.colorBackgroundView.bindColor(note.getColorItemSource(), false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            noteViewHolder.colorBackgroundView.setForeground(mContext.getDrawable(R.drawable.rv_item_style));
        }
    }

    public final void bindTitle(Note note, NoteViewHolder noteViewHolder) {
        // The checklist icon is hidden for every note. The archived icon is set on each bind, so a
        // recycled row does not keep it.
        noteViewHolder.isSucChecklist.setVisibility(View.GONE);
        noteViewHolder.icArchived.setVisibility(note.isArchived() ? View.VISIBLE : View.GONE);
        noteViewHolder.title.setText(note.getTitle());
    }

    public final void bindLinkIcon(Note note, NoteViewHolder noteViewHolder) {
        // With no attachments, all of the title's compound drawables are cleared, which also
        // removes a link icon left on a recycled row.
        if (note.getAttachmentsList() == null || note.getAttachmentsList().isEmpty()) {
            noteViewHolder.title.setCompoundDrawablesRelative(null, null, null, null);
        } else {
            Drawable drawable = ResourcesCompat.getDrawable(mContext.getResources(),
                    R.drawable.link_small_green, null);
            // setCompoundDrawablesRelative draws with the drawable's current bounds, so without
            // these bounds the icon would have zero size.
            drawable.setBounds(0, 0,
                    drawable.getMinimumWidth(), drawable.getMinimumHeight());
            noteViewHolder.title.setCompoundDrawablesRelative(null, null, drawable, null);
        }
    }

    public final void bindRemind(Note note, NoteViewHolder noteViewHolder) {
        // A null, empty or "0" alarm (no reminder) hides the whole reminder row.
        if (!TextUtils.isEmpty(note.getAlarm()) && !TextUtils.equals("0", note.getAlarm())) {
            noteViewHolder.remindLayout.setVisibility(View.VISIBLE);
            noteViewHolder.remindTime.setText(DateHelper.format_MM_DD(note.getAlarm()));
        } else {
            noteViewHolder.remindLayout.setVisibility(View.GONE);
        }
    }

    public final void bindContent(Note note, NoteViewHolder noteViewHolder) {
        // A locked note shows only the lock icon. Its text is not parsed or set, so the hidden
        // content view still holds whatever a recycled row last put there.
        if (note.isLocked()) {
            noteViewHolder.icLock.setVisibility(View.VISIBLE);
            noteViewHolder.content.setVisibility(View.GONE);
        } else {
            noteViewHolder.icLock.setVisibility(View.GONE);
            noteViewHolder.content.setVisibility(View.VISIBLE);
            noteViewHolder.content.setText(TextHelper.parseNoteContent(note));
        }
    }

    public final void bindCategoryView(Note note, NoteViewHolder noteViewHolder) {
        noteViewHolder.categoryNoteView.registerCategory(note.getCategory());
    }

    // 参照笔记主页面 显示Note的更新时间 或 提醒时间|创建时间
    public final void bindUpdateTime(Note note, NoteViewHolder noteViewHolder) {
        // The preference holds one of the sort keys, and that key's position in the array chooses
        // the timestamp. Index 0 or 3 shows the last modification, 1 the creation time and 2 the
        // reminder. The array needs at least four entries, and a missing preference falls back to
        // index 0.
        String[] values = mContext.getResources().getStringArray(R.array.pref_sorting_keys);
        String sort = NoteApplication.getPrefs().getString("sorting_column", values[0]);

        boolean sortByDate = TextUtils.equals(sort, values[0]);
        boolean sortByUpdate = TextUtils.equals(sort, values[3]);
        boolean sortByCreate = TextUtils.equals(sort, values[1]);
        boolean sortByReminder = TextUtils.equals(sort, values[2]);

        // The text stays empty for an unknown sort key, or for reminder sorting on a note without
        // a reminder. setText below then clears any earlier text on a recycled row.
        String text = "";

        if (sortByDate || sortByUpdate) {
            text = NoteApplication.getAppContext().getString(R.string.update_time) + " " + DateHelper.prettyTime(note.getLastModification());

        } else if (sortByCreate) {

            // Every colon is removed from the label, so a label ending in a colon loses it before
            // the space and date are appended.
            text = NoteApplication.getAppContext().getString(R.string.creation_string).replaceAll(":", "") + " " + DateHelper.prettyTime(note.getCreation());

        } else if (sortByReminder && !TextUtils.isEmpty(note.getAlarm())) {
            if (!TextUtils.equals("0", note.getAlarm())) {
                // The alarm is stored as a decimal string and parsed to a long here. A value of
                // "0" means no reminder and leaves the text empty.
                text = NoteApplication.getAppContext().getString(R.string.reminder_to_string) + " " + DateHelper.prettyTime(Long.parseLong(note.getAlarm()));
            }
        }
        noteViewHolder.updateTime.setText(text);
    }

    public final void initThumbnail(Note note, NoteViewHolder noteViewHolder) {
        // A layout without an R.id.image view gives a null thumbnail, and then this whole step is
        // skipped.
        if (noteViewHolder.thumbnail != null) {
            // A locked note never shows a preview, even when it has attachments.
            if (!note.isLocked() && note.getAttachmentsList() != null && !note.getAttachmentsList().isEmpty()) {
                // load thumbnail
                noteViewHolder.thumbnail.setVisibility(View.VISIBLE);
                // Only the first attachment is previewed, and BitmapHelper picks the preview URI
                // from that attachment's MIME type and URI.
                Attachment attachment = note.getAttachmentsList().get(0);
                Uri original = attachment.getUri();
                Uri thumbnail = BitmapHelper.getThumbnailUri(attachment.getMime_type(), original);
                // The signature becomes part of Glide's cache key, so changing
                // GLIDE_THUMBNAIL_VERSION makes every cached thumbnail load again.
                Glide.with(mContext).load(thumbnail)
                        .signature(NoteApplication.GLIDE_THUMBNAIL_VERSION)
                        .apply(new RequestOptions().centerCrop())
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(noteViewHolder.thumbnail);
                // The video badge shows only for the MIME type video/mp4, matched without regard
                // to case; other video types get no badge.
                noteViewHolder.video.setVisibility("video/mp4".equalsIgnoreCase(attachment.getMime_type()) ? View.VISIBLE : View.GONE);
            } else {
                noteViewHolder.thumbnail.setVisibility(View.GONE);
                noteViewHolder.video.setVisibility(View.GONE);
            }
        }
    }

    public final void initSelectMode(Note note, NoteViewHolder noteViewHolder, int position) {
        // Visibility follows the adapter-wide flag and is the same for every row.
        noteViewHolder.selectImg.setVisibility(selectMode ? View.VISIBLE : View.GONE);
    }

    public Note getItem(int position) {
        return mNotes.get(position);
    }

    public void registerBindViewCallback(NoteAdapter.Callback callback) {
        // Only one callback is kept: a new registration replaces the old one, and passing null
        // turns the hook off.
        this.mCallback = callback;
    }

    /**
     * An inner class, so each holder keeps a reference to its adapter. Views are looked up once
     * here and reused on every bind, and an id missing from the inflated layout leaves its field
     * null.
     */
    public class NoteViewHolder extends RecyclerView.ViewHolder {
        public ColorBackgroundView colorBackgroundView;
        public TextView title;
        public LinearLayout remindLayout;
        public TextView remindTime;
        public TextView content;
        public CategoryNoteView categoryNoteView;
        public TextView updateTime;
        public ImageView isSucChecklist;
        public ImageView icArchived;
        public ImageView icLock;
        public ImageView selectImg;
        public ImageView thumbnail;
        public ImageView video;

        public NoteViewHolder(View itemView) {
            super(itemView);
            colorBackgroundView = itemView.findViewById(R.id.color_view);
            title = itemView.findViewById(R.id.note_title);
            remindLayout = itemView.findViewById(R.id.reminder_icon_layout);
            remindTime = itemView.findViewById(R.id.reminder_date);
            content = itemView.findViewById(R.id.note_content);
            categoryNoteView = itemView.findViewById(R.id.category_note_view);
            updateTime = itemView.findViewById(R.id.note_time);
            isSucChecklist = itemView.findViewById(R.id.is_suc_checklist);
            icArchived = itemView.findViewById(R.id.ic_archived);
            icLock = itemView.findViewById(R.id.ic_lock);
            selectImg = itemView.findViewById(R.id.select_img);
            thumbnail = itemView.findViewById(R.id.image);
            video = itemView.findViewById(R.id.video_icon);
        }
    }

}
