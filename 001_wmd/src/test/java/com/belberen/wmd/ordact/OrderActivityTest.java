package com.belberen.wmd.ordact;

import static com.belberen.wmd.CommandTestSupport.ctx;
import static com.belberen.wmd.CommandTestSupport.errorOf;
import static com.belberen.wmd.CommandTestSupport.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Write order activity, run by its command string. The writer reads the ORDACT/LOGGING
 * policies once, when its class loads, so the policies are committed before the first call.
 */
public class OrderActivityTest {

    private static void policy(String polval, String mode) throws MocaException {
        sql("insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, rtstr1)"
                + " values ('ORDACT', 'LOGGING', '" + polval + "', 'LMRW', 0, '" + mode + "')");
    }

    @BeforeClass
    public static void policies() throws MocaException {
        sql("insert into wh (wh_id) values ('LMRW')");
        sql("insert into wh (wh_id) values ('LMRV')");
        policy("LMRON", "ON");
        policy("LMROFF", "OFF");
        policy("LMRAS", "ASYNC");
        sql("insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, rtstr1)"
                + " values ('ORDACT', 'LOGGING', 'DEFAULT-MODE', 'LMRV', 0, 'ON')");
        ctx().commit();
    }

    @AfterClass
    public static void cleanUp() throws MocaException {
        ctx().rollback();
        sql("delete from poldat where wh_id_tmpl in ('LMRW', 'LMRV')");
        sql("delete from wh where wh_id in ('LMRW', 'LMRV')");
        ctx().commit();
    }

    @Test
    public void activityWithLoggingOffWritesNothing() throws MocaException {
        assertEquals(0, ctx().executeCommand(
                "write order activity where wh_id = 'LMRW' and actcod = 'LMROFF'").getRowCount());
        // no policy for the activity and no default: nothing either
        assertEquals(0, ctx().executeCommand(
                "write order activity where wh_id = 'LMRW' and actcod = 'LMRNONE'").getRowCount());
    }

    private static int first(String sql) throws MocaException {
        MocaResults rs = ctx().executeSQL(sql);
        rs.next();
        return rs.getInt("n");
    }

    @Test
    public void policyOfTheActivityOrTheWarehouseDefaultChoosesTheWrite() throws Exception {
        // ON writes the activity row inline; ASYNC hands the stack (dump stack) to a command run in the background
        ctx().executeCommand("write order activity where wh_id = 'LMRW' and actcod = 'LMRON'"
                + " and ordact_id = 'LMROA' and ordnum = 'LMRO1'");
        assertEquals(1, ctx().executeSQL("select ordnum from ordact where ordact_id = 'LMROA' and actcod = 'LMRON'")
                .getRowCount());
        assertEquals(0, ctx().executeCommand("write order activity where wh_id = 'LMRW' and actcod = 'LMRAS'"
                + " and ordact_id = 'LMROA'").getRowCount());
        // the background write logs its daily transaction with the activity's own values
        String asyncTrn = "select count(*) n from dlytrn where actcod = 'LMRAS' and wh_id = 'LMRW'";
        for (int i = 0; i < 100 && first(asyncTrn) == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(1, first(asyncTrn));
        // an activity without its own policy takes the warehouse's DEFAULT-MODE
        ctx().executeCommand("write order activity where wh_id = 'LMRV' and actcod = 'LMRX' and ordact_id = 'LMROB'");
        assertEquals(1, ctx().executeSQL("select ordnum from ordact where ordact_id = 'LMROB' and wh_id = 'LMRV'")
                .getRowCount());
    }
}
