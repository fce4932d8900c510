package com.belberen.wmd.formlogic;

import com.belberen.mtf.terminal.RfTerminal;

/** The Q-T screen tests: terminals at warehouse SQTW with INIT_POLICIES' short timer set. */
public abstract class ScreensQtoTBase extends ScreenTestBase {

    protected static final String WH = "SQTW";
    private static final String SHORT_TIMER = "INIT_POLICIES.shorttimer=30";

    protected static RfTerminal term(String input) {
        return terminal(WH, input, SHORT_TIMER);
    }

    /**
     * The terminal from its start: SQTUSR signs in on device SQTDEV at location SQTLOGLOC (vehicle type SQTVT), then
     * the menu takes the input (a form id and that form's lines); returns all it printed.
     */
    protected static String fromStart(String input) throws Exception {
        sql("delete from rftmst where devcod = 'SQTDEV'", "delete from vehacc where vehtyp = 'SQTVT'",
            "delete from locmst where stoloc = 'SQTLOGLOC'",
            "insert into wh (wh_id) select '" + WH + "' from dual where not exists (select 1 from wh where wh_id = '" + WH + "')",
            "insert into rftmst (devcod, wh_id, vehtyp) values ('SQTDEV', '" + WH + "', 'SQTVT')",
            "insert into vehacc (vehtyp) values ('SQTVT')", "insert into locmst (stoloc, wh_id) values ('SQTLOGLOC', '" + WH + "')");
        RfTerminal t = new RfTerminal("SQTUSR\npw\nSQTLOGLOC\n\n\n" + input);
        t.getSession().setGlobalVar("DEVCOD", "SQTDEV");
        return t.runForm("LOGIN_FORM");
    }

    /** Signed in (as SQTUSR) before the screen runs, so that its WMDMTF can be set up first. */
    protected static class Term extends ScreenTestBase.Term<Term> {
        Term(String input) throws Exception {
            super(input, WH, null, "SQTUSR", SHORT_TIMER);
        }
    }
}
