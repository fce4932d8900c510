// Plain stand-in for the command server that cannot be had.
package com.belberen.moca.cache.infinispan;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Makes the map behind a named cache: here a plain concurrent map in this JVM.
 */
public class InfinispanCacheProvider {
    public <K, V> ConcurrentMap<K, V> createCache(String name) {
        return new ConcurrentHashMap<K, V>();
    }
}
