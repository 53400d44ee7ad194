/*
 * Loads all categories off the main thread and then fills a flexbox in the search fragment with
 * one clickable chip per category. If there are no categories, or the fragment is gone, the whole
 * section is hidden instead. Views are looked up in the constructor, so the task must be built
 * after the fragment's view exists. The task is also the click listener: a tap on the header
 * collapses or expands the chip area with a height animation, and a tap on a chip stores that
 * category as the search filter and asks the activity to show results. The fragment is held weakly
 * and checked before and after the background work.
 */
package com.brilarix.notes.notebook.async.search;

import android.animation.ValueAnimator;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.google.android.flexbox.FlexboxLayout;
import com.brilarix.notes.notebook.Fragment.SearchFragment;
import com.brilarix.notes.notebook.R;
import com.brilarix.notes.notebook.SearchActivity;
import com.brilarix.notes.notebook.database.DbHelper;
import com.brilarix.notes.notebook.models.databean.Category;
import com.brilarix.notes.notebook.models.views.CategoryNoteView;
import com.brilarix.notes.notebook.utils.DPUtils;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

public class SearchCategoryTask extends AsyncTask<Void, Void, List<Category>> implements View.OnClickListener {
    public FlexboxLayout mFlexboxCategoryLayout;
    public View mCategoryLayout;
    public ImageView mCategoryTriangle;

    public final WeakReference<Fragment> mFragmentWeakReference;
    /**
     * True while the chip area is expanded; changeView flips it on each header tap.
     */
    public boolean mCategoryLayoutStatus = true;
    /**
     * Zero means not yet measured; changeView records the full height on its first use.
     */
    public int mCategoryLayoutHeight = 0;
    public SearchActivity mSearchActivity;

    public SearchCategoryTask(SearchFragment fragment) {
        // The cast requires the fragment to be hosted by a SearchActivity; the activity is held
        // strongly, unlike the fragment.
        mSearchActivity = (SearchActivity) fragment.getActivity();
        mFragmentWeakReference = new WeakReference<Fragment>(fragment);

        // getView is null before the fragment creates its view or after it is destroyed, so the
        // task must be created while the view exists.
        View view = fragment.getView();
        mCategoryTriangle = view.findViewById(R.id.btn_category_triangle);
        mCategoryLayout = view.findViewById(R.id.layout_category);
        mFlexboxCategoryLayout = view.findViewById(R.id.flexbox_layout_category_note_view);
    }

    /**
     * The checks short-circuit in order: the fragment is still referenced, attached, has an
     * activity, and that activity is not finishing.
     */
    public final boolean isAlive() {
        return mFragmentWeakReference.get() != null &&
                mFragmentWeakReference.get().isAdded() &&
                mFragmentWeakReference.get().getActivity() != null &&
                !mFragmentWeakReference.get().getActivity().isFinishing();
    }

    @Override
    public List<Category> doInBackground(Void... params) {
        // Skips the database query when the screen is already gone; the empty list then makes
        // onPostExecute hide the section.
        if (!isAlive()) return Collections.emptyList();

        return DbHelper.getInstance().getCategories();
    }

    @Override
    public void onPostExecute(List<Category> categories) {
        // A dead fragment and an empty category list are handled the same way, by hiding the
        // header and the chips together.
        if (!isAlive() || categories.isEmpty()) {
            setViewVisible(View.GONE);
            return;
        }

        setViewVisible(View.VISIBLE);

        // The header only becomes clickable when there are chips to toggle.
        mCategoryLayout.setOnClickListener(this);
        for (int i = 0, size = categories.size(); i < size; i++) {
            // The context comes from the fragment, which isAlive has just confirmed is attached.
            CategoryNoteView categoryNoteView = new CategoryNoteView(mFragmentWeakReference.get().getContext());
            categoryNoteView.registerCategory(categories.get(i));
            categoryNoteView.setCategoryTxtSize(15);
            categoryNoteView.setOnClickListener(this);

            mFlexboxCategoryLayout.addView(categoryNoteView);

            // The params are read after addView, which gives the child the flexbox's own params
            // type; the margins apply on the next layout pass.
            FlexboxLayout.LayoutParams params = (FlexboxLayout.LayoutParams) categoryNoteView.getLayoutParams();
            params.topMargin = DPUtils.dipToPx(10.0F);
            params.rightMargin = DPUtils.dipToPx(10.0F);
            params.bottomMargin = DPUtils.dipToPx(10.0F);
        }
    }

    @Override
    public void onClick(View v) {
        // The header and every chip share this listener, so the id tells a toggle apart from a
        // selection.
        if (v.getId() == R.id.layout_category) {
            changeView();
            return;
        }

        // Any other clicked view is one of the chips added in onPostExecute.
        CategoryNoteView categoryNoteView = (CategoryNoteView) v;
        Category category = categoryNoteView.getCategory();
        // 3: search by category
        Search.setCurrentSearchState(3);
        // Both must be set before showSearchResult, since getCategory returns null unless the state
        // is 3.
        Search.setCategory(category);
        mSearchActivity.getSearchNoteView().bindEditMessageHint();
        mSearchActivity.showSearchResult();
    }

    public final void setViewVisible(int visible) {
        mCategoryLayout.setVisibility(visible);
        mFlexboxCategoryLayout.setVisibility(visible);
    }

    public final boolean isCategoryLayoutStatus() {
        return mCategoryLayoutStatus;
    }

    public final void setCategoryLayoutStatus(boolean categoryLayoutStatus) {
        this.mCategoryLayoutStatus = categoryLayoutStatus;
    }

    public final void changeView() {
        // The height is measured once, while the area is still at its natural size, so expanding
        // always returns to the full height. For example, if 300 px is measured, collapsing
        // animates 300 to 0 and expanding animates 0 to 300.
        if (mCategoryLayoutHeight == 0) {
            mCategoryLayoutHeight = mFlexboxCategoryLayout.getMeasuredHeight();
        }

        boolean expanded = isCategoryLayoutStatus();
        ValueAnimator valueAnimator;
        if (expanded) {
            valueAnimator = ValueAnimator.ofInt(mCategoryLayoutHeight, 0);
        } else {
            valueAnimator = ValueAnimator.ofInt(0, mCategoryLayoutHeight);
        }

        valueAnimator.setDuration(200);
        valueAnimator.start();
        // The flag flips as soon as the animation starts, not when it ends.
        setCategoryLayoutStatus(!expanded);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                // Each frame writes the animated value as an explicit pixel height and requests a
                // layout so the new height is drawn.
                mFlexboxCategoryLayout.getLayoutParams().height = value;
                mFlexboxCategoryLayout.requestLayout();
            }
        });

        // A rotation of 180 degrees marks the collapsed state and 0 the expanded one.
        mCategoryTriangle.setRotation(expanded ? 180 : 0);
    }
}
