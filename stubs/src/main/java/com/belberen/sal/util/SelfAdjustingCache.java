// Plain stand-in for the cache host that cannot be had: a map kept to the callers' largest size,
// dropping the least recently used entry beyond it, and counting its reads and hits.
package com.belberen.sal.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class SelfAdjustingCache<K, V> {

    private final Map<K, V> map;
    private long accessCount;
    private long hitCount;

    public SelfAdjustingCache(int hardInitialSize, int hardMaxCapacity, int softInitialSize, int softMaxCapacity) {
        final int maxSize = Math.max(hardMaxCapacity, softMaxCapacity);
        map = new LinkedHashMap<K, V>(hardInitialSize, 0.75f, true) {
            private static final long serialVersionUID = 1L;

            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > maxSize;
            }
        };
    }

    public synchronized V get(K key) {
        accessCount++;
        V value = map.get(key);
        if (value != null) {
            hitCount++;
        }
        return value;
    }

    public synchronized V put(K key, V value) {
        return map.put(key, value);
    }

    public synchronized void clear() {
        map.clear();
    }

    public synchronized long getAccessCount() {
        return accessCount;
    }

    public synchronized long getHitCount() {
        return hitCount;
    }
}
