/*
 * Builds a full backup archive. exportDataZip stages, in a folder under files/backup, JSON files
 * for notes, color tables, color items and the config, copies of attachments, the plain files of
 * the files directory and the private color folder. It then zips that folder, changes the zip's
 * extension and copies the result to public storage. Progress goes to an ExportCallback, and the
 * AsyncTask passed in is polled between units so that a cancel stops the export. Above API 28 the
 * copy goes through MediaStore Downloads, otherwise into StorageHelper.BACKUP_FILEPATH.
 */
package com.brilarix.notes.notebook.utils;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.brilarix.notes.notebook.NoteApplication;
import com.brilarix.notes.notebook.database.DbHelper;
import com.brilarix.notes.notebook.models.databean.Attachment;
import com.brilarix.notes.notebook.models.databean.ColorItemSource;
import com.brilarix.notes.notebook.models.databean.ColorTable;
import com.brilarix.notes.notebook.models.databean.Config;
import com.brilarix.notes.notebook.models.databean.Note;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class BackupHelper {
    /**
     * Staging root inside the app's private files directory. Each export uses a subfolder named
     * after the backup file name, and the whole root is deleted after a failed rename or once the
     * final copy is attempted.
     */
    public static final String PRIVATE_BACKUP_FILE_PATH = NoteApplication.getAppContext().getFilesDir()
            + File.separator + "backup";


    /**
     * Appends the date formatted by DateHelper.format_YYYYMMDD to a fixed prefix.
     */
    public static String getDefaultBackupFileName(long time) {
        return "NutsNote_backup" + DateHelper.format_YYYYMMDD(time);
    }

    /**
     * 先导出到私有路径，打包后复制到外部路径，并通过回调报告进度
     *
     * @param fileName 导出文件名
     */
    public static void exportDataZip(final String fileName, final ExportCallback callback, AsyncTask asyncTask) {
        // A missing file name, callback or task skips all work; a non-null callback is still told
        // -1.
        if (!TextUtils.isEmpty(fileName) && callback != null && asyncTask != null) {
            if (asyncTask.isCancelled()) {
                callback.progress(-1);
                return;
            }
            File backupFolder = new File(PRIVATE_BACKUP_FILE_PATH, fileName);
            boolean success = false;
            if (!backupFolder.exists())
                success = backupFolder.mkdirs();
            if (!success) {
                callback.progress(-1);
                return;
            }
            List<Note> data = DbHelper.getInstance().getAllNotes(false);
            List<Attachment> attachments = DbHelper.getInstance().getAllAttachments();
            // Every plain file of the files dir is copied as rich text, since RichTextHelper keeps
            // <noteId>.xml files there; folders, such as this staging folder, are left out.
            File[] richTextFiles = NoteApplication.getAppContext().getFilesDir().listFiles(File::isFile);
            List<ColorTable> colorTables = DbHelper.getInstance().getAllColorTables();
            List<ColorItemSource> colorItemSources = DbHelper.getInstance().getColorItemSources();

            File privateColorFilePath = new File(ColorHelper.PRIVATE_COLOR_FILE_PATH);

            // Counts one progress unit for each note, attachment, rich-text file, color table and
            // color item, plus one for the color folder copy and one for the config. For example,
            // 4 notes and nothing else give 6 units.
            int dataSize = data.size() + attachments.size() + (richTextFiles == null ? 0 : richTextFiles.length) +
                    colorTables.size() + colorItemSources.size() + 1 + 1;
            if (dataSize == 0) return;
            // A fraction of a percent per unit, so more than 100 units still advance the progress.
            // For example, 30 units give a step of 3.33, reported as whole numbers.
            float progressStep = 100F / dataSize;
            int increaseProgress = 0;

            // start
            //1. backup note data
            for (Note note : data) {
                // Each unit is preceded by a cancellation check; a cancelled run reports -1,
                // deletes this export's staging folder and stops.
                if (asyncTask.isCancelled()) {
                    callback.progress(-1);
                    StorageHelper.deleteFile(backupFolder);
                    return;
                }
                // Writes one JSON file per note, keyed by its id; a failed write is skipped but
                // still counts toward progress.
                File itemFile = StorageHelper.getBackupFile(backupFolder, note.get_id());
                try {
                    FileUtils.write(itemFile, note.toJSON(), "UTF-8");
                } catch (IOException ignored) {
                }
                increaseProgress++;
                // The cast truncates: with 8 units the step is 12.5, so three finished units
                // report 37.
                callback.progress((int) (progressStep * increaseProgress));
            }
            //2. backup attachment
            File attachmentDir = new File(backupFolder, "attachment");
            if (!attachmentDir.exists()) {
                success = attachmentDir.mkdirs();
            }
            if (!success) {
                callback.progress(-1);
                return;
            }
            // Attachments are staged in an "attachment" subfolder.
            for (Attachment attachment : attachments) {
                if (asyncTask.isCancelled()) {
                    callback.progress(-1);
                    StorageHelper.deleteFile(backupFolder);
                    return;
                }
                File attachmentFile = StorageHelper.getBackupAttachmentFile(attachmentDir, attachment);
                // Reads each attachment through its content Uri, so files held outside the app are
                // included too. A failed read leaves that attachment out, but progress still
                // advances.
                exportAttachment(attachmentFile, attachment);
                increaseProgress++;
                callback.progress((int) (progressStep * increaseProgress));
            }
            //3. rich text
            if (richTextFiles != null && richTextFiles.length > 0) {
                // Rich-text files are staged in a "rich_text" subfolder, which is only made when
                // the files directory has plain files.
                File richTextFolder = new File(backupFolder, "rich_text");
                if (!richTextFolder.exists()) {
                    success = richTextFolder.mkdirs();
                }
                if (!success) {
                    callback.progress(-1);
                    return;
                }
                for (File file : richTextFiles) {
                    if (asyncTask.isCancelled()) {
                        callback.progress(-1);
                        StorageHelper.deleteFile(backupFolder);
                        return;
                    }
                    File itemFile = StorageHelper.getBackupRichFile(richTextFolder, file.getName());
                    exportNoteRichXml(itemFile, file);
                    increaseProgress++;
                    callback.progress((int) (progressStep * increaseProgress));
                }
            }
            //4. color table, item
            File colorFolder = new File(backupFolder, "color");
            // Color tables, color items and the config share the "color" subfolder.
            if (!colorFolder.exists()) {
                colorFolder.mkdir();
            }
            // table
            for (ColorTable item : colorTables) {
                if (asyncTask.isCancelled()) {
                    callback.progress(-1);
                    StorageHelper.deleteFile(backupFolder);
                    return;
                }
                // Color tables are keyed by their tab id and color items by their item id.
                File itemFile = StorageHelper.getBackupFile(colorFolder, item.getTabId());
                try {
                    FileUtils.write(itemFile, item.toJSON(), "UTF-8");
                } catch (IOException ignored) {
                }
                increaseProgress++;
                callback.progress((int) (progressStep * increaseProgress));
            }
            // color item
            for (ColorItemSource item : colorItemSources) {
                if (asyncTask.isCancelled()) {
                    callback.progress(-1);
                    StorageHelper.deleteFile(backupFolder);
                    return;
                }
                File itemFile = StorageHelper.getBackupFile(colorFolder, item.getItemId());
                try {
                    FileUtils.write(itemFile, item.toJSON(), "UTF-8");
                } catch (IOException ignored) {
                }
                increaseProgress++;
                callback.progress((int) (progressStep * increaseProgress));
            }
            // private directory
            try {
                if (asyncTask.isCancelled()) {
                    callback.progress(-1);
                    StorageHelper.deleteFile(backupFolder);
                    return;
                }
                // Copies the whole private color folder into the staging folder as a subfolder of
                // the same name; the copy counts as a single unit.
                FileUtils.copyDirectoryToDirectory(privateColorFilePath, backupFolder);
                increaseProgress++;
                callback.progress((int) (progressStep * increaseProgress));
            } catch (IOException ignored) {

            }

            //5 backup system config
            if (asyncTask.isCancelled()) {
                callback.progress(-1);
                StorageHelper.deleteFile(backupFolder);
                return;
            }
            Config config = DbHelper.getInstance().getConfig();
            // The config is stored under the fixed key "sys_config" in the color folder.
            File configFile = StorageHelper.getBackupFile(colorFolder, "sys_config");
            try {
                FileUtils.write(configFile, config.toJSON(), "UTF-8");
            } catch (IOException ignored) {

            }
            // The config is the last counted unit, so progress nears 100 here, before zipping and
            // copying, which report nothing further unless they fail.
            increaseProgress++;
            callback.progress((int) (progressStep * increaseProgress));

            // finish export
            File zipDir = ZipHelper.zipDir(backupFolder);
            if (asyncTask.isCancelled()) {
                callback.progress(-1);
                StorageHelper.deleteFile(backupFolder);
                return;
            }
            // Only the name and parent of the zip are used: the text after the last dot is
            // replaced by a fixed backup suffix, so "name.zip" keeps "name".
            String zipFileName = zipDir.getName();
            File newFile = new File(zipDir.getParentFile(),
                    zipFileName.substring(0, zipFileName.lastIndexOf('.')) + ".NutsNote");
            // A failed rename reports -1 and clears the whole staging root.
            if (!zipDir.renameTo(newFile)) {
                callback.progress(-1);
                StorageHelper.deleteFile(new File(PRIVATE_BACKUP_FILE_PATH));
                return;
            }
            try {
                // From API 29 the file is inserted into the shared Downloads collection under a
                // fixed relative subfolder; older versions copy it straight into the backup
                // directory.
                if (Build.VERSION.SDK_INT > 28) {
                    String relativePath = File.separator + "NutsNote" + File.separator + "backup";
                    Uri savedFileUri = BackupHelperQ.insertDownloadPath(newFile.getName(), relativePath);
                    BackupHelperQ.backupFile(savedFileUri, new FileInputStream(newFile));
                } else{
                    FileUtils.copyFileToDirectory(newFile, StorageHelper.BACKUP_FILEPATH);
                }
            } catch (IOException e) {
                // An IO failure in the final copy reports -1; either way the staging root is
                // deleted afterwards.
                callback.progress(-1);
            } finally {
                StorageHelper.deleteFile(new File(PRIVATE_BACKUP_FILE_PATH));
            }
        } else {
            if (callback != null)
                callback.progress(-1);
        }

    }

    /**
     * Copies the attachment's content into the destination; the input stream is closed by
     * try-with-resources, and IO failures are ignored so one unreadable attachment does not stop
     * the backup.
     */
    public static void exportAttachment(File attachmentDstFile, Attachment attachment) {
        try (InputStream in = NoteApplication.getAppContext().getContentResolver().openInputStream(attachment.getUri())) {
            StorageHelper.copyToBackupDir(attachmentDstFile, in);
        } catch (IOException ignored) {

        }
    }

    /**
     * Plain file copy, delegated to StorageHelper.
     */
    public static void exportNoteRichXml(File dstFile, File srcFile) {
        StorageHelper.copyFile(srcFile, dstFile);
    }

    /**
     * Called on the exporting thread with rising percentages as units finish. It receives -1 once,
     * as the last call, when the export fails, is cancelled or gets bad arguments.
     */
    public interface ExportCallback {
        void progress(int percentage);
    }
}
