/*
 * Runs list and serial confirmation, service values, near-zero and cycle counts, stop and work
 * completion and component display through their forms. Each test seeds its rows with sql, drives
 * the form with input lines and preset variables, and checks screen text, variables read back and
 * database state. A form that goes back to a form already below it surfaces as
 * XFormAlreadyOnStack; the cycle count test catches it and checks the form id. One completion test
 * sets the request number on mtf().getWrkQue() directly instead of through a variable.
 */
package com.belberen.wmd.formlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.belberen.mtf.exceptions.XFormAlreadyOnStack;

/**
 * Screens CNFRM_LIST_SEQ, CNFRM_SERIAL_NUMBER, CNFRM_SERV_VAL, CNT_NEAR_ZERO,
 * COMPLETE_CYCLE_COUNT, COMPLETE_STOP, COMPLETE_WORK and COMPONENT_DISPLAY.
 */
public class ScreensCnToCoTest extends ScreensAtoCBase {

    @Test
    public void cnfrmListSeqMovesPickOntoDestinationLoadAndConfirmsIt() throws Exception {
        // Pick SACWR5 has 7 units applied, and load SACCL1 at device RDT001 carries its detail of
        // 7 SACP5; SACDST is deleted so the run must create it.
        sql("delete from invlod where lodnum in ('SACCL1', 'SACDST')", "delete from invsub where lodnum in ('SACCL1', 'SACDST')",
            "delete from invdtl where subnum = 'SACCS1' or dtlnum = 'SACCD1'",
            "delete from pckwrk_hdr where wrkref = 'SACWR5'",
            "insert into pckwrk_hdr (wrkref, appqty, wh_id) values ('SACWR5', 7, '" + WH + "')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SACCL1', 'RDT001', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('SACCL1', 'SACCS1')",
            "insert into invdtl (subnum, dtlnum, wrkref, prtnum, prt_client_id, untqty, invsts) values ('SACCS1', 'SACCD1', 'SACWR5', 'SACP5', '----', 7, 'A')");
        // Subload SACCS1 is scanned and SACDST given as the destination load; errPlaceInventory
        // and ERROR 10729 appear along the way.
        String out = new Term("\nSACCS1\n\nSACDST\n").var("UNDIR_LIST_PICK.wrkref", "SACWR5")
                .var("UNDIR_LIST_PICK.list_id", "SACLST").var("INIT_POLICIES.inventory_asset_cat_enabled", "0").open("CNFRM_LIST_SEQ");
        shows(out, "LblSrcid: SACCL1", "LblPrtnum: SACP5", "LblUntqty: 7", "errPlaceInventory", "ERROR 10729");
        // The detail now sits on SACDST, which is at RDT001, and the pick is flagged
        // list-confirmed.
        assertEquals("SACDST", first("select s.lodnum from invsub s, invdtl d where d.subnum = s.subnum and d.dtlnum = 'SACCD1'"));
        assertEquals("RDT001", first("select stoloc from invlod where lodnum = 'SACDST'"));
        assertEquals("1", first("select list_conf_flg from pckwrk_hdr where wrkref = 'SACWR5'"));
    }

    @Test
    public void cnfrmSerialNumberPicksTheDetailOfTheSerialConfirmed() throws Exception {
        // Two rf_wrk_frm rows lead PCK work from LOOK_WORK to DIR_PICKUP and on to PICKUP_A.
        // Pending request 912301 is for pick SACWS1 of one unit of SACSP, serialized at detail
        // level (ser_lvl D). Any load at RDT001 is deleted so the device starts empty.
        sql("delete from pckwrk_hdr where wrkref = 'SACWS1'", "delete from wrkque where reqnum = '912301'",
            "delete from rf_wrk_frm where oprcod = 'PCK' and wh_id = '" + WH + "'", "delete from inv_ser_num where ser_num like 'SACSN_'",
            "delete from invlod where lodnum = 'SACSL1' or stoloc = 'RDT001'", "delete from invsub where subnum = 'SACSS1'",
            "delete from invdtl where dtlnum in ('SACSD1', 'SACSD2')", "delete from locmst where stoloc = 'SACSRC'",
            "delete from prtmst where prtnum = 'SACSP' and wh_id_tmpl = '" + WH + "'",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('PCK', 'LOOK_WORK', 'DIR_PICKUP', '" + WH + "')",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('PCK', 'DIR_PICKUP', 'PICKUP_A', '" + WH + "')",
            "insert into pckwrk_hdr (pcksts, wrkref, srcloc, prtnum, prt_client_id, appqty, pckqty, wrktyp, wh_id)"
                + " values ('R', 'SACWS1', 'SACSRC', 'SACSP', '----', 0, 1, 'P', '" + WH + "')",
            "insert into wrkque (reqnum, oprcod, wrkref, srcloc, wh_id, wrksts, effpri) values ('912301', 'PCK', 'SACWS1', 'SACSRC', '" + WH + "', 'PEND', 1)",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, lodlvl, stkuom, ser_lvl) values ('SACSP', '----', '" + WH + "', 'D', 'EA', 'D')",
            "insert into locmst (stoloc, wh_id, arecod, trvseq, useflg, pckflg) values ('SACSRC', '" + WH + "', 'SACSA', '1', 1, 1)",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SACSL1', 'SACSRC', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('SACSL1', 'SACSS1')");
        // two serialized details at the pick's location, each with its serial number recorded
        for (int i = 1; i <= 2; i++) {
            sql("insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, untpak, invsts) values ('SACSD" + i + "', 'SACSS1', 'SACSP', '----', 1, 1, 'A')",
                "insert into inv_ser_num (invtid, ser_lvl, ser_num) values ('SACSD" + i + "', 'D', 'SACSN" + i + "')");
        }
        // the pick of one unit, then its serial number: an unknown one first, then the second detail's
        String out = new Term("\nSACSL1\nSACSRC\nSACSP\n1\nEA\n\nSACSNX\n\nSACSN2\n").var("INIT_POLICIES.timerlength", "600")
                .open("LOOK_WORK");
        // The serial screen shows SACSRC as invtid, and SACSNX is refused before SACSN2 is
        // accepted.
        shows(out, "[PICKUP_A]", "[CNFRM_SERIAL_NUMBER]", "invtid: SACSRC", "errInvalidSernum");
        // Only the detail whose serial was confirmed, SACSD2, moves to RDT001 under the pick,
        // while SACSD1 stays at SACSRC.
        assertEquals("RDT001 SACWS1", first("select l.stoloc || ' ' || d.wrkref from invdtl d join invsub s on s.subnum = d.subnum"
                + " join invlod l on l.lodnum = s.lodnum where d.dtlnum = 'SACSD2'"));
        assertEquals("SACSRC", first("select l.stoloc from invdtl d join invsub s on s.subnum = d.subnum"
                + " join invlod l on l.lodnum = s.lodnum where d.dtlnum = 'SACSD1'"));
        // Removes what the pick left on the device and the two flow rows.
        sql("delete from invlod where stoloc = 'RDT001'", "delete from rf_wrk_frm where oprcod = 'PCK' and wh_id = '" + WH + "'");
    }

    @Test
    public void cnfrmSerialNumberUnknownPick() throws Exception {
        // The wrkref names no pick.
        String out = new Term("\n").var("CNFRM_SERIAL_NUMBER.wrkref", "SACNOWRK").open("CNFRM_SERIAL_NUMBER");
        assertTrue(out, out.contains("ERROR -1403"));
    }

    @Test
    public void cnfrmServValRecordsValueOfInstruction() throws Exception {
        sql("delete from cnfrm_serv_val where cnfrm_serv_id = 'SACCSV'");
        // The instruction asks for field lblWeight; an empty value is refused with
        // errMustInputConfirmValue before 42 is taken.
        Term t = new Term("\n\n42\n").var("CONFIRM_SERV_INS.rf_field", "lblWeight").var("CONFIRM_SERV.invtid", "SACL1")
                .var("CONFIRM_SERV_INS.serv_ins_lngdsc", "WEIGH IT").var("CONFIRM_SERV_INS.seqnum", "1")
                .var("CONFIRM_SERV.cnfrm_serv_id", "SACCSV").var("CONFIRM_SERV_INS.serv_ins_id", "SACINS");
        String out = t.from("CONFIRM_SERV_INS").open("CNFRM_SERV_VAL");
        shows(out, "LblInvtid: SACL1", "lngdsc: WEIGH IT", "errMustInputConfirmValue");
        // The value is stored under the service id, instruction id and seqnum 1, and the
        // instruction's result becomes PASS.
        assertEquals("42", first("select cnfrm_serv_val from cnfrm_serv_val where cnfrm_serv_id = 'SACCSV' and serv_ins_id = 'SACINS' and seqnum = 1"));
        assertEquals("PASS", t.t.getVariable("CONFIRM_SERV_INS.serv_act_result"));
    }

    @Test
    public void cnfrmServValWithoutFieldFailsPassedAction() throws Exception {
        // No rf_field is set, so a result preset to PASS is turned to FAIL.
        Term t = new Term("\n").var("CONFIRM_SERV_INS.serv_act_result", "PASS");
        t.open("CNFRM_SERV_VAL");
        assertEquals("FAIL", t.t.getVariable("CONFIRM_SERV_INS.serv_act_result"));
    }

    @Test
    public void cntNearZeroCreatesTheInlineCountBatch() throws Exception {
        // Location SACCNZ is in area SACCNA with pckcod S, and any count work at it is deleted
        // first.
        sql("delete from locmst where stoloc = 'SACCNZ'", "delete from aremst where arecod = 'SACCNA'", "delete from cntwrk where stoloc = 'SACCNZ'",
            "insert into locmst (stoloc, arecod, wh_id) values ('SACCNZ', 'SACCNA', '" + WH + "')",
            "insert into aremst (arecod, wh_id, pckcod) values ('SACCNA', '" + WH + "', 'S')");
        // The PICKUP_A variables supply the location and the form to go to afterwards.
        Term t = new Term("\n").var("PICKUP_A.dsploc", "SACCNZ").var("PICKUP_A.nxtcntfrm", "ABOUT");
        String out = t.open("CNT_NEAR_ZERO");
        assertEquals("SACCNA", t.t.getVariable("CNT_NEAR_ZERO.arecod"));
        // A count of type Z is created at the location.
        assertEquals("Z", first("select cnttyp from cntwrk where stoloc = 'SACCNZ'"));
        assertTrue(out, out.contains("[ABOUT]"));
    }

    @Test
    public void cntNearZeroUnknownLocation() throws Exception {
        String out = new Term("\n").var("PICKUP_A.dsploc", "SACNOLOC").var("PICKUP_A.nxtcntfrm", "BULK_PICK_DEP")
                .open("CNT_NEAR_ZERO");
        assertTrue(out, out.contains("errInvalidLocnum"));
    }

    @Test
    public void completeCycleCountWithNoOpenCountAtLocationWarns() throws Exception {
        // No count rows exist for batch SACB at SACLOC.
        String out = new Term("\n").var("CYCLE_COUNT.stoloc", "SACLOC").var("CYCLE_COUNT.cntbat", "SACB")
                .open("COMPLETE_CYCLE_COUNT");
        // no open count of the batch at the location
        assertTrue(out, out.contains("errNoMoreCnt"));
        assertTrue(out, out.contains("[LOOK_WORK]"));
    }

    @Test
    public void completeCycleCountCompletesCountsAndDirectedWorkThenGoesBackToCount() throws Exception {
        sql("delete from cntwrk where cntbat = 'SACB9'", "delete from wrkque where reqnum = 977",
            "insert into cntwrk (cntbat, cntgrp, stoloc, wh_id, cntsts, prtnum, cntqty) values ('SACB9', 'G9', 'SACLOC9', '" + WH + "', 'I', 'SACP1', 4)",
            "insert into cntwrk (cntbat, cntgrp, stoloc, wh_id, cntsts, prtnum, cntqty) values ('SACB9', 'G9', 'SACLOC9', '" + WH + "', 'I', 'SACP2', 6)",
            "insert into wrkque (reqnum, wh_id, oprcod, srcloc, wrksts) values (977, '" + WH + "', 'CNT', 'SACLOC9', 'ACK')");
        // from puts CYCLE_COUNT below this form, which the form later returns to.
        Term t = new Term("\n").from("CYCLE_COUNT").var("CYCLE_COUNT.stoloc", "SACLOC9").var("CYCLE_COUNT.cntbat", "SACB9")
                .var("CYCLE_COUNT.inline_cnt", "1").var("DIR_COUNT.reqnum", "977");
        // Returning to CYCLE_COUNT raises XFormAlreadyOnStack, so reaching fail means the form
        // went elsewhere.
        try {
            t.open("COMPLETE_CYCLE_COUNT");
            fail("goes back to CYCLE_COUNT below it");
        } catch (XFormAlreadyOnStack x) {
            assertEquals("CYCLE_COUNT", x.getFormId());
        }
        // Both counts are completed and request 977 is removed.
        assertEquals("2", first("select count(*) from cntwrk where cntbat = 'SACB9' and cntsts = 'C'"));
        assertEquals("0", first("select count(*) from wrkque where reqnum = 977"));
    }

    @Test
    public void completeStopWithoutShipmentsMarksStopComplete() throws Exception {
        // A stop with no shipments and stop_cmpl_flg 0.
        sql("delete from stop where stop_id = 'SACSTP1'", "delete from shipment where stop_id = 'SACSTP1'",
            "insert into stop (stop_id, stop_nam, stop_seal, doc_num, stop_cmpl_flg) values ('SACSTP1', 'SAC STOP', 'SL1', 'D1', 0)");
        String out = new Term("\n\n\n").var("COMPLETE_STOP.stop_id", "SACSTP1").var("INIT_POLICIES.prvfrm", "ABOUT")
                .open("COMPLETE_STOP");
        assertTrue(out, out.contains("LblStop: SAC STOP"));
        assertTrue(out, out.contains("LblSeal: SL1"));
        assertTrue(out, out.contains("stsStopComplete"));
        assertEquals("1", first("select stop_cmpl_flg from stop where stop_id = 'SACSTP1'"));
    }

    @Test
    public void completeStopLoadsShipmentsThenClosesAndDispatchesTrailer() throws Exception {
        // Trailer SACTR2 in L is linked to stop SACSTP2 through car_move; SACSH21 is staged
        // (stgdte set) and SACSH22 is not.
        sql("delete from stop where stop_id = 'SACSTP2'", "delete from shipment where stop_id = 'SACSTP2'",
            "delete from car_move where car_move_id = 'SACCM2'", "delete from trlr where trlr_id = 'SACTR2'",
            "insert into trlr (trlr_id, trlr_num, yard_loc, yard_loc_wh_id, trlr_cod, trlr_stat) values ('SACTR2', 'SACT2', 'SACDR2', '" + WH + "', 'SHIP', 'L')",
            "insert into car_move (car_move_id, trlr_id, wh_id) values ('SACCM2', 'SACTR2', '" + WH + "')",
            "insert into stop (stop_id, car_move_id, stop_nam, stop_cmpl_flg) values ('SACSTP2', 'SACCM2', 'SAC STOP2', 0)",
            "insert into shipment (ship_id, wh_id, stop_id, shpsts, stgdte) values ('SACSH21', '" + WH + "', 'SACSTP2', 'S', sysdate)",
            "insert into shipment (ship_id, wh_id, stop_id, shpsts) values ('SACSH22', '" + WH + "', 'SACSTP2', 'S')");
        // one shipment is not staged yet: the stop is refused
        String out = new Term("\nSL2\n\n").var("COMPLETE_STOP.stop_id", "SACSTP2").var("INIT_POLICIES.prvfrm", "ABOUT")
                .var("INIT_POLICIES.autoclosetrailer", "1").var("INIT_POLICIES.autodispatchtrailer", "1").open("COMPLETE_STOP");
        assertTrue(out, out.contains("ERROR 10283"));
        assertEquals("0", first("select stop_cmpl_flg from stop where stop_id = 'SACSTP2'"));
        // Staging the second shipment lets the same input complete the stop.
        sql("update shipment set stgdte = sysdate where ship_id = 'SACSH22'");
        out = new Term("\nSL2\n\n").var("COMPLETE_STOP.stop_id", "SACSTP2").var("INIT_POLICIES.prvfrm", "ABOUT")
                .var("INIT_POLICIES.autoclosetrailer", "1").var("INIT_POLICIES.autodispatchtrailer", "1").open("COMPLETE_STOP");
        assertTrue(out, out.contains("stsStopComplete"));
        assertEquals("1", first("select stop_cmpl_flg from stop where stop_id = 'SACSTP2'"));
        // Both shipments move to D with a load date, and with autoclosetrailer and
        // autodispatchtrailer set, the trailer ends in D.
        assertEquals("2", first("select count(*) from shipment where stop_id = 'SACSTP2' and shpsts = 'D' and loddte is not null"));
        assertEquals("D", first("select trlr_stat from trlr where trlr_id = 'SACTR2'"));
    }

    @Test
    public void completeStopWithRequiredServiceLeavesStopOpen() throws Exception {
        // The stop has a required service (serv_req_flg 1) with cmpflg 0.
        sql("delete from stop where stop_id = 'SACSTP3'", "delete from shipment where stop_id = 'SACSTP3'",
            "delete from cnfrm_noninv_serv where non_invtid = 'SACSTP3'",
            "insert into stop (stop_id, stop_nam, stop_cmpl_flg) values ('SACSTP3', 'SAC STOP3', 0)",
            "insert into cnfrm_noninv_serv (cnfrm_serv_id, serv_id, non_invtyp, non_invtid, wh_id, serv_req_flg, cmpflg)"
                + " values ('SACCS3', 'SACSRV', 'STOP', 'SACSTP3', '" + WH + "', 1, 0)");
        String out = new Term("\n\nF1\n\n\n").var("COMPLETE_STOP.stop_id", "SACSTP3").var("INIT_POLICIES.prvfrm", "ABOUT")
                .open("COMPLETE_STOP");
        assertTrue(out, out.contains("errServiceRequired"));
        assertEquals("0", first("select stop_cmpl_flg from stop where stop_id = 'SACSTP3'"));
        sql("delete from cnfrm_noninv_serv where non_invtid = 'SACSTP3'", "delete from stop where stop_id = 'SACSTP3'");
    }

    @Test
    public void completeStopUnknownStop() throws Exception {
        // The stop id matches no stop.
        String out = new Term("\n").var("COMPLETE_STOP.stop_id", "SACNOSTP").open("COMPLETE_STOP");
        assertTrue(out, out.contains("ERROR -1403"));
    }

    @Test
    public void completeWorkOfReplenishmentCompletesWorkAndGoesToReplenishment() throws Exception {
        // Two PRP requests: 9121 acknowledged and 9122 pending.
        sql("delete from wrkque where reqnum in ('9121', '9122')",
            "insert into wrkque (reqnum, wh_id, wrksts, oprcod) values ('9121', '" + WH + "', 'ACK', 'PRP')",
            "insert into wrkque (reqnum, wh_id, wrksts, oprcod) values ('9122', '" + WH + "', 'PEND', 'PRP')");
        Term t = new Term("\n").var("MANUAL_REPLEN.stoloc", "SACLOC");
        // The request to complete is set on the work queue object, not through a form variable.
        t.mtf().getWrkQue().setReqNum("9121");
        String out = t.open("COMPLETE_WORK");
        assertTrue(out, !out.contains("errCompleteWrkreq"));
        // Only 9121 is removed, and 9122 stays.
        assertEquals(null, first("select reqnum from wrkque where reqnum = '9121'"));
        assertEquals("9122", first("select reqnum from wrkque where reqnum = '9122'"));
        assertTrue(out, out.contains("[MANUAL_REPLEN]"));
    }

    @Test
    public void completeWorkOfDirectedCountThatIsGoneWarns() throws Exception {
        // Deleting 9123 first leaves DIR_COUNT naming a request that is gone.
        sql("delete from wrkque where reqnum = '9123'");
        Term t = new Term("\n").var("INIT_POLICIES.prvfrm", "DIR_COUNT").var("DIR_COUNT.reqnum", "9123");
        String out = t.open("COMPLETE_WORK");
        assertTrue(out, out.contains("errCompleteWrkreq"));
    }

    @Test
    public void completeWorkAfterManualSummaryCountWithoutRequestGoesOn() throws Exception {
        // cyccnt is MANSUM and no request number is set anywhere.
        Term t = new Term("\n").var("UNDIR_MAN_COUNT.cyccnt", "MANSUM");
        String out = t.open("COMPLETE_WORK");
        // no request number to complete: the form goes on to the next work
        assertTrue(out, !out.contains("NumberFormatException"));
        shows(out, "[LOOK_WORK]");
    }

    @Test
    public void completeWorkAfterThresholdSplitGoesBackToIt() throws Exception {
        // Only THRESH_SPLIT.wrkref is set; the two variables checked below link the forms in both
        // directions.
        Term t = new Term("\n").var("THRESH_SPLIT.wrkref", "SACWR1");
        t.open("COMPLETE_WORK");
        assertEquals("COMPLETE_WORK", t.t.getVariable("THRESH_SPLIT.prvfrm"));
        assertEquals("THRESH_SPLIT", t.t.getVariable("COMPLETE_WORK.nxtfrm"));
    }

    @Test
    public void componentDisplayShowsEachComponentThenReturnsToDekit() throws Exception {
        // Load SACCMP holds two component details, SACC1 with 2 units and SACC2 with 5, in area
        // SACCAR of building SACB.
        sql("delete from invlod where lodnum = 'SACCMP'", "delete from invsub where lodnum = 'SACCMP'",
            "delete from invdtl where subnum = 'SACCS'", "delete from prtmst where prtnum in ('SACC1', 'SACC2')",
            "delete from locmst where stoloc = 'SACCLOC'", "delete from aremst where arecod = 'SACCAR'",
            "delete from wh where wh_id = '" + WH + "'", "insert into wh (wh_id) values ('" + WH + "')",
            "insert into aremst (arecod, bldg_id, wh_id) values ('SACCAR', 'SACB', '" + WH + "')",
            "insert into locmst (stoloc, arecod, wh_id) values ('SACCLOC', 'SACCAR', '" + WH + "')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SACCMP', 'SACCLOC', '" + WH + "')",
            "insert into invsub (subnum, lodnum) values ('SACCS', 'SACCMP')",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl) values ('SACC1', '----', '" + WH + "')",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl) values ('SACC2', '----', '" + WH + "')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty, invsts) values ('SACCS', 'SACCMD1', 'SACC1', '----', 2, 'A')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty, invsts) values ('SACCS', 'SACCMD2', 'SACC2', '----', 5, 'A')");
        // the load at DEKIT_PART, then its components (F4)
        String out = new Term("SACCMP\nF4\n\n\n\n").open("DEKIT_PART");
        // Label3, Label11 and Label9 carry each component's part, detail and quantity in turn;
        // after the last one the status appears and the form returns to DEKIT_PART.
        assertTrue(out, out.contains("Label3: SACC1"));
        assertTrue(out, out.contains("Label11: SACCMD1"));
        assertTrue(out, out.contains("Label3: SACC2"));
        assertTrue(out, out.contains("Label9: 5"));
        assertTrue(out, out.contains("stsLastComponentDisplayed"));
        assertTrue(out, out.contains("[DEKIT_PART]"));
    }
}
