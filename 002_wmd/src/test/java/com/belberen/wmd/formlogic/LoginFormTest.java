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

    @Before
    public void rows() throws Exception {
        sql("delete from wh where wh_id = '" + WH + "'", "delete from rftmst where devcod = 'I14DEV'",
            "delete from vehacc where vehtyp = 'I14VT'", "delete from locmst where stoloc = 'I14LOGLOC'",
            "delete from les_usr_ath where usr_id = 'I14PWD'",
            "insert into wh (wh_id) values ('" + WH + "')",
            "insert into rftmst (devcod, wh_id, vehtyp, hmewrkare) values ('I14DEV', '" + WH + "', 'I14VT', '')",
            "insert into vehacc (vehtyp) values ('I14VT')",
            "insert into locmst (stoloc, wh_id) values ('I14LOGLOC', '" + WH + "')");
    }

    /**
     * The login screen itself, on a terminal not yet signed in, at device I14DEV in warehouse wh (none
     * when null: the real start, where sign-in finds it).
     */
    private static String login(String wh, String input) {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        RfTerminal t = new RfTerminal(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)),
                new PrintStream(buf, true));
        if (wh != null) {
            t.getSession().setGlobalVar("WH_ID", wh);
        }
        t.getSession().setGlobalVar("DEVCOD", "I14DEV");
        t.start("LOGIN_FORM");
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    @Test
    public void loginSignsDeviceOnWithLocationAndVehicle() throws Exception {
        String out = login(WH, "I14USR\npw\nI14LOGLOC\n\n\n");
        assertTrue(out, out.contains("[LOGIN_WORK_INFO]"));
        assertTrue(out, out.contains("lblVehTyp: I14VT"));
        assertEquals("I14USR", first("select usr_id from rftmst where devcod = 'I14DEV'"));
        assertEquals("I14LOGLOC", first("select curstoloc from rftmst where devcod = 'I14DEV'"));
        assertEquals("U", first("select rftmod from rftmst where devcod = 'I14DEV'"));
    }

    @Test
    public void loginPasswordChangeFlagOpensChangePassword() throws Exception {
        sql("insert into les_usr_ath (usr_id, pswd_chg_flg) values ('I14PWD', 1)");
        String out = login(WH, "I14PWD\npw\n\n");
        assertTrue(out, out.contains("errPasswordExpired"));
        assertTrue(out, out.contains("[CHANGE_PASSWORD_FORM]"));
    }

    @Test
    public void loginWorkInfoRejectsUnknownWarehouseLocationAndVehicle() throws Exception {
        // an unknown warehouse: the login is refused and the login screen comes back
        String out = login("I14NOWH", "I14USR\npw\n");
        assertTrue(out, out.indexOf("[LOGIN_FORM]") < out.lastIndexOf("[LOGIN_FORM]"));
        // an unknown location is asked again, then a vehicle type that isn't there
        out = login(WH, "I14USR\npw\nI14NOLOC\n\nI14LOGLOC\nI14NOVT\n");
        assertTrue(out, out.contains("errInvalidStoloc"));
        assertTrue(out, out.contains("errInvalidVehtyp"));
        assertEquals(null, first("select usr_id from rftmst where devcod = 'I14DEV'"));
    }

    @Test
    public void loginWorkInfoTakesWorkAreaOfWarehouseAsHomeArea() throws Exception {
        sql("delete from zonmst where wrkare = 'I12WA'",
            "insert into zonmst (wrkare, wh_id, wrkzon) values ('I12WA', '" + WH + "', 'I12Z')");
        String out = login(WH, "I14USR\npw\nI14LOGLOC\n\nI12NOWA\n\nI12WA\n");
        assertTrue(out, out.contains("errInvalidWrkare") && out.indexOf("errInvalidWrkare") == out.lastIndexOf("errInvalidWrkare"));
        assertEquals("I12WA", first("select hmewrkare from rftmst where devcod = 'I14DEV'"));
    }

    @Test
    public void loginFromTheStartTakesTheWarehouseOfTheDevice() throws Exception {
        String out = login(null, "I14USR\npw\nI14LOGLOC\n\n\n");
        assertTrue(out, out.contains("lblWhId: " + WH));
        assertTrue(out, !out.contains("errInvalidStoloc"));
        assertEquals("I14LOGLOC", first("select curstoloc from rftmst where devcod = 'I14DEV'"));
        // started on a form id, the terminal is signed in as the login screen would leave it
        assertTrue(RfTerminal.run("ABOUT", ""), RfTerminal.run("ABOUT", "").contains(": SUPER"));
    }

    @Test
    public void loginAtAWarehouseTypedInSignsTheDeviceOnThere() throws Exception {
        // the device has a row in another warehouse too, so the sign-in leaves the warehouse to the user
        sql("insert into rftmst (devcod, wh_id, vehtyp, hmewrkare) values ('I14DEV', 'I14W2', 'I14VT', '')");
        String out = login(null, "I14USR\npw\n" + WH + "\nI14LOGLOC\n\n\n");
        assertTrue(out, out.contains("lblVehTyp: I14VT"));
        assertEquals("I14USR", first("select usr_id from rftmst where devcod = 'I14DEV' and wh_id = '" + WH + "'"));
        assertEquals("I14LOGLOC", first("select curstoloc from rftmst where devcod = 'I14DEV' and wh_id = '" + WH + "'"));
    }

    @Test
    public void changeModeUndirOpensTheMenuAndTheScreenChosenThere() throws Exception {
        sql("update rftmst set rftmod = 'D' where devcod = 'I14DEV'");
        String out = new Term("I14NOFORM\n\nUNDIR_PUTAWAY\n\n").var("UNDIR_PUTAWAY.inprog", "1")
                .open("CHANGE_MODE_UNDIR");
        assertTrue(out, out.contains("errInvalidFormId"));
        assertTrue(out, out.contains("[UNDIR_PUTAWAY]") && out.contains("inprog: 1"));
        assertTrue(out, out.lastIndexOf("[UNDIR_MENU]") > out.indexOf("[UNDIR_PUTAWAY]"));
        assertEquals("U", first("select rftmod from rftmst where devcod = 'I14DEV'"));
    }

    @Test
    public void newWarehouseSignsInThroughInitPoliciesToMenuAndLookWork() throws Exception {
        sql("delete from poldat where wh_id_tmpl = '" + WH + "'");
        String out = login(null, "I14USR\npw\nI14LOGLOC\n\n\nCHANGE_MODE_DIR\n");
        assertTrue(out, out.contains("[UNDIR_MENU]") && out.contains("[LOOK_WORK]"));
        assertTrue(out, !out.contains("No current row"));
        assertEquals("D", first("select rftmod from rftmst where devcod = 'I14DEV'"));
    }
}
