/*
 * Loads a bitmap from a local file path and hands it to a Callback once the task finishes. If the
 * file is missing or cannot be decoded, the image is downloaded from a URL first. Decoded bitmaps
 * are kept in a static synchronized map of soft references keyed by file path, so repeat loads
 * skip the disk until memory pressure clears them. A task's parameters are ordered path first,
 * then URL. Downloads go through a temporary file that is renamed only after the stream ends.
 */
package net.fenvaro.android.xmlparser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class AsyncImageLoader
{
    /**
     * This passes cachePath as param[0] and url as param[1], and doInBackground relies on that
     * order. Each call builds its own cached thread pool for its single task.
     */
    public static void loadImage(final String url, final String cachePath, final Callback action)
    {
        new ImageLoaderAsyncTask(action).executeOnExecutor(Executors.newCachedThreadPool(),
                cachePath, url);
    }

    public static class ImageLoaderAsyncTask extends AsyncTask<String, Integer, Bitmap>
    {
        public Callback callback;

        public ImageLoaderAsyncTask(Callback callBack)
        {
            this.callback = callBack;
        }

        @Override
        public Bitmap doInBackground(String... param)
        {
            Bitmap bitmap;

            // A soft reference whose bitmap has been cleared is removed, so the lookup falls
            // through to the disk below.
            if (mCache.containsKey(param[0]))
            {
                SoftReference<Bitmap> reference = mCache.get(param[0]);
                bitmap = null;
                if (reference != null)
                    bitmap = reference.get();

                if(bitmap!=null)
                    return bitmap;
                else
                    mCache.remove(param[0]);
            }

            // If the file is absent or undecodable, the image is downloaded and decoding is tried
            // once more. A failed download leaves bitmap null.
            bitmap = getBitmap(param[0]);
            if (bitmap == null)
            {
                downloadFile(param[1], param[0]);
                bitmap = getBitmap(param[0]);
            }

            // Even a null result is stored. The next lookup finds the reference empty, removes it
            // and tries the disk again.
            mCache.put(param[0], new SoftReference<>(bitmap));

            return bitmap;
        }

        @Override
        public void onPostExecute(Bitmap result)
        {
            // The callback receives the bitmap, which is null when every step failed, at most
            // once. It is then dropped so the task no longer references it.
            if (this.callback != null)
            {
                this.callback.onImageLoaded(result);
                this.callback = null;
            }

        }

        /**
         * Copies the URL's content into outputPath + ".tmp" in 1 KB chunks and renames it to
         * outputPath only after the stream ends, so getBitmap never reads a half-written file.
         * Failures are printed, and any partial ".tmp" file stays in place.
         */
        public final void downloadFile(String url, String outputPath)
        {
            File file = new File(outputPath );
            try
            {
                URLConnection connection = new URL(url).openConnection();

                try (InputStream input = connection.getInputStream();
                     OutputStream output = new FileOutputStream(outputPath + ".tmp"))
                {
                    int read;
                    byte[] data = new byte[1024];
                    while ((read = input.read(data)) != -1)
                        output.write(data, 0, read);
                }

                new File(outputPath + ".tmp").renameTo(file);

            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        /**
         * Returns null when the file is absent, when BitmapFactory cannot decode it, or when
         * decoding runs out of memory.
         */
        public final Bitmap getBitmap(String path)
        {
            Bitmap bitmap = null;
            File f = new File(path);
            if(f.exists())
            {
                try
                {
                    bitmap = BitmapFactory.decodeFile(path, new BitmapFactory.Options());

                } catch (OutOfMemoryError e)
                {
                    // Image too large to decode; treated as missing
                }
            }

            return bitmap;
        }
    }

    /**
     * Shared by all tasks. synchronizedMap serialises the individual get, put and remove calls
     * coming from concurrent worker threads.
     */
    public static Map<String, SoftReference<Bitmap>> mCache = Collections.synchronizedMap(new HashMap<>());

    public interface Callback
    {
        void onImageLoaded(Bitmap bitmap);
    }

}
