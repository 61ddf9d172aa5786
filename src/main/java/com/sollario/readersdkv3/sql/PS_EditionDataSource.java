/*
 * Wraps an SQLite database with two tables, editions and pages, and tracks each edition's download
 * state as an integer. The state is 0 on create by default and on resume, 1 on pause, 2 on start
 * and on progress updates, and 4 on finish. Most reads and writes call open first, which reuses or
 * re-acquires a writable database from the helper. Edition writes other than setLastModifiedDate
 * call notifyChange, which rebuilds two maps keyed by edition guid: one of all editions and one of
 * state 4 only. Page rows are not cached and never trigger a rebuild.
 */
package com.sollario.readersdkv3.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.sollario.readersdkv3.core.IndexedHashMap;
import com.sollario.readersdkv3.sql.models.PS_EditionModel;
import com.sollario.readersdkv3.sql.models.PS_PageModel;

import java.util.ArrayList;

public class PS_EditionDataSource {
	/**
	 * cursorToEdition reads these columns by index 0 to 9, so any reordering here must be mirrored
	 * there.
	 */
	private String[] allColumns = {"id",
			"edition_guid", 
		  	"pub_guid",
		  	"name", 
		  	"date", 
		  	"page_count",
		  	"pub_name",
		  	"page_progress",
		  	"last_modified",
		  	"DOWNLOAD_STATE"};
	
	/**
	 * cursorToPage reads these by index 0 to 7, and page_count lands in page.page.
	 */
	private String[] allColumnsPage = {"id",
			"page_guid", 
			"edition_guid", 
		  	"pub_guid",
		  	"name", 
		  	"date", 
		  	"page_count",
		  	"pub_name"};
	
	private PS_SQLHelper dbHelper; 
	protected Context context;
	private SQLiteDatabase database;
	/**
	 * The two maps stay null until the first getEditions call or the first notifyChange.
	 */
	private IndexedHashMap<String,PS_EditionModel> editions;
	private IndexedHashMap<String,PS_EditionModel> finishededitions;

	public PS_EditionDataSource(Context context) {
	    this.context = context;
	    dbHelper = createSqlDataHelper(); 
	  }
	
	/**
	 * A subclass can override this hook, but it runs inside the constructor, so an override sees
	 * context already set while the subclass's own fields are not yet initialised.
	 */
	protected PS_SQLHelper createSqlDataHelper()
	{
		return new PS_SQLHelper(context);
	}

	/**
	 * An open database is reused, and one closed by close is detected with isOpen and replaced.
	 */
	public void open() throws SQLException {
	    if (database == null)
	    	database = dbHelper.getWritableDatabase();
	    else if (!database.isOpen())
	    	database = dbHelper.getWritableDatabase();
	  }

	  public void close() {
		    dbHelper.close();
	  }
	
	  public PS_EditionModel createEdition(String guid,String pub_guid,int pageCount,String name, String date,String pubName) {
		    return createEdition(guid,pub_guid,pageCount,name,date,pubName,0);
	  }
	  
	  public PS_EditionModel createEdition(String guid,String pub_guid,int pageCount,String name, String date,String pubName,int downloadState) {
		    open();
		    ContentValues values = new ContentValues();
		    values.put("edition_guid", guid);
		    values.put("pub_guid", pub_guid);
		    values.put("name", name);
		    values.put("date", date);
		    values.put("page_count", pageCount);
		    values.put("pub_name", pubName);
		    // -1 means no progress recorded yet, and startDownload resets it to 0.
		    values.put("page_progress", -1);
		    values.put("DOWNLOAD_STATE", downloadState);
		    
		    // insert returns -1 on failure. The query then matches no row, and cursorToEdition
		    // returns null.
		    long insertId = database.insert("editions",null, values);
		    Cursor cursor = database.query("editions",allColumns, "id"
		        + " = " + insertId, null,null, null, null);
		    cursor.moveToFirst();
		    PS_EditionModel newPage = cursorToEdition(cursor);
		    cursor.close();
		    notifyChange();
		    return newPage;
		  }
	  
	  public PS_PageModel createPage(String pageGuid,String eguid,String pub_guid,int pnum,String name, String date,String pubName) {
		    open();
		    ContentValues values = new ContentValues();
		    values.put("page_guid", pageGuid);
		    values.put("edition_guid", eguid);
		    values.put("pub_guid", pub_guid);
		    values.put("name", name);
		    values.put("date", date);
		    // The page number is stored in the page_count column.
		    values.put("page_count", pnum);
		    values.put("pub_name", pubName);
		    
		    // No notifyChange here, because the caches hold editions only.
		    long insertId = database.insert("pages",null, values);
		    Cursor cursor = database.query("pages",allColumnsPage, "id"
		        + " = " + insertId, null,null, null, null);
		    cursor.moveToFirst();
		    PS_PageModel newEdition = cursorToPage(cursor);
		    cursor.close();
		    return newEdition;
		  }
	  
	  public  IndexedHashMap<String,PS_EditionModel> getEditions()
	  {
		  // notifyChange replaces this map rather than mutating it, so a map a caller already
		  // holds stops reflecting later changes.
		  if (editions == null)
			  editions = getAllEditionsMap(false);
		  return editions;
	  }
	  
	  /**
	   * With the flag off this returns the all-editions cache; with it on, the finished-only cache.
	   */
	  public  IndexedHashMap<String,PS_EditionModel> getEditions(boolean finishedOnly)
	  {
		  if (!finishedOnly)
			  return getEditions();
		  if (finishededitions == null)
			  finishededitions = getAllEditionsMap(finishedOnly);
		  return finishededitions;
	  }
	  
	  public ArrayList<PS_PageModel> getAllPages() {
		  ArrayList<PS_PageModel> pages = new ArrayList<PS_PageModel>();
		    open();
		    Cursor cursor = database.query("pages",
		        allColumnsPage, "id > 0 ", null, null, null, null);
		    // On an empty result isAfterLast is already true, so the loop is skipped and an empty
		    // list is returned.
		    cursor.moveToFirst();
		    while (!cursor.isAfterLast()) {
		    	PS_PageModel edition = cursorToPage(cursor);
		      pages.add(edition);
		      cursor.moveToNext();
		    }
		    // make sure to close the cursor
		    cursor.close();
		    return pages;
	  }
	  
	  private  IndexedHashMap<String,PS_EditionModel> getAllEditionsMap(boolean finishedOnly) {
		    open();
		    
		    IndexedHashMap<String,PS_EditionModel> editions = new  IndexedHashMap<String,PS_EditionModel>();
		    Cursor cursor = database.query("editions",allColumns, "id > 0 ", null, null, null, null);
		    cursor.moveToFirst();
		    while (!cursor.isAfterLast()) {
		    	PS_EditionModel edition = cursorToEdition(cursor);
		    	if (finishedOnly)
		    	{
		    		// Only state 4, set by notifyDownloadFinished, counts as finished.
		    		if (edition.download_state == 4)
		    			editions.put(edition.guid,edition);
		    	}
		    	else
		    		editions.put(edition.guid,edition);
		      cursor.moveToNext();
		    }
		    // make sure to close the cursor
		    cursor.close();
		    return editions;
	  }
	  
	  
	  public ArrayList<PS_EditionModel> getUnfinishedDownloads() {
		    open();
		    ArrayList<PS_EditionModel> editions = new ArrayList<PS_EditionModel>();
		    Cursor cursor = database.query("editions",
		        allColumns, "DOWNLOAD_STATE< 4", null, null, null, null);
		    cursor.moveToFirst();
		    while (!cursor.isAfterLast()) {
		    	PS_EditionModel edition = cursorToEdition(cursor);
		      editions.add(edition);
		      cursor.moveToNext();
		    }
		    // make sure to close the cursor
		    cursor.close();
		    return editions;
		  }
	  
	  
	  public PS_EditionModel getEdition(String guid) {
		    open();
		    Cursor cursor = database.query("editions",
		        allColumns, "edition_guid = ?", new String[]{String.valueOf(guid)}, null, null, null);
		    cursor.moveToFirst();
		    // This is null when no row matches. If several rows share the guid, only the first is
		    // returned.
		    PS_EditionModel edition = cursorToEdition(cursor);
		    cursor.close();
		    return edition;
	  }

	  public void startDownload(String guid)
	  {
		  open();
		  String strFilter = "edition_guid = ?";
		    ContentValues args = new ContentValues();
		    // Restarting resets progress to 0 and sets state 2.
		    args.put("page_progress",0);
		    args.put("DOWNLOAD_STATE",2);
		    database.update("editions", args, strFilter, new String[]{String.valueOf(guid)});
		    notifyChange();
	  }
	  
	  public void resumeDownload(String guid)
	  {
		  	open();
		    String strFilter = "edition_guid = ?";
		    ContentValues args = new ContentValues();
		    // Only the state changes back to 0, so page_progress keeps the count already reached.
		    args.put("DOWNLOAD_STATE",0);
		    database.update("editions", args, strFilter, new String[]{String.valueOf(guid)});
		    notifyChange();
	  }
	  
	  public void setLastModifiedDate(String guid,String date)
	  {
		  	open();
		    String strFilter = "edition_guid = ?";
		    ContentValues args = new ContentValues();
		    args.put("last_modified",date);
		    // No notifyChange, so the cached maps keep the previous last_modified until another
		    // change rebuilds them.
		    database.update("editions", args, strFilter, new String[]{String.valueOf(guid)});
	  }
	  
	  public void pauseDownload(String guid)
	  {
		  	open();
		    String strFilter = "edition_guid = ?";
		    ContentValues args = new ContentValues();
		    args.put("DOWNLOAD_STATE",1);
		    database.update("editions", args, strFilter, new String[]{String.valueOf(guid)});
		    notifyChange();
	  }
	  

	  
	  public void deleteEdition(String guid) {
		 deleteEdition(guid,true);
	  }
	  
	  public void deleteEdition(String guid, Boolean deleteFromDisk) {
			 open();
			 String strFilter = "edition_guid = ?";
			 // Only the edition row is removed here, and its page rows remain until deletePages is
			 // called.
			 database.delete("editions", strFilter, new String[]{String.valueOf(guid)});	
			 if (deleteFromDisk) {
				 PS_EditionDeleter deleter = new PS_EditionDeleter(guid,context,false);
				 // The deleter runs as an AsyncTask with leaveFull false. Files may still exist
				 // when this method returns, and the task must be started from the UI thread.
				 deleter.execute(new String[]{});
			 }
			 notifyChange();
	  }
	  
	  public void deletePage(String pageGuid) {
			 open();
			 String strFilter = "page_guid = ?";
			 database.delete("pages", strFilter, new String[]{String.valueOf(pageGuid)});	  
	  }
	  
	  public PS_PageModel getPage(String guid) {
		    open();
		    Cursor cursor = database.query("pages",
		        allColumnsPage, "page_guid = ?", new String[]{String.valueOf(guid)}, null, null, null);
		    cursor.moveToFirst();
		    PS_PageModel edition = cursorToPage(cursor);
		    cursor.close();
		    return edition;
	  }
	  
		 public void deletePages(String editionGuid) {
			 open();
			 String strFilter = "edition_guid = ?";
			 database.delete("pages", strFilter, new String[]{String.valueOf(editionGuid)}); 
		  }
	  
	  public void setDownloadProgress(String guid,int newCount)
	  {
		  // Unlike the other writers, this one catches and prints any failure instead of
		  // propagating it.
		  try {
			   	  open();
				  String strFilter = "edition_guid = ?";
				    ContentValues args = new ContentValues();
				    args.put("page_progress",newCount);
				    // Every progress report also forces state 2, so a report arriving after
				    // pauseDownload sets the edition back to 2.
				    args.put("DOWNLOAD_STATE", 2);
				    database.update("editions", args, strFilter, new String[]{String.valueOf(guid)});
				    // Each progress update triggers two full scans of the editions table.
				    notifyChange();
		  } catch (Exception ex) {
			  ex.printStackTrace();
		  }
	    
	  }
	  
	  
	  public void notifyDownloadFinished(String guid)
	  {
		   	open();
		    String strFilter = "edition_guid = ?";
		    ContentValues args = new ContentValues();
		    args.put("DOWNLOAD_STATE",4);
		    database.update("editions", args, strFilter, new String[]{String.valueOf(guid)});
		    notifyChange();
	  }
	  
	  private void notifyChange()
	  {
		  // Both maps are rebuilt as new objects from full table scans.
		  editions = getAllEditionsMap(false);
		  finishededitions = getAllEditionsMap(true);
	  }
	  

	  private PS_EditionModel cursorToEdition(Cursor cursor) {
		  PS_EditionModel edition = null;
		  // The check is on row count, not position, so callers must have positioned the cursor
		  // with moveToFirst. An empty cursor yields null.
		  if (cursor.getCount() > 0)
		  {
			  edition = new PS_EditionModel();
			  edition.id = cursor.getLong(0);
			  edition.guid = cursor.getString(1);
			  edition.pubGuid = cursor.getString(2);
			  edition.name = cursor.getString(3);
			  edition.date = cursor.getString(4);
			  edition.pageCount = cursor.getInt(5);
			  edition.pubName = cursor.getString(6);
			  edition.downloadProgress = cursor.getInt(7);
			  edition.lastModified = cursor.getString(8);
			  edition.download_state = cursor.getInt(9);
		  }
		 
	    return edition;
	  }
	  
	  private PS_PageModel cursorToPage(Cursor cursor) {
		  PS_PageModel page = null;
		  if (cursor.getCount() > 0)
		  {
			  page = new PS_PageModel();
			  page.id = cursor.getLong(0);
			  page.guid = cursor.getString(1);
			  page.eguid = cursor.getString(2);;
			  page.pubGuid = cursor.getString(3);
			  page.name = cursor.getString(4);
			  page.date = cursor.getString(5);
			  page.page = cursor.getInt(6);
			  page.pubName = cursor.getString(7);
		  }
		 
	    return page;
	  }

	public void removeAll() {
		// This uses the current database field without calling open first.
		dbHelper.removeAll(database);
		notifyChange();
		}
}
