/*
 * Shows the backup files found in the backup folder, newest first, and starts a restore of
 * whichever file the user taps. The list is built once in onCreate and the same List instance is
 * given to the adapter and read by the click handler, so a tapped position maps to the file shown
 * at that row. Each tap starts a RestoreTask on the AsyncTask thread pool, and the most recent
 * task is cancelled when the view is destroyed.
 */
package com.brilarix.notes.notebook.Fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilarix.notes.notebook.R;
import com.brilarix.notes.notebook.SettingActivity;
import com.brilarix.notes.notebook.models.adapter.RestoreAdapter;
import com.brilarix.notes.notebook.models.listeners.RecyclerViewItemClickSupport;
import com.brilarix.notes.notebook.models.views.RecyclerViewEmptySupport;
import com.brilarix.notes.notebook.utils.RestoreTask;
import com.brilarix.notes.notebook.utils.StorageHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingRestoreFragment extends Fragment {

    public SettingActivity mActivity;
    public List<File> backupFiles;
    public RecyclerViewEmptySupport recyclerView;
    public LinearLayout emptyView;
    public TextView backupHintTv;
    public RestoreTask restoreTask;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (SettingActivity) getActivity();
        backupFiles = getBackupFiles();
    }

    /**
     * Returns an empty list when the folder is missing, cannot be listed, or has no entries;
     * otherwise it keeps only regular files whose names end in ".NutsNote".
     */
    public final List<File> getBackupFiles() {
        List<File> files = new ArrayList<>();
        File filePath = StorageHelper.BACKUP_FILEPATH;
        if (!filePath.exists()) {
            return files;
        }
        File[] listedFiles = filePath.listFiles();
        if(listedFiles != null && listedFiles.length != 0) {
            // Sort data from newest to oldest
            Arrays.sort(listedFiles, (o1, o2) -> Long.compare(o1.lastModified(), o2.lastModified()));
            // The sort is oldest first, so walking the array backward gives newest first; for
            // example, files modified at 100, 300 and 200 sort to 100, 200, 300 and are added as
            // 300, 200, 100.
            for (int i = listedFiles.length - 1; i >= 0; i--) {
                File file = listedFiles[i];
                if (file.isFile() && file.getName().endsWith(".NutsNote")) {
                    files.add(file);
                }
            }
        }
        return files;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Status 3 puts the activity's action bar into its restore-screen state; the preferences
        // screen sets it back to 0 when it resumes.
        mActivity.setActionBarStatus(3);
        View view = initUi(inflater,container);
        initAction();
        bindData();
        return view;
    }

    public final View initUi(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_restore_setting, container, false);
        backupHintTv = rootView.findViewById(R.id.backup_path_tv);
        backupHintTv.setText(getString(R.string.backup_path_hint)+": "+StorageHelper.BACKUP_FILEPATH);

        recyclerView = rootView.findViewById(R.id.recycler_view);
        emptyView = rootView.findViewById(R.id.empty_view);
        initListView();
        return rootView;
    }

    public final void initListView() {
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                recyclerView.getContext(),
                linearLayoutManager.getOrientation());
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.list_item_divider));
        recyclerView.addItemDecoration(dividerItemDecoration);
        DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
        defaultItemAnimator.setAddDuration(1000);
        defaultItemAnimator.setRemoveDuration(1000);
        recyclerView.setItemAnimator(defaultItemAnimator);
        // When the adapter has no items, this empty view is shown in place of the list.
        recyclerView.setEmptyView(emptyView);
    }

    public final void initAction() {
        final RecyclerViewItemClickSupport itemClickSupport = RecyclerViewItemClickSupport.addTo(recyclerView);
        itemClickSupport.setOnItemClickListener((parent, position, view) -> {
            // Each tap creates a new task and keeps only the latest one, so only that latest task
            // is cancelled in onDestroyView.
            restoreTask = new RestoreTask(getContext(), backupFiles.get(position)); // the click item file to restore
            // The thread pool executor lets this restore run at the same time as other AsyncTasks,
            // not queued behind them.
            restoreTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        });
        // Returning true consumes long presses, so they do nothing and do not count as a tap.
        itemClickSupport.setOnItemLongClickListener((parent, position, view) -> true);
    }

    public final void bindData() {
        recyclerView.setAdapter(new RestoreAdapter(getContext(), backupFiles));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != restoreTask && !restoreTask.isCancelled()) {
            // Passing true lets the task's worker thread be interrupted if the restore is still
            // running.
            restoreTask.cancel(true);
        }
        recyclerView= null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
