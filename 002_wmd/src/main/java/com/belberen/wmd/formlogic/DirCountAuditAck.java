/*
 * Drives a handheld form that shows the area of a directed count-audit task, asks for an
 * acknowledgement, and routes the user to the next form. The constructor builds the form, its
 * hidden and visible fields, two soft keys and a timer. run() then enables the timer only while
 * the form is interacting. On entry, the widget action loads count details for the current work
 * request into the fields and may jump at once to COMPLETE_WORK or ASSIGN_WORK; on exit it always
 * goes to ASSIGN_WORK. The soft keys lead to an undirected mode change or to a deposit after a
 * work nack, and the timer leads to TIMED_OUT.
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

public class DirCountAuditAck extends AFormLogic
{
	// Widget Actions
	private IWidgetActionValidator actDirCountAuditAck;

	// Form Segments
	private IFormSegment segDef;

	// Static Text
	public IStaticText labLabel3;

	// Screen Input Fields
	private IEntryField efAckflg;              // Acknowledgement
	private IEntryField efArecod;              // Area
	private IEntryField efCntbat;              // Cnt bat
	private IEntryField efCntsts;              // Cnt sts
	private IEntryField efInvtid;              // Inv id
	private IEntryField efPckcod;              // Pick code
	private IEntryField efStoloc;              // Location

	// Soft Function Keys
	private ICommand cmdFkeyBack;
	private ICommand cmdFkeyDeposit;

	// Timer Action
	private ITimerAction timerForm;

	/**
	 * Field initializers run after the superclass constructor returns, so super.session is already
	 * set here. The cast assumes the session's global map holds a CWmdMtfUtil under the key
	 * WMDMTF; its work queue supplies the request number used in onFormEntry.
	 */
	private CWmdMtfUtil wmdMtf = ((CWmdMtfUtil)
			super.session.getGlobalObjMap().get("WMDMTF"));
	
	/**
	 * Warehouse and device codes are captured once at construction and used only by the Deposit
	 * key's nack command; onFormEntry reads the warehouse again on each entry.
	 */
	private String whId;
    private String devCode;

	/*
	 ***********************************************************************
	 * Constructors
	 ***********************************************************************
	 */

	public DirCountAuditAck(IDisplay theDisplay) throws Exception
	{
		super(theDisplay);

		/*
		 *********************************************************************
		 * Create: Form, Widget Actions, Form Segments
		 *********************************************************************
		 */

		this.frmMain = this.display.createForm("DIR_COUNT_AUDIT_ACK");

		// Create Widget Actions
		this.actDirCountAuditAck = new DirCountAuditAckActions();

		// Bind Widget Actions
		this.frmMain.addWidgetAction(this.actDirCountAuditAck);

		// Create Segments
		this.segDef = this.frmMain.createSegment("segDef", false);

		// Create hidden fields
		this.efStoloc = this.segDef.createEntryField("stoloc");
		// Hidden fields hold query values (location, count status, pick code, inventory id, count
		// batch) so later logic can read them without showing them, as the count status check in
		// onFormEntry does.
		this.efStoloc.setVisible(false);
		this.efCntsts = this.segDef.createEntryField("cntsts");
		this.efCntsts.setVisible(false);
		this.efPckcod = this.segDef.createEntryField("pckcod");
		this.efPckcod.setVisible(false);
		this.efInvtid = this.segDef.createEntryField("invtid");
		this.efInvtid.setVisible(false);
		this.efCntbat = this.segDef.createEntryField("cntbat");
		this.efCntbat.setVisible(false);

		/*
		 *********************************************************************
		 * Form Setup
		 *********************************************************************
		 */

		// Set Form Title
		this.frmMain.setTitle("ttlDirCountAuditAck");

		/*
		 *********************************************************************
		 * Screen Setup
		 *********************************************************************
		 */

		// Area
		this.efArecod = this.segDef.createEntryField("arecod", "Label2");
		// Area is display-only: it is shown but disabled, and it is filled from the query on each
		// entry.
		this.efArecod.setEnabled(false);
		this.efArecod.setVisible(true);
		this.efArecod.setEntryRequired(false);

		this.labLabel3 = this.segDef.createStaticText("Label3");

		// Acknowledgement
		this.efAckflg = this.segDef.createEntryField("ackflg");
		// Acknowledgement is the only enabled entry field and is not required, so the form can be
		// left without typing anything.
		this.efAckflg.setEnabled(true);
		this.efAckflg.setVisible(true);
		this.efAckflg.setEntryRequired(false);

		// Removing the default cancel binding leaves the soft keys, the timer and form exit as the
		// ways to leave this form.
		this.frmMain.unbind(this.frmMain.getCancelCommand());

		/*
		 *********************************************************************
		 * Menu Options - Soft Keys
		 *********************************************************************
		 */

		// Create Soft Function Key Commands and Bind them
		// "Back"
		this.cmdFkeyBack = new FkeyBackCommand();
		// Both soft keys are hidden from the menu but still bound to their key codes, so pressing
		// the key still runs the command.
		this.cmdFkeyBack.setVisible(false);
		this.frmMain.bind(this.cmdFkeyBack);
		this.cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

		this.cmdFkeyDeposit = new FkeyDepositCommand();
		this.cmdFkeyDeposit.setVisible(false);
		this.frmMain.bind(this.cmdFkeyDeposit);
		this.cmdFkeyDeposit.bind(WMDConstants.VK_FKEY_DEPOSIT);

		/*
		 *********************************************************************
		 * Timer Action
		 *********************************************************************
		 */

		this.timerForm = new FormTimerActions(300, true);

		// Bind Timer Actions
		this.frmMain.addTimerAction(this.timerForm);
		
		this.whId = this.display.getVariable("global.wh_id");
		this.devCode = this.display.getVariable("global.devcod");
	}


	/*
	 ***********************************************************************
	 * Run
	 ***********************************************************************
	 */

	public void run()
		throws XInvalidState,
			XInvalidRequest,
			XInvalidArg,
			XFailedRequest,
			XFormAlreadyOnStack
	{
		// The timer counts only while interact() blocks. The 300 seconds set at construction is
		// replaced on each entry by INIT_POLICIES.timerlength, and disabling it afterwards keeps
		// it from firing once the form is left.
		this.timerForm.setEnabled(true);
		this.frmMain.interact();
		this.timerForm.setEnabled(false);
	}


	/*
	 ***********************************************************************
	 * Add Command Actions
	 ***********************************************************************
	 */
	// "Back"
	private class FkeyBackCommand extends ACommand
	{
		private static final long serialVersionUID = 0L;
		
		public FkeyBackCommand()
		{
			super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
		}


		public void execute(IContainer theContainer)
			throws
				NullPointerException,
				ClassNotFoundException,
				XFormAlreadyOnStack,
				XInvalidState,
				XInvalidRequest,
				XInvalidArg,
				XFailedRequest,
				MocaException
		{
			AFormLogic newFrm;

			// Back creates the CHANGE_MODE_UNDIR form and runs it nested inside this command,
			// returning here when that form finishes.
			newFrm = DirCountAuditAck.this.display.createFormLogic(
					"CHANGE_MODE_UNDIR");
			newFrm.run();
		}
	}

	// "Deposit"
	private class FkeyDepositCommand extends ACommand
	{
		private static final long serialVersionUID = 0L;

		public FkeyDepositCommand()
		{
			super("cmdFkeyDeposit", "FkeyDeposit", "lblFkeyDeposit", '6');
		}

		@Override
		public void execute(IContainer container)
			throws
				NullPointerException,
				ClassNotFoundException,
				XFormAlreadyOnStack,
				XInvalidState,
				XInvalidRequest,
				XInvalidArg,
				XFailedRequest,
				MocaException
		{
			AFormLogic newFrm;
			try
			{
				// Sends a work nack for this device and warehouse, with both values quote-escaped.
				// Any MocaException is swallowed, so the deposit flow below always proceeds.
				DirCountAuditAck.this.session.executeCommand(
						"process work nack " +
						"  where devcod = '" + escapeLiteral(DirCountAuditAck.this.devCode) + "'" +
						"    and wh_id = '" + escapeLiteral(DirCountAuditAck.this.whId) + "'");
			}
			catch(MocaException e)
			{
				// a failed nack is ignored
			}

			// Marks LOOK_WORK as the previous form before DEPOSIT_A runs, so that form finds it in
			// INIT_POLICIES.prvfrm.
			display.setVariable("INIT_POLICIES.prvfrm", "LOOK_WORK");
			newFrm = DirCountAuditAck.this.display.createFormLogic("DEPOSIT_A");
			newFrm.run();
		}
	}


	/*
	 ***********************************************************************
	 * Timer Actions
	 ***********************************************************************
	 */

	private class FormTimerActions extends ATimerAction
	{
		public FormTimerActions(int durSec, boolean actFlg)
		{
			super(durSec, actFlg);
		}


		public void onTimer(IForm theForm)
			throws
				Exception
		{
			AFormLogic newFrm;

			// When the timer elapses with no input, TIMED_OUT is run nested from this form.
			newFrm = DirCountAuditAck.this.display.createFormLogic("TIMED_OUT");
			newFrm.run();
		}
	}


	/*
	 ***********************************************************************
	 * Widget Actions
	 ***********************************************************************
	 */

	private class DirCountAuditAckActions extends CWidgetActionAdapter
	{
		/**
		 * Fills the form for the current work request and decides whether to show it. Every path
		 * that finishes returns true, and any follow-up form is run synchronously from inside this
		 * method.
		 */
		public boolean onFormEntry(IForm theForm)
			throws
				Exception
		{
			AFormLogic newFrm = null;
			// The global results read here are not used; rs is reset to null inside the try before
			// the query.
			MocaResults rs = DirCountAuditAck.this.session.getGlobalMocaResults();
			int retStatus = 0;
			boolean retVal = true;

			// make sure fields are re-initialized
			DirCountAuditAck.this.frmMain.clearForm();

			// Integer.parseInt throws NumberFormatException if the timerlength variable is absent
			// or not numeric, and that exception leaves onFormEntry before any query runs.
			DirCountAuditAck.this.timerForm.setTimerDuration(Integer.parseInt(DirCountAuditAck.this.display.getVariable(
					"INIT_POLICIES.timerlength")));

			try
			{
				rs = null;
				retStatus = 0;
				
				String whId = DirCountAuditAck.this.display.getVariable("global.wh_id");
				String reqNum = wmdMtf.getWrkQue().getReqNum();

				// Joins the work queue entry to its source location, that location's area and the
				// count work for that location and count group, then reads only the first row. For
				// example, a request whose source location lies in some area yields that area's
				// code and pick code plus the count batch, status and inventory id.
				rs = DirCountAuditAck.this.session.executeDSQL(
						"[select locmst.arecod, " +
                           "       aremst.pckcod, " +
                           "       cntwrk.stoloc, " +
                           "       cntwrk.cntbat, " +
                           "       cntwrk.cntsts, " +
                           "       cntwrk.invtid " +
                           "  from aremst, " +
						   "         locmst, " +
						   "         cntwrk, " +
						   "         wrkque, " +
						   "         cnttyp " +
                           " where cntwrk.wh_id   = '" + escapeLiteral(whId) + "' " +
                           "   and wrkque.reqnum  = '" + escapeLiteral(reqNum) + "' " +
                           "   and locmst.stoloc  = wrkque.srcloc " +
                           "   and locmst.wh_id   = wrkque.wh_id " +
                           "   and locmst.arecod  = aremst.arecod " +
                           "   and locmst.wh_id   = aremst.wh_id " +
                           "   and cntwrk.stoloc  = wrkque.srcloc " +
                           "   and cntwrk.wh_id   = wrkque.wh_id " +
                           "   and cntwrk.cntgrp  = wrkque.cntgrp " +
                           "   and cntwrk.cnttyp  = cnttyp.cnttyp]");

				rs.next();

				DirCountAuditAck.this.efArecod.setText(rs.getString("arecod"));

				DirCountAuditAck.this.efPckcod.setText(rs.getString("pckcod"));

				DirCountAuditAck.this.efStoloc.setText(rs.getString("stoloc"));

				DirCountAuditAck.this.efCntbat.setText(rs.getString("cntbat"));

				DirCountAuditAck.this.efCntsts.setText(rs.getString("cntsts"));

				DirCountAuditAck.this.efInvtid.setText(rs.getString("invtid"));
			}
			catch(MocaException e)
			{
				// The MOCA error code becomes the status, and rs stays null when executeDSQL
				// itself failed, so the getResults branch below is skipped.
				retStatus = e.getErrorCode();
			}

			if(rs != null && retStatus == 0)
			{
				// After a successful query the status comes from CMtfUtil.getResults instead, so a
				// non-zero value there also counts as an error.
				retStatus = CMtfUtil.getResults(DirCountAuditAck.this.display);
				rs = DirCountAuditAck.this.session.getGlobalMocaResults();
			}

			// If an error occurred
			if(retStatus != 0)
			{
				// Any non-zero status runs COMPLETE_WORK; control then returns here, and the
				// checks below still run.
				newFrm = DirCountAuditAck.this.display.createFormLogic("COMPLETE_WORK");
				newFrm.run();
			}

			// Count status "C" goes straight to COMPLETE_WORK
			if("C".equals(DirCountAuditAck.this.efCntsts.getText()))
			{
				// A count status of C sends the user to COMPLETE_WORK. Calling equals on the
				// literal handles a null field text without throwing.
				newFrm = DirCountAuditAck.this.display.createFormLogic("COMPLETE_WORK");
				newFrm.run();
			}

			// This is recorded after the redirects above, so forms reached from here later on see
			// this form as the previous one.
			DirCountAuditAck.this.display.setVariable("INIT_POLICIES.prvfrm", "DIR_COUNT_AUDIT_ACK");

			String autoAck = DirCountAuditAck.this.display.getVariable("global.auto_acknowledge");

			// If Auto acknowledge is Y, then forward flow to ASSIGN_WORK
			if( "Y".equals(autoAck))
			{
				// Only the exact value Y enables auto-acknowledge; any other value, or null,
				// leaves the form shown for manual acknowledgement.
				LOG.trace("auto ack is enabled, form flow to ASSIGN_WORK");
				newFrm = DirCountAuditAck.this.display.createFormLogic("ASSIGN_WORK");
				newFrm.run();
			}
			return retVal;
		}

		public boolean onFormExit(IForm theForm)
			throws Exception
		{
			AFormLogic newFrm;
			boolean retVal = false;

			/** FORM FLOW ACTIONS **/

			newFrm = DirCountAuditAck.this.display.createFormLogic("ASSIGN_WORK");
			// Leaving the form always runs ASSIGN_WORK, and false is returned after that form
			// finishes.
			newFrm.run();

			return retVal;
		}
	}
	private static String escapeLiteral(String value)
	{
		// Doubles each single quote so the value stays inside the quoted literal: O'BRIEN becomes
		// O''BRIEN. A null value is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Class-level log4j logger, used for the auto-acknowledge trace message in onFormEntry.
	 */
	private static final Logger LOG = Logger.getLogger(DirCountAuditAck.class);
}
