package com.sollario.readersdkv3.xml.searchresults;

import java.util.ArrayList;

/**
 * The hits of one search and their count; results starts null.
 */
public class PS_SearchResults {
	public ArrayList<PS_SearchResult> results;
	public int count;
}
