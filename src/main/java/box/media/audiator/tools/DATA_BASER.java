/*
 * Wraps the app's SQLite database "audiator.db", which holds one table of tracks with their old
 * and new paths, tags, boost settings, state and order. Read and write handles are kept in static
 * fields opened by DATA_BASER_INI. Each data method reopens them first if they are null, which is
 * their state after exit. Rows with state above 0 are returned as undone, and rows with state 0 or
 * below as done. Every data method catches its own exceptions, logs them and falls back to a
 * default result instead of throwing.
 */
package box.media.audiator.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import box.media.audiator.beans.Musica;

public final class DATA_BASER extends SQLiteOpenHelper {

    public ContentValues _map;
    public static final String DATABASE_NAME = "audiator.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on databases created with an older
     * version.
     */
    private static final int DATABASE_VERSION = 1;
    public static final String DATABASE_TABLE_AUDIATOR = "audiator";


    /**
     * Run by onCreate when the database file is first created; IF NOT EXISTS makes running it a
     * second time do nothing. update_musica and new_musica fill these columns from the fields of
     * Musica.
     */
    public final String TABLE_BOOST =
            "CREATE TABLE IF NOT EXISTS  " +
                    DATABASE_TABLE_AUDIATOR + "(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "pathOld TEXT" + "," +
                    "pathNew TEXT" + "," +
                    "artist TEXT" + "," +
                    "composer TEXT" + "," +
                    "album TEXT" + "," +
                    "albumId INTEGER" + "," +
                    "duration TEXT" + "," +
                    "boost TEXT" + "," +
                    "opt TEXT" + "," +
                    "state INTEGER" + "," +
                    "conf_vol INTEGER" + "," +
                    "conf_ext INTEGER" + "," +
                    "conf_opt INTEGER" + ","+
                    " ordre INTEGER)";


    /**
     * Shared by all instances: DATA_BASER_INI fills both handles and exit clears both.
     */
    public static SQLiteDatabase db_w;
    public static SQLiteDatabase db_r;

    public DATA_BASER(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * An open failure is logged and leaves the fields as they were, so each later call retries
     * through its null check.
     */
    public void DATA_BASER_INI(){
        try{
            Log.e("SQLIT INI", "0");
            db_w = getWritableDatabase();
            db_r = getReadableDatabase();
        }catch (Exception ignored){
            Log.e("SQLITE", "Not Exist");
        }
    }

    public void am_ini() {

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.e("SQL", TABLE_BOOST);
        db.execSQL(TABLE_BOOST);


    }



    /**
     * Inserts raw values into whichever table tab names. A failure is logged and nothing is
     * reported to the caller.
     */
    public void pr_import(String tab, ContentValues contentValues) {

        try {

            if (db_w == null) {
                DATA_BASER_INI();
            }

            db_w.insert(tab, null, contentValues);
        }
        catch (Exception E){
            Log.e("DATABASER", "DATABASER 83");
        }
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {



    }


    /**
     * A null where clause deletes every row of tab.
     */
    public void resetTables(String tab){
        try {

            if (db_w == null) {
                DATA_BASER_INI();
            }
            db_w.delete(tab, null, null);}
        catch (Exception E){
            Log.e("DATABASER", "DATABASER 83");
        }
    }


    public void exit() {
        try {
            if (db_w == null) {
                DATA_BASER_INI();
            }

            // Both handles are cleared after closing, so the next call through the null checks
            // reopens the database.
            db_w.close();
            db_w = null;
            db_r = null;
        }
        catch (Exception E){
            Log.e("DATABASER", "DATABASER 83");
        }



    }

    /**
     * Counts by fetching every row and reading the cursor's count. A failure returns 0, the same
     * as an empty table.
     */
    public int getRowCount(String tab) {

        int res = 0;
        try {
            if (db_r == null) {
                DATA_BASER_INI();
            }

            String countQuery = "SELECT  * FROM " + tab;
            Cursor cursor = db_r.rawQuery(countQuery, null);
            int rowCount = cursor.getCount();
            cursor.close();
            res = rowCount;

        }
        catch (Exception E){
            Log.e("DATABASER", "DATABASER 83");
        }



        return res;
    }




    /**
     * Writes every column except pathOld and _id back to the row whose _id equals m._id. It
     * returns the number of rows changed: 1 when the row exists, and 0 when none matched or an
     * exception was thrown.
     */
    public int update_musica(Musica m) {

        int res = 0;
        try {


            if (db_w == null) {
                DATA_BASER_INI();
            }

            ContentValues cv = new ContentValues();
            cv.put("state", m.state);
            cv.put("duration", m.durationMS);
            cv.put("artist", m.artist);
            cv.put("composer", m.composer);
            cv.put("album", m.album);
            cv.put("albumId", m.albumId);
            cv.put("pathNew", m.pathNew);
            cv.put("boost", m.boost);
            cv.put("opt", m.opt);
            cv.put("ordre", m.ordre);

            cv.put("conf_vol", m.conf.vol);
            cv.put("conf_ext", m.conf.ext);
            cv.put("conf_opt", m.conf.opt);

            res = db_w.update(DATABASE_TABLE_AUDIATOR, cv, BaseColumns._ID + " =" + m._id, null);

        } catch (Exception E) {
            Log.e("DATABASER", "DATABASER 83");
        }
        return res;
    }



    public void delete_musica(Musica m) {
        try {

            if (db_w == null) {
                DATA_BASER_INI();
            }



            // Removes the row with that _id; when no row matches, nothing changes.
            db_w.delete(DATABASE_TABLE_AUDIATOR, BaseColumns._ID + " =" + m._id, null);

        } catch (Exception E) {
            Log.e("DATABASER", "DATABASER 83");
        }
    }





    /**
     * Returns the new row id, -1 if SQLite rejects the row, or 0 if an exception is thrown first.
     * _id is not set here, so the table assigns it. boost, opt and duration are stored as their
     * String.valueOf text.
     */
    public long new_musica(Musica m) {
        long res = 0;
        try {
            if (db_w == null) {
                DATA_BASER_INI();
            }

            ContentValues cv = new ContentValues();
            cv.put("artist", m.artist);
            cv.put("composer", m.composer);
            cv.put("pathOld", m.pathOld);
            cv.put("pathNew", m.pathNew);
            cv.put("album", m.album);
            cv.put("albumId", m.albumId);
            cv.put("state", m.state);
            cv.put("ordre", m.ordre);
            cv.put("conf_vol", m.conf.vol);
            cv.put("conf_ext", m.conf.ext);
            cv.put("conf_opt", m.conf.opt);


            cv.put("boost", String.valueOf(m.boost));
            cv.put("opt", String.valueOf(m.opt));
            cv.put("duration", String.valueOf(m.durationMS));

            res = db_w.insert(DATABASE_TABLE_AUDIATOR, "NULL", cv);

        } catch (Exception E) {
            Log.e("DATABASER", "DATABASER 83");
        }
        return res;
    }



    /**
     * Returns undone rows with the lowest ordre first. The cursor comes back already on its first
     * row, is empty rather than null when nothing matches, and is null if the query threw. The
     * caller owns it and must close it.
     */
    public Cursor getAllUnDone() throws SQLException {

        Cursor mCursor = null;
        try {
            if (db_r == null) {
                DATA_BASER_INI();
            }

            String query = "SELECT * from " + DATABASE_TABLE_AUDIATOR + "  WHERE state > 0 ORDER BY ordre ASC";
            try {
                mCursor = db_r.rawQuery(query, null);
                int count = mCursor.getCount();
                Log.e("NEW CURSOR DATABASE SIZE UnDone", ">> " + String.valueOf(count));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mCursor != null) {
                mCursor.moveToFirst();
            }
        } catch (Exception E) {
            Log.e("DATABASER", "DATABASER 83");
        }
        return mCursor;

    }


    /**
     * Returns the undone row inserted last, found by the highest _id. Positioning and null
     * handling are the same as in getAllUnDone.
     */
    public Cursor getLastUnDone() throws SQLException {

        Cursor mCursor = null;
        try {
            if (db_r == null) {
                DATA_BASER_INI();
            }

            String query = "SELECT * FROM audiator WHERE state > 0 ORDER BY _id DESC LIMIT 1";
            try {
                mCursor = db_r.rawQuery(query, null);
                int count = mCursor.getCount();
                Log.e("NEW CURSOR DATABASE SIZE UnDone", ">> " + String.valueOf(count));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mCursor != null) {
                mCursor.moveToFirst();
            }
        } catch (Exception E) {
            Log.e("DATABASER", "DATABASER 83");
        }
        return mCursor;

    }

    /**
     * Returns done rows with the highest ordre first, the reverse of getAllUnDone's order.
     */
    public Cursor getAllDone() throws SQLException {

        Cursor mCursor = null;
        try {
            if (db_r == null) {
                DATA_BASER_INI();
            }

            String query = "SELECT * from " + DATABASE_TABLE_AUDIATOR + " WHERE state <= 0 ORDER BY ordre DESC";
            try {
                mCursor = db_r.rawQuery(query, null);
                int count = mCursor.getCount();
                Log.e("NEW CURSOR DATABASE SIZE Done", ">> " + String.valueOf(count));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mCursor != null) {
                mCursor.moveToFirst();
            }
        } catch (Exception E) {
            Log.e("DATABASER", "DATABASER 83");
        }
        return mCursor;
    }
}
