/*
 * Drives the direct-load-trailer screen. The constructor builds a form whose stop, yard,
 * carrier-move, carrier and trailer fields are read-only and whose acknowledgement field is the
 * only editable one, then binds back and deposit keys and an inactivity timer. On form entry,
 * DirLoadTrlrActions fills those fields from the work queue's destination location, may assign the
 * next stackable load for the stop, and may jump straight to ASSIGN_WORK. On form exit it writes
 * two trailer load activity records and runs ASSIGN_WORK. State is shared through wmdMtf's work
 * queue and display variables such as LOAD_TRLR.stop_id and LOAD_TRLR.dock.
 */
package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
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
import com.belberen.mtf.foundation.presentation.ITimerAction;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.WMDConstants;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;
import com.belberen.wmd.mtfutil.FormUtils;

import org.apache.log4j.Logger;

public class DirLoadTrlr extends AFormLogic {

	private IWidgetActionValidator actDirLoadTrlr;
	private IFormSegment segDef;
	private IEntryField efAckflg;
	private IEntryField efCarMoveId;
	private IEntryField efCarcod;
	private IEntryField efStopId;
	private IEntryField efTrlrNum;
	private IEntryField efYardLoc;
	/**
	 * Warehouse, user and device values are read once in the constructor and reused by onFormExit,
	 * so changes to those display globals after construction are not seen here.
	 */
	private String _whId;
	private String _usrId;
	private String _devCod;
	private ICommand cmdFkeyBack;
	private ICommand cmdFkeyDeposit;
	private ITimerAction timerForm;

	// WMDMTF utility
	private CWmdMtfUtil wmdMtf = (CWmdMtfUtil) session.getGlobalObjMap().get("WMDMTF");
	
	/**
	 * Constructor
	 * 
	 * @param theDisplay
	 * @throws Exception
	 */
	public DirLoadTrlr(IDisplay theDisplay) throws Exception {
		super(theDisplay);
		frmMain = display.createForm("DIR_LOAD_TRLR");
		actDirLoadTrlr = new DirLoadTrlrActions();
		frmMain.addWidgetAction(actDirLoadTrlr);
		segDef = frmMain.createSegment("segDef", false);
		frmMain.setTitle("ttlDirLoadTrlr");

		segDef.createStaticText("Label2");
		efYardLoc = segDef.createEntryField("yard_loc");
		// These fields are disabled; onFormEntry fills them with setText from the trailer lookup.
		efYardLoc.setEnabled(false);
		efYardLoc.setVisible(true);
		efYardLoc.setEntryRequired(false);

		efCarMoveId = segDef.createEntryField("car_move_id", "LblCarmov");
		efCarMoveId.setEnabled(false);
		efCarMoveId.setVisible(true);
		efCarMoveId.setEntryRequired(false);

		efCarcod = segDef.createEntryField("carcod", "LblCarcod");
		efCarcod.setEnabled(false);
		efCarcod.setVisible(true);
		efCarcod.setEntryRequired(false);

		segDef.createStaticText("LblStop");
		efStopId = segDef.createEntryField("stop_id");
		efStopId.setEnabled(false);
		efStopId.setVisible(true);
		efStopId.setEntryRequired(false);

		efTrlrNum = segDef.createEntryField("trlr_num", "LblTrlrnum");
		efTrlrNum.setEnabled(false);
		efTrlrNum.setVisible(true);
		efTrlrNum.setEntryRequired(false);

		segDef.createStaticText("Label3");
		efAckflg = segDef.createEntryField("ackflg");
		// The acknowledgement field is the only enabled field on this form, so it is where the
		// user types before form exit.
		efAckflg.setEnabled(true);
		efAckflg.setVisible(true);
		efAckflg.setEntryRequired(false);

		// Get global devcod
		_devCod = display.getVariable("global.devcod");
		// Get global whid
		_whId = display.getVariable("global.wh_id");
		// Get global usr_id
		_usrId = display.getVariable("global.usr_id");

		// Replace the cancel command with the 5F Back command
		frmMain.unbind(frmMain.getCancelCommand());
		// Bound to the back key in place of the removed cancel command and kept invisible, so it
		// acts only through that key.
		cmdFkeyBack = new FkeyBackCommand();
		cmdFkeyBack.setVisible(false);
		frmMain.bind(cmdFkeyBack);
		cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

		// Hook up the 6F Deposit command
		cmdFkeyDeposit = new FkeyDepositCommand();
		// Like Back, Deposit is invisible and reachable only through its bound function key.
		cmdFkeyDeposit.setVisible(false);
		frmMain.bind(cmdFkeyDeposit);
		cmdFkeyDeposit.bind(WMDConstants.VK_FKEY_DEPOSIT);

		// 300 seconds is only a starting duration; onFormEntry replaces it with
		// INIT_POLICIES.timerlength.
		timerForm = new FormTimerActions(300, true); // Defaults
		frmMain.addTimerAction(timerForm);
	}

	/**
	 * Run the Direct Load Trailer form
	 * 
	 */
	@Override
	public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
			XFailedRequest, XFormAlreadyOnStack {

		// The timer is enabled just around interact, so the TIMED_OUT transition can fire only
		// while this form is interacting.
		timerForm.setEnabled(true);
		frmMain.interact();
		timerForm.setEnabled(false);

	}

	/**
	 * 5F Back command
	 * 
	 * When the 5F key is pressed, the user is passed to the
	 * CHANGE_MODE_UNDIR form.
	 * 
	 */
	private class FkeyBackCommand extends ACommand {

		private static final long serialVersionUID = 0L;

		public FkeyBackCommand() {
			super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
		}

		@Override
		public void execute(IContainer theContainer)
				throws NullPointerException, ClassNotFoundException,
				XFormAlreadyOnStack, XInvalidState, XInvalidRequest,
				XInvalidArg, XFailedRequest, MocaException {
			AFormLogic newFrm = null;

			// Change to Directed or Undirected mode
			newFrm = display.createFormLogic("CHANGE_MODE_UNDIR");
			newFrm.run();
		}
	}

	/**
	 * 6F Deposit command
	 * 
	 * 
	 * 
	 */

	private class FkeyDepositCommand extends ACommand {

		private static final long serialVersionUID = 0L;

		public FkeyDepositCommand() {
			super("cmdFkeyDeposit", "FkeyDeposit", "lblFkeyDeposit", '6');
		}

		@Override
		public void execute(IContainer theContainer)

		throws NullPointerException, ClassNotFoundException,
				XFormAlreadyOnStack, XInvalidState, XInvalidRequest,
				XInvalidArg, XFailedRequest

		{
			// Only deposit when a load is on the device;
			// otherwise the DSQL fails and nothing happens
			AFormLogic newFrm = null;

			try {
				// The device code is used as the storage location, so the query asks whether any
				// load sits on this device in this warehouse. Its rows are discarded, and only
				// whether the call throws decides if DEPOSIT_A runs. escapeQuotes doubles single
				// quotes, so a value like A'B is sent as A''B.
				session.executeDSQL(String.format("[select 'x'"
						+ "              from invlod"
						+ "          where wh_id  = '%s'"
						+ "     and stoloc = '%s']",
						escapeQuotes(display.getVariable("global.wh_id")),
						escapeQuotes(display.getVariable("global.devcod"))));
				// Reached only when the existence check returned without a MocaException.
				newFrm = display.createFormLogic("DEPOSIT_A");
				newFrm.run();
			} catch (MocaException e) {
			}

		}

	}

	/**
	 * Form Timer Actions
	 * 
	 * When the inactivity timer expires, pass to the TIMED_OUT logic.
	 * 
	 */
	private class FormTimerActions extends ATimerAction {
		public FormTimerActions(int durSec, boolean actFlg) {
			super(durSec, actFlg);
		}

		/**
		 * On inactivity expiry, runs TIMED_OUT from within the timer callback.
		 */
		public void onTimer(IForm theForm) throws Exception {
			AFormLogic newFrm = null;
			newFrm = display.createFormLogic("TIMED_OUT");
			newFrm.run();
		}

	}

	/**
	 * Direct Load Trailer Actions
	 * 
	 * On Form Entry, the Stop ID, Yard Location, Car Move ID, Carrier Code, and
	 * Trailer Number are automatically populated. On Form Exit, trailer load
	 * activity is recorded.
	 * 
	 */
	private class DirLoadTrlrActions extends CWidgetActionAdapter {

		public boolean onFormEntry(IForm theForm) throws Exception {

			AFormLogic newFrm = null;
			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;
			boolean retVal = true;

			// Integer.parseInt throws NumberFormatException if INIT_POLICIES.timerlength is
			// missing or not numeric, which ends form entry before any lookup.
			timerForm.setTimerDuration(Integer.parseInt(display
					.getVariable("INIT_POLICIES.timerlength")));
			// Records DIR_LOAD_TRLR in INIT_POLICIES.prvfrm before any other form is started from
			// this handler or from onFormExit.
			display.setVariable("INIT_POLICIES.prvfrm", "DIR_LOAD_TRLR");
			// Publishes the work's destination location as the dock; the same value is the yard
			// location that the trailer query below must match.
			display.setVariable("LOAD_TRLR.dock", wmdMtf.getWrkQue().getDstLoc());


			// Direct Loading/By Stop/Trailer CALL
			try {
				rs = null;
				// Joins trailer, carrier move and stop, keeping trailers parked at the work's
				// destination location, and narrows the stop by the work's reference location
				// through nvl. A null reference location is turned into an empty string because
				// String.format would otherwise insert the word null into the literal.
				rs = session
						.executeDSQL(String.format("[select stop.stop_id,"
								+ "                                     trlr.yard_loc,"
								+ "                                    cmv.car_move_id,"
								+ "                                  trlr.carcod,"
								+ "                                      trlr.trlr_num"
								+ "                                from trlr,"
								+ "                                             car_move cmv,"
								+ "                                     stop"
								+ "                                        where cmv.car_move_id = stop.car_move_id"
								+ "            and trlr.trlr_id    = cmv.trlr_id"
								+ "                 and trlr.yard_loc   = '%s'"
								+ "                        and stop.stop_id    = nvl('%s', stop.stop_id)]",
								escapeQuotes(wmdMtf.getWrkQue().getDstLoc()),
								escapeQuotes(wmdMtf.getWrkQue().getRefLoc() == null ? ""
										: wmdMtf.getWrkQue().getRefLoc())));

				// The boolean from next() is not checked, and only the first row is read, so when
				// several stops match, the first one returned fills the form.
				rs.next();

				efStopId.setText(rs.getString("stop_id"));
				efYardLoc.setText(rs.getString("yard_loc"));
				efCarMoveId.setText(rs.getString("car_move_id"));
				efCarcod.setText(rs.getString("carcod"));
				efTrlrNum.setText(rs.getString("trlr_num"));

				// Exposes the stop id to later forms; it is read back from the field, so it
				// matches what is shown.
				display.setVariable("LOAD_TRLR.stop_id", efStopId.getText());

			} catch (MocaException e) {
				// Any MocaException is reduced to its error code, and a nonzero code takes the
				// error path below.
				retStatus = e.getErrorCode();
			}

			// On failure the user hears a beep, sees the error, and ERROR_LOGOUT runs; when it
			// returns, this handler continues with the stackability check below using whatever the
			// fields hold.
			if (retStatus != 0) {
				display.beep();
				frmMain.displayErrorMessage();
				frmMain.resetMessageLine();

				LOG.trace("Cannot get stop/carrier information for LOD work");

				newFrm = display.createFormLogic("ERROR_LOGOUT");
				newFrm.run();

			}

			// If stackability is enabled, assign the next palletctl load work
			// for the stop
			rs = session
					.executeDSQL(String.format("[select rtnum1"
							+ "                        from poldat_view"
							+ "                  where polcod = '%s'"
							+ "                  and polvar = '%s'"
							+ "                  and polval = '%s'"
							+ "                  and wh_id  = '%s'] catch(-1403)",
							"PALLETCTL", "CONFIGURATION",
							"ENABLE-STACKABILITY",
							escapeQuotes(display.getVariable("global.wh_id"))));

			// Stackability counts as enabled only when the PALLETCTL policy row exists and rtnum1
			// equals 1; no row or any other value skips the assignment. The policy query sits
			// outside any try block, so a MocaException it raises leaves onFormEntry.
			if (rs.next() && rs.getInt("rtnum1") == 1) {
				try {
					rs = null;
					retStatus = 0;
					// Assigns the next pallet-control load for this user and for the stop id just
					// shown; its result set is not read here.
					rs = session
							.executeDSQL(String.format("assign palletctl next load work for loading pickup "
									+ " where wh_id   = '%s'"
									+ "    and usr_id  = '%s'"
									+ "    and stop_id = '%s'",
									escapeQuotes(display.getVariable("global.wh_id")),
									escapeQuotes(display.getVariable("global.usr_id")),
									escapeQuotes(efStopId.getText())));
				} catch (MocaException e) {
					retStatus = e.getErrorCode();
				}
			}

			// With auto-acknowledge set to Y, ASSIGN_WORK runs at once, without waiting for the
			// user to acknowledge.
			if ("Y".equals(display.getVariable("global.auto_acknowledge"))) {
				// Create ASSIGN_WORK form logic and move to it (without any
				// user input)
				newFrm = display.createFormLogic("ASSIGN_WORK");
				newFrm.run();
			}

			// retVal is never changed, so form entry reports true whenever it returns normally.
			return retVal;
		}

		/**
		 * Two load activity records are written for the yard location, one for the signed-in user
		 * and device and one under SYSTEM, before ASSIGN_WORK runs; the method returns false after
		 * that form finishes.
		 */
		public boolean onFormExit(IForm theForm) throws Exception {

			AFormLogic newFrm = null;
			boolean retVal = false;

			// Record trailer load activity for the user
			FormUtils.createTrailerActivity(session, efYardLoc.getText(),
					_usrId, _devCod, _whId, "Load");

			// Record trailer load activity for SYSTEM
			FormUtils.createTrailerActivity(session, efYardLoc.getText(),
					"SYSTEM", "SYSTEM", _whId, "Load");

			// Create ASSIGN_WORK form logic
			newFrm = display.createFormLogic("ASSIGN_WORK");
			newFrm.run();

			return retVal;
		}
	}
	
    private static final Logger LOG = Logger.getLogger(DirLoadTrlr.class);

    /**
     * Doubles each single quote so a value can sit inside a quoted literal in the DSQL text; null
     * is returned unchanged, and String.format then renders it as the text null.
     */
    private static String escapeQuotes(String value) {
        return value == null ? null : value.replace("'", "''");
    }


}
