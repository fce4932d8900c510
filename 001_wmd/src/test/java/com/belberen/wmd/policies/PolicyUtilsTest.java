/*
 * Exercises the cached policy commands through run(), and changes poldat with plain SQL that does
 * not go through those commands. get() builds a get cached policy call for polvar V and polval X
 * in warehouse SVW, appends an optional flush clause and returns rtstr1. A series of reads, direct
 * updates, resets and flushes shows when a read is answered from the cache and when from the
 * table. The last tests cover the all-warehouse row and the required keys.
 */
package com.belberen.wmd.policies;

import static org.junit.Assert.assertEquals;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.wmd.CommandTestSupport;

import org.junit.Test;

/**
 * The cached policy commands (change cached policy = PolicyUtils.changePolicy, reset policy
 * cache = PolicyUtils.resetCache, get cached policy) run by their command strings.
 */
public class PolicyUtilsTest extends CommandTestSupport {

    private static String get(String polcod, String flush) throws MocaException {
        // flush is appended as given, so callers pass either an empty string or a clause that
        // begins with ' and '.
        return run("get cached policy where polcod = '" + polcod + "' and polvar = 'V' and polval = 'X'"
                + " and wh_id = 'SVW'" + flush).getString("rtstr1");
    }

    @Test
    public void changeCachedPolicyCreatesThenChangesTheRowAndTheCachedValue() throws MocaException {
        // Both runs below use the same keys and differ only in rtstr1.
        String change = "change cached policy where polcod = 'SVCP' and polvar = 'V' and polval = 'X'"
                + " and wh_id = 'SVW' and rtnum1 = 7 and cmnt = 'sv' and rtstr1 = ";
        run(change + "'A'");
        assertEquals("A", get("SVCP", ""));
        run(change + "'B'");
        // the change drops the cached entry and reads the row again
        assertEquals("B", get("SVCP", ""));
        // The second change updated the existing row: there is still one row, and rtnum1 is still
        // 7.
        MocaResults rs = run("[select count(*) n, max(rtnum1) rtnum1 from poldat where polcod = 'SVCP']");
        assertEquals(1, rs.getInt("n"));
        assertEquals(7, rs.getInt("rtnum1"));
        // Leaving out wh_id makes the change fail with 2005.
        assertEquals(2005, errorCodeOf("change cached policy where polcod = 'SVCP' and polvar = 'V' and polval = 'X'"));
    }

    @Test
    public void resetPolicyCacheAndFlushMakeTheNextReadGoToTheTable() throws MocaException {
        ctx().executeSQL("insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, rtstr1)"
                + " values ('SVRC', 'V', 'X', 'SVW', 0, 'OLD')");
        assertEquals("OLD", get("SVRC", ""));
        ctx().executeSQL("update poldat set rtstr1 = 'NEW' where polcod = 'SVRC'");
        // The direct update is not seen, and the earlier value comes back.
        assertEquals("OLD", get("SVRC", ""));
        run("reset policy cache");
        assertEquals("NEW", get("SVRC", ""));
        ctx().executeSQL("update poldat set rtstr1 = 'NEWER' where polcod = 'SVRC'");
        // With flush = 0 the call still returns NEW; with flush = 1 it reads NEWER from the table.
        assertEquals("NEW", get("SVRC", " and flush = 0"));
        assertEquals("NEWER", get("SVRC", " and flush = 1"));
    }

    @Test
    public void aPolicyOfAllWarehousesHoldsForEachWarehouseWithoutItsOwn() throws MocaException {
        sql("insert into wh (wh_id) values ('SVW')");
        sql("insert into wh (wh_id) values ('SVV')");
        String row = "insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, rtstr1) values ('SVALL', 'V', 'X', ";
        // The row with wh_id_tmpl '----' serves every warehouse, and SVV also gets a row of its
        // own.
        sql(row + "'----', 0, 'ALL')");
        sql(row + "'SVV', 0, 'OWN')");
        // SVW has no row of its own, so it reads ALL, while SVV reads its own OWN.
        assertEquals("ALL", get("SVALL", ""));
        assertEquals("OWN", run("get cached policy where polcod = 'SVALL' and polvar = 'V' and polval = 'X'"
                + " and wh_id = 'SVV'").getString("rtstr1"));
    }

    @Test
    public void getCachedPolicyNeedsEveryKey() {
        // Leaving out polvar or wh_id fails with 2005. A full key that matches no row gives -1403.
        assertEquals(2005, errorCodeOf("get cached policy where polcod = 'SVRC' and polval = 'X' and wh_id = 'SVW'"));
        assertEquals(2005, errorCodeOf("get cached policy where polcod = 'SVRC' and polvar = 'V' and polval = 'X'"));
        assertEquals(-1403, errorCodeOf("get cached policy where polcod = 'SVNONE' and polvar = 'V' and polval = 'X'"
                + " and wh_id = 'SVW'"));
    }
}
