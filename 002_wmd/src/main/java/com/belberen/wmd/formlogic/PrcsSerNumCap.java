/*
 * Runs a serial-number capture step whose form fields are all hidden, so the form only carries
 * named values that other forms fill before it runs. On form entry, the action adapter asks the
 * server for the part's ser_lvl, ser_typ, lodlvl and process_typ. It then either hands off to the
 * confirmation form, or picks a branch from ser_lvl and lodlvl that may explode inventory on the
 * server before launching a load, sub or detail capture form. Data passes between forms only
 * through display variables named FORM.field, both toward the capture forms and back toward the
 * previous pickup or deposit form. getExpoldedInformation shares the entry fields with the entry
 * action and records the original and new identifiers in the device context after each successful
 * outbound explode.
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
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;

/**
 * Form logic with no visible input: run() only shows frmMain, and all decisions happen in the
 * entry action registered by the constructor. display, session and frmMain are not declared in
 * this file and are used as inherited members throughout.
 */
public class PrcsSerNumCap extends AFormLogic {

	/**
	 * Holds the adapter instance that the constructor registers on frmMain, so its onFormEntry
	 * runs when the form is shown.
	 */
	public IWidgetActionValidator		actPrcsSerNumCap;

	/**
	 * Segment that owns every entry field below; each field is created in it and hidden, so
	 * nothing is typed by the user on this form.
	 */
	public IFormSegment					segDef;

	/**
	 * The entry field names given to createEntryField match the column names used in the into
	 * clauses and result sets, such as ser_lvl, prtnum and subnum, which is how query results and
	 * caller values land in these fields.
	 */
	public IEntryField					efAgePflnam;
	/**
	 * Branch selector set to 0, 1, 2 or 3 from ser_lvl and lodlvl on every entry; 0 means no
	 * capture form is launched by the branch blocks.
	 */
	public IEntryField					efBranchswitch;
	/**
	 * Reset to 0 on entry and read only after the capture forms have run, where a 1 triggers the
	 * reverse explode for OUTCAP_ONLY and is kept across clearForm for two previous forms.
	 */
	public IEntryField					efCancelFlg;
	public IEntryField					efCatchCod;
	public IEntryField					efCatchQty;
	public IEntryField					efClientId;
	public IEntryField					efCmpwrk;
	/**
	 * Starts at 1 for the CONFIRM process type and is lowered to 0 by the subflg and lodflg
	 * checks; only a final 1 launches PRCS_SER_NUM_CNFRM.
	 */
	public IEntryField					efCnfrmDtl;
	public IEntryField					efCurFrmTyp;
	public IEntryField					efDstlod;
	public IEntryField					efDtlflg;
	public IEntryField					efDtlnum;
	public IEntryField					efFtpcod;
	public IEntryField					efInvsts;
	public IEntryField					efJunk;
	public IEntryField					efLodflg;
	public IEntryField					efLodlvl;
	public IEntryField					efLodnum;
	public IEntryField					efLotnum;
	public IEntryField                  efSupLotnum;
	public IEntryField					efMocaMandte;
	public IEntryField					efNewdst;
	public IEntryField					efNumcod;
	/**
	 * Row count of the invdtl lookup in branch 2, stored as text; only the value 1 lets the
	 * subload explode run.
	 */
	public IEntryField					efNumrows;
	public IEntryField					efOrgcod;
	/**
	 * Receives the sub identifier as it was before an explode replaced efSubnum, so the reverse
	 * explode and the device context can name both the old and new sub.
	 */
	public IEntryField					efOrigFrm;
	/**
	 * Receives the load identifier as it was before an explode replaced efLodnum; when both this
	 * field and efOrigSubnum are empty, getExpoldedInformation looks them up from inventory at
	 * efSrcloc.
	 */
	public IEntryField					efOrigLodnum;
	public IEntryField					efOrigSubnum;
	public IEntryField					efPcklvl;
	public IEntryField					efPckqty;
	public IEntryField					efPhyflg;
	public IEntryField					efProcessTyp;
	public IEntryField                  efPrtClientId;
	public IEntryField					efPrtnum;
	public IEntryField					efRcvkey;
	public IEntryField					efRcvqty;
	public IEntryField					efRevlvl;
	public IEntryField					efSerLvl;
	public IEntryField					efSerTyp;
	public IEntryField					efSeradd;
	public IEntryField					efSrcloc;
	public IEntryField					efSubflg;
	public IEntryField					efSubnum;
	public IEntryField					efSupnum;
	/**
	 * Receives movsub from the sub-based outbound explodes of branch 3 instead of efSubnum, so the
	 * source sub stays in efSubnum until the later comparison adopts the new one.
	 */
	public IEntryField					efTmpSubnum;
	public IEntryField					efUntcas;
	public IEntryField					efUntpak;
	public IEntryField					efUntpal;
	public IEntryField					efWrkref;
    
    private IEntryField                 efIsBarCodeScan;
    
    /**
     * Global values read once in the constructor; of the server calls in this file, only the first
     * subload explode in branch 2 uses these cached copies, while the other calls read the globals
     * again at call time.
     */
    private String						_whId;
	private String						_deviceCode;
	private String						_usrId;

	/**
	 * Adapter whose onFormEntry does the whole job of this form: it queries, explodes, launches
	 * the capture forms and returns. onFormExit refuses the exit by returning false.
	 */
	private class PrcsSerNumCapActions extends CWidgetActionAdapter {

		/**
		 * Result flow: every server call resets rs and retStatus, stores a MocaException's error
		 * code in retStatus, and then uses retStatus to decide whether to load results into the
		 * fields or to abort with an error message.
		 */
		@Override
		public boolean onFormEntry(IForm _frm) throws Exception {

			AFormLogic newFrm = null;
			// This initial value is discarded before use, because the first try block sets rs to
			// null.
			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;
			// Captured before any child form is created, so it names the form that showed this
			// one; the end of the method checks it against PUTAWAY_LOAD and
			// RECEIVE_WITHOUT_ORDER_REF.
			IForm frm = display.getPreviousFormOnStack();

			//
			// check whether serial number capture is required for this part
			//
			try {
				// Clearing rs and retStatus first means a thrown exception leaves rs null and
				// retStatus holding only that call's error code; every later call repeats this
				// pattern.
				rs = null;
				retStatus = 0;
				rs = session.executeDSQL("check serial number capture required into :ser_lvl, :ser_typ, :prtnum, :prt_client_id, :lodlvl, :junk, :process_typ where prtnum = '"
						+ quote(efPrtnum.getText())
						+ "' and prt_client_id = '"
						+ quote(efPrtClientId.getText())
						+ "' and wh_id = '"
						+ quote(display.getVariable("global.wh_id"))
						+ "' and cur_frm_typ = '"
						+ quote(efCurFrmTyp.getText())
						+ "' and wrkref = '"
						+ quote(efWrkref.getText()) + "'");
			} catch (MocaException e) {
				retStatus = e.getErrorCode();
			}

			// Results are copied into the fields only when the call returned a result set without
			// error; getResults can itself report a nonzero status, which the next check treats as
			// a failure.
			if (rs != null && retStatus == 0) {
				retStatus = CMtfUtil.getResults(display);
				rs = session.getGlobalMocaResults();
			}

			// A failed lookup clears the form and returns without any capture, since ser_lvl and
			// ser_typ would be unreliable.
			if (retStatus != 0) {
				frmMain.clearForm();
				frmMain.formReturn();
			}

			//
			// if qty is 0, then serail cap is not required and form returns
			//
			if (CMtfUtil.compare(efRcvqty.getText(), "0") == 0
					&& CMtfUtil.compare(efPckqty.getText(), "0") == 0) {
				// Both quantities must compare equal to "0" for this early return: rcvqty 0 with
				// pckqty 5 does not return here and goes on to the capture logic.
				frmMain.clearForm();
				frmMain.formReturn();
			}

			// Defaults the flag read by PRODUCT_PUT to 0 on every entry; it becomes 1 only when
			// the confirmation form is actually launched below.
			display.setVariable("PRODUCT_PUT.cnfrm_ser", "0");

			//
			// for process type CONFIRM, hand the data to the serial number
			// confirmation form
			//
			if (CMtfUtil.verify(efProcessTyp.getText(), "CONFIRM") == 1) {
				// Assumes confirmation is needed; the subflg and lodflg checks below can turn it
				// off before the launch decision.
				efCnfrmDtl.setText("1");
				// The confirmation form receives its inputs only through these PRCS_SER_NUM_CNFRM
				// variables; untqty is filled from efPckqty.
				display.setVariable("PRCS_SER_NUM_CNFRM.ser_lvl", efSerLvl
						.getText());
				display.setVariable("PRCS_SER_NUM_CNFRM.ser_typ", efSerTyp
						.getText());
				display.setVariable("PRCS_SER_NUM_CNFRM.prtnum", efPrtnum
						.getText());
				display.setVariable("PRCS_SER_NUM_CNFRM.prt_client_id", efPrtClientId
						.getText());
				display.setVariable("PRCS_SER_NUM_CNFRM.lodlvl", efLodlvl
						.getText());
				display.setVariable("PRCS_SER_NUM_CNFRM.untcas", efUntcas
						.getText());
				display.setVariable("PRCS_SER_NUM_CNFRM.untpak", efUntpak
						.getText());
				display.setVariable("PRCS_SER_NUM_CNFRM.cur_frm_typ",
						efCurFrmTyp.getText());
				display.setVariable("PRCS_SER_NUM_CNFRM.dstlod", efDstlod
						.getText());
				display.setVariable("PRCS_SER_NUM_CNFRM.lodnum", efLodnum
						.getText());
				display.setVariable("PRCS_SER_NUM_CNFRM.subnum", efSubnum
						.getText());
				display.setVariable("PRCS_SER_NUM_CNFRM.dtlnum", efDtlnum
						.getText());
				display.setVariable("PRCS_SER_NUM_CNFRM.newdst", efNewdst
						.getText());
				display.setVariable("PRCS_SER_NUM_CNFRM.wrkref", efWrkref
						.getText());
				display.setVariable("PRCS_SER_NUM_CNFRM.cmpwrk", efCmpwrk
						.getText());
				display.setVariable("PRCS_SER_NUM_CNFRM.untqty", efPckqty
						.getText());

				// A non-empty UNDIR_CLUSTER_PICK.subnum with both lodlvl and pcklvl at S marks a
				// sub move on whichever pickup form INIT_POLICIES.prvfrm names; any other prvfrm
				// value sets no flag.
				if (display.getVariable("UNDIR_CLUSTER_PICK.subnum") != null
						&& display.getVariable("UNDIR_CLUSTER_PICK.subnum").length() > 0
						&& efLodlvl.getText().equals("S")
						&& efPcklvl.getText().equals("S")) {
					if (display.getVariable("INIT_POLICIES.prvfrm").equals(
							"PICKUP_A")) {
						display.setVariable("PICKUP_A.sernum_sublmov", "1");
					} else if (display.getVariable("INIT_POLICIES.prvfrm")
							.equals("PICKUP_B")) {
						display.setVariable("PICKUP_B.sernum_sublmov", "1");
					}
				} else if ((efLodlvl.getText().equals("S") || efLodlvl.getText().equals(
						"L"))
						&& efPcklvl.getText().equals("L")) {
					// Reached when lodlvl is S or L and pcklvl is L, and outside the cluster sub
					// case; it sets the outcap flag on the named pickup form.
					if (display.getVariable("INIT_POLICIES.prvfrm").equals(
							"PICKUP_A")) {
						display.setVariable("PICKUP_A.sernum_outcap", "1");
					} else if (display.getVariable("INIT_POLICIES.prvfrm")
							.equals("PICKUP_B")) {
						display.setVariable("PICKUP_B.sernum_outcap", "1");
					}
				}

				// Example: subflg 1 with pcklvl S sets cnfrm_dtl to 0, so the confirmation form is
				// skipped and the method only clears and returns.
				if (CMtfUtil.verify(efSubflg.getText(), "1") == 1
						&& CMtfUtil.verify(efPcklvl.getText(), "S") == 1) {
					efCnfrmDtl.setText("0");
				}

				// Example: lodflg 1 with pcklvl L also sets cnfrm_dtl to 0; either check alone is
				// enough to skip confirmation.
				if (CMtfUtil.verify(efLodflg.getText(), "1") == 1
						&& CMtfUtil.verify(efPcklvl.getText(), "L") == 1) {
					efCnfrmDtl.setText("0");
				}

				if (CMtfUtil.verify(efCnfrmDtl.getText(), "1") == 1) {
					// Set just before the launch, so PRODUCT_PUT sees 1 only when the confirmation
					// form is run.
					display.setVariable("PRODUCT_PUT.cnfrm_ser", "1");

					newFrm = display.createFormLogic("PRCS_SER_NUM_CNFRM",
							MtfConstants.EFlow.SHOW_FORM);

					newFrm.run();
				}

				// The CONFIRM path ends here with a clear and a return, whether or not the
				// confirmation form was launched.
				frmMain.clearForm();
				frmMain.formReturn();

			}

			// flag the sub or load move on the previous pickup form
			if (display.getVariable("UNDIR_CLUSTER_PICK.subnum") != null
					&& display.getVariable("UNDIR_CLUSTER_PICK.subnum").length() > 0
					&& efLodlvl.getText().equals("S")
					&& efPcklvl.getText().equals("S")) {
				// if previous form is pickup A
				if (display.getVariable("INIT_POLICIES.prvfrm")
						.equals("PICKUP_A")) {
					// Same previous-form flagging as in the CONFIRM block, applied to the
					// non-CONFIRM path.
					display.setVariable("PICKUP_A.sernum_sublmov", "1");
				} else if (display.getVariable("INIT_POLICIES.prvfrm").equals(
						"PICKUP_B")) {
					// if previous form is pickup B
					display.setVariable("PICKUP_B.sernum_sublmov", "1");
				}
			} else if (efLodlvl.getText().equals("S") && efPcklvl.getText().equals("L")) {
				// Unlike the CONFIRM block, this branch sets the outcap flag only for lodlvl S
				// with pcklvl L; lodlvl L with pcklvl L sets nothing here.
				if (display.getVariable("INIT_POLICIES.prvfrm")
						.equals("PICKUP_A")) {
					display.setVariable("PICKUP_A.sernum_outcap", "1");
				} else if (display.getVariable("INIT_POLICIES.prvfrm").equals(
						"PICKUP_B")) {
					display.setVariable("PICKUP_B.sernum_outcap", "1");
				}
			}

			//
			// set branchswitch to 0, then lodlvl and ser_lvl
			// determine whether branchswitch becomes 1, 2 or 3
			//
			efBranchswitch.setText("0");

			// Each rule below requires the switch to still be 0, so the first rule that matches
			// wins. Worked cases: ser_lvl L with lodlvl L gives 1; ser_lvl S with lodlvl L gives
			// 2; ser_lvl S with lodlvl S gives 1; ser_lvl D with lodlvl D gives 1; ser_lvl D with
			// lodlvl L or S gives 3. ser_lvl S with lodlvl D matches nothing and stays 0.
			if (CMtfUtil.verify(efBranchswitch.getText(), "0") == 1
					&& CMtfUtil.verify(efSerLvl.getText(), "L") == 1
					&& CMtfUtil.verify(efLodlvl.getText(), "L") == 1) {
				efBranchswitch.setText("1");
			}

			if (CMtfUtil.verify(efBranchswitch.getText(), "0") == 1
					&& CMtfUtil.verify(efSerLvl.getText(), "S") == 1) {

				// Only lodlvl L or S changes the switch for sub-level serials; any other lodlvl
				// leaves it at 0, so no capture form is launched.
				if (CMtfUtil.verify(efLodlvl.getText(), "L") == 1) {
					efBranchswitch.setText("2");
				} else if (CMtfUtil.verify(efLodlvl.getText(), "L") == 0
						&& CMtfUtil.verify(efLodlvl.getText(), "S") == 1) {
					efBranchswitch.setText("1");
				}
			}

			if (CMtfUtil.verify(efBranchswitch.getText(), "0") == 1
					&& CMtfUtil.verify(efSerLvl.getText(), "D") == 1) {

				// For detail-level serials, a detail-level load needs no explode and takes branch
				// 1, while any other lodlvl takes branch 3, which explodes first.
				if (CMtfUtil.verify(efLodlvl.getText(), "D") == 1) {
					efBranchswitch.setText("1");
				} else if (CMtfUtil.verify(efLodlvl.getText(), "D") == 0) {
					efBranchswitch.setText("3");
				}
			}

			// Cleared before any capture form runs, so a 1 found later was written during this
			// entry.
			efCancelFlg.setText("0");

			// Branch 1 launches a capture form directly, with no server explode; the ser_lvl
			// checks choose PRCS_SER_NUM_CAP_LOD, _SUB or _DTL.
			if (CMtfUtil.verify(efBranchswitch.getText(), "1") == 1) {
				// The load block and the sub block below are independent: when efLodnum and
				// efSubnum both have values, both blocks run, and each can launch a form for the
				// same ser_lvl.
				if (CMtfUtil.length(efLodnum) == 1) {

					// Recorded so the reverse explode and device context can refer to the load as
					// it was on entry.
					efOrigLodnum.setText(efLodnum.getText());

					// call form logic PRCS_SER_NUM_CAP_LOD

					if (CMtfUtil.verify(efSerLvl.getText(), "L") == 1) {

						// initialRun 1 and newdst 0 are preset for the load form on every launch
						// from here.
						display.setVariable(
								"PRCS_SER_NUM_CAP_LOD.initialRun", "1");
						display.setVariable("PRCS_SER_NUM_CAP_LOD.lodnum",
								efLodnum.getText());
						display.setVariable("PRCS_SER_NUM_CAP_LOD.newdst", "0");
						display.setVariable("PRCS_SER_NUM_CAP_LOD.seradd",
								efSeradd.getText());
						display.setVariable("PRCS_SER_NUM_CAP_LOD.prtnum",
								efPrtnum.getText());
						display.setVariable("PRCS_SER_NUM_CAP_LOD.prt_client_id",
								efPrtClientId.getText());
						display.setVariable("PRCS_SER_NUM_CAP_LOD.supnum",
								efSupnum.getText());
						display.setVariable("PRCS_SER_NUM_CAP_LOD.client_id",
								efClientId.getText());

						// Each capture form is created with SHOW_FORM and then run, after all of
						// its PRCS_SER_NUM_CAP_* variables have been set; setting them after the
						// run would not reach that form.
						newFrm = display.createFormLogic("PRCS_SER_NUM_CAP_LOD",
								MtfConstants.EFlow.SHOW_FORM);

						newFrm.run();

					}

					if (CMtfUtil.verify(efSerLvl.getText(), "S") == 1) {

						display.setVariable(
								"PRCS_SER_NUM_CAP_SUB.initialRun", "1");
						// seradj is always passed as 0 from this form, while seradd comes from
						// efSeradd.
						display.setVariable("PRCS_SER_NUM_CAP_SUB.seradj", "0");
						display.setVariable("PRCS_SER_NUM_CAP_SUB.seradd",
								efSeradd.getText());
						display.setVariable("PRCS_SER_NUM_CAP_SUB.lodnum",
								efLodnum.getText());
						display.setVariable("PRCS_SER_NUM_CAP_SUB.subnum",
								efSubnum.getText());
						display.setVariable("PRCS_SER_NUM_CAP_SUB.prtnum",
								efPrtnum.getText());
						display.setVariable("PRCS_SER_NUM_CAP_SUB.prt_client_id",
								efPrtClientId.getText());
						display.setVariable("PRCS_SER_NUM_CAP_SUB.supnum",
								efSupnum.getText());
						display.setVariable("PRCS_SER_NUM_CAP_SUB.client_id",
								efClientId.getText());

						newFrm = display.createFormLogic("PRCS_SER_NUM_CAP_SUB",
								MtfConstants.EFlow.SHOW_FORM);

						newFrm.run();
					}

					if (CMtfUtil.verify(efSerLvl.getText(), "D") == 1) {

						display.setVariable(
								"PRCS_SER_NUM_CAP_DTL.initialRun", "1");
						display.setVariable("PRCS_SER_NUM_CAP_DTL.seradj", "0");
						display.setVariable("PRCS_SER_NUM_CAP_DTL.seradd",
								efSeradd.getText());
						display.setVariable("PRCS_SER_NUM_CAP_DTL.lodnum",
								efLodnum.getText());
						display.setVariable("PRCS_SER_NUM_CAP_DTL.dtlnum",
								efDtlnum.getText());
						display.setVariable("PRCS_SER_NUM_CAP_DTL.prtnum",
								efPrtnum.getText());
						display.setVariable("PRCS_SER_NUM_CAP_DTL.prt_client_id",
								efPrtClientId.getText());
						display.setVariable("PRCS_SER_NUM_CAP_DTL.supnum",
								efSupnum.getText());
						display.setVariable("PRCS_SER_NUM_CAP_DTL.client_id",
								efClientId.getText());

						newFrm = display.createFormLogic("PRCS_SER_NUM_CAP_DTL",
								MtfConstants.EFlow.SHOW_FORM);

						newFrm.run();
					}

				}

				if (CMtfUtil.length(efSubnum) == 1) {

					// Recorded so the reverse explode can refer to the sub as it was on entry.
					efOrigSubnum.setText(efSubnum.getText());

					if (CMtfUtil.verify(efSerLvl.getText(), "S") == 1) {
						display.setVariable(
								"PRCS_SER_NUM_CAP_SUB.initialRun", "1");
						display.setVariable("PRCS_SER_NUM_CAP_SUB.seradj", "0");
						// In the sub block, seradd is forced to 1 rather than copied from
						// efSeradd, and no lodnum is passed.
						display.setVariable("PRCS_SER_NUM_CAP_SUB.seradd", "1");
						display.setVariable("PRCS_SER_NUM_CAP_SUB.subnum",
								efSubnum.getText());
						display.setVariable("PRCS_SER_NUM_CAP_SUB.prtnum",
								efPrtnum.getText());
						display.setVariable("PRCS_SER_NUM_CAP_SUB.prt_client_id",
								efPrtClientId.getText());
						display.setVariable("PRCS_SER_NUM_CAP_SUB.supnum",
								efSupnum.getText());
						display.setVariable("PRCS_SER_NUM_CAP_SUB.client_id",
								efClientId.getText());

						newFrm = display.createFormLogic("PRCS_SER_NUM_CAP_SUB",
								MtfConstants.EFlow.SHOW_FORM);

						newFrm.run();
					}

					if (CMtfUtil.verify(efSerLvl.getText(), "D") == 1) {
						display.setVariable(
								"PRCS_SER_NUM_CAP_DTL.initialRun", "1");
						display.setVariable("PRCS_SER_NUM_CAP_DTL.seradj", "0");
						display.setVariable("PRCS_SER_NUM_CAP_DTL.seradd",
								efSeradd.getText());
						display.setVariable("PRCS_SER_NUM_CAP_DTL.subnum",
								efSubnum.getText());
						display.setVariable("PRCS_SER_NUM_CAP_DTL.prtnum",
								efPrtnum.getText());
						display.setVariable("PRCS_SER_NUM_CAP_DTL.prt_client_id",
								efPrtClientId.getText());
						display.setVariable("PRCS_SER_NUM_CAP_DTL.supnum",
								efSupnum.getText());
						display.setVariable("PRCS_SER_NUM_CAP_DTL.client_id",
								efClientId.getText());

						newFrm = display.createFormLogic("PRCS_SER_NUM_CAP_DTL",
								MtfConstants.EFlow.SHOW_FORM);

						newFrm.run();
					}
				}

			}

			// Branch 2 handles sub-level serials on a load-level unit: OUTCAP_ONLY explodes the
			// load on the server, and any other ser_typ looks up the load's detail rows and may
			// split the subload before PRCS_SER_NUM_CAP_SUB is launched.
			if (CMtfUtil.verify(efBranchswitch.getText(), "2") == 1) {

				if (CMtfUtil.verify(efSerTyp.getText(), "OUTCAP_ONLY") == 1) {
					// The originals must be saved before the explode, because its movlod and
					// movsub overwrite efLodnum and efSubnum.
					efOrigSubnum.setText(efSubnum.getText());
					efOrigLodnum.setText(efLodnum.getText());

					try {
						rs = null;
						retStatus = 0;
						// The explode works from the source load efLodnum at efSrcloc, with the
						// part attributes and pick quantities; its first row's movlod and movsub
						// become the working load and sub.
						rs = session
								.executeDSQL("  process explode for outbound serial number capture "
										+ "    where lodlvl = '"
										+ quote(efLodlvl.getText())
										+ "' "
										+ "    and ser_lvl = '"
										+ quote(efSerLvl.getText())
										+ "' "
										+ "    and srcloc = '"
										+ quote(efSrcloc.getText())
										+ "' "
										+ "    and srclod = '"
										+ quote(efLodnum.getText())
										+ "' "
										+ "    and prtnum = '"
										+ quote(efPrtnum.getText())
										+ "' "
										+ "    and prt_client_id = '"
										+ quote(efPrtClientId.getText())
										+ "' "
										+ "    and invsts = '"
										+ quote(efInvsts.getText())
										+ "' "
										+ "    and lotnum = '"
										+ quote(efLotnum.getText())
										+ "' "
                                        + "    and sup_lotnum = '"
                                        + quote(efSupLotnum.getText())
                                        + "' "
										+ "    and orgcod = '"
										+ quote(efOrgcod.getText())
										+ "' "
										+ "    and revlvl = '"
										+ quote(efRevlvl.getText())
										+ "' "
										+ "    and supnum = '"
										+ quote(efSupnum.getText())
										+ "' "
										+ "    and pckqty = '"
										+ quote(efPckqty.getText())
										+ "' "
										+ "    and pck_catch_qty = '"
										+ quote(efCatchQty.getText())
										+ "' "
										+ "    and untcas = '"
										+ quote(efUntcas.getText())
										+ "' "
										+ "    and untpak = '"
										+ quote(efUntpak.getText())
										+ "' "
										+ "    and lodflg = '"
										+ quote(efLodflg.getText())
										+ "'");

						rs.next();
						efLodnum.setText(rs.getString("movlod"));
						efSubnum.setText(rs.getString("movsub"));
					} catch (MocaException e) {
						retStatus = e.getErrorCode();
					}

					//
					// We want to return if we can't explode properly
					//					
					if (retStatus != 0) {
						// A failed explode beeps, shows the error, flags
						// PICKUP_A.sernum_cancel_flg whatever the previous form is, and clears and
						// returns this form.
						display.beep();
						frmMain.displayErrorMessage();
						display.setVariable("PICKUP_A.sernum_cancel_flg", "1");
						frmMain.clearForm();
						frmMain.formReturn();
					}

					if (retStatus == 0) {
						// Only a successful explode is recorded in the device context, together
						// with the original load and sub.
						getExpoldedInformation();
					}

				} else if (CMtfUtil.verify(efSerTyp.getText(), "OUTCAP_ONLY") == 0) {
					try {
						rs = null;
						retStatus = 0;
						// Selects subnum, dtlnum and catch_qty of every detail on efLodnum in the
						// current warehouse, for loading into the matching fields.
						rs = session
								.executeDSQL("[select ivd.subnum, ivd.dtlnum, ivd.catch_qty into :subnum, :dtlnum, :catch_qty from invlod ivl, invsub ivs, invdtl ivd where ivl.lodnum = ivs.lodnum and ivs.subnum = ivd.subnum and ivl.wh_id = '"
										+ quote(display.getVariable("global.wh_id"))
										+ "' and ivl.lodnum = '"
										+ quote(efLodnum.getText()) + "']");
					} catch (MocaException e) {
						retStatus = e.getErrorCode();
					}

					if (rs != null
							&& retStatus == 0) {
						retStatus = CMtfUtil.getResults(display);

						rs = session.getGlobalMocaResults();
					}

					//
					// Multi-Row Return
					//
					if (retStatus == 0) {
						if (rs != null) {
							// A null rs counts as zero rows, which skips every subload explode
							// below.
							efNumrows.setText(Integer.toString(rs.getRowCount()));
						} else {
							efNumrows.setText(Integer.toString(0));
						}

						// Only a load with exactly one detail row is split; for example, two rows
						// give numrows 2, and the form goes on with the incoming load and sub
						// unchanged.
						if (CMtfUtil.compare(efNumrows.getText(), "1") == 0) {

							// Integer division decides whether the received quantity spans more
							// than one case. rcvqty 24 with untcas 6 gives 4, so the load is split
							// by case count. rcvqty 6 with untcas 6 gives 1 and falls through to
							// the pallet checks. An empty rcvqty (the pick screens hand none) or an
							// untcas that is not above 0 splits nothing by case count.
							if (efLodlvl.getText().equals("L") && efSerLvl.getText().equals("S")
									&& CMtfUtil.length(efRcvqty) == 1
									&& CMtfUtil.compare(efUntcas.getText(), "0") == 1
									&& Integer.parseInt(efRcvqty.getText()) 
									/ Integer.parseInt(efUntcas.getText()) > 1) {
								try {
									rs = null;
									retStatus = 0;
									// This explode uses the device, user and warehouse cached in
									// the constructor, while the three pallet-based explodes below
									// read the globals at call time.
									rs = session
											.executeDSQL(" explode subload by case count "
													+ " where rcvqty = '"
													+ quote(efRcvqty.getText())
													+ "' "
													+ "    and untcas = '"
													+ quote(efUntcas.getText())
													+ "'"
													+ "    and pckqty = '"
													+ quote(efPckqty.getText())
													+ "' "
													+ "    and srcsub = '"
													+ quote(efSubnum.getText())
													+ "' "
													+ "    and srcdtl = '"
													+ quote(efDtlnum.getText())
													+ "' "
													+ "    and srclod = '"
													+ quote(efLodnum.getText())
													+ "' "
													+ "    and catch_qty = '"
													+ quote(efCatchQty.getText())
													+ "'"
													+ "    and devcod = '"
													+ quote(_deviceCode)
													+ "'"
													+ "    and usr_id = '"
													+ quote(_usrId)
													+ "'"
													+ "    and wh_id = '"
													+ quote(_whId)
													+ "'");

								} catch (MocaException e) {
									retStatus = e.getErrorCode();
								}

							} else if (CMtfUtil.compare(efRcvqty.getText(),
									efUntpal.getText()) == 1) {
								// When rcvqty compares above untpal, the pallet quantity is sent
								// as rcvqty, so at most one pallet is split: rcvqty 50 with untpal
								// 40 sends rcvqty 40.
								try {
									rs = null;
									retStatus = 0;
									rs = session
											.executeDSQL("explode subload by case count "
													+ "where rcvqty = '"
													+ quote(efUntpal.getText())
													+ "' "
													+ "and untcas = '"
													+ quote(efUntcas.getText())
													+ "' "
													+ "and pckqty = '"
													+ quote(efPckqty.getText())
													+ "' "
													+ "and srcsub = '"
													+ quote(efSubnum.getText())
													+ "' "
													+ "and srcdtl = '"
													+ quote(efDtlnum.getText())
													+ "' "
													+ "and srclod = '"
													+ quote(efLodnum.getText())
													+ "' "
													+ "and catch_qty = '"
													+ quote(efCatchQty.getText())
													+ "' "
													+ "and devcod = '"
													+ quote(display
															.getVariable("global.devcod"))
													+ "' "
													+ "and usr_id = '"
													+ quote(display
															.getVariable("global.usr_id"))
													+ "' "
													+ "and wh_id = '"
													+ quote(display
															.getVariable("global.wh_id"))
													+ "'");
								} catch (MocaException e) {
									retStatus = e.getErrorCode();
								}
							} else if (CMtfUtil.compare(efRcvqty.getText(),
									efUntpal.getText()) == -1) {
								// When rcvqty compares below untpal, the received quantity itself
								// is sent: rcvqty 30 with untpal 40 sends 30.
								try {
									rs = null;
									retStatus = 0;
									rs = session
											.executeDSQL("explode subload by case count "
													+ "where rcvqty = '"
													+ quote(efRcvqty.getText())
													+ "' "
													+ "and untcas = '"
													+ quote(efUntcas.getText())
													+ "' "
													+ "and pckqty = '"
													+ quote(efPckqty.getText())
													+ "' "
													+ "and srcsub = '"
													+ quote(efSubnum.getText())
													+ "' "
													+ "and srcdtl = '"
													+ quote(efDtlnum.getText())
													+ "' "
													+ "and srclod = '"
													+ quote(efLodnum.getText())
													+ "' "
													+ "and catch_qty = '"
													+ quote(efCatchQty.getText())
													+ "' "
													+ "and devcod = '"
													+ quote(display
															.getVariable("global.devcod"))
													+ "' "
													+ "and usr_id = '"
													+ quote(display
															.getVariable("global.usr_id"))
													+ "' "
													+ "and wh_id = '"
													+ quote(display
															.getVariable("global.wh_id"))
													+ "'");
								} catch (MocaException e) {
									retStatus = e.getErrorCode();
								}
							} else if (CMtfUtil.compare(efRcvqty.getText(),
									efUntpal.getText()) == 0) {
								// Equal quantities also send rcvqty unchanged; any other compare
								// result runs no explode.
								try {
									rs = null;
									retStatus = 0;
									rs = session
											.executeDSQL("explode subload by case count "
													+ "where rcvqty = '"
													+ quote(efRcvqty.getText())
													+ "' "
													+ "and untcas = '"
													+ quote(efUntcas.getText())
													+ "' "
													+ "and pckqty = '"
													+ quote(efPckqty.getText())
													+ "' "
													+ "and srcsub = '"
													+ quote(efSubnum.getText())
													+ "' "
													+ "and srcdtl = '"
													+ quote(efDtlnum.getText())
													+ "' "
													+ "and srclod = '"
													+ quote(efLodnum.getText())
													+ "' "
													+ "and catch_qty = '"
													+ quote(efCatchQty.getText())
													+ "' "
													+ "and devcod = '"
													+ quote(display
															.getVariable("global.devcod"))
													+ "' "
													+ "and usr_id = '"
													+ quote(display
															.getVariable("global.usr_id"))
													+ "' "
													+ "and wh_id = '"
													+ quote(display
															.getVariable("global.wh_id"))
													+ "'");
								} catch (MocaException e) {
									retStatus = e.getErrorCode();
								}
							}

							// Loads the explode's results into the fields only when one of the
							// explodes ran and succeeded.
							if (rs != null
									&& retStatus == 0) {
								retStatus = CMtfUtil.getResults(display);
								rs = session.getGlobalMocaResults();
							}

						}
					}
				}

				// The sub capture form always receives the load and sub as they stand after any
				// explode or lookup above.
				display.setVariable("PRCS_SER_NUM_CAP_SUB.initialRun", "1");
				display.setVariable("PRCS_SER_NUM_CAP_SUB.lodnum", efLodnum
						.getText());
				display.setVariable("PRCS_SER_NUM_CAP_SUB.subnum", efSubnum
						.getText());
				//
				// pass the exploded load and sub to the previous form
				//
				if (CMtfUtil.verify(display
						.getVariable("INIT_POLICIES.prvfrm"),
						"PICKUP_A") == 1) {
					// Tells PICKUP_A which load and sub were created or chosen, so that form can
					// move them.
					display.setVariable("PICKUP_A.movlod", efLodnum.getText());
					display.setVariable("PICKUP_A.movsub", efSubnum.getText());

					// The outcap flag is set unless lodflg is 1 and pcklvl is L: lodflg 0 sets it,
					// lodflg 1 with pcklvl S sets it, and lodflg 1 with pcklvl L does not.
					if (CMtfUtil.verify(efLodflg.getText(), "1") == 0) {
						display.setVariable("PICKUP_A.sernum_outcap", "1");
					} else if (CMtfUtil.verify(efLodflg.getText(), "1") == 1
							&& CMtfUtil.verify(efPcklvl.getText(), "L") == 0) {
						display.setVariable("PICKUP_A.sernum_outcap", "1");
					}
				}

				if (CMtfUtil.verify(display
						.getVariable("INIT_POLICIES.prvfrm"),
						"PICKUP_B") == 1) {
					display.setVariable("PICKUP_A.movlod", efLodnum.getText());
					display.setVariable("PICKUP_A.movsub", efSubnum.getText());

					if (CMtfUtil.verify(efLodflg.getText(), "1") == 0) {
						// Same rule as for PICKUP_A, applied to the PICKUP_B outcap flag.
						display.setVariable("PICKUP_B.sernum_outcap", "1");
					} else if (CMtfUtil.verify(efLodflg.getText(), "1") == 1
							&& CMtfUtil.verify(efPcklvl.getText(), "L") == 0) {
						display.setVariable("PICKUP_B.sernum_outcap", "1");
					}
				}

				//
				// this is for outcap only serialization in Bulk Pick Deposit,
				// perform outcap serial capture
				//
				if (CMtfUtil.verify(display
						.getVariable("INIT_POLICIES.prvfrm"),
						"BULK_PICK_DEP") == 1) {
					// For BULK_PICK_DEP the exploded load and the outcap flag are passed with no
					// lodflg or pcklvl check.
					display.setVariable("BULK_PICK_DEP.movlod", efLodnum
							.getText());
					display.setVariable("BULK_PICK_DEP.sernum_outcap", "1");
				}

				display.setVariable("PRCS_SER_NUM_CAP_SUB.seradj", "0");
				display.setVariable("PRCS_SER_NUM_CAP_SUB.seradd", efSeradd
						.getText());
				display.setVariable("PRCS_SER_NUM_CAP_SUB.prtnum", efPrtnum
						.getText());
				display.setVariable("PRCS_SER_NUM_CAP_SUB.prt_client_id", efPrtClientId
						.getText());
				display.setVariable("PRCS_SER_NUM_CAP_SUB.supnum", efSupnum
						.getText());
				display.setVariable("PRCS_SER_NUM_CAP_SUB.client_id", efClientId
						.getText());

				// Branch 2 always ends by launching the sub capture form, whatever happened to the
				// explode and lookup steps above.
				newFrm = display.createFormLogic("PRCS_SER_NUM_CAP_SUB",
						MtfConstants.EFlow.SHOW_FORM);

				newFrm.run();
			}

			// Branchswitch 3
			if (CMtfUtil.verify(efBranchswitch.getText(), "3") == 1) {
				// Branch 3 handles detail-level serials on a load or sub that is not at detail
				// level. subflg 1 works from a sub, otherwise from efLodnum or, failing that,
				// efDstlod, and OUTCAP_ONLY uses the outbound explode while any other ser_typ uses
				// the rf detail explode.
				if (CMtfUtil.verify(efSubflg.getText(), "1") == 1) {
					if (CMtfUtil.verify(efSerTyp.getText(), "OUTCAP_ONLY") == 1) {
						// take the sub from the previous form
						if (CMtfUtil
								.verify(display
										.getVariable("INIT_POLICIES.prvfrm"),
										"PICKUP_A") == 1) {
							// For each of the three previous forms checked here, efSubnum is
							// replaced by the PICKUP_A.movsub display variable; for any other
							// prvfrm it keeps the value it had on entry.
							efSubnum
									.setText(display
											.getVariable("PICKUP_A.movsub"));
						}
						if (CMtfUtil
								.verify(display
										.getVariable("INIT_POLICIES.prvfrm"),
										"PICKUP_B") == 1) {
							efSubnum
									.setText(display
											.getVariable("PICKUP_A.movsub"));
						}
						//
						// outcap only serialization in Bulk Pick Deposit
						//
						if (CMtfUtil
								.verify(display
										.getVariable("INIT_POLICIES.prvfrm"),
										"BULK_PICK_DEP") == 1) {
							efSubnum
									.setText(display
											.getVariable("PICKUP_A.movsub"));
						}
						// Saved after the replacement above, so the original sub is the one handed
						// over by the previous form.
						efOrigSubnum.setText(efSubnum.getText());

						try {
							rs = null;
							retStatus = 0;
							// Explodes by srcsub instead of srclod; movsub goes into efTmpSubnum,
							// and efSubnum still names the source sub until the comparison after
							// the results are loaded.
							rs = session
									.executeDSQL("  process explode for outbound serial number capture "
											+ "    where lodlvl = '"
											+ quote(efLodlvl.getText())
											+ "' "
											+ "    and ser_lvl = '"
											+ quote(efSerLvl.getText())
											+ "' "
											+ "    and srcloc = '"
											+ quote(efSrcloc.getText())
											+ "' "
											+ "    and srcsub = '"
											+ quote(efSubnum.getText())
											+ "' "
											+ "    and prtnum = '"
											+ quote(efPrtnum.getText())
											+ "' "
											+ "    and prt_client_id ='"
											+ quote(efPrtClientId.getText())
											+ "' "
											+ "    and invsts = '"
											+ quote(efInvsts.getText())
											+ "' "
											+ "    and lotnum = '"
											+ quote(efLotnum.getText())
											+ "' "
                                            + "    and sup_lotnum = '"
                                            + quote(efSupLotnum.getText())
                                            + "' "
											+ "    and orgcod = '"
											+ quote(efOrgcod.getText())
											+ "' "
											+ "    and revlvl = '"
											+ quote(efRevlvl.getText())
											+ "' "
											+ "    and supnum = '"
											+ quote(efSupnum.getText())
											+ "' "
											+ "    and pckqty = '"
											+ quote(efPckqty.getText())
											+ "' "
											+ "    and pck_catch_qty = '"
											+ quote(efCatchQty.getText())
											+ "' "
											+ "    and untcas = '"
											+ quote(efUntcas.getText())
											+ "' "
											+ "    and untpak = '"
											+ quote(efUntpak.getText())
											+ "' "
											+ "    and lodflg = '"
											+ quote(efLodflg.getText())
											+ "'");
							rs.next();
							efLodnum.setText(rs.getString("movlod"));
							efTmpSubnum.setText(rs.getString("movsub"));
						} catch (MocaException e) {
							retStatus = e.getErrorCode();
						}

						// Same failure handling as in branch 2: beep, show the error, flag
						// PICKUP_A.sernum_cancel_flg, then clear and return.
						if (retStatus != 0) {
							display.beep();
							frmMain.displayErrorMessage();
							display.setVariable(
									"PICKUP_A.sernum_cancel_flg", "1");
							frmMain.clearForm();
							frmMain.formReturn();
						}

						if (retStatus == 0) {
							getExpoldedInformation();
						}

					} else if (CMtfUtil.verify(efSerTyp.getText(),
							"OUTCAP_ONLY") == 0) {
						try {
							rs = null;
							retStatus = 0;

							// The rf detail explode for a sub passes rcvqty, untpak and pckqty;
							// its results are loaded into the fields after the branch 3 blocks
							// end.
							rs = session
									.executeDSQL("process rf explode details "
											+ "where rcvqty = '"
											+ quote(efRcvqty.getText())
											+ "' "
											+ "and untpak = '"
											+ quote(efUntpak.getText())
											+ "' "
											+ "and pckqty = '"
											+ quote(efPckqty.getText())
											+ "' "
											+ "and srcsub = '"
											+ quote(efSubnum.getText())
											+ "' "
											+ "and devcod = '"
											+ quote(display
													.getVariable("global.devcod"))
											+ "' "
											+ "and usr_id = '"
											+ quote(display
													.getVariable("global.usr_id"))
											+ "' "
											+ "and wh_id = '"
											+ quote(display
													.getVariable("global.wh_id"))
											+ "'");
						} catch (MocaException e) {
							retStatus = e.getErrorCode();
						}
					}
				} else if (CMtfUtil.verify(efSubflg.getText(), "1") == 0) {
					// Without subflg, the load in efLodnum is preferred as the source, and
					// efDstlod is used only when efLodnum has no value.
					if (CMtfUtil.length(efLodnum) == 1) {
						if (CMtfUtil.verify(efSerTyp.getText(), "OUTCAP_ONLY") == 1) {
							// Saved before movlod and movsub replace the working load and sub.
							efOrigLodnum.setText(efLodnum.getText());
							try {
								rs = null;
								retStatus = 0;
								rs = session
										.executeDSQL("  process explode for outbound serial number capture "
												+ "    where lodlvl = '"
												+ quote(efLodlvl.getText())
												+ "' "
												+ "    and ser_lvl = '"
												+ quote(efSerLvl.getText())
												+ "' "
												+ "    and srcloc = '"
												+ quote(efSrcloc.getText())
												+ "' "
												+ "    and srclod = '"
												+ quote(efLodnum.getText())
												+ "' "
												+ "    and prtnum = '"
												+ quote(efPrtnum.getText())
												+ "' "
												+ "    and prt_client_id = '"
												+ quote(efPrtClientId.getText())
												+ "' "
												+ "    and invsts = '"
												+ quote(efInvsts.getText())
												+ "' "
												+ "    and lotnum = '"
												+ quote(efLotnum.getText())
												+ "' "
                                                + "    and sup_lotnum = '"
                                                + quote(efSupLotnum.getText())
                                                + "' "
												+ "    and orgcod = '"
												+ quote(efOrgcod.getText())
												+ "' "
												+ "    and revlvl = '"
												+ quote(efRevlvl.getText())
												+ "' "
												+ "    and supnum = '"
												+ quote(efSupnum.getText())
												+ "' "
												+ "    and pckqty = '"
												+ quote(efPckqty.getText())
												+ "' "
												+ "    and pck_catch_qty = '"
												+ quote(efCatchQty.getText())
												+ "' "
												+ "    and untcas = '"
												+ quote(efUntcas.getText())
												+ "' "
												+ "    and untpak = '"
												+ quote(efUntpak.getText())
												+ "' "
												+ "    and lodflg = '"
												+ quote(efLodflg.getText()) + "'");
								rs.next();

								efLodnum.setText(rs.getString("movlod"));
								efSubnum.setText(rs.getString("movsub"));
							} catch (MocaException e) {
								retStatus = e.getErrorCode();
							}
							// Failure handling matches the other outbound explodes, including the
							// PICKUP_A cancel flag.
							if (retStatus != 0) {
								display.beep();
								frmMain.displayErrorMessage();
								display.setVariable(
										"PICKUP_A.sernum_cancel_flg", "1");
								frmMain.clearForm();
								frmMain.formReturn();
							}

							if (retStatus == 0) {
								getExpoldedInformation();
							}

						} else if (CMtfUtil.verify(efSerTyp.getText(),
								"OUTCAP_ONLY") == 0) {
							try {

								//
								// skip the explode for an ASN load received at
								// load level with detail level serials
								//
								if (!(display
										.getVariable("IDENTIFY_LOAD.asnflg_tmp")
										.equals("1"))
										|| !efLodlvl.getText().equals("L")
										|| !efSerLvl.getText().equals("D")) {
									// The detail explode is skipped only when all three hold:
									// IDENTIFY_LOAD.asnflg_tmp is 1, lodlvl is L and ser_lvl is D.
									// For example, asnflg_tmp 1 with lodlvl S still explodes.
									rs = null;
									retStatus = 0;

									rs = session
											.executeDSQL("process rf explode details"
													+ "    where rcvqty = '"
													+ quote(efRcvqty.getText())
													+ "'"
													+ "      and untpak = '"
													+ quote(efUntpak.getText())
													+ "'"
													+ "     and pckqty = '"
													+ quote(efPckqty.getText())
													+ "'"
													+ "     and srclod = '"
													+ quote(efLodnum.getText())
													+ "'"
													+ "     and devcod = '"
													+ quote(display
															.getVariable("global.devcod"))
													+ "' "
													+ "and usr_id = '"
													+ quote(display
															.getVariable("global.usr_id"))
													+ "' "
													+ "and wh_id = '"
													+ quote(display
															.getVariable("global.wh_id"))
													+ "'");
								}

							} catch (MocaException e) {
								retStatus = e.getErrorCode();
							}
						}
					} else if (CMtfUtil.length(efLodnum) == 0) {
						// With no load on entry, the destination load is used as the explode
						// source instead.
						if (CMtfUtil.length(efDstlod) == 1) {
							if (CMtfUtil.verify(efSerTyp.getText(),
									"OUTCAP_ONLY") == 1) {
								// efLodnum was judged empty to reach this branch, so this leaves
								// efOrigLodnum with that value; getExpoldedInformation then looks
								// the originals up only if efOrigSubnum is empty too.
								efOrigLodnum.setText(efLodnum.getText());
								try {
									rs = null;
									retStatus = 0;
									rs = session
											.executeDSQL("  process explode for outbound serial number capture "
													+ "    where lodlvl = '"
													+ quote(efLodlvl.getText())
													+ "' "
													+ "    and ser_lvl = '"
													+ quote(efSerLvl.getText())
													+ "' "
													+ "    and srcloc = '"
													+ quote(efSrcloc.getText())
													+ "' "
													+ "    and srclod = '"
													+ quote(efDstlod.getText())
													+ "' "
													+ "    and prtnum = '"
													+ quote(efPrtnum.getText())
													+ "' "
													+ "    and prt_client_id = '"
													+ quote(efPrtClientId.getText())
													+ "' "
													+ "    and invsts = '"
													+ quote(efInvsts.getText())
													+ "' "
													+ "    and lotnum = '"
													+ quote(efLotnum.getText())
													+ "' "
                                                    + "    and sup_lotnum = '"
                                                    + quote(efSupLotnum.getText())
                                                    + "' "
													+ "    and orgcod = '"
													+ quote(efOrgcod.getText())
													+ "' "
													+ "    and revlvl = '"
													+ quote(efRevlvl.getText())
													+ "' "
													+ "    and supnum = '"
													+ quote(efSupnum.getText())
													+ "' "
													+ "    and pckqty = '"
													+ quote(efPckqty.getText())
													+ "' "
													+ "    and pck_catch_qty = '"
													+ quote(efCatchQty.getText())
													+ "' "
													+ "    and untcas = '"
													+ quote(efUntcas.getText())
													+ "' "
													+ "    and untpak = '"
													+ quote(efUntpak.getText())
													+ "' "
													+ "    and lodflg = '"
													+ quote(efLodflg.getText()) + "'");

									rs.next();
									// The explode's movlod and movsub replace the working load and
									// sub even though the source was efDstlod.
									efLodnum.setText(rs.getString("movlod"));
									efSubnum.setText(rs.getString("movsub"));
								} catch (MocaException e) {
									retStatus = e.getErrorCode();
								}
								// Same failure handling as the other outbound explodes.
								if (retStatus != 0) {
									display.beep();
									frmMain.displayErrorMessage();
									display.setVariable(
											"PICKUP_A.sernum_cancel_flg", "1");
									frmMain.clearForm();
									frmMain.formReturn();
								}

								if (retStatus == 0) {
									getExpoldedInformation();
								}

							} else if (CMtfUtil.verify(efSerTyp.getText(),
									"OUTCAP_ONLY") == 0) {
								try {

									rs = null;
									retStatus = 0;
									// Detail explode of the destination load, passed as srclod.
									rs = session
											.executeDSQL("process rf explode details "
													+ "where rcvqty = '"
													+ quote(efRcvqty.getText())
													+ "' "
													+ "and untpak = '"
													+ quote(efUntpak.getText())
													+ "' "
													+ "and pckqty = '"
													+ quote(efPckqty.getText())
													+ "' "
													+ "and srclod = '"
													+ quote(efDstlod.getText())
													+ "' "
													+ "and devcod = '"
													+ quote(display
															.getVariable("global.devcod"))
													+ "' "
													+ "and usr_id = '"
													+ quote(display
															.getVariable("global.usr_id"))
													+ "' "
													+ "and wh_id = '"
													+ quote(display
															.getVariable("global.wh_id"))
													+ "'");
								} catch (MocaException e) {
									retStatus = e.getErrorCode();
								}
							}
						} else if (CMtfUtil.length(efDstlod) == 0) {
							// With neither a load nor a destination load, the sub handed over by
							// the previous form becomes the source, as in the subflg path.
							if (CMtfUtil.verify(efSerTyp.getText(),
									"OUTCAP_ONLY") == 1) {
								//
								// take the sub from the previous form
								//
								if (CMtfUtil
										.verify(
												display
														.getVariable("INIT_POLICIES.prvfrm"),
												"PICKUP_A") == 1) {
									efSubnum
											.setText(display
													.getVariable("PICKUP_A.movsub"));
								}
								if (CMtfUtil
										.verify(
												display
														.getVariable("INIT_POLICIES.prvfrm"),
												"PICKUP_B") == 1) {
									efSubnum
											.setText(display
													.getVariable("PICKUP_A.movsub"));
								}
								//
								// outcap only serialization in Bulk Pick Deposit
								//
								if (CMtfUtil
										.verify(
												display
														.getVariable("INIT_POLICIES.prvfrm"),
												"BULK_PICK_DEP") == 1) {
									efSubnum
											.setText(display
													.getVariable("PICKUP_A.movsub"));
								}
								// Saved after the sub is taken from the previous form, so the
								// reverse explode undoes the split of that sub.
								efOrigSubnum.setText(efSubnum.getText());

								try {
									rs = null;
									retStatus = 0;
									rs = session
											.executeDSQL("    process explode for outbound serial number capture "
													+ "      where lodlvl = '"
													+ quote(efLodlvl.getText())
													+ "' "
													+ "      and ser_lvl = '"
													+ quote(efSerLvl.getText())
													+ "' "
													+ "      and srcloc = '"
													+ quote(efSrcloc.getText())
													+ "' "
													+ "      and srcsub = '"
													+ quote(efSubnum.getText())
													+ "' "
													+ "      and prtnum = '"
													+ quote(efPrtnum.getText())
													+ "' "
													+ "      and prt_client_id = '"
													+ quote(efPrtClientId.getText())
													+ "' "
													+ "      and invsts = '"
													+ quote(efInvsts.getText())
													+ "' "
													+ "      and lotnum = '"
													+ quote(efLotnum.getText())
													+ "' "
                                                    + "      and sup_lotnum = '"
                                                    + quote(efSupLotnum.getText())
                                                    + "' "
													+ "      and orgcod = '"
													+ quote(efOrgcod.getText())
													+ "' "
													+ "      and revlvl = '"
													+ quote(efRevlvl.getText())
													+ "' "
													+ "      and supnum = '"
													+ quote(efSupnum.getText())
													+ "' "
													+ "      and pckqty = '"
													+ quote(efPckqty.getText())
													+ "' "
													+ "      and pck_catch_qty = '"
													+ quote(efCatchQty.getText())
													+ "' "
													+ "      and untcas = '"
													+ quote(efUntcas.getText())
													+ "' "
													+ "      and untpak = '"
													+ quote(efUntpak.getText())
													+ "' "
													+ "      and lodflg = '"
													+ quote(efLodflg.getText())
													+ "'");

									rs.next();
									efLodnum.setText(rs.getString("movlod"));
									// movsub again goes to efTmpSubnum, for the comparison that
									// follows the branch.
									efTmpSubnum.setText(rs.getString("movsub"));
								} catch (MocaException e) {
									retStatus = e.getErrorCode();
								}

								// Same failure handling as the other outbound explodes.
								if (retStatus != 0) {
									display.beep();

									frmMain.displayErrorMessage();

									display.setVariable(
											"PICKUP_A.sernum_cancel_flg", "1");

									frmMain.clearForm();
									frmMain.formReturn();
								}

								if (retStatus == 0) {
									getExpoldedInformation();
								}

							} else if (CMtfUtil.verify(efSerTyp.getText(),
									"OUTCAP_ONLY") == 0) {
								try {
									rs = null;
									retStatus = 0;

									// Detail explode by sub for the non-outbound case when no load
									// is known.
									rs = session
											.executeDSQL("process rf explode details "
													+ "where rcvqty = '"
													+ quote(efRcvqty.getText())
													+ "' "
													+ "and untpak = '"
													+ quote(efUntpak.getText())
													+ "' "
													+ "and pckqty = '"
													+ quote(efPckqty.getText())
													+ "' "
													+ "and srcsub = '"
													+ quote(efSubnum.getText())
													+ "' "
													+ "and devcod = '"
													+ quote(display
															.getVariable("global.devcod"))
													+ "' "
													+ "and usr_id = '"
													+ quote(display
															.getVariable("global.usr_id"))
													+ "' "
													+ "and wh_id = '"
													+ quote(display
															.getVariable("global.wh_id"))
													+ "'");
								} catch (MocaException e) {
									retStatus = e.getErrorCode();
								}
							}
						}
					}
				}

				// A single result load serves every branch 3 path, whichever server command ran
				// last.
				if (rs != null
						&& retStatus == 0) {
					retStatus = CMtfUtil.getResults(display);

					rs = session.getGlobalMocaResults();
				}

				//
				// use the exploded sub when it differs from the current one
				//
				if (CMtfUtil.verify(efSerTyp.getText(), "OUTCAP_ONLY") == 1) {
					// A new sub from the explode replaces the working one only when it differs:
					// efSubnum S1 with efTmpSubnum S2 makes efSubnum S2, and an empty efTmpSubnum
					// changes nothing.
					if (CMtfUtil.length(efTmpSubnum) == 1) {
						if (CMtfUtil.verify(efTmpSubnum.getText(), efSubnum
								.getText()) == 0) {
							efSubnum.setText(efTmpSubnum.getText());
						}
					}
				}

				// The detail capture form receives the load and sub as they stand after any
				// explode.
				display.setVariable("PRCS_SER_NUM_CAP_DTL.initialRun", "1");
				display.setVariable("PRCS_SER_NUM_CAP_DTL.lodnum", efLodnum
						.getText());
				display.setVariable("PRCS_SER_NUM_CAP_DTL.subnum", efSubnum
						.getText());
				// newdst is preset to 0 only when ser_typ is not OUTCAP_ONLY.
				if (CMtfUtil.verify(efSerTyp.getText(), "OUTCAP_ONLY") == 0) {
					display.setVariable("PRCS_SER_NUM_CAP_DTL.newdst", "0");
				}

				// In sub mode, the sub goes back to the previous form with the sublmov flag, and
				// the detail form's lodnum is blanked so that it works from the sub alone.
				if (CMtfUtil.verify(efSubflg.getText(), "1") == 1) {
					display.setVariable("PRCS_SER_NUM_CAP_SUB.subnum",
							efSubnum.getText());
					if (CMtfUtil.verify(display
							.getVariable("INIT_POLICIES.prvfrm"),
							"PICKUP_A") == 1) {
						display.setVariable("PICKUP_A.movsub", efSubnum
								.getText());
						display.setVariable("PICKUP_A.sernum_sublmov", "1");
					}
					if (CMtfUtil.verify(display
							.getVariable("INIT_POLICIES.prvfrm"),
							"PICKUP_B") == 1) {
						display.setVariable("PICKUP_A.movsub", efSubnum
								.getText());
						display.setVariable("PICKUP_B.sernum_sublmov", "1");
					}
					if (CMtfUtil.verify(display
							.getVariable("INIT_POLICIES.prvfrm"),
							"BULK_PICK_DEP") == 1) {
						display.setVariable("BULK_PICK_DEP.movsub", efSubnum
								.getText());
						display.setVariable("BULK_PICK_DEP.sernum_sublmov", "1");
					}
					display.setVariable("PRCS_SER_NUM_CAP_DTL.subnum",
							efSubnum.getText());
					display.setVariable("PRCS_SER_NUM_CAP_DTL.lodnum", "");
				} else if (CMtfUtil.verify(efSubflg.getText(), "1") == 0) {
					// In load mode, the load goes back to the previous form, and the outcap flag
					// follows the same lodflg and pcklvl rule as in branch 2.
					display.setVariable("PRCS_SER_NUM_CAP_SUB.lodnum",
							efLodnum.getText());
					// A previous form of PRCS_SER_NUM_CAP_DTL is treated like PICKUP_A, so the
					// load is written under the PICKUP_A names.
					if (display.getVariable("INIT_POLICIES.prvfrm").equals(
							"PICKUP_A")
							|| display.getVariable("INIT_POLICIES.prvfrm")
									.equals("PRCS_SER_NUM_CAP_DTL")) {
						display.setVariable("PICKUP_A.movlod", efLodnum
								.getText());

						if (CMtfUtil.verify(efLodflg.getText(), "1") == 0) {
							display.setVariable("PICKUP_A.sernum_outcap", "1");
						} else if (CMtfUtil.verify(efLodflg.getText(), "1") == 1
								&& CMtfUtil.verify(efPcklvl.getText(), "L") == 0) {
							display.setVariable("PICKUP_A.sernum_outcap", "1");
						}
					}
					if (CMtfUtil.verify(display
							.getVariable("INIT_POLICIES.prvfrm"),
							"PICKUP_B") == 1) {
						display.setVariable("PICKUP_A.movlod", efLodnum
								.getText());

						if (CMtfUtil.verify(efLodflg.getText(), "1") == 0) {
							display.setVariable("PICKUP_B.sernum_outcap", "1");
						} else if (CMtfUtil.verify(efLodflg.getText(), "1") == 1
								&& CMtfUtil.verify(efPcklvl.getText(), "L") == 0) {
							display.setVariable("PICKUP_B.sernum_outcap", "1");
						}
					}
					if (CMtfUtil.verify(display
							.getVariable("INIT_POLICIES.prvfrm"),
							"BULK_PICK_DEP") == 1) {
						display.setVariable("BULK_PICK_DEP.movlod", efLodnum
								.getText());
						// For BULK_PICK_DEP the outcap flag is set with no lodflg check.
						display.setVariable("BULK_PICK_DEP.sernum_outcap", "1");
					}
				}

				// seradj 0 and the part and client values complete the detail form's inputs before
				// its launch.
				display.setVariable("PRCS_SER_NUM_CAP_DTL.seradj", "0");
				display.setVariable("PRCS_SER_NUM_CAP_DTL.seradd", efSeradd
						.getText());
				display.setVariable("PRCS_SER_NUM_CAP_DTL.prtnum", efPrtnum
						.getText());
				display.setVariable("PRCS_SER_NUM_CAP_DTL.prt_client_id", efPrtClientId
						.getText());
				display.setVariable("PRCS_SER_NUM_CAP_DTL.supnum", efSupnum
						.getText());
				display.setVariable("PRCS_SER_NUM_CAP_DTL.client_id", efClientId
						.getText());

				// Branch 3 always ends by launching the detail capture form.
				newFrm = display.createFormLogic("PRCS_SER_NUM_CAP_DTL",
						MtfConstants.EFlow.SHOW_FORM);

				newFrm.run();
			}

			//
			// reverse the explode when the outcap only serial capture was
			// cancelled
			//
			if (CMtfUtil.verify(efSerTyp.getText(), "OUTCAP_ONLY") == 1) {
				// A cancel flag of 1 after the capture forms undoes the outbound explode, using
				// the original and new load and sub pairs, and then flags
				// PICKUP_A.sernum_cancel_flg whether or not the reverse succeeded.
				if (CMtfUtil.verify(efCancelFlg.getText(), "1") == 1) {
					try {
						rs = null;
						retStatus = 0;
						rs = session
								.executeDSQL("    process reverse explode for outbound serial number capture "
										+ "      where lodlvl = '"
										+ quote(efLodlvl.getText())
										+ "' "
										+ "      and ser_lvl = '"
										+ quote(efSerLvl.getText())
										+ "' "
										+ "      and srcloc = '"
										+ quote(efSrcloc.getText())
										+ "' "
										+ "      and orig_lodnum = '"
										+ quote(efOrigLodnum.getText())
										+ "' "
										+ "      and orig_subnum = '"
										+ quote(efOrigSubnum.getText())
										+ "' "
										+ "      and new_lodnum = '"
										+ quote(efLodnum.getText())
										+ "' "
										+ "      and new_subnum = '"
										+ quote(efSubnum.getText())
										+ "' "
										+ "        and prtnum = '"
										+ quote(efPrtnum.getText())
										+ "' "
										+ "      and prt_client_id ='"
										+ quote(efPrtClientId.getText())
										+ "' "
										+ "      and invsts = '"
										+ quote(efInvsts.getText())
										+ "' "
										+ "      and lotnum = '"
										+ quote(efLotnum.getText())
										+ "' "
										+ "      and orgcod = '"
										+ quote(efOrgcod.getText())
										+ "' "
										+ "      and revlvl = '"
										+ quote(efRevlvl.getText())
										+ "' "
										+ "      and supnum = '"
										+ quote(efSupnum.getText())
										+ "' "
										+ "      and untcas = '"
										+ quote(efUntcas.getText())
										+ "' "
										+ "      and untpak = '"
										+ quote(efUntpak.getText())
										+ "' "
										+ "      and lodflg = '"
										+ quote(efLodflg.getText())
										+ "' "
										+ "      and wh_id  = '"
										+ quote(display.getVariable("global.wh_id"))
										+ "'");

					} catch (MocaException e) {
						retStatus = e.getErrorCode();
					}
					display.setVariable("PICKUP_A.sernum_cancel_flg", "1");
				}
			}

			//
			// when returning to putaway or receiving, keep the cancel flag set
			//
			if (frm != null && (frm.getIdentifier().equals("PUTAWAY_LOAD") || frm.getIdentifier().equals("RECEIVE_WITHOUT_ORDER_REF"))
					&& efCancelFlg.getText().equals("1")) {
				// clearForm runs first and the flag is written back afterwards, so the cancel
				// value of 1 survives for PUTAWAY_LOAD or RECEIVE_WITHOUT_ORDER_REF; the order
				// matters, since reversing it would leave the flag cleared.
				frmMain.clearForm();
				efCancelFlg.setText("1");

			} else {
				frmMain.clearForm();
			}
			// Every path reaching here returns from this form and reports the entry as handled.
			frmMain.formReturn();
			return true;

		}

		@Override
		public boolean onFormExit(IForm _frm) throws Exception {
			// Returning false from the exit hook leaves leaving the form to the formReturn calls
			// made during entry.
			return false;
		}
	}

	/**
	 * Looks up the original load and sub when they are not known yet and
	 * pushes the exploded values into the device context.
	 */
	public void getExpoldedInformation() {
		// Both steps reuse the shared fields: the lookup can fill efOrigLodnum and efOrigSubnum,
		// and the push reads them together with efLodnum, efSrcloc and the part fields.
		MocaResults rs = session.getGlobalMocaResults();
		int retStatus = 0;

		// The lookup runs only when neither original is known; if either one has a value, both are
		// left as they are.
		if (efOrigLodnum.getText().length() <= 0 && efOrigSubnum.getText().length() <= 0) {
			try {
				rs = null;
				retStatus = 0;
				// Finds a distinct load and sub at efSrcloc holding efPrtnum in this warehouse
				// whose invlod.mvlflg is 1; only the first row is used.
				rs = session
						.executeDSQL("[select distinct invlod.lodnum,invsub.subnum "
								+ "  from invlod,invsub,invdtl "
								+ "    where invlod.lodnum = invsub.lodnum "
								+ "     and  invsub.subnum = invdtl.subnum "
								+ "      and  invdtl.prtnum = '"
								+ quote(efPrtnum.getText())
								+ "'"
								+ "      and invlod.stoloc = '"
								+ quote(efSrcloc.getText())
								+ "'"
								+ "      and invlod.wh_id = '"
								+ quote(display.getVariable("global.wh_id"))
								+ "' "
								+ "     and invlod.mvlflg = '1']");
				rs.next();
			} catch (MocaException e) {
				retStatus = e.getErrorCode();
			}

			// On an error the originals stay empty, and the device context push below still runs
			// with empty values.
			if (rs != null && retStatus == 0) {
				efOrigLodnum.setText(rs.getString("lodnum"));
				efOrigSubnum.setText(rs.getString("subnum"));
			}
		}

		try {
			rs = null;
			retStatus = 0;
			// dev_varnam lists seven names between pipes, and value is built as a server-side
			// concatenation of the fields in the same order, so ex_org_lodnum pairs with
			// efOrigLodnum, stoloc with efSrcloc, new_lodnum with efLodnum and orig_subnum with
			// efOrigSubnum. Any error is kept in retStatus, and the method returns normally either
			// way.
			rs = session.executeDSQL(" push device context value"
					+ "    where devcod = '"
					+ quote(display.getVariable("global.devcod")) + "'" + "     and wh_id  = '"
					+ quote(display.getVariable("global.wh_id")) + "' "
					+ "     and dev_varnam = '"
					+ "|ex_org_lodnum|stoloc|prtnum|new_lodnum|prt_client_id|lodflg|orig_subnum| "
					+ "'" + "     and value = '|" + quote(efOrigLodnum.getText()) + "'||'|'||"
					+ "                 '" + quote(efSrcloc.getText()) + "'||'|'||"
					+ "                 '" + quote(efPrtnum.getText()) + "'||'|'||"
					+ "                 '" + quote(efLodnum.getText()) + "'||'|'||"
					+ "                 '" + quote(efPrtClientId.getText()) + "'||'|'||"
					+ "                 '" + quote(efLodflg.getText()) + "'||'|'||"
					+ "                 '" + quote(efOrigSubnum.getText()) + "'||'|'||' '"
					+ "     and ins_user_id = '" + quote(display.getVariable("global.usr_id")) + "'"
					+ "     and last_upd_user_id = '" + quote(display.getVariable("global.usr_id")) + "'");
		} catch (MocaException e) {
			retStatus = e.getErrorCode();
		}

	}

	/**
	 * Doubles each single quote so that a value can sit inside the quoted literals of the command
	 * text: a'b becomes a''b. String.valueOf turns a null value into the text null.
	 */
	private static String quote(String value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Builds the form, registers the entry action and creates every hidden field, so all fields
	 * exist before run() can show the form and trigger onFormEntry.
	 */
	public PrcsSerNumCap(IDisplay _display) throws Exception {
		super(_display);

		// The form name PRCS_SER_NUM_CAP matches the prefix other forms use in display variables
		// aimed at this form.
		frmMain = display.createForm("PRCS_SER_NUM_CAP");

		// Registering the adapter here ties the whole entry sequence to frmMain.
		actPrcsSerNumCap = new PrcsSerNumCapActions();
		frmMain.addWidgetAction(actPrcsSerNumCap);

		segDef = frmMain.createSegment("segDef", false);

		// Each field is created in segDef and hidden at once; the order of creation does not
		// affect the logic, which reads the fields only through their Java references.
		efOrigSubnum = segDef.createEntryField("orig_subnum");
		efOrigSubnum.setVisible(false);

		efDtlnum = segDef.createEntryField("dtlnum");
		efDtlnum.setVisible(false);

		efCnfrmDtl = segDef.createEntryField("cnfrm_dtl");
		efCnfrmDtl.setVisible(false);

		efFtpcod = segDef.createEntryField("ftpcod");
		efFtpcod.setVisible(false);

		efSupnum = segDef.createEntryField("supnum");
		efSupnum.setVisible(false);

		efLodnum = segDef.createEntryField("lodnum");
		efLodnum.setVisible(false);

		efPrtClientId = segDef.createEntryField("prt_client_id");
		efPrtClientId.setVisible(false);

		efLodlvl = segDef.createEntryField("lodlvl");
		efLodlvl.setVisible(false);

		efClientId = segDef.createEntryField("client_id");
		efClientId.setVisible(false);

		efSerTyp = segDef.createEntryField("ser_typ");
		efSerTyp.setVisible(false);

		efPhyflg = segDef.createEntryField("phyflg");
		efPhyflg.setVisible(false);

		efRcvkey = segDef.createEntryField("rcvkey");
		efRcvkey.setVisible(false);

		efDtlflg = segDef.createEntryField("dtlflg");
		efDtlflg.setVisible(false);

		efSubflg = segDef.createEntryField("subflg");
		efSubflg.setVisible(false);

		efUntpal = segDef.createEntryField("untpal");
		efUntpal.setVisible(false);

		efJunk = segDef.createEntryField("junk");
		efJunk.setVisible(false);

		efNewdst = segDef.createEntryField("newdst");
		efNewdst.setVisible(false);

		efCancelFlg = segDef.createEntryField("cancel_flg");
		efCancelFlg.setVisible(false);

		efOrigLodnum = segDef.createEntryField("orig_lodnum");
		efOrigLodnum.setVisible(false);

		efAgePflnam = segDef.createEntryField("age_pflnam");
		efAgePflnam.setVisible(false);

		efBranchswitch = segDef.createEntryField("branchswitch");
		efBranchswitch.setVisible(false);

		efSerLvl = segDef.createEntryField("ser_lvl");
		efSerLvl.setVisible(false);

		efSeradd = segDef.createEntryField("seradd");
		efSeradd.setVisible(false);

		efMocaMandte = segDef.createEntryField("moca_mandte");
		efMocaMandte.setVisible(false);

		efCatchQty = segDef.createEntryField("catch_qty");
		efCatchQty.setVisible(false);

		efNumrows = segDef.createEntryField("numrows");
		efNumrows.setVisible(false);

		efCatchCod = segDef.createEntryField("catch_cod");
		efCatchCod.setVisible(false);

		efWrkref = segDef.createEntryField("wrkref");
		efWrkref.setVisible(false);

		efProcessTyp = segDef.createEntryField("process_typ");
		efProcessTyp.setVisible(false);

		efRcvqty = segDef.createEntryField("rcvqty");
		efRcvqty.setVisible(false);

		efNumcod = segDef.createEntryField("numcod");
		efNumcod.setVisible(false);

		efUntpak = segDef.createEntryField("untpak");
		efUntpak.setVisible(false);

		efPrtnum = segDef.createEntryField("prtnum");
		efPrtnum.setVisible(false);

		efCmpwrk = segDef.createEntryField("cmpwrk");
		efCmpwrk.setVisible(false);

		efOrigFrm = segDef.createEntryField("orig_frm");
		efOrigFrm.setVisible(false);

		efPckqty = segDef.createEntryField("pckqty");
		efPckqty.setVisible(false);

		efUntcas = segDef.createEntryField("untcas");
		efUntcas.setVisible(false);

		efLotnum = segDef.createEntryField("lotnum");
		efLotnum.setVisible(false);

		efSupLotnum = segDef.createEntryField("sup_lotnum");
        efSupLotnum.setVisible(false);

		efTmpSubnum = segDef.createEntryField("tmp_subnum");
		efTmpSubnum.setVisible(false);

		efSubnum = segDef.createEntryField("subnum");
		efSubnum.setVisible(false);

		efRevlvl = segDef.createEntryField("revlvl");
		efRevlvl.setVisible(false);

		efDstlod = segDef.createEntryField("dstlod");
		efDstlod.setVisible(false);

		efOrgcod = segDef.createEntryField("orgcod");
		efOrgcod.setVisible(false);

		efPcklvl = segDef.createEntryField("pcklvl");
		efPcklvl.setVisible(false);

		efSrcloc = segDef.createEntryField("srcloc");
		efSrcloc.setVisible(false);

		efLodflg = segDef.createEntryField("lodflg");
		efLodflg.setVisible(false);

		efCurFrmTyp = segDef.createEntryField("cur_frm_typ");
		efCurFrmTyp.setVisible(false);

		efInvsts = segDef.createEntryField("invsts");
		efInvsts.setVisible(false);

        // Besides being hidden, this field is disabled.
        efIsBarCodeScan = segDef.createEntryField("isBarCodeScan");
        efIsBarCodeScan.setEnabled(false);
        efIsBarCodeScan.setVisible(false);

		// Cached once per form logic instance, so a global changed later does not reach the
		// subload explode that uses these copies.
		_whId = display.getVariable("global.wh_id");
		_deviceCode = display.getVariable("global.devcod");
		_usrId = display.getVariable("global.usr_id");
		// Removes the binding of the tools command from this form.
		frmMain.unbind(frmMain.getToolsCommand());

	}

	/**
	 * Showing the form is the only action here; the registered adapter does all further work when
	 * the form is entered.
	 */
	@Override
	public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
			XFailedRequest, XFormAlreadyOnStack {
		frmMain.interact();

	}
}
