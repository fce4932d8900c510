/*
 * Drives a handheld form that records alternate part numbers for the parts held at a storage
 * location. When the display variables ask for it, form entry loads each distinct part and client
 * at the location into lstGeneral as client/part pairs, then shows one pair at a time. Leaving the
 * form looks for a matching alternate-part record, creates one when none is found, and re-enters
 * the same form. The display variables Single_Part, From_ALT_PART_flg, Change_Part and index are
 * state shared between these handlers, and they decide whether entry reloads, advances or keeps
 * the current part. The Done command moves to the next pair until Exit_Form is set, then returns
 * to the caller with formBack.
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
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.WMDConstants;
import com.belberen.wmd.WMDErrors;

import java.util.ArrayList;
import java.util.List;

/**
 * This class uses the resource Id of ALT_PART_CAPTURE.
 */
public class AltPartCapture extends AFormLogic {
    
    /**
     * Builds the form, wires each editable field to its own action class and binds the three
     * commands. Fields and commands must exist before run shows the form, because every handler
     * reads them directly.
     */
    public AltPartCapture(IDisplay _display) throws Exception {
        super(_display);
        
        frmMain = _display.createForm("ALT_PART_CAPTURE");
  
        // Form-level entry and exit handling lives in this one adapter, so loading parts and
        // saving mappings both depend on it being registered on frmMain.
        actAltPartCapture = new AltPartCaptureActions();
        frmMain.addWidgetAction(actAltPartCapture);
        segDef = frmMain.createSegment("segDef", false);
        
        // This is not visible on the form but is being used to know how 
        // many rows to cycle through
        efNumRows = segDef.createEntryField("num_rows");
        efNumRows.setVisible(false);
        
        // Set once all parts have been cycled through, so the form can be exited
        efExitForm = segDef.createEntryField("Exit_Form");
        efExitForm.setVisible(false);
        
        // formTtl
        frmMain.setTitle(ALT_PART_CAPTURE_ttlAltPartCapture);
        
        // efPrtnum
        efPrtnum =
                segDef
                    .createEntryField(ALT_PART_CAPTURE_prtnum, ALT_PART_CAPTURE_prtnumCapt);
        // Part number and client id are filled by code from the location query or the display
        // variables, never typed, so they stay disabled but visible.
        efPrtnum.setEnabled(false);
        efPrtnum.setVisible(true);
        efPrtnum.setEntryRequired(false);
        
        // efPrtClientId
        efPrtClientId =
                segDef
                    .createEntryField(ALT_PART_CAPTURE_prt_client_id, ALT_PART_CAPTURE_prt_client_idCapt);
        efPrtClientId.setEnabled(false);
        efPrtClientId.setVisible(true);
        efPrtClientId.setEntryRequired(false);
        
        // efAltPart
        efAltPart =
                segDef
                    .createEntryField(ALT_PART_CAPTURE_alt_part, ALT_PART_CAPTURE_alt_partCapt);
        efAltPart.setEnabled(true);
        efAltPart.setVisible(true);
        efAltPart.setEntryRequired(false);
        actAltPart = new AltPartActions();
        efAltPart.addWidgetAction(actAltPart);
        
        // efAltPrtTyp
        efAltPrtTyp =
                segDef
                    .createEntryField(ALT_PART_CAPTURE_alt_prt_typ, ALT_PART_CAPTURE_alt_prt_typCapt);
        efAltPrtTyp.setEnabled(true);
        efAltPrtTyp.setVisible(true);
        // Alternate part type is the only field marked entry-required; the other fields are
        // checked, if at all, by their onFieldExit handlers.
        efAltPrtTyp.setEntryRequired(true);
        actAltPrtTyp = new AltPrtTypActions();
        efAltPrtTyp.addWidgetAction(actAltPrtTyp);
        
        // efUomcod
        efUomcod =
                segDef
                    .createEntryField(ALT_PART_CAPTURE_uomcod, ALT_PART_CAPTURE_uomcodCapt);
        efUomcod.setEnabled(true);
        efUomcod.setVisible(true);
        efUomcod.setEntryRequired(false);
        actUomcod = new UomcodActions();
        efUomcod.addWidgetAction(actUomcod);
        
        // efRfidFilterValCod
        efRfidFilterValCod =
                segDef
                    .createEntryField(ALT_PART_CAPTURE_rfid_filter_val_cod, ALT_PART_CAPTURE_rfid_filter_val_codCapt);
        efRfidFilterValCod.setEnabled(true);
        efRfidFilterValCod.setVisible(true);
        efRfidFilterValCod.setEntryRequired(false);
        actRfidFilterValCod = new RfidFilterValCodActions();
        efRfidFilterValCod.addWidgetAction(actRfidFilterValCod);
        
        // efPrtnumInd
        efPrtnumInd = segDef.createEntryField(ALT_PART_CAPTURE_PrtnumInd);
        // Hidden holder for the "*" marker, which setPrtnumIndicator shows when the part number is
        // wider than its field.
        efPrtnumInd.setEnabled(false);
        efPrtnumInd.setVisible(false);
        efPrtnumInd.setText("*");
        // cmdFkeyItmDtl
        
        cmdFkeyItmDtl = new FkeyItmDtlCommand();
        // The commands are hidden and reached only through their bound keys.
        cmdFkeyItmDtl.setVisible(false);
        frmMain.bind(cmdFkeyItmDtl);
        cmdFkeyItmDtl.bind(WMDConstants.VK_FKEY_ITMDTL);
         
        
        // cmdFkeyDone
        cmdFkeyDone = new FkeyDoneCommand();
        
        cmdFkeyDone.setVisible(false);
        frmMain.bind(cmdFkeyDone);
        cmdFkeyDone.bind(WMDConstants.VK_FKEY_DONE);

        // The default cancel command is replaced by the back command
        frmMain.unbind(frmMain.getCancelCommand());

        // cmdFkeyBack
        cmdFkeyBack = new FkeyBackCommand();
        cmdFkeyBack.setVisible(false);
        frmMain.bind(cmdFkeyBack);
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
        
        // A temporary place to hold data until the processing is complete
        lstGeneral = new ArrayList<String>();
        
    }

    /**
     * Blocks in frmMain.interact, during which the registered actions and commands do all the
     * work.
     */
    @Override
    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
            XFailedRequest, XFormAlreadyOnStack {

        frmMain.interact();
    }

    /*
     * Declarations
     */

    /**
     * The <code>AltPartCaptureActions</code> class.
     */

    private class AltPartCaptureActions extends CWidgetActionAdapter {

        /**
         * Returns true to show the form, or false after formBack when no part was collected. With
         * Single_Part equal to "1" the list logic is skipped and only the indicator is refreshed,
         * so the part fields keep whatever was set outside this handler.
         */
        public boolean onFormEntry(IForm _frm) throws Exception {
            int retStatus = 0;
            MocaResults rs = session.getGlobalMocaResults();
            
            efPrtnumInd.setVisible(false);
            efPrtnum.setEnabled(false);
            if(CMtfUtil.compare(display.getVariable(VARIABLE_ALT_PART_Single_Part),"1")!=0){
                // If there are several parts at the location, we need to cycle through them before we exit
                if (CMtfUtil.compare(display.getVariable(VARIABLE_ALT_PART_From_ALT_PART_flg), "1") == 0) {
                    try {
                        // Clearing rs first means a failed query leaves it null instead of holding
                        // earlier global results.
                        rs = null;
                        retStatus = 0;
                        
                        // The location and warehouse come from display variables and pass through
                        // escapeQuotes, so a quote inside either value cannot end the literal
                        // early.
                        rs = session.executeDSQL("[select distinct invdtl.prtnum,                                                    invdtl.prt_client_id                                      from invdtl,                                           invsub,                                           invlod                                      where invlod.lodnum  = invsub.lodnum                                       and invsub.subnum = invdtl.subnum                                       and invlod.stoloc  = '"
                                                 + escapeQuotes(display.getVariable(VARIABLE_ALT_PART_stoloc))
                                                 + "'                                      and invlod.wh_id   = '"
                                                 + escapeQuotes(display.getVariable(VARIABLE_GLOBAL_wh_id)) + "']");
                    }
                    catch (MocaException e) {
                        // A query failure is reduced to its error code. Any nonzero code,
                        // including the no-rows case, is shown as the no-inventory message and
                        // skips the loading loop.
                        retStatus = e.getErrorCode();
                    }
        
                    if (retStatus != 0) {
                        frmMain.displayMessage(ERROR_MESSAGE_errNoInventoryAtLoc);
                    }
                    else {
                        if ((rs != null) && (retStatus == 0)) {
                            // The rows are then read back from the session's global results rather
                            // than from the value returned by executeDSQL.
                            retStatus = CMtfUtil.getResults(display);
                            
                            rs = session.getGlobalMocaResults();
                        }
                        if (rs != null) {
                            // The row count is stored as text so the loop can compare it with the
                            // index variable, which is also text.
                            efNumRows.setText(Integer.toString(rs.getRowCount()));
                        }
                        else {
                            efNumRows.setText(Integer.toString(0));
                        }
                        // Appends the client id and then the part number for every row, so
                        // lstGeneral holds pairs in that order; for two parts it becomes [client1,
                        // part1, client2, part2]. The loop ends only when the index variable's
                        // text equals efNumRows, so it relies on the index being stepped once per
                        // row.
                        do {
                            efPrtClientId.setText(CMtfUtil.getValue(rs, "prt_client_id"));
                            lstGeneral.add(efPrtClientId.getText());

                            efPrtnum.setText(CMtfUtil.getValue(rs, "prtnum"));
                            setPrtnumIndicator();
                            lstGeneral.add(efPrtnum.getText());
                                
                            // We need a variable to keep track of how many have been looped through
                            if (display.getEntryField(VARIABLE_ALT_PART_index)!=null){
                                // If this entry field is missing, the index is not stepped here at
                                // all.
                                display.getEntryField(VARIABLE_ALT_PART_index).addString("1");
                            }
                            
                            // The cursor moves only while more rows remain. When rs.next fails,
                            // retStatus records the no-rows code, but only the loop condition
                            // decides whether the loop repeats.
                            if (CMtfUtil.compare(display.getVariable(VARIABLE_ALT_PART_index), efNumRows.getText()) != 0) {
                                if ((rs != null) && (rs.next())) {
                                    retStatus = 0;
                                }
                                else {
                                    retStatus = WMDErrors.eDB_NO_ROWS_AFFECTED;
                                }
                            }
                        } while (!(display.getVariable(VARIABLE_ALT_PART_index)).equals(efNumRows.getText()));
                    }
                    
                    // Resetting these here makes the next entry skip the query, read the list from
                    // position 0, and advance to the next pair because Change_Part is "0".
                    display.setVariable(VARIABLE_ALT_PART_From_ALT_PART_flg, "0");
                    display.setVariable(VARIABLE_ALT_PART_Change_Part, "0");
                    display.setVariable(VARIABLE_ALT_PART_index, "0");
                    
                }
                
                // No part at the location: nothing to show, so go back to the calling form.
                if (lstGeneral.isEmpty()) {
                    frmMain.formBack();
                    return false;
                }
                // Change_Part is "0" after loading or after Done, and "1" after onFormExit saved a
                // mapping. Only in the first case does entry move on to the next pair, so after a
                // save the same part is shown again for another alternate.
                if (CMtfUtil.compare(display.getVariable(VARIABLE_ALT_PART_Change_Part), "0") == 0) {
               
                    // The index is used as a list position: it is read once for the client id and,
                    // after the step, again for the part number. With [client1, part1, client2,
                    // part2] and index "0", this shows client1 and part1, provided each step moves
                    // the index by one.
                    efPrtClientId.setText(lstGeneral.get(Integer.parseInt(display.getVariable(VARIABLE_ALT_PART_index))));
                    if (display.getEntryField(VARIABLE_ALT_PART_index)!=null){
                        display.getEntryField(VARIABLE_ALT_PART_index).addString("1");
                    }
                
                    efPrtnum.setText(lstGeneral.get(Integer.parseInt(display.getVariable(VARIABLE_ALT_PART_index))));
                    setPrtnumIndicator();
                
                    if (display.getEntryField(VARIABLE_ALT_PART_index)!=null){
                        display.getEntryField(VARIABLE_ALT_PART_index).addString("1");
                    }
                   
                }
                
                // When the index equals the list size, every pair has been shown; with two parts
                // that is the text "4". Exit_Form then lets Done leave the form instead of
                // re-entering it.
                if (CMtfUtil.compare(display.getVariable(VARIABLE_ALT_PART_index),
                                     Integer.toString(lstGeneral.size())) == 0) {
                    
                    // If this is itteration is done, we need to cycle out
                    efExitForm.setText("1");
                }
            }
            
            // This is to display the asterisk indicator in case prtnum gets redisplayed
            setPrtnumIndicator();
            
            return true;
        }
        
        
        
        /**
         * Always returns false and re-enters the form. Leaving the form this way saves the mapping
         * and stays on the same part rather than closing.
         */
        public boolean onFormExit(IForm _frm) throws Exception
        {
            
            
            int retStatus = 0;
            
            // Make sure there isn't already a part mapped
            try {
                retStatus = 0;
                
                // Matches on alternate part, part, client and type. For uomcod and
                // rfid_filter_val_cod a stored NULL also matches, so a record without them already
                // counts as existing.
                session.executeDSQL("[select 1                          from alt_prtmst                         where alt_prtnum           = '"
                                    + escapeQuotes(efAltPart.getText())
                                    + "'                           and prtnum               = '"
                                    + escapeQuotes(efPrtnum.getText())
                                    + "'                           and prt_client_id        = '"
                                    + escapeQuotes(efPrtClientId.getText())
                                    + "'                           and alt_prt_typ          = '"
                                    + escapeQuotes(efAltPrtTyp.getText())
                                    + "'                           and (uomcod              = '"
                                    + escapeQuotes(efUomcod.getText())
                                    + "' or uomcod is NULL)                          and (rfid_filter_val_cod = '"
                                    + escapeQuotes(efRfidFilterValCod.getText()) + "' or rfid_filter_val_cod is NULL)]");
                
            }
            catch (MocaException e) {
                retStatus = e.getErrorCode();
            }
            // Only the no-rows code leads to creation. A success means the mapping exists, and any
            // other error code skips creation without a message.
            if (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED) {
                try {
                    retStatus = 0;
                    
                    // Unlike the lookup, the create always passes uomcod and rfid_filter_val_cod
                    // as quoted text, and it adds the warehouse from the global variable.
                    session.executeDSQL("create alternate part                            where alt_prtnum          = '"
                                        + escapeQuotes(efAltPart.getText())
                                        + "'                              and prtnum              = '"
                                        + escapeQuotes(efPrtnum.getText())
                                        + "'                              and prt_client_id       = '"
                                        + escapeQuotes(efPrtClientId.getText())
                                        + "'                              and alt_prt_typ         = '"
                                        + escapeQuotes(efAltPrtTyp.getText())
                                        + "'                              and uomcod              = '"
                                        + escapeQuotes(efUomcod.getText())
                                        + "'                             and rfid_filter_val_cod = '"
                                        + escapeQuotes(efRfidFilterValCod.getText()) + "' and wh_id = '"
                                        + escapeQuotes(display.getVariable(VARIABLE_GLOBAL_wh_id)) + "'");
                }
                catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }
                if (retStatus != 0) {
                    
                    // On a failed create the error is shown and re-entry of the form is requested.
                    // Execution still continues below, so Change_Part is set and the fields are
                    // cleared the same way.
                    frmMain.displayErrorMessage();
                    CMtfUtil.reenter(frmMain.getIdentifier());
                }
            }
            // Setting Change_Part to "1" stops the next onFormEntry from advancing through
            // lstGeneral. The part and client are parked in display variables because clearForm is
            // about to empty the fields.
            display.setVariable(VARIABLE_ALT_PART_Change_Part, "1");
            display.setVariable(VARIABLE_ALT_PART_prtnum,efPrtnum.getText());
            display.setVariable(VARIABLE_ALT_PART_prt_client_id,efPrtClientId.getText());
            
            // The indicator's "*" is written back right after clearForm, as it is after every
            // clearForm call in this class, before the part fields are restored from the
            // variables.
            frmMain.clearForm();
            efPrtnumInd.setText("*");
                        
            efPrtnum.setText(display.getVariable(VARIABLE_ALT_PART_prtnum));
            efPrtClientId.setText(display.getVariable(VARIABLE_ALT_PART_prt_client_id));

            CMtfUtil.reenter(frmMain.getIdentifier());
            return false;
        }


    }

    /**
     * The <code>AltPartActions</code> class.
     */

    private class AltPartActions extends CWidgetActionAdapter {

        /**
         * Blocks leaving the alternate-part field while it is empty, by showing a message and
         * asking for re-entry; any non-empty value passes.
         */
        public boolean onFieldExit(IInteractiveWidget _ef)
                throws Exception {

            if (CMtfUtil.length(efAltPart) == 0) {
                frmMain.displayMessage(ERROR_MESSAGE_errEnterAltorF6);
                return CMtfUtil.reenter("");
            }
            return true;
        }

    }

    /**
     * The <code>AltPrtTypActions</code> class.
     */

    private class AltPrtTypActions extends CWidgetActionAdapter {

        /**
         * Looks up the type only when it is exactly one character long, so a blank or longer value
         * passes this check unchanged. A lookup failure of any kind is shown as an invalid part
         * type.
         */
        public boolean onFieldExit(IInteractiveWidget _ef)
                throws Exception {

            int retStatus = 0;
            
            if (CMtfUtil.length(efAltPrtTyp) == 1) {
                try {
                    retStatus = 0;
                    
                    session.executeDSQL("list alternate part types                             where alt_prt_typ = '"
                                        + escapeQuotes(efAltPrtTyp.getText()) + "'");
                }
                catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }
                if (retStatus != 0) {
                    frmMain.displayMessage(ERROR_MESSAGE_errInvalidPartType);
                    return CMtfUtil.reenter("");
                }

            }
            return true;
        }

    }

    /**
     * The <code>RfidFilterValCodActions</code> class.
     */

    private class RfidFilterValCodActions extends CWidgetActionAdapter {

        /**
         * When the field reports zero length, its text is set to an empty string, so the create in
         * onFormExit sends an empty literal for it.
         */
        public boolean onFieldExit(IInteractiveWidget _ef)
                throws Exception {

            if (CMtfUtil.length(efRfidFilterValCod) == 0) {

                efRfidFilterValCod.setText("");
            }

            return true;
        }

    }

    /**
     * The <code>UomcodActions</code> class.
     */

    private class UomcodActions extends CWidgetActionAdapter {

        /**
         * Same handling as the RFID filter field: a zero-length unit-of-measure value is stored as
         * an empty string.
         */
        public boolean onFieldExit(IInteractiveWidget _ef)
                throws Exception {

            if (CMtfUtil.length(efUomcod) == 0) {
                efUomcod.setText("");

            }
            return true;
        }

    }

    /**
     * The <code>FkeyItmDtlCommand</code> command class.
     */

    private class FkeyItmDtlCommand extends ACommand {

        private static final long serialVersionUID = 0L;

        /**
         * The constructor of the <code>FkeyItmDtlCommand</code> class.
         */
        public FkeyItmDtlCommand() {

            // Registers the item-detail command under its command, action and label ids with the
            // character '2'.
            super(CMD_FkeyItmDtl, ACTION_CMD_FkeyItmDtl, LABEL_CMD_FkeyItmDtl,
                    '2');

        }

        public void execute(IContainer _container)
                throws NullPointerException, ClassNotFoundException,
                XFormAlreadyOnStack, XInvalidState, XInvalidRequest,
                XInvalidArg, XFailedRequest, MocaException {

            // The part and client are set after the item-detail form logic is created and before
            // run, and they take whatever is currently in the part fields.
            AFormLogic newForm = display.createFormLogic("ITEM_DETAIL");
            display.setVariable("ITEM_DETAIL.prt_num", efPrtnum.getText());
            display.setVariable("ITEM_DETAIL.prt_client_id", efPrtClientId.getText());            
            newForm.run();
        }
    }

    /**
     * The <code>FkeyDoneCommand</code> command class.
     */

    private class FkeyDoneCommand extends ACommand {

        private static final long serialVersionUID = 0L;

        /**
         * The constructor of the <code>FkeyDoneCommand</code> class.
         */
        public FkeyDoneCommand() {

            super(CMD_FkeyDone, ACTION_CMD_FkeyDone, LABEL_CMD_FkeyDone, '6');

        }

        /**
         * Change_Part is cleared first on every path, so the next onFormEntry moves to the next
         * stored pair.
         */
        public void execute(IContainer _container)
                throws XFormAlreadyOnStack {
            
            display.setVariable(VARIABLE_ALT_PART_Change_Part, "0");
            
            // In single-part mode there is nothing to cycle through, so the form is cleared, the
            // list emptied and the caller shown again.
            if(CMtfUtil.compare(display.getVariable(VARIABLE_ALT_PART_Single_Part),"1")==0){
                frmMain.clearForm();
                efPrtnumInd.setText("*");
                lstGeneral.clear();
                frmMain.formBack();
                return;
            }
            
            // Until Exit_Form is "1", the form is cleared and re-entered, which makes onFormEntry
            // load the next client/part pair from lstGeneral.
            if (CMtfUtil.compare(efExitForm.getText(), "1") != 0) {
                frmMain.clearForm();
                efPrtnumInd.setText("*");
                CMtfUtil.reenter(frmMain.getIdentifier());
                return;
            }
            // After the last pair, the list is emptied so a later entry does not reuse the old
            // parts, and control returns to the caller.
            frmMain.clearForm();
            efPrtnumInd.setText("*");
            lstGeneral.clear();
            frmMain.formBack();
        }

    }

    /**
     * The <code>FkeyBackCommand</code> command class.
     */
    private class FkeyBackCommand extends ACommand {

        private static final long serialVersionUID = 0L;

        /**
         * The constructor of the <code>FkeyBackCommand</code> class.
         */
        public FkeyBackCommand() {

            super(CMD_FkeyBack, ACTION_CMD_FkeyBack, LABEL_CMD_FkeyBack,
                    '1');
        }

        /**
         * Leaves without saving: the form is cleared and the caller shown, while lstGeneral and
         * the display variables are kept as they are.
         */
        public void execute(IContainer _container)
                throws XFormAlreadyOnStack {

            // Values will not be stored when backing out of the form;
            frmMain.clearForm();
            efPrtnumInd.setText("*");
            
            frmMain.formBack();
        }

    }

    /*
     * Class methods
     */



    private void setPrtnumIndicator() {

        // This checks the length of the prtnum with the field width, and displays
        // the asterisk indicator if the prtnum is longer than the field
        if (efPrtnum.getText().length() > efPrtnum.getWidth()) {
            // Compares character count with field width: a 12-character part in a 10-wide field
            // shows the marker, and a 10-character one hides it.
            efPrtnumInd.setVisible(true);
        }
        else {
            efPrtnumInd.setVisible(false);
        }
    }

    // Doubles single quotes so a value can be placed inside a quoted literal
    private static String escapeQuotes(String value) {
        // Each single quote becomes two, so AB'C becomes AB''C; a null value is returned as null.
        return value == null ? null : value.replace("'", "''");
    }
    
    /*
     * Named Constants
     */  

    

    
    // ALT_PART_CAPTURE Form
    public static final String ALT_PART_CAPTURE_prtnum              = "prtnum";
    /**
     * Entry-field ids for the form; their values equal the column names used in the queries.
     */
    public static final String ALT_PART_CAPTURE_prt_client_id       = "prt_client_id";
    public static final String ALT_PART_CAPTURE_alt_part            = "alt_part";
    public static final String ALT_PART_CAPTURE_alt_prt_typ         = "alt_prt_typ";
    public static final String ALT_PART_CAPTURE_uomcod              = "uomcod";
    public static final String ALT_PART_CAPTURE_rfid_filter_val_cod = "rfid_filter_val_cod";
    public static final String ALT_PART_CAPTURE_PrtnumInd           = "PrtnumInd";
    
    // Actions/Segments/Commands
    public static final String ACTION_CMD_FkeyItmDtl         = "FkeyItmDtl";
    public static final String ACTION_CMD_FkeyDone           = "FkeyDone";
    public static final String ACTION_CMD_FkeyBack           = "FkeyBack";

    public static final String CMD_FkeyItmDtl         = "cmdFkeyItmDtl";
    public static final String CMD_FkeyDone           = "cmdFkeyDone";
    public static final String CMD_FkeyBack           = "cmdFkeyBack";
    
    // Labels/Hints
    public static final String LABEL_CMD_FkeyItmDtl    = "lblFkeyItmDtl";
    public static final String LABEL_CMD_FkeyDone      = "lblFkeyDone";
    public static final String LABEL_CMD_FkeyBack      = "lblFkeyBack";

    public static final String ALT_PART_CAPTURE_ttlAltPartCapture = "ttlAltPartCapture";
    public static final String ALT_PART_CAPTURE_prtnumCapt 	      = "LblPrtnumCaption";
    public static final String ALT_PART_CAPTURE_prt_client_idCapt = "LblClientIdCaption";
    public static final String ALT_PART_CAPTURE_alt_partCapt 	  = "LblAltCaption";
    public static final String ALT_PART_CAPTURE_alt_prt_typCapt   = "LblAltTypCaption";
    public static final String ALT_PART_CAPTURE_uomcodCapt        = "LblAltUomCaption";
    public static final String ALT_PART_CAPTURE_rfid_filter_val_codCapt = "LblAltRfidCaption";
    
    // Error Messages
    public static final String ERROR_MESSAGE_errEnterAltorF6     = "errEnterAltorF6";
    public static final String ERROR_MESSAGE_errInvalidPartType  = "errInvalidPartType";
    public static final String ERROR_MESSAGE_errNoInventoryAtLoc = "errNoInventoryAtLoc";
    
    
    // Variables
    public static final String VARIABLE_ALT_PART_prtnum                  = "ALT_PART.prtnum";
    /**
     * Display variable keys read and written through display.getVariable and setVariable. The
     * ALT_PART values steer onFormEntry and the Done command.
     */
    public static final String VARIABLE_ALT_PART_Change_Part             = "ALT_PART.Change_Part";
    public static final String VARIABLE_ALT_PART_From_ALT_PART_flg       = "ALT_PART.From_ALT_PART_flg";
    public static final String VARIABLE_ALT_PART_stoloc                  = "ALT_PART.stoloc";
    public static final String VARIABLE_ALT_PART_Single_Part             = "ALT_PART.Single_Part";
    public static final String VARIABLE_ALT_PART_index                   = "ALT_PART.index";
    public static final String VARIABLE_ALT_PART_prt_client_id           = "ALT_PART.prt_client_id";
    public static final String VARIABLE_GLOBAL_wh_id                     = "global.wh_id";

    /*
     * Attributes
     */

    /* Actions */
    public IWidgetActionValidator actAltPartCapture;
    public IWidgetActionValidator actAltPart;
    public IWidgetActionValidator actAltPrtTyp;
    public IWidgetActionValidator actUomcod;
    public IWidgetActionValidator actRfidFilterValCod;

    /* Segments */
    public IFormSegment segDef;

    /* Entry fields */
    public IEntryField efExitForm;
    public IEntryField efAltPart;
    public IEntryField efAltPrtTyp;
    public IEntryField efNumRows;
    public IEntryField efPrtClientId;
    public IEntryField efPrtnum;
    public IEntryField efPrtnumInd;
    public IEntryField efRfidFilterValCod;
    public IEntryField efUomcod;

    /* Commands */
    public ICommand cmdFkeyBack;
    public ICommand cmdFkeyDone;
    public ICommand cmdFkeyItmDtl;

    /*Java List*/
    public List<String> lstGeneral;
}
