/*
 * Exercises pallet build, trailer pallet positions, trailer pickup, put-to-store detail, unit
 * conversion and footprint display screens. Each runs as SLPUSR on device SLPDEV at warehouse SLPW
 * through ScreensLtoPBase's Term. Before each test, rows() resets SLP-keyed trailers, plans, parts
 * and footprints. It then creates trailer SLPT1 (number SLPTN, carrier SLPCAR, at SLPDOOR) and
 * part SLPP1, whose default footprint SLPFTP holds 12 per CS. Most tests open one screen with
 * preset variables; the receive-without-order test runs fromStart instead, which signs in and goes
 * through the menu.
 */
package com.belberen.wmd.formlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Screens PALBLD*, PALLET_POSITION_DISPLAY, PICKUP_TRLR, PRCS_PTS_DTL, PRCS_UOM, PRTFTPDISP; OVERRIDE_PAL is opened from LOAD_TRLR_DEPOSIT in ScreensLaToLoTest. */
public class ScreensOvToPrTest extends ScreensLtoPBase {

    /**
     * Deletes by 'SLP%' come first so reruns don't collide. The trailer's carrier, type SLPTYP and
     * number are values the pickup and pallet position tests later read back.
     */
    @Before
    public void rows() throws Exception {
        sql("delete from trlr where trlr_id like 'SLP%'", "delete from trlr_plan where trlr_plan_id like 'SLP%'",
            "delete from trlr_plan_line where trlr_plan_id like 'SLP%'", "delete from prtftp_dtl where prtnum like 'SLP%'",
            "delete from prtmst where prtnum like 'SLP%'", "delete from prtftp where prtnum like 'SLP%'",
            "insert into trlr (trlr_id, trlr_num, carcod, trlr_stat, trlr_typ, yard_loc, yard_loc_wh_id, trlr_size) values ('SLPT1', 'SLPTN', 'SLPCAR', 'O', 'SLPTYP', 'SLPDOOR', '" + WH + "', '53')",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, stkuom) values ('SLPP1', '----', '" + WH + "', 'EA')",
            "insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('SLPP1', '----', '" + WH + "', 'SLPFTP', 1)",
            "insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty) values ('SLPP1', '----', '" + WH + "', 'SLPFTP', 'CS', 12)");
    }

    /**
     * Two loads at SLPPB hold 5 and 3 units of SLPP1. The first run keys an unknown location for
     * errInvalidLocnum. The second keys SLPPB, an unknown id (ERROR -1403), subload SLPBS1,
     * position P1 and new pallet SLPBPAL, after which SLPBS1's load must be SLPBPAL, still at
     * SLPPB.
     */
    @Test
    public void palletBuildBuildsPalletAndTakesItOntoDevice() throws Exception {
        sql("delete from locmst where stoloc = 'SLPPB'", "delete from invlod where lodnum like 'SLPB%'",
            "delete from invsub where subnum like 'SLPB%'", "delete from invdtl where dtlnum like 'SLPB%'",
            "insert into locmst (stoloc, wh_id) values ('SLPPB', '" + WH + "')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SLPB1', 'SLPPB', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('SLPB1', 'SLPBS1')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty) values ('SLPBS1', 'SLPBD1', 'SLPP1', '----', 5)",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SLPB2', 'SLPPB', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('SLPB2', 'SLPBS2')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty) values ('SLPBS2', 'SLPBD2', 'SLPP1', '----', 3)");
        String out = new Term("SLPNOLOC\n\n").open("PALBLD_ENT");
        assertTrue(out, out.contains("errInvalidLocnum"));
        out = new Term("SLPPB\nSLPNOID\n\nSLPBS1\nP1\nSLPBPAL\n").open("PALBLD_ENT");
        assertTrue(out, out.contains("ERROR -1403"));
        assertEquals("SLPBPAL SLPPB", first("select l.lodnum || ' ' || l.stoloc from invlod l, invsub s where s.subnum = 'SLPBS1' and l.lodnum = s.lodnum"));
        // the detail built onto the pallet has its next location to go to: the pallet taken onto the device is deposited
        sql("delete from invmov where lodnum = 'SLPBD1'", "insert into invmov (lodnum, lodlvl, seqnum, stoloc, wh_id) values ('SLPBD1', 'D', 1, 'SLPPB', '" + WH + "')");
        // PALBLD_DEP is opened with PALBLD_ENT.stoloc_translated preset and the pallet id keyed.
        // The invmov row giving SLPBD1 its next location is deleted right after open, before the
        // asserts, so it can't reach other tests.
        out = new Term("SLPBPAL\n").var("PALBLD_ENT.stoloc_translated", "SLPPB").open("PALBLD_DEP");
        sql("delete from invmov where lodnum = 'SLPBD1'");
        assertTrue(out, out.contains("[DEPOSIT_A]"));
        // Taking the pallet onto the device shows as SLPBPAL's invlod.stoloc becoming the device
        // code SLPDEV.
        assertEquals("SLPDEV", first("select stoloc from invlod where lodnum = 'SLPBPAL'"));
    }

    /**
     * A plan line for lpn SLPL1 with position '3', height '1' and orientation 'N' must appear in
     * PALLET_POSITION_DISPLAY.list. The expected value holds the lpn, carrier, trailer number and
     * "3-1N", and its exact spacing is part of the check.
     */
    @Test
    public void palletPositionDisplayListsTrailerPlan() throws Exception {
        sql("insert into trlr_plan (trlr_plan_id, trlr_id) values ('SLPTP1', 'SLPT1')",
            "insert into trlr_plan_line (trlr_plan_id, picked_lpn, pallet_pos_pctl, hgt, orientation) values ('SLPTP1', 'SLPL1', '3', '1', 'N')");
        Term t = new Term("\n").var("PALLET_POSITION_DISPLAY.trlr_id", "SLPT1").var("PALLET_POSITION_DISPLAY.lodnum", "SLPL1");
        String out = t.open("PALLET_POSITION_DISPLAY");
        assertTrue(out, out.contains("lodnum: SLPL1"));
        assertEquals("SLPL1 SLPCAR     SLPTN 3-1N", t.t.getVariable("PALLET_POSITION_DISPLAY.list"));
    }

    /**
     * The first run keys an unknown trailer number for errInvalidTrlr_num. The second keys SLPTN,
     * the unknown location SLPNOLOC (errInvalidLocnum), SLPDOOR, and Y to dlgOkToMoveTrailer. It
     * must reach DEPOSIT_TRLR without err10490, even with trailer SLPT2 standing at SLPDOOR2 in
     * the same yard area.
     */
    @Test
    public void pickupTrailerTakesTheTrailerFromItsYardLocation() throws Exception {
        String out = new Term("SLPNOTN\n").open("PICKUP_TRLR");
        assertTrue(out, out.contains("errInvalidTrlr_num"));
        // trailer SLPTN stands at SLPDOOR of a yard area; another trailer at SLPDOOR2; an unknown location first
        String ctx = "delete from device_context where dev_varnam = 'in_transit_trlr_id' and devcod = 'SLPDEV'";
        // ctx deletes the device's in-transit trailer row. It runs here for a clean start and
        // again after the value is read, so SLPDEV carries no trailer into other tests.
        sql(ctx, "delete from aremst where arecod = 'SLPYRD'", "delete from locmst where stoloc in ('SLPDOOR', 'SLPDOOR2')",
            "insert into aremst (arecod, wh_id, yrdflg) values ('SLPYRD', '" + WH + "', 1)",
            "insert into locmst (stoloc, wh_id, arecod) values ('SLPDOOR', '" + WH + "', 'SLPYRD')",
            "insert into locmst (stoloc, wh_id, arecod) values ('SLPDOOR2', '" + WH + "', 'SLPYRD')",
            "insert into trlr (trlr_id, trlr_num, carcod, trlr_stat, yard_loc, yard_loc_wh_id) values ('SLPT2', 'SLPTN2', 'SLPCAR', 'O', 'SLPDOOR2', '" + WH + "')");
        out = new Term("SLPTN\n\nSLPNOLOC\n\nSLPDOOR\nY\n").open("PICKUP_TRLR");
        // The in-transit trailer id is read before ctx clears it; it must be SLPT1, the trailer
        // numbered SLPTN, not SLPT2.
        String held = first("select value from device_context where dev_varnam = 'in_transit_trlr_id' and devcod = 'SLPDEV'");
        sql(ctx);
        shows(out, "carcod: SLPCAR", "dspsrcloc: SLPDOOR", "trltyp: SLPTYP", "errInvalidLocnum", "dlgOkToMoveTrailer", "[DEPOSIT_TRLR]");
        assertTrue(out, !out.contains("err10490"));
        assertEquals("SLPT1", held);
    }

    /**
     * With PRCS_PTS_DTL.InitialRun and PUT_TO_STORE.skploc both "0" and no put-to-store details
     * prepared, the screen must hand the flow on until DEPOSIT_A is drawn.
     */
    @Test
    public void processPutToStoreDetailWithoutDetailsGoesToLoadSplit() throws Exception {
        // no bookmark of details left: back to the load split, which deposits (DEPOSIT_A, another range)
        String out = new Term("\n").var("PRCS_PTS_DTL.InitialRun", "0").var("PUT_TO_STORE.skploc", "0").open("PRCS_PTS_DTL");
        assertTrue(out, out.contains("[DEPOSIT_A]"));
    }

    /**
     * Mode 1 with part SLPP1, client '----', unit CS and quantity 2 makes the screen look up
     * SLPP1's footprint. The test checks only that no ERROR is printed and that [PRCS_PTS_DTL]
     * isn't drawn.
     */
    @Test
    public void processUomLooksUpUnitsOfCasesAndLeaves() throws Exception {
        Term t = new Term("").var("PRCS_UOM.mode", "1").var("PRCS_UOM.prtnum", "SLPP1").var("PRCS_UOM.prt_client_id", "----")
                .var("PRCS_UOM.uomcod", "CS").var("PRCS_UOM.untqty", "2");
        String out = t.open("PRCS_UOM");
        // a screen without fields: it computes on entry and returns (the stand-in's formReturn lets
        // the entry action run on to its final clearForm, so the result is not left behind)
        assertTrue(out, !out.contains("ERROR"));
        assertTrue(out, !out.contains("[PRCS_UOM]"));
    }

    /**
     * Footprint SLPFT2 gets PL holding 48 and IP holding 6. Keying SLPFT2 on the display of SLPFTP
     * redraws it, and its first row must read PL with uomqty 8 in IP units, since 48 / 6 = 8.
     */
    @Test
    public void partFootprintDisplayShowsUomQuantitiesOfFootprintTypedIn() throws Exception {
        sql("insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty) values ('SLPP1', '----', '" + WH + "', 'SLPFT2', 'PL', 48)",
            "insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty) values ('SLPP1', '----', '" + WH + "', 'SLPFT2', 'IP', 6)");
        String out = new Term("SLPFT2\n").var("PRTFTPDISP.prtnum", "SLPP1").var("PRTFTPDISP.prt_client_id", "----")
                .var("PRTFTPDISP.ftpcod", "SLPFTP").open("PRTFTPDISP");
        // the footprint shown first, then the one typed in
        shows(out.substring(out.indexOf("< SLPFT2")), "uomcodc1: PL", "uomqty1: 8", "child_uom1: IP", "dspuom1: IP");
    }

    /**
     * Area SLPRA has rcvwo_non_fwiflg 1, and SLPDR1 in it is storable and usable. SLPP1 gets
     * rcvsts 'A' and lodlvl 'L'. Its CS row becomes uomlvl 1, and an EA row of 1 unit at uomlvl 0
     * is added beneath it. Loads on SLPDEV are removed first so the device starts empty.
     */
    @Test
    public void partFootprintDisplayFromReceiveWithoutOrderShowsUomQuantities() throws Exception {
        sql("delete from aremst where arecod = 'SLPRA'", "delete from invlod where stoloc = 'SLPDEV'",
            "delete from locmst where stoloc = 'SLPDR1'",
            "insert into aremst (arecod, wh_id, rcvwo_non_fwiflg) values ('SLPRA', '" + WH + "', 1)",
            "insert into locmst (stoloc, wh_id, arecod, stoflg, useflg) values ('SLPDR1', '" + WH + "', 'SLPRA', 1, 1)",
            "update prtmst set rcvsts = 'A', lodlvl = 'L' where prtnum = 'SLPP1'",
            "update prtftp_dtl set uomlvl = 1 where prtnum = 'SLPP1'",
            "insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty, uomlvl) values ('SLPP1', '----', '" + WH + "', 'SLPFTP', 'EA', 1, 0)");
        // the menu's receipt: the location, an unknown part (refused), the part; F5 shows its footprint's uoms
        String out = fromStart("RECEIVE_WITHOUT_ORDER\nSLPDR1\nSLPPX\n\nSLPP1\nF5\n");
        // F5 must show SLPFTP's CS row as 12 with EA as its child unit, its display quantity 12 in
        // EA, and EA on the second row, matching 12 EA to one CS.
        shows(out, "errInvalidPrtnum", "LblFtpcodCaption: SLPFTP", "uomcodc1: CS", "uomqty1: 12", "child_uom1: EA",
              "uomcodd1: CS", "dspqty1: 12", "dspuom1: EA", "uomcodd2: EA");
    }
}
