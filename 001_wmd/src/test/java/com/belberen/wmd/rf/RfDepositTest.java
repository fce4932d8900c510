/*
 * Tests the RF deposit commands by running their command strings through ctx().executeCommand
 * against rows inserted with sql(). Each test first builds a fixture with one of three private
 * helpers: loads on a device tied to a trailer, a load whose details are distributed to stores, or
 * a load staged to a lane. It then checks the returned rows, reads the rewritten tables back
 * through query and first, or checks error codes through errorCodeOf. The staging override tests
 * also add or alter rows after the helper runs, so each case differs from the base fixture by one
 * condition.
 */
package com.belberen.wmd.rf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.wmd.CommandTestSupport;

import org.junit.Test;

/**
 * The RF deposit commands (next deposit load for trailer, deposit loads, distribution
 * deposit loads, staging location override) run by their command strings.
 */
public class RfDepositTest extends CommandTestSupport {

    /** Loads LMRLOD1 and LMRLOD2 on device LMRDEV, picked for shipment LMRSH1 on trailer LMRT. */
    private void insertLoadsOnDevice() throws MocaException {
        // The chain car_move, trlr, stop, shipment and shipment_line links each load's details to
        // trailer LMRT at yard location LMRDOOR, which the command reports as trlr_id and
        // yard_loc.
        sql("insert into car_move (car_move_id, trlr_id, carcod) values ('LMRCM', 'LMRT', 'LMRCAR')");
        sql("insert into trlr (trlr_id, trlr_num, yard_loc) values ('LMRT', 'LMRTN', 'LMRDOOR')");
        sql("insert into stop (stop_id, car_move_id, stop_seq) values ('LMRST1', 'LMRCM', 1)");
        sql("insert into shipment (ship_id, wh_id, stop_id) values ('LMRSH1', 'LMRW', 'LMRST1')");
        sql("insert into shipment_line (ship_line_id, ship_id) values ('LMRSL1', 'LMRSH1')");
        // Two loads, each with one sub and one detail of 5 units, all on device LMRDEV in
        // warehouse LMRW; detail i carries work reference LMRWRi, which ties it to the pick header
        // rows inserted below.
        for (int i = 1; i <= 2; i++) {
            sql("insert into invlod (lodnum, stoloc, wh_id) values ('LMRLOD" + i + "', 'LMRDEV', 'LMRW')");
            sql("insert into invsub (subnum, lodnum) values ('LMRS" + i + "', 'LMRLOD" + i + "')");
            sql("insert into invdtl (dtlnum, subnum, ship_line_id, wrkref, prtnum, untqty)"
                    + " values ('LMRD" + i + "', 'LMRS" + i + "', 'LMRSL1', 'LMRWR" + i + "', 'LMRP', 5)");
        }
        // pallet_load_seq is 2 for LMRWR1 and 1 for LMRWR2, so load LMRLOD2 comes first in load
        // sequence despite its higher number; both picks share combination code LMRCMB.
        sql("insert into pckwrk_hdr (wrkref, cmbcod, pallet_pos, pallet_load_seq) values ('LMRWR1', 'LMRCMB', 'L01-1', 2)");
        sql("insert into pckwrk_hdr (wrkref, cmbcod, pallet_pos, pallet_load_seq) values ('LMRWR2', 'LMRCMB', 'L02-1', 1)");
        // Two moves of LMRCMB, seqnum 1 to LMRSTG1 and seqnum 2 to LMRSTG2; the expected stgln is
        // LMRSTG2, the lane of the higher seqnum.
        sql("insert into pckmov (cmbcod, seqnum, stoloc) values ('LMRCMB', 1, 'LMRSTG1')");
        sql("insert into pckmov (cmbcod, seqnum, stoloc) values ('LMRCMB', 2, 'LMRSTG2')");
    }

    @Test
    public void nextDepositLoadForTrailerIsTheFirstInLoadSequence() throws MocaException {
        insertLoadsOnDevice();
        MocaResults rs = ctx().executeCommand("get rf next deposit load for trailer where wh_id = 'LMRW' and devcod = 'LMRDEV'");
        // Both device loads come back, LMRLOD2 (load sequence 1) before LMRLOD1 (load sequence 2).
        assertEquals(2, rs.getRowCount());
        rs.next();
        assertEquals("LMRLOD2", rs.getString("lodnum"));
        assertEquals("LMRT", rs.getString("trlr_id"));
        assertEquals("LMRDOOR", rs.getString("yard_loc"));
        // the staging lane of the last pick move
        assertEquals("LMRSTG2", rs.getString("stgln"));
        // more than one load: the first row says so (default label, no text in the locale)
        assertEquals("*Many*", rs.getString("lblMany"));
        rs.next();
        assertEquals("LMRLOD1", rs.getString("lodnum"));
    }

    /**
     * The timeout fails the test if the command takes longer than 60000 ms over the bulk rows
     * below.
     */
    @Test(timeout = 60000)
    public void nextDepositLoadForTrailerAmongThousandsOfRows() throws MocaException {
        // a timed test runs on its own thread, so in its own context: it rolls back what it wrote
        try {
            insertLoadsOnDevice();
            // other loads, picks and moves of the warehouse: the ten-table join goes through their keys
            sql("insert into shipment (ship_id, wh_id, stop_id) select 'LMRXSH' || x, 'LMRW', 'LMRST1' from system_range(1, 1000)");
            // mod(x, 1000) spreads 3000 lines over 1000 shipment keys; for example, x = 1001 and x
            // = 2001 both point at LMRXSH1.
            sql("insert into shipment_line (ship_line_id, ship_id) select 'LMRXSL' || x, 'LMRXSH' || mod(x, 1000) from system_range(1, 3000)");
            // Every tenth extra load (x = 10, 20, ...) sits on LMRDEV, which gives the device 200
            // more loads; the rest are spread over 300 locations.
            sql("insert into invlod (lodnum, stoloc, wh_id) select 'LMRXL' || x, case when mod(x, 10) = 0 then 'LMRDEV' else 'LMRXLOC' || mod(x, 300) end, 'LMRW' from system_range(1, 2000)");
            sql("insert into invsub (subnum, lodnum) select 'LMRXS' || x, 'LMRXL' || mod(x, 2000) from system_range(1, 3000)");
            sql("insert into invdtl (dtlnum, subnum, ship_line_id, wrkref) select 'LMRXD' || x, 'LMRXS' || mod(x, 3000),"
                    + " 'LMRXSL' || mod(x, 3000), 'LMRXW' || mod(x, 3000) from system_range(1, 5000)");
            // pallet_load_seq = 10 + x is at least 11, so every extra pick sorts after LMRWR2 (1)
            // and LMRWR1 (2); that is why LMRLOD2 must still come first.
            sql("insert into pckwrk_hdr (wrkref, cmbcod, pallet_load_seq) select 'LMRXW' || x, 'LMRXC' || mod(x, 1500), 10 + x"
                    + " from system_range(1, 3000)");
            sql("insert into pckmov (cmbcod, seqnum, stoloc) select 'LMRXC' || mod(x, 1500), x, 'LMRXSTG' from system_range(1, 4000)");
            MocaResults rs = ctx().executeCommand("get rf next deposit load for trailer where wh_id = 'LMRW' and devcod = 'LMRDEV'");
            // More than two rows means some extra device loads made it through the whole join.
            assertTrue(rs.getRowCount() > 2);
            rs.next();
            assertEquals("LMRLOD2", rs.getString("lodnum"));
        }
        finally {
            // The rollback runs in finally, so the bulk rows are undone even when an assertion
            // fails.
            ctx().rollback();
        }
    }

    @Test
    public void nextDepositLoadRules() throws MocaException {
        insertLoadsOnDevice();
        // Deleting LMRD2 removes LMRLOD2's only detail, which leaves one load to report.
        sql("delete from invdtl where dtlnum = 'LMRD2'");
        MocaResults rs = ctx().executeCommand("get rf next deposit load for trailer where wh_id = 'LMRW' and devcod = 'LMRDEV'");
        rs.next();
        // one load: no label ('' is null to the database)
        assertNull(rs.getString("lblMany"));
        // Leaving out devcod, or giving a blank wh_id, fails with 2005; a device with no loads
        // fails with -1403.
        assertEquals(2005, errorCodeOf("get rf next deposit load for trailer where wh_id = 'LMRW'"));
        assertEquals(2005, errorCodeOf("get rf next deposit load for trailer where devcod = 'LMRDEV' and wh_id = ' '"));
        assertEquals(-1403, errorCodeOf("get rf next deposit load for trailer where wh_id = 'LMRW' and devcod = 'LMRNONE'"));
    }

    @Test
    public void depositLoadsAreTheDevicesLoadsWithTheirMoves() throws MocaException {
        insertLoadsOnDevice();
        // One load-level ('L') move per load; the list pairs each load with its move's stoloc.
        sql("insert into invmov (lodnum, lodlvl, seqnum, stoloc, wh_id) values ('LMRLOD1', 'L', 1, 'LMRSTG1', 'LMRW')");
        sql("insert into invmov (lodnum, lodlvl, seqnum, stoloc, wh_id) values ('LMRLOD2', 'L', 1, 'LMRSTG2', 'LMRW')");
        MocaResults rs = ctx().executeCommand("list rf deposit loads where devcod = 'LMRDEV' and wh_id = 'LMRW'");
        assertEquals(2, rs.getRowCount());
        rs.next();
        // The first row is LMRLOD1 with its move to LMRSTG1; the second row must be LMRLOD2's move
        // to LMRSTG2.
        assertEquals("LMRLOD1", rs.getString("lodnum"));
        assertEquals("LMRSTG1", rs.getString("stoloc"));
        rs.next();
        assertEquals("L", rs.getString("lodlvl"));
        assertEquals("LMRSTG2", rs.getString("stoloc"));
    }

    /** Details of load LMRLOD1 on LMRDEV for distribution to LMRSTO1 (trvseq 20) and LMRSTO2 (10). */
    private void insertDistribution() throws MocaException {
        // Area LMRPTS has put_to_sto_flg set. Its two locations store trvseq as strings, '20' and
        // '10'.
        sql("insert into aremst (arecod, wh_id, put_to_sto_flg, pck_to_sto_flg, dstr_flg) values ('LMRPTS', 'LMRW', 1, 0, 0)");
        sql("insert into locmst (stoloc, wh_id, arecod, trvseq) values ('LMRSTO1', 'LMRW', 'LMRPTS', '20')");
        sql("insert into locmst (stoloc, wh_id, arecod, trvseq) values ('LMRSTO2', 'LMRW', 'LMRPTS', '10')");
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('LMRLOD1', 'LMRDEV', 'LMRW')");
        sql("insert into invsub (subnum, lodnum) values ('LMRS1', 'LMRLOD1')");
        // Two details of the one load, 3 and 4 units, under different distro_id values;
        // detail-level ('D') moves send LMRD1 to LMRSTO1 and LMRD2 to LMRSTO2.
        sql("insert into invdtl (dtlnum, subnum, prtnum, untqty, distro_id) values ('LMRD1', 'LMRS1', 'LMRP', 3, 'LMRDS1')");
        sql("insert into invdtl (dtlnum, subnum, prtnum, untqty, distro_id) values ('LMRD2', 'LMRS1', 'LMRP', 4, 'LMRDS2')");
        sql("insert into invmov (lodnum, lodlvl, seqnum, stoloc, wh_id) values ('LMRD1', 'D', 1, 'LMRSTO1', 'LMRW')");
        sql("insert into invmov (lodnum, lodlvl, seqnum, stoloc, wh_id) values ('LMRD2', 'D', 1, 'LMRSTO2', 'LMRW')");
    }

    /**
     * Joins the rows in order as "stoloc:totqty" separated by spaces, and trim drops the trailing
     * space; no rows gives an empty string.
     */
    private static String stores(String cmd) throws MocaException {
        MocaResults rs = ctx().executeCommand(cmd);
        StringBuilder b = new StringBuilder();
        while (rs.next()) {
            b.append(rs.getString("stoloc")).append(':').append(rs.getInt("totqty")).append(' ');
        }
        return b.toString().trim();
    }

    @Test
    public void distributionStoresInTravelSequence() throws MocaException {
        insertDistribution();
        // LMRSTO2 (trvseq 10) comes before LMRSTO1 (trvseq 20).
        assertEquals("LMRSTO2:4 LMRSTO1:3",
                stores("list rf distribution deposit loads where devcod = 'LMRDEV' and wh_id = 'LMRW' and skploc = 0"));
    }

    @Test
    public void distributionStoresInNumericTravelSequence() throws MocaException {
        insertDistribution();
        // Compared as strings, '9' would sort after '20', so expecting LMRSTO2 first shows the
        // command orders trvseq as a number.
        sql("update locmst set trvseq = '9' where stoloc = 'LMRSTO2'");
        assertEquals("LMRSTO2:4 LMRSTO1:3",
                stores("list rf distribution deposit loads where devcod = 'LMRDEV' and wh_id = 'LMRW' and skploc = 0"));
    }

    @Test
    public void skippedStoresGoLastUntilAllAreSkipped() throws MocaException {
        insertDistribution();
        String cmd = "list rf distribution deposit loads where devcod = 'LMRDEV' and wh_id = 'LMRW' and skploc = ";
        // With skploc 1, the first store in travel sequence (LMRSTO2) moves to the end.
        assertEquals("LMRSTO1:3 LMRSTO2:4", stores(cmd + "1"));
        // skipping as many as there are stores starts over
        MocaResults rs = ctx().executeCommand(cmd + "2");
        rs.next();
        assertEquals("LMRSTO2", rs.getString("stoloc"));
        assertEquals(0, rs.getInt("skploc"));
        // An unknown device returns zero rows here rather than an error.
        assertEquals(0, ctx().executeCommand("list rf distribution deposit loads where devcod = 'LMRNONE'"
                + " and wh_id = 'LMRW' and skploc = 0").getRowCount());
    }

    /** Load LMRLOD1 staged for pick LMRWR1 to lane LMRLANE1 (resource LMRRES); lane LMRLANE2 free. */
    private void insertStagedLoad() throws MocaException {
        // Area LMRSTG has shp_stg_ovrd_flg 1, which the override requires (see overrideRules).
        // Lane LMRLANE1 holds resource LMRRES and lane LMRLANE2 holds none.
        sql("insert into aremst (arecod, wh_id, shp_stg_ovrd_flg, ftl_flg, stgflg) values ('LMRSTG', 'LMRW', 1, 0, 1)");
        sql("insert into locmst (stoloc, wh_id, arecod, rescod) values ('LMRLANE1', 'LMRW', 'LMRSTG', 'LMRRES')");
        sql("insert into locmst (stoloc, wh_id, arecod) values ('LMRLANE2', 'LMRW', 'LMRSTG')");
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('LMRLOD1', 'LMRDEV', 'LMRW')");
        sql("insert into invsub (subnum, lodnum) values ('LMRS1', 'LMRLOD1')");
        // The load's detail belongs to pick detail LMRWD1 of pick LMRWR1 for 5 units, and the
        // load's move points at LMRLANE1.
        sql("insert into invdtl (dtlnum, subnum, wrkref, wrkref_dtl, untqty) values ('LMRD1', 'LMRS1', 'LMRWR1', 'LMRWD1', 5)");
        sql("insert into invmov (lodnum, lodlvl, seqnum, stoloc, wh_id) values ('LMRLOD1', 'L', 1, 'LMRLANE1', 'LMRW')");
        sql("insert into pckwrk_hdr (wrkref, wh_id, cmbcod, pckqty, appqty, pcksts, pallet_id, prtnum, prt_client_id)"
                + " values ('LMRWR1', 'LMRW', 'LMRCMB', 5, 5, 'R', 'LMRLOD1', 'LMRP', '----')");
        sql("insert into pckwrk_dtl (wrkref, wrkref_dtl, cmbcod, dstloc, dstare, ship_id, pckqty, appqty)"
                + " values ('LMRWR1', 'LMRWD1', 'LMRCMB', 'LMRLANE1', 'LMRSTG', 'LMRSH1', 5, 5)");
        // The pick move starts with arrqty 0; the split tests raise it to stand for units already
        // at the old lane.
        sql("insert into pckmov (cmbcod, seqnum, stoloc, arecod, wh_id, arrqty, rescod)"
                + " values ('LMRCMB', 1, 'LMRLANE1', 'LMRSTG', 'LMRW', 0, 'LMRRES')");
        // A confirm service row for the load, which the override is expected to delete.
        sql("insert into cnfrm_inv_serv (cnfrm_serv_id, invtid) values ('LMRCS1', 'LMRLOD1')");
    }

    /**
     * Asks to move from the displayed lane LMRLANE1 (dsploc) to LMRLANE2 (dstloc); every override
     * test sends this same string.
     */
    private static final String OVERRIDE = "process rf staging location override where dsploc = 'LMRLANE1'"
            + " and dstloc = 'LMRLANE2' and wrkref = 'LMRWR1' and lodnum = 'LMRLOD1' and wh_id = 'LMRW' and devcod = 'LMRDEV'";

    @Test
    public void overrideMovesThePickToTheNewLane() throws MocaException {
        insertStagedLoad();
        MocaResults rs = ctx().executeCommand(OVERRIDE);
        rs.next();
        // The first row returns the resource and the new lane.
        assertEquals("LMRRES", rs.getString("rescod"));
        assertEquals("LMRLANE2", rs.getString("dstloc"));
        // The new lane has to be written in three places: the pick move, the pick detail and the
        // load's inventory move.
        assertEquals("LMRLANE2", query("select stoloc from pckmov where cmbcod = 'LMRCMB'").getString("stoloc"));
        assertEquals("LMRLANE2", query("select dstloc from pckwrk_dtl where wrkref = 'LMRWR1'").getString("dstloc"));
        assertEquals("LMRLANE2", query("select stoloc from invmov where lodnum = 'LMRLOD1'").getString("stoloc"));
        // the new lane takes the resource, the load's confirm services go
        assertEquals("LMRRES", query("select rescod from locmst where stoloc = 'LMRLANE2'").getString("rescod"));
        assertEquals(0, query("select count(*) n from cnfrm_inv_serv where invtid = 'LMRLOD1'").getInt("n"));
    }

    @Test
    public void overrideOfTwoPicksOnTheLoadLeavesTheNewLaneWithTheResource() throws MocaException {
        insertStagedLoad();
        // a second pick on the same load, headed to the same lane
        sql("insert into invdtl (dtlnum, subnum, wrkref, wrkref_dtl, untqty) values ('LMRD2', 'LMRS1', 'LMRWR2', 'LMRWD2', 4)");
        sql("insert into pckwrk_hdr (wrkref, wh_id, cmbcod, pckqty, appqty, pcksts, pallet_id, prtnum, prt_client_id)"
                + " values ('LMRWR2', 'LMRW', 'LMRCMB2', 4, 4, 'R', 'LMRLOD1', 'LMRP', '----')");
        sql("insert into pckwrk_dtl (wrkref, wrkref_dtl, cmbcod, dstloc, dstare, ship_id, pckqty, appqty)"
                + " values ('LMRWR2', 'LMRWD2', 'LMRCMB2', 'LMRLANE1', 'LMRSTG', 'LMRSH1', 4, 4)");
        sql("insert into pckmov (cmbcod, seqnum, stoloc, arecod, wh_id, arrqty, rescod)"
                + " values ('LMRCMB2', 1, 'LMRLANE1', 'LMRSTG', 'LMRW', 0, 'LMRRES')");
        ctx().executeCommand(OVERRIDE);
        // listagg ordered by cmbcod lists both moves' lanes, so both picks of the load must move.
        assertEquals("LMRLANE2 LMRLANE2", first("select listagg(stoloc, ' ') within group (order by cmbcod) s from pckmov where cmbcod like 'LMRCMB%'", "s"));
        // LMRLANE2 still holds LMRRES once both picks have moved.
        assertEquals("LMRRES", query("select rescod from locmst where stoloc = 'LMRLANE2'").getString("rescod"));
    }

    @Test
    public void overrideSplitsOffTheUnitsArrivedAtTheOldLane() throws MocaException {
        insertStagedLoad();
        // 2 of the 5 are already at the old lane, the other 3 on the device
        sql("update pckmov set arrqty = 2 where cmbcod = 'LMRCMB'");
        sql("update invdtl set untqty = 3 where dtlnum = 'LMRD1'");
        // Load LMRLOD0 at LMRLANE1 holds the 2 arrived units as detail LMRD0 of the same pick
        // detail LMRWD1.
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('LMRLOD0', 'LMRLANE1', 'LMRW')");
        sql("insert into invsub (subnum, lodnum) values ('LMRS0', 'LMRLOD0')");
        sql("insert into invdtl (dtlnum, subnum, wrkref, wrkref_dtl, untqty) values ('LMRD0', 'LMRS0', 'LMRWR1', 'LMRWD1', 2)");
        ctx().executeCommand(OVERRIDE);
        // The original pick keeps 5 − 2 = 3 units and goes to the new lane.
        assertEquals("LMRLANE2 3", first("select dstloc || ' ' || pckqty d from pckwrk_dtl where wrkref = 'LMRWR1'", "d"));
        // the arrived units are a pick of their own, still to the old lane
        assertEquals("LMRLANE1 2 LMRD0", first("select p.dstloc || ' ' || p.pckqty || ' ' || d.dtlnum d from pckwrk_dtl p, invdtl d"
                + " where p.wrkref != 'LMRWR1' and d.wrkref_dtl = p.wrkref_dtl", "d"));
        // The new move stays at LMRLANE1 and carries the arrived quantity 2.
        assertEquals("LMRLANE1 2", first("select stoloc || ' ' || arrqty m from pckmov where cmbcod != 'LMRCMB'", "m"));
    }

    @Test
    public void overrideSplitKeepsTheOtherDetailsInThePickTotals() throws MocaException {
        insertStagedLoad();
        // 2 of the first detail's 5 are at the old lane; a second detail of 2 makes the pick 7
        sql("update pckmov set arrqty = 2 where cmbcod = 'LMRCMB'");
        // The header's 7 is detail LMRWD1's 5 plus detail LMRWD2's 2.
        sql("update pckwrk_hdr set pckqty = 7, appqty = 7 where wrkref = 'LMRWR1'");
        sql("insert into pckwrk_dtl (wrkref, wrkref_dtl, cmbcod, dstloc, dstare, ship_id, pckqty, appqty)"
                + " values ('LMRWR1', 'LMRWD2', 'LMRCMB2', 'LMRLANE1', 'LMRSTG', 'LMRSH1', 2, 2)");
        ctx().executeCommand(OVERRIDE);
        // Only the 2 arrived units leave the pick: 7 − 2 = 5, that is, LMRWD1's remaining 3 plus
        // LMRWD2's 2.
        assertEquals("5 5", first("select pckqty || ' ' || appqty q from pckwrk_hdr where wrkref = 'LMRWR1'", "q"));
    }

    @Test
    public void overrideRules() throws MocaException {
        insertStagedLoad();
        // a lane with another resource
        sql("update locmst set rescod = 'LMROTHER' where stoloc = 'LMRLANE2'");
        // 10296 when the new lane holds another resource. Each later step clears the previous
        // condition before adding the next, so only one rule fails at a time.
        assertEquals(10296, errorCodeOf(OVERRIDE));
        // an area not open to overrides
        sql("update locmst set rescod = null where stoloc = 'LMRLANE2'");
        sql("update aremst set shp_stg_ovrd_flg = 0 where arecod = 'LMRSTG'");
        // 11370 when the area's override flag is 0.
        assertEquals(11370, errorCodeOf(OVERRIDE));
        // the load is no longer headed to the displayed lane
        sql("update invmov set stoloc = 'LMRLANE3' where lodnum = 'LMRLOD1'");
        // 11398 when the load's move no longer points at dsploc.
        assertEquals(11398, errorCodeOf(OVERRIDE));
        // Without lodnum and devcod, the command fails with 2005.
        assertEquals(2005, errorCodeOf("process rf staging location override where dsploc = 'LMRLANE1'"
                + " and dstloc = 'LMRLANE2' and wrkref = 'LMRWR1' and wh_id = 'LMRW'"));
    }
}
