/*
 * Integration tests that run work, shipment, allocation, escalation and policy commands by their
 * command strings, then check the resulting table rows or the error code. Rows are set up through
 * sql, commands go through run, ctx().executeCommand or errorOf, and effects are read back with
 * bracketed queries or executeSQL. Private helpers build shared fixtures: location links an area,
 * a storage location and a work zone for one warehouse; fullLocationUnderEscalation adds an
 * escalating operation over a nearly full location; autoAllocationSite and autoAllocationLine
 * build policies, stock and order lines. Within a test, later commands see the rows that earlier
 * ones wrote, which several tests use to compare states before and after a change.
 */
package com.belberen.wmd.intrinsic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.wmd.CommandTestSupport;

import org.junit.Test;

/**
 * Work, shipment and policy-writing commands of intrinsic, run by their command strings on rows
 * each test inserts (rolled back after each test; ids start with NTW).
 */
public class WorkTest extends CommandTestSupport {

    /**
     * Inserts one aremst, one locmst and one zonmst row, linked by warehouse, area code and work
     * zone. A work request at stoloc can then find its zone, work area (always NTWWA), building
     * (always NTWB), access code NTWACC and travel sequences. These fixed values are what later
     * assertions compare against, for example srcwrkare NTWWA and src_bldg_id NTWB in the
     * create-work test.
     */
    private void location(String wh, String stoloc, String arecod, String wrkzon) throws MocaException {
        sql("insert into aremst (arecod, wh_id, bldg_id, sigflg) values ('" + arecod + "', '" + wh + "', 'NTWB', 1)");
        sql("insert into locmst (stoloc, arecod, wh_id, wrkzon, trvseq, locacc) values ('" + stoloc + "', '" + arecod
            + "', '" + wh + "', '" + wrkzon + "', '0010', 'NTWACC')");
        // The zone's trvseq 7 is also used as the zontrvseq of the wrkque row seeded in
        // changeWorkListsOnlyChangedColumnsAndTheNewZone.
        sql("insert into zonmst (wrkzon, wh_id, wrkare, trvseq) values ('" + wrkzon + "', '" + wh + "', 'NTWWA', 7)");
    }

    @Test
    public void createWorkTakesPriorityAndZoneOfTheSourceLocation() throws MocaException {
        // The operation row alone carries no priority; the warehouse detail row below supplies the
        // base priority 5 and the initial status PEND that the new request takes.
        sql("insert into wrkopr (oprcod, use_src_flg) values ('NTWPCK', 1)");
        sql("insert into wrkopr_dtl (oprcod, wh_id, baspri, init_sts) values ('NTWPCK', 'NTWW1', 5, 'PEND')");
        location("NTWW1", "NTWL1", "NTWA1", "NTWZ1");
        // Base priority 5 plus offsetpri 2 gives 7, which the asserts below expect as both baspri
        // and effpri. The returned row carries the new reqnum, which is then used to look up the
        // request.
        int reqnum = run("create work where oprcod = 'NTWPCK' and srcloc = 'NTWL1' and wh_id = 'NTWW1' "
            + "and offsetpri = 2").getInt("reqnum");
        MocaResults rs = run("[select * from wrkque where reqnum = '" + reqnum + "']");
        assertEquals("PEND", rs.getString("wrksts"));
        assertEquals(7, rs.getInt("baspri"));
        assertEquals(7, rs.getInt("effpri"));
        // The source zone, work area and building come from the chain that location() built:
        // locmst gives wrkzon NTWZ1, zonmst gives wrkare NTWWA, and aremst gives bldg_id NTWB.
        assertEquals("NTWZ1", rs.getString("srcwrkzon"));
        assertEquals("NTWWA", rs.getString("srcwrkare"));
        assertEquals("NTWB", rs.getString("src_bldg_id"));
        // an offset that would make the priority 0 is not applied; each request gets a new number
        int next = run("create work where oprcod = 'NTWPCK' and srcloc = 'NTWL1' and wh_id = 'NTWW1' "
            + "and offsetpri = -5").getInt("reqnum");
        assertTrue(next > reqnum);
        // 5 plus -5 would be 0, so baspri stays at the operation's 5 instead of dropping to 0.
        assertEquals(5, run("[select baspri from wrkque where reqnum = '" + next + "']").getInt("baspri"));
    }

    @Test
    public void createWorkWithAnOffsetForAnOperationWithoutBasePriority() throws MocaException {
        sql("insert into wrkopr (oprcod, use_src_flg) values ('NTWPCK', 1)");
        // This wrkopr_dtl row has no baspri, so offsetpri 2 has no base to add to; the test only
        // requires that the request is still created with the initial status.
        sql("insert into wrkopr_dtl (oprcod, wh_id, init_sts) values ('NTWPCK', 'NTWW1', 'PEND')");
        location("NTWW1", "NTWL1", "NTWA1", "NTWZ1");
        int reqnum = run("create work where oprcod = 'NTWPCK' and srcloc = 'NTWL1' and wh_id = 'NTWW1' "
            + "and offsetpri = 2").getInt("reqnum");
        assertEquals("PEND", run("[select wrksts from wrkque where reqnum = '" + reqnum + "']").getString("wrksts"));
    }

    @Test
    public void createWorkForALoadTakesTheLockOfItsPick() throws MocaException {
        sql("insert into wrkopr (oprcod, use_src_flg) values ('NTWPCK', 1)");
        sql("insert into wrkopr_dtl (oprcod, wh_id, baspri, init_sts) values ('NTWPCK', 'NTWW9', 5, 'PEND')");
        location("NTWW9", "NTWL9", "NTWA9", "NTWZ9");
        // The load links to a pick in three steps: invlod at the source location, invsub under the
        // load, and invdtl under the sub-load carrying wrkref NTWWR, which matches the pckwrk_hdr
        // row with lock_flg 1.
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('NTWLOD', 'NTWL9', 'NTWW9')");
        sql("insert into invsub (subnum, lodnum) values ('NTWSUB', 'NTWLOD')");
        sql("insert into invdtl (dtlnum, subnum, wrkref) values ('NTWDTL', 'NTWSUB', 'NTWWR')");
        sql("insert into pckwrk_hdr (wrkref, wh_id, lock_flg) values ('NTWWR', 'NTWW9', 1)");
        int reqnum = run("create work where oprcod = 'NTWPCK' and srcloc = 'NTWL9' and wh_id = 'NTWW9' "
            + "and lodnum = 'NTWLOD'").getInt("reqnum");
        // Because the linked pick has lock_flg 1, the request starts as LOCK instead of the
        // operation's init_sts PEND.
        assertEquals("LOCK", run("[select wrksts from wrkque where reqnum = '" + reqnum + "']").getString("wrksts"));
    }

    @Test
    public void createWorkRejectsMissingArgumentsAndUnknownLocation() throws MocaException {
        sql("insert into wrkopr (oprcod, use_src_flg) values ('NTWPCK', 1)");
        // This test has no init_sts and no location rows. The first two commands each leave out
        // one of srcloc or wh_id, and both expect error code 2004.
        sql("insert into wrkopr_dtl (oprcod, wh_id, baspri) values ('NTWPCK', 'NTWW2', 5)");
        assertEquals(2004, errorOf("create work where oprcod = 'NTWPCK' and wh_id = 'NTWW2'").getErrorCode());
        assertEquals(2004, errorOf("create work where oprcod = 'NTWPCK' and srcloc = 'NTWL2'").getErrorCode());
        // With both arguments given but no locmst row for NTWNOLOC, the test expects a different
        // code, 10200.
        assertEquals(10200, errorOf("create work where oprcod = 'NTWPCK' and srcloc = 'NTWNOLOC' and wh_id = 'NTWW2'")
            .getErrorCode());
    }

    @Test
    public void changeWorkListsOnlyChangedColumnsAndTheNewZone() throws MocaException {
        sql("insert into wrkopr (oprcod, use_src_flg) values ('NTWPCK', 1)");
        sql("insert into wrkopr_dtl (oprcod, wh_id) values ('NTWPCK', 'NTWW3')");
        location("NTWW3", "NTWL3", "NTWA3", "NTWZ3");
        // Every location-derived column is seeded to what NTWL3 already yields: srcwrkare NTWWA,
        // locacc NTWACC, loctrvseq 0010, zontrvseq 7 and src_bldg_id NTWB. Only srcwrkzon OLDZ
        // differs from the new location's NTWZ3. That is why the second change below lists only
        // srcloc, srcwrkzon and src_aisle_id.
        sql("insert into wrkque (reqnum, wrksts, effpri, oprcod, srcloc, wh_id, srcwrkzon, srcwrkare, locacc, "
            + "loctrvseq, zontrvseq, src_bldg_id) values ('9301', 'PEND', 5, 'NTWPCK', 'NTWOLD', 'NTWW3', 'OLDZ', "
            + "'NTWWA', 'NTWACC', '0010', 7, 'NTWB')");
        // wrksts is passed at its current value PEND, so it is left out of updlst and only effpri
        // 3 appears. The result also names the table and gives the where clause built from reqnum.
        MocaResults rs = run("change work where reqnum = 9301 and wrksts = 'PEND' and effpri = 3");
        assertEquals("wrkque", rs.getString("tblnam"));
        assertEquals(" effpri = 3", rs.getString("updlst"));
        assertEquals("reqnum = 9301", rs.getString("whrlst"));
        rs = run("change work where reqnum = 9301 and srcloc = 'NTWL3' and wh_id = 'NTWW3'");
        assertEquals(" srcloc = 'NTWL3', srcwrkzon = 'NTWZ3', src_aisle_id = ''", rs.getString("updlst"));
        // Three failures are checked. No reqnum gives 2005, a reqnum with no wrkque row gives
        // 2004, and a new srcloc without wh_id gives 2005.
        assertEquals(2005, errorOf("change work where wrksts = 'PEND'").getErrorCode());
        assertEquals(2004, errorOf("change work where reqnum = 9399").getErrorCode());
        assertEquals(2005, errorOf("change work where reqnum = 9301 and srcloc = 'NTWL3'").getErrorCode());
    }

    @Test
    public void changeWorkOfAnOperationWithoutARowTakesTheZoneOfTheNewDestination() throws MocaException {
        // No wrkopr row exists for NTWNOOPR; the only fixture is the location chain for NTWL3.
        location("NTWW3", "NTWL3", "NTWA3", "NTWZ3");
        sql("insert into wrkque (reqnum, wrksts, effpri, oprcod, srcloc, wh_id) values ('9302', 'PEND', 5, 'NTWNOOPR', "
            + "'NTWOLD', 'NTWW3')");
        // Changing dstloc on such a request also moves its srcwrkzon to NTWZ3, the zone of the new
        // destination, as the asserts below read back.
        ctx().executeCommand("change work where reqnum = 9302 and dstloc = 'NTWL3' and wh_id = 'NTWW3'");
        MocaResults rs = run("[select dstloc, srcwrkzon from wrkque where reqnum = '9302']");
        assertEquals("NTWL3", rs.getString("dstloc"));
        assertEquals("NTWZ3", rs.getString("srcwrkzon"));
        // a location the warehouse does not have is refused
        assertEquals(-1403, errorOf("change work where reqnum = 9302 and dstloc = 'NTWNOLOC' and wh_id = 'NTWW3'")
            .getErrorCode());
    }

    @Test
    public void changePickWeekWritesOnePolicyPerDayGiven() throws MocaException {
        // Each day argument becomes its own poldat row under ALLOCATE-INV / MISCELLANEOUS /
        // PICK-WEEK. A 1 is stored as rtstr1 Y and a 0 as N, with the day name in rtstr2. Days
        // that are not given get no row, so this call writes two rows.
        ctx().executeCommand("change pick week where wh_id = 'NTWW4' and monday = 1 and sunday = 0");
        // Ordering by srtseq returns SUNDAY before MONDAY, so the command gives Sunday the lower
        // sort sequence.
        MocaResults rs = ctx().executeSQL("select rtstr1, rtstr2, srtseq from poldat where polcod = 'ALLOCATE-INV' "
            + "and polvar = 'MISCELLANEOUS' and polval = 'PICK-WEEK' and wh_id_tmpl = 'NTWW4' order by srtseq");
        assertEquals(2, rs.getRowCount());
        rs.next();
        assertEquals("N", rs.getString("rtstr1"));
        assertEquals("SUNDAY", rs.getString("rtstr2"));
        rs.next();
        assertEquals("Y", rs.getString("rtstr1"));
        assertEquals("MONDAY", rs.getString("rtstr2"));
        // A second call for a day that already has a row sets its rtstr1 to N; the test checks the
        // value, not the row count.
        ctx().executeCommand("change pick week where wh_id = 'NTWW4' and monday = 0");
        assertEquals("N", run("[select rtstr1 from poldat where wh_id_tmpl = 'NTWW4' and rtstr2 = 'MONDAY']")
            .getString("rtstr1"));
        // Without wh_id the command fails with 2005.
        assertEquals(2005, errorOf("change pick week where monday = 1").getErrorCode());
    }

    @Test
    public void writeStopLoadedLoadsTheShipmentsAndCompletesBatchAndStop() throws MocaException {
        sql("insert into stop (stop_id, stop_cmpl_flg) values ('NTWS1', 1)");
        // A stop already flagged complete is rejected with 10488.
        assertEquals(10488, errorOf("write stop loaded where wh_id = 'NTWW5' and stop_id = 'NTWS1'").getErrorCode());
        sql("insert into stop (stop_id, stop_cmpl_flg) values ('NTWS2', 0)");
        // Shipment NTWSH2 has no stgdte. With no PALLETCTL policy yet, this is the case that the
        // next assertion expects to fail with 10283.
        sql("insert into shipment (ship_id, wh_id, stop_id) values ('NTWSH2', 'NTWW5', 'NTWS2')");
        // a shipment not staged, and pallet control not installed
        assertEquals(10283, errorOf("write stop loaded where wh_id = 'NTWW5' and stop_id = 'NTWS2'").getErrorCode());
        // pallet control installed: the shipment is staged, marked loaded, its batch completed and the stop completed
        sql("insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, rtstr1) "
            + "values ('PALLETCTL', 'INSTALLED', 'INSTALLED', 'NTWW5', 0, 'Y')");
        // The line has linsts I, inpqty 4 and batch NTWB2; staging copies inpqty 4 into stgqty, as
        // asserted below.
        sql("insert into shipment_line (ship_id, ship_line_id, wh_id, schbat, linsts, inpqty) "
            + "values ('NTWSH2', 'NTWSL2', 'NTWW5', 'NTWB2', 'I', 4)");
        // The batch starts at RELD and reads CMPL after the stop is loaded.
        sql("insert into pckbat (schbat, wh_id, batsts) values ('NTWB2', 'NTWW5', 'RELD')");
        ctx().executeCommand("write stop loaded where wh_id = 'NTWW5' and stop_id = 'NTWS2'");
        // shpsts D, with both loddte and stgdte set, shows the shipment was both staged and loaded
        // in one call.
        MocaResults rs = run("[select shpsts, loddte, stgdte from shipment where ship_id = 'NTWSH2']");
        assertEquals("D", rs.getString("shpsts"));
        assertTrue(rs.getDateTime("loddte") != null);
        assertTrue(rs.getDateTime("stgdte") != null);
        assertEquals(4, run("[select stgqty from shipment_line where ship_line_id = 'NTWSL2']").getInt("stgqty"));
        assertEquals("CMPL", run("[select batsts from pckbat where schbat = 'NTWB2']").getString("batsts"));
        assertEquals(1, run("[select stop_cmpl_flg from stop where stop_id = 'NTWS2']").getInt("stop_cmpl_flg"));
        // Without stop_id the command fails with 2005.
        assertEquals(2005, errorOf("write stop loaded where wh_id = 'NTWW5'").getErrorCode());
    }

    @Test
    public void writeStopLoadedCompletesTheStopWithItsSeal() throws MocaException {
        sql("insert into stop (stop_id, stop_cmpl_flg) values ('NTWS3', 0)");
        // This shipment already has stgdte, so it passes without any PALLETCTL row, unlike NTWSH2
        // in the previous test.
        sql("insert into shipment (ship_id, wh_id, stop_id, stgdte) values ('NTWSH3', 'NTWW5', 'NTWS3', sysdate)");
        // its pick's move is cleared, and the policy keeps the batch open
        sql("insert into pckwrk_dtl (wrkref_dtl, wrkref, ship_id, cmbcod) values ('NTWD3', 'NTWR3', 'NTWSH3', 'NTWC3')");
        // The pckmov row shares cmbcod NTWC3 with the shipment's pick detail. The test asserts
        // only on the stop, not on this row.
        sql("insert into pckmov (cmbcod, seqnum, stoloc) values ('NTWC3', 1, 'NTWL3')");
        // The policy sets rtstr1 N for COMPLETE-SCHBAT-DURING-LOAD. No pckbat row exists in this
        // test, so no batch status is checked.
        sql("insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, rtstr1)"
            + " values ('WRITE-STOP-LOADED', 'MISCELLANEOUS', 'COMPLETE-SCHBAT-DURING-LOAD', 'NTWW5', 0, 'N')");
        // stop_seal can be left out, as the other tests show; when it is given, it is written to
        // the stop together with stop_cmpl_flg 1.
        ctx().executeCommand("write stop loaded where wh_id = 'NTWW5' and stop_id = 'NTWS3' and stop_seal = 'NTWSEAL'");
        MocaResults rs = run("[select stop_cmpl_flg, stop_seal from stop where stop_id = 'NTWS3']");
        assertEquals(1, rs.getInt("stop_cmpl_flg"));
        assertEquals("NTWSEAL", rs.getString("stop_seal"));
    }

    @Test
    public void writeStopLoadedWithoutPickMovesKeepsTheBatchOpenAsThePolicySays() throws MocaException {
        sql("insert into stop (stop_id, stop_cmpl_flg) values ('NTWS4', 0)");
        sql("insert into shipment (ship_id, wh_id, stop_id, stgdte) values ('NTWSH4', 'NTWW5', 'NTWS4', sysdate)");
        // The line has status C and is on batch NTWB4, which is RELD. With the policy at N, the
        // batch is still RELD after loading, while the stop itself is completed.
        sql("insert into shipment_line (ship_id, ship_line_id, wh_id, schbat, linsts) "
            + "values ('NTWSH4', 'NTWSL4', 'NTWW5', 'NTWB4', 'C')");
        sql("insert into pckbat (schbat, wh_id, batsts) values ('NTWB4', 'NTWW5', 'RELD')");
        sql("insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, rtstr1)"
            + " values ('WRITE-STOP-LOADED', 'MISCELLANEOUS', 'COMPLETE-SCHBAT-DURING-LOAD', 'NTWW5', 0, 'N')");
        // no pick move of the stop: the policy still keeps its batch open
        ctx().executeCommand("write stop loaded where wh_id = 'NTWW5' and stop_id = 'NTWS4'");
        assertEquals(1, run("[select stop_cmpl_flg from stop where stop_id = 'NTWS4']").getInt("stop_cmpl_flg"));
        assertEquals("RELD", run("[select batsts from pckbat where schbat = 'NTWB4']").getString("batsts"));
    }

    @Test
    public void writeDailyTransactionWritesTheLogInlineWithoutPolicy() throws MocaException {
        // No poldat row is inserted first. The dlytrn row is read back right after the call, with
        // wh_id, to_value and trnqty taken directly from the arguments.
        ctx().executeCommand("write daily transaction where actcod = 'NTWACT' and wh_id = 'NTWW6' "
            + "and var_nam = 'velzon' and fr_value = 'A' and to_value = 'B' and trnqty = 3");
        MocaResults rs = run("[select * from dlytrn where actcod = 'NTWACT']");
        assertEquals("NTWW6", rs.getString("wh_id"));
        assertEquals("B", rs.getString("to_value"));
        assertEquals(3, rs.getInt("trnqty"));
    }

    @Test
    public void processWorkEscalationNeedsPendingWorkOverCapacity() throws MocaException {
        // no warehouse: nothing to do
        ctx().executeCommand("process work escalation for location capacity");
        // Operation NTWPCK escalates by 1 and has no exptim; it exists only so the pending work
        // below has a known operation at the warehouse.
        sql("insert into wrkopr (oprcod) values ('NTWPCK')");
        sql("insert into wrkopr_dtl (oprcod, wh_id, escinc) values ('NTWPCK', 'NTWW7', 1)");
        location("NTWW7", "NTWL7", "NTWA7", "NTWZ7");
        sql("update locmst set curqvl = 50, maxqvl = 100, esc_thr = 80, esc_type = 'thrpct' where stoloc = 'NTWL7'");
        // The bare call above, with no warehouse, returns normally. Here, a warehouse whose only
        // pending work sits at a location below threshold makes the command fail with -1403.
        sql("insert into wrkque (reqnum, wrksts, effpri, oprcod, srcloc, wh_id) "
            + "values ('9701', 'PEND', 5, 'NTWPCK', 'NTWL7', 'NTWW7')");
        // 50 of 100 is under the 80 percent threshold
        assertEquals(-1403, errorOf("process work escalation for location capacity where wh_id = 'NTWW7'")
            .getErrorCode());
    }

    /** Operation NTWPCK escalates by 5 every exptim minutes at warehouse NTWW7; location NTWL7 is 90 of 100 full. */
    private void fullLocationUnderEscalation(int exptim) throws MocaException {
        sql("insert into wrkopr (oprcod) values ('NTWPCK')");
        // exptim is added to the SQL as a number. Callers pass 0 (together with a last escalation
        // two days back) or 60 (with one ten minutes back).
        sql("insert into wrkopr_dtl (oprcod, wh_id, escinc, exptim, maxescpri, begdaycod, enddaycod)"
            + " values ('NTWPCK', 'NTWW7', 5, " + exptim + ", 1, 1, 7)");
        location("NTWW7", "NTWL7", "NTWA7", "NTWZ7");
        // 90 of 100 is 90 percent, above esc_thr 80, so NTWL7 qualifies for escalation.
        sql("update locmst set curqvl = 90, maxqvl = 100, esc_thr = 80, esc_type = 'thrpct' where stoloc = 'NTWL7'");
    }

    @Test
    public void processWorkEscalationRaisesThePriorityOfWorkAtAFullLocation() throws MocaException {
        fullLocationUnderEscalation(0);
        // Requests 9701 and 9702 get effpri 40 + 10 * i, that is 50 and 60, and both were last
        // escalated two days back.
        for (int i = 1; i <= 2; i++) {
            sql("insert into wrkque (reqnum, wrksts, effpri, oprcod, srcloc, wh_id, lstescdte) values ('970" + i
                + "', 'PEND', " + (40 + 10 * i) + ", 'NTWPCK', 'NTWL7', 'NTWW7', sysdate - 2)");
        }
        // last escalated two days ago (to_date of the session's date format): both go up by escinc
        ctx().executeCommand("process work escalation for location capacity where wh_id = 'NTWW7'");
        // Each effpri drops by escinc 5: 50 becomes 45 and 60 becomes 55. So one run lowers effpri
        // by escinc for every qualifying request.
        MocaResults rs = ctx().executeSQL("select effpri from wrkque where wh_id = 'NTWW7' order by reqnum");
        rs.next();
        assertEquals(45, rs.getInt("effpri"));
        rs.next();
        assertEquals(55, rs.getInt("effpri"));
    }

    @Test
    public void processWorkEscalationRaisesTheWorkOfEachFullLocation() throws MocaException {
        fullLocationUnderEscalation(0);
        // A second location in the same area and zone, also 90 of 100 full. It is inserted
        // directly rather than through location(), so it has no trvseq or locacc.
        sql("insert into locmst (stoloc, arecod, wh_id, wrkzon, curqvl, maxqvl, esc_thr, esc_type) "
            + "values ('NTWL8', 'NTWA7', 'NTWW7', 'NTWZ7', 90, 100, 80, 'thrpct')");
        // i takes the values 7 and 8, giving request 9707 at NTWL7 and request 9708 at NTWL8, each
        // at effpri 50.
        for (int i = 7; i <= 8; i++) {
            sql("insert into wrkque (reqnum, wrksts, effpri, oprcod, srcloc, wh_id, lstescdte) values ('970" + i
                + "', 'PEND', 50, 'NTWPCK', 'NTWL" + i + "', 'NTWW7', sysdate - 2)");
        }
        // one pending work at each of two full locations: both go up by escinc
        ctx().executeCommand("process work escalation for location capacity where wh_id = 'NTWW7'");
        // Both requests read 45 (50 minus escinc 5), so each full location's pending work is
        // escalated in a single run.
        MocaResults rs = ctx().executeSQL("select effpri from wrkque where wh_id = 'NTWW7' order by reqnum");
        rs.next();
        assertEquals(45, rs.getInt("effpri"));
        rs.next();
        assertEquals(45, rs.getInt("effpri"));
    }

    @Test
    public void processWorkEscalationWaitsTheIntervalSinceTheLastEscalation() throws MocaException {
        fullLocationUnderEscalation(60);
        sql("insert into wrkque (reqnum, wrksts, effpri, oprcod, srcloc, wh_id, lstescdte) "
            + "values ('9707', 'PEND', 50, 'NTWPCK', 'NTWL7', 'NTWW7', sysdate - 10.0 / 1440)");
        // escalated ten minutes ago, every sixty minutes: not yet again
        ctx().executeCommand("process work escalation for location capacity where wh_id = 'NTWW7'");
        // effpri stays 50, not 45, because fewer than exptim 60 minutes have passed since
        // lstescdte.
        assertEquals(50, run("[select effpri from wrkque where reqnum = '9707']").getInt("effpri"));
    }

    @Test
    public void processWorkStatusChangeForResumeListPickResumesAReplenishedList() throws MocaException {
        // Pick location NTWL8 has useflg and pckflg set to 1 and no inventory yet.
        sql("insert into locmst (stoloc, wh_id, useflg, pckflg) values ('NTWL8', 'NTWW8', 1, 1)");
        // The pick has pcksts R, pckqty 5 and appqty 0 at NTWL8. The 5 units added later at that
        // location are what let its list resume.
        sql("insert into pckwrk_hdr (wrkref, list_id, pcksts, pckqty, appqty, wh_id, srcloc, prtnum, prt_client_id) "
            + "values ('NTWR1', 'NTWLIST', 'R', 5, 0, 'NTWW8', 'NTWL8', 'NTWP', '----')");
        // The list's request waits in WRPL with ack_usr_id NTWU; resuming it moves it to PEND and
        // clears ack_usr_id to null.
        sql("insert into wrkque (reqnum, wrksts, list_id, wh_id, ack_usr_id) "
            + "values ('9801', 'WRPL', 'NTWLIST', 'NTWW8', 'NTWU')");
        String cmd = "process work status change for resume list pick where wh_id = 'NTWW8'";
        // the location is not replenished yet: the list stays waiting
        ctx().executeCommand(cmd);
        assertEquals("WRPL", run("[select wrksts from wrkque where reqnum = '9801']").getString("wrksts"));
        // The invlod, invsub and invdtl chain puts 5 units of NTWP for client ---- at NTWL8, equal
        // to the pick's 5. The same command string is then run again and now resumes the list.
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('NTWLOD', 'NTWL8', 'NTWW8')");
        sql("insert into invsub (lodnum, subnum) values ('NTWLOD', 'NTWS8')");
        sql("insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty) values ('NTWS8', 'NTWD8', 'NTWP', '----', 5)");
        ctx().executeCommand(cmd);
        MocaResults rs = run("[select wrksts, ack_usr_id from wrkque where reqnum = '9801']");
        assertEquals("PEND", rs.getString("wrksts"));
        assertEquals(null, rs.getString("ack_usr_id"));
    }

    @Test
    public void processWorkStatusChangeForResumeListPickResumesOnlyTheListGiven() throws MocaException {
        sql("insert into locmst (stoloc, wh_id, useflg, pckflg) values ('NTWL8', 'NTWW8', 1, 1)");
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('NTWLOD', 'NTWL8', 'NTWW8')");
        sql("insert into invsub (lodnum, subnum) values ('NTWLOD', 'NTWS8')");
        // 10 units cover both lists' picks of 5 each, so either list could resume; the only limit
        // is the list_id argument.
        sql("insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty) values ('NTWS8', 'NTWD8', 'NTWP', '----', 10)");
        // Each i builds pick NTWRi on list NTWLISTi and request 980i waiting in WRPL.
        for (int i = 1; i <= 2; i++) {
            sql("insert into pckwrk_hdr (wrkref, list_id, pcksts, pckqty, appqty, wh_id, srcloc, prtnum, prt_client_id) "
                + "values ('NTWR" + i + "', 'NTWLIST" + i + "', 'R', 5, 0, 'NTWW8', 'NTWL8', 'NTWP', '----')");
            sql("insert into wrkque (reqnum, wrksts, list_id, wh_id, ack_usr_id) "
                + "values ('980" + i + "', 'WRPL', 'NTWLIST" + i + "', 'NTWW8', 'NTWU')");
        }
        // both lists could go on: only the one asked for is resumed
        ctx().executeCommand("process work status change for resume list pick where wh_id = 'NTWW8' "
            + "and list_id = 'NTWLIST2'");
        assertEquals("WRPL", run("[select wrksts from wrkque where reqnum = '9801']").getString("wrksts"));
        assertEquals("PEND", run("[select wrksts from wrkque where reqnum = '9802']").getString("wrksts"));
    }

    @Test
    public void cancelShipmentHandsThePickQuantityBackToTheOrderLines() throws MocaException {
        sql("insert into stop (stop_id, stop_cmpl_flg) values ('NTWST9', 0)");
        sql("insert into shipment (ship_id, wh_id, stop_id) values ('NTWSH9', 'NTWW9', 'NTWST9')");
        // The rplwrk row points at line NTWSL1 and the xdkwrk row at NTWSL2; both are expected to
        // be gone after the cancel.
        sql("insert into rplwrk (rplref, ship_line_id, wh_id) values ('NTWRP', 'NTWSL1', 'NTWW9')");
        sql("insert into xdkwrk (xdkref, ship_line_id, wh_id) values ('NTWXD', 'NTWSL2', 'NTWW9')");
        // Line i has pckqty 2 + i, that is 3 and 4. Order line i starts at pckqty 1 and rsvqty 1,
        // and the cancel adds each shipment line's pckqty back onto its order line.
        for (int i = 1; i <= 2; i++) {
            sql("insert into shipment_line (ship_id, ship_line_id, wh_id, linsts, client_id, ordnum, ordlin, ordsln, "
                + "pckqty) values ('NTWSH9', 'NTWSL" + i + "', 'NTWW9', 'P', '----', 'NTWO', '" + i + "', '0', " + (2 + i)
                + ")");
            sql("insert into ord_line (ordnum, ordlin, ordsln, client_id, wh_id, pckqty, rsvqty) "
                + "values ('NTWO', '" + i + "', '0', '----', 'NTWW9', 1, 1)");
        }
        // two lines need a direct cancel
        assertEquals(2004, errorOf("cancel shipment where ship_id = 'NTWSH9'").getErrorCode());
        // the shipment is cancelled and each cancelled line listed
        assertEquals(2, ctx().executeCommand("cancel shipment where ship_id = 'NTWSH9' and prcmod = 'DIRECT'")
            .getRowCount());
        // Each cancelled line reads linsts B with pckqty 0; the loop checks both rows.
        MocaResults rs = ctx().executeSQL("select linsts, pckqty from shipment_line where ship_id = 'NTWSH9'");
        while (rs.next()) {
            assertEquals("B", rs.getString("linsts"));
            assertEquals(0, rs.getInt("pckqty"));
        }
        rs = ctx().executeSQL("select pckqty, rsvqty from ord_line where ordnum = 'NTWO' order by ordlin");
        rs.next();
        assertEquals(4, rs.getInt("pckqty"));
        assertEquals(4, rs.getInt("rsvqty"));
        rs.next();
        assertEquals(5, rs.getInt("pckqty"));
        // the shipment is off its stop, its replenishment and cross-dock work cancelled
        rs = run("[select shpsts, stop_id from shipment where ship_id = 'NTWSH9']");
        assertEquals("B", rs.getString("shpsts"));
        assertEquals(null, rs.getString("stop_id"));
        // The count is aliased n so getInt can read it. Zero means the rplwrk and xdkwrk rows were
        // deleted, not just changed.
        assertEquals(0, run("[select count(*) n from rplwrk where rplref = 'NTWRP']").getInt("n"));
        assertEquals(0, run("[select count(*) n from xdkwrk where xdkref = 'NTWXD']").getInt("n"));
    }

    @Test
    public void cancelShipmentCancelsItsPickAndCompletesTheBatch() throws MocaException {
        sql("insert into shipment (ship_id, wh_id) values ('NTWSH4', 'NTWW9')");
        sql("insert into shipment_line (ship_id, ship_line_id, wh_id, linsts, client_id, ordnum, ordlin, ordsln, pckqty, "
            + "schbat) values ('NTWSH4', 'NTWSL4', 'NTWW9', 'I', '----', 'NTWO', '1', '0', 5, 'NTWB1')");
        sql("insert into ord_line (ordnum, ordlin, ordsln, client_id, wh_id, pckqty, rsvqty) "
            + "values ('NTWO', '1', '0', '----', 'NTWW9', 0, 0)");
        sql("insert into pckbat (schbat, wh_id, batsts) values ('NTWB1', 'NTWW9', 'RELD')");
        // The pick header starts at pcksts R and ends at C. Batch NTWB1, which has no other pick
        // here, goes from RELD to CMPL.
        sql("insert into pckwrk_hdr (wrkref, wh_id, wrktyp, pcksts, pckqty, appqty, cmbcod, schbat) "
            + "values ('NTWR10', 'NTWW9', 'P', 'R', 5, 0, 'NTWC10', 'NTWB1')");
        sql("insert into pckwrk_dtl (wrkref, wrkref_dtl, ship_line_id, pckqty, appqty) values ('NTWR10', 'NTWD10', 'NTWSL4', 5, 0)");
        ctx().executeCommand("cancel shipment where ship_id = 'NTWSH4' and prcmod = 'DIRECT'");
        assertEquals("C", run("[select pcksts from pckwrk_hdr where wrkref = 'NTWR10']").getString("pcksts"));
        assertEquals("CMPL", run("[select batsts from pckbat where schbat = 'NTWB1']").getString("batsts"));
        assertEquals("B", run("[select linsts from shipment_line where ship_line_id = 'NTWSL4']").getString("linsts"));
    }

    @Test
    public void cancelShipmentValidatesTheShipment() throws MocaException {
        // prcmod HOST with no ship_id returns a result with no columns instead of an error. DIRECT
        // without ship_id, and an unknown ship_id, both give 2004; adding recmod R to the unknown
        // case also returns a result with no columns.
        assertEquals(0, ctx().executeCommand("cancel shipment where prcmod = 'HOST'").getColumnCount());
        assertEquals(2004, errorOf("cancel shipment where prcmod = 'DIRECT'").getErrorCode());
        assertEquals(2004, errorOf("cancel shipment where ship_id = 'NTWNOSHIP'").getErrorCode());
        assertEquals(0, ctx().executeCommand("cancel shipment where ship_id = 'NTWNOSHIP' and recmod = 'R'")
            .getColumnCount());
    }

    @Test
    public void processAutoAllocationAllocatesTheLinesThatMeetARule() throws MocaException {
        // oprmod, rulmod and wh_id are each required: leaving out any one of them gives 2005.
        assertEquals(2005, errorOf("process auto allocation where wh_id = 'NTWW9' and oprmod = 'D'").getErrorCode());
        assertEquals(2005, errorOf("process auto allocation where wh_id = 'NTWW9' and rulmod = 'O'").getErrorCode());
        assertEquals(2005, errorOf("process auto allocation where oprmod = 'D' and rulmod = 'O'").getErrorCode());
        autoAllocationSite();
        // One enabled rule NTWR with auto_alc_mtd SCH and rule_type ORD, run below with oprmod S
        // and rulmod O.
        sql("insert into auto_alc_rule (auto_alc_num, wh_id, ena_flg, auto_alc_mtd, rule_type) "
            + "values ('NTWR', 'NTWW9', 1, 'SCH', 'ORD')");
        // The rule's single condition compares shipment.carcod with = against NTWUPS.
        sql("insert into auto_alc_val (auto_alc_num, wh_id, seqnum, table_nam, field_name, operator, value) "
            + "values ('NTWR', 'NTWW9', 1, 'shipment', 'carcod', '=', 'NTWUPS')");
        for (int i = 1; i <= 2; i++) {
            autoAllocationLine(i, "NTWP");
        }
        // Only NTWSH1 is moved to carrier NTWUPS. NTWSH2 keeps NTWC2 from autoAllocationLine and
        // so fails the condition.
        sql("update shipment set carcod = 'NTWUPS' where ship_id = 'NTWSH1'");
        // scheduled: the line that meets the rule gets a pick group and is allocated from the stock; the other is left
        ctx().executeCommand("process auto allocation where wh_id = 'NTWW9' and oprmod = 'S' and rulmod = 'O'");
        MocaResults rs = run("[select pckgr1, linsts, inpqty from shipment_line where ship_line_id = 'NTWSL1']");
        assertTrue(rs.getString("pckgr1") != null);
        assertEquals("I", rs.getString("linsts"));
        // inpqty 5 equals the line's pckqty, taken from the 20 units at NTWL9, which is why the
        // pick's srcloc is NTWL9.
        assertEquals(5, rs.getInt("inpqty"));
        assertEquals("NTWL9", run("[select srcloc from pckwrk_hdr where prtnum = 'NTWP']").getString("srcloc"));
        assertEquals(null, run("[select pckgr1 from shipment_line where ship_line_id = 'NTWSL2']").getString("pckgr1"));
    }

    @Test
    public void processAutoAllocationGoesOnPastALineItCannotStockWithinTheDatesOfTheRule() throws MocaException {
        autoAllocationSite();
        // shipped before a date (a date column of the rule) and within a minute of working time, today not a pick day
        sql("insert into auto_alc_rule (auto_alc_num, wh_id, ena_flg, auto_alc_mtd, rule_type, date_type, time_in_mins) "
            + "values ('NTWR', 'NTWW9', 1, 'SCH', 'ORD', 'ESD', 1)");
        // This rule also has date_type ESD and time_in_mins 1. Its condition compares
        // shipment.early_shpdte with < against a fixed string.
        sql("insert into auto_alc_val (auto_alc_num, wh_id, seqnum, table_nam, field_name, operator, value) "
            + "values ('NTWR', 'NTWW9', 1, 'shipment', 'early_shpdte', '<', '20991231000000')");
        // Today's weekday name in US English, lowercased, is the argument name that change pick
        // week takes, so today's pick-week row is set to N.
        String today = new java.text.SimpleDateFormat("EEEE", java.util.Locale.US).format(new java.util.Date());
        ctx().executeCommand("change pick week where wh_id = 'NTWW9' and " + today.toLowerCase() + " = 0");
        autoAllocationLine(1, "NTWNOSTOCK");
        autoAllocationLine(2, "NTWP");
        autoAllocationLine(3, "NTWP");
        // trunc(sysdate) + 1 - 1 / 1440 is one minute before the end of today, so shipments 1 and
        // 2 are due today while shipment 3 is due two days out.
        sql("update shipment set early_shpdte = trunc(sysdate) + 1 - 1 / 1440 where ship_id in ('NTWSH1', 'NTWSH2')");
        sql("update shipment set early_shpdte = sysdate + 2 where ship_id = 'NTWSH3'");
        ctx().executeCommand("process auto allocation where wh_id = 'NTWW9' and oprmod = 'S' and rulmod = 'O'");
        MocaResults rs = ctx().executeSQL("select linsts from shipment_line where wh_id = 'NTWW9' order by ship_line_id");
        for (String linsts : new String[] {"P", "I", "P"}) {
            rs.next();
            assertEquals(linsts, rs.getString("linsts"));
        }
        // The failed line leaves an ems_evt_log row WMD-AUTO-ALLOCATION-FAIL that carries its
        // ship_id, NTWSH1.
        assertEquals("NTWSH1", run("[select ship_id from ems_evt_log where evt_nam = 'WMD-AUTO-ALLOCATION-FAIL' "
            + "and wh_id = 'NTWW9']").getString("ship_id"));
    }

    private void autoAllocationSite() throws MocaException {
        // Four policy rows for NTWW9, each at srtseq 0 with rtnum1 0. The first three carry rtstr1
        // ship_id, PICK and ord.ordnum.
        String[][] pols = {{"ALLOCATION-OPERATIONS", "MISCELLANEOUS", "PERFORM-CONSOLIDATION-BY", "ship_id"},
            {"ALLOCATION-OPERATIONS", "MISCELLANEOUS", "ALLOCATION-TYPE", "PICK"},
            {"BULK-PICKING", "ALLOCATION-RULES", "MATCHING-CRITERIA-FOR-ORDER", "ord.ordnum"},
            {"BTO", "PART-SHORTAGE", "INSTALLED", ""}};
        for (String[] p : pols) {
            sql("insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, rtstr1, rtnum1) values ('" + p[0] + "', '"
                + p[1] + "', '" + p[2] + "', 'NTWW9', 0, '" + p[3] + "', 0)");
        }
        // One order, NTWO, serves every line that autoAllocationLine builds.
        sql("insert into ord (ordnum, client_id, wh_id) values ('NTWO', '----', 'NTWW9')");
        sql("insert into prtmst (prtnum, prt_client_id, wh_id_tmpl) values ('NTWP', '----', 'NTWW9')");
        // Part NTWP has a single prtftp row, ftpcod F, with defftp_flg 1.
        sql("insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('NTWP', '----', 'NTWW9', 'F', 1)");
        sql("insert into locmst (stoloc, wh_id, arecod) values ('NTWL9', 'NTWW9', 'NTWRACK')");
        sql("insert into invlod (lodnum, stoloc, wh_id) values ('NTWLOD', 'NTWL9', 'NTWW9')");
        sql("insert into invsub (subnum, lodnum) values ('NTWSUB', 'NTWLOD')");
        // 20 units of NTWP sit at NTWL9 in area NTWRACK through the invlod, invsub and invdtl
        // chain; each allocated line takes 5 of them.
        sql("insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty) values ('NTWD', 'NTWSUB', 'NTWP', '----', 20)");
    }

    /** Order line i of part prtnum on its own shipment NTWSHi (carrier NTWCi), 5 to pick. */
    private void autoAllocationLine(int i, String prtnum) throws MocaException {
        // ordlin is i as text and ordsln is 0. The shipment line starts at P with pckqty 5 and
        // inpqty 0, and allocation sets inpqty.
        sql("insert into ord_line (ordnum, ordlin, ordsln, client_id, prt_client_id, wh_id, prtnum) "
            + "values ('NTWO', '" + i + "', '0', '----', '----', 'NTWW9', '" + prtnum + "')");
        sql("insert into shipment (ship_id, wh_id, carcod) values ('NTWSH" + i + "', 'NTWW9', 'NTWC" + i + "')");
        sql("insert into shipment_line (ship_id, ship_line_id, wh_id, linsts, client_id, ordnum, ordlin, ordsln, "
            + "pckqty, inpqty) values ('NTWSH" + i + "', 'NTWSL" + i + "', 'NTWW9', 'P', '----', 'NTWO', '" + i
            + "', '0', 5, 0)");
    }

    @Test
    public void recalculateItemVelocitiesZonesItemsByTheirShareOfPicks() throws MocaException {
        // The wh row and the PERIOD policy (rtnum1 30) must both exist; the next test expects
        // -1403 when the policy is absent and for an unknown warehouse.
        sql("insert into wh (wh_id) values ('NTWW10')");
        String pol = "insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, rtnum1, rtstr1, rtflt1)"
            + " values ('ITEM-VELOCITY', 'VELOCITY-RECALC', ";
        sql(pol + "'PERIOD', 'NTWW10', 0, 30, null, null)");
        String[] zone = { "A", "B", "C" };
        int[] pct = { 60, 90, 100 };
        int[] qty = { 60, 30, 10 };
        // Levels A, B and C at srtseq 0 to 2 hold cumulative percents 60, 90 and 100 in rtflt1.
        // Parts NTWP0 to NTWP2 have 60, 30 and 10 picks, 100 in all. Running shares of 60, 90 and
        // 100 percent put each part exactly on its level: A, B, C.
        for (int i = 0; i < 3; i++) {
            sql(pol + "'VELOCITY-LEVEL', 'NTWW10', " + i + ", null, '" + zone[i] + "', " + pct[i] + ")");
            // Every part starts at velzon X with velzon_recalc_flg 1, so an A, B or C read back
            // shows the command wrote it.
            sql("insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, velzon, velzon_recalc_flg)"
                + " values ('NTWP" + i + "', '----', 'NTWW10', 'X', 1)");
            // picks within the 30 days of the period (sysdate - :period)
            sql("insert into item_velocity (item_num, client_id, wh_id, quantity, velocity_type, plan_date)"
                + " values ('NTWP" + i + "', '----', 'NTWW10', " + qty[i] + ", 'VELZON RECALC', sysdate - 1)");
        }
        // One row comes back per recalculated part, three in this test.
        assertEquals(3, ctx().executeCommand("recalculate item velocities where wh_id = 'NTWW10'").getRowCount());
        MocaResults rs = ctx().executeSQL("select velzon from prtmst where wh_id_tmpl = 'NTWW10' order by prtnum");
        for (String z : zone) {
            rs.next();
            assertEquals(z, rs.getString("velzon"));
        }
    }

    @Test
    public void recalculateItemVelocitiesNeedsThePeriodPolicy() throws MocaException {
        sql("insert into wh (wh_id) values ('NTWW10')");
        // A wh row with no PERIOD policy gives -1403, and so does an unknown warehouse.
        assertEquals(-1403, errorOf("recalculate item velocities where wh_id = 'NTWW10'").getErrorCode());
        assertEquals(-1403, errorOf("recalculate item velocities where wh_id = 'NTWNOWH'").getErrorCode());
    }

    @Test
    public void processCustomerPartFreshnessDatesRecordsTheDatesOfTheTrailer() throws MocaException {
        // Without trlr_id or mfstid the command fails with 2005.
        assertEquals(2005, errorOf("process customer part freshness dates").getErrorCode());
        // rtstr1 stcust names the ord column whose value, NTWCST, is returned as cstnum. The row
        // is stored under wh_id_tmpl ----.
        sql("insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, rtstr1) values ('CUSTOMER-REQUIREMENTS', "
            + "'MISCELLANEOUS', 'REQUIREMENT-ORDER', '----', 0, 'stcust')");
        // The trailer reaches inventory through car_move, stop, shipment, shipment_line and
        // invdtl.ship_line_id; ord.stcust on the line's order gives the customer.
        sql("insert into car_move (car_move_id, trlr_id) values ('NTWCM', 'NTWT1')");
        sql("insert into stop (stop_id, car_move_id) values ('NTWST', 'NTWCM')");
        sql("insert into shipment (ship_id, wh_id, stop_id) values ('NTWSH', 'NTWW11', 'NTWST')");
        sql("insert into ord (ordnum, client_id, wh_id, stcust) values ('NTWO', '----', 'NTWW11', 'NTWCST')");
        sql("insert into shipment_line (ship_id, ship_line_id, wh_id, client_id, ordnum) "
            + "values ('NTWSH', 'NTWSL', 'NTWW11', '----', 'NTWO')");
        // Two details of NTWP on that line expire one day apart. By trailer, the earlier date is
        // stored in cstprq and returned as frsdte.
        for (int i = 1; i <= 2; i++) {
            sql("insert into invdtl (dtlnum, prtnum, prt_client_id, ship_line_id, expire_dte) values ('NTWD" + i
                + "', 'NTWP', '----', 'NTWSL', to_date('2027020" + i + "', 'YYYYMMDD'))");
        }
        // the customer's item gets the earliest expiration date shipped on the trailer
        MocaResults rs = run("process customer part freshness dates where trlr_id = 'NTWT1'");
        assertEquals(1, rs.getRowCount());
        assertEquals("NTWCST", rs.getString("cstnum"));
        assertEquals(rs.getDateTime("frsdte"), run("[select frsdte from cstprq where cstnum = 'NTWCST' and prtnum = 'NTWP']")
            .getDateTime("frsdte"));
        // A trailer with no such chain returns a result with no columns.
        assertEquals(0, ctx().executeCommand("process customer part freshness dates where trlr_id = 'NTWT2'")
            .getColumnCount());
        // by manifest: the details of its packages (sub-loads)
        sql("update invdtl set subnum = 'NTWSUB' where dtlnum = 'NTWD2'");
        // Only NTWD2 is moved to sub-load NTWSUB, and the manifest row points at that sub-load. By
        // manifest, therefore, only NTWD2's later expiration counts, and frsdte is its date.
        sql("insert into invsub (subnum, lodnum) values ('NTWSUB', 'NTWLOD')");
        sql("insert into manfst (mfstid, lodnum, subnum, wh_id) values ('NTWM1', 'NTWLOD', 'NTWSUB', 'NTWW11')");
        rs = run("process customer part freshness dates where mfstid = 'NTWM1'");
        assertEquals("NTWCST", rs.getString("cstnum"));
        assertEquals("20270202", new java.text.SimpleDateFormat("yyyyMMdd").format(rs.getDateTime("frsdte")));
        // An unknown manifest also returns a result with no columns.
        assertEquals(0, ctx().executeCommand("process customer part freshness dates where mfstid = 'NTWM2'")
            .getColumnCount());
    }
}
