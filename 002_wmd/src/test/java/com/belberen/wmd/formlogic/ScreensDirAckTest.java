/*
 * Tests the directed-work acknowledge screens on a single pending count work, 913001 at SDKLOC1,
 * which @Before inserts with its location, area, count batch and count type. The work helper
 * builds a Term whose work queue record already holds that request and source, with
 * INIT_POLICIES.prvfrm set to LOOK_WORK. Tests can therefore open an acknowledge screen directly,
 * as if LOOK_WORK had chosen it. rf_wrk_frm rows for WH are wiped in setup, so each test inserts
 * exactly the screen routing it relies on.
 */
package com.belberen.wmd.formlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * Directed-work acknowledge screens: LOOK_WORK finds the work, keeps it in the work
 * queue record of WMDMTF and opens the screen of its operation; the screen shows the work and
 * goes on to ASSIGN_WORK.
 */
public class ScreensDirAckTest extends ScreensDtoKBase {

    @Before
    public void rows() throws Exception {
        sql("delete from wrkque where reqnum like '913%'",
            "delete from locmst where stoloc like 'SDK%'",
            "delete from aremst where arecod like 'SDK%'",
            "delete from cntwrk where cntbat like 'SDK%'",
            "delete from cnttyp where cnttyp like 'SDK%'",
            "delete from invsub where lodnum like 'SDK%'",
            "delete from rf_wrk_frm where wh_id = '" + WH + "'");
        // The cntwrk row matches the work on location SDKLOC1, group SDKG and load SDKLOD1. Its
        // count type SDKCT carries SDKLPN as lpncnt_oprcod.
        sql("insert into wrkque (reqnum, oprcod, srcloc, lodnum, cntgrp, wh_id, wrksts) values ('913001', 'SDKCNT', 'SDKLOC1', 'SDKLOD1', 'SDKG', '" + WH + "', 'PEND')",
            "insert into locmst (stoloc, arecod, wh_id) values ('SDKLOC1', 'SDKARE', '" + WH + "')",
            "insert into aremst (arecod, pckcod, wh_id) values ('SDKARE', 'SDKPCK', '" + WH + "')",
            "insert into cntwrk (cntbat, stoloc, cntgrp, cnttyp, cntsts, invtid, wh_id) values ('SDKBAT', 'SDKLOC1', 'SDKG', 'SDKCT', 'R', 'SDKLOD1', '" + WH + "')",
            "insert into cnttyp (cnttyp, lpncnt_oprcod) values ('SDKCT', 'SDKLPN')");
    }

    /**
     * The record is filled before any screen opens, and callers may still override fields, as the
     * unknown-work tests do with the request number.
     */
    private Term work(String input) throws Exception {
        Term t = new Term(input);
        t.mtf().getWrkQue().setReqNum("913001");
        t.mtf().getWrkQue().setSrcLoc("SDKLOC1");
        t.var("INIT_POLICIES.prvfrm", "LOOK_WORK");
        return t;
    }

    @Test
    public void lookWorkOpensScreenOfFirstPendingWorkNotAssignedToOthers() throws Exception {
        // 913001 gets effpri 5. 913002, at effpri 1, is assigned to SDKOTHER, and the routing row
        // sends SDKCNT from LOOK_WORK to DIR_COUNT_ACK.
        sql("update wrkque set effpri = 5 where reqnum = '913001'",
            "insert into wrkque (reqnum, oprcod, srcloc, wh_id, wrksts, effpri, asg_usr_id) values ('913002', 'SDKCNT', 'SDKLOC1', '" + WH + "', 'PEND', 1, 'SDKOTHER')",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('SDKCNT', 'LOOK_WORK', 'DIR_COUNT_ACK', '" + WH + "')");
        Term t = new Term("");
        String out = t.open("LOOK_WORK");
        shows(out, "[DIR_COUNT_ACK]", "Label2: SDKARE");
        // Ending on 913001 rather than 913002 shows the work assigned to another user was passed
        // over.
        assertEquals("913001", t.mtf().getWrkQue().getReqNum());
    }

    @Test
    public void dirAuditTrlrShowsSourceThenAssignWork() throws Exception {
        String out = work("\n").open("DIR_AUDIT_TRLR");
        assertTrue(out, out.contains("Label2: SDKLOC1"));
        // ASSIGN_WORK takes the work and looks for the next one
        assertTrue(out, out.indexOf("[LOOK_WORK]") > out.indexOf("[DIR_AUDIT_TRLR]"));
    }

    @Test
    public void dirBtoaudAckHandsLoadToAudit() throws Exception {
        Term t = work("\n");
        String out = t.open("DIR_BTOAUD_ACK");
        assertTrue(out, out.contains("SDKLOC1"));
        // Load and location are handed to BTO_SEQ_AUD from the work row.
        assertEquals("SDKLOD1", t.t.getVariable("BTO_SEQ_AUD.lodnum"));
        assertEquals("SDKLOC1", t.t.getVariable("BTO_SEQ_AUD.stoloc"));
        assertTrue(out, out.contains("[LOOK_WORK]"));
    }

    @Test
    public void dirBtoaudAckUnknownWorkLogsOut() throws Exception {
        Term t = work("\n\n");
        // 913999 has no wrkque row. The extra blank entry is there for the screen's error path.
        t.mtf().getWrkQue().setReqNum("913999");
        String out = t.open("DIR_BTOAUD_ACK");
        assertTrue(out, out.contains("[ERROR_LOGOUT]"));
    }

    @Test
    public void lookWorkCountAckTakesWorkThenCountsAtLocation() throws Exception {
        sql("insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('SDKCNT', 'LOOK_WORK', 'DIR_COUNT_ACK', '" + WH + "')",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('SDKCNT', 'DIR_COUNT_ACK', 'DIR_COUNT', '" + WH + "')",
            "delete from prtmst where prtnum = 'SDKP9'", "delete from prtftp where prtnum = 'SDKP9'", "delete from prtftp_dtl where prtnum = 'SDKP9'",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, stkuom) values ('SDKP9', '----', '" + WH + "', 'EA')",
            "insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('SDKP9', '----', '" + WH + "', 'SDKF9', 1)",
            "insert into prtftp_dtl (prtnum, prt_client_id, ftpcod, wh_id, uomcod, untqty) values ('SDKP9', '----', 'SDKF9', '" + WH + "', 'EA', 1)",
            "update cntwrk set prtnum = 'SDKP9', prt_client_id = '----', untqty = 6 where cntbat = 'SDKBAT'",
            "insert into locmst (stoloc, arecod, wh_id) values ('SDKLOC2', 'SDKARE', '" + WH + "')");
        // the work's location is shown and confirmed (another location first), its part counted (5 of 6), done and confirmed
        String out = new Term("\nSDKLOC2\n\nSDKLOC1\nSDKP9\n5\nF6\n\nY\n").open("LOOK_WORK");
        shows(out, "[DIR_COUNT_ACK]", "stoloc: SDKLOC1", "[CYCLE_COUNT]", "[CYCLE_COUNT_COMPLETE]");
        // The location error must fall before CYCLE_COUNT opens, showing SDKLOC2 was rejected
        // before any counting.
        assertTrue(out, out.indexOf("errInvalidLocnum") > 0 && out.indexOf("errInvalidLocnum") < out.indexOf("[CYCLE_COUNT]"));
        // The entered 5 is stored as cntqty with status C.
        assertEquals("5 C", first("select cntqty || ' ' || cntsts from cntwrk where cntbat = 'SDKBAT'"));
        // the count work is complete
        assertEquals(null, first("select reqnum from wrkque where reqnum = '913001'"));
    }

    @Test
    public void dirCountAckShowsAreaOfCount() throws Exception {
        String out = work("\n").open("DIR_COUNT_ACK");
        assertTrue(out, out.contains("Label2: SDKARE"));
        assertTrue(out, out.contains("[LOOK_WORK]"));
    }

    @Test
    public void dirCountAuditAckShowsCountToAudit() throws Exception {
        Term t = work("\n");
        String out = t.open("DIR_COUNT_AUDIT_ACK");
        assertTrue(out, out.contains("Label2: SDKARE"));
        // The batch is found from the work's location and count group, as the work row names no
        // batch.
        assertEquals("SDKBAT", t.t.getVariable("DIR_COUNT_AUDIT_ACK.cntbat"));
    }

    @Test
    public void dirCaseConfirmShowsFirstSubloadAndTakesWork() throws Exception {
        // The subloads are inserted SDKSUB2 first, and the screen is expected to show SDKSUB1.
        // Routing sends DIR_CASE_CONFIRM back to LOOK_WORK.
        sql("insert into invsub (subnum, lodnum) values ('SDKSUB2', 'SDKLOD1')",
            "insert into invsub (subnum, lodnum) values ('SDKSUB1', 'SDKLOD1')",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('SDKCNT', 'DIR_CASE_CONFIRM', 'LOOK_WORK', '" + WH + "')");
        Term t = work("\n");
        t.mtf().getWrkQue().setOprCod("SDKCNT");
        t.var("ASSIGN_WORK.asgflg", "Y"); // as LOOK_WORK hands it
        String out = t.open("DIR_CASE_CONFIRM");
        shows(out, "Label2: SDKSUB1", "[LOOK_WORK]");
        // Taking the work turns wrksts from PEND to ACK.
        assertEquals("ACK", first("select wrksts from wrkque where reqnum = '913001'"));
    }
}
