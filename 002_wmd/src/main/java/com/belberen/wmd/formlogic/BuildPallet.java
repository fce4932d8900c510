/*
 * Relabels a load onto a new load number and then hands the new number to the DEPOSIT_A form. The
 * new-number field's exit handler validates the number in the warehouse and against the length
 * policies. It can run ASSET_IDENTIFY to capture asset data for a number not yet in invlod, then
 * issues change inventory identifier from the old number to the new one. Leaving the form stores
 * the new number in DEPOSIT_A variables and starts that form. The hidden asset fields carry values
 * from the identification step into the relabel command.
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
import com.belberen.wmd.WMDErrors;

public class BuildPallet extends AFormLogic
{
	public IWidgetActionValidator	actBuildPallet;
	public IFormSegment				segDef;
	/**
	 * Hidden; taken from CAPTURE_SER_ASSET_INFORMATION.asset_id after asset identification and
	 * cleared after each relabel attempt.
	 */
	public IEntryField				efAssetId;	
	public IEntryField				efAssetTyp;
	public IEntryField				efDeploc;
	/**
	 * Display-only source load; its text is the from_id of the relabel and is compared with the
	 * new number.
	 */
	public IEntryField				efLodnum;
	public IEntryField				efNewlod;
	public IWidgetActionValidator	actNewlod;
	/**
	 * Hidden; its text is passed to ASSET_IDENTIFY as client_id.
	 */
	public IEntryField				efPrtClientId;	
	public IEntryField				efPrtnum;
	public ICommand					cmdFkeyBack;
	
	public BuildPallet 
		(IDisplay _display) 
		throws Exception
	{
		super(_display);
		
		frmMain 				= display.createForm("BUILD_PALLET");

		// Form-level action whose onFormExit starts the deposit step.
		actBuildPallet 			= new BuildPalletActions();
		frmMain.addWidgetAction	(actBuildPallet);

		segDef 							= frmMain.createSegment("segDef", false);
		efPrtnum 						= segDef.createEntryField("prtnum");
		efPrtnum.setVisible(false);

		efAssetTyp 						= segDef.createEntryField("asset_typ");
		efAssetTyp.setVisible(false);

		efPrtClientId 					= segDef.createEntryField("prt_client_id");
		efPrtClientId.setVisible(false);

		efAssetId 						= segDef.createEntryField("asset_id");
		efAssetId.setVisible(false);

		frmMain.setTitle				("ttlBuildPallet");

		efLodnum 						= segDef.createEntryField("lodnum", "LodnumLabel");
		efLodnum.setEnabled     		(false);
		efLodnum.setVisible     		(true);
		efLodnum.setEntryRequired		(false);

		efNewlod 						= segDef.createEntryField("newlod", "NewlodLabel");
		efNewlod.setEnabled     		(true);
		efNewlod.setVisible     		(true);
		efNewlod.setEntryRequired		(true);
		actNewlod 						= new NewlodActions();
		efNewlod.addWidgetAction		(actNewlod);

		efDeploc 						= segDef.createEntryField("deploc", "DeplocLabel");
		efDeploc.setEnabled     		(false);
		efDeploc.setVisible     		(true);
		efDeploc.setEntryRequired		(false);

		frmMain.unbind         (frmMain.getCancelCommand());

		cmdFkeyBack            	= new FkeyBackCommand();
		cmdFkeyBack.setVisible  (false);
		frmMain.bind            (cmdFkeyBack);
		cmdFkeyBack.bind        (MtfConstants.VK_FKEY_BACK);		
	}
	
	public void run() 
	throws XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, XFormAlreadyOnStack
	{
		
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
			// Returns to the previous form without clearing the fields first.
			frmMain.formBack();	
		}
	}  
	
	
	private class NewlodActions extends CWidgetActionAdapter 
	{	
		/**
		 * Does nothing and returns true unless CMtfUtil.length reports 1 for the new number and
		 * verify against the current load number returns 0.
		 */
		public boolean onFieldExit(IInteractiveWidget _ef)
		throws Exception
		{
			AFormLogic newFrm 		= null;

			MocaResults rs 			= session.getGlobalMocaResults();
			int 		retStatus	= 0;

			if((CMtfUtil.length(efNewlod) == 1) && (CMtfUtil.verify(efNewlod.getText(), efLodnum.getText()) == 0))
			{
				try
				{
					rs 			= null;
					retStatus	= 0;
					// The new number is validated within the warehouse held in global.wh_id before
					// any policy check.
					rs 			= session.executeDSQL("validate new load number where lodnum='" + escapeQuotes(efNewlod.getText()) + "' and wh_id = '" + display.getVariable("global.wh_id") + "'");
				}
				catch(MocaException e)
				{
					retStatus	= e.getErrorCode();
				}
				if (retStatus != 0)
				{
					display.beep();
					frmMain.displayErrorMessage();
					
					return(CMtfUtil.reenter(""));
				}
				else
				{
					// compareLength returning 1 against lodmax rejects the number as too long, and
					// -1 against lodmin as too short; each rejection beeps and re-enters without
					// clearing the field.
					if(CMtfUtil.compareLength(efNewlod.getText(), display.getVariable("INIT_POLICIES.lodmax")) == 1)
					{
						display.beep();
						frmMain.promptMessageAnyKey("errLodnumTooLong");
						return(CMtfUtil.reenter(""));
					}
					if(CMtfUtil.compareLength(efNewlod.getText(), display.getVariable("INIT_POLICIES.lodmin")) == -1)
					{
						display.beep();
						frmMain.promptMessageAnyKey("errLodnumTooShort");
						return(CMtfUtil.reenter(""));
					}
					// Asset capture is considered only when the inventory_asset_cat_enabled policy
					// verifies against "1" with result 1.
					if(CMtfUtil.verify(display.
							getVariable("INIT_POLICIES.inventory_asset_cat_enabled"),"1") == 1)
					{
						try
						{
						   rs = null;
						   retStatus = 0;
						   rs = session.executeDSQL(
								"[select 1 " +
								"                                         from invlod " +
								"                                       where lodnum = '" + escapeQuotes(efNewlod.getText()) + "']"
								);
						}
						catch(MocaException e)
						{
						   retStatus = e.getErrorCode();
						}
					
						// Only a no-rows result, meaning the new number is not yet a load in
						// invlod, starts asset identification; any other outcome leaves the asset
						// fields as they are.
						if(retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED)
						{
							display.setVariable("ASSET_IDENTIFY.client_id", efPrtClientId.getText());
							display.setVariable("ASSET_IDENTIFY.mode", "AA");
							 
							// ASSET_IDENTIFY runs to completion here, and its results are then
							// read back from display variables; the asset id comes from
							// CAPTURE_SER_ASSET_INFORMATION rather than ASSET_IDENTIFY.
							newFrm = display.createFormLogic("ASSET_IDENTIFY", MtfConstants.EFlow.SHOW_FORM);
							newFrm.run();
					         
							efAssetTyp.setText(display.getVariable("ASSET_IDENTIFY.asset_typ"));
					        efAssetId.setText(display.getVariable("CAPTURE_SER_ASSET_INFORMATION.asset_id"));
					         
					        // Clearing the variables after copying keeps a later identification
					        // from seeing these values.
					        display.clearField("ASSET_IDENTIFY.asset_typ");
					        display.clearField("CAPTURE_SER_ASSET_INFORMATION.asset_id");
						}
					}
				}
				// Reached only after validation and both length checks pass, since each failure
				// returns earlier.
				try
				{
					rs 			= null;
					retStatus	= 0;
					// Relabels at load level from the current number to the new one, carrying
					// whatever asset type and id the hidden fields hold.
					rs 			= session.executeDSQL(
							" change inventory identifier  " +
						  	" where lodlvl = 'L' " +
						    "    and from_id = '" + escapeQuotes(efLodnum.getText()) + "' " +
						    "    and to_id = '" + escapeQuotes(efNewlod.getText()) + "' " +
						    "    and wh_id = '" + display.getVariable("global.wh_id") + "' " +
						    "    and asset_typ = '" + escapeQuotes(efAssetTyp.getText()) + "' " +
						    "    and asset_id = '" + escapeQuotes(efAssetId.getText()) + "' "
					);
				}
				catch(MocaException e)
				{
					retStatus = e.getErrorCode();
				}
				
				if ((rs != null) && (retStatus == 0))
				{
					retStatus = CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
				}

				if (retStatus != 0)
				{
					display.beep();
			       	frmMain.promptMessageAnyKey				("errRelabelingLoad");

					// Clearing on failure keeps a retry from reusing the captured asset values.
					efAssetTyp.clear();
					efAssetId.clear();
					return(CMtfUtil.reenter(""));
				}

				// Asset fields are cleared after every relabel attempt, so the next new number
				// starts without them.
				efAssetTyp.clear();
				efAssetId.clear();

			}

		  	return(true);
		}	
	}
	
	private class BuildPalletActions extends CWidgetActionAdapter 
	{
		public boolean onFormExit(IForm _frm)
		throws Exception
		{   
			AFormLogic newFrm 	= null;			
			
		    // The new number is written to DEPOSIT_A.lodnum before the fields are cleared;
		    // reversing these steps would lose it.
		    display.setVariable("DEPOSIT_A.aut_dep_next_lod_flg", "1");
		    display.setVariable("DEPOSIT_A.lodnum", efNewlod.getText());
		    
		    efNewlod.clear();
		    efLodnum.clear();
		    
		    // DEPOSIT_A is created without a flow argument and runs to completion before
		    // onFormExit returns false.
		    newFrm = display.createFormLogic("DEPOSIT_A");
		    
		    newFrm.run();
		    
			return(false);
		}
		
	}
	
}
