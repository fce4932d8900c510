package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.mtf.CMtfUtil;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.ICommand;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

public class UndirTransfer extends AFormLogic {
	public IEntryField efCatchCod, efCatchQty, efInvsts, efLotnum,
			efSupLotnum, efOrgcod, efPartialflg, efPrtClientId, efPrtnum,
			efRevlvl, efSrcInvtid, efSrcUntqty, efSrcqty, efSupnum, efUntqty,
			efUomCod, efWrkref, efManDte, efExpireDte, efFtpcod, efTotEntqty;

	private ICommand cmdFkeyQtyCapture;

	public CWmdMtfUtil wmdMtf = (CWmdMtfUtil) session.getGlobalObjMap().get(
			"WMDMTF");

	private class UomCodActions extends CWidgetActionAdapter {
		@Override
		public boolean onFieldEntry(IInteractiveWidget ef) throws Exception {
			cmdFkeyQtyCapture.setEnabled(true);
			efUntqty.setEnabled(true);

			return true;
		}

		public boolean onFieldExit(IInteractiveWidget ef) throws Exception {
			MocaResults totQtyRes = null;
			int retStatus = 0;

			cmdFkeyQtyCapture.setEnabled(false);

			efUntqty.setEnabled(true);

			if (CMtfUtil.length(efPrtnum) > 0) {
				try {
					totQtyRes = null;
					retStatus = 0;

					totQtyRes = session.executeDSQL(" get quantity by uom for part "
							+ "  where prtnum = '"
							+ efPrtnum.getText()
							+ "'"
							+ "    and prt_client_id = '"
							+ efPrtClientId.getText()
							+ "'"
							+ "    and ftpcod = '"
							+ efFtpcod.getText()
							+ "'"
							+ "    and uomqty = '"
							+ efUntqty.getText()
							+ "'"
							+ "    and uomcod = '"
							+ efUomCod.getText()
							+ "'"
							+ "    and wh_id = '"
							+ display.getVariable("global.wh_id") + "'");

					totQtyRes.next();

					if (totQtyRes.getInt("untqty") != 0) {
						efTotEntqty.setText(totQtyRes.getString("untqty"));
						efSrcqty.setText(totQtyRes.getString("untqty"));
						efUntqty.setText(totQtyRes.getString("untqty"));

						MocaResults rs = null;
						try {
							retStatus = 0;
							boolean hasFtpcod = !efFtpcod.getText().equals("");

							rs = session
									.executeDSQL(" if ("
											+ hasFtpcod
											+ ")"
											+ " { "
											+ "    [select uomcod "
											+ "       from prtftp_dtl "
											+ "      where prtnum = '"
											+ efPrtnum.getText()
											+ "'"
											+ "        and ftpcod = '"
											+ efFtpcod.getText()
											+ "'"
											+ "        and prt_client_id = '"
											+ efPrtClientId.getText()
											+ "'"
											+ "        and wh_id = '"
											+ display
													.getVariable("global.wh_id")
											+ "'"
											+ "        and stk_flg = '1'] "
											+ " } "
											+ " else "
											+ " { "
											+ "    [select ftpcod "
											+ "       from prtftp "
											+ "      where wh_id = '"
											+ display
													.getVariable("global.wh_id")
											+ "'"
											+ "        and prt_client_id = '"
											+ efPrtClientId.getText()
											+ "'"
											+ "        and prtnum ='"
											+ efPrtnum.getText()
											+ "'"
											+ "        and defftp_flg = '1'] "
											+ "     | "
											+ "     [select uomcod "
											+ "        from prtftp_dtl "
											+ "       where prtnum = '"
											+ efPrtnum.getText()
											+ "'"
											+ "        and ftpcod = @ftpcod "
											+ "        and prt_client_id = '"
											+ efPrtClientId.getText()
											+ "'"
											+ "        and wh_id = '"
											+ display
													.getVariable("global.wh_id")
											+ "'"
											+ "        and stk_flg = '1'] "
											+ " } ");
						} catch (MocaException e) {
							retStatus = e.getErrorCode();
						}

						if (retStatus == 0 && rs != null) {
							rs.next();
							efUomCod.setText(rs.getString("uomcod"));
						}

					} else {
						efTotEntqty.setText("0");
						efSrcqty.setText("0");
					}
				} catch (MocaException e) {
					display.beep();
					frmMain.displayErrorMessage();
					return false;
				}
			} else {
				efTotEntqty.setText(efUntqty.getText());
			}

			try {
				retStatus = 0;
				if (CMtfUtil.verify(display
						.getVariable("UNDIR_TRANSFER.prevForm"),
						"THRESH_SPLIT") == 1) {
					session.executeDSQL("validate rf transfer quantity "
							+ "    where invtid = '" + efSrcInvtid.getText()
							+ "' " + "      and prtnum = '"
							+ efPrtnum.getText() + "' "
							+ "      and prt_client_id = '"
							+ efPrtClientId.getText() + "' "
							+ "      and invsts = '" + efInvsts.getText()
							+ "' " + "      and lotnum = '"
							+ efLotnum.getText() + "' "
							+ "      and sup_lotnum = '"
							+ efSupLotnum.getText() + "' "
							+ "      and revlvl = '" + efRevlvl.getText()
							+ "' " + "      and orgcod = '"
							+ efOrgcod.getText() + "' " + "      and mandte = '"
							+ wmdMtf.getDateInStandardFormat("mandte",
									efManDte.getText(),
									"UNDIR_TRANSFER") + "' "
							+ "      and expire_dte = '"
							+ wmdMtf.getDateInStandardFormat("expire_dte",
									efExpireDte.getText(),
									"UNDIR_TRANSFER") + "' "
							+ "      and supnum = '" + efSupnum.getText() + "' "
							+ "      and actqty = '" + efTotEntqty.getText()
							+ "' " + "      and wrkref = '"
							+ efWrkref.getText() + "' "
							+ "      and wh_id = '"
							+ display.getVariable("global.wh_id") + "' ");
				} else {
					session.executeDSQL("validate rf transfer quantity "
							+ "    where invtid = '" + efSrcInvtid.getText()
							+ "' " + "      and prtnum = '"
							+ efPrtnum.getText() + "' "
							+ "      and prt_client_id = '"
							+ efPrtClientId.getText() + "' "
							+ "      and invsts = '" + efInvsts.getText()
							+ "' " + "      and lotnum = '"
							+ efLotnum.getText() + "' "
							+ "      and sup_lotnum = '"
							+ efSupLotnum.getText() + "' "
							+ "      and revlvl = '" + efRevlvl.getText()
							+ "' " + "      and orgcod = '"
							+ efOrgcod.getText() + "' "
							+ "      and supnum = '" + efSupnum.getText() + "' "
							+ "      and actqty = '" + efTotEntqty.getText()
							+ "' " + "      and wh_id = '"
							+ display.getVariable("global.wh_id") + "'  "
							+ "      and mandte = '"
							+ wmdMtf.getDateInStandardFormat("mandte",
									efManDte.getText(),
									"UNDIR_TRANSFER") + "' "
							+ "      and expire_dte = '"
							+ wmdMtf.getDateInStandardFormat("expire_dte",
									efExpireDte.getText(),
									"UNDIR_TRANSFER") + "'");
				}
			} catch (MocaException e) {
				retStatus = e.getErrorCode();

			}

			if (retStatus != 0) {
				display.beep();
				frmMain.displayErrorMessage();
				return false;
			} else {
				efCatchQty.clear();
				if (CMtfUtil.compare(efTotEntqty.getText(),
						efSrcUntqty.getText()) == -1) {
					efPartialflg.setText("1");

					if (CMtfUtil.verify(efCatchCod.getText(), "R") == 1) {
						efCatchQty.setEnabled(true);
						efCatchQty.setVisible(true);
						efCatchQty.setEntryRequired(true);
					} else if (CMtfUtil.verify(efCatchCod.getText(), "R") == 0) {
						efCatchQty.setVisible(false);
					}

				} else if (CMtfUtil.compare(efTotEntqty.getText(),
						efSrcUntqty.getText()) == 0) {
					efPartialflg.setText("0");
					efCatchQty.setVisible(false);
				}
			}
			return true;
		}
	}

	private class UntqtyActions extends CWidgetActionAdapter {

		@Override
		public boolean onFieldEntry(IInteractiveWidget ef) throws Exception {
			cmdFkeyQtyCapture.setEnabled(true);

			return true;
		}

		public boolean onFieldExit(IInteractiveWidget ef) throws Exception {
			int retStatus = 0;
			try {
				retStatus = 0;
				if (CMtfUtil.verify(display
						.getVariable("UNDIR_TRANSFER.prevForm"),
						"THRESH_SPLIT") == 1) {
					session.executeDSQL("validate rf transfer quantity "
							+ "    where invtid = '" + efSrcInvtid.getText()
							+ "' " + "      and prtnum = '"
							+ efPrtnum.getText() + "' "
							+ "      and prt_client_id = '"
							+ efPrtClientId.getText() + "' "
							+ "      and invsts = '" + efInvsts.getText()
							+ "' " + "      and lotnum = '"
							+ efLotnum.getText() + "' "
							+ "      and sup_lotnum = '"
							+ efSupLotnum.getText() + "' "
							+ "      and revlvl = '" + efRevlvl.getText()
							+ "' " + "      and orgcod = '"
							+ efOrgcod.getText() + "' " + "      and mandte = '"
							+ wmdMtf.getDateInStandardFormat("mandte",
									efManDte.getText(),
									"UNDIR_TRANSFER") + "' "
							+ "      and expire_dte = '"
							+ wmdMtf.getDateInStandardFormat("expire_dte",
									efExpireDte.getText(),
									"UNDIR_TRANSFER") + "' "
							+ "      and supnum = '" + efSupnum.getText() + "' "
							+ "      and actqty = '" + efUntqty.getText()
							+ "' " + "      and wrkref = '"
							+ efWrkref.getText() + "' "
							+ "      and wh_id = '"
							+ display.getVariable("global.wh_id") + "' ");
				} else {
					session.executeDSQL("validate rf transfer quantity "
							+ "    where invtid = '" + efSrcInvtid.getText()
							+ "' " + "      and prtnum = '"
							+ efPrtnum.getText() + "' "
							+ "      and prt_client_id = '"
							+ efPrtClientId.getText() + "' "
							+ "      and invsts = '" + efInvsts.getText()
							+ "' " + "      and lotnum = '"
							+ efLotnum.getText() + "' "
							+ "      and sup_lotnum = '"
							+ efSupLotnum.getText() + "' "
							+ "      and revlvl = '" + efRevlvl.getText()
							+ "' " + "      and orgcod = '"
							+ efOrgcod.getText() + "' "
							+ "      and supnum = '" + efSupnum.getText() + "' "
							+ "      and actqty = '" + efUntqty.getText()
							+ "' " + "      and wh_id = '"
							+ display.getVariable("global.wh_id") + "'  "
							+ "      and mandte = '"
							+ wmdMtf.getDateInStandardFormat("mandte",
									efManDte.getText(),
									"UNDIR_TRANSFER") + "' "
							+ "      and expire_dte = '"
							+ wmdMtf.getDateInStandardFormat("expire_dte",
									efExpireDte.getText(),
									"UNDIR_TRANSFER") + "'");
				}
			} catch (MocaException e) {
				retStatus = e.getErrorCode();
			}

			if (retStatus != 0) {
				display.beep();
				frmMain.displayErrorMessage();
				return CMtfUtil.reenter("");
			} else {
				efCatchQty.clear();

				if (CMtfUtil.compare(efUntqty.getText(), efSrcUntqty.getText()) == -1) {
					efPartialflg.setText("1");

					if (CMtfUtil.verify(efCatchCod.getText(), "R") == 1) {
						efCatchQty.setEnabled(true);
						efCatchQty.setVisible(true);
						efCatchQty.setEntryRequired(true);
					} else if (CMtfUtil.verify(efCatchCod.getText(), "R") == 0) {
						efCatchQty.setVisible(false);
					}

				} else if (CMtfUtil.compare(efUntqty.getText(),
						efSrcUntqty.getText()) == 0) {
					efPartialflg.setText("0");
					efCatchQty.setVisible(false);
				}
			}
			cmdFkeyQtyCapture.setEnabled(false);

			return true;
		}
	}
}
