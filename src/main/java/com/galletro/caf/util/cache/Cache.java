package com.galletro.caf.util.cache;

/**
 * A named cache of values by key.
 */
public interface Cache<K, V> {
    /**
     * In AdaptersLRUCache, a get also marks the entry as recently used.
     */
    V get(K key);

    void put(K key, V value);
}
