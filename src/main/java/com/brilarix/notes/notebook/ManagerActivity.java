/*
 * Shows either the labels or the categories in a list that the user reorders by dragging, then
 * saves the new order. The "action" intent extra picks the mode: 1 for labels, 2 for categories.
 * initData starts a background load, and the result comes back through EventBus onEvent, which
 * installs a fresh ManagerAdapter. Later update events change the adapter's list in place. Drags
 * swap entries in that same list, and saveData gives the adapter's list to a sort task on stop or
 * back, at most once per visible period.
 */
package com.brilarix.notes.notebook;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.brilarix.notes.notebook.async.bus.CategoryLoadTaskEvent;
import com.brilarix.notes.notebook.async.bus.LabelEvent;
import com.brilarix.notes.notebook.async.bus.UpdateCategoryEvent;
import com.brilarix.notes.notebook.async.bus.UpdateLabelEvent;
import com.brilarix.notes.notebook.async.category.CategoryLoadTask;
import com.brilarix.notes.notebook.async.category.UpdateCategorySortTask;
import com.brilarix.notes.notebook.async.category.UpdateCategoryTask;
import com.brilarix.notes.notebook.async.label.LabelsTask;
import com.brilarix.notes.notebook.async.label.UpdateLabelsSortTask;
import com.brilarix.notes.notebook.models.adapter.ManagerAdapter;
import com.brilarix.notes.notebook.models.databean.Category;
import com.brilarix.notes.notebook.models.databean.Label;
import com.brilarix.notes.notebook.models.databean.base.BaseCategory;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fenvaro.android.xmlparser.ads.AdHelper;

public class ManagerActivity extends BaseActivity {
    /**
     * Set by saveData once a sort task has started and cleared in onStart, so back and stop
     * together start only one save.
     */
    public boolean mDataSaved;
    public Toolbar mToolbar;
    public RecyclerView mRecyclerView;
    public LinearLayout mAdLayout;
    public AdView mAdView;
    /**
     * 1 means labels and 2 means categories; any other value loads nothing, leaves the title unset
     * and makes managerAdd do nothing.
     */
    public int actionType = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager);
        // Registration comes before initData starts the load tasks, so their result events have a
        // subscriber to reach.
        EventBus.getDefault().register(this);
        initView();
        // initData must run before initActionBar, because the title depends on the actionType that
        // initData reads.
        initData();
        initActionBar();
    }

    public final void initView() {
        mToolbar = findViewById(R.id.toolbar);
        mRecyclerView = findViewById(R.id.list_view);
        mAdLayout = findViewById(R.id.layout_ad);
        // The returned AdView is kept so onDestroy can destroy it.
        mAdView = AdHelper.getInstance().createAdaptiveBanner(this, mAdLayout);
        initListView();
        initTouchHelper();
    }

    public ItemTouchHelper mItemTouchHelper;

    public final void initTouchHelper() {
        // drag up/down to reorder the list, no swipe
        mItemTouchHelper = new ItemTouchHelper(
                new ItemTouchHelper.Callback() {

                    @Override
                    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                        // Swipe flags of 0 turn swiping off, so onSwiped never has work to do;
                        // only vertical drags are accepted.
                        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
                    }

                    @Override
                    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                        ManagerAdapter managerAdapter = (ManagerAdapter) mRecyclerView.getAdapter();
                        if (managerAdapter != null) {
                            // Picks the list that matches the current mode. The swaps act on the
                            // list the adapter returns, and saveData later asks the adapter for
                            // its list again to save the order.
                            List<?> data = null;
                            switch (actionType) {
                                case 1:
                                    data = managerAdapter.getLabels();
                                    break;
                                case 2:
                                    data = managerAdapter.getCategorys();
                                    break;
                                default:
                                    data = new ArrayList<>();
                                    break;
                            }
                            int from = source.getAdapterPosition();
                            int to = target.getAdapterPosition();
                            // Adjacent swaps shift the item step by step and keep the order of
                            // everything else. Moving from 1 to 3 swaps (1,2) then (2,3), so the
                            // old items 2 and 3 end at 1 and 2. A single swap(1,3) would instead
                            // put item 3 at 1.
                            if (from < to) {
                                for (int i = from; i < to; i++) {
                                    Collections.swap(data, i, i + 1);
                                }
                            } else {
                                for (int i = from; i > to; i--) {
                                    Collections.swap(data, i, i - 1);
                                }
                            }
                            // Reports the same positions so RecyclerView animates the move;
                            // returning true accepts it.
                            mRecyclerView.getAdapter().notifyItemMoved(from, to);
                        }
                        return true;
                    }

                    @Override
                    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

                    }

                    @Override
                    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                        // highlight the item while it is being moved
                        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                            // Any non-idle state, such as dragging, gives the row a solid
                            // background so it stands out from the rows it passes.
                            viewHolder.itemView.setBackgroundColor(getResources().getColor(R.color.primary_background));
                        }
                        super.onSelectedChanged(viewHolder, actionState);
                    }

                    @Override
                    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                        super.clearView(recyclerView, viewHolder);
                        // Clears the highlight set in onSelectedChanged once the drag or selection
                        // ends.
                        viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
                    }
                });

        mItemTouchHelper.attachToRecyclerView(mRecyclerView);
    }

    public final void initListView() {
        // Item changes do not resize the RecyclerView itself, so it can skip a full relayout on
        // insert, remove and move.
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, layoutManager.getOrientation());
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.item_divider));
        mRecyclerView.addItemDecoration(itemDecoration);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        // Add and remove animations last 1000 ms, one second each.
        itemAnimator.setAddDuration(1000);
        itemAnimator.setRemoveDuration(1000);
        mRecyclerView.setItemAnimator(itemAnimator);
    }

    public final void initData() {
        // Defaults to 0 when the extra is missing; then no task starts, the adapter stays null and
        // saveData saves nothing.
        actionType = getIntent().getIntExtra("action", 0);
        switch (actionType) {
            case 1:
                refreshLabelList();
                break;
            case 2:
                refreshCategoryList();
                break;
        }
    }

    public final void refreshLabelList() {
        // The thread-pool executor runs the load apart from other AsyncTasks instead of queuing it
        // behind them. The result returns as a LabelEvent.
        new LabelsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public final void refreshCategoryList() {
        // The result returns as a CategoryLoadTaskEvent.
        new CategoryLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public final void initActionBar() {
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        // Without an action bar the title and the up button are skipped.
        if (actionBar == null) {
            return;
        }
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        switch (actionType) {
            case 1:
                actionBar.setTitle(R.string.settings_manage_tags);
                break;
            case 2:
                actionBar.setTitle(R.string.settings_manage_category);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_manager, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int nId = item.getItemId();
        // The up button goes through onBackPressed, so it saves the order the same way back does.
        if (nId == android.R.id.home) {
            onBackPressed();
        } else if (nId == R.id.manager_add_new) {
            managerAdd();
        }
        return super.onOptionsItemSelected(item);
    }

    public final void managerAdd() {
        switch (actionType) {
            case 1:
                Intent tagIntent = new Intent(this, TagActivity.class);
                tagIntent.setAction("action_tag_activity_new_tag");
                startActivity(tagIntent);
                break;
            case 2:
                Intent categoryIntent = new Intent(this, CategoryActivity.class);
                categoryIntent.setAction("ACTION_CATEGORY_ACTIVITY_NEW_CATEGORY");
                startActivity(categoryIntent);
                break;
        }
    }

    /**
     * Each load result builds a new adapter and replaces the old one, so any earlier list and its
     * order are dropped.
     */
    public void onEvent(LabelEvent labelEvent) {
        ManagerAdapter adapter = new ManagerAdapter(this);
        adapter.bindLabels(labelEvent.getLabels());
        mRecyclerView.setAdapter(adapter);
    }

    public void onEvent(CategoryLoadTaskEvent categoryLoadTaskEvent) {
        ManagerAdapter adapter = new ManagerAdapter(this);
        adapter.bindCategorys(categoryLoadTaskEvent.getCategoryList());
        mRecyclerView.setAdapter(adapter);
    }

    public void onEvent(UpdateLabelEvent labelEvent) {
        ManagerAdapter adapter = (ManagerAdapter) mRecyclerView.getAdapter();
        // No adapter means the first load has not arrived, so the whole list is loaded again
        // instead of patched.
        if (adapter == null) {
            refreshLabelList();
            return;
        }
        List<Label> adapterLabels = adapter.getLabels();
        List<Label> eventLabels = labelEvent.getLabels();
        // NEW adds the event's labels at the end. DELETE removes, for each event label, the first
        // adapter label with the same id. Other flags change nothing, but the list is still
        // redrawn.
        if (UpdateLabelEvent.LABEL_FLAG.NEW.equals(labelEvent.labelFlag)) {
            adapterLabels.addAll(eventLabels);
        } else if (UpdateLabelEvent.LABEL_FLAG.DELETE.equals(labelEvent.labelFlag)) {
            for (Label eventLabel : eventLabels) {
                for (Label adapterLabel : adapterLabels) {
                    if (eventLabel.getId() == adapterLabel.getId()) {
                        adapterLabels.remove(adapterLabel);
                        // Leaving the inner loop right after remove is needed: the next step of
                        // the for-each iterator would throw ConcurrentModificationException.
                        break;
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void onEvent(UpdateCategoryEvent updateCategoryEvent) {
        ManagerAdapter adapter = (ManagerAdapter) mRecyclerView.getAdapter();
        // As with labels, a missing adapter triggers a full reload instead of a patch.
        if (adapter == null) {
            refreshCategoryList();
            return;
        }
        List adapterCategory = adapter.getCategorys();
        BaseCategory category = updateCategoryEvent.getCategory();
        UpdateCategoryTask.CATEGORY_FLAG flag = updateCategoryEvent.categoryFlag;
        // ADD appends, DELETE removes the first category with the same id, and UPDATE swaps in the
        // event's category at the old index. For example, an update to the category at index 2
        // keeps it at index 2 instead of moving it to the end.
        if (flag == UpdateCategoryTask.CATEGORY_FLAG.ADD) {
            adapterCategory.add(category);
        } else if (flag == UpdateCategoryTask.CATEGORY_FLAG.DELETE) {
            for (Object item : adapterCategory) {
                Category cat = (Category) item;
                if (cat.getId().equals(category.getId())) {
                    adapterCategory.remove(cat);
                    // Like the label case, each branch stops iterating right after it changes the
                    // list, to avoid ConcurrentModificationException.
                    break;
                }
            }
        } else if (flag == UpdateCategoryTask.CATEGORY_FLAG.UPDATE) {
            for (Object item : adapterCategory) {
                Category cat = (Category) item;
                if (cat.getId().equals(category.getId())) {
                    int index = adapterCategory.indexOf(cat);
                    adapterCategory.remove(index);
                    adapterCategory.add(index, category);
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The back path also saves, in case onStop has not saved yet. mDataSaved keeps this to a
        // single sort task.
        saveData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Shown again after a stop that saved: later changes are saved too.
        mDataSaved = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping saves too, so the order is kept when the user leaves by home or by switching
        // apps, not only by back.
        saveData();
    }

    public final void updateLabelSortData(List<Label> data) {
        // The task gets the adapter's current label list, in the order the drags left it.
        new UpdateLabelsSortTask(data).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public final void updateCategorySortData(List<Category> data) {
        new UpdateCategorySortTask(data).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the ad view and clearing its container happens before unregistering, as the
        // screen is torn down.
        if (null != mAdView) {
            mAdView.destroy();
        }
        if (null != mAdLayout) {
            mAdLayout.removeAllViews();
        }
        // Matches the register call in onCreate; after this, load and update events no longer
        // reach this screen.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Both onBackPressed and onStop call this. mDataSaved makes the sort task start at most once
     * each time the screen is shown; onStart clears it.
     */
    public final void saveData() {
        // A null adapter, with no load yet or a mode other than 1 or 2, saves nothing and leaves
        // mDataSaved false.
        ManagerAdapter adapter = (ManagerAdapter) mRecyclerView.getAdapter();
        if (!mDataSaved && adapter != null) {
            mDataSaved = true;
            switch (actionType) {
                case 1:
                    updateLabelSortData(adapter.getLabels());
                    break;
                case 2:
                    updateCategorySortData(adapter.getCategorys());
                    break;
            }
        }
    }
}
