package com.sollario.readersdkv3.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A HashMap that keeps insertion order, so its values can also be read by position (for list
 * adapters and loops over 0..size()-1).
 */
public class IndexedHashMap<K, V> extends LinkedHashMap<K, V> {

	/**
	 * The value at the given position in insertion order; re-putting an existing key keeps its
	 * position.
	 */
	public V getByIndex(int index) {
		// Copies every value on each call, so a loop over all indexes costs O(n²). Throws
		// IndexOutOfBoundsException outside 0..size()-1.
		return new ArrayList<V>(values()).get(index);
	}
}
