/*
 * Tests the host receipt ASN commands and the warehouse inventory levels command by running their
 * command strings against rows each test inserts. An ASN test builds one truck with truck(), runs
 * pre process with trntyp R, then refresh or change for single details, and sometimes post
 * process. Refresh and change find details only through a per-truck cache that pre process fills
 * and post process drops, so the order of these calls matters. tearDown always drops that cache
 * before rolling back. The two inventory level tests use their own warehouse SVIW. After rolling
 * back, they delete its rows and commit, so any rows the rollback did not undo are removed.
 */
package com.belberen.wmd.integrtr;

import static org.junit.Assert.assertEquals;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.wmd.CommandTestSupport;

import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Test;

/**
 * Host receipt ASN processing (pre process / refresh / change / post process host receipt
 * asn) and warehouse inventory levels, run by their command strings.
 */
public class HostReceiptAsnTest extends CommandTestSupport {

    /**
     * The warehouse and truck keys appended to each ASN command. Leaving out wh_id or the truck
     * number makes refresh and change fail with 2005 (see the asserts on 2005 below).
     */
    private static final String TRUCK = "trknum = 'SVT1' and wh_id = 'SVAW'";

    /**
     * Builds warehouse SVAW with receive line SVRK1 on truck SVT1. Load SVL1 has subload SVS1,
     * which holds two details, SVD1 and SVD2, of 10 units each of part SVP. Both details carry the
     * receive key, so the ASN commands reach them through the truck.
     */
    private static void truck() throws MocaException {
        sql("insert into wh (wh_id) values ('SVAW')");
        sql("insert into rcvlin (rcvkey, trknum, wh_id, seqnum, blind_flg, invnum, client_id, supnum, invlin, invsln,"
                + " prt_client_id) values ('SVRK1', 'SVT1', 'SVAW', '0', 0, 'SVINV', '----', 'SVS', '1', '0', '----')");
        sql("insert into invlod (lodnum, wh_id) values ('SVL1', 'SVAW')");
        sql("insert into invsub (subnum, lodnum) values ('SVS1', 'SVL1')");
        // Both details share one subload and load, so looking them up by load number finds two
        // candidates.
        for (String d : new String[] { "SVD1", "SVD2" }) {
            sql("insert into invdtl (dtlnum, rcvkey, subnum, prtnum, prt_client_id, untqty, untcas, untpak, invsts)"
                    + " values ('" + d + "', 'SVRK1', 'SVS1', 'SVP', '----', 10, 0, 0, 'A')");
        }
        sql("insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, lodlvl) values ('SVP', '----', 'SVAW', 'D')");
    }

    /**
     * Issues post process with a transaction type other than R. Per the last test, that only drops
     * the truck's cache, so a cache built in one test cannot be found by the next.
     */
    @After
    @Override
    public void tearDown() throws MocaException {
        try {
            ctx().executeCommand("post process host receipt asn where trntyp = 'X' and " + TRUCK);
        }
        catch (MocaException e) {
            // no warehouse row any more: nothing cached either
        }
        // Runs after the cache drop, while the warehouse row inserted by truck() still exists for
        // post process to find.
        ctx().rollback();
    }

    @Test
    public void postProcessDeletesTheDetailsTheRefreshDidNotTouch() throws MocaException {
        truck();
        ctx().executeCommand("pre process host receipt asn where trntyp = 'R' and " + TRUCK);
        ctx().executeCommand("refresh host receipt asn where untcas = 0 and untpak = 0 and dtlnum = 'SVD1' and " + TRUCK);
        ctx().executeCommand("post process host receipt asn where trntyp = 'R' and " + TRUCK);
        // Only SVD1 went through refresh, so post process with R deletes SVD2, and the aggregated
        // detail list is just SVD1.
        assertEquals("SVD1", first("select listagg(dtlnum, ',') d from invdtl where rcvkey = 'SVRK1'", "d"));
    }

    @Test
    public void refreshOfAGrownQuantityRecreatesTheDetail() throws MocaException {
        truck();
        ctx().executeCommand("pre process host receipt asn where trntyp = 'R' and " + TRUCK);
        // 15 is above the detail's 10. The detail is recreated with 15, and its receive line's
        // identified quantity becomes 15 too.
        ctx().executeCommand("refresh host receipt asn where untcas = 0 and untpak = 0 and untqty = 15 and dtlnum = 'SVD1'"
                + " and " + TRUCK);
        assertEquals("15", first("select untqty from invdtl where dtlnum = 'SVD1'", "untqty"));
        // still on its receive line, which has identified the 15
        assertEquals("SVRK1 15", first("select d.rcvkey || ' ' || to_char(r.idnqty) k from invdtl d, rcvlin r"
                + " where d.dtlnum = 'SVD1' and r.rcvkey = 'SVRK1'", "k"));
        // a lower quantity: only the difference goes
        ctx().executeCommand("refresh host receipt asn where untcas = 0 and untpak = 0 and untqty = 4 and dtlnum = 'SVD2'"
                + " and " + TRUCK);
        // SVD2 drops from 10 to 4, the 6 difference being removed rather than the whole detail.
        assertEquals("4", first("select untqty from invdtl where dtlnum = 'SVD2'", "untqty"));
    }

    @Test
    public void refreshFindsTheDetailInTheTruckCacheAndChangesItsProperties() throws MocaException {
        truck();
        String refresh = "refresh host receipt asn where untcas = 0 and untpak = 0 and " + TRUCK;
        // no cache for the truck before the pre-processing
        assertEquals(502, errorOf(refresh + " and dtlnum = 'SVD1'").getErrorCode());
        ctx().executeCommand("pre process host receipt asn where trntyp = 'R' and " + TRUCK);
        // The supplier master row must exist before refresh is given supnum SVS.
        sql("insert into supmst (supnum, client_id) values ('SVS', '----')");
        ctx().executeCommand(refresh + " and dtlnum = 'SVD1' and lotnum = 'SVLOT2' and supnum = 'SVS'");
        assertEquals("SVLOT2", first("select lotnum from invdtl where dtlnum = 'SVD1'", "lotnum"));
        // refreshed once: not found again
        assertEquals(502, errorOf(refresh + " and dtlnum = 'SVD1'").getErrorCode());
        // found by its load when no detail number is given: two details on it, so no single match
        assertEquals(502, errorOf(refresh + " and lodnum = 'SVL1'").getErrorCode());
        // An unknown detail number also fails with 502, like one already refreshed.
        assertEquals(502, errorOf(refresh + " and dtlnum = 'SVDX'").getErrorCode());
        // Without the truck number, refresh fails with 2005 before any cache lookup.
        assertEquals(2005, errorOf("refresh host receipt asn where untcas = 0 and untpak = 0 and wh_id = 'SVAW'")
                .getErrorCode());
        // any other transaction type only drops the cache
        ctx().executeCommand("post process host receipt asn where trntyp = 'A' and " + TRUCK);
        // After the A post process the cache is gone, so SVD1 is not found again.
        assertEquals(502, errorOf(refresh + " and dtlnum = 'SVD1'").getErrorCode());
    }

    @Test
    public void refreshGivesADetailWithoutDistroTheDistroPassed() throws MocaException {
        truck();
        ctx().executeCommand("pre process host receipt asn where trntyp = 'R' and " + TRUCK);
        ctx().executeCommand("refresh host receipt asn where untcas = 0 and untpak = 0 and dtlnum = 'SVD1'"
                + " and distro_id = 'SVDST' and " + TRUCK);
        // SVD1 had no distro, so it takes the distro_id passed to refresh.
        assertEquals("SVDST", first("select distro_id from invdtl where dtlnum = 'SVD1'", "distro_id"));
    }

    @Test
    public void changeHostReceiptAsnChangesTheDetailOfTheTruck() throws MocaException {
        truck();
        ctx().executeCommand("pre process host receipt asn where trntyp = 'R' and " + TRUCK);
        ctx().executeCommand("change host receipt asn where untcas = 2 and untpak = 0 and dtlnum = 'SVD2' and " + TRUCK);
        // change host receipt asn writes the case quantity 2 onto SVD2.
        assertEquals("2", first("select untcas from invdtl where dtlnum = 'SVD2'", "untcas"));
        // Without wh_id, change fails with 2005.
        assertEquals(2005, errorOf("change host receipt asn where untcas = 2 and untpak = 0 and trknum = 'SVT1'")
                .getErrorCode());
    }

    @Test
    public void changeHostReceiptAsnTracksTheSupplierOfTheClientPassed() throws MocaException {
        truck();
        ctx().executeCommand("pre process host receipt asn where trntyp = 'R' and " + TRUCK);
        // Supplier SVS2 belongs to client SVC and carries a trk_cnsg_cod value. change is given
        // both supnum and client_id, and the detail takes SVS2.
        sql("insert into supmst (supnum, client_id, trk_cnsg_cod) values ('SVS2', 'SVC', 'TRKALL')");
        ctx().executeCommand("change host receipt asn where untcas = 0 and untpak = 0 and dtlnum = 'SVD1'"
                + " and supnum = 'SVS2' and client_id = 'SVC' and " + TRUCK);
        assertEquals("SVS2", first("select supnum from invdtl where dtlnum = 'SVD1'", "supnum"));
    }

    @Test
    public void warehouseInventoryLevelsTakeEachManifestLineWithItsOwnReceiptLine() throws MocaException {
        try {
            sql("insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, prc_for_rps_flg) values ('SVP1', 'C1', 'SVIW', 1)");
            // two manifests with a line 1 of the part: the first received on SVRI1 (4 of 10), the second not yet (5)
            for (String m : new String[] { "SVRIM1|10", "SVRIM2|5" }) {
                // Splits each entry into manifest number and expected quantity, e.g. "SVRIM1|10"
                // becomes SVRIM1 and 10.
                String[] v = m.split("\\|");
                sql("insert into rimhdr (invnum, client_id, supnum, wh_id) values ('" + v[0] + "', 'C1', 'SVS', 'SVIW')");
                sql("insert into rimlin (invnum, invlin, invsln, prtnum, client_id, supnum, wh_id, expqty) values ('" + v[0]
                        + "', '1', '0', 'SVP1', 'C1', 'SVS', 'SVIW', " + v[1] + ")");
            }
            sql("insert into rcvinv (invnum, po_num, trknum, client_id, supnum, wh_id) values ('SVRI1', 'SVRIM1', 'SVRT',"
                    + " 'C1', 'SVS', 'SVIW')");
            sql("insert into rcvlin (invnum, invlin, invsln, trknum, prtnum, client_id, supnum, wh_id, expqty, rcvqty)"
                    + " values ('SVRI1', '1', '0', 'SVRT', 'SVP1', 'C1', 'SVS', 'SVIW', 10, 4)");
            MocaResults rs = ctx().executeCommand("warehouse inventory levels where wh_id = 'SVIW'");
            rs.next();
            // 11 comes from manifest SVRIM1 expecting 10 with 4 received, leaving 6, plus manifest
            // SVRIM2's 5 not yet received: 6 + 5 = 11.
            assertEquals(11, rs.getInt("exp_rcpt_qty"));
        }
        finally {
            ctx().rollback();
            // Deletes the test's SVIW rows from each table; the catch ignores -1403 so a table
            // with no rows left does not fail the cleanup.
            for (String t : new String[] { "rimhdr", "rimlin", "rcvinv", "rcvlin" }) {
                ctx().executeCommand("[delete from " + t + " where wh_id = 'SVIW'] catch(-1403)");
            }
            ctx().executeCommand("[delete from prtmst where wh_id_tmpl = 'SVIW'] catch(-1403)");
            ctx().commit();
        }
    }

    @Test
    public void warehouseInventoryLevelsSumsTheQuantitiesOfFlaggedParts() throws MocaException {
        try {
            // SVP1 and SVP2 are flagged with prc_for_rps_flg 1 and SVP3 is not, so SVP3 gets no
            // row in the result.
            sql("insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, prc_for_rps_flg) values ('SVP1', 'C1', 'SVIW', 1)");
            sql("insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, prc_for_rps_flg) values ('SVP2', 'C1', 'SVIW', 1)");
            sql("insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, prc_for_rps_flg) values ('SVP3', 'C1', 'SVIW', 0)");
            sql("insert into ord_line (client_id, ordnum, ordlin, ordsln, prtnum, prt_client_id, wh_id, ordqty)"
                    + " values ('C1', 'SVO1', '001', '0000', 'SVP1', 'C1', 'SVIW', 5)");
            sql("insert into shipment_line (prtnum, prt_client_id, wh_id, pckqty) values ('SVP1', 'C1', 'SVIW', 3)");
            sql("insert into aremst (arecod, wh_id) values ('SVA', 'SVIW')");
            sql("insert into locmst (arecod, stoloc, wh_id, locsts, useflg, pckflg, cipflg)"
                    + " values ('SVA', 'SVLOC', 'SVIW', 'E', 1, 1, 0)");
            sql("insert into invsum (arecod, stoloc, wh_id, prtnum, prt_client_id, untqty, comqty)"
                    + " values ('SVA', 'SVLOC', 'SVIW', 'SVP1', 'C1', 10, 2)");
            sql("insert into inv_intransit (prtnum, prt_client_id, wh_id, untqty, processed_flg)"
                    + " values ('SVP2', 'C1', 'SVIW', 4, 0)");
            sql("insert into rcvlin (prtnum, client_id, wh_id, expqty, rcvqty, invnum) values ('SVP2', 'C1', 'SVIW', 6, 1, 'SVINV9')");
            MocaResults rs = ctx().executeCommand("warehouse inventory levels where wh_id = 'SVIW'");
            Map<String, String> m = new TreeMap<String, String>();
            while (rs.next()) {
                m.put(rs.getString("prtnum"), rs.getInt("on_order_qty") + "/" + rs.getInt("wh_onhand_qty") + "/"
                        + rs.getInt("in_process_qty") + "/" + rs.getInt("in_transit_qty") + "/" + rs.getInt("exp_rcpt_qty"));
            }
            // SVP1 has on-order 8, which equals its order line's 5 plus its shipment line's 3. It
            // has 10 on hand and 2 in process, the committed quantity. SVP2 has the 4 in transit
            // and an expected receipt of 6 expected minus 1 received, which is 5.
            assertEquals("{SVP1=8/10/2/0/0, SVP2=0/0/0/4/5}", m.toString());
            // the flags were reset: nothing to send the next time
            assertEquals(0, ctx().executeCommand("warehouse inventory levels where wh_id = 'SVIW'").getRowCount());
        }
        finally {
            ctx().rollback();
            for (String t : new String[] { "ord_line", "shipment_line", "aremst", "locmst", "invsum", "inv_intransit",
                    "rcvlin" }) {
                ctx().executeCommand("[delete from " + t + " where wh_id = 'SVIW'] catch(-1403)");
            }
            ctx().executeCommand("[delete from prtmst where wh_id_tmpl = 'SVIW'] catch(-1403)");
            ctx().commit();
        }
    }
}
