// Plain stand-in for the command server that cannot be had.
package com.belberen.moca.cache;

import com.belberen.moca.cache.infinispan.InfinispanCacheProvider;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Named caches: the same name gives the same map to every caller in the JVM.
 */
public class CacheManager {
    private CacheManager() {
    }

    /**
     * The cache of this name, made by the provider on first use. The loader and the controller
     * (the last two arguments) are not used here.
     */
    @SuppressWarnings("unchecked")
    public static synchronized <K, V> ConcurrentMap<K, V> getCache(String name,
            InfinispanCacheProvider provider, Object loader, Object controller) {
        ConcurrentMap<?, ?> cache = _caches.get(name);
        if (cache == null) {
            cache = provider.createCache(name);
            _caches.put(name, cache);
        }
        return (ConcurrentMap<K, V>) cache;
    }

    private static final ConcurrentMap<String, ConcurrentMap<?, ?>> _caches =
        new ConcurrentHashMap<String, ConcurrentMap<?, ?>>();
}
