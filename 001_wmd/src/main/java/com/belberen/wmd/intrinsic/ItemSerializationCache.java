/*
 * Caches, per item, client and warehouse, whether an item needs serialization and its serial type,
 * serial level, load level and pack-delay flag. Both public lookups check the cache by `ItemKey`
 * and load from the item master view on a miss. A "not required" outcome is cached as well, so
 * repeated lookups for unserialized items do not query again. `resetItemSerializationCache` evicts
 * one entry so the next lookup reloads it.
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

import java.util.concurrent.ConcurrentMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ItemSerializationCache {
    public static final String CACHE_NAME = "wm-item-serialization";
    
    private static final String SERIALTYPE = "ser_typ";
    private static final String SERIALLEVEL = "ser_lvl";
    private static final String LOADLEVEL = "lodlvl";
    private static final String PACKINGFLAG = "delay_until_pack";
    
    /**
     * Uses the shared cache named by `CACHE_NAME` from `CacheManager` with an Infinispan provider.
     */
    public ItemSerializationCache() {
        itemSerialCache = CacheManager.getCache(
                CACHE_NAME, new InfinispanCacheProvider(), null, null);
    }
    
    /**
     * Takes the cache map directly.
     */
    public ItemSerializationCache(
            ConcurrentMap<ItemKey, ItemSerializationInfo> cache) {
        itemSerialCache = cache;
    }
    
    /**
     * Never returns false: an item that needs no serialization raises `NotFoundException`, so
     * callers get true or an exception.
     */
    public boolean isItemSerailizeRequired(
            MocaContext ctx,
            String itemNumber, 
            String itemClientId,
            String warehouseId)
                    throws MocaException {
        
        ItemSerializationInfo itemInfo = null;
        ItemKey itemKey = new ItemKey(itemNumber,itemClientId,warehouseId);
        
        itemInfo = itemSerialCache.get(itemKey);
        if (itemInfo != null) {
           LOGGER.trace("Got Cached for item serialization information [" + itemKey.getPrintableKey() + "].");
        } else {
           itemInfo =  getItemSerializationInfo(ctx, itemKey);
           itemSerialCache.put(itemKey, itemInfo);
        }
        
        // The not-found exception here also covers cached negative entries, without another query.
        if (!itemInfo.isItemSerializationRequired()) {
            throw new NotFoundException();
        }
        
        return itemInfo.isItemSerializationRequired();
    }
    
    public MocaResults getItemSerializationInformation(
            MocaContext ctx,
            String itemNumber, 
            String itemClientId,
            String warehouseId)
                    throws MocaException{
        ItemSerializationInfo itemInfo = null;
        ItemKey itemKey = new ItemKey(itemNumber,itemClientId,warehouseId);
        
        itemInfo = itemSerialCache.get(itemKey);
        if (itemInfo != null) {
           LOGGER.trace("Got Cached for item serialization information [" + itemKey.getPrintableKey() + "].");
        } else {
           itemInfo =  getItemSerializationInfo(ctx, itemKey);
           itemSerialCache.put(itemKey, itemInfo);
        }
        
        // Serialized items get one row with type, level, load level and the pack flag as a
        // boolean.
        if (itemInfo.isItemSerializationRequired()) {
            EditableResults results = new SimpleResults();
            results.addColumn(SERIALTYPE, MocaType.STRING);
            results.addColumn(SERIALLEVEL, MocaType.STRING);
            results.addColumn(LOADLEVEL, MocaType.STRING);
            results.addColumn(PACKINGFLAG, MocaType.BOOLEAN);
            results.addRow();
            results.setValue(SERIALTYPE, itemInfo.getSerialType());
            results.setValue(SERIALLEVEL, itemInfo.getSerialLevel());
            results.setValue(LOADLEVEL, itemInfo.getLoadLevel());
            results.setValue(PACKINGFLAG, itemInfo.isPackFlag());
            return results;
        }
        
        // An item that needs no serialization has no row to publish and raises not-found instead.
        throw new NotFoundException();
    }
    
    public void resetItemSerializationCache(String itemNumber, 
            String itemClientId, String warehouseId) {
        ItemKey itemKey = new ItemKey(itemNumber,itemClientId,warehouseId);
        // Only this item's entry is dropped, and the next lookup for it queries the database
        // again.
        itemSerialCache.remove(itemKey);
        LOGGER.trace("Reset item serialization cache for [" + 
        itemKey.getPrintableKey() + "].");
    }
    
    private ItemSerializationInfo getItemSerializationInfo(MocaContext ctx, 
            ItemKey itemKey) throws MocaException {
        ItemSerializationInfo itemInfo = new ItemSerializationInfo();
        
        try {
            // Matches only items with both serial type and level set that also have a row in
            // `prt_ser_typ`, and renames `pakflg` to `delay_until_pack`.
            String cmd = "[select ser_typ, " +
            "        ser_lvl, "
                     + "        lodlvl, "
                     + "        pakflg delay_until_pack "
                     + "   from prtmst_view "
                     + " where prtnum = @prtnum "
                     + "    and prt_client_id = @prt_client_id "
                     + "    and wh_id = @wh_id "
                     + "    and ser_typ is not null" 
                     + "    and ser_lvl is not null"
                     + "    and exists (select 1 "
                     + "                 from prt_ser_typ "
                     + "                where prtnum = @prtnum " 
                     + "                   and prt_client_id = @prt_client_id)]";
            MocaResults rs = ctx.executeCommand(cmd, 
                    new MocaArgument("prtnum", itemKey.getItemNumber()), 
                    new MocaArgument("prt_client_id", itemKey.getItemClientId()),
                    new MocaArgument("wh_id", itemKey.getWarehouseId()));
            
            // Exactly one row marks the item as serialized. Any other count, such as 2, leaves the
            // info marked not required, and the caller caches that.
            if (rs != null && rs.getRowCount() == 1) {
               rs.next();
               itemInfo.setSerialType(rs.getString("ser_typ"));
               itemInfo.setSerialLevel(rs.getString("ser_lvl"));
               itemInfo.setLoadLevel(rs.getString("lodlvl"));
               itemInfo.setItemSerializationRequired(true);
               itemInfo.setPackFlag(rs.getBoolean("delay_until_pack"));
               itemSerialCache.put(itemKey, itemInfo);
               LOGGER.trace("Cached Item Serialization Info for " 
                       + itemKey.getPrintableKey());
            }
        } catch (NotFoundException ex) {
            itemInfo.setItemSerializationRequired(false);
            itemSerialCache.put(itemKey, itemInfo);
            LOGGER.trace("Cached Item Serialization Info for " 
                       + itemKey.getPrintableKey());
        } catch (MocaException ex) {
            LOGGER.trace("Got error. Notthing was cached for item [" 
                    + itemKey.getPrintableKey() +"]");
            throw ex;
        }
        return itemInfo;
    }
    
    private final static Logger LOGGER = LogManager.getLogger();

    private ConcurrentMap<ItemKey,ItemSerializationInfo> itemSerialCache;
}
