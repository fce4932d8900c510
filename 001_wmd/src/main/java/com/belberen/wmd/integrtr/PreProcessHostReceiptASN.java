package com.belberen.wmd.integrtr;

import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.util.MocaUtils;

import java.util.Set;

/**
 * This class is invoked when preparing for Asn. 
 * 
 * 
 */
public class PreProcessHostReceiptASN
{
    /**
     * The context is taken once when the object is created and used for every call on it.
     */
    private final MocaContext _moca = MocaUtils.currentContext();

    /**
     * Builds the refresh cache for the given truck and warehouse, replacing
     * any cache left over from an earlier transaction.
     * 
     * @param trntyp
     * @param trknum
     * @param wh_id
     * @return MocaResults
     * @throws MocaException
     */
    public MocaResults execPreProcessHostReceiptASN(
                                           String  trntyp, 
                                           String  trknum, 
                                           String  wh_id) 
    throws MocaException
    {
        Set<Invdtl> invdtlSet = null;
        _moca.trace("ASN preprocess: preparing refresh cache for Truck='" + trknum + 
            "', Warehouse ID='" + wh_id + "'");              
        invdtlSet = CacheForRefreshHostReceiptASN.getInvdtlSet(trknum, wh_id);
        // addInvdtlSet keeps an existing cache, so a leftover one is removed first to force a
        // rebuild from the current database rows.
        if (invdtlSet != null)
        {
            _moca.trace("ASN preprocess: a refresh cache already exists for Truck='" + 
                trknum + "', Warehouse ID='" + wh_id + "'. This can " +
                    "happen if an earlier refresh transaction for the truck " +
                    "has errored and post-processing was not invoked. The " +
                    "cache will be discarded and recreated.");
            // Remove existing refresh cache.
            CacheForRefreshHostReceiptASN.removeInvdtlSet(trknum, wh_id);
        }
        // An empty result still leaves an empty cache, which post-processing then treats as
        // nothing to delete.
        CacheForRefreshHostReceiptASN.addInvdtlSet(trknum, wh_id);
        _moca.trace("ASN preprocess: refresh cache created.");
        return new SimpleResults();
    }

}
