/*
 * Keeps a process-wide, synchronized map from a truck-and-warehouse key to the sorted set of
 * inventory details received on that truck, so that a refresh of a host receipt can later tell
 * which details were touched. Each of the three accessors first resolves the caller's warehouse id
 * through the get warehouse id command and builds the key from the returned id, so that calls for
 * the same truck and warehouse meet at one entry. addInvdtlSet loads the set from the database
 * once, getInvdtlSet hands back the stored set itself rather than a copy, and removeInvdtlSet
 * discards it. The map is static, so an entry outlives the command that made it until it is
 * removed.
 */
package com.belberen.wmd.integrtr;

import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.util.MocaUtils;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * This utility class is used to cache the valid Invdtl objects for a given truck 
 * and warehouse.
 * 
 * This class would be used for processing a host RECEIPTASN transaction 
 * which is of REFRESH type.
 * 
 */
public class CacheForRefreshHostReceiptASN
{ 
    ////////////////////////////////////////////////////////////////////////////
    // Private static attributes
    ////////////////////////////////////////////////////////////////////////////
    // A map of <trknum_wh_id,Set<Invdtl>> that serves as a cache
    private static final Map<String, Set<Invdtl>> _RCV_TRK_MAP = 
        Collections.synchronizedMap(new TreeMap<String,Set<Invdtl>>());
       
    ////////////////////////////////////////////////////////////////////////////
    // Protected static methods
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Accessor to the cache of valid inventory details for receiving.
     *
     * @param trknum
     * @param wh_id
     * @return Set<Invdtl> Valid inventory details for receiving
     * @throws MocaException
     */
    protected static Set<Invdtl> getInvdtlSet(String trknum, String wh_id) throws MocaException
    {
        // The context belongs to the current call, and every command and trace below runs through
        // it.
        final MocaContext moca = MocaUtils.currentContext();

        MocaResults resWhId = null;
        // A null warehouse is sent to the lookup as an empty string, so the id the lookup returns,
        // not the raw argument, decides the key.
        if (wh_id == null)
            wh_id = "";
        
        resWhId = moca.executeCommand("get warehouse id " +
                    "    where wh_id = @wh_id",
                    new MocaArgument("wh_id", wh_id));        
        // Only the first row of the lookup is read, and its wh_id replaces the argument from here
        // on.
        resWhId.next();
        wh_id = resWhId.getString("wh_id");
        
        // The map's own set is returned, so changes to its Invdtl objects are seen by every later
        // caller for this truck and warehouse; null means no set was added for this key or it has
        // been removed.
        final Set<Invdtl> value = _RCV_TRK_MAP.get(getKey(trknum, wh_id));
        if (value == null)
        {
            moca.trace(
                "ASN Cache getInvdtlSet(): cache not found for Truck='" + 
            		  trknum + "', Warehouse ID='" + wh_id);        
        }
        // Returns null when no entry exists; the trace above is written only in that case.
        return value;    
    }
    
    /**
     * This method deletes the receiving cache from the map.
     * 
     * @param trknum
     * @param wh_id
     */
    protected static void removeInvdtlSet(String trknum, String wh_id)
    {
        final MocaContext moca = MocaUtils.currentContext();
        
        // The key is built from the id the lookup command returns, as in getInvdtlSet.
        try
        {
            // Here a failed lookup or an empty result leaves wh_id as passed, and the removal
            // still goes ahead with that value.
            final MocaResults resWhId = moca.executeCommand("get warehouse id " +
                    "    where wh_id = @wh_id",
                    new MocaArgument("wh_id", wh_id == null ? "" : wh_id));
            if (resWhId.next())
                wh_id = resWhId.getString("wh_id");
        }
        catch (MocaException e)
        {
            moca.trace(
                "ASN Cache removeInvdtlSet(): warehouse id lookup failed for Warehouse ID='" +
                  wh_id + "'");
        }
        
        // A null wh_id that the lookup did not replace becomes the text null in the key, for
        // example T100_null.
        final String key = getKey(trknum, wh_id);
        
        // The check only chooses which trace line is written; removing an absent key would leave
        // the map unchanged.
        if (_RCV_TRK_MAP.containsKey(key))
        {
            _RCV_TRK_MAP.remove(key);
            moca.trace(
                "ASN Cache removeInvdtlSet(): cache removed for Truck='" + 
                  trknum + "', Warehouse ID='" + wh_id + "'");
        } 
        else 
            moca.trace(
                "ASN Cache removeInvdtlSet(): cache not found for Truck='" + 
                  trknum + "', Warehouse ID='" + wh_id + "'");        
    }
    
    /**
     * Adds valid inventory details for the given truck in the cache for 
     * receiving.
     *
     * @param trknum
     * @param wh_id
     * @throws MocaException
     */
    protected static void addInvdtlSet(String trknum, String wh_id) throws MocaException
    {
        final MocaContext moca = MocaUtils.currentContext();

        MocaResults resInventory = null;
        MocaResults resWhId = null;
        
        String cmd = null;
        
        // getInvdtlSet resolves the warehouse itself, so an existing entry is found under the
        // resolved key and the method returns without reloading; a stale set must be removed
        // first, as the preprocess step does.
        if (getInvdtlSet(trknum, wh_id) != null)
        {
            moca.trace(
                "ASN Cache addInvdtlSet(): cache already exists for Truck='" + 
                  trknum + "', Warehouse ID='" + wh_id + "'");        
            return;
        }       

        // The lookup is repeated because getInvdtlSet does not hand back the resolved id, and both
        // the query and the key below need it.
        resWhId = moca.executeCommand("get warehouse id " +
                "    where wh_id = @wh_id",
                new MocaArgument("wh_id", wh_id));
    
        resWhId.next();
        wh_id = resWhId.getString("wh_id");
    
        // Only receive lines with seqnum 0 and blind_flg 0 for this truck and warehouse
        // contribute; asset_typ falls back from the subload to the load, and the load flags and
        // receive-line columns are joined in so Invdtl can fill its fields from one row. Errors
        // with status -1403 from the bracketed select are caught rather than thrown.
        cmd = "[" +                                                               
             "select invdtl.*, " +                                            
             "       nvl(invsub.asset_typ, invlod.asset_typ) asset_typ, " +     
             "       invlod.lodnum, " +                                         
             "       invlod.load_attr1_flg,  " +                                
             "       invlod.load_attr2_flg,  " +                                
             "       invlod.load_attr3_flg,  " +                                
             "       invlod.load_attr4_flg,  " +                                
             "       invlod.load_attr5_flg,  " +                                
             "       rcvlin.invnum, " +                                         
             "       rcvlin.invlin, " +                                         
             "       rcvlin.invsln, " +                                         
             "       rcvlin.client_id, " +                                      
             "       rcvlin.ship_line_id rcvlin_ship_line_id, " +               
             "       rcvlin.prt_client_id " +                                 
             "  from invdtl " +                                               
             "  join rcvlin " +                                               
             "    on rcvlin.rcvkey = invdtl.rcvkey " +                        
             "  join invsub " +                                               
             "    on invsub.subnum = invdtl.subnum " +                        
             "  join invlod " +                                               
             "    on invlod.lodnum = invsub.lodnum " +                        
             " where rcvlin.seqnum = 0 " +                                    
             "   and rcvlin.blind_flg = 0 " +                                 
             "   and rcvlin.trknum = @trknum" +                      
             "    and rcvlin.wh_id  = @wh_id" +                       
             "] catch(-1403)";                                                

        resInventory = moca.executeCommand(cmd,
                new MocaArgument("trknum", trknum),
                new MocaArgument("wh_id", wh_id));          

        // A TreeSet ordered by Invdtl.compareTo keeps details sorted by dtlnum with a null dtlnum
        // first; of two rows with the same dtlnum only the first is kept.
        final Set<Invdtl> invdtlSet = new TreeSet<Invdtl>();
        
        while (resInventory.next())
        {
            // Each row becomes one Invdtl, with blank strings read as null and null numbers as 0.
            final Invdtl invdtl = new Invdtl(resInventory);
            invdtlSet.add(invdtl);
            moca.trace(
                "ASN Cache addInvdtlSet(): added inventory detail '" +
                  invdtl.getDtlnum() + "'");        
        }
        // The set is stored even when no rows came back, so a later getInvdtlSet returns an empty
        // set rather than null for this truck.
        _RCV_TRK_MAP.put(getKey(trknum, wh_id), invdtlSet);
        moca.trace(
            "ASN Cache addInvdtlSet(): added cache for Truck='" + trknum + 
              "', Warehouse ID='" + wh_id);              
        
        // Dumps the whole cache to the trace after each add, not just this truck's entry.
        printCache();        
    }
    
    /**
     * @param trknum
     * @param wh_id
     * @return The key into the Map for the given trknum and wh_id
     */
    private static String getKey(String trknum, String wh_id)
    {
        // Example: trknum T100 and wh_id WH1 give T100_WH1. Callers pass the wh_id returned by the
        // lookup so all three accessors agree on the key.
        return trknum + "_" + wh_id;    
    }

    
    /**
     * A utility method to print all the Invdtl objects in the cache
     *
     */
    protected static void printCache() 
    {
        Set<Invdtl> value;
        int index = 0;
        final MocaContext moca = MocaUtils.currentContext();
        
        // Iterating a synchronized map's key set is not covered by the map's own locking, so the
        // walk holds the map's monitor to stop other threads adding or removing entries midway.
        synchronized (_RCV_TRK_MAP)
        {
        Set<String> keys = _RCV_TRK_MAP.keySet(); 
        moca.trace(
            "ASN Cache printCache(): # Elements=" + keys.size());        
        for (String key : keys)
        {
          // The get runs under the same lock, so the value for a listed key cannot disappear
          // before its size is read.
          value = _RCV_TRK_MAP.get(key);
          moca.trace(
              "  Element " + (++index) + ": key='" + key + 
                "', number of inventory details=" + value.size());  
          // Details print in the set's dtlnum order.
          for (Invdtl invdtl : value)
          {
              moca.trace(
                  "    dtlnum='" + invdtl.getDtlnum() + "'");          
          }          
        }
        }
    }
}
