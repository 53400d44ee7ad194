/*
 * Loads the labels in the background and shows them in the search fragment as a flexbox of
 * clickable tags, hiding the section when the list is empty or the fragment is gone. The
 * constructor looks up the views, so the fragment's view must already exist. Clicks reach this
 * task: the header animates the tag area between zero and its measured height, and a tag sets the
 * search state to 4, stores the label, and asks the activity to show results.
 */
package com.brilarix.notes.notebook.async.search;

import android.animation.ValueAnimator;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.google.android.flexbox.FlexboxLayout;
import com.brilarix.notes.notebook.Fragment.SearchFragment;
import com.brilarix.notes.notebook.R;
import com.brilarix.notes.notebook.SearchActivity;
import com.brilarix.notes.notebook.models.databean.Label;
import com.brilarix.notes.notebook.models.views.LabelTagLayout;
import com.brilarix.notes.notebook.utils.LabelsHelper;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

public class SearchLabelTask extends AsyncTask<Void, Void, List<Label>> implements View.OnClickListener {
    /**
     * Weak, so a pending task does not keep a destroyed fragment reachable.
     */
    public final WeakReference<SearchFragment> mFragmentWeakReference;
    public View mLabelLayout;
    public ImageView mLabelTriangle;
    public FlexboxLayout mFlexboxLabelLayout;
    /**
     * True while the tag area is expanded; flipped by changeView.
     */
    public boolean mLabelLayoutStatus = true;
    /**
     * Zero until changeView first measures the full height.
     */
    public int mLabelLayoutHeight = 0;
    public SearchActivity mSearchActivity;

    public SearchLabelTask(SearchFragment fragment) {
        mSearchActivity = (SearchActivity) fragment.getActivity();
        mFragmentWeakReference = new WeakReference<SearchFragment>(fragment);
        // getView is null when the fragment has no view, so construct the task only after the view
        // is created.
        View view = fragment.getView();
        mLabelLayout = view.findViewById(R.id.layout_label);
        mLabelTriangle = view.findViewById(R.id.btn_label_triangle);
        mFlexboxLabelLayout = view.findViewById(R.id.flexbox_layout_label_note_view);
    }

    /**
     * Every condition must hold before views or context are touched.
     */
    public final boolean isAlive() {
        return mFragmentWeakReference.get() != null &&
                mFragmentWeakReference.get().isAdded() &&
                mFragmentWeakReference.get().getActivity() != null &&
                !mFragmentWeakReference.get().getActivity().isFinishing();
    }

    @Override
    public List<Label> doInBackground(Void... params) {
        // Avoids loading labels for a screen that is already gone; the empty result then hides the
        // section.
        if (!isAlive()) return Collections.emptyList();

        return LabelsHelper.getLabels();
    }

    @Override
    public void onPostExecute(List<Label> labels) {
        super.onPostExecute(labels);
        // The header and tags are hidden together when nothing can be shown.
        if (!isAlive() || labels.isEmpty()) {
            setViewVisible(View.GONE);
            return;
        }

        setViewVisible(View.VISIBLE);

        // The header is only made clickable when there are tags to toggle.
        mLabelLayout.setOnClickListener(this);
        for (int i = 0, size = labels.size(); i < size; i++) {
            LabelTagLayout labelTagLayout = new LabelTagLayout(mFragmentWeakReference.get().getContext());
            labelTagLayout.setOnClickListener(this);

            Label label = labels.get(i);
            labelTagLayout.registerLabel(label);

            // Tags are added with the flexbox's default params; no margins are set here.
            mFlexboxLabelLayout.addView(labelTagLayout);
        }
    }

    public final void setViewVisible(int visible) {
        mLabelLayout.setVisibility(visible);
        mFlexboxLabelLayout.setVisibility(visible);
    }

    @Override
    public void onClick(View v) {
        // The header and every tag share this listener; the id decides between toggling and
        // selecting.
        if (v.getId() == R.id.layout_label) {
            changeView();
            return;
        }

        // Any other clicked view is a tag created in onPostExecute.
        LabelTagLayout labelTagLayout = (LabelTagLayout) v;

        Label label = labelTagLayout.getRegisterLabel();
        labelTagLayout.getTxt();
        // 4: search by label
        // Both must be set before showSearchResult, since getLabel returns null unless the state is
        // 4.
        Search.setCurrentSearchState(4);
        Search.setLabel(label);
        mSearchActivity.getSearchNoteView().bindEditMessageHint();
        mSearchActivity.showSearchResult();
    }

    public final boolean isLabelLayoutStatus() {
        return mLabelLayoutStatus;
    }

    public final void setLabelLayoutStatus(boolean labelLayoutStatus) {
        this.mLabelLayoutStatus = labelLayoutStatus;
    }

    public final void changeView() {
        // The height is measured once at its natural size, so a later collapse does not overwrite
        // it. For example, with 240 px measured, collapsing animates 240 to 0 and expanding
        // animates 0 to 240.
        if (mLabelLayoutHeight == 0) {
            mLabelLayoutHeight = mFlexboxLabelLayout.getMeasuredHeight();
        }

        boolean expanded = isLabelLayoutStatus();
        ValueAnimator valueAnimator;
        if (expanded) {
            valueAnimator = ValueAnimator.ofInt(mLabelLayoutHeight, 0);
        } else {
            valueAnimator = ValueAnimator.ofInt(0, mLabelLayoutHeight);
        }

        valueAnimator.setDuration(200);
        valueAnimator.start();
        // The flag is flipped as soon as the animation starts rather than when it finishes.
        setLabelLayoutStatus(!expanded);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                // Each frame sets an explicit pixel height and requests a layout so the change is
                // drawn.
                mFlexboxLabelLayout.getLayoutParams().height = value;
                mFlexboxLabelLayout.requestLayout();
            }
        });

        // A rotation of 180 degrees marks the collapsed state and 0 the expanded one.
        mLabelTriangle.setRotation(expanded ? 180 : 0);
    }
}
