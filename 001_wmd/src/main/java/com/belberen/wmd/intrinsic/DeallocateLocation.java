/*
 * Releases the locations reserved for a load, subload, detail or pick work reference, running SQL
 * and commands through the context held in mocaCtxt. execDeallocateLocation picks the most
 * specific identifier given, in the order detail, subload, load, then work reference. It reads the
 * locations to report first, then hands the changes to deallocateByInventoryId or
 * deallocateByWorkReference. Both paths feed item quantities to updateQvlWork and cleanupInvsum
 * for areas with sigflg set; the inventory path also deletes invmov rows and adjusts location
 * capacity, and the work-reference path may delete pckmov rows. Lookups that return no rows
 * surface as NotFoundException, which several steps catch in order to fall back or to skip.
 */
package com.belberen.wmd.intrinsic;

import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.util.MocaUtils;
import com.belberen.wmd.WMDErrors;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The context field is the only state; nothing else is kept between calls, so one instance can run
 * several deallocations in sequence.
 */
public class DeallocateLocation {
    /**
     * Every query, command and trace call in the class goes through this context, fixed at
     * construction.
     */
    private final MocaContext mocaCtxt;
    
    /**
     * Takes whatever MocaUtils.currentContext() returns at construction time; this instance never
     * sees a context that becomes current later.
     */
    public DeallocateLocation() {
        this.mocaCtxt = MocaUtils.currentContext();
    }
    
    /**
     * Uses the given context as is; nothing checks it for null, so a null context only fails at
     * its first use.
     */
    public DeallocateLocation(MocaContext context) {
        this.mocaCtxt = context;
    }
    
    /**
     * Deallocates the location of a Load/SubLoad/Detail
     * 
     * @param loadNumber Load Number
     * @param subLoadNumber Sub Load Number
     * @param detailNumber Detail Number
     * @param workReference Work Reference
     * @param workRefDetail Work Reference Detail
     * @return <results><col name='wh_id' type='varchar'/><col name='stoloc'
     *         type='varchar'/></results>
     * @throws MocaException
     */
    public final MocaResults execDeallocateLocation(String loadNumber, String subLoadNumber, String detailNumber, String workReference, String workRefDetail) throws MocaException {

        // Rejects the call only when all five identifiers are null or empty. A string of spaces
        // counts as present: loadNumber " " passes this check and later selects the load path.
        if ((loadNumber == null || loadNumber.isEmpty()) &&
               (subLoadNumber == null  || subLoadNumber.isEmpty()) &&
             (detailNumber == null || detailNumber.isEmpty()) &&
               (workReference == null  || workReference.isEmpty()) &&
               (workRefDetail == null || workRefDetail.isEmpty())) {
            
            throw new MocaException(WMDErrors.eINT_REQ_PARAM_MISSING);
            
        }
        
        // Set only in the else branch below, when no inventory id is given. It decides that the
        // result is rebuilt into wh_id/stoloc rows, and it implies that the query in
        // getLocationsToDeallocate also returns a dstloc column.
        boolean byWorkReference = false;
        MocaResults locRes;
        Map<String, Object> argMap = new HashMap<String, Object>();
        
        // Precedence is detail, then subload, then load. For example, loadNumber L1 with
        // detailNumber D1 queries invmov with lodnum D1 and lodlvl 'D' and ignores L1. Work
        // references are only consulted when all three inventory ids are empty.
        if (detailNumber != null && !detailNumber.isEmpty()) {
            
            argMap.put("lodnum", detailNumber);
            argMap.put("lodlvl", "D");
            
        }
        else if (subLoadNumber != null && !subLoadNumber.isEmpty()) {

            argMap.put("lodnum", subLoadNumber);
            argMap.put("lodlvl", "S");
            
        }
        else if (loadNumber != null && !loadNumber.isEmpty()) {
            
            argMap.put("lodnum", loadNumber);
            argMap.put("lodlvl", "L");
            
        }
        else {
            
            // Each key is added only when its value is non-empty, and either one alone is enough
            // to set byWorkReference and to select the pckwrk_dtl query.
            if (workReference != null && !workReference.isEmpty()) {
                argMap.put("wrkref", workReference);
                byWorkReference = true;
            }
            
            if (workRefDetail != null && !workRefDetail.isEmpty()) {
                argMap.put("wrkref_dtl", workRefDetail);
                byWorkReference = true;
            }
            
        }
        
        try {
            
            // Locations are read here, before any deallocation step runs. deallocateByInventoryId
            // later deletes the invmov rows this query reads, so the reported locations have to be
            // captured first.
            locRes = getLocationsToDeallocate(argMap);
            
        } catch (NotFoundException nfEx) {
        
            // The fallback applies only when no detail is given and a subload or load is. A detail
            // lookup with no rows, or a work-reference lookup with no rows, falls through to the
            // empty result below.
            if ((detailNumber == null || detailNumber.isEmpty()) &&
                ((subLoadNumber != null && !subLoadNumber.isEmpty()) ||
                 (loadNumber != null && !loadNumber.isEmpty()))) {
                // No invmov found and no detail specified - fall back
                // to the pending inventory locations
                //
                
                Map<String, Object> valMap = new HashMap<String, Object>();
                
                // levelName names the pndinv_view column to filter on; it is spliced into the SQL
                // text, so only the fixed strings lodnum and subnum reach it.
                String levelName = "lodnum";
                
                // Subload wins over load, matching the order above. subLoadNumber S1 with
                // loadNumber L1 queries pndinv_view where subnum = S1 and lodlvl = 'D'. L1 alone
                // queries by lodnum with no level filter, because valMap then has no lodlvl key.
                if (subLoadNumber != null && !subLoadNumber.isEmpty()) {
                 
                    valMap.put("subnum", subLoadNumber);
                    valMap.put("lodlvl", "D");
                    levelName = "subnum";

                }
                else {
                 
                    valMap.put("lodnum", loadNumber);
                    
                }
                
                locRes = getPendingInventoryLocations(valMap, levelName);
                
            }
            else {
            
                // The empty result has no columns. Later code only iterates it in the
                // work-reference branch, where the loop body then never runs, and otherwise
                // returns it unread.
                locRes = new SimpleResults();
                
            }
            
        }
        
        // The trace records all five inputs as passed, including the ones the precedence above
        // ignored.
        mocaCtxt.trace(String.format("Deallocating location:  lodnum = %s, subnum = %s, dtlnum = %s, wrkref = %s, wrkref_dtl = %s", loadNumber, subLoadNumber, detailNumber, workReference, workRefDetail));
        
        // The dispatch uses the same test as the lookup above: any inventory id sends the call to
        // the inventory path, even when work references were also passed.
        if ((loadNumber != null && !loadNumber.isEmpty()) ||
            (subLoadNumber != null && !subLoadNumber.isEmpty()) ||
            (detailNumber != null && !detailNumber.isEmpty())) {
            
            deallocateByInventoryId(loadNumber, subLoadNumber, detailNumber);
            
        }                                                                                         
        else {
            
            deallocateByWorkReference(workReference, workRefDetail);
            
        }

        // By default the caller gets the location query result unchanged, still positioned before
        // its first row because nothing above read it.
        MocaResults retRes = locRes;
        
        // Work-reference calls get a fresh two-column result instead, since the pckwrk query also
        // returns dstloc and both kinds of location must be reported in a single stoloc column.
        if (byWorkReference) {
            
            EditableResults  wrkRes = new SimpleResults();
            
            wrkRes.addColumn("wh_id",  MocaType.STRING);
            wrkRes.addColumn("stoloc", MocaType.STRING);            
            
            // This iterates locRes to the end, so it is not reset or reused afterwards.
            while (locRes.next()) {

                // Each source row can yield up to two output rows, both labelled stoloc. A row
                // with wh_id W1, stoloc A and dstloc B yields (W1, A) then (W1, B); with dstloc
                // null or empty it yields only (W1, A).
                if (!locRes.isNull("stoloc") && !locRes.getString("stoloc").isEmpty()) {
                
                    mocaCtxt.trace(String.format("wh_id/stoloc:  %s/%s", locRes.getString("wh_id"), locRes.getString("stoloc")));
                    
                    wrkRes.addRow();
                    wrkRes.setStringValue("wh_id", locRes.getString("wh_id"));
                    wrkRes.setStringValue("stoloc", locRes.getString("stoloc"));
                    
                }
                
                // dstloc can be read here because byWorkReference is true only when argMap has a
                // work-reference key, and then getLocationsToDeallocate selects pw.dstloc.
                if (!locRes.isNull("dstloc") && !locRes.getString("dstloc").isEmpty()) {
                
                    mocaCtxt.trace(String.format("wh_id/dstloc:  %s/%s", locRes.getString("wh_id"), locRes.getString("dstloc")));
                    
                    wrkRes.addRow();
                    wrkRes.setStringValue("wh_id", locRes.getString("wh_id"));
                    wrkRes.setStringValue("stoloc", locRes.getString("dstloc"));
                    
                }
                    
            }
            
            retRes = wrkRes;
            
        }
        
        return retRes;
        
    }
    
    /**
     * 
     * Deallocates location information by inventory ID number.
     * 
     * @param loadNumber Load Number
     * @param subLoadNumber Sub Load Number
     * @param detailNumber Detail Number
     * @throws MocaException
     */
    private void deallocateByInventoryId(
            final String loadNumber,
            final String subLoadNumber,
            final String detailNumber) throws MocaException {
        // invRes holds the pending moves to undo. nxtRes caches the item contents of the requested
        // level, and success records whether that cache has been filled.
        MocaResults invRes;
        MocaResults nxtRes = null;
        boolean     success = false;
        
        // The caller only gets here when at least one of the three ids is non-empty, so the final
        // else below always has a usable loadNumber.
        mocaCtxt.trace("Determining area code for all pending locations...");

        mocaCtxt.trace(String.format("lodnum:  %s, subnum:  %s, dtlnum:  %s",
                loadNumber,
                subLoadNumber,
                detailNumber));

        Map<String, Object> invMap = new HashMap<String, Object>();
        
        // The same detail, subload, load precedence as in execDeallocateLocation builds the invmov
        // key for getPendingInvArea.
        if (detailNumber != null && !detailNumber.isEmpty()) {
            
            invMap.put("lodnum", detailNumber);
            invMap.put("lodlvl", "D");
            
        }
        else if (subLoadNumber != null && !subLoadNumber.isEmpty()) {

            invMap.put("lodnum", subLoadNumber);
            invMap.put("lodlvl", "S");
            
        }
        else {

            invMap.put("lodnum", loadNumber);
            invMap.put("lodlvl", "L");
            
        }
        
        try {
            
            // Lists the invmov rows for exactly this id and level, joined through locmst to aremst
            // to obtain the area's sigflg, pckcod and arecod, ordered by seqnum.
            invRes = getPendingInvArea(invMap);
            
        } catch (NotFoundException nfEx) {
            
            // A detail has no lower level to search, so the NotFoundException is rethrown and the
            // caller's deallocation stops here.
            if (detailNumber != null && !detailNumber.isEmpty()) {
                
                mocaCtxt.trace("Already specified detail - no children to check.");
                
                throw nfEx;
                
            }
            
            // For a subload or load with no invmov row at its own level, the search moves on to
            // pending inventory recorded for its children.
            mocaCtxt.trace("Failed to find invmov as specified - attempting with children.");
                
            Map<String, Object> childMap = new HashMap<String, Object>();
            
            String levelName = "lodnum";
            
            // A subload searches its details only (subnum with lodlvl 'D'). A load searches by
            // lodnum with no level filter, so both its subloads and its details match.
            if (subLoadNumber != null && !subLoadNumber.isEmpty()) {
                
                levelName = "subnum";
                childMap.put("lodlvl", "D");
                childMap.put("subnum", subLoadNumber);
                
            }
            else {
            
                childMap.put("lodnum", loadNumber);
                
            }

            // getChildren can throw NotFoundException too; it is not caught, so no pending rows at
            // any level ends the call with that exception.
            invRes = getChildren(childMap, levelName);
            
        }
        
        // Each pending row is handled in seqnum order. Quantity cleanup applies only to rows in
        // areas with sigflg set, but the invmov removal and capacity adjustment after the if run
        // for every row.
        while (invRes.next()) {
              
            // Rows whose area has sigflg unset skip qvlwrk and invsum cleanup entirely; for them
            // getInventory is never called.
            if (invRes.getBoolean("sigflg")) {

                // Update location and location worker - remove quantity
                //
                if (!success) {
                
                    // The key name tells getInventory which level to sum: dtlnum, subnum, or the
                    // default lodnum.
                    Map<String, Object> nxtMap = new HashMap<String, Object>();
                    
                    if (detailNumber != null && !detailNumber.isEmpty()) {
                 
                        nxtMap.put("dtlnum", detailNumber);
                        
                    }
                    else if (subLoadNumber != null && !subLoadNumber.isEmpty()) {
                     
                        nxtMap.put("subnum", subLoadNumber);
                        
                    }
                    else {

                        nxtMap.put("lodnum", loadNumber);
                        
                    }
                    
                    // Queried only once, on the first sigflg row. If no row has sigflg set, the
                    // inventory tables are never read.
                    nxtRes = getInventory(nxtMap);
                    success = true;
                    
                }
                
                // Rewinds the cached contents, since the previous sigflg row iterated nxtRes to
                // the end; without this only the first sigflg row would see any items.
                nxtRes.reset();
                
                while (nxtRes.next()) {
                    
                    try {
                
                        // The level passed is the pending row's lodlvl, not the requested one. A
                        // load fallback row with lodlvl 'D' passes 'D', so updateQvlWork then
                        // searches qvlwrk without an asset type filter.
                        updateQvlWork(
                                invRes.getString("wh_id"), 
                                invRes.getString("stoloc"), 
                                nxtRes.getString("prtnum"), 
                                nxtRes.getString("prt_client_id"), 
                                invRes.getString("lodlvl"), 
                                nxtRes.getString("asset_typ"), 
                                nxtRes.getInt("lodqty"));
                    
                    } catch (NotFoundException nfEx) {
                        
                        // updateQvlWork already absorbs a failed qvlwrk lookup; this catch only
                        // covers NotFoundException raised by its later update or delete.
                        mocaCtxt.trace("Failed to update missing qvlwrk - ignoring!");
                        
                    }
                    
                    // invsum is only adjusted in areas whose pckcod is anything other than 'N',
                    // and a null pckcod also counts as not 'N'. The quantity removed is the summed
                    // lodqty for the item.
                    if (!"N".equals(invRes.getString("pckcod"))) {
                
                        try {
                     
                            cleanupInvsum(
                                    invRes.getString("wh_id"), 
                                    invRes.getString("arecod"), 
                                    invRes.getString("stoloc"), 
                                    nxtRes.getString("prtnum"), 
                                    nxtRes.getString("prt_client_id"), 
                                    nxtRes.getInt("lodqty"));
                            
                        } catch (NotFoundException nfEx) {
                         
                            // A missing invsum row is tolerated so the remaining items and pending
                            // rows still get processed.
                            mocaCtxt.trace("Failed to update missing invsum - ignoring.");
                            
                        }
                        
                    }
                    
                }
                
            }

            // invmov_lodnum is the id stored on the pending row. For child rows from getChildren
            // it is the subnum or dtlnum chosen by lodlvl, so the delete targets the child's own
            // invmov row.
            removePendingMoves(
                    invRes.getString("invmov_lodnum"), 
                    invRes.getString("lodlvl"), 
                    invRes.getString("stoloc"),
                    invRes.getString("wh_id"), 
                    invRes.getInt("seqnum"));
            
            // Runs after each removal with the same id and level, so the capacity change is
            // applied once per pending row.
            adjustLocationMaxCapacity(
                    invRes.getString("wh_id"),
                    invRes.getString("stoloc"), 
                    invRes.getString("invmov_lodnum"), 
                    invRes.getString("lodlvl"));
            
        }
        
    }
    
    /**
     * 
     * Deallocates location information by work reference.
     * 
     * @param workReference Work Reference
     * @param workRefDetail Work Reference Detail
     * @throws MocaException
     */
    private void deallocateByWorkReference(
            final String workReference, 
            final String workRefDetail) throws MocaException {
        
        // Only the work reference and its detail drive this path; no inventory ids are available
        // here.
        mocaCtxt.trace("Deallocate by pckwrk information only.");
        
        MocaResults pckMovRes;
        
        try {
        
            // Lists the pckmov stops for the pick's cmbcod, but only while the pick detail still
            // has pckqty different from appqty, in seqnum order.
            pckMovRes = getPickMoveInformation(workReference, workRefDetail);
            
        } catch (NotFoundException nfEx) {
            
            mocaCtxt.trace("Failed to retrieve pckmov/arecod information for pick - ignoring.");
            
            // No pckmov rows means no qvlwrk or invsum cleanup; the appqty check and the pckmov
            // delete below still run.
            pckMovRes = new SimpleResults();
            
        }
        
        // Not guarded: a NotFoundException from this query propagates and aborts the deallocation.
        MocaResults qvlRes = getPickInformation(workReference, workRefDetail);
        
        // Rows come in seqnum order, so the last row here is the pckmov stop with the highest
        // seqnum.
        while (pckMovRes.next()) {
            
            if (pckMovRes.getBoolean("sigflg")) {
                
                // The inner loop walks every grouped pick row for each sigflg stop and consumes
                // qvlRes, which is rewound after the loop.
                while (qvlRes.next()) {
                    
                    
                    // Update qvlwrk and clean up invsum
                    //
                    
                    String nextLoc = pckMovRes.getString("stoloc");
                    
                    // The check depends only on the outer row, so a stop with an empty stoloc
                    // skips every pick row for that stop.
                    if (nextLoc == null || nextLoc.isEmpty()) {
                   
                        continue;
                        
                    }
                    
                    // Only the final pckmov stop releases qvlwrk. With stops A then B, both
                    // sigflg, invsum is cleaned at A and B, but updateQvlWork runs only for B.
                    if (!pckMovRes.hasNext()) {
                        
                        updateQvlWork(
                                pckMovRes.getString("wh_id"), 
                                pckMovRes.getString("stoloc"), 
                                qvlRes.getString("prtnum"), 
                                qvlRes.getString("prt_client_id"), 
                                qvlRes.getString("lodlvl"), 
                                qvlRes.getString("asset_typ"), 
                                qvlRes.getInt("remqty"));
                        
                    }
                    
                    // invsum is cleaned for every sigflg stop whose pckcod is not 'N', using
                    // remqty, the quantity still to pick.
                    if (!"N".equals(pckMovRes.getString("pckcod"))) {
                        
                        cleanupInvsum(
                                pckMovRes.getString("wh_id"), 
                                pckMovRes.getString("arecod"), 
                                pckMovRes.getString("stoloc"), 
                                qvlRes.getString("prtnum"), 
                                qvlRes.getString("prt_client_id"), 
                                qvlRes.getInt("remqty"));
                        
                    }
                
                }
                
                // Rewinds so the next sigflg stop walks the pick rows from the start.
                qvlRes.reset();
                
            }
            
        }
        
        // Sums appqty over all pick rows. Zero means nothing on these picks has been picked yet.
        int appQty = 0;
        
        // qvlRes may be unread, or already walked, depending on whether any stop had sigflg, so it
        // is rewound to give the sum a full pass either way.
        qvlRes.reset();
        
        while (qvlRes.next()) {
            
            appQty += qvlRes.getInt("appqty");
            
        }
        
        // Pick rows with appqty 3 and 0 give 3, and the pckmov rows stay. Rows with appqty 0 and 0
        // give 0 and remove them. The boolean result of the delete is not used.
        if (appQty == 0) {
            
            deletePicKMoves(workReference, workRefDetail);
            
        }
        
    }
    
    /**
     * Gets all pending locations for deallocation.
     * 
     * @param argMap
     * @return <results>
     *            <row>
     *               <col name = 'wh_id' type = 'string'/>
     *               <col name = 'stoloc' type = 'string'/>   
     *            </row>
     *         </results>
     * @throws MocaException
     */
    private MocaResults getLocationsToDeallocate(Map<String, Object> argMap) throws MocaException {
        
        // The key names in argMap choose the query; execDeallocateLocation puts either the
        // work-reference keys or lodnum and lodlvl into it, never both.
        String locCmd = "";
        
        // Either work-reference key selects the pckwrk query. Joining pckmov on cmbcod returns one
        // row per pckmov stop, each repeating the detail's dstloc.
        if (argMap.containsKey("wrkref") || argMap.containsKey("wrkref_dtl")) {
        
            // work reference information has been provided
            //
            
            locCmd = 
                "select pm.wh_id,                           " +
                "       pm.stoloc,                          " +
                "       pw.dstloc                           " +
                "  from pckwrk_dtl pw,                      " +
                "       pckmov pm                           " +
                " where pw.wrkref     = :wrkref             " +
                "   and pw.wrkref_dtl = :wrkref_dtl         " +
                "   and pm.cmbcod     = pw.cmbcod           ";
            
        }
        else {
            
            // assume load number information has been provided
            //
            locCmd = 
                "select im.wh_id,                   " +
                "       im.stoloc                   " +
                "  from invmov im                   " + 
                " where im.lodnum = :lodnum         " +
                "   and im.lodlvl = :lodlvl         ";
            
        }
        
        // Binds by name from argMap. The NotFoundException raised when no rows match is handled by
        // execDeallocateLocation.
        return mocaCtxt.executeSQL(locCmd, argMap);
        
    }

    /**
     * Gets all pending inventory locations for deallocation.
     * 
     * @param argMap
     * @param levelName Level
     * @return <results>
     *            <row>
     *               <col name = 'wh_id' type = 'string'/>
     *               <col name = 'stoloc' type = 'string'/>   
     *            </row>
     *         </results>
     * @throws MocaException
     */
    private MocaResults getPendingInventoryLocations(
            Map<String, Object> argMap, 
            String levelName) throws MocaException {
        
        // The level filter is added only when the caller put lodlvl in the map; the subload
        // fallback does and the load fallback does not.
        String loadLevelClause1 = "";
        
        if (argMap.containsKey("lodlvl")) {
            
            loadLevelClause1 = " and piv.lodlvl = :lodlvl ";
            
        }
        
        // pndloc is aliased to stoloc so the result has the same wh_id/stoloc shape as the invmov
        // query. With levelName subnum the filter reads piv.subnum = :subnum and piv.lodlvl =
        // :lodlvl, ordered by seqnum.
        String locCmd = String.format(
                "select piv.wh_id wh_id,         " +
                "       piv.pndloc stoloc         " +
                "  from pndinv_view piv           " +
                " where piv.%s = :%s              " +
                "         %s                      " +
                " order by piv.seqnum             ",
                levelName,
                levelName,
                loadLevelClause1);
        
        return mocaCtxt.executeSQL(locCmd, argMap);
        
    }
    
    /**
     * Queries inventory by level to determine contents.
     * 
     * @param argMap Arguments
     * @return <results>
     *            <row>
     *               <col name = 'prtnum' type = 'string'/>
     *               <col name = 'prt_client_id' type = 'string'/>
     *               <col name = 'asset_typ' type = 'string'/>
     *               <col name = 'lodqty' type = 'integer'/>   
     *            </row>
     *         </results>
     * @throws MocaException
     */
    private MocaResults getInventory(Map<String, Object> argMap) throws MocaException {

        // Defaults describe a load: match on ivl.lodnum and group by ivl.asset_typ. The branches
        // below switch the matching table for details and subloads.
        String groupBy = "ivl.asset_typ";
        String levelName = "lodnum";
        String selectAssetType = groupBy;
        String tableName = "ivl";
        
        // For a detail, the filter becomes ivd.dtlnum = :dtlnum and asset_typ is returned as null.
        // groupBy keeps its ivl.asset_typ default.
        if (argMap.containsKey("dtlnum")) {
            
            levelName = "dtlnum";
            selectAssetType = "null asset_typ";
            tableName = "ivd";
            
        }
        else if (argMap.containsKey("subnum")) {

            groupBy = "ivs.asset_typ";
            levelName = "subnum";
            selectAssetType = groupBy;
            tableName = "ivs";
            
        }
        
        // invdtl, invsub and invlod are joined through subnum and lodnum, and untqty is summed per
        // item, client and asset type into lodqty. At load level, details of 4 and 6 units of one
        // item with one asset type give a single row with lodqty 10.
        String invCmd = String.format(
                "select ivd.prtnum,                    " +
                "       ivd.prt_client_id,             " +
                "       %s,                            " +
                "       sum(ivd.untqty) lodqty         " +
                "  from invdtl ivd,                    " +
                "       invsub ivs,                    " +
                "       invlod ivl                     " +
                " where ivd.subnum = ivs.subnum         " +
                "   and ivs.lodnum = ivl.lodnum         " +
                "   and %s.%s      = :%s                " +
                " group by ivd.prtnum,                  " +
                "       ivd.prt_client_id,              " +
                "       %s                              ",
                selectAssetType,
                tableName,
                levelName,
                levelName,
                groupBy);
        
        return mocaCtxt.executeSQL(invCmd, argMap);
        
    }
    
    /**
     * Determines the contents of a level by finding all pending inventory.
     * 
     * @param argMap
     * @param levelName
     * @return <results> 
     *             <row> 
     *               <col name = 'stoloc' type = 'string'/> 
     *               <col name = 'sigflg' type = 'boolean'/>
     *               <col name = 'pckcod' type = 'string'/>
     *               <col name = 'invmov_lodnum' type = 'string'/>
     *               <col name = 'seqnum' type = 'integer'/>
     *               <col name = 'lodlvl' type = 'string'/>
     *               <col name = 'arecod' type = 'string'/>
     *               <col name = 'wh_id' type = 'string'/>
     *             </row>
     *         </results>
     * @throws MocaException
     */
    private MocaResults getChildren(Map<String, Object> argMap, String levelName) throws MocaException {
        
        // lodlvl filtering and the id column returned depend on which keys deallocateByInventoryId
        // put in the map.
        String loadLevelClause = "";
        String loadNumberClause = " piv.dtlnum ";
       
        if (argMap.containsKey("lodlvl")) {
            
            loadLevelClause = " and piv.lodlvl = :lodlvl ";
            
        }
        
        // When searching under a load, the returned invmov_lodnum follows each row's level: subnum
        // for 'S' rows and dtlnum for 'D' rows. Any other level yields null. Under a subload only
        // details match, so dtlnum is used directly.
        if (!argMap.containsKey("subnum")) {
            
            loadNumberClause = 
                    String.format(" decode(piv.lodlvl, '%s', piv.subnum, " +
                                    "                   '%s', piv.dtlnum) ", "S", "D");
        }
        
        // Pending rows are joined to locmst and aremst on location and warehouse so each carries
        // its area's sigflg, pckcod and arecod. Columns are aliased to match getPendingInvArea,
        // letting deallocateByInventoryId read either result the same way.
        String childCmd = String.format(
                "select piv.pndloc stoloc,                   " +
                "       aremst.sigflg,                       " +
                "       aremst.pckcod,                       " + 
                "       %s invmov_lodnum,             	" + /* @nodecode:exempt: Deallocation code block */
                "	     piv.seqnum,                          " + /* @nodecode:exempt: Deallocation code block */
                "       piv.lodlvl,                          " +
                "       aremst.arecod,                       " +
                "       aremst.wh_id                         " +
                "  from locmst,                              " +
                "       aremst,                              " +
                "       pndinv_view piv                      " +
                " where piv.pndloc    = locmst.stoloc         " +
                "   and piv.wh_id     = locmst.wh_id         " +
                "   and locmst.arecod = aremst.arecod         " +
                "   and locmst.wh_id  = aremst.wh_id          " +
                "   and piv.%s        = :%s                   " +
                "   %s                                        " +
                " order by piv.seqnum                        ",
                loadNumberClause,
                levelName,
                levelName,
                loadLevelClause);
        
        return mocaCtxt.executeSQL(childCmd, argMap);
        
    }
    
    /**
     * Determines pending inventory move location and area for provided load number and level.
     * 
     * @param argMap arguments
     * @return <results> 
     *             <row> 
     *               <col name = 'stoloc' type = 'string'/> 
     *               <col name = 'sigflg' type = 'boolean'/>
     *               <col name = 'pckcod' type = 'string'/>
     *               <col name = 'invmov_lodnum' type = 'string'/>
     *               <col name = 'seqnum' type = 'integer'/>
     *               <col name = 'lodlvl' type = 'string'/>
     *               <col name = 'arecod' type = 'string'/>
     *               <col name = 'wh_id' type = 'string'/>
     *             </row>
     *         </results>
     * @throws MocaException
     */
    private MocaResults getPendingInvArea(Map<String, Object> argMap) throws MocaException {
        
        // Selects the invmov rows for exactly one id and level, with area data taken through
        // locmst. Both lodnum and lodlvl must be in the map, which every caller supplies.
        String argumentCmd = 
                "select invmov.stoloc,                       " +
                "       aremst.sigflg,                       " +
                "       aremst.pckcod,                       " + 
                "       invmov.lodnum invmov_lodnum,         " +
                "	     invmov.seqnum,                       " + /* @nodecode:exempt: Deallocation code block */
                "       invmov.lodlvl,                       " +
                "       aremst.arecod,                       " +
                "       aremst.wh_id                         " +
                "  from locmst,                              " +
                "       aremst,                              " +
                "       invmov                               " +
                " where invmov.lodnum = :lodnum               " +
                "   and invmov.lodlvl = :lodlvl               " +
                "   and invmov.stoloc = locmst.stoloc         " +
                "   and invmov.wh_id  = locmst.wh_id          " +
                "   and locmst.arecod = aremst.arecod         " +
                "   and locmst.wh_id  = aremst.wh_id          " +
                " order by invmov.seqnum                      ";
        
        return mocaCtxt.executeSQL(argumentCmd, argMap);
         
    }
    
    /**
     * Removes pending moves from the specified load number.
     * 
     * @param loadNumber Load number
     * @param loadLevel Level
     * @param storageLocation Storage Location
     * @param warehouseId Warehouse ID
     * @param sequenceNumber Sequence Number
     * @throws MocaException
     */
    private void removePendingMoves(
            final String loadNumber, 
            final String loadLevel, 
            final String storageLocation,
            final String warehouseId,
            final int sequenceNumber) throws MocaException {
        
        // All five keys are matched, so at most the single pending move read by the caller is
        // removed, not every move for that id.
        String argumentCmd = 
                "delete                    from invmov " +
                " where lodnum = :lodnum               " +
                "   and lodlvl = :lodlvl               " +
                "   and stoloc = :stoloc               " +
                "   and wh_id  = :wh_id                " +
                "   and seqnum = :seqnum               ";
        
        mocaCtxt.executeSQL(
                argumentCmd, 
                new MocaArgument[] {
                    new MocaArgument("lodnum", loadNumber),
                    new MocaArgument("lodlvl", loadLevel),
                    new MocaArgument("stoloc", storageLocation),
                    new MocaArgument("wh_id",  warehouseId),
                    new MocaArgument("seqnum", sequenceNumber)
                    }
                );
        
    }
    
    /**
     * Adjusts a location's max capacity.
     * 
     * @param warehouseId Warehouse ID
     * @param storageLocation Storage Location
     * @param inventoryId Inventory ID (loadNumber, subNumber, detailNumber)
     * @param loadLevel Level
     * @throws MocaException
     */
    private void adjustLocationMaxCapacity(
            final String warehouseId,
            final String storageLocation, 
            final String inventoryId,
            final String loadLevel) throws MocaException {
        
        // Unlike the SQL above, this runs a named command with @ variables; asgflg is always
        // passed as 1.
        String argumentCmd = 
                "adjust location max capacity " +
                " where wh_id  = @wh_id       " +
                "   and stoloc = @stoloc      " +
                "   and invtid = @invtid      " +
                "   and lodlvl = @lodlvl      " +
                "   and asgflg = @asgflg      ";
        
        mocaCtxt.executeCommand( 
                argumentCmd, 
                new MocaArgument[] { 
                    new MocaArgument("wh_id", warehouseId), 
                    new MocaArgument("stoloc", storageLocation), 
                    new MocaArgument("invtid", inventoryId), 
                    new MocaArgument("lodlvl", loadLevel), 
                    new MocaArgument("asgflg", 1)
                    } 
            ); 
        
    }
    
    /**
     * Removes a pick move.
     * Removes any pick moves associated with the combination code.
     * 
     * @param workReference Work Reference
     * @param workRefDetail Work Reference Detail
     * @return true if pick move successfully deleted, else false
     * @throws MocaException
     */
    private boolean deletePicKMoves(String workReference, String workRefDetail) throws MocaException {
        
        // Deletes the pckmov rows of this pick's cmbcod only when no pckwrk_dtl row for a
        // different wrkref shares that cmbcod; otherwise the subquery yields nothing and no row is
        // deleted.
        String argumentCmd = 
                "delete                                           " +
                "  from pckmov                                    " +
                " where cmbcod =                                  " + 
                "      (select cmbcod                             " +
                "         from pckwrk_dtl pd1                     " + 
                "        where pd1.wrkref     = :wrkref            " +
                "          and pd1.wrkref_dtl = :wrkref_dtl        " + 
                "          and not exists                          " +
                "              (select 'x'                         " +
                "                 from pckwrk_dtl pd2              " +
                "                where pd2.cmbcod  = pd1.cmbcod    " + 
                "                  and pd2.wrkref <> :wrkref))     "; 
                
        // A NotFoundException is treated as no pckmov to delete and reported as false instead of
        // failing the deallocation.
        try {

            mocaCtxt.executeSQL(
                    argumentCmd,
                    new MocaArgument[]{
                            new MocaArgument("wrkref" , workReference),
                            new MocaArgument("wrkref_dtl", workRefDetail)
                            }
                    );
            
            return true;
            
        } catch (NotFoundException nfEx) {
           
            mocaCtxt.trace("Failed to delete missing pckmov - ignoring.");
            
            return false;
            
        }
        
    }
    
    /**
     * Updates the inventory summary - removes the provided quantity from the pending quantity.
     * 
     * @param argMap Arguments
     * @param quantity Pending Quantity to Remove
     * @return results of the update
     * @throws MocaException
     */
    private MocaResults updateInvSum(Map<String, Object> argMap, int quantity) throws MocaException {
        
        // The Java pattern and the database format string passed below describe the same 14-digit
        // layout, so the text written into the update parses back to the same instant.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        
        // min and max fifdte give the oldest and newest dates still in the location for this item;
        // nvl falls back to sysdate when no inventory remains.
        String dateQuery = 
                "select nvl(min(fifdte), sysdate) olddte,        " +
                "       nvl(max(fifdte), sysdate) newdte         " +
                "  from inventory_view                           " +
                " where stoloc        = :stoloc                  " +
                "   and wh_id         = :wh_id                   " +
                "   and prtnum        = :prtnum                  " +
                "   and prt_client_id = :prt_client_id           ";
        
        MocaResults dteRes = mocaCtxt.executeSQL(dateQuery, argMap);
        // An aggregate query without a group by returns exactly one row, so a single next()
        // positions on it.
        dteRes.next();
        
        // Locale.ENGLISH keeps the %d quantity in ASCII digits. Subtracting removes only the
        // pending part: pndqty 8 with quantity 5 leaves 3, while newdte and olddte are refreshed.
        String updateCmd = String.format(
                Locale.ENGLISH,
                "update invsum                          " +
                "   set pndqty        = pndqty - %d,    " +
                "       newdte        = to_date('%s', '%s'), " + 
                "       olddte        = to_date('%s', '%s')  " +
                " where arecod        = :arecod         " +
                "   and stoloc        = :stoloc         " +
                "   and wh_id         = :wh_id          " + 
                "   and prtnum        = :prtnum         " +
                "   and prt_client_id = :prt_client_id  ",
                quantity,
                sdf.format(dteRes.getDateTime("newdte")),
                "YYYYMMDDHH24MISS",
                sdf.format(dteRes.getDateTime("olddte")),
                "YYYYMMDDHH24MISS");
        
        return mocaCtxt.executeSQL(updateCmd, argMap); 
        
    }
    
    /**
     * Deletes an entry from the inventory summary.
     * 
     * @param argMap Arguments
     * @throws MocaException
     */
    private void deleteFromInvSum(Map<String, Object> argMap) throws MocaException {

        // Only deletes when the row would be left with nothing: pndqty must equal the quantity
        // being removed and untqty and comqty must both be 0. Otherwise no row matches and
        // cleanupInvsum falls back to an update.
        String argumentCmd = 
                "delete                                 " +
                "  from invsum                          " +
                " where arecod        = :arecod         " +
                "   and stoloc        = :stoloc         " +
                "   and wh_id         = :wh_id          " +
                "   and prtnum        = :prtnum         " +
                "   and prt_client_id = :prt_client_id  " +
                "   and pndqty        = :pndqty         " +
                "   and untqty        = 0               " +
                "   and comqty        = 0               ";
        
        mocaCtxt.executeSQL(argumentCmd, argMap);                     
        
    }
    
    /**
     * Checks for the existence of an entry in invsum.
     * 
     * @param argMap Arguments
     * @return true if exists, otherwise false
     * @throws MocaException
     */
    private boolean doesInvsumExist(Map<String, Object> argMap) throws MocaException {
        
        // Returns one row when a matching invsum row exists and none otherwise, so existence is
        // read from whether the query raises NotFoundException.
        String argumentCmd = 
                "select 1                                     " +
                "  from dual                                  " +
                " where exists                                " +
                "       (select 1                             " +
                "          from invsum                        " +
                "         where arecod        = :arecod       " +
                "           and stoloc        = :stoloc       " +
                "           and wh_id         = :wh_id        " +
                "           and prtnum        = :prtnum       " +
                "           and prt_client_id = :prt_client_id)";
        
        try {
            
            mocaCtxt.executeSQL(argumentCmd, argMap);
            
            return true;
            
        } catch (NotFoundException nfEx) {
                
            return false;
            
        }
        
    }

    /**
     * Deletes from qvl work.
     * 
     * @param rowId Row Id
     * @return results of the delete
     * @throws MocaException
     */
    private MocaResults deleteFromQvlWork(Object rowId) throws MocaException {
        
        // rowid is the value read from the row that getQvlWork selected and locked, so exactly
        // that qvlwrk row is removed.
        String argumentCmd = 
                "delete                 from qvlwrk " +
                " where rowid = :rowid                 ";
        
        return mocaCtxt.executeSQL(
                argumentCmd, 
                new MocaArgument[] {
                        new MocaArgument("rowid", rowId)
                        });
        
    }
    
    /**
     * Updates a location - sets the pending quantity (subtracts quantity).
     * 
     * @param warehouseId Warehouse ID
     * @param storageLocation Storage Location
     * @param quantity Quantity
     * @return results of the update
     * @throws MocaException
     */
    private MocaResults updateLocation(
            final String warehouseId, 
            final String storageLocation, 
            final double quantity) throws MocaException {

        // Locale.ENGLISH keeps the decimal point a period in the SQL text; %f writes six decimals,
        // so 2.5 becomes 2.500000.
        String updateCmd = String.format(
                Locale.ENGLISH,
                "update locmst                  " +
                "   set pndqvl = pndqvl - %f    " +
                " where stoloc = :stoloc        " +
                "   and wh_id  = :wh_id         ",
                quantity);
        
        return mocaCtxt.executeSQL(
                updateCmd,
                new MocaArgument[] {
                        new MocaArgument("wh_id", warehouseId), 
                        new MocaArgument("stoloc", storageLocation)
                        });
        
    }
    
    /**
     * Gets Qvl Work records.
     * 
     * @param argMap Arguments
     * @param quantity Quantity
     * @return <results>
     *            <row>
     *              <col name = 'pndqvl' type = 'float'/> 
     *              <col name = 'rowid' type = 'string'/>
     *            </row>
     *         </results>
     * @throws MocaException
     */
    private MocaResults getQvlWork(Map<String, Object> argMap, int quantity) throws MocaException {
        
        // The sort places the row that best fits the quantity first, and updateQvlWork acts only
        // on that first row.
        String assetTypeClause = "";
        // Sorts rows with a null asset_typ ahead of others; it is used only when no asset type
        // filter applies.
        String firstClause = " decode(asset_typ, null, 0, 1), ";
        // Ranks exact matches first, then rows with more units, then rows with fewer, each ranked
        // by distance. For quantity 10, rows with untqty 10, 12 and 7 sort in that order, and 12
        // comes before 15.
        String secondClause = 
                String.format(
                    Locale.ENGLISH,
                    " decode(sign(untqty - %d), 0, 0, 1, 1, 2),  abs(%d - untqty) ",
                        quantity,
                        quantity);
        String orderByClause = firstClause + secondClause;
        
        // With an asset type, the filter already fixes asset_typ, so only the quantity ranking is
        // kept.
        if (argMap.containsKey("asset_typ")) {
            
            assetTypeClause = " and asset_typ     = :asset_typ ";
            orderByClause = secondClause;
            
        }
        
        // for update locks the selected qvlwrk rows until the transaction ends, so the pndqvl read
        // here still matches when the location is adjusted and the row deleted.
        String qvlCmd = String.format(
                "select pndqvl,                               " +
                "       rowid                                 " +
                "  from qvlwrk                                " +
                " where prtnum        = :prtnum               " +
                "   and prt_client_id = :prt_client_id        " +
                "   and stoloc        = :stoloc               " +
                "   and wh_id         = :wh_id                " +
                "   %s                                        " +
                " order by %s                                 " +
                " for update of pndqvl                        ",
                assetTypeClause,
                orderByClause);
        
        return mocaCtxt.executeSQL(qvlCmd, argMap);
        
    }
    
    /**
     * Gets the pick move location information.
     * 
     * @param workReference Work Reference
     * @param workRefDetail Work Reference Detail
     * @return <results>
     *            <row>
     *               <col name = 'stoloc' type = 'string'/>   
     *               <col name = 'sigflg' type = 'boolean'/> 
     *               <col name = 'pckcod' type = 'string'/>
     *               <col name = 'arecod' type = 'string'/>
     *               <col name = 'wh_id' type = 'string'/>
     *             </row>
     *          </results>
     * @throws MocaException
     */
    private MocaResults getPickMoveInformation(String workReference, String workRefDetail) throws MocaException {
        
        // Only pick details whose pckqty differs from appqty count, so a fully picked detail
        // returns no stops. Rows are ordered by seqnum, which deallocateByWorkReference relies on
        // to spot the last stop.
        String getStolocCmd = 
                "select pm.stoloc,                               " +
                "       ar.sigflg,                               " +
                "       ar.pckcod,                               " +
                "       ar.arecod,                               " +
                "       ar.wh_id                                 " +
                "  from pckmov pm,                               " +
                "       aremst ar                                " +
                " where pm.cmbcod =                              " +
                "      (select cmbcod                            " +
                "         from pckwrk_dtl                        " +
                "        where wrkref      = :wrkref             " +
                "          and wrkref_dtl  = :wrkref_dtl         " +
                "          and pckqty     != appqty)             " +
                "   and pm.arecod           = ar.arecod          " +
                "   and pm.wh_id            = ar.wh_id           " +
                " order by pm.seqnum                             ";
        
        return mocaCtxt.executeSQL(
                getStolocCmd,
                new MocaArgument[] {
                    new MocaArgument("wrkref", workReference),
                    new MocaArgument("wrkref_dtl", workRefDetail)
                    }
                );
    }
    
    /**
     * Gets the pick location and quantity information.
     * 
     * @param workReference Work Reference
     * @param workRefDetail Work Reference Detail
     * @return <results>
     *            <row>
     *               <col name = 'prtnum' type = 'string'/>   
     *               <col name = 'prt_client_id' type = 'string'/> 
     *               <col name = 'remqty' type = 'integer'/>
     *               <col name = 'appqty' type = 'integer'/>
     *               <col name = 'asset_typ' type = 'string'/>
     *               <col name = 'lodlvl' type = 'string'/>
     *             </row>
     *          </results>
     * @throws MocaException
     */
    private MocaResults getPickInformation(String workReference, String workRefDetail) throws MocaException {
     
        // Covers every pick row sharing the cmbcod values of this work reference, grouped by item,
        // client, asset type and level. Two rows in one group with pckqty 10/appqty 4 and pckqty
        // 6/appqty 0 give remqty 12 and appqty 4.
        String getInformationCmd = 
                "select pw.prtnum,                                          " +
                "       pw.prt_client_id,                                   " +
                "       sum(pw.dtl_pckqty - pw.dtl_appqty) remqty,          " +
                "       sum(pw.dtl_appqty) appqty,                          " +
                "       pw.asset_typ,                                       " +
                "       pw.lodlvl                                           " +
                "  from pckwrk_view pw                                      " +  
                " where pw.cmbcod in                                        " +
                "           (select cmbcod                                  " +
                "              from pckwrk_dtl                              " +
                "             where pckwrk_dtl.wrkref     = :wrkref         " +
                "               and pckwrk_dtl.wrkref_dtl = :wrkref_dtl)    " +
                " group by pw.prtnum,                                       " +
                "          pw.prt_client_id,                                " +
                "          pw.asset_typ,                                    " +
                "          pw.lodlvl                                        "; 
                
        return mocaCtxt.executeSQL(
                getInformationCmd,
                new MocaArgument[]{
                    new MocaArgument("wrkref", workReference),
                    new MocaArgument("wrkref_dtl", workRefDetail)
                    }
                );
        
    }
     
    /**
     * Releases one qvlwrk reservation for the item at the location: it picks the best match for
     * remainingQty, subtracts that row's pndqvl from the location's pndqvl, then deletes the row.
     */
    private void updateQvlWork(
            final String warehouseId,
            final String storageLocation,
            final String itemNumber,
            final String itemClientId,
            final String loadLevel,
            final String assetType,
            final int remainingQty) throws MocaException {
        
        Map<String, Object> qvlMap = new HashMap<String, Object>();
        
        qvlMap.put("wh_id", warehouseId);
        qvlMap.put("stoloc", storageLocation);
        qvlMap.put("prtnum", itemNumber);
        qvlMap.put("prt_client_id", itemClientId);

        // Asset type narrows the search only for load or subload levels; a detail level or null
        // level never filters on it.
        boolean loadOrSub = 
                "L".equals(loadLevel) || "S".equals(loadLevel);
        
        // An empty asset type adds no key, which also switches getQvlWork to the ordering that
        // ranks null asset_typ rows first.
        if ((assetType != null && !assetType.isEmpty()) && loadOrSub) {
         
            qvlMap.put("asset_typ", assetType);
            
        }
        
        MocaResults qvlRes = null;
        
        // A NotFoundException leaves qvlRes null, so neither the location nor qvlwrk is changed
        // below.
        try {
            
            qvlRes = getQvlWork(qvlMap, remainingQty);
            // Only the first row in getQvlWork's order is used; remainingQty only affects which
            // row that is.
            if (qvlRes != null) qvlRes.next();
               
        } catch (NotFoundException nfEx) {
            
            //do nothing here, it is okay.
            
        }
        
        if (qvlRes != null) {
            
            // The location is lowered by the stored pndqvl of the chosen row, not by remainingQty,
            // and only then is the row deleted.
            updateLocation(warehouseId, storageLocation, qvlRes.getDouble("pndqvl"));
            deleteFromQvlWork(qvlRes.getValue("rowid"));
            
        }
        
    }
    
    /**
     * Removes pendingQty of pending stock for the item from invsum, deleting the row when nothing
     * else is left in it and updating it otherwise.
     */
    private void cleanupInvsum(
            final String warehouseId,
            final String areaCode,
            final String storageLocation,
            final String itemNumber,
            final String itemClientId,
            final int pendingQty) throws MocaException {
        
        // coreMap holds the five keys that identify an invsum row and is shared by the existence
        // check and the update.
        Map<String, Object> coreMap = new HashMap<String, Object>();
        
        coreMap.put("wh_id", warehouseId);
        coreMap.put("arecod", areaCode);
        coreMap.put("stoloc", storageLocation);
        coreMap.put("prtnum", itemNumber);
        coreMap.put("prt_client_id", itemClientId);
        
        try {
            
            // A copy adds pndqty for the delete's exact-quantity match, so coreMap stays free of
            // that extra key.
            Map<String, Object> delMap = new HashMap<String, Object>();
            delMap.putAll(coreMap);
            delMap.put("pndqty", pendingQty);
            
            // With pndqty 5, untqty 0 and comqty 0, removing 5 deletes the row. With pndqty 8, the
            // delete matches nothing and the handler below lowers pndqty to 3.
            deleteFromInvSum(delMap);
            
        } catch (NotFoundException nfEx) {
            
            // The existence check keeps the update from running when there is no invsum row at
            // all; in that case nothing changes.
            if (doesInvsumExist(coreMap)) {

                // The update subtracts pendingQty and refreshes the row's dates from the inventory
                // still at the location.
                updateInvSum(coreMap, pendingQty);
                
            }
                                    
        } catch (MocaException mEx) {
            
            // might have some untqty - try to fix
            //
            updateInvSum(coreMap, pendingQty);
            
        }
        
    }
    
}
