package com.belberen.wmd.formlogic;

import static org.junit.Assert.assertTrue;

import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.util.MocaUtils;
import com.belberen.mtf.terminal.RfTerminal;

/**
 * Shared set-up of the U-Z screen tests (issue 16): rows go in through the command server
 * stand-in, screens open by form id on an RF terminal stand-in at warehouse I16W.
 */
public abstract class I16ScreenBase {

    protected static final String WH = "I16W";

    /** Runs SQL statements through the command server and commits; "no rows" is ignored. */
    protected static void sql(String... stmts) throws MocaException {
        MocaContext ctx = MocaUtils.currentContext();
        for (String s : stmts) {
            ctx.executeCommand("[" + s + "] catch(-1403)");
        }
        ctx.commit();
    }

    /** The first column of the first row of a query, null when none. */
    protected static String first(String sqlText) throws MocaException {
        MocaResults rs = MocaUtils.currentContext().executeCommand("[" + sqlText + "] catch(-1403)");
        return rs.next() ? rs.getString(0) : null;
    }

    /** A terminal at I16W with the given input lines; name=value pairs preset form variables. */
    protected static RfTerminal term(String input, String... vars) {
        RfTerminal t = new RfTerminal(input);
        t.getSession().setGlobalVar("WH_ID", WH);
        for (String v : vars) {
            t.setVariable(v.substring(0, v.indexOf('=')), v.substring(v.indexOf('=') + 1));
        }
        return t;
    }

    /** Asserts that out holds each of the texts, showing the whole output when not. */
    protected static void shows(String out, String... texts) {
        for (String s : texts) {
            assertTrue("missing '" + s + "' in:\n" + out, out.contains(s));
        }
    }

    /** Area I16AR and location I16LOC at I16W with load I16LD1 holding sub-loads I16SB1 and I16SB2 (one detail each). */
    protected static void inventory() throws MocaException {
        sql("delete from aremst where arecod = 'I16AR'", "delete from locmst where stoloc = 'I16LOC'",
            "delete from invlod where lodnum = 'I16LD1'", "delete from invsub where lodnum = 'I16LD1'",
            "delete from invdtl where dtlnum like 'I16DT%'", "delete from wh where wh_id = 'I16W'", "delete from prtmst_view where prtnum = 'I16P1'");
        sql("insert into wh (wh_id) values ('I16W')",
            "insert into prtmst_view (prtnum, prt_client_id, wh_id, wh_id_tmpl, lodlvl, ser_lvl) values ('I16P1', '----', 'I16W', 'I16W', 'L', 'N')",
            "insert into aremst (arecod, wh_id, bldg_id) values ('I16AR', 'I16W', 'I16B')",
            "insert into locmst (stoloc, wh_id, arecod) values ('I16LOC', 'I16W', 'I16AR')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I16LD1', 'I16LOC', 'I16W')",
            "insert into invsub (subnum, lodnum) values ('I16SB1', 'I16LD1')",
            "insert into invsub (subnum, lodnum) values ('I16SB2', 'I16LD1')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts) values ('I16DT1', 'I16SB1', 'I16P1', '----', 5, 'A')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts) values ('I16DT2', 'I16SB2', 'I16P1', '----', 7, 'A')");
    }
}
