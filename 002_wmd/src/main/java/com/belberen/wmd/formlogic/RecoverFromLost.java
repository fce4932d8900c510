/*
 * Guides a handheld user through recovering inventory from a lost location. Each time the form is
 * entered, RecoverFromLostAction resets a pending cancel flag, or lets processInventoryRecovery
 * run server commands while the hidden move-authorized flag is "1", or, after PICKUP_A, shows a
 * location field for the user to scan. CurLocActions translates the scanned location and compares
 * it with PICKUP_A's drop location, then starts PICKUP_A and/or RACKQUIZ. The steps share state
 * through display variables, read as "FORM.field", and through hidden entry fields used as flags.
 */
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
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

public class RecoverFromLost extends AFormLogic
{
    public IFormSegment         segDef;
    public IEntryField          efCurLoc;
    public IEntryField          efLostLoc;
    /**
     * Hidden flag: only the value "1" lets processInventoryRecovery run a recovery command path,
     * and each path that runs one sets it back to "0".
     */
    public IEntryField          efMoveAuthorized;
    /**
     * Hidden flag: a value of "1" on form entry skips all processing once and is reset to "0".
     */
    public IEntryField          efMoveCancelled;
    /**
     * Scratch field that holds the parameter string for the mismatch message in CurLocActions.
     */
    public IEntryField          efParmList;
    public IEntryField          efDstloc;
    public IWidgetActionValidator actCurLoc;
    public ICommand             cmdFkeyBack;

    public IWidgetActionValidator actRecoverFromLost;

    /**
     * Looked up once at construction from the session's global object map under "WMDMTF"; used
     * only to reset the rack quiz results before RACKQUIZ runs.
     */
    public CWmdMtfUtil wmdMtf;


    public RecoverFromLost(IDisplay _display) throws Exception
    {
        super(_display);
        
        wmdMtf = (CWmdMtfUtil)session.getGlobalObjMap().get("WMDMTF");

        //
        // initialize
        //
        frmMain = display.createForm("RECOVER_FROM_LOST");

        // Form-level adapter, so onFormEntry runs each time this form becomes current.
        actRecoverFromLost = new RecoverFromLostAction();
        frmMain.addWidgetAction(actRecoverFromLost);

        segDef = frmMain.createSegment("segDef", false);

        // Starts disabled and hidden; onFormEntry enables it only when the form was reached from
        // PICKUP_A without an authorized move.
        efCurLoc = segDef.createEntryField("curloc", "curlocLabel");
        efCurLoc.setEnabled(false);
        efCurLoc.setVisible(false);
        efCurLoc.setEntryRequired(true);
        actCurLoc = new CurLocActions();
        efCurLoc.addWidgetAction(actCurLoc);

        efParmList = segDef.createEntryField("parm_list");
        efParmList.setVisible(false);

        efLostLoc = segDef.createEntryField("lost_loc");
        efLostLoc.setVisible(false);

        efMoveAuthorized = segDef.createEntryField("move_authorized");
        efMoveAuthorized.setVisible(false);

        efMoveCancelled = segDef.createEntryField("move_cancelled");
        efMoveCancelled.setVisible(false);

        efDstloc = segDef.createEntryField("dstloc");
        efDstloc.setVisible(false);
        
     // Bind fkey back
        
        frmMain.unbind(frmMain.getCancelCommand());
        
        // Replaces the unbound default cancel with a hidden command on the back key, so going back
        // also clears the scanned location.
        cmdFkeyBack = new FkeyBackCommand();
        cmdFkeyBack.setVisible(false);
        frmMain.bind(cmdFkeyBack);
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
    }

    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
            XFailedRequest, XFormAlreadyOnStack
    {
        frmMain.interact();
    }

    /**
     * Doubles single quotes so that a value inside a quoted literal of a server command keeps the
     * literal closed, e.g. O'Neil becomes O''Neil. Null stays null, and string concatenation then
     * inserts the text "null".
     */
    private static String escapeQuotes(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }
    
    private class FkeyBackCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyBackCommand() {
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }

        public void execute(IContainer arg0) throws XFormAlreadyOnStack
        {
            //If we're coming back to scan the Destination Location barcode 
            //clear out this field so that it is empty.  
            efCurLoc.clear();
            // Returns to the form below this one on the stack after the field is emptied.
            frmMain.formBack();
        }

    }

    //
    // widget's field exit action
    //
    private class CurLocActions extends CWidgetActionAdapter
    {
        /**
         * Translates the scanned text into a real location, then branches on whether it equals
         * PICKUP_A's drop location.
         */
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            AFormLogic newFrm = null;
            // call commands
            MocaResults rs = null;

            try
            {
                rs = null;

                // The translated value from column actloc overwrites the field text, so the
                // comparison below uses the real location rather than the scanned input. Only the
                // first row is read.
                rs = session
                        .executeDSQL("get translated storage location  where inpval = '"
                                + escapeQuotes(efCurLoc.getText())
                                + "'  and wh_id  = '"
                                + escapeQuotes(display.getVariable("global.wh_id")) + "' ");
                rs.next();
                efCurLoc.setText(rs.getString("actloc"));
            }

            catch (MocaException e)
            {
                // Any server error is shown as an invalid location, the field is emptied, and
                // false rejects the field exit.
                frmMain.promptMessageAnyKey("errInvalidLocnum");
                frmMain.resetMessageLine();
                efCurLoc.clear();
                return false;
            }


            if(efCurLoc.getText().equals(display.getVariable("PICKUP_A.dsploc")))
            {
                // The catalog text gets ^STOLOC^ replaced by the lost location and ^INVTID^ by
                // PICKUP_A's load number before it is shown.
                String dlg = session.getMlsCatalogEntry("dlgOkToMoveLostInv");
                dlg     = dlg.replace("^STOLOC^", efLostLoc.getText());
                dlg     = dlg.replace("^INVTID^", display.getVariable("PICKUP_A.lodnum"));
                
                // On a 0 answer, PICKUP_A is rerun before the rack quiz; on any other answer, only
                // the rack quiz runs.
                if (frmMain.promptMessageYN(dlg) == 0	)
                {
                    efCurLoc.clear();
                    newFrm = display.createFormLogic("PICKUP_A");
                    newFrm.run();
                }
                
                // Run Rack Quiz
                wmdMtf.getRackQuizRS().reset();
                // Reached on both answers, after the shared rack quiz results are reset.
                newFrm = display.createFormLogic("RACKQUIZ");
                newFrm.run();
            }
            else
            {
                // Builds "DSPLOC=" plus the drop location, e.g. "DSPLOC=A-01", as the message
                // parameter, then restarts PICKUP_A.
                efParmList.clear();
                efParmList.setText("DSPLOC=");
                efParmList.setText(efParmList.getText() + display.getVariable("PICKUP_A.dsploc"));
                frmMain.promptMessageWParms("errCnfrmLocFailedForRecovery", efParmList.getText());
                
                newFrm = display.createFormLogic("PICKUP_A");
                newFrm.run();
            }

            // True is returned after whichever form was started has returned.
            return true;
        }

    }

    private class RecoverFromLostAction extends CWidgetActionAdapter
    {
        /**
         * Order matters: the cancel flag is checked first, then the authorized recovery, and only
         * then the PICKUP_A location prompt.
         */
        public boolean onFormEntry(IForm _frm) throws Exception
        {
            String previousForm = display.getPreviousFormOnStack()
                    .getIdentifier();

            // A cancelled move consumes the flag and leaves the form unchanged.
            if (efMoveCancelled.getText().equals("1"))
            {
                efMoveCancelled.setText("0");
                return true;
            }

            // processInventoryRecovery returns false only when the move is not authorized, so the
            // PICKUP_A prompt appears only in that case.
            if (processInventoryRecovery(previousForm))
            {
                return true;
            }
            else if (previousForm.equals("PICKUP_A"))
            {
                // Re-enables the location field that processInventoryRecovery has just hidden and
                // clears it, so CurLocActions handles the next scan.
                frmMain.setTitle(session.getMlsCatalogEntry("ttlValidateLocation"));
                efCurLoc.setEnabled(true);
                efCurLoc.setVisible(true);
                efCurLoc.clear();

                return true;
            }

            // Any other previous form leaves the location field hidden and the title blank.
            return true;
        }


        public boolean onFormExit(IForm _frm) throws Exception
        {
            return true;
        }
    }

    /**
     * Picks the inventory id, location, operation code and count batch from display variables,
     * depending on which forms are on the stack, then runs the command path for the previous form.
     * COUNT_AUDIT wins over UNDIR_MAN_COUNT. When PICKUP_A is also on the stack, its load number
     * and drop location override the id and location but keep the operation code and batch.
     * Returns false only when the move is not authorized.
     */
    private boolean processInventoryRecovery(String previousForm)
            throws Exception
    {
        AFormLogic newFrm = null;
        String inventoryIdentifier = "";
        String storageLocation = "";
        String operationCode = "";
        String countBatch = "";

        // Runs before the authorization check, so every entry starts with a blank title and a
        // hidden location field.
        frmMain.setTitle("");
        efCurLoc.setEnabled(false);
        efCurLoc.setVisible(false);

        if (display.getFormOnStack("COUNT_AUDIT") != null)
        {
            inventoryIdentifier = display.getVariable("INV_ADJUST.invid");
            storageLocation = display.getVariable("RECOVER_FROM_LOST.dstloc");
            operationCode = display.getVariable("COUNT_AUDIT.oprcod");
            countBatch = display.getVariable("INV_ADJUST.cntbat");
        }
        else if (display.getFormOnStack("UNDIR_MAN_COUNT") != null)
        {
            inventoryIdentifier = display.getVariable("INV_ADJUST.invid");
            storageLocation = display.getVariable("UNDIR_MAN_COUNT.stoloc");
            // The manual count path has no operation code variable, so it uses the fixed code
            // MANAUD.
            operationCode = "MANAUD";
            countBatch = display.getVariable("INV_ADJUST.cntbat");
        }

        // Checked after the count forms so that PICKUP_A's values take precedence.
        if (display.getFormOnStack("PICKUP_A") != null)
        {
            inventoryIdentifier = display.getVariable("PICKUP_A.lodnum");
            storageLocation = display.getVariable("PICKUP_A.dsploc");
        }

        // All values above are gathered even when the move is not authorized.
        if (!efMoveAuthorized.getText().equals("1"))
        {
            return false;
        }

        //
        //  INV ADJUST -- MOVE AUTHORIZED
        //
        if (previousForm.equals("INV_ADJUST"))
        {
            // INV_ADJUST path: moves the inventory with the authorization value, then rebuilds the
            // device's adjust list for the same location, operation and batch.
            frmMain.displayMessage("stsProcessing");

            try
            {
                session.executeCommand(" process recoverable inventory move "
                        + "  where invid = '" + escapeQuotes(inventoryIdentifier) + "'"
                        + "    and wh_id = '"
                        + escapeQuotes(display.getVariable("global.wh_id")) + "'"
                        + "    and dstloc = '" + escapeQuotes(storageLocation) + "' "
                        + "   and move_authorized =" + " '"
                        + escapeQuotes(efMoveAuthorized.getText()) + "'");

                // Deletes this device's rows with count sequence 0 before the list is rebuilt. A
                // -1403 status from the delete is caught inside the command, so the rebuild still
                // runs.
                session.executeCommand("[ delete from rf_invadj"
                        + " where devcod = '"
                        + escapeQuotes(display.getVariable("global.devcod"))
                        + "' and stoloc = '" + escapeQuotes(storageLocation)
                        + "' and wh_id = '"
                        + escapeQuotes(display.getVariable("global.wh_id"))
                        + "' and oprcod = '" + escapeQuotes(operationCode)
                        + "' and cnt_seq_num = 0] catch(-1403)" + "; "
                        + "process rf inventory adjust inventory list "
                        + " where stoloc = '" + escapeQuotes(storageLocation)
                        + "'  and wh_id = '"
                        + escapeQuotes(display.getVariable("global.wh_id"))
                        + "'  and oprcod = '" + escapeQuotes(operationCode)
                        + "'  and devcod = '"
                        + escapeQuotes(display.getVariable("global.devcod"))
                        + "'  and cntbat = '" + escapeQuotes(countBatch) + "'");
            }

            catch (MocaException e)
            {
                // A failure in either command is shown, but the flag is still reset and true is
                // returned.
                frmMain.displayErrorMessage();
            }

            efMoveAuthorized.setText("0");
            frmMain.resetMessageLine();

            return true;

        }

        //
        //  OTHER FORMS -- MOVE AUTHORIZED
        //
        if (frmMain.promptMessageYN("dlgDoesInventoryMatch") == 1)
        {

            frmMain.displayMessage("stsProcessing");

            try
            {
                session.executeCommand(" process recoverable inventory move "
                        + "  where invid = '" + escapeQuotes(inventoryIdentifier) + "'"
                        + "    and wh_id = '"
                        + escapeQuotes(display.getVariable("global.wh_id")) + "'"
                        + "    and dstloc = '" + escapeQuotes(storageLocation) + "' ");

                // Success resets the flag and returns at once. A failure falls through to the
                // shared reset at the end.
                efMoveAuthorized.setText("0");
                frmMain.resetMessageLine();
                return true;
            }
            catch (MocaException e)
            {
                frmMain.displayErrorMessage();
            }

        }
        else
        {

            frmMain.displayMessage("stsProcessing");

            try
            {
                // Counts the target location; the RACKQUIZ location is counted in a separate try,
                // so a failure here does not skip it.
                session.executeCommand("generate cycle count for "
                        + "recoverable inventory " + "where wh_id = '"
                        + escapeQuotes(display.getVariable("global.wh_id")) + "'"
                        + "   and stoloc = '" + escapeQuotes(storageLocation) + "'");
            }
            catch (MocaException e)
            {
                frmMain.displayErrorMessage();
            }

            try
            {
                // The rack quiz location is skipped when it is the literal LOST.
                if (!display.getVariable("RACKQUIZ.stoloc").equals("LOST"))
                {
                    session.executeCommand("generate cycle count for "
                            + "recoverable inventory " + "where wh_id = '"
                            + escapeQuotes(display.getVariable("global.wh_id")) + "'"
                            + "   and stoloc = '"
                            + escapeQuotes(display.getVariable("RACKQUIZ.stoloc")) + "'");
                }
            }
            catch (MocaException e)
            {
                frmMain.displayErrorMessage();
            }

            efMoveAuthorized.setText("0");
            frmMain.resetMessageLine();

            // Reruns the form that was below this one, by its identifier, after the counts are
            // generated.
            newFrm = display.createFormLogic(previousForm);
            newFrm.run();
        }

        // Shared reset for the failed-move case and after the rerun form returns.
        efMoveAuthorized.setText("0");
        frmMain.resetMessageLine();

        return true;

    }
}
