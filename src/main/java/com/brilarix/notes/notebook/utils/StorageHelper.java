/*
 * Copies attachments into the app's external files directory, names them, works out their MIME
 * type and playing length, and offers small helpers for files, backup paths and copying.
 * Attachment creation first runs checkStorage, then createExternalStoragePrivateFile or
 * createNewAttachmentFile, which take a name from createNewAttachmentName; byte copies go through
 * the stream copyFile. The static lastAttachmentTime is shared state: createNewAttachmentName
 * raises it, and createAttachmentFromAttachment reads it afterwards as the new attachment's id.
 * Most failures are swallowed and reported as null, false or zero instead of being thrown.
 */
package com.brilarix.notes.notebook.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.brilarix.notes.notebook.NoteApplication;
import com.brilarix.notes.notebook.R;
import com.brilarix.notes.notebook.models.databean.Attachment;
import com.brilarix.notes.notebook.utils.date.MediaHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class StorageHelper {


    /**
     * Fixed backup folder under the shared Downloads directory, computed once when the class
     * loads.
     */
    public static final File BACKUP_FILEPATH = new File(Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOWNLOADS) + File.separator + "NutsNote" + File.separator + "backup");


    /**
     * The note id becomes the file name, e.g. id 42 gives 42.json inside directory.
     */
    public static File getBackupFile(File directory, long noteId) {
        return new File(directory.getPath(), noteId + ".json");
    }

    public static File getBackupFile(File directory, String name) {
        return new File(directory, name + ".json");
    }

    /**
     * The backup copy keeps the last path segment of the attachment's uri as its file name, so it
     * matches the name of the stored file.
     */
    public static File getBackupAttachmentFile(File directory, Attachment attachment) {
        return new File(directory, attachment.getUri().getLastPathSegment()
        );
    }


    public static File getBackupRichFile(File directory, String name) {
        return new File(directory, name);
    }

    /**
     * App-specific external directory that holds every attachment; createNewAttachmentFile and
     * deleteExternalStoragePrivateFile resolve names against the same directory.
     */
    public static File getAttachmentDir() {
        return NoteApplication.getAppContext().getExternalFilesDir(null);
    }

    public static File getXmlRichDir() {
        return NoteApplication.getAppContext().getFilesDir();
    }

    /**
     * Null is ignored and directories are removed with their contents; IOException and
     * NoSuchMethodError are swallowed, so the caller cannot tell whether anything was deleted.
     */
    public static void deleteFile(File file) {
        try {
            if (file != null) {
                if (file.isDirectory())
                    FileUtils.deleteDirectory(file);
                else
                    FileUtils.deleteQuietly(file);
            }
        } catch (NoSuchMethodError | IOException e) {
        }
    }


    /**
     * True only for a read-write mount; a read-only mount sets just one of the two flags and so
     * also returns false.
     */
    public static boolean checkStorage() {
        boolean externalStorageAvailable = false;
        boolean externalStorageWriteable = false;
        String state = Environment.getExternalStorageState();
        switch (state) {
            case Environment.MEDIA_MOUNTED:
                // We can read and write the media
                externalStorageAvailable = externalStorageWriteable = true;
                break;
            case Environment.MEDIA_MOUNTED_READ_ONLY:
                // We can only read the media
                externalStorageAvailable = true;
                externalStorageWriteable = false;
                break;

            default:
                // Something else is wrong. It may be one of many other states, but all we need
                //  to know is we can neither read nor write
                externalStorageAvailable = externalStorageWriteable = false;
                break;
        }
        return externalStorageAvailable && externalStorageWriteable;
    }

    /**
     * Returns a new timestamp-named private file holding the content behind attachmentUri, or
     * null. It reads through the content resolver first; on IOException it copies from the path
     * FileHelper resolves, and if that throws NullPointerException, from the uri's own path.
     */
    public static File createExternalStoragePrivateFile(Context context, Uri attachmentUri, String extension) {
        if (!StorageHelper.checkStorage()) {
            // Without writable storage the user sees a toast and no file is made.
            Toast.makeText(context,R.string.memory_error,Toast.LENGTH_SHORT).show();
            return null;
        }

        // The File is only named here; the FileOutputStream below creates it on disk.
        File file = StorageHelper.createNewAttachmentFile(context,extension);
        InputStream is = null;
        OutputStream os = null;
        try {
            is = context.getContentResolver().openInputStream(attachmentUri);
            os = new FileOutputStream(file);
            // The stream copyFile swallows its own IOException, so a failure mid-copy returns null
            // here and does not reach the path fallbacks below.
            return StorageHelper.copyFile(is, os) ? file : null;
        } catch (IOException e) {
            try {
                FileUtils.copyFile(new File(FileHelper.getPath(context, attachmentUri)), file);
                return file;
            } catch (NullPointerException npe) {

                try {
                    FileUtils.copyFile(new File(attachmentUri.getPath()), file);
                    return file;
                } catch (IOException ignored1) {
                }
                return null;
            } catch (IOException ioException) {
                return null;
            }
        } catch (Throwable t) {
            // Any other failure while copying from the stream yields no file
            return null;
        } finally {
            // Both streams are closed on every exit path; an IOException while closing is ignored.
            try {
                if (is != null)
                    is.close();
                if (os != null)
                    os.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * A missing source or a destination that cannot be opened gives false; otherwise the result
     * comes from the stream copy.
     */
    public static boolean copyFile(File src, File dst) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            return StorageHelper.copyFile(in, out);
        } catch (FileNotFoundException e) {
        } finally {
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (IOException e) {
            }
        }
        return false;
    }

    /**
     * Copies all of in to out and leaves both streams open, since the callers own and close them.
     */
    public static boolean copyFile(InputStream in, OutputStream out) {
        try {
            IOUtils.copy(in, out);
            return true;
        } catch (IOException ignored) {
        }
        return false;
    }


    /**
     * The name is resolved against the attachment directory; false means storage was not writable
     * or delete failed.
     */
    public static boolean deleteExternalStoragePrivateFile(Context context, String filename) {
        if (!StorageHelper.checkStorage()) {
            Toast.makeText(context, R.string.memory_error, Toast.LENGTH_SHORT).show();
            return false;
        }
        // Get path for the file on external storage. If external
        // storage is not currently mounted this will fail.
        File file = new File(context.getExternalFilesDir(null), filename);
        return file.delete();
    }


    /**
     * Returns a File for a fresh name, not yet created on disk, or null when storage is not
     * writable.
     */
    public static File createNewAttachmentFile(Context context, String extension) {
        if (!StorageHelper.checkStorage())
            return null;
        // Get path for the file on external storage. If external
        // storage is not currently mounted this will fail.
        return new File(context.getExternalFilesDir(null),
                StorageHelper.createNewAttachmentName(extension));
    }

    /**
     * Millisecond behind the most recent generated name; written only inside the synchronized
     * createNewAttachmentName.
     */
    public static long lastAttachmentTime;

    /**
     * Create a timestamp-based filename
     */
    public static synchronized String createNewAttachmentName(String extension) {
        Calendar cal = Calendar.getInstance();
        // Each name takes a later millisecond than the one before, so names made in a row differ.
        lastAttachmentTime = Math.max(cal.getTimeInMillis(), lastAttachmentTime + 1);
        cal.setTimeInMillis(lastAttachmentTime);
        // A time of 14:03:07.045 gives the date digits followed by _140307_045; the extension is
        // then appended unchanged, so any dot must be part of it, and null appends nothing.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");
        String timestamp = sdf.format(cal.getTime());
        return timestamp + (extension == null ? "" : extension);
    }

    /**
     * Returns backupFile whether or not the write worked; the input stream is left open for the
     * caller.
     */
    public static File copyToBackupDir(File backupFile, InputStream in) {

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(backupFile);
            StorageHelper.copyFile(in, out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {
            }
        }
        return backupFile;
    }


    /**
     * The content resolver answers first; when it has no type the extension in the uri string
     * decides, and either step may still give null.
     */
    public static String getMimeType(Context context, Uri uri) {
        String mimeType = context.getContentResolver().getType(uri);
        if (mimeType == null) {
            mimeType = StorageHelper.getMimeType(uri.toString());
        }
        return mimeType;
    }


    public static String getMimeType(String url) {
        String mimeType = null;
        // An extension the map does not know leads to a null result.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return mimeType;
    }

    public static String getMimeTypeInternal(Context context, Uri uri) {
        String mimeType = StorageHelper.getMimeType(context, uri);
        return StorageHelper.getMimeTypeInternal(context, mimeType);
    }

    public static String getMimeTypeInternal(Context context, String mimeType) {
        // A type that cannot be resolved counts as any other file.
        if (mimeType == null) return "file/*";
        if (mimeType != null) {
            if (mimeType.contains("image/")) {
                mimeType = "image/jpeg";
            } else if (mimeType.contains("audio/")) {
                mimeType = "audio/amr";
            } else if (mimeType.contains("video/")) {
                mimeType = "video/mp4";
            } else {
                // All other extensions
                mimeType = "file/*";
            }
        }
        return mimeType;
    }

    /**
     * Makes a private copy of an existing attachment and returns a new Attachment for it, keeping
     * its name, MIME type, size and length; null input or a target file that cannot be set up
     * gives null.
     */
    public static Attachment createAttachmentFromAttachment(Context context, Attachment a) {
        if(a==null)return null;
        Uri attachmentUri = a.getUri();
        String fileName = a.getName();
        String extension = FileHelper.getFileExtension(fileName).toLowerCase(Locale.getDefault());
        File pFile = null;
        // Content uris are copied through the resolver; any other uri only gets a new target name
        // here, filled by the path copy below.
        if (attachmentUri.toString().startsWith("content://")) {
            //converting content uri to private
            pFile = StorageHelper.createExternalStoragePrivateFile(context, attachmentUri, extension);
        } else {
            pFile = StorageHelper.createNewAttachmentFile(context, extension);
        }
        if (pFile == null) return null;
        //copying file to private
        try {
            // Copies from the uri's path into pFile; an IOException here is ignored and the
            // attachment is still returned.
            FileUtils.copyFile(new File(attachmentUri.getPath()),pFile);
        } catch (IOException ignored) {
        }

        // The copy's id is its file's millisecond, so copies made in a row differ.
        Attachment attachment = new Attachment(lastAttachmentTime, Uri.fromFile(pFile), fileName, 0, 0,
                a.getMime_type());
        attachment.setSize(a.getSize());
        attachment.setLength(a.getLength());

        return attachment;
    }


    /**
     * Builds an attachment from an outside uri by copying its content into a private file, then
     * setting type, name and byte size; returns null when the copy fails. A positive length goes
     * to the constructor, and setLength below then stores the duration measured from the copy.
     */
    public static Attachment createAttachmentFromUri(Context context, Uri attachmentUri, long length) {
        Attachment attachment = null;
        String fileName = FileHelper.getNameFromUri(context, attachmentUri);
        String extension = FileHelper.getFileExtension(FileHelper.getNameFromUri(context, attachmentUri)).toLowerCase(Locale.getDefault());
        File pFile = createExternalStoragePrivateFile(context, attachmentUri, extension);
        if (pFile != null) {
            if (length > 0) {
                attachment = new Attachment(Uri.fromFile(pFile), getMimeTypeInternal(context, attachmentUri), length);
            } else {
                attachment = new Attachment(Uri.fromFile(pFile), getMimeTypeInternal(context, attachmentUri));
            }
            attachment.setName(fileName);
            attachment.setSize(pFile.length());
            attachment.setLength(getVoiceDurationFromAttachment(attachment));

        }
        return attachment;
    }

    /**
     * Duration comes from a MediaPlayer for audio/amr and from MediaHelper for video/mp4; any
     * other type, or an IOException, gives 0. The player is released in the finally block even
     * when prepare throws.
     */
    public static long getVoiceDurationFromAttachment(Attachment attachment) {
        long duration = 0;
        try {
            if ("audio/amr".equalsIgnoreCase(attachment.getMime_type())) {
                MediaPlayer mp = new MediaPlayer();
                try {
                    mp.setDataSource(NoteApplication.getAppContext(), attachment.getUri());
                    mp.prepare();
                    duration = mp.getDuration();
                    mp.stop();
                    mp.reset();
                } finally {
                    mp.release();
                }
            } else if ("video/mp4".equalsIgnoreCase(attachment.getMime_type())) {
                duration = MediaHelper.getLocalVideoDuration(attachment.getUri());
            }
        } catch (IOException ignored1) {}
        return duration;
    }
}
