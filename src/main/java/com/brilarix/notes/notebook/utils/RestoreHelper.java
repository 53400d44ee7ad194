/*
 * Restores a backup archive into the app's storage and database. restoreZip checks the name and
 * can copy the archive into PRIVATE_BACKUP_FILE_PATH. It then renames that copy to a .zip, unpacks
 * it with ZipHelper and passes the folder to restoreData. restoreData goes through the top-level
 * entries: attachment and rich-text folders become plain file copies, the color folder is imported
 * as JSON and also copied, and top-level JSON files go to restoreJsonFile, which picks a database
 * update from the text inside. One float percentage is passed into and returned by each helper and
 * reported through RestoreCallback, where -1 marks a failure.
 */
package com.brilarix.notes.notebook.utils;

import android.os.AsyncTask;
import android.util.Pair;

import com.brilarix.notes.notebook.NoteApplication;
import com.brilarix.notes.notebook.database.DbHelper;
import com.brilarix.notes.notebook.models.databean.ColorItem;
import com.brilarix.notes.notebook.models.databean.ColorItemSource;
import com.brilarix.notes.notebook.models.databean.ColorTable;
import com.brilarix.notes.notebook.models.databean.Config;
import com.brilarix.notes.notebook.models.databean.Label;
import com.brilarix.notes.notebook.models.databean.Note;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class RestoreHelper {

    /**
     * Rejects a null argument, or a name without the backup extension, with -1; that report is
     * sent only when a callback was given. With isCopy true, the source is first copied into
     * PRIVATE_BACKUP_FILE_PATH under the same name. With isCopy false, the caller must already
     * have put it there, as RestoreHelperQ does. Returns whatever restoreData returns.
     */
    public static boolean restoreZip(File restore, RestoreHelper.RestoreCallback restoreCallback, AsyncTask restoreTask, boolean isCopy) {
        if (restore == null || !restore.getName().endsWith(".NutsNote") || restoreCallback == null || restoreTask == null) {
            if (restoreCallback != null) {
                restoreCallback.progress(-1);
            }

            return false;
        } else {
            if (isCopy) {
                boolean copySuccess = true;

                try {
                    FileUtils.copyFile(restore, new File(BackupHelper.PRIVATE_BACKUP_FILE_PATH, restore.getName()));
                } catch (IOException e) {
                    copySuccess = false;
                }

                if (!copySuccess) {
                    restoreCallback.progress(-1);
                    return false;
                }
            }

            // The restore always works on the private copy, so the rename below never touches the
            // file the user picked.
            File restoreCopy = new File(BackupHelper.PRIVATE_BACKUP_FILE_PATH, restore.getName());
            if (restoreCopy.exists() && restoreCopy.isFile()) {
                String name = restoreCopy.getName();
                // Replaces everything after the last dot with zip, e.g. "notes.backup" becomes
                // "notes.zip". The extension check above guarantees the name has a dot, so
                // lastIndexOf never returns -1 here.
                File restoreCopyRename = new File(restoreCopy.getParentFile(), name.substring(0, name.lastIndexOf('.')) + ".zip");
                if (!restoreCopy.renameTo(restoreCopyRename)) {
                    restoreCallback.progress(-1);
                    // A failed rename deletes the whole private backup directory, copy included,
                    // before reporting failure.
                    StorageHelper.deleteFile(new File(BackupHelper.PRIVATE_BACKUP_FILE_PATH));
                    return false;
                } else {
                    File restoreDir = ZipHelper.unZipDir(restoreCopyRename);
                    // A null result from unpacking counts as failure; on this path the private
                    // directory is left as it is.
                    if (restoreDir == null) {
                        restoreCallback.progress(-1);
                        return false;
                    } else {
                        boolean isRestoreSuccess = restoreData(restoreDir, restoreCallback, restoreTask);
                        // The private backup directory is cleared whatever restoreData returned.
                        StorageHelper.deleteFile(new File(BackupHelper.PRIVATE_BACKUP_FILE_PATH));
                        return isRestoreSuccess;
                    }
                }
            } else {
                restoreCallback.progress(-1);
                return false;
            }
        }
    }

    /**
     * Imports every top-level entry of an unpacked backup. Returns false when the directory is
     * missing or empty, when the task is cancelled, or when a top-level JSON file can't be read,
     * and reports 100 in the first two cases.
     */
    public static boolean restoreData(File restoreDir, RestoreHelper.RestoreCallback restoreCallback, AsyncTask restoreTask) {
        if (restoreDir != null && restoreDir.isDirectory() && !restoreTask.isCancelled()) {
            // sizeOfDirectory counts files in every subfolder, so the per-file shares added by the
            // helpers below sum to about 100 over the whole backup.
            long size = FileUtils.sizeOfDirectory(restoreDir);
            // interval is one percent of the total size, and at least one byte. For example,
            // 250,000 bytes gives an interval of 2,500, so a 10,000-byte file adds 4 to the
            // progress. The divisions are whole-number divisions, so files smaller than interval
            // add nothing.
            int interval = (int) Math.max(1L, size / 100L);
            File[] files = restoreDir.listFiles();
            if (files != null && files.length != 0) {
                float allProgress = 0.0F;
                boolean isJsonRead = true;

                // The three folder names and JSON files are handled in whatever order listFiles
                // returns them.
                for (File file : files) {
                    if (restoreTask.isCancelled()) {
                        return false;
                    }

                    if (file.isDirectory()) {
                        String dirName = file.getName();
                        // A directory with any other name is skipped.
                        if ("attachment".equals(dirName)) {
                            allProgress = restoreAttachment(allProgress, interval, file, restoreCallback, restoreTask);
                        } else if ("rich_text".equals(dirName)) {
                            allProgress = restoreNoteRich(allProgress, interval, file, restoreCallback, restoreTask);
                        } else if ("color".equals(dirName)) {
                            allProgress = restoreColor(allProgress, interval, file, restoreCallback, restoreTask);
                        }
                    }

                    try {
                        // The check is contains, not endsWith, so a name such as "a.json.bak" is
                        // also parsed.
                        if (file.getName().contains(".json")) {
                            restoreJsonFile(file);
                            allProgress += file.length() / interval;
                            // The float is cut to an int and capped at 100 before being reported.
                            restoreCallback.progress(Math.min(100, (int) allProgress));
                        }
                    } catch (IOException e) {
                        isJsonRead = false;
                    }
                }

                // Returns false when a top-level JSON file could not be read. Attachment, rich
                // text and color copies that fail are still swallowed.
                return isJsonRead;
            } else {
                restoreCallback.progress(100);
                return false;
            }
        } else {
            restoreCallback.progress(100);
            return false;
        }
    }

    /**
     * Copies each file in the folder straight into the app's attachment directory, with no
     * subfolders. A copy error is ignored, but that file's size still counts toward progress.
     * Returns the updated total, or the total reached so far when the task is cancelled;
     * restoreData then stops at its own cancel check.
     */
    public static float restoreAttachment(float allProgress, int interval, File restoreAttachmentDir, RestoreHelper.RestoreCallback restoreCallback, AsyncTask restoreTask) {
        if (restoreAttachmentDir.isDirectory() && !restoreTask.isCancelled()) {
            File[] files = restoreAttachmentDir.listFiles();
            if (files != null && files.length != 0) {
                File attachmentDir = StorageHelper.getAttachmentDir();

                for (File attachment : files) {
                    if (restoreTask.isCancelled()) {
                        return allProgress;
                    }

                    try {
                        FileUtils.copyFileToDirectory(attachment, attachmentDir);
                    } catch (IOException e) {
                    }

                    allProgress += attachment.length() / interval;
                    restoreCallback.progress(Math.min(100, (int) allProgress));
                }

                return allProgress;
            } else {
                return allProgress;
            }
        } else {
            return allProgress;
        }
    }

    /**
     * Works like restoreAttachment, but copies into the rich-text XML directory given by
     * StorageHelper.getXmlRichDir.
     */
    public static float restoreNoteRich(float allProgress, int interval, File richTextDir, RestoreHelper.RestoreCallback restoreCallback, AsyncTask restoreTask) {
        if (richTextDir.isDirectory() && !restoreTask.isCancelled()) {
            File[] files = richTextDir.listFiles();
            if (files != null && files.length != 0) {
                File xmlRichDir = StorageHelper.getXmlRichDir();

                for (File rich : files) {
                    if (restoreTask.isCancelled()) {
                        return allProgress;
                    }

                    try {
                        FileUtils.copyFileToDirectory(rich, xmlRichDir);
                    } catch (IOException e) {
                    }

                    allProgress += rich.length() / interval;
                    restoreCallback.progress(Math.min(100, (int) allProgress));
                }

                return allProgress;
            } else {
                return allProgress;
            }
        } else {
            return allProgress;
        }
    }

    /**
     * Runs in two passes. First it imports every JSON file in the folder into the database; a read
     * error only skips that file. Then it copies the whole folder, as a child directory, into the
     * app's files directory. Progress grows once by the folder's total size. Cancellation is
     * checked only on entry.
     */
    public static float restoreColor(float allProgress, int interval, File colorDir, RestoreHelper.RestoreCallback restoreCallback, AsyncTask restoreTask) {
        if (!colorDir.isDirectory() || restoreTask.isCancelled()) {
            return allProgress;
        }

        for (File color : colorDir.listFiles()) {
            try {
                if (color.getName().contains(".json")) {
                    restoreJsonFile(color);
                }
            } catch (IOException e) {
            }
        }

        long size = FileUtils.sizeOfDirectory(colorDir);

        try {
            FileUtils.copyDirectoryToDirectory(colorDir, NoteApplication.getAppContext().getFilesDir());
        } catch (IOException e) {
        }

        allProgress += size / interval;
        restoreCallback.progress(Math.min(100, (int) allProgress));

        return allProgress;
    }

    /**
     * Chooses the import by substring and in this order, so any file containing "creation" is read
     * as a note even if it also holds a color-table key. The config case is matched on the file
     * name, not the content. A file that matches nothing is ignored. Read errors are thrown to the
     * caller.
     */
    public static void restoreJsonFile(File restoreFile) throws IOException {
        String content = FileUtils.readFileToString(restoreFile, "UTF-8");
        if (content.contains("creation")) {
            restoreNoteToJson(content);
        } else if (content.contains("tabNameCN")) {
            restoreColorTableToJson(content);
        } else if (content.contains("itemNoteBg")) {
            restoreColorItemSourceToJson(content);
        } else if (restoreFile.getName().contains("sys_config")) {
            restoreConfigToJson(content);
        }
    }

    public static void restoreColorTableToJson(String json) {
        // The table row is written first, then each color item it holds.
        ColorTable colorTable = ColorTable.buildFromJson(json);
        DbHelper.getInstance().updateColorTable(colorTable);

        for (ColorItem colorItem : colorTable.getColorItems()) {
            DbHelper.getInstance().updateColorItem(colorItem);
        }
    }

    public static void restoreColorItemSourceToJson(String json) {
        ColorItemSource colorItemSource = ColorItemSource.buildFromJson(json);
        DbHelper.getInstance().updateColorItemSource(colorItemSource);
    }

    public static void restoreConfigToJson(String json) {
        Config config = Config.buildFromJson(json);
        DbHelper.getInstance().updateConfig(config);
    }

    /**
     * Builds the note, lets restoreOther move its creation time, and saves it; the category is
     * updated when there is one. Labels are then matched against all stored labels and against
     * those already linked to this note id. LabelsHelper returns a pair: first holds the labels to
     * save, second the links to remove.
     */
    public static void restoreNoteToJson(String json) {
        Note note = new Note();
        note.buildFromJson(json);
        restoreOther(note);
        DbHelper.getInstance().restoreNote(note, false);
        if (note.getCategory() != null) {
            DbHelper.getInstance().updateCategory(note.getCategory());
        }

        List<Label> labelsList = note.getLabelsList();
        List<Label> allRestoreLabels = DbHelper.getInstance().getLabels();
        List<Label> oldNoteLabels = DbHelper.getInstance().getLabelsByNoteId(note.get_id());
        Pair<List<Label>, List<Label>> noteLabelPair = LabelsHelper.addOrRemoveLabelToRestore(labelsList, oldNoteLabels, allRestoreLabels);
        List<Label> labelNote = noteLabelPair.first;
        List<Label> removeLabels = noteLabelPair.second;
        if (removeLabels != null && !removeLabels.isEmpty()) {
            DbHelper.getInstance().deleteLabelsNote(note, removeLabels);
        }

        if (labelNote != null && !labelNote.isEmpty()) {
            DbHelper.getInstance().updateLabels(labelNote);
        }

        // labelsList is checked after this call, and whatever it holds then is linked to the note.
        LabelsHelper.addNoteLabelByRestore(labelsList, oldNoteLabels);
        if (!labelsList.isEmpty()) {
            DbHelper.getInstance().addLabelsNote(note, labelsList);
        }

    }

    /**
     * Runs only when the NoteApplication.renameRestoreFile flag is set. It renames the rich-text
     * file named after the old creation time to one named after the current time, e.g. 5000.xml
     * becomes 9000.xml when the clock reads 9000. The note's creation and last-modification times
     * change only if the rename worked.
     */
    public static void restoreOther(Note restoreNote) {
        if (NoteApplication.renameRestoreFile) {
            long oldCreation = restoreNote.getCreation();
            long newCreation = System.currentTimeMillis();
            File oldFile = new File(NoteApplication.getAppContext().getFilesDir(), oldCreation + ".xml");
            if (oldFile.exists()) {
                File newFile = new File(oldFile.getParentFile(), newCreation + ".xml");
                boolean isRenameSuccess = oldFile.renameTo(newFile);
                if (isRenameSuccess) {
                    restoreNote.setCreation(newCreation);
                    restoreNote.setLastModification(newCreation);
                }
            }
        }

        // The flag is cleared on every call, so only the first note restored after it is set is
        // affected.
        NoteApplication.renameRestoreFile = false;
    }

    /**
     * Takes 0 to 100 for progress and -1 for failure; RestoreHelperQ also sends -2 for a wrong
     * file extension.
     */
    public interface RestoreCallback {
        void progress(int percent);
    }
}
