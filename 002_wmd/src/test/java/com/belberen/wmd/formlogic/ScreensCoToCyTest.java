package com.belberen.wmd.formlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Screens CONFIRM_SERV, CONFIRM_SERV_INS, CONT_CREATE, COUNT_AUDIT, COUNT_BACK,
 * CSTMS_CSGN_ENTRY, CYCLE_COUNT and CYCLE_COUNT_COMPLETE.
 */
public class ScreensCoToCyTest extends ScreensAtoCBase {

    @Test
    public void confirmServCompletesEachPendingServiceOfTruckFromDirectedWork() throws Exception {
        sql("delete from rf_wrk_frm where oprcod = 'INBSERV' and wh_id = '" + WH + "'", "delete from wrkque where reqnum = '912201'",
            "delete from rcvtrk where trknum = 'I12TRK'", "delete from cnfrm_inv_serv where trknum = 'I12TRK'",
            "delete from invlod where lodnum in ('I12RL1', 'I12RL2')", "delete from invsub where lodnum in ('I12RL1', 'I12RL2')",
            "delete from invdtl where subnum in ('I12RS1', 'I12RS2')", "delete from rcvlin where rcvkey = 'I12K1'",
            "delete from serv_mst where serv_id = 'I12CHK'", "delete from wh_serv where serv_id = 'I12CHK'", "delete from inv_serv where serv_id = 'I12CHK'",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('INBSERV', 'LOOK_WORK', 'ACK_DIR_SERV', '" + WH + "')",
            "insert into wrkque (reqnum, oprcod, srcloc, refloc, wh_id, wrksts, effpri) values ('912201', 'INBSERV', 'I12DOOR', 'I12TRK', '" + WH + "', 'PEND', 1)",
            "insert into rcvtrk (trknum, wh_id) values ('I12TRK', '" + WH + "')",
            "insert into rcvlin (rcvkey, trknum, invnum, supnum, client_id, wh_id) values ('I12K1', 'I12TRK', 'I12INV', 'I12SUP', '----', '" + WH + "')",
            "insert into serv_mst (serv_id, actcod, lngdsc, auto_cnfrm_flg) values ('I12CHK', 'I12ACT', 'CHECK LOAD', 0)",
            "insert into wh_serv (serv_id, wh_id, serv_enaflg) values ('I12CHK', '" + WH + "', 1)");
        for (int i = 1; i <= 2; i++) {
            sql("insert into invlod (lodnum, stoloc, wh_id) values ('I12RL" + i + "', 'I12DOOR', '" + WH + "')",
                "insert into invsub (lodnum, subnum) values ('I12RL" + i + "', 'I12RS" + i + "')",
                "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts, rcvkey) values ('I12RD" + i + "', 'I12RS" + i
                    + "', 'I12P1', '----', " + (i * 5) + ", 'A', 'I12K1')",
                "insert into inv_serv (wh_id, invtid, serv_id, lodlvl, exitpnt_typ, exitpnt, serv_req_flg) values ('" + WH + "', 'I12RL" + i
                    + "', 'I12CHK', 'L', 'SERVICE-INBOUND', 'MANUAL', 1)",
                "insert into cnfrm_inv_serv (cnfrm_serv_id, trknum, invtid, serv_req_flg, cmpflg) values ('I12CS" + i + "', 'I12TRK', 'I12RL" + i + "', 1, 0)");
        }
        // the work is acknowledged, then each received load is scanned and its service confirmed
        String out = new Term("Y\nI12RL1\n\nY\n\nI12RL2\n\nY\n\n").open("LOOK_WORK");
        shows(out, "[ACK_DIR_SERV]", "[CMPL_INB_SERV]", "lblPrtNum: I12P1", "lblUntQty: 5", "lblUntQty: 10", "dlgOkToCnfrmServ");
        assertEquals("I12CS1 PASS 5 I12CS2 PASS 10", first("select listagg(cnfrm_serv_id || ' ' || serv_result || ' ' || to_char(untqty), ' ')"
            + " within group (order by cnfrm_serv_id) from cnfrm_inv_serv where trknum = 'I12TRK' and cmpflg = 1"));
        assertEquals(null, first("select reqnum from wrkque where reqnum = '912201'"));
    }

    @Test
    public void confirmServRecordsAndCompletesServiceOfTrailerClosedWithItsStop() throws Exception {
        sql("delete from stop where stop_id = 'I12STP5'", "delete from shipment where stop_id = 'I12STP5'",
            "delete from car_move where car_move_id = 'I12CM5'", "delete from trlr where trlr_id = 'I12TR5'",
            "delete from cnfrm_noninv_serv where non_invtid = 'I12TR5'", "delete from serv_mst where serv_id like 'I12TSV_'",
            "delete from wh_serv where serv_id like 'I12TSV_'", "delete from wh_serv_exitpnt where serv_id like 'I12TSV_'",
            "insert into trlr (trlr_id, trlr_num, yard_loc, yard_loc_wh_id, trlr_cod, trlr_typ, trlr_stat) values ('I12TR5', 'I12T5', 'I12DR5', '"
                + WH + "', 'SHIP', 'VAN', 'L')",
            "insert into car_move (car_move_id, trlr_id, wh_id) values ('I12CM5', 'I12TR5', '" + WH + "')",
            "insert into stop (stop_id, car_move_id, stop_nam, stop_cmpl_flg) values ('I12STP5', 'I12CM5', 'I12 STOP5', 0)",
            "insert into shipment (ship_id, wh_id, stop_id, shpsts, stgdte) values ('I12SH51', '" + WH + "', 'I12STP5', 'S', sysdate)",
            // the second service's confirmation is already pending
            "insert into cnfrm_noninv_serv (cnfrm_serv_id, serv_id, exitpnt, non_invtid, non_invtyp, wh_id, cmpflg)"
                + " values ('I12NS2', 'I12TSV2', 'TRLRCLOSED', 'I12TR5', 'TRLR', '" + WH + "', 0)");
        for (int i = 1; i <= 2; i++) {
            sql("insert into serv_mst (serv_id, actcod, lngdsc, auto_cnfrm_flg) values ('I12TSV" + i + "', 'I12ACT', 'SEAL TRAILER', 0)",
                "insert into wh_serv (serv_id, wh_id, serv_enaflg) values ('I12TSV" + i + "', '" + WH + "', 1)",
                "insert into wh_serv_exitpnt (serv_id, wh_id, exitpnt_typ, exitpnt) values ('I12TSV" + i + "', '" + WH
                    + "', 'SERVICE-NONINVENTORY', 'TRLRCLOSED')");
        }
        // the stop is loaded and its trailer closed: each service of the closed trailer is confirmed
        String out = new Term("\nSL5\n\n\n\n\n\n").var("COMPLETE_STOP.stop_id", "I12STP5").var("INIT_POLICIES.prvfrm", "ABOUT")
                .var("INIT_POLICIES.autoclosetrailer", "1").open("COMPLETE_STOP");
        shows(out, "stsStopComplete", "[CONFIRM_SERV]", "lblNonInvtId: I12TR5", "dlgOkToCnfrmServ");
        assertEquals("I12TSV1:VAN:PASS:1:new, I12TSV2:-:PASS:1:I12NS2", first("select listagg(serv_id || ':' || nvl(trlr_typ, '-') || ':'"
            + " || serv_result || ':' || cmpflg || ':' || decode(cnfrm_serv_id, 'I12NS2', cnfrm_serv_id, 'new'), ', ')"
            + " within group (order by serv_id) from cnfrm_noninv_serv where non_invtid = 'I12TR5' and exitpnt = 'TRLRCLOSED'"));
        sql("delete from wh_serv where serv_id like 'I12TSV_'", "delete from wh_serv_exitpnt where serv_id like 'I12TSV_'");
    }

    @Test
    public void confirmServInsWithoutInstructionsPasses() throws Exception {
        Term t = new Term("\n").var("CONFIRM_SERV.serv_id", "I12SRV");
        t.open("CONFIRM_SERV_INS");
        // a service without instructions passes
        assertEquals("PASS", t.t.getVariable("CONFIRM_SERV.serv_result"));
    }

    @Test
    public void confirmServInsRecordsAnswerAndValueOfEachInstruction() throws Exception {
        sql("delete from serv_mst where serv_id = 'I12SRV2'", "delete from serv_ins where serv_id = 'I12SRV2'",
            "delete from serv_ins_action where serv_ins_id = 'I12IN2'", "delete from cnfrm_serv_ins where cnfrm_serv_id = 'I12CSI'",
            "delete from cnfrm_serv_val where cnfrm_serv_id = 'I12CSI'",
            "insert into serv_mst (serv_id, actcod, lngdsc, auto_cnfrm_flg) values ('I12SRV2', 'I12ACT', 'INSPECT', 0)",
            "insert into serv_ins (serv_id, serv_ins_id, seqnum, serv_ins_typ, lngdsc) values ('I12SRV2', 'I12IN1', 1, 'ACKNOWL', 'GLOVES')",
            "insert into serv_ins (serv_id, serv_ins_id, seqnum, serv_ins_typ, lngdsc) values ('I12SRV2', 'I12IN2', 2, 'YESNO', 'INTACT?')",
            "insert into serv_ins_action (serv_ins_id, serv_action_typ, serv_action_cod, rf_frm_id, cnfrm_val_var_nam)"
                + " values ('I12IN2', 'PASS', 'EXCFORM', 'CNFRM_SERV_VAL', 'lblWeight')");
        Term t = new Term("\n\nY\n12\n").var("CONFIRM_SERV.serv_id", "I12SRV2").var("CONFIRM_SERV.cnfrm_serv_id", "I12CSI")
                .var("CONFIRM_SERV.invtid", "I12L1").var("GET_SERVICES.exitpnt_typ", "SERVICE-USER");
        String out = t.from("CONFIRM_SERV").open("CONFIRM_SERV_INS");
        shows(out, "stsServAcknowlTip", "dlgOkToCnfrmServIns", "[CNFRM_SERV_VAL]");
        assertEquals("optAcknowledged", first("select cnfrm_serv_ins from cnfrm_serv_ins where cnfrm_serv_id = 'I12CSI' and serv_ins_id = 'I12IN1'"));
        assertEquals("optYes", first("select cnfrm_serv_ins from cnfrm_serv_ins where cnfrm_serv_id = 'I12CSI' and serv_ins_id = 'I12IN2'"));
        assertEquals("12", first("select cnfrm_serv_val from cnfrm_serv_val where cnfrm_serv_id = 'I12CSI' and serv_ins_id = 'I12IN2'"));
        assertEquals("PASS", t.t.getVariable("CONFIRM_SERV.serv_result"));
    }

    @Test
    public void confirmServInsProcessesActionOfInstruction() throws Exception {
        sql("delete from serv_mst where serv_id = 'I12SRV3'", "delete from serv_ins where serv_id = 'I12SRV3'",
            "delete from serv_ins_action where serv_ins_id in ('I12IN3', 'I12IN4')", "delete from cnfrm_serv_ins where cnfrm_serv_id = 'I12CS3'",
            "insert into serv_mst (serv_id, actcod, lngdsc, auto_cnfrm_flg) values ('I12SRV3', 'I12ACT', 'LABEL IT', 0)",
            "insert into serv_ins (serv_id, serv_ins_id, seqnum, serv_ins_typ, lngdsc) values ('I12SRV3', 'I12IN3', 1, 'ACKNOWL', 'PUT LABEL')",
            "insert into serv_ins (serv_id, serv_ins_id, seqnum, serv_ins_typ, lngdsc) values ('I12SRV3', 'I12IN4', 2, 'ACKNOWL', 'CHECK LABEL')",
            "insert into serv_ins_action (serv_ins_id, serv_action_typ, serv_action_cod) values ('I12IN3', 'PASS', 'PRNTRPT')",
            "insert into serv_ins_action (serv_ins_id, serv_action_typ, serv_action_cod) values ('I12IN4', 'PASS', 'EMSEVT')");
        Term t = new Term("\n\n\n\nY\n").var("CONFIRM_SERV.serv_id", "I12SRV3").var("CONFIRM_SERV.cnfrm_serv_id", "I12CS3")
                .var("GET_SERVICES.cnfrm_serv_id", "I12CS3").var("CONFIRM_SERV.invtid", "I12L1").var("GET_SERVICES.exitpnt_typ", "SERVICE-USER");
        t.from("CONFIRM_SERV").open("CONFIRM_SERV_INS");
        // each instruction's action (a label printed, an event) was processed: the service passes
        assertEquals("2", first("select count(*) from cnfrm_serv_ins where cnfrm_serv_id = 'I12CS3' and cnfrm_serv_ins = 'optAcknowledged'"));
        assertEquals("PASS", t.t.getVariable("CONFIRM_SERV_INS.serv_act_result"));
        assertEquals("PASS", t.t.getVariable("CONFIRM_SERV.serv_result"));
    }

    @Test
    public void contCreateMovesKitSubloadsOntoNewLoadOnDevice() throws Exception {
        sql("delete from invlod where lodnum = 'I12KL'", "delete from invsub where lodnum = 'I12KL'",
            "delete from invdtl where subnum in ('I12KS', 'I12KS2')", "delete from aremst where arecod = 'I12KA'",
            "delete from pckwrk_hdr where wrkref in ('I12KW', 'I12KW2')", "delete from pckwrk_dtl where wrkref in ('I12KW', 'I12KW2')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I12KL', 'RDT001', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('I12KL', 'I12KS')",
            "insert into invsub (lodnum, subnum) values ('I12KL', 'I12KS2')",
            "insert into invdtl (subnum, dtlnum, lst_arecod) values ('I12KS', 'I12KD', 'I12KA')",
            "insert into invdtl (subnum, dtlnum, lst_arecod) values ('I12KS2', 'I12KD2', 'I12KA')",
            "insert into aremst (arecod, wh_id, bto_kit_dep_flg) values ('I12KA', '" + WH + "', 1)",
            "insert into pckwrk_hdr (wrkref, wrktyp, slot, appqty, pckqty) values ('I12KW', 'K', 'S1', 1, 1)",
            "insert into pckwrk_dtl (wrkref, wrkref_dtl, subnum) values ('I12KW', 'I12KWD', 'I12KS')",
            "insert into pckwrk_hdr (wrkref, wrktyp, slot, appqty, pckqty) values ('I12KW2', 'K', 'S2', 1, 1)",
            "insert into pckwrk_dtl (wrkref, wrkref_dtl, subnum) values ('I12KW2', 'I12KWD2', 'I12KS2')");
        Term t = new Term("I12NEW\n").var("DEPOSIT_A.lodnum", "I12KL");
        String out = t.open("CONT_CREATE");
        assertEquals("2", t.t.getVariable("CONT_CREATE.SubRowCount"));
        assertEquals("I12NEW", t.t.getVariable("SLOT_DEPOSIT.lodnum"));
        // both kit sub-loads went onto one new load on the device
        String lod = first("select lodnum from invsub where subnum = 'I12KS'");
        assertTrue(lod, !"I12KL".equals(lod));
        assertEquals(lod, first("select lodnum from invsub where subnum = 'I12KS2'"));
        assertEquals("RDT001", first("select stoloc from invlod where lodnum = '" + lod + "'"));
        assertTrue(out, out.contains("[DEPOSIT_A]"));
    }

    private static void countWork() throws Exception {
        sql("delete from cntwrk where cntbat = 'I12B1' or stoloc = 'I12CLOC'", "delete from cnttyp where cnttyp = 'I12A'",
            "delete from usropr where usr_id = 'I12USR'", "delete from locmst where stoloc = 'I12CLOC'",
            "insert into cntwrk (cntbat, stoloc, wh_id, cntsts, cnttyp, cntgrp) values ('I12B1', 'I12CLOC', '" + WH + "', 'R', 'I12A', 'G1')",
            "insert into locmst (stoloc, wh_id, arecod) values ('I12CLOC', '" + WH + "', 'A1')",
            "insert into cnttyp (cnttyp, oprcod) values ('I12A', 'I12CNT')",
            "insert into usropr (usr_id, oprcod, wh_id) values ('I12USR', 'I12CNT', '" + WH + "')");
    }

    @Test
    public void countAuditCountsLocationOfBatchThroughCycleCount() throws Exception {
        countWork();
        sql("delete from prtmst where prtnum = 'I12P3' and wh_id_tmpl = '" + WH + "'",
            "delete from prtftp where prtnum = 'I12P3' and wh_id = '" + WH + "'", "delete from prtftp_dtl where prtnum = 'I12P3' and wh_id = '" + WH + "'",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, stkuom) values ('I12P3', '----', '" + WH + "', 'EA')",
            "insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('I12P3', '----', '" + WH + "', 'I12F3', 1)",
            "insert into prtftp_dtl (prtnum, prt_client_id, ftpcod, wh_id, uomcod, untqty) values ('I12P3', '----', 'I12F3', '" + WH + "', 'EA', 1)");
        Term t = new Term("I12B1\nI12CLOC\nI12P3\n7\nF6\nY\nY\n");
        String out = t.open("COUNT_AUDIT");
        assertEquals("I12A", t.t.getVariable("COUNT_AUDIT.cnttyp"));
        shows(out, "=== ttlCycleCount [CYCLE_COUNT]", "lbl_stoloc: I12CLOC");
        // the location's count of the batch took the part counted and is complete
        assertEquals("7", first("select cntqty from cntwrk where cntbat = 'I12B1' and stoloc = 'I12CLOC' and prtnum = 'I12P3' and cntsts = 'C'"));
    }

    @Test
    public void countAuditRejectsUnknownBatch() throws Exception {
        String out = new Term("I12NOBAT\n").open("COUNT_AUDIT");
        assertTrue(out, out.contains("errInvaidCountBatch"));
    }

    /** A released pick of all 5 units of load I12BKL at I12SRC7, directed work of the user, then deposited at I12DST7. */
    private void countBackPick() throws Exception {
        sql("delete from pckwrk_hdr where wrkref = 'I12WR7'", "delete from wrkque where reqnum = '912071'",
            "delete from rf_wrk_frm where oprcod = 'PCK' and wh_id = '" + WH + "'",
            "delete from invlod where lodnum = 'I12BKL' or stoloc = 'RDT001'", "delete from invsub where lodnum = 'I12BKL'",
            "delete from invdtl where subnum = 'I12BKS'", "delete from locmst where stoloc in ('I12SRC7', 'I12DST7')",
            "delete from prtmst where prtnum = 'I12P1' and wh_id_tmpl = '" + WH + "'",
            "delete from prtftp where prtnum = 'I12P1' and wh_id = '" + WH + "'", "delete from prtftp_dtl where prtnum = 'I12P1' and wh_id = '" + WH + "'",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('PCK', 'LOOK_WORK', 'DIR_PICKUP', '" + WH + "')",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('PCK', 'DIR_PICKUP', 'PICKUP_A', '" + WH + "')",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('PCK', 'PICKUP_A', 'DEPOSIT_A', '" + WH + "')",
            "insert into pckwrk_hdr (pcksts, wrkref, srcloc, prtnum, prt_client_id, appqty, pckqty, wrktyp, ftpcod, wh_id)"
                + " values ('R', 'I12WR7', 'I12SRC7', 'I12P1', '----', 0, 5, 'P', 'I12F1', '" + WH + "')",
            "insert into wrkque (reqnum, oprcod, wrkref, srcloc, wh_id, wrksts, effpri) values ('912071', 'PCK', 'I12WR7', 'I12SRC7', '" + WH + "', 'PEND', 1)",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, lodlvl, stkuom) values ('I12P1', '----', '" + WH + "', 'D', 'EA')",
            "insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('I12P1', '----', '" + WH + "', 'I12F1', 1)",
            "insert into prtftp_dtl (prtnum, prt_client_id, ftpcod, wh_id, uomcod, untqty) values ('I12P1', '----', 'I12F1', '" + WH + "', 'EA', 1)",
            "insert into locmst (stoloc, wh_id, trvseq, useflg, pckflg, locsts) values ('I12SRC7', '" + WH + "', '1', 1, 1, 'F')",
            "insert into locmst (stoloc, wh_id, useflg, locsts) values ('I12DST7', '" + WH + "', 1, 'E')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I12BKL', 'I12SRC7', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('I12BKL', 'I12BKS')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty, invsts) values ('I12BKS', 'I12BKD1', 'I12P1', '----', 5, 'A')");
    }

    @Test
    public void countBackAfterPickEmptyingLocationCountsItInEachUnit() throws Exception {
        countBackPick();
        // the pick takes all 5 units: the count back asks the units left, in EA (the footprint's only unit), 0 matches,
        // and the pick goes on to its deposit
        String out = new Term("\nI12BKL\nI12SRC7\nI12P1\n5\nEA\n\n\n0\nI12DST7\n").var("INIT_POLICIES.timerlength", "600").open("LOOK_WORK");
        shows(out, "[PICKUP_A]", "[COUNT_BACK]", "wrkref: I12WR7", "> uomqty2: ", "uomcod2: EA");
        assertEquals("P", first("select locsts from locmst where stoloc = 'I12SRC7'"));
        assertEquals("I12DST7 5", first("select l.stoloc || ' ' || h.appqty from invlod l, pckwrk_hdr h where l.lodnum = 'I12BKL' and h.wrkref = 'I12WR7'"));
        sql("delete from wrkque where srcloc = 'I12SRC7'", "delete from rf_wrk_frm where oprcod = 'PCK' and wh_id = '" + WH + "'");
    }

    @Test
    public void countBackDiscrepancyLogsItAndQueuesCountOfLocation() throws Exception {
        countBackPick();
        sql("delete from dlytrn where actcod = 'CNTBCK' and stoloc = 'I12SRC7'", "delete from cntwrk where stoloc = 'I12SRC7'",
            "delete from wrkque where srcloc = 'I12SRC7' and oprcod = 'CNT'");
        String out = new Term("\nI12BKL\nI12SRC7\nI12P1\n5\nEA\n\n\n2\nF6\n\nI12F1\n2\nF6\n").var("INIT_POLICIES.timerlength", "600").var("INIT_POLICIES.looptimer", "600").open("LOOK_WORK");
        // 2 left where none should be: F6 asks for a recount, the same count again logs the discrepancy (5 less 7 counted),
        // errors the location and queues a count back count of it for the user, who waits for it
        shows(out, "untqty: 7", "stsUnexpectedRemQty", "msgflda: stsCountBack");
        assertEquals("-2 I", first("select to_char(d.trnqty) || ' ' || l.locsts from dlytrn d, locmst l where d.actcod = 'CNTBCK'"
            + " and d.stoloc = 'I12SRC7' and d.lodnum = 'I12BKL' and l.stoloc = d.stoloc"));
        assertEquals("CB I12BKL CNT I12USR", first("select c.cnttyp || ' ' || c.invtid || ' ' || w.oprcod || ' ' || w.asg_usr_id"
            + " from cntwrk c, wrkque w where c.stoloc = 'I12SRC7' and w.srcloc = c.stoloc and w.cntgrp = c.cntgrp"));
        sql("delete from cntwrk where stoloc = 'I12SRC7'", "delete from wrkque where srcloc = 'I12SRC7'",
            "delete from rf_wrk_frm where oprcod = 'PCK' and wh_id = '" + WH + "'");
    }

    @Test
    public void cstmsCsgnEntryImportCreatesConsignmentWithUcrAndCountry() throws Exception {
        sql("delete from ctry_mst where ctry_name = 'I12LAND'", "insert into ctry_mst (ctry_name) values ('I12LAND')",
            "delete from cstms_cnsgnmnt where orgntr = 'I12O1'");
        Term t = new Term("I12O1\nR1\nU1\nI12NOLAND\n\nI12LAND\n").var("CSTMS_CSGN_ENTRY.cstms_rcpt_typ", "IM")
                .var("CSTMS_CSGN_ENTRY.clientid", "I12CL");
        String out = t.open("CSTMS_CSGN_ENTRY");
        shows(out, "c88pe: I12O1", "c88en: R1", "sfd: U1", "errInvalidCntryCod");
        String id = t.t.getVariable("CSTMS_CSGN_ENTRY.cstms_cnsgnmnt_id");
        assertEquals(id, first("select cstms_cnsgnmnt_id from cstms_cnsgnmnt where orgntr = 'I12O1' and orgntr_ref = 'R1'"
                + " and cstms_ucr = 'U1' and cstms_cwc = 'I12LAND' and cstms_rcpt_typ = 'IM' and client_id = 'I12CL'"));
    }

    @Test
    public void cstmsCsgnEntryOtherTypeHasNoUcr() throws Exception {
        String out = new Term("O1\nR1\n").var("CSTMS_CSGN_ENTRY.cstms_rcpt_typ", "EU").open("CSTMS_CSGN_ENTRY");
        assertTrue(out, out.contains("aadcon: O1"));
        assertTrue(out, !out.contains("> sfd"));
    }

    @Test
    public void cycleCountRegistersEachPartCountThenCompletesLocation() throws Exception {
        sql("delete from prtmst where prtnum in ('I12P1', 'I12P2') and wh_id_tmpl = '" + WH + "'", "delete from prtdsc where colval = 'I12P1|----|" + WH + "'",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, stkuom) values ('I12P1', '----', '" + WH + "', 'EA')",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, stkuom) values ('I12P2', '----', '" + WH + "', 'EA')",
            "insert into prtdsc (colnam, colval, lngdsc, locale_id) values ('prtnum|prt_client_id|wh_id_tmpl', 'I12P1|----|" + WH + "', 'I12 WIDGET', 'US_ENGLISH')",
            "delete from prtftp where prtnum in ('I12P1', 'I12P2') and wh_id = '" + WH + "'",
            "delete from prtftp_dtl where prtnum in ('I12P1', 'I12P2') and wh_id = '" + WH + "'",
            "insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('I12P1', '----', '" + WH + "', 'I12F1', 1)",
            "insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('I12P2', '----', '" + WH + "', 'I12F2', 1)",
            "insert into prtftp_dtl (prtnum, prt_client_id, ftpcod, wh_id, uomcod, untqty) values ('I12P1', '----', 'I12F1', '" + WH + "', 'EA', 1)",
            "insert into prtftp_dtl (prtnum, prt_client_id, ftpcod, wh_id, uomcod, untqty) values ('I12P2', '----', 'I12F2', '" + WH + "', 'EA', 1)",
            "delete from cntwrk where cntbat = 'I12CB2'", "delete from cnttyp where cnttyp = 'I12A'",
            "insert into cnttyp (cnttyp, oprcod) values ('I12A', 'I12CNT')",
            "insert into cntwrk (cntbat, cntgrp, stoloc, wh_id, cntsts, prtnum, prt_client_id, untqty, cnttyp) values ('I12CB2', 'G1', 'I12CLOC', '" + WH + "', 'R', 'I12P1', '----', 5, 'I12A')",
            "insert into cntwrk (cntbat, cntgrp, stoloc, wh_id, cntsts, prtnum, prt_client_id, untqty, cnttyp) values ('I12CB2', 'G1', 'I12CLOC', '" + WH + "', 'R', 'I12P2', '----', 3, 'I12A')");
        // from DIR_COUNT at the location: each part's count (through QUANTITY_CAPTURE), then F6 (done) completes it
        Term t = new Term("I12P1\n5\nI12P2\n4\nF6\nY\nY\n").var("DIR_COUNT.stoloc", "I12CLOC").var("DIR_COUNT.numcnt", "0")
                .var("DIR_COUNT.cntgrp", "G1").var("CYCLE_COUNT.cntbat", "I12CB2");
        String out = t.open("CYCLE_COUNT");
        shows(out, "lbl_prtnum: I12P1", "lbl_prtnum: I12P2", "dlgOKToCompleteCycleCount");
        assertEquals("5", first("select cntqty from cntwrk where cntbat = 'I12CB2' and prtnum = 'I12P1'"));
        assertEquals("4", first("select cntqty from cntwrk where cntbat = 'I12CB2' and prtnum = 'I12P2'"));
        assertEquals("2", first("select count(*) from cntwrk where cntbat = 'I12CB2' and cntsts = 'C'"));
    }

    @Test
    public void cycleCountRejectsUnknownPart() throws Exception {
        String out = new Term("I12NOPART\n").var("CYCLE_COUNT.stoloc", "I12CLOC").open("CYCLE_COUNT");
        assertTrue(out, out.contains("errInvalidPrtnum"));
    }

    @Test
    public void cycleCountCompleteWithOpenCountsRegistersZeroCountsAndCompletes() throws Exception {
        sql("delete from cntwrk where cntbat = 'I12CB'",
            "insert into cntwrk (cntbat, stoloc, wh_id, cntsts, prtnum) values ('I12CB', 'I12CLOC', '" + WH + "', 'R', 'I12P1')",
            "insert into cntwrk (cntbat, stoloc, wh_id, cntsts, prtnum, cntqty) values ('I12CB', 'I12CLOC', '" + WH + "', 'I', 'I12P2', 4)",
            "insert into cntwrk (cntbat, stoloc, wh_id, cntsts, prtnum) values ('I12CB', 'I12CLOC2', '" + WH + "', 'R', 'I12P3')");
        String out = new Term("Y\nY\n").from("CYCLE_COUNT").var("DIR_COUNT.stoloc", "I12CLOC")
                .var("DIR_COUNT.numcnt", "2").var("CYCLE_COUNT.cntbat", "I12CB").var("CYCLE_COUNT.stoloc", "I12CLOC")
                .open("CYCLE_COUNT_COMPLETE");
        shows(out, "Label2: I12CLOC", "numcnt: 2");
        assertTrue(out, !out.contains("errRegisterCycleCount"));
        assertEquals("0", first("select cntqty from cntwrk where cntbat = 'I12CB' and prtnum = 'I12P1'"));
        assertEquals("4", first("select cntqty from cntwrk where cntbat = 'I12CB' and prtnum = 'I12P2'"));
        assertEquals("2", first("select count(*) from cntwrk where cntbat = 'I12CB' and stoloc = 'I12CLOC' and cntsts = 'C'"));
        assertEquals("R", first("select cntsts from cntwrk where cntbat = 'I12CB' and stoloc = 'I12CLOC2'"));
    }

    @Test
    public void cycleCountCompleteWithoutOpenCountsCompletes() throws Exception {
        sql("delete from cntwrk where cntbat = 'I12CB'");
        String out = new Term("Y\nY\n").from("CYCLE_COUNT").var("DIR_COUNT.stoloc", "I12CLOC")
                .var("CYCLE_COUNT.cntbat", "I12CB").open("CYCLE_COUNT_COMPLETE");
        assertTrue(out, !out.contains("errRegisterCycleCount"));
        assertTrue(out, out.contains("errNoMoreCnt"));
    }
}
