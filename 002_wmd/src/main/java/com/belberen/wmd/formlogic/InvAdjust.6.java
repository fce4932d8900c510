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
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

public class InvAdjust extends AFormLogic {

    public IEntryField efAdjMthd;
    public IEntryField efCntSeqNum;
    public IEntryField efCntbat;
    public IEntryField efCntmod;
    public IEntryField efCnttyp;
    public IEntryField efEndLocCnt;
    public IEntryField efFndpos;
    public IEntryField efInvadjloc;
    public IEntryField efOprcod;
    public IEntryField efPrtClientId;
    public IEntryField efPrtnum;
    public IEntryField efReacod;
    private final CWmdMtfUtil wmdMtf;

    /**
     * Doubles each single quote so that a value placed inside a quoted literal in the command text
     * cannot end the literal early, e.g. ab'c becomes ab''c. A null value is returned as null, and
     * Java string concatenation writes it as the text null.
     */
    private static String escapeQuotes(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Runs the whole completion sequence for the adjustment form. Each server call follows the
     * same pattern: clear rs and retStatus, run the command, and keep the error code instead of
     * rethrowing. Clearing retStatus first matters because the following branch tests it, and a
     * stale code from an earlier call would steer that branch.
     */
    private class FkeyDoneCommand extends ACommand {

        @Override
        public void execute(IContainer container) throws NullPointerException,
                ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
                XInvalidRequest, XInvalidArg, XFailedRequest, MocaException {

            AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

            String cmd = "";

            // This block covers count type A outside count mode 3. Mode 3 is handled separately at
            // the mode 3 check further down, so no call to execute runs both.
            if (CMtfUtil.verify(efCnttyp.getText(), "A") == 1 && CMtfUtil.verify(efCntmod.getText(), "3") == 0)
            {
                //
                // Check whether the policy requiring a reason code is enabled.
                //
                try
                {
                    // Only the status is used from this call. A nonzero code, including the one
                    // for no matching policy row, skips the default reason code lookup.
                    rs = null;
                    retStatus = 0;
                    cmd = " list policies " +
                          "  where polcod = 'CNTAUDOPR'" +
                          "    and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'" +
                          "    and polvar = '" + "MISCELLANEOUS" + "'" +
                          "    and polval = '" + "REACOD-REQUIRED" + "'" +
                          "    and rtnum1 = 1";
                    rs = session.executeDSQL(cmd) ;
                }
                catch(MocaException e)
                {
                    retStatus = e.getErrorCode() ;
                }

                //
                // Look up a default reason code to use when none was entered.
                //
                if (retStatus == 0)
                {
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        // The rownum < 2 condition limits the result to at most one row. Only
                        // rtstr1 of that row is read.
                        cmd = " [select rtstr1" +
                              "     from poldat_view" +
                              "    where wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'" +
                              "     and polcod = '" + "CYCLE-COUNTING" + "'" +
                              "     and polvar = '" + "ZERO-COUNT" + "'" +
                              "     and polval = '" + "REACOD" + "'" +
                              "     and rtstr1 is not null " +
                              "     and rownum < 2 " +
                              "   order by srtseq desc]";
                        rs = session.executeDSQL(cmd) ;
                    }
                    catch(MocaException e)
                    {
                        retStatus = e.getErrorCode() ;
                    }
                    if (retStatus == 0 && rs != null)
                    {
                        if (rs.next())
                        {
                            // The default is applied only when the field is empty, so a reason
                            // code the user typed is kept. This must run before the max cntseq
                            // command, which filters on reacod.
                            if (efReacod.getText().equals(""))
                                efReacod.setText(rs.getString("rtstr1"));
                        }
                    }
                }

                //
                // Check for Approve/Disapprove
                //
                long maxCntSeqNum = 0;
                // The result supplies the cnt_seq_num used to pick the rows to check below. The
                // reason code from the field is part of the filter.
                cmd = "check rf invadj for max cntseq" +
                      "     where devcod = '" + escapeQuotes(display.getVariable("global.devcod")) + "' " +
                      "     and stoloc = '" + escapeQuotes(efInvadjloc.getText()) + "' " +
                      "     and wh_id  = '" + escapeQuotes(display.getVariable("global.wh_id")) + "' " +
                      "     and oprcod = '" + escapeQuotes(efOprcod.getText()) + "'" +
                      "     and cntbat = '" + escapeQuotes(efCntbat.getText()) + "'" +
                      "     and reacod = '" + escapeQuotes(efReacod.getText()) + "'";
                try {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL(cmd);
                } catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }

                // If the command fails, maxCntSeqNum stays 0 and the next query looks for rows
                // with sequence 0. The getInt value is widened from int to long.
                if (retStatus == 0 && rs != null) {
                    rs.next();
                    maxCntSeqNum = rs.getInt("cnt_seq_num");
                }

                // rs1 holds the pending-adjustment rows while the loop below reuses rs for each
                // threshold check. Sharing one variable would replace the rows being iterated with
                // the validation result partway through the loop.
                MocaResults rs1 = session.getGlobalMocaResults();
                try {
                    rs1 = null;
                    retStatus = 0;
                    // app_req_flg <> 1 limits the loop to rows not yet flagged for approval, so
                    // each pass flags only new rows.
                    cmd = "[select * from rf_invadj" +
                          "    where stoloc = '" + escapeQuotes(efInvadjloc.getText()) + "' " +
                          "   and cnt_seq_num = '" + maxCntSeqNum + "' " +
                          "   and wh_id     = '" +
                          escapeQuotes(display.getVariable("global.wh_id")) + "'    " +
                          "   and oprcod      = '" +
                          escapeQuotes(efOprcod.getText()) + "' " +
                          "   and devcod      = '" +
                          escapeQuotes(display.getVariable("global.devcod")) + "'" +
                          "   and app_req_flg  <> 1   ]";
                    rs1 = session.executeDSQL(cmd);
                } catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }

                if (retStatus == 0 && rs1 != null) {
                    while (rs1.next()) {
                        String prtClientId = "";
                        long invAdjQty = 0;

                        // The threshold check uses the size of the difference only, whether the
                        // count is over or under. For example, scanned 7 against untqty 10, or
                        // scanned 13 against 10, both give 3.
                        invAdjQty =
                                Math.abs(rs1.getInt("scanned_qty") - rs1.getInt("untqty"));
                        prtClientId = rs1.getString("prt_client_id");

                        // Determine whether the user has permissions to approve the
                        // adjustment or whether the adjustment quantity is below the
                        // supervisor threshold
                        cmd =
                                "validate inventory adjustment for threshold" +
                                "     where wh_id = '" +
                                escapeQuotes(display.getVariable("global.wh_id")) + "'" +
                                "     and prtnum = '" + escapeQuotes(rs1.getString("prtnum")) + "'" +
                                "     and prt_client_id = '" + escapeQuotes(prtClientId) + "'" +
                                "     and inv_adj_qty = " + invAdjQty + " " +
                                "     and usr_id = '" +
                                escapeQuotes(display.getVariable("global.usr_id")) + "'";

                        try {
                            rs = null;
                            retStatus = 0;
                            rs = session.executeDSQL(cmd);
                        } catch (MocaException e) {
                            retStatus = e.getErrorCode();
                        }

                        //
                        // If invadj threshold, get results from moca.
                        //
                        if (rs != null && retStatus == 0) {
                            // The validation command leaves its output in the session. getResults
                            // must run before the global results are reread, or rs would still
                            // hold the executeDSQL return value.
                            retStatus = CMtfUtil.getResults(display);
                            rs = session.getGlobalMocaResults();
                        }
                        // A failed threshold check reports the error and opens INV_ADJUST again.
                        // The loop then moves to the next row, and this row stays unflagged.
                        if (retStatus != 0) {
                            frmMain.displayErrorMessage();
                            newFrm = display.createFormLogic("INV_ADJUST");
                            newFrm.run();
                            continue;
                        }
                        else if (retStatus == 0) {
                            // The validation result comes from the global MOCA results read just
                            // above. When userallowed is 0 the row gets app_req_flg = 1. Rows with
                            // that flag are excluded from the cleanup deletes below and trigger
                            // the errInvAdjSupApp prompt.
                            if (CMtfUtil.verify(rs.getString("userallowed"), "0") == 1) {
                                try {
                                    // Update Adjustment
                                    rs = null;
                                    retStatus = 0;

                                    String subString = "";
                                    String dtlString = "";

                                    // The subnum and dtlnum conditions are added only when the row
                                    // has a value. A row with a null subnum or dtlnum is then
                                    // matched on the other keys alone, so all rows sharing those
                                    // keys are flagged together.
                                    if (rs1.getString("subnum") != null) {
                                        subString =
                                                " and subnum  =  '" + escapeQuotes(rs1.getString("subnum")) + "' ";
                                    }
                                    if (rs1.getString("dtlnum") != null) {
                                        dtlString =
                                                " and dtlnum  =  '" + escapeQuotes(rs1.getString("dtlnum")) + "' ";
                                    }

                                    // Only the row with the highest cnt_seq_num for the same
                                    // device, operation, warehouse, batch, part and client is
                                    // flagged. The subquery repeats subString and dtlString so
                                    // that the max is taken over the same row set as the outer
                                    // match.
                                    cmd =  "[update rf_invadj " +
                                            "            set app_req_flg = 1 " +
                                            "        where devcod='" +
                                            escapeQuotes(display.getVariable("global.devcod")) +
                                            "'   " +
                                            "   and oprcod='" +
                                            escapeQuotes(rs1.getString("oprcod")) + "'  " +
                                            "   and wh_id='" +
                                            escapeQuotes(display.getVariable("global.wh_id")) +
                                            "'  " +
                                            "   and cntbat='" +
                                            escapeQuotes(rs1.getString("cntbat")) +
                                            "'   " +
                                            subString +
                                            dtlString +
                                            "   and prtnum='" +
                                            escapeQuotes(rs1.getString("prtnum")) + "'   " +
                                            "   and prt_client_id='" +
                                            escapeQuotes(rs1.getString("prt_client_id")) +
                                            "' " +
                                            "   and cnt_seq_num= " +
                                            "(select max(cnt_seq_num) from rf_invadj " +
                                            " where devcod='" +
                                            escapeQuotes(display.getVariable("global.devcod")) +
                                            "'  " +
                                            "   and oprcod='" +
                                            escapeQuotes(rs1.getString("oprcod")) + "' " +
                                            "   and wh_id='" +
                                            escapeQuotes(display.getVariable("global.wh_id")) +
                                            "' " +
                                            "   and cntbat='" +
                                            escapeQuotes(rs1.getString("cntbat")) +
                                            "'   " +
                                            subString +
                                            dtlString +
                                            "   and prtnum='" +
                                            escapeQuotes(rs1.getString("prtnum")) + "'   " +
                                            "   and prt_client_id='" +
                                            escapeQuotes(rs1.getString("prt_client_id")) + "')" +
                                            "    " +
                                            " ]";

                                    rs = session.executeDSQL(cmd);
                                } catch (MocaException e) {
                                    retStatus = e.getErrorCode();
                                }
                            }
                        }
                    }
                }

                //
                // Check if any need to be approved
                //
                try
                {
                    rs = null;
                    retStatus = 0;
                    // A query that matches no row ends with an error code (the no-rows case that
                    // catch(-1403) absorbs elsewhere). So retStatus 0 here means at least one
                    // adjustment at this location is flagged with app_req_flg = 1.
                    cmd = "[select 'x' from rf_invadj                              where app_req_flg = 1                                and stoloc = '" +
                          escapeQuotes(efInvadjloc.getText()) +
                          "'                               and wh_id  = '" +
                          escapeQuotes(display.getVariable("global.wh_id")) + "']" ;
                    rs = session.executeDSQL(cmd) ;
                }
                catch(MocaException e)
                {
                    retStatus = e.getErrorCode() ;
                }
                // Any pending approval locks the location and suspends or nacks the work before
                // moving on to another form.
                if (retStatus == 0)
                {
                    frmMain.promptMessageAnyKey("errInvAdjSupApp");

                    //
                    // Change Status of Location
                    //
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        // Sets locsts to L and cipflg to 1 for the counted location in this
                        // warehouse.
                        cmd = " [update locmst" +
                              "      set locsts = 'L'," +
                              "          cipflg = 1" +
                              "    where stoloc = '" + escapeQuotes(efInvadjloc.getText()) + "'" +
                              "     and wh_id  = '" + escapeQuotes(display.getVariable("global.wh_id")) + "']" ;
                        rs = session.executeDSQL(cmd) ;
                    }
                    catch(MocaException e)
                    {
                        retStatus = e.getErrorCode() ;
                    }
                    display.clearField("COUNT_AUDIT.stoloc");
                    display.clearField("COUNT_AUDIT.cntbat");
                    display.clearField("COUNT_AUDIT.dspstoloc");
                    if (display.getVariable("UNDIR_MAN_COUNT.cyccnt").equals("MANSUM"))
                    {
                        // COUNT_AUDIT.reqnum must be numeric text here, because Integer.parseInt
                        // throws NumberFormatException on an empty or non-numeric value. The work
                        // nack runs only for positive request numbers.
                        if (Integer.parseInt(display.getVariable("COUNT_AUDIT.reqnum")) > 0)
                        {
                            try
                            {
                                rs = null;
                                retStatus = 0;
                                // reqnum is placed into the command unquoted as a number. It is
                                // passed without escaping, so it must be numeric.
                                cmd = "process work nack " +
                                      "  where reqnum =  " + display.getVariable("COUNT_AUDIT.reqnum") +
                                      "    and wh_id  = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'" ;
                                rs = session.executeDSQL(cmd) ;
                            }
                            catch(MocaException e)
                            {
                                retStatus = e.getErrorCode() ;
                            }
                        }
                        display.clearField("COUNT_AUDIT.reqnum");
                        display.setVariable("COUNT_AUDIT.stoloc_t", display.getVariable("COUNT_AUDIT.stoloc"));
                        display.clearField("COUNT_AUDIT.cntbat_t");
                        display.clearField("COUNT_AUDIT.sesnum");
                        display.clearField("COUNT_AUDIT.oprcod");
                        display.clearField("COUNT_AUDIT.sav_stoloc");
                        display.clearField("CYCLE_COUNT.inline_cnt");
                        newFrm = display.createFormLogic("UNDIR_MAN_COUNT") ;
                        newFrm.run() ;
                    }
                    else
                    {
                        String reqnum = "";
                        // A work queue request number of "0" means the queue has no request, so
                        // the COUNT_AUDIT value is used instead.
                        if (wmdMtf.getWrkQue().getReqNum().equals("0"))
                        {
                            reqnum = display.getVariable("COUNT_AUDIT.reqnum");
                        }
                        else
                        {
                            reqnum = wmdMtf.getWrkQue().getReqNum();
                        }
                        try
                        {
                            rs = session.executeDSQL("[update wrkque " +
                                                     "    set wrksts = 'SUSP' " +
                                                     " where reqnum = '" + escapeQuotes(reqnum) + "']") ;
                        }
                        catch(MocaException e)
                        {
                            retStatus = e.getErrorCode() ;
                        }
                        // In directed mode LOOK_WORK runs before COUNT_AUDIT.
                        if (display.getVariable("global.directed_mode").equals("Y"))
                        {
                            newFrm = display.createFormLogic("LOOK_WORK") ;
                            newFrm.run() ;
                        }
                        newFrm = display.createFormLogic("COUNT_AUDIT") ;
                        newFrm.run() ;
                    }
                }
            }

            //
            // Reset the location status for manual summary counts
            //
            if (display.getVariable("UNDIR_MAN_COUNT.cyccnt").equals("MANSUM"))
            {
                try
                {
                    rs = null;
                    retStatus = 0;
                    cmd = " reset location status " +
                          "     where stoloc = '" + escapeQuotes(efInvadjloc.getText()) + "' " +
                          "       and wh_id  = '" + escapeQuotes(display.getVariable("global.wh_id")) + "' ";
                    rs = session.executeDSQL(cmd) ;
                }
                catch(MocaException e)
                {
                    retStatus = e.getErrorCode() ;
                }
                if (retStatus != 0)
                {
                    frmMain.displayErrorMessage() ;
                }
            }

            // Count mode 0 only navigates. MANSUM takes precedence over the AUDIT process type.
            if (CMtfUtil.verify(efCntmod.getText(), "0") == 1)
            {
                if (display.getVariable("UNDIR_MAN_COUNT.cyccnt").equals("MANSUM"))
                {
                    display.clearField("COUNT_AUDIT.stoloc");
                    display.clearField("COUNT_AUDIT.cntbat");
                    display.clearField("COUNT_AUDIT.dspstoloc");
                    newFrm = display.createFormLogic("UNDIR_MAN_COUNT") ;
                    newFrm.run() ;
                }
                else if (display.getVariable("UNDIR_CYCLE_COUNT.process_typ").equals("AUDIT"))
                {
                    display.clearField("COUNT_AUDIT.stoloc");
                    display.clearField("COUNT_AUDIT.cntbat");
                    display.clearField("COUNT_AUDIT.dspstoloc");
                    newFrm = display.createFormLogic("UNDIR_CYCLE_COUNT") ;
                    newFrm.run() ;
                }
                else if (!display.getVariable("UNDIR_CYCLE_COUNT.process_typ").equals("AUDIT"))
                {
                    frmMain.formBack() ;
                }
            }

            // Count mode 3 compares the manual count, completes the count at the location, then
            // completes the batch's counts.
            if (CMtfUtil.verify(efCntmod.getText(), "3") == 1)
            {
                try
                {
                    rs = null;
                    retStatus = 0;
                    // oprcod is fixed to MANAUD, and cnttyp and cntmod come from UNDIR_MAN_COUNT
                    // variables rather than this form's fields. Both the count user and the
                    // modifying user are the current user.
                    cmd = " process manual count comparison " +
                          "  where cntbat = '" + escapeQuotes(efCntbat.getText()) + "'" +
                          "    and stoloc = '" + escapeQuotes(efInvadjloc.getText()) + "'" +
                          "    and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'" +
                          "    and end_loc_cnt = '" + escapeQuotes(display.getVariable("UNDIR_MAN_COUNT.end_loc_cnt")) + "'" +
                          "   and devcod = '" + escapeQuotes(display.getVariable("global.devcod")) + "'" +
                          "    and oprcod = '" + "MANAUD" + "'" +
                          "    and cnttyp = '" + escapeQuotes(display.getVariable("UNDIR_MAN_COUNT.cnttyp")) + "'" +
                          "    and cntmod = '" + escapeQuotes(display.getVariable("UNDIR_MAN_COUNT.cntmod")) + "'" +
                          "    and cnt_usr_id = '" + escapeQuotes(display.getVariable("global.usr_id")) + "'" +
                          "    and mod_usr_id = '" + escapeQuotes(display.getVariable("global.usr_id")) + "'" ;
                    rs = session.executeDSQL(cmd) ;
                }
                catch(MocaException e)
                {
                    retStatus = e.getErrorCode() ;
                }

                // A failed comparison is reported as stsDiscrepancyFound rather than as an error.
                // The count is still completed afterwards.
                if (retStatus != 0)
                    frmMain.promptMessageAnyKey("stsDiscrepancyFound") ;

                try
                {
                    rs = null;
                    retStatus = 0;
                    cmd = "complete count at location                                  where cntbat = '" +
                          escapeQuotes(efCntbat.getText()) +
                          "'                                    and stoloc = '" + escapeQuotes(efInvadjloc.getText()) +
                          "'                                    and usr_id = '" + escapeQuotes(display.getVariable("global.usr_id")) +
                          "'                                    and devcod = '" + escapeQuotes(display.getVariable("global.devcod")) +
                          "'                                    and cnttyp = '" + escapeQuotes(display.getVariable("UNDIR_MAN_COUNT.cnttyp")) +
                          "'                                   and wh_id  = '" + escapeQuotes(display.getVariable("global.wh_id")) + "' ";
                    rs = session.executeDSQL(cmd);
                }
                catch(MocaException e)
                {
                    retStatus = e.getErrorCode();
                }

                if (retStatus != 0)
                {
                    frmMain.displayErrorMessage() ;
                }
                else
                {
                    if (retStatus == 0)
                    {
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            // reconcile_flg = 0 is part of the command. catch(-1403) makes a batch
                            // with nothing left to complete count as success.
                            cmd = "complete counts " +
                                  " where cntbat = '" + escapeQuotes(efCntbat.getText()) + "' and reconcile_flg = 0 catch(-1403)" ;
                            rs = session.executeDSQL(cmd) ;
                        }
                        catch(MocaException e)
                        {
                            retStatus = e.getErrorCode() ;
                        }
                        if (retStatus != 0)
                            frmMain.displayErrorMessage() ;
                    }
                }

                // These INV_ADJUST fields are cleared so that the next manual count starts without
                // the previous batch and location.
                display.clearField("INV_ADJUST.cntmod");
                display.clearField("INV_ADJUST.cntbat");
                display.clearField("INV_ADJUST.invadjloc");
                newFrm = display.createFormLogic("UNDIR_MAN_COUNT") ;
                newFrm.run() ;
            }

            //
            // Set Uncounted Loads As Zero Count
            //
            try
            {
                rs = null;
                retStatus = 0;
                // This runs on every path that reaches it, limited to the current count sequence
                // number from the form.
                cmd = "set uncounted loads as zero count                                   where cntbat      = '" +
                      escapeQuotes(efCntbat.getText()) +
                      "'                                     and stoloc      = '" + escapeQuotes(efInvadjloc.getText()) +
                      "'                                     and wh_id       = '" + escapeQuotes(display.getVariable("global.wh_id")) +
                      "'                                     and oprcod      = '" + escapeQuotes(efOprcod.getText()) +
                      "'                                     and devcod      = '" + escapeQuotes(display.getVariable("global.devcod")) +
                      "'                                    and cnt_seq_num = '" + escapeQuotes(efCntSeqNum.getText()) + "'";
                rs = session.executeDSQL(cmd);
            }
            catch(MocaException e)
            {
                retStatus = e.getErrorCode();
            }
            if (retStatus != 0)
            {
                frmMain.displayErrorMessage() ;
            }

            // Stores the 1-based position of the first M in the end-location-count text, or 0 when
            // there is none, because indexOf returns -1. For example, "ABM" gives 3 and "CT" gives
            // 0.
            efFndpos.setText(Integer.toString(efEndLocCnt.getText().indexOf("M",
                    Integer.parseInt("0")) + 1));

            // A nonzero position means an M was found. Answering 0 to the prompt returns here and
            // leaves the form as it is.
            if (CMtfUtil.verify(efFndpos.getText(), "0") == 0)
            {
                if (frmMain.promptMessageYN("dlgOkToCompleteAudit") == 0)
                {
                    return;
                }

                //
                // Perform Recount Comparison
                //
                try
                {
                    rs = null;
                    retStatus = 0;
                    // cnt_seq_num is sent as a quoted string taken from the form field.
                    cmd = "perform recount comparison where cntbat='" + escapeQuotes(efCntbat.getText()) + "' " +
                          "and stoloc='" + escapeQuotes(efInvadjloc.getText()) + "' and oprcod='" + escapeQuotes(efOprcod.getText()) + "' " +
                          "and devcod='" + escapeQuotes(display.getVariable("global.devcod")) + "' " +
                          "and cnt_seq_num='" + escapeQuotes(efCntSeqNum.getText()) + "' and " +
                          "wh_id='" + escapeQuotes(display.getVariable("global.wh_id")) + "'" ;
                    rs = session.executeDSQL(cmd) ;
                }
                catch(MocaException e)
                {
                    retStatus = e.getErrorCode() ;
                }
                // The completion steps below run only when the recount comparison ends with a
                // nonzero status. A zero status leaves this block without completing the count or
                // deleting anything.
                if (retStatus != 0)
                {
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        // cnttyp comes from this form's field here, whereas the mode 3 completion
                        // takes it from UNDIR_MAN_COUNT.
                        cmd = "complete count at location where cntbat = '" + escapeQuotes(efCntbat.getText()) + "' " +
                              "and stoloc = '" + escapeQuotes(efInvadjloc.getText()) + "' and usr_id = '" +
                              escapeQuotes(display.getVariable("global.usr_id")) + "' and devcod = '" +
                              escapeQuotes(display.getVariable("global.devcod")) + "' and cnttyp = '" +
                              escapeQuotes(efCnttyp.getText()) + "' and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "' ";
                        rs = session.executeDSQL(cmd) ;
                    }
                    catch(MocaException e)
                    {
                        retStatus = e.getErrorCode() ;
                    }
                    if (retStatus != 0)
                        frmMain.displayErrorMessage() ;
                    else
                    {
                        if (retStatus == 0)
                        {
                            try
                            {
                                rs = null;
                                retStatus = 0;
                                // This is a piped command. The first select feeds each pending
                                // rf_invadj row into the rf_seradj delete, where the @ values come
                                // from that row and @? is the status of the select. The second
                                // bracket then deletes the rf_invadj rows themselves. app_req_flg
                                // <> 1 keeps rows awaiting approval, cnt_seq_num != -1 keeps
                                // sequence -1 rows, and catch(-1403) turns the no-rows case into
                                // success.
                                cmd = "[select * from rf_invadj  where devcod = '" + escapeQuotes(display.getVariable("global.devcod")) +
                                      "'    and stoloc = '" + escapeQuotes(efInvadjloc.getText()) +
                                      "'    and wh_id  = '" + escapeQuotes(display.getVariable("global.wh_id")) +
                                      "'    and oprcod = '" + escapeQuotes(efOprcod.getText()) +
                                      "'    and app_req_flg <> 1     and cnt_seq_num != -1] catch (-1403)|" +
                                      "if (@? = 0){    [delete from rf_seradj      where devcod = @devcod         and stoloc = @stoloc        and wh_id = @wh_id         and lodnum = @lodnum         and subnum = @subnum         and dtlnum = @dtlnum        and seradj_id = @seradj_id] catch(-1403)};" +
                                      "[delete from rf_invadj  where devcod = '" + escapeQuotes(display.getVariable("global.devcod")) +
                                      "'     and stoloc = '" + escapeQuotes(efInvadjloc.getText()) +
                                      "'     and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) +
                                      "'     and oprcod = '" + escapeQuotes(efOprcod.getText()) +
                                      "'     and app_req_flg <> 1     and cnt_seq_num != -1] catch (-1403)";
                                rs = session.executeDSQL(cmd);
                            }
                            catch(MocaException e)
                            {
                                retStatus = e.getErrorCode() ;
                            }
                            // Count mode is reset to 0 once the pending adjustments are cleared.
                            efCntmod.setText("0");
                            if (CMtfUtil.verify(display.getVariable("global.directed_mode"), "Y") == 1)
                            {
                                display.clearField("COUNT_AUDIT.stoloc");
                                display.clearField("COUNT_AUDIT.cntbat");
                                display.clearField("COUNT_AUDIT.dspstoloc");
                                // INV_ADJUST is recorded as the previous form before COMPLETE_WORK
                                // opens.
                                display.setVariable("INIT_POLICIES.prvfrm", "INV_ADJUST");
                                newFrm = display.createFormLogic("COMPLETE_WORK") ;
                                newFrm.run() ;
                            }
                            else if (CMtfUtil.verify(display.getVariable("global.directed_mode"), "Y") == 0)
                            {
                                // Outside both the AUDIT process type and MANSUM, the form goes
                                // back, opening COUNT_BACK first when its prvfrm field passes the
                                // length check.
                                if (!display.getVariable("UNDIR_CYCLE_COUNT.process_typ").equals("AUDIT") &&
                                    !display.getVariable("UNDIR_MAN_COUNT.cyccnt").equals("MANSUM"))
                                {
                                    if (!display.getVariable("UNDIR_CYCLE_COUNT.process_typ").equals("AUDIT"))
                                    {
                                        if (CMtfUtil.length(display.getEntryField("COUNT_BACK.prvfrm")) == 1)
                                        {
                                            newFrm = display.createFormLogic("COUNT_BACK") ;
                                            newFrm.run();
                                        }
                                        frmMain.formBack() ;
                                    }
                                }
                                else
                                {
                                    // The work request is completed with prcmod nomove only when
                                    // reqnum compares as different from "0". It is then set to "0"
                                    // so that a later pass does not complete it again.
                                    if (CMtfUtil.compare(display.getVariable("COUNT_AUDIT.reqnum"), "0") == 1)
                                    {
                                        try
                                        {
                                            rs = null;
                                            retStatus = 0;
                                            cmd = " complete work " +
                                                  "  where reqnum = " + display.getVariable("COUNT_AUDIT.reqnum") +
                                                  "    and prcmod = '" + "nomove" + "'" +
                                                  "    and wh_id =  '" + escapeQuotes(display.getVariable("global.wh_id")) + "'" +
                                                  "   and devcod =  '" + escapeQuotes(display.getVariable("global.devcod")) + "'" ;
                                            rs = session.executeDSQL(cmd) ;
                                        }
                                        catch(MocaException e)
                                        {
                                            retStatus = e.getErrorCode() ;
                                        }
                                        display.setVariable("COUNT_AUDIT.reqnum", "0");
                                    }
                                    display.clearField("COUNT_AUDIT.stoloc");
                                    display.clearField("COUNT_AUDIT.cntbat");
                                    display.clearField("COUNT_AUDIT.dspstoloc");
                                    if (CMtfUtil.length(display.getEntryField("COUNT_BACK.prvfrm")) == 1)
                                    {
                                        newFrm = display.createFormLogic("COUNT_BACK") ;
                                        newFrm.run();
                                    }
                                    if (display.getVariable("UNDIR_MAN_COUNT.cyccnt").equals("MANSUM"))
                                    {
                                        newFrm = display.createFormLogic("UNDIR_MAN_COUNT") ;
                                    }
                                    else
                                    {
                                        newFrm = display.createFormLogic("UNDIR_CYCLE_COUNT") ;
                                    }
                                    newFrm.run() ;
                                }
                            }
                        }
                    }
                }
            }

            // The adjustment method decides the rest: M writes the count and completes the audit,
            // and A completes the count at the location. The steps after these branches still run
            // on both paths.
            if (CMtfUtil.length(efAdjMthd) == 1)
            {
                if (CMtfUtil.verify(efAdjMthd.getText(), "M") == 1)
                {
                    if (frmMain.promptMessageYN("dlgOkToCompleteAudit") == 0)
                    {
                        // Answering 0 sends the user back into this form.
                        CMtfUtil.reenter(frmMain.getIdentifier());
                    }

                    try
                    {
                        rs = null;
                        retStatus = 0;
                        // Part, client and count group are part of the written count. cntgrp comes
                        // from COUNT_AUDIT.
                        cmd = "write count quantity for location " +
                              "    where devcod = '" + escapeQuotes(display.getVariable("global.devcod")) + "'" +
                              "     and cntbat = '" + escapeQuotes(efCntbat.getText()) + "'" +
                              "     and cnttyp = '" + escapeQuotes(efCnttyp.getText()) + "'" +
                              "     and stoloc = '" + escapeQuotes(efInvadjloc.getText()) + "'" +
                              "     and cnt_seq_num   = '" + escapeQuotes(efCntSeqNum.getText()) + "'" +
                              "     and oprcod        = '" + escapeQuotes(efOprcod.getText()) + "'" +
                              "     and cntgrp        = '" + escapeQuotes(display.getVariable("COUNT_AUDIT.cntgrp")) + "'" +
                              "     and usr_id        = '" + escapeQuotes(display.getVariable("global.usr_id")) + "'" +
                              "     and wh_id         = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'" +
                              "     and prtnum        = '" + escapeQuotes(efPrtnum.getText()) + "'" +
                              "     and prt_client_id = '" + escapeQuotes(efPrtClientId.getText()) + "'" ;
                        rs = session.executeDSQL(cmd) ;
                    }
                    catch(MocaException e)
                    {
                        retStatus = e.getErrorCode() ;
                    }

                    if (retStatus != 0)
                    {
                        frmMain.displayErrorMessage() ;
                        CMtfUtil.reenter(frmMain.getIdentifier()) ;
                    }

                    // Any end-location-count value other than CT goes through the rf count audit
                    // completion.
                    if (CMtfUtil.verify(efEndLocCnt.getText(), "CT") == 0)
                    {
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            cmd = " process rf count audit complete " +
                                  "  where devcod = '" + escapeQuotes(display.getVariable("global.devcod")) + "'" +
                                  "     and stoloc = '" + escapeQuotes(efInvadjloc.getText()) + "'" +
                                  "     and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'" +
                                  "    and cntbat = '" + escapeQuotes(efCntbat.getText()) + "'" +
                                  "     and oprcod = '" + escapeQuotes(efOprcod.getText()) + "'" +
                                  "    and cnttyp = '" + escapeQuotes(efCnttyp.getText()) + "'" +
                                  "     and sesnum = '" + escapeQuotes(display.getVariable("COUNT_AUDIT.sesnum")) + "' ";
                            rs = session.executeDSQL(cmd) ;
                        }
                        catch(MocaException e)
                        {
                            retStatus = e.getErrorCode() ;
                        }

                        // Error 11150 has its own path below. It discards the pending adjustments
                        // and suspends the work instead of re-entering the form. Any other nonzero
                        // status beeps, shows the error and re-enters.
                        if (retStatus != 0 && retStatus != 11150)
                        {
                            display.beep() ;
                            frmMain.displayErrorMessage() ;
                            CMtfUtil.reenter(frmMain.getIdentifier()) ;
                        }
                        // After the error is shown, the pending adjustments are removed, the work
                        // request is suspended, and COUNT_AUDIT opens again.
                        if (retStatus == 11150)
                        {
                            display.beep() ;
                            frmMain.displayErrorMessage() ;

                            try
                            {
                                rs = null;
                                retStatus = 0;
                                // Unlike the other cleanups in this method, this filter has no
                                // cnt_seq_num != -1 condition. Rows with sequence -1 are deleted
                                // here as well, and only rows with app_req_flg = 1 survive.
                                cmd = "[select * from rf_invadj  where devcod = '" + escapeQuotes(display.getVariable("global.devcod")) +
                                      "'    and stoloc = '" + escapeQuotes(efInvadjloc.getText()) +
                                      "'    and wh_id  = '" + escapeQuotes(display.getVariable("global.wh_id")) +
                                      "'    and oprcod = '" + escapeQuotes(efOprcod.getText()) +
                                      "'    and app_req_flg <> 1] catch (-1403)|" +
                                      "if (@? = 0){    [delete from rf_seradj      where devcod = @devcod         and stoloc = @stoloc        and wh_id = @wh_id         and lodnum = @lodnum         and subnum = @subnum         and dtlnum = @dtlnum        and seradj_id = @seradj_id] catch(-1403)};" +
                                      "[delete from rf_invadj  where devcod = '" + escapeQuotes(display.getVariable("global.devcod")) +
                                      "'     and stoloc = '" + escapeQuotes(efInvadjloc.getText()) +
                                      "'     and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) +
                                      "'     and oprcod = '" + escapeQuotes(efOprcod.getText()) +
                                      "'     and app_req_flg <> 1] catch (-1403)";
                                rs = session.executeDSQL(cmd);
                            }
                            catch(MocaException e)
                            {
                                retStatus = e.getErrorCode() ;
                            }

                            String reqnum = "";
                            // Same request number choice as in the approval branch: the work queue
                            // value unless it is "0".
                            if (wmdMtf.getWrkQue().getReqNum().equals("0"))
                            {
                                reqnum = display.getVariable("COUNT_AUDIT.reqnum");
                            }
                            else
                            {
                                reqnum = wmdMtf.getWrkQue().getReqNum();
                            }
                            try
                            {
                                rs = session.executeDSQL("[update wrkque " +
                                                         "    set wrksts = 'SUSP' " +
                                                         " where reqnum = '" + escapeQuotes(reqnum) + "']") ;
                            }
                            catch(MocaException e)
                            {
                                retStatus = e.getErrorCode() ;
                            }
                            if (display.getVariable("global.directed_mode").equals("Y"))
                            {
                                newFrm = display.createFormLogic("LOOK_WORK") ;
                                newFrm.run() ;
                            }
                            newFrm = display.createFormLogic("COUNT_AUDIT") ;
                            newFrm.run() ;
                        }
                        else
                        {
                            frmMain.promptMessageAnyKey("stsAuditCompleted");
                        }
                    }

                    // For CT the count is completed at the location first. The recount check and
                    // the adjustment follow.
                    if (CMtfUtil.verify(efEndLocCnt.getText(), "CT") == 1)
                    {
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            cmd = "complete count at location " +
                                  "  where cntbat = '" + escapeQuotes(efCntbat.getText()) + "' and stoloc = '" + escapeQuotes(efInvadjloc.getText()) + "' " +
                                  "  and usr_id = '" + escapeQuotes(display.getVariable("global.usr_id")) + "' and devcod = '" +
                                  escapeQuotes(display.getVariable("global.devcod")) + "' " +
                                  "  and cnttyp = '" + escapeQuotes(efCnttyp.getText()) + "' and wh_id = '" +
                                  escapeQuotes(display.getVariable("global.wh_id")) + "' ";
                            rs = session.executeDSQL(cmd) ;
                        }
                        catch(MocaException e)
                        {
                            retStatus = e.getErrorCode() ;
                        }
                        if (retStatus != 0)
                            frmMain.displayErrorMessage() ;

                        //
                        // Look for counts still waiting to be recounted
                        //
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            cmd = " [Select 1 " +
                                  "    from cntwrk " +
                                  "   where cntbat = '" + escapeQuotes(efCntbat.getText()) + "' " +
                                  "     and stoloc = '" + escapeQuotes(efInvadjloc.getText()) + "' " +
                                  "     and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "' " +
                                  "     and cntsts = 'R']" ;
                            rs = session.executeDSQL(cmd) ;
                        }
                        catch(MocaException e)
                        {
                            retStatus = e.getErrorCode() ;
                        }
                        // A nonzero status here normally means no cntwrk row at this location has
                        // status R. The inventory adjustment is posted only then; while a recount
                        // is still outstanding, no quantities are adjusted.
                        if (retStatus != 0)
                        {
                            try
                            {
                                rs = null;
                                retStatus = 0;
                                cmd = "adjust inventory quantities for count discrepancy " +
                                      "  where devcod = '" + escapeQuotes(display.getVariable("global.devcod")) + "' " +
                                      "and stoloc = '" + escapeQuotes(efInvadjloc.getText()) + "' " +
                                      "  and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "' " +
                                      "and cntbat = '" + escapeQuotes(efCntbat.getText()) + "' " +
                                      "  and oprcod = '" + escapeQuotes(efOprcod.getText()) + "' " +
                                      "and sesnum = '" + escapeQuotes(display.getVariable("COUNT_AUDIT.sesnum")) + "'" ;
                                rs = session.executeDSQL(cmd) ;
                            }
                            catch(MocaException e)
                            {
                                retStatus = e.getErrorCode() ;
                            }
                            if (retStatus != 0)
                                frmMain.displayErrorMessage() ;
                        }
                    }

                    try
                    {
                        rs = null;
                        retStatus = 0;
                        // Rows flagged for approval survive this cleanup; rows of every other
                        // sequence number are removed.
                        cmd = "[select * from rf_invadj  where devcod = '" + escapeQuotes(display.getVariable("global.devcod")) +
                              "'    and stoloc = '" + escapeQuotes(efInvadjloc.getText()) +
                              "'    and wh_id  = '" + escapeQuotes(display.getVariable("global.wh_id")) +
                              "'    and oprcod = '" + escapeQuotes(efOprcod.getText()) +
                              "'    and app_req_flg <> 1] catch (-1403)|" +
                              "if (@? = 0){    [delete from rf_seradj      where devcod = @devcod         and stoloc = @stoloc        and wh_id = @wh_id         and lodnum = @lodnum         and subnum = @subnum         and dtlnum = @dtlnum        and seradj_id = @seradj_id] catch(-1403)};" +
                              "[delete from rf_invadj  where devcod = '" + escapeQuotes(display.getVariable("global.devcod")) +
                              "'     and stoloc = '" + escapeQuotes(efInvadjloc.getText()) +
                              "'     and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) +
                              "'     and oprcod = '" + escapeQuotes(efOprcod.getText()) +
                              "'     and app_req_flg <> 1] catch (-1403)";
                        rs = session.executeDSQL(cmd);
                    }
                    catch(MocaException e)
                    {
                        retStatus = e.getErrorCode() ;
                    }
                    efCntmod.setText("0");
                    if (CMtfUtil.verify(display.getVariable("global.directed_mode"), "Y") == 1)
                    {
                        display.clearField("COUNT_AUDIT.reqnum");
                        display.clearField("COUNT_AUDIT.stoloc");
                        display.setVariable("COUNT_AUDIT.stoloc_t", display.getVariable("COUNT_AUDIT.stoloc"));
                        display.clearField("COUNT_AUDIT.cntbat");
                        display.clearField("COUNT_AUDIT.cntbat_t");
                        display.clearField("COUNT_AUDIT.sesnum");
                        display.clearField("COUNT_AUDIT.oprcod");
                        display.clearField("COUNT_AUDIT.sav_stoloc");
                        display.clearField("COUNT_AUDIT.dspstoloc");
                        display.clearField("CYCLE_COUNT.inline_cnt");
                        // A previous form of CNT_NEAR_ZERO is kept; any other value is replaced
                        // with INV_ADJUST.
                        if (! display.getVariable("INIT_POLICIES.prvfrm").equals("CNT_NEAR_ZERO"))
                        {
                            display.setVariable("INIT_POLICIES.prvfrm", "INV_ADJUST");
                        }

                        newFrm = display.createFormLogic("COMPLETE_WORK") ;
                        newFrm.run() ;
                    }
                    else if (CMtfUtil.verify(display.getVariable("global.directed_mode"), "Y") == 0)
                    {
                        // The back-out path applies only outside the AUDIT process type and when
                        // the form below this one on the stack is not COUNT_AUDIT.
                        if (!display.getVariable("UNDIR_CYCLE_COUNT.process_typ").equals("AUDIT") &&
                            !display.getPreviousFormOnStack().getIdentifier().equals("COUNT_AUDIT"))
                        {
                            if (!display.getVariable("UNDIR_CYCLE_COUNT.process_typ").equals("AUDIT"))
                            {
                                if (CMtfUtil.length(display.getEntryField("COUNT_BACK.prvfrm")) == 1)
                                {
                                    newFrm = display.createFormLogic("COUNT_BACK") ;
                                    newFrm.run();
                                }
                                frmMain.formBack() ;
                            }
                        }
                        else
                        {
                            // COMPLETE_WORK runs before reqnum is reset to "0", so it still sees
                            // the current request number.
                            if (CMtfUtil.compare(display.getVariable("COUNT_AUDIT.reqnum"), "0") == 1)
                            {
                                newFrm = display.createFormLogic("COMPLETE_WORK") ;
                                newFrm.run();
                                display.setVariable("COUNT_AUDIT.reqnum", "0");
                            }
                            // These UNDIR_CYCLE_COUNT values are set to empty strings, so the next
                            // cycle count starts with no location, batch or zone.
                            display.setVariable("UNDIR_CYCLE_COUNT.stoloc", "");
                            display.setVariable("UNDIR_CYCLE_COUNT.cntbat", "");
                            display.setVariable("UNDIR_CYCLE_COUNT.cntzon_id", "");
                            display.clearField("COUNT_AUDIT.reqnum");
                            display.clearField("COUNT_AUDIT.stoloc");
                            display.setVariable("COUNT_AUDIT.stoloc_t", display.getVariable("COUNT_AUDIT.stoloc"));
                            display.clearField("COUNT_AUDIT.cntbat");
                            display.clearField("COUNT_AUDIT.cntbat_t");
                            display.clearField("COUNT_AUDIT.sesnum");
                            display.clearField("COUNT_AUDIT.oprcod");
                            display.clearField("COUNT_AUDIT.sav_stoloc");
                            display.clearField("COUNT_AUDIT.dspstoloc");
                            display.clearField("CYCLE_COUNT.inline_cnt");
                            if (CMtfUtil.length(display.getEntryField("COUNT_BACK.prvfrm")) == 1)
                            {
                                newFrm = display.createFormLogic("COUNT_BACK") ;
                                newFrm.run() ;
                            }
                            frmMain.formBack() ;
                        }
                    }
                }

                // Method A completes the count at the location. Pending adjustments are deleted
                // only when that succeeds.
                if (CMtfUtil.verify(efAdjMthd.getText(), "A") == 1)
                {
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        cmd = "complete count at location where cntbat = '" + escapeQuotes(efCntbat.getText()) + "' " +
                              "and stoloc = '" + escapeQuotes(efInvadjloc.getText()) + "' and usr_id = '" +
                              escapeQuotes(display.getVariable("global.usr_id")) + "' and devcod = '" + escapeQuotes(display.getVariable("global.devcod")) +
                              "' " +
                              "and cnttyp = '" + escapeQuotes(efCnttyp.getText()) + "' and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) +
                              "' ";
                        rs = session.executeDSQL(cmd);
                    }
                    catch(MocaException e)
                    {
                        retStatus = e.getErrorCode() ;
                    }
                    if (retStatus != 0)
                    {
                        frmMain.displayErrorMessage() ;
                    }
                    else if (retStatus == 0)
                    {
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            cmd = "[select * from rf_invadj  where devcod = '" + escapeQuotes(display.getVariable("global.devcod")) +
                                  "'    and stoloc = '" + escapeQuotes(efInvadjloc.getText()) +
                                  "'    and wh_id  = '" + escapeQuotes(display.getVariable("global.wh_id")) +
                                  "'    and oprcod = '" + escapeQuotes(efOprcod.getText()) +
                                  "'    and app_req_flg <> 1     and cnt_seq_num != -1] catch (-1403)|" +
                                  "if (@? = 0){    [delete from rf_seradj      where devcod = @devcod         and stoloc = @stoloc        and wh_id = @wh_id         and lodnum = @lodnum         and subnum = @subnum         and dtlnum = @dtlnum        and seradj_id = @seradj_id] catch(-1403)};" +
                                  "[delete from rf_invadj  where devcod = '" + escapeQuotes(display.getVariable("global.devcod")) +
                                  "'     and stoloc = '" + escapeQuotes(efInvadjloc.getText()) +
                                  "'     and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) +
                                  "'     and oprcod = '" + escapeQuotes(efOprcod.getText()) +
                                  "'     and app_req_flg <> 1     and cnt_seq_num != -1] catch (-1403)";
                            rs = session.executeDSQL(cmd);
                        }
                        catch(MocaException e)
                        {
                            retStatus = e.getErrorCode() ;
                        }
                        efCntmod.setText("0");
                        if (CMtfUtil.verify(display.getVariable("global.directed_mode"), "Y") == 1)
                        {
                            display.clearField("COUNT_AUDIT.stoloc");
                            display.clearField("COUNT_AUDIT.cntbat");
                            display.clearField("COUNT_AUDIT.dspstoloc");
                            display.setVariable("INIT_POLICIES.prvfrm", "INV_ADJUST");
                            newFrm = display.createFormLogic("COMPLETE_WORK") ;
                            newFrm.run() ;
                        }
                        else if (CMtfUtil.verify(display.getVariable("global.directed_mode"), "Y") == 0)
                        {
                            if (!display.getVariable("COUNT_AUDIT.reqnum").equals("0"))
                            {
                                try
                                {
                                    rs = null;
                                    // A failure of complete work is swallowed, and retStatus is
                                    // not updated. The COUNT_AUDIT fields are cleared either way.
                                    cmd = " complete work " +
                                          "  where reqnum = " + display.getVariable("COUNT_AUDIT.reqnum") +
                                          " and prcmod = '" + "nomove" + "'" +
                                          " and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'" +
                                          " and devcod = '" + escapeQuotes(display.getVariable("global.devcod")) + "'" ;
                                    rs = session.executeDSQL(cmd) ;
                                }
                                catch(MocaException e)
                                {
                                }
                                display.clearField("COUNT_AUDIT.stoloc");
                                display.clearField("COUNT_AUDIT.cntbat");
                                display.clearField("COUNT_AUDIT.dspstoloc");
                            }
                            // MANSUM takes precedence; the process type is checked only when the
                            // count is not MANSUM.
                            if (display.getVariable("UNDIR_MAN_COUNT.cyccnt").equals("MANSUM"))
                            {
                                display.clearField("COUNT_AUDIT.stoloc");
                                display.clearField("COUNT_AUDIT.cntbat");
                                display.clearField("COUNT_AUDIT.dspstoloc");
                                newFrm = display.createFormLogic("UNDIR_MAN_COUNT") ;
                                newFrm.run() ;
                            }
                            else if (display.getVariable("UNDIR_CYCLE_COUNT.process_typ").equals("AUDIT"))
                            {
                                display.clearField("COUNT_AUDIT.stoloc");
                                display.clearField("COUNT_AUDIT.cntbat");
                                display.clearField("COUNT_AUDIT.dspstoloc");
                                if (CMtfUtil.length(display.getEntryField("COUNT_BACK.prvfrm")) == 1)
                                {
                                    newFrm = display.createFormLogic("COUNT_BACK") ;
                                    newFrm.run();
                                }
                                newFrm = display.createFormLogic("UNDIR_CYCLE_COUNT") ;
                                newFrm.run() ;
                            }
                            else if (!display.getVariable("UNDIR_CYCLE_COUNT.process_typ").equals("AUDIT"))
                            {
                                if (CMtfUtil.length(display.getEntryField("COUNT_BACK.prvfrm")) == 1)
                                {
                                    newFrm = display.createFormLogic("COUNT_BACK") ;
                                    newFrm.run();
                                }
                                frmMain.formBack() ;
                            }
                        }
                    }
                }
            }

            // The count quantity is written on every path that reaches this point. A failure
            // re-enters the form.
            try
            {
                rs = null;
                retStatus = 0;
                cmd = "write count quantity for location " +
                      "    where devcod = '" + escapeQuotes(display.getVariable("global.devcod")) + "'" +
                      "      and cntbat        = '" + escapeQuotes(efCntbat.getText()) + "'" +
                      "      and cnttyp        = '" + escapeQuotes(efCnttyp.getText()) + "'" +
                      "      and stoloc        = '" + escapeQuotes(efInvadjloc.getText()) + "'" +
                      "      and cnt_seq_num   = '" + escapeQuotes(efCntSeqNum.getText()) + "'" +
                      "      and oprcod        = '" + escapeQuotes(efOprcod.getText()) + "'" +
                      "      and cntgrp        = '" + escapeQuotes(display.getVariable("COUNT_AUDIT.cntgrp")) + "'" +
                      "      and usr_id        = '" + escapeQuotes(display.getVariable("global.usr_id")) + "'" +
                      "      and wh_id         = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'" +
                      "      and prtnum        = '" + escapeQuotes(efPrtnum.getText()) + "'" +
                      "      and prt_client_id = '" + escapeQuotes(efPrtClientId.getText()) + "'" ;
                rs = session.executeDSQL(cmd) ;
            }
            catch(MocaException e)
            {
                retStatus = e.getErrorCode() ;
            }

            if (retStatus != 0)
            {
                frmMain.displayErrorMessage() ;
                CMtfUtil.reenter(frmMain.getIdentifier()) ;
            }

            // With no adjustment method, every rf_invadj row for this batch, device, location and
            // warehouse is deleted. Unlike the other cleanups, this delete filters on neither
            // oprcod nor app_req_flg.
            if (CMtfUtil.length(efAdjMthd) == 0)
            {
                try
                {
                    rs = null;
                    retStatus = 0;
                    cmd = "[delete from rf_invadj where cntbat = '" + escapeQuotes(efCntbat.getText()) + "' " +
                          "and devcod = '" + escapeQuotes(display.getVariable("global.devcod")) + "' " +
                          "and stoloc = '" + escapeQuotes(efInvadjloc.getText()) + "' " +
                          "and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "' ]";
                    rs = session.executeDSQL(cmd) ;
                }
                catch(MocaException e)
                {
                    retStatus = e.getErrorCode() ;
                }
                if (retStatus != 0)
                {
                    frmMain.displayErrorMessage() ;
                }
                else if (retStatus == 0)
                {
                    efCntmod.setText("0");
                    if (CMtfUtil.verify(display.getVariable("global.directed_mode"), "Y") == 1)
                    {
                        display.clearField("COUNT_AUDIT.stoloc");
                        display.clearField("COUNT_AUDIT.cntbat");
                        display.clearField("COUNT_AUDIT.dspstoloc");
                        display.setVariable("INIT_POLICIES.prvfrm", "INV_ADJUST");
                        newFrm = display.createFormLogic("COMPLETE_WORK") ;
                        newFrm.run() ;
                    }
                    else if (CMtfUtil.verify(display.getVariable("global.directed_mode"), "Y") == 0)
                    {
                        if (!display.getVariable("COUNT_AUDIT.reqnum").equals("0"))
                        {
                            try
                            {
                                rs = null;
                                // reqnum is placed into the command unquoted. Any failure is
                                // ignored before the fields are cleared.
                                cmd = " complete work " +
                                      "  where reqnum = " + display.getVariable("COUNT_AUDIT.reqnum") +
                                      "    and prcmod = '" + "nomove" + "'" +
                                      "    and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'" +
                                      "   and devcod = '" + escapeQuotes(display.getVariable("global.devcod")) + "'" ;
                                rs = session.executeDSQL(cmd) ;
                            }
                            catch(MocaException e)
                            {
                            }
                            display.clearField("COUNT_AUDIT.stoloc");
                            display.clearField("COUNT_AUDIT.cntbat");
                            display.clearField("COUNT_AUDIT.dspstoloc");
                        }
                        // The AUDIT check below is not an else branch, so a MANSUM count can also
                        // run the AUDIT or the back-out navigation.
                        if (display.getVariable("UNDIR_MAN_COUNT.cyccnt").equals("MANSUM"))
                        {
                            display.clearField("COUNT_AUDIT.stoloc");
                            display.clearField("COUNT_AUDIT.cntbat");
                            display.clearField("COUNT_AUDIT.dspstoloc");
                            newFrm = display.createFormLogic("UNDIR_MAN_COUNT") ;
                            newFrm.run() ;
                        }
                        if (display.getVariable("UNDIR_CYCLE_COUNT.process_typ").equals("AUDIT"))
                        {
                            display.clearField("COUNT_AUDIT.stoloc");
                            display.clearField("COUNT_AUDIT.cntbat");
                            display.clearField("COUNT_AUDIT.dspstoloc");
                            if (CMtfUtil.length(display.getEntryField("COUNT_BACK.prvfrm")) == 1)
                            {
                                newFrm = display.createFormLogic("COUNT_BACK") ;
                                newFrm.run();
                            }
                            newFrm = display.createFormLogic("UNDIR_CYCLE_COUNT") ;
                            newFrm.run() ;
                        }
                        else if (!display.getVariable("UNDIR_CYCLE_COUNT.process_typ").equals("AUDIT"))
                        {
                            if (CMtfUtil.length(display.getEntryField("COUNT_BACK.prvfrm")) == 1)
                            {
                                newFrm = display.createFormLogic("COUNT_BACK") ;
                                newFrm.run();
                            }
                            frmMain.formBack() ;
                        }
                    }
                }
            }
        }
    }
}
