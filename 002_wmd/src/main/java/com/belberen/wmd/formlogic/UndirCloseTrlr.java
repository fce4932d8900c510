/*
 * Runs an undirected trailer-close screen: the user names a dock door (yard_loc) or a car move,
 * and field-exit handlers look up the trailer and reject it by its status or code. Hidden entry
 * fields in segDef receive the columns named in each query's into clause, so later checks and
 * queries read values that earlier lookups wrote. On form exit, a trailer whose trlr_cod is SHIP
 * may first go through a shipment-split pass that walks each open stop and its shipments using
 * bookmarks and text row counters. The code then copies the trailer values into CLOSE_TRLR display
 * variables and runs that form.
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
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.WMDErrors;

/**
 * Builds the UNDIR_CLOSE_TRLR form in the constructor and attaches one action adapter to the form
 * and one each to the yard_loc and carmov fields.
 */
public class UndirCloseTrlr extends AFormLogic {

	// instances for interface widgets:
	public IWidgetActionValidator		actUndirCloseTrlr;
	/**
	 * Holds every field. The hidden ones act as shared state between the handlers, because query
	 * into clauses write to them by name.
	 */
	public IFormSegment					segDef;
	/**
	 * Row counters are kept as text in hidden fields, and the loops end when the num text equals
	 * the count text.
	 */
	public IEntryField					efShiprowcount;
	public IEntryField					efShiprownum;
	public IEntryField					efStoprowcount;
	public IEntryField					efStoprownum;
	public IEntryField					efCarcod;
	public IEntryField					efCarmov;
	public IWidgetActionValidator		actCarmov;
	public IEntryField					efCartyp;
	public IEntryField					efDstloc;
	/**
	 * Receives the first output column of the storage-location translation, which nothing else
	 * reads.
	 */
	public IEntryField					efJunk;
	public IEntryField					efShipId;
	public IEntryField					efStopId;
	public IEntryField					efStopSeal;
	public IEntryField					efTrlrCod;
	public IEntryField					efTrlrId;
	public IEntryField					efTrlrStat;
	public IEntryField					efYardLoc;
	public IWidgetActionValidator		actYardLoc;
	public ICommand						cmdFkeyBack;




	public UndirCloseTrlr(IDisplay _display) throws Exception {
		super(_display);

		// The form id is the same string that onFormEntry stores in INIT_POLICIES.prvfrm and that
		// the error paths use to start a fresh instance.
		frmMain = display.createForm("UNDIR_CLOSE_TRLR");
		
		// widget: client UndirCloseTrlr -> client behavior:

		actUndirCloseTrlr = new UndirCloseTrlrActions();
		frmMain.addWidgetAction(actUndirCloseTrlr);

		// widget: segDef [UndirCloseTrlr]

		segDef = frmMain.createSegment("segDef", false);

		// Each hidden field is created with the column name that queries bind into, so its name
		// has to match the into clauses below.
		efTrlrStat = segDef.createEntryField("trlr_stat");
		efTrlrStat.setVisible(false);

		efDstloc = segDef.createEntryField("dstloc");
		efDstloc.setVisible(false);

		efStopId = segDef.createEntryField("stop_id");
		efStopId.setVisible(false);

		efShiprowcount = segDef.createEntryField("ShipRowCount");
		efShiprowcount.setVisible(false);

		efStoprowcount = segDef.createEntryField("StopRowCount");
		efStoprowcount.setVisible(false);

		efJunk = segDef.createEntryField("junk");
		efJunk.setVisible(false);

		efStoprownum = segDef.createEntryField("StopRowNum");
		efStoprownum.setVisible(false);

		efStopSeal = segDef.createEntryField("stop_seal");
		efStopSeal.setVisible(false);

		efShipId = segDef.createEntryField("ship_id");
		efShipId.setVisible(false);

		efTrlrCod = segDef.createEntryField("trlr_cod");
		efTrlrCod.setVisible(false);

		efCartyp = segDef.createEntryField("cartyp");
		efCartyp.setVisible(false);

		efShiprownum = segDef.createEntryField("ShipRowNum");
		efShiprownum.setVisible(false);

		efTrlrId = segDef.createEntryField("trlr_id");
		efTrlrId.setVisible(false);

		// widget: frmMain
		frmMain.setTitle("ttlUndirCloseTrlr");
		
		// widget: efYardLoc [UndirCloseTrlr.segDef]

		efYardLoc = segDef.createEntryField("yard_loc", "Label2");
		// Not required on its own; onFormExit instead rejects the form when both yard_loc and
		// carmov are empty.
		efYardLoc.setEnabled(true);
		efYardLoc.setVisible(true);
		efYardLoc.setEntryRequired(false);
		actYardLoc = new YardLocActions();
		efYardLoc.addWidgetAction(actYardLoc);

		// widget: efCarmov [UndirCloseTrlr.segDef]

		efCarmov = segDef.createEntryField("carmov", "LblCarmov");
		efCarmov.setEnabled(true);
		efCarmov.setVisible(true);
		efCarmov.setEntryRequired(false);
		actCarmov = new CarmovActions();
		efCarmov.addWidgetAction(actCarmov);

		// widget: efCarcod [UndirCloseTrlr.segDef]

		efCarcod = segDef.createEntryField("carcod", "LblCarcod");
		// Filled only by lookups. YardLocActions clears it on each rejection, so no stale carrier
		// is left on screen.
		efCarcod.setEnabled(false);
		efCarcod.setVisible(true);
		efCarcod.setEntryRequired(false);

		// widget: frmMain
		frmMain.unbind(frmMain.getCancelCommand());
		
		// widget: cmdFkeyBack [UndirCloseTrlr]

		cmdFkeyBack = new FkeyBackCommand();
		// The command is hidden from the screen and reached only through the back key bound below.
		cmdFkeyBack.setVisible(false);
		frmMain.bind(cmdFkeyBack);
		// The form's cancel command was unbound just before this, so this key is the way out of
		// the form without closing a trailer.
		cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
}

	public void run() throws XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, XFormAlreadyOnStack {
		// Hands control to the form, and the action adapters below run during this interaction.
		frmMain.interact();
	}

	private static String quoteLiteral(String value) {
		// Doubles single quotes so that typed text stays inside the quoted literal of the DSQL
		// strings; for example O'Neil becomes O''Neil, and null is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	

	/**
	 * Back-key command with id cmdFkeyBack that simply steps back from this form.
	 */
	private class FkeyBackCommand extends ACommand {
		static private final long	serialVersionUID	= 0L;

		public FkeyBackCommand() {
			super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
		}

		public void execute(IContainer _container) throws XFormAlreadyOnStack {
			frmMain.formBack();
		}
	}

	/**
	 * Checks a typed car move on field exit: it loads the car move, then its trailer, and then
	 * refuses closed or dispatched trailers or ones that have no yard location.
	 */
	private class CarmovActions extends CWidgetActionAdapter {
		public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {
			
			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;
		
			// The lookups run only when CMtfUtil.length reports 1. Otherwise the exit is allowed
			// without any query.
			if (CMtfUtil.length(efCarmov)==1)
			{
				try {
					//mSql : select car_move_id, trlr_id, carcod into :carmov, :trlr_id, :carcod from car_move where car_move_id = ':carmov'
					rs = null;
					retStatus = 0;
					// Binds trlr_id and carcod from the car move, and the next query then reads
					// efTrlrId.
					rs = session.executeDSQL("[select car_move_id, trlr_id, carcod into :carmov, :trlr_id, :carcod from car_move where car_move_id = '"+quoteLiteral(efCarmov.getText())+"' ]");
				}
				catch (MocaException e) {
					retStatus = e.getErrorCode();
				}
			
				// Any error code, including a lookup that finds no row, is reported as an invalid
				// car move, and the field is re-entered.
				if (retStatus != 0) {
					frmMain.promptMessageAnyKey("errInvalidCarMoveId");
					display.beep();
					return CMtfUtil.reenter("");
				}
			
				
				if (rs != null && retStatus == 0) {
					retStatus = CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
				}				
			
				try {
					//mSql : select yard_loc, trlr_stat, trlr_cod into :yard_loc, :trlr_stat, :trlr_cod from trlr where trlr_id = ':trlr_id'
					rs = null;
					retStatus = 0;
					// Uses the trailer id bound by the previous query to load yard_loc, trlr_stat
					// and trlr_cod into their fields.
					rs = session.executeDSQL("[select yard_loc, trlr_stat, trlr_cod into :yard_loc, :trlr_stat, :trlr_cod from trlr where trlr_id = '"+quoteLiteral(efTrlrId.getText())+"']");
				}
				catch (MocaException e) {
					retStatus = e.getErrorCode();
				}
			
				if (retStatus != 0) {
					display.beep();
					frmMain.displayErrorMessage();
					return CMtfUtil.reenter("");
				}
			
				
				if (rs != null && retStatus == 0) {
					retStatus = CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
				}
				
				// The checks run in a fixed order, status C and then D, and only after both does
				// an empty yard location give errNoTrlrAtDoor.
				if (CMtfUtil.verify(efTrlrStat.getText(),"C")==1)
				{
					display.beep();
					frmMain.promptMessageAnyKey("errTrlrClosed");
					return CMtfUtil.reenter("");
				}
				else if (CMtfUtil.verify(efTrlrStat.getText(),"D")==1)
				{
					display.beep();
					frmMain.promptMessageAnyKey("errTrlrDispatched");
					return CMtfUtil.reenter("");
				}
				else if (CMtfUtil.length(efYardLoc)==0)
				{
					display.beep();
					frmMain.promptMessageAnyKey("errNoTrlrAtDoor");
					return CMtfUtil.reenter("");
				}
			}
			// Reached both when the field was not checked and when every check passed.
			return true;
		}
	}



	/**
	 * Validates a dock door on field exit: it translates the input into a storage location, finds
	 * the trailer there and rejects it by code or status. For STO trailers it locks the car-move
	 * field; for other trailers it looks up their car move.
	 */
	private class YardLocActions extends CWidgetActionAdapter {
		public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {
			
			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;
		
			// As with carmov, the queries run only when CMtfUtil.length returns 1.
			if (CMtfUtil.length(efYardLoc)==1)
			{
				try {
					//mSql : get translated storage location into :junk, :yard_loc where inpval = ':yard_loc' and wh_id = ':global.wh_id'
					rs = null;
					retStatus = 0;
					// Writes the translated location back into efYardLoc through the into clause,
					// so the trailer query below searches by the translated value.
					rs = session.executeDSQL("get translated storage location into :junk, :yard_loc where inpval = '"+quoteLiteral(efYardLoc.getText())+"' and wh_id = '"+quoteLiteral(display.getVariable("global.wh_id"))+"' ");
				}
				catch (MocaException e) {
					retStatus = e.getErrorCode();
				}
			
				
				if (rs != null && retStatus == 0) {
					retStatus = CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
				}
				
				// Here retStatus may come from executeDSQL or from getResults, and a failure of
				// either gives errInvalidDockDoor.
				if (retStatus != 0)
				{
					display.beep();
					frmMain.promptMessageAnyKey("errInvalidDockDoor");
					return CMtfUtil.reenter("");
				}
				else
				{
					try {
						//mSql : select trlr_id, trlr_stat, carcod, trlr_cod into :trlr_id, :trlr_stat, :carcod, :trlr_cod from trlr where yard_loc = ':yard_loc' and yard_loc_wh_id = ':global.wh_id'
						rs = null;
						retStatus = 0;
						// Limits the search to the user's warehouse through global.wh_id, and a
						// failure means no trailer at the door.
						rs = session.executeDSQL("[select trlr_id, trlr_stat, carcod, trlr_cod into :trlr_id, :trlr_stat, :carcod, :trlr_cod from trlr where yard_loc = '"+quoteLiteral(efYardLoc.getText())+"' and yard_loc_wh_id = '"+quoteLiteral(display.getVariable("global.wh_id"))+"' ]");
					}
					catch (MocaException e) {
						retStatus = e.getErrorCode();
					}
				
					if (retStatus != 0) {
						display.beep();
						frmMain.promptMessageAnyKey("errNoTrlrAtDoor");
						return CMtfUtil.reenter("");
					}
				
					
					if (rs != null && retStatus == 0) {
						retStatus = CMtfUtil.getResults(display);
						rs = session.getGlobalMocaResults();
					}				
				
					// Checks run in order: RCV code, then status C, then status D. Each of them
					// clears efCarcod before forcing re-entry.
					if (CMtfUtil.verify(efTrlrCod.getText(),"RCV")==1)
					{
						display.beep();
						frmMain.promptMessageAnyKey("errNotShippingTrlr");
						efCarcod.clear();
						return CMtfUtil.reenter("");
					}
					else if (CMtfUtil.verify(efTrlrStat.getText(),"C")==1)
					{
						display.beep();
						frmMain.promptMessageAnyKey("errTrlrClosed");
						efCarcod.clear();
						return CMtfUtil.reenter("");
					}
					else if (CMtfUtil.verify(efTrlrStat.getText(),"D")==1)
					{
						display.beep();
						frmMain.promptMessageAnyKey("errTrlrDispatched");
						efCarcod.clear();
						return CMtfUtil.reenter("");
					}
					else if (CMtfUtil.verify(efTrlrCod.getText(),"STO")==1)
					{
						efCarmov.setEnabled(false);
						efCarmov.setVisible(true);
						efCarmov.setEntryRequired(false);
					}
					else if (CMtfUtil.verify(efTrlrCod.getText(),"STO")==0)
					{
						try {
							//mSql : select car_move_id into :carmov from car_move where trlr_id = ':trlr_id'
							rs = null;
							retStatus = 0;
							rs = session.executeDSQL("[select car_move_id into :carmov from car_move where trlr_id = '"+quoteLiteral(efTrlrId.getText())+"' ]");
						}
						catch (MocaException e) {
							retStatus = e.getErrorCode();
						}
					
						if (retStatus == 0) {
							if (rs != null && retStatus == 0) {
								retStatus = CMtfUtil.getResults(display);
								rs = session.getGlobalMocaResults();
							}				
						}
					}
				}
			}	
			return true;
		}
	}


  
	/**
	 * Handles form entry (reset and car-move field setup) and form exit, where the optional
	 * shipment split and the hand-off to CLOSE_TRLR happen.
	 */
	private class UndirCloseTrlrActions extends CWidgetActionAdapter {
		public boolean onFormEntry(IForm frm) throws Exception {

			// Clears values left from any earlier pass, because the hidden fields carry state
			// between handlers.
			frmMain.clearForm();
			
			// Records this form as the previous form in the INIT_POLICIES variables.
			display.setVariable("INIT_POLICIES.prvfrm","UNDIR_CLOSE_TRLR");
			
			// widget: efCarmov
			
			efCarmov.setEnabled(true);
			efCarmov.setVisible(true);
			efCarmov.setEntryRequired(false);
			return true;
		}

		public boolean onFormExit(IForm _frm) throws Exception {
			AFormLogic newFrm = null;
	
			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;
		
			// At least one of dock door or car move must be given before the form can be left.
			if ((CMtfUtil.length(efYardLoc)==0)&&(CMtfUtil.length(efCarmov)==0))
			{
				frmMain.promptMessageAnyKey("errDockOrCarMoveRqd");
				display.beep();
				return CMtfUtil.reenter(frmMain.getIdentifier());
			}
		
			// Set before the SHIP branch so that the trailer id is stored whether or not a split
			// runs.
			display.setVariable("CLOSE_TRLR.trlr_id",efTrlrId.getText());
		
			// Only a trlr_cod of SHIP enters the split pass; every other code goes straight to
			// CLOSE_TRLR.
			if (CMtfUtil.verify(efTrlrCod.getText(),"SHIP")==1)
			{
				try{
					//mSql : list partially loaded stops for shipment split where trlr_id = ':trlr_id'
					rs = null;
					retStatus = 0;
					rs = session.executeDSQL("list partially loaded stops for shipment split where trlr_id = '"+quoteLiteral(efTrlrId.getText())+"'");
				}
				catch (MocaException e) {
					retStatus = e.getErrorCode();
				}
				// A non-zero status from the partially-loaded-stops listing skips the whole split.
				if (retStatus == 0){
					try{
						//mSql : get addon_id catch(-1403) | get menu items into :FORM where usr_id = ':global.usr_id' and locale_id = ':global.locale_id' and mnu_itm = 'mnuitmShpSpltOpr'
						rs = null;
						retStatus = 0;
						// Checks the user's menu permission for the split operation; catch(-1403)
						// applies to the addon_id step of the pipe.
						rs = session.executeDSQL("get addon_id catch(-1403) | get menu items into :FORM where usr_id = '"+quoteLiteral(display.getVariable("global.usr_id"))+"' and locale_id = '"+quoteLiteral(display.getVariable("global.locale_id"))+"' and mnu_itm = 'mnuitmShpSpltOpr'");
					}
					catch (MocaException e) {
						retStatus = e.getErrorCode();
					}
					// On these error paths a fresh UNDIR_CLOSE_TRLR logic is run and this form is
					// cleared, and then execution continues with the next step.
					if (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED){
						frmMain.promptMessageAnyKey("dlgNoPermissionToSplitShipment");
						newFrm = display.createFormLogic("UNDIR_CLOSE_TRLR");
						newFrm.run();
						frmMain.clearForm();
					}
					else if (retStatus != 0){
						frmMain.displayErrorMessage();
						newFrm = display.createFormLogic("UNDIR_CLOSE_TRLR");
						newFrm.run();
						frmMain.clearForm();
					}
					
					if (rs != null && retStatus == 0) {
						retStatus = CMtfUtil.getResults(display);
						rs = session.getGlobalMocaResults();
					}
					// When the autocompletestop policy verifies as "0", the dlgRFNeverCompleteStop
					// message is shown and the form is restarted.
					if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.autocompletestop"),"0")==1)
					{
						frmMain.promptMessageAnyKey("dlgRFNeverCompleteStop");
						newFrm = display.createFormLogic("UNDIR_CLOSE_TRLR");
						newFrm.run();
						frmMain.clearForm();
					}
					try{
						//mSql : validate trailer for ltl where trlr_id = ':trlr_id'
						retStatus = 0;
						// Only the status matters here: 0 marks the trailer as LTL.
						session.executeDSQL("validate trailer for ltl where trlr_id = '"+quoteLiteral(efTrlrId.getText())+"'");
					}
					catch (MocaException e) {
						retStatus = e.getErrorCode();
					}
					boolean isLTLtrl =false;
					if (retStatus ==0){
						isLTLtrl = true;
					}
					// && binds before ||, so the prompt appears for every non-LTL trailer, and for
					// an LTL trailer only when splitshipment is "1". For example, with isLTLtrl
					// true and the policy "0", the test is false and no prompt is shown.
					if (isLTLtrl && "1".equals(display.getVariable("INIT_POLICIES.splitshipment"))||!isLTLtrl){
						if (frmMain.promptMessageYN("dlgOkToSplitShipmentCmplStop")==0)
						{
							newFrm = display.createFormLogic("UNDIR_CLOSE_TRLR");
							newFrm.run();
							frmMain.clearForm();
						}
					}
					// Shows the staging-lane form before the stop queries run.
					newFrm = display.createFormLogic("STAGING_LANE", MtfConstants.EFlow.SHOW_FORM);
					newFrm.run();
					try{
						//mSql : [select cartyp into :cartyp from cardtl, car_move where car_move.carcod = cardtl.carcod and car_move.trlr_id = ':trlr_id']
						rs = null;
						retStatus = 0;
						// Fills efCartyp, which later decides whether the STOP_SEAL form is shown
						// for each stop.
						rs = session.executeDSQL("[select cartyp into :cartyp from cardtl, car_move where car_move.carcod = cardtl.carcod and car_move.trlr_id = '"+quoteLiteral(efTrlrId.getText())+"']");
					}
					catch (MocaException e) {
						retStatus = e.getErrorCode();
					}
					if (retStatus != 0) {
						frmMain.displayErrorMessage();
						newFrm = display.createFormLogic("UNDIR_CLOSE_TRLR");
						newFrm.run();
						frmMain.clearForm();
					}
					if (rs != null && retStatus == 0) {
						retStatus = CMtfUtil.getResults(display);
						rs = session.getGlobalMocaResults();
					}					
					
					try{
						//mSql : [select stop_id into :STOP_SEAL.stop_id from stop, car_move where stop.car_move_id = car_move.car_move_id and nvl(stop.stop_cmpl_flg, 0) <> 1 and car_move.trlr_id = ':trlr_id']
						rs = null;
						retStatus = 0;
						// Binds open stop ids, those whose stop_cmpl_flg is not 1, into the
						// STOP_SEAL.stop_id display variable rather than a field on this form.
						rs = session.executeDSQL("[select stop_id into :STOP_SEAL.stop_id from stop, car_move where stop.car_move_id = car_move.car_move_id and nvl(stop.stop_cmpl_flg, 0) <> 1 and car_move.trlr_id = '"+quoteLiteral(efTrlrId.getText())+"']");
					}
					catch (MocaException e) {
						retStatus = e.getErrorCode();
					}
					if (retStatus != 0) {
						frmMain.displayErrorMessage();
						newFrm = display.createFormLogic("UNDIR_CLOSE_TRLR");
						newFrm.run();
						frmMain.clearForm();
					}
					if (rs != null && retStatus == 0) {
						retStatus = CMtfUtil.getResults(display);
						rs = session.getGlobalMocaResults();
					}
					

			        // Starts the stop counter at "0" and bookmarks the stop result so that each
			        // pass can get back to it after later queries replace the global results.
			        efStoprownum.setText("0");
			        session.addBookMark("stop_bm", rs);
			        if (rs != null) {
			        	// The row count becomes the loop's end value, and a null result counts as
			        	// 0.
			        	efStoprowcount.setText(Integer.toString(rs.getRowCount()));
			        }
			        else {
			        	efStoprowcount.setText(Integer.toString(0));
			        }
									
					while (true)
					{
					
						// Checked first, so with zero stops (count "0" and num "0") the loop ends
						// before doing anything.
						if (efStoprownum.getText().equals(efStoprowcount.getText()) )
						{
							break;
						}
						if (CMtfUtil.compare(efStoprownum.getText(),"0")==1){
						
							// When CMtfUtil.compare of the counter with "0" returns 1, the stop
							// bookmark is restored and getResults is called again before this stop
							// is handled.
							retStatus = CMtfUtil.restoreBookMark(display, "stop_bm");
							rs = session.getGlobalMocaResults();
							
							if (rs != null && retStatus == 0) {
								retStatus = CMtfUtil.getResults(display);
								rs = session.getGlobalMocaResults();
							}					
							
							if (retStatus != 0)
							{
								frmMain.displayErrorMessage();
								newFrm = display.createFormLogic("UNDIR_CLOSE_TRLR");
								newFrm.run();
								frmMain.clearForm();
							}	
						}
						
						// The STOP_SEAL form is shown only when CMtfUtil.verifyString of the car
						// type against "L" and "4" returns 0.
						if (CMtfUtil.verifyString(efCartyp.getText(),"L", "4")==0)
						{
							newFrm = display.createFormLogic("STOP_SEAL", MtfConstants.EFlow.SHOW_FORM);
							newFrm.run();
						}
                        // Moves the counter on, and the end-of-body check compares it with
                        // efStoprowcount.
                        efStoprownum.addString("1");
					
						// Reads the stop id from the display variable, which the stop query or the
						// STOP_SEAL form writes.
						efStopId.setText(display.getVariable("STOP_SEAL.stop_id"));
						
						try{
							//mSql : list partially loaded shipments for shipment split into :ship_id where stop_id = ':stop_id'
							rs = null;
							retStatus = 0;
							rs = session.executeDSQL("list partially loaded shipments for shipment split into :ship_id where stop_id = '"+quoteLiteral(efStopId.getText())+"'");
						}
						catch (MocaException e) {
							retStatus = e.getErrorCode();
						}
						// When no partially loaded shipments exist, the first shipment of the stop
						// is split, with its ship_id piped in as @ship_id.
						if (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED) {	
							try{
								//mSql : [select * from shipment where stop_id = ':stop_id' and rownum <= 1] | split unloaded shipment where ship_id = @ship_id and wh_id = ':global.wh_id'
								rs = null;
								retStatus = 0;
								rs = session.executeDSQL("[select * from shipment where stop_id = '"+quoteLiteral(efStopId.getText())+"' and rownum <= 1] | split unloaded shipment where ship_id = @ship_id and wh_id = '"+quoteLiteral(display.getVariable("global.wh_id"))+"'");
							}
							catch (MocaException e) {
								retStatus = e.getErrorCode();
							}
							if (retStatus != 0) {
								frmMain.displayErrorMessage();
								newFrm = display.createFormLogic("UNDIR_CLOSE_TRLR");
								newFrm.run();
								frmMain.clearForm();
							}	
						}
						else if (retStatus != 0){
							frmMain.displayErrorMessage();
							newFrm = display.createFormLogic("UNDIR_CLOSE_TRLR");
							newFrm.run();
							frmMain.clearForm();
						}
						else {
							if (rs != null && retStatus == 0) {
								retStatus = CMtfUtil.getResults(display);
								rs = session.getGlobalMocaResults();
							}					
				      	 	efShiprownum.setText("0");
				        	session.addBookMark("ship_bm", rs);
				        	if (rs != null) {
				        		efShiprowcount.setText(Integer.toString(rs.getRowCount()));
				        	}
				        	else {
				        		efShiprowcount.setText(Integer.toString(0));
				        	}															
							
							while (true)
							{
								// Same restore pattern as the stop loop, but a failure also clears
								// ship_bm before the restart.
								if (CMtfUtil.compare(efShiprownum.getText(),"0")==1){
								
									retStatus = CMtfUtil.restoreBookMark(display, "ship_bm");
									rs = session.getGlobalMocaResults();
									if (rs != null && retStatus == 0) {
										retStatus = CMtfUtil.getResults(display);
										rs = session.getGlobalMocaResults();
									}	
									
									if (retStatus != 0)
									{
										session.clearBookMark("ship_bm");
										frmMain.displayErrorMessage();
										newFrm = display.createFormLogic("UNDIR_CLOSE_TRLR");
										newFrm.run();
										frmMain.clearForm();
									}
								}
								// The counter is moved on before the split, so the end check after
								// it counts the shipment just handled.
								efShiprownum.addString("1");								
								
								try{
									//mSql : split unloaded shipment where ship_id = ':ship_id' and wh_id = ':global.wh_id' and stop_seal = ':stop_seal' and dstloc = ':dstloc'
									rs = null;
									retStatus = 0;
									// Passes stop_seal and dstloc from the hidden fields together
									// with the current ship_id.
									rs = session.executeDSQL("split unloaded shipment where ship_id = '"+quoteLiteral(efShipId.getText())+"' and wh_id = '"+quoteLiteral(display.getVariable("global.wh_id"))+"' and stop_seal = '"+quoteLiteral(efStopSeal.getText())+"' and dstloc = '"+quoteLiteral(efDstloc.getText())+"'");
								}
								catch (MocaException e) {
									retStatus = e.getErrorCode();
								}
								if (retStatus != 0) {
									frmMain.displayErrorMessage();
									newFrm = display.createFormLogic("UNDIR_CLOSE_TRLR");
									newFrm.run();
									frmMain.clearForm();
								}
								
								// The test sits at the end of the body, so each pass splits a
								// shipment before the counters are compared.
								if (efShiprownum.getText().equals(efShiprowcount.getText()) )
								{
									break;
								}
							}
							// Drops this stop's shipment bookmark before the next stop creates a
							// new one under the same name.
							session.clearBookMark("ship_bm");
						}
						
						if (efStoprownum.getText().equals(efStoprowcount.getText()) )
						{
							break;
						}
						
					}
					// Clears stop_bm and any other bookmark once every stop has been walked.
					session.clearAllBookMarks();
					frmMain.promptMessageAnyKey("dlgShipmentSplitDone");
				}
			}
			
			// These variables, together with CLOSE_TRLR.trlr_id set earlier, are what the
			// CLOSE_TRLR form receives.
			display.setVariable("CLOSE_TRLR.trlr_cod",efTrlrCod.getText());
			
			display.setVariable("CLOSE_TRLR.yard_loc",efYardLoc.getText());
			
			display.setVariable("CLOSE_TRLR.carcod",efCarcod.getText());
			
			newFrm = display.createFormLogic("CLOSE_TRLR");
			newFrm.run();
			// Returns false after CLOSE_TRLR has run, on both the split and the non-split paths.
			return false;
		}
	}

	}
