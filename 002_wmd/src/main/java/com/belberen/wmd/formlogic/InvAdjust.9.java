package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.mtf.CMtfUtil;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.ICommand;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

/**
 * Form logic for inventory adjustment. The public fields are the form's widgets and commands, and
 * the inner action class drives them on field exit.
 */
public class InvAdjust extends AFormLogic
{
    /* Interactive widgets */
    public IEntryField              efActualInvid;
    public IEntryField              efAdjflg;
    public IEntryField              efAuditLvl;
    public IEntryField              efCatchCod;
    public IEntryField              efCatchQty;
    public IEntryField              efCntSeqNum;
    public IEntryField              efCntbat;
    public IEntryField              efCntmod;
    public IEntryField              efColnam;
    public IEntryField              efInvadjloc;
    public IEntryField              efInvid;
    public IEntryField              efInvsts;
    public IEntryField              efInvtid;
    public IEntryField              efLotnum;
    public IEntryField              efSupLotnum;
    public IEntryField              efMandte;
    public IEntryField              efExpiredte;
    public IEntryField              efMocaMandte;
    public IEntryField              efMocaExpiredte;
    public IEntryField              efNumrows;
    public IEntryField              efOprcod;
    public IEntryField              efOrgcod;
    public IEntryField              efPrtClientId;
    public IEntryField              efPrtdsc;
    public IEntryField              efPrtnum;
    public IEntryField              efPrtnumchg;
    public IEntryField              efRevlvl;
    public IEntryField              efRownum;
    public IEntryField              efSavPrtClientId;
    public IEntryField              efSavPrtnum;
    public IEntryField              efScannedCtchQty;
    public IEntryField              efSerLod;
    public IEntryField              efSerLvl;
    public IEntryField              efSupnum;
    public IEntryField              efTotUntqty;
    public IEntryField              efTrnPrtClientId;
    public IEntryField              efTrnPrtnum;
    public IEntryField              efUntcas;
    public IEntryField              efUntpak;

    /* Commands */
    public ICommand                 cmdFkeyAdd;
    public ICommand                 cmdFkeyDel;
    public ICommand                 cmdFkeyNext;

    /* Private Fields */
    private boolean                 lotflg;
    private boolean                 sup_lot_flg;
    private boolean                 orgflg;
    private boolean                 revflg;
    private boolean                 mandteflg;
    private boolean                 expire_dteflg;

    private final CWmdMtfUtil       wmdMtf;

    // ========================================================================
    // ==============================Action classes============================
    // ========================================================================

    private class PrtClientIdActions extends CWidgetActionAdapter
    {

        /**
         * Returns true to accept the client id. Every rejection returns CMtfUtil.reenter("") so
         * the cursor stays on the field.
         */
        @Override
        public boolean onFieldExit(IInteractiveWidget ef) throws Exception
        {
            // process the part client id exit
            AFormLogic newFrm = null;

            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;
            String udiaclause = "";
            boolean result = false;

            // An empty part number rejects the client id as well and clears it. Only a length of 1
            // runs the translation block. Any other nonzero result skips to the adjustment flag
            // lookup.
            if (CMtfUtil.length(efPrtnum) == 0)
            {
                display.beep();
                frmMain.promptMessageAnyKey("errInvalidPrtnumClientid");
                display.clearField("prt_client_id");
                return CMtfUtil.reenter("");
            }

            if (CMtfUtil.length(efPrtnum) == 1)
            {

                // A client id that does not verify against the value saved on the last successful
                // exit forces a full reload, even when the part number is unchanged.
                if (CMtfUtil.verify(efPrtClientId.getText(), efSavPrtClientId.getText()) == 0)
                    efPrtnumchg.setText("1");

                // The translate, populate and duplicate logic runs only while efPrtnumchg verifies
                // as "1". Lines 559 and 572 set it back to "0", so leaving the field again with
                // the same part skips straight to the adjustment flag lookup.
                if (CMtfUtil.verify(efPrtnumchg.getText(), "1") == 1)
                {
                    // Translate part number to something IM understands
                    try
                    {
                        // rs and retStatus are reset before every call. A thrown MocaException
                        // then leaves rs null, and the stale result of an earlier query is never
                        // read as this one's.
                        rs = null;
                        retStatus = 0;

                        rs = session.executeDSQL("get translated part number into :tmpfld, "
                                + ":trn_prtnum, :trn_prt_client_id where inpval='"
                                + escapeQuotes(efPrtnum.getText()) +
                                "' and prt_client_id='" + escapeQuotes(efPrtClientId.getText())
                                + "' and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'");
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                    if (rs != null && retStatus == 0)
                    {
                        // efTrnPrtnum and efTrnPrtClientId are read right after this step, so they
                        // must be filled here from the translated row.
                        retStatus = CMtfUtil.getResults(display);
                        rs = session.getGlobalMocaResults();
                    }
                    if (retStatus != 0)
                    {
                        display.beep();
                        frmMain.promptMessageAnyKey("errInvalidPrtnumClientid");
                        return CMtfUtil.reenter("");
                    }

                    // successful part, so move translated part number to prtnum
                    efPrtnum.setText(efTrnPrtnum.getText());
                    setPrtnumIndicator();
                    efPrtClientId.setText(efTrnPrtClientId.getText());
                    // Row paging restarts at row 1 of 0 until the bookmark count below replaces
                    // numrows.
                    efNumrows.setText("0");
                    efRownum.setText("1");
                    efLotnum.clear();
                    efSupLotnum.clear();
                    efOrgcod.clear();
                    efRevlvl.clear();
                    efMandte.clear();
                    efExpiredte.clear();
                    // A false result means no inventory matched. The operator is then offered the
                    // identify form to add it, instead of the duplicate checks.
                    result = populateForm();
                    if (result)
                    {
                        // The same UDIA clause is appended to both the select and the delete, so
                        // both statements match the same rows.
                        udiaclause = wmdMtf.getUdia().getUDIAWhereList(display, "UDIA_DISPLAY", true);

                        // check to see any duplicates for this part
                        // already exist or not
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            // This duplicate check keys on device, location, operation code,
                            // warehouse, count batch, part, sequence and every lot, origin,
                            // revision and date attribute. The scanned id may match the load, sub
                            // or detail column, or the row may carry none of the three. Both dates
                            // go through nvl with '----', so an empty date on the form matches a
                            // null date column.
                            rs = session.executeDSQL("[select 'x' from rf_invadj where devcod='"
                                    + escapeQuotes(display.getVariable("global.devcod"))
                                    + "' and stoloc='"
                                    + escapeQuotes(efInvadjloc.getText())
                                    + "' and oprcod='"
                                    + escapeQuotes(efOprcod.getText())
                                    + "' and wh_id='"
                                    + escapeQuotes(display.getVariable("global.wh_id"))
                                    + "' and cntbat='"
                                    + escapeQuotes(efCntbat.getText())
                                    + "' and (lodnum='"
                                    + escapeQuotes(efInvid.getText())
                                    + "' or subnum='"
                                    + escapeQuotes(efInvid.getText())
                                    + "' or dtlnum='"
                                    + escapeQuotes(efInvid.getText())
                                    + "' or (lodnum is null and subnum is null and dtlnum is null))"
                                    + " and prtnum = '"
                                    + escapeQuotes(efPrtnum.getText())
                                    + "' and cnt_seq_num='"
                                    + escapeQuotes(efCntSeqNum.getText())
                                    + "' and lotnum = '"
                                    + escapeQuotes(efLotnum.getText())
                                    + "' and sup_lotnum = '"
                                    + escapeQuotes(efSupLotnum.getText())
                                    + "' and orgcod = '"
                                    + escapeQuotes(efOrgcod.getText())
                                    + "' and revlvl = '"
                                    + escapeQuotes(efRevlvl.getText())
                                    + "' and nvl(to_char(mandte),'----') = nvl(to_char(to_date('"
                                    + escapeQuotes(efMocaMandte.getText())
                                    + "')),'----')"
                                    + " and nvl(to_char(expire_dte),'----') = nvl(to_char(to_date('"
                                    + escapeQuotes(efMocaExpiredte.getText())
                                    + "')),'----') "
                                    + udiaclause
                                    + " ]");
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                        // retStatus 0 means the select returned a row, so this part was already
                        // entered on this device. An error code, including not found, skips both
                        // the prompt and the delete.
                        if (retStatus == 0)
                        {
                            // A prompt result of 0 keeps the earlier entry and sends the cursor
                            // back. Any other answer deletes the earlier entry so the new count
                            // replaces it.
                            if (frmMain.promptMessageYN("dlgReenterCount") == 0)
                                return CMtfUtil.reenter("");

                            // delete the current part as it has been already
                            // entered in the user screen
                            try
                            {
                                rs = null;
                                retStatus = 0;
                                // This where clause must stay identical to the duplicate select
                                // above, including udiaclause. Otherwise the delete removes
                                // different rows than the ones the operator agreed to recount.
                                rs = session.executeDSQL("[delete from rf_invadj where devcod='"
                                        + escapeQuotes(display.getVariable("global.devcod"))
                                        + "' and stoloc='"
                                        + escapeQuotes(efInvadjloc.getText())
                                        + "' and oprcod='"
                                        + escapeQuotes(efOprcod.getText())
                                        + "' and wh_id='"
                                        + escapeQuotes(display.getVariable("global.wh_id"))
                                        + "' and cntbat='"
                                        + escapeQuotes(efCntbat.getText())
                                        + "' and prtnum = '"
                                        + escapeQuotes(efPrtnum.getText())
                                        + "' and (lodnum='"
                                        + escapeQuotes(efInvid.getText())
                                        + "' or subnum='"
                                        + escapeQuotes(efInvid.getText())
                                        + "' or dtlnum='"
                                        + escapeQuotes(efInvid.getText())
                                        + "' or (lodnum is null and subnum is null and dtlnum is null)) "
                                        + "and cnt_seq_num='"
                                        + escapeQuotes(efCntSeqNum.getText())
                                        + "' and lotnum = '"
                                        + escapeQuotes(efLotnum.getText())
                                        + "' and sup_lotnum = '"
                                        + escapeQuotes(efSupLotnum.getText())
                                        + "' and orgcod = '"
                                        + escapeQuotes(efOrgcod.getText())
                                        + "' and revlvl = '"
                                        + escapeQuotes(efRevlvl.getText())
                                        + "' "
                                        + "and nvl(to_char(mandte),'----') = nvl(to_char(to_date('"
                                        + escapeQuotes(efMocaMandte.getText())
                                        + "')),'----')"
                                        + " and nvl(to_char(expire_dte),'----') = nvl(to_char(to_date('"
                                        + escapeQuotes(efMocaExpiredte.getText())
                                        + "')),'----') "
                                        + udiaclause
                                        + " ]");
                            }
                            catch (MocaException e)
                            {
                                retStatus = e.getErrorCode();
                            }
                        }

                        // Count mode "2" starts the scanned quantity at "0" for the newly loaded
                        // part.
                        if (CMtfUtil.verify(efCntmod.getText(), "2") == 1)
                            display.setVariable("global.inv_adjust_scanned_qty", "0");

                        // show or hide the catch quantity fields by catch code
                        if (CMtfUtil.verify(efCatchCod.getText(), "R") == 1)
                        {
                            efCatchQty.setEnabled(false);
                            efCatchQty.setVisible(true);
                            efCatchQty.setEntryRequired(false);
                            efScannedCtchQty.setEnabled(true);
                            efScannedCtchQty.setVisible(true);
                            efScannedCtchQty.setEntryRequired(false);
                        }
                        else if (CMtfUtil.verify(efCatchCod.getText(), "R") == 0)
                        {
                            efCatchQty.setVisible(false);
                            efScannedCtchQty.setVisible(false);
                        }

                        // Each audit-level rejection clears every identity, attribute and quantity
                        // field, the scanned quantity variable and the UDIA display, and resets
                        // all six attribute flags. setFieldState is called last so it sees the
                        // cleared form. All five copies of this reset must be kept in step.
                        if (CMtfUtil.verify(efAuditLvl.getText(), "2") == 1
                                && CMtfUtil.verify(efColnam.getText(), "lodnum") == 0)
                        {
                            frmMain.promptMessageAnyKey("errLodnumRequired");
                            efActualInvid.clear();
                            efInvid.clear();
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
                            display.setVariable("global.inv_adjust_scanned_qty", "");
                            clearUDIADisplay();

                            lotflg = false;
                            sup_lot_flg = false;
                            orgflg = false;
                            revflg = false;
                            mandteflg = false;
                            expire_dteflg = false;

                            setFieldState();
                            return CMtfUtil.reenter("");
                        }

                        // Audit level 3 accepts only a scanned sub number.
                        if (CMtfUtil.verify(efAuditLvl.getText(), "3") == 1
                                && CMtfUtil.verify(efColnam.getText(), "subnum") == 0)
                        {
                            frmMain.promptMessageAnyKey("errSubnumRequired");
                            efActualInvid.clear();
                            efInvid.clear();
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
                            display.setVariable("global.inv_adjust_scanned_qty", "");
                            clearUDIADisplay();

                            lotflg = false;
                            sup_lot_flg = false;
                            orgflg = false;
                            revflg = false;
                            mandteflg = false;
                            expire_dteflg = false;

                            setFieldState();
                            return CMtfUtil.reenter("");
                        }

                        // Audit level 4 accepts only a scanned detail number. Once one is scanned,
                        // the part and client id stay visible but can no longer be edited.
                        if (CMtfUtil.verify(efAuditLvl.getText(), "4") == 1)
                        {
                            if (CMtfUtil.verify(efColnam.getText(), "dtlnum") == 0)
                            {
                                frmMain.promptMessageAnyKey("errDtlnumRequired");
                                efActualInvid.clear();
                                efInvid.clear();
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
                                display.setVariable("global.inv_adjust_scanned_qty", "");
                                clearUDIADisplay();

                                lotflg = false;
                                sup_lot_flg = false;
                                orgflg = false;
                                revflg = false;
                                mandteflg = false;
                                expire_dteflg = false;

                                setFieldState();
                                return CMtfUtil.reenter("");
                            }
                            else
                            {
                                // lock the part fields
                                efPrtnum.setEnabled(false);
                                efPrtnum.setVisible(true);
                                efPrtnum.setEntryRequired(false);
                                efPrtClientId.setEnabled(false);
                                efPrtClientId.setVisible(true);
                                efPrtClientId.setEntryRequired(false);
                            }
                        }

                        // Audit level 5 checks serial capture for the inbound form type. A load or
                        // sub serial level then requires that the matching column was scanned.
                        if (CMtfUtil.verify(efAuditLvl.getText(), "5") == 1)
                        {

                            // get the serial number level for a part number/prt_client_id
                            try
                            {
                                rs = null;
                                retStatus = 0;
                                rs = session.executeDSQL(" check serial number capture required"
                                        + "   where prtnum = '"
                                        + escapeQuotes(efPrtnum.getText())
                                        + "'"
                                        + "    and prt_client_id = '"
                                        + escapeQuotes(efPrtClientId.getText())
                                        + "'"
                                        + "    and cur_frm_typ = '"
                                        + "INBOUND"
                                        + "'"
                                        + "    and wh_id = '"
                                        + escapeQuotes(display.getVariable("global.wh_id"))
                                        + "'");
                            }
                            catch (MocaException e)
                            {
                                retStatus = e.getErrorCode();
                            }
                            // On a failed check, efSerLvl and efSerLod keep whatever text they
                            // held before.
                            if (rs != null && retStatus == 0)
                            {
                                rs.next();
                                efSerLvl.setText(rs.getString("ser_lvl"));
                                efSerLod.setText(rs.getString("ser_lod"));
                            }
                            if (CMtfUtil.verify(efSerLvl.getText(), "D") == 1)
                            {
                                // serial on lodnum level, check to make sure lodnum was scanned
                                if (CMtfUtil.verify(efSerLod.getText(), "L") == 1
                                        && CMtfUtil.verify(display.getVariable("INV_ADJUST.colnam"),
                                                "lodnum") == 0)
                                {
                                    frmMain.promptMessageAnyKey("errLodnumRequired");
                                    efActualInvid.clear();
                                    efInvid.clear();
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
                                    display.setVariable("global.inv_adjust_scanned_qty", "");
                                    clearUDIADisplay();

                                    lotflg = false;
                                    sup_lot_flg = false;
                                    orgflg = false;
                                    revflg = false;
                                    mandteflg = false;
                                    expire_dteflg = false;

                                    setFieldState();
                                    return CMtfUtil.reenter("");
                                }
                                // serial on subnum level, check to make sure subnum was scanned
                                else if (CMtfUtil.verify(efSerLod.getText(),
                                        "S") == 1
                                        && CMtfUtil.verify(display.getVariable("INV_ADJUST.colnam"),
                                                "subnum") == 0)
                                {
                                    frmMain.promptMessageAnyKey("errSubnumRequired");
                                    efActualInvid.clear();
                                    efInvid.clear();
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
                                    display.setVariable("global.inv_adjust_scanned_qty", "");
                                    clearUDIADisplay();

                                    lotflg = false;
                                    sup_lot_flg = false;
                                    orgflg = false;
                                    revflg = false;
                                    mandteflg = false;
                                    expire_dteflg = false;

                                    setFieldState();
                                    return CMtfUtil.reenter("");
                                }
                            }
                        }

                        // rs here holds whatever the most recent query in this block returned: the
                        // duplicate select, the delete if it ran, or the serial number check at
                        // audit level 5. It is null if that query threw. Moving or adding a query
                        // above this line changes what gets bookmarked and counted.
                        session.addBookMark("rfadj_bm", rs);

                        // A null result counts as 0 rows.
                        if (rs != null)
                            efNumrows.setText(Integer.toString(rs.getRowCount()));
                        else
                            efNumrows.setText(Integer.toString(0));

                        // Next is enabled only when numrows is not "1" and differs from rownum.
                        // For example, numrows "3" with rownum "1" enables it, while numrows "1"
                        // leaves it disabled.
                        cmdFkeyNext.setEnabled(false);
                        // enable Next when the row count is neither 1 nor the current row
                        if (CMtfUtil.verify(efNumrows.getText(), "1") == 0
                                && CMtfUtil.verify(efNumrows.getText(), efRownum.getText()) == 0)
                            cmdFkeyNext.setEnabled(true);

                        // get rf part description
                        try
                        {
                            rs = null;
                            retStatus = 0;

                            rs = session.executeDSQL("get rf part description into :prtdsc"
                                    + " where prtnum = '"
                                    + escapeQuotes(efPrtnum.getText())
                                    + "'"
                                    + " and prt_client_id = '"
                                    + escapeQuotes(efPrtClientId.getText())
                                    + "'"
                                    + " and wh_id = '"
                                    + escapeQuotes(display.getVariable("global.wh_id"))
                                    + "'");
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                        // A failed description lookup leaves prtdsc as it was and does not stop
                        // the exit.
                        if (rs != null && retStatus == 0)
                        {
                            retStatus = CMtfUtil.getResults(display);
                            rs = session.getGlobalMocaResults();
                        }

                        cmdFkeyDel.setEnabled(true);
                        // The saved part and client id are what the next exit compares against to
                        // decide whether to reload.
                        efSavPrtnum.setText(efPrtnum.getText());
                        efSavPrtClientId.setText(efPrtClientId.getText());
                        efPrtnumchg.setText("0");
                    }
                    else
                    {
                        display.beep();
                        // Only an answer of 1 opens the identify form. The part, the scanned id as
                        // lodnum and the client id are passed through display variables, which
                        // must be set before createFormLogic.
                        if (frmMain.promptMessageYN("dlgInvNoExistOkToAdd") != 1)
                            return CMtfUtil.reenter("");

                        display.setVariable("INV_ADJUST_IDENTIFY.prtnum", efPrtnum.getText());
                        display.setVariable("INV_ADJUST_IDENTIFY.lodnum", efInvid.getText());
                        display.setVariable("INV_ADJUST_IDENTIFY.prt_client_id", efPrtClientId.getText());
                        newFrm = display.createFormLogic("INV_ADJUST_IDENTIFY");
                        newFrm.run();
                        // This is reset after the identify form returns, so leaving the field
                        // again does not prompt a second time.
                        efPrtnumchg.setText("0");
                    }
                }
            }

            // This lookup runs on every exit with a non-empty part, whether or not the part
            // changed. Its failure keeps the cursor on the field.
            try
            {
                rs = null;
                retStatus = 0;
                rs = session.executeDSQL("[select prtadjflg into :adjflg from prtmst_view where wh_id = '"
                        + escapeQuotes(display.getVariable("global.wh_id"))
                        + "' and prtnum = '"
                        + escapeQuotes(efPrtnum.getText()) + "' and prt_client_id = '"
                        + escapeQuotes(efPrtClientId.getText()) + "']");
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
            if (retStatus != 0)
            {
                display.beep();
                frmMain.displayErrorMessage();
                frmMain.resetMessageLine();
                return CMtfUtil.reenter("");
            }

            try
            {
                rs = null;
                retStatus = 0;
                // invtid drives the Add/Delete rules below. A lookup error keeps the cursor on the
                // field.
                rs = session.executeDSQL("[select invtid into :invtid from cntwrk where cntbat = '"
                        + escapeQuotes(efCntbat.getText()) + "']");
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
            if (retStatus != 0)
            {
                display.beep();
                frmMain.displayErrorMessage();
                frmMain.resetMessageLine();
                return CMtfUtil.reenter("");
            }

            // enable or disable add/delete by count and adjustment flag
            if (retStatus == 0)
            {
                // retStatus is always 0 here, because both lookups above return early on error.
                // Add stays enabled only when invtid is empty and adjflg verifies as "1". Delete
                // is disabled only when invtid is present and adjflg does not verify as "1". For
                // example, invtid present with adjflg "1" disables Add and leaves Delete as it
                // was.
                if (CMtfUtil.length(efInvtid) == 1)
                {
                    if (CMtfUtil.verify(efAdjflg.getText(), "1") == 0)
                    {
                        cmdFkeyAdd.setEnabled(false);
                        cmdFkeyDel.setEnabled(false);
                    }
                    else
                    {
                        if (CMtfUtil.verify(efAdjflg.getText(), "1") == 1)
                            cmdFkeyAdd.setEnabled(false);
                    }
                }
                else
                {
                    if (CMtfUtil.length(efInvtid) == 0 && CMtfUtil.verify(efAdjflg.getText(), "1") == 0)
                        cmdFkeyAdd.setEnabled(false);
                }
            }
            // set the prtnum indicator
            setPrtnumIndicator();
            return true;
        }

        /**
         * Single quotes are doubled because every value is pasted into quoted command text. For
         * example, A'B becomes A''B. A null value comes back as null, and string concatenation
         * then writes the four letters null into the command.
         */
        private String escapeQuotes(String value)
        {
            return value == null ? null : value.replace("'", "''");
        }

    }
}
