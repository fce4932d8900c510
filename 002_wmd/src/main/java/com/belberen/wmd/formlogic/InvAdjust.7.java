package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.mtf.CMtfUtil;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;
import com.belberen.mtf.foundation.presentation.ACommand;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.ICommand;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IEntryField;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Form logic that steps through the inventory rows listed for the adjustment location and shows
 * the next one not yet counted.
 */
public class InvAdjust extends AFormLogic
{
	public IEntryField efActualInvid;
	public IEntryField efAdjRef1;
	public IEntryField efAdjRef2;
	public IEntryField efAgePflnam;
	public IEntryField efAuditLvl;
	public IEntryField efCatchCod;
	public IEntryField efCatchQty;
	public IEntryField efCatchUnttyp;
	public IEntryField efCntbat;
	public IEntryField efDteCod;
	public IEntryField efDtlnum;
	public IEntryField efInvadjloc;
	public IEntryField efInvid;
	public IEntryField efInvsts;
	public IEntryField efLodnum;
	public IEntryField efLotnum;
	public IEntryField efSupLotnum;
	public IEntryField efMandte;
	public IEntryField efExpiredte;
	public IEntryField efMocaMandte;
	public IEntryField efMocaExpiredte;
	public IEntryField efNumrows;
	public IEntryField efOprcod;
	public IEntryField efOrgcod;
	public IEntryField efPrtClientId;
	public IEntryField efPrtdsc;
	public IEntryField efPrtnum;
	public IEntryField efPrtnumInd;
	public IEntryField efReacod;
	public IEntryField efRevlvl;
	public IEntryField efRownum;
	public IEntryField efSavPrtClientId;
	public IEntryField efSavPrtnum;
	public IEntryField efScannedCtchQty;
	public IEntryField efSubnum;
	public IEntryField efTotUntqty;
	public IEntryField efUntcas;
	public IEntryField efUntpak;

	public ICommand cmdFkeyNext;

	private boolean lotflg;
	private boolean sup_lot_flg;
	private boolean orgflg;
	private boolean revflg;
	private boolean mandteflg;
	private boolean expire_dteflg;

	/**
	 * Advances to the next uncounted row. Position is kept in the "rfadj_bm" bookmark, so each
	 * press resumes where the last one stopped.
	 */
	private class FkeyNextCommand extends ACommand
	{
		private static final long serialVersionUID = 0L;

		public FkeyNextCommand()
		{
			super("cmdFkeyNext", "FkeyNext", "lblFkeyNext",'2');
		}

		@Override
		public void execute(IContainer _container)
		{
			MocaResults rs     = session.getGlobalMocaResults();
			MocaResults rs2    = null;
			int         retStatus = 0;
			String      sql    = "";

			// Only a restore that returns 0 lets the loop run. The global results are read again
			// afterwards because the restore may replace them.
			retStatus = CMtfUtil.restoreBookMark(display, "rfadj_bm");
			rs = session.getGlobalMocaResults();
			DateFormat  df     = new SimpleDateFormat("yyyyMMddHHmmss");
			// Cleared first so no identifier from the previous row survives if no eligible row is
			// found.
			efInvid.clear();
			efSavPrtnum.clear();
			efSavPrtClientId.clear();
			if (rs != null && retStatus == 0)
			{
				while (rs.next())
				{
					// Rebuilt for each row. It holds only the load, subload and detail filters
					// that this row has.
					sql = "";
					if (rs.getString("lodnum") != null && rs.getString("lodnum").length() > 0)
					{
						efLodnum.setText(rs.getString("lodnum"));
						sql = sql + " and lodnum = '" + quoteLiteral(efLodnum.getText()) + "'";
					}
					else
					{
						efLodnum.clear();
					}
					if (rs.getString("subnum") != null && rs.getString("subnum").length() > 0)
					{
						efSubnum.setText(rs.getString("subnum"));
						sql = sql + " and subnum = '" + quoteLiteral(efSubnum.getText()) + "'";
					}
					else
					{
						efSubnum.clear();
					}
					if (rs.getString("dtlnum") != null && rs.getString("dtlnum").length() > 0)
					{
						efDtlnum.setText(rs.getString("dtlnum"));
						sql = sql + " and dtlnum = '" + quoteLiteral(efDtlnum.getText()) + "'";
					}
					else
					{
						efDtlnum.clear();
					}
					// Unlike the three identifiers above, these fields keep their earlier value
					// when the row's column is null or empty.
					if (rs.getString("prtnum") != null && rs.getString("prtnum").length() > 0)
					{
						efPrtnum.setText(rs.getString("prtnum"));
						setPrtnumIndicator();
					}
					if (rs.getString("prt_client_id") != null && rs.getString("prt_client_id").length() > 0)
					{
						efPrtClientId.setText(rs.getString("prt_client_id"));
					}
					if (rs.getString("invsts") != null && rs.getString("invsts").length() > 0)
					{
						efInvsts.setText(rs.getString("invsts"));
					}
					if (rs.getString("lotnum") != null && rs.getString("lotnum").length() > 0)
					{
						efLotnum.setText(rs.getString("lotnum"));
					}
					final String supLotnum = rs.getString("sup_lotnum");
					if (supLotnum != null && !supLotnum.isEmpty())
					{
					    efSupLotnum.setText(supLotnum);
					}
					if (rs.getString("orgcod") != null && rs.getString("orgcod").length() > 0)
					{
						efOrgcod.setText(rs.getString("orgcod"));
					}
					if (rs.getString("mandte") != null && rs.getString("mandte").length() > 0)
					{
						// The raw value is kept for display. The 14-digit yyyyMMddHHmmss form is
						// passed to to_date in the counted-row query.
						efMocaMandte.setText(df.format(rs.getDateTime("mandte")));
						efMandte.setText(rs.getString("mandte"));
					}
					if (rs.getString("expire_dte") != null && rs.getString("expire_dte").length() > 0)
					{
						efMocaExpiredte.setText(df.format(rs.getDateTime("expire_dte")));
						efExpiredte.setText(rs.getString("expire_dte"));
					}
					if (rs.getString("revlvl") != null && rs.getString("revlvl").length() > 0)
					{
						efRevlvl.setText(rs.getString("revlvl"));
					}
					if (rs.getString("untcas") != null && rs.getString("untcas").length() > 0)
					{
						efUntcas.setText(rs.getString("untcas"));
					}
					if (rs.getString("untpak") != null && rs.getString("untpak").length() > 0)
					{
						efUntpak.setText(rs.getString("untpak"));
					}
					if (rs.getString("untqty") != null && rs.getString("untqty").length() > 0)
					{
						efTotUntqty.setText(rs.getString("untqty"));
					}
					if (rs.getString("catch_qty") != null && rs.getString("catch_qty").length() > 0)
					{
						efCatchQty.setText(rs.getString("catch_qty"));
					}
					if (rs.getString("scanned_qty") != null && rs.getString("scanned_qty").length() > 0)
					{
						display.setVariable("global.inv_adjust_scanned_qty", rs.getString("scanned_qty"));
					}
					if (rs.getString("scanned_ctch_qty") != null && rs.getString("scanned_ctch_qty").length() > 0)
					{
						efScannedCtchQty.setText(rs.getString("scanned_ctch_qty"));
					}
					if (rs.getString("audit_lvl") != null && rs.getString("audit_lvl").length() > 0)
					{
						efAuditLvl.setText(rs.getString("audit_lvl"));
					}
					if (rs.getString("age_pflnam") != null && rs.getString("age_pflnam").length() > 0)
					{
						efAgePflnam.setText(rs.getString("age_pflnam"));
					}
					if (rs.getString("catch_cod") != null && rs.getString("catch_cod").length() > 0)
					{
						efCatchCod.setText(rs.getString("catch_cod"));
					}
					if (rs.getString("catch_unttyp") != null && rs.getString("catch_unttyp").length() > 0)
					{
						efCatchUnttyp.setText(rs.getString("catch_unttyp"));
					}
					if (rs.getString("dte_code") != null && rs.getString("dte_code").length() > 0)
					{
						efDteCod.setText(rs.getString("dte_code"));
					}
					if (rs.getString("adj_ref1") != null && rs.getString("adj_ref1").length() > 0)
					{
						efAdjRef1.setText(rs.getString("adj_ref1"));
					}
					if (rs.getString("adj_ref2") != null && rs.getString("adj_ref2").length() > 0)
					{
						efAdjRef2.setText(rs.getString("adj_ref2"));
					}
					if (rs.getString("reacod") != null && rs.getString("reacod").length() > 0)
					{
						efReacod.setText(rs.getString("reacod"));
					}
					try
					{
						// Reset so that a failed query leaves null rather than the previous row's
						// result. A failure is then treated as "not counted".
						rs2 = null;
						// Looks for an existing count (cnt_seq_num > 0) of this exact inventory by
						// this device and operator. The nvl to '----' makes two null dates compare
						// equal.
						rs2 = session.executeDSQL("[" +
							"select 'x'" +
							"   from rf_invadj" +
							"  where devcod='" + quoteLiteral(display.getVariable("global.devcod")) + "'" +
							"  and stoloc='" + quoteLiteral(efInvadjloc.getText()) + "'" +
							"  and oprcod='" + quoteLiteral(efOprcod.getText()) + "'" +
							"  and wh_id='" + quoteLiteral(display.getVariable("global.wh_id")) + "'" +
							"  and cntbat='" + quoteLiteral(efCntbat.getText()) + "'" +
							"  "+sql+"" +
							"  and prtnum = '" + quoteLiteral(efPrtnum.getText()) + "'" +
							" and cnt_seq_num > 0" +
							"  and lotnum = '"+quoteLiteral(efLotnum.getText())+"'"
							+ " and sup_lotnum = '"+quoteLiteral(efSupLotnum.getText())+"'"
							+ " and orgcod = '"+quoteLiteral(efOrgcod.getText())+"'"
							+" and revlvl = '"+quoteLiteral(efRevlvl.getText())+"'" +
						" and nvl(to_char(mandte),'----') = " +
						"      nvl(to_char(to_date('" + quoteLiteral(efMocaMandte.getText()) + "')),'----') " +
						"  and nvl(to_char(expire_dte),'----') = " +
						"      nvl(to_char(to_date('" + quoteLiteral(efMocaExpiredte.getText()) + "')),'----') ]");
					}
					catch (MocaException e)
					{
					}
					// An already counted row is skipped: the row number advances and the fields
					// and flags are cleared. If every remaining row is counted, retStatus stays
					// -1403 and nothing is shown.
					if (rs2 != null && rs2.next() == true)
					{
						// The row is already counted: clear it and move on to the next one
						efRownum.addString("1");

						efActualInvid.clear();
						efInvid.clear();
						efPrtnum.clear();
						efPrtdsc.clear();
						efPrtClientId.clear();
						efLotnum.clear();
						efSupLotnum.clear();
						efOrgcod.clear();
						efRevlvl.clear();
						efInvsts.clear();
						efUntcas.clear();
						efUntpak.clear();
						efMandte.clear();
						efExpiredte.clear();
						efMocaMandte.clear();
						efMocaExpiredte.clear();
						efCatchQty.clear();
						efScannedCtchQty.clear();
						efTotUntqty.clear();

						lotflg         = false;
						sup_lot_flg          = false;
						orgflg         = false;
						revflg         = false;
						mandteflg      = false;
						expire_dteflg  = false;
						setFieldState();
						retStatus = -1403;
					}
					else
					{
						retStatus = 0;
						break;
					}
				}
			}
			// Reached only when a row was found or the loop never ran with an error status.
			if (retStatus == 0)
			{
				// Saves the cursor at this row so the next press continues after it.
				session.addBookMark("rfadj_bm", rs);
				efRownum.addString("1");
				// Later checks override earlier ones, so detail wins over subload, which wins over
				// load.
				if (CMtfUtil.length(efLodnum) == 1)
				{
					efInvid.setText(efLodnum.getText());
				}
				if (CMtfUtil.length(efSubnum) == 1)
				{
					efInvid.setText(efSubnum.getText());
				}
				if (CMtfUtil.length(efDtlnum) == 1)
				{
					efInvid.setText(efDtlnum.getText());
				}
				try
				{
					rs = null;
					retStatus = 0;
					rs = session.executeDSQL("get rf part description into :prtdsc" +
					" where prtnum = '" + quoteLiteral(efPrtnum.getText()) + "'" +
					" and prt_client_id = '" + quoteLiteral(efPrtClientId.getText()) + "'" +
					" and wh_id = '" + quoteLiteral(display.getVariable("global.wh_id")) + "'" );
				}
				catch (MocaException e)
				{
					// Keeping the error code prevents the description results from being read.
					retStatus = e.getErrorCode();
				}
				if (rs != null && retStatus == 0)
				{
					retStatus = CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
				}
				// Only the exact results 1 and 0 change field state. When the result is 1, the
				// catch quantity is shown read-only and the scanned catch quantity can be entered.
				// When it is 0, both are hidden.
				if (CMtfUtil.verify(efCatchCod.getText(), "R") == 1)
				{
					efCatchQty.setEnabled(false);
					efCatchQty.setVisible(true);
					efCatchQty.setEntryRequired(false);

					efScannedCtchQty.setEnabled(true);
					efScannedCtchQty.setVisible(true);
					efScannedCtchQty.setEntryRequired(false);
				}
				else if (CMtfUtil.verify(efCatchCod.getText(), "R") == 0)
				{
					efCatchQty.setVisible(false);
					efScannedCtchQty.setVisible(false);
				}
				// Remembers which part and client are on screen.
				efSavPrtnum.setText(efPrtnum.getText());
				efSavPrtClientId.setText(efPrtClientId.getText());
			}

			// Row number equal to row count means the list is used up. The uncounted inventory
			// (cnt_seq_num = 0) is then loaded again. The counts are compared as text, and "0"
			// means no list is loaded.
			if (efNumrows.getText().equals(efRownum.getText()) &&
			!efNumrows.getText().equals("0"))
			{
				efNumrows.setText("0");
				efRownum.setText("0");
				try
				{
					rs = null;
					retStatus = 0;
					rs = session.executeDSQL("list inventory for rf adjustment where stoloc = '" + quoteLiteral(efInvadjloc.getText()) + "' and devcod = '" + quoteLiteral(display.getVariable("global.devcod")) + "' and oprcod = '" + quoteLiteral(efOprcod.getText()) + "' and cnt_seq_num = 0 ");
				}
				catch (MocaException e)
				{
					retStatus = e.getErrorCode();
				}
				if (rs != null && retStatus == 0)
				{
					session.addBookMark("rfadj_bm", rs);
					// If the query fails, the count stays "0" and Next is disabled below.
					efNumrows.setText(Integer.toString(rs.getRowCount()));

				}
				if (!efNumrows.getText().equals("0"))
				{
					cmdFkeyNext.setEnabled(true);
				}
				else
				{
					cmdFkeyNext.setEnabled(false);
				}
			}

		}
	}

	/**
	 * Opens the item detail form for the part and client on screen.
	 */
	private class FkeyItmDtlCommand extends ACommand
	{
		private static final long serialVersionUID = 0L;

		public FkeyItmDtlCommand()
		{
			super("cmdFkeyItmDtl", "FkeyItmDtl", "lblFkeyItmDtl",'2');
		}

		@Override
		public void execute(IContainer _container) throws NullPointerException, ClassNotFoundException, XFormAlreadyOnStack, XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
		{
			AFormLogic newForm = display.createFormLogic("ITEM_DETAIL");
			display.setVariable("ITEM_DETAIL.prt_num", efPrtnum.getText());
			display.setVariable("ITEM_DETAIL.prt_client_id", efPrtClientId.getText());
			// Run the new form
			newForm.run();
		}
	}

	/**
	* Shows the part number indicator when the part number is wider than its field.
	*/
	private void setPrtnumIndicator()
	{
		// Compares the character count with the field width in the same units the field reports.
		if (efPrtnum.getText().length() > efPrtnum.getWidth())
		{
			efPrtnumInd.setVisible(true);
		}
		else
		{
			efPrtnumInd.setVisible(false);
		}
	}

	/**
	* Doubles single quotes so the value can be placed inside a quoted literal.
	*/
	private static String quoteLiteral(Object value)
	{
		// Null becomes the text "null". For example, a'b becomes a''b.
		return String.valueOf(value).replace("'", "''");
	}
}
