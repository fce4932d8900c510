package com.belberen.wmd.wcsint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.wmd.CommandTestSupport;

import org.junit.Test;

/**
 * I11: WCS integration (configuration caches, inventory discrepancies, line inventory), run by
 * their command strings.
 */
public class WcsintTest extends CommandTestSupport {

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
        sql("insert into wcsmst (wh_id, wcs_id, wcs_sys_id, stoloc, arecod, load) values ('I11WW', 'I11WCS', 'I11SYS',"
                + " 'I11CV1', 'I11CONV', 'A')");
        sql("insert into wcsmst (wh_id, wcs_id, wcs_sys_id, stoloc, arecod, load, putaway_flg) values ('I11WW',"
                + " 'I11WCS', 'I11SYS', 'I11CV2', 'I11CONV', 'L', 1)");
        sql("insert into wcsmst (wh_id, wcs_id, wcs_sys_id, load) values ('I11WW', 'I11WCS', 'I11SYS', 'W')");
        sql("insert into wcs_mov_inv_map (wh_id, wcs_id, evt_typ, direction, evt_id) values ('I11WW', 'I11WCS',"
                + " 'INVMOV', 'I', 'I11EVT')");
    }

    @Test
    public void refreshingTheWcsCacheMapsLocationsAreasAndSystems() throws MocaException {
        wcsConfig();
        MocaResults rs = ctx().executeCommand("refresh wcs mst cache");
        assertTrue(rs.getRowCount() >= 3);
        WcsMstCache cache = new WcsMstCache(ctx());
        rs = cache.getWcsMst("I11WW", "I11CV2");
        rs.next();
        assertEquals("I11WCS", rs.getString("wcs_id"));
        assertTrue(rs.getBoolean("enabled"));
        // an area maps to its 'A' location; a 'W' row maps the WCS to its system
        rs = cache.getWcsMstArecod("I11WW", "I11CONV");
        rs.next();
        assertEquals("I11SYS", rs.getString("wcs_sys_id"));
        rs = cache.getWcsMstWcs("I11WW", "I11WCS");
        rs.next();
        assertEquals("I11SYS", rs.getString("wcs_sys_id"));
        rs = cache.getWcsMst("I11WW", "I11NOLOC");
        rs.next();
        assertEquals(false, rs.getBoolean("enabled"));
    }

    @Test
    public void refreshingTheEventMapGivesAMoveIntoTheWcsItsInboundEvent() throws MocaException {
        wcsConfig();
        ctx().executeCommand("refresh wcs mov inv map cache");
        String cmd = "get wcs_move_evt_config where wh_id = 'I11WW' and srcloc = 'I11RACK' and dstloc = 'I11CV2'";
        MocaResults rs = ctx().executeCommand(cmd);
        assertEquals(1, rs.getRowCount());
        rs.next();
        assertEquals("I11EVT", rs.getString("evt_id"));
        assertEquals("I11SYS", rs.getString("wcs_sys_id"));
        assertEquals(1, rs.getInt("putaway_flg"));
        // the WCS that reports the move gets no event for it
        rs = ctx().executeCommand(cmd + " and wcs_id = 'I11WCS'");
        rs.next();
        assertEquals(false, rs.getBoolean("enabled"));
    }

    @Test
    public void discrepanciesLogLoadsMissingOnEitherSideAndDifferingFields() throws MocaException {
        sql("insert into wcs_are (wcs_id, wh_id, arecod) values ('I11WCS', 'I11WW', 'I11CONV')");
        sql("insert into wcs_inv_rec_config (wcs_id, wh_id, fld) values ('I11WCS', 'I11WW', 'prtnum')");
        sql("insert into locmst (stoloc, wh_id, arecod) values ('I11CV1', 'I11WW', 'I11CONV')");
        String[][] wmd = {{"I11LA", "I11P1"}, {"I11LB", "I11P1"}, {"I11LD", "I11P1"}};
        for (String[] l : wmd) {
            sql("insert into invlod (lodnum, stoloc, wh_id) values ('" + l[0] + "', 'I11CV1', 'I11WW')");
            sql("insert into invsub (subnum, lodnum) values ('" + l[0] + "S', '" + l[0] + "')");
            sql("insert into invdtl (dtlnum, subnum, prtnum, untqty) values ('" + l[0] + "D', '" + l[0] + "S', '" + l[1] + "', 5)");
        }
        String[][] wcs = {{"I11LB", "I11P1"}, {"I11LC", "I11P1"}, {"I11LD", "I11P2"}};
        for (String[] l : wcs) {
            sql("insert into wcs_disc_snap (tran_id, wcs_id, lodnum, stoloc, prtnum) values (1107, 'I11WCS', '"
                    + l[0] + "', 'I11CV1', '" + l[1] + "')");
        }
        ctx().executeCommand("process discrepancies where wcs_id = 'I11WCS' and tran_id = 1107 and wh_id = 'I11WW'");
        assertEquals("I11LA|M,I11LC|A,I11LD|D", rows("select l.lodnum, l.disc_typ from wcs_disc_hdr h, wcs_disc_lpn l"
                + " where l.hdr_id = h.hdr_id and h.tran_id = 1107 order by l.lodnum"));
        assertEquals("prtnum|I11P1|I11P2", rows("select a.attr_nam, a.wms_val, a.wcs_val from wcs_disc_attr a,"
                + " wcs_disc_lpn l, wcs_disc_hdr h where a.lpn_id = l.lpn_id and l.hdr_id = h.hdr_id and h.tran_id = 1107"));
        // snapshot rows of loads that matched are purged
        assertEquals("I11LC,I11LD", rows("select lodnum from wcs_disc_snap where tran_id = 1107 order by lodnum"));
        assertEquals(2005, errorOf("process discrepancies where wcs_id = 'I11WCS' and wh_id = 'I11WW'").getErrorCode());
    }

    private static final String LINE = "create line inv where wh_id = 'I11WW' and prtnum = 'I11P' and prt_client_id = 'I11C'"
            + " and untqty = 24 and invsts = 'A' and lodnum = 'I11LX'";

    /** The part's default footprint: cases of 24, packs of 6. */
    private static void footprint() throws MocaException {
        sql("insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('I11P', 'I11C', 'I11WW',"
                + " 'I11F', 1)");
        String dtl = "insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, untqty, cas_flg, pak_flg) values (";
        sql(dtl + "'I11P', 'I11C', 'I11WW', 'I11F', 24, 1, 0)");
        sql(dtl + "'I11P', 'I11C', 'I11WW', 'I11F', 6, 0, 1)");
    }

    @Test
    public void lineInventoryForALoadIsCreatedAtItsLocation() throws MocaException {
        footprint();
        // footprint and unit counts come from the part
        ctx().executeCommand(LINE + " and dstloc = 'I11CV1'");
        assertEquals("I11CV1 24 24 6 I11F", first("select l.stoloc || ' ' || to_char(d.untqty) || ' ' || to_char(d.untcas)"
                + " || ' ' || to_char(d.untpak) || ' ' || d.ftpcod i from invlod l, invsub s, invdtl d where l.lodnum = 'I11LX'"
                + " and s.lodnum = l.lodnum and d.subnum = s.subnum", "i"));
        // without a work order the load's location is required
        assertEquals(2005, errorOf(LINE).getErrorCode());
    }

    @Test
    public void aLoadPutAwayIntoAWcsLogsTheWcsInboundMoveEvent() throws MocaException {
        footprint();
        wcsConfig();
        sql("insert into locmst (stoloc, wh_id, arecod, stoflg, useflg) values ('I11CV2', 'I11WW', 'I11CONV', 1, 1)");
        ctx().executeCommand("refresh wcs mov inv map cache");
        // the load goes to the location allocated for it, in the WCS: the move is that WCS's inbound event
        ctx().executeCommand(LINE + " and dstloc = 'I11CV1' and ptway_flg = 1 and wcs_id = 'I11LINE'");
        assertEquals("I11EVT I11SYS I11LINE I11CV1 I11CV2 24", first("select evt_id || ' ' || wcs_sys_id || ' ' || srcloc"
                + " || ' ' || dstloc || ' ' || nxtloc || ' ' || to_char(untqty) e from sl_evt_log where lodnum = 'I11LX'", "e"));
        assertEquals("I11CV2", first("select stoloc from invmov where lodnum = 'I11LX'", "stoloc"));
    }

    @Test
    public void lineInventoryOfAWorkOrderIsIdentifiedOnItsProductionLineFromItsComponents() throws MocaException {
        sql("insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('I11P', 'I11C', 'I11WW',"
                + " 'I11F', 1)");
        sql("insert into prdlin_mst (prdlin, wh_id, stgloc, prcare) values ('I11PL', 'I11WW', 'I11PLS', 'I11PRC')");
        sql("insert into wkohdr (wkonum, wkorev, client_id, wh_id, prdlin, wkosts) values ('I11WK', '0', 'I11C', 'I11WW',"
                + " 'I11PL', 'I')");
        sql("insert into wkodtl (wkonum, wkorev, client_id, wh_id, wkolin, seqnum, prtnum, prt_client_id, bom_cnsqty)"
                + " values ('I11WK', '0', 'I11C', 'I11WW', '0001', 0, 'I11CMP', 'I11C', 2)");
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('I11CL', 'I11PLS', 'I11WW')");
        sql("insert into invsub (subnum, lodnum) values ('I11CS', 'I11CL')");
        for (String d : new String[] { "I11CD1', 30", "I11CD2', 20" }) {
            sql("insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty) values ('" + d.replace("', ", "', 'I11CS',"
                    + " 'I11CMP', 'I11C', ") + ")");
        }
        ctx().executeCommand(LINE + " and wkonum = 'I11WK' and wkorev = '0' and client_id = 'I11C' and prdlin = 'I11PL'");
        assertEquals("I11PL 24", first("select l.stoloc || ' ' || to_char(d.untqty) i from invlod l, invsub s, invdtl d"
                + " where l.lodnum = 'I11LX' and s.lodnum = l.lodnum and d.subnum = s.subnum", "i"));
        // two components a unit: 48 taken from the line's staging location, the first detail emptied
        assertEquals("I11CD2 2", first("select dtlnum || ' ' || to_char(untqty) i from invdtl where prtnum = 'I11CMP'", "i"));
        assertEquals("24", first("select to_char(tot_dlvqty) q from wkohdr where wkonum = 'I11WK'", "q"));
    }

    @Test
    public void discrepanciesLeaveOutLoadsOfAnotherWarehouse() throws MocaException {
        sql("insert into wcs_are (wcs_id, wh_id, arecod) values ('I11WCS', 'I11WW', 'I11CONV')");
        sql("insert into wcs_inv_rec_config (wcs_id, wh_id, fld) values ('I11WCS', 'I11WW', 'prtnum')");
        // another warehouse has an area of the same code
        sql("insert into locmst (stoloc, wh_id, arecod) values ('I11CV1', 'I11WY', 'I11CONV')");
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('I11LY', 'I11CV1', 'I11WY')");
        sql("insert into invsub (subnum, lodnum) values ('I11LYS', 'I11LY')");
        sql("insert into invdtl (dtlnum, subnum, prtnum, untqty) values ('I11LYD', 'I11LYS', 'I11P1', 5)");
        ctx().executeCommand("process discrepancies where wcs_id = 'I11WCS' and tran_id = 1108 and wh_id = 'I11WW'");
        assertEquals("0", first("select count(*) n from wcs_disc_hdr h, wcs_disc_lpn l where l.hdr_id = h.hdr_id"
                + " and h.tran_id = 1108", "n"));
    }

    @Test
    public void lineInventoryOfAWorkOrderLeavesValuesNotGivenUnset() throws MocaException {
        sql("insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('I11P', 'I11C', 'I11WW',"
                + " 'I11F', 1)");
        sql("insert into prdlin_mst (prdlin, wh_id, stgloc, prcare) values ('I11PL', 'I11WW', 'I11PLS', 'I11PRC')");
        sql("insert into wkohdr (wkonum, wkorev, client_id, wh_id, prdlin, wkosts) values ('I11WK', '0', 'I11C', 'I11WW',"
                + " 'I11PL', 'I')");
        sql("insert into wkodtl (wkonum, wkorev, client_id, wh_id, wkolin, seqnum, prtnum, prt_client_id, bom_cnsqty)"
                + " values ('I11WK', '0', 'I11C', 'I11WW', '0001', 0, 'I11CMP', 'I11C', 1)");
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('I11CL', 'I11PLS', 'I11WW')");
        sql("insert into invsub (subnum, lodnum) values ('I11CS', 'I11CL')");
        sql("insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty) values ('I11CD1', 'I11CS', 'I11CMP',"
                + " 'I11C', 24)");
        ctx().executeCommand(LINE + " and wkonum = 'I11WK' and wkorev = '0' and client_id = 'I11C' and prdlin = 'I11PL'");
        // no lot, origin or attribute given: none is the text null
        assertEquals("0", first("select count(*) n from invlod l, invsub s, invdtl d where l.lodnum = 'I11LX'"
                + " and s.lodnum = l.lodnum and d.subnum = s.subnum and 'null' in (d.lotnum, d.orgcod, d.inv_attr_str1)", "n"));
    }
}
