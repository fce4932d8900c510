/*
 * Lets an operator enter a storage location and request a manual replenishment for it, then moves
 * on to the pickup form. When the operator leaves the location field, StolocActions translates the
 * entered value to an actual location, checks the user's client access for it, and stores the
 * result in a hidden field. On form exit, ManualReplenActions asks for confirmation and creates
 * the replenishment for that translated location. It reads the request values back, acknowledges
 * the work when needed, records reqnum in the shared WMDMTF object and runs PICKUP_A. On any
 * failure it shows a message and runs a fresh MANUAL_REPLEN form.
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
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

public class ManualReplen extends AFormLogic
{
	/////////////////////////////////////////////////////////////////////////////
	//	Received/Created from MTF interface while constructing the object.
	/////////////////////////////////////////////////////////////////////////////

	public IWidgetActionValidator actManualReplen;
	public IFormSegment segDef;
	public IEntryField efAckdevcod;
	public IEntryField efFndpos;
	public IEntryField efReqnum;
	public IEntryField efSrvcmd;
	public IEntryField efStoloc;
	public IWidgetActionValidator actStoloc;
	public IEntryField efStolocInpval;
	public IEntryField efStolocTranslated;
	public IEntryField efWrkref;
	public ICommand cmdFkeyBack;
	/**
	 * Instance initializers run after the superclass constructor returns, so session is read only
	 * once super(_display) has finished; the object is shared through the session's global map,
	 * which lets PICKUP_A read the work set here.
	 */
	public CWmdMtfUtil wmdMtf = (CWmdMtfUtil)this.session.getGlobalObjMap().get("WMDMTF");

	//==========================================================================
	// Doubles single quotes so a value can be placed inside a quoted
	//	command argument.
	//==========================================================================
	private static String escape(String value)
		{
		// A null value passes through as null; otherwise each quote is doubled, e.g. A'1 becomes
		// A''1, so the value cannot end the quoted argument early.
		return (value == null) ? null : value.replace("'", "''");
		}

	////////////////////////////////////////////////////////////////////////////
	public ManualReplen(IDisplay _display) throws Exception
		{
		super(_display);

		// Create the Form (and all the objects which go with it).
		this.frmMain = this.display.createForm("MANUAL_REPLEN");

			// The form-level action receives the form entry and exit events, and the replenishment
			// is created from the exit handler.
			this.actManualReplen = new ManualReplenActions();
			this.frmMain.addWidgetAction(this.actManualReplen);
		this.segDef = this.frmMain.createSegment("segDef", false);

			// These hidden fields hold state between handlers: stoloc_translated is written on
			// field exit and read on form exit, and reqnum, wrkref and ackdevcod are filled from
			// the create results.
			this.efStolocInpval = this.segDef.createEntryField("stoloc_inpval");
				this.efStolocInpval.setVisible(false);
			this.efAckdevcod = this.segDef.createEntryField("ackdevcod");
				this.efAckdevcod.setVisible(false);
			this.efReqnum = this.segDef.createEntryField("reqnum");
				this.efReqnum.setVisible(false);
			this.efStolocTranslated = this.segDef.createEntryField("stoloc_translated");
				this.efStolocTranslated.setVisible(false);
			this.efWrkref = this.segDef.createEntryField("wrkref");
				this.efWrkref.setVisible(false);
			this.efSrvcmd = this.segDef.createEntryField("srvcmd");
				this.efSrvcmd.setVisible(false);
			this.efFndpos = this.segDef.createEntryField("fndpos");
				this.efFndpos.setVisible(false);

			//================================================================================
			//	Here you can set properties on the Form object.
			//================================================================================
			this.frmMain.setTitle("ttlundirManReplenishment");


			//================================================================================
			//	Here you can set properties on the EntryField objects.
			//================================================================================
			this.efStoloc = this.segDef.createEntryField("stoloc", "StolocLbl");
				this.efStoloc.setEnabled(true);
				this.efStoloc.setVisible(true);
				// Entry is required and StolocActions is attached, so leaving the field always
				// runs the translation and client checks before the form can exit.
				this.efStoloc.setEntryRequired(true);
				this.actStoloc = new StolocActions();
				this.efStoloc.addWidgetAction(this.actStoloc);


		//================================================================================
		//	Here you can set Menu options for this form.
		//================================================================================
		this.frmMain.unbind(this.frmMain.getCancelCommand());


		//================================================================================
		//	Bind Function keys
		//================================================================================
		this.cmdFkeyBack = new FkeyBackCommand();
			// The command is hidden from the menu but still bound to the back function key, so the
			// key returns to the previous form.
			this.cmdFkeyBack.setVisible(false);
			this.frmMain.bind(this.cmdFkeyBack);
			this.cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

		}

	public void run() throws com.belberen.mtf.exceptions.XInvalidState, com.belberen.mtf.exceptions.XInvalidRequest, com.belberen.mtf.exceptions.XInvalidArg, com.belberen.mtf.exceptions.XFailedRequest, com.belberen.mtf.exceptions.XFormAlreadyOnStack
		{
		//================================================================================
		//	Interact with the form.
		//================================================================================


		this.frmMain.interact();
		}

	//==========================================================================
	// WidgetActions
	//--------------------------------------------------------------------------
	// Actions are the objects which get executed when a Widget object is entered,
	//	exited, or interacted with (i.e. the Widget was clicked or tapped).
	//==========================================================================
	private class ManualReplenActions extends CWidgetActionAdapter
		{

		//********************************************************************
		// public boolean onFormEntry(IForm _frm)
		//********************************************************************
		public boolean onFormEntry(IForm _frm) throws Exception
			{


			// The form is cleared first, then the hidden translated copy is seeded from the
			// visible location field.
			ManualReplen.this.frmMain.clearForm();
			ManualReplen.this.efStolocTranslated.setText(ManualReplen.this.efStoloc.getText());


			
return(true);
			}


		//********************************************************************
		// public boolean onFormExit(IForm _frm)
		//********************************************************************
		public boolean onFormExit(IForm _frm) throws Exception
			{
			AFormLogic newFrm = null;
			MocaResults rs = ManualReplen.this.session.getGlobalMocaResults();
			int retStatus = 0;

			// A result of 0 is the "no" answer and asks the form to be re-entered; the method
			// still reaches the final return false.
			if (ManualReplen.this.frmMain.promptMessageYN("dlgOkToCreateManualReplenishment") == 0)    // no
				{
				CMtfUtil.reenter(ManualReplen.this.frmMain.getIdentifier());
				}
			else                                             // yes
				{
				
				try
					{
					// rs and retStatus are reset before each command so a result or status left
					// over from an earlier call cannot steer the checks below.
					rs = null;
					retStatus = 0;
					rs = ManualReplen.this.session.executeDSQL("create rf undirected manual replenishment                            where stoloc = '" + escape(ManualReplen.this.efStolocTranslated.getText()) + "'                              and wh_id = '" + escape(ManualReplen.this.display.getVariable("global.wh_id")) + "'                             and devcod = '" + escape(ManualReplen.this.display.getVariable("global.devcod")) + "'");
					}
				catch (MocaException e)
					{
					// The error is turned into a status code instead of being rethrown, so the
					// branches below decide between the success path and the retry path.
					retStatus = e.getErrorCode();
					}
					
				if ( retStatus == 0 )  
					{ 
					
					if (rs != null && retStatus == 0)
						{
						//display messages
						retStatus = CMtfUtil.getResults(ManualReplen.this.display);
						rs = ManualReplen.this.session.getGlobalMocaResults();
						}
						
					// get values from dsql call
					ManualReplen.this.efReqnum.setText(CMtfUtil.getValue(rs,"reqnum"));
					ManualReplen.this.efWrkref.setText(CMtfUtil.getValue(rs,"wrkref"));
					ManualReplen.this.efAckdevcod.setText(CMtfUtil.getValue(rs,"ackdevcod"));
					
					// verify returning 0 takes the path that issues process work ack; 1 skips the
					// ack; any other result runs neither branch, and the method just returns
					// false.
					if (CMtfUtil.verify(ManualReplen.this.efAckdevcod.getText(),ManualReplen.this.display.getVariable("global.devcod")) == 0)
					{
						// process work ack
						try
							{
							rs = null;
							retStatus = 0;
							// The acknowledgement uses the reqnum just returned by the create call
							// together with this device and warehouse.
							rs = ManualReplen.this.session.executeDSQL("process work ack                                     where reqnum = '" + escape(ManualReplen.this.efReqnum.getText()) + "'                                       and devcod = '" + escape(ManualReplen.this.display.getVariable("global.devcod")) + "'                                      and wh_id = '" + escape(ManualReplen.this.display.getVariable("global.wh_id")) + "'");
							}
						catch (MocaException e)
							{
							retStatus = e.getErrorCode();
							}
							
						// If the acknowledgement fails, the operator sees stsNotAssigned and a new
						// MANUAL_REPLEN form logic is run instead of the pickup.
						if ( retStatus != 0 ) 
							{
							ManualReplen.this.frmMain.promptMessageAnyKey("stsNotAssigned");
							// chain next.form
							newFrm = ManualReplen.this.display.createFormLogic("MANUAL_REPLEN");
							newFrm.run();
							}
						else if ( retStatus == 0 )
							{
							if (rs != null && retStatus == 0)
								{
								//display messages
								retStatus = CMtfUtil.getResults(ManualReplen.this.display);
								rs = ManualReplen.this.session.getGlobalMocaResults();
								}
							
							ManualReplen.this.frmMain.promptMessageAnyKey("stsManualReplenishment");
							// set up fields so they can be accessed inside of PICKUP.A
							ManualReplen.this.wmdMtf.setWork(ManualReplen.this.efReqnum.getText());
							// chain next.form 
							newFrm = ManualReplen.this.display.createFormLogic("PICKUP_A");
							newFrm.run();
							}
					}
					else if (CMtfUtil.verify(ManualReplen.this.efAckdevcod.getText(),ManualReplen.this.display.getVariable("global.devcod")) == 1)
					{
						// no process work ack required
						// display confirmation
						ManualReplen.this.frmMain.promptMessageAnyKey("stsManualReplenishment");
						// set up fields so they can be accessed inside of PICKUP.A
						ManualReplen.this.wmdMtf.setWork(ManualReplen.this.efReqnum.getText());
						// chain next.form 
						newFrm = ManualReplen.this.display.createFormLogic("PICKUP_A");
						newFrm.run();
					}
				}

				else if (retStatus != 0)
					{
					if (rs != null && retStatus == 0)
						{
						//display messages
						retStatus = CMtfUtil.getResults(ManualReplen.this.display);
						rs = ManualReplen.this.session.getGlobalMocaResults();
						}
					// A failed create beeps, shows the error from the failed command, and starts a
					// fresh MANUAL_REPLEN form.
					ManualReplen.this.display.beep();
					ManualReplen.this.frmMain.displayErrorMessage();
					newFrm = ManualReplen.this.display.createFormLogic("MANUAL_REPLEN");
					newFrm.run();
					}

			}


			
// Every path ends here with false, including after a chained form's run returns.
return(false);
			}


		} // End of ManualReplenActions


	//==========================================================================
	// Widgets
	//==========================================================================

	//==========================================================================
	// CEntryFieldStoloc
	//==========================================================================
	private class StolocActions extends CWidgetActionAdapter
		{

		//********************************************************************
		// public boolean onFieldExit(IInteractiveWidget _ef)
		//********************************************************************
		public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
			{
			MocaResults rs = ManualReplen.this.session.getGlobalMocaResults();
			int retStatus = 0;

			// The raw input is copied first, so the hidden field holds the entered value until a
			// successful translation overwrites it with actloc.
			ManualReplen.this.efStolocTranslated.setText(ManualReplen.this.efStoloc.getText());
			


			// translate the entered location

			try
				{
				rs = null;
				retStatus = 0;
				// The entered value is sent as inpval and resolved within the current warehouse.
				rs = ManualReplen.this.session.executeDSQL("get translated storage location                          where inpval = '" + escape(ManualReplen.this.efStoloc.getText()) + "'                           and wh_id = '" + escape(ManualReplen.this.display.getVariable("global.wh_id")) + "' ");
				}
			catch (MocaException e)
				{
				retStatus = e.getErrorCode();
				}
			

			if (retStatus != 0)                               // error on execute
				{
				//display error message
				ManualReplen.this.frmMain.promptMessageAnyKey("errInvalidLocnum");
				// On a failed translation the operator sees errInvalidLocnum, and the handler
				// returns the reenter result so the field must be entered again.
				return (CMtfUtil.reenter(""));
				}


			if (rs != null && retStatus == 0)
				{
				//display messages
				retStatus = CMtfUtil.getResults(ManualReplen.this.display);
				rs = ManualReplen.this.session.getGlobalMocaResults();
				}



			// get values frmo executed dsql
			ManualReplen.this.efStolocTranslated.setText(CMtfUtil.getValue(rs,"actloc"));
			
			
			try
				{
				rs = null;
			 	retStatus = 0;
			 	// This check uses the translated location and the global user id, so a location
			 	// the user may not handle is rejected at field exit.
			 	rs = ManualReplen.this.session.executeDSQL("validate client for user for inventory                              where stoloc='" + escape(ManualReplen.this.efStolocTranslated.getText()) + "'                                and wh_id='" + escape(ManualReplen.this.display.getVariable("global.wh_id")) + "'                               and usr_id='" + escape(ManualReplen.this.display.getVariable("global.usr_id")) + "'");
				}
			catch (MocaException e)
				{
				retStatus = e.getErrorCode();
				}
			
			
			if (retStatus != 0)  // error on execute
				{
				//display error message
				ManualReplen.this.frmMain.displayErrorMessage();
				// re-enter form
				return (CMtfUtil.reenter(""));
				}
			// True is returned only after both commands succeed.
			return (true);


			}


		} // End of StolocActions


	//==========================================================================
	// CCommandFkeyFkeyBack
	//==========================================================================
	private class FkeyBackCommand extends ACommand
		{
		private static final long serialVersionUID = 0;

		public FkeyBackCommand()
			{
			super("cmdFkeyBack", "FkeyBack","lblFkeyBack",'1');
			}


		public void execute(IContainer _container) throws com.belberen.mtf.exceptions.XFormAlreadyOnStack
			{

			// Returns to the previous form on the stack.
			ManualReplen.this.frmMain.formBack();

			}

		} // End of FkeyBackCommand

	}
