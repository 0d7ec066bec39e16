package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Stand-in for the device's media store (authority "media"), which the host provides on a phone:
 * an in-memory SQLite table per media kind (content://media/<volume>/<kind>/media[/<id>]) over the
 * columns the app reads and writes. It holds only the rows put into it, as a media scanner would.
 * Registered by the start and the tests with Robolectric.setupContentProvider(MediaStoreStub.class, "media").
 */
public class MediaStoreStub extends ContentProvider {

    private static final String COLUMNS = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
            + " artist TEXT, album TEXT, album_id INTEGER, composer TEXT, duration INTEGER, mime_type TEXT,"
            + " is_music INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0, is_ringtone INTEGER DEFAULT 0,"
            + " is_notification INTEGER DEFAULT 0)";
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio " + COLUMNS);
        db.execSQL("CREATE TABLE video " + COLUMNS);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String where = uri.getPathSegments().size() > 3 ? "_id = " + ContentUris.parseId(uri) : null;
        if (selection != null) {
            // A null argument compares as SQL NULL, null-safely ("!=" becomes "IS NOT"), since
            // SQLite binds no null string.
            StringBuilder sql = new StringBuilder();
            String[] parts = selection.replace("!=", " IS NOT ").split("\\?", -1);
            ArrayList<String> args = new ArrayList<String>();
            for (int i = 0; i < parts.length; i++) {
                sql.append(parts[i]);
                if (i == parts.length - 1) break;
                if (selectionArgs[i] == null) {
                    sql.append("NULL");
                } else {
                    sql.append('?');
                    args.add(selectionArgs[i]);
                }
            }
            selectionArgs = args.toArray(new String[0]);
            where = where == null ? sql.toString() : where + " AND (" + sql + ")";
        }
        return db.query(uri.getPathSegments().get(1), projection, where, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(1), null, values));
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
}
