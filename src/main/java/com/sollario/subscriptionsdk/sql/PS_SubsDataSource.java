package com.sollario.subscriptionsdk.sql;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sollario.subscriptionsdk.models.PS_SubscriptionPurchase;

/**
 * Local store of the purchases that the purchases API has not verified yet: subscriptions are
 * kept until verification replaces or removes them, single editions until the API has recorded
 * them. Reads return only the rows of the user given to the constructor, except
 * getAllSubscriptionsMapAnyUser.
 */
public class PS_SubsDataSource {

	/**
	 * Read by position in cursorToPurchase; keep both in step.
	 */
	private String[] allColumns = {"id",
			"user_id",
			"product_id",
			"publication_guid",
			"edition_guid",
			"token",
			"end_date"};

	private SubsSQLHelper dbHelper;
	private SQLiteDatabase database;
	private String mUser;

	public PS_SubsDataSource(Activity context, String user) {
		this.mUser = user;
		dbHelper = new SubsSQLHelper(context);
	}

	public void open() throws SQLException {
		// Reopens only when closed, so every public method calls it first at little cost.
		if (database == null || !database.isOpen())
			database = dbHelper.getWritableDatabase();
	}

	public void destroy() {
		// Closes the helper's database; a later call reopens it through open().
		dbHelper.close();
		database = null;
	}

	public PS_SubscriptionPurchase createSubscription(PS_SubscriptionPurchase purchase) {
		return createSubscription(purchase.product_id, purchase.google_token, purchase.publication_guid,
				purchase.edition_guid, purchase.user_id, purchase.end_date);
	}

	public PS_SubscriptionPurchase createSubscription(String product_id, String token, String publication_guid,
			String edition_guid, String user_id, String end_date) {
		open();
		ContentValues values = new ContentValues();
		values.put("user_id", user_id);
		values.put("product_id", product_id);
		values.put("publication_guid", publication_guid);
		values.put("edition_guid", edition_guid);
		values.put("token", token);
		values.put("end_date", end_date);
		// insert returns -1 on failure; getPurchase then finds no row and returns null.
		long insertId = database.insert("subscriptions", null, values);
		return getPurchase("subscriptions", insertId);
	}

	public PS_SubscriptionPurchase createSingleEdition(String product_id, String eGuid, String user_id, String token) {
		open();
		ContentValues values = new ContentValues();
		values.put("user_id", user_id);
		values.put("product_id", product_id);
		values.put("edition_guid", eGuid);
		values.put("token", token);
		long insertId = database.insert("singles", null, values);
		// Singles leave publication_guid and end_date unset, so those columns stay null.
		return getPurchase("singles", insertId);
	}

	public void deleteSubscription(long id) {
		open();
		database.delete("subscriptions", "id = ?", new String[]{String.valueOf(id)});
	}

	public void deleteSubscriptionByToken(String token) {
		open();
		// String.valueOf turns a null token into the text "null", which matches only a stored
		// token of that text.
		database.delete("subscriptions", "token = ?", new String[]{String.valueOf(token)});
	}

	public void deleteSinglePurchase(String editionGuid) {
		open();
		database.delete("singles", "edition_guid = ?", new String[]{String.valueOf(editionGuid)});
	}

	/**
	 * Keyed by purchase token.
	 */
	public IndexedHashMap<String, PS_SubscriptionPurchase> getSubscriptions() {
		// A null user becomes the text "null", so rows with a null user_id are never returned.
		return getPurchases("subscriptions", "user_id = ?", new String[]{String.valueOf(mUser)}, false);
	}

	/**
	 * Keyed by edition guid.
	 */
	public IndexedHashMap<String, PS_SubscriptionPurchase> getSingles() {
		return getPurchases("singles", "user_id = ?", new String[]{String.valueOf(mUser)}, true);
	}

	public IndexedHashMap<String, PS_SubscriptionPurchase> getAllSubscriptionsMapAnyUser() {
		return getPurchases("subscriptions", null, null, false);
	}

	private IndexedHashMap<String, PS_SubscriptionPurchase> getPurchases(String table, String selection,
			String[] selectionArgs, boolean byEdition) {
		open();
		IndexedHashMap<String, PS_SubscriptionPurchase> purchases = new IndexedHashMap<String, PS_SubscriptionPurchase>();
		// Ordered by id, so when two rows share a key the later insert replaces the earlier one in
		// the map.
		Cursor cursor = database.query(table, allColumns, selection, selectionArgs, null, null, "id");
		// An empty result leaves the cursor after the last row, so the loop body never runs.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			PS_SubscriptionPurchase purchase = cursorToPurchase(cursor);
			// Singles are keyed by edition guid and subscriptions by token; the two tables are
			// never mixed in one map.
			purchases.put(byEdition ? purchase.edition_guid : purchase.google_token, purchase);
			cursor.moveToNext();
		}
		cursor.close();
		return purchases;
	}

	private PS_SubscriptionPurchase getPurchase(String table, long id) {
		// Reads back the row just inserted; returns null when no row has the id.
		Cursor cursor = database.query(table, allColumns, "id = ?", new String[]{String.valueOf(id)}, null, null, null);
		PS_SubscriptionPurchase purchase = null;
		if (cursor.moveToFirst())
			purchase = cursorToPurchase(cursor);
		cursor.close();
		return purchase;
	}

	private PS_SubscriptionPurchase cursorToPurchase(Cursor cursor) {
		PS_SubscriptionPurchase purchase = new PS_SubscriptionPurchase();
		purchase.id = cursor.getLong(0);
		purchase.user_id = cursor.getString(1);
		purchase.product_id = cursor.getString(2);
		purchase.publication_guid = cursor.getString(3);
		purchase.edition_guid = cursor.getString(4);
		purchase.google_token = cursor.getString(5);
		purchase.end_date = cursor.getString(6);
		return purchase;
	}

	private static class SubsSQLHelper extends SQLiteOpenHelper {
		private static final String DATABASE_NAME = "subscriptions.db";
		private static final int DATABASE_VERSION = 1;

		SubsSQLHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Both tables share one schema so cursorToPurchase and allColumns serve either.
			for (String table : new String[]{"subscriptions", "singles"}) {
				db.execSQL("CREATE TABLE " + table + " ("
						+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ "user_id TEXT,"
						+ "product_id TEXT,"
						+ "publication_guid TEXT,"
						+ "edition_guid TEXT,"
						+ "token TEXT,"
						+ "end_date TEXT"
						+ ")");
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// no-op
		}
	}
}
