/*
 * Tests for the device reset screens, the close-trailer path that splits shipments through
 * STAGING_LANE and STOP_SEAL, and the timed-out screen. dev() sets the session's global DEVCOD to
 * SQTDEV. This lets device-scoped forms find the rftmst, devmst_reader and device_context rows
 * each test seeds for that device. Every test drives one form with newline-separated answers, then
 * checks both the transcript and the tables.
 */
package com.belberen.wmd.formlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.belberen.mtf.terminal.RfTerminal;

/** Screens RESET_HOME_WORK_AREA, RESET_VEHICLE_TYPE, RESET_RFID_READER, STOP_SEAL, STAGING_LANE, TIMED_OUT. */
public class ScreensResetStopTest extends ScreensQtoTBase {

    /**
     * The global must be set on the session before runForm, because the forms look up the device's
     * rows by it.
     */
    private static RfTerminal dev(String input) throws Exception {
        RfTerminal t = term(input);
        t.getSession().setGlobalVar("DEVCOD", "SQTDEV");
        return t;
    }

    @Test
    public void resetHomeWorkAreaShowsAndChangesDeviceHomeArea() throws Exception {
        // Each reset test recreates the device row itself, so the starting home area is always
        // SQTHA1.
        sql("delete from rftmst where devcod = 'SQTDEV'",
            "insert into rftmst (devcod, wh_id, hmewrkare) values ('SQTDEV', '" + WH + "', 'SQTHA1')");
        // Answers: new home area SQTHA2, then Y to confirm the update.
        String out = dev("SQTHA2\nY\n\n\n").runForm("RESET_HOME_WORK_AREA");
        // The current home area is shown before it is changed.
        assertTrue(out, out.contains("> hmewrkare: SQTHA1"));
        assertTrue(out, out.contains("stsUpdateComplete"));
        assertEquals("SQTHA2", first("select hmewrkare from rftmst where devcod = 'SQTDEV'"));
    }

    @Test
    public void resetHomeWorkAreaAnsweredNoStepsBackUnchanged() throws Exception {
        sql("delete from rftmst where devcod = 'SQTDEV'",
            "insert into rftmst (devcod, wh_id, hmewrkare) values ('SQTDEV', '" + WH + "', 'SQTHA1')");
        // Answering N skips the update entirely: neither the success nor the failure message
        // appears and the table keeps SQTHA1.
        String out = dev("SQTHA2\nN\n\n\n").runForm("RESET_HOME_WORK_AREA");
        assertTrue(out, !out.contains("stsUpdateComplete") && !out.contains("errUpdateFailed"));
        assertEquals("SQTHA1", first("select hmewrkare from rftmst where devcod = 'SQTDEV'"));
    }

    @Test
    public void resetVehicleTypeSetsTypeAndLoadLimit() throws Exception {
        // Vehicle type SQTVT2 carries a load limit of 3, which the screen copies into the session
        // policies.
        sql("delete from rftmst where devcod = 'SQTDEV'", "delete from vehtyp where vehtyp_id = 'SQTVT2'",
            "insert into rftmst (devcod, wh_id, vehtyp) values ('SQTDEV', '" + WH + "', 'SQTVT1')",
            "insert into vehtyp (vehtyp_id, veh_lod_limit) values ('SQTVT2', 3)");
        RfTerminal t = dev("SQTVT2\n\n");
        String out = t.runForm("RESET_VEHICLE_TYPE");
        assertTrue(out, out.contains("stsVehChanged"));
        // The new type's veh_lod_limit is pushed into INIT_POLICIES, so later forms in the session
        // see 3 without rereading vehtyp.
        assertEquals("3", t.getVariable("INIT_POLICIES.veh_lod_limit"));
        assertEquals("SQTVT2", first("select vehtyp from rftmst where devcod = 'SQTDEV'"));
    }

    @Test
    public void resetVehicleTypeUnknownTypeFails() throws Exception {
        sql("delete from rftmst where devcod = 'SQTDEV'",
            "insert into rftmst (devcod, wh_id, vehtyp) values ('SQTDEV', '" + WH + "', 'SQTVT1')");
        // SQTNOVT has no vehtyp row, so the update fails and the device keeps SQTVT1.
        String out = dev("SQTNOVT\n\n").runForm("RESET_VEHICLE_TYPE");
        assertTrue(out, out.contains("errUpdateFailed"));
        assertTrue(out, !out.contains("stsVehChanged"));
        assertEquals("SQTVT1", first("select vehtyp from rftmst where devcod = 'SQTDEV'"));
    }

    @Test
    public void resetRfidReaderReplacesReader() throws Exception {
        sql("delete from devmst_reader where devcod = 'SQTDEV'",
            "insert into devmst_reader (devcod, reader_id) values ('SQTDEV', 'SQTR1')");
        // Answers: new reader SQTR2, then Y; the old reader SQTR1 is shown first as Lblrfid.
        String out = dev("SQTR2\nY\n\n\n").runForm("RESET_RFID_READER");
        assertTrue(out, out.contains("> Lblrfid: SQTR1"));
        assertTrue(out, out.contains("stsUpdateComplete"));
        // The single reader row for the device now holds SQTR2, so the reader was replaced rather
        // than added.
        assertEquals("SQTR2", first("select reader_id from devmst_reader where devcod = 'SQTDEV'"));
    }

    @Test
    public void closeTrailerSplitsTheUnloadedShipmentsOfItsStops() throws Exception {
        // Seeds a staging lane, a shipping door, an open SHIP trailer at the door and a car move
        // with one uncompleted stop. It also adds one shipment in status 'L' on that stop, the
        // menu option row named mnuitmShpSpltOpr, and the inventory chain of loads, subloads and
        // details.
        sql("delete from locmst where stoloc like 'SQTSP%'", "delete from aremst where arecod like 'SQTSP%'",
            "delete from trlr where trlr_id = 'SQTSPT'", "delete from car_move where car_move_id = 'SQTSPCM'",
            "delete from stop where stop_id = 'SQTSPS'", "delete from cardtl where carcod = 'SQTSPC'",
            "delete from shipment where stop_id = 'SQTSPS' or ship_id = 'SQTSPSH'", "delete from mnu_opt where opt_nam = 'mnuitmShpSpltOpr'",
            "delete from shipment_line where ship_line_id like 'SQTSPL%'", "delete from invlod where lodnum like 'SQTSPLD%'",
            "delete from invsub where subnum like 'SQTSPS%'", "delete from invdtl where dtlnum like 'SQTSPD%'",
            "insert into aremst (arecod, wh_id, stgflg, shp_dck_flg) values ('SQTSPSTG', '" + WH + "', 1, 0)",
            "insert into aremst (arecod, wh_id, stgflg, shp_dck_flg) values ('SQTSPDCK', '" + WH + "', 0, 1)",
            "insert into locmst (stoloc, wh_id, arecod) values ('SQTSPLANE', '" + WH + "', 'SQTSPSTG')",
            "insert into locmst (stoloc, wh_id, arecod) values ('SQTSPDOOR', '" + WH + "', 'SQTSPDCK')",
            "insert into trlr (trlr_id, yard_loc, yard_loc_wh_id, trlr_cod, trlr_stat, carcod) values ('SQTSPT', 'SQTSPDOOR', '" + WH + "', 'SHIP', 'O', 'SQTSPC')",
            "insert into car_move (car_move_id, trlr_id, carcod) values ('SQTSPCM', 'SQTSPT', 'SQTSPC')",
            "insert into cardtl (carcod, cartyp) values ('SQTSPC', 'T')",
            "insert into stop (stop_id, car_move_id, stop_seq, stop_cmpl_flg) values ('SQTSPS', 'SQTSPCM', 1, 0)",
            "insert into shipment (ship_id, wh_id, stop_id, shpsts, carcod) values ('SQTSPSH', '" + WH + "', 'SQTSPS', 'L', 'SQTSPC')",
            "insert into mnu_opt (mnu_grp, srtseq, opt_nam) values ('SQTMNU', 1, 'mnuitmShpSpltOpr')");
        // line 1 is loaded on the trailer, line 2 still stands at the door
        for (int i = 1; i <= 2; i++) {
            // A load counts as on the trailer when its stoloc is the trailer id (i == 1).
            // Otherwise it stands at the door, which leaves the shipment partly loaded.
            sql("insert into shipment_line (ship_id, ship_line_id) values ('SQTSPSH', 'SQTSPL" + i + "')",
                "insert into invlod (lodnum, stoloc, wh_id) values ('SQTSPLD" + i + "', '" + (i == 1 ? "SQTSPT" : "SQTSPDOOR") + "', '" + WH + "')",
                "insert into invsub (lodnum, subnum) values ('SQTSPLD" + i + "', 'SQTSPS" + i + "')",
                "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty, ship_line_id) values ('SQTSPS" + i + "', 'SQTSPD" + i + "', 'SQTP1', '----', 2, 'SQTSPL" + i + "')");
        }
        // Answers: door, Y to split, the door again as the staging lane (refused with errStgLan),
        // then the real lane SQTSPLANE and seal SQTSEAL.
        String out = term("SQTSPDOOR\n\nY\nSQTSPDOOR\n\nSQTSPLANE\nSQTSEAL\n\n").runForm("UNDIR_CLOSE_TRLR");
        shows(out, "dlgOkToSplitShipmentCmplStop", "[STAGING_LANE]", "errStgLan", "[STOP_SEAL]", "dlgShipmentSplitDone", "[CLOSE_TRLR]");
        // The loaded line stays on the original shipment.
        assertEquals("SQTSPSH", first("select ship_id from shipment_line where ship_line_id = 'SQTSPL1'"));
        // The unloaded line moved to a new shipment, whose id is read back rather than predicted.
        String newShipment = first("select ship_id from shipment_line where ship_line_id = 'SQTSPL2'");
        // The split-off shipment is detached from the stop (stop_id null), so closing the stop
        // does not carry it.
        assertEquals(null, first("select stop_id from shipment where ship_id = '" + newShipment + "'"));
        // The unloaded load is moved from the door to the chosen staging lane.
        assertEquals("SQTSPLANE", first("select stoloc from invlod where lodnum = 'SQTSPLD2'"));
        // The seal typed on STOP_SEAL is stored on the stop.
        assertEquals("SQTSEAL", first("select stop_seal from stop where stop_id = 'SQTSPS'"));
    }

    @Test
    public void closeTrailerSplitsTheFirstShipmentOfAStopWhoseShipmentsAreEachLoadedOrNot() throws Exception {
        // Same layout as the previous test under the SQTSQ prefix. Here each shipment is wholly
        // loaded or wholly unloaded, and the loop below inserts the shipments themselves.
        sql("delete from locmst where stoloc like 'SQTSQ%'", "delete from aremst where arecod like 'SQTSQ%'",
            "delete from trlr where trlr_id = 'SQTSQT'", "delete from car_move where car_move_id = 'SQTSQCM'",
            "delete from stop where stop_id = 'SQTSQS'", "delete from cardtl where carcod = 'SQTSQC'",
            "delete from shipment where stop_id = 'SQTSQS' or ship_id like 'SQTSQSH%'", "delete from mnu_opt where opt_nam = 'mnuitmShpSpltOpr'",
            "delete from shipment_line where ship_line_id like 'SQTSQL%'", "delete from invlod where lodnum like 'SQTSQLD%'",
            "delete from invsub where subnum like 'SQTSQB%'", "delete from invdtl where dtlnum like 'SQTSQD%'",
            "insert into aremst (arecod, wh_id, stgflg, shp_dck_flg) values ('SQTSQSTG', '" + WH + "', 1, 0)",
            "insert into aremst (arecod, wh_id, stgflg, shp_dck_flg) values ('SQTSQDCK', '" + WH + "', 0, 1)",
            "insert into locmst (stoloc, wh_id, arecod) values ('SQTSQLANE', '" + WH + "', 'SQTSQSTG')",
            "insert into locmst (stoloc, wh_id, arecod) values ('SQTSQDOOR', '" + WH + "', 'SQTSQDCK')",
            "insert into trlr (trlr_id, yard_loc, yard_loc_wh_id, trlr_cod, trlr_stat, carcod) values ('SQTSQT', 'SQTSQDOOR', '" + WH + "', 'SHIP', 'O', 'SQTSQC')",
            "insert into car_move (car_move_id, trlr_id, carcod) values ('SQTSQCM', 'SQTSQT', 'SQTSQC')",
            "insert into cardtl (carcod, cartyp) values ('SQTSQC', 'T')",
            "insert into stop (stop_id, car_move_id, stop_seq, stop_cmpl_flg) values ('SQTSQS', 'SQTSQCM', 1, 0)",
            "insert into mnu_opt (mnu_grp, srtseq, opt_nam) values ('SQTMNU', 1, 'mnuitmShpSpltOpr')");
        // the first shipment still stands at the door, the second is loaded on the trailer: no shipment is partly loaded
        for (int i = 1; i <= 2; i++) {
            // Shipment i gets line, load, subload and detail with the same index. Load 1 stands at
            // the door and load 2 is on the trailer.
            sql("insert into shipment (ship_id, wh_id, stop_id, shpsts, carcod) values ('SQTSQSH" + i + "', '" + WH + "', 'SQTSQS', 'L', 'SQTSQC')",
                "insert into shipment_line (ship_id, ship_line_id) values ('SQTSQSH" + i + "', 'SQTSQL" + i + "')",
                "insert into invlod (lodnum, stoloc, wh_id) values ('SQTSQLD" + i + "', '" + (i == 1 ? "SQTSQDOOR" : "SQTSQT") + "', '" + WH + "')",
                "insert into invsub (lodnum, subnum) values ('SQTSQLD" + i + "', 'SQTSQB" + i + "')",
                "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty, ship_line_id) values ('SQTSQB" + i + "', 'SQTSQD" + i + "', 'SQTP1', '----', 2, 'SQTSQL" + i + "')");
        }
        // This run gives the lane right away, so no errStgLan step is expected.
        String out = term("SQTSQDOOR\n\nY\nSQTSQLANE\nSQTSQSEAL\n\n").runForm("UNDIR_CLOSE_TRLR");
        shows(out, "dlgShipmentSplitDone", "[CLOSE_TRLR]");
        assertTrue(out, !out.contains("ERROR"));
        String newShipment = first("select ship_id from shipment_line where ship_line_id = 'SQTSQL1'");
        assertTrue(newShipment, !"SQTSQSH1".equals(newShipment));
        // The fully loaded shipment keeps its line.
        assertEquals("SQTSQSH2", first("select ship_id from shipment_line where ship_line_id = 'SQTSQL2'"));
    }

    @Test
    public void timedOutClearsDeviceContextAndLogsOff() throws Exception {
        // Two context variables are seeded so the test can show that timing out removes only part
        // of the device's context.
        sql("delete from device_context where devcod = 'SQTDEV'", "delete from rftmst where devcod = 'SQTDEV'",
            "insert into rftmst (devcod, wh_id, usr_id) values ('SQTDEV', '" + WH + "', 'SQTUSR')",
            "insert into device_context (devcod, wh_id, dev_varnam, value) values ('SQTDEV', '" + WH + "', 'wrkzon', 'Z1')",
            "insert into device_context (devcod, wh_id, dev_varnam, value) values ('SQTDEV', '" + WH + "', 'other', 'O1')");
        String out = dev("\n\n").runForm("TIMED_OUT");
        assertTrue(out, out.contains("stsLoggedOff"));
        assertTrue(out, out.contains("[LOGIN_FORM]"));
        // One of the two rows survives, so the form clears selectively rather than deleting all
        // context for the device.
        assertEquals("1", first("select count(*) from device_context where devcod = 'SQTDEV'"));
        // count(usr_id) skips nulls, so 0 means no row for the device still carries a signed-on
        // user.
        assertEquals("0", first("select count(usr_id) from rftmst where devcod = 'SQTDEV'"));
    }
}
