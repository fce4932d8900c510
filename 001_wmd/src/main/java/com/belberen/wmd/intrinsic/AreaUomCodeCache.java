/*
 * Caches, per area and warehouse, the comma-separated list of uom codes from are_uom rows with
 * pckflg 1, and returns it as a one-row result. listUomCodesForArea validates its arguments, then
 * serves the cached string when present. Otherwise it calls getUomCodeList, which queries the
 * table and stores the result before it is returned. removeAreaUomCodesFromCache drops one entry
 * so the next request rebuilds it from the table.
 */
package com.belberen.wmd.intrinsic;

import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.cache.CacheManager;
import com.belberen.moca.cache.infinispan.InfinispanCacheProvider;
import com.belberen.moca.exceptions.MissingArgumentException;

import java.util.concurrent.ConcurrentMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This cache will store the result of consolidating the list of uom
 * codes used to retrieve areas from are_uom.
 */
public class AreaUomCodeCache {
    
    public static final String CACHE_NAME = "wm-area-uom-codes";
    
    private static final Logger _LOGGER = LogManager.getLogger();

    /**
     * Keyed by AreaKey. Values are the joined code lists, where an empty string stands for an area
     * with no matching rows.
     */
    private ConcurrentMap<AreaKey, String> _areUomListCache;

    /**
     * The default store comes from the cache manager under CACHE_NAME; the second constructor lets
     * a caller supply any map instead.
     */
    public AreaUomCodeCache() {
        this._areUomListCache = CacheManager.getCache(CACHE_NAME, new InfinispanCacheProvider(),
                null, null);
    }
    
    public AreaUomCodeCache(ConcurrentMap<AreaKey, String> areUomListCache) {
        this._areUomListCache = areUomListCache;
    }

    public MocaResults listUomCodesForArea(MocaContext ctx, 
            String areaCode, 
            String warehouseId) throws MocaException {
        // Null or empty arguments are rejected before the cache is touched, so no key with an
        // empty part is built here.
        if (areaCode == null || areaCode.isEmpty()){
            throw new MissingArgumentException("arecod");
        } 
        if (warehouseId == null || warehouseId.isEmpty()) {
            throw new MissingArgumentException("wh_id");
        }
        AreaKey areUomListKey = new AreaKey(areaCode, warehouseId);
        String areUomList = null; 
        areUomList = _areUomListCache.get(areUomListKey);
        // An empty string counts as a hit too, so areas with no matching rows are not queried
        // again until their entry is removed.
        if (areUomList != null) {
            _LOGGER.trace(
                    "Found [" + areUomListKey.getPrintableKey() + "] in cache.  Using value stored "
                            + "in cache.");
        } else {
            _LOGGER.trace(
                    "Did not find [" + areUomListKey.getPrintableKey() + "] in cache.  Finding "
                            + "uom code list in the db and adding it to the cache");
            areUomList = getUomCodeList(ctx, areUomListKey);
        }
        return buildUomListResults(areUomList);
    }

    public void removeAreaUomCodesFromCache(String areaCode, 
            String warehouseId) throws MissingArgumentException {
        if (areaCode == null || areaCode.isEmpty()){
            throw new MissingArgumentException("arecod");
        } 
        if (warehouseId == null || warehouseId.isEmpty()) {
            throw new MissingArgumentException("wh_id");
        }
        AreaKey areUomListKey = new AreaKey(areaCode, warehouseId);
        _areUomListCache.remove(areUomListKey);
    }

    private String getUomCodeList(MocaContext ctx, 
            AreaKey areUomListKey) throws MocaException {
        StringBuilder uomCodeBuilder = new StringBuilder();
        String uomCodeList = null;
        try { 
            MocaResults uomCodeResults = ctx.executeCommand(
                    " [select uomcod " +
                    "    from are_uom   " +
                    " where wh_id = @wh_id " +
                    "     and pckflg = 1 " +
                    "     and arecod = @arecod] ", 
                    new MocaArgument[] {
                            new MocaArgument("wh_id", areUomListKey.getWhId()), 
                            new MocaArgument("arecod", areUomListKey.getArecod())});
            // Joins codes in query order with commas and no spaces; for example, rows CS then EA
            // give "CS,EA".
            while (uomCodeResults.next()) {
                if (uomCodeBuilder.length() == 0) {
                    uomCodeBuilder.append(uomCodeResults.getString("uomcod"));
                } else {
                    uomCodeBuilder.append(',').append(uomCodeResults.getString("uomcod"));
                }
            }
            uomCodeList = uomCodeBuilder.toString();
        } catch (NotFoundException e) {
            uomCodeList = "";
        } catch (MocaException e) {
            _LOGGER.trace("Unable to obtain uom codes using the key -- [" 
                    + areUomListKey.getPrintableKey() + "]");
            throw e;
        }
        _areUomListCache.put(areUomListKey, uomCodeList);
        return uomCodeList;
    }

    /**
     * The whole list goes into one string column of a single row, not one row per code.
     */
    private SimpleResults buildUomListResults(String areUomList) {
        SimpleResults uomListResults = new SimpleResults();
        uomListResults.addColumn("uomcod", MocaType.STRING);
        uomListResults.addRow();
        uomListResults.setStringValue("uomcod", areUomList);
        return uomListResults;
    }
    
}
