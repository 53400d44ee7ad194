/*
 * Serves gift icons from an on-disk folder that holds one file per package, and downloads a
 * missing icon through AsyncImageLoader to that same path, so the next call finds it on disk.
 */
package net.fenvaro.android.xmlparser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Loads a gift's icon, kept as a file named after the gift's package in a given folder.
 */
public class AsyncGiftImageLoader {

    /**
     * Returns the icon at once when its file is there. Otherwise returns null, downloads it through
     * AsyncImageLoader and hands it to callback on the main thread (null when the download fails).
     */
    public Bitmap loadImage(String dir, GiftEntity entity, ImageCallback callback) {
        // The folder must exist before the download can write into it, and the result is ignored
        // because mkdirs also returns false for a folder that already exists.
        new File(dir).mkdirs();
        String path = new File(dir, entity.getPackageName()).getPath();
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // decodeFile gives null both for a missing file and for one it cannot decode, so either
        // case starts a new download. When there is no icon URL, null is returned and callback is
        // never called.
        if (bitmap == null && entity.getIconUrl() != null) {
            AsyncImageLoader.loadImage(entity.getIconUrl(), path,
                    image -> callback.imageLoaded(entity.getPackageName(), image));
        }
        return bitmap;
    }

    public interface ImageCallback {
        void imageLoaded(String packageName, Bitmap bitmap);
    }
}
