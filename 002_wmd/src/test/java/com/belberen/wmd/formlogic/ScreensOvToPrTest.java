package com.belberen.wmd.formlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Screens PALBLD*, PALLET_POSITION_DISPLAY, PICKUP_TRLR, PRCS_PTS_DTL, PRCS_UOM, PRTFTPDISP; OVERRIDE_PAL is opened from LOAD_TRLR_DEPOSIT in ScreensLaToLoTest. */
public class ScreensOvToPrTest extends ScreensLtoPBase {

    @Before
    public void rows() throws Exception {
        sql("delete from trlr where trlr_id like 'I14%'", "delete from trlr_plan where trlr_plan_id like 'I14%'",
            "delete from trlr_plan_line where trlr_plan_id like 'I14%'", "delete from prtftp_dtl where prtnum like 'I14%'",
            "delete from prtmst where prtnum like 'I14%'", "delete from prtftp where prtnum like 'I14%'",
            "insert into trlr (trlr_id, trlr_num, carcod, trlr_stat, trlr_typ, yard_loc, yard_loc_wh_id, trlr_size) values ('I14T1', 'I14TN', 'I14CAR', 'O', 'I14TYP', 'I14DOOR', '" + WH + "', '53')",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, stkuom) values ('I14P1', '----', '" + WH + "', 'EA')",
            "insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('I14P1', '----', '" + WH + "', 'I14FTP', 1)",
            "insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty) values ('I14P1', '----', '" + WH + "', 'I14FTP', 'CS', 12)");
    }

    @Test
    public void palletBuildBuildsPalletAndTakesItOntoDevice() throws Exception {
        sql("delete from locmst where stoloc = 'I14PB'", "delete from invlod where lodnum like 'I14B%'",
            "delete from invsub where subnum like 'I14B%'", "delete from invdtl where dtlnum like 'I14B%'",
            "insert into locmst (stoloc, wh_id) values ('I14PB', '" + WH + "')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I14B1', 'I14PB', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('I14B1', 'I14BS1')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty) values ('I14BS1', 'I14BD1', 'I14P1', '----', 5)",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I14B2', 'I14PB', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('I14B2', 'I14BS2')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty) values ('I14BS2', 'I14BD2', 'I14P1', '----', 3)");
        String out = new Term("I14NOLOC\n\n").open("PALBLD_ENT");
        assertTrue(out, out.contains("errInvalidLocnum"));
        out = new Term("I14PB\nI14NOID\n\nI14BS1\nP1\nI14BPAL\n").open("PALBLD_ENT");
        assertTrue(out, out.contains("ERROR -1403"));
        assertEquals("I14BPAL I14PB", first("select l.lodnum || ' ' || l.stoloc from invlod l, invsub s where s.subnum = 'I14BS1' and l.lodnum = s.lodnum"));
        // the detail built onto the pallet has its next location to go to: the pallet taken onto the device is deposited
        sql("delete from invmov where lodnum = 'I14BD1'", "insert into invmov (lodnum, lodlvl, seqnum, stoloc, wh_id) values ('I14BD1', 'D', 1, 'I14PB', '" + WH + "')");
        out = new Term("I14BPAL\n").var("PALBLD_ENT.stoloc_translated", "I14PB").open("PALBLD_DEP");
        sql("delete from invmov where lodnum = 'I14BD1'");
        assertTrue(out, out.contains("[DEPOSIT_A]"));
        assertEquals("I14DEV", first("select stoloc from invlod where lodnum = 'I14BPAL'"));
    }

    @Test
    public void palletPositionDisplayListsTrailerPlan() throws Exception {
        sql("insert into trlr_plan (trlr_plan_id, trlr_id) values ('I14TP1', 'I14T1')",
            "insert into trlr_plan_line (trlr_plan_id, picked_lpn, pallet_pos_pctl, hgt, orientation) values ('I14TP1', 'I14L1', '3', '1', 'N')");
        Term t = new Term("\n").var("PALLET_POSITION_DISPLAY.trlr_id", "I14T1").var("PALLET_POSITION_DISPLAY.lodnum", "I14L1");
        String out = t.open("PALLET_POSITION_DISPLAY");
        assertTrue(out, out.contains("lodnum: I14L1"));
        assertEquals("I14L1 I14CAR     I14TN 3-1N", t.t.getVariable("PALLET_POSITION_DISPLAY.list"));
    }

    @Test
    public void pickupTrailerTakesTheTrailerFromItsYardLocation() throws Exception {
        String out = new Term("I14NOTN\n").open("PICKUP_TRLR");
        assertTrue(out, out.contains("errInvalidTrlr_num"));
        // trailer I14TN stands at I14DOOR of a yard area; another trailer at I14DOOR2; an unknown location first
        String ctx = "delete from device_context where dev_varnam = 'in_transit_trlr_id' and devcod = 'I14DEV'";
        sql(ctx, "delete from aremst where arecod = 'I14YRD'", "delete from locmst where stoloc in ('I14DOOR', 'I14DOOR2')",
            "insert into aremst (arecod, wh_id, yrdflg) values ('I14YRD', '" + WH + "', 1)",
            "insert into locmst (stoloc, wh_id, arecod) values ('I14DOOR', '" + WH + "', 'I14YRD')",
            "insert into locmst (stoloc, wh_id, arecod) values ('I14DOOR2', '" + WH + "', 'I14YRD')",
            "insert into trlr (trlr_id, trlr_num, carcod, trlr_stat, yard_loc, yard_loc_wh_id) values ('I14T2', 'I14TN2', 'I14CAR', 'O', 'I14DOOR2', '" + WH + "')");
        out = new Term("I14TN\n\nI14NOLOC\n\nI14DOOR\nY\n").open("PICKUP_TRLR");
        String held = first("select value from device_context where dev_varnam = 'in_transit_trlr_id' and devcod = 'I14DEV'");
        sql(ctx);
        shows(out, "carcod: I14CAR", "dspsrcloc: I14DOOR", "trltyp: I14TYP", "errInvalidLocnum", "dlgOkToMoveTrailer", "[DEPOSIT_TRLR]");
        assertTrue(out, !out.contains("err10490"));
        assertEquals("I14T1", held);
    }

    @Test
    public void processPutToStoreDetailWithoutDetailsGoesToLoadSplit() throws Exception {
        // no bookmark of details left: back to the load split, which deposits (DEPOSIT_A, another range)
        String out = new Term("\n").var("PRCS_PTS_DTL.InitialRun", "0").var("PUT_TO_STORE.skploc", "0").open("PRCS_PTS_DTL");
        assertTrue(out, out.contains("[DEPOSIT_A]"));
    }

    @Test
    public void processUomLooksUpUnitsOfCasesAndLeaves() throws Exception {
        Term t = new Term("").var("PRCS_UOM.mode", "1").var("PRCS_UOM.prtnum", "I14P1").var("PRCS_UOM.prt_client_id", "----")
                .var("PRCS_UOM.uomcod", "CS").var("PRCS_UOM.untqty", "2");
        String out = t.open("PRCS_UOM");
        // a screen without fields: it computes on entry and returns (the stand-in's formReturn lets
        // the entry action run on to its final clearForm, so the result is not left behind)
        assertTrue(out, !out.contains("ERROR"));
        assertTrue(out, !out.contains("[PRCS_UOM]"));
    }

    @Test
    public void partFootprintDisplayFromReceiveWithoutOrderShowsUomQuantities() throws Exception {
        sql("delete from aremst where arecod = 'I14RA'", "delete from invlod where stoloc = 'I14DEV'",
            "delete from locmst where stoloc = 'I14DR1'",
            "insert into aremst (arecod, wh_id, rcvwo_non_fwiflg) values ('I14RA', '" + WH + "', 1)",
            "insert into locmst (stoloc, wh_id, arecod, stoflg, useflg) values ('I14DR1', '" + WH + "', 'I14RA', 1, 1)",
            "update prtmst set rcvsts = 'A', lodlvl = 'L' where prtnum = 'I14P1'",
            "update prtftp_dtl set uomlvl = 1 where prtnum = 'I14P1'",
            "insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty, uomlvl) values ('I14P1', '----', '" + WH + "', 'I14FTP', 'EA', 1, 0)");
        // the menu's receipt: the location, an unknown part (refused), the part; F5 shows its footprint's uoms
        String out = fromStart("RECEIVE_WITHOUT_ORDER\nI14DR1\nI14PX\n\nI14P1\nF5\n");
        shows(out, "errInvalidPrtnum", "LblFtpcodCaption: I14FTP", "uomcodc1: CS", "uomqty1: 12", "child_uom1: EA",
              "uomcodd1: CS", "dspqty1: 12", "dspuom1: EA", "uomcodd2: EA");
    }
}
