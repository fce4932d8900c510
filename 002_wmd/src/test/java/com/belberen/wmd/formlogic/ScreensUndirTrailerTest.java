/*
 * Drives the trailer-related undirected RF forms through an RfTerminal fed with scripted answers,
 * then checks the screen transcript, terminal variables and database rows the forms leave behind.
 * Class setup clears the rows keyed by the SUZ prefixes and reseeds them. The seeded rows are
 * three door locations, a shipping trailer SUZT1 at SUZD1 with carrier move SUZCM1 and two open
 * stops, and a receiving trailer SUZT2 at the shipping-dock door SUZD2. They also include
 * receiving trucks, an LTL carrier SUZCL and a truckload carrier SUZCT. JUnit does not fix the
 * order of tests, so several tests that change these shared rows put them back afterwards or reset
 * them at their own start. Each script line answers one prompt in turn, and empty lines stand for
 * blank entries.
 */
package com.belberen.wmd.formlogic;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.belberen.mtf.terminal.RfTerminal;

/** The trailer screens of U-Z (complete stop, LTL load, pallet position, close trailer). */
public class ScreensUndirTrailerTest extends ScreensUtoZBase {

    /**
     * Runs once before all tests. It deletes by the SUZ prefixes first, so rows left by an earlier
     * run are gone before the inserts.
     */
    @BeforeClass
    public static void rows() throws Exception {
        sql("delete from locmst where stoloc like 'SUZD%'", "delete from trlr where trlr_id like 'SUZT%'",
            "delete from car_move where car_move_id like 'SUZCM%'", "delete from stop where stop_id like 'SUZS%'",
            "delete from carhdr where carcod like 'SUZC%'", "delete from rcvtrk where trknum like 'SUZTK%'", "delete from cardtl where carcod like 'SUZC%'", "delete from aremst where arecod = 'SUZDCK'");
        // SUZD1 and SUZD3 have no area, while SUZD2 lies in SUZDCK, which is flagged as a shipping
        // dock. SUZD3 holds no trailer. Stop SUZS2 is inserted before SUZS1 but has the higher
        // sequence, so the first stop inserted is not the one with sequence 1. SUZTK2 names a
        // trailer id with no trlr row, SUZTK3 has status EX, SUZCL is cartyp L and SUZCT is cartyp
        // T.
        sql("insert into locmst (stoloc, wh_id) values ('SUZD1', 'SUZW')",
            "insert into locmst (stoloc, wh_id, arecod) values ('SUZD2', 'SUZW', 'SUZDCK')",
            "insert into aremst (arecod, wh_id, bldg_id, shp_dck_flg) values ('SUZDCK', 'SUZW', 'B1', 1)",
            "insert into locmst (stoloc, wh_id) values ('SUZD3', 'SUZW')",
            "insert into trlr (trlr_id, yard_loc, yard_loc_wh_id, trlr_cod, trlr_stat, carcod) values ('SUZT1', 'SUZD1', 'SUZW', 'SHIP', 'O', 'SUZCL')",
            "insert into trlr (trlr_id, yard_loc, yard_loc_wh_id, trlr_cod, trlr_stat) values ('SUZT2', 'SUZD2', 'SUZW', 'RCV', 'O')",
            "insert into car_move (car_move_id, trlr_id, carcod) values ('SUZCM1', 'SUZT1', 'SUZCL')",
            "insert into stop (stop_id, car_move_id, stop_seq, stop_cmpl_flg) values ('SUZS2', 'SUZCM1', 2, 0)",
            "insert into stop (stop_id, car_move_id, stop_seq, stop_cmpl_flg) values ('SUZS1', 'SUZCM1', 1, 0)",
            "insert into carhdr (carcod) values ('SUZCL')",
            "update trlr set trlr_num = 'SUZN1' where trlr_id = 'SUZT1'",
            "insert into rcvtrk (trknum, wh_id, trlr_id, rcvtrk_stat) values ('SUZTK1', 'SUZW', 'SUZT2', 'CI')",
            "insert into rcvtrk (trknum, wh_id, trlr_id, rcvtrk_stat) values ('SUZTK2', 'SUZW', 'SUZTNONE', 'CI')",
            "insert into rcvtrk (trknum, wh_id, trlr_id, rcvtrk_stat) values ('SUZTK3', 'SUZW', 'SUZT2', 'EX')", "insert into carhdr (carcod) values ('SUZCT')",
            "insert into cardtl (carcod, cartyp) values ('SUZCL', 'L')",
            "insert into cardtl (carcod, cartyp) values ('SUZCT', 'T')");
    }

    /**
     * Stop SUZS1 is reopened at the end, because later tests expect it to be the lowest open stop
     * of SUZCM1.
     */
    @Test
    public void completeStopCompletesTheLowestOpenStopOfTheTrailerAtTheDoor() throws Exception {
        // Recreates a staged shipment (status S) on stop SUZS1, so the stop being completed has
        // shipment work behind it.
        sql("delete from shipment where ship_id = 'SUZSH1'",
            "insert into shipment (ship_id, wh_id, stop_id, shpsts, stgdte) values ('SUZSH1', 'SUZW', 'SUZS1', 'S', sysdate)");
        // an unknown door first, then the door
        RfTerminal t = term("NODOOR\n\nSUZD1\nSUZSEAL\n\n");
        String out = t.runForm("UNDIR_COMPLETE_STOP");
        // The transcript must show the echoed NODOOR, the invalid dock door message, and the
        // hand-over to COMPLETE_STOP.
        shows(out, "< NODOOR", "errInvalidDockDoor", "[COMPLETE_STOP]");
        assertEquals("SUZT1", t.getVariable("UNDIR_COMPLETE_STOP.trlr_id"));
        assertEquals("SUZS1", t.getVariable("UNDIR_COMPLETE_STOP.stop_id"));
        // SUZS1 (sequence 1) and SUZS2 (sequence 2) are both open, and the form picked SUZS1. The
        // stop now carries completion flag 1 and the typed seal.
        assertEquals("1", first("select stop_cmpl_flg from stop where stop_id = 'SUZS1'"));
        assertEquals("SUZSEAL", first("select stop_seal from stop where stop_id = 'SUZS1'"));
        // Reopens SUZS1 so the load trailer tests still find it open.
        sql("update stop set stop_cmpl_flg = 0 where stop_id = 'SUZS1'");
    }

    @Test
    public void completeStopWithoutATrailerAtTheDoor() {
        // SUZD3 is a known location with no trailer seeded at it, so the form stops with the
        // no-trailer error.
        shows(term("SUZD3\n\n").runForm("UNDIR_COMPLETE_STOP"), "errNoTrlrAtDoor");
    }

    @Test
    public void loadLtlChecksTheCarrierAndTheTrailerAtTheDoor() {
        // each of the three is refused before the loading (LOAD_LTL_TRLR) opens
        String out = term("NOCAR\nSUZCT\nSUZCL\nSUZD2\n").runForm("UNDIR_LOAD_LTL");
        // NOCAR has no carrier row, SUZCT is type T rather than L, and SUZCL is accepted, but door
        // SUZD2 holds the receiving trailer SUZT2. Each entry yields its own error.
        shows(out, "errInvalidCarcod", "errCarcodNotLtl", "errTrlrIsReceiving");
    }

    @Test
    public void loadLtlLoadsTheStagedLoadsOfTheCarrierOnTheTrailerAtTheDoor() throws Exception {
        // Clears every row this test creates, including the RDT001 location of this warehouse, so
        // loads from an earlier run do not linger.
        sql("delete from aremst where arecod = 'SUZSTA'", "delete from locmst where stoloc in ('SUZD4', 'SUZSL', 'RDT001') and wh_id = 'SUZW'",
            "delete from shipment where ship_id = 'SUZSHL'", "delete from shipment_line where ship_id = 'SUZSHL'",
            "delete from invlod where lodnum like 'SUZLL_'", "delete from invsub where subnum like 'SUZLS_'",
            "delete from invdtl where dtlnum like 'SUZLD_'", "delete from pckwrk_hdr where wrkref like 'SUZWL_'",
            "delete from pckmov where cmbcod like 'SUZCB_'");
        // SUZCL gets service level SUZSV, which matches shipment SUZSHL in status R. SUZSL lies in
        // a staging area, and trailer SUZT4 of SUZCL sits at door SUZD4 in the dock area SUZDCK.
        // The warehouse row is inserted only when it is absent.
        sql("insert into wh (wh_id) select 'SUZW' from dual where not exists (select 1 from wh where wh_id = 'SUZW')",
            "update cardtl set srvlvl = 'SUZSV' where carcod = 'SUZCL'",
            "insert into aremst (arecod, wh_id, bldg_id, stgflg) values ('SUZSTA', 'SUZW', 'B1', 1)",
            "insert into locmst (stoloc, wh_id, arecod) values ('SUZSL', 'SUZW', 'SUZSTA')",
            "insert into locmst (stoloc, wh_id, arecod) values ('SUZD4', 'SUZW', 'SUZDCK')",
            "insert into locmst (stoloc, wh_id, arecod) values ('RDT001', 'SUZW', 'SUZSTA')",
            "insert into trlr (trlr_id, trlr_num, yard_loc, yard_loc_wh_id, trlr_cod, trlr_stat, carcod) values ('SUZT4', 'SUZN4', 'SUZD4', 'SUZW', 'SHIP', 'O', 'SUZCL')",
            "insert into shipment (ship_id, wh_id, shpsts, carcod, srvlvl) values ('SUZSHL', 'SUZW', 'R', 'SUZCL', 'SUZSV')");
        // Builds two matching staged loads, SUZLL1 and SUZLL2, at SUZSL. Each has one sub-load and
        // one detail of 2 units tied to its own shipment line, plus a completed pick work (pcksts
        // C) whose move ends at SUZSL.
        for (int i = 1; i <= 2; i++) {
            sql("insert into shipment_line (ship_id, ship_line_id, wh_id) values ('SUZSHL', 'SUZSLL" + i + "', 'SUZW')",
                "insert into invlod (lodnum, stoloc, wh_id) values ('SUZLL" + i + "', 'SUZSL', 'SUZW')",
                "insert into invsub (subnum, lodnum) values ('SUZLS" + i + "', 'SUZLL" + i + "')",
                "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts, ship_line_id, wrkref) values ('SUZLD" + i
                    + "', 'SUZLS" + i + "', 'SUZP1', '----', 2, 'A', 'SUZSLL" + i + "', 'SUZWL" + i + "')",
                "insert into pckwrk_hdr (wrkref, wrktyp, pcksts, cmbcod, wh_id) values ('SUZWL" + i + "', 'P', 'C', 'SUZCB" + i + "', 'SUZW')",
                "insert into pckmov (cmbcod, seqnum, stoloc, wh_id) values ('SUZCB" + i + "', 1, 'SUZSL', 'SUZW')");
        }
        // carrier and door, both staged loads picked up, done (F6), then door and load for each at the deposit
        try {
            // Sets veh_lod_limit to 0 for this run. The script answers carrier, door and the two
            // loads, presses F6, then gives the door and the load once for each load at the
            // deposit.
            String out = term("SUZCL\nSUZD4\nSUZLL1\nSUZLL2\nF6\nSUZD4\nSUZLL1\nSUZD4\nSUZLL2\n", "INIT_POLICIES.veh_lod_limit=0").runForm("UNDIR_LOAD_LTL");
            shows(out, "[LOAD_LTL_TRLR_DEPOSIT]", "LabelTrlrNum: SUZN4");
            // Both loads now sit at location SUZT4, the trailer's id, which is how a load on the
            // trailer shows in invlod.
            assertEquals("2", first("select count(*) from invlod where lodnum like 'SUZLL_' and stoloc = 'SUZT4'"));
        }
        finally {
            // Runs even when an assertion fails, so the extra trailer and its loads do not stay
            // for the other tests.
            sql("delete from trlr where trlr_id = 'SUZT4'", "delete from invlod where lodnum like 'SUZLL_'");
        }
    }

    @Test
    public void palletPositionShowsThePlanOfTheTrailerAtTheDoor() throws Exception {
        // A plan for SUZT1 with two lines: position 1 holds SUZL1 with height A and orientation N,
        // and position 2 holds SUZL2 with B and S.
        sql("delete from trlr_plan where trlr_id = 'SUZT1'", "delete from trlr_plan_line where trlr_plan_id = 'SUZTP1'",
            "insert into trlr_plan (trlr_plan_id, trlr_id, wh_id) values ('SUZTP1', 'SUZT1', 'SUZW')",
            "insert into trlr_plan_line (trlr_plan_id, pallet_pos_pctl, picked_lpn, hgt, orientation) values ('SUZTP1', '1', 'SUZL1', 'A', 'N')",
            "insert into trlr_plan_line (trlr_plan_id, pallet_pos_pctl, picked_lpn, hgt, orientation) values ('SUZTP1', '2', 'SUZL2', 'B', 'S')");
        RfTerminal t = term("SUZD1\n\n\n\n");
        shows(t.runForm("UNDIR_PALLET_POSITION"), "SUZL1 SUZCL     SUZN1 1-AN", "SUZL2 SUZCL     SUZN1 2-BS");
        assertEquals("SUZT1", t.getVariable("PALLET_POSITION_DISPLAY.trlr_id"));
        // Starting from load SUZL2 alone, with no door, the listing still includes SUZL1's line
        // from the same plan.
        shows(term("\n\n\nSUZL2\n").runForm("UNDIR_PALLET_POSITION"), "SUZL1 SUZCL     SUZN1 1-AN");
    }

    @Test
    public void palletPositionNeedsADoorOrCarrierWithTrailerOrLoad() {
        // Eight blank entries leave every field empty, which raises errInputRqd. The load SUZL1
        // then reaches the display.
        String out = term("\n\n\n\n\n\n\n\nSUZL1\n").runForm("UNDIR_PALLET_POSITION");
        shows(out, "errInputRqd", "[PALLET_POSITION_DISPLAY]");
        // A carrier given without a trailer number is refused.
        shows(term("\nSUZCL\n\n\n").runForm("UNDIR_PALLET_POSITION"), "errTrlrnumRqd");
    }

    @Test
    public void closeTrailerHandsTheShippingTrailerAtTheDoorToCloseTrailer() {
        // SUZD1 holds the shipping trailer SUZT1, whose carrier move SUZCM1 is kept in the form's
        // carmov variable.
        RfTerminal t = term("SUZD1\n\n");
        String out = t.runForm("UNDIR_CLOSE_TRLR");
        shows(out, "[CLOSE_TRLR]");
        assertEquals("SUZT1", t.getVariable("CLOSE_TRLR.trlr_id"));
        assertEquals("SUZCM1", t.getVariable("UNDIR_CLOSE_TRLR.carmov"));
    }

    @Test
    public void closeTrailerRejectsAReceivingTrailerAndAnUnknownCarrierMove() {
        // SUZD2 holds the receiving trailer SUZT2. The second script skips the door and types a
        // carrier move id with no row.
        shows(term("SUZD2\n").runForm("UNDIR_CLOSE_TRLR"), "errNotShippingTrlr");
        shows(term("\nNOMOVE\n").runForm("UNDIR_CLOSE_TRLR"), "errInvalidCarMoveId");
    }

    @Test
    public void loadTrailerFillsTheTrailerAndLowestOpenStopOfTheCarrierMove() {
        // no stop has inventory yet: the lowest open stop by sequence
        RfTerminal t = term("\nSUZCM1\n");
        String out = t.runForm("UNDIR_LOAD_TRAILER");
        // SUZS1 wins over SUZS2 because its sequence 1 is lower, even though SUZS2 was inserted
        // first. The door and trailer number come from SUZT1, the move's trailer.
        assertEquals("SUZS1", t.getVariable("UNDIR_LOAD_TRAILER.stop_id"));
        assertEquals("SUZD1", t.getVariable("UNDIR_LOAD_TRAILER.yard_loc"));
        assertEquals("SUZN1", t.getVariable("UNDIR_LOAD_TRAILER.trlr_num"));
        shows(term("\nNOMOVE\n").runForm("UNDIR_LOAD_TRAILER"), "errInvalidCarMoveId");
    }

    @Test
    public void loadTrailerLoadsTheStagedLoadsOfTheStopOntoTheTrailer() throws Exception {
        // Seeds the base class's shared inventory first.
        inventory();
        // Adds part SUZTP at load level, staging area SUZSTB with SUZSB and RDT001, and shipment
        // SUZSHT in status R on stop SUZS1. It also adds a device row RDT001 with vehicle type
        // SUZLT, but only when no RDT001 row exists.
        sql("delete from prtmst where prtnum = 'SUZTP'", "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, lodlvl) values ('SUZTP', '----', 'SUZW', 'L')",
            "delete from aremst where arecod = 'SUZSTB'", "delete from locmst where stoloc in ('SUZSB', 'RDT001') and wh_id = 'SUZW'",
            "delete from shipment where ship_id = 'SUZSHT'", "delete from shipment_line where ship_id = 'SUZSHT'",
            "delete from invlod where lodnum like 'SUZTL_'", "delete from invsub where subnum like 'SUZTS_'", "delete from invdtl where dtlnum like 'SUZTD_'",
            "delete from pckwrk_hdr where wrkref like 'SUZWT_'", "delete from pckmov where cmbcod like 'SUZCT_'",
            "insert into aremst (arecod, wh_id, bldg_id, stgflg) values ('SUZSTB', 'SUZW', 'B1', 1)",
            "insert into locmst (stoloc, wh_id, arecod) values ('SUZSB', 'SUZW', 'SUZSTB')",
            "insert into locmst (stoloc, wh_id, arecod) values ('RDT001', 'SUZW', 'SUZSTB')",
            "insert into shipment (ship_id, wh_id, stop_id, shpsts) values ('SUZSHT', 'SUZW', 'SUZS1', 'R')",
            "insert into rftmst (devcod, wh_id, vehtyp) select 'RDT001', 'SUZW', 'SUZLT' from dual where not exists (select 1 from rftmst where devcod = 'RDT001')");
        // Two staged loads, SUZTL1 and SUZTL2, at SUZSB, each of 2 units of SUZTP tied to a line
        // of SUZSHT and to a completed pick ending at SUZSB.
        for (int i = 1; i <= 2; i++) {
            sql("insert into shipment_line (ship_id, ship_line_id, wh_id) values ('SUZSHT', 'SUZSLT" + i + "', 'SUZW')",
                "insert into invlod (lodnum, stoloc, wh_id) values ('SUZTL" + i + "', 'SUZSB', 'SUZW')",
                "insert into invsub (subnum, lodnum) values ('SUZTS" + i + "', 'SUZTL" + i + "')",
                "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts, ship_line_id, wrkref) values ('SUZTD" + i
                    + "', 'SUZTS" + i + "', 'SUZTP', '----', 2, 'A', 'SUZSLT" + i + "', 'SUZWT" + i + "')",
                "insert into pckwrk_hdr (wrkref, wrktyp, pcksts, cmbcod, wh_id) values ('SUZWT" + i + "', 'P', 'C', 'SUZCT" + i + "', 'SUZW')",
                "insert into pckmov (cmbcod, seqnum, stoloc, wh_id) values ('SUZCT" + i + "', 1, 'SUZSB', 'SUZW')");
        }
        // the carrier move and its stop, both staged loads picked up onto the device (signed on), then the door and each load at the deposit
        try {
            // veh_lod_limit is 0 as in the LTL case. The script is a blank, SUZCM1, a blank for
            // the stop, both loads, door SUZD1, then each load again.
            shows(term("\nSUZCM1\n\nSUZTL1\nSUZTL2\nSUZD1\nSUZTL1\nSUZTL2\n", "INIT_POLICIES.veh_lod_limit=0").runForm("UNDIR_LOAD_TRAILER"), "[LOAD_TRLR_DEPOSIT]");
            // Both loads end at location SUZT1, the id of the trailer at SUZD1.
            assertEquals("2", first("select count(*) from invlod where lodnum like 'SUZTL_' and stoloc = 'SUZT1'"));
        }
        finally {
            // The rftmst delete is limited to vehicle type SUZLT, so only a device row carrying
            // this test's vehicle type is removed.
            sql("delete from invlod where lodnum like 'SUZTL_'", "delete from shipment where ship_id = 'SUZSHT'",
                "delete from rftmst where devcod = 'RDT001' and vehtyp = 'SUZLT'");
        }
    }

    @Test
    public void dispatchTrailerDispatchesTheTrailerAtTheDoor() throws Exception {
        // Answers door SUZD1, tractor, licence and driver, then Y to the dispatch question.
        RfTerminal t = term("SUZD1\nSUZTRC\nSUZLIC\nSUZDRV\nY\n");
        shows(t.runForm("UNDIR_DISPATCH_TRAILER"), "LblTrlrnum: SUZN1", "LblCarmov: SUZCM1", "dlgOkToDispatchTrlr");
        // Reads the status before the reset so the assertion runs only after SUZT1 is open at
        // SUZD1 again; a failing check therefore does not leave the trailer dispatched.
        String stat = first("select trlr_stat from trlr where trlr_id = 'SUZT1'");
        sql("update trlr set trlr_stat = 'O', yard_loc = 'SUZD1' where trlr_id = 'SUZT1'");
        assertEquals("D", stat);
        // An unknown door fails with the location error.
        shows(term("NODOOR\n").runForm("UNDIR_DISPATCH_TRAILER"), "errInvalidLocnum");
    }

    @Test
    public void dispatchTrailerFromAMasterReceiptDispatchesATemperatureControlledTrailerOnItsConfirmedAssetTag() throws Exception {
        // SUZT5 is a closed receiving trailer with temperature flag 1 and asset tag SUZAT, and its
        // truck SUZTK5 has status EX.
        sql("delete from trlr where trlr_id = 'SUZT5'", "delete from rcvtrk where trknum = 'SUZTK5'",
            "insert into trlr (trlr_id, trlr_num, yard_loc, yard_loc_wh_id, stoloc_wh_id, trlr_cod, trlr_stat, asset_tag, temp_flg)"
                + " values ('SUZT5', 'SUZN5', 'SUZD5', 'SUZW', 'SUZW', 'RCV', 'C', 'SUZAT', 1)",
            "insert into rcvtrk (trknum, wh_id, trlr_id, rcvtrk_stat) values ('SUZTK5', 'SUZW', 'SUZT5', 'EX')");
        // no car move, tractor, licence, driver, the asset tag confirmed, dispatch
        RfTerminal t = caller(term("\nSUZTRC\nSUZLIC\nSUZDRV\nSUZAT\nY\n", "UNLOAD_MASTER_RECEIPT.trknum=SUZTK5"), "UNLOAD_MASTER_RECEIPT");
        // The terminal carries truck SUZTK5 under UNLOAD_MASTER_RECEIPT and is wrapped by caller
        // with that form's name, so the script skips the car move and later confirms the asset tag
        // SUZAT.
        String out = t.runForm("UNDIR_DISPATCH_TRAILER");
        // The status is read and the rows are removed before any assertion, so a failure leaves no
        // SUZT5. The transcript serves as the message of the final check.
        String stat = first("select trlr_stat from trlr where trlr_id = 'SUZT5'");
        sql("delete from trlr where trlr_id = 'SUZT5'", "delete from rcvtrk where trknum = 'SUZTK5'");
        shows(out, "dlgOkToDispatchTrlr");
        assertEquals(out, "D", stat);
    }

    @Test
    public void unloadTrailerMovesTheLoadOffTheTrailer() throws Exception {
        // Load SUZUL of 3 units sits at location SUZT2, the receiving trailer at door SUZD2.
        sql("delete from invlod where lodnum = 'SUZUL'", "delete from invsub where subnum = 'SUZUS'", "delete from invdtl where dtlnum = 'SUZUD'",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SUZUL', 'SUZT2', 'SUZW')",
            "insert into invsub (subnum, lodnum) values ('SUZUS', 'SUZUL')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts) values ('SUZUD', 'SUZUS', 'SUZP1', '----', 3, 'A')");
        // an unknown id first, then the load to a location typed
        String out = term("SUZL1\n\nSUZUL\nSUZD3\nY\n").runForm("UNDIR_UNLOAD_TRAILER");
        // The unknown id SUZL1 gives ERROR -1403. The form then shows SUZD2, the trailer's door,
        // and asks before unloading.
        shows(out, "ERROR -1403", "LblUnldtrlrFld3: SUZD2", "dlgOkToUnloadTrlr");
        // Y confirmed the move, so the load is now at the typed location SUZD3.
        assertEquals("SUZD3", first("select stoloc from invlod where lodnum = 'SUZUL'"));
    }

    @Test
    public void unloadTrailerPutsAnUnloadedCaseOnTheLoadScanned() throws Exception {
        // Load SUZUL3 on SUZT2 holds two cases: SUZUS3 with 3 units and SUZUS4 with 4.
        sql("delete from invlod where lodnum in ('SUZUL3', 'SUZUNL')", "delete from invsub where subnum in ('SUZUS3', 'SUZUS4')",
            "delete from invdtl where dtlnum in ('SUZUD3', 'SUZUD4')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SUZUL3', 'SUZT2', 'SUZW')",
            "insert into invsub (subnum, lodnum) values ('SUZUS3', 'SUZUL3')", "insert into invsub (subnum, lodnum) values ('SUZUS4', 'SUZUL3')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts) values ('SUZUD3', 'SUZUS3', 'SUZP1', '----', 3, 'A')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts) values ('SUZUD4', 'SUZUS4', 'SUZP1', '----', 4, 'A')");
        // a case of the trailer's load to a location: the trailer's own load is refused as its new load, a new id is taken
        shows(term("SUZUS3\nSUZD3\nSUZUL3\n\nSUZUNL\nY\n").runForm("UNDIR_UNLOAD_TRAILER"), "ERROR -1403", "dlgOkToUnloadTrlr");
        // Only case SUZUS3 moved: it now sits on the new load SUZUNL at SUZD3.
        assertEquals("SUZUNL SUZD3", first("select l.lodnum || ' ' || l.stoloc from invlod l, invsub s where s.subnum = 'SUZUS3' and l.lodnum = s.lodnum"));
        // The original load stays on the trailer, still holding SUZUS4.
        assertEquals("SUZT2", first("select stoloc from invlod where lodnum = 'SUZUL3'"));
    }

    @Test
    public void unloadMasterReceiptUnloadsTheTruckAndClosesItsTrailer() throws Exception {
        // Resets the shared rows: SUZTK1 goes back to CI with no receive location, SUZT2 is open,
        // and a second CI truck SUZTK4 is placed on the same trailer. SUZSTG1 lies in an area with
        // expflg 1.
        sql("delete from aremst where arecod = 'SUZSTG'", "delete from locmst where stoloc = 'SUZSTG1'",
            "insert into aremst (arecod, wh_id, expflg) values ('SUZSTG', 'SUZW', 1)",
            "insert into locmst (stoloc, wh_id, arecod) values ('SUZSTG1', 'SUZW', 'SUZSTG')",
            "update rcvtrk set rec_loc = null, rcvtrk_stat = 'CI' where trknum = 'SUZTK1'", "update trlr set trlr_stat = 'O' where trlr_id = 'SUZT2'",
            "delete from rcvtrk where trknum = 'SUZTK4'", "insert into rcvtrk (trknum, wh_id, trlr_id, rcvtrk_stat) values ('SUZTK4', 'SUZW', 'SUZT2', 'CI')");
        // an unknown destination is refused before the question; the trailer closes after its second truck
        String out = term("SUZTK1\nNOLOC\n\nSUZSTG1\nY\nSUZTK4\nSUZSTG1\nY\nN\n").runForm("UNLOAD_MASTER_RECEIPT");
        shows(out, "errInvalidLocnum");
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of occurrences. That gives 2 here, one unload confirmation per truck.
        assertEquals(2, out.split("dlgOkToUnloadMstRcp", -1).length - 1);
        // The dispatch question comes only after the second truck's confirmation.
        assertEquals(true, out.indexOf("dlgOkToDispatchTrlr") > out.lastIndexOf("dlgOkToUnloadMstRcp"));
        // listagg orders by trknum, so SUZTK1 and then SUZTK4 each report SUZSTG1.
        assertEquals("SUZSTG1 SUZSTG1", first("select listagg(rec_loc, ' ') within group (order by trknum) from rcvtrk where trknum in ('SUZTK1', 'SUZTK4')"));
        // The trailer closed once its second truck was unloaded.
        assertEquals("C", first("select trlr_stat from trlr where trlr_id = 'SUZT2'"));
    }

    @Test
    public void unloadMasterReceiptShowsTheErrorWhenItsTrailerDoesNotClose() throws Exception {
        // Removing SUZTK4 makes SUZTK1 the only CI truck of SUZT2, and the trailer is already
        // closed (C).
        sql("delete from aremst where arecod = 'SUZSTG'", "delete from locmst where stoloc = 'SUZSTG1'",
            "insert into aremst (arecod, wh_id, expflg) values ('SUZSTG', 'SUZW', 1)",
            "insert into locmst (stoloc, wh_id, arecod) values ('SUZSTG1', 'SUZW', 'SUZSTG')", "delete from rcvtrk where trknum = 'SUZTK4'",
            "update rcvtrk set rec_loc = null, rcvtrk_stat = 'CI' where trknum = 'SUZTK1'", "update trlr set trlr_stat = 'C' where trlr_id = 'SUZT2'");
        // the last truck of a trailer that is closed already: the unload is done, the failed close is shown
        String out = term("SUZTK1\nSUZSTG1\nY\n\n").runForm("UNLOAD_MASTER_RECEIPT");
        // Reopens SUZT2 before asserting, so a failure does not leave it closed.
        sql("update trlr set trlr_stat = 'O' where trlr_id = 'SUZT2'");
        shows(out, "dlgOkToUnloadMstRcp", "ERROR -1403");
        // The truck still got its receive location even though the close failed.
        assertEquals("SUZSTG1", first("select rec_loc from rcvtrk where trknum = 'SUZTK1'"));
    }

    @Test
    public void unloadMasterReceiptChecksTheTruckAndItsTrailer() throws Exception {
        // Puts SUZTK1 back to CI with no receive location.
        sql("update rcvtrk set rec_loc = null, rcvtrk_stat = 'CI' where trknum = 'SUZTK1'");
        RfTerminal t = term("SUZTK1\n");
        String out = t.runForm("UNLOAD_MASTER_RECEIPT");
        // The receive location defaults to SUZD2, the door of the truck's trailer SUZT2.
        assertEquals("SUZD2", t.getVariable("UNLOAD_MASTER_RECEIPT.rec_loc"));
        // NOTRK has no row, SUZTK3 has status EX, and SUZTK2 names trailer SUZTNONE, which has no
        // trlr row. Each of the three entries produces one of the three errors.
        out = term("NOTRK\n\nSUZTK3\n\nSUZTK2\n").runForm("UNLOAD_MASTER_RECEIPT");
        shows(out, "errInvalidTrknum", "errNoMoveMstrRcpt", "errNoTrlrMstrRcpt");
    }
}
