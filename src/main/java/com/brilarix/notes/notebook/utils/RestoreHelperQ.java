/*
 * Restores a backup the user picked as a content Uri. It reads the Uri's display name and requires
 * the backup extension, reporting -2 otherwise. It streams the content into a file of that name in
 * the private backup directory, then calls RestoreHelper.restoreZip with isCopy false, because the
 * file is already in place. Other failures, and any IOException, report -1.
 */
package com.brilarix.notes.notebook.utils;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.brilarix.notes.notebook.NoteApplication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RestoreHelperQ {

    public static boolean restoreZip(Intent data, RestoreHelper.RestoreCallback restoreCallback, AsyncTask restoreTask) {
        if (data != null && data.getData() != null && restoreCallback != null && restoreTask != null) {
            Uri dataUri = data.getData();
            String name = FileHelper.getNameFromUri(NoteApplication.getAppContext(), data.getData());
            if (!name.endsWith(".NutsNote")) {
                restoreCallback.progress(-2);
                return false;
            } else {
                try {
                    File restore = new File(BackupHelper.PRIVATE_BACKUP_FILE_PATH);
                    if (!restore.exists()) {
                        restore.mkdirs();
                    }

                    File backupDir = restore;
                    restore = new File(backupDir, name);
                    // Canonical paths resolve ".." parts, so a name such as "../x.backup" lands
                    // outside backupDir and is refused. The added separator also rejects a sibling
                    // folder whose name starts with the backup folder's name.
                    if (!restore.getCanonicalPath().startsWith(backupDir.getCanonicalPath() + File.separator)) {
                        restoreCallback.progress(-1);
                        return false;
                    }

                    // A file that already has this name is kept, and the output stream below
                    // writes over its contents.
                    if (!restore.isFile()) {
                        restore.createNewFile();
                    }

                    ContentResolver cr = NoteApplication.getAppContext().getContentResolver();
                    // Both streams are closed when the copy ends, also when it fails.
                    try (InputStream inputStream = cr.openInputStream(dataUri);
                         BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                         OutputStream outputStream = new FileOutputStream(restore);
                         BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream)) {
                        byte[] buffer = new byte[1024];

                        // Copies 1024-byte chunks until read returns -1; each chunk is flushed to
                        // the file right away.
                        for (int len = bufferedInputStream.read(buffer); len >= 0; len = bufferedInputStream.read(buffer)) {
                            bufferedOutputStream.write(buffer, 0, len);
                            bufferedOutputStream.flush();
                        }
                    }

                    return RestoreHelper.restoreZip(restore, restoreCallback, restoreTask, false);
                } catch (IOException e) {
                    restoreCallback.progress(-1);
                    return false;
                }
            }
        } else {
            if (restoreCallback != null) {
                restoreCallback.progress(-1);
            }

            return false;
        }
    }
}
