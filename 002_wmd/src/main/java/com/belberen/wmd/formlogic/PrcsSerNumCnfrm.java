/*
 * Backs the PRCS_SER_NUM_CNFRM screen, which takes serial-number details through hidden entry
 * fields, decides which serial capture or confirmation form to open next, and opens it. The
 * constructor builds the form, registers the action handler and creates every field hidden in one
 * segment. run shows the form, and the handler's onFormEntry does the work: it may check whether
 * capture is needed and fill missing quantities from inventory. It then picks a branch from
 * ser_lvl and lodlvl, sets the child form's display variables, runs that child, and finally clears
 * and returns. State is shared through the entry fields, the session's global MOCA results and
 * display variables named "FORM.field".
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

public class PrcsSerNumCnfrm extends AFormLogic
{
	/**
	 * The only segment; every entry field below is created in it and hidden, so the form carries
	 * values without showing them.
	 */
	public IFormSegment     segDef;
	/**
	 * The handler registered on the form in the constructor; its onFormEntry holds all of the
	 * screen's decision logic.
	 */
	public IWidgetActionValidator    actPrcsSerNumCnfrm;
	public IEntryField      efDtlnum;
	public IEntryField      efDstloc;
	public IEntryField      efSupnum;
	public IEntryField      efLodnum;
	public IEntryField      efDtlcnfrmcnt;
	public IEntryField      efMergeondep;
	public IEntryField      efPrtClientId;
	public IEntryField      efLodlvl;
	public IEntryField      efSerTyp;
	public IEntryField      efSrcqty;
	public IEntryField      efUntpal;
	public IEntryField      efGlomOverride;
	public IEntryField      efJunk;
	public IEntryField      efNewdst;
	public IEntryField      efAgePflnam;
	public IEntryField      efBranchswitch;
	public IEntryField      efSubcnfrmcnt;
	public IEntryField      efSerLvl;
	public IEntryField      efCatchQty;
	public IEntryField      efCatchCod;
	public IEntryField      efWrkref;
	public IEntryField      efProcessTyp;
	public IEntryField      efNumcod;
	public IEntryField      efUntpak;
	public IEntryField      efPrtnum;
	public IEntryField      efCmpwrk;
	public IEntryField      efSubremcnt;
	public IEntryField      efPckqty;
	public IEntryField      efUntcas;
	public IEntryField      efLotnum;
	public IEntryField      efSupLotnum;
	public IEntryField      efUntqty;
	public IEntryField      efSubnum;
	public IEntryField      efDstsub;
	public IEntryField      efCapsernumonnew;
	public IEntryField      efRevlvl;
	public IEntryField      efDstlod;
	public IEntryField      efOrgcod;
	public IEntryField      efCurFrmTyp;
	public IEntryField      efInvsts;

	/**
	 * The field name given to createEntryField is what each ef member is bound to, so renaming
	 * either side breaks the link.
	 */
	public PrcsSerNumCnfrm(IDisplay _display) throws Exception
	{
		super(_display);
		frmMain = display.createForm("PRCS_SER_NUM_CNFRM");
		actPrcsSerNumCnfrm = new PrcsSerNumCnfrmActions();
		frmMain.addWidgetAction(actPrcsSerNumCnfrm);
		segDef = frmMain.createSegment("segDef", false);
		efDtlnum = segDef.createEntryField("dtlnum");
		efDtlnum.setVisible(false);
		efDstloc = segDef.createEntryField("dstloc");
		efDstloc.setVisible(false);
		efSupnum = segDef.createEntryField("supnum");
		efSupnum.setVisible(false);
		efLodnum = segDef.createEntryField("lodnum");
		efLodnum.setVisible(false);
		efDtlcnfrmcnt = segDef.createEntryField("dtlcnfrmcnt");
		efDtlcnfrmcnt.setVisible(false);
		efMergeondep = segDef.createEntryField("mergeondep");
		efMergeondep.setVisible(false);
		efPrtClientId = segDef.createEntryField("prt_client_id");
		efPrtClientId.setVisible(false);
		efLodlvl = segDef.createEntryField("lodlvl");
		efLodlvl.setVisible(false);
		efSerTyp = segDef.createEntryField("ser_typ");
		efSerTyp.setVisible(false);
		efSrcqty = segDef.createEntryField("srcqty");
		efSrcqty.setVisible(false);
		efUntpal = segDef.createEntryField("untpal");
		efUntpal.setVisible(false);
		efGlomOverride = segDef.createEntryField("glom_override");
		efGlomOverride.setVisible(false);
		efJunk = segDef.createEntryField("junk");
		efJunk.setVisible(false);
		efNewdst = segDef.createEntryField("newdst");
		efNewdst.setVisible(false);
		efAgePflnam = segDef.createEntryField("age_pflnam");
		efAgePflnam.setVisible(false);
		efBranchswitch = segDef.createEntryField("branchswitch");
		efBranchswitch.setVisible(false);
		efSubcnfrmcnt = segDef.createEntryField("subcnfrmcnt");
		efSubcnfrmcnt.setVisible(false);
		efSerLvl = segDef.createEntryField("ser_lvl");
		efSerLvl.setVisible(false);
		efCatchQty = segDef.createEntryField("catch_qty");
		efCatchQty.setVisible(false);
		efCatchCod = segDef.createEntryField("catch_cod");
		efCatchCod.setVisible(false);
		efWrkref = segDef.createEntryField("wrkref");
		efWrkref.setVisible(false);
		efProcessTyp = segDef.createEntryField("process_typ");
		efProcessTyp.setVisible(false);
		efNumcod = segDef.createEntryField("numcod");
		efNumcod.setVisible(false);
		efUntpak = segDef.createEntryField("untpak");
		efUntpak.setVisible(false);
		efPrtnum = segDef.createEntryField("prtnum");
		efPrtnum.setVisible(false);
		efCmpwrk = segDef.createEntryField("cmpwrk");
		efCmpwrk.setVisible(false);
		efSubremcnt = segDef.createEntryField("subremcnt");
		efSubremcnt.setVisible(false);
		efPckqty = segDef.createEntryField("pckqty");
		efPckqty.setVisible(false);
		efUntcas = segDef.createEntryField("untcas");
		efUntcas.setVisible(false);
		efLotnum = segDef.createEntryField("lotnum");
		efLotnum.setVisible(false);
		efSupLotnum = segDef.createEntryField("sup_lotnum");
		efSupLotnum.setVisible(false);
		efUntqty = segDef.createEntryField("untqty");
		efUntqty.setVisible(false);
		efSubnum = segDef.createEntryField("subnum");
		efSubnum.setVisible(false);
		efDstsub = segDef.createEntryField("dstsub");
		efDstsub.setVisible(false);
		efCapsernumonnew = segDef.createEntryField("capsernumonnew");
		efCapsernumonnew.setVisible(false);
		efRevlvl = segDef.createEntryField("revlvl");
		efRevlvl.setVisible(false);
		efDstlod = segDef.createEntryField("dstlod");
		efDstlod.setVisible(false);
		efOrgcod = segDef.createEntryField("orgcod");
		efOrgcod.setVisible(false);
		efCurFrmTyp = segDef.createEntryField("cur_frm_typ");
		efCurFrmTyp.setVisible(false);
		efInvsts = segDef.createEntryField("invsts");
		efInvsts.setVisible(false);
        frmMain.unbind(frmMain.getToolsCommand());
	}

	@Override
	public void run() throws		XInvalidState,
								XInvalidRequest,
								XInvalidArg,
								XFailedRequest,
								XFormAlreadyOnStack
	{
		// The only step here; all the decisions happen in the onFormEntry of the action adapter
		// registered in the constructor.
		frmMain.interact();
	}

	// Doubles single quotes so a value can be placed inside a quoted literal.
	private static String sqlLiteral(Object value)
	{
		// String.valueOf turns a null value into the text "null", and a value such as O'Neil
		// becomes O''Neil.
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Runs the serial-number flow when the form is entered; each command's error code goes into
	 * retStatus instead of being thrown.
	 */
	private class PrcsSerNumCnfrmActions extends CWidgetActionAdapter
	{
		public boolean onFormEntry(IForm _frm) throws Exception
		{
			// rs starts as the session's global results and is reset to null before each command,
			// so a failed command leaves it null.
			AFormLogic newFrm = null;
			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;
			boolean isTransfer;
			String ftpCod = "";
			String uomCod = "";
			boolean cnfrmSerNum = false;
           // The capture-required check runs only when the previous form is neither PICKUP_A nor
           // PICKUP_B; for those two it is skipped entirely.
           if(CMtfUtil.verify(display.getVariable("INIT_POLICIES.prvfrm"),"PICKUP_A") == 0 && CMtfUtil.verify(display.getVariable("INIT_POLICIES.prvfrm"),"PICKUP_B") == 0) {
			try {
				rs = null;
				retStatus = 0;
				// The into list names fields on this form, so the command can refill ser_lvl,
				// ser_typ, lodlvl and process_typ, which steer the branches below.
				rs = session.executeDSQL("check serial number capture required " +
					"into :ser_lvl, :ser_typ, :prtnum, :prt_client_id, :lodlvl, " + 
					":junk, :process_typ " +
					"where prtnum = '" + 
						sqlLiteral(efPrtnum.getText()) + 
					"' and prt_client_id = '" + 
						sqlLiteral(efPrtClientId.getText()) + 
					"' and cur_frm_typ = '" + 
						sqlLiteral(efCurFrmTyp.getText()) + 
					"' and wh_id = '" + 
						sqlLiteral(display.getVariable("global.wh_id")) + 
					"' and wrkref = '" + 
						sqlLiteral(efWrkref.getText()) + 
					"'");
			} catch (MocaException e) { 
				// On a MOCA error rs stays null, so the results step below is skipped and the
				// nonzero code leads to clear and return.
				retStatus = e.getErrorCode();
			}
			// The results are handed to CMtfUtil.getResults, whose status replaces retStatus, and
			// the session's global results are then read again.
			if (rs != null && retStatus == 0) {
				retStatus = CMtfUtil.getResults(display);
				rs = session.getGlobalMocaResults();
			}
			// A failed check or a nonzero status from getResults clears the form and returns.
			if (retStatus != 0) { 
                frmMain.clearForm();
                frmMain.formReturn();
			}
			
			// A process_typ of CONFIRM also clears and returns.
			if (CMtfUtil.verify(efProcessTyp.getText(), "CONFIRM") == 0) {
                frmMain.clearForm();
                frmMain.formReturn();
			}
			}
			// A zero srcqty is recomputed as the unit and catch quantity totals of the source
			// load, lodnum. The into targets match the srcqty and catch_qty fields.
			if (CMtfUtil.compare(efSrcqty.getText(), "0") == 0) {
				try {
					rs = null;
					retStatus = 0;
					rs = session.executeDSQL( "[select sum(invdtl.untqty) srcqty, " +
						"sum(invdtl.catch_qty) catch_qty " +
						"into :srcqty, :catch_qty " +
						"from invlod, invsub, invdtl " +
						"where invlod.lodnum = invsub.lodnum " +
						"and invsub.subnum = invdtl.subnum " +
						"and invlod.wh_id = '" +
						sqlLiteral(display.getVariable("global.wh_id")) +
						"' and invlod.lodnum = '" +
						sqlLiteral(efLodnum.getText()) +
						"']");
				} catch (MocaException e) {
					retStatus = e.getErrorCode();
				}
				if (rs != null && retStatus == 0) {
					retStatus = CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
				}
			}
			// When untqty and srcqty compare equal, each previous form that is a transfer or
			// unpick gets its trnsfrsernum set to "1" before the form clears and returns.
			if (CMtfUtil.compare(efUntqty.getText(), efSrcqty.getText()) == 0) {
				isTransfer = false;
				if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.prvfrm"),
					"UNDIR_TRANSFER") == 1) {
					isTransfer = true;
					display.setVariable(
						"UNDIR_TRANSFER.trnsfrsernum",
						"1");
				}
				if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.prvfrm"),
					"UNDIR_CASE_TRANSFER") == 1) {
					isTransfer = true;
					display.setVariable(
						"UNDIR_CASE_TRANSFER.trnsfrsernum",
						"1");
				}
				if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.prvfrm"),
					"UNDIR_UNPICK") == 1) {
					isTransfer = true;
					display.setVariable("UNDIR_UNPICK.trnsfrsernum",
						"1");
				}
				if (isTransfer) {
	                frmMain.clearForm();
	                frmMain.formReturn();
				}
			}
			// Branch 1: load/load capture, 2: subload level, 3: detail level
			efBranchswitch.setText("0");
			if (CMtfUtil.verify(efBranchswitch.getText(), "0") == 1 &&
				CMtfUtil.verify(efSerLvl.getText(), "L") == 1 &&
				CMtfUtil.verify(efLodlvl.getText(), "L") == 1) {
				efBranchswitch.setText("1");
			}
			if (CMtfUtil.verify(efBranchswitch.getText(),"0") == 1 &&	CMtfUtil.verify(efSerLvl.getText(),"S") == 1) {
				if (CMtfUtil.verify(efLodlvl.getText(), "L") == 1) {
					efBranchswitch.setText("2");
				} else if (CMtfUtil.verify(efLodlvl.getText(), "L") == 0 &&
					CMtfUtil.verify(efLodlvl.getText(), "S") == 1) {
					efBranchswitch.setText("2");
				}
			}
			if (CMtfUtil.verify(efBranchswitch.getText(), "0") == 1 &&
			CMtfUtil.verify(efSerLvl.getText(), "D") == 1) {
				efBranchswitch.setText("3");
			}
			// Branch 1 opens the load-level capture form; if both dstlod and dstsub are empty, a
			// destination number is generated first.
			if (CMtfUtil.verify(efBranchswitch.getText(), "1") == 1) {
				if (CMtfUtil.length(efDstlod) == 0 &&
					CMtfUtil.length(efDstsub) == 0) {
					if (CMtfUtil.verify(efSerLvl.getText(), "L") == 1) {
						try {
							rs = null;
							retStatus = 0;
							// The numcod literal picks the counter, here 'lodnum', and the single
							// returned row carries the new value in nxtnum.
							rs = session.executeDSQL("generate next number     " +
								"where numcod = 'lodnum'");
						} catch (MocaException e) {
							retStatus = e.getErrorCode();
						}
						if (rs != null && retStatus == 0) {
							rs.next();
							efDstlod.setText(rs.getString("nxtnum"));
						}
						// The new destination load is also written to the variable of a previous
						// UNDIR_TRANSFER or UNDIR_UNPICK form.
						if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.prvfrm"),
							"UNDIR_TRANSFER") == 1) {
							display.setVariable(
								"UNDIR_TRANSFER.dst_lodnum",
								efDstlod.getText());
						}
						if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.prvfrm"), "UNDIR_UNPICK") == 1) {
							display.setVariable("UNDIR_UNPICK.dstlod", efDstlod.getText());
						}
					} else if (CMtfUtil.verify(efSerLvl.getText(), "L") == 0) {
						try {
							rs = null;
							retStatus = 0;
							// Same generation, using the 'subnum' counter, with the result stored
							// in dstsub.
							rs = session.executeDSQL("generate next number     " +
								"where numcod = 'subnum' ");
						} catch (MocaException e) {
							retStatus = e.getErrorCode();
						}
						if (rs != null && retStatus == 0) {
							rs.next();
							efDstsub.setText(rs.getString("nxtnum"));
						}
						if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.prvfrm"), "UNDIR_TRANSFER") == 1) {
							display.setVariable(
								"UNDIR_TRANSFER.dst_subnum",
								efDstsub.getText());
						}
						if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.prvfrm"), "UNDIR_UNPICK") == 1) {
							display.setVariable(
								"UNDIR_UNPICK.dstsub",
								efDstsub.getText());
						}
					}
				}
				// The capture form's variables are set before it is created and run; initialRun is
				// "1" and lodnum comes from dstlod.
				if (CMtfUtil.verify(efSerLvl.getText(), "L") == 1) {
						display.setVariable("PRCS_SER_NUM_CAP_LOD.initialRun",
							"1");
						display.setVariable(
							"PRCS_SER_NUM_CAP_LOD.lodnum",
							efDstlod.getText());
						display.setVariable(
							"PRCS_SER_NUM_CAP_LOD.prtnum",
							efPrtnum.getText());
						display.setVariable(
							"PRCS_SER_NUM_CAP_LOD.prt_client_id",
							efPrtClientId.getText());
						display.setVariable(
							"PRCS_SER_NUM_CAP_LOD.newdst",
							efNewdst.getText());
						newFrm = display.createFormLogic("PRCS_SER_NUM_CAP_LOD",
							MtfConstants.EFlow.SHOW_FORM);
						newFrm.run();
				}
				// For sub-level capture, lodnum or subnum is passed depending on what
				// CMtfUtil.length reports for dstlod, and seradj is fixed at "0".
				if (CMtfUtil.verify(efSerLvl.getText(), "S") == 1) {
						display.setVariable("PRCS_SER_NUM_CAP_SUB.initialRun",
							"1");
						if (CMtfUtil.length(efDstlod) == 1) {
							display.setVariable(
								"PRCS_SER_NUM_CAP_SUB.lodnum",
								efDstlod.getText());
						} else if (CMtfUtil.length(efDstlod) == 0) {
							display.setVariable(
								"PRCS_SER_NUM_CAP_SUB.subnum",
								efDstsub.getText());
							}
						display.setVariable(
							"PRCS_SER_NUM_CAP_SUB.prtnum",
							efPrtnum.getText());
						display.setVariable(
							"PRCS_SER_NUM_CAP_SUB.prt_client_id",
							efPrtClientId.getText());
						display.setVariable(
							"PRCS_SER_NUM_CAP_SUB.seradj",
							"0");
						display.setVariable(
							"PRCS_SER_NUM_CAP_SUB.newdst",
							efNewdst.getText());
						newFrm = display.createFormLogic("PRCS_SER_NUM_CAP_SUB",
							MtfConstants.EFlow.SHOW_FORM);
						newFrm.run();
					}
			}
			// Branch 2 works out how many full cases to confirm, opens the sub confirmation form,
			// and may open a sub capture form afterwards.
			if (CMtfUtil.verify(efBranchswitch.getText(), "2") == 1) {
				efCapsernumonnew.setText("0");
				// A zero or empty untcas is read from the source load so the division below has a
				// case size.
				if (CMtfUtil.compare(efUntcas.getText(), "0") == 0 || CMtfUtil.length(efUntcas) == 0) {
					try {
						rs = null;
						retStatus = 0;
						rs = session.executeDSQL(
								"[select untcas " +
								"into :untcas " +
								"from invlod ivl, invsub ivs, invdtl ivd " +
								"where ivl.lodnum = ivs.lodnum " +
								"and ivs.subnum = ivd.subnum " +
								"and ivl.wh_id = '" +
								sqlLiteral(display.getVariable("global.wh_id")) +
								"' and ivl.lodnum = '" +
								sqlLiteral(efLodnum.getText()) +
								"']");
					} catch (MocaException e) {
						retStatus = e.getErrorCode();
					}
					if (rs != null && retStatus == 0) {
						retStatus = CMtfUtil.getResults(display);
						rs = session.getGlobalMocaResults();
					}
				}
				try {
					rs = null;
					retStatus = 0;
					// Full cases to confirm and the remaining units
					rs = session.executeDSQL(
							"[select CAST(FLOOR(to_number('" +
							sqlLiteral(efUntqty.getText()) +
							"') / to_number('" +
							sqlLiteral(efUntcas.getText()) + 
							"')) as integer), MOD(to_number('" +
							sqlLiteral(efUntqty.getText()) +
							"'), to_number('" +
							sqlLiteral(efUntcas.getText()) +
							"')) into :subcnfrmcnt, :subremcnt from dual]");
				} catch (MocaException e) {
					retStatus = e.getErrorCode();
				}
				if (rs != null && retStatus == 0) {
					retStatus = CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
				}
				// For example, untqty 25 and untcas 10 give subcnfrmcnt 2 and subremcnt 5; the
				// nonzero remainder sets capsernumonnew to "1".
				if (retStatus == 0 &&
					CMtfUtil.compare(efSubremcnt.getText(), "0") == 1) {
					efSubcnfrmcnt.addString("1");
					efCapsernumonnew.setText("1");
				}
				// The confirmation form receives this form's untqty as its srcqty, along with the
				// destination, merge and work values.
				display.setVariable("PRCS_SER_NUM_CNFRM_SUB.subcnfrmcnt",
					efSubcnfrmcnt.getText());
				display.setVariable("PRCS_SER_NUM_CNFRM_SUB.initialRun", "1");
				display.setVariable("PRCS_SER_NUM_CNFRM_SUB.untcas",
					efUntcas.getText());
				display.setVariable("PRCS_SER_NUM_CNFRM_SUB.srcqty",
					efUntqty.getText());
				display.setVariable("PRCS_SER_NUM_CNFRM_SUB.dstloc",
					efDstloc.getText());
				display.setVariable("PRCS_SER_NUM_CNFRM_SUB.dstlod",
					efDstlod.getText());
				display.setVariable("PRCS_SER_NUM_CNFRM_SUB.dstsub",
					efDstsub.getText());
				display.setVariable("PRCS_SER_NUM_CNFRM_SUB.newdst",
					efNewdst.getText());
				display.setVariable("PRCS_SER_NUM_CNFRM_SUB.mergeondep",
					efMergeondep.getText());
				display.setVariable(
					"PRCS_SER_NUM_CNFRM_SUB.glom_override",
					efGlomOverride.getText());
				display.setVariable(
					"PRCS_SER_NUM_CNFRM_SUB.cur_frm_typ",
					efCurFrmTyp.getText());
				display.setVariable(
					"PRCS_SER_NUM_CNFRM_SUB.wrkref",
					efWrkref.getText());
				display.setVariable(
					"PRCS_SER_NUM_CNFRM_SUB.cmpwrk",
					efCmpwrk.getText());
				newFrm = display.createFormLogic("PRCS_SER_NUM_CNFRM_SUB",
					MtfConstants.EFlow.SHOW_FORM);
				newFrm.run();
				// When the flag was set, the sub capture form runs after the confirmation form,
				// with newdst "1" and the destination load and sub.
				if (CMtfUtil.verify(efCapsernumonnew.getText(), "1") == 1) {
					display.setVariable("PRCS_SER_NUM_CAP_SUB.prtnum",
						efPrtnum.getText());
					display.setVariable(
						"PRCS_SER_NUM_CAP_SUB.prt_client_id",
						efPrtClientId.getText());
					display.setVariable("PRCS_SER_NUM_CAP_SUB.lodnum",
						efDstlod.getText());
					display.setVariable("PRCS_SER_NUM_CAP_SUB.subnum",
						efDstsub.getText());
					display.setVariable("PRCS_SER_NUM_CAP_SUB.newdst",
						"1");
					display.setVariable("PRCS_SER_NUM_CAP_SUB.seradj",
						"0");
					display.setVariable(
						"PRCS_SER_NUM_CAP_SUB.initialRun",
						"1");
					newFrm = display.createFormLogic("PRCS_SER_NUM_CAP_SUB",
						MtfConstants.EFlow.SHOW_FORM);
					newFrm.run();
				}
			}
			// Branch 3 decides whether detail confirmation is needed and, if so, opens the detail
			// confirmation form.
			if (CMtfUtil.verify(efBranchswitch.getText(), "3") == 1) {
				// The footprint test runs only when lodlvl is exactly "S" or "L".
				if((efLodlvl.getText().equals("S")) || efLodlvl.getText().equals("L")){
					try {
						rs = null;
						retStatus = 0;
						rs = session.executeDSQL(
							"[select ftpcod   " +
							" from invlod, " +
							"       invsub, " +
							"       invdtl  " +
							" where invlod.lodnum = invsub.lodnum " +
							"    and invsub.subnum = invdtl.subnum " +
							"    and invlod.wh_id = '" + sqlLiteral(display.getVariable("global.wh_id")) +"'" +
							"    and invlod.lodnum = " +  				
							"'" + sqlLiteral(efLodnum.getText()) +"']");
							// Only the first row's ftpcod is read; a MOCA error leaves ftpCod
							// empty.
							rs.next();
							ftpCod = rs.getString("ftpcod");
					} catch (MocaException e) {
						retStatus = e.getErrorCode();
					}
					// lodlvl S looks up the CS unit of the footprint, and L looks up PA.
					if(efLodlvl.getText().equals("S")){
						uomCod = "CS";
					}else if(efLodlvl.getText().equals("L")){
						uomCod = "PA";
					}
					// With no footprint code, cnfrmSerNum stays false and the detail confirmation
					// below runs.
					if (!ftpCod.equals("")){	
						try {
							rs = null;
							retStatus = 0;
							// A zero remainder means the quantity is a whole number of the unit
							rs = session.executeDSQL(
								"[select '" +
								sqlLiteral(efUntqty.getText()) +
								"'% untqty scndQty " + 
								" from prtftp_dtl " +
								"where prtnum = " +
								"'" + sqlLiteral(efPrtnum.getText()) +"'" +  	
								"  and wh_id = '" + sqlLiteral(display.getVariable("global.wh_id")) +"'"  +
								"  and prt_client_id = '" + sqlLiteral(efPrtClientId.getText()) +"'" +
								"  and ftpcod = '" + sqlLiteral(ftpCod) +"'" +
								"  and uomcod = '" + uomCod + "' ]");				
								rs.next();
								// For example, untqty 24 with a footprint untqty of 12 gives 0, so
								// cnfrmSerNum becomes true and detail confirmation is skipped; 25
								// would give 1 and keep it.
								if (rs.getInt("scndQty")==0){									
									cnfrmSerNum = true;
								}
						} catch (MocaException e) {
							retStatus = e.getErrorCode();
						}
					}
				}	 	
				// Reached when there is no footprint, the command failed, or the quantity is not a
				// whole number of the unit.
				if (cnfrmSerNum == false){	
					// A zero or missing pack quantity (a transfer hands none) is looked up from the source load before the division.
					if (CMtfUtil.compare(efUntpak.getText(), "0") == 0 || CMtfUtil.length(efUntpak) == 0) {
						try {
							rs = null;
							retStatus = 0;
							rs = session.executeDSQL(
								"[select untpak " +
								"  from invlod ivl, " +
								" invsub ivs, " +
								" invdtl ivd  " +
								" where ivl.lodnum = ivs.lodnum " +
								"    and ivs.subnum = ivd.subnum " +
								"    and ivl.wh_id = '" + sqlLiteral(display.getVariable("global.wh_id")) + "'" +
								"    and ivl.lodnum = " +  				
								"'" + sqlLiteral(efLodnum.getText()) + "']");
						} catch (MocaException e) {
							retStatus = e.getErrorCode();
						}
						if (rs != null && retStatus == 0) {
							// Only the first row's untpak is used; with no rows the field keeps
							// its old value.
							if (rs.next())
								efUntpak.setText(rs.getString("untpak"));
						}
					}				
					// The number of detail confirmations is the whole part of untqty divided by
					// untpak; for example, 25 and 4 give 6.
					try {
						rs = null;
						retStatus = 0;
						rs = session.executeDSQL(
								"[select CAST(FLOOR(to_number(" +
								"'" + sqlLiteral(efUntqty.getText()) + "') / " +
								"to_number('" + sqlLiteral(efUntpak.getText()) + "') " +
								") as integer) as Dtlcnfrmcnt from dual]");
					} catch (MocaException e) {
						retStatus = e.getErrorCode();
					}
					if (rs != null && retStatus == 0) {
						if (rs.next())
							efDtlcnfrmcnt.setText(rs.getString("Dtlcnfrmcnt"));
					}
					
					// The detail form opens only if the division succeeded; otherwise this form
					// simply clears and returns.
					if (retStatus == 0) {
						display.setVariable("PRCS_SER_NUM_CNFRM_DTL.dtlcnfrmcnt",
							efDtlcnfrmcnt.getText());
						display.setVariable("PRCS_SER_NUM_CNFRM_DTL.initialRun", "1");
						// As in branch 2, the child's srcqty is this form's untqty, and its untpak
						// is the value possibly looked up above.
						display.setVariable("PRCS_SER_NUM_CNFRM_DTL.srcqty",
							efUntqty.getText());
						display.setVariable("PRCS_SER_NUM_CNFRM_DTL.untpak",
							efUntpak.getText());
						display.setVariable("PRCS_SER_NUM_CNFRM_DTL.dstloc",
							efDstloc.getText());
						display.setVariable("PRCS_SER_NUM_CNFRM_DTL.dstlod",
							efDstlod.getText());
						display.setVariable("PRCS_SER_NUM_CNFRM_DTL.dstsub",
							efDstsub.getText());
						display.setVariable("PRCS_SER_NUM_CNFRM_DTL.newdst",
							efNewdst.getText());
						display.setVariable("PRCS_SER_NUM_CNFRM_DTL.mergeondep",
							efMergeondep.getText());
						display.setVariable(
							"PRCS_SER_NUM_CNFRM_DTL.glom_override",
							efGlomOverride.getText());
						display.setVariable(
							"PRCS_SER_NUM_CNFRM_DTL.cur_frm_typ",
							efCurFrmTyp.getText());
						display.setVariable(
							"PRCS_SER_NUM_CNFRM_DTL.wrkref",
							efWrkref.getText());
						display.setVariable(
							"PRCS_SER_NUM_CNFRM_DTL.cmpwrk",
							efCmpwrk.getText());
						newFrm = display.createFormLogic("PRCS_SER_NUM_CNFRM_DTL",
							MtfConstants.EFlow.SHOW_FORM);
						newFrm.run();
					}
				}
			}

			// Every path that reaches the end clears this form and returns from it, after any
			// child forms have run.
			frmMain.clearForm();
			frmMain.formReturn();
			return true;
		}
		/**
		 * Always returns false and takes no other action on exit.
		 */
		public boolean onFormExit(IForm _frm) throws Exception
		{
			return false;
		}
	}

}
