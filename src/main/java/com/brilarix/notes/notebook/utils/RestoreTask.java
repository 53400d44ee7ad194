/*
 * Runs a restore in the background behind a modal progress dialog. The task is built with either a
 * File or an Intent. onPreExecute builds the dialog, whose cancel icon cancels the task.
 * doInBackground calls RestoreHelperQ on API levels above 28 when an Intent was given, and
 * RestoreHelper with copying otherwise. Progress from the callback is republished to the UI
 * thread, and onPostExecute closes the dialog and posts a RestoreEvent.
 */
package com.brilarix.notes.notebook.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brilarix.notes.notebook.NoteApplication;
import com.brilarix.notes.notebook.R;
import com.brilarix.notes.notebook.async.bus.RestoreEvent;

import de.greenrobot.event.EventBus;

import java.io.File;

public class RestoreTask extends AsyncTask<Void, Integer, String> {

    public Context context;
    public File restoreFile;
    public Intent data;
    /**
     * Set in doInBackground to restoreZip's result and sent with the RestoreEvent.
     */
    public boolean restoreFlag;

    public AlertDialog dialog;
    public TextView progressTv;
    public TextView restoreName;
    public ProgressBar progressBar;
    public ImageView cancelImg;

    public RestoreTask(Context context, File restoreFile) {
        this.context = context;
        this.restoreFile = restoreFile;
    }

    public RestoreTask(Context context, Intent data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_restore, null);
        progressTv = view.findViewById(R.id.progress_tv);
        restoreName = view.findViewById(R.id.restore_name);
        progressBar = view.findViewById(R.id.restore_progressBar);
        cancelImg = view.findViewById(R.id.cancel);
        // Shows the file name, or the Uri's display name when the task was built from an Intent.
        restoreName.setText(restoreFile != null ? restoreFile.getName() : FileHelper.getNameFromUri(NoteApplication.getAppContext(), data.getData()));
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(view);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The restore helpers check isCancelled between files. AsyncTask calls onCancelled instead
        // of onPostExecute after a cancel, so no RestoreEvent is posted.
        cancelImg.setOnClickListener(v -> {
            cancel(true);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public String doInBackground(Void... voids) {
        String result;
        // A task built from a File has a null data field, so it always takes the else branch
        // whatever the API level.
        if (Build.VERSION.SDK_INT > 28 && data != null) {
            result = FileHelper.getNameFromUri(NoteApplication.getAppContext(), data.getData());
            // The lambda sends each callback value through publishProgress, so onProgressUpdate
            // handles it on the UI thread.
            restoreFlag = RestoreHelperQ.restoreZip(data, progress -> publishProgress(progress), this);
        } else {
            result = restoreFile.getName();
            restoreFlag = RestoreHelper.restoreZip(restoreFile, progress -> publishProgress(progress), this, true);
        }

        return result;
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        int progress = values[0];
        // -2 also shows a toast; every value, -1 included, is then written to the text and the
        // bar.
        if (-2 == progress) {
            Toast.makeText(context, R.string.restore_file_no, Toast.LENGTH_SHORT).show();
        }

        progressTv.setText(progress + "%");
        progressBar.setProgress(progress);
    }

    @Override
    public void onPostExecute(String restoreName) {
        super.onPostExecute(restoreName);

        // Any error from dismissing is ignored, so the event below is still posted.
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Throwable e) {
        }

        EventBus.getDefault().post(new RestoreEvent(restoreName, restoreFlag));
    }
}
