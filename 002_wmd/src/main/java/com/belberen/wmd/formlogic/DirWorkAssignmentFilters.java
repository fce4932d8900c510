/*
 * Runs the DIR_WORK_ASSIGNMENT_FILTERS form, where the user may narrow directed work by building,
 * work zone or aisle. Each field's exit handler validates a non-empty entry with the MOCA command
 * "validate work assignment filters", replaces the typed text with the returned actval and clears
 * the other two fields, so one successful validation leaves only that filter filled. On form exit,
 * each filled filter is written as a device_context row for the current device and warehouse,
 * form_entry_flg is set to "1" and control returns to the calling form. The FkeyBack key opens
 * UNDIR_MENU instead.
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
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.mtf.foundation.presentation.IStaticText;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;

public class DirWorkAssignmentFilters extends AFormLogic {
	
	// Widget action validators/command/timer actions
	
	/**
	 * Any event on Form DIR_WORK_ASSIGNMENT_FILTERS
	 */
	public IWidgetActionValidator actDirWorkAssignmentFilters;
	
	/**
	 * The Form's workspace containing widgets and segments
	 */
	public IFormSegment segDef;
	
	/**
	 * Constant
	 */
	private IStaticText labLblAisleid;
	private IStaticText labLblBldgid;
	private IStaticText labLblWrkzon;
	
	/**
	 * Field
	 */
	public IEntryField efAisleId;
	
	/**
	 * Field
	 */
	public IWidgetActionValidator actAisleId;
	
	/**
	 * Field
	 */
	public IEntryField efBldgId;
	
	/**
	 * Field
	 */
	public IWidgetActionValidator actBldgId;
	
	/**
	 * Field
	 */
	public IEntryField efFormEntryFlg;
	public IEntryField efWrkzon;
	
	/**
	 * Field
	 */
	public IWidgetActionValidator actWrkzon;
	
	/**
	 * Command Key: FkeyBack
	 */
	public ICommand cmdFkeyBack;

	/**
	 * Constructor
	 * 
	 * @param _display The display instance
	 */
	public DirWorkAssignmentFilters(IDisplay _display) throws Exception {
		super(_display);

		// Creates the Form and widget definitions
		frmMain = display.createForm("DIR_WORK_ASSIGNMENT_FILTERS");
		// The form-level handler receives onFormEntry and onFormExit for the whole form, while
		// each entry field below gets its own onFieldExit handler.
		actDirWorkAssignmentFilters = (new DirWorkAssignmentFiltersActions());
		frmMain.addWidgetAction(this.actDirWorkAssignmentFilters);
		segDef = frmMain.createSegment("segDef", false);
		// This hidden field is written only in onFormExit, after every device_context insert has
		// succeeded.
		this.efFormEntryFlg = segDef.createEntryField("form_entry_flg");
		this.efFormEntryFlg.setVisible(false);
		frmMain.setTitle("ttlDirWorkAssgFltrs");
		this.labLblBldgid = segDef.createStaticText("LblBldgid");
		this.efBldgId = segDef.createEntryField("bldg_id");
		this.efBldgId.setEnabled(true);
		this.efBldgId.setVisible(true);
		this.efBldgId.setEntryRequired(false);
		actBldgId = (new BldgIdActions());
		this.efBldgId.addWidgetAction(this.actBldgId);
		this.labLblWrkzon = segDef.createStaticText("LblWrkzon");
		this.efWrkzon = segDef.createEntryField("wrkzon");
		this.efWrkzon.setEnabled(true);
		this.efWrkzon.setVisible(true);
		this.efWrkzon.setEntryRequired(false);
		actWrkzon = (new WrkzonActions());
		this.efWrkzon.addWidgetAction(this.actWrkzon);
		this.labLblAisleid = segDef.createStaticText("LblAisleid");
		this.efAisleId = segDef.createEntryField("aisle_id");
		this.efAisleId.setEnabled(true);
		this.efAisleId.setVisible(true);
		this.efAisleId.setEntryRequired(false);
		actAisleId = (new AisleIdActions());
		this.efAisleId.addWidgetAction(this.actAisleId);
		
		// Creates the Command Keys and their default behaviors
		frmMain.unbind(frmMain.getCancelCommand());
		cmdFkeyBack = (new FkeyBackCommand());
		// The key is hidden from the screen but stays bound to VK_FKEY_BACK, so pressing that key
		// still runs the command.
		cmdFkeyBack.setVisible(false);
		frmMain.bind(this.cmdFkeyBack);
		cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
	}

	/**
	 * Executes the Form logic 
	 */
	public void run() throws XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, XFormAlreadyOnStack {
		// The form has no timer, so interact alone drives it until one of the handlers leaves the
		// form.
		frmMain.interact();
	}

	/**
	 * Doubles single quotes so a value can be placed inside a quoted string
	 */
	private static String escapeQuotes(String value) {
		// Used on every user-typed value placed in a quoted DSQL literal, for example O'NEIL
		// becomes O''NEIL; a null input returns null.
		return (value == null) ? null : value.replace("'", "''");
	}

	/**
	 * The command to handle command key FkeyBack
	 */
	private class FkeyBackCommand extends ACommand {
		private static final long serialVersionUID = 0L;

		public FkeyBackCommand() {
			super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
		}

		public void execute(IContainer _container)
			throws NullPointerException, ClassNotFoundException, XFormAlreadyOnStack, 
				XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, MocaException {
			AFormLogic newFrm = null;
			// menu of undirected functions
			newFrm = display.createFormLogic("UNDIR_MENU");
			newFrm.run();
		}
	}

	/**
	 * The functions to handle field aisle_id, the widget action onFieldExit...
	 */
	private class AisleIdActions extends CWidgetActionAdapter {
		public boolean onFieldExit(IInteractiveWidget _ef)
			throws Exception {
			// The initial global result set is discarded by the reset below before it is ever
			// read.
			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;
			
			// The field comment treats a result of 1 from CMtfUtil.length as "the field has an
			// entry"; otherwise the field is left unvalidated and exit is allowed.
			if (CMtfUtil.length(efAisleId) == 1) {
				// have an entry, validate
				try {
					// Resetting both values before the call keeps a result or status from an
					// earlier command from being read if executeDSQL throws.
					rs = null; retStatus = 0;
					rs = session.executeDSQL("validate work assignment filters "
							+ " where srcfld = 'aisle_id' "
							+ "   and srcval = '" + escapeQuotes(efAisleId.getText()) + "' "
							+ "  and wh_id  = '" 
								+ display.getVariable("global.wh_id") + "'");
				}
				catch (MocaException e) {
					// On a MOCA exception rs stays null, so the getResults step is skipped and
					// this error code decides the outcome.
					retStatus = e.getErrorCode();
				}
				
				if ((rs != null) && (retStatus == 0)) {
					// The status from CMtfUtil.getResults replaces the zero status, and the global
					// result set is then fetched again to read actval from it.
					retStatus = CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
				}
				// On any non-zero status, the error is shown, the entry is cleared and the result
				// of CMtfUtil.reenter is returned instead of true.
				if (retStatus != 0) {
					frmMain.displayErrorMessage();
					efAisleId.clear();
					return CMtfUtil.reenter("");
				}
				else if (retStatus == 0) {
					// The validated value comes from the actval column and overwrites what was
					// typed; clearing work zone and building keeps the aisle as the only filter.
					efAisleId.setText(CMtfUtil.getValue(rs, 
							"actval"));
					efWrkzon.clear();
					efBldgId.clear();
				}
			}
			return true;
		}
	}
	/**
	 * The functions to handle field bldg_id, the widget action onFieldExit...
	 */
	private class BldgIdActions extends CWidgetActionAdapter {
		public boolean onFieldExit(IInteractiveWidget _ef)
			throws Exception {
				MocaResults rs = session.getGlobalMocaResults();
				int retStatus = 0;
				
				// Same flow as the aisle handler, but it validates srcfld 'bldg_id' and, on
				// success, clears the aisle and work zone fields.
				if (CMtfUtil.length(efBldgId) == 1) {
					// have an entry, validate
					try {
						rs = null; retStatus = 0;
						rs = session.executeDSQL("validate work assignment filters "
								+ " where srcfld = 'bldg_id' "
								+ "   and srcval = '" + escapeQuotes(efBldgId.getText()) + "' "
								+ "  and wh_id  = '" 
									+ display.getVariable("global.wh_id") + "'");
					}
					catch (MocaException e) {
						retStatus = e.getErrorCode();
					}
					
					if ((rs != null) && (retStatus == 0)) {
						retStatus = CMtfUtil.getResults(display);
						rs = session.getGlobalMocaResults();
					}
					if (retStatus != 0) {
						frmMain.displayErrorMessage();
						efBldgId.clear();
						return CMtfUtil.reenter("");
					}
					else if (retStatus == 0) {
						efBldgId.setText(CMtfUtil.getValue(rs, 
								"actval"));
						efAisleId.clear();
						efWrkzon.clear();
					}
				}
				return true;
			}
	}
	/**
	 * The functions to handle field wrkzon, the widget action onFieldExit...
	 */
	private class WrkzonActions extends CWidgetActionAdapter {
		public boolean onFieldExit(IInteractiveWidget _ef)
			throws Exception {
			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;
			
			// Same flow again for srcfld 'wrkzon'; on success the aisle and building fields are
			// cleared.
			if (CMtfUtil.length(efWrkzon) == 1) {
				// have an entry, validate
				try {
					rs = null; retStatus = 0;
					rs = session.executeDSQL("validate work assignment filters "
							+ " where srcfld = 'wrkzon' "
							+ "   and srcval = '" + escapeQuotes(efWrkzon.getText()) + "' "
							+ "  and wh_id  = '" 
								+ display.getVariable("global.wh_id") + "'");
				}
				catch (MocaException e) {
					retStatus = e.getErrorCode();
				}
			
				if ((rs != null) && (retStatus == 0)) {
					retStatus = CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
				}
				if (retStatus != 0) {
					frmMain.displayErrorMessage();
					efWrkzon.clear();
					return CMtfUtil.reenter("");
				}
				else if (retStatus == 0) {
					efWrkzon.setText(CMtfUtil.getValue(rs, 
							 "actval"));
					efAisleId.clear();
					efBldgId.clear();
				}
			}
			return true;
		}
	}
	/**
	 * The functions to handle the whole Form, the widget actions onFormEntry...
	 */
	private class DirWorkAssignmentFiltersActions extends CWidgetActionAdapter {
		public boolean onFormEntry(IForm _frm) throws Exception {
			// All three filters are emptied on every entry, so values from an earlier visit are
			// not shown or saved again.
			efBldgId.clear();
			efWrkzon.clear();
			efAisleId.clear();
			
			return true;
		}
		
		public boolean onFormExit(IForm _frm) throws Exception {
			try {
				// The three inserts run in separate try blocks, one after another; a failure in a
				// later block returns early, and rows inserted by earlier blocks are not removed
				// here.
				if (CMtfUtil.length(efBldgId) == 1)
				{
					// Each row stores the device code, warehouse and user id from global
					// variables, the filter name as dev_varnam, srtseq 1, the escaped field text
					// as value, and sysdate for both timestamps.
					session.executeDSQL("[insert into device_context "
							+ "  (devcod, wh_id, dev_varnam, srtseq, value, "
							+ "   ins_dt, last_upd_dt, ins_user_id, last_upd_user_id) "
							+ "  values "
							+ "  ('" + display.getVariable("global.devcod") + "', '" + display.getVariable("global.wh_id") + "', "
							+ "   'bldg_id', 1, '" + escapeQuotes(efBldgId.getText()) + "', sysdate, sysdate,"
							+ "  '" + display.getVariable("global.usr_id") + "', '" + display.getVariable("global.usr_id") + "')]");
				}
			}
			catch (MocaException e) {
				// On a failed insert the error is shown and the result of CMtfUtil.reenter is
				// returned, so formReturn and the flag update below are skipped.
				frmMain.displayErrorMessage();
				return CMtfUtil.reenter("");
			}

			try {
				if (CMtfUtil.length(efWrkzon) == 1)
				{
					session.executeDSQL("[insert into device_context "
							+ "  (devcod, wh_id, dev_varnam, srtseq, value, "
							+ "   ins_dt, last_upd_dt, ins_user_id, last_upd_user_id) "
							+ "  values "
							+ "  ('" + display.getVariable("global.devcod") + "', '" + display.getVariable("global.wh_id") + "', "
							+ "   'wrkzon', 1, '" + escapeQuotes(efWrkzon.getText()) + "', sysdate, sysdate,"
							+ "  '" + display.getVariable("global.usr_id") + "', '" + display.getVariable("global.usr_id") + "')]");
				}
			}
			catch (MocaException e) {
				frmMain.displayErrorMessage();
				return CMtfUtil.reenter("");
			}
	
			try {
				if (CMtfUtil.length(efAisleId) == 1)
				{
					session.executeDSQL("[insert into device_context "
							+ "  (devcod, wh_id, dev_varnam, srtseq, value, "
							+ "   ins_dt, last_upd_dt, ins_user_id, last_upd_user_id) "
							+ "  values "
							+ "  ('" + display.getVariable("global.devcod") + "', '" + display.getVariable("global.wh_id") + "', "
							+ "   'aisle_id', 1, '" + escapeQuotes(efAisleId.getText()) + "', sysdate, sysdate,"
							+ "  '" + display.getVariable("global.usr_id") + "', '" + display.getVariable("global.usr_id") + "')]");
				}
			}
			catch (MocaException e) {
				frmMain.displayErrorMessage();
				return CMtfUtil.reenter("");
			}

			// Reached only when no insert has thrown, so a value of "1" means the filter rows were
			// written.
			efFormEntryFlg.setText("1");
			// return to the calling form
			frmMain.formReturn();
			// Returning false after formReturn ends this exit handler once control has been handed
			// back to the calling form.
			return false;
		}
	}
}
