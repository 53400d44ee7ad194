/*
 * Downloads a URL with a GET request into a file. The whole response body is held in memory before
 * the destination is opened. Returns true only when the body was written; an empty path, a null
 * destination or any error gives false.
 */
package com.brilarix.notes.notebook.utils;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SimpleDownloadHelper {

    public static boolean downloadToFilePath(String path, File dest) {
        if (!TextUtils.isEmpty(path) && dest != null) {
            FileOutputStream fos = null;
            HttpURLConnection conn = null;
            InputStream inStream = null;

            boolean success;
            try {
                URL url = new URL(path);
                conn = (HttpURLConnection)url.openConnection();
                // Reads time out after 15 seconds and connecting after 5.
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(5000);
                conn.setRequestMethod("GET");
                inStream = conn.getInputStream();
                // The destination is opened only after the full body has arrived, so a failed
                // download never opens it.
                byte[] data = readInputStream(inStream);
                // Creates missing parent folders; returns false if they cannot be made.
                if (dest.getParentFile().exists() || dest.getParentFile().mkdirs()) {
                    fos = new FileOutputStream(dest);
                    fos.write(data);
                    inStream.close();
                    return true;
                }

                return false;
            } catch (Throwable e) {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException closeError) {
                    }
                }

                success = false;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                    }
                }
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException e) {
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }

            }

            return success;
        } else {
            return false;
        }
    }

    /**
     * Reads to the end of the stream without closing it; the caller owns the input stream. Closing
     * a ByteArrayOutputStream has no effect, so toByteArray still works afterwards.
     */
    public static byte[] readInputStream(InputStream inputStream) throws IOException {
        byte[] buffer = new byte[1004];
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        int len;
        while((len = inputStream.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }

        bos.close();
        return bos.toByteArray();
    }
}
