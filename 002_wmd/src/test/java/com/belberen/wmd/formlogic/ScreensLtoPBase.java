package com.belberen.wmd.formlogic;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import com.belberen.mtf.terminal.RfTerminal;

/** The L-P screen tests: terminals signed in at warehouse SLPW on device SLPDEV. */
public abstract class ScreensLtoPBase extends ScreenTestBase {

    protected static final String WH = "SLPW";

    protected static class Term extends ScreenTestBase.Term<Term> {
        Term(String input) throws Exception {
            super(input, WH, "SLPDEV", "SLPUSR");
        }
    }

    /**
     * The terminal from its start: SLPUSR signs in on device SLPDEV at location SLPLOGLOC, INIT_POLICIES reads the
     * warehouse's policies, then the menu takes the input (a form id and that form's lines); returns all it printed.
     */
    protected static String fromStart(String input) throws Exception {
        sql("delete from rftmst where devcod = 'SLPDEV'", "delete from vehacc where vehtyp = 'SLPVT'",
            "delete from locmst where stoloc = 'SLPLOGLOC'",
            "insert into wh (wh_id) select '" + WH + "' from dual where not exists (select 1 from wh where wh_id = '" + WH + "')",
            "insert into rftmst (devcod, wh_id, vehtyp) values ('SLPDEV', '" + WH + "', 'SLPVT')",
            "insert into vehacc (vehtyp) values ('SLPVT')", "insert into locmst (stoloc, wh_id) values ('SLPLOGLOC', '" + WH + "')");
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        RfTerminal t = new RfTerminal(new ByteArrayInputStream(("SLPUSR\npw\nSLPLOGLOC\n\n\n" + input).getBytes(StandardCharsets.UTF_8)),
                new PrintStream(buf, true));
        t.getSession().setGlobalVar("DEVCOD", "SLPDEV");
        t.start("LOGIN_FORM");
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }
}
