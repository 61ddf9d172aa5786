package com.sollario.subscriptionsdk.sql;

/**
 * The same insertion-ordered map with getByIndex(int) as the reader's.
 */
public class IndexedHashMap<K, V> extends com.sollario.readersdkv3.core.IndexedHashMap<K, V> {
}
