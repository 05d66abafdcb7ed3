package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.zalrelor.uac.android.api.provider.QikuSystemProvider;

import org.robolectric.Robolectric;

/**
 * A plain stand-in, for local runs and tests under Robolectric, of the phone's system account: the
 * provider of the phone's own account app (a part of the device, like SSOService), which keeps the
 * account the user signed in with on the phone. QikuSystemProvider reads it with query and writes
 * it with insert at content://com.qiku.uac.android.systemaccount; this holds that one row in
 * memory, none at first, and each insert replaces it.
 */
public class SystemAccountProvider extends ContentProvider {

    public static final String AUTHORITY = "com.qiku.uac.android.systemaccount";

    /** the columns QikuSystemProvider.getRTKT reads */
    private static final String[] COLUMNS = {QikuSystemProvider.COLUMN_USER,
            QikuSystemProvider.COLUMN_PWD, QikuSystemProvider.COLUMN_UID,
            QikuSystemProvider.COLUMN_RTKT, QikuSystemProvider.COLUMN_LOGINSOURCE,
            QikuSystemProvider.COLUMN_INPUTACCOUNT, QikuSystemProvider.COLUMN_360Q,
            QikuSystemProvider.COLUMN_360T, QikuSystemProvider.COLUMN_360QID};

    private ContentValues account = null;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        if (null != account) {
            Object[] row = new Object[COLUMNS.length];
            for (int i = 0; i < COLUMNS.length; i++) {
                row[i] = account.getAsString(COLUMNS[i]);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        account = new ContentValues(values);
        return uri;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /** Installs the stand-in under its authority, with no account stored. */
    public static void install() {
        Robolectric.setupContentProvider(SystemAccountProvider.class, AUTHORITY);
    }
}
