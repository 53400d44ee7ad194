/*
 * Provides drawer rows for the fixed navigation entries, each an icon and a title, and highlights
 * the entry that matches the current navigation key. isSelected takes the key from
 * Navigation.getNavigationTmp or, if that is null, from the "navigation" preference, which
 * defaults to the first key. It looks the key up in navigation_keys and compares the title at the
 * same index in ic_navigation_items with the row's text, so the two resource arrays must be
 * index-aligned. When getView draws the highlighted row it also passes that row's title to
 * Navigation.updateNavigationTitle.
 */
package com.brilarix.notes.notebook.models.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilarix.notes.notebook.MainActivity;
import com.brilarix.notes.notebook.NoteApplication;
import com.brilarix.notes.notebook.R;
import com.brilarix.notes.notebook.models.navigation.NavigationItem;
import com.brilarix.notes.notebook.utils.Navigation;

import java.util.Arrays;
import java.util.List;

public class NavigationDrawerAdapter extends BaseAdapter {

    public MainActivity mActivity;

    public final List<NavigationItem> mList;
    public final LayoutInflater mLayoutInflater;

    public NavigationDrawerAdapter(MainActivity activity, List<NavigationItem> list) {
        mActivity = activity;
        mList = list;

        mLayoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getViewTypeCount() {
        // These two overrides only delegate to BaseAdapter, so every row uses a single view type.
        return super.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public NavigationItem getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Navigation items carry no id of their own, so the position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.drawer_navigation, parent, false);

            holder = new ViewHolder();
            holder.frameLayout = convertView.findViewById(R.id.navigation_wrapper);
            holder.iconImg = convertView.findViewById(R.id.navigation_icon);
            holder.titleTv = convertView.findViewById(R.id.navigation_title);
            holder.mSelectedView = convertView.findViewById(R.id.drawer_current_selector);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        NavigationItem item = getItem(position);
        holder.iconImg.setImageResource(item.getIcon());
        holder.titleTv.setText(item.getText());

        if (isSelected(position)) {
            holder.frameLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.drawer_selected));
            holder.mSelectedView.setVisibility(View.VISIBLE);

            // Drawing the highlighted row updates the navigation title as a side effect, so the
            // title follows whichever row is drawn as selected.
            Navigation.updateNavigationTitle(item.getText());
        } else {
            holder.frameLayout.setBackgroundColor(mActivity.getResources().getColor(android.R.color.transparent));
            holder.mSelectedView.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    public final boolean isSelected(int position) {
        String[] keys = mActivity.getResources().getStringArray(R.array.navigation_keys);

        String key = null;
        if (MainActivity.class.isAssignableFrom(mActivity.getClass())) {
            key = Navigation.getNavigationTmp();
        }

        // With no temporary key, the saved preference is used; on a first run with no preference,
        // keys[0] is used and the first title is highlighted.
        if (key == null) {
            key = NoteApplication.getPrefs().getString("navigation", keys[0]);
        }

        String navigation = null;
        // A key missing from navigation_keys leaves every row unselected through the early return
        // below.
        int index = Arrays.asList(keys).indexOf(key);
        if (index != -1) {
            String[] titles = mActivity.getResources().getStringArray(R.array.ic_navigation_items);
            // The title array must have at least as many entries as the key array; for example, a
            // key at index 2 selects titles[2], and a shorter title array would throw
            // ArrayIndexOutOfBoundsException.
            navigation = titles[index];
        } else {
            return false;
        }

        // Selection compares display text exactly, so two items with the same text would both be
        // highlighted.
        return navigation.equals(getItem(position).getText());
    }

    /**
     * Caches the row's child views in the view's tag; it can be created only from inside this
     * adapter.
     */
    public class ViewHolder {
        public FrameLayout frameLayout;

        public ImageView iconImg;
        public TextView titleTv;
        public View mSelectedView;

        private ViewHolder() {}
    }
}
