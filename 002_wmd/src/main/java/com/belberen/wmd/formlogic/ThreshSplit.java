/*
 * Drives an RF form that splits a load after picking. On entry it finds the work reference, reads
 * the original load, the picked and remaining quantities, and the quantity that must be split off.
 * Depending on that quantity and the previous form, it returns at once, routes to a load split
 * display (with a near-zero count first when called for), or shows the split entry. The user scans
 * a destination load and either a quantity with a UOM or an inventory identifier; field-exit
 * actions check each one and write unit quantities into hidden fields. On form exit those hidden
 * fields become UNDIR_TRANSFER variables and that form runs, so the hidden fields are the state
 * shared between every step.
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
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.mtf.foundation.presentation.IStaticText;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.WMDErrors;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

/// <summary>
/// Form Logic For Threshold based splitting.
/// </summary>
public class ThreshSplit extends AFormLogic {

	//
	// Register form actions
	//
	public IWidgetActionValidator actThreshSplitActions;

	//
	// Forms Segments
	//
	public IFormSegment segDef;

	//
	// RF widgets
	//
	public IStaticText labLabInvtid;
	/**
	 * Read-only display fields come first. The hidden fields further down carry values between
	 * steps, because their names match the into targets of the queries and the display variables
	 * that later code reads back.
	 */
	public IEntryField efOriglod;
	public IEntryField efOrigqty;
	public IEntryField efOriguom;
	public IEntryField efPckqtyrqd;
	public IEntryField efPckuom;
	public IEntryField efPcklod;
	/**
	 * Destination load scanned by the user; SpltlodActions validates it, and onFormExit passes it
	 * as both dst_id and dst_lodnum to UNDIR_TRANSFER.
	 */
	public IEntryField efSpltlod;
	/**
	 * Identifier entry, shown only when the serial or load level of the part is not L; while it is
	 * in use, quantity and UOM entry are disabled and the split amount comes from InvtidActions.
	 */
	public IEntryField efInvtid;
	public IEntryField efColnam;
	public IEntryField efSpltqtyrqd;
	public IEntryField efSpltqtyrqduom;
	/**
	 * Split quantity in the UOM held by efUsrspltuom; its field name usrspltqty is also the into
	 * target InvtidActions uses when it derives a quantity from units.
	 */
	public IEntryField efSpltqty;
	public IEntryField efUsrspltuom;
	public IEntryField efJunk;
	public IEntryField efPrtnum;
	public IEntryField efPrtClientId;
	public IEntryField efPrvfrm;
	public IEntryField efNxtfrm;
	public IEntryField efFtpcod;
	public IEntryField efWrkref;
	public IEntryField efLocqty;
	public IEntryField efComqty;
	public IEntryField efStoloc;
	public IEntryField efUntqty;
	/**
	 * Split amount in units, filled through the split_untqty into target by UsrspltuomActions,
	 * InvtidActions or onFormExit, and handed to UNDIR_TRANSFER as untqty.
	 */
	public IEntryField efSplitUntqty;
	public IEntryField efOrigsub;
	public IEntryField efOrigdtl;
	private IEntryField efNewdst;
	/**
	 * Required split amount converted to units by UsrspltuomActions; the user's split_untqty may
	 * not exceed it.
	 */
	public IEntryField efSplreqqty;
	public IEntryField efLodlvl;
	public IEntryField efSerlvl;
	/**
	 * Set to "1" at each form entry and to "0" only on the early return in onFormEntry.
	 */
	public IEntryField efNeedShowSplitflg;

	//
	// RF actions
	//
	public IWidgetActionValidator actSpltlod;
	public IWidgetActionValidator actUsrspltuom;
	public IWidgetActionValidator actInvtid;

	//
	// put globals here
	//
	public CWmdMtfUtil wmdMtf = (CWmdMtfUtil) session.getGlobalObjMap().get("WMDMTF");

	/**
	 * The constructor for the main form.
	 *
	 * @param _display The MTF Display to render the form.
	 * @throws Exception
	 */
	public ThreshSplit(IDisplay _display) throws Exception {
		// Java runs field initializers right after this super call, so wmdMtf is read from the
		// session's global map before the rest of this constructor, and onFormEntry depends on it
		// being set.
		super(_display);

		// The same form name is written to LOAD_SPLIT_DISPLAY.prvfrm and UNDIR_TRANSFER.prevForm
		// before those forms run.
		frmMain = display.createForm("THRESH_SPLIT");


		//
		// register widget actions
		//
		actThreshSplitActions = new ThreshSplitActions();
		// Form-level entry and exit handling lives in ThreshSplitActions; the field actions added
		// below run on field exit for the three editable inputs.
		frmMain.addWidgetAction(actThreshSplitActions);

		///
		/// ADD widgets
		///

		segDef = frmMain.createSegment("segDef", false);

		frmMain.setTitle("ttlThreshSplit");

		// Original, picked and required-split values are visible but disabled, so only the
		// onFormEntry queries fill them.
		efOriglod = segDef.createEntryField("origlod", "LblOriglod");
		efOriglod.setVisible(true);
		efOriglod.setEnabled(false);

		efOrigqty = segDef.createEntryField("origqty", "LblOrigqty");
		efOrigqty.setVisible(true);
		efOrigqty.setEnabled(false);

		efOriguom = segDef.createEntryField("origuom");
		efOriguom.setVisible(true);
		efOriguom.setEnabled(false);

		efPckqtyrqd = segDef.createEntryField("pckqtyrqd", "LblPckqtyrqd");
		efPckqtyrqd.setVisible(true);
		efPckqtyrqd.setEnabled(false);

		efPckuom = segDef.createEntryField("pckuom");
		efPckuom.setVisible(true);
		efPckuom.setEnabled(false);

		efPcklod = segDef.createEntryField("pcklod", "LblPcklod");
		efPcklod.setVisible(true);
		efPcklod.setEnabled(false);

		// Destination load is the first required entry; SpltlodActions rejects it unless the
		// new-load validation succeeds.
		efSpltlod = segDef.createEntryField("spltlod", "LblSpltlod");
		efSpltlod.setVisible(true);
		efSpltlod.setEnabled(true);
		efSpltlod.setEntryRequired(true);
		actSpltlod = new SpltlodActions();
		efSpltlod.addWidgetAction(actSpltlod);

		// Label and identifier field start hidden; onFormEntry shows them and sets the label text
		// when the serial or load level calls for it.
		labLabInvtid = segDef.createStaticText("LblInvtid");
		labLabInvtid.setVisible(false);
		efInvtid = segDef.createEntryField("invtid");
		efInvtid.setVisible(false);
		actInvtid = new InvtidActions();
		efInvtid.addWidgetAction(actInvtid);

		efSpltqtyrqd = segDef.createEntryField("spltqtyrqd", "LblSpltqtyrqd");
		efSpltqtyrqd.setVisible(true);
		efSpltqtyrqd.setEnabled(false);

		efColnam = segDef.createEntryField("colnam");
		efColnam.setVisible(false);

		efSpltqtyrqduom = segDef.createEntryField("spltqtyrqduom");
		efSpltqtyrqduom.setVisible(true);
		efSpltqtyrqduom.setEnabled(false);

		// Field name usrspltqty differs from the widget name; InvtidActions fills it through the
		// into :usrspltqty target.
		efSpltqty = segDef.createEntryField("usrspltqty", "LblSpltqty");
		efSpltqty.setVisible(true);
		efSpltqty.setEnabled(true);
		efSpltqty.setEntryRequired(true);

		// Bound to field name uomcod, so the identifier path can set it through into :uomcod;
		// onFormEntry defaults it to the required split UOM.
		efUsrspltuom = segDef.createEntryField("uomcod");
		efUsrspltuom.setVisible(true);
		efUsrspltuom.setEnabled(true);
		efUsrspltuom.setEntryRequired(true);
		actUsrspltuom = new UsrspltuomActions();
		efUsrspltuom.addWidgetAction(actUsrspltuom);

		efJunk = segDef.createEntryField("junk");
		efJunk.setVisible(false);

		// Hidden fields from here down are filled by queries in onFormEntry or the field actions,
		// then read back to build later queries and the UNDIR_TRANSFER variables.
		efPrtnum = segDef.createEntryField("prtnum");
		efPrtnum.setVisible(false);

		efPrtClientId = segDef.createEntryField("prt_client_id");
		efPrtClientId.setVisible(false);

		efPrvfrm = segDef.createEntryField("prvfrm");
		efPrvfrm.setVisible(false);

		efNxtfrm = segDef.createEntryField("nxtfrm");
		efNxtfrm.setVisible(false);

		efFtpcod = segDef.createEntryField("ftpcod");
		efFtpcod.setVisible(false);

		efLocqty = segDef.createEntryField("loc_qty");
		efLocqty.setVisible(false);

		efComqty = segDef.createEntryField("commit_qty");
		efComqty.setVisible(false);

		efStoloc = segDef.createEntryField("stoloc");
		efStoloc.setVisible(false);

		efWrkref = segDef.createEntryField("wrkref");
		efWrkref.setVisible(false);

		efUntqty = segDef.createEntryField("untqty");
		efUntqty.setVisible(false);

		efSplitUntqty = segDef.createEntryField("split_untqty");
		efSplitUntqty.setVisible(false);

		efOrigsub = segDef.createEntryField("origsub");
		efOrigsub.setVisible(false);

		efOrigdtl = segDef.createEntryField("origdtl");
		efOrigdtl.setVisible(false);

		efSplreqqty = segDef.createEntryField("spl_req_qty");
		efSplreqqty.setVisible(false);

		efLodlvl = segDef.createEntryField("lodlvl");
		efLodlvl.setVisible(false);

		efSerlvl = segDef.createEntryField("serlvl");
		efSerlvl.setVisible(false);

		efNeedShowSplitflg = segDef.createEntryField("needshowsplitflg");
		efNeedShowSplitflg.setVisible(false);

		// With the cancel command unbound, the user cannot back out by cancelling; the form is
		// left through onFormExit or the early return in onFormEntry.
		frmMain.unbind(frmMain.getCancelCommand());
	}

	/**
	 * Main entry point for running the RF form.
	 *
	 * @throws XInvalidState
	 * @throws XInvalidRequest
	 * @throws XInvalidArg
	 * @throws XFailedRequest
	 * @throws XFormAlreadyOnStack
	 */
	@Override
	public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
			XFailedRequest, XFormAlreadyOnStack {
		// Hands control to the form, whose entry and exit events reach ThreshSplitActions.
		frmMain.interact();
	};

	/**
	 * Doubles each single quote so that a typed value stays inside the quoted literal of a DSQL
	 * string; for example A'B becomes A''B, and null comes back as null. It is applied to the
	 * typed split load, quantity, UOM and identifier.
	 */
	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	//
	// Form Validation and widget entry handling.
	//
	
	private class ThreshSplitActions extends CWidgetActionAdapter {
		/**
		 * Runs on each form entry. It fills the display fields from the work reference, decides
		 * whether to return, reroute or show the split, resets the entry fields, and then chooses
		 * between quantity entry and identifier entry. Every query reuses the rs and retStatus
		 * locals; each block clears them first, so a failed call leaves rs null and getResults is
		 * skipped.
		 */
		@Override
		public boolean onFormEntry(IForm _frm) throws Exception {
		    	AFormLogic newFrm = null;
		    	MocaResults rs = session.getGlobalMocaResults();
		    	// Separate local that holds the list of loads while rs is reused for the per-load
		    	// queries inside the loops.
		    	MocaResults rs_split_lod = session.getGlobalMocaResults();
		    	int retStatus = 0;
		    	
			// Marks the split screen as shown; only the early return below sets it back to "0".
			efNeedShowSplitflg.setText("1");
	    	    	// The work queue's operation code is set to UPK on every entry, before any
	    	    	// query runs.
	    	    	wmdMtf.getWrkQue().setOprCod("UPK");
		    	
		    	// Coming from INIT_POLICIES, the work reference is taken from the temporary load
		    	// sitting at the device's own location rather than from a pick form.
		    	if((display.getVariable("INIT_POLICIES.prvfrm").compareTo("INIT_POLICIES") == 0))
		    	{
		    		// nxtfrm is set to UNDIR_MENU only on this path.
		    		efNxtfrm.setText("UNDIR_MENU");
		    		try
	    	    		{
	    	    			rs = null;
	    	    			retStatus = 0;
	    	    			// Selects into :wrkref; on this path this step is the source of the
	    	    			// wrkref display variable that later queries read.
	    	    			rs = session.executeDSQL(
	    	    				"[select invdtl.wrkref    " +
	    	    				"into :wrkref    " +
	    	    				"from invlod,        " +
	    	    				"     invsub,        " +
	    	    				"     invdtl   " +
	    	    				"where invlod.lodnum = invsub.lodnum     " +
	    	    				"and invsub.subnum = invdtl.subnum     " +
	    	    				"and invlod.stoloc = '" + display.getVariable("global.devcod") + "' " +
	    	    				"and invlod.lodnum = '" + display.getVariable("INIT_POLICIES.tmplod") + "' " +
	    	    				"and invdtl.wrkref is not null]");
	    	    		}
	    	    		catch(MocaException e)
	    	    		{
	    	    			// A MocaException becomes its error code; rs stays null, so getResults
	    	    			// below is skipped and efWrkref may stay empty.
	    	    			retStatus = e.getErrorCode();
	    	    		}
	    	    		
	    	    		if (rs != null && retStatus == 0)
	    	    		{
	    	    			// getResults runs only after a successful query, and the global
	    	    			// results then replace rs.
	    	    			retStatus = CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
	    	    		}
		    	}
		    	else
		    	{
				// Otherwise the work reference comes from the calling pick form: PICKUP_A in
				// directed mode, else UNDIR_PICKUP and then UNDIR_LIST_PICK, whichever is
				// non-empty first. If both undirected values are empty, efWrkref keeps whatever it
				// held.
				if (display.getVariable("global.directed_mode").equals("Y"))
				{
					efWrkref.setText(display.getVariable("PICKUP_A.wrkref"));
				}
				else
				{
					if (display.getVariable("UNDIR_PICKUP.wrkref").length() > 0)
					{
						efWrkref.setText(display.getVariable("UNDIR_PICKUP.wrkref"));
					}
					else if (display.getVariable("UNDIR_LIST_PICK.wrkref").length() > 0)
					{
						efWrkref.setText(display.getVariable("UNDIR_LIST_PICK.wrkref"));
					}
				}
		    	}
				
				// All per-wrkref lookups run only when a work reference was found; the difference
				// query after this block runs either way.
				if (CMtfUtil.length(efWrkref) != 0)
				{
	    				//
		    	    	// Grab the load, client and part for the wrkref
	    	    		//

		    	    	try
		    	    	{
		    	    		rs = null;
		    	    		retStatus = 0;
		    	    		// Fills origlod, prt_client_id and prtnum; the following queries use
		    	    		// origlod to scope the load and the part and client for UOM
		    	    		// conversions.
		    	    		rs = session.executeDSQL(
		    	    			"[select invlod.lodnum, invdtl.prt_client_id, " +
		    	    			"invdtl.prtnum " +
		    	    			"into :origlod, :prt_client_id, :prtnum " +
		    	    			"from invlod, invsub, invdtl " +
		    	    			"where invlod.lodnum = invsub.lodnum " +
		    	    			"and invsub.subnum = invdtl.subnum " +
		    	    			"and invdtl.wrkref = '" + display.getVariable("wrkref") + "']");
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
			    	

		    	    	//
		    	    	// Determine the amount of picked inventory on the load
	    	    		//

		    	    	try
		    	    	{
		    	    		rs = null;
		    	    		retStatus = 0;
		    	    		// Sums the units on the original load that are unassigned or tied to
		    	    		// any work reference sharing a combination code with this one. For
		    	    		// example, 40 unassigned units plus 60 units on combined picks give
		    	    		// untqty 100.
		    	    		rs = session.executeDSQL(
		    	    			"[select sum(untqty) untqty    " +
		    	    			"from invlod, invsub, invdtl   " +
		    	    			"where invlod.lodnum = invsub.lodnum     " +
		    	    			"and invsub.subnum = invdtl.subnum     " +
		    	    			"and invlod.lodnum = '" + display.getVariable("origlod") + "' " +
		    	    			"and (invdtl.wrkref is null " +
		    	    			" or invdtl.wrkref in (select wrkref " +
					    										"from pckwrk_dtl " +
					    										"where cmbcod in (select distinct cmbcod " +   
					    																	"from pckwrk_dtl " +
					    																	"where wrkref = " + "'" + display.getVariable("wrkref") + "')))]");
		    	    	
		    	    		// Reads the sum from the first row straight into efUntqty; the
		    	    		// picking-UOM conversion and the difference query both use it.
		    	    		rs.next();
		    	    		
		    	    		efUntqty.setText(rs.getString("untqty"));
		    	    	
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

		    	    
		    	    	//
		    	    	// Find the unallocated detail on the original load

		    	    	try
		    	        	{
		    	        		rs = null;
		    	        		retStatus = 0;
		    	        		// Puts the unassigned detail and subload of the original load into
		    	        		// origdtl and origsub, which become src_dtlnum and src_subnum for
		    	        		// UNDIR_TRANSFER.
		    	        		rs = session.executeDSQL(
					    		"[select invdtl.dtlnum, invdtl.subnum " +
					        	"into :origdtl, :origsub " +
		    	        		"from invlod, invsub, invdtl " +
		    	        		"where invlod.lodnum = invsub.lodnum " +
		    	        		"and invsub.subnum = invdtl.subnum " +
		    	        		"and invlod.lodnum = '" + display.getVariable("origlod") + "' " +
		    	        		"and invdtl.wrkref is null]");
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

		    		try
		    		{
		    	    		rs = null;
		    	    		retStatus = 0;
		    	    		// Converts the load's unit total to the picking UOM of this work
		    	    		// reference for display as origqty and origuom; untqty is embedded
		    	    		// unquoted, so it must be numeric.
		    	    		rs = session.executeDSQL(
		    	    			"get quantity for picking uom " +
					    		"into :origqty, :origuom " +
					    		"where untqty = " + display.getVariable("untqty") + " " +
					    		"AND wrkref = '" + display.getVariable("wrkref") + "'");	    		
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


					//
					// Determine the picked quantity of the combined picks
					//

					try
					{
						rs = null;
						retStatus = 0;
						// Sums pckqty across every pick sharing this work reference's combination
						// code, then pipes the total as @pckqty into the picking-UOM conversion;
						// uomqty and uomcod from the first row are shown as the picked quantity
						// and UOM.
						rs = session.executeDSQL(
							"[select sum(pckqty) pckqty " +
							"   from pckwrk_dtl " +
							"  where cmbcod in " +
							"              (select distinct cmbcod " +
							"                    from pckwrk_dtl " +
							"                   where wrkref = '" +
							efWrkref.getText() + "')] " +
							"| " +
							"get quantity for picking uom " +
							" where untqty = @pckqty " +
							"   and wrkref = '" +
							display.getVariable("wrkref") + "'");	    		

						rs.next();

						efPckqtyrqd.setText(rs.getString("uomqty"));
						efPckuom.setText(rs.getString("uomcod"));
					}

					catch(MocaException e)
					{
						retStatus = e.getErrorCode();
					}

			    	if (retStatus == 0 && rs != null &&
					 		retStatus == 0)
					{
						retStatus = CMtfUtil.getResults(display);
						rs = session.getGlobalMocaResults();
					}


					//
					// Obtain the other necessary data for the wrkref
					//

					try
					{
						rs = null;
						retStatus = 0;
						// Fetches the pick's source location and footprint code. ftpcod scopes
						// every later UOM conversion, and stoloc is the location used by the
						// inventory updates and the near-zero check.
						rs = session.executeDSQL(
							"[select srcloc, ftpcod " +
							"into :stoloc, :ftpcod " +
							"from pckwrk_hdr " +
							"where wrkref = '" + efWrkref.getText() +
							"']");	    		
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
	    	
			//
			// Determine the difference in the qty picked and the full unit amount
			//
			
			try
			{
		   		 rs = null;
		   		 retStatus = 0;

		   		 // Required split is the load's units minus the combined picked units, converted
		   		 // to the picking UOM. For example, untqty 100 and a pckqty sum of 60 give
		   		 // pckqtydif 40, shown in picking UOM as spltqtyrqd with spltqtyrqduom.
		   		 rs = session.executeDSQL(
					   	 "[select (" +
						display.getVariable("untqty") +  
						" - sum(pckqty)) pckqtydif " +
						"   from pckwrk_dtl " +
						"  where cmbcod in " +
						"              (select distinct cmbcod " +
						"                    from pckwrk_dtl " +
						"                   where wrkref = '" +
						efWrkref.getText() + "')] " +
						"| " +
						"get quantity for picking uom " +
						" where untqty = @pckqtydif " + 
						" " +
						"   and wrkref = '" +
						display.getVariable("wrkref") + "'");

				rs.next();
		   			
				efSpltqtyrqd.setText(rs.getString("uomqty"));
		   		efSpltqtyrqduom.setText(rs.getString("uomcod"));
			}

			 catch(MocaException e)
			 {
				 retStatus = e.getErrorCode();
			 }

		   	if (retStatus == 0 && rs != null &&
				retStatus == 0)
			{
				retStatus = CMtfUtil.getResults(display);
				rs = session.getGlobalMocaResults();
	    	}

	    	// Picked load is the original load, and the user's UOM starts as the required split
	    	// UOM.
	    	efPcklod.setText(efOriglod.getText());
	    	efUsrspltuom.setText(efSpltqtyrqduom.getText());

	    	// Determine whether to wait for splitting
	    	// to be completed, also account for the pick to light
	    	if ((CMtfUtil.verify(efSpltqtyrqd.getText(), "0") == 1) &&
	    	   (display.getVariable("prvfrm").compareTo("UNDIR_TRANSFER") != 0) && (display.getVariable("prvfrm").compareTo("COMPLETE_WORK") != 0))
	        {
			// Early return: the required split quantity returns 1 from the verify check against
			// "0", and the previous form is neither UNDIR_TRANSFER nor COMPLETE_WORK. The split
			// fields are cleared, the flag goes to "0", and the form returns without being shown.
			display.clearField("spltlod");
			display.clearField("spltqtyrqd");
			display.clearField("spltqtyrqduom");
			display.clearField("wrkref");
			display.clearField("lodlvl");
			display.clearField("serlvl");
			efNeedShowSplitflg.setText("0");
	    
	    	    frmMain.formReturn();
	    	} else if (CMtfUtil.verify(efSpltqtyrqd.getText(), "0") == 1) {
			
	    		// Same quantity check, but the previous form is UNDIR_TRANSFER or COMPLETE_WORK;
	    		// on-hand units at the pick's source location are compared with the quantity
	    		// committed there.
	    		try
	    		{
	    			rs = null;
	    			retStatus = 0;
	    			// nvl keeps loc_qty at 0 when no inventory matches, so the parseInt below gets
	    			// a number.
	    			rs = session.executeDSQL(
	    				"[select nvl(sum(untqty), 0) into :loc_qty " +
	    				"from pckwrk_hdr, invdtl, invsub, invlod " +
	    				"where invdtl.subnum = invsub.subnum " +
	    				"and invsub.lodnum = invlod.lodnum " +
	    				"and invlod.stoloc = pckwrk_hdr.srcloc " + 
	    				"and invdtl.prtnum =  pckwrk_hdr.prtnum " +
	    				"and invdtl.prt_client_id = pckwrk_hdr.prt_client_id " +
	    				"and pckwrk_hdr.wrkref = '" + efWrkref.getText() + "']");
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
	    		
	    		try
	    		{
	    			rs = null;
	    			retStatus = 0;
	    			// The left join keeps a row for the pick header even when there are no summary
	    			// rows, and nvl turns that case into a commit_qty of 0.
	    			rs = session.executeDSQL(
	    				"[select nvl(sum(comqty), 0) into :commit_qty " +
	    				"from pckwrk_hdr left join invsum on invsum.stoloc = pckwrk_hdr.srcloc " +
	    				"and invsum.prtnum =  pckwrk_hdr.prtnum " +
	    				"and invsum.prt_client_id = pckwrk_hdr.prt_client_id " +
	    				"where pckwrk_hdr.wrkref = '" + efWrkref.getText() + "']");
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
	    		
	    		// When committed exceeds on-hand, for example loc_qty 10 and commit_qty 15, each
	    		// unassigned load at the device has its movements pointed at the source location
	    		// and its pending quantity set there; otherwise the near-zero path below runs.
	    		if(Integer.parseInt(efLocqty.getText()) < Integer.parseInt(efComqty.getText()))
	    		{
	    			try
	    	    		{
	    	    			// Lists the distinct loads at the device location that hold unassigned
	    	    			// detail; if the query fails, rs_split_lod stays null and the loop is
	    	    			// skipped.
	    	    			rs_split_lod = null;
	    	    			retStatus = 0;
	    	    			rs_split_lod = session.executeDSQL(
	    	    				"[select distinct(invlod.lodnum)    " +
	    	    				"from invlod, invsub, invdtl   " +
	    	    				"where invlod.lodnum = invsub.lodnum     " +
	    	    				"and invsub.subnum = invdtl.subnum     " +
	    	    				"and invdtl.wrkref is null     " +
	    	    				"and invlod.stoloc = '" + display.getVariable("global.devcod") + "']");
	    	    		}
	    	    		
	    	    		catch(MocaException e)
	    	    		{
	    	    			retStatus = e.getErrorCode();
	    	    		}
	    	    		
	    	    		if (rs_split_lod != null && retStatus == 0)
	    	    		{
	    	    			retStatus = CMtfUtil.getResults(display);
					rs_split_lod = session.getGlobalMocaResults();
	    	    		}
	    	    		
	    	    		// Processes the current row first and advances with next() at the bottom,
	    	    		// breaking when no row is left.
	    	    		while(rs_split_lod != null)
	    	    		{
	    	    			try
	    	    			{
	    	    				rs = null;
	    	    				retStatus = 0;
	    	    				// For each inventory row of the load, points its movement records
	    	    				// (matched on detail, subload or load number) at the source
	    	    				// location, ignoring -1403 there, then sets the summary's pending
	    	    				// quantity at that location to the row's units. Errors are only
	    	    				// kept in retStatus, and the loop goes on.
	    	    				rs = session.executeDSQL(
	    	    					"list inventory " +
	    	    					"   where lodnum = '" +
	    	    					rs_split_lod.getString("lodnum") +
	    	    					"'" +
	    	    					"| " +
	    	    					"[update invmov " +
	    	    					"    set stoloc = '" +
	    	    					efStoloc.getText() +
	    	    					"'" +
	    	    					"  where lodnum in " +
	    	    					"(@dtlnum, @subnum, @lodnum)]" +
	    	    					"catch (-1403)" +
	    	    					"| " +
	    	    					"[update invsum " +
	    	    					"    set pndqty = @untqty" +
	    	    					"  where stoloc = '" +
	    	    					efStoloc.getText() +
	    	    					"'" +
	    	    					"    and prtnum = @prtnum" +
	    	    					"    and prt_client_id = @prt_client_id" +
	    	    					"    and wh_id = @wh_id ]");	    	       	
	    	    			}
	    	    			
	    	    			catch(MocaException e)
	    	    			{
	    	    				retStatus = e.getErrorCode();
	    	    			}
	    	    			
	    	    			if(rs_split_lod.next() == false)
	    	    				break;
	    	    		}
	  
	    				// InitialRun 1 and prvfrm THRESH_SPLIT are set before LOAD_SPLIT_DISPLAY
	    				// is created, so that form starts with them.
	    				display.setVariable("LOAD_SPLIT_DISPLAY.InitialRun", "1");
	    				display.setVariable("LOAD_SPLIT_DISPLAY.prvfrm", "THRESH_SPLIT");
						newFrm = display.createFormLogic("LOAD_SPLIT_DISPLAY");
						newFrm.run();
	    		} else {

		    			//
		    			// Count Near ZERO
		    			//
	    			if (display.getVariable("prvfrm").compareTo("COMPLETE_WORK") != 0)
	    			{
		    			// Skipped when returning from COMPLETE_WORK; from UNDIR_TRANSFER, each
		    			// unassigned load at the device has its movement records deleted and a
		    			// TRNS location allocated.
		    			try
		    	    		{
		    	    			rs_split_lod = null;
		    	    			retStatus = 0;
		    	    			rs_split_lod = session.executeDSQL(
		    	    				"[select distinct(invlod.lodnum)    " +
		    	    				"from invlod, invsub, invdtl   " +
		    	    				"where invlod.lodnum = invsub.lodnum     " +
		    	    				"and invsub.subnum = invdtl.subnum     " +
		    	    				"and invdtl.wrkref is null     " +
		    	    				"and invlod.stoloc = '" + display.getVariable("global.devcod") + "']");
		    	    		}
		    	    		
		    	    		catch(MocaException e)
		    	    		{
		    	    			retStatus = e.getErrorCode();
		    	    		}
		    	    		
		    	    		if (rs_split_lod != null && retStatus == 0)
		    	    		{
		    	    			retStatus = CMtfUtil.getResults(display);
					  	rs_split_lod = session.getGlobalMocaResults();
		    	    		}
		    	    		
		    	    		while(rs_split_lod != null)
		    	    		{
		    	    			try
		    	    			{
		    	    				rs = null;
		    	    				retStatus = 0;
		    	    				// Deletes the load's existing movement records, tolerating
		    	    				// -1403, before a new location is allocated below.
		    	    				rs = session.executeDSQL(
		    	    					" list inventory where lodnum = '" +
		    	    						rs_split_lod.getString("lodnum") + "' " +
		    	    					"| " +
		    	    					"[delete from invmov " +
		    	    					"  where lodnum in " +
		    	    					" (@dtlnum, @subnum, @lodnum) " +
		    	    					"]catch (-1403)");	    	       	
		    	    			}
		    	    			
		    	    			catch(MocaException e)
		    	    			{
		    	    				retStatus = e.getErrorCode();
		    	    			}
		    	    			
		    	    			try
		    	    			{
		    	    				rs = null;
		    	    				retStatus = 0;
		    	    				// Allocation uses the building from INIT_POLICIES and the
		    	    				// session warehouse; a failure beeps and shows the error but
		    	    				// does not stop the loop.
		    	    				rs = session.executeDSQL(
		    	    					"allocate location " +
		    	    					"  where lodnum = '" +
		    	    					rs_split_lod.getString("lodnum") +
		    	    					"' " +
		    	    					"    and cur_bldg_id = '" +
		    	    					display.getVariable("INIT_POLICIES.cur_bldg_id") +
		    	    					"' " +
		    	    					"    and invmov_typ = '" +
		    	    					"TRNS" +
		    	    					"' " +
		    	    					"    and wh_id = '" +
		    	    					display.getVariable("global.wh_id") +
		    	    					"'");	    	       	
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
		    	    			else if (retStatus != 0)
		    	    			{
		    	    				display.beep();
		    	    				frmMain.displayErrorMessage();
		    	    			}
		    	    			
		    	    			if(rs_split_lod.next() == false)
		    	    				break;
		    	    		}
		    	    		
		    	    		//Begin Near Zero processing
		    	    		
			    		try 
				    		{
				    			rs = null;
				         	 	retStatus = 0;
					 
				         	 	// Looks up the pick's source location and pipes it into the
				         	 	// near-zero status check for this part, client, original load and
				         	 	// warehouse at efStoloc.
				         	 	rs = session.executeDSQL(		
								"[select srcloc " +
						 		"   from pckwrk_hdr " +
						 		"  where wrkref = '" + efWrkref.getText() + "']" +
								"|" + 
								"get count near zero status " +
						 		"where stoloc = '" + efStoloc.getText() + "' " +
						 		"  and prtnum = '" + efPrtnum.getText() + "' " +
						 		"  and prt_client_id = '" + efPrtClientId.getText() + "' " +
						 		"  and lodnum = '" + efOriglod.getText() + "' " +
						 		"  and wh_id = '" + display.getVariable("global.wh_id") + "' " );
					 
							if (rs.next())
							{
								// Only a prf_cnt_flg matching "true" triggers the count; a missing
								// row or any MocaException in this block skips it.
								if (CMtfUtil.verify(rs.getString("prf_cnt_flg"), "true") == 1)
								{
					                // Reads the operation code of count type Z, then checks that
					                // this user may perform it on this device; a failed validation
					                // throws, and the count prompt is skipped.
					                rs = session.executeDSQL(
					                	"[select oprcod " +
										"   from cnttyp " +
										"  where cnttyp = 'Z']");
					                	
					                rs.next();
					                
					
					                rs = session.executeDSQL(
					                	"validate user for operation code " +
										"   where wh_id = '" +
					                		display.getVariable("global.wh_id") + "'" +
					                	"    and devcod = '" +
					                		display.getVariable("global.devcod") + "'" +
					                	"    and usr_id = '" +
					                		display.getVariable("global.usr_id") + "'" +
					                	"    and oprcod = '" +
					                		rs.getString("oprcod") + "'");
					
					                frmMain.promptMessageAnyKey("stsCycleCountRequired");
					                // Marks the count as done for PICKUP_A before CNT_NEAR_ZERO
					                // runs with the SHOW_FORM flow.
					                display.setVariable("PICKUP_A.cnt_done_flg", "1");
					                newFrm = display.createFormLogic("CNT_NEAR_ZERO", MtfConstants.EFlow.SHOW_FORM);
					                newFrm.run();
								}
							}
				    		}
			 catch(MocaException e)
			 {
				retStatus = e.getErrorCode();
			 }

		    		//End Near Zero processing
		    		} 
	    				
	    				// LOAD_SPLIT_DISPLAY runs after the near-zero step on both the
	    				// UNDIR_TRANSFER and COMPLETE_WORK paths.
	    				display.setVariable("LOAD_SPLIT_DISPLAY.InitialRun", "1");
	    				display.setVariable("LOAD_SPLIT_DISPLAY.prvfrm", "THRESH_SPLIT");
						newFrm = display.createFormLogic("LOAD_SPLIT_DISPLAY");
						newFrm.run();
	    		}

			}

			// Resets the entry fields to quantity-and-UOM mode with the identifier hidden; the
			// level check below may switch to identifier mode.
			efSpltlod.setEntryRequired(true);
			efSpltlod.clear();
			efUsrspltuom.setEnabled(true);
			efUsrspltuom.setEntryRequired(true);
			efSpltqty.setEnabled(true);
			efSpltqty.setEntryRequired(true);
			efSpltqty.clear();
			efInvtid.setVisible(false);
			labLabInvtid.setVisible(false);


	    	try
	    	{
	    		rs = null;
	    		retStatus = 0;
		    		
	    			// On success this result supplies serlvl and lodlvl; on failure lodlvl is read
	    			// from the part master instead and serlvl keeps its current text.
	    			rs = session.executeDSQL(
	    				"check serial number capture required " +
	    				"  where prtnum = '" + efPrtnum.getText() + "'" +
	    				"    and prt_client_id = '" + efPrtClientId.getText() + "'" +
	    				"    and wh_id = '" + display.getVariable("global.wh_id") + "'" +
	    				"    and cur_frm_typ = '" + "OUTBOUND" + "'");
	    		}
	    	catch (MocaException e)
	    	{
	    		retStatus = e.getErrorCode();
	    	}
   
	    	if (retStatus != 0)
		{
	    		try
	    		{
	    			rs = null;
	    			retStatus = 0;

		    	
	    			// Fallback path: lodlvl of the part on this work reference, taken from the
	    			// part master for the session warehouse template.
	    			rs = session.executeDSQL(
		    			"[select prtmst.lodlvl " +
		    			"into :lodlvl " +
		    			"from prtmst, invdtl " +
		    			"where prtmst.prtnum = invdtl.prtnum " +
					"and prtmst.prt_client_id = invdtl.prt_client_id " +
					"and prtmst.wh_id_tmpl = '" + display.getVariable("global.wh_id") + "' " +
		    		"and invdtl.wrkref = '" + efWrkref.getText() + "'] ");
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
	    	} else if (retStatus == 0 && rs != null && retStatus == 0) {
	    			
	    		//Get part's serial number level
	    		rs.next();
	    		
	    		// Both levels are read from the first row of the serial check result.
	    		efSerlvl.setText(rs.getString("serlvl"));
	    		efLodlvl.setText(rs.getString("lodlvl"));
			rs = session.getGlobalMocaResults();

	    	}
			// Identifier entry is needed when serlvl is one character other than L, or when serlvl
			// is empty and lodlvl is not L. For example, empty serlvl with lodlvl S selects
			// subload entry, while empty serlvl with lodlvl L keeps quantity entry.
			if( (efSerlvl.getText().length() == 1 && (!efSerlvl.getText().equals("L")))||
				(efSerlvl.getText().length() == 0 && (!efLodlvl.getText().equals("L"))))
			{
				//Determine what label we should use
				String label = "invtid";
				labLabInvtid.setVisible(true);
				efInvtid.setVisible(true);
				efInvtid.setEnabled(true);
				efInvtid.setEntryRequired(true);
				// In identifier mode, quantity and UOM are disabled; InvtidActions derives them
				// from the scanned identifier.
				efSpltqty.setEnabled(false);
				efUsrspltuom.setEnabled(false);
				
				// Serlvl S or D prompts for a serial number; otherwise lodlvl S or D prompts for a
				// subload or a detail, and anything else keeps the invtid label.
				if(efSerlvl.getText().equals("S") || efSerlvl.getText().equals("D"))
				{
					label = "lblSernum";
				}
				else if(efLodlvl.getText().equals("S"))
				{
					label = "lblSubnum";
				}
				else if(efLodlvl.getText().equals("D"))
				{
					label = "lblDtlnum";
				}

	    		try
	    		{
	    			rs = null;
	    			retStatus = 0;
	    			// Fetches the label text for the RF variant in the user's locale; on error the
	    			// label keeps its current text.
	    			rs = session.executeDSQL(
					    	" [select * " +
				        	"     from les_mls_cat " +
				        	"   where mls_id = '" + label + "'" +
				        	"     and vartn = 'RF' " +
				        	"     and locale_id = '" + display.getVariable("global.locale_id") + "'] " );
	    		}
	    		
	    		catch(MocaException e)
	    		{
	    			retStatus = e.getErrorCode();
	    		}
	    		
	    		if (retStatus == 0)
	    		{
	    			rs.next();
	    	    		labLabInvtid.setText(rs.getString("mls_text"));
	    		}
	    	}
	    	
    		// Returns true on every path that gets this far, whatever the queries returned.
    		return true;
	}
		/**
		 * On exit, picks one of three outcomes. A typed quantity with its UOM is converted to
		 * units and handed to UNDIR_TRANSFER; an identifier-derived unit quantity goes to
		 * UNDIR_TRANSFER along with the work reference and the identifier; otherwise the split
		 * fields are cleared and the form returns.
		 */
		@Override
		public boolean onFormExit(IForm _frm) throws Exception {
		    	AFormLogic newFrm = null;
		    	MocaResults rs = session.getGlobalMocaResults();
		    	int retStatus = 0;
		    	    	
	    	    		// First branch: the quantity returns 0 from the verify check against "0",
	    	    		// and no identifier was entered.
	    	    		if((CMtfUtil.verify(efSpltqty.getText(), "0") == 0) && (CMtfUtil.length(efInvtid) == 0))
	    	    		{		    	    			
	    	    			// Transfer runs only when CMtfUtil.length reports 1 for the UOM field;
	    	    			// otherwise this exit does nothing more.
	    	    			if(CMtfUtil.length(efUsrspltuom) == 1)
	    	    			{

	    	    			//
	    	    			// Determine the predominant amount of split qty for this entry
	    	    			//
	    	    			try
		    	    		{
		    	    			rs = null;
		    	    			retStatus = 0;
						
		    	    			// Recomputes split_untqty from the typed quantity and UOM with the
		    	    			// same conversion as UsrspltuomActions; a failure leaves the
		    	    			// earlier split_untqty in place.
		    	    			rs = session.executeDSQL(
		    	    				"get quantity by uom for part " +
		    	    				"into :split_untqty " +
		    	    				"where prtnum = '" +
		    	    				efPrtnum.getText() +
		    	    				"' and prt_client_id = '" +
		    	    				efPrtClientId.getText() +
		    	    				"' and uomcod = '" +
		    	    				escapeQuotes(efUsrspltuom.getText()) +
		    	    				"' and uomqty = '" +
		    	    				escapeQuotes(efSpltqty.getText()) +
		    	    				"'and wh_id = '" +
		    	    				display.getVariable("global.wh_id") +
		    	    				"' and ftpcod = '" +
		    	    				efFtpcod.getText() +
		    	    				"'");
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

		    			// Source is the original load with its unassigned subload and detail; the
		    			// destination is the scanned split load, passed as both dst_id and
		    			// dst_lodnum. inprog 1 and prevForm THRESH_SPLIT are set before the form
		    			// is created.
		    			display.setVariable("UNDIR_TRANSFER.src_id", efOriglod.getText());
	        				display.setVariable("UNDIR_TRANSFER.src_subnum", efOrigsub.getText());
	        				display.setVariable("UNDIR_TRANSFER.src_dtlnum", efOrigdtl.getText());
					        display.setVariable("UNDIR_TRANSFER.dst_id", efSpltlod.getText());
					        display.setVariable("UNDIR_TRANSFER.dst_lodnum", efSpltlod.getText());
	        				display.setVariable("UNDIR_TRANSFER.untqty", efSplitUntqty.getText());
	        				display.setVariable("UNDIR_TRANSFER.prevForm", "THRESH_SPLIT");
	        				display.setVariable("UNDIR_TRANSFER.inprog", "1");
						newFrm = display.createFormLogic("UNDIR_TRANSFER");
						newFrm.run();
	
	    	    			}
		    		}
		    		else if((CMtfUtil.verify(efSpltqty.getText(), "0") == 0) && (CMtfUtil.verify(efSplitUntqty.getText(), "0") == 0))
		    		{
	    	    				// Reached when an identifier was entered or the quantity matches
	    	    				// "0". If split_untqty does not match "0", the transfer also
	    	    				// carries the work reference and the identifier, and the
	    	    				// identifier field is cleared before UNDIR_TRANSFER runs.
	    	    				display.setVariable("UNDIR_TRANSFER.src_id", efOriglod.getText());
	        				display.setVariable("UNDIR_TRANSFER.src_subnum", efOrigsub.getText());
	        				display.setVariable("UNDIR_TRANSFER.src_dtlnum", efOrigdtl.getText());
					        display.setVariable("UNDIR_TRANSFER.dst_id", efSpltlod.getText());
					        display.setVariable("UNDIR_TRANSFER.dst_lodnum", efSpltlod.getText());
	        				display.setVariable("UNDIR_TRANSFER.untqty", efSplitUntqty.getText());
					        display.setVariable("UNDIR_TRANSFER.wrkref", efWrkref.getText());
					        display.setVariable("UNDIR_TRANSFER.invtid", efInvtid.getText());
	        				display.setVariable("UNDIR_TRANSFER.prevForm", "THRESH_SPLIT");
	        				display.setVariable("UNDIR_TRANSFER.inprog", "1");
	        				efInvtid.clear();
						newFrm = display.createFormLogic("UNDIR_TRANSFER");
						newFrm.run();
						
		    		}
				else		{
					
					// No usable split amount: the split fields are cleared and the form returns,
					// as in the early return of onFormEntry but without resetting the show flag.
					display.clearField("spltlod");
			display.clearField("spltqtyrqd");
			display.clearField("spltqtyrqduom");
			display.clearField("wrkref");
			display.clearField("lodlvl");
					display.clearField("serlvl");
			    
					frmMain.formReturn();
		    	}
		return true;
	}
	}

	
	
	/**
	 * Field-exit check on the destination load: the scanned number must pass the new-load
	 * validation command, otherwise the error is shown and the field is re-entered.
	 */
	private class SpltlodActions extends CWidgetActionAdapter {
	//
	// Split Load ID
	//
	@Override
	public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {
    	    	int retStatus = 0;


	    	    	//
	    	    	// Validate the destination load
	    	    	//
	    	    	try
	    	    	{
	    	    		retStatus = 0;
	    				session.executeDSQL("validate new load number "
							+ "where lodnum = '" +
	    				escapeQuotes(efSpltlod.getText()) + "'");
	    	    	}
	    	    	catch(MocaException e)
	    	    	{
	    	    		retStatus = e.getErrorCode();
	    	    	}
	
		    	if (retStatus != 0)
		    	{
				frmMain.displayErrorMessage();
				return CMtfUtil.reenter("");     
		    	}
			return true;
	}
	}

	/**
	 * Field-exit handler for the identifier. It runs an optional serial-number lookup, translates
	 * the identifier to a column and a subload or detail, checks the level, sums the units into
	 * split_untqty, and finally picks the largest footprint UOM that divides that total exactly.
	 */
	private class InvtidActions extends CWidgetActionAdapter {
	@Override
	public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {
    	    	MocaResults rs = session.getGlobalMocaResults();
    	    	int retStatus = 0;
    	    		
    	    	//Check for Serial Number
    	    	    	
    	    	if (CMtfUtil.length(efSerlvl) == 1)
    	    	{	    	
				// Runs only when serlvl is one character; it selects the identifier that the
				// scanned serial belongs to into :invtid.
				try
		    	    	{
		    	    		rs = null;
		    	    		retStatus = 0;
		    	    		rs = session.executeDSQL(
						    	"[select invtid into :invtid " +
			        		    	"   from inv_ser_num " +
				        		"  where ser_num = '" +
				        		escapeQuotes(efInvtid.getText()) + "']");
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
				else if (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED)
				{
		    	    		// A no-rows error means the serial is unknown, so the user must scan
		    	    		// again; other errors fall through to the translation step.
		    	    		display.beep();  
					frmMain.promptMessageAnyKey("errInvalidSernum");
					return CMtfUtil.reenter("");
				}
	    	}

	    	//Check for Column Name
	    	    	
    		try
    		{
    	    		rs = null;
    	    		retStatus = 0;
    	    		// Translates the identifier into the column it matched (colnam) plus its
    	    		// subload and detail; a MocaException beeps, shows the error and forces
    	    		// re-entry.
    	    		rs = session.executeDSQL("get translated inventory identifier where id = '" + escapeQuotes(efInvtid.getText()) + "' and wh_id = '" + display.getVariable("global.wh_id") + "' ");
    	    	    			    		
    		    	rs.next();
    		    	
    		    	efColnam.setText(rs.getString("colnam"));
    		    	efOrigsub.setText(rs.getString("subnum"));
    		    	efOrigdtl.setText(rs.getString("dtlnum"));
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
	    	else if (retStatus != 0)
	    	{
			display.beep();
			frmMain.displayErrorMessage();
			return CMtfUtil.reenter("");
	    	}	    	
		
		// Detail level (lodlvl or serlvl D) requires the identifier to have translated to dtlnum;
		// its units become split_untqty, and it becomes the source detail.
		if(((display.getVariable("lodlvl").compareTo("D") == 0) || (display.getVariable("serlvl").compareTo("D") == 0)))
		{
			if (efColnam.getText().compareTo("dtlnum") != 0){
			display.beep();
			frmMain.promptMessageAnyKey("errInvalidDetail");
			return CMtfUtil.reenter("");
		}
		else {
			try
	    	    		{
	    	    			rs = null;
	    	    			retStatus = 0;
	    	    			rs = session.executeDSQL(
		    	    			"[select sum(untqty) " +
						"into :split_untqty " +
						"from invdtl where dtlnum = '" +
						escapeQuotes(efInvtid.getText()) + "'] ");
	    	    		}
	    	    		catch(MocaException e)
	    	    		{
	    	    			retStatus = e.getErrorCode();
	    	    		}
	    	    	
				if (rs != null && retStatus == 0)
	    	    		{
	    	    	    		retStatus = CMtfUtil.getResults(display);
		    	    			 	rs = session.getGlobalMocaResults();
		    	    			 	// The identifier itself becomes origdtl, the src_dtlnum later
		    	    			 	// passed to UNDIR_TRANSFER.
		    	    			 	efOrigdtl.setText(efInvtid.getText());
	    	    		}
	    	    		else if (retStatus != 0)
	    	    		{
			    	display.beep();
			    	frmMain.displayErrorMessage();
			    	return CMtfUtil.reenter("");
	    	    		}
			}
		}
		else if((display.getVariable("lodlvl").compareTo("S") == 0) || (display.getVariable("serlvl").compareTo("S") == 0))
		{
	    		// Subload level requires a subnum; its summed units become split_untqty, origsub
	    		// becomes the identifier, and origdtl is cleared.
	    		if (efColnam.getText().compareTo("subnum") != 0){
	    	    		display.beep();
	    	    		frmMain.promptMessageAnyKey("errInvalidSubload");
	    	    		return CMtfUtil.reenter("");
	    		}
	    		else {
	    	    		try
	    	    		{
	    	    			rs = null;
	    	    			retStatus = 0;
	    	    			rs = session.executeDSQL(
	    		    			"[select sum(untqty) untqty " +
							"into :split_untqty " +
							"from invdtl where subnum = '" +
							escapeQuotes(efInvtid.getText()) + "'] ");
	    	    		}
	    	    		catch(MocaException e)
	    	    		{
	    	    			retStatus = e.getErrorCode();
	    	    		}
	    	    	
				if (rs != null && retStatus == 0)
				{
		    	    		retStatus = CMtfUtil.getResults(display);
						rs = session.getGlobalMocaResults();
			    	    	efOrigsub.setText(efInvtid.getText());
			    	    	efOrigdtl.clear();
	    	    		   }			        
	    	    		else if (retStatus != 0)
	    	    		{
			    	display.beep();
			    	frmMain.displayErrorMessage();
			    	return CMtfUtil.reenter("");
				}
	    	    	}
	    	}
    	    	
    		// Determine the amount of inventory split off in the RF bucket    	    	
			try
    		{
    	    		rs = null;
    	    		retStatus = 0;
    	    		// Picks the footprint UOM with the largest unit count that divides
    	    		// split_untqty exactly, and the quantity in that UOM. For example,
    	    		// split_untqty 48 with footprint units 1, 12 and 24: all three divide 48,
    	    		// descending order puts 24 first, and rownum < 2 keeps it, giving usrspltqty 2
    	    		// in that UOM.
    	    		rs = session.executeDSQL(
    	    			"[select uomcod, uomqty into :uomcod, :usrspltqty from (select prtftp_dtl.uomcod, (" +
					efSplitUntqty.getText() + "/prtftp_dtl.untqty) uomqty " +
					"from prtftp_dtl " +
					"where prtnum = '" +
					efPrtnum.getText() +
					"' and prt_client_id = '" +
					efPrtClientId.getText() +
					"' and wh_id = '" +
					display.getVariable("global.wh_id") +
					"' and ftpcod = '" +
					efFtpcod.getText() +
					"' and mod(" +
					efSplitUntqty.getText() + ", " + "prtftp_dtl.untqty) " +
					"= 0 order by prtftp_dtl.untqty desc) where rownum < 2]");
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
	    			    	
			    	// lodlvl and serlvl are cleared after each identifier; onFormEntry fills them
			    	// again on the next entry.
			    	display.clearField("lodlvl");
			    	display.clearField("serlvl");

    	    return true;
    	}
    		}


	/**
	 * Field-exit check on the split UOM. It converts the typed quantity to units, converts the
	 * required split to units, and rejects a split that is empty, zero or larger than required.
	 */
	private class UsrspltuomActions extends CWidgetActionAdapter {
	//
	// Split quantity UOM
	//
	@Override
	public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {
    	    MocaResults rs = session.getGlobalMocaResults();
    	    int retStatus = 0;
	    
			try
    		{
				rs = null;
				retStatus = 0;
				// Converts the typed quantity and UOM into split_untqty; a conversion error shows
				// the error and re-enters the field.
				rs = session.executeDSQL(
					"  get quantity by uom for part " +
					"into :split_untqty " +
					"where prtnum = '" +
					efPrtnum.getText() +
					"' " +
					"  and prt_client_id = '" +
					efPrtClientId.getText() +
					"' " +
					"  and uomcod = '" +
					escapeQuotes(efUsrspltuom.getText()) +
					"' " +
					"  and uomqty = '" +
					escapeQuotes(efSpltqty.getText()) +
					"' " +
					"  and wh_id = '" +
					display.getVariable("global.wh_id") +
					"' " +
			    	    "  and ftpcod = '" +
					efFtpcod.getText() + "'");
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
	    	else if (retStatus != 0)
	    	{
	    		display.beep();
	    		frmMain.displayErrorMessage();
	    		return CMtfUtil.reenter("");
	    	}

			// Convert the required split quantity to units
			try
    			{
				rs = null;
				retStatus = 0;
				// Same conversion for the required split quantity and UOM shown on the form, into
				// spl_req_qty.
				rs = session.executeDSQL(
					"  get quantity by uom for part " +
					"into :spl_req_qty " +
					"where prtnum = '" +
					efPrtnum.getText() +
					"' " +
					"  and prt_client_id = '" +
					efPrtClientId.getText() +
					"' " +
					"  and uomcod = '" +
					efSpltqtyrqduom.getText() +
					"' " +
					"  and uomqty = '" +
					efSpltqtyrqd.getText() +
					"' " +
					"  and wh_id = '" +
					display.getVariable("global.wh_id") +
					"' " +
					"  and ftpcod = '" +
					efFtpcod.getText() + "'");
    			}
    			catch(MocaException e)
    			{
				retStatus = e.getErrorCode();
    			}
	
	    	if (rs != null && retStatus == 0)
	    	{
			retStatus = CMtfUtil.getResults(display);
			rs = session.getGlobalMocaResults();
			// Rejects an empty or "0" split_untqty, and one above the required units. For example,
			// a requirement of 2 in a 12-unit UOM gives spl_req_qty 24; typing 30 in a 1-unit UOM
			// gives split_untqty 30, and 24 < 30 triggers errInvalidQty.
			if((efSplitUntqty.getLength() == 0) || (efSplitUntqty.getText().equals("0")) || (Integer.parseInt(efSplreqqty.getText()) < Integer.parseInt(efSplitUntqty.getText())))
			{
				display.beep();
				frmMain.promptMessageAnyKey("errInvalidQty");
				return CMtfUtil.reenter("");
			}	
	    	}
	    	else if (retStatus != 0)
	    	{
			// A failed conversion of the required quantity is also reported as an invalid
			// quantity.
			display.beep();
			frmMain.promptMessageAnyKey("errInvalidQty");
			return CMtfUtil.reenter("");
	    	}
			
    	    return true;
	}
	}
}
