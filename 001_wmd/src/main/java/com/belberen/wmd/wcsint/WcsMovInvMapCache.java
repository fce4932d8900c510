/*
 * Keeps the rows of the "list wcs_mov_inv_map config" command in a named shared cache keyed by
 * warehouse, WCS, event type and direction, and returns lookups as MocaResults. The cache map is
 * static, so all instances read the same entries. A constructor loads it only when it is empty,
 * and refresh reloads it. getMoveEvtConfig maps a move between two locations to the inbound,
 * outbound or within-WCS entry.
 */
package com.belberen.wmd.wcsint;

import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.cache.CacheManager;
import com.belberen.moca.cache.infinispan.InfinispanCacheProvider;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;

import org.apache.log4j.Logger;

public class WcsMovInvMapCache extends WcsMstCache {
	private static ConcurrentMap<WcsMovInvMapKey,Map<String,Object>> _evt_ids =
			CacheManager.getCache("WCSMOVINVMAP",
			                      new InfinispanCacheProvider(), null, null);
	private static final Logger log = Logger.getLogger(WcsMovInvMapCache.class);

	/**
	 * True once the cache holds any entry, so a config with no rows triggers a reload on every
	 * construction.
	 */
	public static boolean init() {
		return _evt_ids.size() != 0;
	}
	
	public WcsMovInvMapCache(MocaContext moca) throws MocaException {
		super(moca);
		if(!init()) {
			refresh();
		}
	}
	
	public synchronized MocaResults getWcsMovInvMap(String wh_id,String wcs_id,
			String evt_typ,String direction) {
		return getResFromMap(getWcsMovInv(wh_id, wcs_id, evt_typ, direction));
	}
	
	private Map<String,Object> getWcsMovInv(String wh_id,String wcs_id,
			String evt_typ,String direction) {
		WcsMovInvMapKey key = new WcsMovInvMapKey(wh_id, wcs_id, evt_typ, direction);		
		// Null when no config exists for the key. A copy of a found map gets the current
		// wcs_sys_id of its WCS added.
		Map<String,Object>ret = _evt_ids.get(key);
		if (ret != null) {
			ret = new LinkedHashMap<String,Object>(ret);
			ret.put("wcs_sys_id", getWcsSysId(wh_id, wcs_id));
		}
		return ret;
	}
	
	/**
	 * A destination WCS with an INVMOV "I" entry makes the move inbound, and a source WCS with an
	 * "O" entry makes it outbound. When both locations share one WCS, those flags are dropped and
	 * only a "W" entry counts, returning a single within row.
	 */
	public synchronized MocaResults getMoveEvtConfig(String wh_id,String srcloc,
			String dstloc,String wcs_id) {
		boolean isInbound=false;
		boolean isOutbound=false;
		boolean isWithin=false;
		Map<String,Object> src = getWcsMstMap(wh_id,srcloc);
		Map<String,Object> dst = getWcsMstMap(wh_id,dstloc);
		String dst_wcs_id = null;
		String dst_wcs_sys_id = null;
		Integer putaway_flg = 0;		
		Map<String,Object> dstMap = null;
		String src_wcs_id = null;
		String src_wcs_sys_id = null;
		Map<String,Object> srcMap = null;
		if (dst != null && !dst.isEmpty()) {
			dst_wcs_id = (String) dst.get("wcs_id");
			dst_wcs_sys_id = (String) dst.get("wcs_sys_id");
			if(dst.get("putaway_flg") != null && !dst.get("putaway_flg").equals(0))
				putaway_flg = 1;
			dstMap = getWcsMovInv(wh_id,dst_wcs_id,"INVMOV","I");
			if (dstMap != null && !dstMap.isEmpty()) {
				isInbound=true;
			}
		}
		if (src != null && !src.isEmpty()) {
			src_wcs_id = (String) src.get("wcs_id");
			src_wcs_sys_id = (String) src.get("wcs_sys_id");
			srcMap = getWcsMovInv(wh_id,src_wcs_id,"INVMOV","O");
			if (srcMap != null && !srcMap.isEmpty()) {
				isOutbound=true;
			}
		}
		if (dst_wcs_id != null && src_wcs_id != null && dst_wcs_id.equals(src_wcs_id)) {
			isInbound=false;
			isOutbound=false;
			dstMap = getWcsMovInv(wh_id,dst_wcs_id,"INVMOV","W");
			if (dstMap != null && !dstMap.isEmpty()) {
				isWithin=true;
			}
		}
		MocaResults ret=null;
		Map<String,Object> inboundMap=null;
		Map<String,Object> outboundMap=null;
		if (isWithin) {
			Map<String,Object> withinMap = new LinkedHashMap<String,Object>();
			withinMap.put("srcloc",srcloc);
			withinMap.put("dstloc",dstloc);
			withinMap.put("wcs_sys_id",dst_wcs_sys_id);
			withinMap.put("putaway_flg",putaway_flg);
			// Config keys are added after the fixed ones and replace any of the same name,
			// including the wcs_sys_id that getWcsMovInv put in the copy.
			withinMap.putAll(dstMap);
			ret = getResFromMap(withinMap);
		}
		// The WCS named by wcs_id is excluded: with the source in A, the destination in B and
		// wcs_id A, only the inbound row for B is kept.
		if (isInbound && (wcs_id == null || !wcs_id.equals(dst_wcs_id))) {
			inboundMap = new LinkedHashMap<String,Object>();
			inboundMap.put("srcloc",srcloc);
			inboundMap.put("dstloc",dstloc);
			inboundMap.put("wcs_sys_id",dst_wcs_sys_id);
			inboundMap.put("putaway_flg",putaway_flg);
			inboundMap.putAll(dstMap);
		}
		if (isOutbound && (wcs_id == null || !wcs_id.equals(src_wcs_id))) {
			outboundMap = new LinkedHashMap<String,Object>();
			outboundMap.put("srcloc",srcloc);
			outboundMap.put("dstloc",dstloc);
			outboundMap.put("wcs_sys_id",src_wcs_sys_id);
			// Outbound rows always carry putaway_flg 0; only inbound and within rows take it from
			// the destination.
			outboundMap.put("putaway_flg",0);
			outboundMap.putAll(srcMap);
		}
		// Without a within row, the result combines the inbound and outbound maps, either of which
		// may be null.
		if (ret == null) {
			ret = getResFromMap(inboundMap,outboundMap);
		}
		return ret;
	}
	
	private Map<String,Object> getDefaultEvtMap(String wh_id, String wcs_id, String evt_typ,
			String evt_id) {
		Map<String,Object> ret = new LinkedHashMap<String,Object>();
		String sys_id = getWcsSysId(wh_id,wcs_id);
		if (sys_id != null) {
			ret.put("wh_id", wh_id);
			ret.put("wcs_id", wcs_id);
			ret.put("evt_typ", evt_typ);
			ret.put("direction", "X");
			ret.put("evt_id", evt_id);
			ret.put("enabled", true);
			ret.put("wcs_sys_id",sys_id);
		} else 
			ret.put("enabled", false);
		return ret;
	}
	
	/**
	 * Uses the cached "X" entry when present, otherwise a built default that is enabled only if a
	 * wcs_sys_id is found.
	 */
	public synchronized MocaResults getDefaultEvtConfig(String wh_id, String wcs_id, 
			String evt_typ, String evt_id) {
		Map<String,Object> map = getWcsMovInv(wh_id,wcs_id,evt_typ,"X");
		if (map == null || map.isEmpty())
			map=getDefaultEvtMap(wh_id,wcs_id,evt_typ,evt_id);
		return getResFromMap(map);
	}
	
	public synchronized MocaResults getEvtConfig(String wh_id, String stoloc, 
			String evt_typ) {
		return getResFromMap(getWcsMovInv(wh_id,getWcsId(wh_id, stoloc), evt_typ, "X"));
	}
	
	@Override
	public synchronized MocaResults refresh() throws MocaException {
		super.refresh();
		
		log.debug("loading wcs_mov_inv_map config");
		// Rows are gathered first and then swapped in, so keys removed from the config are
		// dropped without emptying the cache while others read it.
		Map<WcsMovInvMapKey,Map<String,Object>> loaded = new LinkedHashMap<WcsMovInvMapKey,Map<String,Object>>();
		MocaResults res = null;
		res = _moca.executeCommand("list wcs_mov_inv_map config");
		if (res != null) {
			res.reset();
			while (res.next()) {
				String wh_id = res.getString("wh_id");
				String wcs_id = res.getString("wcs_id");
				String evt_typ = res.getString("evt_typ");
				String direction = res.getString("direction");
				WcsMovInvMapKey key = new WcsMovInvMapKey(wh_id,wcs_id,evt_typ,direction);
				Map<String,Object> map=new LinkedHashMap<String,Object>();
				// Each entry holds every returned column by name, plus enabled set to true.
				for(int i=0;i< res.getColumnCount();i++) {
					map.put(res.getColumnName(i), res.getValue(i));
				}
				map.put("enabled", true);
				// For duplicate keys the first row wins.
				loaded.putIfAbsent(key,map);
			}

		}
		_evt_ids.putAll(loaded);
		// Keys missing from the new load are removed only after the new entries are written.
		_evt_ids.keySet().retainAll(loaded.keySet());
		return res;
	}

}
