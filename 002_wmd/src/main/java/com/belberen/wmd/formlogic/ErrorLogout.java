/*
 * Tells the user about an error that logged them out, then runs the logged-out screen. The
 * constructor builds the ERROR_LOGOUT form with a disabled errstr field, a static label, an
 * enabled ackflg field and no tools command, and run() starts the form. On entry the adapter
 * replaces errstr's text with the session's MLS catalog entry looked up by that text, so errstr
 * holds the lookup key when the form opens. On exit it creates LOGGEDOUT_FORM logic and runs it
 * from inside the hook before returning false.
 */
package com.belberen.wmd.formlogic;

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
import com.belberen.mtf.foundation.presentation.IStaticText;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;

public class ErrorLogout extends AFormLogic {

    /**
     * Adapter registered on frmMain in the constructor; its hooks do the catalog lookup and the
     * hand-off to LOGGEDOUT_FORM.
     */
    public IWidgetActionValidator actErrorLogout;
    public IFormSegment segDef;
    private IStaticText labLabel2;
    public IEntryField efAckflg;
    public IEntryField efErrstr;

    public ErrorLogout(IDisplay _display) throws Exception {
        super(_display);

        frmMain = display.createForm("ERROR_LOGOUT");

        actErrorLogout = new ErrorLogoutActions();
        frmMain.addWidgetAction(actErrorLogout);

        segDef = frmMain.createSegment("segDef", false);

        efErrstr = segDef.createEntryField("errstr");
        efErrstr.setEnabled(false);
        efErrstr.setVisible(true);
        efErrstr.setEntryRequired(false);

        frmMain.setTitle("ttlErrorLoggedOut");
        labLabel2 = segDef.createStaticText("Label2");

        // ackflg is the only enabled field, and its value is not read anywhere in this class.
        efAckflg = segDef.createEntryField("ackflg");
        efAckflg.setEnabled(true);
        efAckflg.setVisible(true);
        efAckflg.setEntryRequired(false);
        
        
        frmMain.unbind(frmMain.getToolsCommand());
    }

    @Override
    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
            XFailedRequest, XFormAlreadyOnStack {

        frmMain.interact();
    }

    private class ErrorLogoutActions extends CWidgetActionAdapter {
        @Override
        public boolean onFormEntry(IForm _frm) throws Exception {
            // Overwrites the field with the looked-up text, so after entry errstr shows that text
            // rather than the key it held.
            efErrstr.setText(session.getMlsCatalogEntry(efErrstr.getText()));
            return true;
        }

        @Override
        public boolean onFormExit(IForm _frm) throws Exception {
            AFormLogic newFrm = null;
            // LOGGEDOUT_FORM is created and run inside the exit hook, and false is returned only
            // after that run call ends.
            newFrm = display.createFormLogic("LOGGEDOUT_FORM");
            newFrm.run();
            return false;
        }
    }
}
