/*
 * Runs the PUTAWAY_ASSET terminal screen, which moves an asset's load onto the user's device and
 * then passes control to other screens. On form entry, PutawayAssetActions fills the read-only
 * fields from variables of the calling screen, chosen by the params text (ASTIDN or RCVAST). It
 * then looks up the asset type's serial flag and shows either the option prompt for serialized
 * assets or the quantity prompt for the rest. Leaving the option field allocates, moves and
 * processes the load, then runs DEPOSIT_ASSET. Leaving the quantity field may create a receiving
 * asset, checks the quantity and processes the move before going back. Every server call turns a
 * MocaException into its error code, and most calls then beep, show the error and return on a
 * non-zero code.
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

/**
 * The constructor wires every widget and the three inner action classes, which share the inherited
 * frmMain form, display and session along with the fields below.
 */
public class PutawayAsset extends AFormLogic
{
	/**
	 * Widget action validators
	 */
	public IWidgetActionValidator actPutawayAsset;
	public IWidgetActionValidator actQty;
	public IWidgetActionValidator actOption;
	
	/**
	 * Form segments
	 */
	public IFormSegment segDef;
	
	/**
	 * Panel widgets
	 */
	private IStaticText labLblTrkNum;
	private IStaticText labLblAstTyp;
	private IStaticText labLblAstStat;
	private IStaticText labLblAstID;
	public IStaticText labLblQty;
	public IStaticText labLblOptNum1;
	public IStaticText labLblOptNum2;
	public IStaticText labLblOptSel;
	
	/**
	 * Panel hidden fields
	 */
	public IEntryField efActcod;
	public IEntryField efClientId;
	public IEntryField efSerFlg;
	public IEntryField efWhId;
	
	/**
	 * Entry fields
	 */
	public IEntryField efAssetId;
	public IEntryField efAssetStat;
	public IEntryField efAssetTyp;
	public IEntryField efInvnum;
	public IEntryField efLodnum;
	public IEntryField efOption;
	public IEntryField efParams;
	public IEntryField efQty;
	public IEntryField efSupnum;
	public IEntryField efTrknum;
	
	/**
	 * Global commands
	 */
	public ICommand cmdFkeyBack;

	/**
	 * Set to true only when the unreceived empty asset lookup on form entry fails. QtyActions then
	 * creates a receiving asset before the move. Each form entry sets it back to false first.
	 */
	public boolean emptyAssetFlg = false;

	/**
	 * Class Constructor
	 * @param _display
	 * @throws Exception
	 */
	public PutawayAsset(IDisplay _display) throws Exception
	{
		super(_display);
		// Every widget below is created on segDef of this form, so the form must exist before the
		// segment and fields.
		frmMain = display.createForm("PUTAWAY_ASSET");
		//Widget Actions
		actPutawayAsset = this.new PutawayAssetActions();
		// The form-level action is what makes onFormEntry and onFormExit run each time this screen
		// is entered or left.
		frmMain.addWidgetAction(actPutawayAsset);
		
		// Form segments
		segDef = frmMain.createSegment("segDef", false);
		// hidden fields
		
		efSerFlg = segDef.createEntryField("ser_flg");
		// The hidden fields hold context that the server commands read: serial flag, warehouse,
		// activity code, client, supplier, params, invoice and load. The action handlers fill them
		// in; the user does not type them.
		efSerFlg.setVisible(false);

		efWhId = segDef.createEntryField("wh_id");
		efWhId.setVisible(false);

		efActcod = segDef.createEntryField("actcod");
		efActcod.setVisible(false);

		efClientId = segDef.createEntryField("client_id");
		efClientId.setVisible(false);

		efSupnum = segDef.createEntryField("supnum");
		efSupnum.setVisible(false);

		efParams = segDef.createEntryField("params");
		efParams.setVisible(false);

		efInvnum = segDef.createEntryField("invnum");
		efInvnum.setVisible(false);

		efLodnum = segDef.createEntryField("lodnum");
		efLodnum.setVisible(false);

		frmMain.setTitle("ttlAssetPutaway");

		labLblTrkNum = segDef.createStaticText("LblTrkNum");
		efTrknum = segDef.createEntryField("trknum");
		// Tracking number, type, status and asset id are shown disabled, so the user sees what is
		// being put away but cannot edit it; onFormEntry fills them.
		efTrknum.setEnabled(false);
		efTrknum.setVisible(true);
		efTrknum.setEntryRequired(false);

		labLblAstTyp = segDef.createStaticText("LblAstTyp");
		efAssetTyp = segDef.createEntryField("asset_typ");
		efAssetTyp.setEnabled(false);
		efAssetTyp.setVisible(true);
		efAssetTyp.setEntryRequired(false);

		labLblAstStat = segDef.createStaticText("LblAstStat");
		efAssetStat = segDef.createEntryField("asset_stat");
		efAssetStat.setEnabled(false);
		efAssetStat.setVisible(true);
		efAssetStat.setEntryRequired(false);

		labLblAstID = segDef.createStaticText("LblAstID");
		efAssetId = segDef.createEntryField("asset_id");
		efAssetId.setEnabled(false);
		efAssetId.setVisible(true);
		efAssetId.setEntryRequired(false);

		labLblQty = segDef.createStaticText("LblQty");
		efQty = segDef.createEntryField("qty");
		efQty.setEnabled(true);
		efQty.setVisible(true);
		efQty.setEntryRequired(false);
		// Qty is the only field the user can edit in the non-serialized layout, and leaving it
		// runs QtyActions.
		actQty = this.new QtyActions();
        efQty.addWidgetAction(actQty);

		labLblOptNum1 = segDef.createStaticText("LblOptNum1");

		labLblOptNum2 = segDef.createStaticText("LblOptNum2");

		labLblOptSel = segDef.createStaticText("LblOptSel");

		efOption = segDef.createEntryField("option");
		efOption.setAutoTab(true);
		actOption = this.new OptionActions();
        // OptionActions runs the putaway for serialized assets when the user leaves this field.
        efOption.addWidgetAction(actOption);
        
        // Cancel is unbound, which leaves the back key bound below as the way to leave this screen
        // through formBack.
        frmMain.unbind(frmMain.getCancelCommand());
        
        // Global commands
  		cmdFkeyBack = this.new FkeyBackCommand();
  		// The command is hidden from the screen but still fires from the VK_FKEY_BACK key it is
  		// bound to.
  		cmdFkeyBack.setVisible(false);
  		frmMain.bind(cmdFkeyBack);
  		cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
	}
	
	/**
	 * @see com.belberen.mtf.foundation.presentation.AFormLogic#run()
	 */
	@Override
	public void run() throws XInvalidState, XInvalidRequest,
            XInvalidArg, XFailedRequest, XFormAlreadyOnStack
	{
		// interact hands control to the form, and all further work happens inside the widget
		// action callbacks.
		frmMain.interact();
	}

	/**
	 * Doubles single quotes so a value can be placed inside a quoted
	 * literal of a MOCA command.
	 * @param value the value to embed
	 * @return the value with single quotes doubled
	 */
	private static String literal(String value)
	{
		// Every value placed inside a quoted command literal below goes through here. For example,
		// O'Neil becomes O''Neil, so the quote cannot end the literal, and null becomes an empty
		// string.
		return value == null ? "" : value.replace("'", "''");
	}

    /**
	 * Back command.
	 * 
	 * @binds Back
	 */
	private class FkeyBackCommand extends ACommand
	{
		private static final long serialVersionUID = 0L;
		
		/**
		 * Default constructor
		 */
		public FkeyBackCommand()
		{
			super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
		}

		/**
		 * @see com.belberen.mtf.foundation.presentation.ACommand#execute(com.belberen.mtf.foundation.presentation.IContainer)
		 */
		@Override
		public void execute(IContainer _container)
				throws NullPointerException, ClassNotFoundException,
				XFormAlreadyOnStack, XInvalidState, XInvalidRequest,
				XInvalidArg, XFailedRequest, MocaException
		{
			AFormLogic newFrm = null;
			//run the sub-menu form.
			if ( CMtfUtil.verify(efParams.getText(), "ASTIDN") == 1 )
			{
				display.clearField("ASSET_IDENTIFY.asset_typ");
				display.clearField("ASSET_IDENTIFY.asset_stat");
				display.clearField("ASSET_IDENTIFY.client_id");
				display.clearField("ASSET_IDENTIFY.idnqty");
				newFrm = display.createFormLogic("ASSET_IDENTIFY");
				newFrm.run();
			}
			frmMain.formBack();
		}
	}
	
	/**
	 * Widget actions for the "option" entry field
	 * @binds PutawayAsset
	 */
	private class OptionActions extends CWidgetActionAdapter
	{
		public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
		{
			AFormLogic newFrm = null;
			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;

			// The two option checks come before any server call; a rejected option beeps, shows
			// errInvalidOption and re-enters the field.
			if ( CMtfUtil.verify(efOption.getText(), "0") == 1 )
			{
				//THE OPTION ENTERED IS INVALID.
				display.beep();
				frmMain.displayMessage("errInvalidOption");
				return CMtfUtil.reenter("");
			}
			if ( CMtfUtil.compare(efOption.getText(), "2") == 1 )
			{
				//THE OPTION ENTERED IS INVALID.
				display.beep();
				frmMain.displayMessage("errInvalidOption");
				return CMtfUtil.reenter("");
			}
			try
			{
				// rs and retStatus are reset before each call, so a result or code from an earlier
				// call cannot be read as this one's.
				rs = null;
				retStatus = 0;
				// The bracketed statement is plain SQL that finds the load number linked to the
				// displayed asset id; each later command acts on that load.
				rs = session.executeDSQL(
                    "[select asset_link.asset_num lodnum                               from asset_link                             where asset_link.asset_id = '"
                    + literal(efAssetId.getText()) + "']"
                );
			}
			catch(MocaException e)
			{
				retStatus = e.getErrorCode();
			}

			if ( retStatus == 0 )
			{
				if ( rs != null && retStatus == 0 )
				{
					// getResults loads the query rows, and the global results are read again so
					// that getValue takes lodnum from those rows.
					retStatus = CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
				}
				efLodnum.setText(CMtfUtil.getValue(rs, "lodnum"));
			}
			else if ( retStatus != 0 )
			{
				//THERE IS AN ERROR
				display.beep();
				frmMain.displayErrorMessage();
				return CMtfUtil.reenter("");
			}
			// The activity code depends on the option: a verify result of 1 against "1" gives
			// PUT_DRCT and a result of 0 gives PUT_UNDR. The code is then passed to move
			// inventory.
			if ( CMtfUtil.verify(efOption.getText(), "1") == 1 )
			{
				efActcod.setText("PUT_DRCT");
			}
			else if ( CMtfUtil.verify(efOption.getText(), "1") == 0 )
			{
				efActcod.setText("PUT_UNDR");
			}
			if ( CMtfUtil.verify(efOption.getText(), "1") == 1 )
			{
				try
				{
					rs = null;
					retStatus = 0;
					// Only option 1 allocates a location, with movement type RCV, the current
					// building from INIT_POLICIES and the global warehouse.
					rs = session.executeDSQL(
						" allocate location " +
						"     where lodnum      = '" + literal(efLodnum.getText()) + "'" +
						"       and cur_bldg_id = '" + literal(display.getVariable("INIT_POLICIES.cur_bldg_id")) 	+ "'" +
						"       and invmov_typ  = '" + "RCV" + "'" +
						"       and wh_id       = '" + literal(display.getVariable("global.wh_id")) 	+ "'");
				}
				catch(MocaException e)
				{
					retStatus = e.getErrorCode();
				}

				if ( retStatus != 0 )
				{
					//THERE IS AN ERROR
					display.beep();
					frmMain.displayErrorMessage();
					return CMtfUtil.reenter("");
				}
			}
			try
			{
				rs = null;
				retStatus = 0;
				// Moves the load from the tracking number, used as the source location, to the
				// device code, used as the destination, under the fixed part EMPTYPART and the
				// activity code chosen above.
				rs = session.executeDSQL(
					" move inventory " +
					"     where lodnum = '" + literal(efLodnum.getText()) + "'" +
					"       and srcloc = '" + literal(efTrknum.getText()) 	+ "'" +
					"       and dstloc = '" + literal(display.getVariable("global.devcod")) + "'" +
					"       and usr_id = '" + literal(display.getVariable("global.usr_id")) 	+ "'" +
					"       and devcod = '" + literal(display.getVariable("global.devcod")) 	+ "'" +
					"       and actcod = '" + literal(efActcod.getText()) 	+ "'" +
					"       and wh_id  = '" + literal(display.getVariable("global.wh_id")) 	+ "' " +
					"       and prt_client_id = '" + literal(efClientId.getText()) 	+ "'" +
					"       and prtnum = '" + "EMPTYPART" 		 	+ "'");
			}
			catch(MocaException e)
			{
				retStatus = e.getErrorCode();
			}

			if ( retStatus != 0 )
			{
				//THERE IS AN ERROR
				display.beep();
				frmMain.displayErrorMessage();
				return CMtfUtil.reenter("");
			}
			try
			{
				rs = null;
				retStatus = 0;
				rs = session.executeDSQL(
					"process asset move                             where lodnum = '" + literal(efLodnum.getText()) +
					"'                              and wh_id = '" + literal(display.getVariable("global.wh_id")) + "'");
			}
			catch(MocaException e)
			{
				retStatus = e.getErrorCode();
			}

			if ( retStatus != 0 )
			{
				// A failure here only shows the error message, with no beep and no re-entry, and
				// DEPOSIT_ASSET still runs below.
				frmMain.displayErrorMessage();
			}

			//run the sub-menu form.
			newFrm = display.createFormLogic("DEPOSIT_ASSET");
			// The deposit screen runs from inside this field-exit handler, and the handler returns
			// true once that screen returns.
			newFrm.run();
			return true;
		}
	}
	
	/**
	 * Widget actions for the "qty" entry field
	 * @binds PutawayAsset
	 */
	private class QtyActions extends CWidgetActionAdapter
	{
		public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
		{
			AFormLogic newFrm = null;
			int retStatus = 0;
			// The processing message stays up until resetMessageLine near the end, or until an
			// error message replaces it.
			frmMain.displayMessage("stsProcessing");

			// Integer.parseInt throws NumberFormatException for blank or non-numeric text, and
			// that exception leaves this method through its throws clause.
			if( Integer.parseInt(efQty.getText()) > 0 )
			{
				// A receiving asset is created only on the receive path, and only when the entry
				// lookup found no unreceived empty asset. idnqty is sent as the parsed number
				// without quotes, so text "05" is sent as 5.
				if( efParams.getText().equals("RCVAST") && emptyAssetFlg )
				{
					try
					{
						retStatus = 0;
						session.executeDSQL(
								" create receiving asset " +
								" where wh_id = '" + literal(display.getVariable("global.wh_id")) + "'" +
								"    and asset_typ = '" + literal(efAssetTyp.getText()) + "'" +
								"    and asset_stat= '" + literal(efAssetStat.getText()) + "'" +
								"    and trknum    = '" + literal(efTrknum.getText()) 	 + "'" +
								"    and invnum    = '" + literal(efInvnum.getText()) 	 + "'" +
								"    and supnum    = '" + literal(efSupnum.getText()) 	 + "'" +
								"    and client_id = '" + literal(efClientId.getText()) + "'" +
								"    and idnqty    = " + Integer.parseInt(efQty.getText()));
					}
					catch (MocaException e)
					{
						retStatus = e.getErrorCode();
					}

					if ( retStatus != 0 )
					{
						display.beep();
						frmMain.displayErrorMessage();
						return false;
					}
				}
			}

			// A quantity of zero skips both the create and the check, and goes straight to process
			// asset move with rcvqty '0'.
			if ( Integer.parseInt(efQty.getText()) > 0 )
			{
				try
				{
					retStatus = 0;
					// The quantity check is always sent with ser_flg 0, because this field is
					// shown only in the non-serialized layout.
					session.executeDSQL(
							"validate qty for non serialized  empty asset receive " +
							" where wh_id = '" + literal(display.getVariable("global.wh_id")) + "'" +
							"    and asset_typ = '" + literal(efAssetTyp.getText()) + "'" +
							"    and asset_stat= '" + literal(efAssetStat.getText()) + "'" +
							"    and trknum    = '" + literal(efTrknum.getText()) 	 + "'" +
							"    and invnum    = '" + literal(efInvnum.getText()) 	 + "'" +
							"    and supnum    = '" + literal(efSupnum.getText()) 	 + "'" +
							"    and client_id = '" + literal(efClientId.getText()) + "'" +
							"    and qty    = " + Integer.parseInt(efQty.getText()) + " " +
							"    and ser_flg = 0 ");
				}
				catch(MocaException e)
				{
					retStatus = e.getErrorCode();
				}

				if ( retStatus != 0 )
				{
					//THERE IS AN ERROR
					display.beep();
					frmMain.displayErrorMessage();
					// Create and check failures return false, while a failure of the move below
					// re-enters through CMtfUtil.reenter.
					return false;
				}

			}
			try
			{
				retStatus = 0;
				// Unlike idnqty and qty above, rcvqty is sent as the raw field text inside quotes.
				session.executeDSQL(
					"process asset move                             where trknum    = '" + literal(efTrknum.getText()) +
					"'                               and invnum    = '" + literal(efInvnum.getText()) +
					"'                               and wh_id     = '" + literal(display.getVariable("global.wh_id")) +
					"'                               and client_id = '" + literal(efClientId.getText()) +
					"'                               and rcvqty    = '" + literal(efQty.getText()) +
					"'                               and asset_stat= '" + literal(efAssetStat.getText()) +
					"'                               and asset_typ = '" + literal(efAssetTyp.getText()) +
					"'                              and supnum    = '" + literal(efSupnum.getText()) +
					"'");
			}
			catch(MocaException e)
			{
				retStatus = e.getErrorCode();
			}

			if ( retStatus != 0 )
			{
				display.beep();
				frmMain.displayErrorMessage();
				return CMtfUtil.reenter("");
			}

			// On the identify path this clears the identify values and runs that screen again, as
			// the back command does, before this form goes back.
			if ( CMtfUtil.verify(efParams.getText(), "ASTIDN") == 1 )
			{
				display.clearField("ASSET_IDENTIFY.asset_typ");
				display.clearField("ASSET_IDENTIFY.asset_stat");
				display.clearField("ASSET_IDENTIFY.client_id");
				display.clearField("ASSET_IDENTIFY.idnqty");
				newFrm = display.createFormLogic("ASSET_IDENTIFY");
				newFrm.run();
			}
			frmMain.resetMessageLine();
			// A successful quantity step always ends by leaving this form through formBack.
			frmMain.formBack();
			return true;
		}
	}
	
	/**
 	 * Widget actions for the main form
  	 * @binds PutawayAsset
   	 */
	private class PutawayAssetActions extends CWidgetActionAdapter
	{
		public boolean onFormEntry(IForm _frm) throws Exception 
		{
			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;
			// The flag is reset first, so a failed lookup on an earlier entry cannot make
			// QtyActions create an asset this time.
			emptyAssetFlg = false;
			efTrknum.clear();
			efAssetTyp.clear();
			efAssetId.clear();
			efAssetStat.clear();
			efQty.clear();
			efOption.clear();
			// Option defaults to "1" on every entry, which maps to PUT_DRCT and allocation if the
			// user just accepts it.
			efOption.setText("1");
			efOption.setAutoTab(true);
			if ( CMtfUtil.verify(efParams.getText(), "ASTIDN") == 1 )
			{
				// Coming back from serialized capture, the asset id comes from asset_id when
				// par_asset_id has length 0, and from par_asset_id when its length is 1.
				if ( CMtfUtil.verifyPreviousForm(display, "CAPTURE_SER_ASSET_INFORMATION") == 1 )
				{
					frmMain.resetMessageLine();
					if ( CMtfUtil.length(display.getEntryField("CAPTURE_SER_ASSET_INFORMATION.par_asset_id")) == 0 )
					{
						efAssetId.setText(display.getVariable("CAPTURE_SER_ASSET_INFORMATION.asset_id"));
					}
					else if ( CMtfUtil.length(display.getEntryField("CAPTURE_SER_ASSET_INFORMATION.par_asset_id")) == 1 )
					{
						efAssetId.setText(display.getVariable("CAPTURE_SER_ASSET_INFORMATION.par_asset_id"));
					}
				}
				efClientId.setText(display.getVariable("ASSET_IDENTIFY.client_id"));
				efAssetStat.setText(display.getVariable("ASSET_IDENTIFY.asset_stat"));
				// On the identify path the tracking number comes from the rcv_id variable of
				// UNDIR_IDENTIFY, while supplier and invoice come from the same screen.
				efTrknum.setText(display.getVariable("UNDIR_IDENTIFY.rcv_id"));
				efSupnum.setText(display.getVariable("UNDIR_IDENTIFY.supnum"));
				efInvnum.setText(display.getVariable("UNDIR_IDENTIFY.invnum"));
				efAssetTyp.setText(display.getVariable("ASSET_IDENTIFY.asset_typ"));
				efQty.setText(display.getVariable("ASSET_IDENTIFY.idnqty"));
			}
			if ( CMtfUtil.verify(efParams.getText(), "RCVAST") == 1 )
			{
				// The asset id is copied only when the receive screen's asset_id field has length
				// 1. When it has length 0, the unreceived-asset lookup below supplies a quantity
				// instead.
				if ( CMtfUtil.length(display.getEntryField("RECEIVE_ASSET.asset_id")) == 1 )
				{
					efAssetId.setText(display.getVariable("RECEIVE_ASSET.asset_id"));
				}
				efClientId.setText(display.getVariable("RECEIVE_ASSET.client_id"));
				efAssetStat.setText(display.getVariable("RECEIVE_ASSET.asset_stat"));
				efTrknum.setText(display.getVariable("RECEIVE_ASSET.trknum"));
				efSupnum.setText(display.getVariable("RECEIVE_ASSET.supnum"));
				efInvnum.setText(display.getVariable("RECEIVE_ASSET.invnum"));
				efAssetTyp.setText(display.getVariable("RECEIVE_ASSET.asset_typ"));

				if ( CMtfUtil.length(display.getEntryField("RECEIVE_ASSET.asset_id")) == 0 )
				{
					try
					{
						rs = null;
						retStatus = 0;
						// Looks up unreceived non-serialized empty assets on the truck that match
						// every copied key, in the global warehouse.
						rs = session.executeDSQL(
							"list unreceived empty assets for truck                              where trknum     = '" + literal(efTrknum.getText()) +
							"'                                and invnum     = '" + literal(efInvnum.getText()) +
							"'                                and supnum     = '" + literal(efSupnum.getText()) +
							"'                                and client_id  = '" + literal(efClientId.getText()) +
							"'                                and asset_stat = '" + literal(efAssetStat.getText()) +
							"'                                and asset_typ  = '" + literal(efAssetTyp.getText()) +
							"'                                and ser_flg    = 0                               and wh_id      = '" + literal(display.getVariable("global.wh_id")) + "'");
					}
					catch(MocaException e)
					{
						retStatus = e.getErrorCode();
					}

					if ( rs != null && retStatus == 0 )
					{
						retStatus = CMtfUtil.getResults(display);
						rs = session.getGlobalMocaResults();
					}

					// A failed call or a failed getResults both give quantity 0 and set
					// emptyAssetFlg, which later makes QtyActions create the receiving asset.
					if ( retStatus != 0 )
					{
						efQty.setText("0");
						emptyAssetFlg = true;
					}
					else
					{
						// Otherwise the quantity comes from the rcvqty column of the loaded
						// results.
						efQty.setText(rs.getString("rcvqty"));
					}
				}
			}

			try {
				rs = null;
				retStatus = 0;
				// Both entry paths, and any other params value, reach this serial-flag lookup for
				// the displayed asset type.
				rs = session.executeDSQL(
						"[select ser_flg                          from asset_typ                        where asset_typ = '" +
						literal(efAssetTyp.getText()) + "']");
			}
			catch(MocaException e)
			{
				retStatus = e.getErrorCode();
			}
			
			if (rs != null && retStatus == 0)
			{
				retStatus = CMtfUtil.getResults(display);
				rs = session.getGlobalMocaResults();
			}
			
			// On failure efSerFlg keeps whatever text it already held, and that text decides the
			// layout below.
			if (retStatus == 0)
			{
				efSerFlg.setText(CMtfUtil.getValue(rs, "ser_flg"));
			}

			// The serialized layout hides the quantity and shows the required option prompt with
			// its three labels, so OptionActions drives the putaway.
			if ( CMtfUtil.verify(efSerFlg.getText(), "1") == 1 )
			{
		    	efQty.setVisible(false);
		    	efAssetId.setEnabled(false);
		    	efAssetId.setVisible(true);
		    	efAssetId.setEntryRequired(false);
		    	efOption.setVisible(true);
		    	labLblQty.setVisible(false);
		    	efOption.setEnabled(true);
		       	efOption.setEntryRequired(true);
		       	labLblOptNum1.setVisible(true);
		       	labLblOptNum2.setVisible(true);
		       	labLblOptSel.setVisible(true);
			}
			else if ( CMtfUtil.verify(efSerFlg.getText(), "1") == 0 )
			{
		    	efOption.setVisible(false);
		       	labLblOptNum1.setVisible(false);
		       	labLblOptNum2.setVisible(false);
		       	labLblOptSel.setVisible(false);
		       	// THIS IS THE CURRENT ASSET ID.
		    	efAssetId.setVisible(false);
	    		efQty.setEnabled(true);
		    	efQty.setVisible(true);
		    	efQty.setEntryRequired(true);
			}
			return true;
		}

		public boolean onFormExit(IForm _frm) throws Exception 
		{
			// Clearing params on exit means the next entry acts only on the params value the
			// calling screen sets before returning here.
			frmMain.clearForm();
			efParams.clear();
			return false;
		}
	}
}
