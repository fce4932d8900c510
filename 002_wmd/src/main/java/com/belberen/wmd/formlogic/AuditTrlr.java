/*
 * Runs a handheld form for auditing the trailers parked in one yard location, driven by the
 * current work-queue entry that onFormEntry reads through wmdMtf. Leaving the trailer number,
 * carrier code or trailer reference field runs queries against the trlr table and fills hidden
 * fields. When the user accepts a trailer, the handler inserts a trlr_audit row, opens
 * GET_SERVICES and then runs AUDIT_TRLR again for the next trailer. The done key checks the
 * accepted rows against the location with server commands, writes a TAUD daily transaction as pass
 * or fail, and completes or acknowledges the work. It then deletes or keeps the location's
 * trlr_audit rows and moves on to LOOK_WORK. The hidden fields dummya, dummyb, trlr_id and
 * trlref_flg carry values between these steps.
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
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

/**
 * @brief AuditTrlr contains the logic for the AUDIT_TRLR form.
 */
public class AuditTrlr extends AFormLogic
{
    /**
     * @brief FkeyBackCommand - Backing out is not allowed; the user is told
     * to use the complete key instead.
     *
     */
    private class FkeyBackCommand extends ACommand
    {
        /**
         * Serial version id.
         */
        private static final long serialVersionUID = 0;

        /**
         * Constructor.
         *
         */
        public FkeyBackCommand()
        {
            // The execute below only shows MSG_COMPLETE_KEY and changes no field or data, so
            // pressing back leaves the user on this form with that message; the constructor binds
            // this command to MtfConstants.VK_FKEY_BACK.
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }

        /**
         *
         * This function executes the action associated with the object.
         * @param _container - This is the container on which the action will occur
         *
         */
        @Override
        public void execute(IContainer _container) {

            // display message indicating to complete work
            frmMain.displayMessage(MSG_COMPLETE_KEY);

        }
    }

    /**
     * FkeyDoneCommand - This class ends the audit of the location. Depending on
     * the user's answers the work is completed or acknowledged, followed by
     * another interaction with the work queue by running the LOOK_WORK form.
     *
     */
    private class FkeyDoneCommand extends ACommand
    {
        /**
         * Serial version id.
         */
        private static final long serialVersionUID = 0;

        /**
         * Construct a Complete Command using default parameters.
         *
         */
        public FkeyDoneCommand()
        {
            // The constructor binds this command to WMDConstants.VK_FKEY_DONE and unbinds the
            // form's cancel command, so this is the path that finishes or abandons the location
            // audit.
            super("cmdFkeyDone", "FkeyDone", "lblFkeyDone", '6');
        }

        /**
         * Execute the done function.
         *
         */
        @Override
        public void execute(IContainer _container) throws NullPointerException, ClassNotFoundException,
                XFormAlreadyOnStack, XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
        {
            //local declarations
            AFormLogic newFrm = null;
            // Every step below reuses rs and retStatus. Each step resets both first, so a failed
            // executeDSQL leaves rs null and the exception's code in retStatus, and the next step
            // starts fresh instead of seeing an earlier outcome.
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

            // Nested yes/no prompts pick the outcome. No to MSG_EXIT only resets the message line.
            // Yes then yes to MSG_COMPLETE checks and completes the audit. Yes, no, then yes to
            // MSG_DELETE discards the audit rows and acknowledges the work. Yes then no to both
            // acknowledges the work but keeps the location's trlr_audit rows.
            if (frmMain.promptMessageYN(MSG_EXIT) == 1)
            {
                if (frmMain.promptMessageYN(MSG_COMPLETE) == 1)
                {
                    //clear 'dummy' field
                    efDummyb.clear();

                  //Validate that the location had trailers
                    try
                    {
                        // Setting rs to null before the call matters: if executeDSQL throws, rs
                        // stays null, the rs != null test below skips result handling, and
                        // efDummyb keeps the empty text set by clear().
                        rs = null;
                        retStatus = 0;
                        // The command names :dummyb as its target for the location's trailer
                        // count; the code then reads the outcome from efDummyb after the
                        // CMtfUtil.getResults step below.
                        rs = session.executeDSQL(
                                "Audit Trailer Count " +
                                    "into :dummyb " +
                                    "where yard_loc='" + efStoloc.getText() + "' " +
                                    "and wh_id = '" + display.getVariable("global.wh_id") + "'");
                    }
                    catch (MocaException e)
                    {
                        // A failure is only recorded here, and execution goes on to the efDummyb
                        // check, which then sees the cleared field.
                        retStatus = e.getErrorCode();
                    }

                    // Results are handled only when the command returned a result set without
                    // error; CMtfUtil.getResults gets the display, its return replaces retStatus,
                    // and rs is refreshed from the session's global results.
                    if (rs != null && retStatus == 0)
                    {
                        retStatus = CMtfUtil.getResults(display);
                        rs = session.getGlobalMocaResults();
                    }

                    // CMtfUtil.verifyString on the dummyb text with "x" and "1" picks the branch.
                    // A result of 1 takes the count-failure path with reason BAD-TRL-CNT, and 0
                    // goes on to the per-trailer check. Any other value falls through to resetting
                    // the message line without completing the work.
                    if (CMtfUtil.verifyString(efDummyb.getText(), "x", "1") == 1)
                    {
                        //Error: No audit records found
                        try
                        {
                            // Failure path, first of five steps: Error Location flags the stoloc.
                            // Each later step catches its own MocaException, so a failing step
                            // does not stop the transaction write, work completion, row deletion
                            // or the move to LOOK_WORK.
                            rs = null;
                            retStatus = 0;
                            rs = session.executeDSQL(
                                    "Error Location where stoloc='" + efStoloc.getText() + "' " +
                                        "and wh_id = '" + display.getVariable("global.wh_id") + "'");
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }

                        //write_daily_transaction
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            // Records operation TAUD with lodnum FAIL and reason BAD-TRL-CNT
                            // against the location as frstol; the second failure path differs from
                            // this one only in its reason code.
                            rs = session.executeDSQL(

                                " write daily transaction  " +
                                " where oprcod = 'TAUD'    " +
                                    " and lodnum = 'FAIL'    " +
                                    " and frstol = '" + efStoloc.getText() + "' " +
                                    " and reacod = '" + "BAD-TRL-CNT" + "' " +
                                    " and wh_id = '" + display.getVariable("global.wh_id") + "' ");
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }

                        //complete work
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            // complete work uses the current work-queue entry's request number
                            // with prcmod nomove; the same call closes the work in all three
                            // outcomes of the done check.
                            rs = session.executeDSQL(

                                " complete work  " +
                                " where reqnum = '" + wmdMtf.getWrkQue().getReqNum() + "'  " +
                                    " and prcmod = '" + "nomove" + "' ");
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }

                        //Clear the work performed
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            // The bracketed statement is SQL and removes every trlr_audit row for
                            // this yard location and warehouse, so a later audit of the location
                            // starts with no accepted trailers. In each outcome of the done check
                            // it runs only after complete work.
                            rs = session.executeDSQL(

                                "[delete from trlr_audit where yard_loc='" + efStoloc.getText() + "'" +
                                    " and wh_id = '" + display.getVariable("global.wh_id") + "']");
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }

                        //run the look work form
                        newFrm = display.createFormLogic("LOOK_WORK");
                        // LOOK_WORK is created and run from inside this execute; when its run
                        // returns, control comes back here and ends at resetMessageLine.
                        newFrm.run();
                    }
                    else if (CMtfUtil.verifyString(efDummyb.getText(), "x", "1") == 0)
                    {
                      //clear 'dummy' field
                        efDummyb.clear();

                        //Validate Audit trailer records exist
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            // dummyb was cleared again just before this query, so the first
                            // check's value cannot decide this second branch; the Audit Trailer
                            // command names :dummyb as its target.
                            rs = session.executeDSQL(
                                    "Audit Trailer " +
                                        "where yard_loc='" + efStoloc.getText() + "' " +
                                        "and wh_id = '" + display.getVariable("global.wh_id") + "' " +
                                        "into :dummyb");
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

                        // The same verifyString test decides the second check: 1 records the data
                        // failure with reason BAD-TRL-DATA, and 0 records a pass.
                        if (CMtfUtil.verifyString(efDummyb.getText(), "x", "1") == 1)
                        {
                            //Audit Error - not all trailers have been audited
                            try
                            {
                                rs = null;
                                retStatus = 0;
                                rs = session.executeDSQL(
                                        "Error Location where stoloc='" + efStoloc.getText() + "' " +
                                            "and wh_id = '" + display.getVariable("global.wh_id") + "'");
                            }
                            catch (MocaException e)
                            {
                                retStatus = e.getErrorCode();
                            }

                            try
                            {
                                rs = null;
                                retStatus = 0;
                                // This runs the same sequence as the count failure (Error
                                // Location, transaction, complete work, delete, LOOK_WORK),
                                // differing only in reacod BAD-TRL-DATA.
                                rs = session.executeDSQL(

                                    " write daily transaction  " +
                                    " where oprcod = 'TAUD'    " +
                                        " and lodnum = 'FAIL'    " +
                                        " and frstol = '" + efStoloc.getText() + "' " +
                                        " and reacod = '" + "BAD-TRL-DATA" + "' " +
                                        " and wh_id = '" + display.getVariable("global.wh_id") + "' ");
                            }
                            catch (MocaException e)
                            {
                                retStatus = e.getErrorCode();
                            }

                            try
                            {
                                rs = null;
                                retStatus = 0;
                                rs = session.executeDSQL(

                                    "  complete work  " +
                                    " where reqnum = '" + wmdMtf.getWrkQue().getReqNum() + "' " +
                                         " and prcmod = '" + "nomove" + "' ");
                            }
                            catch (MocaException e)
                            {
                                retStatus = e.getErrorCode();
                            }

                            //delete trlr_audit records
                            try
                            {
                                rs = null;
                                retStatus = 0;
                                rs = session.executeDSQL("[delete from trlr_audit where yard_loc='" + efStoloc.getText() + "'" +
                                    " and wh_id = '" + display.getVariable("global.wh_id") + "']");
                            }
                            catch (MocaException e)
                            {
                                retStatus = e.getErrorCode();
                            }

                            //run the look work form
                            newFrm = display.createFormLogic("LOOK_WORK");
                            newFrm.run();
                        }
                        else if (CMtfUtil.verifyString(efDummyb.getText(), "x", "1") == 0)
                        {
                            try
                            {
                                rs = null;
                                retStatus = 0;
                                // Pass path: records lodnum PASS with reason TRL-AUD-PASS. Unlike
                                // the failure paths, it skips Error Location and instead runs
                                // reset location status on the stoloc before completing the work.
                                rs = session.executeDSQL(

                                    " write daily transaction  " +
                                    " where oprcod = 'TAUD'    " +
                                        " and lodnum = 'PASS'    " +
                                        " and frstol = '" + efStoloc.getText() + "' " +
                                        " and reacod = '" + "TRL-AUD-PASS" + "' " +
                                        " and wh_id = '" + display.getVariable("global.wh_id") + "' ");
                            }
                            catch (MocaException e)
                            {
                                retStatus = e.getErrorCode();
                            }

                            try
                            {
                                rs = null;
                                retStatus = 0;
                                // reset location status takes the place that Error Location holds
                                // in the failure paths, running before complete work so the
                                // location is handled before the work closes.
                                rs = session.executeDSQL(
                                        "reset location status " +
                                            "where stoloc='" + efStoloc.getText() + "' " +
                                            "and wh_id = '" + display.getVariable("global.wh_id") + "'");
                            }
                            catch (MocaException e)
                            {
                                retStatus = e.getErrorCode();
                            }

                            try
                            {
                                rs = null;
                                retStatus = 0;
                                rs = session.executeDSQL(

                                    "  complete work  " +
                                        " where reqnum = '" + wmdMtf.getWrkQue().getReqNum() + "'  " +
                                        " and prcmod = '" + "nomove" + "' ");
                            }
                            catch (MocaException e)
                            {
                                retStatus = e.getErrorCode();
                            }

                            //delete trlr_audit records
                            try
                            {
                                rs = null;
                                retStatus = 0;
                                rs = session.executeDSQL("[delete from trlr_audit where yard_loc='" + efStoloc.getText() + "'" +
                                    " and wh_id = '" + display.getVariable("global.wh_id") + "']");
                            }
                            catch (MocaException e)
                            {
                                retStatus = e.getErrorCode();
                            }

                            //run the look work form
                            newFrm = display.createFormLogic("LOOK_WORK");
                            newFrm.run();
                        }
                    }
                }
                else if (frmMain.promptMessageYN(MSG_DELETE) == 1)
                {
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        // Discard path: the location's trlr_audit rows are deleted before the work
                        // is acknowledged with process work ack instead of complete work, so
                        // nothing accepted in this pass remains.
                        rs = session.executeDSQL("[delete from trlr_audit where yard_loc='" + efStoloc.getText() + "'" +
                            " and wh_id = '" + display.getVariable("global.wh_id") + "' ] ");
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }

                    //Confirm Work
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        rs = session.executeDSQL("process work ack where reqnum = " +
                                wmdMtf.getWrkQue().getReqNum() + " and wh_id = '" +
                                display.getVariable("global.wh_id") + "'");
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }

                    //run the look work form
                    newFrm = display.createFormLogic("LOOK_WORK");
                    newFrm.run();
                }
                else
                {
                    //Need to put up a message saying they must exist
                    frmMain.promptMessageAnyKey(MSG_EXIST);

                    //Confirm Work
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        // Keep path: after MSG_EXIST has been shown, the work is acknowledged but
                        // no delete runs, so the trlr_audit rows for the location stay in place.
                        rs = session.executeDSQL("process work ack where reqnum = " +
                                wmdMtf.getWrkQue().getReqNum() + " and wh_id = '" +
                                display.getVariable("global.wh_id") + "'");
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }


                    //run the look work form
                    newFrm = display.createFormLogic("LOOK_WORK");
                    newFrm.run();
                }
            }

            // Runs on every route through execute, including after LOOK_WORK has returned and when
            // the first prompt is answered no.
            frmMain.resetMessageLine();
        }
    }

    /**
     * @brief Validates data entered in to the Carcod field.
     */
    private class CarcodActions extends CWidgetActionAdapter
    {
        /**
         * On leaving the carrier code field, looks up whether the trailer number and carrier code
         * name a trailer that has a reference, and sets trlref_flg from that. It then either
         * offers the trailer for acceptance or opens the reference field. It returns true whenever
         * it finishes, so this handler never refuses the exit.
         */
        @Override
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            //  local declarations
            AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

            //check for trailer ref flag
            try
            {
                // rs is nulled so a thrown error leaves it null and the result handling below is
                // skipped. escapeQuotes doubles quotes in the typed values, so AB'1 becomes AB''1
                // inside the literal.
                rs = null;
                retStatus = 0;
                rs = session.executeDSQL(
                        "[select 'X' from trlr where " +
                             "trlr_num = '" + escapeQuotes(efTrlnum.getText()) + "'" +
                             "                                          " +
                             "and   carcod = '" + escapeQuotes(efCarcod.getText()) + "' " +
                             "                                              " +
                             "and trlr_ref is not null]");
            }
            catch (MocaException e)
            {
                retStatus = e.getErrorCode();
            }

             // getResults runs only after a successful query, and its return replaces retStatus,
             // so the flag decision below reads that return.
             if (rs != null && retStatus == 0)
             {
                retStatus = CMtfUtil.getResults(display);
                rs = session.getGlobalMocaResults();
             }

             // A retStatus of 0 means the pair has a non-null trlr_ref: the flag becomes "1" and
             // the reference field is shown as optional. eDB_NO_ROWS_AFFECTED sets "0". Any other
             // code leaves the flag as it was, which is "0" from onFormEntry unless an earlier
             // field exit changed it.
             if (retStatus == 0)
             {
                 efTrlrefFlg.setText("1");
                 efTrlrRef.setEnabled(true);
                 efTrlrRef.setVisible(true);
                 efTrlrRef.setEntryRequired(false);
             }
             else if (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED)
             {
                 efTrlrefFlg.setText("0");
             }
                //check for trailer ref value
             if (CMtfUtil.verify(efTrlrefFlg.getText(), "1") == 0)
             {
                 try
                 {
                     // Entered when CMtfUtil.verify of the flag against "1" returns 0. The trailer
                     // is fetched by number, carrier code and warehouse, and the first row's
                     // values overwrite trlr_id and the visible fields directly from rs, without
                     // getResults.
                     rs = null;
                     retStatus = 0;
                     rs = session.executeDSQL(
                         "[select trlr_id, " +
                               "trlr_num, " +
                               "carcod " +
                           "from trlr " +
                          "where trlr_num       = '" + escapeQuotes(efTrlnum.getText()) + "'" +
                           "    and carcod         = '" + escapeQuotes(efCarcod.getText()) + "'" +
                           "    and yard_loc_wh_id = '" + display.getVariable("global.wh_id") + "']");

                     rs.next();
                     efTrlrId.setText(rs.getString("trlr_id"));
                     efTrlnum.setText(rs.getString("trlr_num"));
                     efCarcod.setText(rs.getString("carcod"));
                 }
                 catch (MocaException e)
                 {
                     retStatus = e.getErrorCode();
                 } // query for trailer


                    // prompt to accept trailer
                    if (frmMain.promptMessageYN(MSG_ACCEPT) == 1)
                    {
                        // Accepting clears the prompt from the message line before the insert and
                        // the services form.
                        frmMain.resetMessageLine();

                       //insert non inventory record
                       if (efTrlrId.getLength() > 0)
                       {
                           try
                           {
                               // An empty trlr_id skips the insert and GET_SERVICES, but the
                               // fields below are still cleared and AUDIT_TRLR still runs again.
                               rs = null;
                               retStatus = 0;
                               // The audit row ties the trailer to this stoloc and warehouse. The
                               // done command counts and checks these rows by yard_loc and later
                               // deletes them by yard_loc.
                               rs = session.executeDSQL(
                                     "[insert into trlr_audit (trlr_id,trlr_num,carcod,yard_loc, wh_id) " +
                                          "values ('" + escapeQuotes(efTrlrId.getText()) + "','" + escapeQuotes(efTrlnum.getText()) +
                                              "','" + escapeQuotes(efCarcod.getText()) + "','" + efStoloc.getText() + "','" +
                                            display.getVariable("global.wh_id") + "') ]");

                           }
                           catch (MocaException e)
                           {
                               retStatus = e.getErrorCode();
                           }

                           //get services
                           display.setVariable("GET_SERVICES.non_invtid", efTrlrId.getText());
                           // These display variables, named for GET_SERVICES, are set before that
                           // form is created and run. They pass the trailer id, the non-inventory
                           // type TRLR, and the exit point TRLRAUDIT of type SERVICE-NONINVENTORY.
                           display.setVariable("GET_SERVICES.non_invtyp", "TRLR");
                           display.setVariable("GET_SERVICES.exitpnt_typ", "SERVICE-NONINVENTORY");
                           display.setVariable("GET_SERVICES.exitpnt", "TRLRAUDIT");

                           // GET_SERVICES is created with the SHOW_FORM flow, unlike the plain
                           // createFormLogic calls used for LOOK_WORK and AUDIT_TRLR.
                           newFrm = display.createFormLogic("GET_SERVICES", MtfConstants.EFlow.SHOW_FORM);
                           newFrm.run();
                       }

                       // The trailer fields are cleared before a new AUDIT_TRLR logic is created
                       // and run, so the next trailer can be scanned against the same location;
                       // that form's onFormEntry fills its own fields from the work queue.
                       efTrlrId.clear();
                       efTrlnum.clear();
                       efCarcod.clear();
                       efTrlrRef.clear();
                       newFrm = display.createFormLogic("AUDIT_TRLR");
                       newFrm.run();
                    } // Accept Trailer

                 else if (CMtfUtil.verify(efTrlrefFlg.getText(), "1") == 0)
                 {
                     // Reached when the user declines the trailer. The condition repeats the
                     // enclosing test, so it holds here, and the reference field is opened as
                     // optional.
                     efTrlrRef.setEnabled(true);
                     efTrlrRef.setVisible(true);
                     efTrlrRef.setEntryRequired(false);
                 } // check TrlrRef value

                 // Clears any prompt left on the message line, whether or not a trailer was
                 // accepted.
                 frmMain.resetMessageLine();
             } // check TrlrRef flag

             return true;
        }
    }

    /**
     * Validates the entry in to the Trlnum field
     */
    private class TrlnumActions extends CWidgetActionAdapter
    {
        /**
         * On leaving the trailer number field, counts the yard trailers with that number in the
         * warehouse into dummya and branches on the count. None rejects the entry, the case the
         * message calls ambiguous asks for the carrier code, and exactly one fills in carrier code
         * and trailer id and may go straight to the accept prompt.
         */
        @Override
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
          //local declarations
            AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

            //check trailers in the system that are assigned to the yard
            try
            {
               rs = null;
               retStatus = 0;
               // The count includes only trailers that have a yard location in the current
               // warehouse, so a number known only in another warehouse counts as 0 and is
               // rejected below.
               rs = session.executeDSQL(
                     "[select count(trlr_num) dummya " +
                        "from trlr " +
                        "where trlr_num       = '" + escapeQuotes(efTrlnum.getText()) + "'" +
                           "                                              " +
                           "                                             " +
                           "and yard_loc is not null                     " +
                           "                                             " +
                           "                                             " +
                           "and yard_loc_wh_id = '" + display.getVariable("global.wh_id") + "' ]");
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

            // CMtfUtil.getValue copies the count from rs into dummya, and every comparison below
            // reads that field's text.
            efDummya.setText(CMtfUtil.getValue(rs, "dummya"));


            // When compare against "1" returns 1, carcod and the reference are cleared and
            // MSG_TRLNUM_B asks for the carrier code; the handler then returns true with that
            // message still shown.
            if (CMtfUtil.compare(efDummya.getText(), "1") == 1)
            {
                //trailer number alone is not enough; ask for the carrier code
                efCarcod.clear();
                efTrlrRef.clear();
                frmMain.displayMessage(MSG_TRLNUM_B);
            }
            else if (CMtfUtil.compare(efDummya.getText(), "0") == 0)
            {
                // A count that compares equal to "0" shows MSG_TRLNUM_A and returns the result of
                // CMtfUtil.reenter, ending the handler before any further lookup.
                frmMain.displayMessage(MSG_TRLNUM_A);
                return CMtfUtil.reenter("");
            }
            else if (CMtfUtil.compare(efDummya.getText(), "1") == 0)
            {
               // query database for carrier code and trlr_id
               try
               {
                   rs = null;
                   retStatus = 0;
                   // Single-match path: carcod and trlr_id are read from the first row with this
                   // number in the warehouse. This query filters on yard_loc_wh_id but not on
                   // yard_loc.
                   rs = session.executeDSQL(

                   "[select carcod, " +
                          "trlr_id  " +
                     "from trlr " +
                    "where trlr_num       = '" + escapeQuotes(efTrlnum.getText()) + "'" +
                      "    and yard_loc_wh_id = '" + display.getVariable("global.wh_id") + "']");

                   rs.next();
                   efCarcod.setText(rs.getString("carcod"));

                   efTrlrId.setText(rs.getString("trlr_id"));
               }
               catch (MocaException e)
               {
                   retStatus = e.getErrorCode();
               }       // query for carcod & trlr_id

               // verify if trailer ref value is needed
               try
               {
                   rs = null;
                   retStatus = 0;
                   // This reference check filters on trailer number alone. A hit sets the flag to
                   // "1" and shows the reference field, but unlike CarcodActions a miss writes
                   // nothing, so the flag keeps its value from onFormEntry or an earlier exit.
                   rs = session.executeDSQL(

                   "[select 'X' from trlr where " +
                        "trlr_num = '" + escapeQuotes(efTrlnum.getText()) + "'" +
                        "                                                      " +
                        "and trlr_ref is not null]");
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
                   efTrlrefFlg.setText("1");
                   efTrlrRef.setEnabled(true);
                   efTrlrRef.setVisible(true);
                   efTrlrRef.setEntryRequired(false);
               }
               //check for trailer ref value
                if (CMtfUtil.verify(efTrlrefFlg.getText(), "1") == 0)
                {
                    //prompt to accept trailer
                    if (frmMain.promptMessageYN(MSG_ACCEPT) == 1)
                    {
                        // Same accept sequence as CarcodActions: insert the audit row when trlr_id
                        // is set, pass the trailer to GET_SERVICES, clear the fields and run
                        // AUDIT_TRLR again.
                        frmMain.resetMessageLine();

                        //insert non inventory record
                        if (efTrlrId.getLength() > 0)
                        {
                            try
                            {
                                rs = null;
                                retStatus = 0;
                                rs = session.executeDSQL(
                                        "[insert into trlr_audit (trlr_id,trlr_num,carcod,yard_loc,wh_id) " +
                                            "values ('"+ escapeQuotes(efTrlrId.getText()) + "','" + escapeQuotes(efTrlnum.getText()) +
                                               "','" + escapeQuotes(efCarcod.getText()) + "','" + efStoloc.getText() + "','" +
                                               display.getVariable("global.wh_id") + "') ]");
                            }
                            catch (MocaException e)
                            {
                                retStatus = e.getErrorCode();
                            }

                            //get services
                            display.setVariable("GET_SERVICES.non_invtid", efTrlrId.getText());
                            display.setVariable("GET_SERVICES.non_invtyp", "TRLR");
                            display.setVariable("GET_SERVICES.exitpnt_typ", "SERVICE-NONINVENTORY");
                            display.setVariable("GET_SERVICES.exitpnt", "TRLRAUDIT");

                            newFrm = display.createFormLogic("GET_SERVICES", MtfConstants.EFlow.SHOW_FORM);
                            newFrm.run();
                        }

                      efTrlnum.clear();
                      efCarcod.clear();
                      efTrlrId.clear();
                      efTrlrRef.clear();
                      newFrm = display.createFormLogic("AUDIT_TRLR");
                      newFrm.run();
                    } //prompt accept trailer
                 }
                 // Only the single-match path resets the message line; the other count branches
                 // leave their message on screen.
                 frmMain.resetMessageLine();
             }
             return true;
        }
    }

    /**
     * @brief Validates the entry in to the TrlrRef field
     */
    private class TrlrRefActions extends CWidgetActionAdapter
    {
        /**
         * On leaving the reference field, checks the entered reference when the flag calls for it,
         * then fetches the trailer by number, carrier code and warehouse and offers it for
         * acceptance. A reference with no matching row makes the user enter it again.
         */
        @Override
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            //local declarations
            AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

            // The check runs only when verify of the flag against "1" returns 1; otherwise the
            // handler goes straight to the trailer fetch.
            if (CMtfUtil.verify(efTrlrefFlg.getText(), "1") == 1)
            {
                //validate format of trlr_ref value
                try
                {
                    rs = null;
                    retStatus = 0;
                    // A blank reference falls back to matching on number and carrier code, so
                    // leaving the optional field empty passes as long as that pair exists. A
                    // non-empty value must also equal trlr_ref.
                    if(!efTrlrRef.getText().equals(""))
                    {
                        rs = session.executeDSQL(

                            "[select 'X' " +
                               "from trlr " +
                              "where trlr_num = '" + escapeQuotes(efTrlnum.getText()) + "'" +
                                "    and carcod   = '" + escapeQuotes(efCarcod.getText()) + "'" +
                                "    and trlr_ref = '" + escapeQuotes(efTrlrRef.getText()) + "']");
                    }
                    else
                    {
                        rs = session.executeDSQL(

                            "[select 'X' " +
                               "from trlr " +
                              "where trlr_num = '" + escapeQuotes(efTrlnum.getText()) + "'" +
                                "    and carcod   = '" + escapeQuotes(efCarcod.getText()) + "']");
                    }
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

                // Only eDB_NO_ROWS_AFFECTED rejects the entry; with any other code the handler
                // goes on to the fetch and the accept prompt.
                if (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED)
                {
                    //invalid trailer reference entered
                    frmMain.displayMessage(MSG_INV_TRLREF);
                    return CMtfUtil.reenter("");
                }
            }

          //query for trailer
          try
          {
              rs = null;
              retStatus = 0;
              // The fetch runs whatever the flag says, overwriting trlr_id, trailer number and
              // carrier code from the first matching row in the warehouse.
              rs = session.executeDSQL(
                  "[select trlr_id, " +
                        "trlr_num, " +
                        "carcod " +
                    "from trlr " +
                   "where trlr_num       = '" + escapeQuotes(efTrlnum.getText()) + "'" +
                    "    and carcod         = '" + escapeQuotes(efCarcod.getText()) + "'" +
                    "    and yard_loc_wh_id = '" + display.getVariable("global.wh_id") + "']");

              rs.next();
              efTrlrId.setText(rs.getString("trlr_id"));
              efTrlnum.setText(rs.getString("trlr_num"));
              efCarcod.setText(rs.getString("carcod"));
          }
          catch (MocaException e)
          {
              retStatus = e.getErrorCode();
          }

          //prompt to accept trailer
        if (frmMain.promptMessageYN(MSG_ACCEPT) == 1)
        {
            // Accepting follows the same insert, GET_SERVICES and rerun sequence as the other two
            // field handlers.
            frmMain.resetMessageLine();

            //insert non inventory record
            if (efTrlrId.getLength() > 0)
            {
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL(
                            "[insert into trlr_audit (trlr_id,trlr_num,carcod,yard_loc, wh_id) " +
                              "values ('" + escapeQuotes(efTrlrId.getText()) + "','" + escapeQuotes(efTrlnum.getText()) + "','" +
                                    escapeQuotes(efCarcod.getText()) + "','" + efStoloc.getText() + "','" + display.getVariable("global.wh_id") + "') ]");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }

                //get services
                display.setVariable("GET_SERVICES.non_invtid", efTrlrId.getText());
                display.setVariable("GET_SERVICES.non_invtyp", "TRLR");
                display.setVariable("GET_SERVICES.exitpnt_typ", "SERVICE-NONINVENTORY");
                display.setVariable("GET_SERVICES.exitpnt", "TRLRAUDIT");

                newFrm = display.createFormLogic("GET_SERVICES", MtfConstants.EFlow.SHOW_FORM);
                newFrm.run();
            }

            // The fields are cleared before the new AUDIT_TRLR logic runs, so the next trailer
            // starts blank in this instance.
            efTrlrId.clear();
            efTrlnum.clear();
            efCarcod.clear();
            efTrlrRef.clear();
            newFrm = display.createFormLogic("AUDIT_TRLR");
            newFrm.run();

        } // prompt to accept trailer

        // The message line is reset whether the trailer was accepted or declined, and the handler
        // then returns true.
        frmMain.resetMessageLine();
        return true;
    }
}

    /**
     * Form-level actions that the constructor adds to the form. onFormEntry seeds the fields from
     * the current work-queue entry each time the form is entered.
     */
    private class AuditTrlrActions extends CWidgetActionAdapter
    {
        @Override
        public boolean onFormEntry(IForm _frm) throws Exception
        {
            //Initialize variables
            efTrlnum.setText(wmdMtf.getWrkQue().getRefLoc());
            // The work queue supplies the trailer number as refLoc, the carrier code as wrkRef and
            // the audited location as srcLoc. stoloc is disabled in the constructor, so this is
            // the only place it gets a value, and every query keyed on yard_loc or stoloc uses it.
            efCarcod.setText(wmdMtf.getWrkQue().getWrkRef());
            efStoloc.setText(wmdMtf.getWrkQue().getSrcLoc());
            // The flag starts at "0" and the hidden id and the reference are cleared, so each
            // entry into the form starts with no selected trailer or reference.
            efTrlrefFlg.setText("0");
            efTrlrRef.clear();
            efTrlrId.clear();

            return true;
        }

        @Override
        public boolean onFormExit(IForm _frm) throws Exception
        {
            return false;
        }
    }

   /**
    * Read once when the object is built, right after the AFormLogic constructor returns; every
    * handler uses this reference to reach the current work-queue entry.
    */
   public CWmdMtfUtil wmdMtf = (CWmdMtfUtil)session.getGlobalObjMap().get("WMDMTF");

   /* Doubles single quotes so a value can stand inside a quoted string literal. */
   private static String escapeQuotes(String _value)
   {
       // Doubling each quote keeps a typed value inside its literal, for example O'Neil becomes
       // O''Neil; null is returned as null.
       return _value == null ? null : _value.replace("'", "''");
   }

   /* Message ids used by this form. */
   public static final String MSG_TRLNUM_A = "errInvalidTrlr_num";
   /**
    * Each id is handed to frmMain's message or prompt methods rather than literal text; the dlg
    * ids used above go to promptMessageYN.
    */
   public static final String MSG_TRLNUM_C = "errInvalidCarcod";
   public static final String MSG_TRLNUM_B = "stsEnterCarcod";
   public static final String MSG_TRLREF_REQ = "stsEnterTrlrRef";
   public static final String MSG_INV_TRLREF = "errInvalidTrlrRef";
   public static final String MSG_ACCEPT = "dlgAccept";
   public static final String MSG_COMPLETE = "dlgDoneAuditLoc";
   public static final String MSG_DELETE = "dlgDelAuditAll";
   public static final String MSG_EXIT = "dlgExitAudit";
   public static final String MSG_EXIST = "stsExistUntilDone";
   public static final String MSG_COMPLETE_KEY = "stsUseComplete";

  //  Class attributes
  public IWidgetActionValidator actAuditTrlr;
  /**
   * The constructor fills these widgets and validators, and the inner handlers read and write them
   * directly, so they hold null until construction reaches them.
   */
  public IFormSegment segDef;
  private IStaticText labLabel2;
  private IStaticText labLabel3;
  private IStaticText labLabel4;
  private IStaticText labLabel5;
  public IEntryField efCarcod;
  public IWidgetActionValidator    actCarcod;
  /**
   * Hidden carriers: dummya holds the trailer-number count, dummyb the outcome of each done check,
   * trlr_id the selected trailer, and trlref_flg is "1" when the trailer has a reference.
   */
  public IEntryField efDummya;
  public IEntryField efDummyb;
  public IEntryField efStoloc;
  public IEntryField efTrlnum;
  public IWidgetActionValidator    actTrlnum;
  public IEntryField efTrlrId;
  public IEntryField efTrlrRef;
  public IWidgetActionValidator    actTrlrRef;
  public IEntryField efTrlrefFlg;
  public ICommand cmdFkeyBack;
  public ICommand cmdFkeyDone;


  /**
   * Builds the AUDIT_TRLR form, adds its form action and segment, creates the hidden and visible
   * fields with their validators, and binds the done and back commands. frmMain must exist before
   * anything is added to it, and each field exists before its action is attached.
   */
  public AuditTrlr(IDisplay _display) throws Exception
  {
     super(_display);


    //  Create the form and its widgets

     frmMain = display.createForm("AUDIT_TRLR");


    //  Create form-specific widget actions

    actAuditTrlr = new AuditTrlrActions();
    frmMain.addWidgetAction(actAuditTrlr);


    //  Create a segment to contain the widgets

    segDef = frmMain.createSegment("segDef", false);


    //  Create the widgets that will be contained in the segment

    // Begin Dummy and hidden fields //
    efDummya = segDef.createEntryField("dummya");
    // The hidden fields are created first and stay invisible; the handlers use them only to pass
    // values between queries and branches.
    efDummya.setVisible(false);
    efTrlrId = segDef.createEntryField("trlr_id");
    efTrlrId.setVisible(false);
    efDummyb = segDef.createEntryField("dummyb");
    efDummyb.setVisible(false);
    efTrlrefFlg = segDef.createEntryField("trlref_flg");
    efTrlrefFlg.setVisible(false);
    // - End - //

    //  Set the various widget properties to the designed values

    frmMain.setTitle("ttlAuditTrlr");

    //  Continue creating the segment
    labLabel2 = segDef.createStaticText("Label2");

    //create location field
    efStoloc = segDef.createEntryField("stoloc");

      //set field properties
        efStoloc.setEnabled(false);
        // stoloc is shown but disabled and not required, since onFormEntry fills it from the work
        // queue's source location.
        efStoloc.setVisible(true);
        efStoloc.setEntryRequired(false);

    labLabel3 = segDef.createStaticText("Label3");


    //  Create the widgets that will be contained in the segment

    //create trlnum field
    efTrlnum = segDef.createEntryField("trlnum");
    //set field properties
    efTrlnum.setEnabled(true);
    efTrlnum.setVisible(true);
    // The trailer number is required; its exit runs TrlnumActions, which may fill carcod and
    // trlr_id by itself.
    efTrlnum.setEntryRequired(true);

    //create widget action for the trlnum field
    actTrlnum = new TrlnumActions();
    efTrlnum.addWidgetAction(actTrlnum);

    labLabel4 = segDef.createStaticText("Label4");

    //create carcod field
    efCarcod = segDef.createEntryField("carcod");
    //set field properties
    efCarcod.setEnabled(true);
    efCarcod.setVisible(true);
    // The carrier code is required; its exit runs CarcodActions, which sets trlref_flg for the
    // number and carrier pair.
    efCarcod.setEntryRequired(true);

    //create widget action for the carcod field
    actCarcod = new CarcodActions();
    efCarcod.addWidgetAction(actCarcod);

    labLabel5 = segDef.createStaticText("Label5");

    //create TrlrRef field
    efTrlrRef = segDef.createEntryField("trlr_ref");
    //field properties
    efTrlrRef.setEnabled(true);
    efTrlrRef.setVisible(true);
    // The reference starts optional, and the handlers set it enabled, visible and optional again
    // whenever they find a trailer with a reference.
    efTrlrRef.setEntryRequired(false);

    //create widget action for the TrlrRef field
    actTrlrRef = new TrlrRefActions();
    efTrlrRef.addWidgetAction(actTrlrRef);

    // Command toggles
    //note: Done is replacing Cancel
    cmdFkeyDone = new FkeyDoneCommand();
    // Done is created invisible and bound to WMDConstants.VK_FKEY_DONE, while back below uses the
    // framework's MtfConstants.VK_FKEY_BACK.
    cmdFkeyDone.setVisible(false);
    frmMain.bind(cmdFkeyDone);
    cmdFkeyDone.bind(WMDConstants.VK_FKEY_DONE);
    // The form's cancel command is looked up and unbound only after done has been bound.
    frmMain.unbind(frmMain.getCancelCommand());

    //adding Back Command
    cmdFkeyBack = new FkeyBackCommand();
    cmdFkeyBack.setVisible(false);
    frmMain.bind(cmdFkeyBack);
    cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

  }

  //Interact with the user

  public void run() throws XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest,
         XFormAlreadyOnStack
  {
     // Hands control to the form; the field handlers, form handlers and bound commands all run
     // during this interaction.
     frmMain.interact();
  }


}
