package com.belberen.wmd.policies;

import static org.junit.Assert.assertEquals;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.wmd.CommandTestSupport;

import org.junit.Test;

/**
 * I8: the cached policy commands (change cached policy = PolicyUtils.changePolicy, reset policy
 * cache = PolicyUtils.resetCache, get cached policy) run by their command strings.
 */
public class PolicyUtilsTest extends CommandTestSupport {

    private static String get(String polcod, String flush) throws MocaException {
        return run("get cached policy where polcod = '" + polcod + "' and polvar = 'V' and polval = 'X'"
                + " and wh_id = 'I8W'" + flush).getString("rtstr1");
    }

    @Test
    public void changeCachedPolicyCreatesThenChangesTheRowAndTheCachedValue() throws MocaException {
        String change = "change cached policy where polcod = 'I8CP' and polvar = 'V' and polval = 'X'"
                + " and wh_id = 'I8W' and rtnum1 = 7 and cmnt = 'i8' and rtstr1 = ";
        run(change + "'A'");
        assertEquals("A", get("I8CP", ""));
        run(change + "'B'");
        // the change drops the cached entry and reads the row again
        assertEquals("B", get("I8CP", ""));
        MocaResults rs = run("[select count(*) n, max(rtnum1) rtnum1 from poldat where polcod = 'I8CP']");
        assertEquals(1, rs.getInt("n"));
        assertEquals(7, rs.getInt("rtnum1"));
        assertEquals(2005, errorCodeOf("change cached policy where polcod = 'I8CP' and polvar = 'V' and polval = 'X'"));
    }

    @Test
    public void resetPolicyCacheAndFlushMakeTheNextReadGoToTheTable() throws MocaException {
        ctx().executeSQL("insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, rtstr1)"
                + " values ('I8RC', 'V', 'X', 'I8W', 0, 'OLD')");
        assertEquals("OLD", get("I8RC", ""));
        ctx().executeSQL("update poldat set rtstr1 = 'NEW' where polcod = 'I8RC'");
        assertEquals("OLD", get("I8RC", ""));
        run("reset policy cache");
        assertEquals("NEW", get("I8RC", ""));
        ctx().executeSQL("update poldat set rtstr1 = 'NEWER' where polcod = 'I8RC'");
        assertEquals("NEW", get("I8RC", " and flush = 0"));
        assertEquals("NEWER", get("I8RC", " and flush = 1"));
    }

    @Test
    public void aPolicyOfAllWarehousesHoldsForEachWarehouseWithoutItsOwn() throws MocaException {
        sql("insert into wh (wh_id) values ('I8W')");
        sql("insert into wh (wh_id) values ('I8V')");
        String row = "insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, rtstr1) values ('I8ALL', 'V', 'X', ";
        sql(row + "'----', 0, 'ALL')");
        sql(row + "'I8V', 0, 'OWN')");
        assertEquals("ALL", get("I8ALL", ""));
        assertEquals("OWN", run("get cached policy where polcod = 'I8ALL' and polvar = 'V' and polval = 'X'"
                + " and wh_id = 'I8V'").getString("rtstr1"));
    }

    @Test
    public void getCachedPolicyNeedsEveryKey() {
        assertEquals(2005, errorCodeOf("get cached policy where polcod = 'I8RC' and polval = 'X' and wh_id = 'I8W'"));
        assertEquals(2005, errorCodeOf("get cached policy where polcod = 'I8RC' and polvar = 'V' and polval = 'X'"));
        assertEquals(-1403, errorCodeOf("get cached policy where polcod = 'I8NONE' and polvar = 'V' and polval = 'X'"
                + " and wh_id = 'I8W'"));
    }
}
