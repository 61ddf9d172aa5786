package com.sollario.readersdkv3.sql.models;

/**
 * One row of the editions table, as PS_EditionDataSource reads it.
 */
public class PS_EditionModel {
	/**
	 * Row id of the editions table; the other fields are kept as text or numbers just as the row
	 * holds them.
	 */
	public long id;
	public String guid;
	public String pubGuid;
	public String name;
	public String date;
	public int pageCount;
	public String pubName;
	/**
	 * Download progress in percent (the page_progress column); -1 until the download starts.
	 */
	public int downloadProgress;
	public String lastModified;
	/**
	 * 0 queued, 1 paused, 2 downloading, 4 finished.
	 */
	public int download_state;
}
