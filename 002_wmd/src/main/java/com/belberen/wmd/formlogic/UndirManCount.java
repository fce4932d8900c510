/*
 * Runs a manual count screen in which the user scans one identifier and the code turns it into a
 * released count batch. The constructor builds form UNDIR_MAN_COUNT with a single visible entry
 * field, efInvid, and many hidden fields that serve as shared state. The handlers must run in
 * order. onFormEntry clears that state and loads the MAN count type settings. onFieldExit on
 * efInvid resolves the scanned value to a column (stoloc, lodnum, subnum or dtlnum) and fills the
 * hidden fields from MOCA lookups. onFormExit then uses those fields to check for open work,
 * create and release the batch, and run CYCLE_COUNT, LPN_COUNT or INV_ADJUST.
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

public class UndirManCount extends AFormLogic{

	/**
	 * Form-level handler installed on frmMain in the constructor; it carries the entry reset and
	 * the whole count set-up done on exit.
	 */
	public IWidgetActionValidator actUndirManCount;
	/**
	 * The only segment; every label and entry field of the form is created on it.
	 */
	public IFormSegment segDef;

	/**
	 * Static label created next to efInvid, the one field the user types or scans into.
	 */
	private IStaticText labLblInvid;
	/**
	 * The entry fields below, apart from efInvid, are hidden in the constructor. They are working
	 * storage written by onFieldExit and onFormEntry and read back by onFormExit when it builds
	 * MOCA command text.
	 */
	public IEntryField efCntId;
	public IEntryField efCntSeqNum;
	public IEntryField efCntbat;
	public IEntryField efCntgrp;
	public IEntryField efCntmod;
	public IEntryField efCnttyp;
	public IEntryField efColnam;
	public IEntryField efCommand;
	public IEntryField efCyccnt;
	public IEntryField efDtlFlg;
	public IEntryField efDtlnum;
	public IEntryField efDummyCol;
	public IEntryField efEndLocCnt;
	public IEntryField efFwiflg;
	public IEntryField efGencod;
	public IEntryField efInvid;
	/**
	 * Field-level handler on efInvid; its onFieldExit runs the identifier resolution that
	 * onFormExit depends on.
	 */
	public IWidgetActionValidator actInvid;
	public IEntryField efLocsts;
	public IEntryField efLodlvl;
	public IEntryField efLodnum;
	public IEntryField efMixedLoadFlg;
	public IEntryField efNumrows;
	public IEntryField efParmList;
	public IEntryField efPckcod;
	public IEntryField efPndcnt;
	public IEntryField efPrtClientId;
	public IEntryField efPrtnum;
	public IEntryField efStoloc;
	public IEntryField efSubnum;
	public IEntryField efTmpfld;
	public IEntryField efUntqty;
	public IEntryField efUseflg;
	public IEntryField efWhereClause;
	public IEntryField efLPNOprcod;
	/**
	 * Back command that takes the place of the form's cancel command, which the constructor
	 * unbinds.
	 */
	public ICommand cmdFkeyBack;
	
	/**
	 * Message key strings published as public constants of the form logic.
	 */
	public static final String STS_CNT_COMPLETE = "stsCycleCountsComplete";
	public static final String ERR_INV_STOLOC = "errInvalidStoloc";

	/**
	 * Description of method UndirManCount initialize instance variables and display objects
	 * for this form
	 * 
	 * @param _display
	 * @throws Exception
	 */
	public UndirManCount(IDisplay _display) throws Exception {
		// The AFormLogic constructor runs first with the display, which the next line uses to
		// create frmMain.
		super(_display);

		// The same form name is used when the handlers re-create this form after an error. It is
		// also the prefix of the display variables that the back command clears.
		frmMain = display.createForm("UNDIR_MAN_COUNT");

		// Install Form level Widget Actions
		actUndirManCount = new UndirManCountActions();
		frmMain.addWidgetAction(actUndirManCount);
		
		// Instantiate the form segment
		segDef = frmMain.createSegment("segDef", false);

		//Instantiate Entry fields
		efGencod = segDef.createEntryField("gencod");
		// Hidden fields can still be written and read by the handlers; setVisible(false) only
		// keeps them off the screen.
		efGencod.setVisible(false);

		efDtlnum = segDef.createEntryField("dtlnum");
		efDtlnum.setVisible(false);

		efParmList = segDef.createEntryField("parm_list");
		efParmList.setVisible(false);

		efLodnum = segDef.createEntryField("lodnum");
		efLodnum.setVisible(false);
		
		efCommand = segDef.createEntryField("command");
		efCommand.setVisible(false);

		efCntId = segDef.createEntryField("cnt_id");
		efCntId.setVisible(false);

		efStoloc = segDef.createEntryField("stoloc");
		efStoloc.setVisible(false);

		efColnam = segDef.createEntryField("colnam");
		efColnam.setVisible(false);

		efPrtClientId = segDef.createEntryField("prt_client_id");
		efPrtClientId.setVisible(false);

		efLodlvl = segDef.createEntryField("lodlvl");
		efLodlvl.setVisible(false);

		efTmpfld = segDef.createEntryField("tmpfld");
		efTmpfld.setVisible(false);

		efPckcod = segDef.createEntryField("pckcod");
		efPckcod.setVisible(false);

		efUseflg = segDef.createEntryField("useflg");
		efUseflg.setVisible(false);

		efCntbat = segDef.createEntryField("cntbat");
		efCntbat.setVisible(false);

		efCntgrp = segDef.createEntryField("cntgrp");
		efCntgrp.setVisible(false);

		efNumrows = segDef.createEntryField("numrows");
		efNumrows.setVisible(false);

		efPrtnum = segDef.createEntryField("prtnum");
		efPrtnum.setVisible(false);

		efDtlFlg = segDef.createEntryField("dtl_flg");
		efDtlFlg.setVisible(false);

		efDummyCol = segDef.createEntryField("dummy_col");
		efDummyCol.setVisible(false);
		
		efCntmod = segDef.createEntryField("cntmod");
		efCntmod.setVisible(false);

		efLocsts = segDef.createEntryField("locsts");
		efLocsts.setVisible(false);

		efCyccnt = segDef.createEntryField("cyccnt");
		efCyccnt.setVisible(false);

		efUntqty = segDef.createEntryField("untqty");
		efUntqty.setVisible(false);

		efSubnum = segDef.createEntryField("subnum");
		efSubnum.setVisible(false);
		
		efCntSeqNum = segDef.createEntryField("cnt_seq_num");
		efCntSeqNum.setVisible(false);

		efMixedLoadFlg = segDef.createEntryField("mixed_load_flg");
		efMixedLoadFlg.setVisible(false);

		efFwiflg = segDef.createEntryField("fwiflg");
		efFwiflg.setVisible(false);
		
		efWhereClause = segDef.createEntryField("where_clause");
		efWhereClause.setVisible(false);

		efCnttyp = segDef.createEntryField("cnttyp");
		efCnttyp.setVisible(false);

		efEndLocCnt = segDef.createEntryField("end_loc_cnt");
		efEndLocCnt.setVisible(false);

		efPndcnt = segDef.createEntryField("pndcnt");
		efPndcnt.setVisible(false);
		
		// Filled on form entry from the cnttyp row; onFormExit needs a value here before it
		// chooses LPN_COUNT over CYCLE_COUNT.
		efLPNOprcod = segDef.createEntryField("lpncnt_oprcod");
		efLPNOprcod.setVisible(false);

		//Title
		frmMain.setTitle("ttlundirManCycleCount");

		//Instantiate entry fields for user input
		labLblInvid = segDef.createStaticText("LblInvid");

		// The scan field is created after the title and label, and it is the only field left
		// enabled, visible and marked as required entry.
		efInvid = segDef.createEntryField("invid");
		efInvid.setEnabled(true);
		efInvid.setVisible(true);
		efInvid.setEntryRequired(true);

		//Field-level Widget Actions
		actInvid = new InvidActions();
		// Leaving efInvid fires InvidActions.onFieldExit, so the hidden fields are filled before
		// the form-level exit handler reads them.
		efInvid.addWidgetAction(actInvid);
		
		// The default cancel command is unbound, so backing out goes through FkeyBackCommand,
		// which clears the stoloc and cntbat variables before opening CHANGE_MODE_UNDIR.
		frmMain.unbind(frmMain.getCancelCommand());
		cmdFkeyBack = new FkeyBackCommand();
		// The command is hidden but bound to the form. The next line maps the back function key to
		// it, so the key works without a visible button.
		cmdFkeyBack.setVisible(false);
		
		//Bind fKey back
		frmMain.bind(cmdFkeyBack);
		cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

	}

	/**
	 * Access the Form, calling Logic and Flow Logic from the Form's Listeners
	 * 
	 * @throws XInvalidState
	 * @throws XInvalidRequest
	 * @throws XInvalidArg
	 * @throws XFailedRequest
	 * @throws XFormAlreadyOnStack
	 */
	public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
			XFailedRequest, XFormAlreadyOnStack {
		// Hands control to the form loop; onFormEntry, onFieldExit and onFormExit all run from
		// inside this call.
		frmMain.interact();
	}

	/**
	 * Doubles single quotes so an entered value stays inside its quoted literal
	 */
	private static String sqlEscape(String value) {
		// A null value is returned as null. Otherwise every quote is doubled; for example A'1
		// becomes A''1.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Back-key command. It resets this form's stoloc and cntbat display variables, then creates
	 * and runs CHANGE_MODE_UNDIR.
	 */
	private class FkeyBackCommand extends ACommand {
		private static final long serialVersionUID = 0L;
	
		public FkeyBackCommand() {
			super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
		}
	
		public void execute(IContainer _container) throws NullPointerException,
		ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
		XInvalidRequest, XInvalidArg, XFailedRequest, MocaException {
			AFormLogic newFrm = null;
			
			// Both display variables are emptied before the next form is created, so
			// CHANGE_MODE_UNDIR runs with no location or count batch left from this form.
			display.setVariable("UNDIR_MAN_COUNT.stoloc", "");
			display.setVariable("UNDIR_MAN_COUNT.cntbat", "");
			
			newFrm = display.createFormLogic("CHANGE_MODE_UNDIR");
			newFrm.run();
		}	
	}
	
	/**
	 * When invid depressed after entry, check if valid and set variables
	 */
	private class InvidActions extends CWidgetActionAdapter {

		/**
		 * Resolves the scan in stages. A translation command gives colnam. The loducc and subucc
		 * values are folded into lodnum and subnum. Any other unknown colnam is refused. gencod
		 * and cntmod are then set, and the branch for the column fills the product, client,
		 * location, level, quantity, load, sub-load and mixed-load fields. It returns true when
		 * resolution finishes, or CMtfUtil.reenter("") when the identifier is refused.
		 */
		public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {

			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;

			// Reset to 0 on every exit so the flag describes only the identifier just scanned; the
			// lodnum and subnum branches may raise it to 1.
			efMixedLoadFlg.setText("0");
			
			// Translation runs only when CMtfUtil.length reports 1 for efInvid. Otherwise efColnam
			// keeps its earlier text, which onFormEntry does not clear, and the checks below run
			// on that.
			if (CMtfUtil.length(efInvid) == 1) {
				// Translate the entered identifier to find which column it refers to

				try {

					rs = null;
					retStatus = 0;
					// Every MOCA call here follows one pattern. rs is set to null and retStatus to
					// 0, and a MocaException's error code becomes retStatus. On success,
					// CMtfUtil.getResults(display) supplies the final status and rs is re-read
					// from the session's global results, which CMtfUtil.getValue then reads.
					rs = session
							.executeDSQL("get translated inventory identifier                             where id = '"
									+ sqlEscape(efInvid.getText())
									+ "'                              and wh_id = '"
									+ display.getVariable("global.wh_id") + "'");
				} catch (MocaException e) {
					retStatus = e.getErrorCode();
				}
				if (rs != null && retStatus == 0) {
					retStatus = CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
				}

				if (retStatus == 0) {
					// For a location, the stoloc column of the translation replaces the scanned
					// text, so efInvid afterwards holds the location value that the stoloc branch
					// copies into efStoloc.
					efColnam.setText(CMtfUtil.getValue(rs, "colnam"));

					// Check inventory identifier by colnam
					if (efColnam.getText().equals("stoloc")) {
						efInvid.setText(rs.getString("stoloc"));
					}
				} else if (retStatus != 0) {
					// On a nonzero status the error is shown and the handler returns reenter
					// before any hidden field except the mixed-load flag has changed.
					frmMain.promptMessageAnyKey("errInvIdManCnt");
					return CMtfUtil.reenter("");
				}
			}
			
			// Process inventory identifier based on colnam
			if (CMtfUtil.verify(efColnam.getText(),
				"loducc") == 1) {
				// Folding the two ucc column names into lodnum and subnum means the rest of the
				// method only tests four column names.
				efColnam.setText("lodnum");
			}
			if (CMtfUtil.verify(efColnam.getText(),
				"subucc") == 1) {
				efColnam.setText("subnum");
			}

			// Any colnam other than lodnum, subnum, dtlnum or stoloc is refused here with the same
			// message and reenter as a failed translation.
			if (CMtfUtil.verify(efColnam.getText(),
					"lodnum") == 0
				&& CMtfUtil.verify(efColnam.getText(),
					"subnum") == 0
				&& CMtfUtil.verify(efColnam.getText(),
					"dtlnum") == 0
				&& CMtfUtil.verify(efColnam.getText(),
					"stoloc") == 0) {

				frmMain.promptMessageAnyKey("errInvIdManCnt");
				return CMtfUtil.reenter("");
			}
			
			// A location scan sets gencod MLC and cntmod L and copies the scan into efStoloc.
			// Every other accepted colnam sets MIV and P and leaves efStoloc to the inventory
			// lookups below.
			if (CMtfUtil.verify(efColnam.getText(),
				"stoloc") == 1) {
				efGencod.setText("MLC");
				efCntmod.setText("L");
				efStoloc.setText(efInvid.getText());
			} else if (CMtfUtil.verify(efColnam.getText(),
				"stoloc") == 0) {
				efGencod.setText("MIV");
				efCntmod.setText("P");
			}
			
			// Load branch: the distinct products on the load decide the mixed-load flag. List
			// inventory then fills the detail fields, and the load's summed quantity replaces
			// untqty.
			if (CMtfUtil.verify(efColnam.getText(), "lodnum") == 1) {

				try {

					rs = null;
					retStatus = 0;
					rs = session.executeDSQL(
							"[select distinct d.prtnum                                  from invlod l,                                       invsub s,                                       invdtl d                                 where l.lodnum = s.lodnum                                   and s.subnum = d.subnum                                   and l.lodnum = '"
							+ sqlEscape(efInvid.getText())
							+ "'                                  and l.wh_id = '"
							+ display.getVariable("global.wh_id") + "']");
				} catch (MocaException e) {
					retStatus = e.getErrorCode();
				}
				if (rs != null && retStatus == 0) {
					retStatus = CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
				}			
				if (retStatus != 0) {
					// The error is only displayed; the load branch carries on with the row count
					// and the remaining lookups.
					frmMain.displayErrorMessage();
				}
				if (rs != null) {
					// numrows holds the row count as text, or 0 when no result set came back. For
					// a load holding two products it becomes 2, and the flag is set when
					// CMtfUtil.compare of that text with 1 returns 1.
					efNumrows.setText(Integer.toString(rs.getRowCount()));
				} else {
					efNumrows.setText(Integer.toString(0));
				}
				if (CMtfUtil.compare(efNumrows.getText(), "1") == 1) {
					efMixedLoadFlg.setText("1");
				}
				// The scanned value becomes the load number later used in the pending-count and
				// inventory-list filters.
				efLodnum.setText(efInvid.getText());
				
				try {

					rs = null;
					retStatus = 0;
					rs = session.executeDSQL("list inventory                              where wh_id = '"
							+ display.getVariable("global.wh_id")
							+ "'                               and lodnum = '" + sqlEscape(efInvid.getText())
							+ "'");
				} catch (MocaException e) {
					retStatus = e.getErrorCode();
				}
				if (rs != null && retStatus == 0) {
					retStatus = CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
				}			
				// The five fields change only on status 0; on a failure they keep whatever they
				// held before.
				if (retStatus == 0) {				
					efPrtClientId.setText(CMtfUtil.getValue(rs, "prt_client_id"));
					efPrtnum.setText(CMtfUtil.getValue(rs, "prtnum"));
					efStoloc.setText(CMtfUtil.getValue(rs, "stoloc"));
					efLodlvl.setText(CMtfUtil.getValue(rs, "lodlvl"));
					efUntqty.setText(CMtfUtil.getValue(rs, "untqty"));	
				} 
				
				try {

					rs = null;
					retStatus = 0;
					// The summed detail quantity, grouped by load so a single row is expected,
					// overwrites the untqty just taken from list inventory.
					rs = session.executeDSQL(
						" [select sum(d.untqty) untqty   from invlod l,        invsub s,        invdtl d  where l.lodnum = s.lodnum    and s.subnum = d.subnum    and l.wh_id = '"
							+ display.getVariable("global.wh_id") + "' "
							+ "   and l.lodnum = '" + sqlEscape(efInvid.getText()) + "' "
							+ " group by l.lodnum]");
				} catch (MocaException e) {
					retStatus = e.getErrorCode();
				}
				if (rs != null && retStatus == 0) {
					retStatus = CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
				}			
				efUntqty.setText(CMtfUtil.getValue(rs, "untqty"));
			}
			
			if (CMtfUtil.verify(efColnam.getText(), "subnum") == 1) {
				
				// Sub-load branch. It follows the same order as the load branch, but list
				// inventory also supplies the parent lodnum.
				efSubnum.setText(efInvid.getText());
				
				/*
				 * More than one product on the sub-load marks it as a mixed
				 * load
				 */
				try {
					rs = null;
					retStatus = 0;
					rs = session.executeDSQL(
							"[select distinct d.prtnum                                  from invsub s,                                       invdtl d                                 where s.subnum = d.subnum                                  and s.subnum = '"
							+ sqlEscape(efInvid.getText()) + "']");
				} catch (MocaException e) {
					retStatus = e.getErrorCode();
				}
				if (rs != null && retStatus == 0) {
					retStatus = CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
				}
				if (retStatus != 0) {
					frmMain.displayErrorMessage();
				}
				if (rs != null) {
					efNumrows.setText(Integer.toString(rs.getRowCount()));
				} else {
					efNumrows.setText(Integer.toString(0));
				}
				if (CMtfUtil.compare(efNumrows.getText(), "1") == 1) {
					efMixedLoadFlg.setText("1");
				}
				
				try {

					rs = null;
					retStatus = 0;
					rs = session.executeDSQL("list inventory                              where wh_id = '"
							+ display.getVariable("global.wh_id")
							+ "'                               and subnum = '" + sqlEscape(efInvid.getText())
							+ "'");
				} catch (MocaException e) {
					retStatus = e.getErrorCode();
				}
				if (rs != null && retStatus == 0) {
					retStatus = CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
				}			
				// The parent lodnum is filled here as well, so onFormExit can filter by both load
				// and sub-load.
				if (retStatus == 0) {					
					efPrtClientId.setText(CMtfUtil.getValue(rs, "prt_client_id"));
					efPrtnum.setText(CMtfUtil.getValue(rs, "prtnum"));
					efStoloc.setText(CMtfUtil.getValue(rs, "stoloc"));
					efUntqty.setText(CMtfUtil.getValue(rs, "untqty"));
					efLodlvl.setText(CMtfUtil.getValue(rs, "lodlvl"));
					efLodnum.setText(CMtfUtil.getValue(rs, "lodnum"));
				}
				
				// The quantity is re-summed over the sub-load's details only when the lodlvl
				// returned by list inventory verifies as D; otherwise the list inventory untqty
				// stays.
				if (CMtfUtil.verify(efLodlvl.getText(), "D") == 1) {
					try {
						rs = null;
						retStatus = 0;
						rs = 
						   session.executeDSQL(
									"[select sum(d.untqty) untqty                                      from invlod l,                                           invsub s,                                           invdtl d                                     where l.lodnum = s.lodnum                                       and  s.subnum = d.subnum                                        and l.wh_id = '"
									+ display.getVariable("global.wh_id")
									+ "'                                       and s.subnum = '"
									+ sqlEscape(efInvid.getText())
									+ "'                                     group by s.subnum]");
					} catch (MocaException e) {
						retStatus = e.getErrorCode();
					}
					if (rs != null && retStatus == 0) {
						retStatus = CMtfUtil.getResults(display);
						rs = session.getGlobalMocaResults();
					}
					
					efUntqty.setText(CMtfUtil.getValue(rs, "untqty"));
				}
			}
			
			// Detail branch. There is no mixed-load check; list inventory supplies the detail's
			// load and sub-load, which onFormExit uses in its filters and rf_invadj pruning.
			if (CMtfUtil.verify(efColnam.getText(), "dtlnum") == 1) {
				
				efDtlnum.setText(efInvid.getText());
				
				try {

					rs = null;
					retStatus = 0;
					rs = session.executeDSQL("list inventory                              where wh_id = '"
							+ display.getVariable("global.wh_id")
							+ "'                               and dtlnum = '" + sqlEscape(efInvid.getText())
							+ "'");
				} catch (MocaException e) {
					retStatus = e.getErrorCode();
				}
				if (rs != null && retStatus == 0) {
					retStatus = CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
				}			
				if (retStatus == 0) {
					efPrtClientId.setText(CMtfUtil.getValue(rs, "prt_client_id"));
					efPrtnum.setText(CMtfUtil.getValue(rs, "prtnum"));
					efStoloc.setText(CMtfUtil.getValue(rs, "stoloc"));
				    efUntqty.setText(CMtfUtil.getValue(rs, "untqty"));
					efLodnum.setText(CMtfUtil.getValue(rs, "lodnum"));
					efSubnum.setText(CMtfUtil.getValue(rs, "subnum"));
				} 
			}			
			// Reached for every colnam that passed the check above, after its branch has filled
			// the hidden fields.
			return true;
		}
	}

	/**
	 * Form-level handler. onFormEntry resets state and loads the settings for count type MAN.
	 * onFormExit turns the resolved identifier into a released count batch and opens the count or
	 * adjustment form.
	 */
	private class UndirManCountActions extends CWidgetActionAdapter {
	
		
		/**
		 * Clears the fields and loads the settings of the manual count type
		 */
		public boolean onFormEntry(IForm _frm) throws Exception{
		
			AFormLogic newFrm = null;
			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;
			
			// Initialize some fields
			efStoloc.clear();
			// Cleared on each entry so onFormExit only sees values set for this visit. efColnam,
			// efUntqty, efLodlvl, efNumrows and efTmpfld are not in this list.
			efInvid.clear();
			efCntbat.clear();
			efCntId.clear();
			efDtlFlg.clear();
			efEndLocCnt.clear();
			efPrtnum.clear();
			efPrtClientId.clear();
			efGencod.clear();
			efCntmod.clear();
			efLodnum.clear();
			efSubnum.clear();
			efDtlnum.clear();
			efPckcod.clear();
			efCyccnt.clear();
			
			// The count type is fixed at MAN. It keys the cnttyp lookup below and is passed as
			// cnttyp to the pending-count, batch creation, release and policy settings.
			efCnttyp.setText("MAN");
			efCntSeqNum.setText("-3");
			
			try {
				rs = null;
				retStatus = 0;
				// dtl_flg later picks the detail path (INV_ADJUST) or the summary path.
				// lpncnt_oprcod enables the LPN_COUNT choice, and end_loc_cnt is only stored.
				rs = session.executeDSQL(
					    "[select dtl_flg,                               end_loc_cnt, lpncnt_oprcod                          from cnttyp                        where cnttyp = '"
						+ efCnttyp.getText()
						+ "']");
			} catch (MocaException e) {
				retStatus = e.getErrorCode();
			}
			if (rs != null && retStatus == 0) {
				retStatus = CMtfUtil.getResults(display);
				rs = session.getGlobalMocaResults();
			}			
			if (retStatus == 0) {					
				efDtlFlg.setText(CMtfUtil.getValue(rs, "dtl_flg"));
				efEndLocCnt.setText(CMtfUtil.getValue(rs, "end_loc_cnt"));
				efLPNOprcod.setText(CMtfUtil.getValue(rs, "lpncnt_oprcod"));
			} else if (retStatus != 0) {
				// Without the count type settings, a fresh UNDIR_MAN_COUNT form logic is created
				// and run.
				frmMain.displayErrorMessage();
				newFrm = display.createFormLogic("UNDIR_MAN_COUNT");
				newFrm.run();
			}
			
			return true;
		}
		
		/**
		 * Check if the count is in progress if so send user to complete
		 */
		public boolean onFormExit(IForm _frm) throws Exception {
		
			// Exit steps, in order: check for other open count work at the location, look up a
			// pending previous manual count, read the area pckcod, hand pending SUMMARY or DETAIL
			// counts over, validate the location, draw cntbat and cnt_id, create and release the
			// batch, then branch on dtl_flg.
			AFormLogic newFrm = null;
			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;
					
			try {
				rs = null;
				retStatus = 0;
				// Looks for count work at the location in status R or I, of a type other than MAN,
				// in an area whose pdflg and praflg are not 1. Only the status is used: status 0
				// counts as existing work and re-runs this form.
				rs = session.executeDSQL(
						"[select 1    from cntwrk c,        locmst l,        aremst a   where c.stoloc  = l.stoloc     and c.wh_id   = l.wh_id     and l.wh_id   = a.wh_id     and l.arecod  = a.arecod     and a.pdflg  != 1     and a.praflg != 1     and c.wh_id   = '"
						+ display.getVariable("global.wh_id")
						+ "'   and c.stoloc  = '" + sqlEscape(efStoloc.getText())
						+ "'   and (c.cntsts = '" + "R" + "' or c.cntsts = '" + "I" + "') "
                        + "    and c.cnttyp != '" + efCnttyp.getText() + "']");
			} catch (MocaException e) {
				retStatus = e.getErrorCode();
			}
			if (retStatus == 0) {
				frmMain.promptMessageAnyKey("errIncmplCntwrk");
				newFrm = display.createFormLogic("UNDIR_MAN_COUNT");
				newFrm.run();
			}		
			
			// efTmpfld ends up holding either NoPend or the pending count's cntlvl; the SUMMARY
			// and DETAIL checks further down read it.
			efTmpfld.clear();			
			// Filters are appended for each identifier that onFieldExit filled. For location A1
			// with load L1 the text ends: stoloc = 'A1' ... and cnttyp = 'MAN' and lodnum = 'L1'.
			efCommand.setText(
				    "get previous manual count                      where stoloc = '"
					+ sqlEscape(efStoloc.getText())
					+ "'                        and wh_id  = '"
					+ display.getVariable("global.wh_id")
					+ "'                       and cnttyp = '"
					+ efCnttyp.getText()
					+ "'");
			
			/*
			 * If there is a Product number then add it to the earlier command
			 * window
			 */
			if (CMtfUtil.length(efPrtnum) == 1) {
				efCommand.setText(
					efCommand.getText()
					+ " and prtnum = '"
					+ sqlEscape(efPrtnum.getText())
					+ "'");
			}
			/*
			 * If there is a Load number then add it to the earlier command window
			 */
			if (CMtfUtil.length(efLodnum) == 1) {
				efCommand.setText(
						efCommand.getText()
						+ " and lodnum = '"
						+ sqlEscape(efLodnum.getText())
						+ "'");
			}
			/*
			 * If there is a sub-load number then add it to the earlier command
			 * window
			 */
			if (CMtfUtil.length(efSubnum) == 1) {
				efCommand.setText(
						efCommand.getText()
						+ " and subnum = '"
						+ sqlEscape(efSubnum.getText())
						+ "'");
			}
			/*
			 * If there is a Load Detail number then add it to the earlier
			 * command window
			*/
			if (CMtfUtil.length(efDtlnum) == 1) {
				efCommand.setText(
					efCommand.getText()
					+ " and dtlnum = '"
					+ sqlEscape(efDtlnum.getText())
					+ "'");
			}

			try {
				rs = null;
				retStatus = 0;
				rs = session.executeDSQL(efCommand.getText());
			} catch (MocaException e) {
				retStatus = e.getErrorCode();
			}
			if (rs != null && retStatus == 0) {
				retStatus = CMtfUtil.getResults(display);
				rs = session.getGlobalMocaResults();
			}
			/*
			 * No previous manual count was found for the location.
			*/
			if (retStatus != 0) {
				// NoPend is neither SUMMARY nor DETAIL, so the handoffs to CYCLE_COUNT and
				// INV_ADJUST further down apply only to a found pending count.
				efTmpfld.setText("NoPend");
			}
			
			/*
			 * A pending manual count was found: tell the user to complete it
			 * for its count level.  If SUMMARY, the duty will go to the
			 * CYCLE_COUNT form.  If DETAIL, the duty will go to INV_ADJUST form.
			*/
			if (retStatus == 0) {
				
				// The identifiers are blanked before being refilled from the pending count, so a
				// column the pending count does not return ends up empty rather than keeping the
				// scanned value.
				efLodnum.setText("");
				efSubnum.setText("");
				efDtlnum.setText("");
				efTmpfld.setText(CMtfUtil.getValue(rs, "cntlvl"));
				efCntbat.setText(CMtfUtil.getValue(rs, "cntbat"));
				efCntgrp.setText(CMtfUtil.getValue(rs, "cntgrp"));
				efLodnum.setText(CMtfUtil.getValue(rs, "lodnum"));
				efSubnum.setText(CMtfUtil.getValue(rs, "subnum"));
				efDtlnum.setText(CMtfUtil.getValue(rs, "dtlnum"));
				// The message parameter is built by concatenation. With cntlvl SUMMARY and load L1
				// it reads CNTTYP=SUMMARY for loadL1, with no space before the number.
				efParmList.setText("CNTTYP=");
				efParmList.setText(efParmList.getText() + efTmpfld.getText());
				efPndcnt.setText("UNSET");
				
				if (CMtfUtil.length(efLodnum) == 1) {
					efPndcnt.setText("set");
					efParmList.setText(efParmList.getText() + " for load");
					efParmList.setText(efParmList.getText() + efLodnum.getText());
				}
				if (CMtfUtil.length(efSubnum) == 1) {
					efPndcnt.setText("set");
					efParmList.setText(efParmList.getText() + " for sub load");
					efParmList.setText(efParmList.getText() + efSubnum.getText());
				}
				if (CMtfUtil.length(efDtlnum) == 1) {
					efPndcnt.setText("set");
					efParmList.setText(efParmList.getText() + " for dtl load");
					efParmList.setText(efParmList.getText() + efDtlnum.getText());
				}
				// efPndcnt stays UNSET only when the pending count has no load, sub-load or
				// detail; only then does the message name the whole location.
				if (CMtfUtil.verify(efPndcnt.getText(), "set") == 0) {
					efParmList.setText(efParmList.getText() + " for this entire location");
				}
				
				frmMain.promptMessageWParms("errIncmplCount", efParmList.getText());
			}		

			try {
				rs = null;
				retStatus = 0;
				rs = session.executeDSQL(
					"[select aremst.pckcod    from aremst,         locmst   where locmst.wh_id  = '"
					+ display.getVariable("global.wh_id")
					+ "'   and locmst.stoloc = '"
					+ sqlEscape(efStoloc.getText())
					+ "'   and locmst.arecod = aremst.arecod "
					+ "    and locmst.wh_id  = aremst.wh_id ]"
					);
			} catch (MocaException e) {
				retStatus = e.getErrorCode();
			}
			if (rs != null && retStatus == 0) {
				// pckcod is read directly from this result set after rs.next() moves to the first
				// row, without going through CMtfUtil.getResults.
				rs.next();
				efPckcod.setText(rs.getString("pckcod"));
				
			} else if (retStatus != 0) {
				frmMain.displayErrorMessage();
				newFrm = display.createFormLogic("UNDIR_MAN_COUNT");
				newFrm.run();
			}
			
			/*
			 * Check for the "Summary" or "Detail" reference generated from
			 * the command, if Summary, fire cyc cnt
			 */
			if (CMtfUtil.verify(efTmpfld.getText(), "SUMMARY") == 1) {
				// efCyccnt is set to MANSUM before CYCLE_COUNT is created; the summary path at the
				// end sets the same value.
				efCyccnt.setText("MANSUM");
				newFrm = display.createFormLogic("CYCLE_COUNT");
				newFrm.run();
			}
			// Check for the "Summary" or "Detail" reference generated from
			// the command, if detail, fire inv adj
			if (CMtfUtil.verify(efTmpfld.getText(), "DETAIL") == 1) {
				// The same two display variables are set before INV_ADJUST on the detail path
				// below: cntmod 3 and the count type.
				display.setVariable("INV_ADJUST.cntmod", "3");
				display.setVariable("INIT_POLICIES.cnttyp", efCnttyp.getText());
				newFrm = display.createFormLogic("INV_ADJUST");
				newFrm.run();
			}

			try {
				rs = null;
				retStatus = 0;
				// A nonzero status from the location validation shows the error and re-runs this
				// form before any count number is drawn.
				rs = session.executeDSQL(
					"validate rf location for manual count                         where stoloc = '"
					+ sqlEscape(efStoloc.getText())
					+ "'                          and wh_id  = '"
					+ display.getVariable("global.wh_id")
					+ "'");
			} catch (MocaException e) {
				retStatus = e.getErrorCode();
			}
			if (retStatus != 0) {
				frmMain.displayErrorMessage();
				newFrm = display.createFormLogic("UNDIR_MAN_COUNT");
				newFrm.run();
			}
			

			try {
				rs = null;
				retStatus = 0;
				// Two numbers are drawn in order, cntbat then cnt_id, each read from the nxtnum
				// column. cntbat keys every later batch command and cntwrk update.
				rs = session.executeDSQL(
					"generate next number     where numcod = 'cntbat'");
			} catch (MocaException e) {
				retStatus = e.getErrorCode();
			}
			if (rs != null && retStatus == 0) {
				retStatus = CMtfUtil.getResults(display);
				rs = session.getGlobalMocaResults();
			}
			
			if (retStatus == 0) {
				efCntbat.setText(CMtfUtil.getValue(rs, "nxtnum"));
			} else if (retStatus != 0) {
				frmMain.displayErrorMessage();
				newFrm = display.createFormLogic("UNDIR_MAN_COUNT");
				newFrm.run();
			}			

			try {
				rs = null;
				retStatus = 0;
				rs = session.executeDSQL(
					"generate next number     where numcod = 'cnt_id'");
			} catch (MocaException e) {
				retStatus = e.getErrorCode();
			}
			if (rs != null && retStatus == 0) {
				retStatus = CMtfUtil.getResults(display);
				rs = session.getGlobalMocaResults();
			}
			if (retStatus == 0) {				
				efCntId.setText(CMtfUtil.getValue(rs, "nxtnum"));
			} else if (retStatus != 0) {
				frmMain.displayErrorMessage();
				newFrm = display.createFormLogic("UNDIR_MAN_COUNT");
				newFrm.run();
			}

			// inval1 carries the location. For location A1 and gencod MIV, the command holds
			// cntbat, inval1 = 'A1', wh_id, cnt_id, gencod = 'MIV' and cnttyp = 'MAN', and the
			// filters below may be appended.
			efCommand.setText(
				"create count batch                         where cntbat = '"
					+ efCntbat.getText()
					+ "'                           and inval1 = '"
					+ sqlEscape(efStoloc.getText())
					+ "'                           and wh_id  = '"
					+ display.getVariable("global.wh_id")
					+ "'                           and cnt_id = '"
					+ efCntId.getText()
					+ "'                           and gencod = '"
					+ efGencod.getText()
					+ "'                          and cnttyp = '"
					+ efCnttyp.getText()
					+ "'");
			
			/*
			 * When a client ID exists, add it to the where statement for the
			 * Create count batch
			 */
			if (CMtfUtil.length(efPrtClientId) == 1) {
				efCommand.setText(
					efCommand.getText()
					+ " and prt_client_id = '"
					+ sqlEscape(efPrtClientId.getText())
					+ "' ");
			}
			/*
			 * If product number exists, add it to the where statement for the
			 * Create count batch; a mixed load passes the identifier instead
			 */

			if (CMtfUtil.length(efPrtnum) == 1) {
				// A single-product identifier passes its prtnum. When onFieldExit set the
				// mixed-load flag to 1, inval2 carries the scanned identifier instead.
				if (CMtfUtil.verify(efMixedLoadFlg.getText(), "1") == 0) {
					efCommand.setText(
						efCommand.getText()
						+ " and prtnum = '"
						+ sqlEscape(efPrtnum.getText())
						+ "' ");
				} else if (CMtfUtil.verify(efMixedLoadFlg.getText(), "1") == 1) {
					efCommand.setText(
						efCommand.getText()
						+ " and inval2 = '"
						+ sqlEscape(efInvid.getText())
						+ "' ");
				}
			}

			try {
				rs = null;
				retStatus = 0;
				rs = session.executeDSQL(efCommand.getText());
			} catch (MocaException e) {
				retStatus = e.getErrorCode();
			}
			// The release is attempted only when batch creation returned status 0; it uses the
			// same wh_id, cntbat and cnttyp.
			if (retStatus == 0) {
				try {
					rs = null;
					retStatus = 0;
					rs = session.executeDSQL(
							    "process count release                             where wh_id = '"
								+ display.getVariable("global.wh_id")
								+ "'                               and cntbat = '"
								+ efCntbat.getText()
								+ "'                              and cnttyp = '"
								+ efCnttyp.getText()
								+ "'");
				} catch (MocaException e) {
					retStatus = e.getErrorCode();
				}
			} else if (retStatus != 0) {
				frmMain.displayErrorMessage();
				newFrm = display.createFormLogic("UNDIR_MAN_COUNT");
				newFrm.run();
			}

			/*
			 * If Count Detail is on, list the inventory of the scanned
			 * location for the count batch and go to inventory adjustment.
			 */
			if (CMtfUtil.verify(efDtlFlg.getText(), "1") == 1) {

				// Detail path. The inventory list command for oprcod MANAUD is built first; the
				// update to cntwrk runs in between, and the load, sub-load and detail filters are
				// appended before the list is executed.
				efCommand.setText(
					"process rf inventory list for manual count    where oprcod = 'MANAUD'     and wh_id  = '"
						+ display.getVariable("global.wh_id")
						+ "'     and stoloc = '"
						+ sqlEscape(efStoloc.getText())
						+ "'     and cntbat = '"
						+ efCntbat.getText()
						+ "' ");
				/*
				 * Store the scanned identifier on the count work when it was
				 * not a location
				 */
				if (CMtfUtil.verify(efColnam.getText(),
					"stoloc") == 0) {
					// For a non-location scan, the scanned identifier is written as invtid on the
					// batch's count work at this location.
					try {
						rs = null;
						retStatus = 0;
						rs = session.executeDSQL(
							"[update cntwrk                                   set invtid = '"
								+ sqlEscape(efInvid.getText())
								+ "'                                 where cntbat = '"
								+ efCntbat.getText()
								+ "'                                  and stoloc = '"
								+ sqlEscape(efStoloc.getText())
								+ "']");
					} catch (MocaException e) {
						retStatus = e.getErrorCode();
					}
				}
				
				if (CMtfUtil.length(efLodnum) == 1) {
					// With load L1 the command text gains and lodnum = 'L1'; a sub-load or detail
					// adds its own clause in the same way.
					efCommand.setText(efCommand.getText() + " and lodnum = '" + sqlEscape(efLodnum.getText()) + "'");
				}
				if (CMtfUtil.length(efSubnum) == 1) {
					efCommand.setText(
						 efCommand.getText()
						+ " and subnum = '"
						+ sqlEscape(efSubnum.getText())
						+ "'");
				}
				if (CMtfUtil.length(efDtlnum) == 1) {
					efCommand.setText(
						 efCommand.getText()
						+ " and dtlnum = '"
						+ sqlEscape(efDtlnum.getText())
						+ "'");
				}

				try {
					rs = null;
					retStatus = 0;
					rs = session.executeDSQL(efCommand.getText());
				} catch (MocaException e) {
					retStatus = e.getErrorCode();
				}
				// A failed inventory list shows the error and re-runs this form.
				if (retStatus != 0) {
					frmMain.displayErrorMessage();
					newFrm = display.createFormLogic("UNDIR_MAN_COUNT");
					newFrm.run();
				}

			/*
			 * Check to see if the inv-adjust local table (rf_invadj) has
			 * entries that don't match the detail number used to initiate the
			 * count. If it does, delete those values. Only one entry need be
			 * worked with in the inventory adjustment form.
			 */
			if (CMtfUtil.length(efDtlnum) == 1) {
				// rf_invadj is pruned only after a select finds rows to remove. With both dtlnum
				// and subnum set, rows with another dtlnum are deleted first, then rows with
				// another subnum.
				try {
					rs = null;
					retStatus = 0;
					rs = session.executeDSQL(
						"[select 1                                  from rf_invadj                                where dtlnum != '"
							+ sqlEscape(efDtlnum.getText())
							+ "']");
				} catch (MocaException e) {
					retStatus = e.getErrorCode();
				}
				if (retStatus == 0) {
					try {
						rs = null;
						retStatus = 0;
						rs = session.executeDSQL(
							"[delete                                      from rf_invadj                                    where dtlnum != '"
								+ sqlEscape(efDtlnum.getText())
								+ "']");
					} catch (MocaException e) {
						retStatus = e.getErrorCode();
					}
				}
			}

			/*
			 * Check to see if the inv-adjust local table (rf_invadj) has
			 * entries that don't match the sub number used to initiate the
			 * count. If it does, delete those values. Only one entry need be
			 * worked with in the inventory adjustment form.
			 */
			if (CMtfUtil.length(efSubnum) == 1) {
				try {
					rs = null;
					retStatus = 0;
					rs = session.executeDSQL(
						"[select 1                                  from rf_invadj                                where subnum != '"
							+ sqlEscape(efSubnum.getText())
							+ "']");
				} catch (MocaException e) {
					retStatus = e.getErrorCode();
				}
				if (retStatus == 0) {
					try {
						rs = null;
						retStatus = 0;
						rs = session.executeDSQL(
							"[delete                                      from rf_invadj                                    where subnum != '"
								+ sqlEscape(efSubnum.getText())
								+ "']");
					} catch (MocaException e) {
						retStatus = e.getErrorCode();
					}
				}
			}

				// Set the Vars for the inventory adjustment form
				display.setVariable("INV_ADJUST.cntmod", "3");
				// INV_ADJUST is created after the display variables are set, so it is created with
				// cntmod 3 and count type MAN.
				display.setVariable("INIT_POLICIES.cnttyp", efCnttyp.getText());
				newFrm = display.createFormLogic("INV_ADJUST");
				newFrm.run();

				// If the count in question is summary counting  . . . .
			} else if (CMtfUtil.verify(efDtlFlg.getText(), "1") == 0) {

				// Prepare the count batch for the current location
				try {
					// Summary path. The count batch is prepared for the location before count work
					// is updated or read.
					rs = null;
					retStatus = 0;
					rs = session.executeDSQL(
						  "process count preparation                             where cntbat = '"
							+ efCntbat.getText()
							+ "'                               and stoloc = '"
							+ sqlEscape(efStoloc.getText())
							+ "'                              and wh_id  = '"
							+ display.getVariable("global.wh_id")
							+ "'" 
							);
				} catch (MocaException e) {
					retStatus = e.getErrorCode();
				}
				if (retStatus != 0) {
					frmMain.displayErrorMessage();
					newFrm = display.createFormLogic("UNDIR_MAN_COUNT");
					newFrm.run();
				}


				/*
				 * For a mixed load, store the scanned identifier on the count
				 * work unless it was a location.
				 */
				if (CMtfUtil.verify(efMixedLoadFlg.getText(), "1") == 1) {
					// For a mixed load, invtid is written unless the scan was a location. Clearing
					// efColnam afterwards keeps the lodnum, subnum and dtlnum updates below from
					// also writing untqty.
					if (CMtfUtil.verify(efColnam.getText(),
						"stoloc") == 0) {
						try {
							rs = null;
							retStatus = 0;
							rs = session.executeDSQL(
								"[update cntwrk                                   set invtid = '"
									+ sqlEscape(efInvid.getText())
									+ "'                                 where cntbat = '"
									+ efCntbat.getText()
									+ "'                                  and stoloc = '"
									+ sqlEscape(efStoloc.getText())
									+ "']");
						} catch (MocaException e) {
							retStatus = e.getErrorCode();
						}
					}
					efColnam.clear();
				}

				// For a single-product scan, the quantity found in onFieldExit and the scanned
				// identifier are written onto the batch's count work at this location.
				if (CMtfUtil.verify(efColnam.getText(), "lodnum") == 1) {
					try {
						rs = null;
						retStatus = 0;
						rs = session.executeDSQL(
							"[update cntwrk                                   set untqty = '"
								+ efUntqty.getText()
								+ "',                                       invtid = '"
								+ sqlEscape(efInvid.getText())
								+ "'                                 where cntbat = '"
								+ efCntbat.getText()
								+ "'                                  and stoloc = '"
								+ sqlEscape(efStoloc.getText())
								+ "']");
					} catch (MocaException e) {
						retStatus = e.getErrorCode();
					}
				}
				if (CMtfUtil.verify(efColnam.getText(),
					"subnum") == 1) {
					try {
						rs = null;
						retStatus = 0;
						rs = session.executeDSQL(
							"[update cntwrk                                   set untqty = '"
								+ efUntqty.getText()
								+ "',                                       invtid = '"
								+ sqlEscape(efInvid.getText())
								+ "'                                 where cntbat = '"
								+ efCntbat.getText()
								+ "'                                  and stoloc = '"
								+ sqlEscape(efStoloc.getText())
								+ "']");
					} catch (MocaException e) {
						retStatus = e.getErrorCode();
					}
				}
				if (CMtfUtil.verify(efColnam.getText(),
					"dtlnum") == 1) {
					try {
						rs = null;
						retStatus = 0;
						rs = session.executeDSQL(
							"[update cntwrk                                   set untqty = '"
								+ efUntqty.getText()
								+ "',                                       invtid = '"
								+ sqlEscape(efInvid.getText())
								+ "'                                 where cntbat = '"
								+ efCntbat.getText()
								+ "'                                  and stoloc = '"
								+ sqlEscape(efStoloc.getText())
								+ "']");
					} catch (MocaException e) {
						retStatus = e.getErrorCode();
					}
				}

				
				/*
				 * Select the count group number to store in a local variable
				 * for the inv-adjust form or count cycle form.
				 */
				try {
					rs = null;
					retStatus = 0;
					// cntgrp is taken from the batch's count work and kept in efCntgrp for the
					// count form that runs next.
					rs = session.executeDSQL(
						"[select distinct cntgrp                              from cntwrk                             where cntbat = '"
							+ efCntbat.getText()
							+ "'                              and wh_id  = '"
							+ display.getVariable("global.wh_id")
							+ "']");
				} catch (MocaException e) {
					retStatus = e.getErrorCode();
				}
				if (retStatus != 0) {
					frmMain.displayErrorMessage();
					newFrm = display.createFormLogic("UNDIR_MAN_COUNT");
					newFrm.run();
				}
				if (rs != null && retStatus == 0) {
					retStatus = CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
				}
					
				efCntgrp.setText(CMtfUtil.getValue(rs, "cntgrp"));
				efCyccnt.setText("MANSUM");
				
				// frmaftaud is filled from INIT_POLICIES.prvfrm only when it is empty, so a value
				// already set is kept.
				if(display.getEntryField("INIT_POLICIES.frmaftaud").getLength() == 0) {
					display.setVariable(
				    		"INIT_POLICIES.frmaftaud", 
				    		display.getVariable("INIT_POLICIES.prvfrm"));
			    }
				
				try {
					rs = null;
					retStatus = 0;
					rs = session.executeDSQL(
						"[select 1    from aremst,         locmst   where locmst.wh_id  = '"
						+ display.getVariable("global.wh_id")
						+ "'   and locmst.stoloc = '"
						+ sqlEscape(efStoloc.getText())
						+ "'   and locmst.arecod = aremst.arecod "
						+ "   and aremst.lpncntflg = 1 "
						+ "    and locmst.wh_id  = aremst.wh_id ]"
						);
				} catch (MocaException e) {
					retStatus = e.getErrorCode();
				}
				// LPN_COUNT is chosen only when the location's area has lpncntflg 1 (status 0) and
				// the count type supplied an lpncnt_oprcod on entry; every other case uses
				// CYCLE_COUNT.
				if (retStatus == 0 && CMtfUtil.length(efLPNOprcod) == 1) {
					newFrm = display.createFormLogic("LPN_COUNT");
				}	else {
					newFrm = display.createFormLogic("CYCLE_COUNT");					
				}														
				newFrm.run();
			}

			// Both dtl_flg paths end here after running the next form, and the handler returns
			// false, unlike onFormEntry and onFieldExit which return true.
			return false;
		}			
	}
}
