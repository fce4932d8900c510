/*
 * Drives the RF cycle count screen. It builds one form holding the location and part fields,
 * hidden fields that carry server results and flags between steps, and a list of inventory
 * attribute fields laid out over one or more screen pages. On entry at page 0 it finds count work
 * at the location, loads count type flags and optionally prepares the count; it then asks the
 * server for the next count, whose result decides which attribute fields appear and with what
 * expected values before they are paged. On exit it shows the next page when one remains, then
 * captures the counted quantity, compares it with the expected quantity, registers the count and,
 * for a discrepancy, runs threshold, homogeneous location and recount checks. currentPage,
 * totalPages, numCounts and the hidden flag fields are shared by the entry and exit actions, the
 * field exits and the Back, Done and Item Detail commands, while display variables of other forms
 * steer which branch runs.
 */
package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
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
import com.belberen.mtf.terminal.presentation.AWidget;
import com.belberen.mtf.terminal.presentation.CEntryField;
import com.belberen.mtf.terminal.presentation.CLabel;
import com.belberen.wmd.WMDConstants;
import com.belberen.wmd.WMDErrors;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;
import com.belberen.wmd.mtfutil.FormUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * CycleCount.java
 * 
 * Description: This is the form logic for handling the setup and data entry
 * portions of performing inventory cycle counting.
 * 
 * 
 */

public class CycleCount extends AFormLogic {
	public boolean formReturn;
	/**
	 * Form-level action: its onFormEntry schedules and pages a count, and its onFormExit captures,
	 * compares and registers the count.
	 */
	public IWidgetActionValidator actCycleCount;
	/**
	 * Single segment that owns every entry field created in the constructor, visible or hidden.
	 */
	public IFormSegment segDef;

	// GENERAL ENTRY FIELD DECLARATIONS

	private final IEntryField efStoloc;
	private final IEntryField efPrtClientId;
	private final IEntryField efPrtnum;
	private final IEntryField efPrtdsc;
	/**
	 * Hidden count batch, set on form entry from UNDIR_MAN_COUNT.cntbat or INIT_POLICIES.cntbat,
	 * or left unchanged when the process type is COUNT without MANSUM; it is also named as an into
	 * target of the count work query.
	 */
	private final IEntryField efCntbat;

	/**
	 * Hidden count group, set from UNDIR_MAN_COUNT.cntgrp in a MANSUM count and from
	 * DIR_COUNT.cntgrp otherwise.
	 */
	private final IEntryField efCntgrp;

	/**
	 * Hidden count type, named as an into target of the count work query; it is used to read flags
	 * from cnttyp and to find the next count type.
	 */
	private final IEntryField efCnttyp;

	/**
	 * Hidden "0"/"1" flag: "1" marks that the next-count check for a recount by the same user
	 * should run; it is set to "0" before the discrepancy handling and again after that check.
	 */
	private final IEntryField efInlineCnt;

	/**
	 * Hidden flag set to "1" when the counted quantity (or the catch quantity, when shown) differs
	 * from the expected one; it gates the threshold and adjustment section.
	 */
	private final IEntryField efDiscrepancyFlg;

	/**
	 * Expected unit quantity, read from count work or summed from inventory at the location, or
	 * "0" when both lookups throw.
	 */
	private final IEntryField efUntqtyOrg;

	/**
	 * Expected catch quantity, filled together with efUntqtyOrg; it is set with Double.toString,
	 * so 12 is stored as "12.0".
	 */
	private final IEntryField efCatchQtyOrg;

	/**
	 * Hidden load number returned by the homogeneous location check and passed to the inventory
	 * adjust write.
	 */
	private final IEntryField efLodnum;
	/**
	 * Hidden operation code from cnttyp, used by the adjustment write and completion and by the
	 * rf_invadj cleanup.
	 */
	private final IEntryField efOprcod;
	/**
	 * Hidden session number from the sesnum generator, passed to the adjustment complete command
	 * on the next page-0 entry.
	 */
	private final IEntryField efSesnum;
	/**
	 * Receives supapp from the adjustment complete command; "0" leads to the errInvAdjSupApp
	 * prompt.
	 */
	private final IEntryField efSupapp;
	/**
	 * Hidden count status: named as an into target of the count work query and overwritten by the
	 * status check after the release command lookup; "R" triggers count preparation.
	 */
	private final IEntryField efCntsts;

	/**
	 * Hidden flag set to "1" during a recount when an attribute other than actuntqty no longer
	 * matches the value it was loaded or last entered with.
	 */
	private final IEntryField efDiffflg;

	// HOMOGENEOUS FIELD DECLARATIONS

	public IEntryField efRfPrmptReaFlg;
	/**
	 * Hidden flag from cnttyp.homog_adj_flg; "1" runs the homogeneous location check after a
	 * discrepancy, and when both threshold queries fail it is forced to "0".
	 */
	public IEntryField efHomogAdjFlg;
	/**
	 * Hidden flag computed on form entry from the pick code and policies; "1" clears the part
	 * number and attribute fields so they must be keyed again.
	 */
	public IEntryField efClrflg;

	// PARAMETER HANDING DECLARATIONS

	public IEntryField efTrnPrtnum;
	/**
	 * efTrnPrtnum, efTrnPrtClientId and efTrnPrtdsc are into targets of the part translation
	 * command; the field exits copy them into the visible fields after a successful translation.
	 */
	public IEntryField efTrnPrtClientId;
	/**
	 * Shows "*" next to the part number when its text is longer than the field width; see
	 * setPrtnumIndicator.
	 */
	public IEntryField efPrtnumInd;
	/**
	 * Hidden into target of the part count query in the 3PL path; "1" means a single part matches
	 * the number, and its details are then loaded.
	 */
	public IEntryField efPrtqty;
	/**
	 * Hidden "0"/"1" flag; "1" while the user re-enters a count after a mismatch, which skips
	 * scheduling on entry, skips quantity capture on exit and keeps the client id on part number
	 * exit.
	 */
	public IEntryField efReenterFlg;
	public IEntryField efTrnPrtdsc;
	/**
	 * Sink for the translation command's into slots whose values are not used.
	 */
	public IEntryField efTrnUnused;
	/**
	 * Set to "1" after an inventory adjustment completes on form entry.
	 */
	public IEntryField efHomogFlg;
	public IEntryField efEmptyLocFlg;

	// COMMAND DECLARATIONS

	private final ICommand cmdFkeyBack;
	/**
	 * Done command on the Done key; see FkeyDoneCommand for how it finishes the count and picks
	 * the next form.
	 */
	public ICommand cmdFkeyDone;
	public ICommand cmdFkeyItmDtl;

	// MISC VARIABLE DECLARATIONS

	public IWidgetActionValidator actFields;
	/**
	 * Value sent as prtnum_exists_flg to the reset count command on Back; it is derived from
	 * countByPrtnum just before the call and set back to 0 afterwards.
	 */
	public int prtnumExist;
	/**
	 * Set to 1 on form entry when the count work found has status R while a part number was
	 * already entered; Back turns it into prtnumExist and clears it.
	 */
	private int countByPrtnum;

	// ERROR STRING DECLARATIONS

	public static final String ERR_CNT_MISSING = "errCycleCountMissing";
	/**
	 * Message keys for prompts and error forms, not the message texts.
	 */
	public static final String ERR_GET_COUNT = "errGetCycleCountInfo";
	public static final String ERR_INV_PRTNUM = "errInvalidPrtnum";
	public static final String ERR_INV_PRTNUM_CLIENT = "errInvalidPrtnumClientid";
	public static final String ERR_PRP_COUNT = "errPrepareCycleCount";
	public static final String ERR_REG_COUNT = "errRegisterCycleCount";
	public static final String ERR_UNK_ENTRY = "errUnexpectedEntry";

	// DECLARED VARIABLES

	private int numCounts;

	// TAG KEY DECLARATIONS

	public static final String KEY_CYC_FLG = "cyc_cnt_flg";

	// FIELD LABEL AND WIDGET ARRAY

	private final String[] tags = { "lotnum", "sup_lotnum", "orgcod", "revlvl",
			"mandte", "expire_dte", "inv_attr_str1", "inv_attr_str2",
			"inv_attr_str3", "inv_attr_str4", "inv_attr_str5",
			"inv_attr_str6", "inv_attr_str7", "inv_attr_str8",
			"inv_attr_str9", "inv_attr_str10", "inv_attr_str11",
			"inv_attr_str12", "inv_attr_str13", "inv_attr_str14",
			"inv_attr_str15", "inv_attr_str16", "inv_attr_str17",
			"inv_attr_str18", "inv_attr_int1", "inv_attr_int2",
			"inv_attr_int3", "inv_attr_int4", "inv_attr_int5",
			"inv_attr_flt1", "inv_attr_flt2", "inv_attr_flt3",
			"inv_attr_dte1", "inv_attr_dte2", "actuntqty", "catch_qty" };

	// Date format use for getting values from the database
	private final SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyyMMddHHmmss");

	/**
	 * One PageField for each entry of tags, in the same order; that order fixes the row order in
	 * setupPagination and the scan order in buildWhereClause.
	 */
	private final ArrayList<PageField> pfArray;

	/**
	 * First screen row for paged fields: 7 on narrow displays and 4 otherwise.
	 */
	private final int topRow;

	/**
	 * Last screen row a paged field may use: display height minus 2, so a 16-row display gives 14.
	 */
	private final int botRow;

	/**
	 * True for displays 20 columns wide or less; setupPagination then puts a label and its field
	 * on separate rows.
	 */
	private final boolean isNarrow;

	/**
	 * Date helper taken from the session's global object map under WMDMTF; it converts attribute
	 * dates between database and display formats.
	 */
	private final CWmdMtfUtil wmdMtf;

	/**
	 * Page of attribute fields currently shown, from 1 to totalPages; 0 means no page is active,
	 * which makes form entry take the scheduling path.
	 */
	private int currentPage;

	/**
	 * Number of pages computed by setupPagination; at least 1 after it runs.
	 */
	private int totalPages;

	/**
	 * "0" until onFormExit runs, then "1"; Done runs performThresholdCheck only while it is still
	 * "0".
	 */
	public String strFormExitFlg;

	/**
	 * Builds the form, its fixed and hidden fields, the commands and the page fields; nothing is
	 * queried here, since scheduling starts on form entry.
	 */
	public CycleCount(IDisplay _display) throws Exception{
		super(_display);

		log.debug("**Starting Executing the Constructor**");

		// FORM CREATION CODE

		this.frmMain = display.createForm("CYCLE_COUNT");

		this.actCycleCount = new CycleCountActions();
		this.frmMain.addWidgetAction(this.actCycleCount);

		botRow = display.getHeight() - 2;

		isNarrow = display.getWidth() <= 20;
		if (isNarrow)
			topRow = 7;
		else
			topRow = 4;

		this.segDef = this.frmMain.createSegment("segDef", false);

		this.frmMain.setTitle("ttlCycleCount");

		// Stoloc entry field creation

		this.efStoloc = this.segDef.createEntryField("stoloc", "lbl_stoloc");
		this.efStoloc.setEnabled(false);
		this.efStoloc.setVisible(true);
		this.efStoloc.setEntryRequired(false);

		// Prtnum entry field creation

		this.efPrtnum = this.segDef.createEntryField("prtnum", "lbl_prtnum");
		this.efPrtnum.setEnabled(true);
		this.efPrtnum.setVisible(true);
		this.efPrtnum.setEntryRequired(true);

		// Hidden indicator field preset to "*"; setPrtnumIndicator toggles its visibility.
		this.efPrtnumInd = this.segDef.createEntryField("PrtnumInd");
		this.efPrtnumInd.setEnabled(false);
		this.efPrtnumInd.setVisible(false);
		this.efPrtnumInd.setText("*");

		// One EfActions instance is shared by the part number, client id and page fields; its
		// field exit dispatches on the field identifier, so page fields pass straight through.
		this.actFields = new EfActions();
		this.efPrtnum.addWidgetAction(this.actFields);

		// Prtnum client id entry field creation

		this.efPrtClientId = this.segDef.createEntryField("prt_client_id",
				"lbl_prt_client_id");
		this.efPrtClientId.setEnabled(false);
		this.efPrtClientId.setVisible(false);
		// The client id stays hidden and disabled until form entry or a recount finds the 3PL
		// policy set to Y.
		this.efPrtClientId.addWidgetAction(this.actFields);

		// Created widgets needed for mtf requests

		this.efTrnPrtnum = this.segDef.createEntryField("trn_prtnum");
		// The trn_ fields and reenter_flg are hidden state holders; their identifiers match the
		// into names in the translation command.
		this.efTrnPrtnum.setVisible(false);

		this.efTrnPrtClientId = this.segDef.createEntryField("trn_prt_client_id");
		this.efTrnPrtClientId.setVisible(false);

		this.efTrnPrtdsc = this.segDef.createEntryField("trn_prtdsc");
		this.efTrnPrtdsc.setVisible(false);

		this.efReenterFlg = this.segDef.createEntryField("reenter_flg");
		this.efReenterFlg.setVisible(false);

		this.efTrnUnused = this.segDef.createEntryField("trn_unused");
		this.efTrnUnused.setVisible(false);

		// Prtdsc entry field creation

		this.efPrtdsc = this.segDef.createEntryField("prtdsc");
		this.efPrtdsc.setEnabled(false);
		this.efPrtdsc.setVisible(true);
		this.efPrtdsc.setEntryRequired(false);

		// Creation of hidden fields

		this.efHomogAdjFlg = this.segDef.createEntryField("homog_adj_flg");
		this.efHomogAdjFlg.setVisible(false);

		this.efHomogFlg = this.segDef.createEntryField("homog_flg");
		this.efHomogFlg.setVisible(false);

		this.efPrtqty = this.segDef.createEntryField("prtqty");
		this.efPrtqty.setVisible(false);

		this.efCntsts = this.segDef.createEntryField("cntsts");
		this.efCntsts.setVisible(false);

		// The count fields are created here and hidden further down together with the load,
		// operation, session and approval fields.
		this.efInlineCnt = this.segDef.createEntryField("inline_cnt");

		this.efCntbat = this.segDef.createEntryField("cntbat");

		this.efCntgrp = this.segDef.createEntryField("cntgrp");

		this.efCnttyp = this.segDef.createEntryField("cnttyp");

		this.efDiscrepancyFlg = this.segDef.createEntryField("discrepancy_flg");
		this.efDiscrepancyFlg.setVisible(false);

		this.efCatchQtyOrg = this.segDef.createEntryField("catch_qty_org");
		this.efCatchQtyOrg.setVisible(false);

		this.efUntqtyOrg = this.segDef.createEntryField("untqty_org");
		this.efUntqtyOrg.setVisible(false);

		this.efDiffflg = this.segDef.createEntryField("DiffFlg");
		this.efDiffflg.setVisible(false);

		this.efRfPrmptReaFlg = this.segDef.createEntryField("rf_prmpt_rea_flg");
		this.efRfPrmptReaFlg.setVisible(false);

		this.efClrflg = this.segDef.createEntryField("clrflg");
		this.efClrflg.setVisible(false);

		this.efEmptyLocFlg = this.segDef.createEntryField("emptyloc_flg");
		this.efEmptyLocFlg.setVisible(false);

		this.efLodnum = this.segDef.createEntryField("lodnum");
		this.efOprcod = this.segDef.createEntryField("oprcod");
		this.efSesnum = this.segDef.createEntryField("sesnum");
		this.efSupapp = this.segDef.createEntryField("supapp");

		this.efCnttyp.setVisible(false);
		this.efCntbat.setVisible(false);
		this.efCntgrp.setVisible(false);
		this.efInlineCnt.setVisible(false);

		this.efLodnum.setVisible(false);
		this.efOprcod.setVisible(false);
		this.efSesnum.setVisible(false);
		this.efSupapp.setVisible(false);

		this.strFormExitFlg = "0";

		// COMMAND CREATION CODE

		this.frmMain.unbind(this.frmMain.getCancelCommand());

		// The framework cancel command is unbound above, so Back takes over leaving the form; the
		// three commands start hidden and are bound to their keys.
		this.cmdFkeyBack = new FkeyBackCommand();
		this.cmdFkeyBack.setVisible(false);
		this.frmMain.bind(this.cmdFkeyBack);
		this.cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

		this.cmdFkeyDone = new FkeyDoneCommand();
		this.cmdFkeyDone.setVisible(false);
		this.frmMain.bind(this.cmdFkeyDone);
		this.cmdFkeyDone.bind(WMDConstants.VK_FKEY_DONE);

		this.cmdFkeyItmDtl = new FkeyItmDtlCommand();
		this.cmdFkeyItmDtl.setVisible(false);
		this.frmMain.bind(this.cmdFkeyItmDtl);
		this.cmdFkeyItmDtl.bind(WMDConstants.VK_FKEY_ITMDTL);

		// Cast from the session's global object map; buildWhereClause and setupNextCycleCount call
		// it for date conversions.
		wmdMtf = (CWmdMtfUtil) session.getGlobalObjMap().get("WMDMTF");

		pfArray = new ArrayList<CycleCount.PageField>();
		IEntryField ef = null;
		CLabel cl = null;
		// Creates one entry field per tag with label lbl_<tag>; the casts to the terminal
		// CEntryField and CLabel types let PageField set rows on both label and field.
		for (String tag : tags) {
			// Create dynamic entry field
			ef = this.segDef.createEntryField(tag, "lbl_" + tag);
			// orgcod starts as "IN"; clearFields later empties it like the other page fields.
			if (tag.equals("orgcod")) {
				ef.setText("IN");
			}

			// Add it to the list along with its label
			cl = (CLabel) ((CEntryField) ef).getAssociatedLabel();
			PageField pf = new PageField(tag, cl, (AWidget) ef);
			pfArray.add(pf);

			// Add the widget action to handle record validation check
			((IEntryField) pf.efField).addWidgetAction(actFields);
		}
		// Paging has not started yet; totalPages is set by setupPagination.
		currentPage = 0;
		totalPages = 0;

		// Local to global variable declaration to initialize the global var to
		// zero.
		session.setGlobalVar(KEY_CYC_FLG, "0");

		// Besides cyc_cnt_flg being set to "0" above, which makes the next scheduling pass run the
		// release command check, both part number counters start at 0.
		prtnumExist = 0;
		countByPrtnum = 0;

		log.debug("***Stopping Executing the Constructor***");
	}

	@Override
	public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
			XFailedRequest, XFormAlreadyOnStack {
		this.frmMain.interact();
	}

	/** FORM WIDGET ACTIONS */

	private class CycleCountActions extends CWidgetActionAdapter{
		/**
		 * Chooses its work from currentPage: 0 completes a pending inventory adjustment and,
		 * unless a recount is in progress, schedules the next count and shows page 1; 1 re-enables
		 * the part number (and the client id under 3PL); higher pages lock both and enable Back.
		 * It returns true.
		 */
		public boolean onFormEntry(IForm _frm) throws Exception{
			// FORM ENTRY ACTION CODE

			MocaResults rs = null;
			String cntwrkExtraWhere = "";
			String cntstsI = "", cntstsR = "", cntwrkCommand = "";
			AFormLogic newFrm = null;
			int retStatus = 0;

			// form being created for page 1
			if (currentPage == 0) {
				// INV_ADJUST_REFRNC.action is set to SU by the exit action after it writes an
				// inventory adjustment; both variables are cleared first so the completion runs
				// once for that adjustment.
				if (display.getVariable("INV_ADJUST_REFRNC.action").equals(
						"SU")) {

					display.clearField("INV_ADJUST_REFRNC.action");
					display.clearField("INV_ADJUST_REFRNC.invid");

					try {
						rs = session
								.executeDSQL("process rf inventory adjustment complete    where devcod = '"
										+ display
												.getVariable("global.devcod")
										+ "'"
										+ "      and stoloc = '"
										+ efStoloc.getText()
										+ "'"
										+ "      and wh_id = '"
										+ display.getVariable("global.wh_id")
										+ "'"
										+ "      and sesnum = '"
										+ efSesnum.getText()
										+ "'"
										+ "      and oprcod = '"
										+ efOprcod.getText()
										+ "'");

						// Beeps, then rs.next() moves to the first row of the completion result
						// before supapp is read.
						display.beep();
						rs.next();
						efSupapp.setText(rs.getString("supapp"));

						// supapp "0" shows errInvAdjSupApp; other values report completion and set
						// homog_flg to "1".
						if (efSupapp.getText().equals("0"))
							{
							display.beep();
							frmMain
									.promptMessageAnyKey("errInvAdjSupApp");
							}
						else
							{
							frmMain
									.promptMessageAnyKey("stsAdjustmentCompleted");
							efHomogFlg.setText("1");
							}

						// Removes the rf_invadj rows for this location, part, batch and device; a
						// failure only shows the error, and the clear-up below still runs.
						try {
							rs = session
									.executeDSQL("[delete from rf_invadj where stoloc = '"
											+ efStoloc.getText()
											+ "' and prtnum = '"
											+ sqlText(efPrtnum.getText())
											+ "' and oprcod = '"
											+ efOprcod.getText()
											+ "' and wh_id  = '"
											+ display
													.getVariable("global.wh_id")
											+ "' and prt_client_id = '"
											+ sqlText(efPrtClientId.getText())
											+ "' and devcod = '"
											+ display
													.getVariable("global.devcod")
											+ "' and cntbat = '"
											+ efCntbat.getText()
											+ "'] catch (-1403)");

						} catch (MocaException e) {
							frmMain.displayErrorMessage();
						}
						}

					catch (MocaException e) {
						frmMain
								.displayErrorMessage();
					}

					// Session, operation code, load and attribute values belong to the finished
					// adjustment, so they are cleared before the next count is scheduled.
					efSesnum.clear();
					efOprcod.clear();
					efLodnum.clear();
					clearFields();
					}

				// Check to prevent execution of schedule work code when an
				// unexpected entry occurs during key-in capturing for
				// quantities.
				// If reenter_flg == 1 then this the second go through the
				// prepare_schedule_work block of code since the previous work
				// completed or an emply location was encountered.

				// This form entry will take place when the user returns to
				// schedule the next count.

				if ((CMtfUtil.verify(efReenterFlg.getText(), "1") == 0)) {
					// begin with clearing the fields so eliminate appearance of
					// remaining data
					// when a new count is scheduled.
					efPrtnum.setEnabled(true);
					// Scheduling path (reenter flag not "1"): part, description, client and
					// attribute values from the previous count are cleared so they do not show
					// against the new one.
					efPrtnum.clear();
					efPrtnumInd.setVisible(false);
					efPrtdsc.clear();
					efPrtClientId.clear();
					clearFields();

					// A verify result of 1 is handled as a match, as performThresholdCheck repeats
					// the homogeneous branch with equals in its place; under 3PL the client id
					// becomes visible and required.
					if ((CMtfUtil.verify(display
							.getVariable("INIT_POLICIES.is3plinstalled"),
							"Y") == 1)) {
						efPrtClientId.setEnabled(true);
						efPrtClientId.setVisible(true);
						efPrtClientId.setEntryRequired(true);
					}

					// Back is enabled when numcnt compares to "0" with result 0, and disabled when
					// the result is 1 outside a MANSUM count; other combinations keep its current
					// state.
					if (CMtfUtil.compare(display
							.getVariable("DIR_COUNT.numcnt"), "0") == 0) {
						cmdFkeyBack.setEnabled(true);
					} else if ((CMtfUtil.compare(display
							.getVariable("DIR_COUNT.numcnt"), "0") == 1)
							&& (CMtfUtil
									.verify(
											display
													.getVariable("UNDIR_MAN_COUNT.cyccnt"),
											"MANSUM") == 0)) {
						cmdFkeyBack.setEnabled(false);
					}

					// The directed location is taken first; a MANSUM count overrides it below with
					// UNDIR_MAN_COUNT.stoloc.
					efStoloc.setText(display
							.getVariable("DIR_COUNT.stoloc"));

					// Creating the proper where clauses depending on which
					// cyccnt variable was set in the feeder form is what this
					// code accomplishes.

					if ((CMtfUtil
							.verify(
									display
											.getVariable("UNDIR_CYCLE_COUNT.process_typ"),
									"COUNT") == 0)) {
						// Builds the extra filter for the count work query. Process type COUNT
						// with MANSUM takes batch, group and location from UNDIR_MAN_COUNT and
						// filters on batch and group; COUNT without MANSUM filters on the directed
						// group alone; other process types take the batch from
						// INIT_POLICIES.cntbat and filter on both. Example: batch B1 and group G1
						// give " and cntbat = 'B1' and cntgrp = 'G1'".
						if ((CMtfUtil
								.verify(
										display
												.getVariable("UNDIR_MAN_COUNT.cyccnt"),
										"MANSUM") == 1)) {
							efCntgrp.setText(display
									.getVariable("UNDIR_MAN_COUNT.cntgrp"));
							efCntbat.setText(display
									.getVariable("UNDIR_MAN_COUNT.cntbat"));
							efStoloc.setText(display
									.getVariable("UNDIR_MAN_COUNT.stoloc"));

							cntwrkExtraWhere += " and cntbat = '"
									+ efCntbat.getText() + "'";
							cntwrkExtraWhere += " and cntgrp = '"
									+ efCntgrp.getText() + "'";

						} else if ((CMtfUtil
								.verify(
										display
												.getVariable("UNDIR_MAN_COUNT.cyccnt"),
										"MANSUM") == 0)) {
							efCntgrp.setText(display
									.getVariable("DIR_COUNT.cntgrp"));

							cntwrkExtraWhere += " and cntgrp = '"
									+ efCntgrp.getText() + "'";
						}

					} else if ((CMtfUtil
							.verify(
									display
											.getVariable("UNDIR_CYCLE_COUNT.process_typ"),
									"COUNT") == 1)) {
						efCntbat.setText(display
								.getVariable("INIT_POLICIES.cntbat"));

						cntwrkExtraWhere += " and cntbat = '"
								+ efCntbat.getText() + "'";

						efCntgrp.setText(display
								.getVariable("DIR_COUNT.cntgrp"));

						cntwrkExtraWhere += " and cntgrp = '"
								+ efCntgrp.getText() + "'";

					}

					cntstsI = "I";
					cntstsR = "R";

					cntwrkCommand = "[ select cntwrk.cntbat, cntwrk.cntsts, "
							+ "cntwrk.cnttyp, cntwrk.prtnum into "
							+ ":cntbat, :cntsts, :cnttyp, :prtnum "
							+ "from cntwrk ";

					cntwrkCommand += " where cntwrk.stoloc = '" + efStoloc.getText()
							+ "' and cntwrk.cntsts in " + "('" + cntstsI
							+ "', '" + cntstsR + "')";

					cntwrkCommand += " and cntwrk.cnt_usr_id is null ";
					cntwrkCommand += " and cntwrk.wh_id = '"
							+ display.getVariable("global.wh_id") + "' ";
					cntwrkCommand += cntwrkExtraWhere;
					cntwrkCommand += "  order by cntsts ]";

					// Pattern used for the server calls in this class: the exception's error code
					// becomes retStatus, and on success CMtfUtil.getResults is called and rs is
					// replaced by the session's global results.
					try {
						rs = null;
						retStatus = 0;

						rs = session.executeDSQL(cntwrkCommand);
					} catch (MocaException e) {
						retStatus = e.getErrorCode();
					}

					if (rs != null && retStatus == 0) {
						retStatus = CMtfUtil.getResults(display);
						rs = session.getGlobalMocaResults();
					}

					// If an error occurs it is likely the user will be taken
					// back to the COMPLETE CYCLE COUNT
					// form with the exception of the event where there are no
					// counts to schedule. In this case
					// an error will be displayed but the action will be to
					// cause a formReturn so the user
					// will be returned to RF Cycle Count Go/Setup. (Same if
					// using the Back Due to the form
					// stay Cycle Count Go/Setup will not be shown). The form
					// logic had to be called to return
					// appropriately
					if (retStatus != 0) {
						// No count work found: when numcnt compares to "0" and the location was
						// not flagged empty, the missing-count message is shown and
						// COMPLETE_CYCLE_COUNT is run; in either case the empty flag is reset and
						// the next count is set up without the error-logout path.
						if (CMtfUtil
								.compare(
										display
												.getVariable("DIR_COUNT.numcnt"),
										"0") == 0 && !display
								.getVariable("CYCLE_COUNT.emptyloc_flg")
								.equals("1")) {
							display.beep();
							frmMain.promptMessageAnyKey(ERR_CNT_MISSING);
							currentPage = 0;
							newFrm = display
									.createFormLogic("COMPLETE_CYCLE_COUNT");
							newFrm.run();
						}

						display.setVariable("CYCLE_COUNT.emptyloc_flg", "0");
						setupNextCycleCount(false);
						// If stepping to the first page fails, setupNextPage has already reset
						// currentPage to 0 and the form returns.
						if (!setupNextPage(true)) {
							log.debug("There are no pages to be prepared");
							frmMain.formReturn();
						}
					}
					// else perform the prepare step of schedule work logic
					else if (retStatus == 0) {

						// Status R with a part number already entered records countByPrtnum 1 and
						// clears the part, so the next-count lookup is not filtered by it; status
						// R with no part records 0.
						if (efCntsts.getText().equals(cntstsR)
								&& !efPrtnum.getText().equals("")) {
							countByPrtnum = 1;
							efPrtnum.clear();
						} else if (efCntsts.getText().equals(cntstsR)
								&& efPrtnum.getText().equals("")) {
							countByPrtnum = 0;
						}

						// Loads homog_adj_flg, rf_prmpt_rea_flg and oprcod for the count type; on
						// failure the error is shown and the hidden fields keep their previous
						// values.
						try {
							rs = null;
							retStatus = 0;
							rs = session
									.executeDSQL("[select homog_adj_flg,                                       rf_prmpt_rea_flg,                                       oprcod                                  from cnttyp                                where cnttyp = '"
											+ efCnttyp.getText() + "']");
						} catch (MocaException e) {
							retStatus = e.getErrorCode();
						}

						if (rs != null && retStatus == 0) {
							retStatus = CMtfUtil.getResults(display);
							rs = session.getGlobalMocaResults();
						}
						if (retStatus != 0) {
							frmMain
									.displayErrorMessage();
						} else if (retStatus == 0) {
							efHomogAdjFlg
									.setText(CMtfUtil.getValue(rs, "homog_adj_flg"));
							efRfPrmptReaFlg
									.setText(CMtfUtil.getValue(rs, "rf_prmpt_rea_flg"));
							efOprcod.setText(CMtfUtil.getValue(rs, "oprcod"));
						}

						if (session.getGlobalVar(KEY_CYC_FLG).equals("0")) {
							// This block of code emulates the feeder form logic
							// to get the
							// command associate with release type C which is
							// only executed
							// from this form.

							try {
								rs = null;
								retStatus = 0;

								rs = session
										.executeDSQL(" list release commands"
												+ "      where reltyp_id = 'C'"
												+ "        and wh_id ='"
												+ display
														.getVariable("global.wh_id")
												+ "'");
							}

							catch (MocaException e) {
								retStatus = e.getErrorCode();
							}

							if (rs != null
									&& (rs.next() && !rs
											.getString("rel_cmd")
											.equals(
													"CREATE WORK"))) {
								try {

									rs = null;
									retStatus = 0;

									rs = session
											.executeDSQL(" [select cntsts "
													+ "    from cntwrk "
													+ "   where stoloc = '"
													+ efStoloc.getText()
													+ "'"
													+ "     and cntgrp = '"
													+ efCntgrp.getText()
													+ "' "
													+ "     and cnttyp != '"
													+ "MAN"
													+ "' "
													+ "     and cntsts in('"
													+ "I"
													+ "'"
													+ ",'" + "C" + "') "
													+ "     and wh_id = '"
													+ display
															.getVariable("global.wh_id")
													+ "'" + "    group by cntsts "
													+ "    order by cntsts DESC]");

								} catch (MocaException e) {
									retStatus = e.getErrorCode();
								}

								if (rs != null && (rs
										.next())) {
									int stsCnt = rs.getRowCount();
									efCntsts.setText(rs.getString("cntsts"));

									if (efCntsts.getText()
											.equals("I")
											&& stsCnt == 1) {
										frmMain
												.promptMessageAnyKey("errCountInProgressByAnotherUser");
										newFrm = display
												.createFormLogic("UNDIR_CYCLE_COUNT");
										newFrm.run();
									}
								}

							}
						}
						// Reset to "0" after the check, the value that enables it on the next
						// scheduling pass.
						session.setGlobalVar(KEY_CYC_FLG, "0");

						// Status R prepares the count at the location and batch; a failure sends
						// the user to ERROR_LOGOUT with ERR_PRP_COUNT.
						if (CMtfUtil.verify(efCntsts.getText(), "R") == 1) {

							try {
								rs = null;
								retStatus = 0;

								rs = session
										.executeDSQL("process count preparation where stoloc = '"
												+ efStoloc.getText()
												+ "' and cntbat = '"
												+ efCntbat.getText()
												+ "' and wh_id = '"
												+ display
														.getVariable("global.wh_id")
												+ "'");
							} catch (MocaException e) {
								retStatus = e.getErrorCode();
							}

							if (retStatus != 0) {
								currentPage = 0;
								display.beep();
								frmMain
										.promptMessageAnyKey(ERR_PRP_COUNT);
								display.setVariable("ERROR_LOGOUT.errstr",
										ERR_PRP_COUNT);
								newFrm = display
										.createFormLogic("ERROR_LOGOUT");
								newFrm.run();

							}

						}

						// Pagination setup based on what is returned from
						// processing count preparation
						setupNextCycleCount(true);
						// setupNextCycleCount(true) above sends a failed lookup to ERROR_LOGOUT;
						// here the first page is shown, or the form returns when there is none.
						if (!setupNextPage(true)) {
							log.debug("There are no pages to prepare");
							frmMain.formReturn();
						}

						// Clear flag: for pick code S the single-part policy decides, for M the
						// multi-part policy; the policy sets "1" when it matches 1, or when it
						// does not match 1 but matches 3. Example: pick code M with
						// bln_cnt_mul_prt_are 3 fails the first test, passes the second and sets
						// "1".
						efClrflg.setText("0");
						if (CMtfUtil.verify(display
								.getVariable("DIR_COUNT.pckcod"), "S") == 1) {

							if (CMtfUtil
									.verify(
											display
													.getVariable("INIT_POLICIES.bln_cnt_sng_prt_are"),
											1) == 1) {
								efClrflg.setText("1");
							} else if (CMtfUtil
									.verify(
											display
													.getVariable("INIT_POLICIES.bln_cnt_sng_prt_are"),
											1) == 0
									&& CMtfUtil
											.verify(
													display
															.getVariable("INIT_POLICIES.bln_cnt_sng_prt_are"),
													3) == 1) {
								efClrflg.setText("1");
							}

						}

						if (CMtfUtil.verify(display
								.getVariable("DIR_COUNT.pckcod"), "M") == 1) {

							if (CMtfUtil
									.verify(
											display
													.getVariable("INIT_POLICIES.bln_cnt_mul_prt_are"),
											1) == 1) {
								efClrflg.setText("1");
							} else if (CMtfUtil
									.verify(
											display
													.getVariable("INIT_POLICIES.bln_cnt_mul_prt_are"),
											1) == 0
									&& CMtfUtil
											.verify(
													display
															.getVariable("INIT_POLICIES.bln_cnt_mul_prt_are"),
													3) == 1) {
								efClrflg.setText("1");
							}
						}

						// A MANSUM count recomputes the flag from UNDIR_MAN_COUNT.pckcod instead,
						// starting again from "0".
						if (CMtfUtil
								.verify(
										display
												.getVariable("UNDIR_MAN_COUNT.cyccnt"),
										"MANSUM") == 1) {
							efClrflg.setText("0");

							if (CMtfUtil
									.verify(
											display
													.getVariable("UNDIR_MAN_COUNT.pckcod"),
											"M") == 1) {

								if (CMtfUtil
										.verify(
												display
														.getVariable("INIT_POLICIES.bln_cnt_mul_prt_are"),
												1) == 1) {
									efClrflg.setText("1");
								} else if (CMtfUtil
										.verify(
												display
														.getVariable("INIT_POLICIES.bln_cnt_mul_prt_are"),
												1) == 0
										&& CMtfUtil
												.verify(
														display
																.getVariable("INIT_POLICIES.bln_cnt_mul_prt_are"),
														3) == 1) {
									efClrflg.setText("1");
								}
							}

							if (CMtfUtil
									.verify(
											display
													.getVariable("UNDIR_MAN_COUNT.pckcod"),
											"S") == 1) {

								if (CMtfUtil
										.verify(
												display
														.getVariable("INIT_POLICIES.bln_cnt_sng_prt_are"),
												1) == 1) {
									efClrflg.setText("1");
								} else if (CMtfUtil
										.verify(
												display
														.getVariable("INIT_POLICIES.bln_cnt_sng_prt_are"),
												1) == 0
										&& CMtfUtil
												.verify(
														display
																.getVariable("INIT_POLICIES.bln_cnt_sng_prt_are"),
														3) == 1) {
									efClrflg.setText("1");
								}
							}
						}

						// This runs after setupNextCycleCount, so a clear flag of "1" wipes the
						// part number and the expected attribute values it loaded; visibility and
						// paging stay as set.
						if (efClrflg.getText().equals("1")) {
							efPrtnum.clear();
							efPrtnumInd.setVisible(false);
							efPrtdsc.clear();
							efPrtClientId.clear();
							clearFields();
						}
					}
				}
			} else if (currentPage == 1) {
				// form is being created for page 2.
				// enable prtnum entry
				if ((CMtfUtil
						.verify(display
								.getVariable("INIT_POLICIES.is3plinstalled"),
								"Y") == 1)) {
					efPrtClientId.setEnabled(true);
					efPrtClientId.setVisible(true);
					efPrtClientId.setEntryRequired(true);
				}

				// currentPage 1 is the first attribute page, reached again for example when Back
				// steps back from page 2; the part number is editable here.
				efPrtnum.setEnabled(true);

				if (CMtfUtil.compare(display
						.getVariable("DIR_COUNT.numcnt"), "0") == 0) {
					cmdFkeyBack.setEnabled(true);
				} else if ((CMtfUtil.compare(display
						.getVariable("DIR_COUNT.numcnt"), "0") == 1)
						&& (CMtfUtil.verify(display
								.getVariable("UNDIR_MAN_COUNT.cyccnt"),
								"MANSUM") == 0)) {
					cmdFkeyBack.setEnabled(false);
				}
			} else {
				// entry field navigation.
				efPrtClientId.setEnabled(false);
				// Pages after the first lock the part number and client id and let Back step to
				// the previous page.
				efPrtnum.setEnabled(false);
				cmdFkeyBack.setEnabled(true);
			}

			// Trace the row positions of the paged fields
			for (PageField pf : pfArray) {
				// Traces each page field's label and field rows and visibility; a missing label is
				// logged as ? and -1.
				String msg = String
						.format(
								" ~~~~ROW POSITION %s %d; %s %d; visible=%s",
								null == pf.efLabel ? "?" : pf.efLabel
										.getIdentifier(),
								null == pf.efLabel ? -1 : pf.efLabel.getRow(),
								null == pf.efField ? "?" : pf.efField
										.getIdentifier(),
								null == pf.efField ? -1 : pf.efField.getRow(),
								null == pf.efField ? "?" : pf.efField
										.isVisible() ? "true" : "false");
				log.trace(msg);
			}

			return true;
		}

		/**
		 * Runs when the user leaves a page. It shows the next page if there is one, then reads
		 * expected quantities, runs quantity capture (unless re-entering), compares, retries on
		 * attribute changes, registers the count and handles discrepancies. It ends by running
		 * CYCLE_COUNT from page 0 to schedule the next count and returns false.
		 */
		public boolean onFormExit(IForm _frm) throws Exception{
			// FORM EXIT ACTION CODE

			// Due to the structure of this form logic, all of the attributes
			// must be updated from
			// all pages. This has to be performed before the suspect
			// processing. Particularly before the register call.

			AFormLogic newFrm = null;
			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;
			String mocaErrStr = "";
			String homogCommand = "";
			String homogeneousLoc = "";
			String invsts = "";
			String untcas = "";
			String untpak = "";
			String diffUsrFlg = "0";

			// Marks that the exit path ran, so Done skips performThresholdCheck.
			strFormExitFlg = "1";

			// Advances to the next page of attribute fields and shows the form for it; the
			// quantity steps below follow in this method.
			if (setupNextPage(true)) {
				newFrm = display.createFormLogic("CYCLE_COUNT");
				newFrm.run();
			}

			//
			// This code section sets the original quantities from the count
			// work, falling back to the inventory at the location

			try {
				rs = null;
				retStatus = 0;
				mocaErrStr = "";
				String where_clause = "";
				// Expected quantities come from the count work row matched on the invalN columns
				// (buildWhereClause(true)). If that query throws, inventory at the location is
				// summed using the attribute column names, and if that throws too both become "0".
				// A successful query with no row leaves the previous values.
				where_clause = buildWhereClause(true);

				rs = session
						.executeDSQL("[ select untqty,            catch_qty     from cntwrk       where stoloc = '"
								+ efStoloc.getText()
								+ "' "
								+ "     and cntbat = '"
								+ efCntbat.getText()
								+ "' "
								+ "     and cntgrp = '"
								+ efCntgrp.getText()
								+ "' "
								+ "     and wh_id = '"
								+ display.getVariable("global.wh_id")
								+ "' "
								+ "     and prtnum = '"
								+ sqlText(efPrtnum.getText())
								+ "' "
								+ "     and prt_client_id = '"
								+ sqlText(efPrtClientId.getText())
								+ "' "
								+ where_clause + "]");

				if (rs.next()) {
					efUntqtyOrg.setText(Integer.toString(rs.getInt("untqty")));
					efCatchQtyOrg.setText(Double.toString(rs.getDouble("catch_qty")));
				}

			} catch (MocaException e) {
				try {
					rs = null;
					retStatus = 0;
					mocaErrStr = "";
					String where_clause = "";
					where_clause = buildWhereClause(false);
					rs = session
							.executeDSQL("[ select sum(untqty) untqty,            sum(catch_qty) catch_qty     from invlod, invsub, invdtl    where invlod.lodnum = invsub.lodnum      and invsub.subnum = invdtl.subnum      and invlod.stoloc = '"
									+ efStoloc.getText()
									+ "' "
									+ "     and invlod.wh_id = '"
									+ display.getVariable("global.wh_id")
									+ "' "
									+ "     and invdtl.prtnum = '"
									+ sqlText(efPrtnum.getText())
									+ "' "
									+ "     and invdtl.prt_client_id = '"
									+ sqlText(efPrtClientId.getText())
									+ "' "
									+ where_clause + "]");

					if (rs.next()) {
						efUntqtyOrg.setText(Integer.toString(rs.getInt("untqty")));
						efCatchQtyOrg.setText(Double.toString(rs
								.getDouble("catch_qty")));
					}

				} catch (MocaException ex) {
					efUntqtyOrg.setText("0");
					efCatchQtyOrg.setText("0");

				}

			}

			//
			// This code section handles the discrepancy count.
			//

			efInlineCnt.setText("0");

			// First pass (not re-entering): the discrepancy flag is reset, the retry settings of
			// the count group are read into display variables, and the quantity capture form
			// supplies the counted units.
			if (!efReenterFlg.getText().equals("1")) {
				efDiscrepancyFlg.setText("0");

				// Empty means no user count threshold; it is read from cnthdr only when
				// sum_retry_flg is 1 and the count type is not R.
				display.setVariable("global.cycle_cnt_usr_cnt_trshld", "");

				try {
					rs = null;
					retStatus = 0;
					mocaErrStr = "";
					rs = session
							.executeDSQL("[select sum_retry_flg "
									+ "   from cnttyp, cntwrk "
									+ "  where cnttyp.cnttyp = cntwrk.cnttyp "
									+ "    and cntgrp = '"
									+ efCntgrp.getText()
									+ "']");
					// Reads the first row; sum_retry_flg is stored as text in
					// global.cycle_cnt_sum_retry_flg for the comparison below.
					rs.next();

					display
							.setVariable("global.cycle_cnt_sum_retry_flg", Integer
									.toString(rs.getInt("sum_retry_flg")));

					if ((rs.getInt("sum_retry_flg") == 1)
							&& !efCnttyp.getText().equalsIgnoreCase("R")) {

						try {
							rs = session
									.executeDSQL("[select usr_cnt_trshld   from cnthdr   where cntbat = '"
											+ efCntbat.getText() + "']");

							rs.next();

							// A null threshold is stored as null in the display variable; a number
							// such as 3 is compared with numCounts below.
							if (rs.isNull("usr_cnt_trshld")) {
								display.setVariable(
										"global.cycle_cnt_usr_cnt_trshld",
										null);
							} else {
								display
										.setVariable("global.cycle_cnt_usr_cnt_trshld",
												Integer.toString(rs
														.getInt("usr_cnt_trshld")));

							}
						} catch (MocaException e) {
						}
					}
				} catch (MocaException e) {

				}

				// Shows the quantity capture form for this part, client and location, then copies
				// QUANTITY_CAPTURE.untqty into the actuntqty page field.
				FormUtils.displayQuantityCaptureForm(display,
						efPrtnum.getText(), efPrtClientId.getText(),
						efStoloc.getText(), null);

	            getField("actuntqty").setText(display.getVariable("QUANTITY_CAPTURE.untqty"));
			}


			// Discrepancy test: with the catch quantity shown, the entered catch quantity is
			// compared with the expected one as text; otherwise the counted units are. Example:
			// expected untqty "10" and counted "9" with the catch quantity hidden set the flag to
			// "1".
			if ((getField("catch_qty").isVisible()
					&& (!getField("catch_qty").getText()
							.equals(efCatchQtyOrg.getText())))
					|| (!getField("catch_qty").isVisible()
							&& !getField("actuntqty").getText()
									.equals(efUntqtyOrg.getText()))) {
				efDiscrepancyFlg.setText("1");

				log.trace(" sum_retry_flg = " + display.getVariable("global.cycle_cnt_sum_retry_flg"));

				if (display.getVariable("global.cycle_cnt_sum_retry_flg")
						.equals("1")) {

					// A retry is allowed when no threshold is set and this is a first pass, or
					// when a threshold is set and numCounts is below it. Example: threshold 2 with
					// numCounts 1 allows it, numCounts 2 does not.
					if ((display.getVariable("global.cycle_cnt_usr_cnt_trshld")
							.equals("") && !efReenterFlg.getText()
							.equals("1"))
							|| (!display
									.getVariable("global.cycle_cnt_usr_cnt_trshld")
									.equals("") && numCounts < Integer
									.parseInt(display
											.getVariable("global.cycle_cnt_usr_cnt_trshld")))) {

						efDiffflg.setText("0");

						// Compares each page field except actuntqty with its orgValue, ignoring
						// case; a single difference marks the entry as changed.
						for (PageField pf : pfArray) {
							String text = ((IEntryField) pf.efField).getText();
							String id = ((IEntryField) pf.efField).getIdentifier(); 
							if (!id.equals("actuntqty")) {
								if (!pf.orgValue.equalsIgnoreCase(text)) {
									efDiffflg.setText("1");
								}
							}
						}

						if (efDiffflg.getText().equals("1")) {

							// numCounts counts recounts against the user threshold; without a
							// threshold it is not advanced.
							if (!display.getVariable("global.cycle_cnt_usr_cnt_trshld")
									.equals(""))
								numCounts = numCounts + 1;


							log.trace("NUMCOUNT = " + numCounts + " usr_cnt_trshld = "
									+ display.getVariable("global.cycle_cnt_usr_cnt_trshld"));

							display.beep();
							FormUtils.showErrorDisplayForm(display, ERR_UNK_ENTRY);

							// The entered values become the new reference, so the next pass
							// compares against this entry rather than the server values.
							for (PageField pf : pfArray) {
								pf.orgValue = pf.getText();
							}

							// The catch quantity is cleared and the reenter flag set to "1", so
							// the next pass skips quantity capture and keeps the client id on part
							// number exit.
							getField("catch_qty").clear();

							// Next page - entry for the counted amount
							efReenterFlg.setText("1");

							efPrtnum.setEnabled(true);
							efPrtnum.setVisible(true);
							setPrtnumIndicator();

							if (display
									.getVariable("INIT_POLICIES.is3plinstalled")
									.equals("Y")) {
								efPrtClientId.setEnabled(true);
								efPrtClientId.setVisible(true);
								efPrtClientId.setEntryRequired(true);
							}

							// Rewinds to page 1 by starting at totalPages and stepping back
							// totalPages - 1 times; example: 3 pages give steps 3 to 2 to 1. With
							// one page no step is taken and currentPage stays 1.
							currentPage = totalPages;
							for (int i = 0; i < totalPages - 1; i++)
								setupNextPage(false);
							newFrm = display.createFormLogic("CYCLE_COUNT");

							newFrm.run();
						}
					}

					// After the retry block the reenter flag is "0" in every branch and, with
					// retries on, numCounts restarts at 0.
					efReenterFlg.setText("0");
					numCounts = 0;
				} else {
					efReenterFlg.setText("0");
				}

				efReenterFlg.setText("0");

			} else {
				// No discrepancy: the catch quantity sent to register count is the expected one.
				getField("catch_qty").setText(efCatchQtyOrg.getText());
				efReenterFlg.setText("0");
			}

			//
			// This code section handles the register count portion
			//
			try {
				rs = null;
				retStatus = 0;
				mocaErrStr = "";

				// Registers the counted units and catch quantity against the count work matched on
				// invalN columns; a failure ends in ERROR_LOGOUT with ERR_REG_COUNT.
				String where_clause = buildWhereClause(true);

				rs = session
						.executeDSQL(" register count at location "
								+ "    where cntbat = '"
								+ efCntbat.getText()
								+ "' "
								+ "      and cntgrp = '"
								+ efCntgrp.getText()
								+ "' "
								+ "      and stoloc = '"
								+ efStoloc.getText()
								+ "' "
								+ "      and prtnum = '"
								+ sqlText(efPrtnum.getText())
								+ "' "
								+ "      and prt_client_id = '"
								+ sqlText(efPrtClientId.getText())
								+ "' "
								+ where_clause
								+ "      and cntqty = '"
								+ sqlText(getField("actuntqty").getText())
								+ "' "
								+ "      and cnt_catch_qty = '"
								+ sqlText(getField("catch_qty").getText())
								+ "' "
								+ "      and usr_id = '"
								+ display
										.getVariable("global.usr_id")
								+ "' "
								+ "      and devcod = '"
								+ display
										.getVariable("global.devcod")
								+ "' "
								+ "      and wh_id = '"
								+ display
										.getVariable("global.wh_id")
								+ "'");
			} catch (MocaException e) {
				retStatus = e.getErrorCode();
				mocaErrStr = e.getLocalizedMessage();
			}

			if (retStatus != 0) {
				currentPage = 0;
				display.beep();
				FormUtils.showErrorDisplayForm(display, ERR_REG_COUNT);
				display.setVariable("ERROR_LOGOUT.errstr", ERR_REG_COUNT);
				newFrm = display.createFormLogic("ERROR_LOGOUT");
				newFrm.run();
			}

			// Calls addString("1") on DIR_COUNT.numcnt when that field exists; form entry compares
			// numcnt with "0" to decide the Back state.
			if (display.getEntryField("DIR_COUNT.numcnt") != null)
				display.getEntryField("DIR_COUNT.numcnt").addString("1");

			// In a MANSUM count the form is run again from page 0 right after registering.
			if (CMtfUtil.verify(display
					.getVariable("UNDIR_MAN_COUNT.cyccnt"), "MANSUM") == 1) {
				currentPage = 0;
				newFrm = display.createFormLogic("CYCLE_COUNT");
				newFrm.run();
			}

			// Start of Discrepancy Flag and Homogenous Adjust Flag section

			if (CMtfUtil.verify(efDiscrepancyFlg.getText(), "1") == 1) {
				try {
					rs = null;
					retStatus = 0;
					mocaErrStr = "";
					// Part-level threshold test: a row comes back when both thresholds are 0, or
					// the unit threshold exceeds the absolute quantity difference, or the cost
					// threshold exceeds the difference times unit cost, or both of those hold, and
					// the user has the operation of the next count type. Example: expected 10,
					// counted 9, cnt_thr_unit 5 and cnt_thr_cst 0 give 5 > 1 and a row.
					rs = session
							.executeDSQL("[select 1 "
									+ "   from prtmst_view "
									+ "  where prtnum = '"
									+ sqlText(efPrtnum.getText())
									+ "'"
									+ "    and prt_client_id = '"
									+ sqlText(efPrtClientId.getText())
									+ "'"
									+ "    and wh_id = '"
									+ display.getVariable("global.wh_id")
									+ "'"
									+ "    and ((cnt_thr_cst = 0 "
									+ "          and cnt_thr_unit = 0) "
									+ "          or (cnt_thr_cst = 0 "
									+ "              and cnt_thr_unit > abs(to_number('"
									+ sqlText(getField("actuntqty").getText())
									+ "') - to_number('"
									+ efUntqtyOrg.getText()
									+ "'))) "
									+ "          or (cnt_thr_unit = 0 "
									+ "              and cnt_thr_cst > abs(to_number('"
									+ sqlText(getField("actuntqty").getText())
									+ "') - to_number('"
									+ efUntqtyOrg.getText()
									+ "')) * nvl(untcst,0)) "
									+ "          or (cnt_thr_unit > abs(to_number('"
									+ sqlText(getField("actuntqty").getText())
									+ "') - to_number('"
									+ efUntqtyOrg.getText()
									+ "')) "
									+ "              and cnt_thr_cst > abs(to_number('"
									+ sqlText(getField("actuntqty").getText())
									+ "') - to_number('"
									+ efUntqtyOrg.getText()
									+ "')) * nvl(untcst,0))) "
									+ "    and exists "
									+ "        (select 1 "
									+ "           from cnttyp, "
									+ "                usropr "
									+ "          where cnttyp.cnttyp = (select nxt_cnttyp "
									+ "                                   from cnttyp "
									+ "                                  where cnttyp = '"
									+ efCnttyp.getText()
									+ "')"
									+ "    and usropr.usr_id = '"
									+ display
											.getVariable("global.usr_id")
									+ "'"
									+ "    and usropr.oprcod = cnttyp.oprcod "
									+ "    and usropr.wh_id  = '"
									+ display
											.getVariable("global.wh_id")
									+ "')]");
				} catch (MocaException e) {
					retStatus = e.getErrorCode();
					mocaErrStr = e.getLocalizedMessage();
				}

				// When the part-level test fails, the same test runs with the warehouse thresholds
				// and the part's unit cost.
				if (retStatus != 0) {
					try {
						rs = null;
						retStatus = 0;
						mocaErrStr = "";
						rs = session
								.executeDSQL("[select 1 "
										+ "   from wh, prtmst_view pm "
										+ "  where pm.prtnum = '"
										+ sqlText(efPrtnum.getText())
										+ "'"
										+ "    and pm.prt_client_id = '"
										+ sqlText(efPrtClientId.getText())
										+ "'"
										+ "    and pm.wh_id = wh.wh_id "
										+ "    and wh.wh_id = '"
										+ display.getVariable("global.wh_id")
										+ "'"
										+ "    and ((wh.cnt_thr_cst = 0 "
										+ "          and wh.cnt_thr_unit = 0) "
										+ "           or (wh.cnt_thr_cst = 0 "
										+ "               and wh.cnt_thr_unit > abs(to_number('"
										+ sqlText(getField("actuntqty").getText())
										+ "') - to_number('"
										+ efUntqtyOrg.getText()
										+ "'))) "
										+ "           or (wh.cnt_thr_unit = 0 "
										+ "               and wh.cnt_thr_cst > abs(to_number('"
										+ sqlText(getField("actuntqty").getText())
										+ "') - to_number('"
										+ efUntqtyOrg.getText()
										+ "')) * nvl(pm.untcst,0)) "
										+ "           or (wh.cnt_thr_unit > abs(to_number('"
										+ sqlText(getField("actuntqty").getText())
										+ "') - to_number('"
										+ efUntqtyOrg.getText()
										+ "')) "
										+ "               and wh.cnt_thr_cst > abs(to_number('"
										+ sqlText(getField("actuntqty").getText())
										+ "') - to_number('"
										+ efUntqtyOrg.getText()
										+ "')) * nvl(pm.untcst,0))) "
										+ "    and exists "
										+ "        (select 1 "
										+ "           from cnttyp, "
										+ "                usropr "
										+ "          where cnttyp.cnttyp = "
										+ "                (select nxt_cnttyp "
										+ "                   from cnttyp "
										+ "                  where cnttyp = '"
										+ efCnttyp.getText()
										+ "')"
										+ "            and usropr.usr_id = '"
										+ display.getVariable("global.usr_id")
										+ "'"
										+ "            and usropr.oprcod = cnttyp.oprcod "
										+ "            and usropr.wh_id  = '"
										+ display
												.getVariable("global.wh_id")
										+ "')]");
					} catch (MocaException e) {
						retStatus = e.getErrorCode();
						mocaErrStr = e.getLocalizedMessage();
					}
				}

				// Neither test passed: the homogeneous adjustment is skipped, which leads to the
				// next-count check below.
				if (retStatus != 0) {
					efHomogAdjFlg.setText("0");
				}

				if (CMtfUtil.verify(efHomogAdjFlg.getText(), "1") == 1) {

					// Checks whether the location is homogeneous for this part, filtered by
					// attribute column names; the result supplies the load, lot, origin, revision,
					// status and case and pack quantities used by the adjustment write.
					homogCommand = String.format("check rf homogeneous location                                      where stoloc = '"
									+ efStoloc.getText()
									+ "'                                        and wh_id  = '"
									+ display.getVariable("global.wh_id")
									+ "'                                        and prtnum = '"
									+ sqlText(efPrtnum.getText())
									+ "'                                       and prt_client_id = '"
									+ sqlText(efPrtClientId.getText()) + "'");

					String whereClause = buildWhereClause(false);
					homogCommand += whereClause;

					try {
						rs = session.executeDSQL(homogCommand);
					} catch (MocaException e) {
						retStatus = e.getErrorCode();
						mocaErrStr = e.getLocalizedMessage();
						FormUtils.showErrorDisplayForm(display, mocaErrStr);
					}

					if (rs != null && retStatus == 0) {
						retStatus = CMtfUtil.getResults(display);
						rs = session.getGlobalMocaResults();
					}

					if (retStatus == 0) {
						efLodnum.setText(CMtfUtil.getValue(rs, "lodnum"));

						getField("lotnum").setText(CMtfUtil.getValue(rs, "lotnum"));

						getField("sup_lotnum").setText(
										CMtfUtil.getValue(rs, "sup_lotnum"));

						getField("orgcod").setText(CMtfUtil.getValue(rs,"orgcod"));

						getField("revlvl").setText(CMtfUtil.getValue(rs,"revlvl"));

						invsts = CMtfUtil.getValue(rs, "invsts");
						untcas = CMtfUtil.getValue(rs, "untcas");
						untpak = CMtfUtil.getValue(rs, "untpak");

						homogeneousLoc = CMtfUtil.getValue(rs, "homogeneous_loc");
						// Homogeneous location: a new session number is generated and an rf
						// inventory adjustment is written from the expected and scanned
						// quantities. On success INV_ADJUST_REFRNC.action becomes SU, which the
						// next page-0 entry completes, and with the prompt-reason flag set the
						// reason form runs first.
						if (CMtfUtil.verify(homogeneousLoc, "1") == 1) {
							try {
								rs = null;
								retStatus = 0;
								mocaErrStr = "";
								rs = session
										.executeDSQL(" generate next number   where numcod = 'sesnum' ");
							} catch (MocaException e) {
								retStatus = e.getErrorCode();
								mocaErrStr = e.getLocalizedMessage();
							}

							if (rs != null && retStatus == 0) {
								retStatus = CMtfUtil.getResults(display);
								rs = session.getGlobalMocaResults();
							}

							if (retStatus == 0) {
								String where_clause = buildWhereClause(false);

								efSesnum.setText(CMtfUtil.getValue(rs, "nxtnum"));

								try {
									rs = null;
									retStatus = 0;
									mocaErrStr = "";

									rs = session
											.executeDSQL("write rf inventory adjust "
													+ "   where devcod = '"
													+ display
															.getVariable("global.devcod")
													+ "' "
													+ "      and stoloc = '"
													+ efStoloc.getText()
													+ "' "
													+ "      and oprcod = '"
													+ efOprcod.getText()
													+ "' "
													+ "      and wh_id = '"
													+ display
															.getVariable("global.wh_id")
													+ "' "
													+ "      and cntbat = '"
													+ efCntbat.getText()
													+ "' "
													+ "      and lodnum = '"
													+ efLodnum.getText()
													+ "' "
													+ "      and prtnum = '"
													+ sqlText(efPrtnum.getText())
													+ "' "
													+ "      and prt_client_id = '"
													+ sqlText(efPrtClientId.getText())
													+ "' "
													+ "      and invsts = '"
													+ invsts
													+ "' "
													+ where_clause
													+ "      and untcas = '"
													+ untcas
													+ "' "
													+ "      and untpak = '"
													+ untpak
													+ "' "
													+ "      and untqty = '"
													+ efUntqtyOrg.getText()
													+ "' "
													+ "      and scanned_qty = '"
													+ sqlText(getField("actuntqty").getText()) + "' " + "      and scanned_ctch_qty = '"
															+ sqlText(getField("catch_qty")
																	.getText()) + "' ");
								} catch (MocaException e) {
									retStatus = e.getErrorCode();
									mocaErrStr = e.getLocalizedMessage();
								}

								if (retStatus != 0) {
									FormUtils.showErrorDisplayForm(display, mocaErrStr);
								} else if (retStatus == 0) {
									display.setVariable("INV_ADJUST_REFRNC.action","SU");

									if (CMtfUtil.verify(efRfPrmptReaFlg.getText(),
											"1") == 1) {
										currentPage = 0;
										newFrm = display
												.createFormLogic("INV_ADJUST_REFRNC");
										newFrm.run();
									}

								}
							} else if (retStatus != 0) {
								FormUtils.showErrorDisplayForm(display, mocaErrStr);
							}
						} else if (CMtfUtil.verify(homogeneousLoc,
								"1") == 0) {
							// Not homogeneous: marks the next-count check to run.
							efInlineCnt.setText("1");
						}
					} else if (retStatus != 0) {
						// A failed homogeneous check shows message key err510.
						FormUtils.showErrorDisplayForm(display, "err510");
					}
				} else if (CMtfUtil
						.verify(efHomogAdjFlg.getText(), "1") == 0) {
					// Homogeneous adjustment off: the next-count check runs instead.
					efInlineCnt.setText("1");
				}

				if (CMtfUtil.verify(efInlineCnt.getText(), "1") == 1) {
					try {
						rs = null;
						retStatus = 0;
						mocaErrStr = "";
						// Reads diff_usr_flg of the next count type for this user; a failure
						// counts as "1" and clears the inline flag. A value of "0" sends a COUNT
						// process to COMPLETE_CYCLE_COUNT with SHOW_FORM, and the inline flag is
						// reset either way.
						rs = session
								.executeDSQL("[select diff_usr_flg                                  from cnttyp,                                       usropr                                 where cnttyp.cnttyp = (select nxt_cnttyp                                                          from cnttyp                                                         where cnttyp = '"
										+ efCnttyp.getText()
										+ "')                                   and cnttyp.oprcod = usropr.oprcod                                   and usropr.wh_id = '"
										+ display
												.getVariable("global.wh_id")
										+ "'                                  and usropr.usr_id = '"
										+ display
												.getVariable("global.usr_id")
										+ "']");
					} catch (MocaException e) {
						retStatus = e.getErrorCode();
						mocaErrStr = e.getLocalizedMessage();
					}

					if (rs != null && retStatus == 0) {
						retStatus = CMtfUtil.getResults(display);
						rs = session.getGlobalMocaResults();
					}

					if (retStatus != 0) {
						efInlineCnt.setText("0");
						diffUsrFlg = "1";
					}
					else if (retStatus == 0) {
						diffUsrFlg = CMtfUtil.getValue(rs, "diff_usr_flg");
						
					}

					if (CMtfUtil.verify(diffUsrFlg, "0") == 1) {
						currentPage = 0;
						if (display.getVariable(
								"DIR_COUNT.process_typ").equals("COUNT")
								|| display.getVariable(
										"UNDIR_CYCLE_COUNT.process_typ")
										.equals("COUNT")) {
							newFrm = display
									.createFormLogic("COMPLETE_CYCLE_COUNT",MtfConstants.EFlow.SHOW_FORM);
							newFrm.run();
						}
						efInlineCnt.setText("0");
					}
					else if (CMtfUtil.verify(diffUsrFlg, "0") == 0) {
						efInlineCnt.setText("0");
					}
				}

			}

			// display first page
			currentPage = 0;
			// The exit ends by running CYCLE_COUNT with currentPage 0, so form entry schedules the
			// next count.
			newFrm = display.createFormLogic("CYCLE_COUNT");
			newFrm.run();

			return false;
		}

	};

	/**
	 * Field actions for the various different row types. Particularly used for
	 * field exit logic
	 */

	private class EfActions extends CWidgetActionAdapter{
		/**
		 * Dispatches field exits: prtnum and prt_client_id run their validation; other fields,
		 * including the page fields, are accepted.
		 */
		public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {
			String id = ((IEntryField) _ef).getIdentifier();
			if (id.equals("prtnum")) {
				return prtnumOnFieldExit();
			} else if (id.equals("prt_client_id")) {
				return prtclientidOnFieldExit();
			}
			return true;
		};
	}

	/**
	 * Field actions to be performed on field prtnum
	 */

	private boolean prtnumOnFieldExit() throws Exception {

		MocaResults rs = session.getGlobalMocaResults();
		int retStatus = 0;
		efPrtnumInd.setVisible(false);

		// On a first pass the client id is cleared, and under 3PL the description too, so both are
		// derived from the new part number.
		if ((CMtfUtil.verify(efReenterFlg.getText(), "1") == 0)) {
			efPrtClientId.clear();

			if (CMtfUtil.verify(display
					.getVariable("INIT_POLICIES.is3plinstalled"), "Y") == 1) {
				efPrtdsc.clear();
			}
		}

		// Without 3PL the part is translated with the client id just cleared (or kept while
		// re-entering); an invalid part prompts ERR_INV_PRTNUM and the exit returns the result of
		// CMtfUtil.reenter.
		if (CMtfUtil.verify(display
				.getVariable("INIT_POLICIES.is3plinstalled"), "Y") == 0) {
			try {
				rs = null;
				retStatus = 0;
				rs = session
						.executeDSQL("get translated part number into :trn_unused, "
								+ ":trn_prtnum, "
								+ ":trn_prt_client_id "
								+ ":trn_unused :trn_unused :trn_unused :trn_unused "
								+ ":trn_prtdsc "
								+ "where inpval = '"
								+ sqlText(efPrtnum.getText())
								+ "'"
								+ " and prt_client_id = '"
								+ sqlText(efPrtClientId.getText())
								+ "' and wh_id = '"
								+ display.getVariable("global.wh_id") + "'");

			} catch (MocaException e) {
				retStatus = e.getErrorCode();
			}

			if (rs != null && retStatus == 0) {
				retStatus = CMtfUtil.getResults(display);
				rs = session.getGlobalMocaResults();
			}

			if (retStatus != 0) {
				display.beep();
				frmMain.promptMessageAnyKey(ERR_INV_PRTNUM);
				return CMtfUtil.reenter("");
			}

			else if (retStatus == 0) {
				// Successful translation: the part, description and client from the trn_ fields
				// replace the entered values, and the next count is then looked up for this part
				// without the error-logout path.
				efPrtnum.setText(efTrnPrtnum.getText());
				efPrtdsc.setText(efTrnPrtdsc.getText());
				efPrtClientId.setText(efTrnPrtClientId.getText());
			}

			// Pagination setup based on what is returned from validating part
			// number
			setupNextCycleCount(false);

		} else if (CMtfUtil.verify(display
				.getVariable("INIT_POLICIES.is3plinstalled"), "Y") == 1) {

			// With 3PL the number of matching parts lands in prtqty; for exactly one, its
			// description, client id and part number are loaded from list parts. Otherwise the
			// client id is left for the user to key, and its field exit does the translation and
			// the count lookup.
			try {
				rs = null;
				retStatus = 0;
				rs = session
						.executeDSQL("[select count(*) num from prtmst_view into :prtqty where prtnum = '"
								+ sqlText(efPrtnum.getText())
								+ "' and wh_id = '"
								+ display.getVariable("global.wh_id")
								+ "' ] ");
			} catch (MocaException e) {
				retStatus = e.getErrorCode();
			}

			if (rs != null && retStatus == 0) {
				retStatus = CMtfUtil.getResults(display);
				rs = session.getGlobalMocaResults();
			}

			if (retStatus == 0) {

				if (CMtfUtil.verify(efPrtqty.getText(), "1") == 1) {
					try {
						rs = null;
						retStatus = 0;
						rs = session
								.executeDSQL("list parts where prtnum = '"
										+ sqlText(efPrtnum.getText()) + "'"
										+ " and wh_id = '"
										+ display.getVariable("global.wh_id")
										+ "'");

					} catch (MocaException e) {
						retStatus = e.getErrorCode();
					}

					if (rs != null && retStatus == 0) {
						retStatus = CMtfUtil.getResults(display);
						rs = session.getGlobalMocaResults();
					}

					if (retStatus == 0) {

						efPrtdsc.setText(CMtfUtil.getValue(rs, "lngdsc"));
						efPrtClientId.setText(CMtfUtil.getValue(rs, "prt_client_id"));
						efPrtnum.setText(CMtfUtil.getValue(rs, "prtnum"));
					}

					if (rs != null && retStatus == 0) {
						retStatus = CMtfUtil.getResults(display);
						rs = session.getGlobalMocaResults();
					}
				}
			}
		}
		// This block of code clears the entry fields on a clear flag
		// condition to allow for the fields to be cleared on a return to
		// scheduling work.
		if (efClrflg.getText().equals("1")) {
			// A clear flag of "1" empties the attribute fields after the part is chosen.
			clearFields();
		}
		setPrtnumIndicator();
		return true;
	}

	/**
	 * Shows the indicator when the part number is wider than its field.
	 */
	private void setPrtnumIndicator() {
		// Example: a 12-character part number in a 10-column field shows the "*" indicator.
		if (efPrtnum.getText().length() > efPrtnum.getWidth()) {
			efPrtnumInd.setVisible(true);
		} else {
			efPrtnumInd.setVisible(false);
		}
	}

	/**
	 * Field actions to be performed on field prt_client_id
	 */

	private boolean prtclientidOnFieldExit() throws Exception {

		MocaResults rs = session.getGlobalMocaResults();
		int retStatus = 0;

		// Translates the part with the entered client id; here the description is bound to prtdsc
		// directly, while the part and client come through the trn_ fields.
		try {
			rs = null;
			retStatus = 0;
			rs = session
					.executeDSQL("get translated part number into :trn_unused, "
							+ ":trn_prtnum, "
							+ ":trn_prt_client_id "
							+ ":trn_unused :trn_unused :trn_unused :trn_unused :prtdsc "
							+ "where inpval = '"
							+ sqlText(efPrtnum.getText())
							+ "'"
							+ " and prt_client_id = '"
							+ sqlText(efPrtClientId.getText())
							+ "' and wh_id = '"
							+ display.getVariable("global.wh_id") + "'");

		} catch (MocaException e) {
			retStatus = e.getErrorCode();
		}

		if (rs != null && retStatus == 0) {
			retStatus = CMtfUtil.getResults(display);
			rs = session.getGlobalMocaResults();
		}

		// Invalid part and client pair: ERR_INV_PRTNUM_CLIENT is prompted and the exit returns the
		// reenter result.
		if (retStatus != 0) {
			display.beep();
			frmMain.promptMessageAnyKey(ERR_INV_PRTNUM_CLIENT);
			return CMtfUtil.reenter("");
		}

		else {
			// Valid pair: the translated part and client replace the entries, the indicator is
			// refreshed, and the next count is looked up for them.
			efPrtnum.setText(efTrnPrtnum.getText());
			setPrtnumIndicator();
			efPrtClientId.setText(efTrnPrtClientId.getText());

			// Pagination setup based on what is returned from validating 3PL
			// client ID and part number
			setupNextCycleCount(false);

			if (efClrflg.getText().equals("1")) {
				clearFields();
			}

		}

		return true;
	}

	/**
	 * Registers a zero count for the inventory at the location and runs the
	 * discrepancy threshold checks when the count is completed without
	 * having passed through the form exit.
	 */
	private void performThresholdCheck() throws XInvalidState, XInvalidRequest,
			XInvalidArg, XFailedRequest, NullPointerException,
			ClassNotFoundException, XFormAlreadyOnStack, MocaException {
		AFormLogic newFrm = null;
		MocaResults rs = session.getGlobalMocaResults();
		int retStatus = 0;
		String mocaErrStr = "";
		String homogCommand = "";
		String homogeneousLoc = "";
		String invsts = "";
		String untcas = "";
		String untpak = "";
		String diffUsrFlg = "0";

		try {
			// Takes the first inventory row at the location and registers a count of 0 for its
			// part; no inventory at the location returns at once, and other errors show a message
			// and return.
			rs = session
					.executeDSQL("list inventory     where stoloc = '"
							+ efStoloc.getText()
							+ "'"
							+ "      and wh_id = '"
							+ display.getVariable("global.wh_id")
							+ "'");
			rs.next();
		} catch (MocaException e) {
			retStatus = e.getErrorCode();
			// nothing at the location, so nothing to check
			if (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED) {
				return;
			}
			mocaErrStr = e.getLocalizedMessage();
			frmMain.displayErrorMessage();
			return;
		}

		// The first inventory row's part and client are counted, with counted units set to "0".
		efPrtnum.setText(rs.getString("prtnum"));
		efPrtClientId.setText(rs.getString("prt_client_id"));
		getField("actuntqty").setText("0");

		// Expected quantities are read with the same count work then inventory fallback as in the
		// exit action.
		try {
			rs = null;
			retStatus = 0;
			mocaErrStr = "";
			String whereclause = "";
			whereclause = buildWhereClause(true);

			rs = session
					.executeDSQL("[ select untqty,            catch_qty     from cntwrk       where stoloc = '"
							+ efStoloc.getText()
							+ "' "
							+ "     and cntbat = '"
							+ efCntbat.getText()
							+ "' "
							+ "     and cntgrp = '"
							+ efCntgrp.getText()
							+ "' "
							+ "     and wh_id = '"
							+ display.getVariable("global.wh_id")
							+ "' "
							+ "     and prtnum = '"
							+ sqlText(efPrtnum.getText())
							+ "' "
							+ "     and prt_client_id = '"
							+ sqlText(efPrtClientId.getText())
							+ "' "
							+ whereclause + "]");

			if (rs.next()) {
				efUntqtyOrg.setText(Integer.toString(rs.getInt("untqty")));
				efCatchQtyOrg.setText(Double.toString(rs.getDouble("catch_qty")));
			}

		} catch (MocaException e) {
			try {
				rs = null;
				retStatus = 0;
				mocaErrStr = "";
				String where_clause = "";
				where_clause = buildWhereClause(false);
				rs = session
						.executeDSQL("[ select sum(untqty) untqty,            sum(catch_qty) catch_qty     from invlod, invsub, invdtl    where invlod.lodnum = invsub.lodnum      and invsub.subnum = invdtl.subnum      and invlod.stoloc = '"
								+ efStoloc.getText()
								+ "' "
								+ "     and invlod.wh_id = '"
								+ display.getVariable("global.wh_id")
								+ "' "
								+ "     and invdtl.prtnum = '"
								+ sqlText(efPrtnum.getText())
								+ "' "
								+ "     and invdtl.prt_client_id = '"
								+ sqlText(efPrtClientId.getText())
								+ "' "
								+ where_clause + "]");

				if (rs.next()) {
					efUntqtyOrg.setText(Integer.toString(rs.getInt("untqty")));
					efCatchQtyOrg.setText(Double.toString(rs
							.getDouble("catch_qty")));
				}

			} catch (MocaException ex) {
				efUntqtyOrg.setText("0");
				efCatchQtyOrg.setText("0");
			}
		}

		// The discrepancy flag is set through the CYCLE_COUNT display variables: an expected
		// quantity of "0" gives "0", anything else "1".
		if (display.getVariable("CYCLE_COUNT.untqty_org").equals("0")) {
			display.setVariable("CYCLE_COUNT.discrepancy_flg", "0");
		} else {
			display.setVariable("CYCLE_COUNT.discrepancy_flg", "1");
		}

		efInlineCnt.setText("0");

		// Here the retry handling starts only when a shown catch quantity differs from the
		// expected one; it then follows the exit action's rules.
		if (getField("catch_qty").isVisible()
				&& (!getField("catch_qty").getText()
						.equals(efCatchQtyOrg.getText()))) {
			efDiscrepancyFlg.setText("1");

			log.trace(" sum_retry_flg = " + display.getVariable("global.cycle_cnt_sum_retry_flg"));

			if (display.getVariable("global.cycle_cnt_sum_retry_flg")
					.equals("1")) {

				if ((display.getVariable("global.cycle_cnt_usr_cnt_trshld")
						.equals("") && !efReenterFlg.getText()
						.equals("1"))
						|| (!display
								.getVariable("global.cycle_cnt_usr_cnt_trshld")
								.equals("") && numCounts < Integer
								.parseInt(display
										.getVariable("global.cycle_cnt_usr_cnt_trshld")))) {

					efDiffflg.setText("0");

					for (PageField pf : pfArray) {
						String text = ((IEntryField) pf.efField).getText();
						String id = ((IEntryField) pf.efField).getIdentifier();
						if (!id.equals("actuntqty")) {
							if (!pf.orgValue.equalsIgnoreCase(text)) {
								efDiffflg.setText("1");
							}
						}
					}

					if (efDiffflg.getText().equals("1")) {

						if (!display.getVariable("global.cycle_cnt_usr_cnt_trshld")
								.equals(""))
							numCounts = numCounts + 1;

						log.trace("NUMCOUNT = " + numCounts + " usr_cnt_trshld = "
								+ display.getVariable("global.cycle_cnt_usr_cnt_trshld"));

						display.beep();
						FormUtils.showErrorDisplayForm(display, ERR_UNK_ENTRY);

						for (PageField pf : pfArray) {
							pf.orgValue = pf.getText();
						}

						getField("catch_qty").clear();

						efReenterFlg.setText("1");

						efPrtnum.setEnabled(true);
						efPrtnum.setVisible(true);
						setPrtnumIndicator();

						if (display
								.getVariable("INIT_POLICIES.is3plinstalled")
								.equals("Y")) {
							efPrtClientId.setEnabled(true);
							efPrtClientId.setVisible(true);
							efPrtClientId.setEntryRequired(true);
						}

						currentPage = totalPages;
						for (int i = 0; i < totalPages - 1; i++)
							setupNextPage(false);
						newFrm = display.createFormLogic("CYCLE_COUNT");

						newFrm.run();
					}
				}

				efReenterFlg.setText("0");
				numCounts = 0;
			} else {
				efReenterFlg.setText("0");
			}

			efReenterFlg.setText("0");

		} else {
			// Otherwise the expected catch quantity is registered.
			getField("catch_qty").setText(efCatchQtyOrg.getText());
			efReenterFlg.setText("0");
		}

		try {
			rs = null;
			retStatus = 0;
			mocaErrStr = "";

			String whereclause1 = buildWhereClause(true);

			// Registers the zero count; a failure ends in ERROR_LOGOUT.
			rs = session
					.executeDSQL(" register count at location "
							+ "    where cntbat = '"
							+ efCntbat.getText()
							+ "' "
							+ "      and cntgrp = '"
							+ efCntgrp.getText()
							+ "' "
							+ "      and stoloc = '"
							+ efStoloc.getText()
							+ "' "
							+ "      and prtnum = '"
							+ sqlText(efPrtnum.getText())
							+ "' "
							+ "      and prt_client_id = '"
							+ sqlText(efPrtClientId.getText())
							+ "' "
							+ whereclause1
							+ "      and cntqty = '"
							+ sqlText(getField("actuntqty").getText())
							+ "' "
							+ "      and cnt_catch_qty = '"
							+ sqlText(getField("catch_qty").getText())
							+ "' "
							+ "      and usr_id = '"
							+ display.getVariable("global.usr_id")
							+ "' "
							+ "      and devcod = '"
							+ display.getVariable("global.devcod")
							+ "' "
							+ "      and wh_id = '"
							+ display.getVariable("global.wh_id")
							+ "'");
		} catch (MocaException e) {
			retStatus = e.getErrorCode();
			mocaErrStr = e.getLocalizedMessage();
		}

		if (retStatus != 0) {
			currentPage = 0;
			display.beep();
			FormUtils.showErrorDisplayForm(display, ERR_REG_COUNT);
			display.setVariable("ERROR_LOGOUT.errstr", ERR_REG_COUNT);
			newFrm = display.createFormLogic("ERROR_LOGOUT");
			newFrm.run();
		}

		if (display.getEntryField("DIR_COUNT.numcnt") != null)
			display.getEntryField("DIR_COUNT.numcnt").addString("1");

		// MANSUM: looks for count work in the batch and location whose counted quantity (null read
		// as 0) differs from the expected one; if found, the discrepancy is announced and, when
		// the user may run the next count type with diff_usr_flg 0, COMPLETE_CYCLE_COUNT runs with
		// the inline flag set. The location count is then completed, the batch completed with
		// reconcile_flg 0 when its header exists, and UNDIR_MAN_COUNT runs with its cyccnt
		// cleared.
		if (CMtfUtil.verify(display
				.getVariable("UNDIR_MAN_COUNT.cyccnt"), "MANSUM") == 1) {
			display.beep();
			try {
				retStatus = 0;
				session
						.executeDSQL("[select 1    from cntwrk   where cntbat   = '"
								+ efCntbat.getText()
								+ "'" + "    and stoloc   = '"
								+ efStoloc.getText() + "'" + "    and wh_id    = '"
								+ display.getVariable("global.wh_id") + "'"
								+ "    and nvl(cntqty, 0) != untqty]");
			} catch (MocaException e) {
				retStatus = e.getErrorCode();
			}
			if (retStatus == 0) {
				frmMain.promptMessageAnyKey("stsDiscrepancyFound");

				try {
					session
							.executeDSQL(" [select 1     from cnttyp,          usropr    where cnttyp.cnttyp =          (select nxt_cnttyp             from cnttyp            where cnttyp = '"
									+ efCnttyp.getText()
									+ "')" + "     and cnttyp.oprcod = usropr.oprcod "
									+ "     and diff_usr_flg = 0 "
									+ "     and usropr.wh_id = '"
									+ display.getVariable("global.wh_id")
									+ "'    and usropr.usr_id = '"
									+ display.getVariable("global.usr_id")
									+ "']");

					currentPage = 0;
					efInlineCnt.setText("1");

					newFrm = display.createFormLogic("COMPLETE_CYCLE_COUNT");
					newFrm.run();
				} catch (MocaException e) {
				}
			}

			try {
				retStatus = 0;
				session
						.executeDSQL("complete count at location where cntbat = '"
								+ efCntbat.getText()
								+ "' and stoloc = '"
								+ efStoloc.getText()
								+ "' and wh_id  = '"
								+ display.getVariable("global.wh_id")
								+ "' and usr_id = '"
								+ display.getVariable("global.usr_id")
								+ "' and devcod = '"
								+ display.getVariable("global.devcod")
								+ "'                                   and cnttyp = '"
								+ display.getVariable("UNDIR_MAN_COUNT.cnttyp")
								+ "'");
			} catch (MocaException e) {
				retStatus = e.getErrorCode();
			}
			if (retStatus != 0) {
				frmMain.displayErrorMessage();
			}

			try {
				retStatus = 0;
				session.executeDSQL("[select 1    from cnthdr   where cntbat = '"
						+ efCntbat.getText() + "']");
			} catch (MocaException e) {
				retStatus = e.getErrorCode();
			}
			if (retStatus == 0) {
				try {
					retStatus = 0;
					session
							.executeDSQL("complete counts    where cntbat = '"
									+ efCntbat.getText()
									+ "'" + "     and reconcile_flg = 0");
				} catch (MocaException e) {
					retStatus = e.getErrorCode();
				}
			}

			currentPage = 0;
			display.clearField("UNDIR_MAN_COUNT.cyccnt");
			newFrm = display.createFormLogic("UNDIR_MAN_COUNT");
			newFrm.run();
		}

		// Threshold and homogeneous handling as in the exit action, with null thresholds read as 0
		// by nvl and result values read with getString.
		if (efDiscrepancyFlg.getText().equals("1")) {
			try {
				rs = null;
				retStatus = 0;
				mocaErrStr = "";
				rs = session
						.executeDSQL("[select 1    from prtmst_view   where prtnum = '"
								+ sqlText(efPrtnum.getText())
								+ "'"
								+ "    and prt_client_id = '"
								+ sqlText(efPrtClientId.getText())
								+ "'"
								+ "    and wh_id = '"
								+ display.getVariable("global.wh_id")
								+ "'"
								+ "    and ((nvl(cnt_thr_cst,0) = 0 "
								+ "          and nvl(cnt_thr_unit,0) = 0) "
								+ "          or (nvl(cnt_thr_cst,0) = 0 "
								+ "              and cnt_thr_unit > abs(to_number('"
								+ sqlText(getField("actuntqty").getText())
								+ "') - to_number('"
								+ efUntqtyOrg.getText()
								+ "'))) "
								+ "          or (nvl(cnt_thr_unit,0) = 0 "
								+ "              and cnt_thr_cst > abs(to_number('"
								+ sqlText(getField("actuntqty").getText())
								+ "') - to_number('"
								+ efUntqtyOrg.getText()
								+ "')) * nvl(untcst,0)) "
								+ "          or (cnt_thr_unit > abs(to_number('"
								+ sqlText(getField("actuntqty").getText())
								+ "') - to_number('"
								+ efUntqtyOrg.getText()
								+ "')) "
								+ "           and cnt_thr_cst > abs(to_number('"
								+ sqlText(getField("actuntqty").getText())
								+ "') - to_number('"
								+ efUntqtyOrg.getText()
								+ "')) * nvl(untcst,0))) "
								+ "    and exists "
								+ "        (select 1 "
								+ "           from cnttyp, "
								+ "                usropr "
								+ "          where cnttyp.cnttyp = (select nxt_cnttyp "
								+ "           from cnttyp "
								+ "          where cnttyp = '"
								+ efCnttyp.getText()
								+ "')"
								+ "    and usropr.usr_id = '"
								+ display.getVariable("global.usr_id")
								+ "'"
								+ "    and usropr.oprcod = cnttyp.oprcod "
								+ "    and usropr.wh_id  = '"
								+ display.getVariable("global.wh_id")
								+ "')]");
			} catch (MocaException e) {
				retStatus = e.getErrorCode();
				mocaErrStr = e.getLocalizedMessage();
			}

			if (retStatus != 0) {
				efHomogAdjFlg.setText("0");
			}

			if (efHomogAdjFlg.getText().equals("1")) {

				homogCommand = String.format("check rf homogeneous location where stoloc = '"
						+ efStoloc.getText()
						+ "'"
						+ " and wh_id  = '"
						+ display.getVariable("global.wh_id")
						+ "' and prtnum = '"
						+ sqlText(efPrtnum.getText())
						+ "' "
						+ " and prt_client_id = '"
						+ sqlText(efPrtClientId.getText()) + "'");

				String whereClause = buildWhereClause(false);
				homogCommand += whereClause;

				try {
					rs = session.executeDSQL(homogCommand);
				} catch (MocaException e) {
					retStatus = e.getErrorCode();
					mocaErrStr = e.getLocalizedMessage();
					FormUtils.showErrorDisplayForm(display, mocaErrStr);
				}

				if (rs != null && retStatus == 0) {
					retStatus = CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
				}

				if (retStatus == 0) {
					efLodnum.setText(rs.getString("lodnum"));

					getField("lotnum").setText(rs.getString("lotnum"));

					// sup_lotnum may be absent from the result; the field is then set to empty.
					if (rs.containsColumn("sup_lotnum")) {
						getField("sup_lotnum").setText(rs.getString("sup_lotnum"));
					} else {
						getField("sup_lotnum").setText("");
					}

					getField("orgcod").setText(rs.getString("orgcod"));

					getField("revlvl").setText(rs.getString("revlvl"));

					invsts = rs.getString("invsts");
					untcas = rs.getString("untcas");
					untpak = rs.getString("untpak");

					homogeneousLoc = rs.getString("homogeneous_loc");
					if (homogeneousLoc.equals("1")) {
						try {
							rs = null;
							retStatus = 0;
							mocaErrStr = "";
							rs = session
									.executeDSQL(" generate next number   where numcod = 'sesnum' ");
						} catch (MocaException e) {
							retStatus = e.getErrorCode();
							mocaErrStr = e.getLocalizedMessage();
						}

						if (rs != null && retStatus == 0) {
							retStatus = CMtfUtil.getResults(display);
							rs = session.getGlobalMocaResults();
						}

						if (retStatus == 0) {
							String whereclause = buildWhereClause(false);

							efSesnum.setText(rs.getString("nxtnum"));

							try {
								rs = null;
								retStatus = 0;
								mocaErrStr = "";

								rs = session
										.executeDSQL("write rf inventory adjust "
												+ "   where devcod = '"
												+ display.getVariable("global.devcod")
												+ "' "
												+ "      and stoloc = '"
												+ efStoloc.getText()
												+ "' "
												+ "      and oprcod = '"
												+ efOprcod.getText()
												+ "' "
												+ "      and wh_id = '"
												+ display.getVariable("global.wh_id")
												+ "' "
												+ "      and cntbat = '"
												+ efCntbat.getText()
												+ "' "
												+ "      and lodnum = '"
												+ efLodnum.getText()
												+ "' "
												+ "      and prtnum = '"
												+ sqlText(efPrtnum.getText())
												+ "' "
												+ "      and prt_client_id = '"
												+ sqlText(efPrtClientId.getText())
												+ "' "
												+ "      and invsts = '"
												+ invsts
												+ "' "
												+ whereclause
												+ "      and untcas = '"
												+ untcas
												+ "' "
												+ "      and untpak = '"
												+ untpak
												+ "' "
												+ "      and untqty = '"
												+ efUntqtyOrg.getText()
												+ "' "
												+ "      and scanned_qty = '"
												+ sqlText(getField("actuntqty").getText())
												+ "' "
												+ "      and scanned_ctch_qty = '"
												+ sqlText(getField("catch_qty").getText())
												+ "' ");
							} catch (MocaException e) {
								retStatus = e.getErrorCode();
								mocaErrStr = e.getLocalizedMessage();
							}

							if (retStatus != 0) {
								FormUtils.showErrorDisplayForm(display, mocaErrStr);
							} else if (retStatus == 0) {
								display.setVariable("INV_ADJUST_REFRNC.action", "SU");

								if (efRfPrmptReaFlg.getText().equals("1")) {
									currentPage = 0;
									newFrm = display
											.createFormLogic("INV_ADJUST_REFRNC");
									newFrm.run();
								}
							}
						} else if (retStatus != 0) {
							FormUtils.showErrorDisplayForm(display, mocaErrStr);
						}
					} else if (!homogeneousLoc.equals("1")) {
						efInlineCnt.setText("1");
					}
				} else if (retStatus != 0) {
					FormUtils.showErrorDisplayForm(display, "err510");
				}
			} else if (efHomogAdjFlg.getText().equals("0")) {
				efInlineCnt.setText("1");
			}

			// Next-count check: diff_usr_flg "0" runs COMPLETE_CYCLE_COUNT for a COUNT process,
			// and a failed query counts as "1".
			if (efInlineCnt.getText().equals("1")) {
				try {
					rs = null;
					retStatus = 0;
					mocaErrStr = "";
					rs = session
							.executeDSQL("[select diff_usr_flg  from cnttyp,      usropr where cnttyp.cnttyp = (select nxt_cnttyp from cnttyp where cnttyp = '"
									+ efCnttyp.getText()
									+ "')"
									+ " and cnttyp.oprcod = "
									+ " usropr.oprcod"
									+ " and usropr.wh_id = '"
									+ display.getVariable("global.wh_id")
									+ "' and usropr.usr_id = '"
									+ display.getVariable("global.usr_id")
									+ "']");
				} catch (MocaException e) {
					retStatus = e.getErrorCode();
					mocaErrStr = e.getLocalizedMessage();
				}

				if (rs != null && retStatus == 0) {
					retStatus = CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
				}

				if (retStatus != 0) {
					efInlineCnt.setText("0");
					diffUsrFlg = "1";
				} else if (retStatus == 0) {
					diffUsrFlg = rs.getString("diff_usr_flg");
				}

				if (diffUsrFlg.equals("0")) {
					currentPage = 0;
					if (display.getVariable("DIR_COUNT.process_typ").equals("COUNT")
							|| display.getVariable("UNDIR_CYCLE_COUNT.process_typ")
									.equals("COUNT")) {
						newFrm = display.createFormLogic("COMPLETE_CYCLE_COUNT");
						newFrm.run();
					}
					efInlineCnt.setText("0");
				} else {
					efInlineCnt.setText("0");
				}
			}
		}
	}
	

	/**
	 * Back key: steps to the previous attribute page if there is one, then resets the count work
	 * of this batch, location and type, cancels open manual counts in a MANSUM count, and leaves
	 * the form with formBack.
	 */
	private class FkeyBackCommand extends ACommand{
		/** Special serial version UID for Serializable object */
		private static final long serialVersionUID = 0L;

		/**
		 * Creates a new "<i>Back</i>" command.
		 */
		public FkeyBackCommand() {
			super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
		}

		/**
		 * ( @inheritDoc )
		 *
		 * @see com.belberen.mtf.foundation.presentation.IWidgetAction#execute
		 *         (com.belberen.mtf.foundation.presentation.IContainer)
		 */
		@Override
		public void execute(IContainer _container)   throws
		NullPointerException, ClassNotFoundException, XFormAlreadyOnStack,
				XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest,
				MocaException {

			AFormLogic newFrm = null;

			// From page 2 or later this shows the previous page; from page 1 setupNextPage fails
			// and resets currentPage to 0. The reset and formBack below run in both cases.
			if (setupNextPage(false)) {
				newFrm = display.createFormLogic("CYCLE_COUNT");
				newFrm.run();
			}

			currentPage = 0;

			session.setGlobalVar("cnz_cancelflg_cntnearzero",
					"true");

			// prtnumExist carries countByPrtnum into the reset command, and countByPrtnum is
			// consumed here.
			if (countByPrtnum == 1) {
				prtnumExist = 1;
				countByPrtnum = 0;
			}
			else
				prtnumExist = 0;

			try {
				// Pipes each distinct status of the batch's count work at the location into reset
				// count as @cntsts; errors are ignored, so Back still leaves the form.
				session
						.executeDSQL("[select distinct cntsts "
								+ "   from cntwrk "
								+ "  where cntbat =  '"
								+ efCntbat.getText()
								+ "'"
								+ "    and stoloc =  '"
								+ efStoloc.getText()
								+ "'"
								+ "    and wh_id =  '"
								+ display.getVariable("global.wh_id")
								+ "'"
								+ "    and cnttyp =  '"
								+ efCnttyp.getText()
								+ "']"
								+ "|"
								+ " reset count "
								+ " where cntbat =  '"
								+ efCntbat.getText()
								+ "'"
								+ "   and cntsts =  @cntsts"
								+ "   and stoloc =  '"
								+ efStoloc.getText()
								+ "'"
								+ "   and wh_id =  '"
								+ display.getVariable("global.wh_id")
								+ "'"
								+ "   and cnttyp =  '"
								+ efCnttyp.getText()
								+ "'"
								+ "   and prtnum_exists_flg = '"
								+ prtnumExist + "'");

			} catch (MocaException e) {
			}

			if ("MANSUM".equals(display
					.getVariable("UNDIR_MAN_COUNT.cyccnt")))
			{
				try {
					// MANSUM: each open MAN count work row (status not C or N) at the location is
					// piped into cancel counts and then into deletion of this device's rf_invadj
					// rows for the location and batch; errors are ignored.
					session
							.executeDSQL("[select * " + "  from cntwrk "
									+ " where stoloc = '" + efStoloc.getText()
									+ "'" + "   and wh_id =  '"
									+ display.getVariable("global.wh_id") + "'"
									+ "   and cnttyp = 'MAN'"
									+ "   and cntsts not in ('C', 'N')]"
											+ " |"
											+ " cancel counts "
											+ "  where wh_id = @wh_id "
											+ "    and cntgrp = @cntgrp "
											+ "    and cntbat = @cntbat "
											+ "    and cnttyp = @cnttyp "
											+ "    and stoloc = @stoloc "
											+ "    and cntsts = @cntsts "
											+ " | "
											+ " [delete from rf_invadj "
											+ "  where stoloc = '"
											+ efStoloc.getText()
											+ "' "
											+ "    and cntbat = @cntbat "
											+ "    and devcod = '"
											+ display.getVariable("global.devcod")
											+ "'"
											+ "    and oprcod = '"
											+ efOprcod.getText() + "']" + "catch(-1403)");
				} catch (MocaException e) {
				}
			}

			prtnumExist = 0;
			// prtnumExist is reset before leaving, so the next Back starts from 0.
			frmMain.formBack();
		}

	}

	/**
	 * Done key: finishes the count, running performThresholdCheck first when the exit action never
	 * ran, completes MANSUM counts, then picks the next form from the pick code and the
	 * auto-complete policy.
	 */
	private class FkeyDoneCommand extends ACommand{
		/** Special serial version UID for Serializable object */
		private static final long serialVersionUID = 0L;

		/**
		 * Creates a new "<i>Done</i>" command.
		 */
		public FkeyDoneCommand() {
			super("cmdFkeyDone", "FkeyDone", "lblFkeyDone", '6');
		}

		/**
		 * ( @inheritDoc )
		 *
		 * @see com.belberen.mtf.foundation.presentation.IWidgetAction#execute
		 *         (com.belberen.mtf.foundation.presentation.IContainer)
		 */
		@Override
		public void execute(IContainer _container)   throws XInvalidState, XInvalidRequest,
				XInvalidArg, XFailedRequest, NullPointerException,
				ClassNotFoundException, XFormAlreadyOnStack, MocaException  {

			AFormLogic newFrm = null;
			int retStatus = 0;

			if (strFormExitFlg.equals("0")) {
				performThresholdCheck();
			}

			// MANSUM completion, the same steps as at the end of performThresholdCheck.
			if (CMtfUtil.verify(display
					.getVariable("UNDIR_MAN_COUNT.cyccnt"), "MANSUM") == 1) {
				display.beep();
				try {
					retStatus = 0;
					session
							.executeDSQL("[select 1    from cntwrk   where cntbat   = '"
									+ efCntbat.getText()
									+ "'" + "    and stoloc   = '"
									+ efStoloc.getText() + "'" + "    and wh_id    = '"
									+ display.getVariable("global.wh_id") + "'"
									+ "    and nvl(cntqty, 0) != untqty ]");
				} catch (MocaException e) {
					retStatus = e.getErrorCode();
				}
				if (retStatus == 0) {
					frmMain.promptMessageAnyKey("stsDiscrepancyFound");

					try {
						session
								.executeDSQL(" [select 1     from cnttyp,          usropr    where cnttyp.cnttyp =          (select nxt_cnttyp             from cnttyp            where cnttyp = '"
										+ efCnttyp.getText()
										+ "')" + "     and cnttyp.oprcod = usropr.oprcod "
										+ "     and diff_usr_flg = 0 "
										+ "     and usropr.wh_id = '"
										+ display.getVariable("global.wh_id")
										+ "'    and usropr.usr_id = '"
										+ display
												.getVariable("global.usr_id")
												+ "']");

						// launch directed scheduler
						currentPage = 0;
						efInlineCnt.setText("1");

						newFrm = display.createFormLogic("COMPLETE_CYCLE_COUNT");
						newFrm.run();
					} catch (MocaException e) {
					}

				}

				try {
					retStatus = 0;
					session
							.executeDSQL("complete count at location                                  where cntbat = '"
									+ efCntbat.getText()
									+ "'                                    and stoloc = '"
									+ efStoloc.getText()
									+ "'                                    and wh_id  = '"
									+ display.getVariable("global.wh_id")
									+ "'                                    and usr_id = '"
									+ display.getVariable("global.usr_id")
									+ "'                                    and devcod = '"
									+ display.getVariable("global.devcod")
									+ "'                                   and cnttyp = '"
									+ display.getVariable("UNDIR_MAN_COUNT.cnttyp")
									+ "'");
				} catch (MocaException e) {
					retStatus = e.getErrorCode();
				}
				if (retStatus != 0) {
					frmMain.displayErrorMessage();
				}

				try {
					retStatus = 0;
					session.executeDSQL("[select 1    from cnthdr   where cntbat = '"
							+ efCntbat.getText() + "']");
				} catch (MocaException e) {
					retStatus = e.getErrorCode();
				}
				if (retStatus == 0) {
					try {
						retStatus = 0;
						session
								.executeDSQL("complete counts   "
										+ " where cntbat = '" + efCntbat.getText()
										+ "'" + "     and reconcile_flg = 0");
					} catch (MocaException e) {
						retStatus = e.getErrorCode();
					}
				}

				currentPage = 0;
				display.clearField("UNDIR_MAN_COUNT.cyccnt");
				newFrm = display.createFormLogic("UNDIR_MAN_COUNT");
				newFrm.run();
			}

			// The recount state ends with Done.
			efReenterFlg.setText("0");

			// launch scheduler for directed mode

			if (CMtfUtil.verify(display.getVariable("DIR_COUNT.pckcod"),
					"S") == 1) {
				// Pick code S with auto-complete single Y: coming from COMPLETE_CYCLE_COUNT runs
				// LOOK_WORK, coming from CNT_NEAR_ZERO runs COMPLETE_CYCLE_COUNT, and otherwise
				// prvfrm becomes CYCLE_COUNT and COMPLETE_CYCLE_COUNT runs. Auto-complete not Y,
				// or a pick code other than S, runs CYCLE_COUNT_COMPLETE.
				if (CMtfUtil.verify(display
					.getVariable("INIT_POLICIES.autcmpsng"), "Y") == 1) {
					currentPage = 0;
					if (display.getVariable("INIT_POLICIES.prvfrm").equals(
							"COMPLETE_CYCLE_COUNT")) {
						display.createFormLogic("LOOK_WORK").run();
					} else if (display.getVariable("INIT_POLICIES.prvfrm")
							.equals("CNT_NEAR_ZERO")) {
						newFrm = display
								.createFormLogic("COMPLETE_CYCLE_COUNT");
						newFrm.run();
					} else {
						display.setVariable("INIT_POLICIES.prvfrm", "CYCLE_COUNT");
						newFrm = display
								.createFormLogic("COMPLETE_CYCLE_COUNT");
						newFrm.run();
					}
				} else if (CMtfUtil.verify(display
					.getVariable("INIT_POLICIES.autcmpsng"), "Y") == 0) {
					currentPage = 0;
					newFrm = display.createFormLogic("CYCLE_COUNT_COMPLETE");
					newFrm.run();
				}
			} else if (CMtfUtil.verify(display
					.getVariable("DIR_COUNT.pckcod"), "S") == 0) {
				currentPage = 0;
				newFrm = display.createFormLogic("CYCLE_COUNT_COMPLETE");
				newFrm.run();
			}

			// clear page number
			currentPage = 0;

		}

	}

	/**
	 * Item Detail key: passes the current part number and client id to ITEM_DETAIL through display
	 * variables and runs it.
	 */
	private class FkeyItmDtlCommand extends ACommand{
		/** Special serial version UID for Serializable object */
		private static final long serialVersionUID = 0L;

		/**
		 * Creates a new "<i>Item Detail</i>" command.
		 */
		public FkeyItmDtlCommand() {
			super("cmdFkeyItmDtl", "FkeyItmDtl", "lblFkeyItmDtl", '2');
		}

		/**
		 * ( @inheritDoc )
		 * 
		 * @see com.belberen.mtf.foundation.presentation.IWidgetAction#execute
		 *      (com.belberen.mtf.foundation.presentation.IContainer)
		 */
		@Override
		public void execute(IContainer _container)   throws NullPointerException, ClassNotFoundException,
				XFormAlreadyOnStack, XInvalidState,
				XInvalidRequest, XInvalidArg, XFailedRequest, MocaException {

			AFormLogic newFrm = display.createFormLogic("ITEM_DETAIL");
			// The variables are set after the form logic is created and before it runs.
			display.setVariable("ITEM_DETAIL.prt_num", efPrtnum.getText());
			display.setVariable("ITEM_DETAIL.prt_client_id", efPrtClientId.getText());
			newFrm.run();

		}

	}

	/**
	 * Looks up the next count at the location and batch, optionally filtered by part and client,
	 * and from the result decides which page fields show and their expected values (orgValue and
	 * invalN column), then re-paginates. With bFormEntryAction true the client id filter is left
	 * out and a failed lookup leads to ERROR_LOGOUT.
	 */
	private void setupNextCycleCount(boolean bFormEntryAction) throws Exception {

		// This routine performing the query to get the next cycle count in the
		// directed mode.
		// It also edits the results into rf fields with the appropriate visible
		// and enabled
		// settings according to the result set returned.

		MocaResults rs = null;
		String whereClause = "";
		MocaResults rsCatchCode = null;
		int retStatus = 0;

		// Example: part ABC and client C1 outside form entry give " and prtnum = 'ABC' and
		// prt_client_id = 'C1'".
		if (efPrtnum.getText().length() > 0) {
			whereClause += (" and prtnum = '" + sqlText(efPrtnum.getText()) + "'");
		}

		if (efPrtClientId.getText().length() > 0 && !bFormEntryAction) {
			whereClause += (" and prt_client_id = '" + sqlText(efPrtClientId.getText()) + "'");
		}

		// clear rf fields

		for (PageField pf : pfArray) {
			// Page fields start hidden, disabled and unlinked from an invalN column; the fields
			// named by the result become visible again below.
			pf.vis_flg = false;
			pf.ena_flg = false;
			pf.req_flg = false;
			pf.inval_colnam = "";

			pf.efField.setEnabled(false);
			pf.efField.setVisible(false);

		}

		try {
			rs = session.executeDSQL("get next cycle count    "
					+ " where cntbat = '" + efCntbat.getText() + "' "
					+ "      and stoloc='" + efStoloc.getText() + "' "
					+ "      and wh_id = '" + display.getVariable("global.wh_id")
					+ "' " + whereClause);
		} catch (MocaException e) {
			retStatus = e.getErrorCode();
		}

		// During form entry a failed lookup is fatal and sends the user to ERROR_LOGOUT with
		// ERR_GET_COUNT.
		if (retStatus != 0 && bFormEntryAction) {
			// An error occurred doing setup. This is a serious error
			display.beep();
			frmMain.promptMessageAnyKey(ERR_GET_COUNT);

			// Branch to error logout
			AFormLogic newFrm = null;
			currentPage = 0;
			display.setVariable("ERROR_LOGOUT.errstr", ERR_GET_COUNT);
			newFrm = display.createFormLogic("ERROR_LOGOUT");
			newFrm.run();
		}

		// no count found, fall back to the summary setup
		if (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED) {
			// No next count: the summary setup for the batch is tried with the same filter.
			retStatus = 0;
			try {
				rs = session
						.executeDSQL("get summary cycle count setup "
								+ "    where cntbat = '" + efCntbat.getText()
								+ "' " + "      and wh_id = '"
								+ display.getVariable("global.wh_id") + "' "
								+ whereClause);
			} catch (MocaException e) {
				retStatus = e.getErrorCode();
			}
		}

		// If there are results from the cycle count setup then
		// let's now do it
		if (rs != null && rs.next()) {
			// These values may be overwritten with ones from the row
			efPrtnum.setText(rs.getString("prtnum"));
			// The part and client of the count row replace the entered ones, and the long part
			// indicator is refreshed.
			efPrtClientId.setText(rs.getString("prt_client_id"));
			setPrtnumIndicator();

			// With a catch code the catch count is validated for the part; success makes catch_qty
			// visible and enabled.
			if (!rs.isNull("catch_cod")) {

				try {
					rsCatchCode = session
							.executeDSQL("validate cat cycle count "
									+ "    where wh_id = '"
									+ display.getVariable("global.wh_id") + "' "
									+ "    and prtnum = '"
									+ sqlText(efPrtnum.getText()) + "' "
									+ "    and prt_client_id = '"
									+ sqlText(efPrtClientId.getText()) + "'");
				} catch (MocaException e) {
					retStatus = e.getErrorCode();
				}

				if (rsCatchCode != null && retStatus == 0) {
					getPageField("catch_qty").ena_flg = true;
					getPageField("catch_qty").vis_flg = true;
				}
			}

			// The column scans below sit inside the loop over pfArray, so they repeat once per
			// page field; they find their targets by tag rather than through the loop element,
			// which only gets req_flg set to false.
			for (PageField pf : pfArray) {
				pf.req_flg = false;

				for (int i = 0; i < rs.getColumnCount(); i++) {
					String colnam = rs.getColumnName(i);

					// An invidN column names the tag to show, and the matching invalN column holds
					// its expected value. Example: invid3 = lotnum and inval3 = L100 make lotnum
					// visible and enabled with text and orgValue L100 and inval_colnam inval3.
					if (colnam.startsWith("invid") && !rs.isNull(colnam)) {
						String tag_col = rs.getString(colnam);
						pf = getPageField(tag_col);

						if (null != pf) {
							pf.vis_flg = true;
							pf.ena_flg = true;

							// set inval_colnam appropriately
							int n = Integer
									.parseInt(colnam.substring("invid".length()));
							// The suffix after invid must be numeric; it selects the inval column.
							pf.inval_colnam = "inval" + n;

							// load up value if it exists
							if (rs.containsColumn(pf.inval_colnam)
									&& !rs.isNull(pf.inval_colnam)) {
								Object value;
								// Typed values become display text: dates are formatted as
								// yyyyMMddHHmmss and then converted to the display format for the
								// tag, integers and doubles use string concatenation, and other
								// types use getString.
								if (rs.getColumnType(pf.inval_colnam) == MocaType.DATETIME) {
									value = rs.getDateTime(pf.inval_colnam);
									value = sdf.format(value);
									value = wmdMtf.getDateInCustomFormat(
														tag_col, value
																.toString(),
													"CYCLE_COUNT");
								} else if (rs.getColumnType(pf.inval_colnam) == MocaType.INTEGER) {
									value = ""
											+ rs
													.getInt(pf.inval_colnam);
								} else if (rs.getColumnType(pf.inval_colnam) == MocaType.DOUBLE) {
									value = ""
											+ rs
													.getDouble(pf.inval_colnam);
								} else {
									value = rs.getString(pf.inval_colnam);
								}

								((IEntryField) pf.efField).setText(value.toString());
								pf.orgValue = value.toString();
							}
							// With no invalN column the field is emptied and its reference value
							// is empty; a present but null column leaves the field text unchanged.
							if (!rs.containsColumn(pf.inval_colnam)) {
								Object value = "";

								((IEntryField) pf.efField).setText("");
								pf.orgValue = value.toString();
							}
						}
					}
				}
				// Flag columns then hide fields the part does not track: lotflg, sup_lot_flg,
				// orgflg and revflg null or 0 hide lot, supplier lot, origin and revision;
				// dte_code null or E hides mandte, and null or M hides expire_dte.
				for (int i = 0; i < rs.getColumnCount(); i++) {
					String colnam = rs.getColumnName(i);
					pf = null;

					//
					// Individual checks for for those rows where swich the
					// field off or on based
					// upon whether another column has a value.
					//
					// lotnum
					if (colnam.equals("lotflg")) {
						pf = getPageField("lotnum");

						if (rs.isNull(colnam)
								|| rs.getInt(colnam) == 0) {
							pf.ena_flg = false;
							pf.vis_flg = false;
						}
					}

					// sup_lotnum
					if (colnam.equals("sup_lot_flg")) {
						pf = getPageField("sup_lotnum");

						if (rs.isNull(colnam)
								|| rs.getInt(colnam) == 0) {
							pf.ena_flg = false;
							pf.vis_flg = false;
						}
					}

					// orgcod
					if (colnam.equals("orgflg")) {
						pf = getPageField("orgcod");

						if (rs.isNull(colnam)
								|| rs.getInt(colnam) == 0) {
							pf.ena_flg = false;
							pf.vis_flg = false;
						}
					}

					// revlvl
					if (colnam.equals("revflg")) {
						pf = getPageField("revlvl");

						if (rs.isNull(colnam)
								|| rs.getInt(colnam) == 0) {
							pf.ena_flg = false;
							pf.vis_flg = false;
						}
					}

					// mandte
					if (colnam.equals("dte_code")) {
						pf = getPageField("mandte");

						if (rs.isNull(colnam)
								|| rs.getString(colnam).equals(
										"E")) {
							pf.ena_flg = false;
							pf.vis_flg = false;
						}
					}

					// expire_dte
					if (colnam.equals("dte_code")) {
						pf = getPageField("expire_dte");

						if (rs.isNull(colnam)
								|| rs.getString(colnam).equals(
										"M")) {
							pf.ena_flg = false;
							pf.vis_flg = false;
						}
					} else if (colnam.startsWith("attr_")) {
						// An attr_ column hides its inv_attr_ field when the field is visible and
						// the column is null or N; example: attr_str3 = N hides inv_attr_str3.
						pf = getPageField("inv_" + colnam);

						// check all attr_str fields to see if they are
						// enabled
						if (pf.vis_flg
								&& (rs.isNull(colnam) || rs
										.getString(colnam).equals("N"))) {
							pf.ena_flg = false;
							pf.vis_flg = false;
						}
					}

				}
			}
		}

		// Paging is recomputed even when no count row was found, in which case no page field is
		// visible.
		setupPagination();
	}

	/**
	 * Lays the visible page fields out in tag order from topRow, assigning rows and page numbers
	 * and starting a new page when a field would pass botRow; fields are enabled on page 1 only
	 * until setupNextPage applies a page.
	 */
	private void setupPagination() {
		totalPages = 1;

		int cur_row = topRow;

		for (PageField pf : pfArray) {
			if (pf.vis_flg) {
				String id = pf.efField.getIdentifier();
				// Wide displays put label and field on one row (inc 0, one row per field); narrow
				// ones put the label on one row and the field on the next, except catch_qty, which
				// keeps both on one row.
				int num_row_req = 1;
				int inc = 0;
				boolean break_after_label = false; // used to extend label
				// (particularly for the long
				// ones)

				if (isNarrow) {
					// it does not fit on the same line so we need this
					num_row_req = 2; // by default
					inc = 1;
					break_after_label = true; // break before the entry field

					if (id.equals("catch_qty")) {
						num_row_req = 1;
						break_after_label = false; // Keep label/entry together
					}
				}

				// ------ PREPARE FOR PAGE BREAK CHECKS ------ \\

				if (cur_row + num_row_req - 1 > botRow) {
					// Start a new page once the fields run off of the
					// screen

					if (cur_row + num_row_req > botRow) {
						// The break happens when the field's last row would pass botRow. Example
						// on a wide 16-row display: rows 4 to 14 hold 11 fields and the twelfth
						// starts page 2 at row 4; on a narrow 16-row display rows 7 to 14 hold
						// four label and field pairs.
						cur_row = topRow;
						totalPages++;
					}
				}

				// The page number set here is what setupNextPage compares with currentPage.
				pf.page = totalPages;

				// ------ PREPARE FOR PAGE BREAK CHECKS ------ \\

				// Assign row to label
				// (Note: Field label may not be set or required)
				if (null != pf.efLabel) {
					pf.efLabel.setRow(cur_row);
					log.trace("  ~~~~ " + totalPages + ", "
							+ pf.colnam + " efLabel " + cur_row);
				}

				if (break_after_label) {
					// shift down 1 row
					cur_row += inc;
				}

				pf.efField.setRow(cur_row);

				cur_row += inc;
				if (0 == inc) {
					cur_row++;
				}

				// Only fields on the first page are enabled
				boolean vis_flg = pf.vis_flg && totalPages == 1;
				// The enabled state uses vis_flg and the page, so ena_flg is not consulted until
				// setupNextPage runs.
				pf.efField.setEnabled(vis_flg);
			}
		}
	}

	/**
	 * Moves currentPage one step; if it lands within 1..totalPages, it applies each page field's
	 * stored flags for that page and hides and disables the rest, returning true. Otherwise
	 * currentPage becomes 0 and false is returned. Example with 2 pages: 0 to 1 true, 1 to 2 true,
	 * 2 to 3 false with currentPage 0.
	 */
	private boolean setupNextPage(boolean forward) {
		currentPage += forward ? 1 : -1;
		if (currentPage >= 1 && currentPage <= totalPages) {
			for (PageField pf : pfArray) {
				// set fields based on if they are on this page. Otherwise false
				boolean ena_flg = false;
				boolean vis_flg = false;
				boolean req_flg = false;
				if (pf.page == currentPage) {
					ena_flg = pf.ena_flg;
					vis_flg = pf.vis_flg;
					req_flg = pf.req_flg;
				}
				pf.efField.setEnabled(ena_flg);
				if (pf.efLabel != null)
					pf.efLabel.setVisible(vis_flg);
				pf.efField.setVisible(vis_flg);

				IEntryField ef = (IEntryField)pf.efField;
				// Entry required follows req_flg, which setupNextCycleCount sets to false.
				ef.setEntryRequired(req_flg);
			}

			return true;
		}

		currentPage = 0;
		return false;
	}

	/**
	 * PRIVATE HELPER METHODS
	 */

	private PageField getPageField(String colnam) {
		// Linear search by tag; null when the name is not a tag.
		for (PageField pf : pfArray) {
			if (pf.colnam.equals(colnam)) {
				return pf;
			}
		}
		return null;
	}
	
	/**
	 * Same lookup returning the entry field; callers use it for actuntqty, catch_qty and the lot,
	 * origin and revision tags, which are all in tags.
	 */
	private IEntryField getField(String colnam) {
		for (PageField pf : pfArray) {
			if (pf.colnam.equals(colnam)) {
				return (IEntryField)pf.efField;
			}
		}
		return null;
	}

	private static String sqlText(String value) {
		// Doubles single quotes for the quoted literals built in this class; example: AB'C becomes
		// AB''C, and null passes through.
		return value == null ? null : value.replace("'", "''");
	}

	
	/**
	 * Builds " and column = 'value'" terms for page fields that are linked to an invalN column and
	 * have non-blank text; useInvval picks the invalN name (count work queries) over the tag name
	 * (inventory queries). Date tags are converted to the standard format first. Example: lotnum
	 * L100 linked to inval3 gives " and inval3 = 'L100'" with true and " and lotnum = 'L100'" with
	 * false.
	 */
	public String buildWhereClause(boolean useInvval) throws MocaException{
		String where_clause = "";
		for (PageField pf : pfArray) {
    		if (pf.inval_colnam.isEmpty()) {
    			continue;
    		}
    		
    		// The text is trimmed by PageField.getText and quote-escaped before the emptiness
    		// test.
    		Object value = sqlText(pf.getText());
    		if (value == null || value.toString().isEmpty()) {
    			continue;
    		}
    		
    		// Test for colnam data type
            if (pf.colnam.startsWith("inv_attr_int") || pf.colnam.startsWith("inv_attr_flt")) {
            	if (!useInvval) {
            		where_clause = where_clause + " and " + pf.colnam + " = '" + value + "'";
            	} else {
            		where_clause = where_clause + " and " + pf.inval_colnam + " = '" + value + "'";
            	}
            } else if (pf.colnam.startsWith("inv_attr_dte")) {
            	// inv_attr_dte, mandte and expire_dte values go through the date helper; the other
            	// branches append the value as it is.
            	value = wmdMtf.getDateInStandardFormat(pf.colnam, value.toString(), "CYCLE_COUNT");
				if (!useInvval) {
            		where_clause += (" and " + pf.colnam + " = '" + value + "'");
				}
				else { 
					where_clause += (" and " + pf.inval_colnam + " = '" + value + "'");
				}
            } else if (pf.colnam.equals("lotnum") ||
            		pf.colnam.equals("sup_lotnum") ||
            		pf.colnam.equals("orgcod") ||
            		pf.colnam.equals("revlvl")) {
            	if (!useInvval) {
            		where_clause += (" and " + pf.colnam + " = '" + value + "'");
                }
                else {
                	where_clause += (" and " + pf.inval_colnam + " = '" + value + "'");
                }

            } else if (pf.colnam.equals("mandte") ||
            		pf.colnam.equals("expire_dte")){
            	value = wmdMtf.getDateInStandardFormat(pf.colnam, value.toString(), "CYCLE_COUNT");
            	if (!useInvval) {
            		where_clause += (" and " + pf.colnam + " = '" + value + "'");
            	}
                else {
                	where_clause += (" and " + pf.inval_colnam + " = '" + value + "'");
                }

            }
            
            // Handle all other cases not accounted for above
            else {
            	if (!useInvval) {
                	where_clause += (" and " + pf.colnam + " = '" + value.toString() + "'");
            	}
                else {
                	where_clause += (" and " + pf.inval_colnam + " = '" + value.toString() + "'");
                }
            }
		}
		
		return where_clause;
	}
	
	public void setText(String colnam, String value) {
		// Trims and sets the text of a page field by tag; the tag must exist and value must not be
		// null, since both are dereferenced.
		getField(colnam).setText(value.trim());
	}
	
	/**
	 * Empties the page field texts and reference values; visibility and paging are left as they
	 * are.
	 */
	private void clearFields() {
		for(PageField pf : pfArray) {
			pf.clear();
		}
	}

	/** INNER CLASSES */

	private final class PageField {
		/**
		 * Column name in count work results (inval1, inval2, ...) that holds this field's expected
		 * value; empty when the field is not linked, which excludes it from buildWhereClause.
		 */
		public String inval_colnam;
		/**
		 * Tag from tags, also used as the field identifier and as the inventory column name in
		 * where clauses.
		 */
		private final String colnam;
		private final CLabel efLabel;
		private final AWidget efField;
		/**
		 * vis_flg, ena_flg and req_flg are the wanted states; setupNextPage applies them when the
		 * field's page is shown.
		 */
		private boolean vis_flg = false;
		private boolean ena_flg = false;
		private boolean req_flg = false;
		/**
		 * 1-based page set by setupPagination; 0 until the field is first laid out as visible.
		 */
		private int page = 0;
		/**
		 * Reference value for the recount comparison: loaded from count work, then replaced by the
		 * user's entry after a mismatch.
		 */
		private String orgValue = "";
		
		private PageField(String colnam, CLabel efLabel, AWidget efField) {
			this.colnam = colnam;
			this.efLabel = efLabel;
			this.efField = efField;
			this.inval_colnam = "";
		}
		
		private String getText() {
			// Trims, so surrounding blanks do not count in comparisons or where clauses.
			return ((IEntryField)efField).getText().trim();
		}

		private void clear() {
			((IEntryField)efField).clear();
			orgValue = "";
		}

	}

	private static final Logger log = Logger.getLogger(CycleCount.class);

}
