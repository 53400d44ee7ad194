/*
 * Shows where backups are stored and when the newest ".NutsNote" backup was made. It starts a
 * named backup through BackupTask, and a restore either through the system file picker or through
 * the host's restore screen. Results arrive as EventBus events; the fragment stays registered from
 * onCreate to onDestroy, so events posted after its view is torn down still reach it. Up to API 28
 * the last-backup line waits for the storage-permission flow, and a denial that comes back quickly
 * leads to a dialog pointing at the app's settings page.
 */
package com.brilarix.notes.notebook.Fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;

import com.brilarix.notes.notebook.R;
import com.brilarix.notes.notebook.SettingActivity;
import com.brilarix.notes.notebook.async.bus.BackUpSuccessEvent;
import com.brilarix.notes.notebook.async.bus.NotesUpdatedEvent;
import com.brilarix.notes.notebook.async.bus.RestoreEvent;
import com.brilarix.notes.notebook.models.views.EditCustom;
import com.brilarix.notes.notebook.utils.BackupHelper;
import com.brilarix.notes.notebook.utils.BackupTask;
import com.brilarix.notes.notebook.utils.DateHelper;
import com.brilarix.notes.notebook.utils.DialogUtil;
import com.brilarix.notes.notebook.utils.RestoreTask;
import com.brilarix.notes.notebook.utils.StorageHelper;

import de.greenrobot.event.EventBus;

import java.io.File;

public class SettingBackupFragment extends Fragment implements View.OnClickListener {

    public SettingActivity mActivity;
    public ConstraintLayout mBackupLay;
    public ConstraintLayout mRestoreLay;
    public TextView mBackupPathTv;
    public TextView mLastUpdateFileTv;
    /**
     * Kept from onCreateView so that backUp can inflate the file-name dialog later.
     */
    public LayoutInflater inflater;

    /**
     * Held so that onDestroyView can cancel whichever backup or restore is still running.
     */
    public BackupTask backupTask;
    public RestoreTask restoreTask;
    /**
     * Set only when the permission is requested directly, not through the rationale dialog;
     * permissionRefuseTip measures elapsed time against it.
     */
    public long mStoragePermissionRequestTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = (SettingActivity) getActivity();

        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.inflater = inflater;

        mActivity.setActionBarStatus(2);

        View view = initUi(inflater, container);

        initAction();

        return view;
    }

    public final View initUi(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_setting_backup, container, false);

        mBackupLay = view.findViewById(R.id.backup_ly);
        mRestoreLay = view.findViewById(R.id.restore_ly);
        mLastUpdateFileTv = view.findViewById(R.id.last_update_file_tv);
        mBackupPathTv = view.findViewById(R.id.backup_path);

        bindBackupPath();
        // Up to API 28 the last-backup line is filled only once WRITE_EXTERNAL_STORAGE is granted,
        // either here or in onRequestPermissionsResult. Later backups go through MediaStore, which
        // needs no such permission.
        takeFilePermission();

        return view;
    }

    public final void initAction() {
        mBackupLay.setOnClickListener(this);
        mRestoreLay.setOnClickListener(this);
    }

    public final void bindBackupPath() {
        mBackupPathTv.setText(getString(R.string.backup_path) + ":" + StorageHelper.BACKUP_FILEPATH);
    }

    public final void bindLastUpdateFile() {
        String name;
        File latestFile;
        File backupFilepath = StorageHelper.BACKUP_FILEPATH;
        // If the folder is missing, or listFiles returns null (I/O error) or an empty array, the
        // last-backup line is left untouched.
        if (!backupFilepath.exists()) {
            return;
        }

        File[] files = backupFilepath.listFiles();

        if (files == null || files.length == 0) {
            return;
        }

        // The seed is files[0], whatever its name. A later entry replaces it only if it ends in
        // ".NutsNote" and is strictly newer or the seed is no backup, so on equal times the
        // earlier backup wins.
        latestFile = files[0];
        // Example: [notes.txt t=50, a.NutsNote t=30, b.NutsNote t=30, c.NutsNote t=40]. The seed
        // is notes.txt; a replaces it because the seed is no backup, b is skipped at the equal
        // time, and c wins at 40.
        for (int i = 1; i < files.length; i++) {
            name = files[i].getName();
            if (name.endsWith(".NutsNote")) {
                if (latestFile.getName().endsWith(".NutsNote") && files[i].lastModified() <= latestFile.lastModified()) {
                    continue;
                }
                latestFile = files[i];
            }
        }

        if (latestFile != null && latestFile.exists()) {
            name = latestFile.getName();
            // The line is shown only when the winner is a backup; if no entry ends in ".NutsNote",
            // the seed survives and nothing is shown.
            if (name.endsWith(".NutsNote")) {
                mLastUpdateFileTv.setText(mActivity.getString(R.string.last_update_file) + ": " + DateHelper.format_MM_DD_HH_MM(latestFile.lastModified()));
                mLastUpdateFileTv.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (backupTask != null && !backupTask.isCancelled()) {
            // cancel(true) also interrupts the worker thread. Event registration lasts until
            // onDestroy, so a success or restore event posted afterwards is still delivered here.
            backupTask.cancel(true);
        }

        if (restoreTask != null && !restoreTask.isCancelled()) {
            restoreTask.cancel(true);
        }

        mBackupLay = null;
        mRestoreLay = null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.backup_ly:
                backUp();
                break;

            case R.id.restore_ly:
                restore();
                break;
        }
    }

    public final void backUp() {

        // Inflated without a parent because the AlertDialog provides the container; the field is
        // pre-filled with a name built from the current time.
        View view = inflater.inflate(R.layout.dialog_input_file_name, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setView(view);
        AlertDialog dialog = builder.create();
        EditCustom etFileName = view.findViewById(R.id.file_name_input);
        etFileName.setText(BackupHelper.getDefaultBackupFileName(System.currentTimeMillis()));

        TextView confirm = view.findViewById(R.id.confirm);
        confirm.setOnClickListener((click) -> {
            String fileName = etFileName.getText().toString();
            // An empty name leaves the dialog open and starts nothing.
            if (TextUtils.isEmpty(fileName)) {
                return;
            }
            // The extension is added here only for the clash check; the task receives the bare
            // name. For example, "work" is checked as BACKUP_FILEPATH/work.NutsNote.
            File file = new File(StorageHelper.BACKUP_FILEPATH, fileName + ".NutsNote");
            if (file.exists()) {
                // A clash keeps the dialog open so another name can be typed.
                Toast.makeText(getContext(), R.string.file_exits, Toast.LENGTH_SHORT).show();
            } else {
                dialog.dismiss();
                backupTask = new BackupTask(getContext());
                // Uses the thread pool, so the backup does not queue behind other AsyncTasks on
                // the default serial executor.
                backupTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fileName);
            }
        });

        dialog.show();

    }

    /**
     * EventBus delivers onEvent on the posting thread, and this method touches views, so the event
     * must be posted from the main thread. The line shows the current time rather than re-reading
     * the folder.
     */
    public void onEvent(BackUpSuccessEvent event) {
        Toast.makeText(getContext(), R.string.backup_complete_title, Toast.LENGTH_SHORT).show();
        mLastUpdateFileTv.setText(mActivity.getString(R.string.last_update_file) + ": " + DateHelper.format_MM_DD_HH_MM(System.currentTimeMillis()));
        mLastUpdateFileTv.setVisibility(View.VISIBLE);
    }

    public void onEvent(RestoreEvent event) {

        Toast.makeText(getContext(), event.isRestoreFlag() ? R.string.backup_complete_title : R.string.restore_failed_title, Toast.LENGTH_SHORT).show();

        if (event.isRestoreFlag()) {
            // Posts source 13. A resumed SelectTagFragment treats any source other than 10 as a
            // submit.
            EventBus.getDefault().post(new NotesUpdatedEvent(13));
        }
    }

    public final void restore() {
        // Above API 28 the file is chosen in the system picker, and request code 1 is matched in
        // onActivityResult. If no app can handle the intent, nothing happens.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
                startActivityForResult(intent, 1);
            }
            return;
        }

        mActivity.openRestoreFragmentAd();
    }

    public final void takeFilePermission() {
        int hasStoragePermission = PermissionChecker.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Asks only on API 28 and below; on later versions, or once the permission is granted, the
        // line is filled at once.
        if (hasStoragePermission != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            // True after an earlier denial without "don't ask again". In that case an explanation
            // dialog comes first, and its neutral callback makes the request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DialogUtil.systemCustomDialog(mActivity, getString(R.string.permission_explain_title), getString(R.string.permission_explain_content), null, getString(R.string.cancel_action), getString(R.string.continue_action),
                        new DialogUtil.SystemDialogClick() {
                    @Override
                    public void negativeButton(DialogInterface dialog, int id) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void neutralButton(DialogInterface dialog, int id) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                103);
                    }
                });
            } else {
                mStoragePermissionRequestTime = System.currentTimeMillis();
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        103);
            }
            // Returns without binding; onRequestPermissionsResult binds once the grant arrives.
            return;
        }
        bindLastUpdateFile();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The result arrays are empty when the request was interrupted, so nothing is done.
        if (grantResults.length == 0) {
            return;
        }

        switch (requestCode) {
            case 103:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    bindLastUpdateFile();
                } else {
                    permissionRefuseTip(mStoragePermissionRequestTime, requestCode);
                }
                break;

        }

    }

    public final void permissionRefuseTip(final long requestTime, final int requestCode) {
        // abs covers the clock stepping back. Example: requested at 10000 ms and denied at 10300
        // gives 300 ≤ 500, so the dialog appears; denied at 12000 gives 2000, so nothing is shown.
        // After a rationale-dialog request the stored time is older (0 at first), so nothing is
        // shown.
        long elapsed = Math.abs(System.currentTimeMillis() - requestTime);
        if (elapsed <= 500) { //小于500ms认为为系统默认操作
            String title = null;
            String content = null;
            String positive = null;
            String negative = null;

            switch (requestCode) {
                case 103:
                    title = getString(R.string.permission_explain_title);
                    content = getString(R.string.permission_explain_content);
                    positive = getString(R.string.continue_action);
                    negative = getString(R.string.cancel_action);
                    break;
            }

            DialogUtil.systemCustomDialog(mActivity, title, content, null, negative, positive,
                    new DialogUtil.SystemDialogClick() {
                        @Override
                        public void neutralButton(DialogInterface dialog, int id) {
                            // Opens this app's system details page, where the permission can be
                            // granted by hand.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", mActivity.getPackageName(), null));
                            startActivity(intent);
                        }

                        @Override
                        public void negativeButton(DialogInterface dialog, int id) {
                            //empty method
                        }
                    });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick usually returns null data and is dropped here.
        if (data == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            restoreTask = new RestoreTask(getContext(), data);
            // execute() runs on AsyncTask's default serial executor, unlike the backup, which uses
            // the thread pool.
            restoreTask.execute();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
