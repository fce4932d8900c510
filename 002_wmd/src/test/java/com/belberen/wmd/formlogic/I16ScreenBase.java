package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.mtf.terminal.RfTerminal;

/** The U-Z screen tests (issue 16): terminals at warehouse I16W. */
public abstract class I16ScreenBase extends ScreenTestBase {

    protected static final String WH = "I16W";

    protected static RfTerminal term(String input, String... vars) {
        return terminal(WH, input, vars);
    }

    /** Area I16AR and location I16LOC at I16W with load I16LD1 holding sub-loads I16SB1 and I16SB2 (one detail each). */
    protected static void inventory() throws MocaException {
        sql("delete from aremst where arecod = 'I16AR'", "delete from locmst where stoloc = 'I16LOC'",
            "delete from invlod where lodnum = 'I16LD1'", "delete from invsub where lodnum = 'I16LD1'",
            "delete from invdtl where dtlnum like 'I16DT%'", "delete from wh where wh_id = 'I16W'", "delete from prtmst where prtnum = 'I16P1'");
        sql("insert into wh (wh_id) values ('I16W')",
            "insert into prtmst (prtnum, prt_client_id, wh_id_tmpl, lodlvl, ser_lvl) values ('I16P1', '----', 'I16W', 'L', 'N')",
            "insert into aremst (arecod, wh_id, bldg_id) values ('I16AR', 'I16W', 'I16B')",
            "insert into locmst (stoloc, wh_id, arecod) values ('I16LOC', 'I16W', 'I16AR')",
            "insert into invlod (lodnum, stoloc, wh_id) values ('I16LD1', 'I16LOC', 'I16W')",
            "insert into invsub (subnum, lodnum) values ('I16SB1', 'I16LD1')",
            "insert into invsub (subnum, lodnum) values ('I16SB2', 'I16LD1')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts) values ('I16DT1', 'I16SB1', 'I16P1', '----', 5, 'A')",
            "insert into invdtl (dtlnum, subnum, prtnum, prt_client_id, untqty, invsts) values ('I16DT2', 'I16SB2', 'I16P1', '----', 7, 'A')");
    }
}
