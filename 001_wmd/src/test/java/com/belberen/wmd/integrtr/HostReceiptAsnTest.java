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
 * I8: host receipt ASN processing (pre process / refresh / change / post process host receipt
 * asn) and warehouse inventory levels, run by their command strings.
 */
public class HostReceiptAsnTest extends CommandTestSupport {

    private static final String TRUCK = "trknum = 'I8T1' and wh_id = 'I8AW'";

    private static void truck() throws MocaException {
        sql("insert into wh (wh_id) values ('I8AW')");
        sql("insert into rcvlin (rcvkey, trknum, wh_id, seqnum, blind_flg, invnum, client_id, supnum, invlin, invsln,"
                + " prt_client_id) values ('I8RK1', 'I8T1', 'I8AW', '0', 0, 'I8INV', '----', 'I8S', '1', '0', '----')");
        sql("insert into invlod (lodnum, wh_id) values ('I8L1', 'I8AW')");
        sql("insert into invsub (subnum, lodnum) values ('I8S1', 'I8L1')");
        for (String d : new String[] { "I8D1", "I8D2" }) {
            sql("insert into invdtl (dtlnum, rcvkey, subnum, prtnum, prt_client_id, untqty, untcas, untpak, invsts)"
                    + " values ('" + d + "', 'I8RK1', 'I8S1', 'I8P', '----', 10, 0, 0, 'A')");
        }
        sql("insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, lodlvl) values ('I8P', '----', 'I8AW', 'D')");
    }

    @After
    @Override
    public void tearDown() throws MocaException {
        try {
            ctx().executeCommand("post process host receipt asn where trntyp = 'X' and " + TRUCK);
        }
        catch (MocaException e) {
            // no warehouse row any more: nothing cached either
        }
        ctx().rollback();
    }

    @Test
    public void postProcessDeletesTheDetailsTheRefreshDidNotTouch() throws MocaException {
        truck();
        ctx().executeCommand("pre process host receipt asn where trntyp = 'R' and " + TRUCK);
        ctx().executeCommand("refresh host receipt asn where untcas = 0 and untpak = 0 and dtlnum = 'I8D1' and " + TRUCK);
        ctx().executeCommand("post process host receipt asn where trntyp = 'R' and " + TRUCK);
        assertEquals("I8D1", first("select listagg(dtlnum, ',') d from invdtl where rcvkey = 'I8RK1'", "d"));
    }

    @Test
    public void refreshOfAGrownQuantityRecreatesTheDetail() throws MocaException {
        truck();
        ctx().executeCommand("pre process host receipt asn where trntyp = 'R' and " + TRUCK);
        ctx().executeCommand("refresh host receipt asn where untcas = 0 and untpak = 0 and untqty = 15 and dtlnum = 'I8D1'"
                + " and " + TRUCK);
        assertEquals("15", first("select untqty from invdtl where dtlnum = 'I8D1'", "untqty"));
        // still on its receive line, which has identified the 15
        assertEquals("I8RK1 15", first("select d.rcvkey || ' ' || to_char(r.idnqty) k from invdtl d, rcvlin r"
                + " where d.dtlnum = 'I8D1' and r.rcvkey = 'I8RK1'", "k"));
        // a lower quantity: only the difference goes
        ctx().executeCommand("refresh host receipt asn where untcas = 0 and untpak = 0 and untqty = 4 and dtlnum = 'I8D2'"
                + " and " + TRUCK);
        assertEquals("4", first("select untqty from invdtl where dtlnum = 'I8D2'", "untqty"));
    }

    @Test
    public void refreshFindsTheDetailInTheTruckCacheAndChangesItsProperties() throws MocaException {
        truck();
        String refresh = "refresh host receipt asn where untcas = 0 and untpak = 0 and " + TRUCK;
        // no cache for the truck before the pre-processing
        assertEquals(502, errorOf(refresh + " and dtlnum = 'I8D1'").getErrorCode());
        ctx().executeCommand("pre process host receipt asn where trntyp = 'R' and " + TRUCK);
        sql("insert into supmst (supnum, client_id) values ('I8S', '----')");
        ctx().executeCommand(refresh + " and dtlnum = 'I8D1' and lotnum = 'I8LOT2' and supnum = 'I8S'");
        assertEquals("I8LOT2", first("select lotnum from invdtl where dtlnum = 'I8D1'", "lotnum"));
        // refreshed once: not found again
        assertEquals(502, errorOf(refresh + " and dtlnum = 'I8D1'").getErrorCode());
        // found by its load when no detail number is given: two details on it, so no single match
        assertEquals(502, errorOf(refresh + " and lodnum = 'I8L1'").getErrorCode());
        assertEquals(502, errorOf(refresh + " and dtlnum = 'I8DX'").getErrorCode());
        assertEquals(2005, errorOf("refresh host receipt asn where untcas = 0 and untpak = 0 and wh_id = 'I8AW'")
                .getErrorCode());
        // any other transaction type only drops the cache
        ctx().executeCommand("post process host receipt asn where trntyp = 'A' and " + TRUCK);
        assertEquals(502, errorOf(refresh + " and dtlnum = 'I8D1'").getErrorCode());
    }

    @Test
    public void refreshGivesADetailWithoutDistroTheDistroPassed() throws MocaException {
        truck();
        ctx().executeCommand("pre process host receipt asn where trntyp = 'R' and " + TRUCK);
        ctx().executeCommand("refresh host receipt asn where untcas = 0 and untpak = 0 and dtlnum = 'I8D1'"
                + " and distro_id = 'I8DST' and " + TRUCK);
        assertEquals("I8DST", first("select distro_id from invdtl where dtlnum = 'I8D1'", "distro_id"));
    }

    @Test
    public void changeHostReceiptAsnChangesTheDetailOfTheTruck() throws MocaException {
        truck();
        ctx().executeCommand("pre process host receipt asn where trntyp = 'R' and " + TRUCK);
        ctx().executeCommand("change host receipt asn where untcas = 2 and untpak = 0 and dtlnum = 'I8D2' and " + TRUCK);
        assertEquals("2", first("select untcas from invdtl where dtlnum = 'I8D2'", "untcas"));
        assertEquals(2005, errorOf("change host receipt asn where untcas = 2 and untpak = 0 and trknum = 'I8T1'")
                .getErrorCode());
    }

    @Test
    public void warehouseInventoryLevelsTakeEachManifestLineWithItsOwnReceiptLine() throws MocaException {
        try {
            sql("insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, prc_for_rps_flg) values ('I8P1', 'C1', 'I8IW', 1)");
            // two manifests with a line 1 of the part: the first received on I8RI1 (4 of 10), the second not yet (5)
            for (String m : new String[] { "I8RIM1|10", "I8RIM2|5" }) {
                String[] v = m.split("\\|");
                sql("insert into rimhdr (invnum, client_id, supnum, wh_id) values ('" + v[0] + "', 'C1', 'I8S', 'I8IW')");
                sql("insert into rimlin (invnum, invlin, invsln, prtnum, client_id, supnum, wh_id, expqty) values ('" + v[0]
                        + "', '1', '0', 'I8P1', 'C1', 'I8S', 'I8IW', " + v[1] + ")");
            }
            sql("insert into rcvinv (invnum, po_num, trknum, client_id, supnum, wh_id) values ('I8RI1', 'I8RIM1', 'I8RT',"
                    + " 'C1', 'I8S', 'I8IW')");
            sql("insert into rcvlin (invnum, invlin, invsln, trknum, prtnum, client_id, supnum, wh_id, expqty, rcvqty)"
                    + " values ('I8RI1', '1', '0', 'I8RT', 'I8P1', 'C1', 'I8S', 'I8IW', 10, 4)");
            MocaResults rs = ctx().executeCommand("warehouse inventory levels where wh_id = 'I8IW'");
            rs.next();
            assertEquals(11, rs.getInt("exp_rcpt_qty"));
        }
        finally {
            ctx().rollback();
            for (String t : new String[] { "rimhdr", "rimlin", "rcvinv", "rcvlin" }) {
                ctx().executeCommand("[delete from " + t + " where wh_id = 'I8IW'] catch(-1403)");
            }
            ctx().executeCommand("[delete from prtmst where wh_id_tmpl = 'I8IW'] catch(-1403)");
            ctx().commit();
        }
    }

    @Test
    public void warehouseInventoryLevelsSumsTheQuantitiesOfFlaggedParts() throws MocaException {
        try {
            sql("insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, prc_for_rps_flg) values ('I8P1', 'C1', 'I8IW', 1)");
            sql("insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, prc_for_rps_flg) values ('I8P2', 'C1', 'I8IW', 1)");
            sql("insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, prc_for_rps_flg) values ('I8P3', 'C1', 'I8IW', 0)");
            sql("insert into ord_line (client_id, ordnum, ordlin, ordsln, prtnum, prt_client_id, wh_id, ordqty)"
                    + " values ('C1', 'I8O1', '001', '0000', 'I8P1', 'C1', 'I8IW', 5)");
            sql("insert into shipment_line (prtnum, prt_client_id, wh_id, pckqty) values ('I8P1', 'C1', 'I8IW', 3)");
            sql("insert into aremst (arecod, wh_id) values ('I8A', 'I8IW')");
            sql("insert into locmst (arecod, stoloc, wh_id, locsts, useflg, pckflg, cipflg)"
                    + " values ('I8A', 'I8LOC', 'I8IW', 'E', 1, 1, 0)");
            sql("insert into invsum (arecod, stoloc, wh_id, prtnum, prt_client_id, untqty, comqty)"
                    + " values ('I8A', 'I8LOC', 'I8IW', 'I8P1', 'C1', 10, 2)");
            sql("insert into inv_intransit (prtnum, prt_client_id, wh_id, untqty, processed_flg)"
                    + " values ('I8P2', 'C1', 'I8IW', 4, 0)");
            sql("insert into rcvlin (prtnum, client_id, wh_id, expqty, rcvqty, invnum) values ('I8P2', 'C1', 'I8IW', 6, 1, 'I8INV9')");
            MocaResults rs = ctx().executeCommand("warehouse inventory levels where wh_id = 'I8IW'");
            Map<String, String> m = new TreeMap<String, String>();
            while (rs.next()) {
                m.put(rs.getString("prtnum"), rs.getInt("on_order_qty") + "/" + rs.getInt("wh_onhand_qty") + "/"
                        + rs.getInt("in_process_qty") + "/" + rs.getInt("in_transit_qty") + "/" + rs.getInt("exp_rcpt_qty"));
            }
            assertEquals("{I8P1=8/10/2/0/0, I8P2=0/0/0/4/5}", m.toString());
            // the flags were reset: nothing to send the next time
            assertEquals(0, ctx().executeCommand("warehouse inventory levels where wh_id = 'I8IW'").getRowCount());
        }
        finally {
            ctx().rollback();
            for (String t : new String[] { "ord_line", "shipment_line", "aremst", "locmst", "invsum", "inv_intransit",
                    "rcvlin" }) {
                ctx().executeCommand("[delete from " + t + " where wh_id = 'I8IW'] catch(-1403)");
            }
            ctx().executeCommand("[delete from prtmst where wh_id_tmpl = 'I8IW'] catch(-1403)");
            ctx().commit();
        }
    }
}
