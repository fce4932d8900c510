package com.belberen.wmd.formlogic;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.belberen.mtf.terminal.RfTerminal;

/** Screens SPECIAL_INSTRUCTIONS, REM_PCKS_BY_CUBE, REM_PCKS_BY_PART, RELABEL_LOAD, SUBUCC_CONFIRM, START_STOP_WKO. */
public class ScreensPartsCartonTest extends I15ScreenBase {

    private static void part() throws Exception {
        sql("delete from prtmst where prtnum = 'I15P1'",
            "delete from prtdsc where colval = 'I15P1|----|" + WH + "'",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl) values ('I15P1', '----', '" + WH + "')",
            "insert into prtdsc (colnam, colval, locale_id, lngdsc) values ('prtnum|prt_client_id|wh_id_tmpl', 'I15P1|----|" + WH + "', 'US_ENGLISH', 'I15 Widget')");
    }

    @Test
    public void i15SpecialInstructionsShowsPartDescription() throws Exception {
        part();
        RfTerminal t = term("\n");
        t.setVariable("SPECIAL_INSTRUCTIONS.prtnum", "I15P1");
        t.setVariable("SPECIAL_INSTRUCTIONS.prt_client_id", "----");
        t.setVariable("SPECIAL_INSTRUCTIONS.oprcod", "PCK");
        String out = t.runForm("SPECIAL_INSTRUCTIONS");
        assertTrue(out, out.contains("LblPrtnum: I15P1"));
        assertTrue(out, out.contains("prtdsc: I15 Widget"));
    }

    @Test
    public void i15RemPcksByCubeShowsCartonAndBackOpensCartonException() throws Exception {
        RfTerminal t = term("F1\n");
        t.setVariable("REM_PCKS_BY_CUBE.ctncod", "I15BOX");
        t.setVariable("REM_PCKS_BY_CUBE.ctndsc", "I15 Big box");
        t.setVariable("REM_PCKS_BY_CUBE.ctnnum", "I15CTN");
        String out = t.runForm("REM_PCKS_BY_CUBE");
        // list remaining picks by cube for carton is not rebuilt: the volumes stay empty
        assertTrue(out, out.contains("lblCtnCod: I15BOX"));
        assertTrue(out, out.contains("lblCtnVol: \n"));
        assertTrue(out, t.getVariable("CARTON_EXCEPTION.prvfrm").equals("REM_PCKS_BY_CUBE"));
    }

    @Test
    public void i15RemPcksByPartShowsCartonAndBackOpensCartonException() throws Exception {
        RfTerminal t = term("F1\n");
        t.setVariable("REM_PCKS_BY_PART.ctncod", "I15BOX");
        t.setVariable("REM_PCKS_BY_PART.ctndsc", "I15 Big box");
        t.setVariable("REM_PCKS_BY_PART.ctnnum", "I15CTN");
        String out = t.runForm("REM_PCKS_BY_PART");
        assertTrue(out, out.contains("lblCtnDescription: I15 Big box"));
        assertTrue(out, t.getVariable("CARTON_EXCEPTION.prvfrm").equals("REM_PCKS_BY_PART"));
    }

    @Test
    public void i15RelabelLoadChecksLoadAndStopsAtRelabel() throws Exception {
        sql("delete from wh where wh_id = '" + WH + "'", "delete from aremst where arecod = 'I15AR'",
            "delete from locmst where stoloc = 'I15LOC'", "delete from invlod where lodnum = 'I15RL1'",
            "delete from invsub where lodnum = 'I15RL1'", "delete from invdtl where subnum = 'I15RS1'",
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
        // the load takes the new number
        assertTrue(out, out.contains("stsLoadRelabeled") && !out.contains("errRelabelingLoad"));
        out = term("I15NOLOAD\n\n").runForm("RELABEL_LOAD");
        assertTrue(out, out.contains("errInvalidInvtid"));
    }

    @Test
    public void i15SubuccConfirmCountsCasesOfPickAndStopsAtSubuccProcessing() throws Exception {
        sql("delete from pckwrk_dtl where wrkref = 'I15WR'",
            "insert into pckwrk_dtl (wrkref_dtl, wrkref, wh_id) values ('I15WD1', 'I15WR', '" + WH + "')",
            "insert into pckwrk_dtl (wrkref_dtl, wrkref, wh_id) values ('I15WD2', 'I15WR', '" + WH + "')");
        RfTerminal t = term("I15UCC1\n");
        t.setVariable("SUBUCC_CONFIRM.wrkref", "I15WR");
        t.setVariable("SUBUCC_CONFIRM.lodnum", "I15L1");
        String out = t.runForm("SUBUCC_CONFIRM");
        assertTrue(out, out.contains("LblTotCase: 1 of 2"));
        assertTrue(out, out.contains("Command not found: process subucc for pick"));
    }

    @Test
    public void i15StartStopWorkOrderChecksPartAndLine() throws Exception {
        part();
        sql("delete from prdlin_mst where prdlin = 'I15PL'", "delete from wkohdr where prdlin = 'I15PL'",
            "insert into prdlin_mst (prdlin, wh_id, excl_flg) values ('I15PL', '" + WH + "', 0)");
        String out = term("\nI15PL\n\n").runForm("START_STOP_WKO");
        // list work orders for production line is not rebuilt
        assertTrue(out, out.contains("errNoWkosExist"));
        out = term("I15NOPART\n\n\nI15NOLINE\n\n").runForm("START_STOP_WKO");
        assertTrue(out, out.contains("errInvalidPrtnum"));
        assertTrue(out, out.contains("errInvalidPrdlin"));
        out = term("I15P1\n\n").runForm("START_STOP_WKO");
        assertTrue(out, out.contains("errNoMatchedWorkOrder"));
    }
}
