/*
 * Drives a handheld form that takes a load through cross dock putaway, with the form titled
 * ttlCrossDockPutaway. The constructor builds one segment of hidden state fields and display-only
 * fields, attaches the form and load-number actions, and binds an item-detail function key. On
 * form entry the load number is taken from the variables of the previous form, the load's location
 * is deallocated, and cross dock requirements are processed; the results are kept under the
 * bookmark "xdk_bm", and the row count decides whether the form ends, allocates a location or
 * stays in progress. On form exit, while efDoneProc holds "0", the same form is created again and
 * run, so the screen repeats until an entry sets the flag to "1".
 */
package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.mtf.CMtfUtil;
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

/**
 * Form Logic class for re-putaway-load
 */
public class RePutawayLoad extends AFormLogic
{
    /**
	 * Command action
	 */
	private class FkeyItmDtlCommand extends ACommand
	{
        private static final long serialVersionUID = 0;
        
        /**
         * The constructor for FkeyItmDtlCommand.
         */
        public FkeyItmDtlCommand()
        {
            super("cmdFkeyItmDtl",
                    "FkeyItmDtl",
                    "lblFkeyItmDtl",
                    '2');
        }

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.belberen.mtf.foundation.presentation.ICommand#execute(com.
		 * belberen.mtf.foundation.presentation.IContainer)
		 */
		public void execute(IContainer _container) throws NullPointerException,
				ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
				XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
		{
			// The new form logic is created first and ITEM_DETAIL.prt_num is set from the
			// displayed part number before run(), so the detail form can read the variable when it
			// starts.
			AFormLogic newForm = display.createFormLogic("ITEM_DETAIL");
			display
					.setVariable("ITEM_DETAIL.prt_num", efPrtnum
							.getText());
			newForm.run();
		}
	}

    /**
     * Widget action
     */
    private class LodnumActions extends CWidgetActionAdapter
    {
        /**
         * The constructor for LodnumActions
         */
        public LodnumActions()
        {
        }

        /**
         * Copies the current load number into the hidden syslod field when the cursor enters, so
         * onFieldExit can compare the id from before editing with the one the user leaves.
         */
        public boolean onFieldEntry(IInteractiveWidget _ef) throws Exception
        {
            efSyslod.setText(efLodnum.getText());
            return true;
        }

        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            int retStatus = 0;
            
            // The relabel happens only when verify returns 0 for the id captured on entry and the
            // id now in the field; any other result leaves inventory unchanged and accepts the
            // exit.
            if (CMtfUtil.verify(efSyslod.getText(), efLodnum.getText()) == 0)
            {
                // The do/while(false) runs exactly once and only groups the try with its status
                // check.
                do
                {
                    try
                    {
                        // Execute the command
                        retStatus = 0;
                        // Renames the load-level identifier from the saved id (from_id) to the new
                        // one (to_id) in the global warehouse; every value is passed through
                        // escapeLiteral so an apostrophe cannot end the quoted literal.
                        session.executeDSQL(
                                "change inventory identifier " +
                                "  where lodlvl = 'L' " +
                                "   and from_id = '" + escapeLiteral(efSyslod.getText()) + 
                                        "'" +
                                "    and to_id = '" + escapeLiteral(efLodnum.getText()) + 
                                        "'" +
                                "    and wh_id = '" + escapeLiteral(display.getVariable("global.wh_id")) + "'");
                    }
                    catch (MocaException e)
                    {
                        // The error code is kept, not rethrown, so the failure is handled below.
                        retStatus = e.getErrorCode();
                    }
                
                    if (retStatus != 0)
                    {
                        // On failure the user is warned and the field is put back to the saved id,
                        // so the screen never shows a number that was not applied; the result of
                        // CMtfUtil.reenter is returned in place of true.
                        display.beep();
                        frmMain.promptMessageAnyKey(ERR_RELABEL_LOAD);
                        efLodnum.setText(efSyslod.getText());
                        return CMtfUtil.reenter("");
                    }
                } while (false);  // single iteration loop
            }
            
            // Reached when the id was unchanged or the relabel succeeded.
            return true;
        }
    }
    
    /**
     * Form actions
     */
    private class RePutawayLoadActions extends CWidgetActionAdapter
    {
        public RePutawayLoadActions()  {    }

        /**
         * The source-form blocks below compare prvfrm with five different literals, so at most one
         * of them fills the form. When prvfrm names none of them, for example RE_PUTAWAY_LOAD as
         * set by onFormExit, the fields keep their contents and the initial-run check decides the
         * path.
         */
        public boolean onFormEntry(IForm _frm) throws Exception
        {
            // rs starts as the global results, so the later null checks depend on what the session
            // already holds when no query runs.
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

            if (display.getVariable("INIT_POLICIES.prvfrm")
                    .equals("UNDIR_TRANSFER"))
            {
                frmMain.clearForm();
                efInitialrun.setText("1");
                efLodnum.setText(display
                        .getVariable("UNDIR_TRANSFER.lbl_lodnum"));
                efDoneProc.setText("0");
            }

            if (display.getVariable("INIT_POLICIES.prvfrm").equals(
                    "UNDIR_CASE_TRANSFER"))
            {
                frmMain.clearForm();
                efInitialrun.setText("1");
                // The opening bracket is matched by a closing bracket appended with the filter in
                // whichever src_colnam branch applies.
                String cmd = "[select distinct il.lodnum " +
                                "   from invlod il, " + 
                                "       invsub ib, " + 
                                "       invdtl it " + 
                                "  where il.lodnum = ib.lodnum " + 
                                "    and ib.subnum = it.subnum ";

                // src_colnam chooses whether the case transfer's subnum, lodnum or dtlnum
                // identifies the load; each joins down to invdtl so any of the three leads to a
                // lodnum.
                if (display.getVariable("UNDIR_CASE_TRANSFER.src_colnam")
                        .equals("subnum"))
                {
                    cmd += " and ib.subnum = '" + 
                            escapeLiteral(display.getVariable("UNDIR_CASE_TRANSFER.src_subnum")) + "']";
                }
                else if (display.getVariable(
                        "UNDIR_CASE_TRANSFER.src_colnam").equals("lodnum"))
                {
                    cmd += " and il.lodnum = '" + 
                            escapeLiteral(display.getVariable("UNDIR_CASE_TRANSFER.src_lodnum")) + "']";
                }
                else if (display.getVariable(
                        "UNDIR_CASE_TRANSFER.src_colnam").equals("dtlnum"))
                {
                    cmd += " and it.dtlnum = '" + 
                            escapeLiteral(display.getVariable("UNDIR_CASE_TRANSFER.src_dtlnum")) + "']";
                }

                try
                {
                    // Execute the command
                    rs = null;
                    // Only the first row is read; with distinct lodnum a sub or detail normally
                    // yields one load.
                    rs = session.executeDSQL(cmd);

                    // Retrieve results row 0
                    rs.next();
                    
                    // Set output variable(s)
                    efLodnum.setText(rs.getString("lodnum"));
                    efDoneProc.setText("0");
                }
                
                catch (MocaException e)
                {
                    // If the query or the row read throws, the case transfer's own source load
                    // number is used instead.
                    efLodnum.setText(display.getVariable("UNDIR_CASE_TRANSFER.src_lodnum"));
                    efDoneProc.setText("0");
                }
                
                
            }

            if (display.getVariable("INIT_POLICIES.prvfrm").equals(
                    "PUTAWAY_DIRECTED"))
            {
                frmMain.clearForm();
                efInitialrun.setText("1");
                efLodnum.setText(display
                        .getVariable("PUTAWAY_DIRECTED.srcLodnum"));
                efDoneProc.setText("0");
            }

            if (display.getVariable("INIT_POLICIES.prvfrm").equals(
                    "UNDIR_PUTAWAY"))
            {
                frmMain.clearForm();
                efInitialrun.setText("1");
                efLodnum.setText(display.getVariable("UNDIR_PUTAWAY.srcLodnum"));
                efDoneProc.setText("0");
            }

            if (display.getVariable("INIT_POLICIES.prvfrm").equals("PICKUP_A"))
            {
                frmMain.clearForm();
                efInitialrun.setText("1");
                efLodnum.setText(display.getVariable("PICKUP_A.dsplod"));
                efDoneProc.setText("0");
            }

            // No load number means nothing to put away: the stopper is disabled, done is set to
            // "1" and every field is hidden, so onFormExit will not reopen the form.
            if (CMtfUtil.length(efLodnum) == 0)
            {
                efStopper.setEnabled(false);
                efDoneProc.setText("1");
                hideEntryFields();
                return true;
            }

            // Clearing the pickup string keeps onFormExit from running command text left over from
            // an earlier pass.
            efPickupstring.setText("");
            efPrtnumInd.setVisible(false);

            // Initial run (flag "1" from a source form) performs the deallocate and cross dock
            // steps; otherwise the saved bookmark is restored.
            if (CMtfUtil.verify(efInitialrun.getText(), "1") == 1)
            {
                // Deallocate the location if the load has pending inventory
                try
                {
                    // Execute the command
                    do
                    {
                        // Execute the command
                        rs = null;
                        // retStatus is set to 0 here and nothing before the inner check changes
                        // it, so the deallocate runs whenever this select returns without
                        // throwing; a MocaException skips straight to the outer catch.
                        retStatus = 0;
                        rs = session.executeDSQL(
                                "[select 'x' " +
                                "   from pndinv_view " +
                                "  where lodnum = '" + escapeLiteral(efLodnum.getText()) + "'" +
                                "    and wh_id = '" + escapeLiteral(display.getVariable("global.wh_id")) + "']");
                        
                        // Verify all sub-conditions are true
                        if (retStatus == 0)
                        {
                            do
                            {
                                try
                                {
                                    // Execute the command
                                    rs = null;
                                    retStatus = 0;
                                    // Frees the location the load is holding so the later cross
                                    // dock or allocate step can assign a new one.
                                    rs = session.executeDSQL("deallocate location " +
                                            "where lodnum = '" + escapeLiteral(efLodnum.getText()) + "' " +
                                            "and wh_id = '" + escapeLiteral(display.getVariable("global.wh_id")) + "'");
                                }
                                catch (MocaException e)
                                {
                                    retStatus = e.getErrorCode();
                                }
                            
                                if (retStatus != 0)
                                {
                                    // A failed deallocate warns, shows the error and steps the
                                    // form back; execution still continues through the rest of
                                    // onFormEntry.
                                    display.beep();
                                    frmMain.displayErrorMessage();
                                    frmMain.formBack();
                                }
                            } while (false);  // single iteration loop
                        }
                    } while (false);  // single iteration loop
                }
                
                catch (MocaException e)
                {
                    // The code from a failed pending-inventory check is recorded, but retStatus is
                    // reset to 0 before the cross dock call.
                    retStatus = e.getErrorCode();
                }

                try
                {
                    // Execute the command
                    rs = null;
                    retStatus = 0;
                    // No cross dock rows yet: a load that no cross dock takes is allocated below
                    efNumrows.setText("0");
                    // Runs cross dock processing for the load as movement type 'I' on this device,
                    // listing orglod, lodnum, stoloc, prtnum, junk, untqty, wrkref and junk as the
                    // targets after into.
                    rs = session.executeDSQL(
                            "process cross dock requirements " +
                            "where lodnum = '" + escapeLiteral(efLodnum.getText()) + "'" +
                            " and devcod = '" + escapeLiteral(display.getVariable("global.devcod")) + "'" +
                            " and movtyp = 'I'" +
                            " and wh_id = '" + escapeLiteral(display.getVariable("global.wh_id")) + "' " + 
                            "into :orglod, :lodnum, :stoloc, :prtnum, :junk, :untqty, :wrkref, :junk");
                }
                
                catch (MocaException e)
                {
                    // If this throws, efNumrows still holds the "0" set above, which later steers
                    // the failure branch toward allocating a location.
                    retStatus = e.getErrorCode();
                }
            }
            
            else if (CMtfUtil.verify(efInitialrun.getText(), "1") == 0)
            {
                // A later entry returns to the position saved under "xdk_bm" by the earlier entry,
                // then rs is reread from the session's global results.
                retStatus = CMtfUtil.restoreBookMark(display, "xdk_bm");
                rs = session.getGlobalMocaResults();
            }

            if (rs != null && retStatus == 0)
            {
                // getResults runs only when there are results and every earlier step succeeded; rs
                // is refreshed because the call works on the display, not on rs.
                retStatus = CMtfUtil.getResults(display);
                rs = session.getGlobalMocaResults();
            }

            if (retStatus == 0)
            {
                // Saves the current results so a later entry can continue from them with
                // restoreBookMark.
                session.addBookMark("xdk_bm", rs);

                // Policy xdklodnumenabled decides whether the load number is an editable, required
                // entry or shown read-only.
                if (CMtfUtil.verify(display
                        .getVariable("INIT_POLICIES.xdklodnumenabled"), "Y") == 1)
                {
                    efLodnum.setEnabled(true);
                    efLodnum.setVisible(true);
                    efLodnum.setEntryRequired(true);
                }
                else if (CMtfUtil.verify(
                        display.getVariable("INIT_POLICIES.xdklodnumenabled"),
                        "Y") == 0)
                {
                    efLodnum.setEnabled(false);
                    efLodnum.setVisible(true);
                    efLodnum.setEntryRequired(false);
                }

                if (CMtfUtil.verify(efInitialrun.getText(), "1") == 1)
                {
                    // Setting the flag to "0" makes every later entry of this form take the
                    // bookmark path instead of rerunning cross dock.
                    efInitialrun.setText("0");
                    efPickupstring.setText("");

                    if (rs != null)
                    {
                        // The row count is stored as text, e.g. a result set of 3 rows gives "3",
                        // and the verify calls below test that text.
                        efNumrows.setText(Integer.toString(rs
                                .getRowCount()));
                    }
                    else
                    {
                        efNumrows
                                .setText(Integer.toString(0));
                    }

                    // When verify of the count against "1" returns 1, the form is finished and
                    // hidden without further allocation.
                    if (CMtfUtil.verify(efNumrows.getText(), "1") == 1)
                    {
                        efStopper.setEnabled(false);
                        efDoneProc.setText("1");
                        hideEntryFields();
                    }
                    else if (CMtfUtil.verify(efNumrows.getText(), "1") == 0)
                    {
                        // Cleared here; the form sets the field to no other value.
                        efCrossdocksuccessful.setText("0");

                        if (CMtfUtil.verify(efNumrows.getText(), "0") == 1)
                        {
                            // Execute the command
                            rs = null;
                            retStatus = 0;
                            try
                            {
                                // Allocates a receiving (RCV) location for the load in the current
                                // building, used when the count matches "0".
                                rs = session.executeDSQL(
                                        "allocate location " +
                                        "  where lodnum = '" + escapeLiteral(efLodnum.getText()) + "'" +
                                        "    and cur_bldg_id = '" + escapeLiteral(display.getVariable("INIT_POLICIES.cur_bldg_id")) + "'" +
                                        "    and invmov_typ = '" + "RCV" + "'" +
                                        "    and wh_id = '" + escapeLiteral(display.getVariable("global.wh_id")) + "'");
                            }
                            catch (MocaException e)
                            {
                                retStatus = e.getErrorCode();
                            }
                        
                            // An allocate failure only warns; the form is still marked done and
                            // hidden below.
                            if (retStatus != 0)
                            {
                                display.beep();
                                frmMain.displayErrorMessage();
                            }
                            efStopper.setEnabled(false);
                            efDoneProc.setText("1");
                            hideEntryFields();
                        }
                        else if (CMtfUtil.verify(efNumrows.getText(), "0") == 0)
                        {
                            // Any other count marks the form in progress and leaves the stopper
                            // enabled and efDoneProc as it was.
                            efInprog.setText("1");
                        }
                    }
                }
            }
            else
            {
                if (retStatus != 0)
                {
                    // Failure of cross dock, bookmark restore or getResults clears the in-progress
                    // flag; the allocate-and-finish path then depends on the row count text, which
                    // a failed first run leaves at "0".
                    efInprog.setText("0");
                    if (CMtfUtil.verify(efNumrows.getText(), "1") == 0)
                    {
                        if (CMtfUtil.verify(efNumrows.getText(), "0") == 1)
                        {
                            do
                            {
                                try
                                {
                                    // Execute the command
                                    rs = null;
                                    retStatus = 0;
                                    rs = session.executeDSQL(
                                            "allocate location " +
                                            " where lodnum = '" + escapeLiteral(efLodnum.getText()) + "'" +
                                            "    and cur_bldg_id = '" + escapeLiteral(display.getVariable("INIT_POLICIES.cur_bldg_id")) + "'" +
                                            "    and invmov_typ = '" + "RCV" + "'" +
                                            "    and wh_id = '" + escapeLiteral(display.getVariable("global.wh_id")) + "'");
                                }
                                catch (MocaException e)
                                {
                                    retStatus = e.getErrorCode();
                                }

                                // Verify all sub-conditions are true
                                if (retStatus != 0)
                                {
                                    // Handle Error
                                    display.beep();
                                    // As in the success branch, an allocate error is shown but
                                    // does not stop the form from finishing below.
                                    frmMain.displayErrorMessage();
                                }
                            } while (false);  // single iteration loop
                        }
                        efStopper.setEnabled(false);
                        efDoneProc.setText("1");
                        hideEntryFields();
                    }
                }
            }

            // Runs last so the marker reflects whatever part number the steps above left in
            // efPrtnum.
            setPrtnumIndicator();

            return true;
        }
        
        /**
         * Uses efDoneProc as the loop condition: "0" reopens the form, anything else lets it
         * close.
         */
        public boolean onFormExit(IForm _frm) throws Exception
        {
            AFormLogic newFrm = null;
            int retStatus = 0;

            if (efDoneProc.getText().equals("0"))
            {
                // The pickup string runs as a command only when CMtfUtil.length reports 1 for it;
                // onFormEntry clears it on each entry that has a load number.
                if (CMtfUtil.length(efPickupstring) == 1)
                {
                    do
                    {
                        try
                        {
                            // Execute the command
                            retStatus = 0;
                            session.executeDSQL(efPickupstring.getText());
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                    
                        if (retStatus != 0)
                        {
                            display.beep();
                            // A failed command only warns; the form is still reopened below.
                            frmMain.promptMessageAnyKey(ERR_ON_MOVE_OR_LABEL_PRINT);
                        }
                    } while (false);  // single iteration loop
                }

                display.beep();
                // prvfrm is set to this form's name so the new instance's onFormEntry skips all
                // five source-form blocks.
                display.setVariable("INIT_POLICIES.prvfrm",
                        "RE_PUTAWAY_LOAD");
                newFrm = display.createFormLogic("RE_PUTAWAY_LOAD");
                newFrm.run();
            }
            return true;
        }
    }

    /**
     * Constructor
     */
    public RePutawayLoad(IDisplay _display) throws Exception
    {
        // The superclass keeps _display, which every later call reaches through display.
        super(_display);

        frmMain = display.createForm("RE_PUTAWAY_LOAD");
        actRePutawayLoad = new RePutawayLoadActions();
        frmMain.addWidgetAction(actRePutawayLoad);
        segDef = frmMain.createSegment("segDef", false);
        // Fields from InitialRun through CrossDockSuccessful are hidden state holders that the
        // action classes read and write as text.
        efInitialrun = segDef.createEntryField("InitialRun");
        efInitialrun.setVisible(false);
        efNumrows = segDef.createEntryField("NumRows");
        efNumrows.setVisible(false);
        efSavePrvfrm = segDef.createEntryField("save_prvfrm");
        efSavePrvfrm.setVisible(false);
        efLodlvl = segDef.createEntryField("lodlvl");
        efLodlvl.setVisible(false);
        efJunk = segDef.createEntryField("junk");
        efJunk.setVisible(false);
        efWrkref = segDef.createEntryField("wrkref");
        efWrkref.setVisible(false);
        efSyslod = segDef.createEntryField("syslod");
        efSyslod.setVisible(false);
        efTrknum = segDef.createEntryField("trknum");
        efTrknum.setVisible(false);
        efInprog = segDef.createEntryField("inprog");
        efInprog.setVisible(false);
        efPickupstring = segDef.createEntryField("pickupString");
        efPickupstring.setVisible(false);
        efCrossdocksuccessful = segDef
                .createEntryField("CrossDockSuccessful");
        efCrossdocksuccessful.setVisible(false);
        frmMain.setTitle("ttlCrossDockPutaway");

        // Create Entry Field orglod

        efOrglod = segDef.createEntryField("orglod", "Label2");
        efOrglod.setEnabled(false);
        efOrglod.setVisible(true);
        efOrglod.setEntryRequired(false);

        // Create Entry Field lodnum

        efLodnum = segDef.createEntryField("lodnum", "Label3");
        efLodnum.setEnabled(false);
        efLodnum.setVisible(true);
        efLodnum.setEntryRequired(false);
        // LodnumActions captures the id on entry and relabels on exit, but only fires if the field
        // becomes enabled.
        actLodnum = new LodnumActions();
        efLodnum.addWidgetAction(actLodnum);

        // Create Entry Field stoloc

        efStoloc = segDef.createEntryField("stoloc", "Label4");
        efStoloc.setEnabled(false);
        efStoloc.setVisible(true);
        efStoloc.setEntryRequired(false);

        // Create Entry Field prtnum

        efPrtnum = segDef.createEntryField("prtnum", "Label5");
        efPrtnum.setEnabled(false);
        efPrtnum.setVisible(true);
        efPrtnum.setEntryRequired(false);

        // The "*" marker stays hidden until setPrtnumIndicator finds the part number wider than
        // its field.
        efPrtnumInd = segDef.createEntryField("prtnumInd");
        efPrtnumInd.setEnabled(false);
        efPrtnumInd.setVisible(false);
        efPrtnumInd.setText("*");

        // Create Entry Field untqty

        efUntqty = segDef.createEntryField("untqty", "Label6");
        efUntqty.setEnabled(false);
        efUntqty.setVisible(true);
        efUntqty.setEntryRequired(false);

        // Create Static Text Label7
        labLabel7 = segDef.createStaticText("Label7");        
        
        // Create Entry Field doneProc
        
        efDoneProc = segDef.createEntryField("doneProc");
        efDoneProc.setVisible(false);
        efDoneProc.setEnabled(false);
        efDoneProc.setEntryRequired(false);

        // Create Entry Field stopper

        efStopper = segDef.createEntryField("stopper");
        // efStopper is the one visible field created enabled; onFormEntry disables it whenever the
        // form is finished.
        efStopper.setEnabled(true);
        efStopper.setVisible(true);
        efStopper.setEntryRequired(false);
        // The item-detail command is hidden on screen but still reachable through the key bound
        // below.
        cmdFkeyItmDtl = new FkeyItmDtlCommand();
        cmdFkeyItmDtl.setVisible(false);
        frmMain.bind(cmdFkeyItmDtl);
        cmdFkeyItmDtl.bind(WMDConstants.VK_FKEY_ITMDTL);
    }

    /**
     * Main code the logic will execute that may not be tied to a widget.
     */
    public void run() throws XInvalidState, XInvalidRequest,
            XInvalidArg, XFailedRequest, XFormAlreadyOnStack
    {
        // Hands control to the form built in the constructor; the registered form and field
        // actions run from within that interaction.
        frmMain.interact();
    }

    /**
     * Hide the entry fields
     */
    private void hideEntryFields()
    {
        // Hides the segment, every field and the label, and clears the title, leaving a blank
        // screen once the load is done.
        segDef.setVisible(false);
        efCrossdocksuccessful.setVisible(false);
        efInitialrun.setVisible(false);
        labLabel7.setVisible(false);
        efNumrows.setVisible(false);
        efInprog.setVisible(false);
        efLodlvl.setVisible(false);
        efLodnum.setVisible(false);
        efOrglod.setVisible(false);
        efPickupstring.setVisible(false);
        efPrtnum.setVisible(false);
        efSavePrvfrm.setVisible(false);
        efStoloc.setVisible(false);
        efStopper.setVisible(false);
        efSyslod.setVisible(false);
        efTrknum.setVisible(false);
        efUntqty.setVisible(false);
        efWrkref.setVisible(false);
        efDoneProc.setVisible(false);

        frmMain.setTitle("");
    }

    /**
     * Set the indicator for part number.  Checks to see if part number is too large to fit in box.
     */
    private void setPrtnumIndicator()
    {
        // Compares character count with field width, e.g. a 12-character part number in a field of
        // width 10 shows the "*" marker.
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
     * Doubles single quotes so a value can be placed inside a quoted literal.
     */
    private static String escapeLiteral(String _value)
    {
        // Null passes through unchanged; otherwise each quote is doubled, so A'B becomes A''B.
        return _value == null ? null : _value.replace("'", "''");
    }

    /*=== Form ===*/
    public IWidgetActionValidator actRePutawayLoad;
    public IFormSegment segDef;

    /*=== Field ===*/
    public IEntryField efCrossdocksuccessful;
    /**
     * "1" marks a first pass that must run cross dock processing; "0" means later entries restore
     * the bookmark.
     */
    public IEntryField efInitialrun;
    public IStaticText labLabel7;
    /**
     * Holds the cross dock row count as text, starting at "0" before each first-pass cross dock
     * call.
     */
    public IEntryField efNumrows;
    public IEntryField efInprog;
    public IEntryField efJunk;
    public IEntryField efLodlvl;
    public IEntryField efLodnum;
    public IWidgetActionValidator actLodnum;
    public IEntryField efOrglod;
    /**
     * Holds command text that onFormExit executes before reopening the form.
     */
    public IEntryField efPickupstring;
    public IEntryField efPrtnum;
    public IEntryField efPrtnumInd;
    public IEntryField efSavePrvfrm;
    public IEntryField efStoloc;
    public IEntryField efStopper;
    /**
     * Holds the load number as it was when the cursor entered the field, the from_id for a
     * relabel.
     */
    public IEntryField efSyslod;
    public IEntryField efTrknum;
    public IEntryField efUntqty;
    public IEntryField efWrkref;
    /**
     * "1" means the form is finished; "0" makes onFormExit reopen the form.
     */
    private IEntryField efDoneProc;
    public ICommand cmdFkeyItmDtl;

    public final static String MSG_ALLOC_LOC_WARNING
            = "errAllocateLocationWarning";
    public final static String ERR_INV_OPTION = "errInvalidOption";
    /**
     * Message key shown when the pickup command run on exit fails.
     */
    public final static String ERR_ON_MOVE_OR_LABEL_PRINT
            = "errOnMoveOrLabelPrint";
    public final static String ERR_PRODUCE_PALLET_LABEL
            = "errProducePalletLabel";
    /**
     * Message key shown when changing the load identifier fails in LodnumActions.
     */
    public final static String ERR_RELABEL_LOAD = "errRelabelLoad";
}
