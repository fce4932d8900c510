/*
 * Shows a form for changing the RFID reader recorded for the current device. The reader id read on
 * entry is kept in a hidden field, so the update can name both the old id and the new one. The
 * constructor builds two hidden entry fields, the visible reader_id field, a hidden Back command
 * bound to the back function key, and a timer that run enables only while the form interacts. On
 * entry, the widget action copies a reader_id from devmst_reader into both fields. On exit it
 * prompts, assembles a reset device reader command in the hidden change_cmd field, runs it and
 * reports the outcome.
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
import com.belberen.mtf.foundation.presentation.ITimerAction;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;

/**
* This form logic is responsible for resetting RFID Reader Id
*/

public class ResetRfidReader extends AFormLogic {
    public IWidgetActionValidator actResetRfidReader;

    public IFormSegment segDef;

    /**
     * Holds the command text assembled in onFormExit; the update runs whatever text this hidden
     * field contains.
     */
    public IEntryField efChangeCmd;

    /**
     * Keeps the reader id found on form entry, so the update can add it as the old_reader_id
     * clause.
     */
    public IEntryField efOldReaderId;

    public IEntryField efReaderId;

    public ICommand cmdFkeyBack;

    public ITimerAction timerForm;

    public static final String MSG_OK_CHG = "dlgOkToUpdate";

    public static final String MSG_OPT_CHGD = "stsUpdateComplete";

    public static final String MSG_UPD_FAILED = "errUpdateFailed";

    /**
     * Doubles each single quote so a value can sit inside a single-quoted literal of the command;
     * for example, R'1 becomes R''1, and null stays null.
     */
    private static String escapeQuotes(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    public ResetRfidReader(IDisplay _display) throws Exception {
        super(_display);
        frmMain = display.createForm("RESET_RFID_READER");

        // add the ENTRY widget action
        actResetRfidReader = new ResetRfidReaderActions();
        frmMain.addWidgetAction(actResetRfidReader);

        segDef = frmMain.createSegment("segDef", false);

        // hidden variables
        efChangeCmd = segDef.createEntryField("change_cmd");
        efChangeCmd.setVisible(false);

        efOldReaderId = segDef.createEntryField("old_reader_id");
        efOldReaderId.setVisible(false);

        // special fields needed by form
        efReaderId = segDef.createEntryField("reader_id", "Lblrfid");
        efReaderId.setEnabled(true);
        efReaderId.setVisible(true);
        // Entry is optional, so the operator may clear the field; onFormExit checks both the old
        // and the new id for empty text.
        efReaderId.setEntryRequired(false);

        frmMain.unbind(frmMain.getToolsCommand());
        frmMain.unbind(frmMain.getCancelCommand());

        cmdFkeyBack = new FkeyBackCommand();
        cmdFkeyBack.setVisible(false);
        // add a force exit command handler
        frmMain.bind(cmdFkeyBack);
        // bind the command to a FKEY
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

        // The 30-second length is replaced on each form entry by the INIT_POLICIES.shorttimer
        // value.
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

    private class ResetRfidReaderActions extends CWidgetActionAdapter {
        public boolean onFormEntry(IForm _frm) throws Exception {
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

            frmMain.clearForm();
            // Integer.parseInt throws NumberFormatException if the policy variable is null or not
            // a whole number.
            timerForm.setTimerDuration(Integer.parseInt(display.getVariable("INIT_POLICIES.shorttimer")));

            // get RFID reader id
            try {
                rs = null;
                retStatus = 0;
                // rownum < 2 keeps at most one devmst_reader row for the device, so a single
                // reader_id is shown even if several rows exist.
                rs = session.executeDSQL(
                        "[select reader_id from devmst_reader " +
                         "where devcod = '" +  escapeQuotes(display.getVariable("global.devcod")) +
                         "' and rownum < 2]");
            }
            catch (MocaException e) {
                retStatus = e.getErrorCode();
            }

            // Only a non-null result with a zero status goes to CMtfUtil.getResults, whose return
            // becomes the new status.
            if ((rs != null) && (retStatus == 0)) {
                retStatus = CMtfUtil.getResults(display);
                rs = session.getGlobalMocaResults();
            }

            // The same reader_id goes into both fields: the visible one may be edited, while the
            // hidden one keeps the value as read.
            if (retStatus == 0) {
                efReaderId.setText(CMtfUtil.getValue(rs, "reader_id"));
                efOldReaderId.setText(CMtfUtil.getValue(rs, "reader_id"));
            }
            return true;
        }

        public boolean onFormExit(IForm _frm) throws Exception {
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

            // Exit the menu on no change
            if (CMtfUtil.length(efOldReaderId) == 0
                    && CMtfUtil.length(efReaderId) == 0) {
                frmMain.formBack();
            }

            // prompt for exit of the menu
            if (frmMain.promptMessageYN(MSG_OK_CHG) == 0) {
                frmMain.formBack();
            }

            // Example: with wh_id W1, devcod D7, old id R1 and new id R2, and both length checks
            // passing, the text becomes reset device reader where wh_id  = 'W1' and devcod = 'D7'
            // and old_reader_id = 'R1'  and reader_id = 'R2' with a trailing space.
            efChangeCmd.setText("reset device reader "
                    + "where wh_id  = '"
                    + escapeQuotes(display.getVariable("global.wh_id"))
                    + "' and devcod = '"
                    + escapeQuotes(display.getVariable("global.devcod")) + "'");

            // Each optional clause is appended only when CMtfUtil.length reports 1 for its field,
            // so the command names the old id, the new id, both or neither.
            if (CMtfUtil.length(efOldReaderId) == 1) {
                efChangeCmd.setText(efChangeCmd.getText()
                        + " and old_reader_id = '" + escapeQuotes(efOldReaderId.getText())
                        + "' ");
            }

            if (CMtfUtil.length(efReaderId) == 1) {
                efChangeCmd.setText(efChangeCmd.getText()
                                + " and reader_id = '" + escapeQuotes(efReaderId.getText())
                               + "' ");
            }
            // run the command
            try {

                rs = null;
                retStatus = 0;
                // A MocaException is caught, and its error code is kept as the status instead of
                // being rethrown.
                rs = session.executeDSQL(efChangeCmd.getText());
            }
            catch (MocaException e) {
                retStatus = e.getErrorCode();
            }

            if ((rs != null) && (retStatus == 0)) {
                retStatus = CMtfUtil.getResults(display);
                rs = session.getGlobalMocaResults();
            }

            // A non-zero status beeps and shows the session's error message before the steps
            // below.
            if (retStatus != 0) {
                display.beep();
                frmMain.displayErrorMessage();
            }
            else if (retStatus == 0) {
                // notify about success
                frmMain.promptMessageAnyKey(MSG_OPT_CHGD);
                frmMain.formBack();
            }

            // These closing steps beep, show MSG_UPD_FAILED and re-enter the form by its
            // identifier; returning false refuses the exit.
            display.beep();
            // notify failure
            frmMain.promptMessageAnyKey(MSG_UPD_FAILED);
            CMtfUtil.reenter(frmMain.getIdentifier());

            // reentry
            return false;
        }
    }
}
