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

/**
 * The UI requires a user to input the LMS indirect work description,
 * which is then written as an LMS indirect event.
 */
public class LmsSetIndirect extends AFormLogic {

	/**
	 * ctor
	 * @param _display
	 * @throws Exception
	 */
	public LmsSetIndirect(IDisplay _display) throws Exception {

		// Assign the incoming display to this form
		super(_display);

		// Create the main form...
		frmMain = display.createForm("LMS_SET_INDIRECT");

		// Associate our widget actions object with it
		actLmsSetIndirect = new LmsSetIndirectActions();
		frmMain.addWidgetAction(actLmsSetIndirect);

		// Add segDef segment
		segDef = frmMain.createSegment("segDef", false);

		// Fields
		efActcod = segDef.createEntryField("actcod");
		efActcod.setVisible(false);

		// Set Screen Tittle
		frmMain.setTitle("ttlLmsSetIndirect");

		// Add field definition
		efDspLmsdsc = segDef.createEntryField("dsp_lmsdsc",
		"Label2");
		efDspLmsdsc.setEnabled(true);
		efDspLmsdsc.setVisible(true);
		efDspLmsdsc.setEntryRequired(true);

		// Associate field behavior
		actDspLmsdsc = new DspLmsdscActions();
		efDspLmsdsc.addWidgetAction(actDspLmsdsc);

		// Exclude the default tools and cancel commands from this form
		frmMain.unbind(frmMain.getToolsCommand());
		frmMain.unbind(frmMain.getCancelCommand());

		// Use the back key to go back
		cmdFkeyBack = new FkeyBackCommand();
		cmdFkeyBack.setVisible(false);
		frmMain.bind(cmdFkeyBack);
		cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
	}

	/**
	 * Handles the interactive portion of this form.
	 * 
	 */
	public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
	XFailedRequest, XFormAlreadyOnStack {

		frmMain.interact();

	}

	/**
	 * Doubles single quotes so that a value stays inside its quoted literal.
	 * @param value
	 * @return
	 */
	private static String quoteLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	// --------------------- Begin Widget Action Classes
	// --------------------------------------

	/**
	 * Widget actions for the form
	 * 
	 */
	private class LmsSetIndirectActions extends CWidgetActionAdapter {
		public LmsSetIndirectActions() {
			super();
		}

		/**
		 * Form entry processing method.
		 */
		@Override
		public boolean onFormEntry(IForm _frm) throws Exception {

			// Clear all relevant fields
			frmMain.clearForm();

			return true;
		}

		/**
		 * Form exit processing method.
		 */
		@Override
		public boolean onFormExit(IForm _frm) throws Exception {

			AFormLogic newFrm = null;
			int retStatus = 0;
			
			// check if LMS writing is required
			if (display.getVariable("INIT_POLICIES.lmsinstalled").equals("Y") 
				&& wmdMtf.checkLMSTransRequired(display)) {
				try {
					// Write LMS Indirect Record
					retStatus = 0;
					session.executeDSQL("write lms indirect event where "
										+ "lmswrk = '" 
										+ quoteLiteral(efDspLmsdsc.getText()) + "'"
										+ " and usr_id = '" 
										+ display
												.getVariable("global.usr_id")
										+ "'"
										+ " and devcod = @@devcod"
										+ " and wh_id='"
										+ display
												.getVariable("global.wh_id")
										+ "'");
				} catch (MocaException e) {
					retStatus = e.getErrorCode();
				}
			}

			if (retStatus != 0) {
				display.beep();
				frmMain.promptMessageAnyKey("errSendLmsIndirect");
				//Redirect to ERROR_LOGOUT screen
				display.setVariable("ERROR_LOGOUT.errstr", "errSendLmsIndirect");
				newFrm = display.createFormLogic("ERROR_LOGOUT");
				newFrm.run();

			}

			frmMain.promptMessageAnyKey("stsLmsIndirectSent");

			// Back the form off the stack
			frmMain.formBack();
			
			// Since we did a formBack we need to return false here
			return false;

		}

	}

	// -------------------- End Widget Action Classes
	// ---------------------------------------------

	// --------------------- Begin Field Action Classes
	// --------------------------------------

	/**
	 * Field actions for the efDspLmsdsc
	 * 
	 */
	private class DspLmsdscActions extends CWidgetActionAdapter {

		@Override
		public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {
			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;
			
			efActcod.clear();
			
			try {
				rs = null;
				retStatus = 0;

				rs = session.executeDSQL("list indirect lms work descriptions " +
								"into :dsp_lmsdsc where wh_id = '" + display.getVariable("global.wh_id") + "' " +
								"and dsp_lmsdsc = '" + quoteLiteral(efDspLmsdsc.getText()) + "' " +
								"and ret_jobcode = 1");
			} catch (MocaException e) {
				retStatus = e.getErrorCode();
			}
			
			if (retStatus != 0) {
				display.beep();
				frmMain.promptMessageAnyKey("errInvalidActivity");
				return CMtfUtil.reenter("");
			}  
			
			// Prompt for ok to log LMS Work
			if (frmMain.promptMessageYN("dlgOkToLogLMSWrk") == 0) {
				return CMtfUtil.reenter("");
			}
			if (rs != null && retStatus == 0) {
				retStatus = CMtfUtil.getResults(display);
				rs = session.getGlobalMocaResults();
			}
								
			return true;
		}
	}

	// -------------------- End Field Action Classes ---------------------------------------------

	// --------------------- Begin Command Classes -----------------------------------------------

	/**
	 * FkeyBack
	 *
	 */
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

	// --------------- End Command Classes -----------------------------------------------
	
	// Instance variables
	public CWmdMtfUtil wmdMtf = (CWmdMtfUtil)session.getGlobalObjMap().get("WMDMTF");
	
	// Forms
	public IWidgetActionValidator actLmsSetIndirect;

	// Segments
	public IFormSegment segDef;

	// Entry Fields
	public IEntryField efActcod;

	public IEntryField efDspLmsdsc;
	public IWidgetActionValidator actDspLmsdsc;

	// Commands
	public ICommand cmdFkeyBack;
}
