package com.belberen.wmd.formlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.belberen.mtf.terminal.RfTerminal;

/** Screens TOOLS_CALC, TOOLS_NOTE, TOOLS_SEND_MSG, TOOLS_MENU, TOOLS_MTF_TRACE, TOOLS_TRACE, TOOLS_STS_CHANGE, TOOLS_CANCEL_PICK. */
public class ScreensToolsTest extends ScreensQtoTBase {

    private static String user;

    @BeforeClass
    public static void signInAsToolsUser() {
        user = System.getProperty("wmd.user");
        System.setProperty("wmd.user", "I15USR");
    }

    @AfterClass
    public static void restoreUser() {
        if (user == null) {
            System.clearProperty("wmd.user");
        } else {
            System.setProperty("wmd.user", user);
        }
    }

    @Test
    public void toolsCalcMultipliesAndKeepsTape() throws Exception {
        String out = term("6\n7\n\n").runForm("TOOLS_CALC");
        assertTrue(out, out.contains("numb3:      42.00"));
        assertTrue(out, out.contains("tape4a: 6 * 7"));
    }

    @Test
    public void toolsCalcNonNumberShowsQuestionMarks() throws Exception {
        String out = term("6\nX\n").runForm("TOOLS_CALC");
        assertTrue(out, out.contains("numb3: ????"));
    }

    @Test
    public void toolsNoteSavesAndShowsUsersNote() throws Exception {
        sql("delete from rf_notes where usr_id = 'I15USR'");
        term("FIRST LINE\nSECOND\nF6\n").runForm("TOOLS_NOTE");
        assertEquals("FIRST LINE          SECOND", first("select rtrim(substr(notes, 1, 40)) from rf_notes where usr_id = 'I15USR'"));
        String out = term("\n").runForm("TOOLS_NOTE");
        assertTrue(out, out.contains("> line01: FIRST LINE"));
        assertTrue(out, out.contains("line02: SECOND"));
    }

    @Test
    public void toolsSendMsgSendsToSignedOnUserAndAsksForAllWithoutTarget() throws Exception {
        sql("delete from rftmst where devcod in ('I15DV1', 'I15DV2')", "delete from rf_dev_msg where msg = 'HELLO'",
            "insert into rftmst (devcod, wh_id, usr_id) values ('I15DV1', '" + WH + "', 'I15U2')",
            "insert into rftmst (devcod, wh_id, usr_id) values ('I15DV2', '" + WH + "', 'I15U3')");
        String out = term("I15U2\n\n\nHELLO\nY\n\n").runForm("TOOLS_SEND_MSG");
        assertTrue(out, out.contains("dlgCnfrmSend (Y|N)"));
        assertTrue(out, out.contains("stsSendMsg"));
        assertEquals("I15DV1 I15U2", first("select devcod || ' ' || usr_id from rf_dev_msg where msg = 'HELLO'"));
        out = term("I15NOUSR\n\n\nHELLO\nY\n\n").runForm("TOOLS_SEND_MSG");
        assertTrue(out, out.contains("stsSendMsgFailed"));
        out = term("\n\n\nHELLO\nN\n").runForm("TOOLS_SEND_MSG");
        assertTrue(out, out.contains("dlgCnfrmSendToAll"));
    }

    @Test
    public void toolsMenuListsToolsAndOpensChosenOne() throws Exception {
        sql("delete from rftmst where devcod = 'I15DEV'", "delete from vehtyp where vehtyp_id = 'I15VT3'",
            "insert into rftmst (devcod, wh_id, vehtyp) values ('I15DEV', '" + WH + "', 'I15VT1')",
            "insert into vehtyp (vehtyp_id, veh_lod_limit) values ('I15VT3', 2)");
        RfTerminal t = caller(term("9\nI15VT3\n\n"), "UNDIR_MENU");
        t.getSession().setGlobalVar("DEVCOD", "I15DEV");
        String out = t.runForm("TOOLS_MENU");
        assertTrue(out, out.contains("optdsc1: Calculator"));
        assertTrue(out, out.contains("optdsc9: Vehicle type"));
        assertTrue(out, out.contains("[RESET_VEHICLE_TYPE]"));
        assertEquals("I15VT3", first("select vehtyp from rftmst where devcod = 'I15DEV'"));
        // back on the menu once the tool is done, not logged out
        assertTrue(out, out.lastIndexOf("optdsc9: Vehicle type") > out.indexOf("stsVehChanged") && !out.contains("[ERROR_LOGOUT]"));
    }

    @Test
    public void toolsMenuNextPageAfterAPageWithPreviousShowsEveryOption() throws Exception {
        sql("delete from mnu_opt where mnu_grp = 'MTF_TOOLS' and opt_nam like 'I15OPT%'");
        for (int i = 10; i <= 19; i++) {
            sql("insert into mnu_opt (mnu_grp, srtseq, opt_nam, opt_typ, exec_nam, itm_desc) values ('MTF_TOOLS', " + i
                + ", 'I15OPT" + i + "', 'O', 'TOOLS_CALC', 'I15OPT" + i + "')");
        }
        try {
            // page 1 holds options 1 to 9, page 2 Previous and options 10 to 17, page 3 Previous and options 18 and 19
            String out = caller(term("0\n0\n"), "UNDIR_MENU").runForm("TOOLS_MENU");
            assertTrue(out, out.contains(": I15OPT17") && out.contains(": I15OPT18") && out.contains(": I15OPT19"));
        }
        finally {
            sql("delete from mnu_opt where mnu_grp = 'MTF_TOOLS' and opt_nam like 'I15OPT%'");
        }
    }

    @Test
    public void toolsMtfTraceStartsAndStopsSessionTrace() throws Exception {
        RfTerminal t = term("\n\nY\n");
        String out = t.runForm("TOOLS_MTF_TRACE");
        assertTrue(out, out.contains("outfil: I15USR.OUT"));
        assertTrue(t.getSession().isSessionTracingEnabled());
        t = term("Y\n");
        t.getSession().enableSessionTracing("NXF", "X.OUT");
        out = t.runForm("TOOLS_MTF_TRACE");
        assertTrue(out, out.contains("dlgOkToStopMTFTrace"));
        assertTrue(!t.getSession().isSessionTracingEnabled());
    }

    @Test
    public void toolsTraceDefaultsToDeviceFileAndMarksTraceOn() throws Exception {
        RfTerminal t = term("\n\nY\n");
        t.getSession().setGlobalVar("DEVCOD", "I15DEV");
        String out = t.runForm("TOOLS_TRACE");
        assertTrue(out, out.contains("trclvl: WSMXARCP"));
        assertTrue(out, out.contains("trcfil: I15DEV.LOG"));
        // the command server's set trace turns the session's trace on; the screen notes it as on
        assertEquals("1", t.getVariable("TOOLS_TRACE.traceon"));
        assertEquals(org.apache.log4j.Level.DEBUG, org.apache.log4j.Logger.getLogger("com.belberen.moca.trace").getLevel());
        org.apache.log4j.Logger.getLogger("com.belberen.moca.trace").setLevel(null);
    }

    private static void inventory() throws Exception {
        sql("delete from invlod where lodnum = 'I15L1'", "delete from invsub where lodnum = 'I15L1'",
            "delete from invdtl where subnum = 'I15S1'", "delete from wh where wh_id = '" + WH + "'",
            "delete from aremst where arecod = 'I15AR'", "delete from locmst where stoloc = 'I15LOC'",
            "delete from codmst where colnam = 'invsts' and codval in ('I', 'J')",
            "delete from dscmst where colnam = 'invsts' and colval in ('I', 'J')",
            "insert into wh (wh_id) values ('" + WH + "')",
            "insert into aremst (arecod, wh_id, bldg_id) values ('I15AR', '" + WH + "', 'I15B')",
            "insert into locmst (stoloc, wh_id, arecod) values ('I15LOC', '" + WH + "', 'I15AR')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I15L1', 'I15LOC', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('I15L1', 'I15S1')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, invsts) values ('I15S1', 'I15D1', 'I15P1', '----', 'I')",
            "insert into codmst (colnam, codval) values ('invsts', 'I')", "insert into codmst (colnam, codval) values ('invsts', 'J')",
            "insert into dscmst (colnam, colval, locale_id, lngdsc) values ('invsts', 'I', 'US_ENGLISH', 'I15 In')",
            "insert into dscmst (colnam, colval, locale_id, lngdsc) values ('invsts', 'J', 'US_ENGLISH', 'I15 Judged')");
    }

    @Test
    public void toolsStsChangeShowsStatusesOfLoadAndChangesIt() throws Exception {
        inventory();
        String out = term("I15L1\nJ\nR1\nY\n\n").runForm("TOOLS_STS_CHANGE");
        assertTrue(out, out.contains("cursts_dsc: I15 In"));
        assertTrue(out, out.contains("newsts_dsc: I15 Judged"));
        assertTrue(out, out.contains("[CHANGE_RESULTS]"));
        assertEquals("J", first("select invsts from invdtl where dtlnum = 'I15D1'"));
    }

    @Test
    public void toolsStsChangeShowsStatusOfLoadAsMixedOnlyWhenItHoldsTwo() throws Exception {
        inventory();
        String out = term("I15L1\n").runForm("TOOLS_STS_CHANGE");
        assertTrue(out, out.contains("cursts: I\n"));
        sql("insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, invsts) values ('I15S1', 'I15D2', 'I15P1', '----', 'J')");
        out = term("I15L1\n").runForm("TOOLS_STS_CHANGE");
        assertTrue(out, out.contains("cursts: *\n"));
        sql("delete from invdtl where dtlnum = 'I15D2'");
    }

    @Test
    public void toolsStsChangeRejectsUnknownLoadAndSameOrUnknownStatus() throws Exception {
        inventory();
        String out = term("I15NOLOAD\n\n").runForm("TOOLS_STS_CHANGE");
        assertTrue(out, out.contains("errInvalidInvtid"));
        out = term("I15L1\nI\n\nQ\n\n").runForm("TOOLS_STS_CHANGE");
        assertTrue(out, out.contains("stsStatusNotChanged"));
        assertTrue(out, out.contains("errInvalidInvsts"));
    }

    @Test
    public void toolsCancelPickRejectsKitPickAndCancelsPick() throws Exception {
        sql("delete from pckwrk_hdr where wrkref in ('I15W1', 'I15WK')", "delete from cancod where codval = 'I15C'",
            "insert into pckwrk_hdr (wrkref, srcloc, wrktyp, pcksts) values ('I15W1', 'I15SRC', 'P', 'P')",
            "insert into pckwrk_hdr (wrkref, srcloc, wrktyp, pcksts) values ('I15WK', 'I15SRC', 'K', 'P')",
            "insert into cancod (codval, rftflg, defflg) values ('I15C', 1, 1)");
        RfTerminal t = term("I15WK\n\nI15W1\nI15C\n\nY\n\n");
        t.setVariable("INIT_POLICIES.canpckinp", "Y");
        String out = t.runForm("TOOLS_CANCEL_PICK");
        assertTrue(out, out.contains("errCannotCancelKitPick"));
        assertTrue(out, out.contains("Label3: I15SRC"));
        assertTrue(out, out.contains("stsPickCancel"));
        assertEquals("C", first("select pcksts from pckwrk_hdr where wrkref = 'I15W1'"));
        assertEquals("P", first("select pcksts from pckwrk_hdr where wrkref = 'I15WK'"));
    }

    @Test
    public void toolsOverrideLocFromFluidLoadSendsLoadElsewhere() throws Exception {
        inventory();
        sql("update aremst set stgflg = 1, shp_stg_ovrd_flg = 0, rcv_stgflg = 0, xdaflg = 0, pckcod = 'Y', set_locsts_flg = 0,"
                + " set_maxqvl_flg = 0 where arecod = 'I15AR'",
            "delete from locmst where stoloc = 'I15LOC2'", "delete from invmov where lodnum = 'I15L1'",
            "delete from ovr_loc_cod where ovr_loc_cod = 'I15OVR'", "insert into ovr_loc_cod (ovr_loc_cod, set_locsts, set_maxqvl_flg) values ('I15OVR', 'N', 0)",
            "insert into locmst (stoloc, wh_id, arecod) values ('I15LOC2', '" + WH + "', 'I15AR')");
        RfTerminal t = caller(term("I15OVR\nI15LOC2\nY\n\n\n"), "FLUID_LOAD");
        t.setVariable("FLUID_LOAD.invtid", "I15L1");
        t.setVariable("FLUID_LOAD.lodlvl", "L");
        t.setVariable("FLUID_LOAD.staging_loc", "I15LOC");
        String out = t.runForm("TOOLS_OVERRIDE_LOC");
        assertTrue(out, !out.contains("errCannotOverride"));
        assertTrue(out, out.contains("lodnum: I15L1"));
        assertTrue(out, out.contains("ovr_loc_cod: I15OVR"));
        assertEquals("I15LOC2", first("select stoloc from invmov where lodnum = 'I15L1'"));
    }

    @Test
    public void toolsOverrideLocOutsideDepositAndOnCrossDockIsRefused() throws Exception {
        String out = term("\n\n").runForm("TOOLS_OVERRIDE_LOC");
        assertTrue(out, out.contains("errOnlyAvailableFromDeposit"));
        inventory();
        sql("update aremst set stgflg = 1, shp_stg_ovrd_flg = 0, rcv_stgflg = 0, xdaflg = 1, pckcod = 'Y' where arecod = 'I15AR'");
        RfTerminal t = caller(term("\n\n"), "FLUID_LOAD");
        t.setVariable("FLUID_LOAD.invtid", "I15L1");
        t.setVariable("FLUID_LOAD.staging_loc", "I15LOC");
        out = t.runForm("TOOLS_OVERRIDE_LOC");
        assertTrue(out, out.contains("errCannotOverrideCrossdockLoc"));
    }

    @Test
    public void toolsOverrideLocFromDepositAssetPutsTheLocationInErrorAndAllocatesAnother() throws Exception {
        sql("delete from asset_link where asset_id = 'I15AST'", "delete from invlod where lodnum = 'I15ALD'",
            "delete from invsub where lodnum = 'I15ALD'", "delete from invdtl where subnum = 'I15ASB'",
            "delete from locmst where stoloc like 'I15OL%'", "delete from aremst where arecod = 'I15OAR'",
            "delete from invmov where lodnum = 'I15ALD'", "delete from ovr_loc_cod where ovr_loc_cod = 'I15ERR'",
            "insert into wh (wh_id) select '" + WH + "' from dual where not exists (select 1 from wh where wh_id = '" + WH + "')",
            "insert into asset_link (asset_id, asset_num) values ('I15AST', 'I15ALD')",
            "insert into aremst (arecod, wh_id, expflg, shpflg, adjflg, stgflg, rcv_stgflg, pckcod, xdaflg) values ('I15OAR', '" + WH + "', 0, 0, 0, 0, 0, 'Y', 0)",
            "insert into locmst (stoloc, wh_id, arecod, stoflg, useflg, locsts) values ('I15OL1', '" + WH + "', 'I15OAR', 1, 1, 'E')",
            "insert into locmst (stoloc, wh_id, arecod, stoflg, useflg, locsts) values ('I15OL2', '" + WH + "', 'I15OAR', 1, 1, 'E')",
            "insert into ovr_loc_cod (ovr_loc_cod, set_locsts, set_maxqvl_flg) values ('I15ERR', 'E', 0)",
            "delete from wrkque where reqnum = '915091'",
            "insert into wrkque (reqnum, oprcod, lodnum, dstloc, wh_id, wrksts) values ('915091', 'PUT', 'I15ALD', 'I15OL1', '" + WH + "', 'PEND')",
            // the site has a field identifier (of sub-loads): the load's own number is still taken as typed
            "delete from fld_idn where fld_idn = 'Z'", "insert into fld_idn (var_nam, fld_idn, sid_flg) values ('subnum', 'Z', 0)");
        Term t = new Term("I15AST\nF4\nI15ERR\n\nY\n").from("INIT_POLICIES");
        String dev = t.t.getVariable("global.devcod");
        sql("delete from locmst where stoloc = '" + dev + "'", "insert into locmst (stoloc, wh_id, arecod) values ('" + dev + "', '" + WH + "', 'I15OAR')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I15ALD', '" + dev + "', '" + WH + "')",
            "insert into invsub (lodnum, subnum) values ('I15ALD', 'I15ASB')",
            "insert into invdtl (subnum, dtlnum, prtnum, prt_client_id, untqty) values ('I15ASB', 'I15ADT', 'I15P1', '----', 1)");
        String out = t.open("DEPOSIT_ASSET");
        // F4 on the asset's deposit: the code puts the suggested location in error and the load's putaway goes to the next
        shows(out, "[TOOLS_OVERRIDE_LOC]", "lodnum: I15ALD", "stoloc: I15OL1", "dlgOkToOverride");
        assertEquals("I", first("select locsts from locmst where stoloc = 'I15OL1'"));
        assertEquals("I15OL2", first("select stoloc from invmov where lodnum = 'I15ALD'"));
        assertEquals("I15OL2", first("select dstloc from wrkque where reqnum = '915091'"));
        sql("delete from fld_idn where fld_idn = 'Z'");
    }

}
