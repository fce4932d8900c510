package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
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
import com.belberen.wmd.WMDErrors;
import com.belberen.wmd.mtfutil.CNonInventoryWrkflw;

import org.apache.log4j.Logger;

/**
 * 
 *   Class implements the Unload Master Receipt Form Logic.
 *
 */
public class UnloadMasterReceipt extends AFormLogic 
{
    private ICommand               cmdFkeyBack;
    private IEntryField            efDckLoc;
    private IEntryField            efDstLoc;
    private IEntryField            efTrkNum;
    private IEntryField            efStolocTranslated;
    private IFormSegment           segDef;
    private IWidgetActionValidator actDstLoc;
    private IWidgetActionValidator actTrkNum;
    private IWidgetActionValidator actForm;
    /**
     * trlrId is set only when validateTrkNum succeeds. It is then used by the trailer services
     * check, the unload, the remaining-receipts lookup and the trailer close. Nothing in this
     * class resets it between entries.
     */
    private String                 trlrId;
    /**
     * whId is read once in the constructor, so every command uses the warehouse that was current
     * when the form was built.
     */
    private String               whId;
    private static final Logger LOG = Logger.getLogger(UnloadMasterReceipt.class);
    
    /**
     * Constructor
     * @param theDisplay
     * @throws Exception 
     *-----------------------------------------------------------------------------
     */
    public UnloadMasterReceipt(IDisplay theDisplay) throws Exception {
        super(theDisplay);        

        super.frmMain = super.display.createForm("UNLOAD_MASTER_RECEIPT");

        // Configure the form action
        actForm = new UnloadMasterReceiptActions();
        super.frmMain.addWidgetAction(actForm);

        this.segDef = super.frmMain.createSegment("segDef", false);

        // Configure the form title and widgets
        super.frmMain.setTitle("ttlUnloadMasterReceipt");

        // Configure the dstloc field
        this.efDstLoc = this.segDef.createEntryField("dstloc", "lblDstLoc");
        this.efDstLoc.setEnabled(true);
        this.efDstLoc.setVisible(true);
        this.efDstLoc.setEntryRequired(true);
        this.actDstLoc = new DstLocActions();
        this.efDstLoc.addWidgetAction(this.actDstLoc);
        
        // Configure the hidden translated stoloc field
        this.efStolocTranslated = this.segDef.createEntryField("stoloc_translated");
        this.efStolocTranslated.setVisible(false);
        
        // Configure the rec_loc field
        this.efDckLoc = this.segDef.createEntryField("rec_loc", "lblSrcLoc");
        // rec_loc is display only. validateTrkNum fills it with the trailer's yard location.
        this.efDckLoc.setEnabled(false);
        this.efDckLoc.setVisible(true);
        this.efDckLoc.setEntryRequired(false);

        // Configure the trknum field
        this.efTrkNum = this.segDef.createEntryField("trknum", "lblTrkNum");
        this.efTrkNum.setEnabled(true);
        this.efTrkNum.setVisible(true);
        // Focus starts on trknum even though dstloc is created first, because the tracking number
        // is entered before the destination.
        this.efTrkNum.setFocus();
        this.efTrkNum.setEntryRequired(true);
        this.actTrkNum = new TrkNumActions();
        this.efTrkNum.addWidgetAction(this.actTrkNum);
        
        // Configure FKEY definitions
        super.frmMain.unbind(super.frmMain.getCancelCommand());

        this.cmdFkeyBack = new FkeyBackCommand();
        this.cmdFkeyBack.setVisible(false);
        super.frmMain.bind(this.cmdFkeyBack);
        this.cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
        
        this.whId = super.display.getVariable("global.wh_id");
        
        LOG.trace("Succesfully instantiated [" + this.getClass().getName() +
                         "] form class.");
    }

    /**
     * This method executes the default form for the UnloadMasterReceipt class.
     * 
     *-----------------------------------------------------------------------------
     */
    public final void run() 
        throws XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, 
               XFormAlreadyOnStack 
    {
        super.frmMain.interact();
    }
    
    /**
     * 
     *   Inner class to implement the back key command.
     *
     */    
    private class FkeyBackCommand extends ACommand 
    {
        /** Class Serial Version ID */
        private static final long   serialVersionUID    = 0l;

        /**
         * Constructor class to build signature of the command.
         */
        public FkeyBackCommand() {
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }
        
        /**
         * Method is executed when the user presses the fkey.  It records
         * this form as the previous form and goes back.
         * 
         * @param theContainer Container of method execution.
         */
        @Override
        public void execute(IContainer theContainer) throws XFormAlreadyOnStack {
            // Tell the system where to take it.
            UnloadMasterReceipt.this.display.setVariable(
                    "INV_SUMMARY_DSP.prevform", "UNLOAD_MASTER_RECEIPT");
            
            // INV_SUMMARY_DSP.prevform already holds UNLOAD_MASTER_RECEIPT when formBack runs.
            UnloadMasterReceipt.this.frmMain.formBack();
        }
    }
    
    /**
     * 
     *   Inner form class that handles form entry/exit actions.
     *
     */
    private class UnloadMasterReceiptActions
        extends CWidgetActionAdapter
    {
        /**
         * Retains form entry actions.
         */
        public boolean onFormEntry(IForm theForm) throws Exception {
            // Every entry clears the form and starts at trknum, because dstloc is only checked
            // once a tracking number has passed.
            UnloadMasterReceipt.this.frmMain.clearForm();
            UnloadMasterReceipt.this.efTrkNum.setFocus();            
            
            return true;
        }

        /**
         * Retains form exit actions.
         */
        public boolean onFormExit(IForm theForm) throws Exception {
            UnloadMasterReceipt.this.frmMain.resetMessageLine();
            UnloadMasterReceipt.this.frmMain.clearForm();
            
             return true;
        }
    }

    /**
     * 
     *   Class defines an inner destination location validation class.  It 
     *   enforces entry and will manage the movement of the receipt to the 
     *   specified location.
     *
     */
    private class DstLocActions
        extends CWidgetActionAdapter
    {
        /**
         * @see IWidgetActionValidator#onFieldExit(IInteractiveWidget)
         */
        public boolean onFieldExit(IInteractiveWidget theWidget) 
            throws Exception
        {
            boolean retVal = true;
            
            // Validation comes before the Yes/No prompt, so the operator is only asked to confirm
            // a valid location. The result of performMove is not used: retVal stays true and the
            // form is cleared for the next entry, whether the operator declined or the move
            // failed.
            if (performDstLocValidations()) {
                // Get the user's confirmation on the operation and 
                // perform the unloading move to storage.
                if (1 == UnloadMasterReceipt.this.frmMain.promptMessageYN("dlgOkToUnloadMstRcp")){
                    performMove();
                }
                
            } else {
                // Clear the dstloc field and the derived stoloc variable.
                UnloadMasterReceipt.this.efDstLoc.clear();
                // Both the entered and the translated location are cleared. retVal false skips the
                // form reset below, so the tracking number entry stays on the form.
                UnloadMasterReceipt.this.efStolocTranslated.clear();
                retVal = false;
            }
            
            // Let's clear the form and get our next master receipting entry.        
            if (retVal) {
                UnloadMasterReceipt.this.frmMain.clearForm();
                UnloadMasterReceipt.this.efTrkNum.setFocus();            
            }
            
            return retVal;
        }
    }       
    
    /**
     * 
     *   Class defines an inner trknum validation class.  It 
     *   validates the tracking number and checks the trailer for
     *   incomplete services.
     *
     */
    private class TrkNumActions
        extends CWidgetActionAdapter
    {
        /**
         * @see IWidgetActionValidator#onFieldExit(IInteractiveWidget)
         */
        public boolean onFieldExit(IInteractiveWidget theWidget) 
            throws Exception
        {
            boolean retVal = false;
            
            // First perform the base validation for the field
            if (validateTrkNum()) {
                // The trailer services check runs only after validateTrkNum has set trlrId for
                // this tracking number.
                retVal = CNonInventoryWrkflw
                    .checkIncompleteTrlrServices(UnloadMasterReceipt.this.frmMain, 
                                    UnloadMasterReceipt.this.display, 
                                UnloadMasterReceipt.this.session, UnloadMasterReceipt.this.trlrId, 
                                UnloadMasterReceipt.this.whId);
            }
            
            // If the validations passed, move to the next field
            if (retVal) {
                UnloadMasterReceipt.this.efDstLoc.setFocus();
            } else {
                // Otherwise, clear the form
                UnloadMasterReceipt.this.frmMain.clearForm();
                // A failure of either the tracking number or the trailer services check clears the
                // whole form and returns focus to trknum.
                UnloadMasterReceipt.this.efTrkNum.setFocus();
            }                
            
            return retVal;
        }
    }
        
    /**
     * This method translates the entered dstloc and checks that it is a
     * valid master receipt location.
     * @return Flag indicating success or failure
     * @throws Exception
     *-----------------------------------------------------------------------------
     */
    private boolean performDstLocValidations() 
        throws Exception
    {
        boolean      retVal    = true;
        MocaResults  rs        = this.session.getGlobalMocaResults();
                
        // Get the stored location for the barcode/location entered
        try
        {
            // The raw entry is copied first, so stoloc_translated holds the input even when the
            // translation lookup throws.
            this.efStolocTranslated.setText(this.efDstLoc.getText());
            rs = null;

            rs = session.executeDSQL(
                            "get translated storage location "                   +
                            "  where inpval = '" + escapeQuotes(this.efDstLoc.getText()) + "'" +
                            "    and wh_id  = '" + escapeQuotes(whId) + "'"
                    );
            
            // next() positions on the first row before actloc is read.
            rs.next();
            this.efStolocTranslated.setText(rs.getString("actloc"));
            
        } catch (MocaException e) {
            this.frmMain.promptMessageAnyKey("errInvalidLocnum");
            return false;
        }        

        LOG.trace("Stoloc Translated:  '" + 
                        this.efStolocTranslated.getText() + "'");
        
        // Verify the stoloc is a valid master rcpt unload location
        try {
            // The list command serves as an existence check. Any MocaException from it is taken to
            // mean the location is not a master receipt location.
            session.executeCommand(
                    String.format("list master receipt locations "                   +
                                  "    where wh_id  = '%s'"                          +
                                  "             and stoloc = '%s'",
                                  escapeQuotes(whId),
                                  escapeQuotes(this.efStolocTranslated.getText())));
        } catch (MocaException trkNumEx) {
            // dstloc is emptied and focused before the prompt, then cleared again after it.
            this.efDstLoc.setText("");
            this.efDstLoc.setFocus();            
            this.frmMain.promptMessageAnyKey("errInvalidStoloc");
            this.efDstLoc.clear();
            
            retVal = false;
        }
        
        return retVal;
    }
    
    /**
     * This method checks if the tracking number is valid for processing or 
     * not.  If it is, it displays the trailer's yard location and keeps
     * the trailer id.
     * @return Flag indicating success or failure 
     * @throws Exception
     *-----------------------------------------------------------------------------
     */
    private boolean validateTrkNum() 
        throws Exception
    {
        MocaResults trlrRes     = session.getGlobalMocaResults();
        int         retStatus   = 0;
        boolean     trkValidated = false;
        
        // Check if the trknum entered is valid
        try  {
            trlrRes     = null;
            retStatus   = 0;
            
            // The left outer join keeps a rcvtrk row that has no trailer, so such a receipt still
            // yields a row and its null trlr_id reaches the errNoTrlrMstrRcpt branch.
            trlrRes = session.executeDSQL(
                    String.format("[select trlr.trlr_id,"                          +
                                  "                          trlr.yard_loc,"       + 
                                  "                         rcvtrk_stat,"          +
                                  "                           rec_loc"             +
                                  "                           from rcvtrk"         +
                                  "                            left outer join trlr"+
                                  "                     on trlr.trlr_id  = rcvtrk.trlr_id"+
                                  "   where rcvtrk.trknum = '%s'"                    +
                                  "               and rcvtrk.wh_id  = '%s']", 
                                  escapeQuotes(this.efTrkNum.getText()),
                                  escapeQuotes(this.whId)));

            // next() moves to the first row before it is read. The checks below run in order: no
            // trailer, then a status other than CI, then a rec_loc already set. Each failing check
            // beeps, prompts and clears trknum, and trkValidated stays false.
            trlrRes.next();
            
        } catch (MocaException trlrEx) {
            retStatus   = trlrEx.getErrorCode();
        }
                
        // Validate our attempt to receive the truck wasn't some sort of error
        if ((null != trlrRes) && (0 == retStatus)) {

            // Ensure this master receipt is on a trailer.
            if (null == trlrRes.getString("trlr_id")) {
                this.display.beep();
                this.frmMain.promptMessageAnyKey("errNoTrlrMstrRcpt");
                this.efTrkNum.clear();
                
            } else if (!"CI".equals(trlrRes.getString("rcvtrk_stat"))) {
                // Ensure this master receipt is checked in.
                this.display.beep();
                this.frmMain.promptMessageAnyKey("errNoMoveMstrRcpt");
                this.efTrkNum.clear();
                
            } else if (null != trlrRes.getString("rec_loc")) {
                // This master receipt's already been unloaded.
                this.display.beep();
                this.frmMain.promptMessageAnyKey("errMstrRcptUnloaded");
                this.efTrkNum.clear();
                
            } else {
                // Valid tracking number, then populate the 
                // field with the yard location and be done with it.                
                this.efDckLoc.setText(trlrRes.getString("yard_loc"));
                // Only here are trlrId kept and the yard location shown in the read-only rec_loc
                // field.
                this.trlrId = trlrRes.getString("trlr_id");
                
                trkValidated = true;
            }
        }
        
        // This branch runs only when the query or next() threw. A row that fails one of the checks
        // above never reaches it.
        if (retStatus != 0) {
            // This means the tracking number isn't valid.
            this.display.beep();
            this.frmMain.promptMessageAnyKey("errInvalidTrknum");
            this.efTrkNum.clear();
        }
        
        return trkValidated;        

    }
    
    /**
     * Helper method to encapsulate performing the move.
     * @return Flag indicating the success/failure of the move.
     * @throws Exception
     *-----------------------------------------------------------------------------
     */
    private boolean performMove()
        throws Exception
    {
        boolean canContinue = true;
        boolean retVal      = false;
        
        // First, let's actually perform the move, then we'll see where to go
        // from here.
        try {
            // The steps run in order: unload, remaining-receipts lookup, trailer close. A failed
            // unload shows the error, clears dstloc and returns false without touching the
            // trailer.
            session.executeCommand(
                    String.format("process unload master receipt "                 +
                                  "  where wh_id   = '%s'"                         +
                                  "            and trknum  = '%s'"                 +
                                  "            and stoloc  = '%s'"                 +
                                  "            and trlr_id = '%s'",
                                  escapeQuotes(this.whId), 
                                  escapeQuotes(this.efTrkNum.getText()), 
                                  escapeQuotes(this.efStolocTranslated.getText()),
                                  escapeQuotes(trlrId)));
        } catch (MocaException unloadEx) {
            // Error processing the unload
            this.frmMain.displayErrorMessage();
            this.efDstLoc.clear();
            canContinue = false;
        }
        
        // Validate our move was successful.  There's still further work to do.
        if (canContinue) {
            // Check the remaining master receipts on the trailer; while one
            // remains, reset the form for the next entry.
            try {
                // Only when none remains (-1403) does the trailer close. While receipts remain, the
                // trailer is left open, the form is reset and true is returned.
                this.session.executeCommand(
                        String.format("list rf remaining master receipts for unload "  +
                                      "    where trlr_id = '%s'"                        +
                                      "                           and   wh_id = '%s'",
                                      escapeQuotes(this.trlrId),
                                      escapeQuotes(this.whId)));
                this.frmMain.clearForm();
                this.efTrkNum.setFocus();                
                retVal = true;
                canContinue = false;
            } catch (MocaException remainEx) {
                canContinue = remainEx.getErrorCode() == WMDErrors.eDB_NO_ROWS_AFFECTED;
            }
        }
        
        // Close the trailer and then dispatch it if applicable.
        if (canContinue) {
            // If the trailer is to be turned around, close it as turned
            // around.  Otherwise, close it and offer to dispatch it.
            try {
                // A turnaround trailer is closed with turn_flg 1 and gets no dispatch offer.
                // Otherwise the trailer is closed and the operator may go on to
                // UNDIR_DISPATCH_TRAILER.
                if (shouldTrailerTurnAround(this.trlrId)) {
                    this.session.executeCommand(
                            String.format("close trailer "                      +
                                          "                where trlr_id  = '%s'" +
                                          "       and turn_flg = %d",
                                          escapeQuotes(this.trlrId),
                                          Integer.valueOf(1)));
                    
                }  else {
                    // Close the trailer and then offer the dispatch
                    // trailer process.
                    this.session.executeCommand(
                            String.format("close trailer "              +
                                          "              where trlr_id = '%s'",
                                          escapeQuotes(this.trlrId)));                
                    
                    // Now determine if the operator would like to dispatch the 
                    // trailer to head to its destination.
                    if (1 == this.frmMain.promptMessageYN(
                            "dlgOkToDispatchTrlr")) {
                        AFormLogic newFrm = this.display.createFormLogic(
                                                    "UNDIR_DISPATCH_TRAILER");
                        newFrm.run();
                    }
                }

                // retVal becomes true only after the close, and any dispatch form, has finished
                // without a MocaException.
                retVal = true;
                
            } catch (MocaException turnAroundEx) {
                // A failed close or dispatch is logged and shown to the operator, and retVal
                // stays false.
                this.frmMain.displayErrorMessage();
                LOG.error("Problem closing and/or dispatching trailer '" +
                                this.trlrId + "' during master receipt " +
                                "unloading.");
            }            
        }
        return retVal;        
    }
        
    /**
     * Helper method to determine if the trailer is a candidate for immediate
     * turnaround.
     * @param trailerId Trailer to turn
     * @return Flag indicating if we should turn the trailer
     *-----------------------------------------------------------------------------
     */
    private boolean shouldTrailerTurnAround(String trailerId) 
    {
        boolean toTurnAround = false;
        
        try {
            // A trailer qualifies only when this lookup, with a nonempty carcod and turn_flg 1,
            // raises no MocaException. Even then the operator must answer Yes to turn it around.
            this.session.executeCommand(
                    String.format("list trailers "                                  +
                                  "                where trlr_id  = '%s'"           +
                                  "       and carcod  <> ''"                        +
                                  "         and turn_flg = %d",
                                  escapeQuotes(trailerId),
                                  Integer.valueOf(1)));
            
            if (1 == this.frmMain.promptMessageYN(
                    "dlgTurnTrailerAround")) {
                toTurnAround = true;
            }
            
        } catch (MocaException turnAroundEx) {
            LOG.trace("Trailer '" + trailerId + "' does not qualify for " +
                            "turnaround, skipping...");
        }
        
        return toTurnAround;
    }    

    /**
     * Doubles single quotes so the value stays within its quoted literal.
     * @param value Value to embed in a quoted literal
     * @return The value with single quotes doubled
     */
    private static String escapeQuotes(String value)
    {
        // Doubling quotes keeps a value inside its quoted literal, for example a'b becomes a''b. A
        // null value stays null, and String.format then writes the text null into the command.
        return (value == null) ? null : value.replace("'", "''");
    }
}
