package com.belberen.wmd.formlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.belberen.mtf.terminal.RfTerminal;

/** Screens SPECIAL_INSTRUCTIONS, REM_PCKS_BY_CUBE, REM_PCKS_BY_PART (from CARTON_EXCEPTION), RELABEL_LOAD, SUBUCC_CONFIRM, START_STOP_WKO. */
public class ScreensPartsCartonTest extends ScreensQtoTBase {

    private static void part() throws Exception {
        sql("delete from prtmst where prtnum = 'I15P1'",
            "delete from prtdsc where colval = 'I15P1|----|" + WH + "'",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl) values ('I15P1', '----', '" + WH + "')",
            "insert into prtdsc (colnam, colval, locale_id, lngdsc) values ('prtnum|prt_client_id|wh_id_tmpl', 'I15P1|----|" + WH + "', 'US_ENGLISH', 'I15 Widget')");
    }

    @Test
    public void specialInstructionsShownOnPutawayOfTheLoadReceivedOntoTheDevice() throws Exception {
        part();
        sql("delete from prtftp where prtnum = 'I15P1'", "delete from prtftp_dtl where prtnum = 'I15P1'",
            "delete from prt_spc_ins where prtnum = 'I15P1'", "delete from vehtyp where vehtyp_id = 'I15VT'",
            "delete from aremst where arecod = 'I15SIA'", "delete from locmst where stoloc = 'I15DEV'",
            "update prtmst set stkuom = 'EA', rcvsts = 'A', lodlvl = 'L' where prtnum = 'I15P1'",
            "insert into prtftp (prtnum, prt_client_id, wh_id, ftpcod, defftp_flg) values ('I15P1', '----', '" + WH + "', 'I15FT', 1)",
            "insert into prtftp_dtl (prtnum, prt_client_id, wh_id, ftpcod, uomcod, untqty, uomlvl, pal_flg) values ('I15P1', '----', '" + WH + "', 'I15FT', 'EA', 1, 0, 0)",
            "insert into prt_spc_ins (prtnum, prt_client_id, oprcod, seqnum, ins_txt) values ('I15P1', '----', 'RCV', 2, 'KEEP UPRIGHT')",
            "insert into prt_spc_ins (prtnum, prt_client_id, oprcod, seqnum, ins_txt) values ('I15P1', '----', 'RCV', 1, 'FRAGILE')",
            "insert into aremst (arecod, wh_id, rcvwo_non_fwiflg) values ('I15SIA', '" + WH + "', 1)",
            "insert into locmst (stoloc, wh_id, arecod) values ('I15DEV', '" + WH + "', 'I15SIA')",
            // the vehicle takes one load; directed putaway is the only putaway option
            "insert into vehtyp (vehtyp_id, veh_lod_limit) values ('I15VT', 1)",
            "update mnu_opt set opt_typ = 'X' where mnu_grp = 'mtfmnuPutaway' and opt_nam != 'PUTAWAY_DIRECTED'");
        try {
            // a load received onto the device fills it: its putaway shows the part's instructions
            String out = fromStart("RECEIVE_WITHOUT_ORDER\n\nI15P1\n5\nEA\n\n\nI15RC\nY\n\nF1\n");
            shows(out, "[SPECIAL_INSTRUCTIONS]", "LblPrtnum: I15P1", "prtdsc: I15 Widget", "1 FRAGILE\n  2 KEEP UPRIGHT\n");
        }
        finally {
            sql("update mnu_opt set opt_typ = 'O' where mnu_grp = 'mtfmnuPutaway'", "delete from vehtyp where vehtyp_id = 'I15VT'",
                "delete from invlod where stoloc = 'I15DEV'");
        }
    }

    @Test
    public void remainingPicksOfTheCartonByPartAndByCubeFromTheCartonExceptionOfADirectedCartonPick() throws Exception {
        sql("delete from pckwrk_hdr where ctnnum = 'I15CTN'", "delete from pckwrk_dtl where wrkref in ('I15CW1', 'I15CW2')",
            "delete from wrkque where reqnum = '915401'", "delete from ctnmst where ctncod = 'I15BOX'",
            "delete from prtftp_dtl where prtnum = 'I15P1'", "delete from mnu_opt where mnu_grp = 'mtfmnuCtnFull'",
            "delete from rf_wrk_frm where oprcod = 'PCK' and wh_id = '" + WH + "'", "delete from locmst where stoloc = 'I15CSRC'",
            "insert into locmst (stoloc, wh_id, trvseq, useflg, pckflg) values ('I15CSRC', '" + WH + "', '1', 1, 1)",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('PCK', 'LOOK_WORK', 'DIR_PICKUP', '" + WH + "')",
            "insert into rf_wrk_frm (oprcod, prvfrmnam, nxtfrm, wh_id) values ('PCK', 'DIR_PICKUP', 'PICKUP_A', '" + WH + "')",
            "insert into ctnmst (ctncod, ctnlen, ctnwid, ctnhgt, wh_id) values ('I15BOX', 10, 10, 10, '" + WH + "')",
            "insert into prtftp_dtl (prtnum, prt_client_id, wh_id, untqty, len, wid, hgt) values ('I15P1', '----', '" + WH + "', 1, 1, 2, 3)",
            // carton I15CTN (a 10 x 10 x 10 box): the directed pick of 4 and another of 5 units of I15P1, none picked yet
            "insert into pckwrk_hdr (wrkref, ctnnum, ctncod, srcloc, prtnum, prt_client_id, pckqty, appqty, pcksts, wrktyp, wh_id)"
                + " values ('I15CW1', 'I15CTN', 'I15BOX', 'I15CSRC', 'I15P1', '----', 4, 0, 'R', 'P', '" + WH + "')",
            "insert into pckwrk_hdr (wrkref, ctnnum, ctncod, srcloc, prtnum, prt_client_id, pckqty, appqty, pcksts, wrktyp, wh_id)"
                + " values ('I15CW2', 'I15CTN', 'I15BOX', 'I15CSRC', 'I15P1', '----', 5, 0, 'R', 'P', '" + WH + "')",
            "insert into pckwrk_dtl (wrkref, wrkref_dtl, subnum, pckqty, appqty, wh_id) values ('I15CW1', 'I15CWD1', 'I15CTN', 4, 0, '" + WH + "')",
            "insert into wrkque (reqnum, oprcod, wrkref, srcloc, wh_id, wrksts, effpri) values ('915401', 'PCK', 'I15CW1', 'I15CSRC', '" + WH + "', 'PEND', 1)");
        String[] opts = {"CARTON_EXCEPTION", "CARTON_RESIZE", "REM_PCKS_BY_PART", "REM_PCKS_BY_CUBE"};
        for (int i = 0; i < opts.length; i++) {
            sql("insert into mnu_opt (mnu_grp, srtseq, opt_nam, opt_typ, exec_nam, itm_desc) values ('mtfmnuCtnFull', " + (i + 1)
                + ", '" + opts[i] + "', 'O', '" + opts[i] + "', '" + opts[i] + "')");
        }
        // F8 on the carton's pick: nothing picked yet, so the remaining picks by part and by cube are the options
        String out = new Term("\nF8\n1\nF1\n2\nF1\n").var("INIT_POLICIES.timerlength", "600").open("LOOK_WORK");
        shows(out, "[CARTON_EXCEPTION]", "lblCtnNum: I15CTN", "optdsc1: REM_PCKS_BY_PART", "[REM_PCKS_BY_PART]", "1 I15P1 9\n",
            "[REM_PCKS_BY_CUBE]", "lblCtnVol: 1000\n", "lblCmpPckVol: 0\n", "lblRemPckVol: 54\n");
        sql("delete from mnu_opt where mnu_grp = 'mtfmnuCtnFull'", "delete from wrkque where reqnum = '915401'");
    }

    @Test
    public void cartonExceptionOfAListPickShowsTheCartonShortDescriptionAndTakesTheFirstLineAsOption() throws Exception {
        sql("delete from pckwrk_hdr where ctnnum = 'I15LCT'", "delete from pckwrk_dtl where wrkref = 'I15LW1'",
            "delete from ctnmst where ctncod = 'I15LBX'", "delete from dscmst where colnam = 'ctncod' and colval = 'I15LBX'",
            "delete from mnu_opt where mnu_grp = 'mtfmnuCtnFull'",
            "insert into ctnmst (ctncod, wh_id) values ('I15LBX', '" + WH + "')",
            "insert into dscmst (colnam, colval, locale_id, lngdsc, short_dsc) values ('ctncod', 'I15LBX', 'US_ENGLISH', 'I15 SMALL CARTON', 'I15 SMALL')",
            // carton I15LCT of the list's pick, one unit already picked into it
            "insert into pckwrk_hdr (wrkref, ctnnum, ctncod, srcloc, prtnum, prt_client_id, pckqty, appqty, pcksts, wrktyp, wh_id, list_id, list_grp_id, list_seqnum)"
                + " values ('I15LW1', 'I15LCT', 'I15LBX', 'I15LSRC', 'I15P1', '----', 4, 1, 'R', 'P', '" + WH + "', 'I15LST', 'I15LG', '1')",
            "insert into pckwrk_dtl (wrkref, wrkref_dtl, subnum, pckqty, appqty, wh_id) values ('I15LW1', 'I15LWD1', 'I15LCT', 4, 1, '" + WH + "')",
            "insert into mnu_opt (mnu_grp, srtseq, opt_nam, opt_typ, exec_nam, itm_desc) values ('mtfmnuCtnFull', 1, 'CARTON_RESIZE', 'O', 'CARTON_RESIZE', 'RESIZE')",
            "insert into mnu_opt (mnu_grp, srtseq, opt_nam, opt_typ, exec_nam, itm_desc) values ('mtfmnuCtnFull', 2, 'REM_PCKS_BY_PART', 'O', 'REM_PCKS_BY_PART', 'BY PART')");
        // F8 on the list's pick: the carton code is shown, not asked, so the first line chooses the resize
        String out = new Term("F8\n1\n").from("UNDIR_LIST_PICK").var("UNDIR_LIST_PICK.list_id", "I15LST")
                .var("UNDIR_LIST_PICK.list_grp_id", "I15LG").var("UNDIR_LIST_PICK.wrkref", "I15LW1")
                .var("INIT_POLICIES.prvfrm", "UNDIR_LIST_PICK").open("PICKUP_A");
        shows(out, "[CARTON_EXCEPTION]", "lblCtnDescription: I15 SMALL\n", "[CARTON_RESIZE]");
        sql("delete from mnu_opt where mnu_grp = 'mtfmnuCtnFull'");
    }

    @Test
    public void relabelLoadChecksLoadAndRelabelsIt() throws Exception {
        sql("delete from wh where wh_id = '" + WH + "'", "delete from aremst where arecod = 'I15AR'",
            "delete from locmst where stoloc = 'I15LOC'", "delete from invlod where lodnum in ('I15RL1', 'I15RL2')",
            "delete from invsub where lodnum in ('I15RL1', 'I15RL2')", "delete from invdtl where subnum = 'I15RS1'",
            "delete from client_wh where client_id = '----' and wh_id = '" + WH + "'",
            "insert into wh (wh_id) values ('" + WH + "')",
            "insert into aremst (arecod, wh_id, bldg_id) values ('I15AR', '" + WH + "', 'I15B')",
            "insert into locmst (stoloc, wh_id, arecod) values ('I15LOC', '" + WH + "', 'I15AR')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I15RL1', 'I15LOC', '" + WH + "')",
            "insert into invsub (subnum, lodnum) values ('I15RS1', 'I15RL1')",
            "insert into invdtl (dtlnum, subnum, prt_client_id) values ('I15RD1', 'I15RS1', '----')",
            "insert into les_usr_ath (usr_id) select 'SUPER' from dual where not exists (select 1 from les_usr_ath where usr_id = 'SUPER')",
            "insert into client (client_id) select '----' from dual where not exists (select 1 from client where client_id = '----')",
            "insert into client_wh (client_id, wh_id) values ('----', '" + WH + "')");
        RfTerminal t = term("I15RL1\nI15RL2\n\n");
        String out = t.runForm("RELABEL_LOAD");
        assertTrue(out, out.contains("stsLoadRelabeled"));
        assertEquals("I15LOC", first("select stoloc from invlod where lodnum = 'I15RL2'"));
        assertEquals("I15RL2", first("select lodnum from invsub where subnum = 'I15RS1'"));
        out = term("I15NOLOAD\n\n").runForm("RELABEL_LOAD");
        assertTrue(out, out.contains("errInvalidInvtid"));
    }

    @Test
    public void subuccConfirmCountsCasesOfPickAndConfirmsEach() throws Exception {
        sql("delete from pckwrk_dtl where wrkref = 'I15WR'",
            "insert into pckwrk_dtl (wrkref_dtl, wrkref, wh_id, subucc, pckqty) values ('I15WD1', 'I15WR', '" + WH + "', 'I15UCC1', 6)",
            "insert into pckwrk_dtl (wrkref_dtl, wrkref, wh_id, subucc, pckqty) values ('I15WD2', 'I15WR', '" + WH + "', 'I15UCC2', 6)");
        RfTerminal t = term("I15NOUCC\n\nI15UCC1\nI15UCC2\n");
        t.setVariable("SUBUCC_CONFIRM.wrkref", "I15WR");
        t.setVariable("SUBUCC_CONFIRM.lodnum", "I15L1");
        String out = t.runForm("SUBUCC_CONFIRM");
        assertTrue(out, out.contains("LblTotCase: 1 of 2"));
        assertTrue(out, out.contains("errInvalidSubucc"));
        assertTrue(out, out.contains("LblTotCase: 2 of 2"));
        assertEquals("12", first("select sum(appqty) from pckwrk_dtl where wrkref = 'I15WR'"));
    }

    @Test
    public void startStopWorkOrderStartsChosenWorkOrderOfLine() throws Exception {
        part();
        sql("delete from prdlin_mst where prdlin = 'I15PL'", "delete from wkohdr where prdlin = 'I15PL'",
            "insert into prdlin_mst (prdlin, wh_id, excl_flg) values ('I15PL', '" + WH + "', 0)",
            "insert into wkohdr (wkonum, wkorev, client_id, wh_id, prdlin, prtnum, prt_client_id, start_flg) values ('I15WO1', '1', '----', '" + WH + "', 'I15PL', 'I15P1', '----', 0)",
            "insert into wkohdr (wkonum, wkorev, client_id, wh_id, prdlin, prtnum, prt_client_id, start_flg) values ('I15WO2', '1', '----', '" + WH + "', 'I15PL', 'I15P1', '----', 0)");
        RfTerminal t = caller(term("\nI15PL\n\n\n"), "UNDIR_MENU");
        t.setVariable("UNDIR_MENU.exec_parm", "START_WKO");
        String out = t.runForm("START_STOP_WKO");
        assertTrue(out, out.contains("stsWkoStartedSuccessfully"));
        // the started one leaves the list of those to start
        assertTrue(out, out.lastIndexOf("I15WO1") < out.indexOf("stsWkoStartedSuccessfully") && out.contains("lblOf: 1"));
        assertEquals("1 I", first("select start_flg || ' ' || wkosts from wkohdr where wkonum = 'I15WO1'"));
        out = term("I15NOPART\n\n\nI15NOLINE\n\n").runForm("START_STOP_WKO");
        assertTrue(out, out.contains("errInvalidPrtnum"));
        assertTrue(out, out.contains("errInvalidPrdlin"));
    }
}
