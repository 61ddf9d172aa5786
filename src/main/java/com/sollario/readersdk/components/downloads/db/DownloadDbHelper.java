package com.sollario.readersdk.components.downloads.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps one row per DownloadManager download (table "entry", keyed by the download id), so the
 * reader can find its downloads again after a restart.
 */
public class DownloadDbHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "downloads.db";
    public static final int DATABASE_VERSION = 1;

    public static final String TABLE_ENTRY = "entry";
    /**
     * _id takes the DownloadManager id as given. As INTEGER PRIMARY KEY it is also the table's
     * rowid.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_URI = "uri";
    public static final String COLUMN_FILENAME = "fileName";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_DOWNLOADTYPE = "downloadtype";

    private static final String CREATE_ENTRY = "CREATE TABLE " + TABLE_ENTRY + " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY, "
            + COLUMN_URI + " TEXT, "
            + COLUMN_FILENAME + " TEXT, "
            + COLUMN_DESCRIPTION + " TEXT, "
            + COLUMN_STATUS + " INTEGER, "
            + COLUMN_DOWNLOADTYPE + " TEXT)";

    public DownloadDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_ENTRY);
    }

    /**
     * Any upgrade drops the table, so raising DATABASE_VERSION loses every stored download row.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ENTRY);
        onCreate(db);
    }

    /**
     * Inserts the download's row, or replaces it when the id is already stored.
     */
    public void savedDownloadEntry(long id, String uri, String fileName, String description, int status, String downloadType) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, id);
        values.put(COLUMN_URI, uri);
        values.put(COLUMN_FILENAME, fileName);
        values.put(COLUMN_DESCRIPTION, description);
        values.put(COLUMN_STATUS, status);
        values.put(COLUMN_DOWNLOADTYPE, downloadType);
        // CONFLICT_REPLACE deletes the old row and inserts the new one, so every column is
        // overwritten, not merged.
        getWritableDatabase().insertWithOnConflict(TABLE_ENTRY, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteDownloadEntry(long id) {
        // Deleting an id that has no row changes nothing and raises no error.
        getWritableDatabase().delete(TABLE_ENTRY, COLUMN_ID + " = ?", new String[]{Long.toString(id)});
    }
}
