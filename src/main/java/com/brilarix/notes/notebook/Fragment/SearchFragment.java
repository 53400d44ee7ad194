/*
 * Builds the search start screen inside a SearchActivity: two option rows set the shared search
 * state and open the result view, while two background tasks, each given this fragment, fill the
 * category and label parts. onCreate takes the activity and its SearchNoteView, onCreateView
 * inflates the layout and wires the rows, and onActivityCreated starts the tasks. Each resume
 * resets the search state to 0 and rebinds the search field's hint.
 */
package com.brilarix.notes.notebook.Fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.brilarix.notes.notebook.R;
import com.brilarix.notes.notebook.SearchActivity;
import com.brilarix.notes.notebook.async.search.Search;
import com.brilarix.notes.notebook.async.search.SearchCategoryTask;
import com.brilarix.notes.notebook.async.search.SearchLabelTask;
import com.brilarix.notes.notebook.models.views.SearchNoteView;

public class SearchFragment extends Fragment implements View.OnClickListener {

    public SearchActivity searchActivity;
    /**
     * Filled in init before the two tasks start, and only while still null.
     */
    public LayoutInflater inflater;
    public LinearLayout mRemindLay;
    public LinearLayout mCheckListLay;
    public SearchNoteView mSearchNoteView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.searchActivity = (SearchActivity) getActivity();
        this.mSearchNoteView = this.searchActivity.getSearchNoteView();
        setRetainInstance(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = initView(inflater, container);
        initAction();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The state is reset before the hint is rebound, so the hint reflects state 0. If the
        // activity or its note view is null, the NullPointerException is caught and the hint is
        // left unchanged.
        Search.setCurrentSearchState(0);
        try {
            if (this.mSearchNoteView == null) {
                this.mSearchNoteView = this.searchActivity.getSearchNoteView();
            }
            this.mSearchNoteView.bindEditMessageHint();
        } catch (NullPointerException e) {
            return;
        }
    }

    public final View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.i_search, container, false);
        this.mRemindLay = view.findViewById(R.id.btne);
        this.mCheckListLay = view.findViewById(R.id.btnf);
        return view;
    }

    public final void initAction() {
        this.mRemindLay.setOnClickListener(this);
        this.mCheckListLay.setOnClickListener(this);
    }

    public final void init() {
        if (this.inflater == null) {
            this.inflater = getLayoutInflater();
        }
        buildCategory();
        buildLabel();
    }

    public final void buildCategory() {
        new SearchCategoryTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public final void buildLabel() {
        new SearchLabelTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The mRemindLay row sets state 1 and the mCheckListLay row sets state 2. The state is set
     * before the hint is rebound and the result view is shown, so both see the new value.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btne:
                Search.setCurrentSearchState(1);
                this.mSearchNoteView.bindEditMessageHint();
                this.searchActivity.showSearchResult();
                break;
            case R.id.btnf:
                Search.setCurrentSearchState(2);
                this.mSearchNoteView.bindEditMessageHint();
                this.searchActivity.showSearchResult();
                break;
        }
    }

    /**
     * Only the two row views go with the view; searchActivity is cleared in onDestroy, and the
     * note view reference is kept.
     */
    public void onDestroyView() {
        super.onDestroyView();
        this.mCheckListLay = null;
        this.mRemindLay = null;
    }

    public void onDestroy() {
        super.onDestroy();
        this.searchActivity = null;
    }
}
