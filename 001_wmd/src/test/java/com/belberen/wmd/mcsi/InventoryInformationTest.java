/*
 * Builds a pick area in LMRW with two locations of one part, then runs three commands and checks
 * the quantities computed per row: the inventory listing, the detail listing (with and without an
 * order line) and the RF property parser. insertStock() must run first in each stock test; the
 * order-line tests add allocation rules, status programs and descriptions on top of it. Rows are
 * read in order, LMRL1 before LMRL2, so the assertions rest on that order.
 */
package com.belberen.wmd.mcsi;

import static org.junit.Assert.assertEquals;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.wmd.CommandTestSupport;

import org.junit.Test;

/**
 * List inventory information, list inventory information details and parse rf control
 * properties, run by their command strings.
 */
public class InventoryInformationTest extends CommandTestSupport {

    /** Two locations of a pick area: LMRL1 with 100 units, LMRL2 with 50 + 10 on hold. */
    private void insertStock() throws MocaException {
        sql("insert into zonmst (wrkzon, wh_id, oosflg) values ('LMRZ', 'LMRW', 0)");
        // Area LMRA starts with rcv_stgflg 0, fwiflg 1 and adjflg 0; a later test turns adjflg on
        // to drop the area.
        sql("insert into aremst (arecod, wh_id, rcv_stgflg, fwiflg, adjflg, pckcod, bldg_id, loccod)"
                + " values ('LMRA', 'LMRW', 0, 1, 0, 'S', 'LMRB', 'P')");
        // LMRL1 is a pick location (pckflg 1) and LMRL2 is not; the listing echoes pckflg.
        String loc = "insert into locmst (stoloc, wh_id, arecod, wrkzon, pckflg, locsts, useflg, cipflg,"
                + " maxqvl, curqvl, pndqvl) values (";
        sql(loc + "'LMRL1', 'LMRW', 'LMRA', 'LMRZ', 1, 'P', 1, 0, 100, 40, 0)");
        sql(loc + "'LMRL2', 'LMRW', 'LMRA', 'LMRZ', 0, 'F', 1, 0, 100, 60, 0)");
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('LMRLOD1', 'LMRL1', 'LMRW')");
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('LMRLOD2', 'LMRL2', 'LMRW')");
        sql("insert into invsub (subnum, lodnum) values ('LMRS1', 'LMRLOD1')");
        sql("insert into invsub (subnum, lodnum) values ('LMRS2', 'LMRLOD2')");
        // LMRL1 holds 100 units in LMRD1; LMRL2 holds 50 and 10 in LMRD2 and LMRD3.
        String dtl = "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty) values (";
        sql(dtl + "'LMRD1', 'LMRS1', 'LMRP', '----', 100)");
        sql(dtl + "'LMRD2', 'LMRS2', 'LMRP', '----', 50)");
        sql(dtl + "'LMRD3', 'LMRS2', 'LMRP', '----', 10)");
        sql("insert into invhld (dtlnum, wh_id) values ('LMRD3', 'LMRW')");
        // Only LMRL1 has a summary row, adding 20 pending and 30 committed.
        sql("insert into invsum (stoloc, wh_id, prtnum, prt_client_id, pndqty, comqty)"
                + " values ('LMRL1', 'LMRW', 'LMRP', '----', 20, 30)");
    }

    @Test
    public void listsQuantitiesPerLocation() throws MocaException {
        insertStock();
        MocaResults rs = ctx().executeCommand("list inventory information where wh_id = 'LMRW'"
                + " and prtnum = 'LMRP' and prt_client_id = '----'");
        // One row per location holding the part.
        assertEquals(2, rs.getRowCount());
        rs.next();
        // 100 on hand + 20 pending in = 120; less 30 committed = 90
        assertEquals("LMRL1", rs.getString("stoloc"));
        assertEquals(120, rs.getInt("totqty"));
        assertEquals(90, rs.getInt("avail_qty"));
        assertEquals(1, rs.getInt("pckflg"));
        rs.next();
        // 60 on hand, 10 of them held
        assertEquals("LMRL2", rs.getString("stoloc"));
        assertEquals(60, rs.getInt("totqty"));
        assertEquals(10, rs.getInt("hldqty"));
        // 60 on hand less 10 held = 50.
        assertEquals(50, rs.getInt("avail_qty"));
        assertEquals(0, rs.getInt("pckflg"));
    }

    @Test
    public void anotherClientsHeldPartAtTheLocationIsNotHeldHere() throws MocaException {
        insertStock();
        // 5 held units of the same part at LMRL2, but for client LMRC2.
        sql("insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty) values ('LMRD4', 'LMRS2', 'LMRP', 'LMRC2', 5)");
        sql("insert into invhld (dtlnum, wh_id) values ('LMRD4', 'LMRW')");
        MocaResults rs = ctx().executeCommand("list inventory information where wh_id = 'LMRW'"
                + " and prtnum = 'LMRP' and prt_client_id = '----'");
        // The first next() skips LMRL1.
        rs.next();
        rs.next();
        assertEquals("LMRL2", rs.getString("stoloc"));
        // Held and available are unchanged, so another client's held units don't count here.
        assertEquals(10, rs.getInt("hldqty"));
        assertEquals(50, rs.getInt("avail_qty"));
    }

    @Test
    public void aSecondCallInTheSessionListsItsOwnRows() throws MocaException {
        insertStock();
        String cmd = "list inventory information where wh_id = 'LMRW' and prtnum = 'LMRP' and prt_client_id = '----'";
        // The first call's rows are discarded; the repeat must still list exactly two locations.
        ctx().executeCommand(cmd);
        assertEquals(2, ctx().executeCommand(cmd).getRowCount());
    }

    @Test
    public void unmatchedByTheOrderLinesRuleAndAreasLeftOut() throws MocaException {
        insertStock();
        // an order line with an allocation rule: the detail outside the rule (lot B) is unmatched
        sql("update invdtl set invsts = 'A', lotnum = decode(dtlnum, 'LMRD2', 'B', 'A') where subnum like 'LMRS%'");
        sql("insert into prgmst (invsts_prg, invsts) values ('LMRPRG', 'A')");
        sql("insert into alloc_rule_hdr (rule_nam, wh_id) values ('LMRR', 'LMRW')");
        // The doubled quotes store the value as 'A' with its quotes, so the rule compares lotnum
        // with the literal 'A'.
        sql("insert into alloc_rule_dtl (rule_nam, wh_id, field_name, operator, value, seqnum)"
                + " values ('LMRR', 'LMRW', 'lotnum', '=', '''A''', 1)");
        sql("insert into ord (ordnum, client_id, wh_id) values ('LMRO', '----', 'LMRW')");
        // The order line takes rule LMRR and status program LMRPRG, whose only status is A.
        sql("insert into ord_line (ordnum, ordlin, ordsln, client_id, wh_id, rule_nam, invsts_prg)"
                + " values ('LMRO', '1', '0', '----', 'LMRW', 'LMRR', 'LMRPRG')");
        MocaResults rs = ctx().executeCommand("list inventory information where wh_id = 'LMRW' and prtnum = 'LMRP'"
                + " and prt_client_id = '----' and ordnum = 'LMRO' and ordlin = '1' and ordsln = '0'");
        rs.next();
        // LMRL1's 100 units are lot A, so none are unmatched.
        assertEquals(0, rs.getInt("unmat_qty"));
        rs.next();
        // At LMRL2 the 50 units of LMRD2 are lot B; the 10 of LMRD3 match.
        assertEquals(50, rs.getInt("unmat_qty"));
        // an area neither receiving staging nor forward pick with no adjustments is left out
        sql("update aremst set adjflg = 1 where arecod = 'LMRA'");
        // With adjflg on, the listing finds no rows and fails with -1403, the same code the
        // details command gives for an unknown order line.
        assertEquals(-1403, errorCodeOf("list inventory information where wh_id = 'LMRW' and prtnum = 'LMRP'"
                + " and prt_client_id = '----'"));
    }

    @Test
    public void detailsOfALocationForAnOrderLine() throws MocaException {
        insertStock();
        sql("insert into ord_line (ordnum, ordlin, ordsln, wh_id, prtnum, prt_client_id, client_id, invsts_prg)"
                + " values ('LMRO', '1', '0', 'LMRW', 'LMRP', '----', '----', 'LMRPRG')");
        // Each detail expires 10 days out, which is read back as days_to_expire.
        sql("update invdtl set expire_dte = sysdate + 10 where dtlnum like 'LMRD%'");
        sql("insert into prgmst (invsts_prg, invsts) values ('LMRPRG', 'A')");
        // Statuses A and B of LMRPRG become the ord_invsts text "invsts in ('A','B')".
        sql("insert into prgmst (invsts_prg, invsts) values ('LMRPRG', 'B')");
        sql("insert into bldg_mst (bldg_id, wh_id) values ('LMRB', 'LMRW')");
        sql("insert into prtmst (prtnum, prt_client_id, wh_id_tmpl) values ('LMRP', '----', 'LMRW')");
        sql("insert into prtdsc (colnam, colval, lngdsc, locale_id)"
                + " values ('prtnum|prt_client_id|wh_id_tmpl', 'LMRP|----|LMRW', 'Widget', 'LMRLOC')");
        MocaResults rs = ctx().executeCommand("list inventory information details where wh_id = 'LMRW'"
                + " and stoloc = 'LMRL2' and prtnum = 'LMRP' and prt_client_id = '----' and ordnum = 'LMRO'"
                + " and ordlin = '1' and ordsln = '0' and locale_id = 'LMRLOC'");
        // LMRL2 has two details, the held LMRD3 included; LMRD2 comes first.
        assertEquals(2, rs.getRowCount());
        rs.next();
        assertEquals("LMRD2", rs.getString("dtlnum"));
        assertEquals(50, rs.getInt("untqty"));
        assertEquals("Widget", rs.getString("lngdsc"));
        assertEquals("invsts in ('A','B')", rs.getString("ord_invsts"));
        assertEquals(10, rs.getInt("days_to_expire"));
        // no such order line
        assertEquals(-1403, errorCodeOf("list inventory information details where wh_id = 'LMRW'"
                + " and stoloc = 'LMRL2' and prtnum = 'LMRP' and prt_client_id = '----' and ordnum = 'LMRX'"
                + " and ordlin = '1' and ordsln = '0'"));
    }

    @Test
    public void parsesKeyValuePairsSkippingIncompleteOnes() throws MocaException {
        MocaResults rs = ctx().executeCommand(
                "parse rf control properties where ctrl_prop = 'a=1||b=|=3|c=4=5|d'");
        assertEquals(2, rs.getRowCount());
        rs.next();
        assertEquals("a", rs.getString("rf_ctrl_prop"));
        assertEquals("1", rs.getString("rf_ctrl_prop_val"));
        rs.next();
        assertEquals("c", rs.getString("rf_ctrl_prop"));
        assertEquals("4", rs.getString("rf_ctrl_prop_val"));
        // No ctrl_prop gives no rows rather than an error.
        assertEquals(0, ctx().executeCommand("parse rf control properties").getRowCount());
    }
}
