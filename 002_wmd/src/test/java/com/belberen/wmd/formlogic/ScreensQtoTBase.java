package com.belberen.wmd.formlogic;

import com.belberen.mtf.terminal.RfTerminal;

/** The Q-T screen tests: terminals at warehouse I15W with INIT_POLICIES' short timer set. */
public abstract class ScreensQtoTBase extends ScreenTestBase {

    protected static final String WH = "I15W";
    private static final String SHORT_TIMER = "INIT_POLICIES.shorttimer=30";

    protected static RfTerminal term(String input) {
        return terminal(WH, input, SHORT_TIMER);
    }

    /**
     * The terminal from its start: I15USR signs in on device I15DEV at location I15LOGLOC (vehicle type I15VT), then
     * the menu takes the input (a form id and that form's lines); returns all it printed.
     */
    protected static String fromStart(String input) throws Exception {
        sql("delete from rftmst where devcod = 'I15DEV'", "delete from vehacc where vehtyp = 'I15VT'",
            "delete from locmst where stoloc = 'I15LOGLOC'",
            "insert into wh (wh_id) select '" + WH + "' from dual where not exists (select 1 from wh where wh_id = '" + WH + "')",
            "insert into rftmst (devcod, wh_id, vehtyp) values ('I15DEV', '" + WH + "', 'I15VT')",
            "insert into vehacc (vehtyp) values ('I15VT')", "insert into locmst (stoloc, wh_id) values ('I15LOGLOC', '" + WH + "')");
        RfTerminal t = new RfTerminal("I15USR\npw\nI15LOGLOC\n\n\n" + input);
        t.getSession().setGlobalVar("DEVCOD", "I15DEV");
        return t.runForm("LOGIN_FORM");
    }

    /** Signed in (as I15USR) before the screen runs, so that its WMDMTF can be set up first. */
    protected static class Term extends ScreenTestBase.Term<Term> {
        Term(String input) throws Exception {
            super(input, WH, null, "I15USR", SHORT_TIMER);
        }
    }
}
