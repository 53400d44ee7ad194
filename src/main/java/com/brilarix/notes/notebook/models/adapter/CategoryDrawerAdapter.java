/*
 * Provides one drawer row per category, showing its colour circle, name and note count, and
 * highlights the row whose category id, as text, equals the current value from
 * Navigation.getNavigation. getView inflates a row only when no recycled view is passed in, caches
 * the row's child views in a CategoryViewHolder stored as the view's tag, and then rebinds every
 * field on each call. The adapter reads the caller's list directly rather than a copy.
 */
package com.brilarix.notes.notebook.models.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brilarix.notes.notebook.MainActivity;
import com.brilarix.notes.notebook.NoteApplication;
import com.brilarix.notes.notebook.R;
import com.brilarix.notes.notebook.models.databean.Category;
import com.brilarix.notes.notebook.models.views.RoundView;
import com.brilarix.notes.notebook.utils.Navigation;

import java.util.List;

public class CategoryDrawerAdapter extends BaseAdapter {


    public final List<Category> mCategoryList;
    public LayoutInflater mLayoutInflater;

    public CategoryDrawerAdapter(MainActivity mainActivity, List<Category> categories) {
        mLayoutInflater = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mCategoryList = categories;
    }

    @Override
    public int getCount() {
        return mCategoryList.size();
    }

    @Override
    public Category getItem(int position) {
        return mCategoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the category's own id rather than its position.
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CategoryViewHolder holder;
        if (convertView == null) {
            holder = new CategoryViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.drawer_category, parent, false);

            holder.frameLayout = convertView.findViewById(R.id.category_wrapper);
            holder.selectedView = convertView.findViewById(R.id.drawer_current_selector);
            holder.bgView = convertView.findViewById(R.id.category_circle);

            holder.title = convertView.findViewById(R.id.category_title);
            holder.count = convertView.findViewById(R.id.category_count);

            // With the tag set, a recycled view takes the else branch and skips the findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (CategoryViewHolder) convertView.getTag();
        }

        Category category = getItem(position);

        holder.bgView.setColor(category.getColor());
        holder.title.setText(category.getName());
        holder.count.setText(String.valueOf(category.getCount()));

        // Both branches set the background and the marker visibility, so a recycled row that was
        // highlighted before does not stay highlighted.
        if (isSelected(position)) {
            holder.frameLayout.setBackgroundColor(NoteApplication.getAppContext().getResources().getColor(R.color.drawer_selected));
            holder.selectedView.setVisibility(View.VISIBLE);
        } else {
            holder.frameLayout.setBackgroundColor(NoteApplication.getAppContext().getResources().getColor(android.R.color.transparent));
            holder.selectedView.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    public final boolean isSelected(int position) {
        Category category = mCategoryList.get(position);

        String currentNavigation = Navigation.getNavigation();

        // String.valueOf never returns null, so a null navigation value matches no row; for
        // example, category id 7 is selected only when the navigation value is exactly "7".
        return TextUtils.equals(String.valueOf(category.getId()), currentNavigation);
    }

    /**
     * Holds the row's child views after they are looked up once; instances are created only inside
     * getView.
     */
    public class CategoryViewHolder {

        public FrameLayout frameLayout;
        public View selectedView;

        public RoundView bgView;
        public TextView title;
        public TextView count;

        private CategoryViewHolder() {}
    }
}
