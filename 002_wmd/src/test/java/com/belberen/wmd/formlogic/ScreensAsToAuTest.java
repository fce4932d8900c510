package com.belberen.wmd.formlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Screens ASSET_IDENTIFY, ASSET_SHIPMENT, ASSIGN_WORK, AUDIT_DISTRIBUTION, AUDIT_TRLR and
 * AUTHENTICATE_FORM.
 */
public class ScreensAsToAuTest extends ScreensAtoCBase {

    @BeforeClass
    public static void rows() throws Exception {
        sql("delete from asset_typ where asset_typ = 'I12PAL'",
            "insert into asset_typ (asset_typ, asset_cat, ser_flg) values ('I12PAL', 'INV', 0)",
            "delete from wh where wh_id = '" + WH + "'",
            "insert into wh (wh_id, adr_id) values ('" + WH + "', 'I12ADR')");
    }

    @Test
    public void assetIdentifyReceivesEmptyAssetsAtTruck() throws Exception {
        sql("delete from invlod where stoloc = 'I12ATRK'");
        String out = new Term("I12PAL\nAVL\n3\nY\n").var("ASSET_IDENTIFY.mode", "EA")
                .var("UNDIR_IDENTIFY.trknum", "I12ATRK").open("ASSET_IDENTIFY");
        shows(out, "dlgOKToCreateAsset", "[PUTAWAY_ASSET]");
        assertEquals("3", first("select count(*) from invlod where stoloc = 'I12ATRK' and asset_typ = 'I12PAL'"));
    }

    @Test
    public void assetIdentifyHandsOneAssetOfTypeBackToCaller() throws Exception {
        // CONT_CREATE asks for the asset type of its new load (mode AA): one asset, its type handed back
        Term t = new Term("I12PAL\n").var("ASSET_IDENTIFY.mode", "AA").from("CONT_CREATE");
        t.open("ASSET_IDENTIFY");
        assertEquals("I12PAL", t.t.getVariable("ASSET_IDENTIFY.asset_typ"));
        assertEquals("1", t.t.getVariable("ASSET_IDENTIFY.idnqty"));
    }

    @Test
    public void assetIdentifyRejectsUnknownAssetType() throws Exception {
        String out = new Term("I12NOTYP\n").open("ASSET_IDENTIFY");
        assertTrue(out, out.contains("errInvalidAssetTyp"));
    }

    @Test
    public void assetShipmentLoadsAndUnloadsEmptyAssets() throws Exception {
        sql("delete from shipment where ship_id = 'I12SHP'", "delete from stop where stop_id = 'I12STP'",
            "delete from car_move where car_move_id = 'I12CM'", "delete from shipment_asset where ship_id = 'I12SHP'",
            "insert into shipment (ship_id, wh_id, stop_id) values ('I12SHP', '" + WH + "', 'I12STP')",
            "insert into stop (stop_id, car_move_id) values ('I12STP', 'I12CM')",
            "insert into car_move (car_move_id, trlr_id) values ('I12CM', 'I12TRL')");
        String out = new Term("I12SHP\nI12PAL\nAVL\n4\n").var("UNDIR_MENU.exec_parm", "LOD_EMP_AST").open("ASSET_SHIPMENT");
        assertTrue(out, out.contains("TITLEFIELD: LOAD EMPTY ASSET"));
        // unloading 2 leaves 2; unloading 5 more than the shipment holds is refused and the screen starts over
        out = new Term("I12SHP\nI12PAL\nAVL\n2\nI12SHP\nI12PAL\nAVL\n5\n").open("ASSET_SHIPMENT");
        assertTrue(out, out.contains("TITLEFIELD: UNLOAD EMPTY ASSET"));
        assertEquals("2", first("select shpqty from shipment_asset where ship_id = 'I12SHP' and asset_typ = 'I12PAL'"));
    }

    @Test
    public void assetShipmentUnknownShipment() throws Exception {
        String out = new Term("I12NOSHP\n").open("ASSET_SHIPMENT");
        assertTrue(out, out.contains("ERROR 11486"));
    }

    @Test
    public void assignWorkPutsWorkBackToPendingWhenAssignmentFails() throws Exception {
        sql("delete from wrkque where reqnum = '91201'",
            "insert into wrkque (reqnum, asg_usr_id, wrksts, ackdevcod) values ('91201', 'I12OTHER', 'ACK', 'RDT001')");
        Term t = new Term("\n");
        t.mtf().getWrkQue().setReqNum("91201");
        String out = t.var("ASSIGN_WORK.asgflg", "Y").open("ASSIGN_WORK");
        // the work is of no warehouse: the carrier move assignment refuses it
        assertTrue(out, out.contains("ERROR -1403"));
        assertEquals("PEND", first("select wrksts from wrkque where reqnum = '91201'"));
        assertEquals(null, first("select ackdevcod from wrkque where reqnum = '91201'"));
        assertTrue(out, out.contains("[LOOK_WORK]"));
    }

    @Test
    public void assignWorkAcknowledgesWorkAndOpensFormOfItsOperation() throws Exception {
        sql("delete from wrkque where reqnum = '91202'", "delete from rf_wrk_frm where oprcod = 'I12OP'",
            "insert into wrkque (reqnum, wh_id, oprcod, wrksts) values ('91202', '" + WH + "', 'I12OP', 'PEND')",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('I12OP', 'LOOK_WORK', 'ABOUT', '----')");
        Term t = new Term("\n").var("INIT_POLICIES.prvfrm", "LOOK_WORK");
        t.mtf().getWrkQue().setReqNum("91202");
        t.mtf().getWrkQue().setOprCod("I12OP");
        String out = t.var("ASSIGN_WORK.asgflg", "Y").open("ASSIGN_WORK");
        assertEquals("ACK", first("select wrksts from wrkque where reqnum = '91202'"));
        assertEquals("RDT001", first("select ackdevcod from wrkque where reqnum = '91202'"));
        assertEquals("ABOUT", t.t.getVariable("INIT_POLICIES.nxtfrm"));
        assertTrue(out, out.contains("[ABOUT]"));
    }

    @Test
    public void assignWorkNotAssignedGoesBackToLookWork() throws Exception {
        String out = new Term("\n").open("ASSIGN_WORK");
        assertTrue(out, out.contains("[LOOK_WORK]"));
    }

    /**
     * A load on the device with one distribution (3 units for store I12CST1 at I12LOC) and 20 more units: LOOK_WORK's deposit
     * (F6) opens LOAD_SPLIT_DISPLAY, whose distribution path puts the 3 units onto the new load I12SL1 (PUT_TO_STORE), then
     * has the rest of the load audited (AUDIT_DISTRIBUTION) with the input given. The device has no work.
     */
    private static Term auditDistribution(String input) throws Exception {
        sql("delete from prtmst where prtnum = 'I12P1' and wh_id_tmpl = '" + WH + "'", "delete from prtdsc where colval = 'I12P1|----|" + WH + "'",
            "delete from prtftp_dtl where prtnum = 'I12P1' and wh_id = '" + WH + "'",
            "delete from wh_uom where wh_id = '" + WH + "'", "delete from invlod where lodnum in ('I12AL1', 'I12SL1')",
            "delete from invsub where lodnum in ('I12AL1', 'I12SL1')", "delete from invdtl where dtlnum like 'I12AL1D_'",
            "delete from invmov where lodnum in ('I12AL1', 'I12AL1D3')", "delete from distro where distro_id = 'I12DS1'",
            "delete from distro_typ where distro_typ = 'I12DT'", "delete from device_context where devcod = 'RDT001'",
            "delete from wrkque where ackdevcod = 'RDT001' or wh_id = '" + WH + "'",
            "delete from locmst where stoloc = 'I12LOC' and wh_id = '" + WH + "'",
            "delete from aremst where arecod = 'I12ARE' and wh_id = '" + WH + "'",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl) values ('I12P1', '----', '" + WH + "')",
            "insert into prtdsc (colnam, colval, lngdsc, locale_id) values ('prtnum|prt_client_id|wh_id_tmpl', 'I12P1|----|" + WH + "', 'I12 WIDGET', 'US_ENGLISH')",
            "insert into prtftp_dtl (prtnum, prt_client_id, ftpcod, wh_id, uomcod, untqty, uomlvl) values ('I12P1', '----', 'I12FTP', '" + WH + "', 'EA', 1, 1)",
            "insert into prtftp_dtl (prtnum, prt_client_id, ftpcod, wh_id, uomcod, untqty, uomlvl) values ('I12P1', '----', 'I12FTP', '" + WH + "', 'CS', 10, 2)",
            "insert into wh_uom (wh_id, uomcod) values ('" + WH + "', 'CS')", "insert into wh_uom (wh_id, uomcod) values ('" + WH + "', 'EA')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I12AL1', 'RDT001', '" + WH + "')",
            "insert into invsub (subnum, lodnum) values ('I12AL1S', 'I12AL1')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, ftpcod) values ('I12AL1D1', 'I12AL1S', 'I12P1', '----', 12, 'I12FTP')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, ftpcod) values ('I12AL1D2', 'I12AL1S', 'I12P1', '----', 8, 'I12FTP')",
            "insert into distro_typ (distro_typ, adj_open_rec_flg) values ('I12DT', 0)",
            "insert into distro (distro_id, distro_typ, stcust, wh_id) values ('I12DS1', 'I12DT', 'I12CST1', '" + WH + "')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, ftpcod, distro_id, distro_flg)"
                + " values ('I12AL1D3', 'I12AL1S', 'I12P1', '----', 3, 'I12FTP', 'I12DS1', 1)",
            "insert into invmov (lodnum, lodlvl, seqnum, stoloc, wh_id) values ('I12AL1D3', 'D', 1, 'I12LOC', '" + WH + "')",
            "insert into locmst (stoloc, arecod, wh_id, trvseq) values ('I12LOC', 'I12ARE', '" + WH + "', '1')",
            "insert into aremst (arecod, wh_id, dstr_excp_loc, bldg_id, put_to_sto_flg, dstr_flg) values ('I12ARE', '" + WH + "', 'I12EXC', 'B1', 1, 1)");
        return new Term("F6\nI12SL1\nY\n" + input).var("INIT_POLICIES.inventory_asset_cat_enabled", "0");
    }

    @Test
    public void auditDistributionMatchingCountAllocatesLocationAndGoesToDeposit() throws Exception {
        sql("delete from invmov where lodnum = 'I12AL1'", "delete from locmst where stoloc = 'I12ADLOC'",
            "insert into locmst (stoloc, wh_id, stoflg, useflg) values ('I12ADLOC', '" + WH + "', 1, 1)");
        Term t = auditDistribution("2\nCS\n");
        String out = t.open("LOOK_WORK");
        shows(out, "[PUT_TO_STORE]", "prtdsc: I12 WIDGET");
        assertEquals("I12LOC I12SL1 3", first("select l.stoloc || ' ' || l.lodnum || ' ' || d.untqty from invlod l, invsub s, invdtl d"
            + " where d.dtlnum = 'I12AL1D3' and s.subnum = d.subnum and l.lodnum = s.lodnum"));
        assertTrue(out, !out.contains("errInvalidAuditQty"));
        assertEquals("I12AL1", t.t.getVariable("DEPOSIT_A.lodnum"));
        assertEquals("AUDIT_DISTRIBUTION", t.t.getVariable("DEPOSIT_A.prvfrm"));
        String loc = first("select stoloc from invmov where lodnum = 'I12AL1'");
        assertTrue(out, loc != null && loc.equals(t.t.getVariable("DEPOSIT_A.dsploc")));
        assertTrue(out, out.contains("[DEPOSIT_A]"));
    }

    @Test
    public void auditDistributionWrongCountAndUnknownUom() throws Exception {
        String out = auditDistribution("3\nCS\n").open("LOOK_WORK");
        assertTrue(out, out.contains("errInvalidAuditQty"));
        out = auditDistribution("2\nI12XX\n").open("LOOK_WORK");
        assertTrue(out, out.contains("errInvalidUomcod"));
    }

    @Test
    public void auditTrlrAuditsEachTrailerAtDoorThenPassesLocation() throws Exception {
        sql("delete from trlr where trlr_id in ('I12TA1', 'I12TA2')", "delete from trlr_audit where yard_loc = 'I12DR2'",
            "delete from locmst where stoloc = 'I12DR2'",
            "insert into locmst (stoloc, wh_id, locsts) values ('I12DR2', '" + WH + "', 'I')",
            "insert into trlr (trlr_id, trlr_num, carcod, yard_loc, yard_loc_wh_id) values ('I12TA1', 'I12TN1', 'I12C', 'I12DR2', '" + WH + "')",
            "insert into trlr (trlr_id, trlr_num, carcod, yard_loc, yard_loc_wh_id) values ('I12TA2', 'I12TN2', 'I12C', 'I12DR2', '" + WH + "')");
        Term t = new Term("I12TN1\nY\nI12TN2\nY\nF6\nY\nY\n");
        t.mtf().getWrkQue().setSrcLoc("I12DR2");
        String out = t.open("AUDIT_TRLR");
        shows(out, "stoloc: I12DR2", "dlgAccept", "dlgDoneAuditLoc", "[LOOK_WORK]");
        // both trailers were there: the location passes (its status is reset) and the audit records are cleared
        assertEquals("E", first("select locsts from locmst where stoloc = 'I12DR2'"));
        assertEquals("0", first("select count(*) from trlr_audit where yard_loc = 'I12DR2'"));
    }

    @Test
    public void auditTrlrUnknownTrailerNumberIsRefused() throws Exception {
        sql("delete from trlr_audit where yard_loc = 'I12DR3'");
        Term t = new Term("I12NOTRL\nI12C\nY\n");
        t.mtf().getWrkQue().setSrcLoc("I12DR3");
        String out = t.open("AUDIT_TRLR");
        assertTrue(out, out.contains("errInvalidTrlr_num"));
        assertEquals("0", first("select count(*) from trlr_audit where yard_loc = 'I12DR3'"));
    }

    @Test
    public void auditTrlrDoneKeyEndsAudit() throws Exception {
        Term t = new Term("F6\nY\nY\n");
        t.mtf().getWrkQue().setSrcLoc("I12DOOR");
        String out = t.open("AUDIT_TRLR");
        assertTrue(out, out.contains("dlgDoneAuditLoc"));
        assertTrue(out, out.contains("[LOOK_WORK]"));
    }

    @Test
    public void authenticateFormAsksNewPasswordWhenFlagged() throws Exception {
        sql("delete from les_usr_ath where usr_id = 'I12USR'",
            "insert into les_usr_ath (usr_id, pswd_chg_flg) values ('I12USR', 1)");
        String out = new Term("pw\n\n").open("AUTHENTICATE_FORM");
        assertTrue(out, out.contains("lblUsrId: I12USR"));
        assertTrue(out, out.contains("errPasswordExpired"));
        assertTrue(out, out.contains("[CHANGE_PASSWORD_FORM]"));
        sql("delete from les_usr_ath where usr_id = 'I12USR'");
    }

    @Test
    public void authenticateFormAcceptsUserWithoutChange() throws Exception {
        String out = new Term("pw\n").open("AUTHENTICATE_FORM");
        assertTrue(out, !out.contains("errPasswordExpired"));
        assertTrue(out, !out.contains("errBadLogin"));
    }
}
