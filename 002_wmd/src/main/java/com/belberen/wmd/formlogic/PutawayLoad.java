/*
 * Runs one form's logic: on each entry it settles which load to work on, fills read-only fields
 * with that load's part, lot and quantity details, and loads up to four menu choices. It then
 * either runs the next form itself or waits for an option number. Hidden entry fields serve as
 * working variables, and display variables named after other forms carry values to and from those
 * forms. Database commands go through the session, and a MocaException is mostly turned into a
 * local retStatus code that later branches test. Both form entry and leaving the option field can
 * end in processOptionAction, which runs the form named in nxtfrm; four function key commands add
 * other exits.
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
import com.belberen.wmd.WMDConstants;
import com.belberen.wmd.WMDErrors;
import com.belberen.wmd.mtfutil.CVehLodLimit;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

public class PutawayLoad extends AFormLogic {

	public boolean formReturn;
	/**
	 * Form-level handler registered in the constructor; its onFormEntry does the bulk of the
	 * per-entry work.
	 */
	public IWidgetActionValidator actPutawayLoad;
	public IFormSegment segDef;
	/**
	 * Hidden; keeps the last accepted option number so a later entry replays it through
	 * processOptionAction. onFormEntry empties it unless it parses to 1..4. It is also cleared
	 * when cross dock reports discrepancies or when checkUnallocatedLoads returns the no-rows
	 * code.
	 */
	public IEntryField efStoredOption;
	public IEntryField efRuncrossdock;
	public IEntryField efClientId;
	/**
	 * Hidden; counts the menu choices loaded. processOptionAction refuses any option that compares
	 * above it, and onFormEntry takes the automatic route when it verifies as "1". In
	 * UNDIR_PUTAWAY mode it is fed without the menu query.
	 */
	public IEntryField efCount;
	public IEntryField efCstCnsgnmntNtPrc;
	public IEntryField efDevcod;
	public IEntryField efExecNam;
	public IEntryField efInvnum;
	public IEntryField efInvtyp;
	public IEntryField efItmDesc;
	public IEntryField efJunk;
	public IEntryField efLblflg;
	public IEntryField efLodnum;
	public IEntryField efLodnumdisplay;
	public IEntryField efLodnumlabel;
	public IEntryField efLotnum;
	public IEntryField efSup_Lotnum;
	public IEntryField efNumrows;
	/**
	 * Hidden; name of the form created and run once an option is settled, copied from one of
	 * optfrm1..optfrm4.
	 */
	public IEntryField efNxtfrm;
	/**
	 * Hidden; set to "1" after the menu query, so later entries of this form instance skip that
	 * query while the field keeps its text.
	 */
	public IEntryField efOptloadedflg;
	public IEntryField efOptdsc1;
	public IEntryField efOptdsc2;
	public IEntryField efOptdsc3;
	public IEntryField efOptdsc4;
	/**
	 * Hidden form names paired with option numbers 1 to 4; the optnum and optdsc fields show the
	 * number and description of the same slot.
	 */
	public IEntryField efOptfrm1;
	public IEntryField efOptfrm2;
	public IEntryField efOptfrm3;
	public IEntryField efOptfrm4;
	public IEntryField efOption;
	public IWidgetActionValidator actOption;
	public IEntryField efOptnum1;
	public IEntryField efOptnum2;
	public IEntryField efOptnum3;
	public IEntryField efOptnum4;
	public IEntryField efOrgcod;
	public IEntryField efParmList;
	public IEntryField efPrtClientId;
	public IEntryField efPrtnum;
	public IEntryField efPrtnumCount;
	public IEntryField efPrtnumInd;
	public IEntryField efRevlvl;
	public IEntryField efSubrows;
	public IEntryField efSupnum;
	public IEntryField efTmptrk;
	/**
	 * Private and never displayed; its text is the stoloc and devcod filter used while
	 * RECEIVE_WITHOUT_ORDER is on the form stack.
	 */
	private IEntryField efTmpStoLoc;
	public IEntryField efTrknum;
	public IEntryField efTrlrStat;
	public IEntryField efUntcas;
	public IEntryField efUntpak;
	public IEntryField efUntqty;
	public IEntryField efWkoflg;
	public IEntryField efAsnLod;
	public IEntryField efOvrVehLodLimit;
	
	public ICommand cmdFkeyOvrdVehLodLim;
	public ICommand cmdFkeyBack;
	public ICommand cmdFkeyDkit;
	public ICommand cmdFkeyItmDtl;

	/**
	 * Shared helper taken from the session's global object map under "WMDMTF". Field initialisers
	 * run after super(_display) returns, so this relies on session being set during the AFormLogic
	 * constructor. If the key is missing this is null, and the dekit check in onFormEntry throws.
	 */
	public CWmdMtfUtil wmdMtf = (CWmdMtfUtil) session.getGlobalObjMap()
			.get("WMDMTF");
	/**
	 * Read once at construction; lstcod lookups use this copy, while the command strings read
	 * global.wh_id afresh each time.
	 */
	private String whId;

	/**
	 * Message ids passed to the form's message calls rather than literal text.
	 */
	public static final String ERR_INV_OPTION = "errInvalidOption";
	public static final String ERR_SERIAL_NUMBER_ENTRY_INCOMPLETE = "errSerNumEntryNotCompleted";
	
	/**
	 * Builds the form, one segment and all fields, then swaps the framework's refresh and cancel
	 * bindings for this class's commands. Each field created with setVisible(false) is never
	 * displayed and only carries values between handlers and other forms.
	 */
	public PutawayLoad(IDisplay _display) throws Exception {
		super(_display);
		
		frmMain = display.createForm("PUTAWAY_LOAD");
		actPutawayLoad = new PutawayLoadActions();
		frmMain.addWidgetAction(actPutawayLoad);

		// All fields live in segDef; the hidden ones are created first, the displayed ones after
		// the title.
		segDef = frmMain.createSegment("segDef", false);
		efOptfrm2 = segDef.createEntryField("optfrm2");
		efOptfrm2.setVisible(false);
		efTrlrStat = segDef.createEntryField("trlr_stat");
		efTrlrStat.setVisible(false);

		efCount = segDef.createEntryField("count");
		efCount.setVisible(false);
		efSupnum = segDef.createEntryField("supnum");
		efSupnum.setVisible(false);
		efInvtyp = segDef.createEntryField("invtyp");
		efInvtyp.setVisible(false);
		efLodnum = segDef.createEntryField("lodnum");
		efLodnum.setVisible(false);
		efTmptrk = segDef.createEntryField("tmptrk");
		efTmptrk.setVisible(false);
		efTmpStoLoc = segDef.createEntryField("tmpstoloc");
		efTmpStoLoc.setVisible(false);
		efItmDesc = segDef.createEntryField("itm_desc");
		efItmDesc.setVisible(false);
		efPrtClientId = segDef.createEntryField("prt_client_id");
		efPrtClientId.setVisible(false);
		efInvnum = segDef.createEntryField("invnum");
		efInvnum.setVisible(false);
		efDevcod = segDef.createEntryField("devcod");
		efDevcod.setVisible(false);
		efWkoflg = segDef.createEntryField("wkoflg");
		efWkoflg.setVisible(false);
		efOptfrm4 = segDef.createEntryField("optfrm4");
		efOptfrm4.setVisible(false);
		efJunk = segDef.createEntryField("junk");
		efJunk.setVisible(false);
		efParmList = segDef.createEntryField("parm_list");
		efParmList.setVisible(false);
		efNumrows = segDef.createEntryField("numrows");
		efNumrows.setVisible(false);
		efStoredOption = segDef.createEntryField("storedOption");
		efStoredOption.setVisible(false);
		efOptfrm1 = segDef.createEntryField("optfrm1");
		efOptfrm1.setVisible(false);
		efOptfrm3 = segDef.createEntryField("optfrm3");
		efOptfrm3.setVisible(false);
		efLblflg = segDef.createEntryField("lblflg");
		efLblflg.setVisible(false);
		efTrknum = segDef.createEntryField("trknum");
		efTrknum.setVisible(false);
		efOptloadedflg = segDef.createEntryField("optLoadedflg");
		efOptloadedflg.setVisible(false);
		efSubrows = segDef.createEntryField("subrows");
		efSubrows.setVisible(false);
		efClientId = segDef.createEntryField("client_id");
		efClientId.setVisible(false);
		efRuncrossdock = segDef.createEntryField("RunCrossDock");
		efRuncrossdock.setVisible(false);
		efExecNam = segDef.createEntryField("exec_nam");
		efExecNam.setVisible(false);
		efNxtfrm = segDef.createEntryField("nxtfrm");
		efNxtfrm.setVisible(false);
		efPrtnumCount = segDef.createEntryField("prtnum_count");
		efPrtnumCount.setVisible(false);
		efCstCnsgnmntNtPrc = segDef.createEntryField("cstcnsgnmntntprc");
		efCstCnsgnmntNtPrc.setVisible(false);

		frmMain.setTitle("ttlProductPutaway");

		// The displayed fields from here down are disabled and optional, so the user can only read
		// them; the option field is the one meant for input.
		efLodnumlabel = segDef.createEntryField("lodnumlabel");
		efLodnumlabel.setEnabled(false);
		efLodnumlabel.setVisible(true);
		efLodnumlabel.setEntryRequired(false);
		efLodnumdisplay = segDef.createEntryField("lodnumDisplay");
		efLodnumdisplay.setEnabled(false);
		efLodnumdisplay.setVisible(true);
		efLodnumdisplay.setEntryRequired(false);
		efRevlvl = segDef.createEntryField("revlvl", "Label7");
		efRevlvl.setEnabled(false);
		efRevlvl.setVisible(true);
		efRevlvl.setEntryRequired(false);
		efPrtnum = segDef.createEntryField("prtnum", "Label3");
		efPrtnum.setEnabled(false);
		efPrtnum.setVisible(true);
		efPrtnum.setEntryRequired(false);
		// Holds a single "*" and stays hidden until setPrtnumIndicator finds the part text wider
		// than the prtnum field.
		efPrtnumInd = segDef.createEntryField("prtnumInd");
		efPrtnumInd.setEnabled(false);
		efPrtnumInd.setVisible(false);
		efPrtnumInd.setText("*");
		efUntpak = segDef.createEntryField("untpak", "Label8");
		efUntpak.setEnabled(false);
		efUntpak.setVisible(true);
		efUntpak.setEntryRequired(false);
		efLotnum = segDef.createEntryField("lotnum", "Label4");
		efLotnum.setEnabled(false);
		efLotnum.setVisible(true);
		efLotnum.setEntryRequired(false);
		efSup_Lotnum = segDef.createEntryField("sup_lotnum", "Label5");
		efSup_Lotnum.setEnabled(false);
		efSup_Lotnum.setVisible(true);
		efSup_Lotnum.setEntryRequired(false);
		efUntcas = segDef.createEntryField("untcas", "Label9");
		efUntcas.setEnabled(false);
		efUntcas.setVisible(true);
		efUntcas.setEntryRequired(false);
		efOrgcod = segDef.createEntryField("orgcod", "Label6");
		efOrgcod.setEnabled(false);
		efOrgcod.setVisible(true);
		efOrgcod.setEntryRequired(false);
		efUntqty = segDef.createEntryField("untqty", "Label10");
		efUntqty.setEnabled(false);
		efUntqty.setVisible(true);
		efUntqty.setEntryRequired(false);
		efOptnum1 = segDef.createEntryField("optnum1");
		efOptnum1.setEnabled(false);
		efOptnum1.setVisible(true);
		efOptnum1.setEntryRequired(false);
		efOptdsc1 = segDef.createEntryField("optdsc1");
		efOptdsc1.setEnabled(false);
		efOptdsc1.setVisible(true);
		efOptdsc1.setEntryRequired(false);
		efOptnum3 = segDef.createEntryField("optnum3");
		efOptnum3.setEnabled(false);
		efOptnum3.setVisible(true);
		efOptnum3.setEntryRequired(false);
		efOptdsc3 = segDef.createEntryField("optdsc3");
		efOptdsc3.setEnabled(false);
		efOptdsc3.setVisible(true);
		efOptdsc3.setEntryRequired(false);
		efOptnum2 = segDef.createEntryField("optnum2");
		efOptnum2.setEnabled(false);
		efOptnum2.setVisible(true);
		efOptnum2.setEntryRequired(false);
		efOptdsc2 = segDef.createEntryField("optdsc2");
		efOptdsc2.setEnabled(false);
		efOptdsc2.setVisible(true);
		efOptdsc2.setEntryRequired(false);
		efOptnum4 = segDef.createEntryField("optnum4");
		efOptnum4.setEnabled(false);
		efOptnum4.setVisible(true);
		efOptnum4.setEntryRequired(false);
		efOptdsc4 = segDef.createEntryField("optdsc4");
		efOptdsc4.setEnabled(false);
		efOptdsc4.setVisible(true);
		efOptdsc4.setEntryRequired(false);
		// Unlike the displayed fields above, it is left enabled; autotab plus OptionActions means
		// leaving the field runs processOptionAction.
		efOption = segDef.createEntryField("option");
		efOption.setAutoTab(true);
		actOption = new OptionActions();
		efOption.addWidgetAction(actOption);
		efAsnLod = segDef.createEntryField("asnlod");
		efAsnLod.setVisible(false);
		
		// The refresh command is unbound so its key can go to the vehicle load limit override;
		// each command is hidden but still reached through its bound key.
		frmMain.unbind(frmMain.getRefreshCommand());
		cmdFkeyOvrdVehLodLim = new FkeyOvrdVehLodLimCommand();
		cmdFkeyOvrdVehLodLim.setVisible(false);
		frmMain.bind(cmdFkeyOvrdVehLodLim);
		cmdFkeyOvrdVehLodLim.bind(WMDConstants.VK_FKEY_OVRD_VEH_LOD_LIM);

		// Cancel is unbound too, so backing out goes through FkeyBackCommand and its vehicle load
		// limit check instead of a plain cancel.
		frmMain.unbind(frmMain.getCancelCommand());
		cmdFkeyBack = new FkeyBackCommand();
		cmdFkeyBack.setVisible(false);
		frmMain.bind(cmdFkeyBack);
		cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

		cmdFkeyDkit = new FkeyDkitCommand();
		cmdFkeyDkit.setVisible(false);
		frmMain.bind(cmdFkeyDkit);
		cmdFkeyDkit.bind(WMDConstants.VK_FKEY_DKIT);

		cmdFkeyItmDtl = new FkeyItmDtlCommand();
		cmdFkeyItmDtl.setVisible(false);
		frmMain.bind(cmdFkeyItmDtl);
		cmdFkeyItmDtl.bind(WMDConstants.VK_FKEY_ITMDTL);
		
		whId = display.getVariable("global.wh_id");
	}

	@Override
	public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
			XFailedRequest, XFormAlreadyOnStack {

		// Hands control to the form; onFormEntry in PutawayLoadActions runs when the form is
		// entered, and the option field's actions run as the user enters and leaves it.
		frmMain.interact();
	}

	/** *********************************************************************** */
	/* Local Helpers */
	/** *********************************************************************** */

	/*
	 * Returns whether the stored option is a valid option number (1 to 4).
	 */
	private boolean validateStoredOption() {
		// Examples: "3" gives true, "0" and "5" give false, and "" or "x" make parseInt throw
		// NumberFormatException, which also gives false.
		try {
			int storedOption = Integer.parseInt(efStoredOption.getText());

			return storedOption > 0 && storedOption < 5;
		} catch (NumberFormatException ex) {
			return false;
		}
	}

	/** *********************************************************************** */
	/* Actions */
	/** *********************************************************************** */

	private class PutawayLoadActions extends CWidgetActionAdapter {

		/**
		 * Runs in stages, each of which may leave for another form. First it picks the load label
		 * and serves pending deposits for the UNDIR_PUTAWAY, UNDIR_UNPICK and dekit modes.
		 * Otherwise it works out the load from identify and receipt data. It then loads the menu,
		 * reads the load's inventory, runs serial capture and distro processing, and goes straight
		 * to the next form when only one option exists. After that it adjusts the displayed load
		 * and part, applies the customs hold and replays a stored option. It returns
		 * processOptionAction's result on replay, else true.
		 */
		public boolean onFormEntry(IForm _frm) throws Exception {
			AFormLogic newFrm = null;
			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;
			String storedOption = "";
			String recloc = "";
			String lstcod = "";
			
			// Reset on every entry; only processOptionAction sets it to "1", after a multi-row
			// cross dock of a part listed with catch_cod R.
			display.setVariable("global.goToCatchQty", "0");

			// Clearing an out-of-range value here means the replay at the end of this method only
			// ever sees 1 to 4.
			if (!validateStoredOption()) {
				efStoredOption.setText("");
			}
			storedOption = efStoredOption.getText();
			efStoredOption.setText(storedOption);
			// Per-entry resets: the customs flag starts at "N", and the part overflow marker is
			// hidden until setPrtnumIndicator decides otherwise.
			efCstCnsgnmntNtPrc.setText("N");
			efPrtnumInd.setVisible(false);
			efPrtnumInd.setText("*");

			// The label text comes from a localised text lookup keyed by casidn_flg: "casenum"
			// when it verifies as "1", "lodnum" when it verifies as "0". On a MocaException the
			// label keeps its previous text.
			if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.casidn_flg"),
					"1") == 1) {
				// get label: "Case:"
				try {
					rs = null;
					retStatus = 0;
					rs = session
							.executeDSQL("get mls text " +
									" where mls_id = 'casenum' " +
									"   and locale_id = '"
											+ display
													.getVariable("global.locale_id")
											+ "'" +
									"   and vartn = 'RF'" +
									"   and prod_id = 'WM'" +
									"   and frm_id = 'PUTAWAY_LOAD'");
					rs.next();
					efLodnumlabel.setText(rs.getString("mls_text"));
				} catch (MocaException e) {
					retStatus = e.getErrorCode();
				}
			} else if (CMtfUtil.verify(
					display.getVariable("INIT_POLICIES.casidn_flg"), "1") == 0) {
				// set label: "Lod:"
				try {
					rs = null;
					retStatus = 0;
					rs = session
							.executeDSQL("get mls text " +
									" where mls_id = 'lodnum' " +
									"   and locale_id = '"
											+ display
													.getVariable("global.locale_id")
											+ "'" +
									"   and vartn = 'RF'" +
									"   and prod_id = 'WM'" +
									"   and frm_id = 'PUTAWAY_LOAD'");
					rs.next();
					efLodnumlabel.setText(rs.getString("mls_text"));
				} catch (MocaException e) {
					retStatus = e.getErrorCode();
				}
			}

			// Arriving from UNDIR_PUTAWAY switches this entry into that mode; the display variable
			// is how the rest of this method and FkeyBackCommand tell which mode is active.
			if (display.getVariable("INIT_POLICIES.prvfrm").equals(
					"UNDIR_PUTAWAY")) {
				display.setVariable("UNDIR_PUTAWAY.inprog", "1");
			}
			
			// UNDIR_PUTAWAY mode: the device code is used as trknum, and the device's next deposit
			// load decides whether DEPOSIT_A runs first. The shown load comes from
			// UNDIR_PUTAWAY.srcLodnum, not from the query, unlike the two similar blocks below.
			if (display.getVariable("UNDIR_PUTAWAY.inprog").equals("1")) {
				efTrknum.setText(display.getVariable("global.devcod"));

				// retrieve the cart and deposit values
				try {
					rs = null;
					retStatus = 0;
					rs = session
							.executeDSQL("get rf next deposit load " +
									"where devcod = '"
											+ display
													.getVariable("global.devcod")
											+ "'" +
									"   and wh_id  = '"
											+ display
													.getVariable("global.wh_id")
											+ "' ");
					rs.next();
					efLodnum
							.setText(display
									.getVariable("UNDIR_PUTAWAY.srcLodnum"));

					if (!rs.isNull("stoloc")
							&& rs.getString("stoloc").length() > 0) {

						// pass parms to deposit form and run it
						display.setVariable("DEPOSIT_A.lodnum",
								rs.getString("lodnum"));
						newFrm = display.createFormLogic("DEPOSIT_A");
						newFrm.run();
					}
				} catch (MocaException e) {
					retStatus = e.getErrorCode();
				}

				// A failed lookup ends the mode and runs UNDIR_PUTAWAY.
				if (retStatus != 0) {
					display.setVariable("UNDIR_PUTAWAY.inprog", "0");
					newFrm = display.createFormLogic("UNDIR_PUTAWAY");
					newFrm.run();
				}
				// Set back to "1" after either branch, so the later mode checks in this method
				// still treat the entry as UNDIR_PUTAWAY mode.
				display.setVariable("UNDIR_PUTAWAY.inprog", "1");
			}

			// UNDIR_UNPICK mode follows the same pattern, but takes the shown load from the
			// deposit query. On failure it turns the mode off and runs UNDIR_UNPICK, without
			// setting the flag back afterwards.
			if (CMtfUtil.verify(display.getVariable("UNDIR_UNPICK.inprog"), "1") == 1) {
				
				efTrknum.setText(display.getVariable("global.devcod"));

				// retrieve the cart and deposit values
				try {
					rs = null;
					retStatus = 0;
					rs = session
							.executeDSQL("get rf next deposit load " +
									"where devcod = '"
											+ display
													.getVariable("global.devcod")
											+ "'" +
									"   and wh_id = '"
											+ display
													.getVariable("global.wh_id")
											+ "' ");
					rs.next();
					efLodnum.setText(rs.getString("lodnum"));

					if (!rs.isNull("stoloc")
							&& rs.getString("stoloc").length() > 0) {
						// pass parms to deposit form
						display.setVariable("DEPOSIT_A.lodnum",
								rs.getString("lodnum"));
						newFrm = display.createFormLogic("DEPOSIT_A");
						newFrm.run();
					}
				} catch (MocaException e) {
					retStatus = e.getErrorCode();
				}
				if (retStatus != 0) {
					display.setVariable("UNDIR_UNPICK.inprog", "0");
					newFrm = display.createFormLogic("UNDIR_UNPICK");
					newFrm.run();
				}
			}
			
			// Dekit mode: rs is nulled before the lookup, so after the try rs is null when the
			// command threw and has zero rows when nothing was pending; either case ends dekit
			// mode below.
			if (CMtfUtil.verify(wmdMtf.getDekit().getInProg(), "1") == 1) {

				efTrknum.setText(display.getVariable("global.devcod"));

				// retrieve the cart and deposit values
				try {
					rs = null;
					retStatus = 0;
					rs = session
							.executeDSQL("get rf next deposit load " +
									"where devcod = '"
											+ display
													.getVariable("global.devcod")
											+ "'" +
									"   and wh_id = '"
											+ display
													.getVariable("global.wh_id")
											+ "' ");
					// Checking the row count before next() lets an empty result pass without
					// reading a missing row.
					if (rs.getRowCount() > 0 && rs.next()) {
						efLodnum.setText(rs.getString("lodnum"));

						if (!rs.isNull("stoloc")
								&& rs.getString("stoloc").length() > 0) {
							// pass parms to deposit form
							display.setVariable("DEPOSIT_A.lodnum",
									rs.getString("lodnum"));
							newFrm = display.createFormLogic("DEPOSIT_A");
							newFrm.run();
						}
					}
				} catch (MocaException e) {
					retStatus = e.getErrorCode();
				}

				if (rs == null || rs.getRowCount() == 0) {

					wmdMtf.getDekit().setInProg("0");

					// What happens next depends on the dekit operation code: when its length is 0,
					// DEKIT_PART runs with its invtid cleared; when its length reads as 1, the
					// default dekit load is looked up instead.
					if (CMtfUtil.length(wmdMtf.getDekit().getOprCod()) == 0) { 

						display.clearField("DEKIT_PART.invtid");
						newFrm = display.createFormLogic("DEKIT_PART");
						newFrm.run();

					} else if (CMtfUtil
							.length(wmdMtf.getDekit().getOprCod()) == 1) {
						
						if(CMtfUtil.verify(wmdMtf.getDekit().getOprCod(), "UID") == 1) {
						
							efTmptrk.setText(display.getVariable("UNDIR_IDENTIFY.trknum"));
						
						} else if(CMtfUtil.verify(wmdMtf.getDekit().getOprCod(), "UID") == 0) {
							
							efTmptrk.setText(display.getVariable("IDENTIFY_LOAD.trknum"));
							
						}
						
						// tmptrk is taken from UNDIR_IDENTIFY for operation code UID and from
						// IDENTIFY_LOAD otherwise. The default dekit load must still sit at that
						// location in this warehouse to become the shown load.
						try {
							rs = null;
							retStatus = 0;
							rs = session
									.executeDSQL("[" +
											"select lodnum" +
											"   from invlod" +
											"  where lodnum='"
													+ wmdMtf.getDekit()
															.getDefLod()
													+ "'" +

											"    and stoloc = '"
											+ efTmptrk.getText() + "'" +
											"    and wh_id = '"
											+ display
													.getVariable("global.wh_id")
											+ "']");
							rs.next();
							efLodnum.setText(rs.getString("lodnum"));
							
						} catch (MocaException e) {
							retStatus = e.getErrorCode();
						}
						
						// If that load is no longer there, the default load is dropped and
						// IDENTIFY_LOAD runs; only the UID case marks this form as its previous
						// form.
						if (retStatus != 0) {
							
							display.clearField("DEKIT_PART.invtid");
							wmdMtf.getDekit().setDefLod("");
							if(CMtfUtil.verify(wmdMtf.getDekit().getOprCod(), "UID") == 1) {
								display.clearField("IDENTIFY_LOAD.lodnum");
								display.setVariable("IDENTIFY_LOAD.prev_form",
										"PUTAWAY_LOAD");
								newFrm = display.createFormLogic("IDENTIFY_LOAD");
								newFrm.run();
							} else if(CMtfUtil.verify(wmdMtf.getDekit().getOprCod(), "UID") == 0) {
									display.clearField("IDENTIFY_LOAD.lodnum");
									newFrm = display.createFormLogic("IDENTIFY_LOAD");
									newFrm.run();
							}
							
						} else if (retStatus == 0) {
							// When the load is found, UID passes the default load on to
							// IDENTIFY_LOAD, while any other code clears that field.
							if(CMtfUtil.verify(wmdMtf.getDekit().getOprCod(), "UID") == 1) {
								display.setVariable("IDENTIFY_LOAD.lodnum", wmdMtf.getDekit().getDefLod());
							} else if(CMtfUtil.verify(wmdMtf.getDekit().getOprCod(), "UID") == 0) {
								display.clearField("IDENTIFY_LOAD.lodnum");
							}
						}
					}
				}
			}

			// A work-order load (wkoflg "Y") disables the dekit key; a value that verifies as not
			// "Y" enables it.
			if (CMtfUtil.verify(display.getVariable("IDENTIFY_LOAD.wkoflg"),
					"Y") == 1) {
				// if work order then disable dekit key
				cmdFkeyDkit.setEnabled(false);
			} 
			else if (CMtfUtil.verify(display.getVariable("IDENTIFY_LOAD.wkoflg"),
					"Y") == 0) {
				cmdFkeyDkit.setEnabled(true);
			}
			

			// Load resolution below runs only when none of the three in-progress modes is set.
			// Work orders are handled first; otherwise an empty or filled IDENTIFY_LOAD.lodnum
			// field decides how the load is found.
			if (!display.getVariable("UNDIR_PUTAWAY.inprog").equals("1") &&
					!wmdMtf.getDekit().getInProg().equals("1") && 
					!display.getVariable("UNDIR_UNPICK.inprog").equals("1")) {

				// Work-order path, only outside RECEIVE_WITHOUT_ORDER: the work order number
				// becomes trknum and trlr_stat is set to "R". The directed check further down
				// excludes "R", so this path never redirects to IDENTIFY_LOAD there.
				if (display.getVariable("IDENTIFY_LOAD.wkoflg").equals("Y")
						&& display.getFormOnStack("RECEIVE_WITHOUT_ORDER") == null) {
					
						efTrknum.setText(display.getVariable("UNDIR_ASSEMBLY.wkonum"));
						efTrlrStat.setText("R");
						
						// With casidn_flg "1" the scanned subnum identifies the load through
						// invsub; otherwise IDENTIFY_LOAD.lodnum is used as it is.
						if (display.getVariable("INIT_POLICIES.casidn_flg")
									.equals("1")) {
								try {
									rs = null;
									retStatus = 0;
									rs = session.executeDSQL("[select lodnum"
											+ "   from invsub"
											+ "  where subnum = '"
											+ display
													.getVariable("IDENTIFY_LOAD.subnum")
											+ "']");
									rs.next();
									efLodnum.setText(rs.getString("lodnum"));
								} catch (MocaException e) {
									retStatus = e.getErrorCode();
								}
							} else {
								efLodnum.setText(display
										.getVariable("IDENTIFY_LOAD.lodnum"));
							}
						} else {
					
					// No load passed from IDENTIFY_LOAD: trknum and trailer status come from
					// UNDIR_IDENTIFY, and the load is then derived by subnum, by the
					// receive-without-order location, or by the receipt on that trknum.
					if (display.getEntryField("IDENTIFY_LOAD.lodnum").getText()
							.isEmpty()) {
						
						efTrknum.setText(display
								.getVariable("UNDIR_IDENTIFY.trknum"));
						efTrlrStat.setText(display
								.getVariable("UNDIR_IDENTIFY.trlr_stat"));
						
						if (display.getVariable("INIT_POLICIES.casidn_flg")
								.equals("1")) {
							try {
								rs = null;
								retStatus = 0;
								rs = session
										.executeDSQL("[select lodnum"
												+ "   from invsub"
												+ "  where subnum = '"
												+ display
														.getVariable("IDENTIFY_LOAD.subnum")
												+ "']");
								rs.next();
								efLodnum.setText(rs.getString("lodnum"));
							} catch (MocaException e) {
								retStatus = e.getErrorCode();
							}
						} else if (display.getFormOnStack(
								"RECEIVE_WITHOUT_ORDER") != null) {

							// Receive without order: the load must be at tmpstoloc, be listed in
							// device_context for that code, and have no invmov row in this
							// warehouse. When no such load exists, the device's next deposit load
							// is tried; when that also yields nothing, RECEIVE_WITHOUT_ORDER runs
							// again.
							try {
								rs = null;
								retStatus = 0;
								rs = session
										.executeDSQL("[select invlod.lodnum " +
												"   from invdtl," +
												"        invsub," +
												"        invlod " +
												"  where invdtl.subnum  = invsub.subnum" +
												"    and invsub.lodnum  = invlod.lodnum" +
												"    and invlod.stoloc  = '"
												+ efTmpStoLoc.getText() + "'"
												+
												"    and invlod.wh_id   = '"
												+ display
														.getVariable("global.wh_id")
												+ "'"
												+
												"    and invlod.lodnum in (select value" +
												"                            from device_context" +
												"                           where value not in (select lodnum" +
												"                                                 from invmov" +
												"                                                where wh_id =  '"
												+ display
														.getVariable("global.wh_id")
												+ "')" +
												"                             and devcod = '"
												+ efTmpStoLoc.getText() + "'" +
												"                             and wh_id  = '"
												+ display
														.getVariable("global.wh_id")
												+ "')]");
								rs.next();
								efLodnum.setText(rs.getString("lodnum"));
							} catch (MocaException e) {
								retStatus = e.getErrorCode();
								if (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED) {
									try {
										rs = null;
										retStatus = 0;
										rs = session
												.executeDSQL("get rf next deposit load " +
														"where devcod = '"
														+ display
																.getVariable("global.devcod")
														+ "'" +
														"   and wh_id  = '"
														+ display
																.getVariable("global.wh_id")
														+ "' ");
										rs.next();
										// retStatus was just set to 0, so this test depends only
										// on the row count.
										if (retStatus == 0
												&& rs.getRowCount() <= 0) {
											newFrm = display
													.createFormLogic("RECEIVE_WITHOUT_ORDER");
											newFrm.run();
										}
										efLodnum.setText(rs.getString("lodnum"));
										if (!rs.isNull("stoloc")
												&& rs.getString("stoloc")
														.length() > 0) {
											// pass parms to deposit form and run
											// it
											display.setVariable(
													"DEPOSIT_A.lodnum",
													rs.getString("lodnum"));
											newFrm = display
													.createFormLogic("DEPOSIT_A");
											newFrm.run();
										}
									} catch (MocaException e1) {
										retStatus = e1.getErrorCode();
										if (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED) {
											newFrm = display
													.createFormLogic("RECEIVE_WITHOUT_ORDER");
											newFrm.run();
										}
									}
								}
							}
						} else {
							// Receipt path: among loads on this trknum's receipt that sit at the
							// trknum location and are held in this device's context without an
							// invmov row, the lowest lodnum supplies lodnum, trailer status,
							// trknum and rec_loc.
							try {
								rs = session
										.executeDSQL("[select invlod.lodnum, " +
												"         rcvtrk.trknum," +
												"         rcvtrk.rec_loc," +
												"         trlr.trlr_stat " +
												"   from invdtl," +
												"        invsub," +
												"        invlod," +
												"        rcvlin," +
												"        rcvtrk " +
												"   left outer join trlr " +
												"     on rcvtrk.trlr_id = trlr.trlr_id" +
												"  where invdtl.subnum  = invsub.subnum" +
												"    and invsub.lodnum  = invlod.lodnum" +
												"    and invlod.wh_id   = '"
												+ display
														.getVariable("global.wh_id")
												+ "'"
												+
												"    and rcvtrk.trknum = '"
												+ efTrknum.getText()
												+ "'"
												+
												"    and invlod.wh_id   = rcvtrk.wh_id "
												+
												"    and invlod.stoloc  = rcvtrk.trknum "
												+
												"    and invdtl.rcvkey  = rcvlin.rcvkey "
												+
												"    and rcvlin.wh_id   = rcvtrk.wh_id "
												+
												"    and rcvlin.trknum  = rcvtrk.trknum "
												+
												"    and invlod.lodnum in (select value  "
												+
												"                            from device_context "
												+
												"                           where value not in (select lodnum  "
												+
												"                                                 from invmov  "
												+
												"                                                where wh_id =  '"
												+ display
														.getVariable("global.wh_id")
												+ "')"
												+
												"                             and devcod = '"
												+ display
														.getVariable("global.devcod")
												+ "'" +
												"                             and wh_id  = '"
												+ display
														.getVariable("global.wh_id")
												+ "')" +

												"  order by invlod.lodnum " +

												" " +

												"]  ");
								rs.next();
								efLodnum.setText(rs.getString("lodnum"));
								efTrlrStat.setText(rs.getString("trlr_stat"));
								efTrknum.setText(rs.getString("trknum"));
								recloc = rs.getString("rec_loc");
							} catch (MocaException e) {
								// No rows leaves the fields and recloc unchanged; any other error
								// leaves onFormEntry by rethrowing.
								if (e.getErrorCode() != WMDErrors.eDB_NO_ROWS_AFFECTED) {
									throw e;
								}
							} // end of catch
						} // end of casidn_flg else
					} else {

						// Set Trknum to trknum on UID and get trlr_stat
						efTrknum
								.setText(display
										.getVariable("UNDIR_IDENTIFY.trknum"));
						efTrlrStat
								.setText(display
										.getVariable("UNDIR_IDENTIFY.trlr_stat"));
						efLodnum.setText(display
								.getVariable("IDENTIFY_LOAD.lodnum"));
						display.setVariable("IDENTIFY_LOAD.lodnum", "");
					}// end of lodnum check

					// Once a load is known, and outside receive without order, the first matching
					// receipt line (rownum < 2) supplies invtyp, invnum, supnum and client_id.
					// These feed the work-order test and the serial capture listing later.
					if (!efLodnum.getText().isEmpty()) {
						if (display.getFormOnStack("RECEIVE_WITHOUT_ORDER") == null) {
							try {
								rs = null;
								retStatus = 0;
								rs = session
										.executeDSQL("[select rcvinv.invtyp, "
												+ "       rcvlin.invnum, "
												+ "       rcvlin.supnum, "
												+ "       rcvlin.client_id "
												+ "  from rcvinv, "
												+ "       rcvlin, "
												+ "       invdtl, "
												+ "       invsub "
												+ " where rcvinv.trknum    = rcvlin.trknum "
												+ "   and rcvinv.invnum    = rcvlin.invnum "
												+ "   and rcvinv.supnum    = rcvlin.supnum "
												+ "   and rcvinv.client_id = rcvlin.client_id "
												+ "   and rcvinv.wh_id     = rcvlin.wh_id "
												+ "   and rcvlin.rcvkey    = invdtl.rcvkey "
												+ "   and invdtl.subnum    = invsub.subnum "
												+ "   and invsub.lodnum    = '"
												+ efLodnum.getText() + "'"
												+ "   and rcvlin.wh_id     = '"
												+ display
														.getVariable("global.wh_id")
												+ "'"
												+ "   and rownum < 2]");

								rs.next();

								efInvtyp.setText(rs.getString("invtyp"));
								efInvnum.setText(rs.getString("invnum"));
								efSupnum.setText(rs.getString("supnum"));
								efClientId.setText(rs.getString("client_id"));
							} catch (MocaException e) {
								retStatus = e.getErrorCode();
							}
						}
						// A load whose invtyp equals the wko_invtyp policy counts as a work order.
						// The wkohdr lookup uses trknum as wkonum with status I, and also matches
						// client_id when is3plinstalled is "Y". wkoflg becomes "Y" only when that
						// lookup throws; for other invtyp values outside receive without order it
						// becomes "N".
						if (display.getVariable("INIT_POLICIES.wko_invtyp")
								.equals(efInvtyp.getText())
								&& display.getFormOnStack("RECEIVE_WITHOUT_ORDER") == null) {
							if (display.getVariable("INIT_POLICIES.is3plinstalled")
									.equals("Y")) {
								try {
									rs = null;
									retStatus = 0;
									rs = session
											.executeDSQL("[select wkonum "
													+ "   from wkohdr "
													+ "  where wkonum    = '"
													+ efTrknum.getText() + "'"
													+ "    and client_id = '"
													+ efClientId.getText()
													+ "'"
													+ "    and wh_id     = '"
													+ display
															.getVariable("global.wh_id")
													+ "'"
													+ "    and wkosts    = '"
													+ "I"
													+ "']");
								} catch (MocaException e) {
									retStatus = e.getErrorCode();
								}
								if (retStatus != 0) {
									efWkoflg.setText("Y");
								}
							} else {
								try {
									rs = null;
									retStatus = 0;
									rs = session
											.executeDSQL("[select wkonum "
													+ "   from wkohdr "
													+ " where wkonum = '"
													+ efTrknum.getText() + "'"
													+ "    and wh_id  = '"
													+ display
															.getVariable("global.wh_id")
													+ "'" +
													"    and wkosts = '"
													+ "I" + "']");
								} catch (MocaException e) {
									retStatus = e.getErrorCode();
								}
								if (retStatus != 0) {
									efWkoflg.setText("Y");
								}
							}
						} else if (display.getFormOnStack("RECEIVE_WITHOUT_ORDER") == null) {
							efWkoflg.setText("N");
						}
					}
				}			

				// IDENTIFY_LOAD runs only when wkoflg is "N", recloc is null, and the trailer
				// status is set and is not R, OR or UNLD. recloc starts as "" and is only assigned
				// from the receipt path's rec_loc, so it is null only when that query returned a
				// row whose rec_loc read as null.
				if (efWkoflg.getText().equals("N")
						&& recloc == null
						&& !efTrlrStat.getText().equals("R")
						&& !efTrlrStat.getText().isEmpty()
						&& !efTrlrStat.getText().equals("OR")
						&& !efTrlrStat.getText().equals("UNLD")) {
					// put_away_directed
					if (display.getEntryField("IDENTIFY_LOAD.lodnum").getText()
							.isEmpty()) {
						display.clearField("IDENTIFY_LOAD.lodnum");
						display.setVariable("IDENTIFY_LOAD.prev_form",
								"PUTAWAY_LOAD");
						newFrm = display.createFormLogic("IDENTIFY_LOAD");
						newFrm.run();
					} else {
						newFrm = display.createFormLogic("IDENTIFY_LOAD");
						newFrm.run();
					}
				}

				// Reset right after its only test, so a "Y" found above doesn't carry into a later
				// entry's check.
				efWkoflg.setText("N");

				// With IDENTIFY_LOAD on the stack for operation code UID, a known load must still
				// be at the trknum location; otherwise the next deposit load for this trknum and
				// user is looked for.
				if (display.getFormOnStack("IDENTIFY_LOAD") != null
						&& display.getVariable("IDENTIFY_LOAD.oprcod").equals(
								"UID")) {

					if (!efLodnum.getText().isEmpty()) {
						try {
							rs = null;
							retStatus = 0;
							rs = session
									.executeDSQL("[select 1 "
											+ "   from invlod "
											+ " where lodnum ='"
											+ efLodnum.getText()
											+ "'"
											+ "    and stoloc ='"
											+ efTrknum.getText()
											+ "'"
											+ "    and wh_id  = '"
											+ display
													.getVariable("global.wh_id")
											+ "']");
						} catch (MocaException e) {
							retStatus = e.getErrorCode();
						}
						// The load has moved, so the identification fields are cleared and the
						// next deposit load (devcod set to trknum, this user) decides the route.
						// An ASN load goes to UNDIR_IDENTIFY; any other load is shown and, when it
						// has a stoloc, deposited first.
						if (retStatus != 0) {
							display.clearField("IDENTIFY_LOAD.lodnum");
							display.clearField("UNDIR_IDENTIFY.invtid");
							try {
								rs = null;
								retStatus = 0;
								rs = session
										.executeDSQL("get rf next deposit load " +
												"where devcod = '"
												+ efTrknum.getText()
												+ "'"
												+ "   and usr_id = '"
												+ display
														.getVariable("global.usr_id")
												+ "'"
												+ "   and wh_id  = '"
												+ display
														.getVariable("global.wh_id")
												+ "'");

								if (rs.next()) {
									if (nextDepositLoadIsForASN(rs
											.getString("lodnum"))) {
										efLodnum.clear();
										newFrm = display
												.createFormLogic("UNDIR_IDENTIFY");
										newFrm.run();
									} else {
										efLodnum.setText(rs
												.getString("lodnum"));
										if (!rs.isNull("stoloc")
												&& rs.getString("stoloc")
														.length() > 0) {
											// pass parms to deposit form and run
											// it
											display.setVariable(
													"DEPOSIT_A.lodnum",
													rs.getString("lodnum"));
											newFrm = display
													.createFormLogic("DEPOSIT_A");
											newFrm.run();
										}

									}

								}

							} catch (MocaException e) {
								retStatus = e.getErrorCode();
							}

							// When there is no deposit load or the lookup fails, RCV or PUTDIR
							// work goes to LOOK_WORK, and then IDENTIFY_LOAD runs. When the
							// command itself threw, rs is still null but retStatus is nonzero, so
							// the short-circuit skips rs.getRowCount.
							if (retStatus != 0
									|| rs.getRowCount() == 0) {

								if (wmdMtf.getWrkQue().getOprCod()
										.equals("RCV")
										|| wmdMtf.getWrkQue().getOprCod()
												.equals("PUTDIR")) {
									efLodnum.clear();
									newFrm = display
											.createFormLogic("LOOK_WORK");
									newFrm.run();

								}
								if (display.getEntryField(
										"IDENTIFY_LOAD.lodnum").getText()
										.isEmpty()) {
									display.setVariable(
											"IDENTIFY_LOAD.prev_form",
											"PUTAWAY_LOAD");
									newFrm = display
											.createFormLogic("IDENTIFY_LOAD");
									newFrm.run();
								} else {
									newFrm = display
											.createFormLogic("IDENTIFY_LOAD");
									newFrm.run();
								}

							}
							display.clearField("UNDIR_IDENTIFY.invtid");
						} // end of lodnum / stoloc check
					}// end of lodnum check

					else 
					{
						// UID with no load yet: the same lookup adds devcodIsTrknum = 1. An ASN
						// load, or one not held in this device's context, sends the user to
						// UNDIR_IDENTIFY.
						try {
							rs = null;
							retStatus = 0;
							rs = session
									.executeDSQL("get rf next deposit load " +
											"where devcod = '"
											+ efTrknum.getText()
											+ "'"
											+ "   and usr_id = '"
											+ display
													.getVariable("global.usr_id")
											+ "'"
											+ "   and wh_id  = '"
											+ display
													.getVariable("global.wh_id")
											+ "'"
											+ "   and devcodIsTrknum = 1 ");
							if (rs.next()) {
								if (nextDepositLoadIsForASN(rs
										.getString("lodnum"))) {
									efLodnum.clear();
									newFrm = display
											.createFormLogic("UNDIR_IDENTIFY");
									newFrm.run();
								} else if (!nextDepositLoadIsForRF(rs
										.getString("lodnum"))) {
									efLodnum.clear();
									newFrm = display
											.createFormLogic("UNDIR_IDENTIFY");
									newFrm.run();
								} else {
									efLodnum.setText(rs.getString("lodnum"));
									if (!rs.isNull("stoloc")
											&& rs.getString("stoloc")
													.length() > 0) {
										// pass parms to deposit form and run it
										display.setVariable("DEPOSIT_A.lodnum",
												rs.getString("lodnum"));
										newFrm = display
												.createFormLogic("DEPOSIT_A");
										newFrm.run();
									}
								}
							}
						} catch (MocaException e) {
							retStatus = e.getErrorCode();
						}
						if (retStatus != 0
								|| rs.getRowCount() == 0) {
							
							// With nothing to deposit, directed mode runs COMPLETE_WORK first.
							// Then, if IDENTIFY_LOAD.lodnum is empty, an asnflg_tmp of "1" runs
							// UNDIR_IDENTIFY before IDENTIFY_LOAD.
							if (display.getVariable("global.directed_mode")
									.equals("Y")) {
								efLodnum.clear();
								newFrm = display
										.createFormLogic("COMPLETE_WORK");
								newFrm.run();
							}

							if (display.getEntryField("IDENTIFY_LOAD.lodnum")
									.getText().length() == 0) {
								display.clearField("IDENTIFY_LOAD.lodnum");
								if (display.getEntryField("IDENTIFY_LOAD.asnflg_tmp").getText().equals("1"))
								{										
									efLodnum.clear();
									newFrm = display.createFormLogic("UNDIR_IDENTIFY");
									newFrm.run();
									
								}
								display.setVariable("IDENTIFY_LOAD.prev_form","PUTAWAY_LOAD");
								newFrm = display.createFormLogic("IDENTIFY_LOAD");
								newFrm.run();
								
							} else {
								newFrm = display.createFormLogic("IDENTIFY_LOAD");
								newFrm.run();
								}

						}

						// Refreshes trknum and receipt details from the first receipt line of the
						// load; unlike the earlier lookup this one has no wh_id filter, and errors
						// leave the fields as they were.
						try {
							rs = null;
							retStatus = 0;
							rs = session
									.executeDSQL("[select rcvinv.trknum, "
											+ "       rcvinv.invtyp, "
											+ "       rcvlin.invnum, "
											+ "       rcvlin.supnum, "
											+ "       rcvlin.client_id "
											+ "  from rcvinv, "
											+ "       rcvlin, "
											+ "       invdtl, "
											+ "       invsub "
											+ " where rcvinv.trknum    = rcvlin.trknum "
											+ "   and rcvinv.invnum    = rcvlin.invnum "
											+ "   and rcvinv.supnum    = rcvlin.supnum "
											+ "   and rcvinv.client_id = rcvlin.client_id "
											+ "   and rcvinv.wh_id     = rcvlin.wh_id "
											+ "   and rcvlin.rcvkey    = invdtl.rcvkey "
											+ "   and invdtl.subnum    = invsub.subnum "
											+ "   and invsub.lodnum    = '"
											+ efLodnum.getText() + "'" +
											"   and rownum < 2]");
							rs.next();

							efTrknum.setText(rs.getString("trknum"));
							efInvtyp.setText(rs.getString("invtyp"));
							efInvnum.setText(rs.getString("invnum"));
							efSupnum.setText(rs.getString("supnum"));
							efClientId.setText(rs.getString("client_id"));

						} catch (MocaException e) {
							retStatus = e.getErrorCode();
						}
					}

				}// end of UID
			} // end of undir_putaway.inprog and identify_load.wkoflg check

			// The menu is built only outside UNDIR_PUTAWAY mode and only while the loaded flag
			// isn't "1".
			if (!display.getVariable("UNDIR_PUTAWAY.inprog").equals("1")) {

				if (!efOptloadedflg.getText().equals("1")) {

					try {
						rs = null;
						retStatus = 0;
						// rs stays null if the command throws, so the loop below is skipped and no
						// option slot is filled.
						rs = session
								.executeDSQL("get addon_id catch(-1403) |list mtf menu config "
										+
										"   where usr_id = '"
										+ display.getVariable("global.usr_id")
										+ "'"
										+
										"      and locale_id = '"
										+ display
												.getVariable("global.locale_id")
										+ "'"
										+ "      and mnu_grp = 'mtfmnuPutaway'"
										+ "      and opt_typ = '"
										+ "O"
										+ "'");
					} catch (MocaException e) {
						retStatus = e.getErrorCode();
					}

					// Each row's description and form name go into itm_desc and exec_nam.
					// efCount's text after the addString call then picks the slot: "1" to "4" fill
					// that slot's number, description and form, and any other text fills none.
					while (rs != null && rs.hasNext()) {
						rs.next();
						efItmDesc.setText(rs.getString("itm_desc"));
						efExecNam.setText(rs.getString("exec_nam"));

						efCount.addString("1");

						if (efCount.getText().equals("1")) {
							efOptnum1.setText(efCount.getText());
							efOptdsc1.setText(efItmDesc.getText());
							efOptfrm1.setText(efExecNam.getText());
						}

						if (efCount.getText().equals("2")) {
							efOptnum2.setText(efCount.getText());
							efOptdsc2.setText(efItmDesc.getText());
							efOptfrm2.setText(efExecNam.getText());
						}

						if (efCount.getText().equals("3")) {
							efOptnum3.setText(efCount.getText());
							efOptdsc3.setText(efItmDesc.getText());
							efOptfrm3.setText(efExecNam.getText());
						}

						if (efCount.getText().equals("4")) {
							efOptnum4.setText(efCount.getText());
							efOptdsc4.setText(efItmDesc.getText());
							efOptfrm4.setText(efExecNam.getText());
						}
					}

					session.clearAllBookMarks();
					efOptloadedflg.setText("1");
				}
			} else {

				// In UNDIR_PUTAWAY mode the menu is skipped and option 1's form is
				// PUTAWAY_DIRECTED.
				efCount.addString("1");
				efOptfrm1.setText("PUTAWAY_DIRECTED");

			}

			try {
				String invString = "";
				String groupBy = "";
				rs = null;
				retStatus = 0;
				boolean RcvWoOrd = false;

				if (display.getFormOnStack("RECEIVE_WITHOUT_ORDER") != null) {
					RcvWoOrd = true;
				}

				// Goes back to UNDIR_IDENTIFY when it, but not IDENTIFY_LOAD, is on the stack and
				// no load was found.
				if (display.getFormOnStack("IDENTIFY_LOAD") == null
						&& display.getFormOnStack("UNDIR_IDENTIFY") != null
						&& "".equals(efLodnum.getText())) {
					newFrm = display.createFormLogic("UNDIR_IDENTIFY");
					newFrm.run();
				}
				// Summarises the load's details by part, client, lots, origin, revision and pack
				// sizes with untqty summed; only the first group is shown. The location filter
				// must be appended before groupBy, which carries the closing bracket of the SQL
				// block.
				invString = ("[select invdtl.prtnum," +
						"        invdtl.prt_client_id," +
						"		 invdtl.lotnum," +
						"		 invdtl.sup_lotnum," +
						" " +
						"        invdtl.orgcod," +
						"		 invdtl.revlvl," +
						"		 invdtl.untpak," +
						"        invdtl.untcas," +
						"		 sum (invdtl.untqty) untqty" +
						"   from invlod," +
						"        invsub," +
						"  	     invdtl" +
						"  where invlod.lodnum = invsub.lodnum" +
						"    and invsub.subnum = invdtl.subnum" +
						"    and invlod.lodnum = '" + efLodnum.getText() + "'" +
						"    and invlod.wh_id = '" + display.getVariable("global.wh_id") + "'");
				groupBy = " " +
						"  group by invdtl.prtnum," +
						"        invdtl.prt_client_id," +
						"		 invdtl.lotnum," +
						"		 invdtl.sup_lotnum," +
						" " +
						"        invdtl.orgcod," +
						"		 invdtl.revlvl," +
						"		 invdtl.untpak," +
						"        invdtl.untcas]";

				// Location filter: the device code in UNDIR_PUTAWAY mode, tmpstoloc under receive
				// without order, trknum otherwise.
				if (display.getVariable("UNDIR_PUTAWAY.inprog").equals("1")) {
					invString += ("    and invlod.stoloc = '"
							+ display.getVariable("global.devcod") + "'");
				} else {
					if (RcvWoOrd) {
						invString += ("    and invlod.stoloc = '"
								+ efTmpStoLoc.getText() + "'");
					} else {
						invString += ("    and invlod.stoloc = '"
								+ efTrknum.getText() + "'");
					} // end of RcvWoOrd if
				} // end of putaway inprog/else

				rs = session.executeDSQL(invString + groupBy);
				rs.next();
				efPrtnum.setText(rs.getString("prtnum"));
				efPrtClientId.setText(rs.getString("prt_client_id"));
				efLotnum.setText(rs.getString("lotnum"));
				efSup_Lotnum.setText(rs.getString("sup_lotnum"));
				efOrgcod.setText(rs.getString("orgcod"));
				efRevlvl.setText(rs.getString("revlvl"));
				efUntpak.setText(rs.getString("untpak"));
				efUntcas.setText(rs.getString("untcas"));
				efUntqty.setText(rs.getString("untqty"));
			} catch (MocaException e) {
				retStatus = e.getErrorCode();
			}

			// When no inventory is found or an error occurs, the error is shown first. Outside the
			// UNDIR_UNPICK and UNDIR_PUTAWAY modes, the user is then sent back to
			// RECEIVE_WITHOUT_ORDER when it is on the stack, and after that to IDENTIFY_LOAD.
			if (retStatus != 0) {
				display.beep();
				frmMain.displayErrorMessage();

				if (!(display.getVariable("UNDIR_UNPICK.inprog").equals("1") 
					  || (display.getVariable("UNDIR_PUTAWAY.inprog").equals("1")))) {

					if (display.getFormOnStack("RECEIVE_WITHOUT_ORDER") != null) {

						display.clearField("RECEIVE_WITHOUT_ORDER.lodnum");
						display.setVariable(
								"RECEIVE_WITHOUT_ORDER.prev_form",
								"PUTAWAY_LOAD");
						newFrm = display.createFormLogic("RECEIVE_WITHOUT_ORDER");
						newFrm.run();
					}

					if (CMtfUtil.length(display.getEntryField(
							"IDENTIFY_LOAD.lodnum")) == 0) {
						// put_away_undirected
						display.clearField("IDENTIFY_LOAD.lodnum");
						display.setVariable("IDENTIFY_LOAD.prev_form",
								"PUTAWAY_LOAD");
						newFrm = display.createFormLogic("IDENTIFY_LOAD");
						newFrm.run();
					} else if (CMtfUtil.length(display.getEntryField(
							"IDENTIFY_LOAD.lodnum")) == 1) {
						newFrm = display.createFormLogic("IDENTIFY_LOAD");
						newFrm.run();
					}
				}
			}

			// numrows holds the row count from the serial capture listing, and a failure sets it
			// to "0". Any other count runs PRCS_SER_NUM_CAP with the load, part, packing, quantity
			// and receipt values.
			try {
				rs = null;
				retStatus = 0;
				rs = session
						.executeDSQL("list serial numbers for capture " +
								"      where lodnum = '"
								+ efLodnum.getText() + "'" +
								"       and supnum = '" + efSupnum.getText()
								+ "'" +
								"       and client_id = '"
								+ efClientId.getText() + "'");

				rs.next();
				efNumrows.setText(Integer.toString(rs.getRowCount()));
			} catch (MocaException e) {
				retStatus = e.getErrorCode();
			}

			if (retStatus != 0) {
				efNumrows.setText("0");
			}

			if (!efNumrows.getText().equals("0")) {
				// pause on part until serialization is completed
				display.setVariable("PRCS_SER_NUM_CAP.lodnum",
						efLodnum.getText());
				display.setVariable("PRCS_SER_NUM_CAP.prtnum",
						efPrtnum.getText());
				display.setVariable("PRCS_SER_NUM_CAP.prt_client_id",
						efPrtClientId.getText());
				display.setVariable("PRCS_SER_NUM_CAP.cur_frm_typ", "INBOUND");
				display.setVariable("PRCS_SER_NUM_CAP.untcas",
						efUntcas.getText());
				display.setVariable("PRCS_SER_NUM_CAP.untpak",
						efUntpak.getText());
				display.setVariable("PRCS_SER_NUM_CAP.rcvqty",
						efUntqty.getText());
				display.setVariable("PRCS_SER_NUM_CAP.supnum",
						efSupnum.getText());
				display.setVariable("PRCS_SER_NUM_CAP.client_id",
						efClientId.getText());
				newFrm = display.createFormLogic("PRCS_SER_NUM_CAP",
						MtfConstants.EFlow.SHOW_FORM);
				newFrm.run();
				// Cancelled capture: the message waits for a key, the form is cleared and control
				// goes back to the previous form.
				if (display.getVariable("PRCS_SER_NUM_CAP.cancel_flg").equals(
						"1")) {
					frmMain.promptMessageAnyKey(ERR_SERIAL_NUMBER_ENTRY_INCOMPLETE);
					frmMain.clearForm();
					// go back to previous form
					frmMain.formBack();
				}
			} // end of numrows check

			// Distro requirements are processed before any next form runs. processOptionAction
			// processes them again, so replaying a stored option calls this twice in one entry.
			processDistroRequirements();

			// Exactly one option: no input is awaited. Special instructions may be shown, option
			// 1's form becomes nxtfrm, cross dock is worked out, and that form runs.
			if (CMtfUtil.verify(efCount.getText(), "1") == 1) {

				// Special instructions show only when dspflg verifies as "1" and the listing
				// succeeds for this part with operation code RCV.
				if (CMtfUtil.verify(display
						.getVariable("SPECIAL_INSTRUCTIONS.dspflg"), "1") == 1) {

					display.setVariable("SPECIAL_INSTRUCTIONS.oprcod", "RCV");

					try {
						rs = null;
						retStatus = 0;
						rs = session
								.executeDSQL("list rf special instructions for part " +
										" where prtnum='"
										+ efPrtnum.getText()
										+ "'"
										+ "    and prt_client_id = '"
										+ efPrtClientId.getText()
										+ "'"
										+ "    and oprcod = '"
										+ display
												.getVariable("SPECIAL_INSTRUCTIONS.oprcod")
										+ "'"
										+ "    and locale_id = '"
										+ display
												.getVariable("global.locale_id")
										+ "'"
										+ "    and wh_id = '"
										+ display
												.getVariable("global.wh_id")
										+ "'");

					} catch (MocaException e) {
						retStatus = e.getErrorCode();
					}

					if (retStatus == 0) {
						display.setVariable("SPECIAL_INSTRUCTIONS.prtnum",
								efPrtnum.getText());
						display.setVariable(
								"SPECIAL_INSTRUCTIONS.prt_client_id",
								efPrtClientId.getText());
						newFrm = display.createFormLogic(
								"SPECIAL_INSTRUCTIONS",
								MtfConstants.EFlow.CALL_FORM);
						newFrm.run();
					}
				}

				// now go to instruction flow
				efNxtfrm.setText(efOptfrm1.getText());

				// calculate crossdock
				efRuncrossdock.setText("0");
				
				// Cross dock is considered only outside dekit mode, for PUTAWAY_DIRECTED, and when
				// the previous form wasn't UNDIR_UNPICK. A successful policy query for cross
				// docking or pick stealing installed with rtnum1 = 1 then sets the flag.
				if (CMtfUtil.verify(wmdMtf.getDekit().getInProg(), "0") == 1 && efNxtfrm.getText().equals("PUTAWAY_DIRECTED") &&
						!display.getVariable("INIT_POLICIES.prvfrm").equals("UNDIR_UNPICK")) {
					try {

						rs = null;
						retStatus = 0;
						rs = session
								.executeDSQL("[select rtstr1 "
										+ "  from poldat_view"
										+ " where polcod in ('CROSS-DOCKING','PICK-STEALING') "
										+ "    and polvar = 'INSTALLED'"
										+ "    and wh_id = '"
										+ display.getVariable("global.wh_id")
										+ "'"
										+ "    and polval = '"
										+ "INSTALLED"
										+ "'"
										+ "    and rtnum1 = 1]");

					} catch (MocaException e) {
						retStatus = e.getErrorCode();
					}

					if (retStatus == 0) {
						efRuncrossdock.setText("1");
					}
				}
				
				// With the flag set, the receipt's lblflg, the load's subnums and the nxtloc_view
				// check prepare the split display before the cross dock command runs.
				if (CMtfUtil.verify(efRuncrossdock.getText(), "1") == 1) {

					display.setVariable("LOAD_SPLIT_DISPLAY.InitialRun", "1");

					// get lblflg
					try {
						rs = null;
						retStatus = 0;
						rs = session
								.executeDSQL("[select lblflg "
										+ "  from rcvtrk "
										+ " where trknum = '"
										+ efTrknum.getText()
										+ "'"
										+ "    and wh_id = '"
										+ display.getVariable("global.wh_id")
										+ "']");
						rs.next();
						efLblflg.setText(rs.getString("lblflg"));
					} catch (MocaException e) {
						retStatus = e.getErrorCode();
					}

					if (retStatus != 0) {
						display.setVariable("PUTAWAY_LOAD.lblflg", "0");
					}

					// get subnum
					efSubrows.setText("0");
					try {

						rs = null;
						retStatus = 0;
						// The select binds subnum into LOAD_SPLIT_DISPLAY.subnum; getResults then
						// runs on the display, and rs is refreshed from the session's global
						// results.
						rs = session
								.executeDSQL("[select subnum "
										+ " into :LOAD_SPLIT_DISPLAY.subnum "
										+ "  from invsub "
										+ " where lodnum = '"
										+ efLodnum.getText() + "']");

					} catch (MocaException e) {
						retStatus = e.getErrorCode();
					}

					if (rs != null && retStatus == 0) {
						retStatus = CMtfUtil.getResults(display);
						rs = session.getGlobalMocaResults();
					}

					// cross dock only if no dist requirements
					try {
						// The nxtloc_view lookup uses the PUTAWAY_LOAD.lodnum display variable
						// rather than efLodnum. Only the no-rows code lets cross dock go ahead, so
						// found rows or any other error skip it.
						rs = null;
						retStatus = 0;
						rs = session
								.executeDSQL(" [select 'x' "
										+ "    from nxtloc_view"
										+ "   where lodnum = '"
										+ display
												.getVariable("PUTAWAY_LOAD.lodnum")
										+ "' "
										+ "     and wh_id = '"
										+ display
												.getVariable("global.wh_id")
										+ "' ] ");
					} catch (MocaException e) {
						retStatus = e.getErrorCode();
					}

					if (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED) {
						display.setVariable(
								"LOAD_SPLIT_DISPLAY.CrossDockSuccessful", "0");
						// A lstcod recorded for this load becomes the active activity code passed
						// to the cross dock command; an empty result keeps the current one.
						lstcod = wmdMtf
								.getLodnumLstcod(efLodnum.getText(), "", whId);
						if (!lstcod.equals("")) {
							display.setVariable("INIT_POLICIES.active_actcod",
									lstcod);
						}

						try {
							frmMain.displayMessage("stsProcessing");
							rs = null;
							retStatus = 0;
							// The message line shows processing while the command runs and is
							// reset in finally, whether or not it threw.
							rs = session
									.executeDSQL("process cross dock requirements " +
											"   where lodnum = '"
											+ efLodnum.getText()
											+ "'"
											+ "     and devcod = '"
											+ display
													.getVariable("global.devcod")
											+ "'"
											+ "     and movtyp = '"
											+ "I"
											+ "'"
											+ "     and oprcod = '"
											+ wmdMtf.getWrkQue().getOprCod()
											+ "'"
											+ "     and wh_id  = '"
											+ display
													.getVariable("global.wh_id")
											+ "'"
											+ "     and actcod = '"
											+ display
													.getVariable("INIT_POLICIES.active_actcod")
											+ "' ");

						} catch (MocaException e) {

							retStatus = e.getErrorCode();

						} finally {
							frmMain.resetMessageLine();
						}

						// cross dock successful

						if (rs != null && retStatus == 0) {

							// Any returned row marks cross dock as successful. The first row's
							// actcod, when present and non-empty, becomes active, and CRSDCK is
							// also recorded against that row's lodnum.
							if (rs.getRowCount() > 0) {
								display.setVariable(
										"LOAD_SPLIT_DISPLAY.CrossDockSuccessful",
										"1");
								rs.next();
								if (rs.containsColumn("actcod")
										&& rs.getString("actcod") != null
										&& rs.getString("actcod").length() != 0) {
									display.setVariable(
											"INIT_POLICIES.active_actcod",
											rs.getString("actcod"));
									if (rs.getString("actcod").equals("CRSDCK")) {
										wmdMtf.setLodnumLstcod(
												rs.getString("lodnum"),
												"CRSDCK", whId);
									}
								}
							}

							// check for split case
							if (isLoadSplitNeeded(rs)) {

								// The lists are filled only when more than one row came back, each
								// entry followed by ", "; rows L1 and L2 give "L1, L2, ". With a
								// single row they stay empty, and only the first-row values below
								// are passed.
								StringBuffer splitLoads = new StringBuffer("");
								StringBuffer splitPrtnums = new StringBuffer("");
								StringBuffer splitTotqtys = new StringBuffer("");
								StringBuffer splitStolocs = new StringBuffer("");

								if (rs.getRowCount() > 1) {
									rs.reset();
									
									while (rs.next()) {

										splitLoads.append(rs.getString("lodnum")
												+ ", ");
										splitPrtnums
												.append(rs.getString("prtnum")
														+ ", ");
										splitTotqtys.append(Integer.valueOf(
												rs.getInt("prcqty")).toString()
												+ ", ");
										splitStolocs.append(rs
												.getString("stoloc") + ", ");

									}
								}

								// isLoadSplitNeeded resets the cursor in finally and the list loop
								// exhausts it, so reset and next() here put the first row back
								// under the cursor.
								rs.reset();
								rs.next();

								// 1 recs qualifies for split
								display.setVariable(
										"LOAD_SPLIT_DISPLAY.CrossDockSuccessful",
										"1");
								// The split form's values come from the first row: inplod as
								// orglod, lodnum, stoloc, and srcloc when that column exists.
								// prvfrm is set on both LOAD_SPLIT_DISPLAY and INIT_POLICIES.
								display.setVariable(
										"LOAD_SPLIT_DISPLAY.orglod",
										rs.getString("inplod"));
								display.setVariable(
										"LOAD_SPLIT_DISPLAY.lodnum",
										rs.getString("lodnum"));
								display.setVariable(
										"LOAD_SPLIT_DISPLAY.split_loads",
										splitLoads.toString());
								display.setVariable(
										"LOAD_SPLIT_DISPLAY.split_prtnums",
										splitPrtnums.toString());
								display.setVariable(
										"LOAD_SPLIT_DISPLAY.split_totqtys",
										splitTotqtys.toString());
								display.setVariable(
										"LOAD_SPLIT_DISPLAY.split_stolocs",
										splitStolocs.toString());
								if (rs.containsColumn("srcloc")) {
									display.setVariable(
											"LOAD_SPLIT_DISPLAY.srcloc",
											rs.getString("srcloc"));
								}
								display.setVariable(
										"LOAD_SPLIT_DISPLAY.stoloc",
										rs.getString("stoloc"));
								display.setVariable(
										"LOAD_SPLIT_DISPLAY.prvfrm",
										"PUTAWAY_LOAD");
								display.setVariable("INIT_POLICIES.prvfrm",
										"PUTAWAY_LOAD");
								newFrm = display.createFormLogic(
										"LOAD_SPLIT_DISPLAY",
										MtfConstants.EFlow.SHOW_FORM);

								newFrm.run();
							}
						} // end of if rs !

					}// end of if retstatus
				} // end of if efruncrossdock
				
				// When receiving work is handled for this trknum, the work queue's operation code
				// switches to RCV before the next form runs.
				if (completeReceivingWork()) {
					wmdMtf.getWrkQue().setOprCod("RCV");
				}

				// The next form runs after all cross dock steps, even when LOAD_SPLIT_DISPLAY
				// already ran.
				newFrm = display.createFormLogic(efNxtfrm.getText());
				newFrm.run();

			} // end of efcount=1

			// Get subnum and display it
			if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.casidn_flg"),
					"1") == 1) {

				// With casidn_flg "1", subrows holds the number of subnums on the load. The first
				// subnum is shown, but any count other than one shows lodnum instead. A failed
				// query leaves rs null, so subrows becomes "0".
				try {
					rs = null;
					retStatus = 0;
					rs = session.executeDSQL("[select subnum   from invsub  where lodnum = '" + efLodnum.getText() + "']");
					rs.next();
					efLodnumdisplay.setText(rs.getString("subnum"));
				} catch (MocaException e) {
					retStatus = e.getErrorCode();
				}

				if (retStatus != 0) {
					frmMain.displayErrorMessage();
				}

				if (rs != null) {
					efSubrows.setText(Integer.toString(rs.getRowCount()));
				} else {
					efSubrows.setText(Integer.toString(0));
				}

				if (CMtfUtil.verify(efSubrows.getText(), "1") == 0) {
					efLodnumdisplay.setText(efLodnum.getText());
				}

			} else if (CMtfUtil.verify(
					display.getVariable("INIT_POLICIES.casidn_flg"), "1") == 0) {

				efLodnumdisplay.setText(efLodnum.getText());
			}

			try {
				rs = null;
				retStatus = 0;
				// Counts distinct parts and sums untqty over subs whose lodnum or subnum equals
				// the shown load; with more than one part, the total replaces the first group's
				// quantity.
				rs = session
						.executeDSQL("[select count(distinct invdtl.prtnum) prtnum_count, "
								+ "        sum(invdtl.untqty) untqty "
								+ "   from invsub,"
								+ "       invdtl "
								+ "  where invsub.subnum = invdtl.subnum "
								+ "    and (invsub.lodnum = '"
								+ efLodnum.getText()
								+ "' "
								+ "         or invsub.subnum = "
								+ " '"
								+ efLodnum.getText() + "') ]");

				rs.next();
				efPrtnumCount.setText(rs.getString("prtnum_count"));
				if (Integer.parseInt(efPrtnumCount.getText()) > 1) {
					efUntqty.setText(rs.getString("untqty"));
				}
			} catch (MocaException e) {
				retStatus = e.getErrorCode();
			}

			// When compare ranks prtnum_count above "1", the part field shows the localised
			// mixed-part label and the overflow marker is refreshed.
			if (retStatus == 0
					&& CMtfUtil.compare(efPrtnumCount.getText(), "1") == 1) {

				efPrtnum.clear();

				try {
					rs = null;
					retStatus = 0;
					rs = session
							.executeDSQL("get mls text " +
									" where mls_id = 'lbl_mixed_part' " +
									"   and locale_id = '"
											+ display
													.getVariable("global.locale_id")
											+ "'");
					rs.next();
					efPrtnum.setText(rs.getString("mls_text"));
					setPrtnumIndicator();

				} catch (MocaException e) {
					retStatus = e.getErrorCode();
				}
			}

			if ((display.getVariable("IDENTIFY_LOAD.oprcod").equals("UID") ||
					display.getVariable("IDENTIFY_LOAD.oprcod").equals("URC")) && 
					(display.getVariable("INIT_POLICIES.iscustomsinstalled").equals("Y"))) {
				
				// Customs hold for UID or URC with iscustomsinstalled "Y". When
				// alwputbefdtypprccmpl is "N", a load with a part whose cstms_itm_typ is set is
				// checked for cstms_cnsgnmnt rows whose cstms_stat isn't "D". Any such row sets
				// the flag to "Y" and runs PUTAWAY_UNDIRECTED.
				if (display.getVariable("INIT_POLICIES.alwputbefdtypprccmpl").equals("N")){
					rs = null;
					retStatus = 0;
					// Outside any try block, so a MocaException from this query propagates out of
					// onFormEntry.
					rs = session.executeDSQL("[select 1 " 
							+ "from invlod, invsub, invdtl, prtmst_view"
							+" where invsub.lodnum = invlod.lodnum "
							+"and invdtl.subnum = invsub.subnum "
							+"and prtmst_view.prtnum = invdtl.prtnum "
							+"and prtmst_view.prt_client_id = "
							+"invdtl.prt_client_id "
							+"and prtmst_view.wh_id = invlod.wh_id "
							+"and invlod.lodnum = '" + efLodnum.getText() + "'"
							+"    and prtmst_view.cstms_itm_typ is not null] catch(-1403)");
					if (rs.next()) {
						try {
							rs = null;
							retStatus = 0;
							rs = session.executeDSQL("[select 1 " 
									+"from invlod, invsub, invdtl, cstms_cnsgnmnt" 
									+" where invsub.lodnum = invlod.lodnum "
									+"and invdtl.subnum = invsub.subnum "
									+"and cstms_cnsgnmnt.cstms_cnsgnmnt_id = "
									+"invdtl.cstms_cnsgnmnt_id "
									+"and cstms_cnsgnmnt.wh_id = invlod.wh_id "
									+"and invlod.lodnum = '" + efLodnum.getText() + "'"
									+"    and invdtl.cstms_cnsgnmnt_id is not null"
									+"    and cstms_cnsgnmnt.cstms_stat != '"+"D"+"']");
							rs.next();
							if(rs.getRowCount() > 0) {
								efCstCnsgnmntNtPrc.setText("Y");
								newFrm = display.createFormLogic("PUTAWAY_UNDIRECTED");
								newFrm.run();
							}
						} catch (MocaException e) {
							retStatus = e.getErrorCode();
						}
					}
				}
				setPrtnumIndicator();
			}

			// Replays a stored option as though it had just been typed, and returns
			// processOptionAction's result.
			if (!efStoredOption.getText().isEmpty()) {
				efOption.setText(efStoredOption.getText());
				return processOptionAction();
			}

			return true;
		}

		/**
		 * Returns false for every exit; nothing is saved or checked here.
		 */
		public boolean onFormExit(IForm _frm) throws Exception {

			return false;
		}
	}

	private class OptionActions extends CWidgetActionAdapter {

		@Override
		public boolean onFieldEntry(IInteractiveWidget _ef) throws Exception {
			// Entering the option field clears any earlier message, such as an invalid-option
			// error.
			frmMain.resetMessageLine();
			return true;
		}

		public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {
			// Leaving the field validates and acts on the typed option, and its result is returned
			// as the exit's result.
			return processOptionAction();
		}

		
	}

	/**
	 * Back key ('1'): blocked while the vehicle load limit is exceeded; otherwise it returns to
	 * the identify form that fits the current mode.
	 */
	private class FkeyBackCommand extends ACommand {
		private static final long serialVersionUID = 0;

		public FkeyBackCommand() {
			super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
		}

		@Override
		public void execute(IContainer _container) 
			throws NullPointerException, ClassNotFoundException, XFormAlreadyOnStack, XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
		{
			AFormLogic newFrm = null;
			int retStatus = 0;
			efParmList.clear();

			retStatus = CVehLodLimit.checkVehLoadLimitForRcv(display
					.getVariable("INIT_POLICIES.veh_lod_limit"), display
					.getVariable("global.wh_id"), display
					.getVariable("global.devcod"), session);
			// Built after the check but used only in the exceeded message; a veh_lod_limit of 5
			// gives "numlods=5".
			efParmList.setText("numlods="
					+ display.getVariable("INIT_POLICIES.veh_lod_limit"));
			
			// Only the exceeded code blocks; any other nonzero status carries on, unlike the
			// override command, which reacts to any nonzero status.
			if (retStatus == WMDErrors.eINT_LOD_LIMIT_EXCEEDED) { // limit exceeded
				frmMain.promptMessageWParms("stsVehLimit", efParmList.getText());
				return;
			}
			
			// Outside UNDIR_UNPICK, with no load from IDENTIFY_LOAD, URC first reruns
			// UNDIR_IDENTIFY with invtid cleared. Then RECEIVE_WITHOUT_ORDER runs if it is on the
			// stack, else IDENTIFY_LOAD.
			if (CMtfUtil.verify(display.getVariable("UNDIR_UNPICK.inprog"), "1") == 0) {
				if (CMtfUtil.length(display
						.getEntryField("IDENTIFY_LOAD.lodnum")) == 0) {
					
					if (CMtfUtil.verify(display.getVariable("IDENTIFY_LOAD.oprcod"), "URC") == 1){
						display.setVariable("UNDIR_IDENTIFY.invtid", "");						
						newFrm = display.createFormLogic("UNDIR_IDENTIFY");
						newFrm.run();
					}
					
					if (display.getFormOnStack("RECEIVE_WITHOUT_ORDER") != null) {
						display.clearField("RECEIVE_WITHOUT_ORDER.lodnum");
						display.setVariable("RECEIVE_WITHOUT_ORDER.prev_form", "PUTAWAY_LOAD");
						newFrm = display.createFormLogic("RECEIVE_WITHOUT_ORDER");
						newFrm.run();
					} else {
						display.clearField("IDENTIFY_LOAD.lodnum");
						display.setVariable("IDENTIFY_LOAD.prev_form","PUTAWAY_LOAD");
						newFrm = display.createFormLogic("IDENTIFY_LOAD");
						newFrm.run();
					}
					
				}
			} else if (CMtfUtil.verify(display.getVariable("UNDIR_UNPICK.inprog"), "1") == 1) {
				newFrm = display.createFormLogic("UNDIR_UNPICK");
				newFrm.run();
			} else if (display.getVariable("UNDIR_PUTAWAY.inprog").equals("1")) {
				newFrm = display.createFormLogic("UNDIR_PUTAWAY");
				newFrm.run();
			}
		
			// Whichever branch ran, the command ends by marking this form as IDENTIFY_LOAD's
			// previous form and running IDENTIFY_LOAD; an asnflg_tmp of "1" is first copied into
			// asnlod.
			display.setVariable("IDENTIFY_LOAD.prev_form", "PUTAWAY_LOAD");
			if (display.getVariable("IDENTIFY_LOAD.asnflg_tmp").equals("1")) { 
				efAsnLod.setText("1");
			}
			newFrm = display.createFormLogic("IDENTIFY_LOAD");
			newFrm.run();
		}

	}

	/**
	 * Override key ('9'): when the limit check returns nonzero, the user must confirm and the
	 * override must be recorded before moving to the next load.
	 */
	private class FkeyOvrdVehLodLimCommand extends ACommand {
		private static final long serialVersionUID = 0;

		public FkeyOvrdVehLodLimCommand() {
			super("cmdFkeyVehLimOverride", "FkeyOvrdVehLodLim",
					"lblFkeyOvrdVehLodLim", '9');
		}

		@Override
		public void execute(IContainer _container)
			throws NullPointerException, ClassNotFoundException, XFormAlreadyOnStack, XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
		{
			AFormLogic newFrm = null;
			int retStatus = 0;

			retStatus = CVehLodLimit.checkVehLoadLimitForRcv(display
					.getVariable("INIT_POLICIES.veh_lod_limit"), display
					.getVariable("global.wh_id"), display
					.getVariable("global.devcod"), session);

			if (retStatus != 0) { // limit exceeded
				// A result of 0 from the yes/no prompt leaves without overriding.
				if (frmMain.promptMessageYN("dlgOkToOvrdVehLodLim") == 0) {
					return;
				}
				try {
					// If the override can't be recorded, the user hears a beep, sees the error and
					// stays here.
					CVehLodLimit.addVehLodLimitOverride(session, display);
				} catch (MocaException e) {
					// couldn't override
					display.beep();
					frmMain.displayErrorMessage();
					return;
				}
			} 
			
			// A DEPOSIT_A.prvfrm of IDENTIFY_NEXT_LOAD runs that form at once. URC then reruns
			// UNDIR_IDENTIFY with invtid cleared, and the command always finishes by running
			// IDENTIFY_NEXT_LOAD.
			if (display.getVariable("DEPOSIT_A.prvfrm").equals("IDENTIFY_NEXT_LOAD")) {
				newFrm = display.createFormLogic("IDENTIFY_NEXT_LOAD");
				newFrm.run();
			}

			if (CMtfUtil.verify(display.getVariable("IDENTIFY_LOAD.oprcod"), "URC") == 1){				
				display.setVariable("UNDIR_IDENTIFY.invtid", "");						
				newFrm = display.createFormLogic("UNDIR_IDENTIFY");
				newFrm.run();
			}
			
			newFrm = display.createFormLogic("IDENTIFY_NEXT_LOAD");
			newFrm.run();
		}

	}	
	
	/**
	 * Dekit key ('4'): passes the shown load to DEKIT_PART as its invtid and runs that form;
	 * onFormEntry disables it for work-order loads.
	 */
	private class FkeyDkitCommand extends ACommand {
		private static final long serialVersionUID = 0;

		public FkeyDkitCommand() {
			super("cmdFkeyDkit", "FkeyDkit", "lblFkeyDkit", '4');
		}

		@Override
		public void execute(IContainer _container) 
			throws NullPointerException, ClassNotFoundException, XFormAlreadyOnStack, XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
		{
			AFormLogic newFrm = null;
			display.setVariable("DEKIT_PART.invtid", efLodnum.getText());
			newFrm = display.createFormLogic("DEKIT_PART");
			newFrm.run();
		}

	}

	/**
	 * Item detail key ('2'): passes the shown part and part client to ITEM_DETAIL; the variables
	 * are set after the form logic is created and before it runs.
	 */
	private class FkeyItmDtlCommand extends ACommand {
		private static final long serialVersionUID = 0;

		public FkeyItmDtlCommand() {
			super("cmdFkeyItmDtl", "FkeyItmDtl", "lblFkeyItmDtl", '2');
		}

		@Override
		public void execute(IContainer _container) 
			throws NullPointerException, ClassNotFoundException, XFormAlreadyOnStack, XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
		{

			AFormLogic newForm = display.createFormLogic("ITEM_DETAIL");
			display.setVariable("ITEM_DETAIL.prt_num", efPrtnum.getText());
			display.setVariable("ITEM_DETAIL.prt_client_id",
					efPrtClientId.getText());
			newForm.run();
		}

	}

	// returns true if receiving work was found for this device and trailer
	private boolean completeReceivingWork() {

		// Returns false only when no RCV work for this device and trknum can be listed; once it is
		// listed, true is returned whether or not the later steps succeed. The steps run in order,
		// and a failure stops the chain. They complete that work without moving, create directed
		// receiving work from its srcloc and effpri, and find the trknum's trailer. They then
		// confirm this user holds a lock on it and assign the new work to this user.
		MocaResults rs = null;
		int retStatus = 0;

		// Get work from receiving queue for this load or trailer
		try {
			rs = session
					.executeDSQL("list work  " +
							" where oprcod = 'RCV'" +
							"   and ackdevcod = '"
							+ display.getVariable("global.devcod") + "'" +
							"   and refloc = '" + efTrknum.getText() + "'" +
							"   and wh_id = '"
							+ display.getVariable("global.wh_id") + "'");
		} catch (MocaException e) {
			retStatus = e.getErrorCode();
		}

		// Any listing failure returns false before any work is changed.
		if (retStatus != 0) {
			return false;
		}

		// Only the first listed work row is used.
		rs.next();
		String reqnum = rs.getString("reqnum");
		String stoloc = rs.getString("srcloc");
		String effpri = rs.getString("effpri");

		try {
			rs = session
					.executeDSQL(" complete work " +
							"    where reqnum = '" + reqnum + "'" +
							"      and prcmod = '" + "nomove" + "'" +
							"      and devcod = '"
							+ display.getVariable("global.devcod") + "'" +
							"      and wh_id  = '"
							+ display.getVariable("global.wh_id") + "'");
		} catch (MocaException e) {
			retStatus = e.getErrorCode();
		}
		if (retStatus != 0) {
			return true;
		}

		try {
			rs = session
					.executeDSQL("create directed receiving work " +
							" where trknum = '" + efTrknum.getText() + "'" +
							"   and stoloc = '" + stoloc + "'" +
							"   and effpri = '" + effpri + "'" +
							"   and wh_id  = '"
							+ display.getVariable("global.wh_id") + "'");
		} catch (MocaException e) {
			retStatus = e.getErrorCode();
		}
		if (retStatus != 0) {
			return true;
		}

		// The new work's reqnum replaces the listed one, so change work below assigns the newly
		// created request.
		reqnum = null;
		rs.next();
		reqnum = rs.getString("reqnum");

		// check trailer lock
		try {
			rs = session.executeDSQL("[select trlr_id" +
					"   from rcvtrk" +
					"  where trknum = '" + efTrknum.getText() + "'" +
					"    and wh_id = '" + display.getVariable("global.wh_id")
					+ "']");
		} catch (MocaException e) {
			retStatus = e.getErrorCode();
		}
		if (retStatus != 0) {
			return true;
		}

		String trlr_id = null;
		rs.next();
		trlr_id = rs.getString("trlr_id");

		// get trailer locking flg
		try {
			rs = session
					.executeDSQL("list trailer users " +
							" where trlr_id = '" + trlr_id + "'" +
							"   and usr_id = '"
							+ display.getVariable("global.usr_id") + "'" +
							"   and lock_flg  = '1'");
		} catch (MocaException e) {
			retStatus = e.getErrorCode();
		}
		if (retStatus != 0) {
			return true;
		}

		// change existing work to current user and as assigned
		try {
			// A failure here still returns true; retStatus is not read again.
			rs = session
					.executeDSQL("change work" +
							" where reqnum = '" + reqnum + "'" +
							"   and asg_usr_id = '"
							+ display.getVariable("global.usr_id") + "'" +
							"   and wh_id  = '"
							+ display.getVariable("global.wh_id") + "'");

		} catch (MocaException e) {
			retStatus = e.getErrorCode();
		}

		return true;
	}

	/**
	 * Collects the distinct rcvkeys of the load's distro candidates and processes distro
	 * requirements for each with trigger point RCV. A failing candidate listing returns quietly,
	 * while the first failing rcvkey shows the error and stops the rest. HashSet iteration order
	 * is undefined, so the keys are processed in no set order.
	 */
	private void processDistroRequirements() {
		MocaResults rs = null;
		int retStatus = 0;
		try {
			rs = session.executeDSQL("list distro candidates " +
					" where lodnum = '" + efLodnum.getText() + "'");
		} catch (MocaException e) {
			retStatus = e.getErrorCode();
		}

		if (retStatus != 0) {
			return;
		}

		Set<String> keys = new HashSet<String>();

		while (rs.next()) {
			String key = rs.getString("rcvkey");

			if (!keys.contains(key)) {
				keys.add(key);
			}
		}

		for (Iterator<String> itr = keys.iterator(); itr.hasNext();) {
			String key = itr.next();
			try {
				session.executeDSQL("process distro requirements " +
						"  where rcvkey = '" + key + "'" +
						"    and trgr_point = '" + "RCV" + "'");
			} catch (MocaException e) {
				retStatus = e.getErrorCode();
			}

			if (retStatus != 0) {
				frmMain.displayErrorMessage();
				break;
			}
		}

	}

	/**
	 * Checks whether any detail record of the given load is flagged as an ASN.
	 * 
	 * @param lodnum the load to check
	 * @return true if the load has ASN details, false if none were found
	 * @throws MocaException on any error other than no rows found
	 */
	private boolean nextDepositLoadIsForASN(String lodnum) throws MocaException {

		// The result rows aren't read: a normal return means at least one matching row, and the
		// no-rows code means none.
		try {
			this.session.executeDSQL("[select 'x'" +
					"   from invdtl," +
					"        invsub " +
					"  where invsub.subnum = invdtl.subnum " +
					"    and asnflg = 1" +
					"    and lodnum = '" + lodnum + "']");
		} catch (MocaException e) {
			if (e.getErrorCode() == WMDErrors.eDB_NO_ROWS_AFFECTED) {
				return false;
			}
			throw e;
		}
		return true;
	}
	
	/**
	 * Checks whether the given load is held in this device's context. If it is,
	 * the lodnum device context value is popped.
	 * 
	 * @param lodnum the load to check
	 * @return true if the load is in the device context, false otherwise
	 * @throws MocaException on any error other than no rows found
	 */
	private boolean nextDepositLoadIsForRF(String lodnum) throws MocaException {

		try {
			this.session.executeDSQL("[select 'x'" +
					"   from invdtl," +
					"        invsub, " +
					"		 device_context " +
					"  where invsub.subnum = invdtl.subnum " +
					"    and dev_varnam = 'lodnum'" +
					"	 and value = '" + lodnum + "' " +
					"	 and device_context.wh_id = '"+display.getVariable("global.wh_id") + "' " +
					"	 and devcod = '"+display.getVariable("global.devcod") + "'" +
					"    and lodnum = '" + lodnum + "']");
		} catch (MocaException e) {
			if (e.getErrorCode() == WMDErrors.eDB_NO_ROWS_AFFECTED) {
				
				return false;
			}
			throw e;
		}

		// The pop runs only after a match; the catch(-1403) in the command and the empty catch
		// keep its outcome from changing the true result.
		try {
			this.session.executeCommand("pop device context value " + 
					"  where devcod = '" + display.getVariable("global.devcod") + "' " +
					"	 and wh_id = '"+display.getVariable("global.wh_id") + "' " +
					"	 and dev_varnam = 'lodnum' catch(-1403)");
		} catch (MocaException e) {
			// Do nothing
		}
		return true;
	}
	
	/**
	 * Validates the option in three steps before acting: it must parse as an integer, must not
	 * compare below "1", and must not compare above efCount. A non-number returns false, and the
	 * two range failures return reenter(""). A valid option is stored, mapped to one of
	 * optfrm1..optfrm4 and run through distro and cross dock processing, and the chosen form then
	 * runs.
	 */
	private boolean processOptionAction() throws Exception {
		AFormLogic newFrm = null;
		MocaResults rs = session.getGlobalMocaResults();
		int retStatus = 0;
		String lstcod = "";

		try {
			// Example: "x" fails parsing here, so the beep and message show and false is returned
			// without reenter.
			Integer.parseInt(efOption.getText());
		} catch (NumberFormatException nfe) {
			display.beep();
			frmMain.displayMessage(ERR_INV_OPTION);
			return false;
		}

		if (CMtfUtil.compare(efOption.getText(), "1") == -1) {
			display.beep();
			frmMain.displayMessage(ERR_INV_OPTION);
			return CMtfUtil.reenter("");
		}

		// Example: with efCount "2", an option of "3" compares above it and is refused.
		if (CMtfUtil.compare(efOption.getText(), efCount.getText()) == 1) {
			display.beep();
			frmMain.displayMessage(ERR_INV_OPTION);
			return CMtfUtil.reenter("");
		}

		// An option bound to PUTAWAY_SORTED is refused for serialised parts and for loads listing
		// more than one inventory row.
		if (((efOption.getText().equals("1") && efOptfrm1.getText().equals(
				"PUTAWAY_SORTED"))
				|| (efOption.getText().equals("2") && efOptfrm2.getText()
						.equals("PUTAWAY_SORTED"))
				|| (efOption.getText().equals("3") && efOptfrm3.getText()
						.equals("PUTAWAY_SORTED")) || (efOption.getText()
				.equals("4") && efOptfrm4.getText().equals("PUTAWAY_SORTED")))) {

			// check serial numbers
			try {
				// A normal return from the serial capture check is taken as capture required, so
				// the option is refused; its exception is the path onward to the mixed-load check.
				rs = null;
				rs = session
						.executeDSQL(" check serial number capture required " +
								"     where prtnum = '" + efPrtnum.getText()
								+ "' " +
								"       and prt_client_id = '"
								+ efPrtClientId.getText() + "' " +
								"       and wh_id = '"
								+ display.getVariable("global.wh_id") + "' " +
								"       and cur_frm_typ = '" + "INBOUND" + "'");
				frmMain.promptMessageAnyKey("errSerializedPartNotAllowed");
				return false;
			} catch (MocaException e) {

				// check for mixed-part / mixed-lot for mixed restrictions
				try {
					rs = null;
					rs = session
							.executeDSQL("list inventory " +
									" where lodnum = '"
									+ efLodnum.getText()
									+ "'"
									+ "   and wh_id = '"
									+ display.getVariable("global.wh_id")
									+ "' ");

					if (rs != null && rs.hasNext()) {
						rs.next();
						efNumrows.setText(Integer.toString(rs.getRowCount()));
					} else {
						efNumrows.setText(Integer.toString(0));
					}

					// More than one inventory row counts as mixed and refuses the option; a
					// MocaException from the listing is ignored, so the option goes ahead.
					if (rs.getRowCount() > 1) {
						frmMain.promptMessageAnyKey("errMixedPalletNotAllowed");
						return false;
					}
				} catch (MocaException e1) {
					// do nothing
				}
			}
		}

		// Stored before any next form runs, so a later entry of this form replays the same option
		// unless the discrepancy error or checkUnallocatedLoads clears it below.
		efStoredOption.setText(efOption.getText());

		if (efOption.getText().equals("1")) {
			efNxtfrm.setText(efOptfrm1.getText());
		} else if (efOption.getText().equals("2")) {
			efNxtfrm.setText(efOptfrm2.getText());
		} else if (efOption.getText().equals("3")) {
			efNxtfrm.setText(efOptfrm3.getText());
		} else if (efOption.getText().equals("4")) {
			efNxtfrm.setText(efOptfrm4.getText());
		}

		// calculate crossdock
		efRuncrossdock.setText("0");
		processDistroRequirements();

		// Same cross dock conditions as in onFormEntry's single-option path.
		if (CMtfUtil.verify(wmdMtf.getDekit().getInProg(), "0") == 1 &&
			efNxtfrm.getText().equals("PUTAWAY_DIRECTED") &&
				!display.getVariable("INIT_POLICIES.prvfrm").equals("UNDIR_UNPICK")) {
			try {
				rs = null;
				retStatus = 0;
				rs = session.executeDSQL("[select rtstr1 "
						+ "  from poldat_view"
						+ " where polcod in ('CROSS-DOCKING','PICK-STEALING') "
						+ "    and polvar = 'INSTALLED'"
						+ "    and wh_id = '"
						+ display.getVariable("global.wh_id")
						+ "'"
						+ "    and polval = '"
						+ "INSTALLED"
						+ "'"
						+ "    and rtnum1 = 1]");

			} catch (MocaException e) {
				retStatus = e.getErrorCode();
			}

			if (retStatus == 0) {
				efRuncrossdock.setText("1");
			}

		}
		
		if (CMtfUtil.verify(efRuncrossdock.getText(), "1") == 1) {

			display.setVariable("LOAD_SPLIT_DISPLAY.InitialRun", "1");

			// get lblflg
			try {
				rs = null;
				retStatus = 0;
				rs = session.executeDSQL("[select lblflg "
						+ "  from rcvtrk "
						+ " where trknum = '"
						+ efTrknum.getText()
						+ "'"
						+ "    and wh_id = '"
						+ display.getVariable("global.wh_id")
						+ "']");
				rs.next();
				efLblflg.setText(rs.getString("lblflg"));
			} catch (MocaException e) {
				retStatus = e.getErrorCode();
			}

			if (retStatus != 0) {
				display.setVariable("PUTAWAY_LOAD.lblflg", "0");
			}

			// get subnum
			efSubrows.setText("0");
			try {

				rs = null;
				retStatus = 0;
				rs = session.executeDSQL("[select subnum "
						+ " into :LOAD_SPLIT_DISPLAY.subnum "
						+ "  from invsub " + " where lodnum = '"
						+ efLodnum.getText() + "']");

			} catch (MocaException e) {
				retStatus = e.getErrorCode();
			}

			if (rs != null && retStatus == 0) {
				retStatus = CMtfUtil.getResults(display);
				rs = session.getGlobalMocaResults();
			}

			// Unlike onFormEntry, this path doesn't check nxtloc_view first; whenever cross dock
			// is enabled, the command below runs.
			display.setVariable("LOAD_SPLIT_DISPLAY.CrossDockSuccessful", "0");

			try {
				frmMain.displayMessage("stsProcessing");
				lstcod = wmdMtf.getLodnumLstcod(efLodnum.getText(), "", whId);
				
				if (!lstcod.equals("")) {
					display.setVariable("INIT_POLICIES.active_actcod", lstcod);
				}

				rs = null;
				retStatus = 0;
				rs = session.executeDSQL("process cross dock requirements " +
						"   where lodnum = '" + efLodnum.getText() + "'" +
						"     and devcod = '" + display.getVariable("global.devcod") + "'" +
						"     and movtyp = '" + "I" + "'" +
						"     and oprcod = '" + wmdMtf.getWrkQue().getOprCod() + "'" +
						"     and wh_id = '" + display.getVariable("global.wh_id") + "'" +
						"     and actcod = '" + display.getVariable("INIT_POLICIES.active_actcod") + "' ");

			} catch (MocaException e) {

				retStatus = e.getErrorCode();

				// The discrepancy code clears both option fields and returns false without running
				// a next form. Other errors fall through with retStatus nonzero, which skips the
				// success handling.
				if ( retStatus == WMDErrors.eINT_UNABLE_TO_CLOSE_WITH_DISCREPANCIES ) {
					frmMain.displayErrorMessage(e);
					efStoredOption.setText("");
					efOption.setText("");
					return false;
				}
			} finally {
				frmMain.resetMessageLine();
			}

			// cross dock successful

			if (rs != null && retStatus == 0) {
				
				// Any returned row marks success and updates the active actcod as on entry.
				// removeVehicleLoad is then called for the shown load.
				if (rs.getRowCount() > 0) {
					display.setVariable("LOAD_SPLIT_DISPLAY.CrossDockSuccessful", "1");					
					rs.next();
					
					if (rs.containsColumn("actcod")
							&& rs.getString("actcod") != null
							&& rs.getString("actcod").length() != 0) {
						display.setVariable("INIT_POLICIES.active_actcod", rs.getString("actcod"));
						
						if (rs.getString("actcod").equals("CRSDCK")) {
							wmdMtf.setLodnumLstcod(rs.getString("lodnum"), "CRSDCK", whId);
						}
					}
					
					CVehLodLimit.removeVehicleLoad(display, efLodnum.getText());
					
					// check for catch quantity
					if (rs.getRowCount() > 1) {
						// With more than one row, a part listed with catch_cod R sets
						// global.goToCatchQty to "1". An exception from the listing leaves rsprt
						// null and the flag untouched.
						MocaResults rsprt = session.getGlobalMocaResults();
						try {
							rsprt = null;
							retStatus = 0;
							rsprt = session
								.executeDSQL(" list parts " +
										"    where prtnum = '" + efPrtnum.getText() + "'" +
										"      and catch_cod = '" + "R" + "'" +
										"      and wh_id = '" + display.getVariable("global.wh_id") + "'");
						} catch (MocaException e) {
							// do nothing here, catch quantity capture not needed
						}
						if (rsprt != null && rsprt.getRowCount() > 0) {
							display.setVariable("global.goToCatchQty", "1");
						}
					}
				}

				// check for split case
				if (isLoadSplitNeeded(rs)) {

					// Same list building as in onFormEntry: each lodnum, prtnum, prcqty and stoloc
					// is followed by ", ", and the lists are filled only when more than one row
					// came back.
					StringBuffer splitLoads = new StringBuffer("");
					StringBuffer splitPrtnums = new StringBuffer("");
					StringBuffer splitTotqtys = new StringBuffer("");
					StringBuffer splitStolocs = new StringBuffer("");

					if (rs.getRowCount() > 1) {
						rs.reset();
						
						while (rs.next()) {
							splitLoads.append(rs.getString("lodnum") + ", ");
							splitPrtnums.append(rs.getString("prtnum") + ", ");
							splitTotqtys.append(Integer.valueOf(
									rs.getInt("prcqty")).toString() + ", ");
							splitStolocs.append(rs.getString("stoloc") + ", ");
						}
					}
					rs.reset();
					rs.next();

					// 1 recs qualifies for split
					display.setVariable("LOAD_SPLIT_DISPLAY.CrossDockSuccessful", "1");
					display.setVariable("LOAD_SPLIT_DISPLAY.orglod", rs.getString("inplod"));
					display.setVariable("LOAD_SPLIT_DISPLAY.lodnum", rs.getString("lodnum"));
					display.setVariable("LOAD_SPLIT_DISPLAY.split_loads",splitLoads.toString());
					display.setVariable("LOAD_SPLIT_DISPLAY.split_prtnums", splitPrtnums.toString());
					display.setVariable("LOAD_SPLIT_DISPLAY.split_totqtys", splitTotqtys.toString());
					display.setVariable("LOAD_SPLIT_DISPLAY.split_stolocs", splitStolocs.toString());
					display.setVariable("LOAD_SPLIT_DISPLAY.stoloc", rs.getString("stoloc"));
					if (rs.containsColumn("srcloc")) {
						display.setVariable("LOAD_SPLIT_DISPLAY.srcloc", rs.getString("srcloc"));
					}
					display.setVariable("LOAD_SPLIT_DISPLAY.prvfrm", "PUTAWAY_LOAD");
					display.setVariable("INIT_POLICIES.prvfrm", "PUTAWAY_LOAD");
					newFrm = display.createFormLogic("LOAD_SPLIT_DISPLAY",MtfConstants.EFlow.SHOW_FORM);
					newFrm.run();
				}
				
			} 	// end of cross dock if rs

		} // end if efCrossDock = 1
		
		// The no-rows code from checkUnallocatedLoads clears the stored option, so the next entry
		// of this form won't replay it.
		retStatus = wmdMtf.checkUnallocatedLoads();

		if (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED) {
			efStoredOption.setText("");
		}
		
		if (completeReceivingWork()) {
			wmdMtf.getWrkQue().setOprCod("RCV");
		}

		// The processing message stays up while the chosen form is created and run; true is
		// returned once that form's run returns.
		frmMain.displayMessage("stsProcessing");
		newFrm = display.createFormLogic(efNxtfrm.getText());
		newFrm.run();
		
		return true;
	}

	private void setPrtnumIndicator() {
		// Example: with a field width of 10, a 12-character part text shows the "*" marker, while
		// 10 characters hide it.
		if (efPrtnum.getText().length() > efPrtnum.getWidth()) {
			efPrtnumInd.setVisible(true);
		} else {
			efPrtnumInd.setVisible(false);
		}
	}

	// checks loads for crossdock split conditions
	private boolean isLoadSplitNeeded(MocaResults loadsRs) {
		
		// Returns true when the cross dock results need a load split. The loads must first pass
		// the area and pick-work command, and then either have an allocation or number more than
		// one. Null or empty results give false.
		if (loadsRs != null && loadsRs.getRowCount() > 0) {
			StringBuffer loads = new StringBuffer("");
			int retStatus = 0;
			String mocaErrStr = "";

			// build filter for loads
			try {
				// Builds the SQL filter from every row: one row gives " = 'L1'", two give " in
				// ('L1', 'L2', '' )", where the trailing empty literal absorbs the final comma.
				loadsRs.reset();
				if (loadsRs.getRowCount() == 1) {
					loadsRs.next();
					loads.append(" = '" + loadsRs.getString("lodnum") + "'");
				} else {
					loads.append(" in (");

					while (loadsRs.next()) {
						loads.append("'" + loadsRs.getString("lodnum") + "', ");
					}
					loads.append("'' )");
				}

				// Publishes the split flag outright when a load's area has split_trn or rdtflg
				// set. Otherwise it looks for a direct-storage destination area and, when none is
				// found, for bulk pick work (wrktyp B) on the loads. A normal return counts as a
				// split candidate, and the no-rows code as no split.
				session.executeDSQL(" [select aremst.split_trn, aremst.rdtflg "
								+ "    from invlod il, "
								+ "        locmst l, "
								+ "          aremst "
								+ "    where il.lodnum  "
								+ loads.toString()
								+ "    and l.stoloc = il.stoloc "
								+ "    and l.wh_id = il.wh_id "
								+ "    and l.arecod = aremst.arecod  "
								+ "	   and l.wh_id = aremst.wh_id "
								+ "    and aremst.wh_id = '"
								+ display.getVariable("global.wh_id")
								+ "']catch(-1403)"
								+ " | "
								+ "if(@split_trn = 1 or @rdtflg = 1) "
								+ "{"
								+ "   publish data where call_load_split_flg = 1 "
								+ "}"
								+ "else "
								+ "{"
								// Check if destination area is for direct storage
								// by checking aremst flag dstr_flg
								+ "  [select  distinct 1 "
								+ "     from nxtloc_view nlv,"
								+ "          (select dtlnum,"
								+ "                  min(seqnum) seqnum "
								+ "             from nxtloc_view "
								+ "            where lodnum  " + loads.toString()
								+ "              and wh_id = '"
								+ display.getVariable("global.wh_id") + "'"
								+ "            group by dtlnum) ndtl, "
								+ "           aremst "
								+ "    where nlv.dtlnum = ndtl.dtlnum "
								+ "      and nlv.seqnum = ndtl.seqnum"
								+ "      and aremst.arecod = nlv.nxtare"
								+ "      and aremst.wh_id = '"
								+ display.getVariable("global.wh_id") + "'"
								+ "      and aremst.dstr_flg = 1]catch(-1403) >>res"
								+ "	  |"
								// if destination area is not for direct storage, check if pick
								// or pack from bulk required will result in load split
								+ "  if(@? = -1403)"
								+ "  {"
								+ "      [select distinct 1 "
								+ "         from invsub,"
								+ "              invdtl,"
								+ "              pckwrk_hdr "
								+ "        where invdtl.subnum = invsub.subnum "
								+ "          and invsub.lodnum "
								+ loads.toString()
								+ "          and invdtl.wrkref = pckwrk_hdr.wrkref "
								+ "          and pckwrk_hdr.wh_id = '"
								+ display.getVariable("global.wh_id")
								+ "'"
								+ "          and pckwrk_hdr.wrktyp = '" + "B" + "']"
								+ "  }" + "}" + "| "
								+ " publish data where call_load_split_flg = 1 ");

			} catch (MocaException e) {
				retStatus = e.getErrorCode();
				mocaErrStr = e.getLocalizedMessage();
				// (-1403): No error. No split required
				if (retStatus != WMDErrors.eDB_NO_ROWS_AFFECTED) {
					// Errors other than no rows are logged and leave retStatus nonzero, which
					// gives false.
					log.error("Error at:  PutawayLoad - " +
							"isLoadSplitNeeded. " + mocaErrStr);
				}

			} finally {
				// The cursor is reset whatever happens, so callers can reread the rows from the
				// start.
				loadsRs.reset();
			}

			if (retStatus == 0) {
				// check if there are allocations
				// invdtl join invsub join invlod check.
				MocaResults rs = null;
				try {
					// Allocation check: a detail with distro_flg 1 or with bulk pick work counts.
					// Any exception, including no rows, nulls rs.
					rs = session.executeDSQL(" [select 'x' "
									+ "    from  invlod il,  "
									+ "          invsub ib,   "
									+ "          invdtl id "
									+ "    where il.lodnum = ib.lodnum"
									+ "      and ib.subnum = id.subnum"
									+ "      and (id.distro_flg = 1 or "
									+ "               exists(select 1"
									+ "                   from pckwrk_hdr"
									+ "                  where wrkref = id.wrkref"
									+ "                    and wrktyp= 'B'))"
									+ " 	 and il.wh_id = '"
									+ display.getVariable("global.wh_id")
									+ "'   "
									+ "    and il.lodnum "
									+ loads.toString()
									+ "]");

				} catch (MocaException e) {
					rs = null;
				}

				// A single load without allocations needs no split, while several loads return
				// true even without allocations; for example, two loads with no allocations give
				// true.
				if (rs == null) {
					// single load, no allocation
					if (loadsRs.getRowCount() == 1) {
						return false;
					}
				}
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Used only by isLoadSplitNeeded to log unexpected command errors.
	 */
	private static final Logger log = Logger.getLogger(PutawayLoad.class);
}
