/*
 * Shows an acknowledgement form with the yard location and truck number of the current work queue
 * entry, held in the session's WMDMTF object. On entry the form is cleared, the two display-only
 * fields are filled from the work queue's source and reference locations, and INIT_POLICIES.prvfrm
 * is set to ACK_DIR_SERV. On exit both fields must be non-empty, and when the work queue's
 * operation code is INBSERV the CMPL_INB_SERV form is run. The back key opens CHANGE_MODE_UNDIR,
 * the deposit key opens DEPOSIT_A, and a timer enabled only while run interacts opens TIMED_OUT.
 */
package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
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
import com.belberen.wmd.WMDConstants;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

import org.apache.log4j.Logger;

public class AckDirServ extends AFormLogic {

    private IWidgetActionValidator actAckDirServ;

    private IFormSegment segDef;

    private IEntryField efAckflg;
    private IEntryField efTrknum;
    private IEntryField efYardLoc;

    private ICommand cmdFkeyBack;
    private ICommand cmdFkeyDeposit;
    private ITimerAction timerForm;

    /**
     * Field initializers run after super(theDisplay) returns, so this relies on the base
     * constructor having set session; if the global map has no WMDMTF entry the field is null and
     * the first getWrkQue call in onFormEntry throws NullPointerException.
     */
    private CWmdMtfUtil wmdMtf = (CWmdMtfUtil) this.session.getGlobalObjMap().get("WMDMTF");

    /**
     * Constructor that loads all the pieces to the fields.
     */
    public AckDirServ(IDisplay theDisplay) throws Exception {
        super(theDisplay);
        this.frmMain = this.display.createForm("ACK_DIR_SERV");
        this.actAckDirServ = new AckDirServActions();
        this.frmMain.addWidgetAction(this.actAckDirServ);
        this.segDef = this.frmMain.createSegment("segDef", false);

        this.frmMain.setTitle("ttlDirAckDirServ");

        this.efYardLoc = this.segDef.createEntryField("yard_loc", "Label2");
        this.efYardLoc.setEnabled(false);
        this.efYardLoc.setVisible(true);
        this.efYardLoc.setEntryRequired(false);

        this.efTrknum = this.segDef.createEntryField("trknum", "Label3");
        this.efTrknum.setEnabled(false);
        this.efTrknum.setVisible(true);
        this.efTrknum.setEntryRequired(false);

        // efAckflg is the only enabled field, so it is the one the user types into; the other two
        // are display-only.
        this.efAckflg = this.segDef.createEntryField("ackflg");
        this.efAckflg.setEnabled(true);
        this.efAckflg.setVisible(true);
        this.efAckflg.setEntryRequired(false);

        // The cancel command is removed and the back key gets FkeyBackCommand instead, hidden from
        // view but bound to MtfConstants.VK_FKEY_BACK.
        this.frmMain.unbind(this.frmMain.getCancelCommand());

        this.cmdFkeyBack = new FkeyBackCommand();
        this.cmdFkeyBack.setVisible(false);
        this.frmMain.bind(this.cmdFkeyBack);
        this.cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

        this.cmdFkeyDeposit = new FkeyDepositCommand();
        this.cmdFkeyDeposit.setVisible(false);
        this.frmMain.bind(this.cmdFkeyDeposit);
        this.cmdFkeyDeposit.bind(WMDConstants.VK_FKEY_DEPOSIT);

        // 300 is passed as durSec with actFlg true; the timer is registered here but only switched
        // on by run.
        this.timerForm = new FormTimerActions(300, true);
        this.frmMain.addTimerAction(this.timerForm);
    }

    @Override
    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
            XFailedRequest, XFormAlreadyOnStack {
        // Enabling the timer before interact and disabling it afterward ties the timeout to this
        // form's own interaction.
        this.timerForm.setEnabled(true);
        this.frmMain.interact();
        this.timerForm.setEnabled(false);
    }

    private class FormTimerActions extends ATimerAction {
        public FormTimerActions(int durSec, boolean actFlg) {
            super(durSec, actFlg);
        }

        @Override
        public void onTimer(@SuppressWarnings("unused") IForm theForm)
                throws Exception {
            // When the timer fires, the TIMED_OUT form logic is created by name and run from
            // inside the timer callback.
            AFormLogic newFrm = AckDirServ.this.display.createFormLogic("TIMED_OUT");
            newFrm.run();
        }
    }

    private class FkeyBackCommand extends ACommand {

        private static final long serialVersionUID = 0L;

        /**
         * Constructor.
         */
        public FkeyBackCommand() {
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }

        @Override
        public void execute(
                @SuppressWarnings("unused") IContainer theContainer)
                throws NullPointerException, ClassNotFoundException,
                XFormAlreadyOnStack, XInvalidState, XInvalidRequest,
                XInvalidArg, XFailedRequest, MocaException {
            // Back does not pop this form; it creates and runs another form logic by name.
            AFormLogic newFrm = null;
            //Create the CHANGE_MODE_UNDIR Logic
            newFrm = AckDirServ.this.display.createFormLogic("CHANGE_MODE_UNDIR");
            newFrm.run();
        }
    }

    private class FkeyDepositCommand extends ACommand {

        private static final long serialVersionUID = 0L;

        /**
 * Constructor.
 */
        public FkeyDepositCommand() {
            super("cmdFkeyDeposit", "FkeyDeposit", "lblFkeyDeposit", '6');
        }

        @Override
        public void execute(
                @SuppressWarnings("unused") IContainer container)
                throws NullPointerException, ClassNotFoundException,
                XFormAlreadyOnStack, XInvalidState, XInvalidRequest,
                XInvalidArg, XFailedRequest, MocaException {
            // Like back, deposit moves on by running a separate form logic rather than returning
            // to an earlier form.
            AFormLogic newFrm = null;
            //Create the DEPOSIT_A Logic
            newFrm = AckDirServ.this.display.createFormLogic("DEPOSIT_A");
            newFrm.run();
        }
    }

    private class AckDirServActions extends CWidgetActionAdapter {
        @Override
        public boolean onFormEntry(
                @SuppressWarnings("unused") IForm theForm) throws Exception {
            // Entry returns true in every case. The form is cleared first so that the work-queue
            // values written next are not wiped, and efAckflg starts empty on each entry.
            boolean retVal = true;

            // Clear the form
            AckDirServ.this.frmMain.clearForm();

            // Set the yard location and truck number from the work queue
            AckDirServ.this.efYardLoc.setText(AckDirServ.this.wmdMtf.getWrkQue().getSrcLoc());
            // The truck number field takes the work queue's reference location, while the yard
            // location field takes its source location.
            AckDirServ.this.efTrknum.setText(AckDirServ.this.wmdMtf.getWrkQue().getRefLoc());

            //Set the Previous Screen policy
            AckDirServ.this.display.setVariable("INIT_POLICIES.prvfrm", "ACK_DIR_SERV");

            // Set the fields from the work queue again
            AckDirServ.this.efYardLoc.setText(AckDirServ.this.wmdMtf.getWrkQue().getSrcLoc());
            // The same getSrcLoc and getRefLoc reads run again after prvfrm is written, so the
            // fields end with the work queue's values as read at this point.
            AckDirServ.this.efTrknum.setText(AckDirServ.this.wmdMtf.getWrkQue().getRefLoc());

            return retVal;
        }

        @Override
        public boolean onFormExit(
                @SuppressWarnings("unused") IForm theForm) throws Exception {
            AFormLogic newFrm = null;
            // retVal stays false on every path, including after CMPL_INB_SERV has run.
            boolean retVal = false;

            // Get values for all the entry fields
            String yrdloc = AckDirServ.this.efYardLoc.getText();
            String trknum = AckDirServ.this.efTrknum.getText();

            // Validate entry fields.
            if (yrdloc == null || yrdloc.isEmpty()) {
                // Either empty field makes CMtfUtil.reenter get this form's identifier; since both
                // fields are disabled and filled from the work queue, an empty value here traces
                // back to the work queue entry.
                CMtfUtil.reenter(AckDirServ.this.frmMain.getIdentifier());
            }
            else if (trknum == null || trknum.isEmpty()) {
                CMtfUtil.reenter(AckDirServ.this.frmMain.getIdentifier());
            }
            else {
                //Extract the operation code from the work queue
                String oprcod = AckDirServ.this.wmdMtf.getWrkQue().getOprCod();
                // Calling equals on the literal tolerates a null operation code; any other code,
                // null included, runs no further form and the method just returns false.
                if ("INBSERV".equals(oprcod)) {
                    AckDirServ.LOG.trace("Form Flowing to CMPL_INB_SERV");
                    newFrm = AckDirServ.this.display.createFormLogic("CMPL_INB_SERV");
                    newFrm.run();
                }
            }

            return retVal;
        }
    }

    /**
     * Static, so it is set when the class loads and is ready for onFormExit even though it is
     * declared last.
     */
    private static final Logger LOG = Logger.getLogger(AckDirServ.class);
}
