package com.belberen.wmd.intrinsic;

import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.RowIterator;
import com.belberen.moca.cache.CacheManager;
import com.belberen.moca.cache.infinispan.InfinispanCacheProvider;

import java.util.concurrent.ConcurrentMap;

import org.apache.log4j.Logger;

/**
 * A common utility class to get the packing area.
 */
public class PackingArea {
	
	public static final String CACHE_NAME = "wm-packing-areas";
	
	private static final String AREACODE = "arecod";
    
	// Configure log4j
    private static final Logger LOGGER = Logger.getLogger(PackingArea.class);
    private MocaContext _ctx;
    
    public PackingArea() {
	}
    
    /**
     * The purpose of the method is to return the packing areas "in list" string for the given warehouse
     * in the format: .arecod in ('ARE001', 'PACKING')
     * If no packing area is found for provided warehouse, a NotFoundException is thrown
     * @param ctx - the MOCA context used to run the lookup
     * @param warehouseId - the warehouse for which the carton is assigned
     * @return the packing area "in list" string
     * @throws MocaException
     */  
    public String getAssignedPackingAreaInClause(MocaContext ctx, String warehouseId) throws MocaException  {
    	_ctx = ctx;
    	String packAreaInClause = "";
    	
    	// check if we have it in cache
    	if (packingAreaMap.containsKey(warehouseId)) {
    		packAreaInClause = packingAreaMap.get(warehouseId);
    		LOGGER.trace("Got cache for warehouse '" + warehouseId + "'");
    	}
    	else {
	        try {
	        	String cmd = "[select p.rtstr1 " + AREACODE 
	        				+ "    from poldat_view p" 
	        				+ "   where p.polcod = 'PACKOUT' "
	        				+ "    and p.polvar = 'MISCELLANEOUS' "
	        				+ "    and p.polval = 'ARECOD' "
	        				+ "    and p.wh_id = nvl(@wh_id, @@wh_id)]";
	        	
				// When warehouseId is null the query falls back to the session warehouse, but the
				// cache key is still the argument passed in.
				MocaResults areaRes = _ctx.executeCommand(cmd, new MocaArgument[] {new MocaArgument("wh_id", warehouseId)});
					
	        	for (RowIterator areaRow = areaRes.getRows(); areaRow.next();) {
	        		if (areaRow.isNull(AREACODE) || areaRow.getString(AREACODE).trim().isEmpty()) {
	        			continue; // if the packing area is null or empty we skip it
	        		}
	        		if (packAreaInClause.isEmpty()) {
	        			// The leading dot lets the caller prefix a table alias. Areas "ARE001" and
	        			// " PACKING " give ".arecod in ('ARE001', 'PACKING')".
	        			packAreaInClause = ".arecod in ('" + areaRow.getString("arecod").trim() + "'";
	        		}
	        		else {
	        			packAreaInClause = packAreaInClause + ", '" + areaRow.getString("arecod").trim() + "'";
	        		}	        			
	        	}
	        	// The closing parenthesis is added only when at least one non-blank area was
	        	// found.
	        	if (!packAreaInClause.isEmpty()) {
	        		packAreaInClause = packAreaInClause + ")";
	        	}
	        	
	        	// cache the results
    	        packingAreaMap.put(warehouseId, packAreaInClause);
	            LOGGER.trace("Cached Packing Area In Clause for warehouse: " + warehouseId);
	        } catch (NotFoundException ex){
	        	// cache the results
	        	packingAreaMap.put(warehouseId, "");
	            LOGGER.trace("Cached Empty Packing Area for warehouse: " + warehouseId);
	            throw ex;
	        } catch (MocaException ex){
	            LOGGER.trace("Moca exception during retrieving packing areas...");
	            throw ex;
	        }	
    	}
    	
    	// This is reached by a cached empty entry as well as by query rows that are all blank.
    	if(packAreaInClause.isEmpty()) {
    		LOGGER.trace("No Packing Area configured for warehouse: " + warehouseId);
            throw new NotFoundException();
        }
    	
        return packAreaInClause;
    }
    
    // The cache of packing areas (by warehouse)
    private ConcurrentMap<String, String> packingAreaMap = CacheManager.getCache(
            CACHE_NAME, 
            new InfinispanCacheProvider(),
            null, 
            null);
     
}
