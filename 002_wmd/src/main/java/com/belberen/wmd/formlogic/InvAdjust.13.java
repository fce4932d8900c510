package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.mtf.CMtfUtil;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.ICommand;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;

/**
 * Form logic for the inventory and count adjustment form. The public fields and commands are the
 * form's widgets, and the private strings and flags hold per-entry state that onFormEntry resets.
 */
public class InvAdjust extends AFormLogic {

    public IEntryField efActualInvid;

    public IEntryField efCatchQty;

    public IEntryField efClrflg;

    // Sequence Number.
    public IEntryField efCntSeqNum;
    // Count batch number
    public IEntryField efCntbat;
    // Cycle count mode
    public IEntryField efCntmod;
    // Count type
    public IEntryField efCnttyp;

    public IEntryField efColnam;

    public IEntryField efCstmsCnsgnmntId;
    public IEntryField efCstmsBndFlg;
    public IEntryField efDtyStmpFlg;

    // Variable "end_loc_cnt" to find out number of max possible counts for
    // that loc using the same batch.
    public IEntryField efEndLocCnt;

    // Position of the 'M' in the end location count
    public IEntryField efFndpos;

    // Storage location of inventory
    public IEntryField efInvadjloc;
    // Inventory ID
    public IEntryField efInvid;
    // Inventory status
    public IEntryField efInvsts;

    public IEntryField efLodnum;

    // Container Lot number
    public IEntryField efLotnum;
    // Supplier Lot number
    public IEntryField efSupLotnum;
    // Manufacture date when is chosen
    public IEntryField efMandte;
    // Expiry date when is chosen
    public IEntryField efExpiredte;
    // Manufacture date in Moca format when is chosen
    public IEntryField efMocaMandte;
    // Expiry date in Moca format when is chosen
    public IEntryField efMocaExpiredte;

    // Number of listed inventory rows
    public IEntryField efNumrows;

    // Operation code.
    public IEntryField efOprcod;
    // Operation type for count
    public IEntryField efOprtyp;
    // Origin Code
    public IEntryField efOrgcod;
    // Originating form
    public IEntryField efOrigFrm;

    // Part client ID
    public IEntryField efPrtClientId;
    // Part description
    public IEntryField efPrtdsc;
    // Part number
    public IEntryField efPrtnum;
    // Revision level
    public IEntryField efRevlvl;
    // Reason code prompt flag of the count type
    public IEntryField efRfPrmptReaFlg;
    // Row number
    public IEntryField efRownum;

    public IEntryField efRttnId;

    public IEntryField efSavPrtClientId;
    public IEntryField efSavPrtnum;
    public IEntryField efScannedCtchQty;

    // session number.
    public IEntryField efSesnum;
    // Supplier number
    public IEntryField efSupnum;

    public IEntryField efTotUntqty;
    // Case pack quantity
    public IEntryField efUntcas;
    // Complete pack quantity
    public IEntryField efUntpak;

    public IEntryField efUdiaClause;
    public IEntryField efUdiaSQLClause;

    /**
     * Delete and Next are turned off in modes 0 and 3. In location count mode, Next is enabled
     * only when the listing returned rows.
     */
    public ICommand cmdFkeyDel;
    public ICommand cmdFkeyNext;
    // Variable for MOCA clause
    private String udiaMocaClause;
    // Variable for SQL clause
    private String udiaSQLClause;
    // Variable for bond clause
    private String bondWhereClause;

    /**
     * Reset to false on every form entry together with the other entry flags below.
     */
    private boolean lotflg;

    private boolean sup_lot_flg;
    // Variable controls entry of Origin.
    private boolean orgflg;
    // Variable controls entry of Revision.
    private boolean revflg;
    // Variable controls entry of Manufacturing date.
    private boolean mandteflg;
    // Variable controls entry of Expiration date.
    private boolean expire_dteflg;

    /**
     * Doubles each single quote so the value can sit inside a single-quoted literal in the
     * commands below; for example A'B becomes A''B. String.valueOf turns a null value into the
     * text "null".
     */
    private static String escapeQuotes(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

    /* Action definition section ------------------------------------------- */
    private class InvAdjustActions extends CWidgetActionAdapter {

        /**
         * Runs each time the form is shown. It sets the title, clears state left from any earlier
         * pass and reloads policy values, then prepares the form according to the count mode.
         */
        @Override
        public boolean onFormEntry(final IForm _frm) throws Exception {

            AFormLogic newFrm = null;
            int retStatus = 0;
            MocaResults rs = session.getGlobalMocaResults();
            String title = "";

            // Choose the form title from the previous form.
            if (!display.getPreviousFormOnStack().getIdentifier().
                equals("UNDIR_CYCLE_COUNT")
                       && !display.getPreviousFormOnStack().getIdentifier().
                           equals("COUNT_AUDIT")
                       && !display.getPreviousFormOnStack().getIdentifier().
                           equals("UNDIR_MAN_COUNT")) {
                // Coming from any form other than the three count forms gives the adjustment
                // title; coming from one of them gives the count adjustment title.
                title = "ttlInvAdjust";
            } else {
                title = "ttlCntAdjust";
            }

            // Get the mls_text from Catalog
            try {
                // rs and retStatus are reset before each call. After a MocaException, rs stays
                // null and retStatus holds the error code; the checks that follow rely on both.
                rs = null;
                retStatus = 0;

                rs = session.executeDSQL("get rdt mls catalog  where mls_id = ['" +
                                               title +
                                               "']"
                                           +
                                           "  and prod_id = 'LES' "
                                           +
                                           "  and addon_id = '" +
                                           escapeQuotes(display.getSession().getGlobalVar(
                                               "ADDON_ID")) + "' "
                                           +
                                           "  and locale_id = '" +
                                           escapeQuotes(display.getVariable(
                                       "global.locale_id")) + "' "
                                           +
                                           "  and appl_id = 'LES' "
                                           + "  and frm_id = 'LES'");


            } catch (MocaException e) {
                retStatus = e.getErrorCode();
            }

            if (retStatus == 0) {
                // Runs only when the catalog call did not throw, and reads mls_text from the first
                // row. The title is one of the two constants above, so it is not passed through
                // escapeQuotes.
                rs.next();
                _frm.setTitle(rs.getString("mls_text"));
            }

            // Initialize local and global variables (both InvAdjust
            // and CountAudit); done just in case user comes back
            // from other session.

            efActualInvid.clear();
            efInvid.clear();
            efLodnum.clear();

            efPrtnum.clear();
            efPrtdsc.clear();
            efPrtClientId.clear();
            efLotnum.clear();
            efSupLotnum.clear();
            efOrgcod.clear();
            efRevlvl.clear();
            efSupnum.clear();
            efMandte.clear();
            efExpiredte.clear();
            efMocaMandte.clear();
            efMocaExpiredte.clear();

            efInvsts.clear();

            efUntcas.clear();
            efUntpak.clear();
            efCatchQty.clear();
            efScannedCtchQty.clear();
            efTotUntqty.clear();

            // Cleared here on every entry. Modes 2 and 3 set it back to "0" below.
            display.setVariable("global.inv_adjust_scanned_qty", "");

            efColnam.clear();
            efSavPrtnum.clear();
            efSavPrtClientId.clear();

            udiaSQLClause = "";
            udiaMocaClause = "";
            efUdiaClause.clear();
            efUdiaSQLClause.clear();

            /*
             * Initial policy entries.
             */

            efInvadjloc.setText(display.getVariable(
                        "INIT_POLICIES.cntaudloc"));
            // Policy values are loaded on every entry, replacing any values kept from an earlier
            // pass.
            efCntbat.setText(display.getVariable("INIT_POLICIES.cntbat"));
            efSesnum.setText(display.getVariable(
                                 "INIT_POLICIES.sesnum"));
            efOrigFrm.setText(display.getVariable(
                                  "INIT_POLICIES.orig_frm"));
            efOprtyp.setText(display.getVariable(
                                 "INIT_POLICIES.oprtyp"));
            efOprcod.setText(display.getVariable(
                                 "INIT_POLICIES.oprcod"));
            efCnttyp.setText(display.getVariable(
                                 "INIT_POLICIES.cnttyp"));
            // The entry-control flags are reset before setFieldState is called, so that call
            // always sees the cleared state, not one left from an earlier pass.
            lotflg = false;
            sup_lot_flg = false;
            orgflg = false;
            revflg = false;
            mandteflg = false;
            expire_dteflg = false;

            efRttnId.clear();
            efCstmsCnsgnmntId.clear();
            efCstmsBndFlg.clear();
            efDtyStmpFlg.clear();

            bondWhereClause = "";

            setFieldState();

            /*
             * Determine whether to enable reason code prompt.
             */
            if (CMtfUtil.verify(efCntmod.getText(), "3") ==
                    0) {
                /*
                 * Select prompt flag from cnttyp.
                 */
                try {
                    rs = null;
                    retStatus = 0;
                    // Runs when verify of the count mode against "3" returns 0; the manual count
                    // block further down uses a result of 1.
                    rs = session.executeDSQL(
                            "[select rf_prmpt_rea_flg                              from cnttyp                            where cnttyp = '" +
                            escapeQuotes(efCnttyp.getText()) + "']");
                } catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }

                if (rs != null && retStatus == 0) {
                    // The values are copied by getResults, then rs is reloaded from the session's
                    // global results.
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }

                // -1403: no rows found
                if (retStatus != 0 &&
                        retStatus != -1403) {
                    // -1403 (no rows) is not reported. In that case efRfPrmptReaFlg keeps whatever
                    // text it already had, because this method never clears it.
                    frmMain.displayErrorMessage();
                } else if (retStatus == 0) {
                    efRfPrmptReaFlg.setText(CMtfUtil.getValue(rs,
                                                              "rf_prmpt_rea_flg"));
                }

            }

            // The catch quantity fields start hidden on every entry; nothing in this method shows
            // them again.
            efCatchQty.setVisible(false);
            efScannedCtchQty.setVisible(false);

            /* Display 3PL field for 3PL Installation */
            if (CMtfUtil.verify(display.getVariable(
                                    "INIT_POLICIES.is3plinstalled"),
                                "Y") == 1) {
                // The client ID is shown and editable only for a 3PL installation, and even then
                // it is optional.
                efPrtClientId.setEnabled(true);
                efPrtClientId.setVisible(true);
                efPrtClientId.setEntryRequired(false);
            }

            if (CMtfUtil.length(display.getEntryField(
                                    "COUNT_AUDIT.lodnum")) == 1) {
                // Copies the load number into the inventory ID only when length returns 1 for that
                // field.
                efInvid.setText(display.getVariable("COUNT_AUDIT.lodnum"));
            }

            /*============================================
                     If Cycle Count - Location
             *============================================*/
            if (CMtfUtil.verify(efCntmod.getText(), "1") ==
                    1) {
                /*
                 * Get the adjust method and end location count
                 * of the count type.
                 */
                try {
                    rs = null;
                    retStatus = 0;
                    // The select writes into :adj_mthd and :end_loc_cnt. Those values are only
                    // copied to the form by the getResults call below, so efEndLocCnt must not be
                    // read before it.
                    rs = session.executeDSQL(
                            "[select cnttyp.adj_mthd, cnttyp.end_loc_cnt " +
                            "into :adj_mthd, :end_loc_cnt " +
                            "from cntwrk, cnttyp " +
                            "where cntwrk.cnttyp=cnttyp.cnttyp " +
                            "and cntwrk.cntbat='" + escapeQuotes(efCntbat.getText()) + "' " +
                            "and stoloc='" + escapeQuotes(efInvadjloc.getText()) + "' " +
                            "and cntwrk.cnttyp='" + escapeQuotes(efCnttyp.getText()) + "' " +
                            "and wh_id='" + escapeQuotes(display.getVariable(
                                    "global.wh_id")) + "'" + "]");
                } catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }

                // Checking for unexpected errors.
                if (retStatus != 0) {
                    // Any non-zero status, including no matching cntwrk row, shows the error and
                    // goes back.
                    frmMain.displayErrorMessage();
                    frmMain.formBack();
                }


                // Replacing array values with SQL result variables
                if (rs != null && retStatus == 0) {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }

                // Find the position of the 'M' in EndLocCnt.
                efFndpos.setText(Integer.toString(efEndLocCnt.getText().
                                                  indexOf("M",
                                                          Integer.parseInt("1")) +
                                                  1));

                // Perform the recount comparison depending on the position found.
                if (CMtfUtil.verify(efFndpos.getText(), "0") == 0) {
                    // The recount comparison runs only when verify of the found position against
                    // "0" returns 0.
                    try {
                        rs = null;
                        retStatus = 0;
                        rs = session.executeDSQL(
                                "perform recount comparison where cntbat='" +
                                escapeQuotes(efCntbat.getText()) + "' and stoloc='" +
                                escapeQuotes(efInvadjloc.getText()) + "' and oprcod='" +
                                escapeQuotes(efOprcod.getText()) + "' and devcod='" +
                                escapeQuotes(display.getVariable("global.devcod")) +
                                "' and cnt_seq_num=0 and wh_id='" +
                                escapeQuotes(display.getVariable("global.wh_id")) +

                                "'");
                    } catch (MocaException e) {
                        retStatus = e.getErrorCode();
                    }

                    if (retStatus != 0) {
                        frmMain.displayErrorMessage();
                        // Count mode is set to 0 on a failed recount comparison.
                        efCntmod.setText("0");
                        frmMain.formBack();
                    }
                }
                /*
                 * Look for an earlier count with the same attributes.
                 */
                try {
                    // Looks for an earlier count (cnt_seq_num not 0) with the same batch,
                    // location, operation and lot attributes. nvl maps a missing date on either
                    // side to the same placeholder, so two missing dates compare equal; a plain =
                    // on nulls is never true.
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL(
                            "[select * from rf_invadj where cntbat = '" +
                            escapeQuotes(efCntbat.getText()) + "' " +
                            "and stoloc = '" + escapeQuotes(efInvadjloc.getText()) + "' " +
                            "and oprcod = '" + escapeQuotes(efOprcod.getText()) + "' " +
                            "and wh_id = '" + escapeQuotes(display.getVariable(
                                    "global.wh_id")) + "' " +
                            "and cnt_seq_num <> 0 " +
                            "and lotnum = '" + escapeQuotes(efLotnum.getText()) + "' " +
                            "and sup_lotnum = '" + escapeQuotes(efSupLotnum.getText()) +
                            "' " +
                            "and orgcod = '" + escapeQuotes(efOrgcod.getText()) + "' " +
                            "and revlvl = '" + escapeQuotes(efRevlvl.getText()) + "' " +
                            "and supnum = '" + escapeQuotes(efSupnum.getText()) + "' " +
                            "and nvl(to_char(mandte),'----') = nvl(to_char(to_date('" +
                            escapeQuotes(efMocaMandte.getText()) +
                            "')),'----') " +
                            "and nvl(to_char(expire_dte),'----') = nvl(to_char(to_date('" +
                            escapeQuotes(efMocaExpiredte.getText()) + "')),'----')" + "]");
                } catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }
                /*
                 * A similar record exists, so increment the
                 * counted sequence number of the similar count.
                 */

                if (retStatus == 0) {
                    try {
                        rs = null;
                        retStatus = 0;
                        // This max query has no cnt_seq_num filter, unlike the lookup above. The
                        // value lands in :cnt_seq_num through getResults before "1" is added to
                        // the field.
                        rs = session.executeDSQL(
                                "[select max(cnt_seq_num) " +
                                "into :cnt_seq_num " +
                                "from rf_invadj where cntbat = '" +
                                escapeQuotes(efCntbat.getText()) + "' " +
                                "and stoloc = '" + escapeQuotes(efInvadjloc.getText()) + "' " +
                                "and oprcod = '" + escapeQuotes(efOprcod.getText()) + "' " +
                                "and wh_id = '" + escapeQuotes(display.getVariable(
                                        "global.wh_id")) + "' " +
                                "and lotnum = '" + escapeQuotes(efLotnum.getText()) + "' " +
                                "and sup_lotnum = '" + escapeQuotes(efSupLotnum.getText()) +
                                "' " +
                                "and orgcod = '" + escapeQuotes(efOrgcod.getText()) + "' " +
                                "and revlvl = '" + escapeQuotes(efRevlvl.getText()) + "' " +
                                "and supnum = '" + escapeQuotes(efSupnum.getText()) + "' " +
                                "and nvl(to_char(mandte),'----') = nvl(to_char(to_date('" +
                                escapeQuotes(efMocaMandte.getText()) + "')),'----') " +
                                "and nvl(to_char(expire_dte),'----') = nvl(to_char(to_date('" +
                                escapeQuotes(efMocaExpiredte.getText()) + "')),'----')" + "]");
                    } catch (MocaException e) {
                        retStatus = e.getErrorCode();
                    }

                    if (retStatus == 0) {
                        if (rs != null && retStatus == 0) {
                            retStatus = CMtfUtil.getResults(display);
                            rs = session.getGlobalMocaResults();
                        }
                        // After getResults has copied the max sequence into efCntSeqNum, "1" is
                        // added to it.
                        efCntSeqNum.addString("1");
                    }

                } else if (retStatus != 0) {
                    efCntSeqNum.setText("1");
                }

                // Initialize entry fields - number of rows and current
                // row to 0.
                efNumrows.setText("0");
                efRownum.setText("0");

                // Get list of part/locations and display in screen.
                // list inventory for Adjustments presentation list
                try {
                    rs = null;
                    retStatus = 0;

                    // Lists only the rows with sequence 0 for this location, device and operation.
                    rs = session.executeDSQL(
                            "list inventory for rf adjustment " +
                            "where stoloc = '" + escapeQuotes(efInvadjloc.getText()) + "' " +
                            "and devcod = '" + escapeQuotes(display.getVariable(
                                    "global.devcod")) + "' " +
                            "and oprcod = '" + escapeQuotes(efOprcod.getText()) + "' " +
                            "and cnt_seq_num = 0 ");
                } catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }

                if (rs != null && retStatus == 0) {
                    // Check the policy for single or multi part areas.
                    try {
                        String singleOrMulti = "";
                        // Exactly one listed row selects the single-part-area policy. Zero rows or
                        // several rows select the multi-part one.
                        if (rs.getRowCount() == 1) {
                            singleOrMulti = "COUNT-MODE-IN-SNG-PART-AREAS";
                        } else {
                            singleOrMulti = "COUNT-MODE-IN-MUL-PART-AREAS";
                        }

                        try {
                            retStatus = 0;
                            // Only the status of this query is used; its result is not assigned.
                            // rs therefore still holds the inventory list read below. The query
                            // succeeds only when the policy row exists for this warehouse with
                            // rtnum1 = 0.
                            session.executeDSQL(" [select '1' " +
                                            "    from poldat_view " +
                                            "   where polcod = 'CYCLE-COUNTING' " +
                                            "    and polvar = 'MISCELLANEOUS' " +
                                            "    and polval = '" +
                                            singleOrMulti + "'" +
                                            "     and wh_id = '" +
                                            escapeQuotes(display.getVariable(
                                    "global.wh_id")) + "'" +
                                            "     and rtnum1 = 0 ]");

                        } catch (MocaException e) {
                            retStatus = e.getErrorCode();
                        }

                        if (retStatus == 0) {
                            // Moves to the first row before bookmarking and reading. The bookmark
                            // therefore holds the list positioned on that row, and the
                            // row-specific fields come from the first row only.
                            rs.next();
                            session.addBookMark("rfadj_bm", rs);
                            efNumrows.setText(Integer.toString(rs.getRowCount()));
                            efRttnId.setText(rs.getString(
                                                     "rttn_id"));
                            efCstmsCnsgnmntId.setText(rs.getString(
                                                               "cstms_cnsgnmnt_id"));
                            efCstmsBndFlg.setText(rs.getString(
                                                          "cstms_bond_flg"));
                            efDtyStmpFlg.setText(rs.getString(
                                                         "dty_stmp_flg"));
                            // If part not exist in inventory, then check exist part count in cntwrk
                        } else if (retStatus != 0) {

                            // Fallback when the policy row was not found. Statuses are grouped and
                            // sorted descending, and only the first row is checked. For example,
                            // with A and R present, R sorts first and preparation runs; any status
                            // sorting after R would be read instead and preparation would be
                            // skipped.
                            try {
                                rs = null;
                                retStatus = 0;
                                rs = session.executeDSQL(
                                        " [select cntsts " + "    from cntwrk" +
                                        "    where stoloc = '" +
                                        escapeQuotes(efInvadjloc.getText()) + "'" +
                                        "     and cnttyp != '" +
                                        "MAN" + "'" +
                                        "     and cntbat= '" + escapeQuotes(efCntbat.getText()) +
                                        "'" +
                                        "     and cntsts not in " + "(" + "'" +
                                        "I" +
                                        "','" + "C" +
                                        "') " +
                                        "     and wh_id = '" + escapeQuotes(display.getVariable(
                                        "global.wh_id")) + "'" + "   group by cntsts " + "   order by cntsts DESC ]");
                            } catch (MocaException e) {
                                retStatus = e.getErrorCode();
                            }

                            if (rs != null && retStatus == 0) {
                                // If released cycle count status exist in cntwrk then prepare the count
                                rs.next();
                                // Count preparation runs only when the first status read is R.
                                if (rs.getString("cntsts").equals(
                                            "R")) {
                                    try {
                                        rs = null;
                                        retStatus = 0;
                                        rs = session.executeDSQL(
                                                " process count preparation " +
                                                "  where stoloc = '" +
                                                escapeQuotes(efInvadjloc.getText()) + "' " +
                                                "    and cntbat = '" +
                                                escapeQuotes(efCntbat.getText()) + "' " +
                                                "    and wh_id = '" + escapeQuotes(display.getVariable(
                                                        "global.wh_id")) + "'");
                                    } catch (MocaException e) {
                                        retStatus = e.getErrorCode();
                                    }
                                    if (retStatus != 0) {
                                        // The error text must be set before ERROR_LOGOUT is
                                        // created and run, because that form reads
                                        // ERROR_LOGOUT.errstr.
                                        display.beep();

                                        display.setVariable(
                                                "ERROR_LOGOUT.errstr",
                                                "errPrepareCycleCount");
                                        newFrm = display.createFormLogic(
                                                "ERROR_LOGOUT");
                                        newFrm.run();
                                    }

                                }
                            }

                        }
                    } catch (MocaException e) {
                        // do nothing.  Continue on.
                    }
                } else { // no inventory listed
                    // With no inventory listed, the row count is 0, so Next is disabled below.
                    efNumrows.setText(Integer.toString(0));

                }

                // Enable/disable next button
                if (!efNumrows.getText().equals("0")) {
                    // Next is enabled only when at least one inventory row was listed.
                    cmdFkeyNext.setEnabled(true);
                } else {
                    cmdFkeyNext.setEnabled(false);
                }

                // Set into adjust mode
                efCntmod.setText("2");

            }

            // Reset some display object. also resetting this because
            // we need to scan the next lpn (count).
            if (CMtfUtil.verify(efCntmod.getText(),
                                "2") == 1) {
                // Modes 2 and 3 both start the scanned quantity at "0" rather than the empty text
                // set at entry, ready for the next scan.
                display.setVariable("global.inv_adjust_scanned_qty", "0");
                efTotUntqty.setVisible(false);
            }

            if (CMtfUtil.verify(efCntmod.getText(),
                                "0") == 1) {

                // Mode 0 shows the total quantity read-only, turns off Delete and Next, and zeroes
                // the row counters.
                efTotUntqty.setEnabled(false);
                efTotUntqty.setVisible(true);
                efTotUntqty.setEntryRequired(false);
                cmdFkeyDel.setEnabled(false);
                cmdFkeyNext.setEnabled(false);
                efNumrows.setText("0");
                efRownum.setText("0");

                // The originating form is filled in only when empty. An AUDIT operation returns to
                // COUNT_AUDIT; any other operation uses the previous form from the policies.
                if (CMtfUtil.length(efOrigFrm) == 0) {
                    if (efOprtyp.getText().equals("AUDIT")) {
                        efOrigFrm.setText("COUNT_AUDIT");
                    } else if (!efOprtyp.getText().equals("AUDIT")) {
                        efOrigFrm.setText(display.getVariable(
                                              "INIT_POLICIES.prvfrm"));
                    }
                }
            }

            /*============================================
            Reset the clear flag
            *============================================*/
            efClrflg.setText("0");

            /*============================================
            Set the clear flag from the count policies
            of the area's pick code
             *============================================*/
            if (CMtfUtil.verify(display.getVariable(
                                        "COUNT_AUDIT.pckcod"),
                                "S") == 1) {
                // Pick code S reads the single-part-area count policy and pick code M reads the
                // multi-part one. The clear flag stays "0" unless one of these verify calls
                // returns 1.
                if (CMtfUtil.verify(display.getVariable(
                        "INIT_POLICIES.bln_cnt_sng_prt_are"), 2) == 1) {
                    efClrflg.setText("1");
                } else if (CMtfUtil.verify(display.getVariable(
                    "INIT_POLICIES.bln_cnt_sng_prt_are"), 2) == 0) {
                    if (CMtfUtil.verify(display.getVariable(
                            "INIT_POLICIES.bln_cnt_sng_prt_are"), 3) == 1) {
                        efClrflg.setText("1");
                    }
                }
            }


            if (CMtfUtil.verify(display.getVariable(
                                        "COUNT_AUDIT.pckcod"),
                                "M") == 1) {
                if (CMtfUtil.verify(display.getVariable(
                        "INIT_POLICIES.bln_cnt_mul_prt_are"), 2) == 1) {
                    efClrflg.setText("1");
                } else if (CMtfUtil.verify(display.getVariable(
                        "INIT_POLICIES.bln_cnt_mul_prt_are"), 2) == 0) {
                    if (CMtfUtil.verify(display.getVariable(
                            "INIT_POLICIES.bln_cnt_mul_prt_are"), 3) == 1) {
                        efClrflg.setText("1");
                    }
                }
            }

            // Manual count mode
            if (CMtfUtil.verify(efCntmod.getText(),
                                "3") == 1) {
                // Manual count overrides the location, batch and operation code loaded from
                // INIT_POLICIES earlier, and always starts at sequence 0.
                efCntSeqNum.setText("0");
                efInvadjloc.setText(display.getVariable(
                                            "UNDIR_MAN_COUNT.stoloc"));
                efCntbat.setText(display.getVariable(
                                                     "UNDIR_MAN_COUNT.cntbat"));
                efOprcod.setText("MANAUD");
                display.setVariable("global.inv_adjust_scanned_qty", "0");
                efTotUntqty.setVisible(false);
                efPrtnum.setEnabled(true);
                efPrtnum.setVisible(true);
                efPrtnum.setEntryRequired(false);
                cmdFkeyDel.setEnabled(false);
                cmdFkeyNext.setEnabled(false);
            }

            // Clear the part fields when the clear flag is set.
            if (CMtfUtil.verify(efClrflg.getText(), "1") == 1) {
                // Runs after the count-mode blocks. A set clear flag therefore empties the part
                // fields even in manual mode, where the part number field was just enabled.
                efPrtnum.clear();
                efPrtdsc.clear();
                efPrtClientId.clear();

            }

            // Determine whether to perform error sublevel.
            if (display.getVariable("UNDIR_MAN_COUNT.cyccnt").equals(
                        "MANSUM")) {
                // If In summary mode, perform error sublevel.
                try {
                    rs = null;
                    retStatus = 0;
                    // Summary mode runs the error sublevel for the location. Its result and status
                    // are not used afterwards.
                    rs = session.executeDSQL(" error location " +
                                                   "     where stoloc = '" +
                                                   escapeQuotes(efInvadjloc.getText()) + "' " +
                                                   "       and wh_id  = '" +
                                                   escapeQuotes(display.getVariable(
                                                           "global.wh_id")) + "' ");
                } catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }
            }

            // Always reports the entry as handled, including after the error paths above.
            return true;
        }

    }
}
