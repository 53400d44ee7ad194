/*
 * Turns files and attachment paths into content URIs through the AndroidX FileProvider, using the
 * app's package name as the provider authority.
 */
package com.brilarix.notes.notebook.utils;

import android.net.Uri;

import androidx.core.content.FileProvider;

import com.brilarix.notes.notebook.NoteApplication;
import com.brilarix.notes.notebook.models.databean.Attachment;

import java.io.File;

public class FileProviderHelper {
    public static Uri getUriForFile(File file){
        if (file == null) return null;
        return FileProvider.getUriForFile(NoteApplication.getAppContext(), NoteApplication.getAppContext().getPackageName(), file);
    }

    public static Uri getShareableUri(Attachment attachment){//获取附件可分享路径
        if (attachment == null || attachment.getUri() == null) return null;
        File file = new File(attachment.getUri().getPath());
        // When the URI path is not an existing file, a /external_files/ or /root_path/ prefix is
        // rewritten to /storage/emulated/0/ and the file is looked up again, e.g.
        // /root_path/Download/a.jpg becomes /storage/emulated/0/Download/a.jpg.
        if(!file.isFile()){
            String path = file.toString();
            if (path.startsWith("/external_files/")) {
                path = path.replace("/external_files/", "/storage/emulated/0/");
            } else if(path.startsWith("/root_path/")){
                path = path.replace("/root_path/","/storage/emulated/0/");
            }
            file = new File(path);
        }
        // Returns null when neither path exists.
        if (file.exists()) {
            return getUriForFile(file);
        }
        return null;
    }
}
