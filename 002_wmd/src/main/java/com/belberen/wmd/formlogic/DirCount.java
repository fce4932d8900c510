/*
 * Drives a cycle-count screen on a handheld display. The constructor builds the DIR_COUNT form
 * with a read-only location field, a required verify-location field and many hidden fields that
 * carry values between MOCA commands, and run hands the form to the user.
 * DirCountActions.onFormEntry chooses the location and count group from display variables and
 * queries, decides whether the location is counted by LPN, and loads a localized title.
 * VfylocActions.onFieldExit checks the scan against that location, acknowledges the work request,
 * records the device's current location and starts LPN_COUNT or CYCLE_COUNT. The back key goes
 * through FkeyBackCommand, and display variables, session globals and wmdMtf's work queue are
 * shared state across all these handlers.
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
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

/**
 * Form logic for the DIR_COUNT form. frmMain, display and session come from AFormLogic, and the
 * entry fields declared here are how onFormEntry passes values on to onFieldExit.
 */
public class DirCount extends AFormLogic
{
    /**
     * Single segment that creates and owns every label and entry field of the form.
     */
    public IFormSegment segDef;

    private IStaticText labLabel2;

    /**
     * Hidden field, set together with efReqnum from the request lookup in the COUNT branch of
     * onFormEntry.
     */
    public IEntryField efAckdevcod;

    public IEntryField efArecod;

    /**
     * Hidden count group. It is copied from UNDIR_CYCLE_COUNT.cntgrp, DIR_COUNT_ACK.cntgrp or
     * CNT_NEAR_ZERO.cntgrp, depending on how the form was reached. Most work and count queries
     * below filter on it.
     */
    public IEntryField efCntgrp;

    /**
     * Hidden status "I", set in onFormEntry. It is spliced without quote doubling into the cntsts
     * in (...) lists next to efCntstsR.
     */
    public IEntryField efCntstsI;

    /**
     * Hidden status "R". Paired with efCntstsI, it lets the location queries match count work in
     * either status.
     */
    public IEntryField efCntstsR;

    public IEntryField efNumcnt;

    public IEntryField efPckcod;

    public IEntryField efProcessTyp;

    /**
     * Hidden request number. onFormEntry starts it at "0", which marks that no request is loaded.
     * It goes unquoted into the process work ack command, so it has to hold a plain number.
     */
    public IEntryField efReqnum;

    private IStaticText labLabel3;

    /**
     * Location to count. It is shown but disabled, so only onFormEntry sets it, and onFieldExit
     * compares the user's scan against it.
     */
    public IEntryField efStoloc;

    /**
     * The one field the user types into; leaving it runs VfylocActions.onFieldExit.
     */
    public IEntryField efVfyloc;

    /**
     * Exit handler attached to efVfyloc in the constructor.
     */
    public IWidgetActionValidator actVfyloc;

    /**
     * Receives the :vfyloc_inpval into-variable of onFieldExit's first translation command.
     */
    public IEntryField efVfylocInpval;

    /**
     * Each exit starts it as a copy of the typed text, and it may be replaced through the
     * :vfyloc_translated into-variable. It is the value compared against efStoloc.
     */
    public IEntryField efVfylocTranslated;

    public ICommand cmdFkeyBack;

    /**
     * Form-level handler; its onFormEntry fills the fields before the user scans.
     */
    public IWidgetActionValidator actDirCount;

    /**
     * onFormEntry branches on the DIR_COUNT.vfyrelRule display variable, not on this field's text.
     */
    public IEntryField efVfyrelRule;

    /**
     * The text "1" makes onFieldExit start LPN_COUNT and onFormEntry pick the LPN title. Any other
     * text leads to CYCLE_COUNT and the cycle-count title.
     */
    public IEntryField efLpncntflg;
    
    /**
     * A handle to the <code>CWmdMtfUtil</code> object
     */
    public CWmdMtfUtil wmdMtf = (CWmdMtfUtil) session.getGlobalObjMap().get(
        "WMDMTF");
    
    public static final String STS_CNT_COMPLETE = "stsCycleCountsComplete";
    /**
     * Message key shown when the second translation check in onFieldExit rejects the scanned
     * location.
     */
    public static final String ERR_INV_STOLOC = "errInvalidStoloc";

    /**
     * Doubles the single quotes of a value placed inside a quoted literal
     * of a command.
     */
    private static String quoteText(String _value)
    {
        // Example: A'1 becomes A''1, so the quote stays inside the literal. A null value stays
        // null, and Java string concatenation then writes the four letters null between the
        // quotes.
        return _value == null ? null : _value.replace("'", "''");
    }
    
    /**
     * Builds all widgets and key bindings once. Nothing is queried here; values arrive later in
     * onFormEntry.
     */
    public DirCount(IDisplay _display) throws Exception
    {
        // frmMain, display and session used below are inherited, so the superclass constructor has
        // to run first.
        super(_display);
        // View Elements
        frmMain = display.createForm("DIR_COUNT");

        // Registering the form-level action here is what connects onFormEntry and onFormExit to
        // this form.
        actDirCount = new DirCountActions();
        frmMain.addWidgetAction(actDirCount);

        segDef = frmMain.createSegment("segDef", false);

        // These hidden fields are never shown; they hold values passed between queries. The names
        // pckcod, arecod, vfyloc_inpval and vfyloc_translated match the into-variables used in the
        // commands below.
        efNumcnt = segDef.createEntryField("numcnt");
        efNumcnt.setVisible(false);

        efAckdevcod = segDef.createEntryField("ackdevcod");
        efAckdevcod.setVisible(false);

        efVfylocTranslated = segDef
            .createEntryField("vfyloc_translated");
        efVfylocTranslated.setVisible(false);

        efPckcod = segDef.createEntryField("pckcod");
        efPckcod.setVisible(false);

        efProcessTyp = segDef
            .createEntryField("process_typ");
        efProcessTyp.setVisible(false);

        efArecod = segDef.createEntryField("arecod");
        efArecod.setVisible(false);

        efCntstsR = segDef.createEntryField("cntsts_r");
        efCntstsR.setVisible(false);

        efReqnum = segDef.createEntryField("reqnum");
        efReqnum.setVisible(false);

        efCntstsI = segDef.createEntryField("cntsts_i");
        efCntstsI.setVisible(false);

        efVfylocInpval = segDef
            .createEntryField("vfyloc_inpval");
        efVfylocInpval.setVisible(false);
        
        efCntgrp = segDef
            .createEntryField("cntgrp");
        efCntgrp.setVisible(false);
        
        // Title variables

        frmMain.setTitle("ttlCycleCount");

        labLabel2 = segDef.createStaticText("Label2");

        // Disabled and not required, because onFormEntry fills in the location. The user can only
        // confirm it through efVfyloc.
        efStoloc = segDef.createEntryField("stoloc");
        efStoloc.setEnabled(false);
        efStoloc.setVisible(true);
        efStoloc.setEntryRequired(false);

        labLabel3 = segDef.createStaticText("Label3");

        // Required entry. The attached VfylocActions does all validation when the user leaves the
        // field.
        efVfyloc = segDef.createEntryField("vfyloc");
        efVfyloc.setEnabled(true);
        efVfyloc.setVisible(true);
        efVfyloc.setEntryRequired(true);
        actVfyloc = new VfylocActions();
        efVfyloc.addWidgetAction(actVfyloc);

        // Key bindings
        frmMain.unbind(frmMain.getCancelCommand());
        // The form's cancel command is unbound just above, and this hidden command is bound to the
        // back function key in its place. Back therefore runs FkeyBackCommand.execute instead of
        // the default cancel.
        cmdFkeyBack = new FkeyBackCommand();
        cmdFkeyBack.setVisible(false);
        frmMain.bind(cmdFkeyBack);
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

        // Field Assign Variables
        
        /* This variable just holds the value for the vfyrel_rule    */
        /* policy value.  This policy determines the process flow in */
        /* this screen.  Valid string values are "0" and "1".        */
        efVfyrelRule = segDef.createEntryField("vfyrelRule");
        efVfyrelRule.setVisible(false);
        
        /* This variable just holds the value for the lpncntflg      */
        /* policy value.  This policy determines the process flow in */
        /* this screen.  Valid string values are "0" and "1"         */

        efLpncntflg = segDef.createEntryField("lpncntflg");
        efLpncntflg.setVisible(false);
    }

    @Override
    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
        XFailedRequest, XFormAlreadyOnStack
    {

        // Control passes to the form here; the rest happens in the attached actions and commands.
        frmMain.interact();

    }

    /**
     * Back-key handler. In directed mode it sends process work nack for the current request and
     * opens LOOK_WORK or CHANGE_MODE_UNDIR. In either mode it then blanks the UNDIR_CYCLE_COUNT
     * variables and opens CHANGE_MODE_UNDIR if no form was started yet.
     */
    private class FkeyBackCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyBackCommand()
        {
            super("cmdFkeyBack",
                "FkeyBack", "lblFkeyBack",
                '1');
        }

        @Override
        public void execute(IContainer _container) throws NullPointerException,
            ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
            XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
        {
            // Stays null unless the directed branch starts a form; the null test at the end relies
            // on that.
            AFormLogic newFrm = null;

            // The directed branch runs when CMtfUtil.verify returns 1 for global.directed_mode
            // against "Y".
            if (CMtfUtil.verify(
                display.getVariable("global.directed_mode"),
                "Y") == 1)
            {

                try
                {
                    // The request number from wmdMtf's work queue goes in unquoted and the
                    // warehouse id quoted. Any MocaException is swallowed, so a failed nack still
                    // lets the code below move the user to another form.
                    session
                        .executeDSQL("" + "process work nack "
                            + "  where reqnum =  "
                            + wmdMtf.getWrkQue().getReqNum() + "    "
                            + "and wh_id  = "
                            + "'"
                            + quoteText(display
                                .getVariable("global.wh_id"))
                            + "'");
                }
                catch (MocaException moe)
                {
                    // Do nothing
                }

                // Only the exact text "N" selects LOOK_WORK; any other auto_acknowledge value
                // opens CHANGE_MODE_UNDIR.
                if (display.getVariable("global.auto_acknowledge")
                    .equals("N"))
                {
                    newFrm = display.createFormLogic("LOOK_WORK");
                    newFrm.run();
                }
                else
                {
                    newFrm = display.createFormLogic("CHANGE_MODE_UNDIR");
                    newFrm.run();
                }
            }

            /* setting to blank all variables used in UNDIR_CYCLE_COUNT     */
            display.setVariable("UNDIR_CYCLE_COUNT.stoloc", "");
            display.setVariable("UNDIR_CYCLE_COUNT.cntbat", "");
            display.setVariable("UNDIR_CYCLE_COUNT.cntzon_id", "");
            // Blanking process_typ means a later onFormEntry does not see COUNT left over from
            // this visit.
            display.setVariable("UNDIR_CYCLE_COUNT.process_typ", "");

            // Runs only in undirected mode. In directed mode a form was already started above.
            if (newFrm == null)
            {
                newFrm = display.createFormLogic("CHANGE_MODE_UNDIR");
                newFrm.run();
            }
        }
    }

    /**
     * Exit handler for efVfyloc. Its steps run in this order: inventory prompt, translation and
     * match checks, work acknowledgement, device location update, then the count form. Returning
     * false stops it before the count form starts.
     */
    private class VfylocActions extends CWidgetActionAdapter
    {

        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {

            AFormLogic newFrm = null;
            // rs is reset to null before each command, so the later rs != null tests only see the
            // newest command's result.
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

            try
            {
                rs = null;
                retStatus = 0;
                // Asks whether this location holds any committed quantity (comqty > 0) in the
                // warehouse. A hit leaves retStatus at 0. An empty result arrives as a
                // MocaException whose error code lands in retStatus, which is also how the
                // eDB_NO_ROWS_AFFECTED checks in onFormEntry read it.
                rs = session
                    .executeDSQL("[select 'x' "
                        + "from dual "
                        + "where exists   "
                        + "(select 'x' "
                        + "from invsum "
                        + "where stoloc = "
                        + "'"
                        + quoteText(efStoloc.getText())
                        + "'"
                        + " and comqty>0 "
                        + "and wh_id =  "
                        + "'"
                        + quoteText(display
                            .getVariable("global.wh_id"))
                        + "') ]");
            }
            catch (MocaException moe)
            {
                retStatus = moe.getErrorCode();
            }

            // Committed inventory in directed mode. A Yes answer (1) suspends this location's open
            // count work and opens LOOK_WORK. A No answer falls through to the checks below.
            if (retStatus == 0
                && display.getVariable("global.directed_mode")
                    .equals("Y"))
            {
                // perform inventory check only if there IS inventory at this
                // stoloc
                if (frmMain.promptMessageYN("dlgOkToCntComLocDirMod") == 1)
                {

                    try
                    {
                        session
                            .executeDSQL(""
                                + " [select distinct wrkque.reqnum"
                                + "     from wrkque,"
                                + "         cntwrk,"
                                + "         cnttyp"
                                + "    where wrkque.wh_id = cntwrk.wh_id"
                                + "      and wrkque.srcloc = cntwrk.stoloc"
                                + "      and wrkque.cntgrp = cntwrk.cntgrp"
                                + "      and wrkque.oprcod = cnttyp.oprcod"
                                + "      and cntwrk.cnttyp = cnttyp.cnttyp"
                                + "      and (cntwrk.cntsts = "
                                + "'"
                                + "R"
                                + "'"
                                + " "
                                + "      or  cntwrk.cntsts = "
                                + "'"
                                + "I"
                                + "'"
                                + ")"
                                + " "
                                + "     and wrkque.srcloc = "
                                + "'"
                                + quoteText(efStoloc.getText())
                                + "'"
                                + ""
                                + "     and wrkque.wh_id = "
                                + "'"
                                + quoteText(display
                                    .getVariable("global.wh_id"))
                                + "'"
                                + "     and wrkque.cntgrp = "
                                + "'"
                                + quoteText(efCntgrp.getText())
                                + "'"
                                + " ]"
                                + " "
                                + "|"
                                + " change work " + "  where reqnum = @reqnum "
                                + "    and wrksts = " + "'"
                                + "SUSP"
                                + "'" + "    and wh_id = " + "'"
                                + quoteText(display
                                    .getVariable("global.wh_id"))
                                + "'"
                                + "|" + " [update wrkque "
                                + "     set ackdevcod = null, "
                                + "         ack_usr_id = null "
                                + "   where reqnum = @reqnum "
                                + "     and wrksts = " + "'"
                                + "SUSP"
                                + "'" + "     and wh_id = " + "'"
                                + quoteText(display
                                    .getVariable("global.wh_id"))
                                + "']");
                    }
                    catch (MocaException moe)
                    {
                        // The error code is kept but not tested; LOOK_WORK opens whether or not
                        // the suspend succeeded.
                        retStatus = moe.getErrorCode();
                    }
                    newFrm = display.createFormLogic("LOOK_WORK");
                    // No return follows, so when LOOK_WORK's run() returns, this method continues
                    // with the location checks below.
                    newFrm.run();
                }
            }
            else if (retStatus == 0
                && display.getVariable("global.directed_mode")
                    .equals("N"))
            {
                // perform inventory check only if there IS inventory at this
                // stoloc
                if (frmMain.promptMessageYN("dlgOkToCntComLoc") == 0)
                {
                    // Undirected mode with committed inventory. A No answer (0) returns false
                    // before anything is acknowledged or moved; Yes continues.
                    return false;
                }
            }

            // Seeds the translated value with the raw scan. When no translation runs below, the
            // match check compares the typed text itself.
            efVfylocTranslated.setText(efVfyloc.getText());

            // Translation is attempted only when CMtfUtil.length reports 1 for the field.
            if (CMtfUtil.length(efVfyloc) == 1)
            {
                try
                {
                    rs = null;
                    retStatus = 0;
                    // Translates the scan against matloc, the location being counted, into
                    // :vfyloc_inpval and :vfyloc_translated. A failure shows errInvalidLocnum and
                    // returns through CMtfUtil.reenter.
                    rs = session
                        .executeDSQL("get translated storage location into :vfyloc_inpval, "
                            + ":vfyloc_translated where inpval="
                            + "'"
                            + efVfyloc.getText().replace("'", "''")
                            + "'"
                            + " and matloc="
                            + "'"
                            + quoteText(efStoloc.getText())
                            + "'"
                            + " and wh_id="
                            + "'"
                            + quoteText(display
                                .getVariable("global.wh_id"))
                            + "'");
                }
                catch (MocaException moe)
                {
                    retStatus = moe.getErrorCode();
                }

                if (retStatus != 0)
                {
                    // Invalid storage location, re-prompt
                    frmMain.promptMessageAnyKey("errInvalidLocnum");
                    return CMtfUtil.reenter("");
                }

                if (rs != null && retStatus == 0)
                {
                    // CMtfUtil.getResults takes the command's results, then rs is refreshed from
                    // the session's global results. Every into-command in this class follows this
                    // pattern.
                    retStatus = CMtfUtil.getResults(display);

                    rs = session.getGlobalMocaResults();
                }
            }

            // When CMtfUtil.verify returns 0 for the location against the translated value, the
            // translated text is checked again as an input value for the same matloc. A failure
            // beeps, shows ERR_INV_STOLOC and re-prompts through CMtfUtil.reenter.
            if (CMtfUtil.verify(efStoloc.getText(), efVfylocTranslated
                .getText()) == 0)
            {
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session
                        .executeDSQL("get translated storage location where inpval="
                            + "'"
                            + efVfylocTranslated.getText().replace("'", "''")
                            + "'"
                            + " and matloc="
                            + "'"
                            + quoteText(efStoloc.getText())
                            + "'"
                            + " and wh_id = "
                            + "'"
                            + quoteText(display
                                .getVariable("global.wh_id"))
                            + "'");
                }
                catch (MocaException moe)
                {
                    retStatus = moe.getErrorCode();
                }

                if (retStatus != 0)
                {
                    // Invalid storage location, re-prompt
                    display.beep();
                    frmMain.promptMessageAnyKey(ERR_INV_STOLOC);
                    return CMtfUtil.reenter("");
                }
            }

            // efReqnum holds "0" unless onFormEntry loaded a request. The acknowledgement is sent
            // only when CMtfUtil.compare of the request number against "0" returns 1.
            if (CMtfUtil.compare(efReqnum.getText(), "0") == 1)
            {
                try
                {
                    rs = null;
                    retStatus = 0;
                    // Acknowledges the request for this device and warehouse, with the request
                    // number inserted unquoted.
                    rs = session
                        .executeDSQL(""
                            + "process work ack "
                            + "  where reqnum    =  "
                            + efReqnum.getText()
                            + "    and ackdevcod = "
                            + "'"
                            + quoteText(display
                                .getVariable("global.devcod"))
                            + "' "
                            + "    and wh_id     = "
                            + "'"
                            + quoteText(display
                                .getVariable("global.wh_id"))
                            + "'");
                }
                catch (MocaException moe)
                {
                    retStatus = moe.getErrorCode();
                }

                // A failed acknowledgement beeps, shows errNoMoreCnt and returns false. The device
                // location is not updated and no count form starts.
                if (retStatus != 0)
                {
                    display.beep();
                    frmMain.promptMessageAnyKey("errNoMoreCnt");
                    return false;
                }
            }

            try
            {
                rs = null;
                retStatus = 0;
                // Records the counted location as the device's current location. A failure here
                // does not stop the count form from starting below.
                rs = session
                    .executeDSQL("" + "change rf device " + "  where devcod = "
                        + "'"
                        + quoteText(display.getVariable("global.devcod"))
                        + "'" + "    and curstoloc = " + "'"
                        + quoteText(efStoloc.getText()) + "'" + "    and wh_id = " + "'"
                        + quoteText(display
                            .getVariable("global.wh_id"))
                        + "'" + "");
            }
            catch (MocaException moe)
            {
                retStatus = moe.getErrorCode();
            }

            // Picks the next form from the flag onFormEntry set: "1" gives LPN_COUNT, anything
            // else gives CYCLE_COUNT.
            if (efLpncntflg.getText().equals("1"))
            {

                newFrm = display.createFormLogic("LPN_COUNT");
                newFrm.run();
            }
            else
            {
                newFrm = display.createFormLogic("CYCLE_COUNT");
                newFrm.run();
            }

            // Reached once the chosen count form's run() has returned.
            return true;

        }
    }

    /**
     * Form-level handler. onFormEntry decides what to count and which form follows; onFormExit
     * takes no action.
     */
    private class DirCountActions extends CWidgetActionAdapter
    {
        /**
         * Entry logic runs in this order: clear the form, take the location from an undirected
         * COUNT request or from the directed count group, possibly jump to another form, then set
         * the LPN flag and the title.
         */
        public boolean onFormEntry(IForm _frm) throws Exception
        {
            AFormLogic newFrm = null;

            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

            String vfyrelRule = "";
            // Read once here. The value "0" turns on the search for the next sequential location
            // in the non-COUNT branch.
            vfyrelRule = display
                .getVariable("DIR_COUNT.vfyrelRule");

            // Clearing first drops values from the previous visit. Setting "0" then marks efReqnum
            // as holding no request, which the COUNT branch and onFieldExit's acknowledgement test
            // rely on.
            frmMain.clearForm();
            efReqnum.setText("0");

            // COUNT branch: an undirected count prepared through the UNDIR_CYCLE_COUNT variables
            // supplies the location, count group and count batch.
            if (CMtfUtil.verify(display
                .getVariable("UNDIR_CYCLE_COUNT.process_typ"), "COUNT") == 1)
            {
                efStoloc.setText(display
                    .getVariable("UNDIR_CYCLE_COUNT.stoloc"));

                try
                {
                    rs = null;
                    retStatus = 0;
                    // Looks up the area code and pick code of the location by joining locmst to
                    // aremst, into :pckcod and :arecod.
                    rs = session
                        .executeDSQL("[select aremst.pckcod, aremst.arecod "
                            + "into :pckcod, :arecod "
                            + "from aremst, locmst "
                            + "where locmst.wh_id = "
                            + "'"
                            + quoteText(display
                                .getVariable("global.wh_id"))
                            + "' and "
                            + "locmst.stoloc = "
                            + "'"
                            + quoteText(efStoloc.getText())
                            + "' and "
                            + "locmst.arecod = aremst.arecod and "
                            + "locmst.wh_id = aremst.wh_id "
                            + "]");
                }
                catch (MocaException moe)
                {
                    retStatus = moe.getErrorCode();
                }

                if (rs != null && retStatus == 0)
                {
                    retStatus = CMtfUtil.getResults(display);

                    rs = session.getGlobalMocaResults();
                }

                // The group is copied before the next query because that query filters on it.
                efCntgrp.setText(display
                    .getVariable("UNDIR_CYCLE_COUNT.cntgrp"));

                try
                {
                    rs = null;
                    retStatus = 0;
                    // Finds the work request and acknowledging device for this count batch and
                    // group with count status R or I.
                    rs = session
                        .executeDSQL(" [select reqnum, "
                            + "         ackdevcod "
                            + "    from wrkque,"
                            + "         cntwrk,"
                            + "         cnttyp "
                            + "  where wrkque.wh_id  = cntwrk.wh_id "
                            + "    and wrkque.srcloc = cntwrk.stoloc "
                            + "    and wrkque.cntgrp = cntwrk.cntgrp "
                            + "    and wrkque.oprcod  = cnttyp.oprcod "
                            + "    and cntwrk.cnttyp  = cnttyp.cnttyp "
                            + "    and cntwrk.cntbat  = "
                            + "'"
                            + quoteText(display.getVariable("UNDIR_CYCLE_COUNT.cntbat"))
                            + "'"
                            + " "
                            + "    and (cntwrk.cntsts = "
                            + "'"
                            + "R"
                            + "'"
                            + " "
                            + "     or  cntwrk.cntsts = "
                            + "'"
                            + "I"
                            + "') "
                            + "    and wrkque.cntgrp  = "
                            + "'"
                            + quoteText(efCntgrp.getText())
                            + "'"
                            + "     and wrkque.wh_id   = "
                            + "'"
                            + quoteText(display
                                .getVariable("global.wh_id"))
                            + "']");
                }

                catch (MocaException moe)
                {
                    retStatus = moe.getErrorCode();
                }

                if (rs != null && retStatus == 0)
                {
                    retStatus = CMtfUtil.getResults(display);

                    rs = session.getGlobalMocaResults();
                }

                // Three outcomes. Rows found copy reqnum and ackdevcod. eDB_NO_ROWS_AFFECTED keeps
                // reqnum at "0", so onFieldExit sends no acknowledgement. Any other error is shown
                // to the user.
                if (retStatus == 0)
                {
                    efReqnum.setText(CMtfUtil.getValue(rs, "reqnum"));
                    efAckdevcod.setText(CMtfUtil.getValue(rs, "ackdevcod"));
                }

                else if (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED)
                {
                    efReqnum.setText("0");
                }
                else if (retStatus != 0)
                {
                    frmMain.displayErrorMessage();
                }

            }

            else if (CMtfUtil.verify(display
                .getVariable("UNDIR_CYCLE_COUNT.process_typ"), "COUNT") == 0)
            {
                // Non-COUNT branch. Area, pick code and group come from the DIR_COUNT_ACK
                // variables unless INIT_POLICIES.prvfrm is CNT_NEAR_ZERO, in which case they come
                // from that form's variables.
                if (CMtfUtil.verify(display
                    .getVariable("INIT_POLICIES.prvfrm"), "CNT_NEAR_ZERO") == 0)
                {
                    efArecod.setText(display
                        .getVariable("DIR_COUNT_ACK.arecod"));
                    efPckcod.setText(display
                        .getVariable("DIR_COUNT_ACK.pckcod"));
                    efCntgrp.setText(display
                        .getVariable("DIR_COUNT_ACK.cntgrp"));

                    // Records DIR_COUNT in INIT_POLICIES.prvfrm; the CNT_NEAR_ZERO tests further
                    // down read the same variable.
                    display.setVariable("INIT_POLICIES.prvfrm",
                        "DIR_COUNT");
                }
                else if (CMtfUtil.verify(display
                    .getVariable("INIT_POLICIES.prvfrm"),
                    "CNT_NEAR_ZERO") == 1)
                {
                    efArecod.setText(display
                        .getVariable("CNT_NEAR_ZERO.arecod"));
                    efPckcod.setText(display
                        .getVariable("CNT_NEAR_ZERO.pckcod"));
                    efCntgrp.setText(display
                        .getVariable("CNT_NEAR_ZERO.cntgrp"));
                }

                // Both statuses are set before the location queries that splice them into their in
                // (...) lists.
                efCntstsI.setText("I");
                efCntstsR.setText("R");

                // With rule "0", this block searches the area and group for the next location to
                // count.
                if (vfyrelRule.equals("0"))

                { // {begin -- Determine next sequential location to count

                    try
                    {
                        rs = null;
                        retStatus = 0;
                        rs = session
                            .executeDSQL("[ "
                                + "select locmst.stoloc stoloc "
                                + "   from locmst, "
                                + "        cntwrk , "
                                + "        wrkque "
                                + "   where arecod = "
                                + "'"
                                + quoteText(efArecod.getText())
                                + "' "
                                + "     and locmst.wh_id = "
                                + "'"
                                + quoteText(display
                                    .getVariable("global.wh_id"))
                                + "' "
                                + "     and cntwrk.cntgrp = "
                                + "'"
                                + quoteText(efCntgrp.getText())
                                + "' "
                                + "     and locmst.stoloc = cntwrk.stoloc "
                                + "     and cntwrk.stoloc = wrkque.srcloc "
                                + "     and locmst.wh_id = cntwrk.wh_id "
                                + "     and cntwrk.wh_id = wrkque.wh_id "
                                + "     and cntwrk.cntgrp = wrkque.cntgrp "
                                + "     and cntwrk.cntsts in ('"
                                + efCntstsI.getText()
                                + "', '"
                                + efCntstsR.getText()
                                + "')"
                                + "     and cntwrk.cnt_usr_id is null "
                                + "     and ( wrkque.ack_usr_id is null or "
                                + "wrkque.ack_usr_id =" + "'"
                                + quoteText(display.getVariable("global.usr_id")) + "' "
                                + ") "
                                + "     and ( wrkque.ackdevcod is null or "
                                + "wrkque.ackdevcod =" + "'"
                                + quoteText(display.getVariable("global.devcod")) + "')"
                                + "   order by cntsts, "
                                + "decode (cntseq, null, "
                                + "trvseq, "
                                + "cntseq) "
                                + "]");

                        // Only the first row is used. If the select finds nothing, its
                        // MocaException skips these lines and carries the error code to the test
                        // below.
                        rs.next();
                        efStoloc.setText(rs.getString("stoloc"));
                    }
                    catch (MocaException moe)
                    {
                        retStatus = moe.getErrorCode();
                    }

                    // With no candidate in the area, a second query over the whole group, without
                    // the area filter, decides whether count work remains.
                    if (retStatus != 0)
                    {
                        try
                        {
                            rs = null;

                            retStatus = 0;
                            rs = session
                                .executeDSQL("[select 'X' "
                                    + "from         cntwrk, wrkque "
                                    + " where cntwrk.cntgrp = wrkque.cntgrp "
                                    + "     and cntwrk.stoloc = wrkque.srcloc "
                                    + "     and cntwrk.wh_id  = wrkque.wh_id "
                                    + "    and cntwrk.cntsts in ('"
                                    + efCntstsI.getText()
                                    + "','"
                                    + efCntstsR.getText()
                                    + "')"
                                    + "    and cntwrk.cntgrp = "
                                    + "'"
                                    + quoteText(efCntgrp.getText())
                                    + "'"
                                    + "    and cntwrk.cnt_usr_id is null "
                                    + "    and (wrkque.ack_usr_id is null "
                                    + "or wrkque.ack_usr_id =" + "'"
                                    + quoteText(display.getVariable("global.usr_id"))
                                    + "' ) "
                                    + "    and ( wrkque.ackdevcod is null "
                                    + "or wrkque.ackdevcod =" + "'"
                                    + quoteText(display.getVariable("global.devcod"))
                                    + "')"
                                    + "] ");

                        }
                        catch (MocaException moe)
                        {
                            retStatus = moe.getErrorCode();
                        }

                        // Remaining count work in the group opens COMPLETE_WORK.
                        if (retStatus == 0)
                        {
                            newFrm = display.createFormLogic("COMPLETE_WORK");
                            newFrm.run();
                        }
                        else
                        // no more can be found with trvseq ordering at this
                        // zone

                        {
                            try
                            {
                                rs = null;
                                retStatus = 0;
                                // Otherwise the first wrkque request for the group is loaded. If
                                // none exists, the MocaException leaves efReqnum at "0".
                                rs = session
                                    .executeDSQL("[select reqnum "
                                        + "   from wrkque "
                                        + "where         cntgrp = "
                                        + "'"
                                        + quoteText(efCntgrp.getText())
                                        + "'"
                                        + "    and wh_id = "
                                        + "'"
                                        + quoteText(display
                                            .getVariable("global.wh_id"))
                                        + "' "
                                        + " ] ");

                                rs.next();
                                efReqnum.setText(rs.getString("reqnum"));
                            }
                            catch (MocaException moe)
                            {
                                retStatus = moe.getErrorCode();
                            }

                            // A loaded request number opens COMPLETE_WORK. DIR_COUNT is recorded
                            // as the previous form unless prvfrm is already CNT_NEAR_ZERO.
                            if (!efReqnum.getText().equals("0"))
                            {
                                if (
                                    !display
                                        .getVariable("INIT_POLICIES.prvfrm")
                                        .equals("CNT_NEAR_ZERO"))
                                {
                                    display
                                        .setVariable(
                                            "INIT_POLICIES.prvfrm",
                                            "DIR_COUNT");
                                }

                                newFrm = display.createFormLogic("COMPLETE_WORK");
                                newFrm.run();
                            }
                        }
                    }

                    // Runs only when the last command above left a non-null rs and a zero status.
                    if (rs != null && retStatus == 0)
                    {
                        retStatus = CMtfUtil.getResults(display);

                        rs = session.getGlobalMocaResults();

                    }

                } // }end -- Determine next sequential location to count

                // Returning from CNT_NEAR_ZERO: the location comes from that form unless the
                // sequential search above already chose one.
                if (CMtfUtil.verify(display
                    .getVariable("INIT_POLICIES.prvfrm"),
                    "CNT_NEAR_ZERO") == 1)
                {
                    if (!vfyrelRule.equals("0"))
                    {
                        efStoloc.setText(display
                            .getVariable("CNT_NEAR_ZERO.stoloc"));
                    }

                    // The session flag is set to "true" below just before CNT_NEAR_ZERO starts. On
                    // a later entry through this branch, "true" calls formBack, and the flag is
                    // reset to "false" right after, so it acts only once. Trace: no R count row
                    // makes the flag "true" and runs CNT_NEAR_ZERO; the next entry here reads
                    // "true", goes back and stores "false".
                    String usrCancelFlg = session
                        .getGlobalVar("cnz_cancelflg_cntnearzero");

                    if (usrCancelFlg != null
                        && usrCancelFlg.equalsIgnoreCase("true"))
                    {
                        frmMain.formBack();
                    }

                    session.setGlobalVar("cnz_cancelflg_cntnearzero", "false");

                    try
                    {
                        rs = null;
                        retStatus = 0;
                        // Reads the operation code, detail flag and LPN operation code of the R
                        // count at this location. No rows sets the cancel flag and starts
                        // CNT_NEAR_ZERO; any other error is shown.
                        rs = session
                            .executeDSQL("[select oprcod, dtl_flg, lpncnt_oprcod "
                                + "   from cnttyp, "
                                + "        cntwrk "
                                + "  where cnttyp.cnttyp = cntwrk.cnttyp "
                                + "    and wh_id = "
                                + "'"
                                + quoteText(display
                                    .getVariable("global.wh_id"))
                                + "'"
                                + "    and cntwrk.stoloc = "
                                + "'"
                                + quoteText(efStoloc.getText())
                                + "'"
                                + "    and cntsts = "
                                + "'"
                                + "R" + "'"
                                + "]");
                    }
                    catch (MocaException moe)
                    {
                        retStatus = moe.getErrorCode();
                    }

                    if (retStatus != 0)
                    {
                        if (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED)
                        {
                            session.setGlobalVar("cnz_cancelflg_cntnearzero", "true");

                            newFrm = display.createFormLogic("CNT_NEAR_ZERO");
                            newFrm.run();
                        }

                        else
                        {
                            frmMain.displayErrorMessage();
                        }
                    }

                    if (rs != null && retStatus == 0)
                    {
                        retStatus = CMtfUtil.getResults(display);

                        rs = session.getGlobalMocaResults();

                        // dtl_flg 0 gives process type COUNT and 1 gives AUDIT. Any other value
                        // leaves efProcessTyp unchanged.
                        if (rs.getInt("dtl_flg") == 0)
                        {
                            efProcessTyp
                                .setText("COUNT");
                        }
                        else if (rs.getInt("dtl_flg") == 1)
                        {

                            efProcessTyp
                                .setText("AUDIT");
                        }
                    }

                    // On this path the verify field is filled from the location, so both match
                    // before the count form starts.
                    efVfyloc.setText(efStoloc.getText());
                    efVfylocTranslated.setText(efVfyloc.getText());

                    // A non-empty lpncnt_oprcod sends the location to LPN_COUNT when its area has
                    // lpncntflg 1, and to CYCLE_COUNT otherwise. An empty or missing value goes
                    // straight to CYCLE_COUNT.
                    if (CMtfUtil.getValue(rs, "lpncnt_oprcod") != null
                        && !(CMtfUtil.getValue(rs, "lpncnt_oprcod")
                            .isEmpty()))
                    {
                        try
                        {
                            retStatus = 0;
                            session
                                .executeDSQL("[select 'x' "
                                    + "from aremst "
                                    + "  where arecod = "
                                    + "'"
                                    + quoteText(efArecod.getText())
                                    + "'"
                                    + " "
                                    + "and wh_id = "
                                    + "'"
                                    + quoteText(display
                                        .getVariable("global.wh_id"))
                                    + "'"
                                    + " and aremst.lpncntflg = 1"
                                    + "]");
                        }
                        catch (MocaException moe)
                        {
                            retStatus = moe.getErrorCode();
                        }

                        if (retStatus == 0)
                        {
                            newFrm = display.createFormLogic("LPN_COUNT");
                            newFrm.run();
                        }

                        else
                        {
                            newFrm = display.createFormLogic("CYCLE_COUNT");
                            newFrm.run();
                        }
                    }

                    else
                    {
                        newFrm = display.createFormLogic("CYCLE_COUNT");
                        newFrm.run();
                    }

                }

                // An empty source location on wmdMtf's work queue opens LOOK_WORK.
                if (wmdMtf.getWrkQue().getSrcLoc().length() == 0)
                {
                    newFrm = display.createFormLogic("LOOK_WORK");
                    newFrm.run();
                }

                if (!efStoloc.getText().equals(
                    wmdMtf.getWrkQue().getSrcLoc()))
                {

                    try
                    {
                        rs = null;
                        retStatus = 0;
                        rs = session
                            .executeDSQL("" + "[ "
                                + "select 'x' from locmst, cntwrk "
                                + "   where arecod="
                                + "'"
                                + quoteText(efArecod.getText())
                                + "'"
                                + "    and locmst.wh_id = "
                                + "'"
                                + quoteText(display
                                    .getVariable("global.wh_id"))
                                + "'"
                                + "    and cntgrp = "
                                + "'"
                                + quoteText(efCntgrp.getText())
                                + "'"
                                + "    and locmst.stoloc=cntwrk.stoloc "
                                + "     and locmst.wh_id = cntwrk.wh_id "
                                + "     and cntwrk.cntsts in ('"
                                + efCntstsI.getText()
                                + "', '"
                                + efCntstsR.getText()
                                + "')"
                                + "     and cntwrk.cnt_usr_id is null "
                                + "     and cntwrk.stoloc = "
                                + "'"
                                + quoteText(wmdMtf.getWrkQue().getSrcLoc())
                                + "' "
                                + "]");
                    }
                    catch (MocaException moe)
                    {
                        retStatus = moe.getErrorCode();
                    }

                    // Example: the chosen location differs from srcloc, and srcloc still has open
                    // R work in the group, so efStoloc becomes srcloc.
                    if (retStatus == 0)
                    {
                        efStoloc.setText(wmdMtf.getWrkQue().getSrcLoc());
                    }
                    else
                    {
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            // Otherwise a pipeline checks whether the group has count work at the
                            // source location, and its catch clause lets a failure of that select
                            // pass on. When @? is 0, a second select looks for that location with
                            // count status C or N in the area and group. A zero status from the
                            // whole pipeline opens COMPLETE_WORK.
                            rs = session
                                .executeDSQL(""
                                    + " [select 'x' "
                                    + "    from cntwrk "
                                    + "   where cntgrp = "
                                    + "'"
                                    + quoteText(efCntgrp.getText())
                                    + "'"
                                    + "    and stoloc = "
                                    + "'"
                                    + quoteText(wmdMtf.getWrkQue().getSrcLoc())
                                    + "'"
                                    + "    and wh_id = "
                                    + "'"
                                    + quoteText(display
                                        .getVariable("global.wh_id"))
                                    + "']"
                                    + "catch(-1403) "
                                    + "|"
                                    + "if (@? = 0) "
                                    + "{"
                                    + "    [select 'x'"
                                    + "       from locmst, cntwrk "
                                    + "      where arecod = "
                                    + "'"
                                    + quoteText(efArecod.getText())
                                    + "'"
                                    + "       and locmst.wh_id = "
                                    + "'"
                                    + quoteText(display
                                        .getVariable("global.wh_id"))
                                    + "'"
                                    + "       and cntgrp = "
                                    + "'"
                                    + quoteText(efCntgrp.getText())
                                    + "'"
                                    + "       and locmst.stoloc=cntwrk.stoloc "
                                    + "        and locmst.wh_id = cntwrk.wh_id "
                                    + "        and cntwrk.cntsts in ('"
                                    + "C"
                                    + "','"
                                    + "N"
                                    + "')"
                                    + "        and cntwrk.stoloc = "
                                    + "'"
                                    + quoteText(wmdMtf.getWrkQue().getSrcLoc())
                                    + "' "
                                    + "]"
                                    + "}");
                        }
                        catch (MocaException moe)
                        {
                            retStatus = moe.getErrorCode();
                        }

                        if (retStatus == 0)
                        {
                            newFrm = display.createFormLogic("COMPLETE_WORK");
                            newFrm.run();
                        }

                    }

                }
            }

            // Determine if this location is allowed to count lpns at this
            // location
            if (CMtfUtil.verify(display
                .getVariable("global.directed_mode"), "Y") == 1)
            {
                // Directed mode: the LPN flag becomes "1" when the current work request's
                // operation code equals the count type's lpncnt_oprcod.
                try
                {
                    retStatus = 0;
                    session
                        .executeDSQL(""
                            + "[select 'x' "
                            + "   from wrkque, cntwrk, cnttyp "
                            + "  where "
                            + "wrkque.reqnum = "
                            + wmdMtf.getWrkQue().getReqNum()
                            + "    and wrkque.cntgrp = cntwrk.cntgrp "
                            + "    and wrkque.srcloc = cntwrk.stoloc "
                            + "    and cntwrk.cnttyp = cnttyp.cnttyp "
                            + "    and wrkque.oprcod = cnttyp.lpncnt_oprcod "
                            + "    and wrkque.wh_id = cntwrk.wh_id "
                            + "    and wrkque.wh_id = "
                            + "'"
                            + quoteText(display
                                .getVariable("global.wh_id"))
                            + "']");
                }
                catch (MocaException moe)
                {
                    retStatus = moe.getErrorCode();
                }

                if (retStatus == 0)
                {
                    efLpncntflg.setText("1");
                }

                else
                {
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        // Otherwise the first request for this group and location is loaded into
                        // efReqnum, and the same operation-code test decides "1" or "0". If this
                        // lookup fails, efLpncntflg stays as it was.
                        rs = session
                            .executeDSQL(""
                                + "[select reqnum "
                                + "   from wrkque "
                                + "  where cntgrp = "
                                + "'"
                                + quoteText(efCntgrp.getText())
                                + "'"
                                + "    and srcloc = "
                                + "'"
                                + quoteText(efStoloc.getText())
                                + "'"
                                + "    and wh_id = "
                                + "'"
                                + quoteText(display
                                    .getVariable("global.wh_id"))
                                + "' "
                                + " ] ");

                        rs.next();
                        efReqnum.setText(rs.getString("reqnum"));

                        try
                        {
                            retStatus = 0;
                            session
                                .executeDSQL(""
                                    + "[select 'x' "
                                    + "   from wrkque, cntwrk, cnttyp "
                                    + "  where "
                                    + "wrkque.reqnum = "
                                    + efReqnum.getText()
                                    + "    and wrkque.cntgrp = cntwrk.cntgrp "
                                    + "    and wrkque.srcloc = cntwrk.stoloc "
                                    + "    and cntwrk.cnttyp = cnttyp.cnttyp "
                                    + "    and wrkque.oprcod = cnttyp.lpncnt_oprcod "
                                    + "    and wrkque.wh_id = cntwrk.wh_id "
                                    + "    and wrkque.wh_id = "
                                    + "'"
                                    + quoteText(display
                                        .getVariable("global.wh_id"))
                                    + "']");
                        }
                        catch (MocaException moe)
                        {
                            retStatus = moe.getErrorCode();
                        }

                        if (retStatus == 0)
                        {
                            efLpncntflg.setText("1");
                        }
                        else
                        {
                            efLpncntflg.setText("0");
                        }
                    }
                    catch (MocaException moe)
                    {
                        retStatus = moe.getErrorCode();
                    }
                }

            }
            else
            {
                /* determine whether or not this location allows lpn counts */

                try
                {
                    // Undirected mode: the area's lpncntflg column decides. The value 1 gives "1",
                    // any other value gives "0", and a failed query leaves the flag as it was.
                    rs = null;
                    retStatus = 0;
                    rs = session
                        .executeDSQL(""
                            + "[select lpncntflg "
                            + "   from aremst "
                            + "  where arecod = "
                            + "'"
                            + quoteText(efArecod.getText())
                            + "'"
                            + " "
                            + "and wh_id = "
                            + "'"
                            + quoteText(display
                                .getVariable("global.wh_id"))
                            + "']");
                }
                catch (MocaException moe)
                {
                    retStatus = moe.getErrorCode();
                }

                if (rs != null && retStatus == 0)
                {
                    retStatus = CMtfUtil.getResults(display);

                    rs = session.getGlobalMocaResults();
                }

                if (retStatus == 0)
                {
                    if (rs.getInt("lpncntflg") == 1)
                    {
                        efLpncntflg.setText("1");
                    }
                    else
                    {
                        efLpncntflg.setText("0");
                    }
                }
            }

            // This condition determines whether the form should display
            // Cycle Count or LPN Count
            String title = "ttlCycleCount";
            // The flag picks the message key whose localized text becomes the form title.
            if (efLpncntflg.getText().equals("1"))
            {
                title = "ttlLPNCount";
            }
            else
            {
                title = "ttlCycleCount";
            }

            try
            {
                rs = null;
                // Looks up the localized text of the chosen title key for this locale and add-on.
                rs = session.executeDSQL("get rdt mls catalog "
                    + " where mls_id = " + "['" + title + "']"
                    + "  and prod_id = 'LES' " + "  and addon_id = " + "'"
                    + quoteText(display.getSession().getGlobalVar("ADDON_ID")) + "'"
                    + "  and locale_id = " + "'"
                    + quoteText(display.getVariable("global.locale_id")) + "' "
                    + "  and appl_id = 'LES' " + "  and frm_id = 'LES'");
            }
            catch (MocaException moe)
            {
                // A failed lookup leaves the title that the constructor set.
                rs = null;
            }

            if (rs != null && retStatus == 0)
            {
                rs.next();
                // The first row's mls_text replaces the form title.
                _frm.setTitle(rs.getString("mls_text"));
            }

            return true;
        }

        /**
         * Leaving the form runs no logic; the handler only answers false.
         */
        public boolean onFormExit(IForm _frm) throws Exception
        {

            return false;
        }
    }

}
