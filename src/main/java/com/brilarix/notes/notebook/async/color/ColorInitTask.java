/*
 * Runs ColorHelper.initDefaultColors on a worker thread. Any IOException is swallowed and the task
 * always yields null, so nothing about the outcome reaches the caller.
 */
package com.brilarix.notes.notebook.async.color;

import android.os.AsyncTask;

import com.brilarix.notes.notebook.utils.ColorHelper;

import java.io.IOException;

public class ColorInitTask extends AsyncTask<Void, Void, Boolean> {

    @Override
    public Boolean doInBackground(Void... voids) {
        try {
            ColorHelper.initDefaultColors();
        } catch (IOException e) {
            // ignore
        }
        return null;
    }

    @Override
    public void onPostExecute(Boolean result) {
        super.onPostExecute(result);
    }
}
