package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;

/** The A-C screen tests: terminals signed in as SACUSR at warehouse SACW. */
public abstract class ScreensAtoCBase extends ScreenTestBase {

    protected static final String WH = "SACW";

    protected static class Term extends ScreenTestBase.Term<Term> {
        Term(String input) throws Exception {
            super(input, WH, null, "SACUSR");
        }

        /** "code: message" of the last command error the session kept, or null. */
        String lastError() {
            MocaException e = t.getSession().getGlobalMocaException();
            return e == null ? null : e.getErrorCode() + ": " + e.getMessage();
        }
    }
}
