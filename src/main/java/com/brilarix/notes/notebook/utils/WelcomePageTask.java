/*
 * Loads sample notes once after a fresh install. On a background thread it checks first-install
 * state and the stored welcome flag, copies the bundled backup assets to the cache and restores
 * the archive that matches the locale; on success it records the flag in the config.
 * NoteApplication.renameRestoreFile is set before the restore and cleared in onPostExecute, which
 * runs on the UI thread and posts a NotesUpdatedEvent only after a successful restore.
 */
package com.brilarix.notes.notebook.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.brilarix.notes.notebook.NoteApplication;
import com.brilarix.notes.notebook.async.bus.NotesUpdatedEvent;
import com.brilarix.notes.notebook.database.DbHelper;
import com.brilarix.notes.notebook.models.databean.Config;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;

public class WelcomePageTask extends AsyncTask<Void, Void, Boolean> {

    @Override
    public Boolean doInBackground(Void... voids) {

        boolean firstStart = false;
        try {
            PackageInfo packageInfo = NoteApplication.getAppContext().getPackageManager().getPackageInfo(NoteApplication.getAppContext()
                    .getPackageName(), 0);
            // Equal install and update times mean the app has not been updated since it was
            // installed; if the package lookup fails, firstStart stays false and nothing is
            // restored.
            firstStart = (packageInfo.firstInstallTime == packageInfo.lastUpdateTime);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Config config = DbHelper.getInstance().getConfig();
        // Not run first Task
        if (!firstStart || config.isWelcomePage()) {
            return false;
        }

        // The assets folder "backup" is copied into the cache directory, where the archive files
        // below are then looked for.
        if (!AssetUtils.copyAssetsDirToDeviceCache("backup", NoteApplication.getAppContext().getCacheDir())) {
            return false;
        }

        try {
            AssetUtils.list("backup", NoteApplication.getAppContext().getAssets());
            String currentLocale = LanguageHelper.getCurrentLocaleAsString(NoteApplication.getAppContext());
            File zipFile;
            // Matching is by substring of the locale string, e.g. ja_JP picks ja.NutsNote; a
            // locale containing none of ja, ko or zh falls back to en.NutsNote.
            if (currentLocale.contains("ja")) {
                zipFile = new File(NoteApplication.getAppContext().getCacheDir(), "ja.NutsNote");
            } else if (currentLocale.contains("ko")) {
                zipFile = new File(NoteApplication.getAppContext().getCacheDir(), "KO.NutsNote");
            } else if (currentLocale.contains("zh")) {
                zipFile = new File(NoteApplication.getAppContext().getCacheDir(), "zh.NutsNote");
            } else {
                zipFile = new File(NoteApplication.getAppContext().getCacheDir(), "en.NutsNote");
            }
            NoteApplication.renameRestoreFile = true;
            // The progress callback does nothing; this task and true are passed on to restoreZip.
            RestoreHelper.restoreZip(zipFile, new RestoreHelper.RestoreCallback() {
                @Override
                public void progress(int progress) {

                }
            }, this, true);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        // The config is read again after the restore and the welcome flag set to 1, so later runs
        // return early at the check above.
        config = DbHelper.getInstance().getConfig();
        config.setWelcomePage(1);
        DbHelper.getInstance().updateConfig(config);
        return true;
    }

    @Override
    public void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        NoteApplication.renameRestoreFile = false;
        if (aBoolean) {
            EventBus.getDefault().post(new NotesUpdatedEvent(13));
        }
    }
}
