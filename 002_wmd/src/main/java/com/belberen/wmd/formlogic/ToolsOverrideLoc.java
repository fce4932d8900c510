/*
 * Drives the handheld form for overriding where a load is put away. On entry it reads the load and
 * its current location from the previous form, classifies that location's area through MOCA
 * queries, refuses loads or locations that cannot be overridden, and fills in a default override
 * code. The override itself runs in processDestinationLocation. When the destination field is
 * shown it is reached from that field's exit handler, and when the field is hidden it is reached
 * from form exit. That method deallocates the load, applies the override code's location status,
 * then allocates a new location or lets cross dock processing choose one, and finally runs the
 * putaway override command. Hidden entry fields, toAlloc and the flag fields carry state between
 * these handlers, and the back key and the form timer call allocateLocation again when
 * deallocation succeeded but toAlloc is still set.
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
import com.belberen.mtf.foundation.presentation.ATimerAction;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.ICommand;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.mtf.foundation.presentation.IStaticText;
import com.belberen.mtf.foundation.presentation.ITimerAction;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.WMDErrors;
import com.belberen.wmd.mtfutil.CShpStgOvrd;

/**
 * The frmMain, display and session members it uses are not declared here and come from AFormLogic.
 * The constructor builds the form and run shows it.
 */
public class ToolsOverrideLoc extends AFormLogic 
{
	/**
	 * Form-level handler: its onFormEntry validates and fills the form, and its onFormExit runs
	 * the override when no destination can be typed.
	 */
	public IWidgetActionValidator actToolsOverrideLoc;
	public IFormSegment segDef;
	
	//  Start of static text widget declarations
	private IStaticText labLblLodnum;
	private IStaticText labLblOvrLocCod;
	private IStaticText labLblStoloc;
	/**
	 * Hidden on entry together with efDstloc when the showDstlocInOvrdLoc policy is 0.
	 */
	public  IStaticText labLblToloc;
	
	//  Start of entryfield widget declarations
	public IEntryField efAreaLocstsFlg;
	/**
	 * efAreaLocstsFlg and efAreaMaxqvlFlg hold the area's set_locsts_flg and set_maxqvl_flg, read
	 * only when the override code's status is F.
	 */
	public IEntryField efAreaMaxqvlFlg;
	public IEntryField efBlankforanyloc;
	/**
	 * Holds the column name returned by the inventory identifier translation on entry. It is
	 * spliced into later where clauses as a column name, not as a quoted value.
	 */
	public IEntryField efColnam;
	/**
	 * Scratch field used to assemble command text for the client check on entry and for the
	 * putaway override command.
	 */
	public IEntryField efCommand;
	public IEntryField efDstloc;
	public IWidgetActionValidator actDstloc;
	/**
	 * efDstlod and efDstsub are only written from the results of validate rf dstloc.
	 */
	public IEntryField efDstlod;
	public IEntryField efDstsub;
	public IEntryField efInvmovTyp;
	/**
	 * Holds 0, 1 or 2 as decoded from the current location's area on entry; 1 routes destination
	 * exit to the staging override path.
	 */
	public IEntryField efIsShpStgOvrd;
	public IEntryField efLodlvl;
	public IEntryField efLodnum;
	public IEntryField efOvrLocCod;
	/**
	 * efOvrdLocsts holds the override code's set_locsts, of which F, E and N are acted on;
	 * efOvrdMaxqvlFlg holds its set_maxqvl_flg.
	 */
	public IEntryField efOvrdLocsts;
	public IEntryField efOvrdMaxqvlFlg;
	/**
	 * Load number returned by the identifier translation; it is used in the pickable check and
	 * passed as srclod when the stranded flag is set.
	 */
	public IEntryField efSrclod;
	public IEntryField efStgflg;
	public IEntryField efStoloc;
	/**
	 * Set to 1 once the user accepts a destination that failed the pickable-for-area check.
	 */
	public IEntryField efStrandedFlg;
	/**
	 * Becomes 1 once deallocation succeeds or affects no rows. Together with toAlloc it decides
	 * whether the back key, timer, field exit or form exit call allocateLocation.
	 */
	public IEntryField efStsflg;
	public IEntryField efXdkqty;
	public IEntryField efXdkref;
        
    //  Start of command button declaration(s)
    public ICommand cmdFkeyBack; 
    
	// Start of timer declarations
	public ITimerAction timerForm;
	
	/**
	 * Set true on entry from DEPOSIT_A and cleared once a location or cross dock destination is
	 * found; the retry failure in processDestinationLocation sets it true again. True means a
	 * pending allocation should run before leaving.
	 */
	Boolean toAlloc = false;
	/**
	 * True when the current location's area has rcv_stgflg 1; like a shipping staging override, it
	 * sends destination exit to CShpStgOvrd.
	 */
	Boolean isRcvStgOvrd = false;
        /**
         * True when some detail of the load has a ship line or work reference; it is passed to
         * CShpStgOvrd.processOverride and decides which override rules apply on entry.
         */
        Boolean isSrcPicked = false;
        
        // Tracks whether cross dock processing succeeded
        private boolean isCrossdockSuccessful = false;

        // Original location status saved while an "N" override is processed
        private String stolocStatus;


	/**
	 * Creates the TOOLS_OVERRIDE_LOC form and registers the form and destination handlers. Hidden
	 * working fields are created before the visible ones. The timer starts with a 30 second
	 * duration, which onFormEntry resets from the shorttimer policy.
	 */
	public ToolsOverrideLoc(IDisplay _display) throws Exception 
	{
		super(_display);
		frmMain = display.createForm("TOOLS_OVERRIDE_LOC");

		//  Adding form level actions
		actToolsOverrideLoc = new ToolsOverrideLocActions();
		frmMain.addWidgetAction(actToolsOverrideLoc);
		
		

		//  SEGMENT - segDef
		segDef = frmMain.createSegment("segDef", false);

		//  Hidden working fields
		efCommand = segDef.createEntryField("command");
		efCommand.setVisible(false);
		efColnam = segDef.createEntryField("colnam");
		efColnam.setVisible(false);
		efLodlvl = segDef.createEntryField("lodlvl");
		efLodlvl.setVisible(false);
		efStgflg = segDef.createEntryField("stgflg");
		efStgflg.setVisible(false);
		efStrandedFlg = segDef.createEntryField("stranded_flg");
		efStrandedFlg.setVisible(false);
		efSrclod = segDef.createEntryField("srclod");
		efSrclod.setVisible(false);
		efXdkqty = segDef.createEntryField("xdkqty");
		efXdkqty.setVisible(false);
		efXdkref = segDef.createEntryField("xdkref");
		efXdkref.setVisible(false);
		efInvmovTyp = segDef.createEntryField("invmov_typ");
		efInvmovTyp.setVisible(false);
		efStsflg = segDef.createEntryField("stsflg");
		efStsflg.setVisible(false);
		efDstsub = segDef.createEntryField("dstsub");
		efDstsub.setVisible(false);
		efDstlod = segDef.createEntryField("dstlod");
		efDstlod.setVisible(false);
		
		efIsShpStgOvrd = segDef.createEntryField("is_shp_stg_ovrd");
		efIsShpStgOvrd.setVisible(false);

		efOvrdLocsts = segDef.createEntryField("ovrd_locsts");
		efOvrdLocsts.setVisible(false);
		efOvrdMaxqvlFlg = segDef.createEntryField("ovrd_maxqvlflg");
		efOvrdMaxqvlFlg.setVisible(false);
		efAreaLocstsFlg = segDef.createEntryField("area_locstsflg");
		efAreaLocstsFlg.setVisible(false);
		efAreaMaxqvlFlg = segDef.createEntryField("area_maxqvlflg");
		efAreaMaxqvlFlg.setVisible(false);
				
		//  Visible widgets
		frmMain.setTitle("ttlToolsOverrideLoc");
		labLblLodnum = segDef.createStaticText("LblLodnum");
		efLodnum = segDef.createEntryField("lodnum");
		// The load and current location are shown read-only; only the override code (required) and
		// the destination can be typed.
		efLodnum.setEnabled(false);
		efLodnum.setVisible(true);
		efLodnum.setEntryRequired(false);
		labLblStoloc = segDef.createStaticText("LblStoloc");
		efStoloc = segDef.createEntryField("stoloc");
		efStoloc.setEnabled(false);
		efStoloc.setVisible(true);
		efStoloc.setEntryRequired(false);
		labLblOvrLocCod = segDef.createStaticText("LblOvrLocCod");
		efOvrLocCod = segDef.createEntryField("ovr_loc_cod");
		efOvrLocCod.setEnabled(true);
		efOvrLocCod.setVisible(true);
		efOvrLocCod.setEntryRequired(true);
		labLblToloc = segDef.createStaticText("LblToloc");
		efDstloc = segDef.createEntryField("dstloc");
		efDstloc.setEnabled(true);
		efDstloc.setVisible(true);
		efDstloc.setEntryRequired(false);
		// Leaving the destination field triggers DstlocActions, which is where the override runs
		// when the field is shown.
		actDstloc = new DstlocActions();
		efDstloc.addWidgetAction(actDstloc);

		// Hint text field; onFormEntry fills it from MLS text or hides it, depending on the area
		// and policy.
		efBlankforanyloc = segDef.createEntryField("blankForAnyLoc");
		efBlankforanyloc.setEnabled(false);
		efBlankforanyloc.setVisible(true);
		efBlankforanyloc.setEntryRequired(false);
		// Only the back command is offered on this form
		frmMain.unbind(frmMain.getToolsCommand());
		frmMain.unbind(frmMain.getCancelCommand());
		cmdFkeyBack = new FkeyBackCommand();
		// The back key still works even though no button is shown for it.
		cmdFkeyBack.setVisible(false);
		frmMain.bind(cmdFkeyBack);
		cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);	

		//  Start of timer creations
		timerForm = new FormTimerActions(30, true);
		frmMain.addTimerAction(timerForm);
	}


	/**
	 * The timer is enabled only while the form interacts, so it is off again once control returns.
	 */
	public void run() throws XInvalidState, XInvalidRequest, XInvalidArg, 
			                 XFailedRequest, XFormAlreadyOnStack
	{
		timerForm.setEnabled(true);
		frmMain.interact();
		timerForm.setEnabled(false);
	}

	//This method is to process the override locations
	private boolean processDestinationLocation() throws Exception
	{
		// Returns false to keep the user on the form after a failure, and true otherwise.
		// Declining the first confirmation also returns true, with nothing changed. The steps run
		// in a fixed order: stranded check, movement type lookup, deallocation, device context
		// cleanup, override status handling, allocation or cross dock, status restore, putaway
		// override command and device update.
		MocaResults rs = session.getGlobalMocaResults();
		int retStatus = 0;
		boolean ignoreCycleCountCode = false;
		
		// Everything below runs only when the confirmation prompt returns 1.
		if (frmMain.promptMessageYN("dlgOkToOverride") == 1)
		{
			frmMain.displayMessage("stsProcessing");
			// The pickable check runs only for a typed destination that differs from the current
			// location; a blank or hidden destination skips it.
			if (!efDstloc.getText().equals(efStoloc.getText()) &&
					efDstloc.isVisible() &&
					(efDstloc.getText() != null) &&
					(efDstloc.getText().length() > 0))
			{
				try
				{
					rs = null;
					retStatus = 0;
					rs = session.executeDSQL("validate inventory pickable for area " + 
							"    where wh_id  = '" + display.getVariable("global.wh_id") + "'" + 
							"      and stoloc = '" + escapeQuotes(efDstloc.getText()) + "'" +
							"      and lodnum = '" + efSrclod.getText() + "'");
				}
				catch (MocaException e)
				{
					retStatus = e.getErrorCode();
				}
				
				// A failed check does not end the override outright. The user may accept a
				// stranded putaway, which later adds stranded_inv_flg and srclod to the override
				// command.
				if (retStatus != 0)
				{
					display.beep();
					if (frmMain.promptMessageYN("dlgStrandedLoc") != 1)
					{
						frmMain.resetMessageLine();
						return false;
					}
					else
					{
						efStrandedFlg.setText("1");	
					}
				}
			}

			try
			{
				rs = null;
				retStatus = 0;
				rs = session.executeDSQL("[select invmov_typ " +
						"  from invmov " +
						"  where lodnum = '" + efLodnum.getText() + "'" +
						"    and wh_id  = '" + display.getVariable("global.wh_id") + "']");
			}
			catch (MocaException e)
			{
				retStatus = e.getErrorCode();
			}

			// The movement type is optional: when the lookup fails, efInvmovTyp keeps its prior
			// text, and allocation passes that on as it is.
			if ((rs != null) &&
					(retStatus == 0))
			{
				rs.next();
				efInvmovTyp.setText(rs.getString("invmov_typ"));
			}

			// stsflg is reset before deallocating so that a failure leaves it 0. Success and no
			// rows affected both count as deallocated, so a load with nothing to deallocate still
			// yields 1.
			efStsflg.setText("0");
			try
			{
				rs = null;
				retStatus = 0;
				rs = session.executeDSQL("deallocate location " + 
						"   where " + efColnam.getText() + " = '" + efLodnum.getText() + "'" +
						"      and wh_id   = '" + display.getVariable("global.wh_id") + "'");
			}
			catch (MocaException e)
			{
				retStatus = e.getErrorCode();
			}

			if (retStatus == 0)
			{
				efStsflg.setText("1");
			}	
			else if (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED)
			{
				efStsflg.setText("1");
			}	
			if (!efStsflg.getText().equals("1"))
			{
				display.beep();
				frmMain.promptMessageAnyKey("errDeallocateLoad");
				frmMain.resetMessageLine();
				return false;
            }

			try
			{
				rs = null;
				retStatus = 0;
				// Removes this device's split_trn_lod|nxtloc context rows whose value, up to the
				// first '|', is this load; for example, value L1|A01 matches load L1. The
				// catch(-1403) suffix makes MOCA ignore that one error code, so any other code
				// leads to the error return below.
				rs = session.executeDSQL("[delete " +
						"   from device_context " +
						" where devcod ='" + display.getVariable("global.devcod") + "'" +
						"    and dev_varnam = 'split_trn_lod|nxtloc'" +
						"    and substr(value, 1, instr(value,'|')-1) = '" + 
						           efLodnum.getText() + "'" +
						"    and wh_id = '" + display.getVariable("global.wh_id") +"'] catch(-1403)");
			}
			catch (MocaException e)
			{
				retStatus = e.getErrorCode();
			}

			if (retStatus != 0)
			{
				display.beep();
				frmMain.displayErrorMessage();
				return false;
			}
			
			try
			{
				rs = null;
				retStatus = 0;
				// The override code decides what happens to the current location: status F, E or N
				// each have a branch below, and other values leave the location alone.
				rs = session.executeDSQL("[select set_locsts, " +
						"        set_maxqvl_flg " +
				"  from ovr_loc_cod " +
				"  where ovr_loc_cod = '" + escapeQuotes(efOvrLocCod.getText()) + "']");
			}
			catch (MocaException e)
			{
				retStatus = e.getErrorCode();
			}

			if (retStatus != 0)
			{
				frmMain.displayErrorMessage();
				return false;
			}
			
			rs.next();
			efOvrdLocsts.setText(rs.getString("set_locsts"));
			efOvrdMaxqvlFlg.setText(rs.getValue("set_maxqvl_flg").toString());
			
			
			// For F, the area's flags decide: only when the area's set_locsts_flg is 1 is the
			// location checked for pending or unit quantity.
			if (efOvrdLocsts.getText().equals("F"))
			{
				try
				{
					rs = null;
					retStatus = 0;
					rs = session.executeDSQL("[select aremst.set_locsts_flg, " +
							"        aremst.set_maxqvl_flg " +
							"  from aremst, " +
							"        locmst " +
							"  where aremst.arecod = locmst.arecod " +
							"    and aremst.wh_id  = locmst.wh_id " +
							"    and locmst.wh_id  = '" + display.getVariable("global.wh_id") + "'" + 
							"    and locmst.stoloc = '" + efStoloc.getText() + "']");
				}
				catch (MocaException e)
				{
					retStatus = e.getErrorCode();
				}
				
				if (retStatus != 0)
				{
					frmMain.displayErrorMessage();
					return false;
				}

				rs.next();
				efAreaLocstsFlg.setText(rs.getValue("set_locsts_flg").toString());
				efAreaMaxqvlFlg.setText(rs.getValue("set_maxqvl_flg").toString());
				
				if (efAreaLocstsFlg.getText().equals("1"))
				{
					try
					{
						rs = null;
						retStatus = 0;
						rs = session.executeDSQL("[select 1 " +
								"   from invsum " +
								"  where (pndqty > 0 " +
								"     or untqty > 0) " +
								"    and wh_id  = '" + display.getVariable("global.wh_id") + "'" + 
								"    and stoloc = '" + efStoloc.getText() + "']");
					}
					catch (MocaException e)
					{
						retStatus = e.getErrorCode();
					}

					// No row means no quantity. The user then chooses between two paths. One marks
					// the location in error, which makes ignore_cyc_cnt_cod_flg 1 in the override
					// command. The other allocates the load back to its current location and calls
					// formBack.
					if (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED)
					{
						if (frmMain.promptMessageYN("dlgLocationEmpty") == 1)
						{
							try
							{
								rs = null;
								retStatus = 0;
								rs = session.executeDSQL("error location " +
										"    where stoloc = '" + efStoloc.getText() + "'" +
								"     and wh_id  = '" + display.getVariable("global.wh_id") + "'");
								if (retStatus == 0)
									ignoreCycleCountCode = true;
							}
							catch (MocaException e)
							{
								frmMain.displayErrorMessage();
								return false;
							}								
						}
						else
						{
							try
							{
								rs = session.executeDSQL("allocate location " +
										"    where " + efColnam.getText() + " = '" + efLodnum.getText() + "'" +
										"      and wh_id   = '" + display.getVariable("global.wh_id") + "'" +
										"      and prt_client_id = '" + display.getVariable("DEPOSIT_A.prt_client_id") + "'" +
										"      and invmov_typ = '" + efInvmovTyp.getText() + "'" +
										"       and stoloc  = '" + efStoloc.getText() + "'");
								
								frmMain.resetMessageLine();
								frmMain.formBack();
							}
							catch (MocaException e)
							{
								display.beep();
								frmMain.promptMessageAnyKey("errAllocateLoc");
								frmMain.resetMessageLine();
								return false;
							}
						}
					}	

					else if (retStatus == 0)
					{
						
						// With quantity present, the location is marked F. When both the override
						// code and the area set the maxqvl flag, maxqvl is also set to curqvl, so
						// a location holding 40 gets maxqvl 40. Errors from these updates are
						// recorded but do not stop the override.
						try
						{
							rs = null;
							retStatus = 0;
							rs = session.executeDSQL("[update locmst " +
									"    set locsts = 'F' " +
									" where locmst.stoloc = '" + efStoloc.getText() + "'" +
									"    and locmst.wh_id  = '" + display.getVariable("global.wh_id") + "']");
						}
						catch (MocaException e)
						{
							retStatus = e.getErrorCode();
						}

						if (efOvrdMaxqvlFlg.getText().equals("1") && efAreaMaxqvlFlg.getText().equals("1"))
						{
							try
							{
								rs = null;
								retStatus = 0;
								rs = session.executeDSQL("[update locmst " +
										"    set maxqvl = curqvl " +
										"  where locmst.stoloc = '" + efStoloc.getText() + "'" +
										"    and locmst.wh_id  = '" + display.getVariable("global.wh_id") + "']");
							}
							catch (MocaException e)
							{
								retStatus = e.getErrorCode();
							}
						}
					}	
				}
			}
			
			else if (efOvrdLocsts.getText().equals("E"))
			{
				// For E the location is put in error; a failure beeps, shows a message and ends
				// the override with false.
				try
				{
					rs = null;
					retStatus = 0;
					rs = session.executeDSQL("error location " +
							"    where stoloc = '" + efStoloc.getText() + "' " +
							"      and wh_id  = '" + display.getVariable("global.wh_id") + "'");
				}
				catch (MocaException e)
				{
					retStatus = e.getErrorCode();
				}
				if (retStatus != 0)
				{
					display.beep();
					frmMain.promptMessageAnyKey("errMarkLocationInError");
					return false;
				}
			}
			// Override location code "N": no location status change
			else if (efOvrdLocsts.getText().equals("N") 
					&& ( !efDstloc.isVisible() || (efDstloc.getText().length() == 0) ) )
			{
				// Keep the current location status so it can be restored afterwards
				try
				{
					rs = null;
					retStatus = 0;
					// Only for N with no typed destination: the location's status is saved in
					// stolocStatus and then set to I. Both restore blocks below write the saved
					// value back.
					rs = session.executeDSQL(" [select locsts " +
							"    from locmst " +
							"   where stoloc = '" + efStoloc.getText() + "' " +
							"     and wh_id  = '" + display.getVariable("global.wh_id") + "'] ");
				}
				catch (MocaException e)
				{
					retStatus = e.getErrorCode();
				}							
				// Proceed only if we successfully extract the data from the database
				if ( (rs != null) && (retStatus == 0) )
				{
					rs.next();
					stolocStatus = rs.getString("locsts");
					// Mark the location inactive for now
					try
					{
						rs = null;
						retStatus = 0;
						rs = session.executeDSQL(" [update locmst " +
								"     set locsts = 'I' " +
								"   where stoloc = '" + efStoloc.getText() + "' " +
								"     and wh_id  = '" + display.getVariable("global.wh_id") + "'] ");
					}
					catch (MocaException e)
					{
						retStatus = e.getErrorCode();
					}			
				}
			} 
			// With no destination entered, try the cross dock requirements first
			if ( (efDstloc.isVisible()) && (efDstloc.getText().length() == 0) && (efLodnum.getText().length() > 0))
			{
				processCrossDockRequirements();
			}
			else
			{
				isCrossdockSuccessful = false;
			}
			
			if (isCrossdockSuccessful)
			{
				// Cross dock processing succeeded, so no location is allocated here
			}
			else
			{
				try
				{
					rs = null;
					retStatus = 0;
	
					String allocLocCmdStr = "";
					String cmdStr = "";
					// Base allocation command. When the destination field is shown, its text,
					// possibly empty, is added as stoloc. When it is hidden, the location chosen
					// is read back from nxtloc below.
					allocLocCmdStr = "allocate location " +
							"    where " + efColnam.getText() + " = '" + efLodnum.getText() + "'" +
							"      and wh_id   = '" + display.getVariable("global.wh_id") + "'" +
							"      and prt_client_id = '" + display.getVariable("DEPOSIT_A.prt_client_id") + "'" +
							"      and invmov_typ = '" + efInvmovTyp.getText() + "'";
					
					if (efDstloc.isVisible())
					{
						cmdStr = " and stoloc  = '" + escapeQuotes(efDstloc.getText()) + "'";
					}
					rs = session.executeDSQL(allocLocCmdStr + cmdStr);
				}
				catch (MocaException e)
				{
					// Retry the allocation at the original deposit location
					try{
	
						rs = null;
						retStatus = 0;	
						// toAlloc ends up true only if this retry at DEPOSIT_A.dsploc1 also fails,
						// so a later back key, timer or exit calls allocateLocation again.
						toAlloc = false;
	
						rs = session.executeDSQL("allocate location " +
							"  where " + efColnam.getText() + "   = '" + efLodnum.getText() + "'" +
								"    and stoloc  = '" +  display.getVariable("DEPOSIT_A.dsploc1") + "'" +
								"    and wh_id   = '" + display.getVariable("global.wh_id") + "'" +
								"    and prt_client_id  = '" + display.getVariable("DEPOSIT_A.prt_client_id") + "'" +
								"    and invmov_typ = '" + efInvmovTyp.getText() + "'");					
					}
					catch (MocaException e2)
					{
						toAlloc = true;
						retStatus = e2.getErrorCode();
					}
	
					retStatus = e.getErrorCode();
				}
	
				// On failure the saved N status is restored before returning false, so the
				// location does not stay at I. Focus returns to the destination for another try.
				if (retStatus != 0)
				{
					display.beep();
					frmMain.promptMessageAnyKey("errAllocateLoc");
					frmMain.resetMessageLine();
					efDstloc.setFocus();
					// Restore the location status if it was changed above
					if ( ( efOvrdLocsts.getText().equals("N") ) && 
							( stolocStatus != null ) && ( stolocStatus.length() > 0 ) )
					{
						try
						{
							session.executeDSQL(" [update locmst " +
									"     set locsts = '" + stolocStatus + "' " +
									"   where stoloc = '" + efStoloc.getText() + "' " +
									"     and wh_id  = '" + display.getVariable("global.wh_id") + "'] ");
							stolocStatus = null;
						}
						catch (MocaException e2)
						{
							retStatus = e2.getErrorCode();
						}
					}
					return false;
				}
	
				// With the destination hidden, the chosen nxtloc is shown and shared with
				// DEPOSIT_A as dsploc1. dsploc2 becomes the area and work zone joined by a dash,
				// so STG and Z1 give STG-Z1.
				if ((rs != null) && (retStatus == 0) && (!efDstloc.isVisible()))
				{
					toAlloc = false;
					rs.next();
					efDstloc.setText(rs.getString("nxtloc"));
					display.setVariable("DEPOSIT_A.dsploc1", efDstloc.getText());
					try
					{
						rs = null;
						retStatus = 0;
						rs = session.executeDSQL("[select arecod, wrkzon " +
								"  from locmst " +
								" where stoloc = '" + escapeQuotes(efDstloc.getText()) + "'" +
								"    and wh_id  = '" + display.getVariable("global.wh_id") + "']");
					}
					catch (MocaException e)
					{
						retStatus = e.getErrorCode();
					}
	
					if ((rs != null) && (retStatus == 0))
					{
						rs.next();
						display.setVariable("DEPOSIT_A.dsploc2", rs.getString("arecod") + "-" + 
								rs.getString("wrkzon"));
					}
				}
				else
				{
					// With a visible destination the allocation call itself is enough; toAlloc is
					// cleared in both cases.
					toAlloc = false;
				}
			}

			// Restore the location status if it was changed above
            if ( ( efOvrdLocsts.getText().equals("N") ) && 
                    ( stolocStatus != null ) && ( stolocStatus.length() > 0 ) )
            {
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL(" [update locmst " +
                            "     set locsts = '" + stolocStatus + "' " +
                            "   where stoloc = '" + efStoloc.getText() + "' " +
                            "     and wh_id  = '" + display.getVariable("global.wh_id") + "'] ");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }           

                // stolocStatus is cleared only when the restore update succeeds.
                if ( (rs != null) && (retStatus == 0) )
                {
                    stolocStatus = null;
                }
            }
			efInvmovTyp.clear();
			
			// The putaway override runs last. Its srcloc is the original location and its dstloc
			// is whatever the destination now holds, whether typed, allocated or set by cross
			// dock. ignore_cyc_cnt_cod_flg is 1 only after the empty-location error path above.
			efCommand.setText("process rf putaway location override " +
					"    where ovr_loc_cod = '" + escapeQuotes(efOvrLocCod.getText()) + "'" +
					"      and srcloc      = '" + efStoloc.getText() + "'" +
					"      and wh_id       = '" + display.getVariable("global.wh_id") + "'" +
					"      and dstloc      = '" + escapeQuotes(efDstloc.getText()) + "'" +
					"      and lodnum      = '" + efLodnum.getText() + "'" +
					"      and ignore_cyc_cnt_cod_flg = " + (ignoreCycleCountCode ? 1 : 0));

			// In the stranded case the command gains, for example, and stranded_inv_flg = 1 and
			// srclod ='L1'.
			if (efStrandedFlg.getText().equals("1"))
			{
				efCommand.setText(efCommand.getText() + " and stranded_inv_flg = 1");
				efCommand.setText(efCommand.getText() + " and srclod ='");
				efCommand.setText(efCommand.getText() + efSrclod.getText());
				efCommand.setText(efCommand.getText() + "'");
			}
			
			try
			{
				rs = null;
				retStatus = 0;
				rs = session.executeDSQL(efCommand.getText());
			}
			catch (MocaException e)
			{
				retStatus = e.getErrorCode();
			}

			if (retStatus != 0)
			{
				display.beep();
				frmMain.displayErrorMessage();
				return false;
			}

			// Moves the device's current location to the destination; its error code is recorded
			// but does not change the result.
			try
			{
				rs = null;
				retStatus = 0;
				rs = session.executeDSQL("change rf device " +
						"    where devcod   = '" + display.getVariable("global.devcod") + "'" +
						"     and curstoloc = '" + escapeQuotes(efDstloc.getText()) + "'" +
						"     and wh_id     = '" + display.getVariable("global.wh_id") + "'");
			}
			catch (MocaException e)
			{
				retStatus = e.getErrorCode();
			}
			frmMain.resetMessageLine();
		}
		// Reached after a completed override, or right away when the first confirmation is
		// declined.
		return true;
	}
	
	
	
	// Processes cross dock requirements for the load when cross docking
	// or pick stealing is installed
	private void processCrossDockRequirements() throws Exception 
	{
		MocaResults rs = session.getGlobalMocaResults();
		int retStatus = 0;
		try
		{
			rs = null;
			retStatus = 0;
			rs = session.executeDSQL("[select rtstr1 " +
					"   from poldat_view " +
					"  where polcod in ('CROSS-DOCKING','PICK-STEALING') " +
					"    and polvar = 'INSTALLED'"+
					"    and wh_id  = '" + display.getVariable("global.wh_id") + "'" +
					"    and polval = '" + "INSTALLED" + "'" +
					"    and rtnum1 = 1]");
		}
		catch (MocaException e)
		{
			retStatus = e.getErrorCode();
		}

		// Proceed only if the policy is installed and enabled
		isCrossdockSuccessful = false;
		// isCrossdockSuccessful is reset first, so a missing policy or a failing call leaves it
		// false and the caller allocates normally.
		if (retStatus == 0)
		{
			try
			{
				frmMain.displayMessage("stsProcessing");
				// Process Cross dock requirements
				rs = null;
				retStatus = 0;
				rs = session.executeDSQL("process cross dock requirements" +
						"   where lodnum = '" + efLodnum.getText() + "'" +
						"    and devcod = '" + display.getVariable("global.devcod") + "'" +
						"    and movtyp = '" + "I" + "'" + "" +
						"    and oprcod = '" + "RCV" + "'" +
				"    and wh_id = '" + display.getVariable("global.wh_id") + "'");
			}
			catch (MocaException e)
			{
				retStatus = e.getErrorCode();
			}
			finally
			{
				// The finally block clears the processing message whether or not the command
				// threw.
				frmMain.resetMessageLine();
			}
			
			// Finalize the cross dock process with the returned results
			if ((rs != null) && (retStatus == 0) && (rs.getRowCount() > 0))
			{
				isCrossdockSuccessful = true;
				// Validate the load again to get its destination locations
				try
				{
					rs = null;
					retStatus = 0;
					rs = session.executeDSQL("validate rf lodnum" +
							" where lodnum = '" + efLodnum.getText() + "'" +
							" and lodlvl = '" + efLodlvl.getText() + "'" +
							" and devcod = '" + display.getVariable("global.devcod") + "'" +
							" and wh_id = '" + display.getVariable("global.wh_id") + "'");
				}
				catch (MocaException e)
				{
					retStatus = e.getErrorCode();
				}
								
				// The revalidated load's dsploc1 becomes the destination and is shared with
				// DEPOSIT_A together with dsploc2; toAlloc is cleared so that no pending
				// allocation runs afterwards.
				if ((rs != null) && (retStatus == 0))
				{
					rs.next();
					efDstloc.setText(rs.getString("dsploc1"));
					display.setVariable("DEPOSIT_A.dsploc1", efDstloc.getText());
					display.setVariable("DEPOSIT_A.dsploc2", rs.getString("dsploc2"));
					toAlloc = false;
				}
			}
		}
	}


	private class FormTimerActions extends ATimerAction 	{
		public FormTimerActions(int durSec, boolean actFlg) 	{
			super(durSec, actFlg);
		}
		
		/**
		 * Fires once the timer duration passes. When deallocation succeeded and toAlloc is set, it
		 * runs allocateLocation, then leaves the form; exceptions are rethrown unchanged.
		 */
		public void onTimer(IForm _frm) throws Exception   {
			try  {	
				if (efStsflg.getText().equals("1") && toAlloc)   {
					allocateLocation();
				
				}
				frmMain.formBack();
			}
			catch (Exception e)  {
				throw e;
			}
		}
	}
	
	
	
	
	private class FkeyBackCommand extends ACommand 	{
		//  This is a serialVersionUID variable to comply with JAVA standards
		private static final long serialVersionUID = 0;
		
		public FkeyBackCommand() 	{
			super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');  
		}
		
		/**
		 * The back key applies the same pending-allocation rule as the timer before leaving.
		 */
		public void execute(IContainer _container) throws XFormAlreadyOnStack 	{
			if (efStsflg.getText().equals("1") && toAlloc)   {
				allocateLocation();
			}
			
			frmMain.formBack();
		}
	}
	
	
	
	
	
	private class DstlocActions extends CWidgetActionAdapter 
	{
		/**
		 * Runs when the user leaves the destination field. A typed value is rejected if it equals
		 * the current location; otherwise it is translated to the actual location. Staging
		 * overrides then hand off to CShpStgOvrd. Other cases validate the destination, run
		 * processDestinationLocation and leave. Returning false keeps the user on the form.
		 */
		public boolean onFieldExit(IInteractiveWidget _ef) throws Exception 
		{
			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;

			if (efDstloc.getText().length() > 0)
			{
				if (efDstloc.getText().equals(efStoloc.getText()))
				{
					frmMain.promptMessageAnyKey("errCannotOverrideSameLoc");
                    frmMain.resetMessageLine();
					efDstloc.clear();
					return false;
				}

				try 
				{
					rs=null;
					rs = session.executeDSQL("get translated storage location " +
							" where inpval = '" + escapeQuotes(efDstloc.getText()) + "' " +
							" and wh_id  = '" + display.getVariable("global.wh_id") + "' ");
					rs.next(); 
					// Typed input is replaced by the translated actloc, so the checks below use
					// the real location.
					efDstloc.setText(rs.getString("actloc"));
				} 
				catch(MocaException e)
				{
					frmMain.promptMessageAnyKey("errInvalidLocnum");
                    frmMain.resetMessageLine();
					efDstloc.clear();
					return false;
				}
			}
			
			// Shipping or receiving staging override
			if ((efIsShpStgOvrd.getText().equals("1")) || (isRcvStgOvrd))  { 
				// A destination location is required for a staging override
				if ((efDstloc.getText() == null) || (efDstloc.getText().length() <= 0))  {
					frmMain.promptMessageAnyKey("errDstlocRequired");
					return false; 
				}
	
				try   {
					// On success, if the previous form is FLUID_LOAD, it receives the destination
					// as its staging location before this form closes.
					CShpStgOvrd.processOverride(frmMain, isSrcPicked);
					frmMain.resetMessageLine();
					IForm frm  = display.getPreviousFormOnStack(); 
					if (frm != null && frm.getIdentifier().equals("FLUID_LOAD"))   {
						display.setVariable("FLUID_LOAD.staging_loc", efDstloc.getText());
					}
					frmMain.formBack();
				}
				catch (MocaException e)   {
					frmMain.displayErrorMessage();
					frmMain.resetMessageLine();
					efDstloc.clear();
					return false;
				}
				return true;
			}
			else 
			{
				if (efDstloc.getText().length() > 0)
				{
					try 
					{
						rs = null;
						retStatus = 0;
						// Results of validate rf dstloc are fetched with CMtfUtil.getResults and
						// read again from the global results. Its lodnum, lodlvl, dstloc, dstlod
						// and dstsub then overwrite the form's fields.
						rs = session.executeDSQL("validate rf dstloc " + " where dstloc = '" + escapeQuotes(efDstloc.getText()) + "' "
                                                + " and lodnum = '" + efLodnum.getText() + "' " + " and lodlvl = '" + efLodlvl.getText() + "' "
                                + " and wh_id  = '" + display.getVariable("global.wh_id") + "' ");
					} catch (MocaException e) {
						retStatus = e.getErrorCode();
					}

					if ((rs != null) && (retStatus == 0)) {
						retStatus = CMtfUtil.getResults(display);
						rs = session.getGlobalMocaResults();
					}

					if (retStatus != 0) {
						frmMain.promptMessageAnyKey("errInvalidLocnum");
						// An invalid destination calls CMtfUtil.reenter and returns its result
						// instead of going on.
						return CMtfUtil.reenter("");
					}

					efLodnum.setText(CMtfUtil.getValue(rs, "lodnum"));
					efLodlvl.setText(CMtfUtil.getValue(rs, "lodlvl"));
					efDstloc.setText(CMtfUtil.getValue(rs, "dstloc"));
					efDstlod.setText(CMtfUtil.getValue(rs, "dstlod"));
					efDstsub.setText(CMtfUtil.getValue(rs, "dstsub"));
				}
				// An empty destination also reaches this call; processDestinationLocation then
				// lets cross dock or allocation pick the location.
				if (!processDestinationLocation()) 
				{
					return false;
				}
				
				if (efStsflg.getText().equals("1") && toAlloc)
				{
					allocateLocation();
				}
				frmMain.formBack();
			}
			return true;
		}
	}

	
	
	
	private class ToolsOverrideLocActions extends CWidgetActionAdapter 
	{
		/**
		 * Sets the form up on each entry. It fills the load and location from the previous form,
		 * classifies the current area, and fills in a default override code. It also refuses loads
		 * or locations that cannot be overridden, with a message and formBack.
		 */
		public boolean onFormEntry(IForm _frm) throws Exception 
		{
			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;
			IForm frm;
			
			frmMain.clearForm();

			//set up a global variable to identify if coming from Deposita
			if ( !display.getVariable("global.is_deposita_prvfrm_ovrloc").isEmpty() )
				display.setVariable("global.is_deposita_prvfrm_ovrloc", "1");

			// initialize the forms override time to the general short timer
			timerForm.setTimerDuration( 
					Integer.parseInt(display.getVariable("INIT_POLICIES.shorttimer")) );

			// Sources are checked in order: DEPOSIT_A, DEPOSIT_ASSET, then FLUID_LOAD as the
			// previous form on the stack, and a later match overwrites earlier values. Only
			// DEPOSIT_A sets toAlloc, and an asset is given load level L.
			if (CMtfUtil.verifyLastForm(display, "DEPOSIT_A") == 0)
			{
				efLodnum.setText(display.getVariable("DEPOSIT_A.lodnum"));
				efLodlvl.setText(display.getVariable("DEPOSIT_A.lodlvl"));
				efStoloc.setText(display.getVariable("DEPOSIT_A.dsploc1"));
				toAlloc = true;
			}

			if (CMtfUtil.verifyLastForm(display, "DEPOSIT_ASSET") == 0)
			{
				efLodnum.setText(display.getVariable("DEPOSIT_ASSET.asset_num"));
				efLodlvl.setText("L");
				efStoloc.setText(display.getVariable("DEPOSIT_ASSET.stoloc"));
			}
			
			frm  = display.getPreviousFormOnStack(); 
			if (frm != null && frm.getIdentifier().equals("FLUID_LOAD"))   {
				efLodnum.setText(display.getVariable("FLUID_LOAD.invtid"));
				efLodlvl.setText(display.getVariable("FLUID_LOAD.lodlvl"));
				efStoloc.setText(display.getVariable("FLUID_LOAD.staging_loc"));
			}

			// Without a load or a current location there is nothing to override.
			if (CMtfUtil.length(efLodnum) == 0)
			{
				frmMain.promptMessageAnyKey("errOnlyAvailableFromDeposit");
				frmMain.formBack();
			}
			if (CMtfUtil.length(efStoloc) == 0)
			{
				frmMain.promptMessageAnyKey("errOnlyAvailableFromDeposit");
				frmMain.formBack();
			}
			
			try
			{
				rs = null;
				retStatus = 0;
				// isSrcPicked becomes true when any detail of the load has a ship line or work
				// reference, and false on no rows. Other error codes leave it unchanged.
				rs = session.executeDSQL("[select 'x' " +
						"  from invdtl, " +
						"        invsub, " + 
						"        invlod " +
						"   where invdtl.subnum = invsub.subnum " +
						"    and invsub.lodnum = invlod.lodnum " +
						"    and invlod.lodnum = '" + efLodnum.getText() + "'" +
						"    and invlod.wh_id = '" + display.getVariable("global.wh_id") + "'" +
						"    and (invdtl.ship_line_id is not null " +
						"         or invdtl.wrkref is not null)]");
			}
			catch (MocaException e)
			{
				retStatus = e.getErrorCode();
			}
			if (retStatus == 0)
				isSrcPicked = true;
			else if (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED)
				isSrcPicked = false;
			
			
			// is_shp_stg_ovrd - 0 = Not Shipping Stage override, 1 = Shipping Stage Override,
			// 2 = not a staging area
			try
			{
				// Decode example: stgflg 0 gives 2 regardless of the override flag. A nonzero
				// stgflg gives 0 when shp_stg_ovrd_flg is 0 and 1 for any other value.
				rs = null;
				retStatus = 0;
				// Also fetch whether this is a receiving staging area
				rs = session.executeDSQL("[select decode(aremst.stgflg, 0, 2 , " + 
						"          decode(aremst.shp_stg_ovrd_flg, 0, 0, 1)) is_shp_stg_ovrd, " +
						"        aremst.rcv_stgflg is_rcv_stg_ovrd " + 
						"  from aremst, " + 
						"        locmst " + 
						"  where aremst.arecod = locmst.arecod " + 
						"    and aremst.wh_id  = locmst.wh_id " + 
						"    and locmst.wh_id  = '" + display.getVariable("global.wh_id") + "'" + 
						"    and locmst.stoloc = '" + efStoloc.getText() + "']");
			}
			catch (MocaException e)
			{
				retStatus = e.getErrorCode();
			}
			
			if (retStatus != 0)
			{
				frmMain.displayErrorMessage();
				frmMain.formBack();
			}

			rs.next();
			efIsShpStgOvrd.setText(rs.getString("is_shp_stg_ovrd"));
			if (rs.getString("is_rcv_stg_ovrd").equals("1"))
				isRcvStgOvrd = true;
			else
				isRcvStgOvrd = false;
			
			if ((efIsShpStgOvrd.getText().equals("0")) && (isSrcPicked))
			{
				// This is not shipping stage and therefore cannot proceed if pick ids are present
                frmMain.promptMessageAnyKey("err11370");
                frmMain.formBack();
			}
			
			if ((efIsShpStgOvrd.getText().equals("1")) && (isSrcPicked))
			{
				// Verify that the shipment's carrier service level allows a shipping stage override
				try
				{
					rs = null;
					retStatus = 0;
					rs = session.executeDSQL("[select cardtl.shp_stg_ovrd_flg " + 
							"                              from cardtl, " + 
							"                                   pckwrk_dtl, " + 
							"                                   shipment " + 
							"                             where pckwrk_dtl.ship_id = shipment.ship_id " +
							"                               and cardtl.carcod = shipment.carcod " + 
							"                               and cardtl.srvlvl = shipment.srvlvl " + 
							"                               and cardtl.shp_stg_ovrd_flg = 1" + 
							"                              and pckwrk_dtl.wrkref = '" + display.getVariable("DEPOSIT_A.wrkref") + "']");						

				}
				catch (MocaException e)
				{
					retStatus = e.getErrorCode();
				}
				
				// No qualifying carrier detail for the DEPOSIT_A work reference refuses the
				// override; any other error also leaves.
				if (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED)
				{
					frmMain.promptMessageAnyKey("err11371");
					frmMain.formBack();
				}
				else if (retStatus != 0)
				{
					frmMain.displayErrorMessage();
					frmMain.formBack();
				}
				
				try
				{
					rs = null;
					retStatus = 0;
					rs = session.executeDSQL("list override location codes" +
							"   where reacod = 'LOC_FULL'" +
							"    and dsploc = '" + efStoloc.getText() + "'" +
							"    and wh_id = '" + display.getVariable("global.wh_id") + "'");
				}
				catch (MocaException e)
				{
					retStatus = e.getErrorCode();
				}
				// The default code prefers a LOC_FULL reason for this location and otherwise takes
				// the first code listed for it. CMtfUtil.getValue reads ovr_loc_cod from the
				// fetched results.
				if (retStatus == 0)
				{
					if ((rs != null) && (retStatus == 0))
					{
						retStatus = CMtfUtil.getResults(display);
						rs = session.getGlobalMocaResults();
					}
					efOvrLocCod.setText(CMtfUtil.getValue(rs, "ovr_loc_cod"));
				} else if (retStatus != 0) {
					try {
						rs = null;
						retStatus = 0;
						rs = session.executeDSQL("list override location codes " + "                                  where dsploc = '" + efStoloc.getText()
                                                        + "' " + "                                    and wh_id = '"
                                                        + display.getVariable("global.wh_id")
                                                        + "' "
                                                        + "                                   and rownum < 2");
					} catch (MocaException e) {
						retStatus = e.getErrorCode();
					}
					if ((rs != null) && (retStatus == 0)) {
						retStatus = CMtfUtil.getResults(display);
						rs = session.getGlobalMocaResults();
					}
					efOvrLocCod.setText(CMtfUtil.getValue(rs, "ovr_loc_cod"));
				}
				
				// Hide the blank-for-any-location hint
				efBlankforanyloc.setVisible(false);
			}
			else if (isRcvStgOvrd && (!isSrcPicked))
			{
				// Default the override code for the client
				try
				{
					rs = null;
					retStatus = 0;
					rs = session.executeDSQL("list override location codes" +
							"   where reacod = 'LOC_FULL'" +
							"    and dsploc = '" + efStoloc.getText() + "'" +
							"    and wh_id  = '" + display.getVariable("global.wh_id") + "'" +
							"    and client_id = '" + display.getVariable("DEPOSIT_A.prt_client_id") + "'");
				}
				catch (MocaException e)
				{
					retStatus = e.getErrorCode();
				}
				
				// Same LOC_FULL-then-any defaulting as above, limited to the DEPOSIT_A client. If
				// both lookups fail, the code stays blank for the user to type.
				if (retStatus == 0)
				{
					rs.next();
					efOvrLocCod.setText(rs.getString("ovr_loc_cod"));
				}
				else if (retStatus != 0)
				{					
					// No LOC_FULL override code for this client; take any code for it
					try
					{
						rs = null;
						retStatus = 0;
						rs = session.executeDSQL("list override location codes" +
								"     where dsploc = '" + efStoloc.getText() + "'" +
								"      and wh_id = '" + display.getVariable("global.wh_id") + "'" +
								"      and client_id = '" + display.getVariable("DEPOSIT_A.prt_client_id") + "'" +
								"      and rownum < 2");
					}
					catch (MocaException e)
					{
						retStatus = e.getErrorCode();
					}

					if (retStatus == 0)
					{
						rs.next();
						efOvrLocCod.setText(rs.getString("ovr_loc_cod"));
					}
				}
			}
			else if ( (efIsShpStgOvrd.getText().equals("2")) && (!isRcvStgOvrd))
			{
				// Non-staging area: the override is only allowed if the area permits picking
				try 
				{
					rs = null;
					retStatus = 0;
					rs = session.executeDSQL("[ select aremst.arecod " +
							"    from aremst, " +
							"         locmst " +
							"   where locmst.stoloc = '" + efStoloc.getText() + "'" +
							"     and locmst.wh_id = '" + display.getVariable("global.wh_id") + "'" +
							"     and locmst.arecod = aremst.arecod " +
							"     and locmst.wh_id  = aremst.wh_id " +
							"     and aremst.pckcod <> '" + "N" + "' ]");		
				}
				catch (MocaException e)
				{
					retStatus = e.getErrorCode();
				}							
				// No row means the area's pckcod is N or the location was not found, and the
				// override is refused.
				if (retStatus != 0)
				{
					frmMain.promptMessageAnyKey("errCannotOverrideProcessingLoc");
					frmMain.formBack();
				}
				
				// Let us check if the display Dst location flag is set or not?
				
				if (display.getVariable("INIT_POLICIES.showDstlocInOvrdLoc").equals("0"))
				{
					// Hide dstloc and entry field
					efDstloc.setVisible(false);
					labLblToloc.setVisible(false);
					efBlankforanyloc.setVisible(false);
				}
				else
				{
					try 
					{
						rs = null;
						retStatus = 0;
						// Otherwise the hint text is fetched for the user's locale. If that fails,
						// the field is still shown, keeping whatever text it had.
						rs = session.executeDSQL("get mls text " + 
								"   where mls_id = '" + "blankforanyloc" + "'" + 
								"       and locale_id = '" + display.getVariable("global.locale_id") + "'" + 
								"      and vartn = 'RF' " + 
								"      and prod_id = 'WM' " + 
								"      and frm_id = 'TOOLS_OVERRIDE_LOC'");
					}
					catch (MocaException e)
					{				
						retStatus = e.getErrorCode();
					}
					if ((rs != null) && (retStatus == 0))
					{
						rs.next();
						efBlankforanyloc.setText(rs.getString("mls_text"));
					
					}
					efBlankforanyloc.setEnabled(false);
					efBlankforanyloc.setVisible(true);
					efBlankforanyloc.setEntryRequired(false);
				}
				
				// Check if this is general, non-shipping stage override case and pick the default
				// override loc cod
				
				try
				{
					rs = null;
					retStatus = 0;
					rs = session.executeDSQL("list override location codes " + 
							"                             where defflg = 1");					
				}
				catch (MocaException e)
				{
					retStatus = e.getErrorCode();
				}				

				// A default code also fills in its status and maxqvl flag, though
				// processDestinationLocation reads both again from ovr_loc_cod. No default code
				// leaves the field blank, and any other error leaves the form.
				if (retStatus == 0)
				{
					rs.next();
					efOvrLocCod.setText(rs.getString("ovr_loc_cod"));	
					efOvrdLocsts.setText(rs.getString("set_locsts"));
					efOvrdMaxqvlFlg.setText(rs.getValue("set_maxqvl_flg").toString());
				}
				else if ( !((retStatus != 0) &&
				            (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED)) )
				{
					// Failed to read the default override location code
					frmMain.displayErrorMessage();
					frmMain.formBack();
				}					
			}
		

			try
			{
				rs = null;
				retStatus = 0;
				rs = session.executeDSQL("[ select 'x' from invsub ivs, invdtl ivd " + 
						"where ivs.lodnum = '" + efLodnum.getText() + "' " +
						"and ivs.subnum = ivd.subnum " +
						"and ivd.distro_id is not null ]");
			}
			catch (MocaException e)
			{
				retStatus = e.getErrorCode();
			}
			// A row here means some detail of the load has a distro_id, which blocks the override.
			if (retStatus == 0)
			{
				frmMain.promptMessageAnyKey("errCannotOverrideDistroInv");
				frmMain.formBack();
			}
			
			try
			{
				rs = null;
				retStatus = 0;
				rs = session.executeDSQL("[ select 'X' from aremst, locmst " +
						"where locmst.stoloc = '" + efStoloc.getText() + "'" + 
						" and locmst.wh_id = '" + display.getVariable("global.wh_id") + "'" +
						" and locmst.arecod = aremst.arecod" +
						" and locmst.wh_id = aremst.wh_id" +
						" and aremst.xdaflg <> '1' ]");
			}
			catch (MocaException e)
			{
				retStatus = e.getErrorCode();
			}
			// A row is expected here. None means the area has xdaflg 1 or the location was not
			// found, and the override is refused.
			if (retStatus != 0)
			{
				frmMain.promptMessageAnyKey("errCannotOverrideCrossdockLoc");
				frmMain.formBack();
			}
			
			try
			{
				rs = null;
				retStatus = 0;
				rs = session.executeDSQL("[ select 'X' from locmst, mov_path_dtl " +
						"where locmst.stoloc = '" + efStoloc.getText() + "'" + 
						" and locmst.wh_id = '" + display.getVariable("global.wh_id") + "'" +
						" and locmst.arecod = mov_path_dtl.hopare" +
						" and locmst.wh_id = mov_path_dtl.wh_id]");
			}
			catch (MocaException e)
			{
				retStatus = e.getErrorCode();
			}                
			// A row means the location's area is a hop area in some movement path, which blocks
			// the override.
			if (retStatus == 0)
			{
				frmMain.promptMessageAnyKey("errCannotOverrideHopLoc");
				frmMain.formBack();
			}
			
			try
			{
				rs = null;
				retStatus = 0;
				rs = session.executeDSQL("get translated inventory identifier " + 
						"where id='" + efLodnum.getText() + "' " +
						"and wh_id = '" + display.getVariable("global.wh_id") + "'");
			}
			catch (MocaException e)
			{
				retStatus = e.getErrorCode();
			}

			// Translation gives the load number used as srclod and the column name that the
			// deallocate, allocate and client check commands match the load on.
			if (retStatus == 0)
			{
				rs.next();
				efSrclod.setText(rs.getString("lodnum"));
				efColnam.setText(rs.getString("colnam"));
				
			}
			else if (retStatus != 0)
			{
				frmMain.promptMessageAnyKey("errGetLoadInfo");
				frmMain.formBack();
			}
			
			
			// Validate that the user may access the client of the load
			efCommand.setText("validate client for user for inventory where " + 
					"wh_id='" + display.getVariable("global.wh_id") + "' and usr_id='" + 
					display.getVariable("global.usr_id") + "' and ");
			// The clause is built piece by piece: the column name from efColnam, then an equals
			// sign and the quoted load number.
			efCommand.setText(efCommand.getText() + efColnam.getText());
			efCommand.setText(efCommand.getText() + "=" + "'");
			efCommand.setText(efCommand.getText() + efLodnum.getText());
			efCommand.setText(efCommand.getText() + "'");
			
			try
			{
				rs = null;
				retStatus = 0;
				rs = session.executeDSQL(efCommand.getText());
			}
			catch (MocaException e)
			{
				retStatus = e.getErrorCode();
			}
			
			if (retStatus != 0)
			{
				frmMain.displayErrorMessage();
				frmMain.formBack();
			}

			return true;
		}

		
		/**
		 * With the destination hidden there is no field exit, so the override runs here. If it
		 * fails, a pending allocation runs before leaving. With a visible destination this handler
		 * only returns true.
		 */
		public boolean onFormExit(IForm _frm) throws Exception 
		{
			if (!efDstloc.isVisible() && !processDestinationLocation())
			{
				if (efStsflg.getText().equals("1") && toAlloc)
				{
					allocateLocation();
				}
							
				frmMain.formBack();
			}
			
			return true;
		}
	}

	
	
	
	/**
	 * Doubles each single quote so that typed text stays one quoted literal inside command text;
	 * for example, A'1 becomes A''1. Null is returned as null.
	 */
	private static String escapeQuotes(String value)
	{
		return (value == null) ? null : value.replace("'", "''");
	}

	/**
	 * Requests an allocation for the load again, with stoloc given as empty and the DEPOSIT_A
	 * client and current movement type. Errors are shown rather than thrown, so callers go on to
	 * formBack.
	 */
	private void allocateLocation() 
	{
		try
		{
			session.executeDSQL("allocate location "  +
					"     where " + efColnam.getText() + "         = '" + efLodnum.getText() + "'" +
					"       and stoloc  = '' "  +
					"        and wh_id   = '" + display.getVariable("global.wh_id") + "'" +
					"       and prt_client_id  = '" + display.getVariable("DEPOSIT_A.prt_client_id") + "'" +
					"       and invmov_typ = '" + efInvmovTyp.getText() + "' ");			
		}
		catch (MocaException e) 
		{
			frmMain.displayErrorMessage(e) ;
		}
	}
}
