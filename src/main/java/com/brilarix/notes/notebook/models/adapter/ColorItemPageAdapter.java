/*
 * Shows the ColorItem thumbnails available for one Note in a RecyclerView, loading each thumbnail
 * file with Glide and rounding its corners by a radius read from a dimension resource. A row shows
 * a download icon while its item is not downloaded, and a selection overlay on the item whose id
 * equals the note's colour item id. Clicks go to the listener given to setOnItemClickListener.
 * Before a click on an undownloaded item is passed on, the row swaps its download icon for a
 * progress bar.
 */
package com.brilarix.notes.notebook.models.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.brilarix.notes.notebook.R;
import com.brilarix.notes.notebook.models.databean.ColorItem;
import com.brilarix.notes.notebook.models.databean.Note;
import com.brilarix.notes.notebook.models.views.ColorAbbImageView;
import com.brilarix.notes.notebook.utils.ColorHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ColorItemPageAdapter extends RecyclerView.Adapter<ColorItemPageAdapter.ViewHolder> {

    /**
     * The context is held weakly so the adapter does not keep it alive; every Glide call fetches
     * it again through get().
     */
    public WeakReference<Context> weakReference;
    public List<ColorItem> colorItems;
    public Note note;
    public int abbRound;
    public RoundedCorners roundedCorners;
    public OnItemClickListener onItemClickListener;


    public ColorItemPageAdapter(Context context, Note note, List<ColorItem> colorItems){
        weakReference = new WeakReference<>(context);
        this.note = note;
        // Copying the list keeps later changes the caller makes to its own list from changing the
        // rows shown here.
        this.colorItems = new ArrayList<>(colorItems);
        abbRound = context.getResources().getDimensionPixelOffset(R.dimen.ub__color_abb_round);
        // Built once and reused as the transform for every thumbnail load.
        roundedCorners = new RoundedCorners(abbRound);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.color_item, parent, false
        );
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        final ColorItem colorItem = colorItems.get(position);
        // A null result means the item has no local thumbnail file, which leads to the clear
        // branch.
        File file = ColorHelper.getColorItemAbb(colorItem);
        if (file != null) {
            Glide.with(weakReference.get())
                    .load(file)
                    .transform(roundedCorners)
                    .into(holder.abbView);
        } else {
            // Cancels a load still pending for a recycled row and clears its old thumbnail.
            Glide.with(weakReference.get()).clear(holder.abbView);
        }

        holder.downloadImg.setVisibility(colorItem.isDownloaded() ? View.GONE : View.VISIBLE);
        // Resetting the progress bar on every bind stops a recycled row from showing progress left
        // over from an earlier click, and a rebind brings back the download icon even if a
        // download started.
        holder.downloadingProgress.setVisibility(View.GONE);
        if (note.getColorItemId() == colorItem.getItemId()) {
            holder.root.setImageResource(R.drawable.color_item_selected_icon);
        } else {
            // Resource id 0 removes the overlay image, so only the note's current colour item
            // keeps the selected icon.
            holder.root.setImageResource(0);
        }
        // The listener is read when the click happens, so one set after binding still receives
        // clicks, and a click with no listener does nothing, not even the progress swap.
        holder.abbView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                if (!colorItem.isDownloaded()) {
                    holder.downloadImg.setVisibility(View.GONE);
                    holder.downloadingProgress.setVisibility(View.VISIBLE);
                }
                onItemClickListener.onItemClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return colorItems.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView root;
        public ColorAbbImageView abbView;
        public ImageView downloadImg;
        public ProgressBar downloadingProgress;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.color_item_root);
            abbView = itemView.findViewById(R.id.color_item_img);
            downloadImg = itemView.findViewById(R.id.color_item_downloader);
            downloadingProgress = itemView.findViewById(R.id.color_item_downloading_progress);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
