/*
 * Presents a password-change screen whose user id is copied from the login form's variable and
 * locked, and whose old, new and confirmation fields the user fills in. The constructor builds the
 * form, its one segment and its fields, attaches the action handler, and swaps the tools and
 * cancel commands for a hidden back command. run() hands control to the form's interaction loop.
 * On entry the handler clears the form and loads the user id; on exit it checks the entries and
 * asks the session to change the password. A zero status leaves via formBack; any rejection
 * prompts an error and starts a fresh instance of this form.
 */
package com.belberen.wmd.formlogic;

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

import org.apache.log4j.Logger;

public class ChangePasswordForm extends AFormLogic {
	
	public IWidgetActionValidator _actChangePasswordForm;
	public IFormSegment _segDef;
	public IEntryField _efOldPswd;
	public IEntryField _efUsrId;
	public IEntryField _efUsrPswd;
	public IEntryField _efUsrPswdVerify;
	public ICommand _cmdFkeyBack;
	
    /**
     * These are message keys, not text; onFormExit hands one of them to promptMessageAnyKey only
     * on its failure path.
     */
    private static final String ERR_PASSWORDS_DONT_MATCH = "errPasswordsDontMatch";
    private static final String ERR_PROBLEM_CHANGING_PASSWORD = "errProblemChangingPassword";
    private static final String ERR_NEW_PASSWORD_MUST_BE_DIFFERENT = "errNewPasswordMustBeDifferent";
    
	private static final Logger log = Logger.getLogger(ChangePasswordForm.class);

	public ChangePasswordForm(final IDisplay dsp) throws Exception {
		super(dsp);
		
		// The same name is passed to createFormLogic in onFormExit to start a new instance of this
		// form after a failed attempt.
		frmMain = display.createForm("CHANGE_PASSWORD_FORM");
		frmMain.setTitle("ttlChangePassword");
		
		_actChangePasswordForm = new ChangePasswordFormActions();
		frmMain.addWidgetAction(_actChangePasswordForm);
		
		_segDef = frmMain.createSegment("segDef", false);
		_efUsrId = _segDef.createEntryField("usr_id", "Label2");
		// Disabled, so the id shown is the one copied from LOGIN_FORM.usr_id on entry, and that is
		// the id sent to changePassword.
		_efUsrId.setEnabled(false);
		_efUsrId.setVisible(true);
		_efUsrId.setEntryRequired(false);
		_efOldPswd = _segDef.createEntryField("old_pswd", "Label5");
		// Only the old password is required, so the new and confirmation fields may both be empty;
		// two empty values pass the match check and, if the old password is not empty, are sent on
		// as the new password.
		_efOldPswd.setEntryRequired(true);
		_efUsrPswd = _segDef.createEntryField("usr_pswd", "Label3");
		_efUsrPswd.setEntryRequired(false);
		_efUsrPswdVerify = _segDef.createEntryField("usr_pswd_verify", "Label4");
		_efUsrPswdVerify.setEntryRequired(false);
		
		
		frmMain.unbind(frmMain.getToolsCommand());
		frmMain.unbind(frmMain.getCancelCommand());
		_cmdFkeyBack = new FkeyBackCommand();
		// Hidden, so it adds no label to the screen, yet it still fires from the back function key
		// bound below.
		_cmdFkeyBack.setVisible(false);
		frmMain.bind(_cmdFkeyBack);
		_cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
	}

	@Override
	public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
			XFailedRequest, XFormAlreadyOnStack {
		frmMain.interact();
	}

	
	private class ChangePasswordFormActions extends CWidgetActionAdapter {
		@Override
		public boolean onFormEntry(IForm frm) throws Exception {
			
			// Clearing first wipes any passwords left from an earlier attempt before the user id
			// is filled in again.
			frmMain.clearForm();
			frmMain.clearMessageLineText();
			
			_efUsrId.setText(display.getVariable("LOGIN_FORM.usr_id"));
			
			return true;
		}
		
		@Override
		public boolean onFormExit(IForm frm) throws Exception {
		    AFormLogic newFrm = null;
            int retStatus = 0;
            String mocaErrStr = "";
		    
		    display.beep();
		    frmMain.displayMessage("stsProcessing");
		    
		    // make sure new passwords match
		    if (!_efUsrPswd.getText().equals(_efUsrPswdVerify.getText())) {
		        log.warn("New password and confirmation password must match.");
                mocaErrStr = ERR_PASSWORDS_DONT_MATCH;
		    } else if (_efOldPswd.getText().equals(_efUsrPswd.getText())){
                log.warn("A user has entered a new password that matches the current password. A new password supplied must be different!");
		        mocaErrStr = ERR_NEW_PASSWORD_MUST_BE_DIFFERENT;
		    } else {		        
		        // Zero is the only success value; every other status is treated alike and shows
		        // the same general error key, with no detail.
		        retStatus = session.changePassword(_efUsrId.getText(), _efOldPswd.getText(), _efUsrPswd.getText());
		        if (retStatus == 0) {
		            // On success the form goes back and the method returns at once, skipping the
		            // retry path below.
		            frmMain.formBack();
		            return false;
		        } else {
		            mocaErrStr = ERR_PROBLEM_CHANGING_PASSWORD;
		        }
		    }
		    
		    // This runs only when the change did not succeed, so a new instance of
		    // this form is started to try again.
		    display.beep();
		    frmMain.promptMessageAnyKey(mocaErrStr);
		    // The retry is started by a direct call from inside this handler, not by returning to
		    // the caller.
		    newFrm = display.createFormLogic("CHANGE_PASSWORD_FORM");
		    newFrm.run();
			
			// Exit always returns false; on failure the next form is started above.
			return false;
		}
	}
	
	/**
	 * Back command whose only action is formBack on this form; the constructor arguments are
	 * passed to ACommand as given.
	 */
	private class FkeyBackCommand extends ACommand {

		private static final long serialVersionUID = 0L;

		public FkeyBackCommand() {
			super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
		}

		@Override
		public void execute(final IContainer container)
				throws XFormAlreadyOnStack {

			frmMain.formBack();

		}
	}
	
	
	
	
}
