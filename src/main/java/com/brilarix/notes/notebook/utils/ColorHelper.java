/*
 * Keeps the app's color themes (tables of color items, their thumbnails and background sources) in
 * step between files under the private color folder and the database. initDefaultColors seeds
 * everything once from a bundled asset zip. After that, needUpdateColorVersion and
 * uploadColorVersion apply a newer versioned zip whose XML ColorXmlHelper reads, while
 * downloadColorItemSource fetches one item's background package and uploadColorItemSource unpacks
 * and records it. File names taken from item data are checked with isInsideDir before abb
 * thumbnails or downloaded sources are touched.
 */
package com.brilarix.notes.notebook.utils;

import android.text.TextUtils;
import android.util.Pair;

import com.brilarix.notes.notebook.NoteApplication;
import com.brilarix.notes.notebook.database.DbHelper;
import com.brilarix.notes.notebook.models.databean.ColorItem;
import com.brilarix.notes.notebook.models.databean.ColorItemSource;
import com.brilarix.notes.notebook.models.databean.ColorTable;
import com.brilarix.notes.notebook.models.databean.Config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FileUtils;

public class ColorHelper {
    /**
     * Root of all color data in app-private storage; abb holds thumbnails and item_source holds
     * per-item background folders named by item id.
     */
    public static final String PRIVATE_COLOR_FILE_PATH = NoteApplication.getAppContext().getFilesDir() + File.separator + "color";
    public static final String PRIVATE_COLOR_ABB_FILE_PATH = PRIVATE_COLOR_FILE_PATH + File.separator + "abb";
    public static final String PRIVATE_COLOR_ITEM_SOURCE_FILE_PATH = PRIVATE_COLOR_FILE_PATH + File.separator + "item_source";

    /**
     * Compares the config XML in the color folder with the stored config. Example: stored version
     * 4 and support version 2, file version 5 and support 2 gives true; a file support version of
     * 3 gives false, so a package for a different support level is not applied. With no stored
     * config the result is true; with no config file, false.
     */
    public static boolean needUpdateColorVersion() {
        Config config = ColorXmlHelper.parseXmlConfigFile();
        if (config == null) {
            return false;
        }
        Config configLocal = DbHelper.getInstance().getConfig();

        return null == configLocal || (config.getColorVersion() > configLocal.getColorVersion() && config.getColorSupportVersion() == configLocal.getColorSupportVersion());
    }

    /**
     * Applies files/color/<version>.zip: unpack it, sync the tables, then sync the items and copy
     * their thumbnails, record the version, then delete both the unpacked folder and the zip.
     */
    public static void uploadColorVersion() {
        Config config = ColorXmlHelper.parseXmlConfigFile();
        if (null == config) {
            return;
        }
        long version = config.getColorVersion();

        // Expects files/color/<version>.zip to be present; if the returned folder does not exist
        // the method stops before touching the database.
        File dir = unZipColorVersion(version);
        if (!dir.exists()) {
            return;
        }
        Pair<List<ColorTable>, List<ColorTable>> colorTablePair = ColorXmlHelper.parseXmlTablesFile(dir, false);
        if (null != colorTablePair) {
            List<ColorTable> result = colorTablePair.first;
            List<ColorTable> delete = colorTablePair.second;

            DbHelper.getInstance().updateColorTables(result);
            // Each removed table's items go through removeColorItem first, which also deletes
            // their thumbnail and source folder, and only then is the table row dropped.
            for (ColorTable table : delete) {
                for (ColorItem item : DbHelper.getInstance().getColorItems(table.getTabId())) {
                    removeColorItem(item);
                }
                DbHelper.getInstance().removeColorTable(table);
            }
        }
        Pair<List<ColorItem>, List<ColorItem>> colorItemPair = ColorXmlHelper.parseXmlItemsFile(dir, false);
        if (null != colorItemPair) {
            List<ColorItem> result = colorItemPair.first;
            List<ColorItem> delete = colorItemPair.second;

            for (ColorItem item : result) {
                // Each item has its own try, so a failed copy skips only that item's thumbnail;
                // its database row is already written by then.
                try {
                    DbHelper.getInstance().updateColorItem(item);

                    // The thumbnail path is built relative to the unpacked abb folder and checked
                    // on both ends, so an item_abb_img containing ../ cannot copy from or to a
                    // place outside those two folders.
                    File itemAbb = new File("abb" + File.separator + item.getItemAbbImg());
                    File abbSource = new File(dir, itemAbb.getPath());
                    File abbTarget = new File(PRIVATE_COLOR_ABB_FILE_PATH, item.getItemAbbImg());
                    if (isInsideDir(new File(dir, "abb"), abbSource) && isInsideDir(new File(PRIVATE_COLOR_ABB_FILE_PATH), abbTarget)) {
                        FileUtils.copyFile(abbSource, abbTarget);
                    }
                } catch (IOException e) {
                }
            }

            for (ColorItem item : delete) {
                removeColorItem(item);
            }
        }
        // The version is recorded even when the tables or items file is absent, so
        // needUpdateColorVersion then reports no update for this same version.
        Config configLocal = DbHelper.getInstance().getConfig();
        configLocal.setColorVersion(version);
        DbHelper.getInstance().updateConfig(configLocal);

        // If deleting the unpacked folder throws, the zip deletion is skipped and the zip stays on
        // disk.
        try {
            FileUtils.deleteDirectory(dir);
            FileUtils.deleteQuietly(getColorVersionZip(version));
        } catch (IOException e) {
        }
    }

    /**
     * Database rows go first, then the thumbnail (only when its resolved path stays inside abb)
     * and the whole item_source/<itemId> folder; missing files are ignored.
     */
    public static void removeColorItem(ColorItem item) {
        DbHelper.getInstance().removeColorItem(item);
        DbHelper.getInstance().removeItemSource(item.getItemId());

        File abbFile = new File(PRIVATE_COLOR_ABB_FILE_PATH, item.getItemAbbImg());
        if (isInsideDir(new File(PRIVATE_COLOR_ABB_FILE_PATH), abbFile)) {
            FileUtils.deleteQuietly(abbFile);
        }
        FileUtils.deleteQuietly(new File(PRIVATE_COLOR_ITEM_SOURCE_FILE_PATH, String.valueOf(item.getItemId())));
    }

    /**
     * Resolves both paths with getCanonicalPath, which removes ../ segments and follows links, and
     * adds a trailing separator to the folder. Example: folder /f/color/abb and file
     * /f/color/abb/../x.png resolves to /f/color/x.png and gives false; the folder itself also
     * gives false, and the separator stops /f/color/abbx from matching. A resolution error counts
     * as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            return false;
        }
    }

    public static File getColorVersionZip(long version) {
        return new File(PRIVATE_COLOR_FILE_PATH, version + ".zip");
    }

    public static File unZipColorVersion(long version) {
        File zip = getColorVersionZip(version);
        return ZipHelper.unZipDir(zip);
    }

    /**
     * Returns null when the name escapes abb or no regular file exists yet; when the file is
     * missing its parent folders are created as a side effect.
     */
    public static File getColorItemAbb(ColorItem item) {
        File result = new File(PRIVATE_COLOR_ABB_FILE_PATH, item.getItemAbbImg());
        if (!isInsideDir(new File(PRIVATE_COLOR_ABB_FILE_PATH), result)) {
            return null;
        }
        if (!result.exists()) {
            result.getParentFile().mkdirs();
        }
        return result.isFile() ? result : null;
    }

    public static String getTableName(ColorTable item) {
        // Chooses by language code only, so zh, ja and ko pick the Chinese, Japanese and Korean
        // names whatever the region, and every other language gets the English name.
        String lang = NoteApplication.getAppContext().getResources().getConfiguration().locale.getLanguage();
        return TextUtils.equals(Locale.CHINESE.getLanguage(), lang) ||
                TextUtils.equals(Locale.SIMPLIFIED_CHINESE.getLanguage(), lang) ||
                TextUtils.equals(Locale.TRADITIONAL_CHINESE.getLanguage(), lang) ?
                item.getTabNameCN() :
                (TextUtils.equals(Locale.JAPAN.getLanguage(), lang) ||
                        TextUtils.equals(Locale.JAPANESE.getLanguage(), lang) ?
                        item.getTabNameJA() :
                        (TextUtils.equals(Locale.KOREA.getLanguage(), lang) ||
                                TextUtils.equals(Locale.KOREAN.getLanguage(), lang) ?
                                item.getTabNameKO() :
                                item.getTabNameEN()));
    }

    public static ColorItemSource downloadColorItemSource(ColorItem colorItem) {
        if (null == colorItem) {
            return null;
        }
        File targetDirFile = new File(PRIVATE_COLOR_ITEM_SOURCE_FILE_PATH);
        // The download is saved under item_source with the item source name as its file name; a
        // name that would resolve outside that folder is refused before any network call.
        File targetFile = new File(targetDirFile.getPath(), colorItem.getItemSource());
        if (!isInsideDir(targetDirFile, targetFile)) {
            return null;
        }
        String downloadUrl = "https://res.example/notes1/color/color_item_sources" +
                "/" +
                colorItem.getItemSource();
        boolean result = SimpleDownloadHelper.downloadToFilePath(downloadUrl, targetFile);
        if (!result) {
            return null;
        }

        // uploadColorItemSource looks for item_source/<itemId>.zip, so the downloaded file is
        // picked up only when the item source name is exactly that file name.
        return uploadColorItemSource(colorItem);
    }

    public static ColorItemSource uploadColorItemSource(ColorItem colorItem) {
        String zipName = colorItem.getItemId() + ".zip";

        File zipFile = new File(PRIVATE_COLOR_ITEM_SOURCE_FILE_PATH, zipName);

        if (!zipFile.exists()) {
            return null;
        }

        // Unpacks the zip; the database is updated only if the folder's color_item_source.xml
        // parses into a result.
        File dir = ZipHelper.unZipDir(zipFile);
        if (!dir.exists()) {
            return null;
        }

        ColorItemSource result = ColorXmlHelper.parseXmlItemSourceFile(dir);
        if (null != result) {
            long ret = DbHelper.getInstance().updateColorItemSource(result);
            // The item is marked downloaded only when the source store reports a positive result.
            if (ret > 0) {
                colorItem.setDownloaded(1);
                DbHelper.getInstance().updateColorItem(colorItem);
            }
        }
        // The zip and the descriptor XML are removed, but the rest of the unpacked folder is kept.
        FileUtils.deleteQuietly(zipFile);

        File xmlFile = new File(dir, "color_item_source.xml");
        FileUtils.deleteQuietly(xmlFile);

        return result;
    }

    public static void initDefaultColors() throws IOException {
        // Runs once: the colorInit flag is set only at the very end, so a failure partway leaves
        // it clear and the next call starts over from the asset.
        Config config = DbHelper.getInstance().getConfig();
        if (config.isColorInit()) {
            return;
        }

        InputStream is = NoteApplication.getAppContext().getResources().getAssets().open("color_init.zip");
        // The bundled asset is unpacked under the color folder as color_init, and its abb folder
        // is copied whole, which is why the item loop below copies no thumbnails.
        File dir = ZipHelper.unZipDir(is, new File(PRIVATE_COLOR_FILE_PATH), "color_init");
        if (!dir.exists()) {
            return;
        }

        FileUtils.copyDirectoryToDirectory(new File(dir.getPath(), "abb"), new File(PRIVATE_COLOR_FILE_PATH));

        // isInit true makes the parsers keep every table and item regardless of its version.
        Pair<List<ColorTable>, List<ColorTable>> colorTablePair = ColorXmlHelper.parseXmlTablesFile(dir, true);
        if (null != colorTablePair) {
            List<ColorTable> result = colorTablePair.first;
            List<ColorTable> delete = colorTablePair.second;

            DbHelper.getInstance().updateColorTables(result);
            for (ColorTable table : delete) {
                for (ColorItem item : DbHelper.getInstance().getColorItems(table.getTabId())) {
                    removeColorItem(item);
                }
                DbHelper.getInstance().removeColorTable(table);
            }
        }
        Pair<List<ColorItem>, List<ColorItem>> colorItemPair = ColorXmlHelper.parseXmlItemsFile(dir, true);
        if (null != colorItemPair) {
            List<ColorItem> result = colorItemPair.first;
            List<ColorItem> delete = colorItemPair.second;

            for (ColorItem item : result) {
                DbHelper.getInstance().updateColorItem(item);
            }

            for (ColorItem item : delete) {
                removeColorItem(item);
            }
        }

        File privateColorItemSource = new File(PRIVATE_COLOR_ITEM_SOURCE_FILE_PATH);
        if (!privateColorItemSource.exists()) {
            privateColorItemSource.mkdirs();
        }

        // Each subfolder of item_source is one item package: its descriptor is stored, then
        // deleted so only the background files are copied into the private item_source folder.
        File colorItemSourceDir = new File(dir.getPath(), "item_source");
        for (File toCopy : colorItemSourceDir.listFiles()) {
            ColorItemSource item = ColorXmlHelper.parseXmlItemSourceFile(toCopy);
            if (null != item) {
                DbHelper.getInstance().updateColorItemSource(item);
            }
            FileUtils.deleteQuietly(new File(toCopy.getPath(), "color_item_source.xml"));

            FileUtils.copyDirectoryToDirectory(toCopy, privateColorItemSource);
        }
        // Removes the unpacked color_init folder with everything left in it.
        FileUtils.deleteQuietly(dir);

        config = DbHelper.getInstance().getConfig();
        config.setColorInit(1);
        DbHelper.getInstance().updateConfig(config);
    }
}
