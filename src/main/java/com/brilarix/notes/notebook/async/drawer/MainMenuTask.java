/*
 * Builds the drawer's fixed top menu by pairing a titles array and an icons array by index, then
 * binds the result to the menu list. A tap passes the item's navigation status and the matching
 * categories string to Navigation. If the change is accepted, it checks the row, resets the
 * activity intent's action, updates the title and posts a NavigationUpdatedEvent. Both the build
 * and the binding stop once the fragment is detached or its activity is finishing.
 */
package com.brilarix.notes.notebook.async.drawer;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.brilarix.notes.notebook.MainActivity;
import com.brilarix.notes.notebook.R;
import com.brilarix.notes.notebook.async.bus.NavigationUpdatedEvent;
import com.brilarix.notes.notebook.models.adapter.NavigationDrawerAdapter;
import com.brilarix.notes.notebook.models.navigation.NavigationItem;
import com.brilarix.notes.notebook.models.views.NonScrollableListView;
import com.brilarix.notes.notebook.utils.Navigation;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainMenuTask extends AsyncTask<Void, Void, List<NavigationItem>> {

    public NonScrollableListView mNonScrollableListView;

    public final WeakReference<Fragment> mFragmentWeakReference;

    /**
     * The fragment's view must already exist. Only the list view is captured here; the activity is
     * reached later through the weak reference.
     */
    public MainMenuTask(Fragment fragment) {
        View view = fragment.getView();
        mFragmentWeakReference = new WeakReference<>(fragment);
        mNonScrollableListView = view.findViewById(R.id.menu_list_view);
    }

    @Override
    public List<NavigationItem> doInBackground(Void... voids) {
        return buildMainMenu();
    }

    public final boolean isAlive() {
        return mFragmentWeakReference.get() != null && mFragmentWeakReference.get().isAdded()
                && mFragmentWeakReference.get().getActivity() != null && !mFragmentWeakReference.get().getActivity().isFinishing();
    }

    /**
     * Only reads resources. Item i gets title i and icon i, and the index is passed as the first
     * constructor argument. An icon entry with no resource yields id 0.
     */
    public final List<NavigationItem> buildMainMenu() {
        // fragment no longer attached to an activity: build nothing
        if (!isAlive()) {
            return Collections.emptyList();
        }

        String[] titles = mFragmentWeakReference.get().getResources().getStringArray(R.array.drawer_menu_item_titles);
        TypedArray iconsDrawable = mFragmentWeakReference.get().getResources().obtainTypedArray(R.array.drawer_menu_item_icons);

        List<NavigationItem> dataList = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            dataList.add(new NavigationItem(i, titles[i], iconsDrawable.getResourceId(i, 0)));
        }
        // The TypedArray is recycled once all icons are read and is not used afterwards.
        iconsDrawable.recycle();
        return dataList;
    }

    @Override
    public void onPostExecute(List<NavigationItem> navigationItems) {
        if (!isAlive()) {
            return;
        }

        NavigationDrawerAdapter navigationDrawerAdapter = new NavigationDrawerAdapter((MainActivity) mFragmentWeakReference.get().getActivity(), navigationItems);
        mNonScrollableListView.setAdapter(navigationDrawerAdapter);
        mNonScrollableListView.justifyListViewHeightBasedOnChildren();
        mNonScrollableListView.setOnItemClickListener((parent, view, position, id) -> {
            MainActivity mainActivity = (MainActivity) mFragmentWeakReference.get().getActivity();
            // The navigation status also indexes the categories string array; for example, status
            // 2 sends its third entry. That array therefore needs an entry for every status in
            // use.
            int navigationStatus = navigationItems.get(position).getNavigationStatus();
            boolean result = Navigation.updateNavigation(navigationStatus,
                    mainActivity.getResources().getStringArray(R.array.categories)[navigationStatus]);
            if (result) {
                mNonScrollableListView.setItemChecked(position, true);
                // Setting the action to ACTION_MAIN replaces the action the activity was started
                // with, so later reads of getIntent() see a plain main launch.
                mainActivity.getIntent().setAction(Intent.ACTION_MAIN);
                Navigation.updateNavigationTitle(navigationDrawerAdapter.getItem(position).getText());
                EventBus.getDefault().post(new NavigationUpdatedEvent());
            }
        });
    }

}
