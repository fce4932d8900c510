/*
 * Drives a form that reopens closed receiving trucks in the current warehouse. The user identifies
 * a truck by trailer number (optionally with carrier), by truck number, or by dock door. Each
 * field's exit handler queries the server, fills the other fields from the result and refuses the
 * entry unless the trailer status is C. The hidden fields trlr_stat and dck_dr_translated carry
 * that status and the looked-up dock location between handlers. On form exit, after a yes/no
 * confirmation, each matching receiving truck with no receive location is reopened, then the
 * fields are cleared and re-enabled.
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

public class ReopenTruck extends AFormLogic
    {
    /**
     * Form-level handler that clears the form on entry and performs the confirmation and reopen on
     * exit.
     */
    public IWidgetActionValidator actReopenTruck;

    public IFormSegment           segDef;
    public IEntryField            efDckDr;
    public IWidgetActionValidator actDckDr;
    public IEntryField            efDckDrInpval;
    /**
     * Holds the dock location that the door and truck queries read instead of efDckDr; most
     * handlers copy efDckDr's text here after setting or clearing it.
     */
    public IEntryField            efDckDrTranslated;
    public IWidgetActionValidator actTrknum;
    /**
     * Holds the trailer status from the last lookup; each of the three field handlers refuses the
     * truck after a successful lookup unless this equals C.
     */
    public IEntryField            efTrlrStat;

    private IEntryField           efTrknum;
    private IEntryField           efTrlrNum;
    private IWidgetActionValidator actTrlrNum;
    private IEntryField           efCarCod;

    // Command - fkey_back:
    public ICommand               cmdFkeyBack;

    /**
     * Builds the form and its fields in display order, attaches one exit handler to each lookup
     * field, and replaces the cancel command with a hidden back command.
     */
    public ReopenTruck(IDisplay _display) throws Exception
        {
        super(_display);

        frmMain = display.createForm("REOPEN_TRUCK");

        actReopenTruck = new ReopenTruckActions();
        frmMain.addWidgetAction(actReopenTruck);

        segDef = frmMain.createSegment("segDef", false);
        // The hidden fields are created first; they are never shown and only carry values between
        // handlers.
        efTrlrStat = segDef.createEntryField("trlr_stat");
        efTrlrStat.setVisible(false);
        
        efDckDrTranslated = segDef.createEntryField("dck_dr_translated");
        efDckDrTranslated.setVisible(false);

        efDckDrInpval = segDef.createEntryField("dck_dr_inpval");
        efDckDrInpval.setVisible(false);

        frmMain.setTitle("ttlReopenTruck");

        // Carrier, trailer, truck and dock fields follow; only the dock door starts as required,
        // and TrknumActions turns that requirement off or on depending on the truck number field.
        efCarCod = segDef.createEntryField("carcod",  "lblCarCod");
        efCarCod.setEnabled(true);
        efCarCod.setVisible(true);
        efCarCod.setEntryRequired(false);

        efTrlrNum = segDef.createEntryField("trlr_num",  "lblTrlrNum");
        efTrlrNum.setEnabled(true);
        efTrlrNum.setVisible(true);
        efTrlrNum.setEntryRequired(false);

        actTrlrNum = new TrlrNumActions();
        efTrlrNum.addWidgetAction(actTrlrNum);   

        efTrknum = segDef.createEntryField("trknum", "LblTrk");
        efTrknum.setEnabled(true);
        efTrknum.setVisible(true);
        efTrknum.setEntryRequired(false);

        actTrknum = new TrknumActions();
        efTrknum.addWidgetAction(actTrknum);

        efDckDr = segDef.createEntryField("dck_dr",  "LblDock");
        efDckDr.setEnabled(true);
        efDckDr.setVisible(true);
        efDckDr.setEntryRequired(true);

        actDckDr = new DckDrActions();
        efDckDr.addWidgetAction(actDckDr);

        // The standard cancel command is unbound; the hidden back command bound below to the back
        // function key calls formBack instead.
        frmMain.unbind(frmMain.getCancelCommand());

        cmdFkeyBack = new FkeyBackCommand();
        cmdFkeyBack.setVisible(false);
        frmMain.bind(cmdFkeyBack);
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
        }

    /**
     * Hands control to the form's interaction loop; the entry, exit and field-exit handlers below
     * are called from within it.
     */
    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg, 
        XFailedRequest, XFormAlreadyOnStack
        {
        frmMain.interact();
        }

    /**
     * Doubles each single quote so a value can sit inside a quoted literal of the command text,
     * e.g. AB'C becomes AB''C; null is returned as null.
     */
    private static String escapeQuotes(String value)
        {
        return value == null ? null : value.replace("'", "''");
        }

    /**
     * Hidden command bound to the back key; executing it returns to the previous form through
     * formBack.
     */
    private class FkeyBackCommand extends ACommand
        {
        private static final long serialVersionUID = 0L;
        public FkeyBackCommand()
            {
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
            }

        public void execute(IContainer _container) throws XFormAlreadyOnStack
            {
            frmMain.formBack();
            }
        }

    /**
     * Runs when the trailer number field is left. It confirms the trailer exists and is unique
     * given the carrier, finds its first receiving truck with no receive location and fills the
     * other fields, then validates that truck for this user. Each failure beeps or prompts, clears
     * fields and returns false; an empty trailer number is accepted with true.
     */
    private class TrlrNumActions extends CWidgetActionAdapter
        {
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
            {
            MocaResults rs = session.getGlobalMocaResults();
            String whereClause = "";
            boolean found = false;
            // Stays true until a receiving truck row with a null receive location is found; if
            // still true after the loop, the trailer is rejected.
            boolean allUnload = true;
            
            if (efTrlrNum.getText().length() > 0)
                {
                // When a carrier is entered, both trailer queries are narrowed to it; the clause
                // begins with and so it can be appended after the trailer number condition.
                if (efCarCod.getText().length() > 0)
                    whereClause = " and trlr.carcod = '" + escapeQuotes(efCarCod.getText()) + "' ";
                    
                try
                    {

                    rs = null;
                    rs = session.executeDSQL("list trailers "
                            + "    where trlr_num = '" + escapeQuotes(efTrlrNum.getText()) + "' "
                            + whereClause);
                    
                    // More than one trailer with this number is accepted only if the carrier field
                    // is empty and some row has no carrier. With a carrier entered, found stays
                    // false and the user is sent to the carrier field.
                    if (rs.getRowCount() > 1)
                        {
                        // Multiple trailers by this number.  Check carrier.
                        // If the carrier was not entered and no trailer without
                        // a carrier was found, ask the user to enter the carrier.
                        if (efCarCod.getText().length() == 0)
                            while (rs.next())
                                if (rs.getString("carcod") == null)
                                    found = true;

                        if (found == false)
                            {
                            display.beep();
                            frmMain.promptMessageAnyKey("dlgTrlrNumNotUnique");
                            efCarCod.setFocus();
                            return false;
                            }
                        }
                    }
                catch (MocaException e)
                    {
                    // No rows means the trailer number is unknown; any other error is shown as it
                    // is. In both cases the trailer number is cleared and the exit is refused.
                    if (e.getErrorCode() == WMDErrors.eDB_NO_ROWS_AFFECTED)
                        {
                        // MSS_INVALID_TRLR_NUM
                        display.beep();
                        frmMain.promptMessageAnyKey("errInvalidTrlr_num");
                        efTrlrNum.clear();
                        }
                    else
                        {
                        display.beep();
                        frmMain.displayErrorMessage(e);
                        efTrlrNum.clear();
                        }
                    return false;
                    }
        
                try
                    {
                    rs = null;
                    // Joins receiving trucks to their trailer for this warehouse, leaving out
                    // trailers with status D; the warehouse id comes from the global variable.
                    rs = session.executeDSQL(
                        "[select rcvtrk.trknum,"
                        + "          rcvtrk.rec_loc,"
                        + "         trlr.carcod,"
                        + "            trlr.trlr_stat,"
                        + "         trlr.yard_loc"
                        + "      from rcvtrk,"
                        + "                 trlr"
                        + "              where trlr.trlr_num = '" + escapeQuotes(efTrlrNum.getText()) + "'"
                        + "    and trlr.trlr_id  = rcvtrk.trlr_id "
                        + "    and trlr.trlr_stat != '" + "D" + "'"
                        + "    and rcvtrk.wh_id  = '" + display.getVariable("global.wh_id") + "' "
                        + whereClause + "]");
                
                    // Copies status, carrier and yard location from each row, stopping at the
                    // first row whose rec_loc is null and keeping that row's truck number. For
                    // rows with rec_loc X then null, the fields end with the second row's values
                    // and allUnload becomes false.
                    while (rs.next())
                        {
                        efTrlrStat.setText(rs.getString("trlr_stat"));
                        efCarCod.setText(rs.getString("carcod"));
                        efDckDr.setText(rs.getString("yard_loc"));
                        efDckDrTranslated.setText(efDckDr.getText());
                        
                        if (rs.getString("rec_loc") == null)
                            {
                            efTrknum.setText(rs.getString("trknum"));
                            allUnload = false;
                            break;
                            }
                        }
                        
                    // No row had a null receive location, including when the loop saw no rows, so
                    // there is no truck to reopen and all identifying fields are cleared.
                    if (allUnload)
                        {
                        // MSS_TRLR_NOT_MSTR_RCPT
                        display.beep();
                        frmMain.promptMessageAnyKey("errTrlrNotMstrRcpt");
                        efCarCod.clear();
                        efDckDr.clear();
                        efTrknum.clear();
                        efTrlrNum.clear();
                        frmMain.refresh();
                        return false;
                        }
                    
                    // A trailer with any status other than C is rejected here, and the carrier,
                    // trailer, truck and dock fields are cleared.
                    if (!efTrlrStat.getText().equals("C") /*open or in progress*/)
                        {
                        frmMain.promptMessageAnyKey("stsTrkNotClosed");
                        efCarCod.clear();
                        efTrlrNum.clear();
                        efTrknum.clear();
                        efDckDr.clear();
                        efDckDrTranslated.setText(efDckDr.getText());
                        return false;
                        }

                    // The trailer was accepted, so truck and dock now come from the lookup; both
                    // fields are locked and no longer required.
                    efTrknum.setEnabled(false);
                    efTrknum.setVisible(true);
                    efTrknum.setEntryRequired(false);
                    
                    efDckDr.setEnabled(false);
                    efDckDr.setVisible(true);
                    efDckDr.setEntryRequired(false);
                    }
                catch (MocaException e)
                    {
                    if (e.getErrorCode() == WMDErrors.eDB_NO_ROWS_AFFECTED)
                        {
                        // MSS_INVALID_TRLR_NUM
                        display.beep();
                        frmMain.promptMessageAnyKey("errInvalidTrlr_num");
                        efTrlrNum.clear();
                        }
                    else
                        {
                        display.beep();
                        frmMain.displayErrorMessage(e);
                        efTrlrNum.clear();
                        }
                    return false;
                    }

                try
                    {
                    // Checks the chosen truck for this warehouse and user. A failure clears all
                    // four visible fields; more than one returned row only clears the truck
                    // number, and the exit still succeeds.
                    rs = session.executeDSQL(
                        " validate truck"
                        + "     where trknum = '" + escapeQuotes(efTrknum.getText()) + "' "
                        + "      and wh_id='" + display.getVariable("global.wh_id") + "' "
                        + "      and usr_id='" + display.getVariable("global.usr_id") + "'");        
        
                    if (rs.getRowCount() > 1)
                        efTrknum.clear();

                    }
                catch (MocaException e)
                    {
                    display.beep();
                    efCarCod.clear();
                    efTrlrNum.clear();
                    efTrknum.clear();
                    efDckDr.clear();
                    frmMain.displayErrorMessage(e);
                    return false;
                    }
                }

            return true;
            }
        }

    /**
     * Runs when the dock door field is left. It translates the entry, checks that the location is
     * a receiving dock door, loads the receive truck at that yard location and validates it, then
     * requires status C. Each step's failure clears fields and refuses the exit.
     */
    private class DckDrActions extends CWidgetActionAdapter
        {
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
            {
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

            // Seeds the translated copy with the raw entry before any lookup runs.
            efDckDrTranslated.setText(efDckDr.getText());

            // Translate the entered dock door
            if (CMtfUtil.length(efDckDr) == 1)
                {
                // The steps below run only when CMtfUtil.length reports 1 for the door field; for
                // any other result the handler returns true without a lookup.
                try
                    {
                    rs = null;
                    retStatus = 0;
                    // The into clause names dck_dr_inpval and dck_dr_translated, the same names as
                    // the two hidden fields created in the constructor.
                    rs = session.executeDSQL("get translated storage location"
                            + " into :dck_dr_inpval, :dck_dr_translated"
                            + " where inpval = '" + escapeQuotes(efDckDr.getText()) + "'"
                            + " and wh_id = '" + display.getVariable("global.wh_id") 
                            + "' ");
                    }
                catch (MocaException e)
                    {
                    // The error code is kept instead of returning here, so the shared
                    // invalid-location prompt below handles every failure of this command.
                    retStatus = e.getErrorCode();
                    efDckDr.clear();
                    }
                if (retStatus != 0)
                    {
                    // MSS_INVALID_LOCNUM
                    frmMain.promptMessageAnyKey("errInvalidLocnum");
                    efDckDr.clear();
                    return CMtfUtil.reenter("");
                    }

                // Throw out all results and get the next ones so the
                // results from this one can be used in the next
                if (rs != null && retStatus == 0)
                    {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                    }

                try
                    {
                    rs = null;
                    retStatus = 0;
                    // Confirms the translated location is a receiving dock door in this warehouse;
                    // no rows gives the invalid-door prompt, and other errors are shown as they
                    // are.
                    rs = session.executeDSQL(
                        "list receiving dock doors "
                        + "where stoloc = '" + escapeQuotes(efDckDrTranslated.getText()) + "'" 
                        + "   and wh_id = '" + display.getVariable("global.wh_id") + "' ");

                    }
                catch (MocaException e)
                    {
                    display.beep();
                    if (e.getErrorCode() == WMDErrors.eDB_NO_ROWS_AFFECTED)
                        frmMain.promptMessageAnyKey("errInvalidDockDoor");
                    else
                        frmMain.displayErrorMessage(e);
                    efCarCod.clear();
                    efTrlrNum.clear();
                    efTrknum.clear();
                    efDckDr.clear();
                    efDckDrTranslated.setText(efDckDr.getText());
                    return false;
                    }

                try
                    {
                    rs = null;
                    retStatus = 0;
                    // Only the first truck returned for this yard location is used; its truck
                    // number, carrier, trailer and status fill the form.
                    rs = session.executeDSQL("list receive trucks "
                            + "where yard_loc = '" + escapeQuotes(efDckDrTranslated.getText()) + "'"
                            + " and wh_id = '" + display.getVariable("global.wh_id") + "'"
                            + " and trlr_stat != '" + "D" + "'");
                    rs.next();
                    efTrknum.setText(rs.getString("trknum"));
                    efCarCod.setText(rs.getString("carcod"));
                    efTrlrNum.setText(rs.getString("trlr_num"));
                    efTrlrStat.setText(rs.getString("trlr_stat"));
                    }
                catch (MocaException e)
                    {
                    display.beep();
                    if (e.getErrorCode() == WMDErrors.eDB_NO_ROWS_AFFECTED)
                        frmMain.promptMessageAnyKey("errNoTrkAtDoor");
                    else
                        frmMain.displayErrorMessage(e);
                    efCarCod.clear();
                    efTrlrNum.clear();
                    efTrknum.clear();
                    efDckDr.clear();
                    efDckDrTranslated.setText(efDckDr.getText());
                    return false;
                    }
                try
                    {
                    // Validates the loaded truck for this warehouse and user; a failure clears all
                    // four visible fields and refuses the exit.
                    session.executeDSQL(
                        " validate truck"
                        + "     where trknum = '" + escapeQuotes(efTrknum.getText()) + "' "
                        + "      and wh_id='" + display.getVariable("global.wh_id") + "' "
                        + "      and usr_id='" + display.getVariable("global.usr_id") + "'");        
        
                    if (rs.getRowCount() > 1)
                        efTrknum.clear();

                    }
                catch (MocaException e)
                    {
                    display.beep();
                    efCarCod.clear();
                    efTrlrNum.clear();
                    efTrknum.clear();
                    efDckDr.clear();
                    frmMain.displayErrorMessage(e);
                    return false;
                    }
                // The status check comes after validation, so a truck that is not closed is
                // rejected here only once validation has passed.
                if (!efTrlrStat.getText().equals("C") /*open or in progress*/)
                    {
                    frmMain.promptMessageAnyKey("stsTrkNotClosed");
                    efTrknum.clear();
                    efTrlrNum.clear();
                    efCarCod.clear();
                    efDckDr.clear();
                    efDckDrTranslated.setText(efDckDr.getText());
                    return false;
                    }
                }
            return true;
            }
        }

    /**
     * Runs when the truck number field is left. When CMtfUtil.length reports 1, it looks up the
     * receive truck, fills trailer, carrier, dock and status, requires status C and locks the dock
     * field. When it reports 0, the dock door becomes editable and required again.
     */
    private class TrknumActions extends CWidgetActionAdapter
        {
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
            {
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;
            String whereClause = "";

            if (CMtfUtil.length(efTrknum) == 1)
                {
                try
                    {
                    
                    // A dock door already entered narrows the search to its translated location.
                    if (efDckDr.getText().length() > 0)
                        whereClause = " and yard_loc = '" + escapeQuotes(efDckDrTranslated.getText()) + "' ";
                            
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL(
                        "list receive trucks"
                        + "     where trknum = '" + escapeQuotes(efTrknum.getText()) + "' "
                        + "      and wh_id = '" + display.getVariable("global.wh_id") + "' "
                        + "      and trlr_stat != '" + "D" + "'"
                        + whereClause);
                    }
                catch (MocaException e)
                    {
                    // The error code is kept so that every lookup failure reaches the same
                    // invalid-truck prompt below.
                    retStatus = e.getErrorCode();
                    }
                // Any lookup failure gives the invalid-truck prompt and clears the truck, trailer
                // and carrier fields.
                if (retStatus != 0)
                    {
                    // MSS_INVALID_TRKNUM
                    display.beep();
                    frmMain.promptMessageAnyKey("errInvalidTrknum");
                    efTrknum.clear();
                    efTrlrNum.clear();
                    efCarCod.clear();
                    return CMtfUtil.reenter("");
                    }

                // Throw out all results and get the next ones so the
                // results from this one can be used in the next

                if (rs != null && retStatus == 0)
                    {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                    }

                // The fields are filled from the current row of the global results fetched just
                // above.
                efTrlrStat.setText(rs.getString("trlr_stat"));
                efTrlrNum.setText(rs.getString("trlr_num"));
                efCarCod.setText(rs.getString("carcod"));
                efDckDr.setText(rs.getString("yard_loc"));
                efDckDrTranslated.setText(efDckDr.getText());
                
                if (!efTrlrStat.getText().equals("C") /*open or in progress*/)
                    {
                    frmMain.promptMessageAnyKey("stsTrkNotClosed");
                    efCarCod.clear();
                    efTrlrNum.clear();
                    efTrknum.clear();
                    efDckDr.clear();
                    efDckDrTranslated.setText(efDckDr.getText());
                    return false;
                    }

                // A truck is chosen and the dock comes from it, so the dock field is locked and no
                // longer required.
                efDckDr.setEnabled(false);
                efDckDr.setVisible(true);
                efDckDr.setEntryRequired(false);
                }
                
            else if (CMtfUtil.length(efTrknum) == 0)
                {
                // An emptied truck number makes the dock door editable and required again as the
                // way to identify the truck.
                efDckDr.setEnabled(true);
                efDckDr.setVisible(true);
                efDckDr.setEntryRequired(true);
                }
            return true;
            }
        }

    /**
     * Form-level handler: it clears the form on entry and performs the reopen on exit.
     */
    private class ReopenTruckActions extends CWidgetActionAdapter
        {
        /**
         * Starts each visit with empty fields; the translated dock copy is set from the door field
         * after it has been cleared.
         */
        public boolean onFormEntry(IForm _frm) throws Exception
            {
            efTrknum.clear();
            efDckDr.clear();
            efTrlrNum.clear();
            efCarCod.clear();
            efDckDrTranslated.setText(efDckDr.getText());
            efTrlrStat.clear();
            
            return true;
            }
            
        /**
         * Asks for confirmation, and on a reply of 1 lists the trailer's receiving trucks and
         * reopens each one with no receive location, then reports the result. Unless a command
         * fails, all fields are cleared and re-enabled and false is returned; a failure returns
         * false early without clearing.
         */
        public boolean onFormExit(IForm _frm) throws Exception
            {
            MocaResults rs = session.getGlobalMocaResults();
            String whereClause = "";
            boolean allUnload = true;
            
            if (frmMain.promptMessageYN("dlgOkToReopenTrk") == 1)
                {
                    try
                    {
                    // An entered carrier narrows the receiving truck list to that carrier's
                    // trailers.
                    if (efCarCod.getText().length() > 0)
                        whereClause = " and trlr.carcod = '" + escapeQuotes(efCarCod.getText()) + "' ";

                    rs = null;
                    rs = session.executeDSQL(
                         "[select rcvtrk.trknum,"
                        + "         rcvtrk.rec_loc"
                        + "    from rcvtrk,"
                        + "                trlr"
                        + "             where trlr.trlr_num = '" + escapeQuotes(efTrlrNum.getText()) + "'"
                        + "    and trlr.trlr_id  = rcvtrk.trlr_id "
                        + "    and trlr.trlr_stat != '" + "D" + "'"
                        + "    and rcvtrk.wh_id  = '" + display.getVariable("global.wh_id") + "' "
                        + whereClause + " ]");
                    }
                catch (MocaException e)
                    {
                    display.beep();
                    frmMain.displayErrorMessage(e);
                    return false;
                    }

                try
                    {
                    // Each row with a null rec_loc is reopened in turn. efTrknum carries the truck
                    // number into the reopen command, so after the loop it holds the last truck
                    // reopened; for two such rows both are reopened.
                    while (rs.next())
                        {
                        if (rs.getString("rec_loc") == null)                         
                            {
                            efTrknum.setText(rs.getString("trknum"));
                            allUnload = false;

                            session.executeDSQL(
                                "reopen receive truck "
                                + "    where trknum = '" + escapeQuotes(efTrknum.getText()) + "'"
                                + "      and wh_id = '" + display.getVariable("global.wh_id") + "'");
                            }
                        }
                    }
                catch (MocaException e)
                    {
                    // A failure stops the loop partway and returns without clearing the fields.
                    display.beep();
                    frmMain.displayErrorMessage(e);
                    return false;
                    }
                // allUnload still true means no row qualified, so no reopen command was sent.
                if (allUnload)
                    frmMain.promptMessageAnyKey("errTrlrNotMstrRcpt");
                else
                    frmMain.promptMessageAnyKey("stsTrkOpen" );
                }
            
            // Reached after a successful yes or after any other reply: it resets the form for the
            // next truck and re-enables the fields that the lookups locked.
            efCarCod.clear();
            efTrlrNum.clear();
            efTrknum.clear();
            efDckDr.clear();
            efDckDrTranslated.setText(efDckDr.getText());
            efCarCod.setEnabled(true);
            efTrlrNum.setEnabled(true);
            efTrknum.setEnabled(true);
            efDckDr.setEnabled(true);
            
            return false;
            }
        }
    }
