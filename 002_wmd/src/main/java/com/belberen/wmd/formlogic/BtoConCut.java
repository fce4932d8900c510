/*
 * Drives a handheld form that cuts a load's shipment line out of a slot. The load number's exit
 * handler checks the load with a shipment listing and then fetches its slot. The slot input's exit
 * handler resolves the entry into the hidden tran_slot field, validates it with the load and
 * ship_id, asks for confirmation and removes the shipment line. The hidden fields carry values
 * between these handlers and their MOCA commands, and the slot handler reads the load number
 * entered earlier. The back key clears the form and leaves it.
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
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.WMDErrors;

public class BtoConCut  extends AFormLogic
{
	public IFormSegment			segDef;
	/**
	 * Hidden; filled from invlod for the current load, and the asset_slot checks run only when
	 * CMtfUtil.length reports 1 for it.
	 */
	public IEntryField				efAssetTyp;
	public IEntryField				efLodnum;
	public IWidgetActionValidator	actLodnum;
	/**
	 * Hidden; its text is sent as ship_id when the slot is validated.
	 */
	public IEntryField				efShipId;
	public IEntryField				efSlot;
	/**
	 * Hidden; filled by the slot_code lookup and compared with the operator's input when the
	 * resolved slot has a code.
	 */
	public IEntryField				efSlotCode;
	public IEntryField				efSlotInput;
	public IWidgetActionValidator	actSlotInput;
	/**
	 * Hidden working slot: it starts as the raw input, may be replaced by the asset_slot lookup,
	 * and is the slot passed to validation and removal.
	 */
	public IEntryField				efTranSlot;
	public ICommand					cmdFkeyBack;
	
	public static final String		STS_CUT_SUCCESSFULLY							= "stsCutSuccessfully";
	/**
	 * Message key for the yes/no prompt; an answer of 0 abandons the cut and clears the form.
	 */
	public static final String		DLG_CUT_CONFIRM						= "dlgCutConfirm";
	
	public BtoConCut 
		(IDisplay _display) 
		throws Exception
	{
		super(_display);
		
		frmMain 						= display.createForm("BTO_CON_CUT");
		
		segDef 							= frmMain.createSegment("segDef", false);
		efSlotCode 						= segDef.createEntryField("slot_code");
		efSlotCode.setVisible(false);

		efShipId 						= segDef.createEntryField("ship_id");
		efShipId.setVisible(false);

		efTranSlot 						= segDef.createEntryField("tran_slot");
		efTranSlot.setVisible(false);

		efAssetTyp 						= segDef.createEntryField("asset_typ");
		efAssetTyp.setVisible(false);

		frmMain.setTitle				("ttlBtoContainerCut");

		efLodnum 						= segDef.createEntryField("lodnum", "LblLodnum");
		efLodnum.setEnabled     		(true);
		efLodnum.setVisible     		(true);
		efLodnum.setEntryRequired		(true);
		actLodnum 						= new LodnumActions();
		efLodnum.addWidgetAction		(actLodnum);

		// Display-only; cleared each time the load field is entered and meant to show the slot
		// fetched for the load.
		efSlot 							= segDef.createEntryField("slot", "LblFircutslot");
		efSlot.setEnabled     			(false);
		efSlot.setVisible     			(true);
		efSlot.setEntryRequired			(false);

		efSlotInput 					= segDef.createEntryField("slot_input", "LblSlotInput");
		efSlotInput.setEnabled     		(true);
		efSlotInput.setVisible     		(true);
		efSlotInput.setEntryRequired	(true);
		actSlotInput 					= new SlotInputActions();
		efSlotInput.addWidgetAction		(actSlotInput);

		// Cancel is unbound and replaced by cmdFkeyBack, which stays hidden but is bound to the
		// back key.
		frmMain.unbind         (frmMain.getCancelCommand());

		cmdFkeyBack            	= new FkeyBackCommand();
		cmdFkeyBack.setVisible  (false);
		frmMain.bind            (cmdFkeyBack);
		cmdFkeyBack.bind        (MtfConstants.VK_FKEY_BACK);		
	}
	
	public void run() 
	throws XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, XFormAlreadyOnStack
	{
		
		// The form interaction is where all the work happens, through the field handlers below.
		frmMain.interact();	
	}

	// Doubles single quotes so entered text stays inside its quoted literal
	private static String escapeQuotes(String value)
	{
		return (value == null) ? null : value.replace("'", "''");
	}
	
	private class FkeyBackCommand  extends ACommand
	{
		private static final long serialVersionUID = 0;
		public FkeyBackCommand()
		{
			super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
		}

		public void execute(IContainer _container) throws XFormAlreadyOnStack
		{
			// Clearing before formBack means no load or slot is left on the form if it is shown
			// again.
			frmMain.clearForm(); 
			  
			frmMain.formBack();	
		}
	}  

	private class LodnumActions extends CWidgetActionAdapter
	{
		public boolean onFieldEntry(IInteractiveWidget _ef)
		  throws Exception
		{
			// Entering the load field drops the displayed slot so a slot from the previous load is
			// not left showing.
			efSlot.clear();
			return true;
		}

		public boolean onFieldExit(IInteractiveWidget _ef)
		  throws Exception
      	{
			// Runs two commands in order: the shipment listing must succeed for the load before
			// its slot is fetched. Each failure clears the load field and re-enters it; a failed
			// slot fetch also clears the slot and shows the server's error instead of
			// errInvalidLodnum.
			MocaResults rs 		= session.getGlobalMocaResults();
			int			retStatus	= 0;
	
			try
			{
				rs 			= null;
				retStatus	= 0;
				rs 			= session.executeDSQL("list bto shipments for container cut" +
													" where lodnum = '" + escapeQuotes(efLodnum.getText()) + "'");
			}
			catch(MocaException e)
			{
				// Any error code from the listing, not only no-rows, is reported as an invalid
				// load number.
				retStatus 	= e.getErrorCode();
			}
			
			if (retStatus == 0)
			{
				try
				{
					rs 			= null;
					retStatus	= 0;
					rs 			= session.executeDSQL("get bto slot for container cut" +
														" into :slot" +
														" where lodnum = '" + escapeQuotes(efLodnum.getText()) + "'");
				}
				catch(MocaException e)
				{
					retStatus 	= e.getErrorCode();
				}
				
				if (retStatus == 0)
				{
					
					if ((rs != null) && (retStatus == 0))
					{
						// The slot query names :slot as its target, and its results go to
						// CMtfUtil.getResults with the display before the global result set is
						// re-read.
						retStatus 	= CMtfUtil.getResults(display);
						rs 			= session.getGlobalMocaResults();
					}
				}
				else if (retStatus != 0)
				{
					frmMain.displayErrorMessage();
					
					efLodnum.clear();

					efSlot.clear();
					
					return (CMtfUtil.reenter(""));										 
				}			
			}
			else if (retStatus != 0)
			{
				frmMain.displayMessage("errInvalidLodnum");
				
				efLodnum.clear();
				
				return (CMtfUtil.reenter(""));										 
			}			
			
			// Reached only when both the listing and the slot fetch succeeded.
			return(true);
      }
    }
	
	private class SlotInputActions extends CWidgetActionAdapter
	{

		/**
		 * Turns the operator's entry into a slot, validates it and performs the cut after
		 * confirmation. Error paths clear only the slot input and re-enter, so the load number
		 * stays for another try.
		 */
		public boolean onFieldExit(IInteractiveWidget _ef)
				throws Exception
		{
			MocaResults rs 			= session.getGlobalMocaResults();
			int 		retStatus	= 0;

			// Copying the input first means that, when no asset-type check applies, the raw input
			// is the slot used by validation and removal.
			efTranSlot.setText						(efSlotInput.getText());			
			
			try
			{
				rs 			= null;
				retStatus	= 0;
				rs 			= session.executeDSQL("[select asset_typ" +
													" into :asset_typ" +
													" from invlod" +
													" where lodnum = '" + escapeQuotes(efLodnum.getText()) + "']");
			}
			catch(MocaException e)
			{
				// A failure here is not reported; it only leaves efAssetTyp as it was.
				retStatus 	= e.getErrorCode();
			}
			
			if ((rs != null) && (retStatus == 0))
			{
				retStatus 	= CMtfUtil.getResults(display);
				rs 			= session.getGlobalMocaResults();
			}


			if (CMtfUtil.length(efAssetTyp) == 1)
			{
				try
				{
				       rs = null;
				       retStatus = 0;
				       // The input may be either the slot name or its slot code; a match writes
				       // the real slot into tran_slot, so scanning a code still yields the slot
				       // name used later.
				       rs = session.executeDSQL(
				    	 		"[select" +
				        		" slot" +
				        		" into :tran_slot" +
				        		" from asset_slot" +
				        		" where asset_typ = '" + escapeQuotes(efAssetTyp.getText()) + "'" +
				        		" and (slot_code = '" + escapeQuotes(efSlotInput.getText()) + "'" +
				        		" or slot = '" + escapeQuotes(efSlotInput.getText()) + "')]"
				        	);
				}
				catch(MocaException e)
				{
				       retStatus = e.getErrorCode();
				}
				if(retStatus == 0)
			       {
			     	  
			         if(rs != null && retStatus == 0)
			         {
			           retStatus = CMtfUtil.getResults(display);
			           rs = session.getGlobalMocaResults();
			         }
			       }
			       else if(retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED)
			       {
			         frmMain.promptMessageAnyKey("errInvalidSlot");
			         efSlotInput.clear();
			         return(CMtfUtil.reenter(""));                  
			       }
				// Looks for a code attached to the resolved slot; when one exists the input is
				// compared with that code, otherwise with tran_slot, and a verify result of 0
				// rejects it.
				try
				{
				       rs = null;
				       retStatus = 0;
				       rs = session.executeDSQL(
				    	 		"[select" +
				        		" slot_code" +
				        		" into :slot_code" +
				        		" from asset_slot" +
				        		" where asset_typ = '" + escapeQuotes(efAssetTyp.getText()) + "'" +
				        		" and slot = '" + escapeQuotes(efTranSlot.getText()) + "'" +
				        		" and slot_code is not null]"
				        	);
				}
				catch(MocaException e)
				{
				       retStatus = e.getErrorCode();
				}
			       if(retStatus == 0)
			       {
			     	  
			         if(rs != null && retStatus == 0)
			         {
			           retStatus = CMtfUtil.getResults(display);
			           rs = session.getGlobalMocaResults();
			         }
			         // For a slot S1 whose code is C1, scanning C1 sets tran_slot to S1, finds
			         // code C1 here and compares C1 with the input C1.
			         if(CMtfUtil.verify(efSlotCode.getText(), efSlotInput.getText()) == 0)
			         {
			           frmMain.promptMessageAnyKey("errInvalidSlot");
			           efSlotInput.clear();
			           return(CMtfUtil.reenter(""));                  
			         }
			       }
			       else if(retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED)
			       {
			         if(CMtfUtil.verify(efTranSlot.getText(), efSlotInput.getText()) == 0)
			         {
			           frmMain.promptMessageAnyKey("errInvalidSlot");
			           efSlotInput.clear();
			           return(CMtfUtil.reenter(""));                  
			         }					
			       }
			}
			try
			{
			       rs = null;
			       retStatus = 0;
			       // Validation uses tran_slot, the load and the hidden ship_id; any error beeps,
			       // shows the server message and clears only the slot input.
			       rs = session.executeDSQL(
			    	 		"validate slot for bto container cut" +
			    	 		" where slot = '" + escapeQuotes(efTranSlot.getText()) + "'" +
			    	 		" and lodnum = '" + escapeQuotes(efLodnum.getText()) + "'" +
			    	 		" and ship_id = '" + escapeQuotes(efShipId.getText()) + "'"
			    	 	);
			}
			catch(MocaException e)
			{
			       retStatus = e.getErrorCode();
			}
		       if(retStatus == 0)
		       {
		     	  
		         if(rs != null && retStatus == 0)
		         {
		           retStatus = CMtfUtil.getResults(display);
		           rs = session.getGlobalMocaResults();
		         }
		       }
		       else if(retStatus != 0)
		       {
		         display.beep();
		         frmMain.displayErrorMessage();
		         efSlotInput.clear();
		         return(CMtfUtil.reenter(""));
		       }

		       // An answer of 0 clears the form without removing anything; any other answer runs
		       // the removal.
		       if(frmMain.promptMessageYN(DLG_CUT_CONFIRM) == 0)
		       {
		         frmMain.clearForm();		         
		       }
		       else
		       {
			       try
			       {
			         rs = null;
			         retStatus = 0;
			         // Removal is keyed by tran_slot and the load only; on success the form is
			         // cleared and refreshed for the next load.
			         rs = session.executeDSQL(
			          	"remove shipment line for bto container cut" +
			          	" where slot = '" + escapeQuotes(efTranSlot.getText()) + "'" +
			          	" and lodnum = '" + escapeQuotes(efLodnum.getText()) + "'"
			         );
			       }
			       catch(MocaException e)
			       {
			         retStatus = e.getErrorCode();
			       }

			       if(retStatus == 0)
			       {
			         if(rs != null && retStatus == 0)
			         {
			           retStatus = CMtfUtil.getResults(display);
			           rs = session.getGlobalMocaResults();
			         }
			         frmMain.promptMessageAnyKey(STS_CUT_SUCCESSFULLY);
			         frmMain.clearForm();
			         frmMain.refresh();
			       }
			       else if(retStatus != 0)
			       {
			         frmMain.displayErrorMessage();             
			         efSlotInput.clear();
			         return(CMtfUtil.reenter(""));                  
			       }
		       }
		       		      
		       // Both the declined and the completed paths end here with focus back on the load
		       // field; error paths return earlier through reenter.
		       efLodnum.setFocus();
		       
		       return(false);
		}
		
	}
	
}
