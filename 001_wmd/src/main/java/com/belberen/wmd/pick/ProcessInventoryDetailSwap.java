/*
 * Swaps the allocation data of two inventory details, named by userDtlNum and systemDtlNum, by
 * running MOCA commands through the context captured when the object is built.
 * execProcessInventoryDetailSwap validates both numbers and loads both details. When their untqty
 * values match, it exchanges their distro_id, wrkref_dtl and ship_line_id, their invdtl_pck rows
 * and their invmov rows. Otherwise the larger detail is split by 'move inventory' into a new
 * detail holding the smaller quantity. The other detail swaps with that new detail, and
 * consolidate then decides by attributes and invmov stoloc whether to merge quantities. The caller
 * gets a one-row result of delta, dtlnum and swap_difference.
 */
package com.belberen.wmd.pick;

import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.exceptions.InvalidArgumentException;
import com.belberen.moca.exceptions.MissingArgumentException;
import com.belberen.moca.util.MocaUtils;

import java.util.Collections;

/**
 * Holds no state but the MOCA context, and every query, change and trace below goes through that
 * one context.
 */
public class ProcessInventoryDetailSwap
{
    
    /**
     * Set once in the constructor and shared by every helper, so all commands of one swap run on
     * the same context.
     */
    private MocaContext _moca;
    
    /**
     * The context is looked up when the object is built, not on each call, so the instance is tied
     * to the context that was current at construction.
     */
    public ProcessInventoryDetailSwap() {        
        _moca = MocaUtils.currentContext();
    }
    
    /**
     * Returns delta "n" when the quantities are equal, "x" when the user detail is larger and "y"
     * when it is smaller. For example, with user untqty 10 and system untqty 4, the user detail is
     * split, the system detail swaps with the new 4-unit detail and delta "x" is returned with the
     * new dtlnum. With 3 and 8 the system detail is split instead, and delta "y" is returned with
     * the user dtlnum.
     */
    public MocaResults execProcessInventoryDetailSwap(String userDtlNum, String systemDtlNum)
        throws MocaException
    {
        MocaResults aDtl;
        MocaResults bDtl;
        
        validateRequiredArguments(userDtlNum, systemDtlNum);
        
        // Both numbers must differ; otherwise the same detail would be read twice and its fields
        // written back onto itself, so this is rejected before any query runs.
        if (userDtlNum.equals(systemDtlNum)) {
            
            throw new InvalidArgumentException("UserDtlNum and systemDtlnum  " +
                "are both equal to [" + userDtlNum + "].  Terminating " +
                " here!");
        }
            
        
        // Each result comes back already positioned on its row, because getInventoryDetail calls
        // next(), so the getInt calls below read data directly.
        aDtl = getInventoryDetail(userDtlNum);
        bDtl = getInventoryDetail(systemDtlNum);
        
        // Equal quantities need no split: the two details can trade allocation fields as they
        // stand.
        if (aDtl.getInt("untqty") == bDtl.getInt("untqty")) {
            try {
                //Do a basic detail swap, since the two details
                //have the same quantities.
                 swap(aDtl, bDtl);
            }
            catch (MocaException e) {
                throw e;
            }
            
            //Make sure our move inventory (invmov) records are 
            //up to date.
            swapInventoryMoveRecords(aDtl.getString("dtlnum"), bDtl.getString("dtlnum"));
            
            // swap_difference here carries the shared quantity, not a difference. For example, two
            // 6-unit details return delta "n", the user dtlnum and 6.
            return buildReturnResults("n", aDtl.getString("dtlnum"), aDtl.getInt("untqty"));
        }
        else if (aDtl.getInt("untqty") > bDtl.getInt("untqty")) {
            // Larger user detail: the system detail is the one to consolidate into and the user
            // detail is split, giving delta "x".
            try {
                return swapAndConsolidate(bDtl, aDtl, "x");
            }
            catch (MocaException e) {
                _moca.trace("Error occured where A's untqty > B's untqty");
                throw e;
            }
        }
        else {
            try {
                // Smaller (or, after the checks above, only remaining) case: the user detail is
                // consolidated into and the system detail is split, giving delta "y".
                return swapAndConsolidate(aDtl, bDtl, "y");
            }
            catch (MocaException e) {
                _moca.trace("Error occured where A's untqty < B's untqty");
                throw e;
            }            
        }
    }
    
    /**
     * Null and empty strings are both treated as missing. The user number is checked first, so
     * when both are missing only "usrDtl" is reported.
     */
    private void validateRequiredArguments(String usrDtlNum, String sysDtlNum)
    throws MissingArgumentException {
        
        if (usrDtlNum == null || usrDtlNum.isEmpty()) {
            throw new MissingArgumentException("usrDtl");
        }
        
        if (sysDtlNum == null || sysDtlNum.isEmpty()) {
            throw new MissingArgumentException("sysDtl");
        }
    }
    
    /**
     * Exchanges distro_id, wrkref_dtl and ship_line_id between two invdtl rows, then the xdkref
     * and wrkref_dtl of their invdtl_pck rows. The new values come from the passed result sets,
     * which are not re-read between the two changes, so no temporary copy is needed. Callers must
     * pass results read before any change to these rows.
     */
    private void swap(MocaResults aDtl, MocaResults bDtl)
        throws MocaException
    {
        MocaResults aInvDtlPck;
        MocaResults bInvDtlPck;
        String aDtlNum = aDtl.getString("dtlnum");
        String bDtlNum = bDtl.getString("dtlnum");
        
        // A receives B's allocation fields and then B receives A's; both calls use values read
        // before either update.
        changeInventoryDetailRecord(aDtlNum, bDtl.getString("distro_id"), 
            bDtl.getString("wrkref_dtl"), bDtl.getString("ship_line_id"));
        
        changeInventoryDetailRecord(bDtlNum, aDtl.getString("distro_id"), 
            aDtl.getString("wrkref_dtl"), aDtl.getString("ship_line_id"));
        
        // get invdtl_pck for aDtlNum
        aInvDtlPck = _moca.executeCommand(
                "   [select invdtl_pck.xdkref, " +
                "         invdtl_pck.wrkref_dtl " +
                "    from invdtl_pck " +
                "   where invdtl_pck.dtlnum = @dtlnum" + 
                "] catch (-1403)",
                Collections.singletonMap("dtlnum", aDtlNum));  

        // get invdtl_pck for bDtlNum
        bInvDtlPck = _moca.executeCommand(
                "   [select invdtl_pck.xdkref, " +
                "         invdtl_pck.wrkref_dtl " +
                "    from invdtl_pck " +
                "   where invdtl_pck.dtlnum = @dtlnum" + 
                "] catch (-1403)",
                Collections.singletonMap("dtlnum", bDtlNum)); 
        
        // The pick reads end with catch (-1403), so a detail without an invdtl_pck row yields an
        // empty or null result instead of an error. When both details have a row, their fields are
        // exchanged. When only one has a row, it is recreated under the other dtlnum and removed
        // from its owner. When neither has one, nothing is done. Only the first row of each read
        // is used.
        if (aInvDtlPck != null && aInvDtlPck.hasNext() && 
            bInvDtlPck != null && bInvDtlPck.hasNext()) {
            
            aInvDtlPck.next();
            bInvDtlPck.next();
            
            changeInventoryDetailPickRecord(aDtlNum, 
                bInvDtlPck.getString("xdkref"), 
                bInvDtlPck.getString("wrkref_dtl"));
            
            changeInventoryDetailPickRecord(bDtlNum, 
                aInvDtlPck.getString("xdkref"), 
                aInvDtlPck.getString("wrkref_dtl"));
        }
        else if (aInvDtlPck != null && aInvDtlPck.hasNext() && 
            (bInvDtlPck == null || !bInvDtlPck.hasNext())) {
            
            // hasNext only tests for a row; next() positions on it before getString reads it.
            aInvDtlPck.next();
            
            createInventoryDetailPickRecord(bDtlNum, 
                aInvDtlPck.getString("xdkref"), 
                aInvDtlPck.getString("wrkref_dtl"));
            
            // The original row is removed only after its copy was created, so a failed create
            // leaves the source pick row in place.
            removeInventoryDetailPickRecord(aDtlNum);
        }
        else if (bInvDtlPck != null && bInvDtlPck.hasNext() && 
            (aInvDtlPck == null || !aInvDtlPck.hasNext())) {
            
            bInvDtlPck.next();
            
            createInventoryDetailPickRecord(aDtlNum, 
                bInvDtlPck.getString("xdkref"), 
                bInvDtlPck.getString("wrkref_dtl"));
            
            // Same order as above: create under the receiving detail first, then remove from the
            // source.
            removeInventoryDetailPickRecord(bDtlNum);
        }        
    }
        
    /**
     * Splits a quantity equal to consolidateTo's untqty out of splitFrom into a new detail, clears
     * that new detail's invmov rows, swaps consolidateTo's allocation fields with it, and then
     * lets consolidate merge or keep the quantities. For example, with consolidateTo at 4 and
     * splitFrom at 10, 'move inventory' is asked to move 4 units from splitFrom into a new detail.
     * The delta passed in is echoed back unchanged in the result.
     */
    private MocaResults swapAndConsolidate(MocaResults consolidateTo,
        MocaResults splitFrom, String delta)
        throws MocaException
    {               
        //Split the inventory from the 'from' to the 'to' untqty. 
        MocaResults rs = null;
        
        // A split failure is traced here and rethrown, so nothing after this point runs when the
        // split fails.
        try {
            rs = splitInventoryDetail(consolidateTo, splitFrom);
        }
        catch (MocaException e) {
            _moca.trace("Failure occured during inventory split " +
                "within swap and Consolidate!");
            throw e;
        }
        
        //If the split record is still identical to the splitFrom, the 'move
        //inventory' command did not have the desired disassociation result, and 
        //will fail.
        if (rs.getString("dtlnum").equals(splitFrom.getString("dtlnum"))) {
            // A returned dtlnum equal to splitFrom's means no new detail was created. Error 502 is
            // raised before any swap or invmov change is made.
            _moca.trace("'move inventory' did not split " + 
                splitFrom.getString("dtlnum") + "!  Failing.");
            throw new MocaException(502);
        }
        // Remove the invmov records of the newly split detail before swapping.
        deleteInventoryMoveRecords("'" + rs.getString("dtlnum") + "'");
        /*
         * Swap the consolidate to's data with the newly created inventory detail.
         */
        try {
            // The new detail is read fresh so that swap sees its current allocation fields and
            // pick row rather than the output of 'move inventory'.
            swap(consolidateTo, getInventoryDetail(rs.getString("dtlnum")));
        }
        catch (MocaException e) {
            _moca.trace("Error occured when trying to swap " +
                    consolidateTo.getString("dtlnum") + 
                " and the newly split " + "detail " +
                    rs.getString("dtlnum") + "! Failing.");
            throw e;
        }
        
        /* 
         * Determine if the detail should be consolidated, based on attributes, etc.
         */
        try {
            // consolidate returns consolidateTo's untqty, which becomes swap_difference. In the
            // 4-into-10 example above that is 4.
            int swapDifference = consolidate(consolidateTo, splitFrom, rs.getString("dtlnum"));
            
            
            // Chosen after consolidate so that only a completed consolidation produces a result.
            String dtlNumToMove = null;
            
            /*
             * For delta 'x' the newly split dtlnum is returned,
             * otherwise consolidateTo's dtlnum.
             */
            if (delta.equals("x")) {
                // For "x" the caller gets the newly split detail, which now holds consolidateTo's
                // former allocation.
                dtlNumToMove = rs.getString("dtlnum");
            } 
            else {
                // For "y" the caller gets consolidateTo's own dtlnum.
                dtlNumToMove = consolidateTo.getString("dtlnum");       
            }
            
            return buildReturnResults(delta, dtlNumToMove, swapDifference);                      
            
        }
        catch (MocaException e) {
            _moca.trace("Failure occured when trying to consolidate " + 
                splitFrom.getString("dtlnum") + " to " + 
                consolidateTo.getString("dtlnum"));
            throw e;
        }
        
        
    }
    
    /**
     * First compares every attribute column of splitFrom with the same-named column of
     * consolidateTo, then reads the invmov stoloc of each. When the attributes match and both
     * invmov stolocs are equal, splitFrom's untqty becomes the sum of both, consolidateTo's invdtl
     * row is removed and its invmov rows move to the new split dtlnum. When the attributes differ,
     * consolidateTo's invmov rows are copied to the new split dtlnum, then replaced with copies of
     * splitFrom's rows.
     */
    private int consolidate(MocaResults consolidateTo, MocaResults splitFrom, 
        String newSplitDtlNum) throws MocaException {
        
        MocaResults requirements = null;
        MocaResults attributes = null;
        MocaResults consolidateToLoc, splitFromLoc;
        
        // Starts true and can only be cleared by the attribute loop; one mismatched column is
        // enough to prevent consolidation.
        boolean doConsolidate = true;
            
        requirements = _moca.executeCommand(
            "list inventory attributes for swap " +
            "   where dtlnum = '" + consolidateTo.getString("dtlnum") + "'");
        
        attributes = _moca.executeCommand(
            "list inventory attributes for swap " +
            "   where dtlnum = '" + splitFrom.getString("dtlnum") + "'");
        
        // Only the first row of each attribute listing is compared; next() positions both result
        // sets on it.
        requirements.next();
        attributes.next();
        
        //If an attribute's value is anything other than the requirment
        //(and neither is '----'), do not consolidate. 
        String attribute, requirement;
        
        // The "----" value acts as a wildcard on either side. For example, "A" vs "A" matches, "A"
        // vs "----" is ignored, and "A" vs "B" clears doConsolidate. The loop does not stop at the
        // first mismatch.
        for (int i = 0; i < attributes.getColumnCount(); i++) {
            
            attribute = attributes.getString(i);
            // The requirement is looked up by the attribute's column name, so the two listings may
            // order their columns differently.
            requirement = requirements.getString(attributes.getColumnName(i));
            
            
            if (!attribute.equals(requirement) && 
                !attribute.equals("----") && !requirement.equals("----")) {
                
                doConsolidate = false;
            }         
        }
        
        _moca.trace("Ensuring [" + consolidateTo.getString("dtlnum") + 
            "] and " +  " [" + splitFrom.getString("dtlnum") + 
                "] have the same stoloc");
       
        // invmov is keyed here by lodnum equal to the detail's dtlnum. catch (-1403) lets a detail
        // without invmov rows give an empty or null result instead of failing.
        consolidateToLoc = _moca.executeCommand(
            "   [select stoloc " +
            "    from invmov " +
            "   where lodnum = '" + consolidateTo.getString("dtlnum") + "'] catch (-1403)");
        splitFromLoc = _moca.executeCommand(
            "   [select stoloc " +
            "    from invmov " +
            "   where lodnum = '" + splitFrom.getString("dtlnum") + "'] catch (-1403)");
        
        if (doConsolidate) {
            
            // next() both advances to and tests for the first invmov row. The && stops early, so
            // an empty consolidateTo result leaves splitFromLoc unread. Only the first row's
            // stoloc of each detail is compared.
            if (consolidateToLoc != null && consolidateToLoc.next() && splitFromLoc != null && splitFromLoc.next() &&
                consolidateToLoc.getString("stoloc").equals(splitFromLoc.getString("stoloc"))) {
                        
                _moca.trace("Attributes and requirements match between " + 
                    consolidateTo.getString("dtlnum") + " and " + 
                    splitFrom.getString("dtlnum") + ".  Additionally, these " +
                    "details have the same invmov stoloc.  These two details " +
                    "will be consolidated.");
                
                 
                 /*
                 * Since there was a swap() done before this, re-read the 
                 * consolidateTo and splitFrom details. 
                 */
                consolidateTo = getInventoryDetail(consolidateTo.getString("dtlnum"));
                // The re-read results replace the local references only; the caller's
                // consolidateTo and splitFrom stay as they were.
                splitFrom = getInventoryDetail(splitFrom.getString("dtlnum"));
                 
                _moca.trace("Consolidating [" + 
                    splitFrom.getString("dtlnum") + "]" + " into [" + 
                        consolidateTo.getString("dtlnum") + "].");
                _moca.trace("[" + splitFrom.getString("dtlnum") + 
                    "]'s untqty will be increased from " + 
                        splitFrom.getInt("untqty") + 
                        " to " + (consolidateTo.getInt("untqty") + 
                        splitFrom.getInt("untqty")) + ".");                             
                _moca.trace("Removing [" + consolidateTo.getString("dtlnum") + "]"); 
                 
                // The change and the remove are sent as one command joined by ";", so the remove
                // runs only after the untqty change. For example, re-read quantities of 4 and 6
                // set splitFrom to 10 and then remove consolidateTo.
                try {                
                    /*
                     * Increase splitFrom's untqty to equal
                     * that of splitFrom's + consolidateTo's, and then remove consolidateTo.                     
                     */
                     _moca.executeCommand(
                        "  change record " +
                        " where table  = 'invdtl' " +
                        "   and dtlnum = '" + splitFrom.getString("dtlnum") + "'" +
                        "   and untqty = '" + (consolidateTo.getInt("untqty") + 
                            splitFrom.getInt("untqty")) + "'" + " ; " +
                        "  remove record " +
                        "   where table  = 'invdtl' " +
                        "     and dtlnum = '" + consolidateTo.getString("dtlnum") + "'");
                    
                }
                
                catch (MocaException e) {
                    _moca.trace("Failure occured when trying to performing " +
                    		"record consolidation on invdtl table between dtlnum's: " +
                        splitFrom.getString("dtlnum") + " and " + 
                        consolidateTo.getString("dtlnum"));
                    throw e;
                }
                
                //Move consolidateTo's invmov dtlnum records to the newly split 
                //invdtl dtlnum.
                _moca.trace("Copying [" + consolidateTo.getString("dtlnum") + 
                    "]'s invmov records to [" + newSplitDtlNum + "].");
                
                // After consolidateTo's invdtl row is removed, its invmov rows are moved under the
                // new split dtlnum rather than deleted.
                try {
                
                    _moca.executeCommand(
                        " [update invmov " +
                        "  set lodnum = '" + newSplitDtlNum + "'" +
                        " where lodnum = '" + consolidateTo.getString("dtlnum") + "']");
        
                }
                catch (MocaException e) {
                    _moca.trace("Unable switch " + consolidateTo.getString("dtlnum") + 
                        "'s invmov records with the newly split " + newSplitDtlNum + 
                            "invdtl record.");
                    throw e;
                }               
            }
            _moca.trace("[" + consolidateTo.getString("dtlnum") + "] and [" + 
                splitFrom.getString("dtlnum") + 
                "] do not have the same stoloc!  We will not do any invmov " +
                "modifications!");
        }
        else {
            _moca.trace("Attributes and requriements do not match between " + 
                consolidateTo.getString("dtlnum") + " and " + 
                splitFrom.getString("dtlnum") + ".  These two details " +
                "will not be consolidated.  However, the split inventory " +
                "detail record and copied invmov will still exist.");                                   
            
            // From here the split detail and consolidateTo both stay as separate invdtl rows, and
            // only their invmov rows are rearranged.
            _moca.trace( "Copying [" + consolidateTo.getString("dtlnum") + "] " + 
                "to the newly split invdtl record [" + newSplitDtlNum + "].");
            
            //Create new invmov dtlnum records based on consolidateTo's attributes.
            try {
                // The select feeds each invmov row of consolidateTo into publish data, which
                // overrides lodnum with the new split dtlnum and passes the other columns through
                // by @+. create record then inserts one invmov row per selected row.
                _moca.executeCommand(" [select invmov.* " +
                    "  from invmov " +
                    "  where lodnum = '" + consolidateTo.getString("dtlnum") + "']" + " | " +
                    " publish data " +
                    "   where lodnum = '" + newSplitDtlNum + "'" +
                    "     and @+lodlvl " +
                    "     and @+seqnum " +
                    "     and @+stoloc " +
                    "     and @+wh_id " +
                    "     and @+xdkref " +
                    "     and @+xdkqty " +
                    "     and @+invmov_typ " +
                    "     and @+u_version " + " | " +
                    " create record " +
                    "  where table = 'invmov'");
            }
            catch (NotFoundException e) {
                // consolidateTo has no invmov records to copy
            }
            catch (MocaException e) {
                // A NotFoundException from the select is caught just above and means there was
                // nothing to copy; only other failures reach this trace and rethrow.
                _moca.trace("Failure occured when trying to " +
                    "copy new invmov record(s) based on " + 
                        consolidateTo.getString("dtlnum"));
                throw e;
            }
            
            //Take the invmov records for the split dtlnum and make them belong to 
            //consolidateTo's dtlnum.  
            _moca.trace("Changing the invmov for [" + 
                consolidateTo.getString("dtlnum") + "] " + 
                    "according to [" + splitFrom.getString("dtlnum") + "].");
            
            try {
                // consolidateTo's invmov rows are deleted first, with catch (-1403) so an empty
                // set does not stop the command. Copies of splitFrom's rows are then created under
                // consolidateTo's dtlnum, so consolidateTo ends with splitFrom's invmov data.
                _moca.executeCommand(
                    
                    " [delete from invmov " +
                    "  where lodnum = '" + consolidateTo.getString("dtlnum") + "'] catch (-1403)" + 
                    " ; " + " [select invmov.* " +
                    "    from invmov " +
                    "   where lodnum = '" + splitFrom.getString("dtlnum") + "']" + " | " +
                    " publish data " +
                    "   where lodnum = '" + consolidateTo.getString("dtlnum") + "'" +
                    "     and @+lodlvl " +
                    "     and @+seqnum " +
                    "     and @+stoloc " +
                    "     and @+wh_id " +
                    "     and @+xdkref " +
                    "     and @+xdkqty " +
                    "     and @+invmov_typ " +
                    "     and @+u_version " + " | " +
                    " create record " +
                    "  where table = 'invmov'");
                
            }
            catch (NotFoundException e) {
                // splitFrom has no invmov records to copy
            }
            catch (MocaException e) {
                _moca.trace("Failure occured when trying to swap values between invmov records.");
                throw e;
            }
        }
        // In the consolidation branch this is the re-read untqty of the removed consolidateTo row
        // as it stood before removal; otherwise it is the value from the caller's result set.
        return consolidateTo.getInt("untqty");
        
    }
    
    /**
     * Joins invdtl to its sub-load, load, location and part (for lodlvl) to get the fields that
     * swap and the split need. The GROUP BY over every selected column collapses identical joined
     * rows into one. The result is returned positioned on its first row, so callers read columns
     * without calling next().
     */
    private MocaResults getInventoryDetail(String dtlNum)
        throws MocaException
    {
        MocaResults rs = _moca.executeCommand(
            " [select invdtl.dtlnum, " +
            "       invdtl.untqty, " +
            "       invdtl.distro_id, " +
            "       invdtl.wrkref_dtl, " +
            "       invdtl.ship_line_id, " +
            "       invsub.subnum, " +
            "       invlod.lodnum, " +
            "       invlod.stoloc, " +
            "       locmst.wh_id, " +
            "       prtmst_view.lodlvl " +
            "  from invdtl, " +
            "       invsub, " +
            "       invlod, " +
            "       locmst, " +
            "       prtmst_view " +
            " where locmst.stoloc = invlod.stoloc " +
            "   and locmst.wh_id = invlod.wh_id " +
            "   and invlod.lodnum = invsub.lodnum " +
            "   and invsub.subnum = invdtl.subnum " +
            "   and invdtl.prtnum = prtmst_view.prtnum " +
            "   and invdtl.dtlnum = @dtlnum" + 
            " group by invdtl.dtlnum, " +
            "       invdtl.untqty, " +
            "       invdtl.distro_id, " +
            "       invdtl.wrkref_dtl, " +
            "       invdtl.ship_line_id, " +
            "       invsub.subnum, " +
            "       invlod.lodnum, " +
            "       invlod.stoloc, " +
            "       locmst.wh_id, " +
            "       prtmst_view.lodlvl ]",
            Collections.singletonMap("dtlnum", dtlNum));
        
        rs.next();
        
        return rs;
    } 
    
    
    /**
     * Maps null to "" so the quoted command values become '' instead of 'null'. For example, a
     * null wrkref_dtl yields wrkref_dtl = ''.
     */
    private String getNonNullValue(String stringValue) {
        
        if (stringValue != null) {
            return stringValue;
        }
        else {
            return "";
        }
    }
    
    
    /**
     * dtlnum selects the invdtl row and the other three values overwrite its columns; null values
     * are written as empty strings. A failure is traced with all four values and rethrown.
     */
    private void changeInventoryDetailRecord(String dtlNum, 
        String distroId, String wrkRefDtl, String shipLineId)
    throws MocaException {
        
        try {
            
            _moca.executeCommand(
                "change record " +
                " where table        = 'invdtl'" +                    
                "   and dtlnum       = '" + getNonNullValue(dtlNum) + "'" +
                "   and distro_id    = '" + getNonNullValue(distroId) + "'" +
                "   and wrkref_dtl   = '" + getNonNullValue(wrkRefDtl) + "'" +
                "   and ship_line_id = '" + getNonNullValue(shipLineId) + "'");                                                     
        }
        catch (MocaException e) {
            
            _moca.trace("Failed to change inventory detail (invdtl) record for dtlnum [" + 
                dtlNum + "], distro_id [" + distroId + "], " +
                    "wrkref_dtl [" + wrkRefDtl + "], ship_line_id [" + 
                        shipLineId + "].");
            
            throw e;
        }
    }
    
    
    /**
     * Overwrites xdkref and wrkref_dtl on the invdtl_pck row selected by dtlnum; null values
     * become empty strings.
     */
    private void changeInventoryDetailPickRecord(String dtlNum, 
        String xdkRef, String wrkRefDtl)
    throws MocaException {
        
        try {
            
            _moca.executeCommand(
                "change record " +
                " where table        = 'invdtl_pck'" +                    
                "   and dtlnum       = '" + getNonNullValue(dtlNum) + "'" +
                "   and xdkref       = '" + getNonNullValue(xdkRef) + "'" +
                "   and wrkref_dtl   = '" + getNonNullValue(wrkRefDtl) + "'");                                                     
        }
        catch (MocaException e) {
            
            _moca.trace("Failed to change inventory detail (invdtl_pck) record for dtlnum [" + 
                dtlNum + "], distro_id [" + xdkRef + "], " +
                    "wrkref_dtl [" + wrkRefDtl + "].");
            
            throw e;
        }
    }
    
    
    /**
     * Inserts one invdtl_pck row for dtlNum. swap calls this only for a detail whose pick read
     * returned no row.
     */
    private void createInventoryDetailPickRecord(String dtlNum, String xdkRef, String wrkRefDtl)
    throws MocaException {
        
        try {
            
            _moca.executeCommand(
                "create record " +
                " where table        = 'invdtl_pck'" +                    
                "   and dtlnum       = '" + dtlNum + "'" +
                "   and xdkref       = '" + getNonNullValue(xdkRef) + "'" +
                "   and wrkref_dtl   = '" + getNonNullValue(wrkRefDtl) + "'");                                                     
        }
        catch (MocaException e) {
            
            _moca.trace("Failed to create inventory detail (invdtl_pck) record for dtlnum [" + 
                dtlNum + "], distro_id [" + xdkRef + "], " +
                    "wrkref_dtl [" + wrkRefDtl + "].");
            
            throw e;
        }
    }
    
    
    /**
     * Removes every invdtl_pck row with this dtlnum, not only the one row swap copied.
     */
    private void removeInventoryDetailPickRecord(String dtlNum)
    throws MocaException {
        
        try {
            
            _moca.executeCommand(
                "remove record " +
                " where table  = 'invdtl_pck'" +                    
                "   and dtlnum = '" + dtlNum + "'");
        }
        catch (MocaException e) {
            
            _moca.trace("Failed to remove inventory detail (invdtl_pck) record for dtlnum [" + 
                dtlNum + "].");
            
            throw e;
        }
    }
    
    /**
     * Gives each detail the other's invmov rows (lodnum equals dtlnum here). When both have rows,
     * all of them are deleted first and then recreated crosswise from the two result sets read
     * before the delete. When only one detail has rows, they are recreated under the other dtlnum
     * and then deleted from the source. When neither has rows, nothing changes.
     */
    private void swapInventoryMoveRecords(String aDtlNum, String bDtlNum)
    throws MocaException {
        
        _moca.trace("Attempting to swap invmov records between two lodnum's: " + 
            aDtlNum + " and " + bDtlNum);
        
        MocaResults aInvMov = null;
        MocaResults bInvMov = null;
        
        try {
            
            aInvMov = _moca.executeCommand(
                "[select * " +
                "  from invmov " +
                " where lodnum = @lodnum" +
                "] catch (-1403)",
                Collections.singletonMap("lodnum", aDtlNum));
            
            bInvMov = _moca.executeCommand(
                "[select * " +
                "  from invmov " +
                " where lodnum = @lodnum" +
                "] catch (-1403)",
                Collections.singletonMap("lodnum", bDtlNum));
        }
        catch (MocaException e) {
            
            _moca.trace("An unexpected error occurred while attempting to " +
                    "query invmov records for swapping processing.");
            
            throw e;
        }
        
        // hasNext checks for rows without consuming them, so each while loop below starts at the
        // first row. For example, if A has 2 invmov rows and B has none, the second branch creates
        // both rows under B and then deletes A's.
        if (aInvMov != null && aInvMov.hasNext() && 
            bInvMov != null && bInvMov.hasNext()) {
            
            // Both sets go in one delete so that the recreated rows below cannot collide with rows
            // still held by the other lodnum.
            deleteInventoryMoveRecords("'" + aDtlNum + "', '" + bDtlNum + "'");
            
            
            while (aInvMov.next()) {
                
                createInventoryMoveRecord(bDtlNum, 
                    aInvMov.getString("lodlvl"), 
                    aInvMov.getInt("seqnum"), 
                    aInvMov.getString("stoloc"), 
                    aInvMov.getString("wh_id"), 
                    aInvMov.getString("xdkref"), 
                    aInvMov.getInt("xdkqty"), 
                    aInvMov.getString("invmov_typ"),
                    aInvMov.getInt("u_version"));
            }
                        
            
            while (bInvMov.next()) {
                
                createInventoryMoveRecord(aDtlNum, 
                    bInvMov.getString("lodlvl"), 
                    bInvMov.getInt("seqnum"), 
                    bInvMov.getString("stoloc"), 
                    bInvMov.getString("wh_id"), 
                    bInvMov.getString("xdkref"), 
                    bInvMov.getInt("xdkqty"), 
                    bInvMov.getString("invmov_typ"),
                    bInvMov.getInt("u_version"));
            }
        }
        else if (aInvMov != null && aInvMov.hasNext() && 
            (bInvMov == null || !bInvMov.hasNext())) {
                        
            while (aInvMov.next()) {
                
                createInventoryMoveRecord(bDtlNum, 
                    aInvMov.getString("lodlvl"), 
                    aInvMov.getInt("seqnum"), 
                    aInvMov.getString("stoloc"), 
                    aInvMov.getString("wh_id"), 
                    aInvMov.getString("xdkref"), 
                    aInvMov.getInt("xdkqty"), 
                    aInvMov.getString("invmov_typ"),
                    aInvMov.getInt("u_version"));
            }
            
            // Deleting after the copies are created means a failed create leaves A's original
            // invmov rows in place.
            deleteInventoryMoveRecords("'" + aDtlNum + "'");
        }
        else if (bInvMov != null && bInvMov.hasNext() && 
            (aInvMov == null || !aInvMov.hasNext())) {
                        
            while (bInvMov.next()) {
                
                createInventoryMoveRecord(aDtlNum, 
                    bInvMov.getString("lodlvl"), 
                    bInvMov.getInt("seqnum"), 
                    bInvMov.getString("stoloc"), 
                    bInvMov.getString("wh_id"), 
                    bInvMov.getString("xdkref"), 
                    bInvMov.getInt("xdkqty"), 
                    bInvMov.getString("invmov_typ"),
                    bInvMov.getInt("u_version"));
            }
            
            // Same create-then-delete order as the branch above, with the roles of A and B
            // reversed.
            deleteInventoryMoveRecords("'" + bDtlNum + "'");    
        }
    }
    
    /**
     * listOfLodNums is placed directly inside IN (...), so callers pass values already quoted and
     * comma-separated, such as "'X', 'Y'". catch (-1403) makes deleting zero rows a success.
     */
    private void deleteInventoryMoveRecords(String listOfLodNums)
    throws MocaException {
        
        _moca.trace("Attempting to delete invmov records for lodnum list: " + 
            listOfLodNums);
        
        try {
            
            _moca.executeCommand( 
                "[delete " +
                "  from invmov " +
                " where lodnum in (" + listOfLodNums + ")" +
                "] catch (-1403)");
        }
        catch (MocaException e) {
            
            _moca.trace("Failed to delete invmov records for lodnum list: " + 
                listOfLodNums);
            
            throw e;
        }
    }
    
    /**
     * seqnum, xdkqty and u_version are written unquoted as numbers. xdkref and invmov_typ pass
     * through getNonNullValue, and the other strings are quoted as given.
     */
    private void createInventoryMoveRecord(String lodNum,
        String lodLvl, int seqNum, String stoLoc, String whId,
        String xdkRef, int xdkQty, String invMovTyp, int uVersion)
    throws MocaException {
        
        _moca.trace("Attempting to create a new invmov record for lodnum: " + 
            lodNum + ")");
        
        try {
            
            _moca.executeCommand(
                "create record " +
                "where table      = 'invmov' " +
                "  and lodnum     = '" + lodNum + "'" +
                "   and lodlvl     = '" + lodLvl + "'" +
                "   and seqnum     = " + seqNum + "" +
                "   and stoloc     = '" + stoLoc + "'" +
                "   and wh_id      = '" + whId + "'" +
                "   and xdkref     = '" + getNonNullValue(xdkRef) + "'" +
                "   and xdkqty     = " + xdkQty + "" +
                "   and invmov_typ = '" + getNonNullValue(invMovTyp) + "'" +
                "   and u_version  = " + uVersion);
        }
        catch (MocaException e) {
            
            _moca.trace("Failed to create a new invmov record for lodnum: " + 
                lodNum + ")");
            
            throw e;
        }
    }
    
    /**
     * Builds the one-row result returned to the caller; dltNum fills the dtlnum column.
     */
    private MocaResults buildReturnResults(String delta, String dltNum, int swapDifference) {
        
        EditableResults rs = new SimpleResults();
        rs.addColumn("delta", MocaType.STRING);
        rs.addColumn("dtlnum", MocaType.STRING);
        rs.addColumn("swap_difference", MocaType.INTEGER);        
        rs.addRow();
        rs.setStringValue("delta", delta);
        rs.setStringValue("dtlnum", dltNum);
        rs.setIntValue("swap_difference", swapDifference);
        
        return rs;
    }
    
    /**
     * Counts the sub-loads on splitFrom's load that match the prmflg/idmflg filter. With more than
     * one, 'move inventory' is told to place the split into consolidateTo's subnum. Otherwise no
     * dstsub is given. Either way the split stays on splitFrom's load and location, takes
     * consolidateTo's untqty, and uses newdst = 1 and ign_restrict = 1.
     */
    private MocaResults splitInventoryDetail(MocaResults consolidateTo, MocaResults splitFrom)
    throws MocaException {
        
        MocaResults rs = null;
        
        _moca.trace("Attempting to split (" + consolidateTo.getString("untqty") + ") from " +
            "(" + splitFrom.getString("dtlnum") + ")");
        
        rs = _moca.executeCommand(
                "[select subnum " +                       
                "   from invsub " +
                "  where lodnum = '" + splitFrom.getString("lodnum") + "'" +
                "    and (prmflg = 1 or (prmflg = 0 and idmflg = 0)) ]");
        
        // Only a count above one adds dstsub; zero or one matching sub-load takes the shorter
        // command below.
        if (rs.getRowCount() > 1 ) {
            
            rs = null;
            rs = _moca.executeCommand(
                  "move inventory " + 
                  "   where srcdtl = '" + splitFrom.getString("dtlnum") + "'" +
                  "     and dstloc = '" + splitFrom.getString("stoloc") + "'" +
                  "     and dstlod = '" + splitFrom.getString("lodnum") + "'" +    
                  "     and dstsub = '" + consolidateTo.getString("subnum") + "'" +
                  "     and wh_id  = '" + splitFrom.getString("wh_id") + "'" +
                  "     and newdst = 1" +
                  "     and ign_restrict = 1" +
                  "     and untqty = '" + consolidateTo.getString("untqty") + "'" );
                          
        }
        else {
            
            rs = null;
            rs = _moca.executeCommand(
                  "move inventory " + 
                  "   where srcdtl = '" + splitFrom.getString("dtlnum") + "'" +
                  "     and dstloc = '" + splitFrom.getString("stoloc") + "'" +
                  "     and dstlod = '" + splitFrom.getString("lodnum") + "'" +                  
                  "     and wh_id  = '" + splitFrom.getString("wh_id") + "'" +
                  "     and newdst = 1" +
                  "     and ign_restrict = 1" +
                  "     and untqty = '" + consolidateTo.getString("untqty") + "'" );                
        }
         
        // Positions the 'move inventory' result on its first row so that swapAndConsolidate can
        // read the new dtlnum directly.
        rs.next();
        return rs;
    }   
}
