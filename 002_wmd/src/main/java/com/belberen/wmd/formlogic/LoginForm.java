/*
 * Signs a user in from an RF terminal and routes them onward. The constructor builds user id and
 * password fields and unbinds every form command except five. It also puts a new CWmdMtfUtil into
 * the session's global object map under WMDMTF. On entry any logged-in session is logged out and
 * the form is cleared. On exit the login is tried: a bad status restarts this form, an expired or
 * expiring password leads to CHANGE_PASSWORD_FORM, and every successful path ends by resetting the
 * work area and running LOGIN_WORK_INFO.
 */
package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.ICommand;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

import java.util.HashSet;
import java.util.List;

import org.apache.log4j.Logger;

public class LoginForm extends AFormLogic {
	private IWidgetActionValidator _actLoginForm;

	private IFormSegment _segDef;

	private IEntryField _efUsrId, _efUsrPswd;

	public LoginForm(final IDisplay _display) throws Exception {
		super(_display);

		frmMain = display.createForm("LOGIN_FORM");
		frmMain.setTitle("ttlLogin");

		_actLoginForm = new LoginFormActions();
		frmMain.addWidgetAction(_actLoginForm);

		_segDef = frmMain.createSegment("segDef", false);

		_efUsrId = _segDef.createEntryField("usr_id", "lblUsrId");
		_efUsrPswd = _segDef.createEntryField("usr_pswd", "lblUsrPswd");

		HashSet<String> desiredCmds = new HashSet<String>();

		desiredCmds.add("CMD_ACCEPT");
		desiredCmds.add("CMD_ASSIST");
		desiredCmds.add("cmdFkeyShowkeys");
		desiredCmds.add("cmdFkeyClrfld");
		desiredCmds.add("cmdFkeyAbout");

		List<ICommand> cmdList = frmMain.getCommands();
		for (ICommand cmd : cmdList) {
			// Any command whose id is not one of the five in desiredCmds is unbound, so only
			// accept, assist, show keys, clear field and about stay available.
			if (!desiredCmds.contains(cmd.getCommandId())) {
				frmMain.unbind(cmd);
			}
		}

		// Replaces the value set by the _wmdMtf field initializer and stores the new instance, so
		// later forms that read WMDMTF get this one.
		_wmdMtf = new CWmdMtfUtil(session);
		session.getGlobalObjMap().put("WMDMTF", _wmdMtf);

		log.trace(String.format(
				"Succesfully instantiated [ %s ] form class.", this.getClass()
						.getName()));
	}

	public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
			XFailedRequest, XFormAlreadyOnStack {
		frmMain.interact();
	}

	// Doubles single quotes so a value can be embedded in a quoted SQL literal
	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	private boolean isPasswordChangeRequired() {

		try {
			// Returns true only when the query finishes without a MocaException; any MocaException
			// makes it return false, so a query error counts as no change being required.
			session.executeCommand("[select 'x' "
					+ "   from les_usr_ath "
					+ "  where usr_id       = '" + escapeQuotes(_efUsrId.getText()) + "'"
					+ "    and pswd_chg_flg = 1]");
			return true;
		} catch (MocaException e) {
			return false;
		}
	}

	private void changePassword() throws Exception {

		AFormLogic newFrm = display.createFormLogic("CHANGE_PASSWORD_FORM");
		newFrm.run();
	}

	private void reInitializeLoginForm() throws ClassNotFoundException,
			XFormAlreadyOnStack, XInvalidState, XInvalidRequest, XInvalidArg,
			XFailedRequest, MocaException {

		// A fresh LOGIN_FORM instance is run, which logs out and clears the fields again in its
		// onFormEntry.
		AFormLogic newFrm = display.createFormLogic("LOGIN_FORM");
		newFrm.run();
	}

	private class LoginFormActions extends CWidgetActionAdapter {

		public boolean onFormEntry(IForm _frm) throws Exception {

			/*
			 * Don't want any user to be logged in at this point. As they should
			 * go the login form in a loggedout state.
			 */
			session.doLogout();

			frmMain.clearForm();

			return true;
		}

		public boolean onFormExit(IForm _frm) throws Exception {
			display.beep();

			// Show a processing message while the login is checked.
			frmMain.displayMessage("stsProcessing");

			int loginStatus = session.doLogin(_efUsrId.getText(), _efUsrPswd
					.getText());

			// Only the statuses 0, 1014 and 1099 go on; for example a status of 1 shows
			// errBadLogin and restarts the login form.
			if (!((loginStatus == 0) || (loginStatus == 1014) || (loginStatus == 1099))) {
				display.beep();
				frmMain.promptMessageAnyKey("errBadLogin");

				reInitializeLoginForm();
				return false;
			}

			// Because of short-circuit evaluation, les_usr_ath is queried only when the status is
			// not 1014; a status of 0 with pswd_chg_flg set to 1 still forces a password change.
			if (loginStatus == 1014  || isPasswordChangeRequired()) {
				display.beep();
				frmMain.promptMessageAnyKey("errPasswordExpired");

				changePassword();

			} else if (loginStatus == 1099) {
				// Status 1099 shows how many days are left, passed as the DAYS parameter, and then
				// offers an optional change.
				frmMain.promptMessageWParms("dlgPasswordExpireWarning",
						"DAYS=" + session.getDaysToPasswordExpiration());

				// Only a result of 1 from the yes/no prompt opens the password change form.
				if (frmMain.promptMessageYN("dlgChangePasswordNow") == 1) {
					changePassword();
				}
			}

			// The work area is reset, directed mode set to N and the work assignment filters left to
			// ask on entering directed mode before LOGIN_WORK_INFO opens.
			_wmdMtf.clearWorkArea();
			display.setVariable("global.directed_mode", "N");
			display.setVariable("DIR_WORK_ASSIGNMENT_FILTERS.form_entry_flg", "0");
			AFormLogic newFrm = display.createFormLogic("LOGIN_WORK_INFO");
			newFrm.run();

			return false;
		}
	}

	/**
	 * Field initializers run after super(_display) and before the constructor body, so this picks
	 * up any instance already in the map until the constructor stores a new one.
	 */
	private CWmdMtfUtil _wmdMtf = (CWmdMtfUtil) session.getGlobalObjMap().get(
			"WMDMTF");

	private static final Logger log = Logger.getLogger(LoginForm.class);
}
