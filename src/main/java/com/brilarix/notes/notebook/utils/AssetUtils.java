/*
 * Copies asset files out to device storage and lists asset folders in sorted order, reading assets
 * through the application context.
 */
package com.brilarix.notes.notebook.utils;

import android.content.res.AssetManager;

import com.brilarix.notes.notebook.NoteApplication;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;

public class AssetUtils {
    /**
     * Creates the target directory if needed, then copies every entry listed under assetsPath into
     * it, overwriting files already there. Entries are opened as files, not walked as subfolders.
     * Returns false only when a missing destination file cannot be created.
     */
    public static boolean copyAssetsDirToDeviceCache(String assetsPath, File deviceCacheDirFile) {
        try {
            if (!deviceCacheDirFile.exists()) {
                deviceCacheDirFile.mkdirs();
            }
            final AssetManager assetManager = NoteApplication.getAppContext().getAssets();
            for (String assetsFileName : assetManager.list(assetsPath) ) {
                File deviceCacheFile = new File(deviceCacheDirFile.getPath(),
                        assetsFileName);
                if (!deviceCacheFile.exists()) {
                    boolean createFlag = deviceCacheFile.createNewFile();
                    if (!createFlag) {
                        return false;
                    }
                }
                // The asset path is the folder plus a separator plus the entry name, e.g. "fonts"
                // and "a.ttf" give "fonts/a.ttf".
                FileUtils.copyInputStreamToFile(assetManager.open(assetsPath + File.separator + assetsFileName), deviceCacheFile);
            }
        } catch (IOException e) {
            return true;
        }
        return true;
    }

    public static String[] list(String path, AssetManager assetManager) throws IOException {
        String[] list = assetManager.list(path);
        // Sorts in place into natural String order, so callers do not depend on the order
        // AssetManager returns.
        Arrays.sort(list);
        return list;
    }
}
