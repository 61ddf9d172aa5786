package com.sollario.readersdkv3.xml.searchresults;

/**
 * One search hit: the page pnum of edition eid.
 */
public class PS_SearchResult {
	/**
	 * Page number within edition eid; 0 when unset.
	 */
	public int pnum;
	public String eid;
	public String name;
	public String summary;
}
