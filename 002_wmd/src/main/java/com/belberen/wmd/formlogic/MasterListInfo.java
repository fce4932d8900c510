package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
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
import com.belberen.mtf.foundation.presentation.ITextSelection;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

/**
 * Read-only list of master list information for the list and to-id that the shared CWmdMtfUtil
 * holds.
 */
public class MasterListInfo extends AFormLogic
{
	/////////////////////////////////////////////////////////////////////////////
	//	Received/Created from MTF interface while constructing the object.
	/////////////////////////////////////////////////////////////////////////////

	public IWidgetActionValidator actMasterListInfo;
	public IFormSegment segDef;
	public IEntryField efInvtidList;
	public ITextSelection tsList;
	public IEntryField efTermTypFld;
	public ICommand cmdFkeyBack;
	/**
	 * This needs the superclass constructor to have set session, and a CWmdMtfUtil stored under
	 * "WMDMTF".
	 */
	public CWmdMtfUtil wmdMtf = (CWmdMtfUtil)this.session.getGlobalObjMap().get("WMDMTF");

	//==========================================================================
	// Doubles single quotes so a value can be placed inside a quoted
	//	command argument.
	//==========================================================================
	private static String escape(String value)
		{
		return (value == null) ? null : value.replace("'", "''");
		}

	////////////////////////////////////////////////////////////////////////////
	public MasterListInfo(IDisplay _display) throws Exception
		{
		super(_display);

		// Create the Form (and all the objects which go with it).
		this.frmMain = this.display.createForm("MASTER_LIST_INFO");

			this.actMasterListInfo = new MasterListInfoActions();
			this.frmMain.addWidgetAction(this.actMasterListInfo);
		this.segDef = this.frmMain.createSegment("segDef", false);

			this.efTermTypFld = this.segDef.createEntryField("term_typ_fld");
				this.efTermTypFld.setVisible(false);
			this.efInvtidList = this.segDef.createEntryField("invtid_list");
				this.efInvtidList.setVisible(false);

			this.frmMain.setTitle("ttlMasterListInfo");

						this.tsList = this.segDef.createTextSelection("list");
							this.tsList.setEnabled(true);
							this.tsList.setVisible(true);
							this.tsList.setCompact(false);
							this.tsList.setShowSelection(false);
							// The list is built here, but its columns are chosen in onFormEntry
							// once the query has returned.
							this.tsList.setAutoAccept(true);


//===========================================================
// FORM MENU OPTIONS
//
// Turn off default Tools/Cancel, and define your own.
//===========================================================

		// Do not display the Tools selection
		this.frmMain.unbind(this.frmMain.getToolsCommand());

		//================================================================================
		//	Here you can set Menu options for this form.
		//================================================================================
		this.frmMain.unbind(this.frmMain.getCancelCommand());

		//================================================================================
		//	Bind Function keys
		//================================================================================
		this.cmdFkeyBack = new FkeyBackCommand();
			// Tools and Cancel are unbound, so the hidden back command is the user's key for
			// leaving.
			this.cmdFkeyBack.setVisible(false);
			this.frmMain.bind(this.cmdFkeyBack);
			this.cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
		}

	public void run() throws com.belberen.mtf.exceptions.XInvalidState, com.belberen.mtf.exceptions.XInvalidRequest, com.belberen.mtf.exceptions.XInvalidArg, com.belberen.mtf.exceptions.XFailedRequest, com.belberen.mtf.exceptions.XFormAlreadyOnStack
		{
		this.frmMain.interact();
		}

	//==========================================================================
	// WidgetActions
	//--------------------------------------------------------------------------
	// Actions are the objects which get executed when a Widget object is entered,
	//	exited, or interacted with (i.e. the Widget was clicked or tapped).
	//==========================================================================
	private class MasterListInfoActions extends CWidgetActionAdapter
		{

		//********************************************************************
		// public boolean onFormEntry(IForm _frm)
		//********************************************************************
		public boolean onFormEntry(IForm _frm) throws Exception
			{
			MocaResults rs = MasterListInfo.this.session.getGlobalMocaResults();
			String result = null;
			//---------------------------------------------------------------
			// We will obtain list_id_str/to_id_str using wmdMtf setting
			//---------------------------------------------------------------
			String list_id_str = "";
			String to_id_str = "";
			String toIdClause = null;

			// Clear the text selection list
			MasterListInfo.this.tsList.clear();

			result = MasterListInfo.this.wmdMtf.getAllToIdMap();
			
			// A null map (no to-ids mapped yet) leaves both ids empty: no list, and the screen goes back.
			if (result != null)
				{
				// For example, "L1:T1" gives list L1 and to-id T1. "L1", "L1:" and "L1:null" all
				// give to-id " ", because split drops trailing empty parts.
				String data[] = result.split(":");
				list_id_str = data[0];
				if ((data.length > 1) &&(data[1] != null) && !data[1].equals("null"))
					to_id_str = data[1];
				else
					to_id_str = " ";
				}

			// The to-id condition is always sent, with a single space standing in when no to-id
			// was stored.
			toIdClause = "    and to_id_str = '" + escape(to_id_str) + "'";

			try

				{
				rs = null;
				rs = MasterListInfo.this.session.executeDSQL("list master list information   where list_id_str = '" + escape(list_id_str) + "'" + toIdClause + "    and locale_id ='" + escape(MasterListInfo.this.display.getVariable("global.locale_id")) + "'" + "    and wh_id = '" + escape(MasterListInfo.this.display.getVariable("global.wh_id")) + "'");

				// The cursor moves to the first row before the display columns are set and the
				// rows are loaded.
				rs.next();

				MasterListInfo.this.tsList.setDspFields("list_id,to_id,container_cnt,position");

				// Load the list with the returned master list information
				MasterListInfo.this.tsList.addItemsMocaRs(rs);
				}

			catch (MocaException e)
				{
				// Return to the caller
				MasterListInfo.this.frmMain.formBack();
				}


			// This is set even when the query failed and formBack was already called.
			MasterListInfo.this.display.setVariable("INIT_POLICIES.prvfrm","MASTER_LIST_INFO");


			
return(true);
			}


		//********************************************************************
		// public boolean onFormExit(IForm _frm)
		//********************************************************************
		public boolean onFormExit(IForm _frm) throws Exception
			{
			// Any exit from the form goes back one form and returns false.
			MasterListInfo.this.frmMain.formBack();

			
return(false);
			}


		} // End of MasterListInfoActions

	private class FkeyBackCommand extends ACommand
		{
		private static final long serialVersionUID = 0;

		public FkeyBackCommand()
			{
			super("cmdFkeyBack", "FkeyBack","lblFkeyBack",'1');
			}


		public void execute( IContainer _container) throws com.belberen.mtf.exceptions.XFormAlreadyOnStack
			{
			// Clear the tex selection list
			MasterListInfo.this.tsList.clear();
			// The list is cleared first so its rows are gone before the previous form shows again.
			MasterListInfo.this.frmMain.formBack();

			}

		} // End of FkeyBackCommand

	}
