/*
 * Drives the handheld form that closes an outbound trailer. On form entry, CloseTrlrActions resets
 * the document fields and reads the trailer number and seals from the server; for a SHIP trailer
 * it also reads the car move's document and tracking numbers. It then decides whether to show the
 * notes indicator and key, and may open a services form once for each load on the trailer. Field
 * handlers cover document-number prompting when the trailer number field is entered and asset-tag
 * validation when its field is left. On form exit, the close trailer command runs, services and
 * optional dispatch follow, and the form clears itself and goes back.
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
import com.belberen.wmd.mtfutil.COrderNotesDsp;

public class CloseTrlr extends AFormLogic
{
	/**
	 * Form-level handler; its entry and exit callbacks load the trailer data and issue the close.
	 */
	public IWidgetActionValidator actCloseTrlr;

	/**
	 * The only segment; every field, hidden or shown, is created in it.
	 */
	public IFormSegment segDef;

	public IEntryField efCarcod;
	public IEntryField efCnfrmAssetTag;
	public IWidgetActionValidator actCnfrmAssetTag;
	public IEntryField efDocNum;
	public IEntryField efNeedDocnum;
	public IEntryField efTrackNum;
	public IEntryField efTrlrCod;
	public IEntryField efTrlrId;
	public IEntryField efTrlrNum;
	public IWidgetActionValidator actTrlrNum;
	public IEntryField efTrlrSeal1;
	public IEntryField efTrlrSeal2;
	public IEntryField efTrlrSeal3;
	public IEntryField efTrlrSeal4;
	public IEntryField efYardLoc;
	public IEntryField efIndicator;

	public ICommand cmdFkeyBack;
	
	public ICommand cmdFkeyShowNotes;
	
	/**
	 * Message key prompted when the asset tag check fails.
	 */
	public static final String ERR_INVALID_TAG = "err11292";
	
	/**
	 * Exit-point list passed to the notes helpers; the literal is already wrapped in double quotes
	 * around a single-quoted value, so it is handed over unchanged.
	 */
	public String exitpnt_lst = "\"'OUTTRLRCLOSED'\"";


	public CloseTrlr(IDisplay _display) throws Exception
	{
		super(_display);
		frmMain = display.createForm("CLOSE_TRLR");
		this.actCloseTrlr = new CloseTrlrActions();
		frmMain.addWidgetAction(actCloseTrlr);
		this.segDef = frmMain.createSegment("segDef", false);
		// These hidden fields carry context between the handlers. This class only reads trlr_id,
		// carcod, trlr_cod and yard_loc and never sets them. It writes need_docnum, doc_num,
		// track_num and indicator.
		this.efTrlrId = segDef.createEntryField("trlr_id");
		this.efTrlrId.setVisible(false);
		this.efCarcod = segDef.createEntryField("carcod");
		this.efCarcod.setVisible(false);
		this.efTrlrCod = segDef.createEntryField("trlr_cod");
		this.efTrlrCod.setVisible(false);
		this.efDocNum = segDef.createEntryField("doc_num");
		this.efDocNum.setVisible(false);
		this.efTrackNum = segDef.createEntryField("track_num");
		this.efTrackNum.setVisible(false);
		this.efNeedDocnum = segDef.createEntryField("need_docnum");
		this.efNeedDocnum.setVisible(false);
		this.efYardLoc = segDef.createEntryField("yard_loc");
		this.efYardLoc.setVisible(false);
		this.efIndicator = segDef.createEntryField("indicator");
		this.efIndicator.setVisible(false);
		frmMain.setTitle("ttlCloseTrlr");
		// Trailer number is shown but optional; its entry handler disables it after the first
		// entry, and onFormEntry enables it again.
		this.efTrlrNum = segDef.createEntryField("trlr_num", "LblTrlr");
		this.efTrlrNum.setEnabled(true);
		this.efTrlrNum.setVisible(true);
		this.efTrlrNum.setEntryRequired(false);
		this.actTrlrNum = new TrlrNumActions();
		efTrlrNum.addWidgetAction(actTrlrNum);
		// Asset tag is the one required visible field; its exit handler validates it against the
		// trailer before focus may move on.
		this.efCnfrmAssetTag = segDef.createEntryField("cnfrm_asset_tag", "LblCnfrmAssetTag");
		this.efCnfrmAssetTag.setEnabled(true);
		this.efCnfrmAssetTag.setVisible(true);
		this.efCnfrmAssetTag.setEntryRequired(true);
		this.actCnfrmAssetTag = new CnfrmAssetTagActions();
		efCnfrmAssetTag.addWidgetAction(actCnfrmAssetTag);
		// The four seal fields are optional, but their text, even when empty, is always placed in
		// the close trailer command.
		this.efTrlrSeal1 = segDef.createEntryField("trlr_seal1", "LblSeal1");
		this.efTrlrSeal1.setEnabled(true);
		this.efTrlrSeal1.setVisible(true);
		this.efTrlrSeal1.setEntryRequired(false);
		this.efTrlrSeal2 = segDef.createEntryField("trlr_seal2", "LblSeal2");
		this.efTrlrSeal2.setEnabled(true);
		this.efTrlrSeal2.setVisible(true);
		this.efTrlrSeal2.setEntryRequired(false);
		this.efTrlrSeal3 = segDef.createEntryField("trlr_seal3", "LblSeal3");
		this.efTrlrSeal3.setEnabled(true);
		this.efTrlrSeal3.setVisible(true);
		this.efTrlrSeal3.setEntryRequired(false);
		this.efTrlrSeal4 = segDef.createEntryField("trlr_seal4", "LblSeal4");
		this.efTrlrSeal4.setEnabled(true);
		this.efTrlrSeal4.setVisible(true);
		this.efTrlrSeal4.setEntryRequired(false);
		//Unbind the default Tools and Cancel commands
		frmMain.unbind(frmMain.getToolsCommand());
		// With Tools and Cancel unbound, the F-key back command bound below is the way to leave
		// without closing.
		frmMain.unbind(frmMain.getCancelCommand());
		
		cmdFkeyBack = new FkeyBackCommand();
		// Hidden, but still bound to its function key, so the key works without a visible label.
		cmdFkeyBack.setVisible(false);
		frmMain.bind(cmdFkeyBack);
		cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
		
		cmdFkeyShowNotes = new FkeyShowNotesCommand();
		// Starts hidden and disabled; onFormEntry turns it on only when notes are configured for
		// the trailer.
		cmdFkeyShowNotes.setVisible(false);
		cmdFkeyShowNotes.setEnabled(false);
		frmMain.bind(cmdFkeyShowNotes);
		cmdFkeyShowNotes.bind(WMDConstants.VK_FKEY_SHOW_NOTES);
		
	}
	/**
	 * Doubles every single quote so a field value can sit inside a quoted literal in the command
	 * strings; for example O'NEIL becomes O''NEIL. A null stays null, and string concatenation
	 * then writes it as the text null.
	 */
	private static String sqlLiteral(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
	 XFailedRequest, XFormAlreadyOnStack
	 {
		// Hands control to the form loop; the entry, exit and command handlers below all run from
		// inside this call.
		frmMain.interact();
	}
private class FkeyBackCommand extends ACommand
{

	private static final long serialVersionUID = 0L;
	public FkeyBackCommand()
	{
		super("cmdFkeyBack", "FkeyBack",
		"lblFkeyBack", '1');

	}
	@Override
	public void execute(IContainer _container) throws XFormAlreadyOnStack
	{
	// Goes back by calling formBack directly.
	frmMain.formBack();
	}
}

private class FkeyShowNotesCommand extends ACommand
{

	private static final long serialVersionUID = 0L;
	public FkeyShowNotesCommand()
	{
		super("cmdFkeyShowNotes", "FkeyShowNotes",
		"lblFkeyShowNotes", '1');

	}
	@Override
	public void execute(IContainer _container) throws XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, NullPointerException, ClassNotFoundException, XFormAlreadyOnStack, MocaException
	{
		// With no trailer id there is nothing to look up, so the key disables itself and does
		// nothing.
		if(efTrlrId.getText().length()==0) 
		{		
				cmdFkeyShowNotes.setEnabled(false);
				return ;
		}
		else if(null!=efIndicator && !efIndicator.getText().isEmpty())
		{
			// Sets this flag before the notes are opened. The indicator holds text only after
			// onFormEntry writes "*" into it.
			display.setVariable("ORD_NOTES_DSP.mantriggerflg", "1");
			COrderNotesDsp.showOrderNotDsp(frmMain, display, session, exitpnt_lst, "", "", "","" ,efTrlrId.getText());
		}
	}

}
	/**************************************************************************
	 * Confirm Asset Tag Actions
	 * 
	 *************************************************************************/
	private class CnfrmAssetTagActions extends CWidgetActionAdapter
	{
		/**
		 * Runs the server's asset tag validation for this trailer. A failure can come from the
		 * thrown error code or from the status that getResults returns. On any non-zero status it
		 * beeps, prompts the error and returns the value of reenter instead of true.
		 */
		@Override
		public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
		{			
			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;
			
			try
			{	
				// Resetting rs first means a thrown error leaves it null, which skips the results
				// step below.
				rs = null;
				retStatus = 0;
				rs = session.executeDSQL(
						"validate rf confirm asset tag remove                                " +
						"where trlr_id = '" + sqlLiteral(efTrlrId.getText()) + "'                                 " +
						"and cnfrm_asset_tag = '" + sqlLiteral(efCnfrmAssetTag.getText()) + "'");
			}
			catch (MocaException e)
			{
				retStatus = e.getErrorCode();
			}

			//This will ensure that rs is not null and retStatus is success
			if (rs != null	&& retStatus == 0)
			{
				// getResults can itself report a non-zero status, and that status is then treated
				// as a failed validation.
				retStatus = CMtfUtil.getResults(display);
				rs = session.getGlobalMocaResults();
			}

			if (retStatus != 0)
			{
				display.beep();

				frmMain.promptMessageAnyKey(ERR_INVALID_TAG);

				return CMtfUtil.reenter("");
			}
			return true;
		}
	}
	/**************************************************************************
	 * Trailer Number Actions
	 * 
	 *************************************************************************/
	private class TrlrNumActions extends CWidgetActionAdapter
	{
		/**
		 * Handles document-number capture according to the INIT_POLICIES values. When the doc_num
		 * length check returns 0, all three policies must match (need flag "1", assignment level
		 * CAR-MOVE, required for paperwork "1"). If capturedocnum is "1", the GET_DOCNUM form is
		 * called; if verify reports 0 for it, need_docnum becomes "0". When the length check
		 * returns 1, stored values are copied into the hidden fields.
		 */
		@Override
		public boolean onFieldEntry(IInteractiveWidget _ef) throws Exception
		{
			AFormLogic newFrm = null;
			/**************************************************************
			 * Prompt for optional docnum, dependent upon the need for docnum
			 * based on policies
			 *************************************************************/

			if (	CMtfUtil.length(display.getEntryField("INIT_POLICIES.doc_num")) == 0 ) 
			{
				if (	CMtfUtil.verify(efNeedDocnum.getText(), "1") == 1 
						&& CMtfUtil.verify(display.getVariable("INIT_POLICIES.docnumassignmentlevel"), "CAR-MOVE") == 1 
						&& CMtfUtil.verify(display.getVariable("INIT_POLICIES.docnumrqdforpaperwork"), "1") == 1) 
				{
					if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.capturedocnum"), "1") == 1) 
					{
						// Current document and tracking numbers are handed to GET_DOCNUM through
						// these policy variables.
						display.setVariable("INIT_POLICIES.doc_num", efDocNum.getText());
						display.setVariable("INIT_POLICIES.track_num", efTrackNum.getText());

						newFrm = display.createFormLogic("GET_DOCNUM", MtfConstants.EFlow.CALL_FORM);
						newFrm.run();
					}
					else if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.capturedocnum"), "1") == 0) 
					{
						/* Don't prompt user for document number */
						efNeedDocnum.setText("0");
					}
				}
			}
			else if (CMtfUtil.length(display.getEntryField("INIT_POLICIES.doc_num")) == 1) 
			{
				// Copies the policy values into the hidden fields and then blanks the variables,
				// so a later entry does not pick them up again.
				efDocNum.setText(display.getVariable("INIT_POLICIES.doc_num"));
				display.setVariable("INIT_POLICIES.doc_num", "");
				efTrackNum.setText(display.getVariable("INIT_POLICIES.track_num"));
				display.setVariable("INIT_POLICIES.track_num", "");
			}
			// Shown read-only from now on; onFormEntry enables it again on the next visit to the
			// form.
			efTrlrNum.setEnabled(false);
			efTrlrNum.setVisible(true);
			efTrlrNum.setEntryRequired(false);
			return true;
		}
	}

	/**************************************************************************
	 * Close Trailer Actions
	 * 
	 *************************************************************************/
	private class CloseTrlrActions extends CWidgetActionAdapter
	{
		/**
		 * Resets the trailer field and document data, loads the trailer from the server, sets up
		 * the notes indicator, and, when the exit-point policy is on, runs the services form for
		 * each load. It returns true in all paths shown.
		 */
		@Override
		public boolean onFormEntry(IForm _frm) throws Exception
		{
			AFormLogic newFrm = null;
			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;

			/** Initialize Variables *************************************/

			/*************************************************************
			 * Initialize trailer number and documentation information
			 *************************************************************/
			efTrlrNum.setEnabled(true);
			efTrlrNum.setVisible(true);
			efTrlrNum.setEntryRequired(false);
			// need_docnum starts at "1" on every entry; only the trailer number handler can lower
			// it to "0".
			efNeedDocnum.setText("1");
			efDocNum.clear();
			efTrackNum.clear();

			/*************************************************************
			 * If trailer code is 'SHIP' then look in car_move for this trailer
			 *************************************************************/
			if (CMtfUtil.verify(efTrlrCod.getText(), "SHIP") == 1) 
			{
				try
				{
					rs = null;
					retStatus = 0;
					rs = session.executeDSQL(
							"[select trlr.trlr_num,                                   car_move.doc_num,                                   car_move.track_num,                                   trlr.trlr_seal1,                                   trlr.trlr_seal2,                                   trlr.trlr_seal3,                                   trlr.trlr_seal4                              from car_move,                                  trlr                             where car_move.trlr_id = trlr.trlr_id                              and trlr.trlr_id = '" + sqlLiteral(efTrlrId.getText()) + "']");
				}
				catch (MocaException e)
				{
					retStatus = e.getErrorCode();
				}

				if (retStatus != 0)
				{
					display.beep();

					frmMain.displayErrorMessage();

					// On a query error the form beeps, shows the error and runs the form named in
					// INIT_POLICIES.prvfrm. Processing then goes on to the field assignments
					// below.
					newFrm = display.createFormLogic(display.getVariable("INIT_POLICIES.prvfrm"));
					newFrm.run();
				}

				//This will ensure that rs is not null and retStatus is success
				if (rs != null && retStatus == 0)
				{
					retStatus = CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
				}

				// Fills the visible fields from the query row. The document and tracking values
				// replace the ones cleared at the top of this method.
				efTrlrNum.setText(CMtfUtil.getValue(rs, "trlr_num"));
				efDocNum.setText(CMtfUtil.getValue(rs, "doc_num"));
				efTrackNum.setText(CMtfUtil.getValue(rs, "track_num"));
				efTrlrSeal1.setText(CMtfUtil.getValue(rs, "trlr_seal1"));
				efTrlrSeal2.setText(CMtfUtil.getValue(rs, "trlr_seal2"));
				efTrlrSeal3.setText(CMtfUtil.getValue(rs, "trlr_seal3"));
				efTrlrSeal4.setText(CMtfUtil.getValue(rs, "trlr_seal4"));
			}
			else if (CMtfUtil.verify(efTrlrCod.getText(), "SHIP") == 0)
			{
				try
				{
					rs = null;
					retStatus = 0;
					rs = session.executeDSQL(
							"[select trlr_num,                                   trlr_seal1,                                   trlr_seal2,                                   trlr_seal3,                                   trlr_seal4                              from trlr                             where trlr_id = '" + sqlLiteral(efTrlrId.getText()) + "'                               and trlr_cod = '" + sqlLiteral(efTrlrCod.getText()) + "'                               and yard_loc = '" + sqlLiteral(efYardLoc.getText()) + "'                              and carcod = '" + sqlLiteral(efCarcod.getText()) + "']");
				}
				catch (MocaException e)
				{
					retStatus = e.getErrorCode();
				}
				
				if (retStatus != 0)
				{
					display.beep();

					frmMain.displayErrorMessage();

					newFrm = display.createFormLogic(display.getVariable("INIT_POLICIES.prvfrm"));
					newFrm.run();
				}
				if (rs != null && retStatus == 0)
				{
					retStatus = CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
				}

				efTrlrNum.setText(CMtfUtil.getValue(rs, "trlr_num"));
				efTrlrSeal1.setText(CMtfUtil.getValue(rs, "trlr_seal1"));
				efTrlrSeal2.setText(CMtfUtil.getValue(rs, "trlr_seal2"));
				efTrlrSeal3.setText(CMtfUtil.getValue(rs, "trlr_seal3"));
				efTrlrSeal4.setText(CMtfUtil.getValue(rs, "trlr_seal4"));
			}
			// Reset on every entry before the notes check runs.
			session.setGlobalVar("ord_notes_dsp_flg","false");
			// The "*" indicator and the show-notes key are turned on only when the trailer id is
			// non-empty and the notes configuration check returns true. Otherwise both are hidden
			// and the indicator is cleared, so the notes command opens nothing.
			if( !efTrlrId.getText().isEmpty() && COrderNotesDsp.checkOrderNotConfig(frmMain, display, session, exitpnt_lst,"", "", "","",efTrlrId.getText()))
			{
				efIndicator.setVisible(true);
				efIndicator.setEnabled(false);
				efIndicator.setText("*");
				cmdFkeyShowNotes.setVisible(true);
				cmdFkeyShowNotes.setEnabled(true);
			}
			else
			{
				efIndicator.setVisible(false);
				efIndicator.setEnabled(false);
				efIndicator.clear();
				cmdFkeyShowNotes.setVisible(false);
				cmdFkeyShowNotes.setEnabled(false);
			}
			// With exitpntouttrlrclosed set to "1", the query sums unit quantities per load stored
			// at the trailer id in the current warehouse. It opens GET_SERVICES once per row. For
			// example, two loads holding 10 and 5 units give two runs with untqty 10 and 5. Query
			// errors are caught, and entry still returns true.
			if ("1".equals(display.getVariable("INIT_POLICIES.exitpntouttrlrclosed")) && !efTrlrId.getText().isEmpty())
			{
				try
				{
					retStatus = 0;
					rs = session.executeDSQL(
						"  [select sum(invdtl.untqty) untqty,invlod.lodnum from invdtl,invsub,invlod     where invlod.lodnum = invsub.lodnum       and invsub.subnum = invdtl.subnum       and invlod.stoloc ='"+sqlLiteral(efTrlrId.getText())+"'      and invlod.wh_id ='"+sqlLiteral(display.getVariable("global.wh_id"))+"' group by invlod.lodnum]");
					while(rs.next())
					{
						display.setVariable("GET_SERVICES.invtid", rs.getString("lodnum"));
						display.setVariable("GET_SERVICES.stoloc", efTrlrId.getText());
						display.setVariable("GET_SERVICES.trlr_id", efTrlrId.getText());
						display.setVariable("GET_SERVICES.exitpnt_typ", "SERVICE-OUTBOUND");
						display.setVariable("GET_SERVICES.untqty", rs.getString("untqty"));
						display.setVariable("GET_SERVICES.exitpnt", "OUTTRLRCLOSED");
						newFrm = display.createFormLogic("GET_SERVICES", MtfConstants.EFlow.SHOW_FORM);
						newFrm.run();

					}

				}
				catch (MocaException e)
				{
					retStatus = e.getErrorCode();
				}
			}

			return true;
		}

		/**
		 * Builds and runs the close trailer command. The trailer id and all four seals are always
		 * included; tracking and document numbers are added only when non-empty. On failure it
		 * beeps, shows the error, goes back and returns false. On success it shows the
		 * trailer-closed services, may dispatch, then clears the form and goes back.
		 */
		@Override
		public boolean onFormExit(IForm _frm) throws Exception
		{
			AFormLogic newFrm = null;
			int retStatus = 0;
			String commandStr = "";
			String subCmdStr = "";

			try
			{
				retStatus = 0;

				if (!efTrackNum.getText().equals(""))
				{
					// Example: tracking T1 and an empty document number give only " and track_num
					// = 'T1' " as the extra clause.
					subCmdStr = " and track_num = '" + sqlLiteral(efTrackNum.getText()) + "' ";
				}

				if (!efDocNum.getText().equals(""))
				{
					subCmdStr = subCmdStr + " and doc_num = '" + sqlLiteral(efDocNum.getText()) + "' ";
				}

				commandStr = "close trailer           " + "where trlr_id    = '" + sqlLiteral(efTrlrId.getText()) + "' " + "    and trlr_seal1 = '" + sqlLiteral(efTrlrSeal1.getText()) + "' " + "    and trlr_seal2 = '" + sqlLiteral(efTrlrSeal2.getText()) + "' " + "    and trlr_seal3 = '" + sqlLiteral(efTrlrSeal3.getText()) + "' " + "    and trlr_seal4 = '" + sqlLiteral(efTrlrSeal4.getText()) + "' " + subCmdStr;

				session.executeDSQL(commandStr);
			}
			catch (MocaException e)
			{
				retStatus = e.getErrorCode();
			}
			if (retStatus != 0)
			{
				display.beep();

				frmMain.displayErrorMessage();

				frmMain.formBack();
				return false;
			}
			else if (retStatus == 0)
			{
				// After a successful close, GET_SERVICES runs for the trailer as non-inventory
				// with exit point TRLRCLOSED.
				display.setVariable("GET_SERVICES.non_invtid",efTrlrId.getText());
				display.setVariable("GET_SERVICES.non_invtyp","TRLR");
				display.setVariable("GET_SERVICES.exitpnt_typ", "SERVICE-NONINVENTORY");
				display.setVariable("GET_SERVICES.exitpnt","TRLRCLOSED");
				newFrm = display.createFormLogic("GET_SERVICES", MtfConstants.EFlow.SHOW_FORM);
				newFrm.run();
			}
			// Only SHIP trailers with the autodispatchtrailer policy set to "1" are dispatched.
			// The TRLRDISPATCHED services form runs before the dispatch command, which sends the
			// confirmed asset tag.
			if (CMtfUtil.verify(efTrlrCod.getText(), "SHIP") == 1	&& CMtfUtil.verify(display.getVariable("INIT_POLICIES.autodispatchtrailer"), "1") == 1)
			{				
				display.setVariable("GET_SERVICES.non_invtid",efTrlrId.getText());
				display.setVariable("GET_SERVICES.non_invtyp","TRLR");
				display.setVariable("GET_SERVICES.exitpnt_typ", "SERVICE-NONINVENTORY");
				display.setVariable("GET_SERVICES.exitpnt","TRLRDISPATCHED");
				newFrm = display.createFormLogic("GET_SERVICES", MtfConstants.EFlow.SHOW_FORM);
				newFrm.run();
				try
				{
					retStatus = 0;
					session.executeDSQL( 
							"process trailer dispatch                                 where trlr_id = '" + sqlLiteral(efTrlrId.getText()) + "'                                  " +
							"and asset_tag = '" + sqlLiteral(efCnfrmAssetTag.getText()) + "'"); 
				}
				catch (MocaException e)
				{
					retStatus = e.getErrorCode();
				}
				
				if (retStatus != 0)
				{
					// A dispatch failure only beeps and shows the error; the cleanup below still
					// runs.
					display.beep();
					frmMain.displayErrorMessage();
				}
			}

			/**
			 *  Clear all saved form values and book marks
			 */

			session.clearAllBookMarks();

			// Together with clearing the bookmarks above, this leaves no message, field value or
			// bookmark behind for the next trailer.
			frmMain.resetMessageLine();
			frmMain.clearForm();

			frmMain.formBack();
			// Returning false after formBack matches the failure path, so exit always ends with
			// the form going back.
			return false;
		}
	}
}
