package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

import org.apache.log4j.Logger;

public class PickupA extends AFormLogic
{
	public IEntryField efDspftp;

	public IEntryField efDsploc;

	public IEntryField efDspprt;

	public IEntryField efDspprtcli;

	public IEntryField efInlineCntOprcod;

	public IEntryField efLblbat;

	public IEntryField efLodnum;

	public IEntryField efMovlvl;

	public IEntryField efMovprt;

	public IEntryField efMovprtcli;

	public IEntryField efMovqty;

	public IEntryField efNxtcntfrm;

	public IEntryField efPrfCntFlg;

	public IEntryField efPrtnumInd;

	public IEntryField efWrkref;

	public IEntryField efCplx_flg;

	public IEntryField efTmpUntpal;

	public IEntryField efTmpUntcas;

	/**
	 * The session's global object map must hold a CWmdMtfUtil under "WMDMTF" when the form is
	 * created; its work queue supplies the reqnum for a skip pick.
	 */
	public CWmdMtfUtil wmdMtf = (CWmdMtfUtil)session.getGlobalObjMap().get("WMDMTF");
	private String whId;

   /*
* set the pick work flags from the item's load level and enable the license plate field
*/
	private void handleRequiredScanningInvtId()
   {
		MocaResults rs = session.getGlobalMocaResults();
		try
		{
			rs = null;
			rs = session.executeCommand(String.format("[select lodlvl" +
				"    from prtmst_view " +
				" where prtnum = '%s'" +
				"    and prt_client_id = '%s'" +
				"    and wh_id_tmpl = '%s']",
				escapeQuotes(efMovprt.getText()), escapeQuotes(efMovprtcli.getText()),
				escapeQuotes(display.getVariable("global.wh_id"))));
			rs.next();
			// Exactly one flag becomes 1 for lodlvl L, S or D; for lodlvl 'S', lodflg = 0, subflg
			// = 1 and dtlflg = 0. If either command throws, no flag is changed, but the license
			// plate field below is still enabled.
			session.executeCommand(String.format(" [update pckwrk_hdr" +
				"      set lodflg = decode('%s', 'L', 1, 0),"+
				"          subflg = decode('%s', 'S', 1, 0),"+
				"          dtlflg = decode('%s', 'D', 1, 0)"+
				"    where wrkref = '%s']",
				rs.getString("lodlvl"), rs.getString("lodlvl"),
				rs.getString("lodlvl"), escapeQuotes(efWrkref.getText())));
		}
		catch (MocaException e) { }	//Do not handle

		efLodnum.setEnabled(true);
		efLodnum.setVisible(true);
		// The field is shown and focused, but the user may leave it blank.
		efLodnum.setEntryRequired(false);
		efLodnum.setFocus();
   }

	/*
* to set up indicator at end of part number
   */
	private void setPrtnumIndicator()
	{
		// The indicator marks a truncated part number, for example 20 characters in a field 18
		// wide.
		if (efDspprt.getText().length() > efDspprt.getWidth())
		{
			efPrtnumInd.setVisible(true);
		}
		else
		{
			efPrtnumInd.setVisible(false);
		}
	}

	/**
	 * Set up quantity and unit of measure.
	 */
	private void setQtyAndUomcod(String defQty, String defUomcod)
	{
		MocaResults rs = null;

		// move quantity is below a full load or a full case
		boolean useStkUom =
			(efCplx_flg.getText().equals("1") && efMovlvl.getText().equals("L") &&
				(efMovqty.getText() != null && efMovqty.getText().length() > 0) &&
				(efTmpUntpal.getText() != null && efTmpUntpal.getText().length() > 0) &&
				(Integer.parseInt(efMovqty.getText()) < Integer.parseInt(efTmpUntpal.getText())))
			||
			(efMovlvl.getText().equals("S") &&
				(efMovqty.getText() != null && efMovqty.getText().length() > 0) &&
				(efTmpUntcas.getText() != null && efTmpUntcas.getText().length() > 0) &&
				(Integer.parseInt(efMovqty.getText()) < Integer.parseInt(efTmpUntcas.getText())));

		// Stocking UOM is used only below a full unit. With case level S, untcas 12 and movqty 5,
		// it applies; with movqty 12, the defaults apply. Load level also needs cplx_flg "1".
		// Non-numeric quantity text throws NumberFormatException out of this method.
		if (useStkUom)
		{
			// show move quantity and stocking unit of measure
			display.setVariable("PRCS_UOM.untqty", efMovqty.getText());
			try
			{
				rs = session.executeDSQL("[select uomcod " +
					"  from prtftp_dtl " +
					" where prtnum = '" + escapeQuotes(efDspprt.getText()) + "'" +
					"    and prt_client_id = '" + escapeQuotes(efDspprtcli.getText()) + "'" +
					"    and ftpcod = '" + escapeQuotes(efDspftp.getText()) + "'" +
					"    and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'" +
					"    and stk_flg = 1 ]");
			}
			catch (MocaException e)
			{
				// rs stays null here, so the check below keeps "EA". If the query succeeds with no
				// row, PRCS_UOM.uomcod keeps its earlier value.
				display.setVariable("PRCS_UOM.uomcod", "EA");
			}

			if (rs != null && rs.next())
			{
				display.setVariable("PRCS_UOM.uomcod", rs.getString("uomcod"));
			}
		}
		else
		{
			// show default quantity and default unit of measure
			display.setVariable("PRCS_UOM.untqty", defQty);
			display.setVariable("PRCS_UOM.uomcod", defUomcod);
		}
	}

/*
* call procedure to process prompting for inline item count
*/
	private void processInlineCountRequired(String nxtForm) throws Exception
	{
		MocaResults rs = null;
		AFormLogic newFrm = null;

		try
		{
			rs = null;
			rs = session.executeDSQL("get count near zero status " +
				" where stoloc = '" + escapeQuotes(efDsploc.getText()) + "'"+
				" and prtnum = '" + escapeQuotes(efDspprt.getText()) + "'"+
				" and prt_client_id = '" + escapeQuotes(efDspprtcli.getText()) + "'"+
				" and lodnum = '" + escapeQuotes(efLodnum.getText()) + "'"+
				" and wh_id ='" + escapeQuotes(display.getVariable("global.wh_id")) + "'");

			rs.next();
			efPrfCntFlg.setText(rs.getString("prf_cnt_flg"));

			// Only prf_cnt_flg "1" starts an inline count; a failing status lookup means no count
			// at all.
			if (efPrfCntFlg.getText().equals("1"))
			{
				try
				{
					rs = null;
					rs = session.executeDSQL("[select oprcod " +
						"   from cnttyp " +
						"  where cnttyp = 'Z']");
					rs.next();
					efInlineCntOprcod.setText(rs.getString("oprcod"));

					try
					{
						rs = null;
						rs = session.executeDSQL(" validate user for operation code " +
							"   where wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'" +
							" and devcod = '" + escapeQuotes(display.getVariable("global.devcod")) + "'" +
							" and usr_id = '" + escapeQuotes(display.getVariable("global.usr_id")) + "'" +
							" and oprcod = '" + escapeQuotes(efInlineCntOprcod.getText()) + "'");

						// The message appears only if the user is validated for the count
						// operation code. A failed validation is silent, and the count form still
						// runs.
						frmMain.promptMessageAnyKey("stsCycleCountRequired");
					}
					catch (MocaException mx) { }
				}
				catch(MocaException e)
				{
					display.beep();
					frmMain.displayErrorMessage();
				}
				// The pick work reference is cleared and the return form is stored before the
				// count form runs, so the count form can come back to nxtForm.
				efWrkref.clear();
				efNxtcntfrm.setText(nxtForm);
				newFrm = display.createFormLogic("CNT_NEAR_ZERO");
				newFrm.run();
			}
		}
		catch (MocaException e) { }
	}

	private void processPreValidation(String workRefernce) throws Exception
	{
		AFormLogic newFrm = null;
		MocaResults rs = session.getGlobalMocaResults();
		int retStatus = 0;
		int valRetStatus = 0;
		String valErrStr = "";
		String reacod = "";
		String nextForm = "";
		String singlePck_clause = "";

		// Determine next form based on linked pick variables
		if (display.getVariable("UNDIR_LIST_PICK.wrkref").length() > 0)
		{
			if (display.getVariable("UNDIR_LIST_PICK.lstpck_to_clstpck").equals("1"))
			{
				nextForm = "UNDIR_CLUSTER_PICK";
			}
			else if (display.getVariable("UNDIR_LIST_PICK.lstpck_to_clstpck").endsWith("0"))
			{
				nextForm = "UNDIR_LIST_PICK";
			}
		}
		else if (display.getVariable("UNDIR_CLUSTER_PICK.wrkref").length() > 0)
		{
			// Goto next Linked Pick (UNDIR_CLUSTER_PICK)
			nextForm = "UNDIR_CLUSTER_PICK";
		}
		else if (display.getVariable("UNDIR_CASE_CONFIRM.invtid").length() > 0)
		{
			nextForm = "UNDIR_CASE_CONFIRM";
		}

		else if (display.getVariable("MANUAL_REPLEN.stoloc").length() > 0)
		{
			nextForm = "MANUAL_REPLEN";
		}
		// If UNDIR_PICKUP attribute in screen, then skip to UNDIR_PICKUP
		else if (display.getVariable("UNDIR_PICKUP.wrkref").length() > 0)
		{
			nextForm = "UNDIR_PICKUP";
		}
		// In directed mode, hand the single pick over to LOOK_WORK
		else if (display.getVariable("global.directed_mode").equals("Y"))
		{
			nextForm = "LOOK_WORK";
			singlePck_clause = " and single_pck = 1 ";
		}

		// With no next form, the pick is neither validated nor skipped.
		if (nextForm.length() == 0)
		{
			// There is no link or next activity return
			return;
		}

		boolean ifSkip = false;
		String infoLevel = null;
		String actionCode = null;

		// validate the current rf pick task is in commitable state or not
		try
		{
			rs = null;
			valRetStatus = 0;
			valErrStr = "";
			rs = session.executeDSQL(" validate rf location for pick work " +
				"    where wrkref = '" + escapeQuotes(workRefernce) + "'");
		}
		catch (MocaException e)
		{
			// The validation error code and text are later sent as excp_code and cmnt of the skip.
			valRetStatus = e.getErrorCode();
			valErrStr = e.getLocalizedMessage();
		}

		if (valRetStatus != 0)
		{
			//Check pre-validation configuration for auto skip
			try
			{
				rs = null;
				retStatus = 0;
				rs = session.executeDSQL(" get pick pre validation configuration "+
					"    where wrkref = '" + escapeQuotes(workRefernce) + "' " +
					"      and wh_id  = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'");
			}
			catch (MocaException e)
			{
				retStatus = e.getErrorCode();
			}

			// If the configuration lookup fails, the pick is not skipped.
			if (retStatus == 0)
			{
				rs.next();
				infoLevel = rs.getString("info_cd");
				actionCode  = rs.getString("action_cd");

				// NOTIFY shows a message and auto-skips, PROMPT skips only on a yes answer (1),
				// NO-PROMPT skips silently, and any other level does not skip.
				if (infoLevel.equals("NOTIFY"))
				{
					String msg = "";
					if (actionCode.equals("C"))
					{
						// cancel pick message
						msg = session.getMlsCatalogEntry("dlgNotifyCancelPick");
					}
					else
					{
						// skip pick message
						msg = session.getMlsCatalogEntry("dlgNotifySkipPick");
					}

					// ^SRCLOC^ in the catalog text is replaced by the source location.
					msg = msg.replace("^SRCLOC^", efDsploc.getText());
					frmMain.promptMessageAnyKey(msg);
					ifSkip = true;
					reacod = "AUTO_SKIP";
				}
				else  if (infoLevel.equals("PROMPT"))
				{
					String dlg = "";
					if (actionCode.equals("C"))
					{
						dlg = session.getMlsCatalogEntry("dlgPromptCancelPick");
					}
					else
					{
						dlg = session.getMlsCatalogEntry("dlgPromptSkipPick");
					}
					dlg = dlg.replace("^SRCLOC^", efDsploc.getText());

					if (frmMain.promptMessageYN(dlg) == 1)
					{
						ifSkip = true;
						reacod = "MANUAL_SKIP";
					}
				}
				else if (infoLevel.equals("NO-PROMPT"))
				{
					ifSkip = true;
					reacod = "AUTO_SKIP";
				}
				else
				{
					ifSkip = false;
				}
			}
		}

		 // skip the pick if applicable
		if (ifSkip)
		{

			// Work already applied is taken off the pick quantity, for example pckqty 10 and
			// appqty 4 become pckqty 6 and appqty 0. Work type P is left untouched. The
			// catch(-1403) clause keeps a no-match update from counting as a failure.
			try
			{
				rs = null;
				retStatus = 0;

						/* Reduce pckqty of the pick work to the quantity
						 * that was actually picked before the skip-pick is processed.
						 */
						rs = session.executeDSQL(" [update pckwrk_hdr" +
								"      set pckqty =  pckqty - appqty," +
								"          appqty = 0" +
								"    where wrkref = '" + escapeQuotes(workRefernce) + "' " +
								"     and wrktyp != '" + "P" + "'" +
								"     and wh_id  = '" + escapeQuotes(display.getVariable("global.wh_id")) + "']" +
								" catch(-1403) ");
			}
			catch (MocaException e)
			{
				retStatus = e.getErrorCode();
			}
			if (retStatus != 0)
			{
				display.beep();
				frmMain.displayErrorMessage();
			}

			if(display.getVariable("BULK_PICK_ENT.bulk_pick").equals("1") &&
					display.getVariable("BULK_PICK_ENT.pckqty").equals("0"))
			{
				display.setVariable("BULK_PICK_ENT.pckqty", "0");
			}

                        try
                        {
                                rs = null;
                                retStatus = 0;
				rs = session.executeDSQL(" process rf skip pick" +
                                        "    where wrkref = '" + escapeQuotes(workRefernce) + "' " +
				   	"     and bulk_cluster_flg = '"+escapeQuotes(display.getVariable("BULK_PICK_ENT.bulk_pick"))+"'" +
                                        "     and reqnum = '" + wmdMtf.getWrkQue().getReqNum() + "' "+
                                        "     and wh_id  = '" + escapeQuotes(display.getVariable("global.wh_id")) + "' " +
                                        "     and excp_code = '" + valRetStatus + "' " +
                                        "     and cmnt = '" + escapeQuotes(valErrStr) + "' " +
                                        "     and reacod = '" + reacod + "' " +
                                        singlePck_clause);
                        }
                        catch (MocaException e)
                        {
                                retStatus = e.getErrorCode();
                        }
                        if (retStatus != 0)
                        {
                                display.beep();
                                frmMain.displayErrorMessage();
                        }
			// The next form runs even when the skip command reported an error.
			newFrm = display.createFormLogic(nextForm);
			newFrm.run();
		}
	}

	/**
	 * Returns true if the work being processed is a replenishment.
	 */
	private boolean isReplenishment() throws Exception
	{
		MocaResults rs = session.getGlobalMocaResults();

		try
		{
			rs = session.executeDSQL("[select 'x' " +
				"  from pckwrk_hdr " +
				" where wrkref = '" + escapeQuotes(efWrkref.getText()) + "' " +
				"    and wh_id = '" + escapeQuotes(whId) + "' " +
				"    and wrktyp in ('" + "T" + "', " +
				"'" + "E" + "')]");
			// Only work types T and E count; a query error is treated as not a replenishment.
			if (rs.getRowCount() > 0)
			{
				log.trace("isReplenishment is true ");
				return true;
			}
		}
		catch (MocaException me)
		{
			log.trace("This is not a Replenishment");
		}

		return false;
	}

	/**
	 * Determines whether all picks of the current label batch have been completed.
	 * @return true if no pick of the label batch is still open.
	 */
	private boolean isPicksCompletedForWork() throws Exception
	{
		// An empty label batch counts as completed.
		if (efLblbat.getText().length() > 0)
		{
			MocaResults rs = null;
			// Check to see if all other picks on this label batch are completed
			try
			{
				rs = session.executeDSQL("[select 'x' " +
					"  from pckwrk_hdr " +
					" where lblbat = '" + escapeQuotes(efLblbat.getText()) + "'" +
					"    and wh_id = '" + escapeQuotes(whId) + "'" +
					"    and pckqty > appqty]");

				// A row with pckqty > appqty is an open pick, so any row means the batch is not
				// complete.
				if (rs.getRowCount() <= 0)
				{
					return true;
				}
				log.trace("isPicksCompletedByWork is false ");
				return false;
			}
			catch (MocaException me)
			{
				// A query error also counts as completed.
				return true;
			}
		}

		return true;
	}
	/**
	 * Doubles single quotes so the value stays inside a quoted string literal.
	 */
	private static String escapeQuotes(String value)
	{
		// O'Brien becomes O''Brien; null stays null.
		return value == null ? null : value.replace("'", "''");
	}

	private static final Logger log = Logger.getLogger(PickupA.class);
}
