/*
 * Shows one color table's items as a four-column grid and starts a background check for an item
 * when it is tapped. The note and table travel as parcelable arguments set in newInstance and read
 * back in onCreate, and onViewCreated then builds the grid and binds an adapter over the table's
 * item list. Tapping an item that is not downloaded while there is no network only refreshes that
 * cell and shows a network error, and any other tap runs a ColorItemCheckTask on the shared thread
 * pool. The fragment is registered on the default EventBus from onCreate to onDestroy, and a
 * SelectColorItemSourceEvent refreshes the whole grid and scrolls to the event's position.
 */
package com.brilarix.notes.notebook.Fragment;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilarix.notes.notebook.NoteApplication;
import com.brilarix.notes.notebook.R;
import com.brilarix.notes.notebook.async.bus.SelectColorItemSourceEvent;
import com.brilarix.notes.notebook.async.color.ColorItemCheckTask;
import com.brilarix.notes.notebook.models.adapter.ColorItemPageAdapter;
import com.brilarix.notes.notebook.models.databean.ColorItem;
import com.brilarix.notes.notebook.models.databean.ColorTable;
import com.brilarix.notes.notebook.models.databean.Note;
import com.brilarix.notes.notebook.models.views.RecyclerViewEmptySupport;
import com.brilarix.notes.notebook.models.views.SpaceItemDecoration;

import de.greenrobot.event.EventBus;

import java.util.List;

import net.fenvaro.android.xmlparser.utils.NetworkUtils;

public class ColorItemPageFragment extends Fragment{

    public Note note;
    public ColorTable colorTable;
    public RecyclerViewEmptySupport recyclerView;
    public ColorItemPageAdapter adapter;

    public int colorItemSpacing = 0;

    /**
     * The keys "note" and "tab" must match the ones read in onCreate; a recreated fragment gets
     * its state back only from these arguments, not from a constructor.
     */
    public static ColorItemPageFragment newInstance(Note note, ColorTable colorTable) {
        Bundle args = new Bundle();

        args.putParcelable("note", note);
        args.putParcelable("tab", colorTable);

        ColorItemPageFragment fragment = new ColorItemPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments both fields stay null, and bindAdapter then returns before creating
        // any adapter.
        if (args != null) {
            this.note = args.getParcelable("note");
            this.colorTable = args.getParcelable("tab");
        }
        // Paired with unregister in onDestroy, so onEvent may be called at any point between the
        // two.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_color_item_page, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be read before initListView, which hands this spacing to the item decoration;
        // otherwise the field's initial 0 would be used.
        colorItemSpacing = getResources().getDimensionPixelOffset(R.dimen.sticky_header_list_verticalSpacing);
        recyclerView = view.findViewById(R.id.color_item_page_recycler_view);
        initListView(recyclerView);
        bindAdapter();
    }

    public final void initListView(RecyclerViewEmptySupport recyclerView) {
        recyclerView.setHasFixedSize(true);
        // The layout manager and the decoration are both given 4 columns, so change the two values
        // together.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        recyclerView.addItemDecoration(new SpaceItemDecoration(colorItemSpacing, 4));
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        // Adds and removes animate over one second each rather than the animator's default
        // durations.
        itemAnimator.setAddDuration(1000);
        itemAnimator.setRemoveDuration(1000);
        recyclerView.setItemAnimator(itemAnimator);
    }

    @SuppressLint("PrivateResource")
    public final void bindAdapter() {
        if (colorTable == null)
            return;
        final List<ColorItem> colorItems = colorTable.getColorItems();
        adapter = new ColorItemPageAdapter(getContext(), note, colorItems);
        recyclerView.setAdapter(adapter);
        // The click position indexes the same colorItems list the adapter was built from, so both
        // must hold the same items in the same order.
        adapter.setOnItemClickListener((view, position) -> {
            // Item Clicked
            ColorItem colorItem = colorItems.get(position);
            if (!colorItem.isDownloaded() && !NetworkUtils.isNetworkConnected(NoteApplication.getAppContext())) {
                // Rebinds the tapped cell from its unchanged item, because nothing will be fetched
                // for it.
                adapter.notifyItemChanged(position);
                Toast.makeText(getActivity(), R.string.common_network_error, Toast.LENGTH_SHORT).show();

            } else {
                // Runs on the thread pool executor, so several checks can run in parallel instead
                // of queuing on the serial executor.
                new ColorItemCheckTask(note, colorTable, colorItem, position).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    // EventBus Event

    public void onEvent(SelectColorItemSourceEvent event) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Scrolls so the position carried by the event stays visible after the full refresh.
        recyclerView.scrollToPosition(event.getClickPosition());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
