package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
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
import com.belberen.wmd.WMDConstants;
import com.belberen.wmd.WMDErrors;

import org.apache.log4j.Logger;

/**
 * Form logic for changing the trailer number and carrier code of a trailer.
 */
public class TrlrQuizChngQual extends AFormLogic {

	// Form Widgets
	private IWidgetActionValidator _actTrlrQuizChngQual;
	private IWidgetActionValidator _actCarCod;
	
	private IFormSegment _segDef;

	private IEntryField _efCurCarCod;
	private IEntryField _efCurTrlrNum;
	private IEntryField _efNewCarCod;
	private IEntryField _efNewTrlrNum;
	private IEntryField _efTrlrId;

	private ICommand _cmdFkeyBack;
	private ICommand _cmdFkeyUpdateTrlrInfo;
	
	private String _whId;

	private static final Logger log = Logger
			.getLogger(TrlrQuizChngQual.class);

	/**
	 * Doubles single quotes so the value can be placed inside a quoted
	 * literal of a MOCA command.
	 */
	private static String quoteLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Constructor for the Change Trailer Info Form
	 * @param dsp
	 * @throws Exception
	 */
	public TrlrQuizChngQual(IDisplay dsp) throws Exception {

		super(dsp);

		// Create Form
		frmMain = display.createForm("TRLR_QUIZ_CHNG_QUAL");

		// Set form title
		frmMain.setTitle("ttlTrlrQuizChngQual");
		
		_actTrlrQuizChngQual = new TrlrQuizChngQualActions();
		frmMain.addWidgetAction(_actTrlrQuizChngQual);
		
		// Create Form's Widgets
		_segDef = frmMain.createSegment("segDef", false);

		_efCurCarCod = _segDef.createEntryField("curcarcod","lblCurCarCod");
		_efCurCarCod.setEnabled(false);
		
		_efCurTrlrNum = _segDef.createEntryField("curtrlnum", "lblCurTrlNum");
		_efCurTrlrNum.setEnabled(false);
		
		_efNewCarCod = _segDef.createEntryField("carcod", "lblNewCarCod");
		_actCarCod = new CarCodActions();
		_efNewCarCod.addWidgetAction(_actCarCod);
		
		_efNewTrlrNum = _segDef.createEntryField("trlnum", "lblNewTrlNum");

		_efTrlrId = _segDef.createEntryField("trlr_id");
		_efTrlrId.setVisible(false);
		
		// Unbind Tools command
		frmMain.unbind(frmMain.getToolsCommand());
		
		// Unbind the cancel command
		frmMain.unbind(frmMain.getCancelCommand());
		
		_cmdFkeyBack = new FkeyBackCommand();
		_cmdFkeyBack.setVisible(false);
		frmMain.bind(_cmdFkeyBack);
		_cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
		
		_cmdFkeyUpdateTrlrInfo = new FkeyUpdateTrlrInfo();
		_cmdFkeyUpdateTrlrInfo.setVisible(false);
		frmMain.bind(_cmdFkeyUpdateTrlrInfo);
		_cmdFkeyUpdateTrlrInfo.bind(WMDConstants.VK_FKEY_UPDATE_TRLR_INFO);
		
		// The warehouse is read once, when the form is built. The update command always uses this
		// value, even if global.wh_id changes later.
		_whId = display.getVariable("global.wh_id");
		
		log.trace("Succesfully instantiated ["+this.getClass().getName()
				+"] form class.");

	}

	public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
			XFailedRequest, XFormAlreadyOnStack {
		frmMain.interact();
	}

	/**
	 * <pre>
	 * This command is bound to the back function key. When pressed,
	 * this command clears the form and returns from it.
	 * </pre>
	 */
	private class FkeyBackCommand extends ACommand {
		private static final long serialVersionUID = 1L;

		public FkeyBackCommand() {
			super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
		}

		public void execute(IContainer container) throws XFormAlreadyOnStack {
			// Clear the screen before returning.
			frmMain.clearForm();
			
			frmMain.formReturn();
		}
	}

	/**
	 * <pre>
	 * This command is bound to the update trailer info function key. When
	 * pressed, this command changes the trailer qualifier to the entered
	 * carrier code and trailer number. Then it runs TrlrQuizTrlr to 
	 * redisplay the trailer and its information.
	 * </pre>
	 */
	private class FkeyUpdateTrlrInfo extends ACommand {
		private static final long serialVersionUID = 2L;

		public FkeyUpdateTrlrInfo() {
			super("cmdFkeyUpdateTrlrInfo", "FkeyUpdateTrlrInfo", 
					"lblFkeyUpdateTrlrInfo", '6');
		}

		/**
		 * Gets the entered data from the user and executes a MOCA command
		 * to update the trailer.
		 */
		public void execute(IContainer container) throws NullPointerException,
				ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
				XInvalidRequest, XInvalidArg, XFailedRequest {
			// If one is left blank, then use the existing value
			if (_efNewCarCod.getText().isEmpty()){
				// The key is this form's name plus the carcod field name, the same names used when
				// the form and field were created. A blank new carrier falls back to the current
				// one.
				display.setVariable("TRLR_QUIZ_CHNG_QUAL.carcod", 
						_efCurCarCod.getText());
			}
			if (_efNewTrlrNum.getText().isEmpty()){
				display.setVariable("TRLR_QUIZ_CHNG_QUAL.trlnum", 
						_efCurTrlrNum.getText());
			}
			
			String _querySql = 
					"change trailer qualifier "
					+ "  where trlr_id     = '" + quoteLiteral(_efTrlrId.getText()) + "'"
					+ "     and to_trlr_num = '" + quoteLiteral(_efNewTrlrNum.getText()) + "'"
					+ "     and to_carcod   = '" + quoteLiteral(_efNewCarCod.getText()) + "'"
					+ "     and wh_id       = '" + quoteLiteral(_whId) + "'";
			
			try {
				session.executeCommand(_querySql);
				
				//Check to see if information is the same
				if(_efNewTrlrNum.getText().equals(_efCurTrlrNum.getText()) && 
						_efNewCarCod.getText().equals(_efCurCarCod.getText())){
					frmMain.promptMessageAnyKey("stsNoUpdMadeTrlr");
				}
				
				// Go to Trailer Quiz Trlr form
				final AFormLogic newFrm = display
						.createFormLogic("TRLR_QUIZ_TRLR");
				newFrm.run();
				
			} catch (MocaException e) {
				// If the update fails, both new values are cleared and focus returns to the
				// carrier, so the user enters the pair again.
				frmMain.displayErrorMessage(e);
				_efNewCarCod.clear();
				_efNewTrlrNum.clear();
				_efNewCarCod.setFocus();
			}
		}
	}
	
	/**
	 * <pre>
	 * This widget will display the current trailer number and carrier code
	 * in the read-only fields.
	 * </pre>
	 */
	private class TrlrQuizChngQualActions extends CWidgetActionAdapter {
		/**
		 * Refreshes the data when entering this form.
		 */
		public boolean onFormEntry(IForm frm) {
			// The current values are taken from TRLR_QUIZ_TRLR's variables on every entry, so each
			// opening shows the trailer just viewed. The hidden trlr_id is the key of the update.
			_efCurTrlrNum.setText(display.getVariable("TRLR_QUIZ_TRLR.trlnum"));
			_efCurCarCod.setText(display.getVariable("TRLR_QUIZ_TRLR.carcod"));
			_efTrlrId.setText(display.getVariable("TRLR_QUIZ_TRLR.trlr_id"));
			return true;
		}
		
		public boolean onFormExit(IForm frm) throws Exception
		{
			// Leaving the form clears it, so values typed on an earlier visit do not appear on the
			// next entry.
			frmMain.clearForm();
			return true;
		}
	}
	
	/**
	 * <pre>
	 * This widget will validate the data entered for the Carrier field
	 * </pre>
	 */
	private class CarCodActions extends CWidgetActionAdapter {
		/**
		 * This function validates the data on the Carrier field. If the 
		 * carrier is not found it beeps and prompts an invalid carrier 
		 * message; on any other error it displays the error and clears 
		 * the field. In both cases it returns to the same field prompt. 
		 */
		public boolean onFieldExit(IInteractiveWidget ef) throws Exception
		{
			// A blank carrier skips validation, because a blank carrier means keep the current
			// carrier when updating.
			if (!_efNewCarCod.getText().isEmpty()) {
				try {
					// Verify that the carrier exists .
					session.executeCommand("list carriers "
							+ "    where carcod = '" + quoteLiteral(_efNewCarCod.getText()) + "'");
				} catch (MocaException e) {
					int status = e.getErrorCode();
					// Both codes are treated as carrier not found. The entry is kept for
					// correction, while any other error clears it. Returning false covers both
					// cases.
					if (status == WMDErrors.eSRV_NO_ROWS_AFFECTED || status == WMDErrors.eDB_NO_ROWS_AFFECTED){
						display.beep();
						frmMain.promptMessageAnyKey("errInvalidCarcod");
					} else {
						frmMain.displayErrorMessage(e);
						_efNewCarCod.clear();
					}
					return false;
				}
			}
			return true;
		}
	}
}
