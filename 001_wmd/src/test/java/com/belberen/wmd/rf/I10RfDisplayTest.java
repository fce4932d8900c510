package com.belberen.wmd.rf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.wmd.CommandTestSupport;

import org.junit.Test;

/**
 * I10: the RF display and validation commands (list display format, inventory summary and its
 * columns, pick verification, finished goods for disassembly) run by their command strings.
 */
public class I10RfDisplayTest extends CommandTestSupport {

    private static final String CONTENT = "[select 'I10P' prtnum, 5 untqty, 'R1' reqnum from dual"
            + " union all select 'I10Q', 12, 'R2' from dual]";
    private static final String COLUMNS = "[select 'prtnum' column, 1 length, 1 handheld_seq, 2 vehicle_seq from dual"
            + " union all select 'untqty', 1, 2, 1 from dual]";

    private static MocaResults format(String mode) throws MocaException {
        return ctx().executeCommand("set rf list display format where content_command = \"" + CONTENT + "\""
                + " and dspcolumn_command = \"" + COLUMNS + "\" and mode = '" + mode + "'"
                + " and identifier_column = 'reqnum' and frm_id = 'I10F'");
    }

    @Test
    public void listLinesShowEachColumnUnderItsLabel() throws MocaException {
        // labels in the session's locale (the setting wmd.locale, US_ENGLISH by default)
        sql("insert into les_mls_cat (mls_id, locale_id, mls_text) values ('prtnum', 'US_ENGLISH', 'Item')");
        sql("insert into les_mls_cat (mls_id, locale_id, mls_text) values ('untqty', 'US_ENGLISH', 'Qty')");
        // handheld order: item then quantity, labels right-aligned to the longest, 10 characters a column
        MocaResults rs = format("H");
        assertEquals(2, rs.getRowCount());
        rs.next();
        assertEquals("Item I10P  Qty 5    ", rs.getString("resultString"));
        assertEquals("R1", rs.getString("reqnum"));
        rs.next();
        assertEquals("Item I10Q  Qty 12   ", rs.getString("resultString"));
        // vehicle order: quantity first
        rs = format("V");
        rs.next();
        assertEquals(" Qty 5    Item I10P ", rs.getString("resultString"));
    }

    @Test
    public void listFormatRules() throws MocaException {
        assertEquals(2005, errorOf("set rf list display format where content_command = \"" + CONTENT + "\""
                + " and mode = 'H' and identifier_column = 'reqnum'").getErrorCode());
        assertEquals(2005, errorOf("set rf list display format where content_command = \"" + CONTENT + "\""
                + " and dspcolumn_command = \"" + COLUMNS + "\" and identifier_column = 'reqnum'").getErrorCode());
        // a column without text in the user's locale
        assertEquals(-1403, errorOf("set rf list display format where content_command = \"" + CONTENT + "\""
                + " and dspcolumn_command = \"" + COLUMNS + "\" and mode = 'H' and identifier_column = 'reqnum'"
                + " and frm_id = 'I10F'").getErrorCode());
    }

    @Test
    public void inventorySummaryNeedsACriterionAndTheUsersClients() throws MocaException {
        sql("insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, rtnum1)"
                + " values ('RDTALLOPR', 'MISCELLANEOUS', 'MAX-ROWS-INV-DISP', 'I10W', 0, 20)");
        assertEquals(11569, errorOf("list rf inventory summary for display where wh_id = 'I10W'").getErrorCode());
        assertEquals(2005, errorOf("list rf inventory summary for display where prtnum = 'I10P'").getErrorCode());
        // the clients a user may see come from a product operation not rebuilt
        MocaException e = errorOf("list rf inventory summary for display where wh_id = 'I10W' and prtnum = 'I10P'");
        assertEquals(501, e.getErrorCode());
        assertTrue(e.getMessage().contains("get client in clause for user"));
    }

    @Test
    public void summaryColumnsStopAtTheSystemInformationPolicies() throws MocaException {
        MocaException e = errorOf("get rf inventory summary columns for display where wh_id = 'I10W'");
        assertEquals(501, e.getErrorCode());
        assertTrue(e.getMessage().contains("list system information policies"));
    }

    @Test
    public void pickVerificationFlagsComeFromTheProductsCombinedLevels() throws MocaException {
        sql("insert into pckwrk_view (wrkref, wh_id, srcloc, prtnum, prt_client_id) values ('I10WR1', 'I10W', 'I10L1', 'I10P', '----')");
        // both the attributes and the flags read the combined configuration, a product operation
        MocaException e = errorOf("get pick attributes for verification where wrkref = 'I10WR1'");
        assertEquals(501, e.getErrorCode());
        assertTrue(e.getMessage().contains("get combined pick verification flags"));
        assertEquals(501, errorOf("list pick verification flags where wrkref = 'I10WR1' and wh_id = 'I10W'").getErrorCode());
        assertEquals(-1403, errorOf("get pick attributes for verification where wrkref = 'I10NONE'").getErrorCode());
        assertEquals(2005, errorOf("get pick attributes for verification where wrkref = '  '").getErrorCode());
        assertEquals(2005, errorOf("list pick verification flags where wrkref = 'I10WR1'").getErrorCode());
        assertEquals(2005, errorOf("list pick verification flags where wh_id = 'I10W'").getErrorCode());
    }

    private static final String DISASSEMBLY = "validate rf finished goods for disassembly where wkonum = 'I10WKO'"
            + " and client_id = '----' and wh_id = 'I10W' and wkorev = '1'";

    @Test
    public void disassemblyNeedsAStartedWorkOrderWithDeliveries() throws MocaException {
        assertEquals(11248, errorOf(DISASSEMBLY).getErrorCode());
        sql("insert into wkohdr (wkonum, client_id, wh_id, wkorev, start_flg, tot_dlvqty)"
                + " values ('I10WKO', '----', 'I10W', '1', 1, null)");
        assertEquals(11472, errorOf(DISASSEMBLY).getErrorCode());
        sql("update wkohdr set tot_dlvqty = 4 where wkonum = 'I10WKO'");
        assertEquals(0, ctx().executeCommand(DISASSEMBLY).getRowCount());
        assertEquals(2005, errorOf("validate rf finished goods for disassembly where wkonum = 'I10WKO'"
                + " and client_id = '----' and wh_id = 'I10W'").getErrorCode());
    }
}
