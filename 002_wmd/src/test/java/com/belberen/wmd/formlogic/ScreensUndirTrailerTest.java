package com.belberen.wmd.formlogic;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.belberen.mtf.terminal.RfTerminal;

/** The trailer screens of U-Z (complete stop, LTL load, pallet position, close trailer). */
public class ScreensUndirTrailerTest extends ScreensUtoZBase {

    @BeforeClass
    public static void rows() throws Exception {
        sql("delete from locmst where stoloc like 'I16D%'", "delete from trlr where trlr_id like 'I16T%'",
            "delete from car_move where car_move_id like 'I16CM%'", "delete from stop where stop_id like 'I16S%'",
            "delete from carhdr where carcod like 'I16C%'", "delete from rcvtrk where trknum like 'I16TK%'", "delete from cardtl where carcod like 'I16C%'", "delete from aremst where arecod = 'I16DCK'");
        sql("insert into locmst (stoloc, wh_id) values ('I16D1', 'I16W')",
            "insert into locmst (stoloc, wh_id, arecod) values ('I16D2', 'I16W', 'I16DCK')",
            "insert into aremst (arecod, wh_id, bldg_id, shp_dck_flg) values ('I16DCK', 'I16W', 'B1', 1)",
            "insert into locmst (stoloc, wh_id) values ('I16D3', 'I16W')",
            "insert into trlr (trlr_id, yard_loc, yard_loc_wh_id, trlr_cod, trlr_stat, carcod) values ('I16T1', 'I16D1', 'I16W', 'SHIP', 'O', 'I16CL')",
            "insert into trlr (trlr_id, yard_loc, yard_loc_wh_id, trlr_cod, trlr_stat) values ('I16T2', 'I16D2', 'I16W', 'RCV', 'O')",
            "insert into car_move (car_move_id, trlr_id, carcod) values ('I16CM1', 'I16T1', 'I16CL')",
            "insert into stop (stop_id, car_move_id, stop_seq, stop_cmpl_flg) values ('I16S2', 'I16CM1', 2, 0)",
            "insert into stop (stop_id, car_move_id, stop_seq, stop_cmpl_flg) values ('I16S1', 'I16CM1', 1, 0)",
            "insert into carhdr (carcod) values ('I16CL')",
            "update trlr set trlr_num = 'I16N1' where trlr_id = 'I16T1'",
            "insert into rcvtrk (trknum, wh_id, trlr_id, rcvtrk_stat) values ('I16TK1', 'I16W', 'I16T2', 'CI')",
            "insert into rcvtrk (trknum, wh_id, trlr_id, rcvtrk_stat) values ('I16TK2', 'I16W', 'I16TNONE', 'CI')",
            "insert into rcvtrk (trknum, wh_id, trlr_id, rcvtrk_stat) values ('I16TK3', 'I16W', 'I16T2', 'EX')", "insert into carhdr (carcod) values ('I16CT')",
            "insert into cardtl (carcod, cartyp) values ('I16CL', 'L')",
            "insert into cardtl (carcod, cartyp) values ('I16CT', 'T')");
    }

    @Test
    public void completeStopCompletesTheLowestOpenStopOfTheTrailerAtTheDoor() throws Exception {
        sql("delete from shipment where ship_id = 'I16SH1'",
            "insert into shipment (ship_id, wh_id, stop_id, shpsts, stgdte) values ('I16SH1', 'I16W', 'I16S1', 'S', sysdate)");
        // an unknown door first, then the door
        RfTerminal t = term("NODOOR\n\nI16D1\nI16SEAL\n\n");
        String out = t.runForm("UNDIR_COMPLETE_STOP");
        shows(out, "< NODOOR", "errInvalidDockDoor", "[COMPLETE_STOP]");
        assertEquals("I16T1", t.getVariable("UNDIR_COMPLETE_STOP.trlr_id"));
        assertEquals("I16S1", t.getVariable("UNDIR_COMPLETE_STOP.stop_id"));
        assertEquals("1", first("select stop_cmpl_flg from stop where stop_id = 'I16S1'"));
        assertEquals("I16SEAL", first("select stop_seal from stop where stop_id = 'I16S1'"));
        sql("update stop set stop_cmpl_flg = 0 where stop_id = 'I16S1'");
    }

    @Test
    public void completeStopWithoutATrailerAtTheDoor() {
        shows(term("I16D3\n\n").runForm("UNDIR_COMPLETE_STOP"), "errNoTrlrAtDoor");
    }

    @Test
    public void loadLtlChecksTheCarrierAndTheTrailerAtTheDoor() {
        // each of the three is refused before the loading (LOAD_LTL_TRLR) opens
        String out = term("NOCAR\nI16CT\nI16CL\nI16D2\n").runForm("UNDIR_LOAD_LTL");
        shows(out, "errInvalidCarcod", "errCarcodNotLtl", "errTrlrIsReceiving");
    }

    @Test
    public void loadLtlLoadsTheStagedLoadsOfTheCarrierOnTheTrailerAtTheDoor() throws Exception {
        sql("delete from aremst where arecod = 'I16STA'", "delete from locmst where stoloc in ('I16D4', 'I16SL', 'RDT001') and wh_id = 'I16W'",
            "delete from shipment where ship_id = 'I16SHL'", "delete from shipment_line where ship_id = 'I16SHL'",
            "delete from invlod where lodnum like 'I16LL_'", "delete from invsub where subnum like 'I16LS_'",
            "delete from invdtl where dtlnum like 'I16LD_'", "delete from pckwrk_hdr where wrkref like 'I16WL_'",
            "delete from pckmov where cmbcod like 'I16CB_'");
        sql("insert into wh (wh_id) select 'I16W' from dual where not exists (select 1 from wh where wh_id = 'I16W')",
            "update cardtl set srvlvl = 'I16SV' where carcod = 'I16CL'",
            "insert into aremst (arecod, wh_id, bldg_id, stgflg) values ('I16STA', 'I16W', 'B1', 1)",
            "insert into locmst (stoloc, wh_id, arecod) values ('I16SL', 'I16W', 'I16STA')",
            "insert into locmst (stoloc, wh_id, arecod) values ('I16D4', 'I16W', 'I16DCK')",
            "insert into locmst (stoloc, wh_id, arecod) values ('RDT001', 'I16W', 'I16STA')",
            "insert into trlr (trlr_id, trlr_num, yard_loc, yard_loc_wh_id, trlr_cod, trlr_stat, carcod) values ('I16T4', 'I16N4', 'I16D4', 'I16W', 'SHIP', 'O', 'I16CL')",
            "insert into shipment (ship_id, wh_id, shpsts, carcod, srvlvl) values ('I16SHL', 'I16W', 'R', 'I16CL', 'I16SV')");
        for (int i = 1; i <= 2; i++) {
            sql("insert into shipment_line (ship_id, ship_line_id, wh_id) values ('I16SHL', 'I16SLL" + i + "', 'I16W')",
                "insert into invlod (lodnum, stoloc, wh_id) values ('I16LL" + i + "', 'I16SL', 'I16W')",
                "insert into invsub (subnum, lodnum) values ('I16LS" + i + "', 'I16LL" + i + "')",
                "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts, ship_line_id, wrkref) values ('I16LD" + i
                    + "', 'I16LS" + i + "', 'I16P1', '----', 2, 'A', 'I16SLL" + i + "', 'I16WL" + i + "')",
                "insert into pckwrk_hdr (wrkref, wrktyp, pcksts, cmbcod, wh_id) values ('I16WL" + i + "', 'P', 'C', 'I16CB" + i + "', 'I16W')",
                "insert into pckmov (cmbcod, seqnum, stoloc, wh_id) values ('I16CB" + i + "', 1, 'I16SL', 'I16W')");
        }
        // carrier and door, both staged loads picked up, done (F6), then door and load for each at the deposit
        try {
            String out = term("I16CL\nI16D4\nI16LL1\nI16LL2\nF6\nI16D4\nI16LL1\nI16D4\nI16LL2\n", "INIT_POLICIES.veh_lod_limit=0").runForm("UNDIR_LOAD_LTL");
            shows(out, "[LOAD_LTL_TRLR_DEPOSIT]", "LabelTrlrNum: I16N4");
            assertEquals("2", first("select count(*) from invlod where lodnum like 'I16LL_' and stoloc = 'I16T4'"));
        }
        finally {
            sql("delete from trlr where trlr_id = 'I16T4'", "delete from invlod where lodnum like 'I16LL_'");
        }
    }

    @Test
    public void palletPositionShowsThePlanOfTheTrailerAtTheDoor() throws Exception {
        sql("delete from trlr_plan where trlr_id = 'I16T1'", "delete from trlr_plan_line where trlr_plan_id = 'I16TP1'",
            "insert into trlr_plan (trlr_plan_id, trlr_id, wh_id) values ('I16TP1', 'I16T1', 'I16W')",
            "insert into trlr_plan_line (trlr_plan_id, pallet_pos_pctl, picked_lpn, hgt, orientation) values ('I16TP1', '1', 'I16L1', 'A', 'N')",
            "insert into trlr_plan_line (trlr_plan_id, pallet_pos_pctl, picked_lpn, hgt, orientation) values ('I16TP1', '2', 'I16L2', 'B', 'S')");
        RfTerminal t = term("I16D1\n\n\n\n");
        shows(t.runForm("UNDIR_PALLET_POSITION"), "I16L1 I16CL     I16N1 1-AN", "I16L2 I16CL     I16N1 2-BS");
        assertEquals("I16T1", t.getVariable("PALLET_POSITION_DISPLAY.trlr_id"));
        shows(term("\n\n\nI16L2\n").runForm("UNDIR_PALLET_POSITION"), "I16L1 I16CL     I16N1 1-AN");
    }

    @Test
    public void palletPositionNeedsADoorOrCarrierWithTrailerOrLoad() {
        String out = term("\n\n\n\n\n\n\n\nI16L1\n").runForm("UNDIR_PALLET_POSITION");
        shows(out, "errInputRqd", "[PALLET_POSITION_DISPLAY]");
        shows(term("\nI16CL\n\n\n").runForm("UNDIR_PALLET_POSITION"), "errTrlrnumRqd");
    }

    @Test
    public void closeTrailerHandsTheShippingTrailerAtTheDoorToCloseTrailer() {
        RfTerminal t = term("I16D1\n\n");
        String out = t.runForm("UNDIR_CLOSE_TRLR");
        shows(out, "[CLOSE_TRLR]");
        assertEquals("I16T1", t.getVariable("CLOSE_TRLR.trlr_id"));
        assertEquals("I16CM1", t.getVariable("UNDIR_CLOSE_TRLR.carmov"));
    }

    @Test
    public void closeTrailerRejectsAReceivingTrailerAndAnUnknownCarrierMove() {
        shows(term("I16D2\n").runForm("UNDIR_CLOSE_TRLR"), "errNotShippingTrlr");
        shows(term("\nNOMOVE\n").runForm("UNDIR_CLOSE_TRLR"), "errInvalidCarMoveId");
    }

    @Test
    public void loadTrailerFillsTheTrailerAndLowestOpenStopOfTheCarrierMove() {
        // no stop has inventory yet: the lowest open stop by sequence
        RfTerminal t = term("\nI16CM1\n");
        String out = t.runForm("UNDIR_LOAD_TRAILER");
        assertEquals("I16S1", t.getVariable("UNDIR_LOAD_TRAILER.stop_id"));
        assertEquals("I16D1", t.getVariable("UNDIR_LOAD_TRAILER.yard_loc"));
        assertEquals("I16N1", t.getVariable("UNDIR_LOAD_TRAILER.trlr_num"));
        shows(term("\nNOMOVE\n").runForm("UNDIR_LOAD_TRAILER"), "errInvalidCarMoveId");
    }

    @Test
    public void loadTrailerLoadsTheStagedLoadsOfTheStopOntoTheTrailer() throws Exception {
        inventory();
        sql("delete from prtmst where prtnum = 'I16TP'", "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, lodlvl) values ('I16TP', '----', 'I16W', 'L')",
            "delete from aremst where arecod = 'I16STB'", "delete from locmst where stoloc in ('I16SB', 'RDT001') and wh_id = 'I16W'",
            "delete from shipment where ship_id = 'I16SHT'", "delete from shipment_line where ship_id = 'I16SHT'",
            "delete from invlod where lodnum like 'I16TL_'", "delete from invsub where subnum like 'I16TS_'", "delete from invdtl where dtlnum like 'I16TD_'",
            "delete from pckwrk_hdr where wrkref like 'I16WT_'", "delete from pckmov where cmbcod like 'I16CT_'",
            "insert into aremst (arecod, wh_id, bldg_id, stgflg) values ('I16STB', 'I16W', 'B1', 1)",
            "insert into locmst (stoloc, wh_id, arecod) values ('I16SB', 'I16W', 'I16STB')",
            "insert into locmst (stoloc, wh_id, arecod) values ('RDT001', 'I16W', 'I16STB')",
            "insert into shipment (ship_id, wh_id, stop_id, shpsts) values ('I16SHT', 'I16W', 'I16S1', 'R')",
            "insert into rftmst (devcod, wh_id, vehtyp) select 'RDT001', 'I16W', 'I16LT' from dual where not exists (select 1 from rftmst where devcod = 'RDT001')");
        for (int i = 1; i <= 2; i++) {
            sql("insert into shipment_line (ship_id, ship_line_id, wh_id) values ('I16SHT', 'I16SLT" + i + "', 'I16W')",
                "insert into invlod (lodnum, stoloc, wh_id) values ('I16TL" + i + "', 'I16SB', 'I16W')",
                "insert into invsub (subnum, lodnum) values ('I16TS" + i + "', 'I16TL" + i + "')",
                "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts, ship_line_id, wrkref) values ('I16TD" + i
                    + "', 'I16TS" + i + "', 'I16TP', '----', 2, 'A', 'I16SLT" + i + "', 'I16WT" + i + "')",
                "insert into pckwrk_hdr (wrkref, wrktyp, pcksts, cmbcod, wh_id) values ('I16WT" + i + "', 'P', 'C', 'I16CT" + i + "', 'I16W')",
                "insert into pckmov (cmbcod, seqnum, stoloc, wh_id) values ('I16CT" + i + "', 1, 'I16SB', 'I16W')");
        }
        // the carrier move and its stop, both staged loads picked up onto the device (signed on), then the door and each load at the deposit
        try {
            shows(term("\nI16CM1\n\nI16TL1\nI16TL2\nI16D1\nI16TL1\nI16TL2\n", "INIT_POLICIES.veh_lod_limit=0").runForm("UNDIR_LOAD_TRAILER"), "[LOAD_TRLR_DEPOSIT]");
            assertEquals("2", first("select count(*) from invlod where lodnum like 'I16TL_' and stoloc = 'I16T1'"));
        }
        finally {
            sql("delete from invlod where lodnum like 'I16TL_'", "delete from shipment where ship_id = 'I16SHT'",
                "delete from rftmst where devcod = 'RDT001' and vehtyp = 'I16LT'");
        }
    }

    @Test
    public void dispatchTrailerDispatchesTheTrailerAtTheDoor() throws Exception {
        RfTerminal t = term("I16D1\nI16TRC\nI16LIC\nI16DRV\nY\n");
        shows(t.runForm("UNDIR_DISPATCH_TRAILER"), "LblTrlrnum: I16N1", "LblCarmov: I16CM1", "dlgOkToDispatchTrlr");
        String stat = first("select trlr_stat from trlr where trlr_id = 'I16T1'");
        sql("update trlr set trlr_stat = 'O', yard_loc = 'I16D1' where trlr_id = 'I16T1'");
        assertEquals("D", stat);
        shows(term("NODOOR\n").runForm("UNDIR_DISPATCH_TRAILER"), "errInvalidLocnum");
    }

    @Test
    public void dispatchTrailerFromAMasterReceiptDispatchesATemperatureControlledTrailerOnItsConfirmedAssetTag() throws Exception {
        sql("delete from trlr where trlr_id = 'I16T5'", "delete from rcvtrk where trknum = 'I16TK5'",
            "insert into trlr (trlr_id, trlr_num, yard_loc, yard_loc_wh_id, stoloc_wh_id, trlr_cod, trlr_stat, asset_tag, temp_flg)"
                + " values ('I16T5', 'I16N5', 'I16D5', 'I16W', 'I16W', 'RCV', 'C', 'I16AT', 1)",
            "insert into rcvtrk (trknum, wh_id, trlr_id, rcvtrk_stat) values ('I16TK5', 'I16W', 'I16T5', 'EX')");
        // no car move, tractor, licence, driver, the asset tag confirmed, dispatch
        RfTerminal t = caller(term("\nI16TRC\nI16LIC\nI16DRV\nI16AT\nY\n", "UNLOAD_MASTER_RECEIPT.trknum=I16TK5"), "UNLOAD_MASTER_RECEIPT");
        String out = t.runForm("UNDIR_DISPATCH_TRAILER");
        String stat = first("select trlr_stat from trlr where trlr_id = 'I16T5'");
        sql("delete from trlr where trlr_id = 'I16T5'", "delete from rcvtrk where trknum = 'I16TK5'");
        shows(out, "dlgOkToDispatchTrlr");
        assertEquals(out, "D", stat);
    }

    @Test
    public void unloadTrailerMovesTheLoadOffTheTrailer() throws Exception {
        sql("delete from invlod where lodnum = 'I16UL'", "delete from invsub where subnum = 'I16US'", "delete from invdtl where dtlnum = 'I16UD'",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I16UL', 'I16T2', 'I16W')",
            "insert into invsub (subnum, lodnum) values ('I16US', 'I16UL')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts) values ('I16UD', 'I16US', 'I16P1', '----', 3, 'A')");
        // an unknown id first, then the load to a location typed
        String out = term("I16L1\n\nI16UL\nI16D3\nY\n").runForm("UNDIR_UNLOAD_TRAILER");
        shows(out, "ERROR -1403", "LblUnldtrlrFld3: I16D2", "dlgOkToUnloadTrlr");
        assertEquals("I16D3", first("select stoloc from invlod where lodnum = 'I16UL'"));
    }

    @Test
    public void unloadTrailerPutsAnUnloadedCaseOnTheLoadScanned() throws Exception {
        sql("delete from invlod where lodnum in ('I16UL3', 'I16UNL')", "delete from invsub where subnum in ('I16US3', 'I16US4')",
            "delete from invdtl where dtlnum in ('I16UD3', 'I16UD4')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I16UL3', 'I16T2', 'I16W')",
            "insert into invsub (subnum, lodnum) values ('I16US3', 'I16UL3')", "insert into invsub (subnum, lodnum) values ('I16US4', 'I16UL3')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts) values ('I16UD3', 'I16US3', 'I16P1', '----', 3, 'A')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts) values ('I16UD4', 'I16US4', 'I16P1', '----', 4, 'A')");
        // a case of the trailer's load to a location: the trailer's own load is refused as its new load, a new id is taken
        shows(term("I16US3\nI16D3\nI16UL3\n\nI16UNL\nY\n").runForm("UNDIR_UNLOAD_TRAILER"), "ERROR -1403", "dlgOkToUnloadTrlr");
        assertEquals("I16UNL I16D3", first("select l.lodnum || ' ' || l.stoloc from invlod l, invsub s where s.subnum = 'I16US3' and l.lodnum = s.lodnum"));
        assertEquals("I16T2", first("select stoloc from invlod where lodnum = 'I16UL3'"));
    }

    @Test
    public void unloadMasterReceiptUnloadsTheTruckAndClosesItsTrailer() throws Exception {
        sql("delete from aremst where arecod = 'I16STG'", "delete from locmst where stoloc = 'I16STG1'",
            "insert into aremst (arecod, wh_id, expflg) values ('I16STG', 'I16W', 1)",
            "insert into locmst (stoloc, wh_id, arecod) values ('I16STG1', 'I16W', 'I16STG')",
            "update rcvtrk set rec_loc = null, rcvtrk_stat = 'CI' where trknum = 'I16TK1'", "update trlr set trlr_stat = 'O' where trlr_id = 'I16T2'",
            "delete from rcvtrk where trknum = 'I16TK4'", "insert into rcvtrk (trknum, wh_id, trlr_id, rcvtrk_stat) values ('I16TK4', 'I16W', 'I16T2', 'CI')");
        // an unknown destination is refused before the question; the trailer closes after its second truck
        String out = term("I16TK1\nNOLOC\n\nI16STG1\nY\nI16TK4\nI16STG1\nY\nN\n").runForm("UNLOAD_MASTER_RECEIPT");
        shows(out, "errInvalidLocnum");
        assertEquals(2, out.split("dlgOkToUnloadMstRcp", -1).length - 1);
        assertEquals(true, out.indexOf("dlgOkToDispatchTrlr") > out.lastIndexOf("dlgOkToUnloadMstRcp"));
        assertEquals("I16STG1 I16STG1", first("select listagg(rec_loc, ' ') within group (order by trknum) from rcvtrk where trknum in ('I16TK1', 'I16TK4')"));
        assertEquals("C", first("select trlr_stat from trlr where trlr_id = 'I16T2'"));
    }

    @Test
    public void unloadMasterReceiptShowsTheErrorWhenItsTrailerDoesNotClose() throws Exception {
        sql("delete from aremst where arecod = 'I16STG'", "delete from locmst where stoloc = 'I16STG1'",
            "insert into aremst (arecod, wh_id, expflg) values ('I16STG', 'I16W', 1)",
            "insert into locmst (stoloc, wh_id, arecod) values ('I16STG1', 'I16W', 'I16STG')", "delete from rcvtrk where trknum = 'I16TK4'",
            "update rcvtrk set rec_loc = null, rcvtrk_stat = 'CI' where trknum = 'I16TK1'", "update trlr set trlr_stat = 'C' where trlr_id = 'I16T2'");
        // the last truck of a trailer that is closed already: the unload is done, the failed close is shown
        String out = term("I16TK1\nI16STG1\nY\n\n").runForm("UNLOAD_MASTER_RECEIPT");
        sql("update trlr set trlr_stat = 'O' where trlr_id = 'I16T2'");
        shows(out, "dlgOkToUnloadMstRcp", "ERROR -1403");
        assertEquals("I16STG1", first("select rec_loc from rcvtrk where trknum = 'I16TK1'"));
    }

    @Test
    public void unloadMasterReceiptChecksTheTruckAndItsTrailer() throws Exception {
        sql("update rcvtrk set rec_loc = null, rcvtrk_stat = 'CI' where trknum = 'I16TK1'");
        RfTerminal t = term("I16TK1\n");
        String out = t.runForm("UNLOAD_MASTER_RECEIPT");
        assertEquals("I16D2", t.getVariable("UNLOAD_MASTER_RECEIPT.rec_loc"));
        out = term("NOTRK\n\nI16TK3\n\nI16TK2\n").runForm("UNLOAD_MASTER_RECEIPT");
        shows(out, "errInvalidTrknum", "errNoMoveMstrRcpt", "errNoTrlrMstrRcpt");
    }
}
