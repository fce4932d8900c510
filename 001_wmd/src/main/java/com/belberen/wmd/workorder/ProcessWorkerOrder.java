/*
 * Assigns a production line to a work order. It reads the header's current line and sets the new
 * one directly when none is assigned. When a different line is already assigned, it validates
 * every detail line and then runs a movement from the old line to the new one. The movement
 * receives the comma-separated line list built during validation, along with a matching list of
 * empty process locations. When the requested line equals the current one nothing is changed, and
 * every path ends by returning an empty result set.
 */
package com.belberen.wmd.workorder;

import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.RowIterator;
import com.belberen.moca.util.MocaUtils;

public class ProcessWorkerOrder {
    
    /**
     * Captured once when the instance is built and used for every command this class runs.
     */
    private final MocaContext _moca = MocaUtils.currentContext();

    /**
     * This procedure does the following:
     *  
     *   1) determine if the current production line needs to be updated.
     *   2) if so, update the production line.
     *  
     * @param whId
     * @param wkonum
     * @param clientId
     * @param wkorev
     * @param prdlin
     * @param stgLoc
     * @return
     * @throws MocaException
     */
    public MocaResults assignWorkOrder(String whId, String wkonum, String clientId,
        String wkorev, String prdlin, String stgLoc) throws MocaException {
        // Set only on the branch where a line is already assigned, and passed to the movement as
        // the line being left.
        String curPrdlin;
        
        MocaResults res = _moca.executeCommand("[select prdlin cur_prdlin from wkohdr " +
                " where wh_id = @wh_id " + "   and client_id = @client_id " +
                "   and wkonum = @wkonum " + "   and wkorev = @wkorev]", new MocaArgument[] { 
                new MocaArgument("wh_id", whId),
                new MocaArgument("wkonum", wkonum),
                new MocaArgument("client_id", clientId),
                new MocaArgument("wkorev", wkorev)});
        
        // Only the first row is read; the lookup keys on warehouse, client, number and revision,
        // which pick out a single work order header.
        RowIterator row = res.getRows();
        row.next();

        // If no production line is assigned yet, just set it
        if (row.isNull("cur_prdlin")) {            
            // Change the prdlin information
            _moca.executeCommand("change work order " +
                "where wh_id = @wh_id" + "   and client_id = @client_id" +
                "   and wkonum = @wkonum" + "   and wkorev = @wkorev" +
                "   and prdlin = @prdlin", new MocaArgument[] {
                    new MocaArgument("wh_id", whId),
                    new MocaArgument("wkonum", wkonum),
                    new MocaArgument("client_id", clientId),
                    new MocaArgument("wkorev", wkorev),
                    new MocaArgument("prdlin", prdlin)});
            
        } else {
            // A non-null current value reaches the comparison below, so an unchanged line skips
            // validation and movement entirely.
            curPrdlin = row.getString("cur_prdlin");
            
            // Production line changed, so move the work order
            if (!curPrdlin.equals(prdlin)) {
                // Validate the movement
                String wkolinList = null;
                String newPrclocList = "";
                
                // Becomes true only once the detail list has returned, which lets the catch tell
                // an empty work order apart from a failing validation.
                boolean linesListed = false;
                // Describe the work order details
                try
                {
                    // A NotFoundException from this list means there are no lines, so wkolinList
                    // stays null. One from a validation aborts before the movement runs.
                    MocaResults wrkRes = _moca.executeCommand(
                        "list work order details" + 
                        " where wh_id = @wh_id" +
                        "   and client_id = @client_id" +
                        "   and wkonum = @wkonum" +
                        "   and wkorev = @wkorev",
                        new MocaArgument[] {
                            new MocaArgument("wh_id", whId),
                            new MocaArgument("wkonum", wkonum),
                            new MocaArgument("client_id", clientId),
                            new MocaArgument("wkorev", wkorev)});
                    
                    linesListed = true;
                    RowIterator wrkRow = wrkRes.getRows();
                    // Each line is validated against the new line and staging location before it
                    // joins the list; any exception here stops the method before the movement is
                    // processed.
                    while (wrkRow.next())
                    {
                        // Kept as a string so it can be joined directly into the comma-separated
                        // list.
                        String wkolin = wrkRow.getString("wkolin");
    
                        // An empty new_prcloc is passed for every line, matching the empty entries
                        // accumulated in newPrclocList.
                        _moca.executeCommand(
                            "validate work order detail for movement" +
                            " where wh_id = @wh_id" +
                            "   and client_id = @client_id" +
                            "   and wkonum = @wkonum" +
                            "   and wkorev = @wkorev" +
                            "   and wkolin = @wkolin" +
                            "   and seqnum = @seqnum" +
                            "   and new_prdlin = @new_prdlin" +
                            "   and new_prcloc = @new_prcloc" +
                            "   and def_stgloc = @def_stgloc",
                            new MocaArgument[] {
                                new MocaArgument("wh_id", whId),
                                new MocaArgument("wkonum", wkonum),
                                new MocaArgument("client_id", clientId),
                                new MocaArgument("wkorev", wkorev),
                                new MocaArgument("wkolin", wkolin),
                                new MocaArgument("seqnum", wrkRow.getInt("seqnum")),
                                new MocaArgument("new_prdlin", prdlin),
                                new MocaArgument("new_prcloc", ""),
                                new MocaArgument("def_stgloc", stgLoc)});
    
                        // Now build the proper lists
                        if (wkolinList == null) {
                            // The first line starts the list without a leading comma, and
                            // newPrclocList stays empty to stand for its single blank entry.
                            wkolinList = wkolin;
                        } else {
                            // Later lines add a separator to both lists together so their entry
                            // counts stay equal.
                            wkolinList += "," + wkolin;
                            newPrclocList += ",";
                        }
                    }
                }
                catch (NotFoundException nfe)
                {
                    // A NotFoundException raised after the list succeeded came from a validation,
                    // so it is passed on rather than read as a work order with no lines; in the
                    // no-lines case the movement runs with a null line list and an empty location
                    // list.
                    if (linesListed) {
                        throw nfe;
                    }
                    // No work order lines found; nothing to validate
                }

                // Now process the movement
                _moca.executeCommand(
                    "process work order movement" +
                    " where wh_id = @wh_id" +
                    "   and client_id = @client_id" +
                    "   and wkonum = @wkonum" +
                    "   and wkorev = @wkorev" +
                    "   and wkolin_list = @wkolin_list" +
                    "   and new_prcloc_list = @new_prcloc_list" +
                    "   and cur_prdlin = @cur_prdlin" +
                    "   and new_prdlin = @new_prdlin" +
                    "   and start_flg = 0" +
                    "   and def_stgloc = @def_stgloc",
                new MocaArgument[] {
                    new MocaArgument("wh_id", whId),
                    new MocaArgument("wkonum", wkonum),
                    new MocaArgument("client_id", clientId),
                    new MocaArgument("wkorev", wkorev),
                    new MocaArgument("wkolin_list", wkolinList),
                    new MocaArgument("new_prcloc_list", newPrclocList),
                    new MocaArgument("cur_prdlin", curPrdlin),
                    new MocaArgument("new_prdlin", prdlin),
                    new MocaArgument("def_stgloc", stgLoc)});

            }
        }        
        
        // This command does not return any results, only an exception
        return _moca.newResults();
    }
    
}
