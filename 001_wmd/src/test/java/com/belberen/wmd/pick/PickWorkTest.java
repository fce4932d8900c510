package com.belberen.wmd.pick;

import static org.junit.Assert.assertEquals;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.wmd.CommandTestSupport;

import org.junit.Test;

/**
 * I10: change pick work / change pick work header / change pick work detail, process inventory
 * detail swap and process inventory detail swap within load, run by their command strings.
 * The changes go through the server's 'change record', which finds a row by its table's primary
 * key: those tests run once the schema gives pckwrk_hdr, pckwrk_dtl, invdtl and invdtl_pck one.
 */
public class PickWorkTest extends CommandTestSupport {

    /** Pick I10WR1 (10 units, details I10WD1 6 + I10WD2 4) of shipment I10SH; I10WR2 of another. */
    private void insertPicks() throws MocaException {
        sql("insert into pckwrk_hdr (wrkref, pcksts, pckqty, appqty, wh_id) values ('I10WR1', 'P', 10, 0, 'I10W')");
        sql("insert into pckwrk_hdr (wrkref, pcksts, pckqty, appqty, wh_id) values ('I10WR2', 'P', 4, 0, 'I10W')");
        String dtl = "insert into pckwrk_dtl (wrkref_dtl, wrkref, pckqty, appqty, ship_id) values (";
        sql(dtl + "'I10WD1', 'I10WR1', 6, 0, 'I10SH')");
        sql(dtl + "'I10WD2', 'I10WR1', 4, 0, 'I10SH')");
        sql(dtl + "'I10WD3', 'I10WR2', 4, 0, 'I10SX')");
    }

    @Test
    public void changesThePicksTheFilterFinds() throws MocaException {
        insertPicks();
        ctx().executeCommand("change pick work where filter_columns = 'ship_id' and filter_values = 'I10SH'"
                + " and pcksts = 'R'");
        assertEquals("R", query("select pcksts from pckwrk_hdr where wrkref = 'I10WR1'").getString("pcksts"));
        assertEquals("P", query("select pcksts from pckwrk_hdr where wrkref = 'I10WR2'").getString("pcksts"));
        // a detail quantity goes to each detail found, and the header is summed again
        ctx().executeCommand("change pick work where filter_columns = 'ship_id' and filter_values = 'I10SH'"
                + " and dtl_pckqty = 3");
        assertEquals(6, query("select sum(pckqty) q from pckwrk_dtl where wrkref = 'I10WR1'").getInt("q"));
        assertEquals(6, query("select pckqty from pckwrk_hdr where wrkref = 'I10WR1'").getInt("pckqty"));
    }

    @Test
    public void changeWritesAValueHoldingATableAliasAsGiven() throws MocaException {
        insertPicks();
        ctx().executeCommand("change pick work where filter_columns = 'ship_id' and filter_values = 'I10SH'"
                + " and assign_grp = 'hdr_grp1'");
        assertEquals("hdr_grp1", query("select assign_grp from pckwrk_hdr where wrkref = 'I10WR1'").getString("assign_grp"));
    }

    @Test
    public void headerAppliedQuantityIsSpreadOverItsDetails() throws MocaException {
        insertPicks();
        ctx().executeCommand("change pick work header where wrkref = 'I10WR1' and appqty = 8");
        // 8 applied: the first detail takes its 6, the second the 2 left
        assertEquals(6, query("select appqty from pckwrk_dtl where wrkref_dtl = 'I10WD1'").getInt("appqty"));
        assertEquals(2, query("select appqty from pckwrk_dtl where wrkref_dtl = 'I10WD2'").getInt("appqty"));
        assertEquals(8, query("select appqty from pckwrk_hdr where wrkref = 'I10WR1'").getInt("appqty"));
    }

    @Test
    public void detailQuantityResumsTheHeader() throws MocaException {
        insertPicks();
        ctx().executeCommand("change pick work detail where wrkref_dtl = 'I10WD2' and pckqty = 2");
        assertEquals(8, query("select pckqty from pckwrk_hdr where wrkref = 'I10WR1'").getInt("pckqty"));
    }

    @Test
    public void pickWorkArgumentRules() throws MocaException {
        insertPicks();
        assertEquals(2005, errorCodeOf("change pick work where pcksts = 'R'"));
        assertEquals(2005, errorCodeOf("change pick work where filter_columns = 'ship_id' and pcksts = 'R'"));
        // as many filter values as columns
        assertEquals(2004, errorCodeOf("change pick work where filter_columns = 'ship_id,wh_id'"
                + " and filter_values = 'I10SH' and pcksts = 'R'"));
        // the pick quantity of a header is never changed directly
        assertEquals(2004, errorCodeOf("change pick work where filter_columns = 'ship_id'"
                + " and filter_values = 'I10SH' and hdr_pckqty = 3"));
        // nor header and detail quantities at once
        assertEquals(2004, errorCodeOf("change pick work where filter_columns = 'ship_id'"
                + " and filter_values = 'I10SH' and hdr_appqty = 3 and dtl_pckqty = 3"));
        assertEquals(2005, errorCodeOf("change pick work header where pcksts = 'R'"));
        assertEquals(2005, errorCodeOf("change pick work detail where pcksts = 'R'"));
    }

    /** Details I10DA (5, picked for I10WD1 on I10SL1, cross-dock pick row) and I10DB (5, free). */
    private void insertDetails(int qtyB) throws MocaException {
        sql("insert into locmst (stoloc, wh_id, arecod) values ('I10L1', 'I10W', 'I10A')");
        sql("insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, lodlvl) values ('I10P', '----', 'I10W', 'D')");
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('I10LOD1', 'I10L1', 'I10W')");
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('I10LOD2', 'I10L1', 'I10W')");
        sql("insert into invsub (subnum, lodnum) values ('I10S1', 'I10LOD1')");
        sql("insert into invsub (subnum, lodnum) values ('I10S2', 'I10LOD2')");
        sql("insert into invdtl (dtlnum, subnum, prtnum, untqty, wrkref_dtl, ship_line_id)"
                + " values ('I10DA', 'I10S1', 'I10P', 5, 'I10WD1', 'I10SL1')");
        sql("insert into invdtl (dtlnum, subnum, prtnum, untqty) values ('I10DB', 'I10S2', 'I10P', " + qtyB + ")");
        sql("insert into invdtl_pck (dtlnum, xdkref, wrkref_dtl) values ('I10DA', 'I10X1', 'I10WD1')");
    }

    @Test
    public void evenSwapMovesThePickToTheScannedDetail() throws MocaException {
        insertDetails(5);
        MocaResults rs = ctx().executeCommand("process inventory detail swap where usrDtl = 'I10DB' and sysDtl = 'I10DA'");
        rs.next();
        assertEquals("n", rs.getString("delta"));
        assertEquals(5, rs.getInt("swap_difference"));
        assertEquals("I10WD1", query("select wrkref_dtl from invdtl where dtlnum = 'I10DB'").getString("wrkref_dtl"));
        assertEquals("I10SL1", query("select ship_line_id from invdtl where dtlnum = 'I10DB'").getString("ship_line_id"));
        assertEquals("I10X1", query("select xdkref from invdtl_pck where dtlnum = 'I10DB'").getString("xdkref"));
        assertEquals(0, query("select count(*) n from invdtl_pck where dtlnum = 'I10DA'").getInt("n"));
    }

    @Test
    public void swapRules() throws MocaException {
        insertDetails(5);
        assertEquals(2004, errorCodeOf("process inventory detail swap where usrDtl = 'I10DB' and sysDtl = 'I10DB'"));
        assertEquals(2005, errorCodeOf("process inventory detail swap where usrDtl = 'I10DB'"));
        assertEquals(-1403, errorCodeOf("process inventory detail swap where usrDtl = 'I10DB' and sysDtl = 'I10NONE'"));
    }

    @Test
    public void unevenSwapSplitsTheScannedQuantityOffThePickedDetail() throws MocaException {
        insertDetails(8);
        sql("update invdtl set untqty = 12 where dtlnum = 'I10DA'");
        sql("update invsub set prmflg = 0, idmflg = 0 where subnum in ('I10S1', 'I10S2')");
        sql("insert into invmov (lodnum, seqnum, stoloc, wh_id, lodlvl) values ('I10DA', 0, 'I10STG', 'I10W', 'D')");
        sql("insert into invmov (lodnum, seqnum, stoloc, wh_id, lodlvl) values ('I10DB', 0, 'I10STG', 'I10W', 'D')");
        MocaResults rs = ctx().executeCommand("process inventory detail swap where usrDtl = 'I10DB' and sysDtl = 'I10DA'");
        rs.next();
        assertEquals("y", rs.getString("delta"));
        assertEquals(8, rs.getInt("swap_difference"));
        // 8 split off the picked 12 stay free beside it; the scanned 8 joined the pick's 4 again
        assertEquals(12, query("select untqty from invdtl where dtlnum = 'I10DA'").getInt("untqty"));
        assertEquals(8, query("select d.untqty from invdtl d, invsub s where s.subnum = d.subnum and s.lodnum = 'I10LOD1'"
                + " and d.wrkref_dtl is null").getInt("untqty"));
    }

    @Test
    public void unevenSwapOfDetailsWithoutMoveRecords() throws MocaException {
        insertDetails(8);
        sql("update invdtl set untqty = 12 where dtlnum = 'I10DA'");
        sql("update invsub set prmflg = 0, idmflg = 0 where subnum in ('I10S1', 'I10S2')");
        MocaResults rs = ctx().executeCommand("process inventory detail swap where usrDtl = 'I10DB' and sysDtl = 'I10DA'");
        rs.next();
        assertEquals("y", rs.getString("delta"));
        assertEquals(8, rs.getInt("swap_difference"));
        assertEquals("I10WD1", query("select wrkref_dtl from invdtl where dtlnum = 'I10DB'").getString("wrkref_dtl"));
    }

    @Test
    public void swapWithinLoadSwapsANonSharedPair() throws MocaException {
        insertDetails(5);
        MocaResults rs = ctx().executeCommand("process inventory detail swap within load"
                + " where user_invdtls = 'I10DB' and system_invdtls = 'I10DA' and scanned_qty = 5");
        rs.next();
        assertEquals("I10DB", rs.getString("dtlnum"));
        assertEquals(5, rs.getInt("untqty"));
        assertEquals("I10WD1", query("select wrkref_dtl from invdtl where dtlnum = 'I10DB'").getString("wrkref_dtl"));
    }

    @Test
    public void swapWithinLoadOfAnUnevenPairDepositsTheScannedQuantity() throws MocaException {
        insertDetails(8);
        sql("update invdtl set untqty = 12 where dtlnum = 'I10DA'");
        sql("update invsub set prmflg = 0, idmflg = 0 where subnum in ('I10S1', 'I10S2')");
        sql("insert into invmov (lodnum, seqnum, stoloc, wh_id, lodlvl) values ('I10DA', 0, 'I10STG', 'I10W', 'D')");
        sql("insert into invmov (lodnum, seqnum, stoloc, wh_id, lodlvl) values ('I10DB', 0, 'I10STG', 'I10W', 'D')");
        // the scanned 8 swap once with the picked 12 (the scanned detail is consolidated into the pick)
        MocaResults rs = ctx().executeCommand("process inventory detail swap within load"
                + " where user_invdtls = 'I10DB' and system_invdtls = 'I10DA' and scanned_qty = 8");
        assertEquals(1, rs.getRowCount());
        rs.next();
        assertEquals("I10DB", rs.getString("dtlnum"));
        assertEquals(8, rs.getInt("untqty"));
    }

    @Test
    public void swapWithinLoadDepositsTheDetailsBothListsShare() throws MocaException {
        insertDetails(5);
        MocaResults rs = ctx().executeCommand("process inventory detail swap within load"
                + " where user_invdtls = 'I10DA,I10DB' and system_invdtls = 'I10DB,I10DX' and scanned_qty = 5");
        assertEquals(1, rs.getRowCount());
        rs.next();
        assertEquals("I10DB", rs.getString("dtlnum"));
        assertEquals(5, rs.getInt("untqty"));
        assertEquals(2005, errorCodeOf("process inventory detail swap within load"
                + " where user_invdtls = 'I10DA' and system_invdtls = 'I10DB' and scanned_qty = 0"));
        assertEquals(2005, errorCodeOf("process inventory detail swap within load"
                + " where user_invdtls = 'I10DA' and system_invdtls = '' and scanned_qty = 5"));
    }
}
