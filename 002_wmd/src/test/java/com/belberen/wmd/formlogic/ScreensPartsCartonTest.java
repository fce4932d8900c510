/*
 * Drives RF screens end to end against the database, with each test writing its own rows through
 * sql, feeding a newline-separated input script to a terminal, and then checking the screen text
 * and the rows left behind. Setup deletes the rows it is about to insert before inserting them, so
 * a test can be rerun on a database that still holds the previous run's data. A screen is reached
 * in one of three ways: by opening a form directly on an RfTerminal, by following a chain that
 * starts at LOOK_WORK or a receive through the Term wrapper, or by setting caller variables
 * beforehand. part() seeds the part SQTP1 and its description, which two of the tests use.
 */
package com.belberen.wmd.formlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.belberen.mtf.terminal.RfTerminal;

/** Screens SPECIAL_INSTRUCTIONS, REM_PCKS_BY_CUBE, REM_PCKS_BY_PART (from CARTON_EXCEPTION), RELABEL_LOAD, SUBUCC_CONFIRM, START_STOP_WKO. */
public class ScreensPartsCartonTest extends ScreensQtoTBase {

    /**
     * Recreates part SQTP1 for client ---- in warehouse WH. The prtdsc key is the three key
     * columns joined with '|', matching colnam, so its lngdsc 'SQT Widget' is the text expected as
     * prtdsc.
     */
    private static void part() throws Exception {
        sql("delete from prtmst where prtnum = 'SQTP1'",
            "delete from prtdsc where colval = 'SQTP1|----|" + WH + "'",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl) values ('SQTP1', '----', '" + WH + "')",
            "insert into prtdsc (colnam, colval, locale_id, lngdsc) values ('prtnum|prt_client_id|wh_id_tmpl', 'SQTP1|----|" + WH + "', 'US_ENGLISH', 'SQT Widget')");
    }

    @Test
    public void specialInstructionsShownOnPutawayOfTheLoadReceivedOntoTheDevice() throws Exception {
        part();
        // Deletes every row this test adds before inserting any, so a rerun does not hit duplicate
        // keys. The part gets EA as its stock unit, one default footprint SQTFT of one EA per
        // unit, and two RCV instructions.
        sql("delete from prtftp where prtnum = 'SQTP1'", "delete from prtftp_dtl where prtnum = 'SQTP1'",
            "delete from prt_spc_ins where prtnum = 'SQTP1'", "delete from vehtyp where vehtyp_id = 'SQTVT'",
            "delete from aremst where arecod = 'SQTSIA'", "delete from locmst where stoloc = 'SQTDEV'",
            "update prtmst set stkuom = 'EA', rcvsts = 'A', lodlvl = 'L' where prtnum = 'SQTP1'",
            "insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('SQTP1', '----', '" + WH + "', 'SQTFT', 1)",
            "insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty, uomlvl, pal_flg) values ('SQTP1', '----', '" + WH + "', 'SQTFT', 'EA', 1, 0, 0)",
            "insert into prt_spc_ins (prtnum, prt_client_id, oprcod, seqnum, ins_txt) values ('SQTP1', '----', 'RCV', 2, 'KEEP UPRIGHT')",
            "insert into prt_spc_ins (prtnum, prt_client_id, oprcod, seqnum, ins_txt) values ('SQTP1', '----', 'RCV', 1, 'FRAGILE')",
            "insert into aremst (arecod, wh_id, rcvwo_non_fwiflg) values ('SQTSIA', '" + WH + "', 1)",
            "insert into locmst (stoloc, wh_id, arecod) values ('SQTDEV', '" + WH + "', 'SQTSIA')",
            // the vehicle takes one load; directed putaway is the only putaway option
            "insert into vehtyp (vehtyp_id, veh_lod_limit) values ('SQTVT', 1)",
            "update mnu_opt set opt_typ = 'X' where mnu_grp = 'mtfmnuPutaway' and opt_nam != 'PUTAWAY_DIRECTED'");
        // The try/finally sets the putaway menu options back to type O and removes the vehicle
        // type and the device's loads even when the assertion fails, since this test's setup
        // changes those menu rows but never recreates them.
        try {
            // a load received onto the device fills it: its putaway shows the part's instructions
            String out = fromStart("RECEIVE_WITHOUT_ORDER\n\nSQTP1\n5\nEA\n\n\nSQTRC\nY\n\nF1\n");
            // The instructions were inserted with seqnum 2 before seqnum 1, yet the expected text
            // lists 1 FRAGILE and then 2 KEEP UPRIGHT, so the screen orders them by seqnum, not by
            // insertion.
            shows(out, "[SPECIAL_INSTRUCTIONS]", "LblPrtnum: SQTP1", "prtdsc: SQT Widget", "1 FRAGILE\n  2 KEEP UPRIGHT\n");
        }
        finally {
            sql("update mnu_opt set opt_typ = 'O' where mnu_grp = 'mtfmnuPutaway'", "delete from vehtyp where vehtyp_id = 'SQTVT'",
                "delete from invlod where stoloc = 'SQTDEV'");
        }
    }

    @Test
    public void remainingPicksOfTheCartonByPartAndByCubeFromTheCartonExceptionOfADirectedCartonPick() throws Exception {
        // Two pick headers share carton SQTCTN, but only SQTCW1 has a detail and a pending PCK
        // work queue entry. The directed pick found from LOOK_WORK is therefore SQTCW1, while
        // SQTCW2 still counts toward the carton's remaining picks.
        sql("delete from pckwrk_hdr where ctnnum = 'SQTCTN'", "delete from pckwrk_dtl where wrkref in ('SQTCW1', 'SQTCW2')",
            "delete from wrkque where reqnum = '915401'", "delete from ctnmst where ctncod = 'SQTBOX'",
            "delete from prtftp_dtl where prtnum = 'SQTP1'", "delete from mnu_opt where mnu_grp = 'mtfmnuCtnFull'",
            "delete from rf_wrk_frm where oprcod = 'PCK' and wh_id = '" + WH + "'", "delete from locmst where stoloc = 'SQTCSRC'",
            "insert into locmst (stoloc, wh_id, trvseq, useflg, pckflg) values ('SQTCSRC', '" + WH + "', '1', 1, 1)",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('PCK', 'LOOK_WORK', 'DIR_PICKUP', '" + WH + "')",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('PCK', 'DIR_PICKUP', 'PICKUP_A', '" + WH + "')",
            "insert into ctnmst (ctncod, ctnlen, ctnwid, ctnhgt, wh_id) values ('SQTBOX', 10, 10, 10, '" + WH + "')",
            "insert into prtftp_dtl (prtnum, prt_client_id, wh_id, untqty, len, wid, hgt) values ('SQTP1', '----', '" + WH + "', 1, 1, 2, 3)",
            // carton SQTCTN (a 10 x 10 x 10 box): the directed pick of 4 and another of 5 units of SQTP1, none picked yet
            "insert into pckwrk_hdr (wrkref, ctnnum, ctncod, srcloc, prtnum, prt_client_id, pckqty, appqty, pcksts, wrktyp, wh_id)"
                + " values ('SQTCW1', 'SQTCTN', 'SQTBOX', 'SQTCSRC', 'SQTP1', '----', 4, 0, 'R', 'P', '" + WH + "')",
            "insert into pckwrk_hdr (wrkref, ctnnum, ctncod, srcloc, prtnum, prt_client_id, pckqty, appqty, pcksts, wrktyp, wh_id)"
                + " values ('SQTCW2', 'SQTCTN', 'SQTBOX', 'SQTCSRC', 'SQTP1', '----', 5, 0, 'R', 'P', '" + WH + "')",
            "insert into pckwrk_dtl (wrkref, wrkref_dtl, subnum, pckqty, appqty, wh_id) values ('SQTCW1', 'SQTCWD1', 'SQTCTN', 4, 0, '" + WH + "')",
            "insert into wrkque (reqnum, oprcod, wrkref, srcloc, wh_id, wrksts, effpri) values ('915401', 'PCK', 'SQTCW1', 'SQTCSRC', '" + WH + "', 'PEND', 1)");
        // These are the options of the carton-full menu in sort order. exec_nam and itm_desc both
        // hold the option name, so the expected optdsc1 text is the name itself.
        String[] opts = {"CARTON_EXCEPTION", "CARTON_RESIZE", "REM_PCKS_BY_PART", "REM_PCKS_BY_CUBE"};
        for (int i = 0; i < opts.length; i++) {
            // srtseq is i + 1, so CARTON_EXCEPTION gets 1 and REM_PCKS_BY_CUBE gets 4.
            sql("insert into mnu_opt (mnu_grp, srtseq, opt_nam, opt_typ, exec_nam, itm_desc) values ('mtfmnuCtnFull', " + (i + 1)
                + ", '" + opts[i] + "', 'O', '" + opts[i] + "', '" + opts[i] + "')");
        }
        // F8 on the carton's pick: nothing picked yet, so the remaining picks by part and by cube are the options
        String out = new Term("\nF8\n1\nF1\n2\nF1\n").var("INIT_POLICIES.timerlength", "600").open("LOOK_WORK");
        // Worked numbers: the box is 10 x 10 x 10 = 1000, and each unit is 1 x 2 x 3 = 6. The two
        // picks need 4 + 5 = 9 units, so the remaining volume is 9 x 6 = 54, and the completed
        // volume is 0 because appqty is 0 on both. optdsc1 being REM_PCKS_BY_PART means the first
        // offered option is the by-part screen, which the 1 in the input opens.
        shows(out, "[CARTON_EXCEPTION]", "lblCtnNum: SQTCTN", "optdsc1: REM_PCKS_BY_PART", "[REM_PCKS_BY_PART]", "1 SQTP1 9\n",
            "[REM_PCKS_BY_CUBE]", "lblCtnVol: 1000\n", "lblCmpPckVol: 0\n", "lblRemPckVol: 54\n");
        // Cleanup removes only the menu rows and the queue entry; the other rows are cleared by
        // the deletes at the start of the next run.
        sql("delete from mnu_opt where mnu_grp = 'mtfmnuCtnFull'", "delete from wrkque where reqnum = '915401'");
    }

    @Test
    public void cartonExceptionOfAListPickShowsTheCartonShortDescriptionAndTakesTheFirstLineAsOption() throws Exception {
        // Carton code SQTLBX has both a long and a short description, and only the short one is
        // expected on screen. The pick has appqty 1 of 4, and its list ids are the ones the
        // UNDIR_LIST_PICK variables below point at.
        sql("delete from pckwrk_hdr where ctnnum = 'SQTLCT'", "delete from pckwrk_dtl where wrkref = 'SQTLW1'",
            "delete from ctnmst where ctncod = 'SQTLBX'", "delete from dscmst where colnam = 'ctncod' and colval = 'SQTLBX'",
            "delete from mnu_opt where mnu_grp = 'mtfmnuCtnFull'",
            "insert into ctnmst (ctncod, wh_id) values ('SQTLBX', '" + WH + "')",
            "insert into dscmst (colnam, colval, locale_id, lngdsc, short_dsc) values ('ctncod', 'SQTLBX', 'US_ENGLISH', 'SQT SMALL CARTON', 'SQT SMALL')",
            // carton SQTLCT of the list's pick, one unit already picked into it
            "insert into pckwrk_hdr (wrkref, ctnnum, ctncod, srcloc, prtnum, prt_client_id, pckqty, appqty, pcksts, wrktyp, wh_id, list_id, list_grp_id, list_seqnum)"
                + " values ('SQTLW1', 'SQTLCT', 'SQTLBX', 'SQTLSRC', 'SQTP1', '----', 4, 1, 'R', 'P', '" + WH + "', 'SQTLST', 'SQTLG', '1')",
            "insert into pckwrk_dtl (wrkref, wrkref_dtl, subnum, pckqty, appqty, wh_id) values ('SQTLW1', 'SQTLWD1', 'SQTLCT', 4, 1, '" + WH + "')",
            "insert into mnu_opt (mnu_grp, srtseq, opt_nam, opt_typ, exec_nam, itm_desc) values ('mtfmnuCtnFull', 1, 'CARTON_RESIZE', 'O', 'CARTON_RESIZE', 'RESIZE')",
            "insert into mnu_opt (mnu_grp, srtseq, opt_nam, opt_typ, exec_nam, itm_desc) values ('mtfmnuCtnFull', 2, 'REM_PCKS_BY_PART', 'O', 'REM_PCKS_BY_PART', 'BY PART')");
        // F8 on the list's pick: the carton code is shown, not asked, so the first line chooses the resize
        String out = new Term("F8\n1\n").from("UNDIR_LIST_PICK").var("UNDIR_LIST_PICK.list_id", "SQTLST")
                .var("UNDIR_LIST_PICK.list_grp_id", "SQTLG").var("UNDIR_LIST_PICK.wrkref", "SQTLW1")
                .var("INIT_POLICIES.prvfrm", "UNDIR_LIST_PICK").open("PICKUP_A");
        // Input 1 lands on [CARTON_RESIZE] because CARTON_RESIZE has srtseq 1 in this menu.
        shows(out, "[CARTON_EXCEPTION]", "lblCtnDescription: SQT SMALL\n", "[CARTON_RESIZE]");
        sql("delete from mnu_opt where mnu_grp = 'mtfmnuCtnFull'");
    }

    @Test
    public void relabelLoadChecksLoadAndRelabelsIt() throws Exception {
        // Recreates the warehouse row, the client link and the load rows. The SUPER user and
        // client ---- are inserted only when absent, so reruns neither fail nor duplicate them.
        // SQTRL2 is deleted up front but never inserted, which makes it the new label.
        sql("delete from wh where wh_id = '" + WH + "'", "delete from aremst where arecod = 'SQTAR'",
            "delete from locmst where stoloc = 'SQTLOC'", "delete from invlod where lodnum in ('SQTRL1', 'SQTRL2')",
            "delete from invsub where lodnum in ('SQTRL1', 'SQTRL2')", "delete from invdtl where subnum = 'SQTRS1'",
            "delete from client_wh where client_id = '----' and wh_id = '" + WH + "'",
            "insert into wh (wh_id) values ('" + WH + "')",
            "insert into aremst (arecod, wh_id, bldg_id) values ('SQTAR', '" + WH + "', 'SQTB')",
            "insert into locmst (stoloc, wh_id, arecod) values ('SQTLOC', '" + WH + "', 'SQTAR')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('SQTRL1', 'SQTLOC', '" + WH + "')",
            "insert into invsub (subnum, lodnum) values ('SQTRS1', 'SQTRL1')",
            "insert into invdtl (dtlnum, subnum, prt_client_id) values ('SQTRD1', 'SQTRS1', '----')",
            "insert into les_usr_ath (usr_id) select 'SUPER' from dual where not exists (select 1 from les_usr_ath where usr_id = 'SUPER')",
            "insert into client (client_id) select '----' from dual where not exists (select 1 from client where client_id = '----')",
            "insert into client_wh (client_id, wh_id) values ('----', '" + WH + "')");
        // Input: the existing load SQTRL1, then the new id SQTRL2, then a blank entry.
        RfTerminal t = term("SQTRL1\nSQTRL2\n\n");
        String out = t.runForm("RELABEL_LOAD");
        assertTrue(out, out.contains("stsLoadRelabeled"));
        // The new load id takes the old load's location, and subload SQTRS1 now points at SQTRL2.
        assertEquals("SQTLOC", first("select stoloc from invlod where lodnum = 'SQTRL2'"));
        assertEquals("SQTRL2", first("select lodnum from invsub where subnum = 'SQTRS1'"));
        // SQTNOLOAD has no invlod row, so the first entry is rejected.
        out = term("SQTNOLOAD\n\n").runForm("RELABEL_LOAD");
        assertTrue(out, out.contains("errInvalidInvtid"));
    }

    @Test
    public void subuccConfirmCountsCasesOfPickAndConfirmsEach() throws Exception {
        // Two details of one work reference, each of 6 units with its own subucc, so the screen
        // counts 2 cases.
        sql("delete from pckwrk_dtl where wrkref = 'SQTWR'",
            "insert into pckwrk_dtl (wrkref_dtl, wrkref, wh_id, subucc, pckqty) values ('SQTWD1', 'SQTWR', '" + WH + "', 'SQTUCC1', 6)",
            "insert into pckwrk_dtl (wrkref_dtl, wrkref, wh_id, subucc, pckqty) values ('SQTWD2', 'SQTWR', '" + WH + "', 'SQTUCC2', 6)");
        // SQTNOUCC matches no detail, so it raises the error before the two real cases are
        // scanned.
        RfTerminal t = term("SQTNOUCC\n\nSQTUCC1\nSQTUCC2\n");
        // The form reads its work reference and load from its own variables, which are set here
        // before it runs.
        t.setVariable("SUBUCC_CONFIRM.wrkref", "SQTWR");
        t.setVariable("SUBUCC_CONFIRM.lodnum", "SQTL1");
        String out = t.runForm("SUBUCC_CONFIRM");
        assertTrue(out, out.contains("LblTotCase: 1 of 2"));
        assertTrue(out, out.contains("errInvalidSubucc"));
        assertTrue(out, out.contains("LblTotCase: 2 of 2"));
        // Once both cases are confirmed, the applied quantities add up to 6 + 6 = 12.
        assertEquals("12", first("select sum(appqty) from pckwrk_dtl where wrkref = 'SQTWR'"));
    }

    @Test
    public void startStopWorkOrderStartsChosenWorkOrderOfLine() throws Exception {
        part();
        // Two unstarted work orders (start_flg 0) on line SQTPL for part SQTP1. part() runs first
        // so that the part row exists.
        sql("delete from prdlin_mst where prdlin = 'SQTPL'", "delete from wkohdr where prdlin = 'SQTPL'",
            "insert into prdlin_mst (prdlin, wh_id, excl_flg) values ('SQTPL', '" + WH + "', 0)",
            "insert into wkohdr (wkonum, wkorev, client_id, wh_id, prdlin, prtnum, prt_client_id, start_flg) values ('SQTWO1', '1', '----', '" + WH + "', 'SQTPL', 'SQTP1', '----', 0)",
            "insert into wkohdr (wkonum, wkorev, client_id, wh_id, prdlin, prtnum, prt_client_id, start_flg) values ('SQTWO2', '1', '----', '" + WH + "', 'SQTPL', 'SQTP1', '----', 0)");
        // The caller is UNDIR_MENU with exec_parm START_WKO, the value the screen receives as its
        // starting choice.
        RfTerminal t = caller(term("\nSQTPL\n\n\n"), "UNDIR_MENU");
        t.setVariable("UNDIR_MENU.exec_parm", "START_WKO");
        String out = t.runForm("START_STOP_WKO");
        assertTrue(out, out.contains("stsWkoStartedSuccessfully"));
        // the started one leaves the list of those to start
        assertTrue(out, out.lastIndexOf("SQTWO1") < out.indexOf("stsWkoStartedSuccessfully") && out.contains("lblOf: 1"));
        // start_flg and wkosts are joined by a space, so '1 I' means start_flg is now 1 and the
        // status is I.
        assertEquals("1 I", first("select start_flg || ' ' || wkosts from wkohdr where wkonum = 'SQTWO1'"));
        // Neither SQTNOPART nor SQTNOLINE was inserted, so both entries raise their invalid
        // errors.
        out = term("SQTNOPART\n\n\nSQTNOLINE\n\n").runForm("START_STOP_WKO");
        assertTrue(out, out.contains("errInvalidPrtnum"));
        assertTrue(out, out.contains("errInvalidPrdlin"));
    }
}
