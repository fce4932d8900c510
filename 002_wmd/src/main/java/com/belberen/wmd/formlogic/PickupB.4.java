package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.mtf.CMtfUtil;
import com.belberen.mtf.MtfConstants;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.ICommand;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;
import com.belberen.wmd.mtfutil.gs1.CGs1Values;

public class PickupB extends AFormLogic
{
	public IFormSegment segDef;

	public IEntryField efAssetId;

	private String cmpwrk = "";
	private String destLoc = "";
	private String destLod = "";
	private String destSub = "";
	public IEntryField efDstAssetTyp;
	private String movqty = "";
	private String rfdestflg = "";
	public ICommand cmdFkeyEnaToId;

	/**
	 * Looked up once from the session's global object map when the form logic is created, and used
	 * later for the work queue and to-id mapping.
	 */
	public CWmdMtfUtil wmdMtf = (CWmdMtfUtil)session.getGlobalObjMap().get("WMDMTF");

	/**
	 * When this is greater than zero, onFormEntry skips all setup below and only resumes any
	 * pending GS1 entry.
	 */
	private int currentPage;

	/**
	 * Doubles single quotes so the value can sit inside a single-quoted literal in the DSQL text,
	 * e.g. O'Neil becomes O''Neil. String.valueOf turns a null into the text "null".
	 */
	private static String escapeQuotes(Object value)
	{
		return String.valueOf(value).replace("'", "''");
	}

	
	/**
	 * Non-numeric text is rejected with no message. Zero or negative values show errInvalidQty.
	 * Both keep the cursor in the field.
	 */
	public boolean untqtyOnFieldExit(IInteractiveWidget _ef)
	{
		int input = 0;
		// Check to verify the quantity is valid
		try
		{
			input = Integer.parseInt(getText("untqty"));
			if (input < 1)
			{
				frmMain.promptMessageAnyKey("errInvalidQty");
				return false;
			}
		}
		catch (NumberFormatException nfe)
		{
			return false;
		}

		return true;
	}

	private class PickupBActions extends CWidgetActionAdapter
	{
		/**
		 * Builds the pick confirmation screen from PICKUP_A values and policies. Later blocks that
		 * set dstlod override earlier ones, so their order decides its final state.
		 */
		public boolean onFormEntry(IForm _frm) throws Exception
		{
			AFormLogic newFrm = null;
			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;
			CGs1Values gs1Values = (CGs1Values) session.getGlobalObjMap().get("gs1Key");

			// The gs1Key entry is cleared before continuing, so a later entry into this form does
			// not resume the same GS1 scan twice.
			if (currentPage>0 && gs1Values != null){
				session.setGlobalObjMap("gs1Key", null );
				gs1Values.continueGs1(frmMain, segDef, true); 
				return true; 
			}
			else if (currentPage>0) return true;

			//Enable the To Id function key
			cmdFkeyEnaToId.setEnabled(true);

			//Reset the asset fields
			if(display.getVariable("PICKUP_A.assetPickedFlg").equals("1"))
			{
				efAssetId.clear();
				efDstAssetTyp.clear();
			}

			// MOCA command to get the rf title for the pick.
			if(!getText("wrkref").isEmpty())
			{
				try
				{
					rs = null;
					retStatus = 0;
					rs = session.executeDSQL("get rf title for pickup " +
							" where wrkref  = '" + escapeQuotes(getText("wrkref")) + "'" +
							" and addon_id = '" + escapeQuotes(display.getSession().getGlobalVar("ADDON_ID")) + "' " +
							" and locale_id = '" + escapeQuotes(display.getVariable("global.locale_id")) + "'");
				}
				catch(MocaException e)
				{
					// A nonzero error code skips the title update, and the form keeps its current
					// title.
					retStatus = e.getErrorCode();
				}
				if (retStatus == 0)
				{
					rs.next();
					_frm.setTitle(rs.getString("mls_text"));
				}
			}

			// MOCA command to verify the cancel pick
			if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.prvfrm"), "TOOLS_CANCEL_PICK") == 1 && !getText("wrkref").isEmpty())
			{
				try
				{
					rs = null;
					retStatus = 0;
					rs = session.executeDSQL("validate rf wrkref " +
							"   where reqnum = '" + escapeQuotes(wmdMtf.getWrkQue().getReqNum()) + "'" +
							"      and devcod = '" + escapeQuotes(display.getVariable("global.devcod")) + "'" +
							"      and wrkref = '" + escapeQuotes(getText("wrkref")) + "'" +
							"      and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'");
				}
				catch(MocaException e)
				{
					retStatus = e.getErrorCode();
				}
				if (retStatus == 0)
				{
					if (rs != null && retStatus == 0)
					{
						retStatus = CMtfUtil.getResults(display);
						rs = session.getGlobalMocaResults();
					}

					// This value is overwritten below from PICKUP_A.pck_catch_qty, so only that
					// later value is ever shown.
					setText("pck_catch_qty", rs.getString("pck_catch_qty"));
					if (CMtfUtil.verify(getText("pck_catch_qty"), "0") == 1)
					{
						setVisible("pck_catch_qty", false);
					}
					else
					{
						setEnabled("pck_catch_qty", false);
						setVisible("pck_catch_qty", true);
						setEntryRequired("pck_catch_qty", false);
					}
					int cancelPckqty = rs.getInt("pckqty");
					String uomcod = rs.getString("uomcod");

					//calling the prcs uom
					display.setVariable("PRCS_UOM.mode", "0");
					// A mode 0 run comes before each parameterized PRCS_UOM run. Its parameters
					// are set only after that run.
					newFrm = display.createFormLogic("PRCS_UOM", MtfConstants.EFlow.SHOW_FORM);
					newFrm.run();
					display.setVariable("PRCS_UOM.mode", "1");
					display.setVariable("PRCS_UOM.wrkref", getText("wrkref"));
					display.setVariable("PRCS_UOM.untqty", "" + cancelPckqty);
					display.setVariable("PRCS_UOM.uomcod", uomcod);
					newFrm = display.createFormLogic("PRCS_UOM", MtfConstants.EFlow.SHOW_FORM);
					newFrm.run();
					// The converted quantity is read back from PRCS_UOM. Non-numeric text throws
					// NumberFormatException out of onFormEntry.
					cancelPckqty = Integer.parseInt((display.getVariable("PRCS_UOM.untqty")).trim());
					// A zero quantity after conversion sends the user back to PICKUP_A.
					if (cancelPckqty == 0)
					{
						newFrm = display.createFormLogic("PICKUP_A");
						newFrm.run();
					}
				}
				else if(retStatus != 0)
				{
					// A failed wrkref validation also returns to PICKUP_A.
					newFrm = display.createFormLogic("PICKUP_A");
					newFrm.run();
				}
			}

			// Disable the destination load for bulk picks.
			if (CMtfUtil.verify(display.getVariable("BULK_PICK_ENT.bulk_pick"), "1") == 1)
			{
				setEnabled("dstlod", false);
				setVisible("dstlod", true);
				setEntryRequired("dstlod", false);
			}

			clear("untqty");
			clear("uomcod");
			clear("catch_qty");
			clear("dspqty");
			clear("dspuom");
			destLoc = "";
			destSub = "";
			destLod = "";

			// Clear the destination load when the list has no to-id mapping
			if (display.getVariable("UNDIR_LIST_PICK.list_id").length() > 0 && wmdMtf.getToIdMap(display.getVariable("UNDIR_LIST_PICK.list_id")) == null)
			{
				clear("dstlod");
				destLod = "";
			}

			// Set text for pck_catch_qty from PCK MENU to PICKUP_B
			setText("pck_catch_qty", display.getVariable("PICKUP_A.pck_catch_qty"));
			if (CMtfUtil.verify(getText("pck_catch_qty"), "0") == 1)
			{
				setVisible("pck_catch_qty", false);
			}
			else
			{
				setEnabled("pck_catch_qty", false);
				setVisible("pck_catch_qty", true);
				setEntryRequired("pck_catch_qty", false);
			}

			// Set the display quantity and uom from PICKUP_A.
			setText("dspqty", display.getVariable("PICKUP_A.dspqty"));
			setText("dspuom", display.getVariable("PICKUP_A.dspuom"));

			setText("untqty", display.getVariable("PICKUP_A.untqty"));
			setText("uomcod", display.getVariable("PICKUP_A.uomcod"));

			//calling the prcs uom
			display.setVariable("PRCS_UOM.mode", "0");
			newFrm = display.createFormLogic("PRCS_UOM", MtfConstants.EFlow.SHOW_FORM);
			newFrm.run();
			display.setVariable("PRCS_UOM.mode", "1");
			display.setVariable("PRCS_UOM.wrkref", getText("wrkref"));
			display.setVariable("PRCS_UOM.untqty", getText("untqty"));
			display.setVariable("PRCS_UOM.uomcod", getText("uomcod"));
			newFrm = display.createFormLogic("PRCS_UOM", MtfConstants.EFlow.SHOW_FORM);
			newFrm.run();

			//Setting the movqty to the converted picked qty
			movqty = display.getVariable("PRCS_UOM.untqty");

			display.setVariable("PRCS_UOM.mode", "0");
			newFrm = display.createFormLogic("PRCS_UOM", MtfConstants.EFlow.SHOW_FORM);
			newFrm.run();
			display.setVariable("PRCS_UOM.mode", "3");
			display.setVariable("PRCS_UOM.wrkref", getText("wrkref"));
			display.setVariable("PRCS_UOM.untqty", movqty);
			newFrm = display.createFormLogic("PRCS_UOM", MtfConstants.EFlow.SHOW_FORM);
			newFrm.run();

			//Set the untqty when untqtyBP is 1
			if("1".equals(display.getVariable("PICKUP_A.untqtyBP")))
			{	
				// untqty takes the mode 3 result only when untqtyBP is "1". uomcod always takes
				// it.
				setText("untqty", display.getVariable("PRCS_UOM.untqty"));
			}
			setText("uomcod", display.getVariable("PRCS_UOM.uomcod"));
			rfdestflg = "1";

			// Set text for catch_qty from PCK MENU to PICKUP_B
			setText("catch_qty", display.getVariable("PICKUP_A.catch_qty"));
			if (CMtfUtil.verify(display.getVariable("PICKUP_A.catchqtyBP"), "0") == 1 && CMtfUtil.verify(display.getVariable("PICKUP_A.movlvl"), "L") == 1)
			{
				// MOCA command to verify the number of catch qty
				try
				{
					rs = null;
					retStatus = 0;
					// The having clause returns no row when the load's catch quantity sums to
					// zero. A nonzero status then enables catch_qty for entry. With a status of
					// zero, the field stays display only.
					rs = session.executeDSQL("[select sum(catch_qty) into :catch_qty" +
							" from invlod,invsub,invdtl " +
							"where invlod.lodnum = invsub.lodnum " +
							"and invsub.subnum = invdtl.subnum " +
							"and invlod.lodnum = '" + escapeQuotes(display.getVariable("PICKUP_A.movlod")) + "' " +
							"having sum(catch_qty) > 0 ]");
				}
				catch(MocaException e)
				{
					retStatus = e.getErrorCode();
				}
				if(rs != null && retStatus== 0)
				{
					retStatus = CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
				}
				if (retStatus == 0)
				{
					setEnabled("catch_qty", false);
					setVisible("catch_qty", true);
					setEntryRequired("catch_qty", false);
				}
				else if(retStatus != 0)
				{
					setEnabled("catch_qty", true);
					setVisible("catch_qty", true);
					setEntryRequired("catch_qty", false);

				}
				setText("untqty",getText("untqty"));
				setText("uomcod",getText("uomcod"));
				setEnabled("untqty", false);
				setVisible("untqty", true);
				setEntryRequired("untqty", false);
				setEnabled("uomcod", false);
				setVisible("uomcod", true);
				setEntryRequired("uomcod", false);	
			}

			if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.defpckattr"), "Y") == 1)
			{
				// MOCA command to verify the origin code attribute
				if (CMtfUtil.verify(display.getVariable("PICKUP_A.orgcodBP"), "0") == 1)
				{
					if (getText("dsporg").isEmpty())
					{
						try
						{
							rs = null;
							retStatus = 0;
							rs = session.executeDSQL("list rf inventory attributes " +
									"   into :junk, :junk, :junk, :dsporg " +
									"  where lodnum='" + escapeQuotes(display.getVariable("PICKUP_A.lodnum")) + "'" +
									"     and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'");
						}
						catch(MocaException e)
						{
							retStatus = e.getErrorCode();
						}
						if(rs != null && retStatus == 0)
						{
							retStatus = CMtfUtil.getResults(display);
							rs = session.getGlobalMocaResults();
						}
						if (retStatus == 0)
						{
							if(rs != null && retStatus == 0)
							{
								retStatus = CMtfUtil.getResults(display);
								rs = session.getGlobalMocaResults();
							}
							if (retStatus == 0)
							{
								clear("dsporg");
							}
						}
					}
				}
				// MOCA command to verify the revision level attribute
				if (CMtfUtil.verify(display.getVariable("PICKUP_A.revlvlBP"), "0") == 1)
				{
					if (getText("dsprev").isEmpty())
					{
						try
						{
							rs = null;
							retStatus = 0;
							rs = session.executeDSQL("list rf inventory attributes " +
									"   into :junk, :junk, :junk, :junk, :dsprev " +
									"  where lodnum='" + escapeQuotes(display.getVariable("PICKUP_A.lodnum")) + "'" +
									"     and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'");
						}
						catch(MocaException e)
						{
							retStatus = e.getErrorCode();
						}
						if(rs != null && retStatus == 0)
						{
							retStatus = CMtfUtil.getResults(display);
							rs = session.getGlobalMocaResults();
						}
						if (retStatus == 0)
						{
							if (rs != null && retStatus == 0)
							{
								retStatus = CMtfUtil.getResults(display);
								rs = session.getGlobalMocaResults();
							}
							if (retStatus == 0)
							{
								clear("dsprev");
							}
						}
					}
				}
				// MOCA command to verify the supplier lot number attributes
				if (display.getVariable("PICKUP_A.suplotnumBP").equals("0"))
				{
					if (getText("dspsuplot").isEmpty())
					{
						try
						{
							rs = null;
							retStatus = 0;
							rs = session.executeDSQL(" list rf inventory attributes " +
									"  where lodnum='" + escapeQuotes(display.getVariable("PICKUP_A.lodnum")) + "'" +
									"     and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'");
							// Only the last row's sup_lotnum remains in dspsuplot. With no rows,
							// the field is left empty.
							while (rs.next())
							{
								setText("dspsuplot", rs.getString("sup_lotnum"));
							}
						}
						catch(MocaException e)
						{
							retStatus = e.getErrorCode();
						}
						// A failed lookup leaves dspsuplot cleared.
						if(retStatus != 0)
						{
							clear("dspsuplot");
						}
					}
				}
			}

			// Disable the destination load for load-level moves
			if (CMtfUtil.verify(display.getVariable("PICKUP_A.movlvl"), "L") == 1)
			{
				setEnabled("dstlod", false);
				setVisible("dstlod", true);
				setEntryRequired("dstlod", false);
			}
			else if (CMtfUtil.verify(display.getVariable("PICKUP_A.movlvl"), "L") == 0 && CMtfUtil.verify(display.getVariable("BULK_PICK_ENT.bulk_pick"), "0") == 1)
			{
				setEnabled("dstlod", true);
				setVisible("dstlod", true);
				setEntryRequired("dstlod", false);
			}

			cmpwrk = display.getVariable("PICKUP_A.cmpwrk");

			// Hide the destination load when there is no carton and the policy turns it off
			if (CMtfUtil.length(display.getEntryField("UNDIR_CLUSTER_PICK.carton")) == 0 && CMtfUtil.verify(display.getVariable("INIT_POLICIES.pckdstlod"), "N") == 1)
			{
				setVisible("dstlod", false);
			}

			if (CMtfUtil.length(display.getEntryField("CASE_CONFIRM.subnum")) == 1 && CMtfUtil.length(display.getEntryField("PICKUP_A.dsplod")) == 1)
			{
				setText("dstlod", display.getVariable("PICKUP_A.dsplod"));
				setEnabled("dstlod", false);
				setVisible("dstlod", true);
				setEntryRequired("dstlod", false);
			}

			if (CMtfUtil.length(display.getEntryField("UNDIR_CASE_CONFIRM.subnum")) == 1 && CMtfUtil.length(display.getEntryField("PICKUP_A.dsplod")) == 1)
			{
				setText("dstlod", display.getVariable("PICKUP_A.dsplod"));
				setEnabled("dstlod", false);
				setVisible("dstlod", true);
				setEntryRequired("dstlod", false);
			}

			// Coming after the load-level and bulk blocks, this re-enables dstlod whenever pallet
			// control is installed and a pallet id is present.
			if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.ispalletctlinstalled"), "1") == 1 && CMtfUtil.length(display.getEntryField("PICKUP_A.pallet_id")) == 1)
			{
				setEnabled("dstlod", true);
				setVisible("dstlod", true);
				setEntryRequired("dstlod", false);
			}

			// Require the expiration date when all available inventory is picked
			if (display.getEntryField("PICKUP_A.allAvailableInventory").getText().length() > 0 && display.getEntryField("PICKUP_B.expire_dte").isVisible())
			{
				setEntryRequired("expire_dte", true);
			}
			
			setupPagination();
			// If paging fails, entry stops before any pending GS1 scan is resumed.
			if( !scrollPage(true) ) return false;
			
			// The key is cleared before continuing, so the same GS1 values are applied only once.
			if(gs1Values != null) // Continue GS1 Bar Code attributes assignment
			{
				session.setGlobalObjMap("gs1Key", null);
				gs1Values.continueGs1(frmMain, segDef, true); 
			}
			return true;
		}
	}
}
