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

public class CheckPreviousAllocationForPick
{
    /**
     * Holds one other open pick: its full remaining quantity and the candidate details with the
     * quantity each can give. remQtyRqd is null until resetPickQuantity or setRqdQty runs, so
     * getRemQtyRqd must not be unboxed before then.
     */
    private static class Pick {
      private HashMap<String, Integer> details = new HashMap<String, Integer>();
      private Integer qtyRqd;
      private Integer remQtyRqd;
      
      public Pick(Integer qty) {
        qtyRqd = qty;
      }
      
      public boolean put(String dtlnum, Integer qty) {
        details.put(dtlnum, qty);
        return true;
      }
      
      public Integer getQtyRqd() {
        return qtyRqd;
      }
      
      public Integer getRemQtyRqd() {
        return remQtyRqd;
      }
      
      /**
       * Unlike resetPickQuantity, this overwrites only the working quantity and leaves qtyRqd as
       * loaded.
       */
      public void setRqdQty(Integer newQty) {
        remQtyRqd = newQty;
      }
      
      public void resetPickQuantity() {
        remQtyRqd = qtyRqd;
      }
      
      
      public HashMap<String, Integer> getMap() {
        return details;
      }
      
    }
    
    private final MocaContext _moca;
    
    /**
     * The context is taken once here and used for every query this instance runs.
     */
    public CheckPreviousAllocationForPick() {
      _moca = MocaUtils.currentContext();
    }
    
    /**
     * Goes through the input to see if there is enough available inventory to 
     * successfully allocate the given pick
     * THROWS NOT FOUND IF CURRENT PICK CANNOT BE ALLOCATED AGAINST
     * NO ERROR IF PICK CAN BE ALLOCATED
     * @param wrkref
     * @param stoloc
     * @param wh_id
     * @param pcklod
     * @param pcksub
     * @param pckdtl
     * @param prtnum
     * @param prt_client_id
     * @param pcklodqty
     * @return 0L
     * @throws MocaException
     */
    public long execCheckPreviousAllocationForPick(String wrkref,
            String stoloc,
            String wh_id,
            String pcklod,
            String pcksub,
            String pckdtl,
            String prtnum,
            String prt_client_id,
            Integer pcklodqty) throws MocaException {
        HashMap<String, Integer> curPckMap = new HashMap<String, Integer>();
        // wrkref, pcklod, pcksub and pckdtl are optional; only these inputs are required.
        if (wh_id == null || wh_id.isEmpty()) {
            throw new MissingArgumentException("wh_id");
        }
        if (stoloc == null || stoloc.isEmpty()) {
            throw new MissingArgumentException("stoloc");
        }
        if (prtnum == null || prtnum.isEmpty()) {
            throw new MissingArgumentException("prtnum");
        }
        if (prt_client_id == null || prt_client_id.isEmpty()) {
            throw new MissingArgumentException("prt_client_id");
        }
        if (pcklodqty == null) {
            throw new MissingArgumentException("pcklodqty");
        }
        // Every MocaException from the availability check, including the 0 thrown when no other
        // complex-rule picks compete, ends in 0L, so the pick counts as allocatable.
        try {
            curPckMap = getAvailableInventory(stoloc, wh_id, prtnum, 
                prt_client_id, wrkref, pcklodqty);
        } catch (MocaException e) {
            return 0L;
        }
        // A requested detail must still be in the map after other picks have claimed their
        // inventory.
        if (pckdtl != null && !pckdtl.isEmpty() && !curPckMap.containsKey(pckdtl)) {
            throw new NotFoundException();
        }
        if (pcksub != null && !pcksub.isEmpty() && compareToSub(curPckMap, pcksub)) {
            throw new NotFoundException();
        }
        if (pcklod != null && !pcklod.isEmpty() && compareToLoad(curPckMap, pcklod)) {
            throw new NotFoundException();
        }
        
        return 0L;
    }
    
    /**
     * @param curPckMap
     *          Input Map representing inventory we currently are picking against.
     * @param lodnum
     *          The Lod Num we are trying to pick against
     * @return
     *          True if no detail of the load is in the map
     *          False if a detail of the load is in the map
     */
    private boolean compareToLoad(HashMap<String, Integer> curPckMap, String lodnum) throws MocaException {
        _moca.trace("Checking Load");
        MocaResults res;
        try {
            res = _moca.executeSQL(
                    "select dtlnum, untqty " +
                    "  from invdtl, " +
                    "       invsub " +
                    " where invdtl.subnum = invsub.subnum " +
                    "   and invsub.lodnum = :lodnum ", 
                 new MocaArgument("lodnum", lodnum));
            while(res.next()) {
                if (curPckMap.containsKey(res.getString("dtlnum"))) {
                    return false;
                }
            }
        } catch (MocaException e) {
            // The rethrown exception carries only the original error code, not its message.
            throw new MocaException(e.getErrorCode());
        }
        return true;
    }

    /**
     * @param curPckMap
     *          Input Map Representing inventory we currently are picking against.
     * @param subnum
     *          the subnum we are trying to pick against
     * @return
     *          True if no detail of the subload is in the map
     *          False if a detail of the subload is in the map
     * @throws MocaException
     */
    private boolean compareToSub(HashMap<String, Integer> curPckMap, String subnum) throws MocaException {
        _moca.trace("Checking Subload");
        MocaResults res;
        try {
            res = _moca.executeSQL(
                    "select dtlnum, untqty " +
                    "  from invdtl " +
                    " where invdtl.subnum = :subnum", 
                 new MocaArgument("subnum", subnum));
            while(res.next()) {
                if (curPckMap.containsKey(res.getString("dtlnum"))) {
                    return false;
                }
            }
        } catch (MocaException e) {
            throw new MocaException(e.getErrorCode());
        }
        return true;
    }

    private HashMap<String, Integer> getAvailableInventory(String stoloc, 
                                      String wh_id,
                                      String prtnum,
                                      String prt_client_id,
                                      String wrkref,
                                      Integer pcklodqty) throws MocaException {
        HashMap<String, Pick> pckMap = new HashMap<String, Pick>();
        HashMap<String, Integer> curPckMap = new HashMap<String, Integer>();
        //Current Data
        try {
            // Any failure here becomes error code -1403, which the caller's catch turns into a 0L
            // return.
            curPckMap = getCurrentPickData(wrkref, wh_id, pcklodqty);
        } catch (MocaException e) {
            _moca.trace("Failed to Load Current Pick Data");
            throw new MocaException(WMDErrors.eDB_NO_ROWS_AFFECTED);
        }

        // Getting Original Data
        try {
            pckMap = getData(stoloc, wh_id, prtnum, prt_client_id, wrkref, curPckMap);
        } catch (MocaException e) {
            // getData reports a failed pick query as MocaException(0), so the current details come
            // back unfiltered.
            return curPckMap;
        }

        // Check to see if there are no other allocated picks
        if (pckMap.isEmpty() == true) {
            throw new MocaException(0);
        }
        
        // returns valid picks
        HashMap<String, Integer> usedInventoryMap = new HashMap<String, Integer>();
        // This copy is shallow, so the Pick objects are shared and checkDetail's quantity changes
        // also reach pckMap.
        HashMap<String, Pick> pckMapCopy = new HashMap<String, Pick>(pckMap);
        
        Iterator<String> it = curPckMap.keySet().iterator();
        while (it.hasNext()) {
          String curDetail = it.next();
          // The detail is charged the smaller of its unit quantity and pcklodqty. With untqty 10
          // and pcklodqty 4 the difference is 6, so 4 is used; with untqty 3 the difference is -1,
          // so 3 is used.
          Integer detailUsedQty = curPckMap.get(curDetail) - pcklodqty;
          if (detailUsedQty <= 0) {
            detailUsedQty = curPckMap.get(curDetail);
          } else {
            detailUsedQty = pcklodqty;
          } 
          // Each current detail is tried from an empty usage record, so one detail's usage never
          // carries into the next.
          usedInventoryMap.clear();
          if (!checkDetail(curDetail, detailUsedQty, pckMapCopy, usedInventoryMap)) {
            // Removing through the key-set iterator removes the entry from curPckMap, so only
            // details for which checkDetail found a solution are returned.
            it.remove();
          }
        }
        return curPckMap;
    }

    /**
     * Recursive function that checks every detail in the pick map given in pick,
     * decrements the quantity needed by the quantity that detail can produce in 
     * the pick, and if the pick either is fully satistifed, there are no more
     * details to check, or there was already a non-complex item that is a
     * complex item, the detail list is set to be removed
     * @param detail
     * @param picks
     * @return 
     */
    private boolean checkDetail(String detail, Integer qty, HashMap<String, Pick> picks, 
                     HashMap<String, Integer> usedInventoryMap) {
      // Map Variables
      boolean foundSolution = false;
      Iterator<String> it = picks.keySet().iterator();
      // Usage is added to a copy, so the caller's map is unchanged when this branch fails and a
      // sibling branch is tried.
      HashMap<String, Integer> usedInventoryCopy = new HashMap<String, Integer>(usedInventoryMap);
      if (usedInventoryCopy.containsKey(detail)) {
        Integer priorUsedQty = usedInventoryCopy.get(detail);
        usedInventoryCopy.put(detail, priorUsedQty+qty);
      } else
        usedInventoryCopy.put(detail, qty);
      // Every path through this loop body returns, so each call examines only the first pick in
      // the map's iteration order.
      while (it.hasNext()) {
        //Load Next Pick
        String currentPick = it.next();

        //Reset Quantity required for current pick
        picks.get(currentPick).resetPickQuantity();

        //Iterate through every detail currently in the pick
        Iterator<String> dtlIt = picks.get(currentPick).getMap().keySet().iterator();
        while (dtlIt.hasNext()) {
          
          //Load Next detail
          String currentDetail = dtlIt.next();

          //Check to see if detail has been completely or partially used
          if (usedInventoryCopy.containsKey(currentDetail)) {
            
            //If Pick detail quantity is already used up and pick is not satisfied, skip
            Integer quantityAvailableForDetail = (picks.get(currentPick).getMap().get(currentDetail)) - usedInventoryCopy.get(currentDetail);
            // A detail whose quantity is already fully used cannot help this pick, nor can one
            // with a negative remainder.
            if (quantityAvailableForDetail <= 0) {
              foundSolution = false;
              
              //If detail partially but not completely satisfies rest of pick, skip 
            } else if ((quantityAvailableForDetail - picks.get(currentPick).getRemQtyRqd()) <= 0) {
              // Because the copy is shallow, this reduces the remaining quantity on the Pick that
              // picks also holds.
              HashMap<String, Pick> picksCopy = new HashMap<String, Pick>(picks);
              (picksCopy.get(currentPick)).setRqdQty((picksCopy.get(currentPick)).getRemQtyRqd() - quantityAvailableForDetail);
              usedInventoryCopy.put(currentDetail, picks.get(currentPick).getMap().get(currentDetail));
              foundSolution = false;
            } else {
              // detail completely satisfies pick
              // Check to see if there are any remaining picks
              HashMap<String, Pick> picksCopy = new HashMap<String, Pick>(picks);
              // When the current pick is the last one left, a detail that covers it completes the
              // solution.
              picksCopy.remove(currentPick);
              if (picksCopy.isEmpty()) {
                return true;
              }

              // If there are more picks, check to see if detail satisfies any of them
              foundSolution = checkDetail(currentDetail, picks.get(currentPick).getRemQtyRqd(), picksCopy, usedInventoryCopy);
              if (!foundSolution) {
                foundSolution = false;
              } else {
                // Once one branch succeeds, no other details of this pick are tried.
                break;
              }

            }
          } else {
            //Check to see if pick is completely satisfied by the current detail
            Integer quantityAvailableForDetail = picks.get(currentPick).getMap().get(currentDetail);
            // An exact match between the detail quantity and the remaining need lets this detail
            // alone satisfy the pick.
            if (picks.get(currentPick).getMap().get(currentDetail).equals(picks.get(currentPick).getRemQtyRqd())) {
              //Check to see if there are any remaining picks
              HashMap<String, Pick> picksCopy = new HashMap<String, Pick>(picks);
              picksCopy.remove(currentPick);
              if (picksCopy.isEmpty()) {
                return true;
              }
              //If there are more picks, check to see if detail satisfies any of them
              foundSolution = checkDetail(currentDetail, picks.get(currentPick).getMap().get(currentDetail), picksCopy, usedInventoryCopy);
              if (!foundSolution) {
                foundSolution = false;
              } else {
                break;
              }
              //Check to see if pick is partially satisfied by the current detail
            } else if ((picks.get(currentPick).getMap().get(currentDetail) - picks.get(currentPick).getRemQtyRqd()) <= 0) {
              HashMap<String, Pick> picksCopy = new HashMap<String, Pick>(picks);
              (picksCopy.get(currentPick)).setRqdQty((picksCopy.get(currentPick)).getRemQtyRqd() - quantityAvailableForDetail);
              usedInventoryCopy.put(currentDetail, picks.get(currentPick).getMap().get(currentDetail));
              foundSolution = false;
            } else {
              //Check to see if there are any remaining picks
              HashMap<String, Pick> picksCopy = new HashMap<String, Pick>(picks);
              picksCopy.remove(currentPick);
              if (picksCopy.isEmpty()) {
                return true;
              }
              //If there are more picks, check to see if detail satisfies any of them
              foundSolution = checkDetail(currentDetail, picks.get(currentPick).getRemQtyRqd(), picksCopy, usedInventoryCopy);
              if (!foundSolution) {
                foundSolution = false;
              } else {
                break;
              }
            }
          }
        }

        //Check to see first pick has a valid solution
        // If not, return
        if (!foundSolution && picks.get(currentPick).getQtyRqd() != 0) {
          return foundSolution;
        }
        return foundSolution;
      }
      return foundSolution;
    }

    /**
     * Get all allocated picks, their quantities, and the details they are allocated against
     * also gets partially used quantities in the locations
     * @param stoloc
     * @param wh_id
     * @param prtnum
     * @param prt_client_id
     * @param wrkref
     * @param curPckMap
     * @return
     * @throws MocaException
     */
    private HashMap<String, Pick> getData(String stoloc, String wh_id, String prtnum, 
                           String prt_client_id, String wrkref,
                           HashMap<String, Integer> curPckMap) throws MocaException {
      HashMap<String, Pick> pckMap = new HashMap<String,Pick>();
      HashMap<String, Integer> usedInventory = new HashMap<String, Integer>();
      MocaResults res;
      // Any failure of the pick query is reported as MocaException(0), which the caller treats as
      // having no competing picks.
      try {
        // This selects other open picks at the same location, part and client under a complex
        // allocation rule, excluding the current work reference. remqty is the quantity still to
        // pick: pckqty 10 with appqty 4 gives 6.
        res = _moca.executeSQL( 
                "select pckwrk_view.wrkref, " +
            "      (pckwrk_view.pckqty - pckwrk_view.appqty) remqty, " +
            "       pckwrk_view.rule_nam " +
            "  from pckwrk_view, " +
            "       alloc_rule_hdr " +
            " where pckwrk_view.srcloc = :stoloc " +
            "  and pckwrk_view.wh_id  = :wh_id " +
            "  and pckwrk_view.prtnum = :prtnum " +
            "  and pckwrk_view.prt_client_id = :prt_client_id " +
            "  and pckwrk_view.pckqty > pckwrk_view.appqty " +
            "   and pckwrk_view.pcksts <> 'C' " +
            "   and pckwrk_view.rule_nam = alloc_rule_hdr.rule_nam " +
            "   and pckwrk_view.wh_id = alloc_rule_hdr.wh_id " +
            "   and alloc_rule_hdr.cplx_flg = 1 " +
            (wrkref == null || wrkref.isEmpty() ? "" : "   and pckwrk_view.wrkref != :wrkref "), 
           new MocaArgument("stoloc", stoloc),
           new MocaArgument("wh_id", wh_id),
           new MocaArgument("prtnum", prtnum),
           new MocaArgument("prt_client_id", prt_client_id),
           new MocaArgument("wrkref", wrkref));

        // A repeated wrkref overwrites the earlier entry.
        while (res.next()) {
          pckMap.put(res.getString("wrkref"), new Pick(res.getInt("remqty")));
        }
        _moca.trace("Finished adding all picks to structure.");
        res.close();
        res = null;
        
        Iterator<String> it = pckMap.keySet().iterator();
        while (it.hasNext()) {
          String pickWrkref = it.next();
          // If the listing fails, the pick stays in the map with no candidate details.
          try {
            res = _moca.executeCommand("list available inventory for pick in location " +
                "   where wrkref = @wrkref " +
                "      and wh_id = @wh_id " +
                "      and pcklodqty = @pckqty ",
                new MocaArgument("wrkref", pickWrkref),
                new MocaArgument("wh_id", wh_id),
                new MocaArgument("pckqty", pckMap.get(pickWrkref).getQtyRqd()));
            while (res.next()) {
              // A pick with exactly one candidate detail is resolved at once. The copy is changed
              // instead of the map whose keys are being iterated.
              if (res.getRowCount() == 1) {
                HashMap<String, Pick> pckMapCopy = new HashMap<String, Pick>(pckMap);
                pckMap = checkPartialUse(usedInventory, pckMapCopy, res.getString("dtlnum"), res.getInt("untqty"), 
                            pickWrkref, curPckMap);
              } else {
                // A detail already partly used by an earlier pick is offered at its leftover
                // quantity, not its full untqty.
                if (usedInventory.containsKey(res.getString("dtlnum"))) {
                  pckMap.get(pickWrkref).put(res.getString("dtlnum"), usedInventory.get(res.getString("dtlnum")));
                } else { 
                  pckMap.get(pickWrkref).put(res.getString("dtlnum"), res.getInt("untqty"));
                }
              }
            }
          } catch (MocaException e) {
            // Cannot be completely satisfied by current available inventory
          }
        }
      } catch (MocaException e) {
        // No Open Allocated Picks
        throw new MocaException(0);
      }
      return pckMap;
    }

    /**
     * Funtion checks whether pick can be completely satisfied.
     * If it can, funtion checks to see if there is any partial usage that
     * would alter this condition. If so, this detail is marked used and 
     * the entire pick must be destroyed
     * @param usedInventory
     * @param pckMap
     * @param dtlnum
     * @param quantity
     * @param wrkref
     * @param curPckMap
     * @return
     */
    private HashMap<String, Pick> checkPartialUse(HashMap<String, Integer> usedInventory, 
                                   HashMap<String, Pick> pckMap, 
                                   String dtlnum, 
                                   Integer quantity, 
                                   String wrkref,
                                   HashMap<String, Integer> curPckMap) {
      // When an unused detail exactly matches the pick, the detail and the pick are both taken out
      // of consideration.
      if (((quantity - pckMap.get(wrkref).getQtyRqd())) == 0 && !usedInventory.containsKey(dtlnum)) {
        HashMap<String, Pick> pckMapCopy = new HashMap<String, Pick>(pckMap);
        pckMap = removeSingleDetail(wrkref, dtlnum, pckMapCopy, curPckMap);
      } else if(usedInventory.containsKey(dtlnum)) {
        // The leftover exactly covers this pick, so the detail is consumed and its usage entry is
        // dropped.
        if ((usedInventory.get(dtlnum) - pckMap.get(wrkref).getQtyRqd()) == 0) {
         HashMap<String, Pick> pckMapCopy = new HashMap<String, Pick>(pckMap);
         pckMap = removeSingleDetail(wrkref, dtlnum, pckMapCopy, curPckMap);
         usedInventory.remove(dtlnum);
         
        } else {
          usedInventory.put(dtlnum, usedInventory.get(dtlnum) - pckMap.get(wrkref).getQtyRqd());
        }
      } else {
        // The leftover is recorded for later picks and overwrites the current pick's quantity for
        // this detail. untqty 10 with qtyRqd 6 leaves 4.
        usedInventory.put(dtlnum, quantity - pckMap.get(wrkref).getQtyRqd());
        curPckMap.put(dtlnum, quantity - pckMap.get(wrkref).getQtyRqd());
        pckMap.remove(wrkref);
      }
      return pckMap;
    }
    
    private HashMap<String, Pick> removeSingleDetail(String wrkref, String dtlnum, HashMap<String, Pick> pckMap,
                                  HashMap<String, Integer> curPckMap) {
      // The removed detail is no longer available to the current pick either.
      pckMap.remove(wrkref);
      curPckMap.remove(dtlnum);
      if (pckMap.isEmpty()) {
        return pckMap;
      }
      Iterator<String> it = pckMap.keySet().iterator();
      while (it.hasNext()) {
        String pickWrkref = it.next();
        // The consumed detail is stripped from every other pick's candidate list.
        if (pckMap.get(pickWrkref).getMap().containsKey(dtlnum)) {
          pckMap.get(pickWrkref).getMap().remove(dtlnum);
          // Returns as soon as a pick is left with no candidates, so later picks are not scanned.
          if (pckMap.get(pickWrkref).getMap().isEmpty()) {
            return pckMap;
          } else if (pckMap.get(pickWrkref).getMap().size() == 1) {
            Iterator<String> itTemp = pckMap.get(pickWrkref).getMap().keySet().iterator();
            HashMap<String, Pick> pckMapCopy = new HashMap<String, Pick>(pckMap);
            pckMap = removeSingleDetail(pickWrkref, itTemp.next(), pckMapCopy, curPckMap);
          } 
        }
      }
      return pckMap;
    }
    /**
     * Gets the detail and detail quantities for all shorted picks of the 
     * current wrkref
     * @param wrkref
     * @param wh_id
     * @param pcklodqty
     * @return
     * @throws MocaException
     */
    private HashMap<String, Integer> getCurrentPickData(String wrkref, String wh_id, 
                                 Integer pcklodqty) throws MocaException {
      HashMap<String, Integer> curPckMap = new HashMap<String, Integer>();
      MocaResults res;
      try {
        res = _moca.executeCommand("list available inventory for pick in location " +
              "   where wrkref = @wrkref " +
              "      and wh_id = @wh_id " +
              "      and pcklodqty = @pckqty ",
              new MocaArgument("wrkref", wrkref),
              new MocaArgument("wh_id", wh_id),
              new MocaArgument("pckqty", pcklodqty));
          // A repeated dtlnum keeps the last row's untqty.
          while (res.next()) {
            curPckMap.put(res.getString("dtlnum"), res.getInt("untqty"));
          }
          res.close();
        } catch (MocaException e) {
          // Only the error code is kept; the message is dropped.
          throw new MocaException(e.getErrorCode());
        }
      return curPckMap;
    }
}
