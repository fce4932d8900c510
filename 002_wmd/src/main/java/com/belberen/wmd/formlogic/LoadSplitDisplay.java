/*
 * Runs the handheld screen that steps an operator through loads split off during putaway,
 * transfer, pickup or deposit, and then hands off to the next screen. The constructor builds the
 * form, the hidden fields that hold state and two function-key commands, and run passes control to
 * the form. Its entry handler queries the distribution deposit loads on the device and branches on
 * the previous form kept in prvfrm. It may move inventory onto the device, record next-hop rows in
 * device_context, or launch deposit, audit or detail forms. Leaving the load-number field relabels
 * the load when its number was edited, and leaving the stopper field moves on to the next split
 * load held in four parallel comma-separated lists. A class-wide map, reached through synchronized
 * static methods, records which distributed loads and items sit on which device so the audit path
 * can find them later.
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
import com.belberen.mtf.foundation.presentation.IStaticText;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.WMDConstants;
import com.belberen.wmd.WMDErrors;
import com.belberen.wmd.mtfutil.CDistributionDepositForBulkPick;
import com.belberen.wmd.mtfutil.CDistributionDepositForDistro;
import com.belberen.wmd.mtfutil.CVehLodLimit;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;
import com.belberen.wmd.mtfutil.IDistributionDeposit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Form logic bound to the LOAD_SPLIT_DISPLAY form; the handlers share their state through the
 * hidden entry fields created in the constructor plus a few plain string fields.
 */
public class LoadSplitDisplay extends AFormLogic 
{
	/**********************************************************************
	 * Form class for load_split_display
	 **********************************************************************/

	public boolean formReturn; // Return From form

	// Actions

	public IWidgetActionValidator actLoadSplitDisplay;

	// Segments

	public IFormSegment segDef;

	// Widgets

	public IEntryField efCrossdocksuccessful;
	/**
	 * When it holds "1", onFormEntry runs its one-time routing block and then sets it to "0".
	 */
	public IEntryField efInitialrun;
	public IStaticText labLabel7;
	public IEntryField efLabelOnSplit;
	/**
	 * Row count of the distribution deposit query, taken on that one-time pass; exactly "1"
	 * triggers the next-hop bookkeeping at the end of the pass, and any other count sets inprog.
	 */
	public IEntryField efNumrows;
	public IEntryField efBack;
	public IEntryField efInprog;
	public IEntryField efJunk;
	public IEntryField efLodnum;
	/**
	 * Four parallel comma-separated lists in which element i of each describes the same split
	 * load; onFormEntry shows the first element and StopperActions drops it.
	 */
	public IEntryField efSplitLoads;
	public IEntryField efSplitPrtnums;
	public IEntryField efSplitTotqtys;
	public IEntryField efSplitStolocs;
	public IWidgetActionValidator actLodnum;
	/**
	 * Holds "1" when the shown load has an empty item number; this triggers the mixed-part label
	 * and, from the stopper, the split detail form.
	 */
	public IEntryField efMixedpart;
	/**
	 * Next srtseq for this device's split_trn_lod|nxtloc rows in device_context, or "0" when the
	 * device has none yet.
	 */
	public IEntryField efNxtseq;
	public IEntryField efOrglod;
	public IEntryField efPrtnum;
	public IEntryField efPrtnumInd;
	/**
	 * Name of the form that opened this one; most routing decisions in the handlers branch on its
	 * text.
	 */
	public IEntryField efPrvfrm;
	/**
	 * Load number as shown before any edit; LodnumActions compares the field against it to detect
	 * a relabel and copies it back when the rename fails.
	 */
	public IEntryField efSavLodnum;
	public IEntryField efSkpLoc;
	public IEntryField efDtlnum;
	public IEntryField efSrcloc;
	public IEntryField efStoloc;
	/**
	 * The only field enabled at construction; its text is never read, and leaving it fires
	 * StopperActions.
	 */
	public IEntryField efStopper;
	public IWidgetActionValidator actStopper;
	public IEntryField efSubdspflg;
	public IEntryField efSubnum;
	public IEntryField efTotqty;
	public IEntryField efTrknum;
	/**
	 * When "1", the end-of-pass routing opens DEPOSIT_A instead of the transfer or pickup form and
	 * resets the flag to "0".
	 */
	public IEntryField efFlowToDeposit;
	
	/**
	 * Initialised after the superclass constructor has run, so it reads the session's global map
	 * under WMDMTF at instance creation; a stored object of another type fails the cast. Used only
	 * for the unallocated-loads check on the putaway path.
	 */
	private CWmdMtfUtil wmdMtf = (CWmdMtfUtil)session.getGlobalObjMap().get("WMDMTF");
	
	public ICommand cmdFkeyDtlDisplay;
	public ICommand cmdFkeyItmDtl;
	
	/**
	 * Working copies of the split lists, loaded from the hidden fields in onFormEntry's
	 * nothing-left branch and trimmed by StopperActions, which relies on that copy having been
	 * made.
	 */
	public String splitLoads;
	public String splitPrtnums;
	public String splitTotqtys;
	public String splitStolocs;
	
	/**
	 * Warehouse and device read once at construction; only the device-inventory check near the end
	 * of onFormEntry uses these copies, and the other queries read the global variables again.
	 */
	private String whId;
	private String devCode;
	


		// Message Constants 
	public static final String ERR_INV_OPTION            = "errInvalidOption";
	/**
	 * Keys given to promptMessageAnyKey rather than message text.
	 */
	public static final String ERR_ON_MOVE_OR_LABEL_PRINT = "errOnMoveOrLabelPrint";
	public static final String ERR_PRODUCE_PALLET_LABEL = "errProducePalletLabel";
	public static final String ERR_RELABEL_LOAD		   	 = "errRelabelLoad";
	public static final String ERR_LODNUM_REQUIRED		   	 = "errLodnumRequired";
	public static final String ERR_LOD_EXISTS				= "errLodnumExists";
	public static final String ERR_GEN_LODNUM			   	 = "errGeneratingLoadNumber";
	
	public static final String MSG_ALLOC_LOC_WARNING		= "errAllocateLocationWarning";

	/**
	 * Builds every widget in one pass: hidden state fields first, then the read-only display
	 * fields, the stopper that advances the flow, and two function-key commands that are hidden
	 * but stay bound to their keys.
	 */
	public LoadSplitDisplay(IDisplay _display) throws Exception
	{
		super(_display);

		// Create the form
		frmMain = display.createForm("LOAD_SPLIT_DISPLAY");

		// Create the Actions

		actLoadSplitDisplay = new LoadSplitDisplayActions();
		frmMain.addWidgetAction(actLoadSplitDisplay);

		// Create the Segments

		segDef = frmMain.createSegment("segDef", false);

		// Create the Fields

		efInitialrun = segDef.createEntryField("InitialRun");
		// Fields in this group are hidden here and no handler makes them visible; they only carry
		// flags and context between handlers.
		efInitialrun.setVisible(false);
		efNumrows = segDef.createEntryField("NumRows");
		efNumrows.setVisible(false);
		efJunk = segDef.createEntryField("junk");
		efJunk.setVisible(false);
		efSubdspflg = segDef.createEntryField("subDspFlg");
		efSubdspflg.setVisible(false);
		efBack = segDef.createEntryField("back");
		efBack.setVisible(false);
		efPrvfrm = segDef.createEntryField("prvfrm");
		efPrvfrm.setVisible(false);
		efTrknum = segDef.createEntryField("trknum");
		efTrknum.setVisible(false);
		efSavLodnum = segDef.createEntryField("sav_lodnum");
		efSavLodnum.setVisible(false);
		efSrcloc = segDef.createEntryField("srcloc");
		efSrcloc.setVisible(false);
		efInprog = segDef.createEntryField("inprog");
		efInprog.setVisible(false);
		efLabelOnSplit = segDef.createEntryField("Label_on_Split");
		efLabelOnSplit.setVisible(false);
		efNxtseq = segDef.createEntryField("nxtseq");
		efNxtseq.setVisible(false);
		efMixedpart = segDef.createEntryField("mixedpart");
		efMixedpart.setVisible(false);
		efCrossdocksuccessful = segDef.createEntryField("CrossDockSuccessful");
		efCrossdocksuccessful.setVisible(false);

		// Create the Form Area

		frmMain.setTitle("ttlLoadSplitDsp");

		// Create the Entry Fields

		efOrglod = segDef.createEntryField("orglod", "Label2");
		efOrglod.setEnabled(false);
		efOrglod.setVisible(true);
		efOrglod.setEntryRequired(false);
		// The load number starts read-only; onFormEntry enables it and makes it required only when
		// the area's label-on-split value is "1".
		efLodnum = segDef.createEntryField("lodnum", "Label3");
		efLodnum.setEnabled(false);
		efLodnum.setVisible(true);
		efLodnum.setEntryRequired(false);
		actLodnum = new LodnumActions();
		efLodnum.addWidgetAction(actLodnum);
		efSplitLoads = segDef.createEntryField("split_loads");
		efSplitLoads.setVisible(false);
		efSplitPrtnums = segDef.createEntryField("split_prtnums");
		efSplitPrtnums.setVisible(false);
		efSplitTotqtys = segDef.createEntryField("split_totqtys");
		efSplitTotqtys.setVisible(false);
		efSplitStolocs = segDef.createEntryField("split_stolocs");
		efSplitStolocs.setVisible(false);
		// The sub-load number stays hidden until onFormEntry applies the case-id policy and
		// subDspFlg.
		efSubnum = segDef.createEntryField("subnum", "LblSubnum");
		efSubnum.setVisible(false);
		efStoloc = segDef.createEntryField("stoloc", "Label4");
		efStoloc.setEnabled(false);
		efStoloc.setVisible(true);
		efStoloc.setEntryRequired(false);
		efPrtnum = segDef.createEntryField("prtnum", "Label5");
		efPrtnum.setEnabled(false);
		efPrtnum.setVisible(true);
		efPrtnum.setEntryRequired(false);
		efTotqty = segDef.createEntryField("totqty", "Label6");
		efTotqty.setEnabled(false);
		efTotqty.setVisible(true);
		efTotqty.setEntryRequired(false);
		labLabel7 = segDef.createStaticText("Label7");

		efStopper = segDef.createEntryField("stopper");
		efStopper.setEnabled(true);
		efStopper.setVisible(true);
		efStopper.setEntryRequired(false);
		actStopper = new StopperActions();
		efStopper.addWidgetAction(actStopper);

		efSkpLoc = segDef.createEntryField("skploc");
		efSkpLoc.setVisible(false);
		efDtlnum = segDef.createEntryField("dtlnum");
		efDtlnum.setVisible(false);
		efFlowToDeposit = segDef.createEntryField("FlowToDeposit");
		efFlowToDeposit.setVisible(false);
		
		// Item indicator
		efPrtnumInd = segDef.createEntryField("PrtnumInd");
		efPrtnumInd.setEnabled(false);
		efPrtnumInd.setVisible(false);
		// The "*" shows only when setPrtnumIndicator finds the item text wider than its field;
		// after each clearForm the handlers set this text again.
		efPrtnumInd.setText("*");
		
		// Create the Forms Commands

		cmdFkeyItmDtl = new FkeyItmDtlCommand();
		cmdFkeyItmDtl.setVisible(false);
		frmMain.bind(cmdFkeyItmDtl);
		cmdFkeyItmDtl.bind(WMDConstants.VK_FKEY_ITMDTL);
		cmdFkeyDtlDisplay = new FkeyDtlDisplayCommand();
		cmdFkeyDtlDisplay.setVisible(false);
		frmMain.bind(cmdFkeyDtlDisplay);
		cmdFkeyDtlDisplay.bind(WMDConstants.VK_FKEY_DTL_DISPLAY);
		
		whId = display.getVariable("global.wh_id");
		devCode = display.getVariable("global.devcod");
	}

	/**********************************************************************
	 * run
	 *
	 * End user execution logic
	 **********************************************************************/
	 
	public void run() throws XInvalidState, XInvalidRequest,
		XInvalidArg, XFailedRequest, XFormAlreadyOnStack
	{
		// Control passes to the form; the work is done by the action handlers attached in the
		// constructor.
		frmMain.interact();
	}

	//
	//  PRIVATE INNER CLASSES FOR THIS FORM BEGIN HERE
	//
	private class FkeyDtlDisplayCommand extends ACommand
	{
		private static final long serialVersionUID = 0L;
		public FkeyDtlDisplayCommand()
		{
			super("cmdFkeyDtlDisplay", "FkeyDtlDisplay", "lblFkeyDtlDsp", '4');
		}
		/**
		 * Opens LOAD_SPLIT_DTL_DISPLAY only when CMtfUtil.length reports 1 for the load number,
		 * the test the class uses for a filled field; with 0 the key press does nothing.
		 */
		public void execute(IContainer _container)
			throws NullPointerException, ClassNotFoundException,
			XFormAlreadyOnStack, XInvalidState, XInvalidRequest, 
			XInvalidArg, XFailedRequest, MocaException
		{
                        AFormLogic newFrm = null;
                        if(CMtfUtil.length(efLodnum) == 1)
                        {
			newFrm = display.createFormLogic("LOAD_SPLIT_DTL_DISPLAY");
			newFrm.run();
                        }
		}
	}
	private class FkeyItmDtlCommand extends ACommand
	{
		private static final long serialVersionUID = 0L;
		public FkeyItmDtlCommand()
		{
			super("cmdFkeyItmDtl", "FkeyItmDtl", "lblFkeyItmDtl", '2');
		}
		/**
		 * LOAD_PICKUP runs first. Only after its run call returns is the item number read from
		 * efPrtnum into ITEM_DETAIL.prt_num, which is set before ITEM_DETAIL runs.
		 */
		public void execute(IContainer _container)
			throws NullPointerException, ClassNotFoundException,
			XFormAlreadyOnStack, XInvalidState, XInvalidRequest, 
			XInvalidArg, XFailedRequest, MocaException
		{
			AFormLogic newFrm = display.createFormLogic("LOAD_PICKUP");
			newFrm.run();
			AFormLogic newForm = display.createFormLogic("ITEM_DETAIL");
			display.setVariable("ITEM_DETAIL.prt_num", efPrtnum.getText());
			newForm.run();
		}
	}
	/**
	 * Exit handler for the load-number field, which is editable only when label-on-split is on; it
	 * turns an edit into a rename of the load in inventory.
	 */
	private class LodnumActions extends CWidgetActionAdapter
	{
		/**
		 * Skips everything when verify finds the field equal to efSavLodnum. Otherwise it requires
		 * a value, validates it as a new load number and renames the load. Each failure returns
		 * reenter so the operator stays on the field.
		 */
		public boolean onFieldExit(IInteractiveWidget _ef)
			throws Exception
		{
			int retStatus = 0;
			if (CMtfUtil.verify(efLodnum.getText(), efSavLodnum.getText()) == 0)
			{
				if (CMtfUtil.length(efLodnum) == 0)
				{
				 	frmMain.promptMessageAnyKey(ERR_LODNUM_REQUIRED);
					return CMtfUtil.reenter("");
				}
				if (CMtfUtil.length(efLodnum) == 1)
				{
					try
					{
						retStatus = 0;
						// Any MOCA error code from the validation is treated as a refusal, not
						// only one meaning the number is taken.
						session.executeDSQL("validate new load number where lodnum = '" + escapeQuotes(efLodnum.getText()) + "'and wh_id = '" + display.getVariable("global.wh_id") + "' ");
					}
					catch (MocaException e)
					{
						retStatus = e.getErrorCode();
					}
					// The new load number must not exist yet
					if (retStatus != 0)
					{
						frmMain.promptMessageAnyKey(ERR_LOD_EXISTS);
						return CMtfUtil.reenter("");
					}
				}
				try
				{
					retStatus = 0;
					// Renames the load at load level from the saved number to the typed one; both
					// ids have their quotes doubled by escapeQuotes, while the warehouse id is
					// inserted as read.
					session.executeDSQL(
						" change inventory identifier " + 
						"  where lodlvl = 'L' " + 
						"   and from_id = '" + escapeQuotes(efSavLodnum.getText()) + "'" + 
						"    and to_id = '" + escapeQuotes(efLodnum.getText()) + "'" + 
						"    and wh_id = '" + display.getVariable("global.wh_id") + "'");
				}
				catch (MocaException e)
				{
					retStatus = e.getErrorCode();
				}
				if (retStatus != 0)
				{
					display.beep();
					frmMain.promptMessageAnyKey(ERR_RELABEL_LOAD);
					// Copies the saved number back so the field matches inventory again;
					// efSavLodnum is left alone, so a retry compares against the same original.
					efLodnum.setText(efSavLodnum.getText());
					// Cursor on load number field 
					return CMtfUtil.reenter("");
				}
			}
			return true;
		}
	}

	private class StopperActions extends CWidgetActionAdapter
	{
		/**
		 * Runs in a fixed order. First a next-hop move for the transfer and pickup flows, then a
		 * device_context row for the load, then trimming of the split lists for the putaway and
		 * deposit flows. Last, it opens the form named in LOAD_SPLIT_DTL_DISPLAY.nxtfrm. Code
		 * after each run call continues once that call returns.
		 */
		public boolean onFieldExit(IInteractiveWidget _ef)
			throws Exception
		{
			AFormLogic newFrm = null;
			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;
			// Each of the three transfer and pickup flows asks the server to move the load's next
			// hop to this device; on failure the error is shown and a new instance of this same
			// form is run.
			if (CMtfUtil.verify(efPrvfrm.getText(), "UNDIR_TRANSFER") == 1)
			{
				try
				{
					rs = null;
					retStatus = 0;
					rs = session.executeDSQL("process inventory move for next hop" + " where lodnum = '" + escapeQuotes(efLodnum.getText()) + "' and nxtloc = '" + display.getVariable("global.devcod") + "' and wh_id = '" + display.getVariable("global.wh_id") + "'");
				}
				catch (MocaException e)
				{
					retStatus = e.getErrorCode();
				}
				if (retStatus != 0)
				{
					display.beep();
					frmMain.displayErrorMessage();
					frmMain.resetMessageLine();
					newFrm = display.createFormLogic("LOAD_SPLIT_DISPLAY");
					newFrm.run();
				}
			}
			if (CMtfUtil.verify(efPrvfrm.getText(), "UNDIR_CASE_TRANSFER") == 1)
			{
				try
				{
					rs = null;
					retStatus = 0;
					rs = session.executeDSQL("process inventory move for next hop" + " where lodnum = '" + escapeQuotes(efLodnum.getText()) + "' and nxtloc = '" + display.getVariable("global.devcod") + "' and wh_id = '" + display.getVariable("global.wh_id") + "'");
				}
				catch (MocaException e)
				{
					retStatus = e.getErrorCode();
				}
				if (retStatus != 0)
				{
					display.beep();
					frmMain.displayErrorMessage();
					frmMain.resetMessageLine();
					newFrm = display.createFormLogic("LOAD_SPLIT_DISPLAY");
					newFrm.run();
				}
			}
			if (CMtfUtil.verify(efPrvfrm.getText(), "PICKUP_A") == 1)
			{
				try
				{
					rs = null;
					retStatus = 0;
					rs = session.executeDSQL("process inventory move for next hop" + " where lodnum = '" + escapeQuotes(efLodnum.getText()) + "' and nxtloc = '" + display.getVariable("global.devcod") + "' and wh_id = '" + display.getVariable("global.wh_id") + "'");
				}
				catch (MocaException e)
				{
					retStatus = e.getErrorCode();
				}
				if (retStatus != 0)
				{
					display.beep();
					frmMain.displayErrorMessage();
					frmMain.resetMessageLine();
					newFrm = display.createFormLogic("LOAD_SPLIT_DISPLAY");
					newFrm.run();
				}
			}

			try
			{
				rs = null;
				retStatus = 0;
				// max(srtseq)+1 with a group by yields no row at all when the device has no such
				// entries, so the no-rows code is what starts the sequence at "0"; for example,
				// existing srtseq 0 and 1 give nxtseq 2.
				rs = session.executeDSQL("[select max(srtseq)+1 nxtseq into :nxtseq" + " from device_context" + " where devcod = '" + display.getVariable("global.devcod") + "' and wh_id = '" + display.getVariable("global.wh_id") + "' and dev_varnam = 'split_trn_lod|nxtloc' group by devcod, wh_id, dev_varnam ]");
			}
			catch (MocaException e)
			{
				retStatus = e.getErrorCode();
			}
			if (rs != null && retStatus == 0)
			{
				// The result set goes through CMtfUtil.getResults, whose return code becomes the
				// new status checked just below.
				retStatus = CMtfUtil.getResults(display);
				rs = session.getGlobalMocaResults();
			}
			if (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED)
			{
				efNxtseq.setText("0");
			}
			// Insert into device-context
			try
			{
				rs = null;
				retStatus = 0;
				// Records the load as 'lodnum|stoloc' under the next sequence number, for example
				// value L1|STG01 at srtseq 2; efNxtseq is inserted unquoted as a number.
				rs = session.executeDSQL("[insert into device_context" + "                                                                 " + " (devcod, wh_id, dev_varnam, srtseq, value," + "                                                " + " ins_dt, last_upd_dt, ins_user_id, last_upd_user_id)" + "                               " + " values" + "                                                                                     " + " ('" + display.getVariable("global.devcod") + "', '" + display.getVariable("global.wh_id") + "'," + "                                                     " + " 'split_trn_lod|nxtloc', " + efNxtseq.getText() + "," + "                                                       " + " '" + escapeQuotes(efLodnum.getText()) + "'||'|'||'" + efStoloc.getText() + "',    " + "                                                       " + " sysdate, sysdate, '" + display.getVariable("global.usr_id") + "', '" + display.getVariable("global.usr_id") + "')] ");
			}
			catch (MocaException e)
			{
				retStatus = e.getErrorCode();
			}

			// Split loads on stopper
			log.trace("The previous form(prefrm) of Load_Split_Display is: " + efPrvfrm.getText());
			// Only putaway and deposit flows advance through the split lists here.
			if (efPrvfrm.getText().equals("PUTAWAY_LOAD") 
			|| efPrvfrm.getText().equals("UNDIR_PUTAWAY")
			  || (efPrvfrm.getText().equals("DEPOSIT_A")) ) 
			 {
				// indexOf greater than 0 means a single-load list is left as it is. For example,
				// "L1, L2, L3" becomes "L2, L3", and each other list drops its own first element.
				// A list with no comma stays whole, because indexOf returns -1 and substring(0)
				// returns the full string.
				if (splitLoads.indexOf(',') > 0)
				{
					splitLoads = splitLoads.substring(splitLoads.indexOf(',') + 1).trim();
					splitPrtnums = splitPrtnums.substring(splitPrtnums.indexOf(',') + 1).trim();
					splitTotqtys = splitTotqtys.substring(splitTotqtys.indexOf(',') + 1).trim();
					splitStolocs = splitStolocs.substring(splitStolocs.indexOf(',') + 1).trim();
					efSplitLoads.setText(splitLoads);
					efSplitPrtnums.setText(splitPrtnums);
					efSplitTotqtys.setText(splitTotqtys);
					efSplitStolocs.setText(splitStolocs);
					// A comma left after trimming means more loads follow, so the detail form is
					// told to return here; "L2, L3" does this, while "L3" falls to the deposit or
					// return branch.
					if (splitLoads.indexOf(',') > 0)
					{
						display.setVariable("LOAD_SPLIT_DTL_DISPLAY.nxtfrm", "LOAD_SPLIT_DISPLAY");
					}
					else if(efPrvfrm.getText().equals("DEPOSIT_A"))
					{
						// Last split load goes back to deposit
						display.clearField("DEPOSIT_A.lodnum");						
						newFrm = display.createFormLogic("DEPOSIT_A");
						newFrm.run();
					}
					else
					{
						// Outside the deposit flow, the last split load ends this form.
						frmMain.formReturn();
					}
				}
			}

			// Bring mixed load to Load_split_Dtl
			 if (CMtfUtil.verify(efMixedpart.getText(), "1") == 1)
			{
				// A mixed load is shown item by item on the split detail form before the flow
				// continues.
				newFrm = display.createFormLogic("LOAD_SPLIT_DTL_DISPLAY");
				newFrm.run();
			}

			// DEPOSIT_A reads its load number from this variable, so it is set before the form is
			// created by name.
			if (CMtfUtil.verify(display.getVariable("LOAD_SPLIT_DTL_DISPLAY.nxtfrm"), "DEPOSIT_A") == 1)
			{
				display.setVariable("DEPOSIT_A.lodnum", efLodnum.getText());
			}
			// The next form is whatever name LOAD_SPLIT_DTL_DISPLAY.nxtfrm holds, set earlier in
			// this handler or in onFormEntry.
			newFrm = display.createFormLogic(display.getVariable("LOAD_SPLIT_DTL_DISPLAY.nxtfrm"));
			newFrm.run();
			
			return true;
		}
	}


	/**
	 * Form-level handler that holds the main routing logic, run on each entry to the form.
	 */
	private class LoadSplitDisplayActions extends CWidgetActionAdapter
	{
    	/**
    	 * Asks CVehLodLimit whether the device has reached the vehicle load-limit policy; a
    	 * non-zero result records strFrm as the form to return to and runs DEPOSIT_A before the
    	 * caller carries on.
    	 */
    	private void validateVehLodLimit(String strFrm) throws Exception
		{
    		int retStatus = 0;
    		AFormLogic newFrm = null;
			retStatus = CVehLodLimit.checkVehLoadLimit(display.getVariable("INIT_POLICIES.veh_lod_limit"), display.getVariable("global.wh_id"), display.getVariable("global.devcod"), session);
    		if (retStatus != 0)
    		{
    			log.trace("The device has reached its load limit. Initiating product deposit");
    			display.setVariable("INIT_POLICIES.prvfrm", strFrm);
				newFrm = display.createFormLogic("DEPOSIT_A");
				newFrm.run();
    		}
		}
		/**
		 * Works through these steps in order: a threshold-split deposit, sub-load visibility, a
		 * back request, a putaway distro check, then the distribution deposit query. That query's
		 * outcome picks one of three paths: a load to show and route, an audit of items still
		 * remembered on the device, or the split-list path when nothing remains.
		 */
		public boolean onFormEntry(IForm _frm)
			throws Exception
		{
			AFormLogic newFrm = null;
			MocaResults rs = session.getGlobalMocaResults();
			int retStatus = 0;
			efPrtnum.setEnabled(false);
			// A pending threshold-split load is deposited first, and the entry then continues with
			// inprog set to "1".
			if (display.getVariable("THRESH_SPLIT.spltlod").length() != 0)
			{
				display.setVariable("DEPOSIT_A.lodnum", display.getVariable("THRESH_SPLIT.spltlod"));
				efInprog.setText("1");
				newFrm = display.createFormLogic("DEPOSIT_A");
				newFrm.run();
			}
			// With the case-id policy on, the sub-load shows read-only only when it has a value.
			if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.casidn_flg"), "1") == 1)
			{
				if (CMtfUtil.length(efSubnum) == 1)
				{
					efSubnum.setEnabled(false);
					efSubnum.setVisible(true);
					efSubnum.setEntryRequired(false);
				}
				else if (CMtfUtil.length(efSubnum) == 0)
				{
					efSubnum.setVisible(false);
				}
			}
			// Runs after the case-id block, so subDspFlg decides in the end whether the sub-load
			// shows.
			if (CMtfUtil.verify(efSubdspflg.getText(), "1") == 1)
			{
				efSubnum.setEnabled(false);
				efSubnum.setVisible(true);
				efSubnum.setEntryRequired(false);
			}
			else if (CMtfUtil.verify(efSubdspflg.getText(), "1") == 0)
			{
				efSubnum.setVisible(false);
			}
			// A back request is cleared to "0" before jumping to the form recorded in
			// INIT_POLICIES.prvfrm.
			if (CMtfUtil.verify(efBack.getText(), "1") == 1)
			{
				efBack.setText("0");
				newFrm = display.createFormLogic(display.getVariable("INIT_POLICIES.prvfrm"));
				newFrm.run();
			}
			else if (CMtfUtil.verify(efBack.getText(), "1") == 0)
			{
				// An empty select raises MocaException, so reaching the result check means a
				// device_context load outside invmov was found alongside distro-flagged details,
				// and PUTAWAY_LOAD is run again.
				if (CMtfUtil.verify(efPrvfrm.getText(), "PUTAWAY_LOAD") == 1)
				{
					try
					{
						rs = null;
						retStatus = 0;
						rs = session.executeDSQL(
                             "   [select 'X' " + 
                             "    from device_context " + 
                             "   where dev_varnam = 'lodnum' " +
                             "     and devcod = '" + display.getVariable("global.devcod") + "'" +
                             "     and wh_id = '" + display.getVariable("global.wh_id") + "'" +
                             "     and value not in (select lodnum " + 
                             "                         from invmov " + 
                             "                        where wh_id = '" + display.getVariable("global.wh_id") + "')" + 
                             " and exists ( " + 
                             "    select '1' " + 
                             "       from invlod,invsub," + 
                             "            invdtl,device_context" + 
                             "      where invdtl.subnum = invsub.subnum " + 
                             "        and invsub.lodnum = invlod.lodnum " + 
                             "        and invdtl.distro_flg = '1'" + 
                             "        and invlod.lodnum = " + 
                             "           device_context.value" + 
                             "        and invdtl.distro_id is not null)]");
						if (rs != null && retStatus == 0)
						{
							newFrm = display.createFormLogic("PUTAWAY_LOAD");
							newFrm.run();
						}
					}
					catch (MocaException e)
					{
						retStatus = e.getErrorCode();
					}
				}
				
        		// Snapshot of the loads remembered on this device, taken before the deposit query
        		// and used only when that query finds nothing.
        		Collection<DistributedLoad> loadsAssigned = distributedLoadsAssignedToDevice(display.getVariable("global.devcod"));
                	
				try
				{
					rs = null;
					retStatus = 0;
					// An empty PUT_TO_STORE.skploc is sent as 0, so the unquoted skploc argument
					// is never blank.
					rs = session.executeDSQL(" list rf distribution deposit loads where skploc = " + (display.getVariable("PUT_TO_STORE.skploc").isEmpty() ? "0" : display.getVariable("PUT_TO_STORE.skploc")) + " and devcod = '" + display.getVariable("global.devcod") + "' and wh_id = '" + display.getVariable("global.wh_id") + "'");
				}
				catch (MocaException e)
				{
					retStatus = e.getErrorCode();
				}
				if (rs != null && retStatus == 0)
				{
					retStatus = CMtfUtil.getResults(display);
					rs = session.getGlobalMocaResults();
				}
				if (retStatus == 0)
				{
					// Publishes the first row's values under LOAD_SPLIT_DISPLAY variable names,
					// for the steps and forms that follow.
					display.setVariable("LOAD_SPLIT_DISPLAY.lodnum", CMtfUtil.getValue(rs, "lodnum"));
					display.setVariable("LOAD_SPLIT_DISPLAY.stoloc", CMtfUtil.getValue(rs, "stoloc"));
					display.setVariable("LOAD_SPLIT_DISPLAY.prtnum", CMtfUtil.getValue(rs, "prtnum"));
					display.setVariable("LOAD_SPLIT_DISPLAY.dtlnum", CMtfUtil.getValue(rs, "dtlnum"));
					display.setVariable("LOAD_SPLIT_DISPLAY.totqty", CMtfUtil.getValue(rs, "totqty"));
					display.setVariable("LOAD_SPLIT_DISPLAY.skploc", CMtfUtil.getValue(rs, "skploc"));
					IDistributionDeposit distributionOperator = createDistributionInstance(CMtfUtil.getValue(rs, "dtlnum"));
					// No distro or bulk-pick detail, so the load goes to deposit first. With a
					// null operator the first area test then takes its else branch, and the
					// distribution-enabled block further down is skipped.
					if(distributionOperator == null) 
					{
						newFrm = display.createFormLogic("DEPOSIT_A");
						newFrm.run();
					}
					// An empty item field marks the load as mixed.
					efMixedpart.setText("0");
					if (CMtfUtil.length(efPrtnum) == 0)
					{
						efMixedpart.setText("1");
					}
					if (CMtfUtil.verify(efInitialrun.getText(), "1") == 1)
					{
						efInitialrun.setText("0");
						if (rs != null)
						{
							efNumrows.setText(Integer.toString(rs.getRowCount()));
						}
						else
						{
							efNumrows.setText(Integer.toString(0));
						}
						// verify gives 0 against "1" for zero or several rows; for example, 3
						// loads sets inprog to "1".
						if (CMtfUtil.verify(efNumrows.getText(), "1") == 0)
						{
							efInprog.setText("1");
						}
						
						// Transfer and pickup flows record their own name as the form to return to
						// and have the detail form come back here.
						if (CMtfUtil.verify(efPrvfrm.getText(), "UNDIR_TRANSFER") == 1)
						{
							display.setVariable("INIT_POLICIES.prvfrm", "UNDIR_TRANSFER");
							display.setVariable("LOAD_SPLIT_DTL_DISPLAY.nxtfrm", "LOAD_SPLIT_DISPLAY");
						}
						if (CMtfUtil.verify(efPrvfrm.getText(), "UNDIR_CASE_TRANSFER") == 1)
						{
							display.setVariable("INIT_POLICIES.prvfrm", "UNDIR_CASE_TRANSFER");
							display.setVariable("LOAD_SPLIT_DTL_DISPLAY.nxtfrm", "LOAD_SPLIT_DISPLAY");
						}
						if (CMtfUtil.verify(efPrvfrm.getText(), "PICKUP_A") == 1)
						{
							display.setVariable("INIT_POLICIES.prvfrm", "PICKUP_A");
							display.setVariable("LOAD_SPLIT_DTL_DISPLAY.nxtfrm", "LOAD_SPLIT_DISPLAY");
						}

						// Putaway goes on to deposit after the detail form. The return form
						// depends on whether IDENTIFY_LOAD still holds a load, IDENTIFY_NEXT_LOAD
						// does, or an undirected unpick is in progress. In the last case
						// IDENTIFY_LOAD's fields are cleared.
						if (CMtfUtil.verify(efPrvfrm.getText(), "PUTAWAY_LOAD") == 1)
						{
							display.setVariable("LOAD_SPLIT_DTL_DISPLAY.nxtfrm", "DEPOSIT_A");

							if (CMtfUtil.length(display.getEntryField("IDENTIFY_LOAD.lodnum")) == 1)
							{
								display.setVariable("IDENTIFY_LOAD.prev_form", "PUTAWAY_LOAD");
								display.setVariable("INIT_POLICIES.prvfrm", "IDENTIFY_LOAD");
							}
							else if (display.getVariable("IDENTIFY_NEXT_LOAD.lodnum").length() > 0)
							{
								display.setVariable("INIT_POLICIES.prvfrm", "IDENTIFY_NEXT_LOAD");
							}
							else if (CMtfUtil.length(display.getEntryField("IDENTIFY_LOAD.lodnum")) == 0)
							{
								if (CMtfUtil.verify(display.getVariable("UNDIR_UNPICK.inprog"), "1") == 1)
								{
									display.setVariable("INIT_POLICIES.prvfrm", "UNDIR_UNPICK");
								}
								else if (CMtfUtil.verify(display.getVariable("UNDIR_UNPICK.inprog"), "1") == 0)
								{
									display.setVariable("INIT_POLICIES.prvfrm", "IDENTIFY_LOAD");
									display.clearField("IDENTIFY_LOAD.lodnum");
									display.clearField("IDENTIFY_LOAD.prtnum");
									display.clearField("IDENTIFY_LOAD.lodlvl");
									display.clearField("IDENTIFY_LOAD.rcvqty");
									display.clearField("IDENTIFY_LOAD.rcvuom");
									display.clearField("IDENTIFY_LOAD.untpak");
									display.clearField("IDENTIFY_LOAD.untcas");
									display.clearField("IDENTIFY_LOAD.untpal");
									display.clearField("IDENTIFY_LOAD.stduntpak");
									display.clearField("IDENTIFY_LOAD.stduntcas");
									display.clearField("IDENTIFY_LOAD.stduntpal");
									display.clearField("IDENTIFY_LOAD.untqty");
								}
							}
						}
						
						// Post-receive services run only for putaway outside an undirected unpick,
						// when the exit-point policy is "1" and verify finds the load's inventory
						// type different from the work-order type.
						if (CMtfUtil.verify(efPrvfrm.getText(), "PUTAWAY_LOAD") == 1 && CMtfUtil.verify(display.getVariable("UNDIR_UNPICK.inprog"), "1") == 0 && CMtfUtil.verify(display.getVariable("INIT_POLICIES.wko_invtyp"), display.getVariable("PUTAWAY_LOAD.invtyp")) == 0 && CMtfUtil.verify(display.getVariable("INIT_POLICIES.exitpntpostreceive"), "1") == 1)
						{
							display.setVariable("GET_SERVICES.exitpnt_typ", "SERVICE-INBOUND");
							display.setVariable("GET_SERVICES.exitpnt", "POST-RECEIVE");
							display.setVariable("GET_SERVICES.invtid", display.getVariable("PUTAWAY_LOAD.lodnum"));
							display.setVariable("GET_SERVICES.trknum", display.getVariable("PUTAWAY_LOAD.trknum"));
							display.setVariable("GET_SERVICES.supnum", display.getVariable("PUTAWAY_LOAD.supnum"));
							display.setVariable("GET_SERVICES.invnum", display.getVariable("PUTAWAY_LOAD.invnum"));
							display.setVariable("GET_SERVICES.client_id", display.getVariable("PUTAWAY_LOAD.client_id"));
							newFrm = display.createFormLogic("GET_SERVICES", MtfConstants.EFlow.SHOW_FORM);
							newFrm.run();
						}
						
						// Distribution not enabled in the area: deposit what is on the device
						if ((distributionOperator != null) 
								&& (! distributionOperator.checkDistributionEnabledInArea(efStoloc.getText(), display.getVariable("global.wh_id")))) 
						{
							// Distribution is off at the load's location, so what is on the device
							// is listed; only its first row is used, and an empty list leaves rs
							// null so nothing happens.
							try
							{
								rs = null;
								rs = session.executeDSQL(" list inventory " +
								                          "  where stoloc = '" + display.getVariable("global.devcod") + "'" +
								                          "    and wh_id = '" + display.getVariable("global.wh_id") + "'");
							}
							catch (MocaException e)
							{
							}
							if (rs != null)
							{
								rs.next();
								// With IDENTIFY_LOAD as the return form the handler stops and
								// returns false instead of depositing.
								if (display.getVariable("INIT_POLICIES.prvfrm").equals("IDENTIFY_LOAD"))
								{
									return false;
								}
								else
								{
									display.setVariable("DEPOSIT_A.lodnum", CMtfUtil.getValue(rs, "lodnum"));
									efInprog.setText("0");
									newFrm = display.createFormLogic("DEPOSIT_A");
									newFrm.run();
								}
							}
						}
						else
						{
							// Confirms whether the load already sits on the device; the no-rows
							// code from this check is what triggers the move below.
							try
							{
								rs = null;
								retStatus = 0;
								rs = session.executeDSQL("[select 'X' from invlod where stoloc = '" + display.getVariable("global.devcod") + "' and lodnum = '" + escapeQuotes(efLodnum.getText()) + "' and wh_id = '" + display.getVariable("global.wh_id") + "'] ");
							}
							catch (MocaException e)
							{
								retStatus = e.getErrorCode();
							}
							// Move the load if the result set is empty.
							if (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED)
							{
								try
								{
									rs = null;
									retStatus = 0;
									rs = session.executeDSQL(" move inventory where srclod = '" + escapeQuotes(efLodnum.getText()) + "' and dstloc = '" + display.getVariable("global.devcod") + "' and wh_id = '" + display.getVariable("global.wh_id") + "' ");
								}
								catch (MocaException e)
								{
									retStatus = e.getErrorCode();
								}
								if (retStatus != 0)
								{
									display.beep();
									frmMain.displayErrorMessage();
									frmMain.resetMessageLine();
								}
							}
							// Inventory detail with distribution or pick work
							try
							{
								rs = null;
								retStatus = 0;
								// Looks for the current detail carrying distribution or pick work;
								// only such a detail leads to the point-to-store form.
								rs = session.executeDSQL(
                                                                   "list inventory where dtlnum = '" + efDtlnum.getText() + "'" + 
                                                                   " and wh_id = '" + display.getVariable("global.wh_id") + "'" +
                                                                   " and [(invdtl.distro_id is not null or invdtl.wrkref is not null)] ");
							}
							catch (MocaException e)
							{
								retStatus = e.getErrorCode();
							}
							 //Reassign the load to the device for distribution where prt_num and prt_client match. if not then
							 //audit distribution
							if (rs != null && retStatus == 0)
							{  
							   rs.next();
							   // Remembers in the class-wide map that this load is on the device
							   // with this item as 'prtnum|prt_client_id'; the audit path pops
							   // these items when the deposit query later returns nothing.
							   DistributedLoad distributedLoad = assignLoadToDevice(efLodnum.getText(), display.getVariable("global.devcod"));
							   String[] fields = {rs.getString("prtnum"), rs.getString("prt_client_id")};
							   distributedLoad.pushItem(fields);
							   distributedLoad.setStoloc(efStoloc.getText());            
							   
							   // PRCS_PTS_DTL starts with InitialRun 1, this form's detail number,
							   // storage location as destination and skip location.
							   display.setVariable("PRCS_PTS_DTL.dtlnum", efDtlnum.getText());
							   display.setVariable("PRCS_PTS_DTL.InitialRun", ((Integer) 1).toString());
							   display.setVariable("PRCS_PTS_DTL.dstloc", efStoloc.getText());
							   display.setVariable("PRCS_PTS_DTL.skploc", efSkpLoc.getText());
                                                           newFrm = display.createFormLogic("PRCS_PTS_DTL");
							   newFrm.run();
							 }
							 else if (retStatus != 0 && retStatus != WMDErrors.eDB_NO_ROWS_AFFECTED)
							 {
   							   display.beep();
							   frmMain.displayErrorMessage();
							   frmMain.resetMessageLine();
							 }
						}

						// With exactly one load, the next sequence is fetched again and each flow
						// records the load's next hop before returning to its form.
						if (CMtfUtil.verify(efNumrows.getText(), "1") == 1)
						{
							try
							{
								rs = null;
								retStatus = 0;
								rs = session.executeDSQL("[select max(srtseq)+1 nxtseq into :nxtseq" + " from device_context" + " where devcod = '" + display.getVariable("global.devcod") + "' and wh_id = '" + display.getVariable("global.wh_id") + "' and dev_varnam = 'split_trn_lod|nxtloc' group by devcod, wh_id, dev_varnam ]");
							}
							catch (MocaException e)
							{
								retStatus = e.getErrorCode();
							}
							if (rs != null && retStatus == 0)
							{
								retStatus = CMtfUtil.getResults(display);
								rs = session.getGlobalMocaResults();
							}
							if (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED)
							{
								efNxtseq.setText("0");
							}
							if (CMtfUtil.verify(efPrvfrm.getText(), "UNDIR_TRANSFER") == 1)
							{
								if (CMtfUtil.length(efStoloc) == 0)
								{
									// An empty storage location only marks the transfer as in
									// progress; no move or insert happens.
									display.setVariable("UNDIR_TRANSFER.inprog", "1");
								}
								else if (CMtfUtil.length(efStoloc) == 1)
								{
									try
									{
										rs = null;
										retStatus = 0;
										rs = session.executeDSQL("process inventory move for next hop" + " where lodnum = '" + escapeQuotes(efLodnum.getText()) + "' and nxtloc = '" + display.getVariable("global.devcod") + "' and wh_id = '" + display.getVariable("global.wh_id") + "'");
									}
									catch (MocaException e)
									{
										retStatus = e.getErrorCode();
									}
									if (retStatus != 0)
									{
										display.beep();
										frmMain.displayErrorMessage();
										frmMain.resetMessageLine();
									}
									else if (retStatus == 0)
									{
										try
										{
											rs = null;
											retStatus = 0;
											rs = session.executeDSQL("[insert into device_context" + "                                                                              " + " (devcod, wh_id, dev_varnam, srtseq, value," + "                                                               " + " ins_dt, last_upd_dt, ins_user_id, last_upd_user_id)" + "                            " + " values" + "                                                                                  " + " ('" + display.getVariable("global.devcod") + "', '" + display.getVariable("global.wh_id") + "'," + "                                          " + " 'split_trn_lod|nxtloc', " + efNxtseq.getText() + "," + "                                            " + " '" + escapeQuotes(efLodnum.getText()) + "'||'|'||'" + efStoloc.getText() + "', " + "                                              " + " sysdate, sysdate, '" + display.getVariable("global.usr_id") + "', '" + display.getVariable("global.usr_id") + "')] ");
										}
										catch (MocaException e)
										{
											retStatus = e.getErrorCode();
										}
									}
								}	
								
								// Checked after the bookkeeping; if the limit is reached DEPOSIT_A
								// runs first, with UNDIR_TRANSFER as the form to return to.
								validateVehLodLimit("UNDIR_TRANSFER");	
								
								// The flow-to-deposit flag is consumed here, and the next form is
								// chosen before the screen is cleared.
								if (efFlowToDeposit.getText().equals("1"))
								{
									efFlowToDeposit.setText("0");
									display.setVariable("DEPOSIT_A.lodnum", efLodnum.getText());
									newFrm = display.createFormLogic("DEPOSIT_A");
								}
								else
								{
									newFrm = display.createFormLogic("UNDIR_TRANSFER");
								}
								// Clean up entry fields.
								frmMain.clearForm();
	                			// clearForm runs first, so the indicator text is set again before
	                			// the next form runs.
	                			efPrtnumInd.setText("*");

								newFrm.run();
							}
							// Case transfers skip the empty-location test and, unless flowing to
							// deposit, go to UNDIR_TRANSFER rather than a form of their own name.
							if (CMtfUtil.verify(efPrvfrm.getText(), "UNDIR_CASE_TRANSFER") == 1)
							{	
									try
									{
										rs = null;
										retStatus = 0;
										rs = session.executeDSQL("process inventory move for next hop" 
												+ " where lodnum = '" + escapeQuotes(efLodnum.getText()) + "'" 
												+ " and nxtloc = '" + display.getVariable("global.devcod") + "'" 
												+ " and wh_id = '" + display.getVariable("global.wh_id") + "'");
									}
									catch (MocaException e)
									{
										retStatus = e.getErrorCode();
									}
									if (retStatus != 0)
									{
										display.beep();
										frmMain.displayErrorMessage();
										frmMain.resetMessageLine();
									}
									else if (retStatus == 0)
									{
										try
										{
											rs = null;
											retStatus = 0;
											rs = session.executeDSQL("[insert into device_context" 
													+ "                                                                                 " 
													+ " (devcod, wh_id, dev_varnam, srtseq, value," 
													+ "                                                              " 
													+ " ins_dt, last_upd_dt, ins_user_id, last_upd_user_id)" 
													+ "                           " 
													+ " values" 
													+ "                                                                                " 
													+ " ('" + display.getVariable("global.devcod") + "', '" 
													+ display.getVariable("global.wh_id") + "'," 
													+ "                                        " 
													+ " 'split_trn_lod|nxtloc', " + efNxtseq.getText() + "," 
													+ "                                          " 
													+ " '" + escapeQuotes(efLodnum.getText()) + "'||'|'||'" 
													+ efStoloc.getText() + "', " 
													+ "                                            " 
													+ " sysdate, sysdate, '" 
													+ display.getVariable("global.usr_id") + "', '" 
													+ display.getVariable("global.usr_id") + "')] ");
										}
										catch (MocaException e)
										{
											retStatus = e.getErrorCode();
										}
									}
										validateVehLodLimit("UNDIR_CASE_TRANSFER");
										if (efFlowToDeposit.getText().equals("1"))
										{
											efFlowToDeposit.setText("0");
											display.setVariable("DEPOSIT_A.lodnum", efLodnum.getText());
											newFrm = display.createFormLogic("DEPOSIT_A");
										}
										else
										{
											newFrm = display.createFormLogic("UNDIR_TRANSFER");
										}
										// Clean up entry fields.
										frmMain.clearForm();
					        			efPrtnumInd.setText("*");

										newFrm.run();
							}
							if (CMtfUtil.verify(efPrvfrm.getText(), "PICKUP_A") == 1)
							{
								try
								{
									rs = null;
									retStatus = 0;
									rs = session.executeDSQL("process inventory move for next hop" + " where lodnum = '" + escapeQuotes(efLodnum.getText()) + "' and nxtloc = '" + display.getVariable("global.devcod") + "' and wh_id = '" + display.getVariable("global.wh_id") + "'");
								}
								catch (MocaException e)
								{
									retStatus = e.getErrorCode();
								}
								if (retStatus != 0)
								{
									display.beep();
									frmMain.displayErrorMessage();
									frmMain.resetMessageLine();
								}
								else if (retStatus == 0)
								{
									try
									{
										rs = null;
										retStatus = 0;
										rs = session.executeDSQL("[insert into device_context" + "                                                                                 " + " (devcod, wh_id, dev_varnam, srtseq, value," + "                                                              " + " ins_dt, last_upd_dt, ins_user_id, last_upd_user_id)" + "                           " + " values" + "                                                                                  " + " ('" + display.getVariable("global.devcod") + "', '" + display.getVariable("global.wh_id") + "'," + "                                          " + " 'split_trn_lod|nxtloc', " + efNxtseq.getText() + "," + "                                            " + " '" + escapeQuotes(efLodnum.getText()) + "'||'|'||'" + efStoloc.getText() + "', " + "                                              " + " sysdate, sysdate, '" + display.getVariable("global.usr_id") + "', '" + display.getVariable("global.usr_id") + "')] ");
									}
									catch (MocaException e)
									{
										retStatus = e.getErrorCode();
									}
								}
								validateVehLodLimit("PICKUP_A");
								if (efFlowToDeposit.getText().equals("1"))
								{
									efFlowToDeposit.setText("0");
									display.setVariable("DEPOSIT_A.lodnum", efLodnum.getText());
									newFrm = display.createFormLogic("DEPOSIT_A");
								}
								else
								{
									newFrm = display.createFormLogic("PICKUP_A");
								}
								// Clean up entry fields.
								frmMain.clearForm();
			        			efPrtnumInd.setText("*");
								newFrm.run();
							}
							// Putaway records the hop without a move call; checkUnallocatedLoads
							// then decides, with its no-rows code leading to DEPOSIT_A with
							// storedOption cleared, and any other code back to PUTAWAY_LOAD.
							if (CMtfUtil.verify(efPrvfrm.getText(), "PUTAWAY_LOAD") == 1)
							{
								try
								{
									rs = null;
									retStatus = 0;
									rs = session.executeDSQL("[insert into device_context" + "                                                                           " + " (devcod, wh_id, dev_varnam, srtseq, value," + "                                                        " + " ins_dt, last_upd_dt, ins_user_id, last_upd_user_id)" + "                       " + " values" + "                                                                              " + " ('" + display.getVariable("global.devcod") + "', '" + display.getVariable("global.wh_id") + "'," + "                                      " + " 'split_trn_lod|nxtloc', " + efNxtseq.getText() + "," + "                                        " + " '" + escapeQuotes(efLodnum.getText()) + "'||'|'||'" + efStoloc.getText() + "', " + "                                          " + " sysdate, sysdate, '" + display.getVariable("global.usr_id") + "', '" + display.getVariable("global.usr_id") + "')] ");
								}
								catch (MocaException e)
								{
									retStatus = e.getErrorCode();
								}
								if (WMDErrors.eDB_NO_ROWS_AFFECTED == wmdMtf.checkUnallocatedLoads())
								{
									// Clean up entry fields.
									frmMain.clearForm();
				        			efPrtnumInd.setText("*");

									display.setVariable("PUTAWAY_LOAD.storedOption", "");
									newFrm = display.createFormLogic("DEPOSIT_A");
									newFrm.run();
								}
								else
								{
									newFrm = display.createFormLogic("PUTAWAY_LOAD");
									newFrm.run();
								}
							}
						}
					}
					// Distribution enabled in the area
					if ((distributionOperator != null) && (distributionOperator.checkDistributionEnabledInArea(efStoloc.getText(), display.getVariable("global.wh_id")))) 
					{
						// This block runs on every entry whose deposit query succeeded with
						// distribution enabled at the location, not only on the one-time pass, and
						// repeats the move-to-device and point-to-store steps.
						try
						{
							rs = null;
							retStatus = 0;
							rs = session.executeDSQL("[select 'X' from invlod where stoloc = '" + display.getVariable("global.devcod") + "' and lodnum = '" + escapeQuotes(efLodnum.getText()) + "' and wh_id = '" + display.getVariable("global.wh_id") + "'] ");
						}
						catch (MocaException e)
						{
							retStatus = e.getErrorCode();
						}
						// Move the load if the result set is empty.
						if (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED)
						{
							try
							{
								rs = null;
								retStatus = 0;
								rs = session.executeDSQL(" move inventory where srclod = '" + escapeQuotes(efLodnum.getText()) + "' and dstloc = '" + display.getVariable("global.devcod") + "' and wh_id = '" + display.getVariable("global.wh_id") + "' ");
							}
							catch (MocaException e)
							{
								retStatus = e.getErrorCode();
							}
							if (retStatus != 0)
							{
								display.beep();
								frmMain.displayErrorMessage();
								frmMain.resetMessageLine();
							}
						}
						// Inventory detail with distribution or pick work
						try
						{
							rs = null;
							retStatus = 0;
							rs = session.executeDSQL(
                                                         "list inventory where dtlnum = '" + efDtlnum.getText() + "'" + 
                                                         " and wh_id = '" + display.getVariable("global.wh_id") + "'" +
                                                         " and [(invdtl.distro_id is not null or invdtl.wrkref is not null)]");
						}
						catch (MocaException e)
						{
							retStatus = e.getErrorCode();
						}
						//Reassign the load to the device for distribution where prt_num and prt_client match. if not then
						//audit distribution
						if (rs != null && retStatus == 0)
						{  
						   rs.next();                   
						   DistributedLoad distributedLoad = assignLoadToDevice(efLodnum.getText(), display.getVariable("global.devcod"));
						   String[] fields = {rs.getString("prtnum"), rs.getString("prt_client_id")};
						   distributedLoad.pushItem(fields);
						   distributedLoad.setStoloc(efStoloc.getText());
						
						   display.setVariable("PRCS_PTS_DTL.dtlnum", efDtlnum.getText());
						   display.setVariable("PRCS_PTS_DTL.InitialRun", ((Integer) 1).toString());
						   display.setVariable("PRCS_PTS_DTL.dstloc", efStoloc.getText());
						   display.setVariable("PRCS_PTS_DTL.skploc", efSkpLoc.getText());
						   newFrm = display.createFormLogic("PRCS_PTS_DTL");
						   newFrm.run();
						}
						 else if (retStatus != 0 && retStatus != WMDErrors.eDB_NO_ROWS_AFFECTED)
						 {
						   display.beep();
						   frmMain.displayErrorMessage();
						   frmMain.resetMessageLine();
						 }
					}
						
					// The shown load number becomes the new baseline, so LodnumActions treats only
					// later edits as relabels.
					efSavLodnum.setText(efLodnum.getText());

					if (CMtfUtil.verify(efMixedpart.getText(), "1") == 1)
					{
						try
						{
							rs = null;
							retStatus = 0;
							// For a mixed load the item field gets the localised mixed-part label
							// text, selected into prtnum, instead of an item number.
							rs = session.executeDSQL("get mls text into :prtnum" + " where mls_id = 'lbl_mixed_part'" + " and locale_id = '" + display.getVariable("global.locale_id") + "' ");
						}
						catch (MocaException e)
						{
							retStatus = e.getErrorCode();
						}
						if (rs != null && retStatus == 0)
						{
							retStatus = CMtfUtil.getResults(display);
							rs = session.getGlobalMocaResults();
							// Set Item indicator
							setPrtnumIndicator();
						}
					}
				}
				else if (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED && !loadsAssigned.isEmpty())
				{
					// The deposit query found nothing, but loads remembered on this device remain,
					// so one remembered item is audited.
					String prtnum = "";
					String prtClientId = "";
					String strLastDep = "";
					Iterator<DistributedLoad> loadsIter = loadsAssigned.iterator();
					// Takes the first load the snapshot yields; it comes from HashMap values,
					// whose order is not defined, so with several loads any one may be chosen.
					DistributedLoad load = loadsIter.next();        	
					
					// Each entry audits one item. For example, a load holding P1|C1 and P2|C2 is
					// audited over two entries and leaves the map after the second, since
					// isComplete is checked after the pop.
					String[] fields = load.popItem();
					
					prtnum = fields[0];
					prtClientId = fields[1];
					strLastDep = load.getStoloc();
					
					if (load.isComplete())
					{
						removeDistributedLoad(load);
					}
					try
					{
						display.setVariable("AUDIT_DISTRIBUTION.last_stoloc", strLastDep);
						// Looks for that item of that load still on the device. When found, its
						// details go to AUDIT_DISTRIBUTION with empty_inventory 0. When not found,
						// the select raises MocaException and the remembered values are sent with
						// empty_inventory 1 and an empty ftpcod.
						rs = session.executeCommand(
							"[select * from inventory_view " + 
							"  where prtnum = '" + prtnum + "'" + 
							"    and prt_client_id = '" + prtClientId + "'" + 
							"    and stoloc = '" + display.getVariable("global.devcod") + "'" + 
							"    and lodnum = '" + escapeQuotes(load.getLodnum()) + "'] ");
						rs.next();
						display.setVariable("AUDIT_DISTRIBUTION.lodnum", rs.getString("lodnum"));
						display.setVariable("AUDIT_DISTRIBUTION.prtnum", rs.getString("prtnum"));
						display.setVariable("AUDIT_DISTRIBUTION.prt_client_id", rs.getString("prt_client_id"));
						display.setVariable("AUDIT_DISTRIBUTION.ftpcod", rs.getString("ftpcod"));
						display.setVariable("AUDIT_DISTRIBUTION.empty_inventory", ((Integer) 0).toString());
						newFrm = display.createFormLogic("AUDIT_DISTRIBUTION");
						newFrm.run();
					}
					catch (MocaException e)
					{
						display.setVariable("AUDIT_DISTRIBUTION.lodnum", load.getLodnum());
						display.setVariable("AUDIT_DISTRIBUTION.prtnum", prtnum);
						display.setVariable("AUDIT_DISTRIBUTION.prt_client_id", prtClientId);
						display.setVariable("AUDIT_DISTRIBUTION.ftpcod", "");
						display.setVariable("AUDIT_DISTRIBUTION.empty_inventory", ((Integer) 1).toString());
						newFrm = display.createFormLogic("AUDIT_DISTRIBUTION");
						newFrm.run();
					}
				}
				else if (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED)
				{
					// Entry continues into the split-list steps once that form's run call returns.
					if (CMtfUtil.verify(efPrvfrm.getText(), "THRESH_SPLIT") == 1)
					{
						// the pick goes on after its threshold split; a split of the sign-in's recovery names its next form (the menu)
						newFrm = display.createFormLogic(CMtfUtil.length(display.getEntryField("THRESH_SPLIT.nxtfrm")) == 1 ? display.getVariable("THRESH_SPLIT.nxtfrm") : "PICKUP_A");
						newFrm.run();
					}
					// Fresh copies of the lists from the hidden fields; StopperActions trims these
					// copies later.
					splitLoads = efSplitLoads.getText();
					splitPrtnums = efSplitPrtnums.getText();
					splitTotqtys = efSplitTotqtys.getText();
					splitStolocs = efSplitStolocs.getText();
					// Shows the first of several split loads: lists "L1, L2" and "P1, P2" put L1
					// and P1 on screen. A single load leaves the fields as they were.
					if (splitLoads.indexOf(',') > 0)
					{
						efLodnum.setText(splitLoads.substring(0, splitLoads.indexOf(',')).trim());
						efPrtnum.setText(splitPrtnums.substring(0, splitPrtnums.indexOf(',')).trim());
						efTotqty.setText(splitTotqtys.substring(0, splitTotqtys.indexOf(',')).trim());
						efStoloc.setText(splitStolocs.substring(0, splitStolocs.indexOf(',')).trim());
					}
					// Get Label on split option

					try
					{
						rs = null;
						retStatus = 0;
						// Reads the label-on-split setting of the area holding the original load,
						// which decides below whether the operator must type a new load number.
						rs = session.executeDSQL("[select lbl_on_split" + "    from aremst," + "         locmst," + "         invlod" + "  into :Label_on_Split" + "   where locmst.arecod = aremst.arecod" + "     and locmst.wh_id = aremst.wh_id" + "     and invlod.stoloc = locmst.stoloc" + "     and invlod.wh_id = locmst.wh_id" + "     and invlod.lodnum = '" + efOrglod.getText() + "'" + "    and invlod.wh_id = '" + display.getVariable("global.wh_id") + "']");
					}
					catch (MocaException e)
					{
						retStatus = e.getErrorCode();
					}
					if (rs != null && retStatus == 0)
					{
						retStatus = CMtfUtil.getResults(display);
						rs = session.getGlobalMocaResults();
					}
					// Process Output Load Number

					if (CMtfUtil.verify(efLabelOnSplit.getText(), "1") == 1)
					{
						efLodnum.setEnabled(true);
						efLodnum.setVisible(true);
						efLodnum.setEntryRequired(true);
					}
					else if (CMtfUtil.verify(efLabelOnSplit.getText(), "1") == 0)
					{
						efLodnum.setEnabled(false);
						efLodnum.setVisible(true);
						efLodnum.setEntryRequired(false);
					}
					efSavLodnum.setText(efLodnum.getText());
					
					try
					{
						rs = null;
						retStatus = 0;
						// Checks whether any inventory detail is still on the device, stopping at
						// one row with rownum < 2; it uses the warehouse and device captured in
						// the constructor.
						rs = session.executeDSQL(
							" [ select 'x' " + 
							"   from invdtl " + 
							"   join invsub " + 
							"     on invsub.subnum = invdtl.subnum " + 
							"   join invlod " + 
							"     on invlod.lodnum = invsub.lodnum " + 
							"   left outer join pckwrk_dtl " + 
							"     on invdtl.wrkref_dtl = " + 
							"        pckwrk_dtl.wrkref_dtl" + 
							"   where invlod.wh_id = '" + whId + "' " + 
							"    and invlod.stoloc = '" + devCode + "'" + 
							"    and rownum < 2]");
						}
						catch (MocaException e)
						{
						    retStatus = e.getErrorCode();
						}
						if (rs != null && retStatus == 0)
						{
						    retStatus = CMtfUtil.getResults(display);
						    rs = session.getGlobalMocaResults();
						}
						if (retStatus == 0)
						{
							// This branch reads INIT_POLICIES.prvfrm, not the form's own prvfrm
							// field.
							if (display.getVariable("INIT_POLICIES.prvfrm").equals("PUTAWAY_LOAD"))
							{
								try
								{
									rs = null;
									retStatus = 0;
									rs = session.executeDSQL(
                                                                  " [select 'x' " + 
                                                                  "     from invlod, invsub, invdtl " + 
                                                                  "    where invlod.lodnum = invsub.lodnum " + 
                                                                  "      and invsub.subnum = invdtl.subnum " + 
                                                                  "      and invdtl.distro_flg = 1 " + 
                                                                  "      and invlod.lodnum ='" + escapeQuotes(efLodnum.getText()) + "' " + 
                                                                  "      and invlod.wh_id  = '" + display.getVariable("global.wh_id") + "']");
								}
								catch (MocaException e)
								{
									retStatus = e.getErrorCode();
								}
								/* Returns false when the load still holds distribution details */
								return rs == null || retStatus != 0;
							}
							else if ((display.getVariable("INIT_POLICIES.prvfrm").equals("UNDIR_PUTAWAY") || efPrvfrm.getText().equals("DEPOSIT_A")) && splitLoads.indexOf(',') > 0)
							{
								// More split loads remain for undirected putaway or deposit, so it
								// returns true without launching a form and leaves the next load
								// to the stopper handler.
								return true;
							}
							// Any other case with inventory still on the device goes to deposit.
							newFrm = display.createFormLogic("DEPOSIT_A");
							newFrm.run();
						}
						else if (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED)
						{
							// The device is empty: cross-dock is marked done, the sub-load display
							// is switched off, and after the load-limit check the form named in
							// INIT_POLICIES.prvfrm runs.
							frmMain.clearForm();
							efPrtnumInd.setText("*");
							efCrossdocksuccessful.setText("1");
							efSubdspflg.setText("0");
							// Check the vehicle load limit
							validateVehLodLimit(display.getVariable("INIT_POLICIES.prvfrm"));
							newFrm = display.createFormLogic(display.getVariable("INIT_POLICIES.prvfrm"));
							newFrm.run();
						}
					}
				}
				return true;
			}

		public boolean onFormExit(IForm _frm)
			throws Exception
		{
			// Returns false unconditionally.
			return false;
		}
	}

	/**
	 * Creates the distribution operator for distro or bulk pick inventory,
	 * or null when the detail belongs to neither.
	 */
	private IDistributionDeposit createDistributionInstance(String detailNumber) {
		// Each test fails through MocaException, since an empty select raises one. The distro id
		// is tested first, so a detail matching both tests gets the distro operator.
		try {
			session.executeCommand(" [select 'x' " + 
					"    from invdtl " + 
					"   where invdtl.distro_id is not null " + 
					"     and invdtl.dtlnum = '" + detailNumber + "']");
			
			return new CDistributionDepositForDistro(session);
		} catch (MocaException e) {
			try {
				session.executeCommand(" [select 'x' " + 
						"    from invdtl, " + 
						"         pckwrk_hdr " + 
						"   where invdtl.wrkref = pckwrk_hdr.wrkref " + 
						"     and invdtl.dtlnum = '" + detailNumber + "']");
		
				return new CDistributionDepositForBulkPick(session);
			} catch(MocaException exp) {
				return null;
			}			
		}
	}

    /** 
     * Inner class tracking a distributed load and the device it is on
     */
    private static class DistributedLoad
    {
    	/**
    	 * A new load has no items and no storage location; getStoloc returns null until setStoloc
    	 * is called.
    	 */
    	public DistributedLoad(String lodnum, String devcod)
    	{
    		_lodnum = lodnum;
    		_devcod = devcod;
    	}
    	/**
    	 * True once every pushed item has been popped; a load that never had an item counts as
    	 * complete.
    	 */
    	public boolean isComplete()
    	{
    		return _items.isEmpty();
    	}
    	/**
    	 * Removes one item and splits it at '|'. Which item comes out is not defined, because the
    	 * items sit in a HashSet. An empty set gives an empty array. split drops trailing empty
    	 * strings, so "P1|" would come back as one element.
    	 */
    	public String[] popItem()
    	{
    		Iterator<String> it = _items.iterator();
    		
    		if (it.hasNext())
    		{
    			String[] fields = it.next().split("\\|");
   				it.remove();
   				return fields;    			
    		}
    		return new String[0];
    	}
    	/**
    	 * Joins the fields with '|' and stores them as one item; {"P1","C1"} builds "P1|C1|",
    	 * whose last bar is removed to give "P1|C1".
    	 */
    	public void pushItem(String[] fields)
    	{
    		StringBuffer sb = new StringBuffer();
    		
			// The loop has no body: each step appends one field, then the separator, and advances
			// i.
			for (int i = 0; i < fields.length; sb.append(fields[i++]).append('|'));

    		// An empty array adds nothing; a null element would be appended as the text null.
    		if (sb.length() > 0)
    		{
    			sb.deleteCharAt(sb.length() - 1);
    			// Set semantics make a repeated push of the same item a no-op, so that item is
    			// audited once.
    			_items.add(sb.toString());
    		}
    	}
		public String getDevcod()
		{
			return _devcod;
		}
		public String getStoloc()
		{
			return _stoloc;
		}
		public void setStoloc(String stoloc)
		{
			_stoloc = stoloc;
		}
		public void setDevcod(String devcod)
		{
			_devcod = devcod;
		}
		public String getLodnum()
		{
			return _lodnum;
		}
    	
    	
    	private String _lodnum;
    	private String _devcod;
    	private String _stoloc;
    	/**
    	 * Each entry is one 'prtnum|prt_client_id' string still to be audited.
    	 */
    	private Set<String> _items = new HashSet<String>();
    }
    /**
     * Gets or creates the entry by load number under the class lock; an existing entry keeps its
     * items and only has its device replaced when another device claims it.
     */
    private static synchronized DistributedLoad assignLoadToDevice(String lodnum, String devcod)
    {
    	DistributedLoad load = _DISTRIBUTED_LOADS.get(lodnum);
    	
    	if (load == null)
    	{
    		load = new DistributedLoad(lodnum, devcod);
    		_DISTRIBUTED_LOADS.put(lodnum, load);
    	}
    	else if (!load.getDevcod().equals(devcod))
    	{
    		load.setDevcod(devcod);
    	}
    	
    	return load;
    }
    
    
	/**
	 * Returns all partially distributed loads assigned to the given device
	 */
	private static synchronized Collection<DistributedLoad> distributedLoadsAssignedToDevice(String devcod)
	{
		// Copies the matches into a new list so callers can iterate after the lock is released;
		// the loads in it are the live map entries.
		Collection<DistributedLoad> allLoads = _DISTRIBUTED_LOADS.values();
		ArrayList<DistributedLoad> loads = new ArrayList<DistributedLoad>();

		for (DistributedLoad load : allLoads)
		{
			if (load.getDevcod().equals(devcod))
			{
				loads.add(load);
			}
		}
		return loads;
	}
	/**
	 * Removes by load number, which drops whatever entry holds that number.
	 */
	private static synchronized DistributedLoad removeDistributedLoad(DistributedLoad load)
	{
		return _DISTRIBUTED_LOADS.remove(load.getLodnum());	
	}
	/**
	 * Removes all distributed loads
	 */
	public static synchronized void removeDistributedLoads()
	{
		// Empties the map for every device at once, not only the caller's.
		if(_DISTRIBUTED_LOADS != null)
		{
			_DISTRIBUTED_LOADS.clear();
		}
	}     
    /**
     * Shared by all instances of this form in the JVM and keyed by load number; the map is read
     * and changed only through the synchronized static methods.
     */
    private static final Map<String, DistributedLoad> _DISTRIBUTED_LOADS = new HashMap<String, DistributedLoad>();
	/**
	 * Doubles single quotes so A'B is sent as 'A''B' inside a quoted literal; null stays null and
	 * then concatenates as the text null.
	 */
	private static String escapeQuotes(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}
	/**
	 * Shows the "*" when the item text is longer than the field's width; for example, 14
	 * characters in a 10-wide field makes it visible.
	 */
	private void setPrtnumIndicator()
	{
		if (efPrtnum.getText().length() > efPrtnum.getWidth())
		{
    		efPrtnumInd.setVisible(true);
		}
		else
		{
    		efPrtnumInd.setVisible(false);
		}
	}
	/**
	 * Static logger used by the instance handlers; declared last but created with the class,
	 * before any instance runs.
	 */
	private static final Logger log = Logger.getLogger(LoadSplitDisplay.class);

}
