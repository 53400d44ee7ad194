/*
 * Provides drawer rows for labels, each showing the label's name and its count of active notes,
 * and highlights the row whose label name equals the current navigation value. Rows are recycled
 * through a LabelViewHolder kept in the view's tag. While it draws rows, getView records the
 * highlighted position in mSelectedPosition, which callers can read or overwrite through the
 * getter and setter.
 */
package com.brilarix.notes.notebook.models.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilarix.notes.notebook.MainActivity;
import com.brilarix.notes.notebook.R;
import com.brilarix.notes.notebook.models.databean.Label;
import com.brilarix.notes.notebook.utils.Navigation;

import java.util.List;

public class LabelDrawerAdapter extends BaseAdapter {

    public MainActivity mActivity;
    public LayoutInflater mLayoutInflater;

    public List<Label> mLabels;
    /**
     * -1 means no matching row has been drawn yet. Only a match in getView or a call to
     * setSelectedPosition changes the value, so it keeps the last matched position when no row
     * matches.
     */
    public int mSelectedPosition = -1;

    public LabelDrawerAdapter(MainActivity activity, List<Label> labels) {
        this.mActivity = activity;
        this.mLabels = labels;

        mLayoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mLabels.size();
    }

    @Override
    public Label getItem(int position) {
        return mLabels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id comes from the label rather than from its position.
        return mLabels.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LabelViewHolder holder;
        if (convertView == null) {
            holder = new LabelViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.drawer_labels, parent, false);

            holder.frameLayout = convertView.findViewById(R.id.labels_wrapper);
            holder.selectedView = convertView.findViewById(R.id.drawer_current_selector);
            holder.icon = convertView.findViewById(R.id.labels_icon);
            holder.tagTxt = convertView.findViewById(R.id.labels_txt);
            holder.tagCount = convertView.findViewById(R.id.labels_count);

            convertView.setTag(holder);
        } else {
            holder = (LabelViewHolder) convertView.getTag();
        }

        Label item = getItem(position);
        holder.tagTxt.setText(item.getName());
        holder.tagCount.setText(String.valueOf(item.getNoteActiveCount()));

        // Both branches set the background and the marker, so a recycled row never carries over an
        // earlier highlight.
        if (isSelected(position)) {
            mSelectedPosition = position;
            holder.frameLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.drawer_selected));
            holder.selectedView.setVisibility(View.VISIBLE);
        } else {
            holder.frameLayout.setBackgroundColor(mActivity.getResources().getColor(android.R.color.transparent));
            holder.selectedView.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    public final boolean isSelected(int position) {
        Label label = mLabels.get(position);
        String currentNavigation = Navigation.getNavigation();

        // Labels match by name, not by id, and the match is case-sensitive; for example, a label
        // named "Work" is selected only when the navigation value is exactly "Work".
        return TextUtils.equals(label.getName(), currentNavigation);
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
    }

    /**
     * Caches the row's child views and is stored as the view's tag.
     */
    public class LabelViewHolder {
        public FrameLayout frameLayout;
        public View selectedView;

        public ImageView icon;
        public TextView tagTxt;
        public TextView tagCount;

    }
}
