/*
 * Lists, for one part and client in a warehouse, each storage location holding unshipped inventory
 * of that part, with per-location flags and quantities, as a MOCA result set.
 * execListInventoryInformation runs one grouped location query into _locRes and walks it, and for
 * each row addRowToReturnResultSet copies the location fields into _retRes and adds hold,
 * unmatched, pending and committed quantities from further queries. getHoldQty and
 * addRowToReturnResultSet read the current _locRes row, so they must run while that cursor sits on
 * the row being added. Any MocaException leaving execListInventoryInformation carries _retRes with
 * the rows completed so far.
 */
package com.belberen.wmd.mcsi;

import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.util.MocaUtils;

/**
 * Holds state across calls: rows go into the results built in the constructor, so each call on the
 * same instance appends to the rows of earlier calls.
 */
public class ListInventoryInformation{
    /**
     * Output result set, created once in the constructor; it is returned on success and attached
     * to exceptions on failure.
     */
    private EditableResults _retRes;
    /**
     * Cursor over the grouped location query; its current row supplies the location fields and the
     * part and client used by getHoldQty.
     */
    private MocaResults _locRes;
    /**
     * MOCA context captured at construction and used for every query and trace in this class.
     */
    private final MocaContext _moca;

    /**
     * The constructor of the class
     */
    public ListInventoryInformation() {

        // Taken from the current thread's MOCA context, so the object must be built inside a
        // running MOCA call.
        _moca = MocaUtils.currentContext();
        _retRes = new SimpleResults();

        // Build out the return results Columns
        _retRes.addColumn("wh_id", MocaType.STRING, 32);
        _retRes.addColumn("stoloc", MocaType.STRING, 32);
        _retRes.addColumn("arecod", MocaType.STRING, 32);
        _retRes.addColumn("bldg_id", MocaType.STRING, 32);
        _retRes.addColumn("locsts", MocaType.STRING, 32);
        // Column order here fixes the output layout; values are filled later by name in
        // addRowToReturnResultSet, where each column is set for every added row.
        _retRes.addColumn("pckflg", MocaType.INTEGER);
        // Filled as the location's detail quantity plus the pending quantity from invsum, not the
        // raw sum alone.
        _retRes.addColumn("totqty", MocaType.INTEGER);
        _retRes.addColumn("avail_qty", MocaType.INTEGER);
        _retRes.addColumn("pndin_qty", MocaType.INTEGER);
        _retRes.addColumn("comqty", MocaType.INTEGER);
        _retRes.addColumn("hldqty", MocaType.INTEGER);
        _retRes.addColumn("unmat_qty", MocaType.INTEGER);
        _retRes.addColumn("pckcod", MocaType.STRING, 32);
        _retRes.addColumn("cipflg", MocaType.INTEGER);
        _retRes.addColumn("useflg", MocaType.INTEGER);
        // Always written as 0; no search-path check is made.
        _retRes.addColumn("in_srch_path", MocaType.INTEGER);
        _retRes.addColumn("oosflg", MocaType.INTEGER);
        _retRes.addColumn("loccod", MocaType.STRING, 32);
        _retRes.addColumn("maxqvl", MocaType.INTEGER);
        _retRes.addColumn("curqvl", MocaType.INTEGER);
        _retRes.addColumn("pndqvl", MocaType.INTEGER);
        _retRes.addColumn("ordnum", MocaType.STRING, 32);
        _retRes.addColumn("ordlin", MocaType.STRING, 32);
        _retRes.addColumn("ordsln", MocaType.STRING, 32);
        _retRes.addColumn("prtnum", MocaType.STRING, 32);
        _retRes.addColumn("prt_client_id", MocaType.STRING, 32);

    }


    /**
     * Sums the unit quantities of inventory details that have a hold record at the given location.
     * The part and client come from the current _locRes row rather than from parameters, so this
     * must be called while that row is current. Any MocaException, including a not-found result,
     * is swallowed and leaves the hold quantity at 0.
     */
    private int getHoldQty(String whId, String stoLoc)
    {
        int holdQty = 0;

        try
        {
            MocaResults rs = null;
            // Joins detail to subload to load to reach the location, and to invhld so that only
            // held details are summed.
            rs = _moca.executeCommand("[select" +
                                      "     sum(invdtl.untqty) untqty" +
                                      "   from invhld," +
                                      "        invdtl," +
                                      "        invsub," +
                                      "        invlod" +
                                      "   where invdtl.dtlnum = invhld.dtlnum" +
                                      "     and invdtl.subnum = invsub.subnum" +
                                      "     and invsub.lodnum = invlod.lodnum" +
                                      "     and invdtl.prtnum = @prtnum" +
                                      "     and invdtl.prt_client_id = @prt_client_id" +
                                      "     and invlod.stoloc = @stoloc" +
                                      "     and invhld.wh_id  = @wh_id]",
                                      new MocaArgument("prtnum", _locRes.getString("prtnum")),
                                      new MocaArgument("prt_client_id", _locRes.getString("prt_client_id")),
                                      new MocaArgument("stoloc", stoLoc),
                                      new MocaArgument("wh_id", whId));
            // The aggregate query yields a single row, so one next() positions on it.
            rs.next();
            holdQty = rs.getInt("untqty");
        }
        catch (MocaException e)
        {
            // Hold qty stays 0 when it cannot be retrieved
        }

        _moca.trace("Retrieved Hold Qty = '" + holdQty +"'");

        return holdQty;
    }

    /**
     * Finds the quantity at the location that the order line's allocation rule would not accept.
     * It first reads the line's rule name and status progression, then fetches the rule's raw
     * condition text, adds a status-list test to it, and finally sums the location's unshipped
     * detail quantity for which that combined condition is false. A missing order line or rule
     * yields 0; failures at later steps are rethrown.
     */
    private int getUnmatchedQty(String whId,
                                String prtNum,
                                String prtClientId,
                                String ordNum,
                                String ordLin,
                                String ordSubLine,
                                String stoLoc) throws MocaException
    {
        String ruleName = "";
        String rawRuleCmdStr = "";
        String invStsPrg = "";
        StringBuilder invStsList = new StringBuilder();
        int unmatchedQty = 0;

       _moca.trace("getUnmatchedQty(): Location = '" + stoLoc + "'");

        // Get the Allocation Rule Name for the order line.
        MocaResults rs;
        try
        {
            // The inner join to alloc_rule_hdr means an order line without a matching rule header
            // returns no row. No client_id argument is passed, so nvl falls back to prt_client_id
            // when client_id has no value.
            rs = _moca.executeCommand("[select" +
                                    "     alloc_rule_hdr.rule_nam," +
                                    "     ol.invsts_prg" +
                                    "    from ord o," +
                                    "         ord_line ol" +
                                    "    join alloc_rule_hdr" +
                                    "      on ol.rule_nam  = alloc_rule_hdr.rule_nam" +
                                    "     and ol.wh_id     = alloc_rule_hdr.wh_id" +
                                    "   where o.ordnum     = ol.ordnum" +
                                    "     and o.client_id  = ol.client_id" +
                                    "     and o.wh_id      = ol.wh_id" +
                                    "     and o.wh_id      = @wh_id" +
                                    "     and ol.ordnum    = @ordnum" +
                                    "     and ol.client_id = nvl(@client_id, @prt_client_id)" +
                                    "     and ol.ordlin    = @ordlin" +
                                    "     and ol.ordsln    = @ordsln]",
                                     new MocaArgument("wh_id", whId),
                                     new MocaArgument("ordnum", ordNum),
                                     new MocaArgument("prt_client_id", prtClientId),
                                     new MocaArgument("ordlin", ordLin),
                                     new MocaArgument("ordsln", ordSubLine));
            rs.next();
            ruleName = rs.getString("rule_nam");
            invStsPrg = rs.getString("invsts_prg");

            // An empty rule name is only traced; the method carries on to the later steps with
            // that name.
            if (ruleName == null || ruleName.isEmpty()) // No Allocation Rule on the order line
            {
                _moca.trace("getUnmatchedQty(): No Allocation Rule On Order, unmat_qty = 0");
            }
        } catch (NotFoundException e)
        {
            // Reached when the order line or its rule header is not found; no unmatched quantity
            // is computed.
            _moca.trace("getUnmatchedQty(): No Allocation Rule On Order, unmat_qty = 0");
            return 0;
        }
        catch (MocaException e)
        {
            throw e;
        }

        // Get the raw allocation rule string to build out the unmatched qty sql
        try
        {
            rs = null;
            // Asks for the rule's condition as command text: prepnd_tbl_nam names invdtl as the
            // table for the rule's columns, and suppress_max_count is passed as 1. The returned
            // cmdstr is later pasted into SQL as a boolean condition.
            rs = _moca.executeCommand("get raw allocation rule string" +
                                      "   where rule_nam           = @rule_nam" +
                                      "     and prepnd_tbl_nam     = @prepnd_tbl_nam" +
                                      "     and suppress_max_count = @suppress_max_count" +
                                      "     and wh_id              = @wh_id ",
                                      new MocaArgument("rule_nam", ruleName),
                                      new MocaArgument("prepnd_tbl_nam", "invdtl"),
                                      new MocaArgument("suppress_max_count", "1"),
                                      new MocaArgument("wh_id", whId));
            rs.next();
            rawRuleCmdStr = rs.getString("cmdstr");
            _moca.trace("getUnmatchedQty(): Rule Cmd Str Pre-Status = '" + rawRuleCmdStr +"'");

        }
        catch (MocaException e)
        {
            _moca.trace("Unable to retrieve raw allocation rule string!");
            // Attaches the partial results so the caller sees rows already added when this step
            // fails.
            e.setResults(_retRes);
            throw e;
        }

        // Get a list of inventory statuses
        try
        {
            rs = null;
            // Reads every inventory status in the order line's status progression to restrict the
            // rule to those statuses.
            rs = _moca.executeCommand("[select" +
                                      "     prgmst.invsts" +
                                      "   from prgmst" +
                                      "   where prgmst.invsts_prg = @inv_sts_prg]",
                                      new MocaArgument("inv_sts_prg", invStsPrg));

            // Builds a quoted, comma-separated list; hasNext() stops a trailing comma. Example:
            // statuses A then B give 'A','B'.
            while (rs.next())
            {
                invStsList.append("'" + rs.getString("invsts") + "'");
                if (rs.hasNext())
                {
                    invStsList.append(",");
                }
            }

        }
        catch (MocaException e)
        {
            _moca.trace("Unable to find inventory status in progresssion.");
            throw e;
        }

        // Extends the rule so it matches only when both the rule holds and the detail's status is
        // in the progression, e.g. rule and invdtl.invsts in ('A','B').
        rawRuleCmdStr += " and invdtl.invsts in (" + invStsList.toString() + ")";

        // Finally determine the unmatched qty and return
        try
        {
            rs = null;
            // Sums unshipped detail of the part at the location where the combined rule is false,
            // so a detail failing either the rule or the status test counts. Example: 50 units
            // that pass both and 10 in a status outside the list give unmat_qty 10. The left join
            // places the order line's columns beside each detail row for the rule text to use.
            rs = _moca.executeCommand("[select" +
                                      "     sum(untqty) unmat_qty" +
                                      "    from invsub," +
                                      "         invlod," +
                                      "         invdtl" +
                                      "    left outer join" +
                                      "         (select" +
                                      "         ol.ordnum," +
                                      "         ol.client_id," +
                                      "         ol.ordlin," +
                                      "         ol.ordsln," +
                                      "         ol.prtnum," +
                                      "         ol.prt_client_id" +
                                      "    from ord o," +
                                      "         ord_line ol" +
                                      "   where o.ordnum     = ol.ordnum" +
                                      "     and o.client_id  = ol.client_id" +
                                      "     and o.wh_id      = ol.wh_id" +
                                      "     and o.wh_id      = @wh_id" +
                                      "     and ol.ordnum    = @ordnum" +
                                      "     and ol.client_id = nvl(@client_id, @prt_client_id)" +
                                      "     and ol.ordlin    = @ordlin" +
                                      "     and ol.ordsln    = @ordsln) tmpOrd" +
                                      "      on tmpOrd.prtnum        = invdtl.prtnum" +
                                      "     and tmpOrd.prt_client_id = invdtl.prt_client_id" +
                                      "   where invdtl.prtnum        = @prtnum" +
                                      "     and invdtl.prt_client_id = @prt_client_id" +
                                      "     and invdtl.ship_line_id is null" +
                                      "     and invdtl.subnum        = invsub.subnum" +
                                      "     and invsub.lodnum        = invlod.lodnum" +
                                      "     and invlod.stoloc        = @stoloc" +
                                      "     and invlod.wh_id         = @wh_id" +
                                      "     and not (" + rawRuleCmdStr + ")]",
                                      new MocaArgument("wh_id", whId),
                                      new MocaArgument("ordnum", ordNum),
                                      new MocaArgument("ordlin", ordLin),
                                      new MocaArgument("ordsln", ordSubLine),
                                      new MocaArgument("prtnum", prtNum),
                                      new MocaArgument("prt_client_id", prtClientId),
                                      new MocaArgument("stoloc", stoLoc),
                                      new MocaArgument("wh_id", whId));

            // The aggregate returns a single row, read with one next().
            rs.next();
            unmatchedQty = rs.getInt("unmat_qty");
            _moca.trace("getUnmatchedQty(): Unmatched Qty = '" + unmatchedQty + "'");
        }
        catch (NotFoundException e)
        {
            // No matching rows means nothing is unmatched.
            unmatchedQty = 0;
            return unmatchedQty;
        }
        catch (MocaException e)
        {
            throw e;
        }

        return unmatchedQty;
    }

    /**
     * Appends one output row for the current _locRes row: location fields first, then hold and
     * unmatched quantities, then pending and committed quantities from invsum, and finally the
     * derived totals and the order and part columns. The row is added before any quantity query
     * runs, so a failure part way leaves a partly filled row in the results that get attached to
     * the exception.
     */
    private void addRowToReturnResultSet(String whId, String prtNum, String prtClientId,
            String ordNum, String ordLine, String ordSubLine) throws MocaException
    {

        String locAreCod = _locRes.getString("arecod");

        // Variables used through out the add row method
        String stoLoc = _locRes.getString("stoloc");
        int availableQty = 0;
        int committedQty = 0;
        int hldQty = 0;
        int pendingQty = 0;
        int totQty = 0;
        int unmatchedQty = 0;

        _moca.trace("Location arecod = '" + locAreCod + "'");

        // Moves the output cursor to a new row; every following setValue writes into it.
        _retRes.addRow();
        _moca.trace("Res Count " + _retRes.getRowCount());

        // Fill the query from locmst
        _retRes.setValue("wh_id", _locRes.getString("wh_id"));
        _retRes.setValue("stoloc", _locRes.getString("stoloc"));
        _retRes.setValue("arecod", _locRes.getString("arecod"));
        _retRes.setValue("bldg_id", _locRes.getString("bldg_id"));
        _retRes.setValue("locsts", _locRes.getString("locsts"));
        _retRes.setValue("pckflg", _locRes.getInt("pckflg"));
        _retRes.setValue("pckcod", _locRes.getString("pckcod"));
        _retRes.setValue("cipflg", _locRes.getInt("cipflg"));
        _retRes.setValue("useflg", _locRes.getInt("useflg"));
        _retRes.setValue("in_srch_path", 0);
        _retRes.setValue("oosflg", _locRes.getInt("oosflg"));
        _retRes.setValue("loccod", _locRes.getString("loccod"));
        _retRes.setValue("maxqvl", _locRes.getInt("maxqvl"));
        _retRes.setValue("curqvl", _locRes.getInt("curqvl"));
        _retRes.setValue("pndqvl", _locRes.getInt("pndqvl"));

        // Get the hold qty at the current location
        stoLoc = _locRes.getString("stoloc");
        // Must follow the location query's cursor position, since getHoldQty reads the part and
        // client from _locRes.
        hldQty = getHoldQty(whId, stoLoc);
        _retRes.setValue("hldqty", hldQty);

        // Find the unmatched inventory qty.  Contains its own logic to determine
        // if there is an allocation rule.
        unmatchedQty = getUnmatchedQty(whId, prtNum, prtClientId,
                                       ordNum,ordLine,ordSubLine, stoLoc);
        // Stored for display only; it does not reduce avail_qty below.
        _retRes.setValue("unmat_qty", unmatchedQty);

        _moca.trace("stoloc = '" + stoLoc + "'");
        try
        {
            MocaResults rs = null;
            // Reads pending inbound and committed quantities for this part at the location from
            // the inventory summary.
            rs = _moca.executeCommand("[select" +
                                      "     pndqty pndin_qty," +
                                      "     comqty" +
                                      "    from invsum" +
                                      "   where stoloc        = @stoloc" +
                                      "     and wh_id         = @wh_id" +
                                      "     and prtnum        = @prtnum" +
                                      "     and prt_client_id = @prt_client_id]",
                                      new MocaArgument("stoloc", stoLoc),
                                      new MocaArgument("wh_id", whId),
                                      new MocaArgument("prtnum",prtNum),
                                      new MocaArgument("prt_client_id", prtClientId));

            // A location with no invsum row throws not-found, which the empty handler turns into 0
            // pending and 0 committed.
            rs.next();
            pendingQty = rs.getInt("pndin_qty");
            committedQty = rs.getInt("comqty");
        }
        catch (NotFoundException e)
        {

        }
        catch (MocaException e)
        {
            // Other query failures carry the partial results up to the caller.
            e.setResults(_retRes);
            throw e;
        }
        _retRes.setValue("pndin_qty", pendingQty);
        _retRes.setValue("comqty", committedQty);

        // Example: location detail sum 100 and pending 20 give totqty 120.
        totQty = _locRes.getInt("totqty") + pendingQty;
        _retRes.setValue("totqty", totQty);

        // Continuing the example: committed 30 and hold 10 give avail_qty 120 - 30 - 10 = 80; the
        // unmatched quantity is not subtracted.
        availableQty = totQty - committedQty - hldQty;
        _retRes.setValue("avail_qty", availableQty);

        // Fill the order variables
        _retRes.setValue("ordnum", _locRes.getString("ordnum"));
        // These values echo the caller's arguments, selected back as constant columns in the
        // location query.
        _retRes.setValue("ordlin", _locRes.getString("ordlin"));
        _retRes.setValue("ordsln", _locRes.getString("ordsln"));
        _retRes.setValue("prtnum", _locRes.getString("prtnum"));
        _retRes.setValue("prt_client_id", _locRes.getString("prt_client_id"));
    }
    /**
     * The main method for the execListInventoryInformation operation
     */
    public MocaResults execListInventoryInformation(String whId, String prtNum,
                                                    String prtClientId, String ordNum,
                                                    String ordLine, String ordSubLine
                                                    ) throws MocaException
    {

        try
        {
            // Groups unshipped detail of the part by location, giving one row per location with
            // totqty as its unit sum. pckflg is 1 only when the area pick code is S or M and the
            // location's own pckflg is 1, otherwise 0. Only areas flagged as receiving staging, or
            // with fwiflg set and adjflg clear, are included.
            _locRes = _moca.executeCommand("[select" +
                                           "     locmst.wh_id," +
                                           "     locmst.stoloc," +
                                           "     locmst.arecod," +
                                           "     aremst.bldg_id," +
                                           "     locmst.locsts," +
                                           "     decode(aremst.pckcod, 'S',"+
                                           "        decode(locmst.pckflg,1,1,0),"+
                                           "     decode(aremst.pckcod, 'M',"+
                                           "        decode(locmst.pckflg,1,1,0), 0)) pckflg," +
                                           "     sum(invdtl.untqty) totqty," +
                                           "     aremst.pckcod," +
                                           "     locmst.cipflg," +
                                           "     locmst.useflg," +
                                           "     zonmst.oosflg," +
                                           "     aremst.loccod," +
                                           "     locmst.maxqvl," +
                                           "     locmst.curqvl," +
                                           "     locmst.pndqvl," +
                                           "     @ordnum ordnum," +
                                           "     @ordlin ordlin," +
                                           "     @ordsln ordsln," +
                                           "     @prtnum prtnum," +
                                           "     @prt_client_id prt_client_id" +
                                           "    from zonmst," +
                                           "         locmst," +
                                           "         invlod," +
                                           "         invsub," +
                                           "         aremst," +
                                           "         invdtl" +
                                           "   where locmst.wh_id = zonmst.wh_id" +
                                           "     and locmst.wrkzon = zonmst.wrkzon" +
                                           "     and locmst.stoloc = invlod.stoloc" +
                                           "     and locmst.wh_id  = invlod.wh_id" +
                                           "     and invlod.lodnum = invsub.lodnum" +
                                           "     and invdtl.subnum = invsub.subnum" +
                                           "     and aremst.arecod = locmst.arecod" +
                                           "     and aremst.wh_id = locmst.wh_id" +
                                           "     and (rcv_stgflg = 1 or" +
                                           "         (fwiflg = 1 and" +
                                           "         adjflg = 0))" +
                                           "     and locmst.wh_id = @wh_id" +
                                           "     and invdtl.ship_line_id is null" +
                                           "     and invdtl.prtnum = @prtnum" +
                                           "     and invdtl.prt_client_id = @prt_client_id" +
                                           "     and @+locmst.stoloc" +
                                           "   group by locmst.wh_id," +
                                           "            locmst.stoloc," +
                                           "            locmst.arecod," +
                                           "            aremst.bldg_id," +
                                           "            locmst.locsts," +
                                           "            aremst.pckcod," +
                                           "            locmst.cipflg," +
                                           "            locmst.useflg," +
                                           "            locmst.pckflg," +
                                           "            zonmst.oosflg," +
                                           "            aremst.loccod," +
                                           "            locmst.maxqvl," +
                                           "            locmst.curqvl," +
                                           "            locmst.pndqvl]",
                                           new MocaArgument("wh_id", whId),
                                           new MocaArgument("prtnum", prtNum),
                                           new MocaArgument("prt_client_id", prtClientId),
                                           new MocaArgument("ordnum", ordNum),
                                           new MocaArgument("ordlin", ordLine),
                                           new MocaArgument("ordsln", ordSubLine));
            // Each pass leaves _locRes on one location row, which the row builder and getHoldQty
            // read.
            while(_locRes.next())
            {
                String locAreCod = _locRes.getString("arecod");
                _moca.trace("Location Arecod = '" + locAreCod + "'");

                addRowToReturnResultSet(whId,prtNum,prtClientId,
                                        ordNum,ordLine,ordSubLine);
            }
       }
        catch(MocaException e)
        {
            // Every MocaException from the location query or any row step passes through here, so
            // the thrown error always carries the rows built so far.
            e.setResults(_retRes);
            throw e;
        }

        // Returns the shared result object itself, including rows from any earlier call on this
        // instance.
        return _retRes;
   }
}
