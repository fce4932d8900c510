/*
 * Drives the login screens on an RF terminal fed scripted input lines, then checks the printed
 * transcript and the rftmst row of device SLPDEV. Before each test the warehouse, device, vehicle
 * type and location rows are deleted and inserted again, so the tests share the database but no
 * leftover sign-in. Most tests go through login, which opens LOGIN_FORM directly. The mode test
 * instead opens CHANGE_MODE_UNDIR through Term from the base class, on an already signed-in
 * terminal.
 */
package com.belberen.wmd.formlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;

import com.belberen.mtf.terminal.RfTerminal;

/** Screens LOGIN_FORM and LOGIN_WORK_INFO: a user signs in and the device is signed on. */
public class LoginFormTest extends ScreensLtoPBase {

    /**
     * Each delete runs before its insert, so a row left by an earlier test or run can't make the
     * inserts fail; the device row starts with an empty home work area and vehicle type SLPVT,
     * which vehacc knows.
     */
    @Before
    public void rows() throws Exception {
        sql("delete from wh where wh_id = '" + WH + "'", "delete from rftmst where devcod = 'SLPDEV'",
            "delete from vehacc where vehtyp = 'SLPVT'", "delete from locmst where stoloc = 'SLPLOGLOC'",
            "delete from les_usr_ath where usr_id = 'SLPPWD'",
            "insert into wh (wh_id) values ('" + WH + "')",
            "insert into rftmst (devcod, wh_id, vehtyp, hmewrkare) values ('SLPDEV', '" + WH + "', 'SLPVT', '')",
            "insert into vehacc (vehtyp) values ('SLPVT')",
            "insert into locmst (stoloc, wh_id) values ('SLPLOGLOC', '" + WH + "')");
    }

    /**
     * The login screen itself, on a terminal not yet signed in, at device SLPDEV in warehouse wh (none
     * when null: the real start, where sign-in finds it).
     */
    private static String login(String wh, String input) {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Input comes from the byte array and the autoflushing stream prints into buf, so the
        // returned text is everything the screens printed.
        RfTerminal t = new RfTerminal(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)),
                new PrintStream(buf, true));
        if (wh != null) {
            t.getSession().setGlobalVar("WH_ID", wh);
        }
        t.getSession().setGlobalVar("DEVCOD", "SLPDEV");
        t.start("LOGIN_FORM");
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    @Test
    public void loginSignsDeviceOnWithLocationAndVehicle() throws Exception {
        // Input lines: user SLPUSR, password pw, location SLPLOGLOC, then three empty lines.
        String out = login(WH, "SLPUSR\npw\nSLPLOGLOC\n\n\n");
        assertTrue(out, out.contains("[LOGIN_WORK_INFO]"));
        assertTrue(out, out.contains("lblVehTyp: SLPVT"));
        assertEquals("SLPUSR", first("select usr_id from rftmst where devcod = 'SLPDEV'"));
        assertEquals("SLPLOGLOC", first("select curstoloc from rftmst where devcod = 'SLPDEV'"));
        // Sign-in leaves the device in mode U, the same mode CHANGE_MODE_UNDIR sets in the test
        // below.
        assertEquals("U", first("select rftmod from rftmst where devcod = 'SLPDEV'"));
    }

    @Test
    public void loginPasswordChangeFlagOpensChangePassword() throws Exception {
        // The les_usr_ath row for SLPPWD is deleted again before every test, so only this test
        // sees the flag.
        sql("insert into les_usr_ath (usr_id, pswd_chg_flg) values ('SLPPWD', 1)");
        String out = login(WH, "SLPPWD\npw\n\n");
        assertTrue(out, out.contains("errPasswordExpired"));
        assertTrue(out, out.contains("[CHANGE_PASSWORD_FORM]"));
    }

    @Test
    public void loginWorkInfoRejectsUnknownWarehouseLocationAndVehicle() throws Exception {
        // an unknown warehouse: the login is refused and the login screen comes back
        String out = login("SLPNOWH", "SLPUSR\npw\n");
        // The first LOGIN_FORM header coming before the last one shows the screen was printed at
        // least twice, so it came back after the refusal.
        assertTrue(out, out.indexOf("[LOGIN_FORM]") < out.lastIndexOf("[LOGIN_FORM]"));
        // an unknown location is asked again, then a vehicle type that isn't there
        out = login(WH, "SLPUSR\npw\nSLPNOLOC\n\nSLPLOGLOC\nSLPNOVT\n");
        assertTrue(out, out.contains("errInvalidStoloc"));
        assertTrue(out, out.contains("errInvalidVehtyp"));
        // No user on the device row proves neither refused attempt signed the device on.
        assertEquals(null, first("select usr_id from rftmst where devcod = 'SLPDEV'"));
    }

    @Test
    public void loginWorkInfoTakesWorkAreaOfWarehouseAsHomeArea() throws Exception {
        // The zonmst row makes SACWA a work area of warehouse WH; SACNOWA has no row.
        sql("delete from zonmst where wrkare = 'SACWA'",
            "insert into zonmst (wrkare, wh_id, wrkzon) values ('SACWA', '" + WH + "', 'SACZ')");
        String out = login(WH, "SLPUSR\npw\nSLPLOGLOC\n\nSACNOWA\n\nSACWA\n");
        // The first and last positions being equal means the error appeared exactly once: SACNOWA
        // was refused and SACWA accepted.
        assertTrue(out, out.contains("errInvalidWrkare") && out.indexOf("errInvalidWrkare") == out.lastIndexOf("errInvalidWrkare"));
        assertEquals("SACWA", first("select hmewrkare from rftmst where devcod = 'SLPDEV'"));
    }

    @Test
    public void loginFromTheStartTakesTheWarehouseOfTheDevice() throws Exception {
        // With WH_ID unset, the warehouse shown must come from the device's only rftmst row.
        String out = login(null, "SLPUSR\npw\nSLPLOGLOC\n\n\n");
        assertTrue(out, out.contains("lblWhId: " + WH));
        assertTrue(out, !out.contains("errInvalidStoloc"));
        assertEquals("SLPLOGLOC", first("select curstoloc from rftmst where devcod = 'SLPDEV'"));
        // started on a form id, the terminal is signed in as the login screen would leave it
        assertTrue(RfTerminal.run("ABOUT", ""), RfTerminal.run("ABOUT", "").contains(": SUPER"));
    }

    @Test
    public void loginAtAWarehouseTypedInSignsTheDeviceOnThere() throws Exception {
        // the device has a row in another warehouse too, so the sign-in leaves the warehouse to the user
        sql("insert into rftmst (devcod, wh_id, vehtyp, hmewrkare) values ('SLPDEV', 'SLPW2', 'SLPVT', '')");
        // The device now has two rows, so the typed warehouse is the third input line.
        String out = login(null, "SLPUSR\npw\n" + WH + "\nSLPLOGLOC\n\n\n");
        assertTrue(out, out.contains("lblVehTyp: SLPVT"));
        // Both queries filter on wh_id because SLPDEV has a row in each warehouse.
        assertEquals("SLPUSR", first("select usr_id from rftmst where devcod = 'SLPDEV' and wh_id = '" + WH + "'"));
        assertEquals("SLPLOGLOC", first("select curstoloc from rftmst where devcod = 'SLPDEV' and wh_id = '" + WH + "'"));
    }

    @Test
    public void changeModeUndirOpensTheMenuAndTheScreenChosenThere() throws Exception {
        sql("update rftmst set rftmod = 'D' where devcod = 'SLPDEV'");
        // The first line names a form id that doesn't exist, and inprog is preset so the chosen
        // screen shows it.
        String out = new Term("SLPNOFORM\n\nUNDIR_PUTAWAY\n\n").var("UNDIR_PUTAWAY.inprog", "1")
                .open("CHANGE_MODE_UNDIR");
        assertTrue(out, out.contains("errInvalidFormId"));
        assertTrue(out, out.contains("[UNDIR_PUTAWAY]") && out.contains("inprog: 1"));
        // The last menu header coming after UNDIR_PUTAWAY shows the menu returned once the chosen
        // screen ended.
        assertTrue(out, out.lastIndexOf("[UNDIR_MENU]") > out.indexOf("[UNDIR_PUTAWAY]"));
        assertEquals("U", first("select rftmod from rftmst where devcod = 'SLPDEV'"));
    }

    @Test
    public void newWarehouseSignsInThroughInitPoliciesToMenuAndLookWork() throws Exception {
        // With its poldat rows gone, WH signs in as a new warehouse; the last input line chooses
        // CHANGE_MODE_DIR.
        sql("delete from poldat where wh_id_tmpl = '" + WH + "'");
        String out = login(null, "SLPUSR\npw\nSLPLOGLOC\n\n\nCHANGE_MODE_DIR\n");
        assertTrue(out, out.contains("[UNDIR_MENU]") && out.contains("[LOOK_WORK]"));
        // This error text would mean a policy lookup found no row.
        assertTrue(out, !out.contains("No current row"));
        assertEquals("D", first("select rftmod from rftmst where devcod = 'SLPDEV'"));
    }
}
