package com.belberen.wmd.intrinsic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.wmd.CommandTestSupport;

import org.junit.Before;
import org.junit.Test;

/**
 * Inventory and location commands of intrinsic, run by their command strings on rows each test
 * inserts (rolled back after each test; ids start with I9I). Each test starts with warehouse
 * I9IW, area I9IA (building I9IB), location I9IL and load I9ILOD holding details I9ID1 (10 units)
 * and I9ID2 (6 units) of part I9IP.
 */
public class InventoryTest extends CommandTestSupport {

    @Before
    public void inventory() throws MocaException {
        sql("insert into wh (wh_id) values ('I9IW')");
        sql("insert into aremst (arecod, wh_id, bldg_id, sigflg, loccod, pckcod) values ('I9IA', 'I9IW', 'I9IB', 1, 'X', 'M')");
        sql("insert into zonmst (wrkzon, wh_id, oosflg) values ('I9IZ', 'I9IW', 0)");
        sql("insert into locmst (stoloc, arecod, wh_id, wrkzon, pndqvl, curqvl, maxqvl, def_maxqvl, pckflg, useflg, "
            + "cipflg, locsts) values ('I9IL', 'I9IA', 'I9IW', 'I9IZ', 0, 0, 5, 9, 1, 1, 0, 'F')");
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('I9ILOD', 'I9IL', 'I9IW')");
        sql("insert into invsub (lodnum, subnum) values ('I9ILOD', 'I9IS')");
        detail("I9ID1", 10);
        detail("I9ID2", 6);
    }

    private void detail(String dtlnum, int untqty) throws MocaException {
        sql("insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty, untcas, ftpcod, invsts) "
            + "values ('I9IS', '" + dtlnum + "', 'I9IP', '----', " + untqty + ", 1, 'I9IF', 'A')");
    }

    private void openPick(String wrkref, int pckqty, int cplx) throws MocaException {
        sql("insert into alloc_rule_hdr (rule_nam, wh_id, cplx_flg) values ('I9IR" + cplx + "', 'I9IW', " + cplx + ")");
        sql("insert into pckwrk_hdr (wrkref, srcloc, wh_id, prtnum, prt_client_id, cmbcod, pcksts, pckqty, appqty, "
            + "rule_nam) values ('" + wrkref + "', 'I9IL', 'I9IW', 'I9IP', '----', 'I9IC', 'R', " + pckqty + ", 0, 'I9IR"
            + cplx + "')");
    }

    @Test
    public void adjustLocationMaxCapacityResetsAnEmptyAssignedLocation() throws MocaException {
        String cmd = "adjust location max capacity where stoloc = 'I9IL' and wh_id = 'I9IW' and asgflg = ";
        ctx().executeCommand(cmd + "0");
        assertEquals(5, run("[select maxqvl from locmst where stoloc = 'I9IL']").getInt("maxqvl"));
        ctx().executeCommand(cmd + "1");
        assertEquals(9, run("[select maxqvl from locmst where stoloc = 'I9IL']").getInt("maxqvl"));
        // a location with inventory keeps its capacity
        sql("update locmst set maxqvl = 5, curqvl = 3 where stoloc = 'I9IL'");
        ctx().executeCommand(cmd + "1");
        assertEquals(5, run("[select maxqvl from locmst where stoloc = 'I9IL']").getInt("maxqvl"));
        assertEquals(2005, errorOf("adjust location max capacity where stoloc = 'I9IL' and wh_id = 'I9IW'").getErrorCode());
    }

    @Test
    public void adjustLocationMaxCapacityStacksThePalletsOfAPalletLocation() throws MocaException {
        sql("update aremst set loccod = 'P' where arecod = 'I9IA'");
        sql("update locmst set curqvl = 1, loclen = 100, locwid = 50, lochgt = 200, pal_stck_rst = 'P' where stoloc = 'I9IL'");
        sql("insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg, pal_stck_hgt) "
            + "values ('I9IP', '----', 'I9IW', 'I9IF', 1, 2)");
        sql("insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty, pal_flg, len, wid, hgt) "
            + "values ('I9IP', '----', 'I9IW', 'I9IF', 'PL', 16, 1, 48, 40, 60)");
        // the building's mixing rules (the area has none) keep footprint, part and client apart
        for (String col : new String[] {"ftpcod", "prtnum", "prt_client_id"}) {
            sql("insert into bldg_invmix_rule (wh_id, bldg_id, tblnme, column_name, srtseq) "
                + "values ('I9IW', 'I9IB', 'invdtl', '" + col + "', 1)");
        }
        // 2 pallets along, 1 across, stacked 2 high
        assertEquals(4, run("adjust location max capacity where stoloc = 'I9IL' and wh_id = 'I9IW' and asgflg = 1 "
            + "and invtid = 'I9ILOD' and lodlvl = 'L'").getInt("maxqvl"));
        assertEquals(4, run("[select maxqvl from locmst where stoloc = 'I9IL']").getInt("maxqvl"));
    }

    @Test
    public void listAvailableInventoryForOrderLineInLocationDeductsOpenPicks() throws MocaException {
        sql("insert into ord_line (ordnum, ordlin, ordsln, prtnum, prt_client_id, wh_id, client_id) "
            + "values ('I9IO', '1', '0', 'I9IP', '----', 'I9IW', '----')");
        String cmd = "list available inventory for order line in location where wh_id = 'I9IW' and srcloc = 'I9IL' "
            + "and ordnum = 'I9IO' and ordlin = '1' and ordsln = '0'";
        assertEquals(2, ctx().executeCommand(cmd).getRowCount());
        // an open pick of 6 takes the detail of exactly 6 first
        openPick("I9IWR1", 6, 0);
        MocaResults rs = ctx().executeCommand(cmd);
        assertEquals(1, rs.getRowCount());
        rs.next();
        assertEquals("I9ID1", rs.getString("dtlnum"));
        assertEquals(10, rs.getInt("untqty"));
        // picks of 6 and 10 leave nothing
        sql("insert into pckwrk_hdr (wrkref, srcloc, wh_id, prtnum, prt_client_id, cmbcod, pcksts, pckqty, appqty, "
            + "rule_nam) values ('I9IWR2', 'I9IL', 'I9IW', 'I9IP', '----', 'I9IC', 'R', 12, 2, 'I9IR0')");
        assertEquals(-1403, errorOf(cmd).getErrorCode());
    }

    @Test
    public void checkPreviousAllocationForAllocationNeedsTheLoadToCoverTheQuantity() throws MocaException {
        String cmd = "check previous allocation for allocation where wh_id = 'I9IW' and stoloc = 'I9IL' "
            + "and prtnum = 'I9IP' and prt_client_id = '----' and pcklod = 'I9ILOD' and init_call = 1 and pcklodqty = ";
        // the load covers 16: the command's true is published as a one-row result
        assertTrue(run(cmd + "16").getBoolean("result"));
        assertEquals(-1403, errorOf(cmd + "17").getErrorCode());
        assertEquals(2005, errorOf("check previous allocation for allocation where wh_id = 'I9IW' and stoloc = 'I9IL' "
            + "and prtnum = 'I9IP' and prt_client_id = '----'").getErrorCode());
    }

    @Test
    public void checkPreviousAllocationForPickValidatesArguments() throws MocaException {
        String args = "wrkref = 'I9IWR1' and stoloc = 'I9IL' and wh_id = 'I9IW' and prtnum = 'I9IP' "
            + "and prt_client_id = '----'";
        assertEquals(2005, errorOf("check previous allocation for pick where " + args).getErrorCode());
        assertEquals(2005, errorOf("check previous allocation for pick where wrkref = 'I9IWR1' and pcklodqty = 1")
            .getErrorCode());
        // the current pick's inventory comes from the product's "list available inventory for pick
        // in location" (not rebuilt): without it nothing is held against the pick
        ctx().executeCommand("check previous allocation for pick where " + args + " and pcklodqty = 6 "
            + "and pcklod = 'I9ILOD'");
    }

    @Test
    public void removeDetailRemovesTheDetailOrItsSubloadInAnAdjustableArea() throws MocaException {
        assertEquals(2005, errorOf("remove detail").getErrorCode());
        assertEquals(2004, errorOf("remove detail where dtlnum = 'I9INODTL'").getErrorCode());
        // the area neither expected nor adjustable: refused
        assertEquals(-1403, errorOf("remove detail where dtlnum = 'I9ID1'").getErrorCode());
        // in an adjustment area: the detail goes with its serial numbers, its sibling stays
        sql("update aremst set adjflg = 1 where arecod = 'I9IA'");
        sql("insert into inv_ser_num (invtid, ser_lvl, ser_num, ser_num_typ_id) values ('I9ID1', 'D', 'I9ISN', 'I9IT')");
        ctx().executeCommand("remove detail where dtlnum = 'I9ID1'");
        assertEquals("I9ID2", run("[select dtlnum from invdtl where subnum = 'I9IS']").getString("dtlnum"));
        assertEquals(-1403, errorOf("[select 'x' from inv_ser_num where ser_num = 'I9ISN']").getErrorCode());
        // the last detail of a subload goes with its subload
        ctx().executeCommand("remove detail where dtlnum = 'I9ID2'");
        assertEquals(-1403, errorOf("[select 'x' from invsub where subnum = 'I9IS']").getErrorCode());
        assertEquals(-1403, errorOf("[select 'x' from invdtl where subnum = 'I9IS']").getErrorCode());
    }

    @Test
    public void deallocateLocationNeedsAnIdAndAPendingMove() throws MocaException {
        assertEquals(10006, errorOf("deallocate location where wh_id = 'I9IW'").getErrorCode());
        assertEquals(-1403, errorOf("deallocate location where dtlnum = 'I9ID1'").getErrorCode());
    }

    @Test
    public void deallocateLocationTakesTheClosestPendingQuantityOffTheDestination() throws MocaException {
        sql("update locmst set pndqvl = 19 where stoloc = 'I9IL'");
        sql("insert into invmov (lodnum, lodlvl, seqnum, stoloc, wh_id) values ('I9ILOD', 'L', 1, 'I9IL', 'I9IW')");
        String qvl = "insert into qvlwrk (wh_id, prtnum, prt_client_id, stoloc, pndqvl, untqty) values ('I9IW', 'I9IP', '----', 'I9IL', ";
        sql(qvl + "16, 16)");
        sql(qvl + "3, 3)");
        assertEquals("I9IL", run("deallocate location where lodnum = 'I9ILOD'").getString("stoloc"));
        // the 16 units of the load match the row of 16
        assertEquals(3, query("select pndqvl from locmst where stoloc = 'I9IL'").getInt("pndqvl"));
        assertEquals(3, query("select pndqvl from qvlwrk where stoloc = 'I9IL'").getInt("pndqvl"));
        assertEquals(0, query("select count(*) n from invmov where lodnum = 'I9ILOD'").getInt("n"));
    }

    @Test
    public void deallocateLocationOfALoadFindsTheMovesOfItsDetails() throws MocaException {
        sql("update locmst set pndqvl = 16 where stoloc = 'I9IL'");
        sql("insert into invmov (lodnum, lodlvl, seqnum, stoloc, wh_id) values ('I9ID1', 'D', 1, 'I9IL', 'I9IW')");
        sql("insert into invmov (lodnum, lodlvl, seqnum, stoloc, wh_id) values ('I9ID2', 'D', 1, 'I9IL', 'I9IW')");
        sql("insert into qvlwrk (wh_id, prtnum, prt_client_id, stoloc, pndqvl, untqty) values ('I9IW', 'I9IP', '----', 'I9IL', 16, 16)");
        assertEquals("I9IL", run("deallocate location where lodnum = 'I9ILOD'").getString("stoloc"));
        assertEquals(0, query("select pndqvl from locmst where stoloc = 'I9IL'").getInt("pndqvl"));
        assertEquals(0, query("select count(*) n from invmov").getInt("n"));
    }

    /** Mixing rules of area I9IA; the command caches a warehouse's rules until restart. */
    private void mixingRules() throws MocaException {
        sql("insert into are_invmix_rule (wh_id, arecod, tblnme, column_name, srtseq) "
            + "values ('I9IW', 'I9IA', 'invdtl', 'prtnum', 1)");
        sql("insert into are_invmix_rule (wh_id, arecod, tblnme, column_name, srtseq) "
            + "values ('I9IW', 'I9IA', 'prtmst', 'prtfam', 2)");
    }

    @Test
    public void getInventoryMixingRuleListsTheAreaRules() throws MocaException {
        mixingRules();
        MocaResults rs = run("get inventory mixing rule where wh_id = 'I9IW' and arecod = 'I9IA' and bldg_id = 'I9IB'");
        assertEquals(2, rs.getRowCount());
        assertEquals("INVDTL.PRTNUM, PRTMST_VIEW.PRTFAM", rs.getString("selectlist"));
        assertEquals("INVDTL", rs.getString("table"));
        assertEquals("PRTNUM", rs.getString("column"));
        assertEquals(2003, errorOf("get inventory mixing rule where wh_id = 'I9IW' and stoloc = 'I9INOLOC'")
            .getErrorCode());
        assertEquals(2005, errorOf("get inventory mixing rule where stoloc = 'I9IL'").getErrorCode());
    }

    @Test
    public void getInventoryMixingRuleOfAnAreaWithoutRulesIsEmpty() throws MocaException {
        sql("insert into aremst (arecod, wh_id, bldg_id, pckcod) values ('I9IA3', 'I9IW', 'I9IB', 'N')");
        assertEquals(0, ctx().executeCommand("get inventory mixing rule where wh_id = 'I9IW' and arecod = 'I9IA3'")
            .getRowCount());
    }

    @Test
    public void checkInventoryMixAtLocationRefusesAnotherPart() throws MocaException {
        mixingRules();
        sql("insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, prtfam) values ('I9IP', '----', 'I9IW', 'I9IFAM')");
        sql("insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, prtfam) values ('I9IQ', '----', 'I9IW', 'I9IFAM')");
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('I9ILOD2', 'I9IL2', 'I9IW')");
        sql("insert into invsub (lodnum, subnum) values ('I9ILOD2', 'I9IS2')");
        sql("insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty) values ('I9IS2', 'I9ID3', 'I9IQ', '----', 4)");
        String cmd = "check inventory mix at location where wh_id = 'I9IW' and dstloc = 'I9IL' and lodnum = ";
        MocaException e = errorOf(cmd + "'I9ILOD2'");
        assertEquals(e.getMessage(), 10022, e.getErrorCode());
        // the same part mixes
        sql("update invdtl set prtnum = 'I9IP' where dtlnum = 'I9ID3'");
        ctx().executeCommand(cmd + "'I9ILOD2'");
        assertEquals(2005, errorOf("check inventory mix at location where wh_id = 'I9IW' and lodnum = 'I9ILOD2'")
            .getErrorCode());
    }

    @Test
    public void checkInventoryMixAtLocationRefusesAnotherLotOfThePart() throws MocaException {
        // warehouse I9IX: its own rules (they are cached per warehouse), lots kept apart in area I9IXA
        sql("insert into aremst (arecod, wh_id, bldg_id, pckcod) values ('I9IXA', 'I9IX', 'I9IXB', 'S')");
        sql("insert into locmst (stoloc, arecod, wh_id) values ('I9IXL', 'I9IXA', 'I9IX')");
        sql("insert into prtmst (prtnum, prt_client_id, wh_id_tmpl) values ('I9IXP', '----', 'I9IX')");
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('I9IXLOD', 'I9IXL', 'I9IX')");
        sql("insert into invsub (lodnum, subnum) values ('I9IXLOD', 'I9IXS')");
        sql("insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty, lotnum) "
            + "values ('I9IXS', 'I9IXD', 'I9IXP', '----', 5, 'I9ILOT1')");
        sql("insert into are_invmix_rule (wh_id, arecod, tblnme, column_name, srtseq) "
            + "values ('I9IX', 'I9IXA', 'invdtl', 'prtnum', 1)");
        sql("insert into are_invmix_rule (wh_id, arecod, tblnme, column_name, srtseq) "
            + "values ('I9IX', 'I9IXA', 'invdtl', 'lotnum', 2)");
        String cmd = "check inventory mix at location where wh_id = 'I9IX' and dstloc = 'I9IXL' and prtnum = 'I9IXP' "
            + "and lotnum = ";
        ctx().executeCommand(cmd + "'I9ILOT1'");
        assertEquals(10022, errorOf(cmd + "'I9ILOT2'").getErrorCode());
    }

    @Test
    public void getDefaultExpirationDateAddsTheShelfLifeForALotWithoutADate() throws MocaException {
        sql("insert into client (client_id) values ('----')");
        assertEquals(2005, errorOf("get default expiration date where prtnum = 'I9IP'").getErrorCode());
        // a lot without a date: today plus the shelf life of 30 days
        sql("insert into prtlot (lotnum, prtnum, prt_client_id, wh_id) values ('I9ILOT', 'I9IP', '----', 'I9IW')");
        java.util.Date dte = run("get default expiration date where prtnum = 'I9IP' and prt_client_id = '----' "
            + "and wh_id = 'I9IW' and lotnum = 'I9ILOT' and shelf_life = 30 and shelf_timecode = 'D'").getDateTime("expire_dte");
        long days = (dte.getTime() - System.currentTimeMillis()) / 86400000L;
        assertTrue(String.valueOf(days), days >= 29 && days <= 30);
        // an unknown client fails in get client id
        assertEquals(-1403, errorOf("get default expiration date where prtnum = 'I9IP' and prt_client_id = 'I9INOCLT' "
            + "and wh_id = 'I9IW'").getErrorCode());
    }

    @Test
    public void createAssignedLocationPolicyWritesThePolicyAndAssignsTheRange() throws MocaException {
        String cmd = "create assigned location policy where wh_id = 'I9IW' and prtnum = 'I9IP' and prt_client_id = '----' "
            + "and begin_stoloc = 'I9IL' and end_stoloc = ";
        assertEquals(10241, errorOf(cmd + "'I9INOLOC'").getErrorCode());
        assertEquals(10203, errorOf(cmd + "'I9IL'").getErrorCode());
        sql("insert into prtmst (prtnum, prt_client_id, wh_id_tmpl) values ('I9IP', '----', 'I9IW')");
        ctx().executeCommand(cmd + "'I9IL' and asgflg = 1");
        MocaResults rs = run("[select polval, rtstr1, rtstr2, rtnum1 from poldat where polcod = 'STORE-ASG-LOC' "
            + "and wh_id_tmpl = 'I9IW']");
        assertEquals("----|I9IP", rs.getString("polval"));
        assertEquals("I9IL", rs.getString("rtstr2"));
        assertEquals(1, rs.getInt("rtnum1"));
        assertEquals(1, run("[select asgflg from locmst where stoloc = 'I9IL']").getInt("asgflg"));
        // the range is taken by the new policy now
        assertEquals(10047, errorOf(cmd + "'I9IL' and asgflg = 1").getErrorCode());
        assertEquals(2005, errorOf("create assigned location policy where prtnum = 'I9IP'").getErrorCode());
    }

    @Test
    public void createAssignedLocationPolicyForAPartFamilyOrASupplier() throws MocaException {
        String cmd = "create assigned location policy where wh_id = 'I9IW' and begin_stoloc = 'I9IL' and end_stoloc = 'I9IL' ";
        sql("insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, prtfam) values ('I9IP', '----', 'I9IW', 'I9IFAM')");
        sql("insert into supmst (supnum, client_id) values ('I9ISUP', '----')");
        assertEquals(2004, errorOf(cmd + "and prtfam = 'I9INOFAM'").getErrorCode());
        assertEquals(2004, errorOf(cmd + "and supnum = 'I9INOSUP' and client_id = '----'").getErrorCode());
        ctx().executeCommand(cmd + "and prtfam = 'I9IFAM' and asgflg = 1");
        assertEquals("I9IFAM", run("[select polval from poldat where polcod = 'STORE-ASG-LOC' and polvar = 'prtfam' "
            + "and wh_id_tmpl = 'I9IW']").getString("polval"));
        assertEquals(1, run("[select asgflg from locmst where stoloc = 'I9IL']").getInt("asgflg"));
    }

    @Test
    public void listAvailablePickableInventoryListsLocationsWithFreeQuantity() throws MocaException {
        sql("insert into client (client_id) values ('----')");
        sql("insert into are_uom (arecod, wh_id, uomcod, pckflg) values ('I9IA', 'I9IW', 'EA', 1)");
        sql("insert into invsum (wh_id, arecod, stoloc, prtnum, prt_client_id, untqty, comqty, invsts, olddte) "
            + "values ('I9IW', 'I9IA', 'I9IL', 'I9IP', '----', 10, 2, 'A', sysdate)");
        String cmd = "list available pickable inventory where prtnum = 'I9IP' and prt_client_id = '----' "
            + "and wh_id = 'I9IW' and invsts = 'A'";
        MocaResults rs = run(cmd);
        assertEquals(1, rs.getRowCount());
        assertEquals("I9IL", rs.getString("stoloc"));
        assertEquals("EA", rs.getString("uom_list"));
        // fully committed: nothing to pick
        sql("update invsum set comqty = 10 where stoloc = 'I9IL'");
        assertEquals(-1403, errorOf(cmd).getErrorCode());
        assertEquals(2005, errorOf("list available pickable inventory where prtnum = 'I9IP'").getErrorCode());
    }

    @Test
    public void listAvailablePickableInventoryTakesAnOrderByPolicyEndingInAnEmptyRow() throws MocaException {
        sql("insert into client (client_id) values ('----')");
        sql("insert into are_uom (arecod, wh_id, uomcod, pckflg) values ('I9IA', 'I9IW', 'EA', 1)");
        sql("insert into invsum (wh_id, arecod, stoloc, prtnum, prt_client_id, untqty, comqty, invsts, olddte) "
            + "values ('I9IW', 'I9IA', 'I9IL', 'I9IP', '----', 10, 2, 'A', sysdate)");
        sql("insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, rtstr1) "
            + "values ('ALLOCATE-INV', 'ORDER-INV', 'I9IORD', 'I9IW', 1, 'invsum.stoloc')");
        sql("insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, rtstr1) "
            + "values ('ALLOCATE-INV', 'ORDER-INV', 'I9IORD', 'I9IW', 2, null)");
        MocaResults rs = run("list available pickable inventory where prtnum = 'I9IP' and prt_client_id = '----' "
            + "and wh_id = 'I9IW' and invsts = 'A' and ordinv = 'I9IORD'");
        assertEquals(1, rs.getRowCount());
        assertEquals("I9IL", rs.getString("stoloc"));
    }

    @Test
    public void listAvailablePickableInventoryUnderACapacityCapKeepsEachLocationThatHoldsThePick() throws MocaException {
        sql("insert into client (client_id) values ('----')");
        sql("insert into are_uom (arecod, wh_id, uomcod, pckflg) values ('I9IA', 'I9IW', 'EA', 1)");
        sql("insert into locmst (stoloc, arecod, wh_id, wrkzon, curqvl, maxqvl, pckflg, useflg, cipflg, locsts) "
            + "values ('I9IL2', 'I9IA', 'I9IW', 'I9IZ', 0, 5, 1, 1, 0, 'F')");
        for (String loc : new String[] {"I9IL", "I9IL2"}) {
            sql("insert into invsum (wh_id, arecod, stoloc, prtnum, prt_client_id, untqty, comqty, invsts, olddte) "
                + "values ('I9IW', 'I9IA', '" + loc + "', 'I9IP', '----', 30, 0, 'A', sysdate)");
        }
        // 5 pallets of 10 at each location: a pick of 20 is within either
        sql("insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('I9IP', '----', 'I9IW', 'I9IF', 1)");
        sql("insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty, pal_flg) "
            + "values ('I9IP', '----', 'I9IW', 'I9IF', 'PL', 10, 1)");
        assertEquals(2, ctx().executeCommand("list available pickable inventory where prtnum = 'I9IP' "
            + "and prt_client_id = '----' and wh_id = 'I9IW' and invsts = 'A' and pckqty = 20 "
            + "and loc_cap_pck_pct = 100").getRowCount());
    }

    @Test
    public void listPipSourceLocationsFindsTheAssignedLocation() throws MocaException {
        String cmd = "list pip source locations where prtnum = 'I9IP' and prt_client_id = '----' and wh_id = 'I9IW' "
            + "and dstare = 'I9IA' and pckqty = 1";
        assertEquals(2005, errorOf(cmd).getErrorCode());
        assertEquals(-1403, errorOf(cmd + " and invsts_prg = 'I9IPRG'").getErrorCode());
        // the item's assigned location in a pick-in-advance area of the building
        sql("insert into prgmst (invsts_prg, invsts, alcflg) values ('I9IPRG', 'A', 1)");
        sql("update aremst set dyn_slot_flg = 0, dtlflg = 1 where arecod = 'I9IA'");
        sql("insert into are_uom (arecod, wh_id, uomcod, pckflg, pipflg) values ('I9IA', 'I9IW', 'EA', 1, 1)");
        sql("insert into pck_bldg_seq (dst_bldg_id, src_bldg_id, wh_id) values ('I9IB', 'I9IB', 'I9IW')");
        sql("insert into rplcfg (prtnum, prt_client_id, arecod, wh_id, stoloc, invsts, inc_pct_flg, inc_unt) "
            + "values ('I9IP', '----', 'I9IA', 'I9IW', 'I9IL', 'A', 0, 2)");
        sql("insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('I9IP', '----', 'I9IW', 'I9IF', 1)");
        sql("insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, uomlvl, untqty, stk_flg) "
            + "values ('I9IP', '----', 'I9IW', 'I9IF', 'EA', 0, 1, 1)");
        sql("insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, uomlvl, untqty, cas_flg) "
            + "values ('I9IP', '----', 'I9IW', 'I9IF', 'CS', 1, 10, 1)");
        MocaResults rs = run(cmd + " and invsts_prg = 'I9IPRG'");
                assertEquals(1, rs.getRowCount());
        assertEquals("I9IL", rs.getString("stoloc"));
        assertEquals(5, rs.getInt("avl_qty"));
        assertEquals(2, rs.getInt("inc_qty"));
        // the area regulates eaches: a pick of a whole case or more is not taken from it
        String ten = cmd.replace("pckqty = 1", "pckqty = 10") + " and invsts_prg = 'I9IPRG'";
        assertEquals(1, ctx().executeCommand(ten).getRowCount());
        sql("update aremst set reg_uom = 'EA' where arecod = 'I9IA'");
        assertEquals(-1403, errorOf(ten).getErrorCode());
    }

    @Test
    public void processPipForScheduleBatchServesThePicksFromPendingQuantity() throws MocaException {
        assertEquals(2004, errorOf("process pip for schedule batch where schbat = 'I9INOBAT' and pip_pcksts = 'P'")
            .getErrorCode());
        // pre-inventory allocation off in the batch's warehouse: nothing to do
        sql("insert into pckbat (schbat, wh_id, batsts) values ('I9IBAT', 'I9IW', 'RELD')");
        String cmd = "process pip for schedule batch where schbat = 'I9IBAT' and pip_pcksts = 'P' and comflg = 0";
        ctx().executeCommand(cmd);
        // on: pick face I9IL, replenished from a storage load of 40
        sql("insert into are_uom (arecod, wh_id, uomcod, pckflg, pipflg) values ('I9IA', 'I9IW', 'CS', 1, 1)");
        sql("insert into prgmst (invsts_prg, invsts, alcflg) values ('I9IPRG', 'A', 1)");
        sql("update locmst set maxqvl = 100 where stoloc = 'I9IL'");
        sql("insert into rplcfg (prtnum, prt_client_id, arecod, wh_id, stoloc, invsts) values ('I9IP', '----', 'I9IA', 'I9IW', 'I9IL', 'A')");
        sql("insert into aremst (arecod, wh_id, bldg_id, subflg) values ('I9ISTO', 'I9IW', 'I9IB', 1)");
        sql("insert into locmst (stoloc, arecod, wh_id) values ('I9IS1', 'I9ISTO', 'I9IW')");
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('I9ILOD1', 'I9IS1', 'I9IW')");
        sql("insert into invsub (lodnum, subnum) values ('I9ILOD1', 'I9ISUB1')");
        sql("insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty, untcas, invsts) "
            + "values ('I9ISUB1', 'I9IDS1', 'I9IP', '----', 40, 10, 'A')");
        // a pre-inventory pick of 10: the load is replenished to the face, 40 pending there, 10 of it committed
        pipPick(1);
        ctx().executeCommand(cmd);
        MocaResults rs = run("[select h.pckqty, d.dstloc from pckwrk_hdr h, pckwrk_dtl d where d.wrkref = h.wrkref and h.wrktyp = 'D']");
        assertEquals(40, rs.getInt("pckqty"));
        assertEquals("I9IL", rs.getString("dstloc"));
        assertEquals(0, run("[select pipflg from pckwrk_hdr where wrkref = 'I9IWR1']").getInt("pipflg"));
        // picks of 20 and 30 later: 20 is served from the pending quantity left, 30 more is cancelled
        pipPick(2);
        pipPick(3);
        ctx().executeCommand(cmd);
        rs = run("[select pndqty, comqty from invsum where stoloc = 'I9IL']");
        assertEquals(40, rs.getInt("pndqty"));
        assertEquals(30, rs.getInt("comqty"));
        assertEquals(0, run("[select pipflg from pckwrk_hdr where wrkref = 'I9IWR2']").getInt("pipflg"));
        assertEquals("C", run("[select pcksts from pckwrk_hdr where wrkref = 'I9IWR3']").getString("pcksts"));
    }

    /** Pre-inventory pick I9IWRi of i cases (10 units each) of batch I9IBAT at I9IL. */
    private void pipPick(int i) throws MocaException {
        sql("insert into pckwrk_hdr (wrkref, schbat, pipflg, wrktyp, prtnum, prt_client_id, srcare, srcloc, wh_id, "
            + "invsts_prg, untcas, untpak, pckqty, appqty, pcksts, cmbcod, lodlvl, pck_uom) values ('I9IWR" + i
            + "', 'I9IBAT', 1, 'P', 'I9IP', '----', 'I9IA', 'I9IL', 'I9IW', 'I9IPRG', 10, 1, " + (i * 10) + ", 0, 'P', "
            + "'I9IC" + i + "', 'S', 'CS')");
        sql("insert into pckwrk_dtl (wrkref, wrkref_dtl, pckqty, appqty) values ('I9IWR" + i + "', 'I9IWD" + i + "', "
            + (i * 10) + ", 0)");
    }

    @Test
    public void checkInventoryForAttributeCountValidatesThePick() throws MocaException {
        assertEquals(2005, errorOf("check inventory for attribute count where wh_id = 'I9IW' and wrkref = 'I9IWR1' "
            + "and lodnum = 'I9ILOD'").getErrorCode());
        assertEquals(2005, errorOf("check inventory for attribute count where wh_id = 'I9IW' and lodnum = 'I9ILOD' "
            + "and pckqty = 1").getErrorCode());
        // a pick without a count rule passes
        openPick("I9IWR1", 6, 0);
        assertEquals(0, ctx().executeCommand("check inventory for attribute count where wh_id = 'I9IW' "
            + "and wrkref = 'I9IWR1' and lodnum = 'I9ILOD' and pckqty = 1").getRowCount());
    }

    @Test
    public void checkInventoryForAttributeCountKeepsTheCountRuleOfThePick() throws MocaException {
        openPick("I9IWR1", 6, 1);
        sql("insert into alloc_rule_dtl (rule_nam, operator, wh_id, field_name, value) "
            + "values ('I9IR1', 'MAX COUNT', 'I9IW', 'lotnum', '1')");
        // lot A is picked for the pick already
        sql("insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty, lotnum, wrkref) "
            + "values ('I9IS9', 'I9ID9', 'I9IP', '----', 2, 'A', 'I9IWR1')");
        String cmd = "check inventory for attribute count where wh_id = 'I9IW' and wrkref = 'I9IWR1' "
            + "and lodnum = 'I9ILOD' and pckqty = 6 and lotnum = ";
        ctx().executeCommand(cmd + "'A'");
        assertEquals(-1403, errorOf(cmd + "'B'").getErrorCode());
        // two lots allowed: the load's lot B is taken
        sql("update alloc_rule_dtl set value = '2' where rule_nam = 'I9IR1'");
        assertEquals(0, ctx().executeCommand(cmd + "'B'").getRowCount());
        // another open pick there of 4, then 8: the load's details (lot B) are checked for it, and 8 would be left short
        detail("I9ID3", 10);
        sql("update invdtl set lotnum = 'B' where subnum = 'I9IS'");
        sql("update pckwrk_hdr set lodlvl = 'D' where wrkref = 'I9IWR1'");
        sql("insert into pckwrk_hdr (wrkref, srcloc, wh_id, prtnum, prt_client_id, cmbcod, pcksts, pckqty, appqty, rule_nam, "
            + "lodlvl) values ('I9IWR2', 'I9IL', 'I9IW', 'I9IP', '----', 'I9IC2', 'R', 4, 0, 'I9IR1', 'D')");
        assertEquals(0, ctx().executeCommand(cmd + "'B'").getRowCount());
        sql("update pckwrk_hdr set pckqty = 8 where wrkref = 'I9IWR2'");
        assertEquals(-1403, errorOf(cmd + "'B'").getErrorCode());
    }
}
