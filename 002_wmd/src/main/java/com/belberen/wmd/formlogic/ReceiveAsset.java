/*
 * Drives a form for receiving assets against a receive truck in the warehouse held in
 * global.wh_id. The constructor builds one segment of entry fields and attaches a handler class to
 * most of them, and each handler runs when its field is left. Carrier, trailer and truck look one
 * another up through rcvtrk joined to trlr, and a resolved match fills and locks all three;
 * invoice and asset fields then fill hidden or dependent fields from lookups. On form exit a
 * select against rcv_asset checks the whole entry, and when it succeeds the PUTAWAY_ASSET form
 * logic is created and run.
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
import com.belberen.wmd.mtfutil.CNonInventoryWrkflw;

public class ReceiveAsset extends AFormLogic
{	
	private class ReceiveAssetActions extends CWidgetActionAdapter
	{
		/**
		 * Resets the form every time it is entered, because the lookup handlers disable the
		 * carrier, trailer and truck fields and AssetTypActions may disable the status field. The
		 * client field depends on how CMtfUtil.verify compares the policy is3plinstalled with "Y":
		 * a result of 0 copies the policy client_id into a hidden field, a result of 1 makes the
		 * user type it, and any other result leaves the field as clearForm left it.
		 */
		public boolean onFormEntry(IForm _frm) throws Exception {
			frmMain.clearForm();
			efAssetStat.setEnabled(true);
			efAssetStat.setVisible(true);
			efAssetStat.setEntryRequired(true);
			if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.is3plinstalled"),"Y") == 0) {
				efClientId.setText(display.getVariable("INIT_POLICIES.client_id"));
				efClientId.setVisible(false);
			}
			else if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.is3plinstalled"),"Y") == 1) {
				efClientId.setEnabled(true);
				efClientId.setVisible(true);
				efClientId.setEntryRequired(true);
			}
			efCarCod.setEnabled(true);
			efCarCod.setVisible(true);
			efCarCod.setEntryRequired(false);
			efTrlrNum.setEnabled(true);
			efTrlrNum.setVisible(true);
			efTrlrNum.setEntryRequired(false);
			efTrkNum.setEnabled(true);
			efTrkNum.setVisible(true);
			efTrkNum.setEntryRequired(true);
			return true;
		}
		
		/**
		 * The rcv_asset select runs only to see whether it raises a MocaException; its rows are
		 * never read. The handler returns false on both paths, so the putaway form runs in place
		 * of a normal exit from this form.
		 */
		public boolean onFormExit(IForm _frm) throws Exception {
			AFormLogic newFrm = null;
			
			try {
				// an empty field matches a column that holds no value
				session.executeDSQL("" +
					"[select 1 " +
					"	 from rcv_asset " +
					"	where trknum = '" + sqlQuote(efTrkNum.getText()) + "'" +
					"	  and nvl(invnum, '-') = nvl('" + sqlQuote(efInvnum.getText()) + "', '-')" +
					"	  and nvl(supnum, '-') = nvl('" + sqlQuote(efSupnum.getText()) + "', '-')" +
					"     and nvl(client_id, '-') = nvl('" + sqlQuote(efClientId.getText()) + "', '-')" +
					"     and nvl(asset_stat, '-') = nvl('" + sqlQuote(efAssetStat.getText()) + "', '-')" +
					"     and asset_typ = '" + sqlQuote(efAssetTyp.getText()) + "'" +
					"	 and wh_id = '" + display.getVariable("global.wh_id") + "']");
			} catch (MocaException e) {
				// a failed check keeps the user on the form and does not start putaway
				display.beep();
				frmMain.displayErrorMessage(e);
				return false;
			}
			
			// The RCVAST mode is stored on the display before the putaway form logic is created
			// and run, so the value is already set when that form starts.
			display.setVariable("PUTAWAY_ASSET.params", "RCVAST");
			newFrm = display.createFormLogic("PUTAWAY_ASSET");
			newFrm.run();
			return false;
		}
	}
	
	/**
	 * Takes the place of the cancel command that the constructor unbinds. It calls formBack on the
	 * main form when the back function key is pressed.
	 */
	private class FkeyBackCommand extends ACommand
	{
		private static final long serialVersionUID = 0L;	
		
		public FkeyBackCommand() {
			super(COMMAND_NAME, LABEL, "lblFkeyBack", '1');
		}
		
		public void execute(IContainer _container) throws XFormAlreadyOnStack
		{
			frmMain.formBack();
		}
	}
	
	private class CarCodActions extends CWidgetActionAdapter {
		/**
		 * A blank carrier passes without a lookup. Otherwise the query lists every receive truck
		 * in the warehouse whose trailer belongs to this carrier. Several matches leave the fields
		 * open so the user can narrow them with a trailer or truck number. A single match must
		 * pass CNonInventoryWrkflw.checkIncompleteTrlrServices before the trailer and truck are
		 * filled in, and a failed check rejects the exit.
		 */
		public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {
			MocaResults rs;
			rs = session.getGlobalMocaResults();
			
			if (efCarCod.getText().length() > 0) {
				try {
					rs = null;
					rs = session.executeDSQL("" +
							"[select rcvtrk.trknum, " +
							"        trlr.trlr_num, " +
							"        trlr.trlr_id " +
							"   from rcvtrk, " +
							"        trlr " +
							"  where trlr.carcod  = '" + sqlQuote(efCarCod.getText()) + "'" +
							"    and rcvtrk.wh_id = '" + display.getVariable("global.wh_id") + "' " +
							"    and trlr.trlr_id = rcvtrk.trlr_id]");
					// Moves to the first row so that the getString calls below can read it.
					rs.next();
					
					// For example, a carrier with two trailers that each have a receive truck
					// gives two rows, so the handler accepts the carrier and leaves the trailer
					// field for the user.
					if (rs.getRowCount() > 1)
						return true;
					else if (CNonInventoryWrkflw.checkIncompleteTrlrServices(frmMain, display, session, rs.getString("trlr_id"), display.getVariable("global.wh_id"))) {
						efTrlrNum.setText(rs.getString("trlr_num"));
						efTrkNum.setText(rs.getString("trknum"));
					} else
						return false;

					// A resolved trailer and truck are locked as read-only but stay visible and
					// are no longer required. Only onFormEntry unlocks them again. Focus then
					// skips ahead to the invoice.
					efCarCod.setEnabled(false);
					efCarCod.setVisible(true);
					efCarCod.setEntryRequired(false);
					efTrlrNum.setEnabled(false);
					efTrlrNum.setVisible(true);
					efTrlrNum.setEntryRequired(false);
					efTrkNum.setEnabled(false);
					efTrkNum.setVisible(true);
					efTrkNum.setEntryRequired(false);
					efInvnum.setFocus();

				} catch (MocaException e) {
					// eDB_NO_ROWS_AFFECTED means no trailer of this carrier has a receive truck
					// here, and it gets its own prompt. Any other database error is shown as it
					// is.
					if (e.getErrorCode() == WMDErrors.eDB_NO_ROWS_AFFECTED) {
						display.beep();
						frmMain.promptMessageAnyKey("errInvalidCarcod");
					} else {
						display.beep();
						frmMain.displayErrorMessage(e);	
					}	
					return false;					
				}
			}
			return true;
		}
	}
	
	private class TrlrNumActions extends CWidgetActionAdapter {
		/**
		 * Works like the carrier handler but is keyed on the trailer number. It narrows by carrier
		 * when one has already been entered, and it fills in the truck and carrier.
		 */
		public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {
			MocaResults rs;
			String whereClause = "";
			rs = session.getGlobalMocaResults();

			if (efTrlrNum.getText().length() > 0) {

				try {
					rs = null;
					// For example, a carrier of ABC adds the condition " and trlr.carcod = 'ABC'"
					// just before the closing bracket of the query.
					if (efCarCod.getText().length() > 0)
						whereClause += " and trlr.carcod = '" + sqlQuote(efCarCod.getText()) + "'";
					rs = session.executeDSQL("" +
							"[select rcvtrk.trknum, " +
							"        trlr.carcod, " +
							"        trlr.trlr_id " +
							"   from rcvtrk, " +
							"        trlr " +
							"  where trlr.trlr_num = '" + sqlQuote(efTrlrNum.getText()) + "'" +
							"    and trlr.trlr_id  = rcvtrk.trlr_id " +
							"    and rcvtrk.wh_id  = '" + display.getVariable("global.wh_id") + "' " +
							whereClause + "]");
					rs.next();
					
					if (rs.getRowCount() > 1)
						return true;
					else if (CNonInventoryWrkflw.checkIncompleteTrlrServices(frmMain, display, session, rs.getString("trlr_id"), display.getVariable("global.wh_id"))) {
						efTrkNum.setText(rs.getString("trknum"));
						efCarCod.setText(rs.getString("carcod"));
					} else
						return false;
					
					efCarCod.setEnabled(false);
					efCarCod.setVisible(true);
					efCarCod.setEntryRequired(false);
					efTrlrNum.setEnabled(false);
					efTrlrNum.setVisible(true);
					efTrlrNum.setEntryRequired(false);
					efTrkNum.setEnabled(false);
					efTrkNum.setVisible(true);
					efTrkNum.setEntryRequired(false);
					efInvnum.setFocus();

				} catch (MocaException e) {
					if (e.getErrorCode() == WMDErrors.eDB_NO_ROWS_AFFECTED) {
						display.beep();
						frmMain.promptMessageAnyKey("errInvalidTrlr_num");
					} else {
						display.beep();
						frmMain.displayErrorMessage(e);	
					}	
					return false;	
				}
			}
			return true;
		}
	}
	
	private class TrkNumActions extends CWidgetActionAdapter {
		/**
		 * Keyed on the truck number and narrowed by any carrier and trailer already entered. It
		 * has no row-count check, so the first row returned is used. Unlike the other two lookups,
		 * it leaves focus where the form puts it.
		 */
		public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {
			MocaResults rs;
			String whereClause = "";
			rs = session.getGlobalMocaResults();

			if (efTrkNum.getText().length() > 0) {
				// With both carrier and trailer filled in, two conditions are added, so the truck
				// must match that exact carrier and trailer pair.
				if (efCarCod.getText().length() > 0)
					whereClause += " and trlr.carcod = '" + sqlQuote(efCarCod.getText()) + "'";
				if (efTrlrNum.getText().length() > 0)
					whereClause += " and trlr.trlr_num = '" + sqlQuote(efTrlrNum.getText()) + "'";
				try {
					rs = null;
					rs = session.executeDSQL("" +
							"[select trlr.carcod, " +
							"        trlr.trlr_num, " +
							"        trlr.trlr_id " +
							"   from trlr, " +
							"        rcvtrk " +
							"  where trlr.trlr_id  = rcvtrk.trlr_id " +
							"    and rcvtrk.trknum = '" + sqlQuote(efTrkNum.getText()) + "'" +
							"    and rcvtrk.wh_id  = '" + display.getVariable("global.wh_id") + "' " +
							whereClause + "]");
					rs.next();
					// The trailer-services check decides whether the found trailer and carrier are
					// copied into the form. A false result rejects the exit and leaves all three
					// fields editable.
					if (CNonInventoryWrkflw.checkIncompleteTrlrServices(frmMain, display, session, rs.getString("trlr_id"), display.getVariable("global.wh_id"))) {
						efTrlrNum.setText(rs.getString("trlr_num"));
						efCarCod.setText(rs.getString("carcod"));
					} else
						return false;

					efCarCod.setEnabled(false);
					efCarCod.setVisible(true);
					efCarCod.setEntryRequired(false);
					efTrlrNum.setEnabled(false);
					efTrlrNum.setVisible(true);
					efTrlrNum.setEntryRequired(false);
					efTrkNum.setEnabled(false);
					efTrkNum.setVisible(true);
					efTrkNum.setEntryRequired(false);


				} catch (MocaException e) {
					if (e.getErrorCode() == WMDErrors.eDB_NO_ROWS_AFFECTED) {
						display.beep();
						frmMain.promptMessageAnyKey("errInvalidTrknum");
					} else {
						display.beep();
						frmMain.displayErrorMessage(e);	
					}	
					return false;	
				}
			}
			return true;
		}
	}

	private class InvnumActions extends CWidgetActionAdapter
	{
		/**
		 * Fetches invoice details for the truck and invoice through the get rf receive invoice
		 * info command. Any MocaException shows the pending error and makes the user re-enter the
		 * invoice.
		 */
		public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {
			MocaResults rs;
			int retStatus;
				
			rs = null;
			retStatus = 0;
			try {
				rs = session.executeDSQL("" +
					"get rf receive invoice info " +
					"  where trknum = '" + sqlQuote(efTrkNum.getText()) + "'" +
					"   and invnum = '" + sqlQuote(efInvnum.getText()) + "'" +
					"  and wh_id = '" +  display.getVariable("global.wh_id") + "'");
					
			} catch (MocaException e)  {
				retStatus = e.getErrorCode();
			}
			
			if (retStatus == 0)
			{
				// The values are read from the session's global results after CMtfUtil.getResults,
				// not from the result set that executeDSQL returned.
				if (rs != null && retStatus == 0) { retStatus = CMtfUtil.getResults(display); rs = session.getGlobalMocaResults();}
				{
					// The supplier field is hidden, so it is filled only here. The rcv_asset check
					// on form exit later compares its value with supnum.
					efSupnum.setText(CMtfUtil.getValue(rs,"supnum"));
				}
			}
			else if (retStatus != 0)
			{
				frmMain.displayErrorMessage();
				return CMtfUtil.reenter("");
			}
			return true;
		}
	}
	private class AssetTypActions extends CWidgetActionAdapter
	{
		/**
		 * Reads ser_flg for the entered type among types in the INV category. A lookup failure
		 * shows errInvalidAssetTyp and sends the user back to the field.
		 */
		public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {
			MocaResults rs;
			int retStatus;
				
			rs = null;
			retStatus = 0;
			try {
				rs = session.executeDSQL("" +
					"[select ser_flg " +
					"   from asset_typ " +
					"  where asset_cat = 'INV' " +
					"    and asset_typ = '" + sqlQuote(efAssetTyp.getText()) + "']");
					
			} catch (MocaException e)  {
				retStatus = e.getErrorCode();
			}
			
			if (retStatus != 0)
			{
				display.beep();
				frmMain.displayMessage("errInvalidAssetTyp");
				return CMtfUtil.reenter("");
			}
			else if (rs != null && retStatus == 0)
			{
				retStatus = CMtfUtil.getResults(display);
				rs = session.getGlobalMocaResults();
			}
			
			{
				// The hidden ser_flg field controls which field the user fills in next. When
				// verify against "1" returns 1, the asset id is required and the status is locked.
				// When it returns 0, the status is required and the asset id is locked. Any other
				// result leaves both fields unchanged.
				efSerFlg.setText(CMtfUtil.getValue(rs,"ser_flg"));
				
				if (CMtfUtil.verify(efSerFlg.getText(),"1") == 1) {
					efAssetStat.setEnabled(false);
					efAssetStat.setVisible(true);
					efAssetStat.setEntryRequired(false);
					efAssetId.setEnabled(true);
					efAssetId.setVisible(true);
					efAssetId.setEntryRequired(true);
				}
				else if (CMtfUtil.verify(efSerFlg.getText(),"1") == 0) {
					efAssetStat.setEnabled(true);
					efAssetStat.setVisible(true);
					efAssetStat.setEntryRequired(true);
					efAssetId.setEnabled(false);
					efAssetId.setVisible(true);
					efAssetId.setEntryRequired(false);
				}
				
				
			}
			return true;
		}
	}
	
	private class AssetStatActions extends CWidgetActionAdapter
	{
		/**
		 * Checks the entered status against the code descriptions for the asset_stat column. The
		 * rows are discarded, so only whether the command raises an error decides the outcome.
		 */
		public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
		{
			int retStatus = 0;
			try {
				retStatus = 0;
				session.executeDSQL("" +
					"list code descriptions " +
					"   where colnam = 'asset_stat' " +
					"    and colval = '" + sqlQuote(efAssetStat.getText()) + "' ");
			} catch (MocaException e) {
				retStatus = e.getErrorCode();
			}
			
			if (retStatus != 0)
			{
				display.beep();
				frmMain.displayErrorMessage();
				return CMtfUtil.reenter("");
			}
			return true;
		}
	}
	
	private class AssetIdActions extends CWidgetActionAdapter
	{
		/**
		 * Finds the receive line for this truck, invoice and asset id whose received quantity,
		 * with null taken as 0, still differs from idnqty. For example, idnqty 5 with rcvqty null
		 * compares 0 with 5 and matches, while rcvqty 5 is excluded and shows errInvalidAssetID.
		 */
		public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {
			MocaResults rs;
			int retStatus;
				
			rs = null;
			retStatus = 0;
			try {
				retStatus = 0;
				rs = session.executeDSQL("" +
					"[select client_id, " +
					"                                  asset_stat" +
					"                              from rcv_asset" +
					"                            where trknum = '" + sqlQuote(efTrkNum.getText()) + "'" +
					"                              and invnum = '" + sqlQuote(efInvnum.getText()) + "'" +
					"                              and asset_id = '" + sqlQuote(efAssetId.getText()) + "'" +
					"                              and (nvl(rcvqty, 0) != idnqty)" +
					"                             and wh_id = '" + display.getVariable("global.wh_id") + "']");
					
			} catch (MocaException e)  {
				retStatus = e.getErrorCode();
			}
			
			if (retStatus != 0)
			{
				display.beep();
				frmMain.displayMessage("errInvalidAssetID");
				return CMtfUtil.reenter("");
			}
			else if (rs != null && retStatus == 0)
			{
				retStatus = CMtfUtil.getResults(display);
				 rs = session.getGlobalMocaResults();
			}
			{
				// Copies the line's status and client into the form so that the rcv_asset check on
				// form exit compares against this row's own values.
				efAssetStat.setText(CMtfUtil.getValue(rs,"asset_stat"));
				efClientId.setText(CMtfUtil.getValue(rs,"client_id"));
			}
			return true;
		}
	}


		/**
		 * These are passed to the FkeyBackCommand constructor as its command name and label.
		 */
		private static final String COMMAND_NAME       = "cmdFkeyBack";
		private static final String LABEL              = "FkeyBack";
		
		// doubles single quotes so entered text stays inside its string literal
		private static String sqlQuote(String value) {
			return value == null ? null : value.replace("'", "''");
		}
		
		/**
		 * Builds the form and attaches each field's handler to its field. The hidden fields
		 * ser_flg, supnum and astyp are created first, and then the fields the user sees. The
		 * client field is created without a handler of its own.
		 */
		public ReceiveAsset(IDisplay _display) throws Exception {
			super(_display);
		frmMain = display.createForm("RECEIVE_ASSET");
		actReceiveAsset = new ReceiveAssetActions();
		frmMain.addWidgetAction(actReceiveAsset);
		segDef = frmMain.createSegment("segDef", false);
		efSerFlg = segDef.createEntryField("ser_flg");
		efSerFlg.setVisible(false);
		efSupnum = segDef.createEntryField("supnum");
		efSupnum.setVisible(false);
		efAstyp = segDef.createEntryField("astyp");
		efAstyp.setVisible(false);
		frmMain.setTitle("ttlReceiveAsset");
		efCarCod = segDef.createEntryField("carcod", "lblCarCod");
		efCarCod.setEnabled(true);
		efCarCod.setVisible(true);
		efCarCod.setEntryRequired(false);
		actCarCod = new CarCodActions();
		efCarCod.addWidgetAction(actCarCod);
		efTrlrNum = segDef.createEntryField("trlr_num", "lblTrlrNum");
		efTrlrNum.setEnabled(true);
		efTrlrNum.setVisible(true);
		efTrlrNum.setEntryRequired(false);
		actTrlrNum = new TrlrNumActions();
		efTrlrNum.addWidgetAction(actTrlrNum);
		efTrkNum = segDef.createEntryField("trknum", "Lbltrknum");
		efTrkNum.setEnabled(true);
		efTrkNum.setVisible(true);
		efTrkNum.setEntryRequired(true);
		actTrkNum = new TrkNumActions();
		efTrkNum.addWidgetAction(actTrkNum);
		efInvnum = segDef.createEntryField("invnum", "Lblinvnum");
		efInvnum.setEnabled(true);
		efInvnum.setVisible(true);
		efInvnum.setEntryRequired(true);
		actInvnum = new InvnumActions();
		efInvnum.addWidgetAction(actInvnum);
		efAssetTyp = segDef.createEntryField("asset_typ", "Lblasttyp");
		efAssetTyp.setEnabled(true);
		efAssetTyp.setVisible(true);
		efAssetTyp.setEntryRequired(true);
		actAssetTyp = new AssetTypActions();
		efAssetTyp.addWidgetAction(actAssetTyp);
		efAssetId = segDef.createEntryField("asset_id", "Lblastid");
		// The asset id starts locked. Only AssetTypActions enables it, according to the flag
		// stored for the asset type.
		efAssetId.setEnabled(false);
		efAssetId.setVisible(true);
		efAssetId.setEntryRequired(false);
		actAssetId = new AssetIdActions();
		efAssetId.addWidgetAction(actAssetId);
		efAssetStat = segDef.createEntryField("asset_stat", "Lblaststs");
		efAssetStat.setEnabled(true);
		efAssetStat.setVisible(true);
		efAssetStat.setEntryRequired(true);
		actAssetStat = new AssetStatActions();
		efAssetStat.addWidgetAction(actAssetStat);
		efClientId = segDef.createEntryField("client_id", "Lblclient");
		efClientId.setEnabled(true);
		efClientId.setVisible(true);
		efClientId.setEntryRequired(true);		
		
		// With cancel unbound, the back function key bound below is the command this form binds
		// for leaving it.
		frmMain.unbind(frmMain.getCancelCommand());
		
		//bind key to go back
		cmdFkeyBack = new FkeyBackCommand();
		// The command is hidden but still bound to the back key, so the key works even though no
		// label is shown for it.
		cmdFkeyBack.setVisible(false);
		frmMain.bind(cmdFkeyBack);
		cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
	}
		
		/**
		 * Hands control to the form. The handlers above run from within this interaction as the
		 * user enters and leaves fields.
		 */
		public void run() throws XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, XFormAlreadyOnStack {
			frmMain.interact();
	}
		/**
		 * The inner handler classes share these widgets as state and change one another's fields.
		 * For example, TrkNumActions writes the carrier and trailer fields and locks them.
		 */
		public IWidgetActionValidator actReceiveAsset;
		public IFormSegment segDef;
		public IEntryField efAssetId;
		public IWidgetActionValidator actAssetId;
		public IEntryField efAssetStat;
		public IWidgetActionValidator actAssetStat;
		public IEntryField efAssetTyp;
		public IWidgetActionValidator actAssetTyp;
		public IEntryField efAstyp;
		public IEntryField efClientId;
		public IEntryField efInvnum;
		public IWidgetActionValidator actInvnum;
		public IEntryField efSerFlg;
		public IEntryField efSupnum;
		private IEntryField efTrkNum;
		private IWidgetActionValidator actTrkNum;
		private IEntryField efCarCod;
		private IWidgetActionValidator actCarCod;
		private IEntryField efTrlrNum;
		private IWidgetActionValidator actTrlrNum;
		public ICommand cmdFkeyBack;
	}
