/*
 * Drives an RF screen that shows a load to be labeled, prints a pallet label on a chosen station,
 * has the operator scan the load to confirm it, and then hands off to other forms. The constructor
 * builds the LABEL_LOAD form and its fields and attaches three action adapters; run only shows the
 * form. On form entry, LabelLoadActions picks apply and verify prompt texts from policy flags,
 * decides whether the tracking number and station fields are shown or editable, and finds the load
 * number. The station field's exit prints the label, and the scan field's exit checks the scan and
 * chains to identify, putaway and deposit forms. The handlers share state only through the entry
 * fields, display variables and the session's global MOCA results.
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
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.mtf.foundation.presentation.IStaticText;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.WMDErrors;
import com.belberen.wmd.mtfutil.CVehLodLimit;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

public class LabelLoad extends AFormLogic
{
    // Data Members
    public IWidgetActionValidator actLabelLoad;

    public IFormSegment segDef;

    private IStaticText labLabel4;

    public IEntryField efDevcod;

    public IWidgetActionValidator actDevcod;

    /**
     * Hidden field that holds "1" or "0", filled on form entry from the INIT_POLICIES flags; "1"
     * selects the subnum-label prompt texts and "0" the load-label texts.
     */
    public IEntryField efLabelCaseFlg;

    /**
     * Read-only load number shared by all three handlers: filled on entry, used in the print
     * command, the scan check and the other-loads query, and cleared just before DEPOSIT_A runs.
     */
    public IEntryField efLodnum;

    public IEntryField efLodnumapplylabel;

    public IEntryField efLodnumverifylabel;

    /**
     * Hidden field written by the scan field's exit handler: "1" when the other-loads query at the
     * device location succeeds, otherwise "0".
     */
    public IEntryField efReturnToLabeling;

    public IEntryField efTrknum;

    public IEntryField efVfylod;

    public IWidgetActionValidator actVfylod;

    /**
     * Field initializers run once super(_display) returns and before the rest of the constructor
     * body, so session is read at that point; the object supplies the work queue operation code
     * and the unallocated-load check.
     */
    public CWmdMtfUtil wmdMtf = (CWmdMtfUtil) session.getGlobalObjMap().get("WMDMTF");

    /*
     * [READ]: Construct the fields
     */
    public LabelLoad(IDisplay _display) throws Exception
    {
        super(_display);
        // The form has to exist before the actions, the segment and the fields below can be
        // attached to it.
        frmMain = display.createForm("LABEL_LOAD");
        actLabelLoad = new LabelLoadActions();

        frmMain.addWidgetAction(actLabelLoad);

        // The two hidden fields are made first; they carry flags between handlers and are never
        // shown to the operator.
        segDef = frmMain.createSegment("segDef", false);
        efLabelCaseFlg = segDef.createEntryField("label_case_flg");
        efLabelCaseFlg.setVisible(false);
        efReturnToLabeling = segDef.createEntryField("return_to_labeling");
        efReturnToLabeling.setVisible(false);

        frmMain.setTitle("ttlLabelProduct");

        efTrknum = segDef.createEntryField("trknum", "Label2");
        efTrknum.setEnabled(false);
        efTrknum.setVisible(true);
        efTrknum.setEntryRequired(false);

        efLodnumapplylabel = segDef.createEntryField("lodnumapplylabel");
        efLodnumapplylabel.setEnabled(false);
        efLodnumapplylabel.setVisible(true);
        efLodnumapplylabel.setEntryRequired(false);

        efLodnum = segDef.createEntryField("lodnum");
        efLodnum.setEnabled(false);
        efLodnum.setVisible(true);
        efLodnum.setEntryRequired(false);

        labLabel4 = segDef.createStaticText("Label4");

        // The station field starts disabled; the entry handler enables it and makes it required
        // when it arrives empty.
        efDevcod = segDef.createEntryField("devcod");
        efDevcod.setEnabled(false);
        efDevcod.setVisible(true);
        efDevcod.setEntryRequired(false);
        actDevcod = new DevcodActions();

        // Its exit action prints the pallet label, so a label is printed only after a station has
        // been entered or confirmed.
        efDevcod.addWidgetAction(actDevcod);

        efLodnumverifylabel = segDef.createEntryField("lodnumverifylabel");
        efLodnumverifylabel.setEnabled(false);
        efLodnumverifylabel.setVisible(true);
        efLodnumverifylabel.setEntryRequired(false);

        // The only field that is enabled and required from the start; its exit handler does all of
        // the form's onward navigation.
        efVfylod = segDef.createEntryField("vfylod");
        efVfylod.setEnabled(true);
        efVfylod.setVisible(true);
        efVfylod.setEntryRequired(true);
        actVfylod = new VfylodActions();
        efVfylod.addWidgetAction(actVfylod);

        frmMain.unbind(frmMain.getToolsCommand());
    }

    /*
     * [READ]: Execute specific logic for the current form
     */
    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
            XFailedRequest, XFormAlreadyOnStack
    {

        // Display the form
        frmMain.interact();
    }

    /**
     * Doubles each single quote so a value can sit inside a quoted literal in the command strings,
     * for example A'B becomes A''B; null is returned unchanged, and string concatenation then
     * writes it as "null".
     */
    private static String escapeQuotes(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }

    // Nested Classes
    private class DevcodActions extends CWidgetActionAdapter
    {
        /**
         * Prints two pallet labels for the current load on the entered station in the session
         * warehouse; any MocaException turns into a nonzero status through its error code.
         */
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            // Print the pallet label on the entered station
            int retStatus = 0;
            try
            {
                session.executeDSQL("produce pallet label "
                        + "  where wh_id  = '"
                        + escapeQuotes(display.getVariable("global.wh_id"))
                        + "' "
                        + "    and devcod = '"
                        + escapeQuotes(efDevcod.getText())
                        + "' "
                        + "    and lodnum = '"
                        + escapeQuotes(efLodnum.getText()) + "' " + "    and lblqty = 2");
            }
            catch (MocaException e)
            {
                retStatus = e.getErrorCode();
            }

            // A failed print beeps, shows the invalid-station message and returns the re-entry
            // result, which skips the lock-down below so the operator can try another station.
            if (retStatus != 0)
            {
                display.beep();
                frmMain.promptMessageAnyKey("errInvalidStation");
                return CMtfUtil.reenter("");
            }

            // After a successful print the station is locked and made optional, so the printer
            // cannot be changed for this load.
            efDevcod.setEnabled(false);
            efDevcod.setVisible(true);
            efDevcod.setEntryRequired(false);
            return true;
        }
    }

    private class VfylodActions extends CWidgetActionAdapter
    {
        /**
         * Checks the scanned value against the load, runs any follow-on identify or putaway forms,
         * flags whether more labeling is pending at the device, and finally always runs DEPOSIT_A
         * unless the scan is rejected.
         */
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            AFormLogic newFrm = null;

            int retStatus = 0;
            // A verify result of 0 rejects the scan: beep, invalid-load message and re-entry, with
            // none of the steps below run.
            if (CMtfUtil.verify(efVfylod.getText(), efLodnum.getText()) == 0)
            {
                display.beep();
                frmMain.promptMessageAnyKey("errInvalidLodnum");
                return CMtfUtil.reenter("");
            }
            else
            {
                // If putaway required, go to putaway pages.
                if (CMtfUtil.verifyPreviousForm(display, "LABEL_IDENTIFIED") == 1)
                {
                    if (CMtfUtil
                            .verify(display
                                    .getVariable("INIT_POLICIES.casidntlod_flg"),
                                    "1") == 1)

                    {
                        if (CMtfUtil.verify(display
                                .getVariable("IDENTIFY_LOAD.frmaftlbl"),
                                "PUTAWAY_LOAD") == 1)
                        {
                            display.setVariable("IDENTIFY_LOAD.savelodnum", "1");
                            newFrm = display
                                    .createFormLogic("IDENTIFY_LOAD");
                            newFrm.run();
                        }
                    }
                    // Vehicle load limit putaway flow
                    CVehLodLimit.performVehLodLimitPutawayFlow(display,
                            false);
                }

            }

            // Check if need to return to Labeling.
            efReturnToLabeling.setText("0");
            // Looks at the location named by global.devcod for loads other than this one whose
            // details carry a ship_line_id. retStatus is still 0 here, because nothing above sets
            // it, so only an exception from this query leaves the flag at the "0" written just
            // before. For example, a no-rows error gives a nonzero code and the flag stays "0".
            try
            {
                session
                        .executeDSQL("[select invlod.lodnum from invdtl, invsub, invlod where "
                                + "invlod.lodnum <> '"
                                + escapeQuotes(efLodnum.getText())
                                + "' "
                                + "and invlod.stoloc = '"
                                + escapeQuotes(display.getVariable("global.devcod"))
                                + "' "
                                + "and invsub.lodnum = invlod.lodnum "
                                + "and invdtl.subnum = invsub.subnum "

                                + "and invdtl.ship_line_id is not null]");

            }
            catch (MocaException e)
            {
                retStatus = e.getErrorCode();
            }
            if (retStatus == 0)
            {
                efReturnToLabeling.setText("1");
            }

            // If putaway required, go to putaway pages.
            if (CMtfUtil.verifyPreviousForm(display, "PUTAWAY_UNDIRECTED") == 1

                    || CMtfUtil.verifyPreviousForm(display,
                            "PUTAWAY_DIRECTED") == 1

                    || CMtfUtil
                            .verifyPreviousForm(display, "PUTAWAY_SORTED") == 1)
            {
                CVehLodLimit.removeVehicleLoad(display, efLodnum.getText());

                // verify if there are any other loads on the equipment
                if (WMDErrors.eDB_NO_ROWS_AFFECTED != wmdMtf.checkUnallocatedLoads())
                {
                    newFrm = display.createFormLogic("PUTAWAY_LOAD");
                    newFrm.run();
                    // calling putaway of load
                }
                else
                {
                    // Reset the stored putaway option.
                    display.setVariable("PUTAWAY_LOAD.storedOption", "");

                }

            }
            // Put the left over load back to DEPOSIT_A
            efLodnum.clear();
            newFrm = display.createFormLogic("DEPOSIT_A");
            newFrm.run();

            // Reached only after DEPOSIT_A's run has returned.
            return true;
        }
    }

    private class LabelLoadActions extends CWidgetActionAdapter
    {
        /**
         * Runs each time the form is entered, in a fixed order: prompt flag, prompt texts, field
         * states, then the load number. The texts depend on the flag set first.
         */
        public boolean onFormEntry(IForm _frm) throws Exception
        {

            AFormLogic newFrm = null;
            // rs starts as the session's global results; each lookup below resets it to null
            // before running its command.
            MocaResults rs = session.getGlobalMocaResults();

            int retStatus = 0;

            // Clears the previous scan so it cannot be carried into a new verification.
            efVfylod.clear();

            // Set label_case_flag.
            if (CMtfUtil.verify(display
                    .getVariable("INIT_POLICIES.casidn_flg"), "1") == 1)
            {
                efLabelCaseFlg.setText("1");
            }
            else if (CMtfUtil.verify(display
                    .getVariable("INIT_POLICIES.casidn_flg"), "1") == 0)
            {
                if (CMtfUtil.verify(display
                        .getVariable("INIT_POLICIES.casidntlod_flg"), "1") == 1)
                {
                    efLabelCaseFlg.setText("1");
                }
                else if (CMtfUtil.verify(display
                        .getVariable("INIT_POLICIES.casidntlod_flg"), "1") == 0)
                {
                    efLabelCaseFlg.setText("0");
                }
            }

            // Apply/Verify labeled based on labelcase flag
            if (CMtfUtil.verify(efLabelCaseFlg.getText(), "1") == 1)
            {
                // Get MLS for Applie Labeled
                try
                {
                    // Each text lookup follows the same steps: run get mls text for this form's
                    // locale, and on success call getResults and reload rs from the session's
                    // global results before reading mls_text. If the command throws, rs stays null
                    // and that null is what getValue receives.
                    rs = null;
                    retStatus = 0;
                    rs = session
                            .executeDSQL("get mls text where mls_id = 'lblApplySubnumLabel' "
                                    + "and locale_id = '"
                                    + display.getVariable("global.locale_id")
                                    + "' "
                                    + "and vartn = 'RF' "
                                    + "and prod_id = 'WM' "
                                    + "and frm_id = 'LABEL_LOAD'");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                if (rs != null)
                {
                    if (retStatus == 0)
                    {
                        retStatus = CMtfUtil.getResults(display);
                        rs = session.getGlobalMocaResults();
                    }
                }
                efLodnumapplylabel
                        .setText(CMtfUtil.getValue(rs, "mls_text"));

                // Get MLS for Verify Labeled
                try
                {
                    // Same lookup steps as above, using the verify-subnum message id.
                    rs = null;
                    retStatus = 0;
                    rs = session
                            .executeDSQL("get mls text where mls_id = 'lblVerifySubnumLabel' "
                                    + "and locale_id = '"
                                    + display.getVariable("global.locale_id")
                                    + "' "
                                    + "and vartn = 'RF' "
                                    + "and prod_id = 'WM' "
                                    + "and frm_id = 'LABEL_LOAD'");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                if (rs != null)
                {
                    if (retStatus == 0)
                    {
                        retStatus = CMtfUtil.getResults(display);
                        rs = session.getGlobalMocaResults();
                    }
                }
                efLodnumverifylabel.setText(CMtfUtil.getValue(rs,
                        "mls_text"));

            }
            else if (CMtfUtil.verify(efLabelCaseFlg.getText(), "1") == 0)
            {
                // Get MLS for Applie Labeled
                try
                {
                    // Same lookup steps, using the apply-load message id for whole-load labeling.
                    rs = null;
                    retStatus = 0;
                    rs = session
                            .executeDSQL("get mls text where mls_id = 'lblApplyLoadLabel' "
                                    + "and locale_id = '"
                                    + display.getVariable("global.locale_id")
                                    + "' "
                                    + "and vartn = 'RF' "
                                    + "and prod_id = 'WM' "
                                    + "and frm_id = 'LABEL_LOAD'");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                if (rs != null)
                {
                    if (retStatus == 0)
                    {
                        retStatus = CMtfUtil.getResults(display);
                        rs = session.getGlobalMocaResults();
                    }
                }
                efLodnumapplylabel
                        .setText(CMtfUtil.getValue(rs, "mls_text"));

                // Get MLS for Verify Labeled
                try
                {
                    // Same lookup steps, using the verify-load message id.
                    rs = null;
                    retStatus = 0;
                    rs = session
                            .executeDSQL("get mls text where mls_id = 'lblVerifyLoadLabel' "
                                    + "and locale_id = '"
                                    + display.getVariable("global.locale_id")
                                    + "' "
                                    + "and vartn = 'RF' "
                                    + "and prod_id = 'WM' "
                                    + "and frm_id = 'LABEL_LOAD'");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                if (rs != null)
                {
                    if (retStatus == 0)
                    {
                        retStatus = CMtfUtil.getResults(display);
                        rs = session.getGlobalMocaResults();
                    }
                }
                efLodnumverifylabel.setText(CMtfUtil.getValue(rs,
                        "mls_text"));

            }

            // If trknum was passed in then default and skip
            if (CMtfUtil.length(efTrknum) == 1)
            { // After non-required acquisition
                efTrknum.setEnabled(false);
                efTrknum.setVisible(true);
                efTrknum.setEntryRequired(false);
            }
            else if (CMtfUtil.length(efTrknum) == 0)
            {
                efTrknum.setVisible(false); // skip
            }

            // If devcod was passed in then default and skip
            if (CMtfUtil.length(efDevcod) == 1)
            { // After non-required acquisition
                efDevcod.setEnabled(false);
                efDevcod.setVisible(true);
                efDevcod.setEntryRequired(false);
            }
            else if (CMtfUtil.length(efDevcod) == 0)
            { // Entry required
                efDevcod.setEnabled(true);
                efDevcod.setVisible(true);
                efDevcod.setEntryRequired(true);
                efDevcod.setText(display.getVariable("global.devcod"));
            }

            // Grab Load Number from previous form
            if (CMtfUtil.length(efLodnum) == 0)
            {

                // Operation code UTR takes the load from UNDIR_TRANSFER.lbl_lodnum and UCT from
                // UNDIR_CASE_TRANSFER.lbl_lodnum. Any other code, or an empty value from those
                // variables, falls back to the next deposit load for this device and warehouse.
                if (CMtfUtil.verify(wmdMtf.getWrkQue().getOprCod(), "UTR") == 1)

                {
                    efLodnum.setText(display
                            .getVariable("UNDIR_TRANSFER.lbl_lodnum"));
                    if (CMtfUtil.length(efLodnum) == 0)
                    {
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            // The first row's lodnum becomes the load; an exception skips the
                            // getResults step and leaves retStatus nonzero.
                            rs = session
                                    .executeDSQL("get rf next deposit load  where devcod = '"
                                            + display
                                                    .getVariable("global.devcod")
                                            + "' "
                                            + "   and wh_id  = '"
                                            + display
                                                    .getVariable("global.wh_id")
                                            + "'");
                            rs.next();
                            efLodnum.setText(rs.getString("lodnum"));
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                        if (rs != null)
                        {
                            if (retStatus == 0)
                            {
                                retStatus = CMtfUtil.getResults(display);
                                rs = session.getGlobalMocaResults();
                            }
                        }

                        // If no RF transaction select the next allocated Load
                        if (retStatus != 0)
                        {
                            newFrm = display.createFormLogic("DEPOSIT_A");
                            newFrm.run();
                        }

                    }

                }
                else if (CMtfUtil
                        .verify(wmdMtf.getWrkQue().getOprCod(), "UTR") == 0)
                {
                    if (CMtfUtil.verify(wmdMtf.getWrkQue().getOprCod(), "UCT") == 1)

                    {
                        efLodnum
                                .setText(display
                                        .getVariable("UNDIR_CASE_TRANSFER.lbl_lodnum"));
                        if (CMtfUtil.length(efLodnum) == 0)
                        {
                            try
                            {
                                rs = null;
                                retStatus = 0;
                                // Same next-deposit-load lookup as the UTR branch, used when the
                                // case transfer variable is empty.
                                rs = session
                                        .executeDSQL("get rf next deposit load  where devcod = '"
                                                + display
                                                        .getVariable("global.devcod")
                                                + "' "
                                                + "   and wh_id  = '"
                                                + display
                                                        .getVariable("global.wh_id")
                                                + "'");
                                rs.next();
                                efLodnum.setText(rs.getString("lodnum"));
                            }
                            catch (MocaException e)
                            {
                                retStatus = e.getErrorCode();
                            }
                            if (rs != null)
                            {
                                if (retStatus == 0)
                                {
                                    retStatus = CMtfUtil.getResults(display);
                                    rs = session.getGlobalMocaResults();
                                }
                            }

                            // If no RF transaction select the next allocated Load
                            if (retStatus != 0)
                            {
                                newFrm = display.createFormLogic("DEPOSIT_A");
                                newFrm.run();
                            }

                        }

                    }
                    else if (CMtfUtil.verify(wmdMtf.getWrkQue().getOprCod(),
                            "UCT") == 0)
                    {
                        // Operation codes other than UTR and UCT skip the previous-form variables
                        // and go straight to the next deposit load lookup.
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            rs = session
                                    .executeDSQL("get rf next deposit load  where devcod = '"
                                            + display
                                                    .getVariable("global.devcod")
                                            + "' "
                                            + "   and wh_id  = '"
                                            + display
                                                    .getVariable("global.wh_id")
                                            + "'");
                            rs.next();
                            efLodnum.setText(rs.getString("lodnum"));
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                        if (rs != null)
                        {
                            if (retStatus == 0)
                            {
                                retStatus = CMtfUtil.getResults(display);
                                rs = session.getGlobalMocaResults();
                            }
                        }

                        // If no RF transaction select the next allocated Load
                        if (retStatus != 0)
                        {
                            newFrm = display.createFormLogic("DEPOSIT_A");
                            newFrm.run();
                        }
                    }

                }

            }
            // Entry always reports true, including after DEPOSIT_A has run from one of the
            // fallback branches.
            return true;
        }

        /**
         * Returns false on every exit, whatever the state of the fields.
         */
        public boolean onFormExit(IForm _frm) throws Exception
        {
            return false;
        }
    }
}
