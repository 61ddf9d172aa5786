package com.sollario.readersdkv3.sql.models;

/**
 * One row of the pages table (a single saved page), as PS_EditionDataSource reads it.
 */
public class PS_PageModel {
	public long id;
	public String guid;
	public String eguid;
	public String pubGuid;
	public String name;
	/**
	 * Kept as text, as the row holds it; nothing here parses it.
	 */
	public String date;
	/**
	 * The page number, stored in the page_count column.
	 */
	public int page;
	public String pubName;
}
