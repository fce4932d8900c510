/*
 * Runs the pick-work and inventory-detail swap commands end to end through ctx().executeCommand.
 * Each test seeds rows with sql() and then reads tables back with query() to check what the
 * command changed. Each test starts from insertPicks or insertDetails, which build a small data
 * set keyed by LMR-prefixed identifiers. The uneven-swap tests then raise LMRDA's quantity, zero
 * the subload flags and, in two of them, add invmov rows before swapping. Rule tests compare the
 * error code that a malformed command fails with.
 */
package com.belberen.wmd.pick;

import static org.junit.Assert.assertEquals;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.wmd.CommandTestSupport;

import org.junit.Test;

/**
 * Change pick work / change pick work header / change pick work detail, process inventory
 * detail swap and process inventory detail swap within load, run by their command strings.
 * The changes go through the server's 'change record', which finds a row by its table's primary
 * key: those tests run once the schema gives pckwrk_hdr, pckwrk_dtl, invdtl and invdtl_pck one.
 */
public class PickWorkTest extends CommandTestSupport {

    /** Pick LMRWR1 (10 units, details LMRWD1 6 + LMRWD2 4) of shipment LMRSH; LMRWR2 of another. */
    private void insertPicks() throws MocaException {
        // Both headers start at status P with nothing applied. LMRWR2 is there so the filter tests
        // can show that a pick of another shipment is left alone.
        sql("insert into pckwrk_hdr (wrkref, pcksts, pckqty, appqty, wh_id) values ('LMRWR1', 'P', 10, 0, 'LMRW')");
        sql("insert into pckwrk_hdr (wrkref, pcksts, pckqty, appqty, wh_id) values ('LMRWR2', 'P', 4, 0, 'LMRW')");
        // The shared prefix for the detail inserts. LMRWR1's pick quantity of 10 equals its
        // details' 6 plus 4, and the resum checks below start from that.
        String dtl = "insert into pckwrk_dtl (wrkref_dtl, wrkref, pckqty, appqty, ship_id) values (";
        sql(dtl + "'LMRWD1', 'LMRWR1', 6, 0, 'LMRSH')");
        sql(dtl + "'LMRWD2', 'LMRWR1', 4, 0, 'LMRSH')");
        // LMRWD3 is on shipment LMRSX, so a filter on ship_id LMRSH matches only LMRWR1's two
        // details.
        sql(dtl + "'LMRWD3', 'LMRWR2', 4, 0, 'LMRSX')");
    }

    @Test
    public void changesThePicksTheFilterFinds() throws MocaException {
        insertPicks();
        // The filter selects details by ship_id, yet the status change shows up on their header
        // LMRWR1 while LMRWR2 keeps P.
        ctx().executeCommand("change pick work where filter_columns = 'ship_id' and filter_values = 'LMRSH'"
                + " and pcksts = 'R'");
        assertEquals("R", query("select pcksts from pckwrk_hdr where wrkref = 'LMRWR1'").getString("pcksts"));
        assertEquals("P", query("select pcksts from pckwrk_hdr where wrkref = 'LMRWR2'").getString("pcksts"));
        // a detail quantity goes to each detail found, and the header is summed again
        ctx().executeCommand("change pick work where filter_columns = 'ship_id' and filter_values = 'LMRSH'"
                + " and dtl_pckqty = 3");
        // Each of the two details becomes 3, so their sum is 6 where it was 10.
        assertEquals(6, query("select sum(pckqty) q from pckwrk_dtl where wrkref = 'LMRWR1'").getInt("q"));
        // The header's pick quantity follows the new detail sum: 3 + 3 = 6.
        assertEquals(6, query("select pckqty from pckwrk_hdr where wrkref = 'LMRWR1'").getInt("pckqty"));
    }

    @Test
    public void changeWritesAValueHoldingATableAliasAsGiven() throws MocaException {
        insertPicks();
        // The value begins with hdr_, and the assertion checks that it is stored exactly as
        // written.
        ctx().executeCommand("change pick work where filter_columns = 'ship_id' and filter_values = 'LMRSH'"
                + " and assign_grp = 'hdr_grp1'");
        assertEquals("hdr_grp1", query("select assign_grp from pckwrk_hdr where wrkref = 'LMRWR1'").getString("assign_grp"));
    }

    @Test
    public void headerAppliedQuantityIsSpreadOverItsDetails() throws MocaException {
        insertPicks();
        ctx().executeCommand("change pick work header where wrkref = 'LMRWR1' and appqty = 8");
        // 8 applied: the first detail takes its 6, the second the 2 left
        assertEquals(6, query("select appqty from pckwrk_dtl where wrkref_dtl = 'LMRWD1'").getInt("appqty"));
        assertEquals(2, query("select appqty from pckwrk_dtl where wrkref_dtl = 'LMRWD2'").getInt("appqty"));
        // The header keeps the 8 it was given, which equals the 6 + 2 spread over its details.
        assertEquals(8, query("select appqty from pckwrk_hdr where wrkref = 'LMRWR1'").getInt("appqty"));
    }

    @Test
    public void detailQuantityResumsTheHeader() throws MocaException {
        insertPicks();
        // Lowering LMRWD2 from 4 to 2 leaves the details at 6 + 2, so the header drops from 10 to
        // 8.
        ctx().executeCommand("change pick work detail where wrkref_dtl = 'LMRWD2' and pckqty = 2");
        assertEquals(8, query("select pckqty from pckwrk_hdr where wrkref = 'LMRWR1'").getInt("pckqty"));
    }

    @Test
    public void pickWorkArgumentRules() throws MocaException {
        insertPicks();
        // With neither filter_columns nor filter_values the command fails with 2005. The next call
        // gives columns but no values, and that also fails with 2005.
        assertEquals(2005, errorCodeOf("change pick work where pcksts = 'R'"));
        assertEquals(2005, errorCodeOf("change pick work where filter_columns = 'ship_id' and pcksts = 'R'"));
        // as many filter values as columns
        assertEquals(2004, errorCodeOf("change pick work where filter_columns = 'ship_id,wh_id'"
                + " and filter_values = 'LMRSH' and pcksts = 'R'"));
        // the pick quantity of a header is never changed directly
        assertEquals(2004, errorCodeOf("change pick work where filter_columns = 'ship_id'"
                + " and filter_values = 'LMRSH' and hdr_pckqty = 3"));
        // nor header and detail quantities at once
        assertEquals(2004, errorCodeOf("change pick work where filter_columns = 'ship_id'"
                + " and filter_values = 'LMRSH' and hdr_appqty = 3 and dtl_pckqty = 3"));
        // The header and detail variants fail with 2005 when their key, wrkref or wrkref_dtl, is
        // left out.
        assertEquals(2005, errorCodeOf("change pick work header where pcksts = 'R'"));
        assertEquals(2005, errorCodeOf("change pick work detail where pcksts = 'R'"));
    }

    /** Details LMRDA (5, picked for LMRWD1 on LMRSL1, cross-dock pick row) and LMRDB (5, free). */
    private void insertDetails(int qtyB) throws MocaException {
        // Both loads are put on location LMRL1 of warehouse LMRW, and part LMRP is given lodlvl D.
        sql("insert into locmst (stoloc, wh_id, arecod) values ('LMRL1', 'LMRW', 'LMRA')");
        sql("insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, lodlvl) values ('LMRP', '----', 'LMRW', 'D')");
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('LMRLOD1', 'LMRL1', 'LMRW')");
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('LMRLOD2', 'LMRL1', 'LMRW')");
        sql("insert into invsub (subnum, lodnum) values ('LMRS1', 'LMRLOD1')");
        sql("insert into invsub (subnum, lodnum) values ('LMRS2', 'LMRLOD2')");
        // LMRDA carries the pick link LMRWD1 and shipment line LMRSL1, which the even swap is
        // expected to move to LMRDB.
        sql("insert into invdtl (dtlnum, subnum, prtnum, untqty, wrkref_dtl, ship_line_id)"
                + " values ('LMRDA', 'LMRS1', 'LMRP', 5, 'LMRWD1', 'LMRSL1')");
        // qtyB sets the scanned detail's quantity. With 5 it matches LMRDA for an even swap; with
        // 8 it differs for the uneven cases.
        sql("insert into invdtl (dtlnum, subnum, prtnum, untqty) values ('LMRDB', 'LMRS2', 'LMRP', " + qtyB + ")");
        // The invdtl_pck row with cross-dock reference LMRX1 is expected to follow the pick over
        // to LMRDB.
        sql("insert into invdtl_pck (dtlnum, xdkref, wrkref_dtl) values ('LMRDA', 'LMRX1', 'LMRWD1')");
    }

    @Test
    public void evenSwapMovesThePickToTheScannedDetail() throws MocaException {
        insertDetails(5);
        // The scanned LMRDB is passed as usrDtl and the picked LMRDA as sysDtl.
        MocaResults rs = ctx().executeCommand("process inventory detail swap where usrDtl = 'LMRDB' and sysDtl = 'LMRDA'");
        rs.next();
        // Equal quantities of 5 and 5 report delta n, with swap_difference the full 5.
        assertEquals("n", rs.getString("delta"));
        assertEquals(5, rs.getInt("swap_difference"));
        assertEquals("LMRWD1", query("select wrkref_dtl from invdtl where dtlnum = 'LMRDB'").getString("wrkref_dtl"));
        assertEquals("LMRSL1", query("select ship_line_id from invdtl where dtlnum = 'LMRDB'").getString("ship_line_id"));
        assertEquals("LMRX1", query("select xdkref from invdtl_pck where dtlnum = 'LMRDB'").getString("xdkref"));
        // The pick row leaves LMRDA entirely; no copy of it stays behind.
        assertEquals(0, query("select count(*) n from invdtl_pck where dtlnum = 'LMRDA'").getInt("n"));
    }

    @Test
    public void swapRules() throws MocaException {
        insertDetails(5);
        // Swapping a detail with itself gives 2004. Leaving out sysDtl gives 2005, and a sysDtl
        // that matches no row gives -1403.
        assertEquals(2004, errorCodeOf("process inventory detail swap where usrDtl = 'LMRDB' and sysDtl = 'LMRDB'"));
        assertEquals(2005, errorCodeOf("process inventory detail swap where usrDtl = 'LMRDB'"));
        assertEquals(-1403, errorCodeOf("process inventory detail swap where usrDtl = 'LMRDB' and sysDtl = 'LMRNONE'"));
    }

    @Test
    public void unevenSwapSplitsTheScannedQuantityOffThePickedDetail() throws MocaException {
        insertDetails(8);
        // LMRDA is raised to 12 so that the scanned 8 is less than the picked quantity.
        sql("update invdtl set untqty = 12 where dtlnum = 'LMRDA'");
        sql("update invsub set prmflg = 0, idmflg = 0 where subnum in ('LMRS1', 'LMRS2')");
        // The invmov rows carry the detail numbers in lodnum with lodlvl D, giving each detail a
        // move record to LMRSTG.
        sql("insert into invmov (lodnum, seqnum, stoloc, wh_id, lodlvl) values ('LMRDA', 0, 'LMRSTG', 'LMRW', 'D')");
        sql("insert into invmov (lodnum, seqnum, stoloc, wh_id, lodlvl) values ('LMRDB', 0, 'LMRSTG', 'LMRW', 'D')");
        MocaResults rs = ctx().executeCommand("process inventory detail swap where usrDtl = 'LMRDB' and sysDtl = 'LMRDA'");
        rs.next();
        // Unequal quantities report delta y, with swap_difference equal to the scanned 8.
        assertEquals("y", rs.getString("delta"));
        assertEquals(8, rs.getInt("swap_difference"));
        // 8 split off the picked 12 stay free beside it; the scanned 8 joined the pick's 4 again
        assertEquals(12, query("select untqty from invdtl where dtlnum = 'LMRDA'").getInt("untqty"));
        // The free detail is found by its load and a null wrkref_dtl, because the test does not
        // know its detail number.
        assertEquals(8, query("select d.untqty from invdtl d, invsub s where s.subnum = d.subnum and s.lodnum = 'LMRLOD1'"
                + " and d.wrkref_dtl is null").getInt("untqty"));
    }

    @Test
    public void unevenSwapOfDetailsWithoutMoveRecords() throws MocaException {
        // This uses the same data as the test above but without invmov rows, and the pick link
        // still moves to LMRDB.
        insertDetails(8);
        sql("update invdtl set untqty = 12 where dtlnum = 'LMRDA'");
        sql("update invsub set prmflg = 0, idmflg = 0 where subnum in ('LMRS1', 'LMRS2')");
        MocaResults rs = ctx().executeCommand("process inventory detail swap where usrDtl = 'LMRDB' and sysDtl = 'LMRDA'");
        rs.next();
        assertEquals("y", rs.getString("delta"));
        assertEquals(8, rs.getInt("swap_difference"));
        assertEquals("LMRWD1", query("select wrkref_dtl from invdtl where dtlnum = 'LMRDB'").getString("wrkref_dtl"));
    }

    @Test
    public void swapWithinLoadSwapsANonSharedPair() throws MocaException {
        insertDetails(5);
        // The within-load form takes lists of detail numbers plus the scanned quantity. With one
        // detail in each list and equal quantities, it returns the scanned detail with its 5
        // units.
        MocaResults rs = ctx().executeCommand("process inventory detail swap within load"
                + " where user_invdtls = 'LMRDB' and system_invdtls = 'LMRDA' and scanned_qty = 5");
        rs.next();
        assertEquals("LMRDB", rs.getString("dtlnum"));
        assertEquals(5, rs.getInt("untqty"));
        assertEquals("LMRWD1", query("select wrkref_dtl from invdtl where dtlnum = 'LMRDB'").getString("wrkref_dtl"));
    }

    @Test
    public void swapWithinLoadOfAnUnevenPairDepositsTheScannedQuantity() throws MocaException {
        insertDetails(8);
        sql("update invdtl set untqty = 12 where dtlnum = 'LMRDA'");
        sql("update invsub set prmflg = 0, idmflg = 0 where subnum in ('LMRS1', 'LMRS2')");
        sql("insert into invmov (lodnum, seqnum, stoloc, wh_id, lodlvl) values ('LMRDA', 0, 'LMRSTG', 'LMRW', 'D')");
        sql("insert into invmov (lodnum, seqnum, stoloc, wh_id, lodlvl) values ('LMRDB', 0, 'LMRSTG', 'LMRW', 'D')");
        // the scanned 8 swap once with the picked 12 (the scanned detail is consolidated into the pick)
        MocaResults rs = ctx().executeCommand("process inventory detail swap within load"
                + " where user_invdtls = 'LMRDB' and system_invdtls = 'LMRDA' and scanned_qty = 8");
        // Only one result row comes back for the one pair.
        assertEquals(1, rs.getRowCount());
        rs.next();
        assertEquals("LMRDB", rs.getString("dtlnum"));
        assertEquals(8, rs.getInt("untqty"));
    }

    @Test
    public void swapWithinLoadDepositsTheDetailsBothListsShare() throws MocaException {
        insertDetails(5);
        // LMRDB is the only detail in both lists, and it is the only row returned. LMRDA appears
        // only in the user list, and LMRDX only in the system list, with no invdtl row.
        MocaResults rs = ctx().executeCommand("process inventory detail swap within load"
                + " where user_invdtls = 'LMRDA,LMRDB' and system_invdtls = 'LMRDB,LMRDX' and scanned_qty = 5");
        assertEquals(1, rs.getRowCount());
        rs.next();
        assertEquals("LMRDB", rs.getString("dtlnum"));
        assertEquals(5, rs.getInt("untqty"));
        // A scanned_qty of 0 and an empty system list each fail with 2005.
        assertEquals(2005, errorCodeOf("process inventory detail swap within load"
                + " where user_invdtls = 'LMRDA' and system_invdtls = 'LMRDB' and scanned_qty = 0"));
        assertEquals(2005, errorCodeOf("process inventory detail swap within load"
                + " where user_invdtls = 'LMRDA' and system_invdtls = '' and scanned_qty = 5"));
    }
}
