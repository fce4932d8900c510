/*
 * Shows a form where the operator can set the current device's home work area, and writes the
 * value back with a change rf device command keyed on the global devcod and wh_id variables. The
 * constructor builds the form, the entry field, a hidden Back command and a timer, and run enables
 * that timer only while the form interacts. On entry, the widget action clears the form, reloads
 * the timer length from a policy variable and queries rftmst. On exit it asks for confirmation and
 * runs the update. It then either leaves the form or reports the failure and re-enters it.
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
import com.belberen.mtf.foundation.presentation.ATimerAction;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.ICommand;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IStaticText;
import com.belberen.mtf.foundation.presentation.ITimerAction;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;

/**
* This form logic is responsible for resetting
* the home work area for the current device
*/
public class ResetHomeWorkArea extends AFormLogic {

    public IWidgetActionValidator actResetHomeWorkArea;

    public IFormSegment segDef;

    private IStaticText labLabel1;

    public IEntryField efHmewrkare;

    public ICommand cmdFkeyBack;

    public ITimerAction timerForm;

    /**
     * Message identifiers for the form's prompt methods: MSG_OK_CHG for the confirmation asked on
     * exit, MSG_UPD_FAILED after a failed update and MSG_OPT_CHGD after a successful one.
     */
    public static final String MSG_OK_CHG = "dlgOkToUpdate";

    public static final String MSG_UPD_FAILED = "errUpdateFailed";

    public static final String MSG_OPT_CHGD = "stsUpdateComplete";

    /**
     * Doubles each single quote so a value can sit inside the single-quoted literals of the
     * commands below; for example, O'B becomes O''B, and null is returned as null.
     */
    private static String escapeQuotes(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    public ResetHomeWorkArea(IDisplay _display) throws Exception {
        super(_display);

        frmMain = display.createForm("RESET_HOME_WORK_AREA");

        // add the ENTRY widget action
        actResetHomeWorkArea = new ResetHomeWorkAreaActions();
        frmMain.addWidgetAction(actResetHomeWorkArea);

        segDef = frmMain.createSegment("segDef", false);
        labLabel1 = segDef.createStaticText("Label1");
        efHmewrkare = segDef.createEntryField("hmewrkare");

        // Removes the form's Tools and Cancel commands; the hidden Back command bound below gives
        // the function-key route back instead.
        frmMain.unbind(frmMain.getToolsCommand());
        frmMain.unbind(frmMain.getCancelCommand());

        cmdFkeyBack = new FkeyBackCommand();
        cmdFkeyBack.setVisible(false);
        // add a force exit command handler
        frmMain.bind(cmdFkeyBack);
        // bind the command to a FKEY
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

        // The 30-second length given here is replaced on each form entry by the
        // INIT_POLICIES.shorttimer value.
        timerForm = new FormTimerActions(30, true);
        frmMain.addTimerAction(timerForm);
    }

    @Override
    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
            XFailedRequest, XFormAlreadyOnStack {
        // activate the action
        timerForm.setEnabled(true);
        // start interaction
        frmMain.interact();
        // deactivate the action
        timerForm.setEnabled(false);
    }

    private class FkeyBackCommand extends ACommand {
        private static final long serialVersionUID = 0L;

        public FkeyBackCommand() {
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }

        /**
         * Goes back from the form without running the update, as the timer does on expiry.
         */
        @Override
        public void execute(IContainer _container) throws XFormAlreadyOnStack {
            frmMain.formBack();
        }
    }

    private class FormTimerActions extends ATimerAction {
        public FormTimerActions(int durSec, boolean actFlg) {
            super(durSec, actFlg);
        }

        public void onTimer(IForm _frm) throws Exception {
            frmMain.formBack();
        }
    }

    private class ResetHomeWorkAreaActions extends CWidgetActionAdapter {
        public boolean onFormEntry(IForm _frm) throws Exception {
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

            frmMain.clearForm();

            // Integer.parseInt throws NumberFormatException if the policy variable is null or not
            // a whole number, and that exception escapes onFormEntry.
            timerForm.setTimerDuration(Integer.parseInt(display.getVariable("INIT_POLICIES.shorttimer")));

            efHmewrkare.setText("");
            // Run the command
            try {
                rs = null;
                retStatus = 0;
                // Selects hmewrkare from the rftmst row that matches the global devcod and wh_id,
                // with both values quote-escaped before they are embedded.
                rs = session.executeDSQL("[select hmewrkare from rftmst into :hmewrkare where devcod = '"
                        + escapeQuotes(display.getVariable("global.devcod"))
                        + "' and wh_id = '"
                        + escapeQuotes(display.getVariable("global.wh_id")) + "']");
            }
            catch (MocaException e) {
                // The MocaException is not rethrown; its error code becomes the status checked
                // below, so a failed lookup still lets onFormEntry return true.
                retStatus = e.getErrorCode();
            }
            // Only a non-null result with a zero status is passed to CMtfUtil.getResults, and its
            // return becomes the new status.
            if ((rs != null) && (retStatus == 0)) {
                retStatus = CMtfUtil.getResults(display);
                rs = session.getGlobalMocaResults();
            }

            return true;
        }

        public boolean onFormExit(IForm _frm) throws Exception {
            int retStatus = 0;

            // A return of 0 from the confirmation prompt sends the form back and accepts the exit
            // without running the update.
            if (frmMain.promptMessageYN(MSG_OK_CHG) == 0) {
                frmMain.formBack();
                return true;
            }

            // build the hmewrkare
            try {
                retStatus = 0;
                // Example: devcod D7, field text A'1 and wh_id W1 give change rf device where
                // devcod = 'D7' and hmewrkare = 'A''1' and wh_id = 'W1'.
                session.executeDSQL("change rf device where devcod = '"
                        + escapeQuotes(display.getVariable("global.devcod"))
                        + "' and hmewrkare = '" + escapeQuotes(efHmewrkare.getText())
                        + "' and wh_id = '"
                        + escapeQuotes(display.getVariable("global.wh_id")) + "'");
            }
            catch (MocaException e) {
                retStatus = e.getErrorCode();
            }

            // A non-zero status first shows the session's error message, then execution falls
            // through to the failure prompt below.
            if (retStatus != 0) {
                display.beep();
                // display error message
                frmMain.displayErrorMessage();
            }
            else if (retStatus == 0) {
                // notify about success
                frmMain.promptMessageAnyKey(MSG_OPT_CHGD);
                // On success the method returns true right after going back, so the failure steps
                // below are skipped.
                frmMain.formBack();
                return true;
            }

            // Reached only when the change failed; false refuses the exit, and the form is
            // re-entered by its own identifier.
            display.beep();
            frmMain.promptMessageAnyKey(MSG_UPD_FAILED);
            CMtfUtil.reenter(frmMain.getIdentifier());

            // reentry
            return false;
        }
    }
}
