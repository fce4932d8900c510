package com.belberen.wmd.formlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Screens CNFRM_LIST_SEQ, CNFRM_SERIAL_NUMBER, CNFRM_SERV_VAL, CNT_NEAR_ZERO,
 * COMPLETE_CYCLE_COUNT, COMPLETE_STOP, COMPLETE_WORK and COMPONENT_DISPLAY.
 */
public class ScreensCnToCoTest extends I12ScreenBase {

    @Test
    public void i12CnfrmListSeqShowsSourceLoadOfPick() throws Exception {
        sql("delete from invsub where lodnum = 'I12CL1'", "delete from invdtl where subnum = 'I12CS1'",
            "delete from invlod where lodnum = 'I12CL1'", "delete from pckwrk_hdr where wrkref = 'I12WR5'",
            "insert into pckwrk_hdr (wrkref, appqty, wh_id) values ('I12WR5', 7, '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('I12CL1', 'I12CS1')",
            "insert into invdtl (subnum, dtlnum, wrkref, prtnum, prt_client_id, untqty, invsts) values ('I12CS1', 'I12CD1', 'I12WR5', 'I12P5', '----', 7, 'A')",
            "insert into invlod (lodnum, wh_id) values ('I12CL1', '" + WH + "')");
        String out = new Term("\nI12DST\n").var("UNDIR_LIST_PICK.wrkref", "I12WR5")
                .var("UNDIR_LIST_PICK.list_id", "I12LST").open("CNFRM_LIST_SEQ");
        assertTrue(out, out.contains("LblSrcid: I12CL1"));
        assertTrue(out, out.contains("LblPrtnum: I12P5"));
        assertTrue(out, out.contains("LblUntqty: 7"));
        assertTrue(out, out.contains("errPlaceInventory"));
        // the destination is checked by a product operation that is not rebuilt
        assertTrue(out, out.contains("ERROR 501: Command not found: validate load number for metered pick"));
    }

    @Test
    public void i12CnfrmSerialNumberReadsPickThenTranslatesSerial() throws Exception {
        sql("delete from pckwrk_hdr where wrkref = 'I12WS1'",
            "insert into pckwrk_hdr (wrkref, srcloc, prtnum, prt_client_id, wh_id) values ('I12WS1', 'I12SRC', 'I12P1', '----', '" + WH + "')");
        Term t = new Term("SN1\n").var("CNFRM_SERIAL_NUMBER.wrkref", "I12WS1").var("CNFRM_SERIAL_NUMBER.cur_frm_typ", "OUTBOUND");
        String out = t.open("CNFRM_SERIAL_NUMBER");
        assertEquals("I12SRC", t.t.getVariable("CNFRM_SERIAL_NUMBER.stoloc"));
        assertEquals("I12P1", t.t.getVariable("CNFRM_SERIAL_NUMBER.prtnum"));
        assertTrue(out, out.contains("ERROR 501: Command not found: get translated serial number"));
    }

    @Test
    public void i12CnfrmSerialNumberUnknownPick() throws Exception {
        String out = new Term("\n").var("CNFRM_SERIAL_NUMBER.wrkref", "I12NOWRK").open("CNFRM_SERIAL_NUMBER");
        assertTrue(out, out.contains("ERROR -1403"));
    }

    @Test
    public void i12CnfrmServValAsksValueOfInstruction() throws Exception {
        Term t = new Term("42\n").var("CONFIRM_SERV_INS.rf_field", "lblWeight").var("CONFIRM_SERV.invtid", "I12L1")
                .var("CONFIRM_SERV_INS.serv_ins_lngdsc", "WEIGH IT").var("CONFIRM_SERV_INS.seqnum", "1");
        String out = t.open("CNFRM_SERV_VAL");
        assertTrue(out, out.contains("LblInvtid: I12L1"));
        assertTrue(out, out.contains("lngdsc: WEIGH IT"));
        assertTrue(out, out.contains("ERROR 501: Command not found: process rf confirm service value"));
    }

    @Test
    public void i12CnfrmServValWithoutFieldFailsPassedAction() throws Exception {
        Term t = new Term("\n").var("CONFIRM_SERV_INS.serv_act_result", "PASS");
        t.open("CNFRM_SERV_VAL");
        assertEquals("FAIL", t.t.getVariable("CONFIRM_SERV_INS.serv_act_result"));
    }

    @Test
    public void i12CntNearZeroStopsAtInlineCountBatch() throws Exception {
        sql("delete from locmst where stoloc = 'I12CNZ'", "delete from aremst where arecod = 'I12CNA'",
            "insert into locmst (stoloc, arecod, wh_id) values ('I12CNZ', 'I12CNA', '" + WH + "')",
            "insert into aremst (arecod, wh_id, pckcod) values ('I12CNA', '" + WH + "', 'S')");
        Term t = new Term("\n").var("PICKUP_A.dsploc", "I12CNZ").var("PICKUP_A.nxtcntfrm", "ABOUT");
        String out = t.open("CNT_NEAR_ZERO");
        assertEquals("I12CNA", t.t.getVariable("CNT_NEAR_ZERO.arecod"));
        assertTrue(out, out.contains("errGeneratingCycleCount"));
        assertTrue(out, out.contains("[ABOUT]"));
    }

    @Test
    public void i12CntNearZeroUnknownLocation() throws Exception {
        String out = new Term("\n").var("PICKUP_A.dsploc", "I12NOLOC").var("PICKUP_A.nxtcntfrm", "BULK_PICK_DEP")
                .open("CNT_NEAR_ZERO");
        assertTrue(out, out.contains("errInvalidLocnum"));
    }

    @Test
    public void i12CompleteCycleCountStopsAtCompleteCount() throws Exception {
        String out = new Term("\n").var("CYCLE_COUNT.stoloc", "I12LOC").var("CYCLE_COUNT.cntbat", "I12B")
                .open("COMPLETE_CYCLE_COUNT");
        // complete count at location is a product operation that is not rebuilt
        assertTrue(out, out.contains("errNoMoreCnt"));
        assertTrue(out, out.contains("[LOOK_WORK]"));
    }

    @Test
    public void i12CompleteStopWithoutShipmentsMarksStopComplete() throws Exception {
        sql("delete from stop where stop_id = 'I12STP1'", "delete from shipment where stop_id = 'I12STP1'",
            "insert into stop (stop_id, stop_nam, stop_seal, doc_num, stop_cmpl_flg) values ('I12STP1', 'I12 STOP', 'SL1', 'D1', 0)");
        String out = new Term("\n\n\n").var("COMPLETE_STOP.stop_id", "I12STP1").var("INIT_POLICIES.prvfrm", "ABOUT")
                .open("COMPLETE_STOP");
        assertTrue(out, out.contains("LblStop: I12 STOP"));
        assertTrue(out, out.contains("LblSeal: SL1"));
        assertTrue(out, out.contains("stsStopComplete"));
        assertEquals("1", first("select stop_cmpl_flg from stop where stop_id = 'I12STP1'"));
    }

    @Test
    public void i12CompleteStopUnknownStop() throws Exception {
        String out = new Term("\n").var("COMPLETE_STOP.stop_id", "I12NOSTP").open("COMPLETE_STOP");
        assertTrue(out, out.contains("ERROR -1403"));
    }

    @Test
    public void i12CompleteWorkOfReplenishmentCompletesWorkAndGoesToReplenishment() throws Exception {
        sql("delete from wrkque where reqnum in ('9121', '9122')",
            "insert into wrkque (reqnum, wh_id, wrksts, oprcod) values ('9121', '" + WH + "', 'ACK', 'PRP')",
            "insert into wrkque (reqnum, wh_id, wrksts, oprcod) values ('9122', '" + WH + "', 'PEND', 'PRP')");
        Term t = new Term("\n").var("MANUAL_REPLEN.stoloc", "I12LOC");
        t.mtf().getWrkQue().setReqNum("9121");
        String out = t.open("COMPLETE_WORK");
        assertTrue(out, !out.contains("errCompleteWrkreq"));
        assertEquals(null, first("select reqnum from wrkque where reqnum = '9121'"));
        assertEquals("9122", first("select reqnum from wrkque where reqnum = '9122'"));
        assertTrue(out, out.contains("[MANUAL_REPLEN]"));
    }

    @Test
    public void i12CompleteWorkOfDirectedCountThatIsGoneWarns() throws Exception {
        sql("delete from wrkque where reqnum = '9123'");
        Term t = new Term("\n").var("INIT_POLICIES.prvfrm", "DIR_COUNT").var("DIR_COUNT.reqnum", "9123");
        String out = t.open("COMPLETE_WORK");
        assertTrue(out, out.contains("errCompleteWrkreq"));
    }

    @Test
    public void i12CompleteWorkAfterThresholdSplitGoesBackToIt() throws Exception {
        Term t = new Term("\n").var("THRESH_SPLIT.wrkref", "I12WR1");
        t.open("COMPLETE_WORK");
        assertEquals("COMPLETE_WORK", t.t.getVariable("THRESH_SPLIT.prvfrm"));
        assertEquals("THRESH_SPLIT", t.t.getVariable("COMPLETE_WORK.nxtfrm"));
    }

    @Test
    public void i12ComponentDisplayShowsEachComponentThenReturnsToDekit() throws Exception {
        sql("delete from invlod where lodnum = 'I12CMP'", "delete from invsub where lodnum = 'I12CMP'",
            "delete from invdtl where subnum = 'I12CS'",
            "insert into invlod (lodnum) values ('I12CMP')", "insert into invsub (subnum, lodnum) values ('I12CS', 'I12CMP')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty, invsts) values ('I12CS', 'I12CMD1', 'I12C1', '----', 2, 'A')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty, invsts) values ('I12CS', 'I12CMD2', 'I12C2', '----', 5, 'A')");
        Term t = new Term("\n\n\n");
        t.t.getSession().setGlobalMocaResults(exec("[select prtnum, prt_client_id, lotnum, sup_lotnum, orgcod, revlvl,"
                + " untqty, invsts, subnum, dtlnum from inventory_view where lodnum = 'I12CMP' order by dtlnum]"));
        String out = t.open("COMPONENT_DISPLAY");
        assertTrue(out, out.contains("Label3: I12C1"));
        assertTrue(out, out.contains("Label11: I12CMD1"));
        assertTrue(out, out.contains("Label3: I12C2"));
        assertTrue(out, out.contains("Label9: 5"));
        assertTrue(out, out.contains("stsLastComponentDisplayed"));
        assertTrue(out, out.contains("[DEKIT_PART]"));
    }
}
