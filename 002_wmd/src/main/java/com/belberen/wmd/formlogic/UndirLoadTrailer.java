/*
 * Drives a handheld form for loading a trailer. The user names either a yard location or a carrier
 * move, and that field's exit handler looks up the trailer, carrier move and lowest incomplete
 * stop, then fills the related fields. The constructor builds the form and hooks one action
 * adapter to the form and one to each of the yard location, carrier move and stop fields. It also
 * swaps the cancel key for a back command. On entry, any load at the device's own location is sent
 * to the deposit form first; on exit, the stop's pending load work is acknowledged, trailer
 * activity is recorded and the LOAD_TRLR form runs.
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
import com.belberen.wmd.WMDErrors;
import com.belberen.wmd.mtfutil.CCarMovMaxUsers;
import com.belberen.wmd.mtfutil.FormUtils;

/**
 * frmMain, display and session come from AFormLogic. Every handler below reads and writes the same
 * entry fields, so values left by one handler are what the next query sees.
 */
public class UndirLoadTrailer extends AFormLogic
{
	//------------------------------------------------------------------------------
	// define form items
	//------------------------------------------------------------------------------

	// store actions for container(frames) that have some kind of relation to actions!
	public IWidgetActionValidator actUndirLoadTrailer;
	public IFormSegment segDef;
	private IStaticText labLblCarmov;
	public IEntryField efBldgId;
	public IEntryField efCarcod;
	public IEntryField efCarmov;
	public IWidgetActionValidator actCarmov;
	/**
	 * efJunk, efParmList, efReqnum, efBldgId and efTrlrId are hidden in the constructor and only
	 * carry values between handlers: the request number, building id, trailer id, a message
	 * parameter string and a throwaway translated value.
	 */
	public IEntryField efJunk;
	public IEntryField efParmList;
	public IEntryField efReqnum;
	public IEntryField efStopId;
	public IWidgetActionValidator actStopId;
	public IEntryField efStopNam;
	public IEntryField efTrlrId;
	public IEntryField efTrlrNum;
	public IEntryField efYardLoc;
	public IWidgetActionValidator actYardLoc;
	/**
	 * Takes the place of the form's cancel command, so leaving the form always goes through
	 * FkeyBackCommand.execute and its cleanup.
	 */
	public ICommand cmdFkeyBack;
	public UndirLoadTrailer(IDisplay _display) throws Exception
	{
		super(_display);
		// The same identifier is passed to display.createFormLogic when a handler restarts this
		// form with a fresh instance.
		frmMain = display.createForm("UNDIR_LOAD_TRAILER");
		actUndirLoadTrailer = new UndirLoadTrailerActions();
		frmMain.addWidgetAction(actUndirLoadTrailer);
		segDef = frmMain.createSegment("segDef", false);
		// These hidden fields must exist before any handler runs, because the handlers read
		// efTrlrId, efReqnum and efBldgId without checking whether they were created.
		efParmList = segDef.createEntryField("parm_list");
		efParmList.setVisible(false);
		efJunk = segDef.createEntryField("junk");
		efJunk.setVisible(false);
		efReqnum = segDef.createEntryField("reqnum");
		efReqnum.setVisible(false);
		efBldgId = segDef.createEntryField("bldg_id");
		efBldgId.setVisible(false);
		efTrlrId = segDef.createEntryField("trlr_id");
		efTrlrId.setVisible(false);
		frmMain.setTitle("ttlUndirLoadTrlr");
		efYardLoc = segDef.createEntryField("yard_loc","Label2");
		// Yard location and carrier move are the two editable inputs, and neither is marked
		// required on its own. onFormExit instead insists that at least one of them has a value.
		efYardLoc.setEnabled(true);
		efYardLoc.setVisible(true);
		efYardLoc.setEntryRequired(false);
		actYardLoc = new YardLocActions();
		efYardLoc.addWidgetAction(actYardLoc);
		labLblCarmov = segDef.createStaticText("LblCarmov");
		efCarmov = segDef.createEntryField("carmov");
		efCarmov.setEnabled(true);
		efCarmov.setVisible(true);
		efCarmov.setEntryRequired(false);
		actCarmov = new CarmovActions();
		efCarmov.addWidgetAction(actCarmov);
		efCarcod = segDef.createEntryField("carcod","LblCarcod");
		// Carrier code, stop name and trailer number are disabled, so they only show values
		// written by the yard location and carrier move lookups.
		efCarcod.setEnabled(false);
		efCarcod.setVisible(true);
		efCarcod.setEntryRequired(false);
		efStopId = segDef.createEntryField("stop_id","LblStopId");
		efStopId.setEnabled(true);
		efStopId.setVisible(true);
		efStopId.setEntryRequired(false);
		actStopId = new StopIdActions();
		efStopId.addWidgetAction(actStopId);
		efStopNam = segDef.createEntryField("stop_nam");
		efStopNam.setEnabled(false);
		efStopNam.setVisible(true);
		efStopNam.setEntryRequired(false);
		efTrlrNum = segDef.createEntryField("trlr_num","LblTrlrnum");
		efTrlrNum.setEnabled(false);
		efTrlrNum.setVisible(true);
		efTrlrNum.setEntryRequired(false);
		// These globals are read once, when the form is built, and are used only for the trailer
		// activity records in onFormExit; the other handlers read the same globals from display at
		// each call.
		_whId = display.getVariable("global.wh_id");
		_usrId = display.getVariable("global.usr_id");
		_devCod = display.getVariable("global.devcod");

		// cancel key fkey back
		frmMain.unbind(frmMain.getCancelCommand());
		// The default cancel command is unbound first so that the back function key reaches this
		// command rather than the framework's own cancel handling.
		cmdFkeyBack = new FkeyBackCommand();
		cmdFkeyBack.setVisible(false);
		frmMain.bind(cmdFkeyBack);
		cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

	}

	private String _whId;
	private String _usrId;
	private String _devCod;

	/**
	 * Doubles each single quote so a value can sit inside a quoted literal in the command strings
	 * below, for example A'B becomes A''B. Null passes through unchanged.
	 */
	private static String escapeQuotes(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}

	//------------------------------------------------------------------------------
	// run method
	//------------------------------------------------------------------------------
	@Override
	public void run() throws XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, XFormAlreadyOnStack
	{
		// Only hands control to the form; the real work happens in the action adapters attached in
		// the constructor.
		frmMain.interact();
	}

	private class FkeyBackCommand extends ACommand
	{

		private static final long serialVersionUID = 0L;

		public FkeyBackCommand()
		{
			super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
		}
		
		/**
		 * Leaves the form in three steps: release any held work request, drop this user's carrier
		 * move assignment when not in directed mode, then go back. Failures in the first two steps
		 * never stop the final formBack.
		 */
		@Override
		public void execute(IContainer _container) throws XFormAlreadyOnStack
		{
			// ------------------------------------------------------------------------
			// for request > 0, work nack
			// ------------------------------------------------------------------------
			
			
			if (CMtfUtil.compare(efReqnum.getText(), "0") == 1 )
			{
				try
				{
					
					// The request number is inserted without quotes, so efReqnum must hold a plain
					// number here. A failed nack is ignored so the back key still works.
					session.executeDSQL("process work nack " +
										"  where reqnum = " + efReqnum.getText());
				}
				catch (MocaException e)
				{

				}
				// Reset to "0" so the same request is not nacked again by onFormEntry or a later
				// back press.
				efReqnum.setText("0");
			}
			if ((display.getVariable("global.directed_mode").equals("N")) && (efCarmov.getText() != null && efCarmov.getText().trim().length() > 0))
			{
				// ------------------------------------------------------------------------
				// Check the carrier move max users
				// ------------------------------------------------------------------------
				try
				{
					// Runs only when a carrier move was entered. If removal fails, the error is
					// shown and the method still falls through to formBack.
					CCarMovMaxUsers.removeCarrierMoveAssignments(session, display.getVariable("global.devcod"), display.getVariable("global.usr_id"), efCarmov.getText().trim(), null, null, null, display.getVariable("global.wh_id"));
				}
				catch (MocaException e)
				{
					display.beep();
					frmMain.displayErrorMessage();
				}
			}
			frmMain.formBack();
		}
	}

	private class CarmovActions extends CWidgetActionAdapter
	{
		/**
		 * Runs when the carrier move field is left. It validates the move, then the trailer, then
		 * a trailer at a door, then an incomplete stop, and fills yard location, trailer number,
		 * building, stop id and stop name. Any failed step sends the user back to re-enter.
		 */
		public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
		{
			AFormLogic newFrm = null;
			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;
			// if carmov entered then get some of the related info
			if (CMtfUtil.length(efCarmov) == 1)
			{
				try
				{
					rs = null;
					retStatus = 0;
					// The into clause names carmov, trlr_id and carcod. The trailer query below
					// reads efTrlrId, so it depends on these values reaching the form's fields.
					rs = session.executeDSQL("[select car_move_id, trlr_id, carcod " +
											 "into :carmov, :trlr_id, :carcod " +
											 "from car_move " +
											 "where car_move_id= '" + escapeQuotes(efCarmov.getText()) + "']");
				}
				catch (MocaException e)
				{
					retStatus = e.getErrorCode();
				}
				// if select fails beep and give error
				if ( retStatus != 0 )
				{
					frmMain.promptMessageAnyKey("errInvalidCarMoveId");
					display.beep();
					return CMtfUtil.reenter("");
				}
				if (rs != null &&  retStatus == 0){
					// Reached only when the query returned without an error code. The shared
					// session results are then fetched again for the steps that follow.
					retStatus = CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
				}
				// get yard location and trailer number of the car move's trailer
				try
				{
					rs = null;
					retStatus = 0;
					// Trailers whose status is SUSP are excluded, so a move whose trailer is
					// suspended ends in the errInvalidTrlrStat message.
					rs = session.executeDSQL(
										" [select yard_loc, trlr_num " + 
										"  from trlr " + 
										" where trlr_id = '" + escapeQuotes(efTrlrId.getText()) + "' " +
										" and trlr_stat != '" + "SUSP" + "']");
					rs.next();
					efYardLoc.setText(rs.getString("yard_loc"));
					efTrlrNum.setText(rs.getString("trlr_num"));
				}
				catch (MocaException e)
				{
					retStatus = e.getErrorCode();
				}
				// if select fails beep and give error
				if (retStatus != 0)
				{
					display.beep();
					frmMain.promptMessageAnyKey("errInvalidTrlrStat");
					return CMtfUtil.reenter("");
				}
				if (rs != null &&  retStatus == 0){
					retStatus = CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
				}
				// ----------------------------------------------------
				// Check that there is a trailer at the door
				// ----------------------------------------------------
				if (CMtfUtil.length(efYardLoc) == 0) {
					display.beep();
					frmMain.promptMessageAnyKey("errNoTrlrAtDoor");
					return CMtfUtil.reenter("");
				}
				try
				{
					rs = null;
					retStatus = 0;
					// Three error codes get special handling below. Any other nonzero code is
					// reported as all stops complete.
					rs = session.executeDSQL(
										"get rf lowest incomplete stop " +
										   "where car_move_id = '" + escapeQuotes(efCarmov.getText()) + "' " +
										     "and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'");
					
				}
				catch (MocaException e)
				{
					retStatus = e.getErrorCode();
				}
				// For this code, the first stop with stop_cmpl_flg = 0 in stop_seq order is used
				// instead; if none exists, every stop is complete.
				if (retStatus == WMDErrors.eINT_INV_STOP_SEQ)
				{
					// -----------------------------------------------------
					// If no inventory exists, report the first stop
					// with stop_cmpl_flg = 0.
					// -----------------------------------------------------
					try
					{
						rs = null;
						retStatus = 0;
						rs = session.executeDSQL(
											"[select stop.stop_id, nvl(stop_nam, stop_id) stop_nam " +
											 "into :stop_id, :stop_nam " +
											 "from stop " +
											 "where stop.car_move_id = '" + escapeQuotes(efCarmov.getText()) + "' and stop_cmpl_flg = 0 order by stop_seq]");

					}
					catch (MocaException e)
					{
						retStatus = e.getErrorCode();
					}
					if (retStatus != 0)
					{
						display.beep();
						frmMain.promptMessageAnyKey("errAllStopsComplete");
						return CMtfUtil.reenter("");
					}
				}
				else if (retStatus == WMDErrors.eINT_INV_STOP_SEQ_LOAD_BY_BUILDING)
				{
					display.beep();
					frmMain.promptMessageAnyKey("err11456");
					// For these two codes a new instance of this form is started with run. When it
					// returns, this handler continues to the field updates below.
					newFrm = display.createFormLogic("UNDIR_LOAD_TRAILER");
					newFrm.run();
				}
				else if (retStatus == WMDErrors.eINT_ADD_INV_EXISTS_NOT_READY_TO_LOAD)
				{
					display.beep();
					frmMain.promptMessageAnyKey("errAddInvExistsNotReadyToLoad");
					newFrm = display.createFormLogic("UNDIR_LOAD_TRAILER");
					newFrm.run();
				}
				else
				{
					if (retStatus != 0)
					{
						display.beep();
						frmMain.promptMessageAnyKey("errAllStopsComplete");
						return CMtfUtil.reenter("");
					}
				}
				if (rs != null &&  retStatus == 0)
				{
					retStatus = CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
				}
				// rs is either the fallback stop query's result or the shared session results, so
				// bldg_id, stop_id and stop_name come from whichever lookup ran last.
				efBldgId.setText(CMtfUtil.getValue(rs,"bldg_id"));
				efStopId.setText(CMtfUtil.getValue(rs,"stop_id"));
				efStopNam.setText(CMtfUtil.getValue(rs,"stop_nam"));
				if (CMtfUtil.length(efBldgId) == 1)
				{
					display.beep();
					// Builds the message parameter as BLDG_ID= followed by the building. For
					// building B1 the prompt receives BLDG_ID=B1.
					efParmList.setText("BLDG_ID=");
					efParmList.setText(efParmList.getText() + efBldgId.getText());
					frmMain.promptMessageWParms("errNoInvInCurBldg",efParmList.getText());
					newFrm = display.createFormLogic("UNDIR_LOAD_TRAILER");
					newFrm.run();
				}
				// No stop id means no stop could be found, and the user must re-enter.
				if (CMtfUtil.length(efStopId) == 0)
				{
					display.beep();
					frmMain.promptMessageAnyKey("errBadLogin");
					return CMtfUtil.reenter("");
				}
				// if select fails beep and give error
				if ((retStatus != 0))
				{
					display.beep();
					frmMain.promptMessageAnyKey("err10442");
					return CMtfUtil.reenter("");
				}
			}
			// Reached on success, or when the carrier move field gave no length of 1 to the check
			// at its top. The form is redrawn so the fields filled by the lookups become visible.
			frmMain.refresh();
			return true;
		}
	}

	private class StopIdActions extends CWidgetActionAdapter
	{
		/**
		 * Accepts the stop only if the inventory check command returns without an error code. Any
		 * error code, whatever its cause, leads to the err10442 prompt and re-entry.
		 */
		public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
		{
			int retStatus = 0;
			// Verify if there is inventory for the stop

			try
			{
				retStatus = 0;
				session.executeDSQL("check inventory exists for trailer load " +
									" where stop_id = '" + escapeQuotes(efStopId.getText()) + "'" +
									"   and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'");
			}
			catch (MocaException e)
			{
				retStatus = e.getErrorCode();
			}
			if (retStatus != 0)
			{
				display.beep();
				frmMain.promptMessageAnyKey("err10442");
				return CMtfUtil.reenter("");
			}
			return true;
		}
	}

	private class YardLocActions extends CWidgetActionAdapter
	{
		/**
		 * Runs when the yard location field is left. It walks from location to trailer, to carrier
		 * move, to stops, to the lowest incomplete stop, and each lookup reads the field filled by
		 * the one before it.
		 */
		public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
		{
			AFormLogic newFrm = null;
			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;
			// if yard location entered then get some of the related info
			if (CMtfUtil.length(efYardLoc) == 1)
			{
				// translate To storage Location
				try
				{
					rs = null;
					retStatus = 0;
					// The translated result is bound into junk and yard_loc, so the trailer query
					// below uses the translated location, not the raw input.
					rs = session.executeDSQL(
										"get translated storage location " +
										"into :junk, :yard_loc " +
										"where inpval = '" + escapeQuotes(efYardLoc.getText()) + "' " +
										"and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "' ");
				}
				catch (MocaException e)
				{
					retStatus = e.getErrorCode();
				}
				if (rs != null &&  retStatus == 0){
					retStatus = CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
				}
				if (retStatus != 0)
				{
					display.beep();
					frmMain.promptMessageAnyKey("errInvalidDockDoor");
					return CMtfUtil.reenter("");
				}
				// on a storage location get a trailer id
				try
				{
					rs = null;
					retStatus = 0;
					// Also fills trlr_id, carcod and trlr_num. The carrier move query that follows
					// depends on efTrlrId from here.
					rs = session.executeDSQL(
										"[select trlr_id, carcod, trlr_num " +
										 "into :trlr_id, :carcod, :trlr_num " +
										"from trlr where yard_loc = '" + escapeQuotes(efYardLoc.getText()) + "' " +
										"and yard_loc_wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "' ]");
				}
				catch (MocaException e)
				{
					retStatus = e.getErrorCode();
				}
				if (retStatus != 0)
				{
					display.beep();
					frmMain.promptMessageAnyKey("errNoTrlrAtDoor");
					return CMtfUtil.reenter("");
				}
				if (rs != null &&  retStatus == 0)
				{
					retStatus = CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
				}
				
				// get a car_move related to the trailer
				try
				{
					rs = null;
					retStatus = 0;
					// Binding into carmov sets efCarmov, which the stop queries below use.
					rs = session.executeDSQL(
										"[select car_move_id into :carmov " +
										"from car_move " +
										"where trlr_id = '" + escapeQuotes(efTrlrId.getText()) + "']");
				}
				catch (MocaException e)
				{
					retStatus = e.getErrorCode();
				}

				if (retStatus != 0)
				{
					display.beep();
					frmMain.promptMessageAnyKey("errNoCarmovForTrlr");
					return CMtfUtil.reenter("");
				}
				if (rs != null &&  retStatus == 0)
				{
					retStatus = CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
				}

				// ---------------------------------------------------------------------------
				// Verify that this car_move has stops
				// ---------------------------------------------------------------------------
				try
				{
					rs = null;
					retStatus = 0;
					// Any error code here, including one raised when the move has no stop rows,
					// ends in the errNoStopsToLoad message.
					rs = session.executeDSQL(
										"[select 'x' from stop where car_move_id = '" + escapeQuotes(efCarmov.getText()) + "']");
				}
				catch (MocaException e)
				{
					retStatus = e.getErrorCode();
				}
				if (retStatus != 0)
				{
					display.beep();
					frmMain.promptMessageAnyKey("errNoStopsToLoad");
					return CMtfUtil.reenter("");
				}

				try
				{
					rs = null;
					retStatus = 0;
					// The codes from this call are handled in the same way as in
					// CarmovActions.onFieldExit.
					rs = session.executeDSQL(
										"get rf lowest incomplete stop " +
										   "where car_move_id = '" + escapeQuotes(efCarmov.getText()) + "' " +
										     "and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'");
				}
				catch (MocaException e)
				{
					retStatus = e.getErrorCode();
				}
				if (retStatus == WMDErrors.eINT_INV_STOP_SEQ)
				{
				// -----------------------------------------------------
				// If no inventory exists, report the first stop
				// with stop_cmpl_flg = 0.
				// -----------------------------------------------------
					try
					{
						rs = null;
						retStatus = 0;
						rs = session.executeDSQL(
											"[select stop.stop_id, nvl(stop_nam, stop_id) stop_nam " +
											 "into :stop_id, :stop_nam " +
											 "from stop " +
											 "where stop.car_move_id = '" + escapeQuotes(efCarmov.getText()) + "' and stop_cmpl_flg = 0 order by stop_seq]");

					}
					catch (MocaException e)
					{
						retStatus = e.getErrorCode();
					}
					if (retStatus != 0)
					{
						display.beep();
						frmMain.promptMessageAnyKey("errAllStopsComplete");
						return CMtfUtil.reenter("");
					}
				}
				else if (retStatus == WMDErrors.eINT_INV_STOP_SEQ_LOAD_BY_BUILDING)
				{
					display.beep();
					frmMain.promptMessageAnyKey("err11456");
					newFrm = display.createFormLogic("UNDIR_LOAD_TRAILER");
					newFrm.run();
				}
				else if (retStatus == WMDErrors.eINT_ADD_INV_EXISTS_NOT_READY_TO_LOAD)
				{
					display.beep();
					frmMain.promptMessageAnyKey("errAddInvExistsNotReadyToLoad");
					newFrm = display.createFormLogic("UNDIR_LOAD_TRAILER");
					newFrm.run();
				}
				else if (retStatus != 0)
				{
					display.beep();
					frmMain.promptMessageAnyKey("errAllStopsComplete");
					return CMtfUtil.reenter("");
				}
				if (rs != null &&  retStatus == 0)
				{
					retStatus = CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
				}
				efBldgId.setText(CMtfUtil.getValue(rs,"bldg_id"));
				efStopId.setText(CMtfUtil.getValue(rs,"stop_id"));
				efStopNam.setText(CMtfUtil.getValue(rs,"stop_nam"));
				// As in the carrier move handler, a building value causes the errNoInvInCurBldg
				// prompt, then this form is started again.
				if (CMtfUtil.length(efBldgId) == 1)
				{
					display.beep();
					efParmList.setText("BLDG_ID=");
					efParmList.setText(efParmList.getText() + efBldgId.getText());
					frmMain.promptMessageWParms("errNoInvInCurBldg",efParmList.getText());
					newFrm = display.createFormLogic("UNDIR_LOAD_TRAILER");
					newFrm.run();
				}
				// if select fails beep and give error
				if ((retStatus != 0))
				{
					display.beep();
					frmMain.promptMessageAnyKey("err10442");
					return CMtfUtil.reenter("");
				}
			}
			frmMain.refresh();
			return true;
		}
	}

	private class UndirLoadTrailerActions extends CWidgetActionAdapter
	{
	
		/**
		 * Runs each time the form opens. A load already at the device's own location is handled
		 * first, then any held work request is released, then the form is cleared.
		 */
		public boolean onFormEntry(IForm _frm) throws Exception
		{
			AFormLogic newFrm = null;
			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;
			String rfLodnum = "";

			/*---------------------------------------------------------
			** Retrieve the lpn in the deposit location  if there is
			** one, go to the deposit form to put away that lpn before
			** the loading process
			**---------------------------------------------------------*/
			try
			{
				rs = null;
				retStatus = 0;
				// The device code is used as the storage location, so this finds a load held on
				// the device itself.
				rs = session.executeDSQL(
									"[select lodnum " +
									"   from invlod " +
									"  where stoloc = '" + escapeQuotes(display.getVariable("global.devcod")) + "'" +
									"    and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "']");
				rs.next();
				rfLodnum = rs.getString("lodnum");
			}
			catch (MocaException e)
			{
				retStatus = e.getErrorCode();
			}
			// A zero status means the query succeeded and its first row was read. The deposit form
			// is given this form's name and the load number, then runs before loading continues.
			if (retStatus == 0){
				frmMain.promptMessageAnyKey("errDpsitInvBefLoadTrailer");
				display.setVariable("DEPOSIT_A.prvfrm","UNDIR_LOAD_TRAILER");
				display.setVariable("DEPOSIT_A.lodnum",rfLodnum);
				newFrm = display.createFormLogic("DEPOSIT_A");
				newFrm.run();
			}

			// Same release as in the back command. A failure is recorded in retStatus but does not
			// change what happens next.
			if (CMtfUtil.compare(efReqnum.getText(), "0") == 1)
			{
				try
				{
					rs = null;
					retStatus = 0;
					rs = session.executeDSQL("process work nack " +
											 "  where reqnum = " + efReqnum.getText());
				}
				catch (MocaException e)
				{
					retStatus = e.getErrorCode();
				}
			}
			frmMain.clearForm();
			// Records this form as the previous form for INIT_POLICIES.
			display.setVariable("INIT_POLICIES.prvfrm","UNDIR_LOAD_TRAILER");
			return true;
		}
	
		/**
		 * Runs when the user finishes the form. It checks the input, handles carrier move
		 * assignment, acknowledges the stop's pending load work, records trailer activity and
		 * starts LOAD_TRLR. It returns false after clearing this form.
		 */
		public boolean onFormExit(IForm _frm) throws Exception
		{
			AFormLogic newFrm = null;
			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;
			if ((CMtfUtil.length(efYardLoc) == 0) && (CMtfUtil.length(efCarmov) == 0))
			{
				display.beep();
				frmMain.promptMessageAnyKey("errDockOrCarMoveRqd");
				// Passing the form's own identifier to reenter keeps the user on this form until a
				// yard location or carrier move is given.
				return CMtfUtil.reenter(frmMain.getIdentifier());
			}
			// --------------------------------------------------------------------------
			// if directed mode is no, check the carrier move max users
			// --------------------------------------------------------------------------            
			if (display.getVariable("global.directed_mode").equals("N"))
			{
				try
				{
					// A failure here is shown as an error and returns false before any variables,
					// work or activity are recorded.
					rs = session.executeDSQL("process work for carrier move assignments " +
											  "    where car_move_id = '" + escapeQuotes(efCarmov.getText()) + "'" +
											    "      and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'" +
											  "      and usr_id ='" + escapeQuotes(display.getVariable("global.usr_id")) + "'");
				}
				catch (MocaException e)
				{
					display.beep();
					frmMain.displayErrorMessage(e);
					return false;
				}
			}
			// These variables must be set before LOAD_TRLR runs, because that form is created and
			// run below.
			display.setVariable("LOAD_TRLR.stop_id", efStopId.getText());
			display.setVariable("LOAD_TRLR.dock", efYardLoc.getText());
			
			try
			{
				rs = null;
				retStatus = 0;
				// Looks for load work (oprcod LOD) for this stop that no device has acknowledged
				// yet, and stores its request number in efReqnum.
				rs = session.executeDSQL(
									"[select reqnum " +
									"   from wrkque " +
									"  where refloc = '" + escapeQuotes(efStopId.getText()) + "' " +
									"  and oprcod = '" + "LOD" + "' " +
									"  and ackdevcod is null]");
				rs.next();
				efReqnum.setText(rs.getString("reqnum"));
			}
			catch (MocaException e)
			{
				retStatus = e.getErrorCode();
			}
			if (rs != null && retStatus == 0)
			{
				rs = session.getGlobalMocaResults();
			}
			
			// Only when a request number was found is it acknowledged for this device. efReqnum
			// keeps that number, so a later back press or form entry can nack it.
			if(retStatus == 0)
			{
				try
				{
					rs = null;
					retStatus = 0;
					rs = session.executeDSQL("process work ack " +
											 "  where reqnum    =  " + efReqnum.getText() + " " +
											 "   and ackdevcod = '" + escapeQuotes(display.getVariable("global.devcod")) + "' " +
											 "    and wh_id     = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'");
				}
				catch (MocaException e)
				{
					retStatus = e.getErrorCode();
				}
			}
			// Two activity records are written for the same trailer: one under the user and
			// device, one under SYSTEM.
			FormUtils.createTrailerActivity(session, efTrlrId.getText(), _usrId, _devCod, _whId, "Load");
			// store info to indicate that this is being done by system
			FormUtils.createTrailerActivity(session, efTrlrId.getText(), "SYSTEM", "SYSTEM", _whId, "Load");
			newFrm = display.createFormLogic("LOAD_TRLR");
			newFrm.run();
			frmMain.clearForm();
			// The form is cleared after LOAD_TRLR returns, and false is returned so this exit does
			// not continue.
			return false;
		}
	}


}
