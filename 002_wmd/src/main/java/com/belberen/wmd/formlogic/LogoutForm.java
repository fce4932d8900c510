/*
 * Runs the logout dialog for a handheld device and, on confirmation, clears the device's inventory
 * and end-of-day state before showing the logged-out screen. The constructor builds the form with
 * two hidden fields, and run() hands control to the form, whose entry handler does all the work.
 * The handler asks for confirmation, then queries for a load still on the device. If that query
 * succeeds, it may run a deposit-asset form and always runs the load-split display. After that it
 * may ask about end of day, then runs the logged-out form and leaves with formBack.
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
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

/**
 * This plug-in logs the user out of the system.
 * 
 */
public class LogoutForm extends AFormLogic
{
    /**
     * Entry handler registered on frmMain in the constructor.
     */
    public IWidgetActionValidator actLogoutForm;
    public IFormSegment segDef;
    /**
     * Hidden field that carries the end-of-day choice; set to "1" on each form entry and changed
     * only by the end-of-day prompt.
     */
    public IEntryField efEodflg;
    /**
     * Hidden field holding the load number found on the device; the empty-pallet query reads it
     * back.
     */
    public IEntryField efTmplod;
       
    public static final String MSG_OK_LOGOUT    = "dlgOkToLogout";
    public static final String MSG_END_OF_DAY   = "dlgEndOfDay";
    public static final String ERR_RF_HAS_INV   = "errRFHasInventory";
    
    /** Handle to the global MTF Utility object */
    public CWmdMtfUtil wmdMtf = (CWmdMtfUtil)session.getGlobalObjMap().
                                                get("WMDMTF");

    public LogoutForm(IDisplay dvc) throws Exception
    {
        super(dvc);

        // The form must exist before the action, segment and fields are attached to it below.
        frmMain = display.createForm("LOGOUT_FORM");

        actLogoutForm = new LogoutFormActions();
        frmMain.addWidgetAction(actLogoutForm); 

        segDef = frmMain.createSegment("segDef", false);
        efTmplod = segDef.createEntryField("tmplod");
        efTmplod.setVisible(false);
        efEodflg = segDef.createEntryField("eodflg");
        efEodflg.setVisible(false);

        // Removes the Tools command from this form.
        frmMain.unbind(frmMain.getToolsCommand());

    }

    /**
     * Doubles single quotes so the value can be placed inside a quoted literal.
     */
    private static String escapeQuotes(Object value)
    {
        // The value is turned into a string first, so a null becomes "null". Each quote is
        // doubled, so a'b becomes a''b inside the generated SQL literals.
        return String.valueOf(value).replace("'", "''");
    }

    @Override
    public void run()
        throws XInvalidState,
               XInvalidRequest,
               XInvalidArg,
               XFailedRequest,
               XFormAlreadyOnStack
    {
        // Blocks in the form's interaction loop; the logout work runs from onFormEntry, not here.
        frmMain.interact();
    }

    private class LogoutFormActions extends CWidgetActionAdapter
    {
        public boolean onFormEntry(IForm frm) throws Exception
        {
            AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

            /* Default EODFLG to 1 */
            efEodflg.setText("1");

            // Confirm log out request.
            if (frmMain.promptMessageYN(MSG_OK_LOGOUT) == 1)
            {
                /* Check if any inventory exists on device code */
                try
                {
                    // Also, pick up first lodnum in list sorted by sequence
                    // (i.e., deposit location)
                    rs = null;
                    retStatus = 0;
                    // Selects one row: the first load at the device's location for this warehouse,
                    // ordered by invmov.seqnum. The left outer join keeps loads that have no
                    // invmov row.
                    rs = session.executeDSQL("[select lodnum from (select invlod.lodnum " +
                                              "  from invlod " +
                                              "  left outer join invmov " +
                                              "    on (invlod.lodnum = invmov.lodnum) " +
                                              " where invlod.stoloc = '" +
                                                   escapeQuotes(display.getVariable("global.devcod")) + "' " +
                                              "   and invlod.wh_id  = '" +
                                                   escapeQuotes(display.getVariable("global.wh_id")) + "' " +
                                              " order by invmov.seqnum) " +
                                              " where rownum < 2" +
                                              "]");
                }
                catch (MocaException e)
                {
                    // Any MOCA error, including one for an empty result, leaves a nonzero
                    // retStatus, so the inventory handling below is skipped.
                    retStatus = e.getErrorCode();
                }

                /* If some inventory exists on device code . . . */
                if (retStatus == 0)
                {
                    if ((rs != null) && (retStatus == 0))
                    {
                        // retStatus is overwritten with the status from CMtfUtil.getResults. rs is
                        // then read from the session's global results rather than from the query's
                        // own results.
                        retStatus = CMtfUtil.getResults(display);
                        rs = session.getGlobalMocaResults();
                    }

                    /* Store the lodnum. */
                    efTmplod.setText(CMtfUtil.getValue(rs, "lodnum"));
                    
                    /* Tell the user that the device still holds inventory. */
                    frmMain.promptMessageAnyKey(ERR_RF_HAS_INV);
                    // Shown after the user dismisses the inventory message, while the follow-up
                    // query and forms run.
                    frmMain.displayMessage("stsProcessing");

                    /* Check if retrieved lodnum contains an empty pallet */
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        // Succeeds only if the stored load has a detail row with part EMPTYPART.
                        // Whether that query succeeds or throws decides if the deposit-asset form
                        // runs.
                        rs = session.executeDSQL("[select 1 " +
                                                  "    from invsub, " +
                                                  "         invdtl " +
                                                  "    where invsub.subnum = invdtl.subnum " +
                                                  "    and invsub.lodnum = '" +
                                                       escapeQuotes(efTmplod.getText()) + "' " +
                                                  "    and invdtl.prtnum = '" +
                                                       "EMPTYPART" + "']");
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }

                    /* If an empty pallet exists */
                    if (retStatus == 0)
                    {
                        // Display Deposit Asset form
                        newFrm = display.createFormLogic("DEPOSIT_ASSET");
                        // Runs the deposit form to completion before the load-split display is
                        // started.
                        newFrm.run();
                    }
                    
                    // Reset flag to initial state, and load initial 
                    // LOAD_SPLIT_DISPLAY form.
                    display.setVariable("LOAD_SPLIT_DISPLAY.InitialRun", "1");
                    // These variables are set before LOAD_SPLIT_DISPLAY is created, so they are in
                    // place when it and the forms after it run.
                    display.setVariable("LOAD_SPLIT_DTL_DISPLAY.nxtfrm", "DEPOSIT_A");
                    display.setVariable("DEPOSIT_A.prvfrm", "LOGOUT_FORM");
                    newFrm = display.createFormLogic("LOAD_SPLIT_DISPLAY");
                    newFrm.run();
                }

                /* Check for LMS installation and active shift log */
                if ((display.getVariable("INIT_POLICIES.lmsinstalled").equals("Y")) &&
                    (display.getVariable("INIT_POLICIES.promptforeod").equals("1")) &&
                    wmdMtf.checkLMSTransRequired(display))
                {
                    // Reached only when LMS is installed, the end-of-day prompt policy is "1" and
                    // checkLMSTransRequired agrees. Otherwise eodflg keeps the default "1" set on
                    // entry.
                    if (frmMain.promptMessageYN(MSG_END_OF_DAY) == 1)
                    {
                        efEodflg.setText("1");
                    }
                    else
                    {
                        efEodflg.setText("0");
                    }
                }


                /* Load "You Are Logged Out" form. */
                newFrm = display.createFormLogic("LOGGEDOUT_FORM");
                newFrm.run();
            }

            // Runs whether the user confirmed or declined. On a decline, none of the steps above
            // happen and the form simply goes back.
            frmMain.formBack(); 
            return true;
        }

        public boolean onFormExit(IForm frm) throws Exception
        {
            // Returns false: nothing extra is done when this form is left.
            return false;
        }
    }
}
