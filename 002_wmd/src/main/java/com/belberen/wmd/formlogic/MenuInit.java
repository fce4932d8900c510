/*
 * Resets the handheld's shared work state and returns at once without waiting for input. The form
 * has only an empty segment and no visible fields, and all of its work happens in the entry
 * handler. That handler clears the form, clears the work area in the shared WMDMTF object and sets
 * its work-in-progress flag to "0". It also blanks the active action code variable and the lodnum
 * fields of IDENTIFY_LOAD and PUTAWAY_LOAD, then calls formReturn. Running this form therefore
 * acts as a reset step between tasks.
 */
package com.belberen.wmd.formlogic;

import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

//##########################################################################################
//======================================================================================
// CLASS: MenuInit
//  Menu initialization form: resets the work state and returns.
//======================================================================================
//##########################################################################################
public class MenuInit extends AFormLogic
{
	/**
	 * Registering this action on the form is what makes the reset run, since the form has no
	 * fields of its own.
	 */
	public IWidgetActionValidator actMenuInit;
	private IFormSegment segDef;
	//  Contains the generic MTF objects
	public CWmdMtfUtil wmdMtf = (CWmdMtfUtil)this.session.getGlobalObjMap().get("WMDMTF");

	////////////////////////////////////////////////////////////////////////////
	public MenuInit(IDisplay _display) throws Exception
		{
		super(_display);
		this.frmMain = this.display.createForm("MENU_INIT");
			this.actMenuInit = new MenuInitActions();
			this.frmMain.addWidgetAction(this.actMenuInit);
		this.segDef = this.frmMain.createSegment("segDef", false);

		// The Tools option is removed, so this form offers no menu actions while it runs.
		this.frmMain.unbind(this.frmMain.getToolsCommand());
		}

	public void run() throws com.belberen.mtf.exceptions.XInvalidState,
		com.belberen.mtf.exceptions.XInvalidRequest,
		com.belberen.mtf.exceptions.XInvalidArg, 
		com.belberen.mtf.exceptions.XFailedRequest,
		com.belberen.mtf.exceptions.XFormAlreadyOnStack
		{
		// Show the form
		this.frmMain.interact();
		}


	//=======================================================================================
	// WidgetActions
	//=======================================================================================

	private class MenuInitActions extends CWidgetActionAdapter
	{
		//********************************************************************
		// public boolean onFormEntry(IForm _frm)
		//********************************************************************
		public boolean onFormEntry(IForm _frm) throws Exception
			{
			
			
			
			
			// Clear the form
			MenuInit.this.frmMain.clearForm();
			// Clear the work area
			MenuInit.this.wmdMtf.clearWorkArea();
			// Set work in progress flag to indicate not in work
			MenuInit.this.wmdMtf.setWorkInProgress("0");

			// clear transaction variables
			MenuInit.this.display.setVariable("INIT_POLICIES.active_actcod","");
			// Fields on other forms are cleared by their qualified names, so the next load task
			// starts with no lodnum.
			MenuInit.this.display.clearField("IDENTIFY_LOAD.lodnum");
			MenuInit.this.display.clearField("PUTAWAY_LOAD.lodnum");

			// To get out of the push frame stack
			MenuInit.this.frmMain.formReturn();
			
// Entry returns true after formReturn has already been requested, so no input is awaited here.
return(true);
			}
		//********************************************************************
		// public boolean onFormExit(IForm _frm)
		//********************************************************************
		public boolean onFormExit(IForm _frm) throws Exception
			{
			
// Exit does nothing and returns false.
return(false);
			}


		} // End of MenuInitActions
}
