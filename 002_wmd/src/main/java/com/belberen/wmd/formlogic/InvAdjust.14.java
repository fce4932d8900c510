package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.mtf.CMtfUtil;
import com.belberen.mtf.MtfConstants;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.ICommand;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.wmd.mtfutil.CUdia;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;
import com.belberen.wmd.mtfutil.FormUtils;

@SuppressWarnings("serial")
public class InvAdjust extends AFormLogic {

	public IEntryField efActualInvid;
	public IEntryField efAdjMthd;
	public IEntryField efAdjRef1;
	public IEntryField efAdjRef2;
	public IEntryField efAdjflg;
	public IEntryField efAuditLvl;
	public IEntryField efCatchCod;
	public IEntryField efCatchQty;
	public IEntryField efCntSeqNum;
	public IEntryField efCntbat;
	public IEntryField efCntmod;
	public IEntryField efCntqty;
	public IEntryField efColnam;
	public IEntryField efCstmsCnsgnmntId;
	public IEntryField efCstmsBndFlg;
	public IEntryField efDtyStmpFlg;
	public IEntryField efDiffQty;
	public IEntryField efDstloc;
	public IEntryField efDtlnum;
	public IEntryField efInvStoloc;
	public IEntryField efInvadjloc;
	public IEntryField efInvid;
	public IEntryField efInvsts;
	public IEntryField efInvtid;
	public IEntryField efLodnum;
	public IEntryField efLostloc;
	public IEntryField efLotnum;
	public IEntryField efSupLotnum;
	public IEntryField efMocaMandte;
	public IEntryField efMocaExpiredte;
	public IEntryField efNumrows;
	public IEntryField efOprcod;
	public IEntryField efOprtyp;
	public IEntryField efOrgcod;
	public IEntryField efPrtClientId;
	public IEntryField efPrtdsc;
	public IEntryField efPrtnum;
	public IEntryField efReacod;
	public IEntryField efRevlvl;
	public IEntryField efRfPrmptReaFlg;
	public IEntryField efRownum;
	public IEntryField efRttnId;
	public IEntryField efSavPrtClientId;
	public IEntryField efSavPrtnum;
	public IEntryField efScannedCtchQty;
	public IEntryField efSubnum;
	public IEntryField efSupnum;
	public IEntryField efTotUntqty;
	public IEntryField efUntcas;
	public IEntryField efUntpak;
	public IEntryField efUdiaClause;
	public IEntryField efUdiaSQLClause;

	public ICommand cmdFkeyNext;

	private String fieldInvtid;
	private String fieldPrtNum;
	private String fieldScannedQty;
	private String fieldScannedCtchQty;
	private String fieldPrtClientId;
	private String udiaMocaClause;
	private String udiaSQLClause;
	private String nulledWhereClause;
	private String bondWhereClause;
	private boolean lotflg;

	private boolean sup_lot_flg;

	private boolean orgflg;

	private boolean revflg;
	private boolean mandteflg;
	private boolean expire_dteflg;

	private final CWmdMtfUtil wmdMtf;

	private class InvAdjustActions extends CWidgetActionAdapter {

		@Override
		public boolean onFormExit(IForm _frm) throws Exception {
			AFormLogic newFrm = null;
			int retStatus;
			Boolean displayUDIA = false;
			CUdia udia = wmdMtf.getUdia();

			MocaResults rs = session.getGlobalMocaResults();

			retStatus = 0;

			if (wmdMtf.getUdia().isUdiaCaptureNeeded()) {
				for (String var_nam : udia.getVarnamList()) {
					if (display.getVariable("UDIA_DISPLAY." + var_nam).trim().length() >0){
						displayUDIA=true;
						break;
					}
				}
			}
			if (displayUDIA) {

				newFrm = display.createFormLogic("UDIA_DISPLAY", MtfConstants.EFlow.SHOW_FORM);

				display.setVariable("UDIA_DISPLAY.untqty", efCntqty.getText());
				display.setVariable("UDIA_DISPLAY.invtid", efInvid.getText());
				display.setVariable("UDIA_DISPLAY.prtnum", efPrtnum.getText());
				display.setVariable("UDIA_DISPLAY.prt_client_id",
						efPrtClientId.getText());
				display.setVariable("UDIA_DISPLAY.prevForm", "INV_ADJUST");
				display.setVariable("UDIA_DISPLAY.displayMode", "1");
				display.setVariable(
						"UDIA_DISPLAY.inv_attr_dte1",
						wmdMtf.getDateInCustomFormat(
								"inv_attr_dte1",
								display.getVariable("UDIA_DISPLAY.inv_attr_dte1"),
								"UDIA_DISPLAY"));

				display.setVariable(
						"UDIA_DISPLAY.inv_attr_dte2",
						wmdMtf.getDateInCustomFormat(
								"inv_attr_dte2",
								display.getVariable("UDIA_DISPLAY.inv_attr_dte2"),
								"UDIA_DISPLAY"));

				newFrm.run();
				udiaMocaClause = wmdMtf.getUdia().getUDIAWhereList(display,
						"UDIA_DISPLAY", false);
				udiaSQLClause = wmdMtf.getUdia().getUDIAWhereList(display,
						"UDIA_DISPLAY", true);
				efUdiaClause.setText(udiaMocaClause);
				efUdiaSQLClause.setText(udiaSQLClause);

			}
			if (shouldReenterExistingCount()) {
				FormUtils.displayQuantityCaptureForm(display, efPrtnum.getText(),
						efPrtClientId.getText(),
						(efInvStoloc.getText().isEmpty()) ? efInvadjloc.getText() : efInvStoloc.getText(),
								efLodnum.getText());

				display.setVariable("global.inv_adjust_scanned_qty",
						display.getVariable("QUANTITY_CAPTURE.untqty"));
				if (efAuditLvl.getText().equals("4")) {
					if ((!(display.getVariable(
							"global.inv_adjust_scanned_qty").equals("0")))
							&& (!(display.getVariable(
									"global.inv_adjust_scanned_qty")
									.equals("1")))) {
						FormUtils.showErrorDisplayForm(display,
						"errInvalidSrlDtlQty");
						reenterQuantity();
					}
				}
				display.beep();
				if (efPrtnum.getText() == null || efPrtnum.getLength() <= 0) {
					newFrm = display.createFormLogic("INV_ADJUST");
					newFrm.run();
				}
				/*
				 * Now check the difference between the INVID count and all the
				 * detail counts, the difference * should not exceed the invid
				 * quantity.
				 */
				if (efInvtid.getText() != null && efInvtid.getLength() > 0
						&& !(efAdjflg.getText().equals("1"))) {
					try {
						rs = null;
						rs = session
								.executeDSQL("[select "
										+ display
												.getVariable("global.inv_adjust_scanned_qty")
										+ " - untqty diff_qty"
										+ " from rf_invadj"
										+ "  where prtnum = '"
										+ efPrtnum.getText()
										+ "'"
										+ "   and prt_client_id = '"
										+ efPrtClientId.getText()
										+ "'"
										+ "   and devcod = '"
										+ display.getVariable("global.devcod")
										+ "'"
										+ "   and cntbat = '"
										+ efCntbat.getText() + "']");
						if (rs.next()) {
							efDiffQty.setText(rs.getString("diff_qty"));
						}
					} catch (MocaException mox) {
					}

					if (efDiffQty.getText().compareTo("0") > 0) {
						FormUtils.showErrorDisplayForm(display,
								"errInvalidAdjQty");
						reenterQuantity();
					}
				}
				nulledWhereClause = createNulledClause();
				if (display.getVariable("INIT_POLICIES.iscustomsinstalled")
						.equals("Y")) {
					bondWhereClause = (" and rttn_id "
							+ (efRttnId.getText().isEmpty() ? " is NULL "
									: "= '" + efRttnId.getText() + "'")
							+ "  and cstms_cnsgnmnt_id "
							+ (efCstmsCnsgnmntId.getText().isEmpty() ? " is NULL "
									: "= '"
											+ efCstmsCnsgnmntId.getText()
											+ "'")
							+ "  and cstms_bond_flg = '"
							+ efCstmsBndFlg.getText()
							+ "'"
							+ " and dty_stmp_flg = '"
							+ efDtyStmpFlg.getText() + "'");
				} else {
					bondWhereClause = " and rttn_id is NULL "
							+ " and cstms_cnsgnmnt_id is NULL "
							+ " and cstms_bond_flg = 0 "
							+ " and dty_stmp_flg = 0 ";
				}
				if (efCntmod.getText().equals("3")) {
					if (efDtlnum.getText().length() > 0) {
						try {
							rs = null;
							rs = session
									.executeDSQL("    [update rf_invadj "
											+ "        set scanned_qty = '"
											+ display
													.getVariable("global.inv_adjust_scanned_qty")
											+ "'"
											+ "     where devcod='"
											+ display
													.getVariable("global.devcod")
											+ "'"
											+ "       and stoloc='"
											+ efInvadjloc.getText()
											+ "'"
											+ "       and oprcod='"
											+ efOprcod.getText()
											+ "'"
											+ "       and wh_id = '"
											+ display
													.getVariable("global.wh_id")
											+ "'"
											+ "       and cntbat='"
											+ efCntbat.getText()
											+ "'"
											+ "       and lodnum "
											+ (efLodnum.getText().isEmpty() ? " is null "
													: "= '"
															+ efLodnum
																	.getText()
															+ "' ")
											+ "        and prtnum='"
											+ efPrtnum.getText()
											+ "'"
											+ "       and lotnum = '"
											+ efLotnum.getText()
											+ "'"
											+ "       and orgcod = '"
											+ efOrgcod.getText()
											+ "'"
											+ "       and revlvl = '"
											+ efRevlvl.getText()
											+ "'"
											+ "       and nvl(to_char(mandte),'----') = "
											+ "            nvl(to_char(to_date('"
											+ efMocaMandte.getText()
											+ "')),'----') "
											+ "        and nvl(to_char(expire_dte),'----') = "
											+ "            nvl(to_char(to_date('"
											+ efMocaExpiredte.getText()
											+ "')),'----')"
											+ "        and prt_client_id='"
											+ efPrtClientId.getText()
											+ "'"
											+ "       and scanned_qty = 0 "
											+ "        and subnum = '"
											+ efSubnum.getText()
											+ "'"
											+ "       and cnt_seq_num='"
											+ display
													.getVariable("UNDIR_MAN_COUNT.cnt_seq_num")
											+ "'"
											+ "       and dtlnum = '"
											+ efDtlnum.getText()
											+ "' "
											+ nulledWhereClause
											+ udiaSQLClause
											+ bondWhereClause + "]");
						} catch (MocaException ex) {
							FormUtils.showErrorDisplayForm(display,
									"errCompletedCount");
						}
						newFrm = display.createFormLogic("INV_ADJUST");
						newFrm.run();
					}
					if (efSubnum.getText().length() > 0) {
						try {
							rs = null;
							rs = session
									.executeDSQL("    [update rf_invadj "
											+ "        set scanned_qty = '"
											+ display
													.getVariable("global.inv_adjust_scanned_qty")
											+ "'"
											+ "     where devcod = '"
											+ display
													.getVariable("global.devcod")
											+ "'"
											+ "       and stoloc = '"
											+ efInvadjloc.getText()
											+ "'"
											+ "       and oprcod = '"
											+ efOprcod.getText()
											+ "'"
											+ "       and wh_id = '"
											+ display
													.getVariable("global.wh_id")
											+ "'"
											+ "       and cntbat = '"
											+ efCntbat.getText()
											+ "'"
											+ "       and lodnum "
											+ (efLodnum.getText().isEmpty() ? " is null "
													: "= '"
															+ efLodnum
																	.getText()
															+ "' ")
											+ "        and prtnum = '"
											+ efPrtnum.getText()
											+ "'"
											+ "       and lotnum = '"
											+ efLotnum.getText()
											+ "'"
											+ "       and orgcod = '"
											+ efOrgcod.getText()
											+ "'"
											+ "       and revlvl = '"
											+ efRevlvl.getText()
											+ "'"
											+ "       and nvl(to_char(mandte),'----') = "
											+ "            nvl(to_char(to_date('"
											+ efMocaMandte.getText()
											+ "')),'----') "
											+ "        and nvl(to_char(expire_dte),'----') = "
											+ "            nvl(to_char(to_date('"
											+ efMocaExpiredte.getText()
											+ "')),'----')"
											+ "        and prt_client_id = '"
											+ efPrtClientId.getText()
											+ "'"
											+ "       and scanned_qty = 0 "
											+ "        and subnum = '"
											+ efSubnum.getText()
											+ "'"
											+ "       and cnt_seq_num='"
											+ display
													.getVariable("UNDIR_MAN_COUNT.cnt_seq_num")
											+ "' " + nulledWhereClause
											+ udiaSQLClause + bondWhereClause
											+ "]");
						} catch (MocaException ex) {
							FormUtils.showErrorDisplayForm(display,
									"errCompletedCount");
						}
						newFrm = display.createFormLogic("INV_ADJUST");
						newFrm.run();
					}
					/* Adjusting at the loc/invtid level */
					try {
						rs = null;
						rs = session
								.executeDSQL("[update rf_invadj"
										+ "     set scanned_qty = '"
										+ display
												.getVariable("global.inv_adjust_scanned_qty")
										+ "' "
										+ "  where devcod='"
										+ display.getVariable("global.devcod")
										+ "' "
										+ "    and stoloc='"
										+ efInvadjloc.getText()
										+ "' "
										+ "    and oprcod='"
										+ efOprcod.getText()
										+ "' "
										+ "    and wh_id = '"
										+ display.getVariable("global.wh_id")
										+ "' "
										+ "    and cntbat='"
										+ efCntbat.getText()
										+ "' "
										+ "    and lodnum "
										+ (efLodnum.getText().isEmpty() ? " is null "
												: "= '" + efLodnum.getText()
												+ "' ")
												+ "    and prtnum='"
												+ efPrtnum.getText()
												+ "' "
												+ "    and lotnum = '"
												+ efLotnum.getText()
												+ "' "
												+ "    and orgcod = '"
												+ efOrgcod.getText()
												+ "' "
												+ "    and revlvl = '"
												+ efRevlvl.getText()
												+ "' "
												+ "    and nvl(to_char(mandte),'----') = "
												+ "        nvl(to_char(to_date('"
												+ efMocaMandte.getText()
												+ "')),'----')"
												+ "    and nvl(to_char(expire_dte),'----') = "
												+ "        nvl(to_char(to_date('"
												+ efMocaExpiredte.getText()
												+ "')),'----')"
												+ "    and prt_client_id='"
												+ efPrtClientId.getText()
												+ "' "
												+ "    and scanned_qty=0 "
												+ "    and cnt_seq_num='"
												+ display.getVariable("UNDIR_MAN_COUNT.cnt_seq_num")
												+ "' " + nulledWhereClause
												+ udiaSQLClause
												+ bondWhereClause + "]");
					} catch (MocaException ex) {
						FormUtils.showErrorDisplayForm(display,
								"errCompletedCount");
					}
					newFrm = display.createFormLogic("INV_ADJUST");
					newFrm.run();
				}

				try {
					rs = null;
					if (efColnam.getText().length() > 0) {
						rs = session
								.executeDSQL("    [select 'x'"
										+ "        from rf_invadj"
										+ "       where devcod = '"
										+ display.getVariable("global.devcod")
										+ "'"
										+ "       and stoloc = '"
										+ efInvadjloc.getText()
										+ "'"
										+ "       and wh_id  = '"
										+ display.getVariable("global.wh_id")
										+ "'"
										+ "       and oprcod = '"
										+ efOprcod.getText()
										+ "'"
										+ "       and "
										+ display
												.getVariable("INV_ADJUST.colnam")
										+ " = '"
										+ display
												.getVariable("INV_ADJUST.actual_invid")
										+ "'"
										+ "       and prtnum = '"
										+ efPrtnum.getText()
										+ "'"
										+ "       and lotnum = '"
										+ efLotnum.getText()
										+ "'"
										+ "       and orgcod = '"
										+ efOrgcod.getText()
										+ "'"
										+ "       and revlvl = '"
										+ efRevlvl.getText()
										+ "'"
										+ "       and nvl(to_char(mandte),'----') = "
										+ "            nvl(to_char(to_date('"
										+ efMocaMandte.getText()
										+ "')),'----') "
										+ "        and nvl(to_char(expire_dte),'----') = "
										+ "            nvl(to_char(to_date('"
										+ efMocaExpiredte.getText()
										+ "')),'----')"
										+ "        and scanned_qty > 0"
										+ nulledWhereClause + bondWhereClause
										+ "]");
					} else {
						rs = session
								.executeDSQL("    [select 'x'"
										+ "        from rf_invadj"
										+ "       where devcod = '"
										+ display.getVariable("global.devcod")
										+ "'"
										+ "       and stoloc = '"
										+ efInvadjloc.getText()
										+ "'"
										+ "       and wh_id  = '"
										+ display.getVariable("global.wh_id")
										+ "'"
										+ "       and oprcod = '"
										+ efOprcod.getText()
										+ "'"
										+ "       and prtnum = '"
										+ efPrtnum.getText()
										+ "'"
										+ "       and lotnum = '"
										+ efLotnum.getText()
										+ "'"
										+ "       and orgcod = '"
										+ efOrgcod.getText()
										+ "'"
										+ "       and revlvl = '"
										+ efRevlvl.getText()
										+ "'"
										+ "       and nvl(to_char(mandte),'----') = "
										+ "            nvl(to_char(to_date('"
										+ efMocaMandte.getText()
										+ "')),'----') "
										+ "        and nvl(to_char(expire_dte),'----') = "
										+ "            nvl(to_char(to_date('"
										+ efMocaExpiredte.getText()
										+ "')),'----')"
										+ "        and scanned_qty > 0"
										+ nulledWhereClause + bondWhereClause
										+ "]");
					}
					FormUtils.showErrorDisplayForm(display,
							"errUncompleteSerInv");
					reenterQuantity();
				} catch (MocaException ex) {
				}

				IForm frm = display.getPreviousFormOnStack();
				if (frm != null && frm.getIdentifier().equals("COUNT_AUDIT")) {
					int sum_retry_flg = 0;
					String orig_untqty = "0";
					String orig_catch_qty = "0";
					boolean discrepancy_flg = false;
					try {
						rs = null;
						rs = session
								.executeCommand("[select sum_retry_flg"
										+ "    from cnttyp, "
										+ "        cntwrk"
										+ "    where cnttyp.cnttyp = cntwrk.cnttyp "
										+ "    and cntgrp = '"
										+ display
												.getVariable("COUNT_AUDIT.cntgrp")
										+ "'] catch(-1403)");
						rs.next();
						sum_retry_flg = rs.getInt("sum_retry_flg");
						if (sum_retry_flg == 1) {
							try {
								rs = null;
								rs = session
										.executeCommand("list inventory for rf adjustment "
												+ " where stoloc = '"
												+ display
														.getVariable("COUNT_AUDIT.stoloc")
														+ "' "
														+ " and "
														+ efColnam.getText()
														+ " = '"
														+ efActualInvid
																.getText() + "' ");
								rs.next();
								orig_untqty = rs.getString("untqty");
								orig_catch_qty = rs.getString("catch_qty");
								if (!(orig_untqty
										.equals(display
												.getVariable("global.inv_adjust_scanned_qty")))) {
									discrepancy_flg = true;
								} else {
									if (efCatchCod.getText().equals("R")) {
										if (!(orig_catch_qty
												.equals(efScannedCtchQty
														.getText()))) {
											discrepancy_flg = true;
										}
									}
								}
								if (discrepancy_flg) {
									if (fieldScannedCtchQty == null
											|| fieldInvtid == null
											|| fieldPrtNum == null
											|| fieldScannedQty == null
											|| fieldPrtClientId == null
											|| !(fieldScannedCtchQty
													.equals(efScannedCtchQty
															.getText()))
															|| !(fieldInvtid
																	.equals(efInvtid
																			.getText()))
																			|| !(fieldPrtNum
																					.equals(efPrtnum
																							.getText()))
																							|| !(fieldScannedQty
																									.equals(display
																											.getVariable("global.inv_adjust_scanned_qty")))
																											|| !(fieldPrtClientId
																													.equals(efPrtClientId
																															.getText()))) {
										/*
										 * First discrepancy for these values:
										 * warn and remember them
										 */
										display.beep();
										FormUtils.showErrorDisplayForm(
												display,
										"errUnexpectedEntry");
										fieldScannedCtchQty = efScannedCtchQty
												.getText();
										fieldInvtid = efInvtid.getText();
										fieldPrtNum = efPrtnum.getText();
										fieldScannedQty = display
												.getVariable("global.inv_adjust_scanned_qty");
										fieldPrtClientId = efPrtClientId
												.getText();
										return false;
									} else {
										/*
										 * Same values entered again after the
										 * warning: accept them
										 */
										fieldScannedCtchQty = null;
										fieldInvtid = null;
										fieldPrtNum = null;
										fieldScannedQty = null;
										fieldPrtClientId = null;
									}
								}
							} catch (MocaException e) {
							}
						}
					} catch (MocaException e) {
					}
				}
				if (efCntmod.getText().equals("2")) {
					if (efAdjMthd.getText().equals("M")) {
						try {
							rs = null;
							rs = session
									.executeDSQL(" check serial number capture required "
											+ "  where prtnum = '"
											+ display
													.getVariable("INV_ADJUST.prtnum")
											+ "'"
											+ "   and prt_client_id = '"
											+ display
													.getVariable("INV_ADJUST.prt_client_id")
											+ "'"
											+ "    and cur_frm_typ = '"
											+ "INBOUND"
											+ "'"
											+ "    and wh_id = '"
											+ display.getVariable("global.wh_id")
											+ "'");
							if (!(efTotUntqty.getText().equals(display
									.getVariable("global.inv_adjust_scanned_qty")))) {
								display.setVariable(
										"INV_ADJUST_REFRNC.action", "YU");
								display.setVariable(
										"INV_ADJUST_REFRNC.cstms_cnsgnmnt_id",
										efCstmsCnsgnmntId.getText());
								display.setVariable(
										"INV_ADJUST_REFRNC.csmts_bond_flg ",
										efCstmsBndFlg.getText());
								display.setVariable(
										"INV_ADJUST_REFRNC.dty_stmp_flg",
										efDtyStmpFlg.getText());
								newFrm = display
										.createFormLogic("INV_ADJUST_REFRNC");
								newFrm.run();
							} else {
								try {
									rs = null;
									rs = session
											.executeDSQL("[update rf_invadj "
													+ "set cnt_seq_num='"
													+ display
															.getVariable("INV_ADJUST.cnt_seq_num")
													+ "'"
													+ ", scanned_qty = "
													+ display
															.getVariable("global.inv_adjust_scanned_qty")
													+ ", scanned_ctch_qty = "
													+ display
															.getVariable("INV_ADJUST.scanned_ctch_qty")
													+ ", moddte = sysdate"
													+ ", mod_usr_id = '"
													+ display
															.getVariable("global.usr_id")
															+ "'"
															+ " where "
															+ display
																	.getVariable("INV_ADJUST.colnam")
																	+ " = '"
																	+ display
																			.getVariable("INV_ADJUST.actual_invid")
																			+ "'"
																			+ " and prtnum = '"
																			+ display
																					.getVariable("INV_ADJUST.prtnum")
																					+ "'"
																					+ " and prt_client_id = '"
																					+ display
																							.getVariable("INV_ADJUST.prt_client_id")
																							+ "'"
																							+ " and invsts = '"
																							+ display
																									.getVariable("INV_ADJUST.invsts")
																									+ "'"
																									+ " and lotnum = '"
																									+ display
																											.getVariable("INV_ADJUST.lotnum")
																											+ "'"
																											+ " and orgcod = '"
																											+ display
																													.getVariable("INV_ADJUST.orgcod")
																													+ "'"
																													+ " and nvl(supnum, '----') = nvl('"
																													+ efSupnum
																															.getText()
																															+ "', '----') and revlvl = '"
																															+ display
																																	.getVariable("INV_ADJUST.revlvl")
																																	+ "' and nvl(to_char(mandte),'----') ="
																																	+ " nvl(to_char(to_date('"
																																	+ efMocaMandte
																																			.getText()
																																			+ "')),'----') and "
																																			+ "nvl(to_char(expire_dte),'----') = "
																																			+ "nvl(to_char(to_date('"
																																			+ efMocaExpiredte
																																					.getText()
																																					+ "')),'----')"
																																					+ " and untcas = "
																																					+ display
																																							.getVariable("INV_ADJUST.untcas")
																																							+ " and untpak = "
																																							+ display
																																									.getVariable("INV_ADJUST.untpak")
																																									+ " and stoloc = '"
																																									+ display
																																											.getVariable("INV_ADJUST.invadjloc")
																																											+ "'"
																																											+ " and wh_id = '"
																																											+ display
																																													.getVariable("global.wh_id")
																																													+ "'"
																																													+ " and devcod = '"
																																													+ display
																																															.getVariable("global.devcod")
																																															+ "'"
																																															+ " and oprcod = '"
																																															+ display
																																																	.getVariable("INV_ADJUST.oprcod")
																																																	+ "'"
																																																	+ udiaSQLClause
																																																	+ "]");
								} catch (MocaException ex) {
								}
								newFrm = display.createFormLogic("INV_ADJUST");
								newFrm.run();
							}
						} catch (MocaException mox) {
							/*
							 * ( serial number capture check failed: use the
							 * prompt-reason flag )
							 */
							if (efRfPrmptReaFlg.getText().equals("1")) {
								if (!(efTotUntqty
										.getText()
										.equals(display
												.getVariable("global.inv_adjust_scanned_qty")))) {
									display.setVariable(
											"INV_ADJUST_REFRNC.action", "YU");
									display.setVariable(
											"INV_ADJUST_REFRNC.cstms_cnsgnmnt_id",
											efCstmsCnsgnmntId.getText());
									display.setVariable(
											"INV_ADJUST_REFRNC.csmts_bond_flg ",
											efCstmsBndFlg.getText());
									display.setVariable(
											"INV_ADJUST_REFRNC.dty_stmp_flg",
											efDtyStmpFlg.getText());
									newFrm = display
											.createFormLogic("INV_ADJUST_REFRNC");
									newFrm.run();
								} else {
									try {
										rs = null;
										rs = session
												.executeDSQL(" check serial number capture required "
														+ "  where prtnum = '"
														+ display
																.getVariable("INV_ADJUST.prtnum")
														+ "'"
														+ "    and prt_client_id = '"
														+ display
																.getVariable("INV_ADJUST.prt_client_id")
														+ "'"
														+ "   and wh_id = '"
														+ display
																.getVariable("global.wh_id")
														+ "'"
														+ "    and cur_frm_typ = '"
														+ "INBOUND"
														+ "'");
										try {
											rs = null;
											rs = session
													.executeDSQL("[update rf_invadj "
															+ "set cnt_seq_num='"
															+ display
																	.getVariable("INV_ADJUST.cnt_seq_num")
															+ "'"
															+ ", scanned_qty = "
															+ display
																	.getVariable("global.inv_adjust_scanned_qty")
															+ ", scanned_ctch_qty = "
															+ display
																	.getVariable("INV_ADJUST.scanned_ctch_qty")
															+ ", moddte = sysdate, "
															+ "mod_usr_id = '"
															+ display
																	.getVariable("global.usr_id")
																	+ "'"
																	+ " where "
																	+ display
																			.getVariable("INV_ADJUST.colnam")
																			+ " = '"
																			+ display
																					.getVariable("INV_ADJUST.actual_invid")
																					+ "'"
																					+ " and prtnum = '"
																					+ display
																							.getVariable("INV_ADJUST.prtnum")
																							+ "'"
																							+ " and prt_client_id = '"
																							+ display
																									.getVariable("INV_ADJUST.prt_client_id")
																									+ "'"
																									+ " and invsts = '"
																									+ display
																											.getVariable("INV_ADJUST.invsts")
																											+ "'"
																											+ " and lotnum = '"
																											+ display
																													.getVariable("INV_ADJUST.lotnum")
																													+ "'"
																													+ " and orgcod = '"
																													+ display
																															.getVariable("INV_ADJUST.orgcod")
																															+ "'"
																															+ " and supnum = '"
																															+ efSupnum
																																	.getText()
																																	+ "'"
																																	+ " and revlvl = '"
																																	+ display
																																			.getVariable("INV_ADJUST.revlvl")
																																			+ "' "
																																			+ "and nvl(to_char(mandte),'----')"
																																			+ " = nvl(to_char(to_date('"
																																			+ efMocaMandte
																																					.getText()
																																					+ "')),'----') and "
																																					+ "nvl(to_char(expire_dte),'----')"
																																					+ " = nvl(to_char(to_date('"
																																					+ efMocaExpiredte
																																							.getText()
																																							+ "')),'----')"
																																							+ " and untcas = "
																																							+ display
																																									.getVariable("INV_ADJUST.untcas")
																																									+ " and untpak = "
																																									+ display
																																											.getVariable("INV_ADJUST.untpak")
																																											+ " and stoloc = '"
																																											+ display
																																													.getVariable("INV_ADJUST.invadjloc")
																																													+ "'"
																																													+ " and wh_id = '"
																																													+ display
																																															.getVariable("global.wh_id")
																																															+ "'"
																																															+ " and devcod = '"
																																															+ display
																																																	.getVariable("global.devcod")
																																																	+ "'"
																																																	+ " and oprcod = '"
																																																	+ display
																																																			.getVariable("INV_ADJUST.oprcod")
																																																			+ "'"
																																																			+ udiaSQLClause
																																																			+ bondWhereClause
																																																			+ "]");
										} catch (MocaException ex1) {
										}
										newFrm = display
												.createFormLogic("INV_ADJUST");
										newFrm.run();
									} catch (MocaException mox2) {
										/*
										 * ( 3. skip regulatory prompt flow )
										 */
									}
								}
							}
						}
					}
					/*
					 * ( write the counted quantity through the rf inventory adjust command )
					 */
					try {
						rs = null;
						rs = session
								.executeDSQL("write rf inventory adjust where devcod='"
										+ display
												.getVariable("global.devcod")
												+ "'"
												+ " and stoloc='"
												+ efInvadjloc.getText()
												+ "'"
												+ " and oprcod='"
												+ efOprcod.getText()
												+ "'"
												+ " and wh_id='"
												+ display
														.getVariable("global.wh_id")
														+ "'"
														+ " and cntbat='"
														+ efCntbat.getText()
														+ "'"
														+ " and lodnum='"
														+ efLodnum.getText()
														+ "'"
														+ " and subnum='"
														+ efSubnum.getText()
														+ "'"
														+ " and dtlnum = '"
														+ efDtlnum.getText()
														+ "'"
														+ " and prtnum='"
														+ efPrtnum.getText()
														+ "'"
														+ " and prt_client_id='"
														+ efPrtClientId
														.getText()
														+ "'"
														+ " and invsts='"
														+ efInvsts.getText()
														+ "'"
														+ " and lotnum='"
														+ efLotnum.getText()
														+ "'"
														+ " and sup_lotnum='"
														+ efSupLotnum.getText()
														+ "'"
														+ " and orgcod='"
														+ efOrgcod.getText()
														+ "'"
														+ " and revlvl='"
														+ efRevlvl.getText()
														+ "'"
														+ " and supnum='"
														+ efSupnum.getText()
														+ "'"
														+ " and mandte = '"
														+ efMocaMandte.getText()
														+ "'"
														+ " and expire_dte = '"
														+ efMocaExpiredte
														.getText()
														+ "'"
														+ " and untcas='"
														+ efUntcas.getText()
														+ "'"
														+ " and untpak='"
														+ efUntpak.getText()
														+ "'"
														+ " and untqty='"
														+ efTotUntqty.getText()
														+ "'"
														+ " and catch_qty='"
														+ efCatchQty.getText()
														+ "'"
														+ " and scanned_qty='"
														+ display
																.getVariable("global.inv_adjust_scanned_qty")
																+ "'"
																+ " and scanned_ctch_qty='"
																+ efScannedCtchQty.getText()
																+ "'"
																+ " and audit_lvl='"
																+ efAuditLvl.getText()
																+ "'"
																+ " and adj_ref1='"
																+ efAdjRef1.getText()
																+ "'"
																+ " and adj_ref2='"
																+ efAdjRef2.getText()
																+ "'"
																+ " and reacod='"
																+ efReacod.getText()
																+ "'"
																+ " and cnt_seq_num='"
																+ efCntSeqNum
																.getText()
																+ "' "
																+ udiaMocaClause
																+ bondWhereClause);
					} catch (MocaException ex) {
					}
					newFrm = display.createFormLogic("INV_ADJUST");
					newFrm.run();
				}
				if (!(efOprtyp.getText().equals("AUDIT"))) {
					/*
					 * ( prompt for adjustment reference if qty changed )
					 */
					if (!(efTotUntqty.getText().equals(display
							.getVariable("global.inv_adjust_scanned_qty")))) {
						display.setVariable("INV_ADJUST_REFRNC.action", "U");
						display.setVariable("INV_ADJUST_REFRNC.cstms_cnsgnmnt_id",
								efCstmsCnsgnmntId.getText());
						display.setVariable("INV_ADJUST_REFRNC.csmts_bond_flg ",
								efCstmsBndFlg.getText());
						display.setVariable("INV_ADJUST_REFRNC.dty_stmp_flg",
								efDtyStmpFlg.getText());
						newFrm = display.createFormLogic("INV_ADJUST_REFRNC");
						newFrm.run();
					}
				} else if (efOprtyp.getText().equals("AUDIT")) {
					efDstloc.setText("PERM-CNT-LOC");
					/*
					 * ( for audit count )
					 */
					try {
						rs = null;
						rs = session
								.executeDSQL("[select aremst.lost_loc lostloc"
										+ "    from locmst, aremst"
										+ "   where aremst.arecod = locmst.arecod "
										+ "    and aremst.wh_id = locmst.wh_id "
										+ "    and locmst.stoloc = '"
										+ efInvStoloc.getText()
										+ "'"
										+ " and locmst.wh_id = '"
										+ display
												.getVariable("global.wh_id")
												+ "']");
						if (rs.next()) {
							efLostloc.setText(rs.getString("lostloc"));
						}
					} catch (MocaException ex1) {
						display.beep();
						FormUtils.showErrorDisplayForm(display,
								ex1.getLocalizedMessage());
						frmMain.resetMessageLine();
						reenterQuantity();
					}
					if (efLostloc.getText() != null
							&& efLostloc.getLength() > 0) {
						efDstloc.setText(efLostloc.getText());
					}
					if (efDstloc.getText().equals("PERM-CNT-LOC")) {
						if (!(efTotUntqty
								.getText()
								.equals(display
										.getVariable("global.inv_adjust_scanned_qty")))) {
							display.setVariable("INV_ADJUST_REFRNC.action", "U");
							display.setVariable("INV_ADJUST_REFRNC.cstms_cnsgnmnt_id",
									efCstmsCnsgnmntId.getText());
							display.setVariable("INV_ADJUST_REFRNC.csmts_bond_flg ",
									efCstmsBndFlg.getText());
							display.setVariable("INV_ADJUST_REFRNC.dty_stmp_flg",
									efDtyStmpFlg.getText());
							newFrm = display.createFormLogic("INV_ADJUST_REFRNC");
							newFrm.run();
						}
					} else if (!(efDstloc.getText().equals("PERM-CNT-LOC"))) {
						if (!(efTotUntqty
								.getText()
								.equals(display
										.getVariable("global.inv_adjust_scanned_qty")))) {
							display.setVariable("INV_ADJUST_REFRNC.action", "U");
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
				}
				if (!(efOprcod.getText().equals("RCNT"))) {
					if (frmMain
							.promptMessageYN("dlgOkToUpdate") == 0) {
						newFrm = display.createFormLogic("INV_ADJUST");
						newFrm.run();
					}
				}

				/*
				 * ( update rf_invadj for the actual invid entered )
				 */
				if (efActualInvid.getText() != null
						&& efActualInvid.getLength() > 0) {
					try {
						rs = null;
						rs = session
								.executeDSQL("[update rf_invadj"
										+ " set scanned_qty = "
										+ display
												.getVariable("global.inv_adjust_scanned_qty")
												+ "        , scanned_ctch_qty = "
												+ efScannedCtchQty.getText()
												+ ", moddte = sysdate"
												+ ", mod_usr_id = '"
												+ display
														.getVariable("global.usr_id")
														+ "'"
														+ " where "
														+ efColnam.getText()
														+ " = '"
														+ efActualInvid.getText()
														+ "'"
														+ "   and prtnum = '"
														+ efPrtnum.getText()
														+ "'"
														+ "   and prt_client_id = '"
														+ efPrtClientId.getText()
														+ "'"
														+ "   and invsts = '"
														+ efInvsts.getText()
														+ "'"
														+ "   and lotnum = '"
														+ efLotnum.getText()
														+ "'"
														+ "   and sup_lotnum = '"
														+ efSupLotnum.getText()
														+ "'"
														+ "   and orgcod = '"
														+ efOrgcod.getText()
														+ "'"
														+ "   and revlvl = '"
														+ efRevlvl.getText()
														+ "'"
														+ "   and supnum = '"
														+ efSupnum.getText()
														+ "'"
														+ "   and nvl(to_char(mandte),'----') = "
														+ "nvl(to_char(to_date('"
														+ efMocaMandte.getText()
														+ "')),'----')"
														+ " and nvl(to_char(expire_dte),'----')"
														+ " = nvl(to_char(to_date('"
														+ efMocaExpiredte
														.getText()
														+ "')),'----')"
														+ "    and untcas = "
														+ efUntcas.getText()
														+ "    and untpak = "
														+ efUntpak.getText()
														+ "    and stoloc = '"
														+ efInvadjloc.getText()
														+ "'"
														+ "   and devcod = '"
														+ display
																.getVariable("global.devcod")
																+ "'"
																+ "   and oprcod = '"
																+ efOprcod.getText()
																+ "' "
																+ udiaSQLClause
																+ bondWhereClause + "]");
					} catch (MocaException ex) {
						FormUtils.showErrorDisplayForm(display,
								"errUpdateRfInvadj");
						reenterQuantity();
					}
				} else if (efActualInvid.getText() == null
						|| efActualInvid.getLength() <= 0) {
					try {
						rs = null;
						rs = session
								.executeDSQL("[update rf_invadj"
										+ " set scanned_qty = "
										+ display
												.getVariable("global.inv_adjust_scanned_qty")
												+ "        , scanned_ctch_qty = "
												+ efScannedCtchQty.getText()
												+ "  where prtnum = '"
												+ efPrtnum.getText()
												+ "'"
												+ "   and prt_client_id = '"
												+ efPrtClientId.getText()
												+ "'"
												+ "   and invsts = '"
												+ efInvsts.getText()
												+ "'"
												+ "   and lotnum = '"
												+ efLotnum.getText()
												+ "'"
												+ "   and sup_lotnum = '"
												+ efSupLotnum.getText()
												+ "'"
												+ "   and orgcod = '"
												+ efOrgcod.getText()
												+ "'"
												+ "   and revlvl = '"
												+ efRevlvl.getText()
												+ "'"
												+ "   and supnum = '"
												+ efSupnum.getText()
												+ "'"
												+ "   and nvl(to_char(mandte),'----') = "
												+ "nvl(to_char(to_date('"
												+ efMocaMandte.getText()
												+ "')),'----')"
												+ " and nvl(to_char(expire_dte),'----')"
												+ " = nvl(to_char(to_date('"
												+ efMocaExpiredte.getText()
												+ "')),'----')"
												+ "    and untcas = "
												+ efUntcas.getText()
												+ "    and untpak = "
												+ efUntpak.getText()
												+ "    and stoloc = '"
												+ efInvadjloc.getText()
												+ "'"
												+ "   and devcod = '"
												+ display
														.getVariable("global.devcod")
														+ "'"
														+ "   and oprcod = '"
														+ efOprcod.getText()
														+ "' "
														+ udiaSQLClause
														+ bondWhereClause + "]");
					} catch (MocaException ex) {
						FormUtils.showErrorDisplayForm(display,
								"errUpdateRfInvadj");
						reenterQuantity();
					}
				}
				if (efNumrows.getText().equals("1")) {
					newFrm = display.createFormLogic("INV_ADJUST");
					newFrm.run();
				}
				if (!efNumrows.getText().equals("0")) {
					if (efNumrows.getText().equals(efRownum.getText())) {
						newFrm = display.createFormLogic("INV_ADJUST");
						newFrm.run();
					} else if (!(efNumrows.getText().equals(efRownum.getText()))) {
						/*
						 * ( restore the rfadj bookmark and fetch the next row )
						 */
						retStatus = CMtfUtil.restoreBookMark(display, "rfadj_bm");
						rs = session.getGlobalMocaResults();
						efInvid.clear();
						if (rs != null && retStatus == 0) {
							retStatus = CMtfUtil.getResults(display);
							rs = session.getGlobalMocaResults();
						}
						if (retStatus == 0) {
							session.addBookMark("rfadj_bm", rs);
							efRownum.addString("1");
							cmdFkeyNext.setEnabled(false);
							if (!(efNumrows.getText().equals(efRownum
									.getText())))
								cmdFkeyNext.setEnabled(true);
							if (efLodnum.getText() != null
									&& efLodnum.getLength() > 0) {
								efInvid.setText(efLodnum.getText());
							}
							if (efSubnum.getText() != null
									&& efSubnum.getLength() > 0) {
								efInvid.setText(efSubnum.getText());
							}
							if (efDtlnum.getText() != null
									&& efDtlnum.getLength() > 0) {
								efInvid.setText(efDtlnum.getText());
							}
							try {
								rs = null;
								rs = session
										.executeDSQL("get rf part description "
												+ " where prtnum = '"
												+ efPrtnum.getText()
												+ "' and prt_client_id = '"
												+ efPrtClientId.getText()
												+ "' and wh_id = '"
												+ display.getVariable("global.wh_id")
												+ "'");
								if (rs.next())
									efPrtdsc.setText(rs.getString("lngdsc"));
							} catch (MocaException ex) {
							}
							if (efCatchCod.getText().equals("R")) {
								efCatchQty.setEnabled(false);
								efCatchQty.setVisible(true);
								efCatchQty.setEntryRequired(false);
								efScannedCtchQty.setEnabled(true);
								efScannedCtchQty.setVisible(true);
								efScannedCtchQty.setEntryRequired(false);
							} else if (!(efCatchCod.getText().equals("R"))) {
								efCatchQty.setVisible(false);
								efScannedCtchQty.setVisible(false);
							}
							efSavPrtnum.setText(efPrtnum.getText());
							efSavPrtClientId.setText(efPrtClientId.getText());
						}
					}
				}
				clearUDIADisplay();
				efUdiaClause.setText("");
				efUdiaSQLClause.setText("");
				udiaMocaClause = "";
				udiaSQLClause = "";
				lotflg = false;
				sup_lot_flg = false;
				orgflg = false;
				revflg = false;
				setFieldState();
				mandteflg = false;
				expire_dteflg = false;

			} else {
				efInvid.setFocus();
			}
			return false;
		}

	}
}
