package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.mtf.CMtfUtil;
import com.belberen.mtf.MtfConstants;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;

public class PickupA extends AFormLogic {
	
	
	/**
	 * Field actions whose exit handler checks the scan in efDstlod against pallet, slot deposit,
	 * carton and destination rules. The handler then fills the efDest* and flag fields from the
	 * result.
	 */
	private class DstlodActions extends CWidgetActionAdapter {

		@Override
		public boolean onFieldEntry(IInteractiveWidget field) throws Exception {
			// retStatus stays 0 only when the query raised no MocaException. Otherwise it holds
			// that exception's error code.
			int retStatus = 0;
			boolean ok = true;

			// Find out if the last item is being pick, if not show the place inventory message
			try {
				retStatus = 0;
				// The query matches this wrkref only if its bto_dlv_seq is lower than the highest
				// sequence among unconfirmed, fully allocated picks on the same list.
				session
						.executeDSQL("[select 'X' from pckwrk_view where wrkref = '"
								+ sqlLiteral(efWrkref.getText())
								+ "' and list_id = '"
								+ sqlLiteral(display.getVariable("UNDIR_LIST_PICK.list_id"))
								+ "' and bto_dlv_seq < (select max(bto_dlv_seq) from pckwrk_view where list_conf_flg = 0 and appqty >= pckqty and list_id = '"
								+ sqlLiteral(display.getVariable("UNDIR_LIST_PICK.list_id"))
								+ "' and bto_dlv_seq is not null)]");
			} catch (MocaException e) {
				retStatus = e.getErrorCode();
			}
			
			// The message is shown only when the query succeeded, so a failing query never blocks
			// entry.
			if (retStatus == 0) {
				// Clear first so the parameter text is not appended to a previous value. For
				// example, a sequence of 3 gives "BTO_DLV_SEQ=3".
				efParmList.clear();
				efParmList.setText("BTO_DLV_SEQ=");
				efParmList.setText(efParmList.getText() + efBtoDlvSeq.getText());
				frmMain.promptMessageWParms(
						"errPlaceInventory",
						efParmList.getText());
			}
			// Entry is never refused; the message is informational only.
			return ok;
		}
		
		@Override
		public boolean onFieldExit(IInteractiveWidget field) throws Exception {
			boolean		ok = true;
			AFormLogic	newFrm = null;
			MocaResults	rs = session.getGlobalMocaResults();
			int retStatus = 0;
			
			// Reset the destination outputs before any check, so values from an earlier exit never
			// carry over. The defaults are not-new-destination with the RF flag set.
			efMovnewdst.setText("0");
			efRfdestflg.setText("1");
			efDestCol.clear();
			efDestLoc.clear();
			efDestLod.clear();
			efDestSub.clear();
			
			// Verify that the pallet id scanned matched the load number
			if ((CMtfUtil.verify(display.getVariable("INIT_POLICIES.ispalletctlinstalled"),"1") == 1)	&& 
				(CMtfUtil.length(efPalletId) == 1)) {
				// With pallet control on, a non-empty pallet id must equal the scanned load.
				ok = (CMtfUtil.verify(efPalletId.getText(),efDstlod.getText())==1);
				if(!ok) {
					frmMain.promptMessageAnyKey("errInvalidPalletId");
					return CMtfUtil.reenter("");
				}
			}
			
			// Verify that the suggested load number to move to matched the scanned one
			if (CMtfUtil.verify(display.getVariable("SLOT_DEPOSIT.slotdep_flg"), "1") == 1) {
				if (CMtfUtil.length(efBtoLodnum) == 1) {
					// Deposit flag has not been initialized.
					if (CMtfUtil.verify(efDepositFlg.getText(), "1") == 0) {
						// Grab the current deposit load number and compare.
						efBtoLodnum.setText(display.getVariable("SLOT_DEPOSIT.lodnum"));
					}
					ok = (CMtfUtil.verify(efDstlod.getText(),efBtoLodnum.getText()) == 1);
					if(!ok){
						frmMain.promptMessageAnyKey("errLoadNotMatch");
						return CMtfUtil.reenter("");
					}
				}
			}
			
			// This block also appears for CASE_CONFIRM and UNDIR_CASE_CONFIRM, each with its own
			// wrkref variable. It runs only when that form has a subnum and the scan differs from
			// efDsplod.
			if ((CMtfUtil.length(display.getEntryField("UNDIR_CLUSTER_PICK.subnum"))==1) &&
				(CMtfUtil.length(efDsplod)==1)&&
				(CMtfUtil.verify(efDsplod.getText(),efDstlod.getText()) == 0)) {
				retStatus = 0;
				rs = null;

				try {
					rs = session.executeDSQL("get translated pick identifier into :dummy, :tmpwrkref where inpval='"+
							sqlLiteral(efDstlod.getText())+
							"' and wh_id='"+
							sqlLiteral(display.getVariable("global.wh_id"))+
							"'");
				} catch (MocaException e) {
					retStatus = e.getErrorCode();
				}
				if (rs != null && retStatus == 0) {
					// getResults must run before efTmpwrkref is read below. Otherwise the
					// comparison uses the value from an earlier exit.
					retStatus = CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
				}
				if  (retStatus != 0) {
					display.beep();
					frmMain.promptMessageAnyKey("errInvalidCarton");
					return CMtfUtil.reenter("");
				}
				else {
					// The translated pick must be the same one the cluster pick is working on.
					if (CMtfUtil.verify(efTmpwrkref.getText(),display.getVariable("UNDIR_CLUSTER_PICK.kit_wrkref"))==0) {
						display.beep();
						frmMain.promptMessageAnyKey("errInvalidCarton");
						return CMtfUtil.reenter("");
					}
				}
			}
			
			if (CMtfUtil.length(display.getEntryField("CASE_CONFIRM.subnum"))==1 &&
				(CMtfUtil.length(efDsplod)==1)&&
				(CMtfUtil.verify(efDsplod.getText(),efDstlod.getText()) == 0)) {
				retStatus = 0;
				rs = null;
				try {
					rs = session.executeDSQL("get translated pick identifier into :dummy, :tmpwrkref where inpval='"+
							sqlLiteral(efDstlod.getText())+ "' and wh_id='"+ sqlLiteral(display.getVariable("global.wh_id"))+"'");
				} catch (MocaException e) {
					retStatus = e.getErrorCode();
				}

				if (rs != null && retStatus == 0) {
					retStatus = CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
				}
				if  (retStatus != 0) {
					display.beep();
					frmMain.promptMessageAnyKey("errInvalidCarton");
					return CMtfUtil.reenter("");
				}
				else {
					if (CMtfUtil.verify(efTmpwrkref.getText(),display.getVariable("CASE_CONFIRM.wrkref"))==0) {
						display.beep();
						frmMain.promptMessageAnyKey("errInvalidCarton");
						return CMtfUtil.reenter("");
					}
				}
			}

			if (CMtfUtil.length(display.getEntryField("UNDIR_CASE_CONFIRM.subnum"))==1 &&
					(CMtfUtil.length(efDsplod)==1)&&
					(CMtfUtil.verify(efDsplod.getText(),efDstlod.getText()) == 0)) {
					retStatus = 0;
					rs = null;
					try {
						rs = session.executeDSQL("get translated pick identifier into :dummy, :tmpwrkref where inpval='"+
								sqlLiteral(efDstlod.getText())+ "' and wh_id='"+ sqlLiteral(display.getVariable("global.wh_id"))+"'");
					} catch (MocaException e) {
						retStatus = e.getErrorCode();
					}

					if (rs != null && retStatus == 0) {
						retStatus = CMtfUtil.getResults(display);
						rs = session.getGlobalMocaResults();
					}
					if  (retStatus != 0) {
						display.beep();
						frmMain.promptMessageAnyKey("errInvalidCarton");
						return CMtfUtil.reenter("");
					}
					else {
						if (CMtfUtil.verify(efTmpwrkref.getText(),display.getVariable("UNDIR_CASE_CONFIRM.pick_id_wrkref"))==0) {
							display.beep();
							frmMain.promptMessageAnyKey("errInvalidCarton");
							return CMtfUtil.reenter("");
						}
					}
				}

			// Any value other than "0" counts as a bulk pick. An empty destination is then
			// accepted unless slot deposit expects a load.
			if(!display.getVariable("BULK_PICK_ENT.bulk_pick").equals("0")) {
				if (CMtfUtil.length(efDstlod) == 0
						&& CMtfUtil.verify(display
								.getVariable("SLOT_DEPOSIT.slotdep_flg"), "1") == 1
						&& CMtfUtil.length(efTmpdsplod) == 1) {
					display.beep();
					frmMain.promptMessageAnyKey("errInvalidLodnum");
					return CMtfUtil.reenter("");
				}
			}
			else {			
				if (CMtfUtil.length(efDstlod) == 1) {
					// The destination may not be the load being picked from.
					if (efDstlod.getText().equals(efLodnum.getText())) {
						display.beep();						
						frmMain.promptMessageAnyKey("errInvDstLod");
						return false;
					}
					retStatus = 0;
					rs = null;
					// Destination is scanned - Resolve the identifier
					try {
						// The into list binds eight columns. Only positions 1, 4, 5 and 8 are
						// kept: the kind of id matched, then location, load and subload.
						rs = session
								.executeDSQL("get translated inventory identifier where id = '"
										+ sqlLiteral(efDstlod.getText())
										+ "' and wh_id = '"
										+ sqlLiteral(display
												.getVariable("global.wh_id"))
										+ "' into :dest_col, "
										+ ":dummy, :dummy, :dest_loc, :dest_lod, :dummy, :dummy, :dest_sub");
					} catch (MocaException e) {
						retStatus = e.getErrorCode();
					}
	
					if (rs != null && retStatus == 0) {
						retStatus = CMtfUtil.getResults(display);
						rs = session.getGlobalMocaResults();
					}
	
					// An unresolved id is treated as a new load. At load move level that is
					// refused.
					if (retStatus != 0) {
						// Id is not being resolved - Might be a new load
						if (CMtfUtil.verify(efMovlvl.getText(), "L") == 1) {
							display.beep();
							frmMain.promptMessageAnyKey("errInvDestLoadToNewLoad");
							return CMtfUtil.reenter("");
						}
						// This branch runs for any policy value other than "0". The else branch
						// acts only when the value is exactly "0".
						if (CMtfUtil.verify(display
								.getVariable("INIT_POLICIES.inventory_asset_cat_enabled"),
								"0") == 0) {
							// If inventory asset category is not enabled, take the move
							// level from the pick
							try {
								retStatus = 0;
								rs = null;
								rs = session
										.executeDSQL("[select lodlvl "
												+ "   from pckwrk_hdr "
												+ "  where wrkref = '"
												+ sqlLiteral(efWrkref.getText()) + "']");
							} catch (MocaException e) {
								retStatus = e.getErrorCode();
							}
	
							if (rs != null && retStatus == 0) {
								rs.next();
								efMovlvl.setText(rs.getString("lodlvl"));
							}
	
							// Do not ask for the case type if the pick is clustered and the
							// container is being dropped to the system
							if ((display
									.getVariable("UNDIR_CLUSTER_PICK.subnum") == null || display
									.getVariable("UNDIR_CLUSTER_PICK.subnum")
									.length() == 0)
									|| (!efMovlvl.getText().equals("S") && !efMovlvl
											.getText().equals("D"))) {
								// Only ask for the asset type if none is known yet
								if (CMtfUtil.length(efDstAssetTyp) == 0) {
									try {
										rs = null;
										retStatus = 0;
										// The default asset type comes from the footprint of the
										// pick's part in the current warehouse.
										rs = session
												.executeDSQL(
												"[select prtftp.def_asset_typ                                              from prtmst_view,                                                   prtftp,                                                   pckwrk_hdr                                             where prtftp.ftpcod = pckwrk_hdr.ftpcod                                               and prtftp.prtnum = prtmst_view.prtnum                                              and prtftp.prt_client_id = prtmst_view.prt_client_id                                       and prtftp.wh_id = prtmst_view.wh_id                                               and prtmst_view.prtnum = pckwrk_hdr.prtnum                                               and prtmst_view.prt_client_id = pckwrk_hdr.prt_client_id                                        and pckwrk_hdr.wrkref = '"
												+ sqlLiteral(efWrkref.getText())
												+ "'                                              and prtmst_view.wh_id = '"
												+ sqlLiteral(display
														.getVariable("global.wh_id"))
												+ "']");
									} catch (MocaException e) {
										retStatus = e.getErrorCode();
									}
	
									if (retStatus == 0) {
										if (rs != null && retStatus == 0) {
											retStatus = CMtfUtil.getResults(display);
											rs = session.getGlobalMocaResults();
										}
										efDstAssetTyp.setText(CMtfUtil
												.getValue(rs, "def_asset_typ"));
										display.setVariable("ASSET_IDENTIFY.asset_typ",
												efDstAssetTyp.getText());
									}
	
									// Mode and previous form are set before ASSET_IDENTIFY runs,
									// because that form is run from here.
									display.setVariable("ASSET_IDENTIFY.mode", "AA");
									// If did not came from a list pick we need to ask the asset type
									if (CMtfUtil
											.verifyPreviousForm(display, "UNDIR_LIST_PICK") == 0) {
										// Ask for the asset only if there is no BTO load
										if (CMtfUtil.length(efBtoLodnum) == 0) {
											display.setVariable("INIT_POLICIES.prvfrm",
													"PICKUP_A");
											// Display asset_identify screen
											newFrm = display.createFormLogic(
													"ASSET_IDENTIFY",
													MtfConstants.EFlow.SHOW_FORM);
											newFrm.run();
										}
									} else {
										// Only ask if the destination for the list pick is
										// different from the destination the first time
										if (CMtfUtil.verifyPreviousForm(display,
												"UNDIR_LIST_PICK") == 1) {
											if (CMtfUtil.verify(efDstlod.getText(),
													display.getVariable("UNDIR_LIST_PICK.to_id")) == 0) {
												// Display asset_identify screen
												newFrm = display.createFormLogic(
														"ASSET_IDENTIFY", MtfConstants.EFlow.SHOW_FORM);
												newFrm.run();
												// Recording the new destination means a later list
												// pick to the same id skips the asset form.
												display.setVariable(
														"UNDIR_LIST_PICK.to_id", efDstlod
																.getText());
											}
										}
									}
	
									// Take back whatever asset type ASSET_IDENTIFY left, which may
									// be the default set above.
									efDstAssetTyp.setText(display
											.getVariable("ASSET_IDENTIFY.asset_typ"));
									if (CMtfUtil.length(efDstAssetTyp) == 1) {
										// Save the asset id, so that the movepoloc does not
										// ask the same data
										if (CMtfUtil
												.length(display
														.getEntryField("CAPTURE_SER_ASSET_INFORMATION.asset_id")) == 1) {
											efAssetId
													.setText(display
															.getVariable("CAPTURE_SER_ASSET_INFORMATION.asset_id"));
											display
													.clearField("CAPTURE_SER_ASSET_INFORMATION.asset_id");
										}
	
										// Make sure to not ask for asset data twice
										display.clearField("ASSET_IDENTIFY.asset_typ");
										display.clearField("ASSET_IDENTIFY.asset_stat");
										display.clearField("ASSET_IDENTIFY.client_id");
										display.clearField("ASSET_IDENTIFY.idnqty");
									}
								}
							}
						} else {
							// Inventory asset category is enabled
							if (CMtfUtil.verify(display
									.getVariable("INIT_POLICIES.inventory_asset_cat_enabled"),
									"0") == 1) {
								// If not coming from CLuster Pick
								if (CMtfUtil
										.verifyPreviousForm(display, "UNDIR_CLUSTER_PICK") == 0) {
									// Validate the new load
									try {
										// A failed validation clears the scan and shows the
										// session's error message before re-prompting.
										rs = session
												.executeDSQL("validate new load number "
														+ "   where lodnum='"
														+ sqlLiteral(efDstlod.getText())
														+ "'"
														+ "     and wh_id = '"
														+ sqlLiteral(display
																.getVariable("global.wh_id"))
														+ "'");
									} catch (MocaException mocaError) {
										frmMain.displayErrorMessage();
										display.beep();
										efDstlod.clear();
										return CMtfUtil.reenter("");
									}
								}
	
								// Store the case destination for the list pick
								if (CMtfUtil
										.length(display
												.getEntryField("UNDIR_LIST_PICK.wrkref")) == 1) {
									// Remember the case destination so later list picks can
									// compare against it.
									display.setVariable("UNDIR_LIST_PICK.to_id",
											efDstlod.getText());
								}
	
							}
						}
	
						// Remember the destination of the list pick if it has changed
						if (CMtfUtil.length(display
								.getEntryField("UNDIR_LIST_PICK.wrkref")) == 1) {
							if (CMtfUtil.verify(efDstlod.getText(), display
									.getVariable("UNDIR_LIST_PICK.to_id")) == 0) {
								display.setVariable("UNDIR_LIST_PICK.to_id", efDstlod
										.getText());
							}
						}
	
						// A new load: the scanned id becomes the destination load with no subload.
						efRfdestflg.setText("1");
						efMovnewdst.setText("1");
						efDestLod.setText(efDstlod.getText());
						efDestSub.clear();
					} else {
						if (retStatus == 0) {
							// The id resolved, but not to a location, load or subload, so it
							// cannot be a destination.
							if (CMtfUtil.verify(efDestCol.getText(), "stoloc") == 0
									&& CMtfUtil.verify(efDestCol.getText(), "lodnum") == 0
									&& CMtfUtil.verify(efDestCol.getText(), "subnum") == 0) {
								display.beep();
								frmMain.promptMessageAnyKey("errInvalidDestination");
								return CMtfUtil.reenter("");
							} else {
								// if one of these then flag a as new destination
								if (CMtfUtil.verify(efDestLoc.getText(), display
										.getVariable("global.devcod")) == 0) {
									// A scan of the device's own location is treated as a new
									// destination with the RF flag off.
									efMovnewdst.setText("1");
									efRfdestflg.setText("0");
									// clear the fields
									efDestLod.clear();
									efDestSub.clear();
								} else {
									// if not user id then set rf flag to one and set the old
									// flag to zero
									if (CMtfUtil.verify(efDestLoc.getText(), display
											.getVariable("global.devcod")) == 1) {
										efMovnewdst.setText("0");
										efRfdestflg.setText("1");
	
										// Keep only the level that was scanned. A location clears
										// load and subload; a load clears subload.
										if (CMtfUtil.verify(efDestCol.getText(), "stoloc") == 1) {
											efDestLod.clear();
											efDestSub.clear();
										}
										if (CMtfUtil.verify(efDestCol.getText(), "lodnum") == 1) {
											efDestSub.clear();
										}
	
									}
								}
							}
						}
					}
					// Under slot deposit, the destination must be the expected deposit load
					// whenever one is known.
					if (CMtfUtil.verify(display
							.getVariable("SLOT_DEPOSIT.slotdep_flg"), "1") == 1 &&
							CMtfUtil.length(efTmpdsplod) == 1 && 
							CMtfUtil.verify(efTmpdsplod.getText(), efDstlod.getText()) == 0) 
					{
						display.beep();
						frmMain.promptMessageAnyKey("errInvalidLodnum");
						return CMtfUtil.reenter("");
					}
				}
					
			}
			
			// Metered pick validation runs last, after every destination path including bulk pick.
			// It applies only when a delivery sequence is present.
			if(CMtfUtil.length(efBtoDlvSeq) == 1) {
				try {
					rs = null;
					retStatus = 0;

					rs = session.executeDSQL("validate load number for metered pick"
							+ " where wrkref = '" + sqlLiteral(efWrkref.getText()) 
							+ "' and lodnum = '" + sqlLiteral(efDstlod.getText()) + "'");
				} catch (MocaException e) {
					retStatus = e.getErrorCode();
				}
				
				if(retStatus != 0) {
					frmMain.displayErrorMessage();
					display.beep();
					return CMtfUtil.reenter("");
				}
			}
			// ok is true here, because every check that sets it false returns immediately.
			return ok;
		}
	}

	public IEntryField efAssetId;
	public IEntryField efBtoDlvSeq;
	public IEntryField efBtoLodnum;
	public IEntryField efDepositFlg;
	public IEntryField efDestCol;
	public IEntryField efDestLoc;
	public IEntryField efDestLod;
	public IEntryField efDestSub;
	public IEntryField efDsplod;
	public IEntryField efDstAssetTyp;
	public IEntryField efDstlod;
	public IEntryField efLodnum;
	public IEntryField efMovlvl;
	public IEntryField efMovnewdst;
	public IEntryField efPalletId;
	public IEntryField efParmList;
	public IEntryField efRfdestflg;
	public IEntryField efTmpdsplod;
	public IEntryField efTmpwrkref;
	public IEntryField efWrkref;

	/**
	 * Doubles single quotes so the value stays inside the quoted literal of the DSQL text. For
	 * example, O'Neil becomes O''Neil. A null comes back as null, which string concatenation
	 * writes as the text "null".
	 */
	private static String sqlLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
