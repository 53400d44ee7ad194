/*
 * RecyclerView adapter showing one row per category in the given list, with the row whose id
 * matches the current category set to a different image. Each row shows the category's color in a
 * RoundView, its name, and its count followed by " notes". The list is read directly on every bind
 * and size call, so the owner must notify the adapter after changing it.
 */
package com.brilarix.notes.notebook.async.category;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brilarix.notes.notebook.R;
import com.brilarix.notes.notebook.models.databean.Category;
import com.brilarix.notes.notebook.models.views.RoundView;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {
    public List<Category> categoryList;
    public Category currentCategory;

    public CategoryAdapter(Category currentCategory, List<Category> categoryList) {
        this.currentCategory = currentCategory;
        this.categoryList = categoryList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without attaching to the parent, because RecyclerView attaches item views
        // itself.
        final View view = LayoutInflater.from(parent.getContext()).inflate(2131492915,
                parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        Category category = categoryList.get(position);
        // A null current category leaves every row unselected. Ids are compared with equals, so
        // each category in the list needs a non-null id.
        if (currentCategory != null && category.getId().equals(currentCategory.getId())) {
            holder.selectedView.setImageResource(2131230961);
        } else {
            holder.selectedView.setImageResource(2131230962);
        }
        holder.roundView.setColor(category.getColor());
        holder.name.setText(category.getName());
        holder.count.setText(category.getCount() + " notes");
    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }

    public Category getItem(int position) {
        return categoryList.get(position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public RoundView roundView;
        public TextView name;
        public TextView count;
        public ImageView selectedView;

        /**
         * Looks up the four child views once per holder, so binding does not repeat findViewById.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            roundView = itemView.findViewById(R.id.roundView);
            name = itemView.findViewById(R.id.name);
            count = itemView.findViewById(R.id.count);
            selectedView = itemView.findViewById(R.id.selectedView);
        }
    }
}
