/*
 * Shows a carton's code, number and description as read-only fields, lets the user enter a new
 * carton code and applies it through a MOCA command, then asks whether to print a carton label. On
 * form entry the new-code field is cleared and the print-label default is loaded from a configured
 * variable. Leaving the new-code field runs the change command and keeps the user there on any
 * error. Leaving the print-label field with "Y" runs the label command and reports the printer
 * address, and either answer then runs the UNDIR_CLUSTER_PICK form. The back key, bound in place
 * of the cancel command, runs that same form after recording this one as the previous form.
 */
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
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.mtf.foundation.presentation.ITextSelection;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;

public class CartonResize extends AFormLogic 
{	
	/**
	 * Validator on the new-code field; its field-exit handler performs the carton code change.
	 */
	public							IWidgetActionValidator		actCartonResize;
	/**
	 * Form-level actions whose onFormEntry resets the new code and loads the print-label default.
	 */
	public							IWidgetActionValidator		actCartonFrm;

	public					        IFormSegment			segDef;
	private                         IWidgetActionValidator        actlist;
	private                         ITextSelection                  tslist;
	private                         IEntryField                      efInvtid;
	public							IEntryField					efCtnCod;
	public							IEntryField					efCtnNum;
	public							IEntryField					efCtnDsc;
	public							IEntryField					efToCtnCod;
	public							IEntryField					efPrintLbl;
	public                          ICommand                          cmdFkeyBack;  
	public							IWidgetActionValidator		actPrintLabel;
	/**
	 * Hidden field used only as a buffer to build the "prtadr=<address>" parameter string for the
	 * printed-to-printer message.
	 */
	public							IEntryField					efParmList;
	
	/**
	 * Standard constructor for the form
	 * 
	 * @param _display the given display
	 */
	public CartonResize( IDisplay _display )
		throws Exception
	{
		super(_display);
		//
		// Create the form.
		//
		frmMain = display.createForm("CARTON_RESIZE");
		// Registered on the form itself rather than a field, so its onFormEntry runs when the form
		// is entered.
		actCartonFrm = new  CartonFrmActions();
		frmMain.addWidgetAction(actCartonFrm);
		//
		// Create the segments.
		//
		segDef = frmMain.createSegment("segDef", false);
		frmMain.setTitle("ttlCtnResize");
		// The current code, number and description fields are disabled, so they only display
		// values and never take input.
		efCtnCod	= segDef.createEntryField("ctncod", "lblCtnCod");
		efCtnCod.setEnabled(false);
		efCtnCod.setVisible(true);
		efCtnCod.setEntryRequired(false);		
		//
		// Create entry field efCtnNum.
		//
		efCtnNum	= segDef.createEntryField("ctnnum", "lblCtnNum");
		efCtnNum.setEnabled(false);
		efCtnNum.setVisible(true);
		efCtnNum.setEntryRequired(false);		
		//
		// Create entry field efCtnDsc.
		//
		efCtnDsc	= segDef.createEntryField("ctndsc", "lblCtnDescription");
		efCtnDsc.setEnabled(false);
		efCtnDsc.setVisible(true);
		efCtnDsc.setEntryRequired(false);		
		//
		// Create entry field efToCtnCod.
		//
		efToCtnCod	= segDef.createEntryField("to_ctncod", "lblToCtnCod");
		// This is the only enabled carton field, and exiting it triggers the change command.
		efToCtnCod.setEnabled(true);
		efToCtnCod.setVisible(true);
		efToCtnCod.setEntryRequired(false);		
		actCartonResize = new  CartonResizeActions();
		efToCtnCod.addWidgetAction(actCartonResize);	
		
		// Created without a label and hidden, so the user never sees the parameter buffer.
		efParmList	= segDef.createEntryField("parm_list");
		efParmList.setVisible(false);
		
		// Enabled and not required; its exit handler always moves on to the next form.
		efPrintLbl	= segDef.createEntryField("print_label", "lblPrintLbl");
		efPrintLbl.setEnabled(true);
		efPrintLbl.setVisible(true);
		efPrintLbl.setEntryRequired(false);		
		actPrintLabel = new ActPrintLabelActions();
		efPrintLbl.addWidgetAction(actPrintLabel);
		
		 // unbind the cmdCancel command
		frmMain.unbind(frmMain.getCancelCommand());
		
		//
		// create a cmdFkeyBack command
		//
		cmdFkeyBack = new FkeyBackCommand();
		// Kept hidden, so it is reached only through the back function key bound below.
		cmdFkeyBack.setVisible(false);
		frmMain.bind(cmdFkeyBack);
		// Binding the back key here gives the form a way out after the cancel command has been
		// unbound.
		cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
	}
	/********************************************************
	//
	//	notes:	This method called by the form processing
	//code to initialize a form interaction session, which
	//includes opening and presenting the form.
	//
	//	keywords:	execute
	//
	 ********************************************************/	
	public	void	run()
		throws	XInvalidState,
				XInvalidRequest,
				XInvalidArg,
				XFailedRequest,
				XFormAlreadyOnStack
	{
		// Hands control to the framework, which presents the form and dispatches the widget
		// actions registered in the constructor.
		frmMain.interact();
	}

	/**
	 * Doubles single quotes so a value can be placed inside a quoted
	 * string of a MOCA command.
	 */
	private static String escapeQuotes(Object value)
	{
		// For example, a value ab'c becomes ab''c, so the quote does not end the MOCA string
		// literal early.
		return String.valueOf(value).replace("'", "''");
	}

	/*
	 * Command to go to the previous form
	 */
	private class FkeyBackCommand extends ACommand
	{

		private static final long serialVersionUID = 0L;

		public FkeyBackCommand()
		{
			super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
		}
		/**
		 * Execute command
		 * 
		 * @throws ClassNotFoundException
		 */
		public void execute(IContainer _container)
			throws NullPointerException,
				ClassNotFoundException,
				XFormAlreadyOnStack,
				XInvalidState,
				XInvalidRequest,
				XInvalidArg,
				XFailedRequest,
				MocaException

		{
			//
			// Go back to the previous form                                                                                                                                                                        
			//
			AFormLogic newFrm = null;
			
			 // Set the previous form
			display.setVariable("CARTON_EXCEPTION.prvfrm", "CARTON_RESIZE");
			// The previous-form variable is set before the next form is created and run, so it is
			// already in place when that form starts.
			newFrm = display.createFormLogic("UNDIR_CLUSTER_PICK");
			newFrm.run();
		}
	}
	
	private	class	CartonFrmActions
		extends		CWidgetActionAdapter
	{
		
		public boolean onFormEntry( IForm _frm )
			throws		Exception
		{
			MocaResults		rs		= session.getGlobalMocaResults();       
			int				retStatus	= 0;        
			
			// Both clearing and setting empty text ensure a code entered on an earlier visit is
			// not shown again.
			efToCtnCod.clear();
			efToCtnCod.setText("");
			
			try 
			{
				rs	= null;                                   
				retStatus = 0;   
	
				// The catch(-1403) on get addon_id keeps a "no rows" result there from failing the
				// pipeline, and the variable lookup is narrowed to the print_label variable of
				// this application and form.
				rs = session.executeDSQL("get addon_id catch(-1403) | get les variable    where varlist = ['print_label']       and appl_id = 'dcsrdt'             and frm_id = 'CARTON_RESIZE'");
			}
			catch(MocaException e)                                             
			{                                                                                                           
				// On any MOCA error the code is kept, rs stays null and the print-label field
				// keeps whatever text it already had.
				retStatus = e.getErrorCode();          
			} 
	
			if (rs != null && retStatus == 0)  
			{
				// Only the first row is read, and its char_val becomes the default Y or N shown in
				// the print-label field.
				rs.next();
				efPrintLbl.setText (rs.getString("char_val"));
			}
			
			// Returning true lets form entry go ahead whatever the lookup result was.
			return true;
		}
	}

	private class CartonResizeActions
		extends CWidgetActionAdapter
	{
		/**                                                                                                                                                                                                                        
		 *acrtn = field exit                                                                                                                                                                                                        
		 */                                                                                                                                                                                                                        	
		public boolean onFieldExit(IInteractiveWidget _ef)
			throws Exception
		{          
			MocaResults     rs              = session.getGlobalMocaResults();  
			int             retStatus       = 0;
			{  
				try 
				{                                                                                                           
					rs = null;                                   
					retStatus = 0;
					
					// The entered new code is sent as ctncod, alongside the carton number and
					// warehouse. For example, to_ctncod BOX2, ctnnum 123 and wh_id WH1 give "where
					// ctncod = 'BOX2' and ctnnum = '123' and wh_id = 'WH1'".
					rs = session.executeDSQL (       
														   "change carton code for carton    " +
														   "where ctncod =   " + "'" + escapeQuotes(display.getVariable("to_ctncod")) + "'" +
														   "       and ctnnum = " + "'" + escapeQuotes(display.getVariable("ctnnum")) + "'" +
														   "      and wh_id = " + " '" + escapeQuotes(display.getVariable("global.wh_id"))  + "'");
				}
				catch(MocaException e)                                             
				{                                                                                                           
					retStatus = e.getErrorCode();          
					// Returning false after the prompt keeps the cursor on the new-code field so
					// the user can try another code.
					frmMain.promptMessageAnyKey("errInvalidCarton");
					return false;
				}                                                                                                           
				
				if (rs != null && retStatus == 0)  
				{                                                                                                     
					// Only the first row is checked, and it must carry a non-empty new_ctncod for
					// the change to count as done.
					rs.next();                                                                      
	            
					// A null or empty new_ctncod keeps the user on the field, as does a MOCA
					// error raised by the command itself.
					if (rs.getString("new_ctncod") == null || rs.getString("new_ctncod").equals(""))
					{
						frmMain.promptMessageAnyKey("errInvalidCarton");
						return false;
					} 
				}      
			}  
			// Reached when neither error path above returned, so the cursor may move on to the
			// print-label field.
			return true;  		                          
		}
	}

	private class ActPrintLabelActions
	extends CWidgetActionAdapter
	{
		/**                                                                                                                                                                                                                        
		 *acrtn = field exit                                                                                                                                                                                                        
		 */                                                                                                                                                                                                                        	
		public boolean onFieldExit(IInteractiveWidget _ef)
			throws Exception
		{          
			AFormLogic newFrm = null;
			MocaResults     rs              = session.getGlobalMocaResults();  
			int             retStatus       = 0;
			{  
				// The comparison ignores case, so y and Y both print, and any other text skips
				// printing and only changes forms.
				if (efPrintLbl.getText().equalsIgnoreCase("Y"))
				{
					try 
					{                                                                                                           
						rs = null;                                   
						retStatus = 0;   
	
						// Pipes the label command into a conditional: when its status @? is 0, a
						// one-row select from dual returns the printer address it left in @prtadr.
						rs = session.executeDSQL (       
															   "produce cluster pick carton label    " +
															   "where ctnnum =   " + "'" + escapeQuotes(display.getVariable("ctnnum")) + "'" +
															   "      and devcod = " + " '" + escapeQuotes(display.getVariable("global.devcod"))  + "'" + 
															   " | " + 
															   " if(@? = 0)" + "{" +
															   "[select @prtadr as prtadr from dual where rownum < 2]" + "}");
					}
					catch(MocaException e)                                             
					{                                                                                                           
						// A print failure is not shown to the user, because rs stays null and the
						// code falls through to the form change.
						retStatus = e.getErrorCode();          
					}                                                                                                           
			
					if (rs != null && retStatus == 0)  
					{                                                                                                     
						rs.next();                                                                            	            
						// Built in two steps, so for an address of P1 the buffer ends up as
						// "prtadr=P1", which is passed as the message parameters.
						efParmList.setText("prtadr=");
						efParmList.setText(efParmList.getText()+rs.getString("prtadr"));
						frmMain.promptMessageWParms ("stsPrintedToPrinter", efParmList.getText());
					}
					// The form change runs whether or not the label was printed.
					newFrm = display.createFormLogic("UNDIR_CLUSTER_PICK");
					newFrm.run();
				}
				else
				{
					// Declining to print goes straight to the same form without running any MOCA
					// command.
					newFrm = display.createFormLogic("UNDIR_CLUSTER_PICK");
					newFrm.run();
				}
			}  
			// Returning true lets the field exit finish after the next form has run.
			return true;  		                          
		}
	}
}
