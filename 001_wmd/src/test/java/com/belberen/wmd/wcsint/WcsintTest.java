/*
 * Tests the WCS integration commands: the configuration caches, inventory discrepancy processing
 * and line inventory creation. Each test seeds tables with sql(), runs a command through ctx(),
 * and compares values read back with rows() or first(). wcsConfig() seeds the WCS master and
 * move-event map that the cache refreshes load; footprint() gives the part a default footprint.
 * The map cache is refreshed after the rows are inserted and before the command that looks up
 * events. LINE is the shared line inventory command, and each test adds the arguments it needs.
 */
package com.belberen.wmd.wcsint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.wmd.CommandTestSupport;

import org.junit.Test;

/**
 * WCS integration (configuration caches, inventory discrepancies, line inventory), run by
 * their command strings.
 */
public class WcsintTest extends CommandTestSupport {

    /**
     * Columns are joined with "|" and rows with ",". A comma goes before a row's first column
     * whenever something has already been written, so "RPWLA|M" followed by "RPWLC|A" gives
     * "RPWLA|M,RPWLC|A".
     */
    private static String rows(String select) throws MocaException {
        MocaResults rs = ctx().executeSQL(select);
        StringBuilder sb = new StringBuilder();
        while (rs.next()) {
            for (int i = 0; i < rs.getColumnCount(); i++) {
                sb.append(i > 0 ? "|" : sb.length() > 0 ? "," : "").append(rs.getString(i));
            }
        }
        return sb.toString();
    }

    private void wcsConfig() throws MocaException {
        // An 'A' row puts RPWCV1 in area RPWCONV, and an 'L' row puts RPWCV2 there with
        // putaway_flg 1. A 'W' row with no location ties RPWWCS to RPWSYS, and an inbound INVMOV
        // map gives event RPWEVT.
        sql("insert into wcsmst (wh_id, wcs_id, wcs_sys_id, stoloc, arecod, load) values ('RPWWW', 'RPWWCS', 'RPWSYS',"
                + " 'RPWCV1', 'RPWCONV', 'A')");
        sql("insert into wcsmst (wh_id, wcs_id, wcs_sys_id, stoloc, arecod, load, putaway_flg) values ('RPWWW',"
                + " 'RPWWCS', 'RPWSYS', 'RPWCV2', 'RPWCONV', 'L', 1)");
        sql("insert into wcsmst (wh_id, wcs_id, wcs_sys_id, load) values ('RPWWW', 'RPWWCS', 'RPWSYS', 'W')");
        sql("insert into wcs_mov_inv_map (wh_id, wcs_id, evt_typ, direction, evt_id) values ('RPWWW', 'RPWWCS',"
                + " 'INVMOV', 'I', 'RPWEVT')");
    }

    @Test
    public void refreshingTheWcsCacheMapsLocationsAreasAndSystems() throws MocaException {
        wcsConfig();
        MocaResults rs = ctx().executeCommand("refresh wcs mst cache");
        assertTrue(rs.getRowCount() >= 3);
        // The cache is read after the refresh so it sees the rows just inserted.
        WcsMstCache cache = new WcsMstCache(ctx());
        rs = cache.getWcsMst("RPWWW", "RPWCV2");
        rs.next();
        assertEquals("RPWWCS", rs.getString("wcs_id"));
        assertTrue(rs.getBoolean("enabled"));
        // an area maps to its 'A' location; a 'W' row maps the WCS to its system
        rs = cache.getWcsMstArecod("RPWWW", "RPWCONV");
        rs.next();
        assertEquals("RPWSYS", rs.getString("wcs_sys_id"));
        rs = cache.getWcsMstWcs("RPWWW", "RPWWCS");
        rs.next();
        assertEquals("RPWSYS", rs.getString("wcs_sys_id"));
        // An unknown location still yields a row, marked not enabled.
        rs = cache.getWcsMst("RPWWW", "RPWNOLOC");
        rs.next();
        assertEquals(false, rs.getBoolean("enabled"));
    }

    @Test
    public void refreshingTheEventMapGivesAMoveIntoTheWcsItsInboundEvent() throws MocaException {
        wcsConfig();
        ctx().executeCommand("refresh wcs mov inv map cache");
        // RPWRACK is outside the WCS and RPWCV2 is its 'L' location, so the move is inbound, and
        // putaway_flg 1 comes from that row.
        String cmd = "get wcs_move_evt_config where wh_id = 'RPWWW' and srcloc = 'RPWRACK' and dstloc = 'RPWCV2'";
        MocaResults rs = ctx().executeCommand(cmd);
        assertEquals(1, rs.getRowCount());
        rs.next();
        assertEquals("RPWEVT", rs.getString("evt_id"));
        assertEquals("RPWSYS", rs.getString("wcs_sys_id"));
        assertEquals(1, rs.getInt("putaway_flg"));
        // the WCS that reports the move gets no event for it
        rs = ctx().executeCommand(cmd + " and wcs_id = 'RPWWCS'");
        rs.next();
        assertEquals(false, rs.getBoolean("enabled"));
    }

    @Test
    public void discrepanciesLogLoadsMissingOnEitherSideAndDifferingFields() throws MocaException {
        sql("insert into wcs_are (wcs_id, wh_id, arecod) values ('RPWWCS', 'RPWWW', 'RPWCONV')");
        sql("insert into wcs_inv_rec_config (wcs_id, wh_id, fld) values ('RPWWCS', 'RPWWW', 'prtnum')");
        sql("insert into locmst (stoloc, wh_id, arecod) values ('RPWCV1', 'RPWWW', 'RPWCONV')");
        // WMD holds loads A, B and D, all of part P1. The WCS snapshot holds B and D, with D under
        // part P2, plus C. prtnum is the field compared.
        String[][] wmd = {{"RPWLA", "RPWP1"}, {"RPWLB", "RPWP1"}, {"RPWLD", "RPWP1"}};
        for (String[] l : wmd) {
            sql("insert into invlod (lodnum, stoloc, wh_id) values ('" + l[0] + "', 'RPWCV1', 'RPWWW')");
            sql("insert into invsub (subnum, lodnum) values ('" + l[0] + "S', '" + l[0] + "')");
            sql("insert into invdtl (dtlnum, subnum, prtnum, untqty) values ('" + l[0] + "D', '" + l[0] + "S', '" + l[1] + "', 5)");
        }
        String[][] wcs = {{"RPWLB", "RPWP1"}, {"RPWLC", "RPWP1"}, {"RPWLD", "RPWP2"}};
        for (String[] l : wcs) {
            sql("insert into wcs_disc_snap (tran_id, wcs_id, lodnum, stoloc, prtnum) values (1107, 'RPWWCS', '"
                    + l[0] + "', 'RPWCV1', '" + l[1] + "')");
        }
        ctx().executeCommand("process discrepancies where wcs_id = 'RPWWCS' and tran_id = 1107 and wh_id = 'RPWWW'");
        // A, seen only in WMD, gets M; C, seen only in the WCS, gets A; D, whose prtnum differs,
        // gets D; B matches and is not logged.
        assertEquals("RPWLA|M,RPWLC|A,RPWLD|D", rows("select l.lodnum, l.disc_typ from wcs_disc_hdr h, wcs_disc_lpn l"
                + " where l.hdr_id = h.hdr_id and h.tran_id = 1107 order by l.lodnum"));
        // The one attribute row holds the field name with the WMD and WCS values.
        assertEquals("prtnum|RPWP1|RPWP2", rows("select a.attr_nam, a.wms_val, a.wcs_val from wcs_disc_attr a,"
                + " wcs_disc_lpn l, wcs_disc_hdr h where a.lpn_id = l.lpn_id and l.hdr_id = h.hdr_id and h.tran_id = 1107"));
        // snapshot rows of loads that matched are purged
        assertEquals("RPWLC,RPWLD", rows("select lodnum from wcs_disc_snap where tran_id = 1107 order by lodnum"));
        // Leaving out tran_id gives 2005.
        assertEquals(2005, errorOf("process discrepancies where wcs_id = 'RPWWCS' and wh_id = 'RPWWW'").getErrorCode());
    }

    private static final String LINE = "create line inv where wh_id = 'RPWWW' and prtnum = 'RPWP' and prt_client_id = 'RPWC'"
            + " and untqty = 24 and invsts = 'A' and lodnum = 'RPWLX'";

    /** The part's default footprint: cases of 24, packs of 6. */
    private static void footprint() throws MocaException {
        // Default footprint RPWF with a case detail of 24 and a pack detail of 6, which become
        // untcas 24 and untpak 6 on the new detail.
        sql("insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('RPWP', 'RPWC', 'RPWWW',"
                + " 'RPWF', 1)");
        String dtl = "insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, untqty, cas_flg, pak_flg) values (";
        sql(dtl + "'RPWP', 'RPWC', 'RPWWW', 'RPWF', 24, 1, 0)");
        sql(dtl + "'RPWP', 'RPWC', 'RPWWW', 'RPWF', 6, 0, 1)");
    }

    @Test
    public void lineInventoryForALoadIsCreatedAtItsLocation() throws MocaException {
        footprint();
        // footprint and unit counts come from the part
        ctx().executeCommand(LINE + " and dstloc = 'RPWCV1'");
        assertEquals("RPWCV1 24 24 6 RPWF", first("select l.stoloc || ' ' || to_char(d.untqty) || ' ' || to_char(d.untcas)"
                + " || ' ' || to_char(d.untpak) || ' ' || d.ftpcod i from invlod l, invsub s, invdtl d where l.lodnum = 'RPWLX'"
                + " and s.lodnum = l.lodnum and d.subnum = s.subnum", "i"));
        // without a work order the load's location is required
        assertEquals(2005, errorOf(LINE).getErrorCode());
    }

    @Test
    public void aLoadPutAwayIntoAWcsLogsTheWcsInboundMoveEvent() throws MocaException {
        footprint();
        wcsConfig();
        // A storable, usable location in the WCS area, which the put-away allocates as the load's
        // next location.
        sql("insert into locmst (stoloc, wh_id, arecod, stoflg, useflg) values ('RPWCV2', 'RPWWW', 'RPWCONV', 1, 1)");
        ctx().executeCommand("refresh wcs mov inv map cache");
        // the load goes to the location allocated for it, in the WCS: the move is that WCS's inbound event
        ctx().executeCommand(LINE + " and dstloc = 'RPWCV1' and ptway_flg = 1 and wcs_id = 'RPWLINE'");
        // The event's srcloc is the wcs_id given, its dstloc is RPWCV1 and its nxtloc the
        // allocated RPWCV2; the invmov row points at RPWCV2 as well.
        assertEquals("RPWEVT RPWSYS RPWLINE RPWCV1 RPWCV2 24", first("select evt_id || ' ' || wcs_sys_id || ' ' || srcloc"
                + " || ' ' || dstloc || ' ' || nxtloc || ' ' || to_char(untqty) e from sl_evt_log where lodnum = 'RPWLX'", "e"));
        assertEquals("RPWCV2", first("select stoloc from invmov where lodnum = 'RPWLX'", "stoloc"));
    }

    @Test
    public void lineInventoryOfAWorkOrderIsIdentifiedOnItsProductionLineFromItsComponents() throws MocaException {
        sql("insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('RPWP', 'RPWC', 'RPWWW',"
                + " 'RPWF', 1)");
        // The production line stages components at RPWPLS, and the work order uses two RPWCMP
        // components per unit made.
        sql("insert into prdlin_mst (prdlin, wh_id, stgloc, prcare) values ('RPWPL', 'RPWWW', 'RPWPLS', 'RPWPRC')");
        sql("insert into wkohdr (wkonum, wkorev, client_id, wh_id, prdlin, wkosts) values ('RPWWK', '0', 'RPWC', 'RPWWW',"
                + " 'RPWPL', 'I')");
        sql("insert into wkodtl (wkonum, wkorev, client_id, wh_id, wkolin, seqnum, prtnum, prt_client_id, bom_cnsqty)"
                + " values ('RPWWK', '0', 'RPWC', 'RPWWW', '0001', 0, 'RPWCMP', 'RPWC', 2)");
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('RPWCL', 'RPWPLS', 'RPWWW')");
        sql("insert into invsub (subnum, lodnum) values ('RPWCS', 'RPWCL')");
        // The replace turns "RPWCD1', 30" into "RPWCD1', 'RPWCS', 'RPWCMP', 'RPWC', 30", so two
        // details of 30 and 20 are placed on the staging load.
        for (String d : new String[] { "RPWCD1', 30", "RPWCD2', 20" }) {
            sql("insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty) values ('" + d.replace("', ", "', 'RPWCS',"
                    + " 'RPWCMP', 'RPWC', ") + ")");
        }
        ctx().executeCommand(LINE + " and wkonum = 'RPWWK' and wkorev = '0' and client_id = 'RPWC' and prdlin = 'RPWPL'");
        // The new load is placed at the production line itself, with the 24 units.
        assertEquals("RPWPL 24", first("select l.stoloc || ' ' || to_char(d.untqty) i from invlod l, invsub s, invdtl d"
                + " where l.lodnum = 'RPWLX' and s.lodnum = l.lodnum and d.subnum = s.subnum", "i"));
        // two components a unit: 48 taken from the line's staging location, the first detail emptied
        assertEquals("RPWCD2 2", first("select dtlnum || ' ' || to_char(untqty) i from invdtl where prtnum = 'RPWCMP'", "i"));
        // The work order's delivered total becomes 24.
        assertEquals("24", first("select to_char(tot_dlvqty) q from wkohdr where wkonum = 'RPWWK'", "q"));
    }

    @Test
    public void discrepanciesLeaveOutLoadsOfAnotherWarehouse() throws MocaException {
        sql("insert into wcs_are (wcs_id, wh_id, arecod) values ('RPWWCS', 'RPWWW', 'RPWCONV')");
        sql("insert into wcs_inv_rec_config (wcs_id, wh_id, fld) values ('RPWWCS', 'RPWWW', 'prtnum')");
        // another warehouse has an area of the same code
        sql("insert into locmst (stoloc, wh_id, arecod) values ('RPWCV1', 'RPWWY', 'RPWCONV')");
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('RPWLY', 'RPWCV1', 'RPWWY')");
        sql("insert into invsub (subnum, lodnum) values ('RPWLYS', 'RPWLY')");
        sql("insert into invdtl (dtlnum, subnum, prtnum, untqty) values ('RPWLYD', 'RPWLYS', 'RPWP1', 5)");
        ctx().executeCommand("process discrepancies where wcs_id = 'RPWWCS' and tran_id = 1108 and wh_id = 'RPWWW'");
        assertEquals("0", first("select count(*) n from wcs_disc_hdr h, wcs_disc_lpn l where l.hdr_id = h.hdr_id"
                + " and h.tran_id = 1108", "n"));
    }

    @Test
    public void lineInventoryOfAWorkOrderLeavesValuesNotGivenUnset() throws MocaException {
        sql("insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('RPWP', 'RPWC', 'RPWWW',"
                + " 'RPWF', 1)");
        sql("insert into prdlin_mst (prdlin, wh_id, stgloc, prcare) values ('RPWPL', 'RPWWW', 'RPWPLS', 'RPWPRC')");
        sql("insert into wkohdr (wkonum, wkorev, client_id, wh_id, prdlin, wkosts) values ('RPWWK', '0', 'RPWC', 'RPWWW',"
                + " 'RPWPL', 'I')");
        // One component per unit, with exactly 24 on hand.
        sql("insert into wkodtl (wkonum, wkorev, client_id, wh_id, wkolin, seqnum, prtnum, prt_client_id, bom_cnsqty)"
                + " values ('RPWWK', '0', 'RPWC', 'RPWWW', '0001', 0, 'RPWCMP', 'RPWC', 1)");
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('RPWCL', 'RPWPLS', 'RPWWW')");
        sql("insert into invsub (subnum, lodnum) values ('RPWCS', 'RPWCL')");
        sql("insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty) values ('RPWCD1', 'RPWCS', 'RPWCMP',"
                + " 'RPWC', 24)");
        ctx().executeCommand(LINE + " and wkonum = 'RPWWK' and wkorev = '0' and client_id = 'RPWC' and prdlin = 'RPWPL'");
        // no lot, origin or attribute given: none is the text null
        assertEquals("0", first("select count(*) n from invlod l, invsub s, invdtl d where l.lodnum = 'RPWLX'"
                + " and s.lodnum = l.lodnum and d.subnum = s.subnum and 'null' in (d.lotnum, d.orgcod, d.inv_attr_str1)", "n"));
    }
}
