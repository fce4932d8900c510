package com.belberen.wmd.intrinsic;

import java.util.HashMap;
import java.util.Map;

import com.belberen.mcs.MissingArgumentException;
import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.util.MocaUtils;
import com.belberen.wmd.WMDErrors;

/**
 * Closes a stop for loading. It checks that the stop is still open and all its inventory is in
 * shipping areas, stages and loads its shipments, rolls shipped quantities up to order lines,
 * completes pick work and load work, then flags the stop complete.
 */
public class WriteStopLoaded {
    private final MocaContext moca;
    
    /**
     * Construct WriteStopLoaded using the current Moca Context
     * from the Thread Local context of the MocaUtils Class
     */
    public WriteStopLoaded() {
        moca = MocaUtils.currentContext();
    }

    /**
     * Constructor of WriteStopLoaded set for a specific context
     * @param mocaContext MocaContext
     */
    public WriteStopLoaded(MocaContext mocaContext) {
        moca = mocaContext;
    }

    private static Map<String, Object> bindArgs(Object... namesAndValues) {
        Map<String, Object> args = new HashMap<String, Object>();
        // Arguments are read as name/value pairs, so a trailing name with no value is dropped, a
        // repeated name keeps its last value, and a non-String name fails the cast.
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            args.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return args;
    }

    /**
     * Marks a stop as loaded and completed.
     * @return the stop with its carrier move and trailer
     */
    public MocaResults execWriteStopLoaded(String wh_id, String stop_id,
            String stop_seal) throws MocaException {
        MocaResults res = moca.newResults();
        EditableResults dstres = moca.newResults();
        String statement;
        String sql;
        int retstatus = 0;

        int newShpqty = 0;
        String currentOrdlin;
        String lastOrdlin = "";
        String cmd = "";
        int pltctlStopLoaded = 0;

        // Null arguments are treated as empty strings, so the checks below reject null and blank
        // ids alike.
        wh_id    = (wh_id    == null) ? "" : wh_id.trim();
        stop_id  = (stop_id  == null) ? "" : stop_id.trim();
        stop_seal = (stop_seal == null) ? "" : stop_seal.trim();


        if (wh_id.isEmpty()) {
            throw new MissingArgumentException("wh_id");
        }
        if (stop_id.isEmpty()) {
            throw new MissingArgumentException("stop_id");
        }
        try {
            sql = ("[select 'x' tempcol " +
                        "  from stop " +
                        " where stop_id = @stop_id " +
                        "    and stop_cmpl_flg = 1]");
            // This check is inverted: finding a row means the stop is already complete. Any error,
            // -1403 included, leaves retstatus nonzero and lets the load continue.
            moca.executeCommand(sql, bindArgs("stop_id", stop_id));
        }
        catch (MocaException e) {
            retstatus = e.getErrorCode();
        }
        if (retstatus == 0) {
            // Cannot load an already closed stop
            throw new MocaException(WMDErrors.eSTOP_COMPLETE);
        }

        try {
            retstatus = 0;
            sql = ("[select 'x' tempcol " +
                    "   from locmst, " +
                    "         invlod, " +
                    "         invsub, " +
                    "         invdtl, " +
                    "         shipment_line, " +
                    "         shipment " +
                    "   where locmst.stoloc = invlod.stoloc " +
                    "     and locmst.wh_id = invlod.wh_id " +
                    "      and invlod.lodnum = invsub.lodnum " +
                    "     and invsub.subnum = invdtl.subnum " +
                    "     and invdtl.ship_line_id = " +
                    "     shipment_line.ship_line_id " +
                    "     and shipment_line.ship_id = shipment.ship_id " +
                    "     and shipment.stop_id = @stop_id " +
                    "     and rownum < 2 " +
                    "     and locmst.arecod not in " +
                    "    (select arecod " +
                    "       from aremst " +
                    "      where shpflg = 1)]");
            // A row here means some inventory for the stop sits in an area without the ship flag.
            // rownum < 2 keeps this to a single-row existence test.
            moca.executeCommand(sql, bindArgs("stop_id", stop_id));
        }
        catch (MocaException e) {
            retstatus = e.getErrorCode();
        }
        if (retstatus == 0) {
            // Inventory for this stop is still outside a shipping area
            throw new MocaException(WMDErrors.eINT_STOP_NOT_FULLY_LOADED);
        }

        // Check for pallet control entries for this stop

        try {
            sql =
                " get installed configuration " +
                "     where config = 'PALLETCTL' " +
                "       and wh_id = @wh_id ";
            res = moca.executeCommand(sql, bindArgs("wh_id", wh_id));
            if (res.next()) {
                if (res.getInt("installed") == 1) {
                    // Check for pallet control stop loaded status.

                    sql =
                        " check palletctl stop loaded " +
                        "     where stop_id = @stop_id " +
                        "catch (-1403) ";
                    // Because of catch(-1403), a missing row does not throw, and only another
                    // error leaves pltctlStopLoaded at 0.
                    res = moca.executeCommand(sql, bindArgs("stop_id", stop_id));
                    res.next();
                    // The check did not fail, so the stop counts as
                    // loaded under pallet control.
                    pltctlStopLoaded = 1;
                }
            }
        }
        catch (MocaException e) {
            // A failure here is not rethrown. It only leaves pltctlStopLoaded at 0, which blocks
            // staging later.
            retstatus = e.getErrorCode();
        }
        // Make a temporary list of all shipments part of this stop that have not been staged yet
        try {
            sql = "[select ship_id " +
                       "   from shipment " +
                       "  where stop_id = @stop_id " +
                       "    and stgdte is null] ";
            res = moca.executeCommand(sql, bindArgs("stop_id", stop_id));
        }
        catch(MocaException e) {
            retstatus = e.getErrorCode();
        }
        
        // Set the stage date of shipments not staged yet if pallet control allows us to.
        if(res.next()) {
            
            // Pallet control does not allow for staging the loader yet
            if(pltctlStopLoaded != 1) {
                // Shipments part of this stop have not been pallet control loaded
                throw new MocaException(WMDErrors.eINT_SHIP_ID_NOT_YET_STAGED);
            }
            
            // Set stgdte for shipments with null stage date for this stop
            res.reset();
            while(res.next()) {
                sql = " write stage shipment " +
                        "     where ship_id = @ship_id " +
                        "       and wh_id = @wh_id";
                moca.executeCommand(sql, bindArgs("ship_id", res.getString("ship_id"),
                        "wh_id", wh_id));
            }
        }
        
        // Update load date on shipments
        statement =
            " [select ship_id " +
            "    from shipment " +
            "   where stop_id = @stop_id]";
        res = moca.executeInline(statement, bindArgs("stop_id", stop_id));
        
        while(res.next()){
            // Every shipment on the stop, including those just staged, moves to status 'D' and
            // gets a load date.
            statement =
            " change shipment status " +
            "     where ship_id = '" + res.getString("ship_id") + "'" +
            "       and shpsts = 'D' " +
            " | " +
            " [update shipment " +
            "     set loddte = sysdate " +
            "   where ship_id = '" + res.getString("ship_id") + "']";
            
            moca.executeCommand(statement); 
        }

        try {
            retstatus = 0;

            // Rows are ordered by order line so that consecutive rows
            // for the same order line can be summed up below

            statement =
                "[ select shipment_line.ordnum, " +
                "        shipment_line.client_id, " +
                "        shipment_line.ordlin, " +
                "        shipment_line.ordsln, " +
                "        ord_line.prt_client_id, " +
                "        shipment_line.wh_id, " +
                "        shipment_line.ship_line_id, " +
                "        shipment_line.shpqty + " +
                "        shipment_line.stgqty shpqty, " +
                "        (ord_line.shpqty + shipment_line.shpqty + " +
                "        shipment_line.stgqty) new_shpqty, " +
                "       ord_line.distro_id " +
                "   from ord_line, " +
                "        shipment_line, " +
                "        shipment " +
                "  where shipment_line.linsts = 'I' " +
                "    and shipment_line.ordnum = ord_line.ordnum " +
                "    and shipment_line.ordlin = ord_line.ordlin " +
                "    and shipment_line.ordsln = ord_line.ordsln " +
                "    and shipment_line.client_id = ord_line.client_id " +
                "    and shipment_line.wh_id  = ord_line.wh_id " +
                "    and shipment_line.ship_id = shipment.ship_id " +
                "    and shipment.stop_id = @stop_id " +
                "  order by shipment_line.ordnum, " +
                "           shipment_line.ordlin, " +
                "           shipment_line.ordsln, " +
                "           shipment_line.ship_line_id] catch(-1403) ";
                res = moca.executeCommand(statement, bindArgs("stop_id", stop_id));
        }
        catch(MocaException e) {
            retstatus = e.getErrorCode();
        }

        // Loop through shipment_line and ord_line records defined up above
        if(retstatus == 0){
            while(res.next()) {
                // update shipment line status
                try{
                    // The line is closed with its staged quantity folded into shpqty. shpqty comes
                    // from the query as shpqty + stgqty, so stgqty can be zeroed.
                    cmd = " change shipment line " +
                          "    where ship_line_id    = '" + res.getString("ship_line_id") + "'" +
                          "       and shpqty          = '" + res.getInt("shpqty") + "'" +
                          "       and stgqty          = 0 " +
                          "       and linsts          = 'C'" +
                          "       and ignore_status   = 1 " +
                          " catch(-1403)";
                    moca.executeCommand(cmd);
                }
                catch (MocaException ex) {
                    // -1403 means nothing got updated
                    // we can ignore that - let any other error get thrown up
                    // to the caller immediately
                    if (ex.getErrorCode() != WMDErrors.eDB_NO_ROWS_AFFECTED) {
                        throw ex;
                    }
                }
                
                // Create the where clause
                currentOrdlin =
                    "   and ordnum = '" + res.getString("ordnum") + "'" +
                    " and ordlin = '" + res.getString("ordlin") + "'" +
                    " and ordsln = '" + res.getString("ordsln") + "'" +
                    " and client_id = '" + res.getString("client_id") + "'" +
                    " and prt_client_id = '" + res.getString("prt_client_id") + "'" +
                    " and wh_id = '" + res.getString("wh_id") + "'";

               // Add distro_id if the line has one
               if (res.getString("distro_id") != null){
                   // Lines with a distro carry distro_id and skip_distro into the order line
                   // change, so they form their own group.
                   currentOrdlin +=
                   " and distro_id = '" + res.getString("distro_id") + "'" + 
                   " and skip_distro = 1";
               }
                  
                // This ordline group is not ready, so add more to it
                if(lastOrdlin.compareTo("") != 0 && lastOrdlin.compareTo(currentOrdlin) == 0) {
                    newShpqty += res.getInt("shpqty");
                }
                // New ordline group identified so process the last ordline group
                else {
                    // If this is not the first ordline group process last group
                    if (lastOrdlin.compareTo("") != 0) {
                        try {
                            cmd =
                                " change order line " +
                                "     where shpqty = '" + newShpqty + "'" +
                                lastOrdlin +
                                " catch(-1403)";
                            moca.executeCommand(cmd);
                        }
                        catch (MocaException ex) {
                            // -1403 means nothing got updated
                            // let any other error get thrown up to the caller
                            // immediately
                            if (ex.getErrorCode() != WMDErrors.eDB_NO_ROWS_AFFECTED) {
                                throw ex;
                            }
                        }
                    }
                    
                    // Get new ordline group
                    lastOrdlin = currentOrdlin;
                    // The group starts from new_shpqty, so the order line's existing quantity is
                    // counted once per group and later rows add only their own shpqty.
                    newShpqty = res.getInt("new_shpqty");
                }
            }
            
            // Process the last ordline group identified
            if (lastOrdlin.compareTo("") != 0) {
                try {
                    cmd =
                        " change order line " +
                        "     where shpqty = '" + newShpqty + "'" +
                        lastOrdlin +
                        " catch(-1403)";
                    moca.executeCommand(cmd);
                }
                catch (MocaException ex) {
                    // -1403 means nothing got updated
                    // let any other error get thrown up to the caller
                    // immediately
                    if (ex.getErrorCode() != WMDErrors.eDB_NO_ROWS_AFFECTED) {
                        throw ex;
                    }
                }
            }
        }


        // Check if we need to update pick work for this stop.
        // We only want to set them to complete if there  are no shipments part of the stop that
        // have been left unshipped. Any unshipped shipments will have a null loaded date,
        // if we find at least one unshipped shipment we don't set the pick work to complete.
        moca.trace("Updating pckwrks to complete for stop_id ='" + stop_id + "'");
       // Set all pick works to complete
       try{
           // Pick work is completed only for work references on loaded shipments, and only where
           // no shipment tied to that work still has a null load date. Errors are ignored.
           statement =
           "[update pckwrk_hdr " +
           "    set pcksts = 'C' " +
           "  where pckwrk_hdr.wrkref in " +
           "  (select wrkref " +
           "     from pckwrk_dtl " +
           "    right outer join shipment sh " +
           "       on sh.ship_id = pckwrk_dtl.ship_id " +
           "    where sh.stop_id = @stop_id " +
           "      and sh.loddte is not null) " +
           "    and not exists " +
           "  (select 'x' " +
           "     from pckwrk_view " +
           "     join shipment sh " +
           "       on sh.ship_id = pckwrk_view.ship_id " +
           "    where pckwrk_view.wrkref = pckwrk_hdr.wrkref " +
           "      and sh.loddte is null " +
           "      and rownum < 2)]";
           moca.executeCommand(statement, bindArgs("stop_id", stop_id));
       }
       catch(MocaException e){}

       // Now that the pckwrks are complete we want to set the pckmov stoloc to empty

       try{
           moca.trace("Clearing pckmovs of storage location for stop_id ='" + stop_id + "'");
           // Pick moves are matched by combination code from pick work details of shipments
           // already stamped with a load date.
           statement = "[update pckmov " +
               "    set stoloc = '' " +
               "  where cmbcod in " +
               "  (select cmbcod " +
               "     from pckwrk_dtl pw, shipment sh " +
               "    where pw.ship_id = sh.ship_id " +
               "      and sh.stop_id = @stop_id " +
               "      and sh.loddte is not null)] catch(-1403) ";
           moca.executeCommand(statement, bindArgs("stop_id", stop_id));


           // Complete the schedule batch unless the policy turns it off
           statement = "[select 'x' " +
           "  from poldat_view " +
           " where polcod = 'WRITE-STOP-LOADED' " +
           "    and polvar = 'MISCELLANEOUS' " +
           "    and polval = 'COMPLETE-SCHBAT-DURING-LOAD' " +
           "    and wh_id  = @wh_id " +
           "   and upper(rtstr1) = 'N']  ";
           moca.executeCommand(statement, bindArgs("wh_id", wh_id));
       }
       catch (MocaException ex) {
           // Only -1403 completes the batch: no row means the policy does not turn completion off.
           // A pckmov update that touches no rows is caught in its statement, so the policy
           // select still runs. Any other error is swallowed and the batch is left alone.
           if (ex.getErrorCode() == WMDErrors.eDB_NO_ROWS_AFFECTED) {
               moca.trace("Updating schbat to complete for stop_id ='" + stop_id + "'");
               statement = "complete schbat " +
               "for stop " +
               "    where stop_id = @stop_id " +
                   "catch(-1403)";
                     res = moca.executeCommand(statement, bindArgs("stop_id", stop_id));
           }
       }
        
        // Clean any lod work  items for the stop id
        try {
            // Get current usr and device
            moca.getSystemVariable("usr_id");
            moca.getSystemVariable("devcod");
            // Get work in queue for the stop being loaded
            statement =
                "[select reqnum " +
                "   from wrkque " +
                "  where refloc = @stop_id " +
                "    and oprcod = 'LOD']";
            // Load work is found by refloc holding the stop id. Each item is completed without a
            // move, acknowledged by the current device and user.
            res = moca.executeCommand(statement, bindArgs("stop_id", stop_id));
            
            // Complete the work
            while(res.next()){
                statement = 
                    " complete work "+
                    "     where reqnum = '" + res.getString("reqnum") + "' " +
                    "       and prcmod = '" + "nomove" + "' " +
                    "       and ackdevcod  = '" + moca.getSystemVariable("devcod") + "'" +
                    "      and ack_usr_id = '" + moca.getSystemVariable("usr_id") + "' ";
                
                moca.executeCommand(statement);
            }
        }
        catch(MocaException e){
            // Failures while completing load work are swallowed, and the stop is still marked
            // complete.
            retstatus = e.getErrorCode();
        }
        
        // Mark the stop as completed
        try{
            retstatus = 0;
            // stop_seal may be empty here. Only wh_id and stop_id are required.
            statement =
                " change stop " +
                "     where stop_cmpl_flg = 1 " +
                "       and stop_id = @stop_id " +
                "       and stop_seal = @stop_seal ";
            res = moca.executeCommand(statement, bindArgs("stop_id", stop_id,
                    "stop_seal", stop_seal));
        }
        catch(MocaException ex){
            throw ex;
        }
        
        // Return the stop with its carrier move and trailer
        if(retstatus == 0){
            try {
                statement =
                    "[select car_move.car_move_id, " +
                    "       trlr.trlr_id " +
                    "  from car_move " +
                    "  left outer join trlr " +
                    "  on car_move.trlr_id = trlr.trlr_id " +
                    "  join stop " +
                    "  on stop.car_move_id = car_move.car_move_id " +
                    " where stop.stop_id = @stop_id]";
    
                    res = moca.executeCommand(statement, bindArgs("stop_id", stop_id));
                    // Columns are added only after the select succeeds, so a failed select also
                    // returns an empty result.
                    dstres.addColumn("stop_id",MocaType.STRING);
                    dstres.addColumn("car_move_id",MocaType.STRING);
                    dstres.addColumn("trlr_id",MocaType.STRING);
                    res.next();
                    dstres.addRow();
                    dstres.setStringValue("stop_id",stop_id);
                    dstres.setStringValue("car_move_id",res.getString("car_move_id"));
                    dstres.setStringValue("trlr_id",res.getString("trlr_id"));
            }
            catch(MocaException e){
                retstatus = e.getErrorCode();
            }
        }
        return dstres;
    }
}
//end of class
