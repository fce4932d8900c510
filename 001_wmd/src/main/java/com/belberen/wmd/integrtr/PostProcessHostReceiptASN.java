/*
 * Finishes a host receipt ASN transaction for one truck and warehouse: for a refresh, it walks the
 * cached inventory details built by the preprocess step and deletes from the database each one
 * whose edit flag was not set while the transaction ran. Unless a refresh finds no cache, the
 * cache entry is then removed, so a refresh must have gone through PreProcessHostReceiptASN first
 * for any deletion to happen.
 */
package com.belberen.wmd.integrtr;

import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.util.MocaUtils;

import java.util.Set;

/**
 * This class is invoked when unused inventory should be cleaned up
 * 
 * 
 */
public class PostProcessHostReceiptASN
{
    /**
     * The context is taken once, when the object is built, and reused for every command and trace
     * of this instance.
     */
    private final MocaContext _moca = MocaUtils.currentContext();

    /**
     * For a refresh transaction, deletes the cached inventory details that
     * were not edited, then discards the refresh cache.
     * 
     * @param trntyp
     * @param trknum
     * @param wh_id
     * @return MocaResults
     * @throws MocaException
     */
    public MocaResults execPostProcessHostReceiptASN(
                                            String  trntyp, 
                                            String  trknum,
                                            String  wh_id) 
    throws MocaException
    {        
        // trntyp must not be null; any value other than R skips straight to the cache removal.
        if (trntyp.compareTo("R") == 0)
        {
            final Set<Invdtl> invdtlSet = 
                CacheForRefreshHostReceiptASN.getInvdtlSet(trknum, wh_id);            
            // With no cache there is nothing to compare against, so nothing is deleted and the
            // method returns before removeInvdtlSet is reached.
            if (invdtlSet == null)
            {
                _moca.trace(
                    "ASN post process: could not locate refresh cache for " +
                    		"Truck='" + trknum + "', Warehouse ID='" + wh_id + "'");
                
                return new SimpleResults();
                
            }                    
            for (Invdtl invdtl : invdtlSet)
            {
                // Details whose flag was set to true are kept; every other cached detail goes to
                // the delete below.
                if (invdtl.isEditFlag() == true)
                {
                    _moca.trace(
                        "ASN post process: edited  inventory detail '" + 
                          invdtl.getDtlnum() + "'");                    
                }
                else 
                {
                    // The first select checks that the detail still exists, with status -1403
                    // caught; only when its status is 0 does the second select fetch invnum,
                    // client_id and supnum from the receive line in this warehouse and pipe them,
                    // with prtnum and prt_client_id from invdtl, into the delete command.
                    _moca.executeCommand(

                            "[select 'x' " +
                            "   from invdtl " +
                            "  where dtlnum = @dtlnum" +
                            "] catch(-1403) " +
                            "| " +
                            "if (@? = 0) " +
                            "{" + 
                            "    [select rcvlin.invnum," +
                            "            rcvlin.client_id," +
                            "            invdtl.prtnum," +
                            "            invdtl.prt_client_id," +
                            "            rcvlin.supnum" +
                            "       from invdtl, " +
                            "            rcvlin" +
                            "      where dtlnum = @dtlnum" +
                            "        and rcvlin.wh_id= @wh_id" +
                            "        and invdtl.rcvkey = rcvlin.rcvkey] " +
                            "    | " +
                            "    delete inventory for process host receipt asn" +
                            "     where dtlnum = @dtlnum" +
                            "       and wh_id = @wh_id" +
                            "       and invnum = @invnum" +
                            "       and prtnum = @prtnum" +
                            "       and client_id = @client_id" +
                            "       and prt_client_id = @prt_client_id" +
                            "       and supnum = @supnum" +
                            "}",
                            new MocaArgument("dtlnum", invdtl.getDtlnum()),
                            new MocaArgument("wh_id", wh_id));
    
                    // The trace is written once the command returns, whether or not a row was
                    // found to delete.
                    _moca.trace(
                        "ASN post process: deleted inventory detail '" + 
                          invdtl.getDtlnum() + "'");                    
                                        
                }    
            }            
        }
        
        
            
        // Runs for every transaction type that gets this far, so a non-refresh call also clears
        // any cache left for the truck.
        CacheForRefreshHostReceiptASN.removeInvdtlSet(trknum, wh_id);
        return new SimpleResults();
        
    }

}
