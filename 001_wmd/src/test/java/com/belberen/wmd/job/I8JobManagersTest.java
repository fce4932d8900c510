package com.belberen.wmd.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.wmd.CommandTestSupport;

import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

/**
 * I8: the scheduled job managers (job pick release manager, job emergency replenishment manager,
 * job pick reservation manager) run by their command strings. Each runs its product operation
 * (not rebuilt: 501) for every warehouse whose INSTALLED policy is on, and reports per warehouse.
 */
public class I8JobManagersTest extends CommandTestSupport {

    /** wh_id -> "status process" of each row. */
    private static Map<String, String> statuses(String cmd) throws MocaException {
        MocaResults rs = ctx().executeCommand(cmd);
        Map<String, String> m = new TreeMap<String, String>();
        while (rs.next()) {
            if (rs.getString("wh_id").startsWith("I8J")) {
                m.put(rs.getString("wh_id"), rs.getInt("status") + " " + rs.getString("process"));
            }
        }
        return m;
    }

    private static void warehouses(String polcod) throws MocaException {
        String pol = "insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, rtstr1, rtnum1)"
                + " values ('" + polcod + "', 'INSTALLED', 'INSTALLED', ";
        for (String wh : new String[] { "I8J1", "I8J2", "I8J3" }) {
            sql("insert into wh (wh_id) values ('" + wh + "')");
        }
        sql(pol + "'I8J1', 0, null, 1)");
        sql(pol + "'I8J2', 0, 'Y', 0)");
        sql(pol + "'I8J3', 0, 'N', 0)");
    }

    @Test
    public void pickReleaseRunsForEachInstalledWarehouse() throws MocaException {
        warehouses("PCKRELMGR");
        assertEquals("{I8J1=501 pick release manager, I8J2=501 pick release manager}",
                statuses("job pick release manager where prcmod = 'r' and comflg = 0").toString());
        assertEquals("{}", statuses("job pick release manager where wh_id = 'I8J3'").toString());
        assertEquals("{I8J2=501 pick release manager}",
                statuses("job pick release manager where wh_id = 'I8J2'").toString());
    }

    @Test
    public void pickReleaseRejectsAnUnknownMode() {
        try {
            ctx().executeCommand("job pick release manager where prcmod = 'X'");
            fail("prcmod X accepted");
        }
        catch (MocaException e) {
            assertEquals(10230, e.getErrorCode());
        }
    }

    @Test
    public void emergencyReplenishmentRunsForEachInstalledWarehouse() throws MocaException {
        warehouses("EMERGENCY-REPLENISHMENTS");
        assertEquals("{I8J1=501 emergency replenishment, I8J2=501 emergency replenishment}",
                statuses("job emergency replenishment manager").toString());
    }

    @Test
    public void pickReservationRunsForEachInstalledWarehouse() throws MocaException {
        warehouses("PCKRSVMGR");
        assertEquals("{I8J1=501 pick reservation manager}",
                statuses("job pick reservation manager where wh_id = 'I8J1'").toString());
    }
}
