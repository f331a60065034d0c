/*
 * Host stand-in for the phone's media store (the "media" content provider, a system part): a row per inserted item
 * (display name, relative path, MIME type, pending flag), whose file lies in the shared storage under
 * <relative path>/<display name>. Enough for an app to save a picture or a video to the gallery and for a user to
 * find it there.
 */
package standin.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps inserted items as in-memory rows, each id one more than its list index, and serves insert,
 * update, delete, query and file opening from that list; a row's file path is built from external
 * storage, relative path and display name unless given.
 */
public class HostMediaStore extends ContentProvider {
    private static final String[] COLUMNS = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.IS_PENDING,
            MediaStore.MediaColumns.DATA};
    private final List<ContentValues> rows = new ArrayList<>();

    /** Puts the media store in place of the system's. */
    public static void install() {
        Robolectric.setupContentProvider(HostMediaStore.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri collection, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put(MediaStore.MediaColumns._ID, rows.size() + 1);
        if (!row.containsKey(MediaStore.MediaColumns.DATA)) {
            File dir = new File(Environment.getExternalStorageDirectory(), String.valueOf(row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH)));
            row.put(MediaStore.MediaColumns.DATA, new File(dir, row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)).getPath());
        }
        rows.add(row);
        return ContentUris.withAppendedId(collection, rows.size());
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues row = row(uri);
        if (row == null) {
            return 0;
        }
        row.putAll(values);
        return 1;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        ContentValues row = row(uri);
        if (row == null) {
            return 0;
        }
        rows.set(rows.indexOf(row), null);
        new File(row.getAsString(MediaStore.MediaColumns.DATA)).delete();
        return 1;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Every live row comes back with all columns, whatever the URI, projection, selection or
        // sort order, unlike the system media store, which filters and orders by them.
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        for (ContentValues row : rows) {
            if (row != null) {
                Object[] values = new Object[COLUMNS.length];
                for (int i = 0; i < COLUMNS.length; i++) {
                    values[i] = row.get(COLUMNS[i]);
                }
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        ContentValues row = row(uri);
        return row == null ? null : row.getAsString(MediaStore.MediaColumns.MIME_TYPE);
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ContentValues row = row(uri);
        if (row == null) {
            throw new FileNotFoundException(uri.toString());
        }
        File file = new File(row.getAsString(MediaStore.MediaColumns.DATA));
        file.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    private ContentValues row(Uri uri) {
        int index = (int) ContentUris.parseId(uri) - 1;
        return index >= 0 && index < rows.size() ? rows.get(index) : null;
    }
}
