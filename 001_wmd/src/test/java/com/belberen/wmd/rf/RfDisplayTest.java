/*
 * Tests the RF display and validation commands by running their command strings against rows
 * inserted with sql(). The list display format tests pass their content and column definitions
 * inline as bracketed SQL, built by format(), and check the padded resultString of each content
 * row. The other tests check summary rows per location or lot, the columns offered for the
 * summary, pick verification flags combined from area, location and part configuration, and the
 * work order checks for disassembly. They read errors through errorOf(...).getErrorCode() and
 * single rows through run.
 */
package com.belberen.wmd.rf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.wmd.CommandTestSupport;

import org.junit.Test;

/**
 * The RF display and validation commands (list display format, inventory summary and its
 * columns, pick verification, finished goods for disassembly) run by their command strings.
 */
public class RfDisplayTest extends CommandTestSupport {

    /**
     * Two content rows, with reqnum as the identifier column; the column rows give prtnum handheld
     * position 1 and vehicle position 2, and the reverse for untqty, each with length 1.
     */
    private static final String CONTENT = "[select 'LMRP' prtnum, 5 untqty, 'R1' reqnum from dual"
            + " union all select 'LMRQ', 12, 'R2' from dual]";
    private static final String COLUMNS = "[select 'prtnum' column, 1 length, 1 handheld_seq, 2 vehicle_seq from dual"
            + " union all select 'untqty', 1, 2, 1 from dual]";

    /**
     * The bracketed commands go inside double quotes so that their own single-quoted literals
     * survive; mode picks the handheld (H) or vehicle (V) order.
     */
    private static MocaResults format(String mode) throws MocaException {
        return ctx().executeCommand("set rf list display format where content_command = \"" + CONTENT + "\""
                + " and dspcolumn_command = \"" + COLUMNS + "\" and mode = '" + mode + "'"
                + " and identifier_column = 'reqnum' and frm_id = 'LMRF'");
    }

    @Test
    public void listLinesShowEachColumnUnderItsLabel() throws MocaException {
        // labels in the session's locale (the setting wmd.locale, US_ENGLISH by default), in place of the baseline's
        sql("delete from les_mls_cat where mls_id = 'prtnum'");
        sql("insert into les_mls_cat (mls_id, locale_id, mls_text) values ('prtnum', 'US_ENGLISH', 'Item')");
        sql("insert into les_mls_cat (mls_id, locale_id, mls_text) values ('untqty', 'US_ENGLISH', 'Qty')");
        // handheld order: item then quantity, labels right-aligned to the longest, 10 characters a column
        MocaResults rs = format("H");
        assertEquals(2, rs.getRowCount());
        rs.next();
        // Each column is the label padded on the left to 4 characters (the length of "Item"), a
        // space, then the value, padded to 10: "Item LMRP " and " Qty 5    ".
        assertEquals("Item LMRP  Qty 5    ", rs.getString("resultString"));
        // The identifier column comes back beside the formatted line, so a selection can be tied
        // to its content row.
        assertEquals("R1", rs.getString("reqnum"));
        rs.next();
        assertEquals("Item LMRQ  Qty 12   ", rs.getString("resultString"));
        // vehicle order: quantity first
        rs = format("V");
        rs.next();
        assertEquals(" Qty 5    Item LMRP ", rs.getString("resultString"));
    }

    @Test
    public void listFormatRules() throws MocaException {
        // 2005 without dspcolumn_command, then 2005 again without mode.
        assertEquals(2005, errorOf("set rf list display format where content_command = \"" + CONTENT + "\""
                + " and mode = 'H' and identifier_column = 'reqnum'").getErrorCode());
        assertEquals(2005, errorOf("set rf list display format where content_command = \"" + CONTENT + "\""
                + " and dspcolumn_command = \"" + COLUMNS + "\" and identifier_column = 'reqnum'").getErrorCode());
        // a column without text in the user's locale
        assertEquals(-1403, errorOf("set rf list display format where content_command = \"" + CONTENT + "\""
                + " and dspcolumn_command = \"" + COLUMNS + "\" and mode = 'H' and identifier_column = 'reqnum'"
                + " and frm_id = 'LMRF'").getErrorCode());
    }

    @Test
    public void listLinesShowDatesWithTheHourOfTheDay() throws MocaException {
        sql("insert into les_mls_cat (mls_id, locale_id, mls_text) values ('adddte', 'US_ENGLISH', 'Added')");
        // hide_colnam_flg 1 drops the label, and length 2 gives 20 characters: the 19-character
        // date and time plus one space of padding.
        MocaResults rs = ctx().executeCommand("set rf list display format where content_command ="
                + " \"[select timestamp '2026-01-02 15:30:00' adddte, 'R1' reqnum from dual]\" and dspcolumn_command ="
                + " \"[select 'adddte' column, 2 length, 1 handheld_seq, 1 vehicle_seq, 'DATE' datatype,"
                + " 1 hide_colnam_flg from dual]\" and mode = 'H' and identifier_column = 'reqnum' and frm_id = 'LMRF'");
        rs.next();
        assertEquals("01/02/2026 15:30:00 ", rs.getString("resultString"));
    }

    @Test
    public void inventorySummaryNeedsACriterionAndTheUsersClients() throws MocaException {
        // Policy MAX-ROWS-INV-DISP with rtnum1 20 for warehouse LMRW.
        sql("insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, rtnum1)"
                + " values ('RDTALLOPR', 'MISCELLANEOUS', 'MAX-ROWS-INV-DISP', 'LMRW', 0, 20)");
        // Only wh_id, with no criterion to select stock by, gives 11569; prtnum without wh_id
        // gives 2005.
        assertEquals(11569, errorOf("list rf inventory summary for display where wh_id = 'LMRW'").getErrorCode());
        assertEquals(2005, errorOf("list rf inventory summary for display where prtnum = 'LMRP'").getErrorCode());
        sql("insert into aremst (arecod, wh_id, adjflg, bldg_id) values ('LMRA', 'LMRW', 0, 'LMRB')");
        for (int i = 1; i <= 2; i++) {
            sql("insert into locmst (stoloc, wh_id, arecod, useflg) values ('LMRL" + i + "', 'LMRW', 'LMRA', 1)");
            sql("insert into invlod (lodnum, stoloc, wh_id) values ('LMRLOD" + i + "', 'LMRL" + i + "', 'LMRW')");
            sql("insert into invsub (subnum, lodnum) values ('LMRS" + i + "', 'LMRLOD" + i + "')");
            // Detail i has 5 * i units, so 5 at LMRL1 and 10 at LMRL2.
            sql("insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts)"
                    + " values ('LMRD" + i + "', 'LMRS" + i + "', 'LMRP', '----', " + (5 * i) + ", 'A')");
        }
        // a user of every client: the part's stock per location
        MocaResults rs = ctx().executeCommand("list rf inventory summary for display where wh_id = 'LMRW' and prtnum = 'LMRP'");
        assertEquals(2, rs.getRowCount());
        rs.next();
        // The first row is LMRL1 with its 5 units.
        assertEquals("LMRL1", rs.getString("stoloc"));
        assertEquals(5, rs.getInt("untqty"));
        rs.next();
        assertEquals(10, rs.getInt("untqty"));
    }

    @Test
    public void inventorySummaryShowsTheWarehousesColumns() throws MocaException {
        sql("insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, rtnum1)"
                + " values ('RDTALLOPR', 'MISCELLANEOUS', 'MAX-ROWS-INV-DISP', 'LMRSW', 0, 20)");
        // Configuring lotnum as a display column for LMRSW splits the location's two details by
        // lot instead of combining their 5 + 10 units into one row.
        sql("insert into inv_sum_dsp_cfg (wh_id, colnam) values ('LMRSW', 'lotnum')");
        sql("insert into aremst (arecod, wh_id, adjflg) values ('LMRA', 'LMRSW', 0)");
        sql("insert into locmst (stoloc, wh_id, arecod) values ('LMRL1', 'LMRSW', 'LMRA')");
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('LMRLOD1', 'LMRL1', 'LMRSW')");
        sql("insert into invsub (subnum, lodnum) values ('LMRS1', 'LMRLOD1')");
        for (int i = 1; i <= 2; i++) {
            sql("insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, lotnum)"
                    + " values ('LMRD" + i + "', 'LMRS1', 'LMRP', '----', " + (5 * i) + ", 'LMRLOT" + i + "')");
        }
        // the location's stock per lot
        MocaResults rs = ctx().executeCommand("list rf inventory summary for display where wh_id = 'LMRSW' and prtnum = 'LMRP'");
        assertEquals(2, rs.getRowCount());
        rs.next();
        assertEquals("LMRLOT1 5", rs.getString("lotnum") + " " + rs.getInt("untqty"));
        rs.next();
        assertEquals("LMRLOT2 10", rs.getString("lotnum") + " " + rs.getInt("untqty"));
    }

    @Test
    public void summaryColumnsAreTheVisibleDetailColumns() throws MocaException {
        // every attribute column a variable, only inv_attr_str1 visible; customs not installed
        sql("insert into les_var_config (var_nam, appl_id, frm_id, addon_id, cust_lvl, vis_flg)"
                + " select lower(column_name), 'LES', 'LES', 'LES', 0, decode(lower(column_name), 'inv_attr_str1', 1, 0)"
                + " from information_schema.columns where table_name = 'INVDTL' and lower(column_name) like 'inv\\_%' escape '\\'");
        MocaResults rs = ctx().executeCommand("get rf inventory summary columns for display where wh_id = 'LMRW'");
        // The leading space and the space after each name let contains(" name ") match whole names
        // only.
        StringBuilder cols = new StringBuilder(" ");
        while (rs.next()) {
            cols.append(rs.getString("column_name")).append(' ');
        }
        assertTrue(cols.toString().contains(" lotnum "));
        assertTrue(cols.toString().contains(" inv_attr_str1 "));
        assertFalse(cols.toString().contains(" inv_attr_str2 "));
        // untqty and rttn_id must not appear among the offered columns.
        assertFalse(cols.toString().contains(" untqty "));
        assertFalse(cols.toString().contains(" rttn_id "));
    }

    @Test
    public void pickVerificationFlagsAreTheLocationsForWhatThePartTracks() throws MocaException {
        sql("insert into aremst (arecod, wh_id) values ('LMRA', 'LMRW')");
        sql("insert into locmst (stoloc, wh_id, arecod) values ('LMRL1', 'LMRW', 'LMRA')");
        sql("insert into pckwrk_hdr (wrkref, wh_id, srcloc, prtnum, prt_client_id) values ('LMRWR1', 'LMRW', 'LMRL1', 'LMRP', '----')");
        // the area verifies lot and quantity; the pick's location also the part and the first attribute
        sql("insert into pck_vrf_cfg (wh_id, arecod, lotflg, qtyflg) values ('LMRW', 'LMRA', 1, 1)");
        // The location row adds part and attribute checks on top of the area's lot and quantity
        // checks.
        sql("insert into pck_vrf_cfg (wh_id, stoloc, lotflg, qtyflg, prtflg, attr_str1_flg, attr_int1_flg) values ('LMRW', 'LMRL1', 1, 1, 1, 1, 1)");
        // the part tracks no lot; of its attributes (track codes, also of the number and date ones) only the first is captured
        StringBuilder cols = new StringBuilder();
        StringBuilder vals = new StringBuilder();
        // Builds 28 attribute track code columns and their values (18 string, 5 integer, 3 float,
        // 2 date), with 'Y' only for str1.
        for (String a : new String[] {"str1", "str2", "str3", "str4", "str5", "str6", "str7", "str8", "str9", "str10",
                "str11", "str12", "str13", "str14", "str15", "str16", "str17", "str18", "int1", "int2", "int3", "int4",
                "int5", "flt1", "flt2", "flt3", "dte1", "dte2"}) {
            cols.append(", attr_").append(a);
            vals.append(a.equals("str1") ? ", 'Y'" : ", 'N'");
        }
        // lotflg 0 on the part, so lot verification must come back off even though configured.
        sql("insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, lotflg, sup_lot_flg, orgflg, revflg, dte_code" + cols
                + ") values ('LMRP', '----', 'LMRW', 0, 0, 0, 0, 'E'" + vals + ")");
        MocaResults rs = ctx().executeCommand("list pick verification flags where wrkref = 'LMRWR1' and wh_id = 'LMRW'");
        rs.next();
        assertEquals(1, rs.getInt("prtflg"));
        assertEquals(1, rs.getInt("qtyflg"));
        // lotflg is 0 because the part tracks no lot; attr_int1_flg is 0 although configured,
        // because the int1 code is 'N'.
        assertEquals(0, rs.getInt("lotflg"));
        assertEquals(1, rs.getInt("attr_str1_flg"));
        assertEquals(0, rs.getInt("attr_str2_flg"));
        assertEquals(0, rs.getInt("attr_int1_flg"));
        // the part's own configuration verifies the supplier: the one of the stock at the pick's location
        sql("insert into pck_vrf_cfg (wh_id, prtnum, prt_client_id, supflg) values ('LMRW', 'LMRP', '----', 1)");
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('LMRLV', 'LMRL1', 'LMRW')");
        sql("insert into invsub (subnum, lodnum) values ('LMRSV', 'LMRLV')");
        sql("insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, supnum) values ('LMRDV', 'LMRSV', 'LMRP', '----', 5, 'LMRSUP')");
        rs = run("get pick attributes for verification where wrkref = 'LMRWR1'");
        // The supplier comes from the stock row LMRDV at the pick's source location LMRL1.
        assertEquals("LMRSUP 1", rs.getString("supnum") + " " + rs.getInt("supflg"));
        // An unknown wrkref gives -1403 and a blank one gives 2005; the flags command fails with
        // 2005 unless both wrkref and wh_id are given.
        assertEquals(-1403, errorOf("get pick attributes for verification where wrkref = 'LMRNONE'").getErrorCode());
        assertEquals(2005, errorOf("get pick attributes for verification where wrkref = '  '").getErrorCode());
        assertEquals(2005, errorOf("list pick verification flags where wrkref = 'LMRWR1'").getErrorCode());
        assertEquals(2005, errorOf("list pick verification flags where wh_id = 'LMRW'").getErrorCode());
    }

    @Test
    public void pickVerificationFlagsOfAPartWithoutAttributeValuesAreTheConfiguredOnes() throws MocaException {
        sql("insert into aremst (arecod, wh_id) values ('LMRA', 'LMRW')");
        sql("insert into locmst (stoloc, wh_id, arecod) values ('LMRL1', 'LMRW', 'LMRA')");
        sql("insert into pckwrk_hdr (wrkref, wh_id, srcloc, prtnum, prt_client_id) values ('LMRWR1', 'LMRW', 'LMRL1', 'LMRP', '----')");
        sql("insert into pck_vrf_cfg (wh_id, stoloc, qtyflg, attr_str1_flg) values ('LMRW', 'LMRL1', 1, 1)");
        // The part row sets no track codes, and the configured qtyflg and attr_str1_flg still come
        // back as 1.
        sql("insert into prtmst (prtnum, prt_client_id, wh_id_tmpl) values ('LMRP', '----', 'LMRW')");
        MocaResults rs = run("list pick verification flags where wrkref = 'LMRWR1' and wh_id = 'LMRW'");
        assertEquals(1, rs.getInt("qtyflg"));
        assertEquals(1, rs.getInt("attr_str1_flg"));
    }

    private static final String DISASSEMBLY = "validate rf finished goods for disassembly where wkonum = 'LMRWKO'"
            + " and client_id = '----' and wh_id = 'LMRW' and wkorev = '1'";

    @Test
    public void disassemblyNeedsAStartedWorkOrderWithDeliveries() throws MocaException {
        // No work order gives 11248; a started order with a null tot_dlvqty gives 11472; with 4
        // delivered, validation passes with zero rows; leaving out wkorev gives 2005.
        assertEquals(11248, errorOf(DISASSEMBLY).getErrorCode());
        sql("insert into wkohdr (wkonum, client_id, wh_id, wkorev, start_flg, tot_dlvqty)"
                + " values ('LMRWKO', '----', 'LMRW', '1', 1, null)");
        assertEquals(11472, errorOf(DISASSEMBLY).getErrorCode());
        sql("update wkohdr set tot_dlvqty = 4 where wkonum = 'LMRWKO'");
        assertEquals(0, ctx().executeCommand(DISASSEMBLY).getRowCount());
        assertEquals(2005, errorOf("validate rf finished goods for disassembly where wkonum = 'LMRWKO'"
                + " and client_id = '----' and wh_id = 'LMRW'").getErrorCode());
    }
}
