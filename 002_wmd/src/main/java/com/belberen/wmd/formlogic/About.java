/*
 * Builds and runs a read-only information form in the MTF display framework. The constructor
 * creates the form, one segment and seven disabled entry fields. It then swaps the form's tools
 * and cancel commands for two key-bound commands, and run hands control to the form's interact
 * loop. On entry, AboutActions copies the login user id from LOGIN_FORM and runs a DSQL lookup
 * against les_usr_ath for that user. On success it calls CMtfUtil.getResults, and it then fills
 * the version, device and warehouse fields from display variables.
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
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.WMDConstants;

public class About extends AFormLogic {

    public IWidgetActionValidator actAbout;

    public IFormSegment segDef;

    public IEntryField efDevcod;
    public IEntryField efFrmId;
    public IEntryField efLoginId;
    public IEntryField efRdtver;
    public IEntryField efUsrId;
    public IEntryField efVarNam;
    public IEntryField efWhId;

    public ICommand cmdFkeyBack;
    public ICommand cmdFkeyFormVars;

    /**
     * Constructor that loads all the pieces to the looks and feels.
     */
    public About(IDisplay _display) throws Exception {
        super(_display);
        // frmMain must exist before the widget action, segment and fields are attached to it, so
        // it is created first after super.
        this.frmMain = this.display.createForm("ABOUT");
        this.actAbout = new AboutActions();
        this.frmMain.addWidgetAction(this.actAbout);
        this.segDef = this.frmMain.createSegment("segDef", false);

        this.frmMain.setTitle("ttlAbout");

        // Every field is disabled and not required, so the user cannot type into any of them and
        // an empty field never holds up the form; their text is set from code in onFormEntry.
        this.efRdtver = this.segDef.createEntryField("rdtver");
        this.efRdtver.setEnabled(false);
        this.efRdtver.setVisible(true);
        this.efRdtver.setEntryRequired(false);

        this.efUsrId = this.segDef.createEntryField("usr_id", "LblUsrId");
        this.efUsrId.setEnabled(false);
        this.efUsrId.setVisible(true);
        this.efUsrId.setEntryRequired(false);

        this.efLoginId = this.segDef.createEntryField("login_id", "LblLoginId");
        this.efLoginId.setEnabled(false);
        this.efLoginId.setVisible(true);
        this.efLoginId.setEntryRequired(false);

        this.efDevcod = this.segDef.createEntryField("devcod", "LblDevcod");
        this.efDevcod.setEnabled(false);
        this.efDevcod.setVisible(true);
        this.efDevcod.setEntryRequired(false);

        this.efWhId = this.segDef.createEntryField("wh_id", "LblWhId");
        this.efWhId.setEnabled(false);
        this.efWhId.setVisible(true);
        this.efWhId.setEntryRequired(false);

        this.efFrmId = this.segDef.createEntryField("frm_id", "LblLstFrm");
        this.efFrmId.setEnabled(false);
        this.efFrmId.setVisible(true);
        this.efFrmId.setEntryRequired(false);

        this.efVarNam = this.segDef.createEntryField("var_nam", "LblLstFrmFld");
        this.efVarNam.setEnabled(false);
        this.efVarNam.setVisible(true);
        this.efVarNam.setEntryRequired(false);

        // The default tools command is removed before FkeyFormVarsCommand is bound, so the
        // form-variables key takes its place; the command is hidden but still triggered through
        // WMDConstants.VK_FKEY_FORM_VARS.
        this.frmMain.unbind(this.frmMain.getToolsCommand());
        this.cmdFkeyFormVars = new FkeyFormVarsCommand();
        this.cmdFkeyFormVars.setVisible(false);
        this.frmMain.bind(this.cmdFkeyFormVars);
        this.cmdFkeyFormVars
                .bind(WMDConstants.VK_FKEY_FORM_VARS);

        // In the same way, the default cancel command is replaced by FkeyBackCommand, hidden and
        // bound to MtfConstants.VK_FKEY_BACK.
        this.frmMain.unbind(this.frmMain.getCancelCommand());
        this.cmdFkeyBack = new FkeyBackCommand();
        this.cmdFkeyBack.setVisible(false);
        this.frmMain.bind(this.cmdFkeyBack);
        this.cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
    }

    @Override
    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
            XFailedRequest, XFormAlreadyOnStack {
        this.frmMain.interact();
    }

    private class AboutActions extends CWidgetActionAdapter {

        @Override
        public boolean onFormEntry(
                IForm _frm)
                throws Exception {
            // rs starts as the session's global results but is reset to null before the query, so
            // the check after the try only passes when executeDSQL itself returned a result.
            MocaResults rs = About.this.session.getGlobalMocaResults();
            int retStatus = 0;
            // The user id comes from the login form's variable and is written to the field first,
            // because the query below reads it back from efUsrId.
            About.this.efUsrId.setText(About.this.display.getVariable("LOGIN_FORM.usr_id"));
            try {
                rs = null;
                retStatus = 0;
                // Double single quotes so the user id stays inside the SQL literal
                String usrId = About.this.efUsrId.getText();
                rs = About.this.session.executeDSQL("[select login_id into :login_id from les_usr_ath where usr_id = '"
                        + (usrId == null ? null : usrId.replace("'", "''")) + "']");
            }
            catch (MocaException e) {
                // A MocaException leaves rs null and records its error code, so getResults is
                // skipped and the non-zero status clears the last-form fields below.
                retStatus = e.getErrorCode();
            }

            if (rs != null && retStatus == 0) {
                // getResults replaces the query's zero status with its own return value, so a
                // successful query can still end with a non-zero status here.
                retStatus = CMtfUtil.getResults(About.this.display);
                rs = About.this.session.getGlobalMocaResults();
            }

            // The version field is filled from global.retstr whatever the status, so after a
            // failed lookup it shows whatever that variable currently holds.
            About.this.efRdtver.setText(About.this.display.getVariable("global.retstr"));
            // Any non-zero status, whether from the query or from getResults, clears the last-form
            // fields.
            if (retStatus != 0) {
                About.this.efFrmId.clear();
            }
            if (retStatus != 0) {
                About.this.efVarNam.clear();
            }
            // Device and warehouse come straight from global variables and are set regardless of
            // the lookup outcome.
            About.this.efDevcod.setText(About.this.display.getVariable("global.devcod"));
            About.this.efWhId.setText(About.this.display.getVariable("global.wh_id"));

            return true;
        }

        @Override
        public boolean onFormExit(
                @SuppressWarnings("unused") IForm _frm)
                throws Exception {
            // Returns false in every case; no check or follow-on form runs when this form is left.
            return false;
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
                @SuppressWarnings("unused") IContainer _container)
                throws XFormAlreadyOnStack {
            // Leaves this form through the framework's formBack instead of opening another form
            // logic.
            About.this.frmMain.formBack();
        }
    }

    private class FkeyFormVarsCommand extends ACommand {

        private static final long serialVersionUID = 0L;

        /**
         * Constructor.
         */
        public FkeyFormVarsCommand() {
            super("cmdFkeyFormVars", "FkeyFormVars", "lblFkeyFormVars", '6');
        }

        @Override
        public void execute(
                @SuppressWarnings("unused") IContainer _container)
                throws NullPointerException, ClassNotFoundException,
                XFormAlreadyOnStack, XInvalidState, XInvalidRequest,
                XInvalidArg, XFailedRequest, MocaException {
            AFormLogic newFrm = null;
            // Creates the FORM_VARIABLES form logic by name through the display and runs it from
            // inside this command.
            newFrm = About.this.display.createFormLogic("FORM_VARIABLES");
            newFrm.run();
        }
    }

}
