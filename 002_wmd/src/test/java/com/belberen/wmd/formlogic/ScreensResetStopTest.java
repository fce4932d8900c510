package com.belberen.wmd.formlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.belberen.mtf.terminal.RfTerminal;

/** Screens RESET_HOME_WORK_AREA, RESET_VEHICLE_TYPE, RESET_RFID_READER, STOP_SEAL, STAGING_LANE, TIMED_OUT. */
public class ScreensResetStopTest extends ScreensQtoTBase {

    private static RfTerminal dev(String input) throws Exception {
        RfTerminal t = term(input);
        t.getSession().setGlobalVar("DEVCOD", "I15DEV");
        return t;
    }

    @Test
    public void resetHomeWorkAreaShowsAndChangesDeviceHomeArea() throws Exception {
        sql("delete from rftmst where devcod = 'I15DEV'",
            "insert into rftmst (devcod, wh_id, hmewrkare) values ('I15DEV', '" + WH + "', 'I15HA1')");
        String out = dev("I15HA2\nY\n\n\n").runForm("RESET_HOME_WORK_AREA");
        assertTrue(out, out.contains("> hmewrkare: I15HA1"));
        assertTrue(out, out.contains("stsUpdateComplete"));
        assertEquals("I15HA2", first("select hmewrkare from rftmst where devcod = 'I15DEV'"));
    }

    @Test
    public void resetHomeWorkAreaAnsweredNoStepsBackUnchanged() throws Exception {
        sql("delete from rftmst where devcod = 'I15DEV'",
            "insert into rftmst (devcod, wh_id, hmewrkare) values ('I15DEV', '" + WH + "', 'I15HA1')");
        String out = dev("I15HA2\nN\n\n\n").runForm("RESET_HOME_WORK_AREA");
        assertTrue(out, !out.contains("stsUpdateComplete") && !out.contains("errUpdateFailed"));
        assertEquals("I15HA1", first("select hmewrkare from rftmst where devcod = 'I15DEV'"));
    }

    @Test
    public void resetVehicleTypeSetsTypeAndLoadLimit() throws Exception {
        sql("delete from rftmst where devcod = 'I15DEV'", "delete from vehtyp where vehtyp_id = 'I15VT2'",
            "insert into rftmst (devcod, wh_id, vehtyp) values ('I15DEV', '" + WH + "', 'I15VT1')",
            "insert into vehtyp (vehtyp_id, veh_lod_limit) values ('I15VT2', 3)");
        RfTerminal t = dev("I15VT2\n\n");
        String out = t.runForm("RESET_VEHICLE_TYPE");
        assertTrue(out, out.contains("stsVehChanged"));
        assertEquals("3", t.getVariable("INIT_POLICIES.veh_lod_limit"));
        assertEquals("I15VT2", first("select vehtyp from rftmst where devcod = 'I15DEV'"));
    }

    @Test
    public void resetVehicleTypeUnknownTypeFails() throws Exception {
        sql("delete from rftmst where devcod = 'I15DEV'",
            "insert into rftmst (devcod, wh_id, vehtyp) values ('I15DEV', '" + WH + "', 'I15VT1')");
        String out = dev("I15NOVT\n\n").runForm("RESET_VEHICLE_TYPE");
        assertTrue(out, out.contains("errUpdateFailed"));
        assertTrue(out, !out.contains("stsVehChanged"));
        assertEquals("I15VT1", first("select vehtyp from rftmst where devcod = 'I15DEV'"));
    }

    @Test
    public void resetRfidReaderReplacesReader() throws Exception {
        sql("delete from devmst_reader where devcod = 'I15DEV'",
            "insert into devmst_reader (devcod, reader_id) values ('I15DEV', 'I15R1')");
        String out = dev("I15R2\nY\n\n\n").runForm("RESET_RFID_READER");
        assertTrue(out, out.contains("> Lblrfid: I15R1"));
        assertTrue(out, out.contains("stsUpdateComplete"));
        assertEquals("I15R2", first("select reader_id from devmst_reader where devcod = 'I15DEV'"));
    }

    @Test
    public void closeTrailerSplitsTheUnloadedShipmentsOfItsStops() throws Exception {
        sql("delete from locmst where stoloc like 'I15SP%'", "delete from aremst where arecod like 'I15SP%'",
            "delete from trlr where trlr_id = 'I15SPT'", "delete from car_move where car_move_id = 'I15SPCM'",
            "delete from stop where stop_id = 'I15SPS'", "delete from cardtl where carcod = 'I15SPC'",
            "delete from shipment where stop_id = 'I15SPS' or ship_id = 'I15SPSH'", "delete from mnu_opt where opt_nam = 'mnuitmShpSpltOpr'",
            "delete from shipment_line where ship_line_id like 'I15SPL%'", "delete from invlod where lodnum like 'I15SPLD%'",
            "delete from invsub where subnum like 'I15SPS%'", "delete from invdtl where dtlnum like 'I15SPD%'",
            "insert into aremst (arecod, wh_id, stgflg, shp_dck_flg) values ('I15SPSTG', '" + WH + "', 1, 0)",
            "insert into aremst (arecod, wh_id, stgflg, shp_dck_flg) values ('I15SPDCK', '" + WH + "', 0, 1)",
            "insert into locmst (stoloc, wh_id, arecod) values ('I15SPLANE', '" + WH + "', 'I15SPSTG')",
            "insert into locmst (stoloc, wh_id, arecod) values ('I15SPDOOR', '" + WH + "', 'I15SPDCK')",
            "insert into trlr (trlr_id, yard_loc, yard_loc_wh_id, trlr_cod, trlr_stat, carcod) values ('I15SPT', 'I15SPDOOR', '" + WH + "', 'SHIP', 'O', 'I15SPC')",
            "insert into car_move (car_move_id, trlr_id, carcod) values ('I15SPCM', 'I15SPT', 'I15SPC')",
            "insert into cardtl (carcod, cartyp) values ('I15SPC', 'T')",
            "insert into stop (stop_id, car_move_id, stop_seq, stop_cmpl_flg) values ('I15SPS', 'I15SPCM', 1, 0)",
            "insert into shipment (ship_id, wh_id, stop_id, shpsts, carcod) values ('I15SPSH', '" + WH + "', 'I15SPS', 'L', 'I15SPC')",
            "insert into mnu_opt (mnu_grp, srtseq, opt_nam) values ('I15MNU', 1, 'mnuitmShpSpltOpr')");
        // line 1 is loaded on the trailer, line 2 still stands at the door
        for (int i = 1; i <= 2; i++) {
            sql("insert into shipment_line (ship_id, ship_line_id) values ('I15SPSH', 'I15SPL" + i + "')",
                "insert into invlod (lodnum, stoloc, wh_id) values ('I15SPLD" + i + "', '" + (i == 1 ? "I15SPT" : "I15SPDOOR") + "', '" + WH + "')",
                "insert into invsub (lodnum, subnum) values ('I15SPLD" + i + "', 'I15SPS" + i + "')",
                "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty, ship_line_id) values ('I15SPS" + i + "', 'I15SPD" + i + "', 'I15P1', '----', 2, 'I15SPL" + i + "')");
        }
        String out = term("I15SPDOOR\n\nY\nI15SPDOOR\n\nI15SPLANE\nI15SEAL\n\n").runForm("UNDIR_CLOSE_TRLR");
        shows(out, "dlgOkToSplitShipmentCmplStop", "[STAGING_LANE]", "errStgLan", "[STOP_SEAL]", "dlgShipmentSplitDone", "[CLOSE_TRLR]");
        assertEquals("I15SPSH", first("select ship_id from shipment_line where ship_line_id = 'I15SPL1'"));
        String newShipment = first("select ship_id from shipment_line where ship_line_id = 'I15SPL2'");
        assertEquals(null, first("select stop_id from shipment where ship_id = '" + newShipment + "'"));
        assertEquals("I15SPLANE", first("select stoloc from invlod where lodnum = 'I15SPLD2'"));
        assertEquals("I15SEAL", first("select stop_seal from stop where stop_id = 'I15SPS'"));
    }

    @Test
    public void closeTrailerSplitsTheFirstShipmentOfAStopWhoseShipmentsAreEachLoadedOrNot() throws Exception {
        sql("delete from locmst where stoloc like 'I15SQ%'", "delete from aremst where arecod like 'I15SQ%'",
            "delete from trlr where trlr_id = 'I15SQT'", "delete from car_move where car_move_id = 'I15SQCM'",
            "delete from stop where stop_id = 'I15SQS'", "delete from cardtl where carcod = 'I15SQC'",
            "delete from shipment where stop_id = 'I15SQS' or ship_id like 'I15SQSH%'", "delete from mnu_opt where opt_nam = 'mnuitmShpSpltOpr'",
            "delete from shipment_line where ship_line_id like 'I15SQL%'", "delete from invlod where lodnum like 'I15SQLD%'",
            "delete from invsub where subnum like 'I15SQB%'", "delete from invdtl where dtlnum like 'I15SQD%'",
            "insert into aremst (arecod, wh_id, stgflg, shp_dck_flg) values ('I15SQSTG', '" + WH + "', 1, 0)",
            "insert into aremst (arecod, wh_id, stgflg, shp_dck_flg) values ('I15SQDCK', '" + WH + "', 0, 1)",
            "insert into locmst (stoloc, wh_id, arecod) values ('I15SQLANE', '" + WH + "', 'I15SQSTG')",
            "insert into locmst (stoloc, wh_id, arecod) values ('I15SQDOOR', '" + WH + "', 'I15SQDCK')",
            "insert into trlr (trlr_id, yard_loc, yard_loc_wh_id, trlr_cod, trlr_stat, carcod) values ('I15SQT', 'I15SQDOOR', '" + WH + "', 'SHIP', 'O', 'I15SQC')",
            "insert into car_move (car_move_id, trlr_id, carcod) values ('I15SQCM', 'I15SQT', 'I15SQC')",
            "insert into cardtl (carcod, cartyp) values ('I15SQC', 'T')",
            "insert into stop (stop_id, car_move_id, stop_seq, stop_cmpl_flg) values ('I15SQS', 'I15SQCM', 1, 0)",
            "insert into mnu_opt (mnu_grp, srtseq, opt_nam) values ('I15MNU', 1, 'mnuitmShpSpltOpr')");
        // the first shipment still stands at the door, the second is loaded on the trailer: no shipment is partly loaded
        for (int i = 1; i <= 2; i++) {
            sql("insert into shipment (ship_id, wh_id, stop_id, shpsts, carcod) values ('I15SQSH" + i + "', '" + WH + "', 'I15SQS', 'L', 'I15SQC')",
                "insert into shipment_line (ship_id, ship_line_id) values ('I15SQSH" + i + "', 'I15SQL" + i + "')",
                "insert into invlod (lodnum, stoloc, wh_id) values ('I15SQLD" + i + "', '" + (i == 1 ? "I15SQDOOR" : "I15SQT") + "', '" + WH + "')",
                "insert into invsub (lodnum, subnum) values ('I15SQLD" + i + "', 'I15SQB" + i + "')",
                "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty, ship_line_id) values ('I15SQB" + i + "', 'I15SQD" + i + "', 'I15P1', '----', 2, 'I15SQL" + i + "')");
        }
        String out = term("I15SQDOOR\n\nY\nI15SQLANE\nI15SQSEAL\n\n").runForm("UNDIR_CLOSE_TRLR");
        shows(out, "dlgShipmentSplitDone", "[CLOSE_TRLR]");
        assertTrue(out, !out.contains("ERROR"));
        String newShipment = first("select ship_id from shipment_line where ship_line_id = 'I15SQL1'");
        assertTrue(newShipment, !"I15SQSH1".equals(newShipment));
        assertEquals("I15SQSH2", first("select ship_id from shipment_line where ship_line_id = 'I15SQL2'"));
    }

    @Test
    public void timedOutClearsDeviceContextAndLogsOff() throws Exception {
        sql("delete from device_context where devcod = 'I15DEV'", "delete from rftmst where devcod = 'I15DEV'",
            "insert into rftmst (devcod, wh_id, usr_id) values ('I15DEV', '" + WH + "', 'I15USR')",
            "insert into device_context (devcod, wh_id, dev_varnam, value) values ('I15DEV', '" + WH + "', 'wrkzon', 'Z1')",
            "insert into device_context (devcod, wh_id, dev_varnam, value) values ('I15DEV', '" + WH + "', 'other', 'O1')");
        String out = dev("\n\n").runForm("TIMED_OUT");
        assertTrue(out, out.contains("stsLoggedOff"));
        assertTrue(out, out.contains("[LOGIN_FORM]"));
        assertEquals("1", first("select count(*) from device_context where devcod = 'I15DEV'"));
        assertEquals("0", first("select count(usr_id) from rftmst where devcod = 'I15DEV'"));
    }
}
