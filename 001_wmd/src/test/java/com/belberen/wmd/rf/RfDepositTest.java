package com.belberen.wmd.rf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.wmd.CommandTestSupport;

import org.junit.Test;

/**
 * I10: the RF deposit commands (next deposit load for trailer, deposit loads, distribution
 * deposit loads, staging location override) run by their command strings.
 */
public class RfDepositTest extends CommandTestSupport {

    /** Loads I10LOD1 and I10LOD2 on device I10DEV, picked for shipment I10SH1 on trailer I10T. */
    private void insertLoadsOnDevice() throws MocaException {
        sql("insert into car_move (car_move_id, trlr_id, carcod) values ('I10CM', 'I10T', 'I10CAR')");
        sql("insert into trlr (trlr_id, trlr_num, yard_loc) values ('I10T', 'I10TN', 'I10DOOR')");
        sql("insert into stop (stop_id, car_move_id, stop_seq) values ('I10ST1', 'I10CM', 1)");
        sql("insert into shipment (ship_id, wh_id, stop_id) values ('I10SH1', 'I10W', 'I10ST1')");
        sql("insert into shipment_line (ship_line_id, ship_id) values ('I10SL1', 'I10SH1')");
        for (int i = 1; i <= 2; i++) {
            sql("insert into invlod (lodnum, stoloc, wh_id) values ('I10LOD" + i + "', 'I10DEV', 'I10W')");
            sql("insert into invsub (subnum, lodnum) values ('I10S" + i + "', 'I10LOD" + i + "')");
            sql("insert into invdtl (dtlnum, subnum, ship_line_id, wrkref, prtnum, untqty)"
                    + " values ('I10D" + i + "', 'I10S" + i + "', 'I10SL1', 'I10WR" + i + "', 'I10P', 5)");
        }
        sql("insert into pckwrk_hdr (wrkref, cmbcod, pallet_pos, pallet_load_seq) values ('I10WR1', 'I10CMB', 'L01-1', 2)");
        sql("insert into pckwrk_hdr (wrkref, cmbcod, pallet_pos, pallet_load_seq) values ('I10WR2', 'I10CMB', 'L02-1', 1)");
        sql("insert into pckmov (cmbcod, seqnum, stoloc) values ('I10CMB', 1, 'I10STG1')");
        sql("insert into pckmov (cmbcod, seqnum, stoloc) values ('I10CMB', 2, 'I10STG2')");
    }

    @Test
    public void nextDepositLoadForTrailerIsTheFirstInLoadSequence() throws MocaException {
        insertLoadsOnDevice();
        MocaResults rs = ctx().executeCommand("get rf next deposit load for trailer where wh_id = 'I10W' and devcod = 'I10DEV'");
        assertEquals(2, rs.getRowCount());
        rs.next();
        assertEquals("I10LOD2", rs.getString("lodnum"));
        assertEquals("I10T", rs.getString("trlr_id"));
        assertEquals("I10DOOR", rs.getString("yard_loc"));
        // the staging lane of the last pick move
        assertEquals("I10STG2", rs.getString("stgln"));
        // more than one load: the first row says so (default label, no text in the locale)
        assertEquals("*Many*", rs.getString("lblMany"));
        rs.next();
        assertEquals("I10LOD1", rs.getString("lodnum"));
    }

    @Test(timeout = 60000)
    public void nextDepositLoadForTrailerAmongThousandsOfRows() throws MocaException {
        // a timed test runs on its own thread, so in its own context: it rolls back what it wrote
        try {
            insertLoadsOnDevice();
            // other loads, picks and moves of the warehouse: the ten-table join goes through their keys
            sql("insert into shipment (ship_id, wh_id, stop_id) select 'I10XSH' || x, 'I10W', 'I10ST1' from system_range(1, 1000)");
            sql("insert into shipment_line (ship_line_id, ship_id) select 'I10XSL' || x, 'I10XSH' || mod(x, 1000) from system_range(1, 3000)");
            sql("insert into invlod (lodnum, stoloc, wh_id) select 'I10XL' || x, case when mod(x, 10) = 0 then 'I10DEV' else 'I10XLOC' || mod(x, 300) end, 'I10W' from system_range(1, 2000)");
            sql("insert into invsub (subnum, lodnum) select 'I10XS' || x, 'I10XL' || mod(x, 2000) from system_range(1, 3000)");
            sql("insert into invdtl (dtlnum, subnum, ship_line_id, wrkref) select 'I10XD' || x, 'I10XS' || mod(x, 3000),"
                    + " 'I10XSL' || mod(x, 3000), 'I10XW' || mod(x, 3000) from system_range(1, 5000)");
            sql("insert into pckwrk_hdr (wrkref, cmbcod, pallet_load_seq) select 'I10XW' || x, 'I10XC' || mod(x, 1500), 10 + x"
                    + " from system_range(1, 3000)");
            sql("insert into pckmov (cmbcod, seqnum, stoloc) select 'I10XC' || mod(x, 1500), x, 'I10XSTG' from system_range(1, 4000)");
            MocaResults rs = ctx().executeCommand("get rf next deposit load for trailer where wh_id = 'I10W' and devcod = 'I10DEV'");
            assertTrue(rs.getRowCount() > 2);
            rs.next();
            assertEquals("I10LOD2", rs.getString("lodnum"));
        }
        finally {
            ctx().rollback();
        }
    }

    @Test
    public void nextDepositLoadRules() throws MocaException {
        insertLoadsOnDevice();
        sql("delete from invdtl where dtlnum = 'I10D2'");
        MocaResults rs = ctx().executeCommand("get rf next deposit load for trailer where wh_id = 'I10W' and devcod = 'I10DEV'");
        rs.next();
        // one load: no label ('' is null to the database)
        assertNull(rs.getString("lblMany"));
        assertEquals(2005, errorCodeOf("get rf next deposit load for trailer where wh_id = 'I10W'"));
        assertEquals(2005, errorCodeOf("get rf next deposit load for trailer where devcod = 'I10DEV' and wh_id = ' '"));
        assertEquals(-1403, errorCodeOf("get rf next deposit load for trailer where wh_id = 'I10W' and devcod = 'I10NONE'"));
    }

    @Test
    public void depositLoadsAreTheDevicesLoadsWithTheirMoves() throws MocaException {
        insertLoadsOnDevice();
        sql("insert into invmov (lodnum, lodlvl, seqnum, stoloc, wh_id) values ('I10LOD1', 'L', 1, 'I10STG1', 'I10W')");
        sql("insert into invmov (lodnum, lodlvl, seqnum, stoloc, wh_id) values ('I10LOD2', 'L', 1, 'I10STG2', 'I10W')");
        MocaResults rs = ctx().executeCommand("list rf deposit loads where devcod = 'I10DEV' and wh_id = 'I10W'");
        assertEquals(2, rs.getRowCount());
        rs.next();
        assertEquals("I10LOD1", rs.getString("lodnum"));
        assertEquals("I10STG1", rs.getString("stoloc"));
        rs.next();
        assertEquals("L", rs.getString("lodlvl"));
        assertEquals("I10STG2", rs.getString("stoloc"));
    }

    /** Details of load I10LOD1 on I10DEV for distribution to I10STO1 (trvseq 20) and I10STO2 (10). */
    private void insertDistribution() throws MocaException {
        sql("insert into aremst (arecod, wh_id, put_to_sto_flg, pck_to_sto_flg, dstr_flg) values ('I10PTS', 'I10W', 1, 0, 0)");
        sql("insert into locmst (stoloc, wh_id, arecod, trvseq) values ('I10STO1', 'I10W', 'I10PTS', '20')");
        sql("insert into locmst (stoloc, wh_id, arecod, trvseq) values ('I10STO2', 'I10W', 'I10PTS', '10')");
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('I10LOD1', 'I10DEV', 'I10W')");
        sql("insert into invsub (subnum, lodnum) values ('I10S1', 'I10LOD1')");
        sql("insert into invdtl (dtlnum, subnum, prtnum, untqty, distro_id) values ('I10D1', 'I10S1', 'I10P', 3, 'I10DS1')");
        sql("insert into invdtl (dtlnum, subnum, prtnum, untqty, distro_id) values ('I10D2', 'I10S1', 'I10P', 4, 'I10DS2')");
        sql("insert into invmov (lodnum, lodlvl, seqnum, stoloc, wh_id) values ('I10D1', 'D', 1, 'I10STO1', 'I10W')");
        sql("insert into invmov (lodnum, lodlvl, seqnum, stoloc, wh_id) values ('I10D2', 'D', 1, 'I10STO2', 'I10W')");
    }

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
        assertEquals("I10STO2:4 I10STO1:3",
                stores("list rf distribution deposit loads where devcod = 'I10DEV' and wh_id = 'I10W' and skploc = 0"));
    }

    @Test
    public void distributionStoresInNumericTravelSequence() throws MocaException {
        insertDistribution();
        sql("update locmst set trvseq = '9' where stoloc = 'I10STO2'");
        assertEquals("I10STO2:4 I10STO1:3",
                stores("list rf distribution deposit loads where devcod = 'I10DEV' and wh_id = 'I10W' and skploc = 0"));
    }

    @Test
    public void skippedStoresGoLastUntilAllAreSkipped() throws MocaException {
        insertDistribution();
        String cmd = "list rf distribution deposit loads where devcod = 'I10DEV' and wh_id = 'I10W' and skploc = ";
        assertEquals("I10STO1:3 I10STO2:4", stores(cmd + "1"));
        // skipping as many as there are stores starts over
        MocaResults rs = ctx().executeCommand(cmd + "2");
        rs.next();
        assertEquals("I10STO2", rs.getString("stoloc"));
        assertEquals(0, rs.getInt("skploc"));
        assertEquals(0, ctx().executeCommand("list rf distribution deposit loads where devcod = 'I10NONE'"
                + " and wh_id = 'I10W' and skploc = 0").getRowCount());
    }

    /** Load I10LOD1 staged for pick I10WR1 to lane I10LANE1 (resource I10RES); lane I10LANE2 free. */
    private void insertStagedLoad() throws MocaException {
        sql("insert into aremst (arecod, wh_id, shp_stg_ovrd_flg, ftl_flg, stgflg) values ('I10STG', 'I10W', 1, 0, 1)");
        sql("insert into locmst (stoloc, wh_id, arecod, rescod) values ('I10LANE1', 'I10W', 'I10STG', 'I10RES')");
        sql("insert into locmst (stoloc, wh_id, arecod) values ('I10LANE2', 'I10W', 'I10STG')");
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('I10LOD1', 'I10DEV', 'I10W')");
        sql("insert into invsub (subnum, lodnum) values ('I10S1', 'I10LOD1')");
        sql("insert into invdtl (dtlnum, subnum, wrkref, wrkref_dtl, untqty) values ('I10D1', 'I10S1', 'I10WR1', 'I10WD1', 5)");
        sql("insert into invmov (lodnum, lodlvl, seqnum, stoloc, wh_id) values ('I10LOD1', 'L', 1, 'I10LANE1', 'I10W')");
        sql("insert into pckwrk_hdr (wrkref, wh_id, cmbcod, pckqty, appqty, pcksts, pallet_id, prtnum, prt_client_id)"
                + " values ('I10WR1', 'I10W', 'I10CMB', 5, 5, 'R', 'I10LOD1', 'I10P', '----')");
        sql("insert into pckwrk_dtl (wrkref, wrkref_dtl, cmbcod, dstloc, dstare, ship_id, pckqty, appqty)"
                + " values ('I10WR1', 'I10WD1', 'I10CMB', 'I10LANE1', 'I10STG', 'I10SH1', 5, 5)");
        sql("insert into pckmov (cmbcod, seqnum, stoloc, arecod, wh_id, arrqty, rescod)"
                + " values ('I10CMB', 1, 'I10LANE1', 'I10STG', 'I10W', 0, 'I10RES')");
        sql("insert into cnfrm_inv_serv (cnfrm_serv_id, invtid) values ('I10CS1', 'I10LOD1')");
    }

    private static final String OVERRIDE = "process rf staging location override where dsploc = 'I10LANE1'"
            + " and dstloc = 'I10LANE2' and wrkref = 'I10WR1' and lodnum = 'I10LOD1' and wh_id = 'I10W' and devcod = 'I10DEV'";

    @Test
    public void overrideMovesThePickToTheNewLane() throws MocaException {
        insertStagedLoad();
        MocaResults rs = ctx().executeCommand(OVERRIDE);
        rs.next();
        assertEquals("I10RES", rs.getString("rescod"));
        assertEquals("I10LANE2", rs.getString("dstloc"));
        assertEquals("I10LANE2", query("select stoloc from pckmov where cmbcod = 'I10CMB'").getString("stoloc"));
        assertEquals("I10LANE2", query("select dstloc from pckwrk_dtl where wrkref = 'I10WR1'").getString("dstloc"));
        assertEquals("I10LANE2", query("select stoloc from invmov where lodnum = 'I10LOD1'").getString("stoloc"));
        // the new lane takes the resource, the load's confirm services go
        assertEquals("I10RES", query("select rescod from locmst where stoloc = 'I10LANE2'").getString("rescod"));
        assertEquals(0, query("select count(*) n from cnfrm_inv_serv where invtid = 'I10LOD1'").getInt("n"));
    }

    @Test
    public void overrideOfTwoPicksOnTheLoadLeavesTheNewLaneWithTheResource() throws MocaException {
        insertStagedLoad();
        // a second pick on the same load, headed to the same lane
        sql("insert into invdtl (dtlnum, subnum, wrkref, wrkref_dtl, untqty) values ('I10D2', 'I10S1', 'I10WR2', 'I10WD2', 4)");
        sql("insert into pckwrk_hdr (wrkref, wh_id, cmbcod, pckqty, appqty, pcksts, pallet_id, prtnum, prt_client_id)"
                + " values ('I10WR2', 'I10W', 'I10CMB2', 4, 4, 'R', 'I10LOD1', 'I10P', '----')");
        sql("insert into pckwrk_dtl (wrkref, wrkref_dtl, cmbcod, dstloc, dstare, ship_id, pckqty, appqty)"
                + " values ('I10WR2', 'I10WD2', 'I10CMB2', 'I10LANE1', 'I10STG', 'I10SH1', 4, 4)");
        sql("insert into pckmov (cmbcod, seqnum, stoloc, arecod, wh_id, arrqty, rescod)"
                + " values ('I10CMB2', 1, 'I10LANE1', 'I10STG', 'I10W', 0, 'I10RES')");
        ctx().executeCommand(OVERRIDE);
        assertEquals("I10LANE2 I10LANE2", first("select listagg(stoloc, ' ') within group (order by cmbcod) s from pckmov where cmbcod like 'I10CMB%'", "s"));
        assertEquals("I10RES", query("select rescod from locmst where stoloc = 'I10LANE2'").getString("rescod"));
    }

    @Test
    public void overrideSplitsOffTheUnitsArrivedAtTheOldLane() throws MocaException {
        insertStagedLoad();
        // 2 of the 5 are already at the old lane, the other 3 on the device
        sql("update pckmov set arrqty = 2 where cmbcod = 'I10CMB'");
        sql("update invdtl set untqty = 3 where dtlnum = 'I10D1'");
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('I10LOD0', 'I10LANE1', 'I10W')");
        sql("insert into invsub (subnum, lodnum) values ('I10S0', 'I10LOD0')");
        sql("insert into invdtl (dtlnum, subnum, wrkref, wrkref_dtl, untqty) values ('I10D0', 'I10S0', 'I10WR1', 'I10WD1', 2)");
        ctx().executeCommand(OVERRIDE);
        assertEquals("I10LANE2 3", first("select dstloc || ' ' || pckqty d from pckwrk_dtl where wrkref = 'I10WR1'", "d"));
        // the arrived units are a pick of their own, still to the old lane
        assertEquals("I10LANE1 2 I10D0", first("select p.dstloc || ' ' || p.pckqty || ' ' || d.dtlnum d from pckwrk_dtl p, invdtl d"
                + " where p.wrkref != 'I10WR1' and d.wrkref_dtl = p.wrkref_dtl", "d"));
        assertEquals("I10LANE1 2", first("select stoloc || ' ' || arrqty m from pckmov where cmbcod != 'I10CMB'", "m"));
    }

    @Test
    public void overrideRules() throws MocaException {
        insertStagedLoad();
        // a lane with another resource
        sql("update locmst set rescod = 'I10OTHER' where stoloc = 'I10LANE2'");
        assertEquals(10296, errorCodeOf(OVERRIDE));
        // an area not open to overrides
        sql("update locmst set rescod = null where stoloc = 'I10LANE2'");
        sql("update aremst set shp_stg_ovrd_flg = 0 where arecod = 'I10STG'");
        assertEquals(11370, errorCodeOf(OVERRIDE));
        // the load is no longer headed to the displayed lane
        sql("update invmov set stoloc = 'I10LANE3' where lodnum = 'I10LOD1'");
        assertEquals(11398, errorCodeOf(OVERRIDE));
        assertEquals(2005, errorCodeOf("process rf staging location override where dsploc = 'I10LANE1'"
                + " and dstloc = 'I10LANE2' and wrkref = 'I10WR1' and wh_id = 'I10W'"));
    }
}
