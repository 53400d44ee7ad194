/*
 * Shows the notes list with a floating action button and an options menu for sorting and for
 * switching between compact and expanded rows, and reacts to EventBus events. Loading is
 * asynchronous: initNoteList shows the progress wheel and starts NoteLoaderTask, and the list is
 * filled only when NotesLoadedEvent arrives, wrapped in a NoteAdapter whose row layout comes from
 * the expanded_view preference. Setup runs in order: onCreateView inflates the views, then
 * onActivityCreated takes the activity and prefs, and init attaches clicks, starts loading and
 * builds the fab. Opening an existing note or starting a new one goes through editNote, which
 * hands the note to the activity.
 */
package com.brilarix.notes.notebook.Fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilarix.notes.notebook.MainActivity;
import com.brilarix.notes.notebook.NoteApplication;
import com.brilarix.notes.notebook.R;
import com.brilarix.notes.notebook.async.bus.LockEvent;
import com.brilarix.notes.notebook.async.bus.NavigationOpenEvent;
import com.brilarix.notes.notebook.async.bus.NavigationUpdatedNavDrawerClosedEvent;
import com.brilarix.notes.notebook.async.bus.NotesLoadedEvent;
import com.brilarix.notes.notebook.async.bus.NotesMergeEvent;
import com.brilarix.notes.notebook.async.bus.NotesUpdatedEvent;
import com.brilarix.notes.notebook.async.bus.OpenSearchPageEvent;
import com.brilarix.notes.notebook.async.bus.UploadColorEvent;
import com.brilarix.notes.notebook.async.notes.NoteLoaderTask;
import com.brilarix.notes.notebook.models.adapter.NoteAdapter;
import com.brilarix.notes.notebook.models.databean.Note;
import com.brilarix.notes.notebook.models.listeners.RecyclerViewItemClickSupport;
import com.brilarix.notes.notebook.models.views.Fab;
import com.brilarix.notes.notebook.models.views.RecyclerViewEmptySupport;
import com.brilarix.notes.notebook.utils.DataHelper;
import com.brilarix.notes.notebook.utils.Navigation;
import com.pnikosis.materialishprogress.ProgressWheel;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class ListFragment extends Fragment {

    public Menu mMenu;
    public RecyclerViewEmptySupport mList;
    public View mEmptyListItem;
    /**
     * Time of the last handled menu click. Clicks within 300 ms of it are dropped.
     */
    public long mLastClickTime = 0;
    /**
     * Set in onActivityCreated. The menu and list code read expanded_view and sorting_column from
     * it.
     */
    public SharedPreferences prefs;
    public MainActivity mainActivity;
    public View mFabView;
    public Fab mFab;
    public ProgressWheel mProgressWheel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setRetainInstance(false);
        // The subscription lasts from onCreate to onDestroy, so events still arrive while the view
        // is destroyed. This is why several handlers check view fields for null.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_list, menu);
        super.onCreateOptionsMenu(menu, inflater);
        mMenu = menu;
        // prefs must already be set here, because initMenuView reads from it.
        initMenuView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView(inflater,container);
    }

    /**
     * Shows only one of the two view items. menu_list is visible while expanded_view is false, and
     * menu_expanded_view is visible while it is true.
     */
    public final void initMenuView(){
        boolean expanded = prefs.getBoolean("expanded_view", false);
        MenuItem actualViewMenuItem = mMenu.findItem(R.id.menu_list);
        MenuItem expandedViewMenuItem = mMenu.findItem(R.id.menu_expanded_view);
        actualViewMenuItem.setVisible(!expanded);
        expandedViewMenuItem.setVisible(expanded);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        long now = System.currentTimeMillis();
        // A click less than 300 ms from the last handled one goes to super without any action;
        // Math.abs also covers a clock that moved backwards. For example, a last click at 1000 and
        // now at 1250 gives 250, so the click is ignored.
        if ((Math.abs(now - mLastClickTime) < 300)) {
            return super.onOptionsItemSelected(item);
        }
        mLastClickTime = System.currentTimeMillis();

        switch (item.getItemId()) {
            case R.id.menu_list:
            case R.id.menu_expanded_view:
                switchNoteView();
                break;
            case R.id.menu_search:
                mainActivity.openMainSearchPageAd();
                break;
            case R.id.menu_sort_by:
                initSortingSubmenu();
                break;
            default:
                break;
        }

        // Items of the sorting submenu
        if(item.getGroupId()==11998811){
            // Items added by initSortingSubmenu carry group 11998811, and each item's order equals
            // its index in sorting_values, so the order picks the value to save. For example,
            // order 2 saves sortingValues[2]. The list is then reloaded to apply the new sorting.
            String[] sortingValues = getResources().getStringArray(R.array.sorting_values);
            prefs.edit().putString("sorting_column", sortingValues[item.getOrder()]).apply();
            initNoteList(mainActivity.getIntent());
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Inflates the list layout and sets up the RecyclerView with a vertical linear layout,
     * dividers, one-second add and remove animations, and mEmptyListItem as its empty view. No
     * adapter is set here; onEvent(NotesLoadedEvent) sets it later.
     */
    public final View initView(LayoutInflater userInflater,ViewGroup container){
        View v = userInflater.inflate(R.layout.fragment_list, container, false);
        mList = v.findViewById(R.id.list);
        mEmptyListItem = v.findViewById(R.id.empty_list_item);
        mProgressWheel = v.findViewById(R.id.progress_wheel);
        mFabView = v.findViewById(R.id.fab);
        mList.setHasFixedSize(true);
        final LinearLayoutManager llm = new LinearLayoutManager(getContext());
        mList.setLayoutManager(llm);
        final DividerItemDecoration itemDecoration = new DividerItemDecoration(mList.getContext(),
                llm.getOrientation());
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider_vertical));
        mList.addItemDecoration(itemDecoration);

        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(1000);
        itemAnimator.setRemoveDuration(1000);
        mList.setItemAnimator(itemAnimator);
        mList.setEmptyView(mEmptyListItem);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be a MainActivity, otherwise the cast throws.
        mainActivity = ((MainActivity) getActivity());
        mainActivity.getSupportActionBar().setDisplayShowTitleEnabled(true);
        prefs = NoteApplication.getPrefs();
        init();
    }


    /**
     * Click listeners are attached before loading starts, but they only act once an adapter has
     * been set by the loaded event.
     */
    public final void init(){
        initListView();
        initNoteList(mainActivity.getIntent());
        initFab();
    }

    public final void initListView(){
        RecyclerViewItemClickSupport listItemsTouchSupport = RecyclerViewItemClickSupport.addTo(mList);
        // The click looks up the note in the current adapter, which must be a NoteAdapter at that
        // point.
        listItemsTouchSupport.setOnItemClickListener((recyclerView, position, v) -> editNote(((NoteAdapter) mList.getAdapter()).getItem(position)));

        listItemsTouchSupport.setOnItemLongClickListener((recyclerView, position, v) -> {
            itemLongClick(recyclerView, position, v);
            // Returning true marks the long click as handled.
            return true;
        });
    }

    /**
     * Passes the pressed position and the whole current list to DataHelper, then asks the activity
     * to open multiple choice mode. Before any adapter is set, instanceof is false and nothing
     * happens.
     */
    public final void itemLongClick(RecyclerView recyclerView, int position, View v) {
        if (mList.getAdapter() instanceof NoteAdapter) {
            List<Note> notes = ((NoteAdapter) mList.getAdapter()).getData();
            DataHelper.setMultipleChoiceNote(new DataHelper.MultipleChoiceNote(position,notes));
            mainActivity.openMultipleChoiceNote();
        }
    }

    public final void initFab() {
        mFab = new Fab(mFabView,false);
        mFab.setAllowed(true);
        mFab.setOnFabItemClickedListener(viewId -> {
            switch (viewId) {
                case R.id.fab_camera: {
                    // The camera choice is passed on by rewriting the activity intent's action
                    // before a plain new note is opened.
                    Intent intent = mainActivity.getIntent();
                    intent.setAction("action_fab_take_photo");
                    mainActivity.setIntent(intent);
                    editNote(null);
                    break;
                }
                case R.id.fab_note: {
                    editNote(null);
                    break;
                }
                case R.id.fab_checklist: {
                    // A checklist note is built here because editNote only builds plain notes when
                    // it is given null.
                    Note note = new Note();
                    note.setChecklist(true);
                    note.setNewNote(true);
                    long now = Calendar.getInstance().getTimeInMillis();
                    note.setCreation(now);
                    note.setLastModification(now);
                    editNote(note);
                    break;
                }
                case R.id.fab_sketch: {
                    editNote(null);
                    break;
                }
                default:
                    break;
            }
        });
        updateFab();
    }

    public final void updateFab() {
        // Without a view there is no fab; initFab updates it when the view is made again.
        if (mFab == null) {
            return;
        }
        // Statuses 3 and 4 hide the button, and any other status shows it.
        int navigation = Navigation.getNavigationStatus();
        if (navigation == 3 || navigation == 4) {
            mFab.hideFab();
        } else {
            mFab.showFab();
        }
    }

    /**
     * Returns true when an expanded fab was collapsed. It returns false when there is no fab or
     * the fab is already collapsed.
     */
    public boolean closeFab() {
        if (mFab != null && mFab.isExpanded()) {
            mFab.performToggle();
            return true;
        }
        return false;
    }

    public final void initSortingSubmenu() {
        String[] sortingValues = getResources().getStringArray(R.array.sorting_values);
        String[] sortingItems = getResources().getStringArray(R.array.sorting_items);
        // The index to check comes from the saved sorting_column, or from the first value when
        // nothing is saved. A saved value that is not in the array gives -1, and then no item is
        // checked.
        int checkedItemOrder = Arrays.asList(sortingValues).indexOf(prefs.getString("sorting_column",
                sortingValues[0]));
        SubMenu sortBySubmenu = mMenu.findItem(R.id.menu_sort_by).getSubMenu();
        for (int i = 0; i < sortingItems.length; i++) {
            // Each item is added once with id and order both equal to i, so reopening the submenu
            // adds no duplicates and getItem(i) finds the item at index i.
            if (sortBySubmenu.findItem(i) == null) {
                sortBySubmenu.add(11998811, i, i, sortingItems[i]);
            }
            if (i == checkedItemOrder) {
                sortBySubmenu.getItem(i).setChecked(true);
            }
        }
        // Making the group exclusive-checkable lets the items act as radio buttons, so at most one
        // shows as checked.
        sortBySubmenu.setGroupCheckable(11998811, true, true);
    }

    /**
     * Flips expanded_view and swaps which of the two menu items is visible. It then reloads, so
     * the next adapter uses the other row layout.
     */
    public final void switchNoteView() {
        boolean expanded = prefs.getBoolean("expanded_view", false);
        MenuItem actualViewMenuItem = mMenu.findItem(R.id.menu_list);
        MenuItem expandedViewMenuItem = mMenu.findItem(R.id.menu_expanded_view);
        actualViewMenuItem.setVisible(expanded);
        expandedViewMenuItem.setVisible(!expanded);
        prefs.edit().putBoolean("expanded_view", !expanded).apply();

        initNoteList(mainActivity.getIntent());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(OpenSearchPageEvent event){
        closeFab();
    }

    public void onEvent(NavigationOpenEvent event){
        closeFab();
    }

    public void onEvent(NotesLoadedEvent event){
        // Without a view there is no list to fill; init loads the notes again when the view is
        // made again.
        if (mList == null) {
            return;
        }
        // Alpha 0 hides the wheel but keeps its place in the layout.
        mProgressWheel.setAlpha(0);
        int layoutResId = prefs.getBoolean("expanded_view", false) ? R.layout.note_layout_expanded
                : R.layout.note_layout;
        mList.setAdapter(new NoteAdapter(getContext(),layoutResId,event.getNotes()));
    }

    public void onEvent(NavigationUpdatedNavDrawerClosedEvent event){
        updateFab();
        initNoteList(mainActivity.getIntent());
    }

    public void onEvent(NotesUpdatedEvent event){
        // Updates from source 10 are ignored. Other updates reload the list only when no
        // DetailFragment is in list_fragment.
        if(event.getStateSource()==10){
            return;
        }
        if (mainActivity.checkFragmentInstance(R.id.list_fragment, DetailFragment.class) == null) {
            initNoteList(mainActivity.getIntent());
        }
    }

    public void onEvent(LockEvent event){
        // Only the lock-cleared state redraws the rows, if the view exists. The data itself is
        // not reloaded.
        if (TextUtils.equals("event_lock_clear",event.getState()) && mList != null) {
            NoteAdapter adapter = (NoteAdapter) mList.getAdapter();
            if(adapter!=null)
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * A merge opens the event's note as a new note stamped with the current time, so that note
     * must not be null. When isDel is set, a list reload is also started first and finishes on its
     * own.
     */
    public void onEvent(final NotesMergeEvent event) {
        if (event.isDel()) {
            initNoteList(mainActivity.getIntent());
        }
        Note note = event.getNote();
        note.setNewNote(true);
        long now = Calendar.getInstance().getTimeInMillis();
        note.setCreation(now);
        note.setLastModification(now);
        editNote(note);
    }

    public void onEvent(UploadColorEvent event){
        initNoteList(mainActivity.getIntent());
    }

    public final void initNoteList(Intent intent){
        // The wheel stays visible until NotesLoadedEvent arrives. Loading runs on the shared
        // thread pool, also while the view is gone, for the other subscribers of its result.
        if (mProgressWheel != null) {
            mProgressWheel.setAlpha(1);
        }
        NoteLoaderTask.getInstance().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "getAllNotes", true);
    }

    public final void editNote(Note note) {
        // Events can call this before onActivityCreated has set mainActivity. In that case the
        // call does nothing.
        if (mainActivity == null) {
            return;
        }

        // The fab is collapsed first so it does not stay expanded when the detail screen opens.
        closeFab();

        // A null note means a plain new note, created and modified now.
        if (note == null) {
            note = new Note();
            note.setNewNote(true);
            long now = Calendar.getInstance().getTimeInMillis();
            note.setCreation(now);
            note.setLastModification(now);
        }
        mainActivity.switchToDetailAd(note);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mList = null;
        mEmptyListItem = null;
        mFabView = null;
        mFab = null;
        mProgressWheel = null;
    }

}
