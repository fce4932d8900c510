/*
 * Switches an RF device into undirected mode, and all the work happens in the entry handler. Its
 * steps run in a fixed order: drop the current work assignment, set the global mode variable to N,
 * set the device's terminal mode to U, clear the previous and next form variables, delete the
 * building, zone and aisle filters in device_context, reset the work assignment filter entry flag,
 * then run UNDIR_MENU. Each server call swallows its MOCA errors so the later steps still run.
 * Exit always returns false.
 */
package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;

public class ChangeModeUndir
    extends AFormLogic
{
    public ChangeModeUndir(IDisplay _display)
        throws Exception
    {
        super(_display);

        frmMain = display.createForm("CHANGE_MODE_UNDIR");
        actChangeModeUndir = new ChangeModeUndirActions();
        frmMain.addWidgetAction(actChangeModeUndir);

        segDef = frmMain.createSegment("segDef", false);

        // disable the functions not allowed
        frmMain.unbind(frmMain.getToolsCommand());
    }   // end public ChangeModeUndir

    public void run()
        throws XInvalidState,
        XInvalidRequest,
        XInvalidArg,
        XFailedRequest,
        XFormAlreadyOnStack
    {
        frmMain.interact();
    }   // end public void run

    private class ChangeModeUndirActions
        extends CWidgetActionAdapter
    {
        public ChangeModeUndirActions()
        {
        } // ends public ChangeModeUndirActions

        public boolean onFormEntry(IForm _frm)
            throws Exception
        {
            AFormLogic newFrm = null;

            // forget the current work assignment
            try
            {
                // The nack runs before the mode change so the device holds no directed assignment
                // once it is undirected.
                session.executeDSQL("process work nack where devcod = '" +
                    display.getVariable("global.devcod") + "'" +
                    "and wh_id = '" + display.getVariable("global.wh_id") + "'");
            }
            catch (MocaException ex)
            {}

            // set the global variable to undirected mode
            display.setVariable("global.directed_mode", "N");

            // update the terminal mode of the rf device
            try
            {
                session.executeDSQL("change rf device where devcod = '" +
                    display.getVariable("global.devcod") + "' " +
                    "and wh_id = '" + display.getVariable("global.wh_id") + "' " +
                    "and rftmod = 'U'");
            }
            catch (MocaException ex)
            {}

            // clear out the 'Previous/Next' screens
            display.clearField("INIT_POLICIES.prvfrm");
            display.clearField("INIT_POLICIES.nxtfrm");

            // clear out the assignment filters
            try
            {
                // The catch(-1403) clause inside the command handles that code on the server. The
                // Java catch drops any other error.
                session.executeDSQL(
                    "[delete from device_context                         where devcod    = '" + display.getVariable("global.devcod") +
                    "'                           and dev_varnam in ('bldg_id', 'wrkzon', 'aisle_id')                          and wh_id      = '" +
                    display.getVariable("global.wh_id") + "'] catch(-1403)");
            }
            catch (MocaException ex)
            {}

            // add a flag for invoking work assignments
            display.setVariable("DIR_WORK_ASSIGNMENT_FILTERS.form_entry_flg",
                "0");

            // go to main menu
            newFrm = display.createFormLogic("UNDIR_MENU");
            newFrm.run();

            return true;
        } // end public boolean onFormEntry

        /**
         * Returns false. Control moves on through the UNDIR_MENU form started on entry.
         */
        public boolean onFormExit(IForm _frm)
            throws Exception
        {
            return false;
        } // end public boolean onFormExit
    } // end private class ChangeModeUndirActions

    private IFormSegment segDef;

    public IWidgetActionValidator actChangeModeUndir;

} // end public class ChangeModeUndir
