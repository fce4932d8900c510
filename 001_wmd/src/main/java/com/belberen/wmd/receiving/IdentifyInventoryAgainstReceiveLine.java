package com.belberen.wmd.receiving;

import com.belberen.mcs.util.MCSUtils;
import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.exceptions.InvalidArgumentException;
import com.belberen.wmd.WMDErrors;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 ** USE: execIdentifyInventoryAgainstReceiveLine
 ** DESC: This class will attempt to identify a list of inventory against a
 **       given receive line.
 ** LOCAL_VARIABLES:
 **    dstloc -> Destination location on which we can find all the inventory
 **              that needs to be checked in.
 **    clientId -> Client ID of the inventory and the Receive Line Item.
 **    supnum   -> supnum of the inventory and the Receive Line Item.
 **    invnum  -> The Receiving Load to check in against.
 **    lodnum  -> The Load Number of the inventory
 **    subnum  -> The Sub-Load Number of the inventory
 **    dtlnum  -> The Detail Number of the inventory
 **    invlin  -> The Receive Line Item Number.
 **    invsln  -> The Receive Line Sub Item Number.
 **    whId  -> The Warehouse Identifier.
 ** GLOBAL VARIABLES:
 **   _rcvQty -> The quantity of the receive.
 **   _res -> The result of the moca command.
 */
public class IdentifyInventoryAgainstReceiveLine extends IdentifyBase {
    private String _invlin;
    private String _invsln;
    private int _rcvQty;
    private double _rcvCatchQty;
    private boolean _rcptConfOverride;
    
    private boolean _checkForOvrRcp;

    /**
     * Constructor for the Identify Inventory against a receive line.
     * 
     * @param moca The moca context.
     */
    public IdentifyInventoryAgainstReceiveLine(MocaContext moca) {
        super(moca);
    }

    /**
     * Execute's the identify inventory to recv line command.
     * 
     * @param srcloc The source location from the prompt.
     * @param dstloc Destination location on which we can find all the inventory
     *          that needs to be checked in.
     * @param clientId Client ID of the inventory and the Receive Line Item.
     * @param supnum supnum of the inventory and the Receive Line Item.
     * @param invnum The Receiving Load to check in against.
     * @param invlin The Receive Line Item Number.
     * @param invsln The Receive Line Sub Item Number.
     * @param lodnum The Load Number of the inventory.
     * @param subnum The Sub-Load Number of the inventory.
     * @param dtlnum The Detail Number of the inventory.
     * @param whId The Warehouse Identifier.
     * @param ovrRcptConf The receipt confirmation override flag.
     * @return the results of the command.
     * @throws MocaException
     */
    public MocaResults execIdentifyInventoryAgainstReceiveLine(
            String srcloc, String dstloc,
            String clientId, String supnum, String invnum, String invlin, 
            String invsln, String lodnum, String subnum, String dtlnum, 
            String whId, Boolean ovrRcptConf) throws MocaException {
        
        // Both this early return and the one below hand back null, not an empty result set.
        if (!isSrclocOkToContinue(srcloc)) {
            return null;
        }

        // initialize the command
        initCommand(dstloc, clientId, supnum, invnum, invlin, invsln,
                lodnum, subnum, dtlnum, whId, "INC", ovrRcptConf);

        // validate the destination location
        if (!isDstlocAreaOkToContinue(dstloc, whId)) {
            return null;
            
        } else if (isTruckClosed(_dstloc)) {
            // The truck check uses _dstloc as set by setupContext, so it has to come after
            // initCommand.
            throw new MocaException(WMDErrors.eINT_CANT_RECEIVE_AGAINST_CLOSED_TRUCK);
        }
        
        MocaResults inventory = loadInventory(lodnum, subnum, dtlnum);
        identify(inventory);
        
        return getResults();
    }
    
    private void initCommand(String dstloc, String clientId, String supnum,
            String invnum, String invlin, String invsln, String lodnum,
            String subnum, String dtlnum, String whId, String updmod,
            Boolean ovrRcptConf) throws MocaException {
        setupContext(dstloc, clientId, supnum, invnum, lodnum, subnum, dtlnum, 
                whId, updmod);
        // A null override flag counts as false.
        _rcptConfOverride = ovrRcptConf==null?false:ovrRcptConf.booleanValue();
        // A null or empty value leaves the field as it was, which is null on a fresh instance. In
        // that case the line filter is left out of the match command.
        if (invlin != null && !invlin.isEmpty()) {
            _invlin = invlin;
        }
        if (invsln != null && !invsln.isEmpty()) {
            _invsln = invsln;
        }
        // This must follow setupContext, because the policy is looked up by _whId.
        loadCachePolicies();
    }
    
    protected void identify(MocaResults invdtls) throws MocaException {
        Map<String, Object> matchLineArgs = new HashMap<String, Object>();
        StringBuffer sbCmd = new StringBuffer();
        // The command text is built once. Only dtlnum, exec_mode and need_qty change between
        // calls.
        setupGetMatchLinesForIdentifyCmd(sbCmd, matchLineArgs);
        String matchLineCmd = sbCmd.toString();

        // Map the all the new inventory detail and rcv line info.
        Map<String, Map<String, RcvLinInfo>> invSplitPlan = new HashMap<String, Map<String, RcvLinInfo>>();

        while (invdtls.next()) {
            String dtlNum = invdtls.getString("dtlnum");
            _rcvQty = invdtls.getInt("untqty");
            _rcvCatchQty = invdtls.getDouble("catch_qty");
            _moca.trace("Identifying inventory detail: " + dtlNum
                    + " with rcvqty: " + _rcvQty + " and catchqty: "
                    + _rcvCatchQty);

            matchLineArgs.put("dtlnum", dtlNum);

            _moca.trace("Attempting to apply quantity to lines "
                    + " without over receiving");

            matchLineArgs.put("exec_mode", "REMQTY");
            planInvAgainstRcvLines(matchLineCmd, matchLineArgs, dtlNum, false,
                    invSplitPlan, invdtls);

            // The over-receive pass runs only for leftover units. If only catch quantity is left
            // after the first pass, both later passes are skipped and the check below raises the
            // error.
            if (_rcvQty > 0) {
                // Not all quantity was applied to the match line.
                // Try over receiving with the remaining quantity.
                _moca.trace("Need to Over Receive the detail: " + dtlNum
                        + " with rcvqty: " + _rcvQty + " and catchqty: "
                        + _rcvCatchQty);

                // matchLineArgs is shared by every detail, so need_qty and exec_mode stay in the
                // map for later calls until they are overwritten.
                matchLineArgs.put("need_qty", _rcvQty);
                matchLineArgs.put("exec_mode", "OVRQTY");
                planInvAgainstRcvLines(matchLineCmd, matchLineArgs, dtlNum,
                        true, invSplitPlan, invdtls);
            }

            if ((_rcvQty > 0) && (_rcptConfOverride)) {
                // Not all quantity was applied to the match line.
                // Try to get all to match by giving an override code
                // Set the quantity to the remaining quantity
                _moca.trace("Supervisor override for detail: " + dtlNum
                        + " with rcvqty: " + _rcvQty + " and catchqty: "
                        + _rcvCatchQty);

                matchLineArgs.put("need_qty", _rcvQty);
                matchLineArgs.put("exec_mode", "OVERRIDE");
                planInvAgainstRcvLines(matchLineCmd, matchLineArgs, dtlNum,
                        true, invSplitPlan, invdtls);
            }

            // If all the quantity has not been applied to the Receive Lines
            // and Catch Qtys still left --
            // a. then raise an ems event and throw error.
            if (_rcvQty > 0 || _rcvCatchQty > 0) {
                // Raise the EMS Event to inform warehouse personnel that
                // over-receiving threshold has been reached.
                _moca.trace("Cannot over-receive, Raising an EMS ");
                // The EMS event goes out before the error. The error stops the whole command, and
                // updateInventory never runs for any detail. Receive lines already updated by
                // earlier passes have been written by then.
                notifyEmsAboutOverReceiveFailure(invdtls.getString("prtnum"),
                        invdtls.getString("prt_client_id"));
                throw new MocaException(WMDErrors.eINT_OVER_RECEIPT_DISALLOWED);
            }
        }
        // Inventory is split and moved only after every detail has been planned. Receive line
        // quantities are written per pass inside planInvAgainstRcvLines.
        updateInventory(invSplitPlan);    
    }

    /**
     * Attempts to apply inventory to lines either with over-receiving or
     * without over-receiving receiving.
     * 
     * @param matchLineCmd built match line
     *            cmd
     * @param matchLineArgs The matche line arguments.
     * @param dtlNum The detail number
     * @param onOverRcvMode are we attempting over-receiving.
     * @param invSplitPlan The plan for splitting the inventory.
     * @param invdtls The inventory
     * @throws MocaException
     */
    private void planInvAgainstRcvLines(String matchLineCmd,
            Map<String, Object> matchLineArgs, String dtlNum,
            boolean onOverRcvMode, Map<String, Map<String, RcvLinInfo>> invSplitPlan, MocaResults invdtls)
        throws MocaException {
        Map<String, RcvLinInfo> idnPlan = null;
        
        try {
            // The mode for this pass is appended to the shared command text. Any NotFoundException
            // thrown in this block ends the pass quietly, and whatever was not planned stays in
            // _rcvQty and _rcvCatchQty for the next pass or the final check.
            MocaResults matchRcvLin = _moca.executeCommand(matchLineCmd
                    + " and exec_mode = @exec_mode ", matchLineArgs);

            // Plan what needs to be identified against which receive line
            // and which detail record
            idnPlan = planIdentifyQuantity(matchRcvLin, onOverRcvMode, invdtls);
            // The split plan is merged before the receive lines are updated. The merge changes
            // only line objects kept from earlier passes, so updateIdnQtyFromPlan still gets this
            // pass's amounts alone. Passing it the merged totals instead would count earlier
            // passes twice.
            planInventorySplit(invSplitPlan, dtlNum, idnPlan);
            updateIdnQtyFromPlan(idnPlan);
        }
        catch (NotFoundException nfe) {
            // This is okay - just means there wasn't anything found
        }
    }
    
    /**
     * Breaks up the inventory according to the defined plan.
     *  
     * @param invSplitPlan The inventory split plan.
     * @param dtlNum The original inventory to split.
     * @param idnPlan How we should split it up.
     */
    private void planInventorySplit(Map<String, Map<String, RcvLinInfo>> invSplitPlan, 
            String dtlNum, Map<String, RcvLinInfo> idnPlan) {
        Map<String, RcvLinInfo> invSplitLines = invSplitPlan.get(dtlNum);
        if (invSplitLines == null) {
            // Add a copy of the entire plan we got back
            // (decoupling the backing array)
            Map<String, RcvLinInfo> copyIdnPlan = 
                new HashMap<String, RcvLinInfo>(idnPlan);
            // The map is copied, but the RcvLinInfo values are shared with idnPlan. Later passes
            // add into these same objects.
            invSplitPlan.put(dtlNum, copyIdnPlan);
        }
        else {
            Collection<RcvLinInfo> idnLines = idnPlan.values();
            for(Iterator<RcvLinInfo> it = idnLines.iterator(); it.hasNext();) {
                RcvLinInfo idnLin = it.next();
                RcvLinInfo invLin = invSplitLines.get(idnLin.getRcvkey());
                if (invLin == null) {
                    // The line object from this pass is stored as is, not copied.
                    invSplitLines.put(idnLin.getRcvkey(), idnLin);
                }
                else {
                    invLin.add(idnLin.getIdnQty(), idnLin.getIdnCatchQty());
                }
            }
        }
    }
    
    /**
     * Attempts to identify a given amount of inventory with a given set of
     * available receive lines.  The amount of inventory needing to be
     * identified is represented by the global _rcvQty.
     * @param rcvLines   List of matching receive lines
     * @param onOvrRcvMode Whether we are trying to overreceive.
     * @param invdtls The inventory
     * @return the amounts of inventory planned to be applied to the lines.
     * @throws MocaException
     */
    private Map<String, RcvLinInfo> planIdentifyQuantity(MocaResults rcvLines, 
            boolean onOvrRcvMode, MocaResults invdtls) throws MocaException {
        
        Map<String, RcvLinInfo> idnPlan = new HashMap<String, RcvLinInfo>();

        // The loop also keeps going when only catch quantity is left. In that case _rcvQty is 0,
        // so the avaQty branch is taken and each line gets appQty 0 plus some catch quantity.
        while ((_rcvQty > 0 || _rcvCatchQty > 0) && rcvLines.next()) {

            double dtlRcvCatchQty = _rcvCatchQty;
            int avaQty = rcvLines.getInt("avaqty");
            double avaCatchQty = rcvLines.getDouble("ava_catch_qty");
            // Amount to apply to the line
            int appQty = 0;
            double appCatchQty = 0.00;

            _moca.trace("Current receive line (rcvkey = "
                    + rcvLines.getString("rcvkey") + ")"
                    + " with avaqty = " + avaQty + ", ava_catch_qty = "
                    + avaCatchQty);

            // With the check-at-identify policy off, the over-receive passes put all that is left
            // on the first returned line, whatever its available quantity.
            if (onOvrRcvMode && !_checkForOvrRcp) {
                // Over receiving is not checked at identify,
                // so apply all the remaining quantity to this line
                _moca.trace("Not checking over receiving.");

                appQty = _rcvQty;
                appCatchQty = _rcvCatchQty;
                _rcvQty = 0;
                _rcvCatchQty = 0;                
            }
            else if (rcvLines.getBoolean("blind_flg")) {
                // If it's a blind line, apply everything to it.
                _moca.trace("Blind flag set on line - applying all to it.");
                // A blind line takes everything that is left, whatever avaQty and ava_catch_qty
                // say.
                appQty = _rcvQty;
                appCatchQty = _rcvCatchQty;                
                _rcvQty = 0;
                _rcvCatchQty = 0;
            }
            else if (avaQty >= _rcvQty) {
            	// We have more available quantity - that's good

            	if (avaCatchQty >= _rcvCatchQty) {			
                    // We can apply everything we have to this line
                    _moca.trace("We can apply all the Catch Quantities of the "
                            + " inventory to the line");						      								
                    _moca.trace("Inventoy fits Completely");

                    appQty = _rcvQty;
                    appCatchQty = _rcvCatchQty;
                    _rcvQty = 0;
                    _rcvCatchQty = 0;
                }
                else if (avaCatchQty < _rcvCatchQty) {			
                    // Catch Qty does not fit for the line
                    // So apply it Partially
                    _moca.trace("We cannot apply all the Catch Qtys of the "
                            + " inventory to the line");
                    _moca.trace("Inventoy does not fit Completely "
                                 +  " - applying partially ");

                    _moca.trace("Checking the catch qty value "
                            + dtlRcvCatchQty
                            + " will obey the configuration set in "
                            + " 'Receiving Configuration Mnt' ");

                    appQty = _rcvQty;
                    appCatchQty = avaCatchQty;
                    _rcvQty = 0;
                    _rcvCatchQty -= appCatchQty;   // Remaining Catch Quantity
                    if (_rcvCatchQty > 0) { 
                        // This call reads and may reset the field _rcvCatchQty, so the subtraction
                        // above must come first. dtlRcvCatchQty is the value before that
                        // subtraction.
                        _rcvCatchQty = checkRcvCatchQty(dtlRcvCatchQty, 
                                                        invdtls);
                        // A zero result means no over-receive catch room is left, so this line
                        // takes the whole catch quantity the step began with. For example, 25
                        // remaining against 10 available leaves 15. If the check returns 0,
                        // appCatchQty becomes 25, not 10.
                        if (_rcvCatchQty == 0.00) {
                            appCatchQty = dtlRcvCatchQty;}
                    }
                }
            }
            else {
                // We cannot apply everything to this line we found
                _moca.trace("We cannot apply all the Quantities of the "
                        + " inventory to the line");
                _moca.trace("Inventoy doesn't fit Completely "
                             + " - applying partially ");
                // Only avaQty units fit here. The rest stays in _rcvQty, which is decremented
                // below, after the catch quantity is settled. For example, 10 units with catch 25
                // against avaQty 6 and ava_catch_qty 30 applies 6 and 25, leaving 4 units and
                // catch 0.
                appQty = avaQty;
                if (avaCatchQty >= _rcvCatchQty) {
                    appCatchQty = _rcvCatchQty;
                    _rcvCatchQty = 0;
                }
                else {
                    appCatchQty = avaCatchQty;                	
                    _rcvCatchQty -= appCatchQty;   // Remaining Catch Quantity
                    if (_rcvCatchQty > 0) { 
                        _rcvCatchQty = checkRcvCatchQty(dtlRcvCatchQty, 
                                                        invdtls);
                        if (_rcvCatchQty == 0.00) {
                            appCatchQty = dtlRcvCatchQty;}
                     }
                }
                _rcvQty -= appQty;
            }
            // Lines returned more than once in a pass are summed by rcvkey, not listed twice.
            planInventoryToLine(idnPlan, rcvLines, appQty, appCatchQty);
        }
        
        return idnPlan;
    }
    
    /**
     * This method will validate the Catch Quantity before we Over Receive.
     * @param dtlRcvCatchQty
     * @param invdtls
     * @return the remaining catch quantity.
     * @throws MocaException
     */
    
    private double checkRcvCatchQty(double dtlRcvCatchQty, MocaResults invdtls)
        throws MocaException {
        // This returns 0 when the matching receive lines have no over-receive catch quantity left.
        // Otherwise it returns _rcvCatchQty unchanged. The line filter for the sum comes from the
        // given invlin/invsln, or else from a lookup by item and attributes.
        String invLinQuery = "";
        
        // Use the given line and sub-line when both are known.
        if (_invlin != null && !_invlin.isEmpty() 
                && _invsln != null && !_invsln.isEmpty()) {
            invLinQuery = " and invlin = '" + escapeSql(_invlin) + "' "
                    + " and invsln = '" + escapeSql(_invsln) + "' ";
        } else {
            // Build the UDA conditions from the inventory detail attributes.
            String udiaQuery = "";
            
            // This pattern must stay in step with the to_date mask used below. A new instance is
            // made per call because SimpleDateFormat is not thread-safe.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            
            if (invdtls.getString("inv_attr_str1") != null) {
                udiaQuery += " and inv_attr_str1 = '" 
                    + escapeSql(invdtls.getString("inv_attr_str1")) + "' ";}                
            if (invdtls.getString("inv_attr_str2") != null) {
                udiaQuery += " and inv_attr_str2 = '" 
                    + escapeSql(invdtls.getString("inv_attr_str2")) + "' ";}                
            if (invdtls.getString("inv_attr_str3") != null) {
                udiaQuery += " and inv_attr_str3 = '" 
                    + escapeSql(invdtls.getString("inv_attr_str3")) + "' ";}                
            if (invdtls.getString("inv_attr_str4") != null) {
                udiaQuery += " and inv_attr_str4 = '" 
                    + escapeSql(invdtls.getString("inv_attr_str4")) + "' ";}
            if (invdtls.getString("inv_attr_str5") != null) {
                udiaQuery += " and inv_attr_str5 = '" 
                    + escapeSql(invdtls.getString("inv_attr_str5")) + "' ";}
            if (invdtls.getString("inv_attr_str6") != null) {
                udiaQuery += " and inv_attr_str6 = '" 
                    + escapeSql(invdtls.getString("inv_attr_str6")) + "' ";}
            if (invdtls.getString("inv_attr_str7") != null) {
                udiaQuery += " and inv_attr_str7 = '" 
                    + escapeSql(invdtls.getString("inv_attr_str7")) + "' ";}
            if (invdtls.getString("inv_attr_str8") != null) {
                udiaQuery += " and inv_attr_str8 = '" 
                    + escapeSql(invdtls.getString("inv_attr_str8")) + "' ";}
            if (invdtls.getString("inv_attr_str9")!= null) {
                udiaQuery += " and inv_attr_str9 = '" 
                    + escapeSql(invdtls.getString("inv_attr_str9")) + "' ";}
            if (invdtls.getString("inv_attr_str10") != null) {
                udiaQuery += " and inv_attr_str10 = '" 
                    + escapeSql(invdtls.getString("inv_attr_str10")) + "' ";}
            if (invdtls.getString("inv_attr_str11") != null) {
                udiaQuery += " and inv_attr_str11 = '" 
                    + escapeSql(invdtls.getString("inv_attr_str11")) + "' ";}
            if (invdtls.getString("inv_attr_str12") != null) {
                udiaQuery += " and inv_attr_str12 = '" 
                    + escapeSql(invdtls.getString("inv_attr_str12")) + "' ";}
            if (invdtls.getString("inv_attr_str13") != null) {
                udiaQuery += " and inv_attr_str13 = '" 
                    + escapeSql(invdtls.getString("inv_attr_str13")) + "' ";}                
            if (invdtls.getString("inv_attr_str14") != null) {
                udiaQuery += " and inv_attr_str14 = '" 
                    + escapeSql(invdtls.getString("inv_attr_str14")) + "' ";}                
            if (invdtls.getString("inv_attr_str15") != null) {
                udiaQuery += " and inv_attr_str15 = '" 
                    + escapeSql(invdtls.getString("inv_attr_str15")) + "' ";}                
            if (invdtls.getString("inv_attr_str16") != null) {
                udiaQuery += " and inv_attr_str16 = '" 
                    + escapeSql(invdtls.getString("inv_attr_str16")) + "' ";}
            if (invdtls.getString("inv_attr_str17") != null) {
                udiaQuery += " and inv_attr_str17 = '" 
                    + escapeSql(invdtls.getString("inv_attr_str17")) + "' ";}
            if (invdtls.getString("inv_attr_str18") != null) {
                udiaQuery += " and inv_attr_str18 = '" 
                    + escapeSql(invdtls.getString("inv_attr_str18")) + "' ";}
            // Integer and float attributes join the lookup only when non-zero, so a real value of
            // 0 is never matched on. String attributes are skipped only when null.
            if (invdtls.getInt("inv_attr_int1") != 0) {
                udiaQuery += " and inv_attr_int1 = " 
                    + invdtls.getInt("inv_attr_int1");}
            if (invdtls.getInt("inv_attr_int2") != 0) {
                udiaQuery += " and inv_attr_int2 = " 
                    + invdtls.getInt("inv_attr_int2");}
            if (invdtls.getInt("inv_attr_int3") != 0) {
                udiaQuery += " and inv_attr_int3 = " 
                    + invdtls.getInt("inv_attr_int3");}
            if (invdtls.getInt("inv_attr_int4") != 0) {
                udiaQuery += " and inv_attr_int4 = " 
                    + invdtls.getInt("inv_attr_int4");}
            if (invdtls.getDouble("inv_attr_flt1") != 0.00) {
                udiaQuery += " and inv_attr_flt1 = " 
                    + invdtls.getDouble("inv_attr_flt1");}
            if (invdtls.getDouble("inv_attr_flt2") != 0.00) {
                udiaQuery += " and inv_attr_flt2 = " 
                    + invdtls.getDouble("inv_attr_flt2");}
            if (invdtls.getDouble("inv_attr_flt3") != 0.00) {
                udiaQuery += " and inv_attr_flt3 = " 
                    + invdtls.getDouble("inv_attr_flt3");}
            
            if (invdtls.getDateTime("inv_attr_dte1") != null) {
                udiaQuery += " and inv_attr_dte1 =  to_date('" 
                    + sdf.format(invdtls.getDateTime("inv_attr_dte1")) 
                    + "', '" + "YYYYMMDDHH24MISS" 
                    + "') ";}
            
            if (invdtls.getDateTime("inv_attr_dte2") != null) {
                udiaQuery += " and inv_attr_dte2 =  to_date('" 
                    + sdf.format(invdtls.getDateTime("inv_attr_dte2")) 
                    + "', '" + "YYYYMMDDHH24MISS" 
                    + "') ";}                                                    
  
            // Now get the exact Receiving Line
            // by Warehouse, Item number and UDA`s,
            // taking the first match by sequence.
            try {
                MocaResults invData = _moca.executeCommand(
                     " [select invlin,"
                      + "        invsln "
                      + "  from rcvlin "
                      + " where trknum = '" + escapeSql(_dstloc) + "' "
                      + "   and client_id = '" + escapeSql(_clientId) + "' "
                      + "   and supnum = '" + escapeSql(_supnum) + "' "
                      + "   and invnum = '" + escapeSql(_invnum) + "' "
                      + "   and wh_id = '" + escapeSql(_whId) + "' "
                      + "   and prtnum = '" + escapeSql(invdtls.getString("prtnum"))
                      + "'  and lotnum = '" + escapeSql(invdtls.getString("lotnum")) 
                      + "'  and orgcod = '" + escapeSql(invdtls.getString("orgcod"))
                      + "'  and rcvsts = '" + escapeSql(invdtls.getString("invsts"))
                      + "'  and revlvl = '" + escapeSql(invdtls.getString("revlvl")) 
                      + "'"
                      + udiaQuery
                      + "  order by seqnum ]");
                // Only the first row is used, which is the lowest seqnum. An empty result is
                // expected to raise a MocaException, which the catch below ignores.
                invData.next();                  
                // If Found, Retrieve Invlin and Invsln 
                // for the inventory that is going to Identified.               
                String invlin = invData.getString("invlin");                 
                String invsln = invData.getString("invsln");                 

                if (invlin != null && !invlin.isEmpty() 
                        && invsln != null && !invsln.isEmpty()) {                             
                    invLinQuery = " and invlin = '" + escapeSql(invlin) + "' "
                                  + " and invsln = '" + escapeSql(invsln) + "' ";
                } else {
                    // A matched row without both keys gives a condition that filters nothing. The
                    // sum then covers every line on the truck and invoice. A failed lookup leaves
                    // invLinQuery empty, which has the same effect.
                    invLinQuery = " and 1 = 1 ";                      
                }
            } catch(MocaException moEx) {
                // Nothing found - keep the current line condition.
            }
            
        }
     
        try {
            MocaResults sumQty = _moca.executeCommand(
                   " [select sum(nvl(exp_catch_qty,0))        exp_catch_qty,"
                    + "        sum(nvl(idn_catch_qty,0))       idn_catch_qty,"
                    + "        prtnum,"
                    + "        prt_client_id "
                    + "  from rcvlin "
                    + " where trknum = '" + escapeSql(_dstloc) + "' "
                    + "   and client_id = '" + escapeSql(_clientId) + "' "
                    + "   and supnum = '" + escapeSql(_supnum) + "' "
                    + "   and invnum = '" + escapeSql(_invnum) + "' "
                    + "   and wh_id = '" + escapeSql(_whId) + "' "
                    + invLinQuery
                    + "  group by prtnum, "
                    + "        prt_client_id ]"
                                              );
            // The sum is grouped by prtnum and prt_client_id, and only the first group is read.
            // The idn_catch_qty already on the lines is added to this detail's catch quantity
            // before the available amount is worked out.
            sumQty.next();

            dtlRcvCatchQty += sumQty.getDouble("idn_catch_qty");
            double avaRcvCatchQty = OvrRcvUtils.calculateAvailableOverReceivingCatchQty(sumQty.getDouble("exp_catch_qty"), dtlRcvCatchQty, _supnum, sumQty.getString("prtnum") , sumQty.getString("prt_client_id"), _whId);
            
            // The comparison is an exact one against 0.0. Any positive room, however small, leaves
            // _rcvCatchQty as it was.
            if (avaRcvCatchQty == 0.00) {
                _rcvCatchQty = 0.00;}

        } catch (MocaException chkRcvCatEx) {
            _moca.trace("Error checking Over Receiving of Catch Qty");
            // Only the error code is kept. The message and cause of the caught exception are not
            // carried into the new one.
            throw new MocaException(chkRcvCatEx.getErrorCode());
        }
        
        return _rcvCatchQty;
    }

    /**
     * Doubles single quotes so the value can be placed in a quoted SQL literal.
     */
    private static String escapeSql(String value) {
        // A null value stays null. When concatenated into a query it becomes the text null inside
        // the quotes.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Applies the given quantities and catch quantities the current line.
     * 
     * @param idnPlan The inventory detail plan.
     * @param curRcvLin The current match line.
     * @param appQty The quantity to apply to the line.
     * @param appCatchQty The catch quantity to apply to the line.
     * @throws MocaException 
     */
    private void planInventoryToLine(Map<String, RcvLinInfo> idnPlan, 
            MocaResults curRcvLin, int appQty, double appCatchQty) throws MocaException {
        boolean sameLine = false;
        String rcvkey = curRcvLin.getString("rcvkey");
        
        RcvLinInfo lin = idnPlan.get(rcvkey);
        if (lin == null) {
            lin = new RcvLinInfo(appQty, appCatchQty, curRcvLin);
            idnPlan.put(rcvkey, lin);
        }
        else {
            lin.add(appQty, appCatchQty);
            sameLine = true;
        }
        
        _moca.trace((sameLine ? "Updating" : "Adding") + " line.  "
                + "Current state (rcvkey / idnqty / idn_catch_qty) = " 
                + lin.getRcvkey()
                + " / " + lin.getIdnQty()
                + " / " + lin.getIdnCatchQty());
    }
    
    /**
     * Update the inventory in the database based on the plan map
     * (using multiple receipt lines to split up the inventory).
     * @param invSplitPlan The inventory split plan.
     * @throws MocaException 
     */
    private void updateInventory(Map<String, Map<String, RcvLinInfo>> invSplitPlan) throws MocaException {
        for(Iterator<Map.Entry<String, Map<String, RcvLinInfo>>> itDtlNum = 
            invSplitPlan.entrySet().iterator();itDtlNum.hasNext();) {
            
            Map.Entry<String, Map<String, RcvLinInfo>> dtlToRcvLines = itDtlNum.next();
            Map<String, RcvLinInfo> plannedRcvLines = dtlToRcvLines.getValue();
            // A detail whose passes planned nothing still gets an empty entry, which is rejected
            // here. For example, a detail with untqty 0 and catch_qty 0 never enters the planning
            // loop.
            if (plannedRcvLines == null || plannedRcvLines.isEmpty()) {
                throw new InvalidArgumentException("dtlnum");
            }
            Collection<RcvLinInfo> rcvLines = plannedRcvLines.values();

            Iterator<RcvLinInfo> itLine = rcvLines.iterator();
            String orgDtlNum = dtlToRcvLines.getKey();
            // The first line in HashMap iteration order keeps the original dtlnum. Which line that
            // is has no set order. Every other line is split off first, so the original is left
            // holding only this line's amount.
            RcvLinInfo orgLine = itLine.next();
            // Get the cnsgFlg for the item and supplier
            // Used only when doing ownership transfers
            boolean consgFlgForItem = getCnsgFlgForItem(orgLine);
            
            while(itLine.hasNext()) {
                RcvLinInfo otherLine = itLine.next();
                boolean consgFlgForInventory = 
                        checkCnsgFlgForOwnerTransfer(otherLine, consgFlgForItem);

                // Worked example: a detail of 10 planned as 6 on one line and 4 on another. The 4
                // is split into a new dtlnum, and the original keeps 6 and is then moved to the
                // first line.
                String splitDtlNum = performInvSplit(orgDtlNum, otherLine);
                performInvUpdates(splitDtlNum, otherLine, consgFlgForInventory);
            }

            // Keep the original dtl num but update it to the last rcv line
            // it should handle.
            boolean consgFlgForInventory = 
                    checkCnsgFlgForOwnerTransfer(orgLine, consgFlgForItem);

            performInvUpdates(orgDtlNum, orgLine, consgFlgForInventory);
        }
        
    }
    
    /**
     * Update the inventory with the given rcv line and cnsg flag.
     * Add it to the command results.
     * 
     * @param dtlnum The detail number
     * @param lin The rcv line this detail matches up to.
     * @param cnsgFlg The consignment flag.
     * @throws MocaException 
     */
    private void performInvUpdates(String dtlnum, RcvLinInfo lin, boolean cnsgFlg) 
        throws MocaException {

        // Move the inventory to the new rcvkey.
        updateInvDetail(dtlnum, lin.getRcvkey(), cnsgFlg);
        addToCmdMocaResults(dtlnum, lin);
        
    }
    
    /**
     * Update the receive line entries with the amount of
     * inventory we planned to identify for them.
     * 
     * @param idnPlan The inventory plan that makes the new amounts.
     * @throws MocaException 
     */
    private void updateIdnQtyFromPlan(Map<String, RcvLinInfo> idnPlan) 
    throws MocaException {
        Collection<RcvLinInfo> rcvLines = idnPlan.values();
        for(Iterator<RcvLinInfo> it = rcvLines.iterator();
            it.hasNext();) {
            RcvLinInfo lin = it.next();
            updateRcvLin(lin.getRcvkey(), lin.getIdnQty(), 
                         lin.getIdnCatchQty());
            
            // Get po_num for this line.
            
            MocaResults rs = _moca.executeCommand(
              " [select po_num "+
              "    from rcvinv "+
              "  where invnum = '" + escapeSql(lin.getInvnum()) + "'" +
              "    and wh_id = '" + escapeSql(lin.getWhId()) + "']");
            // The first po_num found for the invoice and warehouse is used for every line of that
            // invoice.
            rs.next();
            updateRimLin(lin.getIdnQty(), lin.getIdnCatchQty(), lin.getSupnum(), 
                         lin.getClientId(), rs.getString("po_num"), 
                         lin.getInvlin(), lin.getInvsln());
            
        }
    }

    /**
     * Performs a inventory split to have a new dtlnum with
     * the given inventory amount.  Note the incoming detail 
     * is the detail that is getting split back into.
     * @param dtlnum The inventory to split from.
     * @param lin The inventory and quantity that is getting split off.
     * @return The detail number of new inventory.
     */
    private String performInvSplit(String dtlnum, RcvLinInfo lin)
        throws MocaException {
        // The original is reduced first, then re-read, and its columns are passed with @* so the
        // new detail copies its other values. The explicit untqty and catch_qty give the new
        // detail the split amounts. Null catch_qty on the original is treated as 0.
        MocaResults rs = _moca.executeCommand(
                " [update invdtl "
              + "     set untqty = untqty - @split_qty, "
              + "         catch_qty = nvl(catch_qty, 0) - @split_catch_qty " 
              + "   where dtlnum = @old_dtlnum] " +
                " ; "
              + " generate next number "
              + "    where numcod = 'dtlnum' " +
                " | "
              + " [select * " 
              + "    from invdtl "
              + "   where dtlnum = @old_dtlnum "
              + " ] | "
              + " create inventory detail "
              + "  where dtlnum = @nxtnum "
              + "    and untqty = @split_qty "
              + "    and catch_qty = @split_catch_qty "
              + "    and @* " 
              + " | "
              + " publish data "
              + "   where dtlnum = @nxtnum ",
              new MocaArgument[] { 
                    new MocaArgument("old_dtlnum", dtlnum),
                    new MocaArgument("split_qty", lin.getIdnQty()),
                    new MocaArgument("split_catch_qty", lin.getIdnCatchQty())
              });
        rs.next();
        return rs.getString("dtlnum");
    }
    
    /**
     * Updates an inventory detail with a rcvkey and cnsgflg.
     * @param dtlnum The inventory detail to update.
     * @param rcvkey The rcvkey to move the inventory too.
     * @param cnsgFlg The consignment flag.
     */
    private void updateInvDetail(String dtlnum, String rcvkey, 
                                boolean cnsgFlg) throws MocaException {
        _moca.trace ("Updating dtlnum: " + dtlnum 
                + " with receive key = " 
                + rcvkey + "  and consignment flag = " + cnsgFlg);
        // This uses bound parameters, so none of the values here go through escapeSql.
        _moca.getDb().executeSQL(
                " update invdtl " +
                "    set rcvkey = :rcvkey, " +
                "        cnsg_flg = :cnsg_flg " +
                "  where dtlnum = :dtlnum ",
                new MocaArgument[] {
                        new MocaArgument("rcvkey", rcvkey),
                        new MocaArgument("cnsg_flg", cnsgFlg),
                        new MocaArgument("dtlnum", dtlnum)
                });
    }

    /**
     * This method will setup the command to get the matching receive
     * lines for identify.
     * 
     * @param cmd The command to setup.
     * @param args The arguments to the command.
     */
    private void setupGetMatchLinesForIdentifyCmd(
            StringBuffer cmd, Map<String, Object> args) {
        cmd.append(
                " get matching receive line for identify "
              + "    where dtlnum = @dtlnum "
              + "      and trknum = @trknum "
              + "      and wh_id = @wh_id "
              + "      and ovr_rcpt_conf = @ovr_rcpt_conf ");
        
        // The match command filters by _trknum, while the SQL in checkRcvCatchQty filters trknum
        // by _dstloc.
        args.put("trknum", _trknum);
        args.put("wh_id", _whId);
        args.put("ovr_rcpt_conf", _rcptConfOverride);
        
        // Client, supplier, invoice, line and sub-line filters are added only when the value is
        // non-empty.
        if (_clientId != null && !_clientId.isEmpty()) {
            cmd.append(" and client_id = @client_id ");
            args.put("client_id", _clientId);
        }
        if (_supnum != null && !_supnum.isEmpty()) {
            cmd.append(" and supnum = @supnum ");
            args.put("supnum", _supnum);
        }
        if (_invnum != null && !_invnum.isEmpty()) {
            cmd.append(" and invnum = @invnum ");
            args.put("invnum", _invnum);
        }
        if (_invlin != null && !_invlin.isEmpty()) {
            cmd.append(" and invlin = @invlin ");
            args.put("invlin", _invlin);
        }
        if (_invsln != null && !_invsln.isEmpty()) {
            cmd.append(" and invsln = @invsln ");
            args.put("invsln", _invsln);
        }
    }
    
    private void loadCachePolicies() throws MocaException {
        _checkForOvrRcp = 
            ReceivingPolicies.checkOvrRcvAtIdentify(_whId);
    }

    /**
     * Adds a row to the command results.
     * 
     * @param dtlnum The detail number
     * @param lin The receive line to which the detail matches up to.
     */
    private void addToCmdMocaResults(String dtlnum, RcvLinInfo lin) {
        // One row is added per detail and line pair, so split details each get their own row.
        _res.addRow();
        _res.setStringValue("dtlnum", dtlnum);
        _res.setStringValue("trknum", _dstloc);
        _res.setStringValue("client_id", lin.getClientId());
        _res.setStringValue("supnum", lin.getSupnum());
        _res.setStringValue("invnum", lin.getInvnum());
        _res.setStringValue("invlin", lin.getInvlin());
        _res.setStringValue("invsln", lin.getInvsln());
        _res.setStringValue("wh_id", lin.getWhId());
    }
    
    private void notifyEmsAboutOverReceiveFailure(
            String prtnum, String prt_client_id) throws MocaException {
        _moca.executeCommand(
          "raise ems event for overreceipt " +
          " where evt_nam = 'WMD-OVRCPT-THRES' " +
          "and trknum     = @trknum " +
          " and wh_id      = @wh_id " +
          " and client_id  = @client_id " +
          " and supnum     = @supnum " +
          " and invnum     = @invnum " +
          " and prtnum     = @prtnum " +
          " and prt_client_id = @prt_client_id ",
          new MocaArgument[] {
              new MocaArgument("trknum", _trknum),
              new MocaArgument("wh_id", _whId),
              new MocaArgument("client_id", _clientId),
              new MocaArgument("supnum", _supnum),
              new MocaArgument("invnum", _invnum),
              new MocaArgument("prtnum", prtnum),
              new MocaArgument("prt_client_id", prt_client_id) 
          });

    }
    
    /**
     * This method tells whether the inventory defined by the
     * item level attributes is consigned or not.  It is used
     * when doing owner transfers.
     * @param line The anchor line.
     * @return Whether it is consigned or not.
     * @throws MocaException
     */
    private boolean getCnsgFlgForItem(RcvLinInfo line) throws MocaException {
        // The left join gives prt_specified 1 only when sup_prt_cnsg_ovr has a row for this part
        // and warehouse.
        MocaResults rs = _moca.getDb().executeSQL(
                " select supmst.trk_cnsg_cod, " 
              + "        decode(sup_prt_cnsg_ovr.prtnum, "
              + "               null, 0, 1) prt_specified "
              + "   from supmst "
              + "   left outer join sup_prt_cnsg_ovr "
              + "      on sup_prt_cnsg_ovr.supnum = supmst.supnum "
              + "    and sup_prt_cnsg_ovr.client_id = supmst.client_id "
              + "    and sup_prt_cnsg_ovr.prt_client_id = supmst.client_id "
              + "    and sup_prt_cnsg_ovr.prtnum = :prtnum "
              + "    and sup_prt_cnsg_ovr.wh_id = :wh_id "
              + "  where supmst.supnum = :supnum "
              + "    and supmst.client_id = :client_id ",
              new MocaArgument[] {
                  new MocaArgument("prtnum", line.getPrtNum()),
                  new MocaArgument("wh_id", line.getWhId()),
                  new MocaArgument("supnum", line.getSupnum()),
                  new MocaArgument("client_id", line.getClientId())
              });
        rs.next();
 
        String trkCnsgCod = rs.getString("trk_cnsg_cod");
        boolean prtSpecified = rs.getBoolean("prt_specified");
       
        // By default we assume its nonconsigned.
        boolean cnsgFlg = false;
        // Consigned for TRKALL, for TRKPARTS only when an override row exists for the part, and
        // for TRKPRTSEXPT only when none exists. Any other code, including null, gives false.
        if ("TRKALL".equals(trkCnsgCod) 
            || ("TRKPARTS".equals(trkCnsgCod) && prtSpecified)
            || ("TRKPRTSEXPT".equals(trkCnsgCod) && !prtSpecified)) {
            cnsgFlg = true;
        }
        return cnsgFlg;
    }

    /**
     * Takes a current status of the consignment flag and says whether
     * its consigned or not based on what line it belongs to.  If its
     * not a blind receipt and the incoming line is consigned, then 
     * this detail is an ownership transfer of inventory.
     * @param line The anchor line
     * @param isItemCnsgFlgTrack Whether the detail is consigned.
     * @return The Consignment flag.
     */
    private boolean checkCnsgFlgForOwnerTransfer(RcvLinInfo line, 
            boolean isItemCnsgFlgTrack) {
        boolean curCnsgFlg = isItemCnsgFlgTrack;
        // A consigned line that is not blind always clears the flag, whatever the item setting
        // says.
        if (!line.getBlindFlg() && line.getCnsgFlg()) {
            // This is an ownership transfer
            curCnsgFlg = false;            
        }
        return curCnsgFlg;
    }

    /**
     * This method confirms the srcloc is valid and allowed to continue.
     * It throws an error if the source location is missing.
     * @return Whether we can continue or not.
     */
    private boolean isSrclocOkToContinue(String srcloc) throws MocaException {
        // A missing srcloc raises an error. Any value other than the two accepted ones returns
        // false, and the command then does nothing.
        MCSUtils.assertArgumentExists("srcloc", srcloc);
        
        if (!"PERM-CRE-LOC".equals(srcloc)
         && !"PERM-EXP-LOC".equals(srcloc)) {
            return false;
        }
        else {
            return true;
        }
    }
    
    /**
     * This class will hold information about the receive lines
     * and the amount of inventory we're identifying to them.
     */
    private static class RcvLinInfo {
        /**
         * Holds the key columns of one receive line, read when the line is first met in a pass,
         * plus the unit and catch quantities planned for it.
         */
        private int _idnQty;
        private double _idnCatchQty;
        private String _rcvkey;
        private String _clientId;
        private String _supnum;
        private String _invnum;
        private String _invlin;
        private String _invsln;
        private String _whId;
        private String _prtNum;
        private boolean _blindFlg;
        private boolean _cnsgFlg;
        
        public RcvLinInfo(int idnQty, double idnCatchQty, MocaResults rcvlin) {
            _idnQty = idnQty;
            _idnCatchQty = idnCatchQty;
            _rcvkey = rcvlin.getString("rcvkey");
            _clientId = rcvlin.getString("client_id");
            _supnum = rcvlin.getString("supnum");
            _invnum = rcvlin.getString("invnum");
            _invlin = rcvlin.getString("invlin");
            _invsln = rcvlin.getString("invsln");
            _whId = rcvlin.getString("wh_id");
            _prtNum = rcvlin.getString("prtnum");
            _blindFlg = rcvlin.getBoolean("blind_flg");
            _cnsgFlg = rcvlin.getBoolean("cnsg_flg");
        }
        
        /**
         * Adds quantities to this line.  
         * @param rcvQty The new quantity to add.
         * @param rcvCatchQty The new catch quantity to add.
         */
        public void add(int rcvQty, double rcvCatchQty) {
            // Both quantities only ever grow here. Amounts are merged, never subtracted.
            _idnQty += rcvQty;
            _idnCatchQty += rcvCatchQty;
        }
        
        /**
         * @return the idnQty
         */
        public int getIdnQty() {
            return _idnQty;
        }
        
        /**
         * @return the idnCatchQty
         */
        public double getIdnCatchQty() {
            return _idnCatchQty;
        }
        
        /**
         * @return      rcvkey
         */
        public String getRcvkey() {
            return _rcvkey;
        }
        
        /** 
         * @return      supnum
         */
        public String getSupnum() {
            return _supnum;
        }
        
        /** 
         * @return      invnum
         */
        public String getInvnum() {
            return _invnum;
        }
        
        /** 
         * @return      invlin
         */
        public String getInvlin() {
            return _invlin;
        }
        
        /** 
         * @return      invsln
         */
        public String getInvsln() {
            return _invsln;
        }
        
        /** 
         * @return      wh_id
         */
        public String getWhId() {
            return _whId;
        }
        
        /** 
         * @return      client_id
         */
        public String getClientId() {
            return _clientId;
        }
        
        /**
         * @return prtnum
         */
        public String getPrtNum() {
            return _prtNum;
        }
        
        /**
         * @return If this is for a blind receipt line.
         */
        public boolean getBlindFlg() {
            return _blindFlg;
        }
        
        /**
         * @return If this rcv line is marked as consigned.
         */
        public boolean getCnsgFlg() {
            return _cnsgFlg;
        }
    }
}
