/*
 * Tests for the tools screens: calculator, notes, messages, the tools menu and paging, the trace
 * screens, inventory status change, pick cancel and location override. The class-level hooks swap
 * the wmd.user system property to SQTUSR before any test and restore it after all of them. That
 * makes per-user rows and default file names predictable. Each test seeds rows with sql, runs a
 * form with newline-separated answers, and checks the transcript and tables. Some tests set
 * session variables or a calling form first, because the screen under test depends on that
 * context.
 */
package com.belberen.wmd.formlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.belberen.mtf.terminal.RfTerminal;

/** Screens TOOLS_CALC, TOOLS_NOTE, TOOLS_SEND_MSG, TOOLS_MENU, TOOLS_MTF_TRACE, TOOLS_TRACE, TOOLS_STS_CHANGE, TOOLS_CANCEL_PICK. */
public class ScreensToolsTest extends ScreensQtoTBase {

    /**
     * Holds the wmd.user value found before the class ran; null means the property was unset.
     */
    private static String user;

    @BeforeClass
    public static void signInAsToolsUser() {
        // Read before overwriting, otherwise the original value would be lost for restoreUser.
        user = System.getProperty("wmd.user");
        System.setProperty("wmd.user", "SQTUSR");
    }

    @AfterClass
    public static void restoreUser() {
        // An originally unset property is cleared rather than set, since System.setProperty does
        // not accept null.
        if (user == null) {
            System.clearProperty("wmd.user");
        } else {
            System.setProperty("wmd.user", user);
        }
    }

    @Test
    public void toolsCalcMultipliesAndKeepsTape() throws Exception {
        // 6 times 7 gives 42, shown right-aligned with two decimals, and the tape records the
        // expression.
        String out = term("6\n7\n\n").runForm("TOOLS_CALC");
        assertTrue(out, out.contains("numb3:      42.00"));
        assertTrue(out, out.contains("tape4a: 6 * 7"));
    }

    @Test
    public void toolsCalcNonNumberShowsQuestionMarks() throws Exception {
        // A non-numeric operand shows question marks instead of a result.
        String out = term("6\nX\n").runForm("TOOLS_CALC");
        assertTrue(out, out.contains("numb3: ????"));
    }

    @Test
    public void toolsNoteSavesAndShowsUsersNote() throws Exception {
        sql("delete from rf_notes where usr_id = 'SQTUSR'");
        // Two note lines are typed, then F6 ends the note.
        term("FIRST LINE\nSECOND\nF6\n").runForm("TOOLS_NOTE");
        // Lines are stored in fixed 20-character slots. 'FIRST LINE' (10 characters) plus 10
        // spaces fills slot one, so 'SECOND' starts at character 21 and rtrim removes the trailing
        // padding.
        assertEquals("FIRST LINE          SECOND", first("select rtrim(substr(notes, 1, 40)) from rf_notes where usr_id = 'SQTUSR'"));
        // Reopening the screen shows the saved note line by line.
        String out = term("\n").runForm("TOOLS_NOTE");
        assertTrue(out, out.contains("> line01: FIRST LINE"));
        assertTrue(out, out.contains("line02: SECOND"));
    }

    @Test
    public void toolsSendMsgSendsToSignedOnUserAndAsksForAllWithoutTarget() throws Exception {
        // Two devices with signed-on users let the message be addressed by user and routed to that
        // user's device.
        sql("delete from rftmst where devcod in ('SQTDV1', 'SQTDV2')", "delete from rf_dev_msg where msg = 'HELLO'",
            "insert into rftmst (devcod, wh_id, usr_id) values ('SQTDV1', '" + WH + "', 'SQTU2')",
            "insert into rftmst (devcod, wh_id, usr_id) values ('SQTDV2', '" + WH + "', 'SQTU3')");
        String out = term("SQTU2\n\n\nHELLO\nY\n\n").runForm("TOOLS_SEND_MSG");
        assertTrue(out, out.contains("dlgCnfrmSend (Y|N)"));
        assertTrue(out, out.contains("stsSendMsg"));
        // The message row records SQTDV1, the device where SQTU2 is signed on.
        assertEquals("SQTDV1 SQTU2", first("select devcod || ' ' || usr_id from rf_dev_msg where msg = 'HELLO'"));
        // A user with no rftmst row cannot be reached, so sending fails.
        out = term("SQTNOUSR\n\n\nHELLO\nY\n\n").runForm("TOOLS_SEND_MSG");
        assertTrue(out, out.contains("stsSendMsgFailed"));
        // With no target the screen asks whether to send to all; N leaves it unsent.
        out = term("\n\n\nHELLO\nN\n").runForm("TOOLS_SEND_MSG");
        assertTrue(out, out.contains("dlgCnfrmSendToAll"));
    }

    @Test
    public void toolsMenuListsToolsAndOpensChosenOne() throws Exception {
        sql("delete from rftmst where devcod = 'SQTDEV'", "delete from vehtyp where vehtyp_id = 'SQTVT3'",
            "insert into rftmst (devcod, wh_id, vehtyp) values ('SQTDEV', '" + WH + "', 'SQTVT1')",
            "insert into vehtyp (vehtyp_id, veh_lod_limit) values ('SQTVT3', 2)");
        // The terminal runs as if called from UNDIR_MENU; answer 9 opens the vehicle type tool,
        // which receives SQTVT3.
        RfTerminal t = caller(term("9\nSQTVT3\n\n"), "UNDIR_MENU");
        t.getSession().setGlobalVar("DEVCOD", "SQTDEV");
        String out = t.runForm("TOOLS_MENU");
        assertTrue(out, out.contains("optdsc1: Calculator"));
        assertTrue(out, out.contains("optdsc9: Vehicle type"));
        assertTrue(out, out.contains("[RESET_VEHICLE_TYPE]"));
        assertEquals("SQTVT3", first("select vehtyp from rftmst where devcod = 'SQTDEV'"));
        // back on the menu once the tool is done, not logged out
        assertTrue(out, out.lastIndexOf("optdsc9: Vehicle type") > out.indexOf("stsVehChanged") && !out.contains("[ERROR_LOGOUT]"));
    }

    @Test
    public void toolsMenuNextPageAfterAPageWithPreviousShowsEveryOption() throws Exception {
        sql("delete from mnu_opt where mnu_grp = 'MTF_TOOLS' and opt_nam like 'SQTOPT%'");
        // Adds ten options with sort sequences 10 to 19 to MTF_TOOLS, all opening TOOLS_CALC, so
        // the menu needs three pages.
        for (int i = 10; i <= 19; i++) {
            sql("insert into mnu_opt (mnu_grp, srtseq, opt_nam, opt_typ, exec_nam, itm_desc) values ('MTF_TOOLS', " + i
                + ", 'SQTOPT" + i + "', 'O', 'TOOLS_CALC', 'SQTOPT" + i + "')");
        }
        try {
            // page 1 holds options 1 to 9, page 2 Previous and options 10 to 17, page 3 Previous and options 18 and 19
            String out = caller(term("0\n0\n"), "UNDIR_MENU").runForm("TOOLS_MENU");
            // Reaching SQTOPT17 to SQTOPT19 proves that paging from a page that shows Previous
            // does not skip options.
            assertTrue(out, out.contains(": SQTOPT17") && out.contains(": SQTOPT18") && out.contains(": SQTOPT19"));
        }
        finally {
            // Removed in finally so the shared MTF_TOOLS menu is restored even when the assertion
            // fails.
            sql("delete from mnu_opt where mnu_grp = 'MTF_TOOLS' and opt_nam like 'SQTOPT%'");
        }
    }

    @Test
    public void toolsMtfTraceStartsAndStopsSessionTrace() throws Exception {
        // Empty answers accept the defaults and Y starts the trace.
        RfTerminal t = term("\n\nY\n");
        String out = t.runForm("TOOLS_MTF_TRACE");
        // The default output file is the signed-on user's name plus .OUT, taken from wmd.user.
        assertTrue(out, out.contains("outfil: SQTUSR.OUT"));
        assertTrue(t.getSession().isSessionTracingEnabled());
        t = term("Y\n");
        // Tracing is switched on directly so the screen offers to stop it, and Y stops it.
        t.getSession().enableSessionTracing("NXF", "X.OUT");
        out = t.runForm("TOOLS_MTF_TRACE");
        assertTrue(out, out.contains("dlgOkToStopMTFTrace"));
        assertTrue(!t.getSession().isSessionTracingEnabled());
    }

    @Test
    public void toolsTraceDefaultsToDeviceFileAndMarksTraceOn() throws Exception {
        RfTerminal t = term("\n\nY\n");
        t.getSession().setGlobalVar("DEVCOD", "SQTDEV");
        String out = t.runForm("TOOLS_TRACE");
        // With DEVCOD set, the default trace file is the device code plus .LOG.
        assertTrue(out, out.contains("trclvl: WSMXARCP"));
        assertTrue(out, out.contains("trcfil: SQTDEV.LOG"));
        // the command server's set trace turns the session's trace on; the screen notes it as on
        assertEquals("1", t.getVariable("TOOLS_TRACE.traceon"));
        assertEquals(org.apache.log4j.Level.DEBUG, org.apache.log4j.Logger.getLogger("com.belberen.moca.trace").getLevel());
        // Resets the trace logger's level to null, so it inherits from its parent again and DEBUG
        // does not leak into later tests.
        org.apache.log4j.Logger.getLogger("com.belberen.moca.trace").setLevel(null);
    }

    private static void inventory() throws Exception {
        sql("delete from invlod where lodnum = 'SQTL1'", "delete from invsub where lodnum = 'SQTL1'",
            "delete from invdtl where subnum = 'SQTS1'", "delete from wh where wh_id = '" + WH + "'",
            "delete from aremst where arecod = 'SQTAR'", "delete from locmst where stoloc = 'SQTLOC'",
            "delete from codmst where colnam = 'invsts' and codval in ('I', 'J')",
            "delete from dscmst where colnam = 'invsts' and colval in ('I', 'J')",
            "insert into wh (wh_id) values ('" + WH + "')",
            "insert into aremst (arecod, wh_id, bldg_id) values ('SQTAR', '" + WH + "', 'SQTB')",
            "insert into locmst (stoloc, wh_id, arecod) values ('SQTLOC', '" + WH + "', 'SQTAR')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SQTL1', 'SQTLOC', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('SQTL1', 'SQTS1')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, invsts) values ('SQTS1', 'SQTD1', 'SQTP1', '----', 'I')",
            "insert into codmst (colnam, codval) values ('invsts', 'I')", "insert into codmst (colnam, codval) values ('invsts', 'J')",
            "insert into dscmst (colnam, colval, locale_id, lngdsc) values ('invsts', 'I', 'US_ENGLISH', 'SQT In')",
            "insert into dscmst (colnam, colval, locale_id, lngdsc) values ('invsts', 'J', 'US_ENGLISH', 'SQT Judged')");
    }

    @Test
    public void toolsStsChangeShowsStatusesOfLoadAndChangesIt() throws Exception {
        inventory();
        // Answers: load SQTL1, new status J, R1, then Y to confirm.
        String out = term("SQTL1\nJ\nR1\nY\n\n").runForm("TOOLS_STS_CHANGE");
        assertTrue(out, out.contains("cursts_dsc: SQT In"));
        assertTrue(out, out.contains("newsts_dsc: SQT Judged"));
        assertTrue(out, out.contains("[CHANGE_RESULTS]"));
        assertEquals("J", first("select invsts from invdtl where dtlnum = 'SQTD1'"));
    }

    @Test
    public void toolsStsChangeShowsStatusOfLoadAsMixedOnlyWhenItHoldsTwo() throws Exception {
        inventory();
        String out = term("SQTL1\n").runForm("TOOLS_STS_CHANGE");
        // A load whose details all share one status shows that status.
        assertTrue(out, out.contains("cursts: I\n"));
        sql("insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, invsts) values ('SQTS1', 'SQTD2', 'SQTP1', '----', 'J')");
        out = term("SQTL1\n").runForm("TOOLS_STS_CHANGE");
        // With a second detail in status J the load holds two statuses and is shown as '*'.
        assertTrue(out, out.contains("cursts: *\n"));
        // The extra detail is removed so the load again holds a single status.
        sql("delete from invdtl where dtlnum = 'SQTD2'");
    }

    @Test
    public void toolsStsChangeRejectsUnknownLoadAndSameOrUnknownStatus() throws Exception {
        inventory();
        String out = term("SQTNOLOAD\n\n").runForm("TOOLS_STS_CHANGE");
        assertTrue(out, out.contains("errInvalidInvtid"));
        // Choosing I, the load's current status, is reported as unchanged; Q has no codmst row and
        // is refused.
        out = term("SQTL1\nI\n\nQ\n\n").runForm("TOOLS_STS_CHANGE");
        assertTrue(out, out.contains("stsStatusNotChanged"));
        assertTrue(out, out.contains("errInvalidInvsts"));
    }

    @Test
    public void toolsCancelPickRejectsKitPickAndCancelsPick() throws Exception {
        // SQTWK is a kit pick (wrktyp K) and SQTW1 an ordinary pick, both pending. Cancel code
        // SQTC is flagged for RF use.
        sql("delete from pckwrk_hdr where wrkref in ('SQTW1', 'SQTWK')", "delete from cancod where codval = 'SQTC'",
            "insert into pckwrk_hdr (wrkref, srcloc, wrktyp, pcksts) values ('SQTW1', 'SQTSRC', 'P', 'P')",
            "insert into pckwrk_hdr (wrkref, srcloc, wrktyp, pcksts) values ('SQTWK', 'SQTSRC', 'K', 'P')",
            "insert into cancod (codval, rftflg, defflg) values ('SQTC', 1, 1)");
        // The kit pick is tried first and refused. SQTW1 is then entered with cancel code SQTC and
        // confirmed with Y.
        RfTerminal t = term("SQTWK\n\nSQTW1\nSQTC\n\nY\n\n");
        // The canpckinp policy is set to Y before running so the form takes it from the session.
        t.setVariable("INIT_POLICIES.canpckinp", "Y");
        String out = t.runForm("TOOLS_CANCEL_PICK");
        assertTrue(out, out.contains("errCannotCancelKitPick"));
        assertTrue(out, out.contains("Label3: SQTSRC"));
        assertTrue(out, out.contains("stsPickCancel"));
        assertEquals("C", first("select pcksts from pckwrk_hdr where wrkref = 'SQTW1'"));
        // The refused kit pick keeps status P.
        assertEquals("P", first("select pcksts from pckwrk_hdr where wrkref = 'SQTWK'"));
    }

    @Test
    public void toolsOverrideLocFromFluidLoadSendsLoadElsewhere() throws Exception {
        inventory();
        // xdaflg 0 keeps the area out of cross-dock handling. The next test sets it to 1 to get
        // the cross-dock refusal.
        sql("update aremst set stgflg = 1, shp_stg_ovrd_flg = 0, rcv_stgflg = 0, xdaflg = 0, pckcod = 'Y', set_locsts_flg = 0,"
                + " set_maxqvl_flg = 0 where arecod = 'SQTAR'",
            "delete from locmst where stoloc = 'SQTLOC2'", "delete from invmov where lodnum = 'SQTL1'",
            "delete from ovr_loc_cod where ovr_loc_cod = 'SQTOVR'", "insert into ovr_loc_cod (ovr_loc_cod, set_locsts, set_maxqvl_flg) values ('SQTOVR', 'N', 0)",
            "insert into locmst (stoloc, wh_id, arecod) values ('SQTLOC2', '" + WH + "', 'SQTAR')");
        // Running with FLUID_LOAD as the caller and its load, level and staging location set gives
        // the override screen its deposit context.
        RfTerminal t = caller(term("SQTOVR\nSQTLOC2\nY\n\n\n"), "FLUID_LOAD");
        t.setVariable("FLUID_LOAD.invtid", "SQTL1");
        t.setVariable("FLUID_LOAD.lodlvl", "L");
        t.setVariable("FLUID_LOAD.staging_loc", "SQTLOC");
        String out = t.runForm("TOOLS_OVERRIDE_LOC");
        assertTrue(out, !out.contains("errCannotOverride"));
        assertTrue(out, out.contains("lodnum: SQTL1"));
        assertTrue(out, out.contains("ovr_loc_cod: SQTOVR"));
        // The load's movement row now targets the override location SQTLOC2.
        assertEquals("SQTLOC2", first("select stoloc from invmov where lodnum = 'SQTL1'"));
    }

    @Test
    public void toolsOverrideLocOutsideDepositAndOnCrossDockIsRefused() throws Exception {
        // With no calling deposit form the screen refuses immediately.
        String out = term("\n\n").runForm("TOOLS_OVERRIDE_LOC");
        assertTrue(out, out.contains("errOnlyAvailableFromDeposit"));
        inventory();
        sql("update aremst set stgflg = 1, shp_stg_ovrd_flg = 0, rcv_stgflg = 0, xdaflg = 1, pckcod = 'Y' where arecod = 'SQTAR'");
        RfTerminal t = caller(term("\n\n"), "FLUID_LOAD");
        t.setVariable("FLUID_LOAD.invtid", "SQTL1");
        t.setVariable("FLUID_LOAD.staging_loc", "SQTLOC");
        out = t.runForm("TOOLS_OVERRIDE_LOC");
        assertTrue(out, out.contains("errCannotOverrideCrossdockLoc"));
    }

    @Test
    public void toolsOverrideLocFromDepositAssetPutsTheLocationInErrorAndAllocatesAnother() throws Exception {
        // Asset SQTAST is linked to load SQTALD. Two empty storable locations SQTOL1 and SQTOL2
        // sit in one area, and a pending PUT work entry targets SQTOL1. A field identifier row for
        // subnum is added to show the load number is still read as typed.
        sql("delete from asset_link where asset_id = 'SQTAST'", "delete from invlod where lodnum = 'SQTALD'",
            "delete from invsub where lodnum = 'SQTALD'", "delete from invdtl where subnum = 'SQTASB'",
            "delete from locmst where stoloc like 'SQTOL%'", "delete from aremst where arecod = 'SQTOAR'",
            "delete from invmov where lodnum = 'SQTALD'", "delete from ovr_loc_cod where ovr_loc_cod = 'SQTERR'",
            "insert into wh (wh_id) select '" + WH + "' from dual where not exists (select 1 from wh where wh_id = '" + WH + "')",
            "insert into asset_link (asset_id, asset_num) values ('SQTAST', 'SQTALD')",
            "insert into aremst (arecod, wh_id, expflg, shpflg, adjflg, stgflg, rcv_stgflg, pckcod, xdaflg) values ('SQTOAR', '" + WH + "', 0, 0, 0, 0, 0, 'Y', 0)",
            "insert into locmst (stoloc, wh_id, arecod, stoflg, useflg, locsts) values ('SQTOL1', '" + WH + "', 'SQTOAR', 1, 1, 'E')",
            "insert into locmst (stoloc, wh_id, arecod, stoflg, useflg, locsts) values ('SQTOL2', '" + WH + "', 'SQTOAR', 1, 1, 'E')",
            "insert into ovr_loc_cod (ovr_loc_cod, set_locsts, set_maxqvl_flg) values ('SQTERR', 'E', 0)",
            "delete from wrkque where reqnum = '915091'",
            "insert into wrkque (reqnum, oprcod, lodnum, dstloc, wh_id, wrksts) values ('915091', 'PUT', 'SQTALD', 'SQTOL1', '" + WH + "', 'PEND')",
            // the site has a field identifier (of sub-loads): the load's own number is still taken as typed
            "delete from fld_idn where fld_idn = 'Z'", "insert into fld_idn (var_nam, fld_idn, sid_flg) values ('subnum', 'Z', 0)");
        // The session is started from INIT_POLICIES, so its global device code exists before the
        // load is placed.
        Term t = new Term("SQTAST\nF4\nSQTERR\n\nY\n").from("INIT_POLICIES");
        String dev = t.t.getVariable("global.devcod");
        // A location named after the device holds the load, which puts the load on that device.
        sql("delete from locmst where stoloc = '" + dev + "'", "insert into locmst (stoloc, wh_id, arecod) values ('" + dev + "', '" + WH + "', 'SQTOAR')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SQTALD', '" + dev + "', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('SQTALD', 'SQTASB')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty) values ('SQTASB', 'SQTADT', 'SQTP1', '----', 1)");
        // Answers: asset SQTAST, F4 to request the override, override code SQTERR, then Y.
        String out = t.open("DEPOSIT_ASSET");
        // F4 on the asset's deposit: the code puts the suggested location in error and the load's putaway goes to the next
        shows(out, "[TOOLS_OVERRIDE_LOC]", "lodnum: SQTALD", "stoloc: SQTOL1", "dlgOkToOverride");
        // The suggested location is now in status I.
        assertEquals("I", first("select locsts from locmst where stoloc = 'SQTOL1'"));
        // Both the movement row and the pending work entry now point to SQTOL2.
        assertEquals("SQTOL2", first("select stoloc from invmov where lodnum = 'SQTALD'"));
        assertEquals("SQTOL2", first("select dstloc from wrkque where reqnum = '915091'"));
        // Removes the field identifier row so later tests see no identifier for subnum.
        sql("delete from fld_idn where fld_idn = 'Z'");
    }

}
