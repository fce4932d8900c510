/*
 * Drives the directed putaway of a received load from a form whose fields are all hidden, so its
 * work happens on entry and not through user input. The constructor builds the form and attaches
 * the action adapter, run shows it, and onFormEntry then runs the steps in order: pre-receive
 * services, open-service checks, a one-time location allocation, moving the load onto the device,
 * post-receive services, a work queue update, routing to the next form, pallet label printing and
 * LABEL_LOAD. State is shared with other forms through display variables such as PUTAWAY_LOAD.*,
 * INIT_POLICIES.* and PUTAWAY_DIRECTED.locationAllocated. It is also shared through the
 * session-wide WMDMTF object, which holds the dekit and work queue state. Each server call is a
 * DSQL string whose quoted values pass through escapeLiteral, and a failed call's error code is
 * kept in retStatus rather than thrown.
 */
package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.mtf.CMtfUtil;
import com.belberen.mtf.MtfConstants;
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

/**
 * Form logic for the PUTAWAY_DIRECTED form; the shared frmMain, display and session come from
 * AFormLogic.
 */
public class PutawayDirected extends AFormLogic {
    
    public IWidgetActionValidator actPutawayDirected;
    public IFormSegment segDef;        
    public IEntryField efDevcod;
    public IEntryField efLblflg;
    public IEntryField efLodnum;
    public IEntryField efTrknum;
    public IEntryField efLocationAllocated;
    /**
     * Read once, when the object is built, from the session's global object map under "WMDMTF";
     * the dekit in-progress flag, the work queue operation and request numbers,
     * checkUnallocatedLoads and setWorkInProgress all go through it.
     */
    public CWmdMtfUtil wmdMtf = (CWmdMtfUtil)session.getGlobalObjMap().get("WMDMTF");
    
    /**
     * Message keys passed to promptMessageAnyKey, and for the three fatal cases also stored in
     * ERROR_LOGOUT.errstr before ERROR_LOGOUT runs.
     */
    public static final String ERR_GET_RCVTRK = "errGetReceiveTruckInfo";
    public static final String ERR_PRD_PALLBL = "errProducePalletLabel";
    public static final String ERR_UPD_WRKQUE = "errUpdateWrkque";
    public static final String ERR_ALLOC_LOC = "errAllocateLoc";
    
    /**
     * Builds the form and one segment with five hidden fields; they carry values between the steps
     * of onFormEntry and are filled from variables or from query results.
     */
    public PutawayDirected(IDisplay _display) throws Exception{
        super(_display);
        frmMain = display.createForm("PUTAWAY_DIRECTED");
        actPutawayDirected = new PutawayDirectedActions();
        frmMain.addWidgetAction(actPutawayDirected);
        
        segDef = frmMain.createSegment("segDef", false);
        
        efLodnum = segDef.createEntryField("lodnum");
        efLodnum.setVisible(false);
        
        efDevcod = segDef.createEntryField("devcod");
        efDevcod.setVisible(false);
        
        efLblflg = segDef.createEntryField("lblflg");
        efLblflg.setVisible(false);
        
        efTrknum = segDef.createEntryField("trknum");
        efTrknum.setVisible(false);
        
        efLocationAllocated = segDef.createEntryField("locationAllocated");
        efLocationAllocated.setVisible(false);
        
        // Takes the tools command off this form so the user cannot reach it from here.
        frmMain.unbind(frmMain.getToolsCommand());
        
    }
    
    /**
     * Doubles each single quote so a value can sit inside a single-quoted DSQL literal, e.g.
     * O'Neil becomes O''Neil; a null value is returned as null.
     */
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Only shows the form; all the putaway work is done by the onFormEntry handler of the attached
     * action adapter.
     */
    @Override
    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
            XFailedRequest, XFormAlreadyOnStack {
        frmMain.interact();
    }

    private class PutawayDirectedActions extends CWidgetActionAdapter{

        /**
         * Runs the whole putaway sequence each time the form is entered; later steps depend on the
         * variables and hidden fields set by earlier ones, so reordering steps changes which
         * values they see.
         */
        public boolean onFormEntry(IForm _frm) throws Exception {
            AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

            // Clears values left from an earlier visit before the hidden fields are filled again.
            frmMain.clearForm();

            efTrknum.setText(display.getVariable("PUTAWAY_LOAD.trknum"));
            efLodnum.setText(display.getVariable("PUTAWAY_LOAD.lodnum"));

            // Defaults the activity code used by the inventory move to PUT_DRCT when no earlier
            // form has set one.
            if (display.getVariable("INIT_POLICIES.active_actcod").length() == 0)
                display.setVariable("INIT_POLICIES.active_actcod","PUT_DRCT" );

            // Source location for the move: the temporary storage location if set, else the truck
            // number, else it stays empty.
            String sourceLoc = "";
            if (display.getVariable("PUTAWAY_LOAD.tmpstoloc") != null && !display.getVariable("PUTAWAY_LOAD.tmpstoloc").isEmpty()){
                sourceLoc = display.getVariable("PUTAWAY_LOAD.tmpstoloc");
            }
            else if (efTrknum.getText() != null && !efTrknum.getText().isEmpty()){
                sourceLoc = efTrknum.getText();
            }

            // Track whether a location was already allocated so that
            // a second location is not allocated.
            if (display.getVariable("PUTAWAY_DIRECTED.locationAllocated").isEmpty())
                display.setVariable("PUTAWAY_DIRECTED.locationAllocated", "0");
            
            // Pre-receive services run only outside unpick, when the load's inventory type matches
            // the work order type and the pre-receive exit point policy is on. Here only for a load of
            // a successful cross dock; the others run them below, before allocation.
            if (CMtfUtil.verify(display.getVariable("LOAD_SPLIT_DISPLAY.CrossDockSuccessful"), "1") == 1 &&
                CMtfUtil.verify(display.getVariable("UNDIR_UNPICK.inprog"), "1") == 0 &&
                CMtfUtil.verify(display.getVariable("INIT_POLICIES.wko_invtyp"), display.getVariable("PUTAWAY_LOAD.invtyp")) == 0  &&   
                CMtfUtil.verify(display.getVariable("INIT_POLICIES.exitpntprereceive"), "1") == 1) {
                // Input variables for GET_SERVICES at the pre-receive exit point; the same block
                // is repeated below for loads not from a cross dock and for the post-receive
                // point.
                display.setVariable("GET_SERVICES.exitpnt_typ","SERVICE-INBOUND" );
                display.setVariable("GET_SERVICES.exitpnt","PRE-RECEIVE" );
                display.setVariable("GET_SERVICES.invtid",efLodnum.getText() );
                display.setVariable("GET_SERVICES.trknum",efTrknum.getText() );
                display.setVariable("GET_SERVICES.supnum",display.getVariable("PUTAWAY_LOAD.supnum") );
                display.setVariable("GET_SERVICES.invnum",display.getVariable("PUTAWAY_LOAD.invnum") );
                display.setVariable("GET_SERVICES.client_id",display.getVariable("PUTAWAY_LOAD.client_id") );
                
                newFrm = display.createFormLogic("GET_SERVICES", MtfConstants.EFlow.SHOW_FORM);
                newFrm.run();
            }

            // The building lookup runs only while INIT_POLICIES.cur_bldg_id is empty; the query
            // selects into that variable for the current location and warehouse, and getResults
            // then takes up the result and replaces retStatus.
            if ((CMtfUtil.length(display.getEntryField("INIT_POLICIES.cur_bldg_id"))) == 0) {
                try {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL("[select am.bldg_id into :INIT_POLICIES.cur_bldg_id from aremst am, locmst lm where lm.arecod = am.arecod and lm.wh_id = am.wh_id and lm.stoloc = '" + escapeLiteral(display.getVariable("global.curloc")) + "' and lm.wh_id = '" + escapeLiteral(display.getVariable("global.wh_id")) + "']");
                }
                catch (MocaException e) {
                    // Errors are turned into a code so the flow can go on; a failed lookup leaves
                    // cur_bldg_id empty and is not reported here.
                    retStatus = e.getErrorCode();
                }
                if (rs != null && retStatus == 0) {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
            }
            try {
                rs = null;
                retStatus = 0;
                // A call that raises no error is taken to mean the load still has a required,
                // uncompleted service; the user is told and PUTAWAY_LOAD is run. Any error code,
                // including no rows, lets the flow continue.
                rs = session.executeDSQL("list confirm inventory services where invtid = '" + escapeLiteral(efLodnum.getText()) + "' and serv_req_flg = 1 and cmpflg = 0");
            }
            catch (MocaException e) {
                retStatus = e.getErrorCode();
            }
            if (retStatus == 0) {
                frmMain.promptMessageAnyKey("errServiceRequired");
                newFrm = display.createFormLogic("PUTAWAY_LOAD");
                newFrm.run();
            }

            // Loads of a successful cross dock bypass the allocation logic
            if (CMtfUtil.verify(display.getVariable("LOAD_SPLIT_DISPLAY.CrossDockSuccessful"), "1") == 0) {

                // Same pre-receive condition as the cross dock case above, less the cross dock
                // test; this block itself runs only when CrossDockSuccessful is not "1".
                if (CMtfUtil.verify(display.getVariable("UNDIR_UNPICK.inprog"), "1") == 0 &&
                    CMtfUtil.verify(display.getVariable("INIT_POLICIES.wko_invtyp"), display.getVariable("PUTAWAY_LOAD.invtyp")) == 0  &&   
                    CMtfUtil.verify(display.getVariable("INIT_POLICIES.exitpntprereceive"), "1") == 1) {
                    display.setVariable("GET_SERVICES.exitpnt_typ","SERVICE-INBOUND" );
                    display.setVariable("GET_SERVICES.exitpnt","PRE-RECEIVE" );
                    display.setVariable("GET_SERVICES.invtid",efLodnum.getText() );
                    display.setVariable("GET_SERVICES.trknum",efTrknum.getText() );
                    display.setVariable("GET_SERVICES.supnum",display.getVariable("PUTAWAY_LOAD.supnum") );
                    display.setVariable("GET_SERVICES.invnum",display.getVariable("PUTAWAY_LOAD.invnum") );
                    display.setVariable("GET_SERVICES.client_id",display.getVariable("PUTAWAY_LOAD.client_id") );
                    
                    newFrm = display.createFormLogic("GET_SERVICES", MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();
                }

                // Repeats the building lookup for this path; allocate location below passes
                // cur_bldg_id, so it must be filled first.
                if ((CMtfUtil.length(display.getEntryField("INIT_POLICIES.cur_bldg_id"))) == 0) {
                    try {
                        rs = null;
                        retStatus = 0;
                        rs = session.executeDSQL("[select am.bldg_id into :INIT_POLICIES.cur_bldg_id from aremst am, locmst lm where lm.arecod = am.arecod and lm.wh_id = am.wh_id and lm.stoloc = '" + escapeLiteral(display.getVariable("global.curloc")) + "' and lm.wh_id = '" + escapeLiteral(display.getVariable("global.wh_id")) + "']");
                    }
                    catch (MocaException e) {
                        retStatus = e.getErrorCode();
                    }
                    if (rs != null && retStatus == 0) {
                        retStatus = CMtfUtil.getResults(display);
                        rs = session.getGlobalMocaResults();
                    }
                }
                
                try {
                    rs = null;
                    retStatus = 0;
                    // Checks again for open required services before a location is allocated.
                    rs = session.executeDSQL("list confirm inventory services where invtid = '" + escapeLiteral(efLodnum.getText()) + "' and serv_req_flg = 1 and cmpflg = 0");
                }
                catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }
                if (retStatus == 0) {
                    frmMain.promptMessageAnyKey("errServiceRequired");
                    newFrm = display.createFormLogic("PUTAWAY_LOAD");
                    newFrm.run();
                }

                // Allocation runs only while the flag is not "1", so coming back to the form does
                // not reserve a second location.
                if (!display.getVariable("PUTAWAY_DIRECTED.locationAllocated").equals("1")) {
                    // check whether the load has any detail not assigned to a shipment line.
                    try {
                        rs = null;
                        retStatus = 0;
                        // Existence test: rownum < 2 caps the result at one row, and a call
                        // without error means at least one detail of the load has no shipment
                        // line; only then is a location allocated.
                        rs = session.executeDSQL(    "[select 'x' " +
                                                     "  from invsub, " + 
                                                     "       invdtl " + 
                                                     " where invdtl.subnum = invsub.subnum " +   
                                                     "   and invsub.lodnum = '" + escapeLiteral(efLodnum.getText()) + "'" +
                                                     "    and invdtl.ship_line_id is null" +   
                                                     "    and rownum < 2]");
                    }
                    catch (MocaException e) {
                        retStatus = e.getErrorCode();
                    }
                    if (retStatus == 0) {
                        try {
                            rs = null;
                            // Allocates a receiving (RCV) location for the load in the current
                            // building and warehouse; the flag is set only if this call raises no
                            // error.
                            rs = session.executeDSQL(    "allocate location " +
                                                         "    where lodnum      = '" + escapeLiteral(efLodnum.getText()) + "'" +
                                                         "      and cur_bldg_id = '" + escapeLiteral(display.getVariable("INIT_POLICIES.cur_bldg_id")) + "'" +
                                                         "      and invmov_typ  = '" +  "RCV" + "' " +
                                                         "      and wh_id       = '" + escapeLiteral(display.getVariable("global.wh_id")) + "'");
                            
                            // set the "allocated" flag so that if we return to this form
                            // we don't allocate a new location.
                            display.setVariable("PUTAWAY_DIRECTED.locationAllocated", "1");
                        }
                        catch (MocaException e) {
                            // On failure the flag stays unset, so the next entry to the form tries
                            // the allocation again.
                            display.beep();
                            frmMain.promptMessageAnyKey(ERR_ALLOC_LOC);
                        }
                    }
                }
            }
            
            try {
                rs = null;
                retStatus = 0;
                // Runs for every load, cross dock included, after the allocation step, since
                // services may have been added by GET_SERVICES above.
                rs = session.executeDSQL("list confirm inventory services where invtid = '" + escapeLiteral(efLodnum.getText()) + "' and serv_req_flg = 1 and cmpflg = 0");
            }
            catch (MocaException e) {
                retStatus = e.getErrorCode();
            }
            if (retStatus == 0) {
                frmMain.promptMessageAnyKey("errServiceRequired");
                newFrm = display.createFormLogic("PUTAWAY_LOAD");
                newFrm.run();
            }

            // The load is moved onto the device only outside dekit, undirected putaway and unpick,
            // and only when not from a successful cross dock.
            if (!wmdMtf.getDekit().getInProg().equals("1") &&
                !display.getVariable("UNDIR_PUTAWAY.inprog").equals("1") &&
                CMtfUtil.verify(display.getVariable("UNDIR_UNPICK.inprog"), "1") == 0 &&
                CMtfUtil.verify(display.getVariable("LOAD_SPLIT_DISPLAY.CrossDockSuccessful"), "1") == 0) {

                // True when the device code differs from the temporary storage location; e.g.
                // devcod RF01 and tmpstoloc RF01 give false, and with an empty truck number no
                // move is made.
                boolean hasStoLoc = !display.getVariable("global.devcod").equals(display.getVariable("PUTAWAY_LOAD.tmpstoloc"));

                if( hasStoLoc || !efTrknum.getText().isEmpty() ){
                    try {
                        rs = null;
                        retStatus = 0;
                        // Moves the load from sourceLoc to the device itself as destination
                        // location, logged with the user, activity code and work queue operation
                        // code.
                        rs = session.executeDSQL("move inventory where lodnum = '" + escapeLiteral(efLodnum.getText()) + "' and srcloc = '" + escapeLiteral(sourceLoc) + "' and dstloc = '" + escapeLiteral(display.getVariable("global.devcod")) + "' and usr_id = '" + escapeLiteral(display.getVariable("global.usr_id")) + "' and devcod = '" + escapeLiteral(display.getVariable("global.devcod")) + "' and actcod = '" + escapeLiteral(display.getVariable("INIT_POLICIES.active_actcod")) + "' and oprcod = '" + wmdMtf.getWrkQue().getOprCod() + "' and wh_id = '" + escapeLiteral(display.getVariable("global.wh_id")) + "'");
                    }
                    catch (MocaException e) {
                        retStatus = e.getErrorCode();
                    }
                    // A failed move shows the server error and steps back out of the form.
                    if (retStatus != 0) {
                        display.beep();
                        frmMain.displayErrorMessage();
                        frmMain.formBack();
                    }
                }
            }

            // Post-receive services follow the move, with the same unpick and inventory type
            // conditions as the pre-receive step but their own exit point policy.
            if (CMtfUtil.verify(display.getVariable("UNDIR_UNPICK.inprog"), "1") == 0 &&
                CMtfUtil.verify(display.getVariable("INIT_POLICIES.wko_invtyp"), display.getVariable("PUTAWAY_LOAD.invtyp")) == 0  &&   
                CMtfUtil.verify(display.getVariable("INIT_POLICIES.exitpntpostreceive"), "1") == 1) {
                display.setVariable("GET_SERVICES.exitpnt_typ","SERVICE-INBOUND" );
                display.setVariable("GET_SERVICES.exitpnt","POST-RECEIVE" );
                display.setVariable("GET_SERVICES.invtid",efLodnum.getText() );
                display.setVariable("GET_SERVICES.trknum",efTrknum.getText() );
                display.setVariable("GET_SERVICES.supnum",display.getVariable("PUTAWAY_LOAD.supnum") );
                display.setVariable("GET_SERVICES.invnum",display.getVariable("PUTAWAY_LOAD.invnum") );
                display.setVariable("GET_SERVICES.client_id",display.getVariable("PUTAWAY_LOAD.client_id") );
                
                newFrm = display.createFormLogic("GET_SERVICES", MtfConstants.EFlow.SHOW_FORM);
                newFrm.run();
            }

            // The work queue row is updated only in directed mode "Y", outside dekit and unpick,
            // and when CMtfUtil.length of the IDENTIFY_LOAD.lodnum field is 1.
            if (CMtfUtil.verify(wmdMtf.getDekit().getInProg(), "1") == 0 &&
                CMtfUtil.verify(display.getVariable("UNDIR_UNPICK.inprog"), "1") == 0 &&
                CMtfUtil.length(display.getEntryField("IDENTIFY_LOAD.lodnum")) == 1 &&
                CMtfUtil.verify(display.getVariable("global.directed_mode"), "Y") == 1) {
                if(CMtfUtil.verify(display.getVariable("LOAD_SPLIT_DISPLAY.CrossDockSuccessful"), "1") == 1) {
                    // update lodnum and dstloc in wrkque
                    try {
                        rs = null;
                        retStatus = 0;
                        // For a cross dock load the work queue row also gets the pending location
                        // from PUTAWAY_LOAD.pndloc as its destination.
                        rs = session.executeDSQL("[update wrkque set lodnum = '" + escapeLiteral(efLodnum.getText()) + "', dstloc = '" 
                        		+ escapeLiteral(display.getVariable("PUTAWAY_LOAD.pndloc")) + "' where reqnum = '" + wmdMtf.getWrkQue().getReqNum() + "']");
                    }
                    catch (MocaException e) {
                        retStatus = e.getErrorCode();
                    }
                }
                else if (CMtfUtil.verify(display.getVariable("LOAD_SPLIT_DISPLAY.CrossDockSuccessful"), "1") == 0) {
                    // update lodnum in wrkque
                    try {
                        rs = null;
                        retStatus = 0;
                        // Otherwise only the load number on the row for the current request number
                        // is set.
                        rs = session.executeDSQL("[update wrkque set lodnum = '" + escapeLiteral(efLodnum.getText()) + "' where reqnum = " + wmdMtf.getWrkQue().getReqNum() + " ]");
                    }
                    catch (MocaException e) {
                        retStatus = e.getErrorCode();
                    }
                }
                // A failed update is fatal: the message is shown, stored for ERROR_LOGOUT, and
                // that form is run.
                if (retStatus != 0) {
                    display.beep();
                    frmMain.promptMessageAnyKey(ERR_UPD_WRKQUE);
                    display.setVariable("ERROR_LOGOUT.errstr", ERR_UPD_WRKQUE);
                    newFrm = display.createFormLogic("ERROR_LOGOUT");
                    newFrm.run();    
                }
            }

            // Marks work as in progress in the shared WMDMTF object for the forms that follow.
            wmdMtf.setWorkInProgress("1");

            // Previous form name, by priority: unpick, then undirected putaway, else
            // IDENTIFY_LOAD.
            if (display.getVariable("UNDIR_UNPICK.inprog").equals("1")) {
                display.setVariable("INIT_POLICIES.prvfrm","UNDIR_UNPICK" );
            }
            else if(display.getVariable("UNDIR_PUTAWAY.inprog").equals("1")) {
                display.setVariable("INIT_POLICIES.prvfrm","UNDIR_PUTAWAY" );
            }
            else {
                display.setVariable("INIT_POLICIES.prvfrm","IDENTIFY_LOAD" );
            }

            // Routing: dekit goes to DEPOSIT_A with the load number; undirected putaway goes to
            // DEPOSIT_A or back to UNDIR_PUTAWAY by its goToDeposit flag.
            if (wmdMtf.getDekit().getInProg().equals("1") ||
                display.getVariable("UNDIR_PUTAWAY.inprog").equals("1")) {
                if (wmdMtf.getDekit().getInProg().equals("1")) {
                    display.setVariable("DEPOSIT_A.lodnum",efLodnum.getText() );
                    newFrm = display.createFormLogic("DEPOSIT_A");
                    newFrm.run();
                }
                else if (display.getVariable("UNDIR_PUTAWAY.inprog").equals("1")) {
                    if (display.getVariable("UNDIR_PUTAWAY.goToDeposit").equals("1")) {
                        newFrm = display.createFormLogic("DEPOSIT_A");
                        newFrm.run();
                    }
                    else {
                        newFrm = display.createFormLogic("UNDIR_PUTAWAY");
                        newFrm.run();
                    }
                }
            }
            else if (CMtfUtil.verify(display.getVariable("UNDIR_UNPICK.inprog"), "1") == 0) {
                // Truck data is read only when RECEIVE_WITHOUT_ORDER is not on the form stack; the
                // into targets match the hidden lblflg and devcod fields used for routing and
                // label printing below.
                if (display.getFormOnStack("RECEIVE_WITHOUT_ORDER") == null) {
                    try {
                        rs = null;
                        retStatus = 0;
                        rs = session.executeDSQL("[select lblflg, devcod into :lblflg, :devcod from rcvtrk where trknum = '" + escapeLiteral(efTrknum.getText()) + "' and wh_id = '" + escapeLiteral(display.getVariable("global.wh_id")) + "']");
                    }
                    catch (MocaException e) {
                        retStatus = e.getErrorCode();
                    }
                    if (rs != null && retStatus == 0) {
                        retStatus = CMtfUtil.getResults(display);
                        rs = session.getGlobalMocaResults();
                    }

                    // Failing to read the truck record is fatal and leads to ERROR_LOGOUT.
                    if (retStatus != 0) {
                        display.beep();
                        frmMain.promptMessageAnyKey(ERR_GET_RCVTRK);
                        display.setVariable("ERROR_LOGOUT.errstr", ERR_GET_RCVTRK);
                        newFrm = display.createFormLogic("ERROR_LOGOUT");
                        newFrm.run();
                    }                 
                }

                // When the truck's label flag is not "1", the load is taken off the vehicle's load
                // list, and the next form depends on the unallocated load check.
                if (CMtfUtil.verify(efLblflg.getText(), "1") == 0) {
                    CVehLodLimit.removeVehicleLoad(display, efLodnum.getText());
    
                    // eDB_NO_ROWS_AFFECTED from checkUnallocatedLoads sends the user to DEPOSIT_A
                    // with the stored option cleared; any other result goes back to PUTAWAY_LOAD
                    // for the next load.
                    if (WMDErrors.eDB_NO_ROWS_AFFECTED == wmdMtf.checkUnallocatedLoads()) {
                        display.setVariable("PUTAWAY_LOAD.storedOption","" );
                        newFrm = display.createFormLogic("DEPOSIT_A");
                        newFrm.run();
                    }
                    else {
                        newFrm = display.createFormLogic("PUTAWAY_LOAD");
                        newFrm.run();
                    }
                }
            }
            else if (CMtfUtil.verify(display.getVariable("UNDIR_UNPICK.inprog"), "1") == 1) {
                // During unpick the load goes straight to DEPOSIT_A.
                display.setVariable("DEPOSIT_A.lodnum",efLodnum.getText() );
                newFrm = display.createFormLogic("DEPOSIT_A");
                newFrm.run();
            }

            try {
                rs = null;
                retStatus = 0;
                // Prints two pallet labels for the load on the device code held in the hidden
                // devcod field.
                rs = session.executeDSQL("produce pallet label where lodnum = '" + escapeLiteral(efLodnum.getText()) + "' and lblqty = 2 and devcod = '" + escapeLiteral(efDevcod.getText()) + "' and wh_id = '" + escapeLiteral(display.getVariable("global.wh_id")) + "'");
            }
            catch (MocaException e) {
                retStatus = e.getErrorCode();
            }

            // A label failure is fatal and leads to ERROR_LOGOUT.
            if (retStatus != 0) {
                display.beep();
                frmMain.promptMessageAnyKey(ERR_PRD_PALLBL);
                display.setVariable("ERROR_LOGOUT.errstr", ERR_PRD_PALLBL);
                newFrm = display.createFormLogic("ERROR_LOGOUT");
                newFrm.run();
            }

            // Passes the truck, load and device to LABEL_LOAD as the last step of the sequence.
            display.setVariable("LABEL_LOAD.trknum",efTrknum.getText() );
            display.setVariable("LABEL_LOAD.lodnum",efLodnum.getText() );
            display.setVariable("LABEL_LOAD.devcod",efDevcod.getText() );
            newFrm = display.createFormLogic("LABEL_LOAD");
            newFrm.run();

            return true;
        }

        /**
         * Returning false leaves form exit to the adapter's caller; nothing is cleaned up here.
         */
        public boolean onFormExit(IForm _frm) throws Exception {

            return false;
        }
    }
}
