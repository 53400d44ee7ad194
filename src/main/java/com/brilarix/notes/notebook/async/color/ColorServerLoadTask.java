/*
 * Refreshes color resources from the server in the background. It downloads the config XML into
 * the private config directory. When ColorHelper reports a newer color version, it fetches that
 * version's zip into the private color directory, records the version and posts an
 * UploadColorEvent.
 */
package com.brilarix.notes.notebook.async.color;

import android.os.AsyncTask;

import com.brilarix.notes.notebook.async.bus.UploadColorEvent;
import com.brilarix.notes.notebook.utils.ColorHelper;
import com.brilarix.notes.notebook.utils.ColorXmlHelper;
import com.brilarix.notes.notebook.utils.SimpleDownloadHelper;

import de.greenrobot.event.EventBus;

import java.io.File;

public class ColorServerLoadTask extends AsyncTask<Void, Void, Void> {

    @Override
    public Void doInBackground(Void... voids) {
        boolean downloadSuccess = SimpleDownloadHelper.downloadToFilePath("https://res.example/notes1/color/config/color_config.xml",
                new File(new File(ColorXmlHelper.PRIVATE_COLOR_CONFIG_FILE_PATH).getPath(), "color_config.xml"));
        // A failed config download ends the task, so no version check or archive fetch happens.
        if (!downloadSuccess) {
            return null;
        }
        if (ColorHelper.needUpdateColorVersion()) {
            // The archive is named after the version in the freshly parsed config, so that value
            // sets both the remote path and the local file name. The version is recorded and the
            // event posted only after this second download succeeds.
            String fileName = ColorXmlHelper.parseXmlConfigFile().getColorVersion() + ".zip";
            downloadSuccess = SimpleDownloadHelper.downloadToFilePath("https://res.example/notes1/color/" + fileName, new File(
                    new File(ColorHelper.PRIVATE_COLOR_FILE_PATH).getPath(), fileName
            ));
            if (!downloadSuccess) {
                return null;
            }
            ColorHelper.uploadColorVersion();
            EventBus.getDefault().post(new UploadColorEvent());
        }
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }
}
