package com.belberen.wmd.pick;

import java.util.HashMap;
import java.util.Map;

import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.RequiredArgumentException;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.util.MocaUtils;
import com.belberen.moca.util.ResultUtils;
import com.belberen.wmd.WMDErrors;

/**
 * This file is to replenish when there is no enough inventory for topoff.
 * Topoff not only use pick face, it also use storage for full case picking.
 * So this library is design to replenish inventory from storage to full case picking
 * in order to perform emergency replenishment.
 *
 */
public class AllocateEmergencyReplenishmentForTopOff {
    
    /**
     * Moca Context instance.
     */
    private final MocaContext _moca;

    /**
     * The context is taken once, when the object is built, and all commands and traces go through
     * it.
     */
    public AllocateEmergencyReplenishmentForTopOff() {
        _moca = MocaUtils.currentContext();
    }

    /**
     * This function is used to perform emergency replenishment from reserve/bulk to 
     * fill up pick face.
     * 
     * Starting point: call this function to replenish needed quantity from storage location.
     * Algorithm: 
     * 1) find the locations qualified with for next ship-ship-line towards this pick face
     * 2) find the qualified inventory in the storage locations
     * 3) allocate the needed quantity from storage locations with the same pick face
     * 3.1) If needed quantity is not full filled from one storage location,
     * allocate the rest quantity from the other qualified locations
     * 3.1.1) The pick face capacity is ignored for PIP increment allocation
     * 4) loop from step 2 to allocate the needed quantity for each storage location
     * 5) loop from left pick face to allocate the needed quantity
     * 5.1) if the needed quantity is still not allocated, allocate the rest directly
     * @param prtnum Part Number
     * @param prt_client_id Part client id
     * @param srcqty Source Quantity
     * @param src_catch_qty Source Catch Quantity
     * @param rule_nam Rule Name
     * @param supnum Supply Number
     * @param invsts Inventory Status
     * @param invsts_prg Inventory status program
     * @param segqty Segment Quantity
     * @param dstloc Destination Location
     * @param dstare Destination Area
     * @param pcklvl Pick Level
     * @param splflg Split Flag
     * @param untcas Units Per Case
     * @param untpak Units Per Pack
     * @param wh_id Warehouse Id
     * @param min_shelf_hrs Minimum Shelf Hours
     * @param ftpcod Freight Code
     * @param ship_id Shipment Id
     * @param ship_line_id Shipment Line Id
     * @param wkoNum Work order number
     * @param wkoRev Work order revision
     * @param wkoLin Work order line
     * @param client_id Client Id
     * @param wrktyp Work type
     * @param schbat Schedule Batch Id
     * @param pipflg Indicate if flow is PIP, one shot or Default no
     * @param stCust Store customer
     * @param rtCust Route customer
     * @param frsFlg First flag
     * 
     * @return a MocaResults of allocated inventories
     * @throws MocaException 
     */
    public MocaResults execAllocateEmergencyReplenishmentForTopOff(String prtnum, String prt_client_id,
            Integer srcqty, Double src_catch_qty, String rule_nam, String supnum, String invsts, String invsts_prg,
            Integer segqty, String dstloc, String dstare, String pcklvl, Integer splflg, Integer untcas, Integer untpak,
            String wh_id, Integer min_shelf_hrs, String ftpcod, String ship_id, String ship_line_id, String wkoNum,
            String wkoRev, String wkoLin, String client_id, String wrktyp, String schbat, Integer pipflg,
            String stCust, String rtCust, Integer frsFlg) throws MocaException {
        // Collects the rows of every allocate call, both per storage location and direct, and is
        // returned as a whole.
        EditableResults allocationResults = new SimpleResults();
        MocaResults resultDest = new SimpleResults();
        MocaResults resultSource = new SimpleResults();
        MocaResults resultAllocatePerDest = new SimpleResults();
        int requiredQuantity = 0;
        int allocatedQuantity = 0;
        int allocatedQuantityPerDst = 0;
        int allocatedQuantityPerSrc = 0;
        // An empty string means no source has been allocated from yet.
        String previousSource = "";
        Map<String, Integer> allocatedQuantityBySrc = new HashMap<String, Integer>();
        int allocatingQuantity = 0;
        double catchQuantityPerUnit = 0;
        int ceilingQuantity = 0;
        boolean ignoreLocationCapacity = false;
        
        // check arguments
        // --wh_id
        if (wh_id == null || wh_id.isEmpty()) {
            // wh_id is the only required argument; every other argument falls back to a default
            // below.
            throw new RequiredArgumentException("process", "allocate emergency replenishment for top off",
                    "warehouse id");
        }
        
        // -- set default values
        prtnum = prtnum == null ? "" : prtnum;
        // Null strings become "" so they can go into command arguments and be compared with equals
        // without a null check. An empty dstloc later decides whether direct allocation is tied to
        // a location.
        prt_client_id = prt_client_id == null ? "" : prt_client_id;
        rule_nam = rule_nam == null ? "" : rule_nam;
        supnum = supnum == null ? "" : supnum;
        invsts = invsts == null ? "" : invsts;
        invsts_prg = invsts_prg == null ? "" : invsts_prg;
        dstare = dstare == null ? "" : dstare;
        pcklvl = pcklvl == null ? "" : pcklvl;
        ftpcod = ftpcod == null ? "" : ftpcod;
        ship_id = ship_id == null ? "" : ship_id;
        ship_line_id = ship_line_id == null ? "" : ship_line_id;
        wkoNum = wkoNum == null ? "" : wkoNum;
        wkoRev = wkoRev == null ? "" : wkoRev;
        wkoLin = wkoLin == null ? "" : wkoLin;
        client_id = client_id == null ? "" : client_id;
        wrktyp = wrktyp == null ? "" : wrktyp;
        dstloc = dstloc == null ? "" : dstloc;
        schbat = schbat == null ? "" : schbat;
        stCust = stCust == null ? "" : stCust;
        rtCust = rtCust == null ? "" : rtCust;
        
        // Null numbers become 0. With srcqty 0 the required quantity is 0.
        srcqty = srcqty == null ? 0 : srcqty;
        src_catch_qty = src_catch_qty == null ? 0.0 : src_catch_qty;
        segqty = segqty == null ? 0 : segqty;
        splflg = splflg == null ? 0 : splflg;
        frsFlg = frsFlg == null ? 0 : frsFlg;
        pipflg = pipflg == null ? 0 : pipflg;
        untcas = untcas == null ? 0 : untcas;
        untpak = untpak == null ? 0 : untpak;
        min_shelf_hrs = min_shelf_hrs == null ? 0 : min_shelf_hrs;
        
        //step 0: initialization
        requiredQuantity = srcqty;
        // Catch quantity per unit. For example, srcqty 10 with src_catch_qty 25.0 gives 2.5, and
        // allocating 4 units then sends 10.0. A srcqty of 0 gives 0.0 instead of dividing by zero.
        catchQuantityPerUnit = srcqty > 0 ? src_catch_qty / srcqty : 0.0;
        String command = "";
        
        //Step 1: find location qualified for the next ship-ship-line, if no one is qualified, fall back to direct allocation
        try {
            // -- select some locations with current active storage in the same area
            Map<String, Object> args = new HashMap<String, Object>();
            args.put("ship_id", ship_id);
            args.put("ship_line_id", ship_line_id);
            args.put("wkonum", wkoNum);
            args.put("wkorev", wkoRev);
            args.put("wkolin", wkoLin);
            args.put("prtnum", prtnum);
            args.put("prt_client_id", prt_client_id);
            args.put("wh_id", wh_id);
            args.put("arecod", dstare);
            args.put("stoloc", dstloc);
            command = String.format("   get topoff locations for emergency " + 
                    " where ship_id = @ship_id" + 
                    "    and ship_line_id = @ship_line_id" +
                    "    and wkonum = @wkonum" +
                    "    and wkorev = @wkorev" + 
                    "    and wkolin = @wkolin" +
                    "    and prtnum = @prtnum" +
                    "    and prt_client_id = @prt_client_id" +
                    "    and wh_id = @wh_id" +
                    "    and arecod = @arecod" +
                    "   and prtnum = @prtnum" + 
                    "   and prt_client_id = @prt_client_id" +
                    "   and stoloc = @stoloc" + 
                    "   and pipflg = %d", 
                              pipflg);
            // A NotFoundException from this lookup or from the inventory lookup skips the loops
            // and goes straight to direct allocation.
            resultDest = _moca.executeCommand(command, args);
            
            //step 2: get the inventory qualified to fill up those locations
            args = new HashMap<String, Object>();
            args.put("prtnum", prtnum);
            args.put("prt_client_id", prt_client_id);
            args.put("dstare", dstare);
            args.put("pcklvl", pcklvl);
            args.put("ship_id", ship_id);
            args.put("ship_line_id", ship_line_id);
            args.put("wh_id", wh_id);
            command = String.format("   get inventory for emergency topoff " + 
                                    " where prtnum = @prtnum" + 
                                    "    and prt_client_id = @prt_client_id" + 
                                    "    and dstare = @dstare" + 
                                    "    and pcklvl = @pcklvl" + 
                                    "    and pcktyp = '%s'" +
                                    "    and ship_id = @ship_id" + 
                                    "    and ship_line_id = @ship_line_id" + 
                                    "    and wh_id = @wh_id", 
                                    "REPLEN");
            // Fetched once and scanned again for each pick face; the reset after the inner loop
            // rewinds it.
            resultSource = _moca.executeCommand(command, args);
            while (resultDest.next()) {
                allocatedQuantityPerDst = 0; //Initialize for each pick face
                _moca.trace("Try replenishing pick face: " + resultDest.getString("stoloc"));
                // Decided per pick face, from the whole schedule batch quantity compared with this
                // face's avail_qty.
                ignoreLocationCapacity = checkIncrementAllocationForPIP(pipflg, schbat,
                                                 resultDest.getString("stoloc"),
                                                 resultDest.getInt("avail_qty"));
                while (resultSource.next()) {
                    
                    // The counter is taken from the quantity already drawn from this storage
                    // location for any pick face, so it is still subtracted when the location
                    // comes up again.
                    Integer drawnFromSrc = allocatedQuantityBySrc.get(resultSource.getString("stoloc"));
                    allocatedQuantityPerSrc = drawnFromSrc == null ? 0 : drawnFromSrc;
                    _moca.trace("Try replenishing from storage location: "+ resultSource.getString("stoloc"));
                    
                    // -- replenish from source to dest location
                    if (ignoreLocationCapacity) {
                        // This is what is left of the required quantity, plus what this face already received.
                        ceilingQuantity = requiredQuantity - allocatedQuantity + allocatedQuantityPerDst;
                        _moca.trace("PIP increment allocation is going. Ignore the capability of destination location");
                    } else {
                        ceilingQuantity = resultDest.getInt("avail_qty");
                    }
                    // If pick level is not specified, get it from source storage location
                    if (pcklvl == null || pcklvl.isEmpty()) {
                        // Once set from a source row, pcklvl is no longer empty, so later sources
                        // and the direct allocation reuse that level. If all three flags are false
                        // it stays empty and is derived again from the next row.
                        pcklvl = getPickinglevel(resultSource.getBoolean("lodflg"),
                                                 resultSource.getBoolean("subflg"),
                                                 resultSource.getBoolean("dtlflg"));
                    }
                    // To avoid replenish too much, we set the allocating quantity the minimum value
                    // of: available quantity in storage location - allocated quantity from that storage location to every pickface
                    // max palled quantity for that storage location
                    allocatingQuantity = 
                        Math.min(
                          Math.min(resultSource.getInt("avaqty") - allocatedQuantityPerSrc, 
                                   resultSource.getInt("palqty")), 
                          (ceilingQuantity - allocatedQuantityPerDst));
                    // Example of the minimum just computed: avaqty 100 with 30 already drawn,
                    // palqty 60, and a ceiling of 50 with 20 already sent to this face gives
                    // min(min(70, 60), 30) = 30.
                    _moca.trace(" Available Quantity in storeage loaction: " + resultSource.getInt("avaqty") + 
                                " Allocated Quantity from storage location " + resultSource.getString("stoloc") + ": " + allocatedQuantityPerSrc +
                                (ignoreLocationCapacity ? " \n Required Quantity : " :" \n Pick Face Capability : " ) + ceilingQuantity + 
                                " Allocated Quantity to pick face " + resultDest.getString("stoloc") + ": " +allocatedQuantityPerDst +
                                " \n Max Avaiable Quantity in ONE Pallet: " + resultSource.getInt("palqty") +
                                " \n We will allcoate: " + allocatingQuantity + " \n Pick Level: " + pcklvl);
                    // when allocating full case, we need to round down allocation quantity
                    if( pcklvl.equals("S") && resultSource.getInt("untcas") > 0 ){
                        // Integer division rounds down to whole cases. For example, 30 with untcas
                        // 12 becomes 24, and anything below one case becomes 0. The source row's
                        // untcas is used here, not the untcas argument.
                        allocatingQuantity /= resultSource.getInt("untcas");
                        allocatingQuantity *= resultSource.getInt("untcas");
                        _moca.trace(" AllocatingQuantity: " + allocatingQuantity);
                    }
                    
                    Map<String, Object> allocArgs = new HashMap<String, Object>();
                    allocArgs.put("prtnum", prtnum);
                    allocArgs.put("prt_client_id", prt_client_id);
                    allocArgs.put("rule_nam", rule_nam);
                    allocArgs.put("supnum", supnum);
                    allocArgs.put("invsts", invsts);
                    allocArgs.put("invsts_prg", invsts_prg);
                    allocArgs.put("srcloc", resultSource.getString("stoloc"));
                    allocArgs.put("dstloc", resultDest.getString("stoloc"));
                    allocArgs.put("dstare", dstare);
                    allocArgs.put("pcklvl", pcklvl);
                    allocArgs.put("wh_id", wh_id);
                    allocArgs.put("wrktyp", wrktyp);
                    allocArgs.put("ftpcod", ftpcod);
                    allocArgs.put("ship_id", ship_id);
                    allocArgs.put("ship_line_id", ship_line_id);
                    allocArgs.put("wkonum", wkoNum);
                    allocArgs.put("wkorev", wkoRev);
                    allocArgs.put("wkolin", wkoLin);
                    allocArgs.put("client_id", client_id);
                    allocArgs.put("stcust", stCust);
                    allocArgs.put("rtcust", rtCust);
                    // The same allocating quantity fills both pckqty and segqty. pck_catch_qty is
                    // the per-unit catch quantity times that quantity, formatted as text.
                    // alloc_loc_flg is 0 because the source and destination are given explicitly.
                    command = String.format("allocate inventory and location " + 
                                              "   where pcktyp = '%s' " +
                                              "     and prtnum = @prtnum" + 
                                              " and prt_client_id = @prt_client_id " +
                                              "     and pckqty = %d" + 
                                              " and pck_catch_qty = %s " + 
                                              "    and rule_nam = @rule_nam" + 
                                              " and supnum = @supnum " +
                                              "     and invsts = @invsts " +
                                              "     and invsts_prg = @invsts_prg " +   
                                              "     and segqty = %d " +
                                              "     and srcloc = @srcloc " +
                                              "     and dstloc = @dstloc " +   
                                              "     and dstare = @dstare " +
                                              "     and pcklvl = @pcklvl " +
                                              "     and splflg = %d " +
                                              "     and untcas = %d  " +
                                              "     and untpak = %d  " +         
                                              "     and retmov = 'NO' " +
                                              "     and pipcod = 'N'    " +    
                                              "     and wh_id = @wh_id   " +
                                              "     and wrktyp = @wrktyp " +            
                                              "     and min_shelf_hrs = %d " +    
                                              "     and ftpcod = @ftpcod " +   
                                              "     and ship_id = @ship_id " +
                                              "     and ship_line_id  = @ship_line_id " +
                                              "     and wkonum  = @wkonum " +      
                                              "     and wkorev = @wkorev " +
                                              "     and wkolin  = @wkolin " +  
                                              "     and client_id = @client_id " +     
                                              "    and pipflg = %d " +   
                                              "     and alloc_loc_flg = 0 " +    
                                              "     and stcust = @stcust " +      
                                              "     and rtcust = @rtcust " +    
                                              "     and frsflg = %d ",  
                                              "REPLEN", allocatingQuantity, catchQuantityPerUnit * allocatingQuantity,
                                              allocatingQuantity, 
                                              splflg,  untcas, untpak,
                                              min_shelf_hrs,
                                              pipflg, frsFlg);        
                    try{
                        resultAllocatePerDest = _moca.executeCommand(command, allocArgs);
                        // Rows are merged before they are counted, so every returned row ends up
                        // in the result.
                        ResultUtils.mergeResults(allocationResults, resultAllocatePerDest);
                        while(resultAllocatePerDest.next()){
                            _moca.trace("Replenish quantity " + resultAllocatePerDest.getInt("pckqty") + " from storage location: " + resultSource.getString("stoloc") + " successfully");
                            allocatedQuantity += resultAllocatePerDest.getInt("pckqty");
                            allocatedQuantityPerDst += resultAllocatePerDest.getInt("pckqty");
                            // Each returned pckqty counts toward the overall total, this pick face
                            // and this storage location at once.
                            allocatedQuantityPerSrc += resultAllocatePerDest.getInt("pckqty");
                        }
                        allocatedQuantityBySrc.put(resultSource.getString("stoloc"), allocatedQuantityPerSrc);
                        // Updated only after a successful call; a failed call leaves the previous
                        // source in place.
                        previousSource = resultSource.getString("stoloc");
                        // "Filled" means at least avail_qty has gone to this face, whether or not
                        // capacity is being ignored.
                        if (allocatedQuantityPerDst >= resultDest.getInt("avail_qty")) {
                            _moca.trace("Pick face " + resultDest.getString("stoloc") + " has been filled up.");
                            break;
                        }
                    }catch (MocaException ex) {
                            // error 10473 stops replenishing the current pick face
                            if(ex.getErrorCode() == WMDErrors.eINT_PRODUCT_WONT_FIT_IN_LOCATION){
                                break;
                            }
                            MocaResults res = new SimpleResults();
                            // Publishes 1 only when the lookup succeeds and the flag's value is 1.
                            // A caught lookup failure publishes 0, and the next storage location
                            // is then tried.
                            command = String.format(" get session variable " +
                                                    " where name = 'dstloc_not_ok_flg' " +
                                                    " catch(-1403) |  if (@? = 0 and @value = 1) " + 
                                                    " {   " + 
                                                    " publish data where dstloc_not_ok = 1 " +   
                                                    " } else { " +     
                                                    "   publish data where dstloc_not_ok = 0 " + 
                                                    " }");
                            res = _moca.executeCommand(command);
                            if(res.next() && res.getInt("dstloc_not_ok") == 1 ) {
                                _moca.trace("Can not replenish inventory into dstloc, breaking current picking face: "  
                                            + resultDest.getString("stoloc"));
                                break;
                            }
                            // Any other failure skips only this storage location.
                            _moca.trace("Fail to replenish from storage location: " + resultSource.getString("stoloc"));
                    }
                     
                    // Checked after every storage location, whether its allocation succeeded or
                    // failed.
                    if (allocatedQuantity >= requiredQuantity) {
                        _moca.trace("Allocated enough inventories. Stop searching storage locations. " +
                        		"Allocated: " + allocatedQuantity + " Required: " + requiredQuantity);
                        break;
                    }
                }//end while(resultSource.next())
                // Rewinds the sources so the next pick face scans them from the start.
                resultSource.reset();
                if(allocatedQuantity >= requiredQuantity){
                    _moca.trace("Allocated enough inventories. Stop searching pick faces. " +
                    		"Allocated: " + allocatedQuantity + " Required: " + requiredQuantity);
                    break;
                }
            } // end while (resultDest.next())
            
            // Step 5.1: not enough inventory replenished from the storage locations, allocate the rest directly
            if(requiredQuantity > allocatedQuantity){
                // A shortfall is sent into the same catch as "no locations or inventory found", so
                // both end in one direct allocation of the remainder.
                throw new NotFoundException();
            }
        } catch (NotFoundException e) {
            // Allocate the remaining quantity directly,
            // restricted to dstloc only when one was given
            Map<String, Object> directArgs = new HashMap<String, Object>();
            // The remainder is required minus allocated. For example, 100 − 64 gives 36, and with
            // 2.5 per unit the catch quantity is 90.0.
            directArgs.put("prtnum", prtnum);
            directArgs.put("prt_client_id", prt_client_id);
            directArgs.put("rule_nam", rule_nam);
            directArgs.put("supnum", supnum);
            directArgs.put("invsts", invsts);
            directArgs.put("invsts_prg", invsts_prg);
            directArgs.put("dstare", dstare);
            directArgs.put("pcklvl", pcklvl);
            directArgs.put("wh_id", wh_id);
            directArgs.put("wrktyp", wrktyp);
            directArgs.put("ftpcod", ftpcod);
            directArgs.put("ship_id", ship_id);
            directArgs.put("ship_line_id", ship_line_id);
            directArgs.put("wkonum", wkoNum);
            directArgs.put("wkorev", wkoRev);
            directArgs.put("wkolin", wkoLin);
            directArgs.put("client_id", client_id);
            directArgs.put("stcust", stCust);
            directArgs.put("rtcust", rtCust);
            // A dstloc argument is passed only when one was given. alloc_loc_flg becomes 1 and the
            // dstloc clause is left out when it is empty.
            if (!dstloc.equals("")) {
                directArgs.put("dstloc", dstloc);
            }
            command = String.format("allocate inventory and location    where pcktyp = '%s'      and prtnum = @prtnum and prt_client_id = @prt_client_id      and pckqty = %d and pck_catch_qty = %s     and rule_nam = @rule_nam and supnum = @supnum      and invsts = @invsts      and invsts_prg = @invsts_prg      and segqty = %d      and dstare = @dstare      and pcklvl = @pcklvl      and splflg = %d      and untcas = %d       and untpak = %d       and retmov = 'NO'      and pipcod = 'N'         and wh_id = @wh_id        and wrktyp = @wrktyp      and min_shelf_hrs = %d      and ftpcod = @ftpcod      and ship_id = @ship_id      and ship_line_id  = @ship_line_id      and wkonum  = @wkonum      and wkorev = @wkorev      and wkolin  = @wkolin      and client_id = @client_id     and pipflg = %d      and alloc_loc_flg = %d      %s      and stcust = @stcust     and rtcust = @rtcust     and frsflg = %d", 
                                      "REPLEN", (requiredQuantity - allocatedQuantity),
                                      catchQuantityPerUnit*(requiredQuantity - allocatedQuantity),
                                      (requiredQuantity - allocatedQuantity),
                                      splflg, untcas, untpak,
                                      min_shelf_hrs,
                                      pipflg,
                                      // only look the location if need be
                                      (dstloc.equals("") ? 1 : 0), (dstloc.equals("") ? "" : " and dstloc = @dstloc"),
                                      frsFlg);
            try{
				// A failure here is swallowed once something was already allocated, and the
				// partial results are returned. If nothing was allocated, the error propagates.
				ResultUtils.mergeResults(allocationResults, _moca.executeCommand(command, directArgs));
			} catch (MocaException ex) {
				if (allocatedQuantity == 0) {
					throw ex;
				}
			} 
        }catch (MocaException e) {
            // Any other error discards everything collected so far.
            throw e;
        }
        
        return allocationResults;
    }
    
    /**
     * Check if need to allocate quantity beyond the receiving location capacity for PIP flow  
     * If quantity in the schedule batch is greater than the location can hold,
     * we will allocate all of them at a time.
     * 
     * Replenish with ignore location capbility under PIP should be a special case of locatino full
     * replenishment, which means the destination location always has enough room for replenishment.
     * @param pipflg pipflg for current allocation
     * @param schbat schbat for current allocation
     * @param dstloc destination location for current allocation
     * @param avaliableQuantityForDstLocation available quantity for destination location
     * @return true if the location capacity should be ignored
     * @throws MocaException 
     */
    public boolean checkIncrementAllocationForPIP(int pipflg, String schbat, String dstloc, int avaliableQuantityForDstLocation) throws MocaException {
        MocaResults result = new SimpleResults();
        String command = "";

        // set false for NO PIP
        if(pipflg == 0){
            // Without PIP the capacity is never ignored, and no query is run.
            return false;
        }
        // Get total required quantity
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("schbat", schbat);
        args.put("dstloc", dstloc);
        // With an empty dstloc the sum covers the whole schedule batch. Otherwise only rows whose
        // srcloc equals the given destination are summed.
        command = String.format (
                "[select sum(pckqty) total_pckqty" +
                "    from pckwrk_hdr " +  
                "   where schbat = @schbat " +
                "     %s  " +
                " ]", 
             (dstloc.equals("") ? "" : " and srcloc = @dstloc"));
        result = _moca.executeCommand(command, args);
        result.next();
        _moca.trace("Total quantity for current schedule batch: " + result.getInt("total_pckqty") + 
                   " The Quantity Dst Location can hold: " + avaliableQuantityForDstLocation);
        // allocate beyond receving location capacity if the qty required is greater than the location can hold
        if(result.getInt("total_pckqty") > avaliableQuantityForDstLocation) {  
            return true;
        }

        return false;
    }
    
    /**
     * Get pick level for a particular inventory. By default the order of pick level populates
     * is Pallet Level (L) > Full Case Level (S) > Detail Level (D). Other pounds levels such as pound
     * pick level (P) won't consider for this.
     * @param lodFlag Indicator if source is LPN
     * @param subFlag Indicator if source is Case
     * @param dtlFlag Indicator if source is Detial
     * @return Pick level
     */
    public String getPickinglevel(boolean lodFlag, boolean subFlag, boolean dtlFlag) {
        
        // Stays empty when no flag is set. The caller then tries again on the next source row, and
        // an empty level does not trigger full-case rounding.
        String pickLevel = "";
        if (lodFlag) {
            pickLevel = "L";
        } else if (subFlag) {
            pickLevel = "S";
        } else if (dtlFlag) {
            pickLevel = "D";
        }
        return pickLevel;
        
    }
}
