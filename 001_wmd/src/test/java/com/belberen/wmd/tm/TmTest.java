/*
 * Drives the shipment consolidation, postconsolidation and shipment change check commands through
 * ctx().executeCommand and checks what they leave behind. The by-string, by-flag and by-date tests
 * hand the command a result set built by lines() as the result_set argument, and then read that
 * same result set back through column(). The batch tests seed orders, order lines and shipment
 * lines with batch(), and then query the tables the commands wrote. shipmentInProcess() seeds an
 * in-process shipment and two shipping policies for the change check. Failures are checked by the
 * error code that errorOf() returns.
 */
package com.belberen.wmd.tm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.SimpleResults;
import com.belberen.wmd.CommandTestSupport;

import org.junit.Test;

/**
 * Shipment consolidation (by string, flag and date, by field lists, after consolidation) and
 * the shipment change check, run by their command strings.
 */
public class TmTest extends CommandTestSupport {

    /**
     * Rewinds first, so the join covers every row wherever the cursor was left, and ends with the
     * cursor past the last row. Values are comma-joined, and a null value shows up as the text
     * "null" because StringBuilder.append(String) writes null that way.
     */
    private static String column(MocaResults rs, String col) {
        StringBuilder sb = new StringBuilder();
        rs.reset();
        while (rs.next()) {
            sb.append(sb.length() > 0 ? "," : "").append(rs.getString(col));
        }
        return sb.toString();
    }

    /** Shipment lines as the consolidation sees them: ship_id, ship_line_id, shpwth, change_ship_id, attr. */
    private static EditableResults lines(String attr, MocaType type, Object[][] rows) {
        EditableResults rs = new SimpleResults();
        rs.addColumn("ship_id", MocaType.STRING);
        rs.addColumn("ship_line_id", MocaType.STRING);
        rs.addColumn("shpwth", MocaType.STRING);
        rs.addColumn("change_ship_id", MocaType.STRING);
        rs.addColumn(attr, type);
        // The first row decides the shape of every row: if it has a fourth entry, a late column is
        // added. Its name is "late_" plus attr from index 6, so "early_shpdte" gives
        // "late_shpdte". Such an attr must therefore be at least six characters long, and rows
        // must not be empty.
        if (rows[0].length > 3) {
            rs.addColumn("late_" + attr.substring(6), type);
        }
        // shpwth is added as a column but never set. change_ship_id starts at "F" in every row, so
        // the assertions can see which rows the command flipped to "T".
        for (Object[] r : rows) {
            rs.addRow();
            rs.setValue("ship_id", r[0]);
            rs.setValue("ship_line_id", r[1]);
            rs.setValue("change_ship_id", "F");
            rs.setValue(attr, r[2]);
            if (r.length > 3) {
                rs.setValue("late_" + attr.substring(6), r[3]);
            }
        }
        // Rewound so the command reads from the first row.
        rs.reset();
        return rs;
    }

    @Test
    public void consolidateByFlagMovesLinesWhoseFlagDiffersToANewShipment() throws MocaException {
        // L1 and L2 carry false and L3 carries true on RPWS1; L4 is alone on RPWS2.
        EditableResults rs = lines("rrlflg", MocaType.BOOLEAN, new Object[][] {
            {"RPWS1", "L1", false}, {"RPWS1", "L2", false}, {"RPWS1", "L3", true}, {"RPWS2", "L4", true}});
        ctx().executeCommand("consolidate by flag where field_name = 'rrlflg'", new MocaArgument("result_set", rs));
        String ids = column(rs, "ship_id");
        String[] id = ids.split(",");
        // The two false lines keep RPWS1 and the true line gets a generated id. RPWS2's single
        // line keeps its id and stays "F".
        assertEquals("RPWS1,RPWS1", id[0] + "," + id[1]);
        assertFalse(id[2].startsWith("RPW"));
        assertEquals("RPWS2", id[3]);
        assertEquals("F,F,T,F", column(rs, "change_ship_id"));
    }

    @Test
    public void consolidateByStringGivesEachValueOfAShipmentItsOwnShipment() throws MocaException {
        // RPWS3 has two UPS lines and one FDX line.
        EditableResults rs = lines("carcod", MocaType.STRING, new Object[][] {
            {"RPWS3", "L1", "UPS"}, {"RPWS3", "L2", "UPS"}, {"RPWS3", "L3", "FDX"}});
        ctx().executeCommand("consolidate by string where field_name = 'carcod' and enforce_ship_by = 0",
                new MocaArgument("result_set", rs));
        String[] id = column(rs, "ship_id").split(",");
        assertEquals(id[0], id[1]);
        // Both values get new ids, so no row keeps RPWS3, and all three rows are flagged.
        assertFalse(id[0].equals(id[2]) || id[0].equals("RPWS3") || id[2].equals("RPWS3"));
        assertEquals("T,T,T", column(rs, "change_ship_id"));
    }

    @Test
    public void consolidateByDateSplitsWindowsThatOverlapLessThanTheMinimum() throws MocaException {
        // 08:00-12:00 and 11:30-15:00 overlap 30 minutes; 09:00-11:00 lies inside the first window
        EditableResults rs = lines("early_shpdte", MocaType.STRING, new Object[][] {
            {"RPWS4", "L1", "20260102080000", "20260102120000"},
            {"RPWS4", "L2", "20260102090000", "20260102110000"},
            {"RPWS4", "L3", "20260102113000", "20260102150000"}});
        // minimum_time_window is in seconds here: 3600 is 60 minutes, more than the 30-minute
        // overlap of L3 with the first window, so L3 is split off.
        ctx().executeCommand("consolidate by date where early_field_name = 'early_shpdte'"
                + " and late_field_name = 'late_shpdte' and minimum_time_window = 3600",
                new MocaArgument("result_set", rs));
        String[] id = column(rs, "ship_id").split(",");
        assertEquals("RPWS4,RPWS4", id[0] + "," + id[1]);
        assertFalse(id[2].equals("RPWS4"));
        assertEquals("F,F,T", column(rs, "change_ship_id"));
    }

    @Test
    public void consolidateByDateKeepsTheLateBoundOverALineWithoutOne() throws MocaException {
        // 08:00-12:00 narrowed by a line from 09:00 without a late date; 13:00-15:00 lies after the window
        EditableResults rs = lines("early_shpdte", MocaType.STRING, new Object[][] {
            {"RPWS5", "L1", "20260102080000", "20260102120000"},
            {"RPWS5", "L2", "20260102090000", null},
            {"RPWS5", "L3", "20260102130000", "20260102150000"}});
        // Once L2 narrows the window to 09:00-12:00, with 12:00 still its late bound, L3 starting
        // at 13:00 has no overlap and moves.
        ctx().executeCommand("consolidate by date where early_field_name = 'early_shpdte'"
                + " and late_field_name = 'late_shpdte' and minimum_time_window = 3600",
                new MocaArgument("result_set", rs));
        String[] id = column(rs, "ship_id").split(",");
        assertEquals("RPWS5,RPWS5", id[0] + "," + id[1]);
        assertFalse(id[2].equals("RPWS5"));
        assertEquals("F,F,T", column(rs, "change_ship_id"));
    }

    /**
     * Two orders in warehouse RPWW7 that differ in rrlflg (0 and 1), carrier, service, carrier
     * group and date window; only RPWTO1's line has a destination. Both shipment lines start on
     * RPWNS in batch RPWCB.
     */
    private void batch() throws MocaException {
        sql("insert into ord (ordnum, client_id, wh_id, rrlflg) values ('RPWTO1', 'RPWC', 'RPWW7', 0)");
        sql("insert into ord (ordnum, client_id, wh_id, rrlflg) values ('RPWTO2', 'RPWC', 'RPWW7', 1)");
        sql("insert into ord_line (ordnum, client_id, wh_id, ordlin, ordsln, carcod, srvlvl, cargrp, early_shpdte,"
                + " late_shpdte, dstloc, dstare) values ('RPWTO1', 'RPWC', 'RPWW7', '001', '0000', 'UPS', 'GND', 'G2',"
                + " timestamp '2026-01-02 08:00:00', timestamp '2026-01-05 17:00:00', 'RPWDL', 'RPWDA')");
        sql("insert into ord_line (ordnum, client_id, wh_id, ordlin, ordsln, carcod, srvlvl, cargrp, early_shpdte,"
                + " late_shpdte) values ('RPWTO2', 'RPWC', 'RPWW7', '001', '0000', 'FDX', 'AIR', 'G1',"
                + " timestamp '2026-01-03 08:00:00', timestamp '2026-01-06 17:00:00')");
        sql("insert into shipment_line (ship_line_id, ship_id, wh_id, linsts, client_id, ordnum, ordlin, ordsln,"
                + " cons_batch) values ('RPWTL1', 'RPWNS', 'RPWW7', 'P', 'RPWC', 'RPWTO1', '001', '0000', 'RPWCB')");
        sql("insert into shipment_line (ship_line_id, ship_id, wh_id, linsts, client_id, ordnum, ordlin, ordsln,"
                + " cons_batch) values ('RPWTL2', 'RPWNS', 'RPWW7', 'P', 'RPWC', 'RPWTO2', '001', '0000', 'RPWCB')");
    }

    @Test
    public void consolidatingABatchByFieldListsMovesTheLinesToTheirNewShipments() throws MocaException {
        batch();
        // The flag list is qualified with the order alias "o.".
        ctx().executeCommand("consolidate shipment lines by field lists where cons_batch = 'RPWCB'"
                + " and flag_list = 'o.rrlflg' and early_date_list = 'early_shpdte' and late_date_list = 'late_shpdte'");
        // RPWTL1 keeps RPWNS and RPWTL2, whose order has the other flag, moves to a new shipment.
        assertEquals("RPWNS", first("select ship_id from shipment_line where ship_line_id = 'RPWTL1'", "ship_id"));
        assertFalse("RPWNS".equals(first("select ship_id from shipment_line where ship_line_id = 'RPWTL2'", "ship_id")));
    }

    @Test
    public void consolidatingABatchTakesTheTimeWindowGivenInMinutes() throws MocaException {
        batch();
        // the two lines' date windows overlap 57 hours, less than the 60 hours given
        ctx().executeCommand("consolidate shipment lines by field lists where cons_batch = 'RPWCB'"
                + " and early_date_list = 'early_shpdte' and late_date_list = 'late_shpdte' and minimum_time_window = 3600");
        assertFalse("RPWNS".equals(first("select ship_id from shipment_line where ship_line_id = 'RPWTL2'", "ship_id")));
    }

    @Test
    public void consolidatingABatchNeedsMatchingDateLists() {
        // An early list whose late list names another field, and a late list given alone, both
        // give 2004; leaving out cons_batch gives 2005.
        assertEquals(2004, errorOf("consolidate shipment lines by field lists where cons_batch = 'RPWCB'"
                + " and early_date_list = 'early_shpdte' and late_date_list = 'late_dlvdte'").getErrorCode());
        assertEquals(2004, errorOf("consolidate shipment lines by field lists where cons_batch = 'RPWCB'"
                + " and late_date_list = 'late_shpdte'").getErrorCode());
        assertEquals(2005, errorOf("consolidate shipment lines by field lists where flag_list = 'o.rrlflg'")
                .getErrorCode());
    }

    @Test
    public void postconsolidationCreatesEachNewShipmentFromItsOrderLines() throws MocaException {
        batch();
        MocaResults rs = ctx().executeCommand("postconsolidate shipment lines where cons_batch = 'RPWCB'");
        // Both lines share RPWNS, so exactly one row comes back.
        assertEquals("RPWNS", column(rs, "ship_id"));
        // the least carrier/service pair, the least carrier group, the latest early and the earliest late date
        assertEquals("FDX|AIR|G1|R|20260103080000|20260105170000", first("select carcod || '|' || srvlvl || '|' ||"
                + " cargrp || '|' || shpsts || '|' || to_char(early_shpdte, 'YYYYMMDDHH24MISS') || '|' ||"
                + " to_char(late_shpdte, 'YYYYMMDDHH24MISS') v from shipment where ship_id = 'RPWNS'", "v"));
        assertEquals("RPWDA", first("select dstare from shp_dst_loc where ship_id = 'RPWNS' and dstloc = 'RPWDL'",
                "dstare"));
        // a second run finds the shipment there already
        assertEquals(0, ctx().executeCommand("postconsolidate shipment lines where cons_batch = 'RPWCB'").getRowCount());
        assertEquals(2004, errorOf("postconsolidate shipment lines").getErrorCode());
    }

    private void shipmentInProcess(String wh) throws MocaException {
        // Shipment and line both have status 'I'. The first policy lists carcod as a column that
        // can't change once in process; the second lists srvlvl as deferred, with 'rpw later' in
        // rtstr2.
        sql("insert into shipment (ship_id, wh_id, shpsts) values ('RPWCS', '" + wh + "', 'I')");
        sql("insert into shipment_line (ship_line_id, ship_id, wh_id, linsts, client_id, ordnum) values"
                + " ('RPWCL', 'RPWCS', '" + wh + "', 'I', 'RPWC', 'RPWCO')");
        sql("insert into ord (ordnum, client_id, wh_id) values ('RPWCO', 'RPWC', '" + wh + "')");
        sql("insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, rtstr1) values ('SHIPPING',"
                + " 'MISCELLANEOUS', 'CANT-MODIFY-SHIPMENT-AFTER-INPR', '" + wh + "', 0, 'carcod')");
        sql("insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, rtstr1, rtstr2) values ('SHIPPING',"
                + " 'MISCELLANEOUS', 'DEFER-SHIPMENT-CHANGE-WHILE-INPROCESS', '" + wh + "', 0, 'srvlvl', 'rpw later')");
    }

    @Test
    public void shipmentChangeCheckNamesTheColumnsThatCantChangeNow() throws MocaException {
        shipmentInProcess("RPWW8");
        MocaResults rs = ctx().executeCommand("check shipment change ok where ship_id = 'RPWCS' and wh_id = 'RPWW8'"
                + " and carcod = 1 and srvlvl = 1");
        assertEquals("carcod,srvlvl", column(rs, "colnam"));
        assertEquals("I,D", column(rs, "colsts"));
        assertEquals("null,rpw later", column(rs, "deferred_cmd"));
        // a column whose flag isn't set, or an in-process flag given as 0, is not reported
        rs = ctx().executeCommand("check shipment change ok where ship_id = 'RPWCS' and wh_id = 'RPWW8'"
                + " and carcod = 1 and srvlvl = 0 and inpflg = 0");
        assertEquals(0, rs.getRowCount());
    }

    @Test
    public void shipmentChangeCheckKeepsTheDeferredFlagGiven() throws MocaException {
        shipmentInProcess("RPWW8");
        // the shipment is in process, but the caller says the change is not deferred
        MocaResults rs = ctx().executeCommand("check shipment change ok where ship_id = 'RPWCS' and wh_id = 'RPWW8'"
                + " and carcod = 1 and srvlvl = 1 and defflg = 0");
        assertEquals("carcod", column(rs, "colnam"));
    }

    @Test
    public void shipmentChangeCheckRejectsAnUnknownShipment() throws MocaException {
        shipmentInProcess("RPWW9");
        // An unknown ship_id gives 2004 and a missing one gives 2005, even though RPWCS exists in
        // that warehouse.
        assertEquals(2004, errorOf("check shipment change ok where ship_id = 'RPWNONE' and wh_id = 'RPWW9'")
                .getErrorCode());
        assertEquals(2005, errorOf("check shipment change ok where wh_id = 'RPWW9'").getErrorCode());
    }
}
