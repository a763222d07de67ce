/*
 * Bounded set of message ids built on LinkedHashMap's eviction hook, with put, containsKey and
 * clear locking on the map.
 */
package com.velmeren.signaling.entity;

import java.util.LinkedHashMap;
import java.util.Map;

/** The ids of the last messages received (at most 1000), to drop a message that arrives twice. */
public class CacheMap<K, V> extends LinkedHashMap<K, V> {
    /**
     * Once a put makes the size 1001, the oldest insertion is dropped, leaving 1000.
     */
    private static final int MAX = 1000;

    public CacheMap() {
        // Access order false keeps insertion order, so the earliest put is evicted first, and
        // putting an existing key again does not move it.
        super(16, 0.75f, false);
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > MAX;
    }

    @Override
    public synchronized V put(K key, V value) {
        return super.put(key, value);
    }

    @Override
    public synchronized boolean containsKey(Object key) {
        return super.containsKey(key);
    }

    @Override
    public synchronized void clear() {
        super.clear();
    }
}
