/*
 * Lets the user pick a category for a note inside a CategoryActivity and returns the choice as an
 * activity result. init, run from onActivityCreated, reads the source category and the note from
 * the activity's launch intent, fills the header and starts CategoryLoadTask; the loaded list
 * arrives as a CategoryLoadTaskEvent. A row tap or the no-category row starts UpdateCategoryTask,
 * and the NotesUpdatedEvent that follows calls onResult, which writes the category into the intent
 * and leaves the screen. Events are received only between onResume and onPause.
 */
package com.brilarix.notes.notebook.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilarix.notes.notebook.CategoryActivity;
import com.brilarix.notes.notebook.R;
import com.brilarix.notes.notebook.async.bus.CategoryLoadTaskEvent;
import com.brilarix.notes.notebook.async.bus.NotesUpdatedEvent;
import com.brilarix.notes.notebook.async.category.CategoryAdapter;
import com.brilarix.notes.notebook.async.category.CategoryLoadTask;
import com.brilarix.notes.notebook.async.category.UpdateCategoryTask;
import com.brilarix.notes.notebook.models.databean.Category;
import com.brilarix.notes.notebook.models.databean.Note;
import com.brilarix.notes.notebook.models.listeners.RecyclerViewItemClickSupport;
import com.brilarix.notes.notebook.models.views.CategoryNoteView;
import com.brilarix.notes.notebook.models.views.RecyclerViewEmptySupport;
import com.brilarix.notes.notebook.utils.DataHelper;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

/**
 * @Description 选择类别页面
 */
public class SelectCategoryFragment extends Fragment implements View.OnClickListener {

    /**
     * Read from the "action" argument; the selected-choice action shows the no-category row
     * instead of the source preview.
     */
    public String mAction;
    /**
     * Held weakly, so the activity can already be gone or finishing; isAlive checks this before
     * any result is sent.
     */
    public WeakReference<Activity> mWeakReference;
    public View mShowLayout, mAllRemoveLayout;
    public CategoryNoteView mCategoryView;
    public View mNewCategory;
    public RecyclerViewEmptySupport mList;
    public RelativeLayout mEmptyLay;
    /**
     * The last row tapped; it stays null when only the no-category row is used, and onResult then
     * returns null.
     */
    public Category mSelectedCategory;
    public CategoryAdapter mCategoryAdapter;
    /**
     * The category the note had on arrival, from the launch intent's "category" extra; null means
     * it had none.
     */
    public Category mSourceCategory;
    /**
     * The note from the "note" extra, handed to each UpdateCategoryTask started by a row tap.
     */
    public Note mNewNote;

    public static SelectCategoryFragment newInstance(String action) {
        SelectCategoryFragment fragment = new SelectCategoryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWeakReference = new WeakReference<>(getActivity());
        mAction = getArguments().getString("action");
        setRetainInstance(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so events posted while the fragment is paused are not
        // delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = initView(inflater, container);
        initListView();
        initAction();
        return view;
    }

    public final View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.i_select_category_layout, container, false);
        mShowLayout = view.findViewById(R.id.activity_create_select_category_layout);
        mAllRemoveLayout = view.findViewById(R.id.activity_create_select_category_layout_no_category_layout);
        mCategoryView = view.findViewById(R.id.category_note_view);
        mNewCategory = view.findViewById(R.id.create_category_button);
        mList = view.findViewById(R.id.category_list);
        mEmptyLay = view.findViewById(R.id.empty_lay);
        return view;
    }

    public final void initListView() {
        mList.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        mList.setLayoutManager(linearLayoutManager);

        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(1000);
        itemAnimator.setRemoveDuration(1000);
        mList.setItemAnimator(itemAnimator);
        mList.setEmptyView(mEmptyLay);
    }

    public final void initAction(){
        mNewCategory.setOnClickListener(this);
        mAllRemoveLayout.setOnClickListener(this);
        RecyclerViewItemClickSupport.addTo(mList)
                .setOnItemClickListener((recyclerView, position, view) -> {
                    // The tick is drawn directly on the tapped row's view; the adapter is not told
                    // about it.
                    ImageView selectedView = view.findViewById(R.id.category_selected);
                    selectedView.setImageResource(R.drawable.category_selected);
                        mSelectedCategory = mCategoryAdapter.getItem(position);
                        // Tapping a category whose name equals the source's gives REMOVE, and
                        // anything else gives UPDATE. With source "Work", tapping "Work" gives
                        // REMOVE and tapping "Home" gives UPDATE; with no source, every tap gives
                        // UPDATE.
                        UpdateCategoryTask.CATEGORY_FLAG flag = UpdateCategoryTask.CATEGORY_FLAG.UPDATE;
                        if (mSourceCategory == null) {
                            flag = UpdateCategoryTask.CATEGORY_FLAG.UPDATE;
                        } else if (TextUtils.equals(mSelectedCategory.getName(), mSourceCategory.getName())) {
                            flag = UpdateCategoryTask.CATEGORY_FLAG.REMOVE;
                        }
                        UpdateCategoryTask task = new UpdateCategoryTask(flag);
                        task.setNewNoteModel(mNewNote);
                        // No result is sent here; it waits for the NotesUpdatedEvent handled
                        // below.
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mSelectedCategory);
                });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    public final void init(){
        // Runs after onCreateView, so buildSource finds its views. Either extra may be absent and
        // then stays null.
        mSourceCategory = mWeakReference.get().getIntent().getParcelableExtra("category");
        mNewNote = mWeakReference.get().getIntent().getParcelableExtra("note");
        buildSource();
        new CategoryLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void buildSource() {
        if ("action_category_activity_selected_choice".equalsIgnoreCase(mAction)) {
            mAllRemoveLayout.setVisibility(View.VISIBLE);
        } else {
            mShowLayout.setVisibility(View.VISIBLE);
            if (mSourceCategory == null) {
                // With no source category, the preview shows its default state and
                // registerCategory is skipped.
                mCategoryView.showDefaultPreview();
                return;
            }
            mCategoryView.registerCategory(mSourceCategory);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.create_category_button:
                ((CategoryActivity) mWeakReference.get()).openAddNewCategory();
                break;
            case R.id.activity_create_select_category_layout_no_category_layout:
                // Removes with a null category. The result is again sent from the
                // NotesUpdatedEvent handler, using mSelectedCategory as it stands.
                new UpdateCategoryTask(UpdateCategoryTask.CATEGORY_FLAG.REMOVE)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Category) null);
                break;
        }
    }

    public void onEvent(CategoryLoadTaskEvent categoryLoadTaskEvent) {
        // Each load builds a new adapter from the source category and the list, and later row taps
        // read categories from it through getItem.
        mCategoryAdapter = new CategoryAdapter(mSourceCategory, categoryLoadTaskEvent.getCategoryList());
        mList.setAdapter(mCategoryAdapter);
    }

    public void onEvent(NotesUpdatedEvent notesUpdatedEvent) {
        // Events whose state source is 10 are ignored; any other event sends the last selection
        // back, but only while the activity is alive.
        if (!(notesUpdatedEvent.getStateSource() == 10)){
            if (isAlive(mWeakReference.get())) {
                onResult(mSelectedCategory);
            }
        }
    }

    public final boolean isAlive(Activity activity) {
        // A reference already collected (null) gives false, and so does an activity that is
        // finishing.
        return activity != null && !activity.isFinishing();
    }

    /**
     * Returns the result through the activity's launch intent. Picking the original category,
     * matched by id, puts a null extra, as does the no-category choice.
     */
    public final void onResult(Category category) {
        Activity activity = mWeakReference.get();
        if (isAlive(activity)) {
            // The launch intent is reused as the result, so its other extras, such as "note", go
            // back with it.
            Intent result = activity.getIntent();
            // 选中的就是原类别时返回空
            if (mSourceCategory != null && category != null && category.getId().equals(mSourceCategory.getId())) {
                category = null;
            }
            result.putExtra("category", category);
            activity.setResult(Activity.RESULT_OK, result);
            // The result is set before onBackPressed leaves the screen.
            activity.onBackPressed();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This runs after onPause has unregistered from EventBus, so no event handler reaches
        // these cleared views.
        mShowLayout = null;
        mAllRemoveLayout = null;
        mCategoryView = null;
        mNewCategory = null;
        mList = null;
        mEmptyLay = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared multiple-selection state in DataHelper whenever this screen is
        // destroyed, whether or not a category was chosen, but for a recreation, which keeps it
        // for the restored screen.
        if (!getActivity().isChangingConfigurations()) {
            DataHelper.setMultipleChoiceNote(null);
            DataHelper.clearMultipleSelectedNotes();
        }
    }
}
