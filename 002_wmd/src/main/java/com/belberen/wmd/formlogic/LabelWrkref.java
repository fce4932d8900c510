/*
 * Drives a handheld form that prints shipment labels for one work reference taken from the shared
 * work queue. On entry it loads the work reference, label batch, load number and completion flag
 * for the queue's request. If that load fails it runs the error-logout form, and if the flag is 1
 * it runs the work-completion form. Leaving the device code field prints the labels: either one
 * label for the shown reference, or one for each open pick in the batch. The verify field checks a
 * typed reference, and on form exit the next form is looked up from the operation code and the
 * previous-form variable, then run.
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
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

public class LabelWrkref extends AFormLogic
{
    public IWidgetActionValidator actLabelWrkref;

    public IFormSegment segDef;

    public IEntryField efCmpflg;

    public IEntryField efDevcod;

    public IWidgetActionValidator actDevcod;

    public IEntryField efLblbat;

    public IEntryField efLodnum;

    public IEntryField efVfywrk;

    public IWidgetActionValidator actVfywrk;

    public IEntryField efWrkref;

    public ICommand cmdFkeyBack;
    
    /**
     * Field initializers run right after super(_display) and before the constructor body, so this
     * lookup of the shared object stored under WMDMTF happens once per form instance. Its work
     * queue supplies the request number, work reference and operation code used in the commands
     * below.
     */
    public CWmdMtfUtil wmdMtf = (CWmdMtfUtil) session.getGlobalObjMap().get ("WMDMTF");

    /* label for error message on get rf work work reference */
    public static final String ERR_GET_WRK_REF = "errGetWorkWorkReference";

    /* label for error message on get rf work form name */
    public static final String ERR_GET_WRK_FRM = "errGetWorkFormName";

    /* label for error message on invalid wrkref entered */
    public static final String ERR_INV_WRKREF = "errInvalidWrkref";

    /* label for error message on produce shipment label */
    public static final String ERR_PRD_SHPLBL = "errProduceShipmentLabel";

    public LabelWrkref(IDisplay _display) throws Exception
    {
        super(_display);
        frmMain = display.createForm("LABEL_WRKREF");
        actLabelWrkref = new LabelWrkrefActions();
        frmMain.addWidgetAction(actLabelWrkref);
        segDef = frmMain.createSegment("segDef", false);
        // Hidden cmpflg and lblbat fields hold values that the handlers later branch on. The
        // lodnum and wrkref fields are shown read-only, and devcod and vfywrk are the only
        // enabled, required fields.
        efCmpflg = segDef.createEntryField("cmpflg");
        efCmpflg.setVisible(false);
        efLblbat = segDef.createEntryField("lblbat");
        efLblbat.setVisible(false);
        frmMain.setTitle("ttlLabelProduct");
        efLodnum = segDef.createEntryField("lodnum", "Label2");
        efLodnum.setEnabled(false);
        efLodnum.setVisible(true);
        efLodnum.setEntryRequired(false);
        efWrkref = segDef.createEntryField("wrkref", "Label3");
        efWrkref.setEnabled(false);
        efWrkref.setVisible(true);
        efWrkref.setEntryRequired(false);
        efDevcod = segDef.createEntryField("devcod", "Label4");
        efDevcod.setEnabled(true);
        efDevcod.setVisible(true);
        efDevcod.setEntryRequired(true);
        actDevcod = new DevcodActions();
        efDevcod.addWidgetAction(actDevcod);
        efVfywrk = segDef.createEntryField("vfywrk", "Label5");
        efVfywrk.setEnabled(true);
        efVfywrk.setVisible(true);
        efVfywrk.setEntryRequired(true);
        actVfywrk = new VfywrkActions();
        efVfywrk.addWidgetAction(actVfywrk);
        // Tools and Cancel are unbound here. In their place, the back function key is bound to a
        // hidden command that calls formBack.
        frmMain.unbind(frmMain.getToolsCommand());
        frmMain.unbind(frmMain.getCancelCommand());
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

    private class LabelWrkrefActions extends CWidgetActionAdapter
    {
        public boolean onFormEntry(final IForm _frm) throws Exception
        {
            AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;
            // Fields are cleared before the load so that a value left from an earlier visit cannot
            // drive the cmpflg or lodnum checks below.
            frmMain.clearForm();
            // clang-format off
            try
            {
                // rs is reset inside the try so that, if the command throws, it stays null and the
                // getResults step is skipped. Only the exception's error code is kept.
                rs = null;
                retStatus = 0;
                // The queue's work reference has its single quotes doubled. The request number is
                // inserted unquoted, and the device code and warehouse come from global display
                // variables.
                final String cmd =
                    "get rf work work reference into "
                    + ":wrkref, "
                    + ":lblbat, "
                    + ":lodnum, "
                    + ":cmpflg "
                    + "where reqnum = "
                    + wmdMtf.getWrkQue().getReqNum()
                    + " and wrkref = '"
                    + wmdMtf.getWrkQue().getWrkRef().replace("'", "''")
                    + "' and devcod = '"
                    + display.getVariable("global.devcod")
                    + "' "
                    + "and wh_id = '"
                    + display.getVariable("global.wh_id")
                    + "'";
                rs = session.executeDSQL(cmd);
            }
            catch (final MocaException e)
            {
                retStatus = e.getErrorCode();
            }
            if ((rs != null) && (retStatus == 0))
            {
                // On success the status becomes whatever CMtfUtil.getResults returns, so a nonzero
                // value there also takes the error path below.
                retStatus = CMtfUtil.getResults(display);
                rs = session.getGlobalMocaResults();
            }
            // On any failure the user sees ERR_GET_WRK_REF. The same label is passed to the
            // ERROR_LOGOUT form through its errstr variable before that form runs.
            if (retStatus != 0)
            {
                display.beep();
                frmMain.promptMessageAnyKey(LabelWrkref.ERR_GET_WRK_REF);
                display.setVariable(
                    "ERROR_LOGOUT.errstr", LabelWrkref.ERR_GET_WRK_REF);
                newFrm = display.createFormLogic("ERROR_LOGOUT");
                newFrm.run();
            }
            // A completion flag of 1 hands off to COMPLETE_WORK. Before that, LABEL_WRKREF is
            // recorded under INIT_POLICIES.prvfrm, the value onFormExit uses to look up the next
            // form.
            if (CMtfUtil.verify(efCmpflg.getText(), "1") == 1)
            {
                display.setVariable("INIT_POLICIES.prvfrm", "LABEL_WRKREF");
                newFrm = display.createFormLogic("COMPLETE_WORK");
                newFrm.run();
            }
            // When length returns 1 the load number stays shown read-only, and when it returns 0
            // the field is hidden. Any other value leaves the settings made in the constructor.
            if (CMtfUtil.length(efLodnum) == 1)
            {
                efLodnum.setEnabled(false);
                efLodnum.setVisible(true);
                efLodnum.setEntryRequired(false);
            }
            else if (CMtfUtil.length(efLodnum) == 0)
            {
                efLodnum.setVisible(false);
            }
            return true;
        }

        public boolean onFormExit(final IForm _frm) throws Exception
        {
            AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;
            try
            {
                rs = null;
                retStatus = 0;
                // The lookup pairs the queue's operation code with the previous-form name and
                // writes the answer into INIT_POLICIES.nxtfrm. A few lines below, that variable
                // picks the form to run.
                final String cmd =
                    "get rf work form name into "
                    + ":INIT_POLICIES.nxtfrm "
                    + "where oprcod = '"
                    + wmdMtf.getWrkQue().getOprCod()
                    + "' and prvfrmnam = '"
                    + display.getVariable("INIT_POLICIES.prvfrm")
                    + "' "
                    + "and wh_id = '"
                    + display.getVariable("global.wh_id")
                    + "'";
                rs = session.executeDSQL(cmd);
            }
            catch (final MocaException e)
            {
                retStatus = e.getErrorCode();
            }
            if ((rs != null) && (retStatus == 0))
            {
                retStatus = CMtfUtil.getResults(display);
                rs = session.getGlobalMocaResults();
            }
            // A failed lookup beeps, shows ERR_GET_WRK_FRM and runs ERROR_LOGOUT with that label
            // as its errstr.
            if (retStatus != 0)
            {
                display.beep();
                frmMain.promptMessageAnyKey(LabelWrkref.ERR_GET_WRK_FRM);
                display.setVariable(
                    "ERROR_LOGOUT.errstr", LabelWrkref.ERR_GET_WRK_FRM);
                newFrm = display.createFormLogic("ERROR_LOGOUT");
                newFrm.run();
            }
            // The next form is created from whatever name INIT_POLICIES.nxtfrm holds at this
            // point. The handler returns false once that form's run returns.
            newFrm = display
                .createFormLogic(display.getVariable("INIT_POLICIES.nxtfrm"));
            newFrm.run();
            return false;
        }
    }

    private class DevcodActions extends CWidgetActionAdapter
    {
        /**
         * Prints labels when the user leaves the device code field, choosing a path by the length
         * of the hidden label batch. A length of 1 prints by batch and 0 prints a single work
         * reference; any other value prints nothing and returns true.
         */
        public boolean onFieldExit(final IInteractiveWidget _ef)
            throws Exception
        {
            int retStatus = 0;
            // clang-format off
            if (CMtfUtil.length(efLblbat) == 1)
            {
                try
                {
                    retStatus = 0;
                    // typed device code has its quotes doubled
                    final String cmd =
                          "[ select pw.wrkref "
                        + "   from pckwrk_hdr pw,"
                        + "         locmst lm "
                        + "  where pw.srcloc = lm.stoloc "
                        + "    and pw.wh_id = lm.wh_id "
                        + "    and pw.appqty < pw.pckqty "
                        + "    and pw.lblbat = '"
                        + efLblbat.getText().replace("'", "''") + "' "
                        + "  order by lm.trvseq ]"
                        + "|produce shipment label "
                        + " where devcod = '" + efDevcod.getText().replace("'", "''") + "' "
                        + "   and wh_id = '"
                        + display.getVariable("global.wh_id") + "'";
                        
                    // The bracketed query lists the work references of the batch's picks whose
                    // applied quantity is still below the pick quantity, ordered by the travel
                    // sequence of their source locations. Those rows are piped into produce
                    // shipment label on the chosen device. For example, a batch of three picks
                    // with one already fully applied yields two rows to pipe.
                    session.executeDSQL(cmd);
                }
                catch (final MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                // Any error code from the print command beeps, shows ERR_PRD_SHPLBL and returns
                // CMtfUtil.reenter("") instead of true.
                if (retStatus != 0)
                {
                    display.beep();
                    frmMain.promptMessageAnyKey(LabelWrkref.ERR_PRD_SHPLBL);
                    return CMtfUtil.reenter("");
                }
            }
            else if (CMtfUtil.length(efLblbat) == 0)
            {
                try
                {
                    retStatus = 0;
                    // Without a batch, one label is printed for the work reference shown on the
                    // form. Both the shown reference and the typed device code are quote-doubled.
                    session.executeDSQL(
                        "produce shipment label "
                        + "where wrkref = '" + efWrkref.getText().replace("'", "''") + "' "
                        + "and devcod = '" + efDevcod.getText().replace("'", "''") + "' "
                        + "and wh_id = '"
                        + display.getVariable("global.wh_id") + "'");
                }
                catch (final MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                if (retStatus != 0)
                {
                    display.beep();
                    frmMain.promptMessageAnyKey(LabelWrkref.ERR_PRD_SHPLBL);
                    return CMtfUtil.reenter("");
                }
            }
            return true;
            // clang-format on
        }
    }

    private class VfywrkActions extends CWidgetActionAdapter
    {
        /**
         * The typed reference is checked only when verify of the shown and typed references
         * returns 0. Any other result returns true with no query.
         */
        public boolean onFieldExit(final IInteractiveWidget _ef)
            throws Exception
        {
            int retStatus = 0;
            // clang-format off
            if (CMtfUtil.verify(efWrkref.getText(), efVfywrk.getText()) == 0)
            {
                // Without a label batch there is no other check this handler can make, so the
                // typed reference is rejected with ERR_INV_WRKREF.
                if (CMtfUtil.length(efLblbat) == 0)
                {
                    display.beep();
                    frmMain.promptMessageAnyKey(LabelWrkref.ERR_INV_WRKREF);
                    return CMtfUtil.reenter("");
                }
                // With a batch, the typed reference is accepted when the lookup for a pick
                // carrying both the batch and that reference finishes without an error code. Any
                // error code, whatever its cause, rejects it.
                try
                {
                    retStatus = 0;
                    // typed work reference has its quotes doubled
                    final String cmd =
                          "[ select 'x' "
                        + "   from pckwrk_hdr "
                        + "  where lblbat = '" + efLblbat.getText().replace("'", "''") + "' "
                        + "    and wrkref = '" + efVfywrk.getText().replace("'", "''") + "' ]";
                    session.executeDSQL(cmd);
                }
                catch (final MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                if (retStatus != 0)
                {
                    display.beep();
                    frmMain.promptMessageAnyKey(LabelWrkref.ERR_INV_WRKREF);
                    return CMtfUtil.reenter("");
                }
            }
            return true;
            // clang-format on
        }
    }

    /**
     * Hidden command bound in the constructor to the back function key. It only calls formBack on
     * this form.
     */
    private class FkeyBackCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyBackCommand()
        {
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }

        @Override
        public void execute(final IContainer _container)
            throws XFormAlreadyOnStack
        {
            frmMain.formBack();
        }
    }
}
