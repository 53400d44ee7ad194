/*
 * Lists either labels or categories on a management screen, one row each with a name, a formatted
 * note count, a visibility toggle and an action button. Which list is shown depends only on what
 * has been bound: once bindLabels receives a non-null list, every row is a label row; otherwise
 * rows come from bindCategorys. One of the two lists must be bound before the RecyclerView asks
 * for the count. The action on a label row opens a delete dialog that can start a DeleteLabelTask.
 * The action on a category row starts CategoryActivity to edit that category. The visibility
 * toggles flip the flag on the bound object itself and update the icon at once.
 */
package com.brilarix.notes.notebook.models.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brilarix.notes.notebook.CategoryActivity;
import com.brilarix.notes.notebook.ManagerActivity;
import com.brilarix.notes.notebook.R;
import com.brilarix.notes.notebook.async.label.DeleteLabelTask;
import com.brilarix.notes.notebook.models.databean.Category;
import com.brilarix.notes.notebook.models.databean.Label;
import com.brilarix.notes.notebook.models.views.RoundView;
import com.brilarix.notes.notebook.utils.DialogUtil;
import com.brilarix.notes.notebook.utils.LabelsHelper;

import java.util.List;
import java.util.Locale;

public class ManagerAdapter extends RecyclerView.Adapter<ManagerAdapter.ManagerViewHolder> {

    public ManagerActivity mActivity;

    public List<Label> mLabels;
    public List<Category> mCategorys;

    public ManagerAdapter(ManagerActivity activity){
        mActivity = activity;
    }

    public void bindLabels(List<Label> labels){
        mLabels = labels;
    }

    public void bindCategorys(List<Category> categories){
        mCategorys = categories;
    }

    public List<Label> getLabels(){
        return mLabels;
    }

    public List<Category> getCategorys(){
        return mCategorys;
    }

    @Override
    public int getItemViewType(int position) {
        // The type ignores the position. It is 1 for labels whenever mLabels is non-null and 2 for
        // categories otherwise, so if both lists are bound the labels are shown.
        return mLabels != null ? 1 : 2;
    }

    @NonNull
    @Override
    public ManagerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both row types use the same layout; the bind methods decide which images and texts it
        // shows.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.manager_item, parent, false);
        return new ManagerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ManagerViewHolder holder, int position) {
        int type = getItemViewType(position);
        switch (type){
            case 1:
                bindLabelViewHolder(holder,mLabels.get(position));
                break;
            case 2:
                bindCategoryViewHolder(holder, mCategorys.get(position));
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Position 0 is used only to pick the list. With neither list bound, the category branch
        // calls size() on null and throws a NullPointerException.
        return getItemViewType(0)==1?mLabels.size():mCategorys.size();
    }

    public class ManagerViewHolder extends RecyclerView.ViewHolder {

        public TextView titleTv;
        public TextView hintTv;

        public ImageView editImg;
        public ImageView visibleImg;
        public RoundView categoryColorImg;

        public ManagerViewHolder(@NonNull View itemView) {
            super(itemView);

            titleTv = itemView.findViewById(R.id.manager_item_title);
            hintTv = itemView.findViewById(R.id.manager_item_hint);

            visibleImg = itemView.findViewById(R.id.manager_item_visible);
            editImg = itemView.findViewById(R.id.manager_item_edit);
            categoryColorImg = itemView.findViewById(R.id.category_color);
        }
    }

    public final void bindLabelViewHolder(ManagerViewHolder holder, final Label label) {
        holder.titleTv.setText(label.getName());

        // Locale.ENGLISH keeps the count formatted in ASCII digits whatever the device locale is.
        final String HintFormat = mActivity.getString(R.string.manager_item_hint_format);
        holder.hintTv.setText(String.format(Locale.ENGLISH, HintFormat,label.getNoteCount()));

        holder.editImg.setImageResource(R.drawable.ic_scissors);
        // The icon shows the label's current flag; the click handler below flips the flag and
        // redraws this same icon.
        holder.visibleImg.setImageResource(label.isNavigationVisible()?R.drawable.ic_visibility_on:R.drawable.ic_visibility_off);

        // The flag changes on the same Label object held in mLabels, so getLabels later returns
        // the changed values.
        holder.visibleImg.setOnClickListener(view -> {
            label.setNavigationVisible(!label.isNavigationVisible());
            holder.visibleImg.setImageResource(label.isNavigationVisible()?R.drawable.ic_visibility_on:R.drawable.ic_visibility_off);
        });

        holder.editImg.setOnClickListener(view -> {
            LabelsHelper.dialogDeleteLabel(mActivity, label, new DialogUtil.SystemDialogClick() {

                // Choosing the negative button does nothing here.
                @Override
                public void negativeButton(DialogInterface dialog, int which) {

                }

                @Override
                public void neutralButton(DialogInterface dialog, int which) {
                    // Only the neutral choice deletes. Running on THREAD_POOL_EXECUTOR lets the
                    // task run alongside other AsyncTasks instead of queuing on the default serial
                    // executor. The row is not removed from mLabels here.
                    new DeleteLabelTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, label);
                }
            });
        });
    }

    /**
     * Binds the category's colour, name and count, shows the colour circle, and sets up the edit
     * action that opens CategoryActivity.
     */
    public final void bindCategoryViewHolder(ManagerViewHolder holder, Category category) {
        holder.titleTv.setText(category.getName());

        final String HintFormat = mActivity.getString(R.string.manager_item_hint_format);
        holder.hintTv.setText(String.format(Locale.ENGLISH, HintFormat,category.getCount()));
        holder.categoryColorImg.setVisibility(View.VISIBLE);

        holder.categoryColorImg.setColor(category.getColor());
        holder.editImg.setImageResource(R.drawable.ic_edit);
        holder.visibleImg.setImageResource(category.isNavigationVisible()?R.drawable.ic_visibility_on:R.drawable.ic_visibility_off);

        holder.visibleImg.setOnClickListener(view -> {
            category.setNavigationVisible(!category.isNavigationVisible());
            holder.visibleImg.setImageResource(category.isNavigationVisible()?R.drawable.ic_visibility_on:R.drawable.ic_visibility_off);
        });

        holder.editImg.setOnClickListener(view -> {
            Intent intent = new Intent(mActivity, CategoryActivity.class);
            // The action string and the "category" extra key are what CategoryActivity is given to
            // tell an update from other launches and to find the category being edited.
            intent.setAction("ACTION_CATEGORY_ACTIVITY_UPDATE_CATEGORY");
            intent.putExtra("category", category);
            mActivity.startActivity(intent);
        });
    }
}
