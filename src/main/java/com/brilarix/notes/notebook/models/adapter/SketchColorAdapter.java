/*
 * Backs a list of color swatches for sketching. Each position shows one int color from a fixed
 * array on a round view, and getItem returns the color at a position.
 */
package com.brilarix.notes.notebook.models.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.brilarix.notes.notebook.R;
import com.brilarix.notes.notebook.models.views.SelectColorRoundView;

public class SketchColorAdapter extends RecyclerView.Adapter<SketchColorAdapter.ColorHolder> {

    public int[] mColors;

    public SketchColorAdapter(@Nullable int[] colors) {
        // A null array becomes an empty one, so getItemCount and getItem never have to handle
        // null.
        mColors = colors == null ? new int[0] : colors;
    }

    @NonNull
    @Override
    public ColorHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.color_item, viewGroup, false);
        return new ColorHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ColorHolder viewHolder, int index) {
        viewHolder.roundView.setBgColor(mColors[index]);
    }

    @Override
    public int getItemCount() {
        return mColors.length;
    }

    public int getItem(int position) {
        // A position at or past the end returns 0, the same int as fully transparent black, so
        // callers cannot tell it apart from a real color of 0.
        if (position >= getItemCount()) {
            return 0;
        }
        return mColors[position];
    }

    public class ColorHolder extends RecyclerView.ViewHolder {
        public SelectColorRoundView roundView;

        public ColorHolder(@NonNull View itemView) {
            super(itemView);
            roundView = itemView.findViewById(R.id.color_round_view);
        }
    }
}
