package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.mtf.CMtfUtil;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.ICommand;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;

/**
 * Form logic for the RF inventory adjustment screen.
 */
public class InvAdjust extends AFormLogic {
	// common fields
	public IEntryField efActualInvid,efAdjMthd,efAdjRef1,efAdjRef2,efAuditLvl,
		efCatchCod,efCatchQty,efCntSeqNum,
		efCntbat,efCntmod,efColnam,efCstmsCnsgnmntId,efCstmsBndFlg,efDtyStmpFlg,efDstloc,efDtlnum,
		efInvStoloc,efInvadjloc,efInvid,efInvsts,
		efInvtid,efLodnum,efLostloc,efLotnum,efSupLotnum,efMocaMandte,efMocaExpiredte,
		efNumrows,efOprcod,efOprtyp,efOrgcod,efPrtClientId,efPrtnum,
		efReacod,efRevlvl,efRfPrmptReaFlg,efRownum,
		efSavPrtClientId,efSavPrtnum,efScannedCtchQty,efScannedQty,efSubnum,
		efSupnum,efTotUntqty,efUntcas,efUntpak;

	// udia support
	public IEntryField efUdiaClause,efUdiaSQLClause;

	// screen commands
	public ICommand cmdFkeyNext;

	// screen variables that need to be persisted thru form lifetime
	private String fieldInvtid,fieldPrtNum,fieldScannedQty,fieldScannedCtchQty,fieldPrtClientId;

	// udia variables
	private String udiaMocaClause,udiaSQLClause,bondWhereClause;
	private boolean lotflg,sup_lot_flg,orgflg,revflg;

	private boolean processInvAdjust()
		throws Exception {
		// private variables
		AFormLogic newFrm = null;
		MocaResults rs = session.getGlobalMocaResults();
		int retStatus = 0;

		IForm frm = display.getPreviousFormOnStack();
		StringBuilder cmdStr = new StringBuilder();
		String cmdBuf;

		// if we were called from count audit
		if ((frm != null) && (frm.getIdentifier().equals("COUNT_AUDIT"))) {

			// check against original to see if there is discrepancy
			int sum_retry_flg = 0;
			String orig_untqty = "0";
			String orig_catch_qty = "0";
			boolean discrepancy_flg = false;
			cmdStr = new StringBuilder();

			// find out if this count type permits sum on retry
			try {
				rs = null;
				retStatus = 0;
				cmdBuf = "[select sum_retry_flg ";
				cmdBuf += "   from cnttyp, ";
				cmdBuf += "        cntwrk ";
				cmdBuf += "   where cnttyp.cnttyp = cntwrk.cnttyp ";
				cmdBuf += "    and cntgrp = '" + display.getVariable("COUNT_AUDIT.cntgrp") + "'] catch(-1403)";
				rs = session.executeCommand(cmdBuf);
				rs.next();
				sum_retry_flg = rs.getInt("sum_retry_flg");
			}
			catch(MocaException e) {
				retStatus = e.getErrorCode();
			}


			// if the count allows for sum on retry
			if (retStatus == 0 && sum_retry_flg == 1) {

				// get the original object count
				try {
					rs = null;
					retStatus = 0;						cmdStr.append("list inventory for rf adjustment ");
					cmdStr.append(" where stoloc = '").append(display.getVariable("COUNT_AUDIT.stoloc")).append("' ");
					cmdStr.append("   and ").append(efColnam.getText());
					cmdStr.append(" = '").append(efActualInvid.getText()).append("' ");
					rs = session.executeCommand(cmdStr.toString());

					rs.next();
					orig_untqty = rs.getString("untqty");
					orig_catch_qty = rs.getString("catch_qty");
				}
				catch(MocaException e) {
					retStatus = e.getErrorCode();
				}

				// if we weren't successful
				if (rs == null || retStatus != 0) {

					// nothing to compare against
				}
				else {

					// if it does not match the original then we flag discrepancy
					if (orig_untqty.equals(efScannedQty.getText()) == false) {

						// flag that it is a discrepancy
						discrepancy_flg = true;
					}

					// otherwise check for catch discrepancy
					else {

						// if the catchweight flg is on
						if (CMtfUtil.verify(efCatchCod.getText(),"R") == 1) {

							// if the catch qty doesn't match the original then we flag discrepancy
							if (orig_catch_qty.equals(efScannedCtchQty.getText()) == false) {

								// flag a discrep regardless
								discrepancy_flg = true;
							}
						}
					}

					// if we found a discrepancy
					if (discrepancy_flg) {

						// if it is a new entry or all the data does not match, then re-display
						if ((fieldScannedCtchQty == null) ||
							(fieldInvtid == null) ||
							(fieldPrtNum == null) ||
							(fieldScannedQty == null) ||
							(fieldPrtClientId == null) ||
							(fieldScannedCtchQty.equals(efScannedCtchQty.getText()) == false) ||
							(fieldInvtid.equals(efInvtid.getText()) == false) ||
							(fieldPrtNum.equals(efPrtnum.getText()) == false) ||
							(fieldScannedQty.equals(efScannedQty.getText()) == false) ||
							(fieldPrtClientId.equals(efPrtClientId.getText()) == false)) {
							display.beep();
							frmMain.promptMessageAnyKey("errUnexpectedEntry");
							// remember the entered values so a repeated identical entry is accepted
							fieldScannedCtchQty = efScannedCtchQty.getText();
							fieldInvtid = efInvtid.getText();
							fieldPrtNum = efPrtnum.getText();
							fieldScannedQty = efScannedQty.getText();
							fieldPrtClientId = efPrtClientId.getText();
							return(false);
						}

						// set the fields back for the next visit in
						else {
							fieldScannedQty = null;
							fieldScannedCtchQty = null;
							fieldInvtid = null;
							fieldPrtNum = null;
							fieldPrtClientId = null;
						}
					} // end if discrepancy
				}
			} // end if count allows for sum on retry
		} // end if called from count audit

		// if the cntmod is adjustment
		if (CMtfUtil.verify(efCntmod.getText(),"2") == 1) {

			if (CMtfUtil.verify(efAdjMthd.getText(),"M") == 1) {

				// check whether serial number capture is required
				cmdStr = new StringBuilder();
				try {
					rs = null;
					retStatus = 0;
					cmdStr.append(" check serial number capture required");
					cmdStr.append("   where prtnum = '").append(display.getVariable("INV_ADJUST.prtnum")).append("'");
					cmdStr.append("    and prt_client_id = '").append(display.getVariable("INV_ADJUST.prt_client_id")).append("'");
					cmdStr.append("   and cur_frm_typ = '").append("INBOUND").append("'");
					cmdStr.append("    and wh_id = '").append(display.getVariable("global.wh_id")).append("'");

					rs = session.executeDSQL(cmdStr.toString());
				}
				catch(MocaException e) {
					retStatus = e.getErrorCode();
				}

				// if the check returned results
				if (rs != null && retStatus == 0) {

					// execute
					retStatus = CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();

				}

				// if the check succeeded
				if (retStatus == 0) {

					// if the quantities differ, prompt for the adjustment reference
					if (CMtfUtil.compare(efTotUntqty.getText(),efScannedQty.getText()) == -1) {
						display.setVariable("INV_ADJUST_REFRNC.action","YU");
						display.setVariable("INV_ADJUST_REFRNC.cstms_cnsgnmnt_id",
											efCstmsCnsgnmntId.getText());
						display.setVariable("INV_ADJUST_REFRNC.csmts_bond_flg ",
											efCstmsBndFlg.getText());
						display.setVariable("INV_ADJUST_REFRNC.dty_stmp_flg",
											efDtyStmpFlg.getText());
						newFrm = display.createFormLogic("INV_ADJUST_REFRNC");
						newFrm.run();
					}

					else if (CMtfUtil.compare(efTotUntqty.getText(),efScannedQty.getText()) == 1) {
						display.setVariable("INV_ADJUST_REFRNC.action","YU");
						display.setVariable("INV_ADJUST_REFRNC.cstms_cnsgnmnt_id",
											efCstmsCnsgnmntId.getText());
						display.setVariable("INV_ADJUST_REFRNC.csmts_bond_flg ",
											efCstmsBndFlg.getText());
						display.setVariable("INV_ADJUST_REFRNC.dty_stmp_flg",
											efDtyStmpFlg.getText());
						newFrm = display.createFormLogic("INV_ADJUST_REFRNC");
						newFrm.run();
					}

					// if the quantities match, update the scanned values
					else if (CMtfUtil.compare(efTotUntqty.getText(),efScannedQty.getText()) == 0) {
						try {
							rs = null;
							retStatus = 0;								cmdStr = new StringBuilder();
							cmdStr.append("[update rf_invadj set cnt_seq_num='");
							cmdStr.append(display.getVariable("INV_ADJUST.cnt_seq_num")).append("', ");
							cmdStr.append("scanned_qty = ").append(display.getVariable("INV_ADJUST.scanned_qty")).append(", ");
							cmdStr.append("scanned_ctch_qty = ").append(display.getVariable("INV_ADJUST.scanned_ctch_qty")).append(", ");
							cmdStr.append("moddte = sysdate, mod_usr_id = '").append(display.getVariable("global.usr_id")).append("' ");
							cmdStr.append("where ");
							cmdStr.append(display.getVariable("INV_ADJUST.colnam")).append(" = '").append(display.getVariable("INV_ADJUST.actual_invid")).append("' ");
							cmdStr.append("and prtnum = '").append(display.getVariable("INV_ADJUST.prtnum")).append("' ");
							cmdStr.append("and prt_client_id = '").append(display.getVariable("INV_ADJUST.prt_client_id")).append("' ");
							cmdStr.append("and invsts = '").append(display.getVariable("INV_ADJUST.invsts")).append("' ");
							cmdStr.append("and lotnum = '").append(display.getVariable("INV_ADJUST.lotnum")).append("' ");
							cmdStr.append("and orgcod = '").append(display.getVariable("INV_ADJUST.orgcod")).append("' ");
							cmdStr.append("and nvl(supnum, '----') = nvl('").append(efSupnum.getText()).append("', '----') ");
							cmdStr.append("and revlvl = '").append(display.getVariable("INV_ADJUST.revlvl")).append("' ");
							cmdStr.append("and nvl(to_char(mandte),'----') = nvl(to_char(to_date('").append(efMocaMandte.getText()).append("')),'----') ");
							cmdStr.append("and nvl(to_char(expire_dte),'----') = nvl(to_char(to_date('").append(efMocaExpiredte.getText()).append("')),'----')");
							cmdStr.append(" and untcas = ").append(display.getVariable("INV_ADJUST.untcas")).append(" ");
							cmdStr.append("and untpak = ").append(display.getVariable("INV_ADJUST.untpak")).append(" ");
							cmdStr.append("and stoloc = '").append(display.getVariable("INV_ADJUST.invadjloc")).append("' ");
							cmdStr.append("and wh_id = '").append(display.getVariable("global.wh_id")).append("' ");
							cmdStr.append("and devcod = '").append(display.getVariable("global.devcod")).append("' ");
							cmdStr.append("and oprcod = '").append(display.getVariable("INV_ADJUST.oprcod")).append("'");
							cmdStr.append(udiaSQLClause);
							cmdStr.append("]");

							rs = session.executeDSQL(cmdStr.toString());
						}
						catch(MocaException e) {
							retStatus = e.getErrorCode();
						}
						newFrm = display.createFormLogic("INV_ADJUST");
						newFrm.run();
					}
				}

				// if the check failed and the prompt for rea flg is on
				else if (retStatus != 0 && CMtfUtil.verify(efRfPrmptReaFlg.getText(), "1") == 1) {

					// if the quantities differ, prompt for the adjustment reference
					if (CMtfUtil.compare(efTotUntqty.getText(),efScannedQty.getText()) == -1) {
						display.setVariable("INV_ADJUST_REFRNC.action","YU");
						display.setVariable("INV_ADJUST_REFRNC.cstms_cnsgnmnt_id",
											efCstmsCnsgnmntId.getText());
						display.setVariable("INV_ADJUST_REFRNC.csmts_bond_flg ",
											efCstmsBndFlg.getText());
						display.setVariable("INV_ADJUST_REFRNC.dty_stmp_flg",
											efDtyStmpFlg.getText());
						newFrm = display.createFormLogic("INV_ADJUST_REFRNC");
						newFrm.run();
					}

					else if (CMtfUtil.compare(efTotUntqty.getText(),efScannedQty.getText()) == 1) {
						display.setVariable("INV_ADJUST_REFRNC.action","YU");
						display.setVariable("INV_ADJUST_REFRNC.cstms_cnsgnmnt_id",
											efCstmsCnsgnmntId.getText());
						display.setVariable("INV_ADJUST_REFRNC.csmts_bond_flg ",
											efCstmsBndFlg.getText());
						display.setVariable("INV_ADJUST_REFRNC.dty_stmp_flg",
											efDtyStmpFlg.getText());
						newFrm = display.createFormLogic("INV_ADJUST_REFRNC");
						newFrm.run();
					}

					// if the quantities match
					else if (CMtfUtil.compare(efTotUntqty.getText(),efScannedQty.getText()) == 0) {

						// check serial number capture again
						cmdStr = new StringBuilder();
						try {
							rs = null;
							retStatus = 0;
							cmdStr.append(" check serial number capture  required");
							cmdStr.append("   where prtnum = '").append(display.getVariable("INV_ADJUST.prtnum")).append("'");
							cmdStr.append("   and prt_client_id = '").append(display.getVariable("INV_ADJUST.prt_client_id")).append("'");
							cmdStr.append("   and wh_id = '").append(display.getVariable("global.wh_id")).append("'");
							cmdStr.append("   and cur_frm_typ = '").append("INBOUND").append("'");
							rs = session.executeDSQL(cmdStr.toString());
						}
						catch(MocaException e) {
							retStatus = e.getErrorCode();
						}

						// if the check succeeded, update the scanned values
						if (retStatus == 0) {
							try {
								rs = null;											retStatus = 0;
								cmdStr = new StringBuilder();
								cmdStr.append("[update rf_invadj set cnt_seq_num='");
								cmdStr.append(display.getVariable("INV_ADJUST.cnt_seq_num")).append("', ");
								cmdStr.append("scanned_qty = ").append(display.getVariable("INV_ADJUST.scanned_qty")).append(", ");
								cmdStr.append("scanned_ctch_qty = ").append(display.getVariable("INV_ADJUST.scanned_ctch_qty")).append(", ");
								cmdStr.append("moddte = sysdate, mod_usr_id = '").append(display.getVariable("global.usr_id")).append("' ");
								cmdStr.append("where ");
								cmdStr.append(display.getVariable("INV_ADJUST.colnam")).append(" = '").append(display.getVariable("INV_ADJUST.actual_invid")).append("' ");
								cmdStr.append("and prtnum = '").append(display.getVariable("INV_ADJUST.prtnum")).append("' ");
								cmdStr.append("and prt_client_id = '").append(display.getVariable("INV_ADJUST.prt_client_id")).append("' ");
								cmdStr.append("and invsts = '").append(display.getVariable("INV_ADJUST.invsts")).append("' ");
								cmdStr.append("and lotnum = '").append(display.getVariable("INV_ADJUST.lotnum")).append("' ");
								cmdStr.append("and orgcod = '").append(display.getVariable("INV_ADJUST.orgcod")).append("' ");
								cmdStr.append("and supnum = '").append(efSupnum.getText()).append("' ");
								cmdStr.append("and revlvl = '").append(display.getVariable("INV_ADJUST.revlvl")).append("'");
								cmdStr.append(" and nvl(to_char(mandte),'----') = nvl(to_char(to_date('").append(efMocaMandte.getText()).append("')),'----') ");
								cmdStr.append("and nvl(to_char(expire_dte),'----') = nvl(to_char(to_date('").append(efMocaExpiredte.getText()).append("')),'----')");
								cmdStr.append(" and untcas = ").append(display.getVariable("INV_ADJUST.untcas")).append(" ");
								cmdStr.append("and untpak = ").append(display.getVariable("INV_ADJUST.untpak")).append(" ");
								cmdStr.append("and stoloc = '").append(display.getVariable("INV_ADJUST.invadjloc")).append("' ");
								cmdStr.append("and wh_id = '").append(display.getVariable("global.wh_id")).append("' ");
								cmdStr.append("and devcod = '").append(display.getVariable("global.devcod")).append("' ");
								cmdStr.append("and oprcod = '").append(display.getVariable("INV_ADJUST.oprcod")).append("'");
								cmdStr.append(udiaSQLClause);
								cmdStr.append(bondWhereClause);
								cmdStr.append("']");

								rs = session.executeDSQL(cmdStr.toString());
							}
							catch(MocaException e) {
								retStatus = e.getErrorCode();
							}
							newFrm = display.createFormLogic("INV_ADJUST");
							newFrm.run();
						}
					}
				}
			} // end if adjustment method is M

			// write the inventory adjustment
			try {
				rs = null;
				retStatus = 0;
				cmdBuf = "write rf inventory adjust " +
						"where devcod='" + display.getVariable("global.devcod") + "' " +
						"and stoloc='" + efInvadjloc.getText() + "' " +
						"and oprcod='" + efOprcod.getText() + "' " +
						"and wh_id='" + display.getVariable("global.wh_id") + "' " +
						"and cntbat='" + efCntbat.getText() + "' " +
						"and lodnum='" + efLodnum.getText() + "' " +
						"and subnum='" + efSubnum.getText() + "' " +
						"and dtlnum = '" + efDtlnum.getText() + "' " +
						"and prtnum='" + efPrtnum.getText() + "' " +
						"and prt_client_id='" + efPrtClientId.getText() + "' " +
						"and invsts='" + efInvsts.getText() + "' " +
						"and lotnum='" + efLotnum.getText() + "' " +
						"and sup_lotnum='" + efSupLotnum.getText() + "' " +
						"and orgcod='" + efOrgcod.getText() + "' " +
						"and revlvl='" + efRevlvl.getText() + "' " +
						"and supnum='" + efSupnum.getText() + "' " +
						"and mandte = '" + efMocaMandte.getText() + "' " +
						"and expire_dte = '" + efMocaExpiredte.getText() + "' " +
						"and untcas='" + efUntcas.getText() + "' " +
						"and untpak='" + efUntpak.getText() + "' " +
						"and untqty='" + efTotUntqty.getText() + "' " +
						"and catch_qty='" + efCatchQty.getText() + "' " +
						"and scanned_qty='" + efScannedQty.getText() + "' " +
						"and scanned_ctch_qty='" + efScannedCtchQty.getText() + "' " +
						"and audit_lvl='" + efAuditLvl.getText() + "' " +
						"and adj_ref1='" + efAdjRef1.getText() + "' " +
						"and adj_ref2='" + efAdjRef2.getText() + "' " +
						"and reacod='" + efReacod.getText() + "' " +
						"and cnt_seq_num='" + efCntSeqNum.getText() + "' " +
						udiaMocaClause + bondWhereClause;
				rs = session.executeDSQL(cmdBuf);
			}
			catch(MocaException e) {
				retStatus = e.getErrorCode();
			}
			newFrm = display.createFormLogic("INV_ADJUST");
			newFrm.run();
		} // end if cntmod is adjustment

		// if this is not an audit, prompt for the reference when the quantities differ
		if (efOprtyp.getText().equals("AUDIT") == false) {
			if (CMtfUtil.compare(efTotUntqty.getText(),efScannedQty.getText()) == -1) {
				display.setVariable("INV_ADJUST_REFRNC.action","U");
				display.setVariable("INV_ADJUST_REFRNC.cstms_cnsgnmnt_id",
									efCstmsCnsgnmntId.getText());
				display.setVariable("INV_ADJUST_REFRNC.csmts_bond_flg ",
									efCstmsBndFlg.getText());
				display.setVariable("INV_ADJUST_REFRNC.dty_stmp_flg",
									efDtyStmpFlg.getText());
				newFrm = display.createFormLogic("INV_ADJUST_REFRNC");
				newFrm.run();
			}
			else if (CMtfUtil.compare(efTotUntqty.getText(),efScannedQty.getText()) == 1) {
				display.setVariable("INV_ADJUST_REFRNC.action","U");
				display.setVariable("INV_ADJUST_REFRNC.cstms_cnsgnmnt_id",
									efCstmsCnsgnmntId.getText());
				display.setVariable("INV_ADJUST_REFRNC.csmts_bond_flg ",
									efCstmsBndFlg.getText());
				display.setVariable("INV_ADJUST_REFRNC.dty_stmp_flg",
									efDtyStmpFlg.getText());
				newFrm = display.createFormLogic("INV_ADJUST_REFRNC");
				newFrm.run();
			}
		}

		// if this is an audit
		else if (efOprtyp.getText().equals("AUDIT")) {

				// default the destination to the permanent count location
				efDstloc.setText("PERM-CNT-LOC");

				// get the lost+found loc, if it is found, it may change
				// INV_ADJUST.dstloc
				try {
					rs = null;
					retStatus = 0;						cmdBuf = "[select aremst.lost_loc into " +
							":lostloc from locmst, aremst " +
							"where aremst.arecod = locmst.arecod " +
							"and aremst.wh_id = locmst.wh_id " +
							"and locmst.stoloc = '" + efInvStoloc.getText() + "' " +
							"and locmst.wh_id = '" + display.getVariable("global.wh_id") + "']";
					rs = session.executeDSQL(cmdBuf);
				}
				catch(MocaException e) {
					retStatus = e.getErrorCode();
				}

				// if the query returned results, load them
				if (rs != null && retStatus == 0) {
					retStatus = CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
				}

				// if there was a problem
				if (retStatus != 0) {

					// get the error message
					display.beep();
					frmMain.displayErrorMessage();
					frmMain.resetMessageLine();
					return(CMtfUtil.reenter(""));
				}

				// if lost and found loc set, use it as the destination
				if (CMtfUtil.length(efLostloc) == 1) {
					efDstloc.setText(efLostloc.getText());
				}

				// if the destination is permanent count loc (will be if no lost+found ...)
				if (CMtfUtil.verify(efDstloc.getText(),"PERM-CNT-LOC") == 1) {

					// if the quantities differ, prompt for the adjustment reference
					if (CMtfUtil.compare(efTotUntqty.getText(),efScannedQty.getText()) == -1) {
						display.setVariable("INV_ADJUST_REFRNC.action","U");
						display.setVariable("INV_ADJUST_REFRNC.cstms_cnsgnmnt_id",
											efCstmsCnsgnmntId.getText());
						display.setVariable("INV_ADJUST_REFRNC.csmts_bond_flg ",
											efCstmsBndFlg.getText());
						display.setVariable("INV_ADJUST_REFRNC.dty_stmp_flg",
											efDtyStmpFlg.getText());
						newFrm = display.createFormLogic("INV_ADJUST_REFRNC");
						newFrm.run();
					}

					else if (CMtfUtil.compare(efTotUntqty.getText(),efScannedQty.getText()) == 1) {
						display.setVariable("INV_ADJUST_REFRNC.action","U");
						display.setVariable("INV_ADJUST_REFRNC.cstms_cnsgnmnt_id",
											efCstmsCnsgnmntId.getText());
						display.setVariable("INV_ADJUST_REFRNC.csmts_bond_flg ",
											efCstmsBndFlg.getText());
						display.setVariable("INV_ADJUST_REFRNC.dty_stmp_flg",
											efDtyStmpFlg.getText());
						newFrm = display.createFormLogic("INV_ADJUST_REFRNC");
						newFrm.run();
					}
				}

				// if the destination is not the permanent count loc
				else if (CMtfUtil.verify(efDstloc.getText(),"PERM-CNT-LOC") == 0) {

					// if the quantities differ, prompt for the adjustment reference
					if (CMtfUtil.compare(efTotUntqty.getText(),efScannedQty.getText()) == -1) {
						display.setVariable("INV_ADJUST_REFRNC.action","U");
						display.setVariable("INV_ADJUST_REFRNC.cstms_cnsgnmnt_id",
											efCstmsCnsgnmntId.getText());
						display.setVariable("INV_ADJUST_REFRNC.csmts_bond_flg ",
											efCstmsBndFlg.getText());
						display.setVariable("INV_ADJUST_REFRNC.dty_stmp_flg",
											efDtyStmpFlg.getText());
						newFrm = display.createFormLogic("INV_ADJUST_REFRNC");
						newFrm.run();
					}

					else if (CMtfUtil.compare(efTotUntqty.getText(),efScannedQty.getText()) == 1) {
						display.setVariable("INV_ADJUST_REFRNC.action","U");
						display.setVariable("INV_ADJUST_REFRNC.cstms_cnsgnmnt_id",
											efCstmsCnsgnmntId.getText());
						display.setVariable("INV_ADJUST_REFRNC.csmts_bond_flg ",
											efCstmsBndFlg.getText());
						display.setVariable("INV_ADJUST_REFRNC.dty_stmp_flg",
											efDtyStmpFlg.getText());
						newFrm = display.createFormLogic("INV_ADJUST_REFRNC");
						newFrm.run();
					}
				}
			} // end if audit

		// prompt for commit when the operation is not a recount
		if (CMtfUtil.verify(efOprcod.getText(),"RCNT") == 0) {
			if (frmMain.promptMessageYN("dlgOkToUpdate") == 0) {
				newFrm = display.createFormLogic("INV_ADJUST");
				newFrm.run();
			}
		}

		// always update the scanned qty
		// if we have an actual invid that matches the colnam
		if (CMtfUtil.length(efActualInvid) == 1) {

			// reset array and command
			cmdStr = new StringBuilder();
			try {
				rs = null;
				retStatus = 0;
				cmdStr.append("[update rf_invadj set ");
				cmdStr.append("scanned_qty = ").append(efScannedQty.getText()).append(", ");
				cmdStr.append("scanned_ctch_qty = ").append(efScannedCtchQty.getText()).append(", ");
				cmdStr.append("moddte = sysdate, mod_usr_id = '").append(display.getVariable("global.usr_id")).append("' ");
				cmdStr.append("where ");
				cmdStr.append(efColnam.getText()).append(" = '").append(efActualInvid.getText()).append("' ");
				cmdStr.append("and prtnum = '").append(efPrtnum.getText()).append("' ");
				cmdStr.append("and prt_client_id = '").append(efPrtClientId.getText()).append("' ");
				cmdStr.append("and invsts = '").append(efInvsts.getText()).append("' ");
				cmdStr.append("and lotnum = '").append(efLotnum.getText()).append("' ");
				cmdStr.append("and sup_lotnum = '").append(efSupLotnum.getText()).append("' ");
				cmdStr.append("and orgcod = '").append(efOrgcod.getText()).append("' ");
				cmdStr.append("and revlvl = '").append(efRevlvl.getText()).append("' ");
				cmdStr.append("and supnum = '").append(efSupnum.getText()).append("' ");
				cmdStr.append("and nvl(to_char(mandte),'----') = nvl(to_char(to_date('").append(efMocaMandte.getText()).append("')),'----') ");
				cmdStr.append("and nvl(to_char(expire_dte),'----') = nvl(to_char(to_date('").append(efMocaExpiredte.getText()).append("')),'----')");
				cmdStr.append(" and untcas = ").append(efUntcas.getText()).append(" ");
				cmdStr.append("and untpak = ").append(efUntpak.getText()).append(" ");
				cmdStr.append("and stoloc = '").append(efInvadjloc.getText()).append("' ");
				cmdStr.append("and devcod = '").append(display.getVariable("global.devcod")).append("' ");
				cmdStr.append("and oprcod = '").append(efOprcod.getText()).append("' ");
				cmdStr.append(udiaSQLClause).append(bondWhereClause);
				cmdStr.append("']");
				rs = session.executeDSQL(cmdStr.toString());
			}
			catch(MocaException e) {
				retStatus = e.getErrorCode();
			}
		} // end if actual invid length = 1

		// if actual_invid is blank then update on matching values, matching operator
		else if (CMtfUtil.length(efActualInvid) == 0) {

			// only update scanned on rows that match in prt and inv attrs
			cmdStr = new StringBuilder();
			try {
				rs = null;
				retStatus = 0;
				cmdStr.append("[update rf_invadj set ");
				cmdStr.append("scanned_qty = ").append(efScannedQty.getText()).append(", ");
				cmdStr.append("scanned_ctch_qty = ").append(efScannedCtchQty.getText()).append(" ");
				cmdStr.append("where ");
				cmdStr.append("prtnum = '").append(efPrtnum.getText()).append("' ");
				cmdStr.append("and prt_client_id = '").append(efPrtClientId.getText()).append("' ");
				cmdStr.append("and invsts = '").append(efInvsts.getText()).append("' ");
				cmdStr.append("and lotnum = '").append(efLotnum.getText()).append("' ");
				cmdStr.append("and sup_lotnum = '").append(efSupLotnum.getText()).append("' ");
				cmdStr.append("and orgcod = '").append(efOrgcod.getText()).append("' ");
				cmdStr.append("and revlvl = '").append(efRevlvl.getText()).append("' ");
				cmdStr.append("and supnum = '").append(efSupnum.getText()).append("' ");
				cmdStr.append("and nvl(to_char(mandte),'----') = nvl(to_char(to_date('").append(efMocaMandte.getText()).append("')),'----') ");
				cmdStr.append("and nvl(to_char(expire_dte),'----') = nvl(to_char(to_date('").append(efMocaExpiredte.getText()).append("')),'----')");
				cmdStr.append(" and untcas = ").append(efUntcas.getText()).append(" ");
				cmdStr.append("and untpak = ").append(efUntpak.getText()).append(" ");
				cmdStr.append("and stoloc = '").append(efInvadjloc.getText()).append("' ");
				cmdStr.append("and devcod = '").append(display.getVariable("global.devcod")).append("' ");
				cmdStr.append("and oprcod = '").append(efOprcod.getText()).append("' ");
				cmdStr.append(udiaSQLClause).append(bondWhereClause);
				cmdStr.append("']");
				rs = session.executeDSQL(cmdStr.toString());
			}
			catch(MocaException e) {
				retStatus = e.getErrorCode();
			}
		} // end if actual invid length = 0

		// otherwise we have the wrong number of characters in actual invid
		else if (CMtfUtil.length(efActualInvid) != 0) {
			frmMain.promptMessageAnyKey("errUpdateRfInvadj");
			return(CMtfUtil.reenter(""));
		}

		// go back to beginning if there is one row
		if (CMtfUtil.verify(efNumrows.getText(),"1") == 1) {
			newFrm = display.createFormLogic("INV_ADJUST");
			newFrm.run();
		}

		// if there are rows
		if (CMtfUtil.verify(efNumrows.getText(),"0") == 0) {

			// if numrows matches rownum then re-run
			if (CMtfUtil.verify(efNumrows.getText(),efRownum.getText()) == 1) {
				newFrm = display.createFormLogic("INV_ADJUST");
				newFrm.run();
			}

			// otherwise redisplay the screen from the bookmark
			else if (CMtfUtil.verify(efNumrows.getText(),efRownum.getText()) == 0) {

				// reset the book mark
				retStatus = CMtfUtil.restoreBookMark(display, "rfadj_bm");
				rs = session.getGlobalMocaResults();

				// clear invid, do not need it again
				efInvid.clear();

				// redisplay
				// if moca returns successfully
				if (rs != null && retStatus == 0) {

					// execute it
					retStatus = CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
				}

				// if it was successful
				if (retStatus == 0) {

					// set up the book mark again
					session.addBookMark("rfadj_bm", rs);

					// set rownum to 1
					efRownum.addString("1");

					// disable the next key
					cmdFkeyNext.setEnabled(false);

					// if rownum != numrows, set it back again
					if (CMtfUtil.verify(efNumrows.getText(),efRownum.getText()) == 0) {
						cmdFkeyNext.setEnabled(true);
					}

					// set the invid, the most detailed id set wins
					if (CMtfUtil.length(efLodnum) == 1) {
						efInvid.setText(efLodnum.getText());
					}
					if (CMtfUtil.length(efSubnum) == 1) {
						efInvid.setText(efSubnum.getText());
					}
					if (CMtfUtil.length(efDtlnum) == 1) {
						efInvid.setText(efDtlnum.getText());
					}

					// get the part description
					try {
						rs = null;
						retStatus = 0;
						cmdBuf = "get rf part description " +
							"into :prtdsc " +
							"where prtnum = '" + efPrtnum.getText() + "' " +
							"and prt_client_id = '" + efPrtClientId.getText() + "' " +
							"and wh_id = '" + display.getVariable("global.wh_id") + "'";
						rs = session.executeDSQL(cmdBuf);
					}
					catch(MocaException e) {
						retStatus = e.getErrorCode();
					}
					if (rs != null && retStatus == 0) {
						retStatus = CMtfUtil.getResults(display);
						rs = session.getGlobalMocaResults();
					}
					// set the catch fields if catch cod says to
					if (CMtfUtil.verify(efCatchCod.getText(),"R") == 1) {
						efCatchQty.setEnabled(false);
						efCatchQty.setVisible(true);
						efCatchQty.setEntryRequired(false);
						efScannedCtchQty.setEnabled(true);
						efScannedCtchQty.setVisible(true);
						efScannedCtchQty.setEntryRequired(false);
					}
					else if (CMtfUtil.verify(efCatchCod.getText(),"R") == 0) {
						efCatchQty.setVisible(false);
						efScannedCtchQty.setVisible(false);
					}
					efSavPrtnum.setText(efPrtnum.getText());
					efSavPrtClientId.setText(efPrtClientId.getText());
				}
			}
		}

		//Clear udia display and call clear udia for adjust
		//So users cannot scan udia more than once
		clearUDIADisplay();
		efUdiaClause.setText("");
		efUdiaSQLClause.setText("");
		udiaMocaClause = "";
		udiaSQLClause = "";
		lotflg = false;
		sup_lot_flg = false;
		orgflg = false;
		revflg = false;
		// reset the fields
		setFieldState();

		// all done
		return(true);
	}

}
