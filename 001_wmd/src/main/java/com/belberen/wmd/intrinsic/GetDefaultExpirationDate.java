/*
 * Works out a single expiration date for inventory being identified and returns it as an
 * `expire_dte` column. It first requires `wh_id` and replaces both client ids with what "get
 * client id" publishes. It then reads two warehouse policies that switch defaulting on for
 * receiving and for work orders. The context is chosen from the inputs: a tracking number means
 * receiving, otherwise a work order number means work order, otherwise a generic lookup. A lot
 * that already has an expiration date short-circuits everything. Otherwise "get expiration date"
 * runs with the arguments of the chosen context.
 */
package com.belberen.wmd.intrinsic;

import com.belberen.mcs.MissingArgumentException;
import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.util.MocaUtils;

/*
 * Get default expiration date for receipt
 */

public class GetDefaultExpirationDate {
    /**
     * Taken from the current context when the object is built, so every call on this instance uses
     * that context.
     */
    private final MocaContext _moca = MocaUtils.currentContext();
    
    public MocaResults execGetDefaultExpirationDate(

            String trknum,
            String client_id,
            String prt_client_id,
            String supnum,
            String invnum,
            String invlin,
            String invsln,
            String rcvkey,
            String wkonum,
            String wkorev,
            String prtnum,
            String orgcod,
            String lotnum,
            String revlvl,
            String whId,
            Integer shelfLife,
            String shelfTimecode) 
                    throws MocaException {
        
        // `resPtr` is the only object returned, while `res` is reassigned by each command in turn
        // and is read at the end.
        EditableResults resPtr = _moca.newResults();
        MocaResults res = _moca.newResults();
        String cmd = null;
        boolean def_rcv = false;
        boolean isWko = false;
        boolean isRcv = false;
        boolean def_wko = false;

        if (whId == null) {
            throw new MissingArgumentException("wh_id");
        }

        // Shelf life is passed to the commands as text, so 30 becomes "30"; a null stays null.
        String shelfLifeValue = (shelfLife == null) ? null : shelfLife.toString();

        // Normalizes the client id: when the command publishes a row, its `client_id` replaces the
        // caller's value for every later command.
        cmd = "get client id "
                + "    where client_id = @client_id";
        
        try {
            res = _moca.executeCommand(cmd,
                    new MocaArgument("client_id", client_id));

            if (res.next()) {
                client_id = res.getString("client_id");
            }

        } catch (MocaException ex) {
            res.close();
            _moca.trace("Invalid client id");
            throw ex;
        }
        
        // The item client id goes through the same command under the argument name
        // `prt_client_id`, but the replacement is still read from the `client_id` column.
        cmd = "get client id "
                + "    where client_id = @prt_client_id";
        
        try {
            res = _moca.executeCommand(cmd,
                    new MocaArgument("prt_client_id", prt_client_id));

            if (res.next()) {
                prt_client_id = res.getString("client_id");
            }

        } catch (MocaException ex) {
            res.close();
            _moca.trace("Invalid Item client id");
            throw ex;
        }
        
        // Getting Default expiration date for Recieving flag.
        cmd = "list policies "
                + "    where polcod = 'IDENTIFY' "
                + "     and polvar = 'MISCELLANEOUS' "
                + "     and polval = 'DEFAULT-EXPDTE-FOR-RCV' "
                + "     and rtnum1 = 1  "
                + "     and wh_id  = @wh_id";
        
        // The policy counts as on only if the lookup returns without error, and
        // `NotFoundException` turns it off. Any other failure propagates, so a broken policy
        // lookup aborts the whole call instead of defaulting to off.
        try {
            _moca.executeCommand(cmd, new MocaArgument("wh_id", whId));
            def_rcv = true;
        } catch (NotFoundException e) {
            def_rcv = false;
        } catch (MocaException e) {
            throw e;
        }
        
        _moca.trace("Defaulting expiration date "
                    + " for recieving is set to " + def_rcv);  
        
        // Get default expiration date for Work Order flag.
        cmd = "list policies "
                + "    where polcod = 'IDENTIFY' "
                + "     and polvar = 'MISCELLANEOUS' "
                + "     and polval = 'DEFAULT-EXPDTE-FOR-WKO' "
                + "     and rtnum1 = 1  "
                + "     and wh_id  = @wh_id";

        // Same check as for receiving, with the work order policy value; its outcome gates only
        // the work order branch.
        try {
            _moca.executeCommand(cmd, new MocaArgument("wh_id", whId));
            def_wko = true;
        } catch (NotFoundException e) {
            def_wko = false;
        } catch (MocaException e) {
            throw e;
        }
        
        _moca.trace("Defaulting expiration date for work orders is set to " 
                    + def_wko);
        
        // Tracking number takes precedence: with both `trknum` and `wkonum` given, the receiving
        // path is used and `wkonum` is ignored.
        if (trknum != null) {
            isWko = false;
            isRcv = true;
        } else if (wkonum != null) {
            isWko = true;
            isRcv = false;
        } else {
            isWko = false;
            isRcv = false;
        }
        
        // Use the expiration date already recorded for the lot, if any
        if (lotnum != null) {
            // Only a lot row with a non-null `expdte` counts, so a lot recorded without a date
            // falls through to the defaulting rules below.
            cmd = "[select expdte "
                    + "    from prtlot"
                    + "    where lotnum = @lotnum"
                    + "     and prtnum = @prtnum"
                    + "     and prt_client_id = @prt_client_id"
                    + "     and wh_id = @wh_id"
                    + "     and expdte is not NULL ]";
            
            // If we find the expiration date we can
            // continue and dont need to check further
            try {
                res = _moca.executeCommand(cmd,
                        new MocaArgument("lotnum", lotnum),
                        new MocaArgument("prtnum", prtnum),
                        new MocaArgument("prt_client_id", prt_client_id),
                        new MocaArgument("wh_id", whId));
            } catch (NotFoundException e) {
                _moca.trace("Expiration date not found in part lot.");
            } catch (MocaException e) {
                res.close();
                throw e;
            }
            
            // A found lot date is returned at once as a one-row result, and neither policy is
            // consulted for it.
            if (res.next()) {
                
                resPtr.addColumn("expire_dte", MocaType.DATETIME);
                resPtr.addRow();
                resPtr.setValue("expire_dte", res.getDateTime("expdte"));
                
                return resPtr;
            }
        }
        
        //Get the default date for the work order
        if (isWko) {
            // The work order lookup runs only when its warehouse policy is on.
            if (def_wko) {
                
                cmd = "get expiration date "
                        + "    where wkonum    = @wkonum"
                        + "      and client_id = @client_id"
                        + "      and wkorev    = @wkorev"
                        + "      and wh_id     = @wh_id"
                        + "      and prtnum    = @prtnum"
                        + "      and prt_client_id = @prt_client_id"
                        + "      and lotnum    = @lotnum"
                        + "      and revlvl    = @revlvl "
                        + "      and orgcod    = @orgcod"
                        + "      and shelf_life    = @shelf_life"
                        + "      and shelf_timecode    = @shelf_timecode";
                try {
                    res = _moca.executeCommand(cmd,
                            new MocaArgument("wkonum", wkonum),
                            new MocaArgument("client_id", client_id),
                            new MocaArgument("wkorev", wkorev),
                            new MocaArgument("wh_id", whId),
                            new MocaArgument("prtnum", prtnum),
                            new MocaArgument("prt_client_id", prt_client_id),
                            new MocaArgument("lotnum", lotnum),
                            new MocaArgument("revlvl", revlvl),
                            new MocaArgument("orgcod", orgcod),
                            new MocaArgument("shelf_life", shelfLifeValue),
                            new MocaArgument("shelf_timecode", shelfTimecode));
                } catch (MocaException e) {
                    throw e;
                }
            }
        } else if (isRcv) {
            // The receiving lookup runs only when its warehouse policy is on, and it passes
            // supplier and invoice keys in place of the work order keys.
            if (def_rcv) {
            
                cmd = "get expiration date "
                        + "    where trknum    = @trknum"
                        + "      and client_id = @client_id"
                        + "      and invnum    = @invnum"
                        + "      and supnum    = @supnum"
                        + "      and wh_id     = @wh_id"
                        + "      and prtnum    = @prtnum"
                        + "      and prt_client_id = @prt_client_id"
                        + "      and lotnum    = @lotnum"
                        + "      and revlvl    = @revlvl"
                        + "      and orgcod    = @orgcod"
                        + "      and shelf_life    = @shelf_life"
                        + "      and shelf_timecode    = @shelf_timecode";
                try {
                    res = _moca.executeCommand(cmd,
                            new MocaArgument("trknum", trknum),
                            new MocaArgument("client_id", client_id),
                            new MocaArgument("invnum", invnum),
                            new MocaArgument("supnum", supnum),
                            new MocaArgument("wh_id", whId),
                            new MocaArgument("prtnum", prtnum),
                            new MocaArgument("prt_client_id", prt_client_id),
                            new MocaArgument("lotnum", lotnum),
                            new MocaArgument("revlvl", revlvl),
                            new MocaArgument("orgcod", orgcod),
                            new MocaArgument("shelf_life", shelfLifeValue),
                            new MocaArgument("shelf_timecode", shelfTimecode));
                } catch (MocaException e) {
                    throw e;
                }
            }
        } else {
            // The generic lookup has no policy gate and runs whenever neither a tracking number
            // nor a work order number was given.
            cmd = "get expiration date "
                    + "    where prtnum    = @prtnum"
                    + "      and prt_client_id = @prt_client_id"
                    + "      and client_id = @client_id" 
                    + "      and lotnum    = @lotnum"
                    + "      and revlvl    = @revlvl"
                    + "      and orgcod    = @orgcod"
                    + "      and wh_id     = @wh_id"
                    + "      and shelf_life    = @shelf_life"
                    + "      and shelf_timecode    = @shelf_timecode";
            try {
                res = _moca.executeCommand(cmd,
                        new MocaArgument("prtnum", prtnum),
                        new MocaArgument("prt_client_id", prt_client_id),
                        new MocaArgument("client_id", client_id),
                        new MocaArgument("lotnum", lotnum),
                        new MocaArgument("revlvl", revlvl),
                        new MocaArgument("orgcod", orgcod),
                        new MocaArgument("wh_id", whId),
                        new MocaArgument("shelf_life", shelfLifeValue),
                        new MocaArgument("shelf_timecode", shelfTimecode));
            } catch (MocaException e) {
                throw e;
            }
        }
        
        // The column and row are added only when a row is read here, so with no row the caller
        // gets a result with no columns.
        if (res.next()) {
            resPtr.addColumn("expire_dte", MocaType.DATETIME);
            resPtr.addRow();
            resPtr.setValue("expire_dte", res.getDateTime("expire_dte"));
        }
        
        return resPtr;
    }
}
