/*
 * Processes the pre-inventory pick work (pipflg = 1) of one schedule batch through the current
 * MOCA context. execProcessPIPForScheduleBatch validates the batch, resolves its warehouse,
 * records each item and location's loose less-than-case quantity in allocList, then hands each
 * pick-content row to processPickGroup. processPickGroup covers picks first from leftover pending
 * quantity in invsum or invloc, then from emergency top-off replenishments allocated per inventory
 * status, splitting or rewriting pckwrk records and raising invsum committed quantity. allocList,
 * the three _tmp fields and allocInProgress carry state from group to group. If no group saw the
 * batch still allocating, executeCleanup runs last.
 */
package com.belberen.wmd.intrinsic;

import com.belberen.mcs.MissingArgumentException;
import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.exceptions.InvalidArgumentException;
import com.belberen.moca.util.MocaUtils;
import com.belberen.wmd.util.UserDefinedInventoryAttributes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * MOCA Command Implementation (MCI) for Process PIP For A Schedule Batch.
 *
 * The parameters to the command are: schbat = Schedule Batch
 * commitFlg (optional) = Setpoint Commit Flag.
 * pipPickStatus = Pick status setting for PIP picks.
 * pickType = The outbound processing parameter "Pick Type"
 *
 */
public class ProcessPIPForScheduleBatch
{
    /**
     * Captured once when the instance is built. Every query, command, trace, savepoint and commit
     * in this class goes through this context, so an instance belongs to the context that was
     * current at construction.
     */
    private final MocaContext mocaCtxt = MocaUtils.currentContext();

    /**
     * An indicator as to whether or not an allocation is in progress
     * for the current schedule batch.  This indicator will be used to
     * determine whether or not the pre-inventory pick generation logic
     * should be generated and the pre-inventory pick records should be
     * canceled.
     */
    private boolean allocInProgress = false;

    /**
     * Holds one node per row returned by getLessThanCase, filled once before any pick group is
     * processed. findMatchingAllocInvNodeAndUpdate reads from it and adds to it as groups are
     * handled, so later groups see the replenishment and less-than-case quantities that earlier
     * groups recorded for the same item and location.
     */
    private List<AllocInvResults> allocList =
                                new ArrayList<AllocInvResults>();

    /**
     * We need some temporary variables to keep track of allocation
     * and pickqty allowed in the pre-inventory batch for certain
     * situations
     */
    private int allocQty_tmp = 0;
    /**
     * Scratch outputs of findMatchingAllocInvNodeAndUpdate. Every call resets allocQty_tmp and
     * pckQty_tmp to 0, and a read-only call (updateQty false) then copies the matched node's
     * values into them. processPickGroup must read them right after the read call, because any
     * later call resets them again.
     */
    private int pckQty_tmp = 0;
    /**
     * Unlike the other two scratch fields, this one is not reset by
     * findMatchingAllocInvNodeAndUpdate. processPickGroup clears it before the read call, so an
     * item with no matching node leaves 0 here instead of a value left over from an earlier group.
     */
    private int totLessCase_tmp = 0;

    /**
     * Returns an empty SimpleResults on every normal path. It throws only for a missing or unknown
     * schedule batch, or when a deeper call fails. A null commitFlag means no in-line commits.
     * pickType is used only by executeCleanup, and a null or empty pipPickStatus falls back to
     * "P".
     */
    public final MocaResults execProcessPIPForScheduleBatch(
                                                    String scheduleBatch,
                                                    String pickType,
                                                    String pipPickStatus,
                                                    Boolean commitFlag)
        throws MocaException
    {
        // Verify that the incoming schedule batch has a value.
        if (scheduleBatch == null || scheduleBatch.isEmpty())
        {
            // Rejects the call before any database work, so a null or empty batch never reaches
            // the queries below.
            throw new MissingArgumentException("schbat");
        }

        /*
         * To determine the warehouse id for the given schedule batch,
         * query the pckbat table: "select wh_id from pckbat where
         * schbat = '<schedulebatch>'
         */
        String warehouseId = "";
        // The lookup reads the first pckbat row for the batch. The code relies on executeSQL
        // throwing NotFoundException when no row matches, and turns that into an invalid-argument
        // error for schbat.
        try
        {
           // An empty warehouse id never reaches the PIP check, because any failure here throws
           // before that point.
           warehouseId = getWarehouseId(scheduleBatch);
        }
        catch (NotFoundException nfEx)
        {
            /* schedule batch is invalid */
            throw new InvalidArgumentException("schbat");
        }

        /*
         * To verify the incoming schedule batch is for a PIP enabled
         * unit of work, check the are_uom table for its pipflg value
         * "select 'x' from are_uom where wh_id = ? and pipflg = 1"
         */
        try
        {
            // Only whether a row exists matters, so the returned results are discarded.
            // NotFoundException is the signal that no area in the warehouse has pipflg = 1.
            isPIPEnabled(warehouseId);
        }
        catch (NotFoundException nfEx)
        {
            /*
             * If not PIP enabled, push a trace message out and return
             * out an empty result set.
             */
            mocaCtxt.trace("PRE-INV-ALLOCATION is not enabled in warehouse " +
                                warehouseId);
            // This early exit touches no pick work and skips cleanup, so nothing is cancelled or
            // generated for a warehouse without PIP areas.
            return new SimpleResults();
        }

        /*
         * Assign defaults where applicable for the optional
         * calling parameters.
         */
        boolean inLineCommit = false;
        // A null Boolean is treated as false, so commits happen only when the caller explicitly
        // asks for them.
        if (commitFlag != null)
        {
            inLineCommit = commitFlag.booleanValue();
        }

        // This status is passed to addNewReplenishmentNode as a fallback. It is used only when a
        // generated replenishment row has no pcksts of its own.
        String pickStatus = "P";
        if (pipPickStatus != null && !pipPickStatus.isEmpty())
        {
            pickStatus = pipPickStatus;
        }

        /* Query the pckwrk_hdr to determine if there is any left over qty
         * that is less than a full case for each allocation
         * rule/item/location combination of the schedule batch, and
         * save it in allocList.
         */
        MocaResults pckGrpRes = null;
        try
        {
            // Loose quantities must be captured before any group runs, because processPickGroup's
            // less-than-case branch looks up these nodes. When nothing is found, allocList stays
            // empty and every later lookup matches no node.
            pckGrpRes = getLessThanCase(scheduleBatch);
        }
        catch (NotFoundException nfEx)
        {
            /* no less than case picks found, fall through*/
        }
        // Each node starts with allocQty and pckqty at 0, and the query's lessCase becomes
        // totLessCase. Example: headers with pckqty 30 and 20 at one location, with untcas 12,
        // give lessCase 6 + 8 = 14.
        while (pckGrpRes != null && pckGrpRes.next())
        {
            /* If there is a loose unit qty left over for the schedule batch
             * and rule and location and item combination, save it in
             * allocList.
             */
            allocList.add(new AllocInvResults (
                               0,
                               0,
                               pckGrpRes.getInt("lessCase"),
                               pckGrpRes.getString("prtnum"),
                               pckGrpRes.getString("prt_client_id"),
                               pckGrpRes.getString("srcare"),
                               pckGrpRes.getString("srcloc"),
                               pckGrpRes.getString("batsts"),
                               scheduleBatch,
                               pckGrpRes.getString("rule_nam"),
                               pckGrpRes.getString("wh_id")));
        }
        // Clearing the reference lets the same variable hold the pick-content results. The try
        // block below either replaces it or returns.
        pckGrpRes = null;   //Reuse the variable for further processing.


        // The group number appears only in trace output. It counts content rows from 1 in query
        // order.
        int grpNumber;
        try
        {
            // Determine the pre-inventory pick content results for the given
            // schedule batch.  We will return a list of records in the following
            // order:
            //    Combination Code,
            //    Allocation Rule Name,
            //    Inventory Status Progression,
            //    Unit Case Value,
            //    Unit Pack Value.
            pckGrpRes = getPickContents(scheduleBatch);
            // Assigned only when the query succeeds, because the catch returns without processing
            // any group.
            grpNumber = 1;
        }
        catch (NotFoundException nfEx)
        {
            /* No pre-inventory picks for this schedule batch */
            mocaCtxt.trace("No pre-inventory picks for schbat " + scheduleBatch);
            return new SimpleResults();
        }

        // Rows arrive in getPickContents order. Each group can change pckwrk rows, invsum and
        // allocList before the next group runs. A later row for an item, location and case/pack
        // that an earlier group already cleared leaves through processPickGroup's existence check.
        while (pckGrpRes.next())
        {
            processPickGroup(pckGrpRes, scheduleBatch, pickStatus,
                    grpNumber, inLineCommit);
            grpNumber++;
        }

        /**
         * If no allocation run is in progress for the given
         * schedule batch, we need to launch the pre-inventory
         * replenishment generation logic and cancel any pre-inventory
         * picks as well.
         */
        if (!allocInProgress)
        {
            // A single group that saw batch status AINP suppresses the whole cleanup, so no PIP
            // replenishment generation and no pick cancellation happen in that run.
            executeCleanup(scheduleBatch, pickType, inLineCommit);
        }

        return new SimpleResults();
    }


    /**
     * Returns wh_id from the first row only. An empty result surfaces as NotFoundException from
     * executeSQL before next() is reached, and the caller relies on that.
     */
    private String getWarehouseId(String scheduleBatch)
                                                throws MocaException
    {
        MocaResults whRes = mocaCtxt.executeSQL ("" +
            "select wh_id " +
            "            from pckbat " +
            "          where schbat = :schbat",
            new MocaArgument[] {
                new MocaArgument("schbat", scheduleBatch),
            });
        whRes.next();
        return whRes.getString("wh_id");
    }


    /**
     * Used as an existence probe. A result means at least one are_uom row in the warehouse has
     * pipflg = 1.
     */
    private MocaResults isPIPEnabled(String warehouseId)
                                                throws MocaException
    {
        return mocaCtxt.executeSQL ("" +
            "select 'x' " +
            "            from are_uom " +
            "         where wh_id  = :wh_id " +
            "           and pipflg = 1",
            // Arguments
            new MocaArgument[] {
                new MocaArgument("wh_id", warehouseId),
            });
    }


    /**
     * Selects the distinct PIP pick-work rows of the batch, joined with pckbat for the batch
     * status. Within each combination code, rows are ordered by rule, status progression, case and
     * pack, each descending. Because wrkref is selected, each pick work yields its own row even
     * when it shares item, location and case/pack with another.
     */
    private MocaResults getPickContents(String scheduleBatch)
                                                throws MocaException
    {
        return mocaCtxt.executeSQL ("" +
            "select distinct pw.schbat, " +
            "          pw.wrkref, " +
            "          pw.prtnum, " +
            "          pw.untcas, " +
            "          pw.untpak, " +
            "          pw.rule_nam, " +
            "          pw.invsts_prg, " +
            "          pw.prt_client_id, " +
            "          pw.srcare, " +
            "          pw.srcloc, " +
            "          pw.pckqty, " +
            "          pb.batsts, " +
            "          pw.wh_id, " +
            "          pw.min_shelf_hrs, " +
            "          pw.cmbcod " +
            "            from pckwrk_view pw, " +
            "              pckbat pb " +
            "          where pw.pipflg = 1 " +
            "            and pw.schbat = pb.schbat " +
            "    and pb.schbat = :schbat " +
            "    order by cmbcod, " +
            "    pw.rule_nam desc, " +
            "    pw.invsts_prg desc, " +
            "    pw.untcas desc, " +
            "              pw.untpak desc",
            // Arguments
                new MocaArgument[] {
                new MocaArgument("schbat", scheduleBatch),
            });
    }


    /**
     * For each PIP header whose pckqty is not a whole number of cases, adds up the remainders per
     * item, location, rule, status progression, case/pack, batch status and warehouse. Example:
     * pckqty 30 and 25 with untcas 12 give 6 + 1 = 7 as lessCase.
     */
    private MocaResults getLessThanCase(String scheduleBatch)
                                                throws MocaException
    {
        return mocaCtxt.executeSQL ("" +
            "select pw.schbat, " +
            "          pw.prtnum, " +
            "          pw.untcas, " +
            "          pw.untpak, " +
            "          pw.rule_nam, " +
            "          pw.invsts_prg, " +
            "          pw.prt_client_id, " +
            "          pw.srcare, " +
            "          pw.srcloc, " +
            "          sum(mod(pw.pckqty, pw.untcas)) lessCase, " +
            "          pb.batsts, " +
            "          pw.wh_id " +
            "            from pckwrk_hdr pw, " +
            "              pckbat pb " +
            "          where pw.pipflg = 1 " +
            "            and pw.schbat = pb.schbat " +
            "    and mod(pw.pckqty, pw.untcas) <> 0 " +
            "    and pb.schbat = :schbat " +
            "    group by pw.schbat, " +
            "          pw.prtnum, " +
            "          pw.untcas, " +
            "          pw.untpak, " +
            "          pw.rule_nam, " +
            "          pw.invsts_prg, " +
            "          pw.prt_client_id, " +
            "          pw.srcare, " +
            "          pw.srcloc, " +
            "                pb.batsts, " +
            "          pw.wh_id " +
            "              ",
            // Arguments
            new MocaArgument[] {
                new MocaArgument("schbat", scheduleBatch),
            });
    }


    /**
     * Handles all remaining PIP picks that share this row's item, location, status progression and
     * case/pack, in stages. It first checks that such picks still exist, then applies leftover
     * pending quantity and works out how much to request. Next it allocates top-off replenishments
     * per status under a savepoint and gathers them into ReplenResults nodes. Finally it applies
     * those nodes to the picks by splitting or rewriting them and adds the applied quantity to
     * invsum comqty.
     */
    private void processPickGroup(MocaResults pckGrpRes,
                                  String scheduleBatch,
                                  String pickStatus,
                                  int groupNumber,
                                  boolean inLineCommit)
                                                throws MocaException
    {
        // Local to one group. It holds one node per distinct invsts, case, pack, footprint and
        // (when relevant) rule among the generated replenishments, with pickQuantity as the total
        // generated and appliedQuantity as the amount used by picks.
        List<ReplenResults> rplList = new ArrayList<ReplenResults>();

        // For a given pick combination group, save off the bits of information
        // which will be used over and over again.
        String batchStatus = pckGrpRes.getString("batsts");
        String invStsPrg = pckGrpRes.getString("invsts_prg");
        String itemClientId = pckGrpRes.getString("prt_client_id");
        String itemNumber = pckGrpRes.getString("prtnum");
        String ruleName = pckGrpRes.getString("rule_nam");
        String sourceArea = pckGrpRes.getString("srcare");
        String sourceLocation = pckGrpRes.getString("srcloc");
        String whId = pckGrpRes.getString ("wh_id");

        MocaResults res = null;
        // This is the pckqty of this content row only. It seeds totalPickQty, which later steps
        // reduce as picks are covered or replenishments are generated.
        int pickQuantity = pckGrpRes.getInt("pckqty");
        int unitCase = pckGrpRes.getInt("untcas");
        int unitPack = pckGrpRes.getInt("untpak");
        StringBuilder invCmd;
        StringBuilder ruleWhereClause;

        // The group number links these trace lines to the content row being handled.
        mocaCtxt.trace("Processing Group #" + groupNumber);
        mocaCtxt.trace("Trying to allocate replenishments for wh_id (" + whId + "), " +
                "location " + "(" + sourceLocation + "), " +
                "prtnum " + "(" + itemNumber + "), " +
                "prt_client_id " + "(" + itemClientId + "), " +
                "qty " + "(" + pickQuantity + "), " +
                "sts_prg " + "(" + invStsPrg + "), " +
                "alloc_rule " + "(" + ruleName + "), " +
                "untcas " + "(" + unitCase + "), " +
                "untpak " + "(" + unitPack + ").");

        /*
         * First step, check if any pre-inventory picks still exist at a given
         * location for an item/client; if not, there is nothing left to do.
         */
        try
        {
           // Checks whether any pipflg = 1, wrktyp 'P' pick is still left for this combination.
           // The case and pack values are appended to the SQL as integers, while the other values
           // are bound. If no row is found, an earlier group with the same combination has already
           // processed the picks.
           invCmd = new StringBuilder(
                    "select 'x' from dual ");
            invCmd.append(" where exists ");
            invCmd.append("       (select 'x' ");
            invCmd.append("        from pckwrk_view ");
            invCmd.append("        where pipflg = 1 ");
            invCmd.append("          and wrktyp = 'P' ");
            invCmd.append("          and schbat = :schbat");
            invCmd.append("         and prtnum = :prtnum");
            invCmd.append("         and prt_client_id = :prt_client_id");
            invCmd.append("         and srcloc = :srcloc");
            invCmd.append("         and wh_id  = :wh_id");
            invCmd.append("         and invsts_prg = :invsts_prg");
            invCmd.append("         and untcas = ").append(unitCase);
            invCmd.append("         and untpak = ").append(unitPack).append(")");
            mocaCtxt.executeSQL(invCmd.toString(),  new MocaArgument[] {
                new MocaArgument("schbat", scheduleBatch),
                new MocaArgument("prtnum", itemNumber),
                new MocaArgument("prt_client_id", itemClientId),
                new MocaArgument("srcloc", sourceLocation),
                new MocaArgument("wh_id", whId),
                new MocaArgument("invsts_prg", invStsPrg) });
        }
        catch (NotFoundException nfEx)
        {
            /* Pick work already processed, trace out and return */
            mocaCtxt.trace("schbat: '" + scheduleBatch + "', " +
                    "prt: '" + itemNumber + "', " +
                    "prt_client_id: '" + itemClientId + "', " +
                    "srcloc: '" + sourceLocation + "', " +
                    "total qty: " + pickQuantity +
                    " already been processed, continue!");
            // Returning here skips every later stage, so a combination is worked on once even when
            // getPickContents listed it under several rows.
            return;
        }

        /**
         * We now know that there are pre-inventory picks that we need to
         * deal with at this location.  The first step is to see if there
         * is any available pending quantity that can service the picks.
         *
         * Determine the inventory status progression detail records that are
         * in the current status progression and build inventory status list.
         * The resulting value will be a comma-delimited string:
         *   Example: "S6,3S,A,HA"
         */
        mocaCtxt.trace("Attempting to satisfy pick with available quantity " +
                "leftover from pending replenishments...");
        // These results are used twice. buildInvStsClause first reads them to the end to build the
        // status list, then they are reset and read again, one status per pass, in the
        // replenishment allocation loop.
        MocaResults invStsPrgRes = listInvStatusProgDetails(invStsPrg);
        String invStsList = "";

        // The keys double as bind-variable names. getInvSumResults binds them directly, and later
        // the same map, with rule keys added, feeds getInvLocResults, getRawRuleString and
        // checkAllocationOKAtLocation.
        Map<String, Object> invSumMap = newMap();
        invSumMap.put ("wh_id", whId);
        invSumMap.put ("stoloc", sourceLocation);
        invSumMap.put ("prtnum", itemNumber);
        invSumMap.put ("prt_client_id", itemClientId);

        /**
         * Add the status list to the where criteria and build the appropriate
         * string value to allow for inclusion within the SQL IN clause.
         */
        if (invStsPrg != null && !invStsPrg.isEmpty())
        {
            // When the status progression is null or empty, the list stays empty, so
            // getInvSumResults and getInvLocResults add no status filter.
            invStsList = buildInvStsClause(invStsPrgRes);
            // buildInvStsClause leaves the cursor after the last row. Without the reset, the
            // replenishment loop would find no statuses to try.
            invStsPrgRes.reset();
        }

        /**
         * Add case/pack values as defined for the replenishment if they are
         * non-zero.
         */
        if (0 != unitCase)
        {
            // Case and pack are added only when non-zero, so getInvSumResults and getInvLocResults
            // add the matching filter only for them.
            invSumMap.put ("untcas", unitCase);
        }
        if (0 != unitPack)
        {
            invSumMap.put ("untpak", unitPack);
        }

        String invStatus = "";
        int availQty = 0;
        int committedQty = 0;
        int pendingQty = 0;
        int totalPickQty = pickQuantity;
        int untcas = 0;
        int untpak = 0;
        int untqty = 0;
        MocaResults invSumRes = null;
        try
        {
            /* If min shelf hrs */
            int min_shelf_hrs = 0;
            // A null minimum shelf life stays 0, which makes getInvSumResults skip the expiry
            // filter.
            if (!pckGrpRes.isNull("min_shelf_hrs"))
            {
                min_shelf_hrs =
                    pckGrpRes.getInt("min_shelf_hrs");
            }
            invSumRes = getInvSumResults(invSumMap, invStsList, min_shelf_hrs);
            // Only the first invsum row is read, even when the status or case filters let several
            // rows through. When no row matches, all six values stay at 0 and availQty below works
            // out to 0.
            invSumRes.next();
            committedQty = invSumRes.getInt("comqty");
            invStatus = invSumRes.getString("invsts");
            pendingQty = invSumRes.getInt("pndqty");
            untcas = invSumRes.getInt("untcas");
            untpak = invSumRes.getInt("untpak");
            untqty = invSumRes.getInt("untqty");
        }
        catch (NotFoundException nfEx)
        {
            // In this case, we don't really care.  No record exists to represent
            // this item/location combo, so no pending quantity on hand.
            mocaCtxt.trace("Unable to acquire committed or pending quantities " +
                    "from the invsum table.");
        }

        /*
         * Check any potential leftover quantities that could be used to cover
         * items with the same allocation rule/invsts/untcas/pack.
         */

        ruleWhereClause = new StringBuilder(" and rule_nam is NULL ");
        // With a rule name, the picks are matched by a bound :rule_nam. Without one, only picks
        // whose rule_nam is null match. getPIPWorkReferences and getPickBatchResults both use this
        // clause, and their maps always carry rule_nam.
        if (ruleName != null && !ruleName.isEmpty())
        {
            ruleWhereClause = new StringBuilder(" and rule_nam = :rule_nam ");
        }
        // Subtracts from pending quantity only the committed quantity that the location's current
        // stock does not already cover. Example: pndqty 40, comqty 25 and untqty 10 give 40 - (25
        // - 10) = 25 leftover.
        availQty = (pendingQty - (committedQty - untqty));

        mocaCtxt.trace("          Committed Quantity:  " + committedQty);
        mocaCtxt.trace("            Inventory Status:  " + invStatus);
        mocaCtxt.trace("            Pending Quantity:  " + pendingQty);
        mocaCtxt.trace("             Unit Case Value:  " + untcas);
        mocaCtxt.trace("             Unit Pack Value:  " + untpak);
        mocaCtxt.trace("   Current Location Quantity:  " + untqty);
        mocaCtxt.trace("Left Over Available Quantity:  " + availQty);
        // The invloc check runs only when invsum shows a leftover and the group has a rule. Its
        // figures replace the invsum figures entirely, so a missing invloc row or a failed
        // location check leaves availQty at 0 and no leftover is applied.
        if (availQty > 0 && ruleName != null && !ruleName.isEmpty())
        {
            /*
             * If there is a left over quantity and a rule applies, check
             * whether the left over can be used against items with the
             * same rule/invsts/untcas/untpak.
             */

            MocaResults invLocRes = null;

            /*
             * Add the rule_nam and suppress_max_count
             * to the invSum Map.
             */
            invSumMap.put("rule_nam", ruleName);
            // prepnd_tbl_nam and suppress_max_count are needed by getRawRuleString. Because
            // getInvLocResults copies the whole map, they are also passed to the invloc SQL as
            // extra bind arguments.
            invSumMap.put("prepnd_tbl_nam", "invloc");
            invSumMap.put("suppress_max_count", 1);

            // The values are cleared before the lookup, so if invloc throws NotFoundException,
            // none of the invsum figures survive into the apply step.
            availQty = 0;
            committedQty = 0;
            invStatus = "";
            pendingQty = 0;
            untcas = 0;
            untpak = 0;
            untqty = 0;
            try
            {
                /*
                 * Determine the current pending quantities and
                 * committed quantity.
                 */
                invLocRes = getInvLocResults(invSumMap, invStsList);
                // Only the first invloc row is read, as with invsum.
                invLocRes.next();
                committedQty = invLocRes.getInt("comqty");
                invStatus = invLocRes.getString("invsts");
                pendingQty = invLocRes.getInt("pndqty");
                untcas = invLocRes.getInt("untcas");
                untpak = invLocRes.getInt("untpak");
                untqty = invLocRes.getInt("untqty");
                // The same pending-minus-uncovered-committed formula as for invsum, applied to the
                // invloc row that matches the rule.
                availQty = (pendingQty - (committedQty - untqty));
                 /*
                  * Check that left over inventory can be used
                  * for the current source area/location
                  */
                if (availQty > 0)
                {
                     // The leftover may be used only if the rule's attribute fields are consistent
                     // with what is stored at the location and with the open picks there. A false
                     // result clears every figure, so nothing is applied from leftovers.
                     if (!checkAllocationOKAtLocation(invSumMap))
                     {
                         availQty = 0;
                         committedQty = 0;
                         invStatus = "";
                         pendingQty = 0;
                         untcas = 0;
                         untpak = 0;
                         untqty = 0;
                     }
                }
            }
            catch (NotFoundException nfEx)
            {
                /*
                 * In this case, we don't really care.  No record
                 * exists to represent this item/location combo,
                 * so no pending quantity on hand.
                 */
                mocaCtxt.trace("Unable to acquire committed or pending " +
                        "quantities from the invloc table.");
            }
        }
        /*
         * If after the invsum/invloc lookups we have some left over to
         * satisfy the current pick, let's do it!
         */
        if (availQty > 0)
        {
            // rule_nam is put in the map even when null. The chosen ruleWhereClause decides
            // whether the query references it.
            Map<String, Object> wrkMap = newMap();
            //  Set up the arguments for the pickwork query.
            wrkMap.put("wh_id", whId);
            wrkMap.put("schbat", scheduleBatch);
            wrkMap.put("srcloc", sourceLocation);
            wrkMap.put("prtnum", itemNumber);
            wrkMap.put("prt_client_id", itemClientId);
            wrkMap.put("invsts_prg", invStsPrg);
            wrkMap.put("untcas", unitCase);
            wrkMap.put("untpak", unitPack);
            wrkMap.put("rule_nam", ruleName);

            MocaResults wrkRes = null;
            try
            {
                // The picks come back ordered by pckqty ascending, so the smallest picks are
                // covered first. NotFoundException ends the whole group, skipping replenishment.
                wrkRes = getPIPWorkReferences(wrkMap, ruleWhereClause.toString());
            }
            catch (NotFoundException nfEx)
            {
                mocaCtxt.trace("All picks for current criteria have previously " +
                        "been handled.");
                return;
            }

            while (wrkRes.next())
            {
                String workReference = wrkRes.getString("wrkref");
                int eachPickQty = wrkRes.getInt("pckqty");
                // Since the picks are sorted ascending, every later pick is at least as large as
                // this one, so none of them could fit once this one does not.
                if (availQty < eachPickQty)
                {
                    mocaCtxt.trace("Not enough available pending quantity to " +
                                        "satisfy this pick - continue with replenishments.");

                    /*
                     * Let's wrap up what we have, resolve and get out...
                     */
                    break;
                }

                mocaCtxt.trace("Pending quantity will satisfy pick (" + workReference + "), " +
                        "so update comqty/pipflg values and continue to the next PIP pick...");

                // Each covered pick raises invsum comqty at the source area/location by its
                // quantity, and its header gets pipflg 0 plus the status, case and pack from the
                // invsum or invloc row. Example: availQty 25 with picks 8, 10 and 12 covers 8 and
                // 10, then stops at 12 because only 7 is left.
                updateInvSum(whId, sourceArea, sourceLocation, itemNumber, itemClientId, eachPickQty);
                updatePickWorkHeader(workReference, invStatus, untcas, untpak);

                /* take what we just consumed off of the available quantity */
                availQty -= eachPickQty;

                /* track the total pick qty from the header */
                totalPickQty -= eachPickQty;

                // With in-line commit, each covered pick is committed on its own, before the next
                // pick is handled.
                if (inLineCommit)
                {
                    mocaCtxt.commit();
                }
            }
        }

        /**
         * Check to see if the current pick qty is 0, if it is: continue to the
         * next pick group instead.
         */
        if (0 == totalPickQty)
        {
            // Only a total of exactly zero ends the group here. Any other value, including a
            // negative one, goes on to the replenishment stage.
            mocaCtxt.trace("Total Pick Qty = 0, Continue Processing...");
            return;
        }


        /*
         * The allocation rule name is only taken into account if one is
         * defined for the current pick group.
         */
        boolean ruleMatters = false;
        // Decides whether rule_nam is passed to the top-off command and whether it counts when
        // matching and creating replenishment nodes.
        if (ruleName != null && !ruleName.isEmpty())
        {
            ruleMatters = true;
        }


        /**
         * Before we allocate inventory for the remaining items in the
         * pick content group, verify the allocation scheme.  We want to
         * "fill up" left over allocations first.  To determine if we have
         * any part case quantities that we can leverage, see if we have
         * any pending quantities in our allocList object for matching
         * items that have a left over part quantity less than a full case
         * quantity at the same source area/location.
         *
         * If the batch is still allocating, only a single pallet is
         * allocated instead.
         *
         * If there is no less-than-case quantity, pckQty is the remaining
         * total pick qty.  Otherwise pckQty is adjusted by the left over
         * quantity found in allocList plus the full case quantity.
         */
        int pckQty = totalPickQty;
        // A zero unitCase has no loose units, so the whole quantity counts as caseQty.
        // Example: 30 units with untcas 12 give lessCaseQty 6 and caseQty 24.
        int lessCaseQty = (0 != unitCase) ? totalPickQty % unitCase : 0;
        // caseQty is the part of the remaining quantity that fills whole cases. It is the base
        // that every branch below adds loose units to.
        int caseQty = totalPickQty - lessCaseQty;

        boolean batchStillAllocating = false;
        // While the batch status is AINP, the request is cut to a single pallet and limited to LPN
        // pick level, and the allocList adjustments are skipped. Setting allocInProgress here also
        // blocks executeCleanup for the whole run.
        if ("AINP".equals(batchStatus))
        {
            // Since the batch status is not completed yet, we can
            // only allocate a single pallet.
            pckQty = 1;
            allocInProgress = true;
            batchStillAllocating = true;
            mocaCtxt.trace("Batch is still allocating, trying a single pallet.");
        }
        /*
         *  The batch is not allocating anymore, so we can consider pending
         *  replenishment leftovers.
         */
        else
        {
            // The allocList adjustments apply only when the remaining quantity leaves loose units
            // beyond whole cases. Otherwise pckQty stays at the full totalPickQty.
            if (lessCaseQty !=0)
            {
                /* using totLessCase_tmp to save lessCaseQTY found in allocList */
                totLessCase_tmp = 0;
                // This read call copies the matching node's allocQty, pckqty and totLessCase into
                // the _tmp fields. The node is matched on item, client, area, location, batch
                // status, schbat, rule and warehouse only, so case and pack play no part.
                findMatchingAllocInvNodeAndUpdate(
                                                  itemNumber,
                                                  itemClientId,
                                                  sourceArea,
                                                  sourceLocation,
                                                  batchStatus,
                                                  scheduleBatch,
                                                  ruleName,
                                                  whId,
                                                  0,
                                                  0,
                                                  false);

                // Both values are non-zero only after an earlier group allocated replenishment
                // (allocQty) and recorded loose units (pckqty) for this node. When no node
                // matches, both stay 0 and the else branch runs.
                if ((allocQty_tmp != 0) && (pckQty_tmp != 0))
                {
                    /*
                     * If the left over already makes up a complete case, or
                     * the left over allocated so far covers the less-than-case
                     * pick quantity, apply the less-than-case quantity to it
                     * and only allocate the full case quantity.
                     */
                    if ((((pckQty_tmp + lessCaseQty) <= unitCase) &&
                                (allocQty_tmp == unitCase)) ||
                            ((allocQty_tmp - pckQty_tmp) >= lessCaseQty))
                    {
                        /*
                         * Updated allocQty based on the already allocated lessCaseQty
                         * for the combination of item/location.
                         */
                        findMatchingAllocInvNodeAndUpdate(
                                                          itemNumber,
                                                          itemClientId,
                                                          sourceArea,
                                                          sourceLocation,
                                                          batchStatus,
                                                          scheduleBatch,
                                                          ruleName,
                                                          whId,
                                                          0,
                                                          lessCaseQty,
                                                          true);
                        // All loose units were absorbed by the existing leftover, so with no whole
                        // cases left there is nothing to allocate. The group ends with the loose
                        // units recorded on the node, and no replenishment or pick update takes
                        // place.
                        if (caseQty == 0){
                           /* Nothing more to allocate */
                           return;
                        }
                        // Example: untcas 12, allocQty_tmp 12, pckQty_tmp 5 and lessCaseQty 6 give
                        // 5 + 6 = 11 <= 12, so the loose 6 are covered and only caseQty, such as
                        // 24 out of 30, is requested.
                        pckQty = caseQty;
                    }
                    /* Otherwise allocate what the left over can't cover
                     * plus the full case quantity.
                     */
                    else
                    {
                        // Requests the loose units that the leftover cannot cover, plus whole
                        // cases. Example: untcas 12, allocQty_tmp 12, pckQty_tmp 10, lessCaseQty 6
                        // and caseQty 24 give 12 - 10 = 2 covered, so pckQty = (6 - 2) + 24 = 28.
                        pckQty= (lessCaseQty - (allocQty_tmp - pckQty_tmp)) + caseQty;
                        findMatchingAllocInvNodeAndUpdate(
                                                          itemNumber,
                                                          itemClientId,
                                                          sourceArea,
                                                          sourceLocation,
                                                          batchStatus,
                                                          scheduleBatch,
                                                          ruleName,
                                                          whId,
                                                          0,
                                                          lessCaseQty,
                                                          true);
                    }
                }
                else
                {
                    /*
                     * Nothing allocated yet for this item and location,
                     * record the less-than-case quantity and allocate the
                     * total less-than-case quantity plus the full case quantity.
                     */
                    findMatchingAllocInvNodeAndUpdate(
                                                      itemNumber,
                                                      itemClientId,
                                                      sourceArea,
                                                      sourceLocation,
                                                      batchStatus,
                                                      scheduleBatch,
                                                      ruleName,
                                                      whId,
                                                      0,
                                                      lessCaseQty,
                                                      true);
                    // totLessCase_tmp still holds the node's total loose quantity from the read
                    // call, because the update call does not reset it. Example: totLessCase 14 and
                    // caseQty 24 request 38. With no matching node it is 0, so only caseQty is
                    // requested.
                    pckQty = totLessCase_tmp + caseQty;
                 }
             }
        }
        int remainingPickQuantity;
        int tot_split_qty = 0;
        int newPckQty = 0;
        int totNewPckQty = 0;
        int dtl_pckqty = 0;

        /**
         * If there is still a remaining quantity to be allocated,
         * perform the replenishment allocation logic.
         * We are looping through the inventory status progression
         * detail results and allocating against each inventory status.
         * We will allocate replenishments according to the calculated
         * pick quantity and it is possible that we will allocate more
         * quantity than is needed, which means we will have left over
         * quantity that will need to be included in subsequent
         * allocation runs.
         */
        while (invStsPrgRes.next() && totalPickQty > 0)
        {
            // Tries each allocatable status of the progression in order, stopping once
            // totalPickQty is no longer positive. pckQty is not reduced between statuses, so every
            // status asks for the same quantity.
            String nxtInvSts = invStsPrgRes.getString("invsts");
            // A savepoint is taken per status, so a failed or skipped allocation for this status
            // can be rolled back without undoing earlier statuses or earlier groups.
            saveSetpoint("generate_pip_replenishment");

            /* Add the replenishment attributes to the map */
            Map<String, Object> rplMap = newMap();

            rplMap.put("wh_id", whId);
            rplMap.put("prtnum", itemNumber);
            rplMap.put("prt_client_id", itemClientId);
            // srcqty and segqty are both the quantity worked out above. For example, a single
            // pallet while allocating gives 1, and otherwise values such as caseQty plus loose
            // units.
            rplMap.put("srcqty", pckQty);
            rplMap.put("segqty", pckQty);
            rplMap.put("dstare", sourceArea);
            rplMap.put("dstloc", sourceLocation);
            rplMap.put("invsts", nxtInvSts);
            // Replenishments are requested with work type D and are tied to this schedule batch,
            // with pipflg = 1 set in the command.
            rplMap.put("wrktyp", "D");
            rplMap.put("schbat", scheduleBatch);

            /*
             * Add the allocation rule name if one is defined and applicable.
             */
            if (ruleMatters)
            {
                rplMap.put("rule_nam", ruleName);
            }

            /* Add case/pack values as defined if they are non-zero.
             */
            if (0 != unitCase)
            {
                rplMap.put("untcas", unitCase);
            }
            if (0 != unitPack)
            {
                rplMap.put("untpak", unitPack);
            }
            /* If min shelf hrs */
            if (!pckGrpRes.isNull("min_shelf_hrs"))
            {
                rplMap.put("min_shelf_hrs",
                             pckGrpRes.getInt("min_shelf_hrs"));
            }

            MocaResults rplRes = null;
            boolean skipReplen = false;
            try
            {
                // pcklvl is put in the map only while the batch is still allocating, so the
                // top-off request is restricted to LPN-level picks only in that case.
                if (batchStillAllocating)
                {
                    // If we are still allocating, at this point
                    // we can only consider LPNs to fulfill picks.
                    rplMap.put("pcklvl", "L");
                }

                // The top-off command returns the new work references, joined by commas, and their
                // pckwrk_hdr rows are then loaded again. Any MocaException from either step is
                // caught below and treated as a failure for this status only.
                rplRes = getUpdatedPickWorkAfterTopoff(
                                allocateEmergencyReplenForTopoff(rplMap));
                if (batchStillAllocating)
                {
                    // Reads the first generated row's quantity, then resets the cursor so the
                    // recording loop below starts from the first row again.
                    rplRes.next();
                    int allocQty = rplRes.getInt("pckqty");
                    rplRes.reset();

                    // Example: a pallet of 48 against a need of 30 is more than required, so the
                    // allocation is rolled back. Whether it is kept or not, totalPickQty becomes
                    // 0, so only one status is ever tried while the batch is allocating.
                    if (allocQty > totalPickQty)
                    {
                        /*
                         * More than we need, so set the
                         * flag so we skip this allocation
                         */
                        skipReplen = true;
                    }

                    // Only a single pallet is allocated while the batch
                    // is still allocating, so nothing else is allocated.
                    totalPickQty = 0;
                }
            }
            catch (MocaException rplEx)
            {
                 /* Failed, go to the next status */
                skipReplen = true;
            }
            if (skipReplen)
            {
                // Undoes whatever the top-off command created for this status, then moves to the
                // next status. The while condition still requires totalPickQty > 0.
                rollbackToSavePoint("generate_pip_replenishment");
                mocaCtxt.trace("Replenishment Allocation Failed - Continuing...");
                continue;
            }

            /**
             * Commit the generated replenishments if the in-line
             * commit is enabled.
             */
            if (inLineCommit)
            {
                // With in-line commit, the replenishments for this status are committed before
                // they are recorded and applied.
                mocaCtxt.commit();
            }

            /* Record each generated replenishment so it can be applied
             * against the current pick request.
             */
            while (rplRes.next())
            {
                // Each generated row is recorded twice: on allocList, so later groups see the
                // allocated quantity, and on rplList, so this group can apply it to its picks.
                String rplWrkRef = rplRes.getString("wrkref");
                int rplPckQty = rplRes.getInt("pckqty");
                int rplUntCas = rplRes.getInt("untcas");
                int rplUntPak = rplRes.getInt("untpak");

                mocaCtxt.trace("Generated Replenishment wrkref (" + rplWrkRef + "), " +
                        "qty " + "(" + rplPckQty + "), " +
                        "untcas " + "(" + rplUntCas + "), " +
                        "untpak " + "(" + rplUntPak + ").");
                /*
                 * Replenishment generated, update allocList by
                 * updating the allocQty value for the same item
                 */
                findMatchingAllocInvNodeAndUpdate(
                                                  itemNumber,
                                                  itemClientId,
                                                  sourceArea,
                                                  sourceLocation,
                                                  batchStatus,
                                                  scheduleBatch,
                                                  ruleName,
                                                  whId,
                                                  rplPckQty,
                                                  0,
                                                  true);

                // Adds rplPckQty to the node's allocQty first. Then, when a node with the same
                // status, case, pack and footprint (and rule, when it matters) already exists,
                // only its quantity grows. Otherwise a new node starts with an applied quantity of
                // 0.
                ReplenResults nodeMatch =
                        findMatchingReplenNode(rplRes, rplList, ruleMatters);

                if (nodeMatch == null)
                {
                    mocaCtxt.trace("No match found, adding new row!");
                    addNewReplenishmentNode(rplRes, rplList, pickStatus, ruleMatters);
                }
                else
                {
                    mocaCtxt.trace("Found a match - updating!");
                    nodeMatch.incPckQty (rplPckQty);
                }

                // totalPickQty can drop below zero when a replenishment is larger than the need,
                // and that also ends the status loop.
                totalPickQty -= rplPckQty;
            }
        }

        MocaResults pckBatRes = null;
        /*
         * Now that we have replenishments to apply against the current pick,
         * determine the current list of active pick combinations for the
         * current pick requirements.
         */
        Map<String, Object> pckBatMap = newMap();
        // Gathers the same combination used by the existence check, so the replenishments are
        // applied only to this group's remaining PIP picks.
        pckBatMap.put("wh_id", whId);
        pckBatMap.put("schbat", scheduleBatch);
        pckBatMap.put("prtnum", itemNumber);
        pckBatMap.put("prt_client_id", itemClientId);
        pckBatMap.put("srcloc", sourceLocation);
        pckBatMap.put("invsts_prg", invStsPrg);
        pckBatMap.put("untcas", unitCase);
        pckBatMap.put("untpak", unitPack);
        pckBatMap.put("rule_nam", ruleName);
        try
        {
            // Loads the remaining wrktyp 'P' PIP picks, one row per detail, ordered by combination
            // code and then quantity, and moves to the first row. If none are left, the group
            // returns before the invsum update, and the generated replenishments stay allocated
            // but unapplied.
            pckBatRes = getPickBatchResults(pckBatMap, ruleWhereClause.toString());
            pckBatRes.next();
        }
        catch (NotFoundException nfEx)
        {
            mocaCtxt.trace("No more pick work entries left.");
            return;
        }

        /** Now that we have all of the replenishment quantities allocated
         * to service the current pick requirements, we need to split
         * pick work as appropriate.
         */
        saveSetpoint("apply_pip_replenishment");
        // After reversing, nodes are used from the most recently added back to the first.
        Collections.reverse(rplList);
        Iterator<ReplenResults> replenIter = rplList.iterator();
        ReplenResults rplNode = null;
        boolean endList = false;
        // With no replenishment nodes, endList is set at once, the apply loop never runs, and the
        // invsum loop below has nothing to update.
        if (replenIter.hasNext())
        {
            rplNode = replenIter.next();
        }
        else
        {
            endList = true;
        }

        // State carried across passes of the apply loop. remainingPickQuantity keeps the uncovered
        // part of the current pick and is reloaded only when it drops to 0 or below.
        // pre_wrkref_dtl and dtl_pckqty follow the current detail so that its quantity is reloaded
        // only when the detail changes. tot_split_qty adds up the splits taken from that detail.
        String Cmd = "";
        boolean needRunSplitFlg = false;
        remainingPickQuantity = 0;
        String pre_wrkref_dtl = "";
        tot_split_qty = 0;
        newPckQty = 0;
        dtl_pckqty = 0;
        boolean qtySplitFailedFlg = false;
        boolean endResults = false;
        // Each pass works on the current pick row and the current node. It ends when nodes run out
        // (endList) or when the last pick row is finished (endResults).
        while (!endList && !endResults)
        {
           int  rpl_avaQty;
           String combinationCode = pckBatRes.getString("cmbcod");
           String wrkReference = pckBatRes.getString("wrkref");
           String wrkref_dtl = pckBatRes.getString("wrkref_dtl");
           String pck_uom = pckBatRes.getString("pck_uom");
           String pck_lodlvl = pckBatRes.getString("lodlvl");
           String pckPcksts = pckBatRes.getString("pcksts");
           needRunSplitFlg=false;

           mocaCtxt.trace("Trying to match these wrkref entries found (" +
                                 wrkReference + ")");

           /*Take the starting pick quantity */
           if (remainingPickQuantity <= 0)
            {
                 // The starting quantity is the header pckqty. The split branch then reduces it
                 // pass by pass, and the non-split branch sets it to 0.
                 remainingPickQuantity = pckBatRes.getInt("pckqty");
            }

            // dtl_pckqty is reloaded only on the first pass or when the detail changes. While
            // splits continue on the same detail, it keeps the locally reduced value.
            if ((pre_wrkref_dtl.length() == 0) || (!pre_wrkref_dtl.equals(wrkref_dtl)))
            {
                dtl_pckqty =  pckBatRes.getInt("dtl_pckqty");
            }

            mocaCtxt.trace("Remaining pckqty (" +  remainingPickQuantity +
                   "), rpl_pckqty (" +  rplNode.getPckQty() + "), " +
                   "rpl_appqty (" +  rplNode.getAppQty() +  ").");
            /* If more is needed than we have, it has to be split*/
            rpl_avaQty = rplNode.getPckQty()  - rplNode.getAppQty();
            if (remainingPickQuantity > rpl_avaQty) {
               needRunSplitFlg = true;
            }
            // With a pick UOM, the item's unit quantity for that UOM is looked up. If the detail
            // quantity is not a whole number of those units, the pick must be split. Example:
            // dtl_pckqty 30 with uomqty 12 leaves 6, so it is split.
            if (pck_uom.length() > 0) {
                 Cmd = String.format("select pd.untqty uomqty" +
                       "          from pckwrk_hdr pw, " +
                       "           prtftp_dtl pd " +
                       "       where pw.prtnum        = pd.prtnum " +
                       "    and pw.prt_client_id = pd.prt_client_id " +
                       "    and pw.wh_id        = pd.wh_id " +
                       "    and pd.uomcod = :uomcod " +
                       "   and pw.wrkref = :wrkref");
                 try {
                      res = mocaCtxt.executeSQL(Cmd, new MocaArgument[]{
                          new MocaArgument("uomcod", pck_uom),
                          new MocaArgument("wrkref", wrkReference) });
                      res.next();
                      // If the UOM row does not exist, the catch leaves the flag as set by the
                      // quantity check above.
                      if (dtl_pckqty % res.getInt("uomqty")!= 0)
                      {
                          /* current pick_uom is not applicable to the total remaining qty, need to split*/
                          needRunSplitFlg = true;

                          mocaCtxt.trace("dtl_pckqty (" +  dtl_pckqty +
                             ") will be split with qty " + rpl_avaQty +
                              " as uomqty is " + res.getInt("uomqty"));

                      }
                 } catch(NotFoundException nfEx) {
                  /* uom not found, no split needed for it */
                 }
           } else if (pck_lodlvl.equals("S") && rplNode.getUntCas() > 0 &&
                      dtl_pckqty % rplNode.getUntCas() != 0 ){
                    /* Without a pick uom, if the detail quantity is not a
                     * multiple of the case quantity, it needs to be split.
                     */
                    needRunSplitFlg = true;
           }
           // The split path carves new pick work out of the current detail. The else branch
           // applies the whole remaining quantity to the existing pick without splitting.
           if (needRunSplitFlg)
           {
                // A split can never take more than the detail holds. Example: 28 spare against a
                // detail of 20 is capped at 20.
                if (dtl_pckqty <= rpl_avaQty)
                     rpl_avaQty = dtl_pckqty;
                mocaCtxt.trace("Available Qty for Split(" +  rpl_avaQty +
                             "), dtl_pckqty (" + dtl_pckqty + "), " +
                             "pck_uom (" + pck_uom + "), " +
                             "pck_lodlvl (" + pck_lodlvl + "), " +
                             "pck_untcas (" + rplNode.getUntCas() + ").");
                // totNewPckQty adds up what this pass actually split, and the quantity bookkeeping
                // below uses it.
                totNewPckQty = 0;

                /* To get the split pick qty, use the pick UOM if there is one.
                 * Otherwise, if the original lodlvl is a case level, calculate
                 * the pick qty based on the case quantity, else don't split.
                 */
                qtySplitFailedFlg = false;
                // Queries the item's pickable UOMs in the source area that are no larger than the
                // pick UOM, largest first. The loop then fills the spare quantity greedily with
                // them.
                if (pck_uom.length() > 0) {
                  /* Split the available quantity over the pickable UOMs that
                   * are not larger than the pick UOM, largest first.
                   */
                  Cmd = String.format("select pd2.uomcod, " +
                     "                          pd2.untqty, " +
                     "                          pd2.pal_flg, " +
                     "                          pd2.cas_flg, " +
                     "                          pd2.stk_flg " +
                     "                      from pckwrk_hdr pw, " +
                     "                       prtftp_dtl pd1, " +
                     "                       prtftp_dtl pd2 " +
                     "                  where pw.prtnum        = pd1.prtnum " +
                     "    and pw.prt_client_id = pd1.prt_client_id " +
                     "    and pw.wh_id        = pd1.wh_id " +
                     "    and pd1.prtnum        = pd2.prtnum " +
                     "    and pd1.prt_client_id = pd2.prt_client_id " +
                     "    and pd1.wh_id        = pd2.wh_id " +
                     "    and pd1.untqty >= pd2.untqty " +
                     "    and exists (select 'x' " +
                     "                  from are_uom " +
                     "                 where arecod = pw.srcare " +
                     "                   and wh_id = pw.wh_id " +
                     "                   and pckflg = 1 " +
                     "                   and uomcod = pd2.uomcod) " +
                     "    and pd1.uomcod = :uomcod " +
                     "   and pw.wrkref = :wrkref " +
                     "   and pd2.untqty > 0 " +
                     " order by pd2.untqty desc ");
                  try {
                    res = mocaCtxt.executeSQL(Cmd, new MocaArgument[]{
                        new MocaArgument("uomcod", pck_uom),
                        new MocaArgument("wrkref", wrkReference) });
                    // Example: AvaQty 28 with UOMs of 12 and 1 takes 24 at 12 (4 left), then 4 at
                    // 1 (0 left), so two new pick works of 24 and 4 are created.
                    int AvaQty = rpl_avaQty;

                    while (res.hasNext() && AvaQty > 0 )
                    {
                           res.next();
                           String newUomCod = res.getString("uomcod");
                           // The failure flag is reset for each UOM row, so after the loop it
                           // reflects only the last row tried.
                           qtySplitFailedFlg = false;
                           String newLodlvl;
                           // The new pick's load level comes from the UOM's pallet, case or stack
                           // flag, in that order. If none is set, the original level is kept.
                           if (res.getInt("pal_flg") == 1)
                              newLodlvl = "L";
                           else if (res.getInt("cas_flg") == 1)
                              newLodlvl = "S";
                           else if (res.getInt("stk_flg") == 1)
                              newLodlvl = "D";
                           else
                              newLodlvl = pck_lodlvl;
                                 int uomQty = res.getInt("untqty");

                            mocaCtxt.trace("Trying to split " +
                                     "AvaQty:[" + AvaQty + "] with " +
                                     "uomQty:[" + uomQty + "] " +
                                     "lodlvl:[" + newLodlvl +  "] uomcod:[" + newUomCod + "]");

                           if (AvaQty % uomQty == 0)
                           {
                                newPckQty = (AvaQty);
                                AvaQty = 0;
                           }
                           else
                           {
                              // Keeps the largest multiple of this UOM and carries the rest down
                              // to smaller UOMs. Example: 28 with uomQty 12 keeps 24 and carries
                              // 4.
                              newPckQty = (AvaQty - AvaQty % uomQty);
                              AvaQty = AvaQty % uomQty;
                           }
                           // A quantity smaller than one unit of this UOM yields 0. AvaQty is
                           // unchanged in that case, for example 4 against 12 stays 4, and the
                           // next, smaller UOM is tried.
                           if (newPckQty <= 0)
                           {
                              qtySplitFailedFlg = true;
                              continue;
                           }
                           totNewPckQty += newPckQty;
                           // Each split creates new pick work and copies pick moves under new
                           // numbers, reduces or removes the original, and adds the quantity to
                           // the node's appQty.
                           splitNewPickWork(rplNode, wrkReference, wrkref_dtl,
                              combinationCode,
                              newPckQty,
                              newUomCod,
                              newLodlvl,
                              pckPcksts);
                      }
                   }catch (NotFoundException nfEx) {
                 /* no split happens */
                  }
              }
              else if (pck_lodlvl.equals("S")) {
                  /* fit the remaining qty to the case quantity and create split if needed */
                  newPckQty = rpl_avaQty;
                  // If the detail is not a whole number of cases, the split is cut to whole cases.
                  // Example: 28 spare with untcas 12 gives 28 - 4 = 24. Only 10 spare would give
                  // 0, which is treated as a failed split.
                  if (dtl_pckqty % rplNode.getUntCas() != 0)
                  {
                      newPckQty = (rpl_avaQty -
                                  rpl_avaQty % rplNode.getUntCas());
                      if (newPckQty == 0)
                          qtySplitFailedFlg = true;
                  }
                  if (!qtySplitFailedFlg)
                  {
                      splitNewPickWork(rplNode, wrkReference, wrkref_dtl,
                           combinationCode,
                           newPckQty,
                           pck_uom,
                           pck_lodlvl,
                           pckPcksts);
                      // The case-level path makes at most one split per pass, so its total is that
                      // single quantity.
                      totNewPckQty = newPckQty;
                  }
               }
               // If nothing was split while the node still had spare quantity, the pass counts as
               // failed. This covers the case with no pick UOM and a load level other than S. The
               // node is then left behind below.
               if (totNewPckQty == 0 && rplNode.getAppQty() < rplNode.getPckQty())
               {
                   /* Nothing could be split from the replenishment, treat it as a failed split */
                   qtySplitFailedFlg = true;
               }

               // tot_split_qty restarts when the detail changes and otherwise keeps adding up
               // across passes on the same detail.
               if (!wrkref_dtl.equals(pre_wrkref_dtl)) {
                   tot_split_qty = totNewPckQty;
                   pre_wrkref_dtl = wrkref_dtl;
               } else {
                   tot_split_qty += totNewPckQty;
               }
               // Tracks how much of the detail is still unsplit. Later passes on the same detail
               // compare against this reduced value, not the original.
               dtl_pckqty -=  totNewPckQty;
               mocaCtxt.trace("tot_split_qty (" +  tot_split_qty + ")" +
                           "left dtl_pckqty (" + dtl_pckqty + ")");


              // Whatever was split is removed from the pick's uncovered quantity. A positive
              // remainder carries into the next pass with the next node.
              remainingPickQuantity -= totNewPckQty ;
              /*
               * If the replenishment is fully applied or the split failed,
               * move on to the next rplNode.
               */
              if (rplNode.getAppQty() >= rplNode.getPckQty() || qtySplitFailedFlg)
              {
                  // A node that is fully applied, or that could not be split, is left behind, and
                  // the next node in the reversed list is taken.
                  if (replenIter.hasNext())
                  {
                      rplNode = replenIter.next();
                   }
                  else
                  {
                      // No more replenishments: if the split failed,
                      // move on to the next pick work.
                      if (pckBatRes.hasNext() && qtySplitFailedFlg)
                      {
                        // With no nodes left and a failed split, the loop moves to the next pick
                        // row and keeps going. endList stays false, so the last node is tried
                        // against that pick.
                        pckBatRes.next();
                        continue;
                      }
                      endList = true;
                  }
             }
             // The comparison uses the current row's original dtl_pckqty, since next() has not
             // been called yet. Once the split total reaches it, the loop moves on to the next
             // pick row.
             if(pckBatRes.hasNext() && tot_split_qty >= pckBatRes.getInt("dtl_pckqty"))
             {
                /* Time to move on to the next pickwork to look for more applicable replenishment */
                pckBatRes.next();
             }
         }
         else
            {
             /*
              * The replenishment covers the remaining pick quantity.
              */
             rplNode.incAppQty(remainingPickQuantity);

             /*
              * Update the pickwork hdr with the replenishment's quantity,
              * status, footprint and case/pack values.
              */
             updatePckQtyForNonSplit(wrkReference, rplNode.getInvSts(), rplNode.getFtpCod(),
                                     remainingPickQuantity, rplNode.getUntCas(),
                                     rplNode.getUntPak());

             // The non-split branch applied the whole remainder to the node and rewrote the header
             // with it. Example: remaining 20 against a node with 48 generated and 10 applied
             // leaves appQty 30. Resetting to 0 makes the next pick row load its own pckqty.
             remainingPickQuantity =0;

             /*
              * When allocating against the pickbatch iterator where there are several detail records, only
              * process the first line.
              */
             while (pckBatRes.hasNext() && wrkReference.equals(pckBatRes.getString("wrkref")))
             {
                 /*
                  * Fall through to the next pickwork record
                  */
                 pckBatRes.next();
             }
             // The inner loop skips the other detail rows of the same work reference, since the
             // header update covers them all. If the last row still belongs to this work
             // reference, there is nothing left to apply.
             if (!pckBatRes.hasNext() && wrkReference.equals(pckBatRes.getString("wrkref")))
             {
                 /*
                  * No more record to process, all finished
                  */
                 endResults = true;
             }

             // Only a node that is exactly fully applied is replaced here. When nodes run out, the
             // apply loop ends.
             if (rplNode.getPckQty() == rplNode.getAppQty())
             {
                 /*
                  * Across all the replenishment rows, there still might be other rows that
                  * could be applied, so keep processing.
                  */
                 if (replenIter.hasNext())
                 {
                    rplNode = replenIter.next();
                 }
                 else
                 {
                     /*
                      * No further processing can be done.
                      */
                     endList = true;
                 }
             }
           }
        }

        /**
         * Now update the committed quantity at the source location
         * with what has actually been applied.
         */
        Iterator<ReplenResults> updateIter = rplList.iterator();
        // Adds each node's applied quantity, not its generated quantity, to comqty at the source
        // area/location. Each node is updated separately. A failure rolls back to the apply
        // savepoint, is traced, and the loop goes on to the next node.
        while (updateIter.hasNext())
        {
            ReplenResults updateNode = updateIter.next();
            try
            {
               /* Update invsum committed quantity */
               updateInvSum(whId, sourceArea, sourceLocation,
                            itemNumber, itemClientId,
                            updateNode.getAppQty());
               if (inLineCommit)
               {
                   mocaCtxt.commit();
               }
           }
           catch (MocaException updEx)
           {
               rollbackToSavePoint("apply_pip_replenishment");
               mocaCtxt.trace("Failed - unable to update invsum to reflect " +
                       "committed quantity.  Rollback any pick work creations " +
                       "and pckwrk_hdr updates!");
           }
        }
    }


    /* This function checks if we can allocate materials from the current source
     * location for any of the pending picks at the location given the
     * allocation rule field values.
     */
    private boolean checkAllocationOKAtLocation(Map<String, Object> argMap) throws MocaException
    {
        // Each flag records whether some open pick at the location has a value for that attribute.
        // At the end, every flag must agree with whether the allocation rule names that field.
        boolean bMustHaveOrgcod = false;
        boolean bMustHaveRevlvl = false;
        boolean bMustHaveLotnum = false;
        boolean bMustHaveSupLotnum = false;
        boolean bMustHaveMandte = false;
        boolean bMustHaveExpdte = false;
        boolean bMustHaveRttnid = false;
        boolean bMustHaveUdia = false;
        boolean bPickReqHasUdia = false;
        MocaResults res = null;
        UserDefinedInventoryAttributes udia = null;


        // Loads the item's tracking settings for item, client and warehouse. Their getAttr* values
        // are compared with "N" further down to decide which user-defined attributes count.
        udia = new UserDefinedInventoryAttributes();
        /* Need to load the udia and attrsets */
        UserDefinedInventoryAttributes.loadItemTrackCodes(
                                                          udia,
                                                          argMap.get("prtnum").toString(),
                                                          argMap.get("prt_client_id").toString(),
                                                          argMap.get("wh_id").toString());

        /* We only care about what is in the current location, so start with invdtl*/
        String invCmd = String.format("select distinct " +
            "                               id.orgcod, " +
            "                             id.revlvl, " +
            "                             id.lotnum, " +
            "                             id.sup_lotnum, " +
            "                             id.mandte, " +
            "                             id.expire_dte " +
            "                     from invlod il, " +
            "                             invsub ib, " +
            "                             invdtl id " +
            "                        where il.lodnum        = ib.lodnum " +
            "                       and ib.subnum        = id.subnum " +
            "                       and il.stoloc        = :stoloc " +
            "                       and il.wh_id         = :wh_id " +
            "                       and id.prtnum        = :prtnum " +
            "                       and id.prt_client_id = :prt_client_id");
        try
        {
        // Reads the distinct attribute combinations of inventory stored at the location for the
        // item. If there is none, there is nothing to conflict with, so the check passes.
        res = mocaCtxt.executeSQL(invCmd, argMap);
        }
        catch (NotFoundException nfEx)
        {
            return true;
        }
        // A single distinct combination means all stock at the location is alike, so the leftover
        // is usable for any pick there.
        if (res.getRowCount() == 1)
        {
            /* The left over applies to all picks at the location*/
            return true;
        }

        /*
         *  Since there is more than one distinct inventory, need to check the
         *  pick work
         */
        invCmd = String.format("select distinct " +
            "                                 decode(pw.orgcod, NULL, 'XXX', " +
            "                                       '%s', 'XXX', 'YYY')|| " +
            "                           decode(pw.revlvl, NULL, 'XXX', " +
            "                                       '%s', 'XXX', 'YYY')|| " +
            "                           decode(to_char(pw.mandte), NULL, 'XXX', " +
            "                                       '%s', 'XXX', 'YYY')|| " +
            "                           decode(to_char(pw.expire_dte), NULL, 'XXX', " +
            "                                       '%s', 'XXX', 'YYY')|| " +
            "                           decode(pw.lotnum, NULL, 'XXX', " +
            "                                       '%s', 'XXX', 'YYY'), " +
            "                           decode(pw.orgcod, NULL, NULL, " +
            "                                       '%s', NULL, 'YYY') orgcod, " +
            "                           decode(pw.revlvl, NULL, NULL, " +
            "                                       '%s', NULL, 'YYY') revlvl, " +
            "                           decode(to_char(pw.mandte), NULL, NULL, " +
            "                                       '%s', NULL, 'YYY') mandte, " +
            "                           decode(to_char(pw.expire_dte), NULL, NULL, " +
            "                                       '%s', NULL, 'YYY') expire_dte, " +
            "                           decode(pw.lotnum, NULL, NULL, " +
            "                                       '%s', NULL, 'YYY') lotnum, " +
            "                           pw.sup_lotnum, " +
            "                           pw.rttn_id, " +

            /* Now need to compare the user defined attributes */
            "          pw.inv_attr_str1, " +
            "         pw.inv_attr_str2, " +
            "         pw.inv_attr_str3, " +
            "         pw.inv_attr_str4, " +
            "         pw.inv_attr_str5, " +
            "         pw.inv_attr_str6, " +
            "         pw.inv_attr_str7, " +
            "         pw.inv_attr_str8, " +
            "         pw.inv_attr_str9, " +
            "         pw.inv_attr_str10, " +
            "         pw.inv_attr_str11, " +
            "         pw.inv_attr_str12, " +
            "         pw.inv_attr_str13, " +
            "         pw.inv_attr_str14, " +
            "         pw.inv_attr_str15, " +
            "         pw.inv_attr_str16, " +
            "         pw.inv_attr_str17, " +
            "         pw.inv_attr_str18, " +
            "         pw.inv_attr_int1, " +
            "         pw.inv_attr_int2, " +
            "         pw.inv_attr_int3, " +
            "         pw.inv_attr_int4, " +
            "         pw.inv_attr_int5, " +
            "         pw.inv_attr_flt1, " +
            "         pw.inv_attr_flt2, " +
            "         pw.inv_attr_flt3, " +
            "         pw.inv_attr_dte1, " +
            "         pw.inv_attr_dte2, " +

            /* now comes the attribute set */
            "          pv.attr_str1, " +
            "         pv.attr_str2, " +
            "         pv.attr_str3, " +
            "         pv.attr_str4, " +
            "         pv.attr_str5, " +
            "         pv.attr_str6, " +
            "         pv.attr_str7, " +
            "         pv.attr_str8, " +
            "         pv.attr_str9, " +
            "         pv.attr_str10, " +
            "         pv.attr_str11, " +
            "         pv.attr_str12, " +
            "         pv.attr_str13, " +
            "         pv.attr_str14, " +
            "         pv.attr_str15, " +
            "         pv.attr_str16, " +
            "         pv.attr_str17, " +
            "         pv.attr_str18, " +
            "         pv.attr_int1, " +
            "         pv.attr_int2, " +
            "         pv.attr_int3, " +
            "         pv.attr_int4, " +
            "         pv.attr_int5, " +
            "         pv.attr_flt1, " +
            "         pv.attr_flt2, " +
            "         pv.attr_flt3, " +
            "         pv.attr_dte1, " +
            "         pv.attr_dte2 " +
            "  from pckwrk_hdr pw " +
            "  join prtmst_view pv " +
            "    on pv.prtnum = pw.prtnum " +
            "   and pv.prt_client_id = pw.prt_client_id " +
            "   and pv.wh_id = pw.wh_id " +
            "where pw.srcloc = :stoloc " +
            "    and pw.wh_id  = :wh_id " +
            "    and pw.prtnum = :prtnum " +
            "    and pw.prt_client_id = :prt_client_id " +
            "    and pw.appqty < pw.pckqty " +
            "    and pw.pcksts != '%s' " +
            "    and pw.srcare != '%s' ",
            /* Parameters */
                "----",
                "----",
                "----",
                "----",
                "----",
                "----",
                "----",
                "----",
                "----",
                "----",
                "C",
                "dummy");

         try
        {
            // The query lists the distinct attribute patterns of unfinished picks (appqty <
            // pckqty) at the location that are not in status 'C'. Each decode gives 'YYY' when the
            // pick's value is non-null and differs from the fixed literal, and null otherwise. If
            // no such pick exists, the check passes.
            res = mocaCtxt.executeSQL(invCmd, argMap);
        }
        catch (NotFoundException nfEx)
        {
            return true;
        }

        // A flag becomes true if any row has a non-null value in that column. The user-defined
        // flag becomes true when an attribute enabled for the item (not "N") has a value on some
        // pick.
        while (res.next())
        {
            if (res.getString("orgcod") != null)
                bMustHaveOrgcod = true;
            if (res.getString("revlvl") != null)
                bMustHaveRevlvl = true;
            if (res.getString("lotnum") != null)
                bMustHaveLotnum = true;
            if (res.getString("sup_lotnum") != null)
                bMustHaveSupLotnum = true;
            if (res.getString("mandte") != null)
                bMustHaveMandte = true;
            if (res.getString("expire_dte") != null)
                bMustHaveExpdte = true;
            if (res.getString("rttn_id") != null)
                bMustHaveRttnid = true;

               /* Must take attribute sets into consideration as well */
            if ((!res.getString("attr_str1").equals("N") && res.getString("inv_attr_str1") != null) ||
                        (!res.getString("attr_str2").equals("N") && res.getString("inv_attr_str2") != null) ||
                                                 (!res.getString("attr_str3").equals("N") && res.getString("inv_attr_str3") != null) ||
                                                 (!res.getString("attr_str4").equals("N") && res.getString("inv_attr_str4") != null) ||
                                                 (!res.getString("attr_str5").equals("N") && res.getString("inv_attr_str5") != null) ||
                                                 (!res.getString("attr_str6").equals("N") && res.getString("inv_attr_str6") != null) ||
                                                 (!res.getString("attr_str7").equals("N") && res.getString("inv_attr_str7") != null) ||
                                                 (!res.getString("attr_str8").equals("N") && res.getString("inv_attr_str8") != null) ||
                                                 (!res.getString("attr_str9").equals("N") && res.getString("inv_attr_str9") != null) ||
                                                 (!res.getString("attr_str10").equals("N") && res.getString("inv_attr_str10") != null) ||
                                                 (!res.getString("attr_str11").equals("N") && res.getString("inv_attr_str11") != null) ||
                                                 (!res.getString("attr_str12").equals("N") && res.getString("inv_attr_str12") != null) ||
                                                 (!res.getString("attr_str13").equals("N") && res.getString("inv_attr_str13") != null) ||
                                                 (!res.getString("attr_str14").equals("N") && res.getString("inv_attr_str14") != null) ||
                                                 (!res.getString("attr_str15").equals("N") && res.getString("inv_attr_str15") != null) ||
                                                 (!res.getString("attr_str16").equals("N") && res.getString("inv_attr_str16") != null) ||
                                                 (!res.getString("attr_str17").equals("N") && res.getString("inv_attr_str17") != null) ||
                                                 (!res.getString("attr_str18").equals("N") && res.getString("inv_attr_str18") != null) ||
                                                 (!res.getString("attr_int1").equals("N") && res.getString("inv_attr_int1") != null) ||
                                                 (!res.getString("attr_int2").equals("N") && res.getString("inv_attr_int2") != null) ||
                                                 (!res.getString("attr_int3").equals("N") && res.getString("inv_attr_int3") != null) ||
                                                 (!res.getString("attr_int4").equals("N") && res.getString("inv_attr_int4") != null) ||
                                                 (!res.getString("attr_int5").equals("N") && res.getString("inv_attr_int5") != null) ||
                                                 (!res.getString("attr_flt1").equals("N") && res.getString("inv_attr_flt1") != null) ||
                                                 (!res.getString("attr_flt2").equals("N") && res.getString("inv_attr_flt2") != null) ||
                                                 (!res.getString("attr_flt3").equals("N") && res.getString("inv_attr_flt3") != null) ||
                                                 (!res.getString("attr_dte1").equals("N") && res.getString("inv_attr_dte1") != null) ||
                                                 (!res.getString("attr_dte2").equals("N") && res.getString("inv_attr_dte2") != null))
                bMustHaveUdia = true;
        }

        /* Save a few trips to the database if nothing needs to be checked */
        if (bMustHaveOrgcod || bMustHaveRevlvl || bMustHaveLotnum ||
                    bMustHaveSupLotnum || bMustHaveMandte || bMustHaveExpdte ||
                                            bMustHaveRttnid || bMustHaveUdia)
        {
            /* Now need to know what the allocation rule looks at*/
            invCmd = String.format("select field_name" +
                 "   from alloc_rule_dtl " +
                 "  where rule_nam = :rule_nam " +
                 "    and wh_id = :wh_id ");
            // The rule's field list is needed only when some flag is set, which saves the query
            // otherwise. A rule with no detail rows passes the check.
            try
            {
            res = mocaCtxt.executeSQL(invCmd, argMap);
            }
            catch (NotFoundException nfEx)
            {
                return true;
            }
        }
        else
        {
            /* Nothing to check */
            return true;
        }

        // Only six of the eight flags are traced. The rttn_id and user-defined flags appear only
        // when they mismatch.
        mocaCtxt.trace("bMustHaveOrgcod: " + bMustHaveOrgcod);
        mocaCtxt.trace("bMustHaveRevlvl: " + bMustHaveRevlvl);
        mocaCtxt.trace("bMustHaveLotnum: " + bMustHaveLotnum);
        mocaCtxt.trace("bMustHaveSupLotnum: " + bMustHaveSupLotnum);
        mocaCtxt.trace("bMustHaveMandte: " + bMustHaveMandte);
        mocaCtxt.trace("bMustHaveExpdte: " + bMustHaveExpdte);

        // bPickReqHasUdia is true when at least one attribute enabled for the item is named among
        // the rule's fields. Each call to checkPickReqHasAttrSet rescans the rule rows from the
        // start.
        if ((!udia.getAttrStr1().equals("N") && checkPickReqHasAttrSet(res,"inv_attr_str1")) ||
                        (!udia.getAttrStr2().equals("N") && checkPickReqHasAttrSet(res,"inv_attr_str2")) ||
                        (!udia.getAttrStr3().equals("N") && checkPickReqHasAttrSet(res,"inv_attr_str3")) ||
                        (!udia.getAttrStr4().equals("N") && checkPickReqHasAttrSet(res,"inv_attr_str4")) ||
                        (!udia.getAttrStr5().equals("N") && checkPickReqHasAttrSet(res,"inv_attr_str5")) ||
                        (!udia.getAttrStr6().equals("N") && checkPickReqHasAttrSet(res,"inv_attr_str6")) ||
                        (!udia.getAttrStr7().equals("N") && checkPickReqHasAttrSet(res,"inv_attr_str7")) ||
                        (!udia.getAttrStr8().equals("N") && checkPickReqHasAttrSet(res,"inv_attr_str8")) ||
                        (!udia.getAttrStr9().equals("N") && checkPickReqHasAttrSet(res,"inv_attr_str9")) ||
                        (!udia.getAttrStr10().equals("N") && checkPickReqHasAttrSet(res,"inv_attr_str10")) ||
                        (!udia.getAttrStr11().equals("N") && checkPickReqHasAttrSet(res,"inv_attr_str11")) ||
                        (!udia.getAttrStr12().equals("N") && checkPickReqHasAttrSet(res,"inv_attr_str12")) ||
                        (!udia.getAttrStr13().equals("N") && checkPickReqHasAttrSet(res,"inv_attr_str13")) ||
                        (!udia.getAttrStr14().equals("N") && checkPickReqHasAttrSet(res,"inv_attr_str14")) ||
                        (!udia.getAttrStr15().equals("N") && checkPickReqHasAttrSet(res,"inv_attr_str15")) ||
                        (!udia.getAttrStr16().equals("N") && checkPickReqHasAttrSet(res,"inv_attr_str16")) ||
                        (!udia.getAttrStr17().equals("N") && checkPickReqHasAttrSet(res,"inv_attr_str17")) ||
                        (!udia.getAttrStr18().equals("N") && checkPickReqHasAttrSet(res,"inv_attr_str18")) ||
                        (!udia.getAttrInt1().equals("N") && checkPickReqHasAttrSet(res,"inv_attr_int1")) ||
                        (!udia.getAttrInt2().equals("N") && checkPickReqHasAttrSet(res,"inv_attr_int2")) ||
                        (!udia.getAttrInt3().equals("N") && checkPickReqHasAttrSet(res,"inv_attr_int3")) ||
                        (!udia.getAttrInt4().equals("N") && checkPickReqHasAttrSet(res,"inv_attr_int4")) ||
                        (!udia.getAttrInt5().equals("N") && checkPickReqHasAttrSet(res,"inv_attr_int5")) ||
                        (!udia.getAttrFlt1().equals("N") && checkPickReqHasAttrSet(res,"inv_attr_flt1")) ||
                        (!udia.getAttrFlt2().equals("N") && checkPickReqHasAttrSet(res,"inv_attr_flt2")) ||
                        (!udia.getAttrFlt3().equals("N") && checkPickReqHasAttrSet(res,"inv_attr_flt3")) ||
                        (!udia.getAttrDte1().equals("N") && checkPickReqHasAttrSet(res,"inv_attr_dte1")) ||
                        (!udia.getAttrDte2().equals("N") && checkPickReqHasAttrSet(res,"inv_attr_dte2")))
        {

            mocaCtxt.trace("Pick request has udia attr set");
            bPickReqHasUdia = true;
        }

        /* check there is a mismatch between what's at the location and the rule */
        if (bMustHaveOrgcod != checkPickReqHasAttrSet(res,"orgcod"))
        {
            // A flag and the rule must agree both ways. Example: picks carry lot numbers but the
            // rule does not name lotnum, giving false. The rule names lotnum but no pick carries
            // one, also false.
            mocaCtxt.trace("Mismatch of orgcod");
            return false;
        }

        if (bMustHaveRevlvl != checkPickReqHasAttrSet(res,"revlvl"))
        {
            mocaCtxt.trace("Mismatch of revlvl");
            return false;
        }

        if (bMustHaveLotnum != checkPickReqHasAttrSet(res,"lotnum"))
        {
            mocaCtxt.trace("Mismatch of lotnum");
            return false;
        }

        if (bMustHaveSupLotnum != checkPickReqHasAttrSet(res,"sup_lotnum"))
        {
            mocaCtxt.trace("Mismatch of sup_lotnum");
            return false;
        }

        if (bMustHaveMandte != checkPickReqHasAttrSet(res,"mandte"))
        {
            mocaCtxt.trace("Mismatch of mandte");
            return false;
        }

        if (bMustHaveExpdte != checkPickReqHasAttrSet(res,"expire_dte"))
        {
            mocaCtxt.trace("Mismatch of expire_dte");
            return false;
        }

        if (bMustHaveRttnid != checkPickReqHasAttrSet(res,"rttn_id"))
        {
            mocaCtxt.trace("Misatch of rttn_id");
            return false;
        }

        // The user-defined check compares two derived flags, unlike the field-by-field checks
        // above it.
        if (bMustHaveUdia != bPickReqHasUdia)
        {
            mocaCtxt.trace("Mismatch of UDIA");
            return false;
        }

        /* All that is in the current location can be applied to the pending pickwork */
        return true;
    }

    /**
     * A linear scan of the rule's field names. Because it resets the results first, it can be
     * called many times on the same rule results in any order.
     */
    private boolean checkPickReqHasAttrSet(MocaResults res, String attr) throws MocaException
    {
        // Each check scans the rule fields from the first row.
        res.reset();
        while (res.next())
        {
            if (res.getString("field_name").equals(attr)){
                mocaCtxt.trace(attr + " defined in rule.");
                return true;
            }
        }

        mocaCtxt.trace(attr + " not defined in rule.");
        return false;
    }

    /**
     * Reads the results to the end and joins the invsts values with commas. Example: rows A then
     * HA give "A,HA". No rows give an empty list. The caller resets the cursor afterwards.
     */
    private String buildInvStsClause(MocaResults invStsPrgRes)
                                                throws MocaException
    {
        StringBuilder stsList = new StringBuilder();
        boolean firstTime = true;
        while (invStsPrgRes.next())
        {
            if (!firstTime)
            {
                stsList.append("," + invStsPrgRes.getString("invsts"));
            }
            else
            {
                stsList.append(invStsPrgRes.getString("invsts"));
                firstTime = false;
            }
        }
        return stsList.toString();
    }


    /**
     * Lists only the details of the progression that have alcflg = 1, so statuses not open to
     * allocation are never included in the status list or tried for replenishment.
     */
    private MocaResults listInvStatusProgDetails(String invStsPrg)
                                                throws MocaException
    {
        return mocaCtxt.executeCommand("" +
            "list inventory status progression details " +
            "    where invsts_prg = @invsts_prg " +
            "              and alcflg     = 1",
            new MocaArgument[] {
                new MocaArgument("invsts_prg", invStsPrg),
            });
    }


    /**
     * Builds the invsum query. Case and pack filters are added only for keys present in the map,
     * and they also accept rows stored with 0. The map is copied first, so the invsts_lst_ bind
     * names do not leak into the caller's invSumMap.
     */
    private MocaResults getInvSumResults(Map<String, Object> argMap,
                                         String invStsList,
                                         int min_shelf_hrs)
                                                throws MocaException
    {
        String invStsClause = "";
        String untCasClause = "";
        String untPakClause = "";
        String expDteClause = "";
        if (argMap.containsKey("untcas"))
        {
            untCasClause = " and ( untcas        = :untcas or untcas = 0 ) ";
        }
        if (argMap.containsKey("untpak"))
        {
            untPakClause = " and ( untpak        = :untpak or untpak = 0 ) ";
        }
        Map<String, Object> sqlArgs = newMap();
        sqlArgs.putAll(argMap);
        if (invStsList != null && !invStsList.isEmpty())
        {
            invStsClause = " and invsts       in (" +
                bindInList(invStsList, "invsts_lst_", sqlArgs) + ") ";
        }

        // Example: min_shelf_hrs 48 requires a new expiry later than the current time plus 48/24.0
        // = 2 days.
        if (min_shelf_hrs > 0)
        {
            expDteClause = String.format(" and new_expire_dte > sysdate + " +
                          "/*=moca_util.days(*/( %d/24.0) /*=)*/",
                         min_shelf_hrs);
        }

      /*
       * Get the quantities for the item/location
       */
        String invCmd = String.format("select comqty, " +
            "                               invsts, " +
            "                               pndqty, " +
            "                               untcas, " +
            "                               untpak, " +
            "                               untqty " +
            "                           from invsum " +
            "                          where stoloc        = :stoloc " +
            "                           and wh_id         = :wh_id " +
            "                           and prtnum        = :prtnum " +
            "                           and prt_client_id = :prt_client_id " +
            "                                   %s " +
            "                                   %s " +
            "                                   %s " +
            "                                   %s",
            /* Parameters */
                invStsClause,
                untCasClause,
                untPakClause,
                expDteClause);
        return mocaCtxt.executeSQL(invCmd, sqlArgs);
    }


    /**
     * Works like getInvSumResults but against invloc. Case and pack must match exactly, with no 0
     * rows allowed, and the rows are further limited by the raw rule condition, wrapped in
     * parentheses.
     */
    private MocaResults getInvLocResults(Map<String, Object> argMap,
                                         String invStsList)
                                                throws MocaException
    {
        String invStsClause = "";
        String untCasClause = "";
        String untPakClause = "";
        String ruleClause = "";

        if (argMap.containsKey("untcas"))
        {
            untCasClause = " and untcas        = :untcas ";
        }
        if (argMap.containsKey("untpak"))
        {
            untPakClause = " and untpak        = :untpak ";
        }
        Map<String, Object> sqlArgs = newMap();
        sqlArgs.putAll(argMap);
        if (invStsList != null && !invStsList.isEmpty())
        {
            invStsClause = " and invsts       in (" +
                bindInList(invStsList, "invsts_lst_", sqlArgs) + ") ";
        }

        // Runs a command, so getInvLocResults needs the rule_nam, prepnd_tbl_nam,
        // suppress_max_count and wh_id keys in the map.
        ruleClause = getRawRuleString(argMap);
        /*
         * Get the quantities for the item/location matching the rule
         */
        String invCmd = String.format("select comqty, " +
            "                               invsts, " +
            "                               pndqty, " +
            "                               untcas, " +
            "                               untpak, " +
            "                               untqty " +
            "                           from invloc " +
            "                          where stoloc        = :stoloc " +
            "                           and wh_id         = :wh_id " +
            "                           and prtnum        = :prtnum " +
            "                           and prt_client_id = :prt_client_id " +
            "                                   %s " +
            "                                   %s " +
            "                                   %s " +
            "                                   and (%s)",
            /* Parameters */
                invStsClause,
                untCasClause,
                untPakClause,
                ruleClause);
        return mocaCtxt.executeSQL(invCmd, sqlArgs);
    }


    /**
     * Turns a comma list into numbered bind names and adds the values to args. Example: "A,HA"
     * with prefix invsts_lst_ returns ":invsts_lst_0, :invsts_lst_1" and binds A and HA.
     */
    private String bindInList(String valueList,
                              String prefix,
                              Map<String, Object> args)
    {
        StringBuilder clause = new StringBuilder();
        String[] values = valueList.split(",");
        for (int i = 0; i < values.length; i++)
        {
            String name = prefix + i;
            if (i > 0)
            {
                clause.append(", ");
            }
            clause.append(':').append(name);
            args.put(name, values[i]);
        }
        return clause.toString();
    }


    /**
     * Returns the cmdstr of the first row that the rule command produces. getInvLocResults inserts
     * that string unchanged into its WHERE clause.
     */
    private String getRawRuleString(Map<String, Object> argMap)
                                                throws MocaException
    {
        MocaResults ruleRes = mocaCtxt.executeCommand(
                "get raw allocation rule string " +
                "                    where rule_nam           = @rule_nam " +
                "              and prepnd_tbl_nam     = @prepnd_tbl_nam " +
                "              and suppress_max_count = @suppress_max_count " +
                "              and wh_id              = @wh_id ", argMap);
        ruleRes.next();
        return ruleRes.getString("cmdstr");
    }


    /**
     * Lists PIP pick headers for the combination in ascending quantity order. There is no wrktyp
     * filter, unlike the existence check and getPickBatchResults.
     */
    private MocaResults getPIPWorkReferences(Map<String, Object> argMap,
                                             String ruleWhereClause)
                                                throws MocaException
    {
        String wrkRefCmd = String.format(
                "select wrkref, " +
                "                          pckqty " +
                "                      from pckwrk_hdr " +
                "                     where pipflg        = 1 " +
                "                    and schbat        = :schbat " +
                "                    and prtnum        = :prtnum " +
                "                    and prt_client_id = :prt_client_id " +
                "                    and srcloc        = :srcloc " +
                "                    and wh_id         = :wh_id " +
                "                    and invsts_prg    = :invsts_prg " +
                "                    and untcas        = :untcas " +
                "                    and untpak        = :untpak " +
                "                    %s " +
                "                                 order by pckqty asc",
                /* Parameters */
                ruleWhereClause);
        return mocaCtxt.executeSQL(wrkRefCmd, argMap);
    }


    /**
     * The quantity is formatted into the SQL as an integer and added to comqty for the row
     * matching area, location, warehouse, item and client.
     */
    private void updateInvSum(String warehouseId,
                              String sourceArea,
                              String sourceLocation,
                              String itemNumber,
                              String itemClientId,
                              int emergFreePickQty)
                                                throws MocaException
    {
        String updateCmd = String.format("" +
            "update invsum " +
            "                          set comqty        = comqty + %d " +
            "                      where arecod        = :arecod " +
            "              and stoloc        = :stoloc " +
            "              and wh_id         = :wh_id " +
            "              and prtnum        = :prtnum " +
            "              and prt_client_id = :prt_client_id",
            /* Parameters */
            emergFreePickQty);

        mocaCtxt.executeSQL(updateCmd,
            new MocaArgument[] {
                new MocaArgument("wh_id", warehouseId),
                new MocaArgument ("arecod", sourceArea),
                new MocaArgument ("stoloc", sourceLocation),
                new MocaArgument ("prtnum", itemNumber),
                new MocaArgument ("prt_client_id", itemClientId) });
    }


    /**
     * Marks a pick as covered by leftover stock by clearing pipflg and copying status, case and
     * pack from the stock row. A case value of 0 also sets lodflg = 1.
     */
    private void updatePickWorkHeader(String workReference,
                                      String inventoryStatus,
                                      int unitCase,
                                      int unitPack)
                                                throws MocaException
    {
        String loadFlagClause = "";
        if (0 == unitCase)
        {
            loadFlagClause = " lodflg = 1, ";
        }
        String updateCmd = String.format("update pckwrk_hdr " +
            "                          set %s " +
            "                              pipflg = 0, " +
            "                             untcas = :untcas, " +
            "                             untpak = :untpak, " +
            "                             invsts = :invsts " +
            "                          where wrkref = :wrkref",
                        /* Parameters */
            loadFlagClause);

        mocaCtxt.executeSQL(updateCmd, new MocaArgument[] {
            new MocaArgument ("wrkref", workReference),
            new MocaArgument ("invsts", inventoryStatus),
            new MocaArgument ("untcas", unitCase),
            new MocaArgument ("untpak", unitPack) });
    }


    /**
     * processPickGroup uses savepoints by fixed name, taking one per status and one before
     * applying, so a later set with the same name is what a rollback returns to.
     */
    private void saveSetpoint(String savePoint) throws MocaException
    {
        mocaCtxt.executeCommand("set savepoint " +
            "                          where savepoint = @savepoint",
                new MocaArgument[] {
                    new MocaArgument("savepoint", savePoint),
                });
    }


    /**
     * Keys missing from argMap, such as rule_nam, untcas, untpak, min_shelf_hrs and pcklvl, are
     * the ones processPickGroup adds only in some cases. The generated work references are
     * returned comma-joined in result order, for example "W1,W2".
     */
    private String allocateEmergencyReplenForTopoff(Map<String, Object> argMap)
                                                throws MocaException
    {
        MocaResults topOffRes = mocaCtxt.executeCommand(
                "allocate emergency replenishment for topoff " +
                "                    where wh_id         = @wh_id " +
                "                     and prtnum        = @prtnum " +
                "                     and prt_client_id = @prt_client_id " +
                "                     and srcqty        = @srcqty " +
                "                     and segqty        = @segqty " +
                "                     and dstare        = @dstare " +
                "                     and dstloc        = @dstloc " +
                "                     and invsts        = @invsts " +
                "                     and wrktyp        = @wrktyp " +
                "                     and schbat        = @schbat " +
                "                     and pipflg        = 1 " +
                "                     and @+rule_nam " +
                "                     and @+untcas " +
                "                     and @+untpak " +
                "                     and @+min_shelf_hrs " +
                "                     and @+pcklvl",
                argMap);

        StringBuilder wrkRefList = new StringBuilder();
        boolean firstTime = true;

        while (topOffRes.next())
        {
            if (!firstTime)
            {
                wrkRefList.append("," + topOffRes.getString("wrkref"));
            }
            else
            {
                firstTime = false;
                wrkRefList.append(topOffRes.getString("wrkref"));
            }
        }

        return wrkRefList.toString();
    }


    /**
     * Loads the generated headers again, binding each work reference from the list as its own
     * parameter. The columns selected are the ones the node matching and creation code reads.
     */
    private MocaResults getUpdatedPickWorkAfterTopoff(
                                                String workReferenceList)
                                                throws MocaException
    {
        Map<String, Object> wrkArgs = newMap();
        String pckWrkCmd = String.format("select ftpcod, " +
            "                invsts, " +
            "                pckqty, " +
            "                pcksts, " +
            "                prtnum, " +
            "                rule_nam, " +
            "                untcas, " +
            "                untpak, " +
            "                wrkref " +
            "            from pckwrk_hdr " +
            "       where wrkref in (%s)",
            /* Parameters */
            bindInList(workReferenceList, "wrkref_lst_", wrkArgs));
        return mocaCtxt.executeSQL(pckWrkCmd, wrkArgs);
    }


    /**
     * Each call returns a new mutable map, so bind arguments are never shared between queries by
     * accident.
     */
    private Map<String, Object> newMap()
    {
        return new HashMap<String, Object>();
    }

    private Map<String, String> newStrMap()
    {
        return new HashMap<String, String>();
    }

    private Map<String, Integer> newIntMap()
    {
        return new HashMap<String, Integer>();
    }


    /**
     * Undoes the work done since the named savepoint. Callers then trace the failure and keep
     * going, so the error is not passed up.
     */
    private void rollbackToSavePoint(String savePoint)
                                                throws MocaException
    {
        mocaCtxt.executeCommand("rollback to savepoint " +
                "                 where savepoint = @savepoint",
            new MocaArgument[] {
                new MocaArgument("savepoint", savePoint),
            });
    }

    /**
     * Null-aware equality: null and null match, and null never matches a non-null value. Example:
     * (null, null) gives true, (null, "A") gives false, ("A", "A") gives true.
     */
    private boolean strMatches(String str1, String str2)
    {
        boolean matches = false;
        if (str1 == null && str2 == null)
        {
            matches = true;
        }
        else if (str1 != null && str2 != null)
        {
            matches = str1.equals(str2);
        }
        return matches;
    }


    /**
     * Returns one row per detail of the remaining 'P' PIP picks for the combination, with the
     * header and detail quantities side by side, ordered by combination code and then pckqty. The
     * apply loop depends on this order when it steps from row to row.
     */
    private MocaResults getPickBatchResults(Map<String, Object> argMap,
                                            String ruleWhereClause)
                                            throws MocaException
    {
        String pickBatchCmd = String.format(
                "select wrkref, " +
                "                              pckqty, " +
                "                              cmbcod, " +
                "                              pck_uom, " +
                "                             lodlvl, " +
                "                              wrkref_dtl, " +
                "                              dtl_pckqty, " +
                "                              pcksts " +
                "                          from pckwrk_view " +
                "                         where pipflg        = 1 " +
                "                           and wrktyp        = '%s' " +
                "                           and schbat        = :schbat " +
                "                           and prtnum        = :prtnum " +
                "                           and prt_client_id = :prt_client_id " +
                "                           and srcloc        = :srcloc " +
                "                           and wh_id         = :wh_id " +
                "                           and invsts_prg    = :invsts_prg " +
                "                           and untcas        = :untcas " +
                "                           and untpak        = :untpak " +
                "                                       %s " +
                "                                     order by cmbcod, " +
                "                              pckqty asc",
                /* Parameters */
            "P",
            ruleWhereClause);

        return mocaCtxt.executeSQL(pickBatchCmd, argMap);
    }


    /**
     * Returns the first node whose status, case and pack equal the generated row and whose
     * footprint matches null-aware. Rule name counts only when ruleMatters. Returns null when no
     * node matches.
     */
    private ReplenResults findMatchingReplenNode(MocaResults rplRes,
                                                 List<ReplenResults> rplList,
                                                 boolean ruleMatters)
                                                throws MocaException
    {
        Iterator<ReplenResults> rplIter = rplList.iterator();
        ReplenResults matchNode = null;

        while (rplIter.hasNext())
        {
            mocaCtxt.trace("Working through the list.");
            ReplenResults rplNode = rplIter.next();

            boolean ruleMatches = (!ruleMatters ||
                strMatches(rplRes.getString("rule_nam"), rplNode.getRuleName()));

            if (rplNode.getInvSts().equals(rplRes.getString("invsts")) &&
                rplNode.getUntCas() == rplRes.getInt("untcas") &&
                rplNode.getUntPak() == rplRes.getInt("untpak") &&
                   ruleMatches &&
                   strMatches (rplRes.getString("ftpcod"), rplNode.getFtpCod()))
            {
                matchNode = rplNode;
                break;
            }
        }

        return matchNode;
    }


    /**
     * New nodes start with an applied quantity of 0 and take the row's pick status, or the default
     * when it is null or empty. rule_nam is stored only when the rule matters and is non-empty, so
     * otherwise the node's rule reads as an empty string.
     */
    private void addNewReplenishmentNode(MocaResults rplRes,
                                         List<ReplenResults> rplList,
                                         String defaultPickStatus,
                                         boolean ruleMatters)
                                                    throws MocaException
    {
        String rplPckSts = rplRes.getString("pcksts");
        String rplRuleNam = rplRes.getString("rule_nam");
        String pckStsToAdd;


        pckStsToAdd = defaultPickStatus;
        if (rplPckSts != null && !rplPckSts.isEmpty())
        {
            pckStsToAdd = rplPckSts;
        }


        Map<String,String> topOffStrMap = newStrMap();
        topOffStrMap.put("ftpcod", rplRes.getString("ftpcod"));
        topOffStrMap.put("invsts", rplRes.getString("invsts"));
        topOffStrMap.put("pcksts", pckStsToAdd);
        if (ruleMatters && rplRuleNam != null && !rplRuleNam.isEmpty())
        {
            topOffStrMap.put("rule_nam", rplRuleNam);
        }


        Map<String,Integer> topOffIntMap = newIntMap();
        topOffIntMap.put("appqty", 0);
        topOffIntMap.put("pckqty", rplRes.getInt("pckqty"));
        topOffIntMap.put("untcas", rplRes.getInt("untcas"));
        topOffIntMap.put("untpak", rplRes.getInt("untpak"));

       rplList.add(new ReplenResults(topOffStrMap, topOffIntMap));
    }

    /**
     * Finds the first allocList node matching item, client, area, location, batch status, schbat,
     * rule (null-aware) and warehouse. In update mode it adds to the node's quantities; otherwise
     * it copies them into the _tmp fields. Without a match, nothing changes beyond the reset
     * below.
     */
    private void findMatchingAllocInvNodeAndUpdate (
                                              String prtnum,
                                              String prtClientId,
                                              String srcare,
                                              String srcloc,
                                              String batsts,
                                              String schbat,
                                              String ruleName,
                                              String whId,
                                              int allocQty,
                                              int pckqty,
                                              boolean updateQty)
                                                    throws MocaException
    {
        Iterator<AllocInvResults> allocIter = allocList.iterator();
         AllocInvResults allocNode = null;
         // Resetting on every call, including update calls, means a failed lookup shows up as 0 in
         // allocQty_tmp and pckQty_tmp.
         allocQty_tmp = 0;
         pckQty_tmp = 0;

        while (allocIter.hasNext())
        {
            mocaCtxt.trace("Working through the list.");
            allocNode = allocIter.next();

            if (!allocNode.getPrtnum().equals(prtnum) ||
                    !allocNode.getPrtClientId().equals(prtClientId) ||
                    !allocNode.getSrcare().equals(srcare) ||
                    !allocNode.getSrcloc().equals(srcloc) ||
                    !allocNode.getBatsts().equals(batsts) ||
                    !allocNode.getSchbat().equals(schbat) ||
                    ((allocNode.getRuleName() != null && ruleName == null) ||
                            (allocNode.getRuleName() == null && ruleName != null) ||
                            (allocNode.getRuleName() != null && ruleName != null &&
                                !allocNode.getRuleName().equals(ruleName))) ||
                    !allocNode.getWhId().equals(whId))
            {
                continue;
            }
            else
            {
                /*
                 * Either add the given quantities to the matching node
                 * or read its current quantities.
                 */
                if (updateQty)
                {
                    // Replenishment calls pass allocQty and 0, and the less-than-case calls pass 0
                    // and lessCaseQty, so each kind of call adds to only one counter.
                    allocNode.allocQty += allocQty;
                    allocNode.pckqty += pckqty;
                }
                else
                {
                    // totLessCase is copied only on a match, which is why the caller clears
                    // totLessCase_tmp before the read call.
                    allocQty_tmp = allocNode.allocQty;
                    pckQty_tmp = allocNode.pckqty;
                    totLessCase_tmp = allocNode.totLessCase;
                }
                /* Nothing more to do */
                break;
            }

        }
    }


    /**
     * Asks the next-number command for a new value of the given code and returns nxtnum from its
     * first row.
     */
    private String generateNextNumber(String numberCode)
                                                throws MocaException
    {
        MocaResults nxtNumRes = mocaCtxt.executeCommand("" +
                "generate next number " +
                "       where numcod = @numcod",
                new MocaArgument[] {
                    new MocaArgument("numcod", numberCode),
                });
        nxtNumRes.next();
        return nxtNumRes.getString("nxtnum");
    }


    /**
     * The steps run in a fixed order. New work reference and combination code numbers are drawn,
     * the new pick work is created from the source detail, the original's pick moves are copied
     * under the new code, the original header is reduced or removed, and finally the node's
     * applied quantity grows by the split amount.
     */
    private void splitNewPickWork(ReplenResults rplNode,
                                  String workReference,
                                  String wrkref_dtl,
                                  String combinationCode,
                                  int splitPickQuantity,
                                  String pck_uom,
                                  String pck_lodlvl,
                                  String pckPcksts)
                                                throws MocaException
    {
        String splitWrkRef = generateNextNumber("wrkref");
        String splitCmbCod = generateNextNumber("cmbcod");

        /*
         * Create the pickwork
         */
        Map<String,Object> pwMap = newMap();
        pwMap.put("spt_wrkref", splitWrkRef);
        pwMap.put("spt_cmbcod", splitCmbCod);
        pwMap.put("spt_pckqty", splitPickQuantity);
        pwMap.put("spt_uomcod", pck_uom);
        pwMap.put("spt_lodlvl", pck_lodlvl);
        pwMap.put("spt_untcas", rplNode.getUntCas());
        pwMap.put("spt_untpak", rplNode.getUntPak());
        pwMap.put("spt_pcksts", pckPcksts);

        // The rule is passed on only when the node has a non-empty rule. Nodes created without one
        // hold an empty string, so nothing is added.
        String rplRuleName = rplNode.getRuleName();
        if (rplRuleName != null && !rplRuleName.isEmpty())
        {
            pwMap.put("rule_nam", rplRuleName);
        }

        createPickWork(pwMap, workReference, wrkref_dtl);

        /*
         * Create the pick moves
         */
        MocaResults pckMovRes = getPickMovesForCmbCod(combinationCode);
        generatePickMoves(pckMovRes, splitCmbCod, combinationCode);

        /*
         * Update the original pick work
         */
        updatePckQtyForSplit(workReference, splitPickQuantity);

        /* Increase the applied quantity of the replenishment.
         */
        rplNode.incAppQty(splitPickQuantity);
    }


    private void createPickWork(Map<String,Object> argMap,
                                String workReference,
                                String wrkref_dtl)
                                                    throws MocaException
    {
         argMap.put("spt_src_wrkref", workReference);
         argMap.put("spt_src_wrkref_dtl", wrkref_dtl);
         // The pipeline reads the source detail row, overrides the split fields with pipflg 0, and
         // hides wrkref_dtl and rowid before creating the pick work. It then deletes the source
         // detail when the split covers its dtl_pckqty, or reduces it otherwise. Note that argMap
         // is the caller's map and is changed here.
         mocaCtxt.executeCommand("[select *" +
            "    from pckwrk_view " +
            "   where wrkref = @spt_src_wrkref " +
            "    and wrkref_dtl = @spt_src_wrkref_dtl]" +
            "|" +
            "publish data " +
            " where wrkref        = @spt_wrkref " +
            "   and cmbcod        = @spt_cmbcod " +
            "   and pckqty        = @spt_pckqty " +
            "   and untcas        = @spt_untcas " +
            "   and untpak        = @spt_untpak " +
            "   and pcksts        = @spt_pcksts " +
            "   and pck_uom       = @spt_uomcod " +
            "   and lodlvl        = @spt_lodlvl " +
            "   and pipflg        = 0 " +
            "   and @+rule_nam" +
            "| " +
            "hide stack variable " +
            "where name = 'wrkref_dtl' " +
            "| " +
            "hide stack variable " +
            "where name = 'rowid'" +
            "|" +
            "create pick work " +
            "|" +
            "if (@spt_pckqty >= @dtl_pckqty) " +
            "{ " +
            "  [delete from pckwrk_dtl " +
            "    where wrkref_dtl = @spt_src_wrkref_dtl]" +
            "} " +
            "else {"+
            "  [update pckwrk_dtl " +
            "      set pckqty = pckqty - @spt_pckqty " +
            "    where wrkref_dtl = @spt_src_wrkref_dtl] " +
            "}", argMap);

    }


    /**
     * Returns every pick move of the original combination code. generatePickMoves copies each one
     * under the split's new code.
     */
    private MocaResults getPickMovesForCmbCod(String combinationCode)
                                                throws MocaException
    {
        return mocaCtxt.executeSQL("select * " +
            "                from pckmov " +
            "              where cmbcod = :cmbcod",
            new MocaArgument[] {
                new MocaArgument ("cmbcod", combinationCode),
            });
    }


    /**
     * Copies every original move, with all non-null columns except cmbcod and rowid passed as
     * arguments, under the new combination code. The original moves are deleted afterwards only
     * when the detail select on the original code ends with the caught status -1403.
     */
    private void generatePickMoves(MocaResults pckMovRes,
                                   String splitCmbCod,
                                   String oriCmbcod)
                                                    throws MocaException
    {
        while (pckMovRes.next())
        {
            Map<String,Object> argMap = newMap();
            argMap.put("cmbcod", splitCmbCod);
            StringBuilder whereClause = new StringBuilder();
            whereClause.append(" and cmbcod = @cmbcod ");

            int numColumns = pckMovRes.getColumnCount();
            for (int colIndex = 0; colIndex < numColumns; colIndex++)
            {
                String colName = pckMovRes.getColumnName(colIndex);
                Object colObject = pckMovRes.getValue(colName);

                if (colObject != null && !"cmbcod".equals(colName) &&
                                            !"rowid".equals(colName))
                {
                    argMap.put(colName, colObject);
                    whereClause.append(String.format(" and %s = @%s ",
                                                     colName, colName));
                }
            }

            String createCmd = String.format("create record " +
                "           where table = 'pckmov' " +
                "   %s",
                /*
                 * Parameters
                 */
                whereClause.toString());

            mocaCtxt.executeCommand(createCmd, argMap);
        }
        String RemoveCmd = String.format("[select distinct 'x' " +
                 "    from pckwrk_dtl " +
                 "   where cmbcod = @ori_cmbcod] catch(-1403) " +
                 " | " +
                 " if (@? = -1403) " +
                 " { " +
                 "     [delete from pckmov where cmbcod = @ori_cmbcod]" +
                 " }");
        mocaCtxt.executeCommand(RemoveCmd,
            new MocaArgument[] {
                new MocaArgument("ori_cmbcod", oriCmbcod),
            });
    }


    /**
     * Runs after createPickWork. If that select on the header's details ends with the caught
     * status -1403, the header is deleted; otherwise its pckqty is reduced by the split quantity.
     */
    private void updatePckQtyForSplit(String workReference,
                                     int splitQuantity)
                                        throws MocaException
    {
        String Cmd = String.format("[select distinct 'x' " +
                    "   from pckwrk_dtl " +
                    "  where wrkref = @wrkref " +
                    "] catch(-1403) " +
                    "|" +
                    "if (@? = -1403) " +
                    "{ " +
                    "    [delete " +
                    "       from pckwrk_hdr " +
                    "      where wrkref = @wrkref " +
                    "    ]" +
                    "} " +
                    "else " +
                    "{ " +
                    "    [update pckwrk_hdr " +
                    "        set pckqty = pckqty - %d " +
                    "      where wrkref = @wrkref " +
                    "    ] " +
                    "} ",
                         splitQuantity);
        mocaCtxt.executeCommand(Cmd,
            new MocaArgument[] {
                new MocaArgument("wrkref", workReference),
            });

    }


    /**
     * Used when a replenishment node covers a pick whole. It sets the header's quantity to the
     * remainder, clears pipflg, and takes status, footprint, case and pack from the node.
     */
    private void updatePckQtyForNonSplit(String workReference,
                                         String newInvSts,
                                         String newFtpCod,
                                         int newPckQty,
                                         int newUntCas,
                                         int newUntPak)
                                            throws MocaException
    {
        mocaCtxt.executeSQL("" +
            "update pckwrk_hdr " +
            "           set pckqty = :pckqty, " +
            "               untcas = :untcas, " +
            "               untpak = :untpak, " +
            "               pipflg = :pipflg, " +
            "               invsts = :invsts, " +
            "               ftpcod = :ftpcod " +
            "        where wrkref = :wrkref ",
                           new MocaArgument[] {
                               new MocaArgument("pckqty", newPckQty),
                               new MocaArgument("untcas", newUntCas),
                               new MocaArgument("untpak", newUntPak),
                               new MocaArgument("pipflg", 0),
                               new MocaArgument("invsts", newInvSts),
                               new MocaArgument("ftpcod", newFtpCod),
                               new MocaArgument("wrkref", workReference) });
    }


    /**
     * A NotFoundException from the command is only traced. Any other exception propagates to the
     * caller and out of execProcessPIPForScheduleBatch.
     */
    private void generatePIPReplenishments(String scheduleBatch)
                                                    throws MocaException
    {
        try
        {
           mocaCtxt.executeCommand("" +
                "generate pip replenishments " +
                "   where schbat = @schbat",
                new MocaArgument[] {
                    new MocaArgument("schbat", scheduleBatch),
                });
        }
        catch (NotFoundException nfEx)
        {
            /* Schedule batch is PIP enabled, but no replenishments
             * were generated for the batch.
             */
            mocaCtxt.trace("Unable to generate pip replenishments for " +
                                "schedule batch (" + scheduleBatch+ "), " +
                                "skipping...");
        }
    }


    /**
     * Runs only when no group saw the batch still allocating. Generation depends on the pick type,
     * while cancellation of leftover PIP picks happens for every pick type. In-line commit covers
     * both steps together at the end.
     */
    private void executeCleanup(String scheduleBatch,
                                String pickType,
                                boolean inLineCommit)
                                                    throws MocaException
    {
        /**
         * In the event of the outbound process parameters match
         * Pick & Replenish or Pick, Replen & Ship, we need to launch
         * the generate pip replenishments logic.
         */
        if ("PICK-N-REPLEN".equals(pickType) ||
            "PICK-N-REPLEN-N-SHIP".equals(pickType))
        {
            generatePIPReplenishments(scheduleBatch);
        }


        /**
         * At this point (regardless of pick type) we need to cancel
         * any leftover pre-inventory picks associated with the current
         * schedule batch.
         */
        MocaResults cancelRes = null;
        try
        {
            // Every header of the batch still flagged pipflg = 1 is cancelled, whatever its work
            // type, including picks that processPickGroup could not cover.
            cancelRes = getPIPWorkToCancel(scheduleBatch);
            while (cancelRes.next())
            {
                String wrkRefToCancel = cancelRes.getString("wrkref");
                cancelPickForWorkReference(wrkRefToCancel);
            }
        }
        catch (NotFoundException nfEx)
        {
            /*
             * No pre-inventory picks left to cancel.
             */
            mocaCtxt.trace("Unable to cancel pre-inventory picks for " +
                        "schedule batch (" + scheduleBatch+ "), skipping...");
        }

        /*
         * Commit changes if in-line commit is enabled.
         */
        if (inLineCommit)
        {
            mocaCtxt.commit();
        }
    }


    private MocaResults getPIPWorkToCancel(String scheduleBatch)
                                                        throws MocaException
    {
        return mocaCtxt.executeSQL("" +
                "select wrkref " +
                "            from pckwrk_hdr " +
                "       where schbat = :schbat " +
                "   and pipflg = :pipflg",
            new MocaArgument[] {
                new MocaArgument("schbat", scheduleBatch),
                new MocaArgument("pipflg", 1),
            });
    }


    /**
     * Cancels with a fixed cancel code. A NotFoundException for one work reference is traced and
     * skipped, so the remaining picks are still cancelled.
     */
    private void cancelPickForWorkReference(String workReference)
                                                        throws MocaException
    {
        try
        {
            mocaCtxt.executeCommand("" +
                "cancel pick " +
                "         where wrkref = @wrkref " +
                "        and cancod = @cancod",
                   new MocaArgument[] {
                       new MocaArgument("wrkref", workReference),
                       new MocaArgument("cancod", "CANCEL-NO-REALLOC"),
                   });
        }
        catch (NotFoundException nfEx)
        {
            mocaCtxt.trace("Unable to cancel pre-inventory picks for " +
                    "work reference (" + workReference + "), skipping...");
        }
    }


    /**
     * Mutable per-group record of one kind of replenishment. pickQuantity is the total generated
     * and appliedQuantity the amount given to picks. The difference between them is what the apply
     * loop may still use.
     */
    private class ReplenResults
    {
        private String footprintCode;
        private String inventoryStatus;
        private String pickStatus;
        private String ruleName;
        private int appliedQuantity;
        private int pickQuantity;
        private int unitCase;
        private int unitPack;


        /**
         * Missing keys read as an empty string or 0. A rule never stored therefore reads as an
         * empty string rather than null, which affects strMatches when the rule matters.
         */
        public ReplenResults(Map<String,String> strResMap,
                             Map<String,Integer> intResMap)
        {
            footprintCode = getStringValue(strResMap, "ftpcod");
            inventoryStatus = getStringValue(strResMap, "invsts");
            pickStatus =getStringValue(strResMap, "pcksts");
            ruleName = getStringValue(strResMap, "rule_nam");
            appliedQuantity = getIntValue(intResMap, "appqty");
            pickQuantity = getIntValue(intResMap, "pckqty");
            unitCase = getIntValue(intResMap, "untcas");
            unitPack = getIntValue(intResMap, "untpak");
        }


        /**
         * A key present with a null value returns null. ftpcod can be null this way, which is why
         * footprint matching uses strMatches.
         */
        private String getStringValue(Map<String,String> strResMap,
                                      String keyName)
        {
            String retVal = "";
            if (strResMap.containsKey(keyName))
            {
                retVal = strResMap.get(keyName);
            }
            return retVal;
        }


        /**
         * Only keys present in the map are unboxed. addNewReplenishmentNode sets all four integer
         * keys, so every field is filled from the row.
         */
        private int getIntValue(Map<String,Integer> intResMap,
                                String keyName)
        {
            int retVal = 0;
            if (intResMap.containsKey(keyName))
            {
                retVal = intResMap.get(keyName).intValue();
            }
            return retVal;
        }


        public String getFtpCod()
        {
            return footprintCode;
        }


        public String getInvSts()
        {
            return inventoryStatus;
        }


        public String getPckSts()
        {
            return pickStatus;
        }


        public String getRuleName()
        {
            return ruleName;
        }


        public int getAppQty()
        {
            return appliedQuantity;
        }


        public int getPckQty()
        {
            return pickQuantity;
        }


        public int getUntCas()
        {
            return unitCase;
        }


        public int getUntPak()
        {
            return unitPack;
        }


        /**
         * Called when another generated row matches this node, so several replenishments of the
         * same kind share one pool.
         */
        public void incPckQty(int rplPckQty)
        {
            pickQuantity += rplPckQty;
        }


        /**
         * Both the split path and the non-split path add here. The apply loop reads the result
         * back to decide when a node is used up.
         */
        public void incAppQty(int rplAppQty)
        {
            appliedQuantity += rplAppQty;
        }
    }


    /**
     * allocQty and pckqty are read and changed directly by findMatchingAllocInvNodeAndUpdate.
     * totLessCase is set once, from getLessThanCase, and only read after that.
     */
    private class AllocInvResults
    {
        private int allocQty;
        private int pckqty;
        private int totLessCase;
        private String prtnum;
        private String prtClientId;
        private String srcare;
        private String srcloc;
        private String batsts;
        private String schbat;
        private String ruleName;
        private String whId;

        public AllocInvResults(int allocQty,
                               int pckqty,
                               int lessCase,
                               String prtnum,
                               String prtClientId,
                               String srcare,
                               String srcloc,
                               String batsts,
                               String schbat,
                               String ruleName,
                               String whId)
        {
            this.allocQty = allocQty;
            this.pckqty = pckqty;
            // totLessCase stays at its default 0 when lessCase is 0, which gives the same value
            // either way.
            if (lessCase != 0)
                totLessCase = lessCase;
            this.prtnum = prtnum;
            this.prtClientId = prtClientId;
            this.srcare = srcare;
            this.srcloc = srcloc;
            this.batsts = batsts;
            this.schbat = schbat;
            this.ruleName = ruleName;
            this.whId = whId;
        }


        public String getPrtnum()
        {
            return prtnum;
        }


        public String getPrtClientId()
        {
            return prtClientId;
        }


        public String getSrcare()
        {
            return srcare;
        }


        public String getSrcloc()
        {
            return srcloc;
        }


        public String getBatsts()
        {
            return batsts;
        }


        public String getSchbat()
        {
            return schbat;
        }


        public String getRuleName()
        {
            return ruleName;
        }


        public String getWhId()
        {
            return whId;
        }
    }
}
