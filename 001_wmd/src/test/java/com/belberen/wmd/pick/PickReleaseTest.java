/*
 * Runs pick release registration and emergency topoff replenishment through their commands against
 * inserted policy, shipment, pick and inventory rows. insertShipments installs pick release for
 * warehouse LMRW and puts two shipments in batch LMRB, one still tied to a replenishment, so the
 * registration tests can see which shipments get through. The topoff tests build a detail-tracked
 * pick area and a load-tracked storage area. They check how a requested source quantity is split
 * between filling pick faces and direct allocation. One test commits, so it deletes its own rows
 * in a finally block before committing.
 */
package com.belberen.wmd.pick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.wmd.CommandTestSupport;

import org.junit.Test;

/**
 * Process pick release registration and allocate emergency replenishment for topoff, run
 * by their command strings.
 */
public class PickReleaseTest extends CommandTestSupport {

    /**
     * Adds one policy row for template warehouse LMRW with sort sequence 0. value is inserted into
     * the named column as raw SQL, so string values must arrive already quoted, as 'SHIP' does.
     */
    private static void policy(String polcod, String polvar, String polval, String column, String value)
            throws MocaException {
        sql("insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, " + column + ")"
                + " values ('" + polcod + "', '" + polvar + "', '" + polval + "', 'LMRW', 0, " + value + ")");
    }

    /** Pick release installed; shipments LMRSH1 and LMRSH2 (with a replenishment) picked in batch LMRB. */
    private void insertShipments() throws MocaException {
        // The three policies set pick release as installed, release grouping by shipment, and
        // parcel manifest threading with rtnum1 0.
        policy("PICK-RELEASE", "INSTALLED", "INSTALLED", "rtnum1", "1");
        policy("PICK-RELEASE", "MISCELLANEOUS", "RELEASE-BY-GROUPING", "rtstr1", "'SHIP'");
        policy("PARCEL-MANIFEST", "THREADING", "ENABLED", "rtnum1", "0");
        // Batch LMRB has status ALOC. Both shipments are on stop LMRST1 and each has one picked
        // pick in the batch.
        sql("insert into pckbat (schbat, batsts) values ('LMRB', 'ALOC')");
        sql("insert into shipment (ship_id, wh_id, stop_id) values ('LMRSH1', 'LMRW', 'LMRST1')");
        sql("insert into shipment (ship_id, wh_id, stop_id) values ('LMRSH2', 'LMRW', 'LMRST1')");
        sql("insert into shipment_line (ship_line_id, ship_id) values ('LMRSL2', 'LMRSH2')");
        String pck = "insert into pckwrk_hdr (wrkref, schbat, wh_id, pcksts) values (";
        sql(pck + "'LMRWR1', 'LMRB', 'LMRW', 'P')");
        sql(pck + "'LMRWR2', 'LMRB', 'LMRW', 'P')");
        sql("insert into pckwrk_dtl (wrkref, wrkref_dtl, ship_id) values ('LMRWR1', 'LMRWD1', 'LMRSH1')");
        sql("insert into pckwrk_dtl (wrkref, wrkref_dtl, ship_id) values ('LMRWR2', 'LMRWD2', 'LMRSH2')");
        // An open replenishment against LMRSH2's line, which the tests expect to keep LMRSH2 from
        // registering.
        sql("insert into rplwrk (rplref, ship_line_id, ship_id, rplsts) values ('LMRR1', 'LMRSL2', 'LMRSH2', 'X')");
    }

    @Test
    public void registersTheShipmentsWithoutReplenishments() throws MocaException {
        insertShipments();
        MocaResults rs = ctx().executeCommand("process pick release registration where wh_id = 'LMRW'");
        // Only LMRSH1 comes back, carrying the batch of its pick work.
        assertEquals(1, rs.getRowCount());
        rs.next();
        assertEquals("LMRSH1", rs.getString("ship_id"));
        assertEquals("LMRB", rs.getString("schbat"));
        // the allocation is completed: not skipped, the shipment has its allocation date
        assertEquals(0, rs.getInt("skipflg"));
        // The allocation date is checked with plain SQL on the shipment, apart from the command's
        // output.
        assertEquals(1, ctx().executeSQL("select ship_id from shipment where ship_id = 'LMRSH1' and alcdte is not null")
                .getRowCount());
    }

    @Test
    public void registrationWithoutTheGroupingAndThreadingPolicies() throws MocaException {
        insertShipments();
        // Deletes the grouping and threading policies by their values, leaving only the installed
        // flag.
        sql("delete from poldat where wh_id_tmpl = 'LMRW' and polval in ('RELEASE-BY-GROUPING', 'ENABLED')");
        // replenishments are checked: only LMRSH1 is registered
        MocaResults rs = ctx().executeCommand("process pick release registration where wh_id = 'LMRW'");
        assertEquals(1, rs.getRowCount());
        rs.next();
        assertEquals("LMRSH1", rs.getString("ship_id"));
    }

    @Test
    public void registrationRules() throws MocaException {
        insertShipments();
        // a shipment asked for by id that still has replenishments
        assertEquals(10115, errorOf("process pick release registration where wh_id = 'LMRW'"
                + " and ship_id = 'LMRSH2'").getErrorCode());
        // a shipment already allocated is not registered again
        sql("update shipment set alcdte = sysdate where ship_id = 'LMRSH1'");
        // With LMRSH1 already allocated and LMRSH2 held back, nothing qualifies. The result is
        // empty rather than an error.
        assertEquals(0, ctx().executeCommand("process pick release registration where wh_id = 'LMRW'").getRowCount());
        // not installed in the warehouse, or no warehouse
        assertEquals(10058, errorOf("process pick release registration where wh_id = 'LMRV'").getErrorCode());
        // A ship_id alone, without wh_id, fails with 2005.
        assertEquals(2005, errorOf("process pick release registration where ship_id = 'LMRSH1'").getErrorCode());
    }

    @Test
    public void registrationCommittedManifestsTheShipmentsToHold() throws MocaException {
        insertShipments();
        // Turns threading on (rtnum1 1) and removes the replenishment, so both shipments qualify.
        sql("update poldat set rtnum1 = 1 where wh_id_tmpl = 'LMRW' and polval = 'ENABLED'");
        sql("delete from rplwrk where rplref = 'LMRR1'");
        // This run passes comflg 1 and commits its work, so the rows it touches are removed in
        // finally rather than left for a rollback.
        try {
            // committed: both shipments are manifested to hold, then registered
            assertEquals(2, ctx().executeCommand("process pick release registration where wh_id = 'LMRW' and comflg = 1")
                    .getRowCount());
            // Both shipments now carry an allocation date.
            assertEquals("2", first("select count(*) n from shipment where ship_id like 'LMRSH%' and alcdte is not null", "n"));
            // There is a manifest row for each of the two picks, joined in wrkref order by
            // listagg.
            assertEquals("LMRWR1,LMRWR2", first("select listagg(wrkref, ',') within group (order by wrkref) w from manfst"
                    + " where wh_id = 'LMRW'", "w"));
        }
        finally {
            // Each entry is a table followed by its key column. Appending like 'LMR%' deletes the
            // rows this test created. rplwrk is absent because its only row was deleted before the
            // commit.
            for (String t : new String[] {"poldat where wh_id_tmpl", "pckbat where schbat", "shipment where wh_id",
                    "shipment_line where ship_id", "pckwrk_hdr where wh_id", "pckwrk_dtl where wrkref", "manfst where wh_id"}) {
                sql("delete from " + t + " like 'LMR%'");
            }
            // Commits the cleanup so none of the committed rows remain.
            ctx().commit();
        }
    }

    @Test
    public void topoffFillsEachPickFaceFromStorage() throws MocaException {
        // LMRPA is a detail-tracked pick area and LMRRA a load-tracked storage area.
        sql("insert into aremst (arecod, wh_id, dtlflg) values ('LMRPA', 'LMRW', 1)");
        sql("insert into aremst (arecod, wh_id, lodflg) values ('LMRRA', 'LMRW', 1)");
        // Pick face LMRL1 holds 10 of 30, so 30 - 10 - 0 = 20 more fit.
        sql("insert into locmst (stoloc, wh_id, arecod, maxqvl, curqvl, pndqvl) values ('LMRL1', 'LMRW', 'LMRPA', 30, 10, 0)");
        sql("insert into locmst (stoloc, wh_id, arecod) values ('LMRR1', 'LMRW', 'LMRRA')");
        // rplcfg assigns part LMRP in area LMRPA to pick face LMRL1.
        sql("insert into rplcfg (prtnum, prt_client_id, arecod, wh_id, stoloc) values ('LMRP', '----', 'LMRPA', 'LMRW', 'LMRL1')");
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('LMRLR1', 'LMRR1', 'LMRW')");
        sql("insert into invsub (subnum, lodnum) values ('LMRSR1', 'LMRLR1')");
        // Storage has one load of 40 units of LMRP in LMRR1.
        sql("insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty) values ('LMRDR1', 'LMRSR1', 'LMRP', '----', 40)");
        // the pick face has room for 20: 20 of the 45 come from storage, directly only the 20 left there
        MocaResults rs = ctx().executeCommand("allocate emergency replenishment for topoff where wh_id = 'LMRW'"
                + " and prtnum = 'LMRP' and prt_client_id = '----' and srcqty = 45 and dstare = 'LMRPA'");
        // The 40 in storage split into 20 that fill the face and 20 allocated directly, so 5 of
        // the requested 45 stay unallocated.
        assertEquals(2, rs.getRowCount());
        rs.next();
        assertEquals("LMRL1", rs.getString("dstloc"));
        assertEquals(20, rs.getInt("pckqty"));
        rs.next();
        assertEquals(20, rs.getInt("pckqty"));
        // Without wh_id the command fails with 2005.
        assertEquals(2005, errorOf("allocate emergency replenishment for topoff where prtnum = 'LMRP'").getErrorCode());
    }

    @Test
    public void topoffBeyondPickFaceCapacityAllocatesOnlyTheRequiredQuantity() throws MocaException {
        sql("insert into aremst (arecod, wh_id, dtlflg) values ('LMRPA', 'LMRW', 1)");
        sql("insert into aremst (arecod, wh_id, lodflg) values ('LMRRA', 'LMRW', 1)");
        sql("insert into locmst (stoloc, wh_id, arecod) values ('LMRR1', 'LMRW', 'LMRRA')");
        // Each pass adds a pick face at 10 of 20, its rplcfg entry, a batch pick of 50 from it,
        // and a storage load of 20 in LMRR1.
        for (String n : new String[] {"1", "2"}) {
            sql("insert into locmst (stoloc, wh_id, arecod, maxqvl, curqvl, pndqvl) values ('LMRL" + n
                    + "', 'LMRW', 'LMRPA', 20, 10, 0)");
            sql("insert into rplcfg (prtnum, prt_client_id, arecod, wh_id, stoloc) values ('LMRP', '----', 'LMRPA', 'LMRW', 'LMRL"
                    + n + "')");
            // the batch needs 50 from each pick face, more than its room for 10
            sql("insert into pckwrk_hdr (wrkref, schbat, srcloc, pckqty, wh_id) values ('LMRB" + n + "', 'LMRB', 'LMRL" + n
                    + "', 50, 'LMRW')");
            sql("insert into invlod (lodnum, stoloc, wh_id) values ('LMRLR" + n + "', 'LMRR1', 'LMRW')");
            sql("insert into invsub (subnum, lodnum) values ('LMRSR" + n + "', 'LMRLR" + n + "')");
            sql("insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty) values ('LMRDR" + n + "', 'LMRSR" + n
                    + "', 'LMRP', '----', 20)");
        }
        // pipflg 1 and schbat tie the topoff to batch LMRB, whose picks ask for 50 from each face.
        MocaResults rs = ctx().executeCommand("allocate emergency replenishment for topoff where wh_id = 'LMRW'"
                + " and prtnum = 'LMRP' and prt_client_id = '----' and srcqty = 30 and dstare = 'LMRPA'"
                + " and pipflg = 1 and schbat = 'LMRB'");
        // a pallet of 20 goes to the first pick face, the 10 left of the 30 to the second
        int total = 0;
        // The loop sums pckqty over however many rows return, since only the total is fixed.
        while (rs.next()) {
            total += rs.getInt("pckqty");
        }
        // The total equals srcqty 30: 20 to the first face plus 10 to the second, not the 100 the
        // batch asks for.
        assertEquals(30, total);
    }

    @Test
    public void topoffPassesOverAStorageLocationFullyPromised() throws MocaException {
        sql("insert into aremst (arecod, wh_id, dtlflg) values ('LMRPA', 'LMRW', 1)");
        sql("insert into aremst (arecod, wh_id, lodflg) values ('LMRRA', 'LMRW', 1)");
        // One pick face, LMRL2, with room for 20 - 10 = 10.
        sql("insert into locmst (stoloc, wh_id, arecod, maxqvl, curqvl, pndqvl) values ('LMRL2', 'LMRW', 'LMRPA', 20, 10, 0)");
        sql("insert into rplcfg (prtnum, prt_client_id, arecod, wh_id, stoloc) values ('LMRP', '----', 'LMRPA', 'LMRW', 'LMRL2')");
        // Two storage locations, RV3 and RV4, each with a load of 20.
        for (String n : new String[] {"3", "4"}) {
            sql("insert into locmst (stoloc, wh_id, arecod) values ('LMRRV" + n + "', 'LMRW', 'LMRRA')");
            sql("insert into invlod (lodnum, stoloc, wh_id) values ('LMRLR" + n + "', 'LMRRV" + n + "', 'LMRW')");
            sql("insert into invsub (subnum, lodnum) values ('LMRSR" + n + "', 'LMRLR" + n + "')");
            sql("insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty) values ('LMRDR" + n + "', 'LMRSR" + n
                    + "', 'LMRP', '----', 20)");
        }
        // all of RV3 is promised to an open pick
        sql("insert into pckwrk_hdr (wrkref, wh_id, prtnum, prt_client_id, srcloc, pckqty, appqty, pcksts)"
                + " values ('LMROPEN', 'LMRW', 'LMRP', '----', 'LMRRV3', 20, 0, 'R')");
        // srcqty 12 goes to dstloc LMRL2. RV3's 20 are all promised (pckqty 20, appqty 0), so RV4
        // must supply both rows.
        MocaResults rs = ctx().executeCommand("allocate emergency replenishment for topoff where wh_id = 'LMRW'"
                + " and prtnum = 'LMRP' and prt_client_id = '----' and srcqty = 12 and dstloc = 'LMRL2' and dstare = 'LMRPA'");
        // 10 fill the pick face from RV4, the other 2 are allocated directly
        assertEquals(2, rs.getRowCount());
        rs.next();
        // srcloc and pckqty are joined into one string so a single assert checks both fields of
        // the row.
        assertEquals("LMRRV4 10", rs.getString("srcloc") + " " + rs.getInt("pckqty"));
        rs.next();
        assertEquals("LMRRV4 2", rs.getString("srcloc") + " " + rs.getInt("pckqty"));
    }
}
