package com.belberen.wmd.alloc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belberen.moca.MocaException;
import com.belberen.wmd.CommandTestSupport;

import org.junit.Test;

/**
 * I8: allocate pick group for multithreading, run by its command string, and the allocation
 * pool's restart hook. The command checks its arguments and policies, registers the pick group,
 * reads the group's open shipment lines and allocates each.
 */
public class AllocatePickGroupTest extends CommandTestSupport {

    private static final String CMD = "allocate pick group for multithreading where ";

    private static void policy(String polcod, String polvar, String polval, String wh, String rtstr1, int rtnum1)
            throws MocaException {
        sql("insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, rtstr1, rtnum1) values ('" + polcod
                + "', '" + polvar + "', '" + polval + "', '" + wh + "', 0, '" + rtstr1 + "', " + rtnum1 + ")");
    }

    /** The policies the allocation reads without a fallback. */
    private static void allocationPolicies(String wh) throws MocaException {
        policy("BULK-PICKING", "ALLOCATION-RULES", "MATCHING-CRITERIA-FOR-ORDER", wh, "ord.ordnum", 0);
        policy("BTO", "PART-SHORTAGE", "INSTALLED", wh, "", 0);
    }

    /** Order I8O1 on shipment I8SH1: lines of 5 I8AP1 and 3 I8AP2 in pick group I8PG1, 10 of each at I8R1. */
    private static void pickGroup() throws MocaException {
        allocationPolicies("I8AW1");
        sql("insert into ord (ordnum, client_id, wh_id) values ('I8O1', 'C1', 'I8AW1')");
        sql("insert into shipment (ship_id, wh_id) values ('I8SH1', 'I8AW1')");
        sql("insert into locmst (stoloc, wh_id, arecod) values ('I8R1', 'I8AW1', 'I8RACK')");
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('I8AL1', 'I8R1', 'I8AW1')");
        sql("insert into invsub (subnum, lodnum) values ('I8AS1', 'I8AL1')");
        for (String l : new String[] { "1|I8AP1|5", "2|I8AP2|3" }) {
            String[] v = l.split("\\|");
            sql("insert into ord_line (ordnum, ordlin, ordsln, client_id, prt_client_id, wh_id, prtnum) values ('I8O1', '"
                    + v[0] + "', '0', 'C1', 'C1', 'I8AW1', '" + v[1] + "')");
            sql("insert into shipment_line (ship_id, ship_line_id, wh_id, linsts, client_id, ordnum, ordlin, ordsln, pckqty,"
                    + " inpqty, pckgr1) values ('I8SH1', 'I8SL" + v[0] + "', 'I8AW1', 'P', 'C1', 'I8O1', '" + v[0] + "', '0', "
                    + v[2] + ", 0, 'I8PG1')");
            sql("insert into prtmst (prtnum, prt_client_id, wh_id_tmpl) values ('" + v[1] + "', 'C1', 'I8AW1')");
            sql("insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('" + v[1] + "', 'C1', 'I8AW1',"
                    + " 'F', 1)");
            sql("insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty) values ('I8AD" + v[0] + "', 'I8AS1', '"
                    + v[1] + "', 'C1', 10)");
        }
    }

    @Test
    public void thePickGroupsLinesGetPicksFromTheStock() throws MocaException {
        pickGroup();
        // on the main thread: the restart hook test may have closed the pool this context's command holds
        ctx().executeCommand(CMD + "pckgr1 = 'I8PG1' and wh_id = 'I8AW1' and consby = 'ship_id' and ignore_threading = 1");
        assertEquals("I8AP1 5 I8R1, I8AP2 3 I8R1", first("select listagg(h.prtnum || ' ' || to_char(h.pckqty) || ' '"
                + " || h.srcloc, ', ') within group (order by h.prtnum) p from pckwrk_hdr h, pckwrk_dtl d"
                + " where d.wrkref = h.wrkref and d.ship_id = 'I8SH1'", "p"));
        assertEquals("I 8", first("select max(linsts) || ' ' || to_char(sum(inpqty)) q from shipment_line"
                + " where ship_id = 'I8SH1'", "q"));
    }

    @Test
    public void aDestinationIsReservedForTheShipmentAndTakesThePicks() throws MocaException {
        pickGroup();
        sql("insert into locmst (stoloc, wh_id, arecod) values ('I8STG', 'I8AW1', 'I8STAGE')");
        String cmd = CMD + "pckgr1 = 'I8PG1' and wh_id = 'I8AW1' and consby = 'ship_id' and ignore_threading = 1";
        assertEquals(-1403, errorCodeOf(cmd + " and dstloc = 'I8NOLOC'"));
        ctx().executeCommand(cmd + " and dstloc = 'I8STG'");
        assertEquals("I8AP1 I8SL1 I8STG 5, I8AP2 I8SL2 I8STG 3", first("select listagg(h.prtnum || ' ' || d.ship_line_id"
                + " || ' ' || d.dstloc || ' ' || to_char(i.pndqty), ', ') within group (order by h.prtnum) p"
                + " from pckwrk_hdr h, pckwrk_dtl d, invsum i where d.wrkref = h.wrkref and d.ship_id = 'I8SH1'"
                + " and i.stoloc = d.dstloc and i.prtnum = h.prtnum", "p"));
        assertEquals("I8SH1", first("select rescod from locmst where stoloc = 'I8STG'", "rescod"));
    }

    @Test
    public void scheduleBatchGivesTheWarehouse() throws MocaException {
        sql("insert into pckbat (schbat, wh_id) values ('I8SB1', 'I8AW2')");
        allocationPolicies("I8AW2");
        // comflg given: the commit policy is read by the wh_id argument, before the batch is looked up;
        // the batch's warehouse has no open lines (11383)
        assertEquals(11383, errorCodeOf(CMD + "schbat = 'I8SB1' and consby = 'ALL' and comflg = 0"));
        assertEquals(11383, errorCodeOf(CMD + "schbat = 'I8SB1' and pckgr1 = 'I8PG2' and consby = 'ALL' and comflg = 1"));
        assertEquals(2004, errorCodeOf(CMD + "schbat = 'I8NOSB' and consby = 'ALL' and comflg = 0"));
    }

    @Test
    public void aScheduleBatchWithoutWarehouseIsRefusedWhileInProcessElseAllocated() throws MocaException {
        pickGroup();
        sql("update shipment_line set schbat = 'I8SB3' where ship_id = 'I8SH1'");
        sql("insert into pckbat (schbat, wh_id, batsts) values ('I8SB3', 'I8AW1', 'AINP')");
        String cmd = CMD + "schbat = 'I8SB3' and consby = 'ALL' and comflg = 0 and ignore_threading = 1";
        assertEquals(11568, errorCodeOf(cmd));
        sql("update pckbat set batsts = 'RELD' where schbat = 'I8SB3'");
        ctx().executeCommand(cmd);
        assertEquals("I 8", first("select max(linsts) || ' ' || to_char(sum(inpqty)) q from shipment_line"
                + " where ship_id = 'I8SH1'", "q"));
    }

    @Test
    public void missingOrInvalidArgumentsAreRejected() {
        assertEquals(2005, errorCodeOf(CMD + "wh_id = 'I8AW3' and consby = 'ALL'"));
        assertEquals(2005, errorCodeOf(CMD + "pckgr1 = 'I8PG3' and consby = 'ALL'"));
        assertEquals(2004, errorCodeOf(CMD + "pckgr1 = 'I8PG3' and wh_id = 'I8AW3' and consby = 'CARCOD'"));
        assertEquals(2005, errorCodeOf(CMD + "pckgr1 = 'I8PG3' and wh_id = 'I8AW3'"));
    }

    @Test
    public void destinationChangeFollowsThePolicyUnlessThePickWasCancelled() throws MocaException {
        policy("ALLOCATION-OPERATIONS", "MISCELLANEOUS", "ALLOW-DESTINATION-CHANGE", "I8AW4", "N", 0);
        allocationPolicies("I8AW4");
        String cmd = CMD + "pckgr1 = 'I8PG4' and wh_id = 'I8AW4' and consby = 'ALL' and ship_line_id = 'I8SL4'";
        assertEquals(11599, errorCodeOf(cmd + " and dstloc = 'I8LOC'"));
        // past the check: no open line (11383)
        assertEquals(11383, errorCodeOf(cmd));
        sql("insert into canpck (ship_line_id, wh_id) values ('I8SL4', 'I8AW4')");
        assertEquals(11383, errorCodeOf(cmd + " and dstare = 'I8ARE'"));
    }

    @Test
    public void restartHookClosesThePoolSoTheNextOneReadsTheThreadCount() throws MocaException {
        policy("ALLOCATE-INV", "THREADING", "THREAD-COUNT", "----", "", 3);
        ctx().executeCommand("reset policy cache");
        AllocationExecutor.getInstance();
        new AllocationExecutorHook().onRestart(true);
        assertNull(AllocationExecutor.getInstanceNull());
        assertEquals(3, AllocationExecutor.getInstance().getPoolSize());
        ctx().rollback();
        ctx().executeCommand("reset policy cache");
    }
}
