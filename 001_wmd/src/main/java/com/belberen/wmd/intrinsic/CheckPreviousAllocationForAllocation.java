package com.belberen.wmd.intrinsic;

import com.belberen.mcs.MissingArgumentException;
import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.util.MocaUtils;
import com.belberen.wmd.WMDErrors;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Checks whether a pick of pcklodqty from a location can be served by load details not needed by
 * the other picks there. The details are kept per thread across one allocation.
 */
public class CheckPreviousAllocationForAllocation 
{
        private final MocaContext _moca;
        
        // Per-thread cache of the current pick data, kept between calls
        static ThreadLocal<HashMap<String, Integer>> curPckMapMethod = new ThreadLocal<HashMap<String, Integer>>();

        public CheckPreviousAllocationForAllocation()
        {
            _moca = MocaUtils.currentContext();
        }
        
        
    /**
     * initCall 1 loads and caches the details, -1 clears the cache after the check, and other
     * values reuse the cached details. Returns true, or throws NotFoundException when pcklod is
     * given and the remaining details do not cover pcklodqty.
     */
    public boolean execCheckPreviousAllocationForAllocation(String wh_id , String stoloc , String pcklod , String prtnum ,
                String prt_client_id , Integer pcklodqty , String ordnum , String ordlin , String ordsln, String pcktyp, String rule_nam, Integer initCall) throws MocaException
{       
        HashMap<String, Integer> currentPickMap = new HashMap<String, Integer>();
                
        if (wh_id == null || wh_id.isEmpty())
            throw new MissingArgumentException("wh_id");
        if (stoloc == null || stoloc.isEmpty())
            throw new MissingArgumentException("stoloc");
        if (prtnum == null || prtnum.isEmpty())
            throw new MissingArgumentException("prtnum");
        if (prt_client_id == null || prt_client_id.isEmpty())
            throw new MissingArgumentException("prt_client_id");
        if (pcklodqty == null)
            throw new MissingArgumentException("pcklodqty");

        // Make a call to get the current Pick Information
        currentPickMap = getAvailableInventory(stoloc, wh_id, prtnum, prt_client_id, pcklodqty, ordnum, ordlin, ordsln, pcktyp, rule_nam, initCall) ;

        // If pcklod is not null then the use has specified which load he would like to pick from.  This also requires that
        // the picks for the order that are in the pick location can be fufilled by the order.
        if (pcklod != null && !pcklod.isEmpty() && (!compareToLoad(currentPickMap, pcklodqty)))
        {
            //Clear data cache if this is event end of this allocation 
            if (initCall == -1 && curPckMapMethod.get() != null) {
                // The cache is also cleared before the exception, so a failing last call leaves
                // nothing behind for the next allocation on this thread.
                _moca.trace("initCall is -1, clear cached data:"+curPckMapMethod.get().size());
                curPckMapMethod.get().clear();
            }
            throw new NotFoundException();
        }
        
        //Clear data cache if this is event end of this allocation 
        if (initCall == -1 && curPckMapMethod.get() != null) {
            _moca.trace("initCall is -1, clear cached data:"+curPckMapMethod.get().size());
            // A ThreadLocal value lives as long as the thread, so without this clear the details
            // would stay after the allocation ends.
            curPckMapMethod.get().clear();
        }
                
        // false is never returned. A failed check is signalled only by NotFoundException.
        return true;
}

        // Subtracts the quantity of each detail from the required quantity.
        // Returns true as soon as the required quantity is covered (less than
        // or equal to 0).
        private boolean compareToLoad(HashMap<String, Integer> need, Integer qtyRqd) throws MocaException 
        {
            Iterator<String> it = need.keySet().iterator();
            while(it.hasNext())
            {

                // For non-negative quantities, HashMap order does not change the outcome: it is
                // true exactly when the values sum to at least qtyRqd. Example: {a=5, b=3} with
                // qtyRqd 7 gives 2, then -1, so true. An empty map gives false.
                qtyRqd = qtyRqd - need.get(it.next());
                if(qtyRqd <= 0)
                    return true;
            }
            return false;
        }
        
        
        // This method loads the current pick data and calls ListAvailableInventoryForPickInLocation 
        //  to get a list of load details inside the pick.  This information is then put into a form
        //  readable for the CheckDetail method.  The data is then checked to see if all of it
        //  can be used for the current order.
        private HashMap<String, Integer> getAvailableInventory(String stoloc, String wh_id, String prtnum, String prt_client_id, Integer pcklodqty, String ordnum, String ordlin, String ordsln, String pcktyp, String rule_nam, Integer initCall) throws MocaException
        {
                HashMap<String, Pick> pckMap = new HashMap<String, Pick>();
                HashMap<String, Integer> curPckMap = new HashMap<String, Integer>();
                
                try 
                {
                    // Make a call to get the current Pick Information
                    curPckMap = getCurrentPickData(wh_id, stoloc, prtnum, prt_client_id, ordnum, ordlin, ordsln, pcktyp, rule_nam, initCall) ;
                } 
                catch (MocaException e) 
                {
                    _moca.trace("Failed to Load Current Pick Data");
                    // Any failure to load the details is rethrown with this one fixed code,
                    // dropping the original code and message.
                    throw new MocaException(WMDErrors.eDB_NO_ROWS_AFFECTED);
                }


                // If the pick structure cannot be listed, the details are returned without
                // filtering.
                try {
                    //Get the pick structure Information
                    ListAvailableInventoryForPickInLocation listInvObj = new ListAvailableInventoryForPickInLocation();
                    
                    pckMap = listInvObj.getData(stoloc, wh_id, prtnum, prt_client_id);
                } catch (MocaException e) {
                    // No pick structure available, keep the current pick data as is
                    return curPckMap;
                }


                
                // If the load details in the previous load can be used to fufil for
                // the need of the current pick then remove that data from the current need
                // so we can check for subsets of the loads.
                HashMap<String, Integer> usedInventoryMap = new HashMap<String,Integer>();
                // pckMapCopy is a shallow copy that shares the Pick objects with pckMap. The same copy
                // is passed for every detail.
                HashMap<String, Pick> pckMapCopy = new HashMap<String,Pick>(pckMap);
                curPckMap = new HashMap<String, Integer>(curPckMap);
                Iterator<String> it = curPckMap.keySet().iterator();
				while(it.hasNext())
				{
                    String curDetail = it.next();
                    // Example: untqty 10 with pcklodqty 4 gives 6 > 0, so 4 is checked. untqty 3
                    // gives -1, so 3 is checked. The checked quantity is the smaller of the two.
                    Integer detailUsedQty = curPckMap.get(curDetail) - pcklodqty;
                    if(detailUsedQty<=0)
                        detailUsedQty = curPckMap.get(curDetail);
                    else
                        detailUsedQty = pcklodqty;
                    // Each detail is checked with no earlier usage recorded.
                    usedInventoryMap.clear();
                    if (!checkDetail(curDetail, detailUsedQty, pckMapCopy,  usedInventoryMap))
                    {
                        // A detail that cannot be placed is dropped. curPckMap is a copy of the
                        // thread's cached map, so the drop applies to this call only.
                        it.remove();
                    }
                }

				return curPckMap;
        }

        // Recursive method to check if a given load detail can be subsets of any
        // other load (Load being the details inside a pick that can be used to fufil an
        // order).
        // Takes detail number, quantity in inventory, HashMap of Pick objects and a map
        // of the details used (empty on the first call).
        private boolean checkDetail(String detail, Integer qty, HashMap<String, Pick> picks, HashMap<String, Integer> usedInventoryMap)
        {
            boolean foundSolution = false;

            Iterator<String> it = picks.keySet().iterator();
            // Copied so the usage added on this branch is not seen by the caller or by sibling
            // branches.
            HashMap<String,Integer> usedInventoryCopy = new HashMap<String,Integer>(usedInventoryMap);
            // Usage accumulates per detail, e.g. 3 already used plus qty 2 records 5.
            if (usedInventoryCopy.containsKey(detail))
            {
                Integer priorUsedQty = usedInventoryCopy.get(detail);
                usedInventoryCopy.put(detail, priorUsedQty + qty);
            }
            else
            {
                usedInventoryCopy.put(detail, qty);
            }
            while(it.hasNext())
            {
                //     Get the next Pick  */
                String currentPick = it.next();

                Iterator<String> dtlIt = picks.get(currentPick).getMap().keySet().iterator();
                while(dtlIt.hasNext())
                {
                    //     Get the next Detail in that Pick  */
                    String currentDetail = dtlIt.next();

                    //     Check if Detail Has been used  */
                    if (usedInventoryCopy.containsKey(currentDetail))
                    {
                        // The detail's full quantity is already used, so it cannot serve this
                        // pick.
                        if ( picks.get(currentPick).getMap().get(currentDetail).equals(usedInventoryCopy.get(currentDetail)))
                        {
                            //    Detail All used, move to next detail   */
                            foundSolution = false;
                        }
                        else
                        {
                            //     Detail Partially used, see how much of detail was used   */
                            Integer quantityAvailableForDetail = picks.get(currentPick).getMap().get(currentDetail) - usedInventoryCopy.get(currentDetail);

                            //     Check if detail is subset of needed pick  */
                            if ((quantityAvailableForDetail - picks.get(currentPick).getQtyRqd()) >= 0)
                            {
                                
                                //     Subset Found, remove the pick from list and check for next detail   */
                                HashMap<String,Pick> picksCopy = new HashMap<String,Pick>(picks);
                                picksCopy.remove(currentPick);
                                // If picksCopy is empty, all details in all loads accounted for.
                                if(picksCopy.isEmpty())
                                    return true;
                                foundSolution = (checkDetail(currentDetail, picks.get(currentPick).getQtyRqd(), picksCopy, usedInventoryCopy));
                                if(!foundSolution)
                                    foundSolution = false;
                            }
                            else
                            {
                                
                                //     Subset not found yet, but removed inventory from need    */
                                HashMap<String,Pick> picksCopy = new HashMap<String,Pick>(picks);
                                // The copy shares Pick objects with picks, so this lowers the
                                // required quantity seen through both maps.
                                picksCopy.get(currentPick).setRqdQty(picks.get(currentPick).getQtyRqd()-quantityAvailableForDetail);
                                foundSolution = checkDetail(currentDetail, quantityAvailableForDetail, picksCopy, usedInventoryCopy);
                                // Adds back the amount subtracted above, restoring the
                                // required quantity after the branch.
                                picksCopy.get(currentPick).setRqdQty(picks.get(currentPick).getQtyRqd()+quantityAvailableForDetail);
                                if(!foundSolution)
                                {
                                    foundSolution = false;
                                }
                                else
                                    foundSolution = true;
                            }
                        }
                    }
                    else
                    {
                        // An unused detail whose quantity equals the pick's requirement covers it
                        // exactly.
                        if ( picks.get(currentPick).getMap().get(currentDetail).equals(picks.get(currentPick).getQtyRqd()))
                        {
                            //     Subset found, remove pick and move to next detail */

                            //     Look for solution for rest of picks, if found then return that it exists, otherwise continue checks  */
                            HashMap<String,Pick> picksCopy = new HashMap<String,Pick>(picks);
                            picksCopy.remove(currentPick);
                            // If picksCopy is empty, all details in all loads accounted for.
                            if(picksCopy.isEmpty())
                                return true;
                            foundSolution = checkDetail(currentDetail, picks.get(currentPick).getMap().get(currentDetail), picksCopy, usedInventoryCopy);
                            if(!foundSolution)
                            {
                                foundSolution = false;
                            }
                        }
                        else if (picks.get(currentPick).getMap().get(currentDetail) - picks.get(currentPick).getQtyRqd()>0)
                        {
                            //     Subset found with leftover, check if other subsets can be found      */
                            HashMap<String,Pick> picksCopy = new HashMap<String,Pick>(picks);
                            // The unused detail holds more than the pick needs, e.g. 8 against 5,
                            // so the pick is removed and the search goes on.
                            picksCopy.remove(currentPick);
                            // If picksCopy is empty, all details in all loads accounted for.
                            if(picksCopy.isEmpty())
                                return true;

                            // Prevent a quantity so small it cannot be used to create a subset
                            if(picks.get(currentPick).getQtyRqd() != 0)
                            {
                                foundSolution = checkDetail(currentDetail, picks.get(currentPick).getQtyRqd(), picksCopy, usedInventoryCopy);
                                if(!foundSolution)
                                    foundSolution = false;
                            }
                            else
                            {
                                return foundSolution;
                            }
                        }
                        else
                        {                               // Not subset found, remove part of detail and check for rest of solution  */
                            HashMap<String,Pick> picksCopy = new HashMap<String,Pick>(picks);
                            // The detail holds less than the pick needs, e.g. 3 against 5. The
                            // requirement drops to 2, and the detail's full quantity is recorded
                            // as used.
                            picksCopy.get(currentPick).setRqdQty(picks.get(currentPick).getQtyRqd() - picks.get(currentPick).getMap().get(currentDetail));
                            foundSolution = checkDetail(currentDetail, picks.get(currentPick).getMap().get(currentDetail), picksCopy, usedInventoryCopy);
                            // Restores the requirement after that branch, since the Pick
                            // object is shared.
                            picksCopy.get(currentPick).setRqdQty(picks.get(currentPick).getQtyRqd() + picks.get(currentPick).getMap().get(currentDetail));
                            if(!foundSolution)
                            {
                                foundSolution = false;
                            }
                            else
                            {
                                foundSolution = true;
                            }
                        }
                    }
                    
                    // If solution is found there is no need to continue loops
                    if(foundSolution)
                        return foundSolution;
                }   
                
                // After looping through all details in the pick without a solution,
                // move on to the next pick unless the required quantity is already 0.
                if(foundSolution || picks.get(currentPick).getQtyRqd()==0)
                    return foundSolution;
            }
            return foundSolution;
        }

        /**
         * Returns the thread's cached details, mapping dtlnum to untqty. They are loaded first
         * when initCall is 1.
         */
        private  HashMap<String, Integer> getCurrentPickData(String wh_id, String stoloc, String prtnum, String prt_client_id, String ordnum, String ordlin, String ordsln, String pcktyp, String rule_nam, Integer initCall) throws MocaException
        {
                //If it is at the start of allocation process, then load data & cache it
                if (initCall == 1) {
                    if (curPckMapMethod.get() == null) {
                        _moca.trace("Initialize cache map...");
                        curPckMapMethod.set(new HashMap<String, Integer>());
                    } else {
                        _moca.trace("Reset cached data before cache:"+curPckMapMethod.get().size());
                        // Cleared rather than replaced, so the same map object stays in the
                        // ThreadLocal.
                        curPckMapMethod.get().clear();
                    }

                    try 
                    {
                        MocaResults res = _moca.executeCommand(
                            "list available inventory for order line in location " +
                                    "   where wh_id = @wh_id " +
                                    "      and prtnum = @prtnum " +
                                    "      and srcloc = @srcloc " +
                                    "      and prt_client_id = @prt_client_id " +
                                    "      and ordnum = @ordnum " +
                                    "      and ordlin = @ordlin " +
                                    "      and ordsln = @ordsln " +
                                    "      and pcktyp = @pcktyp " +
                                    "      and rule_nam = @rule_nam ", 
                                
                                    new MocaArgument[] {
                                        new MocaArgument("wh_id", wh_id),
                                        new MocaArgument("prtnum", prtnum),
                                        new MocaArgument("srcloc", stoloc),
                                        new MocaArgument("prt_client_id", prt_client_id),
                                        new MocaArgument("ordnum", ordnum),
                                        new MocaArgument("ordlin", ordlin),
                                        new MocaArgument("ordsln", ordsln),
                                        new MocaArgument("pcktyp", pcktyp),
                                        new MocaArgument("rule_nam",rule_nam)
                                    });

                        while (res.next()) 
                        {
                            // A dtlnum repeated in the result keeps the last untqty.
                            curPckMapMethod.get().put(res.getString("dtlnum"), res.getInt("untqty"));

                        }
                        res.close();
                    } 
                    catch (MocaException e) 
                    {
                        // Only the error code is kept. The message and cause are dropped.
                        throw new MocaException(e.getErrorCode());
                    }

                    // This is the cached map itself, not a copy, so changes made by the caller
                    // change the cache.
                    return curPckMapMethod.get();
                } else {
                    return curPckMapMethod.get();
                }
        }
        
        /**
         * One pick: its required quantity and the unit quantity of each load detail, keyed by
         * dtlnum.
         */
        public static class Pick
        {
                private HashMap <String, Integer> details;
                private Integer qtyRqd; 

                public Pick(Integer qtyRqd)
                {
                        details = new HashMap<String, Integer>();
                        this.qtyRqd = qtyRqd;
                }

                public Integer getRank()
                {
                        return details.size();
                }

                public boolean put(String dtlnum, Integer untqty)
                {
                     details.put(dtlnum, untqty);
                     // Always returns true. A repeated dtlnum replaces the earlier quantity.
                     return true;
                }
                public Integer getQtyRqd()
                {
                    return qtyRqd;
                }

                public void setRqdQty(Integer newQty)
                {
                    qtyRqd = newQty;
                }
                
                public HashMap <String, Integer> getMap()
                {
                    // Returns the internal map, so changes through it change this pick.
                    return details;
                }
        }
}
