/*
 * Runs an RF screen that moves and deposits one trailer, identified by the hidden trlr_id field,
 * at a yard location that the operator types or that arrives from an RFID read. On form entry the
 * form loads the trailer's details and the expected deposit location from the work queue. Entering
 * the destination field starts RFID polling, and a timer copies a matching read into that field.
 * Leaving the field stops polling, checks and confirms the location, moves the trailer, and opens
 * service, work-completion or follow-on forms. The nested handlers share state through hidden
 * entry fields, and each server command's MocaException error code is its status, with zero
 * meaning success.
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
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.mtf.foundation.presentation.IStaticText;
import com.belberen.mtf.foundation.presentation.ITimerAction;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.WMDErrors;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

/**
 * Form logic for the DEPOSIT_TRLR form; each handler is an inner class so it can reach the shared
 * entry fields and the session and display this class uses without declaring.
 */
public class DepositTrlr extends AFormLogic {

	/**
	 * Creates the form, its single segment and the fields in display order, then wires the form,
	 * field, back-key and timer handlers; any failure from the display propagates as Exception.
	 */
	public DepositTrlr(IDisplay _display) throws Exception 
	{
		super(_display);
		frmMain = display.createForm("DEPOSIT_TRLR");
		
		actDepositTrlr = new DepositTrlrActions();
		frmMain.addWidgetAction(actDepositTrlr);		
		segDef = frmMain.createSegment ("segDef", false);
		efRfidDstloc = segDef.createEntryField ("rfid_dstloc");
		// The hidden fields created first carry working state between handlers, and several are
		// named as into targets of the server commands; none is ever made visible.
		efRfidDstloc.setVisible(false);
		efDstlocInpval = segDef.createEntryField ("dstloc_inpval");
		efDstlocInpval.setVisible(false);
		efLocsts = segDef.createEntryField ("locsts");
		efLocsts.setVisible(false);
		efIniDevcodSeq = segDef.createEntryField ("ini_devcod_seq");
		efIniDevcodSeq.setVisible(false);
		efDevcodSeq = segDef.createEntryField ("devcod_seq");
		efDevcodSeq.setVisible(false);
		efWrkstsPend = segDef.createEntryField ("wrksts_pend");
		efWrkstsPend.setVisible(false);
		efTrlrId = segDef.createEntryField ("trlr_id");
		efTrlrId.setVisible(false);
		efAssetTag = segDef.createEntryField ("asset_tag");
		efAssetTag.setVisible(false);
		efIsRfidPollRunning = segDef.createEntryField ("is_rfid_poll_running");
		efIsRfidPollRunning.setVisible(false);
		efDstlocTranslated = segDef.createEntryField ("dstloc_translated");
		efDstlocTranslated.setVisible(false);
		efReqnum = segDef.createEntryField ("reqnum");
		efReqnum.setVisible(false);
		efNumRows = segDef.createEntryField ("num_rows");
		efNumRows.setVisible(false);
		efRfidTrlrId = segDef.createEntryField ("rfid_trlr_id");
		efRfidTrlrId.setVisible(false);
		frmMain.setTitle("ttlDepositTrlr");
		labLabel2 = segDef.createStaticText("Label2");
		efTrlnum = segDef.createEntryField("trlnum");
		// Trailer details are shown read-only; only the destination field below accepts input.
		efTrlnum.setEnabled(false);
		efTrlnum.setVisible(true);
		efTrlnum.setEntryRequired(false);
		labLabel3 = segDef.createStaticText("Label3");
		efCarcod = segDef.createEntryField("carcod");
		efCarcod.setEnabled(false);
		efCarcod.setVisible(true);
		efCarcod.setEntryRequired(false);
		labLabel4 = segDef.createStaticText("Label4");
		efSrcloc = segDef.createEntryField("srcloc");
		efSrcloc.setEnabled(false);
		efSrcloc.setVisible(true);
		efSrcloc.setEntryRequired(false);
		labLabel5 = segDef.createStaticText("Label5");
		efDeploc = segDef.createEntryField("deploc");
		efDeploc.setEnabled(false);
		efDeploc.setVisible(true);
		efDeploc.setEntryRequired(false);
		labLabel6 = segDef.createStaticText("Label6");
		efDstloc = segDef.createEntryField("dstloc");
		efDstloc.setEnabled(true);
		efDstloc.setVisible(true);
		// dstloc is the only enabled and required field, so the whole deposit hangs on it:
		// DstlocActions starts polling on entry and performs the deposit on exit.
		efDstloc.setEntryRequired(true);
		actDstloc = new DstlocActions();
		efDstloc.addWidgetAction(actDstloc);
		labMinTrlrAxlePos = segDef.createStaticText("Label7");
		efMinTrlrAxlePos = segDef.createEntryField("min_trlr_axle_pos");
		efMinTrlrAxlePos.setEnabled(false);
		efMinTrlrAxlePos.setVisible(true);
		efMinTrlrAxlePos.setEntryRequired(false);
		labMaxTrlrAxlePos = segDef.createStaticText("Label8");
		efMaxTrlrAxlePos = segDef.createEntryField("max_trlr_axle_pos");
		efMaxTrlrAxlePos.setEnabled(false);
		efMaxTrlrAxlePos.setVisible(true);
		efMaxTrlrAxlePos.setEntryRequired(false);
		labFrontAxlePos = segDef.createStaticText("Label9");
		efFrontAxlePos = segDef.createEntryField("front_axle_pos");
		efFrontAxlePos.setEnabled(false);
		efFrontAxlePos.setVisible(true);
		efFrontAxlePos.setEntryRequired(false);
		// The default cancel command is unbound and replaced by a hidden command bound to the back
		// function key, so backing out runs the deposit and polling-stop steps in FkeyBackCommand.
		frmMain.unbind(frmMain.getCancelCommand());
		cmdFkeyBack = new FkeyBackCommand();
		cmdFkeyBack.setVisible(false);
		frmMain.bind(cmdFkeyBack);
		cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
		// The timer is built here but only enabled while run() is interacting; form entry can
		// replace its duration with the rfid_poll_timer policy.
		timerForm = new FormTimerActions(5, true);
		frmMain.addTimerAction(timerForm);		

	}

	@Override
	public void run() throws XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, XFormAlreadyOnStack {
				
		// Enabling the timer just around interact() confines RFID checks to the time this form is
		// being shown.
		timerForm.setEnabled(true);
		frmMain.interact();
		timerForm.setEnabled(false);
	}

	/**
	 * Back-key command that still runs trailer-deposit processing and stops RFID polling before
	 * leaving the form.
	 */
	private class FkeyBackCommand extends ACommand 
	{
		private static final long serialVersionUID = 0L;

		public FkeyBackCommand() {
			super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
		}

		@Override
		public void execute(IContainer _container) throws XFormAlreadyOnStack {

			int retStatus 		= 0;				
			
			//validate rf trailer	

				if (CMtfUtil.length(efTrlrId) != 0) {
					try
					{
						retStatus = 0;
						// This validation gates the deposit: a nonzero status skips the deposit
						// command with no message to the operator.
						session.executeDSQL("validate rf trailer in transit where trlr_id = '" + efTrlrId.getText() + "'");
					}
					catch (MocaException e)
					{
						retStatus= e.getErrorCode(); 
					}

					if (retStatus == 0)
					{
						try
						{
							retStatus = 0;
							session.executeDSQL("process trailer deposit where wh_id = '" + display.getVariable("global.wh_id") + "' and devcod = '" + display.getVariable("global.devcod") + "' and trlr_id = '" + efTrlrId.getText() + "'");
						}
						catch (MocaException e)
						{
							retStatus= e.getErrorCode(); 
						}
						
						// A failed deposit beeps and shows the error but does not stop the
						// navigation back.
						if (retStatus != 0)
						{
							display.beep(); 
							frmMain.displayErrorMessage(); 
						}
					}
				}
			/* Stop RFID Polling, if enabled */
			if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.rfid_poll_enabled"), "1") == 1)
			{
				try
				{
					retStatus = 0;
					session.executeDSQL("process rfid tag stop where wh_id = '" + display.getVariable("global.wh_id") + "' and devcod = '" + display.getVariable("global.devcod") + "' and srtseq = " + efDevcodSeq.getText() + "");
				}
				catch (MocaException e)
				{
					retStatus= e.getErrorCode(); 
				}
				
				if (retStatus == 0)
				{			
					/* Polling stopped; reset the device sequence */
					efIsRfidPollRunning.setText("0");
					// Restoring the initial sequence makes the next start request send the same
					// value that form entry set.
					efDevcodSeq.setText(efIniDevcodSeq.getText());
				}
				else
				{
					if (retStatus != 0) {
						display.beep(); 
						frmMain.displayErrorMessage(); 
					}
				}
			}
			// The destination is cleared whether or not either command failed, then the previous
			// form is shown.
			efDstloc.setText("");
			frmMain.formBack();
		}
	}

	/**
	 * Timer action that accepts an RFID read only while the policy is "1", the destination is
	 * still blank and polling is marked running; once anything is in dstloc, no further reads are
	 * copied.
	 */
	private class FormTimerActions extends ATimerAction {

		public FormTimerActions(int durSec, boolean actFlg) {
			super(durSec, actFlg);
		}

		public void onTimer(IForm _frm) throws Exception {
			// rs is reset to null before the query, so only this call's results are looked at.
			MocaResults rs    = session.getGlobalMocaResults();
			int 				retStatus = 0;
			
			if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.rfid_poll_enabled"), "1") == 1)
				if (CMtfUtil.length(efDstloc) == 0)
					if (CMtfUtil.verify(efIsRfidPollRunning.getText(), "1") == 1)
					{
						/* If we get an rfid tag, display it */
						
						try
						{
							rs = null;
							retStatus = 0;
							rs = session.executeDSQL("check for rfid messages where devcod = '" + display.getVariable("global.devcod") + "' and mark_as_rcvd_flg = 1");
						}
						catch (MocaException e)
						{
							retStatus= e.getErrorCode(); 
						}

						if (retStatus == 0)
						{
							if ((rs != null) && (retStatus == 0))
							{
								// getResults runs only when the command returned results; the
								// global results are then re-read into rs.
								retStatus=CMtfUtil.getResults(display);
								rs = session.getGlobalMocaResults();
							}
							
							if (rs != null) 
								efNumRows.setText(Integer.toString(rs.getRowCount()));
							else
								efNumRows.setText(Integer.toString(0));
							
							// Only a single-message reply is used; with num_rows "0" or "2" the
							// field is left as it was.
							if (CMtfUtil.verify(efNumRows.getText(), "1") == 1)
							{
								efRfidDstloc.setText(CMtfUtil.getValue(rs, "rfid_stoloc"));
								
								// The read location is copied only when it matches the expected
								// deposit location, so a tag read at another spot never fills the
								// field; the operator must still leave the field to start the
								// deposit.
								if ((CMtfUtil.length(efRfidDstloc) != 0) && (CMtfUtil.verify(efRfidDstloc.getText(), efDeploc.getText()) == 1))
									efDstloc.setText(efRfidDstloc.getText());
							}
						}
					}
		}
	}

	/**
	 * Form-level handler that rebuilds the working state each time the form is entered.
	 */
	private class DepositTrlrActions extends CWidgetActionAdapter 
	{
		/**
		 * Clears the destination, seeds the device sequence, records the request number, loads the
		 * trailer and the expected deposit location, and always returns true.
		 */
		public boolean onFormEntry(IForm _frm) throws Exception 
		{
			MocaResults rs    = session.getGlobalMocaResults();
			int 				retStatus = 0;
			efDstloc.clear();
			//initialize device sequence		
			try
			{
				rs = null;
				retStatus = 0;
				// The into target names the hidden ini_devcod_seq field, whose text is copied to
				// devcod_seq below as the starting sequence for polling requests.
				rs = session.executeDSQL("[select -1 into :ini_devcod_seq from dual]");
			}
			catch (MocaException e)
			{
				retStatus= e.getErrorCode(); 
			}

			if ((rs != null) && (retStatus == 0))
			{
				retStatus=CMtfUtil.getResults(display);
				rs = session.getGlobalMocaResults();
			}
			
			// reqnum is taken from WORK_SELECTION only when that form is on the stack; otherwise
			// it keeps its current text.
			if (display.getFormOnStack("WORK_SELECTION") != null)
				efReqnum.setText(display.getVariable("WORK_SELECTION.reqnum"));
			efDevcodSeq.setText(efIniDevcodSeq.getText());
			// Polling is marked stopped on every entry, so the first visit to the destination
			// field sends a start request.
			efIsRfidPollRunning.setText("0");			

			if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.rfid_poll_enabled"), "1") == 1)
			   timerForm.setTimerDuration(Integer.parseInt(display.getVariable("INIT_POLICIES.rfid_poll_timer")));	

			//select trlr ...		
				try
				{
					rs = null;
					retStatus = 0;
					// Trailer lookup by the hidden trlr_id; the into targets name the displayed
					// fields, so the trailer's current yard location shows as the source location.
					rs = session.executeDSQL("[select trlr_id, " +
					        "        trlr_num, " +
					        "        carcod, " +
					        "        yard_loc, " +
					        "        min_trlr_axle_pos, " +
					        "        max_trlr_axle_pos, " +
					        "        front_axle_pos " +
					        "   into :trlr_id, " +
					        "        :trlnum, " +
					        "        :carcod, " +
					        "        :srcloc, " +
					        "        :min_trlr_axle_pos, " +
					        "        :max_trlr_axle_pos, " +
					        "        :front_axle_pos " +
					        "   from trlr " +
					        "  where trlr_id = '" + efTrlrId.getText() + "']");
				}
				catch (MocaException e)
				{
					retStatus= e.getErrorCode(); 
				}
				
				if ((rs != null) && (retStatus == 0))
				{
					retStatus=CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
				}
			
			//select dest location	
			efDeploc.setText(wmdMtf.getWrkQue().getDstLoc());
			try
			{
				rs = null;
				retStatus = 0;
				rs = session.executeDSQL(" [select dstloc" +
				         "     from wrkque" +
				         "    where refloc='" + efTrlnum.getText() + "'" +
				         "     and nvl(wrkref,'----') = nvl('" + efCarcod.getText() + "','----') " +
				         "     and oprcod = '" + "TRL" + "'" +
				         "     and wh_id = '" + display.getVariable("global.wh_id") + "'] ");
			}
			catch (MocaException e)
			{
				retStatus= e.getErrorCode(); 
			}
			
			if ((rs != null) && (retStatus == 0))
			{
				// Only the first row's dstloc is used when several work rows match.
				rs.next();
				efDeploc.setText(rs.getString("dstloc"));
			}
			return true;
		}
		
		/**
		 * Nothing is cleaned up on form exit; polling is stopped by the field-exit and back-key
		 * handlers instead.
		 */
		public boolean onFormExit(IForm _frm) throws Exception 
		{return false;}
	}
	
	/**
	 * Destination field handler: entering the field starts RFID polling, and leaving it carries
	 * out the whole deposit.
	 */
	private class DstlocActions extends CWidgetActionAdapter 
	{
		@Override
		public boolean onFieldEntry(IInteractiveWidget _ef) throws Exception 
		{
			MocaResults rs    = session.getGlobalMocaResults();
			int 				retStatus = 0;

			/* Start RFID polling, if enabled and not yet running */
			
			if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.rfid_poll_enabled"), "1") == 1)
			{
				if (CMtfUtil.verify(efIsRfidPollRunning.getText(), "0") == 1)
				{
					try
					{
						rs = null;
						retStatus = 0;
						rs = session.executeDSQL("process rfid tag start where wh_id = '" + display.getVariable("global.wh_id") + "' and devcod = '" + display.getVariable("global.devcod") + "' and srtseq = " + efDevcodSeq.getText() + "");
					}
					catch (MocaException e)
					{
						retStatus= e.getErrorCode(); 
					}
					
					if (retStatus == 0) 
					{
						if ((rs != null) && (retStatus == 0))
						{
							retStatus=CMtfUtil.getResults(display);
							rs = session.getGlobalMocaResults();
						}
						
						if (rs != null) efNumRows.setText(Integer.toString(rs.getRowCount()));
						else efNumRows.setText(Integer.toString(0));
				
						// The returned srtseq becomes the device sequence, and polling is marked
						// running, only on a single-row reply; otherwise the flag stays "0" and
						// the timer ignores reads.
						if (CMtfUtil.verify(efNumRows.getText(), "1") == 1)
						{
							efDevcodSeq.setText(CMtfUtil.getValue(rs, "srtseq"));
							efIsRfidPollRunning.setText("1");
						}
					}
					else
						if (retStatus != 0) {
							display.beep(); 
							frmMain.displayErrorMessage(); 
						}
				}
			}
			return true;
		}

		//FIELD EXIT
		public boolean onFieldExit(IInteractiveWidget _ef) throws Exception 
		{
			AFormLogic newFrm = null;
			MocaResults rs    = session.getGlobalMocaResults();
			int 				retStatus = 0;
			
			/* Stop RFID Polling, if enabled */
			if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.rfid_poll_enabled"), "1")    == 1)
			{
				try
				{
					rs = null;
					retStatus = 0;
					// Polling is stopped before any check, so it is not left running when an error
					// below sends the operator back to the field; a failed stop is reported but
					// does not end the exit.
					rs = session.executeDSQL("process rfid tag stop where wh_id = '" + display.getVariable("global.wh_id") + "' and devcod = '" + display.getVariable("global.devcod") + "' and srtseq = " + efDevcodSeq.getText() + "");
				}
				catch (MocaException e)
				{
					retStatus= e.getErrorCode(); 
				}
				
				if (retStatus == 0)
				{			
					/* Polling stopped; reset the device sequence */
					efIsRfidPollRunning.setText("0");
					efDevcodSeq.setText(efIniDevcodSeq.getText());
				}
				else if (retStatus != 0) 
				{
					display.beep();
					frmMain.displayErrorMessage();
				}
			}
			// The raw entry is the default translated location, so the later checks still have a
			// value when no translation runs.
			efDstlocTranslated.setText(efDstloc.getText());
			
			//translated location
			if (CMtfUtil.length(efDstloc) == 1)
			{
				try
				{
					rs = null;
					retStatus = 0;
					rs = session.executeDSQL("get translated storage location into :dstloc_inpval, :dstloc_translated where inpval = '" + quoteText(efDstloc.getText()) + "' and wh_id = '" + display.getVariable("global.wh_id") + "' ");
				}
				catch (MocaException e)
				{
					retStatus= e.getErrorCode(); 
				}
				
				// A translation failure shows the invalid-location message and returns to the
				// field.
				if (retStatus != 0)
				{
					frmMain.promptMessageAnyKey(MSG_INV_LOC); 
					return CMtfUtil.reenter("");
				}
				
				if ((rs != null) && (retStatus == 0))
				{
					retStatus=CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
				}
			}

			/* Verify with operator if deposit location is different from the one 
			   on the work instruction.  */
			if (CMtfUtil.verifyString(efDeploc.getText(), "", "20") == 0)
				if (CMtfUtil.verifyString( efDstlocTranslated.getText(), efDeploc.getText(), "20") == 0)
					if (frmMain.promptMessageYN(MSG_PROCEED2) == 0)
						return CMtfUtil.reenter("");

			//check trailer move ok			
			try
			{
				rs = null;
				retStatus = 0;
				rs = session.executeDSQL("check trailer move ok where yard_loc = '" + quoteText(efDstlocTranslated.getText()) + "' and trlr_id = '" + efTrlrId.getText() + "' and yard_loc_wh_id = '" + display.getVariable("global.wh_id") + "'");
			}
			catch (MocaException e)
			{
				retStatus= e.getErrorCode(); 
			}
			
			if (retStatus != 0)
				if (((efDstlocTranslated.getText().equals(efSrcloc.getText()) && (retStatus != WMDErrors.eINT_LOC_CURRENTLY_FULL)) || (!efDstlocTranslated.getText().equals(efSrcloc.getText()))))
				{
					display.beep(); 
					frmMain.displayErrorMessage(); 
					return CMtfUtil.reenter("");
				}
			
			//check with operator if ok to log lms work			
			if (frmMain.promptMessageYN("dlgOkToLogLMSWrk") == 0) 
				return CMtfUtil.reenter("");

			//move trailer			
			try
			{
				rs = null;
				retStatus = 0;
				rs = session.executeDSQL("move trailer where trlr_id = '" + efTrlrId.getText() + "' " + " and yard_loc = '" + quoteText(efDstlocTranslated.getText()) + "' " + " and devcod = '" + display.getVariable("global.devcod") + "' " + " and yard_loc_wh_id = '" + display.getVariable("global.wh_id") + "'");
			}
			catch (MocaException e)
			{
				retStatus= e.getErrorCode(); 
			}
			
			// A failed move shows the failure message and skips every deposit, service and
			// completion step.
			if (retStatus != 0) 
				frmMain.promptMessageAnyKey(MSG_FAILED);
			else if (retStatus == 0)
			{
				if ((rs != null) && (retStatus == 0))
				{
					retStatus=CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
				}
				
				/* Process RFID deposit here */
				try
				{
					rs = null;
					retStatus = 0;
					// After a successful move, the RFID deposit runs only for a trailer the
					// validation accepts; a deposit error is reported but the steps below still
					// run.
					rs = session.executeDSQL("validate rf trailer in transit where trlr_id = '" + efTrlrId.getText() + "'");
				}
				catch (MocaException e)
				{
					retStatus= e.getErrorCode(); 
				}
				
				if (retStatus == 0)
				{
					try
					{
						rs = null;
						retStatus = 0;
						rs = session.executeDSQL("process trailer deposit where wh_id = '" + display.getVariable("global.wh_id") + "' and devcod = '" + display.getVariable("global.devcod") + "' and trlr_id = '" + efTrlrId.getText() + "'");
					}
					catch (MocaException e)
					{
						retStatus= e.getErrorCode(); 
					}
					
					if (retStatus != 0)
					{
						display.beep(); 
						frmMain.displayErrorMessage(); 
					}
				}

				//picked up from dock ?			
				try
				{
					rs = null;
					retStatus = 0;
					// A row means the source location lies in a receiving or shipping dock area;
					// only on a zero status does GET_SERVICES run with exit point TRLRFROMDOCK.
					rs = session.executeDSQL("[select 'x' " +
					        "from aremst,locmst " +
					        "where aremst.arecod = locmst.arecod " +
					        "and aremst.wh_id = locmst.wh_id " +
					        "and locmst.stoloc = '" + efSrcloc.getText() + "' " +
					        "and locmst.wh_id = '" + display.getVariable("global.wh_id") + "' " +
					        "and (aremst.rcv_dck_flg = 1 or aremst.shp_dck_flg = 1)]");
				}
				catch (MocaException e)
				{
					retStatus= e.getErrorCode(); 
				}
				
				if (retStatus == 0)
				{
					display.setVariable("GET_SERVICES.non_invtid", efTrlrId.getText());
					display.setVariable("GET_SERVICES.non_invtyp", "TRLR");
					display.setVariable("GET_SERVICES.exitpnt_typ", "SERVICE-NONINVENTORY");
					display.setVariable("GET_SERVICES.exitpnt", "TRLRFROMDOCK");

					newFrm = display.createFormLogic("GET_SERVICES", MtfConstants.EFlow.SHOW_FORM);
					newFrm.run();
				}

				//deposited at dock ?			
				try
				{
					rs = null;
					retStatus = 0;
					// The same dock test on the destination runs GET_SERVICES with TRLRTODOCK, so
					// a dock-to-dock move shows both, source first.
					rs = session.executeDSQL("[select 'x' " +
					        "from aremst,locmst " +
					        "where aremst.arecod = locmst.arecod " +
					        "and aremst.wh_id = locmst.wh_id " +
					        "and locmst.stoloc = '" + quoteText(efDstlocTranslated.getText()) + "' " +
					        "and locmst.wh_id = '" + display.getVariable("global.wh_id") + "' " +
					        "and (aremst.rcv_dck_flg = 1 or aremst.shp_dck_flg = 1)]");
				}
				catch (MocaException e)
				{
					retStatus= e.getErrorCode(); 
				}
				
				if (retStatus == 0)
				{
					display.setVariable("GET_SERVICES.non_invtid", efTrlrId.getText());
					display.setVariable("GET_SERVICES.non_invtyp", "TRLR");
					display.setVariable("GET_SERVICES.exitpnt_typ", "SERVICE-NONINVENTORY");
					display.setVariable("GET_SERVICES.exitpnt", "TRLRTODOCK");
					
					newFrm = display.createFormLogic("GET_SERVICES", MtfConstants.EFlow.SHOW_FORM);
					newFrm.run();
				}

				// In directed mode, COMPLETE_WORK finishes the work, and prvfrm records this form
				// as the one it came from.
				if (CMtfUtil.verify(display.getVariable("global.directed_mode"), "Y") == 1)
				{
					frmMain.promptMessageAnyKey(MSG_DEPOSIT); 
					display.setVariable("INIT_POLICIES.prvfrm", "DEPOSIT_TRLR");
					newFrm = display.createFormLogic("COMPLETE_WORK");
					newFrm.run();
				}
				else
				{
					// Otherwise the pending TRL work row for this trailer and carrier supplies
					// reqnum, which is completed in nomove mode when its comparison with "0"
					// returns 1.
					if (CMtfUtil.verify(display.getVariable("global.directed_mode"), "Y") == 0)
					{
						efWrkstsPend.setText("PEND");

						try
						{
							rs = null;
							retStatus = 0;
							rs = session.executeDSQL(" [select reqnum" +
							        "     from wrkque" +
							        "    where refloc = '" + efTrlnum.getText() + "'" +
							        "     and nvl(wrkref,'----')=nvl('" + efCarcod.getText() + "','----') " +
							        "     and wrksts='" + efWrkstsPend.getText() + "' " +
							        "     and oprcod = '" + "TRL" + "'] ");
						}
						catch (MocaException e)
						{
							retStatus= e.getErrorCode(); 
						}
						
						if ((rs != null) && (retStatus == 0))
						{
							rs.next();
							efReqnum.setText(rs.getString("reqnum"));
						}

						if (CMtfUtil.compare(efReqnum.getText(), "0") == 1)
						{
							//complete work - nomove			
							try
							{
								rs = null;
								retStatus = 0;
								rs = session.executeDSQL(" complete work " +
								        "  where reqnum = '" + efReqnum.getText() + "'" +
								        "    and prcmod = '" + "nomove" + "' ");
							}
							catch (MocaException e)
							{
								retStatus= e.getErrorCode(); 
							}
							
							if ((rs != null) && (retStatus == 0))
							{
								retStatus=CMtfUtil.getResults(display);
								rs = session.getGlobalMocaResults();
							}
						}
						frmMain.promptMessageAnyKey(MSG_DEPOSIT); 
						
						// clear destination location
						efDstloc.setText("");

						// check trailerpckrecovery
						if (display.getVariable("INIT_POLICIES.trlrpckrecovery").equals("1"))
						{
							newFrm = display.createFormLogic("INIT_POLICIES");
							newFrm.run();
						}

						// Control moves on to WORK_SELECTION when it is on the stack, else to
						// PICKUP_TRLR.
						if (display.getFormOnStack("WORK_SELECTION") != null)
						{
							newFrm = display.createFormLogic("WORK_SELECTION");
							newFrm.run();
						}			
						else
						{
							newFrm = display.createFormLogic("PICKUP_TRLR");
							newFrm.run();
						}
					}
				}
			}
			return true;
		}
	}

	private IStaticText labLabel2;
	private IStaticText labLabel3;
	private IStaticText labLabel4;
	private IStaticText labLabel5;
	private IStaticText labLabel6;
	private IStaticText labMinTrlrAxlePos;
	private IStaticText labMaxTrlrAxlePos;
	private IStaticText labFrontAxlePos;
	
	public IEntryField efAssetTag;
	public IEntryField efCarcod;
	/**
	 * Expected deposit location from the work queue; it is also the only RFID read location the
	 * timer accepts.
	 */
	public IEntryField efDeploc;
	/**
	 * Current device sequence sent as srtseq with start and stop requests; after each successful
	 * stop it is reset to the initial value.
	 */
	public IEntryField efDevcodSeq;
	public IEntryField efDstloc;
	public IWidgetActionValidator actDstloc;
	public IEntryField efDstlocInpval;
	/**
	 * Location used by the move check, the move and the destination dock lookup.
	 */
	public IEntryField efDstlocTranslated;
	public IEntryField efFrontAxlePos;
	public IEntryField efIniDevcodSeq;
	/**
	 * "1" while polling is marked running, "0" otherwise; the timer copies reads only on "1".
	 */
	public IEntryField efIsRfidPollRunning;
	public IEntryField efLocsts;
	public IEntryField efMaxTrlrAxlePos;
	public IEntryField efMinTrlrAxlePos;
	public IEntryField efNumRows;
	public IEntryField efReqnum;
	public IEntryField efRfidDstloc;
	public IEntryField efRfidTrlrId;
	/**
	 * Trailer's yard location at form entry, compared with the destination to allow the
	 * full-location case.
	 */
	public IEntryField efSrcloc;
	public IEntryField efTrlnum;
	public IEntryField efTrlrId;
	public IEntryField efWrkstsPend;

	public IWidgetActionValidator actDepositTrlr;
	public IFormSegment segDef;
	
	public ICommand cmdFkeyBack;
	public ITimerAction timerForm;
	
	/**
	 * Message identifiers passed to the form's prompt and message methods.
	 */
	public static final String MSG_INV_LOC = "errInvalidLocnum";
	public static final String MSG_FULL_LOC = "errLocNotAvail";
	public static final String MSG_FAILED = "errDepositFailed";
	public static final String MSG_ERR = "errLocErrMoveFailed";
	public static final String MSG_SAME = "errTrlrAlreadyThere";
	public static final String MSG_PROCEED = "dlgOkToDeposit";
	public static final String MSG_PROCEED2 = "dlgDepLocNotSame";
	public static final String MSG_DEPOSIT = "stsTrlrDeposited";
	public static final String ERR_LOC_FULL = "errTrlrAlreadyAtLoc";
	
	/**
	 * Doubles single quotes so a value can sit inside a quoted command literal, and returns null
	 * for null; for example A'1 becomes A''1.
	 */
	private static String quoteText(String value)
	{
		return (value == null) ? null : value.replace("'", "''");
	}
	
	/**
	 * Looked up in the session's global object map under WMDMTF when the instance is built;
	 * onFormEntry reads the work queue's destination through it, and a value of another type fails
	 * the cast.
	 */
	public CWmdMtfUtil wmdMtf=(CWmdMtfUtil) session.getGlobalObjMap().get("WMDMTF");
}
