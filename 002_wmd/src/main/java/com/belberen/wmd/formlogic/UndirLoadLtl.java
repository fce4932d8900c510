/*
 * Runs a handheld form for loading an LTL trailer without a directive. The user enters a carrier
 * code or a dock yard location, and each is checked with MOCA queries when the user leaves its
 * field. On form exit the values are handed to the LOAD_LTL_TRLR form logic through display
 * variables. On form entry it first looks for a load at the device's own location and, if that
 * query succeeds, sends the user through DEPOSIT_A. Query literals are built from field text
 * passed through escapeQuotes, and most queries take the warehouse from the global.wh_id display
 * variable.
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
import com.belberen.wmd.mtfutil.CNonInventoryWrkflw;

/**
 * The hidden fields trlr_stat, trlr_cod, trlr_id, bldg_id and junk share their names with the into
 * targets of the queries below, and the yard location validator reads trlr_cod, trlr_stat and
 * trlr_id after its trailer lookup.
 */
public class UndirLoadLtl extends AFormLogic {
	public IWidgetActionValidator  actUndirLoadLtl;
	public IFormSegment            segDef;
	public IEntryField             efBldgId;
	public IEntryField             efCarcod;
	public IWidgetActionValidator  actCarcod;
	public IEntryField             efJunk;
	public IEntryField             efReqnum;
	public IEntryField             efTrlrCod;
	public IEntryField             efTrlrId;
	public IEntryField             efTrlrStat;
	public IEntryField             efYardLoc;
	public IWidgetActionValidator  actYardLoc;
	public ICommand                cmdFkeyBack;

	//   Variables for error message keys
	public static final String ERR_DOCK_OR_CAR_MOVE_RQD = "errDockOrCarMoveRqd";

	/**
	 * Builds the UNDIR_LOAD_LTL form: the form-level handler first, then six hidden fields, then
	 * the two visible inputs, each with its own field-exit validator.
	 */
	public UndirLoadLtl( IDisplay _display) throws Exception {
		super( _display);
 	//   Create the main form.
		frmMain = display.createForm( "UNDIR_LOAD_LTL");

 	//   Create widget actions
		actUndirLoadLtl = new UndirLoadLtlActions();
		frmMain.addWidgetAction( actUndirLoadLtl);

 	//   Create the segment for the main form.
		segDef = frmMain.createSegment( "segDef", false);

 	//   Create entry fields
		efTrlrStat = segDef.createEntryField( "trlr_stat");
		efTrlrStat.setVisible( false);

		efJunk = segDef.createEntryField( "junk");
		efJunk.setVisible( false);

		efReqnum = segDef.createEntryField( "reqnum");
		efReqnum.setVisible( false);

		efTrlrCod = segDef.createEntryField( "trlr_cod");
		efTrlrCod.setVisible( false);

		efBldgId = segDef.createEntryField( "bldg_id");
		efBldgId.setVisible( false);

		efTrlrId = segDef.createEntryField( "trlr_id");
		efTrlrId.setVisible( false);

		frmMain.setTitle( "ttlUndirLoadLtl");

		efCarcod = segDef.createEntryField("carcod","LblCarcod");
		efCarcod.setEnabled(true);
		efCarcod.setVisible(true);
    	// Neither input is required on its own; onFormExit rejects the form only when both carcod
    	// and yard_loc are empty.
    	efCarcod.setEntryRequired(false);
    	actCarcod = new CarcodActions();
    	efCarcod.addWidgetAction(actCarcod);

		efYardLoc = segDef.createEntryField("yard_loc","LblYardloc");
		efYardLoc.setEnabled(true);
		efYardLoc.setVisible(true);
    	efYardLoc.setEntryRequired(false);
    	actYardLoc = new YardLocActions();
    	efYardLoc.addWidgetAction(actYardLoc);

		// The default cancel command is unbound and replaced by a hidden command on the back
		// function key, so that key leaves through formBack.
		frmMain.unbind( frmMain.getCancelCommand());
		cmdFkeyBack = new FkeyBackCommand();
		cmdFkeyBack.setVisible(false);
		frmMain.bind( cmdFkeyBack);
		cmdFkeyBack.bind( MtfConstants.VK_FKEY_BACK);

	}

	//   Here's the method that accepts user input.
	@Override
	public void run() throws XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, XFormAlreadyOnStack {
 		//   Cause the host to send this form to the device.
		frmMain.interact();
	}

	//   Doubles single quotes so entered text stays inside a quoted literal.
	private static String escapeQuotes( String value) {
		// For example, O'Hare becomes O''Hare, and null is returned as null rather than throwing.
		return value == null ? null : value.replace( "'", "''");
	}

	private class FkeyBackCommand extends ACommand {
		//	Default serial version identifier for persistence.
		//	Increment when you change member variables.
		private static final long serialVersionUID = 0L;

		public FkeyBackCommand() {
			super( "cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
		}

		@Override
		public void execute(IContainer _container) throws XFormAlreadyOnStack {
			frmMain.formBack();
		}
	}


	private class CarcodActions extends CWidgetActionAdapter {
		/**
		 * Runs two checks in order, and only when CMtfUtil.length returns 1 for the field. The
		 * carrier must be found in carhdr, then in cardtl with cartyp L. Any MocaException becomes
		 * a nonzero code, which beeps, shows that check's message and returns reenter's result;
		 * otherwise the method returns true.
		 */
		public boolean onFieldExit( IInteractiveWidget _ef) throws Exception {
			int retStatus = 0;

	 		if ( CMtfUtil.length( efCarcod) == 1) {
	 			try	{
	 				retStatus = 0;
	 				session.executeDSQL( "[ select carcod from carhdr where carcod = '" + escapeQuotes( efCarcod.getText()) + "' ]");
	 			} catch( MocaException e) {
	 				retStatus = e.getErrorCode();
	 			}

	 			if ( retStatus != 0) {
	 				display.beep();
	 				frmMain.displayMessage( "errInvalidCarcod");
	 				return( CMtfUtil.reenter( ""));
	 			}

	 			// Reached only after the carhdr lookup succeeded, so errCarcodNotLtl means the
	 			// carrier row exists and only the cardtl lookup with cartyp L failed.
	 			try	{
	 				retStatus = 0;
	 				session.executeDSQL( "[select carcod" +
	 					           		 "    from cardtl" +
	 					           		 "   where carcod = '" + escapeQuotes( efCarcod.getText()) + "'" +
	 					           		 " and cartyp = '" + "L" + "' ]");
	 			} catch( MocaException e) {
	 				retStatus = e.getErrorCode();
	 			}

	 			if ( retStatus != 0) {
	 				display.beep();
	 				frmMain.displayMessage( "errCarcodNotLtl");
	 				return( CMtfUtil.reenter( ""));
	 			}
			}
	 		return( true);
		}
	}
	private class YardLocActions extends CWidgetActionAdapter {
		/**
		 * Validates the dock through three lookups in a fixed order: translate the entered
		 * location, confirm it is a shipment dock door, then find the trailer there. After that it
		 * checks the trailer's code and status and asks CNonInventoryWrkflw about incomplete
		 * trailer services. The first failure beeps, prompts and returns reenter's result; an
		 * empty field skips everything and returns true.
		 */
		public boolean onFieldExit( IInteractiveWidget _ef) throws Exception {
			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;

	 		if ( CMtfUtil.length( efYardLoc) == 1) {
	 			try	{
	 				rs = null;
	 				retStatus = 0;
	 				// The translation runs first so that its results, taken through getResults
	 				// into junk and yard_loc, are applied before the later queries reuse the field
	 				// text.
	 				rs = session.executeDSQL( "get translated storage location into :junk, :yard_loc where inpval = '" +
									 		  escapeQuotes( efYardLoc.getText()) +
									 		  "' and wh_id = '" + escapeQuotes( display.getVariable( "global.wh_id")) + "' ");
	 			} catch( MocaException e) {
	 				retStatus = e.getErrorCode();
	 			}

	 			// Results are pulled only when the query returned a result set and did not throw;
	 			// a nonzero code from getResults also leads to errInvalidDockDoor.
	 			if ( rs != null && retStatus == 0)
	 			{
	 				retStatus = CMtfUtil.getResults( display);
	 				rs = session.getGlobalMocaResults();
	 			}

	                    if ( retStatus != 0) {
				display.beep( );
				frmMain.promptMessageAnyKey( "errInvalidDockDoor");
				return( CMtfUtil.reenter( ""));
			}

	                    retStatus = 0;
	 			try	{
	                        rs = null;
					// Uses the same errInvalidDockDoor message as a failed translation, so the
					// user sees one message for both failures.
					rs = session.executeDSQL( "list shipment dock doors into :bldg_id " +
								   				"where stoloc = '" + escapeQuotes( efYardLoc.getText()) +
								   		"' and wh_id = '" + escapeQuotes( display.getVariable( "global.wh_id")) +
								   		"' ");
				} catch( MocaException e) {
					retStatus = e.getErrorCode();
				}
	                    if ( retStatus != 0) {
            			display.beep();
            			frmMain.promptMessageAnyKey( "errInvalidDockDoor");
            			return( CMtfUtil.reenter( ""));
            		}

	                    if ( rs != null && retStatus == 0) {
		                retStatus = CMtfUtil.getResults( display);
					rs = session.getGlobalMocaResults();
				}

	                    retStatus = 0;
	 			try	{
	                        rs = null;
	 				// The trailer is matched by yard_loc and yard_loc_wh_id. A thrown
	 				// MocaException from this query is reported as errNoTrlrAtDoor.
	 				rs = session.executeDSQL( "[select trlr_id, trlr_stat, carcod, trlr_cod" +
			  		                          " into :trlr_id, :trlr_stat, :carcod, :trlr_cod" +
	 										  " from trlr" +
	 										  " where yard_loc = '" + escapeQuotes( efYardLoc.getText()) + "'" +
	 										  " and yard_loc_wh_id = '" + escapeQuotes( display.getVariable( "global.wh_id"))+ "']");
	 			} catch( MocaException e) {
	 				retStatus = e.getErrorCode();
	 			}

	                    if ( retStatus != 0) {
				display.beep();
				frmMain.promptMessageAnyKey( "errNoTrlrAtDoor");
				return( CMtfUtil.reenter( ""));
			}

	                    if ( rs != null && retStatus == 0) {
		                retStatus = CMtfUtil.getResults( display);
					rs = session.getGlobalMocaResults();
				}

				// These checks read trlr_cod and trlr_stat, which share their names with the into
				// targets of the trailer query, so they must follow that query and its getResults
				// call.
				if ( CMtfUtil.verify( efTrlrCod.getText(), "SHIP") == 0) {
					display.beep();
					frmMain.promptMessageAnyKey( "errTrlrIsReceiving");
					return( CMtfUtil.reenter( ""));
				}

				if ( CMtfUtil.verify( efTrlrStat.getText(), "C") == 1) {
					display.beep();
					frmMain.promptMessageAnyKey( "errTrlrClosed");
					return( CMtfUtil.reenter( ""));
				}
				// On a false answer the method returns false directly, with no beep or reenter
				// call here.
				if (!CNonInventoryWrkflw.checkIncompleteTrlrServices(frmMain, display, session, efTrlrId.getText(), display.getVariable( "global.wh_id")
						)) {
					return( false);
				}
			}
	 		return( true);
		}
	}
	private class UndirLoadLtlActions extends CWidgetActionAdapter {
		/**
		 * Before the form is shown, looks for a load whose storage location equals the device
		 * code. When the query and the reading of lodnum raise no MocaException, the user is
		 * prompted and DEPOSIT_A runs with that lodnum. Either way the form is cleared and
		 * INIT_POLICIES.prvfrm is set, and the method returns true.
		 */
		public boolean onFormEntry( IForm _frm) throws Exception {
			AFormLogic newFrm = null;
			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;
	        String rfLodnum = "";
	         
	        try	{
	        	
	        	rs = null;
	        	retStatus = 0;
	        	rs = session.executeDSQL( "[select lodnum" + 
	              "    from invlod" + 
	              "   where stoloc = '" + escapeQuotes( display.getVariable( "global.devcod")) + "'" + 
	              "    and wh_id = '" +  escapeQuotes( display.getVariable( "global.wh_id")) + "']");
				rs.next();	
				rfLodnum = rs.getString("lodnum");
	        }catch( MocaException e) {
					retStatus = e.getErrorCode();
			}
			// retStatus stays 0 only when neither the query nor rs.getString threw, so that is the
			// only case that opens DEPOSIT_A.
			if(retStatus==0){
        	frmMain.promptMessageAnyKey("errDpsitInvBefLoadTrailer");	
			display.setVariable( "DEPOSIT_A.prvfrm", "UNDIR_LOAD_TRAILER");
            display.setVariable( "DEPOSIT_A.lodnum", rfLodnum);
            
            newFrm = display.createFormLogic( "DEPOSIT_A");
            newFrm.run();
			}
			// Runs after any DEPOSIT_A run, so the form starts empty whether or not a deposit
			// happened.
			frmMain.clearForm();
			display.setVariable( "INIT_POLICIES.prvfrm" ,  "UNDIR_LOAD_LTL");
			return( true);
		}
		public boolean onFormExit( IForm _frm) throws Exception {
			AFormLogic newFrm = null;

	 		// At least one of the two inputs must be filled. With both empty, the user is sent
	 		// back to the form through reenter with the form identifier.
	 		if ( CMtfUtil.length( efCarcod) == 0 && CMtfUtil.length( efYardLoc) == 0) {
	 			display.beep();
	 			frmMain.promptMessageAnyKey( ERR_DOCK_OR_CAR_MOVE_RQD);
	 			return( CMtfUtil.reenter( frmMain.getIdentifier()));
	 		}

			// The yard location text goes to both preferred_dstloc and dock, while carcod may be
			// empty when only a dock was entered.
			display.setVariable( "LOAD_LTL_TRLR.carcod", efCarcod.getText());
			display.setVariable( "LOAD_LTL_TRLR.preferred_dstloc", efYardLoc.getText());
			display.setVariable( "LOAD_LTL_TRLR.dock", efYardLoc.getText());

			newFrm = display.createFormLogic( "LOAD_LTL_TRLR");
			newFrm.run();

                    // Clears the form after LOAD_LTL_TRLR returns and answers false.
                    frmMain.clearForm();
			return( false);
		}
	}
}
