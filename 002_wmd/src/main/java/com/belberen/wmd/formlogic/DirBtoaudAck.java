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
import com.belberen.mtf.foundation.presentation.IStaticText;
import com.belberen.mtf.foundation.presentation.ITimerAction;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.WMDConstants;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

import org.apache.log4j.Logger;

/**
 * Class: DirBtoaudAckForm
 * 
 * Purpose: Implements presentation elements for BTO sequence audit
 * acknowledgement (DIR_BTOAUD_ACK).
 */
public class DirBtoaudAck extends AFormLogic 
{

	private IWidgetActionValidator actDirBtoaudAck;
	
	private IFormSegment segDef;

	public IStaticText labLabel3;
	
	private IEntryField efAckflg;
	private IEntryField efLodnum;
	private IEntryField efSrcloc;

	private ICommand cmdFkeyBack;
	private ICommand cmdFkeyDeposit;
	
	private ITimerAction timerForm;

	// Create the variable to be used to access the WMD specific
	// object.
	private CWmdMtfUtil wmdMtf = (CWmdMtfUtil) session.getGlobalObjMap().get(
	"WMDMTF");
	
	/**
	 * 
	 * Constructs DirBtoaudAckForm. Initializes presentation elements for
	 * DirBtoaudAck screen.
	 * 
	 * @param theDisplay
	 *            IDisplay
	 * @throws Exception
	 */
	public DirBtoaudAck(IDisplay theDisplay) throws Exception 
	{
		super(theDisplay);
		frmMain = display.createForm("DIR_BTOAUD_ACK");

		actDirBtoaudAck = new DirBtoaudAckActions();
		frmMain.addWidgetAction(actDirBtoaudAck);

		segDef = frmMain.createSegment("segDef", false);
		
		efLodnum = segDef.createEntryField("lodnum");
		efLodnum.setVisible(false);

		// set title key
		frmMain.setTitle("ttlbtoseqaudit");

		// add entry fields
		efSrcloc = segDef.createEntryField("srcloc", "Label2");
		efSrcloc.setEnabled(false);
		efSrcloc.setVisible(true);
		efSrcloc.setEntryRequired(false);
		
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
		
		cmdFkeyDeposit = new FkeyDepositCommand();
		cmdFkeyDeposit.setVisible(false);
		frmMain.bind(cmdFkeyDeposit);
		cmdFkeyDeposit.bind(WMDConstants.VK_FKEY_DEPOSIT);

		// form timer actions
		timerForm = new FormTimerActions(300, true);
		frmMain.addTimerAction(timerForm);
	}

	/**
	 * 
	 * @see com.belberen.mtf.foundation.presentation.ICallableLogic#run() Run
	 *      DirBtoaudAckForm. Display the DirBtoaudAck form.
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
	 * 
	 * Class for fkey back command.
	 * 
	 */
	private class FkeyBackCommand extends ACommand 
	{
		private static final long serialVersionUID = 0L;

		/**
		 * Creates FkeyBackCommand.
		 * 
		 */
		public FkeyBackCommand() {
			super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
		}

		/**
		 * Navigate to the change mode undirected screen.
		 * 
		 * @see com.belberen.mtf.foundation.presentation.ACommand#execute(IContainer)
		 */
		public void execute(IContainer theContainer) 
			throws NullPointerException, ClassNotFoundException, 
			XFormAlreadyOnStack, XInvalidState, XInvalidRequest, 
			XInvalidArg, XFailedRequest, MocaException 
		{
			AFormLogic newFrm = null;
			newFrm = display.createFormLogic("CHANGE_MODE_UNDIR");
			newFrm.run();
		}
	}
	
	/**
	 * 
	 * Class for fkey deposit command.
	 * 
	 */
	private class FkeyDepositCommand extends ACommand 
	{
		private static final long serialVersionUID = 0L;

		/**
		 * Creates fkeydepositcommand.
		 * 
		 */
		public FkeyDepositCommand() {
			super("cmdFkeyDeposit", "FkeyDeposit", "lblFkeyDeposit", '6');

		}

		/**
		 * 
		 * @see com.belberen.mtf.foundation.presentation.ACommand#execute(IContainer)
		 * 
		 * Direct to deposit screen.
		 * 
		 */
		public void execute(IContainer container) 
			throws NullPointerException, ClassNotFoundException, 
			XFormAlreadyOnStack, XInvalidState, XInvalidRequest, 
			XInvalidArg, XFailedRequest, MocaException 
		{
			AFormLogic newFrm = display.createFormLogic("DEPOSIT_A");
			newFrm.run();
		}

	}
	// timer actions ---> start

	/**
	 * Class for form timer actions.
	 * 
	 */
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
		public void onTimer(IForm theForm) throws Exception 
		{
			AFormLogic newFrm = null;
			newFrm = display.createFormLogic("TIMED_OUT");
			newFrm.run();
		}
	}

	// form actions ---> start

	/**
	 * 
	 * Purpose: Class for DirBtoaudAck form actions.
	 */
	private class DirBtoaudAckActions extends CWidgetActionAdapter 
	{
		/**
		 * Set timer length. Display the source location of work request.
		 * 
		 * @param theForm
		 * @return true always
		 * @throws Exception
		 * @see com.belberen.mtf.foundation.presentation.IFormActionValidator#onFormEntry(IForm)
		 */
		public boolean onFormEntry(IForm theForm) throws Exception 
		{
			AFormLogic newFrm = null;
			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;
			boolean retVal = true;

			frmMain.clearForm();

			// set the length of timer
			timerForm.setTimerDuration(Integer.parseInt(display
					.getVariable("INIT_POLICIES.timerlength")));
			
			try {
				rs = null;
				retStatus = 0;
				// Use the request number of the current work to look up
				// its lodnum in the wrkque table.
				String reqNum = wmdMtf.getWrkQue().getReqNum();
				// Get the source location and the lodnum for the next work
				rs = session.executeDSQL("[select srcloc, "
									 + "                                 lodnum "
									 + "                            from wrkque "
									 + "                            where wrkque.reqnum = '" + reqNum +"']");
				rs.next();

				efSrcloc.setText(rs.getString("srcloc"));
				efLodnum.setText(rs.getString("lodnum"));
			} catch (MocaException e) {
				retStatus = e.getErrorCode();
			}

			if ((rs != null) && (retStatus == 0)) 
			{
				// Check results for info
				retStatus = CMtfUtil.getResults(display);
				rs = session.getGlobalMocaResults();
			}

			if (retStatus != 0) 
			{
				// An unrecoverable error occurs
				display.beep();
				frmMain.displayErrorMessage();
				frmMain.resetMessageLine();
				newFrm = display.createFormLogic("ERROR_LOGOUT");
				newFrm.run();
			}

			// setup the pick variables in display
			display.setVariable("BTO_SEQ_AUD.stoloc", efSrcloc.getText());
			display.setVariable("BTO_SEQ_AUD.lodnum", efLodnum.getText());

			display.setVariable("INIT_POLICIES.prvfrm", "DIR_BTOAUD_ACK");
			// Check the flag for auto acknowledgement
			String autoAck = display.getVariable("global.auto_acknowledge");
			if ("Y".equals(autoAck)) 
			{
				LOG.trace("auto ack is enabled, form flow to ASSIGN_WORK");
				newFrm = display.createFormLogic("ASSIGN_WORK");
				newFrm.run();
			}
			return retVal;
		}

		/**
		 * Go to ASSIGN_WORK form
		 * 
		 * @param theForm
		 * @return false always
		 * @throws Exception
		 * @see com.belberen.mtf.foundation.presentation.IFormActionValidator#onFormExit(IForm)
		 */
		public boolean onFormExit(IForm theForm) throws Exception 
		{
			boolean retVal = false;
			AFormLogic newFrm = display.createFormLogic("ASSIGN_WORK");
			// direct to assigning the work
			newFrm.run();

			return retVal;
		}

	}
	// Initialize the log4j logger
	private static final Logger LOG = Logger.getLogger(DirBtoaudAck.class);

}
/* vim:ts=4:set shiftwidth=4 */
