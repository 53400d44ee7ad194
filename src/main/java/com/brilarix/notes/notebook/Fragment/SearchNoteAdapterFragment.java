/*
 * Lists search results from SearchNoteTask in a RecyclerView and opens a tapped note in
 * MainActivity. The fragment registers with the default EventBus in onCreate and stays registered
 * until onDestroy. The task runs without a reference to the fragment; its result arrives as a
 * SearchNoteTaskEvent, which hides the progress wheel and installs a new NoteAdapter. A
 * SearchWhereEvent starts the task again, so each such event ends with the whole adapter being
 * replaced.
 */
package com.brilarix.notes.notebook.Fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import com.brilarix.notes.notebook.async.search.SearchNoteTask;
import com.brilarix.notes.notebook.async.search.bus.SearchNoteTaskEvent;
import com.brilarix.notes.notebook.async.search.bus.SearchWhereEvent;
import com.brilarix.notes.notebook.models.adapter.NoteAdapter;
import com.brilarix.notes.notebook.models.databean.Note;
import com.brilarix.notes.notebook.models.listeners.RecyclerViewItemClickSupport;
import com.brilarix.notes.notebook.models.views.RecyclerViewEmptySupport;
import com.pnikosis.materialishprogress.ProgressWheel;

import de.greenrobot.event.EventBus;

public class SearchNoteAdapterFragment extends Fragment {

    public RecyclerViewEmptySupport mNoteListView;
    public View mEmptyView;
    public ProgressWheel mProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(false);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = initView(inflater, container);
        initListView();
        init();
        return view;
    }

    public final View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.i_search_note_adapter, container, false);
        this.mNoteListView = view.findViewById(R.id.note_list);
        this.mEmptyView = view.findViewById(R.id.empty_view);
        this.mProgress = view.findViewById(R.id.progress);

        this.mNoteListView.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        this.mNoteListView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItem = new DividerItemDecoration(this.mNoteListView.getContext(),
                linearLayoutManager.getOrientation());
        dividerItem.setDrawable(getResources().getDrawable(R.drawable.item_divider_press));
        this.mNoteListView.addItemDecoration(dividerItem);
        RecyclerView.ItemAnimator itemAnimator =new DefaultItemAnimator();
        itemAnimator.setAddDuration(1000);
        itemAnimator.setRemoveDuration(1000);
        this.mNoteListView.setItemAnimator(itemAnimator);
        // The list shows mEmptyView while it has no items. The wheel starts fully visible here,
        // only the result handler hides it, and it is shown again only when the view is rebuilt.
        this.mNoteListView.setEmptyView(this.mEmptyView);
        this.mProgress.setAlpha(1.0f);
        return view;
    }

    public final void initListView() {
        // Rows exist only after onEvent has set a NoteAdapter, so the cast resolves the tapped
        // position against that adapter's notes.
        RecyclerViewItemClickSupport.addTo(mNoteListView)
                .setOnItemClickListener((recyclerView, position, v) -> editNote(((NoteAdapter) mNoteListView.getAdapter()).getItem(position)));
    }

    public final void init() {
        new SearchNoteTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Starts MainActivity with the action action_search_click and the chosen note in the "note"
     * extra.
     */
    public final void editNote(Note note) {
        Intent i = new Intent(getActivity(), MainActivity.class);
        i.setAction("action_search_click");
        i.putExtra("note", note);
        startActivity(i);
    }

    public void onEvent(SearchNoteTaskEvent searchNoteTaskEvent) {
        // Hiding uses alpha 0, so the wheel keeps its place in the layout.
        this.mProgress.setAlpha(0.0f);
        int layoutId;
        // The expanded_view preference picks the row layout; when it is unset, the default false
        // selects the compact card.
        if (NoteApplication.getPrefs().getBoolean("expanded_view", false)) {
            layoutId = R.layout.card_layout_dynamic_height;
        } else {
            layoutId = R.layout.card_layout_dynamic_height_compact;
        }
        this.mNoteListView.setAdapter(new NoteAdapter(getContext(), layoutId, searchNoteTaskEvent.getNoteList()));
    }

    public void onEvent(SearchWhereEvent searchWhereEvent) {
        init();
    }

    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
