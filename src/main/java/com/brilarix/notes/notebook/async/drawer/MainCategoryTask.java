/*
 * Fills the drawer's category section. The worker step loads all categories and keeps those marked
 * visible in navigation. The main-thread step shows or hides the header hint, binds the adapter
 * and wires the handlers: a tap switches navigation to that category, a long press opens
 * CategoryActivity to edit it, and the hint's manage icon opens ManagerActivity. Both steps first
 * check the fragment through a weak reference and stop once it is detached or its activity is
 * finishing.
 */
package com.brilarix.notes.notebook.async.drawer;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brilarix.notes.notebook.CategoryActivity;
import com.brilarix.notes.notebook.MainActivity;
import com.brilarix.notes.notebook.ManagerActivity;
import com.brilarix.notes.notebook.R;
import com.brilarix.notes.notebook.async.bus.NavigationUpdatedEvent;
import com.brilarix.notes.notebook.database.DbHelper;
import com.brilarix.notes.notebook.models.adapter.CategoryDrawerAdapter;
import com.brilarix.notes.notebook.models.databean.Category;
import com.brilarix.notes.notebook.models.views.NonScrollableListView;
import com.brilarix.notes.notebook.utils.Navigation;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fenvaro.android.xmlparser.ads.AdHelper;

public class MainCategoryTask extends AsyncTask<Void, Void, List<Category>> {

    public MainActivity mActivity;

    public WeakReference<Fragment> mFragmentWeakReference;

    public NonScrollableListView mNonScrollableListView;

    public LinearLayout mCategoryListHint;

    /**
     * This flag is set on the worker thread from the unfiltered query. It lets onPostExecute tell
     * "no categories at all" apart from "categories exist but none is visible".
     */
    public boolean mDbDataEmpty;

    /**
     * The fragment's view must already exist, because both views are looked up here through
     * fragment.getView().
     */
    public MainCategoryTask(Fragment fragment) {
        mFragmentWeakReference = new WeakReference<>(fragment);
        mActivity = (MainActivity) fragment.getActivity();
        mCategoryListHint = fragment.getView().findViewById(R.id.category_list_hint);
        mNonScrollableListView = fragment.getView().findViewById(R.id.category_list_view);
    }

    /**
     * Returns true only while the fragment is still referenced, added, and attached to a
     * non-finishing activity. Each part re-reads the weak reference.
     */
    public final boolean isAlive() {
        return mFragmentWeakReference.get() != null && mFragmentWeakReference.get().isAdded()
                && mFragmentWeakReference.get().getActivity() != null && !mFragmentWeakReference.get().getActivity().isFinishing();
    }

    @Override
    public List<Category> doInBackground(Void... voids) {
        // fragment no longer attached to an activity: load nothing
        if (!isAlive()) {
            return Collections.emptyList();
        }

        List<Category> categories = DbHelper.getInstance().getCategories();
        mDbDataEmpty = categories.isEmpty();

        List<Category> calculatedList = new ArrayList<>();
        for (Category category : categories) {
            if (category.isNavigationVisible()) {
                calculatedList.add(category);
            }
        }

        return calculatedList;
    }

    @Override
    public void onPostExecute(List<Category> categories) {
        if (!isAlive()) {
            return;
        }

        // The hint is hidden only when the database holds no categories. With three stored
        // categories of which none is visible, it still shows, with a count of (0).
        if (categories.isEmpty() && mDbDataEmpty) {
            mCategoryListHint.setVisibility(View.GONE);
        } else {
            mCategoryListHint.setVisibility(View.VISIBLE);
            buildListHint(mCategoryListHint, categories.size());
        }

        mNonScrollableListView.setAdapter(new CategoryDrawerAdapter(mActivity, categories));
        mNonScrollableListView.justifyListViewHeightBasedOnChildren();
        mNonScrollableListView.setOnItemClickListener((parent, view, position, id) -> {
            Category category = (Category) mNonScrollableListView.getAdapter().getItem(position);
            // The category id goes in as a string under navigation status 5. The row is checked,
            // the title updated and the event posted only when updateNavigation returns true.
            boolean result = Navigation.updateNavigation(5, String.valueOf(category.getId()));
            if (result) {
                mNonScrollableListView.setItemChecked(position, true);
                Navigation.updateNavigationTitle(((Category) mNonScrollableListView.getItemAtPosition(position)).getName());
                EventBus.getDefault().post(new NavigationUpdatedEvent());
            }
        });
        mNonScrollableListView.setOnItemLongClickListener((parent, view, position, id) -> {
            Category category = (Category) mNonScrollableListView.getAdapter().getItem(position);

            Intent intent = new Intent(mActivity, CategoryActivity.class);
            intent.setAction("ACTION_CATEGORY_ACTIVITY_UPDATE_CATEGORY");
            intent.putExtra("category", category);
            mActivity.startActivity(intent);
            // Returning true consumes the long press, so no click fires after it.
            return true;
        });
    }

    public final void buildListHint(View view, int categoriesSize) {
        TextView hintCount = view.findViewById(R.id.list_hint_text_count);
        TextView hintName = view.findViewById(R.id.list_hint_text_name);
        ImageView showAll = view.findViewById(R.id.list_hint_image_manage);

        String text = "(" + categoriesSize + ")";
        hintCount.setText(text);
        hintName.setText(R.string.categories);
        showAll.setOnClickListener((v) -> {
            // If the ad helper does not show an interstitial, the manager page opens at once.
            // Otherwise openManagerPageAd is handed to it as the callback.
            if (!AdHelper.getInstance().showInterstitialAd(this::openManagerPageAd)) {
                openManagerPageAd();
            }
        });
    }

    public final void openManagerPageAd() {
        Intent intent = new Intent(mActivity, ManagerActivity.class);
        // Action 2 marks this category entry point. The label drawer passes 1.
        intent.putExtra("action", 2);
        mActivity.startActivity(intent);
    }

}
