/*
 * Screen for adding a new tag. It is opened through newInstance with an action string in its
 * arguments. Submit trims the name, adds a leading '#', and runs ExistTagTask in the background,
 * whose answer arrives as an ExistTagEvent. If the tag is new, NewLabelTask creates it, and the
 * UpdateLabelEvent with flag NEW that follows closes the screen through the host activity. Bus
 * registration spans onCreate to onDestroy.
 */
package com.brilarix.notes.notebook.Fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.brilarix.notes.notebook.R;
import com.brilarix.notes.notebook.TagActivity;
import com.brilarix.notes.notebook.async.bus.ExistTagEvent;
import com.brilarix.notes.notebook.async.bus.UpdateLabelEvent;
import com.brilarix.notes.notebook.async.label.NewLabelTask;
import com.brilarix.notes.notebook.async.tag.ExistTagTask;
import com.brilarix.notes.notebook.models.databean.Note;
import com.brilarix.notes.notebook.utils.DataHelper;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

public class NewTagFragment extends Fragment implements View.OnClickListener, TextWatcher {

    public EditText mEditText;
    public View mSubmit;
    public TextView mSubmitTv;

    /**
     * Chooses where getData takes its notes from: the single note in the intent, or the current
     * multiple selection.
     */
    public String mAction;
    /**
     * Holds the host activity weakly; backPressed does nothing once it has been collected.
     */
    public WeakReference<TagActivity> mWeakReference;

    public NewTagFragment() {

    }

    public static NewTagFragment newInstance(String action) {
        NewTagFragment fragment = new NewTagFragment();
        Bundle args = new Bundle();
        args.putString("action", action);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires a TagActivity host. getArguments() must be non-null, so the fragment
        // has to be created through newInstance.
        mWeakReference = new WeakReference<>((TagActivity)getActivity());
        mAction = getArguments().getString("action");
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = initUI(inflater, container);
        initAction();
        return view;
    }

    public final View initUI(LayoutInflater inflater, ViewGroup container) {
        View contentView = inflater.inflate(R.layout.fragment_new_tag, container, false);
        mEditText = contentView.findViewById(R.id.edit_tag_name);
        mEditText.requestFocus();
        mSubmit = contentView.findViewById(2131296646);
        mSubmitTv = contentView.findViewById(R.id.submitTv);
        return contentView;
    }

    public final void initAction() {
        mEditText.addTextChangedListener(this);
        mSubmit.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    public final void init() {
        getData();
    }

    /**
     * The action is compared ignoring case. The select action wraps the intent's "note" extra in a
     * one-item list, and any other action returns the notes selected for multiple editing.
     */
    public final List<Note> getData() {
        if ("action_new_note_tag_activity_select".equalsIgnoreCase(mAction)) {
            return Collections.singletonList((Note)getActivity().getIntent().getParcelableExtra("note"));
        } else {
            return DataHelper.getMultipleSelectedNotes();
        }
    }

    @Override
    public void onClick(View v) {
        String tag = mEditText.getText().toString().trim();
        if(TextUtils.isEmpty(tag)) return;

        // The name is trimmed first, so " work " becomes "#work", and "#work" stays as it is.
        if(!tag.startsWith("#")) {
            tag = "#" + tag;
        }
        //  检查是不是重复的tag
        // The duplicate check runs in the background, and its answer comes back as an
        // ExistTagEvent.
        new ExistTagTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tag);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 判断tag是否已经存在
     */
    public void onEvent(ExistTagEvent event){
        // An existing tag only shows a toast. Otherwise the name carried back in the event is
        // passed to NewLabelTask.
        if(event.isExist()){
            //已经存在
            Toast.makeText(getActivity(), 2131821684, Toast.LENGTH_SHORT).show();
        }else{
            //不存在
            String tag = event.getTagName();
            //  创建新tag并添加
            new NewLabelTask().execute(tag);
        }
    }

    public void onEvent(UpdateLabelEvent event) {
        // Only the NEW flag closes the screen; other label updates are ignored here.
        if (UpdateLabelEvent.LABEL_FLAG.NEW.equals(event.labelFlag)) {
            backPressed();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        boolean isEmpty = s.toString().isEmpty();
        // Tests the untrimmed text, so spaces alone enable submit, but onClick still rejects them
        // after trimming.
        mSubmit.setEnabled(!isEmpty);
        mSubmitTv.setTextColor(isEmpty ? getResources().getColor(2131100013) : getResources().getColor(2131099677));
    }

    public final void backPressed() {
        // Goes through the weak reference rather than getActivity(), so nothing happens if the
        // activity has already been collected.
        Activity activity = mWeakReference.get();
        if (null != activity) {
            activity.onBackPressed();
        }
    }
}
