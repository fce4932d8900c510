/*
 * Tests the directed-work screens that show where work is and pass it on. They start either from
 * LOOK_WORK with routing rows in rf_wrk_frm, or directly from a Term whose work queue record is
 * preset by the work helper. @Before clears SDK-keyed rows and device context. It then inserts one
 * pending list-pick work, 913101, on list SDKLST, with its source, dock and trailer SDKT1 standing
 * at SDKDOCK with a carrier move and stop, which several tests reshape with updates. @After
 * removes whatever the flows left at DEV, deleting details, then subloads, then loads, since each
 * subquery reads the table deleted after it.
 */
package com.belberen.wmd.formlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Directed-work screens that show where the work is and hand it on: opened as
 * LOOK_WORK opens them, with the work kept in WMDMTF's work queue record.
 */
public class ScreensDirWorkTest extends ScreensDtoKBase {

    @Before
    public void rows() throws Exception {
        sql("delete from wrkque where reqnum like '913%'",
            "delete from pcklst where list_id like 'SDK%'",
            "delete from trlr where trlr_id like 'SDK%'",
            "delete from car_move where car_move_id like 'SDK%'",
            "delete from stop where stop_id like 'SDK%'",
            "delete from trlr_act where trlr_id like 'SDK%'",
            "delete from rcvtrk where trknum like 'SDK%'",
            "delete from bldg_mst where bldg_id like 'SDK%'",
            "delete from device_context where devcod = '" + DEV + "'",
            "delete from locmst where stoloc like 'SDK%'",
            "delete from aremst where arecod like 'SDK%'",
            "delete from cntwrk where cntbat like 'SDK%'",
            "delete from rf_wrk_frm where wh_id = '" + WH + "'");
        // The trailer at SDKDOCK, its car move SDKCM1 and stop SDKSTP1 let the load and unload
        // screens find a trailer from the work's dock location.
        sql("insert into wrkque (reqnum, oprcod, srcloc, dstloc, list_id, wh_id, wrksts) values ('913101', 'LPCK', 'SDKSRC', 'SDKDOCK', 'SDKLST', '" + WH + "', 'PEND')",
            "insert into pcklst (list_id, asset_typ, list_sts) values ('SDKLST', 'SDKPAL', 'R')",
            "insert into trlr (trlr_id, trlr_num, carcod, yard_loc, yard_loc_wh_id, trlr_stat, stoloc_wh_id, delv_flg) values ('SDKT1', 'SDKTN1', 'SDKCAR', 'SDKDOCK', '" + WH + "', 'O', '" + WH + "', 1)",
            "insert into car_move (car_move_id, trlr_id) values ('SDKCM1', 'SDKT1')",
            "insert into stop (stop_id, car_move_id) values ('SDKSTP1', 'SDKCM1')");
    }

    /** The picked loads leave the device, as the other screens of the group expect it empty. */
    @After
    public void emptyTheDevice() throws Exception {
        sql("delete from invdtl where subnum in (select s.subnum from invsub s, invlod l where s.lodnum = l.lodnum and l.stoloc = '" + DEV + "')",
            "delete from invsub where lodnum in (select lodnum from invlod where stoloc = '" + DEV + "')",
            "delete from invlod where stoloc = '" + DEV + "'");
    }

    /**
     * The request number is a parameter because 913101 is the only work row the setup creates, yet
     * some tests point the record elsewhere.
     */
    private Term work(String input, String reqnum) throws Exception {
        Term t = new Term(input);
        t.mtf().getWrkQue().setReqNum(reqnum);
        t.var("INIT_POLICIES.prvfrm", "LOOK_WORK");
        return t;
    }

    @Test
    public void dirListPickFromLookWorkPicksEachPickOfTheListThenDeposits() throws Exception {
        // Routing chains LOOK_WORK to DIR_LIST_PICK, then PICKUP_A, then DEPOSIT_A for LPCK. The
        // source load SDKLL holds 20 of SDKLP at SDKSRC, and DEV gets a location row so picked
        // loads can sit there.
        sql("delete from pckwrk_hdr where list_id = 'SDKLST'", "delete from prtmst where prtnum = 'SDKLP'",
            "delete from prtftp_dtl where prtnum = 'SDKLP'", "delete from invdtl where prtnum = 'SDKLP'",
            "delete from invsub where lodnum = 'SDKLL'", "delete from invlod where lodnum = 'SDKLL'",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('LPCK', 'LOOK_WORK', 'DIR_LIST_PICK', '" + WH + "')",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('LPCK', 'DIR_LIST_PICK', 'PICKUP_A', '" + WH + "')",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('LPCK', 'PICKUP_A', 'DEPOSIT_A', '" + WH + "')",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, lodlvl, stkuom) values ('SDKLP', '----', '" + WH + "', 'D', 'EA')",
            "insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty) values ('SDKLP', '----', '" + WH + "', 'SDKLF', 'EA', 1)",
            "insert into locmst (stoloc, wh_id, trvseq, useflg, pckflg) values ('SDKSRC', '" + WH + "', '1', 1, 1)",
            "insert into locmst (stoloc, wh_id) values ('" + DEV + "', '" + WH + "')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SDKLL', 'SDKSRC', '" + WH + "')",
            "insert into invsub (subnum, lodnum) values ('SDKLS', 'SDKLL')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts) values ('SDKLD', 'SDKLS', 'SDKLP', '----', 20, 'A')");
        // The loop adds SDKLW1 for 2 at list sequence 1 and SDKLW2 for 4 at sequence 2, so the
        // list totals 2 picks.
        for (int i = 1; i <= 2; i++) {
            sql("insert into pckwrk_hdr (pcksts, wrkref, srcloc, prtnum, prt_client_id, appqty, pckqty, wrktyp, wh_id, list_id, list_seqnum, ftpcod)"
                + " values ('R', 'SDKLW" + i + "', 'SDKSRC', 'SDKLP', '----', 0, " + (2 * i) + ", 'P', '" + WH + "', 'SDKLST', '" + i + "', 'SDKLF')");
        }
        // the list taken on DIR_LIST_PICK, then each pick (load, a wrong location first, part, quantity, unit, no destination)
        Term t = new Term("\nSDKLL\nSDKNOLOC\n\nSDKSRC\nSDKLP\n2\nEA\n\nSDKLL\nSDKSRC\nSDKLP\n4\nEA\n\n")
            .var("global.directed_mode", "Y").var("INIT_POLICIES.veh_lod_limit", "0"); // as sign-in and CHANGE_MODE_DIR set them
        String out = t.open("LOOK_WORK");
        // Each value is checked for presence only. errInvalidLocnum comes from SDKNOLOC in the
        // first pick, and dspqty 2 and 4 are the two picks' quantities.
        shows(out, "[DIR_LIST_PICK]", "Label2: SDKLST", "LblListTotalPicks: 2", "errInvalidLocnum", "dspqty: 2", "dspqty: 4", "[DEPOSIT_A]");
        // The asset type comes from the pcklst row of SDKLST.
        assertEquals("SDKPAL", t.t.getVariable("UNDIR_LIST_PICK.asset_typ"));
        // Both picks are applied in full.
        assertEquals("2 4", first("select listagg(appqty, ' ') within group (order by wrkref) from pckwrk_hdr where list_id = 'SDKLST'"));
        // The picked units sit on DEV in details carrying each pick's wrkref.
        assertEquals("2 4", first("select listagg(d.untqty, ' ') within group (order by d.wrkref) from invlod l, invsub s, invdtl d"
            + " where l.stoloc = '" + DEV + "' and s.lodnum = l.lodnum and d.subnum = s.subnum and d.wrkref like 'SDKLW_'"));
        // The source detail keeps 20 - 2 - 4 = 14.
        assertEquals("14", first("select untqty from invdtl where dtlnum = 'SDKLD'"));
        // the list's work is complete
        assertEquals("0", first("select count(*) from wrkque where reqnum = '913101'"));
    }

    @Test
    public void dirLoadTrlrShowsTrailerAtDockAndRecordsActivity() throws Exception {
        Term t = work("\n", "913101");
        t.mtf().getWrkQue().setDstLoc("SDKDOCK");
        String out = t.open("DIR_LOAD_TRLR");
        assertTrue(out, out.contains("SDKTN1"));
        // The stop is found through the trailer at SDKDOCK, its car move SDKCM1, and then SDKSTP1.
        assertEquals("SDKSTP1", t.t.getVariable("LOAD_TRLR.stop_id"));
        // Opening the screen writes a trailer activity of type Load for the signed-in user.
        assertEquals("Load", first("select act_typ from trlr_act where trlr_id = 'SDKT1' and usr_id = '" + USR + "'"));
    }

    @Test
    public void dirLoadTrlrOfWorkWithoutReferenceLocationShowsTrailerAtDock() throws Exception {
        Term t = work("\n", "913101");
        t.mtf().getWrkQue().setDstLoc("SDKDOCK");
        // The reference location is cleared, and the trailer must still be found from the dock
        // without an ERROR_LOGOUT.
        t.mtf().getWrkQue().setRefLoc(null); // a work with no reference location, as LOOK_WORK reads it
        String out = t.open("DIR_LOAD_TRLR");
        assertTrue(out, out.contains("SDKTN1") && !out.contains("[ERROR_LOGOUT]"));
        assertEquals("SDKSTP1", t.t.getVariable("LOAD_TRLR.stop_id"));
    }

    @Test
    public void dirLoadTrlrUnderPalletControlEndsTheLoadedLoadsWorkThenAsksTheNextLoad() throws Exception {
        // w closes a quoted value and appends WH as the next one, so each insert below ends its
        // value list with wh_id.
        String w = "', '" + WH + "'";
        // The LPCK work from @Before is removed, so the only pending work is the two LOD rows
        // added below. Routing sends LOD from LOOK_WORK to DIR_LOAD_TRLR, then LOAD_TRLR.
        sql("delete from wrkque where reqnum = '913101'", "delete from shipment where ship_id = 'SDKSH'", "delete from shipment_line where ship_id = 'SDKSH'",
            "delete from invdtl where dtlnum in ('SDKTD3', 'SDKTD4')", "delete from invsub where lodnum in ('SDKTL3', 'SDKTL4')",
            "delete from invlod where lodnum in ('SDKTL3', 'SDKTL4')", "delete from pckwrk_hdr where wrkref in ('SDKPW3', 'SDKPW4')",
            "delete from pckwrk_dtl where wrkref in ('SDKPW3', 'SDKPW4')", "delete from pckmov where cmbcod in ('SDKC3', 'SDKC4')",
            "delete from palletctl_pallet_pos_component where pallet_pos in ('SDKPOS3', 'SDKPOS4')",
            "update trlr set trlr_cod = 'SHIP' where trlr_id = 'SDKT1'",
            "insert into aremst (arecod, wh_id, stgflg) values ('SDKSTG" + w + ", 1)", "insert into aremst (arecod, wh_id, shp_dck_flg) values ('SDKDCK" + w + ", 1)",
            "insert into aremst (arecod, wh_id) values ('SDKDEVA" + w + ")", "insert into locmst (stoloc, wh_id, arecod) values ('" + DEV + w + ", 'SDKDEVA')",
            "insert into locmst (stoloc, wh_id, arecod) values ('SDKSTG1" + w + ", 'SDKSTG')", "insert into locmst (stoloc, wh_id, arecod) values ('SDKSTG2" + w + ", 'SDKSTG')",
            "insert into locmst (stoloc, wh_id, arecod) values ('SDKDOCK" + w + ", 'SDKDCK')", "insert into locmst (stoloc, wh_id, arecod) values ('SDKT1" + w + ", 'SDKDCK')",
            "insert into shipment (ship_id, wh_id, stop_id) values ('SDKSH" + w + ", 'SDKSTP1')",
            "insert into shipment_line (ship_id, ship_line_id, wh_id) values ('SDKSH', 'SDKSL" + w + ")",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('LOD', 'LOOK_WORK', 'DIR_LOAD_TRLR" + w + ")",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('LOD', 'DIR_LOAD_TRLR', 'LOAD_TRLR" + w + ")");
        // two staged loads, each picked for its pallet position on the trailer, each with its load work
        for (int i = 3; i <= 4; i++) {
            // For i = 3, the load SDKTL3 at SDKSTG1 holds 3 units for pallet position SDKPOS3, and
            // work 913153 has effpri 3. For i = 4, it is SDKTL4 at SDKSTG2 with 4 units, SDKPOS4
            // and 913154 at effpri 4. Both work rows point to SDKDOCK and stop SDKSTP1.
            sql("insert into invlod (lodnum, stoloc, wh_id) values ('SDKTL" + i + "', 'SDKSTG" + (i - 2) + w + ")",
                "insert into invsub (lodnum, subnum) values ('SDKTL" + i + "', 'SDKTS" + i + "')",
                "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty, invsts, ship_line_id, wrkref)"
                    + " values ('SDKTS" + i + "', 'SDKTD" + i + "', 'SDKTP', '----', " + i + ", 'A', 'SDKSL', 'SDKPW" + i + "')",
                "insert into pckwrk_hdr (wrkref, wh_id, pcksts, pckqty, appqty, pallet_pos, cmbcod, pallet_load_seq)"
                    + " values ('SDKPW" + i + w + ", 'C', " + i + ", " + i + ", 'SDKPOS" + i + "', 'SDKC" + i + "', " + i + ")",
                "insert into pckwrk_dtl (wrkref, wrkref_dtl, ship_line_id, ship_id) values ('SDKPW" + i + "', 'SDKPW" + i + "D', 'SDKSL', 'SDKSH')",
                "insert into pckmov (cmbcod, seqnum, stoloc, wh_id) values ('SDKC" + i + "', 1, 'SDKSTG" + (i - 2) + w + ")",
                "insert into palletctl_pallet_pos_component (pallet_pos, trlr_side, row, height, orientation) values ('SDKPOS" + i + "', 'R', '" + i + "', 1, 'N')",
                "insert into wrkque (reqnum, oprcod, lodnum, srcloc, dstloc, refloc, wh_id, wrksts, effpri)"
                    + " values ('91315" + i + "', 'LOD', 'SDKTL" + i + "', 'SDKSTG" + (i - 2) + "', 'SDKDOCK', 'SDKSTP1" + w + ", 'PEND', " + i + ")");
        }
        // LOOK_WORK gives the first load's work; LOAD_TRLR takes SDKTL3 onto the device, LOAD_TRLR_DEPOSIT loads it at the door
        Term t = new Term("\n\nSDKTL3\nSDKDOCK\nSDKTL3\n\n\n").var("global.directed_mode", "Y")
            .var("INIT_POLICIES.ispalletctlinstalled", "1").var("INIT_POLICIES.veh_lod_limit", "0");
        // Entries: two blanks, load SDKTL3, the door SDKDOCK, SDKTL3 again, then blanks for the
        // screens that follow.
        String out = t.open("LOOK_WORK");
        // SDKTL3 ends at SDKT1, a location row created in the dock area.
        assertEquals("SDKT1", first("select stoloc from invlod where lodnum = 'SDKTL3'"));
        // Only 913154 is left, so the work of the loaded SDKTL3 was ended.
        assertEquals("913154", first("select listagg(reqnum, ' ') within group (order by reqnum) from wrkque where reqnum like '91315_'"));
        // the next work is the next load's
        shows(out.substring(out.lastIndexOf("[LOAD_TRLR_DEPOSIT]")), "[LOAD_TRLR]", "lodnum2: SDKTL4", "Label7: SDKPOS4");
    }

    @Test
    public void dirPickupAcknowledgesWorkAtSource() throws Exception {
        sql("insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('LPCK', 'DIR_PICKUP', 'LOOK_WORK', '" + WH + "')");
        Term t = work("\n", "913101");
        t.mtf().getWrkQue().setOprCod("LPCK");
        t.var("ASSIGN_WORK.asgflg", "Y"); // as LOOK_WORK hands it
        String out = t.open("DIR_PICKUP");
        // The pickup screen leaves the session in directed mode.
        assertEquals("Y", t.t.getVariable("global.directed_mode"));
        shows(out, "SDKSRC", "[LOOK_WORK]");
        assertEquals("ACK", first("select wrksts from wrkque where reqnum = '913101'"));
        // Acknowledging records DEV as the acknowledging device on the work row.
        assertEquals(DEV, first("select ackdevcod from wrkque where reqnum = '913101'"));
    }

    @Test
    public void dirTrlrUnldWrongDoorThenTrailerAtDoor() throws Exception {
        sql("update wrkque set srcloc = 'SDKDOCK', oprcod = 'SDKTUN' where reqnum = '913101'",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('SDKTUN', 'DIR_TRLR_UNLD', 'LOOK_WORK', '" + WH + "')");
        // SDKSRC is rejected as not the work's door, and after a blank, SDKDOCK is accepted.
        Term t = work("SDKSRC\n\nSDKDOCK\n", "913101");
        t.mtf().getWrkQue().setOprCod("SDKTUN");
        t.var("ASSIGN_WORK.asgflg", "Y"); // as LOOK_WORK hands it
        String out = t.open("DIR_TRLR_UNLD");
        shows(out, "errInvalidLocation", "[LOOK_WORK]");
        // The trailer is found as the one standing at SDKDOCK, the work's source.
        assertEquals("SDKT1", t.t.getVariable("DIR_TRLR_UNLD.trlr_id"));
        assertEquals("ACK", first("select wrksts from wrkque where reqnum = '913101'"));
    }

    @Test
    public void dirReceiveFindsTrailerOfTruck() throws Exception {
        // Truck SDKTRK links to SDKT1, and the work's reference location names that truck.
        sql("insert into rcvtrk (trknum, trlr_id, rcvtrk_stat, wh_id) values ('SDKTRK', 'SDKT1', 'R', '" + WH + "')");
        Term t = work("\n", "913101");
        t.mtf().getWrkQue().setSrcLoc("SDKDOCK");
        t.mtf().getWrkQue().setRefLoc("SDKTRK");
        String out = t.open("DIR_RECEIVE");
        assertTrue(out, out.contains("SDKDOCK"));
        assertEquals("SDKT1", t.t.getVariable("DIR_RECEIVE.trlr_id"));
        assertTrue(out, out.contains("[LOOK_WORK]"));
    }

    @Test
    public void dirReceiveUnknownTruckLogsOut() throws Exception {
        Term t = work("\n\n", "913101");
        // No rcvtrk row holds SDKNOTRK, so the screen finds no truck.
        t.mtf().getWrkQue().setRefLoc("SDKNOTRK");
        String out = t.open("DIR_RECEIVE");
        assertTrue(out, out.contains("[ERROR_LOGOUT]"));
    }

    @Test
    public void dirTrlrTrailerWorkedByOtherGoesBackPendingAtHigherPriorityThenSuspended() throws Exception {
        // The work becomes TRL at SDKDOCK for trailer SDKTN1 at effpri 95. A Load activity by
        // SDKOTHER on SDKDEV2 marks the trailer as worked by someone else.
        sql("update wrkque set oprcod = 'TRL', srcloc = 'SDKDOCK', refloc = 'SDKTN1', wrkref = 'SDKCAR', effpri = 95 where reqnum = '913101'",
            "insert into trlr_act (trlr_id, usr_id, devcod, wh_id, act_typ) values ('SDKT1', 'SDKOTHER', 'SDKDEV2', '" + WH + "', 'Load')",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('TRL', 'LOOK_WORK', 'DIR_TRLR', '" + WH + "')");
        String out = new Term("").open("LOOK_WORK");
        assertTrue(out, !out.contains("ERROR"));
        // After one look, the work is pending again with effpri 95 raised to 100 and no
        // acknowledging device.
        assertEquals("PEND 100 -", first("select wrksts || ' ' || to_char(effpri) || ' ' || nvl(ackdevcod, '-') from wrkque where reqnum = '913101'"));
        // at the highest priority the next look suspends it (and raises its event)
        out = new Term("").open("LOOK_WORK");
        assertTrue(out, !out.contains("ERROR"));
        assertEquals("SUSP", first("select wrksts from wrkque where reqnum = '913101'"));
    }

    @Test
    public void dirWorkAssignmentFiltersAskedOnFirstDirectedModeAfterSignIn() throws Exception {
        // The policy turns assignment filters on for this test.
        policy("RDTALLOPR", "MISCELLANEOUS", "ASSIGNMENT-FILTERS-ENABLED", 1, null);
        sql("delete from rftmst where devcod = '" + DEV + "'", "delete from vehacc where vehtyp = 'SDKVT'", "delete from zonmst where wrkare = 'SDKWA'",
            "insert into rftmst (devcod, wh_id, vehtyp) values ('" + DEV + "', '" + WH + "', 'SDKVT')",
            "insert into vehacc (vehtyp) values ('SDKVT')", "insert into zonmst (wrkare, wh_id, wrkzon) values ('SDKWA', '" + WH + "', 'SDKZ')",
            "insert into locmst (stoloc, wh_id) values ('SDKLOGLOC', '" + WH + "')",
            "insert into bldg_mst (bldg_id, wh_id) values ('SDKB', '" + WH + "')");
        // sign-in, then directed mode from the menu: the filters are asked (an unknown building first)
        Term t = new Term(USR + "\npw\nSDKLOGLOC\n\nSDKWA\nCHANGE_MODE_DIR\nSDKX\n\nSDKB\n\n\n");
        String out = t.open("LOGIN_FORM");
        // ERROR -1403 is the response checked for the unknown building SDKX.
        shows(out, "[LOOK_WORK]", "[DIR_WORK_ASSIGNMENT_FILTERS]", "ERROR -1403");
        // The building chosen on the filter screen is kept in device_context for DEV.
        assertEquals("SDKB", first("select value from device_context where devcod = '" + DEV + "' and dev_varnam = 'bldg_id'"));
        // The form entry flag shows the filter screen was entered from the change to directed
        // mode.
        assertEquals("1", t.t.getVariable("DIR_WORK_ASSIGNMENT_FILTERS.form_entry_flg"));
    }
}
