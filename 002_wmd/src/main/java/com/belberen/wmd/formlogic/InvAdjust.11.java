package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.mtf.CMtfUtil;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.ICommand;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;

public class InvAdjust extends AFormLogic
{
	public IEntryField efActualInvid;
	public IEntryField efAdjflg;
	public IEntryField efAuditLvl;
	public IEntryField efCatchCod;
	public IEntryField efCatchQty;
	public IEntryField efCntbat;
	public IEntryField efCntmod;
	public IEntryField efColnam;
	public IEntryField efInvid;
	public IEntryField efInvsts;
	public IEntryField efInvtid;
	public IEntryField efLotnum;
	public IEntryField efSupLotnum;
	public IEntryField efMandte;
	public IEntryField efExpiredte;
	public IEntryField efMocaMandte;
	public IEntryField efMocaExpiredte;
	public IEntryField efNumrows;
	public IEntryField efOrgcod;
	public IEntryField efPrtClientId;
	public IEntryField efPrtdsc;
	public IEntryField efPrtnum;
	public IEntryField efPrtnumchg;
	public IEntryField efRevlvl;
	public IEntryField efRownum;
	public IEntryField efSavPrtClientId;
	public IEntryField efSavPrtnum;
	public IEntryField efScannedCtchQty;
	public IEntryField efSerLod;
	public IEntryField efSerLvl;
	public IEntryField efSupnum;
	public IEntryField efTotUntqty;
	public IEntryField efTrnPrtClientId;
	public IEntryField efTrnPrtnum;
	public IEntryField efUntcas;
	public IEntryField efUntpak;
	
	public ICommand cmdFkeyAdd;
	public ICommand cmdFkeyDel;
	public ICommand cmdFkeyNext;
	
	/**
	 * These flags are cleared whenever the entry is reset below, and setFieldState runs right
	 * after.
	 */
	private boolean lotflg;
	private boolean sup_lot_flg;
	private boolean orgflg;
	private boolean revflg;
	private boolean mandteflg;
	private boolean expire_dteflg;
	
	/**
	 * Doubles each single quote so the value can sit inside a quoted literal in the MOCA command
	 * text, e.g. AB'C becomes AB''C. A null stays null, and string concatenation then writes it as
	 * null.
	 */
	private static String quoteValue(String value)
	{
		return (value == null) ? null : value.replace("'", "''");
	}
	
	/**
	 * Field-exit handler for the part number. Returning the result of CMtfUtil.reenter keeps the
	 * user on the field. Returning true accepts the entry.
	 */
	private class PrtnumActions extends CWidgetActionAdapter
	{
		public boolean onFieldExit(IInteractiveWidget ef) throws Exception
		{
			AFormLogic newFrm = null;
			MocaResults rs = session.getGlobalMocaResults();

			int retstat = 0;
			
			//A part number was entered.
			if(CMtfUtil.length(efPrtnum) == 1)
			{
				//The user did not change the part number.
				if(CMtfUtil.verify(efPrtnum.getText(), efSavPrtnum.getText()) == 1)
				{
					//Part number did not change
					efPrtnumchg.setText("0");
				}
				else
				{
					//The user changed the prtnum field
					if(CMtfUtil.verify(display.getVariable("INIT_POLICIES.is3plinstalled"), "Y") == 1)
					{
						//Set the part number change indicator flag
						efPrtnumchg.setText("1");
					}
					else
					{
						// Translation runs only when the 3PL policy is not Y. With Y, only the
						// change flag is set.
						if(CMtfUtil.verify(display.getVariable("INIT_POLICIES.is3plinstalled"), "Y") == 0)
						{
							//Translate the part number using MOCA command
							//"get translated part number"
							try
							{ 
								rs=null; 
								retstat=0;
								rs=session.executeDSQL("get translated part number into :tmpfld, " +
											":trn_prtnum, " +
											":trn_prt_client_id " +
											"where inpval='" + quoteValue(efPrtnum.getText()) + "' " +
											" and wh_id = '" + quoteValue(display.getVariable("global.wh_id")) +"'"); 
							}
							catch(com.belberen.moca.MocaException mocaex) { retstat=mocaex.getErrorCode(); } 
									 
							if(rs!=null && (retstat==0 )) { 
									// getResults replaces retstat, so a failure while reading the
									// results also rejects the part below.
									retstat=CMtfUtil.getResults(display); 
									rs=session.getGlobalMocaResults();
							}
						

							// Any nonzero status, whether from the MOCA exception or from
							// getResults, rejects the entry.
							if(retstat != 0)
							{
								display.beep();
								frmMain.promptMessageAnyKey("errInvalidPrtnum");
								return(CMtfUtil.reenter(""));
							}
							else
							{
								//Reset prtnum
								efPrtnum.setText(efTrnPrtnum.getText());
								setPrtnumIndicator();
								//Set client id from the translated value
								efPrtClientId.setText(efTrnPrtClientId.getText());

								//Erase the size and current count of the array
								efNumrows.setText("0");
								// Row 1 of a fresh count, which the Next-key check further down
								// compares against numrows.
								efRownum.setText("1");	
								
								//
								//Erase lotnum, supplier_lot, orgcod, revlvl, mandte, 
								//and expire_dte.
								//
								efLotnum.clear();
								efSupLotnum.clear();
								efOrgcod.clear();
								efRevlvl.clear();
								efMandte.clear();
								efExpiredte.clear();
								
								//Populate all information.
								boolean result = populateForm();

								//
								//If mod is by count batch, set the variable scanned qty to 0 and 
								//set catch qty display fields as per catch capture required
								//
								if(result == true)
								{
									// Count mode 2 is count by batch, so the scanned quantity
									// restarts at zero for the new part.
									if(CMtfUtil.verify(efCntmod.getText(), "2") == 1)
									{
										//By count batch. Set variable [global.inv_adjust_scanned_qty] to 0
										display.setVariable("global.inv_adjust_scanned_qty" ,"0"); 
									}

									//If catch qty is required enable catch qty and scanned catch qty fields
									if(CMtfUtil.verify(efCatchCod.getText(), "R") == 1)
									{
										//A catch qty is required
										efCatchQty.setEnabled(false);
										efCatchQty.setVisible(true);
										efCatchQty.setEntryRequired(false);

										efScannedCtchQty.setEnabled(true);
										efScannedCtchQty.setVisible(true);
										efScannedCtchQty.setEntryRequired(false);	
										
									}
									else
									{
										if(CMtfUtil.verify(efCatchCod.getText(), "R") == 0)
										{
											//Catch qty is not required
											efCatchQty.setVisible(false);
											efScannedCtchQty.setVisible(false);
										}
									}
									
									// Audit levels 2, 3 and 4 require the identifier column to be
									// lodnum, subnum and dtlnum respectively. If it is not, the
									// whole entry is cleared, including the part, and the user
									// must start over.
									if(CMtfUtil.verify(efAuditLvl.getText(), "2") == 1 &&
													CMtfUtil.verify(efColnam.getText(), "lodnum") == 0)
									{
										//Lodnum capture required
										frmMain.promptMessageAnyKey("errLodnumRequired");
										
										// Everything is cleared, including prtnum, so the saved
										// part no longer matches and the next exit is treated as a
										// change.
										efActualInvid.clear();
										efInvid.clear();
										efPrtnum.clear();
										efPrtdsc.clear();
										efPrtClientId.clear();
										efLotnum.clear();
										efSupLotnum.clear();
										efOrgcod.clear();
										efRevlvl.clear();
										efSupnum.clear();
										efMandte.clear();
										efExpiredte.clear();
										efMocaMandte.clear();
										efMocaExpiredte.clear();
										efInvsts.clear();
										efUntcas.clear();
										efUntpak.clear();
										efCatchQty.clear();
										efScannedCtchQty.clear();
										efTotUntqty.clear();
										display.setVariable("global.inv_adjust_scanned_qty" ,""); 

										// The flags are reset before setFieldState so the field
										// state is rebuilt for an empty form.
										lotflg = false;
										sup_lot_flg = false;
										orgflg = false;
										revflg = false;
										mandteflg = false;
										expire_dteflg = false;

										setFieldState();

										return(CMtfUtil.reenter(""));
									}
									else
									{
										if(CMtfUtil.verify(efAuditLvl.getText(), "3") == 1 &&
														CMtfUtil.verify(efColnam.getText(), "subnum") == 0)
										{
											//Subnum capture required
											frmMain.promptMessageAnyKey("errSubnumRequired");
											
											efActualInvid.clear();
											efInvid.clear();
											efPrtnum.clear();
											efPrtdsc.clear();
											efPrtClientId.clear();
											efLotnum.clear();
											efSupLotnum.clear();
											efOrgcod.clear();
											efRevlvl.clear();
											efSupnum.clear();
											efMandte.clear();
											efExpiredte.clear();
											efMocaMandte.clear();
											efMocaExpiredte.clear();
											efInvsts.clear();
											efUntcas.clear();
											efUntpak.clear();
											efCatchQty.clear();
											efScannedCtchQty.clear();
											efTotUntqty.clear();
											display.setVariable("global.inv_adjust_scanned_qty" ,""); 
											
											return(CMtfUtil.reenter(""));
										}
										else
										{
											if(CMtfUtil.verify(efAuditLvl.getText(), "4") == 1)
											{
												if(CMtfUtil.verify(efColnam.getText(), "dtlnum") == 0)
												{
													//Dtlnum capture required
													frmMain.promptMessageAnyKey("errDtlnumRequired");
													
													efActualInvid.clear();
													efInvid.clear();
													efPrtnum.clear();
													efPrtdsc.clear();
													efPrtClientId.clear();
													efLotnum.clear();
													efSupLotnum.clear();
													efOrgcod.clear();
													efRevlvl.clear();
													efSupnum.clear();
													efMandte.clear();
													efExpiredte.clear();
													efMocaMandte.clear();
													efMocaExpiredte.clear();
													efInvsts.clear();
													efUntcas.clear();
													efUntpak.clear();
													efCatchQty.clear();
													efScannedCtchQty.clear();
													efTotUntqty.clear();

													display.setVariable("global.inv_adjust_scanned_qty" ,""); 

													clearUDIADisplay();

													lotflg = false;
													sup_lot_flg = false;
													orgflg = false;
													revflg = false;
													mandteflg = false;
													expire_dteflg = false;

													setFieldState();
												
													return(CMtfUtil.reenter(""));
												}
												else
												{
													//
													// Disable prtnum and prt_client_id
													//
													efPrtnum.setEnabled(false);
													efPrtnum.setVisible(true);
													efPrtnum.setEntryRequired(false);	
													
													efPrtClientId.setEnabled(false);
													efPrtClientId.setVisible(true);
													efPrtClientId.setEntryRequired(false);
												}
											}
										}
									}
									
									if(CMtfUtil.verify(efAuditLvl.getText(), "5") == 1)
									{
										//check if serial number capture required
										try
										{
											rs = null; 
											retstat =0;

											rs=session.executeDSQL("check serial number capture required " +
												"  where prtnum = '" + quoteValue(efPrtnum.getText()) + "'" +
												"    and prt_client_id = '" + quoteValue(efPrtClientId.getText()) + "'" +
												"    and cur_frm_typ = '" + "INBOUND" + "'" +
												"   and wh_id = '" + quoteValue(display.getVariable("global.wh_id")) +"'");
										}
										catch(com.belberen.moca.MocaException mocaex) { retstat=mocaex.getErrorCode(); }
			
										if(rs!=null && retstat == 0) 
										{
											// Only the first returned row supplies ser_lvl and
											// ser_lod.
											rs.next();
											efSerLvl.setText(rs.getString("ser_lvl"));
											efSerLod.setText(rs.getString("ser_lod"));
										}

										// Unlike the level 2 to 4 checks above, these checks read
										// colnam from the INV_ADJUST.colnam display variable, not
										// from efColnam.
										if(CMtfUtil.verify(efSerLvl.getText(), "D") == 1)
										{
											//Dummy serial number capture required
											if(CMtfUtil.verify(efSerLod.getText(), "L") == 1 &&
													 CMtfUtil.verify(display.getVariable("INV_ADJUST.colnam"), "lodnum") == 0)
											{	
												//Lodnum capture required
												frmMain.promptMessageAnyKey("errLodnumRequired");

												efActualInvid.clear();
												efInvid.clear();
												efPrtnum.clear();
												efPrtdsc.clear();
												efPrtClientId.clear();
												efLotnum.clear();
												efSupLotnum.clear();
												efOrgcod.clear();
												efRevlvl.clear();
												efSupnum.clear();
												efMandte.clear();
												efExpiredte.clear();
												efMocaMandte.clear();
												efMocaExpiredte.clear();
												efInvsts.clear();
												efUntcas.clear();
												efUntpak.clear();
												efCatchQty.clear();
												efScannedCtchQty.clear();
												efTotUntqty.clear();
												display.setVariable("global.inv_adjust_scanned_qty" ,""); 

												clearUDIADisplay();

												lotflg = false;
												sup_lot_flg = false;
												orgflg = false;
												revflg = false;
												mandteflg = false;
												expire_dteflg = false;

												setFieldState();

												return(CMtfUtil.reenter(""));
											}
											else
											{
												if (CMtfUtil.verify(efSerLod.getText(), "S") == 1 &&
														 CMtfUtil.verify(display.getVariable("INV_ADJUST.colnam"), "subnum") == 0)
												{	
													//Subnum capture required
													frmMain.promptMessageAnyKey("errSubnumRequired");

													efActualInvid.clear();
													efInvid.clear();
													efPrtnum.clear();
													efPrtdsc.clear();
													efPrtClientId.clear();
													efLotnum.clear();
													efSupLotnum.clear();
													efOrgcod.clear();
													efRevlvl.clear();
													efSupnum.clear();
													efMandte.clear();
													efMocaMandte.clear();
													efMocaExpiredte.clear();
													efExpiredte.clear();
													efInvsts.clear();
													efUntcas.clear();
													efUntpak.clear();
													efCatchQty.clear();
													efScannedCtchQty.clear();
													efTotUntqty.clear();
													display.setVariable("global.inv_adjust_scanned_qty" ,""); 

													clearUDIADisplay();

													lotflg = false;
													sup_lot_flg = false;
													orgflg = false;
													revflg = false;
													mandteflg = false;
													expire_dteflg = false;

													setFieldState();

													return(CMtfUtil.reenter(""));
												}
											}
										}
									}
									
									// rs is whatever the last query above left. At audit level 5
									// that is the serial check result, or null if the check
									// failed. Otherwise it is the global results taken after the
									// part translation. The bookmark and numrows both come from
									// that value.
									session.addBookMark("rfadj_bm", rs);
									
									if (rs != null)
									{
										efNumrows.setText(rs.getRowCount() + "");
									}
									else
										efNumrows.setText(0 + "");
									
									//Disable next key.
									cmdFkeyNext.setEnabled(false);
									
									// Next is enabled only when numrows is neither 1 nor the
									// current row number. For example, 3 rows at row 1 enables it.
									if(CMtfUtil.verify(efNumrows.getText(), "1") == 0 &&
										CMtfUtil.verify(efNumrows.getText(), efRownum.getText()) == 0)
									{
										cmdFkeyNext.setEnabled(true);
									}

									//Get part description
									try
									{
										rs = null; 
										retstat =0;
										// The status of this lookup does not stop the exit. Del is
										// enabled and the part is saved either way.
										rs=session.executeDSQL("get rf part description into :prtdsc " +
												"where prtnum = '" + quoteValue(efPrtnum.getText()) + "'" +
													" and prt_client_id = '" + quoteValue(efPrtClientId.getText()) + "'" +
													" and wh_id = '" + quoteValue(display.getVariable("global.wh_id")) +"'");
									}
									catch(com.belberen.moca.MocaException mocaex) { retstat=mocaex.getErrorCode(); }

									if(rs!=null && retstat == 0) 
									{
										retstat=CMtfUtil.getResults(display); 
										rs=session.getGlobalMocaResults();
									}
									
									//Enable Del key.
									cmdFkeyDel.setEnabled(true);
									
									//Fills savprtnum user entered value
									efSavPrtnum.setText(efPrtnum.getText());
									// Keeping the accepted part and client lets the next exit see
									// an unchanged part through the verify against efSavPrtnum.
									efSavPrtClientId.setText(efPrtClientId.getText());
									
									//Clear prtnum changed indicator.
									efPrtnumchg.setText("0");
								}
								else
								{
									display.beep();
	
									// populateForm found no inventory for the part. Declining to
									// add keeps the user on the field.
									if(frmMain.promptMessageYN("dlgInvNoExistOkToAdd") != 1)
										return(CMtfUtil.reenter(""));
									
									//
									//Set part number into  Identify mode form
									//
									display.setVariable("INV_ADJUST_IDENTIFY.prtnum", efPrtnum.getText());
									//
									//Set lodnum into  Identify mode form
									//
									display.setVariable("INV_ADJUST_IDENTIFY.lodnum", efInvid.getText());
									//
									//Set prt_client_id into  Identify mode form
									//
									display.setVariable("INV_ADJUST_IDENTIFY.prt_client_id", efPrtClientId.getText());

									//
									//Run Identify mode
									//
									newFrm = display.createFormLogic("INV_ADJUST_IDENTIFY");
									// Identify mode runs as a nested form. When it returns, the
									// change flag is cleared so the part is not translated again.
									newFrm.run();
								
									//Set prt_num_chg to 0.
									efPrtnumchg.setText("0");
								}
							}
						}
					}	
				}
			}

			//
			//If client id was entered, get the part's adjust flag
			if(CMtfUtil.length(efPrtClientId) == 1)
			{
				try
				{ 
					rs = null; 
					retstat =0;
					// The adjust flag lookup runs whenever a client id is present, even if the
					// part was not changed.
					rs=session.executeDSQL("[select prtadjflg into :adjflg from prtmst_view where wh_id = '" + 
						quoteValue(display.getVariable("global.wh_id")) + "' and prtnum = '" + 
						quoteValue(efPrtnum.getText())+ "' and prt_client_id = '" + 
						quoteValue(efPrtClientId.getText()) + "']");
				}
				catch(com.belberen.moca.MocaException mocaex) { retstat=mocaex.getErrorCode(); }
				
				if(rs!=null && retstat == 0) 
				{
					retstat=CMtfUtil.getResults(display);
					rs=session.getGlobalMocaResults();
				}
				
				if(retstat != 0)
				{
					display.beep();
					frmMain.displayErrorMessage();
					frmMain.resetMessageLine();
					return(CMtfUtil.reenter(""));
				}
				
				//
				//Get the invtid that corresponds to cntbat
				//
				try
				{ 
					rs = null; 
					retstat =0;
					// This step looks up the count work tag id for the batch. A failure here
					// rejects the exit the same way the adjust flag lookup does.
					rs=session.executeDSQL("[select invtid into :invtid from cntwrk where cntbat = '" + 
						quoteValue(efCntbat.getText()) + "']");
				}
				catch(com.belberen.moca.MocaException mocaex) { retstat=mocaex.getErrorCode(); }
				
				if(rs!=null && retstat == 0) 
				{
					retstat=CMtfUtil.getResults(display);
					rs=session.getGlobalMocaResults();
				}
				
				if(retstat != 0)
				{
					display.beep();
					frmMain.displayErrorMessage();
					frmMain.resetMessageLine();
					return(CMtfUtil.reenter(""));
				}

				//
				//Set the Add and Del keys by tag id and adjust flag
				//
				if(retstat == 0)
				{
					// Tag-controlled with adjflg other than 1 disables both Add and Del.
					// Tag-controlled with adjflg 1 disables only Add. No tag with adjflg other
					// than 1 disables Add. Otherwise Add keeps its current state.
					if(CMtfUtil.length(efInvtid) == 1)
					{
						//Inv is tag id controlled
						if(CMtfUtil.verify(efAdjflg.getText(), "1") == 0)
						{
							//Adjust flag - no.
							cmdFkeyAdd.setEnabled(false);							
							cmdFkeyDel.setEnabled(false);
						}
						else
						{
							if(CMtfUtil.verify(efAdjflg.getText(), "1") == 1)
							{
								// Tag id cannot be added.
								cmdFkeyAdd.setEnabled(false);							
							}
						}
					}
					else
					{
						if(CMtfUtil.length(efInvtid) == 0 &&
							CMtfUtil.verify(efAdjflg.getText(), "1") == 0)
						{
							// Tag id cannot be added.
							cmdFkeyAdd.setEnabled(false);							
						}
					}
				}
			}
			
			// Runs on every path that accepts the exit, after the translated part and client have
			// been set.
			setPrtnumIndicator();
			
			return(true);
		}
	}
	
}
