package com.belberen.wmd.formlogic;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import com.belberen.mtf.terminal.RfTerminal;

/** The L-P screen tests: terminals signed in at warehouse I14W on device I14DEV. */
public abstract class ScreensLtoPBase extends ScreenTestBase {

    protected static final String WH = "I14W";

    protected static class Term extends ScreenTestBase.Term<Term> {
        Term(String input) throws Exception {
            super(input, WH, "I14DEV", "I14USR");
        }
    }

    /**
     * The terminal from its start: I14USR signs in on device I14DEV at location I14LOGLOC, INIT_POLICIES reads the
     * warehouse's policies, then the menu takes the input (a form id and that form's lines); returns all it printed.
     */
    protected static String fromStart(String input) throws Exception {
        sql("delete from rftmst where devcod = 'I14DEV'", "delete from vehacc where vehtyp = 'I14VT'",
            "delete from locmst where stoloc = 'I14LOGLOC'",
            "insert into wh (wh_id) select '" + WH + "' from dual where not exists (select 1 from wh where wh_id = '" + WH + "')",
            "insert into rftmst (devcod, wh_id, vehtyp) values ('I14DEV', '" + WH + "', 'I14VT')",
            "insert into vehacc (vehtyp) values ('I14VT')", "insert into locmst (stoloc, wh_id) values ('I14LOGLOC', '" + WH + "')");
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        RfTerminal t = new RfTerminal(new ByteArrayInputStream(("I14USR\npw\nI14LOGLOC\n\n\n" + input).getBytes(StandardCharsets.UTF_8)),
                new PrintStream(buf, true));
        t.getSession().setGlobalVar("DEVCOD", "I14DEV");
        t.start("LOGIN_FORM");
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }
}
