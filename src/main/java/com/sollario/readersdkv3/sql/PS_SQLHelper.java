package com.sollario.readersdkv3.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Schema of the downloads database: the editions queued or downloaded in full, and the single
 * pages saved from the reader. PS_EditionDataSource reads both tables by column position.
 */
public class PS_SQLHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "editions.db";
	/**
	 * Raising this calls onUpgrade, which leaves the tables as they are.
	 */
	private static final int DATABASE_VERSION = 1;

	public PS_SQLHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column order matters, because PS_EditionDataSource reads rows by position; a new column
		// belongs at the end.
		db.execSQL("CREATE TABLE editions ("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "edition_guid TEXT,"
				+ "pub_guid TEXT,"
				+ "name TEXT,"
				+ "date TEXT,"
				+ "page_count INTEGER,"
				+ "pub_name TEXT,"
				+ "page_progress INTEGER,"
				+ "last_modified TEXT,"
				+ "DOWNLOAD_STATE INTEGER"
				+ ")");
		db.execSQL("CREATE TABLE pages ("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "page_guid TEXT,"
				+ "edition_guid TEXT,"
				+ "pub_guid TEXT,"
				+ "name TEXT,"
				+ "date TEXT,"
				+ "page_count INTEGER,"
				+ "pub_name TEXT"
				+ ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// no-op
	}

	/**
	 * Deletes every stored edition and page row.
	 */
	public void removeAll(SQLiteDatabase db) {
		// A null where clause deletes every row. AUTOINCREMENT ids keep counting from the highest
		// ever used.
		db.delete("editions", null, null);
		db.delete("pages", null, null);
	}
}
