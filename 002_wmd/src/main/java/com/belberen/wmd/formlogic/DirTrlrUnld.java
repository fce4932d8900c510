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
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.mtf.foundation.presentation.ITimerAction;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

public class DirTrlrUnld extends AFormLogic {
	
	// Widget action validators/command/timer actions
	
	/**
	 * Any event on Form DIR_TRLR_UNLD
	 */
	public IWidgetActionValidator actDirTrlrUnld;
	
	/**
	 * The Form's workspace containing widgets and segments
	 */
	public IFormSegment segDef;
	
	/**
	 * Field
	 */
	public IEntryField efCmpflg;
	public IEntryField efDelvFlg;
	public IEntryField efDummy;
	
	/**
	 * Field
	 */
	public IEntryField efDummy1;
	public IEntryField efSrcloc;
	public IEntryField efTrlrId;
	public IEntryField efVfyloc;
	
	/**
	 * Field
	 */
	public IWidgetActionValidator actVfyloc;
	
	/**
	 * Command Key: FkeyBack
	 */
	public ICommand cmdFkeyBack;
	
	/**
	 * Timer for Form
	 */
	public ITimerAction timerForm;

	// Work Queue Manager
	public CWmdMtfUtil wmdMtf = (CWmdMtfUtil) session.getGlobalObjMap().get("WMDMTF");
	
	public static final String ERR_GET_SRC_LOC = "errGetWorkSourceLocation";
	public static final String ERR_INV_STOLOC = "errInvalidLocation";

	/**
	 * Constructor
	 * 
	 * @param _display The display instance
	 */
	public DirTrlrUnld(IDisplay _display) throws Exception {
		super(_display);

		// Creates the Form and widget definitions
		frmMain = display.createForm("DIR_TRLR_UNLD");
		actDirTrlrUnld = (new DirTrlrUnldActions());
		frmMain.addWidgetAction(this.actDirTrlrUnld);
		segDef = frmMain.createSegment("segDef", false);
		this.efDummy1 = segDef.createEntryField("dummy1");
		this.efDummy1.setVisible(false);
		this.efDummy = segDef.createEntryField("dummy");
		this.efDummy.setVisible(false);
		this.efCmpflg = segDef.createEntryField("cmpflg");
		this.efCmpflg.setVisible(false);
		this.efTrlrId = segDef.createEntryField("trlr_id");
		this.efTrlrId.setVisible(false);
		this.efDelvFlg = segDef.createEntryField("delv_flg");
		this.efDelvFlg.setVisible(false);
		frmMain.setTitle("ttlDirUnloadTrailer");
		this.efSrcloc = segDef.createEntryField("srcloc", "Label2");
		this.efSrcloc.setEnabled(false);
		this.efSrcloc.setVisible(true);
		this.efSrcloc.setEntryRequired(false);
		this.efVfyloc = segDef.createEntryField("vfyloc", "Label4");
		this.efVfyloc.setEnabled(true);
		this.efVfyloc.setVisible(true);
		this.efVfyloc.setEntryRequired(true);
		actVfyloc = (new VfylocActions());
		this.efVfyloc.addWidgetAction(this.actVfyloc);
		
		// Creates the Command Keys and their default behaviors
		frmMain.unbind(frmMain.getCancelCommand());
		cmdFkeyBack = (new FkeyBackCommand());
		cmdFkeyBack.setVisible(false);
		frmMain.bind(this.cmdFkeyBack);
		cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
		
		// Creates Timed Actions
		timerForm = (new FormTimerActions(300, true));
		frmMain.addTimerAction(this.timerForm);
	}

	/**
	 * Executes the Form logic 
	 */
	public void run() throws XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, XFormAlreadyOnStack {
		this.timerForm.setEnabled(true);
		frmMain.interact();
		this.timerForm.setEnabled(false);
	}

	/**
	 * Doubles single quotes so a value can be placed inside a quoted string
	 */
	private static String escapeQuotes(String value) {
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
			// reset screen for trlr based loading
			efSrcloc.clear();
			// open change mode window
			newFrm = display.createFormLogic("CHANGE_MODE_UNDIR");
			newFrm.run();
		}
	}
	/**
	 * The timer for Timed Action on TimerForm
	 */
	private class FormTimerActions extends ATimerAction {
		public FormTimerActions(int durSec, boolean actFlg) {
			super(durSec, actFlg);
		}

		public void onTimer(IForm _frm) throws Exception {
			AFormLogic newFrm = null;
			
			// go to timed_out window
			newFrm = display.createFormLogic("TIMED_OUT");
			newFrm.run();
		}
	}

	/**
	 * The functions to handle field vfyloc, the widget action onFieldExit...
	 */
	private class VfylocActions extends CWidgetActionAdapter {
		public boolean onFieldExit(IInteractiveWidget _ef)
			throws Exception {
			// check for a match of source/verified location
			if (CMtfUtil.verify(efSrcloc.getText(), 
					efVfyloc.getText()) == 0)
			{
				// no match
				display.beep();
				// invalid location
				frmMain.promptMessageAnyKey(ERR_INV_STOLOC);
				return CMtfUtil.reenter("");
			}	
			return true;
		}
	}
	/**
	 * The functions to handle the whole Form, the widget actions onFormEntry...
	 */
	private class DirTrlrUnldActions extends CWidgetActionAdapter {
		public boolean onFormEntry(IForm _frm) throws Exception {
			AFormLogic newFrm = null;
			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;
			
			frmMain.clearForm();
			try {
				// determine the work source loc for trailer load
				rs = null; retStatus = 0;
				rs = session.executeDSQL("get rf work source location "
					+ "into :srcloc, :trlr_id, :cmpflg where reqnum = '" + wmdMtf.getWrkQue().getReqNum() + "'");
			}
			catch (MocaException e) {
				retStatus = e.getErrorCode();
			}
			
			if ((rs != null) && (retStatus == 0)) {
				retStatus = CMtfUtil.getResults(display);
				rs = session.getGlobalMocaResults();
			}
			if (retStatus != 0) {
				// MOCA/trigger problem, invalid work id
				display.beep();
				// error getting work source location
				frmMain.promptMessageAnyKey(ERR_GET_SRC_LOC);
				display.setVariable("ERROR_LOGOUT.errstr", ERR_GET_SRC_LOC);
				newFrm = display.createFormLogic("ERROR_LOGOUT");
				newFrm.run();
			}
			
			try {
				// determine the delivery flag of the trailer
				rs = null; retStatus = 0;
				rs = session.executeDSQL("[select delv_flg from trlr "
						+ "where trlr_id = '" + escapeQuotes(efTrlrId.getText()) + "']");
			}
			catch (MocaException e) {
				retStatus = e.getErrorCode();
			}
			
			if ((rs != null) && (retStatus == 0)) {
				retStatus = CMtfUtil.getResults(display);
				rs = session.getGlobalMocaResults();
			}
			
			efDelvFlg.setText(CMtfUtil.getValue(rs, "delv_flg"));
			
			if (retStatus != 0) {
				// MOCA/trigger problem
				display.beep();
				// error getting work source location
				frmMain.promptMessageAnyKey(ERR_GET_SRC_LOC);
				display.setVariable("ERROR_LOGOUT.errstr", ERR_GET_SRC_LOC);
				newFrm = display.createFormLogic("ERROR_LOGOUT");
				newFrm.run();
			}
			display.setVariable("INIT_POLICIES.prvfrm", "DIR_TRLR_UNLD");
			// check for auto-nq
			if (CMtfUtil.verify(display.getVariable("global.auto_acknowledge"), 
					"Y") == 1)
			{
				// go immediately to assign work
				newFrm = display.createFormLogic("ASSIGN_WORK");
				newFrm.run();
			}
			
			return true;			
		}
		
		public boolean onFormExit(IForm _frm) throws Exception {
			AFormLogic newFrm = null;
			// go to assign work
			newFrm = display.createFormLogic("ASSIGN_WORK");
			newFrm.run();
			return false;
		}

	}
}
