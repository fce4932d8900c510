package com.belberen.wmd.alloc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belberen.moca.MocaException;
import com.belberen.wmd.CommandTestSupport;

import org.junit.Test;

/**
 * I8: allocate pick group for multithreading, run by its command string, and the allocation
 * pool's restart hook. The command checks its arguments and policies, then registers the pick
 * group with "register pick group allocation", a product operation that is not rebuilt (501).
 */
public class I8AllocatePickGroupTest extends CommandTestSupport {

    private static final String CMD = "allocate pick group for multithreading where ";

    private static void policy(String polcod, String polvar, String polval, String wh, String rtstr1, int rtnum1)
            throws MocaException {
        sql("insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, rtstr1, rtnum1) values ('" + polcod
                + "', '" + polvar + "', '" + polval + "', '" + wh + "', 0, '" + rtstr1 + "', " + rtnum1 + ")");
    }

    @Test
    public void checkedRequestGoesOnToRegisterThePickGroup() {
        assertEquals(501, errorCodeOf(CMD + "pckgr1 = 'I8PG1' and wh_id = 'I8AW1' and consby = 'ship_id'"
                + " and ship_id = 'I8SH1' and pcktyp = 'PICK'"));
    }

    @Test
    public void scheduleBatchGivesTheWarehouse() throws MocaException {
        sql("insert into pckbat (schbat, wh_id) values ('I8SB1', 'I8AW2')");
        // comflg given: the commit policy is read by the wh_id argument, before the batch is looked up
        assertEquals(501, errorCodeOf(CMD + "schbat = 'I8SB1' and consby = 'ALL' and comflg = 0"));
        assertEquals(501, errorCodeOf(CMD + "schbat = 'I8SB1' and pckgr1 = 'I8PG2' and consby = 'ALL' and comflg = 1"));
        assertEquals(2004, errorCodeOf(CMD + "schbat = 'I8NOSB' and consby = 'ALL' and comflg = 0"));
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
        String cmd = CMD + "pckgr1 = 'I8PG4' and wh_id = 'I8AW4' and consby = 'ALL' and ship_line_id = 'I8SL4'";
        assertEquals(11599, errorCodeOf(cmd + " and dstloc = 'I8LOC'"));
        assertEquals(501, errorCodeOf(cmd));
        sql("insert into canpck (ship_line_id, wh_id) values ('I8SL4', 'I8AW4')");
        assertEquals(501, errorCodeOf(cmd + " and dstare = 'I8ARE'"));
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
