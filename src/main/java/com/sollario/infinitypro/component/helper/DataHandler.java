package com.sollario.infinitypro.component.helper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide map from string ids to weakly held objects. Entries do not keep their values alive.
 */
public class DataHandler {

	/**********************
	 * Classwide Object(s)*
	 **********************/

	protected static DataHandler mDataHandler;

	/***********************************
	 * Static Getter/Retrieval Methods *
	 ***********************************/

	/**
	 * Get or make our DataHandler
	 * 
	 * @return Our Data Handler
	 */
	public static DataHandler getInstance() {
		// Lazy creation is unsynchronized. Two threads racing here can each create a separate
		// instance.
		if (mDataHandler == null) {
			mDataHandler = new DataHandler();
		}
		return mDataHandler;
	}

	/**
	 * Make sure we don't keep this handler in memory - ensuring we keep the
	 * memory clean.
	 */
	public static void blankHandler() {
		try {
			if (mDataHandler != null) {
				// A later getInstance builds a fresh, empty handler. Data saved before this call
				// is lost.
				mDataHandler = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**************************
	 * Instance Object(s) *
	 **************************/
	Map<String, WeakReference<Object>> data = new HashMap<String, WeakReference<Object>>();

	/**********************
	 * Save/Add Methods *
	 **********************/
	
	/**
	 * Save data based on its ID and its object
	 * @param id Identifier
	 * @param object the object itself
	 */
	public void save(String id, Object object){
		try{
		// Saving under an existing id replaces the earlier reference.
		data.put(id,new WeakReference<Object>(object));
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**************************
	 * Retrieve/Lookup Method *
	 **************************/

	/**
	 * Look up an object and get it based off the ID
	 * @param id Identifier
	 * @return Our stored object, null if nothing's there
	 */
	public Object retrieve(String id){
		Object o = null;
		try{
			WeakReference<Object> objectWeakReference = data.get(id);
			// An unknown id gives a null reference. The resulting exception is logged and null is
			// returned, the same as for a collected object.
			o = objectWeakReference.get();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return o;
	}
	
	/***************************
	 * Remove/Delete Method(s) *
	 ***************************/
	
	/**
	 * Delete an object based off it's ID.
	 * @param id Identifier
	 */
	public void remove(String id){
		try{
		data.remove(id);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
}
