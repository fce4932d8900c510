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
import com.belberen.mtf.foundation.presentation.IStaticText;
import com.belberen.mtf.foundation.presentation.ITimerAction;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

public class DirAuditTrlr extends AFormLogic 
{

	/**
	 * Action validators
	 */
	public IWidgetActionValidator actDirAuditTrlr;

	/**
	 * Segment fields
	 */
	public IFormSegment segDef;

	/**
	 * Static text fields
	 */
	private IStaticText labLabel3;

	/**
	 * Widgets
	 */
	public IEntryField efAckflg;

	public IEntryField efStoloc;

	public ICommand cmdFkeyBack;
	
	public ITimerAction timerForm;

	
	// Create the variable to be used to access the WMD specific
	// object.
	public CWmdMtfUtil wmdMtf = (CWmdMtfUtil) session.getGlobalObjMap().get(
	"WMDMTF");
	
	/**
	 * 
	 * Constructs DirAuditTrlrForm. Initializes presentation elements for
	 * DirAuditTrlr screen.
	 * 
	 * @param _display
	 *            IDisplay
	 * @throws Exception
	 */
	public DirAuditTrlr(IDisplay _display) throws Exception 
	{
		super(_display);

		frmMain = display.createForm("DIR_AUDIT_TRLR");

		actDirAuditTrlr = new DirAuditTrlrActions();
		frmMain.addWidgetAction(actDirAuditTrlr);

		segDef = frmMain.createSegment("segDef", false);

		// set title key
		frmMain.setTitle("ttlDirAuditTrlr");

		// add entry fields
		efStoloc = segDef.createEntryField("stoloc", "Label2");
		efStoloc.setEnabled(false);
		efStoloc.setVisible(true);
		efStoloc.setEntryRequired(false);
		
		labLabel3 = segDef.createStaticText("Label3");

		efAckflg = segDef.createEntryField("ackflg");
		efAckflg.setEnabled(true);
		efAckflg.setVisible(true);
		efAckflg.setEntryRequired(false);

		
		// remove cancel binding
		frmMain.unbind(frmMain.getCancelCommand());

		// add FKEY back
		cmdFkeyBack = new FkeyBackCommand();
		cmdFkeyBack.setVisible(false);
		frmMain.bind(cmdFkeyBack);
		cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
		

		// form timer actions
		timerForm = new FormTimerActions(300, true);
		frmMain.addTimerAction(timerForm);
	}

	/**
	 * 
	 * @throws XInvalidState
	 * @throws XInvalidRequest
	 * @throws XInvalidArg
	 * @throws XFailedRequest
	 * @throws XFormAlreadyOnStack
	 * 
	 * @see com.belberen.mtf.foundation.presentation.ICallableLogic#run()
	 * 
	 * Run DirAuditTrlrForm. Display the DirAuditTrlr form.
	 * 
	 */
	public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
			XFailedRequest, XFormAlreadyOnStack 
	{
		timerForm.setEnabled(true);
		frmMain.interact();
		timerForm.setEnabled(false);
	}

	// widget actions ---> start

	// command actions ---> start

	/**
	 * Class for fkey back command. Navigates to the change mode undirected
	 * screen.
	 * 
	 */
	private class FkeyBackCommand extends ACommand 
	{
		private static final long serialVersionUID = 0L;

		/**
		 * Constructs FkeyBackCommand
		 * 
		 */
		public FkeyBackCommand() {
			super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
		}

		/**
		 * Navigates to the change mode undirected screen
		 * 
		 * @see com.belberen.mtf.foundation.presentation.ACommand#execute(IContainer)
		 */
		public void execute(IContainer _container) 
			throws NullPointerException, ClassNotFoundException, 
			XFormAlreadyOnStack, XInvalidState, XInvalidRequest, 
			XInvalidArg, XFailedRequest, MocaException 
		{
			AFormLogic newFrm = null;
			newFrm = display.createFormLogic("CHANGE_MODE_UNDIR");
			newFrm.run();

		}
	}

	// timer actions ---> start

	private class FormTimerActions extends ATimerAction 
	{
		/**
		 * Constructor for form timer actions
		 * 
		 * @param durSec
		 *            duration, in seconds
		 * @param actFlg
		 *            true, if action is enabled
		 */
		public FormTimerActions(int durSec, boolean actFlg) {
			super(durSec, actFlg);
		}

		/**
		 * If timer expires, navigate to TimedOut screen.
		 * 
		 * @see com.belberen.mtf.foundation.presentation.ATimerAction#onTimer(IForm)
		 */
		public void onTimer(IForm _frm) throws Exception 
		{
			AFormLogic newFrm = null;
			newFrm = display.createFormLogic("TIMED_OUT");
			newFrm.run();
		}
	}

	// form actions ---> start

	/**
	 * 
	 * Class for DirAuditTrlr form actions.
	 * 
	 */
	private class DirAuditTrlrActions extends CWidgetActionAdapter 
	{
		/**
		 * Set timer length. Display the source location of work request.
		 * 
		 * @param _frm
		 * @return true always
		 * @throws Exception
		 * @see com.belberen.mtf.foundation.presentation.IFormActionValidator#onFormEntry(IForm)
		 */
		public boolean onFormEntry(IForm _frm) throws Exception 
		{
			AFormLogic newFrm = null;
			timerForm.setTimerDuration(Integer.parseInt(display
					.getVariable("INIT_POLICIES.timerlength")));
			// Use wrkQue to access the source location attribute.
			efStoloc.setText(wmdMtf.getWrkQue().getSrcLoc());
			display.setVariable("INIT_POLICIES.prvfrm", "DIR_AUDIT_TRLR");
			// check the flag for auto acknowledgement
			if (CMtfUtil.verify(display.getVariable("global.auto_acknowledge"),
					"Y") == 1) 
			{
				newFrm = display.createFormLogic("ASSIGN_WORK");
				newFrm.run();
				return true;
			}
			return true;
		}

		/**
		 * 
		 * @param _frm
		 * @return false always
		 * @throws Exception
		 * @see com.belberen.mtf.foundation.presentation.IFormActionValidator#onFormExit(IForm)
		 */
		public boolean onFormExit(IForm _frm) throws Exception 
		{
			AFormLogic newFrm = null;
			// direct to assigning the work
			newFrm = display.createFormLogic("ASSIGN_WORK");
			newFrm.run();
			return false;
		}

	}

}
/* vim:ts=4:set shiftwidth=4 */
