package com.belberen.wmd.formlogic;

/** The L-P screen tests: terminals signed in at warehouse I14W on device I14DEV. */
public abstract class ScreensLtoPBase extends ScreenTestBase {

    protected static final String WH = "I14W";

    protected static class Term extends ScreenTestBase.Term<Term> {
        Term(String input) throws Exception {
            super(input, WH, "I14DEV", "I14USR");
        }
    }
}
