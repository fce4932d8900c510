package com.belberen.wmd.intrinsic;

import com.belberen.mcs.MissingArgumentException;
import com.belberen.mcs.Policy;
import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.NotFoundException;
import com.belberen.wmd.policies.PolicyUtils;
import com.belberen.wmd.util.InvAllocRuleUtils;

/**
 * Lists the inventory details at a location that are available for an order line.
 * The allocation rule of the order line (or the given rule) restricts the inventory,
 * and quantities still requested by outstanding picks from the same location are
 * deducted, exact matches first.
 *
 * Returns each detail number with its remaining available quantity.
 */
public class ListAvailableInventoryForOrderLineInLocation
{
    private MocaContext _moca;

    /**
     * Constructor for list available inventory for order line in location.
     */
    public ListAvailableInventoryForOrderLineInLocation()
    {
        // nothing to do
    }

    /**
     * Takes the rule, part and client from the order line when ordnum, ordlin and ordsln are all
     * non-empty; otherwise it uses ruleName, prtnum and prtClientId as given. Throws
     * NotFoundException when no positive quantity is left, whether checked before or after the
     * pick deductions.
     */
    public MocaResults execListAvailableInventoryForOrderLineInLocation(MocaContext moca,
            String whId, String prtnum, String srcloc, String prtClientId, String ordnum,
            String ordlin, String ordsln, String pcktyp, String ruleName) throws MocaException
    {
        _moca = moca;
        // A null warehouse is treated as an empty string in the queries.
        whId = (whId == null ? "" : whId.trim());
        // subnum and dtlnum appear in both the select and the group by, so each result row is one
        // detail. The trailing comma is needed because il.stoloc follows.
        String idClause = " ivs.subnum, id.dtlnum,";
        
        MocaResults ordRes;
        if (ordnum != null && ordlin != null && ordsln != null && 
                !ordnum.equals("") && !ordlin.equals("") && !ordsln.equals("")) {
            String buffer = "[select rule_nam, " +
                    "        prtnum, " +
                    "        prt_client_id " +
                    "   from ord_line" +
                    "  where ordnum = '" + escapeQuotes(ordnum) + "' " +
                    "    and ordlin = '" + escapeQuotes(ordlin) + "' " +
                    "    and ordsln = '" + escapeQuotes(ordsln) + "' ] catch(-1403)";
            ordRes = moca.executeCommand(buffer);
        }
        else {
            EditableResults givenOrdRes = moca.newResults();
            givenOrdRes.addColumn("rule_nam", MocaType.STRING);
            givenOrdRes.addColumn("prtnum", MocaType.STRING);
            givenOrdRes.addColumn("prt_client_id", MocaType.STRING);

            givenOrdRes.addRow();
            givenOrdRes.setStringValue("rule_nam", ruleName);
            givenOrdRes.setStringValue("prtnum", prtnum);
            givenOrdRes.setStringValue("prt_client_id", prtClientId);
            ordRes = givenOrdRes;
        }
        // Moves to the single row so the getString calls below can read the rule, part and client.
        if (!ordRes.next()) {
            throw new NotFoundException();
        }

        String buffer; 

        StringBuilder sb = new StringBuilder();
        String ruleNam = ordRes.getString("rule_nam");
        if (ruleNam != null && !ruleNam.equals("")) {
            buffer = String.format("[select grpopr," +
                    "        field_name," +
                    "        operator," +
                    "        value" +
                    "   from alloc_rule_dtl" +
                    "  where rule_nam = '%s'" +
                    "    and wh_id = '%s'" +
                    "  order by seqnum asc]",
                    escapeQuotes(ordRes.getString("rule_nam")), escapeQuotes(whId));

            MocaResults res = moca.executeCommand(buffer);
            if (res.getRowCount() == 0) {
                // A rule name with no detail rows for this warehouse is reported as a missing
                // rule_nam.
                throw new MissingArgumentException ("rule_nam");
            }
            String fieldName, operator, grpopr;
            while (res.next()) {
                fieldName = res.getString("field_name");
                operator = res.getString("operator");
                grpopr = res.getString("grpopr");
                if (fieldName != null && operator != null) {
                    // An "IS NULL" rule on these fields is applied as a match on the "----" value
                    if ((fieldName.equals("lotnum") || fieldName.equals("orgcod") ||
                            fieldName.equals("revlvl"))
                            && operator.equals("IS NULL")) {
                        // A one-row result is built with the current row's group operator, so
                        // addRule reads the rewritten condition instead of the original one.
                        // next() positions on that row.
                        EditableResults rewrittenRule = moca.newResults();
                        rewrittenRule.addColumn("grpopr", MocaType.STRING);
                        rewrittenRule.addColumn("field_name", MocaType.STRING);
                        rewrittenRule.addColumn("operator", MocaType.STRING);
                        rewrittenRule.addColumn("value", MocaType.STRING);
                        rewrittenRule.addRow();

                        rewrittenRule.setStringValue("grpopr", grpopr);
                        rewrittenRule.setStringValue("field_name", fieldName);
                        rewrittenRule.setStringValue("operator", "=");
                        rewrittenRule.setStringValue("value", "----");
                        rewrittenRule.next();

                        InvAllocRuleUtils.addRule(sb, null, rewrittenRule);
                        rewrittenRule.close();
                        rewrittenRule = null;
                    }
                    else {
                        InvAllocRuleUtils.addRule(
                                sb, null, res);
                    }
                }
                else {
                    InvAllocRuleUtils.addRule(
                            sb, null, res);
                }
            }        
            res.close();
        }
        else {
            // With no rule, an always-true condition keeps the "and (...)" in the inventory query
            // valid.
            sb.append(" 1 = 1 ");
        }
        String ruleCriteria = sb.toString();

        // Default the order by clause to nothing
        String orderByClause = "";

        // Determine if we have an allocation policy we should follow to order our inventory 
        try {
            Policy invInLocOrderBy = PolicyUtils.getPolicy("ALLOCATE-INV", "ORDER-INV", 
                    "INVENTORY-IN-LOCATION", whId);
            
            // The policy's rtstr1 is inserted verbatim as the order by list. An empty value leaves
            // the rows unordered.
            if (!invInLocOrderBy.getRtStr1().isEmpty()) {
                orderByClause = " order by " + invInLocOrderBy.getRtStr1();
            }
        }
        catch (NotFoundException e) {
            _moca.trace("invInLoc Order By policy not found.  Not using an order by clause.");
            // Not an error, just don't add an order by clause
        }
        
        // The rule columns are selected and grouped so each inventory row carries the fields that
        // the rule matching in reduceQtys compares.
        String allocRuleColumns = InvAllocRuleUtils.getColumnList("id");
        // Sum the inventory per detail at the source location that matches the rule criteria
        buffer = String.format("[select il.lodnum," +
                "        %1$s" +
                "        il.stoloc," +
                "        il.wh_id," +
                "        id.untcas," +
                "        sum(id.untqty) untqty," +
                "        sum(id.catch_qty) catch_qty," +
                "        pd.untqty untpal," +
                "        %2$s" +
                "   from invlod il" +
                "   join invsub ivs" +
                "     on ivs.lodnum = il.lodnum" +
                "   join invdtl id" +
                "     on id.subnum = ivs.subnum" +
                "   left outer join prtftp_dtl pd" +
                "     on pd.prtnum = id.prtnum" +
                "    and pd.prt_client_id = id.prt_client_id" +
                "    and pd.ftpcod = id.ftpcod" +
                "    and pd.wh_id = il.wh_id" +
                "    and pd.pal_flg = 1" +
                "  where il.stoloc = '%3$s'" +
                "    and il.wh_id  = '%4$s'" +
                "    and id.prtnum = '%5$s'" +
                "    and id.prt_client_id = '%6$s'" + 
                "    and (%7$s)" +
                "  group by il.lodnum," +
                "        %1$s" +
                "        il.stoloc," +
                "        il.wh_id," +
                "        id.untcas," +
                "        id.ftpcod," +
                "        pd.untqty," +
                "        %2$s" +
                "   %8$s]",
                idClause, allocRuleColumns, escapeQuotes(srcloc), escapeQuotes(whId),
                escapeQuotes(ordRes.getString("prtnum")), 
                escapeQuotes(ordRes.getString("prt_client_id")),
                ruleCriteria, orderByClause);

        MocaResults invRes = moca.executeCommand(buffer);
        
        // invQty is indexed by row position in invRes. reduceQtys and the final loop walk invRes
        // again after reset(), so the row order must stay the same for the positions to line up.
        int[] invQty = new int[invRes.getRowCount()];
        int locIndex = 0;
        while (invRes.next()) {
            invQty[locIndex] = invRes.getInt("untqty");
            locIndex++;
        }
        // Check to make sure inventory is available
        assertInvRemqtyNotZero(invQty, srcloc);

        // Only picks still owed quantity from this location, part and client count here. Completed
        // picks and dummy combination codes are left out, as are picks whose rule has cplx_flg
        // other than 0.
        buffer = String.format("[select pckwrk_view.*," +
                "        alloc_rule_hdr.cplx_flg" +
                "   from pckwrk_view" +
                "   join alloc_rule_hdr" +
                "     on alloc_rule_hdr.rule_nam = pckwrk_view.rule_nam" +
                "    and alloc_rule_hdr.wh_id = pckwrk_view.wh_id" +
                "    and alloc_rule_hdr.cplx_flg = 0" +
                "  where pckwrk_view.wh_id  = '%s'" +
                "    and pckwrk_view.srcloc = '%s'" +
                "    and pckwrk_view.prtnum = '%s'" +
                "    and pckwrk_view.prt_client_id = '%s'" +
                "    and pckwrk_view.cmbcod <> 'dummy'" +
                "    and pckwrk_view.pcksts != 'C'" + 
                "    and pckwrk_view.pckqty > pckwrk_view.appqty]" +
                " catch(-1403)", 
                escapeQuotes(whId), escapeQuotes(srcloc),
                escapeQuotes(ordRes.getString("prtnum")),
                escapeQuotes(ordRes.getString("prt_client_id")));
        MocaResults othRes = 
                (EditableResults) moca.executeCommand(buffer);
        
        // Deduction runs in two passes, exact matches first and then any match. Both passes share
        // the same pick and inventory arrays, so whatever the first pass consumes is no longer
        // offered to the second.
        if (othRes != null && othRes.getRowCount() > 0) {
            int[] othQty = new int[othRes.getRowCount()];
            int othIdx = 0;
            while (othRes.next()) {
                // The open quantity is what is still to be picked; for example, pckqty 10 with
                // appqty 4 leaves 6.
                othQty[othIdx] = othRes.getInt("pckqty") - othRes.getInt("appqty");
                othIdx++;
            }
            // First loop through looking for EXACT MATCH rule and remove QTYs
            reduceQtys(othRes, othQty, invRes, invQty, true);
            
            // We have done the exact matches, now we can do the rest
            reduceQtys(othRes, othQty, invRes, invQty, false);
            
            // Check to make sure inventory is available
            assertInvRemqtyNotZero(invQty, srcloc);
        }

        // Create a results set including only available inventory
        EditableResults returnRes = moca.newResults();
        returnRes.addColumn("untqty", MocaType.INTEGER);
        returnRes.addColumn("dtlnum", MocaType.STRING);
        // Resetting realigns invIdx with invQty from the first row.
        invRes.reset();
        int invIdx = 0;
        while (invRes.next()) {
            // Rows used up by outstanding picks are left out of the result.
            if (invQty[invIdx] > 0) {
                returnRes.addRow();
                returnRes.setIntValue("untqty", invQty[invIdx]);
                returnRes.setStringValue("dtlnum", invRes.getString("dtlnum"));
            }
            invIdx++;
        }
        return returnRes;
    }

    /**
     * Throws when no inventory quantity remains.
     *
     * @param invQty remaining quantity per inventory row
     * @param srcloc the location, used for tracing
     * @throws NotFoundException if no row has a positive quantity
     */
    private void assertInvRemqtyNotZero(int[] invQty, String srcloc) throws NotFoundException
    {
        // An empty array has no positive entry, so a location with no matching inventory also
        // throws.
        for (int invIdx = 0; invIdx < invQty.length; invIdx++) {
            if (invQty[invIdx] > 0) {
                return;
            }
        }
        String buffer = String.format("No inventory is available at location '%s' ", srcloc);
        _moca.trace(buffer);
        throw new NotFoundException();
    }

    /**
     * Deducts the open pick quantities from the matching inventory quantities.
     *
     * @param pck the outstanding picks
     * @param pckQty open quantity per pick, reduced in place
     * @param inv the inventory rows
     * @param invQty available quantity per inventory row, reduced in place
     * @param exactMatchOnly only deduct where pick and inventory quantities are equal
     * @throws MocaException
     */
    private void reduceQtys(MocaResults pck, int[] pckQty, MocaResults inv, int[] invQty, 
            boolean exactMatchOnly)
            throws MocaException
    {
        pck.reset();
        int othIdx = 0;
        while (pck.next()) {
            // Picks that are already fully covered are skipped. Inventory rows at zero are skipped
            // in the same way below.
            if (pckQty[othIdx] > 0) {
                inv.reset();
                int invIdx = 0;
                while (inv.next()) {
                    if (invQty[invIdx] > 0) {
                        // A null result is treated as a match between the pick row and the
                        // inventory row. Both result sets must be positioned on their current
                        // rows.
                        String result = InvAllocRuleUtils.match(_moca, pck, inv);
                        if (result == null) {
                            // Positive delta means the pick needs more than this row holds; for
                            // example, open 12 against 10 leaves 2 on the pick and 0 on the row.
                            // Open 6 against 10 gives -4, so the row keeps 4 and the pick drops to
                            // 0.
                            int delta = pckQty[othIdx] - invQty[invIdx];
                            // In the exact pass only equal quantities are consumed. A pick that
                            // fits a detail exactly therefore takes that whole detail before the
                            // second pass splits larger rows.
                            if (!exactMatchOnly || (delta == 0)) {
                                if (delta == 0) {
                                    invQty[invIdx] = 0;
                                    pckQty[othIdx] = 0;
                                }
                                else if (delta > 0) {
                                    pckQty[othIdx] -= invQty[invIdx];
                                    invQty[invIdx] = 0;
                                }
                                else { // delta < 0 
                                    invQty[invIdx] -= pckQty[othIdx];
                                    pckQty[othIdx] = 0;
                                }
                            }
                        }
                    }
                    invIdx++;
                }
            }
            othIdx++;
        }
    }

    /**
     * Doubles single quotes so a value can be placed inside a quoted SQL literal.
     */
    private static String escapeQuotes(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }
}
