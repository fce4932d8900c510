/*
 * Drives warehouse RF screens, from confirming services through completing a cycle count, against
 * the database. Each test seeds rows with sql, runs a Term whose script answers prompts one
 * newline-separated entry at a time from a starting screen, then checks the screen text with shows
 * and the tables with first. Seeding deletes matching rows before inserting, so a rerun starts
 * from the same state. The countWork and countBackPick helpers hold shared setup, and some tests
 * remove their rows again at the end. Screens hand off to one another, so a test opened at
 * LOOK_WORK or COMPLETE_STOP also runs through later screens such as CONFIRM_SERV or COUNT_BACK.
 */
package com.belberen.wmd.formlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Screens CONFIRM_SERV, CONFIRM_SERV_INS, CONT_CREATE, COUNT_AUDIT, COUNT_BACK,
 * CSTMS_CSGN_ENTRY, CYCLE_COUNT and CYCLE_COUNT_COMPLETE.
 */
public class ScreensCoToCyTest extends ScreensAtoCBase {

    /**
     * Directed inbound-service work on truck SACTRK must end with both pending confirmations
     * passed and completed, and the work request removed.
     */
    @Test
    public void confirmServCompletesEachPendingServiceOfTruckFromDirectedWork() throws Exception {
        // The rf_wrk_frm row sends INBSERV work from LOOK_WORK to ACK_DIR_SERV. The wrkque row
        // ties request 912201 to the truck through refloc, and rcvlin SACK1 links the truck's
        // receipts to the details that carry rcvkey SACK1.
        sql("delete from rf_wrk_frm where oprcod = 'INBSERV' and wh_id = '" + WH + "'", "delete from wrkque where reqnum = '912201'",
            "delete from rcvtrk where trknum = 'SACTRK'", "delete from cnfrm_inv_serv where trknum = 'SACTRK'",
            "delete from invlod where lodnum in ('SACRL1', 'SACRL2')", "delete from invsub where lodnum in ('SACRL1', 'SACRL2')",
            "delete from invdtl where subnum in ('SACRS1', 'SACRS2')", "delete from rcvlin where rcvkey = 'SACK1'",
            "delete from serv_mst where serv_id = 'SACCHK'", "delete from wh_serv where serv_id = 'SACCHK'", "delete from inv_serv where serv_id = 'SACCHK'",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('INBSERV', 'LOOK_WORK', 'ACK_DIR_SERV', '" + WH + "')",
            "insert into wrkque (reqnum, oprcod, srcloc, refloc, wh_id, wrksts, effpri) values ('912201', 'INBSERV', 'SACDOOR', 'SACTRK', '" + WH + "', 'PEND', 1)",
            "insert into rcvtrk (trknum, wh_id) values ('SACTRK', '" + WH + "')",
            "insert into rcvlin (rcvkey, trknum, invnum, supnum, client_id, wh_id) values ('SACK1', 'SACTRK', 'SACINV', 'SACSUP', '----', '" + WH + "')",
            "insert into serv_mst (serv_id, actcod, lngdsc, auto_cnfrm_flg) values ('SACCHK', 'SACACT', 'CHECK LOAD', 0)",
            "insert into wh_serv (serv_id, wh_id, serv_enaflg) values ('SACCHK', '" + WH + "', 1)");
        // Builds two loads at SACDOOR, each with one sub-load and one detail of i*5 units (5 for
        // SACRL1, 10 for SACRL2). Each load needs service SACCHK and has a pending (cmpflg 0)
        // confirmation row SACCS1 or SACCS2.
        for (int i = 1; i <= 2; i++) {
            sql("insert into invlod (lodnum, stoloc, wh_id) values ('SACRL" + i + "', 'SACDOOR', '" + WH + "')",
                "insert into invsub (lodnum, subnum) values ('SACRL" + i + "', 'SACRS" + i + "')",
                "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts, rcvkey) values ('SACRD" + i + "', 'SACRS" + i
                    + "', 'SACP1', '----', " + (i * 5) + ", 'A', 'SACK1')",
                "insert into inv_serv (wh_id, invtid, serv_id, lodlvl, exitpnt_typ, exitpnt, serv_req_flg) values ('" + WH + "', 'SACRL" + i
                    + "', 'SACCHK', 'L', 'SERVICE-INBOUND', 'MANUAL', 1)",
                "insert into cnfrm_inv_serv (cnfrm_serv_id, trknum, invtid, serv_req_flg, cmpflg) values ('SACCS" + i + "', 'SACTRK', 'SACRL" + i + "', 1, 0)");
        }
        // the work is acknowledged, then each received load is scanned and its service confirmed
        String out = new Term("Y\nSACRL1\n\nY\n\nSACRL2\n\nY\n\n").open("LOOK_WORK");
        // Both unit quantities, 5 and 10, must appear, which shows that each load was scanned in
        // turn rather than only the first.
        shows(out, "[ACK_DIR_SERV]", "[CMPL_INB_SERV]", "lblPrtNum: SACP1", "lblUntQty: 5", "lblUntQty: 10", "dlgOkToCnfrmServ");
        // Only completed rows (cmpflg = 1) are aggregated, ordered by id. This gives "SACCS1 PASS
        // 5 SACCS2 PASS 10": each confirmation records the result and its load's quantity from the
        // loop above.
        assertEquals("SACCS1 PASS 5 SACCS2 PASS 10", first("select listagg(cnfrm_serv_id || ' ' || serv_result || ' ' || to_char(untqty), ' ')"
            + " within group (order by cnfrm_serv_id) from cnfrm_inv_serv where trknum = 'SACTRK' and cmpflg = 1"));
        // No row may be left for the request once every service of the truck is confirmed.
        assertEquals(null, first("select reqnum from wrkque where reqnum = '912201'"));
    }

    /**
     * Closing a trailer through COMPLETE_STOP must confirm every service tied to the TRLRCLOSED
     * exit point, both one with no row yet and one whose row is already pending.
     */
    @Test
    public void confirmServRecordsAndCompletesServiceOfTrailerClosedWithItsStop() throws Exception {
        // Trailer SACTR5 sits on carrier move SACCM5, whose stop SACSTP5 is not yet complete and
        // holds one staged shipment. This is what COMPLETE_STOP starts from.
        sql("delete from stop where stop_id = 'SACSTP5'", "delete from shipment where stop_id = 'SACSTP5'",
            "delete from car_move where car_move_id = 'SACCM5'", "delete from trlr where trlr_id = 'SACTR5'",
            "delete from cnfrm_noninv_serv where non_invtid = 'SACTR5'", "delete from serv_mst where serv_id like 'SACTSV_'",
            "delete from wh_serv where serv_id like 'SACTSV_'", "delete from wh_serv_exitpnt where serv_id like 'SACTSV_'",
            "insert into trlr (trlr_id, trlr_num, yard_loc, yard_loc_wh_id, trlr_cod, trlr_typ, trlr_stat) values ('SACTR5', 'SACT5', 'SACDR5', '"
                + WH + "', 'SHIP', 'VAN', 'L')",
            "insert into car_move (car_move_id, trlr_id, wh_id) values ('SACCM5', 'SACTR5', '" + WH + "')",
            "insert into stop (stop_id, car_move_id, stop_nam, stop_cmpl_flg) values ('SACSTP5', 'SACCM5', 'SAC STOP5', 0)",
            "insert into shipment (ship_id, wh_id, stop_id, shpsts, stgdte) values ('SACSH51', '" + WH + "', 'SACSTP5', 'S', sysdate)",
            // the second service's confirmation is already pending
            "insert into cnfrm_noninv_serv (cnfrm_serv_id, serv_id, exitpnt, non_invtid, non_invtyp, wh_id, cmpflg)"
                + " values ('SACNS2', 'SACTSV2', 'TRLRCLOSED', 'SACTR5', 'TRLR', '" + WH + "', 0)");
        // Both services are enabled for the warehouse and bound to the non-inventory exit point
        // TRLRCLOSED. Only SACTSV2 already has a pending confirmation row, so SACTSV1 needs a new
        // one.
        for (int i = 1; i <= 2; i++) {
            sql("insert into serv_mst (serv_id, actcod, lngdsc, auto_cnfrm_flg) values ('SACTSV" + i + "', 'SACACT', 'SEAL TRAILER', 0)",
                "insert into wh_serv (serv_id, wh_id, serv_enaflg) values ('SACTSV" + i + "', '" + WH + "', 1)",
                "insert into wh_serv_exitpnt (serv_id, wh_id, exitpnt_typ, exitpnt) values ('SACTSV" + i + "', '" + WH
                    + "', 'SERVICE-NONINVENTORY', 'TRLRCLOSED')");
        }
        // the stop is loaded and its trailer closed: each service of the closed trailer is confirmed
        String out = new Term("\nSL5\n\n\n\n\n\n").var("COMPLETE_STOP.stop_id", "SACSTP5").var("INIT_POLICIES.prvfrm", "ABOUT")
                .var("INIT_POLICIES.autoclosetrailer", "1").open("COMPLETE_STOP");
        // The CONFIRM_SERV screen must show the trailer id as the non-inventory item, proving the
        // stop completion led into service confirmation.
        shows(out, "stsStopComplete", "[CONFIRM_SERV]", "lblNonInvtId: SACTR5", "dlgOkToCnfrmServ");
        // Expected "SACTSV1:VAN:PASS:1:new, SACTSV2:-:PASS:1:SACNS2". The new row for SACTSV1
        // carries the trailer type VAN. The pre-seeded SACNS2 keeps its id and null type (shown as
        // '-'). Both passed with cmpflg 1.
        assertEquals("SACTSV1:VAN:PASS:1:new, SACTSV2:-:PASS:1:SACNS2", first("select listagg(serv_id || ':' || nvl(trlr_typ, '-') || ':'"
            + " || serv_result || ':' || cmpflg || ':' || decode(cnfrm_serv_id, 'SACNS2', cnfrm_serv_id, 'new'), ', ')"
            + " within group (order by serv_id) from cnfrm_noninv_serv where non_invtid = 'SACTR5' and exitpnt = 'TRLRCLOSED'"));
        // Removes the enabled services and their exit-point bindings again, so their enabled state
        // lasts only for this run.
        sql("delete from wh_serv where serv_id like 'SACTSV_'", "delete from wh_serv_exitpnt where serv_id like 'SACTSV_'");
    }

    @Test
    public void confirmServInsWithoutInstructionsPasses() throws Exception {
        // With no serv_ins rows seeded for SACSRV, the single Enter is all the input the screen
        // needs.
        Term t = new Term("\n").var("CONFIRM_SERV.serv_id", "SACSRV");
        t.open("CONFIRM_SERV_INS");
        // a service without instructions passes
        assertEquals("PASS", t.t.getVariable("CONFIRM_SERV.serv_result"));
    }

    /**
     * Each instruction's answer is stored in cnfrm_serv_ins, and a PASS action that opens a form
     * stores the value captured there in cnfrm_serv_val.
     */
    @Test
    public void confirmServInsRecordsAnswerAndValueOfEachInstruction() throws Exception {
        // SACIN1 is an ACKNOWL instruction and SACIN2 a YESNO one. SACIN2's PASS action opens the
        // CNFRM_SERV_VAL form and names lblWeight as the variable for the confirmed value.
        sql("delete from serv_mst where serv_id = 'SACSRV2'", "delete from serv_ins where serv_id = 'SACSRV2'",
            "delete from serv_ins_action where serv_ins_id = 'SACIN2'", "delete from cnfrm_serv_ins where cnfrm_serv_id = 'SACCSI'",
            "delete from cnfrm_serv_val where cnfrm_serv_id = 'SACCSI'",
            "insert into serv_mst (serv_id, actcod, lngdsc, auto_cnfrm_flg) values ('SACSRV2', 'SACACT', 'INSPECT', 0)",
            "insert into serv_ins (serv_id, serv_ins_id, seqnum, serv_ins_typ, lngdsc) values ('SACSRV2', 'SACIN1', 1, 'ACKNOWL', 'GLOVES')",
            "insert into serv_ins (serv_id, serv_ins_id, seqnum, serv_ins_typ, lngdsc) values ('SACSRV2', 'SACIN2', 2, 'YESNO', 'INTACT?')",
            "insert into serv_ins_action (serv_ins_id, serv_action_typ, serv_action_cod, rf_frm_id, cnfrm_val_var_nam)"
                + " values ('SACIN2', 'PASS', 'EXCFORM', 'CNFRM_SERV_VAL', 'lblWeight')");
        // The Y answers the YESNO instruction, and 12 is the value typed on the form its PASS
        // action opens. Coming from CONFIRM_SERV with exit point type SERVICE-USER sets the
        // context the screen runs in.
        Term t = new Term("\n\nY\n12\n").var("CONFIRM_SERV.serv_id", "SACSRV2").var("CONFIRM_SERV.cnfrm_serv_id", "SACCSI")
                .var("CONFIRM_SERV.invtid", "SACL1").var("GET_SERVICES.exitpnt_typ", "SERVICE-USER");
        String out = t.from("CONFIRM_SERV").open("CONFIRM_SERV_INS");
        shows(out, "stsServAcknowlTip", "dlgOkToCnfrmServIns", "[CNFRM_SERV_VAL]");
        // Answers are saved as the option names shown on screen: optAcknowledged for the ACKNOWL
        // instruction, optYes below for the YESNO one.
        assertEquals("optAcknowledged", first("select cnfrm_serv_ins from cnfrm_serv_ins where cnfrm_serv_id = 'SACCSI' and serv_ins_id = 'SACIN1'"));
        assertEquals("optYes", first("select cnfrm_serv_ins from cnfrm_serv_ins where cnfrm_serv_id = 'SACCSI' and serv_ins_id = 'SACIN2'"));
        // The value is stored against the instruction whose action opened the form, SACIN2, under
        // the same confirmation id SACCSI.
        assertEquals("12", first("select cnfrm_serv_val from cnfrm_serv_val where cnfrm_serv_id = 'SACCSI' and serv_ins_id = 'SACIN2'"));
        // All instructions passed, so the overall result written back to CONFIRM_SERV is PASS.
        assertEquals("PASS", t.t.getVariable("CONFIRM_SERV.serv_result"));
    }

    /**
     * Each instruction here has a PASS action with no form: SACIN3 prints a report and SACIN4
     * raises an event. Both must run and leave the service passing.
     */
    @Test
    public void confirmServInsProcessesActionOfInstruction() throws Exception {
        sql("delete from serv_mst where serv_id = 'SACSRV3'", "delete from serv_ins where serv_id = 'SACSRV3'",
            "delete from serv_ins_action where serv_ins_id in ('SACIN3', 'SACIN4')", "delete from cnfrm_serv_ins where cnfrm_serv_id = 'SACCS3'",
            "insert into serv_mst (serv_id, actcod, lngdsc, auto_cnfrm_flg) values ('SACSRV3', 'SACACT', 'LABEL IT', 0)",
            "insert into serv_ins (serv_id, serv_ins_id, seqnum, serv_ins_typ, lngdsc) values ('SACSRV3', 'SACIN3', 1, 'ACKNOWL', 'PUT LABEL')",
            "insert into serv_ins (serv_id, serv_ins_id, seqnum, serv_ins_typ, lngdsc) values ('SACSRV3', 'SACIN4', 2, 'ACKNOWL', 'CHECK LABEL')",
            "insert into serv_ins_action (serv_ins_id, serv_action_typ, serv_action_cod) values ('SACIN3', 'PASS', 'PRNTRPT')",
            "insert into serv_ins_action (serv_ins_id, serv_action_typ, serv_action_cod) values ('SACIN4', 'PASS', 'EMSEVT')");
        // GET_SERVICES.cnfrm_serv_id is set as well as CONFIRM_SERV's, so both screens' variables
        // point at confirmation SACCS3.
        Term t = new Term("\n\n\n\nY\n").var("CONFIRM_SERV.serv_id", "SACSRV3").var("CONFIRM_SERV.cnfrm_serv_id", "SACCS3")
                .var("GET_SERVICES.cnfrm_serv_id", "SACCS3").var("CONFIRM_SERV.invtid", "SACL1").var("GET_SERVICES.exitpnt_typ", "SERVICE-USER");
        t.from("CONFIRM_SERV").open("CONFIRM_SERV_INS");
        // each instruction's action (a label printed, an event) was processed: the service passes
        assertEquals("2", first("select count(*) from cnfrm_serv_ins where cnfrm_serv_id = 'SACCS3' and cnfrm_serv_ins = 'optAcknowledged'"));
        // serv_act_result holds the outcome of the processed actions, and it is checked apart from
        // the overall service result below.
        assertEquals("PASS", t.t.getVariable("CONFIRM_SERV_INS.serv_act_result"));
        assertEquals("PASS", t.t.getVariable("CONFIRM_SERV.serv_result"));
    }

    /**
     * A load on the device RDT001 whose details come from a kit area (bto_kit_dep_flg 1) must have
     * its kit sub-loads moved onto one new load on the device before depositing.
     */
    @Test
    public void contCreateMovesKitSubloadsOntoNewLoadOnDevice() throws Exception {
        // Load SACKL holds two sub-loads, each with one detail last in area SACKA. Each sub-load
        // also has its own kit pick work of type K in its own slot (S1, S2).
        sql("delete from invlod where lodnum = 'SACKL'", "delete from invsub where lodnum = 'SACKL'",
            "delete from invdtl where subnum in ('SACKS', 'SACKS2')", "delete from aremst where arecod = 'SACKA'",
            "delete from pckwrk_hdr where wrkref in ('SACKW', 'SACKW2')", "delete from pckwrk_dtl where wrkref in ('SACKW', 'SACKW2')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SACKL', 'RDT001', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('SACKL', 'SACKS')",
            "insert into invsub (lodnum, subnum) values ('SACKL', 'SACKS2')",
            "insert into invdtl (subnum, dtlnum, lst_arecod) values ('SACKS', 'SACKD', 'SACKA')",
            "insert into invdtl (subnum, dtlnum, lst_arecod) values ('SACKS2', 'SACKD2', 'SACKA')",
            "insert into aremst (arecod, wh_id, bto_kit_dep_flg) values ('SACKA', '" + WH + "', 1)",
            "insert into pckwrk_hdr (wrkref, wrktyp, slot, appqty, pckqty) values ('SACKW', 'K', 'S1', 1, 1)",
            "insert into pckwrk_dtl (wrkref, wrkref_dtl, subnum) values ('SACKW', 'SACKWD', 'SACKS')",
            "insert into pckwrk_hdr (wrkref, wrktyp, slot, appqty, pckqty) values ('SACKW2', 'K', 'S2', 1, 1)",
            "insert into pckwrk_dtl (wrkref, wrkref_dtl, subnum) values ('SACKW2', 'SACKWD2', 'SACKS2')");
        // SACNEW is the one entry typed, as the new load number. DEPOSIT_A.lodnum is preset to the
        // load being split.
        Term t = new Term("SACNEW\n").var("DEPOSIT_A.lodnum", "SACKL");
        String out = t.open("CONT_CREATE");
        // SubRowCount must equal the two sub-loads seeded on SACKL.
        assertEquals("2", t.t.getVariable("CONT_CREATE.SubRowCount"));
        assertEquals("SACNEW", t.t.getVariable("SLOT_DEPOSIT.lodnum"));
        // both kit sub-loads went onto one new load on the device
        String lod = first("select lodnum from invsub where subnum = 'SACKS'");
        // The load now holding SACKS must differ from SACKL; the found load number is passed as
        // the failure message.
        assertTrue(lod, !"SACKL".equals(lod));
        assertEquals(lod, first("select lodnum from invsub where subnum = 'SACKS2'"));
        // The new load stays on the device RDT001, and the screen then returns to DEPOSIT_A, as
        // checked below.
        assertEquals("RDT001", first("select stoloc from invlod where lodnum = '" + lod + "'"));
        assertTrue(out, out.contains("[DEPOSIT_A]"));
    }

    /**
     * Seeds a released count of location SACCLOC in batch SACB1 under count type SACA. The type
     * maps to operation SACCNT, which usropr grants to SACUSR. Used by
     * countAuditCountsLocationOfBatchThroughCycleCount.
     */
    private static void countWork() throws Exception {
        sql("delete from cntwrk where cntbat = 'SACB1' or stoloc = 'SACCLOC'", "delete from cnttyp where cnttyp = 'SACA'",
            "delete from usropr where usr_id = 'SACUSR'", "delete from locmst where stoloc = 'SACCLOC'",
            "insert into cntwrk (cntbat, stoloc, wh_id, cntsts, cnttyp, cntgrp) values ('SACB1', 'SACCLOC', '" + WH + "', 'R', 'SACA', 'G1')",
            "insert into locmst (stoloc, wh_id, arecod) values ('SACCLOC', '" + WH + "', 'A1')",
            "insert into cnttyp (cnttyp, oprcod) values ('SACA', 'SACCNT')",
            "insert into usropr (usr_id, oprcod, wh_id) values ('SACUSR', 'SACCNT', '" + WH + "')");
    }

    @Test
    public void countAuditCountsLocationOfBatchThroughCycleCount() throws Exception {
        // Part SACP3 gets a default footprint of 1 EA, so a count entered in EA is taken unit for
        // unit.
        countWork();
        sql("delete from prtmst where prtnum = 'SACP3' and wh_id_tmpl = '" + WH + "'",
            "delete from prtftp where prtnum = 'SACP3' and wh_id = '" + WH + "'", "delete from prtftp_dtl where prtnum = 'SACP3' and wh_id = '" + WH + "'",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, stkuom) values ('SACP3', '----', '" + WH + "', 'EA')",
            "insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('SACP3', '----', '" + WH + "', 'SACF3', 1)",
            "insert into prtftp_dtl (prtnum, prt_client_id, ftpcod, wh_id, uomcod, untqty) values ('SACP3', '----', 'SACF3', '" + WH + "', 'EA', 1)");
        // Script: batch SACB1, location SACCLOC, part SACP3, quantity 7, F6 to finish the
        // location, then two Y confirmations.
        Term t = new Term("SACB1\nSACCLOC\nSACP3\n7\nF6\nY\nY\n");
        String out = t.open("COUNT_AUDIT");
        // The count type is taken from the batch's cntwrk row that countWork seeded, SACA.
        assertEquals("SACA", t.t.getVariable("COUNT_AUDIT.cnttyp"));
        // Count audit hands off to the CYCLE_COUNT screen for the location, whose title and
        // location label must appear.
        shows(out, "=== ttlCycleCount [CYCLE_COUNT]", "lbl_stoloc: SACCLOC");
        // the location's count of the batch took the part counted and is complete
        assertEquals("7", first("select cntqty from cntwrk where cntbat = 'SACB1' and stoloc = 'SACCLOC' and prtnum = 'SACP3' and cntsts = 'C'"));
    }

    @Test
    public void countAuditRejectsUnknownBatch() throws Exception {
        // SACNOBAT has no cntwrk rows, so the batch entry is rejected.
        String out = new Term("SACNOBAT\n").open("COUNT_AUDIT");
        assertTrue(out, out.contains("errInvaidCountBatch"));
    }

    /** A released pick of all 5 units of load SACBKL at SACSRC7, directed work of the user, then deposited at SACDST7. */
    private void countBackPick() throws Exception {
        // Also removes any load left at RDT001. The three rf_wrk_frm rows chain PCK work from
        // LOOK_WORK through DIR_PICKUP and PICKUP_A to DEPOSIT_A. Source SACSRC7 is a pickable
        // location, and SACDST7 is the deposit location.
        sql("delete from pckwrk_hdr where wrkref = 'SACWR7'", "delete from wrkque where reqnum = '912071'",
            "delete from rf_wrk_frm where oprcod = 'PCK' and wh_id = '" + WH + "'",
            "delete from invlod where lodnum = 'SACBKL' or stoloc = 'RDT001'", "delete from invsub where lodnum = 'SACBKL'",
            "delete from invdtl where subnum = 'SACBKS'", "delete from locmst where stoloc in ('SACSRC7', 'SACDST7')",
            "delete from prtmst where prtnum = 'SACP1' and wh_id_tmpl = '" + WH + "'",
            "delete from prtftp where prtnum = 'SACP1' and wh_id = '" + WH + "'", "delete from prtftp_dtl where prtnum = 'SACP1' and wh_id = '" + WH + "'",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('PCK', 'LOOK_WORK', 'DIR_PICKUP', '" + WH + "')",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('PCK', 'DIR_PICKUP', 'PICKUP_A', '" + WH + "')",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('PCK', 'PICKUP_A', 'DEPOSIT_A', '" + WH + "')",
            "insert into pckwrk_hdr (pcksts, wrkref, srcloc, prtnum, prt_client_id, appqty, pckqty, wrktyp, ftpcod, wh_id)"
                + " values ('R', 'SACWR7', 'SACSRC7', 'SACP1', '----', 0, 5, 'P', 'SACF1', '" + WH + "')",
            "insert into wrkque (reqnum, oprcod, wrkref, srcloc, wh_id, wrksts, effpri) values ('912071', 'PCK', 'SACWR7', 'SACSRC7', '" + WH + "', 'PEND', 1)",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, lodlvl, stkuom) values ('SACP1', '----', '" + WH + "', 'D', 'EA')",
            "insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('SACP1', '----', '" + WH + "', 'SACF1', 1)",
            "insert into prtftp_dtl (prtnum, prt_client_id, ftpcod, wh_id, uomcod, untqty) values ('SACP1', '----', 'SACF1', '" + WH + "', 'EA', 1)",
            "insert into locmst (stoloc, wh_id, trvseq, useflg, pckflg, locsts) values ('SACSRC7', '" + WH + "', '1', 1, 1, 'F')",
            "insert into locmst (stoloc, wh_id, useflg, locsts) values ('SACDST7', '" + WH + "', 1, 'E')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SACBKL', 'SACSRC7', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('SACBKL', 'SACBKS')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty, invsts) values ('SACBKS', 'SACBKD1', 'SACP1', '----', 5, 'A')");
    }

    @Test
    public void countBackAfterPickEmptyingLocationCountsItInEachUnit() throws Exception {
        // Script: Enter at LOOK_WORK, then load, location, part, quantity 5 and unit EA for the
        // pick. Two Enters follow, then 0 as the count back, and SACDST7 as the deposit location.
        countBackPick();
        // the pick takes all 5 units: the count back asks the units left, in EA (the footprint's only unit), 0 matches,
        // and the pick goes on to its deposit
        String out = new Term("\nSACBKL\nSACSRC7\nSACP1\n5\nEA\n\n\n0\nSACDST7\n").var("INIT_POLICIES.timerlength", "600").open("LOOK_WORK");
        // The count back prompt must be the second unit-quantity field (uomqty2) with unit EA, the
        // footprint's only unit.
        shows(out, "[PICKUP_A]", "[COUNT_BACK]", "wrkref: SACWR7", "> uomqty2: ", "uomcod2: EA");
        // After a matching count back of 0, the source location's status must read P.
        assertEquals("P", first("select locsts from locmst where stoloc = 'SACSRC7'"));
        // The load must now sit at SACDST7, and the pick's applied quantity must reach 5, the full
        // pick quantity.
        assertEquals("SACDST7 5", first("select l.stoloc || ' ' || h.appqty from invlod l, pckwrk_hdr h where l.lodnum = 'SACBKL' and h.wrkref = 'SACWR7'"));
        // Clears work left at the source and the PCK form chain so later directed-work tests start
        // without them.
        sql("delete from wrkque where srcloc = 'SACSRC7'", "delete from rf_wrk_frm where oprcod = 'PCK' and wh_id = '" + WH + "'");
    }

    /**
     * A count back that finds units where none should remain must log a CNTBCK transaction, error
     * the location, and queue a count of it.
     */
    @Test
    public void countBackDiscrepancyLogsItAndQueuesCountOfLocation() throws Exception {
        countBackPick();
        // Removes earlier CNTBCK transactions, counts and count work at SACSRC7, so the single-row
        // queries below see only this run's rows.
        sql("delete from dlytrn where actcod = 'CNTBCK' and stoloc = 'SACSRC7'", "delete from cntwrk where stoloc = 'SACSRC7'",
            "delete from wrkque where srcloc = 'SACSRC7' and oprcod = 'CNT'");
        // After the pick, 2 is entered as units left and F6 forces a recount. The second pass
        // names footprint SACF1 and enters 2 again, which confirms the discrepancy.
        String out = new Term("\nSACBKL\nSACSRC7\nSACP1\n5\nEA\n\n\n2\nF6\n\nSACF1\n2\nF6\n").var("INIT_POLICIES.timerlength", "600").var("INIT_POLICIES.looptimer", "600").open("LOOK_WORK");
        // 2 left where none should be: F6 asks for a recount, the same count again logs the discrepancy (5 less 7 counted),
        // errors the location and queues a count back count of it for the user, who waits for it
        shows(out, "untqty: 7", "stsUnexpectedRemQty", "msgflda: stsCountBack");
        // Expected "-2 I": the transaction quantity is -2 (5 expected less 7 counted), and the
        // location's status reads I.
        assertEquals("-2 I", first("select to_char(d.trnqty) || ' ' || l.locsts from dlytrn d, locmst l where d.actcod = 'CNTBCK'"
            + " and d.stoloc = 'SACSRC7' and d.lodnum = 'SACBKL' and l.stoloc = d.stoloc"));
        // The queued count must be of type CB for load SACBKL, with its work of operation CNT
        // assigned to SACUSR. The join is through the shared count group cntgrp.
        assertEquals("CB SACBKL CNT SACUSR", first("select c.cnttyp || ' ' || c.invtid || ' ' || w.oprcod || ' ' || w.asg_usr_id"
            + " from cntwrk c, wrkque w where c.stoloc = 'SACSRC7' and w.srcloc = c.stoloc and w.cntgrp = c.cntgrp"));
        // Clears the queued count, its work and the PCK form chain so they don't carry into other
        // tests.
        sql("delete from cntwrk where stoloc = 'SACSRC7'", "delete from wrkque where srcloc = 'SACSRC7'",
            "delete from rf_wrk_frm where oprcod = 'PCK' and wh_id = '" + WH + "'");
    }

    /**
     * An import (IM) consignment must save originator, reference, UCR, the country once a valid
     * one is typed, and the client, under the id the screen reports.
     */
    @Test
    public void cstmsCsgnEntryImportCreatesConsignmentWithUcrAndCountry() throws Exception {
        // Only SACLAND is made a valid country. Old consignments from SACO1 are removed so the
        // lookup below can return only one row.
        sql("delete from ctry_mst where ctry_name = 'SACLAND'", "insert into ctry_mst (ctry_name) values ('SACLAND')",
            "delete from cstms_cnsgnmnt where orgntr = 'SACO1'");
        // SACNOLAND is not in ctry_mst and must draw errInvalidCntryCod. After the blank entry the
        // valid SACLAND is typed.
        Term t = new Term("SACO1\nR1\nU1\nSACNOLAND\n\nSACLAND\n").var("CSTMS_CSGN_ENTRY.cstms_rcpt_typ", "IM")
                .var("CSTMS_CSGN_ENTRY.clientid", "SACCL");
        String out = t.open("CSTMS_CSGN_ENTRY");
        // Each entry must echo under its field name: c88pe, c88en and sfd for the import type.
        shows(out, "c88pe: SACO1", "c88en: R1", "sfd: U1", "errInvalidCntryCod");
        // The id the screen generated is compared with the stored row, which must match every
        // value entered and both preset variables.
        String id = t.t.getVariable("CSTMS_CSGN_ENTRY.cstms_cnsgnmnt_id");
        assertEquals(id, first("select cstms_cnsgnmnt_id from cstms_cnsgnmnt where orgntr = 'SACO1' and orgntr_ref = 'R1'"
                + " and cstms_ucr = 'U1' and cstms_cwc = 'SACLAND' and cstms_rcpt_typ = 'IM' and client_id = 'SACCL'"));
    }

    @Test
    public void cstmsCsgnEntryOtherTypeHasNoUcr() throws Exception {
        // For receipt type EU the first entry lands in field aadcon instead of c88pe.
        String out = new Term("O1\nR1\n").var("CSTMS_CSGN_ENTRY.cstms_rcpt_typ", "EU").open("CSTMS_CSGN_ENTRY");
        assertTrue(out, out.contains("aadcon: O1"));
        // No sfd prompt may appear, so the UCR field is skipped for this type.
        assertTrue(out, !out.contains("> sfd"));
    }

    /**
     * Counting each part at a location through CYCLE_COUNT, then pressing F6, must store every
     * count and mark both rows complete, even one that differs from the expected quantity.
     */
    @Test
    public void cycleCountRegistersEachPartCountThenCompletesLocation() throws Exception {
        // Both parts get stock unit EA and a default footprint of 1 EA. SACP1 also gets a
        // description row. The batch SACCB2 holds two released counts in group G1 at SACCLOC,
        // expecting 5 of SACP1 and 3 of SACP2.
        sql("delete from prtmst where prtnum in ('SACP1', 'SACP2') and wh_id_tmpl = '" + WH + "'", "delete from prtdsc where colval = 'SACP1|----|" + WH + "'",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, stkuom) values ('SACP1', '----', '" + WH + "', 'EA')",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, stkuom) values ('SACP2', '----', '" + WH + "', 'EA')",
            "insert into prtdsc (colnam, colval, lngdsc, locale_id) values ('prtnum|prt_client_id|wh_id_tmpl', 'SACP1|----|" + WH + "', 'SAC WIDGET', 'US_ENGLISH')",
            "delete from prtftp where prtnum in ('SACP1', 'SACP2') and wh_id = '" + WH + "'",
            "delete from prtftp_dtl where prtnum in ('SACP1', 'SACP2') and wh_id = '" + WH + "'",
            "insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('SACP1', '----', '" + WH + "', 'SACF1', 1)",
            "insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('SACP2', '----', '" + WH + "', 'SACF2', 1)",
            "insert into prtftp_dtl (prtnum, prt_client_id, ftpcod, wh_id, uomcod, untqty) values ('SACP1', '----', 'SACF1', '" + WH + "', 'EA', 1)",
            "insert into prtftp_dtl (prtnum, prt_client_id, ftpcod, wh_id, uomcod, untqty) values ('SACP2', '----', 'SACF2', '" + WH + "', 'EA', 1)",
            "delete from cntwrk where cntbat = 'SACCB2'", "delete from cnttyp where cnttyp = 'SACA'",
            "insert into cnttyp (cnttyp, oprcod) values ('SACA', 'SACCNT')",
            "insert into cntwrk (cntbat, cntgrp, stoloc, wh_id, cntsts, prtnum, prt_client_id, untqty, cnttyp) values ('SACCB2', 'G1', 'SACCLOC', '" + WH + "', 'R', 'SACP1', '----', 5, 'SACA')",
            "insert into cntwrk (cntbat, cntgrp, stoloc, wh_id, cntsts, prtnum, prt_client_id, untqty, cnttyp) values ('SACCB2', 'G1', 'SACCLOC', '" + WH + "', 'R', 'SACP2', '----', 3, 'SACA')");
        // from DIR_COUNT at the location: each part's count (through QUANTITY_CAPTURE), then F6 (done) completes it
        Term t = new Term("SACP1\n5\nSACP2\n4\nF6\nY\nY\n").var("DIR_COUNT.stoloc", "SACCLOC").var("DIR_COUNT.numcnt", "0")
                .var("DIR_COUNT.cntgrp", "G1").var("CYCLE_COUNT.cntbat", "SACCB2");
        // The starting variables set the location, a count number of 0, group G1 and batch SACCB2,
        // as DIR_COUNT would leave them.
        String out = t.open("CYCLE_COUNT");
        shows(out, "lbl_prtnum: SACP1", "lbl_prtnum: SACP2", "dlgOKToCompleteCycleCount");
        // Counted quantities are stored as entered: 5 matches the expected 5.
        assertEquals("5", first("select cntqty from cntwrk where cntbat = 'SACCB2' and prtnum = 'SACP1'"));
        // The 4 entered for SACP2 is stored even though 3 was expected, so a difference does not
        // block the count.
        assertEquals("4", first("select cntqty from cntwrk where cntbat = 'SACCB2' and prtnum = 'SACP2'"));
        // Both rows of the batch must reach status C after F6 and the two Y confirmations.
        assertEquals("2", first("select count(*) from cntwrk where cntbat = 'SACCB2' and cntsts = 'C'"));
    }

    @Test
    public void cycleCountRejectsUnknownPart() throws Exception {
        // SACNOPART is not a known part, so the first entry is rejected.
        String out = new Term("SACNOPART\n").var("CYCLE_COUNT.stoloc", "SACCLOC").open("CYCLE_COUNT");
        assertTrue(out, out.contains("errInvalidPrtnum"));
    }

    @Test
    public void cycleCountCompleteWithOpenCountsRegistersZeroCountsAndCompletes() throws Exception {
        // Three counts: SACP1 released at SACCLOC with no quantity, SACP2 at SACCLOC already
        // counted at 4 in status I, and SACP3 released at a different location, SACCLOC2.
        sql("delete from cntwrk where cntbat = 'SACCB'",
            "insert into cntwrk (cntbat, stoloc, wh_id, cntsts, prtnum) values ('SACCB', 'SACCLOC', '" + WH + "', 'R', 'SACP1')",
            "insert into cntwrk (cntbat, stoloc, wh_id, cntsts, prtnum, cntqty) values ('SACCB', 'SACCLOC', '" + WH + "', 'I', 'SACP2', 4)",
            "insert into cntwrk (cntbat, stoloc, wh_id, cntsts, prtnum) values ('SACCB', 'SACCLOC2', '" + WH + "', 'R', 'SACP3')");
        // Opened from CYCLE_COUNT with count number 2 and batch SACCB, as if both counts of the
        // location had been reached. The two Ys confirm completion.
        String out = new Term("Y\nY\n").from("CYCLE_COUNT").var("DIR_COUNT.stoloc", "SACCLOC")
                .var("DIR_COUNT.numcnt", "2").var("CYCLE_COUNT.cntbat", "SACCB").var("CYCLE_COUNT.stoloc", "SACCLOC")
                .open("CYCLE_COUNT_COMPLETE");
        shows(out, "Label2: SACCLOC", "numcnt: 2");
        // Registering the open count must not fail.
        assertTrue(out, !out.contains("errRegisterCycleCount"));
        // The uncounted SACP1 is registered as a count of 0.
        assertEquals("0", first("select cntqty from cntwrk where cntbat = 'SACCB' and prtnum = 'SACP1'"));
        // SACP2's earlier count of 4 must be kept, not overwritten with 0.
        assertEquals("4", first("select cntqty from cntwrk where cntbat = 'SACCB' and prtnum = 'SACP2'"));
        // Both rows at SACCLOC end in status C.
        assertEquals("2", first("select count(*) from cntwrk where cntbat = 'SACCB' and stoloc = 'SACCLOC' and cntsts = 'C'"));
        // The row at SACCLOC2 stays R: only the location being completed is touched.
        assertEquals("R", first("select cntsts from cntwrk where cntbat = 'SACCB' and stoloc = 'SACCLOC2'"));
    }

    @Test
    public void cycleCountCompleteWithoutOpenCountsCompletes() throws Exception {
        // With no cntwrk rows for the batch there is nothing to register.
        sql("delete from cntwrk where cntbat = 'SACCB'");
        String out = new Term("Y\nY\n").from("CYCLE_COUNT").var("DIR_COUNT.stoloc", "SACCLOC")
                .var("CYCLE_COUNT.cntbat", "SACCB").open("CYCLE_COUNT_COMPLETE");
        assertTrue(out, !out.contains("errRegisterCycleCount"));
        // Completion still succeeds without a register error, and the screen reports errNoMoreCnt
        // because the batch has no counts left.
        assertTrue(out, out.contains("errNoMoreCnt"));
    }
}
