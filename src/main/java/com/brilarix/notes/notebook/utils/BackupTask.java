/*
 * Runs a backup on a background thread while a modal dialog shows the percentage. onPreExecute
 * builds the dialog on the main thread. doInBackground passes this task to exportDataZip, so the
 * export can poll for cancellation, and forwards every reported value through publishProgress.
 * onPostExecute closes the dialog and posts a BackUpSuccessEvent with the file name only when no
 * -1 was reported. Closing the dialog by any means cancels the task.
 */
package com.brilarix.notes.notebook.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilarix.notes.notebook.R;
import com.brilarix.notes.notebook.async.bus.BackUpSuccessEvent;

import de.greenrobot.event.EventBus;

public class BackupTask extends AsyncTask<String, Integer, String> {
    @SuppressLint("StaticFieldLeak")
    public Context context;
    @SuppressLint("StaticFieldLeak")
    public TextView progressTv;
    @SuppressLint("StaticFieldLeak")
    public ProgressBar progressBar;
    /**
     * Created in onPreExecute; both the close button and dismissal cancel this task.
     */
    public AlertDialog dialog;

    public BackupTask(Context context) {
        this.context = context;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        View view = LayoutInflater.from(context).inflate(R.layout.layout_progress, null);
        progressTv = view.findViewById(R.id.progress_tv);
        progressBar = view.findViewById(R.id.progress);
        ImageView closeImg = view.findViewById(R.id.img_close);
        dialog = new AlertDialog.Builder(context).setView(view).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // cancel(true) also interrupts the worker thread, and the export sees the cancel at its
        // next check and removes its staging folder.
        closeImg.setOnClickListener(v -> {
            cancel(true);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        });
        // Also fires on back-key dismissal and on the dismiss in onPostExecute; the isCancelled
        // check avoids cancelling twice after the close button, and cancelling a finished task has
        // no effect.
        dialog.setOnDismissListener(dialog -> {
            if (!isCancelled()) {
                cancel(true);
            }
        });
    }

    @Override
    public String doInBackground(String... fileName) {
        String bakFileName = fileName[0];
        // A one-element array lets the lambda set the flag, since captured locals must be
        // effectively final.
        boolean[] failed = {false};
        BackupHelper.exportDataZip(bakFileName, value -> {
            // Any negative value marks the run as failed for good, e.g. 10, 20, -1 ends failed.
            failed[0] |= value < 0;
            publishProgress(value);
        }, this);
        // A failure reports -1 and returns null, so no success is posted.
        return failed[0] ? null : bakFileName;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // A -1 shows as "-1%", and ProgressBar clamps the value to 0.
        progressTv.setText(values[0] + "%");
        progressBar.setProgress(values[0]);
    }

    @Override
    public void onPostExecute(String s) {
        // Any error from dismissing is swallowed, so the success event is still posted.
        super.onPostExecute(s);
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Throwable ignored) {
        }
        // A cancelled task never reaches onPostExecute, because AsyncTask calls onCancelled
        // instead.
        if (s != null) {
            EventBus.getDefault().post(new BackUpSuccessEvent(s));
        }
    }
}
