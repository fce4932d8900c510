/*
 * Drives the ASSIGN_WORK form, whose entry handler runs a chain of MOCA commands and then hands
 * off to another form. onFormEntry reads the current work queue entry from the shared CWmdMtfUtil
 * and settles which user the entry belongs to. It then runs the carrier move assignment and the
 * work acknowledgement, and optionally asks for the next trailer work. Finally it looks up the
 * next form name into INIT_POLICIES.nxtfrm and runs that form. When the queue lookup, the
 * acknowledgement or the form-name lookup fails, it beeps, prompts the message key, stores the key
 * in ERROR_LOGOUT.errstr and runs ERROR_LOGOUT. A failed assignment instead resets the queue entry
 * and returns to LOOK_WORK.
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

/**
 * Assigns the unit of work to the current user and acknowledges it,
 * then moves on to the form that handles the work.
 */
public class AssignWork extends AFormLogic
{

	/**
	 * Handler whose onFormEntry does all the work of this form; the constructor registers it on
	 * the form.
	 */
	public IWidgetActionValidator actAssignWork;
	public IFormSegment           segDef;
	/**
	 * Hidden fields that carry flags between entries: asgflg selects the release path on entry and
	 * is then reset to N, autflg marks an automatic acknowledgement, and asg_usr_id receives the
	 * assigned user from the wrkque lookup.
	 */
	public IEntryField            efAsgUsrId;
	public IEntryField            efAsgflg;
	public IEntryField            efAutflg;

	/**
	 * Field initialisers run after the AFormLogic constructor and before the constructor body, so
	 * this reads the object stored under WMDMTF at that point. A missing entry leaves it null, and
	 * an object of another type fails the cast.
	 */
	public CWmdMtfUtil wmdMtf = (CWmdMtfUtil)session.getGlobalObjMap().get("WMDMTF");
	
	/**
	 * Message keys that are shown to the user and copied into ERROR_LOGOUT.errstr when the
	 * matching step fails.
	 */
	public static final String ERR_ACK_WORK = "errAckWorkRequest";
	public static final String ERR_GET_WRK_FRM = "errGetWorkFormName";
	public static final String ERR_GET_WRKQUE = "errGetWorkQueueInfo";
	public static final String ERR_UPD_WRKQUE = "errUpdateWrkque";   
		  
	public AssignWork(IDisplay _display) throws Exception
	{
		super(_display);

		frmMain = display.createForm("ASSIGN_WORK");

		actAssignWork = new AssignWorkActions();
		frmMain.addWidgetAction(actAssignWork);

		segDef = frmMain.createSegment("segDef", false);

		efAsgflg = segDef.createEntryField("asgflg");
		efAsgflg.setVisible(false);
		efAsgUsrId = segDef.createEntryField("asg_usr_id");
		efAsgUsrId.setVisible(false);
		efAutflg = segDef.createEntryField("autflg");
		efAutflg.setVisible(false);

		
		// disable the TOOLS menu option
        frmMain.unbind(frmMain.getToolsCommand());
	}

	public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
			XFailedRequest, XFormAlreadyOnStack
	{
		frmMain.interact();
	}

	/**
	 * Doubles each single quote so the value can sit inside a quoted literal in the command text;
	 * ab'c becomes ab''c, and a null value becomes the text null.
	 */
	private static String quoteLiteral(Object value)
	{
		return String.valueOf(value).replace("'", "''");
	}

	private class AssignWorkActions extends CWidgetActionAdapter
	{
		public boolean onFormEntry(IForm _frm) throws Exception
		{
			AFormLogic newFrm = null;
			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;

			// When verify on asgflg against Y returns 0, the device's pending work is released
			// with process work nack. WORK_SELECTION is rerun if it is still on the stack, and
			// LOOK_WORK runs with the previous and next form names cleared.
			if (CMtfUtil.verify(efAsgflg.getText(), "Y") == 0)
			{
				try
				{
					rs = null;
					retStatus = 0;
					rs = session.executeDSQL(
			             "process work nack where devcod = '" + 
			              quoteLiteral(display.getVariable("global.devcod")) + "' " +
	                      "                                              " +
			              "and wh_id = '" + 
	                      quoteLiteral(display.getVariable("global.wh_id")) + "'"); 
				}
				catch (MocaException e)
				{
					// The error code is only recorded, so a failed release still goes on to the
					// form changes below.
					retStatus = e.getErrorCode();
				}
				
				if (display.getFormOnStack("WORK_SELECTION") != null)
				{
					newFrm = display.createFormLogic("WORK_SELECTION");
					newFrm.run();
				}

				display.clearField("INIT_POLICIES.prvfrm");
				display.clearField("INIT_POLICIES.nxtfrm");
				newFrm = display.createFormLogic("LOOK_WORK");
				newFrm.run();
			}

			// Reset so that a later entry of this form takes the release path only if the flag is
			// set again.
			efAsgflg.setText("N");

			// With auto acknowledge on, autflg is set to Y on the first pass. A later pass where
			// verify reports it already Y shows errWorkAlreadyAcknowledged and runs ERROR_LOGOUT.
			if (CMtfUtil.verify(display.getVariable("global.auto_acknowledge"),"Y") == 1)
			{
				if (CMtfUtil.verify(efAutflg.getText(), "Y") == 1)
				{
					display.beep();
					frmMain.promptMessageAnyKey("errWorkAlreadyAcknowledged");
					display.setVariable("ERROR_LOGOUT.errstr","errWorkAlreadyAcknowledged");
					newFrm = display.createFormLogic("ERROR_LOGOUT");
					newFrm.run();
				}

				efAutflg.setText("Y");
			}

			// look up the user the work is assigned to
			try
			{
				rs = null;
				retStatus = 0;
				// The into :asg_usr_id target matches the hidden field that is read below, after
				// getResults copies the results to the display.
				rs = session.executeDSQL(
			             "[select asg_usr_id into :asg_usr_id" +
			             " from wrkque" +
			             " where reqnum = '" + quoteLiteral(wmdMtf.getWrkQue().getReqNum()) + "'" +
	                     " ]"); 
			}
			catch (MocaException e)
			{
				retStatus = e.getErrorCode();
			}
			
			// Results are copied only when the command returned a result set and raised no error;
			// getResults then supplies the status checked next.
			if (rs != null && retStatus == 0)
			{
				retStatus = CMtfUtil.getResults(display);
				rs = session.getGlobalMocaResults();
			}
			
			if (retStatus != 0)
			{
				display.beep();
				frmMain.promptMessageAnyKey(ERR_GET_WRKQUE);
				display.setVariable("ERROR_LOGOUT.errstr", ERR_GET_WRKQUE);
				newFrm = display.createFormLogic("ERROR_LOGOUT");
				newFrm.run();
			}

			
			// With no assigned user, the work is recorded for the signed-on user; otherwise it is
			// recorded for the assigned user. A length other than 0 or 1 leaves the queue user
			// unchanged.
			if (CMtfUtil.length(efAsgUsrId) == 0)
			{
				wmdMtf.getWrkQue().setUsrId(display.getVariable("global.usr_id"));
			}
			else if (CMtfUtil.length(efAsgUsrId) == 1)
			{
				wmdMtf.getWrkQue().setUsrId(efAsgUsrId.getText());
			}
			
			try
			{
				rs = null;
				rs = session.executeDSQL("process work for carrier move assignments " + 
						                 "  where reqnum = "+ wmdMtf.getWrkQue().getReqNum() +
						                 "    and usr_id = '" + quoteLiteral(display.getVariable("global.usr_id")) + "'" +
						                 "    and wh_id = '"  + quoteLiteral(display.getVariable("global.wh_id"))  + "'"); 
			}
			catch (MocaException e)
			{
				// On failure the error is shown and the wrkque row goes back to PEND with its
				// acknowledging device and user cleared. LOOK_WORK then runs so the operator can
				// pick work again.
				frmMain.displayErrorMessage(e);
				
				rs = null;
				rs = session.executeDSQL(
					      "[update wrkque " + 
					      "    set wrksts     = 'PEND', " +  
					      "        ackdevcod  = null, " + 
					      "        ack_usr_id = null " + 
					      "  where reqnum     = '" + quoteLiteral(wmdMtf.getWrkQue().getReqNum()) + "']" +
					      " catch(-1403)");
				
				// return to the look work form
				newFrm = display.createFormLogic("LOOK_WORK");
				newFrm.run();
			}
			
			try
			{
				rs = null;
				retStatus = 0;
				rs = session.executeDSQL(
						"process work ack where reqnum = '" + quoteLiteral(wmdMtf.getWrkQue().getReqNum()) + "'" +
						" and devcod = '" + quoteLiteral(display.getVariable("global.devcod")) + "'" +
						" and wh_id = '" + quoteLiteral(display.getVariable("global.wh_id")) + "'"); 
			}
			catch (MocaException e)
			{
				retStatus = e.getErrorCode();
			}
			
			if (retStatus != 0)
			{
				display.beep();
				frmMain.promptMessageAnyKey(ERR_ACK_WORK);
				display.setVariable("ERROR_LOGOUT.errstr", ERR_ACK_WORK);
				newFrm = display.createFormLogic("ERROR_LOGOUT");
				newFrm.run();
			}

			// This call is made only when pallet control is installed. A MocaException here does
			// not stop the flow, because the next step resets retStatus before it is checked.
			if (display.getVariable("INIT_POLICIES.ispalletctlinstalled").equals("1"))
			{
				try
				{
					rs = null;
					retStatus = 0;
					rs = session.executeCommand(
						      "process rf next work for trailer " +
						      "   where wh_id = '"             + quoteLiteral(display.getVariable("global.wh_id")) + "' " +
						      "      and devcod = '"           + quoteLiteral(display.getVariable("global.devcod")) + "' " +
				              "      and usr_id = '"           + quoteLiteral(display.getVariable("global.usr_id")) + "' " +
						      "      and veh_lod_limit = '" + quoteLiteral(display.getVariable("INIT_POLICIES.veh_lod_limit")) + "' ");
				}
				catch (MocaException e)
				{
					retStatus = e.getErrorCode();
				}
			}

			// get the form name so that we can exit into it later
			try
			{
				rs =  null;
				retStatus = 0;
				// On the release path prvfrm was cleared above, so the lookup then uses the
				// cleared previous form name.
				rs = session.executeDSQL(
			             "get rf work form name into :INIT_POLICIES.nxtfrm" +
			             " where oprcod = '" + quoteLiteral(wmdMtf.getWrkQue().getOprCod()) + "'" +
	                     " and prvfrmnam = '" + quoteLiteral(display.getVariable("INIT_POLICIES.prvfrm")) + "'" +
	                     " and wh_id = '" + quoteLiteral(display.getVariable("global.wh_id")) + "'"); 
			}
			catch (MocaException e)
			{
				retStatus = e.getErrorCode();
			}
			
			if (rs != null && retStatus == 0)
			{
				retStatus = CMtfUtil.getResults(display);
				rs = session.getGlobalMocaResults();
			}
			
			if (retStatus != 0)
			{
				display.beep();
				frmMain.promptMessageAnyKey(ERR_GET_WRK_FRM);
				display.setVariable("ERROR_LOGOUT.errstr", ERR_GET_WRK_FRM);

				newFrm = display.createFormLogic("ERROR_LOGOUT");
				newFrm.run();
			}
			
			// The literal-first equals tolerates a null nxtfrm, but the length call needs
			// UNDIR_LIST_PICK.wrkref to be non-null.
			if(!"UNDIR_LIST_PICK".equals(
					display.getVariable("INIT_POLICIES.nxtfrm")) && 
					display.getVariable("UNDIR_LIST_PICK.wrkref").length()>0)
			{
				// clear the undirected list pick variables since we'll be
				// dealing with directed work form here
				display.setVariable("UNDIR_LIST_PICK.wrkref", "");
				display.setVariable("UNDIR_LIST_PICK.clusterListPckFlg", "0");
				display.setVariable("UNDIR_LIST_PICK.pckmod", "0");
				display.clearField("UNDIR_LIST_PICK.wrklst_id");
				display.clearField("UNDIR_LIST_PICK.list_id");
				display.clearField("UNDIR_LIST_PICK.list_id_list");
				display.clearField("UNDIR_LIST_PICK.list_grp_id");
				display.clearField("UNDIR_LIST_PICK.to_id");
			}

			// The form named by the lookup runs last, and the handler returns true once it comes
			// back.
			newFrm = display.createFormLogic(display
					.getVariable("INIT_POLICIES.nxtfrm"));
			newFrm.run();

			return true;
		}

		public boolean onFormExit(IForm _frm) throws Exception
		{
			return false;
		}

	} // AssignWorkActions
}
