package com.belberen.wmd.alloc;

import com.google.common.collect.ComputationException;
import com.belberen.mad.client.MadMetrics;
import com.belberen.mad.client.MadTimer;
import com.belberen.mad.client.MadTimerContext;
import com.belberen.mad.client.MadUtil;
import com.belberen.mcs.MissingArgumentException;
import com.belberen.mcs.Policy;
import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaServerHook;
import com.belberen.moca.MocaType;
import com.belberen.moca.exceptions.InvalidArgumentException;
import com.belberen.moca.exceptions.UnexpectedException;
import com.belberen.moca.util.MocaUtils;
import com.belberen.wmd.WMDErrors;
import com.belberen.wmd.policies.PolicyUtils;
import com.belberen.wmd.util.UserDefinedInventoryAttributes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;

/**
 * Allows for the inventory to be allocated across the pick group with
 * multi-threading capabilities
 */
public class AllocatePickGroupForMultithreading implements MocaServerHook {

    /** The timer metric for the alloc inventory command. */
    private MadTimer allocatePickGroupTimer;
    /** The timer metric for everything before alloc inventory in the PRE section. */
    private MadTimer preAllocateInventoryTimer;
    /** The timer metric for everything after alloc inventory in the POST section. */
    private MadTimer postAllocateInventoryTimer;

    /** The timer context used in the PRE section. */
    private MadTimerContext preAllocateInventoryTimerContext;
    /** The timer context used in the POST section. */
    private MadTimerContext postAllocateInventoryTimerContext;

    // Private members
    // The current MOCA context
    private final MocaContext _moca;
    // The executor service
    private AllocationExecutor _executor;
    // The Allocation map where data gets combined and sent off to the
    // inventory allocation hooks
    private List<AllocMap> _allocList;
    // A flag to indicate whether or not multi-threaded allocation is enabled
    private boolean _multithreadedMode;

    /**
     * Constructor
     */
    public AllocatePickGroupForMultithreading() {
        // The context is captured once, when the hook is built, and every helper in this class
        // uses it. multiThreadAllocate reads the current context again, but only for its own
        // logging.
        _moca = MocaUtils.currentContext();
        // The executor is shared. Its pool size decides whether this hook runs in multithreaded
        // mode (see setMultithreadingMode), and it is the thread count that processAllocation
        // reports.
        _executor = AllocationExecutor.getInstance();
        // The main loop adds one map per consolidated group to this list. The bulk-pick pass
        // regroups the maps, and any map left with zero pick quantity is removed before
        // allocation. The list lives on the instance, and onRestart empties the maps it holds.
        _allocList = new ArrayList<AllocMap>();

        // There are three timers: one for the whole call, one for the work before allocation, and
        // one for the post-processing after the threads finish. Each call opens fresh contexts on
        // them.
        allocatePickGroupTimer = MadMetrics.getFactory().newTimer(
                MadUtil.name("com.belberen.wmd", "Allocation",
                        "allocate-pick-group"));
        preAllocateInventoryTimer = MadMetrics.getFactory().newTimer(
                MadUtil.name("com.belberen.wmd", "Allocation",
                        "allocate-pick-group-pre"));
        postAllocateInventoryTimer = MadMetrics.getFactory().newTimer(
                MadUtil.name("com.belberen.wmd", "Allocation",
                        "allocate-pick-group-post"));
    }

    /**
     * This command allocates a pick group for the passed in filter criteria
     * 
     * @param pickType - pick type
     * @param pickStatus - pick status
     * @param pickStatusUom - pick status uom
     * @param shipId - shipment id
     * @param shipLineId - shipment line id
     * @param clientId - client id
     * @param orderNumber - order number
     * @param pickGroup1 - pick group 1
     * @param pickGroup2 - pick group 2
     * @param pickGroup3 - pick group 3
     * @param pickGroup4 - pick group 4
     * @param carrierCode - carrier code
     * @param serviceLevel - service level
     * @param priorityCode - priority code
     * @param consolidateBy - consolidate by (ALL, ORDNUM, RTCUST, SHIP_ID,
     *            STCUST, STOP_ID)
     * @param resType - resource type
     * @param resVal - resource value
     * @param areaCode - area code
     * @param destArea - destination area
     * @param destLoc - destination location
     * @param scheduleBatch - schedule batch
     * @param lblSeqStrategy - label seq strategy
     * @param commitFlag - commit flag
     * @param batchCode - batch code
     * @param releaseRemainingLinesFlag - release remaining lines flag
     * @param pipCode - pip code
     * @param whId - warehouse id
     * @param immediateReleaseUomList - immediate release uom list
     * @param shipmentLineList - shipment line list
     * @param onlyApplyUnassignedShipments - only apply unassigned shipments
     * @param ignoreThreading - ignore threading flag
     * @param bulkPickEnabled - indicate whether bulk pick function is
     *            enabled as the flag value at the beginning of processing
     * @return results
     * @throws MocaException thrown on problem
     */

    public MocaResults execAllocatePickGroupForMultithreading(String pickType,
                                                              String pickStatus,
                                                              String pickStatusUom,
                                                              String shipId,
                                                              String shipLineId,
                                                              String clientId,
                                                              String orderNumber,
                                                              String pickGroup1,
                                                              String pickGroup2,
                                                              String pickGroup3,
                                                              String pickGroup4,
                                                              String carrierCode,
                                                              String serviceLevel,
                                                              String priorityCode,
                                                              String consolidateBy,
                                                              String resType,
                                                              String resVal,
                                                              String areaCode,
                                                              String destArea,
                                                              String destLoc,
                                                              String scheduleBatch,
                                                              String lblSeqStrategy,
                                                              Boolean commitFlag,
                                                              String batchCode,
                                                              Boolean releaseRemainingLinesFlag,
                                                              String pipCode,
                                                              String whId,
                                                              String immediateReleaseUomList,
                                                              String shipmentLineList,
                                                              Boolean onlyApplyUnassignedShipments,
                                                              Boolean ignoreThreading, Boolean bulkPickEnabled)
        throws MocaException {
        // Later steps depend on this order. First the wh_id is resolved and the where clause
        // built. Then destinations and consby are validated, the pick group is registered and
        // policies are read. Next come the shipment updates, then replenishments and shipment
        // lines are read. One AllocInfo is built per line, the schbat is chosen, and cross-dock
        // and part-shortage work is done. Lines are consolidated into AllocMaps, which are
        // regrouped for bulk pick. Finally allocation runs, and the schbat is reset and debatched.
        long startTime = System.nanoTime();

        // This context is stopped only on the path that runs to the end of the consby branch.
        MadTimerContext timerContext = allocatePickGroupTimer.time();
        // The PRE context is stopped just before processAllocation, so it covers every query and
        // all the consolidation work.
        preAllocateInventoryTimerContext = preAllocateInventoryTimer.time();

        // local var
        _moca.trace("Starting Execution:  execAllocatePickGroupForMultithreading");
        EditableResults results = _moca.newResults();

        StringBuilder whereClause = new StringBuilder();
        String warehouseId = whId;
        String bulkPickMatchingRule = "";

        boolean allowDestinationChange = true;
        boolean executePipInParallel = false;
        boolean polPIProcessing = false;
        boolean crossDockInstalled = false;
        boolean partShortageInstalled = false;
        boolean atLeastOneXdkCreated = false;

        // An empty string counts as missing, the same as null, for these three arguments.
        boolean missingPckGrp = pickGroup1 == null || pickGroup1.isEmpty();
        boolean missingSchbat = scheduleBatch == null || scheduleBatch.isEmpty();
        boolean missingWhId = whId == null || whId.isEmpty();

        // set defaults for Boolean values that are null
        if (onlyApplyUnassignedShipments == null) {
            // Null Booleans default to false so they can be unboxed below. commitFlag and
            // releaseRemainingLinesFlag are left alone: for those, null has its own meaning.
            onlyApplyUnassignedShipments = Boolean.FALSE;
        }
        if (bulkPickEnabled == null) {
            bulkPickEnabled = Boolean.FALSE;
        }
        if (ignoreThreading == null) {
            ignoreThreading = Boolean.FALSE;
        }
        // Set the multithreading mode as disabled or enabled depending on
        // whether or not we have more than one thread in our thread pool.
        setMultithreadingMode(ignoreThreading);

        // get value for "commit" from policy, if available
        if (commitFlag == null) {
            // The policy is read only for a null commit flag. An explicit true or false from the
            // caller wins over the policy.
            try {
                Policy commitPolicy = PolicyUtils.getPolicy(
                        "ALLOCATE-INV",
                        "MISCELLANEOUS",
                        "COMMIT-DURING-ALLOC",
                        whId);
                // Any rtnum1 other than 1 means no commit.
                boolean commit = commitPolicy.getRtNum1() == 1;
                commitFlag = commit;
            }
            catch (MocaException commitEx) {
                int errCode = commitEx.getErrorCode();
                // Here, as everywhere in this class, -1403 and 510 are treated as an empty lookup,
                // which reads as no commit. Any other code is rethrown as a new exception that
                // carries only the code.
                if (errCode == WMDErrors.eDB_NO_ROWS_AFFECTED ||
                    errCode == WMDErrors.eSRV_NO_ROWS_AFFECTED) {
                    commitFlag = Boolean.FALSE;
                }
                else {
                    _moca.trace("Error getting COMMIT-DURING-ALLOC policy");
                    throw new MocaException(errCode);
                }
            }
        }
        // both missing pckgr1 and schbat is not allowed
        if (missingPckGrp && missingSchbat) {
            // At least one of pckgr1 or schbat must be given. The error names pckgr1 even when
            // both are absent.
            throw new MissingArgumentException("pckgr1");
        }
        // only schbat but no wh_id
        else if (!missingSchbat && missingWhId) {
            // This runs whenever schbat is given and wh_id is not, including when pckgr1 is also
            // given. That is what lets the pckgr1 check below pass without an explicit wh_id.
            try {
                warehouseId = getWarehouseIdByScheduleBatch(scheduleBatch);
                missingWhId = false;
            }
            catch (MocaException getWhIdEx) {
                int errCode = getWhIdEx.getErrorCode();
                if (errCode == WMDErrors.eDB_NO_ROWS_AFFECTED ||
                    errCode == WMDErrors.eSRV_NO_ROWS_AFFECTED) {
                    // A schbat with no pckbat row is reported as an invalid schbat argument.
                    throw new InvalidArgumentException("schbat", scheduleBatch);
                }
                else {
                    _moca.trace("Error getting wh_id by schbat");
                    throw new MocaException(errCode);
                }
            }
        }

        // generate the where clause:
        // if we (now) have pckgr1, which implies we have warehouse id
        if (!missingPckGrp) {
            // pckgr1 needs a warehouse: either the one passed in or the one resolved from schbat
            // above.
            if (missingWhId) {
                // missing warehouse id
                throw new MissingArgumentException("wh_id");
            }
            // build the where clause based on pckgr1 and wh_id
            whereClause.append(String.format(
                    "     %s.pckgr1 = @pckgr1  and %s.wh_id  = @wh_id ",
                    DEFAULT_TABLE_NAME, DEFAULT_TABLE_NAME));
        }
        _moca.trace("If we got here, we must have acquired the warehouse id " +
                    "value:  wh_id = '" + warehouseId + "'");
        // append other filter criteria if present
        whereClause.append(appendSql("pckgr2", pickGroup2,
                (whereClause.length() > 0)));
        // Each appendSql call adds a leading "and" only when the clause already holds something.
        // Example: with pckgr1 and ship_id, the clause reads " sl.pckgr1 = @pckgr1  and sl.wh_id
        // = @wh_id  and  sl.ship_id = @ship_id ". With only ship_id, it starts at the ship_id term
        // with no "and".
        whereClause.append(appendSql("pckgr3", pickGroup3,
                (whereClause.length() > 0)));
        whereClause.append(appendSql("pckgr4", pickGroup4,
                (whereClause.length() > 0)));
        whereClause.append(appendSql("ship_id", shipId,
                (whereClause.length() > 0)));
        whereClause.append(appendSql("ship_line_id", shipLineId,
                (whereClause.length() > 0)));

        // append schbat
        if (scheduleBatch != null && !scheduleBatch.isEmpty()) {
            // When schbat is the only criterion, it is appended as a plain equality with no
            // leading "and".
            if (whereClause.length() == 0) {
                whereClause.append(appendSql("schbat", scheduleBatch, false));
            }
            else {
                String schbatClause = String.format(
                        " and %s.schbat = @schbat ", DEFAULT_TABLE_NAME);
                // When a single ship_line_id is given and its order was not planned by wave
                // operations, lines that have no schbat yet also match.
                // isOrderPlannedByWaveOperations answers true when it cannot tell, which keeps the
                // strict match.
                if (shipLineId != null && !shipLineId.isEmpty() &&
                    !isOrderPlannedByWaveOperations(shipLineId, warehouseId)) {
                    schbatClause = String.format(
                            " and (%s.schbat = @schbat " +
                            "  or  %s.schbat is null)",
                            DEFAULT_TABLE_NAME, DEFAULT_TABLE_NAME);
                }
                whereClause.append(schbatClause);
            }
        }

        // check for shipment line list clause value
        if (shipmentLineList != null && !shipmentLineList.isEmpty()) {
            // quotes are doubled so the list cannot break out of the literal
            String shipLineListClause = String.format(" %s %s.ship_line_id in ('%s') ",
                    (whereClause.length() > 0) ? "and" : "",
                    DEFAULT_TABLE_NAME,
                    shipmentLineList.replace("'", "''").replaceAll(",", "','"));
            // Example: "A,B" becomes sl.ship_line_id in ('A','B'). This clause contains no "= @",
            // so the helpers that rewrite "= @" to "= :" leave it unchanged.
            whereClause.append(shipLineListClause);
        }

        if (whereClause.length() == 0) {
            _moca.trace("Missing data to query shipments with");
            throw new InvalidArgumentException("");
        }

        // executeSQL raises an exception for an empty result. The flag is therefore set only when
        // the select returns a row.
        boolean cancelPickOpr = false;
        // do we have a cancelled pick?
        try {
            _moca.executeSQL(
                    "  select 1 " +
                    "    from canpck " +
                    "   where ship_line_id = :ship_line_id " +
                    "    and wh_id  = :wh_id" +
                    "     and rownum < 2 ",
                    new MocaArgument("ship_line_id", shipLineId),
                    new MocaArgument("wh_id", warehouseId));
            // a row was found, so there is a cancelled pick
            cancelPickOpr = true;
        }
        catch (MocaException canEx) {
            int errCode = canEx.getErrorCode();
            if (errCode == WMDErrors.eDB_NO_ROWS_AFFECTED) {
                _moca.trace(String.format("Found no records in canpck table " +
                        "for '%s', defaulting to false.", shipLineId));
                cancelPickOpr = false;
            }
        }

        // The destination-change policy is read only when the line has no cancelled pick. For a
        // cancelled pick, a passed dstare or dstloc is used without consulting the policy.
        if (!cancelPickOpr) {
            // Check to see if destination area/location was passed
            if ((destArea != null && !destArea.isEmpty()) ||
                (destLoc != null && !destLoc.isEmpty())) {
                // allowDestinationChange flag is defaulted to 'true'
                /*
                 * checking the policy ALLOW_DESTINATION_CHANGE to determine if
                 * destination location/area can be used to allocate inventory
                 */
                try {
                    Policy allowDestChgPolicy = PolicyUtils
                            .getPolicy("ALLOCATION-OPERATIONS",
                                       "MISCELLANEOUS",
                                       "ALLOW-DESTINATION-CHANGE", warehouseId);
                    // the value should be like Y(yes)/N(no)
                    String rtstr1 = allowDestChgPolicy.getRtStr1();
                    // Only an rtstr1 of exactly "N" turns destination change off. A blank, absent
                    // or unreadable policy leaves it allowed.
                    if (rtstr1 != null && !rtstr1.isEmpty()) {
                        allowDestinationChange = !rtstr1.equals("N");
                    }
                }
                catch (ComputationException compEx) {
                    _moca.trace("Warning:  Problem extracting policy " +
                            "ALLOW-DESTINATION-CHANGE, defaulting to allow " +
                            "destination change.");
                }
                catch (MocaException mocaEx) {
                    _moca.trace("Warning:  Problem extracting policy " +
                            "ALLOW-DESTINATION-CHANGE, defaulting to allow " +
                            "destination change.");
                }

                /*
                 * if the policy ALLOW_DESTINATION_CHANGE is set as 'N, then
                 * throw an error
                 */
                if (!allowDestinationChange) {
                    _moca.trace("The system policy ALLOW_DESTINATION_CHANGE " +
                                "is set as 'N', so the passed dstare = '" +
                                destArea + "' " +
                                "or dstloc = '" + destLoc + "' cannot be used " +
                                "during " + "allocation.");
                    // This is reached only when the caller passed a destination and the policy
                    // forbids changing it.
                    throw new MocaException(WMDErrors.eINT_CANNOT_CHANGE_DESTINATION);
                }
            }
        }

        // consby is required. If it is null or empty, everything below is skipped and
        // MissingArgumentException("consby") is thrown at the end, after the checks above have
        // already run.
        if (consolidateBy != null && !consolidateBy.isEmpty()) {
            // The accepted values, compared without case, are ALL, ORDNUM, RTCUST, SHIP_ID, STCUST
            // and STOP_ID. validConsolidateByField matches against the same six.
            if (!("ALL".equalsIgnoreCase(consolidateBy)) &&
                !("ORDNUM".equalsIgnoreCase(consolidateBy)) &&
                !("RTCUST".equalsIgnoreCase(consolidateBy)) &&
                !("SHIP_ID".equalsIgnoreCase(consolidateBy)) &&
                !("STCUST".equalsIgnoreCase(consolidateBy)) &&
                !("STOP_ID".equalsIgnoreCase(consolidateBy))) {
                throw new InvalidArgumentException("consby", consolidateBy);
            }

            // register the pick group
            registerPickGroup(
                    (pickGroup1 != null && !pickGroup1.isEmpty()) ? pickGroup1
                            : "",
                    (pickGroup2 != null && !pickGroup2.isEmpty()) ? pickGroup2
                            : "",
                    (pickGroup3 != null && !pickGroup3.isEmpty()) ? pickGroup3
                            : "",
                    (pickGroup4 != null && !pickGroup4.isEmpty()) ? pickGroup4
                            : "",
                    (scheduleBatch != null && !scheduleBatch.isEmpty()) ? scheduleBatch
                            : "", warehouseId);

            // PIP counts as enabled when any are_uom row in the warehouse has pipflg 1. Only then
            // is the parallel policy read.
            polPIProcessing = isPipEnabled(warehouseId);
            if (polPIProcessing) {
                // check whether pip runs in parallel with allocation
                try {
                    Policy parallelPolicy = PolicyUtils.getPolicy(
                            "PRE-INVENTORY-PICKING",
                            "OPERATING-MODE",
                            "IN-PARALLEL-WITH-ALLOCATION", warehouseId);
                    int rtnum1 = parallelPolicy.getRtNum1();
                    // Parallel pip runs after allocation only when rtnum1 is 1. A missing policy
                    // leaves it off.
                    executePipInParallel = (rtnum1 == 1);
                }
                catch (MocaException pipEx) {
                    int errCode = pipEx.getErrorCode();
                    // a missing policy leaves parallel pip disabled
                    if (errCode != WMDErrors.eDB_NO_ROWS_AFFECTED &&
                        errCode != WMDErrors.eSRV_NO_ROWS_AFFECTED) {
                        _moca.trace("Error getting PARALLEL-ALLOC policy");
                        throw new MocaException(errCode);
                    }
                }
            }

            // Cross-docking is off unless the policy's rtnum1 is 1. Any failure to read the policy
            // is traced and treated as not installed.
            try {
                Policy crossDockPolicy = PolicyUtils.getPolicy(
                        "CROSS-DOCKING", "INSTALLED", "INSTALLED",
                        warehouseId);
                int rtnum1 = crossDockPolicy.getRtNum1();
                crossDockInstalled = (rtnum1 == 1);
            }
            catch (MocaException xDockEx) {
                _moca.trace("Warning:  Problem extracting CROSS-DOCKING " +
                        "policy, defaulting to false.");
            }

            // Carrier and service level are written to the matched shipments before the shipment
            // lines are read, so the lines come back with the new carcod and srvlvl.
            if (carrierCode != null && !carrierCode.isEmpty()) {
                // update shipment with carrier information
                updateShipmentCarrierInfo(
                        carrierCode,
                        onlyApplyUnassignedShipments,
                        serviceLevel,
                        pickGroup1,
                        pickGroup2,
                        pickGroup3,
                        pickGroup4,
                        shipId,
                        shipLineId,
                        warehouseId,
                        scheduleBatch,
                        whereClause.toString());
            }

            // A null flag leaves rrlflg untouched. true or false is written as 1 or 0.
            if (releaseRemainingLinesFlag != null) {
                // if the flag is passed in, change all shipments for the
                // pckgr1, whether or not the line actually qualifies
                updateShipmentRelRemLinesFlag(
                        releaseRemainingLinesFlag,
                        pickGroup1,
                        pickGroup2,
                        pickGroup3,
                        pickGroup4,
                        shipId,
                        shipLineId,
                        warehouseId,
                        scheduleBatch,
                        whereClause.toString());
            }

            // get replenishment information (if there is any)
            MocaResults rplRes = getReplenishmentInfo(pickGroup1,
                    pickGroup2, pickGroup3, pickGroup4, shipId, shipLineId,
                    warehouseId, scheduleBatch, whereClause.toString());

            // BULK-PICKING - MATCHING-CRITERIA-FOR-ORDER
            try {
                // Unlike the other policy reads, a failure here is fatal, even when bulk pick is
                // disabled for this call.
                Policy bulkPickMatchRulesPolicy = PolicyUtils.getPolicy(
                            "BULK-PICKING",
                            "ALLOCATION-RULES",
                            "MATCHING-CRITERIA-FOR-ORDER", warehouseId);
                // The rule is a "||"-separated list of table-qualified columns.
                // getMatchingRuleValue splits and reads it.
                bulkPickMatchingRule = bulkPickMatchRulesPolicy.getRtStr1();
            }
            catch (MocaException bulkMatEx) {
                _moca.trace("Error getting POLVAR-ALLOCATION-RULES policy");
                throw new MocaException(bulkMatEx.getErrorCode());
            }

            // get main shipment line information
            MocaResults slRes = getShipmentLineInfoForAllocation(
                    pickGroup1,
                    pickGroup2,
                    pickGroup3,
                    pickGroup4,
                    shipId,
                    shipLineId,
                    warehouseId,
                    scheduleBatch,
                    whereClause.toString());

            // decrement the pick quantity of each line by its outstanding
            // replenishment quantity, so the replenished quantity is not
            // allocated a second time
            Map<String, Integer> rplMap = new HashMap<String, Integer>();
            // rplRes is null when no replenishment rows were found.
            if (rplRes != null && rplRes.getRowCount() > 0) {
                _moca.trace("Attempting to adjust pckqty for " +
                        rplRes.getRowCount() + " lines which have " +
                        "outstanding " + "replenishments.");
                // loop through replens
                while (rplRes.next()) {
                    // For each replenished line, the shipment lines are scanned from the top, and
                    // the scan stops at the first match. slRes.reset() below rewinds it for the
                    // next replenishment. After the last one, it leaves the cursor at the top for
                    // the main loop.
                    String replenLine = rplRes.getString("ship_line_id");
                    // loop through shipment lines
                    while (slRes.next()) {
                        String shipLineToUpdate = slRes
                                .getString("ship_line_id");
                        if (replenLine.equals(shipLineToUpdate)) {
                            int rplPckQty = rplRes.getInt("rpl_pckqty");
                            int pckQty = slRes.getInt("pckqty");
                            _moca.trace("Decrementing original pckqty of " +
                                        pckQty + " by " + rplPckQty +
                                        " due to " + "replens");
                            // Example: pckqty 10 with 4 outstanding gives 6. With 12 outstanding
                            // it would be -2, which is clamped to 0, and a zero line is skipped in
                            // the cross-dock loop.
                            int newPckQty = pckQty - rplPckQty;
                            if (newPckQty < 0) {
                                _moca.trace("Warning:  adjusted pick qty " +
                                        "for ship_line_id("
                                        + shipLineToUpdate + ") " +
                                        "is < 0, (" + newPckQty + ")");
                                _moca.trace("Resetting to zero");
                                newPckQty = 0;
                            }
                            // The slRes row itself is not changed. The adjusted value is read back
                            // from rplMap when the AllocInfo is built.
                            rplMap.put(shipLineToUpdate, newPckQty);
                            _moca.trace("Reset pick quantity - value " +
                                    "is now:  " + newPckQty);
                            // break out of the shipment line loop so we
                            // don't needlessly loop through the rest
                            break;
                        }
                    }
                    // reset the shipment line results for the
                    // next replen
                    slRes.reset();
                }
                // close the replen results
                rplRes.close();
            }

            // use a List to build our allocation nodes, so it can
            // be reused later
            List<AllocInfo> list = new ArrayList<AllocInfo>();
            // Lines with an invalid rule are added here and also to the main list. This failure
            // list goes to the allocator with the maps.
            AllocFailInfoList failureList = new AllocFailInfoList();
            // need to hold the value here - if they are the same, we
            // already processed it
            String prevShipId = "";
            while (slRes.next()) {
                UserDefinedInventoryAttributes udia = null;
                // This stays empty for lines with no rule, a simple rule or an invalid rule. Only
                // a valid complex rule fills it.
                EditableResults ruleResults = _moca.newResults();
                String ruleName = slRes.getString("rule_nam");
                String lotNumber = "";
                String supplierLotNumber = "";
                String originCode = "";
                String revisionLevel = "";
                String manufactureDate = "";
                String expirationDate = "";
                String rotationId = "";
                int detailRowCount = 0;
                boolean customsBondFlag = false;
                boolean dutyStampFlag = false;
                boolean validRuleFlag = true;
                boolean complexFlag = false;
                // A line without a rule keeps validRuleFlag true and complexFlag false, so it is
                // treated as a valid rule with no details.
                if (ruleName != null && !ruleName.isEmpty()) {
                    validRuleFlag = slRes.getBoolean("valid_flg");
                    complexFlag = slRes.getBoolean("cplx_flg");
                    // if we are simple and valid
                    if (!complexFlag && validRuleFlag) {
                        // get the simple rule details
                        MocaResults dtlRes = getSimpleRuleDetails(ruleName,
                                slRes.getString("wh_id"));
                        // detailRowCount counts every detail row, including those that become
                        // user-defined attributes.
                        detailRowCount = dtlRes.getRowCount();
                        // loop through and grab the simple-rule-specific
                        // details
                        while (dtlRes.next()) {
                            String fldName = dtlRes.getString("field_name");
                            String fldValue = dtlRes.getString("value");
                            // Field names are matched without case. Because rows arrive in seqnum
                            // order, a name listed twice keeps its last value.
                            if ("LOTNUM".equalsIgnoreCase(fldName)) {
                                lotNumber = fldValue;
                            }
                            else if ("SUP_LOTNUM"
                                    .equalsIgnoreCase(fldName)) {
                                supplierLotNumber = fldValue;
                            }
                            else if ("ORGCOD".equalsIgnoreCase(fldName)) {
                                originCode = fldValue;
                            }
                            else if ("REVLVL".equalsIgnoreCase(fldName)) {
                                revisionLevel = fldValue;
                            }
                            else if ("MANDTE".equalsIgnoreCase(fldName)) {
                                manufactureDate = fldValue;
                            }
                            else if ("EXPIRE_DTE"
                                    .equalsIgnoreCase(fldName)) {
                                expirationDate = fldValue;
                            }
                            else if ("RTTN_ID".equalsIgnoreCase(fldName)) {
                                rotationId = fldValue;
                            }
                            else if ("CSTMS_BOND_FLG"
                                    .equalsIgnoreCase(fldName)) {
                                // Only the literal "1" sets these two flags. Any other value
                                // leaves them false.
                                if ("1".equals(fldValue)) {
                                    customsBondFlag = true;
                                }
                            }
                            else if ("DTY_STMP_FLG"
                                    .equalsIgnoreCase(fldName)) {
                                if ("1".equals(fldValue)) {
                                    dutyStampFlag = true;
                                }
                            }
                            else {
                                // this must be a user-defined attribute -
                                // roll it up
                                if (udia == null) {
                                    // The attribute holder is created lazily. udia stays null for
                                    // rules with no user-defined fields, and item track codes are
                                    // then not loaded.
                                    udia = new UserDefinedInventoryAttributes();
                                }
                                UserDefinedInventoryAttributes.loadSimpleRule(
                                        udia, fldName, fldValue);
                            }
                        }
                        // close the results
                        dtlRes.close();
                        // add the item track codes to the user-defined
                        // inventory attributes
                        if (udia != null) {
                            try {
                                UserDefinedInventoryAttributes
                                        .loadItemTrackCodes(udia,
                                                slRes.getString("prtnum"),
                                                slRes.getString("prt_client_id"),
                                                slRes.getString("wh_id"));
                            }
                            catch (MocaException trkCodEx) {
                                // A track-code failure is traced, and the line continues with the
                                // attributes already loaded.
                                _moca.trace(String
                                        .format("Warning:  Problem "
                                                        + "loading item track codes, prtnum = '%s', "
                                                        + "prt_client_id = '%s', wh_id = '%s'",
                                                slRes.getString("prtnum"),
                                                slRes.getString("prt_client_id"),
                                                slRes.getString("wh_id")));
                            }
                        }
                    }
                    else if (complexFlag && validRuleFlag) {
                        // else if we are complex
                        MocaResults cplxRes = getComplexRuleDetails(
                                ruleName, slRes.getString("wh_id"));
                        // A null result, from a failed lookup or no rows, leaves detailRowCount at
                        // 0 and ruleResults empty.
                        if (cplxRes != null) {
                            detailRowCount = cplxRes.getRowCount();
                            // copy the whole rule detail results
                            MocaUtils.copyResults(ruleResults, cplxRes);
                            cplxRes.close();
                        }
                    }
                }

                int allocatedCases = slRes.getInt("alccas");
                // Example: a standard-case line with no case quantity of its own (alccas 0) and a
                // footprint case of 12 units is allocated with 12.
                if (slRes.getBoolean("stdflg") && allocatedCases == 0) {
                    allocatedCases = slRes.getInt("untcas");
                }

                // allocated footprint
                String allocatedFootprint = slRes.getString("alcftp");
                if (allocatedFootprint == null) {
                    allocatedFootprint = "";
                }
                // asset type
                String assetType = slRes.getString("asset_typ");
                if (assetType == null) {
                    assetType = "";
                }

                // Invalid-rule lines are recorded as failures but still built into the list below.
                // Later, such a line gets an allocation map only if it is a distro line.
                if (!validRuleFlag) {
                    // shove it into the failure list
                    failureList.addNode(new AllocFailInfo(complexFlag,
                            customsBondFlag, "", // difmmk
                            "", // dmgcod
                            detailRowCount, dutyStampFlag, expirationDate,
                            allocatedFootprint, "", // host_ext_id
                            slRes.getBoolean("frsflg"), // frsflg
                            slRes.getString("invsts_prg"), lotNumber,
                            manufactureDate,
                            slRes.getInt("min_shelf_hrs"),
                            slRes.getBoolean("non_alc_flg"), originCode,
                            "", 0, slRes.getString("prt_client_id"),
                            slRes.getString("prtnum"), revisionLevel,
                            rotationId, ruleName, null, slRes
                                    .getBoolean("splflg"), supplierLotNumber,
                            slRes.getString("supnum"), udia, allocatedCases,
                            slRes.getInt("alcpak"), slRes.getInt("alcpal"),
                            validRuleFlag, slRes.getString("wh_id")));
                }

                // get the freshness date for the customer, if applies
                String freshnessDate = "";
                // The freshness date is looked up only for frsflg lines; otherwise it stays empty.
                // canConsolidate compares it, so lines with different dates never merge.
                if (slRes.getBoolean("frsflg")) {
                    freshnessDate = getCustomerFreshnessDate(
                            slRes.getString("client_id"),
                            slRes.getString("prtnum"),
                            slRes.getString("rtcust"),
                            slRes.getString("stcust"),
                            slRes.getString("wh_id"));
                }

                // distro check
                boolean isDistro = false;
                // A non-empty distro_id marks a distro line. The cross-dock and distro destination
                // lookups below are mutually exclusive.
                if (slRes.getString("distro_id") != null &&
                    !slRes.getString("distro_id").isEmpty()) {
                    isDistro = true;
                }

                // default destination dstare and dstloc (will be blank)
                String destinationArea = "";
                String destinationLocation = "";

                // only do xdock checks if required to do so
                boolean setForCrossDock = false;

                // This stays true only when the cross-dock lookup finds a dstloc already on
                // shp_dst_loc. In that case the shipment destination is not written again below.
                boolean shpDstLocExists = false;

                // cross dock processing
                if (crossDockInstalled && !isDistro) {
                    // get destination information for cross dock
                    MocaResults xdkRes = getDestinationInformationForCrossDock(slRes
                            .getString("ship_id"));
                    // Only the first row is used. A null result, from no row or an error, leaves
                    // setForCrossDock false.
                    if (xdkRes != null) {
                        // take the first row
                        xdkRes.next();

                        // check the dstare
                        String dstare = xdkRes.getString("dstare");
                        if (dstare != null && !dstare.isEmpty()) {
                            destinationArea = dstare;
                            // now check the dstloc
                            String dstloc = xdkRes.getString("dstloc");
                            if (dstloc != null && !dstloc.isEmpty()) {
                                destinationLocation = dstloc;
                                _moca.trace("Dest Location Assigned to " +
                                        "Shipment: " +
                                        slRes.getString("wh_id") + "/" +
                                        destinationLocation);
                                // the shipment already has this
                                // destination location
                                shpDstLocExists = true;
                            }
                        }
                        // if we got here we must have crossdocking, which
                        // takes precedence
                        setForCrossDock = true;
                        // close the results
                        xdkRes.close();
                    }
                }
                // distro processing
                else if (isDistro) {
                    // get the empty staging lane for this store, if there
                    // is one
                    MocaResults distroRes = getEmptyStagingLaneForStore(
                            slRes.getString("distro_id"));
                    // For a distro, the first staging lane in srtseq order is taken. When that row
                    // has no dstare, the shipment's own shp_dst_loc destination is used instead.
                    if (distroRes != null) {
                        // take the first row
                        distroRes.next();

                        // check the dstare
                        String dstare = distroRes.getString("dstare");
                        if (dstare != null && !dstare.isEmpty()) {
                            destinationArea = dstare;
                            // now check the dstloc
                            String dstloc = distroRes.getString("dstloc");
                            if (dstloc != null && !dstloc.isEmpty()) {
                                destinationLocation = dstloc;
                                _moca.trace("Dest Location Assigned to " +
                                        "Shipment: " +
                                        slRes.getString("wh_id") + "/" +
                                        destinationLocation);
                                // A distro lane found here is written to the shipment below, so
                                // this stays false.
                                shpDstLocExists = false;
                            }
                        }
                        else {
                            // no staging lane area, so use the destination
                            // info of the shipment
                            MocaResults dstShpRes = getDestinationInformationFromShipment(
                                    slRes.getString("ship_id"),
                                    slRes.getString("wh_id"));
                            if (dstShpRes != null) {
                                dstShpRes.next();
                                String shpDstAre = dstShpRes
                                        .getString("dstare");
                                if (shpDstAre != null && !shpDstAre.isEmpty()) {
                                    destinationArea = shpDstAre;
                                    String dstloc = dstShpRes
                                            .getString("dstloc");
                                    if (dstloc != null && !dstloc.isEmpty()) {
                                        destinationLocation = dstloc;
                                    }
                                }
                                // close the result set
                                dstShpRes.close();
                            }
                        }
                        // if we got here we must have crossdocking or
                        // distribution, both of which take precedence
                        setForCrossDock = true;
                        // close the results
                        distroRes.close();
                    }
                }

                // check for pass-in dstare or dstloc
                /*
                 * This allows the user to pass in either a destination area,
                 * a destination location or both to use during allocation.
                 */
                if ((destArea != null && !destArea.isEmpty()) ||
                    (destLoc != null && !destLoc.isEmpty())) {
                    // These blank-to-empty values are used only in the trace.
                    String dspDestArea = (destArea != null && !destArea
                            .isEmpty()) ? destArea : "";
                    String dspDestLoc = (destLoc != null && !destLoc
                            .isEmpty()) ? destLoc : "";
                    _moca.trace("Destination area " +
                            slRes.getString("wh_id") + "/" + dspDestArea +
                            " and location " + slRes.getString("wh_id") +
                            "/" + dspDestLoc + " were passed");
                    // values were entered - compare against cross-dock
                    // values, if applicable
                    if (crossDockInstalled) {
                        // A mismatch needs both sides non-empty and different. Example: a
                        // cross-dock dstloc L1 with a passed dstloc L2 throws 10172, but a blank
                        // cross-dock dstloc never conflicts.
                        boolean dstAreMismatch = (!destinationArea.isEmpty() &&
                                                  destArea != null &&
                                                  !destArea.isEmpty() && !destArea
                                .equals(destinationArea));
                        boolean dstLocMismatch = (!destinationLocation
                                .isEmpty() &&
                                                  destLoc != null &&
                                                  !destLoc.isEmpty() && !destLoc
                                .equals(destinationLocation));
                        // one of the destination parameters does not match
                        // the cross-dock values
                        if (dstAreMismatch || dstLocMismatch) {
                            _moca.trace("Cross docking is set for the " +
                                        "shipment " +
                                        slRes.getString("ship_id") +
                                        ", and dstare/"
                                        + "dstloc passed do not match " +
                                        "values on the " + "shipment.");
                            throw new MocaException(WMDErrors.eINT_PARM_MISMATCH);
                        }
                    }

                    // Passed values override the looked-up values field by field. A passed dstare
                    // with no dstloc keeps the looked-up dstloc.
                    if (destArea != null && !destArea.isEmpty()) {
                        // passed destinationArea takes precedence
                        _moca.trace("Using passed in dstare:  " + destArea);
                        destinationArea = destArea;
                    }
                    if (destLoc != null && !destLoc.isEmpty()) {
                        // passed destinationLocation takes precedence
                        _moca.trace("Using passed in dstloc:  " + destLoc);
                        destinationLocation = destLoc;
                    }
                }

                // if no destination area but we have a destination
                // location, get the area
                if (!destinationLocation.isEmpty() &&
                    (destinationArea == null || destinationArea.isEmpty())) {
                    // The area lookup fails quietly and leaves the area empty.
                    destinationArea = getDestinationAreaByLocation(
                            destinationLocation, slRes.getString("wh_id"));
                }

                // if we are not the same as before, set the destination
                // information on the shipment and allocate the location
                if (!prevShipId.equals(slRes.getString("ship_id"))) {
                    // Only the immediately preceding row is compared. The shipment destination and
                    // resource location are therefore set once per run of consecutive rows with
                    // the same ship_id in the sort order.
                    if ((crossDockInstalled || isDistro) &&
                        !destinationLocation.isEmpty() && !shpDstLocExists) {
                        setShipmentDestinationLocation(
                                slRes.getString("ship_id"),
                                destinationArea, destinationLocation,
                                slRes.getString("wh_id"));
                    }
                    // allocate the resource location if it's not empty
                    if (destinationLocation != null &&
                        !destinationLocation.isEmpty()) {
                        // The resource location is allocated whenever a destination location
                        // exists, passed in or looked up, even without cross-dock or distro.
                        allocateResourceLocation(destinationLocation,
                                slRes.getString("ship_id"),
                                slRes.getString("wh_id"));
                    }
                    prevShipId = slRes.getString("ship_id");
                }
                else {
                    _moca.trace(destinationLocation +
                            " was assigned to " +
                            slRes.getString("ship_id") +
                            " already, skip it...");
                }
                // if dstare is still empty for a cross-dock or distro line,
                // get it from the order destination
                if (destinationArea.isEmpty() &&
                    (crossDockInstalled || isDistro) && setForCrossDock) {
                    // This applies only to lines that took the cross-dock or distro path and still
                    // have no dstare. The order destination's dstare replaces ours even when it is
                    // null, while its dstloc replaces ours only when it is non-empty.
                    MocaResults ordDstRes = getOrderDestination(
                            slRes.getString("carcod"),
                            slRes.getString("client_id"),
                            slRes.getString("marcod"),
                            slRes.getString("ordlin"),
                            slRes.getString("ordnum"),
                            slRes.getString("ordsln"),
                            slRes.getString("ordtyp"),
                            slRes.getString("ship_id"),
                            slRes.getString("ship_line_id"),
                            slRes.getString("srvlvl"),
                            slRes.getString("wh_id"));
                    ordDstRes.next();
                    destinationArea = ordDstRes.getString("dstare");
                    // if dstloc is empty or null, only use dstare, else
                    // take the dstloc
                    if (ordDstRes.getString("dstloc") != null &&
                        !ordDstRes.getString("dstloc").isEmpty()) {
                        destinationLocation = ordDstRes.getString("dstloc");
                    }
                    ordDstRes.close();
                }
                // The AllocInfo below takes the replenishment-adjusted pckqty when the line is in
                // rplMap. It gets untpal and untcas of 1 when the footprint gives 0, so it never
                // holds a zero unit quantity. countFlag starts true and crossDockInserted false;
                // the loops below change both.
                String bulkPickMatchingRuleValue = "";

                // The value is empty unless bulk pick is enabled, a matching rule exists and the
                // order is flagged for bulk allocation.
                bulkPickMatchingRuleValue = getMatchingRuleValue(
                                            slRes.getString("ship_id"),
                                            slRes.getString("wh_id"),
                                            slRes.getString("client_id"),
                                            slRes.getString("ordnum"),
                                            slRes.getString("ordlin"),
                                            slRes.getString("ordsln"),
                                            bulkPickEnabled,
                                            bulkPickMatchingRule);
                // build an allocation information object based on the
                // results row and add it to the list to be processed
                list.add(new AllocInfo(allocatedCases, // alccas
                        allocatedFootprint, // allocatedFootprint
                        slRes.getInt("alcpak"), // alcpak
                        slRes.getInt("alcpal"), // alcpal
                        slRes.getString("alc_search_path"), assetType,
                        // asset_typ
                        slRes.getString("bto_seqnum"),
                        slRes.getString("carcod"),
                        slRes.getDouble("casvol"), // casvol
                        slRes.getString("client_id"), complexFlag, true, // countFlag
                        slRes.getBoolean("xdkflg"), false, // crossDockInserted
                        customsBondFlag, detailRowCount, destinationArea,
                        destinationLocation,
                        slRes.getString("distro_id"),
                        dutyStampFlag, slRes.getString("entdte"),
                        expirationDate, slRes.getString("ftpcod"),
                        // ftpcod
                        freshnessDate, slRes.getBoolean("frsflg"),
                        slRes.getString("invsts_prg"), isDistro, lotNumber,
                        manufactureDate, slRes.getString("marcod"),
                        slRes.getInt("min_shelf_hrs"),
                        slRes.getBoolean("non_alc_flg"),
                        slRes.getString("ordlin"),
                        slRes.getString("ordnum"),
                        slRes.getString("ordsln"),
                        slRes.getString("ordtyp"),
                        originCode, slRes.getString("prt_client_id"),
                        slRes.getBoolean("parflg"),
                        slRes.getString("prtnum"),
                      rplMap.containsKey(slRes.getString("ship_line_id")) ?
                                rplMap.get(slRes.getString("ship_line_id")) :
                                slRes.getInt("pckqty"), // pckqty
                        slRes.getString("prcpri"),
                        revisionLevel, rotationId,
                        slRes.getBoolean("rpqflg"),
                        slRes.getString("rtcust"), ruleName, ruleResults,
                        slRes.getString("stcust"),
                        slRes.getString("srvlvl"),
                        slRes.getString("ship_id"),
                        slRes.getString("ship_line_id"),
                        slRes.getString("slot"),
                        slRes.getBoolean("splflg"),
                        slRes.getBoolean("stdflg"),
                        slRes.getString("stop_id"),
                        supplierLotNumber, slRes.getString("supnum"), udia,
                        // untpal
                        // untcas
                        (slRes.getInt("untpal") != 0) ? slRes
                                .getInt("untpal") : 1,
                        (slRes.getInt("untcas") != 0) ? slRes
                                .getInt("untcas") : 1, validRuleFlag,
                        slRes.getString("wh_id"),
                        bulkPickMatchingRuleValue // rule_value
                ));
            }
            // close the results
            slRes.close();
            // clear the temporary replenishment map
            rplMap.clear();

            // Schedule Batch Processing
            String workingSchBat = "";
            // if there was a schbat passed in
            if (!missingSchbat) {
                // A passed schbat that isBatchInProcess reports as AINP is refused with 11568.
                workingSchBat = scheduleBatch;
                if (isBatchInProcess(workingSchBat, warehouseId)) {
                    throw new MocaException(WMDErrors.eINT_SHIPMENT_IN_ALLOCATING);
                }
            }
            else {
                // Without a passed schbat, the environment's schbat is reused only when it is
                // AINP. An empty or non-AINP one is replaced by a newly generated number.
                // getBatchInformation below returns null when its select fails, including when no
                // pckbat row exists, and that null is what sends the batch to createPickBatch.
                workingSchBat = getScheduleBatch();
                if (!workingSchBat.isEmpty()) {
                    if (!isBatchInProcess(workingSchBat, whId)) {
                        // if the batch isn't in process, then we
                        // will create a new schbat
                        workingSchBat = generateNextNumber("schbat", true);
                    }
                }
                else {
                    workingSchBat = generateNextNumber("schbat", true);
                }
            }

            // check to see if there is a schbat
            if (getBatchInformation(workingSchBat) == null) {
                // create the pick batch
                createPickBatch(areaCode,
                        batchCode,
                        lblSeqStrategy,
                        priorityCode,
                        resType,
                        resVal,
                        workingSchBat,
                        whId);
            }
            else {
                // update the pick batch
                updatePickBatch(workingSchBat, priorityCode);
            }

            // The schbat is set in the environment before allocation and cleared again just before
            // debatching.
            _moca.trace("Schedule batch for pick group is " +
                        workingSchBat);
            setScheduleBatch(workingSchBat);


            try {
                // Failing to read the part-shortage policy is fatal. An rtnum1 of 1 turns the
                // shortage checks on.
                Policy partShortagePolicy = PolicyUtils.getPolicy(
                        "BTO",
                        "PART-SHORTAGE",
                        "INSTALLED",
                        warehouseId);
                int rtNum1 = partShortagePolicy.getRtNum1();
                partShortageInstalled = (rtNum1 == 1);
            }
            catch (MocaException prtShrtEx) {
                _moca.trace("Error getting PART-SHORTAGE-ENABLED " +
                        "policy");
                throw new MocaException(prtShrtEx.getErrorCode());
            }

            /* START Cross Dock Work */
            /*
             * in order to take care of the cross dock work first, we will
             * loop through the list and any that have a xdk flag set will
             * have cross dock work inserted (if it doesn't already exist).
             * if it does exist, update the pckqty with the new quantity.
             */

            int totalQuantity = 0;
            // loopCount ends up as the index of aiObj. list.subList(loopCount, ...) therefore
            // starts at aiObj itself, and every inner loop sees the anchor as its first element.
            int loopCount = -1;
            Iterator<AllocInfo> iter = list.iterator();
            while (iter.hasNext()) {
                loopCount++;
                AllocInfo aiObj = iter.next();

                // reset for each iteration
                totalQuantity = 0;
                String slot = aiObj.getSlot();

                // if quantity is zero, we will not pick here
                if (aiObj.getPickQuantity() == 0) {
                    continue;
                }

                // The shortage check runs only for lines with a slot.
                if (partShortageInstalled && slot != null &&
                    !slot.isEmpty()) {
                    // check past the current AllocInfo index
                    int availQty = 0;
                    // Only the first row's avalqty is used. A failure in the calculation is
                    // rethrown.
                    MocaResults availRes = calculateAvailableQuantityForPart(
                            aiObj.getPartClientId(),
                            aiObj.getPartNumber(),
                            aiObj.getWarehouseId());
                    availRes.next();
                    availQty = availRes.getInt("avalqty");
                    availRes.close();

                    _moca.trace("The available quantity of " +
                            aiObj.getPartNumber() + " is " + availQty + ".");

                    // now check over the rest of the allocation list
                    List<AllocInfo> subList = list.subList(loopCount, list
                            .size());

                    // only do something if the list isn't empty
                    if (subList != null && !subList.isEmpty()) {
                        Iterator<AllocInfo> subIter = subList.iterator();
                        while (subIter.hasNext()) {
                            AllocInfo nextObj = subIter.next();
                            String subSlot = nextObj.getSlot();
                            String subPrtNum = nextObj.getPartNumber();
                            String prtNum = aiObj.getPartNumber();
                            boolean countThisNode = nextObj.getCountFlag();

                            // make sure everything is valid
                            if (countThisNode && subSlot != null &&
                                !subSlot.isEmpty() && prtNum != null &&
                                !prtNum.isEmpty() && subPrtNum != null &&
                                !subPrtNum.isEmpty()) {
                                // Every line from the anchor onward that has the same part number
                                // and still carries countFlag adds its quantity and is then marked
                                // counted. Each part is therefore totalled once, at its first
                                // slotted line. Example: lines of 4 and 6 for one part with 8
                                // available give 10 > 8 and one shortage event; the second line
                                // then totals 0. The match is on part number only.
                                if (prtNum.equals(subPrtNum)) {
                                    // add the values
                                    totalQuantity += nextObj.getPickQuantity();
                                    // and make sure we don't use this value
                                    // again
                                    nextObj.setCountFlag(false);
                                }
                            }
                        }
                    }

                    // A shortage is only logged. Allocation of these lines continues.
                    if (totalQuantity > availQty) {
                        logPartShortageEvent(availQty, aiObj.getClientId(),
                                aiObj.getOrderLine(), aiObj
                                        .getOrderNumber(), aiObj
                                        .getOrderSubLine(), aiObj
                                        .getOrderType(), aiObj
                                        .getPartClientId(), aiObj
                                        .getPartNumber(), aiObj.getShipId(),
                                aiObj.getShipLineId(), totalQuantity,
                                aiObj.getWarehouseId());
                    }
                }

                // check over the rest of the allocation list for matching
                // key attributes
                List<AllocInfo> restOfList = list.subList(loopCount, list.size());
                // This pass creates or updates cross-dock work for the anchor and the lines after
                // it. It also notes whether any of them could consolidate with the anchor.
                Iterator<AllocInfo> restIter = restOfList.iterator();
                // This stays true unless some line with quantity left passes both the consby check
                // and the attribute check.
                boolean skipConsolidation = true;
                while (restIter.hasNext()) {
                    // -- Common portion for a Case that has Cross Dock work
                    AllocInfo nxtNode = restIter.next();

                    // A line already given cross-dock work is not touched again, and a zero line
                    // has nothing to cross-dock.
                    if (nxtNode.getPickQuantity() > 0 &&
                        !nxtNode.getCrossDockInserted()) {
                        boolean writeCrossDock = true;

                        // if the pick type is not for generating shipments
                        // only
                        if (!"CREATE-SHIPMENTS-ONLY".equals(pickType)) {
                            // create/modify any xdock work
                            if ((crossDockInstalled || aiObj.isDistro()) &&
                                nxtNode.getCrossDockFlag()) {
                                // does any pckqty exist on xdock work?
                                MocaResults pckQtyRes = getPickQtyFromCrossDock(nxtNode
                                        .getShipLineId());
                                // An existing xdkwrk row for the line means no new insert. A
                                // distro line adds its quantity to that row. A non-distro line
                                // leaves the row as it is and drops to zero, so its quantity is
                                // not picked as well.
                                if (pckQtyRes != null) {
                                    // Work already exists, get the quantity
                                    pckQtyRes.next();
                                    // don't create cross dock, we exist
                                    writeCrossDock = false;
                                    // and update the quantity
                                    MocaResults updateXDockRes = null;
                                    if (nxtNode.isDistro()) {
                                        // if this is a distro, increment
                                        // the XDock qty
                                        updateXDockRes = updatePickQtyOnCrossDock(
                                                nxtNode.getPickQuantity(),
                                                nxtNode.getShipLineId());
                                    }

                                    if (updateXDockRes != null) {
                                        _moca.trace("Cross-dock work " +
                                                    "already exists for " +
                                                    "pckqty "
                                                    + pckQtyRes.getInt("pckqty") +
                                                    " - Wanted to add " +
                                                    "pckqty "
                                                    + nxtNode
                                                            .getPickQuantity());
                                        updateXDockRes.close();
                                    }
                                    // close the results
                                    pckQtyRes.close();

                                    // set pick quantity for further
                                    // processing to not double up on value
                                    if (!nxtNode.isDistro()) {
                                        nxtNode.setPickQuantity(0);
                                    }
                                    // set a flag so we know that cross-dock
                                    // work has been inserted
                                    nxtNode.setCrossDockInserted(true);
                                }
                            }
                            else {
                                // Lines that are not cross-dock flagged, or where neither
                                // cross-docking nor distro applies, get no cross-dock work.
                                writeCrossDock = false;
                            }
                        }
                        else {
                            // pick type is CREATE-SHIPMENTS-ONLY
                            writeCrossDock = false;
                        }

                        // An xdkref number is generated only for a new row, and a generation
                        // failure is thrown.
                        if (writeCrossDock) {
                            // generate the cross dock reference
                            String xdkref = generateNextNumber("xdkref", true);
                            // create the cross dock using this data we have
                            createCrossDockWork(nxtNode
                                    .getAllocatedCases(), nxtNode
                                    .getAllocatedInnerPacks(), nxtNode
                                    .getAllocatedPallets(), nxtNode
                                    .getClientId(), // client_id
                                    xdkref, // xdkref
                                    nxtNode.getDestinationArea(), // dstare
                                    nxtNode.getDestinationLocation(),
                                    // dstloc
                                    nxtNode.getEnteredDate(), // adddte
                                    nxtNode.getInventoryStatusProgression(),
                                    // invsts_prg
                                    nxtNode.getMinimumShelfHours(),
                                    // min_shelf_hrs
                                    nxtNode.getOrderLine(), // ordlin
                                    nxtNode.getOrderNumber(), // ordnum
                                    nxtNode.getOrderSubLine(), // ordsln
                                    nxtNode.getPartClientId(),
                                    // prt_client_id
                                    nxtNode.getPartNumber(), // prtnum
                                    nxtNode.getPickQuantity(), // pckqty
                                    nxtNode.getRoundPickQtyFlag(),
                                    // rpqflg
                                    nxtNode.getRuleName(), // rule_nam
                                    workingSchBat, // schbat
                                    nxtNode.getSendToCustomer(), // stcust
                                    nxtNode.getShipId(), // ship_id
                                    nxtNode.getShipLineId(),
                                    // ship_line_id
                                    nxtNode.getSplitFlag(), // splflg
                                    nxtNode.getSupplierNumber(), // supnum
                                    nxtNode.getWarehouseId() // wh_id
                            );
                            // set the new pick quantity
                            if (!nxtNode.isDistro()) {
                                // Distro lines keep their quantity so they still reach an
                                // allocation map for their loads. Other lines are fully covered by
                                // the cross-dock row.
                                nxtNode.setPickQuantity(0);
                            }
                            // set the cross-dock inserted flag for this node
                            nxtNode.setCrossDockInserted(true);
                            // When allocation returns no rows, this flag keeps the call from
                            // failing with -1403.
                            atLeastOneXdkCreated = true;
                        }
                    }
                    // check to see if we can consolidate, but we don't
                    // do anything with it here (since this is 'cross dock'
                    // processing, the consolidation function is run later)
                    if (nxtNode.getPickQuantity() > 0 &&
                        validConsolidateByField(consolidateBy, aiObj,
                                nxtNode) &&
                        canConsolidate(aiObj, nxtNode)) {
                        skipConsolidation = false;
                    }
                    // validate the split flag/non-allocatable flag and
                    // break out of the loop if the conditions are met
                    if (!aiObj.getSplitFlag() ||
                        aiObj.getNonAllocateableOrderLineFlag()) {
                        // A non-splittable or non-allocatable anchor stops after the first
                        // element, which is the anchor itself. Only its own line is cross-docked
                        // or checked for consolidation.
                        break;
                    }
                }

                /*
                 * START Processing for Updates to the list based on
                 * Attribute Rules -------------------------- by this point
                 * we should have all of the cross-dock work completed and
                 * the pick quantities adjusted, so we can assume any
                 * updates to quantities after this point are remaining
                 * attribute-match updates
                 */

                // if we do not skip consolidation and the line either has
                // no cross-dock work inserted or is a distro line,
                // consolidate it:
                if (!skipConsolidation &&
                    (!aiObj.getCrossDockInserted() || aiObj.isDistro())) {
                    // One set of parallel lists is kept per anchor. Each consolidated line adds
                    // exactly one token to every list, so the n-th token of ship_id, ordnum,
                    // segqty and the rest all describe the same line.
                    StringBuilder allShipIds = new StringBuilder();
                    StringBuilder allShipLineIds = new StringBuilder();
                    StringBuilder allScheduleBatches = new StringBuilder();
                    StringBuilder allShipToCustomers = new StringBuilder();
                    StringBuilder allRouteToCustomers = new StringBuilder();
                    StringBuilder allAllocateFtpCodes = new StringBuilder();
                    StringBuilder allClientIds = new StringBuilder();
                    StringBuilder allOrderNumbers = new StringBuilder();
                    StringBuilder allOrderLines = new StringBuilder();
                    StringBuilder allOrderSubLines = new StringBuilder();
                    StringBuilder allConsolidationCodes = new StringBuilder();
                    StringBuilder allSegQtys = new StringBuilder();
                    StringBuilder allDestinationAreas = new StringBuilder();
                    StringBuilder allDestinationLocations = new StringBuilder();
                    StringBuilder allAllocationSearchPaths = new StringBuilder();
                    StringBuilder allRuleNames = new StringBuilder();
                    String matchingRuleValueInGroup = "";

                    String activeConsCode = "";
                    int totalPickQuantity = 0;

                    // This starts at the anchor, the same as the cross-dock pass.
                    List<AllocInfo> remainingList = list.subList(loopCount, list.size());
                    _moca.trace("list size:" + list.size());
                    Iterator<AllocInfo> remainingIter = remainingList.iterator();
                    // The group keeps the anchor's bulk-pick value only while every member has the
                    // same one. One differing member blanks it for the whole group, and the
                    // resulting map then takes no part in bulk regrouping.
                    matchingRuleValueInGroup = aiObj.getbulkPickRuleValue();

                    while (remainingIter.hasNext()) {
                        AllocInfo nextNode = remainingIter.next();

                        // validate for any possible consolidation
                        if (nextNode.getPickQuantity() > 0 &&
                            validConsolidateByField(consolidateBy, aiObj,
                                    nextNode) &&
                            canConsolidate(aiObj, nextNode)) {

                            // if we are not just creating shipments and
                            // we have cross docking, skip the node when no
                            // non-picked inventory is found
                            if (!"CREATE-SHIPMENTS-ONLY".equals(pickType) &&
                                (crossDockInstalled || aiObj.isDistro()) &&
                                nextNode.getCrossDockFlag()) {

                                MocaResults nonPckInvRes = getNonPickedInventory(aiObj
                                        .getDistroId(), aiObj
                                        .getPartClientId(), aiObj
                                        .getPartNumber());
                                // A cross-dock flagged line is left out of the group when no
                                // non-picked inventory is found for the anchor's distro and part.
                                // It keeps its quantity.
                                if (nonPckInvRes == null) {
                                    continue;
                                }
                            }
                            // assign a consolidation code once per group
                            if (activeConsCode == null ||
                                activeConsCode.isEmpty()) {
                                // One consolidation code is generated per anchor, on its first
                                // member, so every line in the group carries the same concod.
                                activeConsCode = generateNextNumber(
                                        "concod", true);
                            }

                            if (!matchingRuleValueInGroup.equals(nextNode
                                    .getbulkPickRuleValue())) {
                                matchingRuleValueInGroup = "";
                            }

                            // The schbat token is repeated for each member to keep all the lists
                            // the same length.
                            allScheduleBatches = append(allScheduleBatches,
                                    workingSchBat);
                            allShipIds = append(allShipIds, nextNode
                                    .getShipId());
                            allShipLineIds = append(allShipLineIds,
                                    nextNode.getShipLineId());
                            allClientIds = append(allClientIds, nextNode
                                    .getClientId());
                            allOrderNumbers = append(allOrderNumbers,
                                    nextNode.getOrderNumber());
                            allOrderLines = append(allOrderLines, nextNode
                                    .getOrderLine());
                            allOrderSubLines = append(allOrderSubLines,
                                    nextNode.getOrderSubLine());
                            allConsolidationCodes = append(
                                    allConsolidationCodes, activeConsCode);
                            allRouteToCustomers = append(
                                    allRouteToCustomers, nextNode.getRouteToCustomer());
                            allShipToCustomers = append(
                                    allShipToCustomers, nextNode.getSendToCustomer());
                            allAllocateFtpCodes = append(
                                    allAllocateFtpCodes, nextNode.getAllocatedFootprint());

                            // segqty is joined by hand, bypassing append's blank handling, and
                            // each quantity is right-aligned in six places. Example: members of 5
                            // and 120 give "     5|   120".
                            if (allSegQtys.length() > 0) {
                                allSegQtys.append("|");
                            }
                            // segment quantities are padded to six places
                            allSegQtys.append(String.format("%6d", nextNode
                                    .getPickQuantity()));

                            String dstare = nextNode.getDestinationArea();
                            // destination area can be null if we have no
                            // crossdocking - so do a check on the aiObj
                            if (dstare == null || dstare.isEmpty() ||
                                !crossDockInstalled) {
                                String altDestArea = aiObj
                                        .getDestinationArea();
                                if (altDestArea == null ||
                                    altDestArea.isEmpty()) {
                                    // do not set to null - that will throw
                                    // the counter off
                                    dstare = " ";
                                }
                            }
                            allDestinationAreas = append(
                                    allDestinationAreas, dstare);

                            String dstloc = nextNode.getDestinationLocation();
                            // destination location can be null if we have
                            // no crossdocking - so do a check on the aiObj
                            if (dstloc == null || dstloc.isEmpty() ||
                                !crossDockInstalled) {
                                // This works the same way for dstloc: a blank value becomes " "
                                // here or in append.
                                String altDestLoc = aiObj
                                        .getDestinationLocation();
                                if (altDestLoc == null ||
                                    altDestLoc.isEmpty()) {
                                    dstloc = " ";
                                }
                            }
                            allDestinationLocations = append(
                                    allDestinationLocations, dstloc);

                            allAllocationSearchPaths = append(
                                    allAllocationSearchPaths,
                                    nextNode.getAllocationSearchPath());

                            // Each member's quantity moves into the group total and is zeroed
                            // right after. The zero is what stops a later anchor from collecting
                            // the line again.
                            allRuleNames = append(allRuleNames,
                                    nextNode.getRuleName());

                            // total the pick quantity
                            totalPickQuantity += nextNode.getPickQuantity();

                            // and set the pick quantity to zero for clean,
                            // accurate processing later for other Attributes
                            nextNode.setPickQuantity(0);
                        }
                        // validate the split flag/non-allocatable flag and
                        // break out of the loop if the conditions are met
                        if (!aiObj.getSplitFlag() ||
                            aiObj.getNonAllocateableOrderLineFlag()) {
                            // For a non-splittable or non-allocatable anchor, the loop stops after
                            // the anchor, so the group holds only the anchor's own line.
                            break;
                        }
                    }

                    // if the order line must be ignored, do not merge it
                    // into the map
                    if (aiObj.getNonAllocateableOrderLineFlag()) {
                        _moca.trace("Skipping allocation - this is a " +
                                "non-allocatable line!");
                        // The lines gathered for a non-allocatable anchor already have zero
                        // quantity, so none of them is allocated under a later anchor either.
                        continue;
                    }

                    // get a trace suffix string for the according map
                    int suffix = loopCount + 1;
                    // Example: pckgr1 PG1, part P100 and an anchor at index 2 give "-PG1-P100-3".
                    // Without pckgr1 the result is "--P100-3".
                    String traceSuffix = String.format("-%s-%s-%d",
                            (!missingPckGrp) ? pickGroup1 : "", aiObj
                                    .getPartNumber(), suffix);

                    // distro lines are allocated by the loads of their
                    // non-picked inventory, other lines by their valid rule
                    AllocMap map = null;
                    StringBuilder allLoadNumbers = new StringBuilder();
                    // A distro map lists, in lodnum, the loads of the anchor's non-picked
                    // inventory. If none are found, map stays null and the group is not allocated.
                    // A non-distro anchor with an invalid rule also gets no map; it is already in
                    // the failure list.
                    if (aiObj.isDistro()) {
                        MocaResults nonPckInvRes = getNonPickedInventory(aiObj
                                .getDistroId(), aiObj.getPartClientId(), aiObj
                                .getPartNumber());
                        if (nonPckInvRes != null) {
                            while (nonPckInvRes.next()) {
                                allLoadNumbers = append(allLoadNumbers,
                                        nonPckInvRes.getString("lodnum"));
                            }
                            // close the results
                            nonPckInvRes.close();
                            // make the new map and add the load numbers
                            map = new AllocMap();
                            map.add("lodnum", allLoadNumbers.toString());
                        }
                    }
                    else if (aiObj.getValidRuleFlag()) {
                        // We have a valid rule, so generate an allocation
                        // map from the allocation info
                        map = new AllocMap(aiObj);
                    }
                    // does the map exist?
                    if (map != null) {
                        // the allocation map gets populated next
                        map.add(
                                "pcktyp",
                                (pickType != null && !pickType.isEmpty()) ? pickType
                                        : "");
                        map.add("prtnum", aiObj.getPartNumber());
                        map.add("prt_client_id", aiObj.getPartClientId());
                        // pckqty is the group total, and segqty holds the per-line split in the
                        // same order as ship_line_id.
                        map.add("pckqty", totalPickQuantity);
                        map.add("supnum", aiObj.getSupplierNumber());
                        map.add("rule_nam", allRuleNames.toString());
                        map.add("invsts_prg", aiObj.getInventoryStatusProgression());
                        map.add("schbat", allScheduleBatches.toString());
                        map.add("ship_id", allShipIds.toString());
                        map.add("ship_line_id", allShipLineIds.toString());
                        map.add("client_id", allClientIds.toString());
                        map.add("ordnum", allOrderNumbers.toString());
                        map.add("stcust", allShipToCustomers.toString());
                        map.add("rtcust", allRouteToCustomers.toString());
                        map.add("ordlin", allOrderLines.toString());
                        map.add("ordsln", allOrderSubLines.toString());
                        map.add("concod", allConsolidationCodes.toString());
                        map.add("segqty", allSegQtys.toString());
                        map.add("dstare", allDestinationAreas.toString());
                        // pcksts is passed as given, even when null. pcksts_uom, pcktyp, pipcod
                        // and imr_uom_list become "" when blank.
                        map.add("pcksts", pickStatus);
                        map.add(
                                "pcksts_uom",
                                (pickStatusUom != null && !pickStatusUom
                                        .isEmpty()) ? pickStatusUom : "");
                        map.add("splflg", aiObj.getSplitFlag() ? 1 : 0);
                        map.add("dstloc", allDestinationLocations.toString());

                        // The map's unit fields take the anchor line's allocated case, inner pack
                        // and pallet quantities.
                        map.add("untcas", aiObj.getAllocatedCases());
                        map.add("untpak", aiObj.getAllocatedInnerPacks());
                        map.add("untpal", aiObj.getAllocatedPallets());
                        map.add("ftpcod", allAllocateFtpCodes.toString());
                        map.add(
                                "pipcod",
                                (pipCode != null && !pipCode.isEmpty()) ? pipCode
                                        : "");
                        map.add("min_shelf_hrs", aiObj.getMinimumShelfHours());
                        map.add("frsflg", aiObj.getFreshnessProcessFlag() ? 1 : 0);
                        map.add("frsdte", aiObj.getFreshnessDate());
                        map.add("trace_suffix", traceSuffix);
                        map.add("skip_invlkp", 0);
                        map.add("alc_search_path",
                                    allAllocationSearchPaths.toString());
                        map.add(
                                "imr_uom_list",
                                (immediateReleaseUomList != null && !immediateReleaseUomList
                                        .isEmpty()) ? immediateReleaseUomList
                                        : "");
                        map.add("wh_id", aiObj.getWarehouseId());
                        // This is 1 only when multithreaded mode is on for this call.
                        map.add("multithreaded_flg",
                                _multithreadedMode ? 1 : 0);
                        map.add("rule_value", matchingRuleValueInGroup);
                        // bulk_alloc_flg follows whether rule_value survived the grouping: an
                        // empty value gives 0.
                        map.add("bulk_alloc_flg",
                                matchingRuleValueInGroup.isEmpty() ? 0 : 1);
                        // The anchor's user-defined attributes are merged into the map last.
                        map.addMap(UserDefinedInventoryAttributes.getMap(aiObj.getUdia()));
                        _allocList.add(map);
                    }
                }
            } // end the primary loop

            /*
             * The bulk pick attribute : based on the matching rule value,
             * allocation maps that can be consolidated are regrouped for
             * bulk pick and combined into one allocation map.
             */

            Iterator<AllocMap> mapIter = _allocList.iterator();
            _moca.trace("Allocation Map Node Count:" + _allocList.size());
            // This pass merges maps that share a non-empty rule_value and pass canConsolidate.
            // loopCount is incremented before subList, so each map is compared only with the maps
            // after it.
            loopCount = 0;
            while (mapIter.hasNext()) {
                int totalPickQuantity = 0;
                AllocMap amObj = mapIter.next();
                loopCount++;
                // Maps already merged into an earlier map have pckqty 0 and are skipped as
                // anchors.
                if (amObj.getInt("pckqty") == 0 ||
                    amObj.getString("rule_value") == null ||
                    amObj.getString("rule_value").equals("")) {
                    continue;
                }
                List<AllocMap> subList = _allocList.subList(loopCount,
                        _allocList.size());
                Iterator<AllocMap> subIter = subList.iterator();

                while (subIter.hasNext()) {
                    AllocMap nextObj = subIter.next();
                    StringBuilder allShipIds = new StringBuilder("");
                    StringBuilder allShipLineIds = new StringBuilder("");
                    StringBuilder allScheduleBatches =
                                          new StringBuilder("");
                    StringBuilder allShipToCustomers =
                                          new StringBuilder("");
                    StringBuilder allRouteToCustomers =
                                          new StringBuilder("");
                    StringBuilder allAllocateFtpCodes =
                                          new StringBuilder("");
                    StringBuilder allClientIds = new StringBuilder("");
                    StringBuilder allOrderNumbers = new StringBuilder("");
                    StringBuilder allOrderLines = new StringBuilder("");
                    StringBuilder allOrderSubLines =
                                          new StringBuilder("");
                    StringBuilder allConsolidationCodes =
                                          new StringBuilder("");
                    StringBuilder allSegQtys = new StringBuilder("");
                    StringBuilder allDestinationAreas =
                                          new StringBuilder("");
                    StringBuilder allDestinationLocations =
                                          new StringBuilder("");
                    StringBuilder allAllocationSearchPaths =
                                          new StringBuilder("");
                    StringBuilder allRuleNames = new StringBuilder("");

                    // The merged map keeps amObj's own keys. Its pckqty grows and the other map's
                    // drops to 0. Example: 6 and 4 give 10 on amObj and 0 on nextObj, which is
                    // removed after this pass.
                    if (nextObj.getInt("pckqty") != 0 &&
                        (nextObj.getString("rule_value") != null &&
                         nextObj.getString("rule_value").equals(
                                 amObj.getString("rule_value")) &&
                         canConsolidate(amObj.getAllocInfo(),
                                 nextObj.getAllocInfo()))) {
                        _moca.trace("Start bulk pick grouping for  Order: "
                                    + amObj.getString("ordnum") + "  Line: "
                                    + amObj.getString("ordlin") +
                                    " Order: " + nextObj.getString("ordnum") +
                                    "  Line: " + nextObj.getString("ordlin"));
                        totalPickQuantity =
                              amObj.getInt("pckqty") + nextObj.getInt("pckqty");

                        amObj.add("pckqty", totalPickQuantity);
                        nextObj.add("pckqty", 0);

                        // Each joined field is rebuilt from amObj's current value, so tokens stay
                        // in merge order. Example: ship_id "S1|S2" merged with "S3" becomes
                        // "S1|S2|S3". Keys not joined here, such as prtnum, untcas or lodnum, keep
                        // amObj's values.
                        allRuleNames.append(amObj.getString("rule_nam"));
                        allRuleNames.append("|");
                        allRuleNames.append(nextObj.getString("rule_nam"));
                        amObj.add("rule_nam", allRuleNames.toString());

                        allScheduleBatches.append(amObj.getString("schbat"));
                        allScheduleBatches.append("|");
                        allScheduleBatches.append(nextObj.getString("schbat"));
                        amObj.add("schbat",
                                  allScheduleBatches.toString());
                        allShipIds.append(amObj.getString("ship_id"));
                        allShipIds.append("|");
                        allShipIds.append(nextObj.getString("ship_id"));
                        amObj.add("ship_id", allShipIds.toString());
                        allShipLineIds.append(amObj.getString("ship_line_id"));
                        allShipLineIds.append("|");
                        allShipLineIds.append(nextObj.getString("ship_line_id"));
                        amObj.add("ship_line_id",
                                  allShipLineIds.toString());
                        allClientIds.append(amObj.getString("client_id"));
                        allClientIds.append("|");
                        allClientIds.append(nextObj.getString("client_id"));
                        amObj.add("client_id", allClientIds.toString());
                        allOrderNumbers.append(amObj.getString("ordnum"));
                        allOrderNumbers.append("|");
                        allOrderNumbers.append(nextObj.getString("ordnum"));
                        amObj.add("ordnum", allOrderNumbers.toString());
                        allShipToCustomers.append(amObj.getString("stcust"));
                        allShipToCustomers.append("|");
                        allShipToCustomers.append(nextObj.getString("stcust"));
                        amObj.add("stcust",allShipToCustomers.toString());
                        allRouteToCustomers.append(amObj.getString("rtcust"));
                        allRouteToCustomers.append("|");
                        allRouteToCustomers.append(nextObj.getString("rtcust"));
                        amObj.add("rtcust",allRouteToCustomers.toString());
                        allOrderLines.append(amObj.getString("ordlin"));
                        allOrderLines.append("|");
                        allOrderLines.append(nextObj.getString("ordlin"));
                        amObj.add("ordlin", allOrderLines.toString());
                        allOrderSubLines.append(amObj.getString("ordsln"));
                        allOrderSubLines.append("|");
                        allOrderSubLines.append(nextObj.getString("ordsln"));
                        amObj.add("ordsln",allOrderSubLines.toString());
                        allConsolidationCodes.append(amObj.getString("concod"));
                        allConsolidationCodes.append("|");
                        allConsolidationCodes.append(nextObj.getString("concod"));
                        amObj.add("concod",allConsolidationCodes.toString());
                        allSegQtys.append(amObj.getString("segqty"));
                        allSegQtys.append("|");
                        allSegQtys.append(nextObj.getString("segqty"));
                        amObj.add("segqty", allSegQtys.toString());
                        allDestinationAreas.append(amObj.getString("dstare"));
                        allDestinationAreas.append("|");
                        allDestinationAreas.append(nextObj.getString("dstare"));
                        amObj.add("dstare",allDestinationAreas.toString());
                        allDestinationLocations.append(amObj.getString("dstloc"));
                        allDestinationLocations.append("|");
                        allDestinationLocations.append(nextObj.getString("dstloc"));
                        amObj.add("dstloc",allDestinationLocations.toString());
                        allAllocateFtpCodes.append(amObj.getString("ftpcod"));
                        allAllocateFtpCodes.append("|");
                        allAllocateFtpCodes.append(nextObj.getString("ftpcod"));
                        amObj.add("ftpcod",allAllocateFtpCodes.toString());
                        allAllocationSearchPaths.append(amObj.getString("alc_search_path"));
                        allAllocationSearchPaths.append("|");
                        allAllocationSearchPaths.append(nextObj.getString("alc_search_path"));
                        amObj.add("alc_search_path",allAllocationSearchPaths.toString());
                    }
                }
            }
            // drop the maps whose quantity is zero (merged into another map)
            mapIter = _allocList.iterator();
            // This removes the maps merged away above and any map whose group total was 0.
            while (mapIter.hasNext()) {
                if (mapIter.next().getInt("pckqty") == 0) {
                    mapIter.remove();
                }
            }
            /*
             * We should now have a completed list of attribute-based
             * nodes, so we will send them to the inventory allocation
             */
            preAllocateInventoryTimerContext.stop();
            // this is the function that will process the information
            try {
                results = processAllocation(_allocList, failureList,
                        pickType, commitFlag, polPIProcessing);
            }
            catch (MocaException noInvFound) {
                // On 10174 in multithreaded mode, the schbat status is reset with commit before
                // rethrowing. In either mode, the exception is rethrown carrying only its code.
                int errCode = noInvFound.getErrorCode();
                if (errCode == WMDErrors.eINT_NO_INVENTORY) {
                    // no inventory found, update schedule batch status with
                    // commit
                    if (_multithreadedMode) {
                        resetScheduleBatchStatus(workingSchBat, true);
                    }
                }
                throw new MocaException(errCode);
            }

            // reset the schedule batch status
            resetScheduleBatchStatus(workingSchBat, false);

            // process pip for the schbat if it runs in parallel
            if (workingSchBat != null && !workingSchBat.isEmpty() &&
                executePipInParallel) {
                // This runs after allocation and the status reset, and only when the parallel-pip
                // policy is on and a schbat exists.
                processPipForScheduleBatch(commitFlag, pickType,
                        pickStatus, workingSchBat);
            }
            // if there are no results
            if (results.getRowCount() == 0) {
                // if there is no pick-n-replen, no pick-n-replen-n-ship and
                // no xdocks
                if (!"PICK-N-REPLEN".equals(pickType) &&
                    !"PICK-N-REPLEN-N-SHIP".equals(pickType) &&
                    !atLeastOneXdkCreated) {
                    // Zero rows are an error (-1403) unless the pick type is PICK-N-REPLEN or
                    // PICK-N-REPLEN-N-SHIP, or cross-dock work was created. Otherwise one row
                    // carrying only schbat is returned, so the caller still gets the batch.
                    _moca.trace(String
                            .format("Error:  No results were returned from " +
                                    "the 'allocate inventory' command, " +
                                    "pcktyp = '%s', and there %s cross " +
                                    "%s created.",
                                    pickType,
                                    (atLeastOneXdkCreated) ? "was at " +
                                                             "least one" : "were no",
                                    (atLeastOneXdkCreated) ? "dock" : "docks"));
                    throw new MocaException(WMDErrors.eDB_NO_ROWS_AFFECTED);
                }
                // make sure the schbat will be returned - if we had NO
                // allocate at all (cross-dock), we want the schbat in the
                // result set
                results.addColumn("schbat", MocaType.STRING);
                results.addRow();
                results.setStringValue("schbat", workingSchBat);
            }

            // clear the schbat value we set earlier before debatching
            clearScheduleBatch();

            // cancel the replens and cross dock for the schbat if there was
            // a part shortage
            // only do this if we have a schbat
            if (workingSchBat != null && !workingSchBat.isEmpty() &&
                partShortageInstalled) {
                // This runs only with part shortage installed and a schbat. It comes after the
                // schbat is cleared from the environment and before debatching.
                cancelReplenAndCrossDockForPartShortage(workingSchBat);
            }

            // Debatching runs on every successful call, using the resolved warehouseId.
            processPicksForDebatching(workingSchBat, warehouseId);

            _moca.trace("Returning " + results.getRowCount() + " rows " +
                        "for \"allocate pick group\" invocation.");
            long endTime = System.nanoTime();


            // Dividing nanoseconds by 100000000 gives tenths of a second, and /10 turns those into
            // seconds with one decimal. Example: 2,345,000,000 ns gives diff 23 and 2.3 seconds;
            // anything below a tenth is dropped.
            long diff = (endTime - startTime) / 100000000;
            timerContext.stop();
            double seconds = ((Long) diff).doubleValue() / 10;
            _moca.trace("                     " +
                    "execAllocatePickGroupForMultithreading took "
                    + seconds + " seconds.");
        }
        else {
            // consolidate by is a required argument
            throw new MissingArgumentException("consby");
        }

        _moca.trace("  Ending Execution:  execAllocatePickGroupForMultithreading");

        return results;
    }

    @Override
    public void onRestart(boolean clean) {
        // Only the maps are cleared; the list keeps its entries.
        if (_allocList != null) {
            // clean the map structure up in case it held stale data
            Iterator<AllocMap> mapIter = _allocList.iterator();
            while (mapIter.hasNext()) {
                mapIter.next().clear();
            }
        }
    }

    /**
     * Builds a bound clause for the select statement based on the attribute
     * name, if the value is present
     * 
     * @param name - attribute name
     * @param value - attribute value
     * @param appendAnd - append and or not
     * @return the built clause
     */
    private static String appendSql(String name,
            String value,
            boolean appendAnd) {
        // local vars
        String sqlClause = "";

        // A blank value produces an empty string, so callers can append the result
        // unconditionally. The placeholder uses the column name, so the caller must bind an
        // argument with that same name.
        if (value != null && !value.isEmpty()) {
            // if we have a bindable value, build
            String subClause = String.format(" %s.%s = @%s ",
                    DEFAULT_TABLE_NAME, name, name);
            // if we have to specify the "and" statement
            String andClause = (appendAnd) ? " and " : "";
            // now add the and
            sqlClause = andClause + subClause;
        }
        return sqlClause;
    }

    /**
     * @param scheduleBatch - schedule batch
     * @return wh_id
     */
    private String getWarehouseIdByScheduleBatch(String scheduleBatch) throws MocaException {
        // local var
        String whId = "";

        // look up the warehouse of the schedule batch
        MocaResults getWhIdRes = _moca.executeSQL(
                "select wh_id " +
                "   from pckbat " +
                "  where schbat = :schbat",
                new MocaArgument("schbat", scheduleBatch));
        // An empty result raises, and the caller reports that as an invalid schbat. When rows
        // exist, the first row's wh_id is used.
        getWhIdRes.next();
        whId = getWhIdRes.getString("wh_id");

        return whId;
    }

    /**
     * @param shipLineId - shipment line id
     * @param warehouseId - warehouse id
     * @return true if its order is planned by wave operations, else false
     */
    private boolean isOrderPlannedByWaveOperations(String shipLineId, String warehouseId) {
        // local var
        boolean isPlannedByWaveOpr = true;

        // The answer is false only when an order with wave_flg 0 is found for the line. No row, or
        // any error, leaves the default of true.
        try {
            _moca.executeSQL(
                    "select distinct 'x' " +
                    "                 from ord, " +
                    "                      shipment_line sl " +
                    "                where ord.ordnum      = sl.ordnum " +
                    "                  and ord.wave_flg    = :wave_flg " +
                    "                  and sl.ship_line_id = :ship_line_id " +
                    "                  and ord.wh_id       = :wh_id",
                    new MocaArgument("ship_line_id", shipLineId),
                    new MocaArgument("wh_id", warehouseId),
                    new MocaArgument("wave_flg", 0));
            isPlannedByWaveOpr = false;
        }
        catch (MocaException waveOprEx) {
            _moca.trace(String.format(
                    "Unable to determine if shipment line '%s' was planned by " +
                    "wave operations, default assumption here is that it was " +
                    "(true).", shipLineId));
        }

        return isPlannedByWaveOpr;
    }

    /**
     * @param warehouseId - warehouse id
     * @return true if pip is enabled, else false
     */
    private boolean isPipEnabled(String warehouseId) {
        // local var
        boolean isEnabled = false;

        // The answer is true when at least one are_uom row in the warehouse has pipflg 1. Any
        // exception reads as false.
        try {
            _moca.executeSQL(
                    "select 'x' " +
                    "               from are_uom " +
                    "          where wh_id  = :wh_id " +
                    "    and pipflg = :pipflg",
                    new MocaArgument("wh_id", warehouseId),
                    new MocaArgument("pipflg", 1));
            isEnabled = true;
        }
        catch (MocaException pipEx) {
            _moca.trace(String.format(
                    "Found no records in are_uom table with pipflg set in " +
                    "Warehouse '%s', defaulting to false.", warehouseId));
        }
        return isEnabled;
    }

    /**
     * @param pickGroup1 - pick group 1
     * @param pickGroup2 - pick group 2
     * @param pickGroup3 - pick group 3
     * @param pickGroup4 - pick group 4
     * @param scheduleBatch - schedule batch
     * @param warehouseId - warehouse id
     * @throws MocaException thrown on problem
     */
    private void registerPickGroup(String pickGroup1,
            String pickGroup2,
            String pickGroup3,
            String pickGroup4,
            String scheduleBatch,
            String warehouseId)
        throws MocaException {
        // Blank pick groups and a blank schbat arrive here as empty strings.
        try {
            _moca.executeCommand(
                    "register pick group allocation " +
                    "   where pckgr1 = @pckgr1 " +
                    "          and pckgr2 = @pckgr2 " +
                    "          and pckgr3 = @pckgr3 " +
                    "          and pckgr4 = @pckgr4 " +
                    "          and schbat = @schbat " +
                    "          and wh_id  = @wh_id",
                    new MocaArgument("pckgr1", pickGroup1),
                    new MocaArgument("pckgr2", pickGroup2),
                    new MocaArgument("pckgr3", pickGroup3),
                    new MocaArgument("pckgr4", pickGroup4),
                    new MocaArgument("schbat", scheduleBatch),
                    new MocaArgument("wh_id", warehouseId));
        }
        catch (MocaException regPckGrpEx) {
            _moca.trace("Error registering pick group allocation");
            throw new MocaException(regPckGrpEx.getErrorCode());
        }
    }

    /**
     * @param carrierCode - carrier code
     * @param onlyApplyUnassignedShipments - only apply unassigned shipments
     * @param serviceLevel - service level
     * @param pickGroup1 - pick group 1
     * @param pickGroup2 - pick group 2
     * @param pickGroup3 - pick group 3
     * @param pickGroup4 - pick group 4
     * @param shipId - shipment id
     * @param shipLineId - shipment line id
     * @param warehouseId - warehouse id
     * @param scheduleBatch - schedule batch
     * @param whereClause - where clause
     * @throws MocaException thrown on problem
     */
    private void updateShipmentCarrierInfo(String carrierCode,
            boolean onlyApplyUnassignedShipments,
            String serviceLevel,
            String pickGroup1,
            String pickGroup2,
            String pickGroup3,
            String pickGroup4,
            String shipId,
            String shipLineId,
            String warehouseId,
            String scheduleBatch,
            String whereClause)
        throws MocaException {
        // local vars
        StringBuilder shipmentsToChangeCmd;
        // The where clause is written with "= @" placeholders. replaceAll turns them into "= :"
        // SQL binds, and the sl alias in the clause matches shipment_line sl in this select. With
        // onlyApplyUnassignedShipments, only shipments missing a carrier or service level are
        // changed.
        String changeShipmentCmd;

        // generate the string to query
        shipmentsToChangeCmd = new StringBuilder(String.format(
                "select distinct sl.ship_id " +
                "     from shipment_line sl " +
                "        left outer join shipment s " +
                "     on s.ship_id = sl.ship_id " +
                " where %s ", whereClause.replaceAll("= @", "= :")));
        // add the onlyApplyUnassignedShipments clause to the mix
        if (onlyApplyUnassignedShipments) {
            shipmentsToChangeCmd.append(
                    "   and (s.carcod is null or s.srvlvl is null)");
        }
        // generate the command the change each shipment with
        changeShipmentCmd = String.format(
                "change shipment %s " +
                "        where ship_id = @ship_id " +
                "    and carcod  = @carcod " +
                "    and srvlvl  = @srvlvl " +
                "    and carflg  = @carflg",
                (this._multithreadedMode) ? "with commit" : "");

        // try to gather shipments
        try {
            MocaResults shipsToChangeRes = _moca.executeSQL(
                    shipmentsToChangeCmd.toString(),
                    new MocaArgument("pckgr1", pickGroup1),
                    new MocaArgument("pckgr2", pickGroup2),
                    new MocaArgument("pckgr3", pickGroup3),
                    new MocaArgument("pckgr4", pickGroup4),
                    new MocaArgument("ship_id", shipId),
                    new MocaArgument("ship_line_id", shipLineId),
                    new MocaArgument("wh_id", warehouseId),
                    new MocaArgument("schbat", scheduleBatch));

            // loop through shipments and fire the commands
            while (shipsToChangeRes.next()) {
                String shipToChange = shipsToChangeRes.getString("ship_id");
                // change the shipment with the carrier information
                try {
                    // In multithreaded mode, each shipment change is committed on its own.
                    _moca.executeCommand(changeShipmentCmd,
                            new MocaArgument("ship_id", shipToChange),
                            new MocaArgument("carcod", carrierCode),
                            new MocaArgument("srvlvl", serviceLevel),
                            new MocaArgument("carflg", 1));
                }
                catch (MocaException changeShipmentEx) {
                    _moca.trace(String.format(
                            "Error changing carrier information on " +
                            "shipment '%s'", shipToChange));
                    throw new MocaException(changeShipmentEx.getErrorCode());
                }
            }
        }
        catch (MocaException shipmentsToChangeEx) {
            // no shipments to change is not an error
            int errCode = shipmentsToChangeEx.getErrorCode();
            // An empty shipment select is not an error. An exception rethrown by a failed change
            // above is caught here too, and it is dropped when its code is one of the same two.
            if (errCode != WMDErrors.eDB_NO_ROWS_AFFECTED && errCode != WMDErrors.eSRV_NO_ROWS_AFFECTED) {
                // we have a problem here...
                throw new MocaException(errCode);
            }
        }
    }

    /**
     * @param relRemainingLinesFlag - release remaining shipment lines flag
     * @param pickGroup1 - pick group 1
     * @param pickGroup2 - pick group 2
     * @param pickGroup3 - pick group 3
     * @param pickGroup4 - pick group 4
     * @param shipId - shipment id
     * @param shipLineId - shipment line id
     * @param warehouseId - warehouse id
     * @param scheduleBatch - schedule batch
     * @param whereClause - where clause
     * @throws MocaException thrown on problem
     */
    private void updateShipmentRelRemLinesFlag(boolean relRemainingLinesFlag,
            String pickGroup1,
            String pickGroup2,
            String pickGroup3,
            String pickGroup4,
            String shipId,
            String shipLineId,
            String warehouseId,
            String scheduleBatch,
            String whereClause)
        throws MocaException {
        // local vars
        String updateShipmentCmd;

        // generate a command from driving this database update
        updateShipmentCmd = String.format(
                "update shipment " +
                "                   set rrlflg = :rrlflg " +
                "         where (ship_id) in " +
                "                   (select distinct ship_id " +
                "                          from shipment_line sl " +
                "                         where %s)",
                whereClause.replaceAll("= @", "= :"));

        // now the update itself
        try {
            // Every shipment that has any matching line gets the flag, not only the matching
            // lines.
            _moca.executeSQL(updateShipmentCmd,
                    new MocaArgument("rrlflg", (relRemainingLinesFlag) ? 1 : 0),
                    new MocaArgument("pckgr1", pickGroup1),
                    new MocaArgument("pckgr2", pickGroup2),
                    new MocaArgument("pckgr3", pickGroup3),
                    new MocaArgument("pckgr4", pickGroup4),
                    new MocaArgument("ship_id", shipId),
                    new MocaArgument("ship_line_id", shipLineId),
                    new MocaArgument("wh_id", warehouseId),
                    new MocaArgument("schbat", scheduleBatch));
        }
        catch (MocaException updateShipmentEx) {
            _moca.trace("Error releasing remaining shipment lines");
            throw new MocaException(updateShipmentEx.getErrorCode());
        }
    }

    /**
     * @param pickGroup1 - pick group 1
     * @param pickGroup2 - pick group 2
     * @param pickGroup3 - pick group 3
     * @param pickGroup4 - pick group 4
     * @param shipId - shipment id
     * @param shipLineId - shipment line id
     * @param warehouseId - warehouse id
     * @param scheduleBatch - schedule batch
     * @param whereClause - where clause
     * @return RESULTS
     * @throws MocaException thrown on problem
     */
    private MocaResults getReplenishmentInfo(String pickGroup1,
            String pickGroup2,
            String pickGroup3,
            String pickGroup4,
            String shipId,
            String shipLineId,
            String warehouseId,
            String scheduleBatch,
            String whereClause)
        throws MocaException {
        // local vars
        MocaResults rplRes = null;
        // The shipment_line join keeps the sl alias that the where clause uses. Replenishment
        // quantities are summed per shipment line.
        String rplCmd;

        // build the replenishment command
        rplCmd = String.format(
                "select r.ship_line_id, " +
                "                        sum(r.pckqty) rpl_pckqty " +
                "          from rplwrk r, " +
                "                              shipment_line sl " +
                "         where %s " +
                "                                 and r.ship_line_id = sl.ship_line_id " +
                " group by r.ship_line_id",
                whereClause.replaceAll("= @", "= :"));

        // try to get the replenishment info
        try {
            rplRes = _moca.executeSQL(rplCmd,
                    new MocaArgument("pckgr1", pickGroup1),
                    new MocaArgument("pckgr2", pickGroup2),
                    new MocaArgument("pckgr3", pickGroup3),
                    new MocaArgument("pckgr4", pickGroup4),
                    new MocaArgument("ship_id", shipId),
                    new MocaArgument("ship_line_id", shipLineId),
                    new MocaArgument("wh_id", warehouseId),
                    new MocaArgument("schbat", scheduleBatch));
        }
        catch (MocaException rplEx) {
            int errCode = rplEx.getErrorCode();
            // no replenishments found is not an error
            if (errCode != WMDErrors.eDB_NO_ROWS_AFFECTED &&
                errCode != WMDErrors.eSRV_NO_ROWS_AFFECTED) {
                _moca.trace("Error getting replenishment information.");
                throw new MocaException(errCode);
            }
        }

        // Null means no replenishments, and the caller checks for null before reading.
        return rplRes;
    }

    /**
     * @param pickGroup1 - pick group 1
     * @param pickGroup2 - pick group 2
     * @param pickGroup3 - pick group 3
     * @param pickGroup4 - pick group 4
     * @param shipId - shipment id
     * @param shipLineId - shipment line id
     * @param warehouseId - warehouse id
     * @param scheduleBatch - schedule batch
     * @param whereClause - where clause
     * @return MocaResults
     * @throws MocaException thrown on problem
     */
    private MocaResults getShipmentLineInfoForAllocation(String pickGroup1,
            String pickGroup2,
            String pickGroup3,
            String pickGroup4,
            String shipId,
            String shipLineId,
            String warehouseId,
            String scheduleBatch,
            String whereClause)
        throws MocaException {
        // local vars
        MocaResults shipLineRes = null;
        // Example: a case detail of 10 x 12 x 8 gives 960. With no case detail row, the nvl yields
        // 0.0.
        String caseVolSql;
        // The format arguments fill, in order: the entdte date format, the case volume expression,
        // the where clause, and the two allowed line statuses. The sort order decides which line
        // becomes the consolidation anchor and which rows count as the same shipment as the row
        // before. Only lines with pckqty above 0, one of the two statuses and an unstaged shipment
        // are returned.
        String shipLineCmd;

        // case volume from the case footprint detail dimensions
        caseVolSql = "pfd2.len " +
                     "* pfd2.hgt " +
                     "* pfd2.wid";

        // now build the command that will return all of our data
        shipLineCmd = String.format("exec sql with lock " +
                "                                           where main_table = \"shipment_line sl\" " +
                "                    and main_pk    = \"sl.ship_line_id  \" " +
                "                and sql_select = \"" +
                "                                          select sl.wh_id, " +
                "                                                sl.client_id, " +
                "                                            sl.ordnum, " +
                "                                               sl.prcpri, " +
                "                                                cast(nvl(sl.pckqty, 0) as float) pckqty, " +
                "                                                 sl.ordlin, " +
                "                                               sl.ordsln, " +
                "                                               sl.ship_line_id, " +
                "                                            sh.carcod, " +
                "                                               sh.srvlvl, " +
                "                                            sh.ship_id, " +
                "                                              sh.doc_num, " +
                "                                                o.stcust, " +
                "                                                o.rtcust, " +
                "                                                o.ordtyp, " +
                "                                               o.slot, " +
                "                                            o.bto_seqnum, " +
                "                                            ol.prtnum, " +
                "                                             ol.prt_client_id, " +
                "                                          rh.rule_nam, " +
                "                                               rh.cplx_flg, " +
                "                                            rh.valid_flg, " +
                "                                         ol.supnum, " +
                "                                               ol.marcod, " +
                "                                          ol.invsts_prg, " +
                "                                               ol.splflg, " +
                "                                             ol.parflg, " +
                "                                            ol.rpqflg, " +
                "                                             ol.stdflg, " +
                "                                            ol.xdkflg, " +
                "                                             to_char(ol.entdte, '%s') entdte, " +
                "                                               ol.frsflg, " +
                "                                             ol.non_alc_flg, " +
                "                                            ol.alc_search_path, " +
                "                                       nvl(ol.min_shelf_hrs, -1) min_shelf_hrs, " +
                "                                                nvl(ol.untcas, 0) alccas, " +
                "                                                  nvl(ol.untpak, 0) alcpak, " +
                "                                              nvl(ol.untpal, 0) alcpal, " +
                "                                             ol.ftpcod alcftp, " +
                "                                        ol.asset_typ, " +
                "                                                pf.ftpcod, " +
                "                                               nvl(pfd1.untqty, 0) untpal, " +
                "                                                  nvl(pfd2.untqty, 0) untcas, " +
                "                                                   sh.stop_id, " +
                "                                            ol.distro_id, " +
                "                                                 nvl((%s), 0.0) casvol \" " +
                "                      and sql_from_where = \"" +
                "                                         from ord o " +
                "                                                join ord_line ol " +
                "                                            on (o.wh_id          = ol.wh_id " +
                "                                             and  o.ordnum         = ol.ordnum " +
                "                                   and  o.client_id      = ol.client_id) " +
                "                                                   join shipment_line sl " +
                "                                           on (ol.wh_id         = sl.wh_id " +
                "                                             and  ol.ordnum        = sl.ordnum " +
                "                                             and  ol.client_id     = sl.client_id " +
                "                                 and  ol.ordlin        = sl.ordlin " +
                "                                               and  ol.ordsln        = sl.ordsln) " +
                "                                      join shipment sh " +
                "                                            on (sl.ship_id = sh.ship_id) " +
                "                                            left outer join alloc_rule_hdr rh " +
                "                                           on (rh.rule_nam      = ol.rule_nam " +
                "                                                  and  rh.wh_id         = ol.wh_id) " +
                "                                        join prtmst_view p " +
                "                                          on (ol.prtnum        = p.prtnum " +
                "                                             and  ol.prt_client_id = p.prt_client_id " +
                "                                  and  ol.wh_id         = p.wh_id) " +
                "                                                         join prtftp pf " +
                "                                              on (p.prtnum         = pf.prtnum " +
                "                                             and  p.prt_client_id  = pf.prt_client_id " +
                "                                             and  p.wh_id          = pf.wh_id " +
                "                                               and  pf.defftp_flg    = 1) " +
                "                               left outer join prtftp_dtl pfd1 " +
                "                             on (pf.prtnum        = pfd1.prtnum " +
                "                              and  pf.prt_client_id = pfd1.prt_client_id " +
                "                              and  pf.wh_id         = pfd1.wh_id " +
                "                                and  pf.ftpcod        = pfd1.ftpcod " +
                "                                  and  pfd1.pal_flg     = 1) " +
                "                                    left outer join prtftp_dtl pfd2 " +
                "                                on (pf.prtnum        = pfd2.prtnum " +
                "                               and  pf.prt_client_id = pfd2.prt_client_id " +
                "                                 and  pf.wh_id         = pfd2.wh_id " +
                "                               and  pf.ftpcod        = pfd2.ftpcod " +
                "                                and  pfd2.cas_flg     = 1) " +
                "                              where %s " +
                "                                                    and nvl(sl.pckqty,0) > 0 " +
                "                             and sl.linsts in ('%s', '%s') " +
                "                             and sh.stgdte is null \" " +
                "                          and sql_remainder  = \"" +
                "                                        order by o.wh_id, " +
                "                                                  sl.prcpri, " +
                "                                                 o.stcust, " +
                "                              ol.distro_id, " +
                "                                                 sh.carcod, " +
                "                                                sh.srvlvl, " +
                "                                               sl.ship_id, " +
                "                                               sl.client_id, " +
                "                                                sl.ordnum, " +
                "                             sl.ordlin, " +
                "                                                ol.prtnum, " +
                "                                           ol.prt_client_id, " +
                "                                                  ol.wh_id \" ",
                DEFAULT_DATE_FORMAT, caseVolSql, whereClause.replace("\"", "\"\""),
                "P",
                "I");

        // run it as an inline command
        try {
            shipLineRes = _moca.executeInline(shipLineCmd,
                    new MocaArgument("pckgr1", pickGroup1),
                    new MocaArgument("pckgr2", pickGroup2),
                    new MocaArgument("pckgr3", pickGroup3),
                    new MocaArgument("pckgr4", pickGroup4),
                    new MocaArgument("ship_id", shipId),
                    new MocaArgument("ship_line_id", shipLineId),
                    new MocaArgument("wh_id", warehouseId),
                    new MocaArgument("schbat", scheduleBatch));
        }
        catch (MocaException shipLineEx) {
            // An empty result is reported as 11383 rather than as the generic no-row codes.
            int exCode = shipLineEx.getErrorCode();
            // no shipment lines found is reported with its own error code
            if (exCode == WMDErrors.eDB_NO_ROWS_AFFECTED ||
                exCode == WMDErrors.eSRV_NO_ROWS_AFFECTED) {
                exCode = WMDErrors.eINT_NO_ALLOCATABLE_LINE;
            }
            _moca.trace("Error acquiring main shipment line information for " +
                        "consolidation and allocation.");
            throw new MocaException(exCode);
        }
        return shipLineRes;
    }

    /**
     * @param ruleName - rule name
     * @param warehouseId - warehouse id
     * @return RESULTS
     * @throws MocaException thrown on problem
     */
    private MocaResults getSimpleRuleDetails(String ruleName, String warehouseId)
        throws MocaException {
        // local var
        MocaResults ruleRes = null;

        try {
            ruleRes = _moca.executeSQL(
                    "select field_name, " +
                    "                   value " +
                    "         from alloc_rule_dtl " +
                    "       where rule_nam    = :rule_nam " +
                    "   and wh_id       = :wh_id " +
                    "   and field_name is not null " +
                    "  order by seqnum ASC",
                    new MocaArgument("rule_nam", ruleName),
                    new MocaArgument("wh_id", warehouseId));
        }
        catch (MocaException ruleEx) {
            _moca.trace("Error acquiring simple rule details");
            throw new MocaException(ruleEx.getErrorCode());
        }
        return ruleRes;
    }

    /**
     * @param ruleName - rule name
     * @param warehouseId - warehouse id
     * @return MocaResults
     */
    private MocaResults getComplexRuleDetails(String ruleName, String warehouseId) {
        // local var
        MocaResults cplxDtlRuleRes = null;

        // Returns null on any failure, including no rows.
        try {
            cplxDtlRuleRes = _moca.executeSQL(
                    "select * " +
                    "                     from alloc_rule_dtl " +
                    "       where rule_nam = :rule_nam " +
                    "   and wh_id    = :wh_id " +
                    "    order by seqnum ASC",
                    new MocaArgument("rule_nam", ruleName),
                    new MocaArgument("wh_id", warehouseId));
        }
        catch (MocaException cplxDtlRuleEx) {
            _moca.trace(String.format(
                    "Found no complex rule details for rule '%s' in " +
                    "Warehouse '%s'", ruleName, warehouseId));
        }
        return cplxDtlRuleRes;
    }

    /**
     * @param clientId - client id
     * @param partNumber - part number
     * @param routeToCustomer - route to customer
     * @param shipToCustomer - ship to customer
     * @param warehouseId - warehouse id
     * @return freshness date
     * @throws MocaException thrown on problem
     */
    private String getCustomerFreshnessDate(String clientId,
            String partNumber,
            String routeToCustomer,
            String shipToCustomer,
            String warehouseId)
        throws MocaException {
        // local var
        MocaResults frshRes;
        String frshDte = "";

        try {
            // Only the first row's frsdte is used. A blank value yields "".
            frshRes = _moca.executeCommand(
                    "get customer freshness date " +
                    "         where client_id = @client_id " +
                    "      and prtnum    = @prtnum " +
                    "      and rtcust    = @rtcust " +
                    "      and stcust    = @stcust " +
                    "      and wh_id     = @wh_id",
                    new MocaArgument("client_id", clientId),
                    new MocaArgument("prtnum", partNumber),
                    new MocaArgument("rtcust", routeToCustomer),
                    new MocaArgument("stcust", shipToCustomer),
                    new MocaArgument("wh_id", warehouseId));

            // we should only get one row from this command
            frshRes.next();
            // get the date
            String value = frshRes.getString("frsdte");
            // make sure it's not blank
            if (value != null && !value.isEmpty()) {
                frshDte = value;
            }

        }
        catch (MocaException frshEx) {
            _moca.trace("Error acquiring customer freshness date");
            throw new MocaException(frshEx.getErrorCode());
        }
        return frshDte;
    }

    /**
     * @param shipId - shipment id
     * @return destination info
     */
    private MocaResults getDestinationInformationForCrossDock(String shipId) {
        // local var
        MocaResults dstInfoRes = null;

        // Returns null on any failure, including no rows. Only rows for lines with xdkflg 1 are
        // joined.
        try {
            dstInfoRes = _moca.executeSQL(
                    "select sdl.wh_id, " +
                    "                         sdl.dstare, " +
                    "                        sdl.dstloc " +
                    "                   from shipment_line sl, " +
                    "                 ord_line ol, " +
                    "                       shp_dst_loc sdl " +
                    "              where sdl.ship_id  = :ship_id " +
                    "        and ol.xdkflg    = :xdkflg " +
                    "         and sdl.ship_id  = sl.ship_id " +
                    "      and sdl.wh_id    = sl.wh_id " +
                    "        and sl.client_id = ol.client_id " +
                    "    and sl.ordnum    = ol.ordnum " +
                    "       and sl.ordlin    = ol.ordlin " +
                    "       and sl.ordsln    = ol.ordsln " +
                    "       and sl.wh_id     = ol.wh_id",
                    new MocaArgument("ship_id", shipId),
                    new MocaArgument("xdkflg", 1));
        }
        catch (MocaException dstInfoEx) {
            _moca.trace(String.format(
                    "Unable to acquire destination information for cross " +
                    "docks on shipment '%s'", shipId));
        }
        return dstInfoRes;
    }

    /**
     * @param distroId - distro id
     * @return results
     */
    private MocaResults getEmptyStagingLaneForStore(String distroId) {
        // local var
        MocaResults stgLanRes = null;

        // Locations with no locmst row still qualify, because nvl gives them the bound locsts.
        // Returns null on any failure, including no rows.
        try {
            stgLanRes = _moca.executeSQL(
                    "select dst_loc.dstare, " +
                    "                                      dst_loc.dstloc " +
                    "                                  from distro " +
                    "                                          left outer join cst_wh_dst_loc dst_loc " +
                    "                                  on dst_loc.cstnum              = distro.stcust " +
                    " and dst_loc.wh_id               = distro.wh_id " +
                    "   and dst_loc.client_id           = distro.client_id " +
                    "   left outer join locmst " +
                    "                                 on dst_loc.dstloc              = locmst.stoloc " +
                    " and dst_loc.wh_id               = locmst.wh_id " +
                    "     where nvl(locmst.locsts, :locsts) = :locsts " +
                    "            and distro.distro_id            = :distro_id " +
                    "       order by dst_loc.srtseq",
                    new MocaArgument("locsts", "E"),
                    new MocaArgument("distro_id", distroId));
        }
        catch (MocaException stgLanEx) {
            _moca.trace(String.format(
                    "Unable to acquire empty staging lane for store with " +
                    "distro '%s'", distroId));
        }
        return stgLanRes;
    }

    /**
     * @param shipId - shipment id
     * @param warehouseId - warehouse id
     * @return results
     */
    private MocaResults getDestinationInformationFromShipment(String shipId,
            String warehouseId) {
        // local var
        MocaResults dstInfoRes = null;

        try {
            dstInfoRes = _moca.executeSQL(
                    "select dstare, " +
                    "                   dstloc " +
                    "               from shp_dst_loc " +
                    "        where ship_id = :ship_id " +
                    "    and wh_id   = :wh_id",
                    new MocaArgument("ship_id", shipId),
                    new MocaArgument("wh_id", warehouseId));
        }
        catch (MocaException dstInfoEx) {
            _moca.trace(String.format(
                    "Could not acquire destination information from " +
                    "shipment '%s' in Warehouse '%s'", shipId, warehouseId));
        }
        return dstInfoRes;
    }

    /**
     * @param destinationLocation - destination location
     * @param warehouseId - warehouse id
     * @return destination area
     */
    private String getDestinationAreaByLocation(String destinationLocation,
            String warehouseId) {
        // local var
        String destinationArea = "";

        // A failure or an empty result gives "".
        try {
            MocaResults dstAreRes = _moca.executeSQL(
                    "select arecod " +
                    "            from locmst " +
                    "           where stoloc = :stoloc " +
                    "   and wh_id  = :wh_id",
                    new MocaArgument("stoloc", destinationLocation),
                    new MocaArgument("wh_id", warehouseId));
            dstAreRes.next();
            destinationArea = dstAreRes.getString("arecod");
        }
        catch (MocaException dstAreEx) {
            _moca.trace(String.format(
                    "Unable to acquire destination area by location '%s' in " +
                    "Warehouse '%s'", destinationLocation, warehouseId));
        }
        return destinationArea;
    }

    /**
     * @param shipId - shipment id
     * @param destinationArea - destination area
     * @param destinationLocation - destination location
     * @param warehouseId - warehouse id
     * @throws MocaException thrown on problem
     */
    private void setShipmentDestinationLocation(String shipId,
            String destinationArea,
            String destinationLocation,
            String warehouseId)
        throws MocaException {
        // local vars
        MocaResults destLocRes;
        String createDestLocCmd;
        String destLocCmd;
        String updateDestLocCmd;
        // get the user id
        String userId = _moca.getSystemVariable("USR_ID");
        // A missing USR_ID is stored as an empty mod_usr_id.
        if (userId == null || userId.isEmpty()) {
            // not required but best to be set
            userId = "";
        }

        try {
            destLocCmd = "select dstloc " +
                         "             from shp_dst_loc " +
                         "            where ship_id = :ship_id";
            destLocRes = _moca.executeSQL(destLocCmd, new MocaArgument(
                    "ship_id", shipId));
            // The update is keyed by ship_id alone, so it rewrites every shp_dst_loc row of the
            // shipment. Rows that already hold the new dstloc trigger no update.
            updateDestLocCmd = "update shp_dst_loc " +
                               "                set dstloc     = :dstloc, " +
                               "     moddte     = sysdate, " +
                               "     mod_usr_id = :mod_usr_id " +
                               " where ship_id    = :ship_id";
            // loop through the results
            while (destLocRes.next()) {
                // get the destination location from the row
                String dstloc = destLocRes.getString("dstloc");
                // update the row if the destination location is null/empty
                // or differs from the new one
                if (dstloc == null || dstloc.isEmpty()) {
                    _moca.executeSQL(updateDestLocCmd,
                            new MocaArgument("dstloc", destinationLocation),
                            new MocaArgument("mod_usr_id", userId),
                            new MocaArgument("ship_id", shipId));
                }
                else if (!dstloc.equals(destinationLocation)) {
                    _moca.executeSQL(updateDestLocCmd,
                            new MocaArgument("dstloc", destinationLocation),
                            new MocaArgument("mod_usr_id", userId),
                            new MocaArgument("ship_id", shipId));
                }
            }
        }
        catch (MocaException destLocEx) {
            int errCode = destLocEx.getErrorCode();
            // if no row was returned, that means there is no current active
            // destination location for this shipment so 'create'
            if (errCode == WMDErrors.eDB_NO_ROWS_AFFECTED ||
                errCode == WMDErrors.eSRV_NO_ROWS_AFFECTED) {
                // Created with ign_inp_sts 1. A failed create is rethrown.
                createDestLocCmd = "create shipment destination location " +
                                   " where ship_id     = @ship_id " +
                                   "           and dstare      = @dstare " +
                                   "           and dstloc      = @dstloc " +
                                   "           and wh_id       = @wh_id " +
                                   "           and ign_inp_sts = @ign_inp_sts";
                try {
                    _moca.executeCommand(createDestLocCmd,
                            new MocaArgument("ship_id", shipId),
                            new MocaArgument("dstare", destinationArea),
                            new MocaArgument("dstloc", destinationLocation),
                            new MocaArgument("wh_id", warehouseId),
                            new MocaArgument("ign_inp_sts", 1));
                }
                catch (MocaException createDestLocEx) {
                    _moca.trace(String
                            .format("Error creating shipment destination " +
                                    "location for shipment '%s'", shipId));
                    throw new MocaException(createDestLocEx.getErrorCode());
                }
            }
            else {
                // we have a real problem here
                _moca.trace(String.format(
                        "Error acquiring dstloc values from shp_dst_loc " +
                        "table for shipment '%s'", shipId));
                throw new MocaException(errCode);
            }
        }
    }

    /**
     * @param destLoc - destination location
     * @param shipId - shipment id
     * @param warehouseId - warehouse id
     * @throws MocaException thrown on problem
     */
    private void allocateResourceLocation(String destLoc,
            String shipId,
            String warehouseId)
        throws MocaException {
        try {
            _moca.executeCommand(
                    "allocate resource location " +
                    "   where stoloc  = @stoloc " +
                    "     and wh_id   = @wh_id " +
                    "     and ship_id = @ship_id",
                    new MocaArgument("stoloc", destLoc),
                    new MocaArgument("wh_id", warehouseId),
                    new MocaArgument("ship_id", shipId));
        }
        catch (MocaException allocEx) {
            _moca.trace("Error allocating resource location.");
            throw new MocaException(allocEx.getErrorCode(), allocEx.getMessage(), allocEx);
        }
    }

    /**
     * @param carcod - carrier code
     * @param clientId - client id
     * @param marcod - married code
     * @param ordlin - order line
     * @param ordnum - order number
     * @param ordsln - order sub line
     * @param ordtyp - order type
     * @param shipId - shipment id
     * @param shipLineId - shipment line id
     * @param srvlvl - service level
     * @param warehouseId - warehouse id
     * @return order destination
     * @throws MocaException thrown on problem
     */
    private MocaResults getOrderDestination(String carcod,
            String clientId,
            String marcod,
            String ordlin,
            String ordnum,
            String ordsln,
            String ordtyp,
            String shipId,
            String shipLineId,
            String srvlvl,
            String warehouseId)
        throws MocaException {
        // local var
        MocaResults ordDestRes = null;

        try {
            ordDestRes = _moca.executeCommand(
                    "get order destination " +
                    "                     where ship_id      = @ship_id " +
                    "           and ship_line_id = @ship_line_id " +
                    "      and client_id    = @client_id " +
                    "         and ordnum       = @ordnum " +
                    "            and ordlin       = @ordlin " +
                    "            and ordsln       = @ordsln " +
                    "            and carcod       = @carcod " +
                    "            and srvlvl       = @srvlvl " +
                    "            and marcod       = @marcod " +
                    "            and ordtyp       = @ordtyp " +
                    "            and wh_id        = @wh_id",
                    new MocaArgument("ship_id", shipId),
                    new MocaArgument("ship_line_id", shipLineId),
                    new MocaArgument("client_id", clientId),
                    new MocaArgument("ordnum", ordnum),
                    new MocaArgument("ordlin", ordlin),
                    new MocaArgument("ordsln", ordsln),
                    new MocaArgument("carcod", carcod),
                    new MocaArgument("srvlvl", srvlvl),
                    new MocaArgument("marcod", marcod),
                    new MocaArgument("ordtyp", ordtyp),
                    new MocaArgument("wh_id", warehouseId));
        }
        catch (MocaException ordDestEx) {
            _moca.trace("Error getting order destination.");
            throw new MocaException(ordDestEx.getErrorCode());
        }
        return ordDestRes;
    }

    /**
     * @param numCod - number code
     * @param dieIfError - die on error
     * @return nxtNum
     * @throws MocaException thrown on problem
     */
    private String generateNextNumber(String numCod, boolean dieIfError)
        throws MocaException {
        // local vars
        MocaResults nxtNumRes;
        String nxtNum = "";

        try {
            nxtNumRes = _moca.executeCommand("generate next number " +
                    "       where numcod = @numcod",
                    new MocaArgument("numcod", numCod));

            // Only the first row is used. With dieIfError false, a failure returns "". Every
            // caller in this class passes true.
            nxtNumRes.next();
            nxtNum = nxtNumRes.getString("nxtnum");
        }
        catch (MocaException nxtNumEx) {
            // did the caller ask us to die?
            if (dieIfError) {
                throw new MocaException(nxtNumEx.getErrorCode());
            }
            _moca.trace(String.format(
                    "Could not generate next number for numcod = '%s'", numCod));
        }
        return nxtNum;
    }

    /**
     * @param scheduleBatch - schedule batch
     * @param warehouseId - warehouse id
     * @return inProcess
     */
    private boolean isBatchInProcess(String scheduleBatch, String warehouseId) {
        // local var
        boolean inProcess = false;

        // True only for a pckbat row with batsts AINP in the given warehouse. No row and errors
        // both read as false.
        try {
            // search running batches for a matching entry
            _moca.executeSQL(
                    "select 'x' " +
                    "               from pckbat " +
                    "           where schbat = :schbat " +
                    "   and batsts = :batsts " +
                    "   and wh_id  = :wh_id",
                    new MocaArgument("schbat", scheduleBatch),
                    new MocaArgument("batsts", "AINP"),
                    new MocaArgument("wh_id", warehouseId));
            // if we got this far, we are in process
            inProcess = true;
        }
        catch (MocaException inProcEx) {
            _moca.trace(String.format(
                    "Unable to determine if schbat '%s' for Warehouse '%s' is " +
                    "in process or not, assuming not (false).", scheduleBatch, warehouseId));
        }
        return inProcess;
    }

    /**
     * @return scheduleBatch
     */
    private String getScheduleBatch() {
        // local vars
        MocaResults schBatRes;
        String scheduleBatch = "";

        try {
            // Any failure gives "", and the caller then generates a new number.
            schBatRes = _moca.executeCommand("get schedule batch");
            schBatRes.next();
            scheduleBatch = schBatRes.getString("schbat");
        }
        catch (MocaException getSchBatEx) {
            // swallow the exception and return an empty batch
            _moca.trace("Problem getting the schedule batch");
        }
        return scheduleBatch;
    }

    /**
     * @param scheduleBatch - schedule batch
     * @return results, or null if the batch could not be read
     */
    private MocaResults getBatchInformation(String scheduleBatch) {
        // local var
        MocaResults batchInfoRes = null;

        // Null when the select fails, which includes no pckbat row. The caller creates the batch
        // in that case.
        try {
            // grab the batch information
            batchInfoRes = _moca.executeSQL(
                    "select cmpdte, " +
                    "                batsts " +
                    "           from pckbat " +
                    "       where schbat = :schbat",
                    new MocaArgument("schbat", scheduleBatch));
        }
        catch (MocaException batchInfoEx) {
            _moca.trace(String.format(
                    "Unable to get batch information for schbat '%s'", scheduleBatch));
        }
        return batchInfoRes;
    }

    /**
     * @param areaCode - area code
     * @param batchCode - batch code
     * @param lblSeqStrategy - label sequence strategy
     * @param priorityCode - priority code
     * @param resType - resource type
     * @param resVal - resource value
     * @param scheduleBatch - schedule batch
     * @param warehouseId - warehouse id
     * @throws MocaException thrown on problem
     */
    private void createPickBatch(String areaCode,
            String batchCode,
            String lblSeqStrategy,
            String priorityCode,
            String resType,
            String resVal,
            String scheduleBatch,
            String warehouseId)
        throws MocaException {
        // local vars
        String priorityCodeClause = "";
        String batchCodeClause = "";
        String multiValueClause = "";
        String createPickBatchCmd;

        // if we have a priority code, we will need to insert it
        if (priorityCode != null && !priorityCode.isEmpty()) {
            priorityCodeClause = "  and pricod       = @pricod       ";
        }
        // generate the batch code clause
        if (batchCode != null && !batchCode.isEmpty()) {
            batchCodeClause = "  and batcod       = @batcod       ";
        }
        // generate the multi-value alloc ref clause
        if (areaCode != null && !areaCode.isEmpty() && resType != null &&
            !resType.isEmpty() && resVal != null && !resVal.isEmpty()) {
            multiValueClause = "  and arecod       = @arecod " +
                               "  and restyp       = @restyp " +
                               "  and resval       = @resval ";
        }
        // generate the create command
        createPickBatchCmd = String.format(
                "create pick batch " +
                "   where schbat       = @schbat " +
                "  and batsts       = @batsts " +
                "  and wave_prc_flg = @wave_prc_flg " +
                "  and lblseq       = @lblseq " +
                "  and wh_id        = @wh_id " +
                " %s " +
                " %s " +
                " %s", priorityCodeClause, multiValueClause, batchCodeClause);

        // try to run the command
        try {
            // A new batch starts with batsts AINP and wave_prc_flg 0, and lblseq defaults to "".
            _moca.executeCommand(createPickBatchCmd,
                    new MocaArgument("schbat", scheduleBatch),
                    new MocaArgument("batsts", "AINP"),
                    new MocaArgument("wave_prc_flg", 0),
                    new MocaArgument("lblseq", (lblSeqStrategy != null &&
                                                !lblSeqStrategy.isEmpty()) ? lblSeqStrategy : ""),
                    new MocaArgument("wh_id", warehouseId),
                    new MocaArgument("pricod", priorityCode),
                    new MocaArgument("batcod", batchCode),
                    new MocaArgument("arecod", areaCode),
                    new MocaArgument("restyp", resType),
                    new MocaArgument("resval", resVal));
        }
        catch (MocaException createPckBatEx) {
            int errCode = createPckBatEx.getErrorCode();
            // fail out if there is an error other than two allocations
            // creating the same schbat value, or if the schbat is missing

            // was there a problem?
            boolean otherPrblm = (errCode != 0 && errCode != WMDErrors.eDB_UNIQUE_CONS_VIO);
            // is there a unique constraint violation?
            boolean uniquePrblm = (errCode == WMDErrors.eDB_UNIQUE_CONS_VIO);
            // is the schedule batch empty?
            boolean emptySchbat = (scheduleBatch == null || scheduleBatch
                    .isEmpty());

            // if we had an error and it wasn't what we expected, throw it
            if (otherPrblm || (uniquePrblm && emptySchbat)) {
                _moca.trace(String.format(
                        "Error creating pick batch, schbat = '%s'",
                        scheduleBatch));
                throw new MocaException(errCode);
            }
        }
    }

    /**
     * @param scheduleBatch - schedule batch
     * @param priorityCode - priority code
     * @throws MocaException thrown on problem
     */
    private void updatePickBatch(String scheduleBatch, String priorityCode) throws MocaException {
        // Single-thread mode updates pckbat directly, clearing cmpdte and setting AINP.
        // Multithreaded mode uses a command instead, passing pricod only when present through
        // @+pricod.
        if (!_multithreadedMode) {
            // local vars
            String priorityCodeClause = "";
            String updateCmd;

            // if we have a priority code, we will need to insert it
            if (priorityCode != null && !priorityCode.isEmpty()) {
                priorityCodeClause = " pricod = :pricod, ";
            }

            // update the pickbat table
            updateCmd = String
                    .format("update pckbat " +
                            "                        set cmpdte     = '', " +
                            "                  mod_usr_id = nvl('%s', ''),  " +
                            "      moddte     = sysdate," +
                            " %s" +
                            "                  batsts     = :batsts " +
                            "        where schbat     = :schbat",
                            _moca.getSystemVariable("USR_ID"),
                            priorityCodeClause);

            _moca.executeSQL(updateCmd,
                    new MocaArgument("schbat", scheduleBatch),
                    new MocaArgument("batsts", "AINP"),
                    new MocaArgument("pricod", priorityCode));
        }
        else {
            Map<String, Object> argMap = new HashMap<String, Object>();
            argMap.put("schbat", scheduleBatch);
            if (priorityCode != null && !priorityCode.isEmpty()) {
                argMap.put("pricod", priorityCode);
            }
            _moca.executeCommand(
                    "set batch allocation in progress " +
                    "    where schbat = @schbat " +
                    "            and @+pricod", argMap);
        }
    }

    /**
     * @param scheduleBatch - schedule batch
     */
    private void setScheduleBatch(String scheduleBatch) {
        // set the schedule batch in the environment
        try {
            _moca.executeCommand("set schedule batch " +
                    "           where schbat = @schbat",
                    new MocaArgument("schbat", scheduleBatch));
        }
        catch (MocaException setSchBatEx) {
            _moca.trace(String.format(
                    "Problem setting schbat '%s'", scheduleBatch));
        }
    }

    /**
     * @param partClientId - part client id
     * @param partNumber - part number
     * @param warehouseId - warehouse id
     * @return RESULTS
     * @throws MocaException thrown on problem
     */
    private MocaResults calculateAvailableQuantityForPart(String partClientId,
            String partNumber,
            String warehouseId)
        throws MocaException {
        // local var
        MocaResults availQtyRes = null;

        try {
            availQtyRes = _moca.executeCommand(
                    "calculate available quantity for part " +
                    "       where prtnum        = @prtnum " +
                    "     and prt_client_id = @prt_client_id " +
                    "      and wh_id         = @wh_id",
                    new MocaArgument("prtnum", partNumber),
                    new MocaArgument("prt_client_id", partClientId),
                    new MocaArgument("wh_id", warehouseId));
        }
        catch (MocaException availQtyEx) {
            _moca.trace(String.format(
                    "Error calculating available quantity for prtnum = '%s', " +
                    "prt_client_id = '%s', wh_id = '%s'", partNumber, partClientId, warehouseId));
            throw new MocaException(availQtyEx.getErrorCode());
        }

        return availQtyRes;
    }

    /**
     * @param availableQuantity - available quantity
     * @param clientId - client id
     * @param orderLine - order line
     * @param orderNumber - order number
     * @param orderSubLine - order sub line
     * @param orderType - order type
     * @param partClientId - part client id
     * @param partNumber - part number
     * @param shipId - shipment id
     * @param shipLineId - shipment line id
     * @param totalQuantity - total quantity
     * @param warehouseId - warehouse id
     * @throws MocaException thrown on problem
     */
    private void logPartShortageEvent(int availableQuantity,
            String clientId,
            String orderLine,
            String orderNumber,
            String orderSubLine,
            String orderType,
            String partClientId,
            String partNumber,
            String shipId,
            String shipLineId,
            int totalQuantity,
            String warehouseId)
        throws MocaException {
        try {
            _moca.executeCommand(
                    "log part shortage event " +
                    "                   where prtnum        = @prtnum " +
                    "            and prt_client_id = @prt_client_id " +
                    "     and client_id     = @client_id " +
                    "        and ship_id       = @ship_id " +
                    "           and ship_line_id  = @ship_line_id " +
                    "      and ordnum        = @ordnum " +
                    "            and ordtyp        = @ordtyp " +
                    "            and ordlin        = @ordlin " +
                    "            and ordsln        = @ordsln " +
                    "            and ordqty        = @ordqty " +
                    "            and avalqty       = @avalqty " +
                    "            and wh_id         = @wh_id",
                    new MocaArgument("prtnum", partNumber),
                    new MocaArgument("prt_client_id", partClientId),
                    new MocaArgument("client_id", clientId),
                    new MocaArgument("ship_id", shipId),
                    new MocaArgument("ship_line_id", shipLineId),
                    new MocaArgument("ordnum", orderNumber),
                    new MocaArgument("ordtyp", orderType),
                    new MocaArgument("ordlin", orderLine),
                    new MocaArgument("ordsln", orderSubLine),
                    new MocaArgument("ordqty", totalQuantity),
                    new MocaArgument("avalqty", availableQuantity),
                    new MocaArgument("wh_id", warehouseId));
        }
        catch (MocaException logEx) {
            _moca.trace(String.format(
                    "Error logging part shortage event for part:  prtnum = " +
                    "'%s', prt_client_id = '%s', wh_id = '%s'", partNumber, partClientId, warehouseId));
            throw new MocaException(logEx.getErrorCode());
        }
    }

    /**
     * @param shipLineId - shipment line id
     * @return results
     */
    private MocaResults getPickQtyFromCrossDock(String shipLineId) {
        // local var
        MocaResults pckQtyRes = null;

        try {
            pckQtyRes = _moca.executeSQL(
                    "select pckqty " +
                    "                       from xdkwrk " +
                    "                      where ship_line_id = :ship_line_id",
                    new MocaArgument("ship_line_id", shipLineId));
        }
        catch (MocaException pckQtyEx) {
            _moca.trace(String
                    .format("Unable to get pick quantity from xdkwrk table " +
                            "for shipment line '%s'", shipLineId));
        }
        return pckQtyRes;
    }

    /**
     * @param pickQuantity - pick quantity
     * @param shipLineId - shipment line id
     * @return results
     */
    private MocaResults updatePickQtyOnCrossDock(int pickQuantity,
            String shipLineId) {
        // local var
        MocaResults updateRes = null;

        try {
            updateRes = _moca.executeSQL("update xdkwrk " +
                    "                        set pckqty       = pckqty "
                    + "+ :pckqty " +
                    "       where ship_line_id = :ship_line_id",
                    new MocaArgument("pckqty", pickQuantity),
                    new MocaArgument("ship_line_id", shipLineId));
        }
        catch (MocaException updateEx) {
            _moca.trace(String
                    .format("Unable to update pick quantity to %d on xdkwrk " +
                            "table for shipment line '%s'",
                            pickQuantity,
                            shipLineId));
        }
        return updateRes;
    }

    /**
     * @param allocatedCases - allocated cases
     * @param allocatedInnerPacks - allocated inner packs
     * @param allocatedPallets - allocated pallets
     * @param clientId - client id
     * @param crossDockRef - cross dock reference
     * @param destinationArea - destination area
     * @param destinationLocation - destination location
     * @param enteredDate - entered date
     * @param inventoryStatusProgression - inventory status progression
     * @param minimumShelfHours - minimum shelf hours
     * @param orderLine - order line
     * @param orderNumber - order number
     * @param orderSubLine - order sub line
     * @param partClientId - part client id
     * @param partNumber - part number
     * @param pickQuantity - pick quantity
     * @param roundPickQtyFlag - round pick quantity flag
     * @param ruleName - rule nam
     * @param scheduleBatch - schedule batch
     * @param shipToCustomer - ship to customer
     * @param shipId - shipment id
     * @param shipLineId - shipment line id
     * @param splitFlag - split flag
     * @param supplierNumber - supplier number
     * @param warehouseId - warehouse id
     * @throws MocaException thrown on problem
     */
    private void createCrossDockWork(int allocatedCases,
            int allocatedInnerPacks,
            int allocatedPallets,
            String clientId,
            String crossDockRef,
            String destinationArea,
            String destinationLocation,
            String enteredDate,
            String inventoryStatusProgression,
            int minimumShelfHours,
            String orderLine,
            String orderNumber,
            String orderSubLine,
            String partClientId,
            String partNumber,
            int pickQuantity,
            boolean roundPickQtyFlag,
            String ruleName,
            String scheduleBatch,
            String shipToCustomer,
            String shipId,
            String shipLineId,
            boolean splitFlag,
            String supplierNumber,
            String warehouseId)
        throws MocaException {
        // local var
        String insertCmd;

        // generate the insert statement
        insertCmd = String.format(
                "insert into xdkwrk " +
                "                                                 (xdkref, xdktyp, wh_id, dstare, prtnum, adddte, " +
                "             prt_client_id, invsts_prg, pckqty, xdkqty, alcqty, " +
                "          rule_nam, untcas, untpak, untpal, ship_id, " +
                "                  ship_line_id, client_id, ordnum, ordlin, ordsln, " +
                "            dstloc, schbat, stcust, rpqflg, splflg, supnum, " +
                "             min_shelf_hrs) " +
                "                          values " +
                "                                                             (:xdkref, :xdktyp, :wh_id, :dstare, :prtnum, " +
                "                 to_date(:adddte, '%s'), :prt_client_id, :invsts_prg, " +
                "        :pckqty, :xdkqty, :alcqty, :rule_nam, :untcas, " +
                "              :untpak, :untpal, :ship_id, :ship_line_id, " +
                "                  :client_id, :ordnum, :ordlin, :ordsln, :dstloc, " +
                "             :schbat, :stcust, :rpqflg, :splflg, :supnum, " +
                "                :min_shelf_hrs)",
                DEFAULT_DATE_FORMAT);

        try {
            _moca.executeSQL(insertCmd,
                    new MocaArgument("xdkref", crossDockRef),
                    new MocaArgument("xdktyp", "S"),
                    new MocaArgument("wh_id", warehouseId),
                    new MocaArgument("dstare", destinationArea),
                    new MocaArgument("prtnum", partNumber),
                    new MocaArgument("adddte", enteredDate),
                    new MocaArgument("prt_client_id", partClientId),
                    new MocaArgument("invsts_prg", inventoryStatusProgression),
                    new MocaArgument("pckqty", pickQuantity),
                    new MocaArgument("xdkqty", 0),
                    new MocaArgument("alcqty", 0),
                    new MocaArgument("rule_nam", ruleName),
                    new MocaArgument("untcas", allocatedCases),
                    new MocaArgument("untpak", allocatedInnerPacks),
                    new MocaArgument("untpal", allocatedPallets),
                    new MocaArgument("ship_id", shipId),
                    new MocaArgument("ship_line_id", shipLineId),
                    new MocaArgument("client_id", clientId),
                    new MocaArgument("ordnum", orderNumber),
                    new MocaArgument("ordlin", orderLine),
                    new MocaArgument("ordsln", orderSubLine),
                    new MocaArgument("dstloc", destinationLocation),
                    new MocaArgument("schbat", scheduleBatch),
                    new MocaArgument("stcust", shipToCustomer),
                    new MocaArgument("rpqflg", (roundPickQtyFlag) ? 1 : 0),
                    new MocaArgument("splflg", (splitFlag) ? 1 : 0),
                    new MocaArgument("supnum", supplierNumber),
                    new MocaArgument("min_shelf_hrs", minimumShelfHours));
            // In multithreaded mode, each inserted cross-dock row is committed at once.
            if (_multithreadedMode) {
                _moca.commit();
            }

        }
        catch (MocaException xdkWrkEx) {
            int errCode = xdkWrkEx.getErrorCode();
            // was there a problem?
            boolean otherPrblm = (errCode != 0 && errCode != WMDErrors.eDB_UNIQUE_CONS_VIO);
            // if we had an error and it wasn't what we expected, throw it
            if (otherPrblm) {
                _moca.trace(String.format(
                        "Error inserting cross dock entry into xdkwrk table:  prtnum = '%s', " +
                        "prt_client_id = '%s', wh_id = '%s'", partNumber, partClientId, warehouseId));
                throw new MocaException(errCode);
            }
        }
    }

    /**
     * @param distroId - distribution id
     * @param partClientId - part client id
     * @param partNumber - part number
     * @return results
     */
    private MocaResults getNonPickedInventory(String distroId,
            String partClientId,
            String partNumber) {
        // local var
        MocaResults nonPckInvRes = null;

        try {
            // Rows come sorted with put-to-store areas first, and lodnum values are appended in
            // that order.
            nonPckInvRes = _moca.executeSQL(
                    "select distinct invlod.lodnum, " +
                    "                             aremst.put_to_sto_flg " +
                    "                          from invdtl, " +
                    "                                              invsub, " +
                    "                                              invlod, " +
                    "                                              invsum, " +
                    "                                              locmst, " +
                    "                                              aremst " +
                    "                                         where invdtl.subnum          = invsub.subnum " +
                    "                  and invsub.lodnum          = invlod.lodnum " +
                    "                  and invlod.stoloc          = locmst.stoloc " +
                    "                  and invlod.wh_id           = locmst.wh_id " +
                    "                  and invlod.stoloc          = invsum.stoloc " +
                    "                  and invlod.wh_id           = invsum.wh_id " +
                    "                  and invdtl.prtnum          = invsum.prtnum " +
                    "                  and invdtl.prt_client_id   = invsum.prt_client_id " +
                    "          and locmst.arecod          = aremst.arecod " +
                    "                  and locmst.wh_id           = aremst.wh_id " +
                    "                  and (aremst.put_to_sto_flg = :put_to_sto_flg " +
                    "            or  locmst.stoflg         = :stoflg) " +
                    "               and invdtl.distro_id       = :distro_id " +
                    "                  and invdtl.prtnum          = :prtnum " +
                    "                  and invdtl.prt_client_id   = :prt_client_id " +
                    "                  and invsum.untqty          > invsum.comqty " +
                    "             and invdtl.wrkref         is null " +
                    "                     order by aremst.put_to_sto_flg desc",
                    new MocaArgument("put_to_sto_flg", 1),
                    new MocaArgument("stoflg", 1),
                    new MocaArgument("distro_id", distroId),
                    new MocaArgument("prtnum", partNumber),
                    new MocaArgument("prt_client_id", partClientId));
        }
        catch (MocaException nonPckInvEx) {
            _moca.trace(String
                    .format("Unable to get non-picked inventory for prtnum = '%s', prt_client_id " +
                            "= '%s', distro_id = '%s'",
                            partNumber,
                            partClientId,
                            distroId));
        }
        return nonPckInvRes;
    }

    /**
     * @param scheduleBatch - schedule batch
     * @param commitFlag - commit flag
     */
    private void resetScheduleBatchStatus(String scheduleBatch, boolean commitFlag) {
        // The flag chooses between the plain command and the "with commit" command. Failures are
        // only traced in both cases.
        if (!commitFlag) {
            try {
                _moca.executeCommand("reset schbat status " +
                        "           where schbat = @schbat",
                        new MocaArgument("schbat", scheduleBatch));
            }
            catch (MocaException resetEx) {
                _moca.trace("Problem updating the pckbat.  Look into the error!");
            }
        }
        else {
            try {
                _moca.executeCommand("reset schbat status with commit " +
                        "     where schbat = @schbat",
                        new MocaArgument("schbat", scheduleBatch));
            }
            catch (MocaException resetEx) {
                _moca.trace("Problem updating the pckbat.  Look into the error!");
            }
        }
    }

    /**
     * @param commitFlag - commit flag
     * @param pickType - pick type
     * @param pipPickStatus - pip pick status
     * @param scheduleBatch - schedule batch
     * @throws MocaException thrown on problem
     */
    private void processPipForScheduleBatch(boolean commitFlag,
            String pickType,
            String pipPickStatus,
            String scheduleBatch)
        throws MocaException {
        try {
            _moca.executeInline(
                    "process pip for schedule batch " +
                    "   where schbat     = @schbat " +
                    "  and comflg     = @comflg " +
                    "  and pcktyp     = @pcktyp " +
                    "  and pip_pcksts = @pip_pcksts",
                    new MocaArgument("schbat", scheduleBatch),
                    new MocaArgument("comflg", commitFlag ? 1 : 0),
                    new MocaArgument("pcktyp", (pickType != null && !pickType
                            .isEmpty()) ? pickType : ""),
                    new MocaArgument("pip_pcksts", pipPickStatus));
        }
        catch (MocaException processEx) {
            int errCode = processEx.getErrorCode();
            // nothing to do if there was no data to process
            if (errCode != WMDErrors.eDB_NO_ROWS_AFFECTED &&
                errCode != WMDErrors.eSRV_NO_ROWS_AFFECTED) {
                _moca.trace(String.format(
                        "Error processing pip for schedule batch, comflg = %d, " +
                        "pcktyp = '%s', pip_pcksts = '%s', schbat = '%s'",
                        commitFlag ? 1 : 0, pickType, pipPickStatus, scheduleBatch));
                throw new MocaException(errCode);
            }
        }
    }

    /**
     * Clears the schedule batch set in the environment.
     */
    private void clearScheduleBatch() {
        // clear the schedule batch
        try {
            _moca.executeCommand("clear schedule batch");
        }
        catch (MocaException clrSchBatEx) {
            _moca.trace("Unable to clear schbat");
        }
    }

    /**
     * @param shipmentID    shipment id
     * @param warehouseID   warehouse id
     * @param clientID      client id
     * @param orderNumber   order number
     * @param orderLine     order line
     * @param orderSubLine  order sub line
     * @param bulkPickEnabled    indicate whether bulk pick function is
     *                           enabled as the flag value at the beginning of processing
     * @param bulkPickMatchingRule
     *                      attribute composition of bulk pick orders with same attribute
     * @return String
     */
    private String getMatchingRuleValue(String shipmentID, String warehouseID,
                                        String clientID, String orderNumber,
                                        String orderLine, String orderSubLine,
                                        boolean bulkPickEnabled, String bulkPickMatchingRule) {
        MocaResults matchRes = null;
        StringBuffer retMatchingCriteriaValue = new StringBuffer();

        // Returns "" without any lookup when bulk pick is off or no rule is set.
        if (!bulkPickEnabled) {
                return "";
        }
        if (bulkPickMatchingRule == null || bulkPickMatchingRule.length() == 0) {
                return "";
        }

        _moca.trace("Get order bulk allocation flag start...");
        // The cache key is wh_id|ordnum|client_id, e.g. "WH1|O100|C1". Each order's answer is kept
        // for the life of this hook instance.
        String orderId = warehouseID + CONCAT_CHAR + orderNumber + CONCAT_CHAR + clientID;
        Boolean orderBulkFlag = _orderBulkMap.get(orderId);
        if (null == orderBulkFlag) {
                _moca.trace("No Bulk Pick cache found for order. Execute check command.");
                try {
                        // A successful command means bulk allocation is on for the order. Any
                        // exception means off. Both answers are cached.
                        _moca.executeCommand(" check request for bulk allocation " +
                                             "   where ordnum = @ordnum " +
                                             "          and wh_id = @wh_id " +
                                             "          and client_id = @client_id ",
                                             new MocaArgument("ordnum", orderNumber),
                                             new MocaArgument("wh_id", warehouseID),
                                             new MocaArgument("client_id",
                                                              clientID));
                        _moca.trace("bulk allocation is enabled for order:"
                                    + orderId + ", cached it.");
                        orderBulkFlag = true;
                        _orderBulkMap.put(orderId, orderBulkFlag);
                }
                catch (MocaException e) {
                        _moca.trace("bulk allocation is disabled for order:"
                                    + orderId + ", cached it.");
                        orderBulkFlag = false;
                        _orderBulkMap.put(orderId, orderBulkFlag);
                }
        } else {
                _moca.trace("Got Bulk Pick cache for order [" + orderId + "]:" +
                            orderBulkFlag);
        }
        if (!orderBulkFlag) {
                return "";
        }
        // Example: the rule "ord.stcust||shipment.carcod" is split into two columns, selected as
        // "ord.stcust,shipment.carcod", and read back by the names after the dot.
        String[] matchingColumns = bulkPickMatchingRule.split("\\|\\|");


        String columnsSelect = bulkPickMatchingRule.replaceAll("\\|\\|",",");


        //get bulk_value
        String matchSelectClause = String.format (
                                   " [select %s " +
                                   "    from shipment, " +
                                   "         ord, " +
                                   "         ord_line, " +
                                   "         cstmst " +
                                   "   where shipment.ship_id = @ship_id " +
                                   "     and ord.wh_id = @wh_id " +
                                   "     and ord.client_id = @client_id " +
                                   "     and ord.ordnum = @ordnum " +
                                   "     and ord_line.client_id = @client_id " +
                                   "     and ord_line.ordnum = @ordnum " +
                                   "     and ord_line.ordlin = @ordlin " +
                                   "     and ord_line.ordsln = @ordsln " +
                                   "     and cstmst.client_id = ord.client_id " +
                                   "     and cstmst.cstnum = ord.stcust]",
                                   columnsSelect);
        try {
                matchRes = _moca.executeCommand(matchSelectClause, new MocaArgument("ship_id", shipmentID),
                                                new MocaArgument("wh_id", warehouseID),
                                                new MocaArgument("client_id", clientID),
                                                new MocaArgument("ordnum", orderNumber),
                                                new MocaArgument("ordlin", orderLine),
                                                new MocaArgument("ordsln", orderSubLine));
                // Only the first row is used. A failed query makes the line non-bulk ("").
                matchRes.next();
        } catch (MocaException matchEx) {
                _moca.trace("Query matching criteria value failed");
                return "";
        }

        String column = "";
        for (String columnWithTable : matchingColumns) {
                column = columnWithTable.substring(columnWithTable.indexOf(".") +
                                                   1, columnWithTable.length());
                // Column values are concatenated with no separator. Example: "C1" and "CAR1" give
                // "C1CAR1".
                retMatchingCriteriaValue.append(matchRes.getString(column));
        }
        _moca.trace("Matching Criteria Value: " + retMatchingCriteriaValue);

        return retMatchingCriteriaValue.toString();
    }

    /**
     * @param consolidateBy - consolidate by
     * @param obj1 - first AllocInfo object
     * @param obj2 - second AllocInfo object
     * @return validConsBy
     */
    private boolean validConsolidateByField(String consolidateBy,
            AllocInfo obj1,
            AllocInfo obj2) {
        // local var
        boolean validConsBy = false;

        // ALL matches any pair, and ORDNUM also needs the same client_id. An unrecognized consby
        // matches nothing.
        boolean allValid = "ALL".equalsIgnoreCase(consolidateBy);
        boolean shipIdValid = "SHIP_ID".equalsIgnoreCase(consolidateBy) &&
                              AllocInfo.compareShipId(obj1, obj2);
        boolean stopIdValid = "STOP_ID".equalsIgnoreCase(consolidateBy) &&
                              AllocInfo.compareStopId(obj1, obj2);
        boolean stCustValid = "STCUST".equalsIgnoreCase(consolidateBy) &&
                              AllocInfo.compareSendToCustomer(obj1, obj2);
        boolean rtCustValid = "RTCUST".equalsIgnoreCase(consolidateBy) &&
                              AllocInfo.compareRouteToCustomer(obj1, obj2);
        boolean ordNumValid = "ORDNUM".equalsIgnoreCase(consolidateBy) &&
                              AllocInfo.compareOrderNumber(obj1, obj2) &&
                              AllocInfo.compareClientId(obj1, obj2);
        // any matching consolidation field makes it valid
        if (shipIdValid || stopIdValid || stCustValid || allValid ||
            rtCustValid || ordNumValid) {
            validConsBy = true;
        }

        return validConsBy;
    }

    /**
     * @param obj1 - first AllocInfo object
     * @param obj2 - second AllocInfo object
     * @return consolidateOk
     */
    private boolean canConsolidate(AllocInfo obj1, AllocInfo obj2) {
        // local var
        boolean consolidateOk = false;

        // ensure all of these match
        if (AllocInfo.checkAttributeMatchInRule(obj1, obj2) &&
            compareStrings(obj1.getPartNumber(), obj2.getPartNumber()) &&
            compareStrings(obj1.getPartClientId(), obj2.getPartClientId()) &&
            compareStrings(obj1.getSupplierNumber(), obj2.getSupplierNumber()) &&
            compareStrings(obj1.getInventoryStatusProgression(), obj2
                    .getInventoryStatusProgression()) &&
            obj1.getSplitFlag() == obj2.getSplitFlag() &&
            obj1.getAllocatedCases() == obj2.getAllocatedCases() &&
            obj1.getAllocatedInnerPacks() == obj2.getAllocatedInnerPacks() &&
            obj1.getAllocatedPallets() == obj2.getAllocatedPallets() &&
            obj1.getFreshnessProcessFlag() == obj2.getFreshnessProcessFlag() &&
            obj1.getNonAllocateableOrderLineFlag() == obj2
                    .getNonAllocateableOrderLineFlag() &&
            obj1.getMinimumShelfHours() == obj2.getMinimumShelfHours() &&
            compareStrings(obj1.getAllocatedFootprint(), obj2
                    .getAllocatedFootprint()) &&
            compareStrings(obj1.getAssetType(), obj2.getAssetType()) &&
            compareStrings(obj1.getFreshnessDate(), obj2.getFreshnessDate()) &&
            compareStrings(obj1.getAllocationSearchPath(), obj2
                    .getAllocationSearchPath())) {
            // Every listed attribute must be equal. Strings are compared with compareStrings, so
            // two nulls are equal.
            consolidateOk = true;
        }
        return consolidateOk;
    }

    /**
     * @param initValue - initial string builder value
     * @param toAppend - append this value to the tokenizer string builder
     *            initValue
     * @return a new string builder with the value appended
     */
    private static StringBuilder append(StringBuilder initValue, String toAppend) {
        // Returns a new builder, so callers must assign the result. A null or blank token becomes
        // " ", which keeps one slot per line when the value is split on "|". Example: "A" plus
        // null gives "A| ".
        StringBuilder buffer = new StringBuilder(initValue.toString());
        String tokenValue = toAppend;
        // check to make sure we are valid, add a space if we are not (so we
        // can use split later and not miss a hit
        if (tokenValue == null || tokenValue.isEmpty()) {
            tokenValue = DEFAULT_TOKEN_VALUE;
        }
        // append the string builder
        if (buffer.length() > 0) {
            buffer.append(CONCAT_CHAR);
        }
        buffer.append(tokenValue);
        // and return it
        return buffer;
    }

    /**
     * @param string1 - first string
     * @param string2 - second string
     * @return compareOk
     */
    private static boolean compareStrings(String string1, String string2) {
        boolean compareOk = false;

        // if both strings are null, equality is true
        if (string1 == null && string2 == null) {
            // Two nulls are equal; exactly one null makes the strings unequal.
            compareOk = true;
        }
        // if only one is null they differ; both must be non-null for a
        // valid comparison
        else if (string1 != null && string2 != null) {
            // now use the string compare function
            compareOk = string1.equals(string2);
        }
        return compareOk;
    }
    
    /**
     * Processes the allocation for this main thread. If multi-threaded
     * allocation is enabled, this function will dispatch the work to the
     * allocation executor for processing. Otherwise, the allocation runs on
     * the main execution thread.
     * @param lines - allocation map object list - cannot be null
     * @param failList - failure information list - cannot be null (an empty
     *            list is ok)
     * @param pickType - pick type
     * @param commitFlag - "commit" flag
     * @param pipEnabled - "pip" flag
     * @return EditableResults
     * @throws MocaException thrown on problem
     */
    private EditableResults processAllocation(List<AllocMap> lines,
                                              AllocFailInfoList failList,
                                              String pickType,
                                              boolean commitFlag,
                                              boolean pipEnabled)
            throws MocaException {
        EditableResults results = _moca.newResults();

        int numberOfThreads = 1;
        // An empty list returns empty results without allocating, so the PICK-N-SHIP check below
        // is not reached.
        if (!lines.isEmpty()) {
            if (_multithreadedMode) {
                numberOfThreads = _executor.getPoolSize();
            }

            _moca.trace("Allocating " + lines.size() + " unit(s) " +
                    "on " + numberOfThreads + " threads");

            // non-threaded allocation
            if (!_multithreadedMode) {
                // For PICK-N-SHIP, an empty allocation raises 10174. Other pick types return
                // normally.
                results = singleThreadAllocate(lines, failList, commitFlag,
                        pipEnabled);
                // no inventory was allocated for a pick-n-ship
                if (results == null || results.getRowCount() == 0) {
                    if ("PICK-N-SHIP".equals(pickType)) {
                        throw new MocaException(WMDErrors.eINT_NO_INVENTORY);
                    }
                }
            }
            // multithreaded allocation
            else {
                results = multiThreadAllocate(lines, failList, pickType,
                        commitFlag, pipEnabled);
            }
            _moca.trace("Allocations processed:  " + lines.size());
            _moca.trace("Threads              :  " + numberOfThreads);
        }
        return results;
    }

    /**
     * Processes the allocation flow on the main execution thread.
     * 
     * @param lines - allocation map object list - cannot be null or empty
     * @param failList - failure information list - cannot be null (an empty
     *            list is ok)
     * @param commitFlag - commit flag
     * @param pipEnabled - 'pip' flag
     * @return EditableResults
     * @throws MocaException thrown on problem
     */
    private EditableResults singleThreadAllocate(List<AllocMap> lines,
            AllocFailInfoList failList,
            boolean commitFlag,
            boolean pipEnabled)
        throws MocaException {
        // results from the allocation
        EditableResults results = _moca.newResults();

        // we only created one allocator, so we should only get one result
        InventoryAllocator allocator = new InventoryAllocatorImpl(lines,
                failList, commitFlag, pipEnabled, false);
        // A single allocator handles every map with the original failure list, so its one result
        // holds everything.
        _moca.trace("Using main execution thread for allocation");
        try {
            InventoryAllocationResult result = allocator.allocateInventory();
            if (result != null) {
                // handle the results here
                MocaResults totalRes = result.getResults();
                if (totalRes != null) {
                    // and copy any results
                    MocaUtils.copyResults(results, totalRes);
                }
            }
        }
        catch (MocaException allocEx) {
            _moca.trace("Exception while allocating on main thread...");
            throw allocEx;
        }
        return results;
    }

    /**
     * Processes the allocation flow in a multi-threaded manner
     * 
     * @param lines - allocation map object list - cannot be null or empty
     * @param failList - failure information list - cannot be null (an empty
     *            list is ok)
     * @param pickType - pick type
     * @param commitFlag - commit flag
     * @param pipEnabled - 'pip' flag
     * @return EditableResults
     * @throws MocaException thrown on problem
     */
    private EditableResults multiThreadAllocate(List<AllocMap> lines,
            AllocFailInfoList failList,
            String pickType,
            boolean commitFlag,
            boolean pipEnabled)
        throws MocaException {


        MocaContext context = MocaUtils.currentContext();

        // local vars used for later handling
        EditableResults results = _moca.newResults();
        ArrayList<Callable<InventoryAllocationResult>> callables = new ArrayList<Callable<InventoryAllocationResult>>();
        
        // Split the lines into multiple lists keyed by the attributes that
        // must match for lines to be grouped together; each list is sent
        // off to its own thread for processing.
        GenerateThreadableMapList mapList = new GenerateThreadableMapList();
        Map<String, List<AllocMap>> lineMap = mapList.generate(lines);
        

        // Callables are built largest group first, so the biggest groups are submitted first. Each
        // callable gets its own copy of the failure list.
        while (!lineMap.isEmpty()) {
            // create one callable per list, largest list first
            String key = GenerateThreadableMapList.getLargestListKey(lineMap);
            List<AllocMap> largestList = lineMap.get(key);
            callables.add(new InventoryAllocatorCallable(largestList,
                    AllocFailInfoList.copy(failList), commitFlag, pipEnabled));
            
            lineMap.remove(key);
        }

        // get the number of allocation callables we have
        int submissions = callables.size();
        // collect every submission; only the first failure is kept
        CompletionService<InventoryAllocationResult> srv = _executor.executeGroupAsynchronously(callables);        
        // firstFailure holds only the first failure. Later failures are logged and dropped.
        Object firstFailure = null;
        int index = 0;
        while (index < submissions) {

            // Each take() accounts for one finished task. On the first failure, queued tasks that
            // will never start are drained and counted too, so the loop does not wait on them.
            // Example: with 5 submissions, if the first result fails and 3 are still queued, index
            // becomes 4, and one more take() waits for the task still running.
            int tasksRemoved = 1;
            try {
                // take the first future which is done and process it
                InventoryAllocationResult allocRes = srv.take().get();
                // handle exceptions
                if (allocRes.getException() != null) {
                    // A failure reported inside the result is thrown into the MocaException
                    // handler below.
                    throw allocRes.getException();
                }
                else {
                    // handle the results here
                    if (allocRes.getResults() != null) {
                        // Results from all threads are merged into one set, in completion order.
                        MocaUtils.mergeResults(results, allocRes.getResults());
                        allocRes.getResults().close();
                    }
                }

            }
            catch (MocaException alEx) {
                context.logError(alEx.toString());
                if (firstFailure == null) {
                    firstFailure = alEx;
                    // drain the remaining queued work
                    tasksRemoved = tasksRemoved + _executor.drainTaskQueue();
                }
            }
            catch (Exception ex) {
                // fish an allocation error code and message out of the
                // exception text, if present
                context.logError(ex.toString());
                if (firstFailure == null) {
                    String errmsg = ex.toString();
                    String[] msgary = errmsg.split("\\|");
                    context.logDebug("errmsg is:" + errmsg);
                    // The exception text is split on "|". If the first piece ends with
                    // "AllOCATIONERRCOD", the second piece is parsed as the code and the third is
                    // kept as the message. Example: "...AllOCATIONERRCOD|12345|msg" becomes
                    // MocaException(12345, "msg"). Anything else becomes an UnexpectedException.
                    if (msgary != null && msgary[0].endsWith("AllOCATIONERRCOD")) {
                        int errcod = Integer.valueOf(msgary[1]);
                        errmsg = msgary[2];
                        context.logDebug("New mocaexceptin with:" + errcod +
                             " and msg :" + errmsg);
                        firstFailure = new MocaException(errcod, errmsg);
                    }
                    else {
                        context.logDebug("Never be here!");
                        firstFailure = new UnexpectedException(ex);
                    }
                    tasksRemoved = tasksRemoved + _executor.drainTaskQueue();
                }
            }
            finally {
                // count the finished task and any drained ones
                index += tasksRemoved;
                context.logDebug("AllocatePickGroupForMultithreading:  " +
                                  "Submission #" + index + " of " + submissions);
            }
        }
        // let the world know we are done splitting up the work...
        context.logDebug("*** MULTI-THREADING ACTION COMPLETE ***");
        // post processing on the main thread once all of the threads are done
        postAllocateInventoryTimerContext = postAllocateInventoryTimer.time();

        // Post-processing runs on the main thread after every task has finished. In shipIdMap,
        // true means clear alcdte and then change the status, while false means status only.
        // shipLineIdMap holds "1|inpqty|oviqty|pckqty" for a quantity change, or "0|0|0|0" for a
        // status-only change.
        Map<String, Boolean> shipIdMap = new HashMap<String, Boolean>();
        Map<String, String> shipLineIdMap = new HashMap<String, String>();

        // loop through the merged allocation results
        results.reset();
        while (results.next()) {
            boolean cslFlg = results.getBoolean("csl_flg");
            boolean ucssFlg = results.getBoolean("ucss_flg");
            boolean cslsFlg = results.getBoolean("csls_flg");
            boolean cssFlg = results.getBoolean("css_flg");

            // get the shipment line id
            String shipLineId = results.getString("ship_line_id");

            // process the change shipment line
            if (cslFlg) {
                // local variables (stored as a string so we can parse from the
                // hashmap)
                String value = "1" + CONCAT_CHAR + results.getInt("inpqty_update") +
                        CONCAT_CHAR + results.getInt("oviqty_update") + CONCAT_CHAR +
                        results.getInt("pckqty_update");
                // Example: inpqty_update 5, oviqty_update 0 and pckqty_update 5 give "1|5|0|5". A
                // quantity change replaces a status-only entry for the same line, but a
                // status-only row never replaces a quantity change.
                shipLineIdMap.put(shipLineId, value);
            }
            // if this is a valid shipment status line AND we don't have the
            // value in the map, add it to be processed
            if (cslsFlg && !shipLineIdMap.containsKey(shipLineId)) {
                // local variables (stored as a string so we can parse from the
                // hashmap)
                String value = "0" + CONCAT_CHAR + "0" + CONCAT_CHAR + "0" + CONCAT_CHAR +
                               "0";
                shipLineIdMap.put(shipLineId, value);
            }

            // Rows that carry only status flags (csls and css, without csl or ucss) are removed
            // from the returned results once their keys are recorded.
            String shipId = results.getString("ship_id");

            if (ucssFlg) {
                // true overrides an existing false. false is added only when the shipment has no
                // entry yet.
                shipIdMap.put(shipId, true);
            }

            // if this is a status shipment line and we don't already have an
            // entry, add it to be processed
            if (cssFlg && !shipIdMap.containsKey(shipId)) {
                shipIdMap.put(shipId, false);
            }

            // For any rows which only apply to status changes, remove the
            // row
            if (cslsFlg && cssFlg && !cslFlg && !ucssFlg) {
                // remove the current row
                results.removeRow();
            }
        }

        // loop through results and process each shipment for changing
        // shipment line
        Iterator<String> shipLineIdIter = shipLineIdMap.keySet().iterator();
        while (shipLineIdIter.hasNext()) {
            // Token 0 selects the action, and tokens 1 to 3 are inpqty, oviqty and pckqty in that
            // order.
            String shipLineId = shipLineIdIter.next();
            // get the update quantities
            String[] qtyTokens = shipLineIdMap.get(shipLineId).split("\\|");
            // if the row update value is "1", we change the shipment line,
            // otherwise we change shipment line status
            if ("1".equals(qtyTokens[0])) {
                // parse the tokens into integers for usage in the command to
                // change the shipment line
                int inpqty = Integer.valueOf(qtyTokens[1]);
                int oviqty = Integer.valueOf(qtyTokens[2]);
                int pckqty = Integer.valueOf(qtyTokens[3]);
                // change the shipment line
                changeShipmentLine(inpqty, oviqty, pckqty, shipLineId);
            }
            else {
                // change the shipment line status
                changeShipmentLineStatus(shipLineId);
            }
        }

        // loop through the shipment values and process their update
        Iterator<String> shipIdIter = shipIdMap.keySet().iterator();
        while (shipIdIter.hasNext()) {
            String shipId = shipIdIter.next();
            // get the updateAndChange boolean to determine whether or not to
            // update and change the shipment or just change its status
            Boolean updateAndChangeFlag = shipIdMap.get(shipId);
            // do the appropriate actions depending on the boolean
            if (updateAndChangeFlag) {
                // update and change the shipment
                updateAndChangeShipmentStatus(shipId);
            }
            else {
                // just change the shipment status
                changeShipmentStatus(shipId);
            }
        }

        // commit the shipment updates if the pick type allows it
        if (!shipIdMap.isEmpty() && !shipLineIdMap.isEmpty() &&
            validPickTypeForCommit(pickType)) {
            // The commit happens only when both maps have entries and the pick type is one that
            // validPickTypeForCommit accepts.
            _moca.commit();
        }

        // clear the maps
        shipIdMap.clear();
        shipLineIdMap.clear();

        // rethrow the first processing exception, if there was one
        if (firstFailure != null) {
            // The first thread failure is rethrown only now, after the shipment and line updates
            // above have run. sneakyThrow passes a checked MocaException through unchanged.
            _moca.trace("Problem encountered during multithreaded execution "
                    + "of inventory allocation:  " + firstFailure);
            throw sneakyThrow((Throwable) firstFailure);
        }

        if (results.getRowCount() == 0) {
            if ("PICK-N-SHIP".equals(pickType)) {
                // PICK-N-SHIP with no rows raises 10174, the same as in single-thread mode.
                throw new MocaException(WMDErrors.eINT_NO_INVENTORY);
            }
        }

        results.reset();
        _moca.trace("Multithreaded allocate pick group:  returning " +
                results.getRowCount() + " rows.");

        postAllocateInventoryTimerContext.stop();

        return results;
    }

    /**
     * @param inpqtyUpdate - in process quantity update
     * @param oviqtyUpdate - over-allocation quantity update
     * @param pckqtyUpdate - pick quantity update
     * @param shipLineId - shipment line id
     * @throws MocaException thrown on problem
     */
    private void changeShipmentLine(int inpqtyUpdate,
            int oviqtyUpdate,
            int pckqtyUpdate,
            String shipLineId)
        throws MocaException {
        _moca.executeCommand(
                "change shipment line " +
                "                 where inpqty        = @inpqty " +
                "           and oviqty        = @oviqty " +
                "           and pckqty        = @pckqty " +
                "           and ship_line_id  = @ship_line_id " +
                "           and linsts        = @linsts " +
                "           and ignore_status = @ignore_status",
                new MocaArgument("inpqty", inpqtyUpdate),
                new MocaArgument("oviqty", oviqtyUpdate),
                new MocaArgument("pckqty", pckqtyUpdate),
                new MocaArgument("ship_line_id", shipLineId),
                new MocaArgument("linsts", "I"),
                new MocaArgument("ignore_status", 1));
    }

    /**
     * @param shipId - shipment id
     * @throws MocaException thrown on problem
     */
    private void updateAndChangeShipmentStatus(String shipId)
        throws MocaException {
        // short update to set alloc date to null
        _moca.executeCommand("[update shipment " +
                "               set alcdte  = NULL " +
                "       where ship_id = @ship_id] | " +
                "                 change shipment status " +
                "        where ship_id  = @ship_id " +
                "    and shpsts   = @shpsts",
                new MocaArgument("ship_id", shipId),
                new MocaArgument("shpsts", "I"));
    }

    /**
     * @param shipLineId - shipment line id
     * @throws MocaException thrown on problem
     */
    private void changeShipmentLineStatus(String shipLineId)
        throws MocaException {
        // change the shipment line status to I
        _moca.executeCommand("change shipment line status " +
                "        where ship_line_id = @ship_line_id " +
                "   and linsts       = @linsts",
                new MocaArgument("ship_line_id", shipLineId),
                new MocaArgument("linsts", "I"));
        _moca.trace("Updated shipment line status to:  I");
    }

    /**
     * @param shipId - shipment id
     * @throws MocaException thrown on problem
     */
    private void changeShipmentStatus(String shipId) throws MocaException {
        _moca.executeCommand("change shipment status " +
                "    where ship_id = @ship_id " +
                "   and shpsts  = @shpsts",
                new MocaArgument("ship_id", shipId),
                new MocaArgument("shpsts", "I"));
        _moca.trace("Updated shipment status to:  I");
    }

    /**
     * @param scheduleBatch - schedule batch
     * @throws MocaException thrown on problem
     */
    private void cancelReplenAndCrossDockForPartShortage(String scheduleBatch)
        throws MocaException {
        _moca.executeCommand(
                "cancel replenishment and cross dock for part shortage " +
                " where schbat = @schbat",
                new MocaArgument("schbat", scheduleBatch));
    }

    /**
     * @param scheduleBatch - schedule batch
     * @param warehouseId - warehouse id
     * @throws MocaException thrown on problem
     */
    private void processPicksForDebatching(String scheduleBatch,
            String warehouseId)
        throws MocaException {
        _moca.executeCommand(
                "process picks for debatching " +
                "  where schbat = @schbat " +
                "        and wh_id  = @wh_id",
                new MocaArgument("schbat", scheduleBatch),
                new MocaArgument("wh_id", warehouseId));
    }

    /**
     * @param pickType - pick type
     * @return validPickType
     */
    private boolean validPickTypeForCommit(String pickType) {
        boolean validPickType = false;

        // only these pick types may commit during allocation
        if ("INV-MOVE".equals(pickType) || "PICK".equals(pickType) ||
            "PICK-N-REPLEN".equals(pickType) ||
            "PICK-N-REPLEN-N-SHIP".equals(pickType) ||
            "PICK-N-SHIP".equals(pickType) ||
            "REPLEN".equals(pickType) ||
            "TOPOFF-REPLEN".equals(pickType)) {
            validPickType = true;
        }
        return validPickType;
    }

    /**
     * Set the multithreading mode.
     * 
     * @param ignoreThreading - ignore threading argument
     */
    private void setMultithreadingMode(boolean ignoreThreading) {
        // ignoreThreading wins over the pool size, and a pool size of 1 also means
        // single-threaded.
        if (ignoreThreading) {
            // Multithreaded allocation is explicitly turned off
            _multithreadedMode = false;
        }
        else if (_executor.getPoolSize() == 1) {
            // If the num threads is one, multithreaded
            // allocation will not provide any advantages
            _multithreadedMode = false;
        }else{
            // The thread count is greater than one
            // and multithreaded allocation is not
            // turned off explicitly.
            _multithreadedMode = true;
        }
    }

    /**
     * Rethrows the given throwable unchanged, without wrapping it.
     * 
     * @param thrown - the throwable to rethrow
     * @return never returns
     * @throws T always
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked exception leave without being declared or wrapped. The
        // RuntimeException return type lets callers write "throw sneakyThrow(...)", so the
        // compiler treats that line as the end of the method.
        throw (T) thrown;
    }

    // cache of the check result for the bulk pick attribute per order
    private Map<String, Boolean> _orderBulkMap = new HashMap<String, Boolean>();
    // local data constants
    private static final String CONCAT_CHAR = "|";
    /**
     * The same format both writes entdte in the shipment-line select and parses it back in the
     * xdkwrk insert, so the two uses must stay identical.
     */
    private static final String DEFAULT_DATE_FORMAT = "YYYYMMDDHH24MISS";
    /**
     * This must match the shipment_line alias "sl" in every query that embeds the where clause.
     */
    private static final String DEFAULT_TABLE_NAME = "sl";
    /**
     * A single space rather than "", so a later split keeps a slot for every blank value.
     */
    private static final String DEFAULT_TOKEN_VALUE = " ";
}
