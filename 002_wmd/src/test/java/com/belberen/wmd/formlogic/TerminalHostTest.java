/*
 * Drives the RF terminal on device THDEV in warehouse THW with scripted keyboard input, then
 * checks the printed screen names and messages and the rows left in the database. rows() resets
 * the warehouse, device, vehicle type and locations THLOC1 and THLOC2 before each test, and each
 * test adds its own rows the same delete-then-insert way. The private start sets DEVCOD rather
 * than WH_ID before the first form. Some tests begin mid-route on a form and pass FORM.field=value
 * strings as the values a product screen hands on.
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

/**
 * The RF terminal host's part in the screens' routes: the sign-in, the product's deposit screen, the
 * start on a form with the values a product screen hands on, and the host's answers to the screens.
 */
public class TerminalHostTest extends ScreenTestBase {
    /**
     * Spliced into the SQL below; the device, vehicle type and location ids stay literal.
     */
    private static final String WH = "THW";

    @Before
    public void rows() throws Exception {
        // Deletes by wh_id clear every location and load of THW, including ones a test added, so
        // each test starts from THLOC1 and THLOC2 in area THA.
        sql("delete from wh where wh_id = '" + WH + "'", "delete from rftmst where devcod = 'THDEV'",
            "delete from vehacc where vehtyp = 'THVT'", "delete from locmst where wh_id = '" + WH + "'",
            "delete from invlod where wh_id = '" + WH + "'",
            "insert into wh (wh_id) values ('" + WH + "')",
            "insert into rftmst (devcod, wh_id, vehtyp) values ('THDEV', '" + WH + "', 'THVT')",
            "insert into vehacc (vehtyp) values ('THVT')",
            "insert into locmst (stoloc, wh_id, arecod) values ('THLOC1', '" + WH + "', 'THA')",
            "insert into locmst (stoloc, wh_id, arecod) values ('THLOC2', '" + WH + "', 'THA')");
    }

    /** The terminal from its start on device THDEV: formId (the login screen) with the given input and handed values. */
    private static String start(String formId, String input, String... handed) {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        RfTerminal t = new RfTerminal(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)),
                new PrintStream(buf, true));
        // DEVCOD is set before start; several tests place loads at stoloc THDEV, the device's own
        // code.
        t.getSession().setGlobalVar("DEVCOD", "THDEV");
        t.start(formId, handed);
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    @Test
    public void signInWithLoadsOnTheDeviceDepositsThemAndReachesTheMenu() throws Exception {
        // Loads THL1 and THL2 sit at stoloc THDEV, on the device, each with one sub-load and a
        // 5-unit detail.
        for (String n : new String[] {"1", "2"}) {
            sql("delete from invsub where lodnum = 'THL" + n + "'", "delete from invdtl where dtlnum = 'THD" + n + "'",
                "insert into invlod (lodnum, stoloc, wh_id) values ('THL" + n + "', 'THDEV', '" + WH + "')",
                "insert into invsub (lodnum, subnum) values ('THL" + n + "', 'THS" + n + "')",
                "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty, invsts) values ('THS" + n + "', 'THD" + n
                    + "', 'THP1', '----', 5, 'A')");
        }
        // THNOLOC is entered to draw errInvalidLocation before THLOC2 is accepted as the deposit
        // location.
        String out = start("LOGIN_FORM", "THUSR\npw\nTHLOC1\n\n\n\nTHNOLOC\n\nTHLOC2\n");
        shows(out, "stsRecoveryMode", "[DEPOSIT_A]", "errInvalidLocation", "[UNDIR_MENU]");
        // Both loads end at THLOC2, so the one accepted location moved the two loads.
        assertEquals("THLOC2", first("select stoloc from invlod where lodnum = 'THL1'"));
        assertEquals("THLOC2", first("select stoloc from invlod where lodnum = 'THL2'"));
    }

    @Test
    public void aRefusedSubloadStopsTheCaseSplit() throws Exception {
        // Detail THCD holds 20 units at 10 per case, two cases, matching the 2 entered in the
        // input.
        sql("delete from invsub where lodnum = 'THCL'", "delete from invdtl where dtlnum = 'THCD'",
            "insert into invlod (lodnum, stoloc, wh_id) values ('THCL', 'THLOC1', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('THCL', 'THCS')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty, untcas, invsts) values ('THCS', 'THCD', 'THP1', '----', 20, 10, 'A')");
        // the same sub-load twice: the second is refused and the split waits for another
        String out = start("UNDIR_INVSPLIT", "THCS\n2\nTHN1\nTHN1\n\nTHN2\n");
        shows(out, "[CASESPLIT]", "errInvalidSubload");
        // 20 units split into 10 on THN1 and 10 on THN2; the repeated THN1 added nothing beyond
        // its first 10.
        assertEquals("10", first("select sum(d.untqty) from invdtl d, invsub s where s.subnum = d.subnum and s.subnum = 'THN1' and s.lodnum = 'THCL'"));
        assertEquals("10", first("select sum(d.untqty) from invdtl d, invsub s where s.subnum = d.subnum and s.subnum = 'THN2' and s.lodnum = 'THCL'"));
    }

    @Test
    public void overrideLocationStartedFromTheDepositTakesItsLoadElsewhere() throws Exception {
        // Location THDEV is put in area THRDT so load THOL sits on the device; area THA is
        // recreated with stgflg 1 and pckcod 'Y'.
        sql("delete from aremst where wh_id = '" + WH + "'", "delete from invmov where lodnum = 'THOL'",
            "delete from ovr_loc_cod where ovr_loc_cod = 'THOVR'",
            "insert into ovr_loc_cod (ovr_loc_cod, set_locsts, set_maxqvl_flg) values ('THOVR', 'N', 0)",
            "insert into aremst (arecod, wh_id, bldg_id, stgflg, shp_stg_ovrd_flg, rcv_stgflg, xdaflg, pckcod, set_locsts_flg, set_maxqvl_flg)"
                + " values ('THA', '" + WH + "', 'THB', 1, 0, 0, 0, 'Y', 0, 0)",
            "insert into aremst (arecod, wh_id, bldg_id) values ('THRDT', '" + WH + "', 'THB')",
            "insert into locmst (stoloc, wh_id, arecod) values ('THDEV', '" + WH + "', 'THRDT')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('THOL', 'THDEV', '" + WH + "')");
        // The handed values give the load, its load level, dsploc1 THLOC1 (shown as stoloc) and a
        // short timer of 30.
        String out = start("TOOLS_OVERRIDE_LOC", "THOVR\nTHNOLOC\n\nTHLOC2\nY\n", "DEPOSIT_A.lodnum=THOL", "DEPOSIT_A.lodlvl=L",
            "DEPOSIT_A.dsploc1=THLOC1", "INIT_POLICIES.shorttimer=30");
        shows(out, "lodnum: THOL", "stoloc: THLOC1", "errInvalidLocnum");
        // Only invmov is checked, where THLOC2 is recorded for THOL; the load's invlod row is not
        // asserted.
        assertEquals("THLOC2", first("select stoloc from invmov where lodnum = 'THOL'"));
    }

    @Test
    public void receiptWithoutOrderTakesAKnownPartAndRefusesAnUnknownOne() throws Exception {
        // Part THP1 gets one footprint THFT, the default and receivable, with 1 EA at unit level
        // 0.
        sql("delete from prtmst where prtnum = 'THP1'", "delete from prtftp where prtnum = 'THP1'",
            "delete from prtftp_dtl where prtnum = 'THP1'", "delete from invdtl where prtnum = 'THP1'",
            "delete from reacod where reacod = 'THRC'", "insert into reacod (reacod) values ('THRC')",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, stkuom, lodlvl) values ('THP1', '----', '" + WH + "', 'EA', 'L')",
            "insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('THP1', '----', '" + WH + "', 'THFT', 1)",
            "insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty, uomlvl, rcv_flg)"
                + " values ('THP1', '----', '" + WH + "', 'THFT', 'EA', 1, 0, 1)");
        // The unknown part THPX draws errInvalidPrtnum; then THP1 is received as 5 EA with
        // reference THREF and reason THRC.
        String out = start("LOGIN_FORM", "THUSR\npw\nTHLOC1\n\n\nRECEIVE_WITHOUT_ORDER\nTHPX\n\nTHP1\n5\nEA\nTHREF\n\nTHRC\nY\n");
        shows(out, "errInvalidPrtnum", "LblFtpcod: THFT");
        // Neither the footprint nor the unit may be refused along the way.
        assertTrue(out, !out.contains("errInvalidFtpcod") && !out.contains("errInvalidUomcod"));
        // The received detail carries exactly the 5 units entered, on footprint THFT.
        assertEquals("5", first("select untqty from invdtl where prtnum = 'THP1' and ftpcod = 'THFT'"));
    }

    @Test
    public void aChangedPasswordIsNotAskedAgainAtTheNextSignIn() throws Exception {
        // A pswd_chg_flg of 1 is what leads to errPasswordExpired at the first sign-in.
        sql("delete from les_usr_ath where usr_id = 'THPW'", "insert into les_usr_ath (usr_id, pswd_chg_flg) values ('THPW', 1)");
        // The first change enters new1 then new2 to draw errPasswordsDontMatch; the retry enters
        // new1 twice and reaches LOGIN_WORK_INFO.
        String out = start("LOGIN_FORM", "THPW\npw\n\npw\nnew1\nnew2\n\npw\nnew1\nnew1\n");
        shows(out, "errPasswordExpired", "errPasswordsDontMatch", "[LOGIN_WORK_INFO]");
        // The flag is back to 0, and a second sign-in entering pw no longer shows
        // errPasswordExpired.
        assertEquals("0", first("select pswd_chg_flg from les_usr_ath where usr_id = 'THPW'"));
        assertTrue(!start("LOGIN_FORM", "THPW\npw\n").contains("errPasswordExpired"));
    }

    @Test
    public void kitContainerStartedFromTheDepositGoesBackToItAndIsDeposited() throws Exception {
        // Detail THKD's last area THKA has bto_kit_dep_flg 1, and pick work THKW of type K points
        // at sub-load THKS, linking load THKL on the device to a kit.
        sql("delete from invsub where lodnum = 'THKL'", "delete from invdtl where dtlnum = 'THKD'", "delete from aremst where arecod = 'THKA'",
            "delete from pckwrk_hdr where wrkref = 'THKW'", "delete from pckwrk_dtl where wrkref = 'THKW'",
            "insert into invlod (lodnum, stoloc, wh_id) values ('THKL', 'THDEV', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('THKL', 'THKS')",
            "insert into invdtl (subnum, dtlnum, lst_arecod) values ('THKS', 'THKD', 'THKA')",
            "insert into aremst (arecod, wh_id, bto_kit_dep_flg) values ('THKA', '" + WH + "', 1)",
            "insert into pckwrk_hdr (wrkref, wrktyp, slot, appqty, pckqty) values ('THKW', 'K', 'THS1', 1, 1)",
            "insert into pckwrk_dtl (wrkref, wrkref_dtl, subnum) values ('THKW', 'THKWD', 'THKS')");
        // THNEW is entered as the container, then THNOLOC is refused before THLOC2; kit handling
        // starts with DEPOSIT_A.lodnum handed on.
        String out = start("CONT_CREATE", "THNEW\nTHNOLOC\n\nTHLOC2\n", "DEPOSIT_A.lodnum=THKL",
            "INIT_POLICIES.inventory_asset_cat_enabled=0");
        shows(out, "[DEPOSIT_A]", "errInvalidLocation");
        // The load is found through sub-load THKS rather than by the name THKL, so the check holds
        // whichever load now holds that sub-load.
        assertEquals("THLOC2", first("select l.stoloc from invlod l, invsub s where s.lodnum = l.lodnum and s.subnum = 'THKS'"));
    }
}
