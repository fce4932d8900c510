/*
 * Runs when the complete-cycle-count screen is entered: it finishes the count at the current
 * location and then picks the next screen. The constructor builds a form with two hidden fields,
 * stoloc and lpncntflg. onFormEntry fills these from the variables of whichever counting form is
 * on the stack and passes them to the completion command. For inline counts it also completes
 * pending work by request number and looks up a released count job to audit. It then routes to the
 * manual, undirected, audit or directed count screen based on shared display variables, resetting
 * request numbers to "0" once their work is completed.
 */
package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.mtf.CMtfUtil;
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
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

public class CompleteCycleCount extends AFormLogic
{
	public IWidgetActionValidator actCompleteCycleCount;
	public IFormSegment segDef;
	public IEntryField efStoloc;
	public IEntryField efLpncntflg;
	public static final String ERR_CMP_COUNT = "errCompleteCycleCount";
	/**
	 * Field initialisers run after the superclass constructor and before the rest of this
	 * constructor's body, so the inherited session is read at that point; the cast fails if the
	 * "WMDMTF" entry holds another type.
	 */
	public CWmdMtfUtil wmdMtf = (CWmdMtfUtil)session.getGlobalObjMap()
			.get("WMDMTF");

	/**
	 * Constructor.
	 * @param _display
	 * @throws Exception
	 */
	public CompleteCycleCount(IDisplay _display) throws Exception
	{
		super(_display);
		frmMain = display.createForm("COMPLETE_CYCLE_COUNT");
		actCompleteCycleCount = new CompleteCycleCountActions();
		frmMain.addWidgetAction(actCompleteCycleCount);
		segDef = frmMain.createSegment("segDef", false);
		efStoloc = segDef.createEntryField("stoloc");
		// Both fields stay hidden; they only carry values into the completion command built in
		// onFormEntry.
		efStoloc.setVisible(false);
		efLpncntflg = segDef.createEntryField("lpncntflg");
		efLpncntflg.setVisible(false);
		frmMain.unbind(frmMain.getToolsCommand());
	}

	@Override
	public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
			XFailedRequest, XFormAlreadyOnStack
	{
		// All the work happens in the widget action's onFormEntry, which fires when interact shows
		// the form.
		frmMain.interact();
	}

	/**
	 * An inner class, so it reads and writes the outer form's fields and session directly.
	 */
	private class CompleteCycleCountActions extends CWidgetActionAdapter
	{
		public boolean onFormEntry(IForm _frm) throws Exception
		{
			AFormLogic newFrm = null;
			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;
			String previousForm = "";
			String homogClause = "";
			frmMain.clearForm();
			// previousForm becomes the prefix for later variable lookups, e.g. "LPN_COUNT.stoloc"
			// or "CYCLE_COUNT.cntbat". lpncntflg is "1" only when an LPN count form is on the
			// stack.
			if (display.getFormOnStack("LPN_COUNT") != null)
			{
				previousForm = "LPN_COUNT";
				efLpncntflg.setText("1");
			}
			else
			{
				previousForm = "CYCLE_COUNT";
				efLpncntflg.setText("0");
			}
			efStoloc.setText(display.getVariable(previousForm + 
												 ".stoloc"));
			try
			{
				rs = null;
				retStatus = 0;
				/* If homogeneous check is needed, clear flag, add to query */
				if ("1".equals(display.getVariable("CYCLE_COUNT.homog_flg")))
				{
					// The flag is cleared right after it is read, so the homogeneous clause is
					// added to this completion only and not on the next entry.
					display.clearField("CYCLE_COUNT.homog_flg");
					homogClause = " and homogflg = '1' ";
				}
				rs =
					session.executeDSQL("complete count at location where stoloc = '" +
										efStoloc.getText() +
										"' and usr_id = '" +
										display.getVariable("global.usr_id") +
										"' and devcod = '" +
										display.getVariable("global.devcod") +
										"' and wh_id = '" +
										display.getVariable("global.wh_id") +
										"' and cntbat='" +
										display.getVariable(previousForm +
															 ".cntbat") +
										"' and cnttyp = '" +
										display.getVariable(previousForm +
															 ".cnttyp") +
										"' and lpncntflg = '" +
										efLpncntflg.getText() + "'" + homogClause);
			}
			catch (MocaException e)
			{
				// Any MOCA failure is reduced to its error code; the check below treats every
				// non-zero code alike.
				retStatus = e.getErrorCode();
			}
			// If the completion fails, the user is sent to the COMPLETE_WORK flow and nothing
			// below runs.
			if (retStatus != 0)
			{
				display.beep();
				frmMain.promptMessageAnyKey("errNoMoreCnt");
				newFrm = display.createFormLogic("COMPLETE_WORK");
				newFrm.run();
				return true;
			}
			display.beep();
			// The request-completion and audit steps below run only for inline counts.
			if (CMtfUtil.verify(display.getVariable(previousForm + ".inline_cnt"),
							 "1") == 1)
			{
				String reqnum = wmdMtf.getWrkQue().getReqNum();
				// CNT_NEAR_ZERO.reqnum is used only when both it and the work queue's request
				// number differ from "0". Example: "57" and "12" give "57"; "57" with a work queue
				// value of "0" falls back to DIR_COUNT.reqnum.
				if (!display.getVariable("CNT_NEAR_ZERO.reqnum").equals("0")
					&& !reqnum.equals("0"))
				{
					reqnum =
							 display.getVariable("CNT_NEAR_ZERO.reqnum");
				}
				else
				{
					reqnum = display.getVariable("DIR_COUNT.reqnum");
				}
				// Work is completed only for a real request number, not for an empty value or "0".
				if (!reqnum.isEmpty() && !reqnum.equals("0"))
				{
					try
					{
						rs = null;
						retStatus = 0;
						rs =
							session.executeDSQL(" complete work" +
												"   where reqnum = " +
												reqnum + "" +
												"    and prcmod = '" +
												"nomove" +
												"' " + "    and wh_id = '" +
												display.getVariable("global.wh_id") +
												"' " +
												"    and devcod = '" +
												display.getVariable("global.devcod") +
												"' ");
					}
					catch (MocaException e)
					{
						retStatus = e.getErrorCode();
					}
					// A failed work completion returns false at once, skipping the audit lookup
					// and all routing below.
					if (retStatus != 0)
					{
						display.beep();
						frmMain.promptMessageAnyKey(ERR_CMP_COUNT);
						return false;
					}
				}
				/*
				 * Get a job that needs to be audited at this location
				 */
				try
				{
					rs = null;
					retStatus = 0;
						// The query returns released ("R") count work at this location and batch
						// whose count type's operation code is one the user holds; the outer join
						// adds the work-queue request number when one matches. rs.next() positions
						// on the first row so that rs.getString can be used further down.
						rs =
							session.executeDSQL(" [select cntwrk.cnttyp," +
												"          cntwrk.cntgrp," +
												"          wrkque.reqnum" +
												"     from cntwrk" +
												"     left outer join wrkque on" +
												"     (cntwrk.cntgrp = wrkque.cntgrp" +
												"      and cntwrk.stoloc = wrkque.srcloc)," +
												"          cnttyp" +
												"    where cntwrk.wh_id = '" +
												display.getVariable("global.wh_id") +
												"' " +
												"     and cntwrk.cntsts in ('" +
												"R" + "') " +
												"     and cntwrk.cnttyp = cnttyp.cnttyp " +
												"     and cntwrk.cntbat = '" +
												display.getVariable(previousForm +".cntbat") +
												"' " +
												"     and cntwrk.stoloc = '" +
												efStoloc.getText() +
												"'" +
												"     and cnttyp.oprcod in " +
												"               (select oprcod " +
												"                  from usropr " +
												"                 where usr_id = '" +
												display.getVariable("global.usr_id") +
												"'" +
												"                   and wh_id = '" +
												display.getVariable("global.wh_id") +
												"')]");
					rs.next();
				}
				catch (MocaException e)
				{
					retStatus = e.getErrorCode();
				}
				// A non-zero code here means no auditable job was found. The user is warned, and
				// the batch is checked for rows that still have a unit or count quantity; this
				// check reads CYCLE_COUNT.cntbat whatever previousForm is.
				if (retStatus != 0)
				{
					display.beep();
					frmMain.promptMessageAnyKey("errInvalidAuditLocation");
					/*
					 * See if this batch has any locations left to count.
					 */
					try
					{
						rs = null;
						retStatus = 0;
						rs =
							session.executeDSQL("[select 1" +
												"    from cntwrk" +
												"  where cntbat = '" +
												display.getVariable("CYCLE_COUNT.cntbat") +
												"'" +
												"    and (untqty >0 or cntqty >0) " +
												"    and wh_id = '" +
												display.getVariable("global.wh_id") +
												"']");
					}
					catch (MocaException e)
					{
						retStatus = e.getErrorCode();
					}
					if (retStatus != 0)
					{
						/* No, set the flag to yes. */
						display.setVariable("CYCLE_COUNT.emptyloc_flg", "1");
					}
					else
					{
						/* Yes, set the flag to no. */
						display.setVariable("CYCLE_COUNT.emptyloc_flg", "0");
					}
					// Reruns the form the user came from, with emptyloc_flg now set for it.
					newFrm = display.createFormLogic(previousForm);
					newFrm.run();
				}
				/*
				 * Check for Directed, Unmanaged, or Managed Count processes
				 */
				else if (display.getVariable("UNDIR_CYCLE_COUNT.process_typ").equals("COUNT") ||
						display.getVariable("DIR_COUNT.process_typ").equals("COUNT") ||
						display.getVariable("UNDIR_MAN_COUNT.cyccnt").equals("MANSUM"))
				{
					// Directed, undirected and managed-summary counts go on to the audit screen,
					// with this form recorded as the previous one.
					display.setVariable("INIT_POLICIES.prvfrm", "COMPLETE_CYCLE_COUNT");
					if (!reqnum.equals(""))
					{
						// The request number from the audit query's first row is stored so that
						// the audit screen can complete its work later.
						display.setVariable("CNT_NEAR_ZERO.reqnum", rs.getString("reqnum"));
					}
					newFrm = display.createFormLogic("COUNT_AUDIT");
					newFrm.run();
				}
				else
				{
					display.setVariable("INIT_POLICIES.prvfrm", "COMPLETE_CYCLE_COUNT");
					// Counts of any other process type just return from this form.
					frmMain.formReturn();
				}
			}
			// The routing below runs on every path that reaches here, including after the
			// inline-count branch has run and returned from another form.
			if (display.getVariable("UNDIR_MAN_COUNT.cyccnt").equals("MANSUM"))
			{
				// cyccnt is cleared before rerunning the manual count screen, so a later entry
				// does not route back to it.
				display.clearField("UNDIR_MAN_COUNT.cyccnt");
				newFrm = display.createFormLogic("UNDIR_MAN_COUNT");
				newFrm.run();
			}
			else if (CMtfUtil.verify(display.getVariable("UNDIR_CYCLE_COUNT.process_typ"),"COUNT") == 1)
			{
				// The directed request's work is completed first. Its error code is captured but
				// does not change the route.
				if (CMtfUtil.compare(display.getVariable("DIR_COUNT.reqnum"),"0") == 1)
				{
					try
					{
						rs = null;
						retStatus = 0;
						rs =
							session.executeDSQL(" complete work" +
												"   where reqnum = " +
												display.getVariable("DIR_COUNT.reqnum") +
												"    and prcmod = '" +
												"nomove" +
												"' " +
												"    and wh_id  = '" +
												display.getVariable("global.wh_id") +
												"'" +
												"    and devcod = '" +
												display.getVariable("global.devcod") +
												"'");
					}
					catch (MocaException e)
					{
						retStatus = e.getErrorCode();
					}
					// The reset to "0" happens whether or not the completion succeeded, so the
					// same request is never completed twice.
					display.setVariable("DIR_COUNT.reqnum", "0");
				}
				newFrm = display.createFormLogic("UNDIR_CYCLE_COUNT");
				newFrm.run();
			}
			else if (CMtfUtil.verify(display.getVariable("UNDIR_CYCLE_COUNT.process_typ"),
											 "COUNT") == 0)
			{
				// For non-COUNT process types, an undirected audit goes back to COUNT_AUDIT;
				// otherwise it goes to directed counting.
				if (CMtfUtil.verify(display.getVariable("COUNT_AUDIT.process_typ"),
								 "UNDIR_COUNT") == 1)
				{
					if (CMtfUtil.compare(display.getVariable("COUNT_AUDIT.reqnum"),
									  "0") == 1)
					{
						try
						{
							rs = null;
							retStatus = 0;
							rs =
								session.executeDSQL(" complete work" +
													"   where reqnum = " +
													display.getVariable("COUNT_AUDIT.reqnum") +
													"    and prcmod = '" +
													"nomove" +
													"' " +
													"    and wh_id = '" +
													display.getVariable("global.wh_id") +
													"' " +
													"    and devcod = '" +
													display.getVariable("global.devcod") +
													"' ");
						}
						catch (MocaException e)
						{
							retStatus = e.getErrorCode();
						}
						// As with DIR_COUNT, the audit request number is reset even if completing
						// its work failed.
						display.setVariable("COUNT_AUDIT.reqnum", "0");
					}
					newFrm = display.createFormLogic("COUNT_AUDIT");
					newFrm.run();
				}
				else if (CMtfUtil.verify(display.getVariable("COUNT_AUDIT.process_typ"),
												 "UNDIR_COUNT") == 0)
				{
					if (CMtfUtil.compare(display.getVariable("DIR_COUNT.reqnum"),
									  "0") == 1)
					{
						try
						{
							rs = null;
							retStatus = 0;
							rs =
								session.executeDSQL(" complete work" +
													"   where reqnum = " +
													display.getVariable("DIR_COUNT.reqnum") +
													"    and prcmod = '" +
													"nomove" +
													"' " +
													"    and wh_id = '" +
													display.getVariable("global.wh_id") +
													"'" +
													"   and devcod = '" +
													display.getVariable("global.devcod") +
													"' ");
						}
						catch (MocaException e)
						{
							retStatus = e.getErrorCode();
						}
						display.setVariable("DIR_COUNT.reqnum", "0");
					}
					newFrm = display.createFormLogic("DIR_COUNT");
					newFrm.run();
				}
			}
			// If verify returns neither 1 nor 0 for the process type, no next form is started and
			// entry still returns true.
			return true;
		}

		public boolean onFormExit(IForm _frm) throws Exception
		{
			// Returning false leaves exit handling to the framework; this form keeps no state that
			// needs cleaning up.
			return false;
		}
	}
}
