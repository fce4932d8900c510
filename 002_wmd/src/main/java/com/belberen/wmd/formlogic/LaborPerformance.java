/*
 * Shows labor performance for the current warehouse as three read-only values, plus one editable
 * acknowledgement field. On entry it clears the form and runs get lms performance for the
 * warehouse. It then fills performance, goal time and actual time from the result's columns and
 * records LABOR_PERFORMANCE as the previous form. Leaving the form runs the undirected menu form,
 * while the back function key calls formBack instead.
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
import com.belberen.mtf.foundation.presentation.IStaticText;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;

public class LaborPerformance extends AFormLogic
{
    public IWidgetActionValidator actLaborPerformance;

    public IFormSegment segDef;

    private IStaticText labLabel5;

    public IEntryField efAckflg;

    public IEntryField efActtim;

    public IEntryField efGoltim;

    public IEntryField efPerfrm;

    public ICommand cmdFkeyBack;

    public LaborPerformance(IDisplay _display) throws Exception
    {
        super(_display);
        frmMain = display.createForm("LABOR_PERFORMANCE");
        actLaborPerformance = new LaborPerformanceActions();
        frmMain.addWidgetAction(actLaborPerformance);
        segDef = frmMain.createSegment("segDef", false);
        frmMain.setTitle("ttlLmsPerformance");
        // The three result fields are display-only. ackflg, which follows the Label5 static text,
        // is the one enabled field, and it is not required, so it may be left empty.
        efPerfrm = segDef.createEntryField("perfrm", "Label2");
        efPerfrm.setEnabled(false);
        efPerfrm.setVisible(true);
        efPerfrm.setEntryRequired(false);
        efGoltim = segDef.createEntryField("goltim", "Label3");
        efGoltim.setEnabled(false);
        efGoltim.setVisible(true);
        efGoltim.setEntryRequired(false);
        efActtim = segDef.createEntryField("acttim", "Label4");
        efActtim.setEnabled(false);
        efActtim.setVisible(true);
        efActtim.setEntryRequired(false);
        labLabel5 = segDef.createStaticText("Label5");
        efAckflg = segDef.createEntryField("ackflg");
        efAckflg.setEnabled(true);
        efAckflg.setVisible(true);
        efAckflg.setEntryRequired(false);
        // Only Cancel is unbound here, so the Tools command stays bound on this form.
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

    private class LaborPerformanceActions extends CWidgetActionAdapter
    {
        public boolean onFormEntry(final IForm _frm) throws Exception
        {
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;
            frmMain.clearForm();
            try
            {
                // rs is reset inside the try so that a thrown error leaves it null and skips
                // getResults. Only the error code is kept.
                rs = null;
                retStatus = 0;
                // clang-format off
                final String cmd =
                    "get lms performance " 
                    + "where wh_id = '" 
                    + display.getVariable("global.wh_id")
                    + "' ";
                rs = session.executeDSQL(cmd);
            }
            catch (final MocaException e)
            {
                retStatus = e.getErrorCode();
            }
            // On a nonzero error code the form beeps, shows the error message and calls formBack.
            if (retStatus != 0)
            {
                display.beep();
                frmMain.displayErrorMessage();
                frmMain.formBack();
            }
            if ((rs != null) && (retStatus == 0))
            {
                // On success rs is refreshed from the session's global results after getResults,
                // and the three setText calls below read those results by column name.
                retStatus = CMtfUtil.getResults(display);
                rs = session.getGlobalMocaResults();
            }
            efPerfrm.setText(CMtfUtil.getValue(rs, "performance"));
            efGoltim.setText(
                CMtfUtil.getValue(rs, "goal_time_string"));
            efActtim.setText(
                CMtfUtil.getValue(rs, "actual_time_string"));
            // clang-format on
            display.setVariable("INIT_POLICIES.prvfrm", "LABOR_PERFORMANCE");
            return true;
        }

        public boolean onFormExit(final IForm _frm) throws Exception
        {
            AFormLogic newFrm = null;
            // Exiting always runs UNDIR_MENU, and the handler returns false once that form's run
            // returns.
            newFrm = display.createFormLogic("UNDIR_MENU");
            newFrm.run();
            return false;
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
