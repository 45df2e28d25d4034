/*
 * Named cache backed by an access-ordered LinkedHashMap capped at 100 entries; both get and put
 * count as use.
 */
package com.galletro.caf.util.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cache that drops its least recently used entry past its size.
 */
public class AdaptersLRUCache<K, V> implements Cache<K, V> {
    private static final int MAX_ENTRIES = 100;
    private final String name;
    private final Map<K, V> entries = new LinkedHashMap<K, V>(16, 0.75f, true) {
        private static final long serialVersionUID = 1L;

        @Override
        protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
            // Checked after each put: adding a 101st distinct key drops the entry that was least
            // recently read or written.
            return size() > MAX_ENTRIES;
        }
    };

    public AdaptersLRUCache(String name) {
        this.name = name;
    }

    public V get(K key) {
        return entries.get(key);
    }

    public void put(K key, V value) {
        entries.put(key, value);
    }

    @Override
    public String toString() {
        // Keys print from least to most recently used.
        return name + entries.keySet();
    }
}
