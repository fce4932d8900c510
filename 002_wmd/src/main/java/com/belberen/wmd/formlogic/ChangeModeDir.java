/*
 * Switches an RF device into directed mode, and all the work happens in the entry handler of an
 * otherwise empty form. If a load is still stored at the device's location, the user is prompted
 * and the load is handled first: DEPOSIT_ASSET runs when the load has an EMPTYPART detail, then
 * LOAD_SPLIT_DISPLAY runs with its hand-off variables set. Then the global mode variable and the
 * device's terminal mode are set to directed, the work area is cleared, and LOOK_WORK runs. Exit
 * always returns false.
 */
package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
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
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

public class ChangeModeDir
    extends AFormLogic
{
    public ChangeModeDir(IDisplay _display)
        throws Exception
    {
        super(_display);

        frmMain = display.createForm("CHANGE_MODE_DIR");
        actChangeModeDir = new ChangeModeDirActions();
        frmMain.addWidgetAction(actChangeModeDir);

        segDef = frmMain.createSegment("segDef", false);

        // disable the functions not allowed
        frmMain.unbind(frmMain.getToolsCommand());
    }   // end public ChangeModeDir

    public void run()
        throws XInvalidState,
        XInvalidRequest,
        XInvalidArg,
        XFailedRequest,
        XFormAlreadyOnStack
    {
        frmMain.interact();
    }   // end public void run

    private class ChangeModeDirActions
        extends CWidgetActionAdapter
    {
        public ChangeModeDirActions()
        {
        } // ends public ChangeModeDirActions

        public boolean onFormEntry(IForm _frm)
            throws Exception
        {
            AFormLogic newFrm = null;

            // If the device still holds a load, handle that inventory
            // before going on to the look work screen
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;
            String lodnum = "";
            try{
                rs = null;
                retStatus = 0;
                // The left outer join keeps loads that have no invmov row. The ordering by
                // invmov.seqnum with rownum < 2 keeps a single load number at the device's
                // location in its warehouse.
                rs = session.executeDSQL(
                    "[select lodnum from (select invlod.lodnum" +
                    "   from invlod" +
                    "     left outer join invmov" +
                    "      on (invlod.lodnum = invmov.lodnum)" +
                    "   where invlod.stoloc = '" + display.getVariable("global.devcod") + "'" +
                    "    and invlod.wh_id  = '" + display.getVariable("global.wh_id") + "'" +
                    "  order by invmov.seqnum)" +
                    "  where rownum < 2]"
                    );
            }catch (MocaException e){
                retStatus = e.getErrorCode();
            }
            // A zero status means the query returned a row. Any error code, such as no rows found,
            // skips the whole inventory step.
            if(retStatus == 0){
                rs.next();
                lodnum = rs.getString("lodnum");

                frmMain.promptMessageAnyKey("errRFHasInventory");
                frmMain.displayMessage("stsProcessing");

                try{
                    rs = null;
                    retStatus = 0;
                    // Only checks whether the load has a detail with that part number. Any error,
                    // including no rows, leaves retStatus nonzero and skips DEPOSIT_ASSET.
                    rs = session.executeDSQL(
                        "[select 1" +
                        "   from invsub, " +
                        "       invdtl" +
                        "  where invsub.subnum  = invdtl.subnum" +
                        "     and invsub.lodnum = '" + lodnum + "'" +
                        "    and invdtl.prtnum = '" + "EMPTYPART" + "']"
                        );
                }catch(MocaException e){
                    retStatus = e.getErrorCode();
                }

                if(retStatus == 0){
                    newFrm = display.createFormLogic("DEPOSIT_ASSET");
                    newFrm.run();
                }

                // Set InitialRun variable to 1 prior to calling LOAD_SPLIT_DISPLAY.
                display.setVariable("LOAD_SPLIT_DISPLAY.InitialRun", "1");
                // These variables are set before LOAD_SPLIT_DISPLAY is created and run, and they
                // name DEPOSIT_A as the next form and this form as its previous one.
                display.setVariable("LOAD_SPLIT_DTL_DISPLAY.nxtfrm", "DEPOSIT_A");
                display.setVariable("DEPOSIT_A.prvfrm", "CHANGE_MODE_DIR");
                newFrm = display.createFormLogic("LOAD_SPLIT_DISPLAY");
                newFrm.run();
            }

            // set the global variable to directed mode
            display.setVariable("global.directed_mode", "Y");

            // update the terminal mode of the rf device
            try
            {
                // Errors here are swallowed, so the mode switch goes on even if the device row was
                // not updated.
                session.executeDSQL("change rf device where devcod = '" +
                    display.getVariable("global.devcod") + "' and rftmod = 'D'" +
                    " and wh_id = '" + display.getVariable("global.wh_id") + "'");
            }
            catch (MocaException ex)
            {}

            // wmdMtf comes from the session's global object map. It is null if no "WMDMTF" entry
            // exists.
            wmdMtf.clearWorkArea();

            // go to the look work screen
            newFrm = display.createFormLogic("LOOK_WORK");
            newFrm.run();

            return true;
        } // end public boolean onFormEntry

        /**
         * Returns false. The form's work is done by the forms started from onFormEntry.
         */
        public boolean onFormExit(IForm _frm)
            throws Exception
        {
            return false;
        } // end public boolean onFormExit
    } // end private class ChangeModeDirActions

    private IFormSegment segDef;

    /**
     * Field initialisers run right after super(_display) returns, so session is read before the
     * form is built. An object of another type under "WMDMTF" would raise a ClassCastException.
     */
    public CWmdMtfUtil wmdMtf = (CWmdMtfUtil) session.getGlobalObjMap().get("WMDMTF");

    public IWidgetActionValidator actChangeModeDir;

} // end public class ChangeModeDir
