/*
 * Keeps the watch history in a single SQLite table through the nested myDbHelper. Each public
 * method asks the helper for a writable database, which creates the table on first use and
 * re-checks it on every open. A caller typically uses findData to see whether a video ID already
 * has rows, then calls updateData to refresh the date of a known row or insertData to add a new
 * one. getData returns every row as delimited text, and clearData empties the table.
 */
package com.pritaza.floattube.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import com.pritaza.floattube.Model.VideoInfo;

public class DataHelper {
    myDbHelper myHelper;

    public DataHelper(Context context) {
        myHelper = new myDbHelper(context);
    }

    /**
     * Writes title, video ID and date, leaving _id to AUTOINCREMENT. Returns the new row id, or -1
     * if SQLiteDatabase.insert fails.
     */
    public long insertData(VideoInfo videoInfo) {
        SQLiteDatabase dbb = myHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(myDbHelper.TITLE, videoInfo.getVideoTitle());
        contentValues.put(myDbHelper.VIDEO_ID, videoInfo.getVideoID());
        contentValues.put(myDbHelper.DATE_OPENED, videoInfo.getDateOpened());
        long id = dbb.insert(myDbHelper.TABLE_NAME, null, contentValues);
        return id;
    }

    /**
     * Changes only dateOpened, on the row whose _id equals getUID(). An entry still holding the
     * default id of 0 matches no row, because AUTOINCREMENT starts at 1.
     */
    public void updateData(VideoInfo videoInfo) {
        SQLiteDatabase dbb = myHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(myDbHelper.DATE_OPENED, videoInfo.getDateOpened());
        dbb.update(myDbHelper.TABLE_NAME, contentValues, myDbHelper.UID + "=" + videoInfo.getUID(),null);
    }

    /**
     * Concatenates the _id of every row with this video ID and no separator. One match with id 7
     * returns "7", and no match returns an empty string.
     */
    public String findData(String videoID) {
        SQLiteDatabase dbb = myHelper.getWritableDatabase();

        Cursor c = dbb.rawQuery("SELECT _id FROM History WHERE video_id = ?", new String[]{String.valueOf(videoID)});
        StringBuffer buffer = new StringBuffer();
        while (c.moveToNext()){
            int cid = c.getInt(c.getColumnIndex(myDbHelper.UID));
            buffer.append(cid);
        }
        c.close();
        return buffer.toString();

    }

    /**
     * Returns one line per row as "id;title;videoID;date" ending in a newline, or an empty string
     * when the table is empty.
     */
    public String getData() {

        SQLiteDatabase dbb = myHelper.getWritableDatabase();
        String[] columns = {myDbHelper.UID, myDbHelper.TITLE,myDbHelper.VIDEO_ID, myDbHelper.DATE_OPENED};
        // Rows are sorted ascending by the dateOpened text, which compares the stored strings
        // rather than parsed times.
        Cursor c = dbb.query(myDbHelper.TABLE_NAME, columns, null, null, null, null, myDbHelper.DATE_OPENED);
        StringBuffer buffer = new StringBuffer();
        while (c.moveToNext()) {
            int cid = c.getInt(c.getColumnIndex(myDbHelper.UID));
            String title = c.getString(c.getColumnIndex(myDbHelper.TITLE));
            String videoID = c.getString(c.getColumnIndex(myDbHelper.VIDEO_ID));
            String dateOpened = c.getString(c.getColumnIndex(myDbHelper.DATE_OPENED));
            buffer.append(cid + ";" + title + ";" + videoID +";"  + dateOpened + "\n");
        }
        c.close();
        return buffer.toString();
    }



    /**
     * Deletes every row. Any error is printed and swallowed. SQLite's AUTOINCREMENT counter is
     * kept, so later inserts continue from the highest id ever used.
     */
    public void clearData() {
        SQLiteDatabase dbb = myHelper.getWritableDatabase();
        try {
            String delete = "DELETE FROM History";

            dbb.execSQL(delete);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Owns the database name, version and schema. onCreate and onOpen both run the IF NOT EXISTS
     * create statement.
     */
    static class myDbHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "FloatTubeHistory";
        private static final int DATABASE_Version = 1;

        private static final String TABLE_NAME = "History";
        private static final String UID = "_id";
        private static final String TITLE = "title";
        private static final String VIDEO_ID = "video_id";
        private static final String DATE_OPENED = "dateOpened";

        private static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME +
                " (" + UID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + TITLE + " VARCHAR(255) ," + VIDEO_ID + " VARCHAR(255) ,"
                + DATE_OPENED + " VARCHAR(225));";
        private static final String CREATE_TABLE_IF = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
                " (" + UID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + TITLE + " VARCHAR(255) ," + VIDEO_ID + " VARCHAR(255) ,"
                + DATE_OPENED + " VARCHAR(225));";

        private static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
        private Context context;

        public myDbHelper(Context context) {
            // Version 1. Raising DATABASE_Version makes the framework call onUpgrade on existing
            // installs.
            super(context, DATABASE_NAME, null, DATABASE_Version);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {

                // IF NOT EXISTS makes a repeated run on a database that already has the table do
                // nothing.
                db.execSQL(CREATE_TABLE_IF);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "" + e, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            try {

                db.execSQL(CREATE_TABLE_IF);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }


        /**
         * Drops the table and recreates it empty, so every history row is lost on a version
         * change.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                Toast.makeText(context, "OnUpgrade", Toast.LENGTH_LONG).show();
                db.execSQL(DROP_TABLE);
                onCreate(db);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "" + e, Toast.LENGTH_LONG).show();
            }
        }
    }
}
