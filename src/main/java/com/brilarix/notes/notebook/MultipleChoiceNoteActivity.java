/*
 * Runs a selection screen over the note list handed over through DataHelper: tapping rows toggles
 * them in selectedNotes, and the footer acts on that selection. In trash mode (navigation status
 * 4) the footer offers only restore and delete. Otherwise it offers category, label, reminder,
 * share, merge and a popup menu for archive and trash moves. While any selected note is locked,
 * the chosen action is parked under one of three lock states and LockActivity is opened;
 * onActivityResult replays the parked action on success. Writes run on background tasks, and the
 * EventBus handlers toast and close the screen when their completion events arrive.
 */
package com.brilarix.notes.notebook;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilarix.notes.notebook.async.bus.NotesMergeEvent;
import com.brilarix.notes.notebook.async.bus.NotesUpdatedEvent;
import com.brilarix.notes.notebook.async.bus.UpdateLabelsNotesEvent;
import com.brilarix.notes.notebook.async.label.UpdateLabelsNotesTask;
import com.brilarix.notes.notebook.async.notes.NoteDeleteTask;
import com.brilarix.notes.notebook.async.notes.NoteMergeTask;
import com.brilarix.notes.notebook.async.notes.NoteUpdateTask;
import com.brilarix.notes.notebook.models.adapter.NoteAdapter;
import com.brilarix.notes.notebook.models.databean.Label;
import com.brilarix.notes.notebook.models.databean.Note;
import com.brilarix.notes.notebook.models.databean.base.BaseNote;
import com.brilarix.notes.notebook.models.listeners.RecyclerViewItemClickSupport;
import com.brilarix.notes.notebook.models.views.RecyclerViewEmptySupport;
import com.brilarix.notes.notebook.utils.DataHelper;
import com.brilarix.notes.notebook.utils.DialogUtil;
import com.brilarix.notes.notebook.utils.Navigation;
import com.brilarix.notes.notebook.utils.RemindHelper;
import com.brilarix.notes.notebook.utils.ShareUtil;
import com.brilarix.notes.notebook.utils.StatusBarUtils;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MultipleChoiceNoteActivity extends BaseActivity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
    public View mClose;
    public TextView mSelectedCount;
    public ImageView mAllSelect;

    public LinearLayout mFooterArchiveSourceLay;
    public View footerArchiveWithdraw;
    public View footerArchiveDelete;

    public LinearLayout mFooterNoteSourceLay;
    public View footerNoteNewCategory;
    public View footerNoteLabel;
    public View footerNoteRemind;
    public View footerNoteShare;
    public View footerNoteMerge;
    public View footerNoteMore;

    public RecyclerViewEmptySupport mList;

    public NoteAdapter mNoteAdapter;
    public boolean trashSource;
    /**
     * Holds the current selection; contains and remove rely on Note equality, and
     * toggleListViewItem and selectAllNotes keep mLockCount equal to the number of locked notes in
     * this list.
     */
    public List<Note> selectedNotes = new ArrayList<>();

    /**
     * Makes the note the screen was opened from get auto-selected on its first bind only; later
     * binds of that row just mirror the selection.
     */
    public boolean mEntryNoteSelected;
    /**
     * Time of the last accepted click in milliseconds, used by onClick to drop taps that come
     * within 300 ms of it.
     */
    public long mLastClickTime = 0;

    /**
     * A value above zero sends footer actions, menu actions and merges through LockActivity first.
     */
    public int mLockCount = 0;

    /**
     * Parked action for the lock round trip: mLockCurrentState 1 replays mLockViewTemp, 2 replays
     * mLockMenuItemTemp, 3 replays a merge using mLockMergeDelete.
     */
    public View mLockViewTemp;
    public MenuItem mLockMenuItemTemp;
    public int mLockCurrentState;

    public boolean mLockMergeDelete;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setTransParentStatus(getWindow(), R.color.color_title_transparent);
        setContentView(R.layout.activity_multiple_choice);
        // Stays true for as long as this screen exists; onDestroy writes it back to false.
        NoteApplication.getPrefs().edit().putBoolean("selected_mode_status", true).apply();

        // navigation status 4 is the trash page
        trashSource = Navigation.getNavigationStatus() == 4;

        // Order matters: initUI finds the views that initAction attaches listeners to, and init
        // needs mList ready before it sets the adapter.
        initUI();
        initAction();
        init();
    }

    public final void initUI() {
        mClose = findViewById(R.id.close);
        mSelectedCount = findViewById(R.id.multiple_choice_text);
        mAllSelect = findViewById(R.id.all_select);

        mList = findViewById(R.id.list);
        mList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mList.setLayoutManager(linearLayoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(mList.getContext(),
                linearLayoutManager.getOrientation());
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.shape_divider_height));
        mList.addItemDecoration(itemDecoration);
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        // Adds and removes animate over one second instead of the default duration.
        itemAnimator.setAddDuration(1000);
        itemAnimator.setRemoveDuration(1000);
        mList.setItemAnimator(itemAnimator);

        initListView();

        // Only one footer's views are looked up, so the other footer's fields stay null; every
        // later access is guarded by trashSource.
        if (trashSource) {
            initFooterArchiveSource();
        } else {
            initFooterNoteSource();
        }
    }

    public final void initFooterArchiveSource() {
        mFooterArchiveSourceLay = findViewById(R.id.footer_archive_source_lay);
        mFooterArchiveSourceLay.setVisibility(View.VISIBLE);
        footerArchiveWithdraw = mFooterArchiveSourceLay.findViewById(R.id.footer_archive_withdraw);
        footerArchiveDelete = mFooterArchiveSourceLay.findViewById(R.id.footer_archive_delete);
    }

    public final void initFooterNoteSource() {
        mFooterNoteSourceLay = findViewById(R.id.footer_note_source_lay);
        mFooterNoteSourceLay.setVisibility(View.VISIBLE);
        footerNoteNewCategory = mFooterNoteSourceLay.findViewById(R.id.footer_note_category);
        footerNoteLabel = mFooterNoteSourceLay.findViewById(R.id.footer_note_label);
        footerNoteRemind = mFooterNoteSourceLay.findViewById(R.id.footer_note_remind);
        footerNoteShare = mFooterNoteSourceLay.findViewById(R.id.footer_note_share);
        footerNoteMerge = mFooterNoteSourceLay.findViewById(R.id.footer_note_merge);
        footerNoteMore = mFooterNoteSourceLay.findViewById(R.id.footer_note_more);
    }

    public final void initAction() {
        mClose.setOnClickListener(this);
        mAllSelect.setOnClickListener(this);

        if (trashSource) {
            footerArchiveWithdraw.setOnClickListener(this);
            footerArchiveDelete.setOnClickListener(this);
        } else {
            footerNoteNewCategory.setOnClickListener(this);
            footerNoteLabel.setOnClickListener(this);
            footerNoteRemind.setOnClickListener(this);
            footerNoteShare.setOnClickListener(this);
            footerNoteMerge.setOnClickListener(this);
            footerNoteMore.setOnClickListener(this);
        }
    }

    public final void init() {
        // Supplies both the note list and the adapter position of the note that opened this
        // screen.
        DataHelper.MultipleChoiceNote multipleChoiceNote = DataHelper.getMultipleChoiceNote();

        boolean isOpen = NoteApplication.getPrefs().getBoolean("expanded_view", false);
        // The expanded_view preference chooses the big or small row layout, so rows look the same
        // as on the list screen.
        int res = isOpen ? R.layout.row_note_big : R.layout.row_note_small;

        mNoteAdapter = new NoteAdapter(this, res, multipleChoiceNote.getNoteList());
        mNoteAdapter.setSelectMode(true);
        final int position = multipleChoiceNote.getPosition();
        // Runs on every bind; because rows are recycled, each bound view has its checkbox redrawn
        // from selectedNotes, except the entry row's first bind, which selects it.
        mNoteAdapter.registerBindViewCallback((holder, viewPosition) -> {
            if (viewPosition == position) {
                if (!mEntryNoteSelected) {
                    mEntryNoteSelected = true;
                    final View view = holder.itemView;
                    // Posting delays the toggle until the current bind pass has finished, so the
                    // selection count and footer are updated after the row is laid out.
                    view.post(() -> toggleListViewItem(view, multipleChoiceNote.getPosition()));
                } else {
                    updateSelectNote(holder.itemView, viewPosition);
                }
            } else {
                updateSelectNote(holder.itemView, viewPosition);
            }
        });
        mList.setAdapter(mNoteAdapter);
        // Scrolling to the entry position gets that row bound, which triggers its auto-selection
        // through the callback above.
        mList.scrollToPosition(position);
    }

    public final void initListView() {
        RecyclerViewItemClickSupport itemClickSupport = RecyclerViewItemClickSupport.addTo(mList);

        itemClickSupport.setOnItemClickListener((recyclerView, position, v) -> {
            toggleListViewItem(v, position);
        });

        itemClickSupport.setOnItemLongClickListener((recyclerView, position, v) -> {
            // Returning true consumes long presses so they do nothing in selection mode.
            return true;
        });
    }

    public final void updateSelectNote(View view, int position) {
        Note item = mNoteAdapter.getItem(position);
        // Only redraws the row from the current selection; selectedNotes and mLockCount are left
        // unchanged.
        selectNote(view, selectedNotes.contains(item));
    }

    public final void toggleListViewItem(View view, int position) {
        Note item = mNoteAdapter.getItem(position);
        if (!selectedNotes.contains(item)) {
            selectNote(view, true);
            selectedNotes.add(item);
            if (item.isLocked()) {
                mLockCount++;
            }
        } else {
            selectNote(view, false);
            selectedNotes.remove(item);
            if (item.isLocked()) {
                mLockCount--;
            }
        }

        // Example: with 4 notes in the adapter, selecting the 4th switches the header icon to the
        // all-selected image, and deselecting any note switches it back.
        boolean allSelected = selectedNotes.size() == mNoteAdapter.getData().size();
        mAllSelect.setImageResource(allSelected ? R.drawable.ic_selected_all : R.drawable.ic_select_all);

        int size = selectedNotes.size();
        String countString = getResources().getString(R.string.note_selection_count_prefix);
        // Locale.ENGLISH keeps the count formatted with ASCII digits whatever the device language
        // is.
        mSelectedCount.setText(String.format(Locale.ENGLISH, countString, size));

        updateFooterUI(size);
    }

    public final void updateFooterUI(int selectedSize) {
        // Footer icons are tinted with the dim color when nothing is selected and with the vibrant
        // color otherwise, so 0 selected looks disabled.
        int resColor = selectedSize == 0 ? R.color.color_sortList_bg_night : R.color.color_vibrant;

        int colorInt = getResources().getColor(resColor);
        if (trashSource) {
            ((ImageView) footerArchiveWithdraw.findViewById(R.id.footer_archive_withdraw_image)).setColorFilter(colorInt);
            ((ImageView) footerArchiveDelete.findViewById(R.id.footer_archive_delete_image)).setColorFilter(colorInt);
        } else {
            // Share is shown for exactly one note and merge for two or more. Example: 1 selected
            // shows share and hides merge; 3 selected hide share and show merge.
            boolean isShow = selectedSize == 1;
            footerNoteShare.setVisibility(isShow ? View.VISIBLE : View.GONE);

            boolean isShowMerge = selectedSize > 1;
            footerNoteMerge.setVisibility(isShowMerge ? View.VISIBLE : View.GONE);

            ((ImageView) footerNoteNewCategory.findViewById(R.id.footer_note_category_image)).setColorFilter(colorInt);
            ((ImageView) footerNoteLabel.findViewById(R.id.footer_note_label_image)).setColorFilter(colorInt);
            ((ImageView) footerNoteRemind.findViewById(R.id.footer_note_remind_image)).setColorFilter(colorInt);
            ((ImageView) footerNoteMore.findViewById(R.id.footer_note_more_image)).setColorFilter(colorInt);
        }
    }

    @Override
    public void onClick(View v) {
        long currentTimeMillis = System.currentTimeMillis();
        // Drops a click that comes within 300 ms of the previous one; Math.abs also rejects clicks
        // when the clock has moved backwards by less than that.
        if (Math.abs(currentTimeMillis - mLastClickTime) < 300) {
            return;
        }
        mLastClickTime = System.currentTimeMillis();

        switch (v.getId()) {
            case R.id.close:
                onBackPressed();
                break;
            case R.id.all_select:
                selectAllNotes();
                break;
            // Merge and the more menu skip the lock check here; it is done later, in mergeTask and
            // onMenuItemClick.
            case R.id.footer_note_merge:
                if (selectedNotes.isEmpty())
                    return;
                mergeNotes();
                break;
            case R.id.footer_note_more:
                if (selectedNotes.isEmpty())
                    return;
                showPopupMenu(v);
                break;
            // Covers category, label, reminder, share, restore and delete, which all require
            // unlocking first when any locked note is selected.
            default:
                if (mLockCount > 0) {
                    mLockViewTemp = v;
                    mLockCurrentState = 1;
                    openLockActivity();
                } else {
                    handleNote(v);
                }
                break;
        }
    }

    public final void handleNote(View v) {
        switch (v.getId()) {
            case R.id.footer_note_label:
                if (selectedNotes.isEmpty())
                    return;

                // The selection goes to TagActivity through DataHelper rather than the intent;
                // request code 1 is handled in onActivityResult.
                DataHelper.setMultipleSelectedNotes(selectedNotes);
                Intent intent = new Intent(this, TagActivity.class);
                intent.setAction("action_tag_activity_select");
                startActivityForResult(intent, 1);
                break;
            case R.id.footer_note_category:
                if (selectedNotes.isEmpty())
                    return;

                // CategoryActivity reads the same DataHelper selection; request code 2 only toasts
                // and closes, so the category change is applied by that activity.
                DataHelper.setMultipleSelectedNotes(selectedNotes);
                Intent categoryIntent = new Intent(this, CategoryActivity.class);
                categoryIntent.setAction("action_category_activity_selected_choice");
                startActivityForResult(categoryIntent, 2);
                break;
            case R.id.footer_note_remind:
                if (selectedNotes.isEmpty())
                    return;
                addRemind();
                break;
            case R.id.footer_archive_withdraw:
                if (selectedNotes.isEmpty()) {
                    return;
                }
                updateTrashNotes(false);
                break;
            case R.id.footer_note_share:
                if (selectedNotes.isEmpty())
                    return;
                ShareUtil.shareNote(this, selectedNotes);
                break;
            case R.id.footer_archive_delete:
                if (selectedNotes.isEmpty())
                    return;
                deleteNotes();
                break;
        }
    }

    public final void selectNote(View view, boolean select) {
        ((ImageView) view.findViewById(R.id.note_select)).setImageResource(select ? R.drawable.ic_task_check_box_checked
                : R.drawable.ic_task_check_box_unchecked);
        view.setSelected(select);
        view.findViewById(R.id.note_edit).setSelected(select);
    }

    public final void selectAllNotes() {
        // Selects everything unless all notes are already selected, in which case it clears.
        // Example: 3 of 5 selected gives 5; 5 of 5 gives 0.
        boolean selectAll = selectedNotes.size() < mNoteAdapter.getData().size();

        selectedNotes.clear();
        // mLockCount is rebuilt from scratch so it matches the new selection exactly.
        mLockCount = 0;
        if (selectAll) {
            selectedNotes.addAll(mNoteAdapter.getData());
            for (Note note : selectedNotes) {
                if (note.isLocked()) {
                    mLockCount++;
                }
            }
        }
        // Rebinding every row runs the bind callback, which redraws every visible checkbox from
        // selectedNotes.
        mNoteAdapter.notifyDataSetChanged();

        mAllSelect.setImageResource(selectAll ? R.drawable.ic_selected_all : R.drawable.ic_select_all);

        int size = selectedNotes.size();
        mSelectedCount.setText(String.format(Locale.ENGLISH, "Selected(%d)", size));
        updateFooterUI(size);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The subscription is active only while the screen is resumed, so events posted while
        // another activity covers it are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NoteApplication.getPrefs().edit().putBoolean("selected_mode_status", false).apply();
        // Clears the DataHelper handoff and the selected-mode flag when the screen goes away.
        DataHelper.clearMultipleSelectedNotes();
    }

    public final void addRemind() {
        RemindHelper.addRemind(this, selectedNotes, RemindHelper.note_type.NOTE_MULTIPLE);
    }

    public final void mergeNotes() {
        // The negative callback merges and deletes the originals; the neutral callback merges and
        // keeps them.
        DialogUtil.systemCustomDialog(this, null, getResources().getString(R.string.merge_notes_messages), null, getResources().getString(R.string.merge_notes_messages_delete), getResources().getString(R.string.negative_nav), new DialogUtil.SystemDialogClick() {
            @Override
            public void negativeButton(DialogInterface dialog, int which) {
                mergeTask(true);
            }

            @Override
            public void neutralButton(DialogInterface dialog, int which) {
                mergeTask(false);
            }
        });
    }

    public final void mergeTask(boolean deleteOriginals) {
        // With locked notes selected, the delete choice is saved so the merge can be replayed
        // after LockActivity returns successfully.
        if (mLockCount > 0) {
            mLockMergeDelete = deleteOriginals;
            mLockCurrentState = 3;
            openLockActivity();
        } else {
            handleMerge(deleteOriginals);
        }
    }

    public final void handleMerge(boolean deleteOriginals) {
        Note[] selectNotes = new Note[selectedNotes.size()];
        selectedNotes.toArray(selectNotes);
        // Completion comes back as a NotesMergeEvent, whose handler closes the screen.
        new NoteMergeTask(this, deleteOriginals).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectNotes);
    }

    @SuppressLint("RestrictedApi")
    public final void showPopupMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(this, view);

        try {
            // Using reflection to show the icon in the popupMenu
            Field mPopup = popupMenu.getClass().getDeclaredField("mPopup");
            mPopup.setAccessible(true);
            MenuPopupHelper menuPopupHelper = (MenuPopupHelper) mPopup.get(popupMenu);
            menuPopupHelper.setForceShowIcon(true);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        popupMenu.setOnMenuItemClickListener(this);

        popupMenu.inflate(R.menu.menu_popup_more);
        // Items are shown or hidden after inflation but before show(), so the popup opens with the
        // right entries.
        menuDisplay(popupMenu.getMenu());
        popupMenu.show();
    }

    public final void menuDisplay(Menu menu) {
        if (selectedNotes.isEmpty()) {
            return;
        }

        // Example: for {archived note, plain note}, isArchive ends false, so archive is shown;
        // isArchiveReal is true, so unarchive is shown; isTrash is false, so trash is shown;
        // isTrashReal is false, so untrash is hidden.
        boolean isArchive = true;
        boolean isArchiveReal = false;
        boolean isTrash = true;
        boolean isTrashReal = true;
        for (BaseNote note : selectedNotes) {
            // isArchive stays true only while every note seen so far is archived or trashed.
            if (isArchive) {
                if (!note.isArchived() && !note.isTrashed()) {
                    isArchive = false;
                }
            }

            // isArchiveReal becomes true once any note is archived.
            if (!isArchiveReal) {
                isArchiveReal = note.isArchived();
            }

            if (isTrash) {
                if (note.isTrashed()) {
                    isTrash = true;
                } else {
                    isTrash = false;
                }
            }

            // isTrash and isTrashReal both stay true only while every note seen so far is trashed.
            if (isTrashReal) {
                if (note.isTrashed()) {
                    isTrashReal = true;
                } else {
                    isTrashReal = false;
                }
            }
        }

        menu.findItem(R.id.menu_move_to_archive).setVisible(!isArchive);
        menu.findItem(R.id.menu_move_to_no_archive).setVisible(isArchiveReal);
        menu.findItem(R.id.menu_move_to_trash).setVisible(!isTrash);
        menu.findItem(R.id.menu_move_to_no_delete).setVisible(isTrashReal);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Every menu item goes through the lock check, because the popup is only reachable with a
        // non-empty selection.
        if (mLockCount > 0) {
            mLockMenuItemTemp = item;
            mLockCurrentState = 2;
            openLockActivity();
        } else {
            handleMenuItemClick(item);
        }
        // Returns false whether the action ran now or was parked for LockActivity.
        return false;
    }

    public final void handleMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_move_to_archive:
                updateArchiveNotes(true);
                break;
            case R.id.menu_move_to_no_archive:
                updateArchiveNotes(false);
                break;
            case R.id.menu_move_to_trash:
                updateTrashNotes(true);
                break;
            case R.id.menu_move_to_no_delete:
                updateTrashNotes(false);
                break;
        }
    }

    public boolean mArchive;

    public final void updateArchiveNotes(boolean archive) {
        if (selectedNotes.isEmpty()) {
            return;
        }

        int size = selectedNotes.size();
        for (int i = 0; i < size; i++) {
            BaseNote baseNote = selectedNotes.get(i);
            // The flag is changed on the in-memory notes before the task runs, and mArchive keeps
            // the direction so the event handler can pick the right toast.
            if (baseNote.isArchived() != archive) {
                baseNote.setArchived(archive);
            }
        }

        mArchive = archive;

        Note[] selectNotes = new Note[size];
        // Source 7 is the value onEvent(NotesUpdatedEvent) matches to show the archive or
        // unarchive toast and close the screen.
        new NoteUpdateTask(7)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectedNotes.toArray(selectNotes));
    }

    public boolean mTrash;

    /**
     * Has no empty check of its own; both callers reach it only with a non-empty selection.
     */
    public final void updateTrashNotes(boolean trash) {
        int size = selectedNotes.size();
        for (int i = 0; i < size; i++) {
            BaseNote baseNote = selectedNotes.get(i);
            if (baseNote.isTrashed() != trash) {
                baseNote.setTrashed(trash);
            }
        }

        mTrash = trash;

        Note[] updateNotes = new Note[size];
        // Source 8 is matched in onEvent to show the trash or untrash toast based on mTrash.
        new NoteUpdateTask(8)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectedNotes.toArray(updateNotes));
    }

    public final void deleteNotes() {
        DialogUtil.systemCustomDialog(this, null, getResources().getString(R.string.notes_delete_message), null, getResources().getString(R.string.delete_cancel), getResources().getString(R.string.button_delete), new DialogUtil.SystemDialogClick() {
            // The negative callback does nothing; only the neutral callback starts the deletion.
            @Override
            public void negativeButton(DialogInterface dialog, int which) {

            }

            @Override
            public void neutralButton(DialogInterface dialog, int which) {
                Note[] delNotes = new Note[selectedNotes.size()];
                new NoteDeleteTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectedNotes.toArray(delNotes));
            }
        });

    }

    /**
     * Every source except 10 toasts and then closes the screen; 8 and 7 use the mTrash and
     * mArchive directions, 3 shows the deleted toast, and any other value, such as 5 from a label
     * update, shows the generic success toast.
     */
    public void onEvent(NotesUpdatedEvent event) {
        switch (event.getStateSource()) {
            case 8:
                Toast.makeText(this, mTrash ? R.string.note_moved_to_trash : R.string.note_untrashed, Toast.LENGTH_SHORT).show();
                break;
            case 7:
                Toast.makeText(this, mArchive ? R.string.note_archived : R.string.note_unarchived, Toast.LENGTH_SHORT).show();
                break;
            // Source 10 is ignored, so the screen stays open and shows no toast.
            case 10:
                return;
            case 3:
                Toast.makeText(this, R.string.note_deleted, Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(this, R.string.edit_note_success, Toast.LENGTH_SHORT).show();
                break;
        }
        onBackPressed();
    }

    public void onEvent(NotesMergeEvent event) {
        onBackPressed();
    }

    public void onEvent(UpdateLabelsNotesEvent event) {
        // The label change is re-announced as a generic update with source 5 so other listeners
        // refresh; this screen's own handler then toasts and closes it once.
        EventBus.getDefault().post(new NotesUpdatedEvent(5));
    }

    /**
     * Request code 3 marks the unlock result; the action string and title extra tell LockActivity
     * to verify for a multiple selection.
     */
    public final void openLockActivity() {
        Intent intent = new Intent(this, LockActivity.class);
        intent.setAction("LOCK_STATE_DECODE");
        intent.putExtra("LOCK_PAGE_NOTE_TITLE", getResources().getString(R.string.title_lock_multiple_choice));
        startActivityForResult(intent, 3);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result leaves any parked lock action unused; it stays stored until
        // the next lock attempt overwrites it.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 1:
                // TagActivity leaves the chosen labels in DataHelper; the task applies them to the
                // whole selection.
                List<Label> selectLabels = DataHelper.getNewNotePageUseSelectedLabel();
                new UpdateLabelsNotesTask(selectedNotes, selectLabels).execute();
                break;
            case 2:
                Toast.makeText(this, R.string.edit_note_success, Toast.LENGTH_SHORT).show();
                onBackPressed();
                break;
            case 3:
                // Replays the action parked before LockActivity was opened and then clears its
                // stored argument; the state value itself is not reset.
                switch (mLockCurrentState) {
                    case 1:
                        handleNote(mLockViewTemp);
                        mLockViewTemp = null;
                        break;
                    case 2:
                        handleMenuItemClick(mLockMenuItemTemp);
                        mLockMenuItemTemp = null;
                        break;
                    case 3:
                        handleMerge(mLockMergeDelete);
                        mLockMergeDelete = false;
                        break;
                    default:
                        break;
                }
                break;
        }
    }
}
