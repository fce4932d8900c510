/*
 * Shows capacity, inventory quantities and part for a storage location on a handheld form, and
 * drives in-line replenishment for undirected list picking. Entry and exit handling branch on the
 * INIT_POLICIES.prvfrm variable and on the hidden stage field efInLinRplStg, which carries
 * DISPLAY, RPLPCK, FKEY_RPLPCK, RPLDEP or MULRPLPCK across trips to the PICKUP_A, DEPOSIT_A and
 * UNDIR_LIST_PICK forms. The perform key finds or generates replenishment work, releases and
 * acknowledges it, and runs the pickup form. On return the work is completed and deposited before
 * list pick resumes. The list pick work reference and the shared result holder rs persist between
 * these calls.
 */
package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.NotFoundException;
import com.belberen.mtf.CMtfUtil;
import com.belberen.mtf.MtfConstants;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;
import com.belberen.mtf.foundation.presentation.ACommand;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.ICommand;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.mtf.foundation.presentation.IStaticText;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.WMDConstants;
import com.belberen.wmd.WMDErrors;

import org.apache.log4j.Logger;

/**
 *Displays location details.
 */
public class LocationDisplay extends AFormLogic
{
    //private fields
    private IWidgetActionValidator actLocationDisplay;
    /**
     * Field-exit handler for the location field; it resolves the typed value to an actual location
     * and triggers the lookup.
     */
    private IWidgetActionValidator actStoLoc;
    private IFormSegment segDef;
    private IEntryField efAckFlg;
    private IEntryField efStoLoc;
    private IEntryField efLocCod;
    private IEntryField efLocSts;
    private IEntryField efCurQvl;
    private IEntryField efPndQvl;
    private IEntryField efMaxQvl;
    private IEntryField efUntQty;
    private IEntryField efPndQty;
    private IEntryField efComQty;
    /**
     * efPrtNum is the display value for part
     */
    private IEntryField efPrtNum;
    /**
     * Hidden flag set to "1" by depositPickedInventory just before DEPOSIT_A runs, and cleared on
     * every form entry, so it holds only for that one deposit.
     */
    private IEntryField efSetDown_flg;
    /**
    * Entry field that represents the prtnum indicator on the screen
    */
    public IEntryField efPrtnumInd;
    
    /**
     * Hidden; filled only when the location holds a single summarized inventory row, and passed
     * with the part number to ITEM_DETAIL.
     */
    public IEntryField efPrtClientId;
    
    /**
     * Hidden replenish work reference read by completeReplenishWorkAfterPickup and
     * unAcknowledgeReplenishWork; its field name matches the LOCATION_DISPLAY.wrkref variable that
     * performReplenishment sets before the pickup form runs.
     */
    public IEntryField efWrkRef;
    
    /**
     * Hidden stage marker that survives trips to other forms: DISPLAY for plain viewing, RPLPCK
     * for a replenish pick started in-line from list pick, FKEY_RPLPCK for one started by the
     * perform key, RPLDEP once the replenished inventory was deposited, and MULRPLPCK when the
     * list pick location still needs more replenishment.
     */
    public IEntryField efInLinRplStg;
    
    /**
     * Section captions, shown by initializeFields and hidden by clearScreen together with the
     * detail fields.
     */
    private IStaticText lblCapacity;
    private IStaticText lblInventory;
    public ICommand cmdFkeyBack;
    public ICommand cmdFkeyNext;
    public ICommand cmdFkeyPrev;
    public ICommand cmdFkeyItmDtl;
    public ICommand cmdFKeyPerfRpl;
    public ICommand cmdFKeyGenRpl;
    public ICommand cmdFkeyRefresh;
    /**
     * Read once when the form is built; several queries read global.wh_id again instead of using
     * this field.
     */
    private String whId;
    /**
     * Whether in-line replenishment is allowed for the current list pick work, taken from the
     * rplpckcod column; reset to false on each entry and by clearFields.
     */
    private Boolean inLineRplwrkCode;
    /**
     * Work reference of the list pick that sent the user here; empty means a stand-alone display,
     * non-empty switches getReplenishmentPick and generateReplenishment to their list pick
     * queries.
     */
    private String listPickWorkRef;
    /**
     * Target id of that list pick, handed back through UNDIR_LIST_PICK.to_id when control returns
     * to it.
     */
    private String listPickToID;
    /**
     * Shared result holder overwritten by most queries in this class; the next and previous
     * commands page through whatever rows it last held.
     */
    private MocaResults rs;
    /**
     * True when entry from PICKUP_A redisplayed a location still in the field; the next exit from
     * that field then backs out of the form instead of looking the location up again.
     */
    private Boolean autoPopLocInfo;
    
    private static final Logger log = Logger.getLogger(LocationDisplay.class);
    
    /**
     * Builds the form, its fields and its command keys once; what is shown and enabled is decided
     * later, on each entry, by LocationDisplayActions.
     */
    public LocationDisplay(IDisplay dsp) throws Exception
    {
        super(dsp);
        
        frmMain = display.createForm("LOCATION_DISPLAY");
        actLocationDisplay = new LocationDisplayActions();
        frmMain.addWidgetAction(actLocationDisplay);
        segDef = frmMain.createSegment("segDef", false);
        //setting the frame title
        frmMain.setTitle("ttlLocationDisplay");
        //setting the properties of Storage location
        efStoLoc = segDef.createEntryField("stoloc", "lblStoLoc");
        efStoLoc.setEnabled(true);
        efStoLoc.setVisible(true);
        efStoLoc.setEntryRequired(true);
        actStoLoc = new StoLocActions();
        efStoLoc.addWidgetAction(actStoLoc);
        //creating the hidden entry field
        efPrtnumInd = segDef.createEntryField("PrtnumInd");
        efPrtnumInd.setEnabled(false);
        efPrtnumInd.setVisible(false);
        
        efPrtClientId = segDef.createEntryField("prt_client_id", "Label2");
        efPrtClientId.setVisible(false);
        //creating the location detail fields
        efLocCod = segDef.createEntryField("loccod", "lblLocCod");
        efLocSts = segDef.createEntryField("locsts", "lblLocSts");
        efCurQvl = segDef.createEntryField("curqvl", "lblCurQvl");
        efPndQvl = segDef.createEntryField("pndqvl", "lblPndQvl");
        efMaxQvl = segDef.createEntryField("maxqvl", "lblMaxQvl");
        efUntQty = segDef.createEntryField("untqty", "lblUntQty");
        efPndQty = segDef.createEntryField("pndqty", "lblPndQty");
        efComQty = segDef.createEntryField("comqty", "lblComQty");
        efPrtNum = segDef.createEntryField("prtnum", "lblPrtNum");
        lblCapacity = segDef.createStaticText("lblCapacity");
        lblInventory = segDef.createStaticText("lblInventory");
        
        //acknowledgement flag field
        efAckFlg = segDef.createEntryField("ackflg");
        efAckFlg.setEnabled(true);
        efAckFlg.setVisible(true);
        efAckFlg.setEntryRequired(false);
        
        efSetDown_flg = segDef.createEntryField("setdown_flg");
        efSetDown_flg.setVisible(false);
        
        efWrkRef = segDef.createEntryField("wrkref");
        efWrkRef.setVisible(false);
        
        efInLinRplStg = segDef.createEntryField("inlin_rpl_stg");
        efInLinRplStg.setVisible(false);
        
        //getting the warehouse id and storing it in a field
        whId = display.getVariable("global.wh_id");
        
        //releasing the cancel button.
        frmMain.unbind(frmMain.getCancelCommand());
        
        //creating fkeys
        cmdFkeyBack = new FkeyBackCommand();
        cmdFkeyBack.setVisible(false);
        frmMain.bind(cmdFkeyBack);
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
        cmdFkeyItmDtl = new FkeyItmDtlCommand();
        cmdFkeyItmDtl.setVisible(false);
        frmMain.bind(cmdFkeyItmDtl);
        cmdFkeyItmDtl.bind(WMDConstants.VK_FKEY_ITMDTL);
        cmdFkeyRefresh = new FkeyRefreshCommand();
        cmdFkeyRefresh.setVisible(false);
        frmMain.bind(cmdFkeyRefresh);
        cmdFkeyRefresh.bind(WMDConstants.VK_FKEY_REFRESH_INFO);
        //creating fkey for previous
        cmdFkeyPrev = new FkeyPrevCommand();
        cmdFkeyPrev.setVisible(false);
        frmMain.bind(cmdFkeyPrev);
        cmdFkeyPrev.bind(WMDConstants.VK_FKEY_PREVIOUS);
        //creating fkeys for replenishment
        cmdFKeyPerfRpl = new FkeyPerfRplCommand();
        cmdFKeyPerfRpl.setVisible(false);
        cmdFKeyPerfRpl.setEnabled(false);
        frmMain.bind(cmdFKeyPerfRpl);
        cmdFKeyPerfRpl.bind(WMDConstants.VK_FKEY_PERFORM_REPLENISHMENT);
        cmdFKeyGenRpl = new FkeyGenRplCommand();
        cmdFKeyGenRpl.setVisible(false);
        cmdFKeyGenRpl.setEnabled(false);
        frmMain.bind(cmdFKeyGenRpl);
        cmdFKeyGenRpl.bind(WMDConstants.VK_FKEY_GENERATE_REPLENISHMENT);        
        
        // No list pick context at start, so replenishment queries use their stand-alone,
        // destination-location variants.
        listPickWorkRef = "";
        listPickToID = "";
        inLineRplwrkCode = false;
        
        //disabling all the fields and fkey
        clearScreen();
        
        log.trace("Succesfully instantiated [" + this.getClass().getName() + "] form class.");
    }
    
    /**
    * Entry point in to the class.
    */
    public void run() throws XInvalidState, XInvalidRequest,
    XInvalidArg, XFailedRequest, XFormAlreadyOnStack
    {
        // Hands control to the form's interaction loop, from which the entry, exit, field and
        // command handlers below are called.
        frmMain.interact();
    }
    
    /**
     * Actions for location display form entry and exit.
     */     
    private class LocationDisplayActions extends CWidgetActionAdapter
    {
        /*
         * Handles Form Entry Action
         */
        public boolean onFormEntry(IForm frm) throws Exception
        {
            AFormLogic newFrm = null;
            // This local shadows the shared rs field, so the device-load query below writes here
            // and leaves the field's rows alone; the value from getGlobalMocaResults is replaced
            // before it is used.
            MocaResults rs = session.getGlobalMocaResults();
            MocaResults pckrs = session.getGlobalMocaResults();
            // Stays 0 while queries succeed; a caught server error stores its code, so 0 means the
            // last checked query returned without error.
            int retStatus = 0;
            // The form that handed control here; every branch below is chosen by it together with
            // the stage field.
            String prvForm = display.getVariable("INIT_POLICIES.prvfrm");
            String wrksts = "";
            
            log.trace("Entering Location Display from " + prvForm + "...");
            
            // Per-entry resets: the in-line permission is re-read only on the list pick branch,
            // and the set-down flag matters for one deposit only.
            inLineRplwrkCode = false;
            efSetDown_flg.clear();
            
            efStoLoc.setEnabled(true);
            frmMain.setTitle(session.getMlsCatalogEntry("ttlLocationDisplay"));
            autoPopLocInfo = false;
            // Fresh start from a menu: clear everything, enable generation, allow performing
            // replenishment only from the undirected menu, and mark the stage DISPLAY.
            if (prvForm.equals("UNDIR_MENU") || 
                prvForm.equals("TOOLS_MENU"))
            {
                frmMain.clearForm();
                clearScreen();
                efPrtnumInd.setText("*");
                efPrtnumInd.setEnabled(false);
                efPrtnumInd.setVisible(false);
                cmdFKeyGenRpl.setEnabled(true);
                
                if (prvForm.equals("UNDIR_MENU"))
                    cmdFKeyPerfRpl.setEnabled(true);
                else
                    cmdFKeyPerfRpl.setEnabled(false);
                
                efInLinRplStg.setText("DISPLAY");
            }
            else if(prvForm.equals("PICKUP_A") && efInLinRplStg.getText().equals("DISPLAY"))
            {
                frmMain.setTitle(session.getMlsCatalogEntry("ttlLocationDisplay"));
                efStoLoc.setEnabled(true);
                efPrtnumInd.setText("*");
                efPrtnumInd.setEnabled(false);
                efPrtnumInd.setVisible(false);
                cmdFKeyPerfRpl.setEnabled(false);
                cmdFKeyGenRpl.setEnabled(false);
                if (!efStoLoc.getText().equals(""))
                {
                    performLookup();
                    autoPopLocInfo = true;
                }
                else
                {
                    frmMain.clearForm();
                    clearScreen();
                } 
                 
            }
            else if(prvForm.equals("PICKUP_A") && 
                   (efInLinRplStg.getText().equals("RPLPCK") ||
                    efInLinRplStg.getText().equals("FKEY_RPLPCK")))
            {
                //replenish work was performed.
                //check if replenishment picked inventory was put away.
                try
                {
                    rs = null;
                    // Looks for any load sitting on the user's device, whose location is the
                    // device code; success means picked inventory still has to be put away, while
                    // an error such as no rows leaves its code in retStatus.
                    rs = session.executeDSQL("[select 1   " +
                                             " from invlod " +
                                             " where stoloc = '" + 
                                             display.getVariable("global.devcod") + "'" + 
                                             "   and wh_id = '" + whId + "']");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                
                // Inventory is on the device: complete the replenish work without moving stock,
                // then run the deposit form before continuing below.
                if (retStatus == 0)
                {
                    //replenishment picked inventory was not put away.
                    //complete replenish work.
                    completeReplenishWorkAfterPickup();
                    //Go To Deposit_A
                    display.setVariable("INIT_POLICIES.prvfrm", "LOCATION_DISPLAY");
                    efStoLoc.setEnabled(false);
                    newFrm = display.createFormLogic("DEPOSIT_A", MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();
                    
                    log.trace("Replenish Deposit finished for pick: " + 
                              efWrkRef.getText() + " in in-line replenish for list pick: " +
                                 listPickWorkRef);
                    
                    //In Line Replenishment Complete.
                    if (efInLinRplStg.getText().equals("RPLPCK") &&
                        !validatePerformedRplwrk(listPickWorkRef))
                    {
                        //Switch back to List Pick
                        display.setVariable("UNDIR_LIST_PICK.pckmod", "1");
                        display.setVariable("UNDIR_LIST_PICK.wrkref", listPickWorkRef);
                        display.setVariable("UNDIR_LIST_PICK.to_id", listPickToID);
                        display.setVariable("INIT_POLICIES.prvfrm", "UNDIR_LIST_PICK");
                        efInLinRplStg.setText("MULRPLPCK");
                        CMtfUtil.reenter(frmMain.getIdentifier());
                    }
                    
                    // A finished in-line deposit moves the stage on to RPLDEP; FKEY_RPLPCK is left
                    // as it is.
                    if (efInLinRplStg.getText().equals("RPLPCK"))
                            efInLinRplStg.setText("RPLDEP");
                }
                
                // The stage can still be RPLPCK here only when nothing was found on the device, so
                // the replenish work is handed back: nacked and returned to PEND with no assigned
                // user.
                if (efInLinRplStg.getText().equals("RPLPCK"))
                {
                    //Undo work acknowledgment before listing next pick work
                    unAcknowledgeReplenishWork();
                }
                
                //after a deposit or an in-line replenish pick, go back to list pick.
                if (efInLinRplStg.getText().equals("RPLDEP") ||
                    efInLinRplStg.getText().equals("RPLPCK"))
                {
                    try
                    {
                        // Reset so a code left from the device-load query cannot be read as this
                        // query's result.
                        retStatus = 0;
                        session.executeDSQL("get pick list rule from pick list " +
                                            "where list_id = '" + display.getVariable("UNDIR_LIST_PICK.list_id") + "'" +
                                            "   and wh_id  = '" + display.getVariable("global.wh_id") + "'" +
                                            "   and rsm_lst_pck_prev_opr = 1");
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                    
                    //no matching pick list rule
                    if (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED)
                    {
                        try
                        {
                            session.executeDSQL("process work nack   " +
                                                "where devcod = '" + display.getVariable("global.devcod") + "' " + 
                                                "    and wh_id  = '" + whId + "'");
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                        
                        if (efInLinRplStg.getText().equals("RPLDEP"))
                        {
                            // The quotes are part of the value because it is concatenated straight
                            // into the command text.
                            wrksts = "'PEND'";
                        }
                        else 
                        {
                            wrksts = "'WRPL'";
                        }
                        
                        try
                        {
                            // Selects each queued work of the list and pipes its reqnum into
                            // change work; a NotFoundException means the list has no queued work
                            // and is ignored, while other server errors propagate.
                            rs = session.executeCommand(String.format(
                                "[ select reqnum  " +
                                "    from wrkque " +
                                "   where list_id = '%s'] | " +
                                "change work " +
                                "  where reqnum = @reqnum " +
                                "    and wrksts = " + wrksts + " " +
                                "   and wh_id = '%s'",
                                  display.getVariable("UNDIR_LIST_PICK.list_id"),
                                  display.getVariable("global.wh_id")));
                        }
                        catch (NotFoundException e)
                        {
                            //do nothing
                        }
                        catch (MocaException e)
                        {
                            throw e;
                        }
                        
                        clearUndirListPickForm();
                        
                        if (display.getVariable("global.directed_mode").equals("Y") )
                        {
                            newFrm = display.createFormLogic("LOOK_WORK");
                            newFrm.run();
                        }
                    }
                    else
                    {
                        //acknowledge the list's pick work before going back to list pick.
                        acknowledgePickWorkBeforeBackToPick();
                        
                        // getSetDownInventory may run LOAD_PICKUP first; the variables set next
                        // point list pick back at the saved work reference and target id.
                        getSetDownInventory();
                        
                        display.setVariable("UNDIR_LIST_PICK.pckmod", "1");
                        display.setVariable("UNDIR_LIST_PICK.wrkref", 
                            listPickWorkRef);
                        display.setVariable("UNDIR_LIST_PICK.to_id", 
                            listPickToID);
                        display.setVariable("INIT_POLICIES.prvfrm", 
                            "UNDIR_LIST_PICK");
                    }
                    
                    //Go to List Next Pick
                    newFrm = display.createFormLogic("UNDIR_LIST_PICK", MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();
                }
                
                if (efInLinRplStg.getText().equals("FKEY_RPLPCK"))
                {
                    //This work was performed from the location display key binding
                    //Go back to Location Display in previous form
                    display.setVariable("INIT_POLICIES.prvfrm", display.getPreviousFormOnStack().getIdentifier());
                    efInLinRplStg.setText("DISPLAY");
                    performLookup();
                }
            }
            else if(prvForm.equals("UNDIR_LIST_PICK"))
            {
                //this is done from undirected list pick,Undir list pick is calling 
                //location display as a replenishment task.
                listPickWorkRef = display.getVariable("UNDIR_LIST_PICK.wrkref");
                listPickToID = display.getVariable("UNDIR_LIST_PICK.to_id");
                frmMain.setTitle(session.getMlsCatalogEntry("ttlInLineReplenInfo"));
                efStoLoc.setEnabled(false);
                cmdFKeyPerfRpl.setEnabled(true);              
                
                // MULRPLPCK means these checks already ran for this list pick and the location
                // still needs stock, so they are skipped.
                if (!efInLinRplStg.getText().equals("MULRPLPCK"))
                {
                    try
                    {
                        rs = null;
                        // rplpckcod tells whether in-line replenishment is enabled for this pick;
                        // if the lookup fails an error is shown and the flag keeps the false set
                        // on entry, so the check below ends entry.
                        rs = session.executeDSQL("get in line replenishment code where wrkref = '" +                                         
                                                listPickWorkRef + "'" +
                                                "   and wh_id = '" + whId + "'");
                        rs.next();
                        inLineRplwrkCode = rs.getBoolean("rplpckcod");
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                        frmMain.displayErrorMessage(e);
                    }
                
                    // In-line replenishment disabled: drop the list pick context and return false
                    // without showing any location data.
                    if (inLineRplwrkCode == false)
                    {
                        log.trace("Inline Replenishment Disabled.");
                        frmMain.clearForm();
                        clearFields();
                        return false;
                    }
                    //validate location for pick
                    if (validateLocationForPick(listPickWorkRef))
                    {
                        log.trace("Prevalidation Passed for Pick Work " + listPickWorkRef);
                        frmMain.clearForm();
                        clearFields();
                        return false;
                    }
                }
                
                // retStatus here is 0 unless the rplpckcod lookup failed; it does not carry the
                // validation result.
                log.trace("Prevalidation failed for Pick Work " + listPickWorkRef + ". Reason: " + retStatus);
                
                try
                {
                    rs = null;
                    retStatus = 0;
                    // Loads the pick's source location into the field and displays it; if the
                    // lookup left the part blank, the pick's own part number is shown instead.
                    rs = session.executeDSQL("[select srcloc, prtnum " +
                                             "   from pckwrk_hdr " +
                                             "  where wrkref = '" + listPickWorkRef + "'" +
                                             "    and wh_id = '" + whId + "']");
                    rs.next();
                    
                    efStoLoc.setText(rs.getString("srcloc"));
                    performLookup();
                    
                    if (efPrtNum.getLength() == 0)
                        efPrtNum.setText(rs.getString("prtnum"));
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                    frmMain.displayErrorMessage(e);
                }
                
                //loc info is displayed.
            
                pckrs = getReplenishmentPick(efStoLoc.getText());
                //check if replenishment worked
                if (pckrs == null)//no pick work yet
                {
                    pckrs = generateReplenishment(efStoLoc.getText());
                }
            
                if (pckrs == null)
                    frmMain.promptMessageAnyKey("stsNoAvailRplPckWrk");
                
                // The stage becomes RPLPCK even when no replenishment work exists, so the perform
                // key and exit handling treat the visit as in-line.
                efInLinRplStg.setText("RPLPCK");            
            }
            else
            {
                // Any other caller: drop the list pick context and refresh the display for a
                // location still in the field.
                clearFields();
                if (!efStoLoc.getText().equals(""))
                {
                    performLookup();
                    efPrtnumInd.setText("*");
                }
            }
            
            return true;
        }
        
        /*
         * Handles Form Exit Action
         */
        public boolean onFormExit(IForm frm) throws Exception
        {
            // Exit handling mirrors entry: the saved prvfrm and the stage decide whether to
            // restart this form, go back, keep in-line state, or just clear.
            String prvForm = display.getVariable("INIT_POLICIES.prvfrm");
            
            log.trace(" Exiting Location Display in stage: " + efInLinRplStg.getText());
            
            // Stand-alone display from a menu: clear everything, then call CMtfUtil.reenter with
            // this form's identifier.
            if ((prvForm.equals("UNDIR_MENU") || prvForm.equals("TOOLS_MENU")) &&
                efInLinRplStg.getText().equals("DISPLAY"))
            {
                frmMain.resetMessageLine();
                clearScreen();
                clearFields();
                frmMain.clearForm();
                CMtfUtil.reenter(frmMain.getIdentifier());
            }
            else if(prvForm.equals("PICKUP_A") && efInLinRplStg.getText().equals("DISPLAY"))
            {
                frmMain.clearForm();
                clearScreen();
                frmMain.formBack();
            }
            else if(prvForm.equals("UNDIR_LIST_PICK") && efInLinRplStg.getText().equals("RPLPCK"))
            {
                // In-line replenishment under way: nothing is cleared before reentering, so the
                // location, stage and list pick context stay set.
                CMtfUtil.reenter(frmMain.getIdentifier());
            }
            else 
            {
                clearScreen();
                clearFields();
                frmMain.clearForm();
            }
            
            return true;
        }
    }
    
    /**
     * Action to handle Storage Location
     */
    private class StoLocActions extends CWidgetActionAdapter
    {
        /*
         * Handles Field Exit from Storage Location Field
         */
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            // Empty input skips translation; otherwise the typed or scanned value is mapped to the
            // actual location by the translation command.
            if (efStoLoc.getText().length() > 0)
            {
                try
                {
                    rs = null;
                    rs = session.executeDSQL("get translated storage location " +
                            "  where inpval = '" + escapeQuotes(efStoLoc.getText()) + "'" +
                            "   and wh_id  = '" + display.getVariable("global.wh_id") + "' ");
                    
                    rs.next();
                    efStoLoc.setText(rs.getString("actloc"));
                } 
                catch (MocaException e)
                {
                    // Unknown location: show the error, empty the field and return false, so no
                    // lookup runs.
                    frmMain.promptMessageAnyKey("errInvalidLocnum");
                    frmMain.resetMessageLine();
                    efStoLoc.clear();
                    return false;
                }
            }
            
            // After an automatic redisplay from PICKUP_A, leaving the field goes back to the prior
            // form; the lookup below is then skipped because autoPopLocInfo is still true.
            if (!display.getVariable("INIT_POLICIES.prvfrm").equals("UNDIR_MENU") &&
                autoPopLocInfo )
            {
                frmMain.clearForm();
                clearScreen();
                frmMain.formBack();
            }
            
            if (!efStoLoc.getText().equals("") && !autoPopLocInfo)
            {
                performLookup();
            }
            return true;
        }
    }
    
    /**
     * A callable function to get location info.
     */
    private boolean performLookup()
    {
        // The global results object is only a placeholder; each query below replaces it.
        MocaResults rsLookup = session.getGlobalMocaResults();
        
        // Shows the detail fields read-only before they are filled, so failed queries leave them
        // visible but empty.
        initializeFields();
        
        // Each of the three queries fails on its own and silently, and a failed query empties its
        // fields.
        try
        {
            rsLookup = null;
            // First query: location code, status and the current, pending and maximum capacity
            // values, taken from the first row.
            rsLookup = session.executeDSQL("list locations " +
                                           "  where stoloc='" + escapeQuotes(efStoLoc.getText()) + "' " +
                                           "    and wh_id='" + display.getVariable("global.wh_id") + "' "
                                          );
            rsLookup.next();
            efLocCod.setText(rsLookup.getString("loccod"));
            efLocSts.setText(rsLookup.getString("locsts"));
            efCurQvl.setText(rsLookup.getString("curqvl"));
            efPndQvl.setText(rsLookup.getString("pndqvl"));
            efMaxQvl.setText(rsLookup.getString("maxqvl"));
            //get locations code description
            setCodeDescription(efLocCod, "loccod");
            setCodeDescription(efLocSts, "locsts");
        } 
        catch (MocaException e)
        {
            efLocCod.clear();
            efLocSts.clear();
            efCurQvl.clear();
            efPndQvl.clear();
            efMaxQvl.clear();
        }
        
        try
        {
            rsLookup = null;
            // Second query: unit, pending and committed quantities at the location.
            rsLookup = session.executeDSQL("list inventory quantities for location " +
                                                   "  where stoloc='" + escapeQuotes(efStoLoc.getText()) + "' " +
                                                       "    and wh_id='" + display.getVariable("global.wh_id") + "' "
                                          );
            rsLookup.next();
            efUntQty.setText(rsLookup.getString("untqty"));
            efPndQty.setText(rsLookup.getString("pndqty"));
            efComQty.setText(rsLookup.getString("comqty"));
                
            segDef.refresh();
        } 
        catch (MocaException e)
        {
            efUntQty.clear();
            efPndQty.clear();
            efComQty.clear();
        }
        
        try 
        {
            rsLookup = null;
            // Third query: summarized inventory; one row sets part and client, no rows clears the
            // part, and several rows show the localized text of lblMany in the part field.
            rsLookup = session.executeDSQL("list inventory summarized by location for display" +
                                            "  where stoloc='" + escapeQuotes(efStoLoc.getText()) + "' " +
                                            "    and wh_id='" + display.getVariable("global.wh_id") + "' "
                                          );
            rsLookup.next();
            
            if (rsLookup.getRowCount() == 1)
            {
                efPrtNum.setText(rsLookup.getString("prtnum"));
                // Called right after the part text changes, so the overflow indicator matches the
                // new value.
                setPrtnumIndicator();
                efPrtClientId.setText(rsLookup.getString("prt_client_id"));
            }
            else if(rsLookup.getRowCount() == 0)
            {
                efPrtNum.clear();
            }
            else
            {
                try
                {
                    //Get { Many }
                    rsLookup = null;
                    // Fetches the RF text of lblMany for the user's locale; if that fails, the
                    // part field keeps its earlier text.
                    rsLookup = session.executeDSQL("get mls text " +
                                   "    where mls_id    = 'lblMany' " +
                                   "      and locale_id = '" + display.getVariable("global.locale_id") + "'" +
                                   "      and vartn     = 'RF' " +
                                   "      and prod_id   = 'WM' ");
                    rsLookup.next();

                    efPrtNum.setText(rsLookup.getString("mls_text"));
                }
                catch (MocaException e)
                {
                }
            }
            
        }
        catch (MocaException e)
        {
            efPrtNum.clear();
        }
        
        segDef.refresh();
        
        // Returns true in every case; callers in this class ignore the result.
        return true;
    }
    
    /*
     * Doubles single quotes so a value can be placed inside a quoted literal
     */
    private static String escapeQuotes(String value)
    {
        // Example: A'1 becomes A''1; null passes through unchanged.
        return value == null ? null : value.replace("'", "''");
    }
    
    /*
     * Sets the PrtnumIndicator for the screen
     */
    private void setPrtnumIndicator()
    {
       // Example: a 12-character part number in a field 10 wide turns the indicator on; 10
       // characters or fewer turn it off.
       if (efPrtNum.getLength() > efPrtNum.getWidth())
       {
           //indicator on
           efPrtnumInd.setVisible(true);
       }
       else
       {
           //indicator off
           efPrtnumInd.setVisible(false);
       }
    }
    
    /*
     * makes entry fields read only
     */
    private void setFieldReadOnly(IEntryField field)
    {
        // Shown but not editable; used for looked-up values.
        field.setEnabled(false);
        field.setVisible(true);
        field.setEntryRequired(false);
    }
    
    /*
     * makes entry fields hidden
     */
    private void setFieldHidden(IEntryField field)
    {
        // Hidden and not editable; the field's text is left as it was.
        field.setEnabled(false);
        field.setVisible(false);
        field.setEntryRequired(false);
    }
    
    /*
     * hides all the fields in the screen
     */
    private void clearScreen()
    {
        // Hides the labels and the nine detail fields without clearing their text, so
        // initializeFields shows old values until the lookup overwrites or clears them.
        lblCapacity.setVisible(false);
        lblInventory.setVisible(false);
        setFieldHidden(efLocCod);
        setFieldHidden(efLocSts);
        setFieldHidden(efCurQvl);
        setFieldHidden(efPndQvl);
        setFieldHidden(efMaxQvl);
        setFieldHidden(efUntQty);
        setFieldHidden(efPndQty);
        setFieldHidden(efComQty);
        setFieldHidden(efPrtNum);
    }
    
    private void clearFields()
    {
        // Resets only the list pick context and the work reference; other widget text, including
        // the stage field, is untouched.
        listPickWorkRef = "";
        listPickToID = "";
        inLineRplwrkCode = false;
        efWrkRef.setText("");
    }
    
    /*
     * gets the code decription
     */
    private void setCodeDescription(IEntryField field, String colnam)
    {
        // Uses the field's current text as the code value and colnam as the column, and overwrites
        // the field with the short description; on any error the field keeps the code.
        MocaResults rsCodeDesc = session.getGlobalMocaResults();
        try
        {
            rsCodeDesc = null;
            rsCodeDesc = session.executeDSQL("list code descriptions " +
                                                 "   where codval ='" + field.getText() + "' " +
                                                 "     and colnam ='" + colnam + "' "
                                                );
            rsCodeDesc.next();
            field.setText(rsCodeDesc.getString("short_dsc"));
        } 
        catch (MocaException e)
        {
        }
    }
    
    /*
     * Enables all the fields in the screen
     */
    private void initializeFields()
    {
        // Shows the labels, makes the nine detail fields visible and read-only, then refreshes the
        // segment.
        lblCapacity.setVisible(true);
        lblCapacity.setEnabled(true);
        lblInventory.setVisible(true);
        lblInventory.setEnabled(true);
        setFieldReadOnly(efLocCod);
        setFieldReadOnly(efLocSts);
        setFieldReadOnly(efCurQvl);
        setFieldReadOnly(efPndQvl);
        setFieldReadOnly(efMaxQvl);
        setFieldReadOnly(efUntQty);
        setFieldReadOnly(efPndQty);
        setFieldReadOnly(efComQty);
        setFieldReadOnly(efPrtNum);
        segDef.refresh();
    }
    
    /*
     * Handles Back Action
     */
    private class FkeyBackCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;
        public FkeyBackCommand()
        {
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }
        public void execute(IContainer container)
        throws XFormAlreadyOnStack
        {
			//Location Display can be accessible from UNDIR_LIST_PICK form.
			if (display.getVariable("INIT_POLICIES.prvfrm").equals("UNDIR_LIST_PICK"))
			{
				// Coming from list pick: reset the display and the list pick context, then hand
				// control back with formReturn.
				frmMain.clearForm();
                clearScreen();
                clearFields();
                efPrtnumInd.setText("*");
                efWrkRef.setText("");
                frmMain.formReturn();
			}
			else
			{
				// Otherwise records this form as the previous one for INV_SUMMARY_DSP and goes
				// back.
				display.setVariable("INV_SUMMARY_DSP.prevform",
					"LOCATION_DISPLAY");
				frmMain.formBack();
			}
        }
    }
    
    /*
     * Handles  Detail Action
     */
    private class FkeyItmDtlCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;
        public FkeyItmDtlCommand()
        {
            super("cmdFkeyItmDtl", "FkeyItmDtl", "lblFkeyItmDtl", '2');
        }
        public void execute(IContainer _container)
        throws NullPointerException,
        ClassNotFoundException, XFormAlreadyOnStack,
        XInvalidState, XInvalidRequest, XInvalidArg,
        XFailedRequest, MocaException
        {
            AFormLogic newForm;
            // The part and client currently shown are passed through ITEM_DETAIL variables before
            // that form runs.
            newForm = display.createFormLogic("ITEM_DETAIL");
            display.setVariable("ITEM_DETAIL.prt_num",efPrtNum.getText());
            display.setVariable("ITEM_DETAIL.prt_client_id",efPrtClientId.getText());
            newForm.run();
        }
    }
    
    /*
     * Handles Next Action
     */
    private class FkeyNextCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;
        public FkeyNextCommand()
        {
            super("cmdFkeyNext", "FkeyNext", "lblFkeyNext", '2');
        }
        public void execute(IContainer container)
        throws NullPointerException,
        ClassNotFoundException,
        XFormAlreadyOnStack, XInvalidState, XInvalidRequest,
        XInvalidArg, XFailedRequest, MocaException
        {
            AFormLogic newFrm = null;
            
            // Does nothing when rs is null; at the last record (recnum equal to totrec) the cursor
            // is reset to the start before LOCATION_DISPLAY runs again.
            if (rs != null)
            {
                if (rs.getInt("recnum") == rs.getInt("totrec"))
                    rs.reset();
                newFrm = display.createFormLogic("LOCATION_DISPLAY");
                newFrm.run();
            }
        }
    }
    /*
     * Handles Refresh Action
     */
    private class FkeyRefreshCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;
        public FkeyRefreshCommand()
        {
            super("cmdFkeyRefresh", "FkeyRefresh", "lblFkeyRefreshInfo", '4');
        }
        public void execute(IContainer _container)
        throws NullPointerException,
        ClassNotFoundException,
        XFormAlreadyOnStack, XInvalidState, XInvalidRequest,
        XInvalidArg, XFailedRequest, MocaException
        {
            AFormLogic newFrm = null;
            // Refresh reruns LOCATION_DISPLAY form logic rather than calling performLookup
            // directly.
            newFrm = display.createFormLogic("LOCATION_DISPLAY");
            newFrm.run();
        }
    }
    
     /*
      * Handles Previous Action
      */
    private class FkeyPrevCommand extends ACommand
    {
        AFormLogic newFrm = null;
        private static final long serialVersionUID = 0L;
        public FkeyPrevCommand()
        {
            super("cmdFkeyPrevCommand", "FkeyPrevCommand", "lblFkeyPrevious", '3');
        }
        
        public void execute(IContainer _container)
        throws NullPointerException,
        ClassNotFoundException,
        XFormAlreadyOnStack, XInvalidState, XInvalidRequest,
        XInvalidArg, XFailedRequest, MocaException
        {
            // Moves the shared rs cursor using recnum and totrec. With totrec 5: at record 1 it
            // advances until record 4; at record 2 it resets to the start; at record 4 it resets
            // and stops on record 2. At record 1 with totrec 2 or less nothing moves.
            // LOCATION_DISPLAY then runs again.
            int curRow = 0,
                    totRow = 0,
                    prevRow = 0;
            
            if (rs != null)
            {
                curRow = rs.getInt("recnum");
                totRow = rs.getInt("totrec");
                
                if (curRow == 1)
                {
                    if (totRow > 2)
                    {
                        while (rs.next())
                        {
                            curRow = rs.getInt("recnum");
                            if (curRow == (totRow - 1))
                            {
                                break;
                            }
                        }
                    }
                }
                else if (curRow == 2)
                {
                    rs.reset();
                }
                else
                {
                    rs.reset();
                    while (rs.next())
                    {
                        prevRow = rs.getInt("recnum");
                        if (prevRow == (curRow - 2))
                        {
                            break;
                        }
                    }
                }
            }
            newFrm = display.createFormLogic("LOCATION_DISPLAY");
            newFrm.run();
        }
    }
    
    /*
     *  Handles PerformReplensihment Action
     */
    private class FkeyPerfRplCommand extends ACommand
    {
        private static final long serialVersionUID = 1L;
        public FkeyPerfRplCommand()
        {
            super("cmdPerfRpl", "FkeyPerfRpl", "lblFkeyPerformReplenishment", '6');
        }
        public void execute(IContainer _container)
        throws XInvalidState, XInvalidRequest,
        XInvalidArg, XFailedRequest,
        NullPointerException, ClassNotFoundException,
        XFormAlreadyOnStack, MocaException
        {
            MocaResults pckrs = session.getGlobalMocaResults();
            String stoloc = efStoLoc.getText();
            int failedCount = 0;
            
            
            // Nothing to replenish without a location.
            if (efStoLoc.getText().equals(""))
                return;

            
            // Generation is tried only in stage RPLPCK; from the stand-alone display only existing
            // replenishment work is used.
            pckrs = getReplenishmentPick(stoloc);
            if (pckrs == null) 
            {
                if(efInLinRplStg.getText().equals("RPLPCK"))
                    pckrs = generateReplenishment(efStoLoc.getText());
            }
            
            //if replenishment failed
            if (pckrs == null)
            {
                frmMain.promptMessageAnyKey("stsNoAvailRplPckWrk");
                return;
            }
            
     //From this point on, we assume pckrs was replenish pick found or generated.
            
            //check to see if replenishment pick work is already in process
            while (pckrs.next())
            {
                checkReplenishmentInProcess(pckrs.getString("wrkref"));
            }
            pckrs.reset();
        
            //validate and release WRPL work, stopping at the first work that succeeds.
            while (pckrs.next() &&
                   !(validateReplenishmentWork(pckrs.getString("wrkref")) &&
                     releaseReplenishment(pckrs.getString("wrkref"))))
            {
                failedCount++;
            }
            
            // Every row failed, or there were no rows (0 equals 0), so nothing was released.
            if (failedCount == pckrs.getRowCount())
            {
                //no avaliable release work
                frmMain.promptMessageAnyKey("stsNoAvailRplPckWrk");
                return;
            }
            
            try
            {
                // The cursor still sits on the released row, so that work is assigned to this user
                // and set to PEND; a NotFoundException for no queued work is ignored.
                rs = session.executeCommand(String.format(
                    "[ select reqnum " +
                    "    from wrkque " +
                    "   where wrkref = '%s'] | " +
                    "change work  " +
                    "  where reqnum = @reqnum   " +
                    "    and asg_usr_id = '%s' " + 
                    "    and wrksts = 'PEND' " +
                    "    and wh_id = '%s'",    
                    pckrs.getString("wrkref"),
                    display.getVariable("global.usr_id"),
                    display.getVariable("global.wh_id")));
            }
            catch (NotFoundException e)
            {
                //do nothing
            }
            catch (MocaException e)
            {
                throw e;
            }
            
            // In-line: any inventory already on the device is deposited first, through DEPOSIT_A
            // with the set-down flag.
            if (efInLinRplStg.getText().equals("RPLPCK"))
            {
                log.trace(" Start In-line Replenish work for: " + listPickWorkRef);
                depositPickedInventory();
            }
            else
            {
                //if this work was performed through the fkey function, stage becomes...
                efInLinRplStg.setText("FKEY_RPLPCK");
                log.trace(" Performing Replenish work by function key for: " + efStoLoc.getText());
            }
            
            // performReplenishment works on the row under the cursor, which is the released work.
            performReplenishment(pckrs);
            //Going to Pickup form        
        }
    }
    
    /*
    * Handles GenerateReplensihment Action
    */
    private class FkeyGenRplCommand extends ACommand
    {
        private static final long serialVersionUID = 2L;
        public FkeyGenRplCommand()
        {
            super("cmdGenRpl", "FkeyGenRpl", "lblFkeyGenerateReplenishment", '8');
        }
        public void execute(IContainer _container)
        {
            // This local shadows the shared rs field, so generating here does not move the paging
            // cursor.
            MocaResults rs = session.getGlobalMocaResults();
            String stoloc = efStoLoc.getText();
            // Message parameter naming the location, used when work already exists.
            String errParm = "STOLOC=" + stoloc ; 
            
            if (efStoLoc.getText().equals(""))
                return;
            
            // Existing replenishment work is not duplicated: it is only reported, and the form
            // cleared.
            rs = getReplenishmentPick(stoloc);
            
            //if no replenishment work, generate it.
            if (rs == null)
            {
                rs = generateReplenishment(stoloc);
                
                //check if replenishment worked and perform lookup to display replenish qtys in screen.
                if (rs == null)//no pick work yet
                {
	                frmMain.promptMessageAnyKey("stsReplenishmentFailed");
				}
                else
				{
                    // Redisplays the location so the new pending quantities appear.
                    performLookup();
                }
            }
            else
            {
                frmMain.promptMessageWParms("stsRplPckWrkAlreadyGenerated", errParm);
                frmMain.clearForm();
                frmMain.refresh();
            }
        }
    }
    
    /**
     * Runs DEPOSIT_A only when a load sits on the device.
     */
    private void depositPickedInventory() throws NullPointerException,
            ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
            XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
    {
        int retStatus = 0;
        AFormLogic newFrm = null;
        
        //check that inventory exists to be deposited in the device
        try
        {
            rs = null;
            retStatus = 0;
            rs = session.executeDSQL("[select 1  " +
                                     "  from invlod " +
                                     " where stoloc = '" + 
                                     display.getVariable("global.devcod") + "'" + 
                                     "   and wh_id = '" + display.getVariable("global.wh_id") + "']");
        }
        catch (MocaException e)
        {
            retStatus = e.getErrorCode();
        }
        
        // rs is non-null with retStatus 0 only when the select returned without error.
        if (rs != null && retStatus == 0)
        {
            //inventory to deposit found
            //set setdown flag so that the set down node is called
            efSetDown_flg.setText("1");
            newFrm = display.createFormLogic("DEPOSIT_A", MtfConstants.EFlow.SHOW_FORM);
            newFrm.run();
        }
    }
    
    private void clearUndirListPickForm()
    {
        // Blanks the list pick variables so list pick starts fresh, and points prvfrm at the form
        // below this one on the stack.
        display.setVariable("UNDIR_LIST_PICK.list_id", "");
        display.setVariable("UNDIR_LIST_PICK.list_id_list", "");
        display.setVariable("UNDIR_LIST_PICK.wrklst_id", "");
        display.setVariable("UNDIR_LIST_PICK.wrkref", "");
        display.setVariable("INIT_POLICIES.prvfrm", display.getPreviousFormOnStack().getIdentifier());
    }
    
    private boolean validateLocationForPick(String wrkref)
    {
        // Null until a configuration row is read; null counts as validation enabled.
        String infoLevel = null;
        
        try
        {
            rs = null;
            // Reads the pick prevalidation setting for this work; an error beeps and shows the
            // message, but validation still runs below.
            rs = session.executeDSQL(" get pick pre validation configuration " +
                                     "    where wrkref = '" + wrkref + "' " +
                                     "     and wh_id  = '" + display.getVariable("global.wh_id") + "'"
                                    );
            if (rs.getRowCount() > 0)
            {  
                rs.next();
                infoLevel = rs.getString("info_cd");
            }
        }
        catch (MocaException e)
        {
            display.beep();
            frmMain.displayErrorMessage(e);
        }
        
        
        // Only DISABLE skips validation; then, or when validation passes, the method returns true,
        // and any error from the validate command returns false.
        if ((infoLevel == null) || !(infoLevel.equals("DISABLE")))
        {
            try
            {
                session.executeCommand(
                    " validate rf location for pick work " +
                    "    where wrkref = '" + wrkref + "'");
            }
            catch (MocaException e) 
            {
                //No individual error for this
                return false;
            }
        }
        
        return true;
    }
    
    private void getSetDownInventory() throws Exception
    {
        AFormLogic newFrm = null;
        int retStatus = 0;
        
        try
        {
            // Continues only if the list has loads for uncompleted work; any error, including none
            // found, returns without action.
            rs = session.executeDSQL("list loads for uncompleted list " + 
                                     "     where list_id = nvl('" +
                                     display.getVariable("UNDIR_LIST_PICK.list_id") + "', '') " +
                                     "      and wh_id = '" + display.getVariable("global.wh_id") + "'");        
        }
        catch (MocaException e)
        {
            retStatus = e.getErrorCode();
        }
        
        if (retStatus != 0)
        {
            return;
        }
        
        
        try
        {
            rs = null;
            retStatus = 0;
            // Checks for a pick list rule that forces pickup of the previous load.
            rs = session.executeDSQL("get pick list rule from pick list " + 
                                     "where list_id = '" + display.getVariable("UNDIR_LIST_PICK.list_id") + "'" + 
                                     "   and wh_id  = '" + display.getVariable("global.wh_id") + "'" +
                                     "   and frc_pickup_prev = 1");
        }
        catch (MocaException e)
        {
            retStatus = e.getErrorCode();
        }

        // No such rule: offer LOAD_PICKUP only if the device holds no load and the user answers
        // yes.
        if (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED)
        {
            try
            {
                rs = null;
                retStatus = 0;
                rs = session.executeDSQL("[select 'x' " +
                                         "  from invlod " +
                                         " where stoloc = '" + display.getVariable("global.devcod") + "' " +
                                         "   and wh_id = '" + display.getVariable("global.wh_id") + "']");
            }
            catch (MocaException e)
            {
                retStatus = e.getErrorCode();
            }
            
            //no load on the device, offer to pick up the previous load
            if (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED &&
                frmMain.promptMessageYN("dlgOkToPickPreviousLoad") == 1)
            {
                newFrm = display.createFormLogic("LOAD_PICKUP");
                newFrm.run();   
            }
        }
        else if (retStatus == 0)
        {
            // Rule found: LOAD_PICKUP runs without asking; other error codes do nothing.
            newFrm = display.createFormLogic("LOAD_PICKUP");
            newFrm.run();
        }
    }
    
    private MocaResults getReplenishmentPick(String stoloc)
    {
        MocaResults pckrs = session.getGlobalMocaResults();
        
        // Null is returned when nothing is found or any query fails; callers test for null.
        pckrs = null;
        try
        {
            // Stand-alone display: work whose destination is this location and whose work type is
            // in the listed set. In-line: replenishment work tied to the list pick work reference,
            // with stoloc not used.
            if (listPickWorkRef.isEmpty())
            {
                //get replenishment pick from destination location
                pckrs = session.executeDSQL("[select wrkref " +
                                            "   from pckwrk_view " +
                                            "  where dstloc = '" + escapeQuotes(stoloc) + "'"  + 
                                            "    and wh_id = '" + display.getVariable("global.wh_id") + "'" +
                                            "    and wrktyp in ('" + "M" + "'" +
                                            ", '" + "E" + "'" +
                                            ", '" + "T" + "'" +
                                            ", '" + "G" + "'" +
                                            ", '" + "D" + "'" +
                                            ", '" + "R" + "')] "
                                           );
            }
            else
            {
                //get replenishment pick from list pick work ref
                pckrs = session.executeDSQL("list rf rpl work for location " +
                                            "  where wrkref = '" + listPickWorkRef + "'"
                                           );
            }
        }
        catch (MocaException e)
        {
            //No replenishment was found.
        }
        
        return pckrs;
    }
     
    private void checkReplenishmentInProcess(String rpl_wrkref)
        throws XFormAlreadyOnStack,
        NullPointerException, ClassNotFoundException, XInvalidState,
        XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
    {
        AFormLogic newFrm = null;
        
        try
        {
            // Looks for the work in ACK status in the work queue; finding none raises
            // NotFoundException, meaning nobody is working it.
            session.executeCommand(String.format(
                "[ select 'x' " +
                "    from wrkque " +
                "   where wrkref = '%s' " +
                "     and wrksts = '%s'] ",    
                   rpl_wrkref,
                   "ACK"));
            
            // The replenishment is already being worked: yes throws XFormAlreadyOnStack for this
            // form with EXECUTE_FORM, ending the perform command; no leaves toward list pick or
            // the previous form.
            if (frmMain.promptMessageYN("dlgOkToWaitForReplenish") == 1)
            {   
                throw new XFormAlreadyOnStack(frmMain.getIdentifier(),
                        MtfConstants.EFlow.EXECUTE_FORM);
            }
            else
            {
                if (display.getVariable("INIT_POLICIES.prvfrm").equals("UNDIR_LIST_PICK"))
                {
                    frmMain.clearForm();
                    clearScreen();
                    clearFields();
                    efPrtnumInd.setText("*");
                    efWrkRef.setText("");
                    newFrm = display.createFormLogic
                        ("UNDIR_LIST_PICK", MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();
                }
                else
                {
                    display.setVariable("INV_SUMMARY_DSP.prevform",
                        "LOCATION_DISPLAY");
                    frmMain.formBack();
                }
            }
        }
        catch (NotFoundException e)
        {
            //no work being performed
        }
        catch (MocaException e)
        {
            throw e;
        }
    }
    
    private MocaResults generateReplenishment(String stoloc)
    {
        MocaResults rplPckRs = session.getGlobalMocaResults();

        try
        {
            rs = null;
            // Stand-alone: asks the server to create an undirected manual replenishment for the
            // location and the device.
            if (listPickWorkRef.isEmpty())
                rs = session.executeDSQL(" create rf undirected manual replenishment " +
                                         "   where stoloc = '" + escapeQuotes(stoloc) + "'" +
                                         "     and wh_id = '" + display.getVariable("global.wh_id") + "'"+
                                         "     and devcod = '" + display.getVariable("global.devcod")  + "'");
            else
                rs = session.executeDSQL("[select wh_id, " +
                                         "               schbat, " +
                                         "               (pckqty - appqty) srcqty, " +
                                         "               (pckqty - appqty) segqty, " +
                                         "               srcloc dstloc, " +
                                         "               srcare dstare, " +
                                         "               prtnum, " +
                                         "               prt_client_id, " +
                                         "               rule_nam, " +
                                         "               untcas, " +
                                         "               untpak, " +
                                         "               orgcod, " +
                                         "               revlvl,	" + 
                                         "               supnum, " +
                                         "               lotnum, " +
                                         "               sup_lotnum, " +
                                         "               invsts, " +
                                         "               ftpcod, " +
                                         "               inv_attr_str1, " +
                                         "               inv_attr_str2, " +
                                         "               inv_attr_str3, " +
                                         "               inv_attr_str4, " +
                                         "               inv_attr_str5, " +
                                         "               inv_attr_str6, " +
                                         "               inv_attr_str7, " +
                                         "               inv_attr_str8, " +
                                         "               inv_attr_str9, " +
                                         "               inv_attr_str10, " +
                                         "               inv_attr_str11, " +
                                         "               inv_attr_str12, " +
                                         "               inv_attr_str13, " +
                                         "               inv_attr_str14, " +
                                         "               inv_attr_str15, " +
                                         "               inv_attr_str16, " +
                                         "               inv_attr_str17, " +
                                         "               inv_attr_str18, " +
                                         "               inv_attr_int1, " +
                                         "               inv_attr_int2, " +
                                         "               inv_attr_int3, " +
                                         "               inv_attr_int4, " +
                                         "               inv_attr_int5, " +
                                         "               inv_attr_flt1, " +
                                         "               inv_attr_flt2, " +
                                         "               inv_attr_flt3,	 " + 
                                         "               inv_attr_dte1, " +
                                         "               inv_attr_dte2 " +			 
                                         "    from pckwrk_hdr " +
                                         "   where wrkref = '" + listPickWorkRef + "']" +
                                         "|" +
                                         "                      " +
                                         "generate replenishment  " +
                                         "   where wrktyp = '" + "D" + "'" +
                                         "     and @*             ");
        }
        catch (MocaException e)
        {
            //do nothing
        }
        
        // Errors above are ignored; the result comes from re-reading replenishment work, so null
        // means none exists after the attempt.
        rplPckRs = getReplenishmentPick(stoloc);
        
        return rplPckRs;
    }
    
    private void performReplenishment(MocaResults pckRes)
        throws NullPointerException, ClassNotFoundException,
        XFormAlreadyOnStack, XInvalidState, XInvalidRequest,
        XInvalidArg, XFailedRequest, MocaException
    {
        AFormLogic newFrm = null;
        String rpl_wrkref = "";
        String list_id = "";
        
        // Precondition: pckRes has its cursor on the work to perform.
        if (pckRes == null)
            return;
        
        rpl_wrkref = pckRes.getString("wrkref");
        // list_id is read before the pickup so the list's work can be parked; the list pick work
        // and target id variables are blanked, while listPickWorkRef keeps the reference for the
        // return trip.
        list_id = display.getVariable("UNDIR_LIST_PICK.list_id");
        display.setVariable("UNDIR_LIST_PICK.wrkref", "");
                
        display.setVariable("UNDIR_LIST_PICK.to_id", "");
        
        display.setVariable("LOCATION_DISPLAY.wrkref", rpl_wrkref);
        
        try
        {
            // The user must be allowed for the work's client; if not, beep and stop before any
            // work is acknowledged.
            rs = session.executeDSQL(
                            "[select client_id " +
                            "   from pckwrk_hdr " +
                            "  where wrkref = '" + rpl_wrkref + "']" + 
                            " | " +
                            "validate client for user " +
                            "   where client_id = @client_id " + 
                            "     and wh_id     = '" + display.getVariable("global.wh_id") + "'" + 
                            "     and usr_id    = '" + display.getVariable("global.usr_id") + "'");
        }
        catch (MocaException e)
        {
            display.beep();
            return;
        }
            
        try
        {
            // Acknowledges the replenish work on this device and stamps the acknowledging user.
            rs = session.executeCommand(String.format(
                "[ select reqnum " +
                "    from wrkque " +
                "  where wrkref = '%s'] | " +
                "process work ack  " +
                "  where reqnum = @reqnum " +
                "    and devcod = '%s' " +
                "    and wh_id  = '%s' | " +
                "[update wrkque " +
                "    set ack_usr_id = '%s' " +
                "  where reqnum = @reqnum " +
                "    and wh_id = '%s']",
                rpl_wrkref,
                display.getVariable("global.devcod"),
                display.getVariable("global.wh_id"),
                display.getVariable("global.usr_id"),
                display.getVariable("global.wh_id")
                ));
        }
        catch (NotFoundException e)
        {
            //do nothing
        }
        catch (MocaException e)
        {
            throw e;
        }
            
        try
        {
            //Nack the list's work and move it to WRPL

            rs = session.executeCommand(String.format(
                "[ select reqnum " +
                "     from wrkque " +
                "    where list_id = '%s'] | " +
                "process work nack" +
                "   where reqnum = @reqnum "   +
                "     and wh_id  = '%s' | " +
                "change work " +
                "   where reqnum = @reqnum "   +
                "     and wrksts = 'WRPL'" +
                "     and wh_id = '%s'",
                list_id, 
                             display.getVariable("global.wh_id"),
                display.getVariable("global.wh_id")));           
            
        }
        catch (NotFoundException e)
        {
            //do nothing
        }
        catch (MocaException e)
        {
            throw e;
        }

        // The stage set before this call separates RPLPCK from FKEY_RPLPCK when onFormEntry later
        // handles a return from PICKUP_A.
        newFrm = display.createFormLogic("PICKUP_A");
        newFrm.run();
    }
    
    private boolean validatePerformedRplwrk(String WorkRef)
        throws Exception
    {
        int retStatus = 0;
        
        try
        {
            rs = null;   
            // True only if the server command raises no error for the list pick work in this
            // warehouse.
            rs = session.executeDSQL(" validate rf location for in line rplwrk" +
                                     "  where wrkref = '" + WorkRef + "'" +
                                     "   and wh_id = '" + whId + "'"
                                    );
        }
        catch (MocaException e)
        {
            retStatus = e.getErrorCode();
        }
        
        if (retStatus != 0)
            return false;
        
        return true;
    }
    
    private void completeReplenishWorkAfterPickup() throws Exception
    {
        try
        {
            // Completes the replenish work held in efWrkRef with prcmod nomove for this device and
            // user; no queued work is ignored.
            session.executeCommand(String.format(
                "[ select reqnum " +
                "    from wrkque " +
                "   where wrkref = '%s'] | " +
                "complete work " +
                "  where reqnum = @reqnum " +
                "   and usr_id = '%s' " +
                "   and prcmod = 'nomove' " +
                "   and devcod = '%s' ",
                efWrkRef.getText(),
                display.getVariable("global.usr_id"),
                display.getVariable("global.devcod")
                ));
        }
        catch (NotFoundException e)
        {
            //do nothing
        }
        catch (MocaException e)
        {
            throw e;
        }
    }
    
    private void acknowledgePickWorkBeforeBackToPick()
        throws Exception
    {
        try
        {
             // Re-acknowledges each queued work of the list on this device and stamps the user,
             // undoing the nack from performReplenishment.
             rs = session.executeCommand(String.format(
                "[ select reqnum " +
                "     from wrkque " +
                "    where list_id = '%s'] | " +
                "process work ack " +
                "  where reqnum = @reqnum " +
                "    and devcod = '%s' " +
                "    and wh_id  = '%s' | " +
                "[update wrkque " +
                "    set ack_usr_id = '%s' " +
                "  where reqnum = @reqnum " +
                "    and wh_id = '%s']",
                display.getVariable("UNDIR_LIST_PICK.list_id"), 
                display.getVariable("global.devcod"),
                display.getVariable("global.wh_id"),
                display.getVariable("global.usr_id"),
                display.getVariable("global.wh_id")));
        }
        catch (NotFoundException e)
        {
            //do nothing
        }
        catch (MocaException e)
        {
            throw e;
        }
    }
    
    private void unAcknowledgeReplenishWork()
        throws Exception
    {
        //Put replenish work in NACK
        try
        {
            // Both steps read efWrkRef and ignore NotFoundException when the work is no longer
            // queued; other server errors propagate.
            session.executeCommand(String.format(
                "[ select reqnum " +
                "    from wrkque " +
                "   where wrkref = '%s'] | " +
                "process work nack" +
                "   where reqnum = @reqnum "   +
                "     and wh_id  = '%s' ",
                efWrkRef.getText(),
                             display.getVariable("global.wh_id")));      
            
        }
        catch (NotFoundException e)
        {
            //do nothing
        }
        catch (MocaException e)
        {
            throw e;
        }
        
        //Move the replenish work to PEND with no assigned user.
        try
        {
            rs = session.executeCommand(String.format(
                "[ select reqnum " +
                "     from wrkque " +
                "    where wrkref = '%s'] | " +
                "change work " +
                "   where reqnum = @reqnum "   +
                "     and asg_usr_id = '%s' " +
                "     and wrksts = 'PEND'" +
                "     and wh_id = '%s'",
                efWrkRef.getText(), "",
                             display.getVariable("global.wh_id")));           
            
        }
        catch (NotFoundException e)
        {
            //do nothing
        }
        catch (MocaException e)
        {
            throw e;
        }
    }
    
    private boolean releaseReplenishment(String rpl_wrkref)
    {
        try
        {
             // NotFoundException counts as success; any other error shows dlgRplwrkCantRelease and
             // returns false.
             rs = session.executeCommand(
                " process pick release " +
                "    where wh_id = '" + display.getVariable("global.wh_id") + "'" +
                "     and wrkref = '" + rpl_wrkref + "'"
                );
        }
        catch (NotFoundException e)
        {
            //do nothing
        }
        catch (MocaException e)
        {
            frmMain.promptMessageAnyKey("dlgRplwrkCantRelease");
            return false;
        }
        
        return true;
    }
    
    private boolean validateReplenishmentWork(String workReference)
        throws MocaException
    {
        try 
        {
            // Validates the work's location; on failure that work is skipped through the in-line
            // skip command and false is returned, while an error from the skip itself propagates.
            session.executeDSQL(
                " validate rf location for pick work " +
                "    where wrkref = '" + workReference + "'"
                );
        }
        catch (MocaException e) 
        {
            String skipCmd =
                " " +
                "  process skip pick for in line replenish " +
                "      where wrkref = '" + workReference + "' " +
                "       and wh_id = '" + display.getVariable("global.wh_id") + "' ";

            try
            {
                session.executeDSQL(skipCmd);
            }
            catch (MocaException e1)
            {
                throw e1;
            }
            return false;
        }
    
        return true;
    }        
}
