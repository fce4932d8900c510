/*
 * Captures one serial number per pass of the GET_SERIAL_NUMBER form, and validates and records it
 * in a way chosen from display variables set by the calling screens. The constructor builds the
 * widgets, and run hands control to the form. GetSerialNumberActions prepares the title, the
 * client field, the type id and any scanned barcode values on entry; on exit it either runs a
 * fresh instance for the next serial or returns. SerNumActions does the checks and the writes when
 * the serial field is left, and the three commands cover going back, listing and item detail.
 * State passes between forms through display variables such as
 * LIST_SERIAL_NUMBERS_SCANNED.invtid_list and through the session's global object map.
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
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Form logic for GET_SERIAL_NUMBER. Its widgets are public fields, so the inner action and command
 * classes can read and set them directly.
 */
public class GetSerialNumber extends AFormLogic 
{
    // Forms
    public IFormSegment segDef;
    /**
     * Form-level callback object, registered on frmMain in the constructor; its onFormEntry and
     * onFormExit frame every pass through the form.
     */
    public IWidgetActionValidator actGetSerialNumber;
    /**
     * Static label created on segDef between the capture count and the id display field. Nothing
     * else in this class touches it.
     */
    private IStaticText labLblInvtidDisplay;

    // Entry fields 
    public IEntryField efAsnFlg;
    /**
     * Holds the id that SerNumActions passes to create inventory serial number, to the rf_seradj
     * update and, outside ASN reduced quantity, appends to the shared scanned list.
     */
    public IEntryField efInvtid;
    /**
     * Read only by validateASNSerialNumber, where it is the invtid for the ASN receiving lookup
     * and the lodnum for the inventory details lookup.
     */
    public IEntryField efInvtid1;
    /**
     * Read-only display of an id. When invtid is empty and ser_lvl is S, the adjustment branch
     * matches this value against lodnum, subnum or dtlnum to find a subnum.
     */
    public IEntryField efInvtidDisplay;
    /**
     * Disabled but visible display of the capture count; onFormExit builds the matching
     * capture_count display variable from prcser and numser.
     */
    public IEntryField efCaptureCount;
    /**
     * Hidden; the running list of scanned ids is kept in the display variable
     * LIST_SERIAL_NUMBERS_SCANNED.invtid_list, not in this field.
     */
    public IEntryField efInvtidList;
    public IEntryField efJunk;
    public IEntryField efPrtClientId;
    public IEntryField efPrtnum;
    public IEntryField efPrtnumInd;
    public IEntryField efPrvfrm;
    /**
     * Serial level, compared against D, S and L to pick columns, queries and which cancel flag a
     * back action sets.
     */
    public IEntryField efSerLvl;
    /**
     * Mask passed unchanged to the validate serial number mask command when the serial field is
     * left.
     */
    public IEntryField efSerMsk;
    /**
     * The only field the user can edit. The barcode path can fill it beforehand through the
     * variable GET_SERIAL_NUMBER.ser_num.
     */
    public IEntryField efSerNum;
    /**
     * Field-level callback object for ser_num, holding the entry and exit logic that validates and
     * records each serial.
     */
    public IWidgetActionValidator actSerNum;
    /**
     * Serial number type id. onFormEntry fills it from prt_ser_typ when empty, and every insert,
     * update and duplicate check below filters on it.
     */
    public IEntryField efSerNumTypId;
    public IEntryField efTermTypFld;
    /**
     * Set to 1 when the ASN capture is finished, either by onFormExit or by the back command in
     * ASN mode.
     */
    public IEntryField efCnfrmAsnSerDone;
    /**
     * Expected total of serials. onFormExit compares it as an integer with prcser to decide
     * whether to run the form again.
     */
    public IEntryField efNumSer;
    /**
     * Count of serials processed so far. It goes up in the PUT_TO_STORE branch and when
     * validateASNSerialNumber accepts a new serial.
     */
    public IEntryField efPrcSer;
    /**
     * Set to 0 on every form entry and to 1 only when the back command cancels through the
     * PRCS_SER_NUM_CAP_DTL prompt, so it always reflects the most recent exit.
     */
    public IEntryField efCancelClearValue;
   
    // Commands
    public CWmdMtfUtil wmdMtf = (CWmdMtfUtil)session.getGlobalObjMap().get("WMDMTF");
    /**
     * Back command. It replaces the form's cancel command, which the constructor unbinds.
     */
    public ICommand cmdFkeyBack;
    /**
     * Opens the scanned serial list. onFormEntry unbinds it in ASN mode, so the key is unavailable
     * there.
     */
    public ICommand cmdFkeyList;
    /**
     * Opens ITEM_DETAIL for the part and client shown on this form.
     */
    public ICommand cmdFkeyItmDtl;

    /**
     * Serials accepted by validateASNSerialNumber on this instance. Any serial already in it is
     * rejected as confirmed against the ASN load.
     */
    public List<String> lstSerNum = new ArrayList<String>();

    /**
     * Builds the GET_SERIAL_NUMBER form once. It registers the form actions, creates a single
     * segment, adds hidden carrier fields, then the visible read-only fields, then the editable
     * ser_num field with its actions, and last binds the three function-key commands after
     * removing the default cancel command.
     */
    public GetSerialNumber(IDisplay _display) throws Exception      // constructor
    {
        super(_display);

        // This identifier is reused by onFormExit to start another pass, and by setBarCodeFields
        // as the prefix of the variables it writes.
        frmMain = display.createForm("GET_SERIAL_NUMBER");    

        // Add form commands
        actGetSerialNumber = new GetSerialNumberActions();
        // Registered before any widget is created, so onFormEntry runs for every interact on this
        // form.
        frmMain.addWidgetAction(actGetSerialNumber);
        
        // Create segments
        segDef = frmMain.createSegment("segDef", false);

        // Create hidden Entry fields
        efPrvfrm = segDef.createEntryField("prvfrm");
        efPrvfrm.setVisible(false);
        efTermTypFld = segDef.createEntryField("term_typ_fld");
        efTermTypFld.setVisible(false);
        efJunk = segDef.createEntryField("junk");
        efJunk.setVisible(false);
        efAsnFlg = segDef.createEntryField("asnflg");
        efAsnFlg.setVisible(false);
        efInvtidList = segDef.createEntryField("invtid_list");
        efInvtidList.setVisible(false);
        efSerLvl = segDef.createEntryField("ser_lvl");
        efSerLvl.setVisible(false);
        efSerMsk = segDef.createEntryField("ser_msk");
        efSerMsk.setVisible(false);

        // Set form's label (title)
        frmMain.setTitle("ttlGetSerialNumber");
        
        // Visible but disabled, so the count is shown and not typed; setEntryRequired(false) lets
        // the form be left without a value here.
        efCaptureCount = segDef.createEntryField("capture_count");
        efCaptureCount.setEnabled(false);
        efCaptureCount.setVisible(true);
        efCaptureCount.setEntryRequired(false);
        
        // Created between capture_count and invtid_display, which sets where it falls in the
        // segment's widget order.
        labLblInvtidDisplay = segDef.createStaticText("LblInvtidDisplay");
        
        efInvtidDisplay = segDef.createEntryField("invtid_display");
        efInvtidDisplay.setEnabled(false);
        efInvtidDisplay.setVisible(true);
        efInvtidDisplay.setEntryRequired(false);
        
        // Hidden but read and written by SerNumActions; it can be filled here from a subload
        // lookup in the adjustment path.
        efInvtid = segDef.createEntryField("invtid");
        efInvtid.setVisible(false);
        
        efInvtid1 = segDef.createEntryField("invtid1");
        efInvtid1.setVisible(false);
        
        // Disabled and hidden, so only code sets it: 0 on entry and 1 on a cancel through the back
        // command.
        efCancelClearValue = segDef.createEntryField("cancelClearValue");
        efCancelClearValue.setEnabled(false);
        efCancelClearValue.setVisible(false);
        
        // The second argument names the label shown with the field. Part, client and type are
        // shown for reference and cannot be edited.
        efPrtnum = segDef.createEntryField("prtnum", "LblPrtnum");
        efPrtnum.setEnabled(false);
        efPrtnum.setVisible(true);
        efPrtnum.setEntryRequired(false);
        
        // onFormEntry later hides this field or shows it, based on INIT_POLICIES.is3plinstalled.
        efPrtClientId = segDef.createEntryField("prt_client_id", "LblPrtClientId");
        efPrtClientId.setEnabled(false);
        efPrtClientId.setVisible(true);
        efPrtClientId.setEntryRequired(false);
        
        efSerNumTypId = segDef.createEntryField("ser_num_typ_id", "LblSerNumTypId");
        efSerNumTypId.setEnabled(false);
        efSerNumTypId.setVisible(true);
        efSerNumTypId.setEntryRequired(false);
        
        // Enabled so the user can type or scan a serial. Entry isn't required at the framework
        // level; onFieldExit gives the errSernumRequired message when CMtfUtil.length returns 0.
        efSerNum = segDef.createEntryField("ser_num", "LblSerNum");
        efSerNum.setEnabled(true);
        efSerNum.setVisible(true);
        efSerNum.setEntryRequired(false);
        //Add widget event
        actSerNum = new SerNumActions();
        efSerNum.addWidgetAction(actSerNum);
        
        // Hidden flags and counters read and written by the form and command logic, not by the
        // user.
        efCnfrmAsnSerDone = segDef.createEntryField("cnfrmAsnSerDone");
        efCnfrmAsnSerDone.setVisible(false);
        efNumSer = segDef.createEntryField("numser");
        efNumSer.setVisible(false);
        efPrcSer = segDef.createEntryField("prcser");
        efPrcSer.setVisible(false);
        
        // Overflow marker for the part number. It is made visible only when prtnum is wider than
        // its field, and set back to * before each formReturn in this class.
        efPrtnumInd = segDef.createEntryField("PrtnumInd");
        efPrtnumInd.setEnabled(false);
        efPrtnumInd.setVisible(false);
        efPrtnumInd.setText("*");
  
        // Hidden from the command bar but still reachable through its key binding. The list and
        // back commands below follow the same pattern.
        cmdFkeyItmDtl = new FkeyItmDtlCommand();
        cmdFkeyItmDtl.setVisible(false);
        frmMain.bind(cmdFkeyItmDtl);
        cmdFkeyItmDtl.bind(WMDConstants.VK_FKEY_ITMDTL);  
        
        // Removing the default cancel command means the back command below is the only key path
        // that runs the cancel-flag handling.
        frmMain.unbind(frmMain.getCancelCommand());
        
        cmdFkeyBack = new FkeyBackCommand();
        cmdFkeyBack.setVisible(false);
        frmMain.bind(cmdFkeyBack);
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);  
        
        cmdFkeyList = new FkeyListCommand();
        cmdFkeyList.setVisible(false);
        frmMain.bind(cmdFkeyList);
        cmdFkeyList.bind(WMDConstants.VK_FKEY_LIST);
    }

    // run 
    public void run() throws XInvalidState,
        XInvalidRequest,
        XInvalidArg,
        XFailedRequest,
        XFormAlreadyOnStack
    {
        // Shows the form. Entry, field-exit and exit callbacks in the inner classes do the rest of
        // the work.
        frmMain.interact();
    }

    /********************************************************************************
        Widget Actions
    ********************************************************************************/
    //---------------------------------------------------------------------------
    // Form Name: GET_SERIAL_NUMBER
    private class GetSerialNumberActions extends CWidgetActionAdapter
    {
        /**
         * Runs each time the form is shown. It clears the message line, refreshes the part
         * overflow marker, resets cancelClearValue, loads the translated title, shows or hides the
         * client field, fills the type id when missing, switches title and list key for ASN mode,
         * and last copies any scanned barcode values. It always returns true.
         */
        public boolean onFormEntry(IForm _frm) throws Exception
        {
            // The initial value is overwritten before any read; each query below assigns rs again.
            MocaResults rs = session.getGlobalMocaResults();  
            int retStatus = 0;
            
            frmMain.resetMessageLine();
            efPrtnum.setEnabled(false);
            // Called before the lookups, so the marker reflects whatever prtnum already holds when
            // the form opens.
            setPrtnumIndicator();  
            // Reset on each entry, so a 1 left by an earlier cancel doesn't carry into this pass.
            efCancelClearValue.setText("0");
            
            try 
            {               
                rs = null; 
                // Fetches the translated title for ttlGetSerialNumber, for the locale and add-on
                // in the session and display variables.
                rs = session.executeDSQL(
                    "get rdt mls catalog " +
                    " where mls_id = ['ttlGetSerialNumber'] " +
                    "  and prod_id = 'LES' " +
                    "  and addon_id = '" + display.getSession().getGlobalVar("ADDON_ID") + "' " +
                    "  and locale_id = '" + display.getVariable("global.locale_id") + "' " +
                    "  and appl_id = 'LES' " +
                    "  and frm_id = 'LES'");  
                // Moves to the first row of the catalog result; a failed lookup throws
                // MocaException and skips setTitle.
                rs.next();
                // Set form's label (title)
                _frm.setTitle(rs.getString("mls_text"));
            }
            catch(MocaException e) 
            { 
               // Keep the default title if the lookup fails
            }
            
            // A result of 1 shows the client as a read-only field and 0 hides it. Any other result
            // from verify leaves the field as the constructor set it.
            if(CMtfUtil.verify(display.getVariable("INIT_POLICIES.is3plinstalled"), "Y") == 1)          
            {
                efPrtClientId.setEnabled(false);
                efPrtClientId.setVisible(true);
                efPrtClientId.setEntryRequired(false);
            } 
            else if(CMtfUtil.verify(display.getVariable("INIT_POLICIES.is3plinstalled"), "Y") == 0) 
            {                
                efPrtClientId.setVisible(false);
            }
                 
            // Looks up the serial type only when the field is empty, so a type id already carried
            // in is never replaced.
            if(CMtfUtil.length(efSerNumTypId) == 0)
            {
               try
               {
                   rs = null; 
                   retStatus = 0; 
                   
                   //Set the field ser_num_typ_id 
                   rs = session.executeDSQL(
                       "[select ser_num_typ_id " + 
                       "into " + 
                       ":ser_num_typ_id " +
                       "from prt_ser_typ " +
                       "where prtnum = '" + efPrtnum.getText() + "' " +
                       "and prt_client_id = '" + efPrtClientId.getText() + "']"); 
               }
               
               catch (MocaException e)
               {
                   // Keeps the error code so getResults is skipped when the select fails; no
                   // message is shown, and the field stays empty.
                   retStatus = e.getErrorCode();   
               }
               
               if (rs != null && retStatus == 0)
               {
               
                   //Call the function snippet to set data to the script variables 
                   //in the snippet.

                   retStatus = CMtfUtil.getResults(display); 
                   rs = session.getGlobalMocaResults();
               }
            }   
            
            // ASN mode, marked by IDENTIFY_LOAD.asnflg_tmp equal to 1, swaps in the
            // ttlValidateASNSerNum title and removes the list key for the rest of the pass.
            if(display.getVariable("IDENTIFY_LOAD.asnflg_tmp").equals("1"))
            {
               try
               {
                   rs = null; 
                   rs = session.executeDSQL(
                       "get rdt mls catalog " +
                       " where mls_id = ['ttlValidateASNSerNum'] " +
                       "  and prod_id = 'LES' " +
                       "  and addon_id = '" + display.getSession().getGlobalVar("ADDON_ID") + "' " +
                       "  and locale_id = '" + display.getVariable("global.locale_id") + "' " +
                       "  and appl_id = 'LES' " +
                       "  and frm_id = 'LES'");  
                   rs.next();
                   // Set form's label (title)
                   _frm.setTitle(rs.getString("mls_text"));
               }
               catch(MocaException e) 
               { 
                  // Keep the default title if the lookup fails
               }
       
               // Unbound only in ASN mode; the constructor's binding stays in place in every other
               // case.
               frmMain.unbind(cmdFkeyList);
            }
            
            // Runs last, so scanned values are written after the lookups above and aren't replaced
            // by them.
            setBarCodeFields();
             
            return true;
        }
        
        /**
         * Only in ASN mode or when called from PUT_TO_STORE does this do anything. It either loops
         * by running a fresh GET_SERIAL_NUMBER for the next serial, or marks capture done and
         * returns to the caller. Both texts are parsed with Integer.valueOf, so a non-numeric
         * prcser or numser throws NumberFormatException.
         */
        @Override
        public boolean onFormExit(IForm _frm) throws Exception
        {
            AFormLogic newFrm = null;
            // The check reads the identifier of the form under this one on the stack, so this form
            // must have been opened from another form.
            if(display.getVariable("IDENTIFY_LOAD.asnflg_tmp").equals("1") ||
                    ((display.getPreviousFormOnStack().getIdentifier()).equals("PUT_TO_STORE")))
            {
                // Only PUT_TO_STORE hands a total count; the ASN capture forms count their own
                // serial numbers, so an empty total goes back to them.
                if(CMtfUtil.length(efNumSer) == 1
                    && Integer.valueOf(efPrcSer.getText()) <= Integer.valueOf(
                    efNumSer.getText()))
                {               
                    // Example: prcser 4 and numser 10 give capture_count as 4, the lblOf catalog
                    // text, then 10. The field is cleared and the form is run again.
                    display.setVariable("capture_count", String.format("%s %s %s", 
                        efPrcSer.getText(),session.getMlsCatalogEntry("lblOf"),efNumSer.getText()));
                    
                    efSerNum.clear();
                    // Another instance of this form logic runs here, so each serial gets its own
                    // pass through onFormEntry.
                    newFrm = display.createFormLogic("GET_SERIAL_NUMBER");
                    newFrm.run();
                }
                else 
                {
                    // Reached when numser is empty or prcser has gone past numser; the flag lets
                    // the caller see that capture finished.
                    efCnfrmAsnSerDone.setText("1");
                    frmMain.formReturn();
                } 
            }
            return false;
        }
    }

    //---------------------------------------------------------------------------
    // Entry Field: ser_num
    private class SerNumActions extends CWidgetActionAdapter
    {   
        /**
         * Clears any earlier serial on entry, unless PRCS_SER_NUM_CAP.isBarCodeScan is true; in
         * that case the value that setBarCodeFields placed there is kept for validation.
         */
        public boolean onFieldEntry(IInteractiveWidget _ef) throws Exception
        {
            
            // Condition the barcode functionality to have ser_num entry as it is already captured
            if(!display.getVariable("PRCS_SER_NUM_CAP.isBarCodeScan").equals("true"))
            {
                efSerNum.clear();
            }
            
            return true;
        }
        
        /**
         * Validates the typed serial against the mask, then records it in one of four ways,
         * checked in this order: the PUT_TO_STORE lookup, ASN validation, the adjustment update
         * when action is U, or an inventory serial create. Successful adjustment paths clear the
         * form and return; failures beep, show a message and return false.
         */
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            MocaResults invResult = null;
            int retStatus = 0;
            
            // Processing runs only when CMtfUtil.length returns 1 for ser_num; a result of 0 takes
            // the errSernumRequired branch at the end.
            if (CMtfUtil.length(efSerNum) == 1) 
            {
                try 
                {
                    retStatus = 0;
                    
                    // Only the serial is quote-escaped here; the mask text is inserted as it is.
                    session.executeDSQL(
                    "validate serial number mask " +
                    "where ser_num = '" + escapeQuotes(efSerNum.getText()) + "' " +
                    "and ser_msk = '" + efSerMsk.getText() + "'");
                } 
                catch (MocaException e) 
                {
                    retStatus = e.getErrorCode();
                }
                
                // Any error code from the mask check stops here, before the shared list or any
                // table is touched.
                if (retStatus != 0) 
                {
                    display.beep();
                    frmMain.displayErrorMessage();
                    return false; 
                }
                
                // Starts from the list other forms have built up. A comma goes on first when it
                // has entries, so with D1,D2 the next id follows D1,D2, directly.
                StringBuilder serialNumberList = new StringBuilder(display.getVariable("LIST_SERIAL_NUMBERS_SCANNED.invtid_list")); 
                
                if (serialNumberList.length() > 0) 
                {
                    serialNumberList.append(",");
                } 
                
                //If the previous form is PUT_TO_STORE then execute this code  
                if (display.getPreviousFormOnStack().getIdentifier().equals("PUT_TO_STORE")) 
                {
                    try 
                    {    
                        retStatus = 0;
                           
                        //Get the Inventory Id 
                        invResult = session.executeCommand(String.format(
                                "  list inventory serial numbers " +  
                                " where ser_num = '%s' " +
                                "   and wh_id = '%s' " +
                                "   and ser_lvl = '%s' ", 
                                escapeQuotes(efSerNum.getText()), 
                                display.getVariable("global.wh_id"),
                                efSerLvl.getText()));  
                        
                        invResult.next(); 
                        
                        String invtid = invResult.getString("invtid"); 
                        
                        //Get the Invtid Column Name to tell a subload from a detail
                        invResult = session.executeCommand(String.format(
                                "   get translated inventory identifier " +
                                " where id = '%s' " +  
                                "   and wh_id = '%s' ", 
                                invtid, 
                                display.getVariable("global.wh_id")));       
                        
                        invResult.next(); 
                        
                        String numcod = invResult.getString("colnam");
                        
                        if ("subnum".equals(numcod)) 
                        {
                           //Subload serial 
                           invResult = session.executeCommand(String.format(
                                "[ select dtlnum from invdtl " +   //Brackets return a mocaresult 
                                "   where subnum = '%s' ]",     
                                invtid)); 
                               
                            invResult.next(); 
                            String dtlnum = invResult.getString("dtlnum");
                            // indexOf matches substrings, so the dtlnum counts as present if it
                            // appears anywhere in the list text. When present, the comma added
                            // above is taken off; for example D1, goes back to D1.
                            if (serialNumberList.indexOf(dtlnum) == -1) 
                            {
                                serialNumberList.append(invResult.getString("dtlnum"));
                            } 
                            else 
                            {
                                serialNumberList = serialNumberList.deleteCharAt(serialNumberList.length()-1);
                            } 
                        } 
                        else 
                        {
                            //Detail serial
                            serialNumberList.append(invtid);
                        } 
                                
                        // The count rises even when a duplicate dtlnum wasn't appended.
                        efPrcSer.addString("1"); //add 1 to processed serials
                        
                        // Publishes the rebuilt list before returning true, so
                        // LIST_SERIAL_NUMBERS_SCANNED sees it.
                        display.setVariable("LIST_SERIAL_NUMBERS_SCANNED.invtid_list", serialNumberList.toString());                                                   
                        return true;
                    } 
                    catch (MocaException e) 
                    {
                        // A no-rows error gets the errSerNumHadDevice prompt first. Every
                        // MocaException is then thrown on to the framework instead of being turned
                        // into a false return.
                        retStatus = e.getErrorCode();
                        if (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED) 
                        {
                            frmMain.promptMessageAnyKey("errSerNumHadDevice");  
                        }
                        throw e; 
                    } 
                }
                
                // With asnRedQty empty the form's invtid is appended. With it set, the builder
                // keeps only the trailing comma, and validateASNSerialNumber appends the invtid it
                // finds.
                if(display.getVariable("PRCS_SER_NUM_CAP_DTL.asnRedQty").isEmpty())
                {
                    serialNumberList.append(efInvtid.getText()); 
                } 
                
                // Don't report serialnumber into the LIST_SERIAL_NUMBERS_SCANNED form if asnredqty is enabled.                                                  
                if(display.getVariable("PRCS_SER_NUM_CAP_DTL.asnRedQty").isEmpty())
                {
                    display.setVariable("LIST_SERIAL_NUMBERS_SCANNED.invtid_list", 
                        serialNumberList.toString());
                }
                // Taken together, the two ASN checks send every ASN-mode case to
                // validateASNSerialNumber except asnflg 0 with lodlvl L and ser_lvl D. That case
                // falls through to the adjustment branches.
                if(display.getVariable("IDENTIFY_LOAD.asnflg_tmp").equals("1")) 
                {
                    if(efAsnFlg.getText().equals("1") 
                    && display.getVariable("PRCS_SER_NUM_CAP.lodlvl").equals("L")
                    && display.getVariable("PRCS_SER_NUM_CAP.ser_lvl").equals("D"))
                    {
                        return validateASNSerialNumber(serialNumberList);
                    }
                }
              
                if(display.getVariable("IDENTIFY_LOAD.asnflg_tmp").equals("1") &&              
                (!efAsnFlg.getText().equals("0")
                || !display.getVariable("PRCS_SER_NUM_CAP.lodlvl").equals("L")
                || !display.getVariable("PRCS_SER_NUM_CAP.ser_lvl").equals("D")))
                {
                    return validateASNSerialNumber(serialNumberList);
                } 
        else if (CMtfUtil.verify(display.getVariable("INV_ADJUSTMENT_REF.action"), "U") == 1) 
        {
            String notScannedClause = null; 
            String numcod = null; 

            // ser_lvl picks the id column used in the update and in the subquery that excludes ids
            // already being adjusted here.
            if (efSerLvl.getText().equals("D")) 
            {
                numcod = "dtlnum";
                notScannedClause = "   and invtid not in (select dtlnum ";  
            } 
            else if (efSerLvl.getText().equals("S")) 
            {
                numcod = "subnum";
                notScannedClause = "   and invtid not in (select subnum "; 
            } 
            else if (efSerLvl.getText().equals("L")) 
            {
                numcod = "lodnum";
                notScannedClause = "   and invtid not in (select lodnum "; 
            }
                
            try 
            {
                retStatus = 0;
                          
                //Check whether the serial number was already scanned
                String cmd = String.format(
                    "[select 1 " + 
                    "   from rf_seradj " + 
                    " where ser_num = '%s' " +
                    "    and stoloc = '%s' " +
                    "    and devcod = '%s' " + 
                    "    and ser_num_typ_id = '%s' " +
                    "    and wh_id = '%s' " +
                    " union " +
                    " select 1 " +
                    "   from inv_ser_num " + 
                    " where ser_num = '%s' " +
                    "    and ser_num_typ_id = '%s' " + notScannedClause + 
                    "    from rf_seradj " + 
                    "   where stoloc = '%s' " +
                    "     and devcod = '%s' " + 
                    "     and ser_num_typ_id = '%s'" +
                    "     and wh_id = '%s' )]", 
                    escapeQuotes(efSerNum.getText()),
                    display.getVariable("INV_ADJUSTMENT_DTL.invadjloc"),
                    display.getVariable("global.devcod"),
                    efSerNumTypId.getText(),
                    display.getVariable("global.wh_id"), 
                    escapeQuotes(efSerNum.getText()),
                    efSerNumTypId.getText(),
                    display.getVariable("INV_ADJUSTMENT_DTL.invadjloc"),
                    display.getVariable("global.devcod"),
                    efSerNumTypId.getText(),
                    display.getVariable("global.wh_id"));
                session.executeDSQL(cmd);
            }                 
            catch (MocaException e)
            {
                retStatus = e.getErrorCode();
            }
            
            // A retStatus of 0 means the select ran without error and is read as already scanned.
            // Any thrown error, such as no rows, lets the update below go ahead.
            if (retStatus == 0)
            {
                display.beep();
                frmMain.promptMessageAnyKey("errSernumBeenScanned");
                return false;
            }
            else
            {
                try 
                {
                    retStatus = 0;
                    
                    // The column name from numcod is placed into the SQL through %s, so the level
                    // chosen above decides which id column must match invtid.
                    String cmd = String.format(
                        "[update rf_seradj " +
                        "set ser_num = '%s' " +
                        "  where stoloc = '%s' " + 
                        "    and devcod = '%s' " + 
                        "    and %s = '%s' " +
                        "    and ser_num_typ_id = '%s' " +
                        "    and wh_id = '%s'] ", 
                        escapeQuotes(efSerNum.getText()),
                        display.getVariable("INV_ADJUSTMENT_DTL.invadjloc"),
                        display.getVariable("global.devcod"),
                        numcod,
                        efInvtid.getText(),
                        efSerNumTypId.getText(),
                        display.getVariable("global.wh_id"));
                    
                    session.executeDSQL(cmd);
                }                 
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                
                // A failed update beeps and shows the stored error, and the form stays open for
                // another try.
                if (retStatus != 0)
                {
                    display.beep();
                    frmMain.displayErrorMessage();
                    return false;
                }
            }
        } 
        else if (CMtfUtil.verify(display.getVariable("INV_ADJUSTMENT_REF.action"), "U") == 0)
        {
            // This branch is taken when the INV_ADJUST_IDENTIFY form's lodnum field has length 1
            // according to CMtfUtil.length.
            if (CMtfUtil.length(display.getEntryField("INV_ADJUST_IDENTIFY.lodnum")) == 1) 
            {
                // A userallowed value of 0 always creates the serial with the approval pending
                // flag set.
                if (CMtfUtil.verify(display.getVariable("INV_ADJUST_IDENTIFY.userallowed"), "0") == 1) 
                {
                    try 
                    {
                        retStatus = 0;
                        
                        session.executeDSQL(
                        "create inventory serial number " +  
                        "where approval_pending_flg=1 and invtid = '" + efInvtid.getText() + "' " + 
                        "and ser_num_typ_id = '" + efSerNumTypId.getText() + "' " + 
                        "and ser_num = '" + escapeQuotes(efSerNum.getText()) + "' " +
                        "and ser_lvl = '" + efSerLvl.getText() + "' " +
                        "and wh_id = '" + display.getVariable("global.wh_id") + "'"
                        ); 
                    } 
                    catch (MocaException e) 
                    {
                        retStatus = e.getErrorCode();
                    } 
                    
                    if (retStatus != 0) 
                    {
                        display.beep();
                        frmMain.displayErrorMessage();
                        return false; 
                    }  
                } 
                else if (CMtfUtil.verify(display.getVariable("INV_ADJUST_IDENTIFY.userallowed"), "0") == 0)
                {
                    // With userallowed not 0, only an INVADJ operation creates the record without
                    // the pending flag; every other operation code sets it.
                    if (display.getVariable("INV_ADJUST_IDENTIFY.oprcod").equals("INVADJ"))
                    {
                        try 
                        {
                            retStatus = 0;
                            
                            session.executeDSQL(
                            "create inventory serial number " +  
                            "where invtid = '" + efInvtid.getText() + "' " + 
                            "and ser_num_typ_id = '" + efSerNumTypId.getText() + "' " + 
                            "and ser_num = '" + escapeQuotes(efSerNum.getText()) + "' " +
                            "and ser_lvl = '" + efSerLvl.getText() + "' " +
                            "and wh_id = '" + display.getVariable("global.wh_id") + "'"
                            ); 
                        } 
                        catch (MocaException e) 
                        {
                            retStatus = e.getErrorCode();
                        } 
                        
                        if (retStatus != 0) 
                        {
                            display.beep();
                            frmMain.displayErrorMessage();
                            return false; 
                        }  
                    } 
                    else if (!display.getVariable("INV_ADJUST_IDENTIFY.oprcod").equals("INVADJ"))
                    {
                        try 
                        {
                            retStatus = 0;
                            
                            session.executeDSQL(
                            "create inventory serial number " +  
                            "where approval_pending_flg=1 and invtid = '" + efInvtid.getText() + "' " + 
                            "and ser_num_typ_id = '" + efSerNumTypId.getText() + "' " + 
                            "and ser_num = '" + escapeQuotes(efSerNum.getText()) + "' " +
                            "and ser_lvl = '" + efSerLvl.getText() + "' " +
                            "and wh_id = '" + display.getVariable("global.wh_id") + "'"
                            ); 
                        } 
                        catch (MocaException e) 
                        {
                            retStatus = e.getErrorCode();
                        } 
                        
                        if (retStatus != 0) 
                        {
                            display.beep();
                            frmMain.displayErrorMessage();
                            return false; 
                        }  
                    }
                    else if (display.getVariable("INV_ADJUST_IDENTIFY.oprcod").equals("INVADJ"))
                    {
                        display.beep();
                        frmMain.displayErrorMessage();
                        return false;
                    }
                }    
            }  
            else 
            {
                if (CMtfUtil.length(display.getEntryField("INV_ADJUST_IDENTIFY.lodnum")) == 0)
                {
                    // Before creating, an empty invtid at serial level S is filled with the subnum
                    // whose load, subload or detail number equals the displayed id. Only the first
                    // row is used.
                    String id = efInvtidDisplay.getText();
                    if (CMtfUtil.length(efInvtid.getText()) == 0
                    && efSerLvl.getText().equals("S") && (id.length() > 0))
                    {
                        String cmd = String.format(
                            "[select ib.subnum " +
                            "   from invsub ib, " +
                            "       invdtl it " +
                            "  where it.subnum = ib.subnum " +
                            "    and (ib.lodnum = '%s' " + 
                            "    or ib.subnum = '%s' " +
                            "    or it.dtlnum = '%s')] ",
                            id,id,id);
                        
                        try
                        {
                            MocaResults rs = null;
                            
                            // A lookup error leaves invtid empty, and the create below still runs
                            // with that value.
                            rs = session.executeCommand(cmd); 
                            rs.next(); 
                            
                            efInvtid.setText(rs.getString("subnum")); 
                        }   
                        catch (MocaException e) 
                        {
                            // Leave invtid as it is if no subload is found
                        }
                    }
                                    
                    try 
                    {
                        retStatus = 0;
                        
                        // Same create as the INVADJ branch, without the approval flag, keyed on
                        // whatever invtid now holds.
                        session.executeDSQL(
                        "create inventory serial number " +  
                        "where invtid = '" + efInvtid.getText() + "' " + 
                        "and ser_num_typ_id = '" + efSerNumTypId.getText() + "' " + 
                        "and ser_num = '" + escapeQuotes(efSerNum.getText()) + "' " +
                        "and ser_lvl = '" + efSerLvl.getText() + "' " +
                        "and wh_id = '" + display.getVariable("global.wh_id") + "'"); 
                    } 
                    catch (MocaException e) 
                    {
                        retStatus = e.getErrorCode();
                    } 
                    
                    if (retStatus != 0) 
                    {
                        display.beep();
                        frmMain.displayErrorMessage();
                        return false; 
                    }  
                }
            }     
        }                                    
          
        // Reached after the ASN fall-through case or a successful adjustment branch. It clears the
        // form, sets the part marker back to * and returns to the caller.
        frmMain.clearForm(); 
        efPrtnumInd.setText("*");
        frmMain.formReturn(); 
        }
        else if (CMtfUtil.length(efSerNum) == 0)
        {
            // A serial of length 0 is refused with a beep and the errSernumRequired message.
            display.beep();
            frmMain.displayMessage("errSernumRequired");
            return false;
        }
            
        // Reached only when CMtfUtil.length returns neither 1 nor 0 for ser_num.
        return true;
    }    
  }
  
    
    /********************************************************************************
        Command Actions
    ********************************************************************************/
  //---------------------------------------------------------------------------
  // Command: cmdFkeyBack
  //---------------------------------------------------------------------------
  private class FkeyBackCommand extends ACommand
  {
      /**
       * Fixed serial id for the serializable command class.
       */
      private static final long serialVersionUID = 0L;
      
      public FkeyBackCommand()
      {
          super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
      }
      
      /**
       * Handles the back key. In ASN mode it just marks capture done and returns. Otherwise it
       * runs several independent checks in sequence, selected by display variables from earlier
       * screens; each may prompt, set cancel flags or undo pending adjustment work. It ends by
       * clearing the form and returning, unless the reverse-production step fails.
       */
      public void execute(IContainer _container)
          throws XFormAlreadyOnStack,
          NullPointerException, 
          ClassNotFoundException, 
          XInvalidState, 
          XInvalidRequest, 
          XInvalidArg, 
          XFailedRequest,
          MocaException
      {
          boolean isCancel = false;
          int retStatus = 0;
          
                  
          if(display.getVariable("IDENTIFY_LOAD.asnflg_tmp").equals("1"))
          {
              // In ASN mode no prompt or cleanup runs; the caller reads cnfrmAsnSerDone to learn
              // capture has ended.
              efCnfrmAsnSerDone.setText("1");
              frmMain.formReturn();
          }
          else //Not asnflg_tmp
          {
              // Applies when the adjust-identify flow set a load level. Only INVADJ at load level
              // L does any work, and afterwards lodlvl and oprcod are cleared so the later checks
              // see them empty.
              if(!display.getVariable("INV_ADJUST_IDENTIFY.lodlvl").equals(""))
              {
                  if(display.getVariable("INV_ADJUST_IDENTIFY.oprcod").equals("INVADJ")
                  && display.getVariable("INV_ADJUST_IDENTIFY.lodlvl").equals("L"))
                  {
                      try
                      {
                          retStatus = 0;
                          
                          // This succeeds only when the id translates. Only then is the user asked
                          // whether to skip creating the serials.
                          session.executeDSQL(
                              "get translated inventory identifier "+
                              "    where id = '"+efInvtid.getText()+"' "+
                              "      and wh_id = '"+display.getVariable("global.wh_id")+"'");                  
                      }
                      catch (MocaException e)
                      {
                          retStatus = e.getErrorCode();
                      }
                      if (retStatus == 0)
                      {
                          display.beep();
                          if (frmMain.promptMessageYN("dlgOkToSkipCreate") == 1)
                          {
                              // The DTL flag is set whatever the serial level; level S also sets
                              // the SUB flag.
                              display.setVariable("PRCS_SER_NUM_CAP_DTL.cancel_flg", "1");
                              if (efSerLvl.getText().equals("D"))
                              {
                                display.setVariable("PRCS_SER_NUM_CAP_DTL.cancel_flg", "1");
                              }
                              else if (efSerLvl.getText().equals("S"))
                              {
                                display.setVariable("PRCS_SER_NUM_CAP_SUB.cancel_flg", "1");
                              }
                              try
                              {
                                  retStatus = 0;
                                  
                                  // Undoes the pending load by sending it to PERM-ADJ-LOC, with
                                  // the session, location, part and quantity values saved by
                                  // INV_ADJUST_IDENTIFY. untqty goes in without quotes, so it is
                                  // inserted as a number.
                                  session.executeDSQL(
                                  " process rf inventory adjust delete inventory "+
                                  "  where dstloc = 'PERM-ADJ-LOC' "+
                                  "    and lodnum = '"+display.getVariable("INV_ADJUST_IDENTIFY.lodnum")+"'"+
                                  "    and sesnum = '"+display.getVariable("INIT_POLICIES.sesnum")+"' "+
                                  "    and lodlvl = '"+"L"+"'"+
                                  "   and devcod = '"+display.getVariable("global.devcod")+"' "+
                                  "    and stoloc = '"+display.getVariable("INV_ADJUST_IDENTIFY.stoloc")+"' "+
                                  "    and oprcod = '"+display.getVariable("INV_ADJUST_IDENTIFY.oprcod")+"' "+
                                  "    and prtnum = '"+display.getVariable("INV_ADJUST_IDENTIFY.prtnum")+"'"+
                                  "    and prt_client_id = '"+display.getVariable("INV_ADJUST_IDENTIFY.prt_client_id")+"'"+
                                  "    and invsts = '"+display.getVariable("INV_ADJUST_IDENTIFY.invsts")+"' "+
                                  "    and untcas = '"+display.getVariable("INV_ADJUST_IDENTIFY.untcas")+"' "+
                                  "    and untpak = '"+display.getVariable("INV_ADJUST_IDENTIFY.untpak")+"' "+
                                  "    and untqty = "+display.getVariable("INV_ADJUST_IDENTIFY.untqty")+" "+
                                  "    and wh_id = '"+display.getVariable("global.wh_id")+"'"+
                                  "   and serflg = 1");
                              }
                              catch (MocaException e)
                              {
                                  retStatus = e.getErrorCode();
                              }
                          }
                          else
                          {
                              // A No answer asks to enter this form again instead of undoing the
                              // load.
                              CMtfUtil.reenter(frmMain.getIdentifier());
                          }                          
                      }
                      display.clearField("INV_ADJUST_IDENTIFY.lodlvl");
                      display.clearField("INV_ADJUST_IDENTIFY.oprcod");
                  }
              }
              else if(display.getVariable("UNDIR_INVADJ.oprcod").equals("INVADJ"))
              {
                        if(CMtfUtil.compare(display.getVariable("INV_ADJUSTMENT_DTL.tot_untqty"),
                               display.getVariable("INV_ADJUSTMENT_DTL.scanned_qty")) == 1)
                        {
                            // On Yes, the cancel flag for the current serial level is set, then
                            // this device's rf_invadj and rf_seradj rows at the location are
                            // deleted and the adjust list is rebuilt in one command.
                            if(frmMain.promptMessageYN("dlgOkToSkipUpdate") == 1)
                            {
                                if(efSerLvl.getText().equals("D"))
                                {
                                display.setVariable("PRCS_SER_NUM_CAP_DTL.cancel_flg", "1");
                                }
                                else if(efSerLvl.getText().equals("S"))
                                {
                                    display.setVariable("PRCS_SER_NUM_CAP_SUB.cancel_flg", "1");
                                }
                                else if(efSerLvl.getText().equals("L"))
                                {
                                    display.setVariable("PRCS_SER_NUM_CAP_LOD.cancel_flg", "1");
                                }                              

                                try
                                {
                                    retStatus = 0;
                                    // catch (-1403) inside the command text lets each delete go on
                                    // to the next statement when its own error is that code.
                                    session.executeDSQL("[delete from rf_invadj " +                                  
                                            "       where devcod = '" + display.getVariable("global.devcod") + "' " +
                                            "         and stoloc = '" + display.getVariable("UNDIR_INVADJ.stoloc") + "'" +
                                            "         and oprcod = '" + display.getVariable("UNDIR_INVADJ.oprcod") + "' " +
                                            "         and wh_id = '" + display.getVariable("global.wh_id") + "'] "+
                                            "catch (-1403); " +
                                            "[delete from rf_seradj " +                                  
                                            "       where devcod = '" + display.getVariable("global.devcod") + "' " +
                                            "         and stoloc = '" + display.getVariable("UNDIR_INVADJ.stoloc") +"'" +
                                            "         and wh_id = '" + display.getVariable("global.wh_id") + "'] "+
                                            "catch(-1403); " + 
                                            "process rf inventory adjust inventory list " +
                                            "       where stoloc = '" + display.getVariable("UNDIR_INVADJ.stoloc") + "'" +
                                            "         and oprcod = '" + display.getVariable("UNDIR_INVADJ.oprcod") + "' " +
                                            "         and devcod = '" + display.getVariable("global.devcod") + "' " +
                                            "         and wh_id = '" + display.getVariable("global.wh_id") + "'");   
                                }
                                catch(MocaException e)                           
                                {
                                    retStatus = e.getErrorCode();  
                                }
                                
                                // A failure shows errLoadingAdjustInvList and calls formBack;
                                // clearForm and formReturn below still run afterwards.
                                if(retStatus != 0)
                                {
                                    frmMain.promptMessageAnyKey("errLoadingAdjustInvList");
                                    frmMain.formBack();
                                }
                                
                                frmMain.clearForm(); 
                                frmMain.formReturn();
                            }
                            else if(frmMain.promptMessageYN("dlgOkToCancelCapture") == 0)
                            {
                                CMtfUtil.reenter(frmMain.getIdentifier());
                            }
                        }
                        else if(CMtfUtil.compare(display.getVariable("INV_ADJUSTMENT_DTL.tot_untqty"),
                               display.getVariable("INV_ADJUSTMENT_DTL.scanned_qty")) == -1)
                        {
                            // Same flow as the branch above, except a No answer reenters the form
                            // straight away without a second question.
                            if(frmMain.promptMessageYN("dlgOkToSkipUpdate") == 1)
                            {
                                if(efSerLvl.getText().equals("D"))
                                {
                                display.setVariable("PRCS_SER_NUM_CAP_DTL.cancel_flg", "1");
                                }
                                else if(efSerLvl.getText().equals("S"))
                                {
                                    display.setVariable("PRCS_SER_NUM_CAP_SUB.cancel_flg", "1");
                                }
                                else if(efSerLvl.getText().equals("L"))
                                {
                                    display.setVariable("PRCS_SER_NUM_CAP_LOD.cancel_flg", "1");
                                }                              

                                try
                                {
                                    retStatus = 0;
                                    session.executeDSQL("[delete from rf_invadj " +                                  
                                            "where devcod = '" + display.getVariable("global.devcod") + "' " +
                                            "and stoloc = '" + display.getVariable("UNDIR_INVADJ.stoloc") + "' " +
                                            "and oprcod = '" + display.getVariable("UNDIR_INVADJ.oprcod") + "' " +
                                            "and wh_id = '" + display.getVariable("global.wh_id") + "'] "+
                                            "catch (-1403); " +
                                            "[delete from rf_seradj " +                                  
                                            "where devcod = '" + display.getVariable("global.devcod") + "' " +
                                            "and stoloc = '" + display.getVariable("UNDIR_INVADJ.stoloc") +"' " +
                                            "and wh_id = '" + display.getVariable("global.wh_id") + "'] "+
                                            "catch(-1403); " + 
                                            "process rf inventory adjust inventory list " +
                                            "where stoloc = '" + display.getVariable("UNDIR_INVADJ.stoloc") + "' " +
                                            "and oprcod = '" + display.getVariable("UNDIR_INVADJ.oprcod") + "' " +
                                            "and devcod = '" + display.getVariable("global.devcod") + "' " +
                                            "and wh_id = '" + display.getVariable("global.wh_id") + "'");   
                                }
                                catch(MocaException e)                           
                                {
                                    retStatus = e.getErrorCode();  
                                }
                                
                                if(retStatus != 0)
                                {
                                    frmMain.promptMessageAnyKey("errLoadingAdjustInvList");
                                    frmMain.formBack();
                                }
                                
                                frmMain.clearForm(); 
                                frmMain.formReturn();
                            }
                            else
                            {
                                CMtfUtil.reenter(frmMain.getIdentifier());
                            }
                        }
                }
                
              // Called from TOOLS_CANCEL_PICK: Yes sets the level's cancel flag, clears the form
              // and returns, while No runs a fresh instance of this form.
              if(display.getVariable("INIT_POLICIES.prvfrm").equals("TOOLS_CANCEL_PICK"))
              {
                    if(frmMain.promptMessageYN("dlgOkToSkipCreate") == 1)
                    {
                        if(efSerLvl.getText().equals("D"))
                        {
                            display.setVariable("PRCS_SER_NUM_CAP_DTL.cancel_flg", "1");
                        }
                        else if(efSerLvl.getText().equals("S"))
                        {
                            display.setVariable("PRCS_SER_NUM_CAP_SUB.cancel_flg", "1");
                        }
                        else if(efSerLvl.getText().equals("L"))
                        {
                            display.setVariable("PRCS_SER_NUM_CAP_LOD.cancel_flg", "1");
                        }
                        frmMain.clearForm();
                        efPrtnumInd.setText("*");
                        frmMain.formReturn();
                    }
                    else
                    {
                        AFormLogic newForm = display.createFormLogic(frmMain.getIdentifier());
                        newForm.run();
                    }
                  
              }        
              
              // These prvfrm checks set the caller's cancel flag whatever the user answered above,
              // so the calling capture form sees the cancel.
              if(CMtfUtil.verify(display.getVariable("INIT_POLICIES.prvfrm"), "PRCS_SER_NUM_CAP_LOD") == 1)
              {
                  display.setVariable("PRCS_SER_NUM_CAP_LOD.cancel_flg", "1");
              }
              
              if(display.getVariable("INIT_POLICIES.prvfrm").equals("PRCS_SER_NUM_CAP_SUB"))
              {
                  display.setVariable("PRCS_SER_NUM_CAP_SUB.cancel_flg", "1");
              }
              
              if(display.getVariable("INIT_POLICIES.prvfrm").equals("PRCS_SER_NUM_CAP_DTL"))
              {
                  display.setVariable("PRCS_SER_NUM_CAP_DTL.cancel_flg", "1");
              }
              else if((CMtfUtil.verify(display.getVariable("INIT_POLICIES.prvfrm"), "PRCS_SER_NUM_CAP_DTL") == 1
              || CMtfUtil.verify(display.getVariable("INIT_POLICIES.prvfrm"), "PRCS_SER_NUM_CAP_SUB") == 1)
              && (CMtfUtil.verify(display.getVariable("PRCS_SER_NUM_CAP_DTL.lod_lvl"), "L") == 1
              || CMtfUtil.verify(display.getVariable("PRCS_SER_NUM_CAP_SUB.lod_lvl"), "L") == 1)
              && display.getVariable("UNDIR_ASSEMBLY.wkonum").length() > 0)
              {
                  if(frmMain.promptMessageYN("dlgOkToSkipCreate") == 1)
                  {
                      if(efSerLvl.getText().equals("D"))
                      {
                          display.setVariable("PRCS_SER_NUM_CAP_DTL.cancel_flg", "1");
                      }
                      else if (efSerLvl.getText().equals("S"))
                      {
                          display.setVariable("PRCS_SER_NUM_CAP_SUB.cancel_flg", "1");
                      }
                      try
                      {
                          retStatus = 0;
                          session.executeDSQL(
                              "process reverse production " +
                              "    where invtid = '"+ display.getVariable("IDENTIFY_LOAD.lodnum")+"' "+
                              "      and wh_id = '"+display.getVariable("global.wh_id")+"'");
                      }
                      catch(MocaException e)
                      {
                          retStatus = e.getErrorCode();
                      }
                      // A failed reversal beeps, shows the error and returns at once, skipping the
                      // closing clearForm and formReturn.
                      if(retStatus != 0)
                      {
                          display.beep();
                          frmMain.displayErrorMessage();
                          return;
                      }
                  }
              }             
              
              // Subload level from INV_ADJUST_IDENTIFY: Yes sets the DTL cancel flag and No
              // reenters this form.
              if(CMtfUtil.verify(display.getVariable("INV_ADJUST_IDENTIFY.lodlvl"), "S") == 1
              && CMtfUtil.verify(display.getVariable("INIT_POLICIES.prvfrm"), "INV_ADJUST_IDENTIFY") == 1)
              {
                  if(frmMain.promptMessageYN("dlgOkToSkipCreate") == 1)
                  {
                      display.setVariable("PRCS_SER_NUM_CAP_DTL.cancel_flg", "1");
                  }
                  else
                  {
                      CMtfUtil.reenter(frmMain.getIdentifier());
                  }
              }
              
              // Applies when the detail capture ran at subload or load level. From UNDIR_MENU it
              // only prompts; from PRCS_SER_NUM_CAP_DTL it can also clear subload info and undo
              // the adjustment rows.
              if(display.getVariable("PRCS_SER_NUM_CAP_DTL.lod_lvl").equals("S") || 
                      display.getVariable("PRCS_SER_NUM_CAP_DTL.lod_lvl").equals("L"))
              {
                  if(CMtfUtil.verify(display.getVariable("INIT_POLICIES.prvfrm"), "UNDIR_MENU") == 1)
                  {
                      if(frmMain.promptMessageYN("dlgOkToSkipCreate") == 1)
                      {
                          display.setVariable("PRCS_SER_NUM_CAP_DTL.cancel_flg", "1");
                      }
                      else
                      {
                          CMtfUtil.reenter(frmMain.getIdentifier());
                      }
                  }
                  
                  if(CMtfUtil.verify(display.getVariable("INIT_POLICIES.prvfrm"), "PRCS_SER_NUM_CAP_DTL") == 1)
                  {
                      if(frmMain.promptMessageYN("dlgOkToSkipCreate") == 1)
                      {
                          wmdMtf.clearSubloadInfo();
                          // isCancel is set only here, and later makes the closing step write 1
                          // into cancelClearValue.
                          isCancel = true;
                          display.setVariable("PRCS_SER_NUM_CAP_DTL.cancel_flg", "1");
                          if(display.getVariable("INV_ADJUST_IDENTIFY.oprcod").equals("INVADJ"))
                          {
                              try
                              {
                                  retStatus = 0;
                                  // Same delete-and-rebuild command text as the undirected
                                  // adjustment branch, guarded here by the INV_ADJUST_IDENTIFY
                                  // operation code.
                                  session.executeDSQL("[delete from rf_invadj " +                                  
                                          "       where devcod = '" + display.getVariable("global.devcod") + "' " +
                                          "         and stoloc = '" + display.getVariable("UNDIR_INVADJ.stoloc") + "'" +
                                          "         and oprcod = '" + display.getVariable("UNDIR_INVADJ.oprcod") + "' " +
                                          "         and wh_id = '" + display.getVariable("global.wh_id") + "'] "+
                                          "  catch (-1403); " +
                                          "[delete from rf_seradj " +                                  
                                          "       where devcod = '" + display.getVariable("global.devcod") + "'" +
                                          "         and stoloc = '" + display.getVariable("UNDIR_INVADJ.stoloc") +"'" +
                                          "         and wh_id = '" + display.getVariable("global.wh_id") + "']" +
                                          "  catch(-1403); " + 
                                          "process rf inventory adjust inventory list " +
                                          "    where stoloc = '" + display.getVariable("UNDIR_INVADJ.stoloc") + "'" +
                                          "      and oprcod = '" + display.getVariable("UNDIR_INVADJ.oprcod") + "' " +
                                          "      and devcod = '" + display.getVariable("global.devcod") + "'" +
                                          "      and wh_id = '" + display.getVariable("global.wh_id") + "'");   
                              }
                              catch(MocaException e)                           
                              {
                                  retStatus = e.getErrorCode();  
                              }
                              
                              if(retStatus != 0)
                              {
                                  frmMain.promptMessageAnyKey("errLoadingAdjustInvList");
                                  frmMain.formBack();
                              }
                          }   
                      }
                      else
                      {
                          // A No answer resets the DTL flag to 0 before asking to reenter this
                          // form.
                          display.setVariable("PRCS_SER_NUM_CAP_DTL.cancel_flg", "0");
                          CMtfUtil.reenter(frmMain.getIdentifier());
                      }        
                  }  
              }
              
              // Closing steps shared by every non-ASN path: clear the form, record a cancel if
              // isCancel was set, restore the part marker and return to the caller.
              frmMain.clearForm();
              if (isCancel) 
              {
                  efCancelClearValue.setText("1");                  
              }
              efPrtnumInd.setText("*");
              frmMain.formReturn();
          }          
      }
  }
  
 //---------------------------------------------------------------------------
  // Command: cmdFkeyList
  //---------------------------------------------------------------------------
  private class FkeyListCommand extends ACommand
  {
      /**
       * Fixed serial id for the serializable command class.
       */
      private static final long serialVersionUID = 0L;
      public FkeyListCommand()
      {
    	  super("cmdFkeyList", "FkeyList", "lblFkeyList", '2');
      }
      /**
       * Runs LIST_SERIAL_NUMBERS_SCANNED, the form whose invtid_list variable SerNumActions and
       * validateASNSerialNumber keep updating.
       */
      public void execute(IContainer _container)
          throws NullPointerException, 
            ClassNotFoundException,
            XFormAlreadyOnStack, 
            XInvalidState, 
            XInvalidRequest, 
            XInvalidArg, 
            XFailedRequest,
            MocaException
      {
          AFormLogic newFrm = null;
          newFrm = display.createFormLogic("LIST_SERIAL_NUMBERS_SCANNED");
          newFrm.run();
      }
   }

    /********************************************************************************
        Command Actions
     ********************************************************************************/
  //---------------------------------------------------------------------------
  // Command: cmdFkeyItmDtl
  //---------------------------------------------------------------------------
  private class FkeyItmDtlCommand extends ACommand
  {
      /**
       * Fixed serial id for the serializable command class.
       */
      private static final long serialVersionUID = 0L;
      
      public FkeyItmDtlCommand()
      {
          super("cmdFkeyItmDtl", "FkeyItmDtl", "lblFkeyItmDtl", '2');
      }
      
      /**
       * Opens ITEM_DETAIL for the part and client currently shown on this form.
       */
      public void execute(IContainer _container)
          throws NullPointerException, 
              ClassNotFoundException, 
              XFormAlreadyOnStack, 
              XInvalidState, 
              XInvalidRequest, 
              XInvalidArg, 
              XFailedRequest,
              MocaException
      {
    
          AFormLogic newForm = display.createFormLogic("ITEM_DETAIL");
          // The part and client are copied into ITEM_DETAIL variables after the form logic is
          // created and before it runs.
          display.setVariable("ITEM_DETAIL.prt_num", efPrtnum.getText());
          display.setVariable("ITEM_DETAIL.prt_client_id", efPrtClientId.getText());
          
          newForm.run();
  
      }
  }
  
  /*******************************************************************************

     Private functions

   ********************************************************************************/

  private boolean validateASNSerialNumber(StringBuilder asnDtlList) throws Exception 
  {
      MocaResults rs = session.getGlobalMocaResults();
      
      if (efSerNum.getText().length() > 0) 
      {            
          // Validating serial number with the Invtid
          try
          {
              rs = null; 
              
              // Without reduced quantity, the ASN receiving list command validates by invtid1,
              // serial, part, client and warehouse.
              if(display.getVariable("PRCS_SER_NUM_CAP_DTL.asnRedQty").isEmpty())
              {
                  rs = session.executeDSQL(
                  "list rf serialized inventory for asn receiving " +
                  "    where invtid = '" + efInvtid1.getText() + "' " + 
                  "      and ser_num = '" + escapeQuotes(efSerNum.getText()) + "' " +
                  "      and prtnum = '" + efPrtnum.getText() + "' " + 
                  "      and prt_client_id = '" + efPrtClientId.getText() + "' " +
                  "     and wh_id  = '" + display.getVariable("global.wh_id") + "' ");
               }
               else
               {
                   // With reduced quantity, the serial's id in inv_ser_num must be a detail on the
                   // invtid1 load; @? = 0 gates each piped step, so invtid is published only when
                   // both steps succeed.
                   rs = session.executeDSQL(
                   "[select invtid " + 
                     "   from inv_ser_num " +    
                     " where ser_num = '" + escapeQuotes(efSerNum.getText()) + "' ]" +  
                     " |" +  
                     " if(@? =0) " +
                     " { " +   
                     "     list inventory details " +                       
                     "         where lodnum = '" + efInvtid1.getText() + "' " +
                     "           and dtlnum = @invtid " +  
                     "      |" +   
                     "      if(@? = 0) " +
                     "      { " +
                     "          publish data " +  
                     "              where invtid = @invtid" +  
                     "      } " +  
                     " }");
               }
          } 
          catch (MocaException e) 
          {
              display.beep();
              frmMain.promptMessageAnyKey("errInvalidSernum");   
              efSerNum.clear();
              return false;
          } 
          
          // Continues only when the lookup returned a row; an empty result returns true without
          // counting.
          if (rs != null && rs.next()) 
          {
              // Both checks give the same prompt. Since ser_num is non-empty here, together they
              // reject any serial already in lstSerNum, whatever prcser holds.
              if (!efPrcSer.getText().equals("1")
              && lstSerNum.contains(efSerNum.getText()))
              {
                  display.beep();
                  frmMain.promptMessageAnyKey("errSerNumCnfrmdAgainstASNLoad");
                  efSerNum.clear();
                  return false;
              }
              if (!lstSerNum.isEmpty()
                      && !efSerNum.getText().isEmpty()
                      && lstSerNum.contains(efSerNum.getText())) 
              {
                  display.beep();
                  frmMain.promptMessageAnyKey("errSerNumCnfrmdAgainstASNLoad");
                  efSerNum.clear();
                  return false;
              }
              
              // First acceptance of a serial adds it to lstSerNum and counts it, so a rescan of it
              // on this instance is caught above.
              if (efSerNum.getText().length() > 0 
                      && !lstSerNum.contains(efSerNum.getText())) 
              {
                  lstSerNum.add(efSerNum.getText());
                  efPrcSer.addString("1"); //add 1 to processed serials
              }
              
              // Don't report serialnumber into the LIST_SERIAL_NUMBERS_SCANNED form if asnredqty is enabled.                 
              if (!display.getVariable("PRCS_SER_NUM_CAP_DTL.asnRedQty").isEmpty()) 
              {
                  // The caller's builder already ends in a comma when the list had entries, so for
                  // example D1, plus D7 is published as D1,D7.
                  asnDtlList.append(rs.getString("invtid"));
                  display.setVariable("LIST_SERIAL_NUMBERS_SCANNED.invtid_list", asnDtlList.toString());
              }
          }   
      }
      
      return true;
  } 
  
  /**
   * Doubles each single quote so the serial can sit inside the quoted literals of the commands
   * above; for example AB'C becomes AB''C. A null value is returned as null.
   */
  private static String escapeQuotes(String value)
  {
      return value == null ? null : value.replace("'", "''");
  }
  
  /**
   * Shows the overflow marker when the part text is longer than the field's width. For example, 12
   * characters in a field of width 10 makes it visible.
   */
  private void setPrtnumIndicator()
  {
      if (efPrtnum.getText().length() > efPrtnum.getWidth()) 
      {
          efPrtnumInd.setVisible(true);
      } 
      else 
      {
          efPrtnumInd.setVisible(false);
      }
  }
  
  /**
   * Copies scanned values into this form's variables, and only when both
   * PRCS_SER_NUM_CAP.isBarCodeScan and IDENTIFY_LOAD.isBarCodeCatch are true; otherwise it returns
   * false with nothing changed. The htScannedFields map must be present, with non-null keys and
   * values, because toString is called on each.
   */
  public boolean setBarCodeFields() throws Exception
  {  

      if(!display.getVariable("PRCS_SER_NUM_CAP.isBarCodeScan").equals("true"))
      {
          return false;
      }
        //If the BarCode Catch Function is On   
      if(!display.getVariable("IDENTIFY_LOAD.isBarCodeCatch").equals("true"))
      {
          return false;
      }  
                
      HashMap<?, ?> htScannedFields = (HashMap<?,?>)session.getGlobalObjMap().get("htScannedFields");
      Iterator<?> keys = htScannedFields.keySet().iterator();
       
      while(keys.hasNext())
      {
          String strKey = keys.next().toString();
          String strVal = htScannedFields.get(strKey).toString();
          
          // The key sernum is renamed to ser_num to match this form's field. For example, sernum
          // X1 and prtnum P1 set GET_SERIAL_NUMBER.ser_num to X1 and GET_SERIAL_NUMBER.prtnum to
          // P1.
          if(strKey.equals("sernum"))
          {
              display.setVariable("GET_SERIAL_NUMBER.ser_num", strVal);
          }
          else
          {
              display.setVariable("GET_SERIAL_NUMBER." + strKey, strVal);
          }
      }
      
      // True tells the caller the values were copied; onFormEntry ignores the result.
      return true;
  }  
}
