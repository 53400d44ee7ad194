/*
 * Lists backup files, one row per File, showing each file's name, last-modified time and size
 * formatted for display. Binding reads the file system directly for the date and size of each row
 * as it scrolls into view.
 */
package com.brilarix.notes.notebook.models.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brilarix.notes.notebook.R;
import com.brilarix.notes.notebook.utils.DateHelper;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class RestoreAdapter extends RecyclerView.Adapter<RestoreAdapter.RestoreViewHolder> {

    public Context context;

    /**
     * The caller's list as passed. It may be null, in which case the list shows no rows.
     */
    public List<File> mBackupFiles;

    public RestoreAdapter(Context context, List<File> backupFiles) {
        this.context = context;
        this.mBackupFiles = backupFiles;
    }

    @NonNull
    @Override
    public RestoreViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_backup_file, parent, false);
        return new RestoreViewHolder(item);
    }

    @Override
    public void onBindViewHolder(@NonNull RestoreViewHolder holder, int position) {
        File file = mBackupFiles.get(position);
        String fileName = file.getName();
        // java.io.File returns 0 for a file that no longer exists, so such a row shows the time
        // for zero.
        long lastModified = file.lastModified();
        String time = DateHelper.format_MM_DD_HH_MM(lastModified);
        // When given a directory, FileUtils.sizeOf sums every file inside it rather than measuring
        // the entry alone.
        long fileSize = FileUtils.sizeOf(file);
        // Turns the byte count into a short localized string with a unit such as kB or MB.
        String size = Formatter.formatFileSize(context, fileSize);
        holder.backupNameTv.setText(fileName);
        holder.backupTimeTv.setText(time);
        holder.backupSizeTv.setText(size);
    }

    @Override
    public int getItemCount() {
        return mBackupFiles == null ? 0 : mBackupFiles.size();
    }

    public class RestoreViewHolder extends RecyclerView.ViewHolder {

        public TextView backupNameTv;
        public TextView backupTimeTv;
        public TextView backupSizeTv;

        public RestoreViewHolder(@NonNull View itemView) {
            super(itemView);
            backupNameTv = itemView.findViewById(R.id.backup_file_name);
            backupTimeTv = itemView.findViewById(R.id.backup_file_time);
            backupSizeTv = itemView.findViewById(R.id.backup_file_size);
        }
    }

}
