/*
 * Runs a handheld form where the user scans a case identifier and the case is moved to its pending
 * location. The constructor builds hidden fields that command results are written into, plus the
 * visible case, last-case and location fields. SubnumActions does nearly all the work when the
 * case field is left. It optionally processes carrier move assignments, translates the identifier,
 * checks pallet control, open picks and replenishments, looks up the pending location, and moves
 * the inventory. After each move it releases the user's carrier move assignments, shows the case
 * as the last one, and clears the field for the next scan.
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
import com.belberen.wmd.WMDErrors;
import com.belberen.wmd.mtfutil.CCarMovMaxUsers;

import org.apache.log4j.Logger;

// =============================================================================
// Generated for Undirected Case Stage Form
public class UndirCaseStage extends AFormLogic
{
    /**
     * Used only by removeCarMovUsr, to trace the tolerated missing-inventory case.
     */
    private static final Logger log = Logger.getLogger(UndirCaseStage.class);
    // -------------------------------------------------------------------------
    // Variables
    // -------------------------------------------------------------------------

    public boolean                  formReturn;
    /**
     * Form-level handler: onFormEntry re-enables and clears the visible fields, and onFormExit
     * refuses to let the form exit.
     */
    public IWidgetActionValidator   actUndirCaseStage;
    public IFormSegment             segDef;
    public IStaticText              labLabel2;
    public IStaticText              labLabel3;
    public IStaticText              labLabel4;
    /**
     * Receives colnam from the identifier translation; SubnumActions rejects the scan unless
     * CMtfUtil.verify matches it against "subnum".
     */
    public IEntryField              efColnam;
    /**
     * Holds the pending location selected into :dstloc; disabled here but enabled and made
     * required in onFormEntry.
     */
    public IEntryField              efDstloc;
    public IWidgetActionValidator   actDstloc;
    public IEntryField              efDstlocInpval;
    /**
     * The location value passed as dstloc to move inventory; it is kept in step with efDstloc by
     * both handlers and by form entry.
     */
    public IEntryField              efDstlocTranslated;
    public IEntryField              efDummy;
    public IEntryField              efLstsub;
    /**
     * Reset to "0" on every case scan, then overwritten by the palletctl validation result when
     * pallet control is installed.
     */
    public IEntryField              efPalletctlflg;
    /**
     * Defaults to "R" before the replenishment lookup, so a case with no open replenishment passes
     * the released-status check.
     */
    public IEntryField              efPcksts;
    public IEntryField              efSrcare;
    public IEntryField              efSrcloc;
    public IEntryField              efSubnum;
    public IWidgetActionValidator   actSubnum;
    /**
     * Set to "" before the replenishment lookup and passed as wrkref to move inventory, so a case
     * without a replenishment moves with an empty work reference.
     */
    public IEntryField              efWrkref;
    public ICommand                 cmdFkeyBack;
    
    /**
     * Message keys shown through promptMessageAnyKey when a scanned case fails a check or the move
     * fails.
     */
    public static final String MSG_SUB_NOTPND = "stsCaseNotPending";
    public static final String MSG_SUB_NOTREL = "stsCaseNotReleased";
    public static final String MSG_MOV_ERROR = "stsCaseMoveFailed";
    public static final String MSG_INV_SUBNUM = "stsInvalidCaseNumber";
    public static final String MSG_SUB_NOTCMP = "stsPickNotComplete";
    
    // -------------------------------------------------------------------------
    // Methods
    // -------------------------------------------------------------------------
    /**
     * Constuctor
     */
    public UndirCaseStage(IDisplay _display)
        throws Exception
    {
        super(_display);
        // The form name ties this logic to the UNDIR_CASE_STAGE screen definition.
        frmMain = display.createForm("UNDIR_CASE_STAGE");
        actUndirCaseStage = new UndirCaseStageActions();
        frmMain.addWidgetAction(actUndirCaseStage);

        segDef = frmMain.createSegment("segDef", false);
        // Each hidden field exists only as a target for command results and as shared state
        // between the two field handlers.
        efDummy = segDef.createEntryField("dummy");
        efDummy.setVisible(false);
        efColnam = segDef.createEntryField("colnam");
        efColnam.setVisible(false);
        efSrcare = segDef.createEntryField("srcare");
        efSrcare.setVisible(false);
        efWrkref = segDef.createEntryField("wrkref");
        efWrkref.setVisible(false);
        efDstlocInpval = segDef.createEntryField("dstloc_inpval");
        efDstlocInpval.setVisible(false);
        efPalletctlflg = segDef.createEntryField("palletctlflg");
        efPalletctlflg.setVisible(false);
        efSrcloc = segDef.createEntryField("srcloc");
        efSrcloc.setVisible(false);
        efDstlocTranslated = segDef.createEntryField("dstloc_translated");
        efDstlocTranslated.setVisible(false);
        efPcksts = segDef.createEntryField("pcksts");
        efPcksts.setVisible(false);

        frmMain.setTitle("ttlUndirCaseStage");
        labLabel2 = segDef.createStaticText("Label2");
        efSubnum = segDef.createEntryField("subnum");
        // The case number is the only field the user must fill in this form; its exit handler
        // drives the whole move.
        efSubnum.setEnabled(true);
        efSubnum.setVisible(true);
        efSubnum.setEntryRequired(true);
        actSubnum = new SubnumActions();
        efSubnum.addWidgetAction(actSubnum);

        labLabel3 = segDef.createStaticText("Label3");
        efLstsub = segDef.createEntryField("lstsub");
        // Display-only field that shows the case moved last, set after a successful move.
        efLstsub.setEnabled(false);
        efLstsub.setVisible(true);
        efLstsub.setEntryRequired(false);

        labLabel4 = segDef.createStaticText("Label4");
        efDstloc = segDef.createEntryField("dstloc");
        // Starts disabled; onFormEntry later enables it and makes it required each time the form
        // is entered.
        efDstloc.setEnabled(false);
        efDstloc.setVisible(true);
        efDstloc.setEntryRequired(false);
        actDstloc = new DstlocActions();
        efDstloc.addWidgetAction(actDstloc);

        // Disable the Cancel key and bind the Back function key
        frmMain.unbind(frmMain.getCancelCommand());
        // The Back key takes the place of the unbound Cancel command. The command is hidden from
        // the menu but fires on VK_FKEY_BACK.
        cmdFkeyBack = new FkeyBackCommand();
        cmdFkeyBack.setVisible(false);
        frmMain.bind(cmdFkeyBack);
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

    }

    public void run() throws
        XInvalidState, XInvalidRequest, XInvalidArg,
        XFailedRequest, XFormAlreadyOnStack
    {
    	// Hands control to the form; from here the field and form handlers below run in response
    	// to user input.
    	frmMain.interact();
    }

    /**
     * Doubles single quotes so the value can be embedded in a quoted command argument.
     */
    private static String quoteText(String value)
    {
        // Example: O'Brien becomes O''Brien, so the value stays inside one quoted argument; null
        // is returned unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Removes the carrier move assignments of the current user for the entered case.
     */
    private void removeCarMovUsr(){
    	// Skips the call when the case field is null, empty or only whitespace; the case value is
    	// trimmed before use.
    	if(!(efSubnum.getText() == null || efSubnum.getText().trim().length()  <= 0)){
            try {
            	// Removes assignments for this device, user and warehouse, limited to the entered
            	// case; the three null arguments leave the other filters unset.
            	CCarMovMaxUsers.removeCarrierMoveAssignments(session,display.getVariable("global.devcod"),display.getVariable("global.usr_id"),
            			null,null,null,efSubnum.getText().trim(),display.getVariable("global.wh_id"));
            } catch (MocaException me) {
                // Missing inventory is tolerated and only traced, because the case may already be
                // gone. Any other error beeps and shows the MOCA message.
                if(me.getErrorCode() == WMDErrors.eINT_INVALID_INVENTORY_IDENTIFIER){
					log.trace("Current Inventory doesn't exist. ");
                }else{
                    display.beep();
                    frmMain.displayErrorMessage(me);
                }
            }
    	}
    }
    //====================== Command =======================
    /**
     * Class FkeyBackCommand
     */
    private class FkeyBackCommand extends ACommand
    {
        // ---------------------------------------------------------------------
        // Variables
        // ---------------------------------------------------------------------
        private static final long serialVersionUID = 0L;

        // ---------------------------------------------------------------------
        // Methods
        // ---------------------------------------------------------------------
        /**
         * Constructor
         */
        public FkeyBackCommand()
        {
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }

        /**
         * Execute Command
         */
        public void execute(IContainer _container)
            throws XFormAlreadyOnStack
        {
            // Must run before efSubnum is cleared, since removeCarMovUsr reads the case number
            // from that field; clearing first would skip the release.
            removeCarMovUsr();
            // Clear Entry Fields
            efSubnum.clear();
            efDstloc.clear();

            // Leaves the form through formBack, which is the exit path here because onFormExit
            // always returns false.
            frmMain.formBack();
        }
    }

    // ====================== Entry Field actions =======================
    /**
     * Class DstlocActions
     */
    private class DstlocActions extends CWidgetActionAdapter
    {
        // ---------------------------------------------------------------------
        // Methods
        // ---------------------------------------------------------------------
        /**
         * On Field exit of entry field
         */
        public boolean onFieldExit(IInteractiveWidget _ef)
            throws Exception
        {
            MocaResults     rs = session.getGlobalMocaResults();
            int             retStatus = 0;

            // Copies the typed value first, so the translated field holds the raw input even when
            // no translation runs.
            efDstlocTranslated.setText(efDstloc.getText());
            // Translation runs only when CMtfUtil.length reports 1 for the field; otherwise the
            // raw copy above is kept and the exit is accepted.
            if (CMtfUtil.length(efDstloc) == 1)
            {
                try
                {
                    rs = null;
                    retStatus = 0;

                    // The user input is quote-doubled; the warehouse id comes from the global
                    // session variable.
                    rs = session.executeDSQL("get translated storage location into :dstloc_inpval, :dstloc_translated"
                        + " where inpval = '" + quoteText(efDstloc.getText()) + "'"
                        + " and wh_id = '" + display.getVariable("global.wh_id") + "' ");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                // Ensure the MOCA ran ok
                if (retStatus != 0)
                {
                    // A failed translation prompts errInvalidLocnum and puts the cursor back into
                    // the location field.
                    frmMain.promptMessageAnyKey("errInvalidLocnum");
            	    return CMtfUtil.reenter("");
                }
                else if (rs != null && retStatus == 0)
                {
                    // Copies the translated columns into the matching form fields by way of
                    // CMtfUtil.getResults.
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
            }


            return true;
        }
    }

    /**
     * Class SubnumActions
     */
    private class SubnumActions extends CWidgetActionAdapter
    {
        // ---------------------------------------------------------------------
        // Methods
        // ---------------------------------------------------------------------
        /**
         * On Field exit of entry field
         */
        public boolean onFieldExit(IInteractiveWidget _ef)
            throws Exception
        {
            MocaResults     rs = session.getGlobalMocaResults();
            int             retStatus = 0;

            // In undirected mode ("N"), carrier move assignments for this user, warehouse and case
            // are processed first. An error here shows the message and returns false rather than
            // re-entering.
            if (display.getVariable("global.directed_mode").equals("N"))
            {
                try
                {
					rs = session.executeDSQL("process work for carrier move assignments "+
									  "  where usr_id = '" + display.getVariable("global.usr_id") + "'" +
									  "    and wh_id = '" + display.getVariable("global.wh_id") + "'" +
									  "    and invtid = '" + quoteText(efSubnum.getText()) + "'");

                } catch (MocaException me) {
                    frmMain.displayErrorMessage(me);
					return false;
                }
            }
            try
            {
                // Clearing rs and retStatus before each command keeps a previous step's result
                // from being mistaken for success.
                rs = null;
                retStatus = 0;

                // Resolves the scanned value into colnam, srcare and srcloc, which the next checks
                // read.
                rs = session.executeDSQL("get translated inventory identifier into :colnam, :dummy, :srcare, :srcloc"
                    + " where id = '" + quoteText(efSubnum.getText()) + "'"
                    + " and wh_id = '" + display.getVariable("global.wh_id") + "' ");
            }
            catch (MocaException e)
            {
                retStatus = e.getErrorCode();
            }
            // Ensure the MOCA ran ok
            if (rs != null && retStatus == 0)
            {
                retStatus = CMtfUtil.getResults(display);
                rs = session.getGlobalMocaResults();
            }
            // Any error code from the translation or from getResults is reported as an invalid
            // case number.
            if (retStatus != 0)
            {
                display.beep();
                frmMain.promptMessageAnyKey(MSG_INV_SUBNUM);
            	return CMtfUtil.reenter("");
            }
            else if (CMtfUtil.verify(efColnam.getText(), "subnum") == 0)
            {
                display.beep();
                frmMain.promptMessageAnyKey(MSG_INV_SUBNUM);
            	return CMtfUtil.reenter("");
            }
            // Verify palletctl

            efPalletctlflg.setText("0");

            // Pallet control is checked only when the INIT_POLICIES value matches "1".
            if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.ispalletctlinstalled"), "1") == 1)
            {

                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL(
                    		"validate identifier for palletctl " +
                    		"                                  where invtid = '" + quoteText(efSubnum.getText()) + "' " +
                    		"                                   and wh_id  = '" + display.getVariable("global.wh_id") + "'");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                // A failed validation shows the session's current error message rather than a
                // fixed key.
                if (retStatus != 0)
                {
                    display.beep();
                    frmMain.displayErrorMessage();
            	    return CMtfUtil.reenter("");
                }
                else if (rs != null && retStatus == 0)
                {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
                // Read from rs after getResults has refreshed it from the global results.
                efPalletctlflg.setText(CMtfUtil.getValue(rs, "palletctlflg"));

                // A flag of "1" means the case may not be moved out of its pallet, so the scan is
                // rejected.
                if (CMtfUtil.verify(efPalletctlflg.getText(), "1") == 1)
                {
                    frmMain.promptMessageAnyKey("errCantMovInvOutofPal");
                    return CMtfUtil.reenter("");
                }
           }
            // Is there a Released Pick on this Case
            try
            {
                rs = null;
                retStatus = 0;
                // A normal return here counts as an open pick and rejects the case. Example: a
                // released 'P' pick with pckqty 10 and appqty 6 returns a row, retStatus stays 0,
                // and the case is refused. Processing continues only when this select throws.
                rs = session.executeDSQL("[select wrkref"
                                         + "    from pckwrk_view"
                                         + "   where wrktyp = 'P'"
                                         + "    and appqty < pckqty"
                                         + "    and pcksts = 'R'"
                                         + "    and subnum = '" + quoteText(efSubnum.getText()) + "']");
            }
            catch (MocaException e)
            {
                retStatus = e.getErrorCode();
            }
            if (retStatus == 0)
            {
                display.beep();
                frmMain.promptMessageAnyKey(MSG_SUB_NOTCMP);
            	return CMtfUtil.reenter("");
            }
            // Check for an open replenishment on this case
            efWrkref.setText("");
            efPcksts.setText("R");
            try
            {
                rs = null;
                retStatus = 0;
                // Looks for a replenishment ('K') on the case that is not yet fully applied; only
                // the first row's wrkref and pcksts are taken.
                rs = session.executeDSQL("[select wrkref, "
                                         + "        pcksts"
                                         + "    from pckwrk_view"
                                         + "   where wrktyp = 'K'"
                                         + "    and appqty < pckqty"
                                         + "    and subnum = '" + quoteText(efSubnum.getText()) + "']");
            }
            catch (MocaException e)
            {
                retStatus = e.getErrorCode();
            }
            // Get the WRKREF
            if (rs != null && retStatus == 0)
            {
                rs.next();
                efWrkref.setText(rs.getString("wrkref"));
                efPcksts.setText(rs.getString("pcksts"));
                rs = session.getGlobalMocaResults();
            }
            // A replenishment found in any status other than "R" means the case is not released,
            // so it cannot be staged.
            if (CMtfUtil.verify(efPcksts.getText(), "R") == 0)
            {
                display.beep();
                frmMain.promptMessageAnyKey(MSG_SUB_NOTREL);
            	return CMtfUtil.reenter("");
            }

            // Get the pending location of the case from nxtloc_view.
            try
            {
                rs = null;
                retStatus = 0;
                // The case's pending location is selected into :dstloc, which fills the visible
                // destination field.
                rs = session.executeDSQL("[select pndloc from nxtloc_view into :dstloc where subnum = '"
                    + quoteText(efSubnum.getText()) + "']");
            }
            catch (MocaException e)
            {
                retStatus = e.getErrorCode();
            }
            // Ensure the MOCA ran ok
            if (rs != null && retStatus == 0)
            {
                retStatus = CMtfUtil.getResults(display);
                rs = session.getGlobalMocaResults();
            }
            // No pending location, or any error, means the case is not pending and the scan is
            // rejected.
            if (retStatus != 0)
            {
                display.beep();
                frmMain.promptMessageAnyKey(MSG_SUB_NOTPND);
            	return CMtfUtil.reenter("");
            }

            // Use the pending location as the destination.

            efDstlocTranslated.setText(efDstloc.getText());

            // Everything is ok ...process the form
            try
            {
                rs = null;
                retStatus = 0;
                // Moves the case using its work reference, which may be empty, together with the
                // pending location, user, device and warehouse.
                rs = session.executeDSQL("move inventory"
                                         + " where subnum = '" + quoteText(efSubnum.getText()) + "'"
                                         + " and wrkref = '" + quoteText(efWrkref.getText()) + "'"
                                         + " and dstloc = '" + quoteText(efDstlocTranslated.getText()) + "'"
                                         + " and usr_id = '" + display.getVariable("global.usr_id") + "'"
                                         + " and devcod = '" + display.getVariable("global.devcod") + "'"
                                         + " and wh_id = '" + display.getVariable("global.wh_id") + "'");
            }
            catch (MocaException e)
            {
                retStatus = e.getErrorCode();
            }
            // On failure the case number stays in the field and no assignments are released.
            if (retStatus != 0)
            {
                display.beep();
                frmMain.promptMessageAnyKey(MSG_MOV_ERROR);
            	return CMtfUtil.reenter("");
            }
            // Release happens only after a successful move and before the field is cleared, since
            // removeCarMovUsr reads efSubnum.
            removeCarMovUsr();
            efLstsub.setText(efSubnum.getText());
            efSubnum.clear();
            // Re-enters the field for the next scan. This handler never returns true, so the user
            // stays on the case field.
            return CMtfUtil.reenter("");
        }
    }

    // ====================== Form actions =======================
    /**
     * Class UndirCaseStageActions
     */
    private class UndirCaseStageActions extends CWidgetActionAdapter
    {
        // ---------------------------------------------------------------------
        // Methods
        // ---------------------------------------------------------------------
        /**
         * On Form Entry
         */
        public boolean onFormEntry(IForm _frm)
            throws Exception
        {
            // Overrides the constructor's disabled destination field: both fields are enabled and
            // required on every entry.
            efSubnum.setEnabled(true);
            efSubnum.setVisible(true);
            efSubnum.setEntryRequired(true);
            efDstloc.setEnabled(true);
            efDstloc.setVisible(true);
            efDstloc.setEntryRequired(true);

            // Clear prompts
            efSubnum.clear();
            efDstloc.clear();

            // Keeps the translated value in step with the now-empty destination field.
            efDstlocTranslated.setText(efDstloc.getText());
            return true;
        }
        /**
         * On Form Exit
         */
        public boolean onFormExit(IForm _frm)
            throws Exception
        {
            // Refusing exit means leaving relies on the Back key's formBack call.
            return false; // don't exit form
        }
    }
}
