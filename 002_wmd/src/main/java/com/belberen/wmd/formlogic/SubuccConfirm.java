/*
 * Drives a screen where the operator scans sub-UCC labels one at a time for a pick, shown as
 * progress "n of total". On a fresh entry it queries the pick total, resets the counter and clears
 * the list of values accepted so far; on a re-entry it only advances the counter. Each scan is
 * checked against that list and then sent to the server's "process subucc for pick" command. While
 * scans remain, it saves the shown fields into display variables and runs the same form logic
 * again. After the last scan it may hand the load to the pickup form.
 */
package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.NotFoundException;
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

import java.util.ArrayList;
import java.util.List;

public class SubuccConfirm extends AFormLogic
{
    /**
     * Single segment that holds every field; only the sub-UCC field takes input, and the hidden
     * ones carry context values for the form.
     */
    private final IFormSegment segDef;
    /**
     * Form-level handler that sets the counter and the total each time the form is entered.
     */
    private final IWidgetActionValidator actSubuccConfirm;
    
    private final IEntryField efLodnum;
    private final IEntryField efPrtnum;
    private final IEntryField efDsplod;
    private final IEntryField efListId;
    private final IEntryField efWrkref;
    private final IEntryField efTotCases;
    private final IEntryField efUntqty;
    private final IEntryField efDspuom;
    private final IEntryField efSubucc;
    private final IEntryField efListGrpId;
    private final IEntryField efSrcloc;
    
    private final IWidgetActionValidator actSubucc;

    private final ICommand cmdFkeyBack;

    /**
     * Sub-UCC values accepted since the last fresh entry. It is cleared only when the form is
     * entered with reenter_flg false.
     */
    private final List<String> subuccArray;
    /**
     * Number of scans required. It is set only on a fresh entry and kept across re-entries.
     */
    public int tot_picks;
    /**
     * One-based index of the scan in progress. It never rises above tot_picks.
     */
    public int detail_count = 1; 
    /**
     * True while more scans remain, so the next form entry advances the counter instead of
     * querying the total again.
     */
    public boolean reenter_flg;

    /**
     * Only lodnum, prtnum and subucc are shown, and only subucc is enabled and required. tot_cases
     * becomes visible on the first fresh entry.
     */
    public SubuccConfirm(IDisplay _display) throws Exception
    {
        super(_display);
        this.frmMain = _display.createForm("SUBUCC_CONFIRM");
        this.actSubuccConfirm = new SubuccConfirmActions();
        this.frmMain.addWidgetAction(this.actSubuccConfirm);

        this.segDef = this.frmMain.createSegment("segDef", false);
        this.efLodnum = this.segDef.createEntryField("lodnum", "LblLodnum");
        this.efLodnum.setVisible(true);
        this.efLodnum.setEnabled(false);
        this.efLodnum.setEntryRequired(false);

        this.efPrtnum = this.segDef.createEntryField("prtnum", "LblPrtnum");
        this.efPrtnum.setVisible(true);
        this.efPrtnum.setEnabled(false);
        this.efPrtnum.setEntryRequired(false);

        this.efListId = this.segDef.createEntryField("list_id");
        this.efListId.setVisible(false);
        this.efListId.setEnabled(false);

        this.efWrkref = this.segDef.createEntryField("wrkref");
        this.efWrkref.setVisible(false);
        this.efWrkref.setEnabled(false);

        this.efDsplod = this.segDef.createEntryField("dsplod");
        this.efDsplod.setVisible(false);
        this.efDsplod.setEnabled(false);

        this.efListGrpId = this.segDef.createEntryField("list_grp_id");
        this.efListGrpId.setVisible(false);
        this.efListGrpId.setEnabled(false);

        this.efSrcloc = this.segDef.createEntryField("srcloc");
        this.efSrcloc.setVisible(false);
        this.efSrcloc.setEnabled(false);

        this.efTotCases = this.segDef.createEntryField("tot_cases", "LblTotCase");
        this.efTotCases.setVisible(false);
        this.efTotCases.setEnabled(false);
        this.efTotCases.setEntryRequired(false);

        this.efUntqty = this.segDef.createEntryField("untqty");
        this.efUntqty.setVisible(false);
        this.efUntqty.setEnabled(false);

        this.efDspuom = this.segDef.createEntryField("uomcod");
        this.efDspuom.setVisible(false);
        this.efDspuom.setEnabled(false);

        this.efSubucc = this.segDef.createEntryField("subucc", "LblSubucc");
        this.efSubucc.setVisible(true);
        this.efSubucc.setEnabled(true);
        this.efSubucc.setEntryRequired(true);
        this.actSubucc = new SubuccActions();
        this.efSubucc.addWidgetAction(this.actSubucc);

        this.frmMain.setTitle("ttlSubuccConfirm");

        // The cancel command is removed, so the back key bound below is the form's exit.
        this.frmMain.unbind(frmMain.getCancelCommand());

        this.cmdFkeyBack = new FkeyBackCommand();
        this.cmdFkeyBack.setVisible(false);
        this.frmMain.bind(this.cmdFkeyBack);
        this.cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

        this.subuccArray = new ArrayList<String>();
    }

    // Doubles single quotes so a value can be placed inside a quoted literal
    private static String esc(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }

    private class FkeyBackCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyBackCommand()
        {
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }

        /**
         * Clearing reenter_flg makes the next entry start over with a new total and an empty scan
         * list.
         */
        public void execute(IContainer _container) throws XFormAlreadyOnStack
        {
            reenter_flg = false;
            frmMain.clearForm();
            frmMain.formBack();
        }
    }

    /**
     * Blocks while the form interacts with the operator; the action handlers below do the work.
     */
    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, XFormAlreadyOnStack
    {
        this.frmMain.interact();
    }

    private class SubuccConfirmActions extends CWidgetActionAdapter
    {
        /**
         * Returns false, which refuses entry, when the total query raises a MocaException.
         */
        public boolean onFormEntry(IForm _frm) throws Exception
        {
            efPrtnum.setEnabled(false);
            efSubucc.clear();
            efSubucc.setFocus();
            
            if (!reenter_flg)
            {
                detail_count = 1;
                subuccArray.clear();
                efTotCases.setVisible(true);
                
                try
                {
                    MocaResults rs = null;
                    // A missing or empty list id means a single work reference, counted in
                    // pckwrk_dtl. Otherwise the picks are counted across the list group at the
                    // same source location.
                    if(display.getVariable("SUBUCC_CONFIRM.list_id") == null || "".equals(display.getVariable("SUBUCC_CONFIRM.list_id")))
                    {
                        rs = session.executeDSQL(
                                "[select count(*) tot_picks " +
                                "  from pckwrk_dtl " +
                                "  where wrkref = '" + esc(display.getVariable("SUBUCC_CONFIRM.wrkref")) +"'" +  
                                "   and wh_id = '" + esc(display.getVariable("global.wh_id")) + "']");
                    }  
                    else
                    {
                        rs = session.executeDSQL(
                                "[select count(*) tot_picks " +
                                "  from pckwrk_view " +
                                "  where list_grp_id = '" + esc(display.getVariable("SUBUCC_CONFIRM.list_grp_id")) +"'" +  
                                "   and srcloc = '" + esc(display.getVariable("SUBUCC_CONFIRM.srcloc")) +"'" +  
                                "   and wh_id = '" + esc(display.getVariable("global.wh_id")) + "']");
                    }
    
                    // count(*) always yields one row, so the result is read without checking
                    // next().
                    rs.next();
                    // For case UOM, the unit quantity is the pick total when it differs from the pick count
                    if ( "CS".equals( efDspuom.getText() ) && ( ! efUntqty.getText().equals( rs.getString( "tot_picks" ) ) ) )                    		
                    {
                    	// Example: UOM "CS", untqty "12" and a count of "3" give tot_picks = 12.
                    	// Only MocaException is caught here, so text that isn't numeric propagates
                    	// out of the handler.
                    	tot_picks = Integer.parseInt( efUntqty.getText() );
                    } else {
                    	tot_picks = Integer.parseInt( rs.getString( "tot_picks" ) );
                    }
                }
                catch (MocaException e)
                {
                    // The error prompt uses the same message key as an invalid scan.
                    display.beep();
                    frmMain.promptMessageAnyKey("errInvalidSubucc");
                    return false;
                }
            }
            else
            {
                // Example: a total of 5 with detail_count at 2 becomes 3; at 5 it stays at 5.
                if (detail_count < tot_picks)
                {
                    detail_count++;
                }
            }

            // The shown text is, for example, "3 of 5".
            efTotCases.setText(detail_count + " of " + tot_picks);
            
            return true;
        }
        
        public boolean onFormExit(IForm _frm) throws Exception
        {
            return true;
        }
    }

    private class SubuccActions extends CWidgetActionAdapter
    {
        public boolean onFieldEntry(IInteractiveWidget _ef) throws Exception
        {
            return true;
        }
        
        /**
         * Returns false and clears the field for a repeated or rejected value; the operator stays
         * on the field. On success it records the value and then either re-runs the form for the
         * next scan or finishes.
         */
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            AFormLogic newFrm = null;

            // The helper returns true only when the value is not yet in the list, so this branch
            // handles repeats.
            if (!isSubuccAlreadyScanned(efSubucc.getText()))
            {
                display.beep();
                efSubucc.clear();
                frmMain.promptMessageAnyKey("errInvalidSubucc");
                return false;      		
            }
            
            try
            {
                // Takes wrkref, prtnum and list_id from display variables, not from the fields.
                // Only NotFoundException is treated as an invalid scan; other MocaExceptions
                // propagate.
                session.executeDSQL(
                        "process subucc for pick " +
                        "   where wrkref = '" + esc(display.getVariable("SUBUCC_CONFIRM.wrkref")) + "'" +
                        "    and wh_id = '" + esc(display.getVariable("global.wh_id")) + "'" +
                        "    and prtnum = '" + esc(display.getVariable("SUBUCC_CONFIRM.prtnum")) + "'" +
                        "    and list_id = '" + esc(display.getVariable("SUBUCC_CONFIRM.list_id")) + "'" + 
                        "    and subucc = '" + esc(efSubucc.getText()) + "'");
            }
            catch (NotFoundException e)
            {
                display.beep();
                efSubucc.clear();
                frmMain.promptMessageAnyKey("errInvalidSubucc");
                return false;      		
            }
 
            // Recorded only after the server accepts it, so a rejected value may be scanned again.
            subuccArray.add(efSubucc.getText());
            
            // Example: with a total of 3, detail_count values 1 and 2 lead to another run, and 3
            // ends the sequence. The comparison uses != rather than <.
            if (detail_count != tot_picks)
            {
                reenter_flg = true;
                // Copies the shown fields into variables before the next run reads them.
                display.setVariable("SUBUCC_CONFIRM.lodnum", efLodnum.getText());
                display.setVariable("SUBUCC_CONFIRM.dsplod", efDsplod.getText());
                display.setVariable("SUBUCC_CONFIRM.prtnum", efPrtnum.getText());
                display.setVariable("SUBUCC_CONFIRM.list_id", efListId.getText());

                // The call blocks until that run's form returns, because run() waits in
                // interact().
                newFrm = display.createFormLogic("SUBUCC_CONFIRM");
                newFrm.run();
            }
            else
            {
                reenter_flg = false;
                // Only when the previous form was PICKUP_A or PICKUP_B is the displayed load
                // passed on as that form's movlod.
                if ("PICKUP_A".equals(display.getVariable("INIT_POLICIES.prvfrm"))||
                                  "PICKUP_B".equals(display.getVariable("INIT_POLICIES.prvfrm")))
                {
                    display.setVariable("PICKUP_A.movlod", efDsplod.getText());
                }
            }

            return true;
        }
    }

    /**
     * Returns true when the value is not in the list, including when the list is empty, and false
     * on the first exact match. A null argument never matches, so it returns true.
     */
    public boolean isSubuccAlreadyScanned (String subucc)
    {
        boolean isSubuccFound = true;   			
        for (String scanSubucc : subuccArray)
        {
            //Currently scanned subucc match with scanned list
            if (scanSubucc.equals(subucc))
            {
                isSubuccFound = false;
                break;
            }
        }
        return isSubuccFound;
    }
}
