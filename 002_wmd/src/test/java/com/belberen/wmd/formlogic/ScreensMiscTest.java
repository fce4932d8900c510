/*
 * Runs count audit, error logout, return code description, document number, service, hold and
 * existing-load screens against seeded rows through scripted Term input. Each test then checks the
 * printed text, the screen variables left behind, and the rows written. rows() only clears
 * SDK-keyed rows from the tables it names and builds no fixture. Each test inserts what it needs,
 * and several first delete their own keys in tables rows() doesn't cover. Some tests enter one
 * screen directly with preset variables; others key the whole chain from INIT_POLICIES through the
 * menu.
 */
package com.belberen.wmd.formlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Error, return code, document, lot format, serial number, service and hold screens. */
public class ScreensMiscTest extends ScreensDtoKBase {

    /**
     * Nothing is inserted here. The deletes keep reruns from colliding, for example on trailer
     * SDKT1, which three service tests insert, and on the dscmst row of the return code test.
     */
    @Before
    public void rows() throws Exception {
        sql("delete from dscmst where colval like 'SDK%'",
            "delete from lot_fmt where lot_fmt_id like 'SDK%'",
            "delete from prt_ser_typ where prtnum like 'SDK%'",
            "delete from trlr where trlr_id like 'SDK%'",
            "delete from invhld where dtlnum like 'SDK%'",
            "delete from invsub where subnum like 'SDK%'",
            "delete from invdtl where dtlnum like 'SDK%'");
    }

    /**
     * Builds count batch SDKCB of type SDKCT at SDKCLOC, whose area has adjflg 0, with loads
     * SDKCL1 (10 units) and SDKCL2 (4 units) of part SDKCP. usropr grants USR the count type's
     * oprcod SDKCNT. SDKCL1 is counted at its true quantity of 10, so the audit must pass through
     * COUNT_AUDIT, INV_ADJUST and QUANTITY_CAPTURE.
     */
    @Test
    public void countAuditTakesItsLinesOffTheDeviceWithLoadNotCounted() throws Exception {
        sql("delete from cntwrk where cntbat = 'SDKCB'", "delete from cnttyp where cnttyp = 'SDKCT'", "delete from usropr where usr_id = '" + USR + "'",
            "delete from invsub where lodnum like 'SDKC%'", "delete from invlod where lodnum like 'SDKC%'", "delete from locmst where stoloc = 'SDKCLOC'",
            "delete from aremst where arecod = 'SDKCARE'", "delete from rf_invadj where devcod = '" + DEV + "'",
            "delete from prtmst where prtnum = 'SDKCP'", "delete from prtftp where prtnum = 'SDKCP'", "delete from prtftp_dtl where prtnum = 'SDKCP'",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, lodlvl, stkuom) values ('SDKCP', '----', '" + WH + "', 'L', 'EA')",
            "insert into prtftp (prtnum, prt_client_id, ftpcod, wh_id, defftp_flg) values ('SDKCP', '----', 'SDKF', '" + WH + "', 1)",
            "insert into prtftp_dtl (prtnum, prt_client_id, ftpcod, wh_id, uomcod, untqty) values ('SDKCP', '----', 'SDKF', '" + WH + "', 'EA', 1)",
            "insert into aremst (arecod, wh_id, adjflg) values ('SDKCARE', '" + WH + "', 0)",
            "insert into locmst (stoloc, arecod, wh_id) values ('SDKCLOC', 'SDKCARE', '" + WH + "')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SDKCL1', 'SDKCLOC', '" + WH + "')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SDKCL2', 'SDKCLOC', '" + WH + "')",
            "insert into invsub (subnum, lodnum) values ('SDKCS1', 'SDKCL1')", "insert into invsub (subnum, lodnum) values ('SDKCS2', 'SDKCL2')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts, ftpcod) values ('SDKCD1', 'SDKCS1', 'SDKCP', '----', 10, 'A', 'SDKF')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts, ftpcod) values ('SDKCD2', 'SDKCS2', 'SDKCP', '----', 4, 'A', 'SDKF')",
            "insert into cnttyp (cnttyp, dtl_flg, end_loc_cnt, oprcod) values ('SDKCT', 1, 0, 'SDKCNT')",
            "insert into cntwrk (cntbat, stoloc, cntgrp, cnttyp, cntsts, wh_id) values ('SDKCB', 'SDKCLOC', 'SDKCG', 'SDKCT', 'R', '" + WH + "')",
            "insert into usropr (usr_id, oprcod, wh_id) values ('" + USR + "', 'SDKCNT', '" + WH + "')");
        // from the menu: count batch SDKCB at SDKCLOC, its load SDKCL1 counted 10, SDKCL2 not counted, done (F6)
        String out = new Term("UNDIR_CYCLE_COUNT\nSDKCB\nSDKCLOC\n\nSDKCLOC\nSDKCL1\n\n10\nF6\n\n").open("INIT_POLICIES");
        shows(out, "[COUNT_AUDIT]", "[INV_ADJUST]", "[QUANTITY_CAPTURE]");
        // count(*) comes back as the text "0". After the audit ends with SDKCL2 uncounted, no
        // rf_invadj row may be left for DEV at SDKCLOC.
        assertEquals("0", first("select count(*) from rf_invadj where devcod = '" + DEV + "' and stoloc = 'SDKCLOC'"));
    }

    /**
     * ERROR_LOGOUT.errstr is preset rather than set by a failing screen. The two empty lines let
     * the error show, and [LOGGEDOUT_FORM] must appear later in the output than [ERROR_LOGOUT].
     */
    @Test
    public void errorLogoutShowsErrorThenLogsOut() throws Exception {
        Term t = new Term("\n\n").var("ERROR_LOGOUT.errstr", "errSDKLost");
        String out = t.open("ERROR_LOGOUT");
        assertTrue(out, out.contains("errstr: errSDKLost"));
        assertTrue(out, out.indexOf("[LOGGEDOUT_FORM]") > out.indexOf("[ERROR_LOGOUT]"));
    }

    /**
     * The dscmst row keyed by colnam 'retcod', colval SDKRC and locale_id US_ENGLISH supplies the
     * lngdsc text the screen must show in its retdsc field.
     */
    @Test
    public void displayReturnCodeDescribesCode() throws Exception {
        sql("insert into dscmst (colnam, colval, locale_id, lngdsc) values ('retcod', 'SDKRC', 'US_ENGLISH', 'SDK damaged in transit')");
        Term t = new Term("\n").var("DISPLAY_RETURN_CODE.retcod", "SDKRC");
        String out = t.open("DISPLAY_RETURN_CODE");
        assertTrue(out, out.contains("retdsc: SDK damaged in transit"));
    }

    /**
     * The two keyed lines must end up in INIT_POLICIES.doc_num and INIT_POLICIES.track_num,
     * variables of the policy screen rather than of GET_DOCNUM itself.
     */
    @Test
    public void getDocnumKeepsDocumentAndTracking() throws Exception {
        Term t = new Term("SDKDOC\nSDKTRK\n");
        t.open("GET_DOCNUM");
        assertEquals("SDKDOC", t.t.getVariable("INIT_POLICIES.doc_num"));
        assertEquals("SDKTRK", t.t.getVariable("INIT_POLICIES.track_num"));
    }

    /**
     * With assignment level STOP and both docnumrqdforpaperwork and capturedocnum at 1, the empty
     * first line is refused with errEntryRequired. The next line, SDKDOC, is accepted and stored
     * in INIT_POLICIES.doc_num.
     */
    @Test
    public void getDocnumRequiredForStopPaperwork() throws Exception {
        Term t = new Term("\nSDKDOC\n\n").var("INIT_POLICIES.docnumassignmentlevel", "STOP")
            .var("INIT_POLICIES.docnumrqdforpaperwork", "1").var("INIT_POLICIES.capturedocnum", "1");
        String out = t.open("GET_DOCNUM");
        assertTrue(out, out.contains("errEntryRequired"));
        assertEquals("SDKDOC", t.t.getVariable("INIT_POLICIES.doc_num"));
    }

    /**
     * Chains trailer SDKT1 at SDKDOOR, carrier move SDKCM, incomplete stop SDKSTP (stop_seq 1),
     * shipment SDKSHP and line SDKSL1. Service SDKSV is enabled for the warehouse at exit point
     * STOPCMPL of type SERVICE-OUTBOUND, with auto_cnfrm_flg 0. The menu runs twice: once with the
     * stop's own service open, once after marking it done.
     */
    @Test
    public void getServInvAsksServiceOfEachLoadOfStopCompleted() throws Exception {
        // a stop whose two loads are on its trailer at door SDKDOOR; the stop complete exit point asks a service of each
        sql("delete from inv_serv where invtid like 'SDKLS%'", "delete from cnfrm_inv_serv where invtid like 'SDKLS%'",
            "delete from wh_serv where serv_id = 'SDKSV'", "delete from wh_serv_exitpnt where serv_id = 'SDKSV'", "delete from serv_mst where serv_id = 'SDKSV'",
            "delete from shipment where ship_id = 'SDKSHP'", "delete from shipment_line where ship_id = 'SDKSHP'",
            "delete from stop where stop_id = 'SDKSTP'", "delete from car_move where car_move_id = 'SDKCM'",
            "delete from invlod where lodnum like 'SDKLS%'", "delete from locmst where stoloc = 'SDKDOOR'",
            "insert into locmst (stoloc, wh_id) values ('SDKDOOR', '" + WH + "')",
            "insert into trlr (trlr_id, trlr_num, carcod, yard_loc, yard_loc_wh_id, trlr_stat) values ('SDKT1', 'SDKTN1', 'SDKCAR', 'SDKDOOR', '" + WH + "', 'O')",
            "insert into car_move (car_move_id, trlr_id) values ('SDKCM', 'SDKT1')",
            "insert into stop (stop_id, car_move_id, stop_cmpl_flg, stop_seq) values ('SDKSTP', 'SDKCM', 0, 1)",
            "insert into shipment (ship_id, wh_id, stop_id, stgdte) values ('SDKSHP', '" + WH + "', 'SDKSTP', sysdate)",
            "insert into shipment_line (ship_id, ship_line_id, wh_id) values ('SDKSHP', 'SDKSL1', '" + WH + "')",
            "insert into serv_mst (serv_id, actcod, lngdsc, auto_cnfrm_flg) values ('SDKSV', 'LABEL', 'SDK label', 0)",
            "insert into wh_serv (serv_id, wh_id, serv_enaflg) values ('SDKSV', '" + WH + "', 1)",
            "insert into wh_serv_exitpnt (serv_id, wh_id, exitpnt_typ, exitpnt) values ('SDKSV', '" + WH + "', 'SERVICE-OUTBOUND', 'STOPCMPL')");
        // Loads SDKLS1 and SDKLS2 get stoloc SDKT1, the trailer id. Each holds one unit on
        // shipment line SDKSL1 and has a required inv_serv row for SDKSV at the STOPCMPL exit
        // point.
        for (String n : new String[] {"1", "2"}) {
            sql("insert into invlod (lodnum, stoloc, wh_id) values ('SDKLS" + n + "', 'SDKT1', '" + WH + "')",
                "insert into invsub (subnum, lodnum) values ('SDKSUB" + n + "', 'SDKLS" + n + "')",
                "insert into invdtl (dtlnum, subnum, ship_line_id, untqty) values ('SDKDTL" + n + "', 'SDKSUB" + n + "', 'SDKSL1', 1)",
                "insert into inv_serv (wh_id, invtid, serv_id, lodlvl, exitpnt_typ, exitpnt, serv_req_flg) values ('"
                    + WH + "', 'SDKLS" + n + "', 'SDKSV', 'L', 'SERVICE-OUTBOUND', 'STOPCMPL', 1)");
        }
        // a required service of the stop not done yet keeps it from completing
        sql("delete from cnfrm_noninv_serv where non_invtid = 'SDKSTP'",
            "insert into cnfrm_noninv_serv (cnfrm_serv_id, serv_id, non_invtid, non_invtyp, serv_req_flg, wh_id, cmpflg) values ('SDKCS0', 'SDKSV', 'SDKSTP', 'STOP', 1, '" + WH + "', 0)");
        // On the first pass, door SDKDOOR and seal SDKSEAL are keyed, but the stop's
        // cnfrm_noninv_serv row still has cmpflg 0. So errServiceRequired must show and
        // stop_cmpl_flg must stay 0.
        shows(new Term("UNDIR_COMPLETE_STOP\nSDKDOOR\n\nSDKSEAL\n\n").open("INIT_POLICIES"), "errServiceRequired");
        assertEquals("0", first("select stop_cmpl_flg from stop where stop_id = 'SDKSTP'"));
        // Setting cmpflg to 1 on the stop's service clears the block for the second pass.
        sql("update cnfrm_noninv_serv set cmpflg = 1 where non_invtid = 'SDKSTP'");
        // from the menu: an unknown door, then the stop at SDKDOOR completed with its seal; each load's service confirmed
        String out = new Term("UNDIR_COMPLETE_STOP\nSDKNODOOR\n\nSDKDOOR\n\nSDKSEAL\n\n\nY\n\nY\n").open("INIT_POLICIES");
        // The second pass keys SDKNODOOR first to reach errInvalidDockDoor, then completes the
        // stop. The two Y lines answer CONFIRM_SERV once per load, so cnfrm_inv_serv must end with
        // exactly SDKLS1 and SDKLS2, which listagg joins in invtid order.
        shows(out, "errInvalidDockDoor", "stsStopComplete", "[CONFIRM_SERV]", "lblInvtId: SDKLS1", "lblInvtId: SDKLS2");
        assertEquals("SDKLS1 SDKLS2", first("select listagg(invtid, ' ') within group (order by invtid) from cnfrm_inv_serv where invtid like 'SDKLS%'"));
    }

    /**
     * No exit point is preset, and the screen must find nothing to confirm. It blanks
     * GET_SERVICES.non_invtid, leaves DEPOSIT_A.not_cmpl at "0", and never draws CONFIRM_SERV.
     */
    @Test
    public void getServicesWithoutServicesClearsAndReturns() throws Exception {
        // "get services" is a product operation that isn't rebuilt: no service to confirm
        sql("insert into trlr (trlr_id, trlr_num, carcod) values ('SDKT1', 'SDKTN1', 'SDKCAR')");
        Term t = new Term("\n").var("GET_SERVICES.exitpnt_typ", "SERVICE-NONINVENTORY")
            .var("GET_SERVICES.non_invtyp", "TRLR").var("GET_SERVICES.non_invtid", "SDKT1");
        String out = t.open("GET_SERVICES");
        assertEquals("", t.t.getVariable("GET_SERVICES.non_invtid"));
        assertEquals("0", t.t.getVariable("DEPOSIT_A.not_cmpl"));
        assertTrue(out, !out.contains("[CONFIRM_SERV]"));
    }

    /**
     * Service SDKSVN is enabled for the warehouse at exit point TRLRCLOSED of type
     * SERVICE-NONINVENTORY. Opening GET_SERVICES for trailer SDKT1 must carry the service id, the
     * trailer id and the trailer's number SDKTN1 into CONFIRM_SERV's variables.
     */
    @Test
    public void getServicesOfTrailerConfirmsServiceOfExitPoint() throws Exception {
        // a service enabled at the trailer close exit point: the non-inventory caller reads other columns by position
        sql("delete from wh_serv where serv_id = 'SDKSVN'", "delete from wh_serv_exitpnt where serv_id = 'SDKSVN'",
            "insert into trlr (trlr_id, trlr_num, carcod) values ('SDKT1', 'SDKTN1', 'SDKCAR')",
            "insert into wh_serv (serv_id, wh_id, serv_enaflg) values ('SDKSVN', '" + WH + "', 1)",
            "insert into wh_serv_exitpnt (serv_id, wh_id, exitpnt_typ, exitpnt) values ('SDKSVN', '" + WH + "', 'SERVICE-NONINVENTORY', 'TRLRCLOSED')");
        Term t = new Term("\n").var("GET_SERVICES.exitpnt_typ", "SERVICE-NONINVENTORY").var("GET_SERVICES.exitpnt", "TRLRCLOSED")
            .var("GET_SERVICES.non_invtyp", "TRLR").var("GET_SERVICES.non_invtid", "SDKT1");
        t.open("GET_SERVICES");
        assertEquals("SDKSVN", t.t.getVariable("CONFIRM_SERV.serv_id"));
        assertEquals("SDKT1", t.t.getVariable("CONFIRM_SERV.non_invtid"));
        assertEquals("SDKTN1", t.t.getVariable("CONFIRM_SERV.trlr_num"));
    }

    /**
     * Two holds on detail SDKDTL1 must be listed numbered 1 and 2, each with its hold number and
     * reason code. No invlod row is inserted; the invsub row alone ties the detail to load
     * SDKLOD1.
     */
    @Test
    public void holdDetailListsHoldsOfLoad() throws Exception {
        sql("insert into invsub (subnum, lodnum) values ('SDKSUB1', 'SDKLOD1')",
            "insert into invdtl (dtlnum, subnum, prtnum) values ('SDKDTL1', 'SDKSUB1', 'SDKP1')",
            "insert into invhld (dtlnum, hldnum, reacod, wh_id) values ('SDKDTL1', 'SDKHLD1', 'DAMAGE', '" + WH + "')",
            "insert into invhld (dtlnum, hldnum, reacod, wh_id) values ('SDKDTL1', 'SDKHLD2', 'QA', '" + WH + "')");
        String out = new Term("").var("HOLD_DETAIL.invtid", "SDKLOD1").open("HOLD_DETAIL");
        assertTrue(out, out.contains("1 SDKHLD1 DAMAGE") && out.contains("2 SDKHLD2 QA"));
    }

    /**
     * Keys 0 then 1 on EXISTING_LOAD for load SDKLOD1 with tracking number SDKTRK. The tracking
     * number must be printed, and IDENTIFY_LOAD must be left with savelodnum "1" and prev_form
     * EXISTING_LOAD.
     */
    @Test
    public void existingLoadAddToKeepsLoadForIdentify() throws Exception {
        Term t = new Term("0\n1\n").var("IDENTIFY_LOAD.lodnum", "SDKLOD1").var("IDENTIFY_LOAD.trknum", "SDKTRK");
        String out = t.open("EXISTING_LOAD");
        assertTrue(out, out.contains("SDKTRK"));
        assertEquals("1", t.t.getVariable("IDENTIFY_LOAD.savelodnum"));
        assertEquals("EXISTING_LOAD", t.t.getVariable("IDENTIFY_LOAD.prev_form"));
        // IDENTIFY_LOAD is a screen of the product outside this project
        assertTrue(out, out.contains("[IDENTIFY_LOAD]"));
    }
}
