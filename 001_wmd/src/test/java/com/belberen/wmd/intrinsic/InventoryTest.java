/*
 * Tests the intrinsic inventory and location commands against the fixture that inventory() builds
 * before each test. Each test adds the rows one command needs, then runs it with executeCommand,
 * run or errorOf. It then checks result columns, row counts, the database state left behind, or
 * the error code for missing or unknown arguments. The helpers detail, openPick, mixingRules and
 * pipPick insert repeated row shapes. Several tests run the same command before and after changing
 * one row, to show which input decides the outcome. Mixing rules are cached per warehouse, so the
 * second mixing test uses its own warehouse NTIX instead of NTIW.
 */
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
 * inserts (rolled back after each test; ids start with NTI). Each test starts with warehouse
 * NTIW, area NTIA (building NTIB), location NTIL and load NTILOD holding details NTID1 (10 units)
 * and NTID2 (6 units) of part NTIP.
 */
public class InventoryTest extends CommandTestSupport {

    /**
     * Location NTIL starts empty, with curqvl 0, maxqvl 5 and def_maxqvl 9; the capacity tests
     * depend on these. The area's loccod is X, and the pallet test changes it.
     */
    @Before
    public void inventory() throws MocaException {
        sql("insert into wh (wh_id) values ('NTIW')");
        sql("insert into aremst (arecod, wh_id, bldg_id, sigflg, loccod, pckcod) values ('NTIA', 'NTIW', 'NTIB', 1, 'X', 'M')");
        sql("insert into zonmst (wrkzon, wh_id, oosflg) values ('NTIZ', 'NTIW', 0)");
        sql("insert into locmst (stoloc, arecod, wh_id, wrkzon, pndqvl, curqvl, maxqvl, def_maxqvl, pckflg, useflg, "
            + "cipflg, locsts) values ('NTIL', 'NTIA', 'NTIW', 'NTIZ', 0, 0, 5, 9, 1, 1, 0, 'F')");
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('NTILOD', 'NTIL', 'NTIW')");
        sql("insert into invsub (lodnum, subnum) values ('NTILOD', 'NTIS')");
        detail("NTID1", 10);
        detail("NTID2", 6);
    }

    /**
     * Inserts a detail of part NTIP on subload NTIS with the given unit count, 1 unit per case,
     * footprint NTIF and status A.
     */
    private void detail(String dtlnum, int untqty) throws MocaException {
        sql("insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty, untcas, ftpcod, invsts) "
            + "values ('NTIS', '" + dtlnum + "', 'NTIP', '----', " + untqty + ", 1, 'NTIF', 'A')");
    }

    /**
     * Adds allocation rule NTIR0 or NTIR1, whose cplx_flg equals cplx. It also adds a pick at NTIL
     * in status R with nothing applied yet (appqty 0), so the whole pckqty is still open.
     */
    private void openPick(String wrkref, int pckqty, int cplx) throws MocaException {
        sql("insert into alloc_rule_hdr (rule_nam, wh_id, cplx_flg) values ('NTIR" + cplx + "', 'NTIW', " + cplx + ")");
        sql("insert into pckwrk_hdr (wrkref, srcloc, wh_id, prtnum, prt_client_id, cmbcod, pcksts, pckqty, appqty, "
            + "rule_nam) values ('" + wrkref + "', 'NTIL', 'NTIW', 'NTIP', '----', 'NTIC', 'R', " + pckqty + ", 0, 'NTIR"
            + cplx + "')");
    }

    @Test
    public void adjustLocationMaxCapacityResetsAnEmptyAssignedLocation() throws MocaException {
        String cmd = "adjust location max capacity where stoloc = 'NTIL' and wh_id = 'NTIW' and asgflg = ";
        // With asgflg 0 the location keeps its maxqvl of 5. With asgflg 1 and nothing in it
        // (curqvl 0), it is reset to its def_maxqvl of 9.
        ctx().executeCommand(cmd + "0");
        assertEquals(5, run("[select maxqvl from locmst where stoloc = 'NTIL']").getInt("maxqvl"));
        ctx().executeCommand(cmd + "1");
        assertEquals(9, run("[select maxqvl from locmst where stoloc = 'NTIL']").getInt("maxqvl"));
        // a location with inventory keeps its capacity
        sql("update locmst set maxqvl = 5, curqvl = 3 where stoloc = 'NTIL'");
        ctx().executeCommand(cmd + "1");
        assertEquals(5, run("[select maxqvl from locmst where stoloc = 'NTIL']").getInt("maxqvl"));
        // Without asgflg the command fails with 2005.
        assertEquals(2005, errorOf("adjust location max capacity where stoloc = 'NTIL' and wh_id = 'NTIW'").getErrorCode());
    }

    @Test
    public void adjustLocationMaxCapacityStacksThePalletsOfAPalletLocation() throws MocaException {
        sql("update aremst set loccod = 'P' where arecod = 'NTIA'");
        // A 100 by 50 by 200 location in a pallet area, with a stacking restriction and one unit
        // already counted.
        sql("update locmst set curqvl = 1, loclen = 100, locwid = 50, lochgt = 200, pal_stck_rst = 'P' where stoloc = 'NTIL'");
        sql("insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg, pal_stck_hgt) "
            + "values ('NTIP', '----', 'NTIW', 'NTIF', 1, 2)");
        // A 48 by 40 by 60 pallet of 16 units. The footprint row above limits stacking to 2 high.
        sql("insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty, pal_flg, len, wid, hgt) "
            + "values ('NTIP', '----', 'NTIW', 'NTIF', 'PL', 16, 1, 48, 40, 60)");
        // the building's mixing rules (the area has none) keep footprint, part and client apart
        for (String col : new String[] {"ftpcod", "prtnum", "prt_client_id"}) {
            sql("insert into bldg_invmix_rule (wh_id, bldg_id, tblnme, column_name, srtseq) "
                + "values ('NTIW', 'NTIB', 'invdtl', '" + col + "', 1)");
        }
        // 2 pallets along, 1 across, stacked 2 high
        assertEquals(4, run("adjust location max capacity where stoloc = 'NTIL' and wh_id = 'NTIW' and asgflg = 1 "
            + "and invtid = 'NTILOD' and lodlvl = 'L'").getInt("maxqvl"));
        assertEquals(4, run("[select maxqvl from locmst where stoloc = 'NTIL']").getInt("maxqvl"));
    }

    @Test
    public void listAvailableInventoryForOrderLineInLocationDeductsOpenPicks() throws MocaException {
        sql("insert into ord_line (ordnum, ordlin, ordsln, prtnum, prt_client_id, wh_id, client_id) "
            + "values ('NTIO', '1', '0', 'NTIP', '----', 'NTIW', '----')");
        String cmd = "list available inventory for order line in location where wh_id = 'NTIW' and srcloc = 'NTIL' "
            + "and ordnum = 'NTIO' and ordlin = '1' and ordsln = '0'";
        // Both details, NTID1 and NTID2, are listed before any pick exists.
        assertEquals(2, ctx().executeCommand(cmd).getRowCount());
        // an open pick of 6 takes the detail of exactly 6 first
        openPick("NTIWR1", 6, 0);
        MocaResults rs = ctx().executeCommand(cmd);
        assertEquals(1, rs.getRowCount());
        rs.next();
        assertEquals("NTID1", rs.getString("dtlnum"));
        assertEquals(10, rs.getInt("untqty"));
        // picks of 6 and 10 leave nothing
        sql("insert into pckwrk_hdr (wrkref, srcloc, wh_id, prtnum, prt_client_id, cmbcod, pcksts, pckqty, appqty, "
            + "rule_nam) values ('NTIWR2', 'NTIL', 'NTIW', 'NTIP', '----', 'NTIC', 'R', 12, 2, 'NTIR0')");
        assertEquals(-1403, errorOf(cmd).getErrorCode());
    }

    @Test
    public void checkPreviousAllocationForAllocationNeedsTheLoadToCoverTheQuantity() throws MocaException {
        String cmd = "check previous allocation for allocation where wh_id = 'NTIW' and stoloc = 'NTIL' "
            + "and prtnum = 'NTIP' and prt_client_id = '----' and pcklod = 'NTILOD' and init_call = 1 and pcklodqty = ";
        // the load covers 16: the command's true is published as a one-row result
        assertTrue(run(cmd + "16").getBoolean("result"));
        assertEquals(-1403, errorOf(cmd + "17").getErrorCode());
        // Without pcklod and pcklodqty the command fails with 2005.
        assertEquals(2005, errorOf("check previous allocation for allocation where wh_id = 'NTIW' and stoloc = 'NTIL' "
            + "and prtnum = 'NTIP' and prt_client_id = '----'").getErrorCode());
    }

    @Test
    public void checkPreviousAllocationForPickValidatesArguments() throws MocaException {
        String args = "wrkref = 'NTIWR1' and stoloc = 'NTIL' and wh_id = 'NTIW' and prtnum = 'NTIP' "
            + "and prt_client_id = '----'";
        // The base arguments alone lack pcklodqty and fail with 2005. A wrkref and pcklodqty alone
        // lack the location and part, and also fail with 2005.
        assertEquals(2005, errorOf("check previous allocation for pick where " + args).getErrorCode());
        assertEquals(2005, errorOf("check previous allocation for pick where wrkref = 'NTIWR1' and pcklodqty = 1")
            .getErrorCode());
        // the current pick's inventory comes from the product's "list available inventory for pick
        // in location" (not rebuilt): without it nothing is held against the pick
        ctx().executeCommand("check previous allocation for pick where " + args + " and pcklodqty = 6 "
            + "and pcklod = 'NTILOD'");
    }

    @Test
    public void removeDetailRemovesTheDetailOrItsSubloadInAnAdjustableArea() throws MocaException {
        // No argument at all fails with 2005, and an unknown detail number fails with 2004.
        assertEquals(2005, errorOf("remove detail").getErrorCode());
        assertEquals(2004, errorOf("remove detail where dtlnum = 'NTINODTL'").getErrorCode());
        // the area neither expected nor adjustable: refused
        assertEquals(-1403, errorOf("remove detail where dtlnum = 'NTID1'").getErrorCode());
        // in an adjustment area: the detail goes with its serial numbers, its sibling stays
        sql("update aremst set adjflg = 1 where arecod = 'NTIA'");
        // A serial number at detail level D for NTID1, which removing the detail must also delete.
        sql("insert into inv_ser_num (invtid, ser_lvl, ser_num, ser_num_typ_id) values ('NTID1', 'D', 'NTISN', 'NTIT')");
        ctx().executeCommand("remove detail where dtlnum = 'NTID1'");
        assertEquals("NTID2", run("[select dtlnum from invdtl where subnum = 'NTIS']").getString("dtlnum"));
        assertEquals(-1403, errorOf("[select 'x' from inv_ser_num where ser_num = 'NTISN']").getErrorCode());
        // the last detail of a subload goes with its subload
        ctx().executeCommand("remove detail where dtlnum = 'NTID2'");
        // Removing NTID2, the last detail, deletes subload NTIS itself, so neither the subload nor
        // any detail of it is found.
        assertEquals(-1403, errorOf("[select 'x' from invsub where subnum = 'NTIS']").getErrorCode());
        assertEquals(-1403, errorOf("[select 'x' from invdtl where subnum = 'NTIS']").getErrorCode());
    }

    @Test
    public void deallocateLocationNeedsAnIdAndAPendingMove() throws MocaException {
        // With no load, subload or detail id the command fails with 10006. A detail with no
        // pending move fails with -1403.
        assertEquals(10006, errorOf("deallocate location where wh_id = 'NTIW'").getErrorCode());
        assertEquals(-1403, errorOf("deallocate location where dtlnum = 'NTID1'").getErrorCode());
    }

    @Test
    public void deallocateLocationTakesTheClosestPendingQuantityOffTheDestination() throws MocaException {
        // 19 pending is the 16 and 3 of the two qvlwrk rows inserted below.
        sql("update locmst set pndqvl = 19 where stoloc = 'NTIL'");
        sql("insert into invmov (lodnum, lodlvl, seqnum, stoloc, wh_id) values ('NTILOD', 'L', 1, 'NTIL', 'NTIW')");
        String qvl = "insert into qvlwrk (wh_id, prtnum, prt_client_id, stoloc, pndqvl, untqty) values ('NTIW', 'NTIP', '----', 'NTIL', ";
        sql(qvl + "16, 16)");
        sql(qvl + "3, 3)");
        // The load holds 16 units (10 + 6). The qvlwrk row whose quantity is closest to that, the
        // 16, is removed, and the location's pending 19 drops to 3. The 3 row stays, and the move
        // is deleted.
        assertEquals("NTIL", run("deallocate location where lodnum = 'NTILOD'").getString("stoloc"));
        // the 16 units of the load match the row of 16
        assertEquals(3, query("select pndqvl from locmst where stoloc = 'NTIL'").getInt("pndqvl"));
        assertEquals(3, query("select pndqvl from qvlwrk where stoloc = 'NTIL'").getInt("pndqvl"));
        assertEquals(0, query("select count(*) n from invmov where lodnum = 'NTILOD'").getInt("n"));
    }

    @Test
    public void deallocateLocationOfALoadFindsTheMovesOfItsDetails() throws MocaException {
        sql("update locmst set pndqvl = 16 where stoloc = 'NTIL'");
        // The moves here are at detail level, not load level. The command still finds them from
        // the load number through the load's two details.
        sql("insert into invmov (lodnum, lodlvl, seqnum, stoloc, wh_id) values ('NTID1', 'D', 1, 'NTIL', 'NTIW')");
        sql("insert into invmov (lodnum, lodlvl, seqnum, stoloc, wh_id) values ('NTID2', 'D', 1, 'NTIL', 'NTIW')");
        sql("insert into qvlwrk (wh_id, prtnum, prt_client_id, stoloc, pndqvl, untqty) values ('NTIW', 'NTIP', '----', 'NTIL', 16, 16)");
        assertEquals("NTIL", run("deallocate location where lodnum = 'NTILOD'").getString("stoloc"));
        // The pending 16 drops to 0, and both detail moves are deleted.
        assertEquals(0, query("select pndqvl from locmst where stoloc = 'NTIL'").getInt("pndqvl"));
        assertEquals(0, query("select count(*) n from invmov").getInt("n"));
    }

    /** Mixing rules of area NTIA; the command caches a warehouse's rules until restart. */
    private void mixingRules() throws MocaException {
        // Part number is sorted first and part family second, so the rules' order is prtnum then
        // prtfam.
        sql("insert into are_invmix_rule (wh_id, arecod, tblnme, column_name, srtseq) "
            + "values ('NTIW', 'NTIA', 'invdtl', 'prtnum', 1)");
        sql("insert into are_invmix_rule (wh_id, arecod, tblnme, column_name, srtseq) "
            + "values ('NTIW', 'NTIA', 'prtmst', 'prtfam', 2)");
    }

    @Test
    public void getInventoryMixingRuleListsTheAreaRules() throws MocaException {
        mixingRules();
        // One row comes back per rule. selectlist joins both rules in srtseq order as upper-case
        // table.column, with the prtmst rule shown against PRTMST_VIEW. The table and column
        // columns are read from the first row.
        MocaResults rs = run("get inventory mixing rule where wh_id = 'NTIW' and arecod = 'NTIA' and bldg_id = 'NTIB'");
        assertEquals(2, rs.getRowCount());
        assertEquals("INVDTL.PRTNUM, PRTMST_VIEW.PRTFAM", rs.getString("selectlist"));
        assertEquals("INVDTL", rs.getString("table"));
        assertEquals("PRTNUM", rs.getString("column"));
        // An unknown location fails with 2003, and a call with no wh_id fails with 2005.
        assertEquals(2003, errorOf("get inventory mixing rule where wh_id = 'NTIW' and stoloc = 'NTINOLOC'")
            .getErrorCode());
        assertEquals(2005, errorOf("get inventory mixing rule where stoloc = 'NTIL'").getErrorCode());
    }

    @Test
    public void getInventoryMixingRuleOfAnAreaWithoutRulesIsEmpty() throws MocaException {
        sql("insert into aremst (arecod, wh_id, bldg_id, pckcod) values ('NTIA3', 'NTIW', 'NTIB', 'N')");
        // An area with no rules yields an empty result, not an error.
        assertEquals(0, ctx().executeCommand("get inventory mixing rule where wh_id = 'NTIW' and arecod = 'NTIA3'")
            .getRowCount());
    }

    @Test
    public void checkInventoryMixAtLocationRefusesAnotherPart() throws MocaException {
        mixingRules();
        // Both parts are in family NTIFAM, so only the part number rule can tell them apart.
        sql("insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, prtfam) values ('NTIP', '----', 'NTIW', 'NTIFAM')");
        sql("insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, prtfam) values ('NTIQ', '----', 'NTIW', 'NTIFAM')");
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('NTILOD2', 'NTIL2', 'NTIW')");
        sql("insert into invsub (lodnum, subnum) values ('NTILOD2', 'NTIS2')");
        sql("insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty) values ('NTIS2', 'NTID3', 'NTIQ', '----', 4)");
        String cmd = "check inventory mix at location where wh_id = 'NTIW' and dstloc = 'NTIL' and lodnum = ";
        // Moving NTILOD2, which holds part NTIQ, onto NTIL, which holds NTIP, breaks the part
        // number rule with 10022. The message is passed as the assert text.
        MocaException e = errorOf(cmd + "'NTILOD2'");
        assertEquals(e.getMessage(), 10022, e.getErrorCode());
        // the same part mixes
        sql("update invdtl set prtnum = 'NTIP' where dtlnum = 'NTID3'");
        ctx().executeCommand(cmd + "'NTILOD2'");
        // Without dstloc the command fails with 2005.
        assertEquals(2005, errorOf("check inventory mix at location where wh_id = 'NTIW' and lodnum = 'NTILOD2'")
            .getErrorCode());
    }

    @Test
    public void checkInventoryMixAtLocationRefusesAnotherLotOfThePart() throws MocaException {
        // warehouse NTIX: its own rules (they are cached per warehouse), lots kept apart in area NTIXA
        sql("insert into aremst (arecod, wh_id, bldg_id, pckcod) values ('NTIXA', 'NTIX', 'NTIXB', 'S')");
        sql("insert into locmst (stoloc, arecod, wh_id) values ('NTIXL', 'NTIXA', 'NTIX')");
        sql("insert into prtmst (prtnum, prt_client_id, wh_id_tmpl) values ('NTIXP', '----', 'NTIX')");
        // Location NTIXL already holds lot NTILOT1 of part NTIXP. The rules on part number and lot
        // number are checked against that.
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('NTIXLOD', 'NTIXL', 'NTIX')");
        sql("insert into invsub (lodnum, subnum) values ('NTIXLOD', 'NTIXS')");
        sql("insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty, lotnum) "
            + "values ('NTIXS', 'NTIXD', 'NTIXP', '----', 5, 'NTILOT1')");
        sql("insert into are_invmix_rule (wh_id, arecod, tblnme, column_name, srtseq) "
            + "values ('NTIX', 'NTIXA', 'invdtl', 'prtnum', 1)");
        sql("insert into are_invmix_rule (wh_id, arecod, tblnme, column_name, srtseq) "
            + "values ('NTIX', 'NTIXA', 'invdtl', 'lotnum', 2)");
        String cmd = "check inventory mix at location where wh_id = 'NTIX' and dstloc = 'NTIXL' and prtnum = 'NTIXP' "
            + "and lotnum = ";
        ctx().executeCommand(cmd + "'NTILOT1'");
        // Lot NTILOT1 matches what is already there and passes. Lot NTILOT2 breaks the lot rule
        // with 10022.
        assertEquals(10022, errorOf(cmd + "'NTILOT2'").getErrorCode());
    }

    @Test
    public void getDefaultExpirationDateAddsTheShelfLifeForALotWithoutADate() throws MocaException {
        // The client row is needed for the part's client id '----' to be found.
        sql("insert into client (client_id) values ('----')");
        // With only the part number the command fails with 2005.
        assertEquals(2005, errorOf("get default expiration date where prtnum = 'NTIP'").getErrorCode());
        // a lot without a date: today plus the shelf life of 30 days
        sql("insert into prtlot (lotnum, prtnum, prt_client_id, wh_id) values ('NTILOT', 'NTIP', '----', 'NTIW')");
        java.util.Date dte = run("get default expiration date where prtnum = 'NTIP' and prt_client_id = '----' "
            + "and wh_id = 'NTIW' and lotnum = 'NTILOT' and shelf_life = 30 and shelf_timecode = 'D'").getDateTime("expire_dte");
        // Whole days from now to the expiry. The division truncates, so an expiry a little under
        // 30 days ahead counts as 29, which is why both 29 and 30 pass.
        long days = (dte.getTime() - System.currentTimeMillis()) / 86400000L;
        assertTrue(String.valueOf(days), days >= 29 && days <= 30);
        // an unknown client fails in get client id
        assertEquals(-1403, errorOf("get default expiration date where prtnum = 'NTIP' and prt_client_id = 'NTINOCLT' "
            + "and wh_id = 'NTIW'").getErrorCode());
    }

    @Test
    public void createAssignedLocationPolicyWritesThePolicyAndAssignsTheRange() throws MocaException {
        String cmd = "create assigned location policy where wh_id = 'NTIW' and prtnum = 'NTIP' and prt_client_id = '----' "
            + "and begin_stoloc = 'NTIL' and end_stoloc = ";
        // An unknown end location fails with 10241. A range on NTIL fails with 10203 while part
        // NTIP has no prtmst row; the next line adds that row.
        assertEquals(10241, errorOf(cmd + "'NTINOLOC'").getErrorCode());
        assertEquals(10203, errorOf(cmd + "'NTIL'").getErrorCode());
        sql("insert into prtmst (prtnum, prt_client_id, wh_id_tmpl) values ('NTIP', '----', 'NTIW')");
        ctx().executeCommand(cmd + "'NTIL' and asgflg = 1");
        MocaResults rs = run("[select polval, rtstr1, rtstr2, rtnum1 from poldat where polcod = 'STORE-ASG-LOC' "
            + "and wh_id_tmpl = 'NTIW']");
        // The policy value is client then part, joined by a bar. rtstr2 holds the end location and
        // rtnum1 the asgflg passed.
        assertEquals("----|NTIP", rs.getString("polval"));
        assertEquals("NTIL", rs.getString("rtstr2"));
        assertEquals(1, rs.getInt("rtnum1"));
        assertEquals(1, run("[select asgflg from locmst where stoloc = 'NTIL']").getInt("asgflg"));
        // the range is taken by the new policy now
        assertEquals(10047, errorOf(cmd + "'NTIL' and asgflg = 1").getErrorCode());
        // Without a warehouse and range the command fails with 2005.
        assertEquals(2005, errorOf("create assigned location policy where prtnum = 'NTIP'").getErrorCode());
    }

    @Test
    public void createAssignedLocationPolicyForAPartFamilyOrASupplier() throws MocaException {
        String cmd = "create assigned location policy where wh_id = 'NTIW' and begin_stoloc = 'NTIL' and end_stoloc = 'NTIL' ";
        sql("insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, prtfam) values ('NTIP', '----', 'NTIW', 'NTIFAM')");
        sql("insert into supmst (supnum, client_id) values ('NTISUP', '----')");
        // An unknown part family or supplier fails with 2004 before any policy is written.
        assertEquals(2004, errorOf(cmd + "and prtfam = 'NTINOFAM'").getErrorCode());
        assertEquals(2004, errorOf(cmd + "and supnum = 'NTINOSUP' and client_id = '----'").getErrorCode());
        ctx().executeCommand(cmd + "and prtfam = 'NTIFAM' and asgflg = 1");
        // For a part family the policy is written under polvar prtfam, with the family as its
        // value.
        assertEquals("NTIFAM", run("[select polval from poldat where polcod = 'STORE-ASG-LOC' and polvar = 'prtfam' "
            + "and wh_id_tmpl = 'NTIW']").getString("polval"));
        assertEquals(1, run("[select asgflg from locmst where stoloc = 'NTIL']").getInt("asgflg"));
    }

    @Test
    public void listAvailablePickableInventoryListsLocationsWithFreeQuantity() throws MocaException {
        sql("insert into client (client_id) values ('----')");
        sql("insert into are_uom (arecod, wh_id, uomcod, pckflg) values ('NTIA', 'NTIW', 'EA', 1)");
        // 10 units with 2 committed leave 8 free to pick at NTIL. The EA unit is pickable in the
        // area, which makes up uom_list.
        sql("insert into invsum (wh_id, arecod, stoloc, prtnum, prt_client_id, untqty, comqty, invsts, olddte) "
            + "values ('NTIW', 'NTIA', 'NTIL', 'NTIP', '----', 10, 2, 'A', sysdate)");
        String cmd = "list available pickable inventory where prtnum = 'NTIP' and prt_client_id = '----' "
            + "and wh_id = 'NTIW' and invsts = 'A'";
        MocaResults rs = run(cmd);
        assertEquals(1, rs.getRowCount());
        assertEquals("NTIL", rs.getString("stoloc"));
        assertEquals("EA", rs.getString("uom_list"));
        // fully committed: nothing to pick
        sql("update invsum set comqty = 10 where stoloc = 'NTIL'");
        // With all 10 committed the location is not listed, and the command fails with -1403.
        assertEquals(-1403, errorOf(cmd).getErrorCode());
        // With only the part number the command fails with 2005.
        assertEquals(2005, errorOf("list available pickable inventory where prtnum = 'NTIP'").getErrorCode());
    }

    @Test
    public void listAvailablePickableInventoryTakesAnOrderByPolicyEndingInAnEmptyRow() throws MocaException {
        sql("insert into client (client_id) values ('----')");
        sql("insert into are_uom (arecod, wh_id, uomcod, pckflg) values ('NTIA', 'NTIW', 'EA', 1)");
        sql("insert into invsum (wh_id, arecod, stoloc, prtnum, prt_client_id, untqty, comqty, invsts, olddte) "
            + "values ('NTIW', 'NTIA', 'NTIL', 'NTIP', '----', 10, 2, 'A', sysdate)");
        sql("insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, rtstr1) "
            + "values ('ALLOCATE-INV', 'ORDER-INV', 'NTIORD', 'NTIW', 1, 'invsum.stoloc')");
        // The second policy row at srtseq 2 has a null rtstr1. The order built from policy NTIORD
        // must skip it and still return NTIL.
        sql("insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, rtstr1) "
            + "values ('ALLOCATE-INV', 'ORDER-INV', 'NTIORD', 'NTIW', 2, null)");
        MocaResults rs = run("list available pickable inventory where prtnum = 'NTIP' and prt_client_id = '----' "
            + "and wh_id = 'NTIW' and invsts = 'A' and ordinv = 'NTIORD'");
        assertEquals(1, rs.getRowCount());
        assertEquals("NTIL", rs.getString("stoloc"));
    }

    @Test
    public void listAvailablePickableInventoryUnderACapacityCapKeepsEachLocationThatHoldsThePick() throws MocaException {
        sql("insert into client (client_id) values ('----')");
        sql("insert into are_uom (arecod, wh_id, uomcod, pckflg) values ('NTIA', 'NTIW', 'EA', 1)");
        // NTIL2 matches NTIL's maxqvl of 5, so both locations are checked under the same cap.
        sql("insert into locmst (stoloc, arecod, wh_id, wrkzon, curqvl, maxqvl, pckflg, useflg, cipflg, locsts) "
            + "values ('NTIL2', 'NTIA', 'NTIW', 'NTIZ', 0, 5, 1, 1, 0, 'F')");
        for (String loc : new String[] {"NTIL", "NTIL2"}) {
            sql("insert into invsum (wh_id, arecod, stoloc, prtnum, prt_client_id, untqty, comqty, invsts, olddte) "
                + "values ('NTIW', 'NTIA', '" + loc + "', 'NTIP', '----', 30, 0, 'A', sysdate)");
        }
        // 5 pallets of 10 at each location: a pick of 20 is within either
        sql("insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('NTIP', '----', 'NTIW', 'NTIF', 1)");
        sql("insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty, pal_flg) "
            + "values ('NTIP', '----', 'NTIW', 'NTIF', 'PL', 10, 1)");
        // A cap of 100 percent with a pick of 20 keeps both locations, each holding 30 units.
        assertEquals(2, ctx().executeCommand("list available pickable inventory where prtnum = 'NTIP' "
            + "and prt_client_id = '----' and wh_id = 'NTIW' and invsts = 'A' and pckqty = 20 "
            + "and loc_cap_pck_pct = 100").getRowCount());
    }

    @Test
    public void listPipSourceLocationsFindsTheAssignedLocation() throws MocaException {
        String cmd = "list pip source locations where prtnum = 'NTIP' and prt_client_id = '----' and wh_id = 'NTIW' "
            + "and dstare = 'NTIA' and pckqty = 1";
        // Without invsts_prg the command fails with 2005. Before the setup below, it fails with
        // -1403.
        assertEquals(2005, errorOf(cmd).getErrorCode());
        assertEquals(-1403, errorOf(cmd + " and invsts_prg = 'NTIPRG'").getErrorCode());
        // the item's assigned location in a pick-in-advance area of the building
        sql("insert into prgmst (invsts_prg, invsts, alcflg) values ('NTIPRG', 'A', 1)");
        sql("update aremst set dyn_slot_flg = 0, dtlflg = 1 where arecod = 'NTIA'");
        sql("insert into are_uom (arecod, wh_id, uomcod, pckflg, pipflg) values ('NTIA', 'NTIW', 'EA', 1, 1)");
        sql("insert into pck_bldg_seq (dst_bldg_id, src_bldg_id, wh_id) values ('NTIB', 'NTIB', 'NTIW')");
        // The replenishment config assigns NTIL to the part in area NTIA with an increment of 2
        // units, not a percentage. That 2 comes back as inc_qty.
        sql("insert into rplcfg (prtnum, prt_client_id, arecod, wh_id, stoloc, invsts, inc_pct_flg, inc_unt) "
            + "values ('NTIP', '----', 'NTIA', 'NTIW', 'NTIL', 'A', 0, 2)");
        sql("insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('NTIP', '----', 'NTIW', 'NTIF', 1)");
        // Eaches (EA) are 1 unit at level 0 and cases (CS) are 10 units at level 1.
        sql("insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, uomlvl, untqty, stk_flg) "
            + "values ('NTIP', '----', 'NTIW', 'NTIF', 'EA', 0, 1, 1)");
        sql("insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, uomlvl, untqty, cas_flg) "
            + "values ('NTIP', '----', 'NTIW', 'NTIF', 'CS', 1, 10, 1)");
        MocaResults rs = run(cmd + " and invsts_prg = 'NTIPRG'");
                assertEquals(1, rs.getRowCount());
        assertEquals("NTIL", rs.getString("stoloc"));
        assertEquals(5, rs.getInt("avl_qty"));
        assertEquals(2, rs.getInt("inc_qty"));
        // the area regulates eaches: a pick of a whole case or more is not taken from it
        String ten = cmd.replace("pckqty = 1", "pckqty = 10") + " and invsts_prg = 'NTIPRG'";
        assertEquals(1, ctx().executeCommand(ten).getRowCount());
        sql("update aremst set reg_uom = 'EA' where arecod = 'NTIA'");
        assertEquals(-1403, errorOf(ten).getErrorCode());
    }

    @Test
    public void processPipForScheduleBatchServesThePicksFromPendingQuantity() throws MocaException {
        // An unknown batch fails with 2004.
        assertEquals(2004, errorOf("process pip for schedule batch where schbat = 'NTINOBAT' and pip_pcksts = 'P'")
            .getErrorCode());
        // pre-inventory allocation off in the batch's warehouse: nothing to do
        sql("insert into pckbat (schbat, wh_id, batsts) values ('NTIBAT', 'NTIW', 'RELD')");
        String cmd = "process pip for schedule batch where schbat = 'NTIBAT' and pip_pcksts = 'P' and comflg = 0";
        ctx().executeCommand(cmd);
        // on: pick face NTIL, replenished from a storage load of 40
        sql("insert into are_uom (arecod, wh_id, uomcod, pckflg, pipflg) values ('NTIA', 'NTIW', 'CS', 1, 1)");
        sql("insert into prgmst (invsts_prg, invsts, alcflg) values ('NTIPRG', 'A', 1)");
        sql("update locmst set maxqvl = 100 where stoloc = 'NTIL'");
        sql("insert into rplcfg (prtnum, prt_client_id, arecod, wh_id, stoloc, invsts) values ('NTIP', '----', 'NTIA', 'NTIW', 'NTIL', 'A')");
        // The storage area NTISTO in the same building holds the replenishment source load
        // NTILOD1, with 40 units at 10 per case.
        sql("insert into aremst (arecod, wh_id, bldg_id, subflg) values ('NTISTO', 'NTIW', 'NTIB', 1)");
        sql("insert into locmst (stoloc, arecod, wh_id) values ('NTIS1', 'NTISTO', 'NTIW')");
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('NTILOD1', 'NTIS1', 'NTIW')");
        sql("insert into invsub (lodnum, subnum) values ('NTILOD1', 'NTISUB1')");
        sql("insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty, untcas, invsts) "
            + "values ('NTISUB1', 'NTIDS1', 'NTIP', '----', 40, 10, 'A')");
        // a pre-inventory pick of 10: the load is replenished to the face, 40 pending there, 10 of it committed
        pipPick(1);
        ctx().executeCommand(cmd);
        // The replenishment pick (wrktyp D) moves the whole 40-unit load to NTIL. The pick NTIWR1
        // has its pipflg cleared.
        MocaResults rs = run("[select h.pckqty, d.dstloc from pckwrk_hdr h, pckwrk_dtl d where d.wrkref = h.wrkref and h.wrktyp = 'D']");
        assertEquals(40, rs.getInt("pckqty"));
        assertEquals("NTIL", rs.getString("dstloc"));
        assertEquals(0, run("[select pipflg from pckwrk_hdr where wrkref = 'NTIWR1']").getInt("pipflg"));
        // picks of 20 and 30 later: 20 is served from the pending quantity left, 30 more is cancelled
        pipPick(2);
        pipPick(3);
        ctx().executeCommand(cmd);
        // 40 is pending at NTIL. Picks 1 and 2 commit 10 + 20 = 30, and pick 3's 30 more would
        // need 60, over the 40, so it is cancelled with status C.
        rs = run("[select pndqty, comqty from invsum where stoloc = 'NTIL']");
        assertEquals(40, rs.getInt("pndqty"));
        assertEquals(30, rs.getInt("comqty"));
        assertEquals(0, run("[select pipflg from pckwrk_hdr where wrkref = 'NTIWR2']").getInt("pipflg"));
        assertEquals("C", run("[select pcksts from pckwrk_hdr where wrkref = 'NTIWR3']").getString("pcksts"));
    }

    /** Pre-inventory pick NTIWRi of i cases (10 units each) of batch NTIBAT at NTIL. */
    private void pipPick(int i) throws MocaException {
        // Each pick gets its own cmbcod, NTICi, and is in status P with pipflg 1. It asks for i ×
        // 10 units, i cases of 10, at subload level in CS. Its detail row carries the same
        // quantity with nothing applied.
        sql("insert into pckwrk_hdr (wrkref, schbat, pipflg, wrktyp, prtnum, prt_client_id, srcare, srcloc, wh_id, "
            + "invsts_prg, untcas, untpak, pckqty, appqty, pcksts, cmbcod, lodlvl, pck_uom) values ('NTIWR" + i
            + "', 'NTIBAT', 1, 'P', 'NTIP', '----', 'NTIA', 'NTIL', 'NTIW', 'NTIPRG', 10, 1, " + (i * 10) + ", 0, 'P', "
            + "'NTIC" + i + "', 'S', 'CS')");
        sql("insert into pckwrk_dtl (wrkref, wrkref_dtl, pckqty, appqty) values ('NTIWR" + i + "', 'NTIWD" + i + "', "
            + (i * 10) + ", 0)");
    }

    @Test
    public void checkInventoryForAttributeCountValidatesThePick() throws MocaException {
        // Without pckqty the command fails with 2005, and without wrkref it also fails with 2005.
        assertEquals(2005, errorOf("check inventory for attribute count where wh_id = 'NTIW' and wrkref = 'NTIWR1' "
            + "and lodnum = 'NTILOD'").getErrorCode());
        assertEquals(2005, errorOf("check inventory for attribute count where wh_id = 'NTIW' and lodnum = 'NTILOD' "
            + "and pckqty = 1").getErrorCode());
        // a pick without a count rule passes
        openPick("NTIWR1", 6, 0);
        // A passing check returns no rows.
        assertEquals(0, ctx().executeCommand("check inventory for attribute count where wh_id = 'NTIW' "
            + "and wrkref = 'NTIWR1' and lodnum = 'NTILOD' and pckqty = 1").getRowCount());
    }

    @Test
    public void checkInventoryForAttributeCountKeepsTheCountRuleOfThePick() throws MocaException {
        openPick("NTIWR1", 6, 1);
        // Rule NTIR1 allows at most 1 distinct lot for the pick. The NTIR1 pick made by openPick
        // with cplx 1 is bound to this rule.
        sql("insert into alloc_rule_dtl (rule_nam, operator, wh_id, field_name, value) "
            + "values ('NTIR1', 'MAX COUNT', 'NTIW', 'lotnum', '1')");
        // lot A is picked for the pick already
        sql("insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty, lotnum, wrkref) "
            + "values ('NTIS9', 'NTID9', 'NTIP', '----', 2, 'A', 'NTIWR1')");
        String cmd = "check inventory for attribute count where wh_id = 'NTIW' and wrkref = 'NTIWR1' "
            + "and lodnum = 'NTILOD' and pckqty = 6 and lotnum = ";
        ctx().executeCommand(cmd + "'A'");
        // Lot A is already in use and passes. Lot B would be a second lot, over the limit of 1,
        // and fails with -1403.
        assertEquals(-1403, errorOf(cmd + "'B'").getErrorCode());
        // two lots allowed: the load's lot B is taken
        sql("update alloc_rule_dtl set value = '2' where rule_nam = 'NTIR1'");
        assertEquals(0, ctx().executeCommand(cmd + "'B'").getRowCount());
        // another open pick there of 4, then 8: the load's details (lot B) are checked for it, and 8 would be left short
        detail("NTID3", 10);
        sql("update invdtl set lotnum = 'B' where subnum = 'NTIS'");
        sql("update pckwrk_hdr set lodlvl = 'D' where wrkref = 'NTIWR1'");
        sql("insert into pckwrk_hdr (wrkref, srcloc, wh_id, prtnum, prt_client_id, cmbcod, pcksts, pckqty, appqty, rule_nam, "
            + "lodlvl) values ('NTIWR2', 'NTIL', 'NTIW', 'NTIP', '----', 'NTIC2', 'R', 4, 0, 'NTIR1', 'D')");
        assertEquals(0, ctx().executeCommand(cmd + "'B'").getRowCount());
        sql("update pckwrk_hdr set pckqty = 8 where wrkref = 'NTIWR2'");
        // With NTIWR2 raised from 4 to 8, the same check on lot B now fails with -1403.
        assertEquals(-1403, errorOf(cmd + "'B'").getErrorCode());
    }
}
