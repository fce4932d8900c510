/*
 * Validates or defaults a warehouse id and returns it as a one-row `wh_id` result. An explicit id
 * is checked against the `wh` table once and then remembered in a cache. The id "----" is passed
 * through without a check. A missing or empty id falls back to the `wh_id` system variable, or
 * "----" when that is unset.
 */
package com.belberen.wmd.intrinsic;

import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.cache.CacheManager;
import com.belberen.moca.cache.infinispan.InfinispanCacheProvider;
import com.belberen.wmd.WMDErrors;

import java.util.concurrent.ConcurrentMap;

import org.apache.log4j.Logger;

public class GetWarehouseId {
    private static final String WH_ID = "wh_id";

    /**
     * Uses the shared cache named by `CACHE_NAME`, obtained through `CacheManager` with an
     * Infinispan provider.
     */
    public GetWarehouseId() {
        _warehouseIdCache = CacheManager.getCache(
                        CACHE_NAME, new InfinispanCacheProvider(), null, null);
    }
    
    /**
     * Takes the map directly, so a caller supplies whatever cache backs the lookups.
     */
    public GetWarehouseId(ConcurrentMap<String, String> warehouseIdCache) {
        _warehouseIdCache = warehouseIdCache;
    }
    
    public MocaResults execGetWarehouseId(MocaContext ctx, String warehouseId) 
                throws MocaException {
        MocaResults rs = null;
        String resWarehouseId;
        
        if (warehouseId != null && !warehouseId.isEmpty()) {
            if (warehouseId.equals("----")) {
                resWarehouseId = "----";
            } else {
                // Only ids proven to exist are stored, so an unknown id is queried against the
                // table on every call.
                if (!_warehouseIdCache.containsKey(warehouseId)) {
                    log.trace("Did not find [" + warehouseId + 
                            "] in cache.  Attempting to retrieve from database.");
                    try {
                        rs = ctx.executeSQL("select 'x'" +
                                            " from wh " +
                                            " where wh_id = :wh_id ", 
                                new MocaArgument("wh_id", warehouseId));
                        // The select only proves existence. A missing row surfaces as
                        // `NotFoundException`, which becomes the invalid warehouse error, and that
                        // id is not cached.
                        rs.next();
                        // Add warehouse ID to cache
                        _warehouseIdCache.put(warehouseId, warehouseId);
                    } catch (NotFoundException ex) {
                        throw new MocaException(WMDErrors.eINT_INVALID_WAREHOUSE_ID);
                    } finally {
                        // The results are closed whether the check passed or failed.
                        if (rs != null) {
                            rs.close();
                        }
                    }
                    
                }
                
                resWarehouseId = warehouseId;
            }
        } else {
            // An empty string is treated like null and also takes this fallback.
            resWarehouseId = ctx.getSystemVariable(WH_ID) == null ? 
                            "----" : 
                            ctx.getSystemVariable(WH_ID);
        }
        
        EditableResults res = new SimpleResults();
        res.addColumn(WH_ID, MocaType.STRING);
        res.addRow();
        res.setStringValue(WH_ID, resWarehouseId);
        
        return res;
    }
            
    
    private static final Logger log = Logger.getLogger(GetWarehouseId.class);
    /** The cache name for hosting the warehouse IDs */
    public static final String CACHE_NAME = "wm-warehouse-ids";
    
    private ConcurrentMap<String, String> _warehouseIdCache;
}
