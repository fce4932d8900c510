/*
 * Applies received inventory, named by detail, sub-load or load identifier, to receive lines on a
 * truck. The entry method reads the inventory details and rejects any without a receive key. It
 * then stamps receive dates on the inventory and the warehouse part records. Next it goes detail
 * by detail, looking for a receive line on the truck whose key matches the detail's. A matching
 * line gets its received unit and catch quantities increased, after an optional over-receipt check
 * that raises an event and fails when too much is applied; a missing match is either passed to a
 * line-change command or rejected.
 */
package com.belberen.wmd.receiving;

import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.exceptions.MissingArgumentException;
import com.belberen.wmd.WMDErrors;

import java.util.HashMap;
import java.util.Map;

public class ReceiveInventoryAgainstReceiveLine {

    /**
     * Context used for every command, SQL call and trace in this class.
     */
    private MocaContext _moca;

    public ReceiveInventoryAgainstReceiveLine(MocaContext moca) {
        _moca = moca;
    }

    /**
     * Returns null on every path; its effect lies in the updates it runs. Null flags count as
     * false, and at least one of the three identifiers must be non-empty, otherwise the call fails
     * before any query.
     */
    public MocaResults execReceiveInventoryAgainstReceiveLine(String whId,
            String trkNum, String lodNum, String subNum, String dtlNum,
            Boolean ovrRcptConf, Boolean allowRcvAtDiffLine)
            throws MocaException {

        _moca.trace("Receiving inventory against a receive line...");
        MocaResults invDtls;

        if (ovrRcptConf == null) {
            ovrRcptConf = false;
        }

        if (allowRcvAtDiffLine == null) {
            allowRcvAtDiffLine = false;
        }

        if ((dtlNum == null || dtlNum.isEmpty())
                && (subNum == null || subNum.isEmpty())
                && (lodNum == null || lodNum.isEmpty())) {
            // The error names dtlnum even when all three identifiers are missing.
            throw new MissingArgumentException("dtlnum");
        }

        invDtls = getInvDetailsToReceive(lodNum, subNum, dtlNum);

        // Must come before the loop below: it walks the whole result set and throws on the first
        // detail lacking a receive key, so the reset at the loop start is needed to read the rows
        // again.
        validateInvDtls(invDtls);

        // The receive dates are written before any receive line is matched, so they are already
        // applied when a later detail fails on a mismatch or an over-receipt.
        updateReceiveDateInformation(whId, lodNum, subNum, dtlNum);

        invDtls.reset();
        while (invDtls.next()) {
            boolean foundMatchingRcvKey = false;
            MocaResults matchingRcvLine = null;
            try {
                // Asks for exact matches on this truck for the current detail; several lines may
                // come back, and only the one carrying the detail's own rcvkey counts.
                String sql = " get matching receive lines "
                        + "    where trknum = @trknum "
                        + "       and dtlnum = @dtlnum "
                        + "      and wh_id = @wh_id "
                        + "      and timing = @timing "
                        + "      and exec_mode = @exec_mode ";
                matchingRcvLine = _moca.executeCommand(sql,
                        new MocaArgument("trknum", trkNum),
                        new MocaArgument("dtlnum", invDtls
                                .getString("dtlnum")),
                        new MocaArgument("wh_id", whId),
                        new MocaArgument("timing", "RCV"),
                        new MocaArgument("exec_mode", "EXACT"));

                // Breaking on the match leaves matchingRcvLine positioned on that row, which the
                // quantity reads and the event raised further down rely on.
                while (matchingRcvLine.next()) {
                    if (matchingRcvLine.getString("rcvkey").equals(
                            invDtls.getString("rcvkey"))) {
                        foundMatchingRcvKey = true;
                        break;
                    }
                }
            }
            // no matching receive lines
            catch (NotFoundException e) {
                // ignore
            }

            // A detail with no line of the same key, including when the lookup found no lines at
            // all, goes to the line-change command with its original key when receiving at a
            // different line is allowed, and otherwise fails with a mismatch error.
            if (!foundMatchingRcvKey && allowRcvAtDiffLine) {

                String sql = "process receive inventory line change  "
                        + " where dtlnum = @dtlnum "
                        + "    and ovrrcptconf = @ovrrcptconf "
                        + "    and allowrcvatdiffline = @allowrcvatdiffline "
                        + "    and orig_rcvkey = @rcvkey "
                        + "    and wh_id = @wh_id";
                _moca.executeCommand(sql,
                        new MocaArgument("dtlnum", invDtls
                                .getString("dtlnum")),
                        new MocaArgument("ovrrcptconf", ovrRcptConf),
                        new MocaArgument("allowrcvatdiffline",
                                allowRcvAtDiffLine),
                        new MocaArgument("rcvkey", invDtls
                                .getString("rcvkey")),
                        new MocaArgument("wh_id", whId));
            }
            else if (!foundMatchingRcvKey && !allowRcvAtDiffLine) {
                throw new MocaException(WMDErrors.eINT_RCVLIN_INVDTL_MISMATCH);
            }
            else if (foundMatchingRcvKey) {

                // Available quantities come from the matched receive line, attempted ones from the
                // inventory detail.
                long avaqty = matchingRcvLine.getInt("avaqty");
                long untqty = invDtls.getInt("untqty");
                double avaCatchQty = matchingRcvLine
                        .getDouble("ava_catch_qty");
                double catchQty = invDtls.getDouble("catch_qty");

                // The check runs only when the caller has not already confirmed the over-receipt
                // and the warehouse policy asks for checking at receive time; e.g. 5 units still
                // available against a detail of 8 units fails, as does a catch quantity larger
                // than the line's available catch quantity.
                if (!ovrRcptConf && ReceivingPolicies
                        .checkOvrRcvAtReceive(whId)) {
                    _moca.trace("Checking for over-receipt quantity at receiving.");

                    if ((avaqty < untqty) || (avaCatchQty < catchQty)) {
                        _moca.trace(String
                                .format("Cannot over-receive.  Available Qty remaining [%d], Attempted Qty to Apply [%d]."
                                        + "Available Catch Qty remaining [%f], Attempted Catch Qty to Apply [%f].",
                                        avaqty, untqty, avaCatchQty, catchQty));
                        // The event is raised before the exception, using fields of the matched
                        // receive line.
                        notifyEmsAboutOverReceiveFailure(matchingRcvLine);
                        throw new MocaException(WMDErrors.eINT_OVER_RECEIPT_DISALLOWED);
                    }
                }
                _moca.trace("Over-receipt OK.");

                // Adds to the running received totals; nvl makes a null catch total start from
                // zero, so a first catch quantity of 2.5 stores 2.5.
                String sql = "[update rcvlin "
                        + "    set rcvqty = rcvqty + @untqty, "
                        + "        rcv_catch_qty = "
                        + "           nvl(rcv_catch_qty, 0) + @catch_qty "
                        + "  where rcvkey = @rcvkey ]";
                _moca.executeCommand(sql,
                        new MocaArgument("rcvkey",
                                matchingRcvLine.getString("rcvkey")),
                        new MocaArgument("untqty", untqty),
                        new MocaArgument("catch_qty", catchQty));
            }
        }

        return null;
    }

    /**
     * Raises the WMD-OVRCPT-THRES event with the truck, warehouse, client, supplier, invoice and
     * part read from the current row of the given results, so the caller must have that row
     * selected.
     */
    private void notifyEmsAboutOverReceiveFailure(MocaResults curLine)
            throws MocaException {
        String sql = "raise ems event for overreceipt "
                + " where evt_nam = 'WMD-OVRCPT-THRES'" + " and trknum     = @trknum "
                + " and wh_id      = @wh_id " 
                + " and client_id  = @client_id " 
                + " and supnum     = @supnum "
                + " and invnum     = @invnum " 
                + " and prtnum     = @prtnum "
                + " and prt_client_id = @prt_client_id ";
        _moca.executeCommand(sql, new MocaArgument("trknum",
                curLine.getString("trknum")),
                new MocaArgument("wh_id",
                        curLine.getString("wh_id")),
                new MocaArgument("client_id",
                        curLine.getString("client_id")),
                new MocaArgument("supnum",
                        curLine.getString("supnum")),
                new MocaArgument("invnum",
                        curLine.getString("invnum")),
                new MocaArgument("prtnum",
                        curLine.getString("prtnum")),
                new MocaArgument("prt_client_id",
                        curLine.getString("prt_client_id")));
    }

    private void updateReceiveDateInformation(String whId, String lodNum,
            String subNum, String dtlNum) throws MocaException {
        updateInvReceiveDate(lodNum, subNum, dtlNum);
        updateItemLastReceiveDate(whId, lodNum, subNum, dtlNum);
    }

    /**
     * Leaves the cursor at the end, so callers reset before reading again; an empty result set
     * passes unchecked.
     */
    private void validateInvDtls(MocaResults resInvDtl) throws MocaException {
        while (resInvDtl.next()) {
            String rcvkey = resInvDtl.getString("rcvkey");
            if (rcvkey == null || rcvkey.isEmpty()) {
                _moca.trace(String.format("No receive key on the detail line[%s]",
                        resInvDtl.getString("dtlnum")));
                throw new MocaException(WMDErrors.eINT_RCV_NO_RCVINFO);
            }
        }
    }

    /**
     * Only the most specific identifier given goes into the context, detail over sub-load over
     * load, so a detail number narrows the query to that one detail even when a load is also
     * passed. No rows, or a null result, raises NotFoundException.
     */
    private MocaResults getInvDetailsToReceive(String lodNum, String subNum,
            String dtlNum) throws MocaException {
        Map<String, Object> ctx = new HashMap<String, Object>();

        if (dtlNum != null && !dtlNum.isEmpty()) {
            ctx.put("dtlnum", dtlNum);
        }
        else if (subNum != null && !subNum.isEmpty()) {
            ctx.put("subnum", subNum);
        }
        else if (lodNum != null && !lodNum.isEmpty()) {
            ctx.put("lodnum", lodNum);
        }

        String sql = "[select invdtl.dtlnum, " + "        invdtl.prtnum, "
                + "        invdtl.prt_client_id, " + "        invdtl.rcvkey, "
                + "        invdtl.invsts, " + "        invdtl.untqty, "
                + "        invdtl.catch_qty " + "   from invsub, invdtl "
                + "  where invdtl.subnum = invsub.subnum "
                + "    and @+invsub.lodnum " + "    and @+invsub.subnum "
                + "    and @+invdtl.dtlnum ]";

        MocaResults resInvDtl = _moca.executeCommand(sql, ctx);
        if (resInvDtl == null || resInvDtl.getRowCount() < 1) {
            throw new NotFoundException();

        }
        return resInvDtl;
    }

    /**
     * For each distinct part and part client under the identifier, counts the warehouse part rows
     * and either changes the existing one or creates one, setting its last receive date to the
     * current time.
     */
    private void updateItemLastReceiveDate(String whId, String lodNum,
            String subNum, String dtlNum) throws MocaException {
        _moca.trace(String.format("Updating the item last receive date for item received in by inventory (lod: %s   sub: %s   dtl: %s)",
                lodNum, subNum, dtlNum));

        Map<String, Object> ctx = new HashMap<String, Object>();

        if (dtlNum != null && !dtlNum.isEmpty()) {
            ctx.put("dtlnum", dtlNum);
        }
        else if (subNum != null && !subNum.isEmpty()) {
            ctx.put("subnum", subNum);
        }
        else if (lodNum != null && !lodNum.isEmpty()) {
            ctx.put("lodnum", lodNum);
        }

        // The warehouse is added only when given; the count and the change or create steps read
        // wh_id from this context.
        if (whId != null && !whId.isEmpty()) {
            ctx.put("wh_id", whId);
        }

        // Update the part's last receive date.  In order to do this, we'll
        // first select the DISTINCT part numbers for the LPN that we're
        // receiving.  It's possible we could be receiving a compartmentalized
        // LPN with multiple parts.

        String sql = "[select distinct invdtl.prtnum, invdtl.prt_client_id "
                + "   from invdtl, invsub "
                + "  where invdtl.subnum = invsub.subnum "
                + "    and @+invsub.lodnum " + "    and @+invsub.subnum "
                + "    and @+invdtl.dtlnum ] "
                + "| [select count(1) entry_count "
                + " from prtmst_wh "
                + " where prtnum = @prtnum "
                + "   and prt_client_id = @prt_client_id "
                + "   and wh_id = @wh_id] | "
                + "if(@entry_count > 0) "
                + "{    change warehouse part "
                + "   where lstrcv = sysdate "
                + "     and prtnum = @prtnum "
                + "     and prt_client_id = @prt_client_id "
                + "     and wh_id = @wh_id "
                + "} "
                + "else "
                + "{    create warehouse part "
                + "   where lstrcv = sysdate "
                + "     and prtnum = @prtnum "
                + "     and prt_client_id = @prt_client_id "
                + "     and wh_id = @wh_id " + "} ";

        _moca.executeCommand(sql, ctx);
    }

    /**
     * Sets rcvdte to the current time on every inventory detail under the chosen identifier, using
     * the same most-specific-first choice as the other lookups; with no identifier it fails with a
     * missing dtlnum argument.
     */
    private void updateInvReceiveDate(String lodNum, String subNum,
            String dtlNum) throws MocaException {
        _moca.trace(String.format("Applying the rcvdte to the inventory.(lod: %s   sub: %s   dtl: %s)",
                lodNum, subNum, dtlNum));

        // Build our context for the MOCA call.
        Map<String, Object> ctx = new HashMap<String, Object>();

        if (dtlNum != null && !dtlNum.isEmpty()) {
            ctx.put("dtlnum", dtlNum);
        }
        else if (subNum != null && !subNum.isEmpty()) {
            ctx.put("subnum", subNum);
        }
        else if (lodNum != null && !lodNum.isEmpty()) {
            ctx.put("lodnum", lodNum);
        }

        if (ctx.isEmpty()) {
            throw new MissingArgumentException("dtlnum");
        }

        String sql = " [update invdtl " + "     set rcvdte = sysdate "
                + "   where dtlnum in " + "          (select dtlnum "
                + "              from invsub, "
                + "                  invdtl "
                + "            where invdtl.subnum = invsub.subnum "
                + "              and @+invsub.lodnum "
                + "              and @+invsub.subnum "
                + "              and @+invdtl.dtlnum )] ";
        _moca.executeCommand(sql, ctx);
    }
}
