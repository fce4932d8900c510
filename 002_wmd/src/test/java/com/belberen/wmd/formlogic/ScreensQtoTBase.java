package com.belberen.wmd.formlogic;

import com.belberen.mtf.terminal.RfTerminal;

/** The Q-T screen tests: terminals at warehouse I15W with INIT_POLICIES' short timer set. */
public abstract class ScreensQtoTBase extends ScreenTestBase {

    protected static final String WH = "I15W";
    private static final String SHORT_TIMER = "INIT_POLICIES.shorttimer=30";

    protected static RfTerminal term(String input) {
        return terminal(WH, input, SHORT_TIMER);
    }

    /** Signed in (as I15USR) before the screen runs, so that its WMDMTF can be set up first. */
    protected static class Term extends ScreenTestBase.Term<Term> {
        Term(String input) throws Exception {
            super(input, WH, null, "I15USR", SHORT_TIMER);
        }
    }
}
