package com.belberen.wmd.pick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.wmd.CommandTestSupport;

import org.junit.Test;

/**
 * I10: process pick release registration and allocate emergency replenishment for topoff, run
 * by their command strings.
 */
public class PickReleaseTest extends CommandTestSupport {

    private static void policy(String polcod, String polvar, String polval, String column, String value)
            throws MocaException {
        sql("insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, " + column + ")"
                + " values ('" + polcod + "', '" + polvar + "', '" + polval + "', 'I10W', 0, " + value + ")");
    }

    /** Pick release installed; shipments I10SH1 and I10SH2 (with a replenishment) picked in batch I10B. */
    private void insertShipments() throws MocaException {
        policy("PICK-RELEASE", "INSTALLED", "INSTALLED", "rtnum1", "1");
        policy("PICK-RELEASE", "MISCELLANEOUS", "RELEASE-BY-GROUPING", "rtstr1", "'SHIP'");
        policy("PARCEL-MANIFEST", "THREADING", "ENABLED", "rtnum1", "0");
        sql("insert into pckbat (schbat, batsts) values ('I10B', 'ALOC')");
        sql("insert into shipment (ship_id, wh_id, stop_id) values ('I10SH1', 'I10W', 'I10ST1')");
        sql("insert into shipment (ship_id, wh_id, stop_id) values ('I10SH2', 'I10W', 'I10ST1')");
        sql("insert into shipment_line (ship_line_id, ship_id) values ('I10SL2', 'I10SH2')");
        String pck = "insert into pckwrk_hdr (wrkref, schbat, wh_id, pcksts) values (";
        sql(pck + "'I10WR1', 'I10B', 'I10W', 'P')");
        sql(pck + "'I10WR2', 'I10B', 'I10W', 'P')");
        sql("insert into pckwrk_dtl (wrkref, wrkref_dtl, ship_id) values ('I10WR1', 'I10WD1', 'I10SH1')");
        sql("insert into pckwrk_dtl (wrkref, wrkref_dtl, ship_id) values ('I10WR2', 'I10WD2', 'I10SH2')");
        sql("insert into rplwrk (rplref, ship_line_id, ship_id, rplsts) values ('I10R1', 'I10SL2', 'I10SH2', 'X')");
    }

    @Test
    public void registersTheShipmentsWithoutReplenishments() throws MocaException {
        insertShipments();
        MocaResults rs = ctx().executeCommand("process pick release registration where wh_id = 'I10W'");
        assertEquals(1, rs.getRowCount());
        rs.next();
        assertEquals("I10SH1", rs.getString("ship_id"));
        assertEquals("I10B", rs.getString("schbat"));
        // the allocation is completed: not skipped, the shipment has its allocation date
        assertEquals(0, rs.getInt("skipflg"));
        assertEquals(1, ctx().executeSQL("select ship_id from shipment where ship_id = 'I10SH1' and alcdte is not null")
                .getRowCount());
    }

    @Test
    public void registrationWithoutTheGroupingAndThreadingPolicies() throws MocaException {
        insertShipments();
        sql("delete from poldat where wh_id_tmpl = 'I10W' and polval in ('RELEASE-BY-GROUPING', 'ENABLED')");
        // replenishments are checked: only I10SH1 is registered
        MocaResults rs = ctx().executeCommand("process pick release registration where wh_id = 'I10W'");
        assertEquals(1, rs.getRowCount());
        rs.next();
        assertEquals("I10SH1", rs.getString("ship_id"));
    }

    @Test
    public void registrationRules() throws MocaException {
        insertShipments();
        // a shipment asked for by id that still has replenishments
        assertEquals(10115, errorOf("process pick release registration where wh_id = 'I10W'"
                + " and ship_id = 'I10SH2'").getErrorCode());
        // a shipment already allocated is not registered again
        sql("update shipment set alcdte = sysdate where ship_id = 'I10SH1'");
        assertEquals(0, ctx().executeCommand("process pick release registration where wh_id = 'I10W'").getRowCount());
        // not installed in the warehouse, or no warehouse
        assertEquals(10058, errorOf("process pick release registration where wh_id = 'I10V'").getErrorCode());
        assertEquals(2005, errorOf("process pick release registration where ship_id = 'I10SH1'").getErrorCode());
    }

    @Test
    public void registrationCommittedManifestsTheShipmentsToHold() throws MocaException {
        insertShipments();
        sql("update poldat set rtnum1 = 1 where wh_id_tmpl = 'I10W' and polval = 'ENABLED'");
        sql("delete from rplwrk where rplref = 'I10R1'");
        try {
            // committed: both shipments are manifested to hold, then registered
            assertEquals(2, ctx().executeCommand("process pick release registration where wh_id = 'I10W' and comflg = 1")
                    .getRowCount());
            assertEquals("2", first("select count(*) n from shipment where ship_id like 'I10SH%' and alcdte is not null", "n"));
            assertEquals("I10WR1,I10WR2", first("select listagg(wrkref, ',') within group (order by wrkref) w from manfst"
                    + " where wh_id = 'I10W'", "w"));
        }
        finally {
            for (String t : new String[] {"poldat where wh_id_tmpl", "pckbat where schbat", "shipment where wh_id",
                    "shipment_line where ship_id", "pckwrk_hdr where wh_id", "pckwrk_dtl where wrkref", "manfst where wh_id"}) {
                sql("delete from " + t + " like 'I10%'");
            }
            ctx().commit();
        }
    }

    @Test
    public void topoffFillsEachPickFaceFromStorage() throws MocaException {
        sql("insert into aremst (arecod, wh_id, dtlflg) values ('I10PA', 'I10W', 1)");
        sql("insert into aremst (arecod, wh_id, lodflg) values ('I10RA', 'I10W', 1)");
        sql("insert into locmst (stoloc, wh_id, arecod, maxqvl, curqvl, pndqvl) values ('I10L1', 'I10W', 'I10PA', 30, 10, 0)");
        sql("insert into locmst (stoloc, wh_id, arecod) values ('I10R1', 'I10W', 'I10RA')");
        sql("insert into rplcfg (prtnum, prt_client_id, arecod, wh_id, stoloc) values ('I10P', '----', 'I10PA', 'I10W', 'I10L1')");
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('I10LR1', 'I10R1', 'I10W')");
        sql("insert into invsub (subnum, lodnum) values ('I10SR1', 'I10LR1')");
        sql("insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty) values ('I10DR1', 'I10SR1', 'I10P', '----', 40)");
        // the pick face has room for 20: 20 of the 45 come from storage, directly only the 20 left there
        MocaResults rs = ctx().executeCommand("allocate emergency replenishment for topoff where wh_id = 'I10W'"
                + " and prtnum = 'I10P' and prt_client_id = '----' and srcqty = 45 and dstare = 'I10PA'");
        assertEquals(2, rs.getRowCount());
        rs.next();
        assertEquals("I10L1", rs.getString("dstloc"));
        assertEquals(20, rs.getInt("pckqty"));
        rs.next();
        assertEquals(20, rs.getInt("pckqty"));
        assertEquals(2005, errorOf("allocate emergency replenishment for topoff where prtnum = 'I10P'").getErrorCode());
    }

    @Test
    public void topoffBeyondPickFaceCapacityAllocatesOnlyTheRequiredQuantity() throws MocaException {
        sql("insert into aremst (arecod, wh_id, dtlflg) values ('I10PA', 'I10W', 1)");
        sql("insert into aremst (arecod, wh_id, lodflg) values ('I10RA', 'I10W', 1)");
        sql("insert into locmst (stoloc, wh_id, arecod) values ('I10R1', 'I10W', 'I10RA')");
        for (String n : new String[] {"1", "2"}) {
            sql("insert into locmst (stoloc, wh_id, arecod, maxqvl, curqvl, pndqvl) values ('I10L" + n
                    + "', 'I10W', 'I10PA', 20, 10, 0)");
            sql("insert into rplcfg (prtnum, prt_client_id, arecod, wh_id, stoloc) values ('I10P', '----', 'I10PA', 'I10W', 'I10L"
                    + n + "')");
            // the batch needs 50 from each pick face, more than its room for 10
            sql("insert into pckwrk_hdr (wrkref, schbat, srcloc, pckqty, wh_id) values ('I10B" + n + "', 'I10B', 'I10L" + n
                    + "', 50, 'I10W')");
            sql("insert into invlod (lodnum, stoloc, wh_id) values ('I10LR" + n + "', 'I10R1', 'I10W')");
            sql("insert into invsub (subnum, lodnum) values ('I10SR" + n + "', 'I10LR" + n + "')");
            sql("insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty) values ('I10DR" + n + "', 'I10SR" + n
                    + "', 'I10P', '----', 20)");
        }
        MocaResults rs = ctx().executeCommand("allocate emergency replenishment for topoff where wh_id = 'I10W'"
                + " and prtnum = 'I10P' and prt_client_id = '----' and srcqty = 30 and dstare = 'I10PA'"
                + " and pipflg = 1 and schbat = 'I10B'");
        // a pallet of 20 goes to the first pick face, the 10 left of the 30 to the second
        int total = 0;
        while (rs.next()) {
            total += rs.getInt("pckqty");
        }
        assertEquals(30, total);
    }

    @Test
    public void topoffPassesOverAStorageLocationFullyPromised() throws MocaException {
        sql("insert into aremst (arecod, wh_id, dtlflg) values ('I10PA', 'I10W', 1)");
        sql("insert into aremst (arecod, wh_id, lodflg) values ('I10RA', 'I10W', 1)");
        sql("insert into locmst (stoloc, wh_id, arecod, maxqvl, curqvl, pndqvl) values ('I10L2', 'I10W', 'I10PA', 20, 10, 0)");
        sql("insert into rplcfg (prtnum, prt_client_id, arecod, wh_id, stoloc) values ('I10P', '----', 'I10PA', 'I10W', 'I10L2')");
        for (String n : new String[] {"3", "4"}) {
            sql("insert into locmst (stoloc, wh_id, arecod) values ('I10RV" + n + "', 'I10W', 'I10RA')");
            sql("insert into invlod (lodnum, stoloc, wh_id) values ('I10LR" + n + "', 'I10RV" + n + "', 'I10W')");
            sql("insert into invsub (subnum, lodnum) values ('I10SR" + n + "', 'I10LR" + n + "')");
            sql("insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty) values ('I10DR" + n + "', 'I10SR" + n
                    + "', 'I10P', '----', 20)");
        }
        // all of RV3 is promised to an open pick
        sql("insert into pckwrk_hdr (wrkref, wh_id, prtnum, prt_client_id, srcloc, pckqty, appqty, pcksts)"
                + " values ('I10OPEN', 'I10W', 'I10P', '----', 'I10RV3', 20, 0, 'R')");
        MocaResults rs = ctx().executeCommand("allocate emergency replenishment for topoff where wh_id = 'I10W'"
                + " and prtnum = 'I10P' and prt_client_id = '----' and srcqty = 12 and dstloc = 'I10L2' and dstare = 'I10PA'");
        // 10 fill the pick face from RV4, the other 2 are allocated directly
        assertEquals(2, rs.getRowCount());
        rs.next();
        assertEquals("I10RV4 10", rs.getString("srcloc") + " " + rs.getInt("pckqty"));
        rs.next();
        assertEquals("I10RV4 2", rs.getString("srcloc") + " " + rs.getInt("pckqty"));
    }
}
