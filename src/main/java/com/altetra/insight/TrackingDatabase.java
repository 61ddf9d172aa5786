/*
 * Creates a local SQLite database with a single events table, where each row holds an event
 * string, a time and a time-zone integer under an auto-increment id. The Tables and Events
 * constants are the same names onCreate uses, so callers building queries share one spelling of
 * each table and column.
 */
package com.altetra.insight;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

class TrackingDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "tracking.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade, which currently leaves the schema
     * untouched.
     */
    private static final int DATABASE_VERSION = 1;

    public TrackingDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created; _ID comes from BaseColumns.
        db.execSQL("CREATE TABLE " + Tables.EVENTS + " ("
                + Events._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + Events.EVENT + " TEXT,"
                + Events.TIME + " INTEGER,"
                + Events.TIME_ZONE + " INTEGER"
                + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // no-op
    }

    public interface Tables {
        String EVENTS = "events";
    }

    public static class Events implements BaseColumns {
        public static final String EVENT = "event";
        public static final String TIME = "time";
        public static final String TIME_ZONE = "time_zone";
    }
}
