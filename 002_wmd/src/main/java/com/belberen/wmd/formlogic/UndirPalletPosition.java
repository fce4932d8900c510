/*
 * Runs a pallet position lookup form with four optional inputs: yard location, carrier code,
 * trailer number and load number. On form exit one MOCA query resolves a hidden trailer id from
 * whichever inputs are filled. A nested length check then either prompts for a missing companion
 * field or passes that trailer id to PALLET_POSITION_DISPLAY through a display variable. The
 * hidden trlr_id field is the only state shared between the query and the branch that opens the
 * display form.
 */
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
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.ICommand;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;

public class UndirPalletPosition extends AFormLogic {

	public IWidgetActionValidator  actUndirPalletPosition;
	public IFormSegment       	    segDef;
	public IEntryField             efCarcod;
	public IEntryField             efLodnum;
	public IEntryField             efTrlrId;
	public IEntryField             efTrlrNum;
	public IEntryField             efYardLoc;
	public ICommand                cmdFkeyBack;

	/**
	 * Every visible input is left optional here; onFormExit enforces the allowed combinations.
	 */
	public UndirPalletPosition( IDisplay _display) throws Exception {
		super( _display);
	 	frmMain = display.createForm( "UNDIR_PALLET_POSITION");

	 	actUndirPalletPosition = new UndirPalletPositionActions();
	 	frmMain.addWidgetAction( actUndirPalletPosition);

	 	segDef = frmMain.createSegment( "segDef", false);

		efTrlrId = segDef.createEntryField("trlr_id");
		efTrlrId.setVisible(false);

	 	frmMain.setTitle( "ttlpalpos");

		efYardLoc = segDef.createEntryField("yard_loc","Label2");
		efYardLoc.setEnabled(true);
		efYardLoc.setVisible(true);
    	efYardLoc.setEntryRequired(false);

		efCarcod = segDef.createEntryField("carcod","LblCarcod");
		efCarcod.setEnabled(true);
		efCarcod.setVisible(true);
    	efCarcod.setEntryRequired(false);

		efTrlrNum = segDef.createEntryField("trlr_num","LblTrlr");
		efTrlrNum.setEnabled(true);
		efTrlrNum.setVisible(true);
    	efTrlrNum.setEntryRequired(false);

		efLodnum = segDef.createEntryField("lodnum","LblLodnum");
		efLodnum.setEnabled(true);
		efLodnum.setVisible(true);
    	efLodnum.setEntryRequired(false);

		// The cancel command is unbound and replaced by a hidden command on the back function key,
		// which calls formBack.
		frmMain.unbind( frmMain.getCancelCommand());
		cmdFkeyBack = new FkeyBackCommand();
		cmdFkeyBack.setVisible(false);
		frmMain.bind( cmdFkeyBack);
		cmdFkeyBack.bind( MtfConstants.VK_FKEY_BACK);

	}

	@Override
	public void run() throws XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, XFormAlreadyOnStack {
		frmMain.interact();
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

	private class UndirPalletPositionActions extends CWidgetActionAdapter {
		/**
		 * The trailer lookup runs before the inputs are checked, so its result is ready in
		 * efTrlrId for whichever branch opens the display.
		 */
		public boolean onFormExit( IForm _frm) throws Exception {
			AFormLogic newFrm = null;

			// The hidden trlr_id: the trailer at the yard location, else of the carrier and trailer
			// number, else the trailer whose plan holds the load.
			try {
				// publish data turns the field text into @variables, and each union branch tags
				// its rows with a rank n. Ordering by n puts the highest-priority match first. For
				// example, if a non-D trailer stands at the yard location and another trailer's
				// plan holds the load, the n=1 row comes first. A thrown MocaException blanks
				// trlr_id.
				session.executeDSQL("publish data where yard_loc = '" + efYardLoc.getText().replace("'", "''")
				    + "' and carcod = '" + efCarcod.getText().replace("'", "''") + "' and trlr_num = '" + efTrlrNum.getText().replace("'", "''")
				    + "' and lodnum = '" + efLodnum.getText().replace("'", "''") + "' and wh_id = '" + display.getVariable("global.wh_id") + "'"
				    + " | [select trlr_id into :trlr_id from (select 1 n, trlr_id from trlr where yard_loc = @yard_loc and yard_loc_wh_id = @wh_id and trlr_stat != 'D'"
				    + " union select 2 n, trlr_id from trlr where carcod = @carcod and trlr_num = @trlr_num"
				    + " union select 3 n, tp.trlr_id from trlr_plan tp, trlr_plan_line tpl where tpl.trlr_plan_id = tp.trlr_plan_id and tpl.picked_lpn = @lodnum) order by n]");
				CMtfUtil.getResults(display);
			} catch (MocaException e) {
				efTrlrId.setText("");
			}

	        // The branches run as follows. All four inputs empty gives errInputRqd, and only a
	        // load number opens the display. A trailer number without a carrier gives
	        // errCarcodRqd, and a carrier without a trailer number gives errTrlrnumRqd. Carrier
	        // plus trailer number opens the display.
	        if ( CMtfUtil.length( efYardLoc) == 0) {
	            if ( CMtfUtil.length( efCarcod) == 0) {
	                if ( CMtfUtil.length( efTrlrNum) == 0) {
	                    if ( CMtfUtil.length( efLodnum) == 0) {
	                        display.beep();
	                        frmMain.promptMessageAnyKey( "errInputRqd");
	                        CMtfUtil.reenter( frmMain.getIdentifier());
	                    } else if ( CMtfUtil.length( efLodnum) == 1) {
	                        display.setVariable( "PALLET_POSITION_DISPLAY.trlr_id", efTrlrId.getText());
	                        newFrm = display.createFormLogic( "PALLET_POSITION_DISPLAY");
	                        newFrm.run();
	                    }
	                } else if ( CMtfUtil.length( efTrlrNum) == 1) {
	                    display.beep();
	                    frmMain.promptMessageAnyKey( "errCarcodRqd");
	                    CMtfUtil.reenter( frmMain.getIdentifier());
	                }
	            } else if ( CMtfUtil.length( efCarcod) == 1) {
	                if ( CMtfUtil.length( efTrlrNum) == 0) {
	                    display.beep();
	                    frmMain.promptMessageAnyKey( "errTrlrnumRqd");
	                    CMtfUtil.reenter( frmMain.getIdentifier());
	                } else if ( CMtfUtil.length( efTrlrNum) == 1) {
	                    display.setVariable( "PALLET_POSITION_DISPLAY.trlr_id", efTrlrId.getText());
	                    newFrm = display.createFormLogic( "PALLET_POSITION_DISPLAY");
	                    newFrm.run();
	                }
	            }
           	} else if  ( CMtfUtil.length( efYardLoc) == 1) {
	             display.setVariable( "PALLET_POSITION_DISPLAY.trlr_id", efTrlrId.getText());
	             newFrm = display.createFormLogic( "PALLET_POSITION_DISPLAY");
	             newFrm.run();
			}

			// Each path, including the error prompts, ends by returning false.
			return( false);
		}
	}
}
