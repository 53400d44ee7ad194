/*
 * Shows a note as a vertical stack of child views inside a scroll view: text edits, checklists,
 * images, videos, audio rows, file rows and a recording placeholder. Content is loaded by
 * bindRichXml or bindRichNote and read back by getContent and saveToFile. Attachments are placed
 * by splitting the focused edit at its cursor, so the new view sits between the two halves.
 * focusEdit is the shared target for insertions and is updated by createEdit, the focus listener
 * and backspace merging. Checklist conversion keeps its state in view tags on focusEdit, and all
 * audio rows share one player and one progress timer.
 */
package com.brilarix.notes.notebook.richtext;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.brilarix.notes.notebook.GalleryActivity;
import com.brilarix.notes.notebook.NoteApplication;
import com.brilarix.notes.notebook.R;
import com.brilarix.notes.notebook.checklistview.exceptions.ViewNotSupportedException;
import com.brilarix.notes.notebook.checklistview.interfaces.CheckListChangedListener;
import com.brilarix.notes.notebook.checklistview.models.CheckListView;
import com.brilarix.notes.notebook.checklistview.models.CheckListViewItem;
import com.brilarix.notes.notebook.checklistview.models.ChecklistManager;
import com.brilarix.notes.notebook.models.databean.Attachment;
import com.brilarix.notes.notebook.models.databean.Label;
import com.brilarix.notes.notebook.models.databean.Note;
import com.brilarix.notes.notebook.models.views.RecorderIngLayout;
import com.brilarix.notes.notebook.models.views.SquareImageView;
import com.brilarix.notes.notebook.richtext.databean.RichTextItem;
import com.brilarix.notes.notebook.richtext.databean.RichTextXml;
import com.brilarix.notes.notebook.richtext.utils.RichTextHelper;
import com.brilarix.notes.notebook.utils.ArraysHelper;
import com.brilarix.notes.notebook.utils.BitmapHelper;
import com.brilarix.notes.notebook.utils.DateHelper;
import com.brilarix.notes.notebook.utils.DialogUtil;
import com.brilarix.notes.notebook.utils.FileProviderHelper;
import com.brilarix.notes.notebook.utils.IntentHelper;
import com.brilarix.notes.notebook.utils.StorageHelper;
import com.brilarix.notes.notebook.utils.UriHelper;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RichTextEdit extends ScrollView implements CheckListChangedListener {
    /**
     * Text shown in an audio row's current-time field whenever playback stops.
     */
    private final String RESET_TIME = DateHelper.formatShortTime(0);
    private LayoutInflater inflater;
    private LinearLayout rootLayout;
    /**
     * The edit that insertions, timestamps, tags and checklist toggles act on. It may have been
     * detached from rootLayout by a checklist conversion, and then its edit_merge_right_tag holds
     * the view that replaced it.
     */
    private EditText focusEdit;
    private Interface anInterface;
    /**
     * True only while bindRichXml rebuilds the layout; it makes insertAttachment append at the end
     * instead of splitting focusEdit.
     */
    private boolean mRecoverBindRich;
    /**
     * The playback state is shared by every audio row, so only one recording plays at a time.
     */
    private Timer mTimer;
    private MediaPlayer mPlayer;
    private RecorderViewHolder mPlayerViewHolder;
    /**
     * Placeholder row shown while recording; addAttachmentAudio with recorderEnd true swaps it for
     * the finished audio row.
     */
    private RecorderIngLayout mRecorderIngLayout;

    public RichTextEdit(Context context) {
        this(context, null);
    }

    public RichTextEdit(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RichTextEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The inflater must be set before initRichTextEdit, because createEdit inflates with it.
        inflater = LayoutInflater.from(context);
        initRichTextEdit(context);
    }

    public void bindInterface(Interface anInterface) {
        this.anInterface = anInterface;
    }

    /**
     * Rebuilds the layout from scratch in item order. Attachments are appended because
     * mRecoverBindRich is set, and a checklist item is first added as an edit that becomes
     * focusEdit, which toggleCheckList then converts. The flag is cleared afterwards so later
     * attachments split the edit at the cursor again.
     */
    public synchronized void bindRichXml(List<RichTextItem> itemList) {
        mRecoverBindRich = true;
        rootLayout.removeAllViews();
        for (RichTextItem item : itemList) {
            if (item.getType() == RichTextXml.rich_type.type_attachment) {
                addAttachment(item.getAttachment());
            } else if (item.getType() == RichTextXml.rich_type.type_edit) {
                insertEdit(item.getEditText(), -1);
            } else if (item.getType() == RichTextXml.rich_type.type_checklist) {
                insertEdit(item.getEditText(), -1);
                toggleCheckList();
            }
        }

        mRecoverBindRich = false;

        fullScroll(View.FOCUS_UP);
    }

    /**
     * Attachments go through insertAttachment's splitting path here, since mRecoverBindRich stays
     * false. insertEdit leaves the content edit's cursor at its end, so each attachment lands
     * after the current focused edit and is followed by a new, empty edit. The last empty edit
     * gives the user a place to type below the attachments.
     */
    public synchronized void bindRichNote(Note note) {
        rootLayout.removeAllViews();
        insertEdit(note.getContent(), -1);
        if (note.isChecklist()) {
            toggleCheckList();
        }

        List<Attachment> list = note.getAttachmentsList();
        int size = list.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                addAttachment(list.get(i));
            }

            //insert a edit for focus
            insertEdit("", -1);
        }

        fullScroll(View.FOCUS_UP);
    }

    /**
     * Starts the view with a single empty edit, so focusEdit and rootLayout are usable before any
     * bind call.
     */
    private void initRichTextEdit(Context context) {
        rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams rootLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(rootLayout, rootLayoutParams);

        EditText firstEdit = createEdit();
        firstEdit.setHint("内容");
        LinearLayout.LayoutParams firstEditParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootLayout.addView(firstEdit, firstEditParam);
    }

    /**
     * Every new edit requests focus and becomes focusEdit at once, so callers can rely on
     * focusEdit being the edit they just created. The key listener provides backspace merging and
     * the focus listener keeps focusEdit current.
     */
    private EditText createEdit() {
        EditText editText = (EditText) inflater.inflate(R.layout.create_edit, null);
        editText.setOnKeyListener(keyListener);
        editText.requestFocus();
        focusEdit = editText;
        editText.setOnFocusChangeListener(focusChangeListener);
        return editText;
    }

    /**
     * An index of -1 appends; any other index inserts there and shifts later children down. Null
     * or empty content leaves the edit blank, and other content puts the cursor at its end.
     */
    private void insertEdit(String content, int index) {
        EditText editText = createEdit();
        if (!TextUtils.isEmpty(content)) {
            editText.setText(content);
            editText.setSelection(content.length());
            editText.setSelected(true);

        }

        if (index == -1) {
            rootLayout.addView(editText);
        } else {
            rootLayout.addView(editText, index);
        }
    }

    @Override
    public void onCheckListChanged() {

    }

    @Override
    public void removeAllCheckList(CheckListView checkListView) {
        // The checklist is swapped for an edit at the same position. insertEdit at layoutIndex
        // pushes the checklist down one place, and removing it afterwards leaves the new edit
        // where the checklist was. A checklist that is not a child of rootLayout is left alone.
        // The new edit carries no tags, so a later toggle builds a fresh ChecklistManager.
        if (checkListView == null) {
            return;
        }

        int layoutIndex = rootLayout.indexOfChild(checkListView);
        if (layoutIndex != -1) {
            // Replace the checklist with an edit holding two spaces, cursor after the first one
            insertEdit("  ", layoutIndex);
            focusEdit.requestFocus();
            focusEdit.setSelection(1, 1);

            rootLayout.removeView(checkListView);
        }
    }

    /**
     * Receives the rootLayout index where the caller must add its view, or -1 to append.
     */
    interface createViewCallback {

        void callBack(int i);
    }

    /**
     * Worked example: focusEdit holds "abcdef" with the cursor at 3 and sits at index k. It keeps
     * "abc", a new edit "def" is inserted at k+1, and the callback then adds the attachment at
     * k+1, pushing "def" to k+2. If focusEdit was replaced by a checklist, both halves are empty
     * and the target is the checklist from edit_merge_right_tag, so the attachment goes after the
     * checklist. The new edit becomes focusEdit, so further attachments follow below.
     */
    private void insertAttachment(createViewCallback callback) {
        if (mRecoverBindRich) {
            callback.callBack(-1);
            return;
        }

        String preText = "";
        String nextText = "";
        if (rootLayout.indexOfChild(focusEdit) != -1) {
            String oldText = focusEdit.getText().toString();
            int selectionIndex = focusEdit.getSelectionStart();
            preText = oldText.substring(0, selectionIndex);
            nextText = oldText.substring(selectionIndex);
        }
        focusEdit.setText(preText);

        View targetView = (View) focusEdit.getTag(R.id.edit_merge_right_tag);
        if (targetView == null) {
            targetView = focusEdit;
        }
        int index = rootLayout.indexOfChild(targetView) + 1;
        insertEdit(nextText, index);

        callback.callBack(index);
    }

    public void addAttachment(Attachment attachment) {
        // Only these exact MIME strings add a view; any other type adds nothing.
        switch (attachment.getMime_type()) {
            case "image/png":
            case "image/jpeg":
            case "video/mp4":
                createImg(attachment);
                break;

            case "audio/amr":
                addAttachmentAudio(attachment, false);
                break;

            case "file/*":
                createFile(attachment);
                break;
        }
    }

    /**
     * With recorderEnd true, the row replaces the recording placeholder in place and no split
     * happens.
     */
    public void addAttachmentAudio(Attachment attachment, boolean recorderEnd) {
        createAudio(attachment, recorderEnd);
    }

    /**
     * Inserts the current short date and time plus a trailing space at the cursor, adding a
     * leading space unless the cursor is at 0. For example, with the cursor after "hello" it
     * inserts " <time> " and moves the cursor past it. If focusEdit stands for a checklist, the
     * text goes into the focused checklist item instead.
     */
    public void addTimestamp() {
        Editable edit = focusEdit.getText();
        int index = focusEdit.getSelectionStart();
        String timeStamp = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date().getTime()) + " ";
        ChecklistManager checkListManager = (ChecklistManager) focusEdit.getTag(R.id.edit_list_tag);
        // If the checklist manager is active, insert the content into the focused checklist item
        if (checkListManager != null) {
            edit = checkListManager.getFocusedItemView().getEditText().getEditableText();
            index = checkListManager.getFocusedItemView().getEditText().getSelectionStart();
        }

        String timestampWithSpaces = (index == 0 ? "" : " ") + timeStamp;
        edit.insert(index, timestampWithSpaces);
        Selection.setSelection(edit, index + timestampWithSpaces.length());
    }

    /**
     * Joins the text of each edit and checklist in layout order, following each with the "*n*"
     * marker; attachment views add nothing. For example, an edit "a", an image and a checklist
     * whose text is "b" give "a*n*b*n*". The two checklist calls make its text include checked
     * items and their marks.
     */
    public String getContent() {
        StringBuilder sb = new StringBuilder();
        int len = rootLayout.getChildCount();
        for (int i = 0; i < len; i++) {
            View view = rootLayout.getChildAt(i);
            if (view instanceof EditText) {
                sb.append(((EditText) (view)).getText().toString());
                sb.append("*n*");
            } else if (view instanceof CheckListView) {
                CheckListView checkListView = (CheckListView) view;

                // Keep checked items and check marks when getting text
                checkListView.keepChecked(true);
                checkListView.showCheckMarks(true);

                sb.append(checkListView.getText());
                sb.append("*n*");
            }
        }

        return sb.toString();
    }

    /**
     * Reuses the manager stored on focusEdit, or creates one when focusEdit has not been converted
     * yet. isCheckLessState is true only for a new manager, so turning a plain edit into a
     * checklist shows check marks. Converting back a checklist with no checked items hides them.
     * When items are checked, a dialog lets the user choose both options, and conversion happens
     * only on its neutral button; the negative button leaves everything as it was.
     */
    public void toggleCheckList() {
        final ChecklistManager checklistManager;

        boolean isCheckLessState = false;
        if (focusEdit.getTag(R.id.edit_list_tag) == null) {
            checklistManager = new ChecklistManager(getContext(), Pair.create(focusChangeListener, focusEdit));
            checklistManager.setCheckListChangedListener(this);

            isCheckLessState = true;
        } else {
            checklistManager = (ChecklistManager)focusEdit.getTag(R.id.edit_list_tag);
        }

        // Check if there are some checked items
        if (checklistManager.getCheckedCount() != 0) {
            View checklistDialogView = inflater.inflate(R.layout.checklist_dialog, null, false);
            final CheckBox keepCheckedView = checklistDialogView.findViewById(R.id.keep_checked);
            final CheckBox keepCheckedMarksView = checklistDialogView.findViewById(R.id.keep_marks);

            DialogUtil.showCustomViewDialog(getContext(), checklistDialogView, new DialogUtil.SystemDialogClick() {
                @Override
                public void neutralButton(DialogInterface dialogInterface, int i) {
                    boolean keepChecked = keepCheckedView.isChecked();
                    boolean keepCheckMarks = keepCheckedMarksView.isChecked();
                    onCheckList(checklistManager, keepChecked, keepCheckMarks);
                }

                @Override
                public void negativeButton(DialogInterface dialogInterface, int i) {

                }
            });
        } else {
            onCheckList(checklistManager, true, isCheckLessState);
        }

    }

    /**
     * First strips every name in tags from all edits and checklists, then appends each name in
     * allTags, each with a leading space. The names go to the focused checklist item when one
     * exists, otherwise to focusEdit. For example, focusEdit "note" with allTags [x, y] becomes
     * "note x y". An empty allTags only removes.
     */
    public void bindTag(List<Label> allTags, List<Label> tags) {
        if (allTags == null || tags == null) {
            return;
        }
        // Remove all stored tags in note

        int len = rootLayout.getChildCount();
        for (int i = 0; i < len; i++) {
            View view = rootLayout.getChildAt(i);
            if (view instanceof EditText) {
                tagEditRemove((EditText) (view), tags);
            } else if (view instanceof CheckListView) {
                CheckListView checkList = (CheckListView) view;
                tagCheckListRemove(checkList, tags);
            }
        }

        if (allTags.isEmpty()) {
            return;
        }

        int size = allTags.size();

        ChecklistManager checkListManager = (ChecklistManager)focusEdit.getTag(R.id.edit_list_tag);
        if (checkListManager != null) {
            CheckListViewItem lastCheckListViewItem = checkListManager.getFocusedItemView();
            if (lastCheckListViewItem != null) {
                StringBuilder text = new StringBuilder(lastCheckListViewItem.getText());
                for (int i = 0; i < size; i++) {
                    text.append(" ");
                    text.append(allTags.get(i).getName());
                }
                // Set modified text to the focused checklist item
                lastCheckListViewItem.setText(text.toString());
                return;
            }
        }

        StringBuilder text = new StringBuilder(focusEdit.getText());
        for (int i = 0; i < size; i++) {
            text.append(" ");
            text.append(allTags.get(i).getName());
        }
        focusEdit.setText(text.toString());
    }

    /**
     * String.replace removes each name wherever it occurs, including inside longer words; for
     * example, the name "ab" turns "about" into "out". The text is trimmed after each removal.
     */
    private void tagEditRemove(EditText editText, List<Label> tags) {
        String text = editText.getEditableText().toString();
        int len = tags.size();
        for (int i = 0; i < len; i++) {
            text = text.replace(tags.get(i).getName(), "").trim();
        }

        editText.setText(text);
    }

    /**
     * Walks the items from last to first, so removeViewAt(i) cannot shift an item that has not
     * been visited yet. A null item ends the walk and an empty item is skipped.
     */
    private void tagCheckListRemove(CheckListView checkList, List<Label> tags) {
        // Remove all tags from checklist
        for (int i = checkList.getChildCount() - 1; i >= 0; i--) {
            CheckListViewItem item = checkList.getChildAt(i);
            if (item == null) {
                break;
            }

            String itemText = item.getText().trim();

            if (TextUtils.isEmpty(itemText)) {
                continue;
            }

            boolean replace = true;
            for (int j = 0; j < tags.size(); j++) {
                // The comparison uses the text left after earlier names were stripped. For
                // example, an item "x y" with tags [x, y] becomes "y" at j = 0 and is then removed
                // at j = 1.
                if (TextUtils.equals(tags.get(j).getName(), itemText)) {
                    // If an item text is equal to the tag name, simply remove it
                    checkList.removeViewAt(i);
                    replace = false;
                    break;
                } else {
                    // Otherwise try to remove the tag text from the item
                    itemText = itemText.replace(tags.get(j).getName(), "").trim();
                }
            }

            if (replace) {

                item.setText(itemText);
            }
        }
    }

    /**
     * Configures the manager, then converts the view that currently stands for focusEdit: the view
     * in edit_merge_right_tag if set, else focusEdit itself. isEditMerged is true when that view
     * is a LinearLayout, and an EditText never is. The manager is kept on focusEdit only after
     * converting away from an edit and is cleared after converting from a LinearLayout. If convert
     * throws ViewNotSupportedException, the layout and tags stay unchanged. focusEdit remains the
     * key holding both tags even after it leaves the layout.
     */
    private void onCheckList(final ChecklistManager checklistManager, boolean keepChecked, boolean keepMarks) {
        int moveCheckedOnBottom = NoteApplication.getPrefs().getInt("settings_checked_items_behavior", 0);
        checklistManager.showCheckMarks(keepMarks);
        checklistManager.newEntryHint(getResources().getString(R.string.checklist_item_hint));
        checklistManager.keepChecked(keepChecked);
        checklistManager.undoBarContainerView(this);
        checklistManager.moveCheckedOnBottom(moveCheckedOnBottom);

        View view;

        view = focusEdit.getTag(R.id.edit_merge_right_tag) == null ? focusEdit :
                (View) focusEdit.getTag(R.id.edit_merge_right_tag);


        boolean isEditMerged = LinearLayout.class.isAssignableFrom(view.getClass());

        // Get converted view (conversion will be performed from EditText to CheckListView and the reverse)
        View convertedView = null;
        try {
            convertedView = checklistManager.convert(view);
        } catch (ViewNotSupportedException e) {
        }

        if (convertedView != null) {
            // Replacing edittext/checklistview with checklistview/edittext
            checklistManager.replaceViews(view, convertedView);
            // Updating view to operate with
            view = convertedView;

            // Saving checklist manager instance in TAG for future use
            if (!isEditMerged) {
                focusEdit.setTag(R.id.edit_list_tag, checklistManager);
            } else {
                focusEdit.setTag(R.id.edit_list_tag, null);
            }

            focusEdit.setTag(R.id.edit_merge_right_tag, view);
        }
    }

    /**
     * A video gets a thumbnail scaled to this view's measured width, and its thumbnail size sets
     * the row's size. An image's size is read from its file, and a null size skips the image.
     */
    private void createImg(Attachment attachment) {
        if ("video/mp4".equalsIgnoreCase(attachment.getMime_type())) {
            Bitmap startBitmap = BitmapHelper.getVideoScaledBitmap(UriHelper.getRealFilePath(attachment.getUri()), getMeasuredWidth());
            // A video whose thumbnail cannot be made, such as one whose file is gone, is not
            // inserted.
            if (startBitmap == null) {
                return;
            }
            insertImg(attachment, startBitmap.getWidth(), startBitmap.getHeight());
        } else {
            Pair<Integer, Integer> scaleSize = BitmapHelper.getBitmapSize(UriHelper.getRealFilePath(attachment.getUri()));
            if (scaleSize == null) {
                return;
            }

            insertImg(attachment, scaleSize.first, scaleSize.second);
        }
    }

    /**
     * Defers to insertAttachment so the view lands at the cursor split, or at the end during
     * bindRichXml, then picks the video or image builder.
     */
    private void insertImg(Attachment attachment, int width, int height) {
        insertAttachment(i -> {
            if ("video/mp4".equalsIgnoreCase(attachment.getMime_type())) {
                insertVideo(attachment, width, height, i);
            } else {
                insertImg(attachment, width, height, i);
            }
        });
    }

    /**
     * The width is clamped to this view's measured width and the height wraps the content. The
     * attachment tag lets backspace deletion and export identify the view. A tap opens the gallery
     * and a long press offers deletion.
     */
    private void insertImg(Attachment attachment, int width, int height, int i) {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setTag(attachment);
        int maxWidth = getMeasuredWidth();
        if (width > maxWidth) {
            width = maxWidth;
        }
        imageView.setOnClickListener(v -> photoClick(attachment));
        longClick(attachment, imageView);

        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (i == -1) {
            rootLayout.addView(imageView, llp);
        } else {
            rootLayout.addView(imageView, i, llp);
        }

        Glide.with(imageView).load(attachment.getUri()).into(imageView);
    }

    /**
     * Unlike images, the video row gets a fixed width and height taken from its thumbnail.
     */
    private void insertVideo(Attachment attachment, int width, int height, int i) {
        ConstraintLayout view = (ConstraintLayout) inflater.inflate(R.layout.video_layout, null);
        view.setTag(attachment);
        VideoHolder videoHolder = new VideoHolder(view);
        videoHolder.bind(attachment);

        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(width, height);
        if (i == -1) {
            rootLayout.addView(view, llp);
        } else {
            rootLayout.addView(view, i, llp);
        }
    }

    /**
     * Opens the gallery with all of the note's images and the position of the tapped one, so it
     * can page through them. bindInterface must have been called before any attachment is tapped.
     */
    private void photoClick(Attachment attachment) {
        String titleCache = anInterface.getNoteTitle();
        ArrayList<Attachment> imgList = anInterface.getAllImages();
        int imgIndex = ArraysHelper.attachmentIndexOf(imgList, attachment);

        Intent intent = new Intent(getContext(), GalleryActivity.class);
        intent.putExtra("gallery_title", titleCache);
        intent.putParcelableArrayListExtra("gallery_images", imgList);
        intent.putExtra("gallery_clicked_image", imgIndex);
        getContext().startActivity(intent);
    }

    /**
     * The file row is built in full before insertAttachment positions it.
     */
    private void createFile(Attachment attachment) {
        ConstraintLayout fileChild = (ConstraintLayout) inflater.inflate(R.layout.file_layout, null);
        fileChild.setTag(attachment);

        FileViewHolder fileViewHolder = new FileViewHolder(fileChild);
        fileViewHolder.bind(attachment);

        insertAttachment(i -> rootLayout.addView(fileChild, i));
    }

    private void createAudio(Attachment attachment, boolean useRecorderView) {
        LinearLayout audioChild = (LinearLayout) inflater.inflate(R.layout.audio_layout, null);
        audioChild.setTag(attachment);
        // The row becomes the current holder only when it is played, so a row playing meanwhile
        // stays the one that stopPlay resets.
        RecorderViewHolder recorderViewHolder = new RecorderViewHolder(audioChild);
        recorderViewHolder.bind(attachment);

        // When the placeholder is not attached to a window, a recorder-end row is not added at
        // all.
        if (useRecorderView) {
            if (mRecorderIngLayout != null && mRecorderIngLayout.isAttachedToWindow()) {
                int i = rootLayout.indexOfChild(mRecorderIngLayout);
                rootLayout.addView(audioChild, i);
                rootLayout.removeView(mRecorderIngLayout);
            }
        } else {
            insertAttachment(i -> rootLayout.addView(audioChild, i));
        }
    }

    /**
     * There are three cases. If another row is playing, that row is stopped and this one starts.
     * If this row is playing, the tap stops it. If nothing is playing, this row starts.
     */
    private void playVoice(View v, Uri uri, RecorderViewHolder audioHolder) {
        if (mPlayer != null && mPlayer.isPlaying()) {
            if (mPlayerViewHolder != audioHolder) {
                stopPlaying(mPlayerViewHolder);
                mPlayerViewHolder = audioHolder;
                startPlaying(uri, audioHolder);
            } else {
                stopPlaying(audioHolder);
            }

        } else {
            mPlayerViewHolder = audioHolder;
            startPlaying(uri, audioHolder);
        }
    }

    /**
     * A new player is created whenever the previous one was released, so each playback prepares a
     * fresh player. The progress bar's maximum is reset to the real duration, replacing the
     * attachment length set in bind. An IOException while loading resets the row to its stopped
     * state.
     */
    private void startPlaying(Uri uri, RecorderViewHolder recorderViewHolder) {
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
        }

        try {
            recorderViewHolder.ivPlay.setImageResource(R.drawable.notelist_stop);
            mPlayer.setDataSource(NoteApplication.getAppContext(), uri);
            mPlayer.prepare();
            mPlayer.setOnCompletionListener(mp -> stopPlaying(recorderViewHolder));

            recorderViewHolder.pgBar.setMax(mPlayer.getDuration());
            mTimer = new Timer();
            // The local copy lets a tick posted by an older timer see that a newer playback
            // replaced it and skip its update.
            final Timer timer = mTimer;
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer thread every 1000 ms, starting at once. The player is read
                    // on the view's thread, where stopPlaying releases it, and only while this
                    // timer's playback is still the current one.
                    recorderViewHolder.tvCurrentTime.post(() -> {
                        if (mTimer != timer || mPlayer == null) return;
                        recorderViewHolder.pgBar.setProgress(mPlayer.getCurrentPosition());
                        recorderViewHolder.tvCurrentTime.setText(DateHelper.formatShortTime(mPlayer.getCurrentPosition()));
                    });
                }
            };
            mTimer.schedule(task, 0, 1000);
            mPlayer.start();
        } catch (IOException e) {
            stopPlaying(recorderViewHolder);
        }
    }

    /**
     * Resets the row that played last; calling it when nothing plays is harmless, because
     * stopPlaying checks for a null timer and player.
     */
    public void stopPlay() {
        if (mPlayerViewHolder != null) {
            stopPlaying(mPlayerViewHolder);
        }
    }

    /**
     * The timer is cancelled first so no new ticks are scheduled, and ticks already posted see the
     * null player and return. The icon is reset only when a player existed, while the progress and
     * time are reset in every case.
     */
    private void stopPlaying(RecorderViewHolder recorderViewHolder) {
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mPlayer != null) {
            recorderViewHolder.ivPlay.setImageResource(R.drawable.notelist_play);
            mPlayer.release();
            mPlayer = null;
        }

        recorderViewHolder.pgBar.setProgress(0);
        recorderViewHolder.tvCurrentTime.setText(RESET_TIME);
    }

    /**
     * Each call replaces the stored placeholder and inserts it at the cursor split like any
     * attachment.
     */
    public void startRecorder(OnClickListener onClickListener) {
        mRecorderIngLayout = (RecorderIngLayout) inflater.inflate(R.layout.arr_record_ing_layout, null);
        mRecorderIngLayout.start(onClickListener);

        insertAttachment(i -> rootLayout.addView(mRecorderIngLayout, i));
    }

    /**
     * Returns null if no recording was started. The placeholder stays in the layout until
     * addAttachmentAudio with recorderEnd true replaces it.
     */
    public File stopRecorder() {
        if (mRecorderIngLayout != null) {
            return mRecorderIngLayout.stop();
        }

        return null;
    }

    /**
     * Returns null for an empty layout and otherwise writes the whole view out under the given id
     * and title.
     */
    public File saveToFile(long id, String title) {
        if (rootLayout.getChildCount() == 0) {
            return null;
        }

        return RichTextHelper.exportRichXml(id, title, this);
    }

    @SuppressLint("SetTextI18n")
    private void onBackspacePress(EditText editText) {
        // Acts only when the cursor or selection starts at 0, where there is nothing in this edit
        // to delete.
        if (editText.getSelectionStart() != 0) {
            return;
        }
        int curViewIndex = rootLayout.indexOfChild(editText);
        // getChildAt returns null for an out-of-range index, so the first child stops here.
        View preView = rootLayout.getChildAt(curViewIndex - 1);
        if(preView == null) {
            return;
        }

        // Merges this edit into the previous one and puts the cursor at the join. For example,
        // "ab" followed by "cd" gives "abcd" with the cursor at 2.
        if(preView instanceof EditText) {
            String curEditText = editText.getText().toString();
            EditText preEdit = (EditText) preView;
            String preEditText = preEdit.getText().toString();
            rootLayout.removeView(editText);
            preEdit.setText(preEditText + curEditText);
            preEdit.requestFocus();
            preEdit.setSelection(preEditText.length(), preEditText.length());
            focusEdit = preEdit;
        }

        else if (preView instanceof CheckListView) {
            CheckListViewItem lastCheckListViewItem = ((CheckListView)(preView)).getLastCheckListViewItem(true);
            if (lastCheckListViewItem == null) {
                rootLayout.removeView(preView);
            }
            else {
                lastCheckListViewItem.requestFocus();
                lastCheckListViewItem.getEditText().setSelection(lastCheckListViewItem.getText().length(), lastCheckListViewItem.getText().length());
            }
        }

        else {
            Attachment attachment = (Attachment) (preView.getTag());
            if (attachment != null) {
                anInterface.deleteCallback(attachment);
                rootLayout.removeView(preView);
            }
        }
    }

    /**
     * Shows a confirmation titled with the attachment name. The host is told through
     * deleteCallback before the view leaves the layout.
     */
    private void longClick(Attachment attachment, View view) {
        view.setOnLongClickListener(v -> {
            DialogUtil.systemCustomDialog(getContext(), attachment.getName(), null, getResources().getString(R.string.note_delete),
                    null, null, new DialogUtil.SystemDialogClick() {
                        @Override
                        public void neutralButton(DialogInterface dialog, int which) {
                            anInterface.deleteCallback(attachment);
                            rootLayout.removeView(view);
                        }

                        @Override
                        public void negativeButton(DialogInterface dialog, int which) {

                        }
                    });
            // Consumed, so the tap that would open the attachment does not follow.
            return true;
        });
    }

    /**
     * Shows a file's name and human-readable size. A tap opens the file in another app with read
     * permission granted, and does nothing when no shareable URI can be made.
     */
    class FileViewHolder {
        View fileRoot;
        TextView titleTv;
        TextView sizeTv;

        FileViewHolder(View fileChild) {
            fileRoot = fileChild;
            titleTv = fileRoot.findViewById(R.id.tvTitle);
            sizeTv = fileRoot.findViewById(R.id.tvSize);
        }

        void bind(Attachment attachment) {
            titleTv.setText(attachment.getName());
            sizeTv.setText(Formatter.formatFileSize(NoteApplication.getAppContext(), attachment.getSize()));
            fileRoot.setOnClickListener(v -> {
                Uri uri = FileProviderHelper.getShareableUri(attachment);
                if (uri == null) {
                    return;
                }

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, StorageHelper.getMimeType(getContext(), uri));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                IntentHelper.startActivity(getContext(), intent);
            });

            longClick(attachment, fileRoot);
        }
    }

    /**
     * The progress maximum starts from the attachment length and is replaced by the player's
     * duration once playback starts.
     */
    class RecorderViewHolder {
        View audioRoot;
        TextView tvName;
        ImageView ivPlay;
        TextView tvCurrentTime;
        ProgressBar pgBar;
        TextView tvMaxTime;

        RecorderViewHolder(View audioChild) {
            audioRoot = audioChild;
            tvName = audioRoot.findViewById(R.id.tvName);
            ivPlay = audioRoot.findViewById(R.id.ivPlay);
            tvCurrentTime = audioRoot.findViewById(R.id.tvCurrentTime);
            pgBar = audioRoot.findViewById(R.id.pgBar);
            tvMaxTime = audioRoot.findViewById(R.id.tvMaxTime);
        }

        void bind(Attachment attachment) {
            tvName.setText(attachment.getName());
            ivPlay.setImageResource(R.drawable.notelist_play);
            ivPlay.setOnClickListener(v -> playVoice(v, attachment.getUri(), this));

            tvCurrentTime.setText(DateHelper.formatShortTime(0));
            tvMaxTime.setText(DateHelper.formatShortTime(attachment.getLength()));
            pgBar.setMax((int) attachment.getLength());
            pgBar.setProgress(0);

            longClick(attachment, audioRoot);
        }
    }

    /**
     * A tap opens the same gallery as images, starting at this attachment.
     */
    class VideoHolder {
        View videoRoot;
        SquareImageView bgDrawable;
        ImageView videoPlayIcon;
        TextView videoTime;

        VideoHolder(View videoChild) {
            videoRoot = videoChild;
            bgDrawable = videoRoot.findViewById(R.id.bgDrawable);
            videoPlayIcon = videoRoot.findViewById(R.id.videoPlayIcon);
            videoTime = videoRoot.findViewById(R.id.videoTime);
        }

        void bind(Attachment attachment) {
            Glide.with(bgDrawable).load(attachment.getUri()).centerCrop().into(bgDrawable);
            videoTime.setText(DateHelper.formatShortTime(attachment.getLength()));

            videoRoot.setOnClickListener(v -> photoClick(attachment));

            longClick(attachment, videoRoot);
        }
    }

    /**
     * The host supplies the title and image list for the gallery, and removes the attachment's
     * data when its view is deleted.
     */
    public interface Interface {
        String getNoteTitle();

        ArrayList<Attachment> getAllImages();

        void deleteCallback(Attachment attachment);
    }

    /**
     * Only ACTION_DOWN of the delete key is handled, so a press is not handled twice. Returning
     * false lets the EditText process the key as usual.
     */
    OnKeyListener keyListener = (v, keyCode, event) -> {
        if (event.getKeyCode() == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
            onBackspacePress((EditText) v);
        }
        return false;
    };

    /**
     * Only gaining focus updates focusEdit, so when focus moves to a non-edit view, insertions
     * still target the last focused edit. The same listener is handed to new checklist managers.
     */
    private OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                focusEdit = (EditText) v;
            }
        }
    };
}
