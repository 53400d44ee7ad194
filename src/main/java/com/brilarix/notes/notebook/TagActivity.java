/*
 * Activity that finishes on a touch outside its window and shows either NewTagFragment or
 * SelectTagFragment in activity_tag_content, choosing by the intent action and passing that action
 * to the fragment. Each open method adds its fragment directly when the other page's tag is
 * absent. Otherwise it replaces the other page and records the change on the back stack.
 */
package com.brilarix.notes.notebook;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brilarix.notes.notebook.Fragment.NewTagFragment;
import com.brilarix.notes.notebook.Fragment.SelectTagFragment;
import com.brilarix.notes.notebook.utils.DataHelper;

public class TagActivity extends BaseActivity {


    public String mAction;
    public FragmentManager mFragmentManager;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(true);
        setContentView(R.layout.activity_tag);
        mAction = getIntent().getAction();
        getFragmentManagerInstance();
        // After recreation the FragmentManager has already restored the fragment that was shown.
        if (savedInstanceState != null) {
            return;
        }
        // Only "action_tag_activity_new_tag", in any letter case, opens the new-tag page; every
        // other action, including null, opens the selection page.
        if ("action_tag_activity_new_tag".equalsIgnoreCase(mAction)) {
            openAddNewTag();
        } else {
            openSelectTag();
        }
    }
    public final FragmentManager getFragmentManagerInstance() {
        if (mFragmentManager == null) {
            mFragmentManager = getSupportFragmentManager();
        }
        return mFragmentManager;
    }
    public void openAddNewTag() {
        FragmentTransaction ft = getFragmentManagerInstance().beginTransaction();
        final Fragment fragment = getFragmentManagerInstance().findFragmentByTag("select_tag");
        if (fragment == null) {
            ft.add(R.id.activity_tag_content, NewTagFragment.newInstance(mAction), "add_new_tag");
            ft.commit();
        } else {
            // Recording the replace means Back returns to the selection page instead of closing
            // the activity.
            ft.addToBackStack(null);
            ft.replace(R.id.activity_tag_content, NewTagFragment.newInstance(mAction), "add_new_tag");
            ft.commit();
        }
    }
    public final void openSelectTag() {
        FragmentTransaction ft = getFragmentManagerInstance().beginTransaction();
        final Fragment fragment = getFragmentManagerInstance().findFragmentByTag("add_new_tag");
        if (fragment == null) {
            ft.add(R.id.activity_tag_content, SelectTagFragment.newInstance(mAction), "select_tag");
            ft.commit();
        } else {
            // Same back-stack rule in the other direction: Back from here returns to the new-tag
            // page.
            ft.addToBackStack(null);
            ft.replace(R.id.activity_tag_content, SelectTagFragment.newInstance(mAction), "select_tag");
            ft.commit();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs on every destroy but a recreation, which keeps the shared multi-selection for the
        // restored page.
        if (!isChangingConfigurations()) {
            DataHelper.clearMultipleSelectedNotes();
        }
    }
}
