/*
 * Runs the three scheduled job managers through their command strings against three warehouses,
 * then checks two things: the per-warehouse rows they return, and the pick or order line rows they
 * change. warehouses() creates the fixture and must run first; statuses() then runs a manager and
 * reduces its rows to one comparable string.
 */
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
 * The scheduled job managers (job pick release manager, job emergency replenishment manager,
 * job pick reservation manager) run by their command strings. Each runs its product operation
 * for every warehouse whose INSTALLED policy is on, and reports per warehouse.
 */
public class JobManagersTest extends CommandTestSupport {

    /** wh_id -> "status process" of each row. */
    private static Map<String, String> statuses(String cmd) throws MocaException {
        MocaResults rs = ctx().executeCommand(cmd);
        // TreeMap sorts by wh_id, so toString() gives the same string whatever order the rows come
        // in.
        Map<String, String> m = new TreeMap<String, String>();
        while (rs.next()) {
            // Rows of warehouses outside the SVJ fixture are dropped, so other data in the
            // database can't change the expected strings.
            if (rs.getString("wh_id").startsWith("SVJ")) {
                m.put(rs.getString("wh_id"), rs.getInt("status") + " " + rs.getString("process"));
            }
        }
        return m;
    }

    /**
     * The three policy rows differ in rtstr1 and rtnum1: SVJ1 has null and 1, SVJ2 'Y' and 0, SVJ3
     * 'N' and 0. The expected results treat the first two as on and SVJ3 as off.
     */
    private static void warehouses(String polcod) throws MocaException {
        // Each call appends wh_id_tmpl, srtseq, rtstr1, rtnum1 and the closing parenthesis to this
        // prefix.
        String pol = "insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, rtstr1, rtnum1)"
                + " values ('" + polcod + "', 'INSTALLED', 'INSTALLED', ";
        for (String wh : new String[] { "SVJ1", "SVJ2", "SVJ3" }) {
            sql("insert into wh (wh_id) values ('" + wh + "')");
        }
        sql(pol + "'SVJ1', 0, null, 1)");
        sql(pol + "'SVJ2', 0, 'Y', 0)");
        sql(pol + "'SVJ3', 0, 'N', 0)");
    }

    @Test
    public void pickReleaseRunsForEachInstalledWarehouse() throws MocaException {
        warehouses("PCKRELMGR");
        sql("insert into pckwrk_hdr (wrkref, wh_id, pcksts) values ('SVJW1', 'SVJ1', 'P')");
        sql("insert into pckwrk_hdr (wrkref, wh_id, pcksts) values ('SVJW3', 'SVJ3', 'P')");
        assertEquals("{SVJ1=0 pick release manager, SVJ2=0 pick release manager}",
                statuses("job pick release manager where prcmod = 'r' and comflg = 0").toString());
        assertEquals("R", first("select pcksts from pckwrk_hdr where wrkref = 'SVJW1'", "pcksts"));
        // Naming only the off warehouse returns no rows and leaves its pick at P.
        assertEquals("{}", statuses("job pick release manager where wh_id = 'SVJ3'").toString());
        assertEquals("P", first("select pcksts from pckwrk_hdr where wrkref = 'SVJW3'", "pcksts"));
    }

    @Test
    public void pickReleaseWithCommitOffLeavesTheCommitToTheCaller() throws MocaException {
        warehouses("PCKRELMGR");
        sql("insert into pckwrk_hdr (wrkref, wh_id, pcksts) values ('SVJW4', 'SVJ1', 'P')");
        // The result is ignored; only the pick row and the effect of the later rollback are
        // checked.
        statuses("job pick release manager where wh_id = 'SVJ1' and comflg = 0");
        assertEquals("R", first("select pcksts from pckwrk_hdr where wrkref = 'SVJW4'", "pcksts"));
        // nothing was committed: the caller's rollback takes the release and the rows above back
        ctx().rollback();
        // Zero means even the row the test itself inserted was rolled back.
        assertEquals("0", first("select to_char(count(*)) n from pckwrk_hdr where wrkref = 'SVJW4'", "n"));
    }

    @Test
    public void pickReleaseRejectsAnUnknownMode() {
        try {
            ctx().executeCommand("job pick release manager where prcmod = 'X'");
            fail("prcmod X accepted");
        }
        catch (MocaException e) {
            // An unknown prcmod fails with error 10230; reaching fail() would mean the command
            // returned normally.
            assertEquals(10230, e.getErrorCode());
        }
    }

    @Test
    public void emergencyReplenishmentRunsForEachInstalledWarehouse() throws MocaException {
        warehouses("EMERGENCY-REPLENISHMENTS");
        // The pick of wrktyp 'E' sits in SVJ2, which is on through its 'Y' flag rather than the
        // numeric one.
        sql("insert into pckwrk_hdr (wrkref, wh_id, pcksts, wrktyp) values ('SVJE2', 'SVJ2', 'P', 'E')");
        assertEquals("{SVJ1=0 emergency replenishment, SVJ2=0 emergency replenishment}",
                statuses("job emergency replenishment manager").toString());
        assertEquals("R", first("select pcksts from pckwrk_hdr where wrkref = 'SVJE2'", "pcksts"));
    }

    @Test
    public void pickReservationRunsForEachInstalledWarehouse() throws MocaException {
        warehouses("PCKRSVMGR");
        sql("insert into ord_line (ordnum, ordlin, ordsln, client_id, prt_client_id, wh_id, ordqty)"
                + " values ('SVJO1', '1', '0', '----', '----', 'SVJ1', 7)");
        assertEquals("{SVJ1=0 pick reservation manager}",
                statuses("job pick reservation manager where wh_id = 'SVJ1'").toString());
        // The reservation set rsvqty to the full ordered 7.
        assertEquals("7", first("select rsvqty from ord_line where ordnum = 'SVJO1'", "rsvqty"));
    }
}
