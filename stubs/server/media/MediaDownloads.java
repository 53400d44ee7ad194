/*
 * Test-side stand-in for the system's media provider (authority "media"), for the part the app
 * uses: MediaStore.Downloads. An insert keeps the file it is given where the system keeps it,
 * <external storage>/<RELATIVE_PATH>/<DISPLAY_NAME>; the entry's uri opens that file for writing and
 * reading (through the resolver's stream suppliers: Robolectric's file descriptors can't be closed
 * on Java 17 without opening java.io) and a query gives its display name, as the system picker's
 * result does. Runs and tests register it with
 * Robolectric.setupContentProvider(MediaDownloads.class, MediaStore.AUTHORITY).
 */
package media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;

public class MediaDownloads extends ContentProvider {
    private final List<File> files = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The public directories' root ("" names none of them): Robolectric keeps them apart from
        // getExternalStorageDirectory.
        File file = new File(Environment.getExternalStoragePublicDirectory(""), values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH)
                + File.separator + values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        file.getParentFile().mkdirs();
        files.add(file);
        Uri entry = ContentUris.withAppendedId(uri, files.size());
        ShadowContentResolver resolver = Shadows.shadowOf(getContext().getContentResolver());
        resolver.registerOutputStreamSupplier(entry, () -> open(() -> new FileOutputStream(file)));
        resolver.registerInputStreamSupplier(entry, () -> open(() -> new FileInputStream(file)));
        return entry;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only DISPLAY_NAME returns, for any projection or selection; the system provider honours
        // both.
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DISPLAY_NAME});
        cursor.addRow(new Object[]{file(uri).getName()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // null here; the system provider reports the entry's MIME type.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes nothing and counts 0 rows; the system provider applies updates such as
        // IS_PENDING.
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes nothing here, unlike the system provider.
        return 0;
    }

    private File file(Uri uri) {
        return files.get((int) ContentUris.parseId(uri) - 1);
    }

    private static <T> T open(Callable<T> stream) {
        try {
            return stream.call();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
