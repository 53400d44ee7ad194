/*
 * Static helpers that turn attachment and color-theme data into images: a preview URI chosen from
 * a MIME type, an image's pixel size read without decoding its pixels, a square video frame, and a
 * background bitmap loaded from the color item source folder that ColorHelper fills. The methods
 * share no state and can be called in any order.
 */
package com.brilarix.notes.notebook.utils;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;

import com.brilarix.notes.notebook.NoteApplication;
import com.brilarix.notes.notebook.R;
import com.brilarix.notes.notebook.models.databean.ColorItemSource;

import java.io.File;

public class BitmapHelper {

    /**
     * Splits the MIME type at the slash, so text/x-vcard gives type text and subtype x-vcard.
     * Image and video keep the given uri. Audio and every other type get an android.resource URI
     * pointing at a packaged drawable instead.
     */
    public static Uri getThumbnailUri(String mimeType, Uri uri) {
        if (TextUtils.isEmpty(mimeType) || null == uri) {
            return null;
        }

        if (TextUtils.isEmpty(mimeType)) {
            uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                    + "://"
                    + NoteApplication.getAppContext().getPackageName()
                    + "/"
                    + R.drawable.ic_other);
        } else {
            String type = mimeType.split("/")[0];
            String subType = mimeType.split("/")[1];
            int icon = R.drawable.ic_other;
            switch (type) {
                case "image":
                    break;
                case "audio":
                    icon = R.drawable.ic_audio;
                    uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                            + "://"
                            + NoteApplication.getAppContext().getPackageName()
                            + "/"
                            + icon);
                    break;
                case "video":
                    break;
                default:
                    // Contact cards get their own icon; any other unrecognised type falls back to
                    // ic_other.
                    icon = "x-vcard".equals(subType) ? R.drawable.ic_contact : icon;
                    uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                            + "://"
                            + NoteApplication.getAppContext().getPackageName()
                            + "/"
                            + icon);
                    break;
            }
        }
        return uri;
    }

    public static Pair<Integer, Integer> getBitmapSize(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read, so no pixel memory is allocated; on a decode error the reported
        // width and height are -1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return Pair.create(options.outWidth, options.outHeight);
    }

    public static Bitmap getVideoScaledBitmap(String path, int len) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
        // extractThumbnail center-crops the full-screen frame to a len by len square.
        return ThumbnailUtils.extractThumbnail(bitmap, len, len);
    }

    public static Bitmap getColorBg(ColorItemSource colorItemSource, boolean isNote) {
        if (null == colorItemSource) {
            return null;
        }
        // Resolves to item_source/<itemId>/<note or list background file>, the same path
        // parseXmlGradientFile reads as XML.
        String itemBg = colorItemSource.getItemId() +
                File.separator +
                (isNote ? colorItemSource.getItemNoteBg() : colorItemSource.getItemListBg());
        File file = new File(ColorHelper.PRIVATE_COLOR_ITEM_SOURCE_FILE_PATH, itemBg);

        return BitmapFactory.decodeFile(file.getPath());
    }
}
