/*
 * Completes the current work request from a handheld form and then chooses and launches the next
 * form. The constructor builds a form of hidden entry fields that act as scratch storage. It
 * registers an inner action adapter whose entry callback does all the work. That callback reads
 * state from display variables named "FORM.field" and from the work queue held by the shared
 * utility object. For each calling flow it detects (manual replenishment, count near zero, count
 * back, manual or directed count, trailer unload or load), it usually sends a "complete work"
 * command and then runs that flow's form. It then checks the queued request, pallet and pick list,
 * completes the request again and routes to deposit, work lookup or count forms, with private
 * helpers deciding whether a vehicle load limit or a stack-complete status forces a deposit.
 */
package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.mtf.CMtfUtil;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.WMDErrors;
import com.belberen.wmd.mtfutil.CVehLodLimit;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

import org.apache.log4j.Logger;

/**
 * Form logic for the COMPLETE_WORK form; only the constructor and run are reachable from outside,
 * and all routing runs through the inner adapter's callbacks.
 */
public class CompleteWork extends AFormLogic
{
    private static final Logger log = Logger.getLogger(CompleteWork.class);
    /**
     * Shared utility object from the session's global map under "WMDMTF"; its work queue supplies
     * the request number and operation code used throughout the entry callback.
     */
    public CWmdMtfUtil      wmdMtf;
    /**
     * Action adapter registered on the main form; its onFormEntry holds the completion and routing
     * logic.
     */
    public IWidgetActionValidator actCompleteWork;
    /**
     * Single segment holding every entry field below; all of them are hidden, so they carry values
     * between steps rather than take user input.
     */
    public IFormSegment     segDef;
    public IEntryField      efIstemploc;
    public IEntryField      efListId;
    /**
     * Name of the next form, set at the start of onFormEntry from the operation code and later
     * read to launch that form.
     */
    public IEntryField      efNxtfrm;
    public IEntryField      efPalletId;
    /**
     * Process mode passed to each "complete work" command; most branches set it to "nomove" just
     * before building the command.
     */
    public IEntryField      efPrcmod;
    public IEntryField      efPalletLoc;
    public IEntryField      efWrkref;

    /**
     * Builds the form and its hidden fields; frmMain must exist before the widget action and
     * segment are attached to it.
     */
    public CompleteWork(IDisplay _display) throws Exception
    {
        super (_display);
        // Cast without a check, so the session map must already hold a CWmdMtfUtil under this key
        // when the form is created.
        wmdMtf = (CWmdMtfUtil)session.getGlobalObjMap().get("WMDMTF");
        frmMain = display.createForm("COMPLETE_WORK");

        // The inner class can reach the outer fields, so the adapter works on the same entry
        // fields and session as this object.
        actCompleteWork = new CompleteWorkActions();
        frmMain.addWidgetAction(actCompleteWork);

        // Every field is created and then hidden at once, so none of them is ever shown to the
        // user.
        segDef         = frmMain.createSegment("segDef", false);
        efIstemploc    = segDef.createEntryField("istemploc");
        efIstemploc.setVisible(false);
        efListId       = segDef.createEntryField("list_id");
        efListId.setVisible(false);
        efNxtfrm       = segDef.createEntryField("nxtfrm");
        efNxtfrm.setVisible(false);
        efPalletId     = segDef.createEntryField("pallet_id");
        efPalletId.setVisible(false);
        efPrcmod       = segDef.createEntryField("prcmod");
        efPrcmod.setVisible(false);
        efPalletLoc    = segDef.createEntryField("pallet_loc");
        efPalletLoc.setVisible(false);
        efWrkref       = segDef.createEntryField("wrkref");
        efWrkref.setVisible(false);
        
        
        // Removes the tools command binding from this form so that key does nothing here.
        frmMain.unbind(frmMain.getToolsCommand());
       
    }

    @Override
    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg, 
                             XFailedRequest, XFormAlreadyOnStack
    {
        // Only hands control to the form; the routing happens in the callbacks of the adapter
        // registered in the constructor.
        frmMain.interact();
        
    }

    /**
     * Doubles each single quote so a value can sit inside a quoted literal of a command string,
     * e.g. A'B becomes A''B; null stays null, and concatenating it then yields the text "null".
     */
    private static String escapeQuotes(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }

    //Vehicle Stack Override Check
    private boolean checkOverrideVehicleStackLimit()
    {
        MocaResults  rs = null;
        try
        {
        	// Counts device_context rows for this device and warehouse whose variable name is the
        	// vehicle load limit override; a count above zero means the override is set for the
        	// device.
        	rs = this.session.executeCommand (
        			"[select count(1) veh_lod_limit_ovrd" +
            		"    from device_context " +
            		"    where devcod = '" + escapeQuotes(this.display.getVariable("global.devcod")) + "'" +
            		"      and wh_id = '" + escapeQuotes(this.display.getVariable("global.wh_id")) + "'"+
            		"      and dev_varnam = 'veh_lod_limit_ovrd']"); 
        	
            // A count query returns exactly one row, so the single next() call positions on it.
            rs.next ();
            if(rs.getInt("veh_lod_limit_ovrd") <= 0)
                return false;
            else
                return true;
        }
        catch(MocaException e)
        {
           
        }
        // Reached only when the query throws; any command failure is treated as "no override".
        return false;
    }
    
    /**
     * Returns true when the device has reached its vehicle load limit, meaning the caller should
     * send the user to deposit.
     */
    private boolean validateVehLodLimit() throws Exception
    {
        int     retStatus = 0;
        // Passes the load-limit policy value, warehouse and device to the shared checker; any
        // nonzero status is read as "limit reached", and the method does not tell apart a status
        // that reports a failure.
        retStatus = CVehLodLimit.checkVehLoadLimit(this.display.getVariable("INIT_POLICIES.veh_lod_limit"),
                this.display.getVariable("global.wh_id"),
                this.display.getVariable("global.devcod"), this.session);
        if(retStatus != 0)
        {
            log.trace("The device has reached its load limit. Initiating product deposit");
            return true;
        }
        return false;
        
    }
    
    /**
     * Decides whether the user must deposit now because the carrier move of the current pick is
     * flagged stack-complete. When the answer is yes it also stores the trailer position in
     * DEPOSIT_A.stack_cmpl_pos for the deposit form.
     */
    private boolean validateForceStackCmp() throws Exception
    {
         MocaResults  rs = this.session.getGlobalMocaResults();   
         int retStatus = 0;
         String wrkref = "";
         
        
        try
         {
        	 // The global results fetched above are discarded here; rs is set only from the
        	 // commands below.
        	 rs = null;
        	 retStatus = 0;
        	 // A work reference saved by the pickup form takes precedence; when that variable is
        	 // empty, the hidden wrkref field of this form is used instead.
        	 if(display.getVariable("PICKUP_A.wrkreftemp").length() > 0)
        	 {
        		 wrkref = display.getVariable("PICKUP_A.wrkreftemp");
        	 }
        	 else
        	 {
        		 wrkref = efWrkref.getText();
        	 }
             // Follows the pick detail through shipment, stop and carrier move to the warehouse
             // transport mode, so the row carries the mode's stack-complete flag and the carrier
             // move id.
             rs = this.session.executeDSQL("[select wh_trnsp_mode.stack_cmpl_flg, " +
                                        "        car_move.car_move_id " + 
                                  		"  from pckwrk_dtl " +
                                  		"  join shipment " +
                                  		"    on shipment.ship_id = pckwrk_dtl.ship_id " +
                                  		"  join stop " +
                                  		"    on stop.stop_id = shipment.stop_id " + 
                                  		"  join car_move " + 
                                  		"    on car_move.car_move_id = stop.car_move_id " + 
                                  		"  join wh_trnsp_mode " +
                                  		"on wh_trnsp_mode.trnsp_mode = car_move.trans_mode "+
                                  		"   and wh_trnsp_mode.wh_id = car_move.wh_id " +
                                  		" where pckwrk_dtl.wrkref = '" + escapeQuotes(wrkref) + "'" +
                                  		"   and wh_trnsp_mode.wh_id = '" + escapeQuotes(this.display.getVariable("global.wh_id")) + "']");
                                  		
         }
      
         catch(MocaException e)
         {
             // Any command error, including the case with no matching rows, leaves a nonzero
             // status, and the method then returns false.
             retStatus = e.getErrorCode();
         }
         
         if(retStatus == 0)
         {
             // Only the first row is examined; when several rows match, the later ones are
             // ignored.
             rs.next();
             // When the flag is false, no further command runs and the method returns false.
             if(rs.getBoolean("stack_cmpl_flg"))
             {
                 String car_move_id = rs.getString("car_move_id");
                 log.trace("Stack Complete Flag is " + rs.getBoolean("stack_cmpl_flg") + " For Carrier Move" + car_move_id);
                 try
                 {
                	 // rs is cleared before the call, so if the command throws, rs stays null and
                	 // the null check below skips the loop.
                	 rs = null;
                	 retStatus = 0;
                     rs = this.session.executeCommand("check palletctl stack complete on device " +
                                                "    where devcod = '" + escapeQuotes(this.display.getVariable("global.devcod")) + "'" +
                                                "      and wh_id = '" + escapeQuotes(this.display.getVariable("global.wh_id")) + "'");
                 }
                 catch(MocaException e)
                 {
                     retStatus = e.getErrorCode();
                 }
                 
                 // Walks the returned rows and stops at the first trailer position that is neither
                 // null nor blank after trimming; a row with "  " is skipped, while "A1" is stored
                 // and ends the method with true.
                 if(rs != null && retStatus == 0)
                 {
                     while(rs.next())
                     {
                         if(!rs.isNull("trlr_position") && rs.getString("trlr_position").trim().length() > 0)
                         {
                             display.setVariable("DEPOSIT_A.stack_cmpl_pos", rs.getString("trlr_position"));
                             return true;
                         }
                         
                     }
                 }
                 
             }
         }
        
        return false;
    }
   
    /**
     * Adapter whose entry callback completes work and routes to the next form; the exit callback
     * adds nothing.
     */
    private class CompleteWorkActions extends CWidgetActionAdapter
    {

        /**
         * Runs through a fixed series of checks, each able to complete a request and launch a
         * form. No branch returns after newFrm.run(), so whenever run() returns, execution falls
         * through to the later checks.
         */
        @Override
        public boolean onFormEntry(IForm _frm) throws Exception {
            int       retStatus = 0;
            MocaResults rs = session.getGlobalMocaResults();
            AFormLogic newFrm = null;
            
            // Cleared first so the branches below choose the next form from scratch on each entry.
            efNxtfrm.clear();
            // The operation code selects the next form name: a "UTR" match takes the undirected
            // transfer's value. For example, "UCT" fails the first test and matches the second,
            // taking UNDIR_CASE_TRANSFER.frmaftcnz. The checks are against 1 and 0 only, so any
            // other return from verify leaves the field empty.
            if(CMtfUtil.verify(wmdMtf.getWrkQue().getOprCod(), "UTR") == 1 )
                efNxtfrm.setText(display.getVariable("UNDIR_TRANSFER.frmaftcnz"));
            
            else if(CMtfUtil.verify(wmdMtf.getWrkQue().getOprCod(),"UTR") == 0)
            {
                // Reached only when the code did not match "UTR".
                if(CMtfUtil.verify(wmdMtf.getWrkQue().getOprCod(), "UCT")== 1)
                    efNxtfrm.setText(display.getVariable("UNDIR_CASE_TRANSFER.frmaftcnz"));
                
                else if(CMtfUtil.verify(wmdMtf.getWrkQue().getOprCod(),"UCT") == 0)
                {
                    // A serial transfer goes straight to its fixed form name; any other code falls
                    // back to the pickup form's configured next form.
                    if(CMtfUtil.verify(wmdMtf.getWrkQue().getOprCod(),"UST")== 1)
                        efNxtfrm.setText("UNDIR_SERIAL_TRANSFER");
                    
                    else if(CMtfUtil.verify(wmdMtf.getWrkQue().getOprCod(),"UST")== 0)
                        efNxtfrm.setText(display.getVariable("PICKUP_A.nxtcntfrm"));
                }
            }
            // A pending threshold split overrides the choice above and records this form as the
            // split's previous form, so the split can return here.
            if(CMtfUtil.length(display.getVariable("THRESH_SPLIT.wrkref")) > 0)
            {
                display.setVariable("THRESH_SPLIT.prvfrm", "COMPLETE_WORK");
                efNxtfrm.setText("THRESH_SPLIT");
            }
            //If Manual Replenishment                                  
            if(display.getVariable("MANUAL_REPLEN.stoloc").length() > 0)
            {
                try
                {
                    // Completes the queued request using whatever process mode the hidden field
                    // holds at this point; this branch does not set it to "nomove" first.
                    rs = session.executeDSQL("complete work " +
                                            "    where reqnum = '" + escapeQuotes(wmdMtf.getWrkQue().getReqNum()) + "'" +
                                            "      and prcmod = '" + escapeQuotes(efPrcmod.getText()) + "'" +
                                            "      and usr_id = '" + escapeQuotes(display.getVariable("global.usr_id")) + "'" +
                                            "      and devcod = '" + escapeQuotes(display.getVariable("global.devcod")) + "'");
                }
                catch (MocaException e)
                {
                    display.beep();
                    frmMain.promptMessageAnyKey("errCompleteWrkreq");
                }         
                
                // Runs even when the completion failed, once the error has been shown.
                newFrm = display.createFormLogic("MANUAL_REPLEN");
                newFrm.run();
                
            }
            
            //If returning from count near zero.
            if(CMtfUtil.verify(display.getVariable("INIT_POLICIES.prvfrm"), "CNT_NEAR_ZERO") == 1)
            {
                // Completes only when one of the two count request numbers is not "0"; e.g.
                // CNT_NEAR_ZERO.reqnum "0" with DIR_COUNT.reqnum "57" enters and completes request
                // 57.
                if(CMtfUtil.verify(display.getVariable("CNT_NEAR_ZERO.reqnum"),"0") == 0 || 
                   !display.getVariable("DIR_COUNT.reqnum").equals("0"))
                {
                    efPrcmod.setText("nomove");
                    try
                    {
                        rs = null;
                        retStatus= 0;
                        String reqNum;
                        // The near-zero request number wins unless it is exactly "0", in which
                        // case the directed count's number is used.
                        if(display.getVariable("CNT_NEAR_ZERO.reqnum").equals("0"))
                            reqNum = display.getVariable("DIR_COUNT.reqnum"); 
                        else reqNum = display.getVariable("CNT_NEAR_ZERO.reqnum"); 
                        
                        rs = session.executeDSQL("complete work "+
                                                 "where reqnum  = '" + escapeQuotes(reqNum) + "'" + 
                                                 "     and prcmod = '" + escapeQuotes(efPrcmod.getText()) + "'" +
                                                 "     and usr_id = '" + escapeQuotes(display.getVariable("global.usr_id")) + "'" +
                                                 "     and devcod =  '" + escapeQuotes(display.getVariable("global.devcod")) + "'");
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
    
                    if(retStatus != 0)
                    {
                        display.beep();
                        frmMain.promptMessageAnyKey("errCompleteWrkreq");
                    }
                }
                // For an undirected list pick, a query error or an empty result (no released pick
                // with quantity still open on the list) leaves a nonzero status. Only that case
                // goes on to test the vehicle load limit.
                if(CMtfUtil.verify(display.getVariable("PICKUP_A.orig_frm"), "UNDIR_LIST_PICK") == 1)
                {
                    try
                    {
                        retStatus = 0;
                        //Is there any more work on this list
                        session.executeDSQL(" [select 'x' " +   
                                                 "    from pckwrk_hdr " +
                                                 "   where pcksts = 'R' " +
                                                 "     and appqty < pckqty " +
                                                 "     and list_id = '" + escapeQuotes(display.getVariable("UNDIR_LIST_PICK.list_id")) + "']");
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
    
    
                    if(retStatus != 0)
                    {
                        if(CMtfUtil.verify(efNxtfrm.getText(), "PICKUP_A") == 1)
                        {
                            if(validateVehLodLimit())
                            {
                                
                                // Before depositing, the previous form becomes the original pickup
                                // source and the deposit load number is cleared.
                                display.setVariable("INIT_POLICIES.prvfrm",display.getVariable("PICKUP_A.orig_frm"));
                                display.setVariable("DEPOSIT_A.lodnum","");
                                
                                newFrm = display.createFormLogic("DEPOSIT_A");
                                newFrm.run();
                            }
                            
                        }
                    }
                }
                // Runs the form chosen at the start of this method, or THRESH_SPLIT if that
                // override applied.
                newFrm = display.createFormLogic( efNxtfrm.getText());
                newFrm.run();
            }
            
            //If audit count back function.
            if(CMtfUtil.verify(display.getVariable("COUNT_AUDIT.prvfrm"), "COUNT_BACK") == 1 
               && CMtfUtil.verify(display.getVariable("COUNT_BACK.reqnum"),"0") == 0) 
            {
                efPrcmod.setText("nomove");
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL("complete work where reqnum  = '" + escapeQuotes(display.getVariable("COUNT_BACK.reqnum")) + "' and prcmod = '" + escapeQuotes(efPrcmod.getText()) + "' and  usr_id = '" + escapeQuotes(display.getVariable("global.usr_id")) + "' and devcod =  '" + escapeQuotes(display.getVariable("global.devcod")) + "'");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                // Reset to "0" whether or not the completion worked, so the branch condition above
                // fails on the next entry.
                display.setVariable("COUNT_BACK.reqnum","0");
                if(retStatus != 0)
                {
                    display.beep();
                    frmMain.promptMessageAnyKey("errCompleteWrkreq");
                }
                newFrm = display.createFormLogic("COUNT_BACK");
                newFrm.run();
                
            }
            
            //If returning from a manual summary count.
            if(display.getVariable("UNDIR_MAN_COUNT.cyccnt").equals("MANSUM"))
            {
                efPrcmod.setText("nomove");
        
                // An empty request number skips this branch. parseInt throws
                // NumberFormatException if the request number is not numeric.
                if(display.getVariable("COUNT_AUDIT.reqnum").length() > 0
                   && Integer.parseInt(display.getVariable("COUNT_AUDIT.reqnum")) > 0)
                {
					try
					{
						rs = null;
						retStatus = 0;
						rs = session.executeDSQL(" complete work " +	
												 "    where reqnum = " + display.getVariable("COUNT_AUDIT.reqnum") +
												 "       and prcmod = '" + escapeQuotes(efPrcmod.getText()) + "'" +
												 "      and wh_id  = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'" +	
												 "      and devcod = '" + escapeQuotes(display.getVariable("global.devcod")) + "'");
					}
					catch(MocaException e)
					{
						retStatus = e.getErrorCode();
					}
			
					if(retStatus != 0)
					{
						display.beep();
						frmMain.promptMessageAnyKey("errCompleteWrkreq");
					}
					   
					//Clear up DataVar 
					display.clearField("COUNT_AUDIT.reqnum");
					// The location is copied to stoloc_t before stoloc is cleared; reversing these
					// two steps would lose the value.
					display.setVariable("COUNT_AUDIT.stoloc_t", display.getVariable("COUNT_AUDIT.stoloc"));
					display.clearField("COUNT_AUDIT.stoloc");
					display.clearField("COUNT_AUDIT.cntbat");
					display.clearField("COUNT_AUDIT.cntbat_t");
					display.clearField("COUNT_AUDIT.sesnum");
					display.clearField("COUNT_AUDIT.oprcod");
					display.clearField("COUNT_AUDIT.sav_stoloc");
					display.clearField("COUNT_AUDIT.dspstoloc");
					display.clearField("CYCLE_COUNT.inline_cnt");
                 
					newFrm = display.createFormLogic("UNDIR_MAN_COUNT");
					newFrm.run();
                }
            }
            
            //If returning from a directed count.
            if(display.getVariable("INIT_POLICIES.prvfrm").equals("DIR_COUNT") 
               && !display.getVariable("DIR_COUNT.reqnum").equals("0"))
            {
                efPrcmod.setText("nomove");           
                try
                {
                    rs = null;
                    retStatus= 0;
                    rs = session.executeDSQL("complete work where reqnum  = '" + 
                            escapeQuotes(display.getVariable("DIR_COUNT.reqnum")) + "' and prcmod = '" + 
                            escapeQuotes(efPrcmod.getText()) + "' and  usr_id = '" + 
                            escapeQuotes(display.getVariable("global.usr_id")) + "' and devcod =  '" + 
                            escapeQuotes(display.getVariable("global.devcod")) + "'");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
            
                // Reset to "0" regardless of the result, so a later entry does not complete the
                // same directed count again.
                display.setVariable("DIR_COUNT.reqnum","0");
                if(retStatus != 0) 
                {
                    display.beep();
                    frmMain.promptMessageAnyKey("errCompleteWrkreq");
                }
                newFrm = display.createFormLogic("DIR_COUNT");
                newFrm.run();
            }
            // Falls back to the count audit request number when the work queue holds "0"; reqNo is
            // used again by the wrkref lookup and the final completion below.
            String reqNo = wmdMtf.getWrkQue().getReqNum();
            if(reqNo.equals("0"))
                reqNo = display.getVariable("COUNT_AUDIT.reqnum");
            try
            {
                rs = null;
                retStatus = 0;
                rs = session.executeDSQL("[select 'x' from wrkque "+
                                         "where  reqnum = '" + escapeQuotes(reqNo) + "']");
            }
            catch (MocaException e)
            {
                retStatus = e.getErrorCode();
            }
            
            // A nonzero status means the request is not in the work queue or the query failed, and
            // the user is routed away.
            if(retStatus != 0){
                if(CMtfUtil.verify(display.getVariable("INIT_POLICIES.ispalletctlinstalled"), "1") == 1)
                {
                    // The && short-circuits, so the stack-complete check and its write to
                    // DEPOSIT_A.stack_cmpl_pos run only when the device has no load-limit
                    // override.
                    if(!checkOverrideVehicleStackLimit() && validateForceStackCmp())
                    {                
                        newFrm = display.createFormLogic("DEPOSIT_A");
                        newFrm.run();
                    }
                    else
                    {
                        newFrm = display.createFormLogic("LOOK_WORK");
                        newFrm.run();
                    }
                }                              
                else {
                    // Clears both routing variables before leaving for a count or work lookup
                    // form.
                    display.clearField("INIT_POLICIES.prvfrm");
                    display.clearField("INIT_POLICIES.nxtfrm");
                    if (CMtfUtil.verify(display.getVariable("UNDIR_CYCLE_COUNT.process_typ"),"COUNT")==1)
                    {
                        newFrm = display.createFormLogic("UNDIR_CYCLE_COUNT");
                        newFrm.run();
                    }
                    else if (CMtfUtil.verify(display.getVariable("UNDIR_CYCLE_COUNT.process_typ"),"COUNT")==0)
                    {
                        newFrm = display.createFormLogic("LOOK_WORK");
                        newFrm.run();
                    }
                }
            }
            
            
            // Returning from an undirected trailer unload completes the queued request in "nomove"
            // mode and always goes to work lookup.
            if(CMtfUtil.verify(display.getVariable("INIT_POLICIES.prvfrm"),"UNDIR_UNLOAD_TRAILER") == 1){
                efPrcmod.setText("nomove");           
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL("complete work where reqnum  = '" + 
                            escapeQuotes(wmdMtf.getWrkQue().getReqNum()) + "' and prcmod = '" + 
                            escapeQuotes(efPrcmod.getText()) + "' and  usr_id = '" + 
                            escapeQuotes(display.getVariable("global.usr_id")) + "' and devcod =  '" + 
                            escapeQuotes(display.getVariable("global.devcod")) + "'");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                if(retStatus != 0 ){
                    display.beep();
                    frmMain.promptMessageAnyKey("errCompleteWrkreq");
                }   
                newFrm = display.createFormLogic("LOOK_WORK");
                newFrm.run();
                
            }
            
            // Returning from trailer loading completes the request, then tries to assign
            // pallet-control load work for any open shipping trailer at the dock. If that fails,
            // it asks for the next RF work for a trailer instead.
            if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.prvfrm"), "LOAD_TRLR") == 1)
            {
                //Call complete work
                efPrcmod.setText("nomove");
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL("complete work where reqnum  = '" + 
                            escapeQuotes(wmdMtf.getWrkQue().getReqNum()) + "'" +  " and prcmod = '" + 
                            escapeQuotes(efPrcmod.getText()) + "' " + " and  usr_id = '" + 
                            escapeQuotes(display.getVariable("global.usr_id")) + "'" +  " and devcod =  '" + 
                            escapeQuotes(display.getVariable("global.devcod")) + "'");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                
                if(retStatus != 0) 
                {
                    display.beep();
                    frmMain.promptMessageAnyKey("errCompleteWrkreq");
                }
                //Check if there is palletctl work for this trailer
                try
                {
                    // retStatus is reset here, so only the select and assign decide whether the
                    // fallback command below runs. The select is piped
                    // into the assign command, which takes @car_move_id from each row the select
                    // returns.
                    retStatus = 0;
                    rs = session.executeDSQL("[select car_move.car_move_id car_move_id," + 
                                             "     trlr.trlr_id trlr_id" +  "    from car_move, " + 
                                             "       trlr " + " where car_move.trlr_id = trlr.trlr_id " + 
                                             "   and trlr.yard_loc = '" + 
                                             escapeQuotes(display.getVariable("LOAD_TRLR.dock")) + "'" + "   and trlr.trlr_stat != '" + 
                                             "D" + "'" + "   and trlr.trlr_cod = '" + 
                                             "SHIP" + "'" +  "   and trlr.yard_loc_wh_id = '" + 
                                             escapeQuotes(display.getVariable("global.wh_id")) + "']" + " | " 
                                             +  "  assign palletctl next load work for trailer" +  "   where car_move_id = @car_move_id " + 
                                             "   and usr_id = '" + escapeQuotes(display.getVariable("global.usr_id")) + "'" + "   and wh_id = '" + 
                                             escapeQuotes(display.getVariable("global.wh_id")) + "'");
                }
                catch(MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                // Only the select-and-assign command's status matters here; the fallback's own
                // status is recorded but changes nothing, because work lookup runs next either
                // way.
                if (retStatus != 0)
                {
                    
                    try
                    {
                        rs = session.executeDSQL(" process rf next work for trailer" +
                                "    where devcod = '" + escapeQuotes(display.getVariable("global.devcod")) + "'" +
                                "     and usr_id = '" + escapeQuotes(display.getVariable("global.usr_id")) + "'" +
                                "     and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'");
                    }
                    catch(MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                }
                
                newFrm = display.createFormLogic("LOOK_WORK");
                newFrm.run();
            }
            
            try
            {
                rs = null;
                retStatus = 0;
                // Finds the pick list, the pallet and the pallet's current location for the queued
                // request by joining the work queue, pick header and inventory load. The trailing
                // catch clause is part of the command text handed to the server, not Java.
                rs = session.executeDSQL("[select pckwrk_hdr.list_id, "+
                                         "       invlod.stoloc, "+
                                         "       pckwrk_hdr.pallet_id " +
                                         "  from invlod,        wrkque," +
                                         "        pckwrk_hdr " +
                                         " where invlod.lodnum  = pckwrk_hdr.pallet_id "+
                                         "   and invlod.wh_id   = pckwrk_hdr.wh_id " +
                                         "   and wrkque.list_id = pckwrk_hdr.list_id " +
                                         "   and wrkque.wh_id   = pckwrk_hdr.wh_id " +
                                         "   and wrkque.reqnum  = '" + escapeQuotes(wmdMtf.getWrkQue().getReqNum()) + "'] catch(-1403)");
            }
            catch (MocaException e)
            {
                retStatus = e.getErrorCode();
            }
            // On failure the error is shown and the form is marked for reentry, yet execution
            // still continues below.
            if (retStatus != 0)
            {
                display.beep();
                frmMain.displayErrorMessage();
                CMtfUtil.reenter(frmMain.getIdentifier());
            }
            
            efListId.clear();
            efPalletLoc.clear();
            efPalletId.clear();
            // Its status replaces retStatus, and the session's global results become rs, which the
            // three getValue calls below then read.
            if (rs != null && retStatus ==0)
            {
                retStatus = CMtfUtil.getResults(display);
                rs = session.getGlobalMocaResults();
                
            }
            // These reads run even after a failure, when rs is null, so the fields take whatever
            // getValue returns for null results.
            efListId.setText(CMtfUtil.getValue(rs, "list_id"));
            efPalletLoc.setText(CMtfUtil.getValue(rs, "stoloc"));
            efPalletId.setText(CMtfUtil.getValue(rs, "pallet_id"));
            // The list checks run only when CMtfUtil.length returns 1 for the list id, the same
            // test this method applies to other lengths.
            if(CMtfUtil.length(efListId.getText()) == 1)
            {
                // A pallet location that differs from the device code means the pallet is not on
                // the device, so the code asks the server whether it sits in a temporary location.
                if(CMtfUtil.verify(efPalletLoc.getText(), display.getVariable("global.devcod")) == 0)
                {
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        // The result's istemploc column ends up in the hidden istemploc field; "1"
                        // means the pallet was found in a temporary location.
                        rs = session.executeDSQL("validate pallet in temporary location" +
                                                 "                                  where list_id = '" + escapeQuotes(efListId.getText()) + "'" +
                                                 "                                    and stoloc  = '" + escapeQuotes(efPalletLoc.getText()) + "'" +
                                                 "                                   and wh_id   = '" + escapeQuotes(display.getVariable("global.wh_id")) + "' ");
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();    
                    }
                    if (retStatus !=0)
                    {
                        display.beep();
                        frmMain.displayErrorMessage();
                        CMtfUtil.reenter(frmMain.getIdentifier());
                    }
                    if (rs != null && retStatus ==0)
                    {
                        retStatus = CMtfUtil.getResults(display);
                        rs = session.getGlobalMocaResults();
                    }  
                    efIstemploc.setText(CMtfUtil.getValue(rs, "istemploc"));
                    // The picked pallet and its location are passed to the load pickup form
                    // through its display variables.
                    if (CMtfUtil.verify(efIstemploc.getText(), "1") == 1)
                    {
                        frmMain.promptMessageAnyKey("errPalPickedForListFoundInTempLoc");
                        display.setVariable("LOAD_PICKUP.pallet_id", efPalletId.getText());
                        display.setVariable("LOAD_PICKUP.pallet_loc", efPalletLoc.getText());
                                                    
                        newFrm = display.createFormLogic("LOAD_PICKUP");
                        newFrm.run();
                    }
                }
                // The pallet is on the device
                else
                {
                    if(CMtfUtil.verify(efPalletLoc.getText(), display.getVariable("global.devcod")) == 1)
                    {
                        
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            // Looks for released picks on this list whose applied quantity is
                            // still below the pick quantity, i.e. work still left on the list.
                            rs = session.executeDSQL(" [select 'x' " +   
                                                     "    from pckwrk_hdr " +
                                                     "   where pcksts = 'R' " +
                                                     "     and appqty < pckqty " +
                                                     "     and list_id = '" + escapeQuotes(efListId.getText()) + "']");
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
            
                        // A row found means work remains, so the form steps back.
                        if(retStatus == 0) frmMain.formBack();
                        // No rows means the list is finished: it is completed as an RF pick list
                        // and the user goes to deposit, even if that completion reported an error.
                        if(retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED)
                        {
                            try
                            {
                                rs = null;
                                retStatus = 0;
                                rs = session.executeDSQL("complete rf pick list " +
                                              " where list_id = '" + escapeQuotes(efListId.getText()) + "'" +
                                              " and wh_id   = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'");
                            }
                            catch (MocaException e)  
                            {
                                retStatus = e.getErrorCode();  
                            }
                            if(retStatus != 0 ) 
                            {
                                display.beep();
                                frmMain.displayErrorMessage();    
                            }
                            newFrm = display.createFormLogic("DEPOSIT_A");
                            newFrm.run();
                        }
                        else
                        {
                            display.beep();
                            frmMain.displayErrorMessage();
                        }
                        
                    }
                    
                }
            }
            try
            {
                rs = null;
                retStatus = 0;
                // Reads the request's wrkref into a bind variable; a miss or error clears the
                // routing variables and leaves for a count or work lookup form.
                rs = session.executeDSQL( "[select wrkref into :wrkref from wrkque "+
                                          "where  reqnum = '" + escapeQuotes(reqNo) + "']");
            }
            catch (MocaException e)
            {
                retStatus = e.getErrorCode();
            }
            
            if (retStatus != 0)
            {
                display.clearField("INIT_POLICIES.prvfrm");
                display.clearField("INIT_POLICIES.nxtfrm");
                if (CMtfUtil.verify(display.getVariable("UNDIR_CYCLE_COUNT.process_typ"),"COUNT")==1)
                {
                    newFrm = display.createFormLogic("UNDIR_CYCLE_COUNT");
                    newFrm.run();
                }
                else if (CMtfUtil.verify(display.getVariable("UNDIR_CYCLE_COUNT.process_typ"),"COUNT")==0)
                {
                    newFrm = display.createFormLogic("LOOK_WORK");
                    newFrm.run();
                }
            }
            else if (retStatus == 0)
            {
                // This inner check repeats the outer condition; on success the global results are
                // loaded the same way as above.
                if(rs != null && retStatus ==0)
                {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
            }
            
            // The final completion of the request, always in "nomove" mode.
            efPrcmod.setText("nomove");           
            try {
                rs=null;
                retStatus= 0;
                rs = session.executeDSQL("complete work where reqnum =  '" + escapeQuotes(reqNo) + "' and prcmod" +
                                         " = '" + escapeQuotes(efPrcmod.getText()) + "' and usr_id =  '" + 
                                         escapeQuotes(display.getVariable("global.usr_id")) + "' and devcod = '" + 
                                         escapeQuotes(display.getVariable("global.devcod")) + "'");
            }
                
            catch (MocaException e)
            {
                retStatus = e.getErrorCode();
            }
                // A failed final completion shows the error, stores its message key for the logout
                // form and runs ERROR_LOGOUT.
                if(retStatus != 0) 
                {
                    display.beep();
                    frmMain.promptMessageAnyKey("errCompleteWrkreq");
                    display.setVariable("ERROR_LOGOUT.errstr", "errCompleteWrkreq");
                    newFrm = display.createFormLogic("ERROR_LOGOUT");
                    newFrm.run();   
                }
            
            // After a pickup, the deposit decision depends on pallet control: with it installed,
            // the override and stack-complete helpers decide; without it, only the vehicle load
            // limit decides.
            if(CMtfUtil.verify(display.getVariable("INIT_POLICIES.prvfrm"),"PICKUP_A") == 1)
            {
                if(CMtfUtil.verify(display.getVariable("INIT_POLICIES.ispalletctlinstalled"), "1") == 1)
                {
                    if(!checkOverrideVehicleStackLimit() && validateForceStackCmp())
                    {                
                        newFrm = display.createFormLogic("DEPOSIT_A");
                        newFrm.run();
                    }
                    else
                    {                                
                        newFrm = display.createFormLogic("LOOK_WORK");
                        newFrm.run();
                    }
                }
                else if(validateVehLodLimit())
                {
                    // Limit reached without pallet control, so the user deposits the load now.
                    newFrm = display.createFormLogic("DEPOSIT_A");
                    newFrm.run();
                }
                else
                {
                    newFrm = display.createFormLogic("LOOK_WORK");
                    newFrm.run();
                }
            }
            try
            {
                rs = null;
                retStatus = 0;
                // Asks the server for the form that follows this operation code and previous form,
                // and writes the answer into INIT_POLICIES.nxtfrm.
                rs = session.executeDSQL("get rf work form name into  :INIT_POLICIES.nxtfrm " +
                                         "where oprcod = '" + escapeQuotes(wmdMtf.getWrkQue().getOprCod()) + "' " + 
                                         " and prvfrmnam = '" + escapeQuotes(display.getVariable("INIT_POLICIES.prvfrm")) + "'" +
                                         " and wh_id =  '" + escapeQuotes(display.getVariable("global.wh_id")) + "'");
            }
            catch(MocaException e)
            {
                retStatus = e.getErrorCode();
            }
            // rs is non-null only if the command returned; getResults then supplies the status
            // that decides whether the looked-up form is run.
            if(rs != null && retStatus == 0)
            {
                retStatus = CMtfUtil.getResults(display);
                rs = session.getGlobalMocaResults();
            }
            // The previous form is set to LOOK_WORK before the looked-up form runs.
            if(retStatus == 0)
            {
                display.setVariable("INIT_POLICIES.prvfrm", "LOOK_WORK");
                newFrm=display.createFormLogic(display.getVariable("INIT_POLICIES.nxtfrm"));
                newFrm.run();                                            
            }
           
            // Clears the shared work area before the count routing, so later forms do not see this
            // request.
            wmdMtf.clearWorkArea();  
            // A count back previous form still present sends the user back to COUNT_BACK.
            if(CMtfUtil.length(display.getEntryField("COUNT_BACK.prvfrm")) == 1) 
            {
                newFrm = display.createFormLogic("COUNT_BACK");
                newFrm.run();
            }
            
            // Route to the next count form.
            if(CMtfUtil.verify(display.getVariable("UNDIR_CYCLE_COUNT.process_typ"),"COUNT") == 1)
            {
               
                    newFrm = display.createFormLogic("UNDIR_CYCLE_COUNT");
                    newFrm.run();
      
            }
            else if(CMtfUtil.verify(display.getVariable("UNDIR_CYCLE_COUNT.process_typ"),"COUNT") == 0)
            {   
                // An undirected audit count returns to the audit form; otherwise the device's
                // directed mode and any manual replenishment decide the next form.
                if( CMtfUtil.verify(display.getVariable("COUNT_AUDIT.process_typ"), "UNDIR_COUNT") == 1)
                {  
                    newFrm = display.createFormLogic("COUNT_AUDIT");
                    newFrm.run();
                }
                else if( CMtfUtil.verify(display.getVariable( "COUNT_AUDIT.process_typ"), "UNDIR_COUNT")==0)
                {
                    // Outside directed mode the undirected cycle count runs first; if it returns,
                    // the replenishment test below still runs.
                    if(CMtfUtil.verify(display.getVariable("global.directed_mode"),"Y")==0) 
                    {
                        newFrm = display.createFormLogic("UNDIR_CYCLE_COUNT");
                        newFrm.run();
                    }
                    // A pending manual replenishment work reference goes to MANUAL_REPLEN; without
                    // one the user goes to the directed count form.
                    if(CMtfUtil.length(display.getEntryField("MANUAL_REPLEN.wrkref")) == 1)
                    {
                        newFrm = display.createFormLogic("MANUAL_REPLEN");
                        newFrm.run();
                    }
                    else if(CMtfUtil.length(display.getEntryField("MANUAL_REPLEN.wrkref")) == 0)
                    {
                        newFrm = display.createFormLogic("DIR_COUNT");
                        newFrm.run();
                    }
                }
            }
            // Reached only after every launched form has returned.
            return true;
        }

        /**
         * Adds no exit handling and always returns false.
         */
        @Override
        public boolean onFormExit(IForm _frm) throws Exception
        {
            return false;
        }
    }
}
