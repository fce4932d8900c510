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
            "delete from locmst where stoloc like 'I13%'",
            "delete from aremst where arecod like 'I13%'",
            "delete from cntwrk where cntbat like 'I13%'",
            "delete from cnttyp where cnttyp like 'I13%'",
            "delete from invsub where lodnum like 'I13%'",
            "delete from rf_wrk_frm where wh_id = '" + WH + "'");
        sql("insert into wrkque (reqnum, oprcod, srcloc, lodnum, cntgrp, wh_id, wrksts) values ('913001', 'I13CNT', 'I13LOC1', 'I13LOD1', 'I13G', '" + WH + "', 'PEND')",
            "insert into locmst (stoloc, arecod, wh_id) values ('I13LOC1', 'I13ARE', '" + WH + "')",
            "insert into aremst (arecod, pckcod, wh_id) values ('I13ARE', 'I13PCK', '" + WH + "')",
            "insert into cntwrk (cntbat, stoloc, cntgrp, cnttyp, cntsts, invtid, wh_id) values ('I13BAT', 'I13LOC1', 'I13G', 'I13CT', 'R', 'I13LOD1', '" + WH + "')",
            "insert into cnttyp (cnttyp, lpncnt_oprcod) values ('I13CT', 'I13LPN')");
    }

    private Term work(String input) throws Exception {
        Term t = new Term(input);
        t.mtf().getWrkQue().setReqNum("913001");
        t.mtf().getWrkQue().setSrcLoc("I13LOC1");
        t.var("INIT_POLICIES.prvfrm", "LOOK_WORK");
        return t;
    }

    @Test
    public void lookWorkOpensScreenOfFirstPendingWorkNotAssignedToOthers() throws Exception {
        sql("update wrkque set effpri = 5 where reqnum = '913001'",
            "insert into wrkque (reqnum, oprcod, srcloc, wh_id, wrksts, effpri, asg_usr_id) values ('913002', 'I13CNT', 'I13LOC1', '" + WH + "', 'PEND', 1, 'I13OTHER')",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('I13CNT', 'LOOK_WORK', 'DIR_COUNT_ACK', '" + WH + "')");
        Term t = new Term("");
        String out = t.open("LOOK_WORK");
        shows(out, "[DIR_COUNT_ACK]", "Label2: I13ARE");
        assertEquals("913001", t.mtf().getWrkQue().getReqNum());
    }

    @Test
    public void dirAuditTrlrShowsSourceThenAssignWork() throws Exception {
        String out = work("\n").open("DIR_AUDIT_TRLR");
        assertTrue(out, out.contains("Label2: I13LOC1"));
        // ASSIGN_WORK takes the work and looks for the next one
        assertTrue(out, out.indexOf("[LOOK_WORK]") > out.indexOf("[DIR_AUDIT_TRLR]"));
    }

    @Test
    public void dirBtoaudAckHandsLoadToAudit() throws Exception {
        Term t = work("\n");
        String out = t.open("DIR_BTOAUD_ACK");
        assertTrue(out, out.contains("I13LOC1"));
        assertEquals("I13LOD1", t.t.getVariable("BTO_SEQ_AUD.lodnum"));
        assertEquals("I13LOC1", t.t.getVariable("BTO_SEQ_AUD.stoloc"));
        assertTrue(out, out.contains("[LOOK_WORK]"));
    }

    @Test
    public void dirBtoaudAckUnknownWorkLogsOut() throws Exception {
        Term t = work("\n\n");
        t.mtf().getWrkQue().setReqNum("913999");
        String out = t.open("DIR_BTOAUD_ACK");
        assertTrue(out, out.contains("[ERROR_LOGOUT]"));
    }

    @Test
    public void lookWorkCountAckTakesWorkThenCountsAtLocation() throws Exception {
        sql("insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('I13CNT', 'LOOK_WORK', 'DIR_COUNT_ACK', '" + WH + "')",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('I13CNT', 'DIR_COUNT_ACK', 'DIR_COUNT', '" + WH + "')",
            "delete from prtmst where prtnum = 'I13P9'", "delete from prtftp where prtnum = 'I13P9'", "delete from prtftp_dtl where prtnum = 'I13P9'",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, stkuom) values ('I13P9', '----', '" + WH + "', 'EA')",
            "insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('I13P9', '----', '" + WH + "', 'I13F9', 1)",
            "insert into prtftp_dtl (prtnum, prt_client_id, ftpcod, wh_id, uomcod, untqty) values ('I13P9', '----', 'I13F9', '" + WH + "', 'EA', 1)",
            "update cntwrk set prtnum = 'I13P9', prt_client_id = '----', untqty = 6 where cntbat = 'I13BAT'",
            "insert into locmst (stoloc, arecod, wh_id) values ('I13LOC2', 'I13ARE', '" + WH + "')");
        // the work's location is shown and confirmed (another location first), its part counted (5 of 6), done and confirmed
        String out = new Term("\nI13LOC2\n\nI13LOC1\nI13P9\n5\nF6\n\nY\n").open("LOOK_WORK");
        shows(out, "[DIR_COUNT_ACK]", "stoloc: I13LOC1", "[CYCLE_COUNT]", "[CYCLE_COUNT_COMPLETE]");
        assertTrue(out, out.indexOf("errInvalidLocnum") > 0 && out.indexOf("errInvalidLocnum") < out.indexOf("[CYCLE_COUNT]"));
        assertEquals("5 C", first("select cntqty || ' ' || cntsts from cntwrk where cntbat = 'I13BAT'"));
        // the count work is complete
        assertEquals(null, first("select reqnum from wrkque where reqnum = '913001'"));
    }

    @Test
    public void dirCountAckShowsAreaOfCount() throws Exception {
        String out = work("\n").open("DIR_COUNT_ACK");
        assertTrue(out, out.contains("Label2: I13ARE"));
        assertTrue(out, out.contains("[LOOK_WORK]"));
    }

    @Test
    public void dirCountAuditAckShowsCountToAudit() throws Exception {
        Term t = work("\n");
        String out = t.open("DIR_COUNT_AUDIT_ACK");
        assertTrue(out, out.contains("Label2: I13ARE"));
        assertEquals("I13BAT", t.t.getVariable("DIR_COUNT_AUDIT_ACK.cntbat"));
    }

    @Test
    public void dirCaseConfirmShowsFirstSubloadAndTakesWork() throws Exception {
        sql("insert into invsub (subnum, lodnum) values ('I13SUB2', 'I13LOD1')",
            "insert into invsub (subnum, lodnum) values ('I13SUB1', 'I13LOD1')",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('I13CNT', 'DIR_CASE_CONFIRM', 'LOOK_WORK', '" + WH + "')");
        Term t = work("\n");
        t.mtf().getWrkQue().setOprCod("I13CNT");
        t.var("ASSIGN_WORK.asgflg", "Y"); // as LOOK_WORK hands it
        String out = t.open("DIR_CASE_CONFIRM");
        shows(out, "Label2: I13SUB1", "[LOOK_WORK]");
        assertEquals("ACK", first("select wrksts from wrkque where reqnum = '913001'"));
    }
}
