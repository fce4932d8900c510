package com.belberen.wmd.wcsint;

import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.cache.CacheManager;
import com.belberen.moca.cache.infinispan.InfinispanCacheProvider;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.log4j.Logger;

/**
 * Caches wcsmst config rows in three shared caches, each keyed by wh_id plus a second value. The
 * caches are static, so every instance reads and reloads the same data.
 */
public class WcsMstCache {
    private static ConcurrentMap<WcsMstKey, Map<String, Object>> storageLocations = CacheManager.getCache("WCSMST", new InfinispanCacheProvider(), null, null);	// key(wh_id,stoloc)=wcsmst row
    private static ConcurrentMap<WcsMstKey, String> areaCodes = CacheManager.getCache("WCSMSTARECOD", new InfinispanCacheProvider(), null, null);		// key(wh_id,arecod)=stoloc
    /**
     * key(wh_id,wcs_id)=wcs to system mapping row
     */
    private static ConcurrentMap<WcsMstKey, Map<String, Object>> wcsIds = CacheManager.getCache("WCSMSTWCSID", new InfinispanCacheProvider(), null, null);    

    private static final Logger log = Logger.getLogger(WcsMstCache.class);
    
    /**
     * These shared one-row results are handed straight to callers, so they are reset before each
     * hand-out to start from the row.
     */
    protected EditableResults _notEnabled = createEnabled(false);
    protected EditableResults _isEnabled = createEnabled(true);
    
    protected MocaContext _moca;

    /**
     * Constructor for cache
     * @param moca
     * @throws MocaException
     */
    public WcsMstCache(MocaContext moca) throws MocaException {
    	_moca = moca;
		// Loads only while no storage location rows are cached, so a new instance reuses data
		// already loaded.
		if (storageLocations.size() == 0) {
			refresh();
		}
    }
    
    public synchronized MocaResults getWcsMst() {
    	EditableResults ret = new SimpleResults();
    	for (Map<String, Object>val : storageLocations.values()) {
    		ret.addRow(val);
    		ret.reset();
    		ret.close();
    	}
		return ret;
    }

    /**
     * Returns a one-row result for the map, or the shared not-enabled result when the map is null
     * or empty.
     */
    protected MocaResults getResFromMap(Map<String, Object> map) {
		EditableResults ret = null;
		
		if (map != null && !map.isEmpty()) {
			ret = new SimpleResults();
			ret.addRow(map);
			ret.reset();
			ret.close();
		} else {
			ret = notEnabled();
		}
		
		return ret;
    }
    
    /**
     * The src row comes first, then dst. The not-enabled result is returned only when both are
     * null or empty.
     */
    protected MocaResults getResFromMap(Map<String, Object> src, Map<String, Object> dst) {
		EditableResults ret = null;
		if (src != null && !src.isEmpty()) {
			ret = new SimpleResults();
			ret.addRow(src);
		}
		if (dst != null && !dst.isEmpty()) {
			if (ret == null) {
				ret = new SimpleResults();
			}
			ret.addRow(dst);
		}
		
		if (ret == null) {
			ret = notEnabled();
		} else {
			ret.reset();
			ret.close();
		}
		
		return ret;
    }
    
    protected String getWcsId(String wh_id, String stoloc) {
		String ret = null;
		Map<String, Object> map = storageLocations.get(new WcsMstKey(wh_id, stoloc));
		if (map != null) {
			ret = (String)map.get("wcs_id");
		}
		
		return ret;
    }
    
    protected Map<String, Object> getWcsMstMap(String wh_id, String stoloc) {
		WcsMstKey key = new WcsMstKey(wh_id, stoloc);
		Map<String, Object> ret = null;
		Map<String, Object> cachedLocation = storageLocations.get(key);
		if (cachedLocation != null) {
			// Works on a copy so removing "load" leaves the cached row unchanged.
			ret = new LinkedHashMap<String, Object>(cachedLocation);
			ret.remove("load");
		}
		
		return ret;
    }
    
    protected Map<String, Object> getWcsMstArecodMap(String wh_id, String arecod) {
    	Map<String, Object> ret = null;
		WcsMstKey key = new WcsMstKey(wh_id, arecod);
		String stoloc = areaCodes.get(key);
		if (stoloc != null) {
			ret = getWcsMstMap(wh_id, stoloc);
			// Removes stoloc from the copy made by getWcsMstMap, not from the cached row.
			ret.remove("stoloc");
		}
		
		return ret;
    }
    
    protected String getWcsSysId(String wh_id, String wcs_id) {
		String ret = null;
		Map<String, Object> map = wcsIds.get(new WcsMstKey(wh_id, wcs_id));
		if (map != null) {
			ret = (String)map.get("wcs_sys_id");
		}
		
		return ret;
    }
    
    protected String getStoloc(String wh_id, String arecod) {
		return areaCodes.get(new WcsMstKey(wh_id, arecod));
   }
    
    /**
     * This returns a resultset composed of 
     * the cached row data as read from the wcsmst config table for the
     * given storage location.
     * @param wh_id
     * @param stoloc
     * @return wcsmst for stoloc
     */
    public synchronized MocaResults getWcsMst(String wh_id, String stoloc) {
    	return getResFromMap(getWcsMstMap(wh_id, stoloc));
    }
    
    /**
     * Get the mst config row for given wh_id and wcs_id
     * @param wh_id
     * @param wcs_id
     * @return mst config
     */
    public synchronized MocaResults getWcsMstWcs(String wh_id, String wcs_id) {
    	return getResFromMap(wcsIds.get(new WcsMstKey(wh_id, wcs_id)));
    }
    
    /**
     * This returns a resultset composed of the cached wcsmst column data for the
     * storage location mapped to the given arecod.
     * @param wh_id
     * @param arecod
     * @return wcsmst for arecod
     */
    public synchronized MocaResults getWcsMstArecod(String wh_id, String arecod) {
    	return getResFromMap(getWcsMstArecodMap(wh_id, arecod));
    }

    /**
     * Load or Reload the WCS Master control table into the cache.  This method
     * replaces the data in the Wcs cache with a real-time WCS
     * table.
     * 
     * @throws MocaException
     */
    public synchronized MocaResults refresh() throws MocaException {
    	log.debug("loading wcsmst config");
		// Rows are gathered first and then swapped into the three caches, so rows gone from the
		// table do not survive the reload.
		ConcurrentMap<WcsMstKey, Map<String, Object>> newLocations = new ConcurrentHashMap<WcsMstKey, Map<String, Object>>();
		ConcurrentMap<WcsMstKey, String> newAreaCodes = new ConcurrentHashMap<WcsMstKey, String>();
	    ConcurrentMap<WcsMstKey, Map<String, Object>> newWcsIds = new ConcurrentHashMap<WcsMstKey, Map<String, Object>>();

	    MocaResults res = _moca.executeCommand("list wcsmst are loc");
	    if (res != null) {
	    	res.reset();
	    	while (res.next()) {
	    		Map<String, Object> map = null;
	    		// Rows with load "A" also map their arecod to their stoloc. putIfAbsent keeps the
	    		// first stoloc seen for a repeated (wh_id, arecod).
	    		if (res.containsColumn("arecod") && res.getString("load").equals("A")) {
	    			newAreaCodes.putIfAbsent(new WcsMstKey(res.getString("wh_id"), res.getString("arecod")), res.getString("stoloc"));
	    		}
	    		// Only "W" rows go to wcsIds. Every other row, "A" included, is cached as a
	    		// storage location with all its columns.
	    		if (res.getString("load").equals("W")) {
	    			// wcs to system mapping
	    			map = new LinkedHashMap<String, Object>();
	    			map.put("wh_id", res.getString("wh_id"));
	    			map.put("wcs_id", res.getString("wcs_id"));
	    			map.put("wcs_sys_id", res.getString("wcs_sys_id"));
	    			map.put("enabled", true);
	    			newWcsIds.putIfAbsent(new WcsMstKey(res.getString("wh_id"), res.getString("wcs_id")), map);
	    		} else {
	    			// storage location data
	    			map = new LinkedHashMap<String, Object>();
		    		for(int i=0; i<res.getColumnCount(); i++) {
		    			map.put(res.getColumnName(i), res.getValue(i));
		    		}
		    		// Adds the same "enabled" column the not-enabled result carries, so callers
		    		// can read one column either way.
		    		map.put("enabled", true);
			    	newLocations.putIfAbsent(new WcsMstKey(res.getString("wh_id"), res.getString("stoloc")), map);
	    		}
	    	}
    	}
    	replaceContents(storageLocations, newLocations);
    	replaceContents(areaCodes, newAreaCodes);
    	replaceContents(wcsIds, newWcsIds);
    	// The result is returned already closed.
    	if (res != null) {
    		res.close();
    	}
    	return res;
    } 

    private static <V> void replaceContents(ConcurrentMap<WcsMstKey, V> cache, Map<WcsMstKey, V> rows) {
    	cache.putAll(rows);
    	for (WcsMstKey key : new ArrayList<WcsMstKey>(cache.keySet())) {
    		if (!rows.containsKey(key)) {
    			cache.remove(key);
    		}
    	}
    }

    protected EditableResults notEnabled() {
    	_notEnabled.reset();
    	return _notEnabled;
    }
    
	/**
	 * Builds a one-row result whose only column is the boolean "enabled".
	 */
	private EditableResults createEnabled(boolean flag) {
		EditableResults ret = new SimpleResults();
		ret.addColumn("enabled", MocaType.BOOLEAN);
		ret.addRow();
		ret.next();
		ret.setValue("enabled", flag);
		ret.reset();
		return ret;
	}
	
	/**
	 * Allows client to know if the WcsMstCache is operational.  A very large number of client
	 * calls require WcsMst configuration settings so rather than requiring a null check before 
	 * accessing the return just allow immediate return to whoever needs it.
	 * @return one row with boolean
	 */
    public EditableResults isEnabled() {
    	EditableResults ret = null;
    	// Reports not enabled only when all three caches are empty.
    	if ((wcsIds.size()<=0) && (areaCodes.size()<=0) && (storageLocations.size()<=0)) {
			ret = notEnabled();
		} else {
			_isEnabled.reset();
			ret = _isEnabled;
		}	
    	if (ret != null) {
    		// The shared result is closed before return, and ret is never null at this point.
    		ret.close();
    	}
    	return ret;
    }
}
