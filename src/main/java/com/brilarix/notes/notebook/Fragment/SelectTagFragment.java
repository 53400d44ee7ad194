/*
 * Lets the user pick labels for one note or for the current multi-selection of notes, then hands
 * the chosen labels back to the hosting TagActivity. onCreate keeps a weak reference to the host
 * and reads the "action" argument. onCreateView inflates the views and wires the clicks.
 * onActivityCreated gathers the notes and starts SelectTagTask on the thread pool with the shared
 * mSelectedLabel list. Tapping submit, or receiving a NotesUpdatedEvent from any source other than
 * 10 while the fragment is resumed, stores that list through DataHelper and closes the host with
 * RESULT_OK.
 */
package com.brilarix.notes.notebook.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.brilarix.notes.notebook.R;
import com.brilarix.notes.notebook.TagActivity;
import com.brilarix.notes.notebook.async.bus.NotesUpdatedEvent;
import com.brilarix.notes.notebook.async.tag.SelectTagTask;
import com.brilarix.notes.notebook.models.databean.Label;
import com.brilarix.notes.notebook.models.databean.Note;
import com.brilarix.notes.notebook.utils.DataHelper;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectTagFragment extends Fragment implements View.OnClickListener {

    /**
     * Held weakly so that the click and submit paths simply do nothing once the host activity is
     * gone.
     */
    public WeakReference<TagActivity> mWeakReference;
    public View mTagContent;
    public FrameLayout mTagEmpty;
    public ImageView mAddTag;
    public LinearLayout mSubmit;
    /**
     * Passed by reference to SelectTagTask; whatever it holds at submit time is what onResult
     * hands to DataHelper.
     */
    public List<Label> mSelectedLabel = new ArrayList<>();
    public String mAction;

    public SelectTagFragment() {

    }

    /**
     * onCreate reads "action" back without a null check, so the fragment has to be built through
     * this factory.
     */
    public static SelectTagFragment newInstance(String from) {
        SelectTagFragment fragment = new SelectTagFragment();
        Bundle args = new Bundle();
        args.putString("action", from);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Throws ClassCastException if the host is not a TagActivity.
        mWeakReference = new WeakReference<>((TagActivity) getActivity());
        mAction = getArguments().getString("action");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered only while resumed, so NotesUpdatedEvent posts made while the fragment is
        // paused never reach onEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = initUI(inflater, container);

        initAction();

        return view;
    }

    @NonNull
    public final View initUI(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.options_tags_viewpager_tag, container, false);

        mTagContent = view.findViewById(R.id.tag_content_lay);
        mTagEmpty = view.findViewById(R.id.tag_empty_lay);
        mAddTag = view.findViewById(R.id.add_new_tag);
        mSubmit = view.findViewById(R.id.btn_submit_lay);
        return view;
    }

    public final void initAction() {
        mAddTag.setOnClickListener(this);
        mSubmit.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    public final void init() {
        buildLabel(getData());
    }

    public final List<Note> getData() {
        // The action is compared ignoring case. For the new-note action the method returns a
        // one-element list holding the "note" extra, and that element is null if the extra is
        // absent.
        if ("action_new_note_tag_activity_select".equalsIgnoreCase(mAction)) {
            Intent intent = getActivity().getIntent();
            Note note = intent.getParcelableExtra("note");
            return Collections.singletonList(note);
        } else {
            return DataHelper.getMultipleSelectedNotes();
        }
    }

    public final void buildLabel(List<Note> notes) {
        // Cleared first because the task is handed this same list object, so labels from an
        // earlier run would otherwise remain.
        mSelectedLabel.clear();

        new SelectTagTask(SelectTagFragment.this, notes, mSelectedLabel, mAction).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.add_new_tag:
                TagActivity activity = mWeakReference.get();
                if (activity != null) {
                    activity.openAddNewTag();
                }
                break;

            case R.id.btn_submit_lay:
                onResult();
                break;
        }
    }

    public final void onResult() {
        Activity activity = mWeakReference.get();
        // Skips the result when the host is gone or is already finishing.
        if (isAlive(activity)) {
            Intent intent = activity.getIntent();
            DataHelper.setNewNotePageUseSelectedLabel(mSelectedLabel);
            // The host's own launch intent is returned as the result; the labels travel through
            // DataHelper rather than as extras.
            activity.setResult(Activity.RESULT_OK, intent);
            activity.onBackPressed();
        }
    }

    public final boolean isAlive(Activity activity) {
        return activity != null && !activity.isFinishing();
    }

    public void emptyLabel() {
        mTagEmpty.setVisibility(View.VISIBLE);
        mTagContent.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mTagContent = null;
        mTagEmpty = null;
        mAddTag = null;
        mSubmit = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void onEvent(NotesUpdatedEvent event) {
        // Source 10 is ignored; any other source submits the current selection exactly as the
        // submit button does.
        if (event.getStateSource() == 10) {
            return;
        }
        onResult();
    }

}
