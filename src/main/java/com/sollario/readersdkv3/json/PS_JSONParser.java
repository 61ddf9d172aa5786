/*
 * Turns a JSON search response into a PS_SearchResults object. The response is walked from search
 * to results to result, where result may be either one object or an array of objects. Each result
 * object goes to parseSearchResult, which copies four fields into a PS_SearchResult. Any failure
 * is printed and whatever was built so far is returned.
 */
package com.sollario.readersdkv3.json;

import android.text.TextUtils;

import com.sollario.readersdkv3.xml.searchresults.PS_SearchResult;
import com.sollario.readersdkv3.xml.searchresults.PS_SearchResults;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PS_JSONParser {
	
	public PS_SearchResults parseSearchResultsResponse(String response) {		
		PS_SearchResults searchResults = new PS_SearchResults();
		try {					
			if (!TextUtils.isEmpty(response)) {
				// A response that is not a JSON object throws here and is caught below, before
				// results is assigned.
				JSONObject jSearch = new JSONObject(response).optJSONObject("search");
				if (jSearch != null){
					JSONObject jResults = jSearch.optJSONObject("results");
					if (jResults != null){
						searchResults.results = new ArrayList<PS_SearchResult>();
						//if only one result is returned, we get a JSONObject
						JSONObject searchResultObj = jResults.optJSONObject("result");
						if (searchResultObj != null){
							searchResults.results.add(parseSearchResult(searchResultObj));	
							// The single-object form always counts as one result.
							searchResults.count = 1;
						}
						else {
							//if more results are returned, we get a JSONArray
							JSONArray jResultArray = jResults.optJSONArray("result");
						    if (jResultArray != null){
						    	// Array slots that are not objects are skipped, so results can be
						    	// shorter than count.
						    	searchResults.count = jResultArray.length();
						    	for (int i = 0; i < searchResults.count; i++){
						    	    searchResultObj = jResultArray.optJSONObject(i);
						    	    if (searchResultObj != null){
						    	    	searchResults.results.add(parseSearchResult(searchResultObj));
						    	    }
						    	}
						    }
						}					
						searchResults.results.trimToSize();			
					}		
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The same object is returned even after an exception, so callers get partial results
		// rather than null.
		return searchResults;
	}
	
	protected PS_SearchResult parseSearchResult(JSONObject jResult) {
		PS_SearchResult result = new PS_SearchResult();
		try {
			// optInt gives 0 and optString an empty string when a key is absent, so a sparse
			// object still yields a result.
			result.pnum = jResult.optInt("@pnum");
			result.eid = jResult.optString("@eid");
			result.name = jResult.optString("@name");
			result.summary = jResult.optString("#text");
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
}
