/*
 * Each test builds its rows through the inherited sql helper, runs the command by its string, and
 * checks one string from first() or one error code from errorCodeOf(). The inherited tearDown
 * rolls all of it back after each test. pickGroup layers the order, shipment, stock and part rows
 * over allocationPolicies. The warehouses SVAW1 to SVAW4 keep the fixtures of different tests
 * apart. Most runs pass ignore_threading = 1 so the allocation runs on this context. The
 * restart-hook test works on the process-wide AllocationExecutor and resets the policy cache
 * before and after its policy row.
 */
package com.belberen.wmd.alloc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belberen.moca.MocaException;
import com.belberen.wmd.CommandTestSupport;

import org.junit.Test;

/**
 * Allocate pick group for multithreading, run by its command string, and the allocation
 * pool's restart hook. The command checks its arguments and policies, registers the pick group,
 * reads the group's open shipment lines and allocates each.
 */
public class AllocatePickGroupTest extends CommandTestSupport {

    /**
     * The prefix ends in "where ", so each test appends its arguments joined by "and".
     */
    private static final String CMD = "allocate pick group for multithreading where ";

    /**
     * Adds one poldat row at srtseq 0. Values are pasted into the SQL unescaped, so no argument
     * may hold a single quote, and rtnum1 goes in as a bare number.
     */
    private static void policy(String polcod, String polvar, String polval, String wh, String rtstr1, int rtnum1)
            throws MocaException {
        sql("insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, rtstr1, rtnum1) values ('" + polcod
                + "', '" + polvar + "', '" + polval + "', '" + wh + "', 0, '" + rtstr1 + "', " + rtnum1 + ")");
    }

    /** The policies the allocation reads without a fallback. */
    private static void allocationPolicies(String wh) throws MocaException {
        // Both rows are tied to the given warehouse through wh_id_tmpl: consolidation matching on
        // ord.ordnum, and the part-shortage policy.
        policy("BULK-PICKING", "ALLOCATION-RULES", "MATCHING-CRITERIA-FOR-ORDER", wh, "ord.ordnum", 0);
        policy("BTO", "PART-SHORTAGE", "INSTALLED", wh, "", 0);
    }

    /** Order SVO1 on shipment SVSH1: lines of 5 SVAP1 and 3 SVAP2 in pick group SVPG1, 10 of each at SVR1. */
    private static void pickGroup() throws MocaException {
        // The policies go in before any order rows, so every test that builds the group also has
        // them for SVAW1.
        allocationPolicies("SVAW1");
        sql("insert into ord (ordnum, client_id, wh_id) values ('SVO1', 'C1', 'SVAW1')");
        sql("insert into shipment (ship_id, wh_id) values ('SVSH1', 'SVAW1')");
        sql("insert into locmst (stoloc, wh_id, arecod) values ('SVR1', 'SVAW1', 'SVRACK')");
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('SVAL1', 'SVR1', 'SVAW1')");
        sql("insert into invsub (subnum, lodnum) values ('SVAS1', 'SVAL1')");
        // Each entry is "ordlin|prtnum|pckqty". The pipe is escaped because split takes a regular
        // expression.
        for (String l : new String[] { "1|SVAP1|5", "2|SVAP2|3" }) {
            String[] v = l.split("\\|");
            // The same ordlin ties ord_line to its shipment_line (SVSL1 or SVSL2). Each shipment
            // line starts at linsts 'P' with inpqty 0 in pick group SVPG1.
            sql("insert into ord_line (ordnum, ordlin, ordsln, client_id, prt_client_id, wh_id, prtnum) values ('SVO1', '"
                    + v[0] + "', '0', 'C1', 'C1', 'SVAW1', '" + v[1] + "')");
            sql("insert into shipment_line (ship_id, ship_line_id, wh_id, linsts, client_id, ordnum, ordlin, ordsln, pckqty,"
                    + " inpqty, pckgr1) values ('SVSH1', 'SVSL" + v[0] + "', 'SVAW1', 'P', 'C1', 'SVO1', '" + v[0] + "', '0', "
                    + v[2] + ", 0, 'SVPG1')");
            sql("insert into prtmst (prtnum, prt_client_id, wh_id_tmpl) values ('" + v[1] + "', 'C1', 'SVAW1')");
            sql("insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('" + v[1] + "', 'C1', 'SVAW1',"
                    + " 'F', 1)");
            // Each part gets its own detail SVAD1 or SVAD2 of 10 units in sub SVAS1 on load SVAL1
            // at SVR1. That covers the 5 and the 3 asked.
            sql("insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty) values ('SVAD" + v[0] + "', 'SVAS1', '"
                    + v[1] + "', 'C1', 10)");
        }
    }

    @Test
    public void thePickGroupsLinesGetPicksFromTheStock() throws MocaException {
        pickGroup();
        // on the main thread: the restart hook test may have closed the pool this context's command holds
        ctx().executeCommand(CMD + "pckgr1 = 'SVPG1' and wh_id = 'SVAW1' and consby = 'ship_id' and ignore_threading = 1");
        // listagg ordered by prtnum turns all picks into one string. One compare then checks the
        // pick count, each quantity and the source location: 5 and 3 from SVR1.
        assertEquals("SVAP1 5 SVR1, SVAP2 3 SVR1", first("select listagg(h.prtnum || ' ' || to_char(h.pckqty) || ' '"
                + " || h.srcloc, ', ') within group (order by h.prtnum) p from pckwrk_hdr h, pckwrk_dtl d"
                + " where d.wrkref = h.wrkref and d.ship_id = 'SVSH1'", "p"));
        // max(linsts) is 'I' only if no line is still 'P', since 'P' sorts after 'I'. The sum 5 +
        // 3 = 8 shows both lines fully in process.
        assertEquals("I 8", first("select max(linsts) || ' ' || to_char(sum(inpqty)) q from shipment_line"
                + " where ship_id = 'SVSH1'", "q"));
    }

    @Test
    public void aDestinationIsReservedForTheShipmentAndTakesThePicks() throws MocaException {
        pickGroup();
        sql("insert into locmst (stoloc, wh_id, arecod) values ('SVSTG', 'SVAW1', 'SVSTAGE')");
        String cmd = CMD + "pckgr1 = 'SVPG1' and wh_id = 'SVAW1' and consby = 'ship_id' and ignore_threading = 1";
        // A dstloc with no locmst row ends in -1403.
        assertEquals(-1403, errorCodeOf(cmd + " and dstloc = 'SVNOLOC'"));
        ctx().executeCommand(cmd + " and dstloc = 'SVSTG'");
        // The join on i.stoloc = d.dstloc reads invsum at SVSTG. Its pndqty there equals each
        // pick's quantity, 5 and 3.
        assertEquals("SVAP1 SVSL1 SVSTG 5, SVAP2 SVSL2 SVSTG 3", first("select listagg(h.prtnum || ' ' || d.ship_line_id"
                + " || ' ' || d.dstloc || ' ' || to_char(i.pndqty), ', ') within group (order by h.prtnum) p"
                + " from pckwrk_hdr h, pckwrk_dtl d, invsum i where d.wrkref = h.wrkref and d.ship_id = 'SVSH1'"
                + " and i.stoloc = d.dstloc and i.prtnum = h.prtnum", "p"));
        // The staging location's rescod now holds the shipment id.
        assertEquals("SVSH1", first("select rescod from locmst where stoloc = 'SVSTG'", "rescod"));
    }

    @Test
    public void scheduleBatchGivesTheWarehouse() throws MocaException {
        // SVSB1 belongs to SVAW2, which has no shipment lines here.
        sql("insert into pckbat (schbat, wh_id) values ('SVSB1', 'SVAW2')");
        allocationPolicies("SVAW2");
        // comflg given: the commit policy is read by the wh_id argument, before the batch is looked up;
        // the batch's warehouse has no open lines (11383)
        assertEquals(11383, errorCodeOf(CMD + "schbat = 'SVSB1' and consby = 'ALL' and comflg = 0"));
        assertEquals(11383, errorCodeOf(CMD + "schbat = 'SVSB1' and pckgr1 = 'SVPG2' and consby = 'ALL' and comflg = 1"));
        // A schbat with no pckbat row ends in 2004.
        assertEquals(2004, errorCodeOf(CMD + "schbat = 'SVNOSB' and consby = 'ALL' and comflg = 0"));
    }

    @Test
    public void aScheduleBatchWithoutWarehouseIsRefusedWhileInProcessElseAllocated() throws MocaException {
        pickGroup();
        // The lines move to batch SVSB3 and the command names no wh_id, so the warehouse comes
        // from the batch row.
        sql("update shipment_line set schbat = 'SVSB3' where ship_id = 'SVSH1'");
        sql("insert into pckbat (schbat, wh_id, batsts) values ('SVSB3', 'SVAW1', 'AINP')");
        String cmd = CMD + "schbat = 'SVSB3' and consby = 'ALL' and comflg = 0 and ignore_threading = 1";
        // While the batch is at AINP the command is refused with 11568. Once it is RELD, it
        // allocates both lines to the same "I 8" state.
        assertEquals(11568, errorCodeOf(cmd));
        sql("update pckbat set batsts = 'RELD' where schbat = 'SVSB3'");
        ctx().executeCommand(cmd);
        assertEquals("I 8", first("select max(linsts) || ' ' || to_char(sum(inpqty)) q from shipment_line"
                + " where ship_id = 'SVSH1'", "q"));
    }

    @Test
    public void missingOrInvalidArgumentsAreRejected() {
        // A missing pckgr1, wh_id or consby ends in 2005, while consby = 'CARCOD' ends in 2004.
        assertEquals(2005, errorCodeOf(CMD + "wh_id = 'SVAW3' and consby = 'ALL'"));
        assertEquals(2005, errorCodeOf(CMD + "pckgr1 = 'SVPG3' and consby = 'ALL'"));
        assertEquals(2004, errorCodeOf(CMD + "pckgr1 = 'SVPG3' and wh_id = 'SVAW3' and consby = 'CARCOD'"));
        assertEquals(2005, errorCodeOf(CMD + "pckgr1 = 'SVPG3' and wh_id = 'SVAW3'"));
    }

    @Test
    public void destinationChangeFollowsThePolicyUnlessThePickWasCancelled() throws MocaException {
        // rtstr1 'N' for SVAW4 is the policy's value.
        policy("ALLOCATION-OPERATIONS", "MISCELLANEOUS", "ALLOW-DESTINATION-CHANGE", "SVAW4", "N", 0);
        allocationPolicies("SVAW4");
        String cmd = CMD + "pckgr1 = 'SVPG4' and wh_id = 'SVAW4' and consby = 'ALL' and ship_line_id = 'SVSL4'";
        // With ship_line_id given, naming a dstloc ends in 11599.
        assertEquals(11599, errorCodeOf(cmd + " and dstloc = 'SVLOC'"));
        // past the check: no open line (11383)
        assertEquals(11383, errorCodeOf(cmd));
        // After a canpck row for SVSL4, a dstare argument gets past the destination check and ends
        // in 11383, not 11599.
        sql("insert into canpck (ship_line_id, wh_id) values ('SVSL4', 'SVAW4')");
        assertEquals(11383, errorCodeOf(cmd + " and dstare = 'SVARE'"));
    }

    @Test
    public void restartHookClosesThePoolSoTheNextOneReadsTheThreadCount() throws MocaException {
        // A thread count of 3 under the '----' template, read only after the cache reset below.
        policy("ALLOCATE-INV", "THREADING", "THREAD-COUNT", "----", "", 3);
        ctx().executeCommand("reset policy cache");
        // This makes sure a pool exists for the hook to close.
        AllocationExecutor.getInstance();
        new AllocationExecutorHook().onRestart(true);
        // getInstanceNull reads the singleton without creating one, so null shows the hook dropped
        // it.
        assertNull(AllocationExecutor.getInstanceNull());
        assertEquals(3, AllocationExecutor.getInstance().getPoolSize());
        // The rollback removes the policy row, and the second reset drops the cached 3, so later
        // tests do not read that count.
        ctx().rollback();
        ctx().executeCommand("reset policy cache");
    }
}
