package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;

/** The A-C screen tests: terminals signed in as I12USR at warehouse I12W. */
public abstract class ScreensAtoCBase extends ScreenTestBase {

    protected static final String WH = "I12W";

    protected static class Term extends ScreenTestBase.Term<Term> {
        Term(String input) throws Exception {
            super(input, WH, null, "I12USR");
        }

        /** "code: message" of the last command error the session kept, or null. */
        String lastError() {
            MocaException e = t.getSession().getGlobalMocaException();
            return e == null ? null : e.getErrorCode() + ": " + e.getMessage();
        }
    }
}
