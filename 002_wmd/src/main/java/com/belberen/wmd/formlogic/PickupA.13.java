package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.mtf.CMtfUtil;
import com.belberen.mtf.MtfConstants;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

/**
 * Form logic for the pickup entry step. The public entry fields mirror this form's fields, and
 * wmdMtf is taken from the session's global object map under "WMDMTF".
 */
public class PickupA extends AFormLogic {
	
	//entry fields
	public IEntryField efBtoLodnum;
	public IEntryField efCatchqtybp;
	public IEntryField efClientId;
	public IEntryField efDepositFlg;
	public IEntryField efDspfld;
	public IEntryField efDsploc;
	public IEntryField efDsplod;
	public IEntryField efDsplot;
	public IEntryField efDspprt;
	public IEntryField efDspprtcli;
	public IEntryField efDspqty;
	public IEntryField efDspsub;
	public IEntryField efDspuom;
	public IEntryField efDstlod;
	public IEntryField efDstlodbp;
	public IEntryField efDstlodp;
	public IEntryField efLodnum;
	public IEntryField efLodnump;
	public IEntryField efLotnum;
	public IEntryField efLotnumbp;
	public IEntryField efPalletId;
	public IEntryField efPalletLoc;
	public IEntryField efPckCatchQty;
	public IEntryField efPrtflgpro;
	public IEntryField efPrtlotflg;
	public IEntryField efPrtnum;
	public IEntryField efRefloc;
	public IEntryField efSavloc;
	public IEntryField efStoloc;
	public IEntryField efStolocp;
	public IEntryField efTmpdsplod;
	public IEntryField efTotPckqty;
	public IEntryField efUniquePalletId;
	public IEntryField efUntqty;
	public IEntryField efUntqtybp;
	public IEntryField efUntqtyp;
	public IEntryField efUomcod;
	public IEntryField efWrkref;
	public IEntryField efCplx_flg;
	
	// Used to perform common WMD functionality
	public CWmdMtfUtil wmdMtf = (CWmdMtfUtil) session.getGlobalObjMap().get("WMDMTF");
	
	// Doubles single quotes so a value stays inside its quoted literal.
	private static String quoteValue(String value)
	{
		// Null passes through unchanged; for example O'NEIL becomes O''NEIL, so the value cannot
		// end the surrounding '...' literal in the MOCA command early.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Widget actions for this form; the entry handler below sets up every field before the
	 * operator confirms the pick.
	 */
	private class PickupAActions extends CWidgetActionAdapter 
	{
		/**
		 * Loads the work reference from the calling form (entry_form_id + ".wrkref") and sets up
		 * pallet, client, unit and destination fields. When a check fails it re-runs the entry
		 * form given by entry_form_id.
		 */
		private void processEntryAction(String entry_form_id) throws Exception 
		{
			AFormLogic newFrm = null;
			MocaResults rs = session.getGlobalMocaResults();
			
			int retStatus = 0;
	
			efWrkref.setText(display.getVariable(entry_form_id + ".wrkref"));
			setActcod();
			
			// Use the unique pallet id functionality.
			if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.ispalletctlinstalled"),
					"1") == 1) 
			{
				// Verify the pallet list of the work reference.
				try
				{
					// rs and retStatus are reset before every command so each status check
					// reflects only the command just run and not an earlier one.
					rs = null;	
					retStatus = 0;        
					rs = session.executeDSQL("validate pallet list wrkref     where wrkref = '" + 
							quoteValue(efWrkref.getText()) + "'" +	
							"      and wh_id  = '" + quoteValue(display.getVariable("global.wh_id")) + "'");
				}
				catch(MocaException e)
				{
					// The MOCA error code becomes the status that all of the branching below
					// reads.
					retStatus = e.getErrorCode();
				}
				
				// Only code 10807 leads to the specific-pallet lookup; any other nonzero code goes
				// back to the entry form, and 0 takes the unique pallet path further down.
				if (retStatus == 10807)
				{
					// The message for 10807 is shown even though processing goes on to look up the
					// pallet.
					frmMain.displayErrorMessage();
					// Get the specific pallet for this work reference.
					try
					{
						rs = null;	
						retStatus = 0;        
						rs = session.executeDSQL("get pallet list pick pallet     where wrkref = '" + 
								quoteValue(efWrkref.getText()) + "'" +	
								"      and wh_id  = '" + quoteValue(display.getVariable("global.wh_id")) + "'");
					}
					catch(MocaException e)
					{
						retStatus = e.getErrorCode();
					}
											
					if (retStatus != 0)
					{
						display.beep();
						frmMain.displayErrorMessage();
						
						newFrm = display.createFormLogic(entry_form_id);
						newFrm.run();
					}
					else if (retStatus == 0)
					{
						// Select was successful
						if (rs != null && retStatus == 0)
						{
							// The status from getResults replaces the command status. rs is
							// re-read from the session's global results, so getValue below reads
							// those rows.
							retStatus = CMtfUtil.getResults(display);
							rs = session.getGlobalMocaResults();
						}
		
						efPalletId.setText(CMtfUtil.getValue(rs, "pallet_id"));
						// Continues only when the lookup put a value into efPalletId.
						if (CMtfUtil.length(efPalletId) == 1)
						{
							// Place the location of the pallet within the entry field
							// efPalletLoc.
							
							try
							{
								rs = null;	
								retStatus = 0;        
								// The catch(-1403) clause is handled inside the MOCA command, so
								// that code never reaches the catch block here and the location
								// can come back empty.
								rs = session.executeDSQL("[select stoloc"					+
									"                                              from invlod"		+
									"                                             where lodnum = '" + quoteValue(efPalletId.getText()) + "']"		+
									"                                                  catch(-1403)");
							}
							catch(MocaException e)
							{
								retStatus = e.getErrorCode();
							}
																					
							if (retStatus != 0)
							{
								display.beep();
								frmMain.displayErrorMessage();
								
								newFrm = display.createFormLogic(entry_form_id);
								newFrm.run();
							}
							else if (retStatus == 0)
							{
								// Select was successful
								if (rs != null && retStatus == 0)
								{
									retStatus = CMtfUtil.getResults(display);
									rs = session.getGlobalMocaResults();
								}
				
								efPalletLoc.setText(CMtfUtil.getValue(rs, "stoloc"));
								
								// If the pallet is on the device, proceed to the deposit screen.
								if (CMtfUtil.verify(efPalletLoc.getText(), 
										display.getVariable("global.devcod"))==1)
								{
									newFrm = display.createFormLogic("DEPOSIT_A");
									newFrm.run();					
								}						
							}
						}
					
					}
					// After any 10807 outcome the main form is entered again.
					CMtfUtil.reenter(frmMain.getIdentifier());
				}	
				else if (retStatus != 0)
				{
					display.beep();
					frmMain.displayErrorMessage();
					
					newFrm = display.createFormLogic(entry_form_id);
					newFrm.run();
				}
				else if (retStatus == 0)
				{
					// Select was successful
					if (rs != null && retStatus == 0)
					{
						retStatus = CMtfUtil.getResults(display);
						rs = session.getGlobalMocaResults();
					}
	
					// Pallet list validation succeeded; the unique pallet id, location and
					// activity code all come from the same result set.
					efUniquePalletId.setText(CMtfUtil.getValue(rs, "unique_pallet_id"));
					
					// Place the location of the pallet within the entry field
					// efPalletLoc.
					efPalletLoc.setText(CMtfUtil.getValue(rs, "stoloc"));
	
					// Set the activity code within the display variables
					display.setVariable("INIT_POLICIES.active_actcod", rs.getString("actcod"));
					
					// With a unique pallet id, put the pallet id into the pallet field
					if (CMtfUtil.length(efUniquePalletId) == 1)
					{
						efPalletId.setText(CMtfUtil.getValue(rs, "pallet_id"));
	
						if (CMtfUtil.length(efPalletId) == 1)
						{
							// If the pallet is not on the device, pick up the pallet first.
							if (CMtfUtil.verify(efPalletLoc.getText(), 
									display.getVariable("global.devcod"))==0)
							{
								// LOAD_PICKUP reads its pallet from these display variables, so
								// they have to be set before the form is created.
								display.setVariable("LOAD_PICKUP.pallet_id", efPalletId.getText());
								display.setVariable("LOAD_PICKUP.pallet_loc", efPalletLoc.getText());
								
								newFrm = display.createFormLogic("LOAD_PICKUP", MtfConstants.EFlow.SHOW_FORM);
								newFrm.run();
								
								// Get the current location of the pallet and clear the pallet
								// fields if it is not on the device.
								try
								{
									// Queried again after LOAD_PICKUP because that form may have
									// moved the pallet onto the device.
									rs = null;	
									retStatus = 0;        
									rs = session.executeDSQL("[select stoloc"					+ 
								    	"     from invlod"					+
									    "    where lodnum = '" + quoteValue(efPalletId.getText()) + "'] catch(-1403)");
								}
								catch(MocaException e)
								{
									retStatus = e.getErrorCode();
								}
																						
								if (retStatus != 0)
								{
									display.beep();
									frmMain.displayErrorMessage();
									
									newFrm = display.createFormLogic(entry_form_id);
									newFrm.run();
								}
								else if (retStatus == 0)
								{
									// Select was successful
									if (rs != null && retStatus == 0)
									{
										retStatus = CMtfUtil.getResults(display);
										rs = session.getGlobalMocaResults();
									}
					
									efPalletLoc.setText(CMtfUtil.getValue(rs, "stoloc"));
									
									if (CMtfUtil.verify(efPalletLoc.getText(), 
											display.getVariable("global.devcod"))==0)
									{
										// When the pallet still is not on the device, both fields
										// are cleared so nothing later treats it as picked up.
										efPalletId.clear();
										efPalletLoc.clear();
									}
								}						
							}
							
							// Make the destination load available
							efDstlod.setEnabled(true);
							efDstlod.setVisible(true);
							efDstlod.setEntryRequired(false);
						}	
					}
				}
			}
		
			// Validate the client to ensure that it is legal for the user.
			try
			{
				rs = null;	
				retStatus = 0;        
				// The client validation below reads efClientId, so it relies on this lookup's
				// results reaching that field.
				rs = session.executeDSQL("[select client_id from pckwrk_hdr"									+			
									     "     into :client_id"							+
									     "    where wrkref = '" + quoteValue(efWrkref.getText()) + "']");
			}
			catch(MocaException e)
			{
				retStatus = e.getErrorCode();
			}
									
			if (rs != null && retStatus == 0)
			{
				retStatus = CMtfUtil.getResults(display);
				rs = session.getGlobalMocaResults();
			}
	
			// The user check runs only when the client lookup succeeded.
			if (retStatus == 0)
			{
				try
				{
					rs = null;	
					retStatus = 0;        
					rs = session.executeDSQL("validate client for user"					+
								    	     "     where client_id = '" + 
											quoteValue(efClientId.getText()) + "'"	 	+
								    	     "      and wh_id  = '" + 
											quoteValue(display.getVariable("global.wh_id")) + "'" 	+
								    	     "      and usr_id = '" + 
											quoteValue(display.getVariable("global.usr_id")) + "'");
				}
				catch(MocaException e)
				{
					retStatus = e.getErrorCode();
				}
				if (retStatus != 0)
				{
					frmMain.displayErrorMessage();
					
					newFrm = display.createFormLogic(entry_form_id);
					newFrm.run();
				}
			}
			
			// Get the load level of the work reference
			try
			{
				rs = null;	
				retStatus = 0;        
				// Looks up the load level of the work reference into :movlvl.
				rs = session.executeDSQL("[select lodlvl from pckwrk_hdr"									+			
									     "     into :movlvl"							+
									     "    where wrkref = '" + quoteValue(efWrkref.getText()) + "']");
			}
			catch(MocaException e)
			{
				retStatus = e.getErrorCode();
			}
									
			if (rs != null && retStatus == 0)
			{
				retStatus = CMtfUtil.getResults(display);
				rs = session.getGlobalMocaResults();
			}
			
			// make these visible and optional
			efStoloc.setEnabled(true);
			efStoloc.setVisible(true);
			efStoloc.setEntryRequired(false);
			efLodnum.setEnabled(true);
			efLodnum.setVisible(true);
			efLodnum.setEntryRequired(false);
			
			if (CMtfUtil.length(efWrkref) == 1)
			{
				// make the quantity, unit and part fields visible and optional
				efUntqty.setEnabled(true);
				efUntqty.setVisible(true);
				efUntqty.setEntryRequired(false);
				efUomcod.setEnabled(true);
				efUomcod.setVisible(true);
				efUomcod.setEntryRequired(false);
				efPrtnum.setEnabled(true);
				efPrtnum.setVisible(true);
				efPrtnum.setEntryRequired(false);
				
				if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.is3plinstalled"),"Y")==1)
				{
					efDspprtcli.setEnabled(true);
					efDspprtcli.setVisible(true);
					efDspprtcli.setEntryRequired(false);
				}
							
				efUntqty.setEnabled(true);
				efUntqty.setVisible(true);
				efUntqty.setEntryRequired(false);
				efUomcod.setEnabled(true);
				efUomcod.setVisible(true);
				efUomcod.setEntryRequired(false);						
			}
	
			// Outside a bulk pick the destination load can be entered but is not required.
			if (CMtfUtil.verify(display.getVariable("BULK_PICK_ENT.bulk_pick"), "1")==0)
			{
				efDstlod.setEnabled(true);
				efDstlod.setVisible(true);
				efDstlod.setEntryRequired(false);
			}
			
			// check to see if user has entered or scanned a work reference
			if (efWrkref.getLength() > 0)
			{
				if (!areFieldsSetForValidWorkReference())
				{
					newFrm = display.createFormLogic(entry_form_id);
					newFrm.run();
				}
											
				// A complex pick (flag "1") lists inventory before the lot rules are applied.
				if (efCplx_flg.getText().equals("1"))
				{
					executeListInventory();
				}
				
				if (efPrtlotflg.getText().equals("0"))
				{
					efDsplot.setVisible(false);
					efLotnum.setVisible(false);			
				}
				else
				{
					efDsplot.setVisible(true);
					efLotnum.setVisible(true);
				}
				
				// Lot entry is required when the lot bypass flag is "0" and either the work queue
				// operation is not STO with a work reference present, or the pick is complex.
				if (((efLotnumbp.getText().equals("0")) && 
					(!wmdMtf.getWrkQue().getOprCod().equals("STO")) && 
					(efWrkref.getText().length() > 0)) ||
					(efCplx_flg.getText().equals("1") && 
					efLotnumbp.getText().equals("0")))
				{
					// the lot number has to be entered
					efLotnum.setEnabled(true);
					efLotnum.setEntryRequired(true);			
				}
				else
				{
					efLotnum.setEnabled(false);
					efLotnum.setEntryRequired(false);
					
				}
				
				// A catch quantity of "0" hides the field; any other value shows it read-only.
				if (CMtfUtil.verify(efPckCatchQty.getText(), "0")==1)
				{
					efPckCatchQty.setVisible(false);			
				}
				else if (CMtfUtil.verify(efPckCatchQty.getText(), "0")==0)
				{
					efPckCatchQty.setEnabled(false);
					efPckCatchQty.setVisible(true);
					efPckCatchQty.setEntryRequired(false);
				}
			
				//default the dspuom and uomcod
				if (CMtfUtil.verify(display.getVariable("BULK_PICK_ENT.bulk_pick"), "1")==1)
				{
					//set the value of untqty/uomcod from bulk pick
					display.setVariable("PRCS_UOM.mode", "0");
					// PRCS_UOM is driven only through display variables: mode 0 runs first, then
					// mode 2 with the work reference and quantity. The result is read back from
					// PRCS_UOM.untqty and PRCS_UOM.uomcod, so the variables must be set before
					// each createFormLogic.
					newFrm = display.createFormLogic("PRCS_UOM", MtfConstants.EFlow.SHOW_FORM);
					newFrm.run();
				
					display.setVariable("PRCS_UOM.mode", "2");
					display.setVariable("PRCS_UOM.wrkref", efWrkref.getText());
					display.setVariable("PRCS_UOM.untqty", display.getVariable("BULK_PICK_ENT.pckqty"));
					newFrm = display.createFormLogic("PRCS_UOM", MtfConstants.EFlow.SHOW_FORM);
					newFrm.run();
					
					efDspqty.setText(display.getVariable("PRCS_UOM.untqty"));
					efDspuom.setText(display.getVariable("PRCS_UOM.uomcod"));
					efUomcod.setText(display.getVariable("PRCS_UOM.uomcod"));
					efTotPckqty.setText(display.getVariable("BULK_PICK_ENT.pckqty"));
					
					// efUntqty takes the PRCS_UOM quantity only when it does not already hold "0".
					if (CMtfUtil.verify(efUntqty.getText(), "0")==0)
					{
						efUntqty.setText(display.getVariable("PRCS_UOM.untqty"));
					}
				}
				else if (CMtfUtil.verify(display.getVariable("BULK_PICK_ENT.bulk_pick"),  "1")==0)
				{
					// The non-bulk path uses the total pick quantity. The mode 2 run supplies the
					// display quantity and unit, and the mode 3 run that follows supplies the unit
					// code.
					display.setVariable("PRCS_UOM.mode", "0");
					newFrm = display.createFormLogic("PRCS_UOM", MtfConstants.EFlow.SHOW_FORM);
					newFrm.run();
					display.setVariable("PRCS_UOM.mode", "2");
					display.setVariable("PRCS_UOM.wrkref", efWrkref.getText());
					display.setVariable("PRCS_UOM.untqty", efTotPckqty.getText());
					newFrm = display.createFormLogic("PRCS_UOM", MtfConstants.EFlow.SHOW_FORM);
					newFrm.run();
				
					efDspqty.setText(display.getVariable("PRCS_UOM.untqty"));
					efDspuom.setText(display.getVariable("PRCS_UOM.uomcod"));			
						
					display.setVariable("PRCS_UOM.mode", "3");
					display.setVariable("PRCS_UOM.wrkref", efWrkref.getText());
					display.setVariable("PRCS_UOM.untqty", efTotPckqty.getText());
					newFrm = display.createFormLogic("PRCS_UOM", MtfConstants.EFlow.SHOW_FORM);
					newFrm.run();
					
					efUomcod.setText(display.getVariable("PRCS_UOM.uomcod"));	
					resetQty();
				}
			
				if (CMtfUtil.length(efDspprt) == 1)
				{
					try
					{
						rs = null;	
						retStatus = 0;        						
						rs = session.executeDSQL("get rf pickup display information"		+
								"     where prtnum = '" + quoteValue(efDspprt.getText()) + "'"	+
								"      and prt_client_id = '" + quoteValue(efDspprtcli.getText()) 	+ "'" +
								"      and wrkref = '" + quoteValue(efWrkref.getText()) + "'" 		+
								"      and wh_id = '" + quoteValue(display.getVariable("global.wh_id")) + "'");
					}
					catch(MocaException e)
					{
						retStatus = e.getErrorCode();
					}
									
					if (retStatus == 0)
					{
						// Select was successful
						if (rs != null && retStatus == 0)
						{
							retStatus = CMtfUtil.getResults(display);
							rs = session.getGlobalMocaResults();
						}
						
						efDspfld.setText(CMtfUtil.getValue(rs, "pickup_dspval"));
						
						// Passes the display text to PICKUP_B's prtdsc field.
						setFieldValue("PICKUP_B" + '.' + "prtdsc", efDspfld.getText());
					}
				}
		
				// A display quantity of "0" means this work reference has nothing left to pick, so
				// the operator is sent back to the entry form.
				if (CMtfUtil.verify(efDspqty.getText(), "0")==1)
				{
					// If wrkref already used return to same line input form
					display.beep();
					frmMain.promptMessageAnyKey("errWrkrefAlreadyPicked");
					newFrm = display.createFormLogic(entry_form_id);
					newFrm.run();
				}
				//protect the fields whose protect flags are set
				if (CMtfUtil.verify(efStolocp.getText(), "1")==1)
				{
					efStoloc.setEnabled(false);
					efStoloc.setVisible(true);
					efStoloc.setEntryRequired(false);
				}
				
				if (CMtfUtil.verify(efLodnump.getText(), "1")==1)
				{
					efLodnum.setEnabled(false);
					efLodnum.setVisible(true);
					efLodnum.setEntryRequired(false);					
				}
				else if (CMtfUtil.verify(efLodnump.getText(), "1")==0 &&
					CMtfUtil.verify(efDspprt.getText(), "KITPART")==1)
				{
					// For kit parts always force the defaulted lodnum to the dsp sub.
					efLodnum.setText(efDspsub.getText());
					efLodnum.setEnabled(false);
					efLodnum.setVisible(true);
					efLodnum.setEntryRequired(false);		
				}
				
				if (CMtfUtil.verify(efUntqtyp.getText(), "1")==1)
				{
					efUntqty.setEnabled(false);
					efUntqty.setVisible(true);
					efUntqty.setEntryRequired(false);
						
					efUomcod.setEnabled(false);
					efUomcod.setVisible(true);
					efUomcod.setEntryRequired(false);
				}
				
				// An unprotected quantity runs PRCS_UOM in the order 0, 1, 0, 3. setQtyAndUomcod
				// runs between the first two, and the unit code is read after mode 3.
				if (CMtfUtil.verify(efUntqtyp.getText(), "1")==0)
				{
					display.setVariable("PRCS_UOM.mode", "0");
					newFrm = display.createFormLogic("PRCS_UOM", MtfConstants.EFlow.SHOW_FORM);
					newFrm.run();
					
					setQtyAndUomcod(efUntqty.getText(),efUomcod.getText());
									
					display.setVariable("PRCS_UOM.wrkref", efWrkref.getText());
					display.setVariable("PRCS_UOM.mode", "1");
					
					newFrm = display.createFormLogic("PRCS_UOM", MtfConstants.EFlow.SHOW_FORM);
					newFrm.run();
					
					display.setVariable("PRCS_UOM.mode", "0");
					
					newFrm = display.createFormLogic("PRCS_UOM", MtfConstants.EFlow.SHOW_FORM);
					newFrm.run();
					
					display.setVariable("PRCS_UOM.wrkref", efWrkref.getText());
					display.setVariable("PRCS_UOM.untqty", efTotPckqty.getText());
					display.setVariable("PRCS_UOM.mode", "3");
					
					newFrm = display.createFormLogic("PRCS_UOM", MtfConstants.EFlow.SHOW_FORM);
					newFrm.run();
					
					efUomcod.setText(display.getVariable("PRCS_UOM.uomcod"));	
					resetQty();
				}
				
				if (CMtfUtil.verify(efPrtflgpro.getText(), "1")==1)
				{
					efPrtnum.setEnabled(false);
					efPrtnum.setVisible(true);
					efPrtnum.setEntryRequired(false);
				
					// With a protected load, the load, part and client of the work reference are
					// read into :movlod, :movprt and :movprtcli.
					if (CMtfUtil.verify(efLodnump.getText(), "1")==1)
					{
						// Get the load, part and client of the work reference
						try
						{
							rs = null;	
							retStatus = 0;        
							rs = session.executeDSQL("[select lodnum,"						+
											    	 "        prtnum,"						+
											    	 "        prt_client_id"					+
											     "    from pckwrk_hdr"							+
											     "    into :movlod,"							+
											     "         :movprt,"						+
											     "         :movprtcli"					+
											     "   where wrkref = '" + quoteValue(efWrkref.getText()) + "'"	+
											     "    and wh_id = '" + 
												 quoteValue(display.getVariable("global.wh_id")) + "' ]");
						}
						catch(MocaException e)
						{
							retStatus = e.getErrorCode();
						}
						if (rs != null && retStatus == 0)
						{
							retStatus = CMtfUtil.getResults(display);
							rs = session.getGlobalMocaResults();
						}
					}
		
					if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.is3plinstalled"),"Y")==1)
					{
						efDspprtcli.setEnabled(false);
						efDspprtcli.setVisible(true);
						efDspprtcli.setEntryRequired(false);
					}	
				}
				
				if (CMtfUtil.verify(efDstlodp.getText(), "1")==1)
				{
					efDstlod.setEnabled(false);
					efDstlod.setVisible(true);
					efDstlod.setEntryRequired(false);
				}
				
				if (CMtfUtil.verify(efUntqtybp.getText(), "1")==1)
				{
					// When the PICKUP_B bypass flags are "1", the matching PICKUP_B fields get all
					// three state flags set to false.
					setFieldState("PICKUP_B" + '.' + "untqty", false, false, false);
					setFieldState("PICKUP_B" + '.' + "uomcod", false, false, false);
				}
				
				if (CMtfUtil.verify(efDstlodbp.getText(), "1")==1)
				{
					setFieldState("PICKUP_B" + '.' + "dstlod", false, false, false);
				}
				
				if (CMtfUtil.verify(efCatchqtybp.getText(), "1")==1)
				{
					setFieldState("PICKUP_B" + '.' + "catch_qty", false, false, false);
				}
				
				// PICKUP_B reads the work reference and display quantity and unit from these
				// variables.
				display.setVariable("PICKUP_B.wrkref", efWrkref.getText());
				display.setVariable("PICKUP_B.dspqty", efDspqty.getText());
				display.setVariable("PICKUP_B.dspuom", efDspuom.getText());
				
				// With no carton entered and the pckdstlod policy set to "N", the destination load
				// is hidden and the form redrawn.
				if (CMtfUtil.length(display.getEntryField("UNDIR_CLUSTER_PICK.carton"))==0 && 
					CMtfUtil.verify(display.getVariable("INIT_POLICIES.pckdstlod"), "N")==1)
				{
					efDstlod.setVisible(false);
					frmMain.refresh();
				}
				
				// A non-empty reference location replaces the displayed deposit location; the
				// original is kept in efSavloc.
				if (CMtfUtil.verify(efRefloc.getText(), "")==0)
				{
					// Save the intended deposit location and show the
					// reference location instead.
					efSavloc.setText(efDsploc.getText());
					efDsploc.setText(efRefloc.getText());
				}
				
				//if using cartons and asking for them
				if (CMtfUtil.length(display.getEntryField("UNDIR_CLUSTER_PICK.carton"))==1)
				{
					if (CMtfUtil.verify(display.getVariable("BULK_PICK_ENT.bulk_pick"), "1")==0)
					{
						//In this case the dspsub is a carton #
						efDsplod.setText(display.getVariable("UNDIR_CLUSTER_PICK.dspsub"));
					}
					else if (CMtfUtil.verify(display.getVariable("BULK_PICK_ENT.bulk_pick"), "1")==1)
					{
						efDsplod.clear();
					}
				}
				
				//if a case confirm subload is given use it as the destination load
				if (CMtfUtil.length(display.getEntryField("CASE_CONFIRM.subnum"))==1)
				{
					// A case confirm subload becomes both the display and destination load and is
					// locked. The undirected subload below, when present, overrides it.
					efDsplod.setText(display.getVariable("CASE_CONFIRM.subnum"));
					efDstlod.setText(display.getVariable("CASE_CONFIRM.subnum"));
					
					efDstlod.setEnabled(false);
					efDstlod.setVisible(true);
					efDstlod.setEntryRequired(false);
				}
				
				//if an undirected case confirm subload is given use it as the destination load
				if (CMtfUtil.length(display.getEntryField("UNDIR_CASE_CONFIRM.subnum"))==1)
				{
					efDsplod.setText(display.getVariable("UNDIR_CASE_CONFIRM.subnum"));
					efDstlod.setText(display.getVariable("UNDIR_CASE_CONFIRM.subnum"));
					
					efDstlod.setEnabled(false);
					efDstlod.setVisible(true);
					efDstlod.setEntryRequired(false);
				}
							
				// SLOT_DEPOSIT reads the work reference from this variable.
				display.setVariable("SLOT_DEPOSIT.wrkref" , efWrkref.getText());
				try
				{
					rs = null;	
					retStatus = 0;        		
					rs = session.executeDSQL("check slot deposit"				+
							"     where wrkref = '" + quoteValue(efWrkref.getText()) + "' "	+
							"      and is_pickup = 1 ");
				}
				catch(MocaException e)
				{
					retStatus = e.getErrorCode();
				}
									
				if (rs != null && retStatus == 0)
					rs.next();
								
				display.setVariable("SLOT_DEPOSIT.slotdep_flg", rs.getString("slotdep"));
				display.setVariable("SLOT_DEPOSIT.asset_slotdep_flg", rs.getString("asset_slotdep"));
	
				efTmpdsplod.setText(rs.getString("lodnum"));
				
				// Slot deposit is active only when the flag read above is "1".
				if (display.getVariable("SLOT_DEPOSIT.slotdep_flg").equals("1"))
				{
					try
					{
						rs = null;	
						retStatus = 0;        
						rs = session.executeDSQL("get slot load"				+
							    	 "     where wrkref = '" + quoteValue(efWrkref.getText()) + "'" 	+
							    	 "      and devcod = '" + quoteValue(display.getVariable("global.devcod")) + "'" 	+
							    	 "      and is_pickup = 1");
					}
					catch(MocaException e)
					{
						retStatus = e.getErrorCode();
					}
									
					if (retStatus == 0)
					{
						// Select was successful
						if (rs != null && retStatus == 0)
						{
							retStatus = CMtfUtil.getResults(display);
							rs = session.getGlobalMocaResults();
						}
						
						efBtoLodnum.setText(CMtfUtil.getValue(rs, "lodnum"));
						efDepositFlg.setText(CMtfUtil.getValue(rs, "deposit_flg"));
		
						if (CMtfUtil.length(efBtoLodnum)==1)
						{
							// Deposit flag "1" uses the slot load; any other value falls back to
							// SLOT_DEPOSIT.lodnum. An empty slot load clears the temporary load.
							if (CMtfUtil.verify(efDepositFlg.getText(), "1")==1)
							{
								efTmpdsplod.setText(efBtoLodnum.getText());
							}
							else if (CMtfUtil.verify(efDepositFlg.getText(), "1")==0)
							{
								efTmpdsplod.setText(display.getVariable("SLOT_DEPOSIT.lodnum"));
							}
						}
						else if (CMtfUtil.length(efBtoLodnum)==0)
						{
							efTmpdsplod.clear();
						}
					}
		
					// efDsplod is overwritten only when a temporary load was found.
					if (CMtfUtil.length(efTmpdsplod)==1)
					{
						efDsplod.setText(efTmpdsplod.getText());
					}
					
					// In slot deposit, an unprotected destination load becomes required.
					if (CMtfUtil.verify(efDstlodp.getText(), "1")==0)
					{
						efDstlod.setEnabled(true);
						efDstlod.setVisible(true);
						efDstlod.setEntryRequired(true);
					}
				}
			}
	
		}
	}
}
