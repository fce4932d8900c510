package com.belberen.wmd.mcsi;

import static org.junit.Assert.assertEquals;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.wmd.CommandTestSupport;

import org.junit.Test;

/**
 * I10: list inventory information, list inventory information details and parse rf control
 * properties, run by their command strings.
 */
public class InventoryInformationTest extends CommandTestSupport {

    /** Two locations of a pick area: I10L1 with 100 units, I10L2 with 50 + 10 on hold. */
    private void insertStock() throws MocaException {
        sql("insert into zonmst (wrkzon, wh_id, oosflg) values ('I10Z', 'I10W', 0)");
        sql("insert into aremst (arecod, wh_id, rcv_stgflg, fwiflg, adjflg, pckcod, bldg_id, loccod)"
                + " values ('I10A', 'I10W', 0, 1, 0, 'S', 'I10B', 'P')");
        String loc = "insert into locmst (stoloc, wh_id, arecod, wrkzon, pckflg, locsts, useflg, cipflg,"
                + " maxqvl, curqvl, pndqvl) values (";
        sql(loc + "'I10L1', 'I10W', 'I10A', 'I10Z', 1, 'P', 1, 0, 100, 40, 0)");
        sql(loc + "'I10L2', 'I10W', 'I10A', 'I10Z', 0, 'F', 1, 0, 100, 60, 0)");
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('I10LOD1', 'I10L1', 'I10W')");
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('I10LOD2', 'I10L2', 'I10W')");
        sql("insert into invsub (subnum, lodnum) values ('I10S1', 'I10LOD1')");
        sql("insert into invsub (subnum, lodnum) values ('I10S2', 'I10LOD2')");
        String dtl = "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty) values (";
        sql(dtl + "'I10D1', 'I10S1', 'I10P', '----', 100)");
        sql(dtl + "'I10D2', 'I10S2', 'I10P', '----', 50)");
        sql(dtl + "'I10D3', 'I10S2', 'I10P', '----', 10)");
        sql("insert into invhld (dtlnum, wh_id) values ('I10D3', 'I10W')");
        sql("insert into invsum (stoloc, wh_id, prtnum, prt_client_id, pndqty, comqty)"
                + " values ('I10L1', 'I10W', 'I10P', '----', 20, 30)");
    }

    @Test
    public void listsQuantitiesPerLocation() throws MocaException {
        insertStock();
        MocaResults rs = ctx().executeCommand("list inventory information where wh_id = 'I10W'"
                + " and prtnum = 'I10P' and prt_client_id = '----'");
        assertEquals(2, rs.getRowCount());
        rs.next();
        // 100 on hand + 20 pending in = 120; less 30 committed = 90
        assertEquals("I10L1", rs.getString("stoloc"));
        assertEquals(120, rs.getInt("totqty"));
        assertEquals(90, rs.getInt("avail_qty"));
        assertEquals(1, rs.getInt("pckflg"));
        rs.next();
        // 60 on hand, 10 of them held
        assertEquals("I10L2", rs.getString("stoloc"));
        assertEquals(60, rs.getInt("totqty"));
        assertEquals(10, rs.getInt("hldqty"));
        assertEquals(50, rs.getInt("avail_qty"));
        assertEquals(0, rs.getInt("pckflg"));
    }

    @Test
    public void anotherClientsHeldPartAtTheLocationIsNotHeldHere() throws MocaException {
        insertStock();
        sql("insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty) values ('I10D4', 'I10S2', 'I10P', 'I10C2', 5)");
        sql("insert into invhld (dtlnum, wh_id) values ('I10D4', 'I10W')");
        MocaResults rs = ctx().executeCommand("list inventory information where wh_id = 'I10W'"
                + " and prtnum = 'I10P' and prt_client_id = '----'");
        rs.next();
        rs.next();
        assertEquals("I10L2", rs.getString("stoloc"));
        assertEquals(10, rs.getInt("hldqty"));
        assertEquals(50, rs.getInt("avail_qty"));
    }

    @Test
    public void aSecondCallInTheSessionListsItsOwnRows() throws MocaException {
        insertStock();
        String cmd = "list inventory information where wh_id = 'I10W' and prtnum = 'I10P' and prt_client_id = '----'";
        ctx().executeCommand(cmd);
        assertEquals(2, ctx().executeCommand(cmd).getRowCount());
    }

    @Test
    public void unmatchedByTheOrderLinesRuleAndAreasLeftOut() throws MocaException {
        insertStock();
        // an order line with an allocation rule: the detail outside the rule (lot B) is unmatched
        sql("update invdtl set invsts = 'A', lotnum = decode(dtlnum, 'I10D2', 'B', 'A') where subnum like 'I10S%'");
        sql("insert into prgmst (invsts_prg, invsts) values ('I10PRG', 'A')");
        sql("insert into alloc_rule_hdr (rule_nam, wh_id) values ('I10R', 'I10W')");
        sql("insert into alloc_rule_dtl (rule_nam, wh_id, field_name, operator, value, seqnum)"
                + " values ('I10R', 'I10W', 'lotnum', '=', '''A''', 1)");
        sql("insert into ord (ordnum, client_id, wh_id) values ('I10O', '----', 'I10W')");
        sql("insert into ord_line (ordnum, ordlin, ordsln, client_id, wh_id, rule_nam, invsts_prg)"
                + " values ('I10O', '1', '0', '----', 'I10W', 'I10R', 'I10PRG')");
        MocaResults rs = ctx().executeCommand("list inventory information where wh_id = 'I10W' and prtnum = 'I10P'"
                + " and prt_client_id = '----' and ordnum = 'I10O' and ordlin = '1' and ordsln = '0'");
        rs.next();
        assertEquals(0, rs.getInt("unmat_qty"));
        rs.next();
        assertEquals(50, rs.getInt("unmat_qty"));
        // an area neither receiving staging nor forward pick with no adjustments is left out
        sql("update aremst set adjflg = 1 where arecod = 'I10A'");
        assertEquals(-1403, errorCodeOf("list inventory information where wh_id = 'I10W' and prtnum = 'I10P'"
                + " and prt_client_id = '----'"));
    }

    @Test
    public void detailsOfALocationForAnOrderLine() throws MocaException {
        insertStock();
        sql("insert into ord_line (ordnum, ordlin, ordsln, wh_id, prtnum, prt_client_id, client_id, invsts_prg)"
                + " values ('I10O', '1', '0', 'I10W', 'I10P', '----', '----', 'I10PRG')");
        sql("update invdtl set expire_dte = sysdate + 10 where dtlnum like 'I10D%'");
        sql("insert into prgmst (invsts_prg, invsts) values ('I10PRG', 'A')");
        sql("insert into prgmst (invsts_prg, invsts) values ('I10PRG', 'B')");
        sql("insert into bldg_mst (bldg_id, wh_id) values ('I10B', 'I10W')");
        sql("insert into prtmst (prtnum, prt_client_id, wh_id_tmpl) values ('I10P', '----', 'I10W')");
        sql("insert into prtdsc (colnam, colval, lngdsc, locale_id)"
                + " values ('prtnum|prt_client_id|wh_id_tmpl', 'I10P|----|I10W', 'Widget', 'I10LOC')");
        MocaResults rs = ctx().executeCommand("list inventory information details where wh_id = 'I10W'"
                + " and stoloc = 'I10L2' and prtnum = 'I10P' and prt_client_id = '----' and ordnum = 'I10O'"
                + " and ordlin = '1' and ordsln = '0' and locale_id = 'I10LOC'");
        assertEquals(2, rs.getRowCount());
        rs.next();
        assertEquals("I10D2", rs.getString("dtlnum"));
        assertEquals(50, rs.getInt("untqty"));
        assertEquals("Widget", rs.getString("lngdsc"));
        assertEquals("invsts in ('A','B')", rs.getString("ord_invsts"));
        assertEquals(10, rs.getInt("days_to_expire"));
        // no such order line
        assertEquals(-1403, errorCodeOf("list inventory information details where wh_id = 'I10W'"
                + " and stoloc = 'I10L2' and prtnum = 'I10P' and prt_client_id = '----' and ordnum = 'I10X'"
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
        assertEquals(0, ctx().executeCommand("parse rf control properties").getRowCount());
    }
}
