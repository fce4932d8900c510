/*
 * Decides whether a carrier and service level may ship to a destination, returning a one-row
 * result with intl_flg = 1 when allowed. The carrier's own intl_flg in cardtl is read first. Only
 * when that is 0 is the destination checked further. It finds the carrier's FASCOR destination
 * level, consults a static cache keyed by destination country, postal code, destination level and
 * warehouse, and on a miss asks the remote PM host through MOCA commands, caching the answer. Any
 * final value other than 1 sets a return status and yields null, and the restart hook empties the
 * shared cache.
 */
package com.belberen.wmd.pm;

import com.belberen.mcs.MissingArgumentException;
import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaServerHook;
import com.belberen.moca.MocaType;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.util.MocaUtils;
import com.belberen.sal.util.SelfAdjustingCache;
import com.belberen.wmd.WMDErrors;

public class CheckPmDestinationCountryAvailableForCarrier implements
MocaServerHook{
    
    public CheckPmDestinationCountryAvailableForCarrier() {
        
    }
    
    public CheckPmDestinationCountryAvailableForCarrier(MocaContext context) {
        _mocaContext = context;
    }

    public MocaResults execCheckPmDestinationCountryAvailableForCarrier(String carcod,
        String srvlvl, String dst_ctry_name, String dst_adrpsz, String wh_id) throws MocaException {
        // Resolved once and then kept, so an instance built with the no-argument constructor stays
        // bound to the context that was current at its first call.
        if (_mocaContext == null) {
            _mocaContext = MocaUtils.currentContext();
        }
        EditableResults retResults = new SimpleResults();
        MocaResults rs = new SimpleResults();
        
        // Checked in the order wh_id, carcod, srvlvl, so when several are missing the first in
        // that order is reported. dst_ctry_name and dst_adrpsz are not checked and may be null,
        // which CacheKey tolerates.
        if (wh_id == null || wh_id.isEmpty()) {
            throw new MissingArgumentException("wh_id");
        }
        if (carcod == null || carcod.isEmpty()) {
            throw new MissingArgumentException("carcod");
        }
        if (srvlvl == null || srvlvl.isEmpty()) {
            throw new MissingArgumentException("srvlvl");
        } 
        
        // Stays 0 if cardtl has no row for the carrier and service pair, so an unknown pair still
        // falls into the destination check below.
        int intl_flg = 0;

        String cmd = "[select intl_flg " + 
                "   from cardtl " + 
                "    where carcod = @carcod" + 
                "    and srvlvl = @srvlvl]";

        try {            
            rs = _mocaContext.executeInline(cmd,
                    new MocaArgument("carcod", carcod),
                    new MocaArgument("srvlvl", srvlvl));
            
            // Only the first matching row is read.
            if (rs.next()) {
                intl_flg = rs.getInt("intl_flg");
            }    
        } catch (MocaException e) {
            throw e;
        }
                
        // A carrier already flagged international skips every lookup below, including the cache.
        if (intl_flg == 0) {
            try {
                    
                // The carrier type and destination name are fixed literals, so only rows matching
                // both are found. A no-rows error raised here is handled by the catch below.
                cmd = "[select carxrf.dstlvl " + 
                        "   from cardtl " + 
                        "   join carxrf " + 
                        "     on carxrf.carcod = cardtl.carcod " + 
                        "    and carxrf.srvlvl = cardtl.srvlvl " + 
                        "  where carxrf.carcod = @carcod" + 
                        "    and carxrf.srvlvl = @srvlvl" + 
                        "    and cardtl.cartyp = '" + "S" + "'" + 
                        "    and carxrf.dstnam = '" + "FASCOR" + "']";
                rs = _mocaContext.executeInline(cmd,
                        new MocaArgument("carcod", carcod),
                        new MocaArgument("srvlvl", srvlvl));
                
                String dstlvl = "";
                // Keeps the last row's dstlvl. With no rows it stays the empty string, which is
                // still used in the cache key and in the remote request.
                while (rs.next()) {
                    dstlvl = rs.getString("dstlvl");
                }
           
                // The key leaves out carcod and srvlvl, so different carriers with the same
                // destination level, destination and warehouse share one cached answer.
                CacheKey key = new CacheKey();
                key.dst_ctry_name = dst_ctry_name;
                key.dst_adrpsz = dst_adrpsz;
                key.dstlvl = dstlvl;
                key.wh_id = wh_id;

                Integer cachedValue = _cache.get(key);
                // The ratio is hit count over access count as a float; for example, 3 hits in 4
                // accesses traces 0.750.
                _mocaContext.trace(String.format(
                        "Access cache, found = <%s> access %d hits %d hit ratio = %.3f",
                                cachedValue != null,
                        _cache.getAccessCount(),
                        _cache.getHitCount(),
                        ((float)_cache.getHitCount()) / _cache.getAccessCount()));
                
                // On a miss nothing is cached unless PM is installed and the remote check returns
                // a row, so those other cases are asked again on every call.
                if (cachedValue == null) {
                    
                    //get pm fascor configuration
                    cmd ="get pm fascor configuration " + 
                            " where wh_id = @wh_id";
                 
                    rs = _mocaContext.executeInline(cmd,
                            new MocaArgument("wh_id", wh_id));
      
                    String pmRemoteHost = "";
                    boolean isPMInstalled = false;
                    // Every row is read and the last one wins for both the host and the installed
                    // flag. With no rows PM counts as not installed, and intl_flg stays 0.
                    while (rs.next()) {
                      pmRemoteHost = rs.getString("pm_remote_host");
                      isPMInstalled = rs.getInt("installed") == 1;
                    }
      
                    if (isPMInstalled) {
                        
                        //get shipper identifier
                        String loc_id = "";                                     
      
                        cmd = "get pm shipper identifier " + 
                              "where wh_id = @wh_id";
                    
                        rs = _mocaContext.executeInline(cmd,
                                new MocaArgument("wh_id", wh_id));
      
                        // loc_id stays empty when no shipper identifier row comes back, and it is
                        // still passed on.
                        if (rs.next()) {
                          loc_id = rs.getString("loc_id");
                        }
                              
                        cmd = "^check pm destination country available for carrier " + 
                              "where pm_remote_host = @pm_remote_host" + 
                              "   and dst_ctry_name  = @dst_ctry_name" + 
                              "   and dst_adrpsz     = @dst_adrpsz" + 
                              "   and dstlvl         = @dstlvl" + 
                              "   and loc_id         = @loc_id";
                        
                        rs = _mocaContext.executeInline(cmd,
                                new MocaArgument("pm_remote_host", pmRemoteHost),
                                new MocaArgument("dst_ctry_name", dst_ctry_name),
                                new MocaArgument("dst_adrpsz", dst_adrpsz),
                                new MocaArgument("dstlvl", dstlvl),
                                new MocaArgument("loc_id", loc_id));
                        // Whatever integer the remote check returns is cached, including 0, so a
                        // refusal is remembered as well as an approval.
                        if (rs.next()) {
                            intl_flg = rs.getInt("intl_flg");
                            cachedValue = intl_flg;
                            _cache.put(key, cachedValue);
                        }
                    }
                } else {
                    intl_flg = cachedValue;
                }
            } catch (MocaException ex) {
                //check if carcod is not Small Package or Parcel dstlvl will return no data, set intl_flg to no (int value of 0)
                if (ex.getErrorCode() != WMDErrors.eDB_NO_ROWS_AFFECTED &&
                        ex.getErrorCode() != WMDErrors.eSRV_NO_ROWS_AFFECTED) {
                        // Any other MOCA error from the dstlvl, configuration, shipper or remote
                        // commands propagates unchanged.
                        throw ex;
                    } else {
                        // A no-rows error from any command in the try block lands here, not only
                        // from the dstlvl lookup, and forces intl_flg to 0.
                        _mocaContext.trace(
                                "Carrier typer not Small Packge/Parcel and International flag is turned off.");
                        intl_flg = 0;
                    }
            }            
        }
        

        // Only exactly 1 counts as allowed. A 0 or any other value from cardtl, the cache or the
        // remote host takes the else branch.
        if (intl_flg == 1) {
            retResults.addColumn("intl_flg", MocaType.INTEGER);
            retResults.addRow();
            retResults.setIntValue("intl_flg", intl_flg);
            return retResults;
        } else {
            try {
                //Check if carcod is for Small Package or Parcel pickup carcod not support international shipment, return no shipment error 10748 
                _mocaContext.trace(
                        "Small Packge/Parcel Carrier not support International Shipment.");
                // Sets NO_INTERNATIONAL_SHIPMENT_STATUS as the command's return status. The method
                // then returns null rather than an empty result.
                _mocaContext.executeInline("set return status "  +
                        "   where status = " + NO_INTERNATIONAL_SHIPMENT_STATUS);
                return null;
                } catch (MocaException ex) {
                    throw ex;
                }
        }
    }
    @Override
    public void onRestart(boolean clean) {
        // Empties the static cache shared by all instances, so answers from before the restart are
        // not reused.
        _cache.clear();
        
    }
    
    /**
     * Used only as a cache key. equals and hashCode both cover all four fields and treat two nulls
     * as equal.
     */
    private class CacheKey {
        
        private String dst_ctry_name;
        private String dst_adrpsz;
        private String dstlvl;
        private String wh_id;

        @Override
        public int hashCode() {
            // Uses the usual 31-multiplier combination, counting null as 0. With all four fields
            // null the result runs 1, 31, 961, 29791, 923521.
            final int prime = 31;
            int result = 1;
            result = prime
                    * result
                    + ((dst_adrpsz == null) ? 0 : dst_adrpsz.hashCode());
            result = prime
                    * result
                    + ((dst_ctry_name == null) ? 0 : dst_ctry_name.hashCode());
            result = prime * result
                    + ((dstlvl == null) ? 0 : dstlvl.hashCode());
            result = prime * result
                    + ((wh_id == null) ? 0 : wh_id.hashCode());
            return result;
        }
        
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            // Requires an exact class match, so an object of any other class never compares equal.
            if (getClass() != obj.getClass()) {
                return false;
            }
            CacheKey other = (CacheKey)obj;
            if (dst_adrpsz == null) {
                if (other.dst_adrpsz != null) {
                    return false;
                }
            }
            else if (!dst_adrpsz.equals(other.dst_adrpsz)) {
                return false;
            }
            if (dst_ctry_name == null) {
                if (other.dst_ctry_name != null) {
                    return false;
                }
            }
            else if (!dst_ctry_name.equals(other.dst_ctry_name)) {
                return false;
            }
            if (dstlvl == null) {
                if (other.dstlvl != null) {
                    return false;
                }
            }
            else if (!dstlvl.equals(other.dstlvl)) {
                return false;
            }
            if (wh_id == null) {
                if (other.wh_id != null) {
                    return false;
                }
            }
            else if (!wh_id.equals(other.wh_id)) {
                return false;
            }
            return true;
        }
        
        
    }
    
    private static final int _HARD_CACHE_INITIAL_SIZE = 1000;
    private static final int _HARD_CACHE_MAX_CAPACITY = 1000;
    private static final int _SOFT_CACHE_INITIAL_SIZE = 1000;
    private static final int _SOFT_CACHE_MAX_CAPACITY = 10000;

    /**
     * Static, created once in the initializer below and shared by every instance of this class.
     */
    private static SelfAdjustingCache<CacheKey, Integer> _cache;
    
    static {
        _cache = new SelfAdjustingCache<CacheKey, Integer>(
                _HARD_CACHE_INITIAL_SIZE,
                _HARD_CACHE_MAX_CAPACITY,
                _SOFT_CACHE_INITIAL_SIZE,
                _SOFT_CACHE_MAX_CAPACITY);

    }
    private static final int NO_INTERNATIONAL_SHIPMENT_STATUS = 10748;
    private MocaContext _mocaContext;
}
