/*
 * Drives the asset, work-assignment, distribution-audit, trailer-audit and sign-in screens through
 * a keyed Term and checks the screen text, later form variables and the database rows left behind.
 * Most tests first clear and insert their rows through sql, then build a Term from
 * newline-separated entries, preset form variables with var or the work queue through mtf, open a
 * form, and read results with first or getVariable. The class-wide rows method runs once before
 * the tests, and the asset tests use the SACPAL asset type it creates. Tests delete their rows
 * before inserting so a rerun starts from the same state.
 */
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

    /**
     * Runs once for the class; each delete precedes its insert so the asset type and warehouse
     * rows exist exactly once even after an earlier run left them.
     */
    @BeforeClass
    public static void rows() throws Exception {
        sql("delete from asset_typ where asset_typ = 'SACPAL'",
            "insert into asset_typ (asset_typ, asset_cat, ser_flg) values ('SACPAL', 'INV', 0)",
            "delete from wh where wh_id = '" + WH + "'",
            "insert into wh (wh_id, adr_id) values ('" + WH + "', 'SACADR')");
    }

    @Test
    public void assetIdentifyReceivesEmptyAssetsAtTruck() throws Exception {
        // Clears the truck location so the count below sees only the assets this run creates.
        sql("delete from invlod where stoloc = 'SACATRK'");
        // Entries in order: asset type SACPAL, status AVL, quantity 3, then Y to the create
        // dialog; mode EA and truck SACATRK are preset as form variables.
        String out = new Term("SACPAL\nAVL\n3\nY\n").var("ASSET_IDENTIFY.mode", "EA")
                .var("UNDIR_IDENTIFY.trknum", "SACATRK").open("ASSET_IDENTIFY");
        shows(out, "dlgOKToCreateAsset", "[PUTAWAY_ASSET]");
        // The quantity 3 keyed above becomes three invlod rows of type SACPAL at the truck.
        assertEquals("3", first("select count(*) from invlod where stoloc = 'SACATRK' and asset_typ = 'SACPAL'"));
    }

    @Test
    public void assetIdentifyHandsOneAssetOfTypeBackToCaller() throws Exception {
        // CONT_CREATE asks for the asset type of its new load (mode AA): one asset, its type handed back
        Term t = new Term("SACPAL\n").var("ASSET_IDENTIFY.mode", "AA").from("CONT_CREATE");
        // The handed-back type and quantity are read from the form's own variables, not from the
        // screen text.
        t.open("ASSET_IDENTIFY");
        assertEquals("SACPAL", t.t.getVariable("ASSET_IDENTIFY.asset_typ"));
        assertEquals("1", t.t.getVariable("ASSET_IDENTIFY.idnqty"));
    }

    @Test
    public void assetIdentifyRejectsUnknownAssetType() throws Exception {
        // SACNOTYP is never inserted, so no asset_typ row matches it.
        String out = new Term("SACNOTYP\n").open("ASSET_IDENTIFY");
        assertTrue(out, out.contains("errInvalidAssetTyp"));
    }

    @Test
    public void assetShipmentLoadsAndUnloadsEmptyAssets() throws Exception {
        // Builds the chain shipment SACSHP, stop SACSTP, carrier move SACCM with trailer SACTRL,
        // and removes shipment_asset rows so quantities start at zero.
        sql("delete from shipment where ship_id = 'SACSHP'", "delete from stop where stop_id = 'SACSTP'",
            "delete from car_move where car_move_id = 'SACCM'", "delete from shipment_asset where ship_id = 'SACSHP'",
            "insert into shipment (ship_id, wh_id, stop_id) values ('SACSHP', '" + WH + "', 'SACSTP')",
            "insert into stop (stop_id, car_move_id) values ('SACSTP', 'SACCM')",
            "insert into car_move (car_move_id, trlr_id) values ('SACCM', 'SACTRL')");
        // exec_parm LOD_EMP_AST selects loading: shipment, type, status, then 4 assets.
        String out = new Term("SACSHP\nSACPAL\nAVL\n4\n").var("UNDIR_MENU.exec_parm", "LOD_EMP_AST").open("ASSET_SHIPMENT");
        assertTrue(out, out.contains("TITLEFIELD: LOAD EMPTY ASSET"));
        // unloading 2 leaves 2; unloading 5 more than the shipment holds is refused and the screen starts over
        out = new Term("SACSHP\nSACPAL\nAVL\n2\nSACSHP\nSACPAL\nAVL\n5\n").open("ASSET_SHIPMENT");
        // Without LOD_EMP_AST the same screen unloads; trace: 4 loaded, unloading 2 leaves 2, and
        // the second pass asking for 5 exceeds 2 and is refused, so shpqty stays 2.
        assertTrue(out, out.contains("TITLEFIELD: UNLOAD EMPTY ASSET"));
        assertEquals("2", first("select shpqty from shipment_asset where ship_id = 'SACSHP' and asset_typ = 'SACPAL'"));
    }

    @Test
    public void assetShipmentUnknownShipment() throws Exception {
        // SACNOSHP matches no shipment row, so the screen reports error 11486.
        String out = new Term("SACNOSHP\n").open("ASSET_SHIPMENT");
        assertTrue(out, out.contains("ERROR 11486"));
    }

    @Test
    public void assignWorkPutsWorkBackToPendingWhenAssignmentFails() throws Exception {
        // Work 91201 has no wh_id and is already acknowledged by SACOTHER on RDT001.
        sql("delete from wrkque where reqnum = '91201'",
            "insert into wrkque (reqnum, asg_usr_id, wrksts, ackdevcod) values ('91201', 'SACOTHER', 'ACK', 'RDT001')");
        Term t = new Term("\n");
        // The form takes the work from the request number on the terminal's work queue, set here
        // before opening.
        t.mtf().getWrkQue().setReqNum("91201");
        // asgflg Y makes the form attempt the assignment; assignWorkNotAssignedGoesBackToLookWork
        // covers the case without it.
        String out = t.var("ASSIGN_WORK.asgflg", "Y").open("ASSIGN_WORK");
        // the work is of no warehouse: the carrier move assignment refuses it
        assertTrue(out, out.contains("ERROR -1403"));
        // On failure the acknowledgement is undone: status returns to PEND and the device code is
        // cleared.
        assertEquals("PEND", first("select wrksts from wrkque where reqnum = '91201'"));
        assertEquals(null, first("select ackdevcod from wrkque where reqnum = '91201'"));
        assertTrue(out, out.contains("[LOOK_WORK]"));
    }

    @Test
    public void assignWorkAcknowledgesWorkAndOpensFormOfItsOperation() throws Exception {
        // The rf_wrk_frm row maps operation SACOP, reached from LOOK_WORK, to next form ABOUT.
        sql("delete from wrkque where reqnum = '91202'", "delete from rf_wrk_frm where oprcod = 'SACOP'",
            "insert into wrkque (reqnum, wh_id, oprcod, wrksts) values ('91202', '" + WH + "', 'SACOP', 'PEND')",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('SACOP', 'LOOK_WORK', 'ABOUT', '----')");
        // Previous form LOOK_WORK matches prvfrmnam in the row above, so the lookup can find
        // ABOUT.
        Term t = new Term("\n").var("INIT_POLICIES.prvfrm", "LOOK_WORK");
        t.mtf().getWrkQue().setReqNum("91202");
        t.mtf().getWrkQue().setOprCod("SACOP");
        String out = t.var("ASSIGN_WORK.asgflg", "Y").open("ASSIGN_WORK");
        // Success leaves the work ACK under this terminal's device RDT001 and records ABOUT as the
        // next form, which the output then opens.
        assertEquals("ACK", first("select wrksts from wrkque where reqnum = '91202'"));
        assertEquals("RDT001", first("select ackdevcod from wrkque where reqnum = '91202'"));
        assertEquals("ABOUT", t.t.getVariable("INIT_POLICIES.nxtfrm"));
        assertTrue(out, out.contains("[ABOUT]"));
    }

    @Test
    public void assignWorkNotAssignedGoesBackToLookWork() throws Exception {
        // Without asgflg or a request number, the form assigns nothing and returns to LOOK_WORK.
        String out = new Term("\n").open("ASSIGN_WORK");
        assertTrue(out, out.contains("[LOOK_WORK]"));
    }

    /**
     * A load on the device with one distribution (3 units for store SACCST1 at SACLOC) and 20 more units: LOOK_WORK's deposit
     * (F6) opens LOAD_SPLIT_DISPLAY, whose distribution path puts the 3 units onto the new load SACSL1 (PUT_TO_STORE), then
     * has the rest of the load audited (AUDIT_DISTRIBUTION) with the input given. The device has no work.
     */
    private static Term auditDistribution(String input) throws Exception {
        // Worked counts: SACAL1 holds 12 + 8 + 3 = 23 units; the 3 distributed units of SACAL1D3
        // go onto SACSL1, leaving 20, which the audit matches as 2 CS at 10 units per case;
        // device_context and all RDT001 and SACW work are cleared so the device has no work.
        sql("delete from prtmst where prtnum = 'SACP1' and wh_id_tmpl = '" + WH + "'", "delete from prtdsc where colval = 'SACP1|----|" + WH + "'",
            "delete from prtftp_dtl where prtnum = 'SACP1' and wh_id = '" + WH + "'",
            "delete from wh_uom where wh_id = '" + WH + "'", "delete from invlod where lodnum in ('SACAL1', 'SACSL1')",
            "delete from invsub where lodnum in ('SACAL1', 'SACSL1')", "delete from invdtl where dtlnum like 'SACAL1D_'",
            "delete from invmov where lodnum in ('SACAL1', 'SACAL1D3')", "delete from distro where distro_id = 'SACDS1'",
            "delete from distro_typ where distro_typ = 'SACDT'", "delete from device_context where devcod = 'RDT001'",
            "delete from wrkque where ackdevcod = 'RDT001' or wh_id = '" + WH + "'",
            "delete from locmst where stoloc = 'SACLOC' and wh_id = '" + WH + "'",
            "delete from aremst where arecod = 'SACARE' and wh_id = '" + WH + "'",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl) values ('SACP1', '----', '" + WH + "')",
            "insert into prtdsc (colnam, colval, lngdsc, locale_id) values ('prtnum|prt_client_id|wh_id_tmpl', 'SACP1|----|" + WH + "', 'SAC WIDGET', 'US_ENGLISH')",
            "insert into prtftp_dtl (prtnum, prt_client_id, ftpcod, wh_id, uomcod, untqty, uomlvl) values ('SACP1', '----', 'SACFTP', '" + WH + "', 'EA', 1, 1)",
            "insert into prtftp_dtl (prtnum, prt_client_id, ftpcod, wh_id, uomcod, untqty, uomlvl) values ('SACP1', '----', 'SACFTP', '" + WH + "', 'CS', 10, 2)",
            "insert into wh_uom (wh_id, uomcod) values ('" + WH + "', 'CS')", "insert into wh_uom (wh_id, uomcod) values ('" + WH + "', 'EA')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SACAL1', 'RDT001', '" + WH + "')",
            "insert into invsub (subnum, lodnum) values ('SACAL1S', 'SACAL1')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, ftpcod) values ('SACAL1D1', 'SACAL1S', 'SACP1', '----', 12, 'SACFTP')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, ftpcod) values ('SACAL1D2', 'SACAL1S', 'SACP1', '----', 8, 'SACFTP')",
            "insert into distro_typ (distro_typ, adj_open_rec_flg) values ('SACDT', 0)",
            "insert into distro (distro_id, distro_typ, stcust, wh_id) values ('SACDS1', 'SACDT', 'SACCST1', '" + WH + "')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, ftpcod, distro_id, distro_flg)"
                + " values ('SACAL1D3', 'SACAL1S', 'SACP1', '----', 3, 'SACFTP', 'SACDS1', 1)",
            "insert into invmov (lodnum, lodlvl, seqnum, stoloc, wh_id) values ('SACAL1D3', 'D', 1, 'SACLOC', '" + WH + "')",
            "insert into locmst (stoloc, arecod, wh_id, trvseq) values ('SACLOC', 'SACARE', '" + WH + "', '1')",
            "insert into aremst (arecod, wh_id, dstr_excp_loc, bldg_id, put_to_sto_flg, dstr_flg) values ('SACARE', '" + WH + "', 'SACEXC', 'B1', 1, 1)");
        // The leading entries answer LOOK_WORK and the split screen: F6 to deposit, SACSL1 as the
        // new load, Y to confirm; the caller's input then reaches AUDIT_DISTRIBUTION.
        return new Term("F6\nSACSL1\nY\n" + input).var("INIT_POLICIES.inventory_asset_cat_enabled", "0");
    }

    @Test
    public void auditDistributionMatchingCountAllocatesLocationAndGoesToDeposit() throws Exception {
        // Drops any earlier move for SACAL1 and adds SACADLOC with stoflg and useflg set, so the
        // allocation has a candidate location.
        sql("delete from invmov where lodnum = 'SACAL1'", "delete from locmst where stoloc = 'SACADLOC'",
            "insert into locmst (stoloc, wh_id, stoflg, useflg) values ('SACADLOC', '" + WH + "', 1, 1)");
        Term t = auditDistribution("2\nCS\n");
        String out = t.open("LOOK_WORK");
        shows(out, "[PUT_TO_STORE]", "prtdsc: SAC WIDGET");
        // The distributed detail now sits on SACSL1 at SACLOC with its 3 units.
        assertEquals("SACLOC SACSL1 3", first("select l.stoloc || ' ' || l.lodnum || ' ' || d.untqty from invlod l, invsub s, invdtl d"
            + " where d.dtlnum = 'SACAL1D3' and s.subnum = d.subnum and l.lodnum = s.lodnum"));
        assertTrue(out, !out.contains("errInvalidAuditQty"));
        // After the audit passes, DEPOSIT_A receives SACAL1 with the invmov location as its
        // display location.
        assertEquals("SACAL1", t.t.getVariable("DEPOSIT_A.lodnum"));
        assertEquals("AUDIT_DISTRIBUTION", t.t.getVariable("DEPOSIT_A.prvfrm"));
        String loc = first("select stoloc from invmov where lodnum = 'SACAL1'");
        assertTrue(out, loc != null && loc.equals(t.t.getVariable("DEPOSIT_A.dsploc")));
        assertTrue(out, out.contains("[DEPOSIT_A]"));
    }

    @Test
    public void auditDistributionWrongCountAndUnknownUom() throws Exception {
        // 3 CS is 30 units against the 20 left, so the count is refused; 2 of the unknown UOM
        // SACXX fails on the unit code instead, each call rebuilding the data.
        String out = auditDistribution("3\nCS\n").open("LOOK_WORK");
        assertTrue(out, out.contains("errInvalidAuditQty"));
        out = auditDistribution("2\nSACXX\n").open("LOOK_WORK");
        assertTrue(out, out.contains("errInvalidUomcod"));
    }

    @Test
    public void auditTrlrAuditsEachTrailerAtDoorThenPassesLocation() throws Exception {
        sql("delete from trlr where trlr_id in ('SACTA1', 'SACTA2')", "delete from trlr_audit where yard_loc = 'SACDR2'",
            "delete from locmst where stoloc = 'SACDR2'",
            "insert into locmst (stoloc, wh_id, locsts) values ('SACDR2', '" + WH + "', 'I')",
            "insert into trlr (trlr_id, trlr_num, carcod, yard_loc, yard_loc_wh_id) values ('SACTA1', 'SACTN1', 'SACC', 'SACDR2', '" + WH + "')",
            "insert into trlr (trlr_id, trlr_num, carcod, yard_loc, yard_loc_wh_id) values ('SACTA2', 'SACTN2', 'SACC', 'SACDR2', '" + WH + "')");
        // Each trailer number is confirmed with Y, then F6 ends the audit and two Y answers
        // follow.
        Term t = new Term("SACTN1\nY\nSACTN2\nY\nF6\nY\nY\n");
        // The door to audit comes from the work queue's source location.
        t.mtf().getWrkQue().setSrcLoc("SACDR2");
        String out = t.open("AUDIT_TRLR");
        shows(out, "stoloc: SACDR2", "dlgAccept", "dlgDoneAuditLoc", "[LOOK_WORK]");
        // both trailers were there: the location passes (its status is reset) and the audit records are cleared
        assertEquals("E", first("select locsts from locmst where stoloc = 'SACDR2'"));
        assertEquals("0", first("select count(*) from trlr_audit where yard_loc = 'SACDR2'"));
    }

    @Test
    public void auditTrlrUnknownTrailerNumberIsRefused() throws Exception {
        sql("delete from trlr_audit where yard_loc = 'SACDR3'");
        // Entries: trailer number SACNOTRL, carrier SACC, Y; no such trailer exists, so nothing is
        // recorded at SACDR3.
        Term t = new Term("SACNOTRL\nSACC\nY\n");
        t.mtf().getWrkQue().setSrcLoc("SACDR3");
        String out = t.open("AUDIT_TRLR");
        assertTrue(out, out.contains("errInvalidTrlr_num"));
        assertEquals("0", first("select count(*) from trlr_audit where yard_loc = 'SACDR3'"));
    }

    @Test
    public void auditTrlrDoneKeyEndsAudit() throws Exception {
        // F6 at once, with no trailer rows set up for SACDOOR, ends the audit through the done
        // dialog.
        Term t = new Term("F6\nY\nY\n");
        t.mtf().getWrkQue().setSrcLoc("SACDOOR");
        String out = t.open("AUDIT_TRLR");
        assertTrue(out, out.contains("dlgDoneAuditLoc"));
        assertTrue(out, out.contains("[LOOK_WORK]"));
    }

    @Test
    public void authenticateFormAsksNewPasswordWhenFlagged() throws Exception {
        // pswd_chg_flg 1 marks SACUSR, the user every Term signs in as, for a password change.
        sql("delete from les_usr_ath where usr_id = 'SACUSR'",
            "insert into les_usr_ath (usr_id, pswd_chg_flg) values ('SACUSR', 1)");
        // Entries: the password pw, then an empty entry.
        String out = new Term("pw\n\n").open("AUTHENTICATE_FORM");
        assertTrue(out, out.contains("lblUsrId: SACUSR"));
        assertTrue(out, out.contains("errPasswordExpired"));
        assertTrue(out, out.contains("[CHANGE_PASSWORD_FORM]"));
        // Removes the flag so it does not reach authenticateFormAcceptsUserWithoutChange, which
        // signs in as the same user.
        sql("delete from les_usr_ath where usr_id = 'SACUSR'");
    }

    @Test
    public void authenticateFormAcceptsUserWithoutChange() throws Exception {
        // With no flagged row for SACUSR, pw is accepted with neither an expiry nor a bad-login
        // message.
        String out = new Term("pw\n").open("AUTHENTICATE_FORM");
        assertTrue(out, !out.contains("errPasswordExpired"));
        assertTrue(out, !out.contains("errBadLogin"));
    }
}
