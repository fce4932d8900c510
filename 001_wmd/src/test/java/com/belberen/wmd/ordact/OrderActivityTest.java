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
 * I10: write order activity, run by its command string. The writer reads the ORDACT/LOGGING
 * policies once, when its class loads, so the policies are committed before the first call.
 */
public class OrderActivityTest {

    private static void policy(String polval, String mode) throws MocaException {
        sql("insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, rtstr1)"
                + " values ('ORDACT', 'LOGGING', '" + polval + "', 'I10W', 0, '" + mode + "')");
    }

    @BeforeClass
    public static void policies() throws MocaException {
        sql("insert into wh (wh_id) values ('I10W')");
        sql("insert into wh (wh_id) values ('I10V')");
        policy("I10ON", "ON");
        policy("I10OFF", "OFF");
        policy("I10AS", "ASYNC");
        sql("insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, rtstr1)"
                + " values ('ORDACT', 'LOGGING', 'DEFAULT-MODE', 'I10V', 0, 'ON')");
        ctx().commit();
    }

    @AfterClass
    public static void cleanUp() throws MocaException {
        ctx().rollback();
        sql("delete from poldat where wh_id_tmpl in ('I10W', 'I10V')");
        sql("delete from wh where wh_id in ('I10W', 'I10V')");
        ctx().commit();
    }

    @Test
    public void activityWithLoggingOffWritesNothing() throws MocaException {
        assertEquals(0, ctx().executeCommand(
                "write order activity where wh_id = 'I10W' and actcod = 'I10OFF'").getRowCount());
        // no policy for the activity and no default: nothing either
        assertEquals(0, ctx().executeCommand(
                "write order activity where wh_id = 'I10W' and actcod = 'I10NONE'").getRowCount());
    }

    private static int first(String sql) throws MocaException {
        MocaResults rs = ctx().executeSQL(sql);
        rs.next();
        return rs.getInt("n");
    }

    @Test
    public void policyOfTheActivityOrTheWarehouseDefaultChoosesTheWrite() throws Exception {
        // ON writes the activity row inline; ASYNC hands the stack (dump stack) to a command run in the background
        ctx().executeCommand("write order activity where wh_id = 'I10W' and actcod = 'I10ON'"
                + " and ordact_id = 'I10OA' and ordnum = 'I10O1'");
        assertEquals(1, ctx().executeSQL("select ordnum from ordact where ordact_id = 'I10OA' and actcod = 'I10ON'")
                .getRowCount());
        assertEquals(0, ctx().executeCommand("write order activity where wh_id = 'I10W' and actcod = 'I10AS'"
                + " and ordact_id = 'I10OA'").getRowCount());
        // the background write logs its daily transaction with the activity's own values
        String asyncTrn = "select count(*) n from dlytrn where actcod = 'I10AS' and wh_id = 'I10W'";
        for (int i = 0; i < 100 && first(asyncTrn) == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(1, first(asyncTrn));
        // an activity without its own policy takes the warehouse's DEFAULT-MODE
        ctx().executeCommand("write order activity where wh_id = 'I10V' and actcod = 'I10X' and ordact_id = 'I10OB'");
        assertEquals(1, ctx().executeSQL("select ordnum from ordact where ordact_id = 'I10OB' and wh_id = 'I10V'")
                .getRowCount());
    }
}
