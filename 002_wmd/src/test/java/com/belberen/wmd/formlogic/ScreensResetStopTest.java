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
    public void i15ResetHomeWorkAreaShowsAndChangesDeviceHomeArea() throws Exception {
        sql("delete from rftmst where devcod = 'I15DEV'",
            "insert into rftmst (devcod, wh_id, hmewrkare) values ('I15DEV', '" + WH + "', 'I15HA1')");
        String out = dev("I15HA2\nY\n\n\n").runForm("RESET_HOME_WORK_AREA");
        assertTrue(out, out.contains("> hmewrkare: I15HA1"));
        assertTrue(out, out.contains("stsUpdateComplete"));
        assertEquals("I15HA2", first("select hmewrkare from rftmst where devcod = 'I15DEV'"));
    }

    @Test
    public void i15ResetHomeWorkAreaAnsweredNoStepsBackUnchanged() throws Exception {
        sql("delete from rftmst where devcod = 'I15DEV'",
            "insert into rftmst (devcod, wh_id, hmewrkare) values ('I15DEV', '" + WH + "', 'I15HA1')");
        String out = dev("I15HA2\nN\n\n\n").runForm("RESET_HOME_WORK_AREA");
        assertTrue(out, !out.contains("stsUpdateComplete") && !out.contains("errUpdateFailed"));
        assertEquals("I15HA1", first("select hmewrkare from rftmst where devcod = 'I15DEV'"));
    }

    @Test
    public void i15ResetVehicleTypeSetsTypeAndLoadLimit() throws Exception {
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
    public void i15ResetVehicleTypeUnknownTypeFails() throws Exception {
        sql("delete from rftmst where devcod = 'I15DEV'",
            "insert into rftmst (devcod, wh_id, vehtyp) values ('I15DEV', '" + WH + "', 'I15VT1')");
        String out = dev("I15NOVT\n\n").runForm("RESET_VEHICLE_TYPE");
        assertTrue(out, out.contains("errUpdateFailed"));
        assertTrue(out, !out.contains("stsVehChanged"));
        assertEquals("I15VT1", first("select vehtyp from rftmst where devcod = 'I15DEV'"));
    }

    @Test
    public void i15ResetRfidReaderReplacesReader() throws Exception {
        sql("delete from devmst_reader where devcod = 'I15DEV'",
            "insert into devmst_reader (devcod, reader_id) values ('I15DEV', 'I15R1')");
        String out = dev("I15R2\nY\n\n\n").runForm("RESET_RFID_READER");
        assertTrue(out, out.contains("> Lblrfid: I15R1"));
        assertTrue(out, out.contains("stsUpdateComplete"));
        assertEquals("I15R2", first("select reader_id from devmst_reader where devcod = 'I15DEV'"));
    }

    @Test
    public void i15StopSealPassesSealToCloseTrailer() throws Exception {
        RfTerminal t = term("I15SEAL\n");
        t.setVariable("STOP_SEAL.stop_id", "I15STOP");
        String out = t.runForm("STOP_SEAL");
        assertTrue(out, out.contains("Label2: I15STOP"));
        assertTrue(out, out.contains("[UNDIR_CLOSE_TRLR]"));
        assertEquals("UNDIR_CLOSE_TRLR", t.getVariable("INIT_POLICIES.prvfrm"));
    }

    @Test
    public void i15StagingLaneAcceptsStagingLocationOnly() throws Exception {
        sql("delete from locmst where stoloc like 'I15STG%'", "delete from aremst where arecod like 'I15A%'",
            "insert into aremst (arecod, wh_id, stgflg) values ('I15ASTG', '" + WH + "', 1)",
            "insert into aremst (arecod, wh_id, stgflg) values ('I15ASTO', '" + WH + "', 0)",
            "insert into locmst (stoloc, wh_id, arecod) values ('I15STG1', '" + WH + "', 'I15ASTG')",
            "insert into locmst (stoloc, wh_id, arecod) values ('I15STG2', '" + WH + "', 'I15ASTO')");
        String out = term("I15STG2\n\nI15STG1\n").runForm("STAGING_LANE");
        int err = out.indexOf("errStgLan");
        assertTrue(out, err > 0 && out.indexOf("errStgLan", err + 1) < 0);
        assertTrue(out, out.indexOf("[UNDIR_CLOSE_TRLR]") > out.indexOf("< I15STG1"));
    }

    @Test
    public void i15TimedOutClearsDeviceContextAndLogsOff() throws Exception {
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
