package com.belberen.wmd.formlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Error, return code, document, lot format, serial number, service and hold screens. */
public class ScreensMiscTest extends ScreensDtoKBase {

    @Before
    public void rows() throws Exception {
        sql("delete from dscmst where colval like 'I13%'",
            "delete from lot_fmt where lot_fmt_id like 'I13%'",
            "delete from prt_ser_typ where prtnum like 'I13%'",
            "delete from trlr where trlr_id like 'I13%'",
            "delete from invhld where dtlnum like 'I13%'",
            "delete from invsub where subnum like 'I13%'",
            "delete from invdtl where dtlnum like 'I13%'");
    }

    @Test
    public void countAuditTakesItsLinesOffTheDeviceWithLoadNotCounted() throws Exception {
        sql("delete from cntwrk where cntbat = 'I13CB'", "delete from cnttyp where cnttyp = 'I13CT'", "delete from usropr where usr_id = '" + USR + "'",
            "delete from invsub where lodnum like 'I13C%'", "delete from invlod where lodnum like 'I13C%'", "delete from locmst where stoloc = 'I13CLOC'",
            "delete from aremst where arecod = 'I13CARE'", "delete from rf_invadj where devcod = '" + DEV + "'",
            "delete from prtmst where prtnum = 'I13CP'", "delete from prtftp where prtnum = 'I13CP'", "delete from prtftp_dtl where prtnum = 'I13CP'",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, lodlvl, stkuom) values ('I13CP', '----', '" + WH + "', 'L', 'EA')",
            "insert into prtftp (prtnum, prt_client_id, ftpcod, wh_id, defftp_flg) values ('I13CP', '----', 'I13F', '" + WH + "', 1)",
            "insert into prtftp_dtl (prtnum, prt_client_id, ftpcod, wh_id, uomcod, untqty) values ('I13CP', '----', 'I13F', '" + WH + "', 'EA', 1)",
            "insert into aremst (arecod, wh_id, adjflg) values ('I13CARE', '" + WH + "', 0)",
            "insert into locmst (stoloc, arecod, wh_id) values ('I13CLOC', 'I13CARE', '" + WH + "')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I13CL1', 'I13CLOC', '" + WH + "')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I13CL2', 'I13CLOC', '" + WH + "')",
            "insert into invsub (subnum, lodnum) values ('I13CS1', 'I13CL1')", "insert into invsub (subnum, lodnum) values ('I13CS2', 'I13CL2')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts, ftpcod) values ('I13CD1', 'I13CS1', 'I13CP', '----', 10, 'A', 'I13F')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts, ftpcod) values ('I13CD2', 'I13CS2', 'I13CP', '----', 4, 'A', 'I13F')",
            "insert into cnttyp (cnttyp, dtl_flg, end_loc_cnt, oprcod) values ('I13CT', 1, 0, 'I13CNT')",
            "insert into cntwrk (cntbat, stoloc, cntgrp, cnttyp, cntsts, wh_id) values ('I13CB', 'I13CLOC', 'I13CG', 'I13CT', 'R', '" + WH + "')",
            "insert into usropr (usr_id, oprcod, wh_id) values ('" + USR + "', 'I13CNT', '" + WH + "')");
        // from the menu: count batch I13CB at I13CLOC, its load I13CL1 counted 10, I13CL2 not counted, done (F6)
        String out = new Term("UNDIR_CYCLE_COUNT\nI13CB\nI13CLOC\n\nI13CLOC\nI13CL1\n\n10\nF6\n\n").open("INIT_POLICIES");
        shows(out, "[COUNT_AUDIT]", "[INV_ADJUST]", "[QUANTITY_CAPTURE]");
        assertEquals("0", first("select count(*) from rf_invadj where devcod = '" + DEV + "' and stoloc = 'I13CLOC'"));
    }

    @Test
    public void errorLogoutShowsErrorThenLogsOut() throws Exception {
        Term t = new Term("\n\n").var("ERROR_LOGOUT.errstr", "errI13Lost");
        String out = t.open("ERROR_LOGOUT");
        assertTrue(out, out.contains("errstr: errI13Lost"));
        assertTrue(out, out.indexOf("[LOGGEDOUT_FORM]") > out.indexOf("[ERROR_LOGOUT]"));
    }

    @Test
    public void displayReturnCodeDescribesCode() throws Exception {
        sql("insert into dscmst (colnam, colval, locale_id, lngdsc) values ('retcod', 'I13RC', 'US_ENGLISH', 'I13 damaged in transit')");
        Term t = new Term("\n").var("DISPLAY_RETURN_CODE.retcod", "I13RC");
        String out = t.open("DISPLAY_RETURN_CODE");
        assertTrue(out, out.contains("retdsc: I13 damaged in transit"));
    }

    @Test
    public void getDocnumKeepsDocumentAndTracking() throws Exception {
        Term t = new Term("I13DOC\nI13TRK\n");
        t.open("GET_DOCNUM");
        assertEquals("I13DOC", t.t.getVariable("INIT_POLICIES.doc_num"));
        assertEquals("I13TRK", t.t.getVariable("INIT_POLICIES.track_num"));
    }

    @Test
    public void getDocnumRequiredForStopPaperwork() throws Exception {
        Term t = new Term("\nI13DOC\n\n").var("INIT_POLICIES.docnumassignmentlevel", "STOP")
            .var("INIT_POLICIES.docnumrqdforpaperwork", "1").var("INIT_POLICIES.capturedocnum", "1");
        String out = t.open("GET_DOCNUM");
        assertTrue(out, out.contains("errEntryRequired"));
        assertEquals("I13DOC", t.t.getVariable("INIT_POLICIES.doc_num"));
    }

    @Test
    public void getServInvAsksServiceOfEachLoadOfStopCompleted() throws Exception {
        // a stop whose two loads are on its trailer at door I13DOOR; the stop complete exit point asks a service of each
        sql("delete from inv_serv where invtid like 'I13LS%'", "delete from cnfrm_inv_serv where invtid like 'I13LS%'",
            "delete from wh_serv where serv_id = 'I13SV'", "delete from wh_serv_exitpnt where serv_id = 'I13SV'", "delete from serv_mst where serv_id = 'I13SV'",
            "delete from shipment where ship_id = 'I13SHP'", "delete from shipment_line where ship_id = 'I13SHP'",
            "delete from stop where stop_id = 'I13STP'", "delete from car_move where car_move_id = 'I13CM'",
            "delete from invlod where lodnum like 'I13LS%'", "delete from locmst where stoloc = 'I13DOOR'",
            "insert into locmst (stoloc, wh_id) values ('I13DOOR', '" + WH + "')",
            "insert into trlr (trlr_id, trlr_num, carcod, yard_loc, yard_loc_wh_id, trlr_stat) values ('I13T1', 'I13TN1', 'I13CAR', 'I13DOOR', '" + WH + "', 'O')",
            "insert into car_move (car_move_id, trlr_id) values ('I13CM', 'I13T1')",
            "insert into stop (stop_id, car_move_id, stop_cmpl_flg, stop_seq) values ('I13STP', 'I13CM', 0, 1)",
            "insert into shipment (ship_id, wh_id, stop_id, stgdte) values ('I13SHP', '" + WH + "', 'I13STP', sysdate)",
            "insert into shipment_line (ship_id, ship_line_id, wh_id) values ('I13SHP', 'I13SL1', '" + WH + "')",
            "insert into serv_mst (serv_id, actcod, lngdsc, auto_cnfrm_flg) values ('I13SV', 'LABEL', 'I13 label', 0)",
            "insert into wh_serv (serv_id, wh_id, serv_enaflg) values ('I13SV', '" + WH + "', 1)",
            "insert into wh_serv_exitpnt (serv_id, wh_id, exitpnt_typ, exitpnt) values ('I13SV', '" + WH + "', 'SERVICE-OUTBOUND', 'STOPCMPL')");
        for (String n : new String[] {"1", "2"}) {
            sql("insert into invlod (lodnum, stoloc, wh_id) values ('I13LS" + n + "', 'I13T1', '" + WH + "')",
                "insert into invsub (subnum, lodnum) values ('I13SUB" + n + "', 'I13LS" + n + "')",
                "insert into invdtl (dtlnum, subnum, ship_line_id, untqty) values ('I13DTL" + n + "', 'I13SUB" + n + "', 'I13SL1', 1)",
                "insert into inv_serv (wh_id, invtid, serv_id, lodlvl, exitpnt_typ, exitpnt, serv_req_flg) values ('"
                    + WH + "', 'I13LS" + n + "', 'I13SV', 'L', 'SERVICE-OUTBOUND', 'STOPCMPL', 1)");
        }
        // a required service of the stop not done yet keeps it from completing
        sql("delete from cnfrm_noninv_serv where non_invtid = 'I13STP'",
            "insert into cnfrm_noninv_serv (cnfrm_serv_id, serv_id, non_invtid, non_invtyp, serv_req_flg, wh_id, cmpflg) values ('I13CS0', 'I13SV', 'I13STP', 'STOP', 1, '" + WH + "', 0)");
        shows(new Term("UNDIR_COMPLETE_STOP\nI13DOOR\n\nI13SEAL\n\n").open("INIT_POLICIES"), "errServiceRequired");
        assertEquals("0", first("select stop_cmpl_flg from stop where stop_id = 'I13STP'"));
        sql("update cnfrm_noninv_serv set cmpflg = 1 where non_invtid = 'I13STP'");
        // from the menu: an unknown door, then the stop at I13DOOR completed with its seal; each load's service confirmed
        String out = new Term("UNDIR_COMPLETE_STOP\nI13NODOOR\n\nI13DOOR\n\nI13SEAL\n\n\nY\n\nY\n").open("INIT_POLICIES");
        shows(out, "errInvalidDockDoor", "stsStopComplete", "[CONFIRM_SERV]", "lblInvtId: I13LS1", "lblInvtId: I13LS2");
        assertEquals("I13LS1 I13LS2", first("select listagg(invtid, ' ') within group (order by invtid) from cnfrm_inv_serv where invtid like 'I13LS%'"));
    }

    @Test
    public void getServicesWithoutServicesClearsAndReturns() throws Exception {
        // "get services" is a product operation that isn't rebuilt: no service to confirm
        sql("insert into trlr (trlr_id, trlr_num, carcod) values ('I13T1', 'I13TN1', 'I13CAR')");
        Term t = new Term("\n").var("GET_SERVICES.exitpnt_typ", "SERVICE-NONINVENTORY")
            .var("GET_SERVICES.non_invtyp", "TRLR").var("GET_SERVICES.non_invtid", "I13T1");
        String out = t.open("GET_SERVICES");
        assertEquals("", t.t.getVariable("GET_SERVICES.non_invtid"));
        assertEquals("0", t.t.getVariable("DEPOSIT_A.not_cmpl"));
        assertTrue(out, !out.contains("[CONFIRM_SERV]"));
    }

    @Test
    public void getServicesOfTrailerConfirmsServiceOfExitPoint() throws Exception {
        // a service enabled at the trailer close exit point: the non-inventory caller reads other columns by position
        sql("delete from wh_serv where serv_id = 'I13SVN'", "delete from wh_serv_exitpnt where serv_id = 'I13SVN'",
            "insert into trlr (trlr_id, trlr_num, carcod) values ('I13T1', 'I13TN1', 'I13CAR')",
            "insert into wh_serv (serv_id, wh_id, serv_enaflg) values ('I13SVN', '" + WH + "', 1)",
            "insert into wh_serv_exitpnt (serv_id, wh_id, exitpnt_typ, exitpnt) values ('I13SVN', '" + WH + "', 'SERVICE-NONINVENTORY', 'TRLRCLOSED')");
        Term t = new Term("\n").var("GET_SERVICES.exitpnt_typ", "SERVICE-NONINVENTORY").var("GET_SERVICES.exitpnt", "TRLRCLOSED")
            .var("GET_SERVICES.non_invtyp", "TRLR").var("GET_SERVICES.non_invtid", "I13T1");
        t.open("GET_SERVICES");
        assertEquals("I13SVN", t.t.getVariable("CONFIRM_SERV.serv_id"));
        assertEquals("I13T1", t.t.getVariable("CONFIRM_SERV.non_invtid"));
        assertEquals("I13TN1", t.t.getVariable("CONFIRM_SERV.trlr_num"));
    }

    @Test
    public void holdDetailListsHoldsOfLoad() throws Exception {
        sql("insert into invsub (subnum, lodnum) values ('I13SUB1', 'I13LOD1')",
            "insert into invdtl (dtlnum, subnum, prtnum) values ('I13DTL1', 'I13SUB1', 'I13P1')",
            "insert into invhld (dtlnum, hldnum, reacod, wh_id) values ('I13DTL1', 'I13HLD1', 'DAMAGE', '" + WH + "')",
            "insert into invhld (dtlnum, hldnum, reacod, wh_id) values ('I13DTL1', 'I13HLD2', 'QA', '" + WH + "')");
        String out = new Term("").var("HOLD_DETAIL.invtid", "I13LOD1").open("HOLD_DETAIL");
        assertTrue(out, out.contains("1 I13HLD1 DAMAGE") && out.contains("2 I13HLD2 QA"));
    }

    @Test
    public void existingLoadAddToKeepsLoadForIdentify() throws Exception {
        Term t = new Term("0\n1\n").var("IDENTIFY_LOAD.lodnum", "I13LOD1").var("IDENTIFY_LOAD.trknum", "I13TRK");
        String out = t.open("EXISTING_LOAD");
        assertTrue(out, out.contains("I13TRK"));
        assertEquals("1", t.t.getVariable("IDENTIFY_LOAD.savelodnum"));
        assertEquals("EXISTING_LOAD", t.t.getVariable("IDENTIFY_LOAD.prev_form"));
        // IDENTIFY_LOAD is a screen of the product outside this project
        assertTrue(out, out.contains("[IDENTIFY_LOAD]"));
    }
}
