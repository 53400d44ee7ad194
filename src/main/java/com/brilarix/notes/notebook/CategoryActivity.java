/*
 * Dialog-like activity that closes when touched outside and shows one of three category fragments
 * in R.id.fragment_container. On first creation the intent action picks the fragment, compared
 * case-insensitively: the update action shows the update fragment, the new action shows the
 * new-category fragment, and any other action shows the selection fragment. Each open method adds
 * its fragment directly when the relevant tagged fragment is absent. Otherwise it replaces the
 * container and records a back stack entry so Back returns to the previous fragment.
 */
package com.brilarix.notes.notebook;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brilarix.notes.notebook.Fragment.NewCategoryFragment;
import com.brilarix.notes.notebook.Fragment.SelectCategoryFragment;
import com.brilarix.notes.notebook.Fragment.UpdateCategoryFragment;
import com.brilarix.notes.notebook.models.databean.Category;

public class CategoryActivity extends BaseActivity {

    /**
     * Filled lazily by getFragmentManagerInstance; always reach it through that method.
     */
    public FragmentManager mFragmentManager;
    /**
     * Intent action, passed on to the select and update fragments so they know how they were
     * opened.
     */
    public String mAction ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(true);
        setContentView(R.layout.activity_category);
        mAction = getIntent().getAction();
        getFragmentManagerInstance();
        // After recreation the FragmentManager has already restored the fragment that was shown.
        if (savedInstanceState != null) {
            return;
        }
        if ("ACTION_CATEGORY_ACTIVITY_UPDATE_CATEGORY".equalsIgnoreCase(mAction)) {
            openUpdateCategory();
        } else if ("ACTION_CATEGORY_ACTIVITY_NEW_CATEGORY".equalsIgnoreCase(mAction)) {
            openAddNewCategory();
        } else {
            openSelectCategory();
        }

    }

    public final FragmentManager getFragmentManagerInstance() {
        if (mFragmentManager == null) {
            mFragmentManager = getSupportFragmentManager();
        }
        return mFragmentManager;
    }

    public void openAddNewCategory() {
        FragmentTransaction mFragmentTransaction = getFragmentManagerInstance().beginTransaction();
        // Started directly with the new action, no "select_category" fragment exists, so the new
        // form is added with no back stack entry. Opened from the selection screen, it replaces
        // that screen and Back brings the selection back.
        if (getFragmentManagerInstance().findFragmentByTag("select_category") == null) {
            mFragmentTransaction.add(R.id.fragment_container, new NewCategoryFragment(), "add_new_category");
            mFragmentTransaction.commit();
        } else {
            mFragmentTransaction.addToBackStack(null);
            mFragmentTransaction.replace(R.id.fragment_container, new NewCategoryFragment(), "add_new_category");
            mFragmentTransaction.commit();
        }
    }

    public final void openSelectCategory() {
        FragmentTransaction mFragmentTransaction = getFragmentManagerInstance().beginTransaction();
        // This mirrors openAddNewCategory: replacing with a back stack entry happens only when the
        // new-category form is present.
        if (getFragmentManagerInstance().findFragmentByTag("add_new_category") == null) {
            mFragmentTransaction.add(R.id.fragment_container, SelectCategoryFragment.newInstance(mAction), "select_category");
            mFragmentTransaction.commit();
        } else {
            mFragmentTransaction.addToBackStack(null);
            mFragmentTransaction.replace(R.id.fragment_container, SelectCategoryFragment.newInstance(mAction), "select_category");
            mFragmentTransaction.commit();
        }
    }
    public final void openUpdateCategory() {
        // Without a "category" parcelable extra, nothing is shown and the container stays empty.
        Category category = getIntent().getParcelableExtra("category");
        if (category == null){
            return;
        }
        FragmentTransaction mFragmentTransaction = getFragmentManagerInstance().beginTransaction();
        // This checks its own tag, so a second call replaces the existing update fragment and
        // pushes the old one onto the back stack.
        if (getFragmentManagerInstance().findFragmentByTag("update_category") == null) {
            mFragmentTransaction.add(R.id.fragment_container, UpdateCategoryFragment.newInstance(mAction,category), "update_category");
            mFragmentTransaction.commit();
        } else {
            mFragmentTransaction.addToBackStack(null);
            mFragmentTransaction.replace(R.id.fragment_container, UpdateCategoryFragment.newInstance(mAction,category), "update_category");
            mFragmentTransaction.commit();
        }
    }
}
