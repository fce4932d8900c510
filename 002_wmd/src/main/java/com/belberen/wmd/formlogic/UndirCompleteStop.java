/*
 * Runs a handheld form where the user scans a yard location (dock door) to begin completing a
 * stop. On exiting the location field, the handler translates the location and finds the trailer
 * parked there. It then picks that trailer's earliest incomplete stop and checks the stop is
 * loaded. Results land in hidden fields that later queries read. On form exit the found stop id is
 * handed to the COMPLETE_STOP form logic through a display variable, and that form is created and
 * run.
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

// =============================================================================
// Generated for Undirected Complete Stop Form
public class UndirCompleteStop extends AFormLogic
{
    // -------------------------------------------------------------------------
    // Variables
    // -------------------------------------------------------------------------

    public IWidgetActionValidator   actUndirCompleteStop;
    /**
     * Holds the visible location field and the hidden fields that receive command results.
     */
    public IFormSegment             segDef;
    /**
     * Receives the translation's inpval column; it is not read elsewhere in this class.
     */
    public IEntryField              efJunk;
    /**
     * Filled by the incomplete-stop query, read by the loaded check, and passed on to
     * COMPLETE_STOP on form exit.
     */
    public IEntryField              efStopId;
    /**
     * Filled by the trailer lookup for the yard location and used to find that trailer's stops.
     */
    public IEntryField              efTrlrId;
    public IEntryField              efYardLoc;
    public IWidgetActionValidator   actYardLoc;
    public ICommand                 cmdFkeyBack;

    /**
     * Message keys for an untranslatable location and for a location with no trailer.
     */
    public static final String ERR_INV_DOCKDOOR = "errInvalidDockDoor";
    public static final String ERR_NO_TRLR_AT_DOOR = "errNoTrlrAtDoor";

    // -------------------------------------------------------------------------
    // Methods
    // -------------------------------------------------------------------------
    /**
     * Constuctor
     */
    public UndirCompleteStop(IDisplay _display)
        throws Exception
    {
        super(_display);
        // The form name ties this logic to the UNDIR_COMPLETE_STOP screen definition.
        frmMain = display.createForm("UNDIR_COMPLETE_STOP");
        actUndirCompleteStop = new UndirCompleteStopActions();
        frmMain.addWidgetAction(actUndirCompleteStop);

        segDef = frmMain.createSegment("segDef", false);
        efStopId = segDef.createEntryField("stop_id");
        efStopId.setVisible(false);
        efJunk = segDef.createEntryField("junk");
        efJunk.setVisible(false);
        efTrlrId = segDef.createEntryField("trlr_id");
        efTrlrId.setVisible(false);

        frmMain.setTitle("ttlUndirCompleteStop");
        // The only visible, required field; its exit handler performs every lookup.
        efYardLoc = segDef.createEntryField("yard_loc", "Label2");
        efYardLoc.setEnabled(true);
        efYardLoc.setVisible(true);
        efYardLoc.setEntryRequired(true);
        actYardLoc = new YardLocActions();
        efYardLoc.addWidgetAction(actYardLoc);

        // Disable the Cancel key and bind the Back function key
        frmMain.unbind(frmMain.getCancelCommand());
        // The Back key takes the place of the unbound Cancel command; the command is hidden from
        // the menu.
        cmdFkeyBack = new FkeyBackCommand();
        cmdFkeyBack.setVisible(false);
        frmMain.bind(cmdFkeyBack);
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

    }

    public void run() throws
        XInvalidState, XInvalidRequest, XInvalidArg,
        XFailedRequest, XFormAlreadyOnStack
    {
        // Hands control to the form; the handlers below run in response to user input.
        frmMain.interact();
    }

    /**
     * Doubles single quotes so the value can be embedded in a quoted command argument.
     */
    private static String quoteText(String value)
    {
        // Example: DOOR'1 becomes DOOR''1, so the value stays inside one quoted argument; null is
        // returned unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    //====================== Command =======================
    /**
     * Class FkeyBackCommand
     */
    private class FkeyBackCommand extends ACommand
    {
        // ---------------------------------------------------------------------
        // Variables
        // ---------------------------------------------------------------------
        private static final long serialVersionUID = 0L;

        // ---------------------------------------------------------------------
        // Methods
        // ---------------------------------------------------------------------
        /**
         * Constructor
         */
        public FkeyBackCommand()
        {
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }

        /**
         * Execute Command
         */
        public void execute(IContainer _container)
            throws XFormAlreadyOnStack
        {
            // Goes back without clearing fields; onFormEntry clears the form on the next entry.
            frmMain.formBack();
        }
    }

    // ====================== Entry Field actions =======================
    /**
     * Class YardLocActions
     */
    private class YardLocActions extends CWidgetActionAdapter
    {
        // ---------------------------------------------------------------------
        // Methods
        // ---------------------------------------------------------------------
        /**
         * On Field exit of entry field
         */
        public boolean onFieldExit(IInteractiveWidget _ef)
            throws Exception
        {
            MocaResults     rs = session.getGlobalMocaResults();
            int             retStatus = 0;

            // The lookups run only when CMtfUtil.length reports 1 for the field; otherwise the
            // exit is accepted with no checks.
            if (CMtfUtil.length(efYardLoc) == 1)
            {
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        // The translated location is written back into yard_loc itself, so the
                        // trailer query below uses the translated value.
                        rs = session.executeDSQL("get translated storage location into :junk, :yard_loc"
                            + " where inpval = '" + quoteText(efYardLoc.getText()) + "'"
                            + " and wh_id = '" + display.getVariable("global.wh_id") + "' ");
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                    // Ensure the MOCA ran ok
                    if (rs != null && retStatus == 0)
                    {
                        retStatus = CMtfUtil.getResults(display);
                        rs = session.getGlobalMocaResults();
                    }
                    // Any translation or result error is reported as an invalid dock door.
                    if (retStatus != 0)
                    {
                        display.beep();
                        frmMain.promptMessageAnyKey(ERR_INV_DOCKDOOR);
                	    return CMtfUtil.reenter("");
                    }

                try
                {
                    rs = null;
                    retStatus = 0;
                    // Finds the trailer whose yard location matches within the session warehouse,
                    // selected into :trlr_id.
                    rs = session.executeDSQL("[select trlr_id into :trlr_id" +
                        " from trlr" +
                        " where yard_loc = '" + quoteText(efYardLoc.getText()) + "'" +
                        " and yard_loc_wh_id = '" + display.getVariable("global.wh_id") + "']");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                // Ensure the MOCA ran ok
                if (rs != null && retStatus == 0)
                {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }

                // No trailer found, or any error, stops here with the no-trailer message.
                if (retStatus != 0)
                {
                    display.beep();
                    frmMain.promptMessageAnyKey(ERR_NO_TRLR_AT_DOOR);
            	    return CMtfUtil.reenter("");
                }

                try
                {
                    rs = null;
                    retStatus = 0;
                    // Ordering by stop_seq puts the earliest incomplete stop first. Example: stops
                    // at sequence 1 (complete), 2 and 3 yield stop 2 first.
                    rs = session.executeDSQL("[select stop.stop_id into :stop_id" +
                        " from stop, car_move" +
                        " where stop.car_move_id = car_move.car_move_id" +
                        " and car_move.trlr_id = '" + quoteText(efTrlrId.getText()) + "'" +
                        " and stop_cmpl_flg = 0 order by stop_seq]");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                // Ensure the MOCA ran ok
                if (rs != null && retStatus == 0)
                {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
                if (retStatus != 0)
                {
                    // Only "no rows" gets a message (all stops complete); any other error
                    // re-enters the field without one.
                    if (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED)
                    {
                        display.beep();
                        frmMain.promptMessageAnyKey("errAllStopsComplete");
                    }
            	    return CMtfUtil.reenter("");
                }
                try
                {
                    rs = null;
                    retStatus = 0;
                    // Checks the chosen stop is loaded; a failure shows the session's current
                    // error message.
                    rs = session.executeDSQL("check stop loaded"
                        + " where stop_id = '" + quoteText(efStopId.getText()) + "'");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                if (retStatus != 0)
                {
                    display.beep();
                    frmMain.displayErrorMessage();
            	    return CMtfUtil.reenter("");
                }
            }
            // Reached after all four checks pass or when no lookups ran.
            return true;
        }
    }

    // ====================== Form actions =======================
    /**
     * Class UndirCompleteStopActions
     */
    private class UndirCompleteStopActions extends CWidgetActionAdapter
    {
        // ---------------------------------------------------------------------
        // Methods
        // ---------------------------------------------------------------------
        /**
         * On Form Entry
         */
        public boolean onFormEntry(IForm _frm)
            throws Exception
        {
            // Clear prompts
            frmMain.clearForm();

            // Remember this form as the previous form
            display.setVariable("INIT_POLICIES.prvfrm", "UNDIR_COMPLETE_STOP");
            return true;
        }
        /**
         * On Form Exit
         */
        public boolean onFormExit(IForm _frm)
            throws Exception
        {
            AFormLogic newFrm = null;

            // The stop id is published through a display variable before the next form logic is
            // created, so COMPLETE_STOP can read it.
            display.setVariable("COMPLETE_STOP.stop_id", efStopId.getText());
            newFrm = display.createFormLogic("COMPLETE_STOP");
            // Runs the next form directly from this handler.
            newFrm.run();
            // Returning false keeps this form from exiting once the next form's run returns.
            return false;
        }
    }
}
