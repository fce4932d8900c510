package com.belberen.wmd.slot;

import java.util.HashMap;
import java.util.Map;

import com.belberen.mcs.MissingArgumentException;
import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.util.MocaUtils;
import com.belberen.wmd.WMDErrors;

/**
 * This class is responsible for doing the actual allocation of the demand qty
 * to pickable locations and returning them to the caller. 
 */
public class ProcessReplenishmentsForDynamicSlotting {
    
    /**
     * The context is taken once at construction, so an instance should be used within the MOCA
     * context that created it.
     */
    private final MocaContext _moca;
    
    public ProcessReplenishmentsForDynamicSlotting(){
        _moca = MocaUtils.currentContext();
    }
    
    public MocaResults execProcessReplenishmentsForDynamicSlotting(
            String prtNum,
            String prtClientId,
            String whId,
            String rplUom,
            String ftpcod_i,
            String dstLoc,
            String invstsPrg,
            Integer demandQty,
            String ruleName,
            String supNum,
            Integer minShelfHrs,
            Integer untcas_i,
            Integer untPak,
            Integer untPal) throws MocaException {
        
        EditableResults returnResults = new SimpleResults();
        
        MocaResults pckRes = _moca.newResults();
        MocaResults locInfoRes = _moca.newResults();
        MocaResults partInfoRes = _moca.newResults();;

        double locCurqvl = 0.0d;
        double locMaxqvl = 0.0d;
        double locPndqvl = 0.0d;
        double locAvlqvl = 0.0d;
        double locLocHgt = 0.0d;
        double locUnComqvl = 0.0d;
        String location = null;
        String bldgId = null;

        //quantity remaining to be allocated
        //will reduce with each allocation
        int quantity = 0; 
        
        int curAlcQty = 0; //currently allocated qty
        int totAlcQty = 0; //total allocated qty
        int locCurQty = 0; //Current invsum Qty for the location
        int locComQty = 0; //Allocated currently in the location
        int locPndQty = 0; //Pending for the location
        
        double curAlcQvl = 0.0; //Currently allocated qvl
        
        String rplUomCod;
        //Temporary variables to store the UOMs
        
        String ftpCod;
        
        int casUomQty = 0; //Quantity in a case
        int palUomQty = 0; //Quantity in a Layer/Pallet
        
        //Following are the values associated with the uom - case
        //These will be used to calculate the height requirement of 
        //the product and compare against the location height
        int untCas = 0;
        int casLvl = 0; //Case Level
        double casHgt = 0.0; //Case Height
        
        //flag that indicates whether inventory exists in any other location
        boolean invExists = true;
        
        /*
        * whereBuffer will hold the where clause used by the allocation
        * commands
        */
        String whereBuffer = null;
        String qvlBuffer = null;
        
        //Temporary Buffer for storing/manipulating the other commands
        String cmd = null;

        // Validation runs before trimming, so none of the trim calls below can see null.
        validateRequiredArguments(prtNum, prtClientId, whId, rplUom,
                dstLoc, invstsPrg, demandQty);

        /*
        * The following lines of code trim all the arguments that are needed in
        * further processing.
        */
        prtNum = prtNum.trim();
        prtClientId = prtClientId.trim();
        whId = whId.trim();
        rplUom = rplUom.trim();
        dstLoc = dstLoc.trim();
        invstsPrg = invstsPrg.trim();
        
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("slot_prtnum", prtNum);
        args.put("slot_prt_client_id", prtClientId);
        args.put("slot_wh_id", whId);
        args.put("slot_dstloc", dstLoc);
        args.put("slot_invsts_prg", invstsPrg);
        
        //**********************************************************************
        //******Set the quantity and the UOM that the process should begin with.
        //******These are the requested quantities and UOM
        //**********************************************************************
        quantity = demandQty;
        rplUomCod = rplUom;
        
        //**********************************************************************
        //******The following part of the code gets the case quantity, the case 
        //******level and the case height. The case UOM will be the lowest level 
        //******operating unit. 
        //**********************************************************************
        
        if (ftpcod_i != null && ftpcod_i.trim().length() > 0) {
            // If a valid ftpcod_i is passed, retrieve the case unit info
            // from the specified footprint.
            ftpcod_i = ftpcod_i.trim();
            // The trimmed footprint is bound for the lookup. It is bound again below as a filter
            // on the allocation.
            args.put("slot_ftpcod_i", ftpcod_i);
            // With an explicit footprint, its case detail (cas_flg 1) supplies units per case,
            // case level and case height. The left joins still return the part row when no such
            // footprint exists.
            cmd = "[select prtftp.ftpcod, prtftp_dtl.untqty untcas, "
                    + "        prtftp.caslvl, prtftp_dtl.hgt cashgt "
                    + "  from prtmst_view "
                    + "   left join prtftp "
                    + "     on (prtmst_view.prtnum = prtftp.prtnum) "
                    + "    and (prtmst_view.wh_id = prtftp.wh_id) "
                    + "    and (prtmst_view.prt_client_id = prtftp.prt_client_id) "
                    + "    and (prtftp.ftpcod = @slot_ftpcod_i) "
                    + "   left join prtftp_dtl "
                    + "     on (prtftp.prtnum = prtftp_dtl.prtnum) "
                    + "    and (prtftp.wh_id = prtftp_dtl.wh_id) "
                    + "    and (prtftp.prt_client_id = prtftp_dtl.prt_client_id) "
                    + "    and (prtftp.ftpcod = prtftp_dtl.ftpcod) "
                    + "    and (prtftp_dtl.cas_flg = 1) " + " "
                    + " where prtmst_view.prtnum = @slot_prtnum"
                    + "    and prtmst_view.prt_client_id = @slot_prt_client_id"
                    + "    and prtmst_view.wh_id = @slot_wh_id]";
        } else {
            // Without a footprint argument, the part's default footprint (defftp_flg 1) is used.
            cmd = "[select prtftp.ftpcod, prtftp_dtl.untqty untcas, "
                    + "        prtftp.caslvl, prtftp_dtl.hgt cashgt "
                    + "  from prtmst_view "
                    + "   left join prtftp "
                    + "     on (prtmst_view.prtnum = prtftp.prtnum) "
                    + "    and (prtmst_view.wh_id = prtftp.wh_id) "
                    + "    and (prtmst_view.prt_client_id = prtftp.prt_client_id) "
                    + "    and (prtftp.defftp_flg = 1) "
                    + "   left join prtftp_dtl "
                    + "     on (prtftp.prtnum = prtftp_dtl.prtnum) "
                    + "    and (prtftp.wh_id = prtftp_dtl.wh_id) "
                    + "    and (prtftp.prt_client_id = prtftp_dtl.prt_client_id) "
                    + "    and (prtftp.ftpcod = prtftp_dtl.ftpcod) "
                    + "    and (prtftp_dtl.cas_flg = 1) " + " "
                    + " where prtmst_view.prtnum = @slot_prtnum"
                    + "    and prtmst_view.prt_client_id = @slot_prt_client_id"
                    + "    and prtmst_view.wh_id = @slot_wh_id]";
        }
        try {
            partInfoRes = _moca.executeCommand(cmd, args);
        } catch (MocaException ex) {
            MocaUtils.currentContext().trace("Failed to get untcas and ftpcod");
            throw ex;
        }
        //Clear the buffer after use
        cmd = "";
             
        // Only the first row is read.
        partInfoRes.next();
        ftpCod = partInfoRes.getString("ftpcod");
        // The resolved footprint, not the argument, drives the pallet query, the qvl command and
        // the location allocation.
        args.put("slot_ftpcod", ftpCod);
        
        //Store the case information - from the resultset
        untCas = partInfoRes.getInt("untcas");
        // One case is the step size when the EA path shrinks an allocation.
        casUomQty = untCas;
        casLvl = partInfoRes.getInt("caslvl");
        casHgt = partInfoRes.getDouble("cashgt");
        partInfoRes.close();
        
        //**********************************************************************
        //*******Get the units associated with the pallet level from the 
        //*******resultset.
        //**********************************************************************
        cmd = "[select prtftp_dtl.untqty untpal "
                + "   from prtftp_dtl " + "  where prtftp_dtl.prtnum = @slot_prtnum"
                + "    and prtftp_dtl.prt_client_id = @slot_prt_client_id"
                + "    and prtftp_dtl.wh_id = @slot_wh_id"
                + "    and prtftp_dtl.ftpcod = @slot_ftpcod"
                + "    and pal_flg = 1]";

        try {
            partInfoRes = _moca.executeCommand(cmd, args);
        } catch (MocaException ex) {
            MocaUtils.currentContext().trace("Failed to get units per pallet");
            throw ex;
        }
        //Clear the buffer after use
        cmd = "";
        
        partInfoRes.next();
        palUomQty = partInfoRes.getInt("untpal");
        partInfoRes.close();
        
        //**********************************************************************
        //Store the (initial) portion of the command used to calculate 
        //the qvl
        //**********************************************************************
        qvlBuffer = "calculate qvl by quantity "
                + "    where prtnum = @slot_prtnum"
                + "      and prt_client_id = @slot_prt_client_id"
                + "      and wh_id = @slot_wh_id"
                + "      and ftpcod = @slot_ftpcod"
                + "      and untcas = "
                + untCas
                + "      and srcloc = @slot_dstloc";
        
        //**********************************************************************
        //******
        //******Calculate the location availability
        //******
        //**********************************************************************
        
        /* The following code calculates the maximum qvl left in a location 
         * that will be used to put pending replenishments into it. We take into
         * consideration the current location usage and subtract the pending 
         * replenishment qvl
         */

        //Get the location information
        try {
            // loccod is kept as location and compared to 'P' to choose how qvl and height are
            // checked. bldg_id is needed for allocating the location.
            locInfoRes = _moca
                    .executeCommand(" [select l.curqvl,"
                            + "          l.pndqvl,"
                            + "          l.maxqvl,"
                            + "          l.lochgt,"
                            + "          a.loccod,"
                            + "          a.bldg_id"
                            + "     from locmst l,"
                            + "          aremst a"
                            + "   where l.stoloc = @slot_dstloc"
                            + "     and l.wh_id  = @slot_wh_id "
                            + "     and a.wh_id  = l.wh_id "
                            + "     and a.arecod = l.arecod ] ", args);
        } catch (MocaException ex) {
            MocaUtils.currentContext().trace("Failed to get location information");
            throw ex;
        }
        locInfoRes.next();
        locCurqvl = locInfoRes.getDouble("curqvl");
        locPndqvl = locInfoRes.getDouble("pndqvl");
        locMaxqvl = locInfoRes.getDouble("maxqvl");
        locLocHgt = locInfoRes.getDouble("lochgt");
        location = locInfoRes.getString("loccod");
        bldgId = locInfoRes.getString("bldg_id");
        args.put("slot_bldg_id", bldgId);
        locInfoRes.close();
        
        //**********************************************************************
        //Get the location invsum information
        //**********************************************************************
        try {
            // These sums cover every part in the location except EMPTYPART. They decide which
            // availability formula below applies.
            locInfoRes = _moca
                    .executeCommand(" [select sum(untqty) curqty,"
                            + "          sum(comqty) comqty,"
                            + "          sum(pndqty) pndqty"
                            + "     from invsum"
                            + "    where stoloc = @slot_dstloc"
                            + "     and prtnum != '"
                            + "EMPTYPART" + "' "
                            + "     and wh_id  = @slot_wh_id] ", args);
        } catch (MocaException ex) {
            MocaUtils.currentContext().trace(
                    "Failed to get location invsum information");
            throw ex;
        }
        locInfoRes.next();
        locCurQty = locInfoRes.getInt("curqty");
        locComQty = locInfoRes.getInt("comqty");
        locPndQty = locInfoRes.getInt("pndqty");
        locInfoRes.close();
        
        /*
         * This piece of code calculates how much qvl is available in the 
         * pickable location. If the location will be empty after unslot of 
         * pending replenishments, then the maximum allowed qvl is available 
         * in the location. 
         */
        if (locCurQty == locComQty && locPndQty == 0) {
            // curqvl is ignored because everything now in the location is committed to leave.
            locAvlqvl = locMaxqvl;
        } else if (locCurQty == locComQty && locPndQty > 0) {
            // All current stock is committed but replenishments are pending, so only their qvl is
            // reserved. For example, maxqvl 10 and pndqvl 3 give 7.
            locAvlqvl = locMaxqvl - locPndqvl;
        } else if (locCurQty != locComQty) {
            // When some inventory stays after its commitments leave, its qvl is also reserved. For
            // each part, client and footprint with uncommitted stock, the pending 'M' picks from
            // this location are subtracted and the remainder is converted to qvl. The piped
            // @prtnum and @prt_client_id come from the first select's row.
            cmd = "[select sum(invdtl.untqty) qty, "
                    + "        invdtl.prtnum, "
                    + "        invdtl.prt_client_id, "
                    + "        invdtl.ftpcod "
                    + "   from invlod, "
                    + "        invsub, "
                    + "        invdtl, "
                    + "        invsum "
                    + "  where invlod.stoloc        = invsum.stoloc "
                    + "    and invlod.wh_id         = invsum.wh_id "
                    + "    and invsub.lodnum        = invlod.lodnum "
                    + "    and invsub.subnum        = invdtl.subnum "
                    + "    and invdtl.prtnum        = invsum.prtnum "
                    + "    and invdtl.prt_client_id = invsum.prt_client_id "
                    + "    and invsum.stoloc        =  @slot_dstloc"
                    + "    and invsum.wh_id         = @slot_wh_id"
                    + "    and invsum.comqty        != invsum.untqty "
                    + "    and invdtl.prtnum        != '"
                    + "EMPTYPART" + "' "
                    + "  group by invdtl.prtnum, "
                    + "           invdtl.prt_client_id, "
                    + "           invdtl.ftpcod] "
                    + "| "
                    + "[select sum(pckqty) comqty "
                    + "   from pckwrk_hdr "
                    + "  where wrktyp = 'M' "
                    + "    and srcloc = @slot_dstloc"
                    + "    and prtnum = @prtnum "
                    + "    and prt_client_id = @prt_client_id "
                    + "    and wh_id  = @slot_wh_id] " + "| "
                    + "publish data where qty = @qty - @comqty " + "| "
                    + "calculate qvl by quantity "
                    + "    where srcloc        =  @slot_dstloc"
                    + "      and wh_id         = @slot_wh_id"
                    + "      and prtnum        = @prtnum "
                    + "      and prt_client_id = @prt_client_id "
                    + "      and ftpcod        = @ftpcod "
                    + "      and qty           = @qty ";

            try {
                locInfoRes = _moca.executeCommand(cmd, args);
                while (locInfoRes.next()) {
                    locUnComqvl += locInfoRes.getDouble("qvl");
                }
                locInfoRes.close();
                // For example, maxqvl 10, pndqvl 3 and 2 qvl of leftover inventory give 5
                // available.
                locAvlqvl = locMaxqvl - locPndqvl - locUnComqvl;
            } catch (MocaException ex) {
                MocaUtils.currentContext().trace("Failed to calculate the  qvl "
                        + "for location with remaining after unslot");
                throw ex;
            }
        }
        
        MocaUtils.currentContext().trace(
                "Location Code : " + location
                + " Current Qvl : " + locCurqvl
                + " Pending Qvl : " + locPndqvl 
                + " Maximum Qvl : " + locMaxqvl
                + " Qvl of left over inv by Unslot " + locUnComqvl 
                + " Available Qvl : " + locAvlqvl
                + " Location Height : " + locLocHgt 
                + " UntCas        : " + casUomQty
                + " UntPal        : " + palUomQty 
                + " Caslvl        : " + casLvl
                + " Cashgt        : " + casHgt);

        //**********************************************************************
        //******Build the where clause shared by the allocation commands
        //**********************************************************************
        whereBuffer = " and type = 'REPLEN' " + " and wh_id = @slot_wh_id"
                + " and prtnum = @slot_prtnum" + " and prt_client_id = @slot_prt_client_id"
                + " and invsts_prg = @slot_invsts_prg"
                + " and dstloc = @slot_dstloc" + " and retmov = 'NO' "
                + " and pipcod = 'N' " + " and wrktyp = 'Q' "
                + " and splflg = '1' ";
                
        MocaUtils.currentContext().trace("Where Clause : " + whereBuffer);
        
        //**********************************************************************
        //******If the optional rule fields are filled then add them to the
        //******where clause
        //**********************************************************************
        if (ruleName != null && ruleName.trim().length() > 0) {
            args.put("slot_rule_nam", ruleName.trim());
            whereBuffer = whereBuffer + " and rule_nam = @slot_rule_nam";
        }
        if (supNum != null && supNum.trim().length() > 0) {
            args.put("slot_supnum", supNum.trim());
            whereBuffer = whereBuffer + " and supnum = @slot_supnum";
        }
        if (ftpcod_i != null && ftpcod_i.trim().length() > 0) {
            args.put("slot_ftpcod_i", ftpcod_i.trim());
            whereBuffer = whereBuffer + " and ftpcod = @slot_ftpcod_i";
        }
        if (minShelfHrs != null && minShelfHrs > 0) {
            // Numeric filters are concatenated as literals, and only positive values are added.
            // The string filters are bound through args.
            whereBuffer = whereBuffer + " and min_shelf_hrs = " + minShelfHrs;
        }
        if (untcas_i != null && untcas_i > 0) {
            whereBuffer = whereBuffer + " and untcas = " + untcas_i;
        }
        if (untPak != null && untPak > 0) {
            whereBuffer = whereBuffer + " and untpak = " + untPak;
        }
        if (untPal != null && untPal > 0) {
            whereBuffer = whereBuffer + " and untpal = " + untPal;
        }        
            
        
        boolean loopStatus = true; // Condition to continue the loop

        totAlcQty = 0; // Initialize the total allocated qty
        
        //**********************************************************************
        // Loop until the qty is filled or the qvl becomes zero.
        //**********************************************************************
        while (loopStatus) {

            // With no qvl left the loop ends, returning whatever totAlcQty holds with inv_exists
            // still true.
            if (locAvlqvl <= 0) { //Qvl not available
                break; // Go out of the while loop
            }

            // Only EA and CS are supported by this process
            if (!rplUomCod.equals("EA") && !rplUomCod.equals("CS")) {
                MocaUtils.currentContext().trace("Invalid UOM Code for this process - "
                        + rplUomCod);
                break;
            }

            MocaUtils.currentContext().trace("Valid UOM Code for this process - "
                    + rplUomCod);

            if (rplUomCod.equals("EA")) {
                
                //**************************************************************
                //*****For EA, first try to allocate cases from the shelf
                //*****pick level. 
                //**************************************************************
                cmd = "allocate inventory " + "    where quantity = "
                        + quantity + "      and segqty   = " + quantity
                        + whereBuffer;
                
                try {
                    // A savepoint is set before each case attempt so a rollback undoes only this
                    // pass's picks. Passes that already succeeded stay committed.
                    _moca.executeCommand("set savepoint  where savepoint = "
                            + "'AllocInvS' ");
                } catch (MocaException ex) {
                    MocaUtils.currentContext().trace("Failed to set savepoint "
                            + "when trying case replenishment");
                    throw ex;
                }

                // The first attempt is restricted to pcklvl 'S'. A no-inventory failure there
                // falls back to CS.
                cmd = cmd + " and pcklvl = 'S' ";
                
                MocaUtils.currentContext().trace("Try Case Replenishment");

                try {
                    _moca.executeCommand(cmd, args);
                } catch (MocaException ex) {

                    //**********************************************************
                    //******This Condition could have resulted from inventory not
                    //******available for the part in the same pcklvl 
                    //**********************************************************
                    if (ex.getErrorCode() == WMDErrors.eDB_NO_ROWS_AFFECTED 
                            || ex.getErrorCode() == WMDErrors.eSRV_NO_ROWS_AFFECTED) {

                        MocaUtils.currentContext().trace("No available pickable cases "
                                + "for this part");
                        rplUomCod = "CS";
                        // Restarting the loop re-checks the available qvl and the UOM, and skips
                        // the EA block because rplUomCod is now CS.
                        continue;

                    } else {
                        MocaUtils.currentContext().trace("Failed to allocate cases");
                        throw ex;
                    }
                }

                //**********************************************************
                //*****The cases have been allocated in the pcklvl;
                //*****now check if they can fit into the location
                //**********************************************************

                try {
                    // This sums every wrktyp 'Q' pick in the warehouse, not just this part. It
                    // measures only the current pass because earlier passes have already turned
                    // their picks to 'T' or rolled them back.
                    pckRes = _moca
                            .executeCommand("[select sum(pckqty) alcqty"
                                    + "    from pckwrk_hdr"
                                    + "   where wrktyp = 'Q'"
                                    + "     and wh_id = @slot_wh_id]", args);
                } catch (MocaException ex) {
                    MocaUtils.currentContext().trace("Failed to select "
                            + "currently allocated picks");
                    throw ex;
                }

                pckRes.next();
                curAlcQty = pckRes.getInt("alcqty");
                pckRes.close();

                //**********************************************************
                // The qvl of a non pallet location is calculated by the
                // qvl command; for a pallet location it is derived from 
                // the picks currently generated
                //**********************************************************
                if (!location.equals("P")) {
                    // A non-'P' location gets its qvl from the qvl command. A 'P' location counts
                    // pallets from the current picks, ignoring curAlcQty.
                    try {
                        partInfoRes = _moca.executeCommand(qvlBuffer
                                + " and qty = " + curAlcQty, args);
                    } catch (MocaException ex) {
                        MocaUtils.currentContext()
                                .trace("Failed to calculate qvl for allocated inventory");
                        throw ex;
                    }
                    partInfoRes.next();
                    curAlcQvl = partInfoRes.getDouble("qvl");
                    partInfoRes.close();
                }else {
                    curAlcQvl = getAllocatedQvl(whId, palUomQty);
                }

                //******************************************************************
                //*******This portion of code checks whether the height of the 
                //*******Product fits in the location height, which is
                //*******calculated from the case height, and whether the
                //*******allocated qvl fits in the available qvl
                //******************************************************************

                MocaUtils.currentContext().trace(
                        "Allocated Qvl : " + curAlcQvl
                                + " Available Qvl : " + locAvlqvl);

                // If the qvl is greater than the available qvl then reduce
                // the allocated qty by the case quantity until it fits and
                // continue the while loop
                if (curAlcQvl <= locAvlqvl
                        && ((casHgt <= locLocHgt && !location.equals("P")) 
                        || (casHgt * (((double) (curAlcQty / untCas)/ (double) casLvl)) <= locLocHgt && location.equals("P")))) {

                    MocaUtils
                            .currentContext()
                            .trace("Allocated Qvl can fit in the stoloc");

                    try {
                        // The picks are moved from 'Q' to 'T' so the next pass's 'Q' sum counts
                        // only its own new picks. The update comes after the savepoint, so a
                        // rollback below also restores 'Q'.
                        _moca
                                .executeCommand("[update pckwrk_hdr "
                                        + "   set wrktyp = 'T' "
                                        + " where wrktyp = 'Q' "
                                        + "   and wh_id = @slot_wh_id]", args);
                    } catch (MocaException ex) {
                        MocaUtils.currentContext().trace(
                                        "Failed to update pckwrk_hdr with "
                                                + "actual wrktyp for the "
                                                + "currently created picks");
                        throw ex;
                    }

                    try {
                        // The location is allocated for exactly the units summed from this pass's
                        // picks, in dynamic slot mode.
                        _moca
                                .executeCommand("allocate location "
                                        + " where invmov_typ = 'PICK' "
                                        + "    and cur_bldg_id = @slot_bldg_id"
                                        + "   and stoloc = @slot_dstloc"
                                        + "   and untqty = "
                                        + curAlcQty + "   and untcas = "
                                        + untCas + "   and ftpcod = @slot_ftpcod"
                                        + "   and dyn_slot_mode = 1 "
                                        + whereBuffer, args);
                    } catch (MocaException ex) {
                        MocaUtils.currentContext()
                                .trace("Failed to allocate location");
                        //*************************************************
                        //*******Go to the configured save point if the 
                        //*******allocation command failed
                        //*******
                        //*******This will avoid side effects on the 
                        //*******business logic of the system
                        //*************************************************

                        try {
                            // This rolls back only to this pass's savepoint. The row below reports
                            // allocated_qty 0 even when earlier passes added to totAlcQty.
                            _moca
                                    .executeCommand("rollback to savepoint  where savepoint = 'AllocInvS'");
                        } catch (MocaException iex) {
                            MocaUtils.currentContext().trace(
                                    "Failed to rollback the"
                                            + " allocate inventory");
                            throw iex;
                        }
                        MocaUtils.currentContext().trace(
                                "Allocated Qty in this session : " + 0);

                        // This early return builds the same single-row shape as the normal exit.
                        returnResults.addColumn("wh_id", MocaType.STRING);
                        returnResults.addColumn("stoloc", MocaType.STRING);
                        returnResults.addColumn("allocated_qty",
                                MocaType.INTEGER);
                        returnResults.addColumn("inv_exists",
                                MocaType.BOOLEAN);

                        returnResults.addRow();
                        returnResults.setStringValue("wh_id", whId);
                        returnResults.setStringValue("stoloc", dstLoc);
                        returnResults.setIntValue("allocated_qty", 0);
                        returnResults.setBooleanValue("inv_exists", invExists);

                        return returnResults;
                    }

                    // Now add the allocated qty to the totalalcqty to be
                    //  sent back as a response
                    totAlcQty += curAlcQty;

                    // Now decrease the current calculated qvl value.(case)
                    //  The avl qvl will be updated for the next iteration
                    locAvlqvl -= curAlcQvl;
                    MocaUtils.currentContext().trace(
                            "Re-calculated Available Qvl : " + locAvlqvl);

                    //*************************************************
                    //*******If the total allocated qty has reached the
                    //******* requested quantity then stop
                    //*************************************************

                    if (totAlcQty >= demandQty) {

                        MocaUtils.currentContext().trace(
                                "The demand_qty becomes 0");
                        loopStatus = false;
                        break; // Search for cases satisfied

                    } else if (totAlcQty < demandQty) {

                        // Now reduce the quantity before continuing
                        quantity = quantity - curAlcQty;

                        MocaUtils.currentContext().trace(
                                "Allocated Partially."
                                        + "  Allocated Qty : " + totAlcQty
                                        + " Demand Qty    : " + demandQty
                                        + " Reduced Demand Qty : "
                                        + quantity);
                        // If the reduced quantity is 0 then stop
                        if (quantity <= 0) {

                            MocaUtils.currentContext().trace(
                                    "Allocated Partially.  "
                                            + "Remaining Demand Qty "
                                            + "becomes 0");
                            break; // Search for cases satisfied
                        }
                        // The requested quantity was not filled - now
                        //  change the rpluom to CS and try allocation again
                        rplUomCod = "CS";
                        MocaUtils.currentContext().trace(
                                "Allocated Partially.  Remaining "
                                        + "Demand Qty " + quantity);

                    }

                } else {
                    //**************************************************
                    //*****NOT OK scenario - perform Re-calculation
                    //*****************************
                    //*******Go to the configured save point since the
                    //*******allocation does not fit
                    //*******
                    //*******This will avoid side effects on the business logic of the system
                    //**************************************************

                    try {
                        _moca
                                .executeCommand("rollback to savepoint  where savepoint = 'AllocInvS'");
                    } catch (MocaException ex) {
                        MocaUtils.currentContext().trace("Failed to rollback "
                                        + "the allocate inventory");
                        throw ex;
                    }

                    MocaUtils.currentContext().trace(
                            "Does Not fit in the stoloc ");
                    // Check whether the product height fits in the location
                    if (!location.equals("P")) {
                        MocaUtils.currentContext().trace(
                                "Product Height : " + casHgt);
                        if (casHgt > locLocHgt) {
                            MocaUtils.currentContext().trace(
                                    "Product height does not fit");
                            loopStatus = false;
                        }
                    } else {
                        MocaUtils.currentContext().trace(
                                "Product Height : "
                                        + casHgt
                                        * (((double) (curAlcQty / untCas))
                                                / (double) casLvl));
                        // For a 'P' location the height failure stops the loop only when the qvl
                        // already fits. When the qvl is too large, the reduction below runs first
                        // and the retry re-checks the height.
                        if (locLocHgt < casHgt
                                * (((double) (curAlcQty / untCas)) / (double) casLvl)
                                && curAlcQvl <= locAvlqvl) {
                            MocaUtils.currentContext().trace(
                                    "Product height does not fit");
                            loopStatus = false;
                        }
                    }

                    // Now calculate after removing the casevalue
                    while (curAlcQvl > locAvlqvl) {

                        curAlcQty -= casUomQty;
                        MocaUtils.currentContext().trace(
                                "Reduced Qty : " + curAlcQty);

                        if (!location.equals("P")) {
                            // Now it is necessary to call the 
                            // calculate qvl with the current qty
                            try {
                                partInfoRes = _moca.executeCommand(qvlBuffer
                                        + " and qty = " + curAlcQty, args);
                            } catch (MocaException ex) {
                                MocaUtils.currentContext()
                                        .trace("Failed to calculate the qvl");
                                throw ex;
                            }
                            partInfoRes.next();
                            curAlcQvl = partInfoRes.getDouble("qvl");
                            partInfoRes.close();
                        }else {
                            curAlcQvl = getAllocatedQvl(whId, palUomQty);
                        }
                        MocaUtils.currentContext().trace(
                                "Reduced Qvl : " + curAlcQvl);

                    }

                    // The next EA attempt requests only the reduced quantity, which fit the
                    // remaining qvl.
                    quantity = curAlcQty;
                    // Retry with the reduced quantity in the same location;
                    // stop if nothing is left to allocate
                    if (curAlcQty == 0) {
                        // Nothing fits any more, so the loop ends with the totals so far.
                        MocaUtils.currentContext().trace(
                                "Cannot Allocate inventory in this location");
                        loopStatus = false;
                    }
                }
                // If the rpluom becomes CS then go to the next section 
                // immediately
            }
            // **********************************************************
            // For any UOM other than EA, allocate inventory based on the
            // rules in all the other locations
            // **********************************************************

            if (!rplUomCod.equals("EA")) {

                MocaUtils.currentContext().trace("Try in all locations");
                
                // **************************************************************
                // ******Create the command used in trying to allocate 
                // ******inventory with the latest quantities.
                // **************************************************************

                cmd = "allocate inventory " + "    where quantity = "
                        + quantity + "      and segqty   = " + quantity
                        + whereBuffer;

                try {
                    // This savepoint is separate from the EA one, so rolling back here leaves EA
                    // picks from this pass untouched.
                    _moca.executeCommand("set savepoint  where savepoint = 'AllocInvL' ");
                } catch (MocaException ex) {
                    MocaUtils.currentContext().trace("Failed to set savepoint");
                    throw ex;
                }

                try {
                    _moca.executeCommand(cmd, args);

                } catch (MocaException ex) {
                    // **********************************************************
                    // ******This Condition could have resulted from 
                    // ******inventory not available for the part in the same 
                    // ******pcklvl 
                    // **********************************************************

                    MocaUtils.currentContext().trace("Failed to allocate "
                            + "inventory in all other locations");

                    // Before anything is allocated, only the two no-inventory codes are tolerated.
                    // Once totAlcQty is positive, any allocation error ends the loop with
                    // inv_exists false and returns the quantity allocated so far instead of
                    // propagating.
                    if (totAlcQty <= 0 && ex.getErrorCode() != WMDErrors.eDB_NO_ROWS_AFFECTED
                            && ex.getErrorCode() != WMDErrors.eSRV_NO_ROWS_AFFECTED) {

                        throw ex;

                    } else {

                        // Inventory does not exist in any other location
                        // Set the value of the flag and jump to the end of
                        // this function to return back the appropriate value
                        invExists = false;
                        break; // out of the loop
                    }
                }

                // Sum the picks generated for the allocated quantity and
                // check whether this can fit in the remaining qvl of the 
                // location
                try {
                    // As in the EA block, this relies on only this pass's picks still being 'Q'.
                    pckRes = _moca
                            .executeCommand("[select sum(pckqty) alcqty "
                                    + "   from pckwrk_hdr "
                                    + "  where wrktyp = 'Q' "
                                    + "    and wh_id = @slot_wh_id]", args);
                } catch (MocaException ex) {
                    MocaUtils.currentContext().trace(
                            "Failed to select the pick currently generated");
                    throw ex;
                }

                pckRes.next();
                curAlcQty = pckRes.getInt("alcqty");
                pckRes.close();

                // **************************************************************
                // ******The qvl of a non pallet location is calculated by the
                // ******qvl command; for a pallet location it is derived from
                // ******the picks currently generated
                // **************************************************************

                if (!location.equals("P")) {
                    // Now it is necessary to call the calculate qvl 
                    //with the current qty
                    try {
                        partInfoRes = _moca.executeCommand(qvlBuffer 
                                + " and qty = " + curAlcQty, args);
                    } catch (MocaException ex) {
                        MocaUtils.currentContext().trace(
                                "Failed to calculate qvl for allocted inventory");
                        throw ex;
                    }
                    partInfoRes.next();
                    curAlcQvl = partInfoRes.getDouble("qvl");
                    partInfoRes.close();
                } else {
                    curAlcQvl = getAllocatedQvl(whId, palUomQty);
                }

                // This is the exact negation of the fit test used in the EA block: too much qvl,
                // or too tall for the location type.
                if (curAlcQvl > locAvlqvl 
                        || ((!(casHgt <= locLocHgt) && !location.equals("P")) 
                        || (!(casHgt * (((double) (curAlcQty / untCas) / (double) casLvl)) <= locLocHgt) 
                        && location.equals("P")))) {
                    //**************************************************
                    //*****NOT OK scenario - perform Re-calculation
                    //********************************
                    //******Go to the configured save point since the
                    //******allocation does not fit
                    //******
                    //******This will avoid side effects on the business logic 
                    //******of the system
                    //**************************************************

                    MocaUtils.currentContext().trace(
                            "Inventory cannot fit in this location");

                    // ******************************************************************
                    // **********Check whether the product height fits in the
                    // **********location
                    // ******************************************************************
                    if (!location.equals("P")) {
                        MocaUtils.currentContext().trace(
                                "Product Height : " + casHgt);
                        if (casHgt > locLocHgt) {
                            MocaUtils.currentContext().trace(
                                    "Product height does not fit");
                            loopStatus = false;
                        }
                    } else {
                        MocaUtils.currentContext().trace(
                                "Product Height : "
                                        + casHgt
                                        * (((double) (curAlcQty / untCas))
                                                / (double) casLvl));
                        // For a 'P' location the loop stops for height only when the qvl fits.
                        // Otherwise the pallet reduction below decides the retry quantity.
                        if (locLocHgt < casHgt
                                * (((double) (curAlcQty / untCas)) / (double) casLvl)
                                && curAlcQvl <= locAvlqvl) {
                            MocaUtils.currentContext().trace(
                                    "Product height does not fit");
                            loopStatus = false;
                        }
                    }
                    // The height check above reads curAlcQty from before this rollback. The
                    // reduction loop below starts from that same value.
                    try {
                        // Now go to the save point
                        _moca.executeCommand("rollback to savepoint"
                                + "  where savepoint = 'AllocInvL'");
                    } catch (MocaException ex) {
                        MocaUtils.currentContext()
                                .trace("Failed to allocate location");
                        throw ex;
                    }

                    // Now calculate after removing the pallet value
                    while (curAlcQvl > locAvlqvl) {

                        curAlcQty -= palUomQty;
                        MocaUtils.currentContext().trace(
                                "Reduced Qty : " + curAlcQty);

                        if (!location.equals("P")) {
                            // Now it is necessary to call the calculate qvl 
                            // with the current qty
                            try {
                                partInfoRes = _moca.executeCommand(qvlBuffer
                                        + " and qty = " + curAlcQty, args);
                            } catch (MocaException ex) {
                                MocaUtils.currentContext().trace(
                                        "Failed to calculate qvl");
                                throw ex;
                            }
                            partInfoRes.next();
                            curAlcQvl = partInfoRes.getDouble("qvl");
                            partInfoRes.close();
                        } else {
                            curAlcQvl = getAllocatedQvl(whId, palUomQty);
                        }
                    }
                    // The retry requests the pallet-reduced quantity.
                    quantity = curAlcQty;
                    // Retry with the reduced quantity in the same location;
                    // stop if nothing is left to allocate
                    if (curAlcQty <= 0) {
                        MocaUtils.currentContext().trace(
                                "Cannot Allocate inventory in this location");
                        loopStatus = false;
                    }
                    // The loop retries with the reduced quantity under a new savepoint. It stops
                    // when curAlcQty falls to 0 or below or the height check cleared loopStatus.
                    continue;
                } else {
                    MocaUtils.currentContext().trace(
                            "Allocated inventory can fit in the stoloc");

                    try {
                        _moca.executeCommand("[update pckwrk_hdr "
                                + "    set wrktyp = 'T' "
                                + "  where wrktyp = 'Q' "
                                + "    and wh_id = @slot_wh_id]", args);
                    } catch (MocaException ex) {
                        MocaUtils.currentContext().trace(
                                "Failed to update pckwrk_hdr with actual wrktyp "
                                        + "for the currently generated picks");
                        throw ex;
                    }

                    try {
                        _moca
                                .executeCommand("allocate location "
                                        + " where invmov_typ = 'PICK' "
                                        + "   and cur_bldg_id = @slot_bldg_id"
                                        + "   and stoloc = @slot_dstloc"
                                        + "   and untqty = " + curAlcQty
                                        + "   and untcas = " + untCas
                                        + "   and ftpcod = @slot_ftpcod"
                                        + "   and dyn_slot_mode = 1 "
                                        + whereBuffer, args);
                    } catch (MocaException ex) {
                        MocaUtils.currentContext().trace(
                                "Failed to allocate location");
                        // **********************************************
                        // *****Go to the configured save point if the 
                        // *****allocation command failed
                        // *****
                        // *****This will avoid side effects on the business 
                        // *****logic of the system
                        // **********************************************

                        try {
                            // As in the EA block, earlier successful passes are not undone, yet 0
                            // is reported.
                            _moca
                                    .executeCommand("rollback to savepoint  "
                                            + "where savepoint = 'AllocInvL'");
                        } catch (MocaException e) {
                            MocaUtils.currentContext().trace(
                                    "Failed to allocate location");
                            throw e;
                        }
                        
                        MocaUtils.currentContext().trace(
                                "Allocated Qty in this session : " + 0);

                        returnResults.addColumn("wh_id", MocaType.STRING);
                        returnResults.addColumn("stoloc", MocaType.STRING);
                        returnResults.addColumn("allocated_qty", MocaType.INTEGER);
                        returnResults.addColumn("inv_exists", MocaType.BOOLEAN);

                        returnResults.addRow();
                        returnResults.setStringValue("wh_id", whId);
                        returnResults.setStringValue("stoloc", dstLoc);
                        returnResults.setIntValue("allocated_qty", 0);
                        returnResults.setBooleanValue("inv_exists", invExists);

                        return returnResults;
                    }

                    // Add the allocated qty to the totalalcqty to be sent 
                    // back as a response
                    totAlcQty += curAlcQty;
                    // The qvl of this allocation is subtracted from the available qvl.
                    locAvlqvl -= curAlcQvl;
                    MocaUtils.currentContext().trace(
                            "Re-calculated Available Qvl : " + locAvlqvl);
                }

                // Any pass that reaches here ends the loop, so this block makes at most one
                // successful allocation. Only the too-large branch above loops back with a smaller
                // quantity.
                loopStatus = false;
            }
        }

        MocaUtils.currentContext().trace(
                "Allocated Qty in this session : " + totAlcQty);

        // The normal exit always returns exactly one row.
        returnResults.addColumn("wh_id", MocaType.STRING);
        returnResults.addColumn("stoloc", MocaType.STRING);
        returnResults.addColumn("allocated_qty", MocaType.INTEGER);
        returnResults.addColumn("inv_exists", MocaType.BOOLEAN);

        returnResults.addRow();
        returnResults.setStringValue("wh_id", whId);
        returnResults.setStringValue("stoloc", dstLoc);
        returnResults.setIntValue("allocated_qty", totAlcQty);
        returnResults.setBooleanValue("inv_exists", invExists);

        return returnResults;
    }
    
    /**
     * Verifies that all mandatory arguments are present.
     *
     * @param prtNum part number
     * @param prtClientId part client id
     * @param whId warehouse id
     * @param rplUom replenishment UOM
     * @param dstLoc destination location
     * @param invstsPrg inventory status progression
     * @param demandQty demand quantity, must be positive
     * @throws MissingArgumentException if an argument is missing
     */
    private void validateRequiredArguments(String prtNum, String prtClientId,
            String whId, String rplUom, String dstLoc, String invstsPrg,
            Integer demandQty) throws MissingArgumentException {
        //Verify the mandatory arguments
        if ((prtNum == null) || (prtNum.trim().isEmpty())) {
            throw new MissingArgumentException("prtnum");
        }
        if ((prtClientId == null) || (prtClientId.trim().isEmpty())) {
            throw new MissingArgumentException("prt_client_id");
        }
        if ((whId == null) || (whId.trim().isEmpty())) {
            throw new MissingArgumentException("wh_id");
        }
        if ((rplUom == null) || (rplUom.trim().isEmpty())) {
            throw new MissingArgumentException("rpluom");
        }
        if ((dstLoc == null) || (dstLoc.trim().isEmpty())) {
            throw new MissingArgumentException("dstloc");
        }
        if ((invstsPrg == null) || (invstsPrg.trim().isEmpty())) {
            throw new MissingArgumentException("invsts_prg");
        }
        // A non-positive demand is reported through the same missing-argument exception as an
        // absent one.
        if ((demandQty == null) || (demandQty <= 0)) {
            throw new MissingArgumentException("demand_qty");
        }
    }
    
    /**
     * Calculates the qvl of the picks currently generated: the non load level
     * quantity is rounded up to pallets and every load level pick counts as one.
     *
     * @param whId warehouse id
     * @param palUomQty units per pallet
     * @return the allocated qvl
     * @throws MocaException if a query fails
     */
    private double getAllocatedQvl(String whId, int palUomQty) throws MocaException {
        // The count is whole pallets and is widened to double on return.
        int allocQvl = 0;
        MocaResults pckRes = _moca.newResults();
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("slot_wh_id", whId);
        
        try {
            pckRes = _moca
                    .executeCommand("[select sum(pckqty) qty" +
                    	"   from pckwrk_hdr " +
                    	"  where wrktyp = 'Q' " +
                    	"    and wh_id  = @slot_wh_id" +
                    	"    and lodlvl <> 'L' ]", args);
        } catch (MocaException ex) {
            MocaUtils.currentContext().trace("Failed to get currently allocated inventory quantity");
            throw ex;
        }
        pckRes.next();

        // Round the quantity up to whole pallets
        if (palUomQty > 0 && pckRes.getInt("qty") > 0) {
            // The non-load-level quantity is rounded up to whole pallets. For example, 250 units
            // with palUomQty 100 gives 2 with a remainder of 50, so 3. A palUomQty of zero
            // contributes nothing.
            allocQvl = pckRes.getInt("qty") / palUomQty;
            if ((pckRes.getInt("qty") % palUomQty) > 0) {
                allocQvl++;
            }
        }

        MocaUtils.currentContext().trace(
                "Allocated Qvl : " + allocQvl
                + " Allocated Qty : " + pckRes.getInt("qty")
                + " UomQty        : " + palUomQty);

        pckRes.close();

        try {
            // Load-level picks are counted separately because each one counts as a full pallet
            // regardless of its quantity.
            pckRes = _moca
                    .executeCommand("[select count(1) qty"
                            + "   from pckwrk_hdr "
                            + "  where wrktyp = 'Q' "
                            + "    and wh_id  = @slot_wh_id"
                            + "    and lodlvl = 'L' ]", args);
        } catch (MocaException ex) {
            MocaUtils.currentContext().trace("Failed to get load level pick generated currently");
            throw ex;
        }
            
        pckRes.next();
        // Each load-level pick counts as one pallet. For example, 3 rounded pallets plus 2 load
        // picks give 5.
        allocQvl += pckRes.getInt("qty");

        // The quantity shown here is the load pick count times palUomQty, not a summed pick
        // quantity.
        MocaUtils.currentContext().trace(
                "Allocated Qvl : " + allocQvl
                + " Allocated Qty : " + (pckRes.getInt("qty") * palUomQty));

        pckRes.close();
        return allocQvl;
    }
}
